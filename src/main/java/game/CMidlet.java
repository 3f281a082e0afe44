// The MIDlet: loads the settings, shows GameCanvas, opens the front end (layer 1) and starts the canvas loop.
package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import unnamed.ConfigLoader;
import unnamed.GameCanvas;
import unnamed.GameState2;
import unnamed.MainMenuScreen;

public class CMidlet extends MIDlet {
    private static CMidlet instance;
    private GameCanvas canvas;

    public CMidlet() {
        instance = this;
    }

    public static CMidlet getInstance() {
        return instance;
    }

    protected void startApp() {
        // startApp runs again when the MIDlet resumes after pauseApp
        if (this.canvas != null) {
            Display.getDisplay(this).setCurrent(this.canvas);
            return;
        }
        new ConfigLoader();
        this.canvas = new GameCanvas();
        Display.getDisplay(this).setCurrent(this.canvas);
        GameState2.running = true;
        GameState2.getInstance().setState((byte) 1);
        MainMenuScreen.getInstance().switchState((byte) 0);
        new Thread(this.canvas).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameState2.running = false;
    }

    public void exitGame() {
        destroyApp(true);
        notifyDestroyed();
    }
}
