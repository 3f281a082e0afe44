// Resource cache: images and sprites from the jar ("/dir/name.png|.anu") or downloaded by the server, item icons.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageCache {
    private static ImageCache instance;
    private static Hashtable files = new Hashtable();
    private static Hashtable images = new Hashtable();
    private static Hashtable sprites = new Hashtable();
    private static Hashtable flagTable = new Hashtable();
    private static Hashtable queued = new Hashtable();
    private static Hashtable ready = new Hashtable();
    private Hashtable entries = new Hashtable();

    public static ImageCache getInstance() {
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    public static String makeKey(String name, String suffix) {
        return name.equals(suffix) ? name : name + "_" + suffix;
    }

    // Folder of a path "/.../<kind>/<name>.<ext>".
    public static String getKind(String path) {
        int end = path.lastIndexOf('/');
        return end <= 0 ? "" : path.substring(path.lastIndexOf('/', end - 1) + 1, end);
    }

    private static String fileKey(String path) {
        return "/" + getKind(path) + path.substring(path.lastIndexOf('/'));
    }

    public static void store(String path, byte[] data) {
        files.put(fileKey(path), data);
    }

    // A new download replaces what was decoded from the old bytes.
    public static void markLoaded(String path) {
        images.remove(fileKey(path));
        images.remove(path);
    }

    // {requester index, 1 ready / 2 queued} saved for the path, or null.
    public static int[] getFlags(String path) {
        return (int[]) flagTable.get(fileKey(path));
    }

    public static void saveFlags(String path, int[] flags) {
        if (flags != null) {
            flagTable.put(fileKey(path), flags);
        }
    }

    public static void markQueued(int index, String path) {
        queued.put(new Integer(index), fileKey(path));
    }

    public static void markReady(int index, String path) {
        queued.remove(new Integer(index));
        ready.put(new Integer(index), fileKey(path));
    }

    // Downloaded bytes first, then the jar; null if neither has the file.
    public static byte[] loadBytes(String path) {
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        byte[] data = (byte[]) files.get(fileKey(path));
        if (data != null) {
            return data;
        }
        try {
            InputStream in = ImageCache.class.getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public static Image getImage(int slot, String path) {
        Image image = (Image) images.get(path);
        if (image == null) {
            byte[] data = loadBytes(path);
            try {
                if (data != null) {
                    image = Image.createImage(data, 0, data.length);
                    images.put(path, image);
                }
            } catch (Exception e) {
                DebugLog.getInstance().log("image " + path + ": " + e);
            }
        }
        return image;
    }

    public static Image load(String name, String dir) {
        return getImage(0, "/" + dir + "/" + name + ".png");
    }

    // Actions of an .anu file: per action {loop, then 6 shorts per frame: srcX, srcY, w, h, offsetX, offsetY}.
    public static short[][] getAnim(int slot, String path) {
        byte[] data = loadBytes(path);
        if (data == null) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
            short[][] actions = new short[in.readUnsignedByte()][];
            for (int a = 0; a < actions.length; a++) {
                int loop = in.readUnsignedByte();
                actions[a] = new short[1 + 6 * in.readUnsignedByte()];
                actions[a][0] = (short) loop;
                for (int i = 1; i < actions[a].length; i++) {
                    actions[a][i] = in.readShort();
                }
            }
            return actions;
        } catch (Exception e) {
            DebugLog.getInstance().log("anim " + path + ": " + e);
            return null;
        }
    }

    // A new sprite over the image and .anu of /dir/imageName; sprites with one key share them. Type 0 stays cached.
    public static ResourceLoader createLoader(int type, String key, String animName, String imageName, String dir) {
        Object[] data = (Object[]) sprites.get(key);
        if (data == null) {
            Image image = load(imageName, dir);
            short[][] actions = getAnim(0, "/" + dir + "/" + animName + ".anu");
            if (actions == null && image != null) {
                actions = new short[][]{{1, 0, 0, (short) image.getWidth(), (short) image.getHeight(),
                        (short) -(image.getWidth() >> 1), (short) -(image.getHeight() >> 1)}};
            }
            data = new Object[]{image, actions};
            sprites.put(key, data);
        }
        return new ResourceLoader(type, key, (Image) data[0], (short[][]) data[1]);
    }

    // Drops decoded images and sprite data (downloaded bytes stay).
    public static void clear() {
        images.clear();
        sprites.clear();
    }

    static void releaseSprite(String key) {
        sprites.remove(key);
    }

    // Packet 14880 row {icon id, image id, srcX, w, h}: the icon is that region of /prop/<image id>.png.
    public void addEntry(short[] values) {
        this.entries.put(new Integer(values[0]), values);
    }

    // Item icon centred on (x+8, y+8), with the stack count at its bottom right when above 1.
    public void draw(Graphics g, int id, short count, int x, int y) {
        short[] entry = (short[]) this.entries.get(new Integer(id));
        Image image = null;
        if (GameState.getInstance().thumbnails != null) {
            image = (Image) GameState.getInstance().thumbnails.get(new Integer(entry != null ? entry[1] : id));
        }
        if (image == null) {
            image = load((entry != null ? entry[1] : id) + "", GameState2.getImageBase());
        }
        if (image != null) {
            if (entry != null) {
                g.drawRegion(image, entry[2], 0, entry[3], entry[4], 0, x + 8, y + 8, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                g.drawImage(image, x + 8, y + 8, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        if (count > 1) {
            g.setFont(GameConfig.menuFont);
            g.setColor(0xFFFFFF);
            g.drawString(String.valueOf(count), x + 17, y + 17, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
}
