// Another player entering the map appears in the world and walks there (10755 of another id, 1032).
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class OtherPlayersTest {
    @BeforeClass
    public static void enterWorld() throws Exception {
        Game.enterWorld("勇士");
    }

    @Test
    public void anotherPlayerOnTheMapAppearsAndWalks() throws Exception {
        // The own id is kept to check that the other player's arrival does not replace the local
        // player.
        final int me = Avatar.player.id;
        final OtherPlayer other = new OtherPlayer();
        try {
            // The other player's arrival reaches this client asynchronously, so the test polls for
            // it.
            Game.waitFor("the other player in the world", new Game.Condition() {
                public boolean holds() {
                    return GameState.getInstance().characters.containsKey(new Integer(other.id));
                }
            });
            assertEquals(me, Avatar.player.id);
            final CharacterEntry seen = (CharacterEntry) GameState.getInstance().characters.get(new Integer(other.id));
            assertEquals(other.nick, seen.name);
            // The other connection reads up to a 10755 frame, whose first int must be this
            // player's id, so the other side sees this player.
            assertEquals(me, other.read(10755).readInt());
            final int x = seen.x;
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(b);
            o.writeByte(4);
            // Each coordinate goes out as a single byte, one column to the right on the same row.
            o.writeByte(x + 1);
            o.writeByte(seen.y);
            other.send(24673, b.toByteArray(), -1);
            Game.waitFor("the other player's step", new Game.Condition() {
                public boolean holds() {
                    // seen is the same CharacterEntry object, so the step is seen only if that
                    // entry is updated in place.
                    return seen.x == x + 1;
                }
            });
        } finally {
            // Closing in finally releases the connection even when an assertion fails.
            other.socket.close();
        }
    }
}
