// A notice or mail: title, body, date, sender and its detail entries.
package unnamed;

import java.util.Vector;

public class NoticeEntry {
    public int id;
    public String title;
    public String body;
    public String date;
    public String sender;
    public String extra;
    public Vector details;
    public boolean indented;
    public boolean iconShown;
    public int labelColor;
    public int textColor;
    public int valueColor;
    public int contentColor;
    public int tagColor;
}
