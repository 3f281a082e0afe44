// Jobs in the world against the stand-in server: bag and equipment, item details, use, equip checks, shortcut setup.
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.openBag;
import static unnamed.Game.option;
import static unnamed.Game.toast;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests the bag in the world entered once as 侠客. Opening the bag shows a grid of cells keyed by
 * number in bagList, and worn items are keyed by slot in equippedItems. A helper finds a named
 * item's cell, walks the cursor there from the tab strip and opens its option list (layer 5),
 * where Game.option picks an action. The test then waits for the server's effect, such as a worn
 * slot filling or emptying, a cell emptying or a toast. Every test ends with close(), pressing
 * RIGHT_SOFT until only one layer remains, so the next test starts in the world.
 */
public class ItemsTest {
    @BeforeClass
    public static void enter() throws Exception {
        Game.enterWorld("侠客");
    }

    // the grid cell holding the item called name (moving to it from the tab strip), then its option list
    private static void options(String name) throws Exception {
        // Searches only the first subState cells (36 in the equipment tab, see 504) and stops at
        // the first cell with that name.
        int cell = -1;
        for (int i = 0; i < GameState.getInstance().subState && cell < 0; i++) {
            cell = name.equals(nameAt(i)) ? i : -1;
        }
        assertTrue(name + " in the bag", cell >= 0);
        // DOWN enters the grid at cell 0, and each RIGHT advances one cell. The assert confirms
        // the cursor landed on the found cell.
        Game.press(Game.DOWN);
        for (int i = 0; i < cell; i++) {
            Game.press(Game.RIGHT);
        }
        assertEquals(cell, GameState.getInstance().bagGrid.getCellIndex());
        Game.press(Game.FIRE);
        assertTrue(Game.open(5));
    }

    private static String nameAt(int cell) {
        // bagList is keyed by the cell number as an Integer, and an empty cell gives null.
        SaveRecord r = (SaveRecord) GameState.getInstance().bagList.get(new Integer(cell));
        return r == null ? null : r.name;
    }

    private static void bagItem(String name) throws Exception {
        openBag();
        options(name);
    }

    /**
     * equippedItems is keyed by slot, and gives null while nothing is worn or the table is
     * missing. The tests use slot 1 for armour and slot 5 for the weapon.
     */
    private static SaveRecord worn(int slot) {
        Hashtable worn = GameState.getInstance().equippedItems;
        return worn == null ? null : (SaveRecord) worn.get(new Integer(slot));
    }

    // back to the world: closes every open layer with the right soft key
    private static void close() throws Exception {
        // Up to five RIGHT_SOFT presses, stopping when only one layer remains active.
        for (int i = 0; i < 5 && GameState2.getInstance().activeLayers.length > 1; i++) {
            Game.press(Game.RIGHT_SOFT);
        }
    }

    @Test
    public void bagAndTabs() throws Exception {
        openBag();
        // The first tab shows 36 cells, with the weapon worn in slot 5.
        assertEquals(36, GameState.getInstance().subState);
        assertEquals("小还丹", nameAt(0));
        assertNotNull(worn(5));
        Game.press(Game.RIGHT);
        // RIGHT switches to the consumables tab (state 36). Its list is in once loading ends and
        // cell 0 holds an item with equipSlot 0.
        Game.waitFor("consumables tab (36) with the server's list", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == 36 && !GameCanvas.getInstance().isRunning
                        && ((SaveRecord) GameState.getInstance().bagList.get(new Integer(0))).equipSlot == 0;
            }
        });
        // Every item on this tab must have equipSlot 0.
        for (java.util.Enumeration e = GameState.getInstance().bagList.elements(); e.hasMoreElements();) {
            assertEquals(0, ((SaveRecord) e.nextElement()).equipSlot);
        }
        Game.press(Game.LEFT);
        Game.waitFor("back to the first tab (10)", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == 10 && !GameCanvas.getInstance().isRunning;
            }
        });
        close();
    }

    @Test
    public void equip() throws Exception {
        bagItem("布衣");
        option("装备");
        Game.waitFor("armour worn", new Game.Condition() {
            public boolean holds() {
                return worn(1) != null && "布衣".equals(worn(1).name);
            }
        });
        close();
    }

    @Test
    public void equipChecksClassAndLevel() throws Exception {
        // Picks armour the player's class can't wear: 铁甲, or 法袍 when classIndex is 1.
        bagItem(Avatar.player.classIndex == 1 ? "法袍" : "铁甲");
        option("装备");
        toast("无法装备");
        close();
        // 玄铁甲 fails on level instead, with a different toast.
        bagItem("玄铁甲");
        option("装备");
        toast("你的等级不够");
        close();
    }

    @Test
    public void takeOffWeapon() throws Exception {
        openBag();
        // UP leaves the grid for the worn-item list, and five DOWN presses reach index 5, the
        // weapon slot.
        Game.press(Game.UP);
        for (int i = 0; i < 5; i++) {
            Game.press(Game.DOWN);
        }
        assertEquals(5, PanelManager.getInstance().dialog.getIndex());
        Game.press(Game.FIRE);
        option("卸下");
        Game.waitFor("weapon in the bag", new Game.Condition() {
            public boolean holds() {
                return worn(5) == null;
            }
        });
        close();
    }

    @Test
    public void discard() throws Exception {
        bagItem("清心散");
        // The cell is taken before discarding because the item is gone afterwards.
        final int cell = GameState.getInstance().bagGrid.getCellIndex();
        option("丢");
        assertTrue(Game.open(7));
        // Discarding asks on layer 7, and LEFT_SOFT accepts.
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("item gone", new Game.Condition() {
            public boolean holds() {
                return nameAt(cell) == null;
            }
        });
        close();
    }

    @Test
    public void itemDetails() throws Exception {
        bagItem("小还丹");
        option("详情");
        Game.waitFor("the item's text from the server", new Game.Condition() {
            public boolean holds() {
                String[] lines = MessageBox.getInstance() == null ? null : (String[]) Game.field(MessageBox.getInstance(), "lines");
                return lines != null && java.util.Arrays.asList(lines).toString().indexOf("恢复100点生命") >= 0;
            }
        });
        close();
    }

    @Test
    public void useWithFullLife() throws Exception {
        openBag();
        Game.press(Game.RIGHT);
        Game.waitFor("consumables", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == 36 && !GameCanvas.getInstance().isRunning;
            }
        });
        options("小还丹");
        // Opening the options on a consumable asks the server for its text and shows it in the
        // panel's fieldValues.
        Game.waitFor("the item's text asked for and shown in the panel", new Game.Condition() {
            public boolean holds() {
                String[] lines = PanelManager.getInstance().fieldValues;
                return lines != null && java.util.Arrays.asList(lines).toString().indexOf("恢复100点生命") >= 0;
            }
        });
        option("使用");
        // Using a healing item at full life is refused with a toast.
        toast("生命已满");
        close();
    }

    @Test
    public void shortcutSetup() throws Exception {
        Game.menu();
        // Nine RIGHT presses reach the tenth main-menu entry. FIRE and the key '1' open the
        // shortcut setup, state -81.
        for (int i = 0; i < 9; i++) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
        Game.press('1');
        Game.waitFor("shortcut setup", new Game.Condition() {
            public boolean holds() {
                return Game.open(3) && PanelManager.getInstance().getState() == -81;
            }
        });
        Game.press(Game.DOWN);
        // DOWN and '3' put the first learnt skill into slot 2.
        Game.press('3');
        // slot 2 holds the first learnt skill (the server's skill id: class * 100 + 1)
        byte[] flags = GameState.getInstance().slotFlags[GameCanvas.getInstance().slotMap[2]];
        // The id is read little-endian from the first two flag bytes. For classIndex 2 the id is
        // 201, stored as bytes 0xC9 and 0x00.
        assertEquals(Avatar.player.classIndex * 100 + 1, (flags[0] & 0xFF) | flags[1] << 8);
        assertEquals(1, flags[4]);
        // Waits for the server's answer before closing.
        Game.waitFor("the server's shortcut answer", new Game.Condition() {
            public boolean holds() {
                return !GameCanvas.getInstance().isRunning;
            }
        });
        close();
    }
}
