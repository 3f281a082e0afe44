/*
 * Lays out a string with colour tags and newlines into a list of coloured text segments that wrap
 * at a maximum width, then draws them or flattens them back into lines. layout walks the text,
 * measures each plain or tagged piece with GameConfig.menuFont and passes it to addSegment.
 * addSegment splits pieces that overflow and records each segment's x offset and whether it starts
 * a line. The running widths and the line-start flag are instance state shared by the two methods
 * and are reset at each layout call. The draw methods move down one fontHeight at each line-start
 * segment.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class RichText {
    /**
     * Indexed by tag digit minus one; a non-digit, or a digit outside 1 to 4, falls back to the
     * first entry.
     */
    private final int[] charWidths = {97530, 969327, 15737441, 14257966};
    private Vector segments = null;
    /**
     * lineWidth is the measured width of the current line, including the piece being added, and
     * decides wrapping. totalWidth is the x offset where the next segment on the line begins.
     */
    private int lineWidth = 0;
    private int totalWidth = 0;
    /**
     * When set, the next segment is forced to start a line and the flag is cleared.
     */
    private boolean newLineFlag;
    /**
     * lineCount and lineIndex both grow by one for each line-start segment, and layout resets
     * both.
     */
    private byte lineCount;
    public short lineIndex;

    // Markup: "#S<n>text#E" draws text in colour n of charWidths.
    public void layout(String text, int color, int maxWidth) {
        this.lineIndex = (short) 0;
        this.newLineFlag = false;
        this.lineCount = (byte) 0;
        this.lineWidth = 0;
        this.totalWidth = 0;
        int segmentCount = -1;
        // Each pass handles the front of text, then shortens text and sets idx to -1 so the loop
        // restarts. The loop ends once text is empty.
        this.segments = new Vector(1, 1);
        for (int idx = 0; idx < text.length(); idx++) {
            int indexOf = text.indexOf("#S");
            if (indexOf != -1) {
                // Plain text before a tag is emitted first. If it holds a newline, only the part
                // before the first newline is emitted, and the rest, tag included, is handled on
                // the next pass.
                if (indexOf != 0) {
                    String before = text.substring(0, indexOf);
                    int indexOf1 = before.indexOf("\n");
                    if (indexOf1 != -1) {
                        String lineText = before.substring(0, indexOf1);
                        this.lineWidth += GameConfig.menuFont.stringWidth(lineText);
                        // The piece before a newline is marked as a line start, and newLineFlag
                        // makes the piece after it start one too, so text a\nb becomes two
                        // segments on separate lines.
                        addSegment(this.lineWidth, maxWidth, color, lineText, true);
                        this.newLineFlag = true;
                        this.lineWidth = 0;
                        text = text.substring(indexOf1 + 1);
                        idx = -1;
                        continue;
                    } else {
                        this.lineWidth += GameConfig.menuFont.stringWidth(before);
                        addSegment(this.lineWidth, maxWidth, color, before, false);
                    }
                }
                segmentCount++;
                // Only the single character after #S is read as the colour digit, and the body
                // begins right after it.
                String tagChar = text.substring(indexOf + 2, indexOf + 3);
                int parseInt;
                try {
                    parseInt = Integer.parseInt(tagChar);
                } catch (Exception ex) {
                    parseInt = 1;
                }
                if (parseInt < 1 || parseInt > this.charWidths.length) {
                    parseInt = 1;
                }
                int tagColor = this.charWidths[parseInt - 1];
                String tagBody = text.substring(indexOf + 3);
                int indexOf1 = tagBody.indexOf("#E");
                int indexOf2 = tagBody.indexOf("#S");
                int noClose = 0;
                // Without a closing #E, the body runs to the next #S or to the end of the text; a
                // #S placed before the #E also ends it early. In those cases noClose keeps the
                // remainder from that point instead of skipping the two #E characters.
                if (indexOf1 == -1) {
                    if (indexOf2 != -1) {
                        indexOf1 = indexOf2;
                        noClose = 1;
                    } else {
                        indexOf1 = tagBody.length();
                        noClose = 1;
                    }
                } else if (indexOf1 != -1 && indexOf2 != -1 && indexOf1 > indexOf2) {
                    indexOf1 = indexOf2;
                    noClose = 1;
                }
                String tagText = tagBody.substring(0, indexOf1);
                // Tagged text is padded with a space on each side, so Hi #S2gold#E! gives Hi, then
                // gold padded in the second colour, then !.
                this.lineWidth += GameConfig.menuFont.stringWidth(new StringBuffer().append(" ").append(tagText).append(" ").toString());
                addSegment(this.lineWidth, maxWidth, tagColor, new StringBuffer().append(" ").append(tagText).append(" ").toString(), false);
                if (noClose != 0) {
                    text = tagBody.substring(indexOf1);
                } else {
                    text = tagBody.substring(indexOf1 + 2);
                }
                idx = -1;
            } else {
                int indexOf1 = text.indexOf("\n");
                if (indexOf1 == -1) {
                    this.lineWidth += GameConfig.menuFont.stringWidth(text);
                    addSegment(this.lineWidth, maxWidth, color, text, false);
                    // Emptying text ends the loop after the last plain piece.
                    text = "";
                } else {
                    String lineText = text.substring(0, indexOf1);
                    this.lineWidth += GameConfig.menuFont.stringWidth(lineText);
                    addSegment(this.lineWidth, maxWidth, color, lineText, true);
                    this.newLineFlag = true;
                    this.lineWidth = 0;
                    text = text.substring(indexOf1 + 1);
                    idx = -1;
                }
            }
        }
    }

    private void addSegment(int width, int maxWidth, int color, String text, boolean newLine) {
        // restWidth is the line width before this piece, because width already includes it.
        int restWidth = width - GameConfig.menuFont.stringWidth(text);
        if (width > maxWidth) {
            // avail is the room left on the current line for this piece.
            int avail = maxWidth - restWidth;
            int pieces = 0;
            int pending = 0;
            if (avail == 0 && width / maxWidth < 1) {
                TextSegment seg = new TextSegment();
                seg.type = 1;
                seg.text = text;
                seg.color = color;
                seg.lineStart = 1;
                if (seg.lineStart == 1) {
                    seg.offsetX = 0;
                    this.lineIndex++;
                    this.totalWidth = GameConfig.menuFont.stringWidth(text);
                    this.lineWidth = this.totalWidth;
                } else {
                    seg.offsetX = this.totalWidth;
                    this.totalWidth += GameConfig.menuFont.stringWidth(text);
                }
                if (seg.lineStart == 1) {
                    this.lineCount = (byte) (this.lineCount + 1);
                }
                this.segments.addElement(seg);
            } else {
                // Grows a prefix one character at a time until it exceeds avail and emits the
                // prefix without its last character. It then repeats on the remainder against the
                // full maxWidth by resetting end. Worked example: with maxWidth 100 and 70 already
                // used, a 50-wide piece gets 30 pixels on the current line and the rest starts a
                // new line.
                for (int end = 1; end <= text.length(); end++) {
                    pending = 0;
                    // If even the first character is wider than avail, the emitted piece is empty
                    // and all of the text moves on.
                    if (GameConfig.menuFont.stringWidth(text.substring(0, end)) > avail) {
                        String piece = text.substring(0, end - 1);
                        TextSegment seg = new TextSegment();
                        seg.type = 1;
                        seg.text = piece;
                        seg.color = color;
                        if (this.newLineFlag) {
                            seg.lineStart = 1;
                            this.newLineFlag = false;
                        } else {
                            // The first piece stays on the current line unless a newline forced a
                            // start; every later piece starts a new line.
                            seg.lineStart = (byte) (newLine ? 1 : pieces == 0 ? 0 : 1);
                        }
                        // A line-start segment sits at x 0 and resets totalWidth and lineWidth to
                        // its own width. Any other segment sits at the current totalWidth, which
                        // then grows by its width.
                        if (seg.lineStart == 1) {
                            seg.offsetX = 0;
                            this.lineIndex++;
                            this.totalWidth = GameConfig.menuFont.stringWidth(piece);
                            this.lineWidth = this.totalWidth;
                        } else {
                            seg.offsetX = this.totalWidth;
                            this.totalWidth += GameConfig.menuFont.stringWidth(piece);
                        }
                        if (seg.lineStart == 1) {
                            this.lineCount = (byte) (this.lineCount + 1);
                        }
                        this.segments.addElement(seg);
                        text = text.substring(end - 1);
                        avail = maxWidth;
                        end = 0;
                        pieces++;
                        pending = -1;
                    }
                }
                // pending is reset on each pass and set to -1 only on a split, so a 0 here means
                // the last prefix tried fitted, and that remainder becomes the final segment.
                if (pending == 0) {
                    TextSegment seg = new TextSegment();
                    seg.type = 1;
                    seg.text = text;
                    seg.color = color;
                    if (this.newLineFlag) {
                        seg.lineStart = 1;
                        this.newLineFlag = false;
                    } else {
                        seg.lineStart = (byte) (newLine ? 1 : pieces == 0 ? 0 : 1);
                    }
                    if (seg.lineStart == 1) {
                        seg.offsetX = 0;
                        this.lineIndex++;
                        this.totalWidth = GameConfig.menuFont.stringWidth(text);
                        this.lineWidth = this.totalWidth;
                    } else {
                        seg.offsetX = 0;
                        this.totalWidth += GameConfig.menuFont.stringWidth(text);
                    }
                    if (seg.lineStart == 1) {
                        this.lineCount = (byte) (this.lineCount + 1);
                    }
                    this.segments.addElement(seg);
                }
            }
        } else {
            TextSegment seg = new TextSegment();
            seg.type = 1;
            seg.text = text;
            seg.color = color;
            if (this.newLineFlag) {
                seg.lineStart = 1;
                this.newLineFlag = false;
            } else {
                seg.lineStart = (byte) (newLine ? 1 : 0);
            }
            if (seg.lineStart == 1) {
                seg.offsetX = 0;
                this.lineIndex++;
                this.totalWidth = GameConfig.menuFont.stringWidth(text);
                this.lineWidth = this.totalWidth;
            } else {
                seg.offsetX = this.totalWidth;
                this.totalWidth += GameConfig.menuFont.stringWidth(text);
            }
            if (seg.lineStart == 1) {
                this.lineCount = (byte) (this.lineCount + 1);
            }
            this.segments.addElement(seg);
        }
    }

    /**
     * When any segment starts a line, index 0 collects the text before the first line start and
     * each later index joins one line's segments, so text a\nb gives an empty string, a and b.
     * With no line starts, all of the text is joined into one entry.
     */
    public String[] getLines() {
        if (this.lineCount != 0) {
            int lines = 0;
            for (int k = 0; k < this.segments.size(); k++) {
                if (((TextSegment) this.segments.elementAt(k)).lineStart == 1) {
                    lines++;
                }
            }
            String[] result = new String[lines + 1];
            result[0] = "";
            int size = this.segments.size();
            int lineNo = 0;
            for (int k = 0; k < size; k++) {
                TextSegment entry = (TextSegment) this.segments.elementAt(k);
                if (entry.lineStart == 1) {
                    lineNo++;
                    if (entry.text != null) {
                        result[lineNo] = entry.text;
                    }
                } else if (entry.text != null) {
                    result[lineNo] = new StringBuffer().append(result[lineNo]).append(entry.text).toString();
                }
            }
            return result;
        }
        String[] result = new String[1];
        result[0] = "";
        int size = this.segments.size();
        String[] texts = new String[size];
        for (int k = 0; k < size; k++) {
            texts[k] = ((TextSegment) this.segments.elementAt(k)).text;
            if (texts[k] != null) {
                result[0] = new StringBuffer().append(result[0]).append(texts[k]).toString();
            }
        }
        return result;
    }


    public void drawLines(Graphics graphics, int x, int y) {
        for (int k = 0; k < this.segments.size(); k++) {
            TextSegment entry = (TextSegment) this.segments.elementAt(k);
            // Segments with colour -1 get a default colour, which is written back into the
            // segment.
            if (entry.color == -1) {
                entry.color = 16642234;
            }
            graphics.setColor(entry.color);
            // The first segment never moves y, even when it starts a line.
            if (k != 0 && entry.lineStart == 1) {
                y += GameConfig.fontHeight;
            }
            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so y is the top of the text.
            graphics.drawString(entry.text, x + entry.offsetX, y, 20);
        }
    }

    public void drawLinesFrom(Graphics graphics, int x, int y, short startIndex, byte count) {
        // Draws count segments from startIndex only when there are more segments than count,
        // stopping at the last segment; count and startIndex count segments, not lines. Otherwise
        // all segments are drawn and startIndex is ignored.
        if (this.segments.size() > count) {
            for (int n = 0; n < count; n++) {
                if (n + startIndex > this.segments.size() - 1) {
                    return;
                }
                TextSegment entry = (TextSegment) this.segments.elementAt(n + startIndex);
                if (entry.color == -1) {
                    entry.color = 16642234;
                }
                graphics.setColor(entry.color);
                if (n != 0 && entry.lineStart == 1) {
                    y += GameConfig.fontHeight;
                }
                graphics.drawString(entry.text, x + entry.offsetX, y, 20);
            }
            return;
        }
        for (int k = 0; k < this.segments.size(); k++) {
            TextSegment entry = (TextSegment) this.segments.elementAt(k);
            if (entry.color == -1) {
                entry.color = 16642234;
            }
            graphics.setColor(entry.color);
            if (k != 0 && entry.lineStart == 1) {
                y += GameConfig.fontHeight;
            }
            graphics.drawString(entry.text, x + entry.offsetX, y, 20);
        }
    }

    public void draw(Graphics graphics, int x, int y, int width) {
        // Hands the segments to AppContext.drawSegments together with lineCount, the width and
        // anchor 20.
        AppContext.drawSegments(graphics, this.segments, x, y, width, this.lineCount, 20);
    }
}
