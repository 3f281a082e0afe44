/*
 * Runs the game's front end as one screen. Each frame, update reads input and advances timers, and
 * paint draws; both dispatch on currentState. Page changes go through switchState, which clears
 * shared selection, dialog and button state before the page's enter method runs. handleTouch runs
 * first in update and turns touches into synthetic key releases, so touch and keys share each
 * page's key handler. Several fields, such as cellTable, textLines, selectedRow, selectedSlot,
 * maxChars and holdTimer, are reused by several pages and mean what the last entered page set. The
 * constructor sets the static instance, init must precede switchState or paint, and update stays
 * idle until setActive(true).
 */
package unnamed;

import game.CMidlet;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Front-end screen that takes the player from the splash through the loading page, the sliding
 * menu grid, the login, register and account pages and the server list to the character list and
 * character creation. currentState picks the branch that paint and update run, and it changes
 * in switchState. The numbers used are: 0 splash, 1 loading, 2 menu grid, 3 server list, 4 login,
 * 5 account security, 6 help, 7 alert, 8 exit confirmation, 9 register, 10 phone register notice,
 * 11 register input prompt with no page of its own, 12 character list, 13 character creation, 15
 * about, 16 grid slide-in.
 */
public class MainMenuScreen implements Screen
{
    /**
     * Gate for update, set through setActive.
     */
    private boolean isLoad = false;
    /**
     * Declared before the text fields below because Java runs field initializers in textual order.
     * Every texts.get initializer that follows needs this dictionary already loaded.
     */
    private LocalizedText texts = new LocalizedText("LandUIDict.bin");
    /**
     * Per-frame slide distance of the lobby grid animation. switchState zeroes it, and
     * updateScroller grows it by 1 plus acceleration each frame.
     */
    private int scrollStep;
    public final byte NONE = -1;

    public final byte STATE_MAIN = 0;

    public final byte STATE_LOGO = 1;

    public final byte STATE_NOTICE = 2;

    public final byte STATE_REGISTER = 3;

    public final byte STATE_LOGIN = 4;

    public final byte STATE_ACCOUNT = 5;

    public final byte STATE_SERVER = 6;

    public final byte STATE_CHARACTER = 7;

    public final byte STATE_PHONE = 8;

    /**
     * Label table indexed by the values setButtons stores. drawButtons draws
     * BUTTON_LABELS[buttonStates[k]] for each of the three positions and skips positions holding
     * -1. The character list uses index 3 as its middle button only when the selected slot holds a
     * character.
     */
    public static final String[] BUTTON_LABELS = {
            AppState.okLabel,
            AppState.backLabel,
            "\u521b\u5efa",
            "\u5220\u9664",
            AppState.selectLabel,
            "\u7ee7\u7eed",
            "\u4e0b\u8f7d",
            "\u5f00\u542f",
            "\u5173\u95ed"
    };

    public final byte NO_BUTTON = -1;

    /**
     * While set, updateLoadingScreen shows a toast each frame and a key release no longer leaves
     * the loading page. startSession clears it.
     */
    public boolean configuringNetwork = false;

    public final byte LAST_INDEX = 3;

    private final String text0 = texts.get(0);
    private final String text1 = texts.get(1);
    private final String text2 = texts.get(2);
    private final String text3 = texts.get(3);
    private final String text4 = texts.get(4);
    public final String text5 = texts.get(5);
    public final String text6 = texts.get(6);
    private final String text7 = texts.get(7);
    public final String text8 = texts.get(8);
    private final String text9 = texts.get(9);
    private final String text10 = texts.get(10);
    private final String text11 = texts.get(11);
    private final String text13 = texts.get(13);
    private final String text14 = texts.get(14);
    private String levelName;
    private String levelNameAlt;
    private String descLine1;
    private String descLine2;
    private String descLine3;
    private String descLine4;

    /**
     * Length cap that applyKey and commitInput use for every field. The login checks accept 6 to
     * 11 characters, the same numbers as minInputLen and this field, written there as literals.
     */
    private final byte maxInputLen = 11;

    private final byte maxPhoneLen = 11;
    private final byte minInputLen = 6;
    public boolean loggedOut;

    /**
     * Stays NONE until the first switchState. Until then paint and update fall to their default
     * branch, so they draw nothing for the page and do nothing.
     */
    public byte currentState = NONE;

    /**
     * Holds two different things. appendKey writes the cap of the field being typed, and
     * enterServerList overwrites it with the number of server rows that fit on screen, which
     * drawServerList and handleDebugInput read.
     */
    private byte maxChars;
    /**
     * On the server list this is the highlighted row within the visible window; on the character
     * pages it is the slot 0 to 2. switchState zeroes it unless pendingCreate is set, so the
     * chosen slot survives the move into character creation.
     */
    public short selectedSlot;
    /**
     * Focus index on the login, register and security pages. On the server list it is the scroll
     * offset, that is, the item index shown in the top visible row.
     */
    public short selectedRow;
    private String[] textLines;

    private Image digitFont;
    private boolean errorShown;

    /**
     * Allocated once by ensureBuffer with four entries. flags[0] holds the slot a new character is
     * created in and is passed to startGame. enterCharacterCreate zeroes the other three, so
     * ensureBuffer must run before that page.
     */
    public byte[] flags;
    public String userName = "";
    public boolean rememberLogin;
    public boolean autoLogin;
    public String userToken = "";
    public String extraField = "";

    /**
     * Three label indices for the left, middle and right buttons. They are written only through
     * setButtons and drawn by drawButtons at the end of every paint.
     */
    private byte[] buttonStates;

    /**
     * CharacterEntry objects keyed by Integer slot 0 to 2; a missing key is an empty slot.
     * initItems creates the table, and clearItems drops it when the player backs out to the server
     * list.
     */
    public Hashtable characters;
    public SelectionPanel dialog;
    /**
     * Set to 2 when an empty slot is selected, and moved to 3 when the next selection lands on a
     * filled slot. resetSession puts it back to 0.
     */
    private byte listState;

    private short listScrollOffset;
    /**
     * Focused row on the creation page: 0 name, 1 gender, 2 class, 3 rank. It indexes slotWidths
     * to find the cellTable row to highlight.
     */
    public byte fieldIndex;
    /**
     * Zero-based choices on the creation page; updateCharacter stores each one plus one into
     * selectedEntry. Gender and class wrap over two values, rank over four.
     */
    private byte genderIdx;
    private byte classIdx;
    private byte rankIdx;

    public String nickname = "";
    private short listHeight;

    private Image[] boxImages;
    /**
     * Milliseconds left before the pending multi-tap character is committed. appendKey sets it to
     * keyTimeout, and the register branch of update counts it down. scrollList also counts it down
     * on the creation page.
     */
    private int holdTimer;
    public short characterCount;

    /**
     * Set by the constructor and cleared by release, so getInstance returns null before
     * construction and after release.
     */
    public static MainMenuScreen instance = null;

    private Image logo;

    private Image logoFrame;
    /**
     * Whole seconds since loadLogo stored startMillis, recomputed by updateLoading each frame.
     * drawSplash shows logoFrame while this is under minShowSec and logo afterwards.
     */
    private long elapsedSec;
    private long startMillis;

    private long minShowSec = 3L;

    private Image splash;
    private ResourceLoader loadingBar;

    private String loadingKey = texts.get(15);
    private ResourceLoader[] loadingDots;

    private ResourceLoader[] arrowButtons;
    private ResourceLoader cursorIcon;
    private ResourceLoader[] menuItems;
    private ResourceLoader headerItem;

    private ResourceLoader mascot;
    private int cursorIndex;

    private ResourceLoader titleImage;
    private ResourceLoader footerImage;

    /**
     * Added to scrollStep each frame together with 1, so the slide speeds up by 16 pixels per
     * frame.
     */
    private int acceleration = 15;

    /**
     * Current x of the right grid column during the slide. It starts at the screen width and moves
     * left toward rightEdge, while leftX starts at 0 and moves right toward leftEdge.
     */
    private int rightX;

    private int leftX;
    private byte selRow;
    private byte selCol;
    private final byte REGION_0 = 0;

    private final byte REGION_1 = 1;

    private final byte REGION_2 = 2;

    private final byte REGION_3 = 3;

    private final byte REGION_4 = 4;

    private final byte REGION_5 = 5;

    private final byte REGION_6 = 6;

    private final byte REGION_7 = 7;

    /**
     * Turns a grid cell (selRow, selCol) into its region number, which equals 2*selRow+selCol.
     * handleSelectorInput maps each region to a page, and cursorIndex uses the same formula.
     */
    private final byte[][] regionMap =
    { { REGION_0, REGION_1 }, { REGION_2, REGION_3 }, { REGION_4, REGION_5 },
        { REGION_6, REGION_7 } };
    /**
     * Frame numbers of menuItems[0] drawn for the left column rows, top to bottom; rightPositions
     * does the same for the right column.
     */
    private int[] leftPositions;

    private int[] rightPositions;

    private int[] iconIds;
    private int[] leftIndices;
    private int[] rightIndices;

    /**
     * leftEdge and rightEdge sit 4*colSpacing on either side of the screen centre, so the two
     * columns are 8*colSpacing, 112 pixels, apart. rowSpacing is the vertical step between grid
     * rows.
     */
    private byte colSpacing = 14;

    private byte rowSpacing = 20;

    private int baseY;

    private int leftEdge;

    private int rightEdge;
    private ResourceLoader levelIcon;

    private String text16 = texts.get(16);
    private int buttonWidth;

    private int buttonHeight;
    private int headerY;
    private int headerX;
    private short padX;

    private short innerWidth;

    private short panelTop;
    private short panelBottom;

    private short panelHeight;

    private CellTable rowCells;
    private short[] rowIcons;
    private short rowX;
    private short rowY;

    private short rowW;
    private short rowH;
    private short rowStep;
    /**
     * Maps selectedRow to a row of rowCells for the login selector: selectedRow 3 to 6 gives rows
     * 0 to 3. drawForm reads it only when selectedRow is above 2.
     */
    private short[] rowOffsets;
    private int textX1;
    private int textY1;
    private int textY2;
    private short fieldX1;

    private short fieldY1;
    private short fieldX2;
    private short fieldY2;

    private short fieldW;
    private short fieldH;
    private Image cursorImage;
    private short[] cellIndices;
    private ResourceLoader decor;

    private short[] decorFrames;
    private String text17 = texts.get(17);
    private short[] slotWidths;
    private int contentX;

    private short contentY;

    private short contentW;
    private short contentH;
    private boolean pendingSave;
    private int footerY;
    private int footerH;
    private int footerW;
    private ResourceLoader[] genderIcons;
    private String text18 = texts.get(18);
    private short iconInsetX = 16;
    private short iconInsetY = 13;

    private short cellW;
    private short cellH;
    /**
     * cellTable rows of the gender, class and rank values. handleTouch places its step-back,
     * step-forward and select zones on them, and fieldIndex i+1 belongs to rowSlots[i].
     */
    private short[] rowSlots;
    /**
     * Set while moving from the character list to creation, so switchState keeps selectedSlot. It
     * is cleared when a character is entered or the list is left.
     */
    private boolean pendingCreate;
    /**
     * Preview character built by enterCharacterCreate and kept in step with the chosen options by
     * updateCharacter. Because it is static, other code can read the character being created.
     */
    public static CharacterEntry selectedEntry = null;
    /**
     * Rebuilt with a different shape by loadInputAssets, enterServerList and enterCharacterCreate.
     * On each page, handleTouch and the draw methods read the table that page's enter method
     * built.
     */
    private CellTable cellTable = null;
    private ScrollBar pager;
    private short[] weights;

    private short itemCount;

    private int tempColor;
    private short totalHeight;
    public boolean needsRegister;
    public boolean needsSession;
    public boolean needsReconnect;

    private AnimPanel animPanel;
    private AnimPanel animPanel2;

    /**
     * False until the grid page has been entered once. On later entries only, switchState rebuilds
     * the animation panels through initLoadingData.
     */
    private boolean firstLoad;
    private boolean loadDone;

    int iconBottom = 40;
    int stepHeight = GameConfig.mp * 3 / 4;
    int maxProgress = 160;
    /**
     * Grows by elapsed milliseconds on the loading page and is clamped to progressStart plus
     * maxProgress. With a 240-pixel screen that cap is 120 + 160 = 280.
     */
    private int progress;

    /**
     * Offsets that move titleImage left and up on the loading page. updateLoadingScreen adds
     * elapsed/20 and elapsed/30 each frame and zeroes both every 60 seconds.
     */
    private int progressX;
    private int progressY;
    public int progressStart = GameConfig.hp >> 1;

    public int dialogX1 = GameConfig.hp / 3 * 2 - 30;

    public int dialogX2 = GameConfig.hp / 3 + 30;

    private int iconOffsetX = 47;

    private int fieldOffset = 271;

    /**
     * Second counts from the system clock. When nowSec - lastSec reaches 60, the title offsets
     * restart.
     */
    private int lastSec = 0;

    private int nowSec = 0;

    /**
     * Highest grid row index; selRow wraps between 0 and this value.
     */
    private byte maxSelIndex = LAST_INDEX;

    public String dialogText;

    boolean enabled = true;
    boolean visible = false;

    private int lastKeyCode;

    private byte keyIndex;

    private boolean keyActive;

    /**
     * Window in milliseconds within which another press of the same key cycles to its next letter
     * instead of starting a new one.
     */
    private int keyTimeout = 1000;
    private String keyChars = "";
    /**
     * Working copy of the field being typed. applyKey loads it from the focused field, appendKey
     * and appendText change it, and the result is copied back. keyChars holds the pending letter,
     * which is not yet part of it.
     */
    private String inputBuffer = "";
    private final int highlightColor = 8142636;

    /**
     * Step counters of the short sequence updateCombo runs on the character list after a filled
     * slot is selected.
     */
    private boolean cheatDone;
    private short cheatA;

    private short cheatB;

    private byte cheatState;

    CellTable selectionCells;
    CellTable infoCells;
    CellTable frameCells;

    public static MainMenuScreen getInstance()
    {
        return instance;
    }

    public MainMenuScreen()
    {
        instance = this;
    }

    /**
     * Also drops GameCanvas.buttonImages, so the next setButtons call reloads them. instance goes
     * null, so getInstance callers see no screen.
     */
    public void release()
    {
        GameCanvas.getInstance().buttonImages = null;
        instance = null;
    }

    public void setActive(boolean enabled)
    {
        isLoad = enabled;
    }

    public void init()
    {
        loggedOut = false;
        // buttonStates is allocated only here, and setButtons and paint index it. init must
        // therefore run before switchState or paint.
        buttonStates = new byte[3];
        // Every button is hidden until a page sets its own; NO_BUTTON is -1.
        setButtons(NO_BUTTON, NO_BUTTON, NO_BUTTON);
        // The stored account, flag, service id and board id are loaded here. Later pages read them
        // through SettingsStore statics.
        SettingsStore.loadAccount();
        SettingsStore.loadBoolSetting();
        SettingsStore.loadServiceId();
        SettingsStore.loadBoardId();
    }

    /**
     * Leaves the current page and enters state. The shared request flags, scroll speed, selection,
     * tabs, dialog and buttons are reset first; then the case for state loads that page, and
     * currentState is written last. Because the case code runs before currentState changes,
     * anything in it that reads currentState, such as showDialog, still sees the old page. A
     * number with no case, such as 14, still becomes currentState, giving a page that paint and
     * update do nothing for.
     */
    public void switchState(byte state)
    {
        needsSession = false;
        needsRegister = false;
        needsReconnect = false;
        scrollStep = 0;

        if (!pendingCreate)
        {
            selectedSlot = 0;
        }

        selectedRow = 0;

        GameCanvas.getInstance().selectedTab = 0;
        GameCanvas.getInstance().selectedSide = 0;
        dialog = null;
        dialogText = null;

        // NONE equals -1, so all three buttons are hidden until the case below sets its own.
        setButtons(NONE, NONE, NONE);
        AppContext.reset();

        switch (state)
        {
            case 0:
                loadLogo();
                break;

            case 1:
                enterLoading();
                currentState = state;
                break;

            case 2:
                loggedOut = false;

                // firstLoad is false on the first entry, which follows the loading page that
                // already built the animation panels. Later entries rebuild them, because
                // clearScreenAssets drops them when the character list opens.
                if (firstLoad)
                {
                    initLoadingData();
                }
                firstLoad = true;

                // Rebuilds the grid position tables, which clearScreenAssets also drops, and
                // recreates the widgets only where they are null.
                initScroller();

                // A GameInfoFetcher is created on every entry to the grid, with a callback bound
                // to this screen.
                new GameInfoFetcher(new ConnectCallback(this));
                break;

            case 3:
                loggedOut = true;

                enterServerList();
                HudController.getInstance().openMenu((byte)4);
                break;

            case 4:
                loggedOut = false;

                enterAccountLogin();
                break;

            case 5:
                loggedOut = false;

                enterAccountSecurity();
                break;

            case 6:
                showHelp(state);
                errorShown = true;
                break;

            case 7:
                // States 7 and 8 keep the grid drawn and add a dialog with left button 0 and right
                // button 1.
                showDialog(GameConfig.promptText, (byte)0, (byte)1);
                break;

            case 8:
                showDialog(texts.get(20), (byte)0, (byte)1);
                break;

            case 9:
                enterNameInput();
                break;

            case 10:
                showRegisterNotice();
                errorShown = true;
                break;

            case 11:
                // Neither paint nor update has a branch for state 11, so while the register input
                // prompt sub mode is open only the buttons and any dialog are drawn.
                GameCanvas.getInstance().setSoundOn(false);
                EffectManager.getInstance().openSubMode(ResourceIds.registerInputPrompt, (byte)1);
                break;

            case 12:
                loggedOut = true;

                // The stored slot is loaded before the page is laid out; resetSession later reads
                // it as SettingsStore.byteSetting.
                SettingsStore.loadByteSetting();

                enterPlayerSetup();
                HudController.getInstance().openMenu((byte)5);
                // Front-end images and saved login names are dropped once the character list
                // opens, so returning to the grid relies on initScroller and initLoadingData to
                // rebuild them.
                clearScreenAssets();
                break;

            case 13:
                enterCharacterCreate();
                break;

            case 15:
                showHelp(state);
                errorShown = true;
                break;

            case 16:
                enterLobby();
                break;

            default:
                break;
        }

        this.currentState = state;
    }

    /**
     * Closes the HUD, ends network setup, records a first-run timestamp when no notice is stored,
     * and opens HUD menu 1. update calls it for needsReconnect just before switchState(2).
     */
    public void startSession()
    {
        HudController.getInstance().close();
        configuringNetwork = false;
        SettingsStore.loadNotice();

        // A missing notice means first run: the current time is saved and exposed through
        // GameState with timestampValid true. Otherwise the GameState timestamp is cleared.
        // enterLoading repeats the same steps.
        if (SettingsStore.notice == null)
        {
            long now = System.currentTimeMillis();
            SettingsStore.saveNotice(Long.toString(now));
            GameState.timestampText = Long.toString(now);
            GameState.timestampValid = true;
        }
        else
        {
            GameState.timestampValid = false;
            GameState.timestampText = null;
        }
        HudController.getInstance().openMenu((byte)1);
    }

    /**
     * Creates flags on the first call only, so later calls keep the slot stored in flags[0].
     * errorShown is reset on every call.
     */
    public void ensureBuffer()
    {
        if (flags == null)
        {
            flags = new byte[4];
        }
        errorShown = false;
    }

    /**
     * Fills the whole screen, then draws logoFrame for the first minShowSec seconds if it loaded,
     * and logo after that, both 20 pixels above the logo position.
     */
    private void drawSplash()
    {
        ViewFactory.setColor(16777215);
        ViewFactory.setClip(0, 0, GameConfig.hp, GameConfig.mp);
        ViewFactory.fillRect(0, 0, GameConfig.hp, GameConfig.mp, 16777215);

        if ((elapsedSec < minShowSec) && (logoFrame != null))
        {
            ViewFactory.drawImage(logoFrame, ResourceIds.logoX, ResourceIds.logoY - 20, 3);
        }
        else
        {
            ViewFactory.drawImage(logo, ResourceIds.logoX, ResourceIds.logoY - 20, 3);
        }
    }

    /**
     * Loads each splash image only while it is still null, so re-entering state 0 reuses them. It
     * also installs ViewFactory.uiAtlas and stores startMillis, from which updateLoading measures
     * the splash time.
     */
    private void loadLogo()
    {
        if (logoFrame == null)
        {
            logoFrame = ImageCache.load(GameConfig.partnerName, GameConfig.menuTag);
        }

        if (logo == null)
        {
            logo = ImageCache.load(texts.get(21), "logo");
        }

        if (splash == null)
        {
        }

        ViewFactory.uiAtlas = ImageCache.createLoader(
                0,
                ImageCache.makeKey(texts.get(22), texts.get(22)),
                texts.get(22),
                texts.get(22),
                "ui"
        );

        startMillis = System.currentTimeMillis();
    }

    /**
     * Drops the splash images and zeroes elapsedSec; enterLoading calls it when the splash ends.
     */
    private void releaseLogo()
    {
        logo = null;
        logoFrame = null;

        elapsedSec = 0L;
        splash = null;
    }

    /**
     * Advances the splash. It recomputes elapsedSec, and once that reaches the limit it moves to
     * the loading page with all buttons hidden and DialogManager dialog 20 shown. It also animates
     * headerItem when that exists.
     */
    private void updateLoading()
    {
        elapsedSec = (System.currentTimeMillis() - startMillis) / 1000L;

        // the splash time shrinks for every image that is missing
        int limit = 9;

        // With splash absent and logoFrame loaded, the limit is 9 - 3 = 6 seconds; with both
        // absent it is 3.
        if (splash == null)
        {
            limit -= 3;
        }

        if (logoFrame == null)
        {
            limit -= 3;
        }

        if (elapsedSec >= limit)
        {
            // switchState runs before the buttons are hidden, because it resets them itself.
            // (byte)0xFF is -1, the hidden value.
            switchState((byte)1);
            setButtons((byte)0xFF, (byte)0xFF, (byte)0xFF);
            GameState2.getInstance().setState((byte)7);

            DialogManager.getInstance().show((byte)20, texts.get(66), (byte)2);
        }

        // Once headerItem's animation reports done, it is set to frame 1. loadDone only carries
        // that result to the next statement and is cleared again. updateLoadingScreen and
        // updateWidgets repeat this block.
        if (headerItem != null)
        {
            headerItem.update();

            if (headerItem.isDone())
            {
                loadDone = true;
            }

            if (loadDone)
            {
                headerItem.setFrame(1);
                loadDone = false;
            }
        }
    }

    /**
     * Replaces the splash with the loading page. The splash images are released, the animation
     * panels and loading widgets are built, the first-run timestamp is handled as in startSession,
     * and HUD menu 1 is opened.
     */
    private void enterLoading()
    {
        releaseLogo();
        initLoadingData();
        createLoadingWidgets();
        SettingsStore.loadNotice();

        if (SettingsStore.notice == null)
        {
            long now = System.currentTimeMillis();
            SettingsStore.saveNotice("" + now);

            GameState.timestampText = now + "";
            GameState.timestampValid = true;
        }
        else
        {
            GameState.timestampValid = false;
            GameState.timestampText = null;
        }
        HudController.getInstance().openMenu((byte)1);
    }

    /**
     * Drops only widgets that the grid pages do not draw. loadingDots, mascot and headerItem stay,
     * because drawLoading still draws them behind the grid.
     */
    private void clearLoadingWidgets()
    {
        loadingBar = null;

        titleImage = null;

        footerImage = null;
        cursorIcon = null;
    }

    /**
     * Resets the GameState view to the origin and makes it 50 pixels wider than the screen. It
     * then builds the two animation panels with states 3 and 6 and a random second argument.
     */
    private void initLoadingData()
    {
        GameState.getInstance().viewX = 0;
        GameState.getInstance().viewY = 0;
        GameState.getInstance().viewWidth = (short)(GameConfig.hp + 50);
        GameState.getInstance().viewHeight = GameConfig.mp;

        animPanel = new AnimPanel();
        animPanel2 = new AnimPanel();
        animPanel.setState((byte)3, (byte)MathUtil.randomInt(0, 2));
        animPanel2.setState((byte)6, (byte)MathUtil.randomInt(0, 2));
    }

    /**
     * Creates each loading widget only when it is null. Repeated calls from enterLoading and
     * initScroller therefore reload only what clearLoadingWidgets or clearScreenAssets dropped.
     */
    private void createLoadingWidgets()
    {
        if (loadingBar == null)
        {
            loadingBar = ImageCache.createLoader(
                    1,
                    ImageCache.makeKey(loadingKey, loadingKey),
                    loadingKey,
                    loadingKey,
                    "loading"
            );
            loadingBar.setFrame(0);
        }

        if (loadingDots == null)
        {
            int count = 2;
            loadingDots = new ResourceLoader[count];

            // Each of the two dots takes four successive GameState2.nextKey values, so the keys it
            // loads depend on how often nextKey was called before. Dot i starts on frame i.
            for (byte i = 0; i < count; i++)
            {
                loadingDots[i] = ImageCache.createLoader(
                    1,
                    ImageCache.makeKey(GameState2.nextKey(), GameState2.nextKey()),
                    GameState2.nextKey(),
                    GameState2.nextKey(),
                    "loading"
                );
                loadingDots[i].setFrame(i);
            }
        }

        if (mascot == null)
        {
            mascot = ImageCache.createLoader(
                    1,
                    ImageCache.makeKey("youxiajiao", "youxiajiao"),
                    "youxiajiao",
                    "youxiajiao",
                    "loading"
            );
            mascot.setFrame(0);
        }

        if (headerItem == null)
        {
            String key = texts.get(26);
            headerItem = ImageCache.createLoader(
                1,
                ImageCache.makeKey(key, key),
                key,
                key,
                "loading"
            );
            headerItem.setFrame(0);
        }

        if (titleImage == null)
        {
            titleImage = ImageCache.createLoader(
                    1,
                    ImageCache.makeKey("title1", "title1"),
                    "title1",
                    "title1",
                    "loading"
            );
            titleImage.setFrame(0);
        }
    }

    /**
     * Background of the loading, lobby and grid pages. On the loading page it draws every widget,
     * with titleImage shifted by progressX and progressY. On the other pages titleImage and
     * loadingBar are left out. animPanel2 is drawn last when present.
     */
    private void drawLoading()
    {
        ViewFactory.fillRect(0, 0, GameConfig.hp, GameConfig.mp >> 1, 12058095);
        ViewFactory.fillRect(0, GameConfig.mp >> 1, GameConfig.hp, GameConfig.mp >> 1, 12058095);

        if (currentState == 1)
        {
            for (int i = 0; i < 2; i++)
            {
                loadingDots[i].draw(GameCanvas.currentGraphics, GameConfig.hp >> 1, GameConfig.mp >> 1);
            }

            // The title starts 47 pixels right of the screen edge and 40 pixels above the bottom,
            // then drifts left and up as the offsets grow. With 50 ms frames it moves 2 pixels
            // left and 1 pixel up per frame.
            titleImage.draw(GameCanvas.currentGraphics, GameConfig.hp + iconOffsetX - progressX, GameConfig.mp - iconBottom - progressY);

            mascot.draw(GameCanvas.currentGraphics, GameConfig.hp, GameConfig.mp);

            headerItem.draw(GameCanvas.currentGraphics, GameConfig.hp >> 1, GameConfig.mp / 6);

            loadingBar.draw(GameCanvas.currentGraphics, 0, GameConfig.mp);
        }
        else
        {
            for (int i = 0; i < 2; i++)
            {
                loadingDots[i].draw(GameCanvas.currentGraphics, GameConfig.hp >> 1, GameConfig.mp >> 1);
            }

            mascot.draw(GameCanvas.currentGraphics, GameConfig.hp, GameConfig.mp);

            headerItem.draw(GameCanvas.currentGraphics, GameConfig.hp >> 1, GameConfig.mp / 6);
        }

        if (animPanel2 != null)
        {
            animPanel2.draw(GameCanvas.currentGraphics);
        }
    }

    /**
     * Leaves the loading page for the lobby slide on any key release unless network setup is
     * running. It also moves the title offsets and updates every loading widget that still exists.
     */
    private void updateLoadingScreen(int elapsed)
    {
        if (GameCanvas.getInstance().hasReleasedBits() && !configuringNetwork)
        {
            // After the page change, the loading-only widgets are dropped; the null checks below
            // then skip them.
            switchState((byte)16);
            clearLoadingWidgets();
        }

        if (configuringNetwork)
        {
            GameCanvas.getInstance().showToastMessage("正在为您配置网络连接，请稍等...");
        }

        if (currentState == 1)
        {
            // lastSec is re-read whenever progressY is 0, as it is right after a restart. The int
            // cast applies before the division, and both second counts use the same formula, so
            // only their difference matters.
            if (progressY == 0)
            {
                lastSec = (int)System.currentTimeMillis() / 1000;
            }
            nowSec = (int)System.currentTimeMillis() / 1000;
            // After 60 seconds both title offsets return to 0, so the title slides in again from
            // its start.
            if (nowSec - lastSec >= 60)
            {
                progressY = 0;
                progressX = 0;
                lastSec = (int)System.currentTimeMillis() / 1000;
            }

            progress += elapsed;
            progressX += elapsed / 20;
            progressY += elapsed / 30;

            if (progress >= progressStart + maxProgress)
            {
                progress = progressStart + maxProgress;
            }
        }

        if (loadingBar != null) loadingBar.update();

        if (titleImage != null) titleImage.update();

        if (mascot != null) mascot.update();

        if (loadingDots != null)
        {
            for (byte i = 0; i < 2; i++)
            {
                loadingDots[i].update();
            }
        }

        if (headerItem != null)
        {
            headerItem.update();

            if (headerItem.isDone())
            {
                loadDone = true;
            }

            if (loadDone)
            {
                headerItem.setFrame(1);
                loadDone = false;
            }
        }
    }

    /**
     * Prepares the slide-in. The grid tables and widgets are ensured, leftX starts at 0 and rightX
     * at the screen width, and the target edges are set.
     */
    private void enterLobby()
    {
        GameState2.getInstance().ensureBuffer();
        initScroller();
        leftX = 0;
        rightX = GameConfig.hp;

        leftEdge = (GameConfig.hp >> 1) - (colSpacing * 4);
        rightEdge = (GameConfig.hp >> 1) + (colSpacing * 4);
    }

    /**
     * Zeroes the slide positions after the grid has settled. The grid page draws at leftEdge and
     * rightEdge and does not read leftX or rightX.
     */
    private void resetScroll()
    {
        leftX = 0;
        rightX = 0;
    }

    /**
     * Draws the background and both columns at their moving x positions. Each cell is a frame of
     * menuItems[0] chosen from leftPositions or rightPositions, with each row one rowSpacing below
     * the one before.
     */
    private void drawScroller()
    {
        drawLoading();

        for (int i = 0; i < leftPositions.length; i++)
        {
            menuItems[0].draw(GameCanvas.currentGraphics, leftPositions[i], 0, leftX, baseY + i * rowSpacing);
        }

        for (int i = 0; i < rightPositions.length; i++)
        {
            menuItems[0].draw(GameCanvas.currentGraphics, rightPositions[i], 0, rightX, baseY + i * rowSpacing);
        }
    }

    /**
     * Speeds the slide up each frame and stops it when both columns reach their edges. With a
     * 240-pixel screen, leftEdge is 64 and rightEdge 176. scrollStep goes 16, 32, 48, so leftX
     * goes 16, 48, 96 and rightX 224, 192, 144, and the third frame snaps both to the edges and
     * switches to the grid.
     */
    private void updateScroller()
    {
        updateWidgets();

        scrollStep++;
        scrollStep += acceleration;

        leftX += scrollStep;
        rightX -= scrollStep;

        // Both conditions must hold. Any overshoot is corrected by snapping to the edges before
        // switchState(2).
        if (leftX >= leftEdge && rightX <= rightEdge)
        {
            leftX = leftEdge;
            rightX = rightEdge;

            switchState((byte)2);
            resetScroll();
        }
    }

    /**
     * Builds the grid tables and, where they are null, the eight menu item loaders and two arrow
     * loaders. Menu item i loads with key suffix i and starts on frame iconIds[i]. baseY is 9/19
     * of the screen height, 151 on a 320-pixel screen.
     */
    private void initScroller()
    {
        createLoadingWidgets();
        int count = 8;

        leftPositions = new int[]{3, 9, 12, 18};
        rightPositions = new int[]{0, 6, 15, 21};

        iconIds = new int[]{4, 1, 10, 7, 13, 16, 19, 22};
        leftIndices = new int[]{0, 1, 2, 3};
        rightIndices = new int[]{1, 2, 3, 4};

        if (menuItems == null)
        {
            menuItems = new ResourceLoader[count];

            for (int i = 0; i < menuItems.length; i++)
            {
                String key = texts.get(28);
                menuItems[i] = ImageCache.createLoader(
                    1,
                    ImageCache.makeKey(key, i + ""),
                    key,
                    key,
                    "loading"
                );
            }

            for (int i = 0; i < menuItems.length; i++)
            {
                menuItems[i].setFrame(iconIds[i]);
            }
        }

        if (arrowButtons == null)
        {
            arrowButtons = new ResourceLoader[2];

            for (int i = 0; i < arrowButtons.length; i++)
            {
                String key = texts.get(29);
                arrowButtons[i] = ImageCache.createLoader(
                    1,
                    ImageCache.makeKey(key, i + ""),
                    key,
                    key,
                    "loading"
                );
            }

            arrowButtons[0].setFrame(0);
            arrowButtons[1].setFrame(1);
        }

        baseY = (GameConfig.mp * 9) / 19;

        leftEdge = (GameConfig.hp >> 1) - (colSpacing * 4);
        rightEdge = (GameConfig.hp >> 1) + (colSpacing * 4);
    }

    /**
     * Draws the settled grid. Every cell except the selected one is drawn as a static frame; then
     * the selected cell, the two arrow widgets around it, and the version line at the bottom
     * centre.
     */
    private void drawSelector()
    {
        drawLoading();

        for (int i = 0; i < leftPositions.length; i++)
        {
            // The selected region r is skipped here when r - i equals leftIndices[i], that is,
            // when r == 2*i, the left cell of row i. For the right column rightIndices[i] is i+1,
            // so r == 2*i+1 is skipped. Example: selRow 1 and selCol 1 give r 3, and the right
            // loop skips i = 1 because 3 - 1 == 2.
            if (((regionMap[selRow][selCol]) - i) != leftIndices[i])
            {
                menuItems[0].draw(GameCanvas.currentGraphics, leftPositions[i], 0, leftEdge, baseY + i * rowSpacing);
            }
        }

        for (int i = 0; i < rightPositions.length; i++)
        {
            if (((regionMap[selRow][selCol]) - i) != rightIndices[i])
            {
                menuItems[0].draw(GameCanvas.currentGraphics, rightPositions[i], 0, rightEdge, baseY + i * rowSpacing);
            }
        }

        int rowOff = selRow * rowSpacing;
        // The right column lies 8*colSpacing right of the left one, so leftEdge + colOff lands
        // exactly on rightEdge when selCol is 1.
        int colOff = selCol * (colSpacing * 8);

        // cursorIndex is nonzero only while a direction key is held. Then the animated loader for
        // that cell is drawn at its own frame; otherwise the static frame iconIds[2*selRow+selCol]
        // of menuItems[0] is drawn. The top-left cell has cursorIndex 0 and always takes the
        // static path.
        if (cursorIndex == 0)
        {
            menuItems[0].draw(GameCanvas.currentGraphics, iconIds[(2 * selRow) + selCol], 0, leftEdge + colOff, baseY + rowOff);
        }
        else
        {
            menuItems[cursorIndex].draw(GameCanvas.currentGraphics, leftEdge + colOff, baseY + rowOff);
        }

        // The first arrow sits 3*colSpacing + 4 = 46 pixels left of the selected cell; the second
        // sits on the cell, 2 pixels lower.
        arrowButtons[0].draw(GameCanvas.currentGraphics, leftEdge - colSpacing * 3 - 4 + colOff, baseY + rowOff);

        arrowButtons[1].draw(GameCanvas.currentGraphics, leftEdge + colOff, baseY + 2 + rowOff);

        ViewFactory.drawString(texts.get(30) + GameConfig.clientVersion, GameConfig.hp >> 1, GameConfig.mp, 16777215, 33);
    }

    /**
     * Steps the grid animations and the header widget; the headerItem block is the same as the one
     * in updateLoading.
     */
    private void updateWidgets()
    {
        if (arrowButtons != null)
        {
            arrowButtons[0].update();
            arrowButtons[1].update();
        }
        if (menuItems != null)
        {
            for (int i = 0; i < menuItems.length; i++)
            {
                menuItems[i].update();
            }
        }

        if (headerItem != null)
        {
            headerItem.update();

            if (headerItem.isDone())
            {
                loadDone = true;
            }

            if (loadDone)
            {
                headerItem.setFrame(1);
                loadDone = false;
            }
        }
    }

    /**
     * Reads one frame of grid input. A 65536 or 262144 release opens the page of the selected
     * region, and a 131072 release closes an open dialog. A direction press moves the selection
     * with wrap-around, and releasing any direction resets cursorIndex.
     */
    private void handleSelectorInput()
    {
        updateWidgets();

        switch (GameCanvas.getInstance().getReleasedBits())
        {
            case 65536:
            case 262144:
                // errorShown is cleared so drawRetryHint stops clearing the screen.
                errorShown = false;

                switch (regionMap[selRow][selCol])
                {
                    case REGION_0:
                        // Quick login: the stored account is reloaded into userName and userToken.
                        // If a stored name exists and either field is non-empty, the saved account
                        // is submitted. Otherwise a progress dialog with no buttons is shown and
                        // HudController starts a quick login. The break inside the if leaves the
                        // switch.
                        loadAccountState();
                        if ((SettingsStore.userName != null)
                            && (((userName != null) && !userName.equals(""))
                            || ((userToken != null) && !userToken.equals(""))))
                        {
                            submitLogin();
                            break;
                        }
                        showDialog(text3, (byte)-1, (byte)-1);
                        GameCanvas.getInstance().setMenuActive(true);
                        HudController.getInstance().startQuickLogin();
                        break;

                    case REGION_1:
                        switchState((byte)4);
                        break;

                    case REGION_2:
                        switchState((byte)9);
                        break;

                    case REGION_3:
                        switchState((byte)5);
                        break;

                    case REGION_4:
                        switchState((byte)15);
                        break;

                    case REGION_5:
                        switchState((byte)6);
                        break;

                    case REGION_6:
                        switchState((byte)8);
                        break;

                    case REGION_7:
                        switchState((byte)7);
                        break;

                    default:
                        break;
                }
                break;

            case 131072:
                if (dialog != null)
                {
                    dialog = null;

                    setButtons((byte)0, (byte)-1, (byte)-1);
                }
                break;

            default:
                break;
        }

        // Only one direction is taken per frame, checked in the order 4096, 8192, 16384, 32768.
        // Rows wrap between 0 and maxSelIndex and columns between 0 and 1; for example, moving up
        // from row 0, column 1 gives row 3 and cursorIndex 7.
        if (GameCanvas.getInstance().isPressedThisFrame(4096))
        {
            selRow--;

            if (selRow < 0)
            {
                selRow = maxSelIndex;
            }
            cursorIndex = (2 * selRow) + selCol;
        }
        else if (GameCanvas.getInstance().isPressedThisFrame(8192))
        {
            selRow++;

            if (selRow > maxSelIndex)
            {
                selRow = 0;
            }
            cursorIndex = (2 * selRow) + selCol;
        }
        else if (GameCanvas.getInstance().isPressedThisFrame(16384))
        {
            selCol--;

            if (selCol < 0)
            {
                selCol = 1;
            }
            cursorIndex = (2 * selRow) + selCol;
        }
        else if (GameCanvas.getInstance().isPressedThisFrame(32768))
        {
            selCol++;

            if (selCol > 1)
            {
                selCol = 0;
            }
            cursorIndex = (2 * selRow) + selCol;
        }

        // Releasing any direction sets cursorIndex back to 0, so the selected cell shows its
        // animated loader only while the key is held.
        if (GameCanvas.getInstance().isReleasedThisFrame(4096)
        || GameCanvas.getInstance().isReleasedThisFrame(8192)
        || GameCanvas.getInstance().isReleasedThisFrame(16384)
        || GameCanvas.getInstance().isReleasedThisFrame(32768)
        )
        {
            cursorIndex = 0;
        }
    }

    /**
     * Builds the about (15) or help (6) text, appends the shared dictionary lines and the client
     * version, and places it in a ScrollBar 20 pixels in from each side starting at y 48. Only the
     * right button shows; handleNoticeInput scrolls it.
     */
    private void showHelp(byte type)
    {
        StringBuffer buf = new StringBuffer();
        if (type == 15)
        {
            buf.append("\u5f00\u53d1\u5546\uff1adevstudio;\n\u5ba2\u670d\u7535\u8bdd\uff1a4000000000;\n\u5ba2\u670d\u90ae\u7bb1\uff1asupport@mail.example;\n\u5b98\u7f51\uff1awww.game.example;\n\u5ba2\u670dQQ\uff1a10000\uff1b\n");
        }
        else if (type == 6)
        {
            buf.append(text11);
        }
        buf.append("\n");
        buf.append("\n");
        buf.append(texts.get(32));
        buf.append("\n");
        buf.append(texts.get(33));
        buf.append("\n");
        buf.append(texts.get(34));
        buf.append(GameConfig.clientVersion);
        buf.append("\n");
        buf.append("");
        int x = 20;
        int y = 48;
        // The height leaves room for the title frame, the button bar and a margin: mp - 92, which
        // is 228 on a 320-pixel screen.
        int h = GameConfig.mp - 38 - 34 - 20;
        pager = new ScrollBar(buf.toString(), x, y, GameConfig.hp - (x << 1), h, 5030371, (byte)0);
        setButtons((byte)-1, (byte)-1, (byte)1);
    }

    /**
     * Puts the fixed register notice into the ScrollBar. The box is 20 pixels taller than the help
     * box, and both the left and right buttons show. handlePhoneInput drives it.
     */
    private void showRegisterNotice()
    {
        String text = "\u5c0a\u656c\u7684\u73a9\u5bb6\u60a8\u597d\uff0c\u6ce8\u518c\u8d26\u53f7\u9700\u8981\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\uff0c\u83b7\u53d6\u968f\u673a\u5bc6\u7801\u3002\u6b64\u77ed\u4fe1\u53ea\u6536\u53d60.1\u5143\u4fe1\u606f\u8d39\uff0c\u65e0\u4efb\u4f55\u9644\u52a0\u8d39\u7528\u3002\u70b9\u51fb\u5de6\u952e\u786e\u5b9a\u53d1\u9001\u77ed\u4fe1\uff0c\u53d1\u9001\u540e\u8bf7\u67e5\u770b\u624b\u673a\u6536\u4ef6\u7bb1\u3002\u60a8\u4f1a\u6536\u5230\u4ee5\u4e0b\u4fe1\u606f\uff1a\u60a8\u7684\u793a\u4f8b\u793e\u533aID\uff1axxxxxx\uff0c\u5bc6\u7801\uff1axxxx\uff0c\u51ed\u6b64\u793e\u533aID\u548c\u5bc6\u7801\u53ef\u767b\u5f55\u6e38\u620f\u548ccommunity.example\u6240\u6709\u7f51\u7ad9\uff0c\u5ba2\u670d\u7535\u8bdd\uff1a4000000000";
        int x = 20;
        int y = 48;
        int h = GameConfig.mp - 38 - 34;
        pager = new ScrollBar(text, x, y, GameConfig.hp - (x << 1), h, 5030371, (byte)0);
        setButtons((byte)0, (byte)-1, (byte)1);
    }

    /**
     * Draws the dialog frame with the title, then the ScrollBar built by showHelp or
     * showRegisterNotice. pager must exist before paint reaches states 6, 10 or 15.
     */
    private void drawInfoPanel(Graphics g, String[] lines, String title)
    {
        GameCanvas.getInstance().drawDialogFrame(g, title);
        pager.paint(g);
    }

    /**
     * 4096 and 8192 scroll the pager and 131072 returns to the grid; no other key acts.
     */
    private void handleNoticeInput()
    {
        switch (GameCanvas.getInstance().getReleasedBits())
        {
            case 4096:
                pager.scrollUp();
                break;

            case 8192:
                pager.scrollDown();
                break;

            case 131072:
                switchState((byte)2);
                break;

            default:
                break;
        }
    }

    /**
     * Confirm hides all buttons and hands control to GameState2 state 7 with DialogManager dialog
     * 15. Back returns to the grid.
     */
    private void handleAlertInput()
    {
        if (GameCanvas.getInstance().isReleasedThisFrame(65536) ||
            GameCanvas.getInstance().isReleasedThisFrame(262144))
        {
            setButtons((byte)0xFF, (byte)0xFF, (byte)0xFF);
            GameState2.getInstance().setState((byte)7);
            DialogManager.getInstance().show((byte)15, texts.get(35), (byte)2);
        }
        else if (GameCanvas.getInstance().isReleasedThisFrame(131072))
        {
            switchState((byte)2);
        }
    }

    /**
     * Confirm opens GameConfig.backupServerUrl through UrlOpener and then exits through CMidlet.
     * Back returns to the grid.
     */
    private void handleExitInput()
    {
        if (GameCanvas.getInstance().isReleasedThisFrame(65536) ||
            GameCanvas.getInstance().isReleasedThisFrame(262144))
        {
            UrlOpener.open(CMidlet.getInstance(), GameConfig.backupServerUrl);
            CMidlet.getInstance().exitGame();
        }
        else if (GameCanvas.getInstance().isReleasedThisFrame(131072))
        {
            switchState((byte)2);
        }
    }

    /**
     * Clears the screen with colour 0, draws the page for currentState, then any dialog, then the
     * buttons, so the buttons always stay on top. States 7 and 8 draw the grid under the dialog
     * that switchState opened. States 11 and 14 draw nothing of their own.
     */
    @Override
    public void paint(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, GameConfig.hp, GameConfig.mp);

        switch (currentState)
        {
            case 0:
                drawSplash();
                break;

            case 1:
                drawLoading();
                break;

            case 2:
            case 7:
            case 8:
                drawSelector();
                break;

            case 3:
                drawServerList(g);
                break;

            case 4:
                drawForm(g);
                break;

            case 5:
                drawAccountSecurity(g);
                break;

            case 6:
                drawInfoPanel(g, textLines, texts.get(36));
                break;

            case 9:
                drawForm(g);
                break;

            case 10:
                drawInfoPanel(g, textLines, "\u793a\u4f8b\u7528\u6237\u6ce8\u518c");
                break;

            case 12:
                drawPlayerSetup(g);
                break;

            case 13:
                drawCharacterCreate(g);
                break;

            case 15:
                drawInfoPanel(g, textLines, "游戏关于");
                break;

            case 16:
                drawScroller();
                break;

            default:
                break;
        }

        if (dialog != null) dialog.paint(g);

        drawButtons(buttonStates);
    }

    /**
     * Reuses the current SelectionPanel or creates one, and lays out the text for the current
     * state. It sets the left and right buttons with no middle button. Passing -1 for both shows
     * no buttons, as the login and entry paths do before calling HudController. errorShown is set
     * so drawRetryHint clears the screen.
     */
    public void showDialog(String text, byte left, byte right)
    {
        if (dialog == null)
        {
            dialog = new SelectionPanel();
        }

        dialogText = text;
        dialog.layoutItems(text, -1, (short)0, currentState, (byte)1, -1);

        errorShown = true;

        setButtons(left, (byte)-1, right);
    }

    public void update(int elapsed)
    {
        // Nothing updates until setActive(true). The needs* requests set from outside are served
        // one per frame in this order. switchState clears all three, so serving one drops the
        // others set in the same frame.
        if (!isLoad) return;

        if (needsReconnect)
        {
            startSession();
            switchState((byte)2);
        }
        else if (needsRegister)
        {
            switchState((byte)3);
        }
        else if (needsSession)
        {
            switchState((byte)12);
        }
        // Touches are turned into key releases before the page handler below runs.
        handleTouch();

        switch (currentState)
        {
            case 0:
                updateLoading();
                break;

            case 1:
                updateLoadingScreen(elapsed);
                if (animPanel2 != null) animPanel2.update(elapsed);
                if (animPanel != null) animPanel.update(elapsed);
                break;

            case 2:
                // isRunning blocks page input here, but the animations still advance while it is
                // set.
                if (!GameCanvas.getInstance().isRunning)
                {
                    handleSelectorInput();
                }
                if (animPanel2 != null) animPanel2.update(elapsed);
                if (animPanel != null) animPanel.update(elapsed);
                break;

            case 3:
                if (!GameCanvas.getInstance().isRunning)
                {
                    handleDebugInput();
                }
                break;

            case 4:
                if (!GameCanvas.getInstance().isRunning)
                {
                    handleLoginInput();
                }
                break;

            case 5:
                if (!GameCanvas.getInstance().isRunning)
                {
                    handleAccountMenuInput();
                }
                break;

            case 6:
            case 15:
                handleNoticeInput();
                break;

            case 7:
                handleAlertInput();
                break;

            case 8:
                handleExitInput();
                break;

            case 9:
                // The pending multi-tap letter is committed once holdTimer runs out. This
                // countdown runs only on the register page, not on the login page.
                if (holdTimer > 0)
                {
                    holdTimer -= elapsed;
                    if (holdTimer <= 0)
                    {
                        commitInput();
                    }
                }
                if (!GameCanvas.getInstance().isRunning)
                {
                    handleRegisterInput();
                }
                break;

            case 10:
                if (!GameCanvas.getInstance().isRunning)
                {
                    handlePhoneInput();
                }
                break;

            case 12:
                if (characters != null)
                {
                    // Every character on the list is animated each frame, including those in
                    // unselected slots.
                    Enumeration e = characters.elements();

                    while (e.hasMoreElements())
                    {
                        CharacterEntry entry = (CharacterEntry)e.nextElement();

                        if (entry != null)
                        {
                            entry.update();
                            entry.tick(elapsed);
                        }
                    }
                }

                if (cheatDone)
                {
                    updateCombo();
                }

                if (!GameCanvas.getInstance().isRunning)
                {
                    handleServerSelect();
                }
                break;

            case 13:
                scrollList(elapsed);

                if (!GameCanvas.getInstance().isRunning)
                {
                    handleCharacterCreateInput();
                }

                // The two arrow loaders animate on the creation page.
                if (genderIcons != null)
                {
                    genderIcons[0].update();
                    genderIcons[1].update();
                }
                break;

            case 16:
                updateScroller();
                if (animPanel2 != null) animPanel2.update(elapsed);
                if (animPanel != null) animPanel.update(elapsed);
                break;

            default:
                break;
        }
    }

    /**
     * Turns one pointer press into the key release the page handler expects. The soft button areas
     * are checked first, then page-specific hit zones, then the scroll bar. Most zones follow one
     * rule: a tap on an unselected item selects it, and a tap on the already selected item sends
     * keySoftLeft to act on it. isPointerDown is cleared at the end, so one press is handled once.
     */
    private void handleTouch()
    {
        if (GameCanvas.getInstance().hasPointer && GameCanvas.getInstance().isPointerDown)
        {
            if (GameCanvas.getInstance().isLeftButtonTouched())
            {
                GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keySoftLeft);
            }
            else if (GameCanvas.getInstance().isRightButtonTouched())
            {
                GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keySoftRight);
            }
            else
            {
                switch (currentState)
                {
                    case 1:
                        if (GameCanvas.getInstance().consumeTouchInRect(0, 0, GameConfig.hp, GameConfig.mp))
                        {
                            GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keyLeft);
                        }
                        break;

                    case 2:
                        // Each left-column zone is 4*colSpacing wide, centred on leftEdge, and
                        // rowSpacing tall, centred on its row; with the defaults that is 56 by 20
                        // pixels. Rows are tested top to bottom and the first hit wins; the
                        // right-column zones then use rightEdge the same way.
                        if (GameCanvas.getInstance().consumeTouchInRect(leftEdge - (colSpacing * 2), baseY - (rowSpacing >> 1), (colSpacing << 2), rowSpacing))
                        {
                            if (regionMap[selRow][selCol] == 0)
                            {
                                GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keySoftLeft);
                            }
                            else
                            {
                                selRow = 0;
                                selCol = 0;
                            }
                            cursorIndex = (2 * selRow) + selCol;
                        }
                        else if (GameCanvas.getInstance().consumeTouchInRect(leftEdge - (colSpacing * 2), baseY - (rowSpacing >> 1) + rowSpacing, (colSpacing << 2), rowSpacing))
                        {
                            if (regionMap[selRow][selCol] == 2)
                            {
                                GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keySoftLeft);
                            }
                            else
                            {
                                selRow = 1;
                                selCol = 0;
                            }
                            cursorIndex = (2 * selRow) + selCol;
                        }
                        else if (GameCanvas.getInstance().consumeTouchInRect(leftEdge - (colSpacing * 2), baseY - (rowSpacing >> 1) + rowSpacing * 2, (colSpacing << 2), rowSpacing))
                        {
                            if (regionMap[selRow][selCol] == 4)
                            {
                                GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keySoftLeft);
                            }
                            else
                            {
                                selRow = 2;
                                selCol = 0;
                            }
                            cursorIndex = (2 * selRow) + selCol;
                        }
                        else if (GameCanvas.getInstance().consumeTouchInRect(leftEdge - (colSpacing * 2), baseY - (rowSpacing >> 1) + rowSpacing * 3, (colSpacing << 2), rowSpacing))
                        {
                            if (regionMap[selRow][selCol] == 6)
                            {
                                GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keySoftLeft);
                            }
                            else
                            {
                                selRow = 3;
                                selCol = 0;
                            }
                            cursorIndex = (2 * selRow) + selCol;
                        }
                        else if (GameCanvas.getInstance().consumeTouchInRect(rightEdge - (colSpacing << 1), baseY - (rowSpacing >> 1), (colSpacing << 2), rowSpacing))
                        {
                            if (regionMap[selRow][selCol] == 1)
                            {
                                GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keySoftLeft);
                            }
                            else
                            {
                                selRow = 0;
                                selCol = 1;
                            }
                            cursorIndex = (2 * selRow) + selCol;
                        }
                        else if (GameCanvas.getInstance().consumeTouchInRect(rightEdge - (colSpacing << 1), baseY - (rowSpacing >> 1) + rowSpacing, (colSpacing << 2), rowSpacing))
                        {
                            if (regionMap[selRow][selCol] == 3)
                            {
                                GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keySoftLeft);
                            }
                            else
                            {
                                selRow = 1;
                                selCol = 1;
                            }
                            cursorIndex = (2 * selRow) + selCol;
                        }
                        else if (GameCanvas.getInstance().consumeTouchInRect(rightEdge - (colSpacing << 1), baseY - (rowSpacing >> 1) + rowSpacing * 2, (colSpacing << 2), rowSpacing))
                        {
                            if (regionMap[selRow][selCol] == 5)
                            {
                                GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keySoftLeft);
                            }
                            else
                            {
                                selRow = 2;
                                selCol = 1;
                            }
                            cursorIndex = (2 * selRow) + selCol;
                        }
                        else if (GameCanvas.getInstance().consumeTouchInRect(rightEdge - (colSpacing << 1), baseY - (rowSpacing >> 1) + rowSpacing * 3, (colSpacing << 2), rowSpacing))
                        {
                            if (regionMap[selRow][selCol] == 7)
                            {
                                GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keySoftLeft);
                            }
                            else
                            {
                                selRow = 3;
                                selCol = 1;
                            }
                            cursorIndex = (2 * selRow) + selCol;
                        }

                        // A release anywhere on screen resets cursorIndex, like releasing a
                        // direction key.
                        if (GameCanvas.getInstance().consumeReleaseInRect(0, 0, GameConfig.hp, GameConfig.mp))
                        {
                            cursorIndex = 0;
                        }
                        break;

                    case 3:
                        // Row i+1 of cellTable is compared with selectedSlot, the position within
                        // the visible window, so a second tap on the highlighted row sends
                        // keySoftLeft.
                        for (int i = 0; i < itemCount; i++)
                        {
                            if (GameCanvas.getInstance().consumeTouchInRect(cellTable.getCell(i + 1, 1).getX(), cellTable.getCell(i + 1, 1).getY(), cellTable.getCell(i + 1, 1).getWidth(), cellTable.getCell(i + 1, 1).getHeight()))
                            {
                                if (selectedSlot == i)
                                {
                                    GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keySoftLeft);
                                }
                                else
                                {
                                    selectedSlot = (short)i;
                                }
                            }
                        }
                        break;

                    case 4:
                    case 9:
                        // The pending multi-tap letter is committed before a tap can move focus,
                        // so it goes into the field it was typed for.
                        commitInput();

                        if (GameCanvas.getInstance().consumeTouchInRect(fieldX1, fieldY1, fieldW, fieldH))
                        {
                            if (selectedRow == 0)
                            {
                                GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keySoftLeft);
                            }
                            else
                            {
                                selectedRow = 0;
                            }
                        }
                        else if (GameCanvas.getInstance().consumeTouchInRect(fieldX2, fieldY2, fieldW, fieldH))
                        {
                            if (selectedRow == 1)
                            {
                                GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keySoftLeft);
                            }
                            else
                            {
                                selectedRow = 1;
                            }
                        }
                        else if (GameCanvas.getInstance().consumeTouchInRect(headerX, headerY, GameConfig.titleWidth, GameConfig.fontHeight))
                        {
                            // Tapping the auto-login box selects row 2 and sends keySoftLeft at
                            // once, acting on it through handleLoginInput.
                            selectedRow = 2;
                            GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keySoftLeft);
                        }

                        if (currentState == 4)
                        {
                            // Rows 1 to 4 of rowCells map to selectedRow 3 to 6, the mapping
                            // rowOffsets reverses when drawing.
                            for (int i = 1; i <= 4; i++)
                            {
                                if (GameCanvas.getInstance().consumeTouchInRect(rowCells.getCell(i, 1).getX(), rowCells.getCell(i, 1).getY(), rowCells.getCell(i, 1).getWidth(), rowCells.getCell(i, 1).getHeight()))
                                {
                                    int temp = i + 2;

                                    if (temp == selectedRow)
                                    {
                                        GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keySoftLeft);
                                    }
                                    else
                                    {
                                        selectedRow = (short)temp;
                                    }
                                }
                            }
                        }
                        break;

                    case 5:
                        // On the security page, rows 1 to 3 map to selectedRow 0 to 2.
                        for (int i = 1; i <= 3; i++)
                        {
                            if (GameCanvas.getInstance().consumeTouchInRect(rowCells.getCell(i, 1).getX(), rowCells.getCell(i, 1).getY(), rowCells.getCell(i, 1).getWidth(), rowCells.getCell(i, 1).getHeight()))
                            {
                                int temp = i - 1;

                                if (temp == selectedRow)
                                {
                                    GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keySoftLeft);
                                }
                                else
                                {
                                    selectedRow = (short)temp;
                                }
                            }
                        }
                        break;

                    case 6:
                    case 15:
                        // Any press on the help or about page resets the ScrollBar.
                        pager.reset();
                        break;

                    case 12:
                        // Columns 2 to 4 of the first selectionCells row are the three slots 0 to
                        // 2.
                        for (int i = 2; i < 5; i++)
                        {
                            if (GameCanvas.getInstance().consumeTouchInRect(selectionCells.getCell(1, i).getX(), selectionCells.getCell(1, i).getY(), selectionCells.getCell(1, i).getWidth(), selectionCells.getCell(1, i).getHeight()))
                            {
                                selectEntry((short)((byte)(i - 2)));
                            }
                        }

                        // The middle area is 55 by 24 pixels at the bottom centre. It sends
                        // keyClear only when the middle button is shown and the selected slot
                        // holds a character.
                        if (GameCanvas.getInstance().consumeTouchInRect((GameConfig.hp - 55) / 2, GameConfig.mp - 24, 55, 24) && buttonStates[1] != -1
                                && characters.containsKey(new Integer(selectedSlot)))
                        {
                            GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keyClear);
                        }
                        break;

                    case 13:
                        if (GameCanvas.getInstance().consumeTouchInRect(cellTable.getCell(2, 1).getX(), cellTable.getCell(2, 1).getY(), cellW, cellH))
                        {
                            fieldIndex = 0;
                            GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keyOk);
                        }

                        // left quarter of a row steps back, right quarter steps forward, the middle only selects
                        for (int i = 0; i < 3; i++)
                        {
                            if (GameCanvas.getInstance().consumeTouchInRect(cellTable.getCell(rowSlots[i], 1).getX(), cellTable.getCell(rowSlots[i], 1).getY(), cellW >> 2, cellH))
                            {
                                fieldIndex = (byte)(i + 1);
                                GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keyLeft);
                            }
                        }

                        for (int i = 0; i < 3; i++)
                        {
                            if (GameCanvas.getInstance().consumeTouchInRect(cellTable.getCell(rowSlots[i], 1).getX() + cellW - (cellW >> 2), cellTable.getCell(rowSlots[i], 1).getY(), cellW >> 2, cellH))
                            {
                                fieldIndex = (byte)(i + 1);
                                GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keyRight);
                            }
                        }

                        for (int i = 0; i < 3; i++)
                        {
                            if (GameCanvas.getInstance().consumeTouchInRect(cellTable.getCell(rowSlots[i], 1).getX() + (cellW >> 2), cellTable.getCell(rowSlots[i], 1).getY(), cellW >> 1, cellH))
                            {
                                fieldIndex = (byte)(i + 1);
                            }
                        }
                        // updateCharacter runs on every touch frame, so the help text follows
                        // fieldIndex.
                        updateCharacter();
                        break;

                    default:
                        break;
                }
            }
        }

        // The scroll bar area is split at half its track height: the upper half sends keyUp and
        // the lower half keyDown, each padded by the ScrollBar bar width and height. Releases are
        // tested before presses, and only one of the four branches fires.
        if (GameCanvas.getInstance().barVisible)
        {
            byte paddingX = ScrollBar.barWidth;
            byte paddingY = ScrollBar.barHeight;
            short x = GameCanvas.getInstance().barX;
            short y = GameCanvas.getInstance().barTop;
            int trackH = GameCanvas.getInstance().barBottom - GameCanvas.getInstance().barTop;

            int w = paddingX * 3;

            if (GameCanvas.getInstance().consumeReleaseInRectAlt(x - paddingX, y - paddingY, w, (trackH >> 1) + paddingY))
            {
                GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keyUp);
            }
            else if (GameCanvas.getInstance().consumeReleaseInRectAlt(x - paddingX, y + (trackH >> 1) - paddingY, w, (trackH >> 1) + paddingY))
            {
                GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keyDown);
            }
            else if (GameCanvas.getInstance().consumeTouchInRect(x - paddingX, y - paddingY, w, (trackH >> 1) + paddingY))
            {
                GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keyUp);
            }
            else if (GameCanvas.getInstance().consumeTouchInRect(x - paddingX, y + (trackH >> 1) - paddingY, w, (trackH >> 1) + paddingY))
            {
                GameCanvas.getInstance().keyReleased(GameCanvas.getInstance().keyDown);
            }
        }

        GameCanvas.getInstance().isPointerDown = false;
    }

    // multi-tap text entry: repeated presses of one key cycle through its letters
    private void appendKey(int key, byte max)
    {
        // maxChars records the cap of the field being typed.
        maxChars = max;

        // A full field takes no more letters and drops any pending one.
        if (inputBuffer.length() >= max)
        {
            resetKeyState();
            return;
        }

        // Keys 0 and 1 have no letters: they append at once, after any pending letter is flushed.
        // Keys 2 to 9 cycle through their digit and letters.
        String[] values = {""};

        switch (key)
        {
            case 0:
                if (keyChars.length() > 0) appendText(keyChars, max);
                appendText("0", max);
                return;

            case 1:
                if (keyChars.length() > 0) appendText(keyChars, max);
                appendText("1", max);
                return;

            case 2:
                values = new String[]{"2", "a", "b", "c"};
                break;

            case 3:
                values = new String[]{"3", "d", "e", "f"};
                break;

            case 4:
                values = new String[]{"4", "g", "h", "i"};
                break;

            case 5:
                values = new String[]{"5", "j", "k", "l"};
                break;

            case 6:
                values = new String[]{"6", "m", "n", "o"};
                break;

            case 7:
                values = new String[]{"7", "p", "q", "r", "s"};
                break;

            case 8:
                values = new String[]{"8", "t", "u", "v"};
                break;

            case 9:
                values = new String[]{"9", "w", "x", "y", "z"};
                break;

            default:
                break;
        }

        // A press within keyTimeout either cycles the same key's choices or commits another key's
        // pending letter. Example: pressing 2 twice within a second makes keyChars a; pressing 3
        // next appends a to the buffer and starts 3's group at 3. When holdTimer is 0, the cycle
        // starts again at the digit.
        if (holdTimer > 0)
        {
            if (lastKeyCode != key)
            {
                keyIndex = 0;
                appendText(keyChars, max);
            }
            else
            {
                keyIndex++;
                if (keyIndex > (values.length - 1))
                {
                    keyIndex = 0;
                }
            }
        }
        else
        {
            keyIndex = 0;
        }

        // The new letter stays pending in keyChars and reaches the field only when committed.
        // holdTimer restarts the window.
        if (inputBuffer.length() < max)
        {
            lastKeyCode = key;
            keyChars = values[keyIndex];
            keyActive = true;
            holdTimer = keyTimeout;
        }
        else
        {
            resetKeyState();
        }
    }

    /**
     * Appends only while under the cap, but always clears the pending letter and timer; callers
     * that keep typing set them again.
     */
    private void appendText(String text, byte max)
    {
        if (inputBuffer.length() < max)
        {
            inputBuffer += text;
        }

        resetKeyState();
    }

    /**
     * Moves the pending letter into inputBuffer and copies the buffer into the focused field: row
     * 0 userName, row 1 userToken, any other row extraField. It does nothing when no letter is
     * pending. inputBuffer must hold the focused field, as applyKey leaves it.
     */
    private void commitInput()
    {
        if (keyChars.length() > 0)
        {
            if (selectedRow == 0)
            {
                appendText(keyChars, maxInputLen);
                userName = inputBuffer;
            }
            else if (selectedRow == 1)
            {
                appendText(keyChars, maxInputLen);
                userToken = inputBuffer;
            }
            else
            {
                appendText(keyChars, maxInputLen);
                extraField = inputBuffer;
            }
        }
    }

    private void resetKeyState()
    {
        holdTimer = 0;
        lastKeyCode = 0;
        keyActive = false;
        keyChars = "";
    }

    /**
     * Loads the focused field into inputBuffer, feeds the key through appendKey, and copies the
     * result back, so the three fields share one buffer.
     */
    private void applyKey(int key)
    {
        if (selectedRow == 0)
        {
            inputBuffer = userName;
            appendKey(key, maxInputLen);
            userName = inputBuffer;
        }
        else if (selectedRow == 1)
        {
            inputBuffer = userToken;
            appendKey(key, maxInputLen);
            userToken = inputBuffer;
        }
        else
        {
            inputBuffer = extraField;
            appendKey(key, maxInputLen);
            extraField = inputBuffer;
        }
    }

    /**
     * Removes the last committed character of the focused field; callers then clear the pending
     * letter with resetKeyState. Rows above 2 change nothing.
     */
    private void backspace()
    {
        if ((selectedRow == 0) && (userName.length() > 0))
        {
            userName = userName.substring(0, userName.length() - 1);
        }
        else if ((selectedRow == 1) && (userToken.length() > 0))
        {
            userToken = userToken.substring(0, userToken.length() - 1);
        }
        else if ((selectedRow == 2) && (extraField.length() > 0))
        {
            extraField = extraField.substring(0, extraField.length() - 1);
        }
    }

    /**
     * Copies the id, class, name, rank, score and mode onto entry; enterCharacterCreate uses it to
     * fill the new preview character.
     */
    public void setItemFields(CharacterEntry entry, int id, String name, byte rank, short score, byte classIdx, byte flag, byte mode)
    {
        entry.id = id;

        entry.classIndex = classIdx;

        entry.name = name;

        entry.rank = rank;

        entry.score = score;

        entry.mode = mode;
    }

    /**
     * Prepares a fresh character list: flags is ensured, and characters is replaced by an empty
     * table sized for three slots.
     */
    public void initItems()
    {
        ensureBuffer();
        characters = new Hashtable(3);
    }

    /**
     * Register page. Both fields are cleared and the input layout is built. The notice is then
     * wrapped to innerWidth - 20, which exists only after loadInputAssets, so the order matters.
     * The box images load only once.
     */
    private void enterNameInput()
    {
        userName = "";
        userToken = "";

        loadInputAssets();

        StringBuffer buf = new StringBuffer();
        buf.append(ResourceIds.registerNotice);

        this.textLines = AppContext.wrapText(buf.toString(), innerWidth - 20);

        if (boxImages == null)
        {
            boxImages = new Image[2];
            boxImages[0] = ImageCache.load("boxSelect", "ui");
            boxImages[1] = ImageCache.load("boxNoSelect", "ui");
        }
        setButtons((byte)0, NO_BUTTON, (byte)1);
    }

    /**
     * With boolSetting on, the saved name, token and remember flag are restored. With it off, only
     * the saved name is kept, the token is left empty, and autoLogin starts true. Focus starts on
     * row 3, the first row of rowCells.
     */
    private void enterAccountLogin()
    {
        SettingsStore.loadAccount();

        if (SettingsStore.boolSetting)
        {
            if (SettingsStore.userName != null)
            {
                userName = SettingsStore.userName;
                userToken = SettingsStore.userToken;
                rememberLogin = SettingsStore.rememberLogin;
                autoLogin = SettingsStore.boolSetting;
            }
            else
            {
                userName = "";
                userToken = "";
                rememberLogin = false;
                autoLogin = true;
            }
        }
        else
        {
            if (SettingsStore.userName != null)
            {
                userName = SettingsStore.userName;
                userToken = "";
            }
            else
            {
                userName = "";
                userToken = "";
            }

            rememberLogin = false;
            autoLogin = true;
        }

        loadInputAssets();
        // loadAccountState reloads the store and overwrites both fields again when a name is
        // saved.
        if (SettingsStore.boolSetting)
        {
            loadAccountState();
        }
        selectedRow = 3;

        if (boxImages == null)
        {
            boxImages = new Image[2];
            boxImages[0] = ImageCache.load("boxSelect", "ui");
            boxImages[1] = ImageCache.load("boxNoSelect", "ui");
        }
        setButtons((byte)0, NO_BUTTON, (byte)1);
    }

    /**
     * Copies the stored name and token into the fields when a name is saved, and leaves the fields
     * unchanged otherwise.
     */
    public void loadAccountState()
    {
        SettingsStore.loadAccount();

        if (SettingsStore.userName != null)
        {
            userName = SettingsStore.userName;
            userToken = SettingsStore.userToken;
        }
    }

    /**
     * Loads the digit font, checkbox image and level icons once. On every call it rebuilds the
     * shared form layout: a 2 by 2 cellTable for the two fields, the checkbox position, the upper
     * and lower panels and the four-row rowCells menu. The login, register and security pages all
     * read these values.
     */
    private void loadInputAssets()
    {
        if (digitFont == null)
        {
            digitFont = ImageCache.load(texts.get(38), "loading");
        }

        if (cursorImage == null)
        {
            cursorImage = ImageCache.load(texts.get(39), "loading");
        }

        if (levelIcon == null)
        {
            levelIcon = ImageCache.createLoader(1, ImageCache.makeKey(text16, text16),
                    text16, text16, "loading");
        }
        int margin = 20;
        int top = 48;
        short w = (short)(GameConfig.hp - (margin << 1));
        int rowH2 = 58;

        // Starts 20 pixels in from each side at y 48 and is 58 pixels tall. Column 1 holds the
        // field icons and column 2 the text fields, split by the ResourceIds weights.
        cellTable = new CellTable((short)margin, (short)top, w, (short)rowH2, (short)2, (short)2,
                ResourceIds.inputRowWeights, ResourceIds.inputColumnWeights);

        buttonWidth = 56;
        buttonHeight = 22;

        headerY = cellTable.getCell(1, 1).getY() + rowH2 + 4;

        // The two halves of buttonWidth cancel, so headerX equals the x of the first field's icon
        // cell.
        headerX = cellTable.getCell(1, 1).getX() - (buttonWidth >> 1) + (buttonWidth >> 1);
        padX = 10;
        innerWidth = (short)(GameConfig.hp - (padX << 1));

        // panelTop is the upper panel's height measured from the title bar at 38, and panelBottom
        // starts 4 pixels below that panel. The lower panel takes the rest, down to 34 pixels from
        // the bottom.
        panelTop = (short)(headerY + GameConfig.fontHeight + 4 - 38);

        panelBottom = (short)(38 + panelTop + 4);
        panelHeight = (short)(GameConfig.mp - panelBottom - 34);

        int px = margin;
        short py = (short)(panelBottom + 10 + 4);
        short pw = (short)(GameConfig.hp - (px << 1));
        short ph = (short)(panelHeight - 22);
        // The menu area keeps at least 20 pixels of height on short screens.
        if (ph < 20) ph = 20;

        rowCells = new CellTable((short)px, py, pw, ph, (short)4, (short)1,
                ResourceIds.menuRowWeights, new short[]{100});

        rowIcons = new short[]{2, 3, 4, 5};

        rowX = (short)px;
        rowY = (short)(rowCells.getCell(1, 1).getY() - 10);
        rowW = pw;
        rowH = 20;
        // rowStep is the distance between the first two menu rows; the selector moves in multiples
        // of it.
        rowStep = (short)(rowCells.getCell(2, 1).getY() - rowCells.getCell(1, 1).getY());
        rowOffsets = new short[]{0, 0, 0, 0, 1, 2, 3};

        textX1 = cellTable.getCell(1, 2).getX() + 2;
        // Text tops sit 6 pixels above each field cell's top.
        textY1 = cellTable.getCell(1, 2).getY() - 7 + 1;
        textY2 = cellTable.getCell(2, 2).getY() - 7 + 1;

        fieldX1 = cellTable.getCell(1, 2).getX();
        fieldY1 = cellTable.getCell(1, 2).getY();

        fieldX2 = cellTable.getCell(2, 2).getX();
        fieldY2 = cellTable.getCell(2, 2).getY();

        fieldW = cellTable.getCell(1, 2).getWidth();
        fieldH = cellTable.getCell(1, 2).getHeight();
    }

    /**
     * Draws the login (state 4) or register (state 9) form: the title, the upper panel, the two
     * fields with icons and text, and the lower panel. The login form then adds the checkbox and
     * the four-row menu; the register form adds the wrapped notice instead. A focused field gets
     * an extra outline last, over its normal panel.
     */
    private void drawForm(Graphics g)
    {
        GameCanvas.getInstance().drawDialogFrame(g, (currentState == 4) ? texts.get(40) : texts.get(41));

        int inset = 6;

        ViewFactory.drawPanel(padX + inset, 38 + inset, innerWidth - 2 * inset, panelTop - inset, ResourceIds.panelColors, true);

        for (int i = 0; i < 2; i++)
        {
            ViewFactory.drawCapsule(boxImages[i], null, cellTable.getCell(i + 1, 1).getX() - (buttonWidth >> 1),
                    cellTable.getCell(i + 1, 1).getY() - (buttonHeight >> 1), 8, 20);

            ViewFactory.drawPanel(cellTable.getCell(i + 1, 2).getX(), cellTable.getCell(i + 1, 2).getY() + 4, cellTable.getCell(i + 1, 2).getWidth(), cellTable.getCell(i + 1, 2).getHeight() - 8, ResourceIds.fieldColors, true);

            levelIcon.draw(g, i, 0, cellTable.getCell(i + 1, 1).getX(), cellTable.getCell(i + 1, 1).getY());
        }

        String line1;
        String line2;

        // On the login page, saved names from GameState take priority over typed values when both
        // are set; the register page shows GameState.accountName and name2. clearScreenAssets clears the
        // saved names.
        if ((GameState.getInstance().savedName != null) && (GameState.getInstance().savedPassword != null))
        {
            line1 = GameState.getInstance().savedName;
            line2 = GameState.getInstance().savedPassword;
        }
        else
        {
            line1 = getInstance().userName;
            line2 = getInstance().userToken;
        }

        String accountText = (currentState == 4) ? line1 : GameState.getInstance().accountName;
        String passwordText = (currentState == 4) ? line2 : GameState.getInstance().accountPassword;

        if ((accountText != null) && !accountText.equals(""))
        {
            // Field text is drawn with drawDigits, which has glyphs only for digits and lower-case
            // letters.
            drawDigits(g, accountText, textX1, textY1);
        }

        if ((passwordText != null) && !passwordText.equals(""))
        {
            drawDigits(g, passwordText, textX1, textY2);
        }

        ViewFactory.fillPanel(padX + inset, panelBottom, innerWidth - 2 * inset, panelHeight - 2 * inset, ResourceIds.panelColors, true);

        if (currentState == 4)
        {
            ViewFactory.drawString(ResourceIds.checkboxLabel, GameConfig.hp >> 1, headerY, 14676129, 17);

            // The checkbox is 15 by 15 pixels at headerX, headerY. It takes a different colour
            // when selectedRow is 2 and shows cursorImage when autoLogin is on.
            ViewFactory.drawPanel(headerX, headerY, 15, 15,
                    new int[]{(selectedRow == 2) ? 15864081 : 16777215, 0}, true);

            if (autoLogin && (cursorImage != null))
            {
                ViewFactory.drawImage(cursorImage, headerX + 2, headerY + 2, 20);
            }

            if (selectedRow > 2)
            {
                Dialog.getInstance().drawSelector(rowX, rowY + (rowStep * rowOffsets[selectedRow]), rowW, rowH);
            }

            for (int i = 1; i <= 4; i++)
            {
                levelIcon.draw(g, rowIcons[i - 1], 0, rowCells.getCell(i, 1).getX(), rowCells.getCell(i, 1).getY());
            }
        }
        else if (currentState == 9)
        {
            AppContext.drawLines(g, textLines,
                    padX + 6 + inset, panelBottom + 4,
                    panelHeight - (GameConfig.fontHeight >> 1) - 2 * inset,
                    14676129, 20);
        }

        if ((selectedRow == 0) || (selectedRow == 1))
        {
            for (int i = 0; i < 2; i++)
            {
                if (selectedRow == i)
                {
                    ViewFactory.drawPanel(cellTable.getCell(i + 1, 2).getX(), cellTable.getCell(i + 1, 2).getY() + 4, cellTable.getCell(i + 1, 2).getWidth(), cellTable.getCell(i + 1, 2).getHeight() - 8,
                            new int[]{11282782}, false);
                }
            }
        }
    }

    /**
     * Scrolls the register notice. Confirm sends command 1 through GameClient with fixed arguments
     * and goes to login; back returns to the grid.
     */
    private void handlePhoneInput()
    {
        switch (GameCanvas.getInstance().getReleasedBits())
        {
            case 4096:
                pager.scrollUp();
                break;

            case 8192:
                pager.scrollDown();
                break;

            case 65536:
            case 262144:
                GameClient.getInstance().sendCommand(1, "10000000000", "GA");
                switchState((byte)4);
                break;

            case 131072:
                switchState((byte)2);
                break;

            default:
                break;
        }
    }

    /**
     * Only rows 0 and 1 exist here, and they wrap into each other; each move commits the pending
     * letter first. Confirm opens the register input sub mode and turns sound off, and while it is
     * off, a confirm or back press only turns it on again. Back closes a dialog before it leaves
     * the page. Digit keys are read last, through pollKeys.
     */
    private void handleRegisterInput()
    {
        switch (GameCanvas.getInstance().getReleasedBits())
        {
            case 2048:
            case 524288:
                backspace();
                resetKeyState();
                break;

            case 4096:
                commitInput();
                selectedRow--;
                if (selectedRow < 0)
                {
                    selectedRow = 1;
                }
                resetKeyState();
                break;

            case 8192:
                commitInput();
                selectedRow++;
                if (selectedRow > 1)
                {
                    selectedRow = 0;
                }
                resetKeyState();
                break;

            case 65536:
            case 262144:
                if (GameCanvas.getInstance().isSoundOn())
                {
                    GameCanvas.getInstance().setSoundOn(false);
                    EffectManager.getInstance().openSubMode(ResourceIds.registerInputPrompt, (byte)1);
                }
                else
                {
                    GameCanvas.getInstance().setSoundOn(true);
                }
                break;

            case 131072:
                if (GameCanvas.getInstance().isSoundOn())
                {
                    if (dialog == null)
                    {
                        switchState((byte)2);
                    }
                    else
                    {
                        dialog = null;
                        setButtons((byte)0, (byte)-1, (byte)1);
                    }
                }
                else
                {
                    GameCanvas.getInstance().setSoundOn(true);
                }
                break;

            default:
                break;
        }
        pollKeys();
    }

    /**
     * Login keys. Rows 0 and 1 are the fields, 2 the auto-login box, and 3 to 6 the menu rows;
     * clients 1042 and 6029 wrap at 5 instead. Up and down commit the pending letter and wrap.
     * Left and right step only within the menu rows, clamping at 3 and 6.
     */
    private void handleLoginInput()
    {
        switch (GameCanvas.getInstance().getReleasedBits())
        {
            case 2048:
            case 524288:
                backspace();
                resetKeyState();
                break;

            case 4096:
                commitInput();
                if ((GameConfig.clientId != 1042) && (GameConfig.clientId != 6029))
                {
                    if (selectedRow >= 0)
                    {
                        selectedRow--;
                        if (selectedRow < 0)
                        {
                            selectedRow = 6;
                        }
                    }
                }
                else if (selectedRow >= 0)
                {
                    selectedRow--;
                    if (selectedRow < 0)
                    {
                        selectedRow = 5;
                    }
                }
                resetKeyState();
                break;

            case 8192:
                commitInput();
                if ((GameConfig.clientId != 1042) && (GameConfig.clientId != 6029))
                {
                    if (selectedRow < 7)
                    {
                        selectedRow++;
                        if (selectedRow > 6)
                        {
                            selectedRow = 0;
                        }
                    }
                }
                else if (selectedRow < 6)
                {
                    selectedRow++;
                    if (selectedRow > 5)
                    {
                        selectedRow = 0;
                    }
                }
                resetKeyState();
                break;

            case 16384:
                if (selectedRow > 3)
                {
                    selectedRow--;
                }
                break;

            case 32768:
                if (selectedRow > 2)
                {
                    selectedRow++;
                    if (selectedRow > 6)
                    {
                        selectedRow = 6;
                    }
                }
                break;

            case 65536:
            case 262144:
                // Confirm acts on the focused row only while sound is on; when it is off, the
                // press only turns it on again at the end of this case.
                if (GameCanvas.getInstance().isSoundOn())
                {
                    commitInput();
                    if ((GameConfig.clientId != 1042) && (GameConfig.clientId != 6029))
                    {
                        switch (selectedRow)
                        {
                            case 0:
                            case 1:
                                GameCanvas.getInstance().setSoundOn(false);
                                EffectManager.getInstance().openSubMode(ResourceIds.accountInputPrompt, (byte)0);
                                break;

                            case 2:
                                // The token must be 6 to 11 characters long before the auto-login
                                // box toggles; rememberLogin is set on every toggle.
                                if (userToken.length() >= 6 && userToken.length() <= 11)
                                {
                                    rememberLogin = true;
                                    autoLogin = !autoLogin;
                                    break;
                                }
                                showDialog(ResourceIds.passwordLengthError, (byte)-1, (byte)1);
                                break;

                            case 3:
                                // Both the name and the token must be 6 to 11 characters long; a
                                // 5-character name, for example, shows the length error dialog.
                                if (userName.length() >= 6 && userName.length() <= 11 && userToken.length() >= 6 && userToken.length() <= 11)
                                {
                                    submitAccount();
                                    break;
                                }
                                showDialog(ResourceIds.accountLengthError, (byte)-1, (byte)1);
                                break;

                            case 4:
                                GameCanvas.getInstance().setSoundOn(false);
                                EffectManager.getInstance().openSubMode(ResourceIds.passwordHelpPrompt, (byte)4);
                                break;

                            case 5:
                                // Inside this branch the client check is always true, so row 5
                                // opens the register page.
                                if ((GameConfig.clientId != 1042) && (GameConfig.clientId != 6029))
                                {
                                    switchState((byte)9);
                                    break;
                                }
                                switchState((byte)10);
                                break;

                            case 6:
                                GameState2.getInstance().setState((byte)7);
                                DialogManager.getInstance().show((byte)104, texts.get(42), (byte)2);
                                break;

                            default:
                                break;
                        }
                        break;
                    }

                    // For clients 1042 and 6029, row 4 opens the phone register notice and row 5
                    // the DialogManager dialog.
                    switch (selectedRow)
                    {
                        case 0:
                        case 1:
                            GameCanvas.getInstance().setSoundOn(false);
                            EffectManager.getInstance().openSubMode(ResourceIds.accountInputPrompt, (byte)0);
                            break;

                        case 2:
                            if (userToken.length() >= 6 && userToken.length() <= 11)
                            {
                                rememberLogin = true;
                                autoLogin = !autoLogin;
                                break;
                            }
                            showDialog(ResourceIds.passwordLengthError, (byte)-1, (byte)1);
                            break;

                        case 3:
                            if (userName.length() >= 6 && userName.length() <= 11 && userToken.length() >= 6 && userToken.length() <= 11)
                            {
                                submitAccount();
                                break;
                            }
                            showDialog(ResourceIds.accountLengthError, (byte)-1, (byte)1);
                            break;

                        case 4:
                            switchState((byte)10);
                            break;

                        case 5:
                            GameState2.getInstance().setState((byte)7);
                            DialogManager.getInstance().show((byte)104, texts.get(42), (byte)2);
                            break;

                        default:
                            break;
                    }
                    break;
                }
                GameCanvas.getInstance().setSoundOn(true);
                break;

            case 131072:
                // Back closes an open dialog and restores the buttons before it ever leaves the
                // page.
                if (GameCanvas.getInstance().isSoundOn())
                {
                    if (dialog == null)
                    {
                        switchState((byte)2);
                        break;
                    }
                    dialog = null;
                    setButtons((byte)0, (byte)-1, (byte)1);
                    break;
                }
                GameCanvas.getInstance().setSoundOn(true);
                break;

            default:
                break;
        }
    }

    /**
     * Builds the shared form layout first, then sets the security menu icons and wraps the notice
     * to innerWidth minus the title width and 20, so loadInputAssets must come first. Focus starts
     * on row 0.
     */
    private void enterAccountSecurity()
    {
        loadInputAssets();
        rowIcons = new short[]{6, 7, 3};
        StringBuffer buf = new StringBuffer();
        buf.append(ResourceIds.securityNotice);
        textLines = AppContext.wrapText(buf.toString(), innerWidth - GameConfig.titleWidth - 20);
        selectedRow = 0;
        setButtons((byte)0, (byte)-1, (byte)1);
    }

    /**
     * Draws the notice in the upper panel and the menu rows in the lower panel, with the selector
     * moved rowStep per row. Clients 1042 and 6029 draw two rows instead of three.
     */
    private void drawAccountSecurity(Graphics g)
    {
        GameCanvas.getInstance().drawDialogFrame(g, "账号安全");

        int inset = 10;
        ViewFactory.drawPanel(padX + inset, 38 + inset, innerWidth - 2 * inset, panelTop - 2 * inset, ResourceIds.panelColors, true);

        AppContext.drawLines(g, textLines, padX + 2 * inset, 38 + GameConfig.fontHeight,
                panelTop - (GameConfig.fontHeight >> 1), 14676129, 20);

        ViewFactory.drawPanel(padX + inset, panelBottom + inset, innerWidth - 2 * inset, panelHeight - 2 * inset, ResourceIds.panelColors, true);

        Dialog.getInstance().drawSelector(rowX + inset, rowY + (rowStep * selectedRow), rowW - 2 * inset, rowH);

        if ((GameConfig.clientId != 1042) && (GameConfig.clientId != 6029))
        {
            for (int i = 1; i <= 3; i++)
            {
                levelIcon.draw(g, rowIcons[i - 1], 0, rowCells.getCell(i, 1).getX(), rowCells.getCell(i, 1).getY());
            }
        }
        else
        {
            for (int i = 1; i <= 2; i++)
            {
                levelIcon.draw(g, rowIcons[i - 1], 0, rowCells.getCell(i, 1).getX(), rowCells.getCell(i, 1).getY());
            }
        }
    }

    /**
     * Rows 0 to 2 wrap. Confirm opens sub modes 2, 3 and 4 with sound turned off and returns at
     * once; back goes to the grid. While sound is off, a press only turns it on.
     */
    private void handleAccountMenuInput()
    {
        switch (GameCanvas.getInstance().getReleasedBits())
        {
            case 4096:
                selectedRow--;
                if (selectedRow < 0)
                {
                    selectedRow = 2;
                }
                break;

            case 8192:
                selectedRow++;
                if (selectedRow > 2)
                {
                    selectedRow = 0;
                }
                break;

            case 65536:
            case 262144:
                if (GameCanvas.getInstance().isSoundOn())
                {
                    switch (selectedRow)
                    {
                        case 0:
                            GameCanvas.getInstance().setSoundOn(false);
                            EffectManager.getInstance().openSubMode(ResourceIds.securityInputPrompt, (byte)2);
                            return;

                        case 1:
                            GameCanvas.getInstance().setSoundOn(false);
                            EffectManager.getInstance().openSubMode(ResourceIds.securityQueryPrompt, (byte)3);
                            return;

                        case 2:
                            GameCanvas.getInstance().setSoundOn(false);
                            EffectManager.getInstance().openSubMode(ResourceIds.passwordHelpPrompt, (byte)4);
                            return;

                        default:
                            return;
                    }
                }
                GameCanvas.getInstance().setSoundOn(true);
                break;

            case 131072:
                if (GameCanvas.getInstance().isSoundOn())
                {
                    switchState((byte)2);
                    break;
                }
                GameCanvas.getInstance().setSoundOn(true);
                break;

            default:
                break;
        }
    }

    /**
     * Lays out one cellTable row per server name in GameConfig.itemNames, each fontHeight + 6
     * pixels tall, and sets skillNames to the status texts. maxChars becomes the number of rows
     * that fit, (mp - 92) / (fontHeight + 6): 11 for a 320-pixel screen and a 14-pixel font. With
     * no servers, only the right button shows.
     */
    private void enterServerList()
    {
        GameConfig.skillNames = ResourceIds.statusTexts;
        itemCount = (short)GameConfig.itemNames.length;
        int x = 36;
        int y = 58;
        short w = (short)(GameConfig.hp - (x << 1));
        totalHeight = (short)(itemCount * (GameConfig.fontHeight + 6));
        weights = new short[itemCount];
        // For zero items the loop body never runs, so 100 / itemCount is not evaluated; with 3
        // items each row gets weight 33.
        for (short i = 0; i < itemCount; i++)
        {
            weights[i] = (short)(100 / itemCount);
        }
        cellTable = new CellTable((short)x, (short)y, w, totalHeight, itemCount, (short)1, weights, new short[]{100});
        characterCount = itemCount;
        selectedRow = 0;
        maxChars = (byte)((GameConfig.mp - 38 - 20 - 34) / (GameConfig.fontHeight + 6));
        if (itemCount > 0)
        {
            setButtons((byte)0, (byte)-1, (byte)1);
        }
        else
        {
            setButtons((byte)-1, (byte)-1, (byte)1);
        }
    }

    /**
     * Draws up to maxChars rows, clipped to the list area. Row i shows item i + baseIndex, where
     * baseIndex is the scroll offset selectedRow, or 0 when every item fits. Items with itemFlags
     * set use other colours and may show a status label for level 1, 2 or 3 at the right edge. The
     * scroll bar spans characterCount - maxChars + 1 positions.
     */
    private void drawServerList(Graphics g)
    {
        GameCanvas.getInstance().drawDialogFrame(g, texts.get(44));
        int inset = 10;
        ViewFactory.fillPanel(20, 38 + inset, GameConfig.hp - 4 * inset, GameConfig.mp - 30 - 38 - 30, ResourceIds.panelColors, true);

        int y = 0;
        int fontH = 0;
        int x = 10;
        int h = 2;

        ViewFactory.setClip(20, 48, GameConfig.hp - 40, GameConfig.mp - 38 - 34 - 20);

        short totalChars = maxChars;
        short baseIndex = selectedRow;

        // Example: with 4 items and maxChars 11, four rows are drawn starting from item 0.
        if (totalChars > characterCount)
        {
            totalChars = characterCount;
            baseIndex = 0;
        }

        for (int i = 0; i < totalChars; i++)
        {
            ViewFactory.drawPanel(cellTable.getCell(i + 1, 1).getX(), cellTable.getCell(i + 1, 1).getY(),
                    cellTable.getCell(i + 1, 1).getWidth(), cellTable.getCell(i + 1, 1).getHeight() - 2,
                    new int[]{(i == selectedSlot) ? 11282782 : -16313318, -16313318}, true);

            int fontColor;
            int drawColor;
            if (GameConfig.itemFlags[(i + baseIndex)])
            {
                fontColor = 4336420;
                drawColor = 5030371;
            }
            else
            {
                fontColor = 8288376;
                drawColor = 13092807;
            }

            AppContext.drawOutlined(g, GameConfig.itemNames[(i + baseIndex)], cellTable.getCell(i + 1, 1).getX() + x, cellTable.getCell(i + 1, 1).getY() + h, drawColor, fontColor,
                    20);

            if ((GameConfig.itemLevels[(i + baseIndex)] == 1) && GameConfig.itemFlags[(i + baseIndex)])
            {
                tempColor = ResourceIds.statusColors[0];
                ViewFactory.drawString(GameConfig.skillNames[0], cellTable.getCell(i + 1, 1).getX() + cellTable.getCell(i + 1, 1).getWidth() - x, cellTable.getCell(i + 1, 1).getY(), tempColor,
                        24);
            }
            else if ((GameConfig.itemLevels[(i + baseIndex)] == 2) && GameConfig.itemFlags[(i + baseIndex)])
            {
                tempColor = ResourceIds.statusColors[1];
                ViewFactory.drawString(GameConfig.skillNames[1], cellTable.getCell(i + 1, 1).getX() + cellTable.getCell(i + 1, 1).getWidth() - x, cellTable.getCell(i + 1, 1).getY(), tempColor,
                        24);
            }
            else if ((GameConfig.itemLevels[(i + baseIndex)] == 3) && GameConfig.itemFlags[(i + baseIndex)])
            {
                tempColor = ResourceIds.statusColors[2];
                ViewFactory.drawString(GameConfig.skillNames[2], cellTable.getCell(i + 1, 1).getX() + cellTable.getCell(i + 1, 1).getWidth() - x, cellTable.getCell(i + 1, 1).getY(), tempColor,
                        24);
            }
        }

        int sbX = 20 + GameConfig.hp - 40 - 8;
        int sbY = 48;
        int sbH = GameConfig.mp - 38 - 34 - 20;
        GameCanvas.getInstance().drawScrollBar(g, sbX, sbY, sbY + sbH, 1, characterCount - maxChars + 1, selectedRow);

        ViewFactory.setClip(0, 0, GameConfig.hp, GameConfig.mp);
    }

    /**
     * Server list keys. Down moves the highlight to the last visible row, then scrolls by raising
     * selectedRow up to itemCount - maxChars; up does the reverse. With 8 items and 5 visible
     * rows, offsets 0 to 3 are allowed, and the bottom row then picks item 4 + 3 = 7. Confirm on
     * an item with itemFlags set stores the window position, sets GameConfig.coins to its id,
     * saves it, and passes it to HudController; other items show an error.
     */
    private void handleDebugInput()
    {
        switch (GameCanvas.getInstance().getReleasedBits())
        {
            // The 1 bit toggles SettingsStore.busy and shows its new value in a toast.
            case 1:
                SettingsStore.busy = !SettingsStore.busy;
                GameCanvas.getInstance().showToastMessage(texts.get(45) + SettingsStore.busy);
                break;

            case 4096:
                if (selectedSlot > 0)
                {
                    selectedSlot--;
                }
                else if (selectedRow > 0)
                {
                    selectedRow--;
                }
                break;

            case 8192:
                if (selectedSlot < ((GameConfig.itemFlags.length > maxChars) ? (int)maxChars : GameConfig.itemFlags.length) - 1)
                {
                    selectedSlot++;
                }
                else if (selectedRow < (itemCount - maxChars))
                {
                    selectedRow++;
                }
                break;

            case 65536:
            case 262144:
                if (GameConfig.itemFlags[(selectedSlot + selectedRow)])
                {
                    GameCanvas.getInstance().setMenuActive(true);
                    showDialog(text4, (byte)-1, (byte)-1);

                    if (GameConfig.skillLevels == null)
                    {
                        GameConfig.skillLevels = new byte[2];
                    }
                    GameConfig.skillLevels[0] = (byte)selectedSlot;
                    GameConfig.skillLevels[1] = (byte)selectedRow;
                    GameConfig.coins = GameConfig.itemIds[(selectedSlot + selectedRow)];

                    SettingsStore.saveServiceId(GameConfig.coins);

                    HudController.getInstance().setCharacter(GameConfig.itemIds[(selectedSlot + selectedRow)]);
                }
                else
                {
                    showDialog(text10, (byte)-1, (byte)1);
                    setButtons((byte)-1, (byte)-1, (byte)1);
                }
                break;

            case 131072:
                // Back closes an open dialog first; without one, it returns to the grid and
                // releases GameState2.
                if (dialog == null)
                {
                    switchState((byte)2);
                    GameState2.getInstance().release();
                }
                else
                {
                    dialog = null;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Draws text from digitFont glyph columns that are 8 pixels wide and 15 tall, advancing 9
     * pixels per character. Example: 'c' gives 99 - 48 = 51, which is at least 49, so it draws
     * glyph 12 from source x 96.
     */
    private void drawDigits(Graphics g, String text, int x, int y)
    {
        StringBuffer buf = new StringBuffer(text);
        int clipLeft = -1;

        for (int i = 0; i < buf.length(); i++)
        {
            // '0'-'9' map to glyphs 0-9, 'a'-'z' to glyphs 10-35
            int idx = (buf.charAt(i) - 48);

            if (idx >= 49)
            {
                idx -= 39;
            }

            ViewFactory.drawRegion(digitFont, x, y, idx * 8, 0, 8, 15, 0, 20);
            x += 9;
        }
    }

    /**
     * Writes the current choices into selectedEntry as one-based values and reapplies its part
     * offsets. It then rebuilds the rank descriptions and wraps the help for the focused row into
     * textLines, near footerW wide. When textLines ends up non-null, AppContext is reset.
     */
    public void updateCharacter()
    {
        if (selectedEntry != null)
        {
            selectedEntry.mode = (byte)(genderIdx + 1);
            selectedEntry.classIndex = (byte)(classIdx + 1);
            selectedEntry.rank = (byte)(rankIdx + 1);

            GameCanvas.getInstance().applyPartOffsets(selectedEntry);

            GameCanvas.getInstance().applyExtraOffsets(selectedEntry);

            selectedEntry.setActive(true);
        }

        levelName = genderIdx == 0 ? CharacterEntry.levelName((byte)(rankIdx + 1)) : CharacterEntry.levelName((byte)(rankIdx + 1));

        // levelNameAlt is refreshed only when rank index 1 is chosen.
        if (rankIdx == 1)
        {
            levelNameAlt = (genderIdx == 0) ? CharacterEntry.levelName(rankIdx)
                    : CharacterEntry.levelName((byte)(rankIdx + 1));
        }

        descLine1 = texts.get(46) + levelName + texts.get(47);

        descLine2 = texts.get(48) + levelName + texts.get(49)
                + levelName + texts.get(50);

        descLine3 = texts.get(51) + levelName + texts.get(52)
                + texts.get(53) + texts.get(54) + texts.get(55);

        descLine4 = levelName + texts.get(56) + levelName + texts.get(57);

        // Row 0 gets the name help, row 1 a gender-specific text, row 2 the class help, and row 3
        // one of four descriptions picked by rank. For any other fieldIndex, textLines keeps its
        // old value.
        if (fieldIndex == 0)
        {
            textLines = AppContext.wrapText(ResourceIds.nameHelpText, footerW - 10);
        }
        else if (fieldIndex == 1)
        {
            if (genderIdx == 0)
            {
                textLines = AppContext.wrapText(text13, footerW - 5);
            }
            else
            {
                textLines = AppContext.wrapText(text14, footerW - 5);
            }
        }
        else if (fieldIndex == 2)
        {
            textLines = AppContext.wrapText(ResourceIds.classHelpText, footerW);
        }
        else if (fieldIndex == 3)
        {
            if (rankIdx == 0)
            {
                textLines = AppContext.wrapText(descLine1, footerW);
            }
            else if (rankIdx == 1)
            {
                textLines = AppContext.wrapText(descLine2, footerW);
            }
            else if (rankIdx == 2)
            {
                textLines = AppContext.wrapText(descLine3, footerW);
            }
            else if (rankIdx == 3)
            {
                textLines = AppContext.wrapText(descLine4, footerW);
            }
        }

        if (textLines != null)
        {
            AppContext.reset();
        }
    }

    /**
     * Builds a random preview character, loads the page images, and lays out an 8-row table of
     * equal rows plus the preview and footer areas. It then picks random choices and applies them
     * through updateCharacter. flags must already exist, so ensureBuffer or initItems has to run
     * first.
     */
    private void enterCharacterCreate()
    {
        int id = 0;
        String name = "";
        int score = 0;
        byte classIndex = (byte)MathUtil.randomInt(1, 2);
        int flag = 0;
        byte rank = (byte)MathUtil.randomInt(1, 4);
        byte mode = (byte)MathUtil.randomInt(1, 2);

        selectedEntry = new CharacterEntry();
        setItemFields(selectedEntry, id, name, rank, (short)score, classIndex, (byte)flag, mode);

        GameCanvas.getInstance().applyPartOffsets(selectedEntry);

        GameCanvas.getInstance().applyExtraOffsets(selectedEntry);

        textLines = null;

        fieldIndex = 0;
        flags[1] = 0;
        flags[2] = 0;
        flags[3] = 0;

        // These indices come from the entry's random values, but the randomInt calls at the end
        // replace them before updateCharacter writes them back.
        genderIdx = (byte)(selectedEntry.mode - 1);
        classIdx = (byte)(selectedEntry.classIndex - 1);
        rankIdx = (byte)(selectedEntry.rank - 1);

        setButtons((byte)2, (byte)-1, (byte)1);

        selectedEntry.setState((byte)0, (byte)2, (byte)1);
        selectedEntry.tick(0);
        pendingSave = true;

        decor = ImageCache.createLoader(
                1,
                ImageCache.makeKey(text17, text17),
                text17,
                text17,
                "loading"
        );

        genderIcons = new ResourceLoader[2];

        for (int i = 0; i < genderIcons.length; i++)
        {
            genderIcons[i] = ImageCache.createLoader(
                1,
                ImageCache.makeKey(text18, i + ""),
                text18,
                text18,
                "loading"
            );
        }
        genderIcons[0].setFrame(1);
        genderIcons[1].setFrame(3);

        // decorFrames is indexed by row number: rows 3, 5 and 7 show frames 1, 2 and 3, and index
        // 1 gives frame 0 for the preview header. slotWidths maps fieldIndex 0 to 3 to rows 2, 4,
        // 6 and 8.
        decorFrames = new short[]{0, 0, 0, 1, 0, 2, 0, 3};
        slotWidths = new short[]{2, 4, 6, 8};

        rowSlots = new short[]{4, 6, 8};

        fieldIndex = 0;

        cellIndices = new short[8];

        // Eight equal weights give eight rows of equal height. The table is fontHeight * 8 tall,
        // so each row is about one font height.
        for (int i = 0; i < 8; i++)
        {
            cellIndices[i] = 12;
        }

        // The table starts titleWidth left of the screen centre and reaches to 22 pixels from the
        // right edge.
        short x1 = (short)((GameConfig.hp >> 1) - GameConfig.titleWidth);
        int y1 = 48;
        short w1 = (short)(GameConfig.hp - ((GameConfig.hp >> 1) - GameConfig.titleWidth) - 20 - 2);
        short h1 = (short)(GameConfig.fontHeight * 8);

        cellTable = new CellTable(x1, (short)y1, w1, h1, (short)8, (short)1,
                cellIndices, new short[]{100});

        cellW = cellTable.getCell(1, 1).getWidth();
        cellH = cellTable.getCell(1, 1).getHeight();

        contentX = 20;
        contentY = cellTable.getCell(1, 1).getY();
        contentW = 85;
        contentH = (short)(cellTable.getCell(8, 1).getY() - contentY);

        // The footer starts 8 pixels below row 8 and ends 42 pixels above the bottom. footerW is
        // row 8's right edge less 24, measured from x 0.
        footerH = GameConfig.mp - 34 - 8 - (cellTable.getCell(8, 1).getY() + cellTable.getCell(8, 1).getHeight() + 8);
        footerW = cellTable.getCell(8, 1).getX() + cellTable.getCell(8, 1).getWidth() - 20 - 4;
        footerY = cellTable.getCell(8, 1).getY() + cellTable.getCell(8, 1).getHeight() + 8;

        genderIdx = (byte)MathUtil.randomInt(0, 2);
        classIdx = (byte)MathUtil.randomInt(0, 2);
        rankIdx = (byte)MathUtil.randomInt(0, 4);
        updateCharacter();
    }

    /**
     * Drops the creation page's images, layout tables and text, zeroes the preview and footer
     * areas, and clears the nickname. enterPlayerSetup calls it, so creation data is gone when the
     * list opens.
     */
    private void clearCharacterCreate()
    {
        decor = null;
        genderIcons = null;
        decorFrames = null;
        slotWidths = null;
        rowSlots = null;
        cellIndices = null;

        textLines = null;

        contentX = 0;
        contentY = 0;
        contentH = 0;
        contentW = 0;

        footerH = 0;
        footerW = 0;
        footerY = 0;

        getInstance().nickname = "";
    }

    /**
     * Draws the creation page. An 8-row panel shows a label decor on rows 3, 5 and 7 and value
     * boxes on the even rows. The focused row gets a highlight and animated arrows. Then come the
     * preview box with the character and the footer with the wrapped help.
     */
    private void drawCharacterCreate(Graphics g)
    {
        GameCanvas.getInstance().drawDialogFrame(g, texts.get(58));

        ViewFactory.setClip(0, 0, GameConfig.hp, GameConfig.mp - 38);

        int inset = 15;

        ViewFactory.drawPanel(inset, cellTable.getCell(1, 1).getY(), GameConfig.hp - 2 * inset, cellTable.getCell(1, 1).getHeight() * 8 + 4, ResourceIds.panelColors, true);

        byte rowHeight = GameConfig.fontHeight;

        for (int row = 1; row <= 8; row++)
        {
            if ((row % 2) == 0)
            {
                if (row == 2)
                {
                    ViewFactory.drawPanel(cellTable.getCell(row, 1).getX() + 2, cellTable.getCell(row, 1).getY() - 4 - 1, cellTable.getCell(row, 1).getWidth() - 4, rowHeight + 2, ResourceIds.rowColors, true);
                }
                else
                {
                    ViewFactory.drawPanel(cellTable.getCell(row, 1).getX() + 2, cellTable.getCell(row, 1).getY(), cellTable.getCell(row, 1).getWidth() - 4, rowHeight, ResourceIds.rowColors, true);
                }

                // Every value row except the name row gets static step arrows, frames 0 and 2 of
                // genderIcons[0], set in by iconInsetX from each end.
                if (row != 2)
                {
                    genderIcons[0].draw(g, 0, 0, cellTable.getCell(row, 1).getX() + 2 + iconInsetX,
                            cellTable.getCell(row, 1).getY() + (rowHeight >> 1));

                    genderIcons[0].draw(g, 2, 0, cellTable.getCell(row, 1).getX() + cellTable.getCell(row, 1).getWidth() - iconInsetX - 2,
                            cellTable.getCell(row, 1).getY() + (rowHeight >> 1));
                }
            }
            else if (((row % 2) == 1) && (row != 1))
            {
                decor.draw(g, decorFrames[row], 0, cellTable.getCell(row, 1).getX() + 2, cellTable.getCell(row, 1).getY() + 1);
            }

            if (row == 2)
            {
                ViewFactory.drawTextBox(nickname, cellTable.getCell(row, 1).getX(), cellTable.getCell(row, 1).getY(),
                        cellTable.getCell(row, 1).getX(), cellTable.getCell(row, 1).getY() - 4,
                        cellTable.getCell(row, 1).getWidth(), cellTable.getCell(row, 1).getHeight(), (short)0, 5030371);
            }
            else if (row == 4)
            {
                // The counter, such as 2/2 or 3/4, is drawn right-aligned on the label row above
                // the value.
                ViewFactory.drawString((genderIdx + 1) + "/2",
                        cellTable.getCell(row - 1, 1).getX() + cellTable.getCell(row - 1, 1).getWidth(), cellTable.getCell(row - 1, 1).getY(), 5030371,
                        24);

                ViewFactory.drawTextBox((genderIdx == 0) ? GameConfig.menuLabelB : GameConfig.menuLabelA, cellTable.getCell(row, 1).getX(), cellTable.getCell(row, 1).getY(),
                        cellTable.getCell(row, 1).getX(), cellTable.getCell(row, 1).getY(),
                        cellTable.getCell(row, 1).getWidth(), cellTable.getCell(row, 1).getHeight(), (short)0, 5030371);
            }
            else if (row == 6)
            {
                ViewFactory.drawString((classIdx + 1) + "/2",
                        cellTable.getCell(row - 1, 1).getX() + cellTable.getCell(row - 1, 1).getWidth(), cellTable.getCell(row - 1, 1).getY(), 5030371,
                        24);

                ViewFactory.drawTextBox((classIdx == 0) ? AppState.firstClassName : AppState.secondClassName, cellTable.getCell(row, 1).getX(), cellTable.getCell(row, 1).getY(),
                        cellTable.getCell(row, 1).getX(), cellTable.getCell(row, 1).getY(),
                        cellTable.getCell(row, 1).getWidth(), cellTable.getCell(row, 1).getHeight(), (short)0, 5030371);
            }
            else if (row == 8)
            {
                ViewFactory.drawString((rankIdx + 1) + "/4",
                        cellTable.getCell(row - 1, 1).getX() + cellTable.getCell(row - 1, 1).getWidth(), cellTable.getCell(row - 1, 1).getY(), 5030371,
                        24);

                ViewFactory.drawTextBox((genderIdx == 0) ? CharacterEntry.levelName((byte)(rankIdx + 1)) :
                        CharacterEntry.levelName((byte)(rankIdx + 1)), cellTable.getCell(row, 1).getX(), cellTable.getCell(row, 1).getY(),
                        cellTable.getCell(row, 1).getX(), cellTable.getCell(row, 1).getY(),
                        cellTable.getCell(row, 1).getWidth(), cellTable.getCell(row, 1).getHeight(), (short)0, 5030371);
            }
        }

        for (int i = 0; i < 4; i++)
        {
            if (fieldIndex == i)
            {
                // The name row's highlight sits 5 pixels higher and is 2 pixels taller, matching
                // the panel drawn 5 pixels up for that row.
                if (i == 0)
                {
                    ViewFactory.drawPanel(cellTable.getCell(slotWidths[fieldIndex], 1).getX() + 3, cellTable.getCell(slotWidths[fieldIndex], 1).getY() - 3 - 2,
                            cellTable.getCell(slotWidths[fieldIndex], 1).getWidth() - 6, rowHeight + 2,
                            new int[]{6184704, 14008832}, false);
                }
                else
                {
                    ViewFactory.drawPanel(cellTable.getCell(slotWidths[fieldIndex], 1).getX() + 3, cellTable.getCell(slotWidths[fieldIndex], 1).getY(),
                            cellTable.getCell(slotWidths[fieldIndex], 1).getWidth() - 5, rowHeight,
                            new int[]{6184704, 14008832}, false);
                }

                // The focused value row also draws genderIcons[0] and [1] at their current frames,
                // over the static arrows.
                if (i != 0)
                {
                    genderIcons[0].draw(g, cellTable.getCell(slotWidths[fieldIndex], 1).getX() + 2 + iconInsetX,
                            cellTable.getCell(slotWidths[fieldIndex], 1).getY() + (rowHeight >> 1));

                    genderIcons[1].draw(g, cellTable.getCell(slotWidths[fieldIndex], 1).getX() + cellTable.getCell(slotWidths[fieldIndex], 1).getWidth() - iconInsetX - 2,
                            cellTable.getCell(slotWidths[fieldIndex], 1).getY() + (rowHeight >> 1));
                }
            }
        }

        // The preview box is half the inner panel width less 20 pixels. The character is drawn at
        // its horizontal centre, three quarters of contentH down plus 5.
        int boxW = ((GameConfig.hp - 2 * inset) >> 1) - 20;

        int boxX = contentX;

        int boxY = contentY + 5;
        int lineH = GameConfig.fontHeight + 4;

        ViewFactory.drawPanel(boxX, boxY - 2, boxW,
                rowHeight + 2, ResourceIds.rowColors, true);

        decor.draw(g, decorFrames[1], 0, boxX + (boxW >> 1) - 15, boxY);

        ViewFactory.fillRect(boxX + 5, boxY + lineH, contentW - 10, contentH - 35, 137247);

        if (selectedEntry != null) selectedEntry.draw(g, contentX + (contentW >> 1), contentY + ((contentH >> 1) + (contentH >> 2)) + 5);

        ViewFactory.drawPanel(contentX - 1, footerY, footerW, footerH, ResourceIds.panelColors, true);
        ViewFactory.drawPanel(inset, footerY, GameConfig.hp - 2 * inset, footerH, ResourceIds.panelColors, true);

        AppContext.drawLines(g, textLines, contentX + 2, footerY, footerH - 8, 14676129, 20);

        ViewFactory.setClip(0, 0, GameConfig.hp, GameConfig.mp);
    }

    /**
     * Creation keys. While pendingSave is set, the 1 bit opens the name form, up and down move
     * fieldIndex between 0 and 3 without wrapping, and left and right cycle the focused choice. A
     * second switch handles confirm and back, and the 262144 key, which opens the name form from
     * the name row.
     */
    private void handleCharacterCreateInput()
    {
        // The preview character animates every frame, whether or not choice input is active.
        if (selectedEntry != null) selectedEntry.update();

        if (pendingSave)
        {
            switch (GameCanvas.getInstance().getReleasedBits())
            {
                case 1:
                    GameCanvas.getInstance().setSoundOn(false);
                    EffectManager.getInstance().buildForm((byte)19);
                    break;

                case 4096:
                    if (fieldIndex > 0)
                    {
                        fieldIndex--;
                    }
                    updateCharacter();
                    break;

                case 8192:
                    if (fieldIndex < 3)
                    {
                        fieldIndex++;
                    }
                    updateCharacter();
                    break;

                // Left and right change only the focused choice; on the name row they only refresh
                // the help text.
                case 16384:
                    if (fieldIndex == 1)
                    {
                        genderIdx--;

                        if (genderIdx < 0)
                        {
                            genderIdx = 1;
                        }
                    }
                    else if (fieldIndex == 2)
                    {
                        classIdx--;

                        if (classIdx < 0)
                        {
                            classIdx = 1;
                        }
                    }
                    else if (fieldIndex == 3)
                    {
                        rankIdx--;

                        if (rankIdx < 0)
                        {
                            rankIdx = 3;
                        }
                    }
                    updateCharacter();
                    break;

                case 32768:
                    if (fieldIndex == 1)
                    {
                        genderIdx++;

                        if (genderIdx > 1)
                        {
                            genderIdx = 0;
                        }
                    }
                    else if (fieldIndex == 2)
                    {
                        classIdx++;

                        if (classIdx > 1)
                        {
                            classIdx = 0;
                        }
                    }
                    else if (fieldIndex == 3)
                    {
                        rankIdx++;

                        if (rankIdx > 3)
                        {
                            rankIdx = 0;
                        }
                    }
                    updateCharacter();
                    break;

                default:
                    break;
            }
        }

        switch (GameCanvas.getInstance().getReleasedBits())
        {
            case 65536:
                if (dialog == null)
                {
                    if (GameCanvas.getInstance().isSoundOn())
                    {
                        // On the name row, an empty nickname opens the name form. A set nickname
                        // starts the game with the choices and the slot from flags[0] and shows a
                        // progress dialog.
                        if (fieldIndex == 0)
                        {
                            if (nickname.equals(""))
                            {
                                GameCanvas.getInstance().setSoundOn(false);
                                EffectManager.getInstance().buildForm((byte)19);
                                break;
                            }

                            HudController.getInstance().openMenu((byte)6);
                            HudController.getInstance().startGame(nickname,
                                    genderIdx, rankIdx, classIdx, getInstance().flags[0]);

                            GameCanvas.getInstance().setMenuActive(true);
                            showDialog(getInstance().text5, (byte)-1, (byte)-1);
                            break;
                        }

                        if ((fieldIndex != 1) && (fieldIndex != 2) && (fieldIndex != 3))
                        {
                            break;
                        }

                        // On any other row, an empty nickname stops choice input by clearing
                        // pendingSave and shows a dialog with left and right buttons.
                        if (nickname.equals(""))
                        {
                            pendingSave = false;

                            showDialog(getInstance().text6, (byte)0, (byte)1);
                            break;
                        }

                        HudController.getInstance().openMenu((byte)6);
                        HudController.getInstance().startGame(nickname,
                                genderIdx, rankIdx, classIdx, getInstance().flags[0]);
                        GameCanvas.getInstance().setMenuActive(true);
                        showDialog(getInstance().text5, (byte)-1, (byte)-1);
                        break;
                    }
                    GameCanvas.getInstance().setSoundOn(true);
                    break;
                }

                // With a dialog open, confirm closes it, turns choice input back on, opens the
                // name form and sets tasks through activateTasks.
                if (GameCanvas.getInstance().isSoundOn())
                {
                    pendingSave = true;
                    dialog = null;

                    GameCanvas.getInstance().setMenuActive(false);

                    GameCanvas.getInstance().setSoundOn(false);
                    EffectManager.getInstance().buildForm((byte)19);

                    activateTasks((byte)13);

                    setButtons((byte)2, (byte)-1, (byte)1);
                    break;
                }
                GameCanvas.getInstance().setSoundOn(true);
                break;

            case 131072:
                if (GameCanvas.getInstance().isSoundOn())
                {
                    if (dialog == null)
                    {
                        // Back without a dialog returns to the character list. pendingCreate is
                        // still set, so switchState keeps selectedSlot.
                        switchState((byte)12);
                        break;
                    }
                    pendingSave = true;
                    dialog = null;

                    setButtons((byte)2, (byte)-1, (byte)1);
                    break;
                }
                GameCanvas.getInstance().setSoundOn(true);
                break;

            case 262144:
                if (fieldIndex == 0)
                {
                    GameCanvas.getInstance().setSoundOn(false);
                    EffectManager.getInstance().buildForm((byte)19);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Scrolls textLines up by one pixel per frame once holdTimer has run out, but only when the
     * lines are taller than listHeight. The wrap test reduces to -listScrollOffset being at least
     * the text height: with 5 lines of 14 pixels, the offset resets to listHeight once it reaches
     * -70.
     */
    private void scrollList(int elapsed)
    {
        if (textLines != null && textLines.length * GameConfig.fontHeight > listHeight)
        {
            if (holdTimer > 0)
            {
                holdTimer -= elapsed;
            }
            else
            {
                listScrollOffset--;

                if (-listScrollOffset >= listHeight + (textLines.length * GameConfig.fontHeight - listHeight))
                {
                    listScrollOffset = listHeight;
                }
            }
        }
    }

    /**
     * Resets the list flags, the combo counters and errorShown, then picks the slot shown first.
     * characters must be non-null when this runs.
     */
    public void resetSession()
    {
        listState = 0;
        cheatDone = false;
        cheatA = 0;
        cheatB = 0;
        cheatState = 0;
        errorShown = false;

        if ((CharacterEntry)characters.get(new Integer(SettingsStore.byteSetting)) == null)
        {
            byte[] prios;

            // fall back to the first other slot that holds a character
            if (SettingsStore.byteSetting == 0)
            {
                prios = new byte[]{1, 2};
            }
            else if (SettingsStore.byteSetting == 1)
            {
                prios = new byte[]{0, 2};
            }
            else
            {
                prios = new byte[]{0, 1};
            }

            // Example: stored slot 1 is empty while slots 0 and 2 are filled, so prios is {0, 2}
            // and slot 0 is chosen.
            boolean found = false;

            for (byte i = 0; i < prios.length; i++)
            {
                if (characters.containsKey(new Integer(prios[i])))
                {
                    selectedSlot = (short)prios[i];
                    found = true;
                    break;
                }
            }

            if (!found)
            {
                selectedSlot = 0;
            }
            return;
        }

        // The stored slot is used as is when it holds a character.
        selectedSlot = (short)SettingsStore.byteSetting;
    }

    private void clearItems()
    {
        characters = null;
    }

    /**
     * Steps the combo one state per call. In state 0, cheatA and cheatB rise each frame, B once
     * more on the first frame, so after three frames they are 3 and 4 and the state becomes 1.
     * States 1 to 4 then bring them to -1 and 0 over four frames, and state 5 resets everything
     * and clears cheatDone.
     */
    private void updateCombo()
    {
        if (cheatState == 5)
        {
            cheatState = 0;
            cheatA = 0;
            cheatB = 0;
            cheatDone = false;
        }
        else if (cheatState == 0)
        {
            cheatA++;
            cheatB++;

            if (cheatA == 1)
            {
                cheatB += 1;
            }

            if (cheatA == 3)
            {
                cheatState = 1;
            }
        }
        else if (cheatState == 1)
        {
            cheatState = 2;
            cheatA -= 4;
            cheatB -= 3;
        }
        else if (cheatState == 2)
        {
            cheatState = 3;
            cheatA -= 1;
            cheatB -= 1;
        }
        else if (cheatState == 3)
        {
            cheatState = 4;
            cheatB -= 1;
        }
        else if (cheatState == 4)
        {
            cheatState = 5;
            cheatA += 1;
            cheatB += 1;
        }
    }

    private void enterPlayerSetup()
    {
        clearCharacterCreate();

        layoutPanels();
    }

    /**
     * Nests three tables. frameCells splits the screen from y 10 into rows weighted 14, 76 and 10.
     * selectionCells splits the middle row into a slot row (45) over an info row (55), with
     * columns 2, 32, 32, 32, 2, of which columns 2 to 4 are the three slots. infoCells splits the
     * info row, less an 8-pixel gap on each side, into four label and value rows at 30 to 70.
     */
    private void layoutPanels()
    {
        int cols = 1;
        int rows = 3;
        int margin = 10;

        frameCells = new CellTable((short)margin, (short)margin, (short)(GameConfig.hp - 2 * margin),
                GameConfig.mp, (short)rows, (short)cols, new short[]{14, 76, 10},
                new short[]{100});

        int gap = 8;

        short px = (short)(frameCells.getCell(2, 1).getX() + gap);
        short py = frameCells.getCell(2, 1).getY();
        short pw = (short)(frameCells.getCell(2, 1).getWidth() - 2 * gap);
        short ph = frameCells.getCell(2, 1).getHeight();

        selectionCells = new CellTable(px, py, pw, ph, (short)2, (short)5, new short[]{45, 55},
                new short[]{2, 32, 32, 32, 2});

        short qx = (short)(selectionCells.getCell(2, 1).getX() + gap);
        short qy = selectionCells.getCell(2, 1).getY();
        short qw = (short)(selectionCells.getCell(2, 1).getWidth() + selectionCells.getCell(2, 2).getWidth()
                + selectionCells.getCell(2, 3).getWidth() + selectionCells.getCell(2, 4).getWidth() + selectionCells.getCell(2, 5).getWidth() - 2 * gap);
        short qh = (short)(selectionCells.getCell(2, 1).getHeight() - 2 * gap);

        infoCells = new CellTable(qx, qy, qw, qh, (short)4, (short)2, new short[]{23, 23, 23, 23},
                new short[]{30, 70});
    }

    /**
     * Draws the three slot boxes, each existing character in its slot, and the name, score, level
     * and mode of the selected character. It ends by calling setSelected, so the buttons follow
     * selectedSlot every frame.
     */
    private void drawPlayerSetup(Graphics g)
    {
        GameCanvas.getInstance().drawDialogFrame(g, texts.get(61));

        int inset = 8;

        short x1 = (short)(frameCells.getCell(2, 1).getX() + inset);
        short y1 = (short)(frameCells.getCell(2, 1).getY() - 3);
        short w1 = (short)(frameCells.getCell(2, 1).getWidth() - 2 * inset);
        frameCells.getCell(2, 1).getHeight();

        // Each slot box is 90 percent as wide and 70 percent as tall as its cell, centred; a 60 by
        // 40 cell gives a 54 by 28 box inset 3 and 6 pixels. The box of selectedSlot gets a
        // different colour.
        short w3 = (short)(selectionCells.getCell(1, 2).getWidth() * 90 / 100);
        short h3 = (short)(selectionCells.getCell(1, 2).getHeight() * 70 / 100);

        short x3 = (short)(selectionCells.getCell(1, 2).getX() + (selectionCells.getCell(1, 2).getWidth() - w3) / 2);
        short y3 = (short)(selectionCells.getCell(1, 2).getY() + (selectionCells.getCell(1, 2).getHeight() - h3) / 2);

        ViewFactory.drawPanel(x1, y1, w1, selectionCells.getCell(1, 2).getHeight(), ResourceIds.panelColors, true);

        ViewFactory.drawPanel(x3, y3, w3, h3,
                new int[]{(selectedSlot == 0) ? 3177103 : 137247, 137247}, true);

        short w7 = (short)(selectionCells.getCell(1, 3).getWidth() * 90 / 100);
        short h7 = (short)(selectionCells.getCell(1, 3).getHeight() * 70 / 100);

        ViewFactory.drawPanel((short)(selectionCells.getCell(1, 3).getX() + (selectionCells.getCell(1, 3).getWidth() - w7) / 2),
                (short)(selectionCells.getCell(1, 3).getY() + (selectionCells.getCell(1, 3).getHeight() - h7) / 2), w7, h7,
                new int[]{(selectedSlot == 1) ? 3177103 : 137247, 137247}, true);

        short w8 = (short)(selectionCells.getCell(1, 4).getWidth() * 90 / 100);
        short h8 = (short)(selectionCells.getCell(1, 4).getHeight() * 70 / 100);

        ViewFactory.drawPanel((short)(selectionCells.getCell(1, 4).getX() + (selectionCells.getCell(1, 4).getWidth() - w8) / 2),
                (short)(selectionCells.getCell(1, 4).getY() + (selectionCells.getCell(1, 4).getHeight() - h8) / 2), w8, h8,
                new int[]{(selectedSlot == 2) ? 3177103 : 137247, 137247}, true);

        ViewFactory.fillPanel(
                selectionCells.getCell(2, 1).getX(),
                selectionCells.getCell(2, 1).getY(),
                (short)(selectionCells.getCell(2, 1).getWidth() + selectionCells.getCell(2, 2).getWidth()
                + selectionCells.getCell(2, 3).getWidth() + selectionCells.getCell(2, 4).getWidth()
                + selectionCells.getCell(2, 5).getWidth()), (short)(selectionCells.getCell(2, 1).getHeight() - 2 * inset - 3), ResourceIds.panelColors, true);

        for (byte i = 0; i < 3; i++)
        {
            // Each entry's drawX and drawY are stored before it is drawn, 20 pixels below its slot
            // cell's top.
            CharacterEntry ch = (CharacterEntry)characters.get(new Integer(i));

            if (ch != null)
            {
                ch.drawX = selectionCells.getCell(1, i + 2).getX();
                ch.drawY = (short)(selectionCells.getCell(1, i + 2).getY() + 20);

                ch.draw(g, (int)ch.drawX, (int)ch.drawY);
            }
        }

        CharacterEntry ch = (CharacterEntry)characters.get(new Integer(selectedSlot));

        if (ch != null)
        {
            g.setColor(8142636);

            String nameText = ch.name;
            short scoreVal = ch.score;

            String levelText = CharacterEntry.levelName(ch.rank);

            String modeText = (ch.mode == 1) ? GameConfig.menuLabelB : GameConfig.menuLabelA;

            String[] labels = {texts.get(62), texts.get(63), texts.get(64), texts.get(65)};
            String[] values = {nameText, "" + scoreVal, levelText, modeText};

            for (int i = 0; i < labels.length; i++)
            {
                ViewFactory.drawTextBox(labels[i], infoCells.getCell(1 + i, 1).getX(), infoCells.getCell(1 + i, 1).getY(),
                        infoCells.getCell(1 + i, 1).getX(),
                        infoCells.getCell(1 + i, 1).getY() + 4, infoCells.getCell(1 + i, 1).getWidth(),
                        infoCells.getCell(1 + i, 1).getHeight(), (short)0, 5030371);
                // Every value box uses the first row's size and is at least fontHeight - 1 tall.
                ViewFactory.drawPanel(infoCells.getCell(1 + i, 2).getX(), infoCells.getCell(1 + i, 2).getY() + 6,
                        infoCells.getCell(1, 2).getWidth(), (infoCells.getCell(1, 2).getHeight() - 13 < GameConfig.fontHeight) ? (GameConfig.fontHeight - 1) :
                            (infoCells.getCell(1, 2).getHeight() - 13), new int[]{137247}, true);
                ViewFactory.drawTextBox(values[i], infoCells.getCell(1 + i, 2).getX(),
                        infoCells.getCell(1 + i, 2).getY(),
                        infoCells.getCell(1 + i, 2).getX(),
                        infoCells.getCell(1 + i, 2).getY() + 3, infoCells.getCell(1 + i, 2).getWidth(),
                        infoCells.getCell(1 + i, 2).getHeight(), (short)0, 5030371);
            }

            // Without a pointer, text9 is drawn below the info rows; drawButtons draws the same
            // text in place of the middle button.
            if (!GameCanvas.getInstance().hasPointer)
            {
                ViewFactory.drawString(texts.get(9), GameConfig.hp / 2,
                        infoCells.getCell(4, 1).getHeight() + infoCells.getCell(4, 1).getY(),
                        16711680, 17);
            }
        }

        setSelected(selectedSlot);

        GameCanvas.getInstance().clearScreen();
    }

    /**
     * Character list keys. The 2048 and 524288 releases open DialogManager dialog 100 with text0
     * and the selected character's name. 4096 and 8192 set SettingsStore.testMode to true and
     * false with a toast. Left and right cycle slots 0 to 2. Confirm enters a filled slot or
     * starts creation in an empty one. Back closes a dialog or returns to the server list.
     */
    private void handleServerSelect()
    {
        switch (GameCanvas.getInstance().getReleasedBits())
        {
            case 2048:
            case 524288:
                if (characters.containsKey(new Integer(selectedSlot)))
                {
                    GameState2.getInstance().setState((byte)7);
                    DialogManager.getInstance().show((byte)100, new StringBuffer().append(text0)
                            .append(((CharacterEntry)characters.get(new Integer(selectedSlot))).name).append(" ？").toString(),
                            (byte)2);
                }
                break;

            case 4096:
                SettingsStore.testMode = true;
                GameCanvas.getInstance().showToastMessage("HTTP连接");
                break;

            case 8192:
                SettingsStore.testMode = false;
                GameCanvas.getInstance().showToastMessage("SOCKET连接");
                break;

            case 16384:
                selectedSlot--;

                if (selectedSlot < 0)
                {
                    selectedSlot = 2;
                }

                selectEntry(selectedSlot);
                break;

            case 32768:
                selectedSlot++;

                if (selectedSlot > 2)
                {
                    selectedSlot = 0;
                }

                selectEntry(selectedSlot);
                break;

            case 65536:
            case 262144:
                if (dialog == null)
                {
                    if ((characters != null) && characters.containsKey(new Integer(selectedSlot)))
                    {
                        // Entering with a character: a progress dialog shows, ViewManager is
                        // unloaded, HUD menu 7 gets the character id, and ViewManager is loaded
                        // again. The chosen slot is saved only when it differs from the stored
                        // one.
                        GameCanvas.getInstance().setMenuActive(true);
                        showDialog(text7, (byte)-1, (byte)-1);
                        ViewManager.getInstance().unload();
                        // a character entered before (back to login) is not the one entered now
                        Avatar.player = null;
                        HudController.getInstance().openMenu((byte)7);
                        HudController.getInstance().setItem(((CharacterEntry)characters.get(new Integer(selectedSlot))).id);
                        ViewManager.getInstance().load();

                        pendingCreate = false;

                        if (selectedSlot != SettingsStore.byteSetting)
                        {
                            SettingsStore.saveByteSetting((byte)selectedSlot);
                        }
                        break;
                    }

                    // An empty slot starts creation there: the slot goes into flags[0], and
                    // pendingCreate keeps selectedSlot through switchState.
                    flags[0] = (byte)selectedSlot;
                    pendingCreate = true;
                    getInstance().switchState((byte)13);
                }
                break;

            case 131072:
                if (dialog == null)
                {
                    pendingCreate = false;

                    switchState((byte)3);

                    // characters is cleared after the page change, so the server list starts
                    // without a table; initItems makes a new one.
                    clearItems();
                }
                else
                {
                    dialog = null;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows a progress dialog, records the slot in flags[0] and sends the character id to
     * HudController. selectedSlot must hold a character, because its entry is read without a
     * check.
     */
    public void confirmCharacter()
    {
        GameCanvas.getInstance().setMenuActive(true);
        showDialog(text1, (byte)-1, (byte)-1);
        flags[0] = (byte)selectedSlot;
        HudController.getInstance().setCharacter(((CharacterEntry)characters.get(new Integer(selectedSlot))).id);
    }

    /**
     * Selects the slot and updates the buttons. A filled slot restarts the combo sequence from
     * state 0; an empty one sets listState to 2.
     */
    public void selectEntry(short index)
    {
        setSelected(index);

        if (characters != null && characters.containsKey(new Integer(index)))
        {
            if (listState == 2)
            {
                listState = 3;
            }
            cheatDone = true;
            cheatA = 0;
            cheatB = 0;
            cheatState = 0;
        }
        else
        {
            listState = 2;
        }
    }

    /**
     * A filled slot shows buttons 0, 3 and 1; an empty slot, or a missing or empty table, shows 2
     * on the left and 1 on the right.
     */
    public void setSelected(short slot)
    {
        selectedSlot = slot;

        if (characters != null && !characters.isEmpty() && characters.containsKey(new Integer(slot)))
        {
            setButtons((byte)0, (byte)3, (byte)1);
        }
        else
        {
            setButtons((byte)2, (byte)-1, (byte)1);
        }
    }

    /**
     * Reloads the shared button images first if they are gone, as after release. buttonStates must
     * already exist, so init has to run before the first call.
     */
    public void setButtons(byte left, byte mid, byte right)
    {
        if (GameCanvas.getInstance().buttonImages == null)
        {
            GameCanvas.getInstance().loadButtonImages();
        }

        buttonStates[0] = left;
        buttonStates[1] = mid;
        buttonStates[2] = right;
    }

    /**
     * Draws each button whose index is not -1. A label wider than twice titleWidth stretches its
     * capsule by the excess: with titleWidth 12, a 30-pixel label adds 6. The left button sits at
     * x 6 and the right one is placed from the right edge, so it grows leftward. The middle one is
     * drawn only with a pointer; without one, drawRetryHint draws text instead.
     */
    private void drawButtons(byte[] actions)
    {
        ViewFactory.setClip(0, 0, GameConfig.hp, GameConfig.mp);

        int offsetX = 6;
        // All buttons share one row, fontHeight + 10 pixels above the bottom of the screen.
        short srcY = (short)(GameConfig.mp - (GameConfig.fontHeight + 6) - 4);

        if (actions[0] != -1)
        {
            short x1 = (short)GameConfig.menuFont.stringWidth(BUTTON_LABELS[actions[0]]);
            int extra1 = 0;

            if (x1 > ((GameConfig.titleWidth) << 1))
            {
                extra1 = x1 - ((GameConfig.titleWidth) << 1);
            }

            ViewFactory.drawCapsule(GameCanvas.getInstance().buttonImages[3], GameCanvas.getInstance().buttonImages[2],
                    offsetX, srcY, extra1, 20);
            ViewFactory.drawString(BUTTON_LABELS[actions[0]], offsetX + 18, srcY + 2, 10474624, 0, 20);
        }

        if (actions[1] != -1)
        {
            short x2 = (short)GameConfig.menuFont.stringWidth(BUTTON_LABELS[actions[1]]);

            if (GameCanvas.getInstance().hasPointer)
            {
                int extra = 0;

                if (x2 > ((GameConfig.titleWidth) << 1))
                {
                    extra = x2 - ((GameConfig.titleWidth) << 1);
                }

                ViewFactory.drawCapsule(GameCanvas.getInstance().buttonImages[2],
                        null, (GameConfig.hp - 50) / 2, srcY, extra, 20);
                ViewFactory.drawString(BUTTON_LABELS[actions[1]], (GameConfig.hp - 50) / 2 + 14, srcY + 2,
                        16711680, 0, 20);
            }
            else
            {
                drawRetryHint();
            }
        }

        if (actions[2] != -1)
        {
            short x3 = (short)GameConfig.menuFont.stringWidth(BUTTON_LABELS[actions[2]]);
            int extra2 = 0;

            if (x3 > ((GameConfig.titleWidth) << 1))
            {
                extra2 = x3 - ((GameConfig.titleWidth) << 1);
            }

            short srcX = (short)(GameConfig.hp - 7 - (GameCanvas.getInstance().buttonImages[2].getWidth() << 1) - extra2);

            ViewFactory.drawCapsule(GameCanvas.getInstance().buttonImages[2], GameCanvas.getInstance().buttonImages[3], srcX, srcY, extra2, 20);

            ViewFactory.drawString(BUTTON_LABELS[actions[2]], srcX + 13, srcY + 2, 10474624, 0, 20);
        }
    }

    /**
     * When errorShown is set, the canvas's clearScreen runs first; text9 is then drawn at the
     * bottom centre.
     */
    private void drawRetryHint()
    {
        if (errorShown)
        {
            GameCanvas.getInstance().clearScreen();
        }
        ViewFactory.setColor(16711680);
        ViewFactory.drawString(text9, GameConfig.hp / 2, GameConfig.mp - 3, 16711680, 33);
    }

    /**
     * Ignored while a dialog is open. Only indices 0 to 9 are typed, and the key state is cleared
     * after each typed key.
     */
    private void pollKeys()
    {
        if (dialog != null) return;

        byte index = GameCanvas.getInstance().keyIndexForWord();

        if ((index != -1) && (index <= 9))
        {
            applyKey((int)index);
            GameCanvas.getInstance().clearKeyState();
        }
    }

    /**
     * Shows a progress dialog, opens HUD menu 3 and connects with the typed name and token, using
     * mode 3 for clients 1042 and 6029 and mode 1 otherwise.
     */
    private void submitAccount()
    {
        GameCanvas.getInstance().setMenuActive(true);
        showDialog(text3, (byte)-1, (byte)-1);
        HudController.getInstance().openMenu((byte)3);

        if ((GameConfig.clientId == 1042) ||
            (GameConfig.clientId == 6029))
        {
            HudController.getInstance().connect(userName, userToken, (byte)3);
        }
        else
        {
            HudController.getInstance().connect(userName, userToken, (byte)1);
        }
    }

    /**
     * Makes the same connection as submitAccount, but only when a stored name exists; otherwise a
     * dialog with a right button is shown.
     */
    private void submitLogin()
    {
        if (SettingsStore.userName != null)
        {
            GameCanvas.getInstance().setMenuActive(true);
            showDialog(text3, (byte)-1, (byte)-1);
            HudController.getInstance().openMenu((byte)3);

            if ((GameConfig.clientId == 1042) ||
                (GameConfig.clientId == 6029))
            {
                HudController.getInstance().connect(userName, userToken, (byte)3);
            }
            else
            {
                HudController.getInstance().connect(userName, userToken, (byte)1);
            }
        }
        else
        {
            showDialog(text3, (byte)-1, (byte)1);
        }
    }

    /**
     * Sets the same four tasks, 1, 4, 5 and 6, on TaskManager for any mode.
     */
    private void activateTasks(byte mode)
    {
        TaskManager.getInstance().setTask(1);
        TaskManager.getInstance().setTask(4);
        TaskManager.getInstance().setTask(5);
        TaskManager.getInstance().setTask(6);
    }

    /**
     * Drops the splash, loading and grid images and tables, together with the saved login names.
     * Afterwards drawForm falls back to the typed fields, and the grid needs initScroller and
     * initLoadingData before it can draw again.
     */
    private void clearScreenAssets()
    {
        loadingBar = null;
        logo = null;
        splash = null;
        loadingDots = null;
        arrowButtons = null;
        menuItems = null;
        leftPositions = null;
        rightPositions = null;
        iconIds = null;
        headerItem = null;
        animPanel2 = null;
        animPanel = null;
        leftIndices = null;
        rightIndices = null;
        GameState.getInstance().savedName = null;
        GameState.getInstance().savedPassword = null;
        titleImage = null;
        footerImage = null;
        cursorIcon = null;
    }
}
