// Client-to-server requests: one method per request, each one frame (u16 length, u16 opcode, fields) to GameClient.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class HudController {
    private static HudController instance;

    public static HudController getInstance() {
        if (instance == null) {
            instance = new HudController();
        }
        return instance;
    }

    static Frame frame(int opcode) {
        return new Frame(opcode);
    }

    /**
     * One request being written; send() fills in the length and hands it to GameClient.
     */
    static final class Frame {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(this.bytes);

        Frame(int opcode) {
            i16(0);
            i16(opcode);
        }

        Frame i8(int value) {
            try {
                this.out.writeByte(value);
            } catch (IOException e) {
            }
            return this;
        }

        Frame i16(int value) {
            try {
                this.out.writeShort(value);
            } catch (IOException e) {
            }
            return this;
        }

        Frame i32(int value) {
            try {
                this.out.writeInt(value);
            } catch (IOException e) {
            }
            return this;
        }

        Frame utf(String value) {
            try {
                this.out.writeUTF(value == null ? "" : value);
            } catch (IOException e) {
            }
            return this;
        }

        void send() {
            byte[] data = this.bytes.toByteArray();
            data[0] = (byte) ((data.length - 2) >> 8);
            data[1] = (byte) (data.length - 2);
            GameClient.getInstance().post(data);
        }
    }

    // ---- login and account ----

    // drops the connection so the next request opens a fresh one
    public void close() {
        GameClient.getInstance().disconnect();
    }

    // reports the login step reached: 1 loading, 2 register, 3 login, 4 server list, 5 characters, 6 create, 7 enter
    public void openMenu(byte step) {
        frame(782).i8(step).send();
    }

    // logs in with account and token (mode 3 for builds 1042/6029, else 1)
    public void connect(String user, String token, byte mode) {
        frame(735).utf(user).utf(token).i8(mode).send();
    }

    // asks for a new account with generated name and password
    public void startQuickLogin() {
        frame(783).send();
    }

    // registers name and password with the phone number
    public void send(String name, String password, String phone) {
        frame(786).utf(name).utf(password).utf(phone).send();
    }

    // sets the security question and answer of an account
    public void send(String user, String password, String retype, int question, String answer) {
        frame(787).utf(user).utf(password).utf(retype).i8(question).utf(answer).send();
    }

    // asks for the password of an account to be recovered
    public void recoverAccount(String user) {
        frame(788).utf(user).send();
    }

    // changes the password of an account
    public void post(String user, String password, String newPassword) {
        frame(789).utf(user).utf(password).utf(newPassword).send();
    }

    // chooses a server: the answer is its character list
    public void setCharacter(short serverId) {
        frame(750).i16(serverId).send();
    }

    // deletes a character
    public void setCharacter(int characterId) {
        frame(752).i32(characterId).send();
    }

    // creates a character in a slot
    public void startGame(String nick, byte gender, byte rank, byte classId, byte slot) {
        frame(753).utf(nick).i8(gender).i8(rank).i8(classId).i8(slot).send();
    }

    // enters the game with a character
    public void setItem(int characterId) {
        frame(10754).i32(characterId).send();
    }

    // acknowledges the character list
    public void prepare() {
        frame(24577).send();
    }

    // acknowledges the session credentials
    public void showNext() {
        frame(24578).send();
    }

    // acknowledges the server list
    public void resetLayout() {
        frame(24579).send();
    }

    // reports the player level after the stats arrived
    public void setLevel(int level) {
        frame(24580).i32(level).send();
    }

    // saves the four on/off game settings on the server
    public void saveOptions(int a, int b, int c, int d) {
        frame(24581).i8(a).i8(b).i8(c).i8(d).send();
    }

    // reports the map view reset after entering the map
    public void resetView() {
        frame(24582).send();
    }

    // reports the HUD mode
    public void setMode(byte mode) {
        frame(24583).i8(mode).send();
    }

    // asks for the view data of the map just entered
    public void updateView() {
        frame(24584).send();
    }

    // reports the shortcut slot in use
    public void setSlot(int slot) {
        frame(24585).i16(slot).send();
    }

    // keep-alive; the answer 15361 carries the lag level
    public void update() {
        if (!GameClient.getInstance().paused) {
            frame(15361).send();
        }
    }

    // ---- item lists (op 1 asks for the list) ----

    // bag (panel 10): 1 list, 2 unequip, 3/6 confirm, 4 equip, 7 time limit
    public void openBag(byte op, int cell, int itemId) {
        frame(7426).i8(op).i16(cell).i32(itemId).send();
    }

    // list of panel 36: 1 list, 2 use, 4 discard
    public void openStatus(byte op, int cell, int itemId) {
        frame(7427).i8(op).i16(cell).i32(itemId).send();
    }

    // list of panel 37: 1 list, 2 buy
    public void openEquip(byte op, int cell, int itemId) {
        frame(7430).i8(op).i16(cell).i32(itemId).send();
    }

    // list of panel 38: 1 list, 2 use, 4 repair
    public void openSkills(byte op, int cell, int itemId) {
        frame(7429).i8(op).i16(cell).i32(itemId).send();
    }

    // list of panel 39 and NPC options: 1 list/option, 2 use, 4, 6 time limit
    public void openTeam(byte op, int a, int b, int c, int d) {
        frame(7444).i8(op).i16(a).i32(b).i32(c).i8(d).send();
    }

    // pet and bag-45 operation (op 1..14) with a text such as a new name
    public void sendItemOperation(byte op, byte slot, int id, int extra, String text) {
        frame(24586).i8(op).i8(slot).i32(id).i32(extra).utf(text).send();
    }

    // puts (1) or takes (2) an item in a smelting slot; values holds the five slots; then the item in that slot (GameState.materialSlots)
    public void updateMaterialSlot(byte op, int slot, int[] values, int tab) {
        Frame frame = frame(24587).i8(op).i8(slot).i8(values.length);
        for (int i = 0; i < values.length; i++) {
            frame.i32(values[i]);
        }
        SaveRecord item = GameState.getInstance().materialSlots == null ? null : (SaveRecord) GameState.getInstance().materialSlots.get(new Integer(slot));
        frame.i32(tab).i32(item == null ? 0 : item.attributeBits).send();
    }

    // storage, exchange and shop amounts at a list row
    public void sendGridAction(int index, int sub, int count) {
        frame(24588).i16(index).i16(sub).i32(count).send();
    }

    // item amount chosen in a list
    public void setSoundState(int index, int sub, int count) {
        frame(24589).i16(index).i16(sub).i32(count).send();
    }

    // amount for an item of a source panel
    public void sendAmount(int index, int itemId, int value) {
        frame(24590).i32(index).i32(itemId).i32(value).send();
    }

    // takes an equipped item off at an NPC
    public void requestUnbindEquip(int npcId, byte op, byte slot, int itemId) {
        frame(24591).i32(npcId).i8(op).i8(slot).i32(itemId).send();
    }

    // opens an item socket
    public void requestOpenSlot() {
        frame(24592).send();
    }

    // sets the value of a pet record
    public void applyRecord(int recordId, int value) {
        frame(24593).i32(recordId).i8(value).send();
    }

    // adds an item to a player item list
    public void addItem(int itemId, int flag, int id, int attribute) {
        frame(24594).i32(itemId).i8(flag).i32(id).i32(attribute).send();
    }

    // removes an item from a player item list
    public void removeItem(int itemId, int flag, int id) {
        frame(24595).i32(itemId).i8(flag).i32(id).send();
    }

    // asks for the hint of an item
    public void showHint(int itemId) {
        frame(24596).i32(itemId).send();
    }

    // ---- players, relations, team, guild ----

    // relation list t (1 friends, 2 blacklist, 3 enemies): op 1 asks for it, op 2 adds name
    public void sendRelationRequest(byte op, byte list, String name) {
        frame(24323).i8(op).i8(list).utf(name).send();
    }

    // details of a player by id (by 1) or by name (by 2)
    public void requestPlayerDetail(byte by, int id, String name) {
        frame(24597).i8(by).i32(id).utf(name).send();
    }

    // details of an offline player
    public void requestPlayerDetailByName(String name) {
        frame(24598).utf(name).send();
    }

    // profile of a player
    public void requestProfile(String name) {
        frame(24599).utf(name).send();
    }

    // equipment of a player
    public void requestViewEquipment(int playerId) {
        frame(24600).i32(playerId).send();
    }

    // player operation: 1 team invite, 5 confirm trade, 6 refuse trade
    public void sendPlayerOperation(byte op, int playerId) {
        frame(24601).i8(op).i32(playerId).send();
    }

    // challenges a player to a duel
    public void sendDuelRequest(int playerId, byte kind) {
        frame(24602).i32(playerId).i8(kind).send();
    }

    // invites a player to the guild
    public void sendGuildInvite(String name) {
        frame(24603).utf(name).send();
    }

    // guild operation (GameState.guildAction: 0 quit, 1 promote, 2 demote, 3 kick member id, 4 upgrade; 8 guild info)
    public void sendGuildOperation(byte op, byte sub, int id) {
        frame(24604).i8(op).i8(sub).i32(id).send();
    }

    // guild member list (op 1) of page sub; the answer is 2564
    public void openAid(byte op, byte sub, int page) {
        frame(24605).i8(op).i8(sub).i32(page).send();
    }

    // team operation on a member: 3 kick, 4 promote, 5 follow, 7 unfollow
    public void sendTeamOperation(byte op, int memberId) {
        frame(3073).i8(op).i32(memberId).send();
    }

    // leaves the team
    public void leaveTeam() {
        frame(3072).send();
    }

    // partner request: 3 summon, 4 teleport to partner
    public void sendPartnerRequest(byte op) {
        frame(24606).i8(op).send();
    }

    // answers an invitation (1 accept, 0 refuse); the friend request's name (3074, the named-dialog branch of confirms) ends with it
    public void showPanel(byte answer) {
        GameState.getInstance().playerName = null;
        frame(24607).i8(answer).send();
    }

    // selects an NPC as target
    public void sendTargetRequest(int npcId) {
        frame(24608).i32(npcId).send();
    }

    // a record linked in chat
    public void requestRecord(int recordId) {
        frame(24609).i32(recordId).send();
    }

    // ---- trade, stall, shop ----

    // puts an item (or a shop item) into the trade
    public void addTradeItem(int mode, int itemId, int slot, int count) {
        frame(24610).i32(mode).i32(itemId).i16(slot).i16(count).send();
    }

    // takes an item out of the trade
    public void removeTradeItem(int itemId, int cell) {
        frame(24611).i32(itemId).i16(cell).send();
    }

    // locks the own side of the trade
    public void lockTrade() {
        frame(24612).send();
    }

    // gold offered in the trade
    public void setGold(int amount) {
        frame(24613).i32(amount).send();
    }

    // accepts the trade with a partner
    public void setScroll(int partnerId, int scroll) {
        frame(24614).i32(partnerId).i32(scroll).send();
    }

    // opens the own stall: its name, then the goods set up on it (item id, count, total price)
    public void openStall() {
        java.util.Hashtable goods = GameState.getInstance().shopList;
        Frame f = frame(24615).utf(PanelManager.getInstance().playerName == null ? "" : PanelManager.getInstance().playerName).i8(goods.size());
        for (java.util.Enumeration e = goods.elements(); e.hasMoreElements();) {
            SaveRecord r = (SaveRecord) e.nextElement();
            f.i32(r.attributeBits).i16(r.stackLimit).i32(r.parentId);
        }
        f.send();
    }

    // takes an item off the stall
    public void removeStallItem(int cell, int itemId) {
        frame(24616).i16(cell).i32(itemId).send();
    }

    // shop of the selected player
    public void requestShop() {
        frame(24617).i32(GameState.getInstance().selectedPlayer.id).send();
    }

    // page of the shop
    public void openShopPage(byte page) {
        frame(24618).i8(page).send();
    }

    // mall goods (points prices) from page
    public void openShopList(int page) {
        frame(23847).i16(page).send();
    }

    // mall list
    public void openList() {
        frame(23840).send();
    }

    // goods of a task or shop row
    public void openGoods(int id) {
        frame(24619).i32(id).send();
    }

    // shop item detail
    public void requestDetail(String title, int page) {
        frame(24620).utf(title).i32(page).send();
    }

    // item of a list
    public void requestItem(int itemId) {
        frame(24621).i16(itemId).send();
    }

    // list of a type (itemCode) or all (-1)
    public void requestList(byte op, int code) {
        frame(24622).i8(op).i32(code).send();
    }

    // tab of a list
    public void requestTab(byte tab) {
        frame(24623).i8(tab).send();
    }

    // cell info of a grid
    public void requestCellInfo() {
        frame(24624).send();
    }

    // the pending inlay (PanelManager 11 then 39): the bag item, its socket, the gem's bag cell
    public void sendPending() {
        GameState gs = GameState.getInstance();
        frame(24625).i8(gs.selectedBagSlot).i8(gs.selectedCell).i8(gs.listCursor.getCellIndex()).send();
    }

    // payment order (the billing stand-in answers unpaid)
    public void submitOrder(byte type, String code, String name, int price, int count, String note, String tag) {
        frame(24626).i8(type).utf(code).utf(name).i32(price).i32(count).utf(note).utf(tag).send();
    }

    // product picture with a pay code
    public void showProductPicWithCode(int type, String payCode, String account, String color, String channel) {
        frame(24627).i32(type).utf(payCode).utf(account).utf(color).utf(channel).send();
    }

    // product picture
    public void showProductPic(int type, String account, String color, String channel) {
        frame(24628).i32(type).utf(account).utf(color).utf(channel).send();
    }

    // ---- quests, skills, scenes, activities ----

    // quest operation: 1/2 before the quest panel, 3 detail
    public void sendQuestOperation(byte op, int questId) {
        frame(24629).i8(op).i32(questId).send();
    }

    // teleports to a quest target
    public void requestTeleport(byte op, int questId) {
        frame(24630).i8(op).i32(questId).send();
    }

    // accepts a task
    public void acceptTask(int taskId) {
        frame(24631).i32(taskId).send();
    }

    // a task entry
    public void requestTask(int entryId, int subId) {
        frame(24632).i32(entryId).i32(subId).send();
    }

    // skill detail
    public void openSkill(byte op, int skillId) {
        frame(24633).i8(op).i32(skillId).send();
    }

    // answers a request row (a friend request's name ends with it, as in showPanel) or upgrades a skill
    public void sendChoice(int id, byte choice) {
        GameState.getInstance().playerName = null;
        frame(24634).i16(id).i8(choice).send();
    }

    // scene request: 0 open map, 1 enter, 2 switch, 3 leave, 4 transfer data, 7 region change
    public void sendSceneRequest(byte op, int a, int b, int c) {
        frame(10775).i8(op).i32(a).i32(b).i32(c).send();
    }

    // notice board page
    public void showMessage(String id, int page) {
        frame(19728).utf(id).i16(page).send();
    }

    // a notice
    public void openNotice(int id) {
        frame(24635).i32(id).send();
    }

    // details panel
    public void openDetail(byte op) {
        frame(24636).i8(op).send();
    }

    // reward list
    public void openReward(byte op) {
        frame(24638).i8(op).send();
    }

    // claims an event reward
    public void showStat(byte op, int rewardId) {
        frame(24639).i8(op).i32(rewardId).send();
    }

    // action list
    public void openAction(byte op) {
        frame(24640).i8(op).send();
    }

    // activity overview
    public void showOverview() {
        frame(24641).send();
    }

    // an activity
    public void openActivity(int id) {
        frame(24642).i32(id).send();
    }

    // server-defined player operations: op 0 the category tree (23841), op 1 the players of type/category (23844)
    public void open(byte op, int type, int category, int a, int b) {
        frame(24643).i8(op).i8(type).i8(category).i8(a).i8(b).send();
    }

    // a record group
    public void showGroup(int count, byte mode, int recordId) {
        frame(24644).i32(count).i8(mode).i32(recordId).send();
    }

    // a tab of a grouped list
    public void setTab(int group, int index) {
        frame(24645).i16(group).i16(index).send();
    }

    // action on a stage or cell
    public void sendAction(int a, int kind, int b, int c) {
        frame(24646).i32(a).i8(kind).i32(b).i32(c).send();
    }

    // confirms a bag menu action
    public void sendAction(int op, int keyCode) {
        frame(24647).i8(op).i8(keyCode).send();
    }

    // picks an entry of a server list
    public void selectIndex(int id) {
        frame(24648).i32(id).send();
    }

    // dialog answer with the player name
    public void openNamedDialog(int sessionId, int type, int value, int index, String name) {
        frame(24649).i32(sessionId).i8(type).i32(value).i8(index).utf(name).send();
    }

    // dialog answer with number and count
    public void openPanel(int sessionId, int number, int count, byte op) {
        frame(24650).i32(sessionId).i32(number).i32(count).i8(op).send();
    }

    // dialog answer
    public void openDialog(int sessionId, int type, int value, byte op) {
        frame(24651).i32(sessionId).i8(type).i32(value).i8(op).send();
    }

    // switches the selection mode
    public void switchMode(byte mode) {
        frame(24652).i8(mode).send();
    }

    // the server choices arrived
    public void refresh() {
        frame(24654).send();
    }

    // the activity list is empty
    public void hideAll() {
        frame(24655).send();
    }

    // closes all panels on the server side
    public void closeAll() {
        frame(24656).send();
    }

    // closes the menu
    public void closeMenu() {
        frame(24657).send();
    }

    // closes the panels before leaving
    public void closePanels() {
        frame(24658).send();
    }

    // resets the server-side state after a system message
    public void resetState() {
        frame(24659).send();
    }

    // ---- world (ActionManager, DialogManager) ----

    // one step to (x, y), dir 1 up 2 down 3 left 4 right
    public void move(byte dir, byte x, byte y) {
        frame(24673).i8(dir).i8(x).i8(y).send();
    }

    // uses the shortcut in slot on a target (-1 none)
    public void useShortcut(byte slot, int targetId) {
        frame(24674).i8(slot).i32(targetId).send();
    }

    // stores a skill (1), item (2) or action (3) in a shortcut slot
    public void saveShortcut(byte slot, byte kind, int id) {
        frame(24675).i8(slot).i8(kind).i32(id).send();
    }

    // the text of an item; the answer is 1043
    public void requestItemDetail(int itemId) {
        frame(1043).i32(itemId).send();
    }

    // switches automatic battle; the answer is 7200
    public void setAutoBattle(byte on) {
        frame(7200).i8(on).send();
    }

    // answers a dialog that has no request of its own (choice 1 yes, 0 no, or the picked index)
    public void answerDialog(byte id, byte sub, byte choice, int arg) {
        frame(24676).i8(id).i8(sub).i8(choice).i32(arg).send();
    }

    // ---- forms ----

    // chat: channel 0 private (to name), else the channel
    public void send(String text, byte channel, String name) {
        frame(7681).utf(text).i8(channel).utf(name).send();
    }

    // NPC input form
    public void send(int contextId, int category, int actionId, int row, int selectedId, int value, int amount, String input, String a, String b) {
        frame(24660).i32(contextId).i8(category).i32(actionId).i8(row).i32(selectedId).i32(value).i32(amount).utf(input).utf(a).utf(b).send();
    }

    // NPC input form with text only
    public void send(int contextId, int category, int actionId, String input) {
        frame(24661).i32(contextId).i8(category).i32(actionId).utf(input).send();
    }

    // NPC input form with row and amount
    public void send(int contextId, int category, int actionId, int row, int amount, String input, String a, String b) {
        frame(24662).i32(contextId).i8(category).i32(actionId).i8(row).i32(amount).utf(input).utf(a).utf(b).send();
    }

    // NPC input form with row
    public void send(int contextId, int category, int actionId, int row, String input) {
        frame(24663).i32(contextId).i8(category).i32(actionId).i8(row).utf(input).send();
    }

    // generic form fields
    public void send(int slotType, int category, int actionId, String[] values) {
        Frame frame = frame(24664).i16(slotType).i8(category).i32(actionId).i8(values.length);
        for (int i = 0; i < values.length; i++) {
            frame.utf(values[i]);
        }
        frame.send();
    }

    // edits a text
    public void post(String current, String text) {
        frame(24665).utf(current).utf(text).send();
    }

    // asks a question of category (1-based)
    public void send(byte category, String text) {
        frame(24666).i8(category).utf(text).send();
    }

    // mail form
    public void send(String key, String amount, String note, int row) {
        frame(24667).utf(key).utf(amount).utf(note).i16(row).send();
    }

    // name / value / remark form
    public void update(String name, String value, String remark) {
        frame(24668).utf(name).utf(value).utf(remark).send();
    }

    // bean exchange with captcha
    public void send(String arg, int a, int b, int clientId, String extra, int points, String captcha, String text) {
        frame(24669).utf(arg).i32(a).i32(b).i32(clientId).utf(extra).i32(points).utf(captcha).utf(text).send();
    }

    // text with a kind
    public void post(byte kind, String text) {
        frame(24670).i8(kind).utf(text).send();
    }

    // posts a text
    public void post(String text) {
        frame(24672).utf(text).send();
    }
}
