// Layer manager: setState(byte) opens a layer code, setState(int) closes it; activeLayers is the sorted paint order.
package unnamed;

import game.CMidlet;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public class GameState2 {
    public static boolean running;
    private static GameState2 instance;
    public byte[] activeLayers = new byte[0];
    public boolean useSystemClock = true;
    public boolean debugMode;
    public boolean useTouch;

    public static GameState2 getInstance() {
        if (instance == null) {
            instance = new GameState2();
            instance.useTouch = GameCanvas.getInstance() != null && GameCanvas.getInstance().hasPointerEvents();
        }
        return instance;
    }

    public static GameState2 getState() {
        return getInstance();
    }

    // Resource folder of item icons; the server's downloaded images of this kind go to GameState.thumbnails.
    public static String getImageBase() {
        return "prop";
    }

    public static String getMapBase() {
        return "map";
    }

    public static String defaultIcon() {
        return "skill";
    }

    // Name of the loading-dot sprite (png + anu under /loading).
    public static String nextKey() {
        return "loaddot";
    }

    // Opens layer code: drops the layer sharing its GameCanvas slot, creates its Screen, then only the top is active.
    // 11 is the chat forms' emote picker.
    public void setState(byte code) {
        if (indexOf(code) >= 0) {
            return;
        }
        for (int i = this.activeLayers.length - 1; i >= 0; i--) {
            if (slotOf(this.activeLayers[i]) == slotOf(code)) {
                setState((int) this.activeLayers[i]);
            }
        }
        Screen screen = null;
        switch (code) {
            case 1:
                screen = new MainMenuScreen();
                break;
            case 2:
                screen = ActionManager.getInstance();
                break;
            case 3:
            case 9:
                PanelManager panel = new PanelManager();
                panel.returnState = code;
                screen = panel;
                break;
            case 4:
                screen = new MenuPanel();
                break;
            case 5:
            case 10:
                screen = ContextMenu.getInstance();
                break;
            case 6:
                screen = new LoadingScreen();
                break;
            case 7:
                screen = new DialogManager();
                break;
            case 11:
                screen = new EmotePanel();
                break;
        }
        screen.init();
        setSlot(code, screen);
        byte[] layers = new byte[this.activeLayers.length + 1];
        int j = 0;
        for (int i = 0; i < this.activeLayers.length; i++) {
            if (j == i && this.activeLayers[i] > code) {
                layers[j++] = code;
            }
            layers[j++] = this.activeLayers[i];
        }
        if (j == this.activeLayers.length) {
            layers[j] = code;
        }
        this.activeLayers = layers;
        refreshScene();
    }

    // Closes layer code if it is open: releases its Screen and empties the slot.
    public void setState(int code) {
        int index = indexOf(code);
        if (index < 0) {
            return;
        }
        byte[] layers = new byte[this.activeLayers.length - 1];
        System.arraycopy(this.activeLayers, 0, layers, 0, index);
        System.arraycopy(this.activeLayers, index + 1, layers, index, layers.length - index);
        this.activeLayers = layers;
        Screen screen = getSlot(code);
        setSlot(code, null);
        if (screen != null) {
            screen.release();
        }
        refreshScene();
    }

    // Only the topmost layer takes the keys.
    public void refreshScene() {
        byte[] layers = this.activeLayers;
        for (int i = 0; i < layers.length; i++) {
            Screen screen = getSlot(layers[i]);
            if (screen != null) {
                screen.setActive(i == layers.length - 1);
            }
        }
    }

    // Closes every layer above the front end's.
    public void release() {
        for (int i = this.activeLayers.length - 1; i >= 0; i--) {
            if (this.activeLayers[i] > 1) {
                setState((int) this.activeLayers[i]);
            }
        }
    }

    // Frees memory before the menu slide-in loads its images.
    public void ensureBuffer() {
        System.gc();
    }

    // Redraws with the display setting just stored.
    public void apply() {
        if (GameCanvas.getInstance() != null) {
            GameCanvas.getInstance().repaint();
        }
    }

    // Slot an entry update of the current map is read into.
    public short pickSlot(short code) {
        return code;
    }

    // A server question (kind, sub; sub -1 = none) in the dialog layer.
    public void showRequest(String title, String text, byte kind, byte sub, byte[] args) {
        // while the popup is taken the request waits in the request list (window 14), answered as kind
        if (GameCanvas.getInstance().ballLayer != null) {
            SaveRecord request = new SaveRecord();
            request.name = text;
            request.attributeBits = kind;
            if (GameState.getInstance().requestItems == null) {
                GameState.getInstance().requestItems = new java.util.Vector(1, 1);
            }
            GameState.getInstance().requestItems.addElement(request);
            GameCanvas.getInstance().showToastMessage(text);
            return;
        }
        setState((byte) 7);
        if (sub < 0) {
            DialogManager.getInstance().show(kind, text, (byte) 2);
        } else {
            DialogManager.getInstance().show(kind, sub, text, (byte) 2);
        }
    }

    public void setScreen(Displayable screen) {
        Display.getDisplay(CMidlet.getInstance()).setCurrent(screen);
    }

    private int indexOf(int code) {
        byte[] layers = this.activeLayers;
        for (int i = 0; i < layers.length; i++) {
            if (layers[i] == code) {
                return i;
            }
        }
        return -1;
    }

    private static int slotOf(int code) {
        switch (code) {
            case 1:
            case 2:
                return 0;
            case 3:
            case 9:
                return 1;
            case 5:
            case 8:
            case 10:
                return 3;
            default:
                return code;
        }
    }

    private Screen getSlot(int code) {
        GameCanvas canvas = GameCanvas.getInstance();
        switch (slotOf(code)) {
            case 0: return canvas.mainLayer;
            case 1: return canvas.hudLayer;
            case 4: return canvas.particleLayer;
            case 3: return canvas.dialogLayer;
            case 6: return canvas.buttonLayer;
            case 7: return canvas.ballLayer;
            case 11: return canvas.overlayLayer;
        }
        return null;
    }

    private void setSlot(int code, Screen screen) {
        GameCanvas canvas = GameCanvas.getInstance();
        switch (slotOf(code)) {
            case 0: canvas.mainLayer = screen; break;
            case 1: canvas.hudLayer = screen; break;
            case 4: canvas.particleLayer = screen; break;
            case 3: canvas.dialogLayer = screen; break;
            case 6: canvas.buttonLayer = screen; break;
            case 7: canvas.ballLayer = screen; break;
            case 11: canvas.overlayLayer = screen; break;
        }
    }
}
