// Base of the scene actors: position on the tile grid, facing, action, queued steps, flags, buffs and floating numbers.
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Base actor: keeps a 32-entry step queue walked one tile at a time by update, animation timing by
 * tick, and overlays (skill sprite, floating numbers) drawn after the body.
 */
public class Creature {
    public int id;
    public String name = "";
    public int hp;
    public int maxHp;
    public int mp;
    public int maxMp;
    // tile position and layer
    public short x;
    public short y;
    public byte z;
    // facing: 1 up, 2 down, 3 left, 4 right (PathFinder's directions)
    public byte extraValue = 2;
    /**
     * The server's facing, used by the default case of setValue only when it lies in 1..4.
     */
    public byte facing;
    public byte frame;
    public byte action;
    /**
     * 0 plays the action once and 1 repeats it; CharacterEntry.nextFrame sends a finished loop-0
     * action back to standing.
     */
    public byte loop;
    /**
     * Flags are numbered from 1: flag n is bit n - 1, so only flags 1 to 8 fit the byte.
     */
    public byte flags;
    public byte job;
    public boolean visible = true;
    public boolean initialized;
    public boolean dead;
    // pixel offset of the step being walked
    public int offsetX;
    public int offsetY;
    /**
     * Pixels added to the step on each update call.
     */
    public int stepSpeed = 4;
    /**
     * Milliseconds per animation frame, used by tick.
     */
    public int frameDelay = 100;
    public ResourceLoader sprite;
    public ResourceLoader skillSprite;
    public int skillLoops;
    public Hashtable buffs = new Hashtable();
    public Hashtable effects = new Hashtable();
    public Vector labels = new Vector();
    /**
     * Queued directions, oldest first; setValue drops steps once all 32 places are taken.
     */
    private byte[] steps = new byte[32];
    private int stepCount;
    private byte stepDir;
    /**
     * Facing to take when the queued steps run out, set by action 7; 0 keeps the current facing.
     */
    private byte stopDir;
    private int elapsed;

    public static short resolveId(short raw) {
        return raw > 0 ? raw : -1;
    }

    /**
     * Kind 1 queues a step, 2 turns, 5 kills and clears the pending steps, and any other kind
     * plays action value once.
     */
    public void setValue(byte kind, int value) {
        switch (kind) {
            case 1:
                if (this.stepCount < this.steps.length) {
                    this.steps[this.stepCount++] = (byte) value;
                }
                break;
            case 2:
                if (value >= 1 && value <= 4) {
                    this.extraValue = (byte) value;
                }
                this.setState(this.action, this.extraValue, this.loop);
                break;
            case 5:
                this.dead = true;
                this.stepCount = 0;
                // Death plays action 5 once in direction value, and a value outside 1..4 keeps the
                // old facing; dead stops CharacterEntry from returning the actor to standing.
                this.setState((byte) 5, (byte) value, (byte) 0);
                break;
            default:
                // plays action value once, facing the server's facing when one was given
                this.setState((byte) value, this.facing >= 1 && this.facing <= 4 ? this.facing : this.extraValue, (byte) 0);
        }
    }

    public void setState(byte action, byte dir, byte loop) {
        // 7 ends a list of steps: stand facing dir once the steps are walked
        if (action == 7) {
            // Action 7 never becomes the current action; while steps remain, update applies
            // stopDir when the last one ends.
            this.stopDir = dir;
            if (!this.isMoving()) {
                // Already idle, so the actor stands at once.
                this.setState((byte) 0, dir, (byte) 1);
            }
            return;
        }
        this.action = action;
        // A dir outside 1..4 keeps the old facing, so the animation index stays valid.
        if (dir >= 1 && dir <= 4) {
            this.extraValue = dir;
        }
        this.loop = loop;
        // Example: action 1 facing 4 gives 1 * 4 + 4 - 1 = 7.
        this.applyAction(this.action * 4 + this.extraValue - 1);
    }

    // selects the animation of every sprite of this actor
    protected void applyAction(int index) {
        if (this.sprite != null) {
            this.sprite.setFrame(index);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setFlag(byte n) {
        // Shifts bind looser than minus, so this is 1 << (n - 1): setFlag(3) ORs in 4.
        this.flags = (byte) (this.flags | 1 << n - 1);
    }

    public void clearFlag(byte n) {
        this.flags = (byte) (this.flags & ~(1 << n - 1));
    }

    public boolean hasFlag(byte n) {
        return (this.flags & 1 << n - 1) != 0;
    }

    public void heal(int amount) {
        this.labels.addElement(new FloatingLabel((byte) 3, (byte) 3, (byte) 1, amount, 0, 0));
    }

    // kind 1 hit, 2 critical hit, 3 miss
    public void damage(int amount, byte kind) {
        this.labels.addElement(new FloatingLabel((byte) 2, (byte) 1, (byte) (kind == 1 ? 1 : kind), amount, 0, 0));
    }

    public void gain(int amount) {
        this.labels.addElement(new FloatingLabel((byte) 11, (byte) 3, (byte) 1, amount, 0, 0));
    }

    public void useSkill(SkillEffect effect) {
        // The effect comes from the folder of part slot 11, with the skill id as both image and
        // animation; levels 0 and 1 both pick frame set 0, level 3 picks 2. A missing image leaves
        // skillSprite null, which ends any effect already playing.
        this.skillSprite = loadSprite(GameConfig.partSlots[11], effect.skillId + "", effect.skillId + "");
        this.skillLoops = effect.loopCount;
        if (this.skillSprite != null) {
            this.skillSprite.setFrame(effect.level > 0 ? effect.level - 1 : 0);
        }
    }

    public void addBuff(int buffId, int durationMs, short icon, String name, String desc, int casterId, int count) {
        // Stores {icon, name, desc, expiry} keyed by buff id, the expiry being the current clock
        // plus durationMs; a repeated id replaces the earlier entry.
        this.buffs.put(new Integer(buffId), new Object[] {new Integer(icon), name, desc, new Long(System.currentTimeMillis() + durationMs)});
    }

    public void removeBuff(int buffId, int durationMs, short icon, String name, String desc, int casterId, int count) {
        this.buffs.remove(new Integer(buffId));
    }

    public void startEffect(int effectId, int casterId) {
        this.effects.put(new Integer(effectId), new Integer(casterId));
    }

    public void stopEffect(int effectId, int casterId) {
        this.effects.remove(new Integer(effectId));
    }

    public void addDebuff(int buffId, int casterId, int value, int durationMs, short icon, short level, String name) {
        // Debuffs share the buffs table with an empty description, so a buff and a debuff with the
        // same id replace each other.
        this.addBuff(buffId, durationMs, icon, name, "", casterId, level);
    }

    public void removeDebuff(int buffId, int casterId, int value, int durationMs, short icon, short level, String name) {
        this.buffs.remove(new Integer(buffId));
    }

    // walks the queued steps, one tile per step, and drops finished floating numbers
    public void update() {
        // A new step starts only when none is in progress: steps[0] is taken, the rest shift down,
        // and the walk animation starts in that direction.
        if (this.stepDir == 0 && this.stepCount > 0) {
            this.stepDir = this.steps[0];
            this.stepCount--;
            System.arraycopy(this.steps, 1, this.steps, 0, this.stepCount);
            this.setState((byte) 1, this.stepDir, (byte) 1);
        }
        if (this.stepDir != 0) {
            // Up and down steps (1, 2) cross a tile's height, left and right its width.
            int size = this.stepDir <= 2 ? MapInfo.getInstance().tileHeight : MapInfo.getInstance().tileWidth;
            // Distance so far is read back from the offsets: with 16-pixel tiles and speed 4 it
            // goes 4, 8, 12, then 16 reaches the size and the tile changes.
            int moved = Math.abs(this.offsetX + this.offsetY) + this.stepSpeed;
            // Up and left lower the coordinate.
            int sign = this.stepDir == 1 || this.stepDir == 3 ? -1 : 1;
            // The step snaps onto the next tile; pixels beyond the tile size are dropped.
            if (moved >= size) {
                this.offsetX = 0;
                this.offsetY = 0;
                if (this.stepDir <= 2) {
                    this.y = (short) (this.y + sign);
                } else {
                    this.x = (short) (this.x + sign);
                }
                this.stepDir = 0;
                // The actor stands only after the last queued step, so the next update starts the
                // next step with no standing frame between.
                if (this.stepCount == 0) {
                    this.setState((byte) 0, this.stopDir != 0 ? this.stopDir : this.extraValue, (byte) 1);
                    this.stopDir = 0;
                }
            } else if (this.stepDir <= 2) {
                this.offsetY = sign * moved;
            } else {
                this.offsetX = sign * moved;
            }
        }
        // Runs backwards so removing a finished label does not skip the one after it.
        for (int i = this.labels.size() - 1; i >= 0; i--) {
            if (!((FloatingLabel) this.labels.elementAt(i)).update()) {
                this.labels.removeElementAt(i);
            }
        }
    }

    public boolean isMoving() {
        return this.stepDir != 0 || this.stepCount > 0;
    }

    // advances the animation by ms milliseconds
    public void tick(int ms) {
        // Leftover time carries over, so 250 ms with a 100 ms delay runs nextFrame twice and keeps
        // 50.
        this.elapsed += ms;
        while (this.elapsed >= this.frameDelay) {
            this.elapsed -= this.frameDelay;
            this.nextFrame();
        }
    }

    protected void nextFrame() {
        if (this.sprite != null) {
            this.sprite.update();
        }
        this.advanceSkill();
    }

    protected void advanceSkill() {
        if (this.skillSprite != null) {
            this.skillSprite.update();
            // Each update on which the effect reports done uses up one loop; at 0 or below the
            // overlay is dropped.
            if (this.skillSprite.isDone() && --this.skillLoops <= 0) {
                this.skillSprite = null;
            }
        }
    }

    public void draw(Graphics g, int x, int y) {
        // Hidden actors still show their skill effect and floating numbers.
        if (this.visible && this.sprite != null) {
            this.sprite.draw(g, x, y);
        }
        this.drawOverlays(g, x, y);
    }

    protected void drawOverlays(Graphics g, int x, int y) {
        if (this.skillSprite != null) {
            this.skillSprite.draw(g, x, y);
        }
        for (Enumeration e = this.labels.elements(); e.hasMoreElements();) {
            ((FloatingLabel) e.nextElement()).draw(g, x, y - 40, 17);
        }
    }

    // a new sprite over /dir/image.png and /dir/anim.anu, or null when the image is missing
    public static ResourceLoader loadSprite(String dir, String image, String anim) {
        // ImageCache is checked first, so a missing image gives null instead of a loader; the
        // loader key joins dir, image and anim with slashes, e.g. dir d, image 12, anim 7 gives
        // "d/12/7".
        if (image == null || ImageCache.load(image, dir) == null) {
            return null;
        }
        return ImageCache.createLoader(1, dir + "/" + image + "/" + anim, anim, image, dir);
    }

    // the single sprite of a map actor
    public ResourceLoader setSprite(String dir, short image, short anim) {
        // A negative image removes the sprite; the current action is applied again so a new sprite
        // starts on the right animation.
        this.sprite = image < 0 ? null : loadSprite(dir, image + "", anim + "");
        this.setState(this.action, this.extraValue, this.loop);
        return this.sprite;
    }
}
