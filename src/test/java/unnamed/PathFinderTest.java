// PathFinder walks around a wall on MapInfo's grid by the shortest route, and finds none to a walled-off goal.
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import org.junit.Test;

public class PathFinderTest {
    // 5x5 ground with a wall (tile 1) at x = 2 for the rows 0..wallEnd
    private static void map(int wallEnd) {
        MapInfo map = MapInfo.getInstance();
        map.rows = 5;
        map.cols = 5;
        map.tiles = new short[5][5];
        for (int y = 0; y <= wallEnd; y++) {
            map.tiles[y][2] = 1;
        }
    }

    @Test
    public void goesAroundTheWall() {
        map(3);
        byte[] path = new PathFinder((byte) 0, (byte) 0, (byte) 4, (byte) 0, (byte) 0, (byte) 0).getPath();
        assertEquals(12, path.length);
        int x = 0;
        int y = 0;
        for (int i = 0; i < path.length; i++) {
            switch (path[i]) {
                case 1: y--; break;
                case 2: y++; break;
                case 3: x--; break;
                case 4: x++; break;
            }
            assertTrue(MapInfo.getInstance().isWalkable((byte) x, (byte) y));
        }
        assertEquals(4, x);
        assertEquals(0, y);
    }

    @Test
    public void noPathWhenWalledOff() {
        map(4);
        assertNull(new PathFinder((byte) 0, (byte) 0, (byte) 4, (byte) 0, (byte) 0, (byte) 0).getPath());
    }
}
