// The team panel (35) as a user runs it against the stand-in server, with a second player.
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each step runs through the client's own panels and forms, while an OtherPlayer connection plays
 * the invited player and answers the server's question itself.
 */
public class TeamTest {
    @BeforeClass
    public static void enterWorld() throws Exception {
        Game.enterWorld("勇士");
    }

    private static void waitFor(String what, Game.Condition c) throws InterruptedException {
        Game.waitFor(what, c);
    }

    // the team panel: menu 社交 (3), entry 2
    private static void teamPanel() throws InterruptedException {
        Game.menu(3, 2);
        waitFor("team panel", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == 35;
            }
        });
    }

    // a private part of the open form
    private static Object form(String name) throws Exception {
        // Reads a private field of the open form by reflection, so it needs a form open in
        // EffectManager.instance and fails if the field name is wrong.
        java.lang.reflect.Field f = EffectManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(EffectManager.instance);
    }

    private static PartyMember member(String name) {
        // Searches the client's member list by name; returns null when the list is missing or
        // holds no such name.
        java.util.Vector v = GameState.getInstance().teamMembers;
        for (int i = 0; v != null && i < v.size(); i++) {
            if (((PartyMember) v.elementAt(i)).name.equals(name)) {
                return (PartyMember) v.elementAt(i);
            }
        }
        return null;
    }

    @Test
    public void j61InviteFollowPromoteLeave() throws Exception {
        final OtherPlayer other = new OtherPlayer();
        try {
            teamPanel();
            Game.rowOption(PanelManager.getInstance().label80);
            waitFor("invite form", new Game.Condition() {
                public boolean holds() {
                    return EffectManager.instance != null && EffectManager.instance.state == 20;
                }
            });
            ((TextField) form("nameField")).setString(other.nick);
            // Confirms the invite form the way its OK command would; the server then asks the
            // named player with a 23809 frame of kind 2.
            EffectManager.instance.commandAction((Command) form("okCommand"), EffectManager.instance);
            // the invitation is a server question (23809 kind 2, sub 2), answered yes as dialog 102
            java.io.DataInputStream q = other.read(23809);
            // Frames of other kinds, such as toasts of kind 0, are skipped until the invitation
            // arrives.
            while (q.readByte() != 2) {
                q = other.read(23809);
            }
            assertEquals(Avatar.player.name + " 邀请你加入队伍", q.readUTF());
            // Sends dialog 102, sub 2, choice 1 (yes) and arg 0. The server takes 2 off the
            // player's pending questions and joins the team: the inviter becomes leader (role 3)
            // and the other gets role 1. 11299 is the team list that follows to both members.
            other.send(24676, new byte[] {102, 2, 1, 0, 0, 0, 0}, 11299);
            waitFor("a team of two, led by the user", new Game.Condition() {
                public boolean holds() {
                    return member(other.nick) != null && GameState.getInstance().teamMembers.size() == 2 && Avatar.player.teamRole == 3;
                }
            });
            assertEquals(2, GameState.itemCounts[0]);
            // the other's row, then follow and promote
            if (GameState.getInstance().teamMembers.indexOf(member(other.nick)) == 1) {
                Game.press(Game.DOWN);
            }
            Game.rowOption(PanelManager.getInstance().label101);
            waitFor("the other follows", new Game.Condition() {
                public boolean holds() {
                    return member(other.nick) != null && member(other.nick).role == 2;
                }
            });
            // Promoting swaps the roles: the user drops to 1 and the other becomes leader (3).
            Game.rowOption(PanelManager.getInstance().label104);
            waitFor("the other leads", new Game.Condition() {
                public boolean holds() {
                    return Avatar.player.teamRole == 1;
                }
            });
            // Once the user leaves, the other is alone, and the server ends a team of one, so both
            // end with no team.
            Game.rowOption(PanelManager.getInstance().label100);
            waitFor("no team", new Game.Condition() {
                public boolean holds() {
                    return GameState.itemCounts[1] == 1 && Avatar.player.teamRole == 0;
                }
            });
        } finally {
            // Closing the socket ends the other player's session even when an assertion fails.
            other.socket.close();
        }
    }
}
