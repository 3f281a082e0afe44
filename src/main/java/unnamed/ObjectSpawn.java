// A map object of the scene's object list (packet 10773).
package unnamed;

/**
 * Holds one map object, filled by two setters: setData sets index, id, x and entry id, and
 * setPosition sets y, type and active, unchecked.
 */
public class ObjectSpawn {
    public int index;
    public short id;
    public short x;
    public byte y;
    public byte type;
    public byte active;
    public byte entryId;

    public void setPosition(byte y, byte type, byte active) {
        this.y = y;
        this.type = type;
        this.active = active;
    }

    public void setData(int index, short id, short x, byte entryId) {
        this.index = index;
        this.id = id;
        this.x = x;
        this.entryId = entryId;
    }
}
