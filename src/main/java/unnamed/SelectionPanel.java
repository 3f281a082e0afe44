/*
 * Drives one modal panel whose behaviour is picked by the mode field, which the init methods set:
 * 100 for a colored pick list parsed from markup, 2 for a two-page shortcut-slot strip, 19 for a
 * grid picker, 4 for numeric entry through a keypad, 1 for a wrapped text box, and 3 for a
 * scrolling list of entries. Each init method fills items and computes geometry before paint and
 * update rely on them. update reads per-frame key and touch state and routes confirm and cancel to
 * handlers that act on the game singletons by keyCode, most of them ending in dismiss, which
 * clears items. The numeric modes share inputValue, maxValue and pendingAction between key input,
 * keypad taps and commitValue.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SelectionPanel {

    /**
     * In mode 100 holds a triple per entry: a color digit, an id handed to HudController on
     * confirm, and the label. In the other modes it holds display lines, and items[0] is the name
     * shown in the shortcut and grid headers.
     */
    public String[] items;
    private String title;
    private int color;
    private int inputValue;
    private int maxValue;
    /**
     * Highlighted position: a list row in mode 100, a slot column from 0 to maxRows-1 in mode 2,
     * and in modes 1 and 4 an index passed on to the record lookups and sends.
     */
    private short selectedIndex;
    /**
     * Page of the shortcut strip, 0 or 1. handleSubmit adds toggleState times 13 to the slot index
     * while paintGrid is given toggleMode, so every flip sets both fields together.
     */
    private short toggleState;
    /**
     * Selects the branch in paint, update and handlePointer; the values handled are 1, 2, 3, 4, 19
     * and 100, plus -19 in update and handlePointer only.
     */
    private byte mode;
    /**
     * Action selector read by handleFire, handleCancel, handleSubmit and commitValue; when it is
     * 9, dismiss does not rebuild the hud panels.
     */
    private byte keyCode;
    private short iconId;
    /**
     * Panel width. In modes 100 and 4 it counts 16-pixel columns, but after layoutItems it is a
     * width in pixels, which paint mode 1 and the textX formula use directly.
     */
    public int rowCount;
    public short panelHeight;
    private short hintCode;
    private short maxTextWidth;
    private short textX;
    private short textY;
    /**
     * Pixel width layoutItems wraps to: half the screen width when the text then fits in half the
     * screen height, otherwise nearly the full width.
     */
    private int wrapWidth;
    private int[] itemWidths;
    private short itemCount;
    /**
     * Rows that fit in the list box, derived in initList; scroll and paintEntries bound the cursor
     * and the window by it.
     */
    private byte visibleRows;
    /**
     * Cursor row inside the visible window, not the absolute entry; the absolute entry is
     * scrollIndex + scrollTop.
     */
    public short scrollIndex;
    /**
     * Index of the first entry shown in the list window.
     */
    public short scrollTop;
    private Vector entries;
    public byte listType;
    public int bottomInset;
    private int titleX;
    private int titleY;
    private int titleWidth;
    private int titleHeight;
    public int boxX;
    public int boxY;
    public int boxWidth;
    public int boxHeight;
    /**
     * Lays out rich text for layoutItems; it is created once and reused, and paint mode 1 draws
     * from it when color is -1.
     */
    private RichText textPager;
    public GridPanel scroller;
    public Hashtable extras;
    /**
     * Shared scratch value: in the numeric modes the last keypad cell or key action, and in modes
     * 2 and 19 a flag that is 1 when the header must scroll as a marquee.
     */
    private int pendingAction;
    private short panelX;
    private short panelY;
    private short panelContentHeight;
    private short panelWidth;
    private byte toggleMode;
    private byte rowHeight;
    /**
     * Horizontal offset of the shortcut header text. It starts at the screen width and
     * scrollMarquee moves it left when the header is wider than the screen.
     */
    private short marqueeX;
    private short marqueeWidth;
    /**
     * Three frames of the same ui image, loaded once by initShortcut. In paintGrid frame 1 marks a
     * selected filled slot and frame 2 a selected empty one.
     */
    private ResourceLoader[] buttons;
    /**
     * Slots shown per page of the strip. moveLeftStep and moveRightStep wrap over it, and the
     * page-toggle cell sits at this column.
     */
    private int maxRows = 8;

    // Input: a count digit followed by entries of the form #S<color>F<id>[<label>]
    public void parseItems(String text) {
        // Only the first character is read as the count, so a list holds at most nine entries, and
        // items gets three cells per entry. Example: "2#S1F5[Ok]#S0F7[No]" gives items
        // {"1","5","Ok","0","7","No"}.
        this.rowCount = 0;
        this.maxTextWidth = 0;
        this.items = new String[Integer.parseInt(text.substring(0, 1)) * 3];
        String str = text.substring(1);
        byte idx = 0;
        while (idx < str.length()) {
            // Each pass finds the next #S marker. The single character after it is the color
            // digit, the text between the first F and the [ is the id, and the text up to ] is the
            // label.
            int i = str.indexOf("#S");
            this.items[idx * 3 + 0] = str.substring(i + 2, i + 3);
            String temp = str.substring(i + 3);
            int j = temp.indexOf("F");
            int k = temp.indexOf("[");
            this.items[idx * 3 + 1] = temp.substring(j + 1, k);
            int m = temp.indexOf("]");
            this.items[idx * 3 + 2] = temp.substring(k + 1, m);
            // Whatever follows the closing bracket becomes the input of the next pass.
            str = temp.substring(m + 1);
            int n = GameConfig.menuFont.stringWidth(this.items[idx * 3 + 2]);
            // rowCount only grows, to the label width in 16-pixel columns plus two for margin.
            // Example: a label 100 pixels wide with rowCount 0 gives 100/16+2 = 8 columns, a
            // 128-pixel panel.
            if (this.rowCount * 16 < n) {
                this.rowCount = (byte) (n / 16 + 2);
            }
            if (this.maxTextWidth < n) {
                this.maxTextWidth = (short) n;
            }
            // The loop ends when no text is left after a bracket, not after the counted number of
            // entries.
            if (str.length() < 1) {
                break;
            }
            idx++;
        }
        // Height uses the declared count from the first digit: entries times fontHeight plus 16
        // pixels of padding. textX centers the widest label, and textY sits 8 pixels into the
        // vertically centered panel.
        this.panelHeight = (short) (this.items.length / 3 * GameConfig.fontHeight + 16);
        this.textX = (short) ((GameConfig.hp - this.maxTextWidth) / 2);
        this.textY = (short) ((GameConfig.mp - this.panelHeight) / 2 + 8);
        this.mode = 100;
    }

    /**
     * Stops at the first row without wrapping, unlike moveLeftStep.
     */
    private void moveUpStep() {
        if (this.selectedIndex > 0) {
            this.selectedIndex = (short) (this.selectedIndex - 1);
        }
    }

    /**
     * Stops at the last entry, counted as items.length / 3 because items holds triples.
     */
    private void moveDownStep() {
        if (this.selectedIndex < this.items.length / 3 - 1) {
            this.selectedIndex = (short) (this.selectedIndex + 1);
        }
    }

    /**
     * Replaces only the first #FNAME with GameState's playerName; text without the marker comes
     * back unchanged. Example: "Hi #FNAME!" with playerName "abc" gives "Hi abc!".
     */
    private String expandName(String str) {
        short index = (short) str.indexOf("#FNAME");
        if (index != -1) {
            StringBuffer sb = new StringBuffer();
            sb.append(str.substring(0, index));
            sb.append(GameState.getInstance().playerName);
            sb.append(str.substring(index + "#FNAME".length()));
            return sb.toString();
        }
        return str;
    }

    public void initText(String title, short iconId, int color, byte keyCode) {
        // Opens the shortcut strip (mode 2) on page 0, slot 0. items must hold the title before
        // initShortcut runs, because it measures items[0] for the header width; keyCode later
        // picks the action in handleSubmit.
        this.toggleState = 0;
        this.selectedIndex = 0;
        this.toggleMode = 0;
        this.iconId = (short) iconId;
        this.color = color;
        this.items = new String[1];
        this.items[0] = title;
        initShortcut();
        this.keyCode = keyCode;
        this.mode = 2;
    }

    public void setExtras(Hashtable map) {
        // Stores the map for paintPanel and pushes it to the grid at once if a grid exists, so
        // extras can be set before or after initTextWithInput.
        this.extras = map;
        if (this.scroller != null) {
            this.scroller.updateTip(this.extras);
        }
    }

    public void initTextWithInput(String title, short iconId, int color, byte keyCode) {
        // Same setup as initText, but for the grid picker (mode 19). The GridPanel is built from
        // the panelX, panelY, panelWidth and panelContentHeight that initSimple computes, so
        // initSimple must run first.
        this.toggleState = 0;
        this.selectedIndex = 0;
        this.toggleMode = 0;
        this.iconId = (short) iconId;
        this.color = color;
        this.items = new String[1];
        this.items[0] = title;
        initSimple();
        this.keyCode = keyCode;
        this.mode = 19;
        this.scroller = new GridPanel(this.panelX, this.panelY, this.panelWidth,
                this.panelContentHeight, 16, true);
    }

    public void initItems(String str, int quantity, byte keyCode, int value, short item) {
        // Sets up numeric entry (mode 4) with a wrapped prompt. The value starts at 0 and maxValue
        // caps it.
        this.hintCode = 78;
        this.keyCode = keyCode;
        this.inputValue = 0;
        this.selectedIndex = item;
        this.maxTextWidth = 0;
        // A prompt narrower than cursorStyle-2 columns, or at least fontStyle-2 columns wide, gets
        // the standard cursorStyle width. Any other prompt gets its text width plus two titleWidth
        // margins, in 16-pixel columns, plus one. Example: text 150 pixels wide with titleWidth 10
        // gives (150+20)/16+1 = 11 columns.
        if (GameConfig.menuFont.stringWidth(str) <= (GameConfig.cursorStyle - 2) * 16
                || GameConfig.menuFont.stringWidth(str) >= (GameConfig.fontStyle - 2) * 16) {
            this.rowCount = GameConfig.cursorStyle;
        } else {
            this.rowCount = (byte) ((GameConfig.menuFont.stringWidth(str)
                    + GameConfig.titleWidth * 2) / 16 + 1);
        }
        // Lines wrap to the standard panel width less one titleWidth margin, whatever rowCount was
        // chosen above.
        this.items = AppContext.wrapText(str, GameConfig.cursorStyle * 16 - GameConfig.titleWidth);
        for (short i = 0; i < this.items.length; i++) {
            if (GameConfig.menuFont.stringWidth(this.items[i]) > this.maxTextWidth) {
                this.maxTextWidth = (short) GameConfig.menuFont.stringWidth(this.items[i]);
            }
        }
        this.panelHeight = (short) (this.items.length * GameConfig.fontHeight + 30);
        // When GameState exists and its pendingReset is set, the limit is capped at 100 and the
        // flag is cleared, so the cap applies to this panel only. Example: quantity 250 gives
        // maxValue 100; without the flag maxValue is quantity as given.
        if (!(GameState.getInstance() == null || !GameState.getInstance().pendingReset)) {
            int quantity2 = quantity >= 100 ? 100 : quantity;
            this.maxValue = quantity2;
            GameState.getInstance().pendingReset = false;
        } else {
            this.maxValue = quantity;
        }
        this.mode = 4;
        // initLayout places the keypad and resets pendingAction before any digit is entered.
        initLayout(this.mode);
        this.textY = (short) ((GameConfig.mp - this.panelHeight) / 2 + 16);
        // Centers the rowCount*16 box on screen, then centers the widest line inside it. Example:
        // hp 240, rowCount 10 and a widest line of 100 give (240-160)>>1 = 40 plus (160-100)>>1 =
        // 30, so textX is 70.
        this.textX = (short) ((GameConfig.hp - this.rowCount * 16 >> 1)
                + (this.rowCount * 16 - this.maxTextWidth >> 1));
    }

    public short layoutItems(String str, int color, short item, byte keyCode, byte mode, int value) {
        // Lays out message text, then finishes the setup for the requested mode. Returns the x
        // just past the widest line plus 3.
        this.inputValue = value;
        this.color = color;
        this.selectedIndex = item;
        this.keyCode = keyCode;
        String str2 = expandName(str);
        this.maxTextWidth = 0;
        if (this.textPager == null) {
            this.textPager = new RichText();
        }
        // A first layout at half the screen width tests the fit. If the lines plus 38 pixels of
        // padding fit in half the screen height, that narrow width is kept; otherwise the text is
        // laid out again at the screen width less 40 pixels and two titleWidth margins. Example:
        // hp 240, mp 320, fontHeight 16: seven lines stay at 120 pixels since 7*16+38 = 150 <=
        // 160, while eight lines give 166 and widen.
        int i = GameConfig.hp >> 1;
        String str3 = AppContext.normalizeText(str2);
        this.textPager.layout(str3, color, i);
        this.items = this.textPager.getLines();
        if (this.items.length * GameConfig.fontHeight + 38 <= GameConfig.mp >> 1) {
            this.wrapWidth = i;
        } else {
            this.wrapWidth = (short) ((GameConfig.hp - 40) - (GameConfig.titleWidth << 1));
        }
        this.itemWidths = new int[str2.length()];
        this.textPager.layout(str3, color, this.wrapWidth);
        this.items = this.textPager.getLines();
        for (int i2 = 0; i2 < this.items.length; i2++) {
            this.itemWidths[i2] = GameConfig.menuFont.stringWidth(this.items[i2]);
        }
        // rowCount ends up as the wrap width in pixels here; paint mode 1 adds titleWidth and 4 to
        // it for the frame width.
        if (MathUtil.sum(this.itemWidths) <= this.wrapWidth) {
            this.rowCount = this.wrapWidth;
        } else {
            this.rowCount = this.wrapWidth;
        }
        for (byte b = 0; b < this.items.length; b++) {
            if (GameConfig.menuFont.stringWidth(this.items[b]) > this.maxTextWidth) {
                this.maxTextWidth = (short) GameConfig.menuFont.stringWidth(this.items[b]);
            }
        }
        switch (mode) {
            // Plain text box: height is the lines plus 38 pixels.
            case 1:
                this.panelHeight = (short) (this.items.length * GameConfig.fontHeight + 38);
                break;
            // Turns the message into the shortcut strip; initShortcut measures items[0], the first
            // laid-out line.
            case 2:
                this.toggleState = 0;
                this.selectedIndex = 0;
                initShortcut();
                break;
            case 3:
                // Hands over to a form built by EffectManager, after dismiss has cleared items.
                dismiss();
                EffectManager.getInstance().buildForm((byte) 20);
                break;
            case 4:
                // Numeric entry for an item taken from the newest entry of recordStack, chosen by
                // selectedIndex and GameState's tradeState. Without a bag, the full initItems
                // setup runs with recordB.y as the limit. With a bag, the limit is recordB.y, or
                // for y == -1 the selected bag entry's stackLimit when positive and otherwise its
                // quality.
                this.hintCode = 78;
                DataRecord recordB = ((DataRecord) GameState.getInstance().recordStack
                        .elementAt(GameState.getInstance().recordStack.size() - 1))
                        .itemList[this.selectedIndex][GameState.getInstance().tradeState];
                if (GameState.getInstance().bagList == null) {
                    initItems(str2, recordB.y, this.keyCode, this.inputValue, item);
                } else {
                    SaveRecord recordA = (SaveRecord) GameState.getInstance().bagList
                            .get(new Integer(PanelManager.getInstance().getSelectedId()));
                    if (recordB.y == -1) {
                        this.maxValue = recordA.stackLimit > 0
                                ? (int) recordA.stackLimit : (int) recordA.quality;
                    } else {
                        this.maxValue = recordB.y;
                    }
                }
                this.panelHeight = (short) (this.items.length * GameConfig.fontHeight + 30);
                initLayout(mode);
                break;
            case 5:
                // Closes the panel and opens name editing with an empty starting text.
                dismiss();
                EffectManager.getInstance().openNameEdit("");
                break;
            default:
                // Any other mode gets the lines plus 16 pixels.
                this.panelHeight = (short) (this.items.length * GameConfig.fontHeight + 16);
                break;
        }
        // textX centers a box rowCount + titleWidth + 4 wide, then centers the widest line in it.
        // Example: hp 240, rowCount 100, titleWidth 8 and a widest line of 90 give a 112-pixel
        // box, (240-112)>>1 = 64 plus (112-90)>>1 = 11, so textX is 75 and the return value is
        // 75+90+3 = 168.
        this.textY = (short) ((GameConfig.mp - this.panelHeight) / 2 + 16);
        this.textX = (short) ((GameConfig.hp
                - (this.rowCount + GameConfig.titleWidth + 4) >> 1)
                + ((this.rowCount + GameConfig.titleWidth + 4 - this.maxTextWidth) >> 1));
        // mode is stored even after cases 3 and 5 have already dismissed the panel.
        this.mode = mode;
        return (short) (this.textX + this.maxTextWidth + 3);
    }

    public void initList(byte listType, Vector entries, String title, byte mode, boolean fullscreen) {
        // Sets up the scrolling list box that paint mode 3 draws, resuming at the window position
        // that handleInput saved in GameState before leaving the list.
        this.scrollIndex = GameState.getInstance().savedScrollIndex;
        this.scrollTop = GameState.getInstance().savedScrollTop;
        this.mode = mode;
        this.entries = entries;
        this.listType = listType;
        this.title = title;
        // The title plate is the title width plus four titleWidth margins and 32 pixels tall. It
        // is centered horizontally and placed 20 pixels above the box.
        this.titleWidth = GameConfig.menuFont.stringWidth(title)
                + (GameConfig.titleWidth << 2);
        this.titleHeight = 32;
        this.titleX = GameConfig.hp - this.titleWidth >> 1;
        // Fullscreen takes 90% of the width and 70% of the height, with its top at one eleventh of
        // the screen height. Otherwise the box is as wide as all label widths summed plus two
        // margins and as tall as the entries plus two rows, centered on both axes.
        if (fullscreen) {
            this.boxWidth = (GameConfig.hp * 9) / 10;
            this.boxHeight = (GameConfig.mp * 7) / 10;
            this.boxX = GameConfig.hp - this.boxWidth >> 1;
            this.boxY = GameConfig.mp / 11;
        } else {
            String[] labels = new String[this.entries.size()];
            this.itemWidths = new int[this.entries.size()];
            for (int i = 0; i < this.entries.size(); i++) {
                labels[i] = ((TextSegment) this.entries.elementAt(i)).text;
            }
            for (int i = 0; i < labels.length; i++) {
                this.itemWidths[i] = GameConfig.menuFont.stringWidth(labels[i]);
            }
            this.boxWidth = MathUtil.sum(this.itemWidths)
                    + (GameConfig.titleWidth << 1);
            this.boxHeight = this.entries.size() * GameConfig.fontHeight
                    + (GameConfig.fontHeight << 1);
            this.boxX = (GameConfig.hp - this.boxWidth) >> 1;
            this.boxY = (GameConfig.mp - this.boxHeight) / 2;
        }
        this.titleY = this.boxY - 20;
        if (entries != null) {
            this.itemCount = (short) entries.size();
            // Two rows of the height are padding and one more row is held back. Example:
            // fontHeight 16 and a 224-pixel fullscreen box give (224-32)/16-1 = 11 visible rows; a
            // fitted box of five entries is 112 pixels tall and shows 4.
            this.visibleRows = (byte) ((this.boxHeight - (GameConfig.fontHeight << 1))
                    / GameConfig.fontHeight - 1);
        }
    }

    public void paint(Graphics g) {
        // Draws the current mode; any exception is caught and its trace printed, so a failing
        // frame does not propagate to the caller. Mode 1 text is drawn 5 pixels above textY.
        short textYOffset = (short) (this.textY - 5);
        try {
            switch (this.mode) {
                case 1:
                    // The frame extends 10 pixels beyond the rowCount + titleWidth + 4 text box on
                    // each side.
                    ViewFactory.drawPanel(
                            (GameConfig.hp - (this.rowCount + GameConfig.titleWidth + 4) >> 1) - 10,
                            (GameConfig.mp - this.panelHeight) / 2 - 10,
                            this.rowCount + GameConfig.titleWidth + 4 + 20,
                            this.panelHeight + 20,
                            new int[]{5979934, 14998437, 9865827, 1914175},
                            true, (byte) 3, true);
                    // A color of -1 keeps the colors RichText laid out; any other value draws
                    // every line in that one color.
                    if (this.color != -1) {
                        AppContext.drawText(g, this.items,
                                this.textX, textYOffset, this.color);
                    } else if (this.textPager != null) {
                        this.textPager.drawLines(g, this.textX, textYOffset);
                    }
                    break;
                case 2:
                    paintShortcut(g);
                    break;
                case 3:
                    ViewFactory.drawPanel(
                            this.boxX, this.boxY, this.boxWidth, this.boxHeight,
                            new int[]{5979934, 14998437, 9865827, 1914175},
                            true, (byte) 3, true);
                    Dialog.getInstance().drawTitle(
                            g, this.title, 14676129, this.titleX, this.titleY,
                            this.titleWidth, this.titleHeight);
                    // Rows start 18 pixels right of and 22 pixels below the box corner;
                    // handleInput uses the same 22-pixel row top for taps.
                    paintEntries(
                            g, this.listType, this.entries,
                            (short) (this.boxX + 8 + 10),
                            (short) (this.boxY + 12 + 10),
                            this.scrollIndex, this.scrollTop,
                            this.visibleRows, GameConfig.fontHeight);
                    // The scroll bar runs down the right edge and is given the absolute entry,
                    // scrollIndex + scrollTop, out of itemCount.
                    GameCanvas.getInstance().drawScrollBar(g,
                            (this.boxX + this.boxWidth) - (ScrollBar.barWidth >> 1) - 5,
                            this.boxY + 10,
                            (this.boxY + this.boxHeight) - GameConfig.fontHeight - 2 - 15,
                            this.visibleRows, this.itemCount,
                            this.scrollIndex + this.scrollTop);
                    break;
                case 4:
                    // panelTopDelta is half the screen height, so the panel occupies the
                    // panelHeight pixels just above the middle and the value badge sits right
                    // under the last prompt line.
                    short panelTopDelta = (short) (GameConfig.mp >> 1);
                    GameCanvas.getInstance().drawCenteredPanel(g,
                            panelTopDelta - this.panelHeight,
                            this.rowCount * 16, this.panelHeight);
                    g.setColor(5030371);
                    for (byte b = 0; b < this.items.length; b++) {
                        g.drawString(this.items[b], this.textX,
                                (panelTopDelta - this.panelHeight) + b * GameConfig.fontHeight, 20);
                    }
                    short panelTopDeltaEnd = (short) (panelTopDelta + this.items.length * GameConfig.fontHeight);
                    drawBadge(g, this.inputValue,
                            panelTopDeltaEnd - this.panelHeight, 77);
                    NumberPad.getInstance().paint(g);
                    break;
                case 19:
                    paintPanel(g);
                    break;
                case 100:
                    // Mode 100 centers a panel rowCount*16 wide. The selector bar is inset 4
                    // pixels on each side, and each triple's color digit picks the label color
                    // from GameConfig.panelColors.
                    short textXOffset = (short) ((GameConfig.hp - this.rowCount * 16) / 2);
                    ViewFactory.drawPanel(textXOffset,
                            (short) ((GameConfig.mp - this.panelHeight) / 2),
                            this.rowCount * 16, this.panelHeight,
                            new int[]{925481, 7625024, 996158, 996158, 539466},
                            true);
                    Dialog.getInstance().drawSelector(
                            textXOffset + 4,
                            this.textY + this.selectedIndex * GameConfig.fontHeight,
                            this.rowCount * 16 - 8, GameConfig.fontHeight);
                    for (byte b = 0; b < this.items.length / 3; b++) {
                        g.setColor(GameConfig.panelColors[Integer.parseInt(this.items[b * 3])]);
                        g.drawString(this.items[b * 3 + 2], this.textX,
                                this.textY + b * GameConfig.fontHeight, 20);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmSelection() {
        // Passes the id from the middle of the selected triple to HudController; unlike the other
        // handlers, this one does not call dismiss.
        GameCanvas.getInstance().selectedTab = 0;
        int panel = Integer.parseInt(this.items[this.selectedIndex * 3 + 1]);
        GameCanvas.getInstance().setMenuActive(true);
        HudController.getInstance().selectIndex(panel);
    }

    private void handleFire() {
        // Confirm action for the text box (mode 1). A set playerName or a busy PanelManager takes
        // precedence over keyCode, and every path ends in dismiss.
        GameCanvas.getInstance().selectedTab = 0;
        if (GameState.getInstance().playerName != null) {
            // The last entry of recordStack supplies flagC, and the first entry's colors table
            // supplies the value for the selected index.
            byte panel = (byte) GameState.getInstance().recordStack.size();
            int pet = ((DataRecord) GameState.getInstance().recordStack.elementAt(0))
                    .colors[PanelManager.getInstance().getSelectedIndex()];
            byte type = ((DataRecord) GameState.getInstance().recordStack.elementAt(panel - 1)).flags;
            GameCanvas.getInstance().setMenuActive(true);
            HudController.getInstance().openNamedDialog(
                    GameState.getInstance().session.sessionId, type, pet,
                    (byte) PanelManager.getInstance().getSelectedIndex(),
                    GameState.getInstance().playerName);
        } else if (PanelManager.getInstance().isBusy) {
            GameCanvas.getInstance().setMenuActive(true);
            // While PanelManager is busy, its pending number and count are sent instead of the
            // keyCode action.
            HudController.getInstance().openPanel(GameState.getInstance().session.sessionId,
                    PanelManager.getInstance().pendingNumber,
                    PanelManager.getInstance().pendingCount, (byte) 1);
        } else {
            switch (this.keyCode) {
                case -35:
                    Avatar.player.onExit();
                    GameState2.getInstance().setState(3);
                    HudController.getInstance().switchMode((byte) 6);
                    ActionManager.getInstance().stop();
                    break;
                case 1:
                    GameCanvas.getInstance().setMenuActive(true);
                    byte panel2 = (byte) GameState.getInstance().recordStack.size();
                    int pet2 = ((DataRecord) GameState.getInstance().recordStack.elementAt(0))
                            .colors[PanelManager.getInstance().getSelectedIndex()];
                    byte type2 = ((DataRecord) GameState.getInstance().recordStack.elementAt(panel2 - 1)).flags;
                    HudController.getInstance().openDialog(
                            GameState.getInstance().session.sessionId, type2, pet2, (byte) 1);
                    break;
                case 10:
                    // For key code 10 outside menuMode 1, the listCursor cell is used with
                    // operation 3. In menuMode 1, inputValue chooses between removing the bagGrid
                    // entry with operation 6, sending action 56, or opening the entry with
                    // operation 4 while keeping it. Attribute bits are always read before remove,
                    // since the entry is gone afterwards.
                    if (PanelManager.getInstance().menuMode != 1) {
                        int pet3 = ((SaveRecord) GameState.getInstance().bagList
                                .get(new Integer(GameState.getInstance().listCursor.getCellIndex()))).attributeBits;
                        GameState.getInstance().bagList.remove(new Integer(GameState.getInstance().listCursor.getCellIndex()));
                        HudController.getInstance().openBag(
                                (byte) 3, GameState.getInstance().listCursor.getCellIndex(), pet3);
                        break;
                    } else if (this.inputValue == -1) {
                        int pet4 = ((SaveRecord) GameState.getInstance().bagList
                                .get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).attributeBits;
                        GameState.getInstance().bagList.remove(new Integer(GameState.getInstance().bagGrid.getCellIndex()));
                        HudController.getInstance().openBag(
                                (byte) 6, GameState.getInstance().bagGrid.getCellIndex(), pet4);
                        break;
                    } else if (this.inputValue == 1) {
                        GameCanvas.getInstance().setMenuActive(true);
                        HudController.getInstance().sendAction((byte) 1, (byte) 56);
                        break;
                    } else if (this.inputValue == 2) {
                        int pet5 = ((SaveRecord) GameState.getInstance().bagList
                                .get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).attributeBits;
                        GameCanvas.getInstance().setMenuActive(true);
                        HudController.getInstance().openBag(
                                (byte) 4, GameState.getInstance().bagGrid.getCellIndex(), pet5);
                        break;
                    } else {
                        break;
                    }
                case 36:
                    // For 36, 37 and 39, an inputValue of -1 removes the selected bag entry, sends
                    // its attribute bits and then reselects in the shrunken bag; any other value
                    // sends keyCode as an action.
                    if (this.inputValue == -1) {
                        int pet6 = ((SaveRecord) GameState.getInstance().bagList
                                .get(new Integer(PanelManager.getInstance().getSelectedId()))).attributeBits;
                        GameState.getInstance().bagList.remove(new Integer(PanelManager.getInstance().getSelectedId()));
                        HudController.getInstance().openStatus(
                                (byte) 4, PanelManager.getInstance().getSelectedId(), pet6);
                        PanelManager.getInstance().setSelectedEntry(
                                GameState.getInstance().bagList,
                                PanelManager.getInstance().getSelectedId());
                        break;
                    } else {
                        GameCanvas.getInstance().setMenuActive(true);
                        HudController.getInstance().sendAction((byte) 1, this.keyCode);
                        break;
                    }
                case 37:
                    if (this.inputValue == -1) {
                        int pet7 = ((SaveRecord) GameState.getInstance().bagList
                                .get(new Integer(PanelManager.getInstance().getSelectedId()))).attributeBits;
                        GameState.getInstance().bagList.remove(new Integer(PanelManager.getInstance().getSelectedId()));
                        HudController.getInstance().openEquip(
                                (byte) 2, PanelManager.getInstance().getSelectedId(), pet7);
                        PanelManager.getInstance().setSelectedEntry(
                                GameState.getInstance().bagList,
                                PanelManager.getInstance().getSelectedId());
                        break;
                    } else {
                        GameCanvas.getInstance().setMenuActive(true);
                        HudController.getInstance().sendAction((byte) 1, this.keyCode);
                        break;
                    }
                case 38:
                    // Key code 38 always takes the removal path, whatever inputValue holds.
                    int pet8 = ((SaveRecord) GameState.getInstance().bagList
                            .get(new Integer(PanelManager.getInstance().getSelectedId()))).attributeBits;
                    GameState.getInstance().bagList.remove(new Integer(PanelManager.getInstance().getSelectedId()));
                    HudController.getInstance().openSkills(
                            (byte) 4, PanelManager.getInstance().getSelectedId(), pet8);
                    PanelManager.getInstance().setSelectedEntry(
                            GameState.getInstance().bagList,
                            PanelManager.getInstance().getSelectedId());
                    break;
                case 39:
                    if (this.inputValue == -1) {
                        int pet9 = ((SaveRecord) GameState.getInstance().bagList
                                .get(new Integer(PanelManager.getInstance().getSelectedId()))).attributeBits;
                        GameState.getInstance().bagList.remove(new Integer(PanelManager.getInstance().getSelectedId()));
                        HudController.getInstance().openTeam(
                                (byte) 4, PanelManager.getInstance().getSelectedId(),
                                pet9, -1, (byte) 0);
                        PanelManager.getInstance().setSelectedEntry(
                                GameState.getInstance().bagList,
                                PanelManager.getInstance().getSelectedId());
                        break;
                    } else {
                        GameCanvas.getInstance().setMenuActive(true);
                        HudController.getInstance().sendAction((byte) 1, this.keyCode);
                        break;
                    }
                case 61:
                    GameCanvas.getInstance().setMenuActive(true);
                    PanelManager.getInstance().menuOpen = false;
                    // feedTab 0 takes the skill from categoryOneItems and any other tab from
                    // categoryTwoItems, both at PanelManager's selected index.
                    if (PanelManager.getInstance().feedTab == 0) {
                        HudController.getInstance().openSkill(
                                (byte) 1, ((SkillUse) GameState.getInstance().categoryOneItems
                                        .elementAt(PanelManager.getInstance().getSelectedIndex())).skillId);
                        break;
                    } else {
                        HudController.getInstance().openSkill(
                                (byte) 1, ((SkillUse) GameState.getInstance().categoryTwoItems
                                        .elementAt(PanelManager.getInstance().getSelectedIndex())).skillId);
                        break;
                    }
                case 63:
                    GameCanvas.getInstance().setMenuActive(true);
                    // Quest operation 3 is sent with the selected quest's id, and any pendingEntry
                    // is cleared while the hud layer is shown.
                    HudController.getInstance().sendQuestOperation(
                            (byte) 3, ((Quest) GameState.getInstance().questList
                                    .elementAt(PanelManager.getInstance().getSelectedIndex())).id);
                    if (GameCanvas.getInstance().hudLayer != null
                            && PanelManager.getInstance().pendingEntry != null) {
                        PanelManager.getInstance().pendingEntry = null;
                    }
                    break;
            }
        }
        // Closes the panel after whichever branch ran.
        dismiss();
    }

    private void handleCancel() {
        // Cancel for the text box. For key code 10 it reselects the bag entry at the bagGrid cell
        // in menuMode 1 and at the listCursor cell otherwise; for the inventory key codes it
        // always uses the bagGrid cell.
        GameCanvas.getInstance().selectedSide = 0;
        switch (this.keyCode) {
            case 10:
                if (PanelManager.getInstance().menuMode == 1) {
                    PanelManager.getInstance().setSelectedEntry(
                            GameState.getInstance().bagList,
                            GameState.getInstance().bagGrid.getCellIndex());
                } else {
                    PanelManager.getInstance().setSelectedEntry(
                            GameState.getInstance().bagList,
                            GameState.getInstance().listCursor.getCellIndex());
                }
                break;
            case 36:
            case 37:
            case 38:
            case 39:
            case 45:
                PanelManager.getInstance().setSelectedEntry(
                        GameState.getInstance().bagList,
                        GameState.getInstance().bagGrid.getCellIndex());
                break;
        }
        dismiss();
    }

    private void handleSubmit() {
        GameCanvas.getInstance().selectedTab = 0;
        // each shortcut page holds 13 slots
        byte index = (byte) (GameCanvas.getInstance().slotMap[this.selectedIndex] + this.toggleState * 13);
        // The slot index is fixed before branching. Example: column 2 with slotMap[2] = 5 on page
        // 1 targets slot 18, and keyCode then picks what is placed there.
        switch (this.keyCode) {
            case -81:
                // Key code -81 binds the quick-slot id at PanelManager's selected index, then lets
                // PanelManager react to the change.
                byte id = PanelManager.getInstance().quickSlots[PanelManager.getInstance().getSelectedIndex()];
                ActionManager.getInstance().applyRecipe(index, id);
                PanelManager.getInstance().onModeChanged();
                break;
            case 36:
            case 38:
            case 39:
            case 45:
                // Inventory key codes put the bagGrid cell's item into the slot and reselect that
                // cell.
                ActionManager.getInstance().useItem(
                        new Integer(GameState.getInstance().bagGrid.getCellIndex()), index);
                PanelManager.getInstance().setSelectedEntry(
                        GameState.getInstance().bagList,
                        GameState.getInstance().bagGrid.getCellIndex());
                break;
            case 61:
                // On tabs 0 and 1, key code 61 resolves the chosen SkillUse to its position in
                // GameState's skills and places that position in the slot. This happens only while
                // the hud layer is up and PanelManager is in state 61; tab 2 instead reports the
                // grid cell picked in the scroller.
                if (PanelManager.getInstance().feedTab == 0
                        || PanelManager.getInstance().feedTab == 1) {
                    short index2 = PanelManager.getInstance().getSelectedIndex();
                    if (GameCanvas.getInstance().hudLayer != null
                            && PanelManager.getInstance().getState() == 61
                            && PanelManager.getInstance().feedTab == 1) {
                        SkillUse use2 = (SkillUse) GameState.getInstance().categoryTwoItems.elementAt(index2);
                        int item2 = PanelManager.indexOfId(GameState.getInstance().skills, use2.skillId);
                        ActionManager.getInstance().placeItem(item2, index);
                    } else if (GameCanvas.getInstance().hudLayer != null
                            && PanelManager.getInstance().getState() == 61
                            && PanelManager.getInstance().feedTab == 0) {
                        SkillUse use3 = (SkillUse) GameState.getInstance().categoryOneItems.elementAt(index2);
                        int item3 = PanelManager.indexOfId(GameState.getInstance().skills, use3.skillId);
                        ActionManager.getInstance().placeItem(item3, index);
                    }
                } else if (PanelManager.getInstance().feedTab == 2) {
                    PanelManager.getInstance().notifyPetSlot(
                            this.scroller.getCellIndex(),
                            (byte) PanelManager.getInstance().getSelectedIndex());
                }
                break;
        }
        dismiss();
    }

    public void update() {
        // Runs once per frame. Keys are handled first, by mode: a press only sets selectedTab or
        // selectedSide to 1 for the pressed look, and the action fires on release. Touch handling
        // follows in the same call.
        switch (this.mode) {
            case 1:
                if (GameCanvas.getInstance().isReleasedThisFrame(65536)
                        || GameCanvas.getInstance().isReleasedThisFrame(262144)) {
                    handleFire();
                    break;
                } else if (GameCanvas.getInstance().isPressedThisFrame(65536)
                        || GameCanvas.getInstance().isPressedThisFrame(262144)) {
                    GameCanvas.getInstance().selectedTab = 1;
                    break;
                } else if (GameCanvas.getInstance().isReleasedThisFrame(131072)) {
                    handleCancel();
                    break;
                } else if (GameCanvas.getInstance().isPressedThisFrame(131072)) {
                    GameCanvas.getInstance().selectedSide = 1;
                    break;
                }
                break;
            case 2:
                if (GameCanvas.getInstance().isReleasedThisFrame(65536)
                        || GameCanvas.getInstance().isReleasedThisFrame(262144)) {
                    handleSubmit();
                    break;
                } else if (GameCanvas.getInstance().isPressedThisFrame(65536)
                        || GameCanvas.getInstance().isPressedThisFrame(262144)) {
                    GameCanvas.getInstance().selectedTab = 1;
                    break;
                } else if (GameCanvas.getInstance().isReleasedThisFrame(131072)) {
                    GameCanvas.getInstance().selectedSide = 0;
                    dismiss();
                    break;
                } else if (GameCanvas.getInstance().isPressedThisFrame(131072)) {
                    GameCanvas.getInstance().selectedSide = 1;
                    break;
                } else if (GameCanvas.getInstance().isPressedThisFrame(16384)) {
                    moveLeftStep();
                    break;
                } else if (GameCanvas.getInstance().isPressedThisFrame(32768)) {
                    moveRightStep();
                    break;
                } else if (!GameCanvas.getInstance().isPressedThisFrame(4096)
                        && !GameCanvas.getInstance().isPressedThisFrame(8192)
                        && GameCanvas.getInstance().isPressedThisFrame(512)) {
                    if (this.toggleMode == 0) {
                        this.toggleMode = 1;
                        this.toggleState = 1;
                        break;
                    } else if (this.toggleMode == 1) {
                        this.toggleMode = 0;
                        this.toggleState = 0;
                        break;
                    }
                }
                break;
            case 4:
                // In numeric entry, masks 16384 and 32768 mean backspace and reset-to-maximum
                // instead of movement; anything else is tried as a digit.
                if (GameCanvas.getInstance().isReleasedThisFrame(65536)
                        || GameCanvas.getInstance().isReleasedThisFrame(262144)) {
                    commitValue();
                    break;
                } else if (GameCanvas.getInstance().isPressedThisFrame(65536)
                        || GameCanvas.getInstance().isPressedThisFrame(262144)) {
                    GameCanvas.getInstance().selectedTab = 1;
                    break;
                } else if (GameCanvas.getInstance().isReleasedThisFrame(131072)) {
                    GameCanvas.getInstance().selectedSide = 0;
                    dismiss();
                    NumberPad.getInstance().release();
                    break;
                } else if (GameCanvas.getInstance().isPressedThisFrame(131072)) {
                    GameCanvas.getInstance().selectedSide = 1;
                    break;
                } else if (GameCanvas.getInstance().isReleasedThisFrame(16384)) {
                    backspace();
                    break;
                } else if (GameCanvas.getInstance().isReleasedThisFrame(32768)) {
                    resetValue();
                    break;
                } else {
                    // appendDigit ignores -1, so frames without a digit leave inputValue
                    // unchanged; the key state is cleared either way.
                    appendDigit((int) GameCanvas.getInstance().keyIndexForWord());
                    GameCanvas.getInstance().clearKeyState();
                    break;
                }
            case 19:
                if (GameCanvas.getInstance().isReleasedThisFrame(65536)
                        || GameCanvas.getInstance().isReleasedThisFrame(262144)) {
                    handleSubmit();
                    break;
                } else if (GameCanvas.getInstance().isPressedThisFrame(65536)
                        || GameCanvas.getInstance().isPressedThisFrame(262144)) {
                    GameCanvas.getInstance().selectedTab = 1;
                    break;
                } else if (GameCanvas.getInstance().isReleasedThisFrame(131072)) {
                    GameCanvas.getInstance().selectedSide = 0;
                    dismiss();
                    break;
                } else if (GameCanvas.getInstance().isPressedThisFrame(131072)) {
                    GameCanvas.getInstance().selectedSide = 1;
                    break;
                } else if (GameCanvas.getInstance().isPressedThisFrame(16384)) {
                    this.scroller.moveLeft();
                    break;
                } else if (GameCanvas.getInstance().isPressedThisFrame(32768)) {
                    this.scroller.moveRight();
                    break;
                } else if (GameCanvas.getInstance().isPressedThisFrame(4096)) {
                    // The grid moves up only while above row 0 and down only before its last row.
                    if (this.scroller.getAbsoluteRow() > 0) {
                        this.scroller.moveUp();
                        break;
                    }
                    break;
                } else if (GameCanvas.getInstance().isPressedThisFrame(8192)
                        && this.scroller.getAbsoluteRow() < this.scroller.getRowCount() - 1) {
                    this.scroller.moveDown();
                    break;
                }
                break;
            case 100:
                if (GameCanvas.getInstance().isReleasedThisFrame(65536)
                        || GameCanvas.getInstance().isReleasedThisFrame(262144)) {
                    confirmSelection();
                    break;
                } else if (GameCanvas.getInstance().isPressedThisFrame(65536)
                        || GameCanvas.getInstance().isPressedThisFrame(262144)) {
                    GameCanvas.getInstance().selectedTab = 1;
                    break;
                } else if (GameCanvas.getInstance().isReleasedThisFrame(131072)) {
                    GameCanvas.getInstance().selectedSide = 0;
                    dismiss();
                    break;
                } else if (GameCanvas.getInstance().isPressedThisFrame(131072)) {
                    GameCanvas.getInstance().selectedSide = 1;
                    break;
                } else {
                    // The list cursor moves one row per release.
                    if (GameCanvas.getInstance().isReleasedThisFrame(4096)) {
                        moveUpStep();
                    } else if (GameCanvas.getInstance().isReleasedThisFrame(8192)) {
                        moveDownStep();
                    }
                    break;
                }
        }
        // Touch input: the left soft button confirms and the right cancels, by mode. Key code 61
        // on feed tab 2 also submits or cancels, since mode 19 has no case in those switches.
        if (GameCanvas.getInstance().hasPointer && GameCanvas.getInstance().isPointerDown) {
            if (GameCanvas.getInstance().isLeftButtonTouched()) {
                switch (this.mode) {
                    case 1:
                        handleFire();
                        break;
                    case 2:
                        handleSubmit();
                        break;
                    case 4:
                        commitValue();
                        break;
                    case 100:
                        confirmSelection();
                        break;
                }
                if (this.keyCode == 61 && PanelManager.getInstance().feedTab == 2) {
                    handleSubmit();
                }
            } else if (GameCanvas.getInstance().isRightButtonTouched()) {
                switch (this.mode) {
                    case 1:
                        handleCancel();
                        break;
                    case 2:
                        GameCanvas.getInstance().selectedSide = 0;
                        dismiss();
                        break;
                    case 4:
                        // Cancelling numeric entry by touch also resets GameState's quantity to 1.
                        GameState.getInstance().quantity = 1;
                        GameCanvas.getInstance().selectedSide = 0;
                        dismiss();
                        break;
                    case 100:
                        dismiss();
                        break;
                }
                if (this.keyCode == 61 && PanelManager.getInstance().feedTab == 2) {
                    handleCancel();
                }
            } else if (this.mode == 2 || this.mode == 4 || this.mode == -19) {
                handlePointer();
                if (this.mode == -19) {
                    if (GameState.getInstance().editTarget == 0) {
                        GameState.getInstance().amountText = new StringBuffer().append("").append(this.inputValue).toString();
                    } else {
                        GameState.getInstance().priceText = new StringBuffer().append("").append(this.inputValue).toString();
                    }
                }
            } else if (this.mode != 100) {
                if (this.keyCode == 61 && PanelManager.getInstance().feedTab == 2) {
                    this.scroller.handleInput();
                }
            } else {
                handleScrollBar();
            }
        }
    }

    private void backspace() {
        // Drops the last decimal digit, and a single digit becomes 0. Example: 123 becomes 12, and
        // 7 becomes 0.
        String str = Integer.toString(this.inputValue);
        if (str.length() >= 2) {
            this.inputValue = Integer.parseInt(str.substring(0, str.length() - 1));
        } else {
            this.inputValue = 0;
        }
        this.pendingAction = 9;
    }

    private void resetValue() {
        // Jumps straight to the limit.
        this.inputValue = this.maxValue;
    }

    private void appendDigit(int i) {
        // Appends a decimal digit and clamps to maxValue; -1 means no digit and is ignored.
        // Example: with maxValue 100, entering 1 then 2 gives 12, and a further 3 gives 123,
        // clamped to 100.
        if (i != -1) {
            String str = Integer.toString(this.inputValue);
            // A leading zero disappears in parsing, so 0 followed by 5 gives 5. A string too long
            // for an int fails to parse and is replaced by maxValue.
            String str2 = new StringBuffer().append(str).append(i).toString();
            int temp = 0;
            try {
                temp = Integer.parseInt(str2);
            } catch (Exception e) {
                temp = this.maxValue;
            }
            if (temp > this.maxValue) {
                this.inputValue = this.maxValue;
            } else {
                this.inputValue = temp;
            }
            // Records the digit as a key action: digits 1 to 9 map to 0 to 8, and digit 0 maps to
            // 10.
            this.pendingAction = (byte) (i - 1 < 0 ? 10 : i - 1);
        }
    }

    private void commitValue() {
        // Applies the entered value. A value of zero does nothing beyond resetting pendingAction
        // and selectedTab, and the panel stays open.
        this.pendingAction = 11;
        GameCanvas.getInstance().selectedTab = 0;
        if (this.inputValue > 0) {
            // Without a session, or for key code -11, the key code selects a local flow. With a
            // session, the else branch handles -43 and -42 and otherwise stores a quantity.
            if (GameState.getInstance().session == null || this.keyCode == -11) {
                switch (this.keyCode) {
                    case -43:
                    case -39:
                        // sendGridAction gets GameConfig.mode on this path but 0 on the session
                        // path below.
                        HudController.getInstance().sendGridAction(this.selectedIndex, (short) GameConfig.mode, this.inputValue);
                        GameState2.getInstance().setState(7);
                        PanelManager.getInstance().layoutRows(1, 4, 2);
                        dismiss();
                        break;
                    case -35:
                        // Key code -35 runs over tradeState. At 0 the amount is stored, the state
                        // moves to 1, and the panel is set up again through initItems with a new
                        // prompt and a limit of 999999999, without dismissing.
                        if (GameState.getInstance().tradeState == 0) {
                            GameState.getInstance().tradeAmount = this.inputValue;
                            GameState.getInstance().tradeState = 1;
                            initItems("\u8bf7\u8f93\u5165\u51fa\u552e\u7269\u54c1\u603b\u4ef7\uff1a", 999999999,
                                    this.keyCode, -1, this.selectedIndex);
                        } else if (GameState.getInstance().tradeState != 3) {
                            // With the second value entered, a copy of the selected bag record is
                            // added through addPet with parentId set to that value. In state 1 the
                            // copy carries tradeAmount and the remainder stays in the bag.
                            // Example: a stackLimit of 10 with amount 4 adds 4 and leaves 6, while
                            // amount 10 removes the entry.
                            SaveRecord recordA = (SaveRecord) GameState.getInstance().bagList
                                    .get(new Integer(GameState.getInstance().bagGrid.getCellIndex()));
                            SaveRecord recordB = new SaveRecord();
                            recordB.attributeBits = recordA.attributeBits;
                            recordB.categoryCode = recordA.categoryCode;
                            recordB.costValue = recordA.costValue;
                            recordB.levelMin = recordA.levelMin;
                            recordB.rangeStat = recordA.rangeStat;
                            recordB.name = recordA.name;
                            recordB.description = recordA.description;
                            recordB.iconPath = recordA.iconPath;
                            recordB.tooltip = recordA.tooltip;
                            recordB.quality = recordA.quality;
                            recordB.goldPrice = recordA.goldPrice;
                            recordB.elementType = recordA.elementType;
                            recordB.equipSlot = recordA.equipSlot;
                            recordB.classMask = recordA.classMask;
                            recordB.skillId = recordA.skillId;
                            recordB.maxHp = recordA.maxHp;
                            recordB.maxMp = recordA.maxMp;
                            recordB.tier = recordA.tier;
                            recordB.owner = recordA.owner;
                            recordB.keyword = recordA.keyword;
                            recordB.frameName = recordA.frameName;
                            recordB.category = recordA.category;
                            recordB.mapId = recordA.mapId;
                            recordB.mailSubject = recordA.mailSubject;
                            recordB.mailBody = recordA.mailBody;
                            recordB.extraBytes = recordA.extraBytes;
                            recordB.extraShorts = recordA.extraShorts;
                            recordB.tradable = true;
                            recordB.extraFlag = (byte) recordA.formatVersion;
                            if (GameState.getInstance().tradeState == 1) {
                                short amount = recordA.stackLimit;
                                recordB.stackLimit = (short) GameState.getInstance().tradeAmount;
                                recordB.parentId = this.inputValue;
                                PanelManager.getInstance().addPet(recordB, recordB.skillId);
                                if (amount == GameState.getInstance().tradeAmount) {
                                    GameState.getInstance().bagList.remove(
                                            new Integer(GameState.getInstance().bagGrid.getCellIndex()));
                                } else {
                                    recordA.stackLimit = (short) (amount - GameState.getInstance().tradeAmount);
                                }
                                GameState.getInstance().tradeState = 0;
                            } else {
                                // Any state other than 1 or 3 copies the whole stackLimit and
                                // removes the bag entry.
                                recordB.stackLimit = recordA.stackLimit;
                                recordB.parentId = this.inputValue;
                                PanelManager.getInstance().addPet(recordB, recordB.skillId);
                                GameState.getInstance().bagList.remove(
                                        new Integer(GameState.getInstance().bagGrid.getCellIndex()));
                            }
                            dismiss();
                        }
                        // State 3 edits a shop entry: a tradable entry just takes the value in
                        // parentId, and any other entry sends the amount for the listCursor cell.
                        if (GameState.getInstance().tradeState == 3) {
                            SaveRecord recordA2 = (SaveRecord) GameState.getInstance().shopList
                                    .get(new Integer(PanelManager.getInstance().listCursor.getCellIndex()));
                            if (recordA2.tradable) {
                                recordA2.parentId = this.inputValue;
                            } else {
                                GameCanvas.getInstance().setMenuActive(true);
                                HudController.getInstance().sendAmount(
                                        PanelManager.getInstance().listCursor.getCellIndex(),
                                        recordA2.attributeBits, this.inputValue);
                            }
                            dismiss();
                        }
                        break;
                    case -11:
                        // Key code -11 stores the quantity and closes the panel before the shop
                        // lookup, so a missing entry or a failed check only shows a toast. The
                        // price times the quantity is compared with GameConfig.selectedIndex.
                        // Example: price 30 and quantity 3 need a value of at least 90.
                        GameState.getInstance().quantity = this.inputValue;
                        GameState2.getInstance().setState(7);
                        PanelManager.getInstance().layoutRows(1, 4, 2);
                        dismiss();
                        if (GameState.getInstance().shopTable == null
                                || !GameState.getInstance().shopTable.containsKey(
                                new Integer(PanelManager.getInstance().listPanel.getIndex()))) {
                            GameCanvas.getInstance().showToastMessage("\u6b64\u5546\u54c1\u5df2\u53d7\u7a7a");
                        } else {
                            int price = ((SaveRecord) ((Hashtable)
                                    GameState.getInstance().shopTable.get(new Integer(
                                            PanelManager.getInstance().listPanel.getIndex())))
                                    .get(new Integer(GameState.getInstance().bagGrid.getCellIndex()))).costValue;
                            if (GameConfig.selectedIndex >= price * GameState.getInstance().quantity) {
                                PanelManager.getInstance().sendItemConfirm();
                            } else {
                                GameCanvas.getInstance().showToastMessage("\u70b9\u6570\u4e0d\u8db3\uff0c\u8bf7\u5230\u5546\u57ce\u5145\u503c\uff0c\u53ef\u4eab\u66f4\u591a\u4f18\u60e0");
                            }
                        }
                        break;
                    case 9:
                        if (DialogManager.getInstance().tradeTab == 2) {
                            // Gold is set only when the entered amount does not exceed Avatar.money;
                            // otherwise the panel stays open.
                            if (this.inputValue <= Avatar.money) {
                                HudController.getInstance().setGold(this.inputValue);
                                GameState.getInstance().gold = this.inputValue;
                                dismiss();
                            } else {
                                GameCanvas.getInstance().showToastMessage("\u91d1\u94b1\u4e0d\u8db3");
                            }
                        } else if (DialogManager.getInstance().tradeTab == 4) {
                            // Trade tab 4 adds the bagGrid item with the entered count.
                            // myTradeItems is created on first use and holds at most six items; a
                            // seventh attempt shows a toast and keeps the panel open.
                            SaveRecord recordA = (SaveRecord) GameState.getInstance().bagList
                                    .get(new Integer(GameState.getInstance().bagGrid.getCellIndex()));
                            if (GameState.getInstance().myTradeItems == null) {
                                GameState.getInstance().myTradeItems = new Hashtable();
                            }
                            if (GameState.getInstance().myTradeItems.size() < 6) {
                                HudController.getInstance().addTradeItem(
                                        GameState.getInstance().tradeMode,
                                        recordA.attributeBits, (short) recordA.formatVersion,
                                        (short) this.inputValue);
                                DialogManager.getInstance().addItem(
                                        GameState.getInstance().myTradeItems, recordA, (short) this.inputValue);
                                DialogManager.getInstance().selectedCell = -1;
                                DialogManager.getInstance().refresh();
                                dismiss();
                            } else {
                                GameCanvas.getInstance().showToastMessage("\u65e0\u6cd5\u518d\u6dfb\u52a0\u7269\u54c1");
                            }
                        }
                        break;
                }
            } else {
                // On the session path, -43 sends the selected index, -42 places the item into a
                // material slot, and any other key code stores the quantity, releases the keypad
                // and sends the selected pet info.
                if (this.keyCode == -43) {
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().sendGridAction((short) (byte) this.selectedIndex, (short) 0, this.inputValue);
                    GameState2.getInstance().setState(7);
                    PanelManager.getInstance().layoutRows(1, 4, 2);
                    dismiss();
                } else if (this.keyCode == -42) {
                    applyItem(this.inputValue);
                    dismiss();
                } else {
                    GameState.getInstance().quantity = this.inputValue;
                    NumberPad.getInstance().release();
                    GameState2.getInstance().setState(7);
                    dismiss();
                    PanelManager.getInstance().sendSelectedPetInfo();
                }
            }
        }
    }

    private void dismiss() {
        // the trade's input (key code 9) is the trade window's, also when a panel lies under it (a trade from the player list)
        if (GameCanvas.getInstance().hudLayer != null && this.keyCode != 9) {
            PanelManager.getInstance().initPanels();
        } else if (GameCanvas.getInstance().ballLayer != null) {
            DialogManager.getInstance().close();
        }
        // items is cleared last; paintShortcut and paintPanel skip their title text when it is
        // null.
        this.items = null;
    }

    private void applyItem(int i) {
        // Puts the bagGrid item of the category chosen in listPanel into the material slot
        // PanelManager has pending. The count i is recorded in materialFlags at that slot's index,
        // and the HUD is notified. A filled slot is never overwritten: slots 1, 2 and 4 show a
        // toast, slots 0 and 3 do nothing, and a missing category or item also does nothing.
        byte index = PanelManager.getInstance().listPanel.getIndex();
        String str = GameState.getInstance().categoryNames[index];
        Hashtable hashtable = (Hashtable) GameState.getInstance().itemsByCategory.get(str);
        byte index2 = GameState.getInstance().bagGrid.getCellIndex();
        if (hashtable != null && hashtable.containsKey(new Integer(index2))) {
            SaveRecord recordA = (SaveRecord) hashtable.get(new Integer(index2));
            if (PanelManager.getInstance().pendingMaterialSlot == 1) {
                if (!GameState.getInstance().materialSlots.containsKey(new Integer(1))) {
                    GameState.getInstance().materialSlots.put(new Integer(1), recordA);
                    short a2 = recordA.categoryCode;
                    ActionManager.getInstance().loadIcon(a2, "prop");
                    PanelManager.getInstance().materialFlags[1] = i;
                    HudController.getInstance().updateMaterialSlot((byte) 1, 1, PanelManager.getInstance().materialFlags, index);
                } else {
                    GameCanvas.getInstance().showToastMessage("\u5bf9\u4e0d\u8d77\uff0c\u4e3b\u6750\u6599\u6846\u5df2\u6ee1\uff0c\u82e5\u9700\u8981\u8fdb\u884c\u66ff\u6362\uff0c\u8bf7\u5148\u5c06\u8f85\u6750\u6599\u6846\u5185\u7684\u7269\u54c1\u5378\u4e0b");
                }
            } else if (PanelManager.getInstance().pendingMaterialSlot == 0) {
                if (!GameState.getInstance().materialSlots.containsKey(new Integer(0))) {
                    GameState.getInstance().materialSlots.put(new Integer(0), recordA);
                    short a2 = recordA.categoryCode;
                    ActionManager.getInstance().loadIcon(a2, "prop");
                    PanelManager.getInstance().materialFlags[0] = i;
                    HudController.getInstance().updateMaterialSlot((byte) 1, 0, PanelManager.getInstance().materialFlags, index);
                }
            } else if (PanelManager.getInstance().pendingMaterialSlot == 3) {
                if (!GameState.getInstance().materialSlots.containsKey(new Integer(3))) {
                    GameState.getInstance().materialSlots.put(new Integer(3), recordA);
                    short a2 = recordA.categoryCode;
                    ActionManager.getInstance().loadIcon(a2, "prop");
                    PanelManager.getInstance().materialFlags[3] = i;
                    HudController.getInstance().updateMaterialSlot((byte) 1, 3, PanelManager.getInstance().materialFlags, index);
                }
            } else if (PanelManager.getInstance().pendingMaterialSlot == 4) {
                if (!GameState.getInstance().materialSlots.containsKey(new Integer(4))) {
                    GameState.getInstance().materialSlots.put(new Integer(4), recordA);
                    short a2 = recordA.categoryCode;
                    ActionManager.getInstance().loadIcon(a2, "prop");
                    PanelManager.getInstance().materialFlags[4] = i;
                    HudController.getInstance().updateMaterialSlot((byte) 1, 4, PanelManager.getInstance().materialFlags, index);
                } else {
                    GameCanvas.getInstance().showToastMessage("\u5bf9\u4e0d\u8d77\uff0c\u8f85\u6750\u6599\u6846\u5df2\u6ee1\uff0c\u82e5\u9700\u8981\u8fdb\u884c\u66ff\u6362\uff0c\u8bf7\u5148\u5c06\u8f85\u6750\u6599\u6846\u5185\u7684\u7269\u54c1\u5378\u4e0b");
                }
            } else if (PanelManager.getInstance().pendingMaterialSlot == 2) {
                if (!GameState.getInstance().materialSlots.containsKey(new Integer(2))) {
                    GameState.getInstance().materialSlots.put(new Integer(2), recordA);
                    short a2 = recordA.categoryCode;
                    ActionManager.getInstance().loadIcon(a2, "prop");
                    PanelManager.getInstance().materialFlags[2] = i;
                    HudController.getInstance().updateMaterialSlot((byte) 1, 2, PanelManager.getInstance().materialFlags, index);
                } else {
                    GameCanvas.getInstance().showToastMessage("\u5bf9\u4e0d\u8d77\uff0c\u5f3a\u5316\u5242\u6846\u5df2\u6ee1\uff0c\u82e5\u9700\u8981\u8fdb\u884c\u66ff\u6362\uff0c\u8bf7\u5148\u5c06\u8f85\u6750\u6599\u6846\u5185\u7684\u7269\u54c1\u5378\u4e0b");
                }
            }
        }
    }

    private void initLayout(byte mode) {
        // Centers a 65-pixel area horizontally and initializes the keypad at half the screen
        // height. Clearing pendingAction drops any keypad cell left from earlier input.
        this.panelX = (short) ((GameConfig.hp - (65)) / 2);
        this.pendingAction = 0;
        short panelY = (short) (GameConfig.mp >> 1);
        NumberPad.getInstance().init(panelY);
    }

    private void handlePointer() {
        // Hit-tests each keypad cell's rectangle taken from NumberPad's table; a match records the
        // cell as pressed and applies its action.
        if (this.mode == 4 || this.mode == -19) {
            int i = NumberPad.getInstance().buttonCount;
            for (int i2 = 0; i2 < i; i2++) {
                if (GameCanvas.getInstance().consumeTouchInRect(
                        NumberPad.getInstance().table.getCell(
                                NumberPad.getInstance().cells[i2][0],
                                NumberPad.getInstance().cells[i2][1]).getX(),
                        NumberPad.getInstance().table.getCell(
                                NumberPad.getInstance().cells[i2][0],
                                NumberPad.getInstance().cells[i2][1]).getY(),
                        NumberPad.getInstance().table.getCell(
                                NumberPad.getInstance().cells[i2][0],
                                NumberPad.getInstance().cells[i2][1]).getWidth(),
                        NumberPad.getInstance().table.getCell(
                                NumberPad.getInstance().cells[i2][0],
                                NumberPad.getInstance().cells[i2][1]).getHeight())) {
                    this.pendingAction = i2;
                    NumberPad.getInstance().pressedIndex = i2;
                    // keypad cells: 0-2 digits 1-3, 3 backspace, 4-6 digits 4-6, 7 zero, 8-10 digits 7-9, 11 confirm
                    if (this.pendingAction < 3) {
                        // For cells 0 to 2, appendDigit leaves pendingAction equal to the cell, so
                        // none of the later branches match them.
                        appendDigit(this.pendingAction + 1);
                    }
                    if (this.pendingAction == 3) {
                        backspace();
                    } else if (this.pendingAction == 4
                            || this.pendingAction == 5
                            || this.pendingAction == 6) {
                        appendDigit(this.pendingAction);
                    } else if (this.pendingAction == 7) {
                        appendDigit(0);
                    } else if (this.pendingAction >= 8 && this.pendingAction <= 10) {
                        // Cells 8 to 10 give digits 7 to 9. Example: cell 9 appends 8.
                        appendDigit(this.pendingAction - 1);
                    } else if (this.pendingAction == 11) {
                        commitValue();
                        // Returns right after committing, since commitValue may have dismissed the
                        // panel or set it up again with a new prompt.
                        return;
                    }
                }
            }
        } else if (this.mode == 2) {
            // Mode 2: a tap on the strip picks the column as its horizontal offset divided by the
            // slot pitch, and a second tap on the selected column submits. Example: a pitch of 20
            // and a tap 65 pixels right of panelX select column 3.
            int i3 = GameConfig.hp - this.panelX * 2
                    - (ActionManager.getInstance().slotWidth + ActionManager.getInstance().slotGap);
            int width = ActionManager.getInstance().slotWidth + ActionManager.getInstance().slotGap;
            if (GameCanvas.getInstance().consumeTouchInRect(this.panelX, this.panelY + 10,
                    i3 - 1, 22)) {
                byte index = (byte) ((GameCanvas.getInstance().touchX - this.panelX) / width);
                if (this.selectedIndex != index) {
                    this.selectedIndex = index;
                } else {
                    handleSubmit();
                }
            }
            // The cell after the last slot, at column maxRows, flips the page the same way mask
            // 512 does.
            if (GameCanvas.getInstance().consumeTouchInRect(
                    this.panelX + this.maxRows * width, this.panelY,
                    i3 - 1, 22)) {
                if (this.toggleMode == 0) {
                    this.toggleMode = 1;
                    this.toggleState = 1;
                } else if (this.toggleMode == 1) {
                    this.toggleMode = 0;
                    this.toggleState = 0;
                }
            }
        }
    }

    private void handleScrollBar() {
        // Handles taps on the rows of the mode 100 list. The row is the touch offset below textY
        // divided by fontHeight, and tapping the already selected row confirms. Example: textY
        // 100, fontHeight 16 and touchY 140 give row 2.
        if (GameCanvas.getInstance().consumeTouchInRect(this.textX, this.textY,
                this.maxTextWidth, this.items.length / 3 * GameConfig.fontHeight - 1)) {
            byte panel = (byte) ((GameCanvas.getInstance().touchY - this.textY)
                    / GameConfig.fontHeight);
            if (this.selectedIndex == panel) {
                confirmSelection();
            } else {
                this.selectedIndex = panel;
            }
        }
    }

    private void drawBadge(Graphics g, int n, int barY, int w) {
        // Fills a 17-pixel bar of width w, centered horizontally, and right-aligns n inside it 4
        // pixels from its right end; values of 0 and below leave the bar empty.
        short x = (short) ((GameConfig.hp - w) / 2 - 1);
        ViewFactory.fillPanel(x, barY, w, 17,
                new int[]{6577467, 278097, 137247}, true);
        if (n > 0) {
            drawNumber(g, n, (x + w) - 4, barY + 4);
        }
    }

    private void initShortcut() {
        // Strip geometry: panelX centers nine slot pitches, for the maxRows slots plus the page
        // cell. rowHeight is at least 18 pixels, and the content's bottom sits 42 pixels above the
        // bottom of the screen.
        int i = ActionManager.getInstance().slotWidth + ActionManager.getInstance().slotGap;
        this.panelX = (short) ((GameConfig.hp - i * 9) / 2);
        this.rowHeight = (byte) (GameConfig.fontHeight > 18
                ? GameConfig.fontHeight : 18);
        this.panelContentHeight = (short) (ActionManager.getInstance().rowTop + this.rowHeight);
        this.panelY = (short) ((GameConfig.mp - this.panelContentHeight)
                - 30 - 12);
        // The header is the first fixed text, an 18-pixel icon, items[0] and the second fixed
        // text. When it is wider than the screen, it becomes a marquee starting at the right edge,
        // flagged by pendingAction 1.
        int i2 = GameConfig.menuFont.stringWidth(new StringBuffer()
                .append("\u8bbe\u7f6e[").append("]\u5feb\u6377\u952e")
                .append(this.items[0]).toString()) + 18;
        if (i2 > GameConfig.hp) {
            this.marqueeWidth = (short) i2;
            this.marqueeX = GameConfig.hp;
            this.pendingAction = 1;
        } else {
            this.marqueeX = 0;
            this.pendingAction = 0;
        }
        // The three frames are loaded once and kept for later panels.
        if (this.buttons == null) {
            this.buttons = new ResourceLoader[3];
            String base = "box";
            for (int i3 = 0; i3 < 3; i3++) {
                this.buttons[i3] = ImageCache.createLoader(1,
                        ImageCache.makeKey(base, base), base, base, "ui");
                this.buttons[i3].setFrame(i3);
            }
        }
    }

    private void initSimple() {
        // Grid picker geometry: two rows tall and eight slot widths plus 2 pixels each wide,
        // centered, with its bottom 52 pixels above the screen bottom. The marquee rule matches
        // initShortcut but measures items[0] alone.
        this.panelContentHeight = (short) (2
                * (ActionManager.getInstance().rowTop + 2));
        this.panelWidth = (short) (8
                * (ActionManager.getInstance().slotWidth + 2));
        this.panelX = (short) ((GameConfig.hp - this.panelWidth) / 2);
        this.panelY = (short) ((GameConfig.mp - this.panelContentHeight)
                - 10 - 30 - 12);
        this.rowHeight = GameConfig.fontHeight;
        int i = GameConfig.menuFont.stringWidth(this.items[0]) + 18;
        if (i > GameConfig.hp) {
            this.marqueeWidth = (short) i;
            this.marqueeX = GameConfig.hp;
            this.pendingAction = 1;
        } else {
            this.pendingAction = 0;
        }
    }

    private void paintShortcut(Graphics g) {
        // Clips to the header row plus the strip and fills a background 8 pixels in from each
        // side. It then draws the slots, and after them the header pieces left to right from
        // marqueeX + 10, each starting where the previous one ended.
        int panelTop = this.panelY - this.rowHeight;
        g.setClip(0, panelTop, GameConfig.hp,
                this.panelContentHeight + this.rowHeight);
        int i = 8;
        ViewFactory.fillPanel(i, panelTop,
                GameConfig.hp - 2 * i,
                this.panelContentHeight + this.rowHeight,
                new int[]{143167, 606803, 730931}, true);
        paintGrid(g, this.panelX, this.panelY + 10, this.toggleMode);
        int i2 = this.marqueeX + 2 + i;
        g.setColor(5030371);
        g.drawString("\u8bbe\u7f6e[", i2, panelTop + 4, 20);
        int i3 = i2 + GameConfig.menuFont.stringWidth("\u8bbe\u7f6e[");
        Image image = ActionManager.getInstance().loadImage((short) this.iconId);
        if (image != null) {
            ActionManager.getInstance().drawImage(g, image,
                    (short) i3, (short) (panelTop + 4), (byte) 20);
        }
        int i4 = i3 + 18;
        g.setColor(this.color);
        // Stops before the title when dismiss has already cleared items.
        if (this.items == null) {
            return;
        }
        g.drawString(this.items[0], i4, panelTop + 4, 20);
        int i5 = i4 + GameConfig.menuFont.stringWidth(this.items[0]);
        g.setColor(5030371);
        g.drawString("]\u5feb\u6377\u952e", i5, panelTop + 4, 20);
        GameCanvas.getInstance().clearScreen();
        // The marquee advances once per painted frame.
        if (this.pendingAction == 1) {
            scrollMarquee();
        }
    }

    private void paintPanel(Graphics g) {
        // Draws the grid picker in a box 20 pixels taller than the content plus a header row, with
        // its bottom 42 pixels above the screen bottom; the popup is painted last so it lies over
        // the grid.
        int x = 8;
        int w = GameConfig.hp - 2 * x;
        int h = this.panelContentHeight + this.rowHeight + 20;
        int y = GameConfig.mp - h - 30 - 12;
        g.setClip(x, y, w, h);
        ViewFactory.fillPanel(x, y, w, h,
                new int[]{143167, 606803, 730931}, true);
        if (this.scroller != null) {
            this.scroller.paintCells(this.extras);
        }
        g.setColor(5030371);
        g.setColor(this.color);
        if (this.items != null) {
            ViewFactory.drawString(this.items[0], x, y + 10, w,
                    this.rowHeight, (short) 3, 5030371);
        }
        GameCanvas.getInstance().clearScreen();
        GameState.popup.paint(g);
    }

    private void scrollMarquee() {
        // Moves 4 pixels left per call and restarts at the right edge once the whole text has left
        // the screen. Example: hp 240 and a width of 300 take 136 calls, from 240 down to -304.
        this.marqueeX = (short) (this.marqueeX - 4);
        if (this.marqueeX < (-this.marqueeWidth)) {
            this.marqueeX = GameConfig.hp;
        }
    }

    private void paintGrid(Graphics g, int x, int y, int i) {
        // Draws eight slot frames. Then, for each of the maxRows slots on page i, it draws the
        // image and selection mark chosen by slotFlags column 4, followed by the cursor and the
        // item icons.
        int defaultX = x;
        int defaultY = y;
        x += ActionManager.getInstance().slotWidth / 2;
        int i2 = ActionManager.getInstance().slotWidth + ActionManager.getInstance().slotGap;
        for (byte b = 0; b < 8; b = (byte) (b + 1)) {
            ActionManager.getInstance().slotFrames[0].draw(g, 0, 0, x,
                    y + ActionManager.getInstance().rowTop);
            x += i2;
        }
        int y2 = 0;
        for (byte b2 = 0; b2 < this.maxRows; b2 = (byte) (b2 + 1)) {
            // slotMap orders the visible columns, and each page adds 13.
            int index = GameCanvas.getInstance().slotMap[b2] + i * 13;
            int x2 = defaultX + b2 * i2 + ActionManager.getInstance().colOffset + 2;
            y2 = defaultY + 3;
            // States 2 and 3 always show the slot image, and state 1 shows it only when slotFlags
            // column 0 is non-zero. A selected slot in any other state gets frame 2 instead of
            // frame 1.
            if (GameState.getInstance().slotFlags[index][4] == 2) {
                if (b2 == this.selectedIndex) {
                    this.buttons[1].draw(GameCanvas.currentGraphics,
                            (defaultX + this.selectedIndex * i2) + ActionManager.getInstance().colOffset + 11,
                            defaultY + 11);
                }
                ViewFactory.drawImage(GameState.getInstance().slotImages[index], x2, y2, 20);
            } else if (GameState.getInstance().slotFlags[index][4] == 3) {
                if (b2 == this.selectedIndex) {
                    this.buttons[1].draw(GameCanvas.currentGraphics,
                            (defaultX + this.selectedIndex * i2) + ActionManager.getInstance().colOffset + 11,
                            defaultY + 11);
                }
                ViewFactory.drawImage(GameState.getInstance().slotImages[index], x2, y2, 20);
            } else if (GameState.getInstance().slotFlags[index][4] == 1) {
                if (GameState.getInstance().slotFlags[index][0] != 0) {
                    if (b2 == this.selectedIndex) {
                        this.buttons[1].draw(GameCanvas.currentGraphics,
                                (defaultX + this.selectedIndex * i2) + ActionManager.getInstance().colOffset + 11,
                                defaultY + 11);
                    }
                    ViewFactory.drawImage(GameState.getInstance().slotImages[index], x2, y2, 20);
                }
            } else if (b2 == this.selectedIndex) {
                this.buttons[2].draw(GameCanvas.currentGraphics,
                        (defaultX + this.selectedIndex * i2) + ActionManager.getInstance().colOffset + 11,
                        defaultY + 11);
            }
        }
        ActionManager.getInstance().drawCursor(g,
                defaultX + ActionManager.getInstance().slotWidth / 2,
                defaultY + ActionManager.getInstance().rowTop);
        // Icons are drawn for maxRows + 1 columns, which includes the page cell.
        for (byte b3 = 0; b3 < this.maxRows + 1; b3 = (byte) (b3 + 1)) {
            int i4 = defaultX + b3 * i2 + ActionManager.getInstance().colOffset;
            ActionManager.getInstance().drawItemIcon(g,
                    GameCanvas.getInstance().slotMap[b3], i4 + 3, y2 + 3);
        }
        // The frame animations advance once per draw.
        if (this.buttons != null) {
            this.buttons[0].update();
            this.buttons[1].update();
            this.buttons[2].update();
        }
    }

    private void moveLeftStep() {
        // Wraps from the first slot to the last; moveRightStep wraps from the last back to 0.
        this.selectedIndex = (short) (this.selectedIndex - 1);
        if (this.selectedIndex < 0) {
            this.selectedIndex = (short) (this.maxRows - 1);
        }
    }

    private void moveRightStep() {
        this.selectedIndex = (short) (this.selectedIndex + 1);
        if (this.selectedIndex > this.maxRows - 1) {
            this.selectedIndex = 0;
        }
    }

    private void drawNumber(Graphics g, int i, int x, int y) {
        // Draws i right-aligned at x, 7 pixels per digit, cutting each 5x8 glyph from digitImage
        // at 5 times the digit. Example: 305 at x 100 starts at 79, and its 3 is taken from x 15
        // of the strip.
        StringBuffer str = new StringBuffer(Integer.toString(i));
        int c = -1;
        int x2 = x - str.length() * 7;
        for (int i2 = 0; i2 < str.length(); i2++) {
            c = (int) (str.charAt(i2) - '0');
            ViewFactory.drawDigit(
                    GameState.getInstance().digitImage,
                    x2, y, c * 5, 0, 5, 8, 0, 20);
            x2 += 7;
        }
    }

    public void paintEntries(Graphics g, byte mode, Vector entries, short sx, short sy,
                             short cursorIndex, short scrollStart, byte visibleCount, int itemHeight) {
        // Draws the visible window of list entries from scrollStart, with the selector on the
        // cursor row. When all entries fit, drawing starts at entry 0 whatever scrollStart is, and
        // only list types -53 and -54 draw rows.
        if (entries == null) return;
        if (entries.isEmpty()) return;
        short startIndex = scrollStart;
        // The selector and the rows narrow by the scroll bar width while the bar is visible.
        this.bottomInset = GameCanvas.getInstance().barVisible ? (int) ScrollBar.barWidth : 0;
        Dialog.getInstance().drawSelector(sx - 2, sy + cursorIndex * itemHeight,
                this.boxWidth - 14 - this.bottomInset - 20, itemHeight);
        sx = (short) (sx + 2);
        int endIndex = visibleCount;
        int ITEM_HEIGHT = GameConfig.fontHeight;
        if (endIndex > entries.size()) {
            endIndex = entries.size();
            startIndex = 0;
            ITEM_HEIGHT = 0;
        }
        for (short i = 0; i < endIndex; i = (short) (i + 1)) {
            if (ITEM_HEIGHT == 0) {
                ITEM_HEIGHT = GameConfig.fontHeight;
            }
            switch (mode) {
                case -54:
                case -53:
                    paintEntry(g, (TextSegment) entries.elementAt(i + startIndex),
                            sx, (short) (sy + i * ITEM_HEIGHT), i, cursorIndex);
                    break;
            }
        }
    }

    public void paintEntry(Graphics g, TextSegment entry, short x, short y,
                           short index, short cursor) {
        // index is the row within the window, so the row is highlighted when it equals the cursor
        // row.
        this.bottomInset = GameCanvas.getInstance().barVisible ? (int) ScrollBar.barWidth : 0;
        String str = entry.text;
        int i2 = entry.color;
        AppContext.drawAligned(str, x, y,
                this.boxWidth - 14 - this.bottomInset - 25, i2,
                1, cursor == index);
    }

    public void scroll(byte i) {
        // Moves the cursor one step, down for 2 and up for any other value, scrolling the window
        // at its edges and wrapping at both ends of the list; an empty list is left alone.
        short i2 = this.itemCount;
        if (i2 == 0) return;
        if (i == 2) {
            if (this.scrollIndex < (this.visibleRows < i2
                    ? this.visibleRows - 1 : i2 - 1)) {
                this.scrollIndex++;
            } else {
                this.scrollIndex = (short) (this.visibleRows - 1);
                this.scrollTop++;
                // Example: with 10 entries and 4 visible rows, the cursor goes to row 3, then
                // scrollTop counts from 1 to 6, and the step that would make it 7 wraps to the
                // first entry.
                if (this.scrollTop >= i2 - this.visibleRows + 1) {
                    this.scrollTop = 0;
                    this.scrollIndex = 0;
                }
            }
        } else if (this.scrollIndex <= 0) {
            this.scrollIndex = 0;
            this.scrollTop--;
            if (this.scrollTop < 0) {
                // Going up from the first entry wraps to the last window with the cursor on its
                // bottom row, or to row -1 for list type 42. With 10 entries and 4 rows, that
                // gives scrollTop 6 and row 3.
                this.scrollTop = (short) (this.visibleRows < i2 ? i2 - this.visibleRows : 0);
                this.scrollIndex = this.listType == 42
                        ? (short) -1 : (short) (this.visibleRows < i2
                        ? this.visibleRows - 1 : i2 - 1);
            }
        } else {
            this.scrollIndex--;
        }
    }

    public void handleInput() {
        // Touch handling for the list box. For list type -53, the first tap on a row moves the
        // cursor there and a second tap opens that activity; the scroll bar is checked for paging
        // afterwards.
        switch (this.listType) {
            case -53:
                int rowTop = this.boxY + 12 + 10;
                short rows = (short) (this.itemCount > this.visibleRows
                        ? this.visibleRows : this.itemCount);
                int height = rows * GameConfig.fontHeight;
                if (GameCanvas.getInstance().consumeTouchInRect(
                        this.boxX + 3, rowTop - 3, this.boxWidth - 10,
                        height + 2)) {
                    short touched = (short) ((GameCanvas.getInstance().touchY - rowTop)
                            / GameConfig.fontHeight);
                    if (this.scrollIndex != touched) {
                        this.scrollIndex = touched;
                        break;
                    } else {
                        // The window position is saved so initList can resume it, and the activity
                        // id is read at the absolute index scrollIndex + scrollTop.
                        if (GameState.getInstance().activityList != null) {
                            int i = this.scrollIndex + this.scrollTop;
                            GameState.getInstance().savedScrollIndex = this.scrollIndex;
                            GameState.getInstance().savedScrollTop = this.scrollTop;
                            int ID = ((TextSegment) GameState.getInstance()
                                    .activityList.elementAt(i)).id;
                            GameState2.getInstance().setState((byte) 3);
                            new MessageBox("\u6d3b\u52a8\u8bf4\u660e", 0, this.listType);
                            GameCanvas.getInstance().setMenuActive(true);
                            HudController.getInstance().openActivity(ID);
                        }
                        // State 7 is set at the end either way, after any activity was opened.
                        GameState2.getInstance().setState(7);
                    }
                }
                break;
        }
        // The bar's hit area is three bar widths wide, starting one width left of barX. Its upper
        // half plus the thumb height scrolls up and its lower half scrolls down, with releases
        // checked before touches.
        if (GameCanvas.getInstance().barVisible) {
            int i3 = ScrollBar.barWidth;
            int i4 = ScrollBar.barHeight;
            int i5 = GameCanvas.getInstance().barX;
            int i6 = GameCanvas.getInstance().barTop;
            int i7 = GameCanvas.getInstance().barBottom - GameCanvas.getInstance().barTop;
            if (GameCanvas.getInstance().consumeReleaseInRectAlt(
                    i5 - i3, i6 - i4,
                    i3 * 3, (i7 >> 1) + i4)) {
                scroll((byte) 1);
            } else if (GameCanvas.getInstance().consumeReleaseInRectAlt(
                    i5 - i3, (i6 + (i7 >> 1)) - i4,
                    i3 * 3, (i7 >> 1) + i4)) {
                scroll((byte) 2);
            } else if (GameCanvas.getInstance().consumeTouchInRect(
                    i5 - i3, i6 - i4, i3 * 3, (i7 >> 1) + i4)) {
                scroll((byte) 1);
            } else if (GameCanvas.getInstance().consumeTouchInRect(
                    i5 - i3, (i6 + (i7 >> 1)) - i4,
                    i3 * 3, (i7 >> 1) + i4)) {
                scroll((byte) 2);
            }
        }
    }
}
