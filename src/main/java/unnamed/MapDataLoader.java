// Reads a map file (/mapdata/<id>.dat, downloaded or in the jar) into MapInfo.
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class MapDataLoader {
    private static MapDataLoader instance;

    public static MapDataLoader getInstance() {
        if (instance == null) {
            instance = new MapDataLoader();
        }
        return instance;
    }

    // format: short tileId, byte tileWidth, byte tileHeight, byte cols, byte rows, rows x cols short tiles,
    // byte n, n x {byte x, byte y, byte exitX, byte exitY} portals (tile 101 + i is portal i)
    public boolean loadMap(short mapId) {
        byte[] data = ImageCache.loadBytes("/mapdata/" + mapId + ".dat");
        if (data == null) {
            return false;
        }
        MapInfo map = MapInfo.getInstance();
        short tileId;
        int tileWidth, tileHeight, cols, rows;
        short[][] tiles;
        byte[][] portals;
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            tileId = in.readShort();
            tileWidth = in.readUnsignedByte();
            tileHeight = in.readUnsignedByte();
            cols = in.readUnsignedByte();
            rows = in.readUnsignedByte();
            tiles = new short[rows][cols];
            for (int y = 0; y < rows; y++) {
                for (int x = 0; x < cols; x++) {
                    tiles[y][x] = in.readShort();
                }
            }
            portals = new byte[in.readUnsignedByte()][4];
            for (int i = 0; i < portals.length; i++) {
                in.readFully(portals[i]);
            }
            in.close();
        } catch (Exception e) {
            DebugLog.getInstance().log("map " + mapId + ": " + e);
            return false;
        }
        map.tileId = tileId;
        map.tileWidth = tileWidth;
        map.tileHeight = tileHeight;
        map.cols = cols;
        map.rows = rows;
        map.tiles = tiles;
        map.portals = portals;
        map.mapId = mapId;
        map.occupancy = new byte[map.rows][map.cols];
        map.toolGrid = new byte[map.rows][map.cols];
        if (map.tileId > 0) {
            map.setTile(ImageCache.load(map.tileId + "", "tile"));
        }
        return true;
    }
}
