// The task being tracked.
package unnamed;

public class TaskEntry {
    public int taskId;
    public byte taskType;
}
