/*
 * Holds the game's shared global state and fixed data as static fields: display text pulled by
 * index from a localized dictionary, runtime flags, timing values, layout numbers, colors and
 * version strings. Static fields initialize in source order when the class first loads, so each
 * value derived from another field captures that field's value at that moment and is not linked to
 * it afterwards. All the text fields depend on macroDict being built before them.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameConfig {
	/**
	 * 字符串存储字典
	 */
	static LocalizedText macroDict = new LocalizedText("MacroDict.bin");

	public static String menuTag = "3Gmenhu";

	/**
	 * http请求服务器地址
	 */
	public static String serverUrl = "http://mxl.example";

	public static int clientId = 1033;

	public boolean enabled = true;

	public static String partnerName = "partner";

	public static String loginUrl = "203.0.113.26:6102/xj_login/xj_login";

	public static String uploadUrl = "http://203.0.113.26:6102/xj_login/dcnuploadimg.jsp?";

	public static boolean paused = false;

	public static long startTime = 0L;

	public static long lastSaveTime = 0L;

	public static long elapsedTime = 0L;

	public static boolean soundOn = true;

	public static boolean gameOver = false;

	public static boolean pauseRequested = false;

	public static boolean running = true;

	public static boolean hasError = false;

	/**
	 * Copies the value running holds at class load, which is true, and stays independent of it
	 * afterwards; active and ready below work the same way.
	 */
	public static boolean visible = running;

	public static boolean active = running;

	public static boolean ready = running;

	public static byte difficulty = 3;

	public static byte[] slotCounts = {10, 10, 10, 3};

	public static boolean initialized = false;

	public static short[][] spawnPoints = {{2035, 1025}, {2035, 1025}, {2035, 1025}, {2035, 1025}};

	public static short[][] specialPoints = {{2501, 2501}, {2601, 2601}, {2908, 2901}, {2703, 2701}, {2801, 2801}};

	public static short[] screenSize = {352, 1025};

	public static byte menuRows = 6;

	public static boolean loggedIn = false;

	public static boolean musicOn = true;

	public static boolean cheatEnabled = false;

	public static byte frameRate = 30;

	public static String sessionKey;

	/**
	 * System.getProperty returns null when the property is not defined, so this can be null on
	 * devices that do not report a platform.
	 */
	public static final String platform = System.getProperty("microedition.platform");

	/**
	 * When the property is absent the four-character text "null" is stored, so readers always get
	 * a non-null string.
	 */
	public static final String phoneNumber = System.getProperty("PhoneNumber") == null ? "null" : System.getProperty("PhoneNumber");

	public static int selectedIndex = 0;

	/**
	 * Dictionary entries 1 through 66 are read in order by the text fields further down, each by a
	 * fixed index.
	 */
	public static final String loadingText = macroDict.get(0);

	public static String backupServerUrl = "http://mxl.example";

	public static String[] itemNames;

	public static short[] itemIds;

	public static boolean[] itemFlags;

	public static byte[] itemLevels;

	public static String[] skillNames;

	public static byte[] skillLevels;

	public static byte mapWidth;

	public static byte mapHeight;

	public static short bannerHeight;

	public static short mapScale;

	public static int mainColor = 4539717;

	public static byte cursorStyle;

	public static byte fontStyle;

	public static byte fontSize = 8;

	public static short bannerX;

	public static short bannerY;

	public static short bannerWidth;

	public static final byte[] equipTypes = {13, 6, 2};

	public static final int[] bgColors = {11443328, 5050112};

	public static String clientVersion = "2.0.4";

	public static String resourceVersion = "7.0.5";

	public static String buildNumber = "13";

	public static byte spriteScale = 3;

	public static short coins = 0;

	public static byte energy = 0;

	public static short hp;

	public static short mp;

	public static short attack;

	public static byte state;

	public static byte subState;

	public static short timer = 0;

	/**
	 * Sixteen entries where several names repeat, so a name alone does not identify one index.
	 */
	public static final String[] partSlots = {"naked", "hair", "headwear", "equip", "naked", "weapon", "pet", "equipeffect", "equipeffect", "weaponattack", "weaponeffect", "skill", "skill", "naked", "naked", "naked"};
	public static final String menuLabelA = macroDict.get(1);
	public static final String menuLabelB = macroDict.get(2);
	/**
	 * Entries 3 to 8 of the dictionary, in order, giving six items.
	 */
	public static final String[] mainMenu = {
			macroDict.get(3),
			macroDict.get(4),
			macroDict.get(5),
			macroDict.get(6),
			macroDict.get(7),
			macroDict.get(8)};
	public static final String[] subMenu = {macroDict.get(9), macroDict.get(10), macroDict.get(11), macroDict.get(12), macroDict.get(13), macroDict.get(14)};
	public static final String[] optionMenu = {macroDict.get(15), macroDict.get(16), macroDict.get(17), macroDict.get(18), macroDict.get(19), macroDict.get(20)};
	public static Image[] images = null;
	public static final int[] panelColors = {15072766, 15072766, 5038949, 2479584, 9511392, 13972798};
	public static final int[] shadowColors = {0, 6579300};
	/**
	 * Index i from 1 to 5 holds dictionary entry 20 + i, so index 3 reads entry 23.
	 */
	public static final String[] helpTexts = {"", macroDict.get(21), macroDict.get(22), macroDict.get(23), macroDict.get(24), macroDict.get(25)};
	public static final String[] tipTexts = {macroDict.get(26), macroDict.get(27), macroDict.get(28), macroDict.get(29), macroDict.get(30)};
	public static final String[] storyTexts = {macroDict.get(31),
			macroDict.get(32),
			macroDict.get(33),
			macroDict.get(34),
			macroDict.get(35),
			macroDict.get(36),
			macroDict.get(37),
			macroDict.get(38),
			macroDict.get(39),
			macroDict.get(40),
			macroDict.get(41)};
	/**
	 * Indices 5, 6 and 7 all read entry 47, so the entries after them are shifted: index 8 reads
	 * entry 48 and index 11 reads entry 51.
	 */
	public static final String[] errorTexts = {macroDict.get(42), macroDict.get(43), macroDict.get(44), macroDict.get(45), macroDict.get(46), macroDict.get(47), macroDict.get(47), macroDict.get(47), macroDict.get(48), macroDict.get(49), macroDict.get(50), macroDict.get(51)};
	public static final int[] textColors = {15073518, 16742400, 16777215, 827371, 5883392, 16711680, 16711680, 16711680, 16711680, 16711680, 11272192, 15073518, 16711680};
	public static final byte[][] groupIds = {{1}, {2}, {6}, {3, 4, 5, 7, 8, 9, 10, 11}};
	public static short cursorX = 0;
	public static short cursorY = 0;
	public static boolean hintShown = false;
	public static boolean confirmed = false;
	public static int count = 0;
	public static int[] indices;
	public static byte mode = 0;
	/**
	 * Built with MIDP constants face system (0), style plain (0) and size small (8).
	 */
	public static final Font menuFont = Font.getFont(0, 0, 8);
	/**
	 * The cast keeps only the low byte, so a font height above 127 would turn negative.
	 */
	public static final byte fontHeight = (byte) menuFont.getHeight();
	/**
	 * Pixel width of dictionary entry 52 drawn in menuFont, narrowed to a byte the same way as
	 * fontHeight.
	 */
	public static final byte titleWidth = (byte) menuFont.stringWidth(macroDict.get(52));
	public static byte defaultFontSize = 8;
	/**
	 * Takes the value 8 that defaultFontSize has at class load.
	 */
	public static byte menuFontSize = defaultFontSize;
	public static byte lineSpacing = 23;
	/**
	 * Final copy of the starting value 23, which stays fixed when lineSpacing is changed later.
	 */
	public static final byte defaultLineSpacing = lineSpacing;
	public static short rectX;
	public static short rectY;
	public static short rectWidth;
	public static short rectHeight;
	public static int posX;
	public static int posY;
	public static int sizeW;
	public static int sizeH;
	public static final String titleText = macroDict.get(53);
	public static final String okText = macroDict.get(54);
	public static final String cancelText = macroDict.get(55);
	public static final String hintText = macroDict.get(56);
	public static final String promptText = macroDict.get(57);
	public static final String confirmText = macroDict.get(58);
	public static final String backText = macroDict.get(59);
	public static final String nextText = macroDict.get(60);
	public static final String closeText = macroDict.get(61);
	public static final String retryText = macroDict.get(62);
	public static final String exitText = macroDict.get(63);
	public static final String startText = macroDict.get(64);
	public static final String creditText = macroDict.get(65);
	public static String aboutText = macroDict.get(66);
	public static int timeoutMs = 40000;
	public static String lastMessage;
}
