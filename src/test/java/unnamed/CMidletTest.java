// game.CMidlet in headless MicroEmulator: settings loaded, front end (layer 1) on its splash page, loop running; exitGame ends it.
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import game.CMidlet;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet inside this JVM through MicroEmulator's headless launcher and then checks
 * the statics that startup leaves behind.
 */
public class CMidletTest {
    @Test
    public void startsTheFrontEndAndExits() throws Exception {
        // The 240 and 320 here are the resizable device's size. They are the same numbers the
        // GameConfig.hp and mp assertions below expect.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "game.CMidlet"});
        long end = System.currentTimeMillis() + 10000;
        // The menu screen is built only after launch, so this polls every 50 ms for up to 10 s. On
        // a timeout the loop just ends and the assertions below report the failure.
        while (MainMenuScreen.getInstance() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("127.0.0.1:6102", GameConfig.loginUrl);
        assertEquals(240, GameConfig.hp);
        assertEquals(320, GameConfig.mp);
        assertTrue(GameState2.running);
        assertArrayEquals(new byte[] {1}, GameState2.getInstance().activeLayers);
        assertSame(MainMenuScreen.getInstance(), GameCanvas.getInstance().mainLayer);
        assertEquals(0, MainMenuScreen.getInstance().currentState);
        // No wait comes between exitGame and the check of running, so exitGame has to clear that
        // flag before it returns.
        CMidlet.getInstance().exitGame();
        assertFalse(GameState2.running);
    }
}
