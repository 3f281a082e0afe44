// Test helper: the whole game as a user runs it — game.CMidlet in headless MicroEmulator, talking to the
// stand-in server (stubs/) on a free port of this machine; keys and taps go through GameCanvas.
package unnamed;

import static org.junit.Assert.assertTrue;

import org.microemu.app.Headless;
import stubs.GameServer;

public class Game {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    public static GameServer server;

    public interface Condition {
        boolean holds();
    }

    /** Starts the stand-in server and the MIDlet once per test JVM (surefire forks one JVM per test class). */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = GameServer.start(0);
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "game.CMidlet"});
        waitFor("front end", new Condition() {
            public boolean holds() {
                return MainMenuScreen.getInstance() != null && GameCanvas.getInstance() != null;
            }
        });
        GameConfig.loginUrl = "127.0.0.1:" + server.getPort();
    }

    /** Presses and releases a key, one game tick (100 ms) each. */
    public static void press(int code) throws InterruptedException {
        GameCanvas.getInstance().keyPressed(code);
        Thread.sleep(150);
        GameCanvas.getInstance().keyReleased(code);
        Thread.sleep(150);
    }

    public static void tap(int x, int y) throws InterruptedException {
        GameCanvas.getInstance().pointerPressed(x, y);
        Thread.sleep(150);
        GameCanvas.getInstance().pointerReleased(x, y);
        Thread.sleep(150);
    }

    public static void waitFor(String what, Condition c) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!c.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, c.holds());
    }

    /** True when the layer code is open (1 front end, 2 world, 3/9 panel, 4 menu, 5/10 options, 6 loading, 7 popup). */
    public static boolean open(int layer) {
        byte[] layers = GameState2.getInstance().activeLayers;
        for (int i = 0; i < layers.length; i++) {
            if (layers[i] == layer) {
                return true;
            }
        }
        return false;
    }
}
