package unnamed;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 菜单界面的一部分：
 * - 商店列表的分页、滚动条与条目绘制；
 * - 奖励条目的领取状态绘制；
 * - 宠物与装备面板、信息文本以及格子UI的输入处理。
 *
 * 该类负责接收输入，改动 MainCanvas.mode 决定当前界面。
 */
public class PanelManager implements Screen {
    final LocalizedText dictionary1 = new LocalizedText("MenuUIDict.bin");

    public boolean active = false;
    public boolean dirty;
    public boolean active2;
    public final String backText2 = dictionary1.get(9);

    private final String hintText = dictionary1.get(42);
    /**
     * These are shared by all instances and filled once in initPages.
     */
    public static Button[] menuItems = null;
    public static Button selectedPet = null;
    public final String actionLabelM = dictionary1.get(55);
    public final String labelUnbind = dictionary1.get(56);
    public final String actionLabelS = dictionary1.get(61);
    public final String renameLabel = "宠物更名";
    public final String actionLabelG = dictionary1.get(67);
    public final String actionLabelH2 = dictionary1.get(68);
    public final String actionLabelK2 = dictionary1.get(71);
    public final String actionLabelL = dictionary1.get(72);
    public final String labelConfirm = dictionary1.get(73);
    public final String actionLabelN = dictionary1.get(74);
    public final String actionLabelO = dictionary1.get(75);
    public final String actionLabelAb = dictionary1.get(88);
    public final String actionLabelAx = dictionary1.get(110);
    public final String backLabelAG = dictionary1.get(119);
    public final String actionLabelAH = dictionary1.get(120);
    public final String actionLabelAI = dictionary1.get(121);
    public final String helpText = dictionary1.get(136);

    public short selectedIndex;

    public short scrollOffset3;

    public byte visibleRows;

    public byte menuMode;

    public int scrollOffset2;
    public String emptyText = "";
    public String[] itemNamesA;
    public short itemCount;
    private String infoText;

    public byte menuChoice;

    public ListCursor listPanel = new ListCursor();
    public StatPanel dialog;

    private boolean blocked;

    private int columnOne;

    /**
     * level stays 1 unless the selected record carries its own value.
     */
    private boolean hasLevel = false;
    public int level = 1;

    private int panelHeight2;
    private int listY2;
    private int rowsPerPage;

    private short maxScroll;

    private short currentPage;

    private int detailY;
    private int detailWidth;
    private int detailHeight;
    private String detailText;

    public void changeState(byte newMode) {
        switch (newMode) {
            case 2:
                // With the pet grid missing or inactive no layout is done, but the mode below
                // still changes.
                if (GameState.getInstance().petGrid != null && GameState.getInstance().petGrid.isActive()) {
                    byte tabIndex = GameState.getInstance().cursor.getIndex();
                    Hashtable petTab = (Hashtable) GameState.getInstance().petTable.get(new Integer(tabIndex));
                    byte itemIndex = GameState.getInstance().petGrid.getCellIndex();
                    if (petTab != null && petTab.containsKey(new Integer(itemIndex))) {
                        SaveRecord entry = (SaveRecord) petTab.get(new Integer(itemIndex));
                        // extraFlag values 0 and -1 both mean no level; level falls back to 1
                        // rather than keeping the previous entry's value.
                        if (entry.extraFlag == 0 || entry.extraFlag == -1) {
                            hasLevel = false;
                            level = 1;
                        } else {
                            hasLevel = true;
                            level = entry.extraFlag;
                        }
                        layoutRows(1, 4, 2);
                    } else {
                        layoutRows(1, 100, 2);
                    }
                }
                break;
            case 3:
                if (GameState.getInstance().mainGrid != null && GameState.getInstance().mainGrid.isActive()) {
                    byte tabIndex = listPanel.getIndex();
                    String bagTab = GameState.getInstance().kindNames[tabIndex];
                    Hashtable bagList = (Hashtable) GameState.getInstance().nameTable.get(bagTab);
                    byte itemIndex = GameState.getInstance().mainGrid.getCellIndex();
                    if (bagList != null && bagList.containsKey(new Integer(itemIndex))) {
                        layoutRows(1, 4, 2);
                    } else {
                        layoutRows(1, 100, 2);
                    }
                }
                break;
            default:
                layoutRows(1, 100, 2);
                // Only this branch clears hasLevel; case 3 leaves it as it was.
                hasLevel = false;
        }
        // The mode is set after the layout in every branch, including those that skip the layout.
        MainCanvas.mode = newMode;
    }

    private void handleOption(byte opt) {
        switch (opt) {
            case 10:
                // This returns before any layout, and without changing level, when the pet grid
                // does not exist.
                if (GameState.getInstance().petGrid == null) return;
                byte petIndex = GameState.getInstance().petGrid.getCellIndex();
                if (GameState.getInstance().buffTable == null) {
                    layoutRows(1, 100, 2);
                } else if (GameState.getInstance().buffTable.containsKey(new Integer(petIndex))) {
                    SaveRecord buffEntry = (SaveRecord) GameState.getInstance().buffTable.get(new Integer(petIndex));
                    // stackLimit values 0 and -1 both fall back to level 1.
                    if (buffEntry.stackLimit == 0 || buffEntry.stackLimit == -1) {
                        level = 1;
                    } else {
                        level = buffEntry.stackLimit;
                    }
                    layoutRows(1, 4, 2);
                } else {
                    layoutRows(1, 100, 2);
                }
                break;
            // Modes 21 to 25 are the ones resetSelection assigns for tabs 0 to 4. mainGrid must
            // already be set, as enterScreen does.
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                byte listIndex = listPanel.getIndex();
                String bagCategory = GameState.getInstance().kindNames[listIndex];
                Hashtable bagTable = (Hashtable) GameState.getInstance().nameTable.get(bagCategory);
                byte cellIndex = GameState.getInstance().mainGrid.getCellIndex();
                if (bagTable == null || !bagTable.containsKey(new Integer(cellIndex))) {
                    layoutRows(1, 100, 2);
                    break;
                }
                SaveRecord bagEntry = (SaveRecord) bagTable.get(new Integer(cellIndex));
                if (bagEntry.stackLimit == 0 || bagEntry.stackLimit == -1) {
                    level = 1;
                } else {
                    level = bagEntry.stackLimit;
                }
                layoutRows(1, 4, 2);
                break;
            default:
                layoutRows(1, 100, 2);
        }
    }

    public void resetSelection() {
        if (GameState.getInstance().mainGrid != null && GameState.getInstance().mainGrid.isActive()) {
            // A tab index outside 0 to 4 leaves the mode unchanged.
            switch (listPanel.getIndex()) {
                case 0:
                    MainCanvas.mode = 21;
                    break;
                case 1:
                    MainCanvas.mode = 22;
                    break;
                case 2:
                    MainCanvas.mode = 23;
                    break;
                case 3:
                    MainCanvas.mode = 24;
                    break;
                case 4:
                    MainCanvas.mode = 25;
                    break;
            }
        } else if (GameState.getInstance().petGrid.isActive()) {
            MainCanvas.mode = 10;
        }
    }

    private void initPages() {
        // The buttons are static, so they are loaded once and shared by every instance; later
        // calls only recompute the layout.
        if (menuItems == null) {
            menuItems = new Button[2];
            for (int i = 0; i < menuItems.length; i++) {
                String cacheKey = dictionary1.get(181);
                String base = ImageCache.pathFor(cacheKey, i + "");
                menuItems[i] = ImageCache.load(1, base, cacheKey, cacheKey, "ui");
            }
        }
        // This is the panel height left after the fixed margins and one text row. With mp 320 and
        // fontHeight 12 it is 320 - 38 - 34 - 16 - 2 - 14 = 216, so half is 108 and rowsPerPage
        // becomes (108 - 8) / 12 = 8.
        panelHeight2 = MainCanvas.mp - 38 - 34 - (MainCanvas.fontHeight + 4) - 2 - 14;
        listY2 = 79 + (panelHeight2 >> 1) - MainCanvas.fontHeight - 8;
        rowsPerPage = (panelHeight2 >> 1) - 8;
        rowsPerPage /= MainCanvas.fontHeight;
        // A zero row count would divide by zero; in that case maxScroll keeps its previous value.
        if (rowsPerPage != 0) {
            // The page count is the ceiling of size over rowsPerPage: 10 entries at 4 rows per
            // page give 3 pages, and 8 entries give 2.
            if (GameState.getInstance().shopList.size() % rowsPerPage == 0) {
                maxScroll = (short) (GameState.getInstance().shopList.size() / rowsPerPage);
            } else {
                maxScroll = (short) (GameState.getInstance().shopList.size() / rowsPerPage + 1);
            }
        }
        itemCount = (short) GameState.getInstance().itemList.size();
        // This counts rows of charWidth height in half the panel, less one row and 2 pixels: with
        // a half of 108 and charWidth 12 it is (108 - 14) / 12 = 7.
        visibleRows = (byte) (((panelHeight2 >> 1) - Display.charWidth - 2) / Display.charWidth);
        layoutRows(1, 7, 2);
    }


    public void drawPage(Graphics g) {
        drawText(g, emptyText);
        GameCanvas.getInstance().drawMenuFrame();
        short spacingSmall = 7;
        short spacingLarge = 20;
        ViewFactory.drawGradientBox(spacingLarge, 39 + spacingSmall + 3, MainCanvas.hp - spacingLarge - (spacingSmall << 1) - 6, MainCanvas.fontHeight + 4, new int[]{6577467, 138533}, true);
        ViewFactory.drawText(GameState.getInstance().titleText, spacingLarge + (columnOne >> 1) + 4, 38 + spacingSmall + 4, 5030371, 20);
        ViewFactory.drawText(GameState.getInstance().countText, MainCanvas.hp - spacingLarge + 12 - 4 - spacingSmall, 38 + spacingSmall + 4, 5030371, 24);
        ViewFactory.drawText(GameState.getInstance().priceText, MainCanvas.hp - spacingLarge + 12 - 4 - GameState.getInstance().countText.length() * MainCanvas.titleWidth - MainCanvas.titleWidth - spacingSmall, 38 + spacingSmall + 4, 5030371, 24);
        // This is the y just below the last list row; the page label, the arrow buttons and the
        // separator line are all placed from it.
        int imageY = 41 + MainCanvas.fontHeight + 4 + rowsPerPage * MainCanvas.fontHeight;
        // Pages are counted from 0 internally and shown from 1.
        ViewFactory.drawText("第" + (currentPage + 1) + "页", MainCanvas.hp >> 1, imageY, 5030371, 17);
        GameCanvas.getInstance().drawButtonLayer(g, menuItems[0], 0, 4, (MainCanvas.hp >> 1) - 40, imageY + 7);
        GameCanvas.getInstance().drawButtonLayer(g, menuItems[1], -1, 6, (MainCanvas.hp >> 1) + 40, imageY + 7);
        short spacingMinimal = 3;
        int lineY = imageY + MainCanvas.fontHeight;
        int colorRed = 16711680;
        ViewFactory.drawLine((spacingLarge + (columnOne >> 1)), lineY, MainCanvas.hp - 10 - (spacingSmall << 1) + spacingMinimal, lineY, colorRed);
        if (GameState.getInstance().shopList != null && !GameState.getInstance().shopList.isEmpty()) {
            // Drawing starts at currentPage * rowsPerPage and shows at most rowsPerPage - 1
            // entries; page index 2 with 8 rows per page starts at entry 16.
            drawItemList(g, GameState.getInstance().shopList, (short) (spacingLarge + (columnOne >> 1)), (short) (41 + MainCanvas.fontHeight + 4 + spacingSmall + 4), (short) (currentPage * rowsPerPage), (byte) (rowsPerPage - 1));
        }
        TextLayout.drawAligned(GameState.getInstance().footerText, spacingLarge + (columnOne >> 1), lineY + 2, MainCanvas.hp - spacingLarge * 2, 5030371, 1, true);
        // This centres the scroll bar on x = hp - 10.
        int sbx = 10 + (MainCanvas.hp - 20) - (ScrollBar.width >> 1);
        int sbyTop = listY2 + MainCanvas.fontHeight;
        int sbyBottom = sbyTop + ((panelHeight2 >> 1) - MainCanvas.fontHeight - 2);
        GameCanvas.getInstance().drawScrollBar(g, sbx, sbyTop, sbyBottom, visibleRows, itemCount, getSelectedIndex());
        drawMenuList(g, menuMode, GameState.getInstance().itemList, (short) 20, (short) (imageY + (MainCanvas.fontHeight << 1) + 2), selectedIndex, scrollOffset3, visibleRows);
    }


    private void drawItemList(Graphics g, Vector list, short x, short y, short startIndex, byte maxItems) {
        short i;
        short itemX = (short) (x + 2);
        int count = maxItems;
        byte itemHeight = MainCanvas.fontHeight;
        // When the whole list fits in fewer rows than maxItems, the page start is ignored and
        // drawing begins at entry 0.
        if (count > list.size()) {
            count = list.size();
            startIndex = 0;
            int verticalStartIndex = 0;
        }
        for (i = 0; i < count; i++) {
            // Drawing stops at the end of the list on a partial last page.
            if (i + startIndex > list.size() - 1) {
                return;
            }
            ShopEntry item = (ShopEntry) list.elementAt(i + startIndex);
            String itemName = item.name;
            short itemLimit = item.total;
            short itemCount = item.owned;
            short itemPrice = item.price;

            // Entries whose owned count has reached total are drawn in the second colour.
            int tempColor = (item.owned == item.total) ? 1110603 : 5030371;
            int maxWidth = (MainCanvas.hp >> 1) - itemX;
            TextLayout.drawAligned(itemName, itemX, y + i * MainCanvas.fontHeight, maxWidth, tempColor, 1, true);
            TextLayout.drawAligned("" + itemCount + "/" + itemLimit, (MainCanvas.hp - 20 + 12 - 4) - GameState.getInstance().countText.length() * MainCanvas.titleWidth - MainCanvas.titleWidth - 7, y + i * MainCanvas.fontHeight, GameState.getInstance().priceText.length() * (MainCanvas.titleWidth << 2), tempColor, 2, true);
            TextLayout.drawAligned("" + itemPrice, (MainCanvas.hp - 20 + 12 - 4) - MainCanvas.titleWidth - 7, y + i * MainCanvas.fontHeight, GameState.getInstance().countText.length() * (MainCanvas.titleWidth << 2), tempColor, 2, true);
        }
    }

    private void drawItem(Graphics g, ShopEntry item, short itemX, short itemY, short itemWidth, short itemHeight) {
        int nameColor;
        // As a side effect, this stores the scroll bar width, or 0 when the bar is hidden, so the
        // status text moves left of the bar.
        scrollOffset2 = GameCanvas.getInstance().showScrollBar ? (int) ScrollBar.width : 0;
        short iconId = item.imageId;
        String reward = item.label;
        // A claimed value of 0 means not yet claimed; any other value draws as claimed in the
        // second colour.
        nameColor = (item.claimed == 0) ? 5030371 : 1110603;
        Image icon = ActionManager.getInstance().loadImage(iconId);
        // Nothing of the entry is drawn while its icon is not loaded.
        if (icon != null) {
            ActionManager.getInstance().drawImage(g, icon, itemX, itemY, (byte) 20);
            TextLayout.drawAligned(reward, itemX + icon.getWidth() + 2, itemY, (MainCanvas.hp >> 1) - 20, nameColor, 1, itemWidth == itemHeight);
            ViewFactory.drawText((item.claimed == 0 ? "待领取" : "已领取"), MainCanvas.hp - 20 + 12 - 4 - 2 - scrollOffset2 - 9, itemY, nameColor, 24);
        }
    }


    public SpriteObject getItemById(int itemId) {
        SpriteObject item = null;
        // An id of zero or less returns null without a lookup.
        if (GameState.getInstance().spriteTable != null && itemId > 0) {
            item = (SpriteObject) GameState.getInstance().spriteTable.get(new Integer(itemId));
        }
        return item;
    }

    public void initScrollBar() {
        GameState.getInstance().tabGrid = new GridPanel(4, 58, (MainCanvas.hp - 40), 40, 3, false);
    }

    private void drawScrollBar(Graphics g) {
        GameState.getInstance().tabGrid.paintCells(GameState.getInstance().gridCells);
    }

    private void handleInput() {
        if (GameState.getInstance().pointerDown) {
            byte prevTab = listPanel.getIndex();
            listPanel.update();
            GameState.getInstance().mainGrid.handleInput();
            GameState.getInstance().tabGrid.handleInput();
            if (GameState.getInstance().mainGrid.isActive()) {
                GameState.getInstance().pendingState = 2;
                getInstance().setHighlight(1);
            }
            if (listPanel.changed && prevTab != listPanel.getIndex()) {
                getInstance().setHighlight(2);
                menuChoice = listPanel.getIndex();
                applyTabChange();
            }
            // This is checked after the main grid, so when the tab grid is active it wins:
            // pendingState ends as 1, the main grid is switched off and the list change flag is
            // cleared.
            if (GameState.getInstance().tabGrid != null && GameState.getInstance().tabGrid.isActive()) {
                GameState.getInstance().mainGrid.setActive(false);
                GameState.getInstance().tabGrid.setActive(true);
                listPanel.changed = false;
                GameState.getInstance().pendingState = 1;
                applyFilter(GameState.getInstance().gridCells, GameState.getInstance().tabGrid.getCellIndex());
            }
        } else {
            byte prevIndex3 = listPanel.getIndex();
            if (GameState.getInstance().keyPressed) {
                listPanel.update();
                GameState.getInstance().mainGrid.handleInput();
                if (GameState.getInstance().mainGrid.isActive()) {
                    selectEntry(GameState.getInstance().equipTable, GameState.getInstance().mainGrid.getCellIndex());
                    getInstance().setHighlight(1);
                }
                if (listPanel.changed && !blocked && prevIndex3 != listPanel.getIndex()) {
                    menuChoice = listPanel.getIndex();
                    // On key input a tab change is applied only for choices 1 and 5; other tabs
                    // only update menuChoice.
                    if (menuChoice == 1 || menuChoice == 5) {
                        getInstance().setHighlight(2);
                        applyTabChange();
                    }
                }
            } else {
                // While blocked, neither the dialog nor the tab list advances, and tab changes are
                // ignored.
                if (!blocked) {
                    dialog.update();
                    listPanel.update();
                }
                GameState.getInstance().mainGrid.handleInput();
                if (GameState.getInstance().mainGrid.isActive()) {
                    getInstance().setHighlight(1);
                }
                if (listPanel.changed && !blocked && prevIndex3 != listPanel.getIndex()) {
                    getInstance().setHighlight(2);
                    menuChoice = listPanel.getIndex();
                    applyTabChange();
                }
                // A finished dialog resets the choice to 0 and the highlight, then is reopened.
                if (dialog.isFinished()) {
                    menuChoice = 0;
                    getInstance().setHighlight(0);
                    dialog.update();
                    dialog.setOpen(true);
                }
            }
        }
    }

    private void drawPanel2(Graphics g) {
        if (GameState.getInstance().backdrop != null) {
            ViewFactory.drawGradientBox((MainCanvas.hp - 80) >> 1, 58, 80, 90, new int[]{11301955, 14995858}, true);
            int barAreaHeight = 63;
            int barAreaWidth = 8;
            int verticalSpacing = 1;
            ViewFactory.drawGradientBox(((MainCanvas.hp - 80) >> 1) - 24 - verticalSpacing, 67, 10, barAreaHeight + (verticalSpacing << 1), new int[]{12279846}, false);
            // This guards the division below; when max is zero or less, only the empty frame is
            // drawn.
            if (Settings.max > 0) {
                int filledHeight = barAreaHeight;
                int remainingHeight = (filledHeight * Settings.value) / Settings.max;
                int barX = ((MainCanvas.hp - 80) >> 1) - 24;
                int barY = 58 + 9 + verticalSpacing;

                // 三段底色，再用白色遮住未填充的部分
                ViewFactory.fillRect(barX, barY, barAreaWidth, barAreaHeight / 3, 6244503);
                ViewFactory.fillRect(barX, barY + barAreaHeight / 3, barAreaWidth, barAreaHeight / 3, 10603566);
                ViewFactory.fillRect(barX, barY + ((barAreaHeight / 3) << 1), barAreaWidth, barAreaHeight / 3, 15925252);
                // The white rectangle covers the bar from the top, so the coloured part grows
                // upward from the bottom. With value 21 and max 63, remainingHeight is 21 and the
                // top 42 pixels are whited out.
                ViewFactory.fillRect(barX, barY, barAreaWidth, filledHeight - remainingHeight, 0xFFFFFF);
            }

            GameState.getInstance().backdrop.draw(g, (MainCanvas.hp >> 1), 103);
        }
    }

    public void selectEntry(Hashtable extra, int offset) {
        if (extra == null || extra.isEmpty()) {
            return;
        }
        SaveRecord data = (SaveRecord) extra.get(new Integer(offset));
        // A key with no record is ignored; otherwise the hint is shown before the filter is
        // applied.
        if (data != null) {
            HudController.getInstance().showHint(data.attributeBits);
            applyFilter(extra, offset);
        }
    }

    public void selectFirstEntry() {
        // This runs only on key input, with a pending refresh, an existing main grid and a
        // non-empty equip table.
        if (!GameState.getInstance().keyPressed || getInstance().listPanel == null || GameState.getInstance().mainGrid == null || !GameState.getInstance().pendingRefresh || GameState.getInstance().equipTable == null || GameState.getInstance().equipTable.isEmpty()) {
            return;
        }
        getInstance().listPanel.changed = false;
        int cellIndex = 0;
        // This scans indices 0 to maxIndex - 1 for the first present record. The cursor goes to
        // that record's formatVersion, not to the loop index; if no record is found it stays at 0.
        for (int i = 0; i < GameState.getInstance().maxIndex; i++) {
            SaveRecord btnData = (SaveRecord) GameState.getInstance().equipTable.get(new Integer(i));
            if (btnData != null) {
                cellIndex = btnData.formatVersion;
                break;
            }
        }
        GameState.getInstance().mainGrid.setCursor((byte) cellIndex, true);
        getInstance().selectEntry(GameState.getInstance().equipTable, cellIndex);
        // Clearing the flag makes this run once per refresh request; later calls return at the
        // guard until pendingRefresh is set again.
        GameState.getInstance().pendingRefresh = false;
    }

    public void enterScreen() {
        short buttonSize = 4;
        int margin = 20;
        // The upgrade table is created only when missing, so an existing one is kept.
        if (GameState.getInstance().upgradeTable == null) {
            GameState.getInstance().upgradeTable = new Hashtable();
        }

        GameState.getInstance().equipGrid = new GridPanel(buttonSize, 58, MainCanvas.hp - (margin << 1), 40, 1, false);

        // The detail box sits at y 98 and is four text rows high.
        detailY = 98;
        detailWidth = MainCanvas.hp - (margin << 1);
        detailHeight = MainCanvas.fontHeight * 4;

        // The main grid starts 10 pixels below the detail box and fills down to the bottom margin.
        // With mp 320 and fontHeight 12 its height is 320 - 38 - (98 + 48) - 20 = 116.
        GameState.getInstance().mainGrid = new GridPanel(buttonSize, (detailY + detailHeight + 10), Display.listX, (short) (MainCanvas.mp - 38 - (detailY + detailHeight) - 20), GameState.getInstance().maxIndex, false);
        GameState.getInstance().mainGrid.setActive(true);

        getInstance().showEntries(GameState.getInstance().equipTable, 0);
    }

    public void drawEquipPanel(Graphics g) {
        String title = GameState.getInstance().tradeMode == GameState.getInstance().modeUnbind ? "装备解绑" : "装备兑换";
        drawText(g, title);
        GameState.getInstance().equipGrid.paintCells(GameState.getInstance().upgradeTable);
        ViewFactory.drawGradientBox(20, detailY, detailWidth, detailHeight, new int[]{12026667, 14995858, 14995858, 16642234}, true);
        if (GameState.getInstance().upgradeTable != null && !GameState.getInstance().upgradeTable.isEmpty()) {
            // The detail text always describes the record in cell 0 of the upgrade table, and it
            // is rebuilt on every paint.
            SaveRecord upUnit = (SaveRecord) GameState.getInstance().upgradeTable.get(new Integer(0));
            if (GameState.getInstance().tradeMode == GameState.getInstance().modeUnbind) {
                // A classMask of 1 marks equipment that can be unbound; hitCount is shown as its
                // cost.
                if (upUnit.classMask == 1) {
                    detailText = "该装备可解绑。\n解绑该装备需花费：\n" + upUnit.hitCount + "金币";
                } else {
                    detailText = "该装备无需解绑";
                }
            } else if (GameState.getInstance().tradeMode == GameState.getInstance().modeExchange) {
                if (upUnit.optionNames == null || upUnit.blobData == null) {
                    detailText = "当日剩余兑换次数：" + GameState.getInstance().exchangeLeft + "\n" + "该装备不能兑换";
                } else {
                    detailText = "当日剩余兑换次数：" + GameState.getInstance().exchangeLeft + "\n" + "可兑换以下物品：\n";
                    // optionNames[i] is paired with blobData[i], so blobData must be at least as
                    // long as optionNames.
                    for (int i = 0; i < upUnit.optionNames.length; i++) {
                        detailText += upUnit.optionNames[i] + ":" + upUnit.blobData[i] + "\n";
                    }
                }
            }
            TextLayout.drawParagraph(g, detailText, 22, detailY + 2, detailWidth - 4, detailHeight - 8, 14676129, 20);
        } else {
            // With an empty upgrade table only exchange mode shows text, which is the remaining
            // exchange count; unbind mode leaves the box blank.
            if (GameState.getInstance().tradeMode == GameState.getInstance().modeExchange) {
                detailText = "当日剩余兑换次数：" + GameState.getInstance().exchangeLeft + "\n";

                TextLayout.drawParagraph(g, detailText, 22, detailY + 2, detailWidth - 4, detailHeight - 8, 14676129, 20);
            }
        }
        GameState.getInstance().mainGrid.paintCells(GameState.getInstance().equipTable);
        if (GameState.getInstance().mainGrid.isActive()) {
            GameState.getInstance().mainGrid.refresh();
        }

    }

    /**
     * This drops both grids, their tables and the detail text, and resets tradeMode to 0;
     * enterScreen must run again before the equip panel is drawn or takes input.
     */
    public void exitScreen() {
        GameState.getInstance().equipGrid = null;

        GameState.getInstance().upgradeTable = null;
        GameState.getInstance().mainGrid = null;
        GameState.getInstance().equipTable = null;
        GameState.getInstance().lastTable = null;
        detailText = null;
        GameState.getInstance().tradeMode = 0;
    }

    private void handleEquipInput() {
        GameState.getInstance().mainGrid.handleInput();
        GameState.getInstance().equipGrid.handleInput();
        // The main grid is tested first, so if both grids report active, the main grid keeps
        // focus. The filter always uses the table that belongs to the focused grid.
        if (GameState.getInstance().mainGrid.isActive()) {
            GameState.getInstance().mainGrid.setActive(true);
            GameState.getInstance().equipGrid.setActive(false);
            applyFilter(GameState.getInstance().equipTable, GameState.getInstance().mainGrid.getCellIndex());
        } else if (GameState.getInstance().equipGrid.isActive()) {
            GameState.getInstance().mainGrid.setActive(false);
            GameState.getInstance().equipGrid.setActive(true);
            applyFilter(GameState.getInstance().upgradeTable, GameState.getInstance().equipGrid.getCellIndex());
        }

    }

}
