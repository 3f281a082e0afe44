// A player character: list data, appearance parts (GameConfig.partSlots), animation, drawing and the local player's stats.
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Extends Creature with sixteen part sprites that share one animation index and are drawn in slot
 * order, plus list, appearance and local-player fields held for other screens.
 */
public class CharacterEntry extends Creature {
    public byte battleType;
    /**
     * Index 0 is never returned, because levelName accepts ranks 1 to 4 only.
     */
    private static final String[] levelNames = {"", "甲", "乙", "丙", "丁"};
    // part slots, image and animation names per slot, and the loaded sprites
    public String[] partImages = new String[16];
    public String[] partAnims = new String[16];
    /**
     * The three arrays are parallel and indexed by part slot; loadPart writes all three together,
     * and an entry of parts is null when its image is missing, which every loop over parts skips.
     */
    public ResourceLoader[] parts = new ResourceLoader[16];
    // character list
    public short rank;
    public short score;
    public byte classIndex;
    public byte mode;
    public short drawX;
    public short drawY;
    public boolean active;
    // appearance
    public String equipName = "";
    public String equipAnim = "";
    public String weaponName = "";
    public String weaponAnim = "";
    public short spriteId;
    /**
     * -1 means no weapon, the same value resolveId gives for a non-positive id.
     */
    public short weaponId = -1;
    public short clothesId;
    public short weaponClass;
    public boolean hasBuff;
    public boolean flashing;
    // scene
    public boolean flagged;
    public boolean inBattle;
    public boolean isMonster;
    public boolean nameTag;
    public int state;
    public byte lastAction = -1;
    /**
     * -1 means no target; onExit puts it back to -1.
     */
    public int target = -1;
    public int targetId = -1;
    public CharacterEntry partner;
    public String petTitle = "";
    public String ownerName = "";
    // local player
    public int exp;
    public int nextExp;
    public int level;
    public int maxLevel;
    public short str;
    public short agi;
    public short vit;
    public short intel;
    public short dex;
    public short luk;
    public int attack;
    public int defense;
    public int magic;
    public int speed;
    public int hit;
    public int evade;
    public int critical;
    public int resist;
    public int fire;
    public int water;
    public int earth;
    public int wind;
    public String nameA;
    public String nameB;
    public String nameC;
    public String nameD;
    public int goldA;
    public int goldB;
    public int goldC;
    public int itemA;
    public int itemB;
    public int itemC;
    public String title = "";
    public byte sex;
    public String mapName = "";
    public String infoA;
    public String infoB;
    public String infoC;
    public short flag;
    public int extra;
    public String extraName;
    public boolean stallOpen;
    public byte guildRank;
    public String guildName = "";
    public int guildLevel;
    public short[] guildMemberLimits;
    public int[] guildUpgradeCosts;
    public int guildFunds;
    public int guildMemberCount;
    public int skillPoints;
    public int scrollX;
    public int scrollY;
    public int teamId;
    public byte teamRole;
    public Hashtable members;
    public Hashtable storedItems;
    public byte partyIndex;
    public int partyRank;
    public byte displayMode;
    public int statValue;
    public int progressValue;
    public int progressMax;
    public String nickname = "";
    public boolean guest;
    public String displayName = "";
    public byte style;
    public byte bagMode;
    public short position;
    public Hashtable list;
    public int frameIndex;
    // hair and face styles offered to the player: {name, file} and {?, value}
    public String[][] hairNames;
    public int[][] hairValues;
    public String[][] faceNames;
    public int[][] faceValues;

    /**
     * Rank 0, negative ranks and ranks past the table give an empty string, e.g. rank 5 fails rank
     * < 5.
     */
    public static String levelName(short rank) {
        return rank >= 1 && rank < levelNames.length ? levelNames[rank] : "";
    }

    // class 1 warrior, 2 mage, 3 priest
    public static boolean canEquipClass(byte profession, byte requiredClass) {
        return requiredClass == profession;
    }

    // equip types from 10 on: 10 any class, 10 + n only class n
    public static boolean canEquipType(byte profession, byte equipType) {
        // Example: a mage (2) may use types 10 and 12; type 11 gives 11 - 10 = 1, which is not 2,
        // so it is refused.
        return equipType == 10 || equipType - 10 == profession;
    }

    // appearance block: spriteId, weaponId, clothesId, weaponClass, equip image/anim, weapon image/anim, then n x (slot, image, anim)
    public void readAppearance(DataInputStream in) throws IOException {
        // Fields must be read in exactly this order; the equip and weapon parts load into slots 3
        // and 5 before the extra entries, so a later entry for slot 3 or 5 replaces them.
        this.spriteId = in.readShort();
        // A non-positive weapon id is stored as -1.
        this.weaponId = Creature.resolveId(in.readShort());
        this.clothesId = in.readShort();
        this.weaponClass = in.readShort();
        this.equipName = in.readUTF();
        this.equipAnim = in.readUTF();
        this.weaponName = in.readUTF();
        this.weaponAnim = in.readUTF();
        this.loadPart(3, this.equipName, this.equipAnim);
        this.loadPart(5, this.weaponName, this.weaponAnim);
        // The count is a signed byte; a negative value reads no entries.
        byte count = in.readByte();
        for (int i = 0; i < count; i++) {
            this.setPart(in.readByte(), in.readShort(), in.readShort());
        }
    }

    // sets part slot to image a with animation b; (-1, -1) clears it; returns the loaded sprite or null
    public ResourceLoader setPart(int slot, short a, short b) {
        // Any negative image id clears the slot whatever b is; loadPart then stores null names,
        // and loadSprite gives a null sprite for a null image.
        if (a < 0) {
            return this.loadPart(slot, null, null);
        }
        // Ids become decimal strings, e.g. (12, 7) loads image "12" with animation "7".
        return this.loadPart(slot, a + "", b + "");
    }

    private ResourceLoader loadPart(int slot, String image, String anim) {
        // The names are kept even when the sprite fails to load, so buildPanel tries the same
        // files again.
        this.partImages[slot] = image;
        this.partAnims[slot] = anim;
        this.parts[slot] = Creature.loadSprite(GameConfig.partSlots[slot], image, anim);
        if (this.parts[slot] != null) {
            // Starts the new part on the current action and facing: index = action * 4 + facing -
            // 1, e.g. walking (1) facing left (3) gives 6, so it matches the other parts.
            this.parts[slot].setFrame(this.action * 4 + this.extraValue - 1);
        }
        return this.parts[slot];
    }

    /**
     * Replaces the single-sprite version in Creature: every loaded part switches to the same
     * animation index, so the layers stay in step.
     */
    protected void applyAction(int index) {
        for (int i = 0; i < this.parts.length; i++) {
            if (this.parts[i] != null) {
                this.parts[i].setFrame(index);
            }
        }
    }

    protected void nextFrame() {
        // done turns true as soon as any part reports its animation finished, and that one part
        // ends a play-once action for all of them.
        boolean done = false;
        for (int i = 0; i < this.parts.length; i++) {
            if (this.parts[i] != null) {
                this.parts[i].update();
                done = done || this.parts[i].isDone();
            }
        }
        // a one-shot action returns to standing
        if (done && this.loop == 0 && !this.dead) {
            // loop 0 marks a play-once action (setAnim, Creature.setValue); a dead actor is not
            // sent back to standing, and standing uses loop 1 so it repeats.
            this.setState((byte) 0, this.extraValue, (byte) 1);
        }
        // The skill overlay advances on the same frame tick as the parts.
        this.advanceSkill();
    }

    // plays action once in direction dir, then stands
    public void setAnim(byte action, byte dir) {
        this.setState(action, dir, (byte) 0);
    }

    public void setActive(boolean active) {
        this.active = active;
        // Re-selects the current action on every part after the flag changes.
        this.setState(this.action, this.extraValue, (byte) 1);
    }

    public void draw(Graphics g, int x, int y) {
        // Parts are drawn in slot order, so a higher slot paints over a lower one; overlays are
        // drawn below even when the character is hidden.
        if (this.visible) {
            for (int i = 0; i < this.parts.length; i++) {
                if (this.parts[i] != null) {
                    this.parts[i].draw(g, x, y);
                }
            }
            if (this.nameTag && this.name != null) {
                // The name sits 50 pixels above the anchor; flagged characters use a second
                // colour, and anchor 17 is Graphics.TOP | Graphics.HCENTER.
                AppContext.drawOutlined(g, this.name, x, y - 50, this.flagged ? 16711680 : 16777215, 0, 17);
            }
        }
        this.drawOverlays(g, x, y);
    }

    // a copy with the same looks, for the preview of the stat panel
    public CharacterEntry buildPanel() {
        // Only the list fields and level are copied, not the stats; each part is loaded again
        // through loadPart from the stored names rather than reusing this character's
        // ResourceLoader objects.
        CharacterEntry copy = new CharacterEntry();
        copy.id = this.id;
        copy.name = this.name;
        copy.rank = this.rank;
        copy.mode = this.mode;
        copy.classIndex = this.classIndex;
        copy.level = this.level;
        for (int i = 0; i < this.parts.length; i++) {
            copy.loadPart(i, this.partImages[i], this.partAnims[i]);
        }
        // The preview stands, facing the same way as the original.
        copy.setState((byte) 0, this.extraValue, (byte) 1);
        return copy;
    }

    public void startBattle() {
        // Entering and leaving battle both put the character back to standing while keeping its
        // facing.
        this.inBattle = true;
        this.setState((byte) 0, this.extraValue, (byte) 1);
    }

    public void endBattle() {
        this.inBattle = false;
        this.setState((byte) 0, this.extraValue, (byte) 1);
    }

    /**
     * Places the character on the new tile directly, without queued steps, and hides the name tag
     * until showNameTag is called.
     */
    public void applyUpdate(int state, short x, short y, String name) {
        this.state = state;
        this.x = x;
        this.y = y;
        this.name = name;
        this.nameTag = false;
    }

    public void showNameTag() {
        this.nameTag = true;
    }

    public void setTarget(Creature creature) {
        // The id is also written to GameState, which holds the target for other code.
        this.target = creature.id;
        GameState.getInstance().targetId = creature.id;
    }

    public void setPet(CharacterEntry other) {
        this.partner = other;
    }

    public void resetPet() {
        this.partner = null;
        this.setState((byte) 0, this.extraValue, (byte) 1);
    }

    public boolean isWithinRange(short tileX, short tileY, byte range, byte layer) {
        // Square range on both axes and the same layer: with range 2 from (5, 5), (7, 3) passes
        // and (8, 5) fails because 3 > 2.
        return layer == this.z && Math.abs(tileX - this.x) <= range && Math.abs(tileY - this.y) <= range;
    }

    // the skill at row of the skill panel's open tab (PanelManager 61) is learnt and the character alive
    public boolean canUseSkill(int row) {
        // feedTab chooses which of the two skill lists row indexes; the range check makes a bad
        // row give false instead of an exception, and a skill counts as learnt when its level is
        // above 0.
        Vector list = PanelManager.getInstance().feedTab == 0 ? GameState.getInstance().categoryOneItems : GameState.getInstance().categoryTwoItems;
        return !this.dead && list != null && row >= 0 && row < list.size() && ((SkillUse) list.elementAt(row)).level > 0;
    }

    // leaving the current screen: interaction partner and target are dropped
    public void onExit() {
        this.partner = null;
        this.target = -1;
        this.setState((byte) 0, this.extraValue, (byte) 1);
    }
}
