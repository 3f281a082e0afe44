// Chat and the social panels as a user runs them against the stand-in server.
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.choose;
import static unnamed.Game.pick;
import static unnamed.Game.option;
import static unnamed.Game.toast;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The tests run in name order, and later ones depend on earlier ones: j56j58 deletes the friend it
 * made, so j58AddAFriendByNameWhoAccepts can wait for an empty friend list, and that test's new
 * friend is why j58BlacklistTabAddsByNameAtOnce accepts any row count.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SocialTest {
    /**
     * Enters the world once for the whole class, so every test shares the same character and
     * server state.
     */
    @BeforeClass
    public static void enterWorld() throws Exception {
        Game.enterWorld("勇士");
    }


    /**
     * Runs before each test, so every test starts from the world view whatever the previous one
     * left open; tests also call it mid-way to close a panel before opening the next.
     */
    @Before
    public void onlyTheWorld() throws InterruptedException {
        Game.onlyTheWorld();
    }


    // a private part of the open form (its fields and commands)
    private static Object form(String name) throws Exception {
        // getDeclaredField finds only fields declared on EffectManager itself, and setAccessible
        // lets the test read the private ones; a wrong name throws NoSuchFieldException and fails
        // the test.
        java.lang.reflect.Field f = EffectManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(EffectManager.instance);
    }

    /**
     * Polls until a form instance exists and its state matches; the tests use 40 for chat, 41 for
     * a whisper, -37 for mail, -44 for a notice and 20 for entering a name.
     */
    private static void formOpen(final int state) throws InterruptedException {
        Game.waitFor("form " + state, new Game.Condition() {
            public boolean holds() {
                return EffectManager.instance != null && EffectManager.instance.state == state;
            }
        });
    }

    /**
     * Calls the form's handler directly with the named Command, as if the user chose it, then
     * sleeps 300 ms because callers check the ticker or form state right afterwards without
     * waiting.
     */
    private static void command(String name) throws Exception {
        EffectManager.instance.commandAction((Command) form(name), EffectManager.instance);
        Thread.sleep(300);
    }

    /**
     * Waits until element 0 of the message log, the newest line, contains text, and returns that
     * whole line so callers can check the rest of it.
     */
    private static String chatLine(final String text) throws InterruptedException {
        Game.waitFor("chat line " + text, new Game.Condition() {
            public boolean holds() {
                java.util.Vector v = GameState.getInstance().messages;
                return v != null && !v.isEmpty() && ((String) v.elementAt(0)).indexOf(text) != -1;
            }
        });
        return (String) GameState.getInstance().messages.elementAt(0);
    }

    @Test
    public void j55SpeakOnAChannelOthersHearIt() throws Exception {
        OtherPlayer other = new OtherPlayer();
        try {
            // Menu path 3, 0, 0 opens the chat form, state 40.
            Game.menu(3, 0, 0);
            formOpen(40);
            ChoiceGroup channels = (ChoiceGroup) form("optionGroup");
            // Without a guild or team the form offers four channels;
            // j55GuildAndTeamChannelsOnlyWhenThePlayerHasThem expects six with both.
            assertEquals(4, channels.size());
            EffectManager.instance.mainField.setString("大家好");
            // Channel 0 sends nothing here: the form stays at state 40 and shows a ticker; only
            // the send on channel 3 reaches the other client.
            channels.setSelectedIndex(0, true);
            command("okCommand");
            assertNotNull(EffectManager.instance.getTicker());
            assertEquals(40, EffectManager.instance.state);
            channels.setSelectedIndex(3, true);
            command("okCommand");
            // The other client reads a 7681 message as a byte, the sender's name and the text; the
            // byte read is 2 although index 3 was chosen in the form.
            DataInputStream heard = other.read(7681);
            assertEquals(2, heard.readByte());
            assertEquals(Avatar.player.name, heard.readUTF());
            assertEquals("大家好", heard.readUTF());
            chatLine("大家好");
            assertEquals(2, GameState.getInstance().optionIndex);
            // more lines than the log keeps: the newest is still shown on top
            for (int i = 0; i <= GameConfig.mapHeight; i++) {
                // The payload is the text, a byte 2 and an empty string, written in that order.
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                DataOutputStream o = new DataOutputStream(b);
                o.writeUTF("第" + i + "句");
                o.writeByte(2);
                o.writeUTF("");
                other.send(7681, b.toByteArray(), -1);
            }
            chatLine("第" + GameConfig.mapHeight + "句");
        } finally {
            // Closing the socket in finally removes the extra client even when an assertion fails.
            other.socket.close();
        }
    }

    // picks the option of the open list that holds label, by its digit key
    @Test
    public void j55LinkAnItemOfTheBag() throws Exception {
        // the second text opens a bracket that it does not close
        String[] texts = {"看", "[看"};
        // Runs the same flow twice: once with plain text and once with text that opens a bracket
        // before the item tag is added.
        for (int t = 0; t < texts.length; t++) {
            Game.menu(3, 0, 0);
            formOpen(40);
            EffectManager.instance.mainField.setString(texts[t]);
            // thirdCommand leaves the form for the bag panel, state 10, so the user can pick an
            // item to link.
            command("thirdCommand");
            Game.waitFor("the bag to pick from", new Game.Condition() {
                public boolean holds() {
                    return PanelManager.getInstance().getState() == 10 && GameState.getInstance().bagList != null && !GameState.getInstance().bagList.isEmpty();
                }
            });
            // DOWN moves into the bag grid, and FIRE opens the item's two-entry popup, where
            // label94 puts the item tag into the chat text.
            Game.press(Game.DOWN);
            Game.press(Game.FIRE);
            assertTrue(Game.open(5));
            assertEquals(2, ContextMenu.getInstance().items.length);
            option(PanelManager.getInstance().label94);
            Game.waitFor("the item tag in the text", new Game.Condition() {
                public boolean holds() {
                    return EffectManager.instance.mainField.getString().indexOf("]") != -1;
                }
            });
            // After the tag is added, the chat form is on screen again and busyState is back to 0,
            // so the form can send at once.
            assertEquals(EffectManager.instance, javax.microedition.lcdui.Display.getDisplay(game.CMidlet.getInstance()).getCurrent());
            assertEquals(0, GameState.getInstance().busyState);
            ((ChoiceGroup) form("optionGroup")).setSelectedIndex(3, true);
            command("okCommand");
            // In both rounds the sent line must contain the closing bracket of the tag.
            assertTrue(chatLine(texts[t]).indexOf("]") != -1);
        }
    }

    // the other player asks for friendship and the user accepts the request
    private static void befriend(OtherPlayer other) throws Exception {
        // The other client sends a friend request, FIRE accepts it, and reading the 24323 reply
        // means the server has handled the accept before the caller opens the list.
        Game.friendRequest(other);
        Game.press(Game.FIRE);
        other.read(24323);
    }

    /**
     * A negative rows skips the count check, and a null list counts as zero rows; for example,
     * friendList(0) passes when listItems is null.
     */
    private static void friendList(final int rows) throws Exception {
        Game.menu(3, 1);
        Game.waitFor("friend list", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == -31 && !GameCanvas.getInstance().isRunning
                        && (rows < 0 || (GameState.getInstance().listItems == null ? 0 : GameState.getInstance().listItems.size()) == rows);
            }
        });
    }

    @Test
    public void j56j58WhisperAFriendFromTheListThenDeleteIt() throws Exception {
        OtherPlayer other = new OtherPlayer();
        try {
            befriend(other);
            friendList(1);
            // The only row is the friend just added.
            assertEquals(other.nick, ((PartyMember) GameState.getInstance().listItems.elementAt(0)).name);
            Game.press(Game.FIRE);
            option(PanelManager.getInstance().label52);
            Game.waitFor("the friend's details", new Game.Condition() {
                public boolean holds() {
                    return boxText().indexOf("等级") >= 0;
                }
            });
            // RIGHT_SOFT closes the details box; the wait for a null instance makes sure the next
            // FIRE goes to the list and not to the box.
            Game.press(Game.RIGHT_SOFT);
            Game.waitFor("the box closed", new Game.Condition() {
                public boolean holds() {
                    return MessageBox.getInstance() == null;
                }
            });
            Game.press(Game.FIRE);
            option(PanelManager.getInstance().label71);
            formOpen(41);
            EffectManager.instance.mainField.setString("悄悄话");
            command("okCommand");
            // A whisper arrives as a 7681 message with byte 0, then the sender, the recipient and
            // the text; the public line in j55SpeakOnAChannelOthersHearIt has no recipient field.
            DataInputStream heard = other.read(7681);
            assertEquals(0, heard.readByte());
            assertEquals(Avatar.player.name, heard.readUTF());
            assertEquals(other.nick, heard.readUTF());
            assertEquals("悄悄话", heard.readUTF());
            chatLine("悄悄话");
            Game.press(Game.FIRE);
            option(PanelManager.getInstance().label64);
            // The mail form opens with the friend's name already in the recipient field.
            formOpen(-37);
            assertEquals(other.nick, ((TextField) form("nameField")).getString());
            ((TextField) form("secondaryField")).setString("你好");
            EffectManager.instance.mainField.setString("好友来信");
            command("okCommand");
            toast("邮件已发送");
            onlyTheWorld();
            friendList(1);
            delete();
            // Deleting the last friend leaves listItems null rather than empty, and that is the
            // state friendList(0) accepts in j58AddAFriendByNameWhoAccepts.
            Game.waitFor("friend deleted", new Game.Condition() {
                public boolean holds() {
                    return GameState.getInstance().listItems == null;
                }
            });
        } finally {
            other.socket.close();
        }
    }

    // the selected row's 删除 (option label91), its question confirmed
    private static void delete() throws Exception {
        // Used for both friend rows and mail rows: the option opens a question, and FIRE confirms
        // it.
        Game.press(Game.FIRE);
        option(PanelManager.getInstance().label91);
        Game.waitFor("delete confirm", new Game.Condition() {
            public boolean holds() {
                return Game.dialogShown();
            }
        });
        Game.press(Game.FIRE);
    }

    /**
     * Any failure, such as no box being open or no lines, yields an empty string, so the wait
     * conditions keep polling instead of throwing.
     */
    private static String boxText() {
        try {
            return java.util.Arrays.asList((String[]) Game.field(MessageBox.getInstance(), "lines")).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Unlike friendList, a null list never matches here, because the mail count must be met
     * exactly.
     */
    private static void mailBox(final int mails) throws Exception {
        Game.menu(3, 4);
        Game.waitFor(mails + " mails", new Game.Condition() {

            public boolean holds() {
                return PanelManager.getInstance().getState() == -36 && !GameCanvas.getInstance().isRunning
                        && GameState.getInstance().listItems != null && GameState.getInstance().listItems.size() == mails;
            }
        });
    }

    /**
     * DataOutputStream.writeUTF prefixes each string with its two-byte length; the order is
     * recipient, subject, body.
     */
    private static byte[] mailTo(String to, String subject, String body) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeUTF(to);
        o.writeUTF(subject);
        o.writeUTF(body);
        return b.toByteArray();
    }

    @Test
    public void j59ReadAndClaimWriteReplyDeleteMail() throws Exception {
        mailBox(1);
        Game.press(Game.FIRE);
        // The welcome mail's row offers three options.
        assertEquals(3, ContextMenu.getInstance().items.length);
        option(PanelManager.getInstance().label52);
        Game.waitFor("the mail's text", new Game.Condition() {
            public boolean holds() {
                return boxText().indexOf("欢迎来到本服") >= 0 && boxText().indexOf("新手礼包") >= 0;
            }
        });
        // The money is read before the box is closed, because closing the read mail with
        // RIGHT_SOFT raises it by exactly 100.
        final int money = Avatar.money;
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("the attached gold", new Game.Condition() {
            public boolean holds() {
                return Avatar.money == money + 100;
            }
        });
        onlyTheWorld();
        OtherPlayer other = new OtherPlayer();
        try {
            mailBox(1);
            Game.press(Game.FIRE);
            option(PanelManager.getInstance().label63);
            formOpen(-37);
            ((TextField) form("nameField")).setString(other.nick);
            ((TextField) form("secondaryField")).setString("问候");
            EffectManager.instance.mainField.setString("明天见");
            command("okCommand");
            toast("邮件已发送");
            // The other client sends 24641 with an empty payload and checks the first byte of the
            // 23817 reply.
            DataInputStream box = other.send(24641, new byte[0], 23817);
            assertEquals(2, box.readByte());
            // The other player mails back to this character, so the box now holds two mails.
            other.send(24668, mailTo(Avatar.player.name, "回信", "好的"), -1);
            onlyTheWorld();
            mailBox(2);
            // Up to three DOWN presses, stopping once row 1, the other player's mail, is selected.
            for (int i = 0; i < 3 && PanelManager.getInstance().getSelectedIndex() != 1; i++) {
                Game.press(Game.DOWN);
            }
            assertEquals(1, PanelManager.getInstance().getSelectedIndex());
            Game.press(Game.FIRE);
            // The reply option opens the mail form with the sender's name filled in; the form is
            // cancelled unsent, and the row is then deleted, leaving one mail.
            option(PanelManager.getInstance().label126);
            formOpen(-37);
            assertEquals(other.nick, ((TextField) form("nameField")).getString());
            command("cancelCommand");
            delete();
            Game.waitFor("the mail deleted", new Game.Condition() {
                public boolean holds() {
                    return GameState.getInstance().listItems != null && GameState.getInstance().listItems.size() == 1;
                }
            });
        } finally {
            other.socket.close();
        }
    }

    private static void noticeBoard(final int notices) throws Exception {
        // Menu path 8, 3 opens the notice board at state -85; the count must match exactly.
        Game.menu(8, 3);
        Game.waitFor(notices + " notices", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == -85 && GameState.getInstance().listItems != null && GameState.getInstance().listItems.size() == notices;
            }
        });
    }

    @Test
    public void j60NoticeBoardViewComposeReply() throws Exception {
        noticeBoard(2);
        // DOWN selects the second notice, whose title is the one checked below.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        option(PanelManager.getInstance().label65);
        Game.waitFor("the notice", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == -86 && GameState.getInstance().noticeDetail != null;
            }
        });
        assertEquals("维护通知", GameState.getInstance().noticeDetail.title);
        onlyTheWorld();
        noticeBoard(2);
        Game.press(Game.FIRE);
        option(PanelManager.getInstance().label66);
        formOpen(-44);
        EffectManager.instance.mainField.setString("组队打狼");
        // Sending with only the text filled gives a ticker and no post; after secondaryField is
        // filled, the second send posts, so the board grows to three.
        command("okCommand");
        assertNotNull(EffectManager.instance.getTicker());
        ((TextField) form("secondaryField")).setString("招募");
        command("okCommand");
        toast("发表成功");
        onlyTheWorld();
        noticeBoard(3);
        Game.press(Game.FIRE);
        // The reply option is used on the first row, the one FIRE opens after the board loads.
        option(PanelManager.getInstance().label67);
        formOpen(-44);
        EffectManager.instance.mainField.setString("收到");
        command("okCommand");
        toast("回复成功");
    }

    @Test
    public void j58AddAFriendByNameWhoAccepts() throws Exception {
        OtherPlayer other = new OtherPlayer();
        try {
            // The empty list offers one option, the add by name.
            friendList(0);
            Game.press(Game.FIRE);
            assertEquals(1, ContextMenu.getInstance().items.length);
            option(PanelManager.getInstance().label95);
            formOpen(20);
            TextField name = (TextField) form("nameField");
            // A name with a space gets a ticker and is not sent; the real nick then is.
            name.setString("a b");
            command("okCommand");
            assertNotNull(EffectManager.instance.getTicker());
            name.setString(other.nick);
            command("okCommand");
            toast("已向 " + other.nick + " 发出好友请求");
            // The request reaches the other client as a 3074 message that starts with this
            // character's name.
            assertEquals(Avatar.player.name, other.read(3074).readUTF());
            // The other client answers 24607 with byte 1 and waits for 24323; only after that does
            // the new friend appear in the list.
            other.send(24607, new byte[] {1}, 24323);
            Game.waitFor("the new friend in the list", new Game.Condition() {
                public boolean holds() {
                    return GameState.getInstance().listItems != null && GameState.getInstance().listItems.size() == 1;
                }
            });
        } finally {
            other.socket.close();
        }
    }

    @Test
    public void j55GuildAndTeamChannelsOnlyWhenThePlayerHasThem() throws Exception {
        // The guild and team values are saved and restored in finally, so later tests see the
        // character as it was even if the assertion fails.
        String title = Avatar.player.guildName;
        byte team = Avatar.player.teamRole;
        try {
            Avatar.player.guildName = "青龙帮";
            Avatar.player.teamRole = 1;
            Game.menu(3, 0, 0);
            formOpen(40);
            // With a guild name and a team role set, the chat form offers six channels instead of
            // four.
            assertEquals(6, ((ChoiceGroup) form("optionGroup")).size());
            command("cancelCommand");
        } finally {
            Avatar.player.guildName = title;
            Avatar.player.teamRole = team;
        }
    }

    @Test
    public void j58BlacklistTabAddsByNameAtOnce() throws Exception {
        OtherPlayer other = new OtherPlayer();
        try {
            // Any count is accepted, because j58AddAFriendByNameWhoAccepts leaves one friend in
            // the list.
            friendList(-1);
            Game.press(Game.RIGHT);
            Game.waitFor("the blacklist tab", new Game.Condition() {
                public boolean holds() {
                    return PanelManager.getInstance().getState() == -32 && !GameCanvas.getInstance().isRunning;
                }
            });
            Game.press(Game.FIRE);
            option(PanelManager.getInstance().label97);
            formOpen(20);
            ((TextField) form("nameField")).setString(other.nick);
            // Unlike a friend request, the blacklist add needs no answer from the other client:
            // the row appears right after the send.
            command("okCommand");
            Game.waitFor("the blacklisted player", new Game.Condition() {
                public boolean holds() {
                    return GameState.getInstance().listItems != null && GameState.getInstance().listItems.size() == 1
                            && ((PartyMember) GameState.getInstance().listItems.elementAt(0)).name.equals(other.nick);
                }
            });
            // Left takes the tab back to the friends
            Game.press(Game.LEFT);
            Game.waitFor("the friends tab again", new Game.Condition() {
                public boolean holds() {
                    // The friends tab is state -31 with tab index 0, the same state friendList
                    // waits for.
                    return PanelManager.getInstance().getState() == -31 && PanelManager.getInstance().listPanel.getIndex() == 0 && !GameCanvas.getInstance().isRunning;
                }
            });
        } finally {
            other.socket.close();
        }
    }
}
