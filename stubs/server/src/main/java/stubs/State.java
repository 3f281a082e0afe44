// Stand-in for the game server's data (accounts, servers, characters, maps, items), kept in memory; not the real server.
package stubs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class State {
    static final int COLS = 24, ROWS = 20, BAG = 36, STORAGE = 16;
    // gold for unbinding one piece of equipment (NPC service 装备解绑)
    static final int UNBIND_COST = 100;
    // equipment exchanged (NPC service 装备兑换, panel -29) a day, each piece for IRON (one, and one more per 10 levels)
    static final int EXCHANGES = 3;
    static final String IRON = "精铁";
    // socket opening: the charm used up and the gold by sockets already open
    static final String SOCKET_CHARM = "开窍符";
    static final int[] SOCKET_COSTS = {50, 100, 200, 400, 800, 1600, 3200, 6400, 12800, 25600, 51200, 102400};
    // gems (bag tab 39) are inlaid into open sockets (PanelManager 11 / 39)
    static final String GEM = "宝石";

    static class Account {
        String name, password, phone = "", answer = "", token;
        int question = -1, lastServer = -1, points = 100, logins;
        // bean exchange (24669): beans bought on the portal (the stand-in sells none), the code last shown and its token
        int beans, exchanges;
        String captcha = "", exchangeToken = "";
    }

    static class Server {
        final short id;
        final String name;
        final boolean open;
        final byte status;

        Server(int id, String name, boolean open, int status) {
            this.id = (short) id;
            this.name = name;
            this.open = open;
            this.status = (byte) status;
        }
    }

    static class Item {
        // sockets: sockets opened (开窍, ContextMenu 10 / dialog 103); gems: the gem inlaid in each socket
        int id, count, price, sockets, seconds = -1;
        final Item[] gems = new Item[SOCKET_COSTS.length];
        short icon, level;
        String name, text;
        // bind: 1 tradable, 2 bound once worn; bound: 1 when bound to its owner
        byte grade, quality, bind, bound, part, classMask;
        byte[] stats = new byte[0];
        short[] values = new short[0];

        // the same item as count of it (goods on a stall)
        Item part(int count) {
            Item i = new Item();
            i.id = id;
            i.icon = icon;
            i.name = name;
            i.text = text;
            i.grade = grade;
            i.quality = quality;
            i.bind = bind;
            i.bound = bound;
            i.part = part;
            i.level = level;
            i.classMask = classMask;
            i.count = count;
            return i;
        }
    }

    static class Character {
        int id, hp, maxHp, mp, maxMp, exp, gold = 1000;
        String name, account;
        short server, level = 1, mapId = 1, x = 5, y = 5;
        byte slot, gender, cls, rank, facing = 2;
        boolean autoBattle;
        // the character whose friend request (3074) waits for this one's answer; the challenger of a duel; the partner of the duel fought (0 none)
        int friendFrom, duelFrom, duelWith;
        // the server questions (23809, dialog 102) waiting for this one's answer, in the order asked: their kinds
        // (-1 duel, 2 team, 3 guild; the kind goes as the question's sub id)
        final List<Integer> asked = new ArrayList<>();
        // team: the inviter waiting for this one's answer, the team (its first leader's id, 0 none),
        // the role (3 leader, 1 member) and the follow state shown to the team (2 following the leader)
        int teamFrom, team;
        byte teamRole, following;
        byte[] options = new byte[4];
        // rewards claimed today (ids of State.rewards)
        final java.util.Set<Integer> claimed = new java.util.HashSet<>();
        final long enteredAt = System.currentTimeMillis();
        final Map<Integer, Item> bag = new LinkedHashMap<>();
        final Map<Integer, Item> worn = new LinkedHashMap<>();
        // the NPC storage (warehouse) by cell
        final Map<Integer, Item> storage = new LinkedHashMap<>();
        final Map<Integer, int[]> shortcuts = new LinkedHashMap<>();
        // quest id -> {kills, done}
        final Map<Integer, int[]> quests = new LinkedHashMap<>();
        // levels of the class's two skills (active, passive)
        final int[] skills = {1, 0};
        // skill-book slots of the skill panel's third tab (null empty); a book's count is the skill row it teaches
        final Item[] books = new Item[3];
        // pets (slot -> pet; count = its level, price = its exp), the selected pet's id (0 none), renames done
        final Map<Integer, Item> pets = new LinkedHashMap<>();
        int pet, renames;
        // the pets put in the fusion box (熔炼宝盒), by its three cells (0 empty)
        final int[] box = new int[3];
        // relation lists 1 friends, 2 blacklist, 3 enemies: character ids
        final Map<Integer, List<Integer>> relations = new HashMap<>();
        // trade: the partner (0 none), the offer (bag slot -> count), its gold, lock and confirmation
        int tradeWith, tradeAsked, offerGold;
        Guilds.Guild guild;
        byte guildRank;
        int guildFrom;
        final Map<Integer, Integer> offer = new LinkedHashMap<>();
        boolean tradeLocked, tradeConfirmed;
        // own stall: its name, open, the goods by stall cell {item id, count, total price}
        String stallName = "";
        boolean stallOpen;
        final Map<Integer, int[]> stall = new LinkedHashMap<>();
        // equipment exchanges left today (装备兑换)
        int exchangesLeft = EXCHANGES;
        // smelting slots (1 main, 0/3/4 secondary, 2 enhancer): {item id, count}
        final Map<Integer, int[]> smelt = new HashMap<>();
    }

    static class GameMap {
        short id, scene, region, tile;
        String name;
        byte type;
        short[][] tiles = new short[ROWS][COLS];
        final List<byte[]> portals = new ArrayList<>();
        short wx, wy;
        final List<Npc> npcs = new ArrayList<>();
    }

    static class Npc {
        int id, hp, maxHp, exp, gold;
        String name, greeting;
        // rows of the NPC's dialog (23810): its services, by 24589 row: 0 shop, 1 storage, 2 exchange, 3 quest, 4 teleport (a list of maps), 5 gift code (a form), 6 改名 (name forms the client chains, 24663); the last leaves
        String[] services;
        byte job;
        short x, y, image;

        Npc(int id, String name, int job, int x, int y, int image, int hp, String greeting) {
            this.id = id;
            this.name = name;
            this.job = (byte) job;
            this.x = (short) x;
            this.y = (short) y;
            this.image = (short) image;
            this.maxHp = this.hp = hp;
            this.exp = job == 0 ? 0 : hp / 5;
            this.gold = job == 0 ? 0 : hp / 10;
            this.greeting = greeting;
        }
    }

    /** A login on some connection: kept when the connection drops so a reconnect can take it up again. */
    static class Session {
        Account account;
        short server = -1;
        int key;
        boolean verified;
        Character character;
        String host;
        Connection conn;
    }

    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    final Map<Integer, Character> characters = new ConcurrentHashMap<>();
    final List<Server> servers = new ArrayList<>();
    final Map<Short, GameMap> maps = new HashMap<>();
    // notice board: title, body, date, sender, extra; then replies (body, date, sender)
    final List<String[]> notices = new ArrayList<>();
    // mails: id, to, from, subject, body, attached gold, claimed (1)
    final List<String[]> mails = new ArrayList<>();
    int mailIds;
    // mall: category names; goods: group, name, description, price in points, id
    // quests: id, level, title, description, target name, kills needed, exp, gold
    final Object[][] quests = {{1, 1, "村长的委托", "去城外荒野击败3只野狼。", "野狼", 3, 50, 100}, {2, 2, "狼群之患", "再击败5只野狼。", "野狼", 5, 120, 200}};
    final String[] mallCategories = {"药品", "装备"};
    // recharge (23842/23843): types (name, code; 3 is the bean exchange); pay accounts: type, id, name, text;
    // products: type, code, account, name, yuan, text
    final Object[][] payTypes = {{"充值卡", 1}, {"短信充值", 2}, {"泡豆兑换", 3}};
    final Object[][] payAccounts = {{1, 1, "神州行充值卡", "选择面额后按确定，打开支付页面。"}, {2, 2, "短信充值", "发送短信购买点数，资费由运营商收取。"},
        {3, 3, "泡豆兑换", "1泡豆兑换1点，每次10-5000。"}};
    final Object[][] payProducts = {{1, 1, 1, "10元 = 100点", 10, "面额10元"}, {1, 2, 1, "30元 = 300点", 30, "面额30元"}, {2, 3, 2, "2元 = 20点", 2, "每条2元"}};
    // daily rewards (15632): id, title, icon, minutes online needed, gold granted, rules
    final Object[][] rewards = {{1, "每日登录：金币100", 1, 0, 100, "每天登录即可领取100金币。"}, {2, "在线30分钟：金币300", 2, 30, 300, "当天在线满30分钟可领取300金币。"}};
    // activities (23845/23846): id, name, colour, rules
    final Object[][] activities = {{1, "每日签到", 0xFFFF00, "每天登录即可签到，连续签到7天可领取额外奖励。"}, {2, "野狼讨伐", 0x00FF00, "在城外荒野击败野狼，每天前20只获得双倍经验。"}};
    final Object[][] mall = {{0, "大还丹", "恢复500点生命", 10, 3001}, {0, "大清心散", "恢复400点法力", 10, 3002}, {1, "精钢剑", "攻击+30", 200, 3101}};
    // mall goods bought with the account's points (23847): tab names (8 cells each); goods: tab, cell, max count at once,
    // flag (0 bought one at a time by the confirm key, 1 through the options), the item (price in points)
    final String[] mallTabs = {"热卖", "道具"};
    final Object[][] mallGoods = {{0, 0, 20, 0, item(30, "回城符", 1, (byte) 0, (short) 1, (byte) 0, 5, "立即回到新手村")},
        {0, 1, 5, 1, item(31, "双倍经验丹", 1, (byte) 0, (short) 1, (byte) 0, 60, "一小时内获得双倍经验")},
        {0, 2, 10, 0, item(33, SOCKET_CHARM, 1, (byte) 0, (short) 1, (byte) 0, 10, "装备开窍所需")},
        {0, 3, 10, 0, item(34, "红" + GEM, 1, (byte) 0, (short) 1, (byte) 0, 10, "镶嵌于装备的开窍位")}, {1, 0, 10, 0, item(32, "大还丹", 1, (byte) 0, (short) 1, (byte) 0, 150, "恢复500点生命")}};
    // the NPC shop's goods by cell (gold prices) and the exchange rows: made item, material, materials needed, icon
    final Map<Integer, Item> goods = new LinkedHashMap<>();
    {
        goods.put(0, item(1, "小还丹", 1, (byte) 0, (short) 1, (byte) 0, 10, "恢复100点生命"));
        goods.put(1, item(2, "清心散", 1, (byte) 0, (short) 1, (byte) 0, 12, "恢复80点法力"));
        goods.put(2, item(20, "布衣", 1, (byte) 10, (short) 1, (byte) 0, 40, "防御+5"));
        goods.put(3, item(25, "玄铁剑", 1, (byte) 5, (short) 10, (byte) 0, 5000, "攻击+40"));
    }
    final List<Object[]> exchanges = java.util.Arrays.asList(new Object[] {"狼皮护腕", "小还丹", 3, 23}, new Object[] {"灵狼丹", "清心散", 10, 24});
    final List<Session> sessions = new ArrayList<>();
    // short messages the client sent (785) and the ones the server sent to bound phones: number:text
    final List<String> sms = java.util.Collections.synchronizedList(new ArrayList<String>());
    // questions to the GM (24666): "character:category:text"
    final List<String> questions = java.util.Collections.synchronizedList(new ArrayList<String>());
    volatile boolean answering = true;
    // the opcode after whose frame the server stops answering (-1 none)
    volatile int stopAfter = -1;
    final Random random = new Random();
    final java.util.Timer timer = new java.util.Timer("stand-in respawn", true);
    int nextCharacterId = 10001, nextItemId = 500001, nextAccount = 1;

    State() {
        servers.add(new Server(1, "一区 新手之路", true, 1));
        servers.add(new Server(2, "二区 烽火连城", true, 2));
        servers.add(new Server(3, "三区 维护中", false, 3));
        notices.add(new String[] {"开服公告", "欢迎来到本服，祝游戏愉快！", "2026-01-01", "系统", ""});
        notices.add(new String[] {"维护通知", "三区正在维护，请选择其他服务器。", "2026-01-02", "系统", ""});
        map(1, "新手村", 0, 1);
        map(2, "城外荒野", 1, 2);
        maps.get((short) 1).npcs.add(new Npc(2001, "村长", 0, 8, 4, 1, 1000, "年轻人，欢迎来到新手村！往东南走有传送阵。"));
        maps.get((short) 1).npcs.add(new Npc(2002, "杂货商", 0, 14, 4, 2, 1000, "小店货真价实，客官随便看看。"));
        maps.get((short) 1).npcs.get(0).services = new String[] {"创建帮派", "装备解绑", "摆摊", "熔炼", "装备兑换", "离开"};
        maps.get((short) 1).npcs.get(1).services = new String[] {"买卖物品", "仓库", "兑换", "任务", "传送", "礼包码", "改名", "离开"};
        maps.get((short) 2).portals.get(0)[4] = 1; // the wild map's portal leads back to the village
        maps.get((short) 2).npcs.add(new Npc(2101, "野狼", 1, 10, 8, 3, 60, "嗷呜——"));
        maps.get((short) 2).npcs.add(new Npc(2102, "野狼", 1, 14, 12, 3, 60, "嗷呜——"));
    }

    // walls round the edge, a row of trees, a portal pair (tile 101+i -> exit cell, then the map the exit cell is on: this one)
    private void map(int id, String name, int type, int tile) {
        GameMap m = new GameMap();
        m.id = (short) id;
        m.name = name;
        m.type = (byte) type;
        m.scene = (short) id;
        m.region = 1;
        m.tile = (short) tile;
        m.wx = (short) (40 * id);
        m.wy = (short) (30 * id);
        for (int y = 0; y < ROWS; y++) {
            for (int x = 0; x < COLS; x++) {
                m.tiles[y][x] = (short) (x == 0 || y == 0 || x == COLS - 1 || y == ROWS - 1 ? 1 : 0);
            }
        }
        for (int x = 3; x < 12; x++) {
            m.tiles[10][x] = 2;
        }
        m.tiles[15][20] = 101;
        m.portals.add(new byte[] {20, 15, 3, 3, (byte) id});
        maps.put(m.id, m);
    }

    boolean walkable(GameMap m, int x, int y) {
        if (x < 0 || y < 0 || x >= COLS || y >= ROWS) {
            return false;
        }
        short t = m.tiles[y][x];
        return t == 0 || t > 100;
    }

    synchronized Account quickAccount() {
        Account a = new Account();
        do {
            a.name = "qk" + (100000 + random.nextInt(900000));
        } while (accounts.containsKey(a.name));
        a.password = String.valueOf(100000 + random.nextInt(900000));
        accounts.put(a.name, a);
        nextAccount++;
        return a;
    }

    synchronized Account register(String name, String password, String phone) {
        if (accounts.containsKey(name)) {
            return null;
        }
        Account a = new Account();
        a.name = name;
        a.password = password;
        a.phone = phone == null ? "" : phone;
        accounts.put(name, a);
        return a;
    }

    Server server(short id) {
        for (Server s : servers) {
            if (s.id == id) {
                return s;
            }
        }
        return null;
    }

    synchronized List<Character> charactersOf(String account, short server) {
        List<Character> list = new ArrayList<>();
        for (Character c : characters.values()) {
            if (c.account.equals(account) && c.server == server) {
                list.add(c);
            }
        }
        return list;
    }

    Character named(String name) {
        for (Character c : characters.values()) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    // gender, class and rank arrive 0-based from the creation page and are kept 1-based as the client's entries hold them
    synchronized Character create(Account a, short server, String nick, int gender, int rank, int cls, int slot) {
        Character c = new Character();
        c.id = nextCharacterId++;
        c.account = a.name;
        c.server = server;
        c.name = nick;
        c.gender = (byte) (gender + 1);
        c.rank = (byte) (rank + 1);
        c.cls = (byte) (cls + 1);
        c.slot = (byte) slot;
        c.maxHp = c.hp = 100 + 20 * c.cls;
        c.maxMp = c.mp = 60 + 20 * (3 - c.cls);
        c.bag.put(0, item(1, "小还丹", 5, (byte) 0, (short) 1, (byte) 0, 10, "恢复100点生命"));
        c.bag.put(1, item(2, "清心散", 5, (byte) 0, (short) 1, (byte) 0, 10, "恢复80点法力"));
        Item weapon = item(10 + c.cls, c.cls == 1 ? "铁剑" : "木杖", 1, (byte) 5, (short) 1, c.cls, 50, "新手武器");
        weapon.stats = new byte[] {7};
        weapon.values = new short[] {(short) (8 + 2 * c.cls)};
        weapon.bind = 2;
        weapon.bound = 1;
        c.worn.put(5, weapon);
        // part = the client's equip type: 10 any class, 10 + n class n (CharacterEntry.canEquipType); worn in slot 1
        c.bag.put(2, item(20, "布衣", 1, (byte) 10, (short) 1, (byte) 0, 40, "防御+5"));
        c.bag.put(3, item(21, c.cls == 1 ? "法袍" : "铁甲", 1, (byte) (13 - c.cls), (short) 1, (byte) 0, 60, "防御+8"));
        c.bag.put(4, item(22, "玄铁甲", 1, (byte) (10 + c.cls), (short) 10, (byte) 0, 300, "防御+20"));
        // icon 30: using it opens the pet panel (14878); pet food is fed from the consumables tab
        c.bag.put(5, item(30, "灵兽笛", 1, (byte) 0, (short) 1, (byte) 0, 20, "召唤灵兽，打开灵兽栏"));
        c.bag.put(6, item(31, "宠物口粮", 3, (byte) 0, (short) 1, (byte) 0, 5, "喂养宠物，增加宠物经验"));
        c.pets.put(0, item(40, "小白狼", 1, (byte) 0, (short) 1, (byte) 0, 0, "宠物：忠诚的白狼"));
        c.pets.put(1, item(41, "火狐", 1, (byte) 0, (short) 1, (byte) 0, 0, "宠物：机敏的火狐"));
        c.pets.put(2, item(42, "灵猫", 1, (byte) 0, (short) 1, (byte) 0, 0, "宠物：灵巧的灵猫"));
        c.books[0] = item(50, "护体秘籍", 1, (byte) 0, (short) 1, (byte) 0, 0, "学习后习得护体");
        c.shortcuts.put(0, new int[] {1, c.cls * 100 + 1, c.cls * 100 + 1});
        c.shortcuts.put(1, new int[] {2, c.bag.get(0).id, 1});
        c.quests.put(1, new int[2]);
        characters.put(c.id, c);
        return c;
    }

    Item item(int icon, String name, int count, byte part, short level, byte classMask, int price, String text) {
        Item i = new Item();
        i.id = nextItemId++;
        i.icon = (short) icon;
        i.name = name;
        i.count = count;
        i.part = part;
        i.level = level;
        i.classMask = classMask;
        i.price = price;
        i.quality = 1;
        i.bind = 1;
        i.text = name + "\n" + text;
        return i;
    }

    synchronized Session session(Connection conn) {
        for (int i = sessions.size() - 1; i >= 0; i--) {
            if (sessions.get(i).conn == conn) {
                sessions.remove(i);
            }
        }
        Session s = new Session();
        s.conn = conn;
        s.host = conn.host;
        s.key = 1 + random.nextInt(Integer.MAX_VALUE - 1);
        sessions.add(s);
        return s;
    }

    // the newest session of this host whose connection is gone (GameClient reconnects after a broken socket)
    synchronized Session resume(Connection conn) {
        for (int i = sessions.size() - 1; i >= 0; i--) {
            Session s = sessions.get(i);
            if (s.conn == null && s.host.equals(conn.host)) {
                s.conn = conn;
                return s;
            }
        }
        return null;
    }

    // the newest session whose connection is gone and whose login the credentials of 751 name (type 1 name+password, type 2 token), taken up by conn
    synchronized Session resume(Connection conn, byte type, String text) {
        for (int i = sessions.size() - 1; i >= 0; i--) {
            Session s = sessions.get(i);
            if (s.conn == null && s.account != null && text.equals(type == 1 ? s.account.name + s.account.password : s.account.token)) {
                s.conn = conn;
                return s;
            }
        }
        return null;
    }

    synchronized void detach(Connection conn) {
        for (Session s : sessions) {
            if (s.conn == conn) {
                s.conn = null;
            }
        }
    }

    synchronized List<Connection> inGame(short mapId) {
        List<Connection> list = new ArrayList<>();
        for (Session s : sessions) {
            if (s.conn != null && s.character != null && (mapId < 0 || s.character.mapId == mapId)) {
                list.add(s.conn);
            }
        }
        return list;
    }

    // true when c has put other on its blacklist (relation list 2): other's whispers and requests do not reach c
    boolean blocks(Character c, Character other) {
        List<Integer> ids = c.relations.get(2);
        return ids != null && ids.contains(other.id);
    }

    synchronized Connection playing(String name) {
        for (Session s : sessions) {
            if (s.conn != null && s.character != null && s.character.name.equals(name)) {
                return s.conn;
            }
        }
        return null;
    }
}
