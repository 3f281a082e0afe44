// Work queued for the game thread; flush() runs it in order.
package unnamed;

import java.util.Vector;

public class TaskQueue {
    private static TaskQueue instance;
    private Vector tasks = new Vector();

    public static TaskQueue getInstance() {
        if (instance == null) {
            instance = new TaskQueue();
        }
        return instance;
    }

    public synchronized void add(Runnable task) {
        this.tasks.addElement(task);
    }

    public void flush() {
        Runnable[] pending;
        synchronized (this) {
            pending = new Runnable[this.tasks.size()];
            this.tasks.copyInto(pending);
            this.tasks.removeAllElements();
        }
        for (int i = 0; i < pending.length; i++) {
            pending[i].run();
        }
    }
}
