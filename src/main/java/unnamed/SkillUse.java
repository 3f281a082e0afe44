// A skill the player knows: id, name, description, icon and level.
package unnamed;

public class SkillUse {
    public int id;
    public int skillId;
    public int itemId;
    public String name;
    public String description;
    public String details;
    public short iconId;
    public int level;
    public byte kind;
    public boolean unlocked;
    // the skills panel's learn and use checks (PanelManager mode 61)
    public int requiredLevel;
    public short price;
    public boolean claimed;
}
