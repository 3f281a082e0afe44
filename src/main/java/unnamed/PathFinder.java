/*
 * Finds a grid route on MapInfo from (x0, y0) to (x1, y1) with a best-first search over four
 * neighbours, returning the route as one direction byte per step. The constructor seeds the open
 * list with the start node. getPath repeatedly expands the front open node, moves it to the closed
 * list and pulls the lowest-scored open node to the front. It stops when the target cell is at the
 * front, the list empties or the step limit is passed. In mode 0, stepping onto a portal tile
 * continues from the portal's destination.
 */
package unnamed;

import java.util.Vector;

public class PathFinder {
    /**
     * Set from x1 and y1; the search ends when a node at this cell reaches the front of the open
     * list.
     */
    private byte startX;
    private byte startY;
    private Vector openList;
    private Vector closedList;
    private byte maxSteps;
    private byte mode;

    public PathFinder(byte x0, byte y0, byte x1, byte y1, byte steps, byte mode) {
        this.mode = mode;
        // The target is always checked with mode 1, whatever mode was given. If the target is
        // blocked, or start and target coincide, the lists stay null and getPath returns null.
        if (!canMove((byte) 1, x1, y1)) {
            return;
        }
        if (x0 == x1 && y0 == y1) {
            return;
        }
        this.maxSteps = steps;
        this.startX = x1;
        this.startY = y1;
        this.openList = new Vector(1, 1);
        this.closedList = new Vector(1, 1);
        PathNode start = new PathNode(this, null);
        PathNode.setup(start, x0, y0, (byte) 2, null);
        this.openList.addElement(start);
    }

    private void expand(PathNode current) {
        byte nx = 0;
        byte ny = 0;
        int dir = 0;
        // Neighbours and their direction codes: x+1 is 4, x-1 is 3, y+1 is 2 and y-1 is 1.
        for (byte face = 0; face < 4; face = (byte) (face + 1)) {
            int step = 1;
            PathNode candidate = new PathNode(this, null);
            if (face == 0) {
                nx = (byte) (current.x + 1);
                ny = (byte) current.y;
                dir = 4;
            } else if (face == 1) {
                nx = (byte) (current.x - 1);
                ny = (byte) current.y;
                dir = 3;
            } else if (face == 2) {
                nx = (byte) current.x;
                ny = (byte) (current.y + 1);
                dir = 2;
            } else if (face == 3) {
                nx = (byte) current.x;
                ny = (byte) (current.y - 1);
                dir = 1;
            }
            // The target cell is accepted even where canMove would refuse it.
            if (this.startX == nx && this.startY == ny || canMove(this.mode, nx, ny)) {
                if (this.mode == 0 && (nx != this.startX || ny != this.startY)) {
                    // tiles 101..200 are portals leading to another cell
                    short tile = MapInfo.getInstance().tiles[ny][nx];
                    // Worked example: tile 105 gives portal index 4. The portal cell itself goes
                    // to the closed list, and the neighbour becomes the cell at portals[4][2],
                    // portals[4][3].
                    if (tile > 0 && tile >= 101 && tile < 201) {
                        short portal = (short) (tile - 101);
                        PathNode other = new PathNode(this, null);
                        PathNode.setup(other, nx, ny, (byte) dir, current);
                        this.closedList.addElement(other);
                        nx = MapInfo.getInstance().portals[portal][2];
                        ny = MapInfo.getInstance().portals[portal][3];
                    }
                }
                int idx = 0;
                search:
                while (true) {
                    if (idx >= this.closedList.size()) {
                        PathNode.setup(candidate, nx, ny, (byte) dir, current);
                        for (int k = 0; k < this.openList.size(); k++) {
                            PathNode other = (PathNode) this.openList.elementAt(k);
                            if (nx == other.x && ny == other.y) {
                                // An open node already at this cell is re-parented to current when
                                // the new route has fewer steps. In either case the new candidate
                                // is discarded.
                                if (PathNode.getSteps(other) > PathNode.getSteps(candidate)) {
                                    other.parent = current;
                                    other.direction = candidate.direction;
                                }
                                break search;
                            }
                        }
                        // A new cell enters the open list with its cost set to its step count.
                        candidate.cost = PathNode.getSteps(candidate);
                        this.openList.addElement(candidate);
                        break;
                    }
                    PathNode other = (PathNode) this.closedList.elementAt(idx);
                    if (nx == other.x && ny == other.y) {
                        break;
                    }
                    idx++;
                }
            }
        }
    }

    private boolean canMove(byte mode, byte x, byte y) {
        switch (mode) {
            case 0:
                return MapInfo.getInstance().isWalkable(x, y);
            case 1:
                return MapInfo.getInstance().isFree(x, y);
            default:
                return false;
        }
    }

    private void moveBestToFront() {
        int bestCost = 0;
        int bestIndex = -1;
        int spare = 0;
        // The scan runs from the end with a strict less-than, so ties go to the highest index,
        // which is the most recently added node.
        for (int k = this.openList.size() - 1; k >= 0; k--) {
            int cost = PathNode.getScore((PathNode) this.openList.elementAt(k));
            if (cost < bestCost || bestCost == 0) {
                bestCost = cost;
                bestIndex = k;
            }
        }
        if (bestIndex != -1) {
            PathNode best = (PathNode) this.openList.elementAt(bestIndex);
            this.openList.removeElementAt(bestIndex);
            // Placing the best node at index 0 makes it the next node getPath takes.
            this.openList.insertElementAt(best, 0);
        }
    }

    public byte[] getPath() {
        if (this.openList == null) {
            return null;
        }
        int found = 0;
        PathNode node = null;
        int steps = 0;
        while (this.openList.size() != 0) {
            node = (PathNode) this.openList.firstElement();
            if (node.x == this.startX && node.y == this.startY) {
                found = 1;
                break;
            }
            this.openList.removeElement(node);
            this.closedList.addElement(node);
            expand(node);
            moveBestToFront();
            // A maxSteps of zero or less means no limit. Otherwise the loop stops after maxSteps +
            // 1 expansions, so 20 allows 21.
            if (this.maxSteps <= 0) {
                continue;
            } else {
                steps++;
                if (steps > this.maxSteps) {
                    break;
                }
            }
        }
        byte[] path = null;
        if (found != 0) {
            // The array is sized by the final node's step count and filled from its end through
            // parent links, one direction per entry.
            path = new byte[PathNode.getSteps(node)];
            path[path.length - 1] = node.direction;
            for (int k = path.length - 2; k >= 0; k--) {
                node = node.parent;
                path[k] = node.direction;
            }
        }
        // Dropping the lists makes any later call return null.
        this.openList = null;
        this.closedList = null;
        return path;
    }

    static byte getStartX(PathFinder finder) {
        return finder.startX;
    }

    static byte getStartY(PathFinder finder) {
        return finder.startY;
    }
}
