// A row of the panel lists: label, counts and state of a pet, item, skill or trade entry.
package unnamed;

public class TradeItem {
    public String label;
    public String name;
    public boolean unlocked;
    public int valueId;
    public boolean isMine;
    public byte tabKind;
}
