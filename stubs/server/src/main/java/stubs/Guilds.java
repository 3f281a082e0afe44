// Stand-in server: guilds (panel 34) kept in State: members, ranks (3 master, 2 vice, 1 member), level, funds, guild chat.
package stubs;

import java.util.ArrayList;
import java.util.List;

final class Guilds {
    // cost and member limit of the next level, indexed by level - 1 (the client's upgrade prompt reads them so)
    static final int[] COSTS = {500, 2000};
    static final short[] LIMITS = {30, 50};

    static final class Guild {
        String name;
        int level = 1, funds = 1000;
    }

    private Guilds() {
    }

    static List<State.Character> members(State state, Guild g) {
        List<State.Character> list = new ArrayList<>();
        for (State.Character m : state.characters.values()) {
            if (m.guild == g) {
                list.add(m);
            }
        }
        return list;
    }

    private static void toast(Connection to, String text) {
        to.send(new Connection.Out(23809).i8(0).utf(text).i8(0));
    }

    private static void send(State state, State.Character c, Connection.Out o) {
        Connection to = state.playing(c.name);
        if (to != null) {
            to.send(o);
        }
    }

    private static void toAll(State state, Guild g, Connection.Out o) {
        for (State.Character m : members(state, g)) {
            send(state, m, o);
        }
    }

    // 2566: the guild name over a player's head (everyone in the game), "joined" for the player itself
    private static void named(State state, State.Character c) {
        Connection.Out o = new Connection.Out(2566).i32(c.id).i8(c.guild == null ? 0 : 1);
        if (c.guild != null) {
            o.utf(c.guild.name);
        }
        for (Connection other : state.inGame((short) -1)) {
            other.send(o);
        }
    }

    private static void rank(State state, State.Character m, int rank) {
        m.guildRank = (byte) rank;
        send(state, m, new Connection.Out(2562).i8(rank));
    }

    // the village head's service 创建帮派: founds "<name>帮" with the player as master
    static void found(State state, Connection conn, State.Character c) {
        if (c.guild != null) {
            toast(conn, "你已有帮派");
            return;
        }
        c.guild = new Guild();
        c.guild.name = c.name + "帮";
        named(state, c);
        rank(state, c, 3);
        toast(conn, "帮派创建成功");
    }

    // 24603: invite by name; a server question (23809 kind 2, sub 3) asks the player, answered as dialog 102
    static void invite(State state, Connection from, State.Character c, String name) {
        State.Character other = state.named(name);
        Connection to = state.playing(name);
        if (c.guild == null) {
            toast(from, "你还没有帮派，不能邀请");
        } else if (other == null || other == c || to == null) {
            toast(from, other == null ? "玩家 " + name + " 不存在" : other == c ? "不能邀请自己" : name + " 不在线");
        } else if (state.blocks(other, c)) {
            toast(from, name + " 已将你屏蔽");
        } else if (other.guild != null) {
            toast(from, name + " 已有帮派");
        } else if (c.guildRank < 2) {
            toast(from, "你没有权限");
        } else if (members(state, c.guild).size() >= (c.guild.level == 1 ? 20 : LIMITS[c.guild.level - 2])) {
            toast(from, "帮派人数已满");
        } else {
            other.guildFrom = c.id;
            other.asked.add(3);
            to.send(new Connection.Out(23809).i8(2).utf(c.name + " 邀请你加入帮派 " + c.guild.name).i8(1).i8(3));
            toast(from, "已向 " + name + " 发出帮派邀请");
        }
    }

    // the answer to an invitation: joins as member
    static void answer(State state, State.Character c, boolean yes) {
        State.Character from = state.characters.get(c.guildFrom);
        c.guildFrom = 0;
        if (from == null || from.guild == null) {
            return;
        }
        if (!yes) {
            send(state, from, new Connection.Out(23809).i8(0).utf(c.name + " 拒绝了帮派邀请").i8(0));
            return;
        }
        c.guild = from.guild;
        c.guildRank = 1;
        named(state, c);
        toAll(state, c.guild, new Connection.Out(2567));
    }

    // 2564: costs, limits, level, own rank, funds, member count, page 1 of 1, the members
    static void list(State state, Connection to, State.Character c) {
        if (c.guild == null) {
            toast(to, "你没有加入任何帮派");
            return;
        }
        List<State.Character> list = members(state, c.guild);
        Connection.Out o = new Connection.Out(2564).i8(COSTS.length);
        for (int cost : COSTS) {
            o.i32(cost);
        }
        o.i8(LIMITS.length);
        for (short limit : LIMITS) {
            o.i16(limit);
        }
        o.i8(c.guild.level).i8(c.guildRank).i16(c.guild.funds).i16(list.size()).i8(1).i8(1).i8(list.size());
        for (State.Character m : list) {
            boolean online = state.playing(m.name) != null;
            o.i32(m.id).utf(m.name).i8(m.guildRank).i8(online ? 1 : 0);
            if (online) {
                o.i8(0).i16(m.level).i8(0);
            }
        }
        to.send(o);
    }

    // 24604: 0 quit, 1 promote to vice, 2 demote, 3 kick, 4 upgrade (master; costs guild funds), 8 guild info (2568)
    static void operation(State state, Connection conn, State.Character c, byte op, int id) {
        Guild g = c.guild;
        State.Character m = state.characters.get(id);
        if (g == null) {
            toast(conn, "你没有加入任何帮派");
        } else if (op == 8) {
            String master = c.name;
            for (State.Character x : members(state, g)) {
                master = x.guildRank == 3 ? x.name : master;
            }
            conn.send(new Connection.Out(2568).utf(master).utf(g.name).i8(g.level).i16(g.funds));
        } else if (op == 0 || op == 3) {
            State.Character gone = op == 0 ? c : m;
            if (op == 3 && (m == null || m.guild != g || m == c || c.guildRank < 2 || m.guildRank >= c.guildRank)) {
                toast(conn, "你没有权限");
                return;
            }
            gone.guild = null;
            gone.guildRank = 0;
            send(state, gone, new Connection.Out(2563));
            named(state, gone);
            List<State.Character> rest = members(state, g);
            if (op == 0 && c.guildRank == 0 && !rest.isEmpty()) {
                boolean master = false;
                for (State.Character x : rest) {
                    master |= x.guildRank == 3;
                }
                if (!master) {
                    rank(state, rest.get(0), 3);
                }
            }
            toAll(state, g, new Connection.Out(2567));
        } else if (op == 1 || op == 2) {
            if (c.guildRank != 3 || m == null || m.guild != g || m.guildRank != op) {
                toast(conn, "你没有权限");
                return;
            }
            rank(state, m, op == 1 ? 2 : 1);
            toAll(state, g, new Connection.Out(2567));
        } else if (op == 4) {
            if (c.guildRank != 3 || g.level >= 3) {
                toast(conn, c.guildRank != 3 ? "你没有权限" : "已到达帮派最高等级");
            } else if (g.funds < COSTS[g.level - 1]) {
                toast(conn, "帮派资金不足");
            } else {
                g.funds -= COSTS[g.level - 1];
                g.level++;
                toAll(state, g, new Connection.Out(2569).i8(g.level).i16(g.funds));
                toAll(state, g, new Connection.Out(2567));
            }
        }
    }

    // chat channel 4: the guild's members only
    static void chat(State state, State.Character c, Connection.Out o, Connection conn) {
        if (c.guild == null) {
            toast(conn, "你没有加入任何帮派");
            return;
        }
        toAll(state, c.guild, o);
    }
}
