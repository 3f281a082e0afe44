package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * One shared state object. The constructor registers itself as the instance, so a direct new
 * replaces whatever getInstance returned earlier. Creating a new instance does not reset any
 * static field.
 */
public class GameState{
   private static GameState ins;

   public int pageIndex = 0;

   public int pageTotal = 0;

   public short viewX;

   public short viewY;

   public short viewWidth;

   public short viewHeight;

   public short boxWidth;

   public short boxHeight;

   public Vector items;
   public Vector choices;

   public boolean isLocked;

   public boolean isDirty;

   public byte gridCellW = 16;

   public byte gridCellH = 16;

   public byte gridGapX = 16;

   public byte gridGapY = 40;

   public byte iconSize = 16;

   public byte iconGap = 16;

   public byte[] rawData;

   public byte dirFlag;

   public byte phase;

   public Hashtable imageTable;

   public Hashtable spriteTable;

   public Hashtable soundTable;

   public Hashtable frameTable;

   public Hashtable layoutTable;

   public Hashtable textTable;

   public Hashtable colorTable;

   public Hashtable fontTable;

   public Hashtable iconTable;

   public Vector pending;

   /**
    * Static two-byte buffer shared by every instance.
    */
   public static byte[] keyBuffer = new byte[2];

   public byte[] buffer;

   public int bufferLength;

   public String label;

   /**
    * Static two-byte buffer shared by every instance.
    */
   public static byte[] inputBuffer = new byte[2];

   public int sliceCount;

   public int sliceIndex;

   public byte slotType;

   public boolean wasTouched;

   public int moveCount;

   public short[][][] tileMap;

   public short[][] tileFlags;

   public Image[] frames;

   public short[][] tileAttr;

   public Image[] altFrames;

   public short[][] tileAlt;

   public Image[] overlayFrames;

   public byte equipType;

   public ResourceLoader cursorButton;

   public Hashtable cacheA;

   public Hashtable cacheB;

   public Hashtable cacheC;

   public Hashtable cacheD;

   public static int lastAction;

   public ResourceLoader actionButton;

   public static short lastAmount;

   public ResourceLoader okButton;

   public ResourceLoader cancelButton;

   public ResourceLoader backButton;

   public Image backIcon;

   public byte statusCode;

   public Vector menuItems;

   public ResourceLoader upButton;

   public ResourceLoader downButton;

   public ResourceLoader leftButton;

   public ResourceLoader rightButton;

   public ResourceLoader confirmButton;

   public Image titleIcon;

   public ResourceLoader closeButton;

   public Image headerIcon;

   public Image footerIcon;

   public Image leftIcon;

   public Image rightIcon;

   public ResourceLoader helpButton;

   public Hashtable imageCache;

   public Image bgImage;

   public int maxWidth;

   public int[] slotXs;

   public int[] slotYs;

   public int[] slotWs;

   public int[] slotHs;

   public int[] rowWidths;

   /**
    * Mutable statics shared by every instance, starting at 50, 38, 50 and 30.
    */
   public static short barMax = 50;

   public static short barMin = 38;

   public static short barStep = 50;

   public static short barSpeed = 30;

   public Hashtable idMap;

   public Hashtable nameMap;

   public CharacterEntry characterA;

   public CharacterEntry characterB;

   public RouteCalculator routeCalc;

   public static int[] tempColors = new int[6];

   /**
    * One popup created at class load and shared by all instances; its lines and anchor are static
    * within Popup as well.
    */
   public static Popup popup = new Popup();

   public Hashtable textMap;

   public Hashtable keyMap;

   public Hashtable eventMap;

   public boolean isPaused;

   public GridPanel gridPanel;

   public Vector lineList;

   public Vector itemList;

   public GridPanel gridB;

   public SpriteObject sprite;

   public int stepCount;

   public GridPanel gridC;

   public GridPanel gridD;

   public Hashtable roomMap;

   public int selectedIdx;

   public Hashtable groupMap;

   public Hashtable linkMap;

   public int retryCount;

   public Hashtable metaMap;

   public int delayTicks;

   public TouchState touchState;

   public byte lastKey;

   public int frameIndex;

   public String[] nameParts;

   public String[] textParts;

   public byte[] rawBytes;

   public byte level;

   public Vector queue;

   public Vector history;

   public Image icon1;

   public Image icon2;

   public Image icon3;

   public Image icon4;

   public Image icon5;

   public int multiplier;

   public NoticeEntry notice;

   public boolean hasNotice;

   public byte noticeType;

   public boolean noticeShown;

   public Vector pendingA;

   public Vector pendingB;

   public Vector pendingC;

   public Vector pendingD;

   public Vector pendingE;

   public Vector pendingF;

   public Vector pendingG;

   public Vector pendingH;

   public Vector pendingI;

   public Vector pendingJ;

   public Vector pendingK;

   public Vector pendingL;

   public Vector pendingM;

   public Vector pendingN;

   public Vector pendingO;

   public int lastX;

   public byte lastState;

   public Character character;

   public SpriteObject spriteObj;

   public TaskEntry task;

   public ToolEntry tool;

   public byte phase2;

   public Hashtable xMap;

   public Hashtable yMap;

   public int pCount;

   public String titleStr;

   public int rowIndex;

   public int colIndex;

   public byte qMode;

   public byte rMode;

   public int[] gIds;

   public short widthA;

   public short widthB;

   public byte sMode;

   public int sCount;

   public int stepSize;

   public String textA;

   public String textB;

   public byte tMode;

   public byte uMode;

   public byte[] blob;

   public String[] labels;

   public String textC;

   public boolean gFlag;

   public int uCount;

   public boolean hFlag;

   public String textD;

   public String textE;

   public String textF;

   public int vCount;

   public int wCount;

   public byte vMode;

   public String textG;

   public int xPos;

   public int yPos;

   public String textH;

   public byte wMode;

   public byte xMode;

   public int zCount;

   public short nValue;

   public boolean iFlag;

   public byte yMode;

   /**
    * Per-instance blank finals. Each must be assigned exactly once in every constructor, and each
    * equals its own digit.
    */
   public final byte MODE_0;

   public final byte MODE_1;

   public final byte MODE_2;

   public final byte MODE_3;

   public final byte MODE_4;

   public final byte MODE_5;

   public final byte MODE_6;

   public final byte MODE_7;

   public byte modeH;

   public int[][] colorGrid;

   public Image[] images;

   public short[] shortsA;

   public String[] stringsD;

   public int countA;

   public byte modeI;

   public byte modeJ;

   public byte modeK;

   public int countB;

   public int countC;

   /**
    * Both start null.
    */
   public static int[][][][] colorCube;

   public static int[][][] colorSlab;

   public static int defaultColor = 16762219;

   public String[] urls;

   public static String cachedKey;

   public static String cachedValue = "";

   public static boolean loaded;

   public static short loadCount;

   public static String[] keyNames;

   public static byte[] keyBytes;

   public static String keyText;

   public static Vector keyVec;

   public Vector extraA;

   public Vector extraB;

   public Vector extraC;

   public Vector extraD;

   public String nameA;

   public String nameB;

   public String nameC;

   public String nameD;

   public int countE;

   public String[] stringsG;

   public Hashtable mapZ;

   public int countF;

   public byte modeL;

   public byte modeM;

   public boolean flagK;

   public boolean flagL;

   public String textI;

   public String textJ;

   public String textK;

   public String textL;

   public byte modeN;

   public int[] hIds;

   public byte modeO;

   public int[] iIds;

   public byte modeP;

   public int[] jIds;

   public static boolean staticFlagM;

   public String textM;

   public boolean flagN;

   public boolean flagO;

   public boolean flagP;

   /**
    * -1 is the starting value for countG here, and likewise for modeQ, modeT, indexH, shortP and
    * timeB to timeE below.
    */
   public static int countG = -1;

   public static boolean flagQ;

   public static boolean flagR;

   public static byte modeQ = -1;

   public static byte modeR;

   public static String textN = "";

   public static String textO = "";

   public static String textP = "";

   public static String textQ = "";

   public static byte modeS;

   public static String textR = "";

   public static byte modeT = -1;

   public static long timeA;

   public static int indexH = -1;

   public static Image imgM;

   public static Image imgN;

   public static String textS = "";

   public static short shortP = -1;

   public static boolean flagS;

   public static boolean flagT;

   public static String textT = "";

   public static String textU = "";

   public static String textV = "";

   public String[] linesH;

   public String[] linesI;

   public Vector vecE;

   public Vector vecF;

   public Vector vecG;

   public Vector vecH;

   public Hashtable mapA;

   public Hashtable mapB;

   public static long timeB = -1L;

   public static long timeC = -1L;

   public static long timeD = -1L;

   public static long timeE = -1L;

   public static String textW = "";

   public int countI;

   public int countJ;

   public Vector vecI;

   public short shortQ;

   public short shortR;

   public boolean flagU;

   public Painter painter;

   public Vector vecJ;

   public int countK;

   public String expText;

   public String textX;

   public boolean flagV;

   public int countL;

   public byte modeU;

   public Vector vecK;

   public Vector vecL;

   public String textY;

   public String textZ;

   public String textAa;

   public String textAb;

   public short shortS;

   public short shortT;

   public short shortU;

   public String textAc;

   public short shortV;

   public boolean flagW;

   public static long timeF;

   public boolean flagX2;

   public boolean flagY;

   public boolean flagZ;

   public boolean flagA2;

   public Hashtable mapC;

   public GridPanel gridE;

   public byte modeV;

   /**
    * Set once to 1, while the mutable modeY starts at the same value.
    */
   public final byte MODE_W;

   /**
    * Set once to 2, while the mutable modeZ starts at the same value.
    */
   public final byte MODE_X;

   public boolean flagB6;

   public boolean flagC6;

   public boolean flagD5;

   public int countM;

   public GridPanel gridF;

   public Hashtable mapD;

   public byte modeY;

   public byte modeZ;

   public byte modeAa;

   public byte modeAb;

   public final int LIMIT;

   public boolean flagE5;

   public GameState() {
      // equipTypes must hold at least one element, otherwise this throws.
      this.equipType = GameConfig.equipTypes[0];
      this.maxWidth = 318;
      // -1 is the starting value before any index is chosen.
      this.selectedIdx = -1;
      this.retryCount = 0;
      this.touchState = new TouchState();
      this.level = 1;
      this.multiplier = 1;
      this.stepSize = 1;
      this.iFlag = false;
      this.MODE_0 = 0;
      this.MODE_1 = 1;
      this.MODE_2 = 2;
      this.MODE_3 = 3;
      this.MODE_4 = 4;
      this.MODE_5 = 5;
      this.MODE_6 = 6;
      this.MODE_7 = 7;
      // Always exactly two entries.
      this.urls = new String[] { "http://gmp.i139.cn/bizcontrol/LoginOnlineGame?sender=202&cpId=CP_ID_PLACEHOLDER_1&cpServiceId=SERVICE_ID_PLACEHOLDER_1&fid=1000", "http://gmp.i139.cn/bizcontrol/LoginOnlineGame?sender=202&cpId=CP_ID_PLACEHOLDER_2&cpServiceId=SERVICE_ID_PLACEHOLDER_2&fid=1000" };
      this.nameA = "";
      this.nameB = "";
      this.nameC = "";
      // Unlike nameA to nameC, which start as empty strings, nameD starts null.
      this.nameD = null;
      this.modeM = -1;
      this.flagP = false;
      this.isPaused = false;
      this.sprite = null;
      this.expText = "\u7ecf\u9a8c\u5269\u4f59\u65f6\u95f4";
      this.flagY = true;
      this.flagZ = false;
      this.flagA2 = false;
      this.modeV = 0;
      this.MODE_W = 1;
      this.MODE_X = 2;
      this.flagB6 = false;
      this.flagC6 = false;
      this.flagD5 = false;
      this.modeY = 1;
      this.modeZ = 2;
      this.modeAa = 0;
      this.LIMIT = 100;
      this.flagE5 = false;
      // The instance is registered only after every field has been set.
      ins = this;
   }

   public static GameState getInstance() {
      if (ins == null) {
         new GameState();
      }
       return ins;
   }
}
