// Test helper: the whole game as a user runs it — game.CMidlet in headless MicroEmulator, talking to the
// stand-in server (stubs/) on a free port of this machine; keys and taps go through GameCanvas.
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEInputMethod;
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
        // where the sms connection stand-in (stubs/wma) hands short messages to
        System.setProperty("polish.server.wap", GameConfig.loginUrl);
    }

    /** Presses and releases a key, one game tick (100 ms) each, once the game screen is shown again (after a form). */
    public static void press(int code) throws InterruptedException {
        waitFor("the game screen", new Condition() {
            public boolean holds() {
                return GameCanvas.getInstance().isShown();
            }
        });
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

    /** Quick login, server 1, character 0 (made as nick on a new account), entered; again after a return to the login grid. */
    public static void enterWorld(String nick) throws Exception {
        start();
        GameState.getInstance().account = null;
        GameConfig.itemNames = null;
        HudController.getInstance().startQuickLogin();
        waitFor("quick account", new Condition() {
            public boolean holds() {
                return GameState.getInstance().account != null;
            }
        });
        HudController.getInstance().connect(GameState.getInstance().account, GameState.getInstance().password, (byte) 1);
        waitFor("server list", new Condition() {
            public boolean holds() {
                return GameConfig.itemNames != null;
            }
        });
        // as the server page does: its waiting text, then the pick
        MainMenuScreen.getInstance().showDialog(MainMenuScreen.getInstance().text5, (byte) -1, (byte) -1);
        HudController.getInstance().setCharacter((short) 1);
        waitFor("character list", new Condition() {
            public boolean holds() {
                return MainMenuScreen.getInstance().characters != null;
            }
        });
        Thread.sleep(500);
        if (!MainMenuScreen.getInstance().characters.containsKey(new Integer(0))) {
            // the nickname as a user enters it: pasted (Ctrl+V, the emulator's way for Chinese) into the focused field of
            // the nickname form, then OK; a form that leaves its field unfocused never takes it
            EffectManager.getInstance().buildForm((byte) 19);
            final DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
            waitFor("nickname form", new Condition() {
                public boolean holds() {
                    return display.getCurrent() == EffectManager.instance;
                }
            });
            ((J2SEInputMethod) DeviceFactory.getDevice().getInputMethod()).clipboardPaste(nick);
            display.commandAction(EffectManager.instance.okCommand, EffectManager.instance);
            waitFor("nickname taken", new Condition() {
                public boolean holds() {
                    return EffectManager.instance == null;
                }
            });
            assertEquals(nick, MainMenuScreen.getInstance().nickname);
            HudController.getInstance().startGame(MainMenuScreen.getInstance().nickname, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        }
        waitFor("character created", new Condition() {
            public boolean holds() {
                return MainMenuScreen.getInstance().characters.containsKey(new Integer(0));
            }
        });
        HudController.getInstance().setItem(((CharacterEntry) MainMenuScreen.getInstance().characters.get(new Integer(0))).id);
        waitFor("world", new Condition() {
            public boolean holds() {
                return GameConfig.state == 1 && open(2) && !open(6) && Avatar.player != null && Avatar.player.maxLevel > 0;
            }
        });
        closeActivityList();
    }

    /** The activity list the server sends on entering the game: waited for, then closed, so that the world is left. */
    public static void closeActivityList() throws InterruptedException {
        waitFor("activity list", new Condition() {
            public boolean holds() {
                return open(7) && DialogManager.getInstance().state == 2;
            }
        });
        press(RIGHT_SOFT);
        waitFor("activity list closed", new Condition() {
            public boolean holds() {
                return !open(7);
            }
        });
    }

    /** True when the popup (layer 7) is open and its dialog is filled (DialogManager sets state last). */
    public static boolean dialogShown() {
        return open(7) && DialogManager.getInstance() != null && DialogManager.getInstance().state != 0;
    }

    /** A private field of o, read by reflection. */
    public static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The open dialog's text, its lines joined ("" while it has none). */
    public static String dialogText() {
        String[] lines = DialogManager.getInstance() == null ? null : (String[]) field(DialogManager.getInstance(), "lines");
        StringBuffer b = new StringBuffer();
        for (int i = 0; lines != null && i < lines.length; i++) {
            b.append(lines[i]);
        }
        return b.toString();
    }

    /** Closes what is open over the world (right soft key) until the world alone is left. */
    public static void onlyTheWorld() throws InterruptedException {
        for (int i = 0; i < 4 && GameState2.getInstance().activeLayers.length > 1; i++) {
            press(RIGHT_SOFT);
        }
        waitFor("the world alone " + java.util.Arrays.toString(GameState2.getInstance().activeLayers), new Condition() {
            public boolean holds() {
                return GameState2.getInstance().activeLayers.length == 1 && open(2);
            }
        });
    }

    /** Moves the menu cursor to entry index and confirms it. */
    public static void pick(int index) throws InterruptedException {
        for (int i = 0; i < 12 && MenuPanel.getInstance().selectedIndex != index; i++) {
            press(RIGHT);
        }
        assertEquals(index, MenuPanel.getInstance().selectedIndex);
        press(FIRE);
    }

    /** Moves the popup cursor down to row and confirms it. */
    public static void choose(int row) throws InterruptedException {
        for (int i = 0; i < 8 && ContextMenu.getInstance().selectedRow != row; i++) {
            press(DOWN);
        }
        assertEquals(row, ContextMenu.getInstance().selectedRow);
        press(FIRE);
    }

    /** Opens the selected entry's option list (FIRE); its entries, once shown. */
    public static String[] options() throws InterruptedException {
        press(FIRE);
        waitFor("options", new Condition() {
            public boolean holds() {
                return open(5) && ContextMenu.getInstance().items != null;
            }
        });
        return ContextMenu.getInstance().items;
    }

    /** Picks the option list's entry holding label, once the list is shown: by its digit key, past the ninth by the cursor. */
    public static void option(String label) throws InterruptedException {
        waitFor("options", new Condition() {
            public boolean holds() {
                return (open(5) || open(10)) && ContextMenu.getInstance().items != null;
            }
        });
        String[] items = ContextMenu.getInstance().items;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].indexOf(label) >= 0) {
                if (i < 9) {
                    press('1' + i);
                } else {
                    for (int k = 0; k < 12 && ContextMenu.getInstance().selectedRow != i; k++) {
                        press(DOWN);
                    }
                    assertEquals(i, ContextMenu.getInstance().selectedRow);
                    press(FIRE);
                }
                return;
            }
        }
        throw new AssertionError(label + " not in " + java.util.Arrays.asList(items));
    }

    /** Opens the selected entry's option list (FIRE) and picks the entry holding label. */
    public static void rowOption(String label) throws InterruptedException {
        options();
        option(label);
    }

    /** Taps the map tile x,y (the tap kept inside the world view). */
    public static void tapTile(int x, int y) throws InterruptedException {
        tap(Math.max(8, Math.min(230, x * 16 + 8 - GameState.getInstance().viewX)), Math.max(40, Math.min(260, y * 16 + 8 - GameState.getInstance().viewY)));
    }

    /** Taps x,y (or the screen edge toward it) until the player stands there. */
    public static void walkTo(int x, int y) throws InterruptedException {
        for (int i = 0; i < 6 && (Avatar.player.x != x || Avatar.player.y != y); i++) {
            tapTile(x, y);
            waitFor("a walk", new Condition() {
                public boolean holds() {
                    return !ActionManager.getInstance().busy && !Avatar.player.isMoving();
                }
            });
            Thread.sleep(200);
        }
        assertEquals(x, Avatar.player.x);
        assertEquals(y, Avatar.player.y);
    }

    /** The scene switch the scene menu sends (WorldTest walks the menus to it), waited for until the world of map id is shown. */
    public static void toMap(final int id) throws InterruptedException {
        if (MapInfo.getInstance().mapId != id) {
            HudController.getInstance().sendSceneRequest((byte) 2, id, MapInfo.getInstance().mapId, 0);
        }
        waitFor("map " + id, new Condition() {
            public boolean holds() {
                return MapInfo.getInstance().mapId == id && GameConfig.state == 1 && open(2) && !open(6);
            }
        });
    }

    /** Walks below the NPC at x,y (杂货商 14,4, 村长 8,4 on map 1), taps it and talks (ContextMenu -45): its dialog, PanelManager mode 1. */
    public static void talk(int x, int y) throws InterruptedException {
        walkTo(x, y + 1);
        tapTile(x, y);
        waitFor("talk option", new Condition() {
            public boolean holds() {
                return open(5);
            }
        });
        press(FIRE);
        waitFor("the NPC dialog", new Condition() {
            public boolean holds() {
                return open(3) && PanelManager.getInstance().getState() == 1 && PanelManager.getInstance().fieldLines != null;
            }
        });
    }

    /** The in-game menu (layer 4) from the world alone, by the left soft key. */
    public static void menu(int... path) throws InterruptedException {
        onlyTheWorld();
        press(LEFT_SOFT);
        waitFor("the in-game menu", new Condition() {
            public boolean holds() {
                return open(4);
            }
        });
        for (int i = 0; i < path.length; i++) {
            final int type = MenuPanel.getInstance().menuType;
            pick(path[i]);
            // the next pick waits for the sub-menu (a key on the old one would pick there)
            if (i < path.length - 1) {
                waitFor("sub-menu", new Condition() {
                    public boolean holds() {
                        return MenuPanel.getInstance() != null && MenuPanel.getInstance().menuType != type;
                    }
                });
            }
        }
    }

    /** The other player asks the user for friendship: the request shown. */
    public static void friendRequest(OtherPlayer other) throws Exception {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream o = new java.io.DataOutputStream(b);
        o.write(new byte[] {2, 1});
        o.writeUTF(Avatar.player.name);
        other.send(24323, b.toByteArray(), -1);
        waitFor("the request", new Condition() {
            public boolean holds() {
                return open(7) && DialogManager.getInstance().state == 1;
            }
        });
    }

    /** The bag panel (menu -5, entry 2) with the server's list. */
    public static void openBag() throws InterruptedException {
        menu();
        press(FIRE);
        press('2');
        waitFor("bag list", new Condition() {
            public boolean holds() {
                return open(3) && PanelManager.getInstance().getState() == 10 && !GameCanvas.getInstance().isRunning;
            }
        });
    }

    /** The item called name in the bag's list (its cell is its formatVersion), or null. */
    public static SaveRecord bagItem(String name) {
        for (java.util.Enumeration e = GameState.getInstance().bagList.elements(); e.hasMoreElements();) {
            SaveRecord r = (SaveRecord) e.nextElement();
            if (name.equals(r.name)) {
                return r;
            }
        }
        return null;
    }

    /** In the open bag panel: the worn weapon (equipment slot 5) taken off, waited for in the bag; its name. */
    public static String takeOffWeapon() throws InterruptedException {
        final String weapon = ((SaveRecord) GameState.getInstance().equippedItems.get(new Integer(5))).name;
        press(UP);
        for (int i = 0; i < 5; i++) {
            press(DOWN);
        }
        press(FIRE);
        option("卸下");
        waitFor("weapon in the bag", new Condition() {
            public boolean holds() {
                return bagItem(weapon) != null;
            }
        });
        return weapon;
    }

    /** Waits for a toast whose title holds part. */
    public static void toast(final String part) throws InterruptedException {
        waitFor("toast " + part, new Condition() {
            public boolean holds() {
                java.util.Vector t = GameCanvas.getInstance().toasts;
                for (int i = 0; t != null && i < t.size(); i++) {
                    if (((TipData) t.elementAt(i)).title.indexOf(part) != -1) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
