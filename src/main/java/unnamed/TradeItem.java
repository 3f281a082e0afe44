// A row of the panel lists: label, counts and state of a pet, item, skill or trade entry.
package unnamed;

public class TradeItem {
    public String label;
    public String name;
    public String title;
    public String detail;
    public String product;
    public int count;
    public byte level;
    public int rarity;
    public boolean unlocked;
    public int valueId;
    public int itemId;
    public int slotIndex;
    public int slot;
    public boolean isMine;
    public byte tradeState;
    public byte tabKind;
    public byte columnKind;
    public byte kind;
    public int amount;
}
