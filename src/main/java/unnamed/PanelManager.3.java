package unnamed;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PanelManager
implements Screen {
    /**
     * Instance fields initialise in textual order, so this dictionary must stay declared above
     * every label that calls get on it; otherwise those calls would run on a null reference.
     */
    final TextDictionary uiDict = new TextDictionary("MenuUIDict.bin");
    public boolean active2 = false;
    public boolean stateFlag;
    public boolean modeFlag;
    public final String headerLabel = this.uiDict.get(13);
    private final String promptLabel = this.uiDict.get(42);
    /**
     * These are static, so they are loaded once and shared by every PanelManager.
     */
    public static ResourceLoader[] sharedSprites = null;
    public static ResourceLoader synthBackground = null;
    public static ResourceLoader buttonImage = null;
    public ResourceLoader[] synthCommandSprites;
    public final String actionLabelH = this.uiDict.get(52);
    public final String durationTitle = "\u9053\u5177\u65f6\u6548";
    public final String actionLabelR = this.uiDict.get(60);
    public final String actionLabelS = this.uiDict.get(61);
    public final String renameLabel = "\u5ba0\u7269\u66f4\u540d";
    public final String addEquipLabel = "\u6dfb\u52a0\u88c5\u5907";
    public final String actionLabelG = this.uiDict.get(67);
    public final String actionLabelH2 = this.uiDict.get(68);
    public final String actionLabelX = this.uiDict.get(84);
    public final String actionLabelY = this.uiDict.get(85);
    public final String backText = this.uiDict.get(86);
    public final String actionLabelAm = this.uiDict.get(99);
    public final String helpText = this.uiDict.get(136);
    public short selectedIndex;
    public short scrollOffset;
    public byte visibleRows;
    public byte maxVisibleRows;
    public byte menuMode;
    private short titleX;
    public String caption = "";
    public String[] tabNames;
    public String[] fieldLines;
    public String titleText;
    public String[] fieldValues;
    public byte tabState;
    private String extraText;
    public byte tabIndex;
    private short rowTop;
    public boolean hasItems;
    public Cursor listPanel = new Cursor();
    public TextPanel infoBox;
    private Image cachedImage;
    private short rowHeight;
    private String[] cachedOptions;
    public byte feedTab;
    private CellTable mainPanel;
    private short cellColumns = 6;
    private short cellRows = 1;
    /**
     * There is one weight per layout column, six in all to match cellColumns, and each set sums to
     * 100. Screens 250 pixels high or less give the second column more room (50 instead of 40).
     */
    private short[] panelWeights = AppSettings.screenHeight <= 250 ? new short[]{10, 50, 15, 15, 0, 10} : new short[]{10, 40, 10, 25, 5, 10};
    private short[] panelSizes = new short[]{1};
    public StatPanel dialog;
    public boolean hasMaterials;
    public boolean smeltingStarted = false;
    public ResourceLoader[] inlaySprites;
    private int inlayY;
    public int slotSize = 20;
    private int gapWidth = 3;
    public GridPanel inlayGrid;
    private int contentX;
    private int contentY;
    private int contentWidth;
    private int contentHeight;
    private int gridX;
    private int gridY;
    private int gridWidth;
    private int gridHeight;
    private boolean blocked;
    /**
     * This is static, so the inlay mode is shared by all instances. It picks both the slot rule
     * and the title.
     */
    public static byte inlayMode;
    public int labelOffset;
    public byte leftColumnMode;
    public int currentTab;
    private CellTable layout;
    int stageIndex;

    private void drawMainPanel(Graphics graphics) {
        this.drawText(graphics, this.caption);
        int margin = 7;
        int left = 10 + margin;
        int top = 38 + margin;
        int width = AppSettings.screenWidth - 2 * left;
        int height = this.mainPanel.getCell(3, 1).getHeight() - top + 4;
        GameCanvas.getInstance().fillPanel(left, top, width, height);
        this.listPanel.paint(graphics);
        int listHeight = AppSettings.screenHeight - this.listPanel.height - 34 - margin;
        GameCanvas.getInstance().fillPanel(left, this.listPanel.height, width, listHeight);
        // In mode 45 during an exchange the scroll bar replaces the stat dialog. During any dialog
        // the stat panel is not drawn.
        if (this.menuMode == 45 && GameState.getInstance().inExchange) {
            this.drawScrollBar(graphics);
        } else if (!GameState.getInstance().inDialog) {
            this.dialog.paint(graphics);
            this.dialog.paint(graphics, GameState.getInstance().dialogMode);
        }
        if (GameState.getInstance().inDialog && !GameState.getInstance().inExchange) {
            this.drawDialogPanel(graphics);
        }
        GameState.getInstance().itemGrid.update(GameState.getInstance().selectedSlot);
        // Modes -35 and -72 use the alternate index, and all other modes use the normal one.
        GameState.getInstance().itemGrid.update(this.menuMode == -35 || this.menuMode == -72 ? GameState.getInstance().altIndex : GameState.getInstance().normalIndex);
        if (GameState.getInstance().itemGrid.isActive()) {
            GameState.getInstance().itemGrid.refresh();
        }
        this.drawPanelFrame(graphics, Avatar.frameIndex, -1, this.titleX, true);
    }

    public void buildLayout() {
        // The main table must be built first. The list, dialog and item grid below all take their
        // positions from its cell heights.
        this.mainPanel = new CellTable((short)0, (short)0, AppSettings.screenWidth, AppSettings.screenHeight, this.cellColumns, this.cellRows, this.panelWeights, this.panelSizes);
        this.listPanel.setArea((short)8, (short)(this.mainPanel.getCell(3, 1).getHeight() + 10), (short)(ResourceIds.panelWidth - 8), (short)22, this.tabNames, this.tabIndex);
        this.dialog = new StatPanel((short)((AppSettings.screenWidth >> 1) - 115 + 20), (short)(this.mainPanel.getCell(2, 1).getHeight() + 20), true, true, true, false);
        this.dialog.setPosition((AppSettings.screenWidth >> 1) + 20 + 2, (short)(this.mainPanel.getCell(2, 1).getHeight() + 8) + 10, 1);
        // The item grid lives in GameState, so every screen that reads GameState.itemGrid sees
        // this new instance.
        GameState.getInstance().itemGrid = new GridPanel(4, this.mainPanel.getCell(4, 1).getHeight() + 10, ResourceIds.panelWidth, (short)(AppSettings.screenHeight - 38 - this.listPanel.height - 20), GameState.getInstance().selectedSlot, false);
        // A savedIndex of -1 means there is no earlier selection to restore.
        if (GameState.getInstance().savedIndex != -1) {
            GameState.getInstance().itemGrid.select(GameState.getInstance().savedIndex, true);
        }
        if (this.blocked) {
            GameCanvas.getInstance().setMenuActive(true);
            Panel.getInstance().show((byte)1, (byte)0, 0, -1, (byte)0);
            this.listPanel.visible = false;
            GameState.getInstance().itemGrid.update(true);
            this.setDescription(AppState.speedLabel);
        } else {
            // The tab list shows only when no earlier grid selection is being restored.
            this.listPanel.visible = GameState.getInstance().savedIndex == -1;
        }
        // The flag is cleared right after the reset, so the list resets once per request, not on
        // every layout.
        if (GameState.getInstance().needsReset) {
            this.listPanel.reset();
            GameState.getInstance().needsReset = false;
        }
    }

    public void drawSmeltPanel(Graphics graphics) {
        GameCanvas.getInstance().drawTitledPanelAlt(graphics, this.caption, 14676129, this.fieldLines == null ? 0 : this.fieldLines.length, this.getSelectedIndex(), this.visibleRows);
        int margin = 7;
        int left = 10 + margin;
        int top = 38 + margin;
        int baseX = AppSettings.screenWidth >> 1;
        int baseY = 150;
        // Sprites load lazily on first draw. The command sprites belong to this instance. The
        // background and button are static and shared by all instances.
        if (this.synthCommandSprites == null) {
            String name = "synthCommond";
            this.synthCommandSprites = new ResourceLoader[2];
            for (int i = 0; i < 2; ++i) {
                this.synthCommandSprites[i] = ImageCache.load(1, ImageCache.imageKey(name, name), name, name, "ui");
                this.synthCommandSprites[i].setFrame(i);
            }
        }
        if (synthBackground == null) {
            String name = "synthbg";
            synthBackground = ImageCache.load(1, name, name, name, "ui");
        }
        if (buttonImage == null) {
            String name = "synthbtn";
            buttonImage = ImageCache.load(1, name, name, name, "ui");
            buttonImage.setFrame(1);
        }
        synthBackground.draw(graphics, 0, 0, baseX, baseY);
        buttonImage.draw(graphics, 0, 0, baseX, baseY);
        buttonImage.draw(graphics, baseX, baseY);
        buttonImage.release();
        for (int slot = 0; slot < 5; ++slot) {
            // Slots 0 to 4 are drawn only when the map exists and holds that slot's key. Empty
            // slots are skipped.
            if (GameState.getInstance().itemsById == null || !GameState.getInstance().itemsById.containsKey(new Integer(slot))) continue;
            SaveRecord saveRecord = (SaveRecord)GameState.getInstance().itemsById.get(new Integer(slot));
            ViewFactory.drawImage(ActionManager.getInstance().getIcon(saveRecord.categoryCode), ResourceIds.positions[slot][0] + baseX, ResourceIds.positions[slot][1] + baseY + 3, 0);
            int count = PanelManager.getInstance().counts[slot];
            // A count of one or less shows the icon with no number.
            if (count <= 1) continue;
            ActionManager.getInstance().drawCount(graphics, count, ResourceIds.positions[slot][0] + baseX, ResourceIds.positions[slot][1] + baseY + 11);
        }
        if (this.listPanel != null && GameState.getInstance().itemGrid != null && GameState.getInstance().itemData != null) {
            this.listPanel.paint(graphics);
            byte slotType = GameState.getInstance().slotTypes[this.listPanel.getIndex()];
            GameState.getInstance().itemGrid.update(slotType);
            String slotName = GameState.getInstance().slotNames[this.listPanel.getIndex()];
            if (GameState.getInstance().itemData.containsKey(slotName)) {
                Hashtable items = (Hashtable)GameState.getInstance().itemData.get(slotName);
                if (items != null) {
                    GameState.getInstance().itemGrid.update(items);
                }
            }
        }
        if (GameState.getInstance().itemGrid != null && GameState.getInstance().itemGrid.isActive()) {
            GameState.getInstance().itemGrid.refresh();
        }
        this.synthCommandSprites[1].draw(graphics, 0, 2, baseX, baseY + 25);
        if (this.hasMaterials) {
            // A tabState of 5 selects the smelt button. Values 0 to 4 index a material slot in
            // ResourceIds.positions, which then gets the red outline.
            if (this.tabState == 5) {
                if (this.smeltingStarted) {
                    // The running frame shows only while stageIndex is from 1 to 19. Outside that
                    // range the started flag is dropped, so the next frame draws the idle button.
                    if (this.stageIndex >= 1 && this.stageIndex < 20) {
                        this.synthCommandSprites[1].draw(graphics, baseX, baseY + 25);
                    } else {
                        this.smeltingStarted = false;
                    }
                } else {
                    this.synthCommandSprites[0].draw(graphics, 0, 0, baseX, baseY + 25);
                }
            } else {
                // The 16x16 outline uses the same +3 vertical offset as the slot icons, so it sits
                // over the icon.
                ViewFactory.drawHighlight(baseX + ResourceIds.positions[this.tabState][0], baseY + 3 + ResourceIds.positions[this.tabState][1], 16, 16, 0xFF0000);
            }
        }
        ViewFactory.drawString("\u7194\u70bc", baseX - 11, baseY + 17, 0xFFFFFF, 0);
        this.drawPanelFrame(graphics, Avatar.frameIndex, -1, this.titleX + 1, true);
    }

    public void drawDetail(Graphics graphics) {
        GameCanvas.getInstance().drawTitledPanelAlt(graphics, this.caption, 14676129, this.fieldLines == null ? 0 : this.fieldLines.length, this.getSelectedIndex(), this.visibleRows);
        int margin = 7;
        int left = 10 + margin;
        GameCanvas.getInstance().fillPanel(left, 38 + margin, AppSettings.screenWidth - left * 2, (AppSettings.screenHeight - 38 >> 1) - 40);
        GameCanvas.getInstance().fillPanel(left, (AppSettings.screenHeight >> 1) - 10, AppSettings.screenWidth - left * 2, (AppSettings.screenHeight >> 1) - 38);
        GameState.getInstance().detailGrid.update(GameState.getInstance().rowTopState);
        GameState.getInstance().detailGrid.update(GameState.getInstance().detailIndex);
        if (this.listPanel != null && GameState.getInstance().itemGrid != null) {
            this.listPanel.paint(graphics);
            byte slotType = GameState.getInstance().slotTypes[this.listPanel.getIndex()];
            GameState.getInstance().itemGrid.update(slotType);
            String slotName = GameState.getInstance().slotNames[this.listPanel.getIndex()];
            Hashtable items = (Hashtable)GameState.getInstance().itemData.get(slotName);
            if (items != null) {
                GameState.getInstance().itemGrid.update(items);
            }
        }
        // Only one grid refreshes per frame, and the detail grid takes precedence over the item
        // grid.
        if (GameState.getInstance().detailGrid.isActive()) {
            GameState.getInstance().detailGrid.refresh();
        } else if (GameState.getInstance().itemGrid.isActive()) {
            GameState.getInstance().itemGrid.refresh();
        }
        this.drawPanelFrame(graphics, Avatar.frameIndex, -1, this.titleX + 1, true);
    }

    public void drawEquipScreen(Graphics graphics) {
        GameCanvas.getInstance().drawTitledPanelAlt(graphics, this.caption, 14676129, this.fieldLines == null ? 0 : this.fieldLines.length, this.getSelectedIndex(), this.visibleRows);
        GameState.getInstance().categoryTabs.paint(graphics);
        int left = 10 + 7;
        int tabsBottom = GameState.getInstance().categoryTabs.height;
        int width = AppSettings.screenWidth - 2 * left;
        int height = (AppSettings.screenHeight >> 1) - tabsBottom - 8;
        GameCanvas.getInstance().fillPanel(left, tabsBottom, width, height);
        Hashtable category = (Hashtable)GameState.getInstance().categoryData.get(new Integer(GameState.getInstance().categoryTabs.getIndex()));
        int size = category == null ? 0 : category.size();
        // at least 16 cells, otherwise rounded up to whole rows of eight
        int cellCount = size < 16 ? 16 : size / 8 * 8 + (size % 8 == 0 ? 0 : 8);
        // For example, 5 entries give 16 cells, 17 give 24, and 24 stay at 24.
        GameState.getInstance().detailGrid.update(cellCount);
        if (category != null) {
            GameState.getInstance().detailGrid.update(category);
        }
        this.listPanel.paint(graphics);
        int listTop = this.listPanel.height;
        int listHeight = AppSettings.screenHeight - listTop - 34 - 8;
        GameCanvas.getInstance().fillPanel(left, listTop, width, listHeight);
        byte slotType = GameState.getInstance().slotTypes[this.listPanel.getIndex()];
        GameState.getInstance().itemGrid.update(slotType);
        String slotName = GameState.getInstance().slotNames[this.listPanel.getIndex()];
        Hashtable items = (Hashtable)GameState.getInstance().itemData.get(slotName);
        if (items != null) {
            GameState.getInstance().itemGrid.update(items);
        }
        if (GameState.getInstance().detailGrid.isActive()) {
            GameState.getInstance().detailGrid.refresh();
        } else if (GameState.getInstance().itemGrid.isActive()) {
            GameState.getInstance().itemGrid.refresh();
        }
        this.drawPanelFrame(graphics, Avatar.frameIndex, -1, this.titleX + 1, true);
    }

    public void drawEquipInfo(Graphics graphics) {
        int textColor = 5030371;
        this.drawTitledPanel(graphics, AppState.infoTitle);
        int areaHeight = AppSettings.screenHeight - 34 - (this.listPanel.height + 3) - 3;
        // The area below the tab list is split in half. lowerTop is the start of the second half,
        // shifted by half a font height.
        int lowerTop = this.listPanel.height + (areaHeight >> 1) + (AppSettings.fontHeight >> 1);
        ViewFactory.drawGradientBox(23, this.listPanel.height + 6 - 1, this.layout.getCell(2, 1).getWidth() - 40 - 6, (areaHeight >> 1) - 6 - (AppSettings.fontHeight >> 1) + 4, new int[]{2896429, 137247}, true);
        GameState.getInstance().itemGrid.update((Hashtable)GameState.getInstance().labelMap.get(new Integer(this.listPanel.getIndex())));
        ViewFactory.drawGradientBox(23, lowerTop, this.layout.getCell(2, 1).getWidth() - 40 - 6, (areaHeight >> 1) - 9 - (AppSettings.fontHeight >> 1), new int[]{2896429, 137247}, true);
        AppContext.drawText(GameState.notice, 23, this.listPanel.height + (areaHeight >> 1) + 3 - (AppSettings.fontHeight >> 1) - 2, this.layout.getCell(2, 1).getWidth() - 20 - 52, 0xFF0000, 0, true);
        AppContext.drawLines(graphics, this.fieldValues, 26, lowerTop + 6, (areaHeight >> 1) - 9 - (AppSettings.fontHeight >> 1) - 4, textColor, 20);
        this.drawFooterBar(graphics, AppSettings.selectedIndex, -1, this.titleX, false);
    }

    public void drawSelectionPanel(Graphics graphics, byte mode) {
        int textColor = 5030371;
        GameCanvas.getInstance().drawDialogFrame(graphics, this.caption);
        int quarter = AppSettings.screenHeight >> 2;
        GameCanvas.getInstance().fillPanel(17, 41, this.layout.getCell(2, 1).getWidth() - 20 - 14, quarter);
        AppContext.drawLines(graphics, this.fieldValues, 23, 44, quarter - 6, textColor, 20);
        int listTop = 38 + quarter + 3 + 5;
        int listHeight = AppSettings.screenHeight - listTop - 38;
        // The row count follows from the space left under the upper box. For a 320-high screen,
        // quarter is 80, listTop is 126 and listHeight is 156. With a 16-pixel font that gives 9
        // rows, since the division truncates.
        this.visibleRows = (byte)(listHeight / AppSettings.fontHeight);
        GameCanvas.getInstance().fillPanel(17, listTop, this.layout.getCell(2, 1).getWidth() - 20 - 14, listHeight);
        // Without a prompt image the option list is drawn. With one, the image is centred and the
        // instruction text is wrapped beneath it.
        if (GameState.promptImage == null) {
            this.drawRows(graphics, mode, GameState.getInstance().menuList, (short)24, (short)(38 + quarter + 3 + 26 - 8), this.selectedIndex, this.scrollOffset, this.visibleRows);
        } else {
            int imageX = (AppSettings.screenWidth - GameState.promptImage.getWidth()) / 2;
            int imageHeight = GameState.promptImage.getHeight();
            ViewFactory.drawImage(GameState.promptImage, imageX, (short)(38 + quarter + 3 + 26), 20);
            AppContext.drawLines(graphics, AppContext.wrap("\u70b9\u51fb\u786e\u5b9a\u6309\u94ae\u8f93\u5165\u4e0a\u9762\u7684\u9a8c\u8bc1\u7801", AppSettings.screenWidth - 60), 49, 38 + quarter + 3 + 26 + imageHeight, quarter - 6, textColor, 20);
        }
        this.drawFooterBar(graphics, AppSettings.selectedIndex, -1, this.titleX, false);
    }

    public void drawButtons(Graphics graphics) {
        int textColor = 5030371;
        GameCanvas.getInstance().drawDialogFrame(graphics, this.caption);
        GameCanvas.getInstance().drawMenuFrame();
        int quarter = AppSettings.screenHeight >> 2;
        AppContext.drawLines(graphics, this.fieldValues, 30, 52, AppSettings.screenHeight - 72 - 38, textColor, 20);
        this.drawFooterBar(graphics, AppSettings.selectedIndex, -1, this.titleX, false);
    }

    public void drawCursor(Graphics graphics) {
        GameCanvas.getInstance().drawDialogFrame(graphics, this.caption);
        GameCanvas.getInstance().drawMenuFrame();
        if (this.fieldValues != null) {
            this.infoBox.setItems(this.fieldValues);
            this.infoBox.paint(graphics);
        }
        this.drawFooterBar(graphics, AppSettings.selectedIndex, -1, this.titleX, false);
    }

    public void computeRowLayout() {
        // The popup is hidden before the rows are laid out again.
        GameState.popup.setVisible(false);
        short half = (short)(AppSettings.screenHeight / 2);
        // The line count is the values, the list lines and one title line, cast to byte.
        // fieldLines is always dereferenced here. In this branch fieldValues.length is read too,
        // so fieldValues must not be null whenever the count exceeds maxLines.
        if ((byte)((this.fieldValues != null ? this.fieldValues.length : 0) + this.fieldLines.length + 1) > AppSettings.maxLines) {
            // This is how many text lines fit in the upper half below the header.
            byte fitLines = (byte)((half - AppSettings.fontHeight - AppSettings.rectX) / AppSettings.fontHeight);
            if (this.fieldValues.length > fitLines) {
                // If the values overflow the upper half, the list starts one line below the middle
                // of the screen.
                this.rowTop = (short)(half + AppSettings.fontHeight);
            } else {
                // Otherwise the list starts right after the values, with one line of space.
                this.rowTop = (short)(AppSettings.fontHeight + AppSettings.rectX + (this.fieldValues.length + 1) * AppSettings.fontHeight);
            }
            // The rows that fit between rowTop and the footer, with 48 pixels kept for the footer
            // and margin.
            this.maxVisibleRows = (byte)((AppSettings.screenHeight - this.rowTop - 40 - 8) / ResourceIds.lineHeight);
        } else {
            if (this.fieldValues == null) {
                this.rowTop = (short)(AppSettings.fontHeight + AppSettings.rectX);
            } else {
                this.rowTop = (short)(AppSettings.screenHeight >> 1);
            }
            // Everything fits, so every line is visible and the list never scrolls.
            this.maxVisibleRows = (byte)this.fieldLines.length;
        }
    }

    public void drawListScreen(Graphics graphics) {
        GameCanvas.getInstance().drawTitledPanelAlt(graphics, this.caption, 14676129, this.fieldLines == null ? 0 : this.fieldLines.length, this.getSelectedIndex(), this.visibleRows);
        int margin = 7;
        int left = 10 + margin;
        int top = 38 + margin;
        int width = AppSettings.screenWidth - 2 * left;
        int height = AppSettings.screenHeight - this.rowTop - top - 10;
        GameCanvas.getInstance().fillPanel(left, top, width, height);
        if (this.titleText != null && !this.titleText.equals("")) {
            int textWidth = AppSettings.menuFont.stringWidth(this.titleText) + 10;
            byte textHeight = AppSettings.fontHeight;
            int textX = AppSettings.screenWidth - textWidth >> 1;
            int textY = AppSettings.screenHeight - textHeight - 10;
            ViewFactory.drawFramedText(this.titleText, textX, textY, textWidth, textHeight, (short)3, 0xFFFFFF);
        }
        GameCanvas.getInstance().fillPanel(17, this.rowTop - 7, AppContext.getWidth() + 10, AppSettings.screenHeight - this.rowTop - 34);
        if (this.fieldLines != null && GameState.getInstance().showPanel) {
            // The highlight sits at the on-screen row selectedIndex, not at the list entry index.
            BackdropRenderer.getInstance().drawBackdrop(20, this.rowTop + this.selectedIndex * ResourceIds.lineHeight - 0, AppContext.getWidth() + 4, ResourceIds.lineHeight);
            short[] sizes = null;
            String[] labels = null;
            if (GameState.getInstance().overlay != null && GameState.getInstance().messages != null) {
                // Labels and sizes come from the newest message record only, the last element of
                // the vector.
                sizes = ((DataRecord)GameState.getInstance().messages.elementAt(GameState.getInstance().messages.size() - 1)).sizes;
                labels = ((DataRecord)GameState.getInstance().messages.elementAt(GameState.getInstance().messages.size() - 1)).labels;
            }
            // When scrolling, row r shows entry r + scrollOffset. scrollOffset + maxVisibleRows
            // must not exceed fieldLines.length. Any labels or sizes arrays must be at least as
            // long, since they share the index.
            if (this.fieldLines.length > this.maxVisibleRows) {
                for (byte row = 0; row < this.maxVisibleRows; ++row) {
                    this.drawItem(graphics, (short)row, labels == null ? null : labels[row + this.scrollOffset], sizes == null ? 0 : sizes[row + this.scrollOffset], this.fieldLines[row + this.scrollOffset], GameState.getInstance().highlight ? 5030371 : AppSettings.panelColors[0], (short)(AppSettings.screenWidth >> 2), (short)(this.rowTop + row * ResourceIds.lineHeight), this.getSelectedIndex() == row);
                }
                GameCanvas.getInstance().drawScrollBar(graphics, AppSettings.screenWidth - 12, this.rowTop, AppSettings.screenHeight - 35, this.maxVisibleRows, this.fieldLines.length, this.getSelectedIndex());
            } else {
                for (byte row = 0; row < this.fieldLines.length; ++row) {
                    this.drawItem(graphics, (short)row, labels == null ? null : labels[row], sizes == null ? 0 : sizes[row], this.fieldLines[row + this.scrollOffset], GameState.getInstance().highlight ? 5030371 : AppSettings.panelColors[0], (short)(AppSettings.screenWidth >> 2), (short)(this.rowTop + row * ResourceIds.lineHeight), this.getSelectedIndex() == row);
                }
            }
        }
        if (GameState.getInstance().overlay != null) {
            GameState.getInstance().overlay.draw(graphics, (int)AppSettings.rectWidth, (int)AppSettings.rectHeight);
        }
        Popup.drawDialog(graphics, this.fieldValues, 524116, AppSettings.posX, AppSettings.posY, AppSettings.sizeW, AppSettings.sizeH, true);
    }

    private void drawIconList(Graphics graphics) {
        this.drawListFrame(graphics, this.caption, this.fieldLines.length, this.getSelectedIndex(), this.visibleRows);
        graphics.setColor(0);
        this.drawCompactRows(graphics, this.fieldValues, (short)(AppSettings.fontHeight + 16), (short)(this.rowTop - AppSettings.fontHeight * 2 - 16));
        BackdropRenderer.getInstance().drawBackdrop(20, this.rowTop + this.selectedIndex * AppSettings.fontHeight, AppContext.getWidth(), AppSettings.fontHeight);
        int iconX = 21;
        int indent = 0;
        if (this.fieldLines.length > this.maxVisibleRows) {
            for (byte row = 0; row < this.maxVisibleRows; ++row) {
                short y = (short)(this.rowTop + row * AppSettings.fontHeight);
                if (this.cachedImage != null) {
                    ActionManager.getInstance().drawIcon(graphics, this.cachedImage, (short)iconX, y, (byte)20);
                    graphics.drawString(this.fieldLines[row + this.scrollOffset], iconX + 16, y, 20);
                }
            }
            GameCanvas.getInstance().drawScrollBar(graphics, AppSettings.screenWidth - 12, this.rowTop, AppSettings.screenHeight - 35, this.maxVisibleRows, this.fieldLines.length, this.getSelectedIndex());
        } else {
            for (byte row = 0; row < this.fieldLines.length; ++row) {
                short y = (short)(this.rowTop + row * AppSettings.fontHeight);
                if (this.cachedImage != null) {
                    ActionManager.getInstance().drawIcon(graphics, this.cachedImage, (short)iconX, y, (byte)20);
                }
                graphics.drawString(this.fieldLines[row], iconX + 16, y, 20);
            }
        }
    }

    /**
     * setupInlayPanel creates inlayGrid, so it must run before the grid is selected or hinted
     * below.
     */
    private void setupInlay() {
        this.resetState();
        this.inlayY = 58;
        this.contentY = this.inlayY + AppSettings.fontHeight + 2;
        this.setupInlayPanel(this.contentY, true);
        // When blocked, the grid keeps its current position instead of taking the normal index.
        if (!this.blocked) {
            this.setPosition(GameState.getInstance().normalIndex, GameState.getInstance().itemGrid.getCellIndex());
        }
        this.inlayGrid.select(GameState.getInstance().listSelect, true);
        // These frames are set again after the panel setup, so the second and third sprites always
        // start on frames 4 and 5.
        this.inlaySprites[1].setFrame(4);
        this.inlaySprites[2].setFrame(5);
        this.inlayGrid.showCellHint();
        this.caption = inlayMode == 1 ? ResourceIds.inlayTitle : ResourceIds.inlayAltTitle;
        this.layoutRows(1, 0, 2);
    }

    private void drawInlayTitle(Graphics graphics) {
        GameCanvas.getInstance().drawDialogFrame(graphics, ResourceIds.menuTitle);
        GameCanvas.getInstance().drawMenuFrame();
        ViewFactory.drawString(this.caption, AppSettings.screenWidth >> 1, this.inlayY, 14676129, 17);
        this.drawInlayLabel(graphics);
        if (GameState.getInstance().statusText != null && !GameState.getInstance().statusText.equals("")) {
            // This is the height left for status text between the bottom of the inlay box and the
            // footer.
            int textHeight = AppSettings.screenHeight - 34 - 20 - (this.contentY + this.contentHeight + AppSettings.fontHeight);
            // The wrapped text is stored back into GameState, so later frames draw the already
            // wrapped value.
            GameState.getInstance().statusText = AppContext.wrap(GameState.getInstance().statusText);
            AppContext.drawWrapped(graphics, GameState.getInstance().statusText, this.contentX + AppSettings.titleWidth, this.contentY + this.contentHeight + AppSettings.fontHeight * 2, this.contentWidth - (AppSettings.titleWidth << 1), textHeight - AppSettings.fontHeight, 14676129, 20);
        }
    }

    public void setupInlayPanel(int top, boolean active) {
        if (this.inlaySprites == null) {
            this.inlaySprites = new ResourceLoader[3];
            for (int i = 0; i < this.inlaySprites.length; ++i) {
                // Each index gets its own cache key from the same sheet, so the three sprites can
                // hold different frames.
                this.inlaySprites[i] = ImageCache.load(1, ImageCache.imageKey("inlayui", i + "inlayui"), "inlayui", "inlayui", "ingame");
            }
        }
        this.inlaySprites[1].setFrame(4);
        this.contentX = 24;
        this.contentY = top;
        this.contentWidth = AppSettings.screenWidth - 40 - 8;
        this.contentHeight = this.slotSize * 3;
        // Centres the six slots of a row in the content area. Shift binds looser than minus, so
        // this is (contentWidth - 138) >> 1 for slotSize 20 and gap 3. With a 240-wide screen,
        // contentWidth is 192, so gridX = 27 + 24 + 10 = 61.
        this.gridX = (this.contentWidth - (this.slotSize + this.gapWidth) * 6 >> 1) + this.contentX + (this.slotSize >> 1);
        // With slotSize 20 this is contentY + 8 + 10, so the grid starts 18 pixels below the
        // content top.
        this.gridY = this.contentY + (this.slotSize << 1) / 5 + (this.slotSize >> 1);
        this.gridWidth = (this.slotSize + this.gapWidth) * 6;
        // Two rows of six make the twelve cells passed below. The extra pixel per row gives (20 +
        // 3 + 1) * 2 = 48.
        this.gridHeight = (this.slotSize + this.gapWidth + 1) * 2;
        this.inlayGrid = new GridPanel(this.gridX, this.gridY, this.gridWidth, this.gridHeight, 12, active);
        this.labelOffset = this.contentHeight;
        GameState.getInstance().popupFlag = false;
    }

    public void drawInlayLabel(Graphics graphics) {
        // The box is raised by GridPanel.rowCount text lines, and the label positions below use
        // the same shift.
        ViewFactory.drawGradientBox(this.contentX, this.contentY - GridPanel.rowCount * AppSettings.fontHeight + 10, this.contentWidth, this.contentHeight, new int[]{2896429, 137247}, true);
        this.inlayGrid.paint(graphics);
        int itemId = GameState.getInstance().selectedId;
        // The selected id must be present in itemMap. Its record supplies the label drawn under
        // the grid.
        String label = ((SaveRecord)GameState.getInstance().itemMap.get(new Integer(itemId))).extraLabel;
        if (this.menuMode == 11) {
            ViewFactory.drawString(label, AppSettings.screenWidth >> 1, this.contentY + this.labelOffset - GridPanel.rowCount * AppSettings.fontHeight + 10, 1110603, 17);
        }
        if (GameState.getInstance().showLabel) {
            ViewFactory.drawString(label, this.contentX + 6, this.contentY + this.labelOffset - GridPanel.rowCount * AppSettings.fontHeight + 10, 1110603, 20);
        }
    }

    /**
     * Mode 1 accepts slot type 1 and mode 2 accepts types 2, 3 and 4. Any other mode, or an id
     * missing from itemMap, rejects the slot. slot must be within the record's iconData.
     */
    private boolean isItemAllowed(int slot) {
        int itemId = GameState.getInstance().selectedId;
        if (GameState.getInstance().itemMap.containsKey(new Integer(itemId))) {
            byte[] slotTypes = ((SaveRecord)GameState.getInstance().itemMap.get(new Integer(itemId))).iconData;
            if (inlayMode == 1) {
                if (slotTypes[slot] == 1) {
                    return true;
                }
                return false;
            }
            if (inlayMode == 2) {
                if (slotTypes[slot] == 2 || slotTypes[slot] == 3 || slotTypes[slot] == 4) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Both values go into the shared GameState, where the inlay label and slot checks read them.
     */
    public void setSpriteTable(Hashtable itemMap, int selectedId) {
        GameState.getInstance().itemMap = itemMap;
        GameState.getInstance().selectedId = selectedId;
    }

    private void drawHints(Graphics graphics) {
        this.drawTitledPanel(graphics, this.uiDict.get(173));
        this.leftColumnMode = this.listPanel.getIndex();
        GameState.getInstance();
        // A category code of 0 means the selected column has no rows, and only the title is drawn.
        if (GameState.categoryCodes[this.leftColumnMode] != 0) {
            this.drawRows(graphics, this.menuMode, GameState.getInstance().categoryList, (short)22, (short)(this.listPanel.height + 8), this.selectedIndex, this.scrollOffset, this.visibleRows);
        }
    }

    private void openTitleScreen() {
        this.resetMenu();
        this.hasItems = false;
        this.currentTab = 0;
        this.feedTab = 0;
        this.cachedOptions = ResourceIds.defaultOptions;
        // The title screen opens on the first option, since currentTab was just set to 0.
        this.listPanel.setArea((short)4, (short)38, (short)ResourceIds.panelWidth, (short)22, this.cachedOptions, (byte)this.currentTab);
        this.listPanel.visible = true;
        this.initLayout();
        GameCanvas.getInstance().setMenuActive(true);
        Panel.getInstance().show((byte)1, (byte)1, "");
        this.layoutRows(1, 4, 2);
    }
}
