// A reward row: name, owned/total counts, price, label and claim state (0 not claimed).
package unnamed;

public class RewardEntry {
    public String name;
    public short total;
    public short owned;
    public short price;
    public String label;
    public byte claimed;
}
