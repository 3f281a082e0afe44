// A* search node of PathFinder: a cell, the move that reached it and its parent.
package unnamed;

public class PathNode {
    private PathFinder owner;
    public byte x;
    public byte y;
    public byte direction;
    public PathNode parent;
    public int cost;

    public PathNode(PathFinder owner, Object unused) {
        this.owner = owner;
    }

    static void setup(PathNode node, byte x, byte y, byte dir, PathNode parent) {
        node.x = x;
        node.y = y;
        node.direction = dir;
        node.parent = parent;
    }

    // moves from the start: parent links are counted each time because PathFinder re-parents open nodes
    static int getSteps(PathNode node) {
        int steps = 0;
        for (PathNode p = node.parent; p != null; p = p.parent) {
            steps++;
        }
        return steps;
    }

    // steps taken plus the city-block distance to the goal
    static int getScore(PathNode node) {
        return getSteps(node) + Math.abs(node.x - PathFinder.getStartX(node.owner)) + Math.abs(node.y - PathFinder.getStartY(node.owner));
    }
}
