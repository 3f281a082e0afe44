// A game server offered by the gateway; each one built is added to the static server list.
package unnamed;

import java.util.Vector;

public class ServerEntry {
    public static Vector servers = new Vector(1, 1);
    public String name;
    public String address;
    public String group;
    public int number;

    public ServerEntry(String name, String address, String group, int number) {
        this.name = name;
        this.address = address;
        this.group = group;
        this.number = number;
        servers.addElement(this);
    }
}
