// Per-instance scroll bar: caps, track and a thumb sized visible/total at position pos; pressed while shown.
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollBar2 {
    /**
     * Set true by a draw that showed the bar; startX, startY and endY then keep that draw's x, top
     * and bottom, and stay unchanged while the bar is hidden.
     */
    public boolean pressed;
    public short startX;
    public short startY;
    public short endY;

    // Hidden (pressed false) when everything is visible.
    public void draw(Graphics g, int x, int top, int bottom, int visible, int total, int pos, boolean flag) {
        if (visible >= total) {
            this.pressed = false;
            return;
        }
        this.pressed = true;
        this.startX = (short) x;
        this.startY = (short) top;
        this.endY = (short) bottom;
        // Past the early return total exceeds visible; e.g. top 0, bottom 100, visible 5, total
        // 20: length 80, thumb 20, rest 60, fill 80 - 57 - 1 = 22, offset pos * 3 (45 at pos 15).
        int length = bottom - top - 20;
        int thumb = length * visible / total;
        int rest = length - thumb;
        int fill = length - (total - 1) * rest / total - 1;
        drawTrack(x, top, bottom, fill, pos * rest / total);
    }

    /**
     * Draws on GameCanvas.currentGraphics, not the g given to draw; with sizes 8 and 6 the track
     * starts at top + 7 and the thumb at top + 9 + thumbOffset, thumbLength - 1 high.
     */
    static void drawTrack(int x, int top, int bottom, int thumbLength, int thumbOffset) {
        int barw = ScrollBar.barWidth, barImgH = ScrollBar.barHeight;
        int trackLength = bottom - top;
        int y = top - 2;
        ScrollBar.frames.draw(GameCanvas.currentGraphics, 0, 0, x, y + (barImgH >> 1) + barImgH);
        ScrollBar.frames.draw(GameCanvas.currentGraphics, 0, 1, x, y + trackLength - barImgH);
        ViewFactory.fillPanel(x - (barw - 4 >> 1) - 1, y + (barImgH >> 1) + barImgH,
                barw - 2, trackLength - (barImgH >> 1) - (barImgH << 1), new int[]{0x2C322D, 0x2181F}, true);
        ViewFactory.fillPanel(x - (barw - 4 >> 1), y + 5 + thumbOffset + barImgH,
                barw - 4, thumbLength - (barImgH << 1) + barw + 3, new int[]{0x52738, 0xF4D61, 0x1E6577}, true);
    }
}
