// A gift or level-reward item: title, level, price and whether it was claimed.
package unnamed;

public class ItemDef {
    public String title;
    public int level;
    public int requiredLevel;
    public short price;
    public int count;
    public boolean claimed;
}
