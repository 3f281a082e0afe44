// Issue 11 jobs in the world: character info, bag and equipment, item details and use, shortcuts, NPC shop, against the stand-in server.
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ItemsTest {
    @BeforeClass
    public static void enter() throws Exception {
        Game.start();
        HudController.getInstance().startQuickLogin();
        Game.waitFor("quick account", new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().password != null;
            }
        });
        HudController.getInstance().connect(GameState.getInstance().account, GameState.getInstance().password, (byte) 1);
        Game.waitFor("server list", new Game.Condition() {
            public boolean holds() {
                return GameConfig.itemIds != null;
            }
        });
        HudController.getInstance().setCharacter((short) 1);
        Game.waitFor("character list", new Game.Condition() {
            public boolean holds() {
                return GameState.loginToken != null;
            }
        });
        Thread.sleep(500);
        HudController.getInstance().startGame("侠客", (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        Game.waitFor("created", new Game.Condition() {
            public boolean holds() {
                return MainMenuScreen.getInstance().characters.get(new Integer(0)) != null;
            }
        });
        HudController.getInstance().setItem(((CharacterEntry) MainMenuScreen.getInstance().characters.get(new Integer(0))).id);
        Game.waitFor("world", new Game.Condition() {
            public boolean holds() {
                return GameConfig.state == 1 && Game.open(2) && Avatar.player != null && Avatar.player.maxLevel > 0;
            }
        });
    }

    // the in-game menu (layer 4) from the world, by the left soft key
    private static void menu() throws Exception {
        Game.waitFor("world active", new Game.Condition() {
            public boolean holds() {
                return GameState2.getInstance().activeLayers.length == 1 && Game.open(2);
            }
        });
        Thread.sleep(300);
        Game.press(Game.LEFT_SOFT);
        assertTrue(Game.open(4));
    }

    private static void show(String what) {
        PanelManager pm = PanelManager.getInstance();
        System.err.println(what + ": layers " + java.util.Arrays.toString(GameState2.getInstance().activeLayers) + " pm " + (pm == null ? "-" : pm.getState() + " sub " + pm.subMode + " inv " + GameState.getInstance().inventory + " worn " + GameState.getInstance().equippedItems));
    }

    @Test
    public void bag() throws Exception {
        menu();
        Game.press(Game.FIRE);
        Game.press('2');
        Thread.sleep(1500);
        show("bag");
        Game.press(Game.RIGHT);
        Thread.sleep(1000);
        show("right");
        Game.press(Game.RIGHT);
        Thread.sleep(1000);
        show("right");
        Game.press(Game.RIGHT_SOFT);
        Thread.sleep(500);
        show("back");
        Game.press(Game.RIGHT_SOFT);
        Thread.sleep(500);
        show("back");
    }
}
