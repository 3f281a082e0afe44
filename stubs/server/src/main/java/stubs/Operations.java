// Stand-in server: server-defined player operations: the category tree (23841), the players of a category (23844), the operations (7444).
package stubs;

final class Operations {
    private static final int[] GIFTS = {10, 100};

    private Operations() {
    }

    // 23841: one category 附近玩家 whose rows are its options: 赠送金币 (type 3, kind 1: a second level of amounts; the
    // client reads row i of category i for the list, kind 1 there gives the list its options), 加为好友 (kind 0, done by
    // the client), 查看信息 (type 2), 交易 (type 4)
    static Connection.Out categories() {
        Connection.Out o = new Connection.Out(23841).i8(1).i8(1).utf("附近玩家").i8(0).i8(1).i8(4).i8(3).utf("赠送金币").i8(3).i8(1);
        o.i8(GIFTS.length).i8(1).utf(GIFTS[0] + "金币").i8(3).i8(2).utf(GIFTS[1] + "金币").i8(3);
        return o.i8(1).utf("加为好友").i8(0).i8(0).i8(2).utf("查看信息").i8(2).i8(0).i8(4).utf("交易").i8(4).i8(0);
    }

    // 23844: the players in the game: level, name, map, id
    static void list(State state, Connection to) {
        java.util.List<State.Character> all = new java.util.ArrayList<>();
        for (State.Character m : state.characters.values()) {
            if (state.playing(m.name) != null) {
                all.add(m);
            }
        }
        Connection.Out o = new Connection.Out(23844).utf("等级").utf("名称").utf("地图").utf("编号").i16(all.size());
        for (State.Character m : all) {
            o.i32(m.id).utf(m.name).i8(1).i16(m.level).utf(state.maps.get(m.mapId).name).i32(m.id);
        }
        to.send(o);
    }

    // 7444 on a player: type 2 his details, type 3 gives him the amount of option 1 or 2 (1027 the money change on both sides), type 4 asks him to trade
    // (23812 kind 1, which his client answers by its trade setting: 24614 opens the window on both sides, else 24601 refuses)
    static void operate(State state, Connection conn, State.Character c, int type, State.Character t, int category, int option) {
        if (type == 4) {
            Connection to = state.playing(t.name);
            if (t == c || to == null || c.tradeWith != 0 || t.tradeWith != 0) {
                conn.send(new Connection.Out(23809).i8(0).utf(t == c ? "不能与自己交易" : to == null ? "对方不在线" : "对方正在交易中").i8(0));
                return;
            }
            t.tradeAsked = c.id;
            to.send(new Connection.Out(23812).i8(1).utf(c.name).i32(c.id));
            conn.send(new Connection.Out(23809).i8(0).utf("已向" + t.name + "发出交易请求").i8(0));
        } else if (type == 2) {
            conn.send(new Connection.Out(23809).i8(1).utf(t.name + "  等级" + t.level + "  " + state.maps.get(t.mapId).name).i8(0));
        } else if (type == 3 && option >= 1 && option <= GIFTS.length) {
            int amount = GIFTS[option - 1];
            if (t == c || c.gold < amount) {
                conn.send(new Connection.Out(23809).i8(0).utf(t == c ? "不能赠送自己" : "金币不足").i8(0));
                return;
            }
            c.gold -= amount;
            t.gold += amount;
            conn.send(new Connection.Out(23809).i8(0).utf("你赠送了" + t.name + amount + "金币").i8(0));
            conn.send(new Connection.Out(1027).i8(2).i32(-amount));
            Connection to = state.playing(t.name);
            if (to != null) {
                to.send(new Connection.Out(23809).i8(0).utf(c.name + "赠送你" + amount + "金币").i8(0));
                to.send(new Connection.Out(1027).i8(2).i32(amount));
            }
        }
    }
}
