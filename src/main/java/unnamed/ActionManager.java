// The world screen on layer 2: map, actors, HUD, shortcut bar, icon cache, and the openers for panels, menus and popups.
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most state is kept in the GameState and MapInfo singletons, so other screens and handlers see
 * the same data. Each frame, update advances the actors, re-centres the view and then handles at
 * most one input action, because every branch returns. paint draws, in order: tiles, actors sorted
 * by row, the HUD, and the map-view overlay on top.
 */
public class ActionManager implements Screen {
    /**
     * Set by the constructor and cleared by release, so the next getInstance builds a fresh
     * manager while the data in GameState stays.
     */
    private static ActionManager instance;
    // set while a suspended action waits for the mall panel (-11) to close
    public static boolean resumePending;

    /**
     * While false, update still advances actors and re-centres the view but ignores all input and
     * route walking.
     */
    private boolean active;
    /**
     * Holds {width, left, right}. A value of 100 in the left or right entry means that soft key is
     * absent. paintHud draws the soft keys only when one side is not 100, and update checks for a
     * right-button touch only when the right side is not 100.
     */
    private byte[] softKeys = {0, 100, 3};
    /**
     * Set by findPath when a route is found and cleared by stop.
     */
    public boolean busy;
    /**
     * Set whenever bag items change (removeEntry, updateEntry, refreshItems) and cleared by
     * resetAll.
     */
    public boolean dirty;
    /**
     * Follows only the player's own battle flag. markMob or unmarkMob on Avatar.player sets or
     * clears it, and reset clears it after a battle.
     */
    public boolean inBattle;
    public boolean mailDirty;
    /**
     * Read by update's auto-battle key (1024), which asks the server for 0 when it is set and 1
     * when it is not.
     */
    public boolean autoMode;
    public byte selectedExtra;
    // HUD menu button
    public int pointerX;
    /**
     * pointerX and pointerY are the centre of the menu button. init puts it at (hp - 20, 20).
     * update accepts touches in a 32x32 square around it, while paintHud draws a 28x28 box.
     */
    public int pointerY;
    /**
     * The items last passed to show. resetAll clears it.
     */
    public Object pendingMenu;
    /**
     * The table that requestDescription looked the item up in.
     */
    public Hashtable pendingTable;
    // the item whose text was asked for (1043 keeps the answer as its description)
    public SaveRecord describedItem;
    public int pendingCmd = 4;
    public int scrollStep = 4;
    // rich-text rows of the item description on show
    public Vector[] lists;

    /**
     * These labels fill the player popup in interact, in this order. A shop entry is put in front
     * of them when the player's stall is open.
     */
    public String viewEquipLabel = "装　　备";
    public String whisperLabel = "私　　聊";
    public String teamInviteLabel = "组　　队";
    public String duelLabel = "决　　斗";
    public String addFriendLabel = "好　　友";
    public String profileLabel = "资　　料";
    /**
     * The only entry of the NPC menu (type -45).
     */
    private static final String talkLabel = "对　　话";

    // scene transfer: 1 exits of the map, 2 route points
    public short selectedScene;
    public short pendingScene;
    /**
     * The value 2 makes the map view list route points. Any other value lists map exits; tapTile
     * sets 1 when a spawn tile is tapped.
     */
    public byte transferMode;
    /**
     * Starts at -1 so the first hasPending call for any map id returns false.
     */
    private int transferMap = -1;
    /**
     * While true, update sends all input to updateMapView and paint draws the overlay.
     */
    private boolean mapView;
    /**
     * Index into the exit or point arrays. showMapView resets it to 0, and updateMapView wraps it
     * within the count.
     */
    private int mapCursor;

    // shortcut bar: 8 slots per row, 13 slots per page, page iconIndex
    public int slotWidth = 20;
    /**
     * With the defaults, slotWidth plus slotGap gives a 22 px pitch between bar slots.
     */
    public int slotGap = 2;
    /**
     * drawCursor draws its box this far above the y it is given.
     */
    public int rowTop = 22;
    public int colOffset = 0;
    /**
     * Holds the left x of the shortcut bar, set by init. update's touch test and paintHud's
     * drawing both use it as the bar's origin.
     */
    public int petCount;
    /**
     * The shortcut page, 0 or 1. A bar slot s on page p maps to slotFlags row s + p * 13.
     */
    public int iconIndex;
    /**
     * Holds a single loader, created in init only when missing, for the frame drawn behind each
     * slot.
     */
    public ResourceLoader[] slotFrames;
    /**
     * Keyed by Integer slotFlags row, each value is {start ms, end ms, id}. cooldown() drops an
     * entry when it is first read after its end time.
     */
    private Hashtable cooldowns = new Hashtable();

    /**
     * A creature on the map, or null. refreshMob, refreshNpc and refreshPawn clear it when that
     * creature dies or is hidden.
     */
    public Creature selectedTarget;
    /**
     * The colour of the player's own name above the sprite.
     */
    public int primaryColor = 0xFFFFFF;
    public int secondaryColor = 0xFFFFFF;
    /**
     * colorFor indexes this with wrap-around.
     */
    private static final int[] jobColors = {0xFFFFFF, 0xFF8040, 0x40C0FF, 0x80FF80, 0xFFE040, 0xC080FF};

    /**
     * Scene objects (ObjectSpawn). Only those with active == 1 are drawn and can be tapped.
     * clearScene empties the list.
     */
    private Vector spawns = new Vector();
    /**
     * Team-mate names mapped to Boolean.TRUE; their names are drawn in green. refresh rebuilds it
     * from partyMembers, and addNotice edits single names.
     */
    private Hashtable teammates = new Hashtable();
    /**
     * Each entry is Object[]{text, Byte style, Integer ticks left}. showTip keeps at most 4, and
     * tick counts them down.
     */
    private Vector tips = new Vector();
    /**
     * The last 20 chat lines. paintHud draws only the newest one.
     */
    private Vector chat = new Vector();
    /**
     * Set by notifyChat. While true, the HUD chat line is drawn in a brighter colour.
     */
    private boolean chatNew;
    /**
     * Status icon ids as Short values, without duplicates.
     */
    private Vector icons = new Vector();
    /**
     * Buff-state images keyed by Integer state id, drawn in a row under the team frame.
     */
    private Hashtable states = new Hashtable();
    /**
     * FloatingLabels drawn above the player, removed by tick once their update returns false.
     */
    private Vector gains = new Vector();

    // walking
    private byte[] route;
    /**
     * The index of the next direction in route, a byte array of directions (1 up, 2 down, 3 left,
     * 4 right) passed to step.
     */
    private int routeStep;
    /**
     * Time of the last accepted step. Setting it to 0 lets the next step run at once instead of
     * waiting out the 150 ms gap.
     */
    private long lastStep;
    /**
     * Time of the last tick run, used to limit tick to once every 90 ms.
     */
    private long lastTick;
    /**
     * routeX and routeY hold the target tile of the current route, or -1 when there is none.
     */
    private int routeX = -1;
    private int routeY = -1;

    /**
     * Registering here means a screen built with new is also the one getInstance returns.
     */
    public ActionManager() {
        instance = this;
    }

    public static ActionManager getInstance() {
        if (instance == null) {
            instance = new ActionManager();
        }
        return instance;
    }

    /**
     * Each GameState holder is created only when null, so calling init again keeps the shortcut
     * data. The 26 slotFlags rows cover two pages of 13 slots: row = slot + page * 13 reaches at
     * most 12 + 13 = 25. Each row has 5 bytes: id low, id high, icon low, icon high and kind.
     */
    public void init() {
        if (GameState.getInstance().thumbnails == null) {
            GameState.getInstance().thumbnails = new Hashtable();
        }
        if (GameState.getInstance().slotFlags == null) {
            GameState.getInstance().slotFlags = new byte[26][5];
            GameState.getInstance().slotImages = new Image[26];
        }
        if (this.slotFrames == null) {
            this.slotFrames = new ResourceLoader[]{ImageCache.createLoader(1, "box", "box", "box", "ui")};
        }
        this.pointerX = GameConfig.hp - 20;
        this.pointerY = 20;
        // Centres the 8-slot bar and its 26 px page button. For example, with hp 240: (240 - 8 *
        // 22 - 26) / 2 = 19.
        this.petCount = (GameConfig.hp - 8 * (this.slotWidth + this.slotGap) - 26) / 2;
        if (GameState.getInstance().slotConfig == null) {
            GameState.getInstance().slotConfig = new byte[13][5];
        }
        // slotMap, read later by drawPetIcon and useShortcut, maps a bar position to a slot
        // number; a negative value means no slot.
        GameCanvas.getInstance().buildSlotMap();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Clears only this manager and the static flag. Shortcut, bag and party data in GameState
     * survive.
     */
    public void release() {
        instance = null;
        resumePending = false;
    }

    // ---- openers ----

    // Closes the in-game menu, switches to the panel layer and opens PanelManager mode with its title.
    public void sendRequest(byte mode, String title) {
        GameState2.getInstance().setState(4);
        GameState2.getInstance().setState((byte) 3);
        PanelManager.getInstance().changeState(mode, title);
    }

    /**
     * True only while the HUD layer exists and PanelManager is in the given state.
     */
    public boolean hasFlag(int mode) {
        return GameCanvas.getInstance().hudLayer != null && PanelManager.getInstance().getState() == mode;
    }

    // true while the in-game menu shows menu type
    public boolean canRun(int menuType) {
        return GameCanvas.getInstance().particleLayer != null && MenuPanel.getInstance() != null && MenuPanel.getInstance().menuType == menuType;
    }

    // A server dialog may open unless another popup is up; opens the popup layer.
    public boolean tryAction(byte dialogId, byte buttons) {
        // When either popup layer already exists, the call returns false without touching the
        // layer, so the caller must not open its dialog.
        if (GameCanvas.getInstance().ballLayer != null || GameCanvas.getInstance().dialogLayer != null) {
            return false;
        }
        GameState2.getInstance().setState((byte) 7);
        return true;
    }

    // Opens ContextMenu of type on layer 5 (over a panel) or 10 (over an upper panel).
    public void show(byte menuType, String[] items, byte layer) {
        // pendingMenu and listOpen are set before the layer switch and before ContextMenu.open, so
        // both are in place when the menu first appears.
        this.pendingMenu = items;
        GameState.getInstance().listOpen = true;
        GameState2.getInstance().setState(layer);
        ContextMenu.getInstance().open(layer, menuType, items);
    }

    // Opens popup window kind on layer 7: 4 wait, 8 items, 9 trade, 14 requests, 17 close stall.
    public void openView(byte kind) {
        GameState2.getInstance().setState((byte) 7);
        DialogManager.getInstance().openWindow(kind);
    }

    // Pushes the menu position MenuPanel.goBack returns to.
    public void recordAction(byte menuType, byte index, byte offset, byte kind) {
        // The stack is created lazily. Each entry is a 4-byte {menuType, index, offset, kind}.
        // update sets the stack to null when the menu is opened from the world.
        if (GameState.getInstance().navStack == null) {
            GameState.getInstance().navStack = new Vector(1, 1);
        }
        GameState.getInstance().navStack.addElement(new byte[]{menuType, index, offset, kind});
    }

    /**
     * If a route is still set, zeroing lastStep lets update take the next step on the very next
     * frame.
     */
    public void resume() {
        resumePending = false;
        GameState2.getInstance().setState(3);
        if (this.route != null) {
            this.lastStep = 0;
        }
    }

    // page 1 of the task tracker: every listed event is done
    public void setPage(short page) {
        // Any page other than 1 does nothing here.
        if (page == 1) {
            this.showTip("活动已全部完成", (byte) 4);
        }
    }

    // per-frame HUD upkeep, also while a panel covers the world
    public void tick() {
        // Runs at most once per 90 ms, so a tip's 30 ticks last about 2.7 s or more, however fast
        // frames come.
        long now = System.currentTimeMillis();
        if (now - this.lastTick < 90) {
            return;
        }
        this.lastTick = now;
        // The loop goes from the end because removeElementAt shifts later elements down; going
        // forward would skip the element after each removal.
        for (int i = this.tips.size() - 1; i >= 0; i--) {
            Object[] tip = (Object[]) this.tips.elementAt(i);
            int ttl = ((Integer) tip[2]).intValue() - 1;
            if (ttl <= 0) {
                this.tips.removeElementAt(i);
            } else {
                tip[2] = new Integer(ttl);
            }
        }
        for (int i = this.gains.size() - 1; i >= 0; i--) {
            if (!((FloatingLabel) this.gains.elementAt(i)).update()) {
                this.gains.removeElementAt(i);
            }
        }
    }

    // the cooldown {start, end, id} of shortcut slot index, dropped once over
    private long[] cooldown(int index) {
        // Expired entries are removed here, when read, so both drawing and useShortcut see a
        // finished cooldown as none.
        long[] cd = (long[]) this.cooldowns.get(new Integer(index));
        if (cd != null && cd[1] <= System.currentTimeMillis()) {
            this.cooldowns.remove(new Integer(index));
            cd = null;
        }
        return cd;
    }

    // Re-centres the view, re-marks team mates and walks a route set by canMoveTo.
    public void refresh() {
        // The team-mate set is rebuilt from scratch, so names of members who left are not kept.
        // Zeroing lastStep starts a route walk without the step delay.
        this.teammates.clear();
        Vector members = GameState.getInstance().partyMembers;
        for (int i = 0; members != null && i < members.size(); i++) {
            this.teammates.put(((PartyMember) members.elementAt(i)).name, Boolean.TRUE);
        }
        this.centreView();
        this.lastStep = 0;
    }

    /**
     * Clears the dirty flag, the extra selection and the pending menu items.
     */
    public void resetAll() {
        this.dirty = false;
        this.selectedExtra = 0;
        this.pendingMenu = null;
    }

    // after a battle: nothing selected, no route
    public void reset() {
        // Also stops any route, since stop runs here.
        this.inBattle = false;
        this.selectedTarget = null;
        this.stop();
    }

    /**
     * Removes all spawns, the target and the route, and closes the map view when the scene
     * changes.
     */
    public void clearScene() {
        this.spawns.removeAllElements();
        this.selectedTarget = null;
        this.stop();
        this.mapView = false;
    }

    /**
     * update walks only while route is non-null, so clearing it ends walking. busy goes back to
     * false with it.
     */
    public void stop() {
        this.route = null;
        this.routeX = -1;
        this.routeY = -1;
        this.busy = false;
    }

    // flips the shortcut page
    public void dismiss() {
        // Only 0 maps to 1; any other value, including 1, maps to 0.
        this.iconIndex = this.iconIndex == 0 ? 1 : 0;
    }

    /**
     * Sets the layer to 3 and then to 4, the reverse of the order in sendRequest.
     */
    public void closeMenu() {
        GameState2.getInstance().setState(3);
        GameState2.getInstance().setState(4);
    }

    /**
     * Each int is cast to a byte, so values above 127 wrap. Pass 100 for left or right to hide
     * that key.
     */
    public void setupView(int width, int left, int right) {
        this.softKeys = new byte[]{(byte) width, (byte) left, (byte) right};
        this.centreView();
    }

    // ---- scene transfer ----

    public boolean hasPending(byte kind, int mapId) {
        // Returns true only when the map data is already loaded for this same map id. Otherwise it
        // records the id and returns false so the caller fetches it. For example, the first call
        // for map 5 returns false and stores 5; once loaded is true, a second call for 5 returns
        // true.
        boolean loaded = kind == 2 ? MapInfo.getInstance().pointsLoaded : MapInfo.getInstance().loaded;
        if (loaded && this.transferMap == mapId) {
            return true;
        }
        this.transferMap = mapId;
        return false;
    }

    public void startTransfer() {
        this.showMapView();
    }

    public void showMapView() {
        this.mapView = true;
        // Each time the view opens, the cursor starts at the first entry.
        this.mapCursor = 0;
    }

    public void hideMapView() {
        this.mapView = false;
    }

    // Finds a route to the tile; refresh() or findPath walks it.
    public boolean canMoveTo(int tx, int ty) {
        // Tile coordinates are passed to PathFinder as bytes. Once route is set, update advances
        // it on later frames even if findPath is not used.
        CharacterEntry me = Avatar.player;
        if (me == null || MapInfo.getInstance().tiles == null) {
            return false;
        }
        byte[] path = new PathFinder((byte) me.x, (byte) me.y, (byte) tx, (byte) ty, (byte) 0, (byte) 0).getPath();
        if (path == null) {
            return false;
        }
        this.route = path;
        this.routeStep = 0;
        this.routeX = tx;
        this.routeY = ty;
        return true;
    }

    /**
     * refresh here zeroes lastStep, so the first step of the new route is not delayed. When no
     * path exists, the player gets a toast and the old route stays.
     */
    public void findPath(int tx, int ty) {
        if (this.canMoveTo(tx, ty)) {
            this.busy = true;
            this.refresh();
        } else {
            GameCanvas.getInstance().showToastMessage("无法到达");
        }
    }

    // ---- actors ----

    // a pawn of the scene by id
    public Pawn findSprite(int id) {
        // Returns null when no pawn table exists yet or the id is unknown.
        Hashtable pawns = GameState.getInstance().pawns;
        return pawns == null ? null : (Pawn) pawns.get(new Integer(id));
    }

    // a pawn appears in the scene
    public void addSprite(Pawn pawn) {
        // The table is created on first use. A pawn with the same id replaces the earlier one.
        pawn.visible = true;
        if (GameState.getInstance().pawns == null) {
            GameState.getInstance().pawns = new Hashtable();
        }
        GameState.getInstance().pawns.put(new Integer(pawn.id), pawn);
    }

    /**
     * Spawns are appended, so adding the same spawn twice lists it twice.
     */
    public void addSpawn(ObjectSpawn spawn) {
        this.spawns.addElement(spawn);
    }

    public void addSlot(SlotEntry slot) {
        // Keyed by slot id, so a repeated id replaces the entry.
        GameState.getInstance().slots.put(new Integer(slot.id), slot);
    }

    /**
     * Also marks the tool's cell (row cellY, column cellX) with 1 in the tool grid when the map
     * has one.
     */
    public void addTool(ToolEntry tool) {
        GameState.getInstance().tools.put(new Integer(tool.id), tool);
        if (MapInfo.getInstance().toolGrid != null) {
            MapInfo.getInstance().toolGrid[tool.cellY][tool.cellX] = 1;
        }
    }

    // value on map object id: kind 1 a slot actor, kind 2 a tool
    public void applyAction(int id, byte value, byte kind) {
        // kind 1 looks in the slots table and anything else in the tools table. Unknown ids are
        // ignored.
        if (kind == 1) {
            SlotEntry slot = GameState.getInstance().slots == null ? null : (SlotEntry) GameState.getInstance().slots.get(new Integer(id));
            if (slot != null) {
                slot.setValue((byte) 0, value);
            }
        } else {
            ToolEntry tool = GameState.getInstance().tools == null ? null : (ToolEntry) GameState.getInstance().tools.get(new Integer(id));
            if (tool != null) {
                tool.frame = value;
            }
        }
    }

    /**
     * The grid cell takes value as is, so 0 clears the cell that addTool set to 1.
     */
    public void setActionState(int id, byte value) {
        ToolEntry tool = GameState.getInstance().tools == null ? null : (ToolEntry) GameState.getInstance().tools.get(new Integer(id));
        if (tool != null) {
            tool.setActive(value == 1);
            if (MapInfo.getInstance().toolGrid != null) {
                MapInfo.getInstance().toolGrid[tool.cellY][tool.cellX] = value;
            }
        }
    }

    /**
     * Only the selection is touched, and only when this dead mob is the current target.
     */
    public void refreshMob(CharacterEntry mob) {
        if (mob != null && mob.hp <= 0 && mob == this.selectedTarget) {
            this.selectedTarget = null;
        }
    }

    public void refreshNpc(NpcCharacter npc) {
        if (npc != null && npc.hp <= 0 && npc == this.selectedTarget) {
            this.selectedTarget = null;
        }
    }

    public void refreshPawn(Pawn pawn) {
        if (pawn != null && !pawn.visible && pawn == this.selectedTarget) {
            this.selectedTarget = null;
        }
    }

    // max < 0 keeps the maximum
    public void updateHp(CharacterEntry mob, int value, int max) {
        // A negative value is stored as 0, and a negative max leaves maxHp as it was. For example,
        // updateHp(m, -5, -1) gives hp 0 and keeps maxHp.
        if (mob == null) {
            return;
        }
        if (max >= 0) {
            mob.maxHp = max;
        }
        mob.hp = value < 0 ? 0 : value;
    }

    /**
     * Same rules as updateHp, applied to mana.
     */
    public void updateMp(CharacterEntry mob, int value, int max) {
        if (mob == null) {
            return;
        }
        if (max >= 0) {
            mob.maxMp = max;
        }
        mob.mp = value < 0 ? 0 : value;
    }

    // the server reports mob in battle with the player
    public void markMob(CharacterEntry mob) {
        // Every mob keeps its own flag, but only the player also changes the manager's inBattle.
        mob.inBattle = true;
        if (mob == Avatar.player) {
            this.inBattle = true;
        }
    }

    public void unmarkMob(CharacterEntry mob) {
        mob.inBattle = false;
        if (mob == Avatar.player) {
            this.inBattle = false;
        }
    }

    // facing (1 up, 2 down, 3 left, 4 right) from the first position towards the second
    public byte directionTo(int x1, int y1, int z1, int x2, int y2, int z2) {
        // The z values play no part. When |dx| equals |dy|, the vertical direction wins. For
        // example, (0,0) to (2,-2) gives dx 2 and dy -2, which is not greater, so the result is 1
        // (up); the same position gives 2.
        int dx = x2 - x1;
        int dy = y2 - y1;
        if (Math.abs(dx) > Math.abs(dy)) {
            return (byte) (dx < 0 ? 3 : 4);
        }
        return (byte) (dy < 0 ? 1 : 2);
    }

    // marks the named character as a team mate or not
    public void addNotice(String name, boolean mate) {
        // Adding a name that is already present, or removing one that is not, changes nothing.
        if (mate) {
            this.teammates.put(name, Boolean.TRUE);
        } else {
            this.teammates.remove(name);
        }
    }

    // bag item itemId is gone: out of the bag and off the shortcut bar
    public void removeEntry(int itemId) {
        // The item is found by attributeBits but removed from the inventory under its
        // formatVersion key. Shortcut rows are cleared even when the item is not in the bag.
        SaveRecord item = this.findItem(itemId);
        if (item != null) {
            GameState.getInstance().inventory.remove(new Integer(item.formatVersion));
        }
        byte[][] flags = GameState.getInstance().slotFlags;
        for (int i = 0; flags != null && i < flags.length; i++) {
            // Only kind-2 rows whose 16-bit id equals the low 16 bits of itemId match. For
            // example, itemId 0x12345 matches a row with bytes 0x45 and 0x23. A fresh zero row has
            // kind 0, which means empty.
            if (flags[i][4] == 2 && ((flags[i][0] & 0xFF) | (flags[i][1] & 0xFF) << 8) == (itemId & 0xFFFF)) {
                flags[i] = new byte[5];
                GameState.getInstance().slotImages[i] = null;
            }
        }
        this.dirty = true;
    }

    // bag item itemId changed: its icon is reloaded
    public void updateEntry(int itemId) {
        // loadIcon fetches only ids not already in thumbnails, so an icon that is already cached
        // stays as it is.
        SaveRecord item = this.findItem(itemId);
        if (item != null) {
            this.loadIcon(item.categoryCode, GameState2.getImageBase());
        }
        this.dirty = true;
    }

    /**
     * A linear search over all bag values, comparing attributeBits rather than the table key. It
     * returns null for an empty or missing bag.
     */
    private SaveRecord findItem(int itemId) {
        Hashtable bag = GameState.getInstance().inventory;
        for (Enumeration e = bag == null ? null : bag.elements(); e != null && e.hasMoreElements();) {
            SaveRecord item = (SaveRecord) e.nextElement();
            if (item.attributeBits == itemId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Negative job ids use the first colour, and others wrap around the six colours. For example,
     * job 7 gives 7 % 6 = 1, which is 0xFF8040.
     */
    public int colorFor(int jobId) {
        return jobColors[jobId < 0 ? 0 : jobId % jobColors.length];
    }

    // ---- HUD ----

    public void showIcon(short id) {
        // Short compares by value, so contains rejects a second copy of the same id.
        Short key = new Short(id);
        if (!this.icons.contains(key)) {
            this.icons.addElement(key);
        }
    }

    public void hideIcon(short id) {
        this.icons.removeElement(new Short(id));
    }

    // style 0 exp, 1 hurt by others, 2 own loss, 3 own heal, 4 notice
    public void showTip(String text, byte style) {
        // Every tip starts with 30 ticks. A fifth tip pushes out the oldest.
        this.tips.addElement(new Object[]{text, new Byte(style), new Integer(30)});
        if (this.tips.size() > 4) {
            this.tips.removeElementAt(0);
        }
    }

    // kind 1 money, 0 experience: a number rising over the player
    public void showGain(int amount, int kind) {
        // Any kind other than 1 is labelled as experience. For example, showGain(50, 1) shows
        // "$+50".
        this.gains.addElement(new FloatingLabel((byte) 5, (byte) 13, (kind == 1 ? "$+" : "EXP+") + amount, 0, 0));
    }

    // a chat line: into the chat log (panel 42) and the HUD's last line
    public void addMessage(String text, int channelType, byte origin, String source, String target, int flags) {
        // a "#S<n>F<id>[..]" link (an item shown in chat) is the row's photo and shows as its "[..]"
        String photo = null;
        // Only the first link is handled. For example, "hi #S1F9[Sword] ok" gives photo
        // "1F9[Sword]" and text "hi [Sword] ok". When the link has no "[", Math.max keeps the
        // whole photo in the text.
        int link = text.indexOf("#S");
        if (link != -1 && text.indexOf("]", link) != -1) {
            photo = text.substring(link + 2, text.indexOf("]", link) + 1);
            text = text.substring(0, link) + photo.substring(Math.max(0, photo.indexOf("["))) + text.substring(text.indexOf("]", link) + 1);
        }
        // The list is capped at 20 lines, with the oldest dropped first.
        this.chat.addElement(text);
        if (this.chat.size() > 20) {
            this.chat.removeElementAt(0);
        }
        // the chat log (PM 42): a row is one coloured segment naming sender, addressee and origin, its item link ("#S1F<id>[..]") in photo;
        // it goes to tab 0 and to its channel's tab (origin 0 -> 6, 1 -> 1, 10 -> 2, 2 -> 3, 4 -> 4, 3 -> 5, others -> 7)
        PartyMember row = new PartyMember();
        row.type = 1;
        row.text = text;
        row.color = channelType;
        row.name = source;
        row.note = target;
        row.rank = origin;
        row.photo = photo;
        Vector line = new Vector(1);
        line.addElement(row);
        GameState state = GameState.getInstance();
        // memberList is tab 0, which receives every line.
        state.memberList = this.logLine(state.memberList, line);
        if (origin == 0) {
            state.careerList = this.logLine(state.careerList, line);
        } else if (origin == 1) {
            state.rankingList = this.logLine(state.rankingList, line);
        } else if (origin == 10) {
            state.friendList = this.logLine(state.friendList, line);
        } else if (origin == 2) {
            state.nearbyList = this.logLine(state.nearbyList, line);
        } else if (origin == 4) {
            state.allianceList = this.logLine(state.allianceList, line);
        } else if (origin == 3) {
            state.teamList = this.logLine(state.teamList, line);
        } else {
            state.blockList = this.logLine(state.blockList, line);
        }
        // last: an open chat log counts its rows again
        GameCanvas.getInstance().pushMessage(text);
    }

    // newest line first, at most 20
    private Vector logLine(Vector log, Vector line) {
        // The newest line goes to index 0. Trimming index 20 keeps at most 20 lines, dropping the
        // oldest.
        if (log == null) {
            log = new Vector(1, 1);
        }
        log.insertElementAt(line, 0);
        if (log.size() > 20) {
            log.removeElementAt(20);
        }
        return log;
    }

    /**
     * Only sets the flag; paintHud reads it to brighten the chat line.
     */
    public void notifyChat() {
        this.chatNew = true;
    }

    /**
     * A member with a known id replaces the old entry at the same position, so list order and the
     * 4-name HUD frame stay stable.
     */
    public void addMember(PartyMember member) {
        if (GameState.getInstance().partyMembers == null) {
            GameState.getInstance().partyMembers = new Vector(1, 1);
        }
        for (int i = 0; i < GameState.getInstance().partyMembers.size(); i++) {
            if (((PartyMember) GameState.getInstance().partyMembers.elementAt(i)).id == member.id) {
                GameState.getInstance().partyMembers.setElementAt(member, i);
                return;
            }
        }
        GameState.getInstance().partyMembers.addElement(member);
    }

    // the inventory was replaced: reload its icons and the shortcut images
    public void refreshAll() {
        // Needs slotFlags from init. It reloads all 26 shortcut images across both pages.
        this.refreshItems();
        for (int i = 0; i < GameState.getInstance().slotFlags.length; i++) {
            this.loadSlotImage(i);
        }
    }

    /**
     * Each bag item's icon is requested from the bag image base. Icons already cached are skipped
     * by loadIcon.
     */
    public void refreshItems() {
        Hashtable inventory = GameState.getInstance().inventory;
        if (inventory != null) {
            for (Enumeration e = inventory.elements(); e.hasMoreElements();) {
                this.loadIcon(((SaveRecord) e.nextElement()).categoryCode, GameState2.getImageBase());
            }
        }
        this.dirty = true;
    }

    /**
     * Only the length endMs - startMs is kept, counted from the device's own clock. For example,
     * start 1000 and end 4000 give a cooldown ending 3 s from now, whatever clock the inputs came
     * from.
     */
    public void addCooldown(byte slot, int startMs, int endMs, short id) {
        long now = System.currentTimeMillis();
        this.cooldowns.put(new Integer(slot), new long[]{now, now + (endMs - startMs), id});
    }

    // a downloaded buff-state icon is ready
    public void applyState(short stateId) {
        // A failed load leaves any earlier image for that state in place.
        Image image = ImageCache.load(stateId + "", "states");
        if (image != null) {
            this.states.put(new Integer(stateId), image);
        }
    }

    // ---- shortcut bar ----

    // skill at index of GameState.skills into slot
    public void placeItem(int skillIndex, byte slot) {
        // Kind 1 is a skill. The skill's id and icon id go into the slot.
        SkillUse skill = (SkillUse) GameState.getInstance().skills.elementAt(skillIndex);
        this.setShortcut(slot, (byte) 1, skill.skillId, skill.iconId);
    }

    // bag item at cell into slot
    public void useItem(Integer cell, byte slot) {
        // Kind 2 is a bag item, stored by attributeBits. An empty cell leaves the slot unchanged.
        SaveRecord item = (SaveRecord) GameState.getInstance().bagList.get(cell);
        if (item != null) {
            this.setShortcut(slot, (byte) 2, item.attributeBits, item.categoryCode);
        }
    }

    // action id into slot
    public void applyRecipe(byte slot, byte id) {
        // Kind 3 is an action. The id also serves as its icon id.
        this.setShortcut(slot, (byte) 3, id, (short) id);
    }

    /**
     * slot is a raw slotFlags row (0..25), not a bar position, and only the low 16 bits of id are
     * kept. After storing, the image is reloaded and the change is sent to the server through
     * HudController.saveShortcut.
     */
    private void setShortcut(byte slot, byte kind, int id, short icon) {
        byte[] flags = GameState.getInstance().slotFlags[slot];
        flags[0] = (byte) id;
        flags[1] = (byte) (id >> 8);
        flags[2] = (byte) icon;
        flags[3] = (byte) (icon >> 8);
        flags[4] = kind;
        this.loadSlotImage(slot);
        GameCanvas.getInstance().setMenuActive(true);
        HudController.getInstance().saveShortcut(slot, kind, id);
    }

    /**
     * The high byte is sign-extended, so the rebuilt icon id is a signed short. Kind 2 icons load
     * from the bag image base, and kinds 1 and 3 from the default base. loadImage returns null if
     * the icon did not load.
     */
    private void loadSlotImage(int slot) {
        byte[] flags = GameState.getInstance().slotFlags[slot];
        short icon = (short) ((flags[2] & 0xFF) | flags[3] << 8);
        if (flags[4] == 0) {
            GameState.getInstance().slotImages[slot] = null;
            return;
        }
        String kind = flags[4] == 2 ? GameState2.getImageBase() : GameState2.defaultIcon();
        this.loadIcon(icon, kind);
        GameState.getInstance().slotImages[slot] = this.loadImage(icon);
    }

    // the 8 slot frames of the current page
    public void drawPetIcon(Graphics g, int x, int y) {
        // Each of the 8 bar positions draws its frame and the icon of the slot that slotMap gives
        // for that position, 2 px inside the frame.
        int pitch = this.slotWidth + this.slotGap;
        for (int i = 0; i < 8; i++) {
            int sx = x + i * pitch;
            g.setColor(0x806040);
            g.drawRect(sx, y, this.slotWidth, this.slotWidth);
            if (this.slotFrames != null && this.slotFrames[0] != null) {
                this.slotFrames[0].draw(g, 0, 0, sx + this.slotWidth / 2, y + this.slotWidth / 2);
            }
            this.drawItemIcon(g, GameCanvas.getInstance().slotMap[i], sx + 2, y + 2);
        }
    }

    // the page button after the slots
    public void drawPetStatus(Graphics g, int x, int y, int page) {
        // The button sits 4 px after the 8th slot and shows the page as 1 or 2.
        int bx = x + 8 * (this.slotWidth + this.slotGap) + 4;
        g.setColor(0x403020);
        g.fillRect(bx, y, 20, this.slotWidth);
        g.setColor(0xE8D6C4);
        g.drawRect(bx, y, 20, this.slotWidth);
        g.drawString(String.valueOf(page + 1), bx + 10, y + 2, Graphics.TOP | Graphics.HCENTER);
    }

    public void drawCursor(Graphics g, int x, int y) {
        g.setColor(0xFFE040);
        // Draws a box of slotWidth size centred on x, placed rowTop above y.
        g.drawRect(x - this.slotWidth / 2, y - this.rowTop, this.slotWidth, this.slotWidth);
    }

    // icon of slot (0..12) on the current page, greyed by its cooldown
    public void drawItemIcon(Graphics g, byte slot, int x, int y) {
        // A negative slot means nothing is mapped to this position. The row index adds 13 per
        // page, matching useShortcut.
        if (slot < 0) {
            return;
        }
        int index = slot + this.iconIndex * 13;
        Image image = GameState.getInstance().slotImages[index];
        if (image != null) {
            g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        }
        long[] cd = this.cooldown(index);
        if (cd != null) {
            // The shade height is proportional to the time left. For example, 1500 ms left of 3000
            // gives 16 * 1500 / 3000 = 8 px over the lower half, shrinking toward the bottom.
            // Math.max avoids dividing by zero for a zero-length cooldown.
            int h = (int) (16 * (cd[1] - System.currentTimeMillis()) / Math.max(1, cd[1] - cd[0]));
            g.setColor(0x202020);
            g.fillRect(x, y + 16 - h, 16, h);
        }
    }

    // ---- icons and drawing helpers ----

    public void loadIcon(short id, String kind) {
        // Negative ids, ids already cached, or a missing cache do nothing. A failed load is not
        // cached, so the next call tries again.
        Integer key = new Integer(id);
        Hashtable thumbs = GameState.getInstance().thumbnails;
        if (thumbs == null || id < 0 || thumbs.containsKey(key)) {
            return;
        }
        Image image = ImageCache.load(id + "", kind);
        if (image != null) {
            thumbs.put(key, image);
        }
    }

    /**
     * Returns only what loadIcon has already cached, or null.
     */
    public Image loadImage(short id) {
        Hashtable thumbs = GameState.getInstance().thumbnails;
        return thumbs == null ? null : (Image) thumbs.get(new Integer(id));
    }

    public void drawImage(Graphics g, Image image, short x, short y, byte anchor) {
        if (image != null) {
            g.drawImage(image, x, y, anchor);
        }
    }

    // money icon
    public void drawIcon(Graphics g, int x, int y) {
        // Without a coin image, a gold 12 px circle is drawn instead.
        if (GameState.getInstance().coinIcon != null) {
            g.drawImage(GameState.getInstance().coinIcon, x, y, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0xFFD700);
            g.fillArc(x, y, 12, 12, 0, 360);
        }
    }

    // a floating number in style 1 heal, 2 damage, 3 gain, 4 other; frame picks the digit row
    public void drawIcon(Graphics g, int value, int x, int y, byte style, int frame) {
        // The sign is dropped. The sheet is taken as 10 equal glyphs, 0 to 9, side by side. Each
        // digit is clipped to one glyph and the sheet is shifted left by digit × width. For
        // example, a 100 px sheet gives 10 px glyphs, and "37" starts 10 px left of x. style only
        // picks the colour of the text fallback.
        String digits = String.valueOf(Math.abs(value));
        Image sheet = GameState.getInstance().digitImage;
        if (sheet == null) {
            g.setColor(style == 2 ? 0xFF4040 : style == 1 ? 0x40FF40 : 0xFFE040);
            g.drawString(digits, x, y, Graphics.BOTTOM | Graphics.HCENTER);
            return;
        }
        int w = sheet.getWidth() / 10;
        int h = sheet.getHeight();
        int sx = x - digits.length() * w / 2;
        for (int i = 0; i < digits.length(); i++) {
            g.setClip(sx + i * w, y - h, w, h);
            g.drawImage(sheet, sx + i * w - (digits.charAt(i) - '0') * w, y - h, Graphics.TOP | Graphics.LEFT);
        }
        // Drawing the digits narrows the clip, so it is reset to the full screen afterwards.
        g.setClip(0, 0, GameConfig.hp, GameConfig.mp);
    }

    // half kind (0 left, 1 right) of the mark image beside a number
    public void drawMark(Graphics g, int kind, int x, int y, Image mark) {
        // The image is two halves side by side, and one half is drawn just left of x. For example,
        // a 20 px mark gives w 10 and the clip x-20 to x-10. kind 1 shifts the image 10 px left so
        // its right half shows in that window.
        if (mark == null) {
            return;
        }
        int w = mark.getWidth() / 2;
        g.setClip(x - w * 2, y - mark.getHeight(), w, mark.getHeight());
        g.drawImage(mark, x - w * 2 - kind * w, y - mark.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, GameConfig.hp, GameConfig.mp);
    }

    public void drawCount(Graphics g, int value, int x, int y) {
        g.setColor(0xFFFFFF);
        g.drawString(String.valueOf(value), x, y, Graphics.TOP | Graphics.LEFT);
    }

    public void drawCountDim(Graphics g, int value, int x, int y) {
        g.setColor(0x808080);
        g.drawString(String.valueOf(value), x, y, Graphics.TOP | Graphics.LEFT);
    }

    // stack count at the corner of an icon
    public void drawBadge(Graphics g, short count, int x, int y) {
        // Counts of 0 or 1 draw nothing. The number is right-aligned at x + 16, the width of an
        // icon.
        if (count > 1) {
            g.setColor(0xFFFFFF);
            g.drawString(String.valueOf(count), x + 16, y, Graphics.TOP | Graphics.RIGHT);
        }
    }

    // a team row (PH 11299): the member's name, grey while offline
    public void drawItemRow(Graphics g, PartyMember item, short x, short y, byte anchor) {
        // The level is shown only for online members.
        g.setColor(item.online ? 0x4CC1E3 : 0x808080);
        g.drawString(item.online ? item.name + " " + item.level + "级" : item.name, x, y, anchor);
    }

    /**
     * Lines are spaced by the font height plus 2 px. A null array draws nothing.
     */
    public void drawLines(Graphics g, String[] lines, int x, int y, byte anchor) {
        g.setColor(0x4CC1E3);
        for (int i = 0; lines != null && i < lines.length; i++) {
            g.drawString(lines[i], x, y + i * (GameConfig.fontHeight + 2), anchor);
        }
    }

    // name of bag item itemId, with its count when withCount
    public String formatItemName(int itemId, boolean withCount) {
        // stackLimit is what is shown as the count. An unknown item gives "×0", or "" when no
        // count is asked for.
        SaveRecord item = this.findItem(itemId);
        if (item == null) {
            return withCount ? "×0" : "";
        }
        return withCount ? item.name + "×" + item.stackLimit : item.name;
    }

    // sum of the item attributes with stat code (extraBytes[i] code, extraShorts[i] value)
    public int computeStat(byte code, byte[] codes, short[] values) {
        // Stops at the shorter of the two arrays. A null array gives 0.
        int sum = 0;
        for (int i = 0; codes != null && values != null && i < codes.length && i < values.length; i++) {
            if (codes[i] == code) {
                sum += values[i];
            }
        }
        return sum;
    }

    // Asks the server for the text of the item at key; the answer (1043) fills the open MessageBox.
    public void requestDescription(Hashtable table, int key) {
        // lists is emptied first so a stale description is not shown. If the key is missing,
        // describedItem becomes null and no request is sent.
        SaveRecord item = (SaveRecord) table.get(new Integer(key));
        this.pendingTable = table;
        this.describedItem = item;
        this.lists = new Vector[0];
        if (item != null) {
            GameCanvas.getInstance().setMenuActive(true);
            HudController.getInstance().requestItemDetail(item.attributeBits);
        }
    }

    // ---- Screen: update ----

    public void update(int dt) {
        // All actors are ticked every frame. The player is ticked separately only when not found
        // in the characters table, so they are never updated twice. Input then follows a fixed
        // priority, and the first match returns.
        this.tick();
        CharacterEntry me = Avatar.player;
        for (Enumeration e = this.actors(); e.hasMoreElements();) {
            Creature c = (Creature) e.nextElement();
            c.update();
            c.tick(dt);
        }
        if (me != null && !this.containsActor(me)) {
            me.update();
            me.tick(dt);
        }
        this.centreView();
        // Actors and the view still move while inactive or before the map tiles arrive; only input
        // and walking wait.
        if (!this.active || me == null || MapInfo.getInstance().tiles == null) {
            return;
        }
        GameCanvas canvas = GameCanvas.getInstance();
        if (this.mapView) {
            this.updateMapView(canvas);
            return;
        }
        // navStack is cleared so MenuPanel.goBack starts from the top menu.
        if (canvas.isReleasedThisFrame(1 << 16) || canvas.consumeTouchInRect(this.pointerX - 16, this.pointerY - 16, 32, 32)) {
            GameState2.getInstance().setState((byte) 4);
            GameState.getInstance().navStack = null;
            MenuPanel.getInstance().handleMenuAction((byte) 0);
            return;
        }
        // The right soft-key touch counts only when that soft key is present, which is when
        // softKeys[2] is not 100.
        if (canvas.isReleasedThisFrame(1 << 17) || this.softKeys[2] != 100 && canvas.isRightButtonTouched()) {
            this.nextTarget();
            return;
        }
        if (canvas.isReleasedThisFrame(1 << 18)) {
            this.interact(this.selectedTarget);
            return;
        }
        if (canvas.isReleasedThisFrame(2048)) {
            this.dismiss();
            return;
        }
        if (canvas.isReleasedThisFrame(1024)) {
            GameCanvas.getInstance().setMenuActive(true);
            HudController.getInstance().setAutoBattle((byte) (this.autoMode ? 0 : 1));
            return;
        }
        // Key 1 opens the menu on action -30 instead of action 0, with the nav stack cleared in
        // the same way.
        if (canvas.isReleasedThisFrame(1)) {
            GameState2.getInstance().setState((byte) 4);
            GameState.getInstance().navStack = null;
            MenuPanel.getInstance().handleMenuAction((byte) -30);
            return;
        }
        // Number keys 1 to 9 map to bar positions 0 to 8.
        byte key = canvas.keyIndexForWord();
        if (key >= 1 && key <= 9) {
            this.useShortcut(key - 1);
            return;
        }
        if (this.updateBarTouch(canvas)) {
            return;
        }
        // When several directions are held, the first in the order up, down, left, right wins.
        byte dir = 0;
        if (canvas.isHeld(1 << 12)) {
            dir = 1;
        } else if (canvas.isHeld(1 << 13)) {
            dir = 2;
        } else if (canvas.isHeld(1 << 14)) {
            dir = 3;
        } else if (canvas.isHeld(1 << 15)) {
            dir = 4;
        }
        // Manual movement cancels any route first.
        if (dir != 0) {
            this.stop();
            this.step(me, dir);
            return;
        }
        // touchActive is cleared so one tap triggers tapTile only once.
        byte[] tile = canvas.getTouchBytes(true);
        if (tile != null && canvas.touchActive) {
            canvas.touchActive = false;
            this.tapTile(tile[0], tile[1]);
            return;
        }
        // Walking pauses while ItemManager is paused. step returns false while waiting or blocked,
        // so routeStep advances only on a real step, and a blocked tile holds the route at that
        // step.
        if (this.route != null && !ItemManager.getInstance().paused) {
            if (this.routeStep >= this.route.length) {
                this.stop();
                // Reaching the end of a route taken toward a target opens its menu when the target
                // is within one tile.
                if (this.selectedTarget != null && this.near(me, this.selectedTarget, 1)) {
                    this.interact(this.selectedTarget);
                }
            } else if (this.step(me, this.route[this.routeStep])) {
                this.routeStep++;
            }
        }
    }

    /**
     * y matches paintHud's bar row. The page button is tested before the slots.
     */
    private boolean updateBarTouch(GameCanvas canvas) {
        int pitch = this.slotWidth + this.slotGap;
        int y = GameConfig.mp - this.slotWidth - 34;
        if (canvas.consumeTouchInRect(this.petCount + 8 * pitch + 4, y, 20, this.slotWidth)) {
            this.dismiss();
            return true;
        }
        if (canvas.isTouchInRect(this.petCount, y, 8 * pitch, this.slotWidth)) {
            // A touch on the gap after a slot counts for that slot. For example, petCount 19 and
            // touchX 70 give (70 - 19) / 22 = 2.
            int slot = (canvas.touchX - this.petCount) / pitch;
            canvas.consumeTouchInRect(this.petCount, y, 8 * pitch, this.slotWidth);
            this.useShortcut(slot);
            return true;
        }
        return false;
    }

    // One tile in dir if the tile is walkable and the last step is done; portal tiles lead to their exit.
    private boolean step(CharacterEntry me, byte dir) {
        long now = System.currentTimeMillis();
        if (me.isMoving() || now - this.lastStep < 150) {
            return false;
        }
        int nx = me.x + (dir == 3 ? -1 : dir == 4 ? 1 : 0);
        int ny = me.y + (dir == 1 ? -1 : dir == 2 ? 1 : 0);
        // Facing is set before the walkability check, so pushing against a wall still turns the
        // character.
        me.setValue((byte) 2, dir);
        if (!MapInfo.getInstance().isWalkable((byte) nx, (byte) ny)) {
            return false;
        }
        this.lastStep = now;
        short tile = MapInfo.getInstance().tiles[ny][nx];
        // Tiles 101 to 200 are portals, indexed by tile - 101. The player is placed on the
        // portal's exit at once, any route is dropped, and the server is told the exit tile.
        if (tile >= 101 && tile < 201) {
            byte[] portal = MapInfo.getInstance().portals[tile - 101];
            me.x = portal[2];
            me.y = portal[3];
            this.stop();
            HudController.getInstance().move(dir, (byte) me.x, (byte) me.y);
            return true;
        }
        me.setValue((byte) 1, dir);
        HudController.getInstance().move(dir, (byte) nx, (byte) ny);
        return true;
    }

    /**
     * For a tapped creature other than the player: interact right away if it is within one tile.
     * Otherwise walk to it, and update interacts on arrival; if no path exists, interact from
     * where the player stands.
     */
    private void tapTile(int tx, int ty) {
        Creature hit = this.actorAt(tx, ty);
        if (hit != null && hit != Avatar.player) {
            this.selectedTarget = hit;
            if (this.near(Avatar.player, hit, 1)) {
                this.interact(hit);
            } else if (!this.canMoveTo(tx, ty)) {
                this.interact(hit);
            }
            return;
        }
        // An active spawn on the tapped tile opens the scene menu for exits (transferMode 1).
        // Otherwise the tap clears the target and walks to the tile.
        for (int i = 0; i < this.spawns.size(); i++) {
            ObjectSpawn spawn = (ObjectSpawn) this.spawns.elementAt(i);
            if (spawn.active == 1 && spawn.x == tx && spawn.y == ty) {
                this.selectedScene = spawn.id;
                this.transferMode = 1;
                this.openSceneMenu();
                return;
            }
        }
        this.selectedTarget = null;
        this.findPath(tx, ty);
    }

    // enter / switch / leave / transfer for selectedScene
    private void openSceneMenu() {
        // Menu type -4 opens on layer 5, with five fixed entries.
        this.show((byte) -4, new String[]{ResourceIds.enterSceneLabel, ResourceIds.switchSceneLabel, ResourceIds.leaveSceneLabel, ResourceIds.transferLabel, ResourceIds.backLabel}, (byte) 5);
    }

    // the popup of a player, the talk menu of an NPC
    private void interact(Creature target) {
        // For another player, an open stall adds the shop entry at index 0, which shifts every
        // other command down by one.
        if (target instanceof CharacterEntry && target != Avatar.player) {
            CharacterEntry player = (CharacterEntry) target;
            GameState.getInstance().selectedPlayer = player;
            String[] commands = {this.viewEquipLabel, this.whisperLabel, this.teamInviteLabel, this.duelLabel, this.addFriendLabel, this.profileLabel, PanelManager.getInstance().guildInviteLabel, PanelManager.getInstance().blockLabel};
            if (player.stallOpen) {
                String[] all = new String[commands.length + 1];
                all[0] = "打开商店";
                System.arraycopy(commands, 0, all, 1, commands.length);
                commands = all;
            }
            this.show((byte) -1, commands, (byte) 5);
        } else if (target instanceof NpcCharacter) {
            GameState.getInstance().targetNpc = (NpcCharacter) target;
            this.show((byte) -45, new String[]{talkLabel}, (byte) 5);
        } else if (target instanceof Pawn) {
            // A pawn is only stored as the route target and opens no menu. A null target matches
            // no branch and does nothing.
            GameState.getInstance().routeTarget = (Pawn) target;
        }
    }

    // selects the nearest other actor after the current one
    private void nextTarget() {
        Creature best = null;
        int bestDist = Integer.MAX_VALUE;
        int curDist = this.selectedTarget == null ? -1 : this.distance(Avatar.player, this.selectedTarget);
        for (Enumeration e = this.actors(); e.hasMoreElements();) {
            Creature c = (Creature) e.nextElement();
            int d = this.distance(Avatar.player, c);
            if (c != Avatar.player && c != this.selectedTarget && c.visible && !c.dead && d >= curDist && d < bestDist) {
                best = c;
                bestDist = d;
            }
        }
        this.selectedTarget = best;
    }

    // slot 0..8 of the keypad on the current page
    private void useShortcut(int key) {
        // Does nothing when the position has no slot, the slot is empty, or it is still cooling
        // down. -1 is sent as the target when nothing is selected.
        byte slot = GameCanvas.getInstance().slotMap[key];
        if (slot < 0) {
            return;
        }
        int index = slot + this.iconIndex * 13;
        if (GameState.getInstance().slotFlags[index][4] == 0 || this.cooldown(index) != null) {
            return;
        }
        int target = this.selectedTarget == null ? -1 : this.selectedTarget.id;
        HudController.getInstance().useShortcut((byte) index, target);
    }

    /**
     * Manhattan distance in tiles. For example, (2,3) and (5,1) give 3 + 2 = 5.
     */
    private int distance(Creature a, Creature b) {
        return Math.abs(a.x - b.x) + Math.abs(a.y - b.y);
    }

    private boolean near(Creature a, Creature b, int range) {
        return a != null && b != null && this.distance(a, b) <= range;
    }

    /**
     * Returns the first visible creature on the tile, in whatever order the hashtables enumerate.
     */
    private Creature actorAt(int tx, int ty) {
        for (Enumeration e = this.actors(); e.hasMoreElements();) {
            Creature c = (Creature) e.nextElement();
            if (c.x == tx && c.y == ty && c.visible) {
                return c;
            }
        }
        return null;
    }

    /**
     * Compares identity, so a different object stored under the same id does not count.
     */
    private boolean containsActor(Creature c) {
        Hashtable chars = GameState.getInstance().characters;
        return chars != null && chars.get(new Integer(c.id)) == c;
    }

    // the characters, NPCs, pawns and other actors of the map
    private Enumeration actors() {
        // A new Vector is built on every call. Entries that are not Creatures, such as slot values
        // of another type, are skipped.
        Vector all = new Vector();
        Hashtable[] tables = {GameState.getInstance().characters, GameState.getInstance().npcs, GameState.getInstance().pawns,
                GameState.getInstance().slots};
        for (int t = 0; t < tables.length; t++) {
            if (tables[t] != null) {
                for (Enumeration e = tables[t].elements(); e.hasMoreElements();) {
                    Object o = e.nextElement();
                    if (o instanceof Creature) {
                        all.addElement(o);
                    }
                }
            }
        }
        return all.elements();
    }

    /**
     * Centres the view on the player's pixel position, then clamps it to the map. For example, hp
     * 240, tile width 16 and x 3 give 48 + 8 - 120 = -64, which clamps to 0. A map narrower than
     * the screen also ends at 0.
     */
    private void centreView() {
        MapInfo map = MapInfo.getInstance();
        CharacterEntry me = Avatar.player;
        if (me == null) {
            return;
        }
        int tw = map.tileWidth;
        int th = map.tileHeight;
        if (tw <= 0 || th <= 0) {
            return;
        }
        int vx = me.x * tw + tw / 2 + me.offsetX - GameConfig.hp / 2;
        int vy = me.y * th + th / 2 + me.offsetY - GameConfig.mp / 2;
        vx = Math.max(0, Math.min(vx, map.cols * tw - GameConfig.hp));
        vy = Math.max(0, Math.min(vy, map.rows * th - GameConfig.mp));
        GameState.getInstance().viewX = (short) Math.max(0, vx);
        GameState.getInstance().viewY = (short) Math.max(0, vy);
        GameState.getInstance().viewWidth = (short) GameConfig.hp;
        GameState.getInstance().viewHeight = (short) GameConfig.mp;
    }

    /**
     * With no exits or points, the view closes at once. Up or left moves back with wrap-around:
     * cursor 0 with a count of 4 becomes 3.
     */
    private void updateMapView(GameCanvas canvas) {
        int count = this.transferMode == 2 ? (MapInfo.getInstance().pointIds == null ? 0 : MapInfo.getInstance().pointIds.length)
                : (MapInfo.getInstance().exitIds == null ? 0 : MapInfo.getInstance().exitIds.length);
        if (canvas.isReleasedThisFrame(1 << 17) || count == 0) {
            this.hideMapView();
        } else if (canvas.isPressedThisFrame(1 << 12) || canvas.isPressedThisFrame(1 << 14)) {
            this.mapCursor = (this.mapCursor + count - 1) % count;
        } else if (canvas.isPressedThisFrame(1 << 13) || canvas.isPressedThisFrame(1 << 15)) {
            this.mapCursor = (this.mapCursor + 1) % count;
        } else if (canvas.isReleasedThisFrame(1 << 18) || canvas.isReleasedThisFrame(1 << 16)) {
            this.hideMapView();
            // For route points, the request goes straight to the server. For exits, the chosen
            // exit becomes selectedScene and the scene menu opens.
            if (this.transferMode == 2) {
                GameCanvas.getInstance().setMenuActive(true);
                HudController.getInstance().sendSceneRequest((byte) 7, this.selectedScene, MapInfo.getInstance().regionId, MapInfo.getInstance().pointIds[this.mapCursor]);
            } else {
                this.selectedScene = MapInfo.getInstance().exitIds[this.mapCursor];
                this.openSceneMenu();
            }
        }
    }

    // ---- Screen: paint ----

    public void paint(Graphics g) {
        // The screen is cleared to black. The map and actors are drawn only once tiles and a
        // nonzero tile size exist, while the HUD is always drawn.
        g.setClip(0, 0, GameConfig.hp, GameConfig.mp);
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.hp, GameConfig.mp);
        MapInfo map = MapInfo.getInstance();
        if (map.tiles != null && map.tileWidth > 0 && map.tileHeight > 0) {
            this.paintTiles(g, map);
            this.paintActors(g, map);
        }
        this.paintHud(g);
        if (this.mapView) {
            this.paintMapView(g);
        }
    }

    /**
     * Only tiles in view are drawn. For example, view x 40, tile width 16 and hp 240 give columns
     * 2 to 17, limited to the map.
     */
    private void paintTiles(Graphics g, MapInfo map) {
        int tw = map.tileWidth;
        int th = map.tileHeight;
        int vx = GameState.getInstance().viewX;
        int vy = GameState.getInstance().viewY;
        int c0 = Math.max(0, vx / tw);
        int r0 = Math.max(0, vy / th);
        int c1 = Math.min(map.cols - 1, (vx + GameConfig.hp) / tw);
        int r1 = Math.min(map.rows - 1, (vy + GameConfig.mp) / th);
        Image sheet = map.tileImage;
        int perRow = sheet == null ? 0 : sheet.getWidth() / tw;
        for (int r = r0; r <= r1; r++) {
            for (int c = c0; c <= c1; c++) {
                short tile = map.tiles[r][c];
                int px = c * tw - vx;
                int py = r * th - vy;
                // Portal tiles (over 100) and negative tiles use frame 0. Frames count row by row
                // across the sheet.
                int frame = tile > 100 ? 0 : tile < 0 ? 0 : tile;
                g.setClip(px, py, tw, th);
                // If there is no sheet, or the frame lies past the sheet, a flat colour is drawn
                // instead.
                if (perRow > 0 && frame < perRow * (sheet.getHeight() / th)) {
                    g.drawImage(sheet, px - (frame % perRow) * tw, py - (frame / perRow) * th, Graphics.TOP | Graphics.LEFT);
                } else {
                    g.setColor(tile <= 0 || tile > 200 ? 0x3C6E2A : tile <= 100 ? 0x4A4A4A : 0x3C6E2A);
                    g.fillRect(px, py, tw, th);
                }
                // Portal tiles also get a blue ring.
                if (tile > 100 && tile < 201) {
                    g.setClip(px, py, tw, th);
                    g.setColor(0x60A0FF);
                    g.drawArc(px + 2, py + 2, tw - 4, th - 4, 0, 360);
                }
            }
        }
        g.setClip(0, 0, GameConfig.hp, GameConfig.mp);
        int vxTile = vx;
        for (int i = 0; i < this.spawns.size(); i++) {
            ObjectSpawn spawn = (ObjectSpawn) this.spawns.elementAt(i);
            if (spawn.active == 1) {
                g.setColor(0xFFD040);
                g.drawRect(spawn.x * tw - vxTile + 1, spawn.y * th - vy + 1, tw - 2, th - 2);
            }
        }
        Hashtable tools = GameState.getInstance().tools;
        for (Enumeration e = tools == null ? null : tools.elements(); e != null && e.hasMoreElements();) {
            ToolEntry tool = (ToolEntry) e.nextElement();
            Image icon = this.loadImage(tool.iconId);
            int px = tool.cellX * tw - vx;
            int py = tool.cellY * th - vy;
            if (icon != null) {
                g.drawImage(icon, px, py, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(tool.active ? 0xC08040 : 0x605040);
                g.fillRect(px + 3, py + 3, tw - 6, th - 6);
            }
        }
    }

    // actors sorted by row so lower ones overlap upper ones
    private void paintActors(Graphics g, MapInfo map) {
        Vector order = new Vector();
        for (Enumeration e = this.actors(); e.hasMoreElements();) {
            Creature c = (Creature) e.nextElement();
            int i = 0;
            while (i < order.size() && ((Creature) order.elementAt(i)).y <= c.y) {
                i++;
            }
            order.insertElementAt(c, i);
        }
        CharacterEntry me = Avatar.player;
        // The player is sorted in too, even when not held in any actor table.
        if (me != null && !order.contains(me)) {
            int i = 0;
            while (i < order.size() && ((Creature) order.elementAt(i)).y <= me.y) {
                i++;
            }
            order.insertElementAt(me, i);
        }
        int tw = map.tileWidth;
        int th = map.tileHeight;
        for (int i = 0; i < order.size(); i++) {
            Creature c = (Creature) order.elementAt(i);
            if (!c.visible) {
                continue;
            }
            // px is the tile centre and py the tile's bottom edge, where the feet are, both
            // adjusted by the actor's pixel offset.
            int px = c.x * tw + tw / 2 + c.offsetX - GameState.getInstance().viewX;
            int py = c.y * th + th + c.offsetY - GameState.getInstance().viewY;
            // Actors well outside the screen are skipped. The margins allow room for sprites that
            // reach above their tile.
            if (px < -tw * 2 || py < -th || px > GameConfig.hp + tw * 2 || py > GameConfig.mp + th * 3) {
                continue;
            }
            // Without a sprite or a first body part, a coloured ellipse two tiles high stands in
            // for the actor.
            if (c.sprite == null && !(c instanceof CharacterEntry && ((CharacterEntry) c).parts[0] != null)) {
                g.setColor(c instanceof NpcCharacter ? 0xD04040 : c instanceof Pawn ? 0xD0D040 : 0x4080FF);
                g.fillArc(px - tw / 2 + 2, py - th * 2 + 2, tw - 4, th * 2 - 4, 0, 360);
            }
            c.draw(g, px, py);
            if (c == this.selectedTarget) {
                g.setColor(0xFFE040);
                g.drawArc(px - tw / 2, py - 4, tw, 8, 0, 360);
            }
            // Name colour: the player's colour first, then green for team mates, orange for NPCs,
            // and white for the rest.
            int color = c == me ? this.primaryColor : this.teammates.containsKey(c.name) ? 0x80FF80 : c instanceof NpcCharacter ? 0xFFC080 : 0xFFFFFF;
            g.setColor(color);
            g.drawString(c.name, px, py - th * 2 - 2, Graphics.BOTTOM | Graphics.HCENTER);
        }
        for (int i = 0; me != null && i < this.gains.size(); i++) {
            ((FloatingLabel) this.gains.elementAt(i)).draw(g, me.x * tw + tw / 2 - GameState.getInstance().viewX, me.y * th - th - GameState.getInstance().viewY, 17);
        }
    }

    /**
     * Bars are 80 px wide and scaled to the current value. For example, 30 of 120 hp gives 20 px.
     * An unknown player maximum draws an empty bar, while a target with an unknown maximum draws a
     * full one.
     */
    private void paintHud(Graphics g) {
        Font font = g.getFont();
        int fh = font.getHeight();
        CharacterEntry me = Avatar.player;
        if (me != null) {
            g.setColor(0x202020);
            g.fillRect(2, 2, 82, 14);
            g.setColor(0xD03030);
            g.fillRect(3, 3, me.maxHp <= 0 ? 0 : 80 * Math.min(me.hp, me.maxHp) / me.maxHp, 5);
            g.setColor(0x3060E0);
            g.fillRect(3, 10, me.maxMp <= 0 ? 0 : 80 * Math.min(me.mp, me.maxMp) / me.maxMp, 5);
            g.setColor(0xFFFFFF);
            g.drawString(me.name + " Lv" + me.level, 88, 2, Graphics.TOP | Graphics.LEFT);
        }
        Creature t = this.selectedTarget;
        if (t != null) {
            g.setColor(0x202020);
            g.fillRect(GameConfig.hp / 2 - 41, 2, 82, 8);
            g.setColor(0xD03030);
            g.fillRect(GameConfig.hp / 2 - 40, 3, t.maxHp <= 0 ? 80 : 80 * Math.min(t.hp, t.maxHp) / t.maxHp, 6);
        }
        // team frame
        Vector members = GameState.getInstance().partyMembers;
        // At most 4 team names are shown, starting 20 px down.
        for (int i = 0; members != null && i < members.size() && i < 4; i++) {
            PartyMember m = (PartyMember) members.elementAt(i);
            g.setColor(m.online ? 0x80FF80 : 0x808080);
            g.drawString(m.name, 2, 20 + i * (fh + 1), Graphics.TOP | Graphics.LEFT);
        }
        // status icons and buffs
        int ix = this.pointerX - 34;
        for (int i = 0; i < this.icons.size(); i++) {
            short id = ((Short) this.icons.elementAt(i)).shortValue();
            g.setColor(id == 4 ? 0xFF4040 : id == 5 ? 0x40FF40 : 0xFFE040);
            g.fillRect(ix - i * 10, 4, 8, 8);
        }
        int bx = 2;
        // Buff images sit 18 px apart on the row below the 4 team names.
        for (Enumeration e = this.states.elements(); e.hasMoreElements(); bx += 18) {
            g.drawImage((Image) e.nextElement(), bx, 20 + 4 * (fh + 1), Graphics.TOP | Graphics.LEFT);
        }
        // menu button
        g.setColor(0x403020);
        g.fillRect(this.pointerX - 14, this.pointerY - 14, 28, 28);
        g.setColor(0xE8D6C4);
        g.drawRect(this.pointerX - 14, this.pointerY - 14, 28, 28);
        g.drawString("菜单", this.pointerX, this.pointerY - fh / 2, Graphics.TOP | Graphics.HCENTER);
        // tips
        int ty = GameConfig.mp / 3;
        for (int i = 0; i < this.tips.size(); i++) {
            Object[] tip = (Object[]) this.tips.elementAt(i);
            byte style = ((Byte) tip[1]).byteValue();
            g.setColor(style == 1 || style == 2 ? 0xFF6060 : style == 3 ? 0x60FF60 : style == 0 ? 0xFFE040 : 0xFFFFFF);
            g.drawString((String) tip[0], GameConfig.hp / 2, ty + i * (fh + 1), Graphics.TOP | Graphics.HCENTER);
        }
        // last chat line and shortcut bar
        int barY = GameConfig.mp - this.slotWidth - 34;
        if (!this.chat.isEmpty()) {
            g.setColor(this.chatNew ? 0xFFFFA0 : 0xC0C0C0);
            g.drawString((String) this.chat.lastElement(), 2, barY - fh - 2, Graphics.TOP | Graphics.LEFT);
        }
        this.drawPetIcon(g, this.petCount, barY);
        this.drawPetStatus(g, this.petCount, barY, this.iconIndex);
        // Button images are loaded the first time a soft key has to be drawn.
        if (this.softKeys[1] != 100 || this.softKeys[2] != 100) {
            if (GameCanvas.getInstance().buttonImages == null) {
                GameCanvas.getInstance().loadButtonImages();
            }
            GameCanvas.getInstance().drawSoftKeys(g, this.softKeys[0], this.softKeys[1], this.softKeys[2], true);
        }
    }

    /**
     * Map coordinates in the box (mx, my, mw, mh) are scaled into the frame's inner area. For
     * example, a point at mx + mw / 2 with fw 220 lands at 14 + 106 = 120. mw and mh are at least
     * 1 so the division cannot fail.
     */
    private void paintMapView(Graphics g) {
        MapInfo map = MapInfo.getInstance();
        boolean points = this.transferMode == 2;
        short[][] pos = points ? map.points : map.exitPoints;
        String[] names = points ? map.pointNames : map.exitNames;
        int mx = points ? map.mapX2 : map.mapX;
        int my = points ? map.mapY2 : map.mapY;
        int mw = Math.max(1, points ? map.mapW2 : map.mapW);
        int mh = Math.max(1, points ? map.mapH2 : map.mapH);
        int fx = 10;
        int fy = 30;
        int fw = GameConfig.hp - 20;
        int fh = GameConfig.mp - 80;
        g.setColor(0x1A2A3A);
        g.fillRect(fx, fy, fw, fh);
        g.setColor(0xE8D6C4);
        g.drawRect(fx, fy, fw, fh);
        String title = points ? map.pointMapName : map.mapName;
        g.drawString(title == null ? "" : title, GameConfig.hp / 2, fy + 2, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; pos != null && i < pos.length; i++) {
            int px = fx + 4 + (pos[i][0] - mx) * (fw - 8) / mw;
            int py = fy + 20 + (pos[i][1] - my) * (fh - 24) / mh;
            g.setColor(i == this.mapCursor ? 0xFFE040 : 0x60A0FF);
            g.fillRect(px - 3, py - 3, 6, 6);
            // Only the entry under the cursor shows its name.
            if (i == this.mapCursor && names != null) {
                g.drawString(names[i], px, py - 4, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }
}
