// Static drawing helper on GameCanvas.currentGraphics: text, images, panels, translucent images.
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ViewFactory {
    // y the wait button ("tortoise") is centred on.
    public static int baseY = GameConfig.mp / 2;
    public static ResourceLoader uiAtlas;

    private static Graphics g() {
        return GameCanvas.currentGraphics;
    }

    public static void setClip(int x, int y, int w, int h) {
        g().setClip(x, y, w, h);
    }

    public static void setColor(int color) {
        g().setColor(color);
    }

    public static void setFont(Font font) {
        g().setFont(font);
    }

    public static void fillRect(int x, int y, int w, int h, int color) {
        g().setColor(color);
        g().fillRect(x, y, w, h);
    }

    public static void drawRect(int x, int y, int w, int h, int color) {
        g().setColor(color);
        g().drawRect(x, y, w, h);
    }

    public static void drawLine(int x1, int y1, int x2, int y2, int color) {
        g().setColor(color);
        g().drawLine(x1, y1, x2, y2);
    }

    public static void drawRoundRect(int x, int y, int w, int h, int aw, int ah, int color) {
        g().setColor(color);
        g().drawRoundRect(x, y, w, h, aw, ah);
    }

    // Concentric outlines, outermost first.
    public static void drawRoundRectMulti(int x, int y, int w, int h, int aw, int ah, int[] colors) {
        for (int i = 0; i < colors.length; i++) {
            drawRoundRect(x + i, y + i, w - 2 * i, h - 2 * i, aw, ah, colors[i]);
        }
    }

    public static void fillRoundRect(int x, int y, int w, int h, int aw, int ah, int color) {
        g().setColor(color);
        g().fillRoundRect(x, y, w, h, aw, ah);
    }

    public static void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int color) {
        g().setColor(color);
        g().fillTriangle(x1, y1, x2, y2, x3, y3);
    }

    public static void drawImage(Image image, int x, int y, int anchor) {
        if (image != null) {
            g().drawImage(image, x, y, anchor);
        }
    }

    public static void drawRegion(Image image, int x, int y, int srcX, int srcY, int w, int h, int transform, int anchor) {
        if (image != null && w > 0 && h > 0) {
            g().drawRegion(image, srcX, srcY, w, h, transform, x, y, anchor);
        }
    }

    // A w x h glyph of a digit strip (digit d at srcX = d * w); the strip not loaded, the digit as text in its place.
    public static void drawDigit(Image strip, int x, int y, int srcX, int srcY, int w, int h, int transform, int anchor) {
        if (strip != null) {
            drawRegion(strip, x, y, srcX, srcY, w, h, transform, anchor);
        } else {
            drawString(String.valueOf(srcX / w), x, y + (h - GameConfig.menuFont.getHeight()) / 2, 0xFFFFFF, anchor);
        }
    }

    // Button/box bar: left at x, its last column stretched over `stretch` px, then right (left mirrored when null).
    public static void drawCapsule(Image right, Image left, int x, int y, int stretch, int anchor) {
        if (left == null) {
            left = right;
            right = null;
        }
        drawPair(left, right, x, y, stretch, anchor, Sprite.TRANS_NONE);
    }

    public static void drawCapsuleFlipped(Image left, Image right, int x, int y, int stretch, int anchor) {
        drawPair(left, right, x, y, stretch, anchor, Sprite.TRANS_MIRROR);
    }

    private static void drawPair(Image left, Image right, int x, int y, int stretch, int anchor, int transform) {
        if (left == null) {
            return;
        }
        int w = left.getWidth();
        int h = left.getHeight();
        g().drawRegion(left, 0, 0, w, h, transform, x, y, anchor);
        for (int i = 0; i < stretch; i++) {
            g().drawRegion(left, transform == 0 ? w - 1 : 0, 0, 1, h, transform, x + w + i, y, anchor);
        }
        if (right == null) {
            g().drawRegion(left, 0, 0, w, h, transform ^ Sprite.TRANS_MIRROR, x + w + stretch, y, anchor);
        } else {
            g().drawRegion(right, 0, 0, right.getWidth(), right.getHeight(), transform, x + w + stretch, y, anchor);
        }
    }

    public static void drawString(String text, int x, int y, int color, int anchor) {
        g().setFont(GameConfig.menuFont);
        g().setColor(color);
        g().drawString(text, x, y, anchor);
    }

    // Style 0 plain, any other style with a black shadow.
    public static void drawString(String text, int x, int y, int color, int style, int anchor) {
        if (style != 0) {
            drawString(text, x + 1, y + 1, 0, anchor);
        }
        drawString(text, x, y, color, anchor);
    }

    // Text placed in the box (x, y, w, h) by anchor (Graphics bits, VCENTER allowed), clipped to it.
    public static void drawString(String text, int x, int y, int w, int h, short anchor, int color) {
        int tx = (anchor & Graphics.RIGHT) != 0 ? x + w : (anchor & Graphics.HCENTER) != 0 ? x + (w >> 1) : x;
        int ty = (anchor & Graphics.VCENTER) != 0 ? y + (h - GameConfig.fontHeight >> 1)
                : (anchor & Graphics.BOTTOM) != 0 ? y + h - GameConfig.fontHeight : y;
        drawTextBox(text, x, y, tx, ty, w, h, (short) (anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)), color);
    }

    // Text at (textX, textY) by its horizontal anchor (0 = centred in the w px from textX), clipped to the box (x, y, w, h).
    public static void drawTextBox(String text, int x, int y, int textX, int textY, int w, int h, short anchor, int color) {
        Graphics g = g();
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        g.clipRect(x, y, w, h);
        drawString(text, anchor == 0 ? textX + (w >> 1) : textX, textY, color, (anchor == 0 ? Graphics.HCENTER : anchor) | Graphics.TOP);
        g.setClip(cx, cy, cw, ch);
    }

    // Outlines in colors[0..rings-1], then (fill) a vertical gradient through the remaining colours.
    public static void drawPanel(int x, int y, int w, int h, int[] colors, boolean fill, byte rings, boolean round) {
        Graphics g = g();
        int i = 0;
        for (; i < rings && i < colors.length; i++) {
            g.setColor(colors[i]);
            if (round) {
                g.drawRoundRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i, 8, 8);
            } else {
                g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
            }
        }
        if (!fill || i >= colors.length || h - 2 * i <= 0) {
            return;
        }
        int n = colors.length - i;
        int top = y + i;
        int height = h - 2 * i;
        for (int row = 0; row < height; row++) {
            int c = colors[i];
            if (n > 1) {
                int pos = row * (n - 1) * 256 / height;
                int a = colors[i + (pos >> 8)];
                int b = colors[i + Math.min((pos >> 8) + 1, n - 1)];
                int t = pos & 255;
                c = mix(a, b, t, 16) | mix(a, b, t, 8) | mix(a, b, t, 0);
            }
            g.setColor(c);
            g.drawLine(x + i, top + row, x + w - 1 - i, top + row);
        }
    }

    private static int mix(int a, int b, int t, int shift) {
        int ca = a >> shift & 255, cb = b >> shift & 255;
        return (ca + (cb - ca) * t / 256) << shift;
    }

    public static void drawPanel(int x, int y, int w, int h, int[] colors, boolean fill, byte rings) {
        drawPanel(x, y, w, h, colors, fill, rings, false);
    }

    // Frame: outlines in all colours but the last, which fills the inside.
    public static void drawPanel(int x, int y, int w, int h, int[] colors, boolean fill) {
        drawPanel(x, y, w, h, colors, fill, (byte) (colors.length - 1), false);
    }

    // Gradient through all colours.
    public static void fillPanel(int x, int y, int w, int h, int[] colors, boolean fill) {
        drawPanel(x, y, w, h, colors, fill, (byte) 0, false);
    }

    // Background strip: style 1 panel inside, 3 toast bar.
    public static void drawStrip(Graphics g, byte style, int x, int y, int w, int h) {
        g.setColor(style == 1 ? 0x1F1008 : 0x000000);
        g.fillRect(x, y, w, h);
    }

    // An image of w x h filled with one ARGB colour (alpha kept).
    public static Image create(int w, int h, int argb) {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = argb;
        }
        return Image.createRGBImage(pixels, w, h, true);
    }
}
