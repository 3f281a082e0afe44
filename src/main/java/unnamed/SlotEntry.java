// A map actor standing on a cell, drawn from /npc/<primary>.png with animation <secondary>.
package unnamed;

public class SlotEntry extends Creature {
    public byte cellX;
    public byte cellY;

    public void setCell(byte cellX, byte cellY) {
        this.cellX = cellX;
        this.cellY = cellY;
        this.x = cellX;
        this.y = cellY;
    }

    public void init(int id, short secondary, short primary) {
        this.id = id;
        this.setSprite("npc", primary, secondary);
        this.initialized = true;
    }
}
