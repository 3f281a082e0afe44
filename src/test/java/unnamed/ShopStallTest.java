// Item jobs in the world against the stand-in server: mall with points, stall, sockets and gems, unbind, smelting.
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.bagItem;
import static unnamed.Game.openBag;
import static unnamed.Game.option;
import static unnamed.Game.tapTile;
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
        Game.menu();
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
        SaveRecord item = buyInMall(0, "回城符");
        points(before - item.costValue);
        Game.onlyTheWorld();
    }

    @Test
    public void j47NotEnoughPoints() throws Exception {
        openMall();
        int before = GameConfig.selectedIndex;
        // Left steps the tab bar back to 热卖, Right on to 道具 again
        Game.press(Game.RIGHT);
        Game.press(Game.LEFT);
        Game.waitFor("the first tab", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().listPanel.getIndex() == 0;
            }
        });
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

    // the mall item at cell of the first tab, bought by its confirm key
    private static SaveRecord buyInMall(int cell, final String name) throws Exception {
        openMall();
        SaveRecord item = mallItem(cell);
        assertEquals(name, item.name);
        Game.press(Game.FIRE);
        Game.waitFor("the purchase question", new Game.Condition() {
            public boolean holds() {
                return Game.open(7) && Game.dialogText().indexOf(name) != -1;
            }
        });
        Game.press(Game.LEFT_SOFT);
        toast("购买成功");
        return item;
    }

    // the bag armour's cell, selected in the bag panel
    private static int armour() throws Exception {
        openBag();
        int cell = bagItem("布衣").formatVersion;
        Game.press(Game.DOWN);
        for (int i = 0; i < cell; i++) {
            Game.press(Game.RIGHT);
        }
        assertEquals(cell, GameState.getInstance().bagGrid.getCellIndex());
        return cell;
    }

    @Test
    public void j37BoundWeaponIsWornAgainWithoutTheBindQuestion() throws Exception {
        openBag();
        assertEquals(1, ((SaveRecord) GameState.getInstance().equippedItems.get(new Integer(5))).visibility);
        String weapon = Game.takeOffWeapon();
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

    // a bag item past the first row of eight cells (two return charms bought): reached by the down key and by a tap
    @Test
    public void j35BagItemPastTheFirstRow() throws Exception {
        buyInMall(0, "回城符");
        buyInMall(0, "回城符");
        openBag();
        int cell = 0;
        for (java.util.Enumeration e = GameState.getInstance().bagList.elements(); e.hasMoreElements();) {
            cell = Math.max(cell, ((SaveRecord) e.nextElement()).formatVersion);
        }
        assertTrue("cell " + cell, cell >= 8);
        Game.press(Game.DOWN);
        for (int i = 0; i < cell; i++) {
            Game.press(Game.DOWN);
        }
        selected(cell);
        Game.press(Game.UP);
        selected(cell - 1);
        openBag();
        tapCell(GameState.getInstance().bagGrid, cell);
        selected(cell);
        Game.options();
        Game.onlyTheWorld();
    }

    // the bag's selected cell, waited for
    private static void selected(final int cell) throws InterruptedException {
        Game.waitFor("bag cell " + cell, new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().bagGrid.getCellIndex() == cell;
            }
        });
    }

    private static void tapCell(GridPanel grid, int cell) throws InterruptedException {
        int cols = grid.getColumnCount();
        Game.tap(grid.getX() + cell % cols * 22 + 10, grid.getY() + cell / cols * 22 + 10);
    }

    // beside the village head (村长 at 8,4 on map 1): tap, talk, its service row confirmed
    private static void villageHead(int row) throws Exception {
        Game.onlyTheWorld();
        Game.talk(8, 4);
        for (int i = 0; i < row; i++) {
            Game.press(Game.DOWN);
        }
        Game.press(Game.FIRE);
    }

    @Test
    public void j42UnbindEquipment() throws Exception {
        openBag();
        String weapon = Game.takeOffWeapon();
        villageHead(1);
        Game.waitFor("the unbinding panel", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == -29 && !GameCanvas.getInstance().isRunning;
            }
        });
        SaveRecord bound = bagItem(weapon);
        assertEquals(1, GameState.getInstance().equipTable.size());
        // the panel opens on the bound item, its options on the confirm key
        assertEquals(bound.formatVersion, GameState.getInstance().mainGrid.getCellIndex());
        Game.press(Game.FIRE);
        option("添加装备");
        assertEquals(weapon, ((SaveRecord) GameState.getInstance().upgradeTable.get(new Integer(0))).name);
        tapCell(GameState.getInstance().equipGrid, 0);
        Game.press(Game.FIRE);
        option("解绑装备");
        toast("解绑成功");
        Game.waitFor("nothing bound left", new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().equipTable != null && GameState.getInstance().equipTable.isEmpty();
            }
        });
        Game.onlyTheWorld();
    }

    @Test
    public void j34CharacterInfoAndAttributes() throws Exception {
        Game.onlyTheWorld();
        Thread.sleep(300);
        Game.press(Game.LEFT_SOFT);
        Game.press(Game.FIRE);
        Game.press('1');
        Game.waitFor("character info -7", new Game.Condition() {
            public boolean holds() {
                return Game.open(3) && PanelManager.getInstance().getState() == -7;
            }
        });
        String info = (String) Game.field(PanelManager.getInstance(), "infoText");
        assertTrue(info, info.indexOf(Avatar.player.hp + "/" + Avatar.player.maxHp) != -1);
        Game.press(Game.RIGHT);
        assertEquals(1, PanelManager.getInstance().feedTab);
        info = (String) Game.field(PanelManager.getInstance(), "infoText");
        assertTrue(info, Avatar.player.attack > 0 && info.indexOf("" + Avatar.player.attack) != -1);
        Game.onlyTheWorld();
    }

    // 人物 -> 详细资料 (24636): the server's message names this character and its level
    @Test
    public void j34DetailsNameTheCharacterAndItsLevel() throws Exception {
        Game.menu(0, 2);
        Game.waitFor("the details", new Game.Condition() {
            public boolean holds() {
                return Game.dialogShown() && Game.dialogText().startsWith(Avatar.player.name + "  等级" + Avatar.player.level);
            }
        });
        Game.onlyTheWorld();
    }

    // buys the socket charm in the mall, then opens a socket of the bag armour: the rules asked first, then dialog 103 each time
    @Test
    public void j41OpenASocket() throws Exception {
        buyInMall(2, "开窍符");
        armour();
        // the first press asks for the rules; the question comes with them
        for (int round = 0; round < 2; round++) {
            Game.press(Game.FIRE);
            option(PanelManager.getInstance().label113);
            Game.waitFor("the socket question", new Game.Condition() {
                public boolean holds() {
                    return Game.open(7) && Game.dialogText().indexOf("开窍符") != -1;
                }
            });
            Game.press(Game.LEFT_SOFT);
            // the charm is used up by the first socket
            toast(round == 0 ? "开窍成功" : "缺少开窍符");
        }
        Game.onlyTheWorld();
    }

    // a mall gem inlaid into the armour's socket opened above (panel 11, then the gem tab 39 behind its notice), then taken out
    @Test
    public void j41SocketInlayThenRemoveTheGem() throws Exception {
        buyInMall(3, "红宝石");
        armourSockets(PanelManager.getInstance().label114, 1);
        Game.press(Game.FIRE);
        Game.waitFor("the gem tab", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == 39 && GameState.getInstance().itemTable.size() == 1;
            }
        });
        int gem = ((SaveRecord) GameState.getInstance().itemTable.elements().nextElement()).formatVersion;
        Game.press(Game.FIRE);
        for (int i = 0; i < gem; i++) {
            Game.press(Game.RIGHT);
        }
        Game.press(Game.FIRE);
        toast("镶嵌成功");
        Game.press(Game.RIGHT_SOFT);
        assertEquals(11, PanelManager.getInstance().getState());
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("the bag again", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == 10 && bagItem("布衣") != null && bagItem("布衣").iconData[0] == 2;
            }
        });
        assertEquals("红宝石", bagItem("布衣").extraLabel);
        assertEquals(null, bagItem("红宝石"));
        armourSockets(PanelManager.getInstance().label115, 2);
        Game.press(Game.FIRE);
        toast("摘除成功");
        openBag();
        assertEquals(1, bagItem("布衣").iconData[0]);
        assertTrue(bagItem("红宝石") != null);
        Game.onlyTheWorld();
    }

    // the socket panel (11) of the bag armour for inlaying or removing, its first socket in state
    private static void armourSockets(String option, int state) throws Exception {
        int cell = armour();
        Game.press(Game.FIRE);
        option(option);
        Game.waitFor("the socket panel", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == 11;
            }
        });
        assertEquals(state, ((SaveRecord) GameState.getInstance().itemMap.get(new Integer(cell))).iconData[0]);
    }

    // an item bought through the options: the quantity pad stops at the item's limit, the price of all is checked
    @Test
    public void j47BuyManyUpToTheLimit() throws Exception {
        openMall();
        int before = GameConfig.selectedIndex;
        Game.press(Game.DOWN);
        Game.press(Game.RIGHT);
        SaveRecord item = (SaveRecord) ((Hashtable) GameState.getInstance().mallCategories.get(new Integer(0))).get(new Integer(1));
        assertEquals("双倍经验丹", item.name);
        assertTrue(item.costValue * item.buyLevel > before && item.costValue <= before);
        Game.press(Game.FIRE);
        option("购买多个");
        Object pad = PanelManager.getInstance().menuPainter;
        Game.press('9');
        assertEquals((int) item.buyLevel, ((Integer) Game.field(pad, "inputValue")).intValue());
        Game.press(Game.FIRE);
        toast("点数不足");
        assertTrue(!Game.open(7));
        // the closed pad clears the selection: the cursor moved off and back selects the item again
        Game.press(Game.LEFT);
        Game.press(Game.RIGHT);
        Game.press(Game.FIRE);
        option("购买多个");
        Game.press('1');
        Game.press(Game.FIRE);
        Game.waitFor("the purchase question", new Game.Condition() {
            public boolean holds() {
                return Game.open(7) && Game.dialogText().indexOf("双倍经验丹") != -1;
            }
        });
        Game.press(Game.LEFT_SOFT);
        points(before - item.costValue);
        Game.onlyTheWorld();
    }

    private static void stallPanel() throws InterruptedException {
        Game.waitFor("the stall panel", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == -35 && !GameCanvas.getInstance().isRunning;
            }
        });
    }

    // the number pad's value after the keys, then confirmed
    private static void enter(String digits) throws Exception {
        for (int i = 0; i < digits.length(); i++) {
            Game.press(digits.charAt(i));
        }
        Game.press(Game.FIRE);
    }

    // the stall at the village head: empty on opening, goods added (quantity within the stack, then the total price),
    // named, opened, price changed, taken off, closed
    @Test
    public void j48OwnStall() throws Exception {
        villageHead(2);
        stallPanel();
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        option(PanelManager.getInstance().openStallLabel);
        toast("您的摊位没有商品");
        assertTrue(!Avatar.player.stallOpen);
        // the stall opens on its 装备 tab; the pills are on 道具 (UP to the tab bar, RIGHT), DOWN back into its bag
        Game.press(Game.UP);
        Game.press(Game.RIGHT);
        Game.waitFor("the bag of 道具", new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().bagList != null && GameState.getInstance().bagList.containsKey(new Integer(0)) && !GameCanvas.getInstance().isRunning;
            }
        });
        Game.press(Game.DOWN);
        SaveRecord pills = (SaveRecord) GameState.getInstance().bagList.get(new Integer(0));
        int count = pills.stackLimit;
        Game.press(Game.FIRE);
        option(PanelManager.getInstance().addItemLabel);
        Game.press('9');
        assertEquals(count, ((Integer) Game.field(PanelManager.getInstance().menuPainter, "inputValue")).intValue());
        Game.press(Game.LEFT);
        enter("2");
        enter("30");
        SaveRecord goods = (SaveRecord) GameState.getInstance().shopList.get(new Integer(0));
        assertEquals(pills.name, goods.name);
        assertEquals(2, goods.stackLimit);
        assertEquals(30, goods.parentId);
        assertEquals(count - 2, pills.stackLimit);
        Game.press(Game.FIRE);
        option(PanelManager.getInstance().stallNameLabel);
        Game.waitFor("the name form", new Game.Condition() {
            public boolean holds() {
                return EffectManager.instance != null && EffectManager.instance.state == -101;
            }
        });
        ((javax.microedition.lcdui.TextField) Game.field(EffectManager.instance, "nameField")).setString("好货小铺");
        EffectManager.instance.commandAction(EffectManager.instance.okCommand, EffectManager.instance);
        assertEquals("好货小铺", PanelManager.getInstance().playerName);
        Thread.sleep(300);
        Game.press(Game.FIRE);
        option(PanelManager.getInstance().openStallLabel);
        toast("商店已开启");
        Game.waitFor("the stall open", new Game.Condition() {
            public boolean holds() {
                return Avatar.player.stallOpen && !GameCanvas.getInstance().isRunning;
            }
        });
        // the stall grid (UP twice from the bag), its goods now kept by the server
        Game.press(Game.UP);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        option(PanelManager.getInstance().changePriceLabel);
        enter("50");
        Game.waitFor("the new price", new Game.Condition() {
            public boolean holds() {
                SaveRecord g = GameState.getInstance().shopList == null ? null : (SaveRecord) GameState.getInstance().shopList.get(new Integer(0));
                return g != null && g.parentId == 50 && !GameCanvas.getInstance().isRunning;
            }
        });
        Game.press(Game.UP);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        option(PanelManager.getInstance().removeItemLabel);
        Game.waitFor("the stall empty", new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().shopList == null && !GameCanvas.getInstance().isRunning;
            }
        });
        Game.press(Game.LEFT);
        Game.press(Game.FIRE);
        option(PanelManager.getInstance().closeStallLabel);
        Game.waitFor("the close question", new Game.Condition() {
            public boolean holds() {
                return Game.dialogShown();
            }
        });
        Game.press(Game.LEFT_SOFT);
        toast("商店已关闭");
        Game.waitFor("the stall closed", new Game.Condition() {
            public boolean holds() {
                return !Avatar.player.stallOpen;
            }
        });
        Game.onlyTheWorld();
    }

    // another player (a raw client) puts 2 of its first bag item on a stall for 99: its popup offers the shop, which shows the goods;
    // once the stall is closed the option is gone
    @Test
    public void j49BrowseAnotherPlayersStall() throws Exception {
        Game.onlyTheWorld();
        OtherPlayer other = new OtherPlayer();
        try {
            java.io.DataInputStream bag = other.send(7426, new byte[] {1, 0, 0, 0, 0, 0, 0}, 7426);
            bag.readByte();
            bag.readUTF();
            bag.readByte();
            bag.readShort();
            bag.readByte();
            int item = bag.readInt();
            java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
            java.io.DataOutputStream o = new java.io.DataOutputStream(b);
            o.writeUTF("路边摊");
            o.writeByte(1);
            o.writeInt(item);
            o.writeShort(2);
            o.writeInt(99);
            other.send(24615, b.toByteArray(), -1);
            final int id = other.id;
            Game.waitFor("the other player's stall open", new Game.Condition() {
                public boolean holds() {
                    CharacterEntry seller = (CharacterEntry) GameState.getInstance().characters.get(new Integer(id));
                    return seller != null && seller.stallOpen;
                }
            });
            final CharacterEntry seller = (CharacterEntry) GameState.getInstance().characters.get(new Integer(id));
            tapTile(seller.x, seller.y);
            Game.waitFor("the player's popup", new Game.Condition() {
                public boolean holds() {
                    return Game.open(5);
                }
            });
            option("打开商店");
            Game.waitFor("the other player's stall -72", new Game.Condition() {
                public boolean holds() {
                    return PanelManager.getInstance().getState() == -72 && !GameCanvas.getInstance().isRunning;
                }
            });
            assertEquals("路边摊", PanelManager.getInstance().emptyText);
            SaveRecord goods = (SaveRecord) GameState.getInstance().shopList.get(new Integer(0));
            assertEquals(2, goods.stackLimit);
            assertEquals(99, goods.parentId);
            Game.onlyTheWorld();
            other.send(24676, new byte[] {17, -1, 1, 0, 0, 0, 0}, -1);
            Game.waitFor("the stall closed", new Game.Condition() {
                public boolean holds() {
                    return !seller.stallOpen;
                }
            });
            tapTile(seller.x, seller.y);
            Game.waitFor("the player's popup", new Game.Condition() {
                public boolean holds() {
                    return Game.open(5);
                }
            });
            assertTrue(ContextMenu.getInstance().items[0].indexOf("打开商店") == -1);
            Game.onlyTheWorld();
        } finally {
            other.socket.close();
        }
    }

    // a bag cell of the smelting panel's equipment tab (DOWN steps right in the grid), its option
    private static void material(int cell, String what) throws Exception {
        for (int i = 0; i < 16 && GameState.getInstance().listCursor.getCellIndex() < cell; i++) {
            Game.press(Game.DOWN);
        }
        assertEquals(cell, GameState.getInstance().listCursor.getCellIndex());
        Game.press(Game.FIRE);
        option(what);
    }

    // the panel draws the tab the smelt data names (its label, its cells) in the grid the keys move
    private static void smeltTabDrawn(final String tab) throws Exception {
        Game.waitFor("the smelting tab " + tab + " drawn", new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().itemGrid == GameState.getInstance().listCursor
                        && Game.field(GameState.getInstance().itemGrid, "items") == GameState.getInstance().nameTable.get(tab);
            }
        });
        assertEquals(tab, ((String[]) Game.field(PanelManager.getInstance().listPanel, "labels"))[PanelManager.getInstance().listPanel.getIndex()]);
    }

    // UP back over the cells (across rows) to the tabs, UP to the start button, confirmed
    private static void startSmelting() throws Exception {
        for (int i = 0; i < 40 && !PanelManager.getInstance().listPanel.wrap; i++) {
            Game.press(Game.UP);
        }
        Game.press(Game.UP);
        assertEquals(5, PanelManager.getInstance().tabState);
        Game.press(Game.FIRE);
    }

    // the village head's smelting: a main and three secondary materials from the equipment tab; the start is refused while
    // a secondary one is missing, then gives the smelting essence for the four
    @Test
    public void j43Smelting() throws Exception {
        villageHead(3);
        Game.waitFor("the smelting panel", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == -42 && !GameCanvas.getInstance().isRunning;
            }
        });
        Hashtable equipment = (Hashtable) GameState.getInstance().nameTable.get("装备");
        int[] cells = new int[equipment.size()];
        int n = 0;
        for (java.util.Enumeration e = equipment.keys(); e.hasMoreElements();) {
            cells[n++] = ((Integer) e.nextElement()).intValue();
        }
        java.util.Arrays.sort(cells);
        assertTrue(n >= 4);
        smeltTabDrawn("装备");
        Game.press(Game.DOWN);
        material(cells[0], "放入主材料");
        material(cells[1], "放入副材料");
        assertEquals(2, GameState.getInstance().materialSlots.size());
        startSmelting();
        toast("副材料不足");
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        material(cells[2], "放入副材料");
        // the last one by touch: a tap picks the cell, a second tap on it opens its options as FIRE does
        tapCell(GameState.getInstance().listCursor, cells[3]);
        tapCell(GameState.getInstance().listCursor, cells[3]);
        assertTrue(Game.open(10));
        option("放入副材料");
        startSmelting();
        toast("熔炼成功");
        Game.waitFor("the essence in the bag", new Game.Condition() {
            public boolean holds() {
                for (java.util.Enumeration e = GameState.getInstance().inventory.elements(); e.hasMoreElements();) {
                    if ("熔炼精华".equals(((SaveRecord) e.nextElement()).name)) {
                        return true;
                    }
                }
                return false;
            }
        });
        // the panel again (its slots empty, the tabs focused) on its first tab; RIGHT shows the materials
        Game.waitFor("the smelting panel again", new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().materialSlots.isEmpty() && PanelManager.getInstance().listPanel.wrap;
            }
        });
        smeltTabDrawn("装备");
        Game.press(Game.RIGHT);
        smeltTabDrawn("材料");
        // a stack as a secondary material: its number pad, confirmed, puts the count typed into the first secondary slot
        Game.press(Game.DOWN);
        final SaveRecord stack = (SaveRecord) ((Hashtable) GameState.getInstance().nameTable.get("材料")).get(new Integer(0));
        assertTrue(stack.stackLimit > 2);
        material(0, "放入副材料");
        Game.waitFor("the number pad", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().menuPainter != null && ((Byte) Game.field(PanelManager.getInstance().menuPainter, "mode")).byteValue() == 4;
            }
        });
        enter("2");
        Game.waitFor("the stack in the first secondary slot", new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().materialSlots.get(new Integer(0)) == stack && PanelManager.getInstance().materialFlags[0] == 2;
            }
        });
        // the filled slot (over the cells and the tabs, the button, the enhancer) offers 卸下, which empties it
        for (int i = 0; i < 40 && !PanelManager.getInstance().listPanel.wrap; i++) {
            Game.press(Game.UP);
        }
        for (int i = 0; i < 3; i++) {
            Game.press(Game.UP);
        }
        assertEquals(0, PanelManager.getInstance().tabState);
        Game.press(Game.LEFT_SOFT);
        option(PanelManager.getInstance().label117);
        Game.waitFor("the slot emptied", new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().materialSlots.isEmpty();
            }
        });
        Game.onlyTheWorld();
    }
}
