/*
 * Shows a bordered in-game menu as a grid of text cells and turns key presses and taps into
 * actions for the chosen cell. handleMenuAction picks the title and item list from a menu type
 * code, setItems works out the cell and panel geometry, and paint draws the frame, title, two soft
 * buttons and the grid. update reads keys first and touches second; a chosen cell goes through
 * executeAction to a per-type handler, which may open another menu, send a request, show a toast
 * or open a HUD panel. Menu history lives in GameState's navStack, which executeAction trims and
 * goBack pops to restore an earlier menu. init must run once before any menu is shown.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Singleton-style screen: the constructor publishes itself in the static instance, and one object
 * is reused for every menu type by refilling items and layout.
 */
public class MenuPanel implements Screen {
    // Panel position and size
    private short panelX;
    private short panelY;
    private short panelWidth;
    private short panelHeight;
    /**
     * Horizontal room left of the grid; panelX is gridX minus this value, set to 18 in setItems.
     */
    private short arrowWidth;
    /**
     * Room above the grid for the title; panelY is gridY minus this value, set to 30 in setItems.
     */
    private short headerHeight;
    /**
     * Top-left corner of cell 0; every cell position is derived from these plus column and row
     * times the cell pitch.
     */
    private short gridX;
    private short gridY;
    /**
     * One width for all cells, measured from the first item only, so a longer later item can
     * overflow its cell.
     */
    private short cellWidth;
    private short cellHeight;
    /**
     * Horizontal space between cells; cellWidth + cellGap is the column pitch used both to draw
     * and to map taps.
     */
    private short cellGap;
    private short rowGap;
    /**
     * Three columns by default; setItems switches to one column for menu types -16, -17, -18 and
     * -19.
     */
    private byte columnCount = 3;
    /**
     * Rows needed for all items, rounded up so a partly filled last row still counts.
     */
    private byte rowCount;
    private short titleX;
    private short titleY;
    private short titleWidth;
    private short titleBarHeight;
    private String title;
    /**
     * Width of each soft button; the right button is placed this far plus 4 pixels in from the
     * panel's right edge.
     */
    private short scrollButtonWidth = 55;
    /**
     * update returns at once while this is false, so a shown but inactive panel ignores input.
     */
    public boolean active = false;
    /**
     * Type code of the shown menu; it selects the column count, the key remapping in
     * handleSelectKey and the handler in executeAction.
     */
    public byte menuType;
    public String[] items;
    /**
     * Index into items of the highlighted cell; it is a byte, so lists are limited to 127
     * reachable entries.
     */
    public byte selectedIndex;
    /**
     * Added to selectedIndex in executeAction to give the acted-on item; nonzero only when goBack
     * restores it.
     */
    private byte scrollOffset;
    /**
     * Rows that fit on screen, computed in init; goBack uses it to split a saved position into
     * selection and scroll.
     */
    public byte maxVisibleRows;
    public short[] tabs;
    private short screenWidth;
    private short screenHeight;
    /**
     * Holds three bytes written by setCursor: mode, row, column.
     */
    private byte[] cursorPos;
    /**
     * Set by the constructor and cleared by release, so getInstance returns null between release
     * and the next construction.
     */
    public static MenuPanel instance = null;
    /**
     * Index 0 is drawn behind the selected cell, index 1 behind all others.
     */
    private Image[] boxImages;
    /**
     * Left and right halves of the two soft buttons; paint uses indices 2 and 3.
     */
    private Image[] buttonImages;

    /**
     * Returns the most recently constructed panel, or null after release.
     */
    public static MenuPanel getInstance() {
        return instance;
    }

    public MenuPanel() {
        instance = this;
    }

    /**
     * Must run before setItems, which writes cursorPos through setCursor and sizes the panel from
     * screenWidth and screenHeight. Example for maxVisibleRows: screenHeight 320 and fontHeight 16
     * give (320 - 55) / 18 = 14, minus 2 is 12.
     */
    public void init() {
        cursorPos = new byte[3];
        tabs = new short[4];
        screenWidth = GameConfig.hp;
        screenHeight = GameConfig.mp;
        maxVisibleRows = (byte) ((screenHeight - 55) / (GameConfig.fontHeight + 2) - 2);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Drops the images and the static instance, then resets ActionManager; the panel can't be
     * reached through getInstance afterwards.
     */
    public void release() {
        buttonImages = null;
        boxImages = null;
        instance = null;
        ActionManager.getInstance().resetAll();
    }

    /**
     * Clears canvas selection state and the item list, reloads images, fills title and items for
     * the given type, and only then resets scroll and selection and stores the new type. Because
     * items is cleared first, a type that sets no items (such as -6, or -15 without category rows)
     * leaves items null and paint draws nothing.
     */
    public void handleMenuAction(byte type) {
        GameCanvas.getInstance().barVisible = false;
        ActionManager.getInstance().dirty = false;
        items = null;
        GameCanvas.getInstance().selectedTab = 0;
        GameCanvas.getInstance().selectedSide = 0;
        loadImages();
        switch (type) {
            case -30:
                setTitle(AppState.titleQuickMenu);
                setItems(AppState.quickMenuItems);
                break;
            // Item names come from element 3 of each building row; they are stored in
            // AppState.accountItems because handleAccountPick compares against that array.
            // menuType is set before setItems so the list is laid out in one column.
            case -19:
                setTitle(AppState.titleAccount);
                this.menuType = type;
                int size = GameState.getInstance().buildings.size();
                AppState.accountItems = new String[size];
                for(int idx = 0; idx < size; idx++) {
                    AppState.accountItems[idx] = ((String[]) GameState.getInstance().buildings.elementAt(idx))[3];
                }
                setItems(AppState.accountItems);
                break;
            case -18:
                setTitle(AppState.titleAccounts);
                this.menuType = type;
                setItems(AppState.accountActions);
                break;
            case -17:
                setTitle(AppState.titleRecharge);
                this.menuType = type;
                setItems(AppState.rechargeItems);
                break;
            case -16:
                setTitle(AppState.titleMall);
                this.menuType = type;
                setItems(AppState.mallItems);
                break;
            case -15:
                // Without category rows no items are set and items stays null.
                if (GameState.getInstance().categoryRows != null) {
                    // Each contact row is a String[]. Its element 1 is the name shown. These names
                    // are kept in GameState because handleCategoryAction matches against them.
                    GameState.getInstance().contactNames = new String[GameState.getInstance().categoryRows.size()];
                    for (int idx = 0; idx < GameState.getInstance().contactNames.length; idx++) {
                        GameState.getInstance().contactNames[idx] = ((String[]) GameState.getInstance().categoryRows.elementAt(idx))[1];
                    }
                    setItems(GameState.getInstance().contactNames);
                    setTitle(AppState.titleContacts);
                }
                break;
            case -14:
                setTitle(AppState.titleTrade);
                setItems(AppState.mapItems);
                break;
            case -13:
                setTitle(AppState.titleSkillKinds);
                setItems(AppState.skillKindItems);
                break;
            case -12:
                setItems(AppState.systemItems);
                setTitle(AppState.titleSystem);
                break;
            case -9:
                setItems(AppState.connectionItems);
                setTitle(AppState.titleConnection);
                break;
            case -8:
                setItems(AppState.skillItems);
                setTitle(AppState.titleSkill);
                break;
            case -6:
                // selectedIndex still holds the position from the menu that led here, since the
                // reset to 0 comes after the switch.
                GameState.getInstance().currentMode = GameState.getInstance().homeMode;
                ActionManager.getInstance().sendRequest((byte) 10, AppState.worldItems[this.selectedIndex]);
                GameCanvas.getInstance().setMenuActive(true);
                HudController.getInstance().openBag((byte) 1, (byte) 0, 0);
                break;
            case -5:
                PanelManager.getInstance().closeAll();
                // At most one extra entry is appended, picked by selectedExtra as a 1-based index.
                // Example: 5 base items and selectedExtra 2 give 6 names, the last being
                // characterExtraItems[1].
                byte extra = 0;
                if (ActionManager.getInstance().selectedExtra != 0) {
                    extra = (byte) (extra + 1);
                }
                int length = AppState.characterItems.length;
                String[] names = new String[length + extra];
                for (byte idx = 0; idx < length; idx++) {
                    names[idx] = AppState.characterItems[idx];
                }
                int pos = 0;
                if (ActionManager.getInstance().selectedExtra != 0) {
                    names[pos + length] = AppState.characterExtraItems[ActionManager.getInstance().selectedExtra - 1];
                }
                setItems(names);
                setTitle(AppState.titleCharacter);
                break;
            case -4:
                setTitle(AppState.titleChat);
                setItems(AppState.chatItems);
                break;
            case -2:
                setItems(AppState.mapItems);
                setTitle("地图");
                break;
            case -1:
                setItems(AppState.socialItems);
                setTitle(AppState.titleSocial);
                break;
            case 0:
                setTitle(AppState.titleWorld);

                setItems(AppState.worldItems);
                break;
            case 60:
                setItems(AppState.setupItems);
                setTitle(AppState.titleSetup);
                break;
        }
        // Runs for every type, including ones that set no items, so a newly opened menu starts at
        // its first cell.
        this.scrollOffset = 0;
        this.selectedIndex = 0;
        this.menuType = type;
    }

    /**
     * Called on each handleMenuAction, so images dropped by release are loaded again before the
     * next paint.
     */
    private void loadImages() {
        this.boxImages = new Image[2];
        this.boxImages[0] = ImageCache.load("boxSelect", "ui");
        this.boxImages[1] = ImageCache.load("boxNoSelect", "ui");
        this.buttonImages = new Image[4];
        this.buttonImages[0] = ImageCache.load("leftbutton_full_left", "ui");
        this.buttonImages[1] = ImageCache.load("leftbutton_full_right", "ui");
        this.buttonImages[2] = ImageCache.load("rightbutton_full_left", "ui");
        this.buttonImages[3] = ImageCache.load("rightbutton_full_right", "ui");
    }

    private void setTitle(String newTitle) {
        this.title = newTitle;
    }

    /**
     * A null list leaves the previous items and geometry in place. Example layout: 7 items in 3
     * columns give 7 / 3 = 2 rows plus 1 for the remainder, so rowCount is 3.
     */
    private void setItems(String[] newItems) {
        if (newItems == null) {
            return;
        }
        this.items = newItems;
        // Reads menuType, so callers that want a one-column layout must store the type before
        // calling this method.
        this.columnCount = (-16 == this.menuType || this.menuType == -17 || this.menuType == -18 || this.menuType == -19) ? (byte) 1 : (byte) 3;
        this.rowCount = (byte) (this.items.length / this.columnCount + (this.items.length % this.columnCount == 0 ? 0 : 1));
        // The "5 " prefix plus 5 pixels pads the width of the first item to fit a key digit in
        // front of the name.
        this.cellWidth = (short) (GameConfig.menuFont.stringWidth(new StringBuffer().append("5 ").append(newItems[0]).toString()) + 5);
        this.cellHeight = (short) (GameConfig.fontHeight + 6);
        this.cellGap = 7;
        this.rowGap = 4;
        // Centres the grid across the screen. Example: hp 240, cellWidth 60, gap 7 and 3 columns:
        // (240 - 201) / 2 = 19, plus 7 / 2 = 3, so gridX is 22.
        this.gridX = (short) ((GameConfig.hp - (this.cellWidth + this.cellGap) * this.columnCount) / 2 + this.cellGap / 2);
        // Centres the rows vertically. Example: mp 320, cellHeight 22, rowGap 4, 3 rows: (320 -
        // 78) / 2 = 121.
        this.gridY = (short) ((GameConfig.mp - (this.cellHeight + this.rowGap) * this.rowCount) / 2);
        this.arrowWidth = 18;
        this.headerHeight = 30;
        // One-column menus widen the panel by a further half cell on the left; a result at or
        // below zero is clamped to 0. Example with gridX 22 and three columns: 22 - 18 = 4.
        this.panelX = (short) (this.gridX - this.arrowWidth - ((-16 != this.menuType && menuType != -17 && menuType != -18 && menuType != -19) ? (byte) 0 : (byte) (this.cellWidth >> 1)));
        if (this.panelX <= 0) {
            this.panelX = 0;
        }
        this.panelY = (short) (this.gridY - this.headerHeight);
        // The width mirrors panelX on both sides, so the panel is centred. screenWidth comes from
        // init, which must run before any setItems.
        this.panelWidth = (short) ((this.screenWidth - 2 * this.panelX));

        // A panel nearly as wide as the screen is stretched to the full screen width.
        if (this.panelWidth > GameConfig.hp - 10) {
            this.panelWidth = GameConfig.hp;
        }

        // Mirrors panelY top and bottom, plus half a font height for the button row. Example:
        // gridY 121 gives panelY 91, so 320 - 182 + 8 = 146.
        this.panelHeight = (short) (this.screenHeight - 2 * this.panelY + (GameConfig.fontHeight >> 1));
        // The title bar is inset 50 pixels from the panel edge and its width keeps it centred on
        // the screen.
        this.titleX = (short) (this.panelX + 50);
        this.titleY = (short) (this.panelY - 17);
        this.titleWidth = (short) (GameConfig.hp - 2 * this.titleX);
        this.titleBarHeight = 27;
        // Also makes sure the canvas button images exist before the first paint.
        setCursor(0, 0, 2);
    }

    /**
     * Loads the canvas button images on first use, then stores the three cursor values.
     */
    private void setCursor(int mode, int row, int col) {
        if (GameCanvas.getInstance().buttonImages == null) {
            GameCanvas.getInstance().loadButtonImages();
        }

        this.cursorPos[0] = (byte) mode;
        this.cursorPos[1] = (byte) row;
        this.cursorPos[2] = (byte) col;
    }

    /**
     * Sets the shared GameState.itemTextColor to one colour for ordinary items and another when
     * the item equals any of the fourteen gray labels. An index past the end leaves the colour
     * unchanged.
     */
    private void updateItemColor(int index) {
        if (index < this.items.length) {
            if (!this.items[index].equals(AppState.grayLabel1) && !this.items[index].equals(AppState.grayLabel2) && !this.items[index].equals(AppState.grayLabel3) && !this.items[index].equals(AppState.grayLabel4) && !this.items[index].equals(AppState.grayLabel5) && !this.items[index].equals(AppState.grayLabel6) && !this.items[index].equals(AppState.grayLabel7) && !this.items[index].equals(AppState.grayLabel8) && !this.items[index].equals(AppState.grayLabel9) && !this.items[index].equals(AppState.grayLabel10) && !this.items[index].equals(AppState.grayLabel11) && !this.items[index].equals(AppState.grayLabel12) && !this.items[index].equals(AppState.grayLabel13) && !this.items[index].equals(AppState.grayLabel14)) {
                GameState.itemTextColor = 16762219;
            } else {
                GameState.itemTextColor = 12632256;
            }
        }
    }

    /**
     * Nothing is drawn until a menu with items has been opened. Drawing order is frame, inner
     * strip, title, the two soft buttons, then the grid on top.
     */
    public void paint(Graphics graphics) {
        if (this.items == null) {
            return;
        }
        ViewFactory.drawPanel(this.panelX, this.panelY, this.panelWidth, this.panelHeight, new int[]{5914398, 9601909, 13678750, 2701885, 668991}, true, (byte) 3);
        ViewFactory.drawStrip(GameCanvas.currentGraphics, (byte) 1, this.panelX + 10, this.panelY + (Dialog.getInstance().lineHeight >> 1) + 5, this.panelWidth - 20, this.panelHeight - ((Dialog.getInstance().lineHeight >> 1) + 5) - 27 - 8);
        Dialog.getInstance().drawTitle(graphics, this.title, 14676129, this.titleX, this.titleY, this.titleWidth, this.titleBarHeight);
        // Side 0 is the left button at panelX + 4 with label 0; side 1 is the flipped right button
        // measured from the right edge, with label 2.
        for (int side = 0; side < 2; side++) {
            if (side == 0) {
                ViewFactory.drawCapsule(this.buttonImages[3], this.buttonImages[2], side == 0 ? this.panelX + 4 : this.panelX + this.panelWidth - this.scrollButtonWidth - 4, this.panelY + this.panelHeight - this.cellHeight - 4, 0, 20);
            } else {
                ViewFactory.drawCapsuleFlipped(this.buttonImages[2], this.buttonImages[3], side == 0 ? this.panelX + 4 : this.panelX + this.panelWidth - this.scrollButtonWidth - 4, this.panelY + this.panelHeight - this.cellHeight - 4, 0, 20);
            }
            ViewFactory.drawString(AppState.buttonLabels[side == 0 ? 0 : 2], side == 0 ? this.panelX + 4 + 18 : this.panelX + this.panelWidth - this.scrollButtonWidth - 4 + 13, this.panelY + this.panelHeight - this.cellHeight - 4 + (this.cellHeight - GameConfig.fontHeight) / 2, 10474624, 0, 20);
        }
        // maxWidth only grows, so each cell's box is drawn with the widest text measured so far in
        // row-major order, not with its own width.
        int maxWidth = -16;
        for (int row = 0; row < this.rowCount; row++) {
            for (int col = 0; col < this.columnCount; col++) {
                updateItemColor(row * this.columnCount + col);
                // Skips empty slots in the last row. Example: 7 items in 3 columns draw only index
                // 6 in row 2.
                if (row * this.columnCount + col <= this.items.length - 1) {
                    // itemPrefixes is indexed by cell index, so it needs at least as many entries
                    // as items.
                    String s = new StringBuffer().append(AppState.itemPrefixes[row * this.columnCount + col]).append(this.items[row * this.columnCount + col]).toString();
                    int textWidth = GameConfig.menuFont.stringWidth(s) - (GameConfig.titleWidth << 1) - 12;
                    if (textWidth >= maxWidth) {
                        maxWidth = textWidth;
                    }
                    ViewFactory.drawCapsule(this.selectedIndex == row * this.columnCount + col ? this.boxImages[0] : this.boxImages[1], null, this.gridX + col * (this.cellWidth + this.cellGap), this.gridY + row * (this.cellHeight + this.rowGap), maxWidth, 20);
                    ViewFactory.drawString(s, this.gridX + col * (this.cellWidth + this.cellGap) + this.cellWidth / 2 - 5, this.gridY + row * (this.cellHeight + this.rowGap) + this.cellHeight / 2 + (GameConfig.fontHeight >> 1) - 1,  this.selectedIndex == row * this.columnCount + col ? 15259332 : 10474624, 0, 33);
                }
            }
        }
    }

    /**
     * Only one key branch runs per frame, checked in the order shown; select keys act on release
     * and only mark the tab on press. Touch input is handled afterwards in the same frame, so a
     * key and a tap can both act.
     */
    public void update(int key) {
        if (!this.active) {
            return;
        }

        if (GameCanvas.getInstance().isReleasedThisFrame(65536) || GameCanvas.getInstance().isReleasedThisFrame(262144)) {
            GameCanvas.getInstance().selectedTab = 0;
            executeAction(this.selectedIndex, this.scrollOffset, (byte) 0);
        } else if (GameCanvas.getInstance().isPressedThisFrame(65536) || GameCanvas.getInstance().isPressedThisFrame(262144)) {
            GameCanvas.getInstance().selectedTab = 1;
        } else if (GameCanvas.getInstance().isReleasedThisFrame(131072)) {
            GameCanvas.getInstance().selectedSide = 0;
            // On the root menu (type 0) the back key leaves the menu and drops all history; on any
            // other type it goes back one level.
            if (this.menuType == 0) {
                GameState2.getInstance().setState(4);
                GameState.getInstance().navStack = null;
            } else {
                returnToParent();
            }
        } else if (GameCanvas.getInstance().isPressedThisFrame(131072)) {
            GameCanvas.getInstance().selectedSide = 1;
        } else if (GameCanvas.getInstance().isPressedThisFrame(8192)) {
            moveDown();
        } else if (GameCanvas.getInstance().isPressedThisFrame(4096)) {
            moveUp();
        } else if (GameCanvas.getInstance().isPressedThisFrame(16384)) {
            movePrevious();
        } else if (GameCanvas.getInstance().isPressedThisFrame(32768)) {
            moveNext();
        } else {
            // Reached on every frame no other key matched; handleSelectKey ignores a slot out of
            // range.
            handleSelectKey();
        }
        if (GameCanvas.getInstance().hasPointer && GameCanvas.getInstance().isPointerDown) {
            if (GameCanvas.getInstance().isLeftButtonTouched()) {
                GameCanvas.getInstance().selectedTab = 0;
                executeAction(this.selectedIndex, this.scrollOffset, (byte) 0);
            } else if (GameCanvas.getInstance().isRightButtonTouched() || GameCanvas.getInstance().isTouchOutsideRect(this.panelX, this.panelY, this.panelWidth, this.panelHeight)) {
                GameCanvas.getInstance().selectedSide = 0;
                if (this.menuType == 0) {
                    GameState2.getInstance().setState(4);
                    GameState.getInstance().navStack = null;
                } else {
                    returnToParent();
                }
            } else {
                updateTouch();
            }
        }
    }

    /**
     * Turns a direct slot key into a selection and acts on it at once with offset 0 and kind 1.
     * For the listed menu types the slot is first passed through mapKeyCode; a negative or too
     * large slot does nothing.
     */
    private void handleSelectKey() {
        byte slot = GameCanvas.getInstance().slotIndexForWord();
        switch (this.menuType) {
            case -12:
                slot = mapKeyCode(slot);
                break;
            case -8:
                slot = mapKeyCode(slot);
                break;
            case -5:
                slot = mapKeyCode(slot);
                break;
            case -1:
                slot = mapKeyCode(slot);
                break;
            case 0:
                slot = mapKeyCode(slot);
                break;
            case -30:
                slot = mapKeyCode(slot);
                break;
        }
        if (slot >= 0 && slot < this.items.length) {
            this.selectedIndex = slot;
            this.scrollOffset = 0;
            executeAction(slot, (byte) 0, (byte) 1);
        }
    }

    /**
     * Swaps slots 9 and 10 and returns every other value unchanged. Example: 9 becomes 10, 11
     * stays 11.
     */
    private byte mapKeyCode(byte key) {
        switch (key) {
            case 9:
                key = 10;
                break;
            case 10:
                key = 9;
                break;
            case 11:
                key = 11;
                break;
        }
        return key;
    }

    /**
     * Stops at the last item; there is no wrap-around.
     */
    private void moveNext() {
        if (this.selectedIndex < this.items.length - 1) {
            this.selectedIndex++;
        }
    }

    private void movePrevious() {
        if (this.selectedIndex > 0) {
            this.selectedIndex--;
        }
    }

    /**
     * Moves one row up only when the selection is not in the first row. Example with 3 columns:
     * index 4 goes to 1, index 2 stays because 2 / 3 is 0.
     */
    private void moveUp() {
        if ((this.selectedIndex / this.columnCount <= 0) || (this.selectedIndex <= 0)) {
            return;
        }

        this.selectedIndex = (byte) (this.selectedIndex - this.columnCount);
    }

    /**
     * Moves one row down only when a lower row exists and holds a cell in the same column. Example
     * with 7 items in 3 columns: index 3 goes to 6, index 5 stays because 8 is past the end.
     */
    private void moveDown() {
        if (this.selectedIndex / this.columnCount < this.rowCount - 1 && this.selectedIndex + this.columnCount < this.items.length) {
            this.selectedIndex = (byte) (this.selectedIndex + this.columnCount);
        }
    }

    /**
     * Restores the menu stored in the top step of navStack and pops that step; with no history it
     * leaves the menu. The step is read as menu type, index, offset and kind in elements 0 to 3.
     */
    public void goBack() {
        if(GameState.getInstance().navStack != null && !GameState.getInstance().navStack.isEmpty()) {
            byte last = (byte)(GameState.getInstance().navStack.size() - 1);
            byte[] bs = (byte[]) GameState.getInstance().navStack.elementAt(last);
            // Set to 0 before handleMenuAction because setItems reads menuType for the column
            // count.
            this.menuType = 0;
            handleMenuAction(bs[0]);
            // Kind 1 stores an absolute position that is split into a visible selection and a
            // scroll offset with the same sum. Example: maxVisibleRows 12 and saved index 15 give
            // selectedIndex 11 and scrollOffset 4.
            if(bs[3] == 1) {
                if(bs[1] > this.maxVisibleRows - 1) {
                    this.selectedIndex = (byte)(this.maxVisibleRows - 1);
                    this.scrollOffset = (byte)(bs[1] - this.maxVisibleRows + 1);
                } else {
                    this.selectedIndex = bs[1];
                    this.scrollOffset = 0;
                }
            } else {
                this.selectedIndex = bs[1];
                this.scrollOffset = bs[2];
            }

            // Popped only after the menu is rebuilt; an empty stack becomes null so other code
            // sees no history.
            GameState.getInstance().navStack.removeElementAt(last);
            if(GameState.getInstance().navStack.isEmpty()) {
                GameState.getInstance().navStack = null;
            }
            GameCanvas.getInstance().setMenuActive(false);
        } else {
            // No history left: leave the menu and make sure the stack is null.
            GameState2.getInstance().setState(4);
            GameState.getInstance().navStack = null;
        }
    }

    /**
     * Records the action, then dispatches index + offset to the handler for the current menu type.
     * navStack must hold at least one step here, because its last element is read before dispatch
     * and lastElement throws on an empty Vector.
     */
    private void executeAction(byte index, byte offset, byte kind) {
        ActionManager.getInstance().recordAction(this.menuType, index, offset, kind);
        Vector steps = GameState.getInstance().navStack;
        Object step = steps.lastElement();
        // Snapshot of the type before dispatch, used below to tell whether the handler opened
        // another menu.
        byte type = this.menuType;
        // The handlers receive the absolute item index, which differs from index only when a
        // scroll offset was restored.
        byte sum = (byte) (index + offset);
        switch (this.menuType) {
            case -30:
                handleQuickMenuAction(sum);
                break;
            case -19:
                handleAccountPick(sum);
                break;
            case -18:
                handleAccountAction(sum);
                break;
            case -17:
                handleRechargeAction(sum);
                break;
            case -16:
                handleShopAction(sum);
                break;
            case -15:
                handleCategoryAction(sum);
                break;
            case -13:
                handleSkillAction(sum);
                break;
            case -12:
                handleSystemAction(sum);
                break;
            case -9:
                handleConnectionAction(sum);
                break;
            case -6:
                handleDestination(sum);
                break;
            case -5:
                handleCharacterAction(sum);
                break;
            case -4:
                handleChatAction(sum);
                break;
            case -3:
                returnToParent();
                break;
            case -2:
                handleMapAction(sum);
                break;
            case -1:
                handleSocialAction(sum);
                break;
            case 0:
                handleWorldAction(sum);
                break;
            case 60:
                handleSetupAction(sum);
                break;
        }
        // The step is history only for an action that opened a sub-menu; one that opened none (a toast, a
        // panel, a request) takes it back, so that the right soft key leaves this menu for its parent.
        if (this.menuType == type && steps == GameState.getInstance().navStack && steps.lastElement() == step) {
            steps.removeElement(step);
            if (steps.isEmpty()) {
                GameState.getInstance().navStack = null;
            }
        }
    }

    /**
     * Picks the action by substring match of the item text, testing entry 1, then 0, then 2; the
     * first match wins and a busy ActionManager gets a toast instead.
     */
    private void handleConnectionAction(byte index) {
        if (this.items[index].indexOf(AppState.connectionItems[1]) != -1) {
            if (ActionManager.getInstance().busy) {
                GameCanvas.getInstance().showToastMessage(AppState.busyMessage);
            } else {
                ActionManager.getInstance().openView((byte) 14);
            }
        } else if (this.items[index].indexOf(AppState.connectionItems[0]) != -1) {
            if (ActionManager.getInstance().busy) {
                GameCanvas.getInstance().showToastMessage(AppState.busyMessage);
            } else {
                // Clearing lastAskTime here lifts the 30-minute question wait checked in
                // handleSystemAction and handleQuickMenuAction.
                GameState.getInstance().lastAskTime = 0;
                GameState2.getInstance().setState((byte) 7);
                DialogManager.getInstance().show((byte) 10, ResourceIds.confirmMessage, (byte) 2);
                GameCanvas.getInstance().setMenuActive(true);
                ItemManager.getInstance().reload();
                ItemManager.getInstance().refreshItems();
                HudController.getInstance().closeMenu();
            }
        } else if (this.items[index].indexOf(AppState.connectionItems[2]) != -1) {
            GameCanvas.getInstance().setMenuActive(true);
            HudController.getInstance().closeAll();
        }
        // Runs after every branch, including the busy toast and text that matches no entry.
        GameState2.getInstance().setState(4);
    }

    /**
     * Matches the item text against setup entries 0 and 1 and sends the matching request; other
     * text does nothing.
     */
    private void handleSetupAction(byte index) {
        if (this.items[index].indexOf(AppState.setupItems[0]) != -1) {
            ActionManager.getInstance().sendRequest((byte) -81, this.items[index]);
        } else if (this.items[index].indexOf(AppState.setupItems[1]) != -1) {
            ActionManager.getInstance().sendRequest((byte) 60, this.items[index]);
        }
    }

    /**
     * Index 0 to 4 each set a mode, send a request with the item text, activate the canvas menu
     * and open a HUD panel; other indices only reset lastSelect.
     */
    private void handleDestination(byte index) {
        GameState.getInstance().lastSelect = 0;
        switch (index) {
            case 0:
                GameState.getInstance().currentMode = GameState.getInstance().homeMode;
                ActionManager.getInstance().sendRequest((byte) 10, this.items[index]);
                GameCanvas.getInstance().setMenuActive(true);
                HudController.getInstance().openBag((byte) 1, (byte) 0, 0);
                break;
            case 1:
                GameState.getInstance().currentMode = GameState.getInstance().guildMode;
                ActionManager.getInstance().sendRequest((byte) 37, this.items[index]);
                GameCanvas.getInstance().setMenuActive(true);
                HudController.getInstance().openEquip((byte) 1, (byte) 0, 0);
                break;
            case 2:
                GameState.getInstance().currentMode = GameState.getInstance().shopMode;
                ActionManager.getInstance().sendRequest((byte) 36, this.items[index]);
                GameCanvas.getInstance().setMenuActive(true);
                HudController.getInstance().openStatus((byte) 1, (byte) 0, 0);
                break;
            case 3:
                GameState.getInstance().currentMode = GameState.getInstance().questMode;
                ActionManager.getInstance().sendRequest((byte) 38, this.items[index]);
                GameCanvas.getInstance().setMenuActive(true);
                HudController.getInstance().openSkills((byte) 1, (byte) 0, 0);
                break;
            case 4:
                GameState.getInstance().currentMode = GameState.getInstance().teamMode;
                ActionManager.getInstance().sendRequest((byte) 39, this.items[index]);
                GameCanvas.getInstance().setMenuActive(true);
                HudController.getInstance().openTeam((byte) 1, (byte) 0, 0, -1, (byte) 0);
                break;
        }
    }

    /**
     * Acts only when the item text contains the base character entry at the same index. Index 1
     * sends the entry at selectedIndex rather than at the passed index.
     */
    private void handleCharacterAction(byte index) {
        if (this.items[index].indexOf(AppState.characterItems[index]) != -1) {
            switch (index) {
                case 0:
                    ActionManager.getInstance().sendRequest((byte) -7, this.items[index]);
                    break;
                case 1:
                    GameState.getInstance().currentMode = GameState.getInstance().homeMode;
                    ActionManager.getInstance().sendRequest((byte) 10, AppState.characterItems[this.selectedIndex]);
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().openBag((byte) 1, (byte) 0, 0);
                    break;
                case 2:
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().openDetail((byte) 1);
                    break;
                case 3:
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().open((byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
                    break;
                case 4:
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().closeAll();
                    break;
            }
        }
    }

    /**
     * Back navigation used by the handlers and the back key; it delegates to goBack.
     */
    private void returnToParent() {
        goBack();
    }

    /**
     * Picks the action by position, not by text.
     */
    private void handleSystemAction(byte index) {
        switch (index) {
            case 0:
                GameState2.getInstance().setState(4);
                GameState2.getInstance().setState((byte) 7);
                DialogManager.getInstance().show((byte) 10, ResourceIds.confirmMessage, (byte) 2);
                GameCanvas.getInstance().setMenuActive(true);
                ItemManager.getInstance().reload();
                ItemManager.getInstance().refreshItems();
                HudController.getInstance().closePanels();
                break;
            case 1:
                returnToParent();
                // Elapsed milliseconds since the last question; 1800000 ms is 30 minutes, and a
                // lastAskTime of 0 means no wait.
                int elapsed = (int) (System.currentTimeMillis() - GameState.getInstance().lastAskTime);
                if(GameState.getInstance().lastAskTime != 0 && elapsed < 1800000) {
                    // Rounds down to whole minutes. Example: asked 10 minutes ago gives (1800000 -
                    // 600000) / 60000 = 20 in the toast.
                    int minutes = (1800000 - elapsed) / 60000;
                    GameCanvas.getInstance().showToastMessage(new StringBuffer().append(minutes).append("分钟后可再次提问").toString());
                } else {
                    EffectManager.getInstance().buildForm((byte) -70);
                }
                break;
            case 2:
                ActionManager.getInstance().sendRequest((byte) -84, this.items[index]);
                break;
            case 3:
                GameCanvas.getInstance().setMenuActive(true);
                // Concatenating with an empty string turns the client id into the text shown.
                HudController.getInstance().showMessage(new StringBuffer().append("").append(GameConfig.clientId).toString(), (short) 1);
                break;
            case 4:
                ActionManager.getInstance().sendRequest((byte) -87, this.items[index]);
                break;
        }
    }

    /**
     * Entry 0 leaves the menu and builds form 40; entry 1 sends a request and opens the name
     * field, setting the dirty flag that handleMenuAction clears.
     */
    private void handleChatAction(byte index) {
        switch (index) {
            case 0:
                GameState2.getInstance().setState(4);
                EffectManager.getInstance().buildForm((byte) 40);
                break;
            case 1:
                ActionManager.getInstance().sendRequest((byte) 42, this.items[index]);
                PanelManager.getInstance().shopOpen = true;
                PanelManager.getInstance().drawNameField();
                ActionManager.getInstance().dirty = true;
                break;
        }
    }

    /**
     * Acts only when the item text contains the social entry at the same index; entry 0 opens the
     * chat menu as a sub-menu, so its step is kept.
     */
    private void handleSocialAction(byte index) {
        if (this.items[index].indexOf(AppState.socialItems[index]) != -1) {
            switch (index) {
                case 0:
                    handleMenuAction((byte) -4);
                    break;
                case 1:
                    GameState.getInstance().statusCode = 1;
                    ActionManager.getInstance().sendRequest((byte) -31, this.items[index]);
                    break;
                case 2:
                    ActionManager.getInstance().sendRequest((byte) 35, this.items[index]);
                    break;
                case 3:
                    GameCanvas.getInstance().showToastMessage(AppState.notOpenMessage);
                    break;
                case 4:
                    GameCanvas.getInstance().setMenuActive(true);
                    // the mails replace the list of the panel shown before
                    GameState.getInstance().listItems = null;
                    HudController.getInstance().showOverview();
                    ActionManager.getInstance().sendRequest((byte) -36, this.items[index]);
                    break;
                case 5:
                    // A null or empty guild name counts as not being in a guild: the menu goes
                    // back and a toast is shown.
                    if (Avatar.player.guildName != null && !Avatar.player.guildName.equals("")) {
                        GameCanvas.getInstance().setMenuActive(true);
                        HudController.getInstance().openAid((byte) 1, (byte) 1, 1);
                    } else {
                        returnToParent();
                        GameCanvas.getInstance().showToastMessage("你没有加入任何帮派");
                    }
                    break;
                case 6:
                    GameCanvas.getInstance().showToastMessage(AppState.notOpenMessage);
                    break;
                case 7:
                    GameCanvas.getInstance().showToastMessage(AppState.notOpenMessage);
                    break;
            }
        }
    }

    /**
     * Entry 0 closes the menu and refreshes; entry 1 flags a pending map and requests the scene
     * for the current map id and level.
     */
    private void handleMapAction(byte index) {
        if (this.items[index].indexOf(AppState.mapItems[index]) != -1) {
            switch (index) {
                case 0:
                    GameState2.getInstance().setState(4);
                    GameState.getInstance().navStack = null;
                    ActionManager.getInstance().refresh();
                    break;
                case 1:
                    GameState.getInstance().pendingMap = true;
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().sendSceneRequest((byte) 0, MapInfo.getInstance().mapId, MapInfo.getInstance().mapLevel, 0);
                    break;
            }
        }
    }

    /**
     * Acts only when the item text contains the mall entry at the same index. Entry 2 opens the
     * recharge menu and entry 3 goes back.
     */
    private void handleShopAction(byte index) {
        if (this.items[index].indexOf(AppState.mallItems[index]) != -1) {
            switch (index) {
                case 0:
                    // The table for key 0 is read only when shopData exists; when either is
                    // missing or empty, a loading toast and the shop list are shown instead and
                    // the break skips the shop opening below.
                    Hashtable hashtable = GameState.getInstance().shopData != null ? (Hashtable) GameState.getInstance().shopData.get(new Integer(0)) : null;
                    if (GameState.getInstance().shopData == null || GameState.getInstance().shopData.isEmpty() || hashtable == null || hashtable.isEmpty()) {
                        GameCanvas.getInstance().showToastMessage("正在加载商品数据");
                        GameCanvas.getInstance().setMenuActive(true);
                        HudController.getInstance().openShopList((short) 0);
                        break;
                    }
                    ActionManager.getInstance().sendRequest((byte) -11, AppState.mallItems[0]);
                    PanelManager.getInstance().openShop(hashtable, GameState.getInstance().lowerButtons.getCount());
                    PanelManager.getInstance().layoutRows(1, 100, 2);
                    break;
                case 1:
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().openList();
                    break;
                case 2:
                    handleMenuAction((byte) -17);
                    break;
                case 3:
                    returnToParent();
                    break;
            }
        }
    }

    /**
     * Entry 0 sends a recharge request, entry 3 goes back, and entries 1 and 2 show the not-open
     * toast.
     */
    private void handleRechargeAction(byte index) {
        if (this.items[index].indexOf(AppState.rechargeItems[index]) != -1) {
            switch (index) {
                case 0:
                    ActionManager.getInstance().sendRequest((byte) -15, this.items[index]);
                    break;
                case 1:
                    GameCanvas.getInstance().showToastMessage(AppState.notOpenMessage);
                    break;
                case 2:
                    GameCanvas.getInstance().showToastMessage(AppState.notOpenMessage);
                    break;
                case 3:
                    returnToParent();
                    break;
            }
        }
    }

    /**
     * Entry 0 clears pendingList and opens the account list menu; entries 2 and 3 open the same
     * HUD action view with different modes.
     */
    private void handleAccountAction(byte index) {
        if (this.items[index].indexOf(AppState.accountActions[index]) != -1) {
            switch (index) {
                case 0:
                    GameState.getInstance().pendingList = null;
                    handleMenuAction((byte) -19);
                    break;
                case 1:
                    EffectManager.getInstance().buildForm((byte) -23);
                    break;
                case 2:
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().openAction((byte) 1);
                    break;
                case 3:
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().openAction((byte) 2);
                    break;
            }
        }
    }

    /**
     * Sends the chosen index as a decimal string. Example: index 2 sends "2".
     */
    private void handleAccountPick(byte index) {
        if (this.items[index].indexOf(AppState.accountItems[index]) != -1) {
            ActionManager.getInstance().sendRequest((byte) -16, new StringBuffer().append("").append(index).toString());
        }
    }

    /**
     * Matches against the contact names stored by handleMenuAction for type -15, then sends the
     * index as a decimal string.
     */
    private void handleCategoryAction(byte index) {
        if (this.items[index].indexOf(GameState.getInstance().contactNames[index]) != -1) {
            ActionManager.getInstance().sendRequest((byte) -51, new StringBuffer().append("").append(index).toString());
        }
    }

    /**
     * Entry 0 requests the combat skill list; entry 1 shows the not-open toast.
     */
    private void handleSkillAction(byte index) {
        if (this.items[index].indexOf(AppState.skillKindItems[index]) != -1) {
            switch (index) {
                case 0:
                    ActionManager.getInstance().sendRequest((byte) 61, "战斗技能");
                    break;
                case 1:
                    GameCanvas.getInstance().showToastMessage(AppState.notOpenMessage);
                    break;
            }
        }
    }

    /**
     * Two position tables: the non-VIP list has an extra entry at index 4 that opens the mall, so
     * every later non-VIP action sits one index higher. Example: the map menu is index 4 for VIP
     * and 5 otherwise.
     */
    private void handleWorldAction(byte index) {
        if (GameState.getInstance().isVip) {
            switch (index) {
                case 0:
                    handleMenuAction((byte) -5);
                    return;
                case 1:
                    GameCanvas.getInstance().showToastMessage(AppState.notOpenMessage);
                    return;
                case 2:
                    handleMenuAction((byte) -6);
                    return;
                case 3:
                    handleMenuAction((byte) -1);
                    return;
                case 4:
                    handleMenuAction((byte) -2);
                    return;
                case 5:
                    ActionManager.getInstance().sendRequest((byte) 63, this.items[index]);
                    return;
                case 6:
                    handleMenuAction((byte) -13);
                    return;
                case 7:
                    handleMenuAction((byte) -12);
                    return;
                case 8:
                    handleMenuAction((byte) 60);
                    return;
                case 9:
                    // Shows a confirm dialog asking whether to leave after collecting rewards.
                    GameState2.getInstance().setState((byte) 7);
                    DialogManager.getInstance().show((byte) 116, "领取奖励后再离开吗？", (byte) 2);
                    return;
                case 10:
                    GameState.getInstance().awaitingShop = true;
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().openReward((byte) 0);
                    return;
                default:
                    return;
            }
        } else {
            switch (index) {
                case 0:
                    handleMenuAction((byte) -5);
                    return;
                case 1:
                    GameCanvas.getInstance().showToastMessage(AppState.notOpenMessage);
                    return;
                case 2:
                    handleMenuAction((byte) -6);
                    return;
                case 3:
                    handleMenuAction((byte) -1);
                    return;
                case 4:
                    handleMenuAction((byte) -16);
                    return;
                case 5:
                    handleMenuAction((byte) -2);
                    return;
                case 6:
                    ActionManager.getInstance().sendRequest((byte) 63, this.items[index]);
                    return;
                case 7:
                    handleMenuAction((byte) -13);
                    return;
                case 8:
                    handleMenuAction((byte) -12);
                    return;
                case 9:
                    handleMenuAction((byte) 60);
                    return;
                case 10:
                    GameState2.getInstance().setState((byte) 7);
                    DialogManager.getInstance().show((byte) 116, "领取奖励后再离开吗？", (byte) 2);
                    return;
                case 11:
                    GameState.getInstance().awaitingShop = true;
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().openReward((byte) 0);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * For VIP players the index is shifted up by 2, so both lists land on the same cases. Example:
     * VIP index 0 reaches case 2 and opens the destination menu.
     */
    private void handleQuickMenuAction(byte index) {
        if (GameState.getInstance().isVip) {
            index = (byte) (index + 2);
        }
        switch (index) {
            case 0:
                GameCanvas.getInstance().setMenuActive(true);
                HudController.getInstance().openList();
                return;
            case 1:
                ActionManager.getInstance().sendRequest((byte) -15, this.items[index]);
                return;
            case 2:
                handleMenuAction((byte) -6);
                return;
            case 3:
                ActionManager.getInstance().sendRequest((byte) 61, this.items[index]);
                return;
            case 4:
                ActionManager.getInstance().sendRequest((byte) -7, this.items[index]);
                return;
            case 5:
                GameState2.getInstance().setState(4);
                EffectManager.getInstance().buildForm((byte) 40);
                return;
            case 6:
                GameState.getInstance().statusCode = 1;
                ActionManager.getInstance().sendRequest((byte) -31, this.items[index]);
                return;
            case 7:
                ActionManager.getInstance().sendRequest((byte) 35, this.items[index]);
                return;
            case 8:
                if (Avatar.player.guildName != null && !Avatar.player.guildName.equals("")) {
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().openAid((byte) 1, (byte) 1, 1);
                    return;
                }
                returnToParent();
                GameCanvas.getInstance().showToastMessage("你没有加入任何帮派");
                return;
            case 9:
                returnToParent();
                // Same 30-minute question wait as in handleSystemAction, with the remaining
                // minutes rounded down.
                int elapsed = (int) (System.currentTimeMillis() - GameState.getInstance().lastAskTime);
                if(GameState.getInstance().lastAskTime != 0 && elapsed < 1800000) {
                    int minutes = (1800000 - elapsed) / 60000;
                    GameCanvas.getInstance().showToastMessage(new StringBuffer().append(minutes).append("分钟后可再次提问").toString());
                    return;
                }
                EffectManager.getInstance().buildForm((byte) -70);
                return;
            case 10:
                ActionManager.getInstance().sendRequest((byte) 60, this.items[index]);
                return;
            case 11:
                GameState2.getInstance().setState(4);
                GameState2.getInstance().setState((byte) 7);
                DialogManager.getInstance().show((byte) 10, ResourceIds.confirmMessage, (byte) 2);
                GameCanvas.getInstance().setMenuActive(true);
                ItemManager.getInstance().reload();
                ItemManager.getInstance().refreshItems();
                HudController.getInstance().closePanels();
                return;
            default:
                return;
        }
    }

    /**
     * Above the button row a tap is mapped to a cell; a first tap selects it and a second tap on
     * the selected cell acts. Below that line the two soft-button rectangles act like the select
     * and back keys.
     */
    private void updateTouch() {
        if (this.items == null) {
            return;
        }
        short gridXLocal = this.gridX;
        short gridYLocal = this.gridY;
        int stride = this.columnCount * (this.cellWidth + this.cellGap);
        int bottomY = this.panelY + this.panelHeight - this.cellHeight - 14;
        int okX = this.panelX + 4;
        int okY = (this.panelY + this.panelHeight - this.cellHeight - 4) - 5;
        short cellW = this.cellWidth;
        short cellH = this.cellHeight;
        int cancelX = (this.panelX + this.panelWidth) - this.scrollButtonWidth - 4;
        if (GameCanvas.getInstance().touchY < okY) {
            if (GameCanvas.getInstance().consumeTouchInRect(gridXLocal, gridYLocal, stride, bottomY)) {
                // Column and row come from integer division by the cell pitch, so a tap in a gap
                // counts for the cell to its left or above. Example: gridX 22, pitch 67, touch x
                // 100 gives column 1; gridY 121, pitch 26, y 150 gives row 1, so index 1 + 3 = 4.
                byte col = (byte) ((GameCanvas.getInstance().touchX - gridXLocal) / (this.cellWidth + this.cellGap));
                byte idx = (byte) (col + (((byte) ((GameCanvas.getInstance().touchY - gridYLocal) / (this.cellHeight + this.rowGap))) * this.columnCount));
                // Taps on empty slots after the last item are ignored.
                if (idx > this.items.length - 1) {
                    return;
                }
                if (this.selectedIndex == idx) {
                    executeAction(idx, this.scrollOffset, (byte) 0);
                } else {
                    this.selectedIndex = idx;
                }
            }
        } else {
            if (GameCanvas.getInstance().consumeTouchInRect(okX, okY, cellW, cellH)) {
                GameCanvas.getInstance().selectedTab = 1;
                GameCanvas.getInstance().selectedTab = 0;
                executeAction(this.selectedIndex, this.scrollOffset, (byte) 0);
            }
            // Checked separately from the select button, with the same width and height as a cell.
            if (GameCanvas.getInstance().consumeTouchInRect(cancelX, okY, cellW, cellH)) {
                GameCanvas.getInstance().selectedSide = 0;
                if (this.menuType == 0) {
                    GameState2.getInstance().setState(4);
                    GameState.getInstance().navStack = null;
                } else {
                    returnToParent();
                }
            }
        }
        // Checked after all other touch handling: a tap within a 32 by 32 square centred on the
        // ActionManager pointer closes the root menu.
        if (GameCanvas.getInstance().consumeTouchInRect(ActionManager.getInstance().pointerX - 16, ActionManager.getInstance().pointerY - 16, 32, 32) && this.menuType == 0) {
            GameState2.getInstance().setState(4);
            GameState.getInstance().navStack = null;
        }
    }
}
