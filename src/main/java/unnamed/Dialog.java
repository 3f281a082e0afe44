// Panel painter singleton: screen background, title plates, panel frames, the selection bar and a label/value info table.
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Dialog {
    private static Dialog instance;
    // height of the title plate
    public int lineHeight = 31;
    // height of the info table set by showDialog
    public int dialogHeight;
    private int backgroundColor;
    private String[] labels;
    private String[] values;
    private int tableX;
    private int tableY;

    public static Dialog getInstance() {
        if (instance == null) {
            instance = new Dialog();
        }
        return instance;
    }

    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    public void clear() {
        Graphics g = GameCanvas.currentGraphics;
        g.setClip(0, 0, GameConfig.hp, GameConfig.mp);
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, GameConfig.hp, GameConfig.mp);
    }

    // Title plate (x, y, w, h) with the text centred in it.
    public void drawTitle(Graphics g, String title, int color, int x, int y, int w, int h) {
        ViewFactory.drawPanel(x, y, w, h, new int[]{0x5A3F1E, 0xD0B89E, 0x3B2410, 0x6B4A26}, true, (byte) 2, true);
        g.setFont(GameConfig.menuFont);
        g.setColor(color);
        g.drawString(title == null ? "" : title, x + (w >> 1), y + (h - GameConfig.fontHeight >> 1), Graphics.TOP | Graphics.HCENTER);
    }

    public void drawPanel(int x, int y, int w, int h, int[] colors, boolean fill, boolean round) {
        ViewFactory.drawPanel(x, y, w, h, colors, fill, (byte) (colors.length - 1), round);
    }

    // Highlight bar of the selected row.
    public void drawSelector(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x6B4A26);
        g.fillRect(x, y, w, h);
        g.setColor(0xE8C070);
        g.drawRect(x, y, w - 1, h - 1);
    }

    public void drawSelector(int x, int y, int w, int h) {
        drawSelector(GameCanvas.currentGraphics, x, y, w, h);
    }

    // Sets the "label value" rows drawn at (x, y) by draw; dialogHeight is their height.
    public void showDialog(String[] labels, String[] values, int x, int y) {
        this.labels = labels;
        this.values = values;
        this.tableX = x;
        this.tableY = y;
        this.dialogHeight = values.length * (GameConfig.fontHeight + 2);
    }

    // A title row followed by the lines.
    public void showDialog(String title, String[] lines, int x, int y) {
        String[] rows = new String[lines.length + 1];
        rows[0] = title;
        System.arraycopy(lines, 0, rows, 1, lines.length);
        showDialog((String[]) null, rows, x, y);
    }

    public void draw(Graphics g) {
        if (this.values == null) {
            return;
        }
        g.setFont(GameConfig.menuFont);
        for (int i = 0; i < this.values.length; i++) {
            String label = this.labels != null && i < this.labels.length ? this.labels[i] : "";
            g.setColor(0xDFF0A1);
            g.drawString(label, this.tableX, this.tableY + i * (GameConfig.fontHeight + 2), Graphics.TOP | Graphics.LEFT);
            g.setColor(0xFFFFFF);
            g.drawString(this.values[i] == null ? "" : this.values[i], this.tableX + GameConfig.menuFont.stringWidth(label),
                    this.tableY + i * (GameConfig.fontHeight + 2), Graphics.TOP | Graphics.LEFT);
        }
    }
}
