/*
 * Runs the game as a loop on its own thread: each pass waits until about 100 ms have passed since
 * the last tick. It then copies the key and pointer input gathered by the UI-thread callbacks into
 * per-tick snapshots, updates the active layers from top to bottom, moves the toast queues along
 * and repaints synchronously. Key callbacks OR bits into pending masks under keyLock, and
 * shiftKeyState moves them into the prev* fields that every key query reads, so all queries in one
 * tick agree. Painting clears the screen and draws the layers listed in GameState2's activeLayers
 * from bottom to top, then boxed messages, the scrolling toast strip, the button layer and a debug
 * box. Drawing helpers for soft keys and scroll bars store the rectangles that the touch tests
 * read later. Other helpers reset, read and apply character part offsets kept in GameState.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game canvas: key and pointer input, layered painting, toasts, soft keys and scroll bars.
public class GameCanvas extends Canvas implements Runnable {
    /**
     * Set by the constructor. The run loop reaches it through getInstance when it checks taps that
     * dismiss boxed messages.
     */
    private static GameCanvas instance;

    /**
     * now is the clock value read at the start of each tick; frameDelta is how long that tick's
     * work took, and it sets the length of the sleep.
     */
    public long now, frameDelta;
    /**
     * elapsed is the time from the end of the previous tick to the end of this one; lastFrameTime
     * keeps the previous end time.
     */
    public long elapsed, lastFrameTime;

    // game state
    public static boolean isActive = true; // sound enabled
    /**
     * Both go up once per processed tick in run and are set back to zero if they wrap negative.
     */
    public static long tickCount, frameCount; // total ticks/frames
    /**
     * Minimum milliseconds between ticks. The loop skips its work until this much time has passed,
     * then sleeps for whatever part of it the work did not use.
     */
    private final long tickInterval = 100;

    // layers
    public Screen mainLayer, hudLayer, ballLayer,
            buttonLayer, particleLayer, dialogLayer, overlayLayer;
    /**
     * Replaced on every paint call, so helpers that take no Graphics (scroll track, boxed
     * messages) draw into the frame being painted; it is only meaningful during paint.
     */
    public static Graphics currentGraphics;

    // key state bits
    private int keyPressedBits, keyReleasedBits, keyHeldBits;
    /**
     * Keys released during the previous tick, copied from keyReleasedBits by shiftKeyState.
     */
    public int releasedBits;
    /**
     * Snapshots taken by shiftKeyState. isHeld, isPressedThisFrame and the slot lookups read these
     * fields, not the live ones, so input stays stable for the whole tick.
     */
    private int prevHeldBits, prevPressedBits;
    /**
     * While set, both keyPressed and keyReleased return at once and record nothing.
     */
    private boolean keyLocked; // key input lock
    private boolean skipNextKey; // skip next key release
    /**
     * Only the pending pressed and released masks and the snapshot swap take this lock;
     * keyHeldBits is written outside it.
     */
    private final Object keyLock = new Object(); // guards the press/release bits between threads

    /**
     * Maps a flag bit, boxed as Integer, to the millisecond time of its press. Each press clears
     * it first, so it holds at most one entry.
     */
    private Hashtable keyPressTimes = new Hashtable(1); // held-key press times

    // Device key codes.
    public int keyUp = -1, keyLeft = -3, keyDown = -2, keyRight = -4;
    /**
     * These fields are non-final, so they can be reassigned at runtime; for that reason keyToFlag
     * compares against them in its default branch instead of using case labels.
     */
    public int keyOk = -5, keySoftLeft = -6, keySoftRight = -7, keyClear = -8;
    /**
     * Final so that they can be case labels in keyToFlag; they are the character codes of '#' and
     * '*'.
     */
    private final int keyPound = 35, keyStar = 42;
    /**
     * Character codes of '0' through '9', also used as case labels.
     */
    private final int key0 = 48, key1 = 49, key2 = 50, key3 = 51, key4 = 52, key5 = 53,
            key6 = 54, key7 = 55, key8 = 56, key9 = 57;
    /**
     * The array order sets the index used by normalizeKey: digits 0 to 9, then star, then pound.
     * Both alias tables are aligned with it.
     */
    public int[] keyCodes = {key0, key1, key2, key3, key4, key5, key6, key7, key8, key9, keyStar, keyPound};
    /**
     * Letter codes accepted in place of the keyCodes entry at the same index; for example 'm'
     * counts as 0 and 'r' as 1.
     */
    public static int[] keyAltCodes = {'m', 'r', 't', 'y', 'f', 'g', 'h', 'v', 'b', 'n', 'u', 'j'};
    /**
     * Same as keyAltCodes except at index 3, where 'z' replaces 'y', so either letter maps to key
     * 3.
     */
    public static int[] keyAltCodes2 = {'m', 'r', 't', 'z', 'f', 'g', 'h', 'v', 'b', 'n', 'u', 'j'};

    /**
     * The soft-key drawers pick the image order and label colour of the left button from this
     * value, and selectedSide does the same for the right button.
     */
    public byte selectedTab; // selected tab: 0 left / 1 right
    public byte selectedSide; // selected side

    /**
     * Set through setPendingClick; while it is true, paintLayers skips layers 1 and 2.
     */
    private boolean hasPendingClick; // when set the main layer is not painted

    /**
     * TipData boxed messages, or null when there are none. run ages and removes them, and
     * drawToasts paints at most maxToasts of them.
     */
    public Vector toasts;

    /**
     * Start time of the last processed tick; run compares it with now to decide whether a new tick
     * is due.
     */
    private long lastRunTime;

    /**
     * Four flag bits bound by buildSlotMap, indexed by slotConfig[row][0] minus one; pickSlotIndex
     * compares the pressed mask against them.
     */
    public int[] slotItems;

    /**
     * Nine entries, one per keypad slot, holding either the slot itself or the replacement index
     * chosen by buildSlotMap.
     */
    public byte[] slotMap;
    // Touch coordinates: press/drag/release double buffer
    private int pressX = -1, pressY = -1;
    /**
     * Follows the pointer while it is down; pointerReleased sets it back to -1.
     */
    private int dragX = -1, dragY = -1;
    private int releaseX = -1, releaseY = -1;
    // Current-frame touch snapshot
    public int touchX = -1, touchY = -1;
    /**
     * Drag position copied each tick; unlike the press and release points it is not cleared after
     * copying.
     */
    public int touchDragX = -1, touchDragY = -1;
    /**
     * Release point copied each tick; the consumeRelease methods test against it.
     */
    private int lastReleaseX = -1, lastReleaseY = -1;
    // Pointer state flags
    public boolean isPointerDown, isPointerUp, hasPointer, touchActive;

    private boolean pausedFlag = false;
    private Image backImage = null;
    long lastTouchTime = 0;

    // toast state
    private short toastX; // current toast X position
    /**
     * Grows from 1 to fontHeight while the toast enters and shrinks back while it leaves, so the
     * strip seems to open and close vertically.
     */
    private byte toastY; // current toast strip height
    /**
     * showToast sets it to one fifth of the screen width; the exit slide moves twice this far per
     * frame.
     */
    private short toastSpeed; // toast scroll speed
    /**
     * State 2 is the only state in which the text is drawn and scrolled.
     */
    public byte toastState; // toast state: 0 none / 1 in / 2 hold / 3 out
    /**
     * run lowers it by 4 each tick in the hold state. The line is drawn at the screen width plus
     * this value, so it enters at the right edge and moves left.
     */
    private short toastTextX; // toast text X offset
    /**
     * Queue of toast texts; only element 0 is shown, and removeFirstToastLine drops it once it has
     * scrolled off.
     */
    private String[] toastLines; // toast lines

    // button layer
    public boolean isRunning;
    /**
     * Draw position for the active button loader, set by setMenuActive.
     */
    public short buttonX, buttonY;

    private ResourceLoader activeButtonLayer = null; // active button layer
    /**
     * buttonHeight is used to centre buttonY on ViewFactory.baseY; activeButtonState 0 is the
     * frame passed to updateButtonLayer for the active layer.
     */
    private int activeButtonId = -1, activeButtonState = 0, buttonHeight = 28; // button id/state/height

    /**
     * Used when the state does not use the system clock; run replaces it with a new Date at each
     * read.
     */
    Date timeDate = new Date();

    // button images
    public Image[] buttonImages;

    // X coordinates of the two softkey buttons and their top
    int leftBtnX, btnY, rightBtnX;

    // Scroll bar
    public boolean barVisible;
    /**
     * Geometry from the last scroll bar drawn: x, track top and bottom, usable length (track minus
     * 20), thumb length and thumb offset.
     */
    public short barX, barTop, barBottom, barLength, barFill, barOffset;

    public byte dialogState;
    /**
     * Wrap width for boxed messages: the screen width minus 40 minus twice titleWidth.
     */
    private short toastWidth;
    /**
     * Widths of the wrapped lines of the last boxed message, used to find the widest line.
     */
    private int[] lineWidths;
    /**
     * When nonzero, it replaces the default boxed-message y of screen height minus 60.
     */
    private int toastYOverride = 0;
    private int messageY;
    /**
     * How many boxed messages drawToasts paints and run ages at once; showToastMessage sets it
     * back to 3.
     */
    private byte maxToasts = 3;
    /**
     * menuWidth and menuHeight form the soft-key touch area, set by setButtonSize and read by the
     * button touch tests.
     */
    private int menuWidth = 50;
    private int menuHeight = 22;
    /**
     * Each is the label width plus 31, recorded by drawSoftKeyLabels for isLeftBtnTouched and
     * isRightBtnTouched.
     */
    public int leftBtnWidth, rightBtnWidth;

    public CellTable currentMenu = null;

    // ---- constructor ----
    public GameCanvas() {
        // Switched to full screen before getWidth and getHeight are read, so the sizes below are
        // those of the full-screen area.
        setFullScreenMode(true); // fullscreen

        short w = (short) getWidth();
        short h = (short) getHeight();
        // Layout values are recomputed only when the stored size differs from the canvas size.
        if (GameConfig.hp != w || GameConfig.mp != h) {
            GameConfig.hp = w;
            GameConfig.mp = h;
            if (GameConfig.platform != null && GameConfig.platform.length() > 0) {
                String platform = GameConfig.platform.toLowerCase();
                // Some platform strings force a fixed 176 by 208 layout whatever size the device
                // reports.
                if (platform.indexOf("nokian70") >= 0 || platform.indexOf("nokian72") >= 0 || platform.indexOf("nokia7610") >= 0) {
                    GameConfig.hp = 176;
                    GameConfig.mp = 208;
                }
            }
            short k1 = GameConfig.hp;
            short l1 = GameConfig.mp;
            // For example, width 176 gives 176 / 16 - 2 = 9, and width 240 gives 13.
            GameConfig.fontStyle = (byte) (GameConfig.hp / 16 - 2);
            // Widths above 210 use 10, and all others use 8.
            if (k1 > 210) GameConfig.cursorStyle = 10;
            else GameConfig.cursorStyle = 8;

            // Number of font lines left after 99 pixels of fixed chrome (38 + 34 + 20 + 7); for
            // example, height 208 with font height 16 gives 109 / 16 = 6.
            GameConfig.mapWidth = (byte) ((GameConfig.mp - 38 - 34 - 20 - 7) / GameConfig.fontHeight);
            // Never below 10, so the 6 above becomes 10. pushMessage uses this value to cap the
            // chat log.
            GameConfig.mapHeight = GameConfig.mapWidth < 10 ? (byte) 10 : GameConfig.mapWidth;
            // Half of the height left after two font lines and 34 pixels; for example, (208 - 66)
            // / 2 = 71.
            GameConfig.mapScale = (short) ((GameConfig.mp - (GameConfig.fontHeight * 2 + 34)) / 2);
            GameConfig.attack = GameConfig.mp;
        }
        // From here on, getInstance returns this canvas.
        GameCanvas.instance = this;

        // hasPointer decides whether run copies pointer state each tick.
        if (hasPointerEvents()) {
            hasPointer = true;
        } else hasPointer = false;

        // record the current time as the start of this frame
        lastRunTime = (int) System.currentTimeMillis();
    }

    /** Singleton accessor; null until the canvas is constructed. */
    public static GameCanvas getInstance() {
        return instance;
    }

    /**
     * Called on the UI thread. It records the press and starts the drag at the same point; run
     * copies both on its next tick.
     */
    protected void pointerPressed(int x, int y) {
        isPointerDown = true;
        isPointerUp = false;
        pressX = x;
        pressY = y;
        dragX = x;
        dragY = y;
    }

    /**
     * Clearing the drag means the next snapshot reports no drag for a released pointer.
     */
    protected void pointerReleased(int x, int y) {
        isPointerDown = false;
        isPointerUp = true;
        releaseX = x;
        releaseY = y;
        dragX = -1;
        dragY = -1;
    }

    /**
     * Only the drag point moves; the press point keeps the starting position until the next
     * snapshot clears it.
     */
    protected void pointerDragged(int x, int y) {
        isPointerDown = true;
        isPointerUp = false;
        dragX = x;
        dragY = y;
    }

    /**
     * Called once per tick from run. It publishes the latest press, drag and release, then clears
     * press and release so each is seen for one tick only. touchActive is set on every tick even
     * with no new touch; the -1 coordinates then fail any rectangle whose left edge is 0 or more.
     */
    private void shiftPointerState() {
        touchX = pressX;
        touchY = pressY;
        touchDragX = dragX;
        touchDragY = dragY;
        lastReleaseX = releaseX;
        lastReleaseY = releaseY;

        pressX = -1;
        pressY = -1;
        releaseX = -1;
        releaseY = -1;
        touchActive = true;
    }

    /**
     * Drops the current snapshot, so no touch test can match until the next tick's shift.
     */
    public void clearPointerState() {
        touchX = -1;
        touchY = -1;
        touchDragX = -1;
        touchDragY = -1;
        lastReleaseX = -1;
        lastReleaseY = -1;
        touchActive = false;
    }

    /**
     * Does not consume the touch. The edges are inclusive: a rectangle at 0 with w 10 matches x
     * from 0 to 10.
     */
    public boolean isTouchInRect(int px, int py, int w, int h) {
        if (!touchActive) return false;
        return touchX >= px && touchX <= px + w && touchY >= py && touchY <= py + h;
    }

    // The caller that handles the touch consumes it so it is not handled twice.
    public boolean consumeTouchInRect(int px, int py, int w, int h) {
        // A hit clears touchActive, so later tests in the same tick fail even when their
        // rectangles overlap this one.
        if (touchX >= px && touchX <= px + w && touchY >= py && touchY <= py + h && touchActive) {
            touchActive = false;
            return true;
        }
        return false;
    }
    /**
     * Tests the release point instead of the press point, so it fires when the pointer lifts; like
     * the press test, it consumes the touch on a hit.
     */
    public boolean consumeReleaseInRect(int px, int py, int w, int h) {
        if (lastReleaseX >= px && lastReleaseX <= px + w && lastReleaseY >= py && lastReleaseY <= py + h && touchActive) {
            touchActive = false;
            return true;
        }
        return false;
    }
    /**
     * Same test and same consuming effect as consumeReleaseInRect.
     */
    public boolean consumeReleaseInRectAlt(int px, int py, int w, int h) {
        if (lastReleaseX >= px && lastReleaseX <= px + w && lastReleaseY >= py && lastReleaseY <= py + h && touchActive) {
            touchActive = false;
            return true;
        }
        return false;
    }

    // Map tile position (16px units) of the press or the last release.
    public byte[] getTouchBytes(boolean hasTouch) {
        int x = -1, y = -1;
        if (hasTouch) {
            x = touchX;
            y = touchY;
        } else {
            x = lastReleaseX;
            y = lastReleaseY;
        }
        // -1 means nothing happened during the last tick; only x is checked.
        if (x == -1) return null;
        byte[] pts = new byte[2];

        pts[0] = (byte) ((x + GameState.getInstance().viewX) / 16);
        pts[1] = (byte) ((y + GameState.getInstance().viewY) / 16);
        return pts;
    }

    // ---- key handling ----
    public void keyPressed(int code) {
        if (keyLocked) return;
        skipNextKey = false; // a press here: its release is this screen's own
        // only one key is tracked as held at a time
        int kbit = keyToFlag(code);
        keyHeldBits = 0;
        keyPressTimes.clear();

        // The pressed mask is locked because run reads and zeroes it on the loop thread.
        synchronized (keyLock) {
            keyPressedBits |= kbit;
        }
        keyHeldBits |= kbit; // mark key held
        // The press time is stored under the flag bit for isHeldLongerThan.
        keyPressTimes.put(new Integer(kbit), new Long(System.currentTimeMillis()));
    }

    /**
     * Records the release for the next snapshot and drops the key's held bit and press time.
     */
    public void keyReleased(int code) {
        if (keyLocked) return;
        // Swallows the release of a key pressed while another screen was shown (a form's soft
        // key closing it back to this canvas), so the screen underneath does not act on it.
        if (skipNextKey) {
            skipNextKey = false;
            return;
        }
        int kbit = keyToFlag(code);
        synchronized (keyLock) {
            keyReleasedBits |= kbit;
        }
        keyHeldBits &= ~kbit;
        // With the entry gone, isHeldLongerThan returns false for this key.
        keyPressTimes.remove(new Integer(kbit));
    }

    // per-frame input handling
    private void shiftKeyState() {
        synchronized (keyLock) {
            prevPressedBits = keyPressedBits;
            prevHeldBits = keyHeldBits;
            releasedBits = keyReleasedBits;
            keyPressedBits = 0;
            keyReleasedBits = 0;
        }
    }

    /**
     * Takes no lock, and also zeroes the live held bits, so a key that is still down reads as not
     * held until it is pressed again.
     */
    public void clearKeyState() {
        keyPressedBits = 0;
        prevPressedBits = 0;
        keyReleasedBits = 0;
        releasedBits = 0;
        keyHeldBits = 0;
        prevHeldBits = 0;
    }

    // maps letter keys of QWERTY devices onto the keypad codes
    private int normalizeKey(int code) {
        for (int i = 0; i < keyCodes.length; i++) {
            if (keyCodes[i] == code || code == keyAltCodes[i] || code == keyAltCodes2[i]) {
                return keyCodes[i];
            }
        }
        return code;
    }

    /**
     * Digits 0 to 9 map to bits 0 to 9, pound to bit 10, star to bit 11, up, down, left and right
     * to bits 12 to 15, and the soft keys, OK and clear to bits 16 to 19. Unknown codes give 0,
     * which sets nothing in any mask.
     */
    private int keyToFlag(int code) {
        int c = normalizeKey(code);
        switch (c) {
            case key0:
                return 1;
            case key1:
                return 2;
            case key2:
                return 4;
            case key3:
                return 8;
            case key4:
                return 16;
            case key5:
                return 32;
            case key6:
                return 64;
            case key7:
                return 128;
            case key8:
                return 256;
            case key9:
                return 512;
            case keyStar:
                return 2048;
            case keyPound:
                return 1024;
            default:
                if (c == keySoftLeft) return 1 << 16;
                if (c == keySoftRight) return 1 << 17;
                if (c == keyOk) return 1 << 18;
                if (c == keyClear) return 1 << 19;
                if (c == keyUp) return 1 << 12;
                if (c == keyDown) return 1 << 13;
                if (c == keyLeft) return 1 << 14;
                if (c == keyRight) return 1 << 15;
        }
        return 0;
    }

    /**
     * Reads the snapshot, so every layer updated in the same tick sees the same press.
     */
    public boolean isPressedThisFrame(int bit) {
        return (prevPressedBits & bit) != 0;
    }

    public boolean isReleasedThisFrame(int bit) {
        return (releasedBits & bit) != 0;
    }

    public boolean isHeld(int bit) {
        return (prevHeldBits & bit) != 0;
    }

    // returns true if the key has been held continuously for at least timeMS
    public boolean isHeldLongerThan(int bit, long timeMS) {
        if (!isHeld(bit)) return false;
        long now = System.currentTimeMillis();
        if (!keyPressTimes.containsKey(new Integer(bit))) {
            return false;
        }
        return (now - ((Long) keyPressTimes.get(new Integer(bit))).longValue()) >= timeMS;
    }

    public int getReleasedBits() {
        return releasedBits;
    }

    public int getHeldBits() {
        return prevHeldBits;
    }

    public boolean isSoundOn() {
        return isActive;
    }

    /**
     * isActive is static. When the value actually changes, all pending, snapshot and held key bits
     * are discarded first.
     */
    public void setSoundOn(boolean soundOn) {
        if (this.isActive != soundOn) clearKeyState(); // clear key state on sound toggle
        this.isActive = soundOn;
    }

    /**
     * Stores the current size on every paint, then draws in this order: black fill, layers, boxed
     * messages, toast strip, active button layer, debug box; each item can cover the ones before
     * it. Exceptions are printed, so a failed frame does not stop later paints.
     */
    protected void paint(Graphics g) {
        currentGraphics = g;
        GameConfig.hp = (short) getWidth();
        GameConfig.mp = (short) getHeight();
        try {
            g.setFont(GameConfig.menuFont);

            g.setColor(0);
            g.fillRect(0, 0, GameConfig.hp, GameConfig.mp); // clear background

            paintLayers(); // paint all layers

            if (toasts != null) drawToasts();

            if (toastState != 0) drawToast(currentGraphics);

            if (this.isRunning) drawActiveButtonLayer(g);

            drawDebugInfo(g); // draw debug info
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // draw debug information: traffic and running time
    private void drawDebugInfo(Graphics g) {
        g.setColor(0xFF0000);
        if (GameConfig.paused) {
            g.setColor(0xFF);
            g.fillRect(0, 0, 120, 50);
            g.setColor(0xFF0000);
            g.drawString("\u6d41\u91cf\uff1a\u4e0a\u884c/\u4e0b\u884c(byte): ", 0, 0, 20);
            g.drawString(GameConfig.startTime + "/" + GameConfig.lastSaveTime, 0, 15, 20);

            // For example, an elapsedTime 5000 ms before now prints 5.
            g.drawString("\u8fd0\u884c\u65f6\u95f4: " + ((System.currentTimeMillis() - GameConfig.elapsedTime) / 1000) + "(s)", 0, 30, 20);
        }
    }

    // draws at most sex lines starting at line slash
    public void drawLines(Graphics g, String[] lines, int burp, int math, short slash, byte sex, byte smile) {
        if (lines == null) return;
        Font oldf = g.getFont();
        g.setFont(GameConfig.menuFont);
        g.setColor(0x4CC1E3);
        // With more lines than sex, it draws sex lines from index slash onward; otherwise it draws
        // every line from the first and ignores slash. Each line sits fontHeight below the
        // previous one, starting at math.
        if (lines.length > sex) {
            for (byte i = 0; i < sex; i++) {
                g.drawString(lines[i + slash], burp, math + i * GameConfig.fontHeight, smile);
            }
        } else {
            for (byte i = 0; i < lines.length; i++) {
                g.drawString(lines[i], burp, math + i * GameConfig.fontHeight, smile);
            }
        }
        g.setFont(oldf);
    }

    // slide the toast strip in from the right, then open it up
    private void updateToastIn() {
        toastX -= toastSpeed;
        if (toastX <= 0) {
            toastX = 0;
            toastY += 4;
            if (toastY >= GameConfig.fontHeight) {
                toastY = GameConfig.fontHeight;
                toastState = 2; // enter the hold state
            }
        }
    }

    // close the toast strip, then slide it out to the left
    private void updateToastOut() {
        toastY -= 4;
        if (toastY <= 0) {
            toastY = 1;
            toastX -= toastSpeed * 2;
            if (toastX <= -GameConfig.hp) {
                toastState = 0; // fully gone
                toastX = (short) -GameConfig.hp;
                toastLines = null;
            }
        }
    }

    // draw the scrolling toast strip (with animation)
    private void drawToast(Graphics g) {
        // The vertical base comes from frameOffset / 16. The animation moves one step per paint
        // call, and the strip is centred inside a band one font height tall.
        short ly = (short) (GameState.getInstance().frameOffset / 16);
        if (toastState == 1) updateToastIn();
        else if (toastState == 3) updateToastOut();

        // background strip
        ViewFactory.drawStrip(g, (byte) 3, toastX, ly + (GameConfig.fontHeight - toastY) / 2, GameConfig.hp, toastY);
        Font font = g.getFont();
        g.setFont(GameConfig.menuFont);
        if (toastState == 2) {
            g.setColor(0xFF0000);
            // x is the screen width plus toastTextX, which run lowers by 4 per tick, so the line
            // scrolls in from the right edge.
            g.drawString(toastLines[0], GameConfig.hp + toastTextX, ly, 20);
        }
        g.setFont(font);
    }

    // queue a scrolling toast
    public void showToast(String text) {
        if (this.toastLines == null) {
            this.toastLines = new String[1];
            this.toastLines[0] = text;
        } else {
            String[] newLines = this.toastLines;
            this.toastLines = new String[newLines.length + 1];
            System.arraycopy(newLines, 0, this.toastLines, 0, newLines.length);
            this.toastLines[newLines.length] = text;
        }

        toastSpeed = (short) (GameConfig.hp / 5);

        if (toastState == 0 || toastState == 3) {
            toastState = 1;
            toastY = 1;
            // Starts off screen to the right with a height of 1.
            toastX = GameConfig.hp; // off-screen right
        }
    }

    // push a chat-log entry to the top
    public void pushMessage(String text) {
        if (GameState.getInstance().messages == null) {
            GameState.getInstance().messages = new Vector(1, 1);
            GameState.getInstance().messages.insertElementAt(text, 0);
        } else {
            GameState.getInstance().messages.insertElementAt(text, 0);
            if (GameState.getInstance().messages.size() > GameConfig.mapHeight) {
                GameState.getInstance().messages.removeElementAt(GameState.getInstance().messages.size() - 1);
            }
        }
        if (hudLayer != null && PanelManager.getInstance().getState() == 42) {
            PanelManager.getInstance().awaitingReply = false;
            PanelManager.getInstance().drawNameField();
            PanelManager.getInstance().resetState2();
        }
    }

    // advance the toast queue; the last line plays the exit animation
    private void removeFirstToastLine() {
        if (this.toastLines.length <= 1) {
            toastState = 3;
        } else {
            String[] newLines = this.toastLines;
            this.toastLines = new String[newLines.length - 1];
            System.arraycopy(newLines, 1, this.toastLines, 0, this.toastLines.length);
        }
    }

    /**
     * Activating builds a new loader and places it at half the screen width and at baseY minus
     * half of buttonHeight (28 gives 14). Deactivating drops the loader; isRunning decides whether
     * paint draws it.
     */
    public void setMenuActive(boolean active) {
        if (active) {
            activeButtonLayer = ImageCache.createLoader(0, ImageCache.makeKey("tortoise", "tortoise"), "tortoise", "tortoise", "ingame");

            if (GameConfig.state == 1) {
                buttonX = (short) (GameConfig.hp / 2);
                buttonY = (short) (ViewFactory.baseY - (this.buttonHeight >> 1));
            } else {
                buttonX = (short) (GameConfig.hp / 2);
                buttonY = (short) (ViewFactory.baseY - (this.buttonHeight >> 1));
            }
        } else if (activeButtonLayer != null) {
            activeButtonLayer = null;
        }
        this.isRunning = active;
    }

    // draw the active button layer
    public void drawActiveButtonLayer(Graphics g) {
        // Passes activeButtonId, frame state 0 and the position set by setMenuActive.
        drawButtonLayer(g,
                activeButtonLayer,
                this.activeButtonId,
                this.activeButtonState,
                buttonX,
                buttonY);
    }

    // draw an arbitrary button
    public void drawButtonLayer(
            Graphics g,
            ResourceLoader buttonLayer,
            int buttonId,
            int state,
            int x,
            int y) {

        // Each call steps the loader's animation once before drawing; a null loader draws nothing.
        int currentX = x;
        int currentY = y;

        updateButtonLayer(
                buttonLayer,
                buttonId,
                state);

        if (buttonLayer != null) {
            buttonLayer.draw(g, currentX, currentY);
        }
    }

    // update button layer animation
    private void updateButtonLayer(
            ResourceLoader buttonLayer,
            int buttonId,
            int state) {

        // State -1 leaves the loader unchanged. Otherwise setFrame is called only when the frame
        // differs, so repeated calls with the same state only call update.
        int currentState = state;

        if (buttonLayer != null
                && currentState != -1) {
            // change the state only when it differs
            if (buttonLayer.getFrame()
                    != currentState) {
                buttonLayer.setFrame(currentState);
            }

            buttonLayer.update();
        } else if (buttonLayer != null) {
            return;
        }
    }

    /**
     * Each pass reads the clock (system clock or a new Date, chosen by useSystemClock). Once 100
     * ms have passed it counts the tick, snapshots input, scrolls the toast, updates layers,
     * repaints synchronously, ages boxed messages and sleeps for the rest of the interval. An
     * InterruptedException ends the loop.
     */
    public void run() {
        try {
            while (GameState2.running) {
                if (GameState2.getState().useSystemClock) now = System.currentTimeMillis();
                else {
                    timeDate = new Date();
                    now = timeDate.getTime();
                }
                int elapsed3 = (int) (now - lastRunTime);
                // Goes straight back to the top of the loop, with no sleep, until the interval has
                // passed.
                if (elapsed3 < tickInterval) {
                    continue;
                }

                // advance the total frame/tick counters
                tickCount++;
                frameCount++;
                // clamp on overflow
                if (tickCount < 0) {
                    tickCount = 0;
                }
                if (frameCount < 0) {
                    frameCount = 0;
                }

                // Input is snapshotted before any layer update, so every layer in this tick sees
                // the same keys and touches.
                shiftKeyState();

                if (hasPointer) shiftPointerState();

                // scroll the toast text horizontally
                if (toastState == 2 && toastLines != null && toastLines[0] != null) {
                    // Keeps scrolling until the text has moved past its own width plus the screen
                    // width. For example, 100 px of text on a 240 px screen is reset after 86
                    // steps of 4, when toastTextX reaches -344.
                    if (toastTextX >= -(GameConfig.menuFont.stringWidth(toastLines[0]) + GameConfig.hp)) toastTextX -= 4;
                    else {
                        toastTextX = 0;
                        removeFirstToastLine();
                    }
                }

                try {
                    // Once a dialog layer (5, 8, 10) updates, the HUD layers (3, 9) and the ball
                    // layer (7) below it skip their update. Once the button layer (6) updates, the
                    // main layers (1, 2) skip theirs.
                    boolean drawmenu = true;
                    boolean drawgt = true;

                    // from top to bottom
                    // A layer opened or closed by an update ends this tick's updates, so the layer
                    // that becomes active does not act on the same keys.
                    byte[] layers = GameState2.getState().activeLayers;
                    // Walking from the last index visits the topmost layer first. The identity
                    // check stops the walk as soon as an update replaces the array.
                    for (int i = layers.length - 1; i >= 0 && layers == GameState2.getState().activeLayers; i--) {
                        switch (layers[i]) {
                            case 1:
                            case 2:
                                if (drawgt && mainLayer != null) mainLayer.update(elapsed3);
                                break;
                            case 3:
                            case 9:
                                if (drawmenu && hudLayer != null) hudLayer.update(elapsed3);
                                break;
                            case 4:
                                if (particleLayer != null) particleLayer.update(elapsed3);
                                break;
                            case 5:
                            case 8:
                            case 10:
                                if (dialogLayer != null) {
                                    dialogLayer.update(elapsed3);
                                    drawmenu = false;
                                }
                                break;
                            case 6:
                                if (buttonLayer != null) {
                                    buttonLayer.update(elapsed3);
                                    drawgt = false;
                                }
                                break;
                            case 7:
                                if (drawmenu && ballLayer != null) ballLayer.update(elapsed3);
                                break;
                            case 11:
                                if (overlayLayer != null) overlayLayer.update(elapsed3);
                                break;
                            default:
                                break;
                        }
                    }
                    // serviceRepaints waits until the pending paint has finished, so painting is
                    // done before the boxed messages are aged.
                    repaint();
                    serviceRepaints();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // multi-toast update
                if (toasts != null) {
                    // Only the first three messages age. Starting at 30, an untouched message is
                    // removed after its 31st tick; a tap anywhere or a key press removes it once
                    // its tier is below 10. The break removes at most one message per tick, and
                    // the tap check consumes the touch.
                    for (int i = 0, len = Math.min(toasts.size(), 3); i < len; i++) {
                        TipData td = (TipData) toasts.elementAt(i);

                        td.tier--;
                        // a tap or key press dismisses a toast that is about to expire
                        if (td.tier < 0
                                || ((getInstance().consumeReleaseInRect(0, 0, GameConfig.hp, GameConfig.mp) || getInstance().hasKeyBits()) && td.tier < 10)) {
                            toasts.removeElementAt(i);
                            break;
                        }
                    }
                    if (toasts.isEmpty()) {
                        // An empty list becomes null, the value that showToastMessage and
                        // drawToasts test for.
                        toasts = null;
                    }
                }
                long currentTime;
                if (GameState2.getState().useSystemClock) currentTime = System.currentTimeMillis();
                else {
                    timeDate = new Date();
                    currentTime = timeDate.getTime();
                }
                // lastRunTime takes this tick's start, so the next tick is due 100 ms after this
                // one began. For example, 30 ms of work leads to a 70 ms sleep.
                lastRunTime = now;
                frameDelta = currentTime - now;
                elapsed = (int) (currentTime - lastFrameTime);
                lastFrameTime = currentTime;
                if (frameDelta < tickInterval) Thread.sleep(tickInterval - frameDelta);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setPendingClick(boolean pending) {
        hasPendingClick = pending;
    }

    // Slot index of the key pressed this frame; with profileGate keys bound to a slot item give -1.
    public byte pickSlotIndex(boolean profileGate) {
        if (profileGate) {
            for (byte avoid = 0; avoid < 4; avoid++) {
                if (slotItems[avoid] == prevPressedBits) return -1;
            }
        }
        return this.slotIndexForFlag(prevPressedBits);
    }

    /**
     * Digit keys 1 to 9 give 0 to 8; up gives 9, left 10, right 11 and down 12. Key 0, other keys
     * and combined masks give -1.
     */
    public byte slotIndexForFlag(int pkey) {
        int index = -1;
        switch (pkey) {
            case 2: index = 0; break;
            case 4: index = 1; break;
            case 8: index = 2; break;
            case 16: index = 3; break;
            case 32: index = 4; break;
            case 64: index = 5; break;
            case 128: index = 6; break;
            case 256: index = 7; break;
            case 512: index = 8; break;
            case 4096: index = 9; break;
            case 8192: index = 12; break;
            case 16384: index = 10; break;
            case 32768: index = 11; break;
            default: break;
        }
        return (byte) index;
    }

    // Index of the key pressed this frame: keys 1..9 give 0..8, 0 gives 9, * gives 10, # gives 11.
    public byte slotIndexForWord() {
        int index = -1;
        // Only an exact single-key mask matches; anything else stays -1.
        switch (prevPressedBits) {
            case 1: index = 9; break;
            case 2: index = 0; break;
            case 4: index = 1; break;
            case 8: index = 2; break;
            case 16: index = 3; break;
            case 32: index = 4; break;
            case 64: index = 5; break;
            case 128: index = 6; break;
            case 256: index = 7; break;
            case 512: index = 8; break;
            case 1024: index = 11; break;
            case 2048: index = 10; break;
            default: break;
        }
        return (byte) index;
    }

    /**
     * Checks held digits 1 to 9 in order and returns 0 to 8 for the lowest one; key 0 is not
     * checked.
     */
    public byte firstHeldSlot() {
        if (isHeld(1 << 1)) return 0;
        if (isHeld(1 << 2)) return 1;
        if (isHeld(1 << 3)) return 2;
        if (isHeld(1 << 4)) return 3;
        if (isHeld(1 << 5)) return 4;
        if (isHeld(1 << 6)) return 5;
        if (isHeld(1 << 7)) return 6;
        if (isHeld(1 << 8)) return 7;
        if (isHeld(1 << 9)) return 8;
        return -1;
    }

    /**
     * The same scan as firstHeldSlot, but over keys pressed during the last tick.
     */
    public byte firstHeldFlagSlot() {
        if (isPressedThisFrame(1 << 1)) return 0;
        if (isPressedThisFrame(1 << 2)) return 1;
        if (isPressedThisFrame(1 << 3)) return 2;
        if (isPressedThisFrame(1 << 4)) return 3;
        if (isPressedThisFrame(1 << 5)) return 4;
        if (isPressedThisFrame(1 << 6)) return 5;
        if (isPressedThisFrame(1 << 7)) return 6;
        if (isPressedThisFrame(1 << 8)) return 7;
        if (isPressedThisFrame(1 << 9)) return 8;
        return -1;
    }

    // digit of the key pressed this frame (0..9), or -1
    public byte keyIndexForWord() {
        int index = -1;
        switch (prevPressedBits) {
            case 1: index = 0; break;
            case 2: index = 1; break;
            case 4: index = 2; break;
            case 8: index = 3; break;
            case 16: index = 4; break;
            case 32: index = 5; break;
            case 64: index = 6; break;
            case 128: index = 7; break;
            case 256: index = 8; break;
            case 512: index = 9; break;
            default: break;
        }
        return (byte) index;
    }

    /**
     * Also used by run: any key pressed during the last tick dismisses a boxed message that is
     * close to expiry.
     */
    public boolean hasKeyBits() {
        return this.prevPressedBits != 0;
    }

    public boolean hasReleasedBits() {
        return releasedBits != 0;
    }

    // Draws the two soft-key buttons at the bottom of the screen; 100 means no button.
    public void drawSoftKeys(Graphics g, byte width, byte left, byte right, boolean clip) {
        if (!clip) return;

        short txtLeftW = 0, txtRightW = 0;
        short txtH = (short) (GameConfig.fontHeight + 6);
        int height = 22;
        // Both buttons sit 27 px above the bottom edge and are 22 px tall.
        short top = (short) (GameConfig.mp - 22 - 5);
        if (left != 100) {
            txtLeftW = (short) GameConfig.menuFont.stringWidth(AppState.buttonLabels[(int) left]);
            int x = 6;
            int w = 0;
            // The capsule stretches by however much the label is wider than twice titleWidth; for
            // example, a label of 60 with titleWidth 20 gives w 20.
            if (txtLeftW > GameConfig.titleWidth << 1) w = txtLeftW - (GameConfig.titleWidth << 1);
            if (selectedTab == 0) {
                ViewFactory.drawCapsule(buttonImages[3], buttonImages[2], x, top, w, 20);
            } else {
                ViewFactory.drawCapsuleFlipped(buttonImages[0], buttonImages[1], x, top, w, 20);
            }
            ViewFactory.drawString(AppState.buttonLabels[(int) left], x + 15, top + (height - GameConfig.fontHeight) / 2 - 1,
                    selectedTab == 0 ? 0x9FD480 : 0xE8D6C4, 0, 20);
        }

        if (right != 100) {
            txtRightW = (short) GameConfig.menuFont.stringWidth(AppState.buttonLabels[(int) right]);
            short rightEdgeX = (short) (GameConfig.hp - txtRightW);
            int w = 0;
            if (txtRightW > GameConfig.titleWidth << 1) w = txtRightW - (GameConfig.titleWidth << 1);
            // Places the right button so that its two end images plus the stretch end 7 px inside
            // the right edge.
            short x = (short) (GameConfig.hp
                    - 7
                    - (this.buttonImages[2].getWidth() << 1)
                    - w
            );
            if (selectedSide == 0) {
                ViewFactory.drawCapsuleFlipped(
                        this.buttonImages[2], this.buttonImages[3], x, top, w, 20
                );
            } else {
                ViewFactory.drawCapsule(
                        this.buttonImages[1], this.buttonImages[0], x, top, w, 20
                );
            }
            ViewFactory.drawString(AppState.buttonLabels[(int) right], x + 11, top + (height - GameConfig.fontHeight) / 2 - 1,
                    selectedSide == 0 ? 0x9FD480 : 0xE8D6C4, 0, 20);
        }

        if (left != 100 || right != 100) {
            // The touch area takes the wider label plus 31 by 27, and the left and right touch
            // tests share it.
            setButtonSize(Math.max(txtLeftW, txtRightW) + 18 + 13, height + 5);
        }
    }

    /**
     * Must run before drawSoftKeys, which indexes buttonImages directly; drawSoftKeyLabels returns
     * early while it is null.
     */
    public void loadButtonImages() {
        this.buttonImages = new Image[4];

        buttonImages[0] = ImageCache.load("leftbutton_full_left", "ui");
        buttonImages[1] = ImageCache.load("leftbutton_full_right", "ui");

        buttonImages[2] = ImageCache.load("rightbutton_full_left", "ui");
        buttonImages[3] = ImageCache.load("rightbutton_full_right", "ui");
    }

    // two soft-key buttons inside a given area; remembers their rectangles for touch tests
    public void drawSoftKeyLabels(
            Graphics g, byte width, byte left, byte right, boolean clip,
            int fixedX, int fixedY, int fixedWidth) {
        if (!clip) return;

        // only needed when button images exist
        if (this.buttonImages == null) return;

        // The buttons start 5 px above fixedY, and their labels are drawn 2 px below btnY.
        this.btnY = fixedY - 2 - 3;
        // Half the area's width becomes menuWidth; the touch tests of this layout use leftBtnWidth
        // and rightBtnWidth for width and 22 for height.
        setButtonSize(fixedWidth / 2, 22);

        short y = (short) (btnY + 2);

        // left button
        if (left != 100) {
            leftBtnX = fixedX + 3;
            short x = (short) (leftBtnX + 17);

            int txtLeftW = GameConfig.menuFont.stringWidth(AppState.buttonLabels[(int) left]);
            this.leftBtnWidth = txtLeftW + 18 + 13;
            int w = txtLeftW > GameConfig.titleWidth << 1 ? txtLeftW - (GameConfig.titleWidth << 1) : 0;
            if (selectedTab == 0) {
                ViewFactory.drawCapsule(buttonImages[3], buttonImages[2], leftBtnX, btnY, w, 20);
            } else {
                ViewFactory.drawCapsuleFlipped(buttonImages[0], buttonImages[1], leftBtnX, btnY, w, 20);
            }
            ViewFactory.drawString(AppState.buttonLabels[(int) left], x + 1, y - 1, selectedTab == 0 ? 0x9FD480 : 0xE8D6C4, 0, 20);
        }
        // right button
        if (right != 100) {
            // Places the right button so it ends 3 px inside the area; for example, area x 10,
            // width 200 and label 40 give 210 - 40 - 31 - 3 = 136.
            rightBtnX = fixedX + fixedWidth - GameConfig.menuFont.stringWidth(AppState.buttonLabels[(int) right]) - 18 - 13 - 3;
            short x = (short) (rightBtnX + 13);
            int txtRightW = GameConfig.menuFont.stringWidth(AppState.buttonLabels[(int) right]);
            this.rightBtnWidth = txtRightW + 18 + 13;
            int w = txtRightW > GameConfig.titleWidth << 1 ? txtRightW - (GameConfig.titleWidth << 1) : 0;
            if (selectedSide == 0) {
                ViewFactory.drawCapsuleFlipped(
                        this.buttonImages[2], this.buttonImages[3], rightBtnX, btnY, w, 20
                );
            } else {
                ViewFactory.drawCapsule(
                        this.buttonImages[1], this.buttonImages[0], rightBtnX, btnY, w, 20
                );
            }
            ViewFactory.drawString(AppState.buttonLabels[(int) right], x - 1, y - 1, selectedSide == 0 ? 0x9FD480 : 0xE8D6C4, 0, 20);
        }
    }

    public void drawCenteredPanel(Graphics g, int y, int alpha, int length) {
        // Centres a panel of width alpha across the screen; length is its height.
        short x = (short) ((GameConfig.hp - alpha) / 2);
        ViewFactory.fillPanel(x, (short) y, alpha, length, new int[]{0x9C8A6B, 0x62632, 0x62632, 0x13E50}, true);
    }

    // right-hand scroll bar between the title and the soft keys
    public void drawProgressBar(Graphics g, int p, int max, int max1) {
        if (p >= max) {
            barVisible = false;
            return;
        }
        barVisible = true;
        short barTop = (short) (GameConfig.fontHeight + 5 + 13), barBottom = (short) (GameConfig.mp - 17 - 3 - 13);
        this.barX = (short) (GameConfig.hp - 12);
        this.barTop = barTop;
        this.barBottom = barBottom;
        this.barLength = (short) (barBottom - barTop - 20);
        this.barFill = (short) (barLength * p / max);
        this.barOffset = (short) (max1 * (barLength - barFill) / (max - p));
        drawScrollTrack(this.barX, barTop, barBottom, (short) (this.barFill - 1), this.barOffset);
    }

    /**
     * Draws the two end images from ScrollBar.frames, a filled track between them and a narrower
     * thumb placed thumbOffset below the top. It draws through currentGraphics, so it is only
     * valid during paint.
     */
    private void drawScrollTrack(short x, short top, short bottom, short thumbLength, short thumbOffset) {
        byte barw = ScrollBar.barWidth, barImgH = ScrollBar.barHeight;
        int trackLength = bottom - top;
        short barx = x;
        int y = top - 2;
        ScrollBar.frames.draw(currentGraphics, 0, 0, barx, y + (barImgH >> 1) + barImgH);
        ScrollBar.frames.draw(currentGraphics, 0, 1, barx, y + trackLength - barImgH);

        ViewFactory.fillPanel(
                barx - (barw - 4 >> 1) - 1,
                y + (barImgH >> 1) + barImgH,
                barw - 2, trackLength - (barImgH >> 1) - (barImgH << 1),
                new int[]{0x2C322D, 0x2181F}, true
        );

        ViewFactory.fillPanel(
                barx - (barw - 4 >> 1),
                y + 5 + thumbOffset + barImgH,
                barw - 4,
                thumbLength - (barImgH << 1) + barw + 3,
                new int[]{0x52738, 0xF4D61, 0x1E6577}, true
        );
    }

    // vertical scroll bar at the given position; barHeight is the total, scrollOffset the visible part
    public void drawScrollBar(Graphics g, int barX, int barTop, int barBottom, int scrollOffset, int barHeight, int u) {
        // Hidden when the visible part covers the whole. For example, track 32 to 173 gives length
        // 121; scrollOffset 40 and barHeight 100 give thumb 48, rest 73, scaled rest 72, fill 48,
        // and with u 50 an offset of 36.
        if (scrollOffset >= barHeight) {
            barVisible = false;
            return;
        }
        barVisible = true;
        this.barX = (short) barX;
        this.barTop = (short) barTop;
        this.barBottom = (short) barBottom;

        this.barLength = (short) (barBottom - barTop - 20);
        short thumb = (short) (this.barLength * scrollOffset / barHeight);
        short rest = (short) (this.barLength - thumb);
        short restScaled = (short) ((barHeight - 1) * rest / barHeight);
        this.barFill = (short) (this.barLength - restScaled - 1);
        this.barOffset = (short) (u * rest / barHeight);
        drawScrollTrack((short) barX, (short) barTop, (short) barBottom, this.barFill, this.barOffset);
    }

    public void showMessageAt(String text, int y) {
        this.messageY = y;
        showToastMessage(text);
    }

    // queue a boxed message; the same text is not queued twice
    public void showToastMessage(String text) {
        this.maxToasts = 3;

        if (this.toasts != null) {
            int vLen = this.toasts.size();
            TipData result = null;
            for (int idx = 0; idx < vLen; ++idx) {
                // Duplicates are detected by comparing titles.
                if (((TipData) this.toasts.elementAt(idx)).title.equals(text)) {
                    return;
                }
            }
        } else {
            this.toasts = new Vector(1, 1);
        }

        TipData vData = new TipData(this);
        vData.buyPrice = 16642234;
        this.toastWidth = (short) (GameConfig.hp - 40 - (GameConfig.titleWidth << 1));
        vData.title = text;
        vData.descLines = AppContext.wrapText(text, this.toastWidth);
        this.lineWidths = new int[text.length()];
        for (int i = 0; i < vData.descLines.length; i++) {
            this.lineWidths[i] = GameConfig.menuFont.stringWidth(vData.descLines[i]);
        }
        // The box is as wide as the widest line when that fits, otherwise as wide as toastWidth,
        // and power centres it; for example, width 240 with a widest line of 100 gives x 70.
        if (MathUtil.max(this.lineWidths) <= this.toastWidth) {
            vData.power = (short) (GameConfig.hp - MathUtil.max(this.lineWidths) >> 1);
            vData.sellPrice = MathUtil.max(this.lineWidths);
        } else {
            vData.power = (short) (GameConfig.hp - this.toastWidth >> 1);
            vData.sellPrice = this.toastWidth;
        }
        // By default the box sits 60 px above the bottom; the height is the number of lines times
        // fontHeight, and the life is 30 ticks.
        vData.cost = this.toastYOverride == 0 ? GameConfig.mp - 60 : this.toastYOverride;
        vData.requiredLevel = (short) (vData.descLines.length * GameConfig.fontHeight);
        vData.tier = 30;

        // network threads add toasts while the loop may drop the emptied list
        Vector list = this.toasts != null ? this.toasts : new Vector(1, 1);
        list.addElement(vData);
        this.toasts = list;
    }

    // boxed messages stacked upwards from the first one
    private void drawToasts() {
        // Each later box is drawn above the previous one, raised by that box's height plus 10; two
        // one-line boxes with font 16 are 26 px apart.
        if (this.toasts == null) {
            return;
        }
        synchronized (this.toasts) {
            int yBase = 0;
            for (int n = 0, len = Math.min(this.toasts.size(), this.maxToasts); n < len; ++n) {
                TipData dlgt = (TipData) this.toasts.elementAt(n);
                ViewFactory.drawPanel(dlgt.power - (GameConfig.titleWidth >> 1), dlgt.cost - 4 + yBase, dlgt.sellPrice + GameConfig.titleWidth, dlgt.requiredLevel + 8,
                        new int[]{0x5A3F1E, 0x928375, 0xD0B89E, 0x293A3D, 0xA353F}, true, (byte) 1);
                for (byte i = 0; i < dlgt.descLines.length; i++)
                    AppContext.drawString(currentGraphics, 0, dlgt.buyPrice, dlgt.descLines[i], dlgt.power, dlgt.cost + i * GameConfig.fontHeight + yBase, 20);
                yBase -= dlgt.requiredLevel + 8 + 2;
            }
        }
    }

    /**
     * These values set the soft-key touch area that isLeftButtonTouched, isRightButtonTouched and
     * the drawSoftKeyLabels tests read.
     */
    public void setButtonSize(int w, int h) {
        this.menuWidth = w;
        this.menuHeight = h;
    }

    public boolean isLeftButtonTouched() {
        // Bottom-left area, menuWidth + 8 wide and menuHeight + 5 tall; a hit consumes the touch.
        return this.consumeTouchInRect(0, GameConfig.mp - this.menuHeight - 5, this.menuWidth + 8, this.menuHeight + 5);
    }

    public boolean isRightButtonTouched() {
        // The matching area in the bottom-right corner.
        return this.consumeTouchInRect(GameConfig.hp - this.menuWidth - 5, GameConfig.mp - this.menuHeight - 5, this.menuWidth + 5, this.menuHeight + 5);
    }

    /**
     * Returns true, and consumes the touch, when it lies strictly beyond any side of the rectangle
     * while still inside the screen. Points on an edge or at coordinate 0 do not count.
     */
    public boolean isTouchOutsideRect(int x, int y, int w, int h) {
        if (!touchActive) return false;
        boolean left = (touchX > 0 && touchX < x);
        boolean up = (touchX > x + w && touchX < GameConfig.hp);
        boolean right = (touchY < y && touchY > 0);
        boolean down = (touchY < GameConfig.mp && touchY > y + h);
        if (left || up || right || down) touchActive = false;
        return left || up || right || down;
    }

    public boolean isLeftBtnTouched() {
        // Uses the rectangles stored by the last call to drawSoftKeyLabels.
        return this.consumeTouchInRect(leftBtnX, btnY, this.leftBtnWidth, this.menuHeight);
    }

    public boolean isRightBtnTouched() {
        return this.consumeTouchInRect(rightBtnX, btnY, this.rightBtnWidth, this.menuHeight);
    }

    public void clearScreen() {
        // Only resets the clip to the whole screen; it draws nothing.
        ViewFactory.setClip(0, 0, GameConfig.hp, GameConfig.mp);
    }

    // Builds the bound slot items and the map from the nine keypad slots to slot indices.
    public void buildSlotMap() {
        slotItems = new int[4];
        byte[] map = new byte[9];
        int[] flags = {2, 4, 8, 16, 32, 64, 128, 256, 512, 4096, 16384, 32768, 8192};
        for (byte b = 0; b < 13; b++) {
            boolean bound = false;
            if (GameState.getInstance().slotConfig[b][4] == 1) {
                if (GameState.getInstance().slotConfig[b][0] == 1) {
                    slotItems[0] = flags[b];
                    bound = true;
                } else if (GameState.getInstance().slotConfig[b][0] == 2) {
                    slotItems[1] = flags[b];
                    bound = true;
                } else if (GameState.getInstance().slotConfig[b][0] == 3) {
                    slotItems[2] = flags[b];
                    bound = true;
                } else if (GameState.getInstance().slotConfig[b][0] == 4) {
                    slotItems[3] = flags[b];
                    bound = true;
                }
            }
            if (b < 9) {
                if (!bound) {
                    map[b] = b;
                } else {
                    map[b] = -1;
                }
            }
        }
        // keypad slots taken by a bound item fall back to the free extra slots
        byte next = 0;
        for (byte b1 = 0; b1 < 9; b1++) {
            if (map[b1] == -1) {
                for (; next < 4; next++) {
                    if (GameState.getInstance().slotConfig[next + 9][0] != 1 && GameState.getInstance().slotConfig[next + 9][0] != 4
                            && GameState.getInstance().slotConfig[next + 9][0] != 2
                            && GameState.getInstance().slotConfig[next + 9][0] != 3) {
                        map[b1] = (byte) (next + 9);
                        next++;
                        break;
                    }
                }
            }
        }
        slotMap = map;
    }

    public void drawPanelScrollBar(Graphics g, int total, int top, int step, int offset) {
        // Clears the Dialog, then draws a bar at the right edge from top + 16 to 35 px above the
        // bottom; offset becomes scrollOffset, total becomes barHeight and step becomes u.
        Dialog.getInstance().clear();
        drawScrollBar(g, GameConfig.hp - 12, top + 16, GameConfig.mp - 35, offset, total, step);
    }

    public void drawTitledScrollPanel(Graphics g, String title, int color, int max, int step, int offset) {
        drawPanelScrollBar(g, 0, GameConfig.fontHeight, step, offset);
        g.setColor(color);
        // Anchor 17 is Graphics.TOP | Graphics.HCENTER, so the title is centred at half the width,
        // 10 px down.
        g.drawString(title, GameConfig.hp / 2, 10, 17);
        drawProgressBar(g, offset, max, step);
    }

    public void drawTitledPanelAlt(Graphics g, String title, int color, int max, int step, int offset) {
        // Draws the dialog frame and title before the bars, so the bars appear on top of it.
        drawDialogFrame(g, title);
        drawScrollBar(g, GameConfig.hp - 12, GameConfig.fontHeight + 16, GameConfig.mp - 35, offset, 0, step);
        g.setColor(color);
        drawProgressBar(g, offset, max, step);
    }

    /**
     * The panel is inset 10 px at the sides and runs from y 38 down to 34 px above the bottom; the
     * title is drawn first.
     */
    public void drawDialogFrame(Graphics g, String title) {
        Dialog.getInstance().setBackgroundColor(0x71419);
        int x = 10;
        int y = 38;
        int w = GameConfig.hp - 2 * x;
        int h = GameConfig.mp - y - 34;
        Dialog.getInstance().drawTitle(g, title, 0xDFF0A1, ResourceIds.titleFrame, 0, 106, 31);
        Dialog.getInstance().drawPanel(x, y, w, h, new int[]{0x685C44, 0x18070C, 0x18070C}, true, true);
    }

    public void drawMenuFrame() {
        // The same area as drawDialogFrame, inset a further 7 px at the top and on each side and 7
        // px higher at the bottom.
        int inset = 7;
        int x = 10 + inset;
        int y = 38 + inset;
        ViewFactory.drawPanel(x, y, GameConfig.hp - 2 * x, GameConfig.mp - y - 34 - inset, ResourceIds.panelColors, true);
    }

    public void drawFrame(int x, int y, int w, int h) {
        ViewFactory.drawPanel(x, y, w, h, ResourceIds.panelColors, true);
    }

    /**
     * Called when the canvas becomes visible. It makes keyReleased ignore the next release, which
     * belongs to a key pressed on the previous screen; a press on this canvas cancels it.
     */
    public void showNotify() {
        skipNextKey = true;
    }

    public void hideNotify() {
    }

    /**
     * The [2][2][primary count][2] array is allocated only once; every entry, including ones
     * already read, is set back to -1.
     */
    public void resetPartOffsets() {
        if (GameState.partOffsets == null) {
            GameState.partOffsets = new int[2][2][PartIds.primary.length][2];
        }
        for (int i = 0; i < 2; i++) {
            for (int i1 = 0; i1 < 2; i1++) {
                for (int i2 = 0; i2 < PartIds.primary.length; i2++) {
                    GameState.partOffsets[i][i1][i2][0] = -1;
                    GameState.partOffsets[i][i1][i2][1] = -1;
                }
            }
        }
    }

    /**
     * Needs the array from resetPartOffsets. It skips one leading byte, then reads exactly four
     * blocks, each a 1-based column and row stored minus one, followed by x and y shorts for every
     * primary part. Any failure is rethrown unchecked.
     */
    public void readPartOffsets(DataInputStream stream) {
        try {
            stream.readByte();
            for (int i = 0; i < 4; i++) {
                byte column = (byte) (stream.readByte() - 1);
                byte row = (byte) (stream.readByte() - 1);
                for (int i1 = 0; i1 < PartIds.primary.length; i1++) {
                    GameState.partOffsets[row][column][i1][0] = stream.readShort();
                    GameState.partOffsets[row][column][i1][1] = stream.readShort();
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Indexes with mode - 1 and classIndex - 1, so both values are 1-based and must be 1 or 2.
     */
    public void applyPartOffsets(CharacterEntry figure) {
        if (figure != null) {
            for (int i = 0; i < PartIds.primary.length; i++) {
                figure.setPart((short) PartIds.primary[i], (short) GameState.partOffsets[figure.mode - 1][figure.classIndex - 1][i][0],
                        (short) GameState.partOffsets[figure.mode - 1][figure.classIndex - 1][i][1]);
            }
        }
    }

    /**
     * The four rows are allocated only once; every pair is then set to -1.
     */
    public void resetExtraOffsets() {
        int count = 4;
        if (GameState.extraOffsets == null) {
            GameState.extraOffsets = new int[count][PartIds.secondary.length][2];
        }
        for (int i1 = 0; i1 < count; i1++) {
            for (int i2 = 0; i2 < PartIds.secondary.length; i2++) {
                GameState.extraOffsets[i1][i2][0] = -1;
                GameState.extraOffsets[i1][i2][1] = -1;
            }
        }
    }

    /**
     * The first byte is the block count. Each block starts with a 1-based index, then x and y
     * shorts for each secondary part; parts 2 and 3 each have one extra byte that is read and
     * discarded.
     */
    public void readExtraOffsets(DataInputStream stream) {
        try {
            byte count = stream.readByte();
            for (int i = 0; i < count; i++) {
                byte index = stream.readByte();
                for (int i1 = 0; i1 < PartIds.secondary.length; i1++) {
                    GameState.extraOffsets[index - 1][i1][0] = stream.readShort();
                    GameState.extraOffsets[index - 1][i1][1] = stream.readShort();
                    // parts 2 and 3 carry one extra byte
                    if (PartIds.secondary[i1] == 2 || PartIds.secondary[i1] == 3) {
                        stream.readByte();
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Indexes by rank - 1, so rank must be 1 to 4 to match the allocated rows.
     */
    public void applyExtraOffsets(CharacterEntry figure) {
        if (figure != null) {
            for (int i = 0; i < PartIds.secondary.length; i++) {
                figure.setPart((short) PartIds.secondary[i], (short) GameState.extraOffsets[figure.rank - 1][i][0],
                        (short) GameState.extraOffsets[figure.rank - 1][i][1]);
            }
        }
    }

    // paint the active layers from bottom to top
    private void paintLayers() {
        for (int i = 0; i < GameState2.getState().activeLayers.length; i++) {
            switch (GameState2.getState().activeLayers[i]) {
                case 1:
                case 2:
                    if (!hasPendingClick && mainLayer != null) mainLayer.paint(currentGraphics);
                    break;
                case 3:
                case 9:
                    if (hudLayer != null) hudLayer.paint(currentGraphics);
                    break;
                case 4:
                    if (particleLayer != null) particleLayer.paint(currentGraphics);
                    break;
                case 5:
                case 8:
                case 10:
                    if (dialogLayer != null) dialogLayer.paint(currentGraphics);
                    break;
                case 6:
                    if (buttonLayer != null) buttonLayer.paint(currentGraphics);
                    break;
                case 7:
                    if (ballLayer != null) ballLayer.paint(currentGraphics);
                    break;
                case 11:
                    if (overlayLayer != null) overlayLayer.paint(currentGraphics);
                    break;
                default:
                    break;
            }
        }
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
