// A skill effect played on a creature: which skill and level, and how its animation plays.
package unnamed;

public class SkillEffect {
    public short skillId;
    public short level;
    public byte mode;
    public int loopCount;
    public int frameDelay;
    public int scaleX;
    public int scaleY;
    public boolean flipped;

    public SkillEffect(short skillId, short level, byte mode) {
        this.skillId = skillId;
        this.level = level;
        this.mode = mode;
    }
}
