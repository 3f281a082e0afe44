// The current system announcement.
package unnamed;

public class Bulletin {
    public static byte kind;
    public static short count;
    public static String[] lines;
}
