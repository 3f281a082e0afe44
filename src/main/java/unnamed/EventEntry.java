// An event or activity of the event list.
package unnamed;

public class EventEntry {
    public byte kind;
    public int id;
    public String name;
    public String text;
    public String detail;
    public String extra;
    public boolean done;
    public byte rank;
    public boolean claimed;
}
