// A type-1 actor of the scene (pawns; also found by id as the scene's sprite objects): frame, pose and visibility set by the server.
package unnamed;

public class Pawn extends Creature {
    public void setFrame(byte frame) {
        this.frame = frame;
        if (this.sprite != null) {
            this.sprite.setFrame(frame);
        }
    }

    public void setPose(byte action, byte dir) {
        this.setState(action, dir, (byte) 1);
    }

    // first appearance in the scene: queued steps and floating numbers are dropped
    public void clear() {
        this.labels.removeAllElements();
        this.offsetX = 0;
        this.offsetY = 0;
        this.initialized = true;
    }
}
