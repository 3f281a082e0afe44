// A row of a ranking list: its label.
package unnamed;

public class RankEntry {
    public String label;
}
