// The current map: tile grid ([y][x]; 0 ground, 1..100 blocking, 101..200 portals), portals, occupancy, tile image.
package unnamed;

import java.util.Hashtable;
import javax.microedition.lcdui.Image;

public class MapInfo {
    private static MapInfo instance;
    public int rows;
    public int cols;
    public short[][] tiles;
    // per portal: entries 2 and 3 are the exit cell
    public byte[][] portals;
    // placed objects standing on each cell
    public byte[][] occupancy;
    public byte[][] toolGrid;
    public short mapId;
    public short mapLevel;
    public short regionId;
    public int selectedIndex;
    public int tileId;
    public Image tileImage;
    public boolean visible;
    public Hashtable buildings;
    public int loadCount;
    // cell size in pixels and the view centre (MapDataLoader, setPosition)
    public int tileWidth = 16;
    public int tileHeight = 16;
    public int viewX;
    public int viewY;
    public short sceneId;
    // world map of the current region: exits and marked points
    public short mapW;
    public short mapH;
    public short mapX;
    public short mapY;
    public byte mapType;
    public short[][] exitPoints;
    public short[][] exitTargets;
    public short[] exitIds;
    public String[] exitNames;
    public String mapName;
    public boolean loaded;
    public short mapW2;
    public short mapH2;
    public short mapX2;
    public short mapY2;
    public short[][] points;
    public short[] pointIds;
    public String[] pointNames;
    public String pointMapName;
    public boolean pointsLoaded;

    public static MapInfo getInstance() {
        if (instance == null) {
            instance = new MapInfo();
        }
        return instance;
    }

    public boolean isWalkable(byte x, byte y) {
        if (this.tiles == null || x < 0 || y < 0 || y >= this.rows || x >= this.cols) {
            return false;
        }
        short tile = this.tiles[y][x];
        return tile <= 0 || tile > 100;
    }

    public boolean isFree(byte x, byte y) {
        return isWalkable(x, y) && (this.occupancy == null || this.occupancy[y][x] == 0) && (this.toolGrid == null || this.toolGrid[y][x] == 0);
    }

    // centres the view on cell (x, y)
    public void setPosition(int x, int y) {
        this.viewX = x * this.tileWidth + (this.tileWidth >> 1);
        this.viewY = y * this.tileHeight + (this.tileHeight >> 1);
    }

    public void setTile(Image image) {
        this.tileImage = image;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
