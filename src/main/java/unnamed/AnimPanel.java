// A walking figure crossing the view rectangle of the front-end backdrop (sprite "walker", action = state*2 + direction).
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AnimPanel {
    private ResourceLoader sprite;
    private int x;
    private int y;
    private byte dir;

    public AnimPanel() {
        this.sprite = ImageCache.createLoader(1, ImageCache.makeKey("walker", "walker"), "walker", "walker", "loading");
    }

    // dir 0 walks right from the left edge, 1 walks left from the right edge.
    public void setState(byte action, byte dir) {
        this.dir = dir;
        this.sprite.setFrame(action * 2 + dir);
        GameState state = GameState.getInstance();
        this.x = dir == 0 ? state.viewX : state.viewX + state.viewWidth;
        this.y = state.viewY + state.viewHeight * 3 / 4;
    }

    public void update(int elapsed) {
        GameState state = GameState.getInstance();
        this.x += (this.dir == 0 ? elapsed : -elapsed) / 25;
        if (this.x > state.viewX + state.viewWidth) {
            this.x = state.viewX;
        } else if (this.x < state.viewX) {
            this.x = state.viewX + state.viewWidth;
        }
        this.sprite.update();
    }

    public void draw(Graphics g) {
        this.sprite.draw(g, this.x - GameState.getInstance().viewX, this.y - GameState.getInstance().viewY);
    }
}
