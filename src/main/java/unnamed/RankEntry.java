// A row of a ranking list: label, rank offset colour, value text and highlight.
package unnamed;

public class RankEntry {
    public String label;
    public short colorIndex;
    public String valueText;
    public boolean highlighted;
}
