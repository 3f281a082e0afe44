// One cell of a CellTable: position and size.
package unnamed;

/**
 * Holds a rectangle as four shorts; the fields are private and set only by the constructor, so a
 * cell never changes after it is built.
 */
public class Cell {
    private short x;
    private short y;
    private short width;
    private short height;

    public Cell(short x, short y, short width, short height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public short getX() {
        return this.x;
    }

    public short getY() {
        return this.y;
    }

    public short getWidth() {
        return this.width;
    }

    public short getHeight() {
        return this.height;
    }

    /**
     * Halves the width with a shift, so an odd width rounds down: x 10, width 15 gives 10 + 7 =
     * 17. The sum is cast back to short and wraps past 32767.
     */
    public short getCenterX() {
        return (short) (this.x + (this.width >> 1));
    }

    public short getCenterY() {
        return (short) (this.y + (this.height >> 1));
    }
}
