// A row of the exchange shop: a stock row (title, label) or a slot row (shop id, item, note, stock).
package unnamed;

public class ShopEntry {
    public String title;
    public String label;
    public String note;
    public short itemId;
    public int shopId;
    public byte stock;
}
