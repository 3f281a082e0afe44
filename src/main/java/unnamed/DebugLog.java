// Logger: writes to the console.
package unnamed;

/**
 * Creates one instance on first request; each log call prints one line to standard output.
 */
public class DebugLog {
    private static DebugLog instance;

    public static DebugLog getInstance() {
        if (instance == null) {
            instance = new DebugLog();
        }
        return instance;
    }

    public void log(String text) {
        System.out.println(text);
    }
}
