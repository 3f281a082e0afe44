// Text dictionary: entry N is line N of a UTF-8 resource at the classpath root; "\n" in a line is a line break.
package unnamed;

import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Reads a classpath resource as UTF-8 once, in the constructor, splitting it into an array of
 * lines; get returns line N, or an empty string when N is out of range.
 */
public class LocalizedText {
    private String[] entries;

    public LocalizedText(String name) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        try {
            InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream("/" + name), "UTF-8");
            int c;
            while ((c = reader.read()) != -1) {
                if (c == '\n') {
                    lines.addElement(line.toString());
                    line.setLength(0);
                } else if (c == 'n' && line.length() > 0 && line.charAt(line.length() - 1) == '\\') {
                    line.setCharAt(line.length() - 1, '\n');
                } else if (c != '\r') {
                    line.append((char) c);
                }
            }
            reader.close();
        } catch (Exception e) {
            // A read error is only logged; lines read before it stay usable.
            DebugLog.getInstance().log("LocalizedText: cannot read " + name + ": " + e);
        }
        // Keeps a last line that has no trailing newline.
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        this.entries = new String[lines.size()];
        lines.copyInto(this.entries);
    }

    public String get(int index) {
        return index >= 0 && index < this.entries.length ? this.entries[index] : "";
    }
}
