// A gift or level-reward item: icon, title, level, price and whether it was claimed.
package unnamed;

public class ItemDef {
    public short imageId;
    public String title;
    public int level;
    public int requiredLevel;
    public short price;
    public int count;
    public boolean claimed;
}
