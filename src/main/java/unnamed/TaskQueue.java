// Pending canvas work after an LCDUI form closes: flush() paints the canvas at once.
package unnamed;

public class TaskQueue {
    private static TaskQueue instance;

    public static TaskQueue getInstance() {
        if (instance == null) {
            instance = new TaskQueue();
        }
        return instance;
    }

    public void flush() {
        GameCanvas.getInstance().repaint();
        GameCanvas.getInstance().serviceRepaints();
    }
}
