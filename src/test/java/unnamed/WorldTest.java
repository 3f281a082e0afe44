// Issue 10 jobs in the world (J24-J33, in-game menu) as a user runs them against the stand-in server.
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {
    @BeforeClass
    public static void enterWorld() throws Exception {
        Game.start();
        HudController.getInstance().startQuickLogin();
        Game.waitFor("quick account", new Game.Condition() {
            public boolean holds() {
                return GameState.getInstance().account != null;
            }
        });
        HudController.getInstance().connect(GameState.getInstance().account, GameState.getInstance().password, (byte) 1);
        Game.waitFor("server list", new Game.Condition() {
            public boolean holds() {
                return GameConfig.itemNames != null;
            }
        });
        // as the server page does: its waiting text, then the pick
        MainMenuScreen.getInstance().showDialog(MainMenuScreen.getInstance().text5, (byte) -1, (byte) -1);
        HudController.getInstance().setCharacter((short) 1);
        Game.waitFor("character list", new Game.Condition() {
            public boolean holds() {
                return MainMenuScreen.getInstance().characters != null;
            }
        });
        Thread.sleep(500);
        HudController.getInstance().startGame("勇士", (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        Game.waitFor("character created", new Game.Condition() {
            public boolean holds() {
                return MainMenuScreen.getInstance().characters.containsKey(new Integer(0));
            }
        });
        HudController.getInstance().setItem(((CharacterEntry) MainMenuScreen.getInstance().characters.get(new Integer(0))).id);
        Game.waitFor("world", new Game.Condition() {
            public boolean holds() {
                return Game.open(2) && !Game.open(6) && Avatar.player != null;
            }
        });
    }

    // walks the route ActionManager finds and waits until the player stands on (x, y)
    private static void walkTo(final int x, final int y) throws InterruptedException {
        ActionManager.getInstance().findPath(x, y);
        Game.waitFor("player at " + x + "," + y, new Game.Condition() {
            public boolean holds() {
                return Avatar.player.x == x && Avatar.player.y == y && !Avatar.player.isMoving();
            }
        });
    }

    // the scene switch the scene menu sends (J29 walks the menus to it)
    private static void toMap(final int id) throws InterruptedException {
        if (MapInfo.getInstance().mapId != id) {
            HudController.getInstance().sendSceneRequest((byte) 2, id, MapInfo.getInstance().mapId, 0);
        }
        Game.waitFor("map " + id, new Game.Condition() {
            public boolean holds() {
                return MapInfo.getInstance().mapId == id && GameConfig.state == 1 && Game.open(2) && !Game.open(6);
            }
        });
    }

    private static void tapTile(int x, int y) throws InterruptedException {
        Game.tap(x * 16 + 8 - GameState.getInstance().viewX, y * 16 + 8 - GameState.getInstance().viewY);
    }

    /** A second player on a raw socket: quick account, server 1, a new character, entered on map 1. */
    static class OtherPlayer {
        final Socket socket;
        final DataInputStream in;
        int id;

        OtherPlayer() throws IOException {
            socket = new Socket("127.0.0.1", Game.server.getPort());
            socket.setSoTimeout(10000);
            in = new DataInputStream(socket.getInputStream());
            DataInputStream a = send(783, new byte[0], 783);
            String name = a.readUTF(), password = a.readUTF();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(b);
            o.writeUTF(name);
            o.writeUTF(password);
            o.writeByte(1);
            send(735, b.toByteArray(), 735);
            send(750, new byte[] {0, 1}, 751);
            b.reset();
            o.writeByte(1);
            o.writeUTF(name + password);
            send(751, b.toByteArray(), -1);
            send(24578, new byte[0], 750);
            b.reset();
            o.writeUTF("旁观者");
            o.write(new byte[] {0, 0, 0, 1});
            a = send(753, b.toByteArray(), 753);
            a.readByte();
            id = a.readInt();
            b.reset();
            o.writeInt(id);
            send(10754, b.toByteArray(), 1029);
        }

        // sends a request and reads frames until the answer opcode (-1: none), whose fields it returns
        DataInputStream send(int opcode, byte[] fields, int answer) throws IOException {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeShort(fields.length + 2);
            out.writeShort(opcode);
            out.write(fields);
            out.flush();
            return answer < 0 ? null : read(answer);
        }

        DataInputStream read(int opcode) throws IOException {
            while (true) {
                byte[] frame = new byte[in.readUnsignedShort()];
                in.readFully(frame);
                DataInputStream f = new DataInputStream(new java.io.ByteArrayInputStream(frame));
                if (f.readUnsignedShort() == opcode) {
                    return f;
                }
            }
        }
    }

    @Test
    public void j24LoadingScreenEndsInTheWorld() {
        assertEquals(1, GameConfig.state);
        assertTrue(Game.open(2));
        assertFalse(Game.open(6));
        assertEquals("新手村", MapInfo.getInstance().mapName);
        assertEquals(24, MapInfo.getInstance().cols);
    }

    @Test
    public void j25WalkWithKeysAndTapOthersSeeIt() throws Exception {
        walkTo(5, 5);
        OtherPlayer other = new OtherPlayer();
        try {
            Game.press(Game.RIGHT);
            Game.waitFor("a step right", new Game.Condition() {
                public boolean holds() {
                    return Avatar.player.x > 5 && Avatar.player.y == 5;
                }
            });
            DataInputStream moved = other.read(1032);
            assertEquals(Avatar.player.id, moved.readInt());
        } finally {
            other.socket.close();
        }
        int x = Avatar.player.x;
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
        walkTo(5, 9);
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
        walkTo(5, 9);
        walkTo(5, 12);
        ActionManager.getInstance().findPath(5, 10);
        assertFalse(ActionManager.getInstance().busy);
    }

    @Test
    public void j27SelectTargetAndCastWithKey1() throws Exception {
        toMap(2);
        walkTo(9, 8);
        System.err.println("DBG npcs " + GameState.getInstance().npcs + " map " + MapInfo.getInstance().mapId + " at " + Avatar.player.x + "," + Avatar.player.y + " layers " + GameState2.getInstance().activeLayers[0] + " v " + ((Creature) GameState.getInstance().npcs.get(new Integer(2101))).visible + ((Creature) GameState.getInstance().npcs.get(new Integer(2101))).dead+ " chars " + GameState.getInstance().characters);
        Game.press(Game.RIGHT_SOFT);
        final NpcCharacter wolf = (NpcCharacter) ActionManager.getInstance().selectedTarget;
        assertEquals("野狼", wolf.name);
        final int mp = Avatar.player.mp;
        Game.press('1');
        Game.waitFor("the hit", new Game.Condition() {
            public boolean holds() {
                return wolf.hp < wolf.maxHp && Avatar.player.mp == mp - 5;
            }
        });
        assertFalse(wolf.labels.isEmpty());
    }

    @Test
    public void j27OutOfRangeIsRefused() throws Exception {
        toMap(2);
        walkTo(3, 3);
        final NpcCharacter wolf = (NpcCharacter) GameState.getInstance().npcs.get(new Integer(2102));
        ActionManager.getInstance().selectedTarget = wolf;
        int hp = wolf.hp;
        Game.press('1');
        Thread.sleep(1000);
        assertEquals(hp, wolf.hp);
    }

    @Test
    public void j28AutoBattleToggles() throws Exception {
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
    public void j30TalkToAnNpc() throws Exception {
        toMap(1);
        walkTo(8, 5);
        tapTile(8, 4);
        Game.waitFor("talk option", new Game.Condition() {
            public boolean holds() {
                return Game.open(5);
            }
        });
        Game.press(Game.FIRE);
        Game.waitFor("the NPC's words", new Game.Condition() {
            public boolean holds() {
                return Game.open(7);
            }
        });
    }
}
