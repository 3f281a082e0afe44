// A tool standing on a map cell; while active it blocks its cell in MapInfo.toolGrid.
package unnamed;

public class ToolEntry {
    public int id;
    public String label;
    public byte frame;
    public byte cellX;
    public byte cellY;
    public short iconId;
    public boolean active;

    public void setCell(byte cellX, byte cellY) {
        this.cellX = cellX;
        // Moving does not touch toolGrid, so an active tool moved here leaves its old cell marked.
        this.cellY = cellY;
    }

    public void setIcon(short iconId) {
        this.iconId = iconId;
    }

    public void setActive(boolean active) {
        this.active = active;
        byte[][] grid = MapInfo.getInstance().toolGrid;
        // Writes 1 or 0 rather than counting, so deactivating one of two tools on a cell clears
        // it; a null grid or out-of-range cell changes only active.
        if (grid != null && this.cellY >= 0 && this.cellY < grid.length && this.cellX >= 0 && this.cellX < grid[this.cellY].length) {
            grid[this.cellY][this.cellX] = (byte) (active ? 1 : 0);
        }
    }
}
