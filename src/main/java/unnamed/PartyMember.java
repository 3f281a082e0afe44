// A member of a social list: party, team, friends, guild, mentor.
package unnamed;

public class PartyMember {
    public byte index;
    public int id;
    public String name;
    public String note;
    public String photo;
    public boolean online;
    public byte role;
    public short level;
    public int rank;
    public boolean ready;
    public byte displayState;
    public byte type;
    public int count;

    public void setRole(byte role) {
        this.role = role;
    }
}
