// Base of a named resource entry: kind, name, id.
package unnamed;

public class ResourceBase {
    public byte type;
    public String name;
    public int id;
}
