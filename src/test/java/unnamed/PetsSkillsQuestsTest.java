// Jobs in the world: quest list and detail, skills, pets, against the stand-in server.
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.rowOption;
import static unnamed.Game.toast;

import org.junit.BeforeClass;
import org.junit.Test;

public class PetsSkillsQuestsTest {
    @BeforeClass
    public static void enter() throws Exception {
        Game.enterWorld("侠客");
    }

    // from the world: the in-game menu (left soft key), then the digit keys of entries
    private static void menu(char... keys) throws Exception {
        Game.menu();
        for (int i = 0; i < keys.length; i++) {
            Game.press(keys[i]);
        }
    }

    private static void panel(final int mode) throws Exception {
        Game.waitFor("panel " + mode, new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance() != null && PanelManager.getInstance().getState() == mode;
            }
        });
    }

    // the panel's tab, waited for
    private static void tab(final int tab) throws Exception {
        Game.waitFor("tab " + tab, new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().feedTab == tab;
            }
        });
    }

    // a question (popup layer 7), waited for
    private static void question() throws Exception {
        Game.waitFor("the question", new Game.Condition() {
            public boolean holds() {
                return Game.dialogShown();
            }
        });
    }

    private static void close() throws Exception {
        for (int i = 0; i < 6 && GameState2.getInstance().activeLayers.length > 1; i++) {
            Game.press(Game.RIGHT_SOFT);
        }
    }

    @Test
    public void j53QuestListDetails() throws Exception {
        menu('7');
        panel(63);
        assertEquals(1, PanelManager.getInstance().itemCount);
        assertEquals("村长的委托", ((Quest) GameState.getInstance().questList.elementAt(0)).title);
        rowOption("信息");
        panel(-127);
        Game.waitFor("quest details", new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().quests != null && "去城外荒野击败3只野狼。".equals(((Quest) GameState.getInstance().quests.elementAt(0)).text);
            }
        });
        // back to the list, then abandon: the confirm text, FIRE sends it; the server drops the quest
        Game.press(Game.RIGHT_SOFT);
        panel(63);
        rowOption("放弃");
        assertTrue(PanelManager.getInstance().menuPainter != null);
        Game.press(Game.FIRE);
        toast("村长的委托");
        Game.waitFor("quest gone", new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().questList == null && PanelManager.getInstance().itemCount == 0;
            }
        });
        // 可接任务: 刷新 lists it, 领取 (confirmed) takes it again; Left goes back to 当前任务
        Game.press(Game.RIGHT);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("the quest to take", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().itemList != null && PanelManager.getInstance().itemCount == 1 && !GameCanvas.getInstance().isRunning;
            }
        });
        Game.press(Game.LEFT_SOFT);
        question();
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("the quest taken", new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().questList != null && PanelManager.getInstance().itemList == null;
            }
        });
        Game.press(Game.LEFT);
        tab(0);
        close();
    }

    @Test
    public void j52SkillsViewUseAssign() throws Exception {
        menu('8', '1');
        panel(61);
        assertEquals(1, PanelManager.getInstance().itemCount);
        final String name = ((SkillUse) GameState.getInstance().categoryOneItems.elementAt(0)).name;
        rowOption("信息");
        Game.waitFor("skill tip", new Game.Condition() {
            public boolean holds() {
                return MessageBox.getInstance() != null && PanelManager.getInstance().skillTipShown;
            }
        });
        Game.press(Game.RIGHT_SOFT);
        // no casting while the own stall is open
        Avatar.player.stallOpen = true;
        rowOption("使用");
        toast("当前状态不能施法");
        Avatar.player.stallOpen = false;
        // assign to a key: the slot picker, FIRE puts the skill in the first slot
        rowOption("设为快捷");
        Game.press(Game.FIRE);
        final byte slot = GameCanvas.getInstance().slotMap[0];
        final SkillUse skill = (SkillUse) GameState.getInstance().categoryOneItems.elementAt(0);
        assertEquals(1, GameState.getInstance().slotFlags[slot][4]);
        assertEquals((byte) skill.skillId, GameState.getInstance().slotFlags[slot][0]);
        // upgrade: a skill may not pass the character's level (1)
        rowOption("升级技能");
        toast("等级不足");
        assertEquals(name, ((SkillUse) GameState.getInstance().skills.elementAt(0)).name);
        assertEquals(1, ((SkillUse) GameState.getInstance().skills.elementAt(0)).level);
        close();
    }

    @Test
    public void j52UseSkillAndLearnFromBook() throws Exception {
        menu('8', '1');
        panel(61);
        // the first active skill is learnt: using it leaves the panel for the world
        rowOption("使用");
        Game.waitFor("panel closed", new Game.Condition() {
            public boolean holds() {
                return !Game.open(3);
            }
        });
        close();
        menu('8', '1');
        panel(61);
        // third tab: the skill-book slots; the first book teaches the passive skill (not learnt yet)
        Game.press(Game.RIGHT);
        Game.press(Game.RIGHT);
        tab(2);
        assertEquals(3, PanelManager.getInstance().itemCount);
        assertEquals(0, ((SkillUse) GameState.getInstance().skills.elementAt(1)).level);
        rowOption("学习");
        question();
        Game.press(Game.LEFT_SOFT);
        toast("学会新技能");
        Game.waitFor("skill learnt, book slot empty", new Game.Condition() {
            public boolean holds() {
                return ((SkillUse) GameState.getInstance().skills.elementAt(1)).level == 1
                        && ((SaveRecord) GameState.getInstance().statusList.elementAt(0)).attributeBits == 0;
            }
        });
        // an empty slot offers 学习 alone; the server refuses it
        rowOption("学习");
        Game.press(Game.LEFT_SOFT);
        toast("没有技能书");
        // Left moves back a tab as Right moves on
        Game.press(Game.LEFT);
        tab(1);
        close();
    }

    // the bag (人物 -> 背包), then its consumables tab with the server's list
    private static void consumables() throws Exception {
        menu();
        Game.press(Game.FIRE);
        Game.press('2');
        panel(10);
        Game.press(Game.RIGHT);
        Game.waitFor("consumables", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == 36 && !GameCanvas.getInstance().isRunning;
            }
        });
    }

    // the grid cell holding name (item name or pet title)
    private static void cell(String name) throws Exception {
        int cell = -1;
        for (int i = 0; i < GameState.getInstance().subState && cell < 0; i++) {
            SaveRecord r = (SaveRecord) GameState.getInstance().bagList.get(new Integer(i));
            cell = r != null && (name.equals(r.name) || name.equals(r.title)) ? i : -1;
        }
        assertTrue(name + " in the grid", cell >= 0);
        for (int i = 0; i < 3 && !GameState.getInstance().bagGrid.isActive(); i++) {
            Game.press(Game.DOWN);
        }
        for (int i = 0; i < 40 && GameState.getInstance().bagGrid.getCellIndex() != cell; i++) {
            Game.press(GameState.getInstance().bagGrid.getCellIndex() < cell ? Game.RIGHT : Game.LEFT);
        }
        assertEquals(cell, GameState.getInstance().bagGrid.getCellIndex());
    }

    // the pet panel (45), opened by using the pet whistle, with the server's pet list
    private static void petPanel() throws Exception {
        consumables();
        cell("灵兽笛");
        rowOption("使用");
        panel(45);
        Game.waitFor("pet list", new Game.Condition() {
            public boolean holds() {
                SaveRecord r = (SaveRecord) GameState.getInstance().bagList.get(new Integer(0));
                return r != null && r.description.indexOf("宠物：") >= 0 && !GameCanvas.getInstance().isRunning;
            }
        });
    }

    private static SaveRecord pet(int cell) {
        return (SaveRecord) GameState.getInstance().bagList.get(new Integer(cell));
    }

    // 宠物更名: the server's confirm (its text returned), then the name form
    private static String rename(String name) throws Exception {
        rowOption("宠物更名");
        Game.waitFor("rename confirm", new Game.Condition() {
            public boolean holds() {
                return Game.dialogShown();
            }
        });
        String text = Game.dialogText();
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("name form", new Game.Condition() {
            public boolean holds() {
                return EffectManager.instance != null && EffectManager.instance.state == 24;
            }
        });
        ((javax.microedition.lcdui.TextField) Game.field(EffectManager.instance, "nameField")).setString(name);
        EffectManager.instance.commandAction(EffectManager.instance.okCommand, EffectManager.instance);
        return text;
    }

    @Test
    public void j50PetManagement() throws Exception {
        petPanel();
        // details: the server's text in a box
        cell("火狐");
        rowOption("详情");
        Game.waitFor("pet details", new Game.Condition() {
            public boolean holds() {
                String[] lines = MessageBox.getInstance() == null ? null : (String[]) Game.field(MessageBox.getInstance(), "lines");
                return lines != null && java.util.Arrays.asList(lines).toString().indexOf("机敏的火狐") >= 0;
            }
        });
        Game.press(Game.RIGHT_SOFT);
        // send it out: it becomes the selected pet
        final int id = pet(1).attributeBits;
        rowOption("装备");
        toast("火狐已出战");
        assertEquals(id, GameState.getInstance().selectedPetId);
        // rename: the first is free, the second costs the account's 100 points, a third is refused
        assertEquals("您确定给宠物更名吗？", rename("阿狐"));
        toast("宠物更名为阿狐");
        assertEquals("阿狐", pet(1).title);
        assertTrue(rename("赤狐").indexOf("扣除您100游戏点数") >= 0);
        toast("宠物更名为赤狐");
        rename("红狐");
        toast("游戏点数不足");
        // fusion box: both pets in, one taken out and put back, then fused into the first
        box("赤狐", 1);
        box("灵猫", 2);
        fusionCells();
        Game.press(Game.RIGHT);
        rowOption("换选宠物");
        boxHolds(1);
        Game.press(Game.DOWN);
        box("灵猫", 2);
        fusionCells();
        rowOption("宠物合成");
        toast("合成成功：赤狐 等级2");
        boxHolds(0);
        Game.waitFor("灵猫 fused away", new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().bagList.size() == 2 && pet(1).levelMax == 2;
            }
        });
        // release it: gone from the list
        cell("赤狐");
        rowOption("丢");
        Game.waitFor("pet released", new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().bagList.size() == 1 && !GameCanvas.getInstance().isRunning;
            }
        });
        close();
    }

    // a tap on a pet's cell selects it as the arrow keys do; its options then act on it
    @Test
    public void petPanelByTap() throws Exception {
        petPanel();
        final GridPanel grid = GameState.getInstance().itemGrid;
        final int cell = GameState.getInstance().bagList.size() - 1;
        Game.tap(grid.getX() + cell % grid.getColumnCount() * 22 + 10, grid.getY() + cell / grid.getColumnCount() * 22 + 10);
        Game.waitFor("pet cell chosen", new Game.Condition() {
            public boolean holds() {
                return grid.isActive() && grid.getCellIndex() == cell;
            }
        });
        rowOption("详情");
        Game.waitFor("its details", new Game.Condition() {
            public boolean holds() {
                return MessageBox.getInstance() != null;
            }
        });
        Game.press(Game.RIGHT_SOFT);
        close();
    }

    // 熔炼宝盒 on the pet called name: the server puts it in a cell of the box
    private static void box(String name, int count) throws Exception {
        cell(name);
        rowOption("熔炼宝盒");
        boxHolds(count);
    }

    private static void boxHolds(final int count) throws Exception {
        Game.waitFor("fusion box holds " + count, new Game.Condition() {
            public boolean holds() {
                return (GameState.getInstance().pets == null ? 0 : GameState.getInstance().pets.size()) == count;
            }
        });
    }

    // up from the pet grid to the tab strip, then up into the fusion box's cells (the first one)
    private static void fusionCells() throws Exception {
        for (int i = 0; i < 40 && !PanelManager.getInstance().listPanel.wrap; i++) {
            Game.press(Game.UP);
        }
        Game.press(Game.UP);
        assertTrue(GameState.getInstance().petGrid.isActive());
        assertEquals(0, GameState.getInstance().petGrid.getCellIndex());
    }

    @Test
    public void j51FeedPetFromConsumables() throws Exception {
        petPanel();
        // the pet to feed: its 喂养宠物 in the pet panel; the server names it
        cell("小白狼");
        final int id = pet(0).attributeBits;
        rowOption("喂养宠物");
        Game.waitFor("pet to feed chosen", new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().petActive && GameState.getInstance().selectedPetId == id;
            }
        });
        // up to the tab strip, then left: with a pet to feed, the consumables tab
        for (int i = 0; i < 40 && !PanelManager.getInstance().listPanel.wrap; i++) {
            Game.press(Game.UP);
        }
        Game.press(Game.LEFT);
        Game.waitFor("consumables", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == 36 && !GameCanvas.getInstance().isRunning;
            }
        });
        cell("宠物口粮");
        // the food is known as pet food once its text was read
        rowOption("详情");
        Game.waitFor("food text", new Game.Condition() {
            public boolean holds() {
                return ((SaveRecord) GameState.getInstance().bagList.get(new Integer(6))).description.indexOf("宠物") >= 0;
            }
        });
        Game.press(Game.RIGHT_SOFT);
        // no pet chosen: refused on the client
        GameState.getInstance().selectedPetId = 0;
        rowOption("喂养宠物");
        toast("请先选择喂养的宠物");
        GameState.getInstance().selectedPetId = id;
        rowOption("喂养宠物");
        toast("小白狼经验+10");
        panel(45);
        Game.waitFor("pet fed", new Game.Condition() {
            public boolean holds() {
                return pet(0) != null && pet(0).damageBase == 10;
            }
        });
        close();
    }
}
