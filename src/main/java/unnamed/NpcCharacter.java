// A non-player actor of the scene (type 3): monsters and NPCs.
package unnamed;

public class NpcCharacter extends Creature {
    public void setJob(byte job) {
        this.job = job;
    }
}
