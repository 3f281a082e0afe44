// Trade with a player as a user runs it against the stand-in server, the partner on a raw socket.
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class TradeTest {
    /**
     * One partner connection, opened once after the user enters the world and shared by both
     * tests.
     */
    static OtherPlayer other;

    @BeforeClass
    public static void enterWorld() throws Exception {
        Game.enterWorld("勇士");
        other = new OtherPlayer();
    }

    private static byte[] op(int op, int id) {
        // Builds the 24601 body: the op byte, then id as a big-endian int. For id 258 this gives
        // {op, 0, 0, 1, 2}.
        return new byte[] {(byte) op, (byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id};
    }

    // the partner asks; the user's client takes it (the allow-trade option is on) and the window opens
    private static void openTrade() throws Exception {
        // Op 2 asks to trade. The server records the ask on the user and sends the user's client a
        // 23812 frame of kind 1. The client's accept (24614) opens the window on both sides, each
        // side getting kind 2 with the other's id.
        other.send(24601, op(2, Avatar.player.id), -1);
        Game.waitFor("the trade window", new Game.Condition() {
            public boolean holds() {
                return Game.open(7) && DialogManager.getInstance().state == 9;
            }
        });
        DataInputStream f = other.read(23812);
        assertEquals(2, f.readByte());
        assertEquals(Avatar.player.id, f.readInt());
    }

    private static void command(String label) throws Exception {
        Game.press(Game.FIRE);
        Game.option(label);
    }

    // the trade window's part with the cursor (0 the own offer, 1 the partner's, 4 the bag), waited for
    private static void tab(final int tab) throws Exception {
        Game.waitFor("trade tab " + tab, new Game.Condition() {
            public boolean holds() {
                return DialogManager.getInstance().tradeTab == tab;
            }
        });
    }

    // the open number input answers value
    private static void enter(int value) throws Exception {
        Game.waitFor("the number input", new Game.Condition() {
            public boolean holds() {
                return Game.field(DialogManager.getInstance(), "panel") != null;
            }
        });
        // Sets the number input's private value and commits it by reflection, as if typed and
        // confirmed; the wait above makes sure the input is open first.
        Object panel = Game.field(DialogManager.getInstance(), "panel");
        java.lang.reflect.Field v = SelectionPanel.class.getDeclaredField("inputValue");
        v.setAccessible(true);
        v.setInt(panel, value);
        java.lang.reflect.Method m = SelectionPanel.class.getDeclaredMethod("commitValue");
        m.setAccessible(true);
        m.invoke(panel);
    }

    @Test
    public void j65OfferLockConfirmExchanges() throws Exception {
        openTrade();
        Game.press(Game.DOWN);
        tab(4);
        // Adds the bag item under the cursor. The client may first ask for a count, which enter(1)
        // answers with one.
        command("添加物品");
        Game.waitFor("the offer or its number input", new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().myTradeItems != null || Game.field(DialogManager.getInstance(), "panel") != null;
            }
        });
        if (GameState.getInstance().myTradeItems == null) {
            enter(1);
        }
        assertEquals(1, GameState.getInstance().myTradeItems.size());
        DataInputStream f = other.read(23812);
        // Kind 4 is the offer notice the server sends the partner for each item it accepts into
        // the offer.
        assertEquals(4, f.readByte());
        Game.press(Game.UP);
        tab(0);
        // Locking makes the server send the partner a 23812 frame of kind 9.
        command("锁定交易");
        assertTrue(DialogManager.getInstance().locked);
        assertEquals(9, other.read(23812).readByte());
        // A confirm sent before the partner has locked is refused by the server with a toast, so
        // nothing is exchanged yet.
        command("确定交易");
        other.send(24612, new byte[0], -1);
        Game.waitFor("the partner's lock", new Game.Condition() {
            public boolean holds() {
                return DialogManager.getInstance().otherLocked;
            }
        });
        // The partner confirms first. With both sides locked, the server only marks that confirm
        // and waits for the user's. The user's confirm then completes the exchange and sends kind
        // 7 to both.
        other.send(24601, op(5, Avatar.player.id), -1);
        command("确定交易");
        assertEquals(7, other.read(23812).readByte());
        Game.waitFor("the window closed", new Game.Condition() {
            public boolean holds() {
                return !Game.open(7);
            }
        });
    }

    @Test
    public void j65GoldNotMoreThanOneHas() throws Exception {
        openTrade();
        final int money = Avatar.money;
        assertTrue(money > 0);
        command("输入金币");
        // One more than the gold held is not taken, and the cursor stays on tab 2, the gold input.
        // The exact amount is accepted and returns the cursor to the own offer (0).
        enter(money + 1);
        assertEquals(2, DialogManager.getInstance().tradeTab);
        enter(money);
        assertEquals(money, GameState.getInstance().gold);
        assertEquals(0, DialogManager.getInstance().tradeTab);
        // The right soft key cancels: op 6 ends the trade, and the server sends the partner kind
        // 5, then kind 8.
        Game.press(Game.RIGHT_SOFT);
        assertEquals(5, other.read(23812).readByte());
        Game.waitFor("the window closed", new Game.Condition() {
            public boolean holds() {
                return !Game.open(7);
            }
        });
    }
}
