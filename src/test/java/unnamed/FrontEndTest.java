// The front-end jobs run in order as a user meets them, from the splash to exit.
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.dialogText;
import static unnamed.Game.field;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import stubs.Portal;

/**
 * All the tests share one running game, and each starts from the page and cursor the previous one
 * left. Name order fixes the sequence: j04b runs after j04 and before j05, j09 runs before
 * lastJ08, and lastJ08 comes last because "l" sorts after "j".
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontEndTest {
    static Portal portal;
    /**
     * The emulator thread fills this list through the listener and the test thread reads it, so
     * both sides lock it.
     */
    static final List<String> messages = new ArrayList<String>();

    @BeforeClass
    public static void start() throws Exception {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                synchronized (messages) {
                    messages.add(text);
                }
            }
        });
        // The portal starts before the game. serverUrl is set only after Game.start has waited for
        // the front end, so it replaces the value the config loader read and points at this
        // portal's port.
        portal = Portal.start(0);
        Game.start();
        GameConfig.serverUrl = "http://127.0.0.1:" + portal.getPort();
    }

    static MainMenuScreen menu() {
        return MainMenuScreen.getInstance();
    }

    /**
     * The state is the menu's current page. The call fails after Game.waitFor's 15 s timeout.
     */
    static void waitState(final int state) throws InterruptedException {
        Game.waitFor("page " + state, new Game.Condition() {
            public boolean holds() {
                return menu().currentState == state;
            }
        });
    }

    /**
     * This reads entry index of the menu's private LocalizedText.
     */
    static String text(int index) throws Exception {
        return ((LocalizedText) field(menu(), "texts")).get(index);
    }

    /**
     * toasts can be null here, since j04b sets it to null. Titles must match exactly, unlike
     * Game.toast, which matches part of a title.
     */
    static boolean toastShown(String text) {
        java.util.Vector toasts = GameCanvas.getInstance().toasts;
        for (int i = 0; toasts != null && i < toasts.size(); i++) {
            if (((TipData) toasts.elementAt(i)).title.equals(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The grid has two columns, and the cursor's index is 2 * selRow + selCol. For example,
     * cell(3, 1) expects 7.
     */
    static void cell(int row, int col) throws Exception {
        assertEquals(row * 2 + col, ((byte) (2 * (Byte) field(menu(), "selRow") + (Byte) field(menu(), "selCol"))));
    }

    @Test
    public void j01SplashShowsTheLogoThenTheLoadingPage() throws Exception {
        // This must run first, while the splash is still on page 0.
        assertEquals(0, menu().currentState);
        assertNotNull(field(menu(), "logo"));
        waitState(1);
        // 9 s less 3 for each missing picture (splash, partner logo)
        assertTrue(System.currentTimeMillis() - (Long) field(menu(), "startMillis") >= 3000);
        // The network prompt comes after the loading page appears, and j02 answers it.
        Game.waitFor("the network prompt", new Game.Condition() {
            public boolean holds() {
                return Game.dialogShown();
            }
        });
    }

    @Test
    public void j02PromptAtTheEndOfTheSplashAnsweredNoTurnsTheSoundOff() throws Exception {
        DialogManager d = DialogManager.getInstance();
        assertEquals(20, ((Byte) field(d, "dialogId")).byteValue());
        assertEquals(text(66), dialogText());
        assertTrue(GameCanvas.getInstance().isSoundOn());
        // The right soft key answers no, which turns the sound off. The popup (layer 7) must close
        // before the sound flag is read.
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("prompt closed", new Game.Condition() {
            public boolean holds() {
                return !Game.open(7);
            }
        });
        assertFalse(GameCanvas.getInstance().isSoundOn());
        assertEquals(1, menu().currentState);
    }

    @Test
    public void j03AnyKeyLeavesTheLoadingPageForTheGrid() throws Exception {
        // boardId is emptied before the grid is entered, so j04 can see the fetch fill it in
        // again.
        SettingsStore.boardId = "";
        Game.press('5');
        waitState(2);
        // The cursor starts on the top-left cell.
        cell(0, 0);
    }

    @Test
    public void j04BoardIdIsFetchedOnEnteringTheGrid() throws Exception {
        // The id arrives from the portal on entering the grid. It is then emptied and reloaded
        // through loadBoardId, which shows that it was stored along with boardType 2.
        Game.waitFor("board id", new Game.Condition() {
            public boolean holds() {
                return "1001".equals(SettingsStore.boardId);
            }
        });
        assertTrue(toastShown("成功为您配置连接"));
        SettingsStore.boardId = "";
        SettingsStore.loadBoardId();
        assertEquals("1001", SettingsStore.boardId);
        assertEquals(2, SettingsStore.boardType);
    }

    @Test
    public void j04bWithThePortalDownTheGridStaysQuiet() throws Exception {
        portal.close();
        // toasts is cleared so that only toasts made after this point count.
        GameCanvas.getInstance().toasts = null;
        // into the about page and back: the grid is entered again
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        waitState(15);
        Game.press(Game.RIGHT_SOFT);
        waitState(2);
        // A toast that never comes cannot be waited for, so the test sleeps a fixed time.
        Thread.sleep(1500);
        assertFalse(toastShown("成功为您配置连接"));
        // The failed fetch leaves the stored id as it was.
        assertEquals("1001", SettingsStore.boardId);
        assertEquals(2, menu().currentState);
    }

    @Test
    public void j05KeysAndTwoTapsMoveOverTheGrid() throws Exception {
        // Moves from (2,0): UP goes to (1,0), two DOWN presses go to (3,0), and another DOWN wraps
        // to (0,0). LEFT from column 0 wraps to column 1, and RIGHT wraps back.
        cell(2, 0);
        Game.press(Game.UP);
        cell(1, 0);
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        cell(3, 0);
        Game.press(Game.DOWN);
        cell(0, 0);
        Game.press(Game.LEFT);
        cell(0, 1);
        Game.press(Game.RIGHT);
        cell(0, 0);
        // left column, third row: about
        int x = (Integer) field(menu(), "leftEdge");
        int y = (Integer) field(menu(), "baseY") + 2 * (Byte) field(menu(), "rowSpacing");
        // The first tap only moves the cursor to the cell. A second tap on the cell that is
        // already selected opens its page.
        Game.tap(x, y);
        cell(2, 0);
        assertEquals(2, menu().currentState);
        Game.tap(x, y);
        waitState(15);
        Game.press(Game.RIGHT_SOFT);
        waitState(2);
    }

    @Test
    public void j06HelpPageScrolls() throws Exception {
        // the stand-in dictionary's help text fits one page; a longer one, as the game's own, scrolls
        StringBuffer help = new StringBuffer();
        for (int i = 1; i <= 30; i++) {
            help.append("帮助第" + i + "行\n");
        }
        Field text11 = MainMenuScreen.class.getDeclaredField("text11");
        text11.setAccessible(true);
        text11.set(menu(), help.toString());
        // RIGHT from (2,0) reaches (2,1), the help entry.
        Game.press(Game.RIGHT);
        cell(2, 1);
        Game.press(Game.FIRE);
        waitState(6);
        Object pager = field(menu(), "pager");
        String[] lines = (String[]) field(pager, "lines");
        assertEquals("帮助第1行", lines[0]);
        // The pager adds the version line after the help text, so it is the second-to-last line.
        assertEquals("当前版本：" + GameConfig.clientVersion, lines[lines.length - 2]);
        assertEquals(0, field(pager, "top"));
        // Each DOWN moves the top line by one and UP moves it back: 0, then 2, then 1.
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        assertEquals(2, field(pager, "top"));
        Game.press(Game.UP);
        assertEquals(1, field(pager, "top"));
        Game.press(Game.RIGHT_SOFT);
        waitState(2);
    }

    @Test
    public void j07AboutPageShowsTheVendor() throws Exception {
        Game.press(Game.LEFT);
        cell(2, 0);
        // The left soft key opens the selected entry, just as FIRE does.
        Game.press(Game.LEFT_SOFT);
        waitState(15);
        String[] lines = (String[]) field(field(menu(), "pager"), "lines");
        assertTrue(lines[0].startsWith("开发商"));
        Game.press(Game.RIGHT_SOFT);
        waitState(2);
    }

    @Test
    public void j09AlertPageAndItsDialog() throws Exception {
        // DOWN from (2,0) reaches (3,0), and RIGHT reaches (3,1).
        Game.press(Game.DOWN);
        Game.press(Game.RIGHT);
        cell(3, 1);
        Game.press(Game.FIRE);
        waitState(7);
        assertEquals(GameConfig.promptText, field(menu(), "dialogText"));
        // The left soft key on page 7 opens dialog 15. Its own left soft key goes back to the grid
        // with the popup closed.
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("dialog 15", new Game.Condition() {
            public boolean holds() {
                return Game.dialogShown();
            }
        });
        assertEquals(15, ((Byte) field(DialogManager.getInstance(), "dialogId")).byteValue());
        assertEquals(text(35), dialogText());
        Game.press(Game.LEFT_SOFT);
        waitState(2);
        assertFalse(Game.open(7));
    }

    @Test
    public void lastJ08ExitOpensTheBackupUrlAndEndsTheMidlet() throws Exception {
        // LEFT from (3,1) reaches (3,0), the exit entry.
        Game.press(Game.LEFT);
        cell(3, 0);
        Game.press(Game.FIRE);
        waitState(8);
        assertEquals(text(20), field(menu(), "dialogText"));
        Game.press(Game.FIRE);
        // The opened URL is seen only through the emulator messages collected by the listener set
        // up at class start.
        Game.waitFor("backup url opened", new Game.Condition() {
            public boolean holds() {
                synchronized (messages) {
                    return messages.toString().contains(GameConfig.backupServerUrl);
                }
            }
        });
        assertFalse(GameState2.running);
    }
}
