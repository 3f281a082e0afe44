// Login-phase jobs run as a user does: front-end pages, native Forms and the stand-in server.
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.toast;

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

/**
 * Walks the login phase through the front-end pages and native Forms, as a user does. The tests
 * run in name order because each builds on the last: static fields carry the account and password
 * made in j10 and changed in j17, and the character id saved in j23a that j23b enters. Page
 * helpers poll MainMenuScreen.currentState. Native Forms are filled and submitted through the
 * emulator's DisplayAccess, and gridRow and gridCol track the login grid's cursor between calls. A
 * non-empty ticker on a Form is taken as a refused input.
 */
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
        // Polls every 50 ms for up to 15 s. The failure message gives the current page, the busy
        // flag and the open layers.
        long end = System.currentTimeMillis() + 15000;
        while ((mms() == null || mms().currentState != state) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue("page " + state + " (on " + (mms() == null ? "none" : mms().currentState + ", busy " + GameCanvas.getInstance().isRunning)
                + ", layers " + java.util.Arrays.toString(GameState2.getInstance().activeLayers) + ")", mms() != null && mms().currentState == state);
    }

    /** The menu grid: through splash, sound question and loading page the first time, else back over a fresh connection. */
    static void home() throws Exception {
        // States 0 and 1 mean the first start. LEFT_SOFT answers the sound question and FIRE
        // passes the loading page.
        if (mms().currentState <= 1) {
            page(1);
            Game.waitFor("sound question", new Game.Condition() {
                public boolean holds() {
                    return Game.dialogShown();
                }
            });
            Game.press(Game.LEFT_SOFT);
            Game.press(Game.FIRE);
        } else {
            if (Game.open(7)) {
                Game.press(Game.RIGHT_SOFT);
            }
            // back from the character list and the server list, else a fresh connection
            if (mms().currentState == 12) {
                Game.press(Game.RIGHT_SOFT);
                page(3);
            }
            if (mms().currentState == 3) {
                Game.press(Game.RIGHT_SOFT);
            } else {
                mms().needsReconnect = true;
            }
        }
        page(2);
        // A short pause after the grid appears, before keys are sent.
        Thread.sleep(300);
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
        // i walks the Form's items and t walks texts, and only TextFields take a text. For items
        // [StringItem, TextField, TextField] and texts {"a", null}, the first field gets "a" and
        // the second keeps its value.
        for (int i = 0, t = 0; i < f.size() && t < texts.length; i++) {
            if (f.get(i) instanceof TextField) {
                if (texts[t] != null) {
                    ((TextField) f.get(i)).setString(texts[t]);
                }
                t++;
            }
        }
        // The first command of the matching type is fired, followed by a 300 ms pause. With none,
        // the assertion fails.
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
        // Gives "" when there is no ticker. A non-empty ticker is a refused input.
        return d.getTicker() == null ? "" : d.getTicker().getString();
    }

    /** Moves the grid cursor to (row, col) and confirms. */
    static void cell(int row, int col) throws Exception {
        // The row wraps mod 4 and the column mod 2, so only DOWN and RIGHT are needed. From (3, 1)
        // to (1, 0) that is two DOWN presses (3→0→1) and one RIGHT (1→0).
        for (; gridRow != row; gridRow = (gridRow + 1) % 4) {
            Game.press(Game.DOWN);
        }
        for (; gridCol != col; gridCol = (gridCol + 1) % 2) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.LEFT_SOFT);
    }

    /**
     * Both start at 0, the grid's first cell, and are reset in returnToLogin.
     */
    static int gridRow, gridCol;

    // 系统 → 返回登录, confirmed: the login grid again, which starts over on its first cell
    static void returnToLogin() throws Exception {
        // LEFT_SOFT opens the menu, and '9' then '1' choose 系统 → 返回登录.
        Game.press(Game.LEFT_SOFT);
        Game.press('9');
        Game.press('1');
        Game.waitFor("return question", new Game.Condition() {
            public boolean holds() {
                return Game.dialogShown();
            }
        });
        Game.press(Game.LEFT_SOFT);
        page(2);
        gridRow = 0;
        gridCol = 0;
    }

    // the character list opened and a second character made on it (right of the first: the create page, its nickname)
    static void secondCharacter(String nick) throws Exception {
        characters();
        // RIGHT moves to the empty place beside the first character. LEFT_SOFT opens the create
        // page (13), and a second LEFT_SOFT opens its nickname Form.
        Game.press(Game.RIGHT);
        Game.press(Game.LEFT_SOFT);
        page(13);
        wake();
        Game.press(Game.LEFT_SOFT);
        fill(Command.OK, new String[] {nick});
        wake();
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("two characters", new Game.Condition() {
            public boolean holds() {
                return mms().characters.size() == 2;
            }
        });
    }

    /** Moves the login page to row and confirms. */
    static void row(int row) throws Exception {
        // Presses DOWN until the row is reached, with no cap, then confirms.
        while (mms().selectedRow != row) {
            Game.press(Game.DOWN);
        }
        wake();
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
        // Quick start makes an account named "qk…" with a six-character token and saves it as one
        // record in the XJB2_2 store.
        account = SettingsStore.userName;
        password = SettingsStore.userToken;
        assertTrue(account, account.startsWith("qk"));
        assertEquals(6, password.length());
        javax.microedition.rms.RecordStore rs = javax.microedition.rms.RecordStore.openRecordStore("XJB2_2", false);
        assertEquals(1, rs.getNumRecords());
        rs.closeRecordStore();
        // The account's dialog is dismissed, and a second quick start with the saved account goes
        // straight to the server list (3).
        assertTrue(Game.open(7));
        Game.press(Game.LEFT_SOFT);
        // with the saved account, quick start logs straight in
        cell(0, 0);
        page(3);
    }

    /** After a Form the canvas takes its first confirm as "back from the form". */
    static void wake() throws Exception {
        // Confirms once more only when isSoundOn() is false.
        if (!GameCanvas.getInstance().isSoundOn()) {
            Game.press(Game.LEFT_SOFT);
        }
    }

    static void login(String name, String pw) throws Exception {
        home();
        // Cell (0, 1) opens the login page (4). Row 0 opens the account Form and row 3 submits.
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
        // The Form opens with the saved account already filled in.
        assertEquals(account, ((TextField) f.get(0)).getString());
        fill(Command.OK, new String[] {"ab cdef", "abcdef"});
        // A name with a space and a name that is too short each give a ticker, and the two tickers
        // differ.
        String spaces = ticker();
        assertTrue(spaces.length() > 0);
        fill(Command.OK, new String[] {"abc", "abcdef"});
        assertFalse(spaces.equals(ticker()));
        fill(Command.OK, new String[] {"player01", "secret1"});
        assertFalse(display().getCurrent() instanceof Form);
        assertEquals("player01", mms().userName);
        assertEquals("secret1", mms().userToken);
        wake();
        // Confirming row 2 toggles autoLogin.
        boolean auto = mms().autoLogin;
        row(2);
        assertEquals(!auto, mms().autoLogin);
        // right on the last row stays there
        while (mms().selectedRow != 6) {
            Game.press(Game.DOWN);
        }
        // RIGHT on the last row (6) leaves the selection there.
        Game.press(Game.RIGHT);
        assertEquals(6, mms().selectedRow);
    }

    @Test
    public void j12LoginWrongThenRightPassword() throws Exception {
        login(account, "wrong12");
        toast("密码错误");
        // A wrong password keeps the login page (4).
        assertEquals(4, mms().currentState);
        login(account, password);
        page(3);
        // The server list holds three servers.
        assertEquals(3, GameConfig.itemIds.length);
    }

    @Test
    public void j13RegisterNeedsEqualPasswords() throws Exception {
        home();
        cell(1, 0);
        page(9);
        Game.press(Game.LEFT_SOFT);
        // Different passwords are refused with a ticker, and equal ones register and save the
        // account.
        fill(Command.OK, new String[] {"newbie01", "secret1", "secret2"});
        assertTrue(ticker().length() > 0);
        fill(Command.OK, new String[] {"newbie01", "secret1", "secret1"});
        page(3);
        assertEquals("newbie01", SettingsStore.userName);
    }

    @Test
    public void j14RegisterBySmsGoesOnToLogin() throws Exception {
        int build = GameConfig.clientId;
        // clientId 1042 makes the login page offer registration by SMS on row 4. The finally block
        // restores the build's id for the later tests.
        GameConfig.clientId = 1042;
        try {
            home();
            cell(0, 1);
            page(4);
            row(4);
            page(10);
            Game.press(Game.LEFT_SOFT);
            page(4);
            Game.waitFor("SMS at the server", new Game.Condition() {
                public boolean holds() {
                    // The server must have recorded the SMS with this destination and text.
                    return Game.server.messages().contains("10000000000:GA");
                }
            });
        } finally {
            GameConfig.clientId = build;
        }
    }

    /** Opens row of the account security page (0 bind, 1 recover, 2 change password). */
    static void security(int row) throws Exception {
        home();
        cell(1, 1);
        page(5);
        wake();
        for (int i = 0; i < row; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.LEFT_SOFT);
    }

    @Test
    public void j15BindPhoneAndQuestion() throws Exception {
        security(0);
        String name = SettingsStore.userName, pw = SettingsStore.userToken;
        // Different phone numbers are refused with a ticker. Equal numbers bind the phone to which
        // j16 sends the password.
        fill(Command.OK, new String[] {name, pw, "13800000001", "13800000002", "小明"});
        assertTrue(ticker().length() > 0);
        fill(Command.OK, new String[] {name, pw, "13800000001", "13800000001", "小明"});
        toast("成功");
    }

    @Test
    public void j16RecoverSendsThePasswordToTheBoundPhone() throws Exception {
        security(1);
        fill(Command.OK, new String[] {SettingsStore.userName});
        toast("成功");
        assertTrue(Game.server.messages().toString(), Game.server.messages().toString().indexOf("13800000001:") != -1);
    }

    @Test
    public void j17ChangePasswordThenLogInWithIt() throws Exception {
        security(2);
        String name = SettingsStore.userName, pw = SettingsStore.userToken;
        fill(Command.OK, new String[] {name, pw, "newpass1", "newpass2"});
        assertTrue(ticker().length() > 0);
        fill(Command.OK, new String[] {name, pw, "newpass1", "newpass1"});
        toast("密码修改成功");
        login(name, "newpass1");
        page(3);
        // The new password is kept for the later logins.
        account = name;
        password = "newpass1";
    }

    @Test
    public void j18ClosedServerRefusedOpenServerRemembered() throws Exception {
        login(account, password);
        page(3);
        int closed = -1;
        // closed ends as the last index whose flag is false, and it must not be the first server.
        for (int i = 0; i < GameConfig.itemFlags.length; i++) {
            if (!GameConfig.itemFlags[i]) {
                closed = i;
            }
        }
        assertTrue(closed > 0);
        boolean busy = SettingsStore.busy;
        // Key '0' toggles SettingsStore.busy.
        Game.press(Canvas0);
        assertEquals(!busy, SettingsStore.busy);
        for (int i = 0; i < closed; i++) {
            Game.press(Game.DOWN);
        }
        // Choosing the closed server shows a dialog and keeps the server list (3).
        Game.press(Game.LEFT_SOFT);
        assertNotNull(mms().dialog);
        assertEquals(3, mms().currentState);
        // RIGHT_SOFT dismisses the dialog, and UP with LEFT_SOFT picks the row above, which opens
        // the character list (12).
        Game.press(Game.RIGHT_SOFT);
        Game.press(Game.UP);
        Game.press(Game.LEFT_SOFT);
        page(12);
        short picked = GameConfig.itemIds[closed - 1];
        assertEquals(picked, SettingsStore.serviceId);
        // the next login lists the picked server first
        login(account, password);
        page(3);
        // The picked server is listed first at the next login.
        assertEquals(picked, GameConfig.itemIds[0]);
    }

    /**
     * 48 and 42 are the key codes of '0' and '*'.
     */
    static final int Canvas0 = 48, STAR = 42;

    /** Logs in and picks the first server: the character list. */
    static void characters() throws Exception {
        login(account, password);
        page(3);
        // LEFT_SOFT picks the first server. The list is ready when its dialog is gone or the
        // client is no longer busy.
        Game.press(Game.LEFT_SOFT);
        page(12);
        Game.waitFor("character list", new Game.Condition() {
            public boolean holds() {
                return mms().dialog == null || !GameCanvas.getInstance().isRunning;
            }
        });
        Thread.sleep(500);
    }

    @Test
    public void j19j22CreateACharacterAndSeeItListed() throws Exception {
        characters();
        assertTrue(mms().characters.isEmpty());
        Game.press(Game.LEFT_SOFT);
        page(13);
        wake();
        Game.press(Game.LEFT_SOFT);
        // A one-letter nickname is refused with a ticker.
        fill(Command.OK, new String[] {"a"});
        assertTrue(ticker().length() > 0);
        fill(Command.OK, new String[] {"小侠客"});
        assertEquals("小侠客", mms().nickname);
        wake();
        byte gender = MainMenuScreen.selectedEntry.mode;
        Game.press(Game.RIGHT); // gender
        // Each RIGHT on the gender row switches mode to 3 - mode, so 1 and 2 swap.
        assertEquals(3 - gender, MainMenuScreen.selectedEntry.mode);
        gender = MainMenuScreen.selectedEntry.mode;
        // The next two rows set class and rank, which are read back once the character is listed.
        Game.press(Game.DOWN);
        Game.press(Game.RIGHT); // class
        Game.press(Game.DOWN);
        Game.press(Game.RIGHT); // rank
        byte cls = MainMenuScreen.selectedEntry.classIndex;
        short rank = MainMenuScreen.selectedEntry.rank;
        Game.press(Game.LEFT_SOFT);
        page(12);
        Game.waitFor("created", new Game.Condition() {
            public boolean holds() {
                return mms().characters.size() == 1;
            }
        });
        CharacterEntry c = (CharacterEntry) mms().characters.elements().nextElement();
        assertEquals("小侠客", c.name);
        // logging in again lists the character with level and gender
        characters();
        c = (CharacterEntry) mms().characters.get(new Integer(0));
        assertEquals("小侠客", c.name);
        // score is 1 for a new character.
        assertEquals(1, c.score);
        assertEquals(gender, c.mode);
        assertEquals(cls, c.classIndex);
        assertEquals(rank, c.rank);
    }

    @Test
    public void j20SwitchHttpAndSocket() throws Exception {
        characters();
        // UP on the character list switches to HTTP and DOWN back to socket, each with a toast.
        Game.press(Game.UP);
        assertTrue(SettingsStore.testMode);
        toast("HTTP");
        Game.press(Game.DOWN);
        assertFalse(SettingsStore.testMode);
        toast("SOCKET");
    }

    @Test
    public void j21DeleteACharacterAfterConfirming() throws Exception {
        secondCharacter("过客");
        // '*' asks before deleting. RIGHT_SOFT declines and keeps both characters, then LEFT_SOFT
        // on the second ask deletes the second.
        Game.press(STAR);
        assertTrue(Game.open(7));
        Game.press(Game.RIGHT_SOFT);
        assertEquals(2, mms().characters.size());
        Game.press(STAR);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("deleted", new Game.Condition() {
            public boolean holds() {
                return mms().characters.size() == 1;
            }
        });
        assertEquals("{0=小侠客}", names());
    }

    static void waitLong(String what, long ms, Game.Condition c) throws InterruptedException {
        // Like Game.waitFor, but polling every 20 ms and with the caller's time limit.
        long end = System.currentTimeMillis() + ms;
        while (!c.holds() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("timed out waiting for " + what, c.holds());
    }

    static int characterId;

    static String names() {
        // A TreeMap orders the entries by key, so the string is stable, as in "{0=小侠客}".
        java.util.TreeMap m = new java.util.TreeMap();
        for (java.util.Enumeration e = mms().characters.keys(); e.hasMoreElements();) {
            Object k = e.nextElement();
            m.put(k, ((CharacterEntry) mms().characters.get(k)).name);
        }
        return m.toString();
    }

    /** On the first entry the server stops answering after opening the loading screen; 30 s later the client gives up. */
    @Test
    public void j23aLoadingTimesOutWhenTheServerStopsAnswering() throws Exception {
        characters();
        assertEquals("{0=小侠客}", names());
        // The id is kept for j23b, which enters the same character.
        characterId = ((CharacterEntry) mms().characters.get(new Integer(0))).id;
        // The server stops answering after message 10753, so the loading screen (layer 6) opens
        // and then stalls.
        Game.server.stopAnsweringAfter(10753);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("loading screen", new Game.Condition() {
            public boolean holds() {
                return Game.open(6);
            }
        });
        long start = System.currentTimeMillis();
        waitLong("timeout", 40000, new Game.Condition() {
            public boolean holds() {
                return GameClient.getInstance().timedOut;
            }
        });
        // More than 25 s must pass before the client reports the time-out with strings.get(0) and
        // drops its socket.
        assertTrue(System.currentTimeMillis() - start > 25000);
        toast(GameClient.strings.get(0));
        assertFalse(SocketClient.getInstance().isRunning());
    }

    /** The server answers again; the enter request goes out on a new connection, the loading screen fills, the world opens and the server sends its activity list. */
    @Test
    public void j23bEnterTheGame() throws Exception {
        Game.server.setAnswering(true);
        // setItem with the saved id starts the entry again once the server answers.
        HudController.getInstance().setItem(characterId);
        Game.waitFor("world", new Game.Condition() {
            public boolean holds() {
                return Game.open(2) && !Game.open(6) && Avatar.player != null;
            }
        });
        assertEquals("小侠客", Avatar.player.name);
        assertEquals(1, GameConfig.state);
        // the activity list shown over the world: its title and the rows read from the server's list
        Game.waitFor("activity list", new Game.Condition() {
            public boolean holds() {
                return Game.open(7) && DialogManager.getInstance().state == 2;
            }
        });
        // The activity list's panel must be titled 活动列表 and show the very list held in GameState.
        Object list = Game.field(DialogManager.getInstance(), "panel");
        assertEquals("活动列表", Game.field(list, "title"));
        assertEquals(GameState.getInstance().activityList, Game.field(list, "entries"));
        Game.closeActivityList();
    }

    /** Back to login (系统 → 返回登录), a second character made and entered: it is the player, the first one is gone. */
    @Test
    public void j23cASecondCharacterEnteredAfterReturningToLoginIsThePlayer() throws Exception {
        returnToLogin();
        secondCharacter("二号");
        // The second character is listed under key 1.
        final Integer second = new Integer(((CharacterEntry) mms().characters.get(new Integer(1))).id);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("world", new Game.Condition() {
            public boolean holds() {
                return Game.open(2) && !Game.open(6) && GameState.getInstance().characters != null && GameState.getInstance().characters.containsKey(second);
            }
        });
        assertEquals("二号", Avatar.player.name);
        // Entering the second character leaves the first out of GameState.characters.
        assertFalse(GameState.getInstance().characters.containsKey(new Integer(characterId)));
        Game.closeActivityList();
    }

    /** Keep-alives while idle in the world; a dropped connection is reported and the next request reconnects; with the server gone a login gives up its connection and its wait. */
    @Test
    public void j79KeepAliveAndReconnect() throws Exception {
        final long sent = GameClient.getInstance().lastSendTime;
        Game.waitFor("keep-alive", new Game.Condition() {
            public boolean holds() {
                // A keep-alive has gone out when lastSendTime moves on by more than 1.5 s with no
                // reply pending.
                return GameClient.getInstance().lastSendTime > sent + 1500 && !GameClient.getInstance().awaitingReply;
            }
        });
        // A dropped connection is reported with strings.get(1). RIGHT then sends a request that
        // reconnects.
        Game.server.dropConnections();
        toast(GameClient.strings.get(1));
        assertFalse(SocketClient.getInstance().isRunning());
        Game.press(Game.RIGHT);
        Game.waitFor("reconnected", new Game.Condition() {
            public boolean holds() {
                return SocketClient.getInstance().isRunning();
            }
        });
        final long again = GameClient.getInstance().lastSendTime;
        Game.waitFor("keep-alive answered", new Game.Condition() {
            public boolean holds() {
                return GameClient.getInstance().lastSendTime > again + 1500 && !GameClient.getInstance().awaitingReply;
            }
        });
        // the server goes away: a login's connection fails at once and is given up, its wait ends
        Game.server.close();
        Game.waitFor("connection lost", new Game.Condition() {
            public boolean holds() {
                return !SocketClient.getInstance().isRunning();
            }
        });
        returnToLogin();
        // connectStartTime moves on when quick start tries to connect. The wait ends once the
        // client is no longer busy and no socket is running.
        final long tried = GameClient.getInstance().connectStartTime;
        cell(0, 0);
        Game.waitFor("the wait ended", new Game.Condition() {
            public boolean holds() {
                return GameClient.getInstance().connectStartTime > tried && !GameCanvas.getInstance().isRunning && !SocketClient.getInstance().isRunning();
            }
        });
    }
}
