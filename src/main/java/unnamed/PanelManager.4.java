package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// класс для вывода списков (PanelManager)
public class PanelManager implements Screen {

    /**
     * Field initialisers run in textual order, so dictionary must stay declared above every label
     * that reads from it in its initialiser, or those reads would see it still null.
     */
    final LocalizedText dictionary = new LocalizedText("MenuUIDict.bin");
    public boolean active = false;
    public boolean dirty;
    public boolean active2;
    private final String pathLabel = dictionary.get(2);
    public final String nameLabel = dictionary.get(8);
    public final String confirmLabel = dictionary.get(13);
    private final String hintText = dictionary.get(42);
    private final String buyText = dictionary.get(44);
    public static ResourceLoader[] menuItems = null;
    public static ResourceLoader menuIcon = null;
    public final String actionLabelM = dictionary.get(55);
    public final String labelUnbind = dictionary.get(56);
    public final String backLabel = dictionary.get(57);
    public final String actionLabelP = dictionary.get(58);
    public final String switchPetLabel = "换选宠物";
    public final String feedPetLabel = "喂养宠物";
    public final String renameLabel = "宠物更名";
    public final String addEquipLabel = "添加装备";
    public final String equipTitle = "解绑装备";
    public final String exchangeLabel = "兑          换";
    public final String actionLabelC = dictionary.get(63);
    public final String backText = dictionary.get(86);
    public final String sellLabel = dictionary.get(87);
    public final String helpText = dictionary.get(136);
    public short selectedIndex;
    public short scrollOffset3;
    public byte visibleRows;
    public byte menuState;
    public byte menuMode;
    public int scrollOffset2;
    public String emptyText = "";
    private String selectedName = "";
    public String selectedInfo = "";
    public int selectedId;
    public String[] fieldValues;
    public short itemCount;
    private String infoText;           //Informative text display panel surface text
    public boolean hasItems; //Whether there are bags materials
    public Vector itemList; // material list
    public Cursor listPanel = new Cursor();
    /**
     * Permanent member of the information display panel
     */
    public ScrollBar infoBox;
    public final String cancelPrompt = dictionary.get(162);
    private String[] cachedOptions;
    public byte feedTab;
    public int currentTab;
    public int currentSubTab;
    private String bgImageName;
    private int infoBoxHeight;
    private CellTable layout;
    private int columnOne;
    private int columnTwo;
    private int columnThree;
    private int columnFour;
    public byte selectedCategory;
    public byte selectedGroup;
    public byte itemIndex;
    private int animFrame;
    private short boxX;
    private short boxY;
    private short boxWidth;
    private short boxHeight;

    //вывод списка питомцев
    private void drawPetList(Graphics g) {
        this.drawTitledPanel(g, ResourceIds.petListTitle);
        this.currentTab = this.listPanel.getIndex();
        int panelTopY = this.listPanel.topY + GameConfig.fontHeight + 13;
        int panelHeight = GameConfig.fontHeight + 3;
        // The right-aligned header and the header box shrink by the bar width while the scroll bar
        // is visible, so they do not sit under it.
        this.scrollOffset2 = (GameCanvas.getInstance().barVisible ? ((int) ScrollBar.scrollWidth) : 0);
        ViewFactory.drawBox(20 - 3, this.listPanel.topY + 3, this.layout.getCell(2, 1).getWidth() - 40 + 6 - this.scrollOffset2, panelHeight, new int[]{6577467, 138533}, true);
        ViewFactory.drawString(ResourceIds.petHeaderLeft, 20, this.listPanel.topY + 3, 5030371, 20);
        ViewFactory.drawString(ResourceIds.petHeaderCenter, GameConfig.hp >> 1, this.listPanel.topY + 3, 5030371, 17);
        ViewFactory.drawString(ResourceIds.petHeaderRight, GameConfig.hp - 20 - this.scrollOffset2, this.listPanel.topY + 3, 5030371, 24);
        if ((this.hasItems) && (GameState.getInstance().entries != null && !GameState.getInstance().entries.isEmpty())) {
            this.drawRows(g, this.menuMode, GameState.getInstance().entries, (short) 20, (short) panelTopY,
                    this.selectedIndex, this.scrollOffset3, this.visibleRows);
        }
    }

    //вывод слотов
    private void drawItemSlots(Graphics g) {
        this.drawTitledPanel(g, ResourceIds.slotListTitle);
        this.currentSubTab = this.listPanel.getIndex();
        int contentY = (this.listPanel.topY + 8);
        // Rows are drawn only when there are items and the count for the current sub-tab is
        // nonzero. The cursor index must be within GameState.itemCounts.
        if (!(!this.hasItems || GameState.itemCounts[this.currentSubTab] == 0)) {
            this.drawRows(g, this.menuMode, this.itemList, (short) 22, (short) contentY,
                    this.selectedIndex, this.scrollOffset3, this.visibleRows);
        }
    }

    private void drawItemList(Graphics g, Vector entries) {
        this.drawText(g, ResourceIds.itemListTitle);
        GameCanvas.getInstance().drawMenuFrame();
        int rowY = (38 + GameConfig.fontHeight) + 4;
        this.scrollOffset2 = (GameCanvas.getInstance().barVisible ? ((int) ScrollBar.scrollWidth) : 0);
        ViewFactory.drawBox(20, 38 + 11, GameConfig.hp - 40 - this.scrollOffset2,
                GameConfig.fontHeight + 4, new int[]{6577467, 138533}, true);
        ViewFactory.drawString(ResourceIds.itemListHeaders[0], 0 + 20, 38 + 13, 5030371, 20);
        // The x works out to hp - 20 less the bar width, the same right edge as the row values.
        ViewFactory.drawString(ResourceIds.itemListHeaders[1], (10 + (GameConfig.hp - 20)) - 10 - this.scrollOffset2, 38 + 13, 5030371, 24);

        this.drawRows(g, this.menuMode, entries, (short) 22, (short) (rowY + 10), this.selectedIndex, this.scrollOffset3, this.visibleRows);

    }

    public void refreshInfo() {

        this.initLayout2();

        if (GameState.getInstance().detailState > 0) {
//Pet basic information display interface
            String[] infoList = {GameState.getInstance().selectedEntry.name, "" + GameState.getInstance().selectedEntry.level,
                    TextFormat.describe(GameState.getInstance().selectedEntry.species),
                    GameState.getInstance().selectedEntry.gender == 1 ? GameConfig.menuLabelB : GameConfig.menuLabelA,
                    GameState.getInstance().selectedEntry.note};
            this.boxX = (short) 24;
            this.boxY = (short) 46;
            this.boxWidth = (short) ((GameConfig.hp >> 1) - GameConfig.titleWidth - this.boxX - 4);
            // The portrait box is never shorter than 113. The two branches meet at dialogHeight
            // 105, which gives 105 + 8 = 113.
            this.boxHeight = (short) ((105 > BackdropRenderer.getInstance().dialogHeight) ? 113 : (BackdropRenderer.getInstance().dialogHeight + 8));
            //Paint the basic attribute information of the pet
            BackdropRenderer.getInstance().showDialog(ResourceIds.petInfoLabels, infoList, this.boxX + this.boxWidth + 2, this.boxY + 2);
            // The detail box takes whatever panel height is left under the portrait box. Example:
            // mp 320 and boxHeight 113 give 320 - 38 - 34 - 20 - 113 - 4 = 111.
            this.infoBoxHeight = ((GameConfig.mp - (38)) - 34) - 20 - this.boxHeight - 2 - 2;
            int infoBoxY = this.boxY + this.boxHeight + 4;
            // buildInfoText always returns true, so infoBox is rebuilt on every refresh while
            // detailState > 0.
            if (this.buildInfoText()) {
//Display the details section of the pet
                this.infoBox = new ScrollBar(this.infoText, this.layout.getCell(2, 1).getX() + 20 + 4, infoBoxY,
                        (this.layout.getCell(2, 1).getWidth() - 40), this.infoBoxHeight, 5030371, (byte) 0);
            }
        }
        this.layoutRows(1, 4, 2);
    }

    //set up text
    private boolean buildInfoText() {
        StringBuffer buffer = new StringBuffer();
        // Label 1 pairs with statC and label 2 with statB. Keep these pairings if the lines are
        // reordered.
        buffer.append(ResourceIds.petStatLabels[0]);
        buffer.append(GameState.getInstance().selectedEntry.statA);
        buffer.append("\n");
        buffer.append(ResourceIds.petStatLabels[1]);
        buffer.append(GameState.getInstance().selectedEntry.statC);
        buffer.append("\n");
        buffer.append(ResourceIds.petStatLabels[2]);
        buffer.append(GameState.getInstance().selectedEntry.statB);
        buffer.append("\n");
        buffer.append(ResourceIds.petStatLabels[3]);
        buffer.append(GameState.getInstance().selectedEntry.statD);
        buffer.append("\n");
        this.infoText = buffer.toString();
        return true;
    }

    //draw text
    private void drawInfoPanel(Graphics g) {
        if (GameState.getInstance().detailState == 1) {
            this.bgImageName = ResourceIds.petDetailTitle;
        } else {
            this.bgImageName = ResourceIds.petDetailDefaultTitle;
        }
        GameCanvas.getInstance().drawDialogFrame(g, this.bgImageName);
        GameCanvas.getInstance().drawMenuFrame();
        if (GameState.getInstance().detailState > 0) {
            int padding = 10 - 3;
            int dlgX = 10 + padding;
            int dlgY = (38) + padding;
            int dlgWidth = GameConfig.hp - dlgX * 2;

//draw background
            GameCanvas.getInstance().fillPanel(dlgX, dlgY, dlgWidth, (this.boxHeight + 8));
            ViewFactory.drawBox(this.boxX, this.boxY, this.boxWidth, this.boxHeight, new int[]{396561}, true);
            // Anchors the portrait at the horizontal centre and at three quarters of the box
            // height. Example: boxHeight 113 gives 56 + 28 = 84 below boxY.
            GameState.getInstance().selectedEntry.drawPortrait(g, this.boxX + (this.boxWidth >> 1), this.boxY
                    + ((this.boxHeight >> 1) + (this.boxHeight >> 2)));
            BackdropRenderer.getInstance().draw(g);
            int infoX = this.layout.getCell(2, 1).getX() + 20;
            int infoWidth = this.layout.getCell(2, 1).getWidth() - 40;
            int infoY = this.boxY + this.boxHeight + 2;
            GameCanvas.getInstance().fillPanel(infoX, infoY, infoWidth, this.infoBoxHeight);
            // infoBox is the one built in refreshInfo. refreshInfo must therefore have run with
            // detailState > 0 before this paints, or infoBox is still null.
            if (this.buildInfoText()) {
                this.infoBox.paint(g);
            }

        }

    }

    /**
     *@param text text title
     */
    public void drawTitledPanel(Graphics g, String text) {
        BackdropRenderer.getInstance().setBackdropColor(463897);
        BackdropRenderer.getInstance().drawTitle(g, text, 14676129, ResourceIds.titleFrame, 0, 106, 31);
//Draw a border
        int panelX = 10, y = 38, width = GameConfig.hp - panelX * 2, height = (GameConfig.mp - y) - 34;
        BackdropRenderer.getInstance().drawPanelFrame(panelX, 38, width, height, new int[]{6839364, 1574668, 1574668}, true, true);
        // Mode -7 on feed tab 0 skips the inner fill, so what was drawn beneath shows through.
        if (!(this.menuMode == -7 && this.feedTab == 0)) {
            GameCanvas.getInstance().fillPanel(10 + 10 - 3, 38 + 22 - 1, width - 20 + 6, height - 22 - 10 + 3);
        }
        this.listPanel.draw(g);

//绘制滚动条
        if (!(this.menuMode == -7 && (this.feedTab == 0 || this.feedTab == 1 || this.feedTab == 2 || this.feedTab == 4))) {
            int x = this.layout.getCell(2, 1).getX() + this.layout.getCell(2, 1).getWidth() - ScrollBar.scrollWidth - 2;
            int y2 = this.listPanel.topY + 4;
            int barlen = GameConfig.mp - this.listPanel.topY - 34;
            int intlen = y2 + barlen;
            // The fourth argument is the bar's end y, not its length.
            GameCanvas.getInstance().drawScrollBar(g, x, y2, intlen, this.visibleRows, this.itemCount, this.getSelectedIndex());

        }
    }

    //draws a blank information panel
    public void drawText(Graphics g, String text) {
        BackdropRenderer.getInstance().setBackdropColor(463897);
        int panelX = 10, y = 38, width = GameConfig.hp - panelX * 2, height = (GameConfig.mp - y) - 34;
        BackdropRenderer.getInstance().drawTitle(g, text, 14676129, ResourceIds.titleFrame, 0, 106, 31);
// Draw the panel frame
        BackdropRenderer.getInstance().drawPanelFrame(panelX, 38, width, height, new int[]{6839364, 1574668, 1574668}, true, true);
//Draw the scroll box
        int x = (10 + (GameConfig.hp - 20) - (ScrollBar.scrollWidth >> 1));
        int y2 = 38;    //Starting height of the scroll box
        int barlen = (GameConfig.mp - 38) - 34; //The length of the scrollbar
        // Mode -55 draws no scroll bar. Mode -86 scrolls by page position: one visible unit out of
        // itemCount - visibleRows + 1 positions, e.g. 20 items with 6 visible gives 15 positions.
        if (this.menuMode == -55) {
            // no scroll bar in this mode
        } else if (this.menuMode == -86) {
            GameCanvas.getInstance().drawScrollBar(g, x, y2, y2 + barlen, 1, this.itemCount - this.visibleRows + 1, this.getSelectedIndex());
        } else {
            GameCanvas.getInstance().drawScrollBar(g, x, y2, y2 + barlen, this.visibleRows, this.itemCount, this.getSelectedIndex());
        }
    }

    private void initLayout2() {
        this.layout = new CellTable((short) 0, (short) 0, GameConfig.hp, GameConfig.mp, (short) 4, (short) 1,
                new short[]{10, 12, 66, 12}, new short[]{100});
    }

    private void handleTabChange() {
        byte tabIndex = this.listPanel.getIndex();
        // Acts only when the cursor has moved to another tab, so repeated calls do not reopen the
        // HUD. Tabs beyond 2 update currentTab and do nothing else.
        if (this.currentTab != tabIndex) {
            this.currentTab = tabIndex;
            switch (this.currentTab) {
                case 0: {
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().open((byte) 1, (byte) 1, "");
                    this.changeState((byte) -31, ResourceIds.firstTabTitle);
                    break;
                }
                case 1: {
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().open((byte) 1, (byte) 2, "");
                    this.changeState((byte) -32, ResourceIds.secondTabTitle);
                    break;
                }
                case 2: {
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().open((byte) 1, (byte) 3, "");
                    this.changeState((byte) -33, ResourceIds.thirdTabTitle);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    public void drawRow(Graphics g, TradeItem entry, short x, short y, short selectedRow, short row) {
        byte textAlignMode = 17;
        int flags = GameConfig.hp >> 1;
        // Label width ends before the centred name column. Example: hp 240 and titleWidth 20 give
        // 120 - 20 - 20 = 80.
        int actialWidth = (flags) - 20 - GameConfig.titleWidth;
        this.scrollOffset2 = (GameCanvas.getInstance().barVisible ? ((int) ScrollBar.scrollWidth) : 0);
        // Locked entries draw in grey, with "--" placeholders for name and value.
        AppContext.drawLine(entry.label, x, y, actialWidth, (entry.unlocked ? 5030371 : 12697792), 1, row == selectedRow);

        if (this.menuMode == -48) {
            ViewFactory.drawString("" + (entry.unlocked ? "" + entry.name : "-- "), GameConfig.hp >> 1, y,
                    entry.unlocked ? 5030371 : 12697792, 17);
            String sealName = "";
            if (entry.unlocked) {
                sealName = TextFormat.describe(entry.valueId);
            }
            ViewFactory.drawString(entry.unlocked ? sealName : "--", GameConfig.hp - 20 - this.scrollOffset2, y,
                    entry.unlocked ? 5030371 : 12697792, 24);
        } else {
            ViewFactory.drawString("" + (entry.unlocked ? "" + entry.name : "-- "), GameConfig.hp >> 1, y,
                    entry.unlocked ? 5030371 : 12697792, textAlignMode);
            String sealName = "";
            if (entry.unlocked) {
                sealName = TextFormat.describe(entry.valueId);
            }
            ViewFactory.drawString(entry.unlocked ? sealName : "--", GameConfig.hp - 20 - this.scrollOffset2, y,
                    entry.unlocked ? 5030371 : 12697792, 24);
        }
    }

    private void setItems(Vector items) {
        this.resetState2();
        if (items == null || items.isEmpty()) {
            this.itemCount = 0;
            this.layoutRows(1, 4, 2);
        } else {
            this.itemCount = (short) items.size();
            // Rows that fit below the header, by integer division. Example: mp 320 and fontHeight
            // 16 give (320 - 38 - 34 - 20 - 16 + 4) / 16 = 216 / 16 = 13.
            this.visibleRows = (byte) (((GameConfig.mp - (38)) - 34 - 20 - GameConfig.fontHeight + 4) / GameConfig.fontHeight);
            this.adjustScroll(this.itemCount, this.getSelectedIndex(), (short) this.visibleRows);
            this.layoutRows(1, 4, 2);
        }
    }

    //drawing function
    private void drawSecondTab(Graphics g) {
        this.drawText(g, ResourceIds.columnListTitle);
        int rowY = (38 + GameConfig.fontHeight) + 4;
        this.scrollOffset2 = (GameCanvas.getInstance().barVisible ? ((int) ScrollBar.scrollWidth) : 0);
        ViewFactory.drawBox(12, 38 + 1, GameConfig.hp - 20 - 4 - this.scrollOffset2, GameConfig.fontHeight + 4, new int[]{6577467, 138533}, true);
        ViewFactory.drawString(ResourceIds.columnHeaderLeft, 20, 38 + 3, 5030371, 20);
        ViewFactory.drawString(ResourceIds.columnHeaderCenter, GameConfig.hp >> 1, 38 + 3, 5030371, 17);
        ViewFactory.drawString(ResourceIds.columnHeaderRight, 10 + (GameConfig.hp - 20) - 10 - this.scrollOffset2, 38 + 3, 5030371, 24);
        this.drawRows(g, this.menuMode, GameState.getInstance().entries, (short) 20, (short) (rowY + 1), this.selectedIndex, this.scrollOffset3, this.visibleRows);
    }

    private void drawCell(Graphics g, TradeItem item, short x, short y, short selectedIndex, short rowIndex) {
        this.scrollOffset2 = GameCanvas.getInstance().barVisible ? ((int) ScrollBar.scrollWidth) : 0;
        byte align = 0;
        int levelX = (10 + (GameConfig.hp - 20) - 10 - this.scrollOffset2);
        int actialWidth = (GameConfig.hp >> 1) - 20 - GameConfig.titleWidth;
        String countStr = PanelManager.getInstance().buildLabel(item);
        int highlight;
        // When unlocked, rarity 3 and 2 get their own colours and every other rarity is white.
        // Locked rows use panelColors[0] whatever their rarity.
        if (item.rarity == 3) {
            highlight = item.unlocked ? 15550986 : GameConfig.panelColors[align];
        } else if (item.rarity == 2) {
            highlight = item.unlocked ? 15571968 : GameConfig.panelColors[align];
        } else {
            highlight = item.unlocked ? 16777215 : GameConfig.panelColors[align];
        }
        AppContext.drawLine(item.label, x, y, actialWidth, highlight, 1, rowIndex == selectedIndex);
        ViewFactory.drawString("" + (item.unlocked ? "" + item.name : "-- "), GameConfig.hp >> 1, y,
                highlight, 17);
        ViewFactory.drawString(countStr, levelX, y, highlight, 24);
    }

    private void selectEntry(String x) {
        this.resetState2();
        // x is a decimal row index. It is parsed as an int for the lookups and as a byte for
        // itemIndex, so it must lie in 0..127 and inside both groupRows and the group's row
        // vector, or parsing or elementAt throws.
        this.emptyText = ((String[]) GameState.getInstance().groupRows.elementAt(Integer.parseInt(x)))[1] + ResourceIds.groupTitleSuffix;
        byte idx = Byte.parseByte(((String[]) GameState.getInstance().groupRows.elementAt(Integer.parseInt(x)))[0]);
        this.selectedGroup = idx;
        this.itemIndex = Byte.parseByte(x);
        // The row vector is keyed by the group id from column 0 of the groupRows row, and it is
        // indexed by the same x. Column 2 and column 0 of that row go to the HUD.
        Vector rows = (Vector) GameState.getInstance().groupTable.get(new Integer(idx));
        byte idx32 = Byte.parseByte(((String[]) rows.elementAt(Integer.parseInt(x)))[2]);
        byte idx22 = Byte.parseByte(((String[]) rows.elementAt(Integer.parseInt(x)))[0]);
        this.selectedCategory = idx22;
        GameCanvas.getInstance().setMenuActive(true);
        HudController.getInstance().open((byte) 1, idx32, idx22, (byte) 0, (byte) 0);
    }

    public void reloadItems() {
        if (GameState.getInstance().columnTitles == null || GameState.getInstance().rows == null) {
            this.itemCount = 0;
            this.layoutRows(1, 100, 2);
        } else {
            this.itemCount = (short) GameState.getInstance().rows.size();
            this.visibleRows = (byte) (((GameConfig.mp - 38) - 34 - 20 - GameConfig.fontHeight + 4) / GameConfig.fontHeight);
            Vector v2 = (Vector) GameState.getInstance().groupTable.get(new Integer(this.selectedGroup));
            // Reads column 3 of the row chosen in selectEntry, so selectGroup and itemIndex must
            // already be set and groupTable must still hold that group. A value of 1 gives the
            // 4-row layout; anything else gives the 100-row one.
            int result = Byte.parseByte(((String[]) v2.elementAt(this.itemIndex))[3]);
            if (result == 1) {
                this.layoutRows(1, 4, 2);
            } else {
                this.layoutRows(1, 100, 2);
            }
        }
    }

    private void drawTable(Graphics g) {
        this.drawText(g, this.emptyText);
        GameCanvas.getInstance().drawMenuFrame();
        this.scrollOffset2 = (GameCanvas.getInstance().barVisible ? 3 : 0);
        int tableWidth = GameConfig.hp - 40 - this.scrollOffset2 - 6;
        // Columns take 1/8 + 4, 3/8, 1/4 and 1/4 of the width, with 2 px gaps. Example: tableWidth
        // 200 gives 29, 75, 50 and 50, with boxes starting at x 20, 51, 128 and 180.
        this.columnOne = tableWidth / 8 + 4;
        this.columnTwo = tableWidth * 3 / 8;
        this.columnThree = tableWidth / 4;
        this.columnFour = tableWidth / 4;
        int rowY = (38 + GameConfig.fontHeight) + 4;
        if (GameState.getInstance().columnTitles != null) {
            ViewFactory.drawBox(20, 49, this.columnOne, GameConfig.fontHeight + 4, new int[]{6577467, 138533}, true);
            ViewFactory.drawBox(20 + this.columnOne + 2, 49, this.columnTwo, GameConfig.fontHeight + 4, new int[]{6577467, 138533}, true);
            ViewFactory.drawBox(20 + this.columnOne + this.columnTwo + 4, 49, this.columnThree, GameConfig.fontHeight + 4, new int[]{6577467, 138533}, true);
            ViewFactory.drawBox(20 + this.columnThree + this.columnOne + this.columnTwo + 6, 49, this.columnFour, GameConfig.fontHeight + 4, new int[]{6577467, 138533}, true);
            // Subtraction binds tighter than >>, so this halves the space left after the title and
            // centres the title in column one. The next three titles do the same within their own
            // columns.
            ViewFactory.drawString(GameState.getInstance().columnTitles[0], 20 + (this.columnOne - GameConfig.menuFont.stringWidth(GameState.getInstance().columnTitles[0]) >> 1), 51, 5030371, 20);
            ViewFactory.drawString(GameState.getInstance().columnTitles[1], 20 + this.columnOne + 2 + (this.columnTwo - GameConfig.menuFont.stringWidth(GameState.getInstance().columnTitles[1]) >> 1), 51, 5030371, 20);
            ViewFactory.drawString(GameState.getInstance().columnTitles[2], 20 + this.columnOne + this.columnTwo + 4
                    + (this.columnThree - GameConfig.menuFont.stringWidth(GameState.getInstance().columnTitles[2]) >> 1), 51, 5030371, 20);
            ViewFactory.drawString(GameState.getInstance().columnTitles[3], 20 + this.columnOne + this.columnTwo + this.columnThree + 6
                    + (this.columnFour - GameConfig.menuFont.stringWidth(GameState.getInstance().columnTitles[3]) >> 1), 51, 5030371, 20);
        }
        if (GameState.getInstance().rows != null) {
            this.drawRows(g, this.menuMode, GameState.getInstance().rows, (short) 22, (short) (rowY + 1 + 12), this.selectedIndex, this.scrollOffset3, this.visibleRows);
        }

    }

    private void drawItemIcon(Graphics g, TradeItem row, short x, short y, short selectedIndex, short rowIndex) {
        this.scrollOffset2 = GameCanvas.getInstance().barVisible ? ((int) ScrollBar.scrollWidth) : 0;
        byte align = 0;
        int textColor = row.unlocked ? 15072766 : GameConfig.panelColors[align];
        byte level = row.level;
        String name = row.label;
        String buff = row.detail;
        int count = row.count;
        AppContext.drawLine(level + "", x - 2, y, this.columnOne - 1, textColor, 0, rowIndex == selectedIndex);
        AppContext.drawLine(name, x + this.columnOne - 1, y, this.columnTwo - 4, textColor, 1, rowIndex == selectedIndex);
        AppContext.drawLine(buff, x + this.columnOne + this.columnTwo - 2, y, this.columnThree - 2, textColor, 1, rowIndex == selectedIndex);
        // The x given here is the right edge of the fourth column, its start plus columnFour,
        // unlike the other three cells, which start at their left edge.
        AppContext.drawLine(count + "", x + this.columnOne + this.columnTwo + this.columnThree - 2 + this.columnFour, y, this.columnFour + 1, textColor, 2, rowIndex == selectedIndex);

    }

    /**
     * After this, reloadItems reports zero items and drawTable draws no headers or rows.
     * selectEntry and reloadItems' lookup need groupRows and groupTable filled again before use.
     */
    public void clearCaches() {
        GameState.getInstance().cacheA = null;
        GameState.getInstance().columnTitles = null;
        GameState.getInstance().groupRows = null;
        GameState.getInstance().cacheB = null;
        GameState.getInstance().cacheC = null;
        GameState.getInstance().rows = null;
        GameState.getInstance().cacheD = null;
        GameState.getInstance().groupTable = null;
    }

    //Draw dialog boxes
    private void drawDialog(Graphics g) {
        this.drawText(g, ResourceIds.dialogListTitle);
        GameCanvas.getInstance().drawMenuFrame();

        this.drawRows(g, this.menuMode, GameState.getInstance().listItems, (short) 22, (short) (38 + GameConfig.fontHeight), this.selectedIndex, this.scrollOffset3, this.visibleRows);

    }

    public void setArgs(String[] x) {
        // feedTab goes back to 0, which in mode -7 drops both the inner fill and the scroll bar in
        // drawTitledPanel.
        this.feedTab = 0;
        this.cachedOptions = x;
    }

    //查看选中的宠
    public void selectPet(short index) {

        GameState.getInstance().sortMode = 3;
        this.menuState = 3;
        // entries must hold PetEntry objects here. The description is wrapped to the screen width
        // into fieldValues, which drawGrid prints above the list.
        PetEntry pet = (PetEntry) GameState.getInstance().entries.elementAt(index);
        this.selectedId = pet.id;
        this.selectedName = pet.petName;
        this.fieldValues = AppContext.wrapText(pet.description, AppContext.getWidth());
        this.clearSelection2();
        this.layoutRows(1, 100, 2);

    }

    public void setCursorRow(short hs) {
        if (GameState.getInstance().entries == null || GameState.getInstance().entries.isEmpty()) {
            this.selectedInfo = "";
            this.itemCount = 0;

        } else {
            this.itemCount = (short) GameState.getInstance().entries.size();
            this.adjustScroll((int) this.itemCount, hs, (short) this.visibleRows);

            // The selected element is cast to EventEntry here and to NoticeEntry in
            // setPageIndexOther, so entries must hold the type matching the current screen.
            EventEntry evt = (EventEntry) GameState.getInstance().entries.elementAt(this.getSelectedIndex());
            this.selectedInfo = evt.detail;

            EffectManager.getInstance().unusedFlag = 1;
        }
        this.layoutRows(1, 4, 2);
    }

    public void setPageIndexOther(short pageIndex) {
        if (GameState.getInstance().entries == null || GameState.getInstance().entries.isEmpty()) {
            this.selectedInfo = "";
            this.itemCount = 0;
        } else {
            this.itemCount = (short) GameState.getInstance().entries.size();
            this.adjustScroll((int) this.itemCount, pageIndex, (short) this.visibleRows);
            NoticeEntry msg2 = (NoticeEntry) GameState.getInstance().entries.elementAt(this.getSelectedIndex());
            this.selectedInfo = msg2.text;
        }
        this.layoutRows(1, 4, 2);

    }

    public void setVisibleRows(short hs) {
        if (GameState.getInstance().entries != null && !GameState.getInstance().entries.isEmpty()) {

            // hs is used directly as an index, so it must be below entries.size().
            EventEntry evt = (EventEntry) GameState.getInstance().entries.elementAt(hs);
            this.selectedName = evt.title;


            StringBuffer buf = new StringBuffer();
            buf.append(dictionary.get(174) + evt.startTime);
            buf.append("\n");
            buf.append(dictionary.get(175) + this.selectedName);
            buf.append("\n");
            buf.append(dictionary.get(176) + evt.detail);
            buf.append("\n");
            buf.append(dictionary.get(177) + evt.value);

            new MessageBox(ResourceIds.itemListTitle, 0, this.menuMode);
            MessageBox.getInstance().setText(buf.toString());


        } else {
            this.layoutRows(1, 100, 2);
        }

    }

    /**
     * Keeps the visible window inside the list after the count changes, moving at most one step
     * per call. An index past the last entry backs up one step, taking it from the scroll offset
     * first and from the selection only at the top.
     */
    public void adjustScroll(int count, short index, short rows) {
        if (index > count - 1) {
            if (this.scrollOffset3 > 0) {
                --this.scrollOffset3;
            } else if (this.selectedIndex > 0) {
                --this.selectedIndex;
            }
        }

        // The window overruns the end, so it shifts up one row and the selection moves down one to
        // stay on the same entry. Example: count 10, rows 6, scrollOffset3 5 gives 5 + 6 = 11 >
        // 10, so scrollOffset3 becomes 4.
        if (count > rows && this.scrollOffset3 + rows > count) {
            --this.scrollOffset3;
            ++this.selectedIndex;
        }

    }

    //draw page rendering
    private void drawPreview(Graphics g) {
        GameCanvas.getInstance().drawDialogFrame(g, this.emptyText);
        GameCanvas.getInstance().drawMenuFrame();
        this.infoBox.paint(g);
    }

    private void drawGrid(Graphics g, Vector grid) {
        this.drawText(g, this.emptyText);
        GameCanvas.getInstance().drawMenuFrame();
        int y = 49;
        // Text fills the top half and rows start just below the middle. Example: mp 320 gives text
        // from y 49 with height 111 and rows at y 164.
        int textHeight = (GameConfig.mp >> 1) - y;
        int gridY = (GameConfig.mp >> 1) + 4;
        this.scrollOffset2 = (GameCanvas.getInstance().barVisible ? ((int) ScrollBar.scrollWidth) : 0);
        AppContext.drawLines(g, this.fieldValues, 24, y, textHeight, 10474624, 20);
        if (grid != null && !grid.isEmpty()) {
            this.drawRows(g, this.menuMode, grid, (short) 24, (short) gridY, this.selectedIndex, this.scrollOffset3, this.visibleRows);
        }
    }

    private void drawAnimation(Graphics g) {
        if (AppState.splashImage != null) {
            ViewFactory.drawImage(AppState.splashImage, 0, 0, 0);
            // The counter is post-incremented, so the prompt shows on one frame in three and
            // blinks.
            if ((this.animFrame++) % 3 == 0) {
                ViewFactory.drawString(dictionary.get(178), GameConfig.hp >> 1, GameConfig.mp >> 1, 16777215, 17);
            }
        }

    }

    private void drawBottomList(Graphics g, Vector entries) {
        this.drawText(g, this.emptyText);
        GameCanvas.getInstance().drawMenuFrame();
        int yy = 49;
        this.scrollOffset2 = (GameCanvas.getInstance().barVisible ? ((int) ScrollBar.scrollWidth) : 0);
        String name = dictionary.get(179) + GameState.getInstance().playerName + dictionary.get(180);
        int x = (GameConfig.hp - GameConfig.menuFont.stringWidth(name)) >> 1;
        int y = GameConfig.mp - GameConfig.fontHeight - 10 - 4;
        ViewFactory.drawString(name,
                x, y, 5030371, 20);
        // menuItems is static, so the two button images load once and are shared by every instance
        // until the field is set to null.
        if (menuItems == null) {
            menuItems = new ResourceLoader[2];
            for (int i3 = 0; i3 < menuItems.length; i3++) {
                String sections = dictionary.get(181);
                menuItems[i3] = ImageCache.load(1, ImageCache.buildPath(sections, i3 + ""), sections, sections, "ui");
            }
        }
        // The two buttons sit 60 px either side of the screen centre, level with the middle of the
        // name line.
        GameCanvas.getInstance().drawButtonLayer(g, menuItems[0], 0, 4, (GameConfig.hp >> 1) - 60, y + (GameConfig.fontHeight >> 1));
        GameCanvas.getInstance().drawButtonLayer(g, menuItems[1], -1, 6, (GameConfig.hp >> 1) + 60, y + (GameConfig.fontHeight >> 1));
        if (entries != null) {
            this.drawRows(g, this.menuMode, entries, (short) 27, (short) yy, this.selectedIndex, this.scrollOffset3, this.visibleRows);
        }
    }


}
