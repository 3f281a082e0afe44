package unnamed;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PanelManager implements Screen {
    /**
     * Field initializers run in textual order, so the dictionary must stay declared above every
     * label field that reads from it.
     */
    final LocalizedText dictionary = new LocalizedText("MenuUIDict.bin");

    public boolean active = false;
    public boolean dirty;
    public boolean active2;
    public final String confirmLabel = this.dictionary.get(13);
    private final String dictEntry37 = this.dictionary.get(37);
    private final String dictEntry44 = this.dictionary.get(44);
    public static ResourceLoader selectedPet = null;
    public final String backLabel = this.dictionary.get(57);
    public final String actionLabelP = this.dictionary.get(58);
    public final String actionLabelR = this.dictionary.get(60);
    public final String actionLabelS = this.dictionary.get(61);
    public final String actionLabelD = this.dictionary.get(64);
    public final String actionLabelAb = this.dictionary.get(88);
    public final String actionLabelAc = this.dictionary.get(89);
    public final String busyLabelAh = this.dictionary.get(94);
    public final String actionLabelAi = this.dictionary.get(95);
    public final String actionLabelAm = this.dictionary.get(99);
    public final String helpText = this.dictionary.get(136);
    public short selectedIndex;
    public short scrollOffset3;
    public byte visibleRows;
    public byte maxVisibleRows;
    public byte menuMode;
    private byte focusedSection;
    private byte pageOffset;
    private byte optionCursor;
    public int scrollOffset2;
    public String headerText = "";
    public String[] fieldLines;
    public String titleText;
    public String[] fieldValues;
    public short itemCount;
    private byte flagSound;
    private byte flagVibrate;
    private byte equipIndex;
    private byte feedIndex;
    private byte bathIndex;
    private byte flagShowHint;
    private byte levelIndex;
    private byte dressIndex;
    private byte gridRow;
    public byte langIndex;
    private String infoText;
    private short subState;
    public byte feedTab;
    private int scrollBase = 0;
    private int scrollLimit2 = 42;
    private int detailHeight = 0;
    short arrowLeftX;
    short arrowRightX;
    short arrowY;
    short rowGap;
    private ResourceLoader[] loadingTabs;
    private short arrowInset = 9;
    int panelY3;
    int headerY;
    int contentX;
    int contentY;
    int contentWidth;
    int scrollDelta;
    int scrollCurrent;
    int scrollAnchor;
    String fallbackText = this.dictionary.get(184);
    String labelB = this.dictionary.get(185);
    String labelC = this.dictionary.get(186);
    int listY;
    int scrollOffset4;
    private boolean pendingPopup = false;
	Hashtable entryTable;
	Hashtable altEntryTable;

    private void drawEntryDetails(Graphics g, NoticeEntry entry) {
        clipText(g, this.headerText);
        GameCanvas.getInstance().drawMenuFrame();

        if (entry != null) {
            // Viewport height below the header and above the footer; e.g. mp = 320 gives 320 - 89
            // = 231.
            this.scrollBase = GameConfig.mp - 38 - 31 - 20;
            // With the canvas flag set, text is narrowed by half the bar width here. drawEntryRow
            // then overwrites this field with the full width, so after the children are drawn it
            // holds the full-width value.
            this.scrollOffset2 = GameCanvas.getInstance().mp ? Clock.barWidth >> 1 : 0;
            ViewFactory.drawRect(0, 40, GameConfig.hp, this.scrollBase);
            int y = this.scrollLimit2;

            String[] paraLines = AppContext.wrap(this.dictionary.get(175) + entry.text, GameConfig.hp - 60 - this.scrollOffset2);
            int paraHeight = GameConfig.fontHeight * paraLines.length;
            ViewFactory.drawPanel(22, y, GameConfig.hp - 40 - this.scrollOffset2 - 4, paraHeight, new int[]{6577467, 138533}, true);
            for (int i = 0; i < paraLines.length; ++i) {
            	if (i == 0)
            		ViewFactory.drawString(paraLines[0], 22, y + 1, 5030371, Graphics.TOP | Graphics.LEFT);
            	else
            		ViewFactory.drawString(new StringBuffer().append(" ").append(paraLines[i]).toString(), 22, y + 1, 5030371, Graphics.TOP | Graphics.LEFT);
                y += GameConfig.fontHeight + 1;
            }

            String[] noteLines = AppContext.wrap(this.dictionary.get(182) + entry.note, GameConfig.hp - 60 - this.scrollOffset2);
            ViewFactory.drawPanel(22, y, GameConfig.hp - 40 - this.scrollOffset2 - 4, GameConfig.fontHeight * noteLines.length, new int[]{6577467, 138533}, true);

            for (int i = 0; i < noteLines.length; ++i) {
                if (i == 0)
                	ViewFactory.drawString(noteLines[0], 24, y + 1, 5030371, Graphics.TOP | Graphics.LEFT);
                else
                	ViewFactory.drawString(new StringBuffer().append(" ").append(noteLines[i]).toString(), 24, y + 1, 5030371, Graphics.TOP | Graphics.LEFT);

                y += GameConfig.fontHeight;
            }

            if (entry.children != null) {
                Vector children = entry.children;

                for (int i = 0; i < children.size(); ++i) {
                    y = drawEntryRow(i, y, (NoticeEntry)children.elementAt(i));
                }
            }

            this.detailHeight = y - this.scrollLimit2;
            ViewFactory.drawRect(0, 0, GameConfig.hp, GameConfig.mp);
            // Rows that fit in the viewport, e.g. 231 / 16 = 14. The byte casts keep only the low
            // 8 bits, so a content height over 127 rows wraps negative.
            this.visibleRows = (byte)(this.scrollBase / GameConfig.fontHeight);
            this.itemCount = (byte)(this.detailHeight / GameConfig.fontHeight);
        }

    }

    /**
     * Draws one "label：text ... value" row starting at top and returns the y just below it, so
     * callers can stack rows. The label is indented 20, or 36 when entry.indented, plus a margin
     * of 3. Wrapped text continues at x 24, and the value is right-aligned to end near hp - 20.
     */
    private int drawEntryRow(int index, int top, NoticeEntry entry) {
    	this.scrollOffset2 = GameCanvas.getInstance().mp ? Clock.barWidth : 0;
        int y = top;

        int indent = 20;
        int subIndent = 16;

        int labelWidth = GameConfig.menuFont.stringWidth(entry.label + "：");
        int valueWidth = GameConfig.menuFont.stringWidth(entry.value);
        int valueX = GameConfig.hp - 20 - valueWidth;
        int margin = 3;

        ViewFactory.drawString((entry.label + "：") + '\t', margin + (entry.indented ? indent + subIndent : indent), y, entry.labelColor, Graphics.TOP | Graphics.LEFT);
        String rest = "";
        int wrapX = indent + 4;
        // Room left on the label's own line; e.g. hp = 240, labelWidth = 50, no bar: 240 - 70 - 3
        // - 20 - 4 = 143.
        int firstLineWidth = GameConfig.hp - (indent + labelWidth) - margin - 20 - 4 - this.scrollOffset2;
        // The text shares the label's line only when the label is narrower than hp - 60 and the
        // room left exceeds twice titleWidth. Otherwise the whole text wraps below the label.
        if (labelWidth < GameConfig.hp - 60 && firstLineWidth > 2 * GameConfig.titleWidth) {
            String[] lines = AppContext.wrap(entry.text, firstLineWidth);
            GameConfig.menuFont.stringWidth(lines[0]);
            ViewFactory.drawString(lines[0], indent + labelWidth + margin + 2, y, entry.textColor, Graphics.TOP | Graphics.LEFT);

            // The remaining wrapped lines are joined with nothing between them and re-wrapped at
            // the wider width used below the label.
            for (int i = 1; i < lines.length; ++i) {
                rest = new StringBuffer().append(rest).append(lines[i]).toString();
            }
        } else {
            rest = entry.text;
        }

        // An empty remainder still advances one line, so the value is always drawn on a line below
        // the label.
        if (rest != null && !rest.equals("")) {
            String[] lines = AppContext.wrap(rest, GameConfig.hp - 60 - this.scrollOffset2);

            for (int i = 0; i < lines.length; ++i) {
                y += GameConfig.fontHeight;
                ViewFactory.drawString(lines[i], wrapX, y, entry.textColor, Graphics.TOP | Graphics.LEFT);
                // If the last wrapped line reaches past valueX, the value drops one more line so
                // the two do not overlap.
                if (i == lines.length - 1 && wrapX + GameConfig.menuFont.stringWidth(lines[i]) > valueX) {
                    y += GameConfig.fontHeight;
                }
            }
        } else {
            y += GameConfig.fontHeight;
        }

        ViewFactory.drawString(entry.value, valueX - 3 - 2, y, entry.valueColor, Graphics.TOP | Graphics.LEFT);
        y += GameConfig.fontHeight;
        return y;
    }

    /**
     * Paints the ten-row settings list. Each value comes from a Labels array indexed by a byte
     * field, so every index field must stay within the length of its array.
     */
    private void drawOptionList(Graphics g) {
        GameCanvas.getInstance().drawSlotPanel(g, this.itemCount, 17, this.getSelectedIndex(), this.visibleRows);
        GameCanvas.getInstance().drawDialogFrame(g, this.dictionary.get(183));
        GameCanvas.getInstance().drawMenuFrame();
        GameCanvas.getInstance().drawScrollBar(g, GameConfig.hp - 20, 45, GameConfig.mp - 34 - 7, 5, Labels.optionNames.length, this.focusedSection);
        int x0 = 30;
        int y0 = 50;
        short valueX = (short)(x0 + GameConfig.menuFont.stringWidth(Labels.widestOptionName) + 20);
        short valueWidth = (short)(GameConfig.hp - valueX - 40);
        short rowHeight = (short)(GameConfig.fontHeight + 5);
        // The height left after six rows is split into six equal gaps; e.g. mp = 320, fontHeight
        // 16: rowHeight 21, (320 - 50 - 30 - 126) / 6 = 19.
        this.rowGap = (short)((GameConfig.mp - y0 - 30 - 6 * rowHeight) / 6);
        this.arrowLeftX = (short)(valueX + this.arrowInset - 2);
        this.arrowRightX = (short)(valueX + valueWidth - this.arrowInset + 2);
        this.arrowY = (short)(y0 + (rowHeight >> 1));
        // Rows are clipped to a band of height mp - 90 starting at y0. The clip is reset to the
        // full screen at the end, so later painting is not clipped.
        g.setClip(x0, y0, GameConfig.hp, GameConfig.mp - 40 - 50);

        for (int row = 0; row < Labels.optionNames.length; ++row) {
            ViewFactory.drawPanel(valueX, y0 + (rowHeight + this.rowGap) * row, valueWidth, rowHeight, new int[]{2896429, 5720893, 137247}, true);
            ViewFactory.drawRect(valueX, y0 + (rowHeight + this.rowGap) * this.optionCursor, valueWidth - 1, rowHeight - 1, 8, 8, 14008832);
            if (this.optionCursor == row) {
                this.loadingTabs[0].draw(g, this.arrowLeftX + this.arrowInset, this.arrowY + (rowHeight + this.rowGap) * row);
                this.loadingTabs[1].draw(g, this.arrowRightX - this.arrowInset, this.arrowY + (rowHeight + this.rowGap) * row);
            } else {
            	this.loadingTabs[0].draw(g, 0, 0, this.arrowLeftX + this.arrowInset, this.arrowY + (rowHeight + this.rowGap) * row);
            	this.loadingTabs[0].draw(g, 2, 0, this.arrowRightX - this.arrowInset, this.arrowY + (rowHeight + this.rowGap) * row);
            }

            ViewFactory.drawString(Labels.optionNames[row], x0, y0 + (rowHeight + this.rowGap) * (row - this.pageOffset), 16766720, 0, Graphics.TOP | Graphics.LEFT);
        }

        ViewFactory.drawString(Labels.levelLabels[this.levelIndex], valueX, y0 + (rowHeight + this.rowGap) * (0 - this.pageOffset), valueWidth, rowHeight, (short) 3, 5030371);
        ViewFactory.drawString(Labels.onOffLabels[this.flagSound], valueX, y0 + (rowHeight + this.rowGap) * (1 - this.pageOffset), valueWidth, rowHeight, (short) 3, 5030371);
        ViewFactory.drawString(Labels.onOffLabels[this.feedIndex], valueX, y0 + (rowHeight + this.rowGap) * (2 - this.pageOffset), valueWidth, rowHeight, (short) 3, 5030371);
        ViewFactory.drawString(Labels.onOffLabels[this.bathIndex], valueX, y0 + (rowHeight + this.rowGap) * (3 - this.pageOffset), valueWidth, rowHeight, (short) 3, 5030371);
        ViewFactory.drawString(Labels.onOffLabels[this.flagShowHint], valueX, y0 + (rowHeight + this.rowGap) * (4 - this.pageOffset), valueWidth, rowHeight, (short) 3, 5030371);
        ViewFactory.drawString(Labels.dressLabels[this.dressIndex], valueX, y0 + (rowHeight + this.rowGap) * (5 - this.pageOffset), valueWidth, rowHeight, (short) 3, 5030371);
        ViewFactory.drawString(Labels.onOffLabels[this.flagVibrate], valueX, y0 + (rowHeight + this.rowGap) * (6 - this.pageOffset), valueWidth, rowHeight, (short) 3, 5030371);
        ViewFactory.drawString(Labels.onOffLabels[this.equipIndex], valueX, y0 + (rowHeight + this.rowGap) * (7 - this.pageOffset), valueWidth, rowHeight, (short) 3, 5030371);
        // gridRow must be at least 2; e.g. gridRow 4 gives gridLabels[(4 >> 1) - 1] =
        // gridLabels[1].
        ViewFactory.drawString(Labels.gridLabels[(this.gridRow >> 1) - 1], valueX, y0 + (rowHeight + this.rowGap) * (8 - this.pageOffset), valueWidth, rowHeight, (short) 3, 5030371);
        ViewFactory.drawString(Labels.languageLabels[this.langIndex], valueX, y0 + (rowHeight + this.rowGap) * (9 - this.pageOffset), valueWidth, rowHeight, (short) 3, 5030371);
        g.setClip(0, 0, GameConfig.hp, GameConfig.mp);
    }

    private RichText menuLayout;
    public Vector itemList;
    public SelectionPanel menuPainter;
    public GridPanel listCursor;

    public void reset() {
        if (GameState.getInstance().entryList != null && !GameState.getInstance().entryList.isEmpty()) {
            this.itemCount = (short)GameState.getInstance().entryList.size();
            this.layoutRows(1, 4, 2);
            GameState.getInstance().richText = ViewFactory.createRichText(AppContext.getFont(), (short)GameConfig.fontHeight, 1144385017);
            this.adjustScroll(this.itemCount, this.getSelectedIndex(), (short)this.visibleRows);
        } else {
            this.itemCount = 0;
            this.layoutRows(1, 100, 2);
        }

        GameState.getInstance().stateFlag = 1;
        // visibleRows is overwritten after adjustScroll, so that call still sees the previous row
        // count.
        this.visibleRows = GameConfig.mapWidth;
    }

	private void commitSelection() {
        // The bar is split at contentY >> 1: a touch in the left half acts as the left soft key
        // and one in the right half as the right soft key. Both lists are deactivated first so the
        // touch is not also taken as a list selection.
        if (GameCanvas.getInstance().consumeTouchInRect(this.panelY3, this.headerY, contentY >> 1, this.contentWidth)) {
            if (GameState.getInstance().primaryList != null) {
                GameState.getInstance().primaryList.setActive(false);
            }

            if (GameState.getInstance().secondaryList != null) {
                GameState.getInstance().secondaryList.setActive(false);
            }

            this.pressLeftSoftKey();
            AppContext.busy = true;
        } else if (GameCanvas.getInstance().consumeTouchInRect(this.panelY3 + (contentY >> 1), this.headerY, contentY >> 1, this.contentWidth)) {
            if (GameState.getInstance().primaryList != null) {
                GameState.getInstance().primaryList.setActive(false);
            }

            if (GameState.getInstance().secondaryList != null) {
                GameState.getInstance().secondaryList.setActive(false);
            }

            this.pressRightSoftKey();
            AppContext.busy = true;
        }

        // When a list is active, choosing the already-selected entry again commits. When it is
        // inactive and input activates it, the other list is deactivated and busy is cleared. For
        // the secondary list the popup is also opened.
        if (GameState.getInstance().secondaryList != null) {
            if (GameState.getInstance().secondaryList.isActive()) {
                GameState.getInstance().secondaryList.handleInput();
                if (GameState.getInstance().secondaryList.isSameSelected()) {
                    this.commitSelectionAction();
                }
            } else {
                GameState.getInstance().secondaryList.handleInput();
                if (GameState.getInstance().secondaryList.isActive()) {
                    if (GameState.getInstance().primaryList != null) {
                        GameState.getInstance().primaryList.setActive(false);
                    }

                    AppContext.busy = false;
                    GameState.popup.setActive(true);
                }
            }
        }

        // The primary list is updated every call, before its input is handled. The secondary list
        // gets no update here.
        if (GameState.getInstance().primaryList != null) {
            GameState.getInstance().primaryList.update();
            if (GameState.getInstance().primaryList.isActive()) {
                GameState.getInstance().primaryList.handleInput();
                if (GameState.getInstance().primaryList.isSameSelected()) {
                    this.commitSelectionAction();
                }
            } else {
                GameState.getInstance().primaryList.handleInput();
                if (GameState.getInstance().primaryList.isActive()) {
                    if (GameState.getInstance().secondaryList != null) {
                        GameState.getInstance().secondaryList.setActive(false);
                    }

                    AppContext.busy = false;
                }
            }
        }
    }
	
    /**
     * Paints top to bottom from scrollCurrent: rich layout, guild entries, field lines, the
     * secondary list, then the fallback label and the primary list. scrollAnchor ends up as the
     * total content height.
     */
    public void paintContent(Graphics g) {
        int textColor = 16777215;
        GameCanvas.getInstance().drawDialogFrame(g, this.headerText);
        GameCanvas.getInstance().fillPanel(this.panelY3, this.headerY, this.contentY, this.contentWidth);
        GameCanvas.getInstance().fillPanel(this.panelY3, this.contentX, this.contentY, this.contentWidth - 13);
        int left = 22;
        int top = this.headerY;
        g.setClip(0, GameConfig.fontHeight + 25, GameConfig.hp, this.visibleRows * GameConfig.fontHeight);
        if (this.menuLayout != null) {
            this.menuLayout.draw(g, left, top + 2, this.contentWidth - 10);
        }
        ViewFactory.drawRect(panelY3, contentX, contentY, contentWidth - 26);

        int startY = this.scrollCurrent;
        int y = this.scrollCurrent;
        if (GameState.getInstance().guildEntries != null && !GameState.getInstance().guildEntries.isEmpty()) {
            String prefix = this.dictionary.get(187);

            for (byte idx = 0; idx < GameState.getInstance().guildEntries.size(); ++idx) {
                // The highlight is drawn only for the selected row and only while that row lies
                // inside the visible band, between fontHeight + 16 and mp - 33.
                if (y > GameConfig.fontHeight + 16 && y < GameConfig.mp - 17 - 16 && this.selectedIndex == idx) {
                    BackdropRenderer.getInstance().drawHighlight(20, y, AppContext.getFont(), GameConfig.fontHeight);
                }

                // The prefix is drawn once, on the first row. Every name is offset by its width so
                // all names line up.
                if (idx == 0) {
                	g.setColor(textColor);
                	g.drawString(prefix, left, y, Graphics.TOP | Graphics.LEFT);
                }

                GuildEntry guildEntry = (GuildEntry)GameState.getInstance().guildEntries.elementAt(idx);
                g.setColor(textColor);
                g.drawString(guildEntry.name, left + GameConfig.menuFont.stringWidth(prefix), y, Graphics.TOP | Graphics.LEFT);
                y += GameConfig.fontHeight;
            }
        }

        g.setColor(textColor);
        if (this.fieldLines != null) {
            for (short line = 0; line < this.fieldLines.length; ++line) {
            	g.drawString(this.fieldLines[line], 22, y, Graphics.TOP | Graphics.LEFT);
                y += GameConfig.fontHeight + 2;
            }
        }

        if (GameState.getInstance().secondaryList != null && this.altEntryTable != null) {
            this.listY = y;
            // rowsY is written and the list refreshed only when the position changed, so an
            // unmoved list is not refreshed each frame. An inactive list is never refreshed here.
            if (GameState.getInstance().secondaryList.rowsY != y) {
            	GameState.getInstance().secondaryList.rowsY = y;
                if (GameState.getInstance().secondaryList.isActive()) {
                	GameState.getInstance().secondaryList.refresh();
                }
            }

            GameState.getInstance().secondaryList.paintCells(this.altEntryTable);
            y += this.scrollDelta;
        }

        if (GameState.getInstance().primaryList != null && this.entryTable != null) {
        	ViewFactory.drawString(this.fallbackText, left, y, textColor, Graphics.TOP | Graphics.LEFT);
            int rowsTop = y + GameConfig.fontHeight;
            this.scrollOffset4 = rowsTop;
            if (GameState.getInstance().primaryList.rowsY != rowsTop) {
            	GameState.getInstance().primaryList.rowsY = rowsTop;
                if (GameState.getInstance().primaryList.isActive()) {
                	GameState.getInstance().primaryList.refresh();
                }
            }

            GameState.getInstance().primaryList.paintCells(this.entryTable);
            y = rowsTop + this.scrollDelta;
        }

        this.scrollAnchor = y - this.scrollCurrent;
        // Both terms are divisors or empty-content markers, so no scroll bar is drawn when either
        // is zero.
        if (this.scrollAnchor != 0 && this.scrollDelta != 0) {
        	GameCanvas.getInstance().drawScrollBar(g, GameConfig.hp - 18, this.contentX, this.contentX + this.contentWidth - 8, 1, this.scrollAnchor / this.scrollDelta + 1 - this.contentWidth / this.scrollDelta + 1, (this.contentX - this.scrollCurrent) / this.scrollDelta);
        }

        ViewFactory.drawRect(0, 0, GameConfig.hp, GameConfig.mp);
        // The hint is shown only while either list is active. Pointer devices get labelC, others
        // labelB.
        if (GameState.getInstance().secondaryList != null && GameState.getInstance().secondaryList.isActive() || GameState.getInstance().primaryList != null && GameState.getInstance().primaryList.isActive()) {
            if (GameCanvas.getInstance().hasPointer) {
            	ViewFactory.drawString(this.labelC, GameConfig.hp - GameConfig.menuFont.stringWidth(this.labelB) >> 1, GameConfig.mp - 30, 5030371, Graphics.TOP | Graphics.LEFT);
            } else {
            	ViewFactory.drawString(this.labelB, GameConfig.hp - GameConfig.menuFont.stringWidth(this.labelB) >> 1, GameConfig.mp - 30, 5030371, Graphics.TOP | Graphics.LEFT);
            }
        }

        GameCanvas.getInstance().clearScreen();
    }
    
	/**
	 * Each show method replaces menuPainter with a new panel built with the current menuMode, so
	 * menuMode must be set before calling.
	 */
	public void showText(String text, int value, short limit, byte kind, int extra) {
        this.menuPainter = new SelectionPanel();
        this.menuPainter.layoutItems(text, value, limit, this.menuMode, kind, extra);
        this.layoutRows(1, 0, 2);
    }

    public void showText(String text) {
        this.menuPainter = new SelectionPanel();
        this.menuPainter.parseItems(text);
        this.layoutRows(1, 0, 2);
    }

    public void showScroll(String text, short limit, int value) {
        this.menuPainter = new SelectionPanel();
        this.menuPainter.initText(text, limit, value, this.menuMode);
        this.layoutRows(1, 0, 2);
    }

    public void showScrollAlt(String text, short limit, int value) {
        this.menuPainter = new SelectionPanel();
        this.menuPainter.initTextWithInput(text, limit, value, this.menuMode);
        this.layoutRows(1, 0, 2);
    }

    public void showList(String text, int value, int extra, byte kind) {
        this.menuPainter = new SelectionPanel();
        this.menuPainter.initItems(text, value, this.menuMode, extra, (short)kind);
        this.layoutRows(1, 0, 2);
    }

    /**
     * Unlike the other show methods, this sets pendingPopup and does not call layoutRows.
     */
    private void showPopup(String text) {
        this.pendingPopup = true;
        this.menuPainter = new SelectionPanel();
        this.menuPainter.layoutItems(text, -1, (short)0, this.menuMode, (byte)1, -1);
    }

    /**
     * Clears the painter, the popup flag and pendingIndex, then lays out for menuMode. layoutRows
     * gets 4 when there are entries to list, 100 when there are none, and 0 for text or history.
     */
    public void initPanels() {
        this.menuPainter = null;
        this.pendingPopup = false;
        GameState.getInstance().pendingIndex = 0;
        switch (this.menuMode) {
            case -72:
            case -35:
                this.showTable(GameState.getInstance().cursorTable, this.listCursor.getCellIndex());
                break;
            case -70:
            case 36:
            case 37:
            case 38:
            case 45:
                this.showTable(GameState.getInstance().actionTable, GameState.getInstance().actionList.getCellIndex());
                break;
            case -48:
                if (this.itemList != null) {
                    this.layoutRows(1, 4, 2);
                } else {
                    this.layoutRows(1, 100, 2);
                }
                break;
            case -43:
            case -42:
                break;
            // Returns directly. Any GameConfig.mode other than 2 or 3 leaves nothing laid out.
            case -39:
                switch (GameConfig.mode) {
                    case 2:
                    	// The dialog value is boxed as an Integer because the table is keyed by
                    	// Integer; a missing type passes null to showTable.
                    	byte type = GameState.getInstance().dialog.getValue();
                        this.showTable((Hashtable)GameState.getInstance().petsByType.get(new Integer(type)), GameState.getInstance().petGrid.getCellIndex());
                        return;
                    case 3:
                        String name = GameState.getInstance().petNames[getInstance().listPanel.getSelectedIndex()];
                        this.showTable((Hashtable)GameState.getInstance().petsByName.get(name), GameState.getInstance().actionList.getCellIndex());
                        return;
                    default:
                        return;
                }
            case -31:
                this.layoutRows(1, 4, 2);
                break;
            case -11:
                this.showTable(GameState.getInstance().actionTable, GameState.getInstance().actionList.getCellIndex());
                break;
            case 10:
                this.refreshPanel();
                break;
            case 35:
            case 42:
                this.layoutRows(1, 4, 2);
                break;
            case 61:
                // Only the first feed tab is laid out here; other tabs keep their current layout.
                if (this.feedTab == 0) {
                    this.layoutRows(1, 4, 2);
                }
                break;
            case 63:
                if (this.feedTab == 0) {
                    if (GameState.getInstance().feedList != null) {
                        this.layoutRows(1, 4, 2);
                    } else {
                        this.layoutRows(1, 100, 2);
                    }
                }
                break;
			default:
                if (GameState.getInstance().entryList != null) {
                    this.layoutRows(1, 4, 2);
                } else if (GameState.getInstance().historyList != null) {
                    this.layoutRows(1, 0, 2);
                } else {
                    this.layoutRows(1, 100, 2);
                }
        }

    }

    /**
     * Sizes the detail view from the portrait. rectX takes the height and rectY the width; e.g.
     * width 48, height 64: rectWidth = 40 + 24 = 64, rectHeight = 124, posX = 64 + 20 + 24 = 108.
     * Without a portrait, the previous rect values are kept.
     */
    public void showDetail(String info, String list) {
        this.changeState((byte)1, info);
        if (GameState.getInstance().portrait != null) {
        	GameConfig.rectX = GameState.getInstance().portrait.height;
        	GameConfig.rectY = GameState.getInstance().portrait.width;
        	GameConfig.rectWidth = (short)(40 + (GameConfig.rectY >> 1));
        	GameConfig.rectHeight = (short)(40 + GameConfig.rectX + 20);
        }

        GameState.getInstance().detailShown = true;
        GameState.getInstance().richText = ViewFactory.createRichText(AppContext.getFont(), (short)GameConfig.fontHeight, 1144385017);
        GameConfig.posX = (short)(GameConfig.rectWidth + 20 + (GameConfig.rectY >> 1));
        GameConfig.posY = 60;
        GameConfig.sizeW = GameConfig.hp - GameConfig.posX - 20 - 6;
        GameConfig.sizeH = GameConfig.fontHeight * 4;
        this.fieldValues = list == null ? null : AppContext.wrap(AppContext.prepare(list), GameConfig.sizeW - 6);
        // With no list text, content starts just below the portrait. Otherwise it starts at half
        // the screen height.
        if (this.fieldValues == null) {
            this.subState = (short)(GameConfig.fontHeight + GameConfig.rectX);
        } else {
            this.subState = (short)(GameConfig.mp >> 1);
        }

        this.layoutRows(1, 100, 2);
        this.resetState2();
        GameState.getInstance().currentDetail = null;
        GameState.getInstance().petGrid = null;
        GameState.getInstance().detailScroll = 0;
        GameState.getInstance().petGrid = null;
    }

    /**
     * Restores the newest history record, so historyList must be non-empty. The popup and field
     * wrap are shown only when the record is not the first one.
     */
    public void restoreLast() {
    	GameState.getInstance().stateFlag = 0;
    	byte count = (byte)GameState.getInstance().historyList.size();
    	DataRecord record = (DataRecord)GameState.getInstance().historyList.elementAt(count - 1);
        if (count - 1 != 0) {
            this.fieldValues = AppContext.wrap(AppContext.prepare(record.text), GameConfig.sizeW - 6 - 2);
            GameState.popup.showDialog(AppContext.prepare(record.text), (GameConfig.hp >> 2) - 20, 40, (GameConfig.hp >> 2) - 20, GameConfig.rectX);
        }

        // Sounds play only when the first id is non-zero. In that case every id in the array is
        // played, in order.
        if (record.soundIds != null && record.soundIds[0] != 0) {
            for (byte i = 0; i < record.soundIds.length; ++i) {
                ActionManager.getInstance().playSound(record.soundIds[i], GameState2.getDelay());
            }
        }

        // Selection and scroll are restored from the record before setItems runs.
        this.selectedIndex = (short)record.flagA;
        this.scrollOffset3 = (short)record.flagB;
        if (record.lines != null) {
            this.setItems(record.lines, record.title, (byte)0);
        } else {
            this.itemCount = 0;
            this.fieldLines = null;
            this.layoutRows(1, 100, 2);
        }

        this.commitTabs();
    }

    /**
     * lines must be non-null and index within it. The row layout is computed before adjustScroll,
     * and layoutRows runs last.
     */
    public void setItems(String[] lines, String title, byte index) {
        this.setScrollText(lines[index], (short)(GameConfig.hp - 38));
        this.fieldLines = lines;
        this.titleText = title;
        this.itemCount = (short)lines.length;
        this.computeRowLayout();
        this.adjustScroll(lines.length, this.getSelectedIndex(), (short)this.maxVisibleRows);
        this.layoutRows(1, 0, 2);
    }
}
