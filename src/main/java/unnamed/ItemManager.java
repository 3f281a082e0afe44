// Reads item, slot, tool and world records from packets (layouts in /work/coord/protocol-notes.md) and keeps the item lists in step.
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ItemManager {
    private static ItemManager instance;
    public int updateKey;
    // while set the world does not walk its route
    public boolean paused;

    public static ItemManager getInstance() {
        if (instance == null) {
            instance = new ItemManager();
        }
        return instance;
    }

    // ---- item records ----

    // <item>: i32 id, i16 icon, utf name, i16 count, i8 grade, i8 quality, i8 bind, i8 part, i16 level, i8 class, i8 n, n x (i8 stat, i16 value), i8 k, k x i8 socket, [utf gems when k > 0];
    // withSlot: an i8 slot first
    public void readRecordInto(DataInputStream in, SaveRecord rec, byte recordType, boolean withSlot) throws IOException {
        if (withSlot) {
            rec.formatVersion = in.readByte();
        }
        rec.category = recordType;
        rec.attributeBits = in.readInt();
        rec.categoryCode = in.readShort();
        rec.name = in.readUTF();
        rec.stackLimit = in.readShort();
        rec.elementType = in.readByte();
        rec.quality = in.readByte();
        rec.ownerType = in.readByte();
        rec.visibility = in.readByte();
        rec.equipSlot = in.readByte();
        rec.levelMin = in.readShort();
        rec.classMask = in.readByte();
        int n = in.readByte();
        rec.extraBytes = new byte[n];
        rec.extraShorts = new short[n];
        for (int i = 0; i < n; i++) {
            rec.extraBytes[i] = in.readByte();
            rec.extraShorts[i] = in.readShort();
        }
        // sockets: k x i8 state (ResourceIds.labels), then the gems' text under the socket grid
        n = in.readByte();
        if (n > 0) {
            rec.iconData = new byte[n];
            in.readFully(rec.iconData);
            rec.extraLabel = in.readUTF();
        }
        rec.goldPrice = GameConfig.panelColors[rec.elementType < 0 || rec.elementType >= GameConfig.panelColors.length ? 0 : rec.elementType];
    }

    // i16 n (negative: no table), n x (i8 slot, <item>, [i32 price (in the bag, 3600: what the shop pays for one)],
    // [i8 k, k x (utf item, i8 count): what it is exchanged for (the -29 lists 7488/7489; PanelManager.drawEquipPanel)]) keyed by slot
    public Hashtable readItems(DataInputStream in, byte group, boolean withPrice, boolean withOptions) throws IOException {
        short n = in.readShort();
        if (n < 0) {
            return null;
        }
        Hashtable table = new Hashtable();
        for (int i = 0; i < n; i++) {
            SaveRecord rec = new SaveRecord();
            this.readRecordInto(in, rec, group, true);
            if (withPrice) {
                rec.costValue = (short) in.readInt();
            }
            int k = withOptions ? in.readByte() : 0;
            if (k > 0) {
                rec.optionNames = new String[k];
                rec.blobData = new byte[k];
                for (int j = 0; j < k; j++) {
                    rec.optionNames[j] = in.readUTF();
                    rec.blobData[j] = in.readByte();
                }
            }
            table.put(new Integer(rec.formatVersion), rec);
        }
        return table;
    }

    // 23810 server screen: i8 type, i32 id, i8 flags, utf caption, utf text, i8 n, n x (utf option, i32 action id), i8 m, m x i8 icon;
    // put on GameState.recordStack and shown as PanelManager.popScreen shows its top (11 NPC dialog, 10 panel mode flags, 13 shop);
    // 12 is a server input form (EffectManager 21), which pops it again
    public void readScreen(DataInputStream in) throws IOException {
        DataRecord r = new DataRecord();
        r.type = in.readByte();
        r.id = in.readInt();
        r.flags = in.readByte();
        r.caption = in.readUTF();
        r.text = in.readUTF();
        int n = in.readByte();
        if (n > 0) {
            r.options = new String[n];
            r.colors = new int[n];
            // the rows again as the parallel arrays PanelManager.removeEntry keeps (labels, sizes, child forms)
            r.names = r.options;
            r.legend = new short[n];
            r.itemList = new DataRecord[n][];
            for (int i = 0; i < n; i++) {
                r.options[i] = in.readUTF();
                r.colors[i] = in.readInt();
                // the row's child forms: i8 k, k x (utf caption, i8 kind, i8 least and most characters)
                int k = in.readByte();
                for (int j = 0; j < k; j++) {
                    if (j == 0) {
                        r.itemList[i] = new DataRecord[k];
                    }
                    DataRecord f = r.itemList[i][j] = new DataRecord();
                    f.caption = in.readUTF();
                    f.type = in.readByte();
                    f.x = in.readByte();
                    f.y = in.readByte();
                }
            }
        }
        n = in.readByte();
        if (n > 0) {
            r.data = new byte[n];
            in.readFully(r.data);
        }
        GameState gs = GameState.getInstance();
        // an NPC's dialog arriving over the world starts a new stack; a screen asked for from a task dialog (which closes the panel) goes on it
        if (gs.recordStack == null || GameCanvas.getInstance().hudLayer == null && r.type == 11 && r.options != null) {
            gs.recordStack = new Vector(1, 1);
        }
        // the screen on top sent again (after a change) takes its place
        if (!gs.recordStack.isEmpty() && ((DataRecord) gs.recordStack.lastElement()).id == r.id && ((DataRecord) gs.recordStack.lastElement()).type == r.type) {
            gs.recordStack.removeElementAt(gs.recordStack.size() - 1);
        }
        gs.recordStack.addElement(r);
        gs.dialogData = r;
        gs.dialogReady = gs.ready = gs.canScroll = gs.showPanel = true;
        if (GameCanvas.getInstance().hudLayer == null) {
            GameState2.getInstance().setState((byte) 3);
        }
        PanelManager pm = PanelManager.getInstance();
        switch (r.type) {
            case 11:
                pm.showDetail(r.caption, r.text);
                pm.restoreLast();
                // a dialog without rows offers a task (flags 1: accept it) or goods (flags 2: open them), id = the task's id
                if (r.options == null && r.flags > 0) {
                    gs.dialogData = null;
                    gs.currentTask = new TaskEntry();
                    gs.currentTask.taskId = r.id;
                    gs.currentTask.taskType = (byte) (r.flags - 1);
                    pm.layoutRows(1, 4, 2);
                }
                break;
            case 10:
                if (r.flags == -43) {
                    this.readGoods(in, false);
                } else if (r.flags == -44) {
                    this.readExchange(in, r);
                } else if (r.flags == -127) {
                    this.readQuest(in, r);
                } else if (r.flags == -35 || r.flags == -72) {
                    this.readStall(in, r.flags == -35);
                } else if (r.flags == -42) {
                    this.readSmelt(in);
                    // the smelting session, by the screen's id: its number pad puts a material in (SelectionPanel.commitValue) until popScreen leaves it
                    gs.session = new SessionData();
                    gs.session.sessionId = r.id;
                }
                pm.resetState2();
                pm.changeState(r.flags, r.caption);
                if (r.flags == -43) {
                    this.joinGrids();
                    pm.changeState(r.flags, r.caption);
                } else if (r.flags == -127) {
                    pm.releaseEntries((short) 0, true);
                    pm.loadSelectedInfo();
                } else if (r.options != null) {
                    pm.restoreLast();
                }
                break;
            case 12:
                // a server input form (EffectManager 21): one field per row, the row id its longest input; OK or cancel pops the record
                gs.dialogTitle = r.caption;
                gs.fieldValues = r.options;
                gs.fieldMaxLens = r.legend;
                for (int i = 0; r.colors != null && i < r.colors.length; i++) {
                    r.legend[i] = (short) r.colors[i];
                }
                EffectManager.getInstance().buildForm((byte) 21);
                break;
            case 13:
                gs.lastText = r.caption;
                this.readGoods(in, true);
                pm.changeState((byte) -39, r.caption);
                this.joinGrids();
                pm.changeState((byte) -39, r.caption);
                break;
        }
    }

    // a dialog row with child forms opens the first as EffectManager -100 goes on to the next; the last input goes to the NPC talked to
    public boolean openRowForm(DataRecord r, int row) {
        if (r.itemList == null || r.itemList[row] == null) {
            return false;
        }
        GameState gs = GameState.getInstance();
        DataRecord f = r.itemList[row][gs.childIndex = 0];
        gs.minLen = (short) f.x;
        gs.maxLen = (short) f.y;
        gs.dialogTitle = r.options[row];
        gs.currentTarget = Avatar.player;
        Avatar.player.targetId = gs.targetNpc.id;
        PanelManager.getInstance().showText(f.caption, 5030371, (short) row, f.type, 0);
        ++gs.childIndex;
        return true;
    }

    // shop goods or storage pages: i8 n, n x (utf tab, goods or <items>); then i8 upper cells, i8 lower cells.
    // The shop has its goods above (mode 2) and the bag below (mode 3); the storage the bag above (mode 10) and its pages below (21-25).
    // Each panel piece names the same tabs, tables and grids differently; all names are set here.
    private void readGoods(DataInputStream in, boolean priced) throws IOException {
        GameState gs = GameState.getInstance();
        int n = in.readByte();
        String[] names = new String[n];
        Hashtable pages = new Hashtable();
        Hashtable named = new Hashtable();
        for (int i = 0; i < n; i++) {
            names[i] = in.readUTF();
            Hashtable page = priced ? null : this.readItems(in, (byte) 1, false, false);
            if (page == null) {
                page = new Hashtable();
            }
            // goods: i16 k, k x (i8 cell, <item>, i32 price, i8 most bought at once (0: one at a time))
            for (int k = priced ? in.readShort() : 0; k > 0; k--) {
                SaveRecord rec = new SaveRecord();
                this.readRecordInto(in, rec, (byte) 1, true);
                rec.timestamp = in.readInt();
                rec.extraFlag = in.readByte();
                page.put(new Integer(rec.formatVersion), rec);
            }
            pages.put(new Integer(i), page);
            named.put(names[i], page);
        }
        Hashtable bag = gs.inventory == null ? new Hashtable() : gs.inventory;
        gs.upperTabNames = priced ? names : null;
        gs.categoryData = gs.storagePages = gs.petTable = gs.groupMap = gs.petsByType = priced ? pages : null;
        gs.storageItems = gs.buffTable = priced ? null : bag;
        gs.upperTabs = gs.categoryTabs = gs.storageTabs = gs.cursor = gs.mainCursor = gs.dialogCursor = new ListCursor();
        gs.tabNames = gs.slotNames = gs.groupKeys = gs.kindNames = gs.petNames = priced ? new String[] {PanelManager.getInstance().dictionary.get(204)} : names;
        gs.detailIndex = gs.rowTopState = in.readByte();
        gs.slotTypes = new byte[gs.tabNames.length];
        byte cells = in.readByte();
        for (int i = 0; i < gs.slotTypes.length; i++) {
            gs.slotTypes[i] = cells;
        }
        if (priced) {
            named = new Hashtable();
            named.put(gs.tabNames[0], bag);
        }
        gs.itemData = gs.itemGroups = gs.nameTable = gs.typeMap = gs.petsByName = named;
        gs.upperButtons = gs.lowerButtons = null;
        // the character panel of the shop (its right key hides it)
        gs.statPanel = new StatPanel((short) ((GameConfig.hp >> 1) - 95), (short) 40, true, true, true, false);
        gs.upperSelection = gs.tabIndex = 0;
        if (GameState.tabButtons == null) {
            GameState.tabButtons = new GridPanel(4, 38, ResourceIds.panelWidth, 22, 1, false);
        }
        // until the panel has made its grids (joinGrids)
        gs.petGrid = gs.mainGrid = GameState.tabButtons;
    }

    // the grids the panel just made, under the other pieces' names; the panel is then entered again to lay out its focus
    private void joinGrids() {
        GameState gs = GameState.getInstance();
        gs.detailGrid = gs.storageGrid = gs.petGrid = gs.equipCursor = gs.itemPanel = gs.upperButtons;
        gs.itemGrid = gs.bagGrid = gs.mainGrid = gs.choicePanel = gs.actionList = gs.lowerButtons;
    }

    // the quest of an NPC (PanelManager -127): i32 id, i8 status (0 offered, 1 taken, 2 done), utf text, i8 n, n x (utf answer, i8 flag),
    // i32 level, i32 gold, i32 target id, i8 m, m x i32 task entry; the NPC screen's answers name the NPC (playerItem)
    private void readQuest(DataInputStream in, DataRecord r) throws IOException {
        GameState gs = GameState.getInstance();
        Quest q = new Quest();
        q.id = in.readInt();
        q.status = in.readByte();
        q.title = r.caption;
        q.text = in.readUTF();
        int n = in.readByte();
        if (n > 0) {
            q.answers = new String[n];
            q.answerFlags = q.flags = new byte[n];
            for (int i = 0; i < n; i++) {
                q.answers[i] = in.readUTF();
                q.answerFlags[i] = in.readByte();
            }
        }
        q.extra = in.readInt();
        q.bonus = in.readInt();
        q.targetId = in.readInt();
        q.subIds = new int[in.readByte()];
        for (int i = 0; i < q.subIds.length; i++) {
            q.subIds[i] = in.readInt();
        }
        gs.quests = new Vector(1, 1);
        gs.quests.addElement(q);
        gs.playerItem = new SaveRecord();
        gs.playerItem.attributeBits = gs.targetNpc == null ? 0 : gs.targetNpc.id;
    }

    // the exchange rows: i8 n, n x (utf title, i32 colour, utf description, i16 materials); i8 m, m x utf menu label
    private void readExchange(DataInputStream in, DataRecord r) throws IOException {
        int n = in.readByte();
        Vector rows = new Vector(n);
        for (int i = 0; i < n; i++) {
            ListEntry e = new ListEntry();
            e.title = in.readUTF();
            e.color = in.readInt();
            e.description = in.readUTF();
            e.materialCount = in.readShort();
            rows.addElement(e);
        }
        GameState.getInstance().listItems = rows;
        r.names = new String[in.readByte()];
        for (int i = 0; i < r.names.length; i++) {
            r.names[i] = in.readUTF();
        }
    }

    // a stall (screen 10): i8 stall cells, i8 bag cells, [own (panel -35): utf stall name, i8 open], i16 n, n x (i8 cell, <item>, i32 total price),
    // then the bag as readItems(in, 1, false, false); another player's (panel -72) has no name and open; every name the stall pieces use is set here
    private void readStall(DataInputStream in, boolean own) throws IOException {
        GameState gs = GameState.getInstance();
        gs.upperCount = gs.stallCapacity = gs.slotLimit = in.readByte();
        gs.lowerCount = in.readByte();
        if (own) {
            PanelManager.getInstance().playerName = in.readUTF();
            Avatar.player.stallOpen = in.readByte() == 1;
        }
        Hashtable goods = new Hashtable();
        for (int i = in.readShort(); i > 0; i--) {
            SaveRecord rec = new SaveRecord();
            this.readRecordInto(in, rec, (byte) 1, true);
            rec.parentId = in.readInt();
            goods.put(new Integer(rec.formatVersion), rec);
        }
        Hashtable bag = this.readItems(in, (byte) 1, false, false);
        // until it opens, the own stall's goods are put up here (PanelManager.addPet: tradable, by their index; extraFlag the bag cell): its screen
        // coming again (a bag tab, PanelManager.advanceTab) keeps them, and they stay out of the bag
        for (Enumeration e = own && !Avatar.player.stallOpen && PanelManager.getInstance().getState() == -35 && gs.shopList != null
                ? gs.shopList.elements() : new Hashtable().elements(); e.hasMoreElements();) {
            SaveRecord rec = (SaveRecord) e.nextElement();
            SaveRecord from = bag == null ? null : (SaveRecord) bag.get(new Integer(rec.extraFlag));
            if (rec.tradable) {
                goods.put(new Integer(rec.index), rec);
                if (from != null && (from.stackLimit -= rec.stackLimit) <= 0) {
                    bag.remove(new Integer(rec.extraFlag));
                }
            }
        }
        gs.petsA = gs.tableR = gs.shopList = gs.ownedPets = gs.upperData = gs.cursorTable = gs.records = goods.isEmpty() ? null : goods;
        gs.lowerData = gs.petMap = gs.bagList = gs.inventory = bag;
        PanelManager.getInstance().stallItemCount = (short) goods.size();
    }

    // smelting (screen 10, panel -42): i8 n, n x (utf tab, i8 cells, <items> as readItems(in, 1, false, false)): the bag by kind, keyed by tab name;
    // a new screen starts with empty material slots and a new bag grid (PanelManager changeState -42 makes both)
    private void readSmelt(DataInputStream in) throws IOException {
        GameState gs = GameState.getInstance();
        int n = in.readByte();
        String[] names = new String[n];
        gs.slotTypes = new byte[n];
        Hashtable named = new Hashtable();
        for (int i = 0; i < n; i++) {
            names[i] = in.readUTF();
            gs.slotTypes[i] = in.readByte();
            Hashtable t = this.readItems(in, (byte) 1, false, false);
            named.put(names[i], t == null ? new Hashtable() : t);
        }
        // the panel (drawSmeltPanel) draws the tabs and cells by slotNames, slotTypes and itemData
        gs.tabNames = gs.slotNames = gs.groupKeys = gs.kindNames = GameState.categoryNames = names;
        gs.itemData = gs.itemGroups = gs.itemsByCategory = gs.nameTable = named;
        gs.materialBag = named;
        gs.lowerButtons = null;
        gs.actionTable = null;
    }

    // 23847 mall goods: i32 points, i8 tabs, tabs x (utf name, i8 cells, i16 n, n x (i8 cell, <item>, i32 price, i8 max count, i8 flag, utf text))
    public void readMall(DataInputStream in) throws IOException {
        GameConfig.selectedIndex = in.readInt();
        int tabs = in.readByte();
        GameState.categoryNames = new String[tabs];
        GameState.categoryCounts = new int[tabs];
        Hashtable groups = new Hashtable();
        for (int t = 0; t < tabs; t++) {
            GameState.categoryNames[t] = in.readUTF();
            GameState.categoryCounts[t] = in.readByte();
            Hashtable table = new Hashtable();
            short n = in.readShort();
            for (int i = 0; i < n; i++) {
                SaveRecord rec = new SaveRecord();
                this.readRecordInto(in, rec, (byte) 0, true);
                rec.parentId = in.readInt();
                rec.costValue = (short) rec.parentId;
                rec.buyLevel = in.readByte();
                rec.extraFlag = in.readByte();
                rec.description = in.readUTF();
                table.put(new Integer(rec.formatVersion), rec);
                ActionManager.getInstance().loadIcon(rec.categoryCode, GameState2.getImageBase());
            }
            groups.put(new Integer(t), table);
        }
        GameState.thresholds = GameState.tabLimits = GameState.slotItemIds = GameState.categoryCounts;
        GameState gs = GameState.getInstance();
        gs.shopData = gs.labelMap = gs.groupTables = gs.lookup = gs.mallCategories = gs.shopTable = gs.pageMap = groups;
    }

    // the bag: i8 group, then the table as readItems(in, group, true, false) (the price: what the shop pays for one)
    public void readItems(DataInputStream in) throws IOException {
        byte group = in.readByte();
        Hashtable table = this.readItems(in, group, true, false);
        if (table != null) {
            // an open shop shows the bag below: the new table there too
            if (GameState.getInstance().itemData != null && GameState.getInstance().itemData.get(GameState.getInstance().slotNames[0]) == GameState.getInstance().inventory) {
                GameState.getInstance().itemData.put(GameState.getInstance().slotNames[0], table);
            }
            GameState.getInstance().inventory = table;
            ActionManager.getInstance().refreshItems();
        }
    }

    // worn items: i8 n, n x <item> with slot, keyed by part
    public void readEquipment(DataInputStream in) throws IOException {
        byte n = in.readByte();
        Hashtable worn = new Hashtable();
        for (int i = 0; i < n; i++) {
            SaveRecord rec = new SaveRecord();
            this.readRecordInto(in, rec, (byte) 0, true);
            worn.put(new Integer(rec.formatVersion), rec);
        }
        GameState.getInstance().equippedItems = worn;
    }

    // a placed object: i32 id, i8 cellX, i8 cellY, i8 frame, i8 placed
    public void readSlot(DataInputStream in) throws IOException {
        PlacedObject obj = new PlacedObject();
        obj.id = in.readInt();
        obj.cellX = in.readByte();
        obj.cellY = in.readByte();
        obj.frame = in.readByte();
        obj.placed = in.readByte() == 1;
        obj.setActive(true);
        if (GameState.getInstance().placedObjects == null) {
            GameState.getInstance().placedObjects = new Hashtable();
        }
        GameState.getInstance().placedObjects.put(new Integer(obj.id), obj);
        if (obj.placed && MapInfo.getInstance().occupancy != null) {
            MapInfo.getInstance().occupancy[obj.cellY][obj.cellX]++;
        }
    }

    // the shortcut slots: i8 n, n x (i8 slot, i8 kind, i32 id, i16 icon)
    public void readSlots(DataInputStream in) throws IOException {
        byte n = in.readByte();
        byte[][] flags = GameState.getInstance().slotFlags;
        if (flags == null) {
            flags = new byte[26][5];
            GameState.getInstance().slotFlags = flags;
            GameState.getInstance().slotImages = new javax.microedition.lcdui.Image[26];
        }
        for (int i = 0; i < n; i++) {
            byte slot = in.readByte();
            byte kind = in.readByte();
            int id = in.readInt();
            short icon = in.readShort();
            if (slot >= 0 && slot < flags.length) {
                flags[slot] = new byte[]{(byte) id, (byte) (id >> 8), (byte) icon, (byte) (icon >> 8), kind};
            }
        }
        ActionManager.getInstance().refreshAll();
    }

    // a map tool: i32 id, utf label, i8 cellX, i8 cellY, i16 icon, i8 active
    public void readTool(DataInputStream in) throws IOException {
        if (GameState.getInstance().tools == null) {
            GameState.getInstance().tools = new Hashtable();
            MapInfo.getInstance().toolGrid = new byte[MapInfo.getInstance().rows][MapInfo.getInstance().cols];
        }
        ToolEntry tool = new ToolEntry();
        tool.id = in.readInt();
        tool.label = in.readUTF();
        tool.frame = 1;
        tool.setCell(in.readByte(), in.readByte());
        tool.setIcon(in.readShort());
        byte active = in.readByte();
        ActionManager.getInstance().addTool(tool);
        tool.setActive(active == 1);
    }

    // ---- world records ----

    // map info: i16 mapId, utf name, i8 type, i16 scene, i16 region, i16 tile image, u8 cols, u8 rows, rows x cols i16 tiles,
    // i8 n, n x (i8 x, i8 y, i8 exitX, i8 exitY)
    public void readInfo(DataInputStream in) throws IOException {
        MapInfo map = MapInfo.getInstance();
        map.mapId = in.readShort();
        map.mapName = in.readUTF();
        map.mapType = in.readByte();
        map.sceneId = in.readShort();
        map.regionId = in.readShort();
        map.tileId = in.readShort();
        map.cols = in.readUnsignedByte();
        map.rows = in.readUnsignedByte();
        map.tiles = new short[map.rows][map.cols];
        for (int r = 0; r < map.rows; r++) {
            for (int c = 0; c < map.cols; c++) {
                map.tiles[r][c] = in.readShort();
            }
        }
        map.portals = new byte[in.readByte()][4];
        for (int i = 0; i < map.portals.length; i++) {
            in.readFully(map.portals[i]);
        }
    }

    // makes the map read by readInfo current and empties the actor tables
    public void applyInfo() {
        MapInfo map = MapInfo.getInstance();
        map.occupancy = new byte[map.rows][map.cols];
        map.toolGrid = null;
        map.setTile(map.tileId > 0 ? ImageCache.load(map.tileId + "", "tile") : null);
        map.setVisible(true);
        GameState state = GameState.getInstance();
        Hashtable chars = new Hashtable();
        if (Avatar.player != null) {
            chars.put(new Integer(Avatar.player.id), Avatar.player);
        }
        state.characters = chars;
        state.npcs = new Hashtable();
        state.pawns = new Hashtable();
        state.tools = null;
        state.placedObjects = null;
        // the map actors among the slots go; material slots (SaveRecord) stay
        if (state.slots == null) {
            state.slots = new Hashtable();
        }
        Vector actors = new Vector();
        for (Enumeration e = state.slots.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            if (state.slots.get(key) instanceof Creature) {
                actors.addElement(key);
            }
        }
        for (int i = 0; i < actors.size(); i++) {
            state.slots.remove(actors.elementAt(i));
        }
    }

    // <player>: i32 id, utf name, i8 gender, i8 class, i16 level, i16 x, i16 y, i8 facing, i32 hp, maxHp, mp, maxMp, <appearance>, i8 stall open;
    // other false: the local player, true: another player on the map
    public void readPlayer(DataInputStream in, boolean other) throws IOException {
        int id = in.readInt();
        // 10755 also brings the others on the map: a record that is not the local player's
        other = other || Avatar.player != null && Avatar.player.id != id;
        CharacterEntry c = null;
        if (GameState.getInstance().characters != null) {
            c = (CharacterEntry) GameState.getInstance().characters.get(new Integer(id));
        }
        if (c == null && !other && Avatar.player != null && Avatar.player.id == id) {
            c = Avatar.player;
        }
        if (c == null) {
            c = new CharacterEntry();
        }
        c.id = id;
        c.name = in.readUTF();
        c.mode = in.readByte();
        c.classIndex = in.readByte();
        c.level = in.readShort();
        c.x = in.readShort();
        c.y = in.readShort();
        c.extraValue = in.readByte();
        c.hp = in.readInt();
        c.maxHp = in.readInt();
        c.mp = in.readInt();
        c.maxMp = in.readInt();
        c.readAppearance(in);
        c.stallOpen = in.readByte() == 1;
        c.setState((byte) 0, c.extraValue, (byte) 1);
        if (!other) {
            Avatar.player = c;
        }
        if (GameState.getInstance().characters == null) {
            GameState.getInstance().characters = new Hashtable();
        }
        GameState.getInstance().characters.put(new Integer(id), c);
    }

    // entering the map: i32 key, i16 x, i16 y, i8 facing of the local player
    public void readUpdate(DataInputStream in) throws IOException {
        this.updateKey = in.readInt();
        short x = in.readShort();
        short y = in.readShort();
        byte facing = in.readByte();
        if (Avatar.player == null) {
            Avatar.player = new CharacterEntry();
        }
        Avatar.player.x = x;
        Avatar.player.y = y;
        Avatar.player.offsetX = 0;
        Avatar.player.offsetY = 0;
        Avatar.player.setState((byte) 0, facing, (byte) 1);
        ActionManager.getInstance().stop();
    }

    // the shortcut slots as readSlots
    public void readMap(DataInputStream in) throws IOException {
        this.readSlots(in);
    }

    // skills: i8 n, n x (i32 id, utf name, utf description, i16 icon, i16 level, i8 kind);
    // then the skill-book slots of panel 61 tab 2: i8 m, m x (i32 id (0 empty), i16 icon, utf name, utf description, i8 quality, i16 plus, i8 value)
    public void readSkills(DataInputStream in) throws IOException {
        byte n = in.readByte();
        Vector skills = new Vector(n > 0 ? n : 1, 1);
        for (int i = 0; i < n; i++) {
            SkillUse skill = new SkillUse();
            skill.skillId = in.readInt();
            skill.id = skill.skillId;
            skill.name = in.readUTF();
            skill.description = in.readUTF();
            skill.iconId = in.readShort();
            skill.level = in.readShort();
            skill.kind = in.readByte();
            skill.unlocked = skill.level > 0;
            ActionManager.getInstance().loadIcon(skill.iconId, GameState2.defaultIcon());
            skills.addElement(skill);
        }
        GameState.getInstance().skills = skills;
        byte m = in.readByte();
        Vector books = new Vector(m > 0 ? m : 1, 1);
        for (int i = 0; i < m; i++) {
            SaveRecord book = new SaveRecord();
            book.attributeBits = in.readInt();
            book.categoryCode = in.readShort();
            book.name = in.readUTF();
            book.description = in.readUTF();
            book.elementType = in.readByte();
            book.extraValue = in.readShort();
            book.value = in.readByte();
            ActionManager.getInstance().loadIcon(book.categoryCode, GameState2.getImageBase());
            books.addElement(book);
        }
        // one list under the names the skill panel's pieces read it by
        GameState.getInstance().statusList = GameState.getInstance().skillBooks = GameState.getInstance().slotItems = books;
        if (PanelManager.getInstance().getState() == 61) {
            PanelManager.getInstance().rebuildFeedLists();
        }
    }

    // a pawn: i32 id, utf name, i16 x, i16 y, i16 image; slot picks its draw layer
    public void readEntry(DataInputStream in, short slot) throws IOException {
        Pawn pawn = new Pawn();
        pawn.id = in.readInt();
        pawn.name = in.readUTF();
        pawn.x = in.readShort();
        pawn.y = in.readShort();
        pawn.z = (byte) slot;
        pawn.setSprite("pawn", in.readShort(), (short) 0);
        if (GameState.getInstance().pawns == null) {
            GameState.getInstance().pawns = new Hashtable();
        }
        GameState.getInstance().pawns.put(new Integer(pawn.id), pawn);
        if (GameState.getInstance().itemsById == null) {
            GameState.getInstance().itemsById = new Hashtable();
        }
        GameState.getInstance().itemsById.put(new Integer(pawn.id), pawn);
    }

    // NPCs: i8 n, n x (i32 id, utf name, i8 job, i16 x, i16 y, i8 facing, i32 hp, i32 maxHp, i16 image); keep false replaces the table
    public void readNpcs(DataInputStream in, boolean keep) throws IOException {
        if (!keep) {
            GameState.getInstance().npcs.clear();
        }
        byte n = in.readByte();
        for (int i = 0; i < n; i++) {
            NpcCharacter npc = new NpcCharacter();
            npc.id = in.readInt();
            npc.name = in.readUTF();
            npc.setJob(in.readByte());
            npc.x = in.readShort();
            npc.y = in.readShort();
            npc.extraValue = in.readByte();
            npc.hp = in.readInt();
            npc.maxHp = in.readInt();
            npc.setSprite("npc", in.readShort(), (short) 0);
            GameState.getInstance().npcs.put(new Integer(npc.id), npc);
        }
    }

    // ---- list helpers ----

    public void addToList(Vector list, PartyMember member) {
        list.addElement(member);
    }

    // online members before offline ones
    public void addItem(Vector list, PartyMember member) {
        int i = list.size();
        if (member.online) {
            i = 0;
            while (i < list.size() && ((PartyMember) list.elementAt(i)).online) {
                i++;
            }
        }
        list.insertElementAt(member, i);
    }

    public void setMembers(Vector members) {
        GameState.getInstance().teamMembers = members;
        // rows per column of the team panel 35 (PartyMember.rank 1 team, 2 nearby); no list = no team
        GameState.itemCounts = new int[2];
        for (int i = 0; members != null && i < members.size(); i++) {
            GameState.itemCounts[((PartyMember) members.elementAt(i)).rank - 1]++;
        }
        if (members == null) {
            Avatar.player.teamRole = 0;
        }
        ActionManager.getInstance().refresh();
    }

    // item id -> new count; 0 removes the item from the bag
    public void applyPairs(int[] keys, int[] values) {
        Hashtable bag = GameState.getInstance().inventory;
        if (bag == null) {
            return;
        }
        for (int k = 0; k < keys.length; k++) {
            for (Enumeration e = bag.elements(); e.hasMoreElements();) {
                SaveRecord rec = (SaveRecord) e.nextElement();
                if (rec.attributeBits == keys[k]) {
                    if (values[k] <= 0) {
                        bag.remove(new Integer(rec.formatVersion));
                    } else {
                        rec.stackLimit = (short) values[k];
                    }
                    break;
                }
            }
        }
        this.refreshList();
    }

    // puts back the shortcut entries (byte[5]) set aside while auto mode ran, one per slot number
    public void restorePending(Vector items, Vector slots) {
        byte[][] flags = GameState.getInstance().slotFlags;
        for (int i = 0; i < items.size() && i < slots.size(); i++) {
            int slot = ((Integer) slots.elementAt(i)).intValue();
            flags[slot] = (byte[]) items.elementAt(i);
        }
        ActionManager.getInstance().refreshAll();
    }

    // ---- hooks ----

    // the answer to a request arrived: the wait icon goes
    public void refresh() {
        GameCanvas.getInstance().setMenuActive(false);
    }

    // a trade or window closed: its tables are dropped
    public void reload() {
        GameState.getInstance().myTradeItems = null;
        GameState.getInstance().otherTradeItems = null;
        this.refresh();
    }

    public void resetAll() {
        this.paused = false;
        this.refresh();
        ActionManager.getInstance().refresh();
    }

    public void refreshItems() {
        ActionManager.getInstance().refreshItems();
    }

    // redraws the open panel's list
    public void refreshList() {
        if (GameCanvas.getInstance().hudLayer != null) {
            PanelManager.getInstance().refreshList();
        }
    }

    public void clearList() {
        this.paused = false;
        this.refresh();
    }

    public void pauseList() {
        this.paused = true;
    }

    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
    }

    // panels closed: the world walks again from where it stands
    public void reset() {
        this.paused = false;
        ActionManager.getInstance().stop();
    }

    public void refreshPanels() {
        this.refreshList();
        ActionManager.getInstance().refresh();
    }
}
