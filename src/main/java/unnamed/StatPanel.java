// Equipment/stat panel: ten equipment cells around a turning character preview, and a page with the six base stats.
package unnamed;

import java.util.Hashtable;
import javax.microedition.lcdui.Graphics;

public class StatPanel {
    private static final short WIDTH = 115;
    private static final int CELL = 22;
    /**
     * Cells 0-4 run down the left column and 5-9 down the right; height 5 * CELL = 110 fits one
     * column.
     */
    private static final int SLOTS = 10;
    // facing of the preview character (rotated by the panel's left/right keys)
    public static byte sizeMode = 2;
    // str, agi, vit, intel, dex, luk of the local player
    public static int[] menuRects;
    public short x;
    public short y;
    public short width = WIDTH;
    public short height = 5 * CELL;
    public boolean showCells;
    public boolean showModel;
    public boolean showStats;
    public boolean showFrame;
    public boolean visible = true;
    public boolean locked;
    public boolean changed;
    public ResourceLoader[] bars;
    public ResourceLoader[] rows;
    private boolean active;
    private boolean open = true;
    private byte index;
    private byte page;
    private int modelX;
    private int modelY;

    public StatPanel(short x, short y, boolean showCells, boolean showModel, boolean showStats, boolean showFrame) {
        this.x = x;
        this.y = y;
        this.showCells = showCells;
        this.showModel = showModel;
        this.showStats = showStats;
        this.showFrame = showFrame;
        // Model anchor defaults to the horizontal centre and four cells down: a panel at (10, 20)
        // draws its model at (67, 108).
        this.modelX = x + (WIDTH >> 1);
        this.modelY = y + 4 * CELL;
    }

    public void setPosition(int modelX, int modelY, int facing) {
        this.modelX = modelX;
        this.modelY = modelY;
        // sizeMode is static, so a facing set here applies to every panel's preview.
        sizeMode = (byte) facing;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void hide() {
        // Unlike setVisible(false), this also clears active, so the cursor stays off after the
        // panel is shown again until a touch or setActive.
        this.visible = false;
        this.active = false;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return this.active;
    }

    // equipment cell under the cursor: 0-4 left column, 5-9 right column
    public byte getIndex() {
        return this.index;
    }

    public void reset() {
        // Reopens a panel that next() finished; active is left as it was.
        this.index = 0;
        this.page = 0;
        this.open = true;
    }

    // the cursor leaving the last cell finishes the panel until it is opened again
    public void next() {
        if (this.index < SLOTS - 1) {
            this.index++;
        } else {
            // Only leaving cell 9 closes: isFinished() turns true and the cursor hides until
            // reset() or setOpen(true).
            this.open = false;
            this.active = false;
        }
    }

    public boolean hasPrevious() {
        return this.index > 0;
    }

    public void previous() {
        if (this.index > 0) {
            this.index--;
        }
    }

    public boolean isOpen() {
        return this.open;
    }

    public boolean isFinished() {
        return !this.open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public byte getPage() {
        return this.page;
    }

    public void setPage(byte page) {
        this.page = page;
    }

    // page 0 equipment, page 1 base stats; stays on the last page
    public void nextPage() {
        // The limit is 1 with showStats, else 0, so a panel without stats never leaves the
        // equipment page.
        if (this.page < (this.showStats ? 1 : 0)) {
            this.page++;
        }
    }

    public short[] getBounds() {
        // A fresh array on each call, so callers may keep or change it.
        return new short[] {this.x, this.y, this.width, this.height};
    }

    // a touch on a cell selects it; changed tells whether the selection moved
    public void update() {
        GameCanvas canvas = GameCanvas.getInstance();
        // Set on every call, even when the panel is hidden or on the stats page.
        canvas.touchActive = true;
        this.changed = false;
        if (this.visible && this.page == 0 && canvas.consumeTouchInRect(this.x, this.y, this.width, this.height)) {
            // Row from the 22 px cell height, column from the half width 57: a touch at (x + 80, y
            // + 50) gives row 2, column 1, so cell 7.
            int row = (canvas.touchY - this.y) / CELL;
            int col = canvas.touchX - this.x < this.width >> 1 ? 0 : 1;
            byte touched = (byte) (col * 5 + row);
            // Touching the selected cell of an inactive panel still counts as changed, because it
            // activates the cursor.
            this.changed = touched != this.index || !this.active;
            this.index = touched;
            this.active = true;
        }
    }

    private int cellX(int slot) {
        // The right column starts width - CELL = 93 px from x.
        return slot < 5 ? this.x : this.x + this.width - CELL;
    }

    private int cellY(int slot) {
        return this.y + slot % 5 * CELL;
    }

    public void paint(Graphics g) {
        this.draw(g, GameState.getInstance().currentMenu);
    }

    // the cursor on the selected cell; mode 0 normal, otherwise the second colour
    public void paint(Graphics g, byte mode) {
        if (this.visible && this.active && this.page == 0 && this.showCells) {
            // At one pixel up and left and 22 x 22, the cursor lies one pixel outside the 20 x 20
            // cell outline that draw makes.
            ViewFactory.drawRect(this.cellX(this.index) - 1, this.cellY(this.index) - 1, CELL, CELL, mode == 0 ? 16776960 : 65280);
        }
    }

    public void draw(Graphics g, CharacterEntry model) {
        if (!this.visible) {
            return;
        }
        if (this.showFrame) {
            ViewFactory.drawRect(this.x - 2, this.y - 2, this.width + 4, this.height + 4, 6577467);
        }
        // The stats page returns here without model or cells; with menuRects null, page 1 falls
        // through to the equipment view.
        if (this.page == 1 && menuRects != null) {
            for (int i = 0; i < menuRects.length; i++) {
                ViewFactory.drawString("" + menuRects[i], this.x + (this.width >> 1), this.y + i * (this.height / 6), 16777215, 17);
            }
            return;
        }
        if (this.showModel && model != null) {
            model.draw(g, this.modelX, this.modelY);
        }
        if (this.showCells) {
            Hashtable items = GameState.getInstance().equippedItems;
            for (int i = 0; i < SLOTS; i++) {
                ViewFactory.drawRect(this.cellX(i), this.cellY(i), CELL - 2, CELL - 2, 9079434);
                // Items are keyed by slot as Integer; a missing table or entry leaves just the
                // outline.
                SaveRecord item = items == null ? null : (SaveRecord) items.get(new Integer(i));
                if (item != null) {
                    ImageCache.getInstance().draw(g, item.categoryCode, item.stackLimit, this.cellX(i) + 2, this.cellY(i) + 2);
                }
            }
        }
    }
}
