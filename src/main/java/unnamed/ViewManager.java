// Front-end view resources: unload drops the cached images and sprites before the world loads, load redraws.
package unnamed;

public class ViewManager {
    private static ViewManager instance;

    public static ViewManager getInstance() {
        if (instance == null) {
            instance = new ViewManager();
        }
        return instance;
    }

    public void unload() {
        ImageCache.clear();
        System.gc();
    }

    public void load() {
        GameCanvas.getInstance().repaint();
    }
}
