// The emote picker, the chat log per channel with its row actions, the guild panel (34) and the server-defined player operations as a user runs them against the stand-in server, with other players.
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.option;
import static unnamed.Game.options;
import static unnamed.Game.rowOption;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Drives the running client through the chat log, emote picker, guild panel and server-defined
 * player operations. A single world entry in enterWorld is shared by every test in the class, so
 * each test ends by closing the forms and windows it opened. Each test opens its own OtherPlayer
 * connections to send messages into the client and read what the client sends, and closes those
 * sockets in a finally block. Most steps press keys and then poll a Game.Condition until the
 * expected panel state, layer or field value appears. The helpers pick rows by player name, move
 * the cursor, and read dialog and message-box text.
 */
public class GuildPartnerTest {
    @BeforeClass
    public static void enterWorld() throws Exception {
        Game.enterWorld("帮众");
    }

    /**
     * Uses DataOutputStream.writeUTF, so the bytes are a two-byte big-endian length followed by
     * the modified UTF-8 text; "ab" gives {0, 2, 'a', 'b'}. This is the payload layout the tests
     * use when sending a player name.
     */
    private static byte[] utf(String s) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        new DataOutputStream(b).writeUTF(s);
        return b.toByteArray();
    }

    /**
     * The question must already have been triggered. The helper waits for layer 7 with dialog
     * state 1, checks that the dialog text contains text (a failure message shows the whole text),
     * then accepts with FIRE.
     */
    private static void confirm(String text) throws InterruptedException {
        Game.waitFor("confirmation", new Game.Condition() {
            public boolean holds() {
                return Game.open(7) && DialogManager.getInstance().state == 1;
            }
        });
        assertTrue(Game.dialogText(), Game.dialogText().indexOf(text) >= 0);
        Game.press(Game.FIRE);
    }

    /**
     * Returns the index of the first PartyMember in listItems with that name, or -1 when the list
     * is null or has no such name. Every element is cast to PartyMember.
     */
    private static int row(String name) {
        java.util.Vector v = GameState.getInstance().listItems;
        for (int i = 0; v != null && i < v.size(); i++) {
            if (((PartyMember) v.elementAt(i)).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Steps the selection toward the named row with UP or DOWN, comparing it against the current
     * index each time. The ten-press cap ends the loop for a missing name (-1) or a far row, and
     * the assert then fails. From row 0 to row 2 this takes two DOWN presses.
     */
    private static void select(String name) throws InterruptedException {
        int to = row(name);
        for (int i = 0; i < 10 && PanelManager.getInstance().getSelectedIndex() != to; i++) {
            Game.press(PanelManager.getInstance().getSelectedIndex() > to ? Game.UP : Game.DOWN);
        }
        assertEquals(to, PanelManager.getInstance().getSelectedIndex());
    }

    /**
     * Reads the private "lines" array of MessageBox through Game.field and joins it with no
     * separator. It gives "" while no box or no lines exist, so a contains-check in a wait keeps
     * failing until the text shows.
     */
    private static String boxText() {
        String[] lines = MessageBox.getInstance() == null ? null : (String[]) Game.field(MessageBox.getInstance(), "lines");
        return lines == null ? "" : String.join("", lines);
    }

    /**
     * Menu path (3, 5) opens the guild panel. The wait needs state 34, exactly rows entries and
     * layer 4 closed, so the row count also proves that a member has joined or left.
     */
    private static void guildPanel(final int rows) throws InterruptedException {
        Game.menu(3, 5);
        Game.waitFor("guild panel with " + rows + " rows", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == 34 && GameState.getInstance().listItems != null
                        && GameState.getInstance().listItems.size() == rows && !Game.open(4);
            }
        });
    }

    // a chat message of the other player on channel ch (0: to the user)
    private static void say(OtherPlayer other, String text, int ch) throws Exception {
        // Message 7681 from the other player carries the text, the channel byte and a recipient
        // name. The name field is always written, and it is empty unless the channel is 0.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeUTF(text);
        o.writeByte(ch);
        o.writeUTF(ch == 0 ? Avatar.player.name : "");
        other.send(7681, b.toByteArray(), -1);
    }

    /**
     * Each log entry is itself a Vector whose first element is the PartyMember holding the line's
     * fields. Index 0 is the newest line, as the wait at 106 shows with the last sent line on top.
     */
    private static PartyMember line(java.util.Vector log, int i) {
        return (PartyMember) ((java.util.Vector) log.elementAt(i)).elementAt(0);
    }

    /**
     * Moves categoryIndex with RIGHT or LEFT, at most ten presses, then asserts the tab was
     * reached.
     */
    private static void tab(int to) throws InterruptedException {
        for (int i = 0; i < 10 && GameState.getInstance().categoryIndex != to; i++) {
            Game.press(GameState.getInstance().categoryIndex < to ? Game.RIGHT : Game.LEFT);
        }
        assertEquals(to, GameState.getInstance().categoryIndex);
    }

    @Test
    public void j57ChatLogPerChannelAndRowActions() throws Exception {
        final OtherPlayer other = new OtherPlayer();
        try {
            // Four lines go out on channels 0 (private to the user), 2, 10 and 11. Sent in this
            // order, the broadcast line "喇叭" ends up newest.
            say(other, "你好", 0);
            say(other, "大家好", 2);
            say(other, "看#S2F0[一把好剑]", 10);
            say(other, "喇叭", 11);
            // memberList is tab 0 and collects every channel, so it needs four lines with the
            // broadcast on top.
            Game.waitFor("four lines in the log", new Game.Condition() {
                public boolean holds() {
                    return GameState.getInstance().memberList != null && GameState.getInstance().memberList.size() >= 4
                            && line(GameState.getInstance().memberList, 0).text.indexOf("喇叭") >= 0;
                }
            });
            // each line also in its channel's tab: private 6, channel 2 -> 3, 10 -> 2, others -> 7
            assertEquals(other.nick, line(GameState.getInstance().careerList, 0).name);
            // A private line keeps its recipient in note, and its sender in name.
            assertEquals(Avatar.player.name, line(GameState.getInstance().careerList, 0).note);
            assertTrue(line(GameState.getInstance().nearbyList, 0).text.indexOf("大家好") >= 0);
            // The text after "#S" in the channel-10 line is kept as the line's photo field.
            assertEquals("2F0[一把好剑]", line(GameState.getInstance().friendList, 0).photo);
            // rank holds the line's origin channel, 11 for the broadcast.
            assertEquals(11, line(GameState.getInstance().blockList, 0).rank);
            // Menu path (3, 0, 1) opens the chat log, panel state 42.
            Game.menu(3, 0, 1);
            Game.waitFor("chat log", new Game.Condition() {
                public boolean holds() {
                    return PanelManager.getInstance().getState() == 42 && !Game.open(4);
                }
            });
            tab(0);
            // a line arriving while the log is open
            say(other, "又来了", 2);
            // The open log also takes new lines at the top, so "又来了" becomes row 0 of tab 0.
            Game.waitFor("the new line on top", new Game.Condition() {
                public boolean holds() {
                    return line(GameState.getInstance().memberList, 0).text.indexOf("又来了") >= 0;
                }
            });
            // The broadcast line is now second, below "又来了", and one DOWN selects it.
            Game.press(Game.DOWN);
            // a broadcast row (origin 11): only channel set-up and clearing the tab
            String[] items = options();
            // A broadcast row offers only two options. endsWith lets text come before each label
            // in the option list.
            assertEquals(2, items.length);
            assertTrue(items[0].endsWith(PanelManager.getInstance().label109) && items[1].endsWith(PanelManager.getInstance().label106));
            // RIGHT_SOFT closes the option list without choosing.
            Game.press(Game.RIGHT_SOFT);
            // a player's row: whisper him
            tab(3);
            // The whisper form (state 41) opens with the sender's nick already in currentText, as
            // the next assert checks.
            rowOption(PanelManager.getInstance().label71);
            Game.waitFor("whisper form", new Game.Condition() {
                public boolean holds() {
                    return EffectManager.instance != null && EffectManager.instance.state == 41;
                }
            });
            assertEquals(other.nick, Game.field(EffectManager.instance, "currentText"));
            // The form's own cancel command is read by reflection and fired directly, which
            // returns to the log.
            EffectManager.instance.commandAction((Command) Game.field(EffectManager.instance, "cancelCommand"), EffectManager.instance);
            // add the sender as a friend: the server asks him (3074)
            Game.waitFor("chat log again", new Game.Condition() {
                public boolean holds() {
                    return PanelManager.getInstance().getState() == 42 && Game.open(3) && !Game.open(5);
                }
            });
            rowOption(ActionManager.getInstance().addFriendLabel);
            // Choosing add friend makes the other player's connection receive 3074, whose first
            // UTF is the user's name.
            assertEquals(Avatar.player.name, other.read(3074).readUTF());
            // filter: the chat form on the tab's channel (tab 3 -> channel 2)
            Game.waitFor("chat log again", new Game.Condition() {
                public boolean holds() {
                    return PanelManager.getInstance().getState() == 42 && Game.open(3) && !Game.open(5);
                }
            });
            rowOption(PanelManager.getInstance().label108);
            Game.waitFor("chat form", new Game.Condition() {
                public boolean holds() {
                    return EffectManager.instance != null && EffectManager.instance.state == 40;
                }
            });
            // The chat form opened from tab 3 has its channel preset to 2, held in optionIndex.
            assertEquals(2, GameState.getInstance().optionIndex);
            EffectManager.instance.commandAction((Command) Game.field(EffectManager.instance, "cancelCommand"), EffectManager.instance);
            Game.waitFor("chat log again", new Game.Condition() {
                public boolean holds() {
                    return PanelManager.getInstance().getState() == 42 && Game.open(3) && !Game.open(5);
                }
            });
            // a row with a link: 定位 shows the linked text
            tab(2);
            // Tab 2 holds the channel-10 line with the link, and label110 shows the linked text in
            // the message box.
            rowOption(PanelManager.getInstance().label110);
            Game.waitFor("the link", new Game.Condition() {
                public boolean holds() {
                    return boxText().indexOf("一把好剑") >= 0;
                }
            });
            // Closes the message box.
            Game.press(Game.RIGHT_SOFT);
            // clearing tab 0 from the broadcast row (the second)
            tab(0);
            Game.press(Game.DOWN);
            // On tab 0 the broadcast row is second again, and label106 clears the tab.
            rowOption(PanelManager.getInstance().label106);
            Game.waitFor("tab 0 cleared", new Game.Condition() {
                public boolean holds() {
                    // Clearing sets memberList to null rather than emptying it. The next assert
                    // shows that another tab's list (careerList) survives.
                    return GameState.getInstance().memberList == null;
                }
            });
            assertTrue(GameState.getInstance().careerList != null);
        } finally {
            // Closing in finally releases the other player's connection even when an assert fails.
            other.socket.close();
        }
    }

    @Test
    public void j55EmotePickerPutsTheFaceAtTheCaret() throws Exception {
        // Menu path (3, 0, 0) opens the chat form, state 40.
        Game.menu(3, 0, 0);
        Game.waitFor("chat form", new Game.Condition() {
            public boolean holds() {
                return EffectManager.instance != null && EffectManager.instance.state == 40;
            }
        });
        TextField text = (TextField) Game.field(EffectManager.instance, "mainField");
        // The face is inserted after this text, which the assert at 223 checks as "你好#F7".
        text.setString("你好");
        // extraCommand is the form's command that opens the emote picker on layer 11.
        EffectManager.instance.commandAction((Command) Game.field(EffectManager.instance, "extraCommand"), EffectManager.instance);
        Game.waitFor("emote picker (layer 11)", new Game.Condition() {
            public boolean holds() {
                return Game.open(11);
            }
        });
        // RIGHT then DOWN moves from the picker's starting face to the one written as "#F7", and
        // FIRE inserts it.
        Game.press(Game.RIGHT);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitFor("the form again", new Game.Condition() {
            public boolean holds() {
                return !Game.open(11) && EffectManager.instance.state == 40;
            }
        });
        assertEquals("你好#F7", ((TextField) Game.field(EffectManager.instance, "mainField")).getString());
        // Cancels the chat form so later tests start from the world.
        EffectManager.instance.commandAction((Command) Game.field(EffectManager.instance, "cancelCommand"), EffectManager.instance);
    }

    @Test
    public void j66ServerDefinedPlayerOperations() throws Exception {
        final OtherPlayer other = new OtherPlayer();
        try {
            // 人物 -> 状态: the server's categories (23841) replace the menu (-15); the first one lists the players (PM -51)
            Game.menu(0, 3);
            Game.waitFor("categories", new Game.Condition() {
                public boolean holds() {
                    return MenuPanel.getInstance().menuType == -15 && Game.open(4);
                }
            });
            Game.pick(0);
            // The player list is ready when state is -51, itemCount matches nearbyPlayers and
            // layer 4 is closed.
            Game.waitFor("players", new Game.Condition() {
                public boolean holds() {
                    return PanelManager.getInstance().getState() == -51 && GameState.getInstance().nearbyPlayers != null
                            && PanelManager.getInstance().itemCount == GameState.getInstance().nearbyPlayers.size() && !Game.open(4);
                }
            });
            assertEquals("等级", GameState.getInstance().columnTitles[0]);
            java.util.Vector players = GameState.getInstance().nearbyPlayers;
            // me and him start at 0 and keep that index if a name is missing. Each ternary keeps
            // the earlier value unless the row matches.
            int me = 0, him = 0;
            for (int i = 0; i < players.size(); i++) {
                me = ((PartyMember) players.elementAt(i)).name.equals(Avatar.player.name) ? i : me;
                him = ((PartyMember) players.elementAt(i)).name.equals(other.nick) ? i : him;
            }
            // not oneself as a friend
            for (int i = 0; i < 10 && PanelManager.getInstance().getSelectedIndex() != me; i++) {
                Game.press(PanelManager.getInstance().getSelectedIndex() > me ? Game.UP : Game.DOWN);
            }
            // Adding oneself as a friend is refused with a toast.
            rowOption("加为好友");
            Game.toast("不能加自己为好友");
            // the other's details, then a gift of 100 gold chosen on the second level
            for (int i = 0; i < 10 && PanelManager.getInstance().getSelectedIndex() != him; i++) {
                Game.press(PanelManager.getInstance().getSelectedIndex() > him ? Game.UP : Game.DOWN);
            }
            // The details dialog (layer 7, state 1) starts with the other player's nick, and FIRE
            // closes it.
            rowOption("查看信息");
            Game.waitFor("his details", new Game.Condition() {
                public boolean holds() {
                    return Game.open(7) && DialogManager.getInstance().state == 1 && Game.dialogText().startsWith(other.nick);
                }
            });
            Game.press(Game.FIRE);
            // The gift has two levels, 赠送金币 and then the amount. The other player's connection
            // must then receive a 23809 message.
            rowOption("赠送金币");
            option("100金币");
            Game.toast("你赠送了" + other.nick + "100金币");
            assertTrue(other.read(23809) != null);
            // 交易 asks him (23812 kind 1); his client takes it (24614) and the trade window opens on both sides
            rowOption("交易");
            // The trade request reaches the other player as 23812 with kind byte 1 and then the
            // user's name.
            java.io.DataInputStream asked = other.read(23812);
            assertEquals(1, asked.readByte());
            assertEquals(Avatar.player.name, asked.readUTF());
            // His acceptance (24614) carries the user's id and an int 0, and the first byte of the
            // stream that send returns must be 2.
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(b);
            o.writeInt(Avatar.player.id);
            o.writeInt(0);
            assertEquals(2, other.send(24614, b.toByteArray(), 23812).readByte());
            Game.waitFor("the trade window", new Game.Condition() {
                public boolean holds() {
                    return Game.open(7) && DialogManager.getInstance().state == 9;
                }
            });
            // gold typed by keys into the trade's number input (the player list under it) closes into the trade window
            Game.press(Game.FIRE);
            option("输入金币");
            Game.press('5');
            Game.press('0');
            Game.press(Game.FIRE);
            Game.waitFor("the gold offered, the trade window back", new Game.Condition() {
                public boolean holds() {
                    // panel becoming null shows the player list under the input has closed, while
                    // dialog state 9 keeps the trade window open.
                    return GameState.getInstance().gold == 50 && Game.field(DialogManager.getInstance(), "panel") == null
                            && DialogManager.getInstance().state == 9 && Game.open(7);
                }
            });
            // RIGHT_SOFT leaves the trade window.
            Game.press(Game.RIGHT_SOFT);
        } finally {
            other.socket.close();
        }
    }

    @Test
    public void j62GuildJoinManageUpgradeQuit() throws Exception {
        final OtherPlayer master = new OtherPlayer();
        final OtherPlayer other = new OtherPlayer();
        try {
            // without a guild the menu entry refuses
            Game.menu(3, 5);
            Game.toast("你没有加入任何帮派");
            // another player founds a guild at the village head (创建帮派), invites the user to a team, then to the guild;
            // the user refuses the team and accepts the guild, which waits in the request list meanwhile
            master.send(24608, new byte[] {0, 0, 7, (byte) 209}, -1);
            master.send(24589, new byte[8], -1);
            master.send(24672, utf(Avatar.player.name), -1);
            Game.waitFor("the team invitation", new Game.Condition() {
                public boolean holds() {
                    return Game.open(7) && DialogManager.getInstance().state == 1 && Game.dialogText().indexOf("队伍") >= 0;
                }
            });
            // The guild invitation arrives while the team question is open, so it waits as the
            // single entry in requestItems.
            master.send(24603, utf(Avatar.player.name), -1);
            Game.waitFor("the guild invitation waiting", new Game.Condition() {
                public boolean holds() {
                    return GameState.getInstance().requestItems != null && GameState.getInstance().requestItems.size() == 1;
                }
            });
            // RIGHT_SOFT refuses the team, which brings up the request list (dialog state 14).
            // FIRE opens it and choose(0) accepts the guild.
            Game.press(Game.RIGHT_SOFT);
            Game.waitFor("the request list", new Game.Condition() {
                public boolean holds() {
                    return Game.open(7) && DialogManager.getInstance().state == 14;
                }
            });
            Game.press(Game.FIRE);
            Game.choose(0);
            Game.waitFor("a member", new Game.Condition() {
                public boolean holds() {
                    // Joining gives the guild name master.nick + "帮" and rank 1. teamRole 0 shows
                    // the refused team left no trace.
                    return Avatar.player.guildName.equals(master.nick + "帮") && Avatar.player.guildRank == 1;
                }
            });
            assertEquals(0, Avatar.player.teamRole);
            guildPanel(2);
            // The master's row has type 3, and a member's row has type 1 (see 402).
            assertEquals(3, ((PartyMember) GameState.getInstance().listItems.elementAt(row(master.nick))).type);
            // a member may not manage: no 帮派管理 on the master's row; guild info shows the master and the funds
            select(master.nick);
            // A rank-1 member's options on the master's row lack label84, the management entry.
            assertFalse(Arrays.asList(options()).contains(PanelManager.getInstance().label84));
            Game.press(Game.RIGHT_SOFT);
            rowOption(PanelManager.getInstance().label82);
            Game.waitFor("guild info", new Game.Condition() {
                public boolean holds() {
                    return boxText().indexOf("帮主：" + master.nick) >= 0;
                }
            });
            // The guild info box lists the master and funds of 1000, which the upgrade at 417
            // spends from.
            assertTrue(boxText(), boxText().indexOf("资金：1000") >= 0);
            // the master leaves: the user leads, the open panel is refreshed (2567)
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            new DataOutputStream(b).write(new byte[] {0, 0, 0, 0, 0, 0});
            master.send(24604, b.toByteArray(), -1);
            guildPanel(1);
            assertEquals(3, Avatar.player.guildRank);
            // invite by name (form 20), the other accepts
            rowOption(PanelManager.getInstance().label80);
            Game.waitFor("invite form", new Game.Condition() {
                public boolean holds() {
                    return EffectManager.instance != null && EffectManager.instance.state == 20;
                }
            });
            ((TextField) Game.field(EffectManager.instance, "nameField")).setString(other.nick);
            EffectManager.instance.commandAction((Command) Game.field(EffectManager.instance, "okCommand"), EffectManager.instance);
            // The other player's connection may get other 23809 messages first, so the loop skips
            // until one whose first byte is 2, the invitation.
            java.io.DataInputStream q = other.read(23809);
            while (q.readByte() != 2) {
                q = other.read(23809);
            }
            assertTrue(q.readUTF().startsWith(Avatar.player.name + " 邀请你加入帮派"));
            // The other player's reply 24676, with its payload as it stands, makes him a member,
            // and the panel grows to two rows.
            other.send(24676, new byte[] {102, 3, 1, 0, 0, 0, 0}, -1);
            guildPanel(2);
            // the guild channel (4) reaches the members only: its chat log tab 4
            say(other, "帮派频道", 4);
            Game.waitFor("guild chat in tab 4", new Game.Condition() {
                public boolean holds() {
                    return GameState.getInstance().allianceList != null && line(GameState.getInstance().allianceList, 0).text.indexOf("帮派频道") >= 0;
                }
            });
            // promote, then demote, then kick the other, each confirmed
            select(other.nick);
            rowOption(PanelManager.getInstance().label84);
            option(PanelManager.getInstance().promoteViceLabel);
            confirm("设为副帮主");
            Game.waitFor("a vice master", new Game.Condition() {
                public boolean holds() {
                    // type 2 marks the vice master and type 1 (at 402) a plain member again.
                    return row(other.nick) >= 0 && ((PartyMember) GameState.getInstance().listItems.elementAt(row(other.nick))).type == 2;
                }
            });
            select(other.nick);
            rowOption(PanelManager.getInstance().label84);
            option(PanelManager.getInstance().demoteLabel);
            confirm("设为帮众");
            Game.waitFor("a member again", new Game.Condition() {
                public boolean holds() {
                    return row(other.nick) >= 0 && ((PartyMember) GameState.getInstance().listItems.elementAt(row(other.nick))).type == 1;
                }
            });
            select(other.nick);
            rowOption(PanelManager.getInstance().label84);
            option(PanelManager.getInstance().kickMemberLabel);
            confirm("踢出帮派");
            Game.waitFor("the other gone", new Game.Condition() {
                public boolean holds() {
                    // After the kick only the user's row is left, so the management steps below
                    // need no selection.
                    return row(other.nick) < 0 && GameState.getInstance().listItems.size() == 1;
                }
            });
            // upgrade: level 2 for 500 of the 1000 funds, then level 3 costs more than is left
            rowOption(PanelManager.getInstance().label84);
            option(PanelManager.getInstance().upgradeGuildLabel);
            // Level 2 costs 500, so the 1000 funds drop to 500, as the wait checks.
            confirm("升级帮派为2级（30人）花费500金币");
            Game.waitFor("level 2", new Game.Condition() {
                public boolean holds() {
                    return Avatar.player.guildLevel == 2 && Avatar.player.guildFunds == 500;
                }
            });
            rowOption(PanelManager.getInstance().label84);
            option(PanelManager.getInstance().upgradeGuildLabel);
            // Level 3 costs 2000 but only 500 is left. The confirmation is still accepted, and
            // only then does the funds toast refuse it.
            confirm("升级帮派为3级（50人）花费2000金币");
            Game.toast("帮派资金不足");
            // quit, confirmed
            rowOption(PanelManager.getInstance().label83);
            // The quit confirmation names the guild. Afterwards guildName is "" and guildRank is
            // 0.
            confirm("你确定要退出" + Avatar.player.guildName);
            Game.waitFor("no guild", new Game.Condition() {
                public boolean holds() {
                    return Avatar.player.guildName.equals("") && Avatar.player.guildRank == 0;
                }
            });
        } finally {
            // Both connections are closed even when a step fails.
            master.socket.close();
            other.socket.close();
        }
    }
}
