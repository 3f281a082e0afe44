// Jobs in the world (in-game menu) as a user runs them against the stand-in server.
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.choose;
import static unnamed.Game.pick;
import static unnamed.Game.tapTile;
import static unnamed.Game.toMap;
import static unnamed.Game.toast;
import static unnamed.Game.walkTo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Tests run in name order, so the j24 to j32 jobs go first, and menuKeyOpensTheGameMenu, whose
 * lowercase m sorts after j, runs last. The map and position carry from one test to the next,
 * which is why most tests begin with toMap and walkTo.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
    @BeforeClass
    public static void enterWorld() throws Exception {
        Game.enterWorld("勇士");
    }

    @Before
    public void onlyTheWorld() throws InterruptedException {
        Game.onlyTheWorld();
    }

    @Test
    public void j24LoadingScreenOnEachSceneThenTheWorld() throws Exception {
        assertEquals(1, GameConfig.state);
        // Picks whichever of maps 1 and 2 the player is not on: from map 1 it goes to 2, from any
        // other map to 1.
        final int to = MapInfo.getInstance().mapId == 1 ? 2 : 1;
        // Op 2 is the scene switch. The server moves the player to the target map at (5, 5), and
        // enterMap sends 10753 first, which opens the loading screen before the map data arrives.
        HudController.getInstance().sendSceneRequest((byte) 2, to, MapInfo.getInstance().mapId, 0);
        Game.waitFor("loading screen", new Game.Condition() {
            public boolean holds() {
                return Game.open(6) && LoadingScreen.getInstance() != null;
            }
        });
        toMap(to);
        assertNotNull(AppState.loadingTips);
        assertEquals(24, MapInfo.getInstance().cols);
        assertTrue(Avatar.player.maxHp > 0);
    }

    @Test
    public void j25WalkWithKeysAndTapOthersSeeIt() throws Exception {
        toMap(1);
        walkTo(5, 5);
        OtherPlayer other = new OtherPlayer();
        try {
            Game.press(Game.RIGHT);
            Game.waitFor("a step right", new Game.Condition() {
                public boolean holds() {
                    return Avatar.player.x > 5 && Avatar.player.y == 5;
                }
            });
            // The server relays each step to the other players on the map as 1032, whose first
            // field is the mover's id.
            DataInputStream moved = other.read(1032);
            assertEquals(Avatar.player.id, moved.readInt());
        } finally {
            other.socket.close();
        }
        int x = Avatar.player.x;
        // A tap straight down the same column, so only y may change.
        tapTile(x, 7);
        Game.waitFor("walked to the tapped tile", new Game.Condition() {
            public boolean holds() {
                return Avatar.player.y == 7;
            }
        });
        assertEquals(x, Avatar.player.x);
    }

    @Test
    public void j25BlockedTilesStopTheWalk() throws Exception {
        toMap(1);
        walkTo(5, 9);
        // Three presses toward a blocked tile. The player must stay at y 9, because (5, 10) below
        // is not walkable, as the asserts check.
        for (int i = 0; i < 3; i++) {
            Game.press(Game.DOWN);
        }
        Thread.sleep(300);
        assertEquals(9, Avatar.player.y);
        assertFalse(MapInfo.getInstance().isWalkable((byte) 5, (byte) 10));
        assertFalse(MapInfo.getInstance().isWalkable((byte) 0, (byte) 5));
        assertTrue(MapInfo.getInstance().isWalkable((byte) 12, (byte) 10));
    }

    @Test
    public void j26AutoPathGoesRoundTheTrees() throws Exception {
        toMap(1);
        walkTo(5, 9);
        // From (5, 9) the tile straight below is blocked, so reaching (5, 11) needs a path that
        // leaves the column and comes back.
        tapTile(5, 11);
        Game.waitFor("a route round the trees", new Game.Condition() {
            public boolean holds() {
                return Avatar.player.y == 11 && Avatar.player.x == 5;
            }
        });
        // Tapping the blocked tile itself starts no walk: after half a second the player has not
        // moved and the action manager is idle.
        tapTile(5, 10);
        Thread.sleep(500);
        assertEquals(11, Avatar.player.y);
        assertFalse(ActionManager.getInstance().busy);
    }

    @Test
    public void j27SelectTargetAndCastWithKey1() throws Exception {
        toMap(2);
        walkTo(9, 8);
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("a target", new Game.Condition() {
            public boolean holds() {
                return ActionManager.getInstance().selectedTarget != null;
            }
        });
        // Kept so the cast below can be aimed back at the first wolf after the selection has moved
        // on.
        final NpcCharacter wolf = (NpcCharacter) ActionManager.getInstance().selectedTarget;
        assertEquals("野狼", wolf.name);
        // the key steps on to the other wolf, not to the hidden route marker on this one
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("the next target", new Game.Condition() {
            public boolean holds() {
                return ActionManager.getInstance().selectedTarget != wolf;
            }
        });
        assertEquals(2102, ActionManager.getInstance().selectedTarget.id);
        ActionManager.getInstance().selectedTarget = wolf;
        final int mp = Avatar.player.mp;
        // Key 1 casts the skill on its shortcut. The server takes 5 mana and deals 10 + 3 × level
        // + 0..4 damage, doubled on a one-in-ten critical. At level 1 a hit therefore takes 13 to
        // 17 life, or 26 to 34.
        Game.press('1');
        Game.waitFor("the hit", new Game.Condition() {
            public boolean holds() {
                return wolf.hp < wolf.maxHp && Avatar.player.mp == mp - 5;
            }
        });
        assertFalse(wolf.labels.isEmpty());
        final int money = Avatar.money;
        // Up to ten more casts, 400 ms apart, until the wolf falls. The kill adds the monster's
        // exp and gold, and the monster stands up again five seconds later.
        for (int i = 0; i < 10 && wolf.hp > 0; i++) {
            Game.press('1');
            Thread.sleep(400);
        }
        Game.waitFor("exp and gold for the kill", new Game.Condition() {
            public boolean holds() {
                return Avatar.player.progressValue > 0 && Avatar.money > money;
            }
        });
    }

    @Test
    public void j27OutOfRangeIsRefused() throws Exception {
        toMap(2);
        walkTo(3, 3);
        // Takes wolf 2102 from the client's NPC table and selects it directly, without the key.
        final NpcCharacter wolf = (NpcCharacter) GameState.getInstance().npcs.get(new Integer(2102));
        ActionManager.getInstance().selectedTarget = wolf;
        int hp = wolf.hp;
        // The server refuses a hit on a monster more than 6 tiles away, counting the x and y
        // distances together, so the wolf's life stays the same.
        Game.press('1');
        Thread.sleep(1000);
        assertEquals(hp, wolf.hp);
    }

    @Test
    public void j28AutoBattleToggles() throws Exception {
        // Pressing # twice returns auto battle to its starting state, so later tests are not
        // affected. While it is on, the server strikes the nearest monster within 6 tiles, first
        // after one second and then every 1.5 s.
        final boolean was = ActionManager.getInstance().autoMode;
        Game.press('#');
        Game.waitFor("auto battle switched", new Game.Condition() {
            public boolean holds() {
                return ActionManager.getInstance().autoMode != was;
            }
        });
        Game.press('#');
        Game.waitFor("auto battle back", new Game.Condition() {
            public boolean holds() {
                return ActionManager.getInstance().autoMode == was;
            }
        });
    }

    @Test
    public void menuKeyOpensTheGameMenu() throws Exception {
        // Panel 4 is the game menu; the left soft key opens it and the right soft key closes it.
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("menu", new Game.Condition() {
            public boolean holds() {
                return Game.open(4);
            }
        });
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("menu closed", new Game.Condition() {
            public boolean holds() {
                return !Game.open(4);
            }
        });
    }

    @Test
    public void j29WorldMapListsTheTargetsOfTheScene() throws Exception {
        toMap(1);
        Game.press(Game.LEFT_SOFT);
        Game.waitFor("menu", new Game.Condition() {
            public boolean holds() {
                return Game.open(4);
            }
        });
        // Menu entry 5 opens the map menu (menu type -2), whose entry 1 leads to the scene's
        // target list (-91).
        pick(5);
        Game.waitFor("map menu", new Game.Condition() {
            public boolean holds() {
                return MenuPanel.getInstance().menuType == -2;
            }
        });
        pick(1);
        Game.waitFor("target list -91", new Game.Condition() {
            public boolean holds() {
                // The server lists one row per NPC of the scene, two on this map.
                return Game.open(3) && PanelManager.getInstance().getState() == -91 && GameState.getInstance().menuItems != null && GameState.getInstance().menuItems.size() == 2;
            }
        });
        assertTrue(((String) GameState.getInstance().menuItems.elementAt(0)).startsWith("村长"));
        // a target on this map (its pawn): the route is set, walked once the list is closed
        Game.press(Game.FIRE);
        Game.press(Game.RIGHT_SOFT);
        Game.waitFor("walked to the village head", new Game.Condition() {
            public boolean holds() {
                // (8, 4) is the village head's own tile, because the route target the server
                // places on each NPC stands where the NPC does.
                return Avatar.player.x == 8 && Avatar.player.y == 4;
            }
        });
    }

    private static void openSceneMenu(int x, int y) throws InterruptedException {
        walkTo(x - 2, y + 1);
        tapTile(x, y);
        Game.waitFor("scene menu", new Game.Condition() {
            public boolean holds() {
                return Game.open(5) && ContextMenu.getInstance().menuType == -4;
            }
        });
    }

    @Test
    public void j29SceneEntranceSwitchThenLeaveToATarget() throws Exception {
        toMap(1);
        // Entrances stand at (20, 2 + the target map's id), so on map 1 the entrance to map 2 is
        // at (20, 4), and on map 2 the entrance to map 1 is at (20, 3).
        openSceneMenu(20, 4);
        // Scene menu rows match the server's scene ops one higher: 0 about, 1 switch, 2 targets, 3
        // transfer points.
        choose(1);
        toMap(2);
        openSceneMenu(20, 3);
        choose(2);
        Game.waitFor("targets of the scene left for", new Game.Condition() {
            public boolean holds() {
                return PanelManager.getInstance().getState() == -91 && GameState.getInstance().menuItems != null && GameState.getInstance().menuItems.size() == 2;
            }
        });
        // Choosing a target transfers (op 7) with the NPC's id. The server turns that id into the
        // NPC's point and puts the player one row below it, so the village head at (8, 4) gives
        // (8, 5).
        Game.press(Game.FIRE);
        toMap(1);
        assertEquals(8, Avatar.player.x);
        assertEquals(5, Avatar.player.y);
    }

    @Test
    public void j31AcceptAnIncomingFriendRequest() throws Exception {
        toMap(1);
        OtherPlayer other = new OtherPlayer();
        try {
            Game.friendRequest(other);
            // The pending request names the other player.
            assertEquals(other.nick, GameState.getInstance().playerName);
            Game.press(Game.FIRE);
            // Accepting makes the server add each player to the other's friend list and send the
            // requester 24323.
            DataInputStream added = other.read(24323);
            assertNotNull(added);
        } finally {
            other.socket.close();
        }
    }

    // another player as the server's <player> record places it (ItemManager.readPlayer(in, true))
    private static CharacterEntry playerAt(int x, int y) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // A player known only to the client: the server holds no character with id 77001, and the
        // duel check below depends on that.
        o.writeInt(77001);
        o.writeUTF("路人");
        o.write(new byte[] {1, 1, 0, 3});
        o.writeShort(x);
        o.writeShort(y);
        o.writeByte(2);
        o.writeInt(100);
        o.writeInt(100);
        o.writeInt(50);
        o.writeInt(50);
        o.write(new byte[8]);
        for (int i = 0; i < 4; i++) {
            o.writeUTF("1");
        }
        o.writeByte(0);
        // no stall open
        o.writeByte(0);
        // Passes the record to the client's reader, then returns the entry it stored under that
        // id.
        ItemManager.getInstance().readPlayer(new DataInputStream(new java.io.ByteArrayInputStream(b.toByteArray())), true);
        return (CharacterEntry) GameState.getInstance().characters.get(new Integer(77001));
    }


    private static void openPlayerMenu(CharacterEntry other) throws InterruptedException {
        tapTile(other.x, other.y);
        Game.waitFor("player menu", new Game.Condition() {
            public boolean holds() {
                return Game.open(5) && ContextMenu.getInstance().menuType == -1;
            }
        });
        // The player menu shows eight rows, which the tests pick by index.
        assertEquals(8, ContextMenu.getInstance().items.length);
    }

    @Test
    public void j32j33DuelOnlyOnDuelMapsAndInvitesWithinRange6() throws Exception {
        toMap(1);
        walkTo(6, 6);
        CharacterEntry other = playerAt(7, 6);
        openPlayerMenu(other);
        // Row 3 asks for a duel; map 1 does not allow duels, and the refusal comes as a toast.
        choose(3);
        toast("该地图不可决斗");
        toMap(2);
        walkTo(6, 6);
        other = playerAt(7, 6);
        openPlayerMenu(other);
        // Moving the entry to x 13 puts it 7 columns from the player at 6, one past the range of
        // 6, just before row 2, the team invite, is chosen.
        other.x = 13;
        choose(2);
        toast("距离太远了");
        other.x = 7;
        openPlayerMenu(other);
        choose(3);
        // Back in range, the invitation goes out, and the server answers 对方不在线 because it has no
        // character 77001.
        toast("已发出决斗邀请");
        toast("对方不在线");
    }

    @Test
    public void j29TransferToAPointOfAnotherScene() throws Exception {
        toMap(1);
        openSceneMenu(20, 4);
        choose(3);
        Game.waitFor("transfer points", new Game.Condition() {
            public boolean holds() {
                // Waits for the two transfer points of map 2, one per NPC, with no dialog left
                // open.
                return MapInfo.getInstance().pointIds != null && MapInfo.getInstance().pointIds.length == 2 && !Game.open(7);
            }
        });
        // DOWN picks point 2, the second NPC. The server puts the player one row below that NPC,
        // so (14, 13) means the NPC stands at (14, 12).
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        toMap(2);
        assertEquals(14, Avatar.player.x);
        assertEquals(13, Avatar.player.y);
    }

    @Test
    public void j29EnterShowsTheSceneSwitchingToItselfIsRefused() throws Exception {
        toMap(1);
        openSceneMenu(20, 4);
        choose(0);
        Game.waitFor("the scene's text -90", new Game.Condition() {
            public boolean holds() {
                // The about text the server sends counts the scene's NPCs and players, hence the
                // check for NPC in it.
                return PanelManager.getInstance().getState() == -90 && MessageBox.getInstance() != null && MessageBox.getInstance().kind == -90
                        && GameConfig.aboutText.indexOf("NPC") != -1;
            }
        });
        Game.onlyTheWorld();
        openSceneMenu(20, 4);
        // Pointing the selection at the current scene makes the switch target the map the player
        // is already on, which the server refuses with a toast and no move.
        ActionManager.getInstance().selectedScene = MapInfo.getInstance().sceneId;
        choose(1);
        toast("已处于当前场景");
        assertEquals(1, MapInfo.getInstance().mapId);
    }

    private static void duelMe(OtherPlayer other) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // 24602 names the user as the target. The server sends the user's client a duel question
        // (23809 kind 0) and adds one entry to the user's pending questions.
        new DataOutputStream(b).writeInt(Avatar.player.id);
        b.write(1);
        other.send(24602, b.toByteArray(), -1);
    }

    @Test
    public void j31RequestsArrivingMeanwhileWaitInTheListEachAnswered() throws Exception {
        toMap(1);
        OtherPlayer other = new OtherPlayer();
        try {
            duelMe(other);
            Game.waitFor("the first request", new Game.Condition() {
                public boolean holds() {
                    return Game.open(7) && DialogManager.getInstance().state == 1;
                }
            });
            // Two more requests, sent while the first dialog is open, wait in the request list
            // instead.
            duelMe(other);
            duelMe(other);
            Game.waitFor("two requests waiting", new Game.Condition() {
                public boolean holds() {
                    return GameState.getInstance().requestItems != null && GameState.getInstance().requestItems.size() == 2;
                }
            });
            Game.press(Game.FIRE);
            Game.waitFor("the request list", new Game.Condition() {
                public boolean holds() {
                    return Game.open(7) && DialogManager.getInstance().state == 14;
                }
            });
            Game.press(Game.FIRE);
            // Row 0 accepts and row 1 refuses. Each time the server answers the oldest pending
            // question and toasts the result.
            choose(0);
            toast("已接受");
            assertEquals(1, GameState.getInstance().requestItems.size());
            Game.press(Game.FIRE);
            choose(1);
            toast("已拒绝");
            Game.waitFor("the list closed when empty", new Game.Condition() {
                public boolean holds() {
                    return !Game.open(7) && GameState.getInstance().requestItems.isEmpty();
                }
            });
        } finally {
            other.socket.close();
        }
    }

    @Test
    public void j32EquipmentWhisperTeamProfileGuildBlockOfAnotherPlayer() throws Exception {
        toMap(1);
        OtherPlayer other = new OtherPlayer();
        try {
            final Integer id = new Integer(other.id);
            // The other player appears once the server shows its player record to this map's
            // players.
            Game.waitFor("the other player", new Game.Condition() {
                public boolean holds() {
                    return GameState.getInstance().characters.containsKey(id);
                }
            });
            final CharacterEntry seen = (CharacterEntry) GameState.getInstance().characters.get(id);
            // A step with direction 4, which the server's follow code counts as right, onto (6,
            // 5).
            other.send(24673, new byte[] {4, 6, 5}, -1);
            Game.waitFor("the other on 6,5", new Game.Condition() {
                public boolean holds() {
                    return seen.x == 6 && seen.y == 5;
                }
            });
            walkTo(7, 5);
            // Cleared so the wait below sees only the fresh answer.
            GameState.getInstance().viewedEquipment = null;
            openPlayerMenu(seen);
            // Row 0 asks the server for the worn items (24600), which come back as 7442 for panel
            // -6.
            choose(0);
            Game.waitFor("the other's worn items (-6)", new Game.Condition() {
                public boolean holds() {
                    return PanelManager.getInstance().getState() == -6 && GameState.getInstance().viewedEquipment != null;
                }
            });
            Game.onlyTheWorld();
            openPlayerMenu(seen);
            choose(1);
            Game.waitFor("whisper form", new Game.Condition() {
                public boolean holds() {
                    return EffectManager.instance != null && EffectManager.instance.state == 41;
                }
            });
            // The whisper form opens with the other player's name already in its text.
            assertEquals(seen.name, Game.field(EffectManager.instance, "currentText"));
            // Cancelled through the form's own cancel command, as pressing cancel would.
            EffectManager.instance.commandAction((javax.microedition.lcdui.Command) Game.field(EffectManager.instance, "cancelCommand"), EffectManager.instance);
            openPlayerMenu(seen);
            // Row 2 sends the team invitation; the other player then reads 23809 frames until the
            // kind-2 question arrives.
            choose(2);
            toast("已发出组队邀请");
            DataInputStream q = other.read(23809);
            while (q.readByte() != 2) {
                q = other.read(23809);
            }
            assertEquals(Avatar.player.name + " 邀请你加入队伍", q.readUTF());
            openPlayerMenu(seen);
            // Row 5 shows the profile as a server message starting with the player's name; FIRE
            // closes it.
            choose(5);
            Game.waitFor("the profile", new Game.Condition() {
                public boolean holds() {
                    return Game.open(7) && DialogManager.getInstance().state == 1 && Game.dialogText().startsWith(seen.name);
                }
            });
            Game.press(Game.FIRE);
            openPlayerMenu(seen);
            choose(6);
            toast("没有帮派");
            openPlayerMenu(seen);
            choose(7);
            toast(other.nick);
        } finally {
            other.socket.close();
        }
    }
}
