/*
 * Declares a text listener with start, stop and a settable running flag.
 */
package unnamed;

public interface Callback {
    void start();

    void onText(String str);

    void stop();

    boolean isRunning();

    void setRunning(boolean z);
}
