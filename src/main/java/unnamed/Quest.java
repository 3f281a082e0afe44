// A quest with its targets, progress and reward items.
package unnamed;

import java.util.Hashtable;

/**
 * Left null until assigned by the language default; code reading the target arrays must check for
 * null before taking a length or an index.
 */
public class Quest {
    public int id;
    public String title;
    public String text;
    public short level;
    public boolean completed;
    public byte status;
    public int reward;
    public int rewardGold;
    public int progress;
    public int[] targetIds;
    public String[] targetNames;
    public byte[] targetCounts;
    public byte[] targetFlags;
    /**
     * Raw Hashtables: values come back as Object and are cast by whoever reads them, and keys must
     * be objects such as Integer, not bare ints.
     */
    public Hashtable items;
    public Hashtable subItems;
    public Hashtable rewardItems;
    public String[] answers;
    public byte[] answerFlags;
    public int bonus;
    public int extra;
    public byte[] flags;
    public byte kind;
    public boolean hasTarget;
    public int targetId;
    public int[] subIds;
    public byte rank;
}
