/*
 * Draws a loading screen: a randomly chosen picture, a progress bar that climbs toward a target
 * set from outside, and a wrapped tip that scrolls once a delay expires. update counts down the
 * frame timer and the scroll delay, steps progress by one toward the target, switches GameState2
 * to state 6 once the bar is full, and checks GameClient for a reply timeout. The constructor
 * registers the instance in a static field that release clears. init prebuilds the bar images that
 * paint later crops.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingScreen implements Screen {
    /**
     * Set by the constructor and cleared by release, so getInstance returns null after release.
     */
    private static LoadingScreen instance;
    private int targetProgress;
    private int progress;
    private int progressStep;
    private byte frame;
    private int timer;
    private Image[] loadImages;
    Random random;
    private int frameIndex;
    private String[] lines;
    private String[] extraLines;
    private int textWidth;
    private int scrollOffset;
    private int scrollDelay;
    private Image leftCue;
    private int barWidth;
    private int barHeight;
    private int barX;
    private int barY;
    private Image barFill;
    private Image barBackground;

    public LoadingScreen() {
        this.progressStep = 1;
        this.targetProgress = 0;
        this.progress = 0;
        instance = this;
        init();
    }

    public void init() {
        GameCanvas.getInstance().setMenuActive(false);
        this.targetProgress = 0;
        this.progress = 0;
        this.frame = (byte) 0;
        this.timer = 200;
        // The four pictures are loaded only when missing, so repeated init calls reuse them while
        // the cue and bar images are rebuilt.
        if (this.loadImages == null) {
            this.loadImages = new Image[4];
            this.loadImages[0] = ImageCache.load("load0", "ui");
            this.loadImages[1] = ImageCache.load("load1", "ui");
            this.loadImages[2] = ImageCache.load("load2", "ui");
            this.loadImages[3] = ImageCache.load("load3", "ui");
        }
        this.leftCue = ImageCache.load("loadleft", "ui");
        Image rightCue = ImageCache.load("loadrightcue", "ui");
        Image lowCue = ImageCache.load("loadlowcue", "ui");
        this.random = new Random();
        this.frameIndex = this.random.nextInt(4);
        this.barWidth = 180;
        this.barHeight = rightCue.getHeight();
        // Worked example: with GameConfig.hp at 240, the 180-wide bar gets a barX of 30.
        this.barX = (GameConfig.hp - this.barWidth) >> 1;
        this.barY = (GameConfig.mp - this.barHeight) >> 1;
        this.barFill = Image.createImage(this.barWidth, this.barHeight);
        Graphics graphics = this.barFill.getGraphics();
        // Integer division tiles only whole copies, so a 7-pixel cue gives 25 copies covering 175
        // of the 180 pixels.
        int count = this.barWidth / rightCue.getWidth();
        for (int col = 0; col < count; col++) {
            graphics.drawImage(rightCue, 0 + (rightCue.getWidth() * col), 0, 20);
        }
        this.barBackground = Image.createImage(this.barWidth, this.barHeight);
        Graphics cueGraphics = this.barBackground.getGraphics();
        int cueCount = this.barWidth / lowCue.getWidth();
        for (int col = 0; col < cueCount; col++) {
            cueGraphics.drawImage(lowCue, 0 + (lowCue.getWidth() * col), 0, 20);
        }
        if (AppState.loadingTips != null) {
            String text = AppState.loadingTips[MathUtil.randomInt(0, AppState.loadingTipCount)];
            // Wraps against GameConfig.hp minus 40. The second line is wrapped separately so it
            // can be drawn below the tip.
            this.textWidth = (short) (GameConfig.hp - 40);
            this.lines = AppContext.wrapText(text, this.textWidth);
            this.extraLines = AppContext.wrapText("更多更新更快新闻登陆官网：game.example", this.textWidth);
            resetScroll();
        }
        if (GameCanvas.getInstance().ballLayer != null) {
            GameState2.getInstance().setState(7);
        }
    }

    public void setActive(boolean active) {
    }

    public static LoadingScreen getInstance() {
        return instance;
    }

    public void paint(Graphics graphics) {
        int offset = 30;
        Dialog.getInstance().clear();
        // Centres the picture on GameConfig.hp and places it so its bottom sits 30 pixels below
        // barY.
        ViewFactory.drawImage(this.loadImages[this.frameIndex], (GameConfig.hp - this.loadImages[this.frameIndex].getWidth()) / 2, (this.barY - this.loadImages[this.frameIndex].getHeight()) + offset, 20);
        drawHeader(graphics);
        drawProgress(graphics);
    }

    private void drawHeader(Graphics graphics) {
    }

    private void onLayout() {
    }

    private void drawProgress(Graphics graphics) {
        int gap = 3;
        // Every part of the bar is pushed down by half the height of the first picture.
        int half = this.loadImages[0].getHeight() / 2;
        ViewFactory.drawImage(this.barBackground, this.barX, this.barY + half, 20);
        // Only the left part of barFill is drawn, in proportion to progress: at 45 percent, 180 *
        // 45 / 100 gives 81 pixels.
        ViewFactory.drawRegion(this.barFill, this.barX, this.barY + half, 0, 0, (this.barFill.getWidth() * this.progress) / 100, this.barFill.getHeight(), 0, 20);
        // The leftCue image caps both ends 3 pixels up and left of its slot, with the right copy
        // drawn using transform 2.
        ViewFactory.drawImage(this.leftCue, this.barX - gap, (this.barY - gap) + half, 20);
        ViewFactory.drawRegion(this.leftCue, (this.barX + this.barWidth) - gap, (this.barY - gap) + half, 0, 0, this.leftCue.getWidth(), this.leftCue.getHeight(), 2, 20);
        drawScrollText();
    }

    private void updateAnim() {
    }

    public void update(int delta) {
        onLayout();
        updateAnim();
        // Each 200 ms of delta advances frame through 0 to 3 and back to 0.
        if (this.timer > 0) {
            this.timer -= delta;
        } else {
            this.timer = 200;
            this.frame = (byte) (this.frame + 1);
            if (this.frame > 3) {
                this.frame = (byte) 0;
            }
        }
        int prevProgress = this.progress;
        // progress moves one step per update until it meets the target, and it is clamped at 100.
        if (this.progress < this.targetProgress) {
            int step = this.progressStep;
            this.progress += step;
            if (this.progress > 100) {
                this.progress = 100;
            }
        } else if (this.progress >= 100) {
            GameState2.getInstance().setState(6);
        }
        checkTimeout();
        if (this.scrollDelay > 0) {
            this.scrollDelay -= delta;
        }
    }

    /**
     * loadImages is kept; only the cue and bar images and the static instance are dropped.
     */
    public void release() {
        this.leftCue = null;
        this.barBackground = null;
        this.barFill = null;
        instance = null;
    }

    public void setTargetProgress(int target) {
        // Only raises the target, and when it does, progress jumps to the old target so the bar
        // animates only the newest span. With target 30, progress 10 and a call with 60, progress
        // becomes 30 and then climbs to 60. A call with 60 or less is ignored.
        if (this.targetProgress < target) {
            this.progress = this.targetProgress;
            this.targetProgress = target;
        }
    }

    public void checkTimeout() {
        // Acts only while GameConfig.state is not 1 and connectionId is 0. If a reply has been
        // awaited more than 30000 ms since lastSendTime, the client is marked timed out and
        // onTimeout is called, with a message shown first in debug mode. The check repeats on
        // every update while these conditions hold.
        if (GameConfig.state != 1 && GameClient.getInstance().connectionId == 0) {
            long elapsed = System.currentTimeMillis() - GameClient.getInstance().lastSendTime;
            if (GameClient.getInstance().awaitingReply && elapsed > 30000) {
                if (GameClient.getInstance().debugMode) {
                    GameCanvas.getInstance().showMessageAt("已经进入超时状态", 2);
                    DebugLog.getInstance().log("已经进入超时状态");
                }
                GameClient.getInstance().timedOut = true;
                GameClient.getInstance().onTimeout();
            }
        }
    }

    public void resetScroll() {
        this.scrollOffset = 0;
        // tipDelay counts seconds; update subtracts delta from this millisecond value before
        // scrolling may start.
        this.scrollDelay = AppState.tipDelay * 1000;
    }

    public void drawScrollText() {
        if (this.lines == null) {
            return;
        }
        // Worked example: with GameConfig.mp at 320, top is 106 * 2 + 20 - 32 = 200, and with a
        // fontHeight of 20, visibleRows is 6.
        int top = ((GameConfig.mp / 3) * 2) + 20 - (GameConfig.mp / 10);
        int centerX = GameConfig.hp >> 1;
        int visibleRows = (GameConfig.mp - top) / GameConfig.fontHeight;
        ViewFactory.setClip(0, 0, GameConfig.hp, GameConfig.mp);
        ViewFactory.setClip(0, top, GameConfig.hp, GameConfig.mp - top);
        // The offset moves inside this draw call, 2 pixels per paint, and only when the tip lines
        // and the extra lines together outnumber visibleRows. Once it passes the full text height,
        // it restarts at visibleRows.
        if (this.scrollDelay <= 0 && this.lines.length + this.extraLines.length > visibleRows) {
            this.scrollOffset -= 2;
            if (this.scrollOffset < (-((this.lines.length + this.extraLines.length) * GameConfig.fontHeight))) {
                this.scrollOffset = visibleRows;
            }
        }
        for (int row = 0; row < this.lines.length; row++) {
            ViewFactory.drawString(this.lines[row], centerX, top + (row * GameConfig.fontHeight) + this.scrollOffset + 20, 5030371, 17);
        }
        for (int row = 0; row < this.extraLines.length; row++) {
            // The extra lines follow straight after the tip lines. init sets extraLines together
            // with lines, so it is present whenever lines is.
            ViewFactory.drawString(this.extraLines[row], centerX, top + (this.lines.length * GameConfig.fontHeight) + (row * GameConfig.fontHeight) + this.scrollOffset + 20, 5030371, 17);
        }
        // Restores the full clip for later drawing.
        ViewFactory.setClip(0, 0, GameConfig.hp, GameConfig.mp);
    }
}
