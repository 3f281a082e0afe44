// Issue 12 jobs in the world: quest list and detail, skills, pets, against the stand-in server.
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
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
        Game.waitFor("world active", new Game.Condition() {
            public boolean holds() {
                return GameState2.getInstance().activeLayers.length == 1 && Game.open(2);
            }
        });
        Thread.sleep(300);
        Game.press(Game.LEFT_SOFT);
        assertTrue(Game.open(4));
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

    // the panel's option list (FIRE), then the option that holds label by its digit key
    private static void pick(String label) throws Exception {
        Game.press(Game.FIRE);
        assertTrue(Game.open(5));
        String[] items = ContextMenu.getInstance().items;
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null && items[i].indexOf(label) >= 0) {
                Game.press('1' + i);
                return;
            }
        }
        throw new AssertionError(label + " not in " + java.util.Arrays.asList(items));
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
        pick("信息");
        panel(-127);
        Game.waitFor("quest details", new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().quests != null && "去城外荒野击败3只野狼。".equals(((Quest) GameState.getInstance().quests.elementAt(0)).description);
            }
        });
        // back to the list, then abandon: the confirm text, FIRE sends it; the server drops the quest
        Game.press(Game.RIGHT_SOFT);
        panel(63);
        pick("放弃");
        assertTrue(PanelManager.getInstance().menuPainter != null);
        Game.press(Game.FIRE);
        toast("村长的委托");
        Game.waitFor("quest gone", new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().questList == null && PanelManager.getInstance().itemCount == 0;
            }
        });
        close();
    }

    @Test
    public void j52SkillsViewUseAssign() throws Exception {
        menu('8', '1');
        panel(61);
        assertEquals(1, PanelManager.getInstance().itemCount);
        final String name = ((SkillUse) GameState.getInstance().categoryOneItems.elementAt(0)).name;
        pick("信息");
        Game.waitFor("skill tip", new Game.Condition() {
            public boolean holds() {
                return MessageBox.getInstance() != null && PanelManager.getInstance().skillTipShown;
            }
        });
        Game.press(Game.RIGHT_SOFT);
        // no casting while the own stall is open
        Avatar.player.stallOpen = true;
        pick("使用");
        toast("当前状态不能施法");
        Avatar.player.stallOpen = false;
        // assign to a key: the slot picker, FIRE puts the skill in the first slot
        pick("设为快捷");
        Game.press(Game.FIRE);
        final byte slot = GameCanvas.getInstance().slotMap[0];
        final SkillUse skill = (SkillUse) GameState.getInstance().categoryOneItems.elementAt(0);
        assertEquals(1, GameState.getInstance().slotFlags[slot][4]);
        assertEquals((byte) skill.skillId, GameState.getInstance().slotFlags[slot][0]);
        // upgrade: a skill may not pass the character's level (1)
        pick("升级技能");
        toast("等级不足");
        assertEquals(name, ((SkillUse) GameState.getInstance().skills.elementAt(0)).name);
        assertEquals(1, ((SkillUse) GameState.getInstance().skills.elementAt(0)).level);
        close();
    }
}
