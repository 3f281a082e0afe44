// Layer 11: the emote picker of the chat forms (40/41, 表情); the face "#F<n>" (1..25, 26 is the GM mark) goes into the text at the caret.
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows a five-by-five grid of numbered faces and lets the player pick one. update moves a cursor
 * over the grid with four key bits, wrapping at the edges. Releasing one of three other key bits
 * closes the picker through back, which inserts "#F" plus the face number, or nothing, into the
 * form's edit text at its caret. paint centres the grid in a framed panel and highlights the
 * cursor's cell. update ignores keys until setActive(true), and init returns the cursor to the
 * first face.
 */
public class EmotePanel implements Screen {
    private static final int COUNT = 25;
    private static final int COLS = 5;
    /**
     * Index 0..24 into the grid, row-major; the face number is cursor + 1.
     */
    private int cursor;
    private boolean active;

    public void init() {
        this.cursor = 0;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void release() {
    }

    public void update(int dt) {
        GameCanvas canvas = GameCanvas.getInstance();
        if (!this.active) {
            return;
        }
        if (canvas.isPressedThisFrame(1 << 12)) {
            // Adding COUNT keeps the value non-negative before the modulo, so cursor 2 goes to (2
            // - 5 + 25) % 25 = 22, the same column in the last row.
            this.cursor = (this.cursor - COLS + COUNT) % COUNT;
        } else if (canvas.isPressedThisFrame(1 << 13)) {
            this.cursor = (this.cursor + COLS) % COUNT;
        } else if (canvas.isPressedThisFrame(1 << 14)) {
            // From the first cell this gives (0 + 24) % 25 = 24, the last cell.
            this.cursor = (this.cursor + COUNT - 1) % COUNT;
        } else if (canvas.isPressedThisFrame(1 << 15)) {
            this.cursor = (this.cursor + 1) % COUNT;
        } else if (canvas.isReleasedThisFrame(1 << 18) || canvas.isReleasedThisFrame(1 << 16)) {
            this.back("#F" + (this.cursor + 1));
        } else if (canvas.isReleasedThisFrame(1 << 17)) {
            this.back("");
        }
    }

    // closes the picker and shows the form again with the face (or nothing) inserted
    private void back(String face) {
        EffectManager form = EffectManager.getInstance();
        String text = form.editText == null ? "" : form.editText;
        // Clamping keeps substring in range: a caret of 9 in a 4-character text inserts at 4, at
        // the end.
        int at = Math.max(0, Math.min(form.caretPos, text.length()));
        GameState2.getInstance().setState(11);
        form.setMainText(text.substring(0, at) + face + text.substring(at));
    }

    public void paint(Graphics g) {
        int cell = 36;
        int x0 = (GameConfig.hp - COLS * cell) / 2;
        // COUNT / COLS is 5 rows, so the 180 by 180 grid is centred within hp by mp.
        int y0 = (GameConfig.mp - COUNT / COLS * cell) / 2;
        g.setColor(0x1A2A3A);
        // The extra 24 pixels above the grid hold the title.
        g.fillRect(x0 - 4, y0 - 24, COLS * cell + 8, COUNT / COLS * cell + 28);
        g.setColor(0xE8D6C4);
        g.drawString("表情", GameConfig.hp / 2, y0 - 22, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < COUNT; i++) {
            int x = x0 + i % COLS * cell, y = y0 + i / COLS * cell;
            g.setColor(i == this.cursor ? 0xFFE040 : 0x4CC1E3);
            g.drawRect(x + 2, y + 2, cell - 4, cell - 4);
            g.drawString(String.valueOf(i + 1), x + cell / 2, y + cell / 2 - 6, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
