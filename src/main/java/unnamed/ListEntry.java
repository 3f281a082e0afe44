// A row of the exchange list: title, colour, description and material count.
package unnamed;

public class ListEntry {
    public String title;
    public int color;
    public String description;
    public int materialCount;
    public String text;
    public String info;
    public Object data;
    public Object cache;
}
