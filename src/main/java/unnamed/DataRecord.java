/*
 * A plain holder of public fields with no behavior; every field starts at Java's default, which is
 * null for arrays and zero for numbers.
 */
package unnamed;

public class DataRecord {
	public byte type;
	public int[] colors;
	public int id;
	public String[] names;
	public String[] labels;
	public DataRecord[][] itemList;
	public short[] legend;
	public String text;
	public String[] options;
	public int x;
	public int y;
	public byte[] data;
	public byte gid;
	public byte lid;
	public byte flags;
	public String caption;
}
