// Scrolling text box (wrapped text, a line at a time, with a scroll bar) and the scroll-bar sprite and sizes.
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollBar {
    // width and cap height of the scroll-bar sprite
    public static byte barWidth = 8;
    public static byte barHeight = 6;
    // action 0: frame 0 top cap, frame 1 bottom cap
    public static ResourceLoader frames = ImageCache.createLoader(0, "scrollbar", "scrollbar", "scrollbar", "ui");
    private String[] lines;
    private int x;
    private int y;
    private int w;
    private int h;
    private int color;
    private int top;
    private ScrollBar2 bar = new ScrollBar2();

    public ScrollBar(String text, int x, int y, int w, int h, int color, byte style) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.color = color;
        this.lines = AppContext.wrapText(text, w);
        if (this.lines.length > rows()) {
            this.lines = AppContext.wrapText(text, w - barWidth - 2);
        }
    }

    // Pre-wrapped lines instead of the text.
    public void setItems(String[] lines) {
        if (lines != null && lines != this.lines) {
            this.lines = lines;
            this.top = Math.min(this.top, Math.max(0, lines.length - rows()));
        }
    }

    private int rows() {
        return Math.max(1, this.h / GameConfig.fontHeight);
    }

    public void paint(Graphics g) {
        int rows = rows();
        g.setFont(GameConfig.menuFont);
        g.setColor(this.color);
        for (int i = 0; i < rows && this.top + i < this.lines.length; i++) {
            g.drawString(this.lines[this.top + i], this.x, this.y + i * GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
        }
        this.bar.draw(g, this.x + this.w - (barWidth >> 1), this.y, this.y + this.h, rows, this.lines.length, this.top, false);
    }

    public void scrollUp() {
        if (this.top > 0) {
            this.top--;
        }
    }

    public void scrollDown() {
        if (this.top + rows() < this.lines.length) {
            this.top++;
        }
    }

    public void reset() {
        this.top = 0;
    }
}
