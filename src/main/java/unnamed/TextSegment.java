// One coloured piece of rich text: its text, colour, style and where it starts on its line.
package unnamed;

public class TextSegment {
    public byte type;
    public String text;
    public int color;
    public int id;
    public byte lineStart;
    public int offsetX;
}
