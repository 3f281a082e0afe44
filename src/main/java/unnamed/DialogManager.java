// The popup screen on layer 7: yes/no dialogs, list dialog, request list, item window, trade window; a confirmed dialog does what its id asks.
package unnamed;

import game.CMidlet;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A Screen whose behaviour depends on state: update reads this frame's keys and touches and paint
 * draws the matching window. A panel (list or number input), while set, takes over both.
 */
public class DialogManager implements Screen {
    /**
     * Set by the constructor and cleared by release only while it still points to that manager, so
     * a newer one is kept.
     */
    private static DialogManager instance;
    // most items one side can offer in a trade
    public static final int MAX_OFFER = 6;
    // window kind: 1 question, 2 list, 4 wait, 8 items, 9 trade, 14 requests, 17 close stall
    public byte state;
    /**
     * The two commands of the request-list menu that updateRequests opens.
     */
    public String[] options = {"接　　受", "拒　　绝"};
    // trade: 0 own offer, 1 partner's offer, 2 gold input, 4 bag
    public byte tradeTab;
    /**
     * Both offer grids are created only by openWindow(9).
     */
    public GridPanel myGrid;
    public GridPanel otherGrid;
    public boolean locked;
    public boolean otherLocked;
    public int selectedCell = -1;

    /**
     * update does nothing while false; paint does not check it.
     */
    private boolean active;
    private byte dialogId;
    /**
     * -1 when the question carries no sub id; answer sends whatever value is here.
     */
    private byte subId = -1;
    /**
     * 1 shows only the confirm label; above 1 shows cancel too and lets the no key answer.
     */
    private byte buttons;
    private String[] lines;
    private RichText text; // the question laid out with its "#S<n>...#E" colour tags
    private String[] choices;
    /**
     * Shared by the choice list and the request list, and reset by show and openWindow.
     */
    private int cursor;
    /**
     * Worked out when the dialog opens, from what is selected then, so the answer acts on that
     * item even if the selection moves later.
     */
    private int answerArg = -1;
    /**
     * The tab whose grid was last made active; comparing it with tradeTab makes setActive run only
     * on a tab change.
     */
    private byte shownTab;
    private SelectionPanel panel;

    public DialogManager() {
        instance = this;
    }

    public static DialogManager getInstance() {
        return instance;
    }

    public void init() {
        // Returns to the empty state and drops any open list or number input.
        this.state = 0;
        this.panel = null;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void release() {
        if (instance == this) {
            instance = null;
        }
    }

    // ---- opening ----

    public void show(byte id, String text, byte buttons) {
        // Lays the text out once, GameConfig.hp less 40 pixels wide, keeping the RichText for
        // drawing and its lines for sizing the frame.
        this.dialogId = id;
        this.subId = -1;
        this.buttons = buttons;
        this.choices = null;
        this.cursor = 0;
        RichText layout = new RichText();
        layout.layout(text, 0x4CC1E3, GameConfig.hp - 40);
        this.lines = layout.getLines();
        this.text = layout;
        // The argument is captured now, from whatever is selected in the grid or list the dialog
        // id refers to.
        this.answerArg = this.contextArg(id);
        // set last: the paint thread draws state 1 from the lines
        this.state = 1;
    }

    // a server question with a sub id
    public void show(byte id, byte sub, String text, byte buttons) {
        // show resets subId to -1, so it is set after the call.
        this.show(id, text, buttons);
        this.subId = sub;
    }

    // a server question answered by picking one of texts
    public void show(byte id, byte sub, String[] texts, byte buttons) {
        // show clears choices, so they are set after it; the empty text leaves paint listing only
        // the choices, and the cursor picks the answer.
        this.show(id, "", buttons);
        this.subId = sub;
        this.choices = texts;
    }

    public void showList(byte id, String title, Vector entries, byte mode, boolean fullscreen) {
        // Until the panel is set, state 2 paints nothing and reads no keys.
        this.state = 2;
        this.dialogId = id;
        this.panel = new SelectionPanel();
        this.panel.initList(id, entries, title, mode, fullscreen);
    }

    /**
     * Kinds 8 and 9 build grids over the inventory, 17 reuses the yes/no question with its own id,
     * and any other kind only becomes the state.
     */
    public void openWindow(byte kind) {
        this.cursor = 0;
        this.panel = null;
        if (kind == 9) {
            int w = GameConfig.hp - 20;
            // Trade layout from the top: partner's offer at y 44, own offer at 98, bag from 152
            // down to 48 pixels above the bottom; each offer grid has MAX_OFFER cells.
            this.otherGrid = new GridPanel(10, 44, w, 22, MAX_OFFER, false);
            this.myGrid = new GridPanel(10, 98, w, 22, MAX_OFFER, true);
            GameState.getInstance().bagList = GameState.getInstance().inventory;
            // The bag grid keeps at least one cell, so an empty or missing inventory still gets a
            // grid.
            GameState.getInstance().bagGrid = new GridPanel(10, 152, w, GameConfig.mp - 200, Math.max(1, this.count(GameState.getInstance().inventory)), false);
            this.tradeTab = 0;
            this.shownTab = 0;
            this.locked = false;
            this.otherLocked = false;
        } else if (kind == 8) {
            GameState.getInstance().bagList = GameState.getInstance().inventory;
            GameState.getInstance().bagGrid = new GridPanel(10, 30, GameConfig.hp - 20, GameConfig.mp - 80, Math.max(1, this.count(GameState.getInstance().inventory)), true);
        } else if (kind == 17) {
            // show sets state 1; the assignment below then makes it 17, which update and paint
            // treat like a question.
            this.show((byte) 17, "确定要关闭商店吗？", (byte) 2);
        }
        // set last: the paint thread draws the trade window (9) from its grids
        this.state = kind;
    }

    private int count(Hashtable table) {
        return table == null ? 0 : table.size();
    }

    // ---- request list ----

    public int getSelectedOption() {
        return this.cursor;
    }

    /**
     * When no request is left the popup closes; otherwise the cursor is pulled back onto the last
     * row, e.g. three requests with the cursor on 2 leave it on 1 after one is removed.
     */
    public void removeRequest(short index) {
        Vector requests = GameState.getInstance().requestItems;
        if (requests != null && index >= 0 && index < requests.size()) {
            requests.removeElementAt(index);
        }
        if (requests == null || requests.isEmpty()) {
            GameState2.getInstance().setState(7);
        } else if (this.cursor >= requests.size()) {
            this.cursor = requests.size() - 1;
        }
    }

    // ---- trade ----

    // one offered item of count into table at its first free cell
    public void addItem(Hashtable table, SaveRecord item, short count) {
        // A full offer ignores the item without a message.
        if (table.size() >= MAX_OFFER) {
            return;
        }
        // Takes the lowest free cell number, so a cell freed by a withdrawn item is reused: with
        // cells 0, 1 and 3 in use the new item goes to 2.
        int cell = 0;
        while (table.containsKey(new Integer(cell))) {
            cell++;
        }
        // A separate record, so the offered count in stackLimit can differ from the bag stack.
        SaveRecord offer = new SaveRecord();
        offer.attributeBits = item.attributeBits;
        offer.formatVersion = item.formatVersion;
        offer.categoryCode = item.categoryCode;
        offer.name = item.name;
        offer.description = item.description;
        offer.goldPrice = item.goldPrice;
        offer.quality = item.quality;
        offer.stackLimit = count;
        table.put(new Integer(cell), offer);
        // The category's icon is loaded so the grid can draw the offer.
        ActionManager.getInstance().loadIcon(item.categoryCode, GameState2.getImageBase());
    }

    public void refresh() {
        if (this.myGrid != null) {
            // The own offer grid always shows MAX_OFFER cells, whatever is offered.
            this.myGrid.setCount(MAX_OFFER);
            this.myGrid.refresh();
        }
        if (this.otherGrid != null) {
            this.otherGrid.refresh();
        }
    }

    // the count of a stack (bag tab) or the gold (other tabs) through SelectionPanel, answered under key code 9
    public void showNumberInput(String prompt, int max, int min, byte kind) {
        // Tab 2 marks the gold input so close can return to tab 0; in the bag tab the number is a
        // stack count and the tab stays 4.
        if (this.tradeTab != 4) {
            this.tradeTab = 2;
        }
        this.panel = new SelectionPanel();
        this.panel.initItems(prompt, max, (byte) 9, min, kind);
    }

    // the number input finished
    public void close() {
        // Drops the number input; when a list dialog (state 2) was showing, the whole popup
        // closes.
        this.panel = null;
        if (this.tradeTab == 2) {
            this.tradeTab = 0;
        }
        if (this.state == 2) {
            GameState2.getInstance().setState(7);
        }
    }

    // ---- Screen ----

    public void update(int dt) {
        if (!this.active) {
            return;
        }
        // An open panel takes the frame's input, and the dialog's own keys are not read.
        if (this.panel != null) {
            this.panel.update();
            // a list (showList): rows by touch, closed by the right soft key
            if (this.state == 2) {
                this.panel.handleInput();
                if (GameCanvas.getInstance().isReleasedThisFrame(1 << 17)) {
                    GameState2.getInstance().setState(7);
                }
            }
            return;
        }
        // While a description box is open over the items or trade window, it gets the input
        // instead.
        if (MessageBox.getInstance() != null && (this.state == 8 || this.state == 9)) {
            MessageBox.getInstance().onKeyEvent(dt);
            return;
        }
        GameCanvas canvas = GameCanvas.getInstance();
        // Bits 16 and 17 go with taps on the 60 by 30 bottom corners, where keys paints the left
        // and right labels.
        boolean yes = canvas.isReleasedThisFrame(1 << 16) || canvas.consumeTouchInRect(0, GameConfig.mp - 30, 60, 30);
        boolean no = canvas.isReleasedThisFrame(1 << 17) || canvas.consumeTouchInRect(GameConfig.hp - 60, GameConfig.mp - 30, 60, 30);
        boolean fire = canvas.isReleasedThisFrame(1 << 18);
        // Bits 12 and 14 move back, 13 and 15 forward; if both are pressed, the backward step
        // wins.
        int step = canvas.isPressedThisFrame(1 << 12) || canvas.isPressedThisFrame(1 << 14) ? -1
                : canvas.isPressedThisFrame(1 << 13) || canvas.isPressedThisFrame(1 << 15) ? 1 : 0;
        switch (this.state) {
            case 1:
            case 17:
                if (this.choices != null) {
                    // Adding the length before the modulo keeps a step back from the first row
                    // positive: cursor 0 of 3 becomes (0 - 1 + 3) % 3 = 2.
                    this.cursor = (this.cursor + step + this.choices.length) % this.choices.length;
                }
                // Fire confirms too; no answers only when a second button exists, so a one-button
                // dialog is left only by confirming.
                if (yes || fire) {
                    this.answer(true);
                } else if (no && this.buttons > 1) {
                    this.answer(false);
                }
                break;
            case 4:
                // The waiting window can only be cancelled.
                if (no) {
                    GameState2.getInstance().setState(7);
                }
                break;
            case 8:
                this.updateItems(canvas, yes || fire, no);
                break;
            case 9:
                this.updateTrade(canvas, yes || fire, no);
                break;
            case 14:
                this.updateRequests(step, yes || fire, no);
                break;
        }
    }

    private void updateItems(GameCanvas canvas, boolean ok, boolean back) {
        GridPanel grid = GameState.getInstance().bagGrid;
        this.moveGrid(canvas, grid);
        // A touchX below 0 counts as no touch; a tap on the cell already selected opens it like
        // the confirm key.
        if (canvas.touchActive && canvas.touchX >= 0) {
            grid.handleInput();
            ok = ok || grid.isSameSelected();
        }
        SaveRecord item = this.itemAt(GameState.getInstance().bagList, grid.getCellIndex());
        if (back) {
            GameState2.getInstance().setState(7);
        } else if (ok && item != null) {
            GameState2.getInstance().setState(7);
            GameState2.getInstance().setState((byte) 3);
            this.describe(GameState.getInstance().bagList, grid.getCellIndex(), (byte) 8);
        }
    }

    private void updateTrade(GameCanvas canvas, boolean ok, boolean back) {
        // A touch selects the grid it lands in and makes its tab current; the grid order maps to
        // tabs 0, 1 and 4.
        if (canvas.touchActive && canvas.touchX >= 0) {
            GridPanel[] grids = {this.myGrid, this.otherGrid, GameState.getInstance().bagGrid};
            byte[] tabs = {0, 1, 4};
            for (int i = 0; i < grids.length; i++) {
                if (canvas.isTouchInRect(grids[i].getX(), grids[i].getY(), grids[i].getWidth(), grids[i].getHeight())) {
                    grids[i].handleInput();
                    ok = ok || grids[i].isSameSelected();
                    this.tradeTab = tabs[i];
                }
            }
        }
        if (canvas.isPressedThisFrame(1 << 12)) {
            // Tabs follow the screen order partner (1), own (0), bag (4): bit 12 moves up and
            // wraps from the partner grid to the bag, bit 13 moves down and wraps from the bag to
            // the partner grid; tab 2 goes to 4 on up and 1 on down.
            this.tradeTab = (byte) (this.tradeTab == 0 ? 1 : this.tradeTab == 4 ? 0 : 4);
        } else if (canvas.isPressedThisFrame(1 << 13)) {
            this.tradeTab = (byte) (this.tradeTab == 1 ? 0 : this.tradeTab == 0 ? 4 : 1);
        }
        // Tab 2 uses the bag grid here.
        GridPanel grid = this.tradeTab == 0 ? this.myGrid : this.tradeTab == 1 ? this.otherGrid : GameState.getInstance().bagGrid;
        if (this.shownTab != this.tradeTab) {
            this.shownTab = this.tradeTab;
            this.myGrid.setActive(grid == this.myGrid);
            this.otherGrid.setActive(grid == this.otherGrid);
            GameState.getInstance().bagGrid.setActive(grid == GameState.getInstance().bagGrid);
        }
        this.moveGrid(canvas, grid);
        // Cancelling sends player operation 6 with the partner id, drops both offers and closes
        // the popup.
        if (back) {
            GameCanvas.getInstance().setMenuActive(true);
            HudController.getInstance().sendPlayerOperation((byte) 6, GameState.getInstance().tradePartnerId);
            GameState.getInstance().myTradeItems = null;
            GameState.getInstance().otherTradeItems = null;
            GameState2.getInstance().setState(7);
        } else if (ok) {
            // Tab 2 reads the bag list here as well.
            Hashtable table = this.tradeTab == 0 ? GameState.getInstance().myTradeItems : this.tradeTab == 1 ? GameState.getInstance().otherTradeItems : GameState.getInstance().bagList;
            boolean item = this.itemAt(table, grid.getCellIndex()) != null;
            String[] commands;
            // The command set depends on the tab and on whether the cell holds an item; an empty
            // bag cell opens no menu.
            if (this.tradeTab == 4) {
                commands = item ? new String[]{"查看属性", "添加物品"} : null;
            } else if (this.tradeTab == 0) {
                commands = item ? new String[]{"查看属性", "撤销物品", "输入金币", "锁定交易", "确定交易"} : new String[]{"输入金币", "锁定交易", "确定交易"};
            } else {
                commands = item ? new String[]{"查看属性", "锁定交易", "确定交易"} : new String[]{"锁定交易", "确定交易"};
            }
            if (commands != null) {
                GameState2.getInstance().setState((byte) 10);
                ContextMenu.getInstance().open((byte) 10, (byte) 9, commands);
            }
        }
    }

    private void updateRequests(int step, boolean ok, boolean back) {
        Vector requests = GameState.getInstance().requestItems;
        // An empty or missing list closes the popup, as back does.
        if (back || requests == null || requests.isEmpty()) {
            GameState2.getInstance().setState(7);
            return;
        }
        this.cursor = (this.cursor + step + requests.size()) % requests.size();
        if (ok) {
            GameState2.getInstance().setState((byte) 10);
            ContextMenu.getInstance().open((byte) 10, (byte) -3, this.options);
        }
    }

    private void moveGrid(GameCanvas canvas, GridPanel grid) {
        if (canvas.isPressedThisFrame(1 << 14)) {
            grid.moveLeft();
        } else if (canvas.isPressedThisFrame(1 << 15)) {
            grid.moveRight();
        }
    }

    /**
     * Cells are keyed by Integer cell number; a missing table or an empty cell gives null.
     */
    private SaveRecord itemAt(Hashtable table, int cell) {
        return table == null ? null : (SaveRecord) table.get(new Integer(cell));
    }

    // the item's text in a MessageBox of kind, asked from the server when not held yet
    private void describe(Hashtable table, int cell, byte kind) {
        // The item is non-null here, because updateItems checks it before calling.
        SaveRecord item = this.itemAt(table, cell);
        new MessageBox(item.name, item.goldPrice, kind);
        // An empty description means the text has not arrived: it is requested and the box is left
        // waiting; otherwise it is shown at once.
        if (item.description.equals("")) {
            ActionManager.getInstance().requestDescription(table, cell);
            MessageBox.getInstance().countEntries();
        } else {
            MessageBox.getInstance().setText(item.description);
        }
    }

    // the item a dialog about the selected bag cell acts on
    private int contextArg(byte id) {
        // Gives attributeBits or an id for the dialogs that act on a selection, and -1 for other
        // dialogs or when nothing is selected.
        if (id == 77) {
            // the equipment put in the exchange slot of panel -29 (ContextMenu 添加装备)
            SaveRecord item = GameState.getInstance().exchangeGrid == null ? null : this.itemAt(GameState.getInstance().exchangeSlots, GameState.getInstance().exchangeGrid.getCellIndex());
            return item == null ? -1 : item.attributeBits;
        }
        // Dialogs 103 and 122 to 127 act on the selected bag cell.
        if (id == 103 || id >= 122 && id <= 127) {
            SaveRecord item = GameState.getInstance().bagGrid == null ? null : this.itemAt(GameState.getInstance().bagList, GameState.getInstance().bagGrid.getCellIndex());
            return item == null ? -1 : item.attributeBits;
        }
        if (id == 109) {
            // the mall item of the tab and cell (PanelManager.sendItemConfirm)
            Hashtable tab = (Hashtable) GameState.getInstance().pageMap.get(new Integer(PanelManager.getInstance().listPanel.getIndex()));
            SaveRecord item = this.itemAt(tab, GameState.getInstance().itemGrid.getCellIndex());
            return item == null ? -1 : item.attributeBits;
        }
        if (id == 61 && GameState.getInstance().statusList != null) {
            // the skill book of the selected slot (skill panel tab 2)
            return ((SaveRecord) GameState.getInstance().statusList.elementAt(PanelManager.getInstance().getSelectedIndex())).attributeBits;
        }
        if (id == 63 && PanelManager.getInstance().itemList != null) {
            // the quest to take (quest list tab 可接任务, PanelManager.itemList)
            return ((Quest) PanelManager.getInstance().itemList.elementAt(PanelManager.getInstance().getSelectedIndex())).id;
        }
        if (id == -36) {
            // the mail to delete
            return ((EventEntry) GameState.getInstance().listItems.elementAt(PanelManager.getInstance().getSelectedIndex())).id;
        }
        return -1;
    }

    // Closes the dialog, then does what the dialog id asks for the answer.
    private void answer(boolean yes) {
        // The dialog's values are copied before the popup is closed, so the rest of the method
        // uses those of the dialog answered.
        byte id = this.dialogId;
        byte sub = this.subId;
        int arg = this.answerArg;
        // With choices the answer is the cursor row; otherwise yes is 1 and no is 0.
        byte choice = (byte) (this.choices != null ? this.cursor : yes ? 1 : 0);
        GameState2.getInstance().setState(7);
        // Pending requests reopen the request list after any answer.
        if (GameState.getInstance().requestItems != null && !GameState.getInstance().requestItems.isEmpty()) {
            ActionManager.getInstance().openView((byte) 14);
        }
        GameCanvas canvas = GameCanvas.getInstance();
        // Cases that return handle the answer here; any other id falls through to the server
        // answer at the end.
        switch (id) {
            case 10:
                // back to the login screen: the front end replaces the world and starts a new session
                if (yes) {
                    // out of the world: the next entry's loading screen times out again (LoadingScreen.checkTimeout)
                    GameConfig.state = 0;
                    GameState2.getInstance().setState((byte) 1);
                    MainMenuScreen.getInstance().needsReconnect = true;
                }
                return;
            // These ids need nothing done for either answer.
            case 7:
            case 21:
            case 22:
            case 104:
                return;
            case 15:
                // Either answer switches the main menu to state 2.
                MainMenuScreen.getInstance().switchState((byte) 2);
                return;
            case 20:
                // The answer is the sound setting itself: yes on, no off.
                canvas.setSoundOn(yes);
                return;
            case 98:
                if (yes) {
                    canvas.setMenuActive(true);
                    HudController.getInstance().requestTeleport((byte) 1, GameState.getInstance().teleportId);
                }
                return;
            case 114:
                // NPC shop: buy the goods cell (mode 2) or sell the bag cell (mode 3), quantity times
                if (yes) {
                    canvas.setMenuActive(true);
                    // Mode 2 buys the cell in equipIndex, any other mode sells the main grid's
                    // cell; the quantity is read from GameState when confirmed.
                    HudController.getInstance().sendGridAction(GameConfig.mode == 2 ? GameState.getInstance().equipIndex : GameState.getInstance().mainGrid.getCellIndex(), GameConfig.mode, GameState.getInstance().quantity);
                }
                return;
            case 99:
                if (yes && GameState.getInstance().routeTarget != null) {
                    ActionManager.getInstance().findPath(GameState.getInstance().routeTarget.x, GameState.getInstance().routeTarget.y);
                }
                return;
            case 100:
                if (yes) {
                    MainMenuScreen.getInstance().confirmCharacter();
                }
                return;
            case 109:
                // a mall purchase: the quantity goes as the sub id
                if (yes) {
                    canvas.setMenuActive(true);
                    // The quantity travels as a byte, so it reaches the server unchanged only up
                    // to 127.
                    HudController.getInstance().answerDialog(id, (byte) GameState.getInstance().quantity, choice, arg);
                }
                return;
            case 77:
                // the equipment exchanged (arg) leaves the exchange slot, as an unbound one does (ContextMenu -29); the server lists the rest again
                if (yes) {
                    canvas.setMenuActive(true);
                    HudController.getInstance().answerDialog(id, sub, choice, arg);
                    // The cell removed is the exchange grid's current one, after the answer is
                    // sent.
                    GameState.getInstance().exchangeSlots.remove(new Integer(GameState.getInstance().exchangeGrid.getCellIndex()));
                }
                return;
            case 127:
                if (yes) {
                    canvas.setMenuActive(true);
                    HudController.getInstance().openBag((byte) 4, GameState.getInstance().bagGrid.getCellIndex(), arg);
                }
                return;
            case 60:
                // no keeps the option on, on screen and in what the panel saves
                if (!yes && PanelManager.getInstance() != null) {
                    PanelManager.getInstance().langIndex = 0;
                    // Saving at once stores the reset value.
                    PanelManager.getInstance().saveCursorPositions();
                }
                return;
            case 11:
                canvas.setMenuActive(true);
                // Sends 1 for yes and 0 for no.
                HudController.getInstance().showPanel((byte) (yes ? 1 : 0));
                return;
            case 116:
                if (yes) {
                    GameState.getInstance().awaitingShop = true;
                    canvas.setMenuActive(true);
                    HudController.getInstance().openReward((byte) 0);
                } else {
                    // Declining ends the application through the MIDlet.
                    CMidlet.getInstance().exitGame();
                }
                return;
            case -31:
            case -32:
            case -33:
                // delete the selected row of relation list 1, 2 or 3
                if (yes) {
                    canvas.setMenuActive(true);
                    // -30 - id turns -31, -32 and -33 into lists 1, 2 and 3; the row is the page
                    // offset plus the cursor at 20 rows a page, e.g. page 2, row 3 is entry 23.
                    HudController.getInstance().sendRelationRequest((byte) 3, (byte) (-30 - id), ((PartyMember) GameState.getInstance().listItems.elementAt((GameState.getInstance().friendPage - 1) * 20 + PanelManager.getInstance().getSelectedIndex())).name);
                }
                return;
            case -56:
                if (yes) {
                    // Yes opens the name editor for the selected pet.
                    EffectManager.getInstance().openCountEdit("宠物名称", GameState.getInstance().selectedPetId);
                }
                return;
            case 34:
                // the guild confirmation ContextMenu asked for (GameState.guildAction) on the chosen member
                if (yes) {
                    canvas.setMenuActive(true);
                    HudController.getInstance().sendGuildOperation((byte) GameState.getInstance().guildAction, (byte) 0, GameState.getInstance().memberId);
                }
                return;
        }
        // a server question (102) hears no as well as yes
        if (id == 12 || id == 102 || yes || this.choices != null) {
            // Ids 12 and 102 and any choice list send either answer; other ids send only a yes.
            canvas.setMenuActive(true);
            HudController.getInstance().answerDialog(id, sub, choice, arg);
        }
    }

    public void paint(Graphics g) {
        // An open panel is drawn instead of the window, except that the trade window stays drawn
        // under its number input.
        if (this.panel != null) {
            if (this.state == 9) {
                this.paintTrade(g, g.getFont().getHeight() + 2); // the trade's number input lies over its window
            }
            this.panel.paint(g);
            return;
        }
        int fh = g.getFont().getHeight() + 2;
        switch (this.state) {
            case 1:
            case 17: {
                // The frame fits the text lines plus the choices with 10 pixels of padding each
                // side, centred vertically: 3 rows with fh 16 give h = 68 at y (GameConfig.mp -
                // 68) / 2.
                int rows = this.lines.length + (this.choices == null ? 0 : this.choices.length);
                int h = rows * fh + 20;
                int y = (GameConfig.mp - h) / 2;
                this.frame(g, 10, y, GameConfig.hp - 20, h);
                this.text.drawLines(g, 20, y + 10);
                for (int i = 0; this.choices != null && i < this.choices.length; i++) {
                    g.setColor(i == this.cursor ? 0xFFE040 : 0xE8D6C4);
                    g.drawString(this.choices[i], 24, y + 10 + (this.lines.length + i) * fh, Graphics.TOP | Graphics.LEFT);
                }
                // The cancel label appears only when there is a second button.
                this.keys(g, this.buttons > 1 ? "确定" : "确定", this.buttons > 1 ? "取消" : null);
                break;
            }
            case 4:
                this.frame(g, 10, GameConfig.mp / 2 - fh, GameConfig.hp - 20, fh * 2);
                g.setColor(0xE8D6C4);
                g.drawString("正在获取数据……", GameConfig.hp / 2, GameConfig.mp / 2 - fh / 2, Graphics.TOP | Graphics.HCENTER);
                this.keys(g, null, "返回");
                break;
            case 8:
                this.frame(g, 5, 5, GameConfig.hp - 10, GameConfig.mp - 40);
                g.setColor(0xE8D6C4);
                g.drawString("物品", GameConfig.hp / 2, 10, Graphics.TOP | Graphics.HCENTER);
                GameState.getInstance().bagGrid.paintCells(GameState.getInstance().bagList);
                this.keys(g, "查看", "返回");
                break;
            case 9:
                this.paintTrade(g, fh);
                break;
            case 14: {
                Vector requests = GameState.getInstance().requestItems;
                int n = requests == null ? 0 : requests.size();
                this.frame(g, 10, 20, GameConfig.hp - 20, n * fh + 30);
                g.setColor(0xE8D6C4);
                g.drawString("请求列表", GameConfig.hp / 2, 24, Graphics.TOP | Graphics.HCENTER);
                for (int i = 0; i < n; i++) {
                    g.setColor(i == this.cursor ? 0xFFE040 : 0x4CC1E3);
                    g.drawString(((SaveRecord) requests.elementAt(i)).name, 20, 26 + fh + i * fh, Graphics.TOP | Graphics.LEFT);
                }
                this.keys(g, "选择", "返回");
                break;
            }
        }
        // A description box opened from the items or trade window is drawn on top.
        if (MessageBox.getInstance() != null && (this.state == 8 || this.state == 9)) {
            MessageBox.getInstance().paint(g);
        }
    }

    private void paintTrade(Graphics g, int fh) {
        this.frame(g, 5, 5, GameConfig.hp - 10, GameConfig.mp - 40);
        g.setColor(0xE8D6C4);
        g.drawString("交易", GameConfig.hp / 2, 8, Graphics.TOP | Graphics.HCENTER);
        g.setColor(this.tradeTab == 1 ? 0xFFE040 : 0xE8D6C4);
        g.drawString("对方" + (this.otherLocked ? "(已锁定)" : ""), 10, 28, Graphics.TOP | Graphics.LEFT);
        // A missing offer is drawn as an empty table, so the grid still paints its cells.
        this.otherGrid.paintCells(GameState.getInstance().otherTradeItems == null ? new Hashtable() : GameState.getInstance().otherTradeItems);
        g.setColor(this.tradeTab == 0 || this.tradeTab == 2 ? 0xFFE040 : 0xE8D6C4);
        // The own heading is highlighted during the gold input (tab 2) as well, and shows the
        // current gold.
        g.drawString("自己" + (this.locked ? "(已锁定)" : "") + "  金币:" + GameState.getInstance().gold, 10, 82, Graphics.TOP | Graphics.LEFT);
        this.myGrid.paintCells(GameState.getInstance().myTradeItems == null ? new Hashtable() : GameState.getInstance().myTradeItems);
        g.setColor(this.tradeTab == 4 ? 0xFFE040 : 0xE8D6C4);
        g.drawString("背包", 10, 136, Graphics.TOP | Graphics.LEFT);
        // The bag is drawn only while a bag list is set.
        if (GameState.getInstance().bagList != null) {
            GameState.getInstance().bagGrid.paintCells(GameState.getInstance().bagList);
        }
        this.keys(g, "操作", "取消");
    }

    private void frame(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x1A2A3A);
        g.fillRect(x, y, w, h);
        g.setColor(0xE8D6C4);
        // drawRect covers w + 1 by h + 1 pixels, so the border reaches one pixel past the fill.
        g.drawRect(x, y, w, h);
    }

    /**
     * Soft-key labels anchored at the bottom corners, where update also accepts taps; a null label
     * is not drawn.
     */
    private void keys(Graphics g, String left, String right) {
        g.setColor(0x9FD480);
        if (left != null) {
            g.drawString(left, 6, GameConfig.mp - 4, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right != null) {
            g.drawString(right, GameConfig.hp - 6, GameConfig.mp - 4, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
}
