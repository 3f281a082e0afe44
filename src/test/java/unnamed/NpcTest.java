// NPC services (dialog, equipment exchange, shop, storage, exchange, quest detail) as a user runs them against the stand-in server.
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.option;
import static unnamed.Game.toMap;
import static unnamed.Game.toast;
import static unnamed.Game.walkTo;

import java.util.Enumeration;
import java.util.Hashtable;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Tests run in name order, so the prefixes set the sequence and state carries from one test to the
 * next: j54a must leave the quest taken again before j54b kills the wolves and claims its reward.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcTest {
    /**
     * Enters the world once, as the character 掌柜, for the whole class, so money, bag, storage and
     * quest state persist between tests rather than being reset.
     */
    @BeforeClass
    public static void enter() throws Exception {
        Game.enterWorld("掌柜");
    }

    /**
     * Each test starts from the plain world view, so every helper below can count dialog rows from
     * a freshly opened NPC dialog.
     */
    @Before
    public void onlyTheWorld() throws InterruptedException {
        Game.onlyTheWorld();
    }

    // talks to the shopkeeper (杂货商 at 14,4 on map 1)
    private static void talk() throws Exception {
        Game.talk(14, 4);
    }

    // the dialog row (DOWN from the first), confirmed: the service panel of that mode
    private static void service(int row, final int mode) throws Exception {
        // Each DOWN moves the selection one row from the first. For example, service(1, -43)
        // confirms the second row and service(3, -127) the fourth.
        talk();
        for (int i = 0; i < row; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        // The wait needs both the panel state and isRunning being false, so the caller's next key
        // press is sent only after both hold.
        Game.waitFor("service panel " + mode, new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == mode && !GameCanvas.getInstance().isRunning;
            }
        });
    }

    // the first row: the goods dialog (a task dialog without rows), whose confirm asks for the shop (-39)
    private static void shop() throws Exception {
        talk();
        // State 1 with no dialogData and exactly two records identifies the goods dialog, stacked
        // on the NPC dialog's own record.
        Game.Condition goods = new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == 1 && GameState.getInstance().dialogData == null && GameState.getInstance().recordStack.size() == 2;
            }
        };
        Game.press(Game.FIRE);
        Game.waitFor("the goods dialog", goods);
        // back from it (F2) the dialog shows its own text and its row is sent again, not the goods the goods dialog asks for
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("back at the NPC dialog, with its own text", new Game.Condition() {
            public boolean holds() {
                // Comparing the only record's text with the panel's first field value shows that
                // the NPC dialog's own text is displayed again.
                return PanelManager.getInstance().getState() == 1 && GameState.getInstance().recordStack.size() == 1 && ((DataRecord) GameState.getInstance().recordStack.elementAt(0)).text.startsWith(PanelManager.getInstance().fieldValues[0]);
            }
        });
        Game.press(Game.FIRE);
        Game.waitFor("the goods dialog again", goods);
        // The reopened goods dialog must still carry a task of type 1; the test checks it before
        // confirming.
        assertEquals(1, GameState.getInstance().currentTask.taskType);
        Game.press(Game.FIRE);
        // Three records on the stack (NPC dialog, goods dialog, shop) show that the shop opened on
        // top of both dialogs.
        Game.waitFor("the shop", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == -39 && GameState.getInstance().recordStack.size() == 3 && !GameCanvas.getInstance().isRunning;
            }
        });
    }

    /**
     * Sums stackLimit over every record whose name matches; the tests use that field as the amount
     * held. A null table counts 0, and two matching records of 3 and 5 give 8.
     */
    private static int count(Hashtable table, String name) {
        int n = 0;
        for (Enumeration e = table == null ? null : table.elements(); e != null && e.hasMoreElements();) {
            SaveRecord r = (SaveRecord) e.nextElement();
            n += name.equals(r.name) ? r.stackLimit : 0;
        }
        return n;
    }

    /**
     * Used after buy and sell options: it waits until the question dialog is up, then accepts it
     * with FIRE.
     */
    private static void confirm() throws Exception {
        Game.waitFor("confirm dialog", new Game.Condition() {
            public boolean holds() {
                return Game.dialogShown();
            }
        });
        Game.press(Game.FIRE);
    }

    @Test
    public void j30TalkToAnNpcAndLeave() throws Exception {
        talk();
        // The panel's emptyText holds the NPC name, and the dialog must have eight rows with 兑换 as
        // the third.
        assertEquals("杂货商", PanelManager.getInstance().emptyText);
        assertEquals(8, PanelManager.getInstance().fieldLines.length);
        assertEquals("兑换", PanelManager.getInstance().fieldLines[2]);
        // Seven DOWN presses must land on index 7, the last row.
        for (int i = 0; i < 7; i++) {
            Game.press(Game.DOWN);
        }
        assertEquals(7, PanelManager.getInstance().getSelectedIndex());
        Game.press(Game.FIRE);
        // Confirming the last row leaves the dialog in state 1.
        assertEquals(1, PanelManager.getInstance().getState());
        Game.press(Game.RIGHT_SOFT);
        // Closing with F2 must both close panel 3 and clear the record stack; a later talk relies
        // on that empty start.
        Game.waitFor("dialog closed", new Game.Condition() {
            public boolean holds() {
                return !Game.open(3) && GameState.getInstance().recordStack == null;
            }
        });
    }

    @Test
    public void j30ServerOptionListTeleports() throws Exception {
        talk();
        // Four DOWN presses select the fifth row. Its reply is a list drawn by the menu painter,
        // whose private mode field is read reflectively.
        for (int i = 0; i < 4; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        Game.waitFor("the server's option list (SelectionPanel mode 100)", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().menuPainter != null && ((Byte) Game.field(PanelManager.getInstance().menuPainter, "mode")).byteValue() == 100;
            }
        });
        // DOWN then FIRE picks the list's second option, which must teleport the character to map
        // 2.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitFor("on map 2", new Game.Condition() {
            public boolean holds() {
                return MapInfo.getInstance().mapId == 2 && GameConfig.state == 1 && !Game.open(6);
            }
        });
        // Back to map 1, because every other test talks to NPCs placed there.
        toMap(1);
    }

    // the 改名 row chains name forms (EffectManager -100); the last input goes to the NPC (24663)
    @Test
    public void j30RowFormsRenameTheCharacter() throws Exception {
        talk();
        // Six DOWN presses select the seventh row.
        for (int i = 0; i < 6; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        // Two name forms come one after the other. Each gets the same name and is confirmed by
        // calling commandAction directly, without a key press.
        for (int form = 0; form < 2; form++) {
            Game.waitFor("name form " + form, new Game.Condition() {
                public boolean holds() {
                    return EffectManager.instance != null && EffectManager.instance.state == -100 && EffectManager.instance.okCommand != null;
                }
            });
            ((javax.microedition.lcdui.TextField) Game.field(EffectManager.instance, "nameField")).setString("新掌柜");
            EffectManager.instance.commandAction(EffectManager.instance.okCommand, EffectManager.instance);
        }
        toast("改名成功：新掌柜");
    }

    @Test
    public void j30ServerFormSendsTheGiftCode() throws Exception {
        // Five DOWN presses select the sixth row.
        talk();
        for (int i = 0; i < 5; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        Game.waitFor("the server's form (EffectManager 21)", new Game.Condition() {
            public boolean holds() {
                return EffectManager.instance != null && EffectManager.instance.state == 21;
            }
        });
        // The form is pushed on top of the dialog's record, so two records must be on the stack
        // while it is open.
        assertEquals(2, GameState.getInstance().recordStack.size());
        final int money = Avatar.money;
        ((javax.microedition.lcdui.TextField[]) Game.field(EffectManager.instance, "numberFields"))[0].setString("XINSHOU");
        // The OK command is read from the private okCommand field and run directly.
        EffectManager.instance.commandAction((javax.microedition.lcdui.Command) Game.field(EffectManager.instance, "okCommand"), EffectManager.instance);
        toast("领取成功");
        // Sending the code must add 100 money and pop the form's record, leaving only the dialog.
        assertEquals(money + 100, Avatar.money);
        assertEquals(1, GameState.getInstance().recordStack.size());
    }

    // the village head's 装备兑换 (panel -29 in its exchange mode): the last piece put in the exchange slot names what it gives,
    // 兑换 and its question destroy it for that; one exchange fewer left today
    @Test
    public void j42ExchangeEquipment() throws Exception {
        // The village head stands at 8,4. Four DOWN presses select its fifth row.
        Game.talk(8, 4);
        for (int i = 0; i < 4; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        Game.waitFor("the exchange panel", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == -29 && !GameCanvas.getInstance().isRunning
                        && GameState.getInstance().tradeMode == GameState.getInstance().MODE_X;
            }
        });
        final int left = GameState.getInstance().exchangeLeft;
        assertTrue(left > 0);
        int cell = 0;
        // The highest key in equipTable is the last piece the test exchanges. With pieces at cells
        // 0, 2 and 5, it takes cell 5.
        for (Enumeration e = GameState.getInstance().equipTable.keys(); e.hasMoreElements();) {
            cell = Math.max(cell, ((Integer) e.nextElement()).intValue());
        }
        final String piece = ((SaveRecord) GameState.getInstance().equipTable.get(new Integer(cell))).name;
        // RIGHT is pressed at most twelve times, stopping once the cursor reaches that cell, so a
        // cell out of reach can't loop forever.
        for (int i = 0; i < 12 && GameState.getInstance().mainGrid.getCellIndex() != cell; i++) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
        option("添加装备");
        SaveRecord put = (SaveRecord) GameState.getInstance().exchangeSlots.get(new Integer(0));
        assertEquals(piece, put.name);
        assertEquals("精铁", put.optionNames[0]);
        // The expected iron is the bag's current 精铁 plus the amount in the piece's first blobData
        // entry. For example, 3 in the bag and 2 offered expect 5 after the exchange.
        final int iron = count(GameState.getInstance().inventory, "精铁") + put.blobData[0];
        // The piece sits in slot 0 of the exchange grid. It is tapped there before FIRE opens its
        // options.
        tapCell(GameState.getInstance().equipGrid, 0);
        Game.press(Game.FIRE);
        option("兑");
        Game.waitFor("the exchange question", new Game.Condition() {
            public boolean holds() {
                return Game.dialogShown() && Game.dialogText().indexOf("兑换该装备") != -1;
            }
        });
        // LEFT_SOFT answers yes to the exchange question.
        Game.press(Game.LEFT_SOFT);
        toast("兑换成功");
        Game.waitFor("the piece exchanged", new Game.Condition() {
            public boolean holds() {
                // All four must hold together: one exchange fewer left, no piece in the bag, the
                // iron added, and the slots emptied.
                return GameState.getInstance().exchangeLeft == left - 1 && count(GameState.getInstance().inventory, piece) == 0
                        && count(GameState.getInstance().inventory, "精铁") == iron && GameState.getInstance().exchangeSlots.isEmpty();
            }
        });
    }

    @Test
    public void j44BuyFromTheShopThenBack() throws Exception {
        shop();
        // The shop's first upper tab must be 杂货. Money and pills are sampled before buying so the
        // waits can compare against them.
        assertEquals("杂货", GameState.getInstance().upperTabNames[0]);
        final int money = Avatar.money, pills = count(GameState.getInstance().inventory, "小还丹");
        // FIRE on the first goods opens its options; label120 buys one, which must cost 10.
        Game.press(Game.FIRE);
        option(PanelManager.getInstance().label120);
        confirm();
        Game.waitFor("the pill bought", new Game.Condition() {
            public boolean holds() {
                return count(GameState.getInstance().inventory, "小还丹") == pills + 1 && Avatar.money == money - 10;
            }
        });
        // many at once: the number pad stops at the most the goods allow (20)
        Game.press(Game.FIRE);
        // label121 opens the number pad, which shows as the menu painter's mode 4.
        option(PanelManager.getInstance().label121);
        Game.waitFor("the number pad", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().menuPainter != null && ((Byte) Game.field(PanelManager.getInstance().menuPainter, "mode")).byteValue() == 4;
            }
        });
        // Typing 9 twice would give 99, but the pad must hold at 20.
        Game.press('9');
        Game.press('9');
        assertEquals(20, ((Integer) Game.field(PanelManager.getInstance().menuPainter, "inputValue")).intValue());
        Game.press(Game.FIRE);
        Game.waitFor("20 pills bought", new Game.Condition() {
            public boolean holds() {
                // That is 21 pills over the start, and 210 money: 10 for the single pill plus 20 ×
                // 10.
                return count(GameState.getInstance().inventory, "小还丹") == pills + 21 && Avatar.money == money - 210;
            }
        });
        // F2 from the shop must pop both the shop and the goods dialog, leaving only the NPC
        // dialog's record.
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("back at the NPC dialog", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == 1 && GameState.getInstance().recordStack.size() == 1;
            }
        });
        // 任务: the quest page
        for (int i = 0; i < 3; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        Game.waitFor("the quest page", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == -127 && !GameCanvas.getInstance().isRunning;
            }
        });
        // after it a panel closing through onCancel's shared tail (the mail box, menu 4 社交 5 邮件) closes with one F2
        Game.menu(3, 4);
        Game.waitFor("the mail box", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == -36 && !GameCanvas.getInstance().isRunning;
            }
        });
        // A single F2 must close it; the wait checks that panel 3 is no longer open.
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("the mail box closed", new Game.Condition() {
            public boolean holds() {
                return !Game.open(3);
            }
        });
    }

    // taps a grid cell where it is drawn (22-pixel cells)
    private static void tapCell(GridPanel grid, int cell) throws InterruptedException {
        // Each cell is 22 pixels, and the tap goes to its centre. For example, with 5 columns,
        // cell 7 sits in column 2 and row 1, so the tap lands at columnsX+55, rowsY+33.
        Game.tap(grid.columnsX + cell % grid.getColumnCount() * 22 + 11, grid.rowsY + cell / grid.getColumnCount() * 22 + 11);
    }

    // DOWN until the lower grid (the bag in the shop, the storage pages in the storage) has the focus
    private static void downToTheLowerGrid() throws Exception {
        // Keys go straight to the canvas with 110 ms pauses, at most sixty presses (about 13 s),
        // stopping as soon as mainGrid has the focus.
        for (int i = 0; i < 60 && !GameState.getInstance().mainGrid.isActive(); i++) {
            GameCanvas.getInstance().keyPressed(Game.DOWN);
            Thread.sleep(110);
            GameCanvas.getInstance().keyReleased(Game.DOWN);
            Thread.sleep(110);
        }
        assertTrue(GameState.getInstance().mainGrid.isActive());
        // Focus must arrive on the grid's first cell, because the sell steps that follow act on
        // cell 0.
        assertEquals(0, GameState.getInstance().mainGrid.getCellIndex());
    }

    @Test
    public void j44DetailsSellAndTooExpensive() throws Exception {
        shop();
        Game.press(Game.FIRE);
        // label119 shows the goods' description in a message box.
        option(PanelManager.getInstance().label119);
        Game.waitFor("the goods' text", new Game.Condition() {
            public boolean holds() {
                // Reading the box's private lines field fails with a RuntimeException while no box
                // exists, and that case counts as not yet shown.
                try {
                    return java.util.Arrays.asList((String[]) Game.field(MessageBox.getInstance(), "lines")).toString().indexOf("恢复100点生命") >= 0;
                } catch (RuntimeException e) {
                    return false;
                }
            }
        });
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("the box closed", new Game.Condition() {
            public boolean holds() {
                // F2 must remove the box entirely, so getInstance returns null.
                return MessageBox.getInstance() == null;
            }
        });
        // by touch: a tap selects the fourth goods, a second tap on it asks for its options
        tapCell(GameState.getInstance().petGrid, 3);
        assertEquals(3, GameState.getInstance().petGrid.getCellIndex());
        tapCell(GameState.getInstance().petGrid, 3);
        option(PanelManager.getInstance().label120);
        confirm();
        // The fourth goods costs more than the character has, so buying it must show this toast.
        toast("金钱不足");
        // Sampled after the failed buy, which must change neither value.
        final int money = Avatar.money, pills = count(GameState.getInstance().inventory, "小还丹");
        downToTheLowerGrid();
        // With focus on the bag, the shop is in mode 3.
        assertEquals(3, GameConfig.mode);
        Game.press(Game.FIRE);
        // label122 sells the selected bag item.
        option(PanelManager.getInstance().label122);
        // the question names the count, the money the shop pays (half the price of 10) and the item
        Game.waitFor("the sell question", new Game.Condition() {
            public boolean holds() {
                return Game.dialogShown() && Game.dialogText().indexOf("1个5") != -1 && Game.dialogText().indexOf("小还丹") != -1;
            }
        });
        confirm();
        Game.waitFor("a pill sold", new Game.Condition() {
            public boolean holds() {
                // Selling one pill must remove it from the bag and add exactly 5 money.
                return count(GameState.getInstance().inventory, "小还丹") == pills - 1 && Avatar.money == money + 5;
            }
        });
        // 170,49 is where the test taps to switch to the shop's second tab.
        Game.tap(170, 49); // the second tab shows its page: the two consumables
        // The selected tab's page is found in categoryData under the tab index.
        assertEquals(2, ((Hashtable) GameState.getInstance().categoryData.get(new Integer(GameState.getInstance().categoryTabs.getIndex()))).size());
    }

    @Test
    public void j45DepositThenWithdraw() throws Exception {
        // The second row opens storage (-43), which starts in mode 10.
        service(1, -43);
        assertEquals(10, GameConfig.mode);
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        // Two RIGHT presses must land on the coat in storageGrid, whose items are keyed by cell
        // index.
        assertEquals("布衣", ((SaveRecord) GameState.getInstance().storageItems.get(new Integer(GameState.getInstance().storageGrid.getCellIndex()))).name);
        Game.press(Game.FIRE);
        // label124 deposits the selected item.
        option(PanelManager.getInstance().label124);
        Game.waitFor("the coat in the storage", new Game.Condition() {
            public boolean holds() {
                // Stored items are kept in itemData under 仓库. The coat must leave the bag, and the
                // panel must stay open.
                return count(GameState.getInstance().inventory, "布衣") == 0 && count((Hashtable) GameState.getInstance().itemData.get("仓库"), "布衣") == 1
                        && PanelManager.getInstance().getState() == -43;
            }
        });
        // by touch: the first storage cell, tapped twice
        tapCell(GameState.getInstance().mainGrid, 0);
        // Tapping the storage grid switches to mode 21. The second tap on the same cell opens its
        // options, where label125 withdraws.
        assertEquals(21, GameConfig.mode);
        tapCell(GameState.getInstance().mainGrid, 0);
        option(PanelManager.getInstance().label125);
        Game.waitFor("the coat back in the bag", new Game.Condition() {
            public boolean holds() {
                return count(GameState.getInstance().inventory, "布衣") == 1 && count((Hashtable) GameState.getInstance().itemData.get("仓库"), "布衣") == 0;
            }
        });
        // a stack asks for the amount on the number pad, no more than the stack
        final int pills = count(GameState.getInstance().inventory, "清心散");
        Game.press(Game.RIGHT);
        // One more RIGHT must land on the 清心散 stack.
        assertEquals("清心散", ((SaveRecord) GameState.getInstance().storageItems.get(new Integer(GameState.getInstance().storageGrid.getCellIndex()))).name);
        Game.press(Game.FIRE);
        option(PanelManager.getInstance().label124);
        Game.waitFor("the number pad", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().menuPainter != null && ((Byte) Game.field(PanelManager.getInstance().menuPainter, "mode")).byteValue() == 4;
            }
        });
        Game.press('9');
        Game.press('9');
        // Typing 99 must be held at the whole stack, so the deposit moves every pill.
        assertEquals(pills, ((Integer) Game.field(PanelManager.getInstance().menuPainter, "inputValue")).intValue());
        Game.press(Game.FIRE);
        Game.waitFor("the pills in the storage", new Game.Condition() {
            public boolean holds() {
                return count(GameState.getInstance().inventory, "清心散") == 0 && count((Hashtable) GameState.getInstance().itemData.get("仓库"), "清心散") == pills;
            }
        });
        // F2 must close storage back to the NPC dialog's single record.
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("back at the NPC dialog", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == 1 && GameState.getInstance().recordStack.size() == 1;
            }
        });
    }

    @Test
    public void j46ExchangeMaterialsAndTooFew() throws Exception {
        // The third row opens the materials exchange (-44), whose first entry must be 狼皮护腕.
        service(2, -44);
        assertEquals("狼皮护腕", ((ListEntry) GameState.getInstance().listItems.elementAt(0)).title);
        // Row 0 is checked first with bar 0, to learn the selection bar's colour. Row 1 must then
        // show the same colour after DOWN, which proves the bar moved.
        int bar = shownRow(0, 0);
        Game.press(Game.DOWN);
        shownRow(1, bar);
        // UP returns to the first entry, which the character has the materials for. The second
        // entry must be refused with 材料不足.
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        option("兑");
        toast("兑换成功");
        assertEquals(1, count(GameState.getInstance().inventory, "狼皮护腕"));
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        option("兑");
        toast("材料不足");
    }

    // waits until the game paints exchange row r: its title's light text on the selection bar (bar: its colour, 0 to learn it)
    private static int shownRow(final int r, final int bar) throws Exception {
        final int[] seen = new int[1];
        Game.waitFor("exchange row " + r + " painted and selected", new Game.Condition() {
            public boolean holds() {
                // Row r's text band starts at 52 + fh + r·fh. For example, with fh 12, row 1
                // starts at y 76, and its middle is sampled at y 82.
                int w = GameConfig.hp, fh = GameConfig.fontHeight, y = 52 + fh + r * fh, light = 0;
                int[] s = screen();
                for (int x = 22; x < 100; x++) {
                    for (int dy = 1; dy < fh - 1; dy++) {
                        int p = s[(y + dy) * w + x];
                        // A pixel counts as light when its three channels sum over 600; for
                        // example, 255, 255, 100 sums to 610. More than ten such pixels between x
                        // 22 and 99 mean the title is drawn.
                        light += (p >> 16 & 255) + (p >> 8 & 255) + (p & 255) > 600 ? 1 : 0;
                    }
                }
                // x 150 lies past the title, so this pixel gives the bar's colour.
                seen[0] = s[(y + fh / 2) * w + 150];
                // The bar must differ from the same column one row away: below for row 0, above
                // for any other row. When bar is non-zero, it must also equal that colour.
                return light > 10 && seen[0] != s[(y + fh / 2 + (r == 0 ? fh : -fh)) * w + 150] && (bar == 0 || seen[0] == bar);
            }
        });
        return seen[0];
    }

    // the game's next frame, painted into an image on the display's event thread (where its frames are painted)
    private static int[] screen() {
        // GameConfig.hp is used as the width and GameConfig.mp as the height.
        final Image image = Image.createImage(GameConfig.hp, GameConfig.mp);
        final int[] rgb = new int[GameConfig.hp * GameConfig.mp];
        // callSerially only queues the paint on the event thread, so this method returns before
        // the array may be filled.
        Display.getDisplay(game.CMidlet.getInstance()).callSerially(new Runnable() {
            public void run() {
                GameCanvas.getInstance().paint(image.getGraphics());
                image.getRGB(rgb, 0, GameConfig.hp, 0, 0, GameConfig.hp, GameConfig.mp);
            }
        });
        // getRGB gives opaque pixels a full alpha byte, so even black reads non-zero; a zero last
        // pixel means the array is not filled yet. The loop waits at most 40 × 50 ms and returns
        // early if interrupted.
        for (int i = 0; i < 40 && rgb[rgb.length - 1] == 0; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return rgb;
            }
        }
        return rgb;
    }

    private static Quest quest() {
        // Returns the first quest, or null while no quest list exists.
        return GameState.getInstance().quests == null ? null : (Quest) GameState.getInstance().quests.elementAt(0);
    }

    @Test
    public void j54aQuestAtTheNpcTeleportThenAbandonAndAcceptAgain() throws Exception {
        service(3, -127);
        // Status 1 is the quest as taken.
        assertEquals("村长的委托", quest().title);
        assertEquals(1, quest().status);
        Game.press(Game.FIRE);
        Game.waitFor("the teleport question", new Game.Condition() {
            public boolean holds() {
                // FIRE on the taken quest must open panel 7, asking about a 传送.
                return Game.open(7) && Game.dialogText().indexOf("传送") >= 0;
            }
        });
        Game.press(Game.FIRE);
        Game.waitFor("teleported to the wolves", new Game.Condition() {
            public boolean holds() {
                return MapInfo.getInstance().mapId == 2 && GameConfig.state == 1 && !Game.open(6);
            }
        });
        // Back on map 1, the test abandons the quest with operation 3 for quest 1. Abandoning must
        // clear questList.
        toMap(1);
        Game.onlyTheWorld();
        HudController.getInstance().sendQuestOperation((byte) 3, 1);
        Game.waitFor("quest abandoned", new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().questList == null;
            }
        });
        service(3, -127);
        Game.waitFor("the quest offered", new Game.Condition() {
            public boolean holds() {
                // Offered again, the quest has status 0. FIRE accepts it, and it must return to
                // status 1 while the quest page stays open.
                return quest() != null && quest().status == 0;
            }
        });
        Game.press(Game.FIRE);
        Game.waitFor("the quest taken again", new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().questList != null && quest().status == 1 && PanelManager.getInstance().getState() == -127;
            }
        });
    }

    @Test
    public void j54bBeatTheWolvesThenChooseAndClaimTheReward() throws Exception {
        toMap(2);
        // 9,8 is where the test stands to fight; the NPC with id 2101 is the wolf attacked on each
        // of three kills.
        walkTo(9, 8);
        for (int kill = 0; kill < 3; kill++) {
            // Each round waits for a wolf with hp above 0, so a fresh one has to be present before
            // it is targeted.
            Game.waitFor("a wolf standing", new Game.Condition() {
                public boolean holds() {
                    NpcCharacter wolf = (NpcCharacter) GameState.getInstance().npcs.get(new Integer(2101));
                    return wolf != null && wolf.hp > 0;
                }
            });
            NpcCharacter wolf = (NpcCharacter) GameState.getInstance().npcs.get(new Integer(2101));
            ActionManager.getInstance().selectedTarget = wolf;
            // Key 1 is pressed at most twelve times, 200 ms apart, and the wolf must be dead by
            // then.
            for (int i = 0; i < 12 && wolf.hp > 0; i++) {
                Game.press('1');
                Thread.sleep(200);
            }
            assertEquals(0, wolf.hp);
        }
        toMap(1);
        Game.onlyTheWorld();
        service(3, -127);
        Game.waitFor("the done quest with its rewards", new Game.Condition() {
            public boolean holds() {
                // Status 2 with reward items and a reward list marks the quest as done.
                return quest() != null && quest().status == 2 && quest().items != null && GameState.getInstance().primaryList != null;
            }
        });
        Game.press(Game.FIRE);
        // Claiming before a reward is picked must be refused with this toast.
        toast("请先选择目标");
        Game.press(Game.DOWN);
        assertTrue(GameState.getInstance().primaryList.isActive());
        // DOWN moves focus to the reward list, and RIGHT selects the second reward, index 1.
        Game.press(Game.RIGHT);
        assertEquals(1, GameState.getInstance().primaryList.getCellIndex());
        final int potions = count(GameState.getInstance().inventory, "清心散");
        Game.press(Game.FIRE);
        Game.waitFor("the chosen reward in the bag", new Game.Condition() {
            public boolean holds() {
                // That reward must add five 清心散, and claiming it must clear questList.
                return count(GameState.getInstance().inventory, "清心散") == potions + 5 && GameState.getInstance().questList == null;
            }
        });
    }
}
