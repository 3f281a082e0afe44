// Login-phase jobs (issue 9) run as a user does: front-end pages, native Forms and the stand-in server.
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.ui.CommandUI;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
    @BeforeClass
    public static void start() throws Exception {
        // a fresh device: no record stores left by an earlier run
        File[] stores = new File(System.getProperty("user.home"), ".microemulator/suite-null").listFiles();
        for (int i = 0; stores != null && i < stores.length; i++) {
            stores[i].delete();
        }
        Game.start();
    }

    static MainMenuScreen mms() {
        return MainMenuScreen.getInstance();
    }

    static void page(final int state) throws InterruptedException {
        Game.waitFor("page " + state, new Game.Condition() {
            public boolean holds() {
                return mms() != null && mms().currentState == state;
            }
        });
    }

    /** The menu grid: through splash, sound question and loading page the first time, else back over a fresh connection. */
    static void home() throws Exception {
        if (mms().currentState <= 1) {
            page(1);
            Game.waitFor("sound question", new Game.Condition() {
                public boolean holds() {
                    return Game.open(7);
                }
            });
            Game.press(Game.LEFT_SOFT);
            Game.press(Game.FIRE);
        } else {
            mms().needsReconnect = true;
        }
        page(2);
        Thread.sleep(300);
    }

    static void toast(final String part) throws InterruptedException {
        Game.waitFor("toast " + part, new Game.Condition() {
            public boolean holds() {
                Vector t = GameCanvas.getInstance().toasts;
                for (int i = 0; t != null && i < t.size(); i++) {
                    if (((TipData) t.elementAt(i)).title.indexOf(part) != -1) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The native Form on screen. */
    static Form form() throws InterruptedException {
        Game.waitFor("form", new Game.Condition() {
            public boolean holds() {
                return display().getCurrent() instanceof Form;
            }
        });
        return (Form) display().getCurrent();
    }

    /** Types the texts into the Form's text fields in order (null keeps a field) and fires its command of type (OK/BACK). */
    static void fill(int type, String[] texts) throws InterruptedException {
        Form f = form();
        for (int i = 0, t = 0; i < f.size() && t < texts.length; i++) {
            if (f.get(i) instanceof TextField) {
                if (texts[t] != null) {
                    ((TextField) f.get(i)).setString(texts[t]);
                }
                t++;
            }
        }
        Vector commands = display().getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getCommandType() == type) {
                display().commandAction(c, f);
                Thread.sleep(300);
                return;
            }
        }
        throw new AssertionError("no command of type " + type);
    }

    static String ticker() {
        Displayable d = display().getCurrent();
        return d.getTicker() == null ? "" : d.getTicker().getString();
    }

    /** Moves the grid cursor to (row, col) and confirms. */
    static void cell(int row, int col) throws Exception {
        for (; gridRow != row; gridRow = (gridRow + 1) % 4) {
            Game.press(Game.DOWN);
        }
        for (; gridCol != col; gridCol = (gridCol + 1) % 2) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.LEFT_SOFT);
    }

    static int gridRow, gridCol;

    /** Moves the login page to row and confirms. */
    static void row(int row) throws Exception {
        while (mms().selectedRow != row) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.LEFT_SOFT);
    }

    static String account, password;

    @Test
    public void j10QuickLoginMakesAndSavesAnAccount() throws Exception {
        home();
        cell(0, 0);
        Game.waitFor("account saved", new Game.Condition() {
            public boolean holds() {
                return SettingsStore.userName != null;
            }
        });
        account = SettingsStore.userName;
        password = SettingsStore.userToken;
        assertTrue(account, account.startsWith("qk"));
        assertEquals(6, password.length());
        assertTrue(Game.open(7));
        Game.press(Game.LEFT_SOFT);
        // with the saved account, quick start logs straight in
        cell(0, 0);
        page(3);
    }

    /** After a Form the canvas takes its first confirm as "back from the form". */
    static void wake() throws Exception {
        if (!GameCanvas.getInstance().isSoundOn()) {
            Game.press(Game.LEFT_SOFT);
        }
    }

    static void login(String name, String pw) throws Exception {
        home();
        cell(0, 1);
        page(4);
        row(0);
        fill(Command.OK, new String[] {name, pw});
        wake();
        row(3);
    }

    @Test
    public void j11LoginFormChecksAndRestoresTheSavedAccount() throws Exception {
        home();
        cell(0, 1);
        page(4);
        row(0);
        Form f = form();
        assertEquals(account, ((TextField) f.get(0)).getString());
        fill(Command.OK, new String[] {"ab cdef", "abcdef"});
        String spaces = ticker();
        assertTrue(spaces.length() > 0);
        fill(Command.OK, new String[] {"abc", "abcdef"});
        assertFalse(spaces.equals(ticker()));
        fill(Command.OK, new String[] {"player01", "secret1"});
        assertFalse(display().getCurrent() instanceof Form);
        assertEquals("player01", mms().userName);
        assertEquals("secret1", mms().userToken);
        wake();
        boolean auto = mms().autoLogin;
        row(2);
        assertEquals(!auto, mms().autoLogin);
    }

    @Test
    public void j12LoginWrongThenRightPassword() throws Exception {
        login(account, "wrong12");
        toast("密码错误");
        assertEquals(4, mms().currentState);
        login(account, password);
        page(3);
        assertEquals(3, GameConfig.itemIds.length);
    }

    @Test
    public void j13RegisterNeedsEqualPasswords() throws Exception {
        home();
        cell(1, 0);
        page(9);
        Game.press(Game.LEFT_SOFT);
        fill(Command.OK, new String[] {"newbie01", "secret1", "secret2"});
        assertTrue(ticker().length() > 0);
        fill(Command.OK, new String[] {"newbie01", "secret1", "secret1"});
        page(3);
        assertEquals("newbie01", SettingsStore.userName);
    }
}
