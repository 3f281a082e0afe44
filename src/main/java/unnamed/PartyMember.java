// A member of a social list: party, team, friends, guild, mentor; as a text segment also a chat log row (PM 42).
package unnamed;

public class PartyMember extends TextSegment {
    public byte index;
    public String name;
    public String note;
    public String photo;
    public boolean online;
    public byte role;
    public short level;
    public int rank;
    public boolean ready;
    public byte displayState;
    public int count;

    public void setRole(byte role) {
        this.role = role;
    }
}
