/*
 * Holds one item's numeric code, title, kind byte and URL as public fields.
 */
package unnamed;

public class ItemInfo {
    public int code;
    public String title;
    public byte kind;
    public String url;
}
