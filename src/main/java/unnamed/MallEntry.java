// A mall listing: group tab, name, description, price and id.
package unnamed;

public class MallEntry {
    public byte group;
    public String itemName;
    public String desc;
    public int price;
    public int id;
    public boolean hasOption;
}
