// Sprite: an image with indexed actions of frames (source rectangle + offset to the draw point), advanced by update().
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ResourceLoader {
    private byte type;
    private String key;
    private Image image;
    private short[][] actions;
    private int action;
    private int frame;
    private boolean done;

    public ResourceLoader(int type, String key, Image image, short[][] actions) {
        this.type = (byte) type;
        this.key = key;
        this.image = image;
        this.actions = actions;
    }

    // Selects an action and starts it from its first frame.
    public void setFrame(int action) {
        this.action = action;
        this.frame = 0;
        this.done = false;
    }

    public int getFrame() {
        return this.action;
    }

    // Next frame; an action that does not loop stops on its last frame and is done.
    public void update() {
        if (this.actions == null || this.action < 0 || this.action >= this.actions.length) {
            return;
        }
        int count = (this.actions[this.action].length - 1) / 6;
        if (this.frame + 1 < count) {
            this.frame++;
        } else if (this.actions[this.action][0] != 0) {
            this.frame = 0;
        } else {
            this.done = true;
        }
    }

    public boolean isDone() {
        return this.done;
    }

    public void draw(Graphics g, int x, int y) {
        draw(g, this.action, this.frame, x, y);
    }

    public void draw(Graphics g, int action, int frame, int x, int y) {
        if (this.image == null || this.actions == null || action < 0 || action >= this.actions.length) {
            return;
        }
        short[] a = this.actions[action];
        int i = 1 + 6 * frame;
        if (frame < 0 || i + 6 > a.length) {
            return;
        }
        g.drawRegion(this.image, a[i], a[i + 1], a[i + 2], a[i + 3], 0, x + a[i + 4], y + a[i + 5], Graphics.TOP | Graphics.LEFT);
    }

    public void release() {
        if (this.type != 0) {
            ImageCache.releaseSprite(this.key);
        }
        this.image = null;
        this.actions = null;
    }
}
