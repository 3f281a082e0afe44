// An object placed on a map cell; placing it counts it in MapInfo.occupancy (removal is counted by the caller).
package unnamed;

public class PlacedObject {
    public int id;
    public byte cellX;
    public byte cellY;
    public byte frame;
    public boolean placed;
    public boolean active;

    public void setActive(boolean active) {
        this.active = active;
        byte[][] occupancy = MapInfo.getInstance().occupancy;
        if (active && !this.placed && occupancy != null) {
            occupancy[this.cellY][this.cellX]++;
            this.placed = true;
        }
    }
}
