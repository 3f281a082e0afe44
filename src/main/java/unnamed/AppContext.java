// Static text utility: wrapping, widths, and the line/cell/segment draw variants with a shared scroll position.
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public class AppContext {
    // true while the keys scroll the text pane rather than a popup or list.
    public static boolean scrolling;
    // first drawn line of drawLines, 0..pageCount
    public static int pageIndex;
    public static int pageCount;

    public static void reset() {
        scrolling = false;
        pageIndex = 0;
        pageCount = 0;
    }

    // Width of list and text rows: 20 px margins on both sides.
    public static int getWidth() {
        return GameConfig.hp - 40;
    }

    // Server and dialog text: escaped "\n" becomes a line break, carriage returns are dropped.
    public static String normalizeText(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n') {
                buf.append('\n');
                i++;
            } else if (c != '\r') {
                buf.append(c);
            }
        }
        return buf.toString();
    }

    // Lines no wider than width px in the menu font; "\n" always breaks.
    public static String[] wrapText(String text, int width) {
        Vector lines = new Vector();
        if (text == null) {
            text = "";
        }
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lineWidth = 0;
                continue;
            }
            int cw = GameConfig.menuFont.charWidth(c);
            if (lineWidth + cw > width && i > start) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = 0;
            }
            lineWidth += cw;
        }
        lines.addElement(text.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    // The lines that fit in height h, from line pageIndex on; sets pageCount to the last start line.
    public static void drawLines(Graphics g, String[] lines, int x, int y, int h, int color, int anchor) {
        if (lines == null) {
            return;
        }
        int rows = Math.max(1, h / GameConfig.fontHeight);
        pageCount = Math.max(0, lines.length - rows);
        if (pageIndex > pageCount) {
            pageIndex = pageCount;
        }
        g.setFont(GameConfig.menuFont);
        g.setColor(color);
        for (int i = 0; i < rows && pageIndex + i < lines.length; i++) {
            g.drawString(lines[pageIndex + i], x, y + i * GameConfig.fontHeight, anchor);
        }
    }

    public static void drawParagraph(Graphics g, String text, int x, int y, int w, int h, int color, int anchor) {
        drawLines(g, wrapText(text, w), x, y, h, color, anchor);
    }

    // Each line one font height below the previous.
    public static void drawText(Graphics g, String[] lines, int x, int y, int color) {
        g.setFont(GameConfig.menuFont);
        g.setColor(color);
        for (int i = 0; lines != null && i < lines.length; i++) {
            g.drawString(lines[i], x, y + i * GameConfig.fontHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    // One line in a cell w px wide: align 0 centre, 1 left, 2 right; a selected line too long scrolls.
    public static void drawAligned(String text, int x, int y, int w, int color, int align, boolean selected) {
        // no text yet (e.g. SettingsStore.notice before it is first stored): nothing drawn
        if (text == null) {
            return;
        }
        Graphics g = GameCanvas.currentGraphics;
        int tw = GameConfig.menuFont.stringWidth(text);
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, GameConfig.fontHeight);
        g.setFont(GameConfig.menuFont);
        g.setColor(color);
        if (tw > w) {
            int shift = selected ? (int) (GameCanvas.tickCount * 3 % (tw - w + 30)) : 0;
            g.drawString(text, x - Math.max(0, shift - 15), y, Graphics.TOP | Graphics.LEFT);
        } else if (align == 0) {
            g.drawString(text, x + (w >> 1), y, Graphics.TOP | Graphics.HCENTER);
        } else if (align == 2) {
            g.drawString(text, x + w, y, Graphics.TOP | Graphics.RIGHT);
        } else {
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(cx, cy, cw, ch);
    }

    // Style 0 plain text, other styles with a black shadow.
    public static void drawString(Graphics g, int style, int color, String text, int x, int y, int anchor) {
        g.setFont(GameConfig.menuFont);
        if (style != 0) {
            g.setColor(0);
            g.drawString(text, x + 1, y + 1, anchor);
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    // Text in color with a 1 px border in border.
    public static void drawOutlined(Graphics g, String text, int x, int y, int color, int border, int anchor) {
        g.setFont(GameConfig.menuFont);
        g.setColor(border);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    // RichText segments (a line-start segment moves down a line), clipped to w px and lineCount lines.
    public static void drawSegments(Graphics g, Vector segments, int x, int y, int w, int lineCount, int anchor) {
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, (lineCount + 1) * GameConfig.fontHeight);
        g.setFont(GameConfig.menuFont);
        for (int k = 0; k < segments.size(); k++) {
            TextSegment seg = (TextSegment) segments.elementAt(k);
            if (k != 0 && seg.lineStart == 1) {
                y += GameConfig.fontHeight;
            }
            g.setColor(seg.color == -1 ? 16642234 : seg.color);
            g.drawString(seg.text, x + seg.offsetX, y, anchor);
        }
        g.setClip(cx, cy, cw, ch);
    }
}
