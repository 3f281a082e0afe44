// Flags of the game tasks that have been set (bit n = task n).
package unnamed;

public class TaskManager {
    private static TaskManager instance;
    public int tasks;

    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void setTask(int id) {
        this.tasks |= 1 << id;
    }
}
