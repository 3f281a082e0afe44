// Stand-in for the game server: one client connection, its requests (u16 length, u16 opcode, fields) and the answers built from State; not the real server.
package stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.Map;

class Connection implements Runnable {
    private final State state;
    private final Socket socket;
    private final OutputStream out;
    final String host;
    private State.Session session;
    // the id of the own stall's screen (sent again after each change, so it takes its own place on the client's stack)
    private static final int STALL_SCREEN = 700001;
    // the player whose stall this client browses (24617)
    private int shopOf;
    // the stall screen last sent (its owner) and the kind of bag its tab asked for (24623: 1 装备, 2 道具); a stall opened starts on 装备, its first tab
    private State.Character stallShown;
    private byte stallTab;
    // the NPC last talked to (24608), whose dialog rows 24589 picks
    private State.Npc talking;
    private State.Character questsListed;
    // the map this client's player was last shown on to the others (-1 none yet)
    private short shownOn = -1;
    // the service row of its dialog last opened (0 shop, 1 storage, 2 exchange)
    private int service = -1;
    private long lastPing;

    Connection(State state, Socket socket) throws IOException {
        this.state = state;
        this.socket = socket;
        this.out = socket.getOutputStream();
        this.host = socket.getInetAddress().getHostAddress();
    }

    /** One answer frame being written: u16 opcode then fields; send() puts the u16 length in front. */
    static final class Out {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream d = new DataOutputStream(bytes);

        Out(int opcode) {
            i16(opcode);
        }

        Out i8(int v) {
            try {
                d.writeByte(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out i16(int v) {
            try {
                d.writeShort(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out i32(int v) {
            try {
                d.writeInt(v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        Out utf(String v) {
            try {
                d.writeUTF(v == null ? "" : v);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }
    }

    void send(Out o) {
        if (!state.answering) {
            return;
        }
        byte[] body = o.bytes.toByteArray();
        synchronized (out) {
            try {
                out.write(new byte[] {(byte) (body.length >> 8), (byte) body.length});
                out.write(body);
                out.flush();
                if (((body[0] & 255) << 8 | body[1] & 255) == state.stopAfter) {
                    state.answering = false;
                    state.stopAfter = -1;
                }
            } catch (IOException e) {
                close();
            }
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
        }
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                byte[] body = new byte[in.readUnsignedShort()];
                in.readFully(body);
                DataInputStream req = new DataInputStream(new ByteArrayInputStream(body));
                int opcode = req.readUnsignedShort();
                try {
                    handle(opcode, req);
                } catch (IOException e) {
                    System.err.println("stand-in server: short request " + opcode + ": " + e);
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            state.detach(this);
            close();
        }
    }

    // 736: the text of a refusal, or of a success (a text holding 成功 gives the login form its next buttons)
    private void reply(String reason) {
        send(new Out(736).utf(reason));
    }

    // the login of this connection, or the one a broken connection of the same host left behind
    private State.Session session() {
        if (session == null) {
            session = state.resume(this);
        }
        return session;
    }

    /** The server announces its activities (23845) to a player in the game. */
    void activities() {
        if (playing() != null) {
            Out o = new Out(23845).i32(state.activities.length);
            for (Object[] a : state.activities) {
                o.i32((Integer) a[0]).utf((String) a[1]).i32((Integer) a[2]);
            }
            send(o);
        }
    }

    private State.Character playing() {
        State.Session s = session();
        return s == null ? null : s.character;
    }

    private void handle(int opcode, DataInputStream in) throws IOException {
        State.Session s;
        State.Character c;
        switch (opcode) {
            case 782: // login step reached: the network set-up is done
                if (in.readByte() == 1) {
                    Out b = new Out(784).i8(0).i16(state.servers.size());
                    for (State.Server sv : state.servers) {
                        b.utf(sv.name + (sv.open ? "：开放" : "：维护中"));
                    }
                    send(b);
                }
                send(new Out(782).i8(0));
                break;
            case 783: { // quick start: a new account
                State.Account a = state.quickAccount();
                send(new Out(783).utf(a.name).utf(a.password).utf("快速注册成功！账号：" + a.name + " 密码：" + a.password + "，请牢记。"));
                break;
            }
            case 735:
                login(in.readUTF(), in.readUTF(), in.readByte());
                break;
            case 785: { // a short message the client sent, handed over by the sms connection stand-in (stubs/wma)
                String number = in.readUTF(), text = in.readUTF();
                System.err.println("stand-in server: SMS to " + number + ": " + text);
                state.sms.add(number + ":" + text);
                break;
            }
            case 786: { // register
                String name = in.readUTF(), password = in.readUTF(), phone = in.readUTF();
                if (!validName(name) || !validName(password)) {
                    reply("账号和密码须为6-11位，不能含空格");
                } else if (state.register(name, password, phone) == null) {
                    reply("账号 " + name + " 已被注册");
                } else {
                    login(name, password, (byte) 1);
                }
                break;
            }
            case 787: { // bind phone and security question
                State.Account a = state.accounts.get(in.readUTF());
                String password = in.readUTF(), phone = in.readUTF();
                byte question = in.readByte();
                String answer = in.readUTF();
                if (a == null || !a.password.equals(password)) {
                    reply("账号或密码错误");
                } else {
                    a.phone = phone;
                    a.question = question;
                    a.answer = answer;
                    reply("绑定成功，手机：" + phone);
                }
                break;
            }
            case 788: { // recover the password to the bound phone
                State.Account a = state.accounts.get(in.readUTF());
                if (a == null) {
                    reply("账号不存在");
                } else if (!a.phone.matches("[0-9]{11}")) { // registration sends "null" when the device has no number: no phone
                    reply("该账号未绑定手机，无法找回密码");
                } else {
                    state.sms.add(a.phone + ":" + a.password);
                    reply("找回成功，密码已发送到手机" + a.phone.substring(0, Math.min(3, a.phone.length())) + "****");
                }
                break;
            }
            case 789: { // change password
                State.Account a = state.accounts.get(in.readUTF());
                String old = in.readUTF(), pw = in.readUTF();
                if (a == null || !a.password.equals(old)) {
                    reply("账号或原密码错误");
                } else if (!validName(pw)) {
                    reply("新密码须为6-11位，不能含空格");
                } else {
                    a.password = pw;
                    reply("密码修改成功");
                }
                break;
            }
            case 750: { // server pick: the session handshake (751) comes first, the list after showNext
                short id = in.readShort();
                State.Server sv = state.server(id);
                s = session();
                if (s == null) {
                    reply("请先登录");
                } else if (sv == null || !sv.open) {
                    reply("服务器维护中，请选择其他服务器");
                } else {
                    s.server = id;
                    s.verified = false;
                    s.character = null;
                    s.account.lastServer = id;
                    s.account.token = Integer.toHexString(s.key) + Long.toHexString(System.nanoTime());
                    send(new Out(751).i32(s.key).utf(s.account.name).utf(s.account.password).utf(s.account.token));
                }
                break;
            }
            case 751: { // the credentials asked for by 751: type 1 name+password, type 2 token; on a new connection they take their login up again
                byte type = in.readByte();
                String text = in.readUTF();
                if (session == null) {
                    session = state.resume(this, type, text);
                }
                s = session();
                if (s == null) { // a client in the world whose login this server does not know
                    toast("身份验证失败，请重新登录");
                } else {
                    s.verified = type == 1 ? text.equals(s.account.name + s.account.password) : text.equals(s.account.token);
                }
                break;
            }
            case 24578: // the credentials are sent: the character list
                s = session();
                if (s == null || s.server < 0 || !s.verified) {
                    reply("身份验证失败，请重新登录");
                } else {
                    characterList(s);
                }
                break;
            case 24577: // the list is shown: the looks the creation page previews
                send(looks());
                break;
            case 752: { // delete
                int id = in.readInt();
                s = session();
                State.Character d = state.characters.get(id);
                if (s == null || d == null || !d.account.equals(s.account.name) || d.server != s.server) {
                    reply("角色不存在");
                } else {
                    state.characters.remove(id);
                    send(new Out(752).i32(id));
                }
                break;
            }
            case 753:
                create(in.readUTF(), in.readByte(), in.readByte(), in.readByte(), in.readByte());
                break;
            case 10754: { // enter the game
                int id = in.readInt();
                s = session();
                c = state.characters.get(id);
                if (s == null || c == null || !c.account.equals(s.account.name) || c.server != s.server) {
                    reply("角色不存在");
                } else {
                    s.character = c;
                    enterMap(c);
                    activities(); // the activity list on entering the game
                }
                break;
            }
            case 24584: // view data of the map just entered
                c = playing();
                if (c != null) {
                    viewData(c);
                }
                break;
            case 15361: { // keep-alive (every second in the scene): lag when it comes 3-10 s after the previous one (longer = paused)
                long now = System.currentTimeMillis(), gap = now - lastPing;
                send(new Out(15361).i8(lastPing != 0 && gap > 3000 && gap <= 10000 ? 1 : 0));
                lastPing = now;
                break;
            }
            case 24673: { // one step
                byte dir = in.readByte(), x = in.readByte(), y = in.readByte();
                c = playing();
                if (c != null) {
                    move(c, dir, x, y);
                }
                break;
            }
            case 7681: { // chat: channel 0 to a name, else the channel
                String text = in.readUTF();
                byte channel = in.readByte();
                String to = in.readUTF();
                c = playing();
                if (c != null) {
                    chat(c, text, channel, to);
                }
                break;
            }
            case 7200: { // auto battle
                byte on = in.readByte();
                c = playing();
                if (c != null) {
                    boolean was = c.autoBattle;
                    c.autoBattle = on == 1;
                    send(new Out(7200).i8(c.autoBattle ? 1 : 0));
                    if (c.autoBattle && !was) {
                        autoFight(c);
                    }
                }
                break;
            }
            case 24596: // the hint of an item (bag cursor): its text, as asked by 1043
            case 1043: { // item text
                int id = in.readInt();
                c = playing();
                State.Item it = c == null ? null : find(c, id) != null ? find(c, id) : petOf(c, id);
                for (Object[] g : state.mallGoods) {
                    it = it == null && ((State.Item) g[4]).id == id ? (State.Item) g[4] : it;
                }
                List<State.Item> npcItems = new java.util.ArrayList<>(state.goods.values()); // the shop's goods and the NPC storage
                npcItems.addAll(c == null ? new java.util.ArrayList<State.Item>() : c.storage.values());
                State.Character seller = state.characters.get(shopOf); // the stall this client browses
                for (int[] g : seller == null ? java.util.Collections.<int[]>emptyList() : seller.stall.values()) {
                    if (g[0] == id && find(seller, id) != null) {
                        npcItems.add(find(seller, id));
                    }
                }
                for (State.Item g : npcItems) {
                    it = it == null && g.id == id ? g : it;
                }
                send(new Out(1043).utf(it == null ? "物品不存在" : it.text));
                break;
            }
            case 7426: { // bag panel: 1 list, 2 take off, 4 put on
                byte op = in.readByte();
                in.readShort();
                int id = in.readInt();
                c = playing();
                if (c != null) {
                    bag(c, op, id);
                }
                break;
            }
            case 24675: { // shortcut slot
                byte slot = in.readByte(), kind = in.readByte();
                int id = in.readInt();
                c = playing();
                if (c != null) {
                    if (id < 0) {
                        c.shortcuts.remove((int) slot);
                    } else {
                        c.shortcuts.put((int) slot, new int[] {kind, id, icon(c, kind, id)});
                    }
                    send(shortcuts(c));
                }
                break;
            }
            case 10775: { // scene request: 0 world map, 1 about, 2 switch, 3 targets, 4 transfer points, 7 transfer
                byte op = in.readByte();
                int a = in.readInt(), b = in.readInt(), p = in.readInt();
                c = playing();
                if (c != null) {
                    scene(c, op, (short) a, p);
                }
                break;
            }
            case 24608: { // talk to an NPC
                int id = in.readInt();
                c = playing();
                State.Npc n = c == null ? null : npc(c, id);
                talking = n;
                if (n != null && n.services != null) {
                    int[] ids = new int[n.services.length];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = i == ids.length - 1 ? 800001 : n.id * 10 + i;
                    }
                    send(screen(11, n.id, 0, n.name, n.greeting, n.services, ids));
                } else if (n != null) {
                    send(new Out(23809).i8(1).utf(n.name + "：" + n.greeting).i8(0));
                }
                break;
            }
            case 24619: { // the goods of the NPC's goods dialog: the shop (23810 type 13, goods with gold prices)
                int id = in.readInt();
                c = playing();
                if (c != null && talking != null && id == talking.id * 10) {
                    service = 0;
                    // the goods with their gold price and how many can be bought at once (consumables 20, others one at a time)
                    Out o = screen(13, id, 0, "杂货铺", "", null, null).i8(2);
                    for (int tab = 0; tab < 2; tab++) { // 杂货 all goods, 药品 the consumables alone (in the same cells)
                        int n = 0;
                        for (State.Item it : state.goods.values()) {
                            n += tab == 0 || it.part == 0 ? 1 : 0;
                        }
                        o.utf(tab == 0 ? "杂货" : "药品").i16(n);
                        for (Map.Entry<Integer, State.Item> e : state.goods.entrySet()) {
                            if (tab == 0 || e.getValue().part == 0) {
                                item(o, e.getKey(), e.getValue());
                                o.i32(e.getValue().price).i8(e.getValue().part == 0 ? 20 : 0);
                            }
                        }
                    }
                    send(o.i8(16).i8(State.BAG));
                }
                break;
            }
            case 24663: { // the NPC's row form (EffectManager -100: NPC id, category, action id, row, the last input): 改名 renames the character
                int npc = in.readInt();
                in.readByte();
                in.readInt();
                in.readByte();
                String name = in.readUTF();
                c = playing();
                if (c == null || talking == null || npc != talking.id) {
                    break;
                }
                boolean taken = false;
                for (State.Character o : state.characters.values()) {
                    taken |= name.equals(o.name);
                }
                if (!taken) {
                    c.name = name;
                }
                toast(taken ? "名字已被使用" : "改名成功：" + name);
                break;
            }
            case 24664: { // a server form's fields (slot, category, screen id, values): the NPC's gift code XINSHOU gives 100 gold once
                in.readShort();
                in.readByte();
                int screen = in.readInt();
                String[] values = new String[in.readByte()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = in.readUTF();
                }
                c = playing();
                if (c == null || talking == null || screen != talking.id * 10 + 5) {
                    break;
                }
                if (!"XINSHOU".equalsIgnoreCase(values[0]) || !c.claimed.add(-1)) {
                    toast("礼包码无效");
                } else {
                    c.gold += 100;
                    send(new Out(1027).i8(2).i32(100));
                    toast("领取成功");
                }
                break;
            }
            case 24648: { // an entry of a server option list: the map the NPC teleports to
                int id = in.readInt();
                c = playing();
                if (c != null && talking != null && service == 4) {
                    scene(c, (byte) 2, (short) id, 0);
                }
                break;
            }
            case 24632: { // the NPC quest's answer (task entry = quest id, sub = the answer's entry): accept it, then the quest screen again
                in.readInt();
                c = playing();
                if (accept(c, in.readInt()) && talking != null) {
                    questScreen(c, talking.id * 10 + 3);
                }
                break;
            }
            case 24595: // the NPC quest's route chosen (NPC, category, screen): the client walks or asks to teleport itself
                in.readInt();
                break;
            case 24594: { // the NPC quest's reward claimed (NPC, category, screen, the reward chosen): the item, the quest off the list
                in.readInt();
                in.readByte();
                in.readInt();
                int choice = in.readInt();
                c = playing();
                Map.Entry<Integer, int[]> done = null;
                for (Map.Entry<Integer, int[]> e : c == null ? new java.util.HashMap<Integer, int[]>().entrySet() : c.quests.entrySet()) {
                    done = done == null && e.getValue()[1] == 1 ? e : done;
                }
                State.Item it = done == null ? null : choice == 2 ? state.item(2, "清心散", 5, (byte) 0, (short) 1, (byte) 0, 12, "恢复80点法力")
                        : state.item(1, "小还丹", 5, (byte) 0, (short) 1, (byte) 0, 10, "恢复100点生命");
                if (it == null) {
                    toast("任务尚未完成");
                } else if (cellFor(c.bag, it, State.BAG) < 0) {
                    toast("背包已满");
                } else {
                    done.getValue()[1] = 2;
                    put(c.bag, it, State.BAG);
                    send(bagPacket(c.bag));
                    send(new Out(3857).i8(2).i32(done.getKey()).utf((String) quest(done.getKey())[2]));
                }
                break;
            }
            case 24630: { // teleport to the target of a taken quest (its monsters are on map 2)
                in.readByte();
                int id = in.readInt();
                c = playing();
                if (c != null && c.quests.containsKey(id)) {
                    scene(c, (byte) 2, (short) 2, 0);
                }
                break;
            }
            case 24588: { // amount at a row/cell of an NPC service panel (i16 index, i16 sub, i32 count)
                int index = in.readShort(), sub = in.readShort(), count = in.readInt();
                c = playing();
                if (c != null && talking != null && service >= 0) {
                    gridAction(c, index, sub, count);
                }
                break;
            }
            case 24589: { // the row chosen in the NPC dialog (i16 row on screen, i16 scroll, i32 count): its service
                int row = in.readShort() + in.readShort();
                in.readInt();
                c = playing();
                if (c != null && talking != null && talking.services != null) {
                    service(c, row);
                }
                break;
            }
            case 24674: { // a shortcut on a target
                byte slot = in.readByte();
                int target = in.readInt();
                c = playing();
                if (c != null) {
                    shortcut(c, slot, target);
                }
                break;
            }
            case 7427: // bag tabs: 36 consumables, 38 equipment, 37 and 39 kept empty
            case 7429:
            case 7430:
            case 7444: {
                byte op = in.readByte();
                short type = in.readShort();
                int id = in.readInt();
                c = playing();
                if (c != null && opcode == 7444 && state.characters.containsKey(id)) { // a server-defined operation on a player
                    Operations.operate(state, this, c, type, state.characters.get(id), in.readInt(), in.readByte());
                } else if (c != null) {
                    tab(c, opcode, op, id);
                }
                break;
            }
            case 24323: { // relation lists: op 1 list, 2 add by name, 3 remove
                byte op = in.readByte(), list = in.readByte();
                String name = in.readUTF();
                c = playing();
                if (c != null) {
                    relation(c, op, list, name);
                }
                break;
            }
            case 19728: { // notice board page (5 a page, the first is 1), or a reward's title: claims it
                String key = in.readUTF();
                int page = in.readShort();
                c = playing();
                if (c != null && reward(key) != null) {
                    claim(c, reward(key));
                    break;
                }
                Out o = new Out(19728).i16(state.notices.size());
                int from = Math.max(0, page - 1) * 5, to = Math.min(state.notices.size(), from + 5);
                o.i8(Math.max(0, to - from));
                for (int i = from; i < to; i++) {
                    String[] n = state.notices.get(i);
                    o.utf(n[0]).utf(n[1]).utf(n[2]).utf(n[3]);
                }
                send(o);
                break;
            }
            case 24635: { // one notice with its replies
                int id = in.readInt();
                if (id < 0 || id >= state.notices.size()) {
                    toast("公告不存在");
                    break;
                }
                String[] n = state.notices.get(id);
                Out o = new Out(19731).utf(n[0]).utf(n[1]).utf(n[2]).utf(n[3]).utf(n[4]).i16((n.length - 5) / 3);
                for (int i = 5; i + 2 < n.length; i += 3) {
                    o.utf(n[i]).utf(n[i + 1]).utf(n[i + 2]);
                }
                send(o);
                break;
            }
            case 23840: { // mall list
                Out o = new Out(23840).i8(state.mallCategories.length);
                for (String cat : state.mallCategories) {
                    o.utf(cat);
                }
                o.i8(state.mall.length);
                for (Object[] g : state.mall) {
                    o.i8((Integer) g[0]).utf((String) g[1]).utf((String) g[2]).i32((Integer) g[3]).i32((Integer) g[4]).i8(0);
                }
                send(o);
                break;
            }
            case 24587: { // a smelting slot filled (1) or emptied (2): i8 op, i8 slot, i8 n, n x i32 count by slot, i32 tab, i32 item id
                byte op = in.readByte(), slot = in.readByte();
                int[] counts = new int[in.readByte()];
                for (int i = 0; i < counts.length; i++) {
                    counts[i] = in.readInt();
                }
                in.readInt();
                int id = in.readInt();
                c = playing();
                if (c != null && op == 1 && slot >= 0 && slot < counts.length) {
                    c.smelt.put((int) slot, new int[] {id, Math.max(1, counts[slot])});
                } else if (c != null && op == 2) {
                    c.smelt.remove((int) slot);
                }
                break;
            }
            case 24646: { // a panel action (i32 source, i8 kind, i32 a, i32 b): source 0 kind 0 starts smelting
                int source = in.readInt();
                byte kind = in.readByte();
                in.readInt();
                int b = in.readInt();
                c = playing();
                if (c != null && source == 0 && kind == 0) {
                    smelt(c);
                } else if (c != null && kind == 2) { // the gem of socket b taken out of bag item source
                    inlay(c, source, b, -1);
                }
                break;
            }
            case 24625: { // the pending inlay: i8 bag item, i8 socket, i8 the gem's bag cell
                byte slot = in.readByte(), socket = in.readByte(), gem = in.readByte();
                c = playing();
                if (c != null) {
                    inlay(c, slot, socket, gem);
                }
                break;
            }
            case 24623: { // the stall screen's tab (PanelManager.advanceTab): the stall again, its bag of that kind
                stallTab = in.readByte();
                c = playing();
                if (c != null) {
                    sendStall(c, stallShown == null ? c : stallShown);
                }
                break;
            }
            case 24609: { // an item linked in chat (ContextMenu label110, the link's id): the item, wherever it is, as a server message
                int id = in.readInt();
                State.Item it = null;
                for (State.Character o : state.characters.values()) {
                    it = it == null ? find(o, id) : it;
                }
                send(new Out(23809).i8(1).utf(it == null ? "物品不存在" : it.text).i8(0));
                break;
            }
            case 24617: // the stall of a player (i32 id) to be browsed
                shopOf = in.readInt();
                break;
            case 24618: { // a page of that stall (i8 page; the stand-in's stalls have one)
                in.readByte();
                c = playing();
                State.Character owner = state.characters.get(shopOf);
                if (c != null && (owner == null || !owner.stallOpen || state.playing(owner.name) == null)) {
                    toast("对方没有摆摊");
                } else if (c != null) {
                    stallTab = 1;
                    sendStall(c, owner);
                }
                break;
            }
            case 24615: { // open the own stall: utf name, i8 n, n x (i32 item id, i16 count, i32 total price)
                String name = in.readUTF();
                int[][] goods = new int[in.readByte()][];
                for (int i = 0; i < goods.length; i++) {
                    goods[i] = new int[] {in.readInt(), in.readShort(), in.readInt()};
                }
                c = playing();
                if (c != null) {
                    openStall(c, name, goods);
                }
                break;
            }
            case 24616: // goods taken off the open stall (i16 cell, i32 item id)
            case 24590: { // the total price of goods on the open stall changed (i32 cell, i32 item id, i32 price)
                int cell = opcode == 24616 ? in.readShort() : in.readInt();
                int id = in.readInt();
                int price = opcode == 24590 ? in.readInt() : 0;
                c = playing();
                int[] g = c == null ? null : c.stall.get(cell);
                if (g == null || g[0] != id) {
                    toast("摊位上没有该物品");
                } else if (opcode == 24616) {
                    c.stall.remove(cell);
                } else {
                    g[2] = price;
                }
                if (c != null) {
                    sendStall(c, c);
                }
                break;
            }
            case 24592: { // socket opening asked: its rules
                c = playing();
                if (c != null) {
                    send(socketRules(c));
                }
                break;
            }
            case 24591: { // unbind equipment at an NPC (i32 npc, i8 op 2, i8 slot, i32 item id): gold for the cost, then the list again
                in.readInt();
                in.readByte();
                in.readByte();
                int id = in.readInt();
                c = playing();
                State.Item it = c == null ? null : find(c, id);
                if (it == null || it.bound == 0) {
                    toast("该装备无需解绑");
                } else if (c.gold < State.UNBIND_COST) {
                    toast("金钱不足");
                } else {
                    c.gold -= State.UNBIND_COST;
                    it.bound = 0;
                    send(new Out(1027).i8(2).i32(-State.UNBIND_COST));
                    toast("解绑成功，花费" + State.UNBIND_COST + "金币");
                }
                if (c != null) {
                    unbindList(c);
                }
                break;
            }
            case 23847: { // mall goods bought with points (page): the account's points, the tabs and their goods
                in.readShort();
                c = playing();
                if (c != null) {
                    mallGoods(c);
                }
                break;
            }
            case 24626: { // payment order: the billing stand-in never takes money, so nothing is granted
                byte type = in.readByte();
                String code = in.readUTF(), name = in.readUTF();
                int price = in.readInt(), count = in.readInt();
                System.err.println("stand-in server: order type " + type + " " + code + " " + name + " " + price + "x" + count + ": unpaid");
                send(new Out(23809).i8(1).utf("订单未支付：" + name + "，未扣费，也未发放任何物品。").i8(0));
                break;
            }
            case 24629: { // quest: 1 details, 2 its items, 3 abandon
                byte op = in.readByte();
                int id = in.readInt();
                c = playing();
                Object[] q = quest(id);
                if (c == null || q == null || !c.quests.containsKey(id)) {
                    toast("没有这个任务");
                    break;
                }
                if (op == 3) { // abandon (the list's confirm): 3857 result 3 (放弃了) takes it off the list
                    c.quests.remove(id);
                    send(new Out(3857).i8(3).i32(id).utf((String) q[2]));
                    break;
                }
                if (op != 2) {
                    int[] p = c.quests.get(id);
                    send(new Out(3856).i8(1).i32(id).utf((String) q[3]).i32((Integer) q[6]).i32((Integer) q[7]).i8(1)
                            .i32(id * 100).i8(p[0]).utf(q[4] + " " + p[0] + "/" + q[5]).i8(p[1]));
                }
                if (op != 1) {
                    send(new Out(3856).i8(2).i32(id).i8(0).i8(0).i32(0));
                }
                break;
            }
            case 24634: { // id 0: upgrade the skill of the row (costs 100 gold a level, not past the character's level)
                short id = in.readShort();
                byte row = in.readByte();
                c = playing();
                if (c != null && id != 0) { // a request answered from the request list (id = its dialog id: 11 a friend request, 102 the oldest question)
                    if (id == 11 && c.friendFrom != 0) {
                        befriend(c, row == 1);
                    } else if (id == 102 && !c.asked.isEmpty()) {
                        answered(c, c.asked.remove(0), row == 1);
                        break;
                    }
                    toast(row == 0 ? "已拒绝" : "已接受");
                } else if (c == null || id != 0 || row < 0 || row > 1) {
                    System.err.println("stand-in server: choice " + id + "/" + row + " not served");
                } else if (c.skills[row] >= c.level) {
                    toast("等级不足，无法升级");
                } else if (c.gold < 100 * (c.skills[row] + 1)) {
                    toast("金钱不足，无法升级");
                } else {
                    c.gold -= 100 * (c.skills[row] + 1);
                    c.skills[row]++;
                    send(skills(c));
                    toast("技能升级成功");
                }
                break;
            }
            case 24624: // the quest list's 可接任务 refreshed
                send(takeable(playing()));
                break;
            case 24631: { // accept a quest
                accept(playing(), in.readInt());
                break;
            }
            case 24602: { // duel request: the target gets a server question (23809 kind 0, asked), an absent one a toast back
                State.Character t = state.characters.get(in.readInt());
                Connection tc = t == null ? null : state.playing(t.name);
                c = playing();
                if (tc == null || c == null) {
                    toast("对方不在线");
                } else if (state.blocks(t, c)) {
                    toast(t.name + " 已将你屏蔽");
                } else {
                    t.duelFrom = c.id;
                    t.asked.add(-1);
                    tc.send(new Out(23809).i8(0).utf(c.name + " 向你发起决斗").i8(1));
                }
                break;
            }
            case 24600: { // another player's worn items: 7442 (group, name, byte, items with price) for PM -6
                State.Character t = state.characters.get(in.readInt());
                if (t == null) {
                    toast("对方不在线");
                } else {
                    send(bagTable(new Out(7442).i8(0).utf(t.name).i8(0), t.worn, 1));
                }
                break;
            }
            case 24599: { // a player's profile as a server message (23809 kind 1)
                State.Character t = state.named(in.readUTF());
                if (t == null) {
                    toast("玩家不存在");
                } else {
                    send(new Out(23809).i8(1).utf(t.name + "  等级" + t.level + "  " + (t.gender == 1 ? "男" : "女") + "  " + state.maps.get(t.mapId).name
                            + (state.playing(t.name) != null ? "  在线" : "  离线")).i8(0));
                }
                break;
            }
            case 24636: { // 人物 → 详细资料 (i8 op 1): the own character's details as a server message (23809 kind 1)
                in.readByte();
                c = playing();
                send(new Out(23809).i8(1).utf(c.name + "  等级" + c.level + "  " + (c.gender == 1 ? "男" : "女") + "  " + (c.cls == 1 ? "战士" : "法师")
                        + "  " + state.maps.get(c.mapId).name + "  金币" + c.gold + "  生命" + c.hp + "/" + c.maxHp + "  法力" + c.mp + "/" + c.maxMp).i8(0));
                break;
            }
            case 24667: { // notice board: key "0" new notice (title, body), else a reply to notice key; the list again
                String key = in.readUTF(), title = in.readUTF(), body = in.readUTF();
                in.readShort();
                c = playing();
                String[] to = null;
                for (int i = 0; i < state.notices.size(); i++) {
                    if (key.equals("" + i) && !key.equals("0") || key.equals("0") && state.notices.get(i)[0].equals(title)) {
                        to = state.notices.get(i);
                    }
                }
                String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
                if (to == null) {
                    state.notices.add(new String[] {title, body, date, c == null ? "" : c.name, ""});
                } else {
                    List<String> n = new java.util.ArrayList<>(java.util.Arrays.asList(to));
                    n.addAll(java.util.Arrays.asList(body, date, c == null ? "" : c.name));
                    state.notices.set(state.notices.indexOf(to), n.toArray(new String[0]));
                }
                toast(to == null ? "发表成功" : "回复成功");
                break;
            }
            case 24597: // a player's details by id (1) or name (2), or by name (24598, offline): the text of the open box
            case 24598: {
                State.Character p = null;
                if (opcode == 24597) {
                    in.readByte();
                    p = state.characters.get(in.readInt());
                }
                String name = in.readUTF();
                p = p != null ? p : state.named(name);
                send(new Out(1043).utf(p == null ? "玩家 " + name + " 不存在" : "名字：" + p.name + "\n等级：" + p.level + "\n" + (state.playing(p.name) != null ? "在线" : "离线")));
                break;
            }
            case 24641: { // the mail box
                c = playing();
                if (c != null) {
                    mails(c);
                }
                break;
            }
            case 24668: { // a mail: to, subject, body
                String to = in.readUTF(), subject = in.readUTF(), body = in.readUTF();
                c = playing();
                if (c != null && state.named(to) == null) {
                    toast("玩家 " + to + " 不存在");
                } else if (c != null) {
                    state.mails.add(new String[] {"" + (++state.mailIds), to, c.name, subject, body, "", "0"});
                    toast("邮件已发送");
                }
                break;
            }
            case 24665: { // a note (form -71, 留言) to a player: to, text; kept as his mail
                String to = in.readUTF(), text = in.readUTF();
                c = playing();
                Connection tc = state.playing(to);
                if (c != null && state.named(to) == null) {
                    toast("玩家 " + to + " 不存在");
                } else if (c != null) {
                    state.mails.add(new String[] {"" + (++state.mailIds), to, c.name, "留言", text, "", "0"});
                    toast("已给" + to + "留言");
                    if (tc != null) {
                        tc.send(new Out(23809).i8(0).utf(c.name + "给你留言了，请查看邮件").i8(0));
                    }
                }
                break;
            }
            case 24639: { // the attachment of a mail claimed
                in.readByte();
                String[] m = mail(c = playing(), in.readInt());
                if (m != null && m[5].length() > 0 && m[6].equals("0")) {
                    m[6] = "1";
                    c.gold += Integer.parseInt(m[5]);
                    send(new Out(1027).i8(2).i32(Integer.parseInt(m[5])));
                    toast("领取了 " + m[5] + " 金币");
                }
                break;
            }
            case 24586: { // pet panel 45: op, slot, pet or item id, extra, text
                byte op = in.readByte(), slot = in.readByte();
                int id = in.readInt(), extra = in.readInt();
                String text = in.readUTF();
                c = playing();
                if (c != null) {
                    pet(c, op, slot, id, extra, text);
                }
                break;
            }
            case 24676: { // a dialog answered: 122 (bag) .. 126 (tab 39) discard the item arg, then the panel's list again; 77 exchanges the piece arg;
                // others (e.g. 102, an NPC's words): the client waits for a frame, so a toast says it was taken
                byte id = in.readByte(), sub = in.readByte(), choice = in.readByte();
                int arg = in.readInt();
                c = playing();
                if (c != null && id == -36 && choice == 1) {
                    String[] m = mail(c, arg);
                    if (m != null) {
                        state.mails.remove(m);
                    }
                    mails(c);
                } else if (c != null && id == 63 && choice == 1) { // 领取 on the quest list's 可接任务: the quest arg taken, the tab's list again
                    accept(c, arg);
                    send(takeable(c));
                } else if (c != null && id == 109 && choice == 1) {
                    buyMall(c, arg, sub);
                } else if (c != null && id == 77 && choice == 1) {
                    exchange(c, arg);
                } else if (c != null && id == 103 && choice == 1) {
                    openSocket(c, arg);
                } else if (c != null && id == 17 && choice == 1) {
                    // the stall closed: its goods stay in the bag
                    c.stallOpen = false;
                    c.stall.clear();
                    toast("商店已关闭");
                    showToOthers(c);
                    sendStall(c, c);
                } else if (c != null && id == 61 && choice == 1) { // skill panel: learn from the book arg (its slot empties)
                    int slot = -1;
                    for (int i = 0; i < c.books.length; i++) {
                        slot = c.books[i] != null && c.books[i].id == arg ? i : slot;
                    }
                    if (slot < 0) {
                        toast("没有技能书");
                    } else if (c.skills[c.books[slot].count] > 0) {
                        toast("已学会该技能");
                    } else {
                        c.skills[c.books[slot].count] = 1;
                        c.books[slot] = null;
                        send(skills(c));
                        toast("学会新技能");
                    }
                } else if (c != null && id == 102 && c.asked.remove(Integer.valueOf(sub))) { // a question asked of this player (its kind = sub)
                    answered(c, sub, choice == 1);
                } else if (c != null && id == 102 && sub == -1) { // the box of a server message closed (24609, an item linked in chat):
                    send(new Out(1027).i8(0).i32(0)); // no toast, a frame that shows nothing (gold +0, kind 0) ends the client's wait
                } else if (c != null && id >= 122 && id <= 126 && choice == 1) {
                    c.bag.values().removeIf(it -> it.id == arg);
                    send(bagPacket(c.bag));
                    if (id == 122) {
                        bag(c, (byte) 1, 0);
                    } else {
                        tab(c, id == 123 ? 7427 : id == 124 ? 7430 : id == 125 ? 7429 : 7444, (byte) 1, 0);
                    }
                } else {
                    System.err.println("stand-in server: dialog " + id + "/" + sub + " answered " + choice + " (" + arg + ")");
                    toast(choice == 0 ? "已取消" : "已确认");
                }
                break;
            }
            case 24607: { // answer to a friend request (3074, dialog 11): 1 accept, 0 refuse
                byte yes = in.readByte();
                c = playing();
                if (c != null && c.friendFrom != 0) {
                    befriend(c, yes == 1);
                }
                break;
            }
            case 24643: // server-defined player operations: op 0 the category tree (23841), op 1 the players of a category (23844)
                c = playing();
                if (c != null && in.readByte() == 0) {
                    send(Operations.categories());
                } else if (c != null) {
                    Operations.list(state, this);
                }
                break;
            case 24603: // guild: invite by name
                c = playing();
                if (c != null) {
                    Guilds.invite(state, this, c, in.readUTF());
                }
                break;
            case 24604: { // guild operation: op, sub, member id
                byte op = in.readByte();
                in.readByte();
                int id = in.readInt();
                c = playing();
                if (c != null) {
                    Guilds.operation(state, this, c, op, id);
                }
                break;
            }
            case 24605: // guild member list (op 1, page, 1)
                c = playing();
                if (c != null) {
                    Guilds.list(state, this, c);
                }
                break;
            case 24672: { // team panel 35: invite a player by name; a server question (23809 kind 2, sub 2) asks the player
                String name = in.readUTF();
                c = playing();
                if (c != null) {
                    teamInvite(c, name);
                }
                break;
            }
            case 3072: // leave the team
                c = playing();
                if (c != null && c.team != 0) {
                    leaveTeam(c);
                }
                break;
            case 3073: { // the leader on a member: 3 kick, 4 promote to leader, 5 follow, 7 unfollow
                byte op = in.readByte();
                State.Character m = state.characters.get(in.readInt());
                c = playing();
                if (c == null || m == null || c.team == 0 || m.team != c.team || c.teamRole != 3) {
                    toast("你不是队长");
                } else if (op == 3) {
                    leaveTeam(m);
                } else {
                    if (op == 4) {
                        c.teamRole = 1;
                        m.teamRole = 3;
                    } else {
                        m.following = (byte) (op == 5 ? 2 : 0);
                    }
                    teamList(c.team);
                }
                break;
            }
            case 24638: // the daily reward list
                in.readByte();
                c = playing();
                if (c != null) {
                    send(rewards(c));
                }
                break;
            case 24620: { // the rules of a reward (its title)
                Object[] r = reward(in.readUTF());
                send(new Out(15618).utf(r == null ? "没有这个奖励" : (String) r[5]));
                break;
            }
            case 24642: { // the rules of an activity
                int id = in.readInt();
                String rules = "没有这个活动";
                for (Object[] a : state.activities) {
                    if ((Integer) a[0] == id) {
                        rules = (String) a[3];
                    }
                }
                send(new Out(23846).utf(rules));
                break;
            }
            case 24666: { // a question to the GM: category (1-based), text
                byte category = in.readByte();
                String text = in.readUTF();
                c = playing();
                if (c != null) {
                    state.questions.add(c.name + ":" + category + ":" + text);
                    toast("GM已收到您的问题（共" + state.questions.size() + "条待答）");
                    // the GM's word in the chat log (15362: from, gold, points, text), a row of origin 11
                    send(new Out(15362).utf("GM").i32(c.gold).i32(state.accounts.get(c.account).points).utf("已记录您的问题：" + text));
                }
                break;
            }
            case 24601: { // player operation: 1 team invite, 2 ask to trade, 5 confirm the trade, 6 refuse or cancel it
                byte op = in.readByte();
                State.Character t = state.characters.get(in.readInt());
                Connection tc = t == null ? null : state.playing(t.name);
                c = playing();
                if (c == null || tc == null) {
                    toast("对方不在线");
                } else if (op == 1) {
                    teamInvite(c, t.name);
                } else if (op == 2 && state.blocks(t, c)) {
                    toast(t.name + " 已将你屏蔽");
                } else if (op == 2) {
                    t.tradeAsked = c.id;
                    tc.send(new Out(23812).i8(1).utf(c.name).i32(c.id));
                } else if (op == 6 && c.tradeWith == t.id) {
                    endTrade(c, t);
                    tc.send(new Out(23812).i8(5));
                    tc.send(new Out(23812).i8(8));
                } else if (op == 6 && c.tradeAsked == t.id) {
                    c.tradeAsked = 0;
                    tc.send(new Out(23809).i8(0).utf(c.name + " 拒绝了交易").i8(0));
                } else if (op == 5 && c.tradeWith == t.id) {
                    if (!c.tradeLocked || !t.tradeLocked) {
                        toast("请先锁定交易");
                    } else if (!(c.tradeConfirmed = true) || !t.tradeConfirmed) {
                        toast("等待对方确认");
                    } else {
                        exchange(c, t, tc);
                    }
                }
                break;
            }
            case 24614: { // the trade asked by partner accepted: the window opens on both sides
                State.Character t = state.characters.get(in.readInt());
                in.readInt();
                Connection tc = t == null ? null : state.playing(t.name);
                c = playing();
                if (c != null && tc != null && c.tradeAsked == t.id && t.tradeWith == 0) {
                    endTrade(c, t);
                    c.tradeWith = t.id;
                    t.tradeWith = c.id;
                    send(new Out(23812).i8(2).i32(t.id));
                    tc.send(new Out(23812).i8(2).i32(c.id));
                }
                break;
            }
            case 24610: // an item of the bag offered (mode, item id, slot, count)
            case 24611: // an offered item taken back (item id, cell of the offer)
            case 24612: // own side locked
            case 24613: { // gold offered
                c = playing();
                State.Character t = c == null ? null : state.characters.get(c.tradeWith);
                Connection tc = t == null ? null : state.playing(t.name);
                if (tc == null) {
                    toast("没有进行中的交易");
                } else if (c.tradeLocked && opcode != 24611) { // an offered item may still be taken back, as the client drops it
                    toast("交易已锁定");
                } else if (opcode == 24612) {
                    c.tradeLocked = true;
                    tc.send(new Out(23812).i8(9));
                } else if (opcode == 24613) {
                    int gold = in.readInt();
                    if (gold < 0 || gold > c.gold) {
                        toast("金钱不足");
                    } else {
                        c.offerGold = gold;
                        tc.send(new Out(23809).i8(0).utf(c.name + "放入" + gold + "金币").i8(0)); // the client keeps no partner's gold: a toast
                    }
                } else if (opcode == 24611) {
                    int id = in.readInt();
                    short cell = in.readShort();
                    for (Map.Entry<Integer, State.Item> e : c.bag.entrySet()) {
                        if (e.getValue().id == id && c.offer.remove(e.getKey()) != null) {
                            tc.send(new Out(23812).i8(11).i16(cell));
                        }
                    }
                } else {
                    in.readInt();
                    int id = in.readInt();
                    in.readShort();
                    short count = in.readShort();
                    for (Map.Entry<Integer, State.Item> e : c.bag.entrySet()) {
                        State.Item it = e.getValue();
                        if (it.id == id && c.offer.size() < 6 && !c.offer.containsKey(e.getKey()) && count > 0 && count <= it.count) {
                            c.offer.put(e.getKey(), (int) count);
                            Out o = new Out(23812).i8(4).i8(1).i16(it.icon).utf(it.text).i16(count).i8(0);
                            o.i32(it.id).i16(it.icon).utf(it.name).i16(count).i8(it.grade).i8(it.quality).i8(it.bind).i8(it.bound).i8(it.part).i16(it.level).i8(it.classMask).i8(0).i8(0);
                            tc.send(o);
                        }
                    }
                }
                break;
            }
            case 24622: { // list of a type: op 0 = the pay accounts and products of a recharge type (23843)
                byte op = in.readByte();
                int code = in.readInt();
                c = playing();
                if (op != 0 || c == null) {
                    System.err.println("stand-in server: list op " + op + " not served");
                } else {
                    send(payList(state.accounts.get(c.account), code));
                }
                break;
            }
            case 24627: // the payment page of a product, with a pay code
            case 24628: { // the payment page of a product: the billing stand-in takes no money, so nothing is granted
                int yuan = in.readInt();
                if (opcode == 24627) {
                    in.readUTF();
                }
                String account = in.readUTF(), board = in.readUTF();
                send(new Out(23809).i8(1).utf("支付页面：" + yuan + "元（账号" + account + "，渠道" + board + "）。订单未支付，未扣费，也未发放点数。").i8(0));
                break;
            }
            case 24669: { // bean exchange: account, exchange id, rate, client id, extra, beans, the code typed, the token
                String name = in.readUTF();
                int id = in.readInt(), rate = in.readInt();
                in.readInt();
                in.readUTF();
                int beans = in.readInt();
                String code = in.readUTF(), token = in.readUTF();
                State.Account a = state.accounts.get(name);
                if (a == null || playing() == null || id != a.exchanges || !token.equals(a.exchangeToken) || !code.trim().equals(a.captcha)) {
                    toast("验证码错误，请重新兑换");
                } else if (beans < 10 || beans > 5000) {
                    toast("兑换数量须在10-5000之间");
                } else if (beans > a.beans) {
                    toast("泡豆不足（余" + a.beans + "），未兑换");
                } else {
                    a.beans -= beans;
                    a.points += beans * rate;
                    toast("兑换成功：" + beans + "泡豆兑换" + beans * rate + "点");
                }
                if (a != null) {
                    a.captcha = a.exchangeToken = "";
                }
                break;
            }
            case 24581: // the four game options
                c = playing();
                if (c != null) {
                    for (int i = 0; i < 4; i++) {
                        c.options[i] = in.readByte();
                    }
                }
                break;
            case 24579: // acknowledgements that need no answer
            case 24580:
            case 24582:
            case 24583:
            case 24585:
            case 24658: // leaving for the login screen: the client drops the connection next
                break;
            default:
                System.err.println("stand-in server: request " + opcode + " not served");
        }
    }

    // 6-11 characters, no spaces (the form's own rule)
    private static boolean validName(String s) {
        return s.length() >= 6 && s.length() <= 11 && s.indexOf(' ') < 0 && s.indexOf('\u3000') < 0;
    }

    private void login(String user, String password, byte mode) {
        State.Account a = state.accounts.get(user);
        if (a == null) {
            reply("账号 " + user + " 不存在");
            return;
        }
        if (!a.password.equals(password)) {
            reply("密码错误");
            return;
        }
        state.detach(this);
        session = state.session(this);
        session.account = a;
        a.logins++;
        State.Server last = state.server((short) a.lastServer);
        Out o = new Out(735).i32(a.points).utf("欢迎" + (a.logins > 1 ? "回来，" : "，") + a.name + "（第" + a.logins + "次登录" + (last == null ? "" : "，上次：" + last.name) + "）");
        o.i8(state.servers.size());
        for (int i = 0; i < state.servers.size(); i++) {
            State.Server sv = state.servers.get(i);
            o.i8(i + 1).i16(sv.id).utf(sv.name).i8(sv.open ? 1 : 0).i8(sv.status);
        }
        send(o);
    }

    private void characterList(State.Session s) {
        List<State.Character> list = state.charactersOf(s.account.name, s.server);
        Out o = new Out(750).i16(s.server).i8(list.size());
        for (State.Character ch : list) {
            o.i8(ch.slot);
        }
        for (State.Character ch : list) {
            entry(o, ch);
        }
        send(o);
    }

    private void entry(Out o, State.Character ch) {
        o.i32(ch.id).utf(ch.name).i8(ch.rank).i8(ch.gender).i8(ch.cls).i16(ch.level);
        appearance(o, ch);
    }

    // the part images a look uses: /<part dir>/<image>.png; gender, class and rank 1-based
    static int part(int slot, int gender, int cls, int rank) {
        switch (slot) {
            case 2:
                return rank;
            case 5:
                return cls;
            default:
                return gender * 10 + cls;
        }
    }

    // CharacterEntry.readAppearance: sprite, weapon, clothes, weapon class, equip/weapon names and anims, parts
    private void appearance(Out o, State.Character ch) {
        int equip = part(3, ch.gender, ch.cls, ch.rank), weapon = ch.worn.containsKey(5) ? part(5, ch.gender, ch.cls, ch.rank) : 0;
        o.i16(equip).i16(weapon).i16(equip).i16(weapon > 0 ? ch.cls : 0);
        o.utf(String.valueOf(equip)).utf(String.valueOf(ch.cls)).utf(weapon > 0 ? String.valueOf(weapon) : "").utf(weapon > 0 ? String.valueOf(ch.cls) : "");
        o.i8(3);
        for (int slot = 0; slot < 3; slot++) {
            o.i8(slot).i16(part(slot, ch.gender, ch.cls, ch.rank)).i16(slot == 0 ? ch.cls : 1);
        }
    }

    // 738: per gender x class the parts naked, hair, equip, weapon; per rank headwear and equip (each with a byte)
    private Out looks() {
        Out o = new Out(738).i8(4);
        int[] primary = {0, 1, 3, 5};
        for (int g = 1; g <= 2; g++) {
            for (int cl = 1; cl <= 2; cl++) {
                o.i8(cl).i8(g);
                for (int p : primary) {
                    o.i16(part(p, g, cl, 1)).i16(p == 1 ? 1 : cl);
                }
            }
        }
        o.i8(4);
        for (int r = 1; r <= 4; r++) {
            o.i8(r).i16(r).i16(1).i8(0).i16(30 + r).i16(1).i8(0);
        }
        return o;
    }

    private void create(String nick, byte gender, byte rank, byte cls, byte slot) {
        State.Session s = session();
        if (s == null || s.server < 0) {
            reply("请先选择服务器");
            return;
        }
        synchronized (state) {
            List<State.Character> mine = state.charactersOf(s.account.name, s.server);
            boolean used = false;
            for (State.Character ch : mine) {
                used |= ch.slot == slot;
            }
            if (nick.trim().length() < 2 || nick.length() > 6) {
                reply("名字须为2-6个字");
            } else if (state.named(nick) != null) {
                reply("名字 " + nick + " 已被使用");
            } else if (slot < 0 || slot > 2 || used) {
                reply("该位置已有角色");
            } else if (gender < 0 || gender > 1 || cls < 0 || cls > 1 || rank < 0 || rank > 3) {
                reply("角色设定无效");
            } else {
                State.Character ch = state.create(s.account, s.server, nick, gender, rank, cls, slot);
                state.mails.add(new String[] {"" + (++state.mailIds), nick, "系统", "新手礼包", "欢迎来到本服", "100", "0"});
                Out o = new Out(753).i8(ch.slot);
                entry(o, ch);
                send(o);
            }
        }
    }

    // 10753 opens the loading screen and the world, then the map, the player and its position (1029 ends the loading)
    private void enterMap(State.Character c) {
        State.GameMap m = state.maps.get(c.mapId);
        // the players of the map left behind no longer see this one (11523 hides him)
        for (Connection other : shownOn >= 0 && shownOn != c.mapId ? state.inGame(shownOn) : new java.util.ArrayList<Connection>()) {
            if (other != this) {
                other.send(new Out(11523).i32(c.id).i8(0));
                teamPanel(other.playing(), true);
            }
        }
        shownOn = c.mapId;
        send(new Out(10753));
        send(mapFile(m));
        Out o = new Out(10754).i16(m.id).utf(m.name).i8(m.type).i16(m.scene).i16(m.region).i16(m.tile).i8(State.COLS).i8(State.ROWS);
        for (int y = 0; y < State.ROWS; y++) {
            for (int x = 0; x < State.COLS; x++) {
                o.i16(m.tiles[y][x]);
            }
        }
        o.i8(m.portals.size());
        for (byte[] p : m.portals) {
            o.i8(p[0]).i8(p[1]).i8(p[2]).i8(p[3]);
        }
        send(o);
        send(player(c));
        send(new Out(1029).i32(session().key).i16(c.x).i16(c.y).i8(c.facing));
        // the others on the map: each sees this player, this player sees each (the client takes a 10755 of another id as another player)
        for (Connection other : state.inGame(c.mapId)) {
            if (other != this && other.playing() != null) {
                other.send(player(c));
                other.send(new Out(11523).i32(c.id).i8(1));
                send(player(other.playing()));
                send(new Out(11523).i32(other.playing().id).i8(1));
                teamPanel(other.playing(), false);
            }
        }
        teamPanel(c, false);
        if (c.duelWith != 0) { // leaving the map of a duel ends it
            endDuel(c, "离开了决斗的地图，决斗结束", "对方已离开，决斗结束");
        }
    }

    // 10755 <player>
    private Out player(State.Character c) {
        Out o = new Out(10755).i32(c.id).utf(c.name).i8(c.gender).i8(c.cls).i16(c.level).i16(c.x).i16(c.y).i8(c.facing);
        o.i32(c.hp).i32(c.maxHp).i32(c.mp).i32(c.maxMp);
        appearance(o, c);
        return o.i8(c.stallOpen ? 1 : 0);
    }

    // 23831 resource push of /mapdata/<id>.dat in MapDataLoader's format (16x16 tiles)
    private static Out mapFile(State.GameMap m) {
        Out f = new Out(0).i16(m.tile).i8(16).i8(16).i8(State.COLS).i8(State.ROWS);
        for (int y = 0; y < State.ROWS; y++) {
            for (int x = 0; x < State.COLS; x++) {
                f.i16(m.tiles[y][x]);
            }
        }
        f.i8(m.portals.size());
        for (byte[] p : m.portals) {
            f.i8(p[0]).i8(p[1]).i8(p[2]).i8(p[3]);
        }
        byte[] b = f.bytes.toByteArray();
        Out o = new Out(23831).utf("/mapdata/" + m.id + ".dat").i16(b.length - 2);
        o.bytes.write(b, 2, b.length - 2);
        return o;
    }

    private void viewData(State.Character c) {
        State.GameMap m = state.maps.get(c.mapId);
        send(npcs(m));
        send(stats(c, m));
        send(skills(c));
        send(shortcuts(c));
        send(bagPacket(c.bag));
        if (questsListed != c) { // the quest list once on entering the game: a map change keeps the client's list (with the route targets 3857 gave)
            questsListed = c;
            send(questList(c));
        }
        Out t = new Out(23842).i8(state.payTypes.length);
        for (Object[] p : state.payTypes) {
            t.utf((String) p[0]).i8((Integer) p[1]);
        }
        send(t);
        // 10773: an entrance to every other scene at (20, 2 + its id); tapping one opens the scene menu
        Out o2 = new Out(10773).i16(m.id).i8(state.maps.size() - 1);
        for (State.GameMap g : state.maps.values()) {
            if (g.id != m.id) {
                o2.i16(g.id).i16(20).i8(2 + g.id).i8(0).i8(1).i8(0);
            }
        }
        send(o2);
        // 11554: a route target (pawn, hidden by 11523 so no key or tap selects it) on each NPC, with its id: the scene's target list (10777) walks there on this map
        for (State.Npc n : m.npcs) {
            send(new Out(11554).i16(m.id).i32(n.id).utf("").i16(n.x).i16(n.y).i16(0));
            send(new Out(11523).i32(n.id).i8(0));
        }
    }

    // 23843: the pay accounts and products of a recharge type; the bean exchange adds a fresh code drawn in a PNG, with its token
    private Out payList(State.Account a, int type) throws IOException {
        Out o = new Out(23843);
        int n = 0;
        for (Object[] p : state.payAccounts) {
            n += (Integer) p[0] == type ? 1 : 0;
        }
        o.i8(n);
        for (Object[] p : state.payAccounts) {
            if ((Integer) p[0] == type) {
                o.i8((Integer) p[1]).utf((String) p[2]).utf((String) p[3]);
            }
        }
        n = 0;
        for (Object[] p : state.payProducts) {
            n += (Integer) p[0] == type ? 1 : 0;
        }
        o.i8(n);
        for (Object[] p : state.payProducts) {
            if ((Integer) p[0] == type) {
                o.i8((Integer) p[1]).i8((Integer) p[2]).utf((String) p[3]).i32((Integer) p[4]).utf((String) p[5]);
            }
        }
        if (type != 3) {
            return o.i8(0);
        }
        a.captcha = String.valueOf(1000 + new java.util.Random().nextInt(9000));
        a.exchangeToken = "EX" + (++a.exchanges);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(60, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 60, 20);
        g.setColor(java.awt.Color.BLACK);
        g.drawString(a.captcha, 10, 15);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        o.i8(1).utf(a.exchangeToken).utf(a.name).i32(a.exchanges).i32(1).i16(png.size());
        o.d.write(png.toByteArray());
        return o;
    }

    // 1025: the full stats of the player, from its class and level
    private Out stats(State.Character c, State.GameMap m) {
        int l = c.level, str = 5 + (c.cls == 1 ? 3 : 1) * l, in = 5 + (c.cls == 2 ? 3 : 1) * l;
        Out o = new Out(1025).i32(c.exp).i32(100 * l * l).i32(l).i32(100).i32(c.hp).i32(c.maxHp).i32(c.mp).i32(c.maxMp);
        o.i16(str).i16(5 + l).i16(5 + 2 * l).i16(in).i16(5 + l).i16(5);
        int attack = 2 * str;
        for (State.Item it : c.worn.values()) {
            for (int i = 0; i < it.stats.length; i++) {
                attack += it.stats[i] == 7 ? it.values[i] : 0;
            }
        }
        o.i32(attack).i32(str + l).i32(2 * in).i32(10).i32(90).i32(5).i32(3).i32(2).i32(0).i32(0).i32(0).i32(0);
        o.utf("").utf("").utf("").utf("");
        o.i32(c.gold).i32(state.accounts.get(c.account).points).i32(0).i32(c.bag.size()).i32(c.worn.size()).i32(0);
        o.utf("").i16(c.rank).utf(c.guild == null ? "" : c.guild.name).i8(c.gender).utf(m.name).utf("").utf("").utf("").i16(0);
        return o.i32(0).utf("");
    }

    private Out shortcuts(State.Character c) {
        Out o = new Out(6657).i8(c.shortcuts.size());
        for (Map.Entry<Integer, int[]> e : c.shortcuts.entrySet()) {
            int[] v = e.getValue();
            o.i8(e.getKey()).i8(v[0]).i32(v[1]).i16(v[2]);
        }
        return o;
    }

    private int icon(State.Character c, int kind, int id) {
        State.Item it = kind == 2 ? find(c, id) : null;
        return it != null ? it.icon : id;
    }

    private static State.Item find(State.Character c, int id) {
        for (State.Item it : c.bag.values()) {
            if (it.id == id) {
                return it;
            }
        }
        for (State.Item it : c.worn.values()) {
            if (it.id == id) {
                return it;
            }
        }
        return null;
    }

    // ItemManager.readItems: i16 n, n x (i8 slot, <item>, [i32 price / priceDivisor, when it is not 0])
    private static Out bagTable(Out o, Map<Integer, State.Item> items, int priceDivisor) {
        o.i16(items.size());
        for (Map.Entry<Integer, State.Item> e : items.entrySet()) {
            item(o, e.getKey(), e.getValue());
            if (priceDivisor != 0) {
                o.i32(e.getValue().price / priceDivisor);
            }
        }
        return o;
    }

    // 3600 the bag (ItemManager.readItems): each item with what the shop pays for one (the sell question names it)
    private static Out bagPacket(Map<Integer, State.Item> bag) {
        return bagTable(new Out(3600).i8(1), bag, 2);
    }

    // ItemManager.readRecordInto with slot
    private static void item(Out o, int slot, State.Item it) {
        item(o, slot, it, it.classMask);
    }

    // the same with classMask in the class field (the unbind list's 1: can be unbound, PanelManager.drawEquipPanel)
    private static void item(Out o, int slot, State.Item it, int classMask) {
        o.i8(slot).i32(it.id).i16(it.icon).utf(it.name).i16(it.count).i8(it.grade).i8(it.quality).i8(it.bind).i8(it.bound).i8(it.part);
        o.i16(it.level).i8(classMask).i8(it.stats.length);
        for (int i = 0; i < it.stats.length; i++) {
            o.i8(it.stats[i]).i16(it.values[i]);
        }
        // the socket states (ResourceIds.labels: 0 closed, 1 open, 2 a gem) and the gems' names
        o.i8(it.gems.length);
        String gems = "";
        for (int i = 0; i < it.gems.length; i++) {
            o.i8(it.gems[i] != null ? 2 : i < it.sockets ? 1 : 0);
            gems += it.gems[i] != null ? it.gems[i].name + " " : "";
        }
        o.utf(gems.trim());
    }

    private void bag(State.Character c, byte op, int id) {
        synchronized (c) {
            if (op == 4 || op == 2) {
                Map<Integer, State.Item> from = op == 4 ? c.bag : c.worn, to = op == 4 ? c.worn : c.bag;
                Integer key = null;
                for (Map.Entry<Integer, State.Item> e : from.entrySet()) {
                    if (e.getValue().id == id) {
                        key = e.getKey();
                    }
                }
                State.Item it = key == null ? null : from.get(key);
                if (it == null || (op == 4 && it.part <= 0)) {
                    toast("无法操作该物品");
                    return;
                }
                if (op == 4 && (it.classMask > 0 && it.classMask != c.cls || it.part > 10 && it.part - 10 != c.cls)) {
                    toast("职业不符，无法装备");
                    return;
                }
                if (op == 4 && it.level > c.level) {
                    toast("等级不足，无法装备");
                    return;
                }
                it.bound = op == 4 && it.bind == 2 ? 1 : it.bound;
                int slot = op == 4 ? (it.part >= 10 ? 1 : it.part) : 0;
                while (op == 2 && to.containsKey(slot)) {
                    slot++;
                }
                if (op == 2 && slot >= 36) {
                    toast("背包已满");
                    return;
                }
                from.remove(key);
                State.Item old = to.put(slot, it);
                if (old != null) {
                    from.put(key, old);
                }
                send(bagPacket(c.bag));
                if (it.part == 5) {
                    // 7440: the weapon seen on the map (statCode 4; put on: part 9 none, raw id, class, image, anim, part 10 none)
                    Out look = new Out(7440).i32(c.id).i8(4).i8(op == 4 ? 0 : 1);
                    if (op == 4) {
                        look.i16(-1).i16(-1).i16(c.cls).i16(c.cls).i16(c.cls).i16(c.cls).i16(-1).i16(-1);
                    }
                    for (Connection other : state.inGame(c.mapId)) {
                        other.send(look);
                    }
                }
            }
            // the third field is the number of bag cells (PH2 subState: the grid's cell count)
            Out o = bagTable(new Out(7426).i8(1).utf("背包").i8(State.BAG), c.bag, 1);
            o.i8(c.worn.size());
            for (Map.Entry<Integer, State.Item> e : c.worn.entrySet()) {
                item(o, e.getKey(), e.getValue());
            }
            send(o);
        }
    }

    // 15632: title, column heads, footer; progress rows (name, needed, done, gold); bonus, extra, text; reward rows (id, icon, title, 1 = claimed)
    private Out rewards(State.Character c) {
        int minutes = (int) ((System.currentTimeMillis() - c.enteredAt) / 60000);
        Out o = new Out(15632).utf("每日奖励").utf("金币").utf("进度").utf("每天0点重置，满足条件即可领取").i16(state.rewards.length);
        for (Object[] r : state.rewards) {
            o.utf((String) r[1]).i16((Integer) r[3]).i16(Math.min(minutes, (Integer) r[3])).i16((Integer) r[4]);
        }
        o.i16(0).i16(0).utf("").i16(state.rewards.length);
        for (Object[] r : state.rewards) {
            o.i32((Integer) r[0]).i16((Integer) r[2]).utf((String) r[1]).i8(c.claimed.contains(r[0]) ? 1 : 0);
        }
        return o;
    }

    private Object[] reward(String title) {
        for (Object[] r : state.rewards) {
            if (r[1].equals(title)) {
                return r;
            }
        }
        return null;
    }

    // a claim: once a day, after the minutes online; the gold is granted (15622 marks the row claimed)
    private void claim(State.Character c, Object[] r) {
        if (c.claimed.contains(r[0])) {
            toast("今天已经领取过了");
        } else if ((System.currentTimeMillis() - c.enteredAt) / 60000 < (Integer) r[3]) {
            toast("在线时间不足" + r[3] + "分钟");
        } else {
            c.claimed.add((Integer) r[0]);
            c.gold += (Integer) r[4];
            send(new Out(15622).i32((Integer) r[0]).i8(1));
            send(new Out(1027).i8(2).i32((Integer) r[4]));
            toast("领取成功：金币+" + r[4]);
        }
    }

    // a team invitation (panel 35 by name, the player popup by id): a server question (23809 kind 2, sub 2) asks the player, answered as dialog 102
    private void teamInvite(State.Character c, String name) {
        State.Character other = state.named(name);
        Connection to = state.playing(name);
        if (other == null || other == c || to == null) {
            toast(other == null ? "玩家 " + name + " 不存在" : other == c ? "不能邀请自己" : name + " 不在线");
        } else if (state.blocks(other, c)) {
            toast(name + " 已将你屏蔽");
        } else if (other.team != 0) {
            toast(name + " 已有队伍");
        } else if (c.team != 0 && c.teamRole != 3) {
            toast("只有队长可以邀请");
        } else {
            other.teamFrom = c.id;
            other.asked.add(2);
            to.send(new Out(23809).i8(2).utf(c.name + " 邀请你加入队伍").i8(1).i8(2));
            toast("已向 " + name + " 发出组队邀请");
        }
    }

    private void toast(String text) {
        send(new Out(23809).i8(0).utf(text).i8(0));
    }

    private static void endTrade(State.Character... both) {
        for (State.Character c : both) {
            c.tradeWith = c.tradeAsked = c.offerGold = 0;
            c.offer.clear();
            c.tradeLocked = c.tradeConfirmed = false;
        }
    }

    // both sides confirmed: each offer (items, gold) goes to the other (a consumable onto a stack of its name); bags and gold sent again
    private void exchange(State.Character a, State.Character b, Connection bc) {
        int[] delta = {b.offerGold - a.offerGold, a.offerGold - b.offerGold};
        synchronized (state) {
            List<State.Item> fromA = takeOffer(a), fromB = takeOffer(b);
            for (State.Item it : fromA) { // a consumable onto a stack of its name
                put(b.bag, it, Integer.MAX_VALUE);
            }
            for (State.Item it : fromB) {
                put(a.bag, it, Integer.MAX_VALUE);
            }
            a.gold += delta[0];
            b.gold += delta[1];
            endTrade(a, b);
        }
        Connection[] to = {this, bc};
        State.Character[] who = {a, b};
        for (int i = 0; i < 2; i++) {
            to[i].send(new Out(23812).i8(7));
            to[i].send(bagPacket(who[i].bag));
            to[i].send(new Out(1027).i8(2).i32(delta[i]));
        }
    }

    private List<State.Item> takeOffer(State.Character c) {
        List<State.Item> taken = new java.util.ArrayList<>();
        for (Map.Entry<Integer, Integer> e : c.offer.entrySet()) {
            State.Item it = c.bag.get(e.getKey());
            if (it != null && e.getValue() >= it.count) {
                taken.add(c.bag.remove(e.getKey()));
            } else if (it != null) {
                it.count -= e.getValue();
                State.Item part = new State.Item();
                part.id = state.nextItemId++;
                part.icon = it.icon;
                part.name = it.name;
                part.text = it.text;
                part.grade = it.grade;
                part.quality = it.quality;
                part.bind = it.bind;
                part.bound = it.bound;
                part.part = it.part;
                part.count = e.getValue();
                taken.add(part);
            }
        }
        return taken;
    }

    // the stall screen; with the bag of a tab's kind below it the whole bag follows, the bag of the rest of the client (ItemManager.readItems)
    private void sendStall(State.Character c, State.Character owner) {
        send(stallScreen(c, owner));
        send(bagPacket(c.bag));
    }

    // owner's stall seen by c: the own (-35, with its name and open) or another player's (-72, its name as the caption), then c's bag
    private Out stallScreen(State.Character c, State.Character owner) {
        boolean own = c == owner;
        stallShown = owner;
        Out o = screen(10, own ? STALL_SCREEN : STALL_SCREEN + 1, own ? -35 : -72, own ? "摆摊" : owner.stallName, "", null, null).i8(8).i8(State.BAG);
        if (own) {
            o.utf(c.stallName).i8(c.stallOpen ? 1 : 0);
        }
        Map<Integer, State.Item> goods = new java.util.LinkedHashMap<>();
        for (Map.Entry<Integer, int[]> e : owner.stall.entrySet()) {
            State.Item it = find(owner, e.getValue()[0]);
            if (it != null) {
                goods.put(e.getKey(), it.part(e.getValue()[1]));
            }
        }
        o.i16(goods.size());
        for (Map.Entry<Integer, State.Item> e : goods.entrySet()) {
            item(o, e.getKey(), e.getValue());
            o.i32(owner.stall.get(e.getKey())[2]);
        }
        Map<Integer, State.Item> bag = new java.util.LinkedHashMap<>();
        for (Map.Entry<Integer, State.Item> e : c.bag.entrySet()) {
            if ((e.getValue().part > 0) == (stallTab == 1)) {
                bag.put(e.getKey(), e.getValue());
            }
        }
        return bagTable(o, bag, 0);
    }

    // smelting (screen 10, panel -42; ItemManager.readSmelt): the bag in two tabs, equipment and materials
    private Out smeltScreen(State.Character c) {
        Map<Integer, State.Item> equipment = new java.util.LinkedHashMap<>(), materials = new java.util.LinkedHashMap<>();
        for (Map.Entry<Integer, State.Item> e : c.bag.entrySet()) {
            (e.getValue().part > 0 ? equipment : materials).put(e.getKey(), e.getValue());
        }
        Out o = screen(10, STALL_SCREEN + 2, -42, "熔炼", "", null, null).i8(2).utf("装备").i8(State.BAG);
        bagTable(o, equipment, 0).utf("材料").i8(State.BAG);
        return bagTable(o, materials, 0);
    }

    // smelting started: a main (slot 1) and three secondary materials (0, 3, 4) used up for a smelting essence
    private void smelt(State.Character c) {
        for (int slot : new int[] {1, 0, 3, 4}) {
            int[] m = c.smelt.get(slot);
            State.Item it = m == null ? null : find(c, m[0]);
            if (it == null || !c.bag.containsValue(it) || it.count < m[1]) {
                toast(slot == 1 ? "主材料不足" : "副材料不足");
                return;
            }
        }
        for (int[] m : c.smelt.values()) {
            State.Item it = find(c, m[0]);
            if (it != null && (it.count -= m[1]) <= 0) {
                c.bag.values().remove(it);
            }
        }
        c.smelt.clear();
        giveAll(c, java.util.Collections.singletonList(state.item(34, "熔炼精华", 1, (byte) 0, (short) 1, (byte) 0, 100, "熔炼所得的精华")));
        send(bagPacket(c.bag));
        toast("熔炼成功，获得熔炼精华");
        send(smeltScreen(c));
    }

    // the others on c's map see c's record again (its stall opened or closed)
    private void showToOthers(State.Character c) {
        for (Connection other : state.inGame(c.mapId)) {
            if (other != this) {
                other.send(player(c));
            }
        }
    }

    // 24615: the stall opened with name and goods (item id, count, total price): bag items not bound, at most their count
    private void openStall(State.Character c, String name, int[][] goods) {
        String wrong = goods.length == 0 ? "您的摊位没有商品" : c.stallOpen ? "您的商店已开启" : null;
        for (int[] g : goods) {
            State.Item it = find(c, g[0]);
            wrong = wrong != null ? wrong : it == null || !c.bag.containsValue(it) || g[1] < 1 || g[1] > it.count ? "物品数量不足"
                    : it.bound == 1 ? it.name + "无法交易" : g[2] <= 0 ? "请输入价格" : null;
        }
        if (wrong != null) {
            toast(wrong);
        } else {
            c.stall.clear();
            for (int i = 0; i < goods.length; i++) {
                c.stall.put(i, goods[i]);
            }
            c.stallName = name;
            c.stallOpen = true;
            toast("商店已开启");
            showToOthers(c);
        }
        sendStall(c, c);
    }

    // 24592: the gold of each socket step, the socket charms in c's bag
    private Out socketRules(State.Character c) {
        Out o = new Out(24592).i8(State.SOCKET_COSTS.length);
        for (int cost : State.SOCKET_COSTS) {
            o.i32(cost);
        }
        return o.i8(count(c, State.SOCKET_CHARM));
    }

    // dialog 103 answered yes: the next socket of bag equipment id opened for a socket charm and the gold of its step; the bag panel
    // (7426, its item's sockets and the charms, which the next 开孔 asks by) and the rules come again
    private void openSocket(State.Character c, int id) {
        State.Item it = find(c, id);
        Integer charm = null;
        for (Map.Entry<Integer, State.Item> e : c.bag.entrySet()) {
            charm = charm == null && State.SOCKET_CHARM.equals(e.getValue().name) ? e.getKey() : charm;
        }
        if (it == null || it.part <= 0) {
            toast("该物品不能开窍");
        } else if (it.sockets >= State.SOCKET_COSTS.length) {
            toast("已无可开窍位");
        } else if (charm == null) {
            toast("缺少" + State.SOCKET_CHARM);
        } else if (c.gold < State.SOCKET_COSTS[it.sockets]) {
            toast("金钱不足");
        } else {
            c.gold -= State.SOCKET_COSTS[it.sockets];
            it.sockets++;
            if (--c.bag.get(charm).count <= 0) {
                c.bag.remove(charm);
            }
            send(bagPacket(c.bag));
            bag(c, (byte) 1, 0);
            send(new Out(1027).i8(2).i32(-State.SOCKET_COSTS[it.sockets - 1]));
            toast("开窍成功，已开" + it.sockets + "窍");
        }
        send(socketRules(c));
    }

    // gem (a bag cell) inlaid into an open socket of the bag item at slot, or, with gem -1, the socket's gem back to the bag
    private void inlay(State.Character c, int slot, int socket, int gem) {
        synchronized (c) {
            State.Item it = c.bag.get(slot), g = c.bag.get(gem);
            if (it == null || socket < 0 || socket >= it.sockets) {
                toast("该孔不可用");
            } else if (gem < 0 && it.gems[socket] != null && cellFor(c.bag, it.gems[socket], State.BAG) < 0) {
                toast("背包已满");
            } else if (gem < 0 && it.gems[socket] != null) {
                put(c.bag, it.gems[socket], State.BAG);
                it.gems[socket] = null;
                toast("摘除成功");
            } else if (gem >= 0 && it.gems[socket] == null && g != null && g.name.endsWith(State.GEM)) {
                it.gems[socket] = g.count > 1 ? g.part(1) : g;
                if (--g.count <= 0) {
                    c.bag.remove(gem);
                }
                toast("镶嵌成功");
            } else {
                toast(gem < 0 ? "该孔没有宝石" : "不能镶嵌");
            }
            send(bagPacket(c.bag));
            if (gem >= 0) {
                tab(c, 7444, (byte) 1, 0);
            }
        }
    }

    // 7488 (equipment unbinding, panel -29): cells, the bound equipment of the bag, each marked 1 (can be unbound) in the class field, with the unbinding cost (PacketHandler readItems(1, true, true))
    private void unbindList(State.Character c) {
        Map<Integer, State.Item> bound = new java.util.LinkedHashMap<>();
        for (Map.Entry<Integer, State.Item> e : c.bag.entrySet()) {
            if (e.getValue().bound == 1 && e.getValue().part > 0) {
                bound.put(e.getKey(), e.getValue());
            }
        }
        Out o = new Out(7488).i8(12).i16(bound.size());
        for (Map.Entry<Integer, State.Item> e : bound.entrySet()) {
            item(o, e.getKey(), e.getValue(), 1);
            o.i32(State.UNBIND_COST).i8(0);
        }
        send(o);
    }

    // 7489 (equipment exchange, panel -29): exchanges left today, cells, the equipment of the bag, each with what it is exchanged for
    private void exchangeList(State.Character c) {
        Map<Integer, State.Item> pieces = new java.util.LinkedHashMap<>();
        for (Map.Entry<Integer, State.Item> e : c.bag.entrySet()) {
            if (e.getValue().part > 0) {
                pieces.put(e.getKey(), e.getValue());
            }
        }
        Out o = new Out(7489).i8(c.exchangesLeft).i8(12).i16(pieces.size());
        for (Map.Entry<Integer, State.Item> e : pieces.entrySet()) {
            item(o, e.getKey(), e.getValue());
            List<State.Item> made = exchangedFor(e.getValue());
            o.i32(0).i8(made.size());
            for (State.Item m : made) {
                o.utf(m.name).i8(m.count);
            }
        }
        send(o);
    }

    private List<State.Item> exchangedFor(State.Item piece) {
        return java.util.Collections.singletonList(state.item(35, State.IRON, 1 + piece.level / 10, (byte) 0, (short) 1, (byte) 0, 20, "兑换装备所得"));
    }

    // dialog 77 confirmed: the piece arg is destroyed for what exchangeList names, then the list again
    private void exchange(State.Character c, int id) {
        synchronized (c) {
            Integer cell = null;
            for (Map.Entry<Integer, State.Item> e : c.bag.entrySet()) {
                cell = e.getValue().id == id && e.getValue().part > 0 ? e.getKey() : cell;
            }
            if (cell == null) {
                toast("物品不存在");
            } else if (c.exchangesLeft <= 0) {
                toast("今日兑换次数已用完");
            } else if (c.bag.size() + 1 > State.BAG) {
                toast("背包已满");
            } else {
                c.exchangesLeft--;
                for (State.Item m : exchangedFor(c.bag.remove(cell))) {
                    put(c.bag, m, State.BAG);
                }
                send(bagPacket(c.bag));
                toast("兑换成功");
            }
            exchangeList(c);
        }
    }

    // 23847: the points of c's account, then each tab's goods (ItemManager.readMall)
    private void mallGoods(State.Character c) {
        Out o = new Out(23847).i32(state.accounts.get(c.account).points).i8(state.mallTabs.length);
        for (int t = 0; t < state.mallTabs.length; t++) {
            List<Object[]> goods = new java.util.ArrayList<>();
            for (Object[] g : state.mallGoods) {
                if ((Integer) g[0] == t) {
                    goods.add(g);
                }
            }
            o.utf(state.mallTabs[t]).i8(8).i16(goods.size());
            for (Object[] g : goods) {
                State.Item it = (State.Item) g[4];
                item(o, (Integer) g[1], it);
                o.i32(it.price).i8((Integer) g[2]).i8((Integer) g[3]).utf(it.text);
            }
        }
        send(o);
    }

    // count of the mall goods id bought with the account's points: into the bag, then the mall with the points left
    private void buyMall(State.Character c, int id, int count) {
        State.Account a = state.accounts.get(c.account);
        for (Object[] g : state.mallGoods) {
            State.Item it = (State.Item) g[4];
            if (it.id != id) {
                continue;
            } else if (count < 1 || count > (Integer) g[2]) {
                toast("购买数量超出限制");
            } else if (a.points < it.price * count) {
                toast("点数不足");
            } else if (c.bag.size() >= State.BAG) {
                toast("背包已满");
            } else {
                a.points -= it.price * count;
                State.Item bought = state.item(it.icon, it.name, count, it.part, it.level, it.classMask, it.price, it.text.substring(it.name.length() + 1));
                giveAll(c, java.util.Collections.singletonList(bought));
                toast("购买成功：" + it.name + " x" + count);
            }
        }
        mallGoods(c);
    }

    private static void giveAll(State.Character c, List<State.Item> items) {
        int slot = 0;
        for (State.Item it : items) {
            while (c.bag.containsKey(slot)) {
                slot++;
            }
            c.bag.put(slot, it);
        }
    }

    private void toMap(State.Character c, Out o) {
        for (Connection other : state.inGame(c.mapId)) {
            other.send(o);
        }
    }

    // 23810 a screen record (ItemManager.readScreen): type 11 NPC dialog, 10 panel of mode flags, 13 shop; rows with their action ids
    private static Out screen(int type, int id, int flags, String caption, String text, String[] rows, int[] ids) {
        Out o = new Out(23810).i8(type).i32(id).i8(flags).utf(caption).utf(text).i8(rows == null ? 0 : rows.length);
        for (int i = 0; rows != null && i < rows.length; i++) {
            o.utf(rows[i]).i32(ids[i]).i8("改名".equals(rows[i]) ? 3 : 0);
            for (int k = "改名".equals(rows[i]) ? 3 : 0; k > 0; k--) { // its child forms: two name forms (kind 5, 2 to 6 characters), then the send
                o.utf("新名字").i8(5).i8(2).i8(6);
            }
        }
        return o.i8(0);
    }

    // the service of NPC dialog row: 0 shop (a reply, then the shop 13), 1 storage (-43), 2 exchange (-44); service remembers it for 24588
    private void service(State.Character c, int row) {
        synchronized (c) {
            service = row;
            int id = talking.id * 10 + row;
            if (row < talking.services.length && "创建帮派".equals(talking.services[row])) {
                Guilds.found(state, this, c);
            } else if (row < talking.services.length && "装备解绑".equals(talking.services[row])) {
                unbindList(c);
            } else if (row < talking.services.length && "摆摊".equals(talking.services[row])) {
                stallTab = 1;
                sendStall(c, c);
            } else if (row < talking.services.length && "装备兑换".equals(talking.services[row])) {
                exchangeList(c);
            } else if (row < talking.services.length && "熔炼".equals(talking.services[row])) {
                c.smelt.clear();
                send(smeltScreen(c));
            } else if (row == 0) { // a goods dialog (flags 2): its confirm asks for the goods (24619)
                send(screen(11, id, 2, talking.name, "客官要买点什么？", null, null));
            } else if (row == 1) {
                Out o = screen(10, id, -43, "仓库", "", null, null).i8(1).utf("仓库");
                send(bagTable(o, c.storage, 0).i8(State.BAG).i8(State.STORAGE));
            } else if (row == 2) {
                Out o = screen(10, id, -44, "兑换", "", null, null).i8(state.exchanges.size());
                for (Object[] e : state.exchanges) {
                    o.utf((String) e[0]).i32(0xFFFFFF).utf("需要" + e[1] + " x" + e[2]).i16(count(c, (String) e[1]) / (Integer) e[2]);
                }
                send(o.i8(2).utf("信息").utf("兑　　换"));
            } else if (row == 3) {
                questScreen(c, id);
            } else if (row == 4) { // 23811: the maps as a server option list (SelectionPanel mode 100), picked by 24648
                StringBuilder list = new StringBuilder().append(state.maps.size());
                for (State.GameMap m : state.maps.values()) {
                    list.append("#S0F").append(m.id).append('[').append(m.name).append(']');
                }
                send(new Out(23811).utf(list.toString()));
            } else if (row == 5) { // an input form (type 12): one field of at most 12 characters
                send(screen(12, id, 0, "礼包码", "", new String[] {"请输入礼包码"}, new int[] {12}));
            }
        }
    }

    // -127 the first quest not yet claimed: 0 offered (answer: accept, task entry = quest id), 1 taken (route), 2 done (claim a reward)
    private void questScreen(State.Character c, int id) {
        for (Object[] q : state.quests) {
            int[] p = c.quests.get((Integer) q[0]);
            if (p != null && p[1] == 2) {
                continue;
            }
            int status = p == null ? 0 : p[1] == 0 ? 1 : 2, target = ((Integer) q[0]) * 100;
            Out o = screen(10, id, -127, (String) q[2], "", null, null).i32((Integer) q[0]).i8(status).utf((String) q[3]);
            o.i8(status == 0 ? 1 : 0);
            if (status == 0) {
                o.utf("接受任务").i8(0);
            }
            send(o.i32((Integer) q[1]).i32((Integer) q[7]).i32(target).i8(1).i32((Integer) q[0]));
            if (status == 2) { // the rewards to choose from (3856 sub 2): i32 choice, name, grade, icon, text, count
                send(new Out(3856).i8(2).i32((Integer) q[0]).i8(2).i32(1).utf("小还丹").i8(0).i16(1).utf("恢复100点生命").i8(5)
                        .i32(2).utf("清心散").i8(0).i16(2).utf("恢复80点法力").i8(5).i8(0).i32(0));
            }
            return;
        }
        toast("暂无任务");
    }

    private static int count(State.Character c, String name) {
        int n = 0;
        for (State.Item it : c.bag.values()) {
            n += it.name.equals(name) ? it.count : 0;
        }
        return n;
    }

    // a free bag cell for it (stacked on an item of the same name when it is a consumable), or -1
    private static int cellFor(Map<Integer, State.Item> bag, State.Item it, int limit) {
        for (Map.Entry<Integer, State.Item> e : bag.entrySet()) {
            if (it.part == 0 && e.getValue().name.equals(it.name)) {
                return e.getKey();
            }
        }
        for (int cell = 0; cell < limit; cell++) {
            if (!bag.containsKey(cell)) {
                return cell;
            }
        }
        return -1;
    }

    // 24588 at an NPC service: shop (sub 2 buy goods cell, 3 sell bag cell), storage (sub 10 deposit bag cell, 21 withdraw), exchange (row + sub)
    private void gridAction(State.Character c, int index, int sub, int count) {
        synchronized (c) {
            if (service == 2) {
                Object[] e = index + sub < state.exchanges.size() ? state.exchanges.get(index + sub) : null;
                if (e == null || count(c, (String) e[1]) < (Integer) e[2]) {
                    toast("材料不足");
                    return;
                }
                State.Item made = state.item((Integer) e[3], (String) e[0], 1, (byte) 0, (short) 1, (byte) 0, 30, "兑换所得");
                if (cellFor(c.bag, made, State.BAG) < 0) {
                    toast("背包已满");
                    return;
                }
                take(c, (String) e[1], (Integer) e[2]);
                put(c.bag, made, State.BAG);
                send(bagPacket(c.bag));
                service(c, 2);
                toast("兑换成功");
                return;
            }
            boolean buy = service == 0 && sub == 2, withdraw = service == 1 && sub >= 21;
            Map<Integer, State.Item> from = buy ? state.goods : withdraw ? c.storage : c.bag;
            Map<Integer, State.Item> to = service == 0 ? (buy ? c.bag : null) : withdraw ? c.bag : c.storage;
            State.Item it = from.get(index);
            if (it == null || count < 1 || !buy && count > it.count) {
                toast("数量不对");
                return;
            }
            if (buy && it.price * count > c.gold) {
                toast("金钱不足");
                return;
            }
            // a whole item moves as it is; bought goods and part of a stack are new items
            State.Item moved = it;
            if (buy || count < it.count) {
                moved = state.item(it.icon, it.name, count, it.part, it.level, it.classMask, it.price, it.text.substring(it.name.length() + 1));
                moved.stats = it.stats;
                moved.values = it.values;
            }
            if (to != null && cellFor(to, moved, to == c.bag ? State.BAG : State.STORAGE) < 0) {
                toast(to == c.bag ? "背包已满" : "仓库已满");
                return;
            }
            if (moved == it) {
                from.remove(index);
            } else if (!buy) {
                it.count -= count;
            }
            if (to != null) {
                put(to, moved, to == c.bag ? State.BAG : State.STORAGE);
            }
            if (service == 0) {
                int gold = buy ? -it.price * count : it.price / 2 * count;
                c.gold += gold;
                send(new Out(1027).i8(2).i32(gold));
            }
            send(bagPacket(c.bag));
            if (service == 1) {
                service(c, 1);
            }
        }
    }

    private static void put(Map<Integer, State.Item> to, State.Item it, int limit) {
        int cell = cellFor(to, it, limit);
        State.Item old = to.get(cell);
        if (old != null) {
            old.count += it.count;
        } else {
            to.put(cell, it);
        }
    }

    private static void take(State.Character c, String name, int n) {
        for (java.util.Iterator<State.Item> i = c.bag.values().iterator(); i.hasNext() && n > 0;) {
            State.Item it = i.next();
            if (it.name.equals(name)) {
                int k = Math.min(n, it.count);
                it.count -= k;
                n -= k;
                if (it.count == 0) {
                    i.remove();
                }
            }
        }
    }

    private State.Npc npc(State.Character c, int id) {
        for (State.Npc n : state.maps.get(c.mapId).npcs) {
            if (n.id == id) {
                return n;
            }
        }
        return null;
    }

    private void scene(State.Character c, byte op, short target, int point) {
        State.GameMap m = state.maps.get(c.mapId), t = state.maps.get(target);
        if (op == 0) {
            Out o = new Out(10775).i8(1).utf("世界地图").i8(0).i16(0).i16(0).i16(240).i16(180).i8(state.maps.size());
            for (State.GameMap g : state.maps.values()) {
                o.i16(g.wx).i16(g.wy).i16(g.id).utf(g.name).i16(5).i16(5);
            }
            send(o);
        } else if (t == null && op != 7) {
            send(new Out(10775).i8(0).utf("没有这个场景"));
        } else if (op == 1) {
            send(new Out(10776).i16(t.id).utf(t.name + "：" + t.npcs.size() + "个NPC，" + state.inGame(t.id).size() + "名玩家"));
        } else if (op == 2) {
            if (t.id == c.mapId) {
                toast("已处于当前场景");
                return;
            }
            c.mapId = t.id;
            c.x = 5;
            c.y = 5;
            enterMap(c);
        } else if (op == 3) {
            Out o = new Out(10777).i16(t.id).i16(t.npcs.size());
            for (State.Npc n : t.npcs) {
                o.i32(n.id).utf(t.name).utf(n.name).i8(n.job).i16(n.x).i16(n.y);
            }
            send(o);
        } else if (op == 4) {
            Out o = new Out(10784).i8(0).utf(t.name).i16(0).i16(0).i16(240).i16(180).i8(t.npcs.size());
            for (State.Npc n : t.npcs) {
                o.i8(0).utf(n.name).i16(n.x).i16(n.y + 1);
            }
            send(o);
        } else if (op == 7) {
            // transfer points are numbered from 1 beside the NPCs of the scene (10784)
            t = t == null ? m : t;
            // the target list (10777) sends an NPC id instead: beside that NPC
            for (int i = 0; i < t.npcs.size(); i++) {
                point = t.npcs.get(i).id == point ? i + 1 : point;
            }
            if (point < 1 || point > t.npcs.size()) {
                toast("没有这个传送点");
                return;
            }
            State.Npc n = t.npcs.get(point - 1);
            c.mapId = t.id;
            c.x = n.x;
            c.y = (short) (n.y + 1);
            enterMap(c);
        }
    }

    private void shortcut(State.Character c, byte slot, int target) {
        int[] sc = c.shortcuts.get((int) slot);
        if (sc == null) {
            return;
        }
        if (sc[0] == 2) {
            use(c, sc[1]);
            return;
        }
        State.Npc n = npc(c, target);
        int level = sc[1] % 100 == 1 ? 1 : 0;
        if (sc[0] != 1 || level == 0) {
            toast("技能尚未学会");
        } else if (c.duelWith != 0 && c.duelWith == target) {
            duel(c, state.characters.get(target), sc[1], level);
        } else if (n == null || n.job == 0 || n.hp <= 0) {
            toast("请选择一个怪物作为目标");
        } else if (Math.abs(n.x - c.x) + Math.abs(n.y - c.y) > 6) {
            toast("目标太远了");
        } else if (c.mp < 5) {
            toast("法力不足");
        } else {
            strike(c, n, sc[1], level);
        }
    }

    // auto battle is the server's: while it is on, the character strikes the nearest living monster within 6 with its first skill, as by a key
    private void autoFight(final State.Character c) {
        state.timer.schedule(new java.util.TimerTask() {
            public void run() {
                if (!c.autoBattle || playing() != c) {
                    cancel();
                    return;
                }
                State.Npc target = null;
                for (State.Npc n : state.maps.get(c.mapId).npcs) {
                    int d = Math.abs(n.x - c.x) + Math.abs(n.y - c.y);
                    if (n.job != 0 && n.hp > 0 && d <= 6 && (target == null || d < Math.abs(target.x - c.x) + Math.abs(target.y - c.y))) {
                        target = n;
                    }
                }
                if (target != null && c.mp >= 5) {
                    strike(c, target, c.cls * 100 + 1, 1);
                }
            }
        }, 1000, 1500);
    }

    // c's skill hits a target of the kind (3 monster, 2 player): its effect and damage to the map, mana and life to the
    // caster; the target's life left
    private int hit(State.Character c, int kind, int id, int hp, int skill, int level) {
        c.mp -= 5;
        boolean crit = state.random.nextInt(10) == 0;
        int damage = (10 + 3 * c.level + state.random.nextInt(5)) * (crit ? 2 : 1);
        hp = Math.max(0, hp - damage);
        toMap(c, new Out(7190).i8(2).i32(c.id).i8(kind).i32(id).i16(skill).i16(level));
        toMap(c, new Out(7186).i8(kind).i32(id).i32(hp).i32(-damage).i8(1).i8(crit ? 1 : 0));
        send(new Out(7189).i8(2).i32(c.id).i32(c.mp).i8(0));
        send(new Out(10758).i8(2).i32(c.id).i32(c.hp).i32(c.maxHp).i32(c.mp).i32(c.maxMp));
        return hp;
    }

    // a skill's hit on a monster: its effect and damage to the map, mana and life to the caster, the kill's rewards
    private void strike(State.Character c, State.Npc n, int skill, int level) {
        n.hp = hit(c, 3, n.id, n.hp, skill, level);
        if (n.hp == 0) {
            toMap(c, new Out(7187).i8(3).i32(n.id));
            c.exp += n.exp;
            c.gold += n.gold;
            int next = 100 * c.level * c.level;
            if (c.exp >= next) {
                c.exp -= next;
                c.level++;
                c.maxHp = c.hp = c.maxHp + 20;
                c.maxMp = c.mp = c.maxMp + 10;
                toMap(c, new Out(1026).i32(c.id).i16(c.level).i32(c.maxHp).i32(c.maxMp).i16(c.cls));
            }
            send(new Out(1028).i8(1).i32(n.exp).i32(c.exp).i32(100 * c.level * c.level));
            send(new Out(1027).i8(2).i32(n.gold));
            kill(c, n);
            respawn(c.mapId, n);
        }
    }

    // a skill's hit on the partner of the duel (7190, 7186 to the map as on a monster): at no life left the partner loses (7187)
    // and keeps 1 life; a partner gone from the map ends the duel too
    private void duel(State.Character c, State.Character foe, int skill, int level) {
        if (foe == null || foe.mapId != c.mapId || state.playing(foe.name) == null) {
            endDuel(c, "对方已离开，决斗结束", "决斗结束");
        } else if (Math.abs(foe.x - c.x) + Math.abs(foe.y - c.y) > 6) {
            toast("目标太远了");
        } else if (c.mp < 5) {
            toast("法力不足");
        } else {
            foe.hp = hit(c, 2, foe.id, foe.hp, skill, level);
            if (foe.hp == 0) {
                toMap(c, new Out(7187).i8(2).i32(foe.id));
                foe.hp = 1;
                toMap(c, new Out(10758).i8(2).i32(foe.id).i32(foe.hp).i32(foe.maxHp).i32(foe.mp).i32(foe.maxMp));
                endDuel(c, "你赢得了决斗", "你输掉了决斗");
            }
        }
    }

    // the duel of c (this connection's player) ends for both: each unmarked on his map (7185 action 2), c told mine, the partner his
    private void endDuel(State.Character c, String mine, String his) {
        State.Character foe = state.characters.get(c.duelWith);
        Connection fc = foe == null ? null : state.playing(foe.name);
        c.duelWith = 0;
        toMap(c, new Out(7185).i8(2).i32(c.id).i8(2));
        toast(mine);
        if (foe != null) {
            foe.duelWith = 0;
            toMap(foe, new Out(7185).i8(2).i32(foe.id).i8(2));
        }
        if (fc != null) {
            fc.toast(his);
        }
    }

    // 6658: the class's two skills with their levels (kind 1 active, 2 passive)
    private Out skills(State.Character c) {
        Out o = new Out(6658).i8(2);
        o.i32(c.cls * 100 + 1).utf(c.cls == 1 ? "猛击" : "火球术").utf("对目标造成伤害").i16(c.cls * 100 + 1).i16(c.skills[0]).i8(1);
        o.i32(c.cls * 100 + 2).utf(c.cls == 1 ? "护体" : "冰盾").utf("提升防御").i16(c.cls * 100 + 2).i16(c.skills[1]).i8(2);
        // the skill-book slots: id (0 empty), icon, name, text, quality, plus, 1 = has a text to show
        o.i8(c.books.length);
        for (State.Item b : c.books) {
            o.i32(b == null ? 0 : b.id).i16(b == null ? 0 : b.icon).utf(b == null ? "" : b.name).utf(b == null ? "" : b.text).i8(b == null ? 0 : b.quality).i16(0).i8(b == null ? 0 : 1);
        }
        return o;
    }

    // 14878: the selected pet (0 none) near its owner; mode 0 opens the pet panel, 1 the pet to feed was chosen, 2 sent out
    private Out selected(State.Character c, int mode) {
        return new Out(14878).i32(c.pet).i8(mode).i16(c.x).i16(c.y).i32(c.x).i32(c.y);
    }

    // 14870: the pets (slot, id, level, exp, name, text, icon, level, quality)
    private Out pets(State.Character c) {
        Out o = new Out(14870).i8(1).i8(c.pets.size());
        for (Map.Entry<Integer, State.Item> e : c.pets.entrySet()) {
            State.Item p = e.getValue();
            o.i8(e.getKey()).i32(p.id).i32(p.count).i32(p.price).utf(p.name).utf(p.text).i16(p.icon).i16(p.count).i16(p.quality);
        }
        return o;
    }

    // 14876: a pet put in (action 0) or taken out of (1) a cell of the fusion box
    private static Out boxed(int action, int cell, State.Item p) {
        return new Out(14876).i8(action).i32(p.id).i8(1).i8(cell).utf(p.name).utf(p.text).i32(p.count).i32(0).i8(0).i32(p.price)
                .i16(p.icon).i16(p.count).i16(p.quality);
    }

    private State.Item petOf(State.Character c, int id) {
        for (State.Item p : c.pets.values()) {
            if (p.id == id) {
                return p;
            }
        }
        return null;
    }

    // 24586: 1 list, 2 send out, 3 release, 5 details, 7 into the fusion box, 8 fuse the box's pets, 9 panel left (box emptied),
    // 10 out of the box, 11 feed (slot, pet, item), 12 rename (slot 0 ask, 1 name), 13 pet to feed
    private void pet(State.Character c, byte op, byte slot, int id, int extra, String text) {
        State.Item p = petOf(c, id);
        if (op == 1) {
            send(pets(c));
        } else if (op == 9) {
            java.util.Arrays.fill(c.box, 0);
        } else if (op == 8) {
            List<State.Item> in = new java.util.ArrayList<>();
            for (int i = 0; i < c.box.length; i++) {
                if (c.box[i] != 0) {
                    in.add(petOf(c, c.box[i]));
                    send(boxed(1, i, petOf(c, c.box[i])));
                    c.box[i] = 0;
                }
            }
            if (in.size() < 2) {
                toast("至少放入两只宠物");
                return;
            }
            for (State.Item o : in.subList(1, in.size())) {
                in.get(0).count += o.count;
                c.pets.values().remove(o);
                c.pet = c.pet == o.id ? 0 : c.pet;
            }
            send(pets(c));
            toast("合成成功：" + in.get(0).name + " 等级" + in.get(0).count);
        } else if (p == null) {
            toast("没有这只宠物");
        } else if (op == 7 || op == 10) { // into the fusion box's first free cell / out of it
            int cell = -1;
            for (int i = c.box.length - 1; i >= 0; i--) {
                cell = op == 7 ? (c.box[i] == 0 ? i : cell) : (c.box[i] == p.id ? i : cell);
            }
            for (int b : c.box) {
                cell = op == 7 && b == p.id ? -2 : cell;
            }
            if (cell < 0) {
                toast(op == 10 ? "熔炼宝盒中没有这只宠物" : cell == -2 ? "已在熔炼宝盒中" : "熔炼宝盒已满");
                return;
            }
            c.box[cell] = op == 7 ? p.id : 0;
            send(boxed(op == 7 ? 0 : 1, cell, p));
        } else if (op == 2 || op == 13) {
            c.pet = p.id;
            send(selected(c, op == 2 ? 2 : 1));
            toast(op == 2 ? p.name + "已出战" : "请选择喂养" + p.name + "的食物");
        } else if (op == 3) {
            c.pets.values().remove(p);
            c.pet = c.pet == p.id ? 0 : c.pet;
            send(pets(c));
        } else if (op == 5) {
            send(new Out(14874).i8(0).utf(p.name + " 等级" + p.count + " 经验" + p.price + "\n" + p.text));
        } else if (op == 11) {
            Integer key = null;
            for (Map.Entry<Integer, State.Item> e : c.bag.entrySet()) {
                key = e.getValue().id == extra && e.getValue().name.indexOf("宠物") >= 0 ? e.getKey() : key;
            }
            if (key == null) {
                toast("这不是宠物的食物");
                return;
            }
            if (--c.bag.get(key).count <= 0) {
                c.bag.remove(key);
            }
            p.price += 10;
            if (p.price >= 20) {
                p.price -= 20;
                p.count++;
            }
            send(bagPacket(c.bag));
            send(selected(c, 0));
            toast(p.name + "经验+10");
        } else if (op == 12 && slot == 0) {
            send(new Out(14881).i32(0).i32(p.id).i8(1).i8(c.renames == 0 ? 1 : 0));
        } else if (op == 12) {
            State.Account a = state.accounts.get(c.account);
            if (c.renames > 0 && a.points < 100) {
                toast("游戏点数不足");
                return;
            }
            if (c.renames++ > 0) {
                a.points -= 100;
            }
            p.text = text + p.text.substring(p.text.indexOf('\n')); // its text opens with its name (State.item)
            p.name = text;
            send(pets(c));
            toast("宠物更名为" + text);
        } else {
            System.err.println("stand-in server: pet operation " + op + " not served");
        }
    }

    // takes a quest when the character may; true when taken
    private boolean accept(State.Character c, int id) {
        Object[] q = quest(id);
        if (c == null || q == null || c.quests.containsKey(id)) {
            toast(q == null ? "没有这个任务" : "已接受该任务");
        } else if (c.level < (Integer) q[1]) {
            toast("等级不足");
        } else {
            c.quests.put(id, new int[2]);
            int target = 0; // the first monster to beat, the quest's route target (寻路)
            for (State.GameMap m : state.maps.values()) {
                for (State.Npc n : m.npcs) {
                    target = target == 0 && n.name.equals(q[4]) ? n.id : target;
                }
            }
            send(new Out(3857).i8(1).i32(id).utf((String) q[2]).i16((Integer) q[1]).i8(0).i8(1).i32(target));
            return true;
        }
        return false;
    }

    // 3843: the quests c can take (level reached, not taken)
    private Out takeable(State.Character c) {
        List<Object[]> open = new java.util.ArrayList<>();
        for (Object[] q : state.quests) {
            if (c != null && c.level >= (Integer) q[1] && !c.quests.containsKey((Integer) q[0])) {
                open.add(q);
            }
        }
        Out o = new Out(3843).i8(open.size());
        for (Object[] q : open) {
            o.i32((Integer) q[0]).utf((String) q[2]).utf((String) q[3]);
        }
        return o;
    }

    private Object[] quest(int id) {
        for (Object[] q : state.quests) {
            if ((Integer) q[0] == id) {
                return q;
            }
        }
        return null;
    }

    // 3848: quest progress (target id = quest id * 100); the reward comes with the last kill
    private void kill(State.Character c, State.Npc n) {
        for (Map.Entry<Integer, int[]> e : c.quests.entrySet()) {
            Object[] q = quest(e.getKey());
            int[] p = e.getValue();
            if (p[1] == 0 && q[4].equals(n.name)) {
                p[0]++;
                p[1] = p[0] >= (Integer) q[5] ? 1 : 0;
                send(new Out(3848).i32(e.getKey()).i32(e.getKey() * 100).i8(p[0]).utf(q[4] + " " + p[0] + "/" + q[5]).i8(p[1]));
                if (p[1] == 1) {
                    c.exp += (Integer) q[6];
                    c.gold += (Integer) q[7];
                    send(new Out(1028).i8(1).i32((Integer) q[6]).i32(c.exp).i32(100 * c.level * c.level));
                    send(new Out(1027).i8(2).i32((Integer) q[7]));
                }
            }
        }
    }

    private Out questList(State.Character c) {
        Out o = new Out(3847).i8(c.quests.size());
        for (Map.Entry<Integer, int[]> e : c.quests.entrySet()) {
            Object[] q = quest(e.getKey());
            o.i32(e.getKey()).i16((Integer) q[1]).utf((String) q[2]).i8(e.getValue()[1]).i8(1);
        }
        return o;
    }

    // a beaten monster stands up again after 5 s: the map gets the NPC table anew
    private void respawn(final short mapId, final State.Npc n) {
        state.timer.schedule(new java.util.TimerTask() {
            public void run() {
                n.hp = n.maxHp;
                State.GameMap m = state.maps.get(mapId);
                for (Connection other : state.inGame(mapId)) {
                    other.send(npcs(m));
                }
            }
        }, 5000);
    }

    private Out npcs(State.GameMap m) {
        Out o = new Out(11555).i16(m.id).i8(m.npcs.size());
        for (State.Npc n : m.npcs) {
            o.i32(n.id).utf(n.name).i8(n.job).i16(n.x).i16(n.y).i8(2).i32(n.hp).i32(n.maxHp).i16(n.image);
        }
        return o;
    }

    // a consumable: icon 1 restores life, icon 2 mana
    private void use(State.Character c, int id) {
        Integer key = null;
        for (Map.Entry<Integer, State.Item> e : c.bag.entrySet()) {
            if (e.getValue().id == id) {
                key = e.getKey();
            }
        }
        State.Item it = key == null ? null : c.bag.get(key);
        if (it == null || it.part != 0) {
            toast("无法使用该物品");
            return;
        }
        if (it.icon == 30) { // the pet whistle: the pet panel opens with the selected pet
            send(selected(c, 0));
            return;
        }
        if (it.icon == 1 ? c.hp >= c.maxHp : c.mp >= c.maxMp) {
            toast(it.icon == 1 ? "生命已满" : "法力已满");
            return;
        }
        if (--it.count <= 0) {
            c.bag.remove(key);
        }
        if (it.icon == 1) {
            int heal = Math.min(100, c.maxHp - c.hp);
            c.hp += heal;
            toMap(c, new Out(7186).i8(2).i32(c.id).i32(c.hp).i32(heal).i8(1).i8(0));
        } else {
            c.mp = Math.min(c.maxMp, c.mp + 80);
            send(new Out(7189).i8(2).i32(c.id).i32(c.mp).i8(1));
        }
        send(bagPacket(c.bag));
    }

    private void tab(State.Character c, int opcode, byte op, int id) {
        if (opcode == 7427 && op == 2) {
            use(c, id);
        } else if (opcode == 7427 && op == 4) {
            for (Map.Entry<Integer, State.Item> e : c.bag.entrySet()) {
                if (e.getValue().id == id) {
                    c.bag.remove(e.getKey());
                    send(bagPacket(c.bag));
                    break;
                }
            }
        }
        Map<Integer, State.Item> shown = new java.util.LinkedHashMap<>();
        for (Map.Entry<Integer, State.Item> e : c.bag.entrySet()) {
            if (opcode == 7427 && e.getValue().part == 0 || opcode == 7429 && e.getValue().part > 0 || opcode == 7444 && e.getValue().name.endsWith(State.GEM)) {
                shown.put(e.getKey(), e.getValue());
            }
        }
        String title = opcode == 7427 ? "消耗品" : opcode == 7429 ? "装备" : opcode == 7430 ? "材料" : State.GEM;
        Out o = bagTable(new Out(opcode).i8(1).utf(title).i8(State.BAG), shown, 1);
        send(opcode == 7444 ? o.i8(0) : o);
    }

    private void relation(State.Character c, byte op, byte list, String name) {
        List<Integer> ids = c.relations.get((int) list);
        if (ids == null) {
            ids = new java.util.ArrayList<>();
            c.relations.put((int) list, ids);
        }
        State.Character other = state.named(name);
        if (op == 2 || op == 3) {
            if (other == null || other == c) {
                toast(other == null ? "玩家 " + name + " 不存在" : "不能添加自己");
                return;
            }
            if (op == 2 && ids.contains(other.id)) {
                toast(name + " 已在列表中");
                return;
            }
            if (op == 2 && list == 1) {
                // a friend must agree: 3074 asks the other player, who answers 24607
                Connection to = state.playing(name);
                if (to == null) {
                    toast(name + " 不在线");
                } else if (state.blocks(other, c)) {
                    toast(name + " 已将你屏蔽");
                } else {
                    other.friendFrom = c.id;
                    to.send(new Out(3074).utf(c.name));
                    toast("已向 " + name + " 发出好友请求");
                }
                return;
            }
            if (op == 2) {
                ids.add(other.id);
                if (list == 2 && c.relations.containsKey(1)) { // the one blocked is no friend any more
                    c.relations.get(1).remove(Integer.valueOf(other.id));
                }
                send(added(list, other));
                return;
            }
            ids.remove(Integer.valueOf(other.id));
        }
        Out o = new Out(24322).i8(list).i16(ids.size());
        for (Integer id : ids) {
            State.Character f = state.characters.get(id);
            boolean online = state.playing(f.name) != null;
            o.i32(f.id).utf(f.name).i8(online ? 1 : 0).i8(f.cls).i16(f.level);
            if (online) {
                o.i8(0);
            }
        }
        send(o);
    }

    private String[] mail(State.Character c, int id) {
        for (String[] m : state.mails) {
            if (c != null && m[1].equals(c.name) && m[0].equals("" + id)) {
                return m;
            }
        }
        return null;
    }

    // 23817: kind (0 from the system, 1 from a player), id, from, subject, body, attachment, claimed, 0
    private void mails(State.Character c) {
        List<String[]> mine = new java.util.ArrayList<>();
        for (String[] m : state.mails) {
            if (m[1].equals(c.name)) {
                mine.add(m);
            }
        }
        Out o = new Out(23817).i8(mine.size());
        for (String[] m : mine) {
            o.i8(m[2].equals("系统") ? 0 : 1).i32(Integer.parseInt(m[0])).utf(m[2]).utf(m[3]).utf(m[4]).utf(m[5]).i8(m[6].equals("1") ? 1 : 0).i8(0);
        }
        send(o);
    }

    private Out added(byte list, State.Character other) {
        return new Out(24323).i8(list).i32(other.id).utf(other.name).i8(other.cls).i16(other.level).i8(state.playing(other.name) != null ? 1 : 0);
    }

    // 24607: the answer to a friend request (3074)
    private void befriend(State.Character c, boolean yes) {
        State.Character from = state.characters.get(c.friendFrom);
        c.friendFrom = 0;
        Connection to = from == null ? null : state.playing(from.name);
        if (from == null) {
            return;
        }
        if (!yes) {
            if (to != null) {
                to.toast(c.name + " 拒绝了你的好友请求");
            }
            return;
        }
        for (State.Character[] pair : new State.Character[][] {{c, from}, {from, c}}) {
            List<Integer> ids = pair[0].relations.get(1);
            if (ids == null) {
                ids = new java.util.ArrayList<>();
                pair[0].relations.put(1, ids);
            }
            if (!ids.contains(pair[1].id)) {
                ids.add(pair[1].id);
            }
        }
        send(added((byte) 1, from));
        if (to != null) {
            to.send(added((byte) 1, c));
        }
    }

    // a question's answer (24676 dialog 102 by its sub, or the request list's 24634 for the oldest): its kind's rule; the answer is confirmed
    private void answered(State.Character c, int kind, boolean yes) {
        if (kind == -1) { // the challenger hears yes or no; yes on one map starts the duel: both are marked in battle (7185 action 1)
            State.Character from = state.characters.get(c.duelFrom);
            Connection to = from == null ? null : state.playing(from.name);
            c.duelFrom = 0;
            if (to != null) {
                to.toast(c.name + (yes ? " 接受了你的决斗" : " 拒绝了你的决斗"));
            }
            if (to != null && yes && from.mapId == c.mapId && c.duelWith == 0 && from.duelWith == 0) {
                c.duelWith = from.id;
                from.duelWith = c.id;
                toMap(c, new Out(7185).i8(2).i32(c.id).i8(1));
                toMap(c, new Out(7185).i8(2).i32(from.id).i8(1));
            }
        } else if (kind == 2) {
            joinTeam(c, yes);
        } else if (kind == 3) {
            Guilds.answer(state, c, yes);
        }
        toast(yes ? "已接受" : "已拒绝");
    }

    // the answer to a team invitation (24672, the player popup)
    private void joinTeam(State.Character c, boolean yes) {
        State.Character from = state.characters.get(c.teamFrom);
        c.teamFrom = 0;
        Connection to = from == null ? null : state.playing(from.name);
        if (from == null || to == null || c.team != 0) {
            return;
        }
        if (!yes) {
            to.toast(c.name + " 拒绝了你的组队邀请");
            return;
        }
        if (from.team == 0) {
            from.team = from.id;
            from.teamRole = 3;
        }
        c.team = from.team;
        c.teamRole = 1;
        teamList(c.team);
    }

    // leaving (or kicked): the one gets 11299 with no members, the rest the new list; a team of one ends
    private void leaveTeam(State.Character c) {
        int team = c.team;
        boolean leader = c.teamRole == 3;
        c.team = c.teamRole = c.following = 0;
        teamPanel(c, true);
        List<State.Character> rest = members(team);
        if (rest.size() == 1) {
            leaveTeam(rest.get(0));
        } else if (leader && !rest.isEmpty()) {
            rest.get(0).teamRole = 3;
        }
        teamList(team);
    }

    private List<State.Character> members(int team) {
        List<State.Character> list = new java.util.ArrayList<>();
        for (State.Character m : state.characters.values()) {
            if (team != 0 && m.team == team) {
                list.add(m);
            }
        }
        return list;
    }

    // 11299 to every online member
    private void teamList(int team) {
        for (State.Character viewer : members(team)) {
            teamPanel(viewer, true);
        }
    }

    // 11299 to an online player: count, team id, his role, then id, name, online (role, level, ready), column: 1 his
    // team (without one: himself), 2 the others on his map (the team panel's 附近 tab); an empty list only where empty is set
    private void teamPanel(State.Character viewer, boolean empty) {
        Connection to = state.playing(viewer.name);
        List<State.Character> list = members(viewer.team);
        int team = Math.max(list.size(), 1);
        for (Connection other : state.inGame(viewer.mapId)) {
            State.Character m = other.playing();
            if (m != null && m != viewer && (viewer.team == 0 || m.team != viewer.team)) {
                if (list.isEmpty()) {
                    list.add(viewer);
                }
                list.add(m);
            }
        }
        if (to == null || list.isEmpty() && !empty) {
            return;
        }
        Out o = new Out(11299).i8(list.size()).i32(viewer.team).i8(viewer.teamRole);
        for (int i = 0; i < list.size(); i++) {
            State.Character m = list.get(i);
            boolean online = state.playing(m.name) != null;
            o.i32(m.id).utf(m.name).i8(online ? 1 : 0);
            if (online) {
                o.i8(m.following).i16(m.level).i8(0);
            }
            o.i8(i < team ? 1 : 2);
        }
        to.send(o);
    }

    private void move(State.Character c, byte dir, byte x, byte y) {
        State.GameMap m = state.maps.get(c.mapId);
        for (byte[] p : m.portals) { // a step from beside a portal to its exit cell: the exit cell's map (the client steps on locally)
            if (x == p[2] && y == p[3] && Math.abs(c.x - p[0]) + Math.abs(c.y - p[1]) == 1 && p[4] != c.mapId) {
                c.mapId = p[4];
                c.x = x;
                c.y = y;
                enterMap(c);
                return;
            }
        }
        if (!state.walkable(m, x, y)) {
            System.err.println("stand-in server: " + c.name + " cannot step on " + x + "," + y);
            return;
        }
        int fromX = c.x, fromY = c.y;
        c.x = x;
        c.y = y;
        c.facing = dir;
        Out o = new Out(1032).i32(c.id).i8(0).i8(1).i8(dir).i8(dir).i8(0);
        for (Connection other : state.inGame(c.mapId)) {
            if (other != this) {
                other.send(o);
            }
        }
        // a member following this leader steps toward the tile the leader left (1 up, 2 down, 3 left, 4 right), seen by all on the map, himself too
        for (State.Character f : c.team != 0 && c.teamRole == 3 ? state.characters.values() : new java.util.ArrayList<State.Character>()) {
            int dx = fromX - f.x, dy = fromY - f.y;
            byte d = (byte) (dx < 0 ? 3 : dx > 0 ? 4 : dy < 0 ? 1 : dy > 0 ? 2 : 0);
            int nx = f.x + (d == 3 ? -1 : d == 4 ? 1 : 0), ny = f.y + (d == 1 ? -1 : d == 2 ? 1 : 0);
            if (f != c && f.team == c.team && f.following == 2 && f.mapId == c.mapId && d != 0 && state.walkable(m, nx, ny)) {
                f.x = (short) nx;
                f.y = (short) ny;
                f.facing = d;
                Out step = new Out(1032).i32(f.id).i8(0).i8(1).i8(d).i8(d).i8(0);
                for (Connection other : state.inGame(c.mapId)) {
                    other.send(step);
                }
            }
        }
    }

    // an item shown in chat, "[z<cell>]" of the sender's bag or "[w<slot>]" of what it wears (EffectManager.insertTag), goes out as the
    // link the client reads (ActionManager.addMessage: "#S<colour>F<item id>[<name>]"; colour 0 or 1 asks 24609 for the item)
    private static String links(State.Character c, String text) {
        StringBuilder b = new StringBuilder();
        int from = 0;
        for (int i = text.indexOf('['), end; i >= 0 && (end = text.indexOf(']', i)) > i + 1; i = text.indexOf('[', from)) {
            Map<Integer, State.Item> items = text.charAt(i + 1) == 'z' ? c.bag : text.charAt(i + 1) == 'w' ? c.worn : null;
            State.Item it = null;
            try {
                it = items == null ? null : items.get(Integer.parseInt(text.substring(i + 2, end)));
            } catch (NumberFormatException e) {
                it = null;
            }
            b.append(text, from, i).append(it == null ? text.substring(i, end + 1) : "#S1F" + it.id + "[" + it.name + "]");
            from = end + 1;
        }
        return b.append(text.substring(from)).toString();
    }

    private void chat(State.Character c, String text, byte channel, String to) {
        text = links(c, text);
        if (channel == 0) {
            Connection target = state.playing(to);
            if (target == null || state.blocks(state.named(to), c)) {
                send(new Out(7681).i8(5).utf("").utf(to + (target == null ? " 不在线" : " 已将你屏蔽")));
                return;
            }
            Out o = new Out(7681).i8(0).utf(c.name).utf(to).utf(text);
            send(o);
            if (target != this) {
                target.send(o);
            }
            return;
        }
        Out o = new Out(7681).i8(channel).utf(c.name).utf(text);
        if (channel == 4) {
            Guilds.chat(state, c, o, this);
            return;
        }
        if (channel == 3) { // the team channel: its members only
            for (State.Character m : members(c.team)) {
                Connection member = state.playing(m.name);
                if (member != null) {
                    member.send(o);
                }
            }
            if (c.team == 0) {
                toast("没有队伍");
            }
            return;
        }
        for (Connection other : state.inGame((short) -1)) {
            other.send(o);
        }
    }
}
