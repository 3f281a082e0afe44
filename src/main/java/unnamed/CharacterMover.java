// Deferred loader of character parts and skill effects: changes are queued and applied by a worker thread (the own player's at once).
package unnamed;

import java.util.Vector;

public class CharacterMover implements Runnable {
    private static CharacterMover instance;
    // entries {Creature, Integer slot (1 clothes, 2 weapon, 0 skill), short[] {part, image, anim} or SkillEffect}
    private final Vector queue = new Vector(4, 4);
    private Thread worker;
    private boolean stopped;

    public static CharacterMover getInstance() {
        if (instance == null) {
            instance = new CharacterMover();
        }
        return instance;
    }

    // part values {image, anim} PacketHandler3 puts in part 3 (5) when the equip (weapon) files are missing, "found
    // from" the sprite (weapon) id. The code holds no table from such an id to part values: the default looks in
    // GameState.partOffsets are per gender and class, which these are not given. So the id comes back as both values,
    // and the fallback loads the files named by the id.
    public short[] findSpawn(short spriteId) {
        return new short[] {spriteId, spriteId};
    }

    public short[] findWeapon(short weaponId) {
        return new short[] {weaponId, weaponId};
    }

    // queues clothes (part 3)
    public void moveTo(CharacterEntry c, short image, short anim) {
        this.add(c, 1, new short[] {3, image, anim});
    }

    // queues a weapon (part 5)
    public void moveSpecial(CharacterEntry c, short image, short anim) {
        this.add(c, 2, new short[] {5, image, anim});
    }

    public void applySkill(Creature victim, Object source, SkillEffect effect) {
        this.add(victim, 0, effect);
        this.start();
    }

    private void add(Creature c, int slot, Object change) {
        synchronized (this.queue) {
            this.queue.addElement(new Object[] {c, new Integer(slot), change});
        }
    }

    // applies the own player's queued changes of this slot now
    public void moveOwn(byte slot) {
        synchronized (this.queue) {
            for (int i = 0; i < this.queue.size(); i++) {
                Object[] e = (Object[]) this.queue.elementAt(i);
                if (e[0] == Avatar.player && ((Integer) e[1]).intValue() == slot) {
                    this.queue.removeElementAt(i);
                    apply(e);
                    i--;
                }
            }
        }
        this.start();
    }

    // loads the other characters' queued changes, in the background unless now is set
    public void moveLocal(byte slot, boolean now) {
        if (now) {
            this.stopped = false;
            this.run();
        } else {
            this.start();
        }
    }

    public void stopAll() {
        synchronized (this.queue) {
            this.queue.removeAllElements();
        }
        this.stopped = true;
    }

    private synchronized void start() {
        this.stopped = false;
        if (this.worker == null || !this.worker.isAlive()) {
            this.worker = new Thread(this);
            this.worker.start();
        }
    }

    public void run() {
        while (!this.stopped) {
            Object[] e;
            synchronized (this.queue) {
                if (this.queue.isEmpty()) {
                    return;
                }
                e = (Object[]) this.queue.elementAt(0);
                this.queue.removeElementAt(0);
            }
            apply(e);
        }
    }

    private static void apply(Object[] e) {
        if (e[2] instanceof SkillEffect) {
            ((Creature) e[0]).useSkill((SkillEffect) e[2]);
        } else {
            short[] part = (short[]) e[2];
            CharacterEntry c = (CharacterEntry) e[0];
            c.setPart(part[0], part[1], part[2]);
            c.setState(c.action, c.extraValue, c.loop);
        }
    }
}
