// Issue 11 item jobs in the world against the stand-in server: mall with points, stall, sockets, unbind, smelting.
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.toast;

import java.util.Hashtable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// by job number: the bag is browsed before the mall adds to it
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopStallTest {
    @BeforeClass
    public static void enter() throws Exception {
        Game.enterWorld("商人");
    }

    // the in-game menu, entry 4 (shop menu -16), its entry 0: the mall (-11) once its goods are held
    private static void openMall() throws Exception {
        Game.onlyTheWorld();
        Thread.sleep(300);
        Game.press(Game.LEFT_SOFT);
        assertTrue(Game.open(4));
        Game.pick(4);
        Game.pick(0);
        if (PanelManager.getInstance().getState() != -11) {
            toast("正在加载商品数据");
            Game.waitFor("the mall goods", new Game.Condition() {
                public boolean holds() {
                    return GameState.getInstance().shopData != null && !GameCanvas.getInstance().isRunning;
                }
            });
            Game.pick(0);
        }
        Game.waitFor("mall panel", new Game.Condition() {
            public boolean holds() {
                return Game.open(3) && PanelManager.getInstance().getState() == -11;
            }
        });
    }

    // the mall item at cell of the open tab, reached back from the next cell (UP selects it with its buy key)
    private static SaveRecord mallItem(int cell) throws Exception {
        Game.press(Game.DOWN);
        for (int i = 0; i <= cell; i++) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.UP);
        assertEquals(cell, GameState.getInstance().itemGrid.getCellIndex());
        Hashtable tab = (Hashtable) GameState.getInstance().mallCategories.get(new Integer(PanelManager.getInstance().listPanel.getIndex()));
        return (SaveRecord) tab.get(new Integer(cell));
    }

    private static void points(final int expected) throws InterruptedException {
        Game.waitFor("points " + expected, new Game.Condition() {
            public boolean holds() {
                return GameConfig.selectedIndex == expected;
            }
        });
    }

    @Test
    public void j47MallBuyOneWithPoints() throws Exception {
        openMall();
        int before = GameConfig.selectedIndex;
        SaveRecord item = mallItem(0);
        assertEquals("回城符", item.name);
        Game.press(Game.FIRE);
        Game.waitFor("the purchase question", new Game.Condition() {
            public boolean holds() {
                return Game.open(7) && Game.dialogText().indexOf("回城符") != -1;
            }
        });
        Game.press(Game.LEFT_SOFT);
        toast("购买成功");
        points(before - item.costValue);
        Game.onlyTheWorld();
    }

    @Test
    public void j47NotEnoughPoints() throws Exception {
        openMall();
        int before = GameConfig.selectedIndex;
        Game.press(Game.RIGHT);
        SaveRecord item = mallItem(0);
        assertEquals("大还丹", item.name);
        assertTrue(item.costValue > before);
        Game.press(Game.FIRE);
        assertTrue(!Game.open(7));
        assertTrue(GameCanvas.getInstance().toasts != null && !GameCanvas.getInstance().toasts.isEmpty());
        assertEquals(before, GameConfig.selectedIndex);
        Game.onlyTheWorld();
    }

    // the bag panel (menu -5, entry 2) with the server's list
    private static void openBag() throws Exception {
        Game.onlyTheWorld();
        Thread.sleep(300);
        Game.press(Game.LEFT_SOFT);
        Game.press(Game.FIRE);
        Game.press('2');
        Game.waitFor("bag list", new Game.Condition() {
            public boolean holds() {
                return Game.open(3) && PanelManager.getInstance().getState() == 10 && !GameCanvas.getInstance().isRunning;
            }
        });
    }

    // picks the option of the open list that holds label, by its digit key
    private static void option(String label) throws Exception {
        String[] items = ContextMenu.getInstance().items;
        for (int i = 0; i < items.length; i++) {
            if (items[i].indexOf(label) >= 0) {
                Game.press('1' + i);
                return;
            }
        }
        throw new AssertionError(label + " not in " + java.util.Arrays.asList(items));
    }

    private static SaveRecord bagItem(String name) {
        for (java.util.Enumeration e = GameState.getInstance().bagList.elements(); e.hasMoreElements();) {
            SaveRecord r = (SaveRecord) e.nextElement();
            if (name.equals(r.name)) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void j37BoundWeaponIsWornAgainWithoutTheBindQuestion() throws Exception {
        openBag();
        final String weapon = ((SaveRecord) GameState.getInstance().equippedItems.get(new Integer(5))).name;
        assertEquals(1, ((SaveRecord) GameState.getInstance().equippedItems.get(new Integer(5))).visibility);
        Game.press(Game.UP);
        for (int i = 0; i < 5; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
        option("卸下");
        Game.waitFor("weapon in the bag", new Game.Condition() {
            public boolean holds() {
                return bagItem(weapon) != null;
            }
        });
        int cell = bagItem(weapon).formatVersion;
        openBag();
        Game.press(Game.DOWN);
        for (int i = 0; i < 20 && GameState.getInstance().bagGrid.getCellIndex() != cell; i++) {
            int at = GameState.getInstance().bagGrid.getCellIndex();
            Game.press(Game.RIGHT);
            if (at == GameState.getInstance().bagGrid.getCellIndex()) {
                Game.press(Game.DOWN);
            }
        }
        assertEquals(cell, GameState.getInstance().bagGrid.getCellIndex());
        assertEquals(weapon, bagItem(weapon).name);
        Game.press(Game.FIRE);
        option("装备");
        assertTrue(!Game.open(7));
        Game.waitFor("weapon worn again", new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().equippedItems.get(new Integer(5)) != null;
            }
        });
        Game.onlyTheWorld();
    }
}
