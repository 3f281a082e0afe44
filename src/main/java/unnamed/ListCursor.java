// Cursor over a row of entries; with labels it is the tab strip above a panel list, moved by keys or touch.
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ListCursor {
    public short x;
    public short y;
    public short width;
    public short height;
    // y just below the strip, where the panel content starts
    public short bottom;
    // the strip has the key focus
    public boolean wrap;
    // the last update() moved the selection
    public boolean changed;
    public boolean isLocked;
    private String[] labels = new String[0];
    private byte index;
    private boolean pressed;
    private boolean finished;

    public void setup(short x, short y, short w, short h, String[] labels, byte selected) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
        this.bottom = (short) (y + h);
        this.labels = labels == null ? new String[0] : labels;
        this.select(selected);
    }

    // as setup, the strip spanning at most maxWidth and the content below it limited to contentHeight
    public void setupSized(short x, short y, short w, short h, String[] labels, byte selected, int maxWidth, short contentHeight) {
        this.setup(x, y, (short) Math.min(w, maxWidth - x), h, labels, selected);
        this.bottom = (short) Math.min(this.bottom, y + h + contentHeight);
    }

    public void select(byte i) {
        this.index = i >= 0 && i < this.getCount() ? i : 0;
    }

    public void select(byte i, boolean active) {
        this.select(i);
        this.wrap = active;
    }

    public byte getIndex() {
        return this.index;
    }

    // entries: the labels
    public int getCount() {
        return this.labels.length;
    }

    public boolean isActive() {
        return this.wrap;
    }

    public void setActive(boolean active) {
        this.wrap = active;
    }

    public void reset() {
        this.index = 0;
        this.changed = false;
        this.pressed = false;
    }

    public void moveRight() {
        if (!this.isLocked && this.index < this.getCount() - 1) {
            this.index++;
        }
    }

    public void moveLeft() {
        if (!this.isLocked && this.index > 0) {
            this.index--;
        }
    }

    // the strip's step back (the Left key), as moveRight is its step forward
    public void commit() {
        this.moveLeft();
    }

    public short[] getBounds() {
        return new short[] {this.x, this.y, this.width, this.height};
    }

    // a touch on an entry selects it; a touch on the selected entry finishes the choice
    public void update() {
        GameCanvas canvas = GameCanvas.getInstance();
        canvas.touchActive = true;
        this.changed = false;
        this.finished = false;
        int n = this.getCount();
        if (n > 0 && canvas.consumeTouchInRect(this.x, this.y, this.width, this.height)) {
            this.pressed = true;
            this.wrap = true;
            byte touched = (byte) ((canvas.touchX - this.x) * n / Math.max(1, this.width));
            if (!this.isLocked && touched < n && touched != this.index) {
                this.index = touched;
                this.changed = true;
            } else {
                this.finished = true;
            }
        }
    }

    public boolean isFinished() {
        return this.finished;
    }

    public boolean isPressed() {
        return this.pressed;
    }

    public void release() {
        this.pressed = false;
    }

    public void draw(Graphics g) {
        int n = this.labels.length;
        if (n == 0) {
            return;
        }
        int w = this.width / n;
        for (int i = 0; i < n; i++) {
            int left = this.x + i * w;
            boolean selected = i == this.index;
            ViewFactory.fillRect(left, this.y, w - 1, this.height, selected ? (this.wrap ? 12876361 : 9079434) : 3355443);
            ViewFactory.drawString(this.labels[i], left + (w >> 1), this.y + (this.height - GameConfig.fontHeight >> 1), selected ? 16777215 : 11184810, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
