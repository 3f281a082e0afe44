// Jobs in the world (rewards, activities, payment forms, support, options, leaving) against the stand-in server.
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Tests run in name order: all j-tests first (j67 through j80), then
 * quickMenuOnKey0RunsARowByItsDigit, then yJ77, which leaves and re-enters the world, and zJ78
 * last, which ends the MIDlet. Renaming a test moves it in this sequence, and later tests rely on
 * what earlier ones left behind.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemTest {
    /**
     * Counts entries into the world so each one gets its own name suffix: the class setup enters
     * as 系统1, and yJ77's second call to start enters as 系统2.
     */
    static int entries;

    @BeforeClass
    public static void start() throws Exception {
        Game.enterWorld("系统" + (++entries));
    }

    @Before
    public void onlyTheWorld() throws InterruptedException {
        // Each test starts from the bare world view, so panels left open by the previous test do
        // not carry over; j72 and j70 also call this between two visits to the same menu.
        Game.onlyTheWorld();
    }

    /**
     * Polls until Game.open(3) holds and PanelManager reports exactly this state; negative states
     * such as -55 or -87 are compared the same way.
     */
    private static void panel(final int state) throws InterruptedException {
        Game.waitFor("panel " + state, new Game.Condition() {
            public boolean holds() {
                return Game.open(3) && PanelManager.getInstance().getState() == state;
            }
        });
    }

    @Test
    public void j76OptionsAreSavedAndReadBack() throws Exception {
        // The starting sound flag is kept so the flipped value can be checked against it and later
        // put back in memory.
        boolean sound = SettingsStore.soundEnabled;
        Game.menu(9, 1);
        panel(60);
        // DOWN moves to the sound row and LEFT steps its value back, which flips it whichever way
        // it started.
        Game.press(Game.DOWN);
        Game.press(Game.LEFT);
        // 交易请求 stepped to 关 asks first; 取消 keeps it on, in what is saved too
        for (int i = 1; i < 9; i++) {
            Game.press(Game.DOWN);
        }
        // Eight more DOWN presses reach the row that the comment above describes; stepping it with
        // RIGHT raises the question that RIGHT_SOFT cancels.
        Game.press(Game.RIGHT);
        Game.waitFor("the question", new Game.Condition() {
            public boolean holds() {
                return Game.dialogShown();
            }
        });
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("the question answered", new Game.Condition() {
            public boolean holds() {
                return !Game.open(7);
            }
        });
        // LEFT_SOFT saves the options and closes the panel; the wait ends once Game.open(3) no
        // longer holds.
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("options saved", new Game.Condition() {
            public boolean holds() {
                return !Game.open(3);
            }
        });
        assertEquals(!sound, SettingsStore.soundEnabled);
        // Record 1 of SETTING_2 has 10 bytes, and byte 0 holds the inverse of the new flag. If
        // sound started on, soundEnabled is now false and b[0] is 1.
        RecordStore rs = RecordStore.openRecordStore("SETTING_2", false);
        byte[] b = rs.getRecord(1);
        rs.closeRecordStore();
        assertEquals(10, b.length);
        assertEquals(sound ? 1 : 0, b[0]);
        assertEquals(0, b[9]);
        assertTrue(SettingsStore.autoPlay);
        // the first four, as on/off flags, on the server (once the request has reached it)
        final Object character = ((java.util.Map) Game.field(Game.field(Game.server, "state"), "characters")).get(new Integer(Avatar.player.id));
        // On the server, byte 0 is 1 when sound is now on, the opposite of the local record:
        // starting on gives 0 here and 1 locally.
        final int stored = sound ? 0 : 1;
        Game.waitFor("options on the server", new Game.Condition() {
            public boolean holds() {
                byte[] options = (byte[]) Game.field(character, "options");
                return options != null && options[0] == stored;
            }
        });
        // Memory is put back to the old value and settingsLoaded is cleared so loadSettings runs
        // as on a first start. Reading back !sound shows the value came from the record, not from
        // memory.
        SettingsStore.soundEnabled = sound;
        java.lang.reflect.Field f = SettingsStore.class.getDeclaredField("settingsLoaded");
        f.setAccessible(true);
        f.setBoolean(null, false);
        SettingsStore.loadSettings();
        assertEquals(!sound, SettingsStore.soundEnabled);
    }

    // a tap on a row's left arrow picks that row and steps its value back, as DOWN then LEFT do
    @Test
    public void j76OptionsByTap() throws Exception {
        Game.menu(9, 1);
        panel(60);
        // Waits 300 ms before reading the panel's fields and tapping.
        Thread.sleep(300);
        final PanelManager pm = PanelManager.getInstance();
        // flagSound indexes onOffLabels, so its label must agree with SettingsStore.soundEnabled
        // before the tap.
        final byte sound = ((Byte) Game.field(pm, "flagSound")).byteValue();
        assertEquals(SettingsStore.soundEnabled ? "开" : "关", AppState.onOffLabels[sound]);
        // One row's height is rowGap + fontHeight + 5, and the tap lands halfway down the second
        // row below y 36. With rowGap 4 and fontHeight 12, step is 21 and y is 36 + 21 + 10 = 67.
        int step = pm.rowGap + GameConfig.fontHeight + 5;
        Game.tap(pm.arrowLeftX + 9, 36 + step + (step >> 1));
        Game.waitFor("the sound row stepped", new Game.Condition() {
            public boolean holds() {
                // Passes only when the tap both focused section 1 and changed the flag, as DOWN
                // followed by LEFT would.
                return ((Byte) Game.field(pm, "focusedSection")).byteValue() == 1 && ((Byte) Game.field(pm, "flagSound")).byteValue() != sound;
            }
        });
    }

    @Test
    public void j74AboutShowsTheVendorText() throws Exception {
        Game.menu(8, 2);
        panel(-84);
        // The about panel (-84) keeps its wrapped text in infoBox.lines, and the joined text must
        // mention 客服电话.
        String[] lines = (String[]) Game.field(Game.field(PanelManager.getInstance(), "infoBox"), "lines");
        assertTrue(java.util.Arrays.toString(lines).indexOf("客服电话") != -1);
    }

    @Test
    public void j73HelpCentreListsItsPages() throws Exception {
        Game.menu(8, 4);
        panel(-87);
        // The help list (-87) holds exactly one line per entry of ResourceIds.helpLines.
        assertEquals(ResourceIds.helpLines.length, GameState.getInstance().textLines.size());
        // LEFT_SOFT opens a page (-88). After a 1 s pause, FIRE must return to the list.
        Game.press(Game.LEFT_SOFT);
        panel(-88);
        Thread.sleep(1000);
        Game.press(Game.FIRE);
        panel(-87);
    }

    @Test
    public void j75ChannelIdOpensTheChannelsNoticeBoard() throws Exception {
        Game.menu(8, 3);
        panel(-85);
        // The channel's notice board (-85) lists two notices, and the first is titled 开服公告.
        assertEquals(2, GameState.getInstance().listItems.size());
        assertEquals("开服公告", ((NoticeEntry) GameState.getInstance().listItems.elementAt(0)).title);
    }

    @Test
    public void j72AskTheGmThenWaitHalfAnHour() throws Exception {
        // Clearing lastAskTime lets the first question through whatever earlier runs did. The
        // second visit right after it must be refused with the 29-minute wait.
        GameState.getInstance().lastAskTime = 0;
        Game.menu(8, 1);
        // The question form is submitted with OK and a single text field.
        LoginTest.fill(Command.OK, new String[] {"任务无法完成"});
        Game.toast("GM已收到您的问题");
        onlyTheWorld();
        Game.menu(8, 1);
        Game.toast("29分钟后可再次提问");
    }

    @Test
    public void yJ77ReturnToLoginThenEnterAgain() throws Exception {
        Game.menu(8, 0);
        Game.waitFor("the question", new Game.Condition() {
            public boolean holds() {
                return Game.open(7) && DialogManager.getInstance().state == 1;
            }
        });
        // The confirmation must show ResourceIds.confirmMessage, and LEFT_SOFT accepts it.
        assertEquals(ResourceIds.confirmMessage, Game.dialogText());
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("the login grid", new Game.Condition() {
            public boolean holds() {
                // The login grid counts as shown when Game.open(1) holds, Game.open(2) does not,
                // and MainMenuScreen is in state 2.
                return Game.open(1) && !Game.open(2) && MainMenuScreen.getInstance().currentState == 2;
            }
        });
        // out of the world: the next loading screen has its 30 s timeout again
        assertEquals(0, GameConfig.state);
        // the old connection's send loop ends (its pass is 70 ms) before a user could enter again; one left running
        // would take up the new connection's frames too
        final Thread loop = (Thread) Game.field(SocketClient.getInstance(), "readerThread");
        Game.waitFor("the old send loop to end", new Game.Condition() {
            public boolean holds() {
                return !loop.isAlive();
            }
        });
        // entered again in HTTP mode (the switch of the character list), the session takes name+password, not the token
        SettingsStore.testMode = true;
        // Calling start again bumps entries, so this entry uses 系统2. testMode is cleared straight
        // after, so it does not affect later tests.
        start();
        SettingsStore.testMode = false;
        assertTrue(GameState.useToken);
    }

    @Test
    public void zJ78ExitAsksForTheRewardFirstThenEndsTheMidlet() throws Exception {
        // Menu row 10 leaves; the reward question must come first, as dialog state 1 over
        // Game.open(7).
        Game.menu(10);
        Game.waitFor("the reward question", new Game.Condition() {
            public boolean holds() {
                return Game.open(7) && DialogManager.getInstance().state == 1;
            }
        });
        assertEquals("领取奖励后再离开吗？", Game.dialogText());
        // RIGHT_SOFT declines the reward, and the test ends once GameState2.running turns false.
        // Because nothing runs after this, it is named to sort last.
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("the MIDlet ended", new Game.Condition() {
            public boolean holds() {
                return !GameState2.running;
            }
        });
    }

    private static void messageBoxSays(final String part) throws InterruptedException {
        Game.waitFor("a box saying " + part, new Game.Condition() {
            public boolean holds() {
                try {
                    // Any exception while reading the box's wrapped lines, such as a box not yet
                    // filled, counts as not yet, and polling goes on.
                    return MessageBox.getInstance() != null && java.util.Arrays.toString((String[]) Game.field(MessageBox.getInstance(), "wrappedLines")).indexOf(part) != -1;
                } catch (Exception e) {
                    return false;
                }
            }
        });
    }

    @Test
    public void j67ClaimTheDailyRewardOnce() throws Exception {
        Game.menu(11);
        panel(-55);
        assertEquals(2, GameState.getInstance().shopSlots.size());
        ShopEntry daily = (ShopEntry) GameState.getInstance().shopSlots.elementAt(0);
        // A stock of 0 marks the daily reward as unclaimed, and 1 marks it as claimed.
        assertEquals(0, daily.stock);
        final int money = Avatar.money;
        Game.press(Game.LEFT_SOFT);
        messageBoxSays("100金币");
        // The first LEFT_SOFT shows the rules, and the second, pressed inside that box, claims the
        // reward.
        Game.press(Game.LEFT_SOFT);
        Game.toast("领取成功");
        assertEquals(1, daily.stock);
        // The gold arrives separately from the toast, so it is polled until it is exactly 100 more
        // than before.
        Game.waitFor("the gold", new Game.Condition() {
            public boolean holds() {
                return Avatar.money == money + 100;
            }
        });
        // claimed: the rules come without the claim button
        Game.press(Game.LEFT_SOFT);
        messageBoxSays("100金币");
        // After the claim, the rules box still carries 100 in params[1].
        assertEquals(100, ((byte[]) Game.field(MessageBox.getInstance(), "params"))[1]);
    }

    // the reward names painted above the page label, over three paints of the screen
    private static java.util.Set<String> rewardsAbove(final String label) throws InterruptedException {
        // Every drawString from every paint is recorded as text and y. Other drawing goes to a
        // 240×320 off-screen image and is not inspected.
        final java.util.List<Object[]> drawn = new java.util.Vector<Object[]>();
        J2SEMutableImage image = new J2SEMutableImage(240, 320);
        java.awt.Graphics2D awt = (java.awt.Graphics2D) image.getImage().getGraphics();
        awt.setClip(0, 0, 240, 320);
        final Graphics g = new J2SEDisplayGraphics(awt, image) {
            public void drawString(String s, int x, int y, int anchor) {
                drawn.add(new Object[] {s, y});
            }
        };
        final int[] labelY = {-1, 0};
        Game.waitFor(label + " painted", new Game.Condition() {
            public boolean holds() {
                GameCanvas.getInstance().paint(g);
                for (Object[] d : drawn) {
                    if (d[0].equals(label)) {
                        labelY[0] = (Integer) d[1];
                    }
                }
                // The counter in labelY[1] only advances once the label has been seen, because of
                // the short-circuit. The wait therefore needs three paints that show the label,
                // and labelY[0] keeps its y from the latest match.
                return labelY[0] >= 0 && ++labelY[1] >= 3;
            }
        });
        java.util.Set<String> names = new java.util.HashSet<String>();
        for (Object[] d : drawn) {
            // Only texts starting with 奖励 and drawn above the label count. Since drawn collects
            // all paints, a name painted in any of them is included.
            if (((String) d[0]).startsWith("奖励") && (Integer) d[1] < labelY[0]) {
                names.add((String) d[0]);
            }
        }
        return names;
    }

    // a reward list longer than a page: paging right shows each entry on one of the pages
    @Test
    public void j67EveryRewardOfALongListShowsOnAPage() throws Exception {
        Object state = Game.field(Game.server, "state");
        java.lang.reflect.Field rewards = state.getClass().getDeclaredField("rewards");
        rewards.setAccessible(true);
        // The server's reward table is swapped for 13 generated entries named 奖励1 to 奖励13. The
        // finally block restores it even if the panel never opens.
        Object[][] given = (Object[][]) rewards.get(state);
        Object[][] many = new Object[13][];
        for (int i = 0; i < many.length; i++) {
            many[i] = new Object[] {i + 1, "奖励" + (i + 1), 1, 0, 10, ""};
        }
        rewards.set(state, many);
        java.util.Set<String> shown = new java.util.HashSet<String>();
        try {
            Game.menu(11);
            panel(-55);
            // maxScroll gives the page count; each page's label reads 第n页, and RIGHT turns to the
            // next page after collecting.
            short pages = (Short) Game.field(PanelManager.getInstance(), "maxScroll");
            for (int page = 1; page <= pages; page++) {
                shown.addAll(rewardsAbove("第" + page + "页"));
                Game.press(Game.RIGHT);
            }
        } finally {
            rewards.set(state, given);
        }
        for (Object[] r : many) {
            // Every generated name must have appeared on at least one page.
            assertTrue(r[1] + " shown", shown.contains(r[1]));
        }
    }

    // the server's account of the player (points, beans, the code last shown)
    private static Object account() {
        Object state = Game.field(Game.server, "state");
        Object character = ((java.util.Map) Game.field(state, "characters")).get(new Integer(Avatar.player.id));
        // The account is keyed by the character's account field, not by the player id.
        return ((java.util.Map) Game.field(state, "accounts")).get(Game.field(character, "account"));
    }

    // mall -> 充值 -> 充值中心: the recharge types (PM -15); a type's pay accounts come as the menu -19
    private static void rechargeType(int row) throws InterruptedException {
        Game.menu(4, 2, 0);
        panel(-15);
        // The first recharge type must be 充值卡. Row selects a type by pressing DOWN that many
        // times.
        assertEquals("充值卡", ((String[]) GameState.getInstance().orderRows.elementAt(0))[0]);
        for (int i = 0; i < row; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        Game.waitFor("the pay accounts", new Game.Condition() {
            public boolean holds() {
                // The pay-account menu is up when Game.open(4) holds without Game.open(3) and the
                // menu type is -19.
                return Game.open(4) && !Game.open(3) && MenuPanel.getInstance().menuType == -19;
            }
        });
        // FIRE takes the first pay account, which leads to panel -16.
        Game.press(Game.FIRE);
        panel(-16);
    }

    @Test
    public void j69RechargeShowsThePaymentPageAndGrantsNothingUnpaid() throws Exception {
        rechargeType(0);
        assertEquals(2, GameState.getInstance().orderRows.size());
        // Column 3 of the second order row holds the amount text.
        assertEquals("30元 = 300点", ((String[]) GameState.getInstance().orderRows.elementAt(1))[3]);
        int points = ((Integer) Game.field(account(), "points")).intValue();
        Game.press(Game.FIRE);
        Game.waitFor("the payment page", new Game.Condition() {
            public boolean holds() {
                // FIRE on the first row shows the unpaid-order page, which must mention 10元. The
                // account's points must stay unchanged.
                return Game.open(7) && Game.dialogText().indexOf("订单未支付") != -1;
            }
        });
        assertTrue(Game.dialogText().indexOf("10元") != -1);
        assertEquals(points, ((Integer) Game.field(account(), "points")).intValue());
    }

    // the bean exchange (type row 2): the code image in PM -16, then Form -27 (beans 100 preselected) with the code typed
    private static void exchange(String code) throws InterruptedException {
        rechargeType(2);
        // The code image in panel -16 must be loaded and 60 pixels wide before FIRE opens the
        // form.
        assertTrue(GameState.promptImage != null && GameState.promptImage.getWidth() == 60);
        Game.press(Game.FIRE);
        // A null code means the server's current captcha for this account is typed, so the code is
        // always right. Any other string is typed as given.
        LoginTest.fill(Command.OK, new String[] {code != null ? code : (String) Game.field(account(), "captcha")});
    }

    @Test
    public void j70BeanExchangeTurnsPaidBeansIntoPoints() throws Exception {
        Object a = account();
        java.lang.reflect.Field beans = a.getClass().getDeclaredField("beans");
        beans.setAccessible(true);
        // Beans are set to 150 so one exchange of 100 succeeds and leaves 50, too few for a second
        // one.
        beans.setInt(a, 150);
        int points = ((Integer) Game.field(a, "points")).intValue();
        // the code missing: the form stays
        exchange("");
        assertTrue(LoginTest.ticker().endsWith("验证码不能为空"));
        // The form stays after the empty-code error, so the correct code is typed into the same
        // form.
        LoginTest.fill(Command.OK, new String[] {(String) Game.field(a, "captcha")});
        Game.toast("兑换成功：100泡豆兑换100点");
        assertEquals(50, beans.getInt(a));
        assertEquals(points + 100, ((Integer) Game.field(a, "points")).intValue());
        // beans not paid for are not exchanged
        onlyTheWorld();
        // The second exchange uses the right code, so only the 50 remaining beans can cause the
        // refusal.
        exchange(null);
        Game.toast("泡豆不足");
        assertEquals(points + 100, ((Integer) Game.field(a, "points")).intValue());
    }

    @Test
    public void j71TheAntiBotCodeMustMatchTheImage() throws Exception {
        // A code of 0000 is typed, and the server must reply 验证码错误.
        exchange("0000");
        Game.toast("验证码错误");
        // A refused code leaves no exchange info behind.
        assertTrue(GameState.exchangeInfo == null);
    }

    @Test
    public void j80TheBagCellUnderTheCursorShowsItsItemTip() throws Exception {
        Game.menu(0, 1);
        Game.waitFor("bag list", new Game.Condition() {
            public boolean holds() {
                // The bag list (state 10) is only used once the canvas reports isRunning as false.
                return Game.open(3) && PanelManager.getInstance().getState() == 10 && !GameCanvas.getInstance().isRunning;
            }
        });
        Game.press(Game.DOWN);
        // Bag key 0 supplies the description the tip must show as its first line after one DOWN
        // press.
        final String text = ((SaveRecord) GameState.getInstance().bagList.get(new Integer(0))).description;
        Game.waitFor("the tip " + text, new Game.Condition() {
            public boolean holds() {
                return ((Boolean) Game.field(GameState.popup, "visible")).booleanValue() && Popup.lines != null && text.equals(Popup.lines[0]);
            }
        });
    }

    // the quick menu (-30) on the world's free key 0; a digit runs its row: 5 = 人物属性 (PM -7)
    @Test
    public void quickMenuOnKey0RunsARowByItsDigit() throws Exception {
        // Pressing key 0 in the world opens the quick menu, type -30.
        Game.press('0');
        Game.waitFor("quick menu", new Game.Condition() {
            public boolean holds() {
                return Game.open(4) && MenuPanel.getInstance().menuType == -30;
            }
        });
        // no step is left from the pages the tests above opened from sub-menus (j80's bag from 人物): F2 here closes the menu
        assertEquals(null, GameState.getInstance().navStack);
        // The quick menu has 12 rows, and digit 5 opens panel -7.
        assertEquals(12, MenuPanel.getInstance().items.length);
        Game.press('5');
        panel(-7);
    }

    @Test
    public void j68ActivitiesListThenTheRulesOfOne() throws Exception {
        // The server pushes the activity list, which appears as dialog state 2.
        Game.server.announceActivities();
        Game.waitFor("activity list", new Game.Condition() {
            public boolean holds() {
                return Game.open(7) && DialogManager.getInstance().state == 2;
            }
        });
        assertEquals("每日签到", ((TextSegment) GameState.getInstance().activityList.elementAt(0)).text);
        SelectionPanel list = (SelectionPanel) Game.field(DialogManager.getInstance(), "panel");
        // Both taps hit the same point, fontHeight + 2 below the list's first text offset. With
        // fontHeight 12, y is boxY + 36.
        int x = list.boxX + 20, y = list.boxY + 12 + 10 + GameConfig.fontHeight + 2;
        Game.tap(x, y);
        Game.tap(x, y);
        // The two taps must open a rules box mentioning 野狼.
        messageBoxSays("野狼");
        // The first RIGHT_SOFT closes the rules and returns to the list, and the second closes the
        // list.
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("back to the list", new Game.Condition() {
            public boolean holds() {
                return !Game.open(3) && Game.open(7) && DialogManager.getInstance().state == 2;
            }
        });
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("list closed", new Game.Condition() {
            public boolean holds() {
                return !Game.open(7);
            }
        });
    }
}
