/*
 * Holds a very large set of shared fields behind a lazily created singleton. getInstance builds a
 * GameState on its first call. The constructor itself stores the new object in the static ins, so
 * the result of new is never used directly. Instance fields start at Java defaults except those
 * given field initializers or set in the constructor. Static fields belong to the class and keep
 * their values across any later construction, except level, which every constructor call resets to
 * 1. Every field except ins is public, so any code may read or replace them.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class GameState{
   /**
    * The singleton slot. The constructor assigns it as its last step, so any later new GameState()
    * replaces the object that getInstance returns from then on.
    */
   private static GameState ins;

   /**
    * pageIndex and pageTotal are set to 0 explicitly, which is the same as the int default.
    */
   public int pageIndex = 0;

   public int pageTotal = 0;

   public short viewX;

   public short viewY;

   public short viewWidth;

   public short viewHeight;

   public short boxWidth;

   public short boxHeight;

   public Hashtable items;
   public String[] choices;

   public boolean isLocked;

   public boolean isDirty;

   /**
    * The six byte fields from gridCellW to iconGap start at 16, 16, 16, 40, 16 and 16. Field
    * initializers run before the constructor body, so these values are in place when it starts.
    */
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
    * A static two-byte array, allocated once when the class loads. All instances share it, and
    * constructing another GameState does not recreate it.
    */
   public static byte[] keyBuffer = new byte[2];

   public byte[] buffer;

   public int bufferLength;

   public String label;

   /**
    * Like keyBuffer, this static two-byte array is allocated once per class load and is not reset
    * by the constructor.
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

   /**
    * Static, so its value is shared by every instance and survives the creation of a new
    * singleton.
    */
   public static Object lastAction;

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
    * barMax, barMin, barStep and barSpeed are static and not final, starting at 50, 38, 50 and 30.
    * A write to any of them changes the value for the whole program.
    */
   public static short barMax = 50;

   public static short barMin = 38;

   public static short barStep = 50;

   public static short barSpeed = 30;

   public Hashtable idMap;

   public Hashtable nameMap;

   public CharacterEntry partner;

   public CharacterEntry currentMenu;

   public RouteCalculator petData;

   /**
    * A static array of six ints, all zero at class load, shared by every instance.
    */
   public static int[] statValues = new int[6];

   /**
    * A single Popup created at class load and shared through the class. Popup's own lines and
    * anchor fields are static too, so all popups draw the same content.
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

   public Pawn focusEntity;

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

   /**
    * Static, but the constructor sets it to 1 each time a GameState is built, so creating a new
    * singleton resets it.
    */
   public static byte level;

   public Vector queue;

   public Vector history;

   public Image icon1;

   public Image icon2;

   public Image icon3;

   public Image icon4;

   public Image icon5;

   /**
    * Set to 1 by the constructor rather than by an initializer.
    */
   public int quantity;

   public NoticeEntry noticeDetail;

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

   public CharacterEntry character;

   public Pawn spriteObj;

   public TaskEntry currentTask;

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

   /**
    * Set to 1 by the constructor.
    */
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
    * MODE_0 to MODE_7 are blank finals that the constructor assigns 0 to 7. Java requires every
    * constructor to assign each of them exactly once, so any added constructor must assign them
    * too.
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
    * partOffsets and extraOffsets are static arrays with no initializer, so they stay null until
    * some code assigns them.
    */
   public static int[][][][] partOffsets;

   public static int[][][] extraOffsets;

   /**
    * A static int with a fixed starting value, shared by all instances and never reset by the
    * constructor.
    */
   public static int itemTextColor = 16762219;

   /**
    * The constructor gives each instance a fresh two-element array.
    */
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
    * Like modeQ, modeT, indexH and shortP below, this static field starts at -1 rather than Java's
    * default of 0. Because it is static, a new GameState leaves its current value unchanged.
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

   /**
    * timeB to timeE are static longs starting at -1L, so a value of -1 can be told apart from a
    * real time of zero.
    */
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

   /**
    * The constructor sets this to a fixed string literal for each instance.
    */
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
    * MODE_W and MODE_X are blank finals that the constructor assigns 1 and 2.
    */
   public final byte MODE_W;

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

   /**
    * A blank final that the constructor sets to 100. Like the MODE constants, any constructor must
    * assign it exactly once.
    */
   public final int LIMIT;

   public boolean flagE5;

   /**
    * From here down to useToken, every field is static. Only itemCounts has an initializer, a
    * two-element int array, so the rest start null, zero or false and keep their values across new
    * instances.
    */
   public static Vector allEntries;
   public static int[] categoryCounts;
   public static String[] categoryNames;
   public static int countdownId;
   public static long countdownLength;
   public static long countdownRemaining;
   public static long countdownStart;
   public static String countdownText;
   public static int[] counts;
   public static String exchangeCode;
   public static Object exchangeInfo;
   public static int[] itemCounts = new int[2];
   public static String loginName;
   public static String loginPass;
   public static String loginToken;
   public static Vector mallEntries;
   public static byte[] mallFlags;
   public static short mallId;
   public static String mallName;
   public static String[] mallTags;
   public static String namePrefix;
   public static String pageUrl;
   public static short pendingCount;
   public static Image promptImage;
   public static long serverTime;
   public static int[] slotCountArr;
   public static byte[] slotCounts;
   public static int[] slotItemIds;
   public static boolean socketEnabled;
   public static GridPanel tabButtons;
   public static int[] tabLimits;
   public static int[] thresholds;
   public static String timestampText;
   public static boolean timestampValid;
   public static boolean useMode;
   public static boolean useNotice;
   public static boolean useToken;
   /**
    * From here on, every field is per instance again. Apart from the few that the constructor or
    * an initializer sets, they start at Java defaults.
    */
   public String account;
   public String accountName;
   public String accountPassword;
   public GridPanel actionList;
   public int actionState;
   public Hashtable actionTable;
   public Object activeGame;
   public Vector activityList;
   public boolean addingToStall;
   public Vector allianceList;
   public Hashtable altIndex;
   public Hashtable altItems;
   public Hashtable altItemTable;
   public int amount;
   public String amountText;
   public boolean autoTask;
   public boolean awaitingShop;
   public ResourceLoader backdrop;
   public String[] bagCategories;
   public GridPanel bagGrid;
   public Vector bagItems;
   public Hashtable bagList;
   public CharacterEntry battleInfo;
   public GridPanel bindCursor;
   public Vector blockList;
   public short bonusCount;
   public Hashtable buffTable;
   public Vector buildingEntries;
   public Vector buildings;
   public boolean busy;
   public int busyState;
   public Hashtable cache;
   public Object cachedData;
   public Object cachedLayout;
   public Object cachedTable;
   public Object cacheE;
   public Object cacheF;
   public Object cacheG;
   public boolean canScroll;
   public Vector careerList;
   public int cash;
   public Hashtable categoryData;
   public byte categoryIndex;
   public Hashtable categoryMap;
   public Vector categoryOneItems;
   public Vector categoryRows;
   public ListCursor categoryTabs;
   public Vector categoryTwoItems;
   public byte cellCount;
   public Hashtable characters;
   public boolean chatOpened;
   public int chatPartnerId;
   public int chatScroll;
   public String chatSender;
   public int childIndex;
   public GridPanel choicePanel;
   public Image coinIcon;
   public String[] columnTitles;
   public boolean confirmed;
   public String[] contactNames;
   public int countdown;
   public boolean countdownDone;
   public String countText;
   public int currentCount;
   public Object currentDetail;
   public byte currentMode;
   public byte currentTab;
   public CharacterEntry currentTarget;
   public ListCursor cursor;
   public boolean cursorMarkerShown;
   public Hashtable cursorTable;
   public ListCursor detailCursor;
   public Object detailEntries;
   public GridPanel detailGrid;
   public Object detailIcons;
   public int detailIndex;
   public Object detailLines;
   public int detailScroll;
   public boolean detailShown;
   public int detailState;
   public Object detailText;
   public ListCursor dialogCursor;
   public Object dialogData;
   public byte dialogMode;
   public boolean dialogReady;
   public int dialogState;
   public String dialogTitle;
   public Image digitImage;
   public Hashtable discounts;
   public Image doneImage;
   public int editTarget;
   public ResourceLoader effectLayer;
   public Vector entries;
   public Vector orderRows; // the top-up pages' rows (String[], -16/-15 and the pages after them); entries is the list of the panel on screen
   public Vector entryList;
   public int entryTotal;
   public int entryValue;
   public GridPanel equipCursor;
   public GridPanel equipGrid;
   public byte equipIndex;
   public Hashtable equipped;
   public Hashtable equippedItems;
   public int[][] equipSlots;
   public Hashtable equipTable;
   public GridPanel exchangeGrid;
   public int exchangeLeft;
   public byte exchangeMode;
   public Hashtable exchangeSlots;
   public int exp;
   public short extraCount;
   public Vector extraItems;
   public String extraName;
   public Vector extraRows;
   public short[] fieldMaxLens;
   public String[] fieldValues;
   public Hashtable filterA;
   public String footerText;
   public int frameOffset;
   public int freeSlots;
   public Vector friendList;
   /**
    * The only field in this block with an initializer, so it starts at 1 instead of 0.
    */
   public int friendPage = 1;
   public Vector giftList;
   public int gold;
   public ListCursor gridA;
   public short gridX;
   public short gridY;
   public byte group;
   public String[] groupKeys;
   public Hashtable groupTables;
   public int guildAction;
   public Vector guildEntries;
   public byte guildMode;
   public boolean highlight;
   public byte homeMode;
   public byte iconFrameA;
   public byte iconFrameB;
   public byte iconFrameC;
   public byte iconFrameD;
   public Image iconImage;
   public boolean inDialog;
   public String infoSource;
   public boolean inputLocked;
   public String inputText;
   public Hashtable inventory;
   public boolean isVip;
   public Object itemCache;
   public Hashtable itemData;
   public GridPanel itemGrid;
   public Hashtable itemGroups;
   public Image itemImage;
   public int itemIndex;
   public Hashtable itemMap;
   public int itemOffset;
   public GridPanel itemPanel;
   public Vector itemsA;
   public Vector itemsB;
   public Hashtable itemsByCategory;
   public Hashtable itemsById;
   public Vector itemsC;
   public Vector itemsD;
   public Vector itemsE;
   public Vector itemsF;
   public Vector itemsG;
   public Hashtable itemTable;
   public int itemTotal;
   public boolean keyPressed;
   public String[] kindNames;
   public Hashtable labelMap;
   public long lastAskTime;
   public int lastPingTime;
   public int lastSelect;
   public Object lastTable;
   public String lastText;
   public short lineCount;
   public Object listCache;
   public GridPanel listCursor;
   public Vector listItems;
   public boolean listOpen;
   public boolean locked;
   public int lockState;
   public Hashtable lookup;
   public GridPanel lowerButtons;
   public int lowerCount;
   public Hashtable lowerData;
   public ListCursor mainCursor;
   public GridPanel mainGrid;
   public Hashtable mallCategories;
   public Hashtable mapObjects;
   public Image markImage;
   public Object materialBag;
   public Hashtable materials;
   public Hashtable materialSlots;
   public int maxCount;
   public int maxIndex;
   public short maxLen;
   public int memberId;
   public Vector memberList;
   public String memberName;
   public boolean memberOnline;
   public byte memberRank;
   public Vector menuIds;
   public int menuLevel;
   public Vector messages;
   public short minLen;
   public byte mode;
   public int modeFlag;
   public byte modeIndex;
   public int money;
   public byte msgGroup;
   public Hashtable myTradeItems;
   public Hashtable nameTable;
   public Vector navStack;
   public Vector nearbyList;
   public Vector nearbyPlayers;
   public boolean needsFlush;
   public boolean needsRefresh;
   public boolean needsReset;
   public Hashtable normalIndex;
   public short noticeCount;
   public Hashtable npcs;
   public byte objectCount;
   public int offsetX;
   public int offsetY;
   public boolean optionFlag;
   public byte optionIndex;
   public Vector optionList;
   public String[] orderInfo;
   public String orderNote;
   public String orderTag;
   public Hashtable otherTradeItems;
   public ResourceLoader overlay;
   public Hashtable ownedPets;
   public byte[] ownedSlots;
   public Hashtable pageMap;
   public int pageNumber;
   public Image particles;
   public Vector partyMembers;
   public String password;
   public Hashtable pawns;
   public String payCode;
   public Hashtable pendingEntries;
   public int pendingIndex;
   public String pendingInput;
   public Object pendingItem;
   public Vector pendingItems;
   public Vector pendingList;
   public boolean pendingMap;
   public Object pendingMenu;
   public boolean pendingPaint;
   public boolean pendingRefresh;
   public Object pendingRequest;
   public boolean pendingReset;
   public Vector pendingSlots;
   public int pendingTicks;
   public boolean petActive;
   public GridPanel petCursor;
   public GridPanel petGrid;
   public Vector petItems;
   public Hashtable petMap;
   public boolean petMode;
   public String[] petNames;
   public byte petPanelType;
   public Hashtable pets;
   public Hashtable petsA;
   public Hashtable petsByName;
   public Hashtable petsByType;
   public Hashtable petTable;
   public Hashtable placedObjects;
   public SaveRecord playerItem;
   public String playerName;
   public boolean popupFlag;
   public Image portrait;
   public int posX;
   public int posY;
   public String priceText;
   public GridPanel primaryList;
   public Vector questList;
   public byte questMode;
   public Vector quests;
   public Vector rankingList;
   public boolean ready;
   public Hashtable recordMap;
   public Hashtable records;
   public boolean recordsLoaded;
   public Vector recordStack;
   public boolean refreshPending;
   public Vector requestItems;
   public boolean resetTabs;
   public Object returnData;
   public boolean returnPending;
   public int returnState;
   public Image richText;
   public Pawn routeTarget;
   public Vector rewardList;
   public Vector rows;
   public int rowTopState;
   public byte savedIndex;
   public String savedName;
   public String savedPassword;
   public short savedScrollIndex;
   public short savedScrollTop;
   public int screenMode;
   public int screenTarget;
   public byte screenType;
   public int scrollRow;
   public int scrollStep;
   public ResourceLoader secondaryLayer;
   public GridPanel secondaryList;
   public byte selectedBagSlot;
   public ItemDef selectedBox;
   public byte selectedCell;
   public GameCharacter selectedCharacter;
   public int selectedCommand;
   public GameCharacter selectedEntry;
   public int selectedId;
   public byte selectedIndex;
   public Object selectedItem;
   public int selectedItemId;
   public int selectedPet;
   public int selectedPetId;
   public CharacterEntry selectedPlayer;
   public int selectedSlot;
   public Hashtable sellItems;
   public String[] sendArgs;
   public int sendCount;
   public SessionData session;
   public StatPanel shop;
   public Hashtable shopData;
   public String shopDescription;
   public int shopId;
   public Hashtable shopList;
   public byte shopMode;
   public Vector shopSlots;
   public Hashtable shopTable;
   public boolean showLabel;
   public boolean showPanel;
   public boolean sideOpen;
   public int sidePage;
   public boolean sideSelected;
   public Vector skillBooks;
   public Vector skills;
   public byte[][] slotConfig;
   public int slotCount;
   public byte[][] slotFlags;
   public Image[] slotImages;
   public int slotIndex;
   public Vector slotItems;
   public int slotLimit;
   public String[] slotNames;
   public Hashtable slots;
   public byte[] slotTypes;
   public int[] socketCosts;
   public byte socketItemCount;
   public int sortMode;
   public boolean specialActive;
   public ResourceLoader spriteLayer;
   public int stallCapacity;
   public int stateFlag;
   public StatPanel statPanel;
   public Vector statusList;
   public String statusText;
   public short stockCount;
   public GridPanel storageGrid;
   public Hashtable storageItems;
   public Hashtable storagePages;
   public ListCursor storageTabs;
   public Hashtable subMap;
   public Vector subRows;
   public byte subState;
   public Vector subSubRows;
   public byte tabGroup;
   public byte tabIndex;
   public Hashtable tableR;
   public String[] tabNames;
   public int targetCount;
   public GridPanel targetCursor;
   public int targetId;
   public Object targetInfo;
   public NpcCharacter targetNpc;
   public Vector teamList;
   public Vector teamMembers;
   public byte teamMode;
   public int teleportId;
   public Vector textLines;
   public Hashtable thumbnails;
   public short[][][] tileCache;
   public Object tileData;
   public String titleText;
   public Hashtable tools;
   public Object trackedPath;
   public int tradeAmount;
   public byte tradeMode;
   public int tradePartnerId;
   public byte tradeState;
   public boolean tutorialDone;
   public Hashtable typeMap;
   public byte unbindMode;
   public Hashtable upgradeTable;
   public GridPanel upperButtons;
   public int upperCount;
   public Hashtable upperData;
   public byte upperSelection;
   public String[] upperTabNames;
   public ListCursor upperTabs;
   public Image view;
   public Hashtable viewedEquipment;
   public byte viewMode;
   public boolean waiting;
   public boolean wrapMode;

   /**
    * Sets the defaults that field initializers leave out, then registers this object as the
    * singleton. It reads GameConfig.equipTypes[0], so that array must exist and hold at least one
    * element before the first GameState is built. Otherwise the constructor throws and ins is
    * never set.
    */
   public GameState() {
      this.equipType = GameConfig.equipTypes[0];
      // A fixed starting width of 318, which other code can later change.
      this.maxWidth = 318;
      // Starts at -1, unlike the int default of 0.
      this.selectedIdx = -1;
      this.retryCount = 0;
      // Each instance gets its own TouchState, so replacing the singleton also discards the
      // previous touch state.
      this.touchState = new TouchState();
      // This is the static field, so this line resets it for the whole program on every
      // construction.
      level = 1;
      this.quantity = 1;
      this.stepSize = 1;
      // iFlag, flagP and the later false assignments repeat the boolean default.
      this.iFlag = false;
      this.MODE_0 = 0;
      this.MODE_1 = 1;
      this.MODE_2 = 2;
      this.MODE_3 = 3;
      this.MODE_4 = 4;
      this.MODE_5 = 5;
      this.MODE_6 = 6;
      this.MODE_7 = 7;
      this.urls = new String[] { "http://gmp.i139.cn/bizcontrol/LoginOnlineGame?sender=202&cpId=CP_ID_PLACEHOLDER_1&cpServiceId=SERVICE_ID_PLACEHOLDER_1&fid=1000", "http://gmp.i139.cn/bizcontrol/LoginOnlineGame?sender=202&cpId=CP_ID_PLACEHOLDER_2&cpServiceId=SERVICE_ID_PLACEHOLDER_2&fid=1000" };
      this.nameA = "";
      this.nameB = "";
      this.nameC = "";
      // nameA to nameC start as empty strings while nameD stays null, so code that reads nameD has
      // to handle null.
      this.nameD = null;
      // Starts at -1 instead of the byte default of 0.
      this.modeM = -1;
      this.flagP = false;
      this.isPaused = false;
      this.focusEntity = null;
      this.expText = "\u7ecf\u9a8c\u5269\u4f59\u65f6\u95f4";
      // flagY is the only flag in this run that starts true.
      this.flagY = true;
      this.flagZ = false;
      this.flagA2 = false;
      this.modeV = 0;
      this.MODE_W = 1;
      this.MODE_X = 2;
      this.flagB6 = false;
      this.flagC6 = false;
      this.flagD5 = false;
      // modeY and modeZ start at the same values as MODE_W and MODE_X, and modeAa starts at 0.
      this.modeY = 1;
      this.modeZ = 2;
      this.modeAa = 0;
      this.LIMIT = 100;
      this.flagE5 = false;
      // savedIndex, targetId and selectedPet all start at -1 instead of 0.
      this.savedIndex = -1;
      this.targetId = -1;
      this.selectedPet = -1;
      // Runs last, so the object is reachable through getInstance only after every default above
      // has been set. getInstance depends on this side effect.
      ins = this;
   }

   /**
    * Creates the instance on the first call. Later calls return the same object until some code
    * constructs another GameState, which replaces it.
    */
   public static GameState getInstance() {
      if (ins == null) {
         // The result of new is discarded, because the constructor has already stored itself in
         // ins.
         new GameState();
      }
       return ins;
   }
}
