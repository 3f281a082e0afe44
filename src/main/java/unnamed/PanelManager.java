package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * PanelManager keeps the state of whichever panel is open. changeState picks the mode, and most
 * fields below are scratch values that only some modes read or write.
 */
public class PanelManager implements Screen {
    /**
     * The dictionary must stay declared above every label that reads from it. Field initializers
     * run in declaration order, so moving it lower would leave it null when those get calls run.
     */
    final LocalizedText dictionary = new LocalizedText("MenuUIDict.bin");
    public final String ignoreLabel = this.dictionary.get(0);
    public final String label1 = this.dictionary.get(1);
    private final String pathLabel = this.dictionary.get(2);
    public final String deleteNoticeLabel = this.dictionary.get(3);
    public final String refreshStallLabel = this.dictionary.get(4);
    public final String openStallLabel = this.dictionary.get(5);
    private final String cancelLabel = this.dictionary.get(6);
    // 面板的各种文本标签，均从字典中读取
    private final String unknownLabel = this.dictionary.get(7);
    public final String nameLabel = this.dictionary.get(8);
    public final String backText2 = this.dictionary.get(9);
    private final String stateLabel = this.dictionary.get(10);
    private final String genderLabel = this.dictionary.get(11);
    public final String ageLabel = this.dictionary.get(12);
    public final String confirmLabel = this.dictionary.get(13);
    private final String ownerLabel = this.dictionary.get(14);
    private final String ratioLabel = this.dictionary.get(15);
    private final String rankLabel = this.dictionary.get(16);
    private final String thirdFieldLabel = this.dictionary.get(17);
    private final String fourthFieldLabel = this.dictionary.get(18);
    private final String fifthFieldLabel = this.dictionary.get(19);
    private final String attackLabel = this.dictionary.get(20);
    private final String defenseLabel = this.dictionary.get(21);
    private final String speedLabel = this.dictionary.get(22);
    private final String hpLabel = this.dictionary.get(23);
    private final String spiritLabel = this.dictionary.get(24);
    private final String luckLabel = this.dictionary.get(25);
    private final String expLabel = this.dictionary.get(26);
    private final String nextExpLabel = this.dictionary.get(27);
    private final String birthdayLabel = this.dictionary.get(28);
    public final String closeStallLabel = this.dictionary.get(29);
    public final String stallNameLabel = this.dictionary.get(30);
    private final String skillLabel = this.dictionary.get(31);
    private final String moodLabel = this.dictionary.get(32);
    private final String loyaltyLabel = this.dictionary.get(33);
    private final String happinessLabel = this.dictionary.get(34);
    private final String feedLabel = this.dictionary.get(35);
    private final String hungerLabel = this.dictionary.get(36);
    private final String emptyValueText = this.dictionary.get(37);
    private final String bodyLabel = this.dictionary.get(38);
    private final String ratingLabel = this.dictionary.get(39);
    private final String scoreLabel = this.dictionary.get(40);
    private final String honorLabel = this.dictionary.get(41);
    private final String hintText = this.dictionary.get(42);
    private final String duelLabel = this.dictionary.get(43);
    private final String buyText = this.dictionary.get(44);
    private final String duelLossLabel = this.dictionary.get(45);
    private final String duelDrawLabel = this.dictionary.get(46);
    public final String changePriceLabel = this.dictionary.get(47);
    private final String levelPrefix = this.dictionary.get(48);
    private final String countPrefix = this.dictionary.get(49);
    private final String emptyText2 = this.dictionary.get(50);
    public final String removeItemLabel = this.dictionary.get(51);
    public final String label52 = this.dictionary.get(52);
    public final String label53 = this.dictionary.get(53);
    public final String addItemLabel = this.dictionary.get(54);
    public final String label55 = this.dictionary.get(55);
    public final String labelUnbind = this.dictionary.get(56);
    public final String backLabel = this.dictionary.get(57);
    public final String label58 = this.dictionary.get(58);
    public final String label59 = this.dictionary.get(59);
    public final String label60 = this.dictionary.get(60);
    public final String label61 = this.dictionary.get(61);
    public final String useItemLabel = this.dictionary.get(62);
    public final String label63 = this.dictionary.get(63);
    public final String label64 = this.dictionary.get(64);
    public final String label65 = this.dictionary.get(65);
    public final String label66 = this.dictionary.get(66);
    public final String label67 = this.dictionary.get(67);
    public final String actionLabelH2 = this.dictionary.get(68);
    public final String yesText = this.dictionary.get(69);
    public final String label70 = this.dictionary.get(70);
    public final String label71 = this.dictionary.get(71);
    public final String label72 = this.dictionary.get(72);
    public final String labelConfirm = this.dictionary.get(73);
    public final String label74 = this.dictionary.get(74);
    public final String label75 = this.dictionary.get(75);
    public final String label76 = this.dictionary.get(76);
    public final String label77 = this.dictionary.get(77);
    public final String label78 = this.dictionary.get(78);
    public final String label79 = this.dictionary.get(79);
    public final String label80 = this.dictionary.get(80);
    public final String actionLabelU = this.dictionary.get(81);
    public final String label82 = this.dictionary.get(82);
    public final String label83 = this.dictionary.get(83);
    public final String label84 = this.dictionary.get(84);
    public final String actionLabelY = this.dictionary.get(85);
    public final String backText = this.dictionary.get(86);
    public final String sellLabel = this.dictionary.get(87);
    public final String actionLabelAb = this.dictionary.get(88);
    public final String label89 = this.dictionary.get(89);
    public final String label90 = this.dictionary.get(90);
    public final String label91 = this.dictionary.get(91);
    public final String wakeLabel = this.dictionary.get(92);
    public final String label93 = this.dictionary.get(93);
    public final String label94 = this.dictionary.get(94);
    public final String label95 = this.dictionary.get(95);
    public final String label96 = this.dictionary.get(96);
    public final String label97 = this.dictionary.get(97);
    public final String label98 = this.dictionary.get(98);
    public final String label99 = this.dictionary.get(99);
    public final String label100 = this.dictionary.get(100);
    public final String label101 = this.dictionary.get(101);
    public final String label102 = this.dictionary.get(102);
    public final String label103 = this.dictionary.get(103);
    public final String label104 = this.dictionary.get(104);
    public final String label105 = this.dictionary.get(105);
    public final String label106 = this.dictionary.get(106);
    public final String infoTitle = this.dictionary.get(107);
    public final String label108 = this.dictionary.get(108);
    public final String label109 = this.dictionary.get(109);
    public final String label110 = this.dictionary.get(110);
    public final String label111 = this.dictionary.get(111);
    public final String label112 = this.dictionary.get(112);
    public final String label113 = this.dictionary.get(113);
    public final String label114 = this.dictionary.get(114);
    public final String label115 = this.dictionary.get(115);
    public final String label116 = this.dictionary.get(116);
    public final String label117 = this.dictionary.get(117);
    public final String label118 = this.dictionary.get(118);
    public final String label119 = this.dictionary.get(119);
    public final String label120 = this.dictionary.get(120);
    public final String label121 = this.dictionary.get(121);
    public final String label122 = this.dictionary.get(122);
    public final String promoteViceLabel = this.dictionary.get(123);
    public final String label124 = this.dictionary.get(124);
    public final String label125 = this.dictionary.get(125);
    public final String label126 = this.dictionary.get(126);
    public final String demoteLabel = this.dictionary.get(127);
    public final String kickMemberLabel = this.dictionary.get(128);
    public final String upgradeGuildLabel = this.dictionary.get(129);
    public final String sellManyLabel = this.dictionary.get(130);
    public final String guildInviteLabel = this.dictionary.get(131);
    public final String blockLabel = this.dictionary.get(132);
    public final String tradeCountPrompt = this.dictionary.get(133);
    public final String cannotTradeText = this.dictionary.get(134);
    public final String warriorText = this.dictionary.get(135);
    public final String helpText = this.dictionary.get(136);
    public final String mageText = this.dictionary.get(137);
    public final String priestText = this.dictionary.get(138);
    public final String bladeText = this.dictionary.get(139);
    public final String spearText = this.dictionary.get(140);
    public final String bowText = this.dictionary.get(141);
    public final String staffText = this.dictionary.get(142);
    public final String fanText = this.dictionary.get(154);
    public final String petNameLabel = this.dictionary.get(155);
    public final String petFeedLabel = this.dictionary.get(156);
    public final String petEquipLabel = this.dictionary.get(157);
    public final String petKeyLabel = this.dictionary.get(158);
    public final String petSellLabel = this.dictionary.get(159);
    public final String petReleaseLabel = this.dictionary.get(160);
    public final String petTrainLabel = this.dictionary.get(161);
    public final String label162 = this.dictionary.get(162);
    String fallbackText = this.dictionary.get(184);
    String labelB = this.dictionary.get(185);
    String labelC = this.dictionary.get(186);
    public final String assignLabel = this.dictionary.get(196);
    public boolean active = false;
    public boolean dirty;
    public boolean active2;
    public final String switchPetLabel = "\u6362\u9009\u5ba0\u7269";
    public final String renameLabel = "\u5ba0\u7269\u66f4\u540d";
    public final String addEquipLabel = "\u6dfb\u52a0\u88c5\u5907";
    public final String pathSeparator = "/";
    public short selectedIndex;
    public short scrollOffset3;
    public byte visibleRows;
    public byte menuState;
    public byte hungerLevel;
    public byte menuMode;
    private short contentHeight;
    private int scrollOffset;
    private short dragOffset;
    public byte dragState;
    public String emptyText = "";
    public String[] itemNamesA;
    public String[] fieldValues;
    public short itemCount;
    public byte tabState;
    public byte subMode;
    private String infoText;
    public byte mode;
    public byte menuChoice;
    public byte cursorRow;
    public byte detailOffset;
    public boolean paused = false;
    public boolean firstFrame = true;
    public boolean hasItems;
    public ListCursor listPanel = new ListCursor();
    public ScrollBar infoBox;
    private short xLeft;
    private short rowHeight;
    private short listHeight;
    private short listBottom;
    private short infoY;
    private short infoHeight;
    private short titleHeight;
    short detailY;
    public byte tabIndex;
    public int listIndex;
    public GridPanel listCursor;
    private String[] cachedOptions;
    public byte feedTab;
    public String[] menuItems2 = {dictionary.get(168), dictionary.get(169), dictionary.get(170),
            dictionary.get(171), dictionary.get(172)};
    public StatPanel dialog;
    public boolean hasMaterials;
    public byte leftColumnMode;
    public int currentTab;
    public int currentSubTab;
    private CellTable layout;
    private boolean pending;
    public final String durationTitle = "道具时效";
    public final String feedPetLabel = "喂养宠物";
    public final String equipTitle = "解绑装备";
    public final String exchangeLabel = "兑          换";
    public int scrollOffset2;
    private byte[] commandData;
    public SelectionPanel menuPainter;
    public byte returnState;
    public Vector itemList;
    private byte pendingAction;
    private short panelHeight;
    /**
     * These are static, so they are loaded once and shared by every PanelManager.
     */
    public static ResourceLoader[] menuItems = null;
    public static ResourceLoader synthBackground = null;
    public static ResourceLoader buttonImage = null;
    public ResourceLoader[] synthCommandSprites;
    public byte maxVisibleRows;
    private short titleX;
    public String[] fieldLines;
    public String titleText;
    private short rowTop;
    private Image cachedImage;
    private CellTable mainPanel;
    private short cellColumns = 6;
    private short cellRows = 1;
    /**
     * There is one weight per layout column, six in all to match cellColumns, and each set sums to
     * 100. Screens 250 pixels high or less give the second column more room (50 instead of 40).
     */
    private short[] panelWeights = GameConfig.mp <= 250 ? new short[]{10, 50, 15, 15, 0, 10} : new short[]{10, 40, 10, 25, 5, 10};
    private short[] panelSizes = new short[]{1};
    public boolean smeltingStarted = false;
    public ResourceLoader[] inlaySprites;
    private int inlayY;
    public int slotSize = 20;
    private int gapWidth = 3;
    public GridPanel animator;
    private int contentX;
    private int contentY;
    private int contentWidth;
    private int inlayHeight;
    private int gridX;
    private int gridY;
    private int gridWidth;
    private int gridHeight;
    private boolean blocked;
    /**
     * This is static, so the inlay mode is shared by all instances. It picks both the slot rule
     * and the title.
     */
    public static byte inlayMode;
    public int labelOffset;
    int stageIndex;
    private String selectedName = "";
    public String selectedInfo = "";
    public int selectedId;
    private String bgImageName;
    private int infoBoxHeight;
    private int columnOne;
    private int columnTwo;
    private int columnThree;
    private int columnFour;
    public byte selectedCategory;
    public byte selectedGroup;
    public byte itemIndex;
    private int animFrame;
    private short boxX;
    private short boxY;
    private short boxWidth;
    private short boxHeight;
    private byte focusedSection;
    private byte pageOffset;
    private byte pageScroll;
    private byte flagSound;
    private byte flagVibrate;
    private byte equipIndex;
    private byte feedIndex;
    private byte bathIndex;
    private byte flagShowHint;
    private byte levelIndex;
    private byte dressIndex;
    private byte gridRow;
    public byte langIndex;
    private int scrollBase = 0;
    private int scrollLimit2 = 42;
    private int detailHeight = 0;
    short arrowLeftX;
    short arrowRightX;
    short arrowY;
    short rowGap;
    private ResourceLoader[] loadingTabs;
    private short arrowInset = 9;
    int panelY3;
    int headerY;
    int scrollDelta;
    int scrollCurrent;
    int scrollAnchor;
    int listY;
    int scrollOffset4;
    private boolean pendingPopup = false;
    Hashtable entryTable;
    Hashtable altEntryTable;
    private RichText menuLayout;
    private byte listSize;
    public boolean detailVisible;
    public int frameCount;
    private boolean suppressMenu = false;
    private boolean scrollNeeded;
    private boolean compactLayout = false;
    public int currentValue;
    public String selectedSubtitle = "";
    public byte rowCount;
    // Position of the layout, used for initializing the panel position and size
    int panelX;
    int shopPageY1;
    int shopPageY2;
    int shopPageY;
    private String[] getBornEvent;
    private int panelWidth;
    private byte[] cursorPositions;
    public boolean itemUsed;
    short panelTop;
    /**
     * Top edge of the first row in mode -85. Each row there is two font heights tall.
     */
    private int scrollLimit = 42;
    /**
     * Doubled where used: the page strips in mode 60 are 18 pixels wide.
     */
    private short menuItemWidth = 9;
    private int contentTop;
    private int petIconId;
    private int panelY2;
    public GridPanel actionAnim;
    private int listY2;
    public byte moodLevel;
    private byte[] itemIds;
    /**
     * TAB_LIST is an instance constant, not a static one.
     */
    public final byte TAB_LIST = 1;
    public String selectedOwner;
    public String selectedPetName;
    public String selectedPetTag;
    int subTabIndex;
    private boolean hasLevel = false;
    private int scrollStart = 0;
    public GridPanel listGrid;
    public boolean showAll = true;
    public boolean usePetSprite;
    int btnWidth;
    int btnHeight;
    int btnY;
    int actionBtnX;
    int cursorY;
    private short currentPage;
    private byte itemEntryCount;
    private byte skillEntryCount;
    private short maxScroll;
    public byte leftCounter = 0;
    public byte rightCounter = 0;
    /**
     * These static counters are shared by every instance. drawRowsWithHeight adds to them for
     * sub-tab rows and sets them back to zero at its end.
     */
    public static byte leftCount = 0;
    public static byte rightCount = 0;
    private short yTop;
    private short xMid;
    private short yMid;
    private short panelY;
    private short xRight;
    private short yBottom;
    private short xButton;
    private short titleY;
    private int listX;
    private int listWidth;
    private int gridListHeight;
    private short scrollPos;
    private short textWidth;
    private short clipWidth;
    public byte recordCount;
    public String[] labelList;
    public byte[] menuFlags;
    public Hashtable listEntries;
    private Hashtable petEntries;
    private byte[] petPrices;
    private int listCapacity;
    private int listCount;
    public static byte listMode;
    public int selectedSlot;
    public int level = 1;
    private int panelHeight2;
    private int rowsPerPage;
    private int equipDetailY;
    private int detailWidth;
    private int equipDetailHeight;
    private String detailText;

    public byte stageCount;
    // State that the menus, dialogs and packet handlers keep on the panel.
    public String playerName;
    public int[] materialFlags = new int[5];
    public byte pendingMaterialSlot;
    public StatPanel inventoryPanel;
    public short stallItemCount;
    public boolean skillTipShown;
    public boolean inSubMenu;
    public Object pendingEntry;
    public byte menuCategory;
    public int menuTargetId;
    public boolean needsRefresh;
    public boolean awaitingReply;
    public boolean isBusy;
    public int pendingNumber;
    public int pendingCount;
    public boolean menuOpen;
    public byte[] quickSlots;
    public byte selectedCell;
    public boolean assigning;
    public boolean shopOpen;
    private static PanelManager instance;

    public PanelManager() {
        instance = this;
    }

    // Made on first use: grids and the trade windows ask for the panel state before any panel opened.
    public static PanelManager getInstance() {
        if (instance == null) {
            instance = new PanelManager();
        }
        return instance;
    }

    public void init() {
        this.commandData = new byte[3];
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void release() {
        this.active = false;
        this.menuPainter = null;
    }

    /**
     * Closes this panel's own layer; returnState holds its code, 3 or 9.
     */
    public void close() {
        GameState2.getInstance().setState((int) this.returnState);
    }

    /**
     * Sets the three soft-key codes that paint passes to drawSoftKeys.
     */
    public void layoutRows(int first, int second, int third) {
        if (GameCanvas.getInstance().buttonImages == null) {
            GameCanvas.getInstance().loadButtonImages();
        }

        this.commandData[0] = (byte) first;
        this.commandData[1] = (byte) second;
        this.commandData[2] = (byte) third;
    }

    /**
     * Id of the cell selected in the panel's grid, the key of its record in the item tables.
     */
    public int getSelectedId() {
        return this.listCursor.getCellIndex();
    }

    /**
     * Re-reads the selected stat-panel cell after the server replaced the table shown on this page.
     */
    public void updateInventory(Hashtable table, int page) {
        if (this.dialog != null && this.dialog.getPage() == page) {
            this.setSelectedEntry(table, this.dialog.getIndex());
            this.applyFilter(table, this.dialog.getIndex());
        }
    }

    /**
     * Shows another player's items in the stat-panel cells of mode -6.
     */
    public void showStorage(Hashtable items) {
        if (this.menuMode == -6 && this.dialog != null) {
            this.setSelectedEntry(items, this.dialog.getIndex());
            this.applyFilter(items, this.dialog.getIndex());
        }
    }

    public void refreshRecords() {
        Hashtable records = GameState.getInstance().pets;
        this.itemCount = (short) (records == null ? 0 : records.size());
        this.adjustScroll(this.itemCount, this.getSelectedIndex(), (short) this.visibleRows);
        this.layoutRows(1, this.itemCount > 0 ? 4 : 100, 2);
    }

    /**
     * Shows the list just read (23840) on the text page -26: each row's tab, name, price and text.
     */
    public void rebuildBag() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < GameState.getInstance().bagItems.size(); i++) {
            MallEntry e = (MallEntry) GameState.getInstance().bagItems.elementAt(i);
            text.append(GameState.getInstance().bagCategories[e.group]).append("：").append(e.itemName).append(' ')
                    .append(e.price).append("点\n").append(e.desc).append('\n');
        }
        GameState.getInstance().infoSource = text.toString();
        ActionManager.getInstance().sendRequest((byte) -26, AppState.quickMenuItems[0]);
    }

    /**
     * Closes both panel layers (3 and 9).
     */
    public void closeAll() {
        GameState2.getInstance().setState(3);
        GameState2.getInstance().setState(9);
    }

    /**
     * Shows the first mall tab (mode -11): count cells over items, and the soft keys of the cell.
     */
    public void openShop(Hashtable items, int count) {
        GameState.getInstance().lowerButtons.setCount(count);
        this.loadItemGroup(0);
        this.applyFilter(items, GameState.getInstance().lowerButtons.getCellIndex());
    }

    // Stall (-72/-35): recounts the items on the stall and redraws its grid.
    public void refreshStall() {
        this.stallItemCount = (short) (GameState.getInstance().shopList == null ? 0 : GameState.getInstance().shopList.size());
        this.refreshGrid();
    }

    // The stall grid's cell tip and soft keys follow GameState.shopList again.
    public void refreshGrid() {
        this.listCursor.updateTip(GameState.getInstance().shopList);
        this.applyFilter(GameState.getInstance().shopList, this.listCursor.getCellIndex());
    }

    public void refreshFriendList() {
        this.setItems(GameState.getInstance().listItems, true);
    }

    /**
     * A chat link of kind 2 or more carries its own text after "[" (up to "]"); it is shown in a box.
     */
    public void showLink(String link) {
        int end = link.indexOf("]");
        new MessageBox(this.label110, 0, this.menuMode);
        MessageBox.getInstance().setText(link.substring(link.indexOf("[") + 1, end > 0 ? end : link.length()));
    }

    public byte getState() {
        return this.menuMode;
    }

    private void commitTabs() {
        this.listPanel.changed = false;
    }


    // Switches the panel to the given mode and sets up its lists and layout.
    public void changeState(byte mode, String text) {
        // The caller's text is stored before the switch. Case -16 later replaces it with its own
        // dictionary entry.
        this.emptyText = text;

        // These resets run for every mode, including ones the switch does not handle, so an
        // unknown mode still clears the chat cursor and text layout.
        visibleRows = GameConfig.mapWidth;
        pending = false;
        GameCanvas.getInstance().barVisible = false;

        menuState = 0;

        GameCanvas.getInstance().selectedTab = 0;
        GameCanvas.getInstance().selectedSide = 0;
        AppContext.reset();

        // This is the default row layout. Cases that need a different one call layoutRows again
        // after it, and the later call wins.
        layoutRows(1, 100, 2);

        switch (mode) {
            case -91: {
                // menuItems and menuIds are created together, and only when menuItems is null.
                // An existing menuItems vector keeps its current ids vector.
                if (GameState.getInstance().menuItems == null) {
                    GameState.getInstance().menuItems = new Vector(1);
                    GameState.getInstance().menuIds = new Vector(1);
                }

                this.setList(GameState.getInstance().menuItems, 0, 38);

                // The shorter layout is used only when there is at least one entry. An empty
                // list keeps the default from above.
                if (GameState.getInstance().menuItems.size() > 0) {
                    layoutRows(1, 26, 2);
                }

                break;
            }
            case -90: {
                new MessageBox(ResourceIds.dialogFrame, 0,
                        mode);
                MessageBox.getInstance().setText(GameConfig.aboutText);
                MessageBox.getInstance().setParams(1, 100, 2);
                break;
            }
            case -89: {
                this.resetState2();

                this.fieldValues = AppContext.wrapText(dictionary.get(153), AppContext.getWidth() - 20);
                this.initLayout2();

                GameState.getInstance().textLines = new Vector(ResourceIds.introLines.length);
                String[] newPlayerData = new String[ResourceIds.introLines.length];
                for (int i1 = 0; i1 < ResourceIds.introLines.length; i1++) {
                    newPlayerData[i1] = ResourceIds.introLines[i1];
                    GameState.getInstance().textLines.addElement(newPlayerData[i1]);
                }

                // Every wrapped line becomes a visible row. The byte cast keeps only the low 8
                // bits, so this relies on fewer than 128 lines.
                this.itemCount = (short) GameState.getInstance().textLines.size();
                this.visibleRows = (byte) this.itemCount;

                layoutRows(1, 0, 2);
                break;
            }
            case -88: {
                AppState.splashImage = ImageCache.load("guide", "ui");
                layoutRows(1, 100, 100);
                break;
            }
            case -87: {
                this.resetState2();

                this.fieldValues = AppContext.wrapText(dictionary.get(152), AppContext.getWidth() - 20);
                this.initLayout2();

                GameState.getInstance().textLines = new Vector(ResourceIds.helpLines.length);
                String[] newPlayerData = new String[ResourceIds.helpLines.length];

                for (int i1 = 0; i1 < ResourceIds.helpLines.length; i1++) {
                    newPlayerData[i1] = ResourceIds.helpLines[i1];
                    GameState.getInstance().textLines.addElement(newPlayerData[i1]);
                }

                this.itemCount = (short) GameState.getInstance().textLines.size();
                this.visibleRows = (byte) this.itemCount;

                layoutRows(1, 0, 2);
                break;
            }
            case -86: {
                layoutRows(1, 16, 2);
                break;
            }
            case -85: {
                this.setPageIndexOther((short) 0);
                // Each row here takes two line heights. For example, with screenHeight 320 and
                // lineHeight 16, (320-38-34-20-16+4)/32 = 216/32 = 6 rows.
                this.visibleRows = (byte) ((GameConfig.mp - 38 - 34 - 20 - GameConfig.fontHeight + 4)
                        / (GameConfig.fontHeight << 1));
                break;
            }
            case -84: {
                StringBuffer aboutInfo = new StringBuffer();

                aboutInfo.append(
                        "\u5f00\u53d1\u5546\uff1aExampleSoft;\n" // 开发商
                                + "\u5ba2\u670d\u7535\u8bdd\uff1a4000000000;\n" // 客服电话
                                + "\u5ba2\u670d\u90ae\u7bb1\uff1asupport@mail.example;\n" // 客服邮箱
                                + "\u5b98\u7f51\uff1awww.game.example;\n" // 官网
                                + "\u5ba2\u670dQQ\uff1a100000000\uff1b\n"); // 客服QQ
                // The box sits 20 px from the left and 48 px from the top. Its width is
                // screenWidth-40, so 200 on a 240 px screen, and its height is screenHeight-72.
                this.infoBox = new ScrollBar(aboutInfo.toString(), 10 * 2,
                        24 * 2, GameConfig.hp - (10 * 4),
                        GameConfig.mp - 38 - 34, 0x4cc1e3, (byte) 0);
                layoutRows(1, 100, 2);

                break;
            }
            case -81:
                this.loadPetData();
                this.initListView();
                break;
            case -72:
            case -35: {
                // the screen comes again (its mode still shown) after each change and with the bag of the tab asked (advanceTab): that
                // tab stays chosen and a focused strip keeps the keys; opened anew it starts on the first tab
                boolean strip = this.menuMode == mode && this.tabIndex == 1;
                this.listIndex = this.menuMode == mode ? this.listIndex : 0;
                this.initLayout();
                this.listPanel.select((byte) this.listIndex, strip);

                // Modes -72 and -35 share initLayout. Only -72 moves focus to the upper list and
                // resets stageIndex to 0, while -35 keeps the stageIndex of 2 that initLayout
                // leaves.
                if (mode == -72) {
                    this.listCursor.setActive(true);
                    GameState.getInstance().lowerButtons.setActive(false);
                    this.tabIndex = 0;
                }
                if (strip) {
                    this.listCursor.setActive(false);
                    GameState.getInstance().lowerButtons.setActive(false);
                    this.tabIndex = 1;
                }

                break;
            }
            case -55: {
                this.initPages();
                break;
            }
            case -51: {
                this.selectEntry(text);
                break;
            }
            case -50: {
                this.refreshInfo();
                break;
            }
            case -48: {
                this.resetState2();
                this.hasItems = false;
                this.feedTab = 0;
                GameCanvas.getInstance().setMenuActive(true);
                HudController.getInstance().requestList((byte) 1, -1);

                // Any style other than 1 falls back to the default tabs.
                if (Avatar.player.style == 0) {
                    this.cachedOptions = ResourceIds.defaultTabs;
                } else if (Avatar.player.style == 1) {
                    this.cachedOptions = ResourceIds.altTabs;
                } else {
                    this.cachedOptions = ResourceIds.defaultTabs;
                }

                this.listPanel
                        .setup((short) 4, (short) 38, (short) ResourceIds.panelWidth, (short) 22,
                                this.cachedOptions, (byte) this.currentSubTab);
                this.listPanel.wrap = true;
                this.initLayout2();
                break;
            }
            case -44: {
                this.resetScroll();

                // itemCount is replaced only when the list has entries. With a null or empty list,
                // the previous count stays and the default layout from above applies.
                if (GameState.getInstance().listItems != null && !GameState.getInstance().listItems.isEmpty()) {
                    this.itemCount = (short) GameState.getInstance().listItems.size();
                    layoutRows(1, 4, 2);
                }

                GameState.getInstance().viewMode = 3;
                break;
            }
            case -43: {
                // upperButtons is built once and reused on later entries. Its height is fixed from
                // upperTabs.bottom at creation time, and its selection is restored from
                // upperSelection.
                if (GameState.getInstance().upperButtons == null) {
                    GameState.getInstance().upperButtons = new GridPanel(4, 58,
                            ResourceIds.panelWidth,
                            (GameConfig.mp >> 1) - GameState.getInstance().upperTabs.bottom - 40, 16,
                            true);

                    GameState.getInstance().upperButtons.setCursor(GameState.getInstance().upperSelection, true);
                    GameState.tabButtons.setActive(true);
                    GameState.getInstance().upperButtons.refresh();
                }

                // If there are no tab names, or the first one is null, the lower list is not set
                // up and lowerButtons may stay null.
                if (GameState.getInstance().tabNames != null && GameState.getInstance().tabNames[0] != null) {
                    this.listPanel.setup((short) 20, (short) (GameConfig.mp >> 1),
                            (short) (GameConfig.hp - 40), (short) 22, GameState.getInstance().tabNames,
                            (byte) 0);

                    this.listPanel.wrap = false;
                    this.listPanel.select((byte) GameState.getInstance().tabIndex);
                    this.handleOption((byte) 10);

                    if (GameState.getInstance().lowerButtons == null) {
                        // Lower focus is the opposite of upper focus, so exactly one of the two
                        // groups starts focused.
                        GameState.getInstance().lowerButtons = new GridPanel(4,
                                this.listPanel.bottom, ResourceIds.panelWidth, GameConfig.mp - 38
                                - this.listPanel.bottom - 10 - 10, 16,
                                !GameState.getInstance().upperButtons.isActive());
                    }
                }

                this.resetSelection();
                // tabButtons is focused while the upper group is created but always ends this case
                // unfocused.
                GameState.tabButtons.setActive(false);
                break;
            }
            case -42:
                this.tabState = -1;
                this.hasMaterials = false;

                // materialFlags gets five fresh slots on every entry. actionTable, by contrast, is
                // created once and kept.
                this.materialFlags = new int[5];

                if (GameState.getInstance().actionTable == null) {
                    GameState.getInstance().actionTable = new Hashtable(5);
                }
                GameState.getInstance().materialSlots = GameState.getInstance().materials = GameState.getInstance().cache = GameState.getInstance().actionTable;

                if (GameState.getInstance().tabNames != null) {
                    // The list sits one tab height plus 14 px below the middle. On a 320 px screen
                    // that is 160+22+14 = 196.
                    this.listPanel.setup((short) 20, (short) ((GameConfig.mp >> 1) + 22 + 14),
                            (short) (GameConfig.hp - 40), (short) 22, GameState.getInstance().tabNames,
                            (byte) 0);

                    // the tabs take the keys first (DOWN enters the bag grid, UP the material slots)
                    this.listPanel.wrap = true;
                    this.listPanel.select((byte) GameState.getInstance().tabIndex);

                    if (GameState.getInstance().lowerButtons == null) {
                        GameState.getInstance().itemGrid = GameState.getInstance().bagGrid = GameState.getInstance().listCursor = GameState.getInstance().choicePanel = GameState.getInstance().mainGrid = GameState.getInstance().lowerButtons = new GridPanel(4, this.listPanel.bottom,
                                ResourceIds.panelWidth, GameConfig.mp - 38 - this.listPanel.bottom - 10 + 10,
                                16, false);
                    }
                }

                // resetTabs is a one-shot request that is cleared once honoured.
                if (GameState.getInstance().resetTabs) {
                    this.listPanel.reset();
                    GameState.getInstance().resetTabs = false;
                }
                break;
            case -39: {
                // upperTabs must be set up before the button group is built, because the group's y
                // position and height are taken from upperTabs.bottom.
                if (GameState.getInstance().upperButtons == null) {
                    GameState.getInstance().upperTabs.setup((short) 20, (short) 38,
                            (short) (GameConfig.hp - 40),
                            (short) 22, GameState.getInstance().upperTabNames, (byte) 0);

                    GameState.getInstance().upperTabs.wrap = false;
                    GameState.getInstance().upperButtons = new GridPanel(4,
                            GameState.getInstance().upperTabs.bottom + 10, ResourceIds.panelWidth,
                            (GameConfig.mp >> 1) - GameState.getInstance().upperTabs.bottom - 10, 16,
                            true);
                    GameState.getInstance().upperButtons.setCursor(GameState.getInstance().upperSelection, true);
                    GameState.tabButtons.setActive(true);

                    GameState.getInstance().upperButtons.refresh();
                }

                this.listPanel.setup((short) 20, (short) (GameConfig.mp >> 1),
                        (short) (GameConfig.hp - 40),
                        (short) 22, GameState.getInstance().tabNames, (byte) 0);

                this.listPanel.wrap = false;
                this.listPanel.select((byte) GameState.getInstance().tabIndex);

                if (GameState.getInstance().lowerButtons == null) {
                    GameState.getInstance().lowerButtons = new GridPanel(4, (GameConfig.mp >> 1) + 22 + 10,
                            ResourceIds.panelWidth, GameConfig.mp - 38 - this.listPanel.bottom, 16,
                            !GameState.getInstance().upperButtons.isActive());
                } else {
                    // A reused lowerButtons has its focus recomputed. layoutMode then follows the
                    // focused group: 3 for lower and 2 for upper.
                    GameState.getInstance().lowerButtons.setActive(!GameState.getInstance().upperButtons.isActive());

                    if (GameState.getInstance().lowerButtons.isActive()) {
                        this.changeState((byte) 3);
                    } else if (GameState.getInstance().upperButtons.isActive()) {
                        this.changeState((byte) 2);
                    }
                }

                GameState.tabButtons.setActive(false);
                break;
            }
            case -36: {
                if (GameState.getInstance().iconImage == null) {
                    ImageCache.getInstance();
                    GameState.getInstance().iconImage = ImageCache.load("sys_icon", "ui");
                }

                setCursorRow((short) 0);
                // This is the same area as case -85 but with one line per row. With screenHeight
                // 320 and lineHeight 16, 216/16 = 13 rows.
                this.visibleRows = (byte) ((GameConfig.mp - 38 - 34 - 20 - GameConfig.fontHeight + 4)
                        / GameConfig.fontHeight);
                break;
            }
            case -33:
            case -32: {
                this.resetState2();
                this.hasItems = false;
                this.cachedOptions = ResourceIds.shopTabs;
                // Modes -32 and -33 differ only in tab index (1 or 2), request code (2 or 3), and
                // the order of setVisible and initLayout2.
                if (mode == -32) {
                    this.currentTab = 1;
                    this.listPanel
                            .setup((short) 4, (short) 38, (short) ResourceIds.panelWidth, (short) 22, this.cachedOptions,
                                    (byte) this.currentTab);
                    GameCanvas.getInstance().setMenuActive(true);
                    this.initLayout2();

                    HudController.getInstance().sendRelationRequest((byte) 1, (byte) 2, "");
                }
                if (mode == -33) {
                    this.currentTab = 2;
                    this.listPanel
                            .setup((short) 4, (short) 38, (short) ResourceIds.panelWidth, (short) 22, this.cachedOptions,
                                    (byte) this.currentTab);
                    this.initLayout2();

                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().sendRelationRequest((byte) 1, (byte) 3, "");
                }

                this.listPanel.wrap = true;
                layoutRows(1, 4, 2);
                break;
            }
            case -31:
                this.openTitleScreen();
                break;
            case -29:
                this.enterScreen();
                break;
            case -26: {
                // initLayout2 is called before this.layout is read for the box position.
                String npcName = AppContext.normalizeText(GameState.getInstance().infoSource);
                this.fieldValues = AppContext.wrapText(npcName, AppContext.getWidth() - 20);
                this.initLayout2();
                this.infoBox = new ScrollBar(npcName,
                        this.layout.getCell(2, 1).getX() + 20,
                        51, this.layout.getCell(2, 1).getWidth()
                                - 40 - 4, GameConfig.mp - 98 - 38 - 14, 5030371, (byte) 0);
                layoutRows(1, 100, 2);
                break;
            }
            case -24: {
                this.fieldValues = AppContext.wrapText(new StringBuffer().append(dictionary.get(149))
                        .append(GameState.getInstance().amount).append(dictionary.get(150)).toString(),
                        AppContext.getWidth() - 20);
                this.initLayout2();
                layoutRows(1, 0, 2);
                break;
            }
            case -22: {
                this.fieldValues = AppContext.wrapText(dictionary.get(151), AppContext.getWidth() - 20);
                this.initLayout2();
                layoutRows(1, 0, 2);
                break;
            }
            case -20: {
                // orderRows holds String[] rows. The selected index must be inside orderRows, or
                // elementAt throws.
                String character = ((String[]) GameState.getInstance().orderRows
                        .elementAt(getInstance().getSelectedIndex()))[4];
                this.fieldValues = AppContext.wrapText(new StringBuffer().append(dictionary.get(145)).append(character)
                        .append(dictionary.get(146)).append(GameState.getInstance().entryValue)
                        .append(dictionary.get(147)).append(GameState.getInstance().entryTotal)
                        .append(dictionary.get(148)).toString(), AppContext.getWidth() - 20);
                this.initLayout2();
                layoutRows(1, 0, 2);
                break;
            }
            case -19: {
                EffectManager.getInstance().buildForm((byte)-19);
                break;
            }
            case -18: {
                this.fieldValues = AppContext.wrapText(((String[]) GameState.getInstance().orderRows
                        .elementAt(getInstance().getSelectedIndex()))[5], AppContext.getWidth() - 20);
                this.initLayout2();
                layoutRows(1, 0, 2);
                break;
            }
            case -16: {
                this.emptyText = dictionary.get(144);
                // text must be a decimal index into buildings, or parseInt throws
                // NumberFormatException. Column 5 gives the wrapped text.
                this.fieldValues = AppContext
                        .wrapText(((String[]) GameState.getInstance().buildings.elementAt(Integer.parseInt(text)))[5],
                                AppContext.getWidth() - 20);
                this.initLayout2();

                // orderRows is rebuilt with every buildingEntries row whose column 2 matches the
                // building's column 2. The vector grows by 2 as rows are added.
                GameState.getInstance().orderRows = new Vector(2, 2);

                String buildingId = ((String[]) GameState.getInstance().buildings
                        .elementAt(Integer.parseInt(text)))[2];

                for (int i1 = 0; i1 < GameState.getInstance().buildingEntries.size(); i1++) {
                    if (buildingId.equals(((String[]) GameState.getInstance().buildingEntries.elementAt(i1))[2])) {
                        GameState.getInstance().orderRows.addElement(GameState.getInstance().buildingEntries.elementAt(i1));
                    }
                }

                this.itemCount = (short) GameState.getInstance().orderRows.size();
                layoutRows(1, 0, 2);
                break;
            }
            case -15: {
                // Unlike the other modes, this one wraps to the full text width.
                this.fieldValues = AppContext.wrapText(dictionary.get(143), AppContext.getWidth());

                this.initLayout2();
                // orderRows now refers to the same Vector as allEntries. Any later change through
                // orderRows also changes allEntries.
                GameState.getInstance().orderRows = GameState.allEntries;
                this.itemCount = (short) GameState.getInstance().orderRows.size();
                layoutRows(1, 0, 2);
                break;
            }
            case -11: {
                this.cachedOptions = GameState.categoryNames;
                this.listPanel
                        .setup((short) 4, (short) 38, (short) ResourceIds.panelWidth, (short) 22, this.cachedOptions,
                                (byte) 0);
                this.listPanel.wrap = true;
                this.initLayout2();

                int itemWidth = this.layout.getCell(2, 1).getWidth() - 40 - 6;
                // Subtraction binds tighter than >>, so the difference is halved as a whole. With
                // screenHeight 320, listPanel.bottom 60 and lineHeight 16: (320-34-63-3)>>1 = 110,
                // minus 8, minus 6 gives 96.
                int leftMargin = (GameConfig.mp - 34 - (this.listPanel.bottom + 3) - 3 >> 1)
                        - (GameConfig.fontHeight >> 1) - 6;
                GameState.getInstance().itemGrid = GameState.getInstance().bagGrid = GameState.getInstance().listCursor = GameState.getInstance().choicePanel = GameState.getInstance().actionList = GameState.getInstance().lowerButtons = new GridPanel(23, this.listPanel.bottom + 6 + 6, itemWidth,
                        leftMargin, GameState.categoryCounts[0], false);
                // Group 0 is preloaded to match the first category, whose count sized the buttons
                // above.
                loadItemGroup(0);
                break;
            }
            case -7: {
                this.initMenu();
                break;
            }
            case -6: {
                GameState.getInstance().currentMenu = ((CharacterEntry) GameState.getInstance().selectedPlayer).buildPanel();
                GameState.getInstance().currentMenu.setState((byte) 0, GameState.getInstance().currentMenu.extraValue,
                        (byte) 1);
                this.buildInfoText(5);
                // The x position centres a 115 px wide dialog. On a 240 px screen, (240-115)>>1 =
                // 62.
                this.dialog = new StatPanel((short) (GameConfig.hp - 115 >> 1), (short) 40, true, true,
                        true, true);
                break;
            }
            case 9: {
                this.layoutButtonsAlt();

                this.subMode = 1;
                this.selectedIndex = 0;
                this.firstFrame = false;
                this.detailOffset = -1;

                layoutRows(1, 4, 2);
                break;
            }
            case 10: {
                if (mode == 10) {
                    this.itemNamesA = this.menuItems2;
                }
                this.buildLayout();
                this.setItems(GameState.getInstance().petItems);

                // A selected pet (anything other than -1) opens sub-mode 1. Otherwise sub-mode 2
                // is used.
                if (GameState.getInstance().selectedPet != -1) {
                    this.subMode = 1;
                } else {
                    this.subMode = 2;
                }
                this.mode = 0;
                this.cursorRow = 0;
                this.layoutButtons();
                this.paused = true;

                GameState.getInstance().currentMenu = Avatar.player.buildPanel();
                GameState.getInstance().currentMenu.setAnim((byte) 0,
                        GameState.getInstance().currentMenu.extraValue);

                GameState.getInstance().currentMenu.setVisible(true);

                break;
            }
            case 11: {
                this.setupInlay();
                break;
            }
            case 34: {
                this.setItems(GameState.getInstance().itemList);
                break;
            }
            case 35: {
                this.cachedOptions = ResourceIds.equipTabs;

                this.setListItems(mode, GameState.getInstance().teamMembers);

                this.listPanel.setup((short) 4, (short) 38, (short) ResourceIds.panelWidth, (short) 22, this.cachedOptions,
                        this.leftColumnMode);
                this.listPanel.wrap = true;
                this.initLayout2();
                // This counts the rows that fit below the tab bar. With screenHeight 320,
                // listPanel.bottom 60 and lineHeight 16: (320-60-34-16)/16 = 13.
                this.visibleRows = (byte) ((GameConfig.mp - this.listPanel.bottom - 34
                        - GameConfig.fontHeight) / GameConfig.fontHeight);
                break;
            }
            case 36:
            case 37:
            case 38:
            case 39: {
                this.buildLayout();
                break;
            }
            case 42: {
                this.resetState2();
                this.feedTab = GameState.getInstance().categoryIndex;
                this.listPanel
                        .setup((short) 4, (short) 34, (short) ResourceIds.panelWidth, (short) 22, ResourceIds.storeTabs,
                                this.feedTab);
                this.listPanel.wrap = true;
                this.initLayout2();

                // the rows of the open tab are counted (layoutRows(1, 4, 2) included)
                this.drawNameField();

                this.visibleRows = (byte) ((GameConfig.mp - this.listPanel.bottom - 34
                        - GameConfig.fontHeight) / GameConfig.fontHeight);
                this.dragOffset = 0;
                break;
            }
            case 45: {
                this.itemNamesA = this.menuItems2;
                if (GameState.getInstance().petMode) {
                    this.initScrollBar();
                    this.menuChoice = 5;
                }
                this.buildLayout();
                break;
            }
            case 60: {
                this.loadButtonStates();
                break;
            }
            case 61: {
                this.feedTab = 0;
                this.buildFeedList();
                this.buildItemList();
                this.cancelAction();

                this.cachedOptions = ResourceIds.feedTabs;
                this.loadItemList(this.feedTab);
                this.listPanel.setupSized((short) 4, (short) 34, (short) ResourceIds.panelWidth, (short) 22,
                        this.cachedOptions, this.feedTab, GameConfig.hp, (short) ResourceIds.feedHeight);

                this.initLayout2();
                // The row count comes from the feed area height, not the screen. With feedHeight
                // 185 and lineHeight 16: 160/16 = 10.
                this.visibleRows = (byte) ((ResourceIds.feedHeight - 25) / GameConfig.fontHeight);
                break;
            }
            case 63: {
                this.clearState();

                if (GameState.getInstance().doneImage == null) {
                    ImageCache.getInstance();
                    GameState.getInstance().doneImage = ImageCache.load("done", "ui");
                }

                this.cachedOptions = ResourceIds.taskTabs;

                this.updateState4();

                this.listPanel.setup((short) 4, (short) 34, (short) ResourceIds.panelWidth, (short) 22, this.cachedOptions,
                        this.feedTab);
                this.listPanel.wrap = true;
                this.initLayout2();

                this.visibleRows = (byte) ((GameConfig.mp - this.listPanel.bottom - 34
                        - GameConfig.fontHeight) / GameConfig.fontHeight);
                this.dragOffset = 0;
                break;
            }
            default: {
                break;
            }
        }
        // menuMode is set only after the switch. While a case handler runs, menuMode still holds
        // the previous mode.
        this.menuMode = mode;
    }

    /**
     * Preloads the icon of every item in one group. The group key is boxed as an Integer, and a
     * missing group or an empty group table does nothing.
     */
    public void loadItemGroup(int index) {
        if ((GameState.getInstance().itemGroups != null) && (GameState.getInstance().itemGroups.size() > 0)) {
            Hashtable group = (Hashtable) GameState.getInstance().itemGroups.get(new Integer(index));

            if (group != null) {
                Enumeration itemEnumerator = group.elements();

                while (itemEnumerator.hasMoreElements()) {
                    SaveRecord item = (SaveRecord) itemEnumerator
                            .nextElement();
                    String itemName = item.name;
                    short iconId = item.categoryCode;
                    ActionManager.getInstance().loadIcon(iconId, GameState2.getImageBase());
                }
            }
        }
    }

    /**
     * Tabs 0 and 1 read the primary and secondary lists, and tab 2 reads extraItems. Any other
     * value changes nothing.
     */
    private void applyFeedTab() {
        if ((this.feedTab == 0) || (this.feedTab == 1)) {
            loadItemList(this.feedTab);
        } else if (this.feedTab == 2) {
            playFeedSounds();
        }
    }

    /**
     * Tab 0 selects categoryOneItems and every other value selects categoryTwoItems. A null or empty
     * list leaves itemCount at 0 and uses the default row layout.
     */
    private void loadItemList(byte tab) {
        resetState2();
        this.itemCount = 0;
        if (((0 == tab) ? GameState.getInstance().categoryOneItems != null
                : GameState.getInstance().categoryTwoItems != null)) {
            if (!((0 == tab) ? GameState.getInstance().categoryOneItems.isEmpty()
                    : GameState.getInstance().categoryTwoItems.isEmpty())) {
                this.itemCount = (0 == tab) ? (short) GameState.getInstance().categoryOneItems.size()
                        : (short) GameState.getInstance().categoryTwoItems.size();
                for (short index = 0; index < ((0 == tab) ? GameState.getInstance().categoryOneItems.size()
                        : GameState.getInstance().categoryTwoItems.size()); index = (short) (index + 1)) {
                    short iconId = ((SkillUse) ((0 == tab) ? GameState.getInstance().categoryOneItems.elementAt(index)
                            : GameState.getInstance().categoryTwoItems.elementAt(index))).iconId;
                    ActionManager.getInstance().loadIcon(iconId, GameState2.getImageBase());
                }
                // The item image is created only when the chosen list has entries, one line high
                // and as wide as the text.
                GameState.getInstance().itemImage = ViewFactory.create(
                        AppContext.getWidth(),
                        (short) GameConfig.fontHeight, 1144385017);
                layoutRows(1, 4, 2);
            } else {
                this.itemCount = 0;
                layoutRows(1, 100, 2);
            }
        } else {
            this.itemCount = 0;
            layoutRows(1, 100, 2);
        }
    }

    /**
     * itemCount counts every extra item, but only items with a nonzero count are preloaded.
     * statusList (the skill books) must be non-null.
     */
    public void playFeedSounds() {
        resetState2();
        this.itemCount = 0;
        this.itemCount = (short) GameState.getInstance().statusList.size();
        for (int i1 = 0; i1 < this.itemCount; i1++) {
            SaveRecord item = (SaveRecord) GameState.getInstance().statusList
                    .elementAt(i1);
            if (0 != item.stackLimit) {
                short iconId = item.categoryCode;
                ActionManager.getInstance().loadIcon(iconId, GameState2.getImageBase());
            }
        }
        layoutRows(1, 4, 2);
    }

    /**
     * drawScrollList and drawList move text only while scrollOffset is at or below 0. A value of
     * 3000 holds the text still until it is lowered, after which it moves dragState (2) px per
     * draw.
     */
    public void resetScroll() {
        this.dragOffset = 0;
        this.scrollOffset = 3000;
        this.dragState = 2;
    }

    public void resetState2() {
        this.selectedIndex = 0;
        this.scrollOffset3 = 0;
        this.cursorRow = 0;

        resetScroll();
    }

    // Scrolls the lines upward when they don't fit and wraps them around once they have left the area.
    public void drawScrollList(Graphics graphic, String[] items, short startY, short totalHeight) {
        if (items == null) {
            return;
        }

        // For example, 10 lines of 16 px need 160 px, which is more than a 120 px area. dragOffset
        // then falls by 2 per call, and once it passes -160 it jumps to 120 so the text re-enters
        // from the bottom.
        if ((this.scrollOffset <= 0) && (items.length * GameConfig.fontHeight > totalHeight)) {
            this.dragOffset = (short) (this.dragOffset - this.dragState);
            if (this.dragOffset < -(items.length * GameConfig.fontHeight)) {
                this.dragOffset = totalHeight;
            }
        }

        // Drawing is clipped to the list area plus 2 px. Afterwards the clip is set to the top
        // contentHeight+18 px, not to the full screen.
        graphic.setClip(0, startY,
                GameConfig.hp, totalHeight + 2);
        ActionManager.getInstance().drawLines(graphic, items, 23, startY + this.dragOffset,
                (byte) 20);
        graphic.setClip(0, 0,
                GameConfig.hp, this.contentHeight + 18);
    }

    /**
     * Works the same way as drawScrollList, except the caller chooses the x position instead of
     * the fixed 23.
     */
    public void drawList(Graphics graphic, String[] items, short x, short startY, short totalHeight) {
        if (items == null) {
            return;
        }

        if ((this.scrollOffset <= 0) && (items.length * GameConfig.fontHeight > totalHeight)) {
            this.dragOffset = (short) (this.dragOffset - this.dragState);
            if (this.dragOffset < -(items.length * GameConfig.fontHeight)) {
                this.dragOffset = totalHeight;
            }
        }

        graphic.setClip(0, startY,
                GameConfig.hp, totalHeight + 2);
        ActionManager.getInstance().drawLines(graphic, items, x, startY + this.dragOffset,
                (byte) 20);
        graphic.setClip(0, 0,
                GameConfig.hp, this.contentHeight + 18);
    }

    /**
     * Builds a four-row grid and takes both framed areas from its rows 2 and 3. The upper list
     * starts unfocused, the lower buttons start focused, and stageIndex is set to 2.
     */
    private void initLayout() {
        CellTable grid = new CellTable((short) 0, (short) 0,
                GameConfig.hp, GameConfig.mp, (short) 4, (short) 1,
                new short[]{15, 22, 37, 64}, new short[]{100});
        this.xLeft = (short) (grid.getCell(2, 1).getX() + 13 + 3);
        this.rowHeight = grid.getCell(2, 1).getY();
        this.listHeight = (short) (grid.getCell(2, 1).getWidth() - 26 - 6);
        this.listBottom = grid.getCell(2, 1).getHeight();
        this.infoY = (short) (grid.getCell(3, 1).getY() + 10);
        this.infoHeight = (short) (grid.getCell(3, 1).getWidth() - 26 - 6);
        this.titleHeight = 22;
        this.listPanel.setup(this.xLeft, this.infoY, this.infoHeight, this.titleHeight,
                ResourceIds.detailTabs, (byte) 0);
        // detailY depends on infoY and titleHeight, so it must be computed after both are set.
        this.detailY = (short) (this.infoY + this.titleHeight);
        this.listCursor = new GridPanel(this.xLeft + 8, this.rowHeight + 2,
                this.listHeight - 16, this.listBottom,
                GameState.getInstance().upperCount, false);
        GameState.getInstance().bagGrid = GameState.getInstance().petCursor = GameState.getInstance().lowerButtons = new GridPanel(this.xLeft + 8, this.detailY,
                this.listHeight - 16,
                GameConfig.mp - 22 - this.listPanel.bottom,
                GameState.getInstance().lowerCount, true);
        this.tabIndex = 2;
    }

    /**
     * Drops the data and button groups that initLayout and its callers fill. restoreView must not
     * run after this until initLayout runs again.
     */
    private void releaseLayout() {
        GameState.getInstance().upperData = null;
        GameState.getInstance().cachedData = null;
        this.listCursor = null;
        GameState.getInstance().lowerButtons = null;
    }

    /**
     * Requires initLayout to have run, because listCursor and lowerButtons are dereferenced here
     * and would throw if null.
     */
    private void restoreView() {
        GameCanvas.getInstance().drawDialogFrame(GameCanvas.currentGraphics,
                this.emptyText);

        ViewFactory.drawPanel(this.xLeft, this.rowHeight,
                this.listHeight, this.listBottom, ResourceIds.upperFrame, true);

        this.listCursor.paintCells(GameState.getInstance().upperData);
        this.listPanel.draw(GameCanvas.currentGraphics);

        ViewFactory.drawPanel(this.xLeft,
                this.detailY, this.infoHeight,
                GameConfig.mp - this.detailY - 40, ResourceIds.lowerFrame, true);

        GameState.getInstance().lowerButtons.paintCells(GameState.getInstance().lowerData);

        drawNumberField(GameCanvas.currentGraphics,
                this.frameCount, -1,
                this.contentHeight, true);
    }

    /**
     * Acts only when the tab selection has changed. Tab 3 requests code 5, and selections above 3
     * only record the new index.
     */
    public void advanceTab() {
        if (this.listIndex != this.listPanel.getIndex()) {
            this.listIndex = this.listPanel.getIndex();

            switch (this.listIndex) {
                case 0:
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().requestTab((byte) 1);
                    break;

                case 1:
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().requestTab((byte) 2);
                    break;

                case 2:
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().requestTab((byte) 3);
                    break;

                case 3:
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().requestTab((byte) 5);
                    break;

            }

        }
    }

    /*
     * A Screen that picks what to paint from menuMode and moves key and pointer focus among three
     * panels.
     */

    /**
     * Routes a key among three focus areas: tab 0 is listCursor with ownedPets, tab 1 is the
     * listPanel strip, tab 2 is the shared petCursor with petMap. Keys 1 to 4 move, 5 opens the
     * option menu, 6 backs out.
     */
    public void handleKey(byte key) {
        String[] options = null;
        switch(this.tabIndex) {
        case 0:
            switch(key) {
            case 1:
                if (this.listCursor.getAbsoluteRow() > 0) {
                    this.listCursor.moveUp();
                    this.setSelectedEntry(GameState.getInstance().ownedPets, this.listCursor.getCellIndex());
                }
                break;
            case 2:
                if (this.listCursor.getAbsoluteRow() < this.listCursor.getRowCount() - 1) {
                    this.listCursor.moveDown();
                    this.setSelectedEntry(GameState.getInstance().ownedPets, this.listCursor.getCellIndex());
                } else {
                    this.listCursor.setActive(false);
                    this.listPanel.wrap = true;
                    this.tabIndex = 1;
                }
                break;
            case 3:
                this.listCursor.moveLeft();
                this.setSelectedEntry(GameState.getInstance().ownedPets, this.listCursor.getCellIndex());
                break;
            case 4:
                this.listCursor.moveRight();
                this.setSelectedEntry(GameState.getInstance().ownedPets, this.listCursor.getCellIndex());
                break;
            case 5:
                // Guests only ever get the feed option; otherwise the longer list is offered only when
                // ownedPets holds the selected id.
                if (Avatar.player.guest) {
                    options = new String[]{this.petFeedLabel};
                } else if (GameState.getInstance().ownedPets != null && GameState.getInstance().ownedPets.containsKey(new Integer(this.listCursor.getCellIndex()))) {
                    options = new String[]{this.petKeyLabel, this.petTrainLabel, this.petReleaseLabel, this.petNameLabel, this.petFeedLabel, this.petEquipLabel};
                } else {
                    options = new String[]{this.petNameLabel, this.petFeedLabel, this.petEquipLabel};
                }
            }
            break;
        case 1:
            switch(key) {
            case 1:
                this.listPanel.wrap = false;
                this.listCursor.setActive(true);
                this.tabIndex = 0;
                this.setSelectedEntry(GameState.getInstance().ownedPets, this.listCursor.getCellIndex());
                break;
            case 2:
                this.listPanel.wrap = false;
                GameState.getInstance().petCursor.setActive(true);
                this.tabIndex = 2;
                this.setSelectedEntry(GameState.getInstance().petMap, GameState.getInstance().petCursor.getCellIndex());
                break;
            case 3:
                this.listPanel.moveLeft();
                // Moving along the strip clears the info with no source map and id -1.
                this.setSelectedEntry(null, -1);
                break;
            case 4:
                this.listPanel.moveRight();
                this.setSelectedEntry(null, -1);
                break;
            case 5:
                if (Avatar.player.guest) {
                    options = new String[]{this.petFeedLabel};
                } else {
                    options = new String[]{this.petNameLabel, this.petFeedLabel, this.petEquipLabel};
                }
            }

            // Runs after every key while the strip has focus, including the keys that just moved
            // focus to tab 0 or 2.
            this.advanceTab();
            break;
        case 2:
            switch(key) {
            case 1:
                if (GameState.getInstance().petCursor.getAbsoluteRow() > 0) {
                    GameState.getInstance().petCursor.moveUp();
                    this.setSelectedEntry(GameState.getInstance().petMap, GameState.getInstance().petCursor.getCellIndex());
                } else {
                    GameState.getInstance().petCursor.setActive(false);
                    this.listPanel.wrap = true;
                    this.tabIndex = 1;
                }
                break;
            case 2:
                if (GameState.getInstance().petCursor.getAbsoluteRow() < GameState.getInstance().petCursor.getRowCount() - 1) {
                    GameState.getInstance().petCursor.moveDown();
                    this.setSelectedEntry(GameState.getInstance().petMap, GameState.getInstance().petCursor.getCellIndex());
                }
                break;
            case 3:
                GameState.getInstance().petCursor.moveLeft();
                this.setSelectedEntry(GameState.getInstance().petMap, GameState.getInstance().petCursor.getCellIndex());
                break;
            case 4:
                GameState.getInstance().petCursor.moveRight();
                this.setSelectedEntry(GameState.getInstance().petMap, GameState.getInstance().petCursor.getCellIndex());
                break;
            case 5:
                if (Avatar.player.guest) {
                    options = new String[]{this.petFeedLabel};
                } else if (GameState.getInstance().petMap == null || !GameState.getInstance().petMap.containsKey(new Integer(GameState.getInstance().petCursor.getCellIndex()))) {
                    options = new String[]{this.petNameLabel, this.petFeedLabel, this.petEquipLabel};
                } else {
                    options = new String[]{this.petKeyLabel, this.petSellLabel, this.petNameLabel, this.petFeedLabel, this.petEquipLabel};
                }
            }
        }

        // The options are queued with the current menu mode and 5.
        if (options != null && !options.equals("")) {
            ActionManager.getInstance().show(this.menuMode, options, (byte)5);
        }

        // Key 6 is handled after the tab switch and matches none of its cases, so it acts the same
        // whatever panel has focus.
        if (key == 6) {
            if (ActionManager.getInstance().pendingMenu != null) {
                ActionManager.getInstance().pendingMenu = null;
                GameState.getInstance().listOpen = false;
            }

            GameState.getInstance().pageIndex = -1;
            // A nonzero menuState is first stepped back to 0 with the default row layout; only a key
            // 6 from state 0 closes the screen.
            if (this.menuState != 0) {
                this.menuState = 0;
                this.layoutRows(1, 4, 2);
            } else {
                this.close();
                this.releaseLayout();
            }
        }

    }

    // Moves the focus to whichever of the three panels the pointer hit.
    private void updateState2() {
        this.listCursor.handleTouchCursor();
        this.listPanel.update();
        this.advanceTab();
        GameState.getInstance().petCursor.handleTouchCursor();
        GameCanvas.getInstance().touchActive = true;
        // The areas are tested in order and the first hit wins, so an overlap goes to listCursor,
        // then the strip, then petCursor.
        if (GameCanvas.getInstance().consumeTouchInRect(this.listCursor.getX(), this.listCursor.getY(), this.listCursor.getWidth(), this.listCursor.getHeight())) {
            if (this.tabIndex != 0) {
                this.listPanel.wrap = false;
                GameState.getInstance().petCursor.setActive(false);
                this.listCursor.setActive(true);
                this.tabIndex = 0;
            }

            this.setSelectedEntry(GameState.getInstance().ownedPets, this.listCursor.getCellIndex());
        } else if (GameCanvas.getInstance().consumeTouchInRect(this.xLeft, this.infoY, this.infoHeight, this.titleHeight)) {
            // Focusing the strip by touch does not refresh the info text, unlike the other two areas.
            if (this.tabIndex != 1) {
                this.listPanel.wrap = true;
                this.listCursor.setActive(false);
                GameState.getInstance().petCursor.setActive(false);
                this.tabIndex = 1;
            }
        } else if (GameCanvas.getInstance().consumeTouchInRect(GameState.getInstance().petCursor.getX(), GameState.getInstance().petCursor.getY(), GameState.getInstance().petCursor.getWidth(), GameState.getInstance().petCursor.getHeight())) {
            if (this.tabIndex != 2) {
                this.listPanel.wrap = false;
                this.listCursor.setActive(false);
                GameState.getInstance().petCursor.setActive(true);
                this.tabIndex = 2;
            }

            this.setSelectedEntry(GameState.getInstance().petMap, GameState.getInstance().petCursor.getCellIndex());
        }

    }

    public void paint(Graphics graphics) {
        // An open MessageBox takes over the whole paint, and menuState 2 paints nothing at all.
        if (MessageBox.getInstance() != null) {
            MessageBox.getInstance().paint(graphics);
        } else if (this.menuState != 2) {
            switch(this.menuMode) {
            case -127:
                this.paintContent(graphics);
                break;
            case -91:
                this.drawDialog(graphics);
                break;
            case -89:
            case -87:
                this.drawGrid(graphics, GameState.getInstance().textLines);
                break;
            case -88:
                this.drawAnimation(graphics);
                break;
            case -86:
                this.drawEntryDetails(graphics, GameState.getInstance().noticeDetail);
                break;
            case -85:
                this.drawBottomList(graphics, GameState.getInstance().listItems);
                break;
            case -84:
                this.drawPreview(graphics);
                break;
            case -83:
            case -80:
                this.drawIconList(graphics);
                break;
            case -81:
                this.drawPanel(graphics);
                break;
            case -72:
            case -35:
                this.restoreView();
                break;
            case -70:
            case 10:
            case 36:
            case 37:
            case 38:
            case 39:
            case 44:
                this.drawMainPanel(graphics);
                break;
            case -55:
                this.drawPage(graphics);
                break;
            case -51:
                this.drawTable(graphics);
                break;
            case -50:
                this.drawInfoPanel(graphics);
                break;
            case -48:
                this.drawItemSlots(graphics);
                break;
            case -43:
                this.drawDetail(graphics);
                break;
            case -42:
                this.drawSmeltPanel(graphics);
                break;
            case -39:
                this.drawEquipScreen(graphics);
                break;
            case -44:
            case -36:
                this.drawItemList(graphics, GameState.getInstance().listItems);
                break;
            case -33:
            case -32:
                this.drawStatus(graphics);
                break;
            case -31:
                this.drawStatus(graphics);
                break;
            case -29:
                this.drawEquipPanel(graphics);
                break;
            case -28:
                this.drawCursor(graphics);
                break;
            case -26:
                this.drawCursor(graphics);
                break;
            case -24:
            case -22:
            case -20:
            case -18:
                this.drawButtons(graphics);
                break;
            case -16:
                this.drawSelectionPanel(graphics, (byte)-16);
                break;
            case -15:
                this.drawSelectionPanel(graphics, (byte)-15);
                break;
            case -11:
                this.drawEquipInfo(graphics);
                break;
            case -7:
                this.paintState(graphics);
                break;
            case -6:
                short panelBottom = (short)(GameConfig.fontHeight * 2 + 9 + this.panelHeight + 13);
                this.paintOverview(graphics);
                if (GameState.getInstance().selectedPlayer == null && GameState.getInstance().menuItems == null) {
                    GameState2.getInstance().setState(3);
                    // Returning here skips the soft keys, the popup and menuPainter for this frame,
                    // once neither selectedPlayer nor menuItems is present after the overview is drawn.
                    return;
                }
                break;
            case 1:
                this.drawListScreen(graphics);
                break;
            case 11:
                this.drawInlayTitle(graphics);
                break;
            case 34:
                this.drawSecondTab(graphics);
                break;
            case 35:
                this.drawHints(graphics);
                break;
            case 42:
                this.drawPetList(graphics);
                break;
            case 45:
                this.drawMainPanel(graphics);
                break;
            case 60:
                this.drawOptionList(graphics);
                break;
            case 61:
                this.drawFeedPanel(graphics);
                break;
            case 63:
                this.drawHeader(graphics);
                break;
            default:
                break;
            }

            if (GameCanvas.getInstance().dialogLayer == null) {
                // Soft keys are drawn when there is no ball layer, or with a ball layer only on page 9
                // and when commandData is set.
                if (GameCanvas.getInstance().ballLayer == null || GameCanvas.getInstance().ballLayer != null && this.returnState == 9 && this.commandData != null) {
                    GameCanvas.getInstance().drawSoftKeys(graphics, this.commandData[0], this.commandData[1], this.commandData[2], this.active);
                }

                // The popup is painted only for these menu modes, and only while no dialog layer is
                // present.
                if (GameState.popup.isVisible() && (this.menuMode == 1 || this.menuMode == 10 || this.menuMode == 39 || this.menuMode == -70 || this.menuMode == 36 || this.menuMode == 45 || this.menuMode == 38 || this.menuMode == 37 || this.menuMode == -72 || this.menuMode == -35 || this.menuMode == 37 || this.menuMode == 11 || this.menuMode == -11 || this.menuMode == -29 || this.menuMode == -127 || this.menuMode == -81 || this.menuMode == -39 || this.menuMode == -43 || this.menuMode == -6 || this.menuMode == -42)) {
                    GameState.popup.paint(graphics);
                }
            }

            // menuPainter is painted last so it sits above the menu content, soft keys and popup.
            if (this.menuPainter != null) {
                this.menuPainter.paint(graphics);
            }

        }
    }

    private void drawFeedPanel(Graphics graphics) {
        this.drawTitledPanel(graphics, this.emptyText);
        // While the bar is visible the header bars scroll left by the clock tick, otherwise they sit
        // still.
        this.scrollOffset2 = GameCanvas.getInstance().barVisible ? (int)ScrollBar.barWidth : 0;
        int left;
        short top;
        short barY;
        if (this.feedTab == 0) {
            left = 20;
            top = this.listPanel.bottom;
            barY = (short)(top + 5);
            ViewFactory.drawString(ResourceIds.barIcons[0], (short)(left + 20 - this.scrollOffset2), barY, ResourceIds.barWidth - 20, 20, (short)6, 5030371);
            ViewFactory.drawString(ResourceIds.barIcons[1], (short)(left + ResourceIds.barGap1 - this.scrollOffset2), barY, ResourceIds.barWidth - ResourceIds.barGap1, 20, (short)6, 5030371);
            ViewFactory.drawString(ResourceIds.barIcons[2], (short)(left + ResourceIds.barGap2 - this.scrollOffset2), barY, ResourceIds.barWidth - ResourceIds.barGap2, 20, (short)6, 5030371);
            ViewFactory.drawString(ResourceIds.barIcons[3], (short)(left + ResourceIds.barGap3 - this.scrollOffset2), barY, ResourceIds.barWidth - ResourceIds.barGap3, 20, (short)17, 5030371);
            this.drawRows(graphics, this.menuMode, GameState.getInstance().categoryOneItems, (short)22, (short)(top + 25), this.selectedIndex, this.scrollOffset3, this.visibleRows);
        } else if (this.feedTab == 1) {
            left = 20;
            top = this.listPanel.bottom;
            barY = (short)(top + 5);
            ViewFactory.drawString(ResourceIds.barIcons[0], (short)(left + 20 - this.scrollOffset2), barY, ResourceIds.barWidth - 20, 20, (short)6, 5030371);
            ViewFactory.drawString(ResourceIds.barIcons[1], (short)(left + ResourceIds.barGap1 - this.scrollOffset2), barY, ResourceIds.barWidth - ResourceIds.barGap1, 20, (short)6, 5030371);
            ViewFactory.drawString(ResourceIds.barIcons[2], (short)(left + ResourceIds.barGap2 - this.scrollOffset2), barY, ResourceIds.barWidth - ResourceIds.barGap2, 20, (short)6, 5030371);
            ViewFactory.drawString(ResourceIds.barIcons[3], (short)(left + ResourceIds.barGap3 - this.scrollOffset2), barY, ResourceIds.barWidth - ResourceIds.barGap3, 20, (short)10, 5030371);
            this.drawRows(graphics, this.menuMode, GameState.getInstance().categoryTwoItems, (short)22, (short)(top + 25), this.selectedIndex, this.scrollOffset3, this.visibleRows);
        } else if (this.feedTab == 2) {
            left = 22;
            top = this.listPanel.bottom;
            barY = (short)(top + 5);
            ViewFactory.drawString(ResourceIds.barIconsAlt[0], (short)(left + 0), barY, ResourceIds.barWidth - 0, 20, (short)6, 5030371);
            ViewFactory.drawString(ResourceIds.barIconsAlt[1], (short)(left + ResourceIds.barGap4), barY, ResourceIds.barWidth - ResourceIds.barGap4, 20, (short)6, 5030371);
            // Feed tab 2 uses the alternate icons with no scroll offset and draws exactly three rows
            // of height 25, matching the three slots made in cancelAction.
            ViewFactory.drawString(ResourceIds.barIconsAlt[2], left, barY, ResourceIds.barWidth, 20, (short)10, 5030371);
            this.drawRowsWithHeight(graphics, this.menuMode, GameState.getInstance().slotItems, (short)left, (short)(top + 25), this.selectedIndex, this.scrollOffset3, (byte)3, 25);
        }

        // The detail panel is drawn over the list while dirty is set.
        if (this.dirty) {
            this.drawDetailPanel(graphics);
        }

        graphics.setColor(5030371);
        // Anchor 17 is HCENTER|TOP, so the player line is centred one font height plus 4 px above
        // the bottom.
        graphics.drawString(this.dictionary.get(163) + Avatar.player.name, GameConfig.hp / 2, GameConfig.mp - GameConfig.fontHeight - 4, 17);
    }

    private void drawDetailPanel(Graphics graphics) {
        GameCanvas.getInstance().drawDialogFrame(graphics, this.dictionary.get(164));
        int areaHeight = GameConfig.mp - 38 - 34 - 20;
        int areaWidth = GameConfig.hp - 40;
        int left = 30;
        int top = 50;
        int textWidth = areaWidth - 20;
        // The shift binds looser than the subtraction, so this halves the area minus the 4 px gap
        // above and below; with mp 320 the area is 228 and each box is 110 high.
        int boxHeight = areaHeight - 8 >> 1;
        GameCanvas.getInstance().drawFrame(left, top, textWidth, boxHeight);
        // Feed tab 0 reads the description from categoryOneItems and any other tab reads it from
        // categoryTwoItems, at the same selected index.
        String[] descriptionLines = AppContext.wrapText(this.feedTab == 0 ? AppContext.normalizeText(((SkillUse)GameState.getInstance().categoryOneItems.elementAt(getInstance().getSelectedIndex())).description) : AppContext.normalizeText(((SkillUse)GameState.getInstance().categoryTwoItems.elementAt(getInstance().getSelectedIndex())).description), textWidth);
        ViewFactory.drawString(this.dictionary.get(165), GameConfig.hp >> 1, top, 14676129, 17);
        AppContext.drawLines(graphics, descriptionLines, left, top + GameConfig.fontHeight, boxHeight - (GameConfig.fontHeight >> 1) + 2 - GameConfig.fontHeight, 14676129, 20);
        GameCanvas.getInstance().drawFrame(left, top + boxHeight + 4, textWidth, boxHeight);
        String[] detailLines = AppContext.wrapText(this.feedTab == 0 ? AppContext.normalizeText(((SkillUse)GameState.getInstance().categoryOneItems.elementAt(getInstance().getSelectedIndex())).details) : AppContext.normalizeText(((SkillUse)GameState.getInstance().categoryTwoItems.elementAt(getInstance().getSelectedIndex())).details), textWidth);
        ViewFactory.drawString(this.dictionary.get(166), GameConfig.hp >> 1, top + boxHeight + 4, 14676129, 17);
        AppContext.drawLines(graphics, detailLines, left, top + boxHeight + 4 + GameConfig.fontHeight, boxHeight - (GameConfig.fontHeight >> 1) + 2 - GameConfig.fontHeight, 14676129, 20);
    }

    /**
     * Rebuilds both category lists from baseItems and extraItems.
     */
    public void rebuildFeedLists() {
        this.buildFeedList();
        this.buildItemList();
    }

    /**
     * Acts only when petMap holds a non-null record under this id; the byte id is widened to an
     * Integer key, so negative ids stay negative.
     */
    public void notifyPetSlot(byte petId, byte value) {
        if (GameState.getInstance().petMap != null && GameState.getInstance().petMap.containsKey(new Integer(petId))) {
            SaveRecord record = (SaveRecord)GameState.getInstance().petMap.get(new Integer(petId));
            if (record != null) {
                HudController.getInstance().applyRecord(record.attributeBits, value);
            }
        }
    }

    // Collects the base and extra items of kind 1.
    private void buildFeedList() {
        // The ternary binds looser than the addition, so the total is base plus extra when baseItems
        // exists and 0 when it is null; a zero total keeps the loop from ever calling size() on a
        // null baseItems.
        int total = GameState.getInstance().skills == null ? 0 : GameState.getInstance().skills.size() + (GameState.getInstance().extraItems == null ? 0 : GameState.getInstance().extraItems.size());
        // A fresh Vector is made on each call, so a reference to the previous categoryOneItems no
        // longer follows updates.
        GameState.getInstance().categoryOneItems = new Vector();

        // Indices below the base size read skills and the rest read extraItems, so base entries
        // always come first in their own order.
        for(int index = 0; index < total; ++index) {
            if (index < GameState.getInstance().skills.size()) {
                if (((SkillUse)GameState.getInstance().skills.elementAt(index)).kind == 1) {
                    GameState.getInstance().categoryOneItems.addElement(GameState.getInstance().skills.elementAt(index));
                }
            } else if (GameState.getInstance().extraItems != null && ((SkillUse)GameState.getInstance().extraItems.elementAt(index - GameState.getInstance().skills.size())).kind == 1) {
                GameState.getInstance().categoryOneItems.addElement(GameState.getInstance().extraItems.elementAt(index - GameState.getInstance().skills.size()));
            }
        }

    }

    // Collects the base and extra items of kind 2.
    private void buildItemList() {
        int total = GameState.getInstance().skills == null ? 0 : GameState.getInstance().skills.size() + (GameState.getInstance().extraItems == null ? 0 : GameState.getInstance().extraItems.size());
        // A fresh Vector is made on each call, so a reference to the previous categoryTwoItems no
        // longer follows updates.
        GameState.getInstance().categoryTwoItems = new Vector();

        for(int index = 0; index < total; ++index) {
            if (index < GameState.getInstance().skills.size()) {
                if (((SkillUse)GameState.getInstance().skills.elementAt(index)).kind == 2) {
                    GameState.getInstance().categoryTwoItems.addElement(GameState.getInstance().skills.elementAt(index));
                }
            } else if (GameState.getInstance().extraItems != null && ((SkillUse)GameState.getInstance().extraItems.elementAt(index - GameState.getInstance().skills.size())).kind == 2) {
                GameState.getInstance().categoryTwoItems.addElement(GameState.getInstance().extraItems.elementAt(index - GameState.getInstance().skills.size()));
            }
        }

    }

    /**
     * Returns the index of the first item with this id, or -1 when items is null or has no match.
     */
    public static int indexOfId(Vector items, int id) {
        int result = -1;
        if (items != null) {
            for(int index = 0; index < items.size(); ++index) {
                if (((SkillUse)items.elementAt(index)).id == id) {
                    result = index;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Creates three empty SaveRecord slots only when slotItems is null; an existing vector is left
     * as it is.
     */
    public void cancelAction() {
        if (GameState.getInstance().slotItems == null) {
            GameState.getInstance().slotItems = new Vector(3);
            int slotCount = 3;

            for(int slot = 0; slot < slotCount; ++slot) {
                GameState.getInstance().slotItems.insertElementAt(new SaveRecord(), slot);
            }
        }

    }

    /**
     * Sets itemCount to the size of the list for the current category, leaving it 0 when that list
     * is null or the category is outside 0 to 7, and keeps feedTab in step with the strip.
     */
    public void drawNameField() {
        this.itemCount = 0;
        byte index = this.listPanel.getIndex();
        if (this.feedTab != index) {
            this.feedTab = index;
        }

        byte category = GameState.getInstance().categoryIndex;
        if (category == 0) {
            if (GameState.getInstance().memberList != null) {
                // The short cast truncates sizes above 32767.
                this.itemCount = (short)GameState.getInstance().memberList.size();
            }

            this.layoutRows(1, 4, 2);
        } else if (GameState.getInstance().categoryIndex == 6) {
            if (GameState.getInstance().careerList != null) {
                this.itemCount = (short)GameState.getInstance().careerList.size();
            }

            this.layoutRows(1, 4, 2);
        } else if (GameState.getInstance().categoryIndex == 2) {
            if (GameState.getInstance().friendList != null) {
                this.itemCount = (short)GameState.getInstance().friendList.size();
            }

            this.layoutRows(1, 4, 2);
        } else if (GameState.getInstance().categoryIndex == 5) {
            if (GameState.getInstance().teamList != null) {
                this.itemCount = (short)GameState.getInstance().teamList.size();
            }

            this.layoutRows(1, 4, 2);
        } else if (GameState.getInstance().categoryIndex == 4) {
            if (GameState.getInstance().allianceList != null) {
                this.itemCount = (short)GameState.getInstance().allianceList.size();
            }

            this.layoutRows(1, 4, 2);
        } else if (GameState.getInstance().categoryIndex == 1) {
            if (GameState.getInstance().rankingList != null) {
                this.itemCount = (short)GameState.getInstance().rankingList.size();
            }

            this.layoutRows(1, 4, 2);
        } else if (GameState.getInstance().categoryIndex == 3) {
            if (GameState.getInstance().nearbyList != null) {
                this.itemCount = (short)GameState.getInstance().nearbyList.size();
            }

            this.layoutRows(1, 4, 2);
        } else if (GameState.getInstance().categoryIndex == 7) {
            if (GameState.getInstance().blockList != null) {
                this.itemCount = (short)GameState.getInstance().blockList.size();
            }

            this.layoutRows(1, 4, 2);
        }

    }

    /**
     * Drops the cached options and sets pendingAction back to 0.
     */
    private void resetCache() {
        this.cachedOptions = null;
        this.pendingAction = 0;
    }

    private void drawPetList(Graphics graphics) {
        this.drawTitledPanel(graphics, ResourceIds.categoryTitle);
        // Painting overwrites categoryIndex and feedTab from the strip index on every frame, so the
        // strip position decides the category.
        GameState.getInstance().categoryIndex = this.listPanel.getIndex();
        this.feedTab = this.listPanel.getIndex();
        byte category = GameState.getInstance().categoryIndex;
        // Categories 0 to 7 are the chat log tabs (ActionManager.addMessage fills them); a null
        // list draws nothing.
        if (category == 0) {
            if (GameState.getInstance().memberList != null) {
                this.drawColumnList(graphics, GameState.getInstance().memberList, this.listPanel.bottom + 8);
            }
        } else if (GameState.getInstance().categoryIndex == 2) {
            if (GameState.getInstance().friendList != null) {
                this.drawColumnList(graphics, GameState.getInstance().friendList, this.listPanel.bottom + 8);
            }
        } else if (GameState.getInstance().categoryIndex == 6) {
            if (GameState.getInstance().careerList != null) {
                this.drawColumnList(graphics, GameState.getInstance().careerList, this.listPanel.bottom + 8);
            }
        } else if (GameState.getInstance().categoryIndex == 5) {
            if (GameState.getInstance().teamList != null) {
                this.drawColumnList(graphics, GameState.getInstance().teamList, this.listPanel.bottom + 8);
            }
        } else if (GameState.getInstance().categoryIndex == 4) {
            if (GameState.getInstance().allianceList != null) {
                this.drawColumnList(graphics, GameState.getInstance().allianceList, this.listPanel.bottom + 8);
            }
        } else if (GameState.getInstance().categoryIndex == 1) {
            if (GameState.getInstance().rankingList != null) {
                this.drawColumnList(graphics, GameState.getInstance().rankingList, this.listPanel.bottom + 8);
            }
        } else if (GameState.getInstance().categoryIndex == 3) {
            if (GameState.getInstance().nearbyList != null) {
                this.drawColumnList(graphics, GameState.getInstance().nearbyList, this.listPanel.bottom + 8);
            }
        } else if (GameState.getInstance().categoryIndex == 7 && GameState.getInstance().blockList != null) {
            this.drawColumnList(graphics, GameState.getInstance().blockList, this.listPanel.bottom + 8);
        }

    }

    /**
     * Feed tab 0 lists questList and any other tab lists itemList, with the footer showing current
     * count over maximum count.
     */
    public void drawHeader(Graphics graphics) {
        this.drawTitledPanel(graphics, ResourceIds.bagTitle);
        this.feedTab = this.listPanel.getIndex();
        int rowTop = this.listPanel.bottom + GameConfig.fontHeight + 4;
        this.scrollOffset2 = GameCanvas.getInstance().barVisible ? (int)ScrollBar.barWidth : 0;
        ViewFactory.drawString(ResourceIds.hungerLabel, 22, this.listPanel.bottom + 2, 5030371, 20);
        // The value label is drawn only on tab 1, right-anchored and shifted with the scrolling bar.
        if (this.feedTab == 1) {
            ViewFactory.drawString(ResourceIds.hungerValue, GameConfig.hp - 20 - this.scrollOffset2 - 7, this.listPanel.bottom + 3, 5030371, 24);
        }

        this.drawRows(graphics, this.menuMode, this.feedTab == 0 ? GameState.getInstance().questList : this.itemList, (short)22, (short)rowTop, this.selectedIndex, this.scrollOffset3, this.visibleRows);
        ViewFactory.drawString(this.dictionary.get(167) + GameState.getInstance().currentCount + "/" + GameState.getInstance().maxCount, GameConfig.hp >> 1, GameConfig.mp - GameConfig.fontHeight - 4, 5030371, 17);
    }

    private void drawMainPanel(Graphics graphics) {
        this.drawText(graphics, this.emptyText);
        int margin = 7;
        int left = 10 + margin;
        int top = 38 + margin;
        int width = GameConfig.hp - 2 * left;
        int height = this.mainPanel.getCell(3, 1).getHeight() - top + 4;
        GameCanvas.getInstance().drawFrame(left, top, width, height);
        this.listPanel.draw(graphics);
        int listHeight = GameConfig.mp - this.listPanel.bottom - 34 - margin;
        GameCanvas.getInstance().drawFrame(left, this.listPanel.bottom, width, listHeight);
        // In mode 45 during an exchange the scroll bar replaces the stat dialog. During any dialog
        // the stat panel is not drawn.
        if (this.menuMode == 45 && GameState.getInstance().petMode) {
            this.drawScrollBar(graphics);
        } else if (!GameState.getInstance().inDialog) {
            this.dialog.paint(graphics);
            this.dialog.paint(graphics, GameState.getInstance().dialogMode);
        }
        if (GameState.getInstance().inDialog && !GameState.getInstance().petMode) {
            this.drawPanel2(graphics);
        }
        GameState.getInstance().itemGrid.setCount(GameState.getInstance().subState);
        // Modes -35 and -72 use the alternate index, and all other modes use the normal one.
        GameState.getInstance().itemGrid.paintCells(this.menuMode == -35 || this.menuMode == -72 ? GameState.getInstance().altIndex : GameState.getInstance().equipped);
        if (GameState.getInstance().itemGrid.isActive()) {
            GameState.getInstance().itemGrid.refresh();
        }
        this.drawNumberField(graphics, Avatar.money, -1, this.titleX, true);
    }

    public void buildLayout() {
        // The main table must be built first. The list, dialog and item grid below all take their
        // positions from its cell heights.
        this.mainPanel = new CellTable((short)0, (short)0, GameConfig.hp, GameConfig.mp, this.cellColumns, this.cellRows, this.panelWeights, this.panelSizes);
        this.listPanel.setup((short)8, (short)(this.mainPanel.getCell(3, 1).getHeight() + 10), (short)(ResourceIds.panelWidth - 8), (short)22, this.itemNamesA, this.menuChoice);
        this.dialog = new StatPanel((short)((GameConfig.hp >> 1) - 115 + 20), (short)(this.mainPanel.getCell(2, 1).getHeight() + 20), true, true, true, false);
        this.dialog.setPosition((GameConfig.hp >> 1) + 20 + 2, (short)(this.mainPanel.getCell(2, 1).getHeight() + 8) + 10, 1);
        GameState.getInstance().shop = this.dialog;
        // The item grid lives in GameState, so every screen that reads GameState.itemGrid sees
        // this new instance.
        GameState.getInstance().bagGrid = GameState.getInstance().listCursor = GameState.getInstance().itemGrid = new GridPanel(4, this.mainPanel.getCell(4, 1).getHeight() + 10, ResourceIds.panelWidth, (short)(GameConfig.mp - 38 - this.listPanel.bottom - 20), GameState.getInstance().subState, false);
        // A savedIndex of -1 means there is no earlier selection to restore.
        if (GameState.getInstance().savedIndex != -1) {
            GameState.getInstance().itemGrid.setCursor(GameState.getInstance().savedIndex, true);
        }
        if (this.blocked) {
            GameCanvas.getInstance().setMenuActive(true);
            HudController.getInstance().openTeam((byte)1, (byte)0, 0, -1, (byte)0);
            this.listPanel.wrap = false;
            GameState.getInstance().itemGrid.setActive(true);
            this.showPopup(AppState.speedLabel);
        } else {
            // The tab list shows only when no earlier grid selection is being restored.
            this.listPanel.wrap = GameState.getInstance().savedIndex == -1;
        }
        // The flag is cleared right after the reset, so the list resets once per request, not on
        // every layout.
        if (GameState.getInstance().needsReset) {
            this.listPanel.reset();
            GameState.getInstance().needsReset = false;
        }
    }

    public void drawSmeltPanel(Graphics graphics) {
        GameCanvas.getInstance().drawTitledPanelAlt(graphics, this.emptyText, 14676129, this.fieldLines == null ? 0 : this.fieldLines.length, this.getSelectedIndex(), this.visibleRows);
        int margin = 7;
        int left = 10 + margin;
        int top = 38 + margin;
        int baseX = GameConfig.hp >> 1;
        int baseY = 150;
        // Sprites load lazily on first draw. The command sprites belong to this instance. The
        // background and button are static and shared by all instances.
        if (this.synthCommandSprites == null) {
            String name = "synthCommond";
            this.synthCommandSprites = new ResourceLoader[2];
            for (int i = 0; i < 2; ++i) {
                this.synthCommandSprites[i] = ImageCache.createLoader(1, ImageCache.makeKey(name, name), name, name, "ui");
                this.synthCommandSprites[i].setFrame(i);
            }
        }
        if (synthBackground == null) {
            String name = "synthbg";
            synthBackground = ImageCache.createLoader(1, name, name, name, "ui");
        }
        if (buttonImage == null) {
            String name = "synthbtn";
            buttonImage = ImageCache.createLoader(1, name, name, name, "ui");
            buttonImage.setFrame(1);
        }
        synthBackground.draw(graphics, 0, 0, baseX, baseY);
        buttonImage.draw(graphics, 0, 0, baseX, baseY);
        buttonImage.draw(graphics, baseX, baseY);
        buttonImage.release();
        for (int slot = 0; slot < 5; ++slot) {
            // Slots 0 to 4 are drawn only when the map exists and holds that slot's key. Empty
            // slots are skipped.
            if (GameState.getInstance().materialSlots == null || !GameState.getInstance().materialSlots.containsKey(new Integer(slot))) continue;
            SaveRecord saveRecord = (SaveRecord)GameState.getInstance().materialSlots.get(new Integer(slot));
            ViewFactory.drawImage(ActionManager.getInstance().loadImage(saveRecord.categoryCode), ResourceIds.positions[slot][0] + baseX, ResourceIds.positions[slot][1] + baseY + 3, 0);
            int count = PanelManager.getInstance().materialFlags[slot];
            // A count of one or less shows the icon with no number.
            if (count <= 1) continue;
            ActionManager.getInstance().drawCount(graphics, count, ResourceIds.positions[slot][0] + baseX, ResourceIds.positions[slot][1] + baseY + 11);
        }
        if (this.listPanel != null && GameState.getInstance().itemGrid != null && GameState.getInstance().itemData != null) {
            this.listPanel.draw(graphics);
            byte slotType = GameState.getInstance().slotTypes[this.listPanel.getIndex()];
            GameState.getInstance().itemGrid.setCount(slotType);
            String slotName = GameState.getInstance().slotNames[this.listPanel.getIndex()];
            if (GameState.getInstance().itemData.containsKey(slotName)) {
                Hashtable items = (Hashtable)GameState.getInstance().itemData.get(slotName);
                if (items != null) {
                    GameState.getInstance().itemGrid.paintCells(items);
                }
            }
        }
        if (GameState.getInstance().itemGrid != null && GameState.getInstance().itemGrid.isActive()) {
            GameState.getInstance().itemGrid.refresh();
        }
        this.synthCommandSprites[1].draw(graphics, 0, 2, baseX, baseY + 25);
        if (this.hasMaterials) {
            // A tabState of 5 selects the smelt button. Values 0 to 4 index a material slot in
            // ResourceIds.positions, which then gets the red outline.
            if (this.tabState == 5) {
                if (this.smeltingStarted) {
                    // The running frame shows only while stageIndex is from 1 to 19. Outside that
                    // range the started flag is dropped, so the next frame draws the idle button.
                    if (this.stageIndex >= 1 && this.stageIndex < 20) {
                        this.synthCommandSprites[1].draw(graphics, baseX, baseY + 25);
                    } else {
                        this.smeltingStarted = false;
                    }
                } else {
                    this.synthCommandSprites[0].draw(graphics, 0, 0, baseX, baseY + 25);
                }
            } else {
                // The 16x16 outline uses the same +3 vertical offset as the slot icons, so it sits
                // over the icon.
                ViewFactory.drawRect(baseX + ResourceIds.positions[this.tabState][0], baseY + 3 + ResourceIds.positions[this.tabState][1], 16, 16, 0xFF0000);
            }
        }
        ViewFactory.drawString("\u7194\u70bc", baseX - 11, baseY + 17, 0xFFFFFF, 0);
        this.drawNumberField(graphics, Avatar.money, -1, this.titleX + 1, true);
    }

    public void drawDetail(Graphics graphics) {
        GameCanvas.getInstance().drawTitledPanelAlt(graphics, this.emptyText, 14676129, this.fieldLines == null ? 0 : this.fieldLines.length, this.getSelectedIndex(), this.visibleRows);
        int margin = 7;
        int left = 10 + margin;
        GameCanvas.getInstance().drawFrame(left, 38 + margin, GameConfig.hp - left * 2, (GameConfig.mp - 38 >> 1) - 40);
        GameCanvas.getInstance().drawFrame(left, (GameConfig.mp >> 1) - 10, GameConfig.hp - left * 2, (GameConfig.mp >> 1) - 38);
        GameState.getInstance().detailGrid.setCount(GameState.getInstance().rowTopState);
        GameState.getInstance().detailGrid.setCount(GameState.getInstance().detailIndex);
        if (GameState.getInstance().storageItems != null) {
            GameState.getInstance().detailGrid.paintCells(GameState.getInstance().storageItems);
        }
        if (this.listPanel != null && GameState.getInstance().itemGrid != null) {
            this.listPanel.draw(graphics);
            byte slotType = GameState.getInstance().slotTypes[this.listPanel.getIndex()];
            GameState.getInstance().itemGrid.setCount(slotType);
            String slotName = GameState.getInstance().slotNames[this.listPanel.getIndex()];
            Hashtable items = (Hashtable)GameState.getInstance().itemData.get(slotName);
            if (items != null) {
                GameState.getInstance().itemGrid.paintCells(items);
            }
        }
        // Only one grid refreshes per frame, and the detail grid takes precedence over the item
        // grid.
        if (GameState.getInstance().detailGrid.isActive()) {
            GameState.getInstance().detailGrid.refresh();
        } else if (GameState.getInstance().itemGrid.isActive()) {
            GameState.getInstance().itemGrid.refresh();
        }
        this.drawNumberField(graphics, Avatar.money, -1, this.titleX + 1, true);
    }

    public void drawEquipScreen(Graphics graphics) {
        GameCanvas.getInstance().drawTitledPanelAlt(graphics, this.emptyText, 14676129, this.fieldLines == null ? 0 : this.fieldLines.length, this.getSelectedIndex(), this.visibleRows);
        GameState.getInstance().categoryTabs.draw(graphics);
        int left = 10 + 7;
        int tabsBottom = GameState.getInstance().categoryTabs.bottom;
        int width = GameConfig.hp - 2 * left;
        int height = (GameConfig.mp >> 1) - tabsBottom - 8;
        GameCanvas.getInstance().drawFrame(left, tabsBottom, width, height);
        Hashtable category = (Hashtable)GameState.getInstance().categoryData.get(new Integer(GameState.getInstance().categoryTabs.getIndex()));
        int size = category == null ? 0 : category.size();
        // at least 16 cells, otherwise rounded up to whole rows of eight
        int cellCount = size < 16 ? 16 : size / 8 * 8 + (size % 8 == 0 ? 0 : 8);
        // For example, 5 entries give 16 cells, 17 give 24, and 24 stay at 24.
        GameState.getInstance().detailGrid.setCount(cellCount);
        if (category != null) {
            GameState.getInstance().detailGrid.paintCells(category);
        }
        this.listPanel.draw(graphics);
        int listTop = this.listPanel.bottom;
        int listHeight = GameConfig.mp - listTop - 34 - 8;
        GameCanvas.getInstance().drawFrame(left, listTop, width, listHeight);
        byte slotType = GameState.getInstance().slotTypes[this.listPanel.getIndex()];
        GameState.getInstance().itemGrid.setCount(slotType);
        String slotName = GameState.getInstance().slotNames[this.listPanel.getIndex()];
        Hashtable items = (Hashtable)GameState.getInstance().itemData.get(slotName);
        if (items != null) {
            GameState.getInstance().itemGrid.paintCells(items);
        }
        if (GameState.getInstance().detailGrid.isActive()) {
            GameState.getInstance().detailGrid.refresh();
        } else if (GameState.getInstance().itemGrid.isActive()) {
            GameState.getInstance().itemGrid.refresh();
        }
        this.drawNumberField(graphics, Avatar.money, -1, this.titleX + 1, true);
    }

    public void drawEquipInfo(Graphics graphics) {
        int textColor = 5030371;
        this.drawTitledPanel(graphics, AppState.infoTitle);
        int areaHeight = GameConfig.mp - 34 - (this.listPanel.bottom + 3) - 3;
        // The area below the tab list is split in half. lowerTop is the start of the second half,
        // shifted by half a font height.
        int lowerTop = this.listPanel.bottom + (areaHeight >> 1) + (GameConfig.fontHeight >> 1);
        ViewFactory.fillPanel(23, this.listPanel.bottom + 6 - 1, this.layout.getCell(2, 1).getWidth() - 40 - 6, (areaHeight >> 1) - 6 - (GameConfig.fontHeight >> 1) + 4, new int[]{2896429, 137247}, true);
        GameState.getInstance().itemGrid.paintCells((Hashtable)GameState.getInstance().labelMap.get(new Integer(this.listPanel.getIndex())));
        ViewFactory.fillPanel(23, lowerTop, this.layout.getCell(2, 1).getWidth() - 40 - 6, (areaHeight >> 1) - 9 - (GameConfig.fontHeight >> 1), new int[]{2896429, 137247}, true);
        AppContext.drawAligned(SettingsStore.notice, 23, this.listPanel.bottom + (areaHeight >> 1) + 3 - (GameConfig.fontHeight >> 1) - 2, this.layout.getCell(2, 1).getWidth() - 20 - 52, 0xFF0000, 0, true);
        AppContext.drawLines(graphics, this.fieldValues, 26, lowerTop + 6, (areaHeight >> 1) - 9 - (GameConfig.fontHeight >> 1) - 4, textColor, 20);
        this.drawNumberField(graphics, GameConfig.selectedIndex, -1, this.titleX, false);
    }

    public void drawSelectionPanel(Graphics graphics, byte mode) {
        int textColor = 5030371;
        GameCanvas.getInstance().drawDialogFrame(graphics, this.emptyText);
        int quarter = GameConfig.mp >> 2;
        GameCanvas.getInstance().drawFrame(17, 41, this.layout.getCell(2, 1).getWidth() - 20 - 14, quarter);
        AppContext.drawLines(graphics, this.fieldValues, 23, 44, quarter - 6, textColor, 20);
        int listTop = 38 + quarter + 3 + 5;
        int listHeight = GameConfig.mp - listTop - 38;
        // The row count follows from the space left under the upper box. For a 320-high screen,
        // quarter is 80, listTop is 126 and listHeight is 156. With a 16-pixel font that gives 9
        // rows, since the division truncates.
        this.visibleRows = (byte)(listHeight / GameConfig.fontHeight);
        GameCanvas.getInstance().drawFrame(17, listTop, this.layout.getCell(2, 1).getWidth() - 20 - 14, listHeight);
        // Without a prompt image the option list is drawn. With one, the image is centred and the
        // instruction text is wrapped beneath it.
        if (GameState.promptImage == null) {
            this.drawRows(graphics, mode, GameState.getInstance().orderRows, (short)24, (short)(38 + quarter + 3 + 26 - 8), this.selectedIndex, this.scrollOffset3, this.visibleRows);
        } else {
            int imageX = (GameConfig.hp - GameState.promptImage.getWidth()) / 2;
            int imageHeight = GameState.promptImage.getHeight();
            ViewFactory.drawImage(GameState.promptImage, imageX, (short)(38 + quarter + 3 + 26), 20);
            AppContext.drawLines(graphics, AppContext.wrapText("\u70b9\u51fb\u786e\u5b9a\u6309\u94ae\u8f93\u5165\u4e0a\u9762\u7684\u9a8c\u8bc1\u7801", GameConfig.hp - 60), 49, 38 + quarter + 3 + 26 + imageHeight, quarter - 6, textColor, 20);
        }
        this.drawNumberField(graphics, GameConfig.selectedIndex, -1, this.titleX, false);
    }

    public void drawButtons(Graphics graphics) {
        int textColor = 5030371;
        GameCanvas.getInstance().drawDialogFrame(graphics, this.emptyText);
        GameCanvas.getInstance().drawMenuFrame();
        int quarter = GameConfig.mp >> 2;
        AppContext.drawLines(graphics, this.fieldValues, 30, 52, GameConfig.mp - 72 - 38, textColor, 20);
        this.drawNumberField(graphics, GameConfig.selectedIndex, -1, this.titleX, false);
    }

    public void drawCursor(Graphics graphics) {
        GameCanvas.getInstance().drawDialogFrame(graphics, this.emptyText);
        GameCanvas.getInstance().drawMenuFrame();
        if (this.fieldValues != null) {
            this.infoBox.setItems(this.fieldValues);
            this.infoBox.paint(graphics);
        }
        this.drawNumberField(graphics, GameConfig.selectedIndex, -1, this.titleX, false);
    }

    public void computeRowLayout() {
        // The popup is hidden before the rows are laid out again.
        GameState.popup.setVisible(false);
        short half = (short)(GameConfig.mp / 2);
        // The line count is the values, the list lines and one title line, cast to byte.
        // fieldLines is always dereferenced here. No fieldValues counts as no value lines.
        if ((byte)((this.fieldValues != null ? this.fieldValues.length : 0) + this.fieldLines.length + 1) > GameConfig.mapWidth) {
            // This is how many text lines fit in the upper half below the header.
            byte fitLines = (byte)((half - GameConfig.fontHeight - GameConfig.rectX) / GameConfig.fontHeight);
            if (this.fieldValues != null && this.fieldValues.length > fitLines) {
                // If the values overflow the upper half, the list starts one line below the middle
                // of the screen.
                this.rowTop = (short)(half + GameConfig.fontHeight);
            } else {
                // Otherwise the list starts right after the values, with one line of space (right
                // below the header when there are none).
                this.rowTop = (short)(GameConfig.fontHeight + GameConfig.rectX + (this.fieldValues == null ? 0 : this.fieldValues.length + 1) * GameConfig.fontHeight);
            }
            // The rows that fit between rowTop and the footer, with 48 pixels kept for the footer
            // and margin.
            this.maxVisibleRows = (byte)((GameConfig.mp - this.rowTop - 40 - 8) / ResourceIds.lineHeight);
        } else {
            if (this.fieldValues == null) {
                this.rowTop = (short)(GameConfig.fontHeight + GameConfig.rectX);
            } else {
                this.rowTop = (short)(GameConfig.mp >> 1);
            }
            // Everything fits, so every line is visible and the list never scrolls.
            this.maxVisibleRows = (byte)this.fieldLines.length;
        }
    }

    public void drawListScreen(Graphics graphics) {
        GameCanvas.getInstance().drawTitledPanelAlt(graphics, this.emptyText, 14676129, this.fieldLines == null ? 0 : this.fieldLines.length, this.getSelectedIndex(), this.visibleRows);
        int margin = 7;
        int left = 10 + margin;
        int top = 38 + margin;
        int width = GameConfig.hp - 2 * left;
        int height = GameConfig.mp - this.rowTop - top - 10;
        GameCanvas.getInstance().drawFrame(left, top, width, height);
        if (this.titleText != null && !this.titleText.equals("")) {
            int textWidth = GameConfig.menuFont.stringWidth(this.titleText) + 10;
            byte textHeight = GameConfig.fontHeight;
            int textX = GameConfig.hp - textWidth >> 1;
            int textY = GameConfig.mp - textHeight - 10;
            ViewFactory.drawString(this.titleText, textX, textY, textWidth, textHeight, (short)3, 0xFFFFFF);
        }
        GameCanvas.getInstance().drawFrame(17, this.rowTop - 7, AppContext.getWidth() + 10, GameConfig.mp - this.rowTop - 34);
        if (this.fieldLines != null && GameState.getInstance().showPanel) {
            // The highlight sits at the on-screen row selectedIndex, not at the list entry index.
            Dialog.getInstance().drawSelector(20, this.rowTop + this.selectedIndex * ResourceIds.lineHeight - 0, AppContext.getWidth() + 4, ResourceIds.lineHeight);
            short[] sizes = null;
            String[] labels = null;
            if (GameState.getInstance().overlay != null && GameState.getInstance().messages != null) {
                // Labels and sizes come from the newest message record only, the last element of
                // the vector.
                sizes = ((DataRecord)GameState.getInstance().messages.elementAt(GameState.getInstance().messages.size() - 1)).legend;
                labels = ((DataRecord)GameState.getInstance().messages.elementAt(GameState.getInstance().messages.size() - 1)).labels;
            }
            // When scrolling, row r shows entry r + scrollOffset. scrollOffset + maxVisibleRows
            // must not exceed fieldLines.length. Any labels or sizes arrays must be at least as
            // long, since they share the index.
            if (this.fieldLines.length > this.maxVisibleRows) {
                for (byte row = 0; row < this.maxVisibleRows; ++row) {
                    this.drawScrollLine(graphics, (short)row, labels == null ? null : labels[row + this.scrollOffset3], sizes == null ? 0 : sizes[row + this.scrollOffset3], this.fieldLines[row + this.scrollOffset3], GameState.getInstance().highlight ? 5030371 : GameConfig.panelColors[0], (short)(GameConfig.hp >> 2), (short)(this.rowTop + row * ResourceIds.lineHeight), this.getSelectedIndex() == row);
                }
                GameCanvas.getInstance().drawScrollBar(graphics, GameConfig.hp - 12, this.rowTop, GameConfig.mp - 35, this.maxVisibleRows, this.fieldLines.length, this.getSelectedIndex());
            } else {
                for (byte row = 0; row < this.fieldLines.length; ++row) {
                    this.drawScrollLine(graphics, (short)row, labels == null ? null : labels[row], sizes == null ? 0 : sizes[row], this.fieldLines[row + this.scrollOffset3], GameState.getInstance().highlight ? 5030371 : GameConfig.panelColors[0], (short)(GameConfig.hp >> 2), (short)(this.rowTop + row * ResourceIds.lineHeight), this.getSelectedIndex() == row);
                }
            }
        }
        if (GameState.getInstance().overlay != null) {
            GameState.getInstance().overlay.draw(graphics, (int)GameConfig.rectWidth, (int)GameConfig.rectHeight);
        }
        Popup.drawDialog(graphics, this.fieldValues, 524116, GameConfig.posX, GameConfig.posY, GameConfig.sizeW, GameConfig.sizeH, true);
    }

    private void drawIconList(Graphics graphics) {
        this.drawMessageBox(graphics, this.emptyText, this.fieldLines.length, this.getSelectedIndex(), this.visibleRows);
        graphics.setColor(0);
        this.drawScrollList(graphics, this.fieldValues, (short)(GameConfig.fontHeight + 16), (short)(this.rowTop - GameConfig.fontHeight * 2 - 16));
        Dialog.getInstance().drawSelector(20, this.rowTop + this.selectedIndex * GameConfig.fontHeight, AppContext.getWidth(), GameConfig.fontHeight);
        int iconX = 21;
        int indent = 0;
        if (this.fieldLines.length > this.maxVisibleRows) {
            for (byte row = 0; row < this.maxVisibleRows; ++row) {
                short y = (short)(this.rowTop + row * GameConfig.fontHeight);
                if (this.cachedImage != null) {
                    ActionManager.getInstance().drawImage(graphics, this.cachedImage, (short)iconX, y, (byte)20);
                }
                graphics.drawString(this.fieldLines[row + this.scrollOffset3], iconX + 16, y, 20);
            }
            GameCanvas.getInstance().drawScrollBar(graphics, GameConfig.hp - 12, this.rowTop, GameConfig.mp - 35, this.maxVisibleRows, this.fieldLines.length, this.getSelectedIndex());
        } else {
            for (byte row = 0; row < this.fieldLines.length; ++row) {
                short y = (short)(this.rowTop + row * GameConfig.fontHeight);
                if (this.cachedImage != null) {
                    ActionManager.getInstance().drawImage(graphics, this.cachedImage, (short)iconX, y, (byte)20);
                }
                graphics.drawString(this.fieldLines[row], iconX + 16, y, 20);
            }
        }
    }

    /**
     * setupInlayPanel creates inlayGrid, so it must run before the grid is selected or hinted
     * below.
     */
    private void setupInlay() {
        this.resetState();
        this.inlayY = 58;
        this.contentY = this.inlayY + GameConfig.fontHeight + 2;
        this.setupInlayPanel(this.contentY, true);
        // When blocked, the grid keeps its current position instead of taking the normal index.
        if (!this.blocked) {
            // the bag item the socket menu was opened on (ContextMenu)
            this.setSpriteTable(GameState.getInstance().bagList, GameState.getInstance().selectedBagSlot);
            this.setSelectedEntry(GameState.getInstance().normalIndex, GameState.getInstance().itemGrid.getCellIndex());
        }
        this.animator.setCursor(GameState.getInstance().selectedCell, true);
        // These frames are set again after the panel setup, so the second and third sprites always
        // start on frames 4 and 5.
        this.inlaySprites[1].setFrame(4);
        this.inlaySprites[2].setFrame(5);
        this.animator.showCellHint();
        this.emptyText = inlayMode == 1 ? ResourceIds.inlayTitle : ResourceIds.inlayAltTitle;
        this.layoutRows(1, 0, 2);
    }

    private void drawInlayTitle(Graphics graphics) {
        GameCanvas.getInstance().drawDialogFrame(graphics, ResourceIds.menuTitle);
        GameCanvas.getInstance().drawMenuFrame();
        ViewFactory.drawString(this.emptyText, GameConfig.hp >> 1, this.inlayY, 14676129, 17);
        this.drawInlayLabel(graphics);
        if (GameState.getInstance().statusText != null && !GameState.getInstance().statusText.equals("")) {
            // This is the height left for status text between the bottom of the inlay box and the
            // footer.
            int textHeight = GameConfig.mp - 34 - 20 - (this.contentY + this.inlayHeight + GameConfig.fontHeight);
            // The wrapped text is stored back into GameState, so later frames draw the already
            // wrapped value.
            GameState.getInstance().statusText = AppContext.normalizeText(GameState.getInstance().statusText);
            AppContext.drawParagraph(graphics, GameState.getInstance().statusText, this.contentX + GameConfig.titleWidth, this.contentY + this.inlayHeight + GameConfig.fontHeight * 2, this.contentWidth - (GameConfig.titleWidth << 1), textHeight - GameConfig.fontHeight, 14676129, 20);
        }
    }

    public void setupInlayPanel(int top, boolean active) {
        if (this.inlaySprites == null) {
            this.inlaySprites = new ResourceLoader[3];
            for (int i = 0; i < this.inlaySprites.length; ++i) {
                // Each index gets its own cache key from the same sheet, so the three sprites can
                // hold different frames.
                this.inlaySprites[i] = ImageCache.createLoader(1, ImageCache.makeKey("inlayui", i + "inlayui"), "inlayui", "inlayui", "ingame");
            }
        }
        this.inlaySprites[1].setFrame(4);
        this.contentX = 24;
        this.contentY = top;
        this.contentWidth = GameConfig.hp - 40 - 8;
        this.inlayHeight = this.slotSize * 3;
        // Centres the six slots of a row in the content area. Shift binds looser than minus, so
        // this is (contentWidth - 138) >> 1 for slotSize 20 and gap 3. With a 240-wide screen,
        // contentWidth is 192, so gridX = 27 + 24 + 10 = 61.
        this.gridX = (this.contentWidth - (this.slotSize + this.gapWidth) * 6 >> 1) + this.contentX + (this.slotSize >> 1);
        // With slotSize 20 this is contentY + 8 + 10, so the grid starts 18 pixels below the
        // content top.
        this.gridY = this.contentY + (this.slotSize << 1) / 5 + (this.slotSize >> 1);
        this.gridWidth = (this.slotSize + this.gapWidth) * 6;
        // Two rows of six make the twelve cells passed below. The extra pixel per row gives (20 +
        // 3 + 1) * 2 = 48.
        this.gridHeight = (this.slotSize + this.gapWidth + 1) * 2;
        this.animator = new GridPanel(this.gridX, this.gridY, this.gridWidth, this.gridHeight, 12, active);
        this.labelOffset = this.inlayHeight;
        GameState.getInstance().popupFlag = false;
    }

    public void drawInlayLabel(Graphics graphics) {
        // The box is raised by GridPanel.scrollOffset text lines, and the label positions below use
        // the same shift.
        ViewFactory.fillPanel(this.contentX, this.contentY - GridPanel.scrollOffset * GameConfig.fontHeight + 10, this.contentWidth, this.inlayHeight, new int[]{2896429, 137247}, true);
        this.animator.render(graphics);
        int itemId = GameState.getInstance().selectedId;
        // The selected id must be present in itemMap. Its record supplies the label drawn under
        // the grid.
        String label = ((SaveRecord)GameState.getInstance().itemMap.get(new Integer(itemId))).extraLabel;
        if (this.menuMode == 11) {
            ViewFactory.drawString(label, GameConfig.hp >> 1, this.contentY + this.labelOffset - GridPanel.scrollOffset * GameConfig.fontHeight + 10, 1110603, 17);
        }
        if (GameState.getInstance().showLabel) {
            ViewFactory.drawString(label, this.contentX + 6, this.contentY + this.labelOffset - GridPanel.scrollOffset * GameConfig.fontHeight + 10, 1110603, 20);
        }
    }

    /**
     * Mode 1 accepts slot type 1 and mode 2 accepts types 2, 3 and 4. Any other mode, or an id
     * missing from itemMap, rejects the slot. slot must be within the record's iconData.
     */
    private boolean isItemAllowed(int slot) {
        int itemId = GameState.getInstance().selectedId;
        if (GameState.getInstance().itemMap.containsKey(new Integer(itemId))) {
            byte[] slotTypes = ((SaveRecord)GameState.getInstance().itemMap.get(new Integer(itemId))).iconData;
            if (inlayMode == 1) {
                if (slotTypes[slot] == 1) {
                    return true;
                }
                return false;
            }
            if (inlayMode == 2) {
                if (slotTypes[slot] == 2 || slotTypes[slot] == 3 || slotTypes[slot] == 4) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Both values go into the shared GameState, where the inlay label and slot checks read them.
     */
    public void setSpriteTable(Hashtable itemMap, int selectedId) {
        GameState.getInstance().itemMap = itemMap;
        GameState.getInstance().selectedId = selectedId;
    }

    private void drawHints(Graphics graphics) {
        this.drawTitledPanel(graphics, this.dictionary.get(173));
        this.leftColumnMode = this.listPanel.getIndex();
        GameState.getInstance();
        // A category code of 0 means the selected column has no rows, and only the title is drawn.
        if (GameState.itemCounts[this.leftColumnMode] != 0) {
            this.drawRows(graphics, this.menuMode, GameState.getInstance().teamMembers, (short)22, (short)(this.listPanel.bottom + 8), this.selectedIndex, this.scrollOffset3, this.visibleRows);
        }
    }

    private void openTitleScreen() {
        this.resetState2();
        this.hasItems = false;
        this.currentTab = 0;
        this.feedTab = 0;
        this.cachedOptions = ResourceIds.defaultOptions;
        // The title screen opens on the first option, since currentTab was just set to 0.
        this.listPanel.setup((short)4, (short)38, (short)ResourceIds.panelWidth, (short)22, this.cachedOptions, (byte)this.currentTab);
        this.listPanel.wrap = true;
        this.initLayout2();
        GameCanvas.getInstance().setMenuActive(true);
        HudController.getInstance().sendRelationRequest((byte)1, (byte)1, "");
        this.layoutRows(1, 4, 2);
    }

    // the friends panel (its tabs: friends, blacklist, enemies)
    private void drawStatus(Graphics g) {
        this.drawTitledPanel(g, ResourceIds.petListTitle);
        this.currentTab = this.listPanel.getIndex();
        int panelTopY = this.listPanel.bottom + GameConfig.fontHeight + 13;
        int panelHeight = GameConfig.fontHeight + 3;
        // The right-aligned header and the header box shrink by the bar width while the scroll bar
        // is visible, so they do not sit under it.
        this.scrollOffset2 = (GameCanvas.getInstance().barVisible ? ((int) ScrollBar.barWidth) : 0);
        ViewFactory.drawPanel(20 - 3, this.listPanel.bottom + 3, this.layout.getCell(2, 1).getWidth() - 40 + 6 - this.scrollOffset2, panelHeight, new int[]{6577467, 138533}, true);
        ViewFactory.drawString(ResourceIds.petHeaderLeft, 20, this.listPanel.bottom + 3, 5030371, 20);
        ViewFactory.drawString(ResourceIds.petHeaderCenter, GameConfig.hp >> 1, this.listPanel.bottom + 3, 5030371, 17);
        ViewFactory.drawString(ResourceIds.petHeaderRight, GameConfig.hp - 20 - this.scrollOffset2, this.listPanel.bottom + 3, 5030371, 24);
        if ((this.hasItems) && (GameState.getInstance().listItems != null && !GameState.getInstance().listItems.isEmpty())) {
            this.drawRows(g, this.menuMode, GameState.getInstance().listItems, (short) 20, (short) panelTopY,
                    this.selectedIndex, this.scrollOffset3, this.visibleRows);
        }
    }

    //вывод слотов
    private void drawItemSlots(Graphics g) {
        this.drawTitledPanel(g, ResourceIds.slotListTitle);
        this.currentSubTab = this.listPanel.getIndex();
        int contentY = (this.listPanel.bottom + 8);
        // Rows are drawn only when there are items and the count for the current sub-tab is
        // nonzero. The cursor index must be within GameState.itemCounts.
        if (!(!this.hasItems || GameState.itemCounts[this.currentSubTab] == 0)) {
            this.drawRows(g, this.menuMode, this.itemList, (short) 22, (short) contentY,
                    this.selectedIndex, this.scrollOffset3, this.visibleRows);
        }
    }

    private void drawItemList(Graphics g, Vector entries) {
        this.drawText(g, ResourceIds.itemListTitle);
        GameCanvas.getInstance().drawMenuFrame();
        int rowY = (38 + GameConfig.fontHeight) + 4;
        this.scrollOffset2 = (GameCanvas.getInstance().barVisible ? ((int) ScrollBar.barWidth) : 0);
        ViewFactory.drawPanel(20, 38 + 11, GameConfig.hp - 40 - this.scrollOffset2,
                GameConfig.fontHeight + 4, new int[]{6577467, 138533}, true);
        ViewFactory.drawString(ResourceIds.itemListHeaders[0], 0 + 20, 38 + 13, 5030371, 20);
        // The x works out to hp - 20 less the bar width, the same right edge as the row values.
        ViewFactory.drawString(ResourceIds.itemListHeaders[1], (10 + (GameConfig.hp - 20)) - 10 - this.scrollOffset2, 38 + 13, 5030371, 24);

        this.drawRows(g, this.menuMode, entries, (short) 22, (short) (rowY + 10), this.selectedIndex, this.scrollOffset3, this.visibleRows);

    }

    public void refreshInfo() {

        this.initLayout2();

        if (GameState.getInstance().detailState > 0) {
//Pet basic information display interface
            String[] infoList = {GameState.getInstance().selectedEntry.name, "" + GameState.getInstance().selectedEntry.level,
                    GameCharacter.formatValue(GameState.getInstance().selectedEntry.species),
                    GameState.getInstance().selectedEntry.gender == 1 ? GameConfig.menuLabelB : GameConfig.menuLabelA,
                    GameState.getInstance().selectedEntry.note};
            this.boxX = (short) 24;
            this.boxY = (short) 46;
            this.boxWidth = (short) ((GameConfig.hp >> 1) - GameConfig.titleWidth - this.boxX - 4);
            // The portrait box is never shorter than 113. The two branches meet at dialogHeight
            // 105, which gives 105 + 8 = 113.
            this.boxHeight = (short) ((105 > Dialog.getInstance().dialogHeight) ? 113 : (Dialog.getInstance().dialogHeight + 8));
            //Paint the basic attribute information of the pet
            Dialog.getInstance().showDialog(ResourceIds.petInfoLabels, infoList, this.boxX + this.boxWidth + 2, this.boxY + 2);
            // The detail box takes whatever panel height is left under the portrait box. Example:
            // mp 320 and boxHeight 113 give 320 - 38 - 34 - 20 - 113 - 4 = 111.
            this.infoBoxHeight = ((GameConfig.mp - (38)) - 34) - 20 - this.boxHeight - 2 - 2;
            int infoBoxY = this.boxY + this.boxHeight + 4;
            // buildInfoText always returns true, so infoBox is rebuilt on every refresh while
            // detailState > 0.
            if (this.buildInfoText()) {
//Display the details section of the pet
                this.infoBox = new ScrollBar(this.infoText, this.layout.getCell(2, 1).getX() + 20 + 4, infoBoxY,
                        (this.layout.getCell(2, 1).getWidth() - 40), this.infoBoxHeight, 5030371, (byte) 0);
            }
        }
        this.layoutRows(1, 4, 2);
    }

    //set up text
    private boolean buildInfoText() {
        StringBuffer buffer = new StringBuffer();
        // Label 1 pairs with statC and label 2 with statB. Keep these pairings if the lines are
        // reordered.
        buffer.append(ResourceIds.petStatLabels[0]);
        buffer.append(GameState.getInstance().selectedEntry.statA);
        buffer.append("\n");
        buffer.append(ResourceIds.petStatLabels[1]);
        buffer.append(GameState.getInstance().selectedEntry.statC);
        buffer.append("\n");
        buffer.append(ResourceIds.petStatLabels[2]);
        buffer.append(GameState.getInstance().selectedEntry.statB);
        buffer.append("\n");
        buffer.append(ResourceIds.petStatLabels[3]);
        buffer.append(GameState.getInstance().selectedEntry.statD);
        buffer.append("\n");
        this.infoText = buffer.toString();
        return true;
    }

    //draw text
    private void drawInfoPanel(Graphics g) {
        if (GameState.getInstance().detailState == 1) {
            this.bgImageName = ResourceIds.petDetailTitle;
        } else {
            this.bgImageName = ResourceIds.petDetailDefaultTitle;
        }
        GameCanvas.getInstance().drawDialogFrame(g, this.bgImageName);
        GameCanvas.getInstance().drawMenuFrame();
        if (GameState.getInstance().detailState > 0) {
            int padding = 10 - 3;
            int dlgX = 10 + padding;
            int dlgY = (38) + padding;
            int dlgWidth = GameConfig.hp - dlgX * 2;

//draw background
            GameCanvas.getInstance().drawFrame(dlgX, dlgY, dlgWidth, (this.boxHeight + 8));
            ViewFactory.drawPanel(this.boxX, this.boxY, this.boxWidth, this.boxHeight, new int[]{396561}, true);
            // Anchors the portrait at the horizontal centre and at three quarters of the box
            // height. Example: boxHeight 113 gives 56 + 28 = 84 below boxY.
            GameState.getInstance().selectedEntry.drawPortrait(g, this.boxX + (this.boxWidth >> 1), this.boxY
                    + ((this.boxHeight >> 1) + (this.boxHeight >> 2)));
            Dialog.getInstance().draw(g);
            int infoX = this.layout.getCell(2, 1).getX() + 20;
            int infoWidth = this.layout.getCell(2, 1).getWidth() - 40;
            int infoY = this.boxY + this.boxHeight + 2;
            GameCanvas.getInstance().drawFrame(infoX, infoY, infoWidth, this.infoBoxHeight);
            // infoBox is the one built in refreshInfo. refreshInfo must therefore have run with
            // detailState > 0 before this paints, or infoBox is still null.
            if (this.buildInfoText()) {
                this.infoBox.paint(g);
            }

        }

    }

    /**
     *@param text text title
     */
    public void drawTitledPanel(Graphics g, String text) {
        Dialog.getInstance().setBackgroundColor(463897);
        Dialog.getInstance().drawTitle(g, text, 14676129, ResourceIds.titleFrame, 0, 106, 31);
//Draw a border
        int panelX = 10, y = 38, width = GameConfig.hp - panelX * 2, height = (GameConfig.mp - y) - 34;
        Dialog.getInstance().drawPanel(panelX, 38, width, height, new int[]{6839364, 1574668, 1574668}, true, true);
        // Mode -7 on feed tab 0 skips the inner fill, so what was drawn beneath shows through.
        if (!(this.menuMode == -7 && this.feedTab == 0)) {
            GameCanvas.getInstance().drawFrame(10 + 10 - 3, 38 + 22 - 1, width - 20 + 6, height - 22 - 10 + 3);
        }
        this.listPanel.draw(g);

//绘制滚动条
        if (!(this.menuMode == -7 && (this.feedTab == 0 || this.feedTab == 1 || this.feedTab == 2 || this.feedTab == 4))) {
            int x = this.layout.getCell(2, 1).getX() + this.layout.getCell(2, 1).getWidth() - ScrollBar.barWidth - 2;
            int y2 = this.listPanel.bottom + 4;
            int barlen = GameConfig.mp - this.listPanel.bottom - 34;
            int intlen = y2 + barlen;
            // The fourth argument is the bar's end y, not its length.
            GameCanvas.getInstance().drawScrollBar(g, x, y2, intlen, this.visibleRows, this.itemCount, this.getSelectedIndex());

        }
    }

    //draws a blank information panel
    public void drawText(Graphics g, String text) {
        Dialog.getInstance().setBackgroundColor(463897);
        int panelX = 10, y = 38, width = GameConfig.hp - panelX * 2, height = (GameConfig.mp - y) - 34;
        Dialog.getInstance().drawTitle(g, text, 14676129, ResourceIds.titleFrame, 0, 106, 31);
// Draw the panel frame
        Dialog.getInstance().drawPanel(panelX, 38, width, height, new int[]{6839364, 1574668, 1574668}, true, true);
//Draw the scroll box
        int x = (10 + (GameConfig.hp - 20) - (ScrollBar.barWidth >> 1));
        int y2 = 38;    //Starting height of the scroll box
        int barlen = (GameConfig.mp - 38) - 34; //The length of the scrollbar
        // Mode -55 draws no scroll bar. Mode -86 scrolls by page position: one visible unit out of
        // itemCount - visibleRows + 1 positions, e.g. 20 items with 6 visible gives 15 positions.
        if (this.menuMode == -55) {
            // no scroll bar in this mode
        } else if (this.menuMode == -86) {
            GameCanvas.getInstance().drawScrollBar(g, x, y2, y2 + barlen, 1, this.itemCount - this.visibleRows + 1, this.getSelectedIndex());
        } else {
            GameCanvas.getInstance().drawScrollBar(g, x, y2, y2 + barlen, this.visibleRows, this.itemCount, this.getSelectedIndex());
        }
    }

    private void initLayout2() {
        this.layout = new CellTable((short) 0, (short) 0, GameConfig.hp, GameConfig.mp, (short) 4, (short) 1,
                new short[]{10, 12, 66, 12}, new short[]{100});
    }

    private void handleTabChange() {
        byte tabIndex = this.listPanel.getIndex();
        // Acts only when the cursor has moved to another tab, so repeated calls do not reopen the
        // HUD. Tabs beyond 2 update currentTab and do nothing else.
        if (this.currentTab != tabIndex) {
            this.currentTab = tabIndex;
            switch (this.currentTab) {
                case 0: {
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().sendRelationRequest((byte) 1, (byte) 1, "");
                    this.changeState((byte) -31, ResourceIds.firstTabTitle);
                    break;
                }
                case 1: {
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().sendRelationRequest((byte) 1, (byte) 2, "");
                    this.changeState((byte) -32, ResourceIds.secondTabTitle);
                    break;
                }
                case 2: {
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().sendRelationRequest((byte) 1, (byte) 3, "");
                    this.changeState((byte) -33, ResourceIds.thirdTabTitle);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    public void drawRow(Graphics g, TradeItem entry, short x, short y, short selectedRow, short row) {
        byte textAlignMode = 17;
        int flags = GameConfig.hp >> 1;
        // Label width ends before the centred name column. Example: hp 240 and titleWidth 20 give
        // 120 - 20 - 20 = 80.
        int actialWidth = (flags) - 20 - GameConfig.titleWidth;
        this.scrollOffset2 = (GameCanvas.getInstance().barVisible ? ((int) ScrollBar.barWidth) : 0);
        // Locked entries draw in grey, with "--" placeholders for name and value.
        AppContext.drawAligned(entry.label, x, y, actialWidth, (entry.unlocked ? 5030371 : 12697792), 1, row == selectedRow);

        if (this.menuMode == -48) {
            ViewFactory.drawString("" + (entry.unlocked ? "" + entry.name : "-- "), GameConfig.hp >> 1, y,
                    entry.unlocked ? 5030371 : 12697792, 17);
            String sealName = "";
            if (entry.unlocked) {
                sealName = GameCharacter.formatValue(entry.valueId);
            }
            ViewFactory.drawString(entry.unlocked ? sealName : "--", GameConfig.hp - 20 - this.scrollOffset2, y,
                    entry.unlocked ? 5030371 : 12697792, 24);
        } else {
            ViewFactory.drawString("" + (entry.unlocked ? "" + entry.name : "-- "), GameConfig.hp >> 1, y,
                    entry.unlocked ? 5030371 : 12697792, textAlignMode);
            String sealName = "";
            if (entry.unlocked) {
                sealName = GameCharacter.formatValue(entry.valueId);
            }
            ViewFactory.drawString(entry.unlocked ? sealName : "--", GameConfig.hp - 20 - this.scrollOffset2, y,
                    entry.unlocked ? 5030371 : 12697792, 24);
        }
    }

    public void setItems(Vector items) {
        this.resetState2();
        if (items == null || items.isEmpty()) {
            this.itemCount = 0;
            this.layoutRows(1, 4, 2);
        } else {
            this.itemCount = (short) items.size();
            // Rows that fit below the header, by integer division. Example: mp 320 and fontHeight
            // 16 give (320 - 38 - 34 - 20 - 16 + 4) / 16 = 216 / 16 = 13.
            this.visibleRows = (byte) (((GameConfig.mp - (38)) - 34 - 20 - GameConfig.fontHeight + 4) / GameConfig.fontHeight);
            this.adjustScroll(this.itemCount, this.getSelectedIndex(), (short) this.visibleRows);
            this.layoutRows(1, 4, 2);
        }
    }

    //drawing function
    private void drawSecondTab(Graphics g) {
        this.drawText(g, ResourceIds.columnListTitle);
        int rowY = (38 + GameConfig.fontHeight) + 4;
        this.scrollOffset2 = (GameCanvas.getInstance().barVisible ? ((int) ScrollBar.barWidth) : 0);
        ViewFactory.drawPanel(12, 38 + 1, GameConfig.hp - 20 - 4 - this.scrollOffset2, GameConfig.fontHeight + 4, new int[]{6577467, 138533}, true);
        ViewFactory.drawString(ResourceIds.columnHeaderLeft, 20, 38 + 3, 5030371, 20);
        ViewFactory.drawString(ResourceIds.columnHeaderCenter, GameConfig.hp >> 1, 38 + 3, 5030371, 17);
        ViewFactory.drawString(ResourceIds.columnHeaderRight, 10 + (GameConfig.hp - 20) - 10 - this.scrollOffset2, 38 + 3, 5030371, 24);
        this.drawRows(g, this.menuMode, GameState.getInstance().listItems, (short) 20, (short) (rowY + 1), this.selectedIndex, this.scrollOffset3, this.visibleRows);
    }

    private void drawCell(Graphics g, PartyMember item, short x, short y, short selectedIndex, short rowIndex) {
        this.scrollOffset2 = GameCanvas.getInstance().barVisible ? ((int) ScrollBar.barWidth) : 0;
        byte align = 0;
        int levelX = (10 + (GameConfig.hp - 20) - 10 - this.scrollOffset2);
        int actialWidth = (GameConfig.hp >> 1) - 20 - GameConfig.titleWidth;
        String countStr = PanelManager.getInstance().buildLabel(item);
        int highlight;
        // When online, guild rank 3 and 2 get their own colours and every other rank is white.
        // Offline rows use panelColors[0] whatever their rank.
        if (item.type == 3) {
            highlight = item.online ? 15550986 : GameConfig.panelColors[align];
        } else if (item.type == 2) {
            highlight = item.online ? 15571968 : GameConfig.panelColors[align];
        } else {
            highlight = item.online ? 16777215 : GameConfig.panelColors[align];
        }
        AppContext.drawAligned(item.name, x, y, actialWidth, highlight, 1, rowIndex == selectedIndex);
        ViewFactory.drawString("" + (item.online ? "" + item.level : "-- "), GameConfig.hp >> 1, y,
                highlight, 17);
        ViewFactory.drawString(countStr, levelX, y, highlight, 24);
    }

    public void selectEntry(String x) {
        this.resetState2();
        // x is a decimal row index. It is parsed as an int for the lookups and as a byte for
        // itemIndex, so it must lie in 0..127 and inside both groupRows and the group's row
        // vector, or parsing or elementAt throws.
        this.emptyText = ((String[]) GameState.getInstance().categoryRows.elementAt(Integer.parseInt(x)))[1] + ResourceIds.groupTitleSuffix;
        byte idx = Byte.parseByte(((String[]) GameState.getInstance().categoryRows.elementAt(Integer.parseInt(x)))[0]);
        this.selectedGroup = idx;
        this.itemIndex = Byte.parseByte(x);
        // The row vector is keyed by the group id from column 0 of the groupRows row, and it is
        // indexed by the same x. Column 2 and column 0 of that row go to the HUD.
        Vector rows = (Vector) GameState.getInstance().categoryMap.get(new Integer(idx));
        byte idx32 = Byte.parseByte(((String[]) rows.elementAt(Integer.parseInt(x)))[2]);
        byte idx22 = Byte.parseByte(((String[]) rows.elementAt(Integer.parseInt(x)))[0]);
        this.selectedCategory = idx22;
        GameCanvas.getInstance().setMenuActive(true);
        HudController.getInstance().open((byte) 1, idx32, idx22, (byte) 0, (byte) 0);
    }

    public void reloadItems() {
        if (GameState.getInstance().columnTitles == null || GameState.getInstance().rows == null) {
            this.itemCount = 0;
            this.layoutRows(1, 100, 2);
        } else {
            this.itemCount = (short) GameState.getInstance().rows.size();
            this.visibleRows = (byte) (((GameConfig.mp - 38) - 34 - 20 - GameConfig.fontHeight + 4) / GameConfig.fontHeight);
            Vector v2 = (Vector) GameState.getInstance().categoryMap.get(new Integer(this.selectedGroup));
            // Reads column 3 of the row chosen in selectEntry, so selectGroup and itemIndex must
            // already be set and categoryMap must still hold that group. A value of 1 gives the
            // 4-row layout; anything else gives the 100-row one.
            int result = Byte.parseByte(((String[]) v2.elementAt(this.itemIndex))[3]);
            if (result == 1) {
                this.layoutRows(1, 4, 2);
            } else {
                this.layoutRows(1, 100, 2);
            }
        }
    }

    private void drawTable(Graphics g) {
        this.drawText(g, this.emptyText);
        GameCanvas.getInstance().drawMenuFrame();
        this.scrollOffset2 = (GameCanvas.getInstance().barVisible ? 3 : 0);
        int tableWidth = GameConfig.hp - 40 - this.scrollOffset2 - 6;
        // Columns take 1/8 + 4, 3/8, 1/4 and 1/4 of the width, with 2 px gaps. Example: tableWidth
        // 200 gives 29, 75, 50 and 50, with boxes starting at x 20, 51, 128 and 180.
        this.columnOne = tableWidth / 8 + 4;
        this.columnTwo = tableWidth * 3 / 8;
        this.columnThree = tableWidth / 4;
        this.columnFour = tableWidth / 4;
        int rowY = (38 + GameConfig.fontHeight) + 4;
        if (GameState.getInstance().columnTitles != null) {
            ViewFactory.drawPanel(20, 49, this.columnOne, GameConfig.fontHeight + 4, new int[]{6577467, 138533}, true);
            ViewFactory.drawPanel(20 + this.columnOne + 2, 49, this.columnTwo, GameConfig.fontHeight + 4, new int[]{6577467, 138533}, true);
            ViewFactory.drawPanel(20 + this.columnOne + this.columnTwo + 4, 49, this.columnThree, GameConfig.fontHeight + 4, new int[]{6577467, 138533}, true);
            ViewFactory.drawPanel(20 + this.columnThree + this.columnOne + this.columnTwo + 6, 49, this.columnFour, GameConfig.fontHeight + 4, new int[]{6577467, 138533}, true);
            // Subtraction binds tighter than >>, so this halves the space left after the title and
            // centres the title in column one. The next three titles do the same within their own
            // columns.
            ViewFactory.drawString(GameState.getInstance().columnTitles[0], 20 + (this.columnOne - GameConfig.menuFont.stringWidth(GameState.getInstance().columnTitles[0]) >> 1), 51, 5030371, 20);
            ViewFactory.drawString(GameState.getInstance().columnTitles[1], 20 + this.columnOne + 2 + (this.columnTwo - GameConfig.menuFont.stringWidth(GameState.getInstance().columnTitles[1]) >> 1), 51, 5030371, 20);
            ViewFactory.drawString(GameState.getInstance().columnTitles[2], 20 + this.columnOne + this.columnTwo + 4
                    + (this.columnThree - GameConfig.menuFont.stringWidth(GameState.getInstance().columnTitles[2]) >> 1), 51, 5030371, 20);
            ViewFactory.drawString(GameState.getInstance().columnTitles[3], 20 + this.columnOne + this.columnTwo + this.columnThree + 6
                    + (this.columnFour - GameConfig.menuFont.stringWidth(GameState.getInstance().columnTitles[3]) >> 1), 51, 5030371, 20);
        }
        if (GameState.getInstance().rows != null) {
            this.drawRows(g, this.menuMode, GameState.getInstance().rows, (short) 22, (short) (rowY + 1 + 12), this.selectedIndex, this.scrollOffset3, this.visibleRows);
        }

    }

    private void drawItemIcon(Graphics g, PartyMember row, short x, short y, short selectedIndex, short rowIndex) {
        this.scrollOffset2 = GameCanvas.getInstance().barVisible ? ((int) ScrollBar.barWidth) : 0;
        byte align = 0;
        int textColor = row.online ? 15072766 : GameConfig.panelColors[align];
        short level = row.level;
        String name = row.name;
        String buff = row.note;
        int count = row.count;
        AppContext.drawAligned(level + "", x - 2, y, this.columnOne - 1, textColor, 0, rowIndex == selectedIndex);
        AppContext.drawAligned(name, x + this.columnOne - 1, y, this.columnTwo - 4, textColor, 1, rowIndex == selectedIndex);
        AppContext.drawAligned(buff, x + this.columnOne + this.columnTwo - 2, y, this.columnThree - 2, textColor, 1, rowIndex == selectedIndex);
        // The x given here is the right edge of the fourth column, its start plus columnFour,
        // unlike the other three cells, which start at their left edge.
        AppContext.drawAligned(count + "", x + this.columnOne + this.columnTwo + this.columnThree - 2 + this.columnFour, y, this.columnFour + 1, textColor, 2, rowIndex == selectedIndex);

    }

    /**
     * After this, reloadItems reports zero items and drawTable draws no headers or rows.
     * selectEntry and reloadItems' lookup need groupRows and groupTable filled again before use.
     */
    public void clearCaches() {
        GameState.getInstance().cacheA = null;
        GameState.getInstance().columnTitles = null;
        GameState.getInstance().categoryRows = null;
        GameState.getInstance().cacheB = null;
        GameState.getInstance().cacheC = null;
        GameState.getInstance().rows = null;
        GameState.getInstance().cacheD = null;
        GameState.getInstance().categoryMap = null;
    }

    //Draw dialog boxes
    private void drawDialog(Graphics g) {
        this.drawText(g, ResourceIds.dialogListTitle);
        GameCanvas.getInstance().drawMenuFrame();

        this.drawRows(g, this.menuMode, GameState.getInstance().menuItems, (short) 22, (short) (38 + GameConfig.fontHeight), this.selectedIndex, this.scrollOffset3, this.visibleRows);

    }

    public void setArgs(String[] x) {
        // feedTab goes back to 0, which in mode -7 drops both the inner fill and the scroll bar in
        // drawTitledPanel.
        this.feedTab = 0;
        this.cachedOptions = x;
    }

    //查看选中的宠
    public void selectPet(short index) {

        GameState.getInstance().sortMode = 3;
        this.menuState = 3;
        // entries must hold PetEntry objects here. The description is wrapped to the screen width
        // into fieldValues, which drawGrid prints above the list.
        PetEntry pet = (PetEntry) GameState.getInstance().entries.elementAt(index);
        this.selectedId = pet.id;
        this.selectedName = pet.petName;
        this.fieldValues = AppContext.wrapText(pet.description, AppContext.getWidth());
        this.resetCache();
        this.layoutRows(1, 100, 2);

    }

    public void setCursorRow(short hs) {
        if (GameState.getInstance().listItems == null || GameState.getInstance().listItems.isEmpty()) {
            this.selectedInfo = "";
            this.itemCount = 0;

        } else {
            this.itemCount = (short) GameState.getInstance().listItems.size();
            this.adjustScroll((int) this.itemCount, hs, (short) this.visibleRows);

            // The selected element is cast to EventEntry here and to NoticeEntry in
            // setPageIndexOther, so listItems must hold the type matching the current screen.
            EventEntry evt = (EventEntry) GameState.getInstance().listItems.elementAt(this.getSelectedIndex());
            this.selectedInfo = evt.detail;

            EffectManager.getInstance().reserved = 1;
        }
        this.layoutRows(1, 4, 2);
    }

    public void setPageIndexOther(short pageIndex) {
        if (GameState.getInstance().listItems == null || GameState.getInstance().listItems.isEmpty()) {
            this.selectedInfo = "";
            this.itemCount = 0;
        } else {
            this.itemCount = (short) GameState.getInstance().listItems.size();
            this.adjustScroll((int) this.itemCount, pageIndex, (short) this.visibleRows);
            NoticeEntry msg2 = (NoticeEntry) GameState.getInstance().listItems.elementAt(this.getSelectedIndex());
            this.selectedInfo = msg2.body;
        }
        this.layoutRows(1, 4, 2);

    }

    public void setVisibleRows(short hs) {
        if (GameState.getInstance().listItems != null && !GameState.getInstance().listItems.isEmpty()) {

            // hs is used directly as an index, so it must be below listItems.size().
            EventEntry evt = (EventEntry) GameState.getInstance().listItems.elementAt(hs);
            this.selectedName = evt.name;


            StringBuffer buf = new StringBuffer();
            buf.append(dictionary.get(174) + this.selectedName);
            buf.append("\n");
            buf.append(dictionary.get(176) + evt.text);
            buf.append("\n");
            buf.append(dictionary.get(175) + evt.detail);
            buf.append("\n");
            buf.append(dictionary.get(177) + evt.extra);

            new MessageBox(ResourceIds.itemListTitle, 0, this.menuMode);
            MessageBox.getInstance().setText(buf.toString());


        } else {
            this.layoutRows(1, 100, 2);
        }

    }

    /**
     * Keeps the visible window inside the list after the count changes, moving at most one step
     * per call. An index past the last entry backs up one step, taking it from the scroll offset
     * first and from the selection only at the top.
     */
    public void adjustScroll(int count, short index, short rows) {
        if (index > count - 1) {
            if (this.scrollOffset3 > 0) {
                --this.scrollOffset3;
            } else if (this.selectedIndex > 0) {
                --this.selectedIndex;
            }
        }

        // The window overruns the end, so it shifts up one row and the selection moves down one to
        // stay on the same entry. Example: count 10, rows 6, scrollOffset3 5 gives 5 + 6 = 11 >
        // 10, so scrollOffset3 becomes 4.
        if (count > rows && this.scrollOffset3 + rows > count) {
            --this.scrollOffset3;
            ++this.selectedIndex;
        }

    }

    //draw page rendering
    private void drawPreview(Graphics g) {
        GameCanvas.getInstance().drawDialogFrame(g, this.emptyText);
        GameCanvas.getInstance().drawMenuFrame();
        this.infoBox.paint(g);
    }

    private void drawGrid(Graphics g, Vector grid) {
        this.drawText(g, this.emptyText);
        GameCanvas.getInstance().drawMenuFrame();
        int y = 49;
        // Text fills the top half and rows start just below the middle. Example: mp 320 gives text
        // from y 49 with height 111 and rows at y 164.
        int textHeight = (GameConfig.mp >> 1) - y;
        int gridY = (GameConfig.mp >> 1) + 4;
        this.scrollOffset2 = (GameCanvas.getInstance().barVisible ? ((int) ScrollBar.barWidth) : 0);
        AppContext.drawLines(g, this.fieldValues, 24, y, textHeight, 10474624, 20);
        if (grid != null && !grid.isEmpty()) {
            this.drawRows(g, this.menuMode, grid, (short) 24, (short) gridY, this.selectedIndex, this.scrollOffset3, this.visibleRows);
        }
    }

    private void drawAnimation(Graphics g) {
        if (AppState.splashImage != null) {
            ViewFactory.drawImage(AppState.splashImage, 0, 0, 0);
        }
        // The counter is post-incremented, so the prompt shows on one frame in three and
        // blinks over the picture.
        if ((this.animFrame++) % 3 == 0) {
            ViewFactory.drawString(dictionary.get(178), GameConfig.hp >> 1, GameConfig.mp >> 1, 16777215, 17);
        }

    }

    private void drawBottomList(Graphics g, Vector entries) {
        this.drawText(g, this.emptyText);
        GameCanvas.getInstance().drawMenuFrame();
        int yy = 49;
        this.scrollOffset2 = (GameCanvas.getInstance().barVisible ? ((int) ScrollBar.barWidth) : 0);
        String name = dictionary.get(179) + Avatar.player.name + dictionary.get(180);
        int x = (GameConfig.hp - GameConfig.menuFont.stringWidth(name)) >> 1;
        int y = GameConfig.mp - GameConfig.fontHeight - 10 - 4;
        ViewFactory.drawString(name,
                x, y, 5030371, 20);
        // menuItems is static, so the two button images load once and are shared by every instance
        // until the field is set to null.
        if (menuItems == null) {
            menuItems = new ResourceLoader[2];
            for (int i3 = 0; i3 < menuItems.length; i3++) {
                String sections = dictionary.get(181);
                menuItems[i3] = ImageCache.createLoader(1, ImageCache.makeKey(sections, i3 + ""), sections, sections, "ui");
            }
        }
        // The two buttons sit 60 px either side of the screen centre, level with the middle of the
        // name line.
        GameCanvas.getInstance().drawButtonLayer(g, menuItems[0], 0, 4, (GameConfig.hp >> 1) - 60, y + (GameConfig.fontHeight >> 1));
        GameCanvas.getInstance().drawButtonLayer(g, menuItems[1], -1, 6, (GameConfig.hp >> 1) + 60, y + (GameConfig.fontHeight >> 1));
        if (entries != null) {
            this.drawRows(g, this.menuMode, entries, (short) 27, (short) yy, this.selectedIndex, this.scrollOffset3, this.visibleRows);
        }
    }

    private void drawEntryDetails(Graphics g, NoticeEntry entry) {
        drawText(g, this.emptyText);
        GameCanvas.getInstance().drawMenuFrame();

        if (entry != null) {
            // Viewport height below the header and above the footer; e.g. mp = 320 gives 320 - 89
            // = 231.
            this.scrollBase = GameConfig.mp - 38 - 31 - 20;
            // With the canvas flag set, text is narrowed by half the bar width here. drawEntryRow
            // then overwrites this field with the full width, so after the children are drawn it
            // holds the full-width value.
            this.scrollOffset2 = GameCanvas.getInstance().barVisible ? ScrollBar.barWidth >> 1 : 0;
            ViewFactory.setClip(0, 40, GameConfig.hp, this.scrollBase);
            int y = this.scrollLimit2;

            String[] paraLines = AppContext.wrapText(this.dictionary.get(175) + entry.body, GameConfig.hp - 60 - this.scrollOffset2);
            int paraHeight = GameConfig.fontHeight * paraLines.length;
            ViewFactory.drawPanel(22, y, GameConfig.hp - 40 - this.scrollOffset2 - 4, paraHeight, new int[]{6577467, 138533}, true);
            for (int i = 0; i < paraLines.length; ++i) {
                if (i == 0)
                    ViewFactory.drawString(paraLines[0], 22, y + 1, 5030371, Graphics.TOP | Graphics.LEFT);
                else
                    ViewFactory.drawString(new StringBuffer().append(" ").append(paraLines[i]).toString(), 22, y + 1, 5030371, Graphics.TOP | Graphics.LEFT);
                y += GameConfig.fontHeight + 1;
            }

            String[] noteLines = AppContext.wrapText(this.dictionary.get(182) + entry.extra, GameConfig.hp - 60 - this.scrollOffset2);
            ViewFactory.drawPanel(22, y, GameConfig.hp - 40 - this.scrollOffset2 - 4, GameConfig.fontHeight * noteLines.length, new int[]{6577467, 138533}, true);

            for (int i = 0; i < noteLines.length; ++i) {
                if (i == 0)
                    ViewFactory.drawString(noteLines[0], 24, y + 1, 5030371, Graphics.TOP | Graphics.LEFT);
                else
                    ViewFactory.drawString(new StringBuffer().append(" ").append(noteLines[i]).toString(), 24, y + 1, 5030371, Graphics.TOP | Graphics.LEFT);

                y += GameConfig.fontHeight;
            }

            if (entry.details != null) {
                Vector children = entry.details;

                for (int i = 0; i < children.size(); ++i) {
                    y = drawEntryRow(i, y, (NoticeEntry)children.elementAt(i));
                }
            }

            this.detailHeight = y - this.scrollLimit2;
            ViewFactory.setClip(0, 0, GameConfig.hp, GameConfig.mp);
            // Rows that fit in the viewport, e.g. 231 / 16 = 14. The byte casts keep only the low
            // 8 bits, so a content height over 127 rows wraps negative.
            this.visibleRows = (byte)(this.scrollBase / GameConfig.fontHeight);
            this.itemCount = (byte)(this.detailHeight / GameConfig.fontHeight);
        }

    }

    /**
     * Draws one "label：text ... value" row starting at top and returns the y just below it, so
     * callers can stack rows. The label is indented 20, or 36 when entry.indented, plus a margin
     * of 3. Wrapped text continues at x 24, and the value is right-aligned to end near hp - 20.
     */
    private int drawEntryRow(int index, int top, NoticeEntry entry) {
        this.scrollOffset2 = GameCanvas.getInstance().barVisible ? ScrollBar.barWidth : 0;
        int y = top;

        int indent = 20;
        int subIndent = 16;

        int labelWidth = GameConfig.menuFont.stringWidth(entry.title + "：");
        int valueWidth = GameConfig.menuFont.stringWidth(entry.sender);
        int valueX = GameConfig.hp - 20 - valueWidth;
        int margin = 3;

        ViewFactory.drawString((entry.title + "：") + '\t', margin + (entry.indented ? indent + subIndent : indent), y, entry.labelColor, Graphics.TOP | Graphics.LEFT);
        String rest = "";
        int wrapX = indent + 4;
        // Room left on the label's own line; e.g. hp = 240, labelWidth = 50, no bar: 240 - 70 - 3
        // - 20 - 4 = 143.
        int firstLineWidth = GameConfig.hp - (indent + labelWidth) - margin - 20 - 4 - this.scrollOffset2;
        // The text shares the label's line only when the label is narrower than hp - 60 and the
        // room left exceeds twice titleWidth. Otherwise the whole text wraps below the label.
        if (labelWidth < GameConfig.hp - 60 && firstLineWidth > 2 * GameConfig.titleWidth) {
            String[] lines = AppContext.wrapText(entry.body, firstLineWidth);
            GameConfig.menuFont.stringWidth(lines[0]);
            ViewFactory.drawString(lines[0], indent + labelWidth + margin + 2, y, entry.textColor, Graphics.TOP | Graphics.LEFT);

            // The remaining wrapped lines are joined with nothing between them and re-wrapped at
            // the wider width used below the label.
            for (int i = 1; i < lines.length; ++i) {
                rest = new StringBuffer().append(rest).append(lines[i]).toString();
            }
        } else {
            rest = entry.body;
        }

        // An empty remainder still advances one line, so the value is always drawn on a line below
        // the label.
        if (rest != null && !rest.equals("")) {
            String[] lines = AppContext.wrapText(rest, GameConfig.hp - 60 - this.scrollOffset2);

            for (int i = 0; i < lines.length; ++i) {
                y += GameConfig.fontHeight;
                ViewFactory.drawString(lines[i], wrapX, y, entry.textColor, Graphics.TOP | Graphics.LEFT);
                // If the last wrapped line reaches past valueX, the value drops one more line so
                // the two do not overlap.
                if (i == lines.length - 1 && wrapX + GameConfig.menuFont.stringWidth(lines[i]) > valueX) {
                    y += GameConfig.fontHeight;
                }
            }
        } else {
            y += GameConfig.fontHeight;
        }

        ViewFactory.drawString(entry.sender, valueX - 3 - 2, y, entry.valueColor, Graphics.TOP | Graphics.LEFT);
        y += GameConfig.fontHeight;
        return y;
    }

    /**
     * Paints the ten-row settings list. Each value comes from a Labels array indexed by a byte
     * field, so every index field must stay within the length of its array.
     */
    private void drawOptionList(Graphics g) {
        GameCanvas.getInstance().drawPanelScrollBar(g, this.itemCount, 17, this.getSelectedIndex(), this.visibleRows);
        GameCanvas.getInstance().drawDialogFrame(g, this.dictionary.get(183));
        GameCanvas.getInstance().drawMenuFrame();
        GameCanvas.getInstance().drawScrollBar(g, GameConfig.hp - 20, 45, GameConfig.mp - 34 - 7, 5, AppState.optionNames.length, this.focusedSection);
        int x0 = 30;
        int y0 = 50;
        short valueX = (short)(x0 + GameConfig.menuFont.stringWidth(AppState.widestOptionName) + 20);
        short valueWidth = (short)(GameConfig.hp - valueX - 40);
        short rowHeight = (short)(GameConfig.fontHeight + 5);
        // The height left after six rows is split into six equal gaps; e.g. mp = 320, fontHeight
        // 16: rowHeight 21, (320 - 50 - 30 - 126) / 6 = 19.
        this.rowGap = (short)((GameConfig.mp - y0 - 30 - 6 * rowHeight) / 6);
        this.arrowLeftX = (short)(valueX + this.arrowInset - 2);
        this.arrowRightX = (short)(valueX + valueWidth - this.arrowInset + 2);
        this.arrowY = (short)(y0 + (rowHeight >> 1));
        // Rows are clipped to a band of height mp - 90 starting at y0. The clip is reset to the
        // full screen at the end, so later painting is not clipped.
        g.setClip(x0, y0, GameConfig.hp, GameConfig.mp - 40 - 50);

        for (int row = 0; row < AppState.optionNames.length; ++row) {
            ViewFactory.drawPanel(valueX, y0 + (rowHeight + this.rowGap) * row, valueWidth, rowHeight, new int[]{2896429, 5720893, 137247}, true);
            ViewFactory.drawRoundRect(valueX, y0 + (rowHeight + this.rowGap) * this.pageScroll, valueWidth - 1, rowHeight - 1, 8, 8, 14008832);
            if (this.pageScroll == row) {
                this.loadingTabs[0].draw(g, this.arrowLeftX + this.arrowInset, this.arrowY + (rowHeight + this.rowGap) * row);
                this.loadingTabs[1].draw(g, this.arrowRightX - this.arrowInset, this.arrowY + (rowHeight + this.rowGap) * row);
            } else {
                this.loadingTabs[0].draw(g, 0, 0, this.arrowLeftX + this.arrowInset, this.arrowY + (rowHeight + this.rowGap) * row);
                this.loadingTabs[0].draw(g, 2, 0, this.arrowRightX - this.arrowInset, this.arrowY + (rowHeight + this.rowGap) * row);
            }

            ViewFactory.drawString(AppState.optionNames[row], x0, y0 + (rowHeight + this.rowGap) * (row - this.pageOffset), 16766720, 0, Graphics.TOP | Graphics.LEFT);
        }

        ViewFactory.drawString(AppState.levelLabels[this.levelIndex], valueX, y0 + (rowHeight + this.rowGap) * (0 - this.pageOffset), valueWidth, rowHeight, (short) 3, 5030371);
        ViewFactory.drawString(AppState.onOffLabels[this.flagSound], valueX, y0 + (rowHeight + this.rowGap) * (1 - this.pageOffset), valueWidth, rowHeight, (short) 3, 5030371);
        ViewFactory.drawString(AppState.onOffLabels[this.feedIndex], valueX, y0 + (rowHeight + this.rowGap) * (2 - this.pageOffset), valueWidth, rowHeight, (short) 3, 5030371);
        ViewFactory.drawString(AppState.onOffLabels[this.bathIndex], valueX, y0 + (rowHeight + this.rowGap) * (3 - this.pageOffset), valueWidth, rowHeight, (short) 3, 5030371);
        ViewFactory.drawString(AppState.onOffLabels[this.flagShowHint], valueX, y0 + (rowHeight + this.rowGap) * (4 - this.pageOffset), valueWidth, rowHeight, (short) 3, 5030371);
        ViewFactory.drawString(AppState.dressLabels[this.dressIndex], valueX, y0 + (rowHeight + this.rowGap) * (5 - this.pageOffset), valueWidth, rowHeight, (short) 3, 5030371);
        ViewFactory.drawString(AppState.onOffLabels[this.flagVibrate], valueX, y0 + (rowHeight + this.rowGap) * (6 - this.pageOffset), valueWidth, rowHeight, (short) 3, 5030371);
        ViewFactory.drawString(AppState.onOffLabels[this.equipIndex], valueX, y0 + (rowHeight + this.rowGap) * (7 - this.pageOffset), valueWidth, rowHeight, (short) 3, 5030371);
        // gridRow must be at least 2; e.g. gridRow 4 gives gridLabels[(4 >> 1) - 1] =
        // gridLabels[1].
        ViewFactory.drawString(AppState.gridLabels[(this.gridRow >> 1) - 1], valueX, y0 + (rowHeight + this.rowGap) * (8 - this.pageOffset), valueWidth, rowHeight, (short) 3, 5030371);
        ViewFactory.drawString(AppState.languageLabels[this.langIndex], valueX, y0 + (rowHeight + this.rowGap) * (9 - this.pageOffset), valueWidth, rowHeight, (short) 3, 5030371);
        g.setClip(0, 0, GameConfig.hp, GameConfig.mp);
    }

    public void reset() {
        if (GameState.getInstance().entryList != null && !GameState.getInstance().entryList.isEmpty()) {
            this.itemCount = (short)GameState.getInstance().entryList.size();
            this.layoutRows(1, 4, 2);
            GameState.getInstance().richText = ViewFactory.create(AppContext.getWidth(), (short)GameConfig.fontHeight, 1144385017);
            this.adjustScroll(this.itemCount, this.getSelectedIndex(), (short)this.visibleRows);
        } else {
            this.itemCount = 0;
            this.layoutRows(1, 100, 2);
        }

        GameState.getInstance().stateFlag = 1;
        // visibleRows is overwritten after adjustScroll, so that call still sees the previous row
        // count.
        this.visibleRows = GameConfig.mapWidth;
    }

    private void commitSelection() {
        // The bar is split at contentY >> 1: a touch in the left half acts as the left soft key
        // and one in the right half as the right soft key. Both lists are deactivated first so the
        // touch is not also taken as a list selection.
        if (GameCanvas.getInstance().consumeTouchInRect(this.panelY3, this.headerY, contentY >> 1, this.contentWidth)) {
            if (GameState.getInstance().primaryList != null) {
                GameState.getInstance().primaryList.setActive(false);
            }

            if (GameState.getInstance().secondaryList != null) {
                GameState.getInstance().secondaryList.setActive(false);
            }

            this.handleCommand();
            AppContext.scrolling = true;
        } else if (GameCanvas.getInstance().consumeTouchInRect(this.panelY3 + (contentY >> 1), this.headerY, contentY >> 1, this.contentWidth)) {
            if (GameState.getInstance().primaryList != null) {
                GameState.getInstance().primaryList.setActive(false);
            }

            if (GameState.getInstance().secondaryList != null) {
                GameState.getInstance().secondaryList.setActive(false);
            }

            this.onCancel();
            AppContext.scrolling = true;
        }

        // When a list is active, choosing the already-selected entry again commits. When it is
        // inactive and input activates it, the other list is deactivated and busy is cleared. For
        // the secondary list the popup is also opened.
        if (GameState.getInstance().secondaryList != null) {
            if (GameState.getInstance().secondaryList.isActive()) {
                GameState.getInstance().secondaryList.handleInput();
                if (GameState.getInstance().secondaryList.isSameSelected()) {
                    this.handleCommand();
                }
            } else {
                GameState.getInstance().secondaryList.handleInput();
                if (GameState.getInstance().secondaryList.isActive()) {
                    if (GameState.getInstance().primaryList != null) {
                        GameState.getInstance().primaryList.setActive(false);
                    }

                    AppContext.scrolling = false;
                    GameState.popup.setVisible(true);
                }
            }
        }

        // The primary list is updated every call, before its input is handled. The secondary list
        // gets no update here.
        if (GameState.getInstance().primaryList != null) {
            GameState.getInstance().primaryList.handleTouchCursor();
            if (GameState.getInstance().primaryList.isActive()) {
                GameState.getInstance().primaryList.handleInput();
                if (GameState.getInstance().primaryList.isSameSelected()) {
                    this.handleCommand();
                }
            } else {
                GameState.getInstance().primaryList.handleInput();
                if (GameState.getInstance().primaryList.isActive()) {
                    if (GameState.getInstance().secondaryList != null) {
                        GameState.getInstance().secondaryList.setActive(false);
                    }

                    AppContext.scrolling = false;
                }
            }
        }
    }

    
    /**
     * Paints top to bottom from scrollCurrent: rich layout, guild entries, field lines, the
     * secondary list, then the fallback label and the primary list. scrollAnchor ends up as the
     * total content height.
     */
    public void paintContent(Graphics g) {
        int textColor = 16777215;
        GameCanvas.getInstance().drawDialogFrame(g, this.emptyText);
        GameCanvas.getInstance().drawFrame(this.panelY3, this.headerY, this.contentY, this.contentWidth);
        GameCanvas.getInstance().drawFrame(this.panelY3, this.contentX, this.contentY, this.contentWidth - 13);
        int left = 22;
        int top = this.headerY;
        g.setClip(0, GameConfig.fontHeight + 25, GameConfig.hp, this.visibleRows * GameConfig.fontHeight);
        if (this.menuLayout != null) {
            this.menuLayout.draw(g, left, top + 2, this.contentWidth - 10);
        }
        ViewFactory.setClip(panelY3, contentX, contentY, contentWidth - 26);

        int startY = this.scrollCurrent;
        int y = this.scrollCurrent;
        if (GameState.getInstance().guildEntries != null && !GameState.getInstance().guildEntries.isEmpty()) {
            String prefix = this.dictionary.get(187);

            for (byte idx = 0; idx < GameState.getInstance().guildEntries.size(); ++idx) {
                // The highlight is drawn only for the selected row and only while that row lies
                // inside the visible band, between fontHeight + 16 and mp - 33.
                if (y > GameConfig.fontHeight + 16 && y < GameConfig.mp - 17 - 16 && this.selectedIndex == idx) {
                    Dialog.getInstance().drawSelector(20, y, AppContext.getWidth(), GameConfig.fontHeight);
                }

                // The prefix is drawn once, on the first row. Every name is offset by its width so
                // all names line up.
                if (idx == 0) {
                    g.setColor(textColor);
                    g.drawString(prefix, left, y, Graphics.TOP | Graphics.LEFT);
                }

                PartyMember guildEntry = (PartyMember)GameState.getInstance().guildEntries.elementAt(idx);
                g.setColor(textColor);
                g.drawString(guildEntry.name, left + GameConfig.menuFont.stringWidth(prefix), y, Graphics.TOP | Graphics.LEFT);
                y += GameConfig.fontHeight;
            }
        }

        g.setColor(textColor);
        if (this.fieldLines != null) {
            for (short line = 0; line < this.fieldLines.length; ++line) {
                g.drawString(this.fieldLines[line], 22, y, Graphics.TOP | Graphics.LEFT);
                y += GameConfig.fontHeight + 2;
            }
        }

        if (GameState.getInstance().secondaryList != null && this.altEntryTable != null) {
            this.listY = y;
            // rowsY is written and the list refreshed only when the position changed, so an
            // unmoved list is not refreshed each frame. An inactive list is never refreshed here.
            if (GameState.getInstance().secondaryList.rowsY != y) {
                GameState.getInstance().secondaryList.rowsY = y;
                if (GameState.getInstance().secondaryList.isActive()) {
                    GameState.getInstance().secondaryList.refresh();
                }
            }

            GameState.getInstance().secondaryList.paintCells(this.altEntryTable);
            y += this.scrollDelta;
        }

        if (GameState.getInstance().primaryList != null && this.entryTable != null) {
            ViewFactory.drawString(this.fallbackText, left, y, textColor, Graphics.TOP | Graphics.LEFT);
            int rowsTop = y + GameConfig.fontHeight;
            this.scrollOffset4 = rowsTop;
            if (GameState.getInstance().primaryList.rowsY != rowsTop) {
                GameState.getInstance().primaryList.rowsY = rowsTop;
                if (GameState.getInstance().primaryList.isActive()) {
                    GameState.getInstance().primaryList.refresh();
                }
            }

            GameState.getInstance().primaryList.paintCells(this.entryTable);
            y = rowsTop + this.scrollDelta;
        }

        this.scrollAnchor = y - this.scrollCurrent;
        // Both terms are divisors or empty-content markers, so no scroll bar is drawn when either
        // is zero.
        if (this.scrollAnchor != 0 && this.scrollDelta != 0) {
            GameCanvas.getInstance().drawScrollBar(g, GameConfig.hp - 18, this.contentX, this.contentX + this.contentWidth - 8, 1, this.scrollAnchor / this.scrollDelta + 1 - this.contentWidth / this.scrollDelta + 1, (this.contentX - this.scrollCurrent) / this.scrollDelta);
        }

        ViewFactory.setClip(0, 0, GameConfig.hp, GameConfig.mp);
        // The hint is shown only while either list is active. Pointer devices get labelC, others
        // labelB.
        if (GameState.getInstance().secondaryList != null && GameState.getInstance().secondaryList.isActive() || GameState.getInstance().primaryList != null && GameState.getInstance().primaryList.isActive()) {
            if (GameCanvas.getInstance().hasPointer) {
                ViewFactory.drawString(this.labelC, GameConfig.hp - GameConfig.menuFont.stringWidth(this.labelB) >> 1, GameConfig.mp - 30, 5030371, Graphics.TOP | Graphics.LEFT);
            } else {
                ViewFactory.drawString(this.labelB, GameConfig.hp - GameConfig.menuFont.stringWidth(this.labelB) >> 1, GameConfig.mp - 30, 5030371, Graphics.TOP | Graphics.LEFT);
            }
        }

        GameCanvas.getInstance().clearScreen();
    }

    
    /**
     * Each show method replaces menuPainter with a new panel built with the current menuMode, so
     * menuMode must be set before calling.
     */
    public void showText(String text, int value, short limit, byte kind, int extra) {
        this.menuPainter = new SelectionPanel();
        this.menuPainter.layoutItems(text, value, limit, this.menuMode, kind, extra);
        this.layoutRows(1, 0, 2);
    }

    public void showText(String text) {
        this.menuPainter = new SelectionPanel();
        this.menuPainter.parseItems(text);
        this.layoutRows(1, 0, 2);
    }

    public void showScroll(String text, short limit, int value) {
        this.menuPainter = new SelectionPanel();
        this.menuPainter.initText(text, limit, value, this.menuMode);
        this.layoutRows(1, 0, 2);
    }

    public void showScrollAlt(String text, short limit, int value) {
        this.menuPainter = new SelectionPanel();
        this.menuPainter.initTextWithInput(text, limit, value, this.menuMode);
        this.layoutRows(1, 0, 2);
    }

    public void showList(String text, int value, int extra, byte kind) {
        this.menuPainter = new SelectionPanel();
        this.menuPainter.initItems(text, value, this.menuMode, extra, (short)kind);
        this.layoutRows(1, 0, 2);
    }

    /**
     * Unlike the other show methods, this sets pendingPopup and does not call layoutRows.
     */
    private void showPopup(String text) {
        this.pendingPopup = true;
        this.menuPainter = new SelectionPanel();
        this.menuPainter.layoutItems(text, -1, (short)0, this.menuMode, (byte)1, -1);
    }

    /**
     * Clears the painter, the popup flag and pendingIndex, then lays out for menuMode. layoutRows
     * gets 4 when there are entries to list, 100 when there are none, and 0 for text or history.
     */
    public void initPanels() {
        this.menuPainter = null;
        this.pendingPopup = false;
        GameState.getInstance().pendingIndex = 0;
        switch (this.menuMode) {
            case -72:
            case -35:
                this.setSelectedEntry(GameState.getInstance().cursorTable, this.listCursor.getCellIndex());
                break;
            case -70:
            case 36:
            case 37:
            case 38:
            case 45:
                this.setSelectedEntry(GameState.getInstance().actionTable, GameState.getInstance().actionList.getCellIndex());
                break;
            case -48:
                if (this.itemList != null) {
                    this.layoutRows(1, 4, 2);
                } else {
                    this.layoutRows(1, 100, 2);
                }
                break;
            case -43:
            case -42:
                break;
            // Returns directly. Any GameConfig.mode other than 2 or 3 leaves nothing laid out.
            case -39:
                switch (GameConfig.mode) {
                    case 2:
                        // The dialog value is boxed as an Integer because the table is keyed by
                        // Integer; a missing type passes null to showTable.
                        byte type = GameState.getInstance().dialogCursor.getIndex();
                        this.setSelectedEntry((Hashtable)GameState.getInstance().petsByType.get(new Integer(type)), GameState.getInstance().petGrid.getCellIndex());
                        return;
                    case 3:
                        String name = GameState.getInstance().petNames[getInstance().listPanel.getIndex()];
                        this.setSelectedEntry((Hashtable)GameState.getInstance().petsByName.get(name), GameState.getInstance().actionList.getCellIndex());
                        return;
                    default:
                        return;
                }
            case -31:
                this.layoutRows(1, 4, 2);
                break;
            case -11:
                this.setSelectedEntry(GameState.getInstance().actionTable, GameState.getInstance().actionList.getCellIndex());
                break;
            case 10:
                this.refreshList();
                break;
            case 35:
            case 42:
                this.layoutRows(1, 4, 2);
                break;
            case 61:
                // Only the first feed tab is laid out here; other tabs keep their current layout.
                if (this.feedTab == 0) {
                    this.layoutRows(1, 4, 2);
                }
                break;
            case 63:
                if (this.feedTab == 0) {
                    if (GameState.getInstance().questList != null) {
                        this.layoutRows(1, 4, 2);
                    } else {
                        this.layoutRows(1, 100, 2);
                    }
                }
                break;
            default:
                if (GameState.getInstance().entryList != null) {
                    this.layoutRows(1, 4, 2);
                } else if (GameState.getInstance().recordStack != null) {
                    this.layoutRows(1, 0, 2);
                } else {
                    this.layoutRows(1, 100, 2);
                }
        }

    }

    /**
     * Sizes the detail view from the portrait. rectX takes the height and rectY the width; e.g.
     * width 48, height 64: rectWidth = 40 + 24 = 64, rectHeight = 124, posX = 64 + 20 + 24 = 108.
     * Without a portrait, the previous rect values are kept.
     */
    public void showDetail(String info, String list) {
        this.changeState((byte)1, info);
        if (GameState.getInstance().portrait != null) {
            GameConfig.rectX = (short) GameState.getInstance().portrait.getHeight();
            GameConfig.rectY = (short) GameState.getInstance().portrait.getWidth();
            GameConfig.rectWidth = (short)(40 + (GameConfig.rectY >> 1));
            GameConfig.rectHeight = (short)(40 + GameConfig.rectX + 20);
        }

        GameState.getInstance().detailShown = true;
        GameState.getInstance().richText = ViewFactory.create(AppContext.getWidth(), (short)GameConfig.fontHeight, 1144385017);
        GameConfig.posX = (short)(GameConfig.rectWidth + 20 + (GameConfig.rectY >> 1));
        GameConfig.posY = 60;
        GameConfig.sizeW = GameConfig.hp - GameConfig.posX - 20 - 6;
        GameConfig.sizeH = GameConfig.fontHeight * 4;
        this.fieldValues = list == null ? null : AppContext.wrapText(AppContext.normalizeText(list), GameConfig.sizeW - 6);
        // With no list text, content starts just below the portrait. Otherwise it starts at half
        // the screen height.
        if (this.fieldValues == null) {
            this.rowTop = (short)(GameConfig.fontHeight + GameConfig.rectX);
        } else {
            this.rowTop = (short)(GameConfig.mp >> 1);
        }

        this.layoutRows(1, 100, 2);
        this.resetState2();
        GameState.getInstance().currentDetail = null;
        GameState.getInstance().petGrid = null;
        GameState.getInstance().detailScroll = 0;
        GameState.getInstance().petGrid = null;
    }

    /**
     * Restores the newest history record, so recordStack must be non-empty. The popup and field
     * wrap are shown only when the record is not the first one.
     */
    public void restoreLast() {
        GameState.getInstance().stateFlag = 0;
        byte count = (byte)GameState.getInstance().recordStack.size();
        DataRecord record = (DataRecord)GameState.getInstance().recordStack.elementAt(count - 1);
        if (count - 1 != 0) {
            this.fieldValues = AppContext.wrapText(AppContext.normalizeText(record.text), GameConfig.sizeW - 6 - 2);
            GameState.popup.showText(AppContext.normalizeText(record.text), (GameConfig.hp >> 2) - 20, 40, (GameConfig.hp >> 2) - 20, GameConfig.rectX);
        }

        // Sounds play only when the first id is non-zero. In that case every id in the array is
        // played, in order.
        if (record.data != null && record.data[0] != 0) {
            for (byte i = 0; i < record.data.length; ++i) {
                ActionManager.getInstance().loadIcon(record.data[i], GameState2.getImageBase());
            }
        }

        // Selection and scroll are restored from the record before setItems runs.
        this.selectedIndex = (short)record.gid;
        this.scrollOffset3 = (short)record.lid;
        if (record.options != null) {
            this.setItems(record.options, record.caption, (byte)0);
        } else {
            this.itemCount = 0;
            this.fieldLines = null;
            this.layoutRows(1, 100, 2);
        }

        this.commitTabs();
    }

    /**
     * lines must be non-null and index within it. The row layout is computed before adjustScroll,
     * and layoutRows runs last.
     */
    public void setItems(String[] lines, String title, byte index) {
        this.setScrollText(lines[index], (short)(GameConfig.hp - 38));
        this.fieldLines = lines;
        this.titleText = title;
        this.itemCount = (short)lines.length;
        this.computeRowLayout();
        this.adjustScroll(lines.length, this.getSelectedIndex(), (short)this.maxVisibleRows);
        this.layoutRows(1, 0, 2);
    }

    public void checkTabScroll(byte tab) {
        // Any tab not listed keeps targetScreen 0, so it still matches when screenType is 0. Tabs 5
        // and 12 both map to screen 7.
        int targetScreen = 0;
        switch(tab) {
        case 0:
            targetScreen = 6;
            break;
        case 1:
            targetScreen = 1;
            break;
        case 2:
            targetScreen = 3;
            break;
        case 3:
            targetScreen = 5;
            break;
        case 4:
            targetScreen = 4;
            break;
        case 5:
            targetScreen = 7;
            break;
        case 10:
            targetScreen = 2;
            break;
        case 12:
            targetScreen = 7;
        }

        // Size of the item list that belongs to the current screen type. Screen types 0 and 1 both
        // use itemsA, and a null list counts as 0.
        byte count = 0;
        byte screenType = GameState.getInstance().screenType;
        if(screenType == 0) {
            if(GameState.getInstance().itemsA != null) {
                count = (byte)GameState.getInstance().itemsA.size();
            }
        } else {
            screenType = GameState.getInstance().screenType;
            if(screenType == 6) {
                if(GameState.getInstance().itemsB != null) {
                    count = (byte)GameState.getInstance().itemsB.size();
                }
            } else {
                screenType = GameState.getInstance().screenType;
                if(screenType == 2) {
                    if(GameState.getInstance().itemsC != null) {
                        count = (byte)GameState.getInstance().itemsC.size();
                    }
                } else {
                    screenType = GameState.getInstance().screenType;
                    if(screenType == 5) {
                        if(GameState.getInstance().itemsD != null) {
                            count = (byte)GameState.getInstance().itemsD.size();
                        }
                    } else {
                        screenType = GameState.getInstance().screenType;
                        if(screenType == 4) {
                            if(GameState.getInstance().itemsE != null) {
                                count = (byte)GameState.getInstance().itemsE.size();
                            }
                        } else {
                            screenType = GameState.getInstance().screenType;
                            if(screenType == 1) {
                                if(GameState.getInstance().itemsA != null) {
                                    count = (byte)GameState.getInstance().itemsA.size();
                                }
                            } else {
                                screenType = GameState.getInstance().screenType;
                                if(screenType == 3) {
                                    if(GameState.getInstance().itemsF != null) {
                                        count = (byte)GameState.getInstance().itemsF.size();
                                    }
                                } else {
                                    screenType = GameState.getInstance().screenType;
                                    if(screenType == 7 && GameState.getInstance().itemsG != null) {
                                        count = (byte)GameState.getInstance().itemsG.size();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Only acts when the tab belongs to the current screen. Lists of 20 or more step the cursor
        // up one row, then scroll up, and at the very top only clear the sideways shift. Shorter
        // lists just clamp a negative cursor to 0.
        if(targetScreen == GameState.getInstance().screenType) {
            if(count >= 20) {
                if(this.selectedIndex > 0) {
                    --this.selectedIndex;
                } else if(this.scrollOffset3 > 0) {
                    --this.scrollOffset3;
                } else {
                    this.dragOffset = 0;
                }
            } else if(this.selectedIndex < 0) {
                this.selectedIndex = 0;
            }

        }
    }

    /**
     * Draws up to visibleRows rows starting at list index scrollOffset3, so scrollOffset3 + rows
     * must not exceed vt.size(). On screen type 7 the elements are Strings; otherwise each element
     * is a Vector of GuildEntry parts.
     */
    private void drawColumnList(Graphics g, Vector vt, int y) {
        short textWidth = 0;
        int top = 10 + this.listPanel.bottom;
        // The box starts at x = 20 and is 40 narrower than hp, which leaves 20 pixels on each side.
        // The visible bar, when shown, narrows it further by Clock.offset.
        int boxWidth = GameConfig.hp - 40;
        int boxHeight = GameConfig.mp - top - 34;
        this.listSize = (byte)vt.size();
        byte rows = this.listSize > this.visibleRows ? this.visibleRows : this.listSize;

        if(GameCanvas.getInstance().barVisible) {
            this.scrollOffset2 = (int)ScrollBar.barWidth;
        } else {
            this.scrollOffset2 = 0;
        }

        if(this.selectedIndex != -1) {
            // highlight behind the selected row
            Dialog.getInstance().drawSelector(20, y + this.selectedIndex * GameConfig.fontHeight, AppContext.getWidth() - this.scrollOffset2, GameConfig.fontHeight);
        }

        ViewFactory.setClip(20, top, boxWidth - this.scrollOffset2, boxHeight);

        byte screenType = GameState.getInstance().screenType;
        if(screenType == 7) {
            for(byte row = 0; row < rows; ++row) {
                String label = (String)vt.elementAt(row + this.scrollOffset3);
                int x = 20;
                if(this.selectedIndex == row) {
                    x = this.dragOffset + 20;
                    textWidth = (short)GameConfig.menuFont.stringWidth(label);
                }
                ViewFactory.drawString(label, x, y + row * GameConfig.fontHeight, 0xFF0000, 20);
            }
        } else {
            for(byte row = 0; row < rows; ++row) {
                Vector parts = (Vector)vt.elementAt(row + this.scrollOffset3);
                int x = 20;
                int rowY = y + row * GameConfig.fontHeight;

                for(byte i = 0; i < parts.size(); ++i) {
                    TextSegment part = (TextSegment)parts.elementAt(i);
                    // Kind 2 is a 14-pixel icon drawn at its centre (+7, +7), and kind 1 is coloured
                    // text. Any other kind is neither drawn nor advances x.
                    if(part.type == 2) {
                        if(this.selectedIndex == row) {
                            // textWidth only sums the selected row, because only that row scrolls
                            // sideways.
                            textWidth = (short)(textWidth + 14);
                            ImageCache.getInstance().draw(g, part.id, (short) 0, x + this.dragOffset + 7, rowY + 7);
                        } else {
                            ImageCache.getInstance().draw(g, part.id, (short) 0, x + 7, rowY + 7);
                        }

                        x += 14;
                    } else if(part.type == 1) {
                        g.setColor(part.color);
                        if(this.selectedIndex == row) {
                            ViewFactory.drawString(part.text, x + this.dragOffset, rowY, part.color, 20);
                            textWidth = (short)(textWidth + GameConfig.menuFont.stringWidth(part.text));
                        } else {
                            ViewFactory.drawString(part.text, x, rowY, part.color, 20);
                        }

                        x += GameConfig.menuFont.stringWidth(part.text);
                    }
                }
            }
        }

        // scroll the selected row sideways while it is wider than the screen
        if(textWidth > AppContext.getWidth()) {
            this.dragOffset = (short)(this.dragOffset - ActionManager.getInstance().scrollStep);
            // Once the text has moved out past its full width, it restarts from hp - 20 and re-enters
            // from the right. E.g. with textWidth 300 the reset happens when dragOffset reaches -301.
            if(-this.dragOffset > textWidth) {
                this.dragOffset = (short)(GameConfig.hp - 20);
            }
        }

        GameCanvas.getInstance().clearScreen();
    }

    /**
     * Absolute list index, e.g. cursor row 2 with scrollOffset3 5 gives 7.
     */
    public short getSelectedIndex() {
        return (short)(this.selectedIndex + this.scrollOffset3);
    }

    /**
     * Returns the position in items, counting every element, of the (absolute index + 1)-th item
     * whose slotIndex (mode 35) or itemId (mode -48) equals row + 1. Returns -1 if there are fewer
     * matches. E.g. row 0 with absolute index 1 finds the second item in slot 1.
     */
    public byte findRowIndex(byte row, Vector items) {
        byte matches = 0;
        byte index = 0;
        int found = 0;
        Enumeration elements = items.elements();

        while(elements.hasMoreElements()) {
            PartyMember item = (PartyMember)elements.nextElement();
            if(this.menuMode == 35) {
                if(item.rank == row + 1) {
                    ++matches;
                }
            } else if(this.menuMode == -48 && item.rank == row + 1) {
                ++matches;
            }

            if(matches == this.getSelectedIndex() + 1) {
                found = 1;
                break;
            }

            ++index;
        }

        if(found != 0) {
            return index;
        } else {
            return -1;
        }
    }

    public byte computeCursorPosition() {
        // Key into altItemTable for subMode 1, e.g. cursorRow 1, absolute index 3, fontSize 5 gives
        // 16.
        return (byte)(this.cursorRow + this.getSelectedIndex() * GameConfig.fontSize);
    }

    public void update(int delta) {
        if(!this.active) {
            return;
        }

        // Counts down only while positive, so it can end below zero by up to one delta.
        if(this.scrollOffset > 0) {
            this.scrollOffset -= delta;
        }

        ActionManager.getInstance().tick();

        // An open MessageBox takes all input for the frame. Otherwise the menu painter runs unless
        // suppressMenu is set, and only then does the panel's own input handling run.
        if(MessageBox.getInstance() != null) {
            MessageBox.getInstance().onKeyEvent(delta);
        } else if((!this.suppressMenu) && this.menuPainter != null) {
            this.menuPainter.update();
        } else {
            if(this.topScreen() != null) {
                // The countdown runs down by delta. The first frame at or below zero marks it done and
                // lays out the soft keys once. stepScroll runs only after that.
                if(!GameState.getInstance().countdownDone) {
                    if(GameState.getInstance().countdown > 0) {
                        GameState.getInstance().countdown -= delta;
                    } else {
                        GameState.getInstance().countdownDone = true;
                        this.layoutRows(1, 0, (short)2);
                    }
                } else if(this.scrollNeeded && GameState.getInstance().countdown <= 0) {
                    this.stepScroll();
                }
            }

            // A release of 65536 or 262144 goes to the else branch and fires handleCommand. A press
            // of 65536 only sets selectedTab, so the command runs on release, not on press.
            if(!GameCanvas.getInstance().isReleasedThisFrame(65536) && !GameCanvas.getInstance().isReleasedThisFrame(262144)) {
                // Only one key is handled per frame. The order of this else-if chain sets the priority
                // when several keys change in the same frame.
                if(GameCanvas.getInstance().isPressedThisFrame(65536)||
                        GameCanvas.getInstance().isPressedThisFrame(262144)) {
                    GameCanvas.getInstance().selectedTab = 1;
                } else if(GameCanvas.getInstance().isReleasedThisFrame(131072)) {
                    this.onCancel();
                    GameCanvas.getInstance().selectedSide = 0;
                } else if(GameCanvas.getInstance().isPressedThisFrame(131072)) {
                    GameCanvas.getInstance().selectedSide = 1;
                } else if(GameCanvas.getInstance().isPressedThisFrame(4096)) {
                    if(this.menuState == 0) {
                        this.onKeyUp();
                    } else if(this.menuMode == -127 && this.menuState == 3) {
                        this.moveSelection((byte)1);
                    }
                } else if(GameCanvas.getInstance().isPressedThisFrame(8192)) {
                    if(this.menuState == 0) {
                        this.handleKeyPress();
                    } else if(this.menuMode == -127 && this.menuState == 3) {
                        this.moveSelection((byte)2);
                    }
                } else if(GameCanvas.getInstance().isPressedThisFrame(16384)) {
                    if(this.menuState == 0) {
                        this.handleKeyRelease();
                    } else if(this.menuMode == -127 && this.menuState == 3) {
                        this.moveSelection((byte)3);
                    }
                } else if(GameCanvas.getInstance().isPressedThisFrame(32768)) {
                    if(this.menuState == 0) {
                        this.handleKeyAction();
                    } else if(this.menuMode == -127 && this.menuState == 3) {
                        this.moveSelection((byte)4);
                    }
                } else if(GameCanvas.getInstance().isHeld(4)) {
                    if(this.menuState == 0) {
                        this.updateDragState();
                    }
                } else if(GameCanvas.getInstance().isHeld(256)) {
                    if(this.menuState == 0) {
                        this.resetDragState();
                    }
                } else if(GameCanvas.getInstance().isPressedThisFrame(32)) {
                    if(this.menuState == 0) {
                        this.handleNoOpKey();
                    }
                } else if(GameCanvas.getInstance().isPressedThisFrame(2)) {
                    if(this.menuState == 0) {
                        this.rotateLeft();
                    }
                } else if(GameCanvas.getInstance().isPressedThisFrame(8)) {
                    if(this.menuState == 0) {
                        this.rotateRight();
                    }
                } else if(GameCanvas.getInstance().isPressedThisFrame(1)) {
                    this.showSelectedItemInfo();
                } else {
                    this.handleNoOpRelease();
                }
            } else {
                GameCanvas.getInstance().selectedTab = 0;
                this.handleCommand();
            }

            // Touch is checked after key handling, so one frame can run both a key action and a touch
            // action.
            if(GameCanvas.getInstance().hasPointer && GameCanvas.getInstance().isPointerDown) {
                if(GameCanvas.getInstance().isLeftButtonTouched()) {
                    // A touch on the left soft key is ignored while commandData[1] is 100, and on the
                    // right while commandData[2] is 100. commandData is indexed without a null check,
                    // so it must be set before any pointer input arrives.
                    if(this.commandData[1] != 100) {
                        if(MessageBox.getInstance() != null) {
                            MessageBox.getInstance().handleAction();
                        } else {
                            this.handleCommand();
                        }
                    }
                } else if(GameCanvas.getInstance().isRightButtonTouched()) {
                    if(this.commandData[2] != 100) {
                        if(MessageBox.getInstance() != null) {
                            MessageBox.getInstance().dismiss();
                        } else {
                            this.onCancel();
                        }
                    }
                } else if(GameCanvas.getInstance().isTouchInRect(0, 0, GameConfig.hp, GameConfig.mp)) {
                    this.handleActions();
                }
            }

            if(GameState.getInstance().effectLayer != null) {
                GameState.getInstance().effectLayer.setFrame(0);
                GameState.getInstance().effectLayer.update();
            }

            if(GameState.getInstance().spriteLayer != null && GameState.getInstance().specialActive) {
                GameState.getInstance().spriteLayer.update();
            }

            // Exactly three bars and two rows are updated, so both arrays need at least that many
            // entries once they are non-null.
            if(this.dialog != null && this.dialog.bars != null && this.dialog.rows != null) {
                this.dialog.bars[0].update();
                this.dialog.bars[1].update();
                this.dialog.bars[2].update();
                this.dialog.rows[0].update();
                this.dialog.rows[1].update();
            }

            this.updateByMode(delta);
        }
    }

    private void updateByMode(int delta) {
        switch(this.menuMode) {
        case -88:
            // Moves on to state -87 on a key release only after animFrame has passed 5, then restarts
            // animFrame.
            if(GameCanvas.getInstance().hasReleasedBits() && this.animFrame > 5) {
                this.changeState((byte)-87, this.dictionary.get(188));
                this.animFrame = 0;
            }
            break;
        case -81:
            this.handleKeyInput();
            break;
        case -50:
            if(GameState.getInstance().pendingTicks > 0 && GameState.getInstance().secondaryLayer != null) {
                GameState.getInstance().secondaryLayer.setFrame(0);
                GameState.getInstance().secondaryLayer.update();
            }
            break;
        case -42:
            if(this.hasMaterials && this.tabState == 5) {
                // stageIndex advances from 1 up to 20 and then stops. At 0 it never starts.
                if(this.stageIndex < 20 && this.stageIndex >= 1) {
                    ++this.stageIndex;
                    this.synthCommandSprites[1].update();
                }
            }
            break;
        case -7:
            if(this.feedTab == 3) {
                this.buildItemEntries();
            }
            break;
        case 10:
        case 11:
            // Indexes 1 and 2 are updated, so inlayIcons needs at least three entries.
            if(this.inlaySprites != null) {
                this.inlaySprites[1].update();
                this.inlaySprites[2].update();
            }
            break;
        case 45:
            if(GameState.getInstance().specialActive) {
                this.selectFirstEntry();
            }
            break;
        case 60:
            if(this.loadingTabs != null) {
                this.loadingTabs[0].update();
                this.loadingTabs[1].update();
            }
        }

    }

    private void showSelectedItemInfo() {
        // Only mode -127 shows item info, and ranks 0, 1 and 2 are handled the same way.
        switch(this.menuMode) {
        case -127:
            int price = 0;
            String text = "";
            String title = "";
            byte keyB = 0;
            byte keyA = 0;
            if(GameState.getInstance().secondaryList != null && GameState.getInstance().secondaryList.isActive()) {
                keyA = GameState.getInstance().secondaryList.getCellIndex();
            }

            if(GameState.getInstance().primaryList != null && GameState.getInstance().primaryList.isActive()) {
                keyB = GameState.getInstance().primaryList.getCellIndex();
            }

            switch(((Quest)GameState.getInstance().quests.elementAt(0)).status) {
            case 0:
            case 1:
                // primaryList wins when both lists have a selection. The selected cell index must be
                // a key of the table, as the record is dereferenced without a check.
                if(this.entryTable != null && GameState.getInstance().primaryList != null && GameState.getInstance().primaryList.isActive()) {
                    text = ((SaveRecord)this.entryTable.get(new Integer(keyB))).iconPath;
                    price = ((SaveRecord)this.entryTable.get(new Integer(keyB))).goldPrice;
                    title = ((SaveRecord)this.entryTable.get(new Integer(keyB))).description;
                } else if(this.altEntryTable != null && GameState.getInstance().secondaryList != null && GameState.getInstance().secondaryList.isActive()) {
                    text = ((SaveRecord)this.altEntryTable.get(new Integer(keyA))).iconPath;
                    price = ((SaveRecord)this.altEntryTable.get(new Integer(keyA))).goldPrice;
                    title = ((SaveRecord)this.altEntryTable.get(new Integer(keyA))).description;
                }
                break;
            case 2:
                if(this.entryTable != null && GameState.getInstance().primaryList != null && GameState.getInstance().primaryList.isActive()) {
                    text = ((SaveRecord)this.entryTable.get(new Integer(keyB))).iconPath;
                    price = ((SaveRecord)this.entryTable.get(new Integer(keyB))).goldPrice;
                    title = ((SaveRecord)this.entryTable.get(new Integer(keyB))).description;
                } else if(this.altEntryTable != null && GameState.getInstance().secondaryList != null && GameState.getInstance().secondaryList.isActive()) {
                    text = ((SaveRecord)this.altEntryTable.get(new Integer(keyA))).iconPath;
                    price = ((SaveRecord)this.altEntryTable.get(new Integer(keyA))).goldPrice;
                    title = ((SaveRecord)this.altEntryTable.get(new Integer(keyA))).description;
                }
                break;
            default:
                break;
            }

            if(GameState.getInstance().secondaryList != null && GameState.getInstance().secondaryList.isActive()) {
                // An empty iconPath means no text is held yet: the entry is requested through
                // loadEntry and the box counts entries instead of showing text.
                if(text.equals("")) {
                    ActionManager.getInstance().requestDescription(this.altEntryTable, GameState.getInstance().secondaryList.getCellIndex());
                    new MessageBox(title, price, (byte)-127);
                    MessageBox.getInstance().countEntries();
                } else {
                    new MessageBox(title, price, (byte)-127);
                    MessageBox.getInstance().setText(text);
                }
            }

            if(GameState.getInstance().primaryList != null && GameState.getInstance().primaryList.isActive()) {
                if(text.equals("")) {
                    ActionManager.getInstance().requestDescription(this.entryTable, GameState.getInstance().primaryList.getCellIndex());
                    new MessageBox(title, price, (byte)-127);
                    MessageBox.getInstance().countEntries();
                } else {
                    new MessageBox(title, price, (byte)-127);
                    MessageBox.getInstance().setText(text);
                }
            }
            break;
        default:
        }
    }

    // moves the cursor one row (direction 2 is down), wrapping at both ends of the list
    private void setPendingTab(byte direction) {
        // No movement at all in menuState 2.
        if(this.menuState == 2) {
            return;
        }

        short count;
        if(this.menuMode == 60) {
            // Mode 60 takes its count from the option names and is not stopped by the zero-count return
            // below.
            count = (short)(byte)(AppState.optionNames.length - 1);
        } else {
            if(this.menuMode == 35) {
                count = (short)GameState.itemCounts[this.leftColumnMode];
            } else if(this.menuMode == -48) {
                count = (short)GameState.slotCountArr[this.currentSubTab];
            } else {
                count = this.itemCount;
            }

            if(count == 0) {
                return;
            }
        }

        // Moving down past the last visible row scrolls the window. Once the window passes the end
        // it returns to the top. E.g. count 10, visibleRows 4: the cursor stays on row 3 while
        // scrollOffset3 climbs to 6 (items 6..9), and the next step wraps to item 0.
        if(direction == 2) {
            if(this.selectedIndex < (this.visibleRows < count?this.visibleRows - 1:count - 1)) {
                ++this.selectedIndex;
            } else {
                // With fewer items than rows the wrap also happens here. For count 3 and visibleRows
                // 4, scrollOffset3 becomes 1, which is at least 3 - 4 + 1, so both reset to 0.
                this.selectedIndex = (short)(this.visibleRows - 1);
                ++this.scrollOffset3;
                if(this.scrollOffset3 >= count - this.visibleRows + 1) {
                    this.scrollOffset3 = 0;
                    this.selectedIndex = 0;
                }
            }
        } else if(this.selectedIndex <= 0) {
            --this.scrollOffset3;
            if(this.scrollOffset3 < 0) {
                if(this.menuMode == 42) {
                    this.scrollOffset3 = 0;
                } else {
                    this.scrollOffset3 = (short)(this.visibleRows < count?count - this.visibleRows:0);
                    this.selectedIndex = this.menuMode == 42?-1:(short)(this.visibleRows < count?this.visibleRows - 1:count - 1);
                }
            }
        } else {
            --this.selectedIndex;
        }

        // The newly selected row starts its sideways scroll from the left edge.
        this.dragOffset = 0;
    }

    /**
     * Pops the top screen, then restores the one now on top. The stack must hold at least two
     * entries, or elementAt(depth - 1) fails.
     */
    // The server screen record on top of recordStack (mode in flags, title in caption), or null.
    private DataRecord topScreen() {
        Vector stack = GameState.getInstance().recordStack;
        return stack == null || stack.isEmpty() ? null : (DataRecord) stack.lastElement();
    }

    public void popScreen() {
        GameState.popup.setVisible(false);
        GameState.getInstance().session = null;
        GameState.getInstance().recordStack.removeElementAt(GameState.getInstance().recordStack.size() - 1);
        byte depth = (byte)GameState.getInstance().recordStack.size();
        switch(((DataRecord)GameState.getInstance().recordStack.elementAt(depth - 1)).type) {
        case 10:
            GameState.getInstance().cachedTable = null;
            GameState.getInstance().altItemTable = null;
            this.changeState(this.topScreen().flags, this.topScreen().caption);
            this.restoreLast();
            break;
        case 11:
            GameState.getInstance().cachedTable = null;
            GameState.getInstance().altItemTable = null;
            // the dialog's rows take FIRE again (a task dialog above it had cleared dialogData)
            GameState.getInstance().dialogData = this.topScreen();
            // as the dialog was opened: restoreLast leaves the first dialog's text to showDetail, and a dialog above it had put its own in fieldValues
            this.showDetail(this.topScreen().caption, this.topScreen().text);
            this.restoreLast();
            break;
        // Before leaving type 13, a sound is played for the category code of every record still in
        // altItemTable.
        case 13:
            GameState.getInstance().cachedTable = null;
            if(GameState.getInstance().altItemTable != null) {
                Enumeration elements = GameState.getInstance().altItemTable.elements();

                while(elements.hasMoreElements()) {
                    ActionManager.getInstance().loadIcon(((SaveRecord)elements.nextElement()).categoryCode, GameState2.getImageBase());
                }
            }

            this.resetState2();
            this.changeState((byte)-39, GameState.getInstance().lastText);
            break;
        default:
            break;
        }

    }

    /**
     * subMode 0 looks up itemTable by mode. subMode 1 looks up altItemTable by
     * computeCursorPosition.
     */
    public void refreshList() {
        if(this.subMode == 0) {
            this.setSelectedEntry(GameState.getInstance().itemTable, this.mode);
        }

        if(this.subMode == 1) {
            this.setSelectedEntry(GameState.getInstance().altItemTable, this.computeCursorPosition());
        }

    }

    /**
     * Clears the selection first. A null table only clears.
     */
    public void loadSprites(Hashtable table) {
        this.resetCache();
        if(table != null) {
            Enumeration elements = table.elements();

            while(elements.hasMoreElements()) {
                SaveRecord record = (SaveRecord)elements.nextElement();
                DebugLog.getInstance().log(new StringBuffer().append("->>_po.shtIcon=").append(record.categoryCode).toString());
                ActionManager.getInstance().loadIcon(record.categoryCode, GameState2.getImageBase());
            }
        }

    }

    public void setSelectedEntry(Hashtable table, int key) {
        // These fields are reset before the lookup, so a missing key or null table leaves them
        // empty.
        GameState.getInstance().busy = false;
        if(ActionManager.getInstance().pendingTable != null) {
            ActionManager.getInstance().pendingTable = null;
        }

        this.frameCount = 0;
        this.fieldValues = null;
        this.selectedInfo = "";
        if(table != null) {
            if(table.containsKey(new Integer(key))) {
                SaveRecord record = (SaveRecord)table.get(new Integer(key));
                // selectedId is the gold price unless maxMp is non-zero and maxHp is zero, in which
                // case it is the first panel colour.
                if(record.maxMp == 0) {
                    this.selectedId = record.goldPrice;
                } else if(record.maxHp == 0) {
                    this.selectedId = GameConfig.panelColors[0];
                } else {
                    this.selectedId = record.goldPrice;
                }

                StringBuffer buffer = new StringBuffer();
                buffer.append(record.description);
                // A positive tier is appended, e.g. description "Sword" with tier 3 gives "Sword +3".
                if(record.tier > 0) {
                    buffer.append(" +");
                    buffer.append(record.tier);
                }

                this.selectedInfo = buffer.toString();
                // Mode 10 keeps no detail text. Otherwise an empty iconPath requests the entry, and
                // any other text is wrapped to hp - 50.
                if(this.menuMode != 10) {
                    String text = record.iconPath;
                    if(text.equals("")) {
                        this.fieldValues = null;
                        ActionManager.getInstance().requestDescription(table, key);
                    } else {
                        this.fieldValues = AppContext.wrapText(AppContext.normalizeText(text), GameConfig.hp - 50);
                    }
                }

                if(this.menuMode == -35) {
                    this.frameCount = record.parentId;
                    this.layoutRows(1, (short)4, (short)2);
                } else if(this.menuMode == -72) {
                    this.frameCount = record.parentId;
                    switch(this.tabIndex) {
                    case 0:
                        if(GameState.getInstance().tableR != null) {
                            if(GameState.getInstance().tableR.containsKey(new Integer(this.listCursor.getCellIndex()))) {
                                this.layoutRows(1, (short)4, (short)2);
                            } else {
                                this.layoutRows(1, (short)100, (short)2);
                            }
                        }
                        break;
                    case 2:
                        if(GameState.getInstance().petMap != null) {
                            if(GameState.getInstance().petMap.containsKey(new Integer(GameState.getInstance().petCursor.getCellIndex()))) {
                                this.layoutRows(1, (short)4, (short)2);
                            } else {
                                this.layoutRows(1, (short)100, (short)2);
                            }
                        }
                    }
                } else if(this.menuMode == 9) {
                    this.layoutRows(1, (short)4, (short)2);
                } else if(this.menuMode == -7) {
                    this.layoutRows(1, (short)19, (short)2);
                } else {
                    // Only mode -11 takes this path. It clears the selection and returns early,
                    // skipping the common tail.
                    if(this.menuMode != -70 && this.menuMode == -11) {
                        this.frameCount = record.parentId;
                        if(record.extraFlag != 0) {
                            this.layoutRows(1, (short)4, (short)2);
                        } else {
                            this.layoutRows(1, (short)22, (short)2);
                        }

                        this.resetCache();
                        return;
                    }

                    if(this.listPanel.isLocked) {
                        this.layoutRows(1, (short)100, (short)2);
                    } else if(this.blocked && this.menuChoice == 4) {
                        this.layoutRows(1, (short)0, (short)2);
                    } else {
                        this.layoutRows(1, (short)4, (short)2);
                    }
                }
            } else if(this.menuMode == -35) {
                if(Avatar.player.visible) {
                    this.layoutRows(1, (short)1, (short)2);
                } else {
                    this.layoutRows(1, (short)4, (short)2);
                }
            } else {
                // Only modes 36, 37, 39, 45, and 10 with subMode 1, can get layout 4 for a missing
                // key, and only while lockState is 0 and the list is not locked. Everything else gets
                // 100.
                if(GameState.getInstance().lockState == 0 && (this.menuMode == 10 && this.subMode == 1 || this.menuMode == 36 || this.menuMode == 45 || this.menuMode == 37 || this.menuMode == 39) && !this.listPanel.isLocked) {
                    if(table.containsKey(new Integer(key))) {
                        this.layoutRows(1, (short)4, (short)2);
                    } else {
                        this.layoutRows(1, (short)100, (short)2);
                    }
                } else {
                    this.layoutRows(1, (short)100, (short)2);
                }
            }
        } else if(GameState.getInstance().lockState != 0 || (this.menuMode != 10 || this.subMode != 1) && this.menuMode != 36 && this.menuMode != 45 && this.menuMode != 37 && this.menuMode != 39 || this.listPanel.isLocked) {
            if(this.menuMode == -35) {
                this.layoutRows(1, (short)4, (short)2);
            } else {
                this.layoutRows(1, (short)100, (short)2);
            }
        } else if(this.menuMode == 45) {
            this.layoutRows(1, (short)100, (short)2);
        } else {
            this.layoutRows(1, (short)4, (short)2);
        }

        // Mode 39 filters after the soft keys are laid out.
        if(this.menuMode == 39) {
            this.applyFilter(table, key);
        }

        this.resetCache();
    }

    public void updateState4() {
        this.emptyText = this.cancelLabel;
        this.resetState2();
        // Feed tab 0 lists questList; the other tab lists itemList (the quests to take, 3843). A
        // null or empty list sets itemCount to 0.
        this.feedTab = this.listPanel.getIndex();
        if(this.feedTab == 0) {
            if(GameState.getInstance().questList != null && !GameState.getInstance().questList.isEmpty()) {
                this.itemCount = (short)GameState.getInstance().questList.size();
                // The first call sizes the list window and the second sets the soft keys.
                this.adjustScroll(this.itemCount, this.getSelectedIndex(), (short)this.visibleRows);
                this.layoutRows(1, (short)4, (short)2);
            } else {
                this.itemCount = 0;
                this.layoutRows(1, (short)100, (short)2);
            }
        } else if(this.itemList == null) {
            this.itemCount = 0;
            this.layoutRows(1, (short)23, (short)2);
        } else {
            this.itemCount = (short)this.itemList.size();
            this.layoutRows(1, (short)20, (short)2);
        }

    }

    public void moveSelection(byte dir)
    {
        // 获取当前任务中的相关列表
        Hashtable s = ((Quest)GameState.getInstance().quests.elementAt(0)).items;
        Hashtable s2 = ((Quest)GameState.getInstance().quests.elementAt(0)).subItems;
        Hashtable s3 = ((Quest)GameState.getInstance().quests.elementAt(0)).rewardItems;
        // Only the first quest in the list drives this selector; its stage decides whether the
        // two-list switching below is allowed.
        byte tp = ((Quest)GameState.getInstance().quests.elementAt(0)).status;
        // 类型为 2 且没有主列表时不处理
        if (tp == 2 && s == null)
            return;

        // Direction codes: 1 and 2 pick which list is in focus, 3 and 4 step up and down. Here
        // scrollOffset3 works as a list flag, 0 for the main map and 1 for the other, not as a
        // scroll count.
        switch (dir) {
            case 1:
                // 切换到第一个列表
                if (tp != 2 && (s2 != null || s3 != null) && s != null) {
                    scrollOffset3 = 0;
                    // Clamps the index to the last row of the main list when switching back. For
                    // example, index 6 with 4 entries becomes 3.
                    if (selectedIndex > s.size() - 1)
                        selectedIndex = (short)(s.size() - 1);
                    resetCache();
                }
                break;
            case 2:
                // 切换到第二个列表
                if (tp != 2 && (s2 != null || s3 != null) && s != null) {
                    // Only switching from the main list resets the index; pressing 2 again while
                    // already on the second list keeps the index.
                    if (scrollOffset3 == 0) {
                        scrollOffset3 = 1;
                        // altEntryMap takes precedence over extraEntryMap for the clamp when both
                        // exist.
                        if (s2 != null&& selectedIndex > s2.size() - 1)
                            selectedIndex = (short)(s2.size() - 1);
                        else if (s3 != null && selectedIndex > s3.size() - 1)
                            selectedIndex = (short)(s3.size() - 1);
                    }
                    resetCache();
                }
                break;
            // -1 means nothing is selected yet, so the first step in either direction lands on row
            // 0 instead of moving.
            case 3:
                // 减少选择索引
                if (selectedIndex == -1)
                    selectedIndex = 0;
                else if (selectedIndex > 0)
                    selectedIndex--;
                resetCache();
                break;
            case 4:
                // 增加选择索引
                if (scrollOffset3 == 0 && s != null) {
                    // When the main list is in focus but absent, control falls through to the alt
                    // and extra branches.
                    if (selectedIndex == -1)
                        selectedIndex = 0;
                    else
                        if (selectedIndex < s.size() - 1)
                            selectedIndex++;
                } else if (s2 != null && selectedIndex < s2.size() - 1)
                    selectedIndex++;
                else if (s3 != null && selectedIndex < s3.size() - 1)
                    selectedIndex++;
                resetCache();
                break;
            default:
                break;
        }

        // Runs for every direction, including unknown ones, so the selected info is always
        // rebuilt. It calls initPage(0), which rebuilds the layout and both grid panels.
        loadSelectedInfo();
    }

    
    // 根据当前列表的选择，读取所选条目的信息
    public void loadSelectedInfo() {
        // initPage reloads entryTable and altEntryTable from quest 0 before they are read here.
        initPage((short)0);
        byte type = ((Quest)GameState.getInstance().quests.elementAt(0)).status;
        selectedName = ((Quest)GameState.getInstance().quests.elementAt(0)).title;
        int selectedId = 0;
        String info = "", subtitle = "";
        byte topIndex = 0, secondIndex = 0;

        // An index stays 0 when its grid panel is missing or inactive.
        if(GameState.getInstance().primaryList != null && GameState.getInstance().primaryList.isActive())
            topIndex = GameState.getInstance().primaryList.getCellIndex();
        if(GameState.getInstance().secondaryList != null && GameState.getInstance().secondaryList.isActive())
            secondIndex = GameState.getInstance().secondaryList.getCellIndex();
        switch (type) {
            case 0:
            case 1:
                // Records are looked up by Integer cell index and cast without a null check. Each
                // table must hold a record for every index its list can report.
                if (scrollOffset3 == 0) {
                    if(entryTable != null) {
                        subtitle = ((SaveRecord)entryTable.get(new Integer(topIndex))).iconPath;
                        selectedId = ((SaveRecord)entryTable.get(new Integer(topIndex))).goldPrice;
                        info = ((SaveRecord)entryTable.get(new Integer(topIndex))).description;
                    } else if(altEntryTable != null) {
                        subtitle = ((SaveRecord)altEntryTable.get(new Integer(secondIndex))).iconPath;
                        selectedId = ((SaveRecord)altEntryTable.get(new Integer(secondIndex))).goldPrice;
                        info = ((SaveRecord)altEntryTable.get(new Integer(secondIndex))).description;
                    }
                } else {
                    if(altEntryTable != null) {
                            subtitle = ((SaveRecord)altEntryTable.get(new Integer(secondIndex))).iconPath;
                        selectedId = ((SaveRecord)altEntryTable.get(new Integer(secondIndex))).goldPrice;
                        info = ((SaveRecord)altEntryTable.get(new Integer(secondIndex))).description;
                    }
                }
                break;
            case 2:
                if(entryTable != null) {
                    subtitle = ((SaveRecord)entryTable.get(new Integer(topIndex))).iconPath;
                    selectedId = ((SaveRecord)entryTable.get(new Integer(topIndex))).goldPrice;
                    info = ((SaveRecord)entryTable.get(new Integer(topIndex))).description;
                }
                break;
            default:
                break;
        }
        // The results are copied from locals, so a stage other than 0 to 2, or no table, leaves an
        // empty subtitle and info and an id of 0.
        this.selectedId = selectedId;
        selectedInfo = info;
        selectedSubtitle = subtitle;
    }

    // 设置列表项
    // 根据传入列表的条目数设置面板中的列表行
    public void setListItems(byte mode, Vector v) {
        // State is reset before the rows are laid out. A null or empty vector is treated the same
        // as a list with no items.
        resetState2();
        if(v == null || v.isEmpty()) {
            itemCount = 0;
            layoutRows(1,4,2);
        }
        else {
            // A list of more than 32767 items wraps negative in this short cast.
            itemCount = (short)v.size();
            adjustScroll(itemCount, getSelectedIndex(), (short)visibleRows);
            layoutRows(1,4,2);

        }
    }

    // 按方向移动选择，并处理选中的条目
    public void scrollPage(byte dir)
    {
        // 根据输入方向调整选中项和滚动行数
        switch (dir) {
            case 1:
                // 向上：如果可以向上移动选中项则减少索引值，否则向上滚动一行
                if (selectedIndex > 0)
                    selectedIndex--;
                else if (scrollOffset3 != 0)
                    scrollOffset3--;
                break;
            // The index is raised first and then undone if it passes the last item. Otherwise,
            // once it passes the visible window, the view scrolls one row. With maxVisibleRows 5,
            // pressing down on row 4 keeps the row at 4 and adds 1 to scrollOffset3.
            case 2:
                // 向下：增加选中项的索引值，如果超出可见行数则向下滚动一行
                selectedIndex++;
                // 检查选中索引是否超出了物品总数
                if ((computeCursorPosition() > GameState.getInstance().itemTotal - 1))
                    selectedIndex--;
                else if (selectedIndex > maxVisibleRows - 1) {
                    selectedIndex--;
                    scrollOffset3++;
                }
                break;
            case 3:
                // 光标前移，越界时回到一行的末尾
                cursorRow--;
                // cursorRow stays within 0 to fontSize - 1. Wrapping back from 0 moves to the last
                // column, or to the last filled column when that slot lies past itemTotal.
                if (cursorRow < 0) {
                    cursorRow = (byte)(GameConfig.fontSize - 1);
                    if (computeCursorPosition() > GameState.getInstance().itemTotal - 1) {
                        cursorRow = (byte)(GameState.getInstance().itemTotal % GameConfig.fontSize - 1);
                    }
                }
                break;
            case 4:
                // 光标后移，越界时回到开头
                cursorRow++;
                // Moving forward wraps to 0 at the column limit or when the new slot passes
                // itemTotal.
                if ((cursorRow > GameConfig.fontSize - 1) || (computeCursorPosition() > GameState.getInstance().itemTotal - 1)) {
                    cursorRow = 0;
                }
                break;
            default:
                break;
        }

        // 根据菜单模式处理当前选中的条目
        if(menuMode != -35 && menuMode != -72) {
            // Every move, even an unknown direction, ends by removing the entry at the new
            // absolute index. Menu modes -35 and -72 use itemList; all others use selectionList.
            setSelectedEntry(GameState.getInstance().items, computeCursorPosition());
        } else {
            setSelectedEntry(GameState.getInstance().altItems, computeCursorPosition());
        }
    }

    // 根据页码构建角色信息文本，并按面板宽度分行
    public void buildInfoText(int mode) {
        // The pending-refresh flag and selectedId are cleared even when the mode matches no case.
        GameState.getInstance().refreshPending = false;
        selectedId = 0;

        // 使用StringBuffer来构建信息文本
        StringBuffer s = new StringBuffer();

        // 根据传入的选项参数，构建不同类型的信息文本
        switch (mode) {
            /**
             * 角色信息文本
             */
            case 0:
                // The compact layout puts the five header values into the text. Mode 0 always
                // stores them separately in getBornEvent as well.
                if (compactLayout) {
                    s.append(nameLabel);
                    s.append(Avatar.player.name).append("\n");
                    s.append(ageLabel);
                    s.append(GameCharacter.formatValue(Avatar.player.maxLevel)).append("\n");
                    s.append(backText2);
                    s.append(Avatar.player.level).append("\n");
                    s.append(genderLabel);
                    s.append(Avatar.player.sex == 1 ? "男" : "女").append("\n");
                    s.append(stateLabel);
                    s.append(Avatar.player.flag == 1 ? GameConfig.menuLabelB : GameConfig.menuLabelA).append("\n");
                }
                s.append(expLabel);
                s.append(Avatar.player.exp).append("/").append(Avatar.player.nextExp).append("\n");
                s.append(nextExpLabel);
                s.append(Avatar.player.mp).append("/").append(Avatar.player.maxMp).append("\n");
                s.append(ratioLabel);
                s.append(Avatar.player.hp).append("/").append(Avatar.player.maxHp).append("\n");
                s.append(rankLabel);
                s.append(Avatar.rank).append("\n");
                appendEntryFields(s, Avatar.player.nameA, Avatar.player.nameB, Avatar.player.nameC, Avatar.player.nameD, Avatar.player.title);
                // 设置角色信息文本
                infoText = s.toString();

                // Modes 0, 1, 2 and 4 wrap to panelWidth. Mode 5 wraps to GameConfig.hp instead.
                fieldValues = AppContext.wrapText(s.toString(), panelWidth);

                getBornEvent = new String[]{Avatar.player.name,
                        GameCharacter.formatValue(Avatar.player.maxLevel),
                        "" + Avatar.player.level,  (Avatar.player.sex == 1 ? "男" : "女"),
                        Avatar.player.flag == 1 ? GameConfig.menuLabelB : GameConfig.menuLabelA};
                break;

            /**
             * 角色属性信息文本
             */
            case 1:
                s.append(attackLabel);
                s.append(Avatar.player.attack);
                s.append("\n");

                s.append(defenseLabel);
                s.append(Avatar.player.defense);
                s.append("\n");
                s.append(hpLabel);
                s.append(Avatar.player.vit);
                s.append("\n");
                s.append(speedLabel);
                s.append(Avatar.player.speed);
                s.append("\n");
                s.append(spiritLabel);
                s.append(Avatar.player.intel);
                s.append("\n");
                s.append(luckLabel);
                s.append(Avatar.player.luk);
                s.append("\n");
                s.append(birthdayLabel);
                s.append(Avatar.player.str);
                s.append("-");
                s.append(Avatar.player.agi);
                s.append("\n");
                s.append(loyaltyLabel);
                s.append(Avatar.player.dex);
                s.append("\n");
                s.append("物暴等级：");
                s.append(Avatar.player.critical);
                s.append("\n");
                s.append(moodLabel);
                s.append(Avatar.player.hit);
                s.append("\n");
                s.append(hungerLabel);
                s.append(Avatar.player.evade);
                s.append("\n");
                s.append(happinessLabel);
                s.append(Avatar.player.resist);
                s.append("\n");
                s.append(feedLabel);
                s.append(Avatar.player.fire);
                s.append("\n");
                s.append("法暴等级：");
                s.append(Avatar.player.magic);
                s.append("\n");
                s.append(skillLabel);
                s.append(Avatar.player.water);
                s.append("\n");
                s.append(ratingLabel);
                s.append(Avatar.player.earth);
                s.append("\n");
                s.append(bodyLabel);
                s.append(Avatar.player.wind);
                s.append("\n");
                s.append(hintText);
                s.append(Avatar.player.goldA);
                s.append("\n");
                s.append(honorLabel);
                s.append(Avatar.player.goldB).append("\n");
                s.append(scoreLabel);
                s.append(Avatar.player.goldC).append("\n");
                // 设置属性信息文本
                infoText = s.toString();

                // 将信息文本分割为行
                fieldValues = AppContext.wrapText(s.toString(), panelWidth);
                break;

            /**
             * 角色竞技场信息文本
             */
            case 2:
                s.append(duelLabel);
                s.append(Avatar.player.itemA).append("\n");
                s.append(buyText);
                s.append(Avatar.player.itemB).append("\n");
                s.append(duelLossLabel);
                s.append(Avatar.player.itemC).append("\n");
                s.append(duelDrawLabel);
                s.append(Avatar.player.rank).append("\n");
                s.append("竞技场荣誉点数：");
                s.append(Avatar.player.extra).append("\n");
                // 设置决斗信息文本
                infoText = s.toString();
                fieldValues = AppContext.wrapText(s.toString(), panelWidth);
                break;

            // Mode 3 has no case and leaves infoText and fieldValues unchanged.
            case 4:
                s.append(Avatar.player.infoA);
                s.append("\n");
                // 设置额外的信息文本
                infoText = s.toString();
                fieldValues = AppContext.wrapText(s.toString(), panelWidth);
                break;
            // Returns before any change when no character is selected. This mode does not set
            // infoText.
            case 5:
                // 所选角色的信息
                if (GameState.getInstance().selectedCharacter == null)
                    return;
                emptyText = GameState.getInstance().selectedCharacter.name;
                selectedInfo = unknownLabel;
                s.append(nameLabel);
                s.append(GameState.getInstance().selectedCharacter.name).append("\n");
                s.append(ageLabel);
                s.append(GameCharacter.formatValue(GameState.getInstance().selectedCharacter.x)).append("\n");
                s.append(backText2);
                s.append(GameState.getInstance().selectedCharacter.level).append("\n");
                s.append(genderLabel);
                s.append(
                    GameState.getInstance().selectedCharacter.gender == 1
                        ? AppState.maleLabel
                        : AppState.femaleLabel)
                    .append("\n");
                s.append(stateLabel);
                s.append(GameState.getInstance().selectedCharacter.statusFlag == 1 ? GameConfig.menuLabelB : GameConfig.menuLabelA).append("\n");
                //其他信息
                GameCharacter ch = GameState.getInstance().selectedCharacter;
                appendEntryFields(s, ch.confirmValue, ch.ownerValue, ch.thirdValue, ch.fourthValue, ch.fifthValue);
                fieldValues = AppContext.wrapText(s.toString(), GameConfig.hp);
                layoutRows(1,4,2);
                break;
            default:
                break;
        }
    }

    // 追加五项文本字段，空值时显示默认文本
    private void appendEntryFields(StringBuffer s, String confirmValue, String ownerValue, String thirdValue, String fourthValue, String fifthValue) {
        // Always appends exactly five lines. A null or empty value is shown as emptyValueText.
        s.append(confirmLabel);
        if (confirmValue != null && !confirmValue.equals(""))
            s.append(confirmValue);
        else
            s.append(emptyValueText);
        s.append("\n");
        s.append(ownerLabel);
        if (ownerValue != null && !ownerValue.equals(""))
            s.append(ownerValue);
        else
            s.append(emptyValueText);
        s.append("\n");
        s.append(thirdFieldLabel);
        if (thirdValue != null && !thirdValue.equals(""))
            s.append(thirdValue);
        else
            s.append(emptyValueText);
        s.append("\n");
        s.append(fourthFieldLabel);
        if (fourthValue != null && !fourthValue.equals(""))
            s.append(fourthValue);
        else
            s.append(emptyValueText);
        s.append("\n");
        s.append(fifthFieldLabel);
        if (fifthValue != null && !fifthValue.equals(""))
            s.append(fifthValue);
        else
            s.append(emptyValueText);
        s.append("\n");
    }

    // 初始化任务页面：布局、条目列表、对话文本和选项
    public void initPage(short mode) {


        // Must run before contentY is computed, because contentY reads cell (2,1) of the layout.
        initLayout2();

        AppContext.scrolling = true;

        // Layout初始化相关参数
        panelX = GameConfig.mp - 38 - 30 >> 1;
        // Because >> binds looser than minus, panelX above is (mp - 68) / 2. With mp 240 it is 86,
        // so contentX is 129 and contentWidth is 83.
        panelY3 = 17;
        headerY = 43;
        contentX = 38 + panelX + 3 + 2;
        contentY = layout.getCell(2,1).getHeight() - 40 + 6;
        contentWidth = panelX - 3;
        shopPageY = 22;

        // 列表的位置
        shopPageY1 = contentX + contentWidth - 40 - GameConfig.fontHeight - 26;
        // shopPageY is the row height. With contentX 129, contentWidth 83 and fontHeight 16,
        // shopPageY1 is 130 and shopPageY2 is 168.
        shopPageY2 = shopPageY1 + shopPageY + GameConfig.fontHeight ;
        scrollCurrent = contentX;
        int tmpShopPageY1 = panelY3 + 6;
        if(GameConfig.mp <= 240)
        {
            // On screens up to 240 wide, the first list moves down by fontHeight - 8 (138 in the
            // example) and the second list sits one row below it (160). The x origin moves right
            // past the fallbackText width.
            shopPageY1 += GameConfig.fontHeight - 8;
            shopPageY2 = shopPageY1 + shopPageY;
            tmpShopPageY1 += GameConfig.menuFont.stringWidth(fallbackText);
        }

        // These tables replace whatever the previous page loaded.
        entryTable = ((Quest)GameState.getInstance().quests.elementAt(mode)).items;
        altEntryTable = ((Quest)GameState.getInstance().quests.elementAt(mode)).subItems;

        if(altEntryTable != null && altEntryTable.size() != 0) {
            // The panel height is entries × row height; 3 entries give 66.
            GameState.getInstance().secondaryList = new GridPanel(tmpShopPageY1, shopPageY1, altEntryTable.size() * shopPageY, shopPageY, altEntryTable.size(), false);
            GameState.getInstance().secondaryList.setCount(altEntryTable.size());
            GameState.popup.setVisible(true);
            if(altEntryTable != null) {
                Enumeration e1 =  altEntryTable.elements();

                while (e1.hasMoreElements()) {
                    SaveRecord elShop = (SaveRecord)e1.nextElement();
                    String s1 = elShop.description;
                    short actionId = elShop.categoryCode;
                    ActionManager.getInstance().loadIcon(actionId, GameState2.getImageBase());
                }
            }
        } 

         if(entryTable != null && entryTable.size() != 0) {
             // This shift is applied after secondaryList is built and does not move primaryList, which
             // uses shopPageY2.
             if(GameConfig.mp <= 240)
                 shopPageY1 += GameConfig.fontHeight;
            GameState.getInstance().primaryList = new GridPanel(tmpShopPageY1, shopPageY2, entryTable.size() * shopPageY, shopPageY, entryTable.size(), false);
            GameState.getInstance().primaryList.setCount(entryTable.size());
            GameState.popup.setVisible(true);

            if(entryTable != null) {
                Enumeration e1 =  entryTable.elements();

                while (e1.hasMoreElements()) {
                    SaveRecord elShop = (SaveRecord)e1.nextElement();
                    String s1 = elShop.description;
                    short actionId = elShop.categoryCode;
                    ActionManager.getInstance().loadIcon(actionId, GameState2.getImageBase());
                }
            }
        }

        // 获取当前任务
        Quest m = (Quest)GameState.getInstance().quests.elementAt(mode);
        // The option list is rebuilt from scratch on every page init.
        GameState.getInstance().optionList = new Vector(1,1);

        selectedId = colorForOffset((short) m.id);
        selectedName = m.title;
        String t = AppContext.normalizeText(m.text);
        // 对话内容
        if (menuLayout == null)
            menuLayout = new RichText();
        // The text layout object is created once and reused across pages.
        menuLayout.layout(dictionary.get(9) + m.id + "\n" + t, 0x4CC1E3, AppContext.getWidth());
        rowCount = (byte)menuLayout.lineIndex;


        // 选项文本，按行加入选项列表
        if (m.answers != null) {
            // Each wrapped line of an answer becomes its own option entry. answerFlags must be at
            // least as long as answers.
            for (byte i = 0; i < m.answers.length; i++) {
                String[] s = AppContext.wrapText(m.answers[i], AppContext.getWidth());
                for (byte y = 0; y < s.length; y++) {
                    TextSegment b = new TextSegment();

                    // Flagged answers get dictionary text 189 appended and the first panel colour;
                    // the others get colour 0.
                    b.text = s[y] + ((m.answerFlags[i] == 1) ? (dictionary.get(189)) : (""));
                    b.color = (m.answerFlags[i] == 1) ? (GameConfig.panelColors[0]) : (0);
                    GameState.getInstance().optionList.addElement(b);
                }
            }
            // Adds one row per answer plus one, counting answers rather than wrapped lines. With 5
            // text lines and 2 answers this gives 8. Over 127 it wraps in the byte cast.
            rowCount = (byte)(rowCount + (byte)(m.answers.length + 1));
        }

        if (m.extra != 0 || m.bonus != 0)
        {
            // fieldLines is only replaced when extra or bonus is non-zero; otherwise it keeps its
            // previous value. With extra 3 and bonus 50 it reads emptyText2, levelPrefix, "3 ",
            // countPrefix, "50".
            fieldLines = new String[1];
            fieldLines[0] = emptyText2;
            if(m.extra != 0)
                fieldLines[0] += levelPrefix + m.extra + " ";
            if(m.bonus != 0) {
                int Num = 0;
                Num = m.bonus;
                fieldLines[0] += countPrefix + Num;
            }
        }
        // Stage 1 and 2 use layouts 12 and 13. Other stages use 20 when the first answer is
        // unflagged, and 100 when it is flagged or answerFlags is null.
        if(m.status == 1)
            layoutRows(1,12,2);
        else if(m.status == 2)
            layoutRows(1,13,2);
        else {
            // flags[0] is read when the first answer is unflagged, so flags must be non-null then.
            if(m.answerFlags != null && m.answerFlags[0] != 1)
                if(m.flags[0] != 1)
                    layoutRows(1,20,2);
                else
                    layoutRows(1,20,2);
            else
                layoutRows(1,100,2);
        }
        // The state reset comes after the layout is chosen, and the menu always starts at state 0.
        resetState2();
        menuState = 0;
   }

    
    public void clearState() {
        fieldLines = null;
        fieldValues = null;
        GameState.getInstance().optionList = null;
        // After this, the quest-reading methods here fail on the null quests until quests is set
        // again.
        GameState.getInstance().quests = null;
        entryTable = null;
        altEntryTable = null;
        GameState.getInstance().secondaryList = null;
        GameState.getInstance().primaryList = null;
        GameState.popup.setVisible(false);
        if (menuLayout != null) {
            menuLayout = null;
        }
    }

    public void releaseEntries(short mode, boolean b) {
        // Record keys are assumed to run 0 to size - 1 without gaps. A missing key fails on the
        // cast.
        selectedIndex = 0;
        Quest score = (Quest)GameState.getInstance().quests.elementAt(mode);
        Hashtable s1 = score.items;
        Hashtable s2 = score.subItems;
        Hashtable s3 = score.rewardItems;

        if(s1 != null) {
            // A size over 127 wraps in this byte cast.
            byte anz = (byte)s1.size();
            for (byte i = (byte)0; i < anz; i++) {
                short actionId = ((SaveRecord)s1.get(new Integer(i))).categoryCode;
                ActionManager.getInstance().loadIcon(actionId, GameState2.getImageBase());
            }
        }

        if(s2 != null) {
            byte anz = (byte)s2.size();
            for (byte i = (byte)0; i < anz; i++) {
                short actionId = ((SaveRecord)s2.get(new Integer(i))).categoryCode;
                ActionManager.getInstance().loadIcon(actionId, GameState2.getImageBase());
            }
        }

        if(s3 != null) {
            byte anz = (byte)s3.size();
            for (byte i = (byte)0; i < anz; i++) {
                short actionId = ((SaveRecord)s3.get(new Integer(i))).categoryCode;
                ActionManager.getInstance().loadIcon(actionId, GameState2.getImageBase());
            }
        }
    }

    public void removeEntry(byte mode, byte b) {

        GameState gs = GameState.getInstance();
        // The last record in records is the one acted on.
        if(gs.recordStack == null)
            return;
        DataRecord itd = (DataRecord)gs.recordStack.elementAt(gs.recordStack.size() - 1);
        // Mode 0 removes the item. Otherwise it is added with the attribute bits of entry b from
        // quest 0, or 0 when that quest has no entry map.
        if(mode == 0)
            HudController.getInstance().removeItem(gs.playerItem.attributeBits, itd.flags, itd.id);
        else {
            Quest quest = (Quest)gs.quests.elementAt(0);
            if(quest.items == null)
                HudController.getInstance().addItem(gs.playerItem.attributeBits, itd.flags, itd.id, 0);
            else {
                SaveRecord popupItem = (SaveRecord)quest.items.get(new Integer(b));
                HudController.getInstance().addItem(gs.playerItem.attributeBits, itd.flags, itd.id, popupItem.attributeBits);
            }
        }

        // 从首条记录的各数组中移除该条目
        DataRecord first = (DataRecord)gs.recordStack.elementAt(0);
        // colors, names, sizes and children are parallel arrays; index k describes the same entry
        // in all four.
        int[] keys = first.colors;
        String[] entriesAll = first.names;
        short[] lengths = first.legend;
        DataRecord[][] xSquare = first.itemList;
        int[] newKeys = null;
        String[] newEntries = null;
        short[] newLengths = null;
        DataRecord[][] newSquare = null;
        itemCount = 0;
        // With one entry or none, all four arrays become null and itemCount is 0.
        if(keys != null && keys.length > 1)
        {
            itemCount = (short)(keys.length - 1);
            newKeys = new int[keys.length - 1];
            newEntries = new String[keys.length - 1];
            newLengths = new short[keys.length - 1];
            newSquare = new DataRecord[keys.length - 1][];
            // Keeps order while dropping the entry whose key equals itd.id. For example, colors
            // {5, 9, 7} with id 9 become {5, 7}. The byte counters hold indices only up to 127.
            for(byte n = 0, k = 0; k < keys.length; k++)
            {
                if(keys[k] != itd.id)
                {
                    newKeys[n] = keys[k];
                    newEntries[n] = entriesAll[k];
                    newLengths[n] = lengths[k];
                    newSquare[n] = xSquare[k];
                    n++;
                }
            }
        }
        first.colors = newKeys;
        first.names = newEntries;
        first.legend = newLengths;
        first.itemList = newSquare;
        // fieldLines refers to the same names array stored on the first record.
        fieldLines = newEntries;
        layoutRows(1,100,100);
        loadSelectedInfo();
    }

    /*
     * Screen that sends each touch to the handler for the current menuMode and keeps the row layout
     * used for hit-testing. Labels are looked up by fixed index in MenuUIDict.bin, so reordering that
     * file changes which text each field holds.
     */

    /**
     * With global true the list goes to GameState and itemList keeps its old value. In mode -48
     * the row layout is still chosen from that old itemList.
     */
    public void setItems(Vector items, boolean global) {
        if (global) {
            GameState.getInstance().listItems = items;
        } else {
            itemList = items;
        }
        if (menuMode == -48) {
            if (itemList != null) {
                layoutRows(1, 4, 2);
            } else {
                layoutRows(1, 100, 2);
            }
        } else {
            layoutRows(1, 4, 2);
        }
        hasItems = true;

        // Both blocks can run. When itemList is non-empty the second one wins, so itemCount comes
        // from the local list, not the shared one. If both lists are null or empty, visibleRows
        // and itemCount keep their previous values.
        if (hasItems && GameState.getInstance().listItems != null && !GameState.getInstance().listItems.isEmpty()) {
            // Rows that fit below the list top after a 34-pixel margin and two font heights.
            // Example: with mp 320, top 40 and fontHeight 16, (320-40-34-32)/16 = 13. The byte
            // cast wraps anything above 127.
            visibleRows = (byte) ((GameConfig.mp - listPanel.bottom - 34 - GameConfig.fontHeight - GameConfig.fontHeight) / GameConfig.fontHeight);
            // The short cast wraps list sizes above 32767.
            itemCount = (short) GameState.getInstance().listItems.size();
        }
        if (hasItems && itemList != null && !itemList.isEmpty()) {
            visibleRows = (byte) ((GameConfig.mp - listPanel.bottom - 34 - GameConfig.fontHeight - GameConfig.fontHeight) / GameConfig.fontHeight);
            itemCount = (short) itemList.size();
        }
    }

    /**
     * Runs the mode-specific touch handling, then the overlay-sensitive handling, then the scroll
     * bar. Within each chain the first rectangle that consumes the touch wins, so else-if order
     * sets priority where regions overlap.
     */
    private void handleActions() {
        switch (menuMode) {
            case -85: {
                int startX = GameConfig.mp - GameConfig.fontHeight - 10 - 4;
                int halfW = GameConfig.hp >> 1;
                // Hit height is min(itemCount, visibleRows) rows. A touch below the last drawn row
                // therefore misses, and the index stays within the visible rows.
                short width = (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * 2 * GameConfig.fontHeight);

                if (GameCanvas.getInstance().consumeTouchInRect(20, scrollLimit, AppContext.getWidth(), width - 3)) {
                    // Index is counted from the first visible row with no scroll offset added.
                    // Example: fontHeight 16 gives 32-pixel rows, so touchY 110 maps to
                    // (110-42)/32 = 2.
                    short index = (short) ((GameCanvas.getInstance().touchY - scrollLimit) / (2 * GameConfig.fontHeight));
                    // A tap on the row that is already selected confirms it. Any other tap only
                    // moves the selection. The same two-tap rule is used in every row list below.
                    if (selectedIndex == index) {
                        handleCommand();
                    } else {
                        selectedIndex = index;
                    }
                } else if (GameCanvas.getInstance().consumeTouchInRect(halfW >> 1, GameConfig.mp - 2 * GameConfig.fontHeight, halfW >> 1, 2 * GameConfig.fontHeight)) {
                    handleKeyRelease();
                } else if (GameCanvas.getInstance().consumeTouchInRect(halfW, GameConfig.mp - 2 * GameConfig.fontHeight, halfW >> 1, 2 * GameConfig.fontHeight)) {
                    handleKeyAction();
                }
                break;
            }
            case -72:
            case -35:
                updateState2();
                break;
            case -55: {
                int rowTop = listY2 + GameConfig.fontHeight;
                int halfW = GameConfig.hp >> 1;
                short height = (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * ResourceIds.lineHeight);
                if (GameCanvas.getInstance().consumeTouchInRect(20, rowTop, AppContext.getWidth(), height - 3)) {
                    short index = (short) ((GameCanvas.getInstance().touchY - rowTop) / ResourceIds.lineHeight);
                    if (selectedIndex == index) {
                        handleCommand();
                    } else {
                        selectedIndex = index;
                    }
                } else if (GameCanvas.getInstance().consumeTouchInRect((GameConfig.hp >> 1) - 40 - GameConfig.titleWidth * 3, listY2 - 6 - GameConfig.fontHeight, GameConfig.titleWidth * 3, 2 * GameConfig.fontHeight)) {
                    handleKeyRelease();
                } else if (GameCanvas.getInstance().consumeTouchInRect((GameConfig.hp >> 1) + 40, listY2 - 6 - GameConfig.fontHeight, GameConfig.titleWidth * 3, 2 * GameConfig.fontHeight)) {
                    handleKeyAction();
                }
                break;
            }
            case -48: {
                listPanel.update();
                // Row count comes from GameState.counts for the current sub-tab, not from
                // itemCount. currentSubTab must be a valid index into that array.
                short height = (short) ((GameState.counts[currentSubTab] > visibleRows ? visibleRows : GameState.counts[currentSubTab]) * GameConfig.fontHeight);
                if (GameCanvas.getInstance().consumeTouchInRect(20, listPanel.bottom + 8, AppContext.getWidth(), height - 2)) {
                    short index = (short) ((GameCanvas.getInstance().touchY - listPanel.bottom - 8) / GameConfig.fontHeight);
                    if (selectedIndex == index) {
                        handleCommand();
                    } else {
                        selectedIndex = index;
                    }
                }
                break;
            }
            case -43: {
                short[] listBounds = listPanel.getBounds();
                // Priority is list, then sub panel, then main panel. Choosing one deactivates the
                // others and clears the selection before handleOption, so the new option starts
                // from row zero.
                if (GameCanvas.getInstance().consumeTouchInRect(listBounds[0], listBounds[1], listBounds[2], listBounds[3])) {
                    listPanel.update();
                    if (listPanel.changed) {
                        listPanel.changed = true;
                        GameState.getInstance().mainGrid.setActive(false);
                        GameState.getInstance().petGrid.setActive(false);
                        resetSelection();
                        handleOption((byte) -1);
                    }
                } else if (GameCanvas.getInstance().consumeTouchInRect(GameState.getInstance().petGrid.columnsX, GameState.getInstance().petGrid.rowsY, GameState.getInstance().petGrid.getWidth(), GameState.getInstance().petGrid.getHeight())) {
                    GameState.getInstance().petGrid.handleInput();
                    if (GameState.getInstance().petGrid.isActive()) {
                        GameState.getInstance().petGrid.setActive(true);
                        GameState.getInstance().mainGrid.setActive(false);
                        listPanel.changed = false;
                        resetSelection();
                        handleOption((byte) 10);
                        // A panel that reports finished runs its command on the same tap, without
                        // a second confirming tap.
                        if (GameState.getInstance().petGrid.isSameSelected()) {
                            handleCommand();
                        }
                    }
                } else if (GameCanvas.getInstance().consumeTouchInRect(GameState.getInstance().mainGrid.columnsX, GameState.getInstance().mainGrid.rowsY, GameState.getInstance().mainGrid.getWidth(), GameState.getInstance().mainGrid.getHeight())) {
                    GameState.getInstance().mainGrid.handleInput();
                    if (GameState.getInstance().mainGrid.isActive()) {
                        GameState.getInstance().mainGrid.setActive(true);
                        GameState.getInstance().petGrid.setActive(false);
                        listPanel.changed = false;
                        resetSelection();
                        handleOption(GameConfig.mode);
                        if (GameState.getInstance().mainGrid.isSameSelected()) {
                            handleCommand();
                        }
                    }
                }
                break;
            }
            case -42: {
                short[] bounds = listPanel.getBounds();
                if (GameCanvas.getInstance().consumeTouchInRect(bounds[0], bounds[1], bounds[2], bounds[3])) {
                    listPanel.update();
                    if (listPanel.changed) {
                        // hasMaterials is false when the list or main panel takes the touch, and
                        // true when one of the six slot targets below does.
                        hasMaterials = false;
                        listPanel.changed = true;
                        GameState.getInstance().listCursor.setActive(false);
                        changeState((byte) -1);
                    }
                } else if (GameCanvas.getInstance().consumeTouchInRect(GameState.getInstance().listCursor.columnsX, GameState.getInstance().listCursor.rowsY, GameState.getInstance().listCursor.getWidth(), GameState.getInstance().listCursor.getHeight())) {
                    GameState.getInstance().listCursor.handleInput();
                    if (GameState.getInstance().listCursor.isActive()) {
                        hasMaterials = false;
                        GameState.getInstance().listCursor.setActive(true);
                        changeState((byte) 3);
                        listPanel.changed = false;
                        if (GameState.getInstance().listCursor.isSameSelected()) {
                            handleCommand();
                        }
                    }
                } else {
                    int halfW = GameConfig.hp >> 1;
                    int rowY = 150;
                    // Extra target centred at half of hp. It stands for tabState 5 and follows the
                    // same two-tap rule as the five slots.
                    if (GameCanvas.getInstance().consumeTouchInRect(halfW - 25, rowY + 8, 50, 20)) {
                        hasMaterials = true;
                        listPanel.changed = false;
                        GameState.getInstance().listCursor.setActive(false);
                        if (this.tabState == 5) {
                            this.handleCommand();
                        } else {
                            this.tabState = 5;
                        }
                        this.flushInput();
                    } else {
                        // Five 16-pixel slots placed by ResourceIds.positions relative to half
                        // of hp, so that table needs at least five entries. The break stops after
                        // the first hit, so one touch selects at most one slot.
                        for (int i = 0; i < 5; ++i) {
                            if (GameCanvas.getInstance().consumeTouchInRect(ResourceIds.positions[i][0] + halfW, rowY + 3 + ResourceIds.positions[i][1], 16, 16)) {
                                hasMaterials = true;
                                listPanel.changed = false;
                                GameState.getInstance().listCursor.setActive(false);
                                if (this.tabState == i) {
                                    this.handleCommand();
                                } else {
                                    this.tabState = (byte) i;
                                }
                                // Re-lays out rows for the new tabState. The row count depends on
                                // whether that tab is cached.
                                this.flushInput();
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case -39: {
                short[] dialogBounds = GameState.getInstance().dialogCursor.getBounds();
                short[] bounds = listPanel.getBounds();
                // Dialog bounds are tested before the list, so the dialog wins where the two
                // overlap.
                if (GameCanvas.getInstance().consumeTouchInRect(dialogBounds[0], dialogBounds[1], dialogBounds[2], dialogBounds[3])) {
                    GameState.getInstance().dialogCursor.update();
                    if (GameState.getInstance().dialogCursor.changed) {
                        GameState.getInstance().dialogCursor.changed = true;
                        GameState.getInstance().mainGrid.setActive(false);
                        GameState.getInstance().petGrid.setActive(false);
                        listPanel.changed = false;
                        changeState((byte) -1);
                    }
                } else if (GameCanvas.getInstance().consumeTouchInRect(bounds[0], bounds[1], bounds[2], bounds[3])) {
                    listPanel.update();
                    if (listPanel.changed) {
                        listPanel.changed = true;
                        GameState.getInstance().mainGrid.setActive(false);
                        GameState.getInstance().petGrid.setActive(false);
                        GameState.getInstance().dialogCursor.changed = false;
                        changeState((byte) -1);
                    }
                } else if (GameCanvas.getInstance().consumeTouchInRect(GameState.getInstance().petGrid.columnsX, GameState.getInstance().petGrid.rowsY, GameState.getInstance().petGrid.getWidth(), GameState.getInstance().petGrid.getHeight())) {
                    GameState.getInstance().petGrid.handleInput();
                    if (GameState.getInstance().petGrid.isActive()) {
                        GameState.getInstance().petGrid.setActive(true);
                        GameState.getInstance().mainGrid.setActive(false);
                        GameState.getInstance().dialogCursor.changed = false;
                        listPanel.changed = false;
                        changeState((byte) 2);
                        if (GameState.getInstance().petGrid.isSameSelected()) {
                            handleCommand();
                        }
                    }
                } else if (GameCanvas.getInstance().consumeTouchInRect(GameState.getInstance().mainGrid.columnsX, GameState.getInstance().mainGrid.rowsY, GameState.getInstance().mainGrid.getWidth(), GameState.getInstance().mainGrid.getHeight())) {
                    GameState.getInstance().mainGrid.handleInput();
                    if (GameState.getInstance().mainGrid.isActive()) {
                        GameState.getInstance().mainGrid.setActive(true);
                        GameState.getInstance().petGrid.setActive(false);
                        GameState.getInstance().dialogCursor.changed = false;
                        listPanel.changed = false;
                        changeState((byte) 3);
                        if (GameState.getInstance().mainGrid.isSameSelected()) {
                            handleCommand();
                        }
                    }
                }
                break;
            }
            case -33:
            case -32:
            case -31: {
                listPanel.update();
                // Tab presses are handled before the row hit-test, so a new tab's list is in place
                // before any row is chosen in the same call.
                if (listPanel.isPressed()) {
                    handleTabChange();
                    listPanel.release();
                }
                int rowTop = listPanel.bottom + GameConfig.fontHeight + 1;
                if (GameCanvas.getInstance().consumeTouchInRect(20, rowTop, AppContext.getWidth(), (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameConfig.fontHeight) - 3)) {
                    short index = (short) ((GameCanvas.getInstance().touchY - rowTop) / GameConfig.fontHeight);
                    if (selectedIndex == index) {
                        handleCommand();
                    } else {
                        selectedIndex = index;
                    }
                }
                break;
            }
            case -26:
                if (getInstance().infoBox != null) {
                    getInstance().infoBox.reset();
                }
                break;
            case -6: {
                byte page = dialog.getPage();
                dialog.nextPage();
                // If nextPage leaves the page unchanged, the dialog is already on its last page
                // and the tap is treated as a command.
                if (page == dialog.getPage()) {
                    handleCommand();
                }
                break;
            }
            case 11:
                animator.handleTouchCursor();
                animator.showCellHint();
                break;
            // Mode 61 also appears in the second switch. When menuState is not 2 and no MessageBox
            // is open, the tab sync here and the row hit-test there both run in one call.
            case 61:
                if (!dirty) {
                    listPanel.changed = true;
                    listPanel.update();
                    // onTabChanged fires only on a real index change, not on every update.
                    if (feedTab != listPanel.getIndex()) {
                        feedTab = listPanel.getIndex();
                        applyFeedTab();
                    }
                }
                break;
            case 63: {
                listPanel.update();
                if (listPanel.isPressed()) {
                    updateState4();
                    listPanel.release();
                }
                int rowTop = listPanel.bottom + GameConfig.fontHeight + 4;
                short rows = itemCount > visibleRows ? (short) visibleRows : itemCount;
                if (GameCanvas.getInstance().consumeTouchInRect(20, rowTop, AppContext.getWidth(), (short) (rows * GameConfig.fontHeight) - 3)) {
                    short index = (short) ((GameCanvas.getInstance().touchY - rowTop) / GameConfig.fontHeight);
                    if (selectedIndex == index) {
                        handleCommand();
                    } else {
                        selectedIndex = index;
                    }
                }
                break;
            }
            default:
                break;
        }
        // This second group is skipped while menuState is 2 or a MessageBox is showing, so those
        // modes ignore touches under a message.
        if (menuState != 2 && MessageBox.getInstance() == null) {
            switch (menuMode) {
                case -127:
                    if (GameState.getInstance().listItems != null) {
                        commitSelection();
                    }
                    break;
                case -91: {
                    int rowTop = GameConfig.fontHeight / 2 + 38;
                    if (GameCanvas.getInstance().consumeTouchInRect(20, rowTop, AppContext.getWidth(), (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameConfig.fontHeight) - 2)) {
                        short index = (short) ((GameCanvas.getInstance().touchY - rowTop) / GameConfig.fontHeight);
                        if (selectedIndex == index) {
                            handleCommand();
                        } else {
                            selectedIndex = index;
                        }
                    }
                    break;
                }
                case -89:
                case -87: {
                    int rowTop = (GameConfig.mp >> 1) + 4;
                    if (GameCanvas.getInstance().consumeTouchInRect(20, rowTop, AppContext.getWidth(), (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameConfig.fontHeight) - 2)) {
                        short index = (short) ((GameCanvas.getInstance().touchY - rowTop) / GameConfig.fontHeight);
                        if (selectedIndex == index) {
                            handleCommand();
                        } else {
                            selectedIndex = index;
                        }
                    }
                    break;
                }
                case -88:
                    // Any touch inside 0,0 to hp,mp switches to mode -87 and restarts the
                    // animation from frame 0.
                    if (GameCanvas.getInstance().consumeTouchInRect(0, 0, GameConfig.hp, GameConfig.mp)) {
                        changeState((byte) -87, this.dictionary.get(188));
                        animFrame = 0;
                    }
                    break;
                case -86:
                    // Two bands, each a quarter of mp tall, 38 pixels in from top and bottom: the
                    // upper band calls handleKeyPress, the lower calls handleKeyRelease.
                    if (GameCanvas.getInstance().consumeTouchInRect(40, 38, GameConfig.hp - 80, GameConfig.mp >> 2)) {
                        handleKeyPress();
                    } else if (GameCanvas.getInstance().consumeTouchInRect(40, GameConfig.mp - 38 - (GameConfig.mp >> 2), GameConfig.hp - 80, GameConfig.mp >> 2)) {
                        handleKeyRelease();
                    }
                    break;
                case -81: {
                    listPanel.update();
                    if (listPanel.isPressed()) {
                        onModeChanged();
                        actionAnim.setActive(false);
                        listPanel.release();
                    } else {
                        listPanel.changed = false;
                        actionAnim.handleInput();
                    }
                    int touchPos = GameCanvas.getInstance().touchX;

                    // The 26x27 button at petIconId+165 is tested first, so a touch on it
                    // dismisses and never reaches the slot bar.
                    if (GameCanvas.getInstance().consumeTouchInRect(petIconId - 11 + 176, panelY2, 26, 27)) {
                        ActionManager.getInstance().dismiss();
                    } else if (GameCanvas.getInstance().consumeTouchInRect(petIconId - 10, panelY2, 8 * (ActionManager.getInstance().slotWidth + ActionManager.getInstance().slotGap) + 22, GameConfig.lineSpacing)) {
                        // Touches right of the button are shifted left by its 26-pixel width so
                        // slot numbers stay contiguous across the gap. Example: with petIconId 20
                        // the button spans 185-211, and touchX 230 becomes 204, giving slot
                        // (204-20+11)/22 = 8.
                        if (GameCanvas.getInstance().touchX > petIconId - 11 + 176 + 26) {
                            touchPos -= 26;
                        }
                        // Slot index assumes 22-pixel cells. Example: petIconId 20 and touchX 75
                        // give (75-20+11)/22 = 3.
                        handleSlotAction((touchPos - petIconId + 11) / 22);
                    }
                    break;
                }
                case -80:
                case -10:
                case 1:
                    // Row count here is fieldLines.length, and the null check skips the hit-test
                    // when no lines are set.
                    if (fieldLines != null && GameCanvas.getInstance().consumeTouchInRect(20, rowTop, AppContext.getWidth(), fieldLines.length * ResourceIds.lineHeight - 2)) {
                        short index = (short) ((GameCanvas.getInstance().touchY - rowTop) / ResourceIds.lineHeight);
                        if (selectedIndex == index) {
                            handleCommand();
                        } else {
                            selectedIndex = index;
                            // The scroll text follows the newly selected line, laid out for a
                            // width of hp minus 38.
                            setScrollText(fieldLines[getSelectedIndex()], (short) (GameConfig.hp - 38));
                        }
                    }
                    break;
                case -51:
                case 34: {
                    int rowTop = 38 + GameConfig.fontHeight + 5;
                    if (GameCanvas.getInstance().consumeTouchInRect(20, rowTop, AppContext.getWidth(), (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameConfig.fontHeight) - 2)) {
                        short index = (short) ((GameCanvas.getInstance().touchY - rowTop) / GameConfig.fontHeight);
                        if (selectedIndex == index) {
                            handleCommand();
                        } else {
                            selectedIndex = index;
                        }
                    }
                    break;
                }
                case -50:
                    infoBox.reset();
                    break;
                case -44: {
                    int offset = 0;
                    int rowTop;
                    if (pendingAction != 0) {
                        // When pendingAction is non-zero, an extra line sits above the list, so
                        // rows start one font height lower.
                        rowTop = GameConfig.fontHeight * 2 + 16;
                    } else {
                        rowTop = GameConfig.fontHeight + 16;
                    }
                    if (GameCanvas.getInstance().consumeTouchInRect(20, rowTop, AppContext.getWidth(), (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameConfig.fontHeight) - 2)) {
                        short index = (short) ((GameCanvas.getInstance().touchY - rowTop) / GameConfig.fontHeight);
                        if (selectedIndex == index) {
                            handleCommand();
                        } else {
                            selectedIndex = index;
                        }
                    }
                    break;
                }
                case -36: {
                    int rowTop = 38 + GameConfig.fontHeight + 4;
                    if (GameCanvas.getInstance().consumeTouchInRect(20, rowTop, AppContext.getWidth(), (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameConfig.fontHeight) - 2)) {
                        short index = (short) ((GameCanvas.getInstance().touchY - rowTop) / GameConfig.fontHeight);
                        if (selectedIndex == index) {
                            handleCommand();
                        } else {
                            selectedIndex = index;
                            setCursorRow(getSelectedIndex());
                        }
                    }
                    break;
                }
                case -29:
                    handleEquipInput();
                    break;
                case -16:
                case -15: {
                    short rowTop = (short) (38 + (GameConfig.mp >> 2) + 3 + 26);
                    byte rowH = GameConfig.fontHeight;
                    // Feed tab 2 draws 25-pixel rows, so the hit rows must use the same height or
                    // taps land on the wrong row.
                    if (feedTab == 2) {
                        rowH = 25;
                    }
                    short maxItems = this.itemCount > this.visibleRows ? (short) this.visibleRows : this.itemCount;
                    if (GameCanvas.getInstance().consumeTouchInRect(20, rowTop, AppContext.getWidth(), (short) (maxItems * rowH) - 2)) {
                        short index = (short) ((GameCanvas.getInstance().touchY - rowTop) / rowH);
                        if (selectedIndex == index) {
                            handleCommand();
                        } else {
                            selectedIndex = index;
                        }
                    }
                    break;
                }
                case -11: {
                    // The index is read before update so a change caused by this touch can be
                    // detected below.
                    byte prevIndex = listPanel.getIndex();
                    listPanel.update();
                    GameState.getInstance().itemGrid.handleInput();
                    // The list keeps its changed flag only while the main panel is not clicked.
                    listPanel.changed = !GameState.getInstance().itemGrid.isActive();
                    byte newIndex = listPanel.getIndex();
                    // Only positive thresholds preset the main panel value; zero or negative
                    // entries leave it unchanged.
                    if (GameState.thresholds[newIndex] > 0) {
                        GameState.getInstance().itemGrid.setCount(GameState.thresholds[newIndex]);
                    }
                    if (prevIndex != newIndex) {
                        loadItemGroup(newIndex);
                    }

                    // Hashtable lookup keyed by the boxed list index. Integer keys compare by
                    // value, so a fresh Integer finds the stored entry.
                    applyFilter((Hashtable) GameState.getInstance().lookup.get(new Integer(listPanel.getIndex())), GameState.getInstance().itemGrid.getCellIndex());
                    getInstance().setSelectedEntry((Hashtable) GameState.getInstance().lookup.get(new Integer(listPanel.getIndex())), GameState.getInstance().itemGrid.getCellIndex());
                    break;
                }
                case -7:
                    listPanel.update();
                    // feedTab follows the list index on every call. Only tab 3 has tappable rows;
                    // the other tabs pass input to infoBox.
                    feedTab = listPanel.getIndex();
                    if (listPanel.isPressed()) {
                        updateState();
                        listPanel.release();
                    }
                    if (feedTab == 3) {
                        if (GameCanvas.getInstance().consumeTouchInRect(20, contentTop, AppContext.getWidth(), (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameConfig.fontHeight) - 2)) {
                            short index = (short) ((GameCanvas.getInstance().touchY - contentTop) / GameConfig.fontHeight);
                            if (selectedIndex == index) {
                                handleCommand();
                            } else {
                                selectedIndex = index;
                            }
                        }
                    } else {
                        infoBox.reset();
                    }
                    break;
                case 10:
                case 36:
                case 37:
                case 38:
                case 39:
                    updateSelection();
                    break;
                case 35: {
                    listPanel.update();
                    short height = (short) ((GameState.itemCounts[leftColumnMode] > visibleRows ? visibleRows : GameState.itemCounts[leftColumnMode]) * GameConfig.fontHeight);
                    if (GameCanvas.getInstance().consumeTouchInRect(20, listPanel.bottom + 8, AppContext.getWidth(), height - 2)) {
                        short index = (short) ((GameCanvas.getInstance().touchY - listPanel.bottom - 8) / GameConfig.fontHeight);
                        if (selectedIndex == index) {
                            handleCommand();
                        } else {
                            selectedIndex = index;
                        }
                    }
                    break;
                }
                case 42:
                    listPanel.update();
                    // On a tab press the shared current tab, feedTab and drag offset are all reset
                    // before reloadTab, and the press is released after reloading.
                    if (listPanel.isPressed()) {
                        GameState.getInstance().currentTab = listPanel.getIndex();
                        feedTab = listPanel.getIndex();
                        dragOffset = 0;
                        resetState2();
                        itemUsed = true;
                        applyFeedTab();
                        listPanel.release();
                    }
                    if (GameCanvas.getInstance().consumeTouchInRect(20, listPanel.bottom + 8, AppContext.getWidth(), (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameConfig.fontHeight) - 2)) {
                        short index = (short) ((GameCanvas.getInstance().touchY - listPanel.bottom - 8) / GameConfig.fontHeight);
                        if (selectedIndex == index) {
                            handleCommand();
                        } else {
                            selectedIndex = index;
                            // A new selection restarts dragging from zero.
                            dragOffset = 0;
                        }
                    }
                    break;
                case 45:
                    handleInput();
                    break;
                case 60: {
                    int baseX = 36;
                    // Each section band is rowGap (set by drawOptionList) plus one font height plus 5 pixels, measured
                    // from y 36. Example: rowGap 20 and fontHeight 16 give 41-pixel bands, and
                    // touchY 120 gives 84, which falls in band 2. The tests are strict, so a touch
                    // exactly on a band edge selects nothing.
                    short step = (short) (rowGap + GameConfig.fontHeight + 5);
                    for (int i = 0; i < AppState.optionNames.length; ++i) {
                        if (((GameCanvas.getInstance().touchY - baseX) > (step * i)) && ((GameCanvas.getInstance().touchY - baseX) < (step * (i + 1))) && (focusedSection != (byte) (i + pageOffset))) {
                            // The stored section includes pageOffset, while pageScroll holds the
                            // on-screen band capped at 5.
                            focusedSection = (byte) i;
                            if (pageOffset > 0) {
                                focusedSection += pageOffset;
                            }
                            pageScroll = (byte) i;
                            if (pageScroll > 5) {
                                pageScroll = 5;
                            }
                        }
                    }
                    // Side strips 18 pixels wide at arrowLeftX and at arrowRightX minus 18. The left
                    // one pages back, the right one runs the key action.
                    if (GameCanvas.getInstance().consumeTouchInRect(arrowLeftX, arrowY, menuItemWidth << 1, GameConfig.mp - 30 - 50)) {
                        handleKeyRelease();
                    }
                    if (GameCanvas.getInstance().consumeTouchInRect(arrowRightX - (menuItemWidth << 1), arrowY, menuItemWidth << 1, GameConfig.mp - 30 - 50)) {
                        handleKeyAction();
                    }
                    break;
                }
                case 61:
                    if (!dirty) {
                        int rowTop = listPanel.bottom + 25;
                        byte rowH = ResourceIds.lineHeight;
                        if (feedTab == 2) {
                            rowH = 25;
                        }
                        short maxItems = itemCount > visibleRows ? (short) visibleRows : itemCount;
                        if (GameCanvas.getInstance().consumeTouchInRect(20, rowTop, AppContext.getWidth(), (short) (maxItems * rowH) - 2)) {
                            short index = (short) ((GameCanvas.getInstance().touchY - rowTop) / rowH);
                            if (selectedIndex == index) {
                                handleCommand();
                            } else {
                                selectedIndex = index;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // scroll bar arrows: upper half scrolls up, lower half scrolls down
        if (GameCanvas.getInstance().barVisible) {
            // Set whenever the bar is shown, before any hit test.
            GameCanvas.getInstance().touchActive = true;
            byte arrowW = ScrollBar.barWidth;
            byte arrowH = ScrollBar.barHeight;
            short barX = GameCanvas.getInstance().barX;
            short barTop = GameCanvas.getInstance().barTop;
            int barH = GameCanvas.getInstance().barBottom - GameCanvas.getInstance().barTop;
            int hitW = arrowW * 2;
            // Release hits are tested before plain touches, so a release over an arrow is handled
            // once here. The upper target reaches 7 pixels further left and is 8 pixels wider than
            // the lower one.
            if (GameCanvas.getInstance().consumeReleaseInRectAlt(barX - arrowW - 7, barTop - arrowH, hitW + 8, (barH >> 1) + arrowH)) {
                handleKeyPress();
            } else if (GameCanvas.getInstance().consumeReleaseInRectAlt(barX - arrowW, barTop + (barH >> 1) - arrowH, hitW, (barH >> 1) + arrowH)) {
                handleKeyRelease();
            } else if (GameCanvas.getInstance().consumeTouchInRect(barX - arrowW - 7, barTop - arrowH, hitW + 8, (barH >> 1) + arrowH)) {
                handleKeyPress();
            } else if (GameCanvas.getInstance().consumeTouchInRect(barX - arrowW, barTop + (barH >> 1) - arrowH, hitW, (barH >> 1) + arrowH)) {
                handleKeyRelease();
            }
        }
    }

    /**
     * Advances the dialog and tab list unless blocked, then turns a tab change into a new
     * menuChoice. The main panel is polled even while blocked.
     */
    private void updateSelection() {
        byte index = listPanel.getIndex();
        if (!blocked) {
            dialog.nextPage();
            listPanel.update();
        }
        GameState.getInstance().itemGrid.handleInput();
        if (GameState.getInstance().itemGrid.isActive()) {
            getInstance().setHighlight(1);
        }
        if (listPanel.changed && !blocked && index != listPanel.getIndex()) {
            // With a pet to feed only choices 1 and 5 raise the highlight and apply a tab change.
            // Other indices are still stored in menuChoice without applying.
            if (GameState.getInstance().petActive) {
                menuChoice = listPanel.getIndex();
                if (menuChoice == 1 || menuChoice == 5) {
                    getInstance().setHighlight(2);
                    applyTabChange();
                }
            } else {
                getInstance().setHighlight(2);
                menuChoice = listPanel.getIndex();
                applyTabChange();
            }
        }
        // A finished dialog resets the choice and the highlight, then marks itself done again
        // after advancing.
        if (dialog.isFinished()) {
            menuChoice = 0;
            getInstance().setHighlight(0);
            dialog.nextPage();
            dialog.setOpen(true);
        }
    }

    /**
     * Picks the row layout for the current tabState: tab 5 and any tab found in the cache use
     * (1,4,2), all others use (1,100,2). The cache key is a boxed Integer, so it matches by value.
     */
    public void flushInput() {
        if (tabState == 5) {
            layoutRows(1, 4, 2);
        } else if (GameState.getInstance().cache != null && GameState.getInstance().cache.containsKey(new Integer(tabState))) {
            layoutRows(1, 4, 2);
        } else {
            layoutRows(1, 100, 2);
        }
    }

    /*
     * Screen that maps the current menuMode and command code to either a direct action or a popup
     * option list. Every label is read from MenuUIDict.bin once, at construction, so each label field
     * is fixed for the life of the instance.
     */

    /**
     * Dispatches one command. commandData[1] holds the command code and menuMode selects the case.
     * Most cases build an option array and pass it to SoundPlayer.show together with menuMode, so
     * the chosen entry can be routed back by the same mode. The third argument to show is 5
     * everywhere except the -42 and 9 cases, which pass 10.
     */
    public void handleCommand() {
        // commandData must be non-null with at least two entries. Code 100 returns before anything
        // changes, even before the -127 case clears AppContext.pageIndex.
        if (commandData[1] == 100) {
            return;
        }
        // Shared result for the option-list cases. It stays null when no sub-branch of the current
        // case assigns it.
        String[] options = null;
        switch (menuMode) {
            case -127:
                // Cleared on every -127 command, including the ones that end up doing nothing.
                AppContext.pageIndex = 0;
                // tabState 0 handles codes 12, 13, 0, 20 and 4. tabState 3 handles only code 13.
                // Any other tab state does nothing beyond clearing the held key.
                if (menuState == 0) {
                    if (commandData[1] == 12) {
                        // The selection is sent before the first entry is read. entries must be
                        // non-empty and its element 0 must be a Score.
                        removeEntry((byte) 0, (byte) 0);
                        if (menuLayout != null) {
                            menuLayout = null;
                        }
                        Quest score = (Quest) GameState.getInstance().quests.elementAt(0);
                        // A targetId of 0 skips the prompt. The state reset below still runs.
                        if (score.targetId != 0) {
                            Pawn target = getItemById(score.targetId);
                            // A target found locally gets prompt 99 with routeTarget set.
                            // Otherwise the entry id goes into teleportId and prompt 98 is shown.
                            // Both set mode 7 before the prompt.
                            if (target != null) {
                                GameState.getInstance().routeTarget = target;
                                GameState2.getInstance().setState((byte) 7);
                                DialogManager.getInstance().show((byte) 99, "\u662f\u5426\u5bfb\u8def", (byte) 2);
                            } else {
                                GameState.getInstance().teleportId = score.id;
                                GameState2.getInstance().setState((byte) 7);
                                DialogManager.getInstance().show((byte) 98, "\u662f\u5426\u4f20\u9001", (byte) 2);
                            }
                        }
                        // Every exit of codes 12 and 13 runs this same reset: state 3, both entry
                        // tables cleared, and target cursor and info cleared. A new exit path
                        // needs all of it.
                        GameState2.getInstance().setState(3);
                        entryTable = null;
                        altEntryTable = null;
                        GameState.getInstance().targetCursor = null;
                        GameState.getInstance().targetInfo = null;
                        break;
                    }
                    if (commandData[1] == 13) {
                        // Slot 0 is sent when no target cursor exists.
                        int slot = 0;
                        if (GameState.getInstance().primaryList != null) {
                            // An inactive cursor blocks only while entryTable is set, showing
                            // toast 219 and changing no state. With a null entryTable, the
                            // cursor's cell index is sent anyway.
                            if (!GameState.getInstance().primaryList.isActive() && entryTable != null) {
                                GameCanvas.getInstance().showToastMessage(dictionary.get(219));
                                break;
                            }
                            removeEntry((byte) 1, GameState.getInstance().primaryList.getCellIndex());
                            if (menuLayout != null) {
                                menuLayout = null;
                            }
                            GameState2.getInstance().setState(3);
                            entryTable = null;
                            altEntryTable = null;
                            GameState.getInstance().targetCursor = null;
                            GameState.getInstance().targetInfo = null;
                            break;
                        }
                        removeEntry((byte) 1, (byte) slot);
                        if (menuLayout != null) {
                            menuLayout = null;
                        }
                        GameState2.getInstance().setState(3);
                        entryTable = null;
                        altEntryTable = null;
                        GameState.getInstance().targetCursor = null;
                        GameState.getInstance().targetInfo = null;
                        break;
                    }
                    if (commandData[1] == 0) {
                        if (menuLayout != null) {
                            menuLayout = null;
                        }
                        // Code 0 switches to tabState 3 with row 0 selected and no scroll.
                        // rebuildView runs after selectRow so the view uses the new row.
                        menuState = 3;
                        selectedIndex = 0;
                        scrollOffset3 = 0;
                        releaseEntries((short) 0, false);
                        loadSelectedInfo();
                        break;
                    }
                    if (commandData[1] == 20) {
                        // A busy SoundPlayer refuses with toast 220 before autoTask is changed.
                        if (ActionManager.getInstance().busy) {
                            GameCanvas.getInstance().showToastMessage(dictionary.get(220));
                            break;
                        }
                        GameState.getInstance().autoTask = false;
                        int entryId = ((Quest) GameState.getInstance().quests.elementAt(0)).id;
                        // selectedIndex must lie within the first entry's subIds.
                        int subId = ((Quest) GameState.getInstance().quests.elementAt(0)).subIds[selectedIndex];
                        GameCanvas.getInstance().setMenuActive(true);
                        // The request runs between pause and resume. If requestTask throws, resume
                        // is skipped.
                        ItemManager.getInstance().pause();
                        HudController.getInstance().requestTask(entryId, subId);
                        ItemManager.getInstance().resume();
                        break;
                    }
                    if (commandData[1] == 4) {
                        ActionManager.getInstance().show(menuMode, new String[]{label112}, (byte) 5);
                    }
                    break;
                }
                // This path sends selectedIndex narrowed to byte and does not clear menuLayout.
                if (menuState == 3 && commandData[1] == 13) {
                    removeEntry((byte) 1, (byte) selectedIndex);
                    GameState2.getInstance().setState(3);
                    entryTable = null;
                    altEntryTable = null;
                    GameState.getInstance().targetCursor = null;
                    GameState.getInstance().targetInfo = null;
                }
                break;
            case -91: {
                Integer itemKey = (Integer) GameState.getInstance().menuIds.elementAt(getSelectedIndex());
                int itemId = itemKey;
                MapInfo.getInstance().selectedIndex = itemId;
                if (itemKey != null) {
                    // When MapInfo.mode equals SoundPlayer's mapId, no request is sent. A refresh
                    // happens only for a known pawn whose tile canMoveTo accepts. Otherwise a
                    // change request carries the map, region and item id.
                    if (MapInfo.getInstance().mapId == ActionManager.getInstance().selectedScene) {
                        Pawn pawn = (Pawn) GameState.getInstance().itemsById.get(itemKey);
                        if (pawn != null && ActionManager.getInstance().canMoveTo(pawn.x, pawn.y)) {
                            ActionManager.getInstance().refresh();
                        }
                        break;
                    }
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().sendSceneRequest((byte) 7, ActionManager.getInstance().selectedScene,
                            MapInfo.getInstance().regionId, itemId);
                }
                break;
            }
            case -89:
                if (GameState.getInstance().textLines != null && !GameState.getInstance().textLines.isEmpty()) {
                    if (GameClient.ordersEnabled) {
                        String rowText = (String) GameState.getInstance().textLines.elementAt(getSelectedIndex());
                        // searchKeysA[0] is tested first, so a row containing both keys opens
                        // options 193. A row containing neither does nothing.
                        if (rowText.indexOf(ResourceIds.searchKeysA[0]) != -1) {
                            EffectManager.getInstance().openOptions(dictionary.get(193), (byte) 2);
                            break;
                        }
                        if (rowText.indexOf(ResourceIds.searchKeysA[1]) != -1) {
                            EffectManager.getInstance().openOptions(dictionary.get(194), (byte) 0);
                        }
                        break;
                    }
                    // With orders disabled, a toast is shown, and only when rows exist.
                    GameCanvas.getInstance().showToastMessage(dictionary.get(195));
                }
                break;
            case -87:
                if (AppState.pending != null) {
                    if (GameState.getInstance().textLines != null && !GameState.getInstance().textLines.isEmpty()) {
                        String packTag = (String) GameState.getInstance().textLines.elementAt(getSelectedIndex());
                        // The keys are tested in order 0, 1, 2 and the first match wins. Key 1
                        // clears Labels.pending.
                        if (packTag.indexOf(ResourceIds.searchKeysB[0]) != -1) {
                            changeState((byte) -88, "");
                            break;
                        }
                        if (packTag.indexOf(ResourceIds.searchKeysB[1]) != -1) {
                            AppState.pending = null;
                            GameCanvas.getInstance().showToastMessage(dictionary.get(190));
                            break;
                        }
                        if (packTag.indexOf(ResourceIds.searchKeysB[2]) != -1) {
                            changeState((byte) -89, dictionary.get(191));
                        }
                    }
                    break;
                }
                // Without a pending label, only toast 192 is shown.
                GameCanvas.getInstance().showToastMessage(dictionary.get(192));
                break;
            case -86:
                if (GameState.getInstance().noticeDetail != null) {
                    EffectManager.getInstance().openKeyed("" + GameState.getInstance().noticeDetail.id,
                            GameState.getInstance().noticeDetail.body, GameState.getInstance().noticeDetail.title);
                }
                break;
            case -85: {
                String[] options2;
                if (GameState.getInstance().listItems != null) {
                    options2 = new String[]{label65, label66, label67};
                } else {
                    // Without notices, only label66 is offered.
                    options2 = new String[]{label66};
                }
                ActionManager.getInstance().show(menuMode, options2, (byte) 5);
                break;
            }
            case -83:
                // The selected index is narrowed to byte before openGoods runs, and state 9 is set
                // afterwards.
                HudController.getInstance().openGoods((byte) getSelectedIndex());
                GameState2.getInstance().setState(9);
                break;
            case -81:
                close();
                resetState();
                break;
            case -72:
                switch (tabIndex) {
                    case 0:
                        // Tab 0 looks up this panel's listCursor and tab 2 looks up GameState's
                        // listCursor. Hashtable matches the boxed Integer keys by equals.
                        if (GameState.getInstance().petsA != null
                                && GameState.getInstance().petsA.containsKey(new Integer(listCursor.getCellIndex()))) {
                            ActionManager.getInstance().show(menuMode, new String[]{label162, petKeyLabel}, (byte) 5);
                        }
                        break;
                    case 2:
                        if (GameState.getInstance().itemTable != null && GameState.getInstance().itemTable
                                .containsKey(new Integer(GameState.getInstance().listCursor.getCellIndex()))) {
                            ActionManager.getInstance().show(menuMode, new String[]{petKeyLabel}, (byte) 5);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -55: {
                ShopEntry shopItem = (ShopEntry) GameState.getInstance().shopSlots.elementAt(getSelectedIndex());
                // The description box is opened before the detail request is sent.
                new MessageBox("\u8bf4\u660e", 0, menuMode);
                GameCanvas.getInstance().setMenuActive(true);
                HudController.getInstance().requestDetail(shopItem.title, 0);
                break;
            }
            case -51:
                if (GameState.getInstance().extraRows != null) {
                    String[] menuItems = new String[GameState.getInstance().extraRows.size()];
                    for (int i = 0; i < menuItems.length; i++) {
                        // Each extraRows element is a String array whose label is at index 1.
                        menuItems[i] = ((String[]) GameState.getInstance().extraRows.elementAt(i))[1];
                    }
                    // the chosen player is the target of the options (ContextMenu -51), first level first
                    this.menuTargetId = ((PartyMember) GameState.getInstance().nearbyPlayers.elementAt(getSelectedIndex())).id;
                    this.inSubMenu = true;
                    ActionManager.getInstance().show(menuMode, menuItems, (byte) 5);
                }
                break;
            case -50:
                // modeFlag 0 offers three entries. Otherwise battleInfo must be set, and
                // battleType 1 or 2 picks a four-entry list.
                if (GameState.getInstance().modeFlag == 0) {
                    Vector vector3 = new Vector();
                    vector3.addElement(label74);
                    vector3.addElement(label75);
                    vector3.addElement(backLabel);
                    options = new String[vector3.size()];
                    for (short i = 0; i < vector3.size(); i++) {
                        options[i] = (String) vector3.elementAt(i);
                    }
                } else if (GameState.getInstance().battleInfo.battleType == 1) {
                    Vector vector4 = new Vector();
                    vector4.addElement(label71);
                    vector4.addElement(label76);
                    vector4.addElement(label72);
                    vector4.addElement(backLabel);
                    options = new String[vector4.size()];
                    for (short i = 0; i < vector4.size(); i++) {
                        options[i] = (String) vector4.elementAt(i);
                    }
                } else if (GameState.getInstance().battleInfo.battleType == 2) {
                    Vector vector4 = new Vector();
                    vector4.addElement(label71);
                    vector4.addElement(label78);
                    vector4.addElement(label72);
                    vector4.addElement(label77);
                    options = new String[vector4.size()];
                    for (short i = 0; i < vector4.size(); i++) {
                        options[i] = (String) vector4.elementAt(i);
                    }
                }
                ActionManager.getInstance().show(menuMode, options, (byte) 5);
                break;
            case -48:
                if (itemList != null) {
                    Vector vector4 = new Vector();
                    if (currentSubTab == 0) {
                        // With zero slots in the left column, the case returns without any menu.
                        if (GameState.slotCounts[currentSubTab] == 0) {
                            return;
                        }
                        byte selectedArrayIndex = findRowIndex((byte) currentSubTab, itemList);
                        // A negative index leaves the list empty, so an empty array is shown. Rows
                        // marked isMine insert label71 and label72 after label52.
                        if (selectedArrayIndex >= 0) {
                            TradeItem dataRow = (TradeItem) itemList.elementAt(selectedArrayIndex);
                            vector4.addElement(label52);
                            if (dataRow.isMine) {
                                vector4.addElement(label71);
                                vector4.addElement(label72);
                            }
                            vector4.addElement(label90);
                            vector4.addElement(backLabel);
                        }
                    } else if (currentSubTab == 1) {
                        byte selectedArrayIndex = findRowIndex((byte) currentSubTab, itemList);
                        if (selectedArrayIndex >= 0) {
                            TradeItem dataRow = (TradeItem) itemList.elementAt(selectedArrayIndex);
                            if (Avatar.player.bagMode == 0) {
                                vector4.addElement(label52);
                                if (dataRow.isMine) {
                                    vector4.addElement(label71);
                                    vector4.addElement(label72);
                                }
                                vector4.addElement(label89);
                                vector4.addElement(backLabel);
                            } else if (Avatar.player.bagMode == 1) {
                                vector4.addElement(label52);
                                if (dataRow.isMine) {
                                    vector4.addElement(label71);
                                    vector4.addElement(label72);
                                }
                                vector4.addElement(backLabel);
                            }
                        }
                    }
                    options = new String[vector4.size()];
                    for (short i = 0; i < vector4.size(); i++) {
                        options[i] = (String) vector4.elementAt(i);
                    }
                }
                ActionManager.getInstance().show(menuMode, options, (byte) 5);
                break;
            case -44:
                if (commandData[1] == 4) {
                    // The names come from the last record, so records must be non-empty.
                    ActionManager.getInstance().show(menuMode,
                            ((DataRecord) GameState.getInstance().recordStack
                                    .elementAt(GameState.getInstance().recordStack.size() - 1)).names, (byte) 5);
                }
                break;
            case -43: {
                String[] menuOptions = null;
                // Only screens 3, 21 to 25, and 10 get a menu.
                switch (GameConfig.mode) {
                    case 3:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                        menuOptions = new String[]{label125, label119};
                        break;
                    case 10:
                        menuOptions = new String[]{label124, label119};
                        break;
                    default:
                        break;
                }
                if (menuOptions != null) {
                    ActionManager.getInstance().show(menuMode, menuOptions, (byte) 5);
                }
                break;
            }
            case -42:
                // The four insert options take precedence over the material checks whenever the
                // shared list cursor is active and materialBag is set.
                if (GameState.getInstance().listCursor.isActive() && GameState.getInstance().materialBag != null) {
                    options = new String[]{label119, "\u653e\u5165\u4e3b\u6750\u6599", "\u653e\u5165\u526f\u6750\u6599",
                            "\u653e\u5165\u5f3a\u5316\u5242"};
                } else if (hasMaterials) {
                    // Stage 5 checks the main slot first, so a missing main material is reported
                    // before any missing secondary one. A gap in any of slots 0, 3 or 4 shows the
                    // same toast.
                    if (tabState == 5) {
                        // stageIndex and smeltingStarted are set before the slot checks. They stay
                        // set even when a toast refuses the request.
                        stageIndex = 1;
                        smeltingStarted = true;
                        // the main material lies in slot 1, the three secondary ones in slots 0, 3 and 4
                        if (!GameState.getInstance().materials.containsKey(new Integer(1))) {
                            GameCanvas.getInstance().showToastMessage("\u5bf9\u4e0d\u8d77\uff0c\u4e3b\u6750\u6599\u4e0d\u8db3\uff0c\u5728\u7194\u70bc\u524d\u8bf7\u786e\u4fdd\u4e3b\u6750\u6599\u548c3\u4efd\u526f\u6750\u6599\u9f50\u5168");
                        } else if (GameState.getInstance().materials.containsKey(new Integer(0))) {
                            if (GameState.getInstance().materials.containsKey(new Integer(3))) {
                                if (GameState.getInstance().materials.containsKey(new Integer(4))) {
                                    // stageCount is read through getInstance(), not this, so it
                                    // comes from whatever instance that accessor returns.
                                    HudController.getInstance().sendAction((byte) 0, 0, getInstance().stageCount, 0);
                                } else {
                                    GameCanvas.getInstance().showToastMessage("\u5bf9\u4e0d\u8d77\uff0c\u526f\u6750\u6599\u4e0d\u8db3\uff0c\u5728\u7194\u70bc\u524d\u8bf7\u786e\u4fdd\u4e3b\u6750\u6599\u548c3\u4efd\u526f\u6750\u6599\u9f50\u5168");
                                }
                            } else {
                                GameCanvas.getInstance().showToastMessage("\u5bf9\u4e0d\u8d77\uff0c\u526f\u6750\u6599\u4e0d\u8db3\uff0c\u5728\u7194\u70bc\u524d\u8bf7\u786e\u4fdd\u4e3b\u6750\u6599\u548c3\u4efd\u526f\u6750\u6599\u9f50\u5168");
                            }
                        } else {
                            GameCanvas.getInstance().showToastMessage("\u5bf9\u4e0d\u8d77\uff0c\u526f\u6750\u6599\u4e0d\u8db3\uff0c\u5728\u7194\u70bc\u524d\u8bf7\u786e\u4fdd\u4e3b\u6750\u6599\u548c3\u4efd\u526f\u6750\u6599\u9f50\u5168");
                        }
                    } else {
                        // At other stages the single-entry menu appears if any of slots 0 to 4 is
                        // filled. The null check repeats on every pass because the map is read
                        // again each time.
                        for (int i = 0; i < 5; i++) {
                            if (GameState.getInstance().materials != null
                                    && GameState.getInstance().materials.containsKey(new Integer(i))) {
                                options = new String[]{label117};
                            }
                        }
                    }
                }
                if (options != null) {
                    ActionManager.getInstance().show(menuMode, options, (byte) 10);
                }
                break;
            case -39: {
                String[] menuOptions = null;
                switch (GameConfig.mode) {
                    case 2:
                        // Screen 2 stores the equip cell, or 0 without a cursor, before the menu
                        // is built. hasLevel adds label121.
                        if (GameState.getInstance().equipCursor != null) {
                            GameState.getInstance().equipIndex = GameState.getInstance().equipCursor.getCellIndex();
                        } else {
                            GameState.getInstance().equipIndex = 0;
                        }
                        if (hasLevel) {
                            menuOptions = new String[]{label120, label121, label119};
                            break;
                        }
                        menuOptions = new String[]{label120, label119};
                        break;
                    case 3:
                        menuOptions = new String[]{label122, label119};
                        break;
                    default:
                        break;
                }
                if (menuOptions != null) {
                    ActionManager.getInstance().show(menuMode, menuOptions, (byte) 5);
                }
                break;
            }
            case -36: {
                String[] menuOptions;
                if (GameState.getInstance().listItems != null) {
                    // kind 0 has no label126 entry.
                    if (((EventEntry) GameState.getInstance().listItems.elementAt(getSelectedIndex())).kind == 0) {
                        menuOptions = new String[]{label52, label63, label91};
                    } else {
                        menuOptions = new String[]{label52, label63, label126, label91};
                    }
                } else {
                    menuOptions = new String[]{label63};
                }
                ActionManager.getInstance().show(menuMode, menuOptions, (byte) 5);
                break;
            }
            case -35:
                handleKey((byte) 5);
                break;
            case -33:
            case -32: {
                String[] menuOptions;
                if (GameState.getInstance().listItems != null) {
                    PartyMember dataRow = (PartyMember) GameState.getInstance().listItems.elementAt(getSelectedIndex());
                    Vector vector4 = new Vector();
                    // -32 offers label97 and -33 offers label96. With entries present, label91
                    // follows.
                    if (menuMode == -32) {
                        vector4.addElement(label97);
                    } else {
                        vector4.addElement(label96);
                    }
                    vector4.addElement(label91);
                    menuOptions = new String[vector4.size()];
                    for (short i = 0; i < vector4.size(); i++) {
                        menuOptions[i] = (String) vector4.elementAt(i);
                    }
                } else if (menuMode == -32) {
                    menuOptions = new String[]{label97};
                } else {
                    menuOptions = new String[]{label96};
                }
                ActionManager.getInstance().show(menuMode, menuOptions, (byte) 5);
                break;
            }
            case -31: {
                String[] menuOptions;
                if (GameState.getInstance().listItems != null) {
                    PartyMember dataRow = (PartyMember) GameState.getInstance().listItems.elementAt(getSelectedIndex());
                    Vector vector4 = new Vector();
                    vector4.addElement(label52);
                    vector4.addElement(label95);
                    // Rows marked online add label71 and label72 after label95.
                    if (dataRow.online) {
                        vector4.addElement(label71);
                        vector4.addElement(label72);
                    }
                    vector4.addElement(label64);
                    vector4.addElement(label91);
                    menuOptions = new String[vector4.size()];
                    for (short i = 0; i < vector4.size(); i++) {
                        menuOptions[i] = (String) vector4.elementAt(i);
                    }
                } else {
                    menuOptions = new String[]{label95};
                }
                ActionManager.getInstance().show(menuMode, menuOptions, (byte) 5);
                break;
            }
            case -29:
                if (commandData[1] == 4) {
                    // Only command 4 acts. The list cursor is checked before the bind cursor, and
                    // a bind mode matching neither unbindMode nor exchangeMode leaves options
                    // null.
                    if (GameState.getInstance().listCursor.isActive()) {
                        options = new String[]{label119, "\u6dfb\u52a0\u88c5\u5907", backLabel};
                    } else if (GameState.getInstance().bindCursor.isActive()) {
                        if (GameState.getInstance().tradeMode == GameState.getInstance().MODE_W) {
                            options = new String[]{"\u89e3\u7ed1\u88c5\u5907", label117, backLabel};
                        } else if (GameState.getInstance().tradeMode == GameState.getInstance().MODE_X) {
                            options = new String[]{"\u5151          \u6362", label117, backLabel};
                        }
                    }
                    ActionManager.getInstance().show(menuMode, options, (byte) 5);
                }
                break;
            case -24:
                // The state and mode are set before the menu action runs.
                GameState2.getInstance().setState(3);
                GameState2.getInstance().setState((byte) 4);
                MenuPanel.getInstance().handleMenuAction((byte) -19);
                break;
            case -22:
                // Each setState runs in sequence, ending at 4, and the scene is reset afterwards.
                GameState2.getInstance().setState(9);
                GameState2.getInstance().setState(3);
                GameState2.getInstance().setState(4);
                ItemManager.getInstance().reset();
                break;
            case -20: {
                // The state changes to -22 before the order is sent.
                changeState((byte) -22, dictionary.get(207));
                // Index 0 of the row must parse as a decimal byte from -128 to 127. orderInfo[1]
                // and orderInfo[2] must parse as ints, and orderInfo[2] is passed both as text and
                // as a number.
                String itemData = ((String[]) GameState.getInstance().orderRows.elementAt(getInstance().getSelectedIndex()))[0];
                GameCanvas.getInstance().setMenuActive(true);
                HudController.getInstance().submitOrder(Byte.parseByte(itemData), GameState.getInstance().orderInfo[0],
                        GameState.getInstance().orderInfo[2], Integer.parseInt(GameState.getInstance().orderInfo[1]),
                        Integer.parseInt(GameState.getInstance().orderInfo[2]), GameState.getInstance().orderNote,
                        GameState.getInstance().orderTag);
                break;
            }
            case -18:
                EffectManager.getInstance().buildForm((byte) -19);
                break;
            case -16: {
                // Pending exchange info takes precedence and leaves pendingOrder untouched.
                if (GameState.exchangeInfo != null) {
                    GameCanvas.getInstance().setSoundOn(false);
                    EffectManager.getInstance().openExchange(GameState.exchangeCode);
                    break;
                }
                GameClient.pendingOrder = null;
                String itemData = ((String[]) GameState.getInstance().orderRows.elementAt(getInstance().getSelectedIndex()))[4];
                String colorData = "0";
                int itemType = 0;
                // A null or empty type field gives type 0, and a missing boardId gives "0".
                if (itemData != null && !itemData.equals("")) {
                    itemType = Integer.parseInt(itemData);
                }
                if (SettingsStore.boardId != null) {
                    colorData = SettingsStore.boardId;
                }
                GameCanvas.getInstance().setMenuActive(true);
                // payCode is used for at most one request and is always cleared afterwards.
                if (GameState.getInstance().payCode != null && !GameState.getInstance().payCode.equals("")) {
                    HudController.getInstance().showProductPicWithCode(itemType, GameState.getInstance().payCode,
                            SettingsStore.userName, colorData, "" + GameConfig.clientId);
                } else {
                    HudController.getInstance().showProductPic(itemType, SettingsStore.userName, colorData, "" + GameConfig.clientId);
                }
                GameState.getInstance().payCode = null;
                layoutRows(1, 0, 2);
                break;
            }
            case -15: {
                // Index 1 of the row must parse as a decimal byte.
                byte itemCode = Byte.parseByte(((String[]) GameState.allEntries.elementAt(getInstance().getSelectedIndex()))[1]);
                GameCanvas.getInstance().setMenuActive(true);
                HudController.getInstance().requestList((byte) 0, itemCode);
                break;
            }
            case -11:
                if (GameState.getInstance().listCursor != null && GameState.getInstance().listCursor.isActive()) {
                    // Command 22 needs a cost no greater than the balance; an equal balance is
                    // enough. quantity is set to 1 before the check.
                    if (commandData[1] == 22) {
                        // The outer table is keyed by listPanel's index, and the inner table by
                        // the cursor's cell.
                        Hashtable hashtable2 = (Hashtable) GameState.getInstance().groupTables
                                .get(new Integer(listPanel.getIndex()));
                        GameState.getInstance().quantity = 1;
                        int probNeed = ((SaveRecord) hashtable2
                                .get(new Integer(GameState.getInstance().listCursor.getCellIndex()))).costValue;
                        if (GameConfig.selectedIndex >= probNeed) {
                            sendItemConfirm();
                            break;
                        }
                        GameCanvas.getInstance().showToastMessage(dictionary.get(201));
                        break;
                    }
                    String[] options3 = {dictionary.get(202), dictionary.get(203)};
                    ActionManager.getInstance().show(menuMode, options3, (byte) 5);
                }
                break;
            case -10:
                GameCanvas.getInstance().setMenuActive(true);
                // itemIds holds bytes, so the request id ranges from -128 to 127.
                HudController.getInstance().requestItem((short) itemIds[getSelectedIndex()]);
                GameState.getInstance().selectedItemId = itemIds[getSelectedIndex()];
                // Both positions are narrowed to byte. A selectedIndex of 130 is stored as -126.
                hungerLevel = (byte) selectedIndex;
                moodLevel = (byte) scrollOffset3;
                changeState((byte) -11, fieldLines[getSelectedIndex()]);
                break;
            case -7:
                // Only feedTab 3 with a non-empty entries list opens the box. Its text is set after
                // construction.
                if (feedTab == 3 && GameState.getInstance().entries != null
                        && !GameState.getInstance().entries.isEmpty()) {
                    ItemInfo infoEntry = (ItemInfo) GameState.getInstance().entries.elementAt(getSelectedIndex());
                    new MessageBox(ResourceIds.noticeTitle, 14676129, menuMode);
                    MessageBox.getInstance().setText(infoEntry.url);
                }
                break;
            case -6:
                if (GameState.getInstance().viewedEquipment != null
                        && GameState.getInstance().viewedEquipment.containsKey(new Integer(dialog.getIndex()))) {
                    String[] options3 = {petKeyLabel};
                    ActionManager.getInstance().show(menuMode, options3, (byte) 5);
                }
                break;
            case 1:
                // Nothing happens until dialogReady is set. When dialogData is present, the task
                // branch below is skipped.
                if (!GameState.getInstance().dialogReady) {
                    return;
                }
                if (GameState.getInstance().dialogData != null) {
                    GameState.getInstance().dialogState = 0;
                    byte total = (byte) GameState.getInstance().recordStack.size();
                    DataRecord record = (DataRecord) GameState.getInstance().recordStack.elementAt(total - 1);
                    // With exactly one record, the id comes from that record's ids array at the
                    // selected row. With more records, the last record's own id is used. The id
                    // 800001 ends the command without sending anything.
                    if ((total == 1 ? record.colors[getInstance().getSelectedIndex()] : record.id) == 800001) {
                        break;
                    }
                    if (total == 1 && ItemManager.getInstance().openRowForm(record, getSelectedIndex())) {
                        break;
                    }
                    // selectedIndex and scrollOffset3 are narrowed to byte before being widened
                    // back to short. Values up to 127 pass unchanged, but 200 arrives as -56.
                    HudController.getInstance().setSoundState((short) (byte) selectedIndex, (short) (byte) scrollOffset3, 0);
                    break;
                }
                // Only task types 0 and 1 act, and each sets state 3 before sending its request.
                // Any other type does nothing.
                switch (GameState.getInstance().currentTask.taskType) {
                    case 0:
                        GameState2.getInstance().setState(3);
                        HudController.getInstance().acceptTask(GameState.getInstance().currentTask.taskId);
                        break;
                    case 1:
                        GameState2.getInstance().setState(3);
                        HudController.getInstance().openGoods(GameState.getInstance().currentTask.taskId);
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                // subMode 2 offers two entries and subMode 0 offers one. subMode 1 gets no menu.
                if (subMode == 2) {
                    String[] options3 = {label53, label55};
                    ActionManager.getInstance().show(menuMode, options3, (byte) 10);
                    break;
                }
                if (subMode == 0) {
                    String[] options3 = {label55};
                    ActionManager.getInstance().show(menuMode, options3, (byte) 10);
                }
                break;
            case 10:
                if (commandData[1] == 4) {
                    if (GameState.getInstance().busyState == 0) {
                        if (subMode == 1) {
                            // A non-zero list index hands over to openItemOptions with menuChoice
                            // set. Index 0 builds the item menu here.
                            if (listPanel.getIndex() != 0) {
                                menuChoice = listPanel.getIndex();
                                applyTabChange();
                            } else if (((SaveRecord) GameState.getInstance().itemTable
                                    .get(new Integer(GameState.getInstance().listCursor.getCellIndex()))).effectType == 1) {
                                options = new String[]{label119, "\u9053\u5177\u65f6\u6548", label116, label113, label114,
                                        label115, useItemLabel, backLabel};
                            } else {
                                options = new String[]{label119, label116, label113, label114, label115, useItemLabel,
                                        backLabel};
                            }
                        } else if (subMode == 0) {
                            options = new String[]{label119, label117, backLabel};
                        }
                    } else {
                        options = new String[2];
                        options[0] = label93;
                        options[1] = label94;
                    }
                    // subMode 2 never shows a menu in this case.
                    if (subMode != 2 && options != null) {
                        ActionManager.getInstance().show(menuMode, options, (byte) 5);
                    }
                }
                break;
            case 11:
                // renameStep is static, so every instance sees the same step. Only steps 1 and 2
                // act, and both first check the animator's current cell with isItemAllowed.
                if (inlayMode == 1) {
                    if (isItemAllowed(animator.getCellIndex())) {
                        // Step 1 stores the cell and sets blocked before switching to mode 39.
                        // Case 39 depends on both values to send its action later.
                        menuChoice = 4;
                        blocked = true;
                        GameState.getInstance().selectedCell = animator.getCellIndex();
                        changeState((byte) 39, dictionary.get(204));
                        break;
                    }
                    GameCanvas.getInstance().showToastMessage(dictionary.get(205));
                    break;
                }
                if (inlayMode == 2) {
                    if (isItemAllowed(animator.getCellIndex())) {
                        byte source = (byte) GameState.getInstance().selectedBagSlot;
                        GameCanvas.getInstance().setMenuActive(true);
                        // Step 2 sends the action at once with kind 2, taking the source from
                        // GameState.selectedBagSlot.
                        HudController.getInstance().sendAction(source, (byte) 2, 0, animator.getCellIndex());
                        break;
                    }
                    GameCanvas.getInstance().showToastMessage(dictionary.get(206));
                }
                break;
            case 34:
                if (GameState.getInstance().listItems != null) {
                    // The member fields are reset to defaults before the row is read, then
                    // overwritten from the row just before the menu opens. A rank outside 1 to 3
                    // still records the member but leaves options null.
                    GameState.getInstance().memberName = "";
                    GameState.getInstance().memberOnline = false;
                    GameState.getInstance().memberId = -1;
                    GameState.getInstance().memberRank = -1;
                    PartyMember dataRow = (PartyMember) GameState.getInstance().listItems.elementAt(getSelectedIndex());
                    // A row whose name equals the player's name counts as the viewer's own. It
                    // gets the short menu, and label84 is added only for guild rank 3 or 2.
                    boolean us = dataRow.name.equals(Avatar.player.name);
                    if (Avatar.player.guildRank == 3 || Avatar.player.guildRank == 2 || Avatar.player.guildRank == 1) {
                        Vector vector4 = new Vector();
                        if (us) {
                            vector4.addElement(label80);
                            vector4.addElement(label82);
                            vector4.addElement(label83);
                            if (Avatar.player.guildRank == 2 || Avatar.player.guildRank == 3) {
                                vector4.addElement(label84);
                            }
                            options = new String[vector4.size()];
                            for (short i = 0; i < vector4.size(); i++) {
                                options[i] = (String) vector4.elementAt(i);
                            }
                        } else {
                            vector4.addElement(label52);
                            vector4.addElement(label80);
                            if (dataRow.online) {
                                vector4.addElement(label71);
                                vector4.addElement(label72);
                            }
                            vector4.addElement(label79);
                            vector4.addElement(label98);
                            vector4.addElement(label82);
                            vector4.addElement(label83);
                            // For other players' rows, label84 is left out only at rank 1 (member).
                            if (Avatar.player.guildRank != 1) {
                                vector4.addElement(label84);
                            }
                            options = new String[vector4.size()];
                            for (short i = 0; i < vector4.size(); i++) {
                                options[i] = (String) vector4.elementAt(i);
                            }
                        }
                    }
                    GameState.getInstance().memberName = dataRow.name;
                    GameState.getInstance().memberOnline = dataRow.online;
                    GameState.getInstance().memberId = dataRow.id;
                    GameState.getInstance().memberRank = dataRow.type;
                    ActionManager.getInstance().show(menuMode, options, (byte) 5);
                }
                break;
            case 35:
                if (Avatar.player.teamRole == 0) {
                    options = new String[]{label80};
                } else if (Avatar.player.teamRole == 1) {
                    // indexOfEntry returns a negative value when the column has no row. In that
                    // case options stays null for ranks 1 to 3.
                    byte ownItemIndex = findRowIndex(leftColumnMode, GameState.getInstance().teamMembers);
                    if (ownItemIndex >= 0) {
                        PartyMember dataRow = (PartyMember) GameState.getInstance().teamMembers.elementAt(ownItemIndex);
                        if (!dataRow.name.equals(Avatar.player.name) && dataRow.online) {
                            options = new String[]{label52, label100};
                        } else {
                            options = new String[]{label100};
                        }
                    }
                } else if (Avatar.player.teamRole == 2) {
                    byte ownItemIndex = findRowIndex(leftColumnMode, GameState.getInstance().teamMembers);
                    if (ownItemIndex >= 0) {
                        PartyMember dataRow = (PartyMember) GameState.getInstance().teamMembers.elementAt(ownItemIndex);
                        if (dataRow.name.equals(Avatar.player.name)) {
                            options = new String[]{label80, label100};
                        } else if (dataRow.role != 3 && dataRow.role != 2) {
                            if (!dataRow.online) {
                                options = new String[]{label103, label105, label100};
                            } else {
                                options = new String[]{label52, label71, label79, label105};
                            }
                        } else if (!dataRow.online) {
                            options = new String[]{label103, label100};
                        } else {
                            options = new String[]{label52, label79};
                        }
                    }
                } else if (Avatar.player.teamRole == 3) {
                    byte ownItemIndex = findRowIndex(leftColumnMode, GameState.getInstance().teamMembers);
                    if (ownItemIndex >= 0) {
                        PartyMember dataRow = (PartyMember) GameState.getInstance().teamMembers.elementAt(ownItemIndex);
                        if (dataRow.name.equals(Avatar.player.name)) {
                            options = new String[]{label80, label103, label100};
                        } else if (dataRow.role == 2) {
                            if (!dataRow.online) {
                                options = new String[]{label102, label103, label105};
                            } else {
                                options = new String[]{label52, label71, label79, label103, label102, label104, label105};
                            }
                        } else if (!dataRow.online) {
                            options = new String[]{label101, label103, label105, label100};
                        } else {
                            options = new String[]{label52, label71, label79, label103, label101, label104, label105};
                        }
                    }
                }
                ActionManager.getInstance().show(menuMode, options, (byte) 5);
                break;
            // busyState must be 0 for item menus. Otherwise the fixed two-entry label93/label94
            // menu is shown.
            case 36:
                if (GameState.getInstance().busyState == 0) {
                    int gateOK = 0;
                    // The gate is 1 when 40 or fewer slots are free. It only matters when the item
                    // table is null or empty, and then yields a one-element array whose entry is
                    // null.
                    if (GameState.getInstance().freeSlots <= 40) {
                        gateOK = 1;
                    }
                    if (GameState.getInstance().itemTable != null && !GameState.getInstance().itemTable.isEmpty()) {
                        if ((SaveRecord) GameState.getInstance().itemTable
                                .get(new Integer(GameState.getInstance().listCursor.getCellIndex())) != null) {
                            String description = ((SaveRecord) GameState.getInstance().itemTable
                                    .get(new Integer(GameState.getInstance().listCursor.getCellIndex()))).description;
                            // The description check and petActive together pick one of four menus.
                            // label58 and label61 appear only when pets are inactive and the
                            // description lacks the pet marker.
                            if (description.indexOf("\u5ba0\u7269") != -1 && GameState.getInstance().petActive) {
                                options = new String[]{label119, "\u5582\u517b\u5ba0\u7269", useItemLabel, backLabel};
                            } else if (description.indexOf("\u5ba0\u7269") != -1 && !GameState.getInstance().petActive) {
                                options = new String[]{label119, useItemLabel, backLabel};
                            } else if (GameState.getInstance().petActive) {
                                options = new String[]{label119, useItemLabel, backLabel};
                            } else {
                                options = new String[]{label119, label58, label61, useItemLabel, backLabel};
                            }
                        }
                    } else if (gateOK == 1) {
                        options = new String[1];
                    }
                } else {
                    options = new String[2];
                    options[0] = label93;
                    options[1] = label94;
                }
                // subMode 2 never shows a menu in this case, even after options were built.
                if (subMode != 2) {
                    ActionManager.getInstance().show(menuMode, options, (byte) 5);
                }
                break;
            case 37:
            case 38:
                // Cases 37 and 38 share one menu, with no description or pet checks.
                if (GameState.getInstance().busyState == 0) {
                    int gateOK = 0;
                    if (GameState.getInstance().freeSlots <= 40) {
                        gateOK = 1;
                    }
                    if (GameState.getInstance().itemTable != null && !GameState.getInstance().itemTable.isEmpty()) {
                        if ((SaveRecord) GameState.getInstance().itemTable
                                .get(new Integer(GameState.getInstance().listCursor.getCellIndex())) != null) {
                            options = new String[]{label119, label58, useItemLabel, backLabel};
                        }
                    } else if (gateOK == 1) {
                        options = new String[1];
                    }
                } else {
                    options = new String[2];
                    options[0] = label93;
                    options[1] = label94;
                }
                if (subMode != 2) {
                    ActionManager.getInstance().show(menuMode, options, (byte) 5);
                }
                break;
            case 39:
                // blocked is set only by the renameStep 1 path of case 11, and this case never
                // clears it. While it is set, this case sends an action instead of building a
                // menu.
                if (blocked) {
                    // In useMode, the action sent has kind 3. It carries the value of the item
                    // under the shared list cursor and the animator's cell index as a byte.
                    if (GameState.useMode) {
                        byte choice = (byte) GameState.getInstance().selectedBagSlot;
                        int itemId = ((SaveRecord) GameState.getInstance().itemTable
                                .get(new Integer(GameState.getInstance().listCursor.getCellIndex()))).value;
                        byte index = getInstance().animator.getCellIndex();
                        GameCanvas.getInstance().setMenuActive(true);
                        HudController.getInstance().sendAction(choice, (byte) 3, itemId, (byte) index);
                        break;
                    }
                    GameCanvas.getInstance().setMenuActive(true);
                    // The return skips the trailing break. Any code added after the switch would
                    // not run on this path.
                    HudController.getInstance().sendPending();
                    return;
                }
                if (GameState.getInstance().busyState == 0) {
                    int gateOK = 0;
                    if (GameState.getInstance().freeSlots <= 40) {
                        gateOK = 1;
                    }
                    // The tradable flag decides whether label58 appears. effectType 1 inserts an
                    // extra entry second, right after label119.
                    if (GameState.getInstance().itemTable != null && !GameState.getInstance().itemTable.isEmpty()) {
                        SaveRecord record = (SaveRecord) GameState.getInstance().itemTable
                                .get(new Integer(GameState.getInstance().listCursor.getCellIndex()));
                        if (record != null) {
                            if (record.tradable) {
                                if (record.effectType == 1) {
                                    options = new String[]{label119, "\u9053\u5177\u65f6\u6548", label58, label61,
                                            useItemLabel, backLabel};
                                } else {
                                    options = new String[]{label119, label58, label61, useItemLabel, backLabel};
                                }
                            } else if (record.effectType == 1) {
                                options = new String[]{label119, "\u9053\u5177\u65f6\u6548", label61, useItemLabel,
                                        backLabel};
                            } else {
                                options = new String[]{label119, label61, useItemLabel, backLabel};
                            }
                        }
                    } else if (gateOK == 1) {
                        options = new String[1];
                    }
                } else {
                    options = new String[2];
                    options[0] = label93;
                    options[1] = label94;
                }
                if (subMode != 2) {
                    ActionManager.getInstance().show(menuMode, options, (byte) 5);
                }
                break;
            case 42: {
                // All three selection fields are cleared first. A list type with no matching
                // branch, or a row without a photo or note, leaves them null for the chosen
                // action.
                selectedOwner = null;
                selectedPetName = null;
                selectedPetTag = null;
                if (GameState.getInstance().categoryIndex == 0) {
                    if (GameState.getInstance().memberList == null) {
                        return;
                    }
                    // Only in the member list does the viewer's own row with an empty note get the
                    // single label108 menu. With a non-empty note, the own row falls through to
                    // the full menu and records the note as selectedPetName.
                    if (GameState.getInstance().memberList != null
                            && ((PartyMember) ((Vector) GameState.getInstance().memberList.elementAt(getSelectedIndex()))
                                    .elementAt(0)).name.equals(Avatar.player.name)
                            && ((PartyMember) ((Vector) GameState.getInstance().memberList.elementAt(getSelectedIndex()))
                                    .elementAt(0)).note.equals("")) {
                        options = new String[]{label108};
                    } else {
                        if (((PartyMember) ((Vector) GameState.getInstance().memberList.elementAt(getSelectedIndex()))
                                .elementAt(0)).rank == 11) {
                            options = new String[]{label109, label106};
                        } else {
                            options = new String[]{label111, label71, label52, ActionManager.getInstance().addFriendLabel,
                                    label72, label64, label98, label99, label108};
                            // The extra label80 entry is appended before the photo entry. With
                            // both, the nine base entries grow to eleven, and label110 always
                            // comes last.
                            if (Avatar.player.guildRank >= 2) {
                                String[] previous = options;
                                options = new String[previous.length + 1];
                                System.arraycopy(previous, 0, options, 0, previous.length);
                                options[previous.length] = label80;
                            }
                        }
                        if (GameState.getInstance().memberList != null
                                && ((PartyMember) ((Vector) GameState.getInstance().memberList.elementAt(getSelectedIndex()))
                                        .elementAt(0)).photo != null) {
                            // A row with a photo appends label110 and keeps the photo in
                            // selectedPetTag.
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label110;
                            selectedPetTag = ((PartyMember) ((Vector) GameState.getInstance().memberList
                                    .elementAt(getSelectedIndex())).elementAt(0)).photo;
                        }
                        selectedOwner = ((PartyMember) ((Vector) GameState.getInstance().memberList
                                .elementAt(getSelectedIndex())).elementAt(0)).name;
                        if (((PartyMember) ((Vector) GameState.getInstance().memberList.elementAt(getSelectedIndex()))
                                .elementAt(0)).name.equals(Avatar.player.name)
                                && !((PartyMember) ((Vector) GameState.getInstance().memberList.elementAt(getSelectedIndex()))
                                        .elementAt(0)).note.equals("")) {
                            selectedPetName = ((PartyMember) ((Vector) GameState.getInstance().memberList
                                    .elementAt(getSelectedIndex())).elementAt(0)).note;
                        }
                    }
                } else if (GameState.getInstance().categoryIndex == 2) {
                    if (GameState.getInstance().friendList == null) {
                        options = new String[]{label111};
                    } else if (GameState.getInstance().friendList != null
                            && ((PartyMember) ((Vector) GameState.getInstance().friendList.elementAt(getSelectedIndex()))
                                    .elementAt(0)).name.equals(Avatar.player.name)) {
                        options = new String[]{label111, label108};
                    } else if (((PartyMember) ((Vector) GameState.getInstance().friendList.elementAt(getSelectedIndex()))
                            .elementAt(0)).rank == 11) {
                        options = new String[]{label109, label106};
                    } else {
                        options = new String[]{label111, label71, label52, ActionManager.getInstance().addFriendLabel,
                                label72, label64, label98, label99, label108};
                        if (Avatar.player.guildRank >= 2) {
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label80;
                        }
                        if (GameState.getInstance().friendList != null
                                && ((PartyMember) ((Vector) GameState.getInstance().friendList.elementAt(getSelectedIndex()))
                                        .elementAt(0)).photo != null) {
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label110;
                            selectedPetTag = ((PartyMember) ((Vector) GameState.getInstance().friendList
                                    .elementAt(getSelectedIndex())).elementAt(0)).photo;
                        }
                        selectedOwner = ((PartyMember) ((Vector) GameState.getInstance().friendList
                                .elementAt(getSelectedIndex())).elementAt(0)).name;
                    }
                } else if (GameState.getInstance().categoryIndex == 6) {
                    if (GameState.getInstance().careerList == null) {
                        options = new String[]{label111};
                    } else if (((PartyMember) ((Vector) GameState.getInstance().careerList.elementAt(getSelectedIndex()))
                            .elementAt(0)).rank == 11) {
                        options = new String[]{label109, label106};
                    } else {
                        // The career menu starts with label52 and ends with label1. For the
                        // viewer's own row, the note is recorded as selectedPetName even when it
                        // is empty.
                        options = new String[]{label52, label71, ActionManager.getInstance().addFriendLabel, label72, label1};
                        if (Avatar.player.guildRank >= 2) {
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label80;
                        }
                        if (GameState.getInstance().careerList != null
                                && ((PartyMember) ((Vector) GameState.getInstance().careerList.elementAt(getSelectedIndex()))
                                        .elementAt(0)).photo != null) {
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label110;
                            selectedPetTag = ((PartyMember) ((Vector) GameState.getInstance().careerList
                                    .elementAt(getSelectedIndex())).elementAt(0)).photo;
                        }
                        selectedOwner = ((PartyMember) ((Vector) GameState.getInstance().careerList
                                .elementAt(getSelectedIndex())).elementAt(0)).name;
                        if (((PartyMember) ((Vector) GameState.getInstance().careerList.elementAt(getSelectedIndex()))
                                .elementAt(0)).name.equals(Avatar.player.name)) {
                            selectedPetName = ((PartyMember) ((Vector) GameState.getInstance().careerList
                                    .elementAt(getSelectedIndex())).elementAt(0)).note;
                        }
                    }
                } else if (GameState.getInstance().categoryIndex == 4) {
                    // A null alliance list shows label111 only when the avatar has an alliance
                    // name. With an empty name it shows toast 218 and returns without opening any
                    // menu.
                    if (GameState.getInstance().allianceList == null && Avatar.player.guildName.length() > 0) {
                        options = new String[]{label111};
                    } else if (GameState.getInstance().allianceList != null
                            && ((PartyMember) ((Vector) GameState.getInstance().allianceList.elementAt(getSelectedIndex()))
                                    .elementAt(0)).name.equals(Avatar.player.name)) {
                        options = new String[]{label108};
                    } else {
                        if (GameState.getInstance().allianceList == null) {
                            GameCanvas.getInstance().showToastMessage(dictionary.get(218));
                            return;
                        }
                        // Alliance rows never get the label80 entry, whatever the guildRank.
                        options = new String[]{label111, label71, label52, ActionManager.getInstance().addFriendLabel,
                                label72, label64, label98, label99, label108};
                        if (GameState.getInstance().allianceList != null
                                && ((PartyMember) ((Vector) GameState.getInstance().allianceList.elementAt(getSelectedIndex()))
                                        .elementAt(0)).photo != null) {
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label110;
                            selectedPetTag = ((PartyMember) ((Vector) GameState.getInstance().allianceList
                                    .elementAt(getSelectedIndex())).elementAt(0)).photo;
                        }
                        selectedOwner = ((PartyMember) ((Vector) GameState.getInstance().allianceList
                                .elementAt(getSelectedIndex())).elementAt(0)).name;
                    }
                } else if (GameState.getInstance().categoryIndex == 5) {
                    // A null team list shows label111 only when teamRole is above 0. Otherwise it
                    // shows a toast and returns.
                    if (GameState.getInstance().teamList == null && Avatar.player.teamRole > 0) {
                        options = new String[]{label111};
                    } else if (GameState.getInstance().teamList != null
                            && ((PartyMember) ((Vector) GameState.getInstance().teamList.elementAt(getSelectedIndex()))
                                    .elementAt(0)).name.equals(Avatar.player.name)) {
                        options = new String[]{label111, label108};
                    } else {
                        if (GameState.getInstance().teamList == null) {
                            GameCanvas.getInstance().showToastMessage("\u6ca1\u6709\u961f\u4f0d");
                            return;
                        }
                        // The team menu has no label72 entry and no label80 entry.
                        options = new String[]{label111, label71, label52, ActionManager.getInstance().addFriendLabel,
                                label64, label98, label99, label108};
                        if (GameState.getInstance().teamList != null
                                && ((PartyMember) ((Vector) GameState.getInstance().teamList.elementAt(getSelectedIndex()))
                                        .elementAt(0)).photo != null) {
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label110;
                            selectedPetTag = ((PartyMember) ((Vector) GameState.getInstance().teamList
                                    .elementAt(getSelectedIndex())).elementAt(0)).photo;
                        }
                        selectedOwner = ((PartyMember) ((Vector) GameState.getInstance().teamList
                                .elementAt(getSelectedIndex())).elementAt(0)).name;
                    }
                } else if (GameState.getInstance().categoryIndex == 1) {
                    if (GameState.getInstance().rankingList == null) {
                        options = new String[]{label111};
                    } else if (GameState.getInstance().rankingList != null
                            && ((PartyMember) ((Vector) GameState.getInstance().rankingList.elementAt(getSelectedIndex()))
                                    .elementAt(0)).name.equals(Avatar.player.name)) {
                        options = new String[]{label111, label108};
                    } else if (((PartyMember) ((Vector) GameState.getInstance().rankingList.elementAt(getSelectedIndex()))
                            .elementAt(0)).rank == 11) {
                        options = new String[]{label109, label106};
                    } else {
                        options = new String[]{label111, label71, label52, ActionManager.getInstance().addFriendLabel,
                                label72, label64, label98, label99, label108};
                        if (Avatar.player.guildRank >= 2) {
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label80;
                        }
                        if (GameState.getInstance().rankingList != null
                                && ((PartyMember) ((Vector) GameState.getInstance().rankingList.elementAt(getSelectedIndex()))
                                        .elementAt(0)).photo != null) {
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label110;
                            selectedPetTag = ((PartyMember) ((Vector) GameState.getInstance().rankingList
                                    .elementAt(getSelectedIndex())).elementAt(0)).photo;
                        }
                        selectedOwner = ((PartyMember) ((Vector) GameState.getInstance().rankingList
                                .elementAt(getSelectedIndex())).elementAt(0)).name;
                    }
                } else if (GameState.getInstance().categoryIndex == 3) {
                    if (GameState.getInstance().nearbyList == null) {
                        options = new String[]{label111};
                    } else if (GameState.getInstance().nearbyList != null
                            && ((PartyMember) ((Vector) GameState.getInstance().nearbyList.elementAt(getSelectedIndex()))
                                    .elementAt(0)).name.equals(Avatar.player.name)) {
                        options = new String[]{label111, label108};
                    } else if (((PartyMember) ((Vector) GameState.getInstance().nearbyList.elementAt(getSelectedIndex()))
                            .elementAt(0)).rank == 11) {
                        options = new String[]{label109, label106};
                    } else {
                        options = new String[]{label111, label71, label52, ActionManager.getInstance().addFriendLabel,
                                label72, label64, label98, label99, label108};
                        if (Avatar.player.guildRank >= 2) {
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label80;
                        }
                        if (GameState.getInstance().nearbyList != null
                                && ((PartyMember) ((Vector) GameState.getInstance().nearbyList.elementAt(getSelectedIndex()))
                                        .elementAt(0)).photo != null) {
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label110;
                            selectedPetTag = ((PartyMember) ((Vector) GameState.getInstance().nearbyList
                                    .elementAt(getSelectedIndex())).elementAt(0)).photo;
                        }
                        selectedOwner = ((PartyMember) ((Vector) GameState.getInstance().nearbyList
                                .elementAt(getSelectedIndex())).elementAt(0)).name;
                    }
                } else if (GameState.getInstance().categoryIndex == 7 && GameState.getInstance().blockList != null) {
                    options = new String[]{label108};
                }
                ActionManager.getInstance().show(menuMode, options, (byte) 5);
                break;
            }
            case 45:
                // With fusion open in mode 1, this case ends here whether or not a menu was shown.
                // Other fusion modes fall through to the item menu below.
                if (GameState.getInstance().petMode) {
                    if (GameState.getInstance().petPanelType == 1) {
                        if (GameState.getInstance().pets != null && !GameState.getInstance().pets.isEmpty()) {
                            options = new String[]{"\u5ba0\u7269\u5408\u6210", "\u6362\u9009\u5ba0\u7269", backLabel};
                        }
                        if (options != null) {
                            ActionManager.getInstance().show(menuMode, options, (byte) 5);
                        }
                        break;
                    }
                }
                // This item menu adds the fixed-text entries after label116. effectType 1 again
                // inserts an extra entry second.
                if (GameState.getInstance().busyState == 0) {
                    int gateOK = 0;
                    if (GameState.getInstance().freeSlots <= 40) {
                        gateOK = 1;
                    }
                    if (GameState.getInstance().itemTable != null && !GameState.getInstance().itemTable.isEmpty()) {
                        if ((SaveRecord) GameState.getInstance().itemTable
                                .get(new Integer(GameState.getInstance().listCursor.getCellIndex())) != null) {
                            if (((SaveRecord) GameState.getInstance().itemTable
                                    .get(new Integer(GameState.getInstance().listCursor.getCellIndex()))).effectType == 1) {
                                options = new String[]{label119, "\u9053\u5177\u65f6\u6548", label116, "\u7194\u70bc\u5b9d\u76d2",
                                        "\u5582\u517b\u5ba0\u7269", "\u5ba0\u7269\u66f4\u540d", useItemLabel, backLabel};
                            } else {
                                options = new String[]{label119, label116, "\u7194\u70bc\u5b9d\u76d2", "\u5582\u517b\u5ba0\u7269",
                                        "\u5ba0\u7269\u66f4\u540d", useItemLabel, backLabel};
                            }
                        }
                    } else if (gateOK == 1) {
                        options = new String[1];
                    }
                } else {
                    options = new String[2];
                    options[0] = label93;
                    options[1] = label94;
                }
                if (subMode != 2) {
                    ActionManager.getInstance().show(menuMode, options, (byte) 5);
                }
                break;
            case 60: {
                // each cursor position is one-based; the settings store them zero-based
                byte setting0 = (byte) (cursorPositions[0] - 1);
                byte setting1 = (byte) (cursorPositions[1] - 1);
                byte setting2 = (byte) (cursorPositions[2] - 1);
                byte setting3 = (byte) (cursorPositions[3] - 1);
                byte setting4 = (byte) (cursorPositions[4] - 1);
                byte setting5 = (byte) (cursorPositions[5] - 1);
                byte setting6 = (byte) (cursorPositions[6] - 1);
                byte setting7 = (byte) (cursorPositions[7] - 1);
                byte setting8 = (byte) (cursorPositions[8] - 1);
                byte setting9 = (byte) (cursorPositions[9] - 1);
                // The first four settings are sent as flags that are 1 only for a zero-based value
                // of 0. For example, cursor position 1 gives setting 0 and sends 1, while position
                // 2 gives setting 1 and sends 0.
                HudController.getInstance().saveOptions(setting0 == 0 ? 1 : 0, setting1 == 0 ? 1 : 0, setting2 == 0 ? 1 : 0,
                        setting3 == 0 ? 1 : 0);
                SettingsStore.saveSettings(setting0, setting1, setting2, setting3, setting4, setting5, setting6,
                        setting7, setting8, setting9);
                // The panel is closed before the cached layout and tile cache are dropped. Both
                // caches are cleared on every save, whatever changed.
                close();
                GameState.getInstance().cachedLayout = null;
                GameState.getInstance().tileCache = (short[][][]) null;
                // setting8 values 2 to 6 pass straight through as pendingCmd. Every other value,
                // including -1 from a zero cursor, becomes 4.
                if (setting8 >= 2 && setting8 <= 6) {
                    ActionManager.getInstance().pendingCmd = setting8;
                    break;
                }
                ActionManager.getInstance().pendingCmd = 4;
                break;
            }
            case 61: {
                // feedTab 0 and 1 use the gift lists below. feedTab 2 uses the status list only
                // while dirty is false. Any other tab does nothing.
                if (feedTab != 0 && feedTab != 1) {
                    if (feedTab == 2 && !dirty && GameState.getInstance().statusList != null
                            && !GameState.getInstance().statusList.isEmpty()) {
                        SaveRecord statusEntry = (SaveRecord) GameState.getInstance().statusList.elementAt(getSelectedIndex());
                        if (statusEntry != null) {
                            // A status entry with value 0 offers only label118. Any other value
                            // adds label52.
                            if (statusEntry.value == 0) {
                                ActionManager.getInstance().show(menuMode, new String[]{label118}, (byte) 5);
                                break;
                            }
                            ActionManager.getInstance().show(menuMode, new String[]{label118, label52}, (byte) 5);
                        }
                    }
                    break;
                }
                Vector dataList = GameState.getInstance().categoryOneItems;
                // feedTab 0 reads giftList and feedTab 1 reads giftListAlt.
                if (feedTab == 1) {
                    dataList = GameState.getInstance().categoryTwoItems;
                }
                if (dirty) {
                    if (Avatar.player.level < ((SkillUse) dataList.elementAt(getInstance().getSelectedIndex())).requiredLevel) {
                        GameCanvas.getInstance().showToastMessage(dictionary.get(208));
                    }
                    // A coin shortfall shows toast 209 and stops. Otherwise mode 7 is set and
                    // confirm prompt 19 is built from the item's required level and price.
                    if (Avatar.money < ((SkillUse) dataList.elementAt(getInstance().getSelectedIndex())).price) {
                        GameCanvas.getInstance().showToastMessage(dictionary.get(209));
                        break;
                    }
                    GameState2.getInstance().setState((byte) 7);
                    DialogManager.getInstance().show((byte) 19,
                            dictionary.get(210) + ((SkillUse) dataList.elementAt(getInstance().getSelectedIndex())).requiredLevel
                                    + dictionary.get(211) + dictionary.get(212)
                                    + ((SkillUse) dataList.elementAt(getInstance().getSelectedIndex())).price
                                    + dictionary.get(213) + dictionary.get(214), (byte) 2);
                    break;
                }
                // viewOnly drops label52 from both gift menus. label61 appears only for items that
                // are not claimed and have a count above 0.
                if (this.active2) {
                    if (dataList != null && !dataList.isEmpty()) {
                        if (!((SkillUse) dataList.elementAt(getSelectedIndex())).claimed
                                && ((SkillUse) dataList.elementAt(getSelectedIndex())).level > 0) {
                            ActionManager.getInstance().show(menuMode, new String[]{label60, label61, label59}, (byte) 5);
                            break;
                        }
                        ActionManager.getInstance().show(menuMode, new String[]{label60, label59}, (byte) 5);
                    }
                    break;
                }
                if (dataList != null && !dataList.isEmpty()) {
                    if (!((SkillUse) dataList.elementAt(getSelectedIndex())).claimed
                            && ((SkillUse) dataList.elementAt(getSelectedIndex())).level > 0) {
                        ActionManager.getInstance().show(menuMode, new String[]{label52, label60, label61, label59}, (byte) 5);
                        break;
                    }
                    ActionManager.getInstance().show(menuMode, new String[]{label52, label60, label59}, (byte) 5);
                }
                break;
            }
            case 63: {
                // Command 23 asks for cell info and command 20 asks for a confirm prompt. Either
                // one returns before the task list is read.
                if (commandData[1] == 23) {
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().requestCellInfo();
                    break;
                }
                if (commandData[1] == 20) {
                    // A busy SoundPlayer refuses with toast 215 before the mode changes.
                    if (ActionManager.getInstance().busy) {
                        GameCanvas.getInstance().showToastMessage(dictionary.get(215));
                        break;
                    }
                    GameState2.getInstance().setState((byte) 7);
                    DialogManager.getInstance().show(menuMode, dictionary.get(216), (byte) 2);
                    break;
                }
                String[] menuOptions;
                if (((Quest) GameState.getInstance().questList.elementAt(getSelectedIndex())).kind == 1) {
                    menuOptions = new String[]{label52, label70};
                } else {
                    menuOptions = new String[]{label52, label70};
                }
                // For a row with a target, a third entry is appended. A target found locally also
                // becomes routeTarget; otherwise the entry reads from dictionary 217.
                if (((Quest) GameState.getInstance().questList.elementAt(getSelectedIndex())).hasTarget) {
                    Pawn target = getItemById(((Quest) GameState.getInstance().questList.elementAt(getSelectedIndex())).targetId);
                    String[] temp = menuOptions;
                    menuOptions = new String[temp.length + 1];
                    System.arraycopy(temp, 0, menuOptions, 0, temp.length);
                    if (target != null) {
                        GameState.getInstance().routeTarget = target;
                        menuOptions[temp.length] = "\u5bfb\u3000\u3000\u8def";
                    } else {
                        menuOptions[temp.length] = dictionary.get(217);
                    }
                }
                ActionManager.getInstance().show(menuMode, menuOptions, (byte) 5);
                break;
            }
            default:
                break;
        }
    }

    /*
     * Menu screen. Both key handlers switch on menuMode, so a mode added to one usually needs a case
     * in the other.
     */

    /** Steps back out of the current menu mode. */
    public void onCancel() {
        // A plain break from the switch falls through to the shared tail below it, which collapses
        // a submenu or scans entries and closes. "break leaveDetail" jumps to the detail teardown
        // after this block, and "break returnToList" jumps to the pending-action reset at the end
        // of the method.
        returnToList: {
            leaveDetail: {
                switch (menuMode) {
                    case -127:
                        // The pending return restores the row and window saved in hungerLevel and
                        // moodLevel. The return data is cleared before rebuildList so the list is
                        // rebuilt without it.
                        if (GameState.getInstance().returnPending) {
                            changeState((byte) 63, cancelLabel);
                            // hungerLevel and moodLevel serve as the saved selectedIndex and
                            // scrollOffset3 here and in the -24..-11 group.
                            selectedIndex = (short) hungerLevel;
                            scrollOffset3 = (short) moodLevel;
                            GameState.getInstance().entries = null;
                            GameState.getInstance().returnPending = false;
                            GameState.getInstance().returnData = null;
                            updateState4();
                            return;
                        }
                        if (menuState == 3) {
                            initPage((short) 0);
                            menuState = 0;
                            return;
                        }
                        loadSelectedInfo();
                        popScreen();
                        AppContext.pageIndex = 0;
                        GameState.popup.setVisible(false);
                        return;
                    case -91:
                        if (GameState.getInstance().menuItems != null) {
                            GameState.getInstance().menuItems.removeAllElements();
                        }
                        if (GameState.getInstance().menuIds != null) {
                            GameState.getInstance().menuIds.removeAllElements();
                        }
                        close();
                        resetState();
                        return;
                    case -89:
                        // Cancel here is two-step: it moves to -87, and a second cancel from -87
                        // closes.
                        changeState((byte) -87, dictionary.get(188));
                        return;
                    case -90:
                    case -87:
                    case -85:
                        close();
                        return;
                    case -86:
                        // These are the same values the fields start with, so the scroll window
                        // returns to its initial size before refresh.
                        scrollBase = 0;
                        scrollLimit = 42;
                        scrollLimit2 = 42;
                        scrollStart = 0;
                        resetScroll();
                        changeState((byte) -85, dictionary.get(221));
                        return;
                    case -84:
                        close();
                        return;
                    case -83:
                    case -80:
                        close();
                        return;
                    case -81:
                        close();
                        resetState();
                        return;
                    case -72:
                    case -35:
                        handleKey((byte) 6);
                        return;
                    case -55:
                        GameState.getInstance().selectedItem = null;
                        GameState.getInstance().cacheA = null;
                        GameState.getInstance().cacheB = null;
                        GameState.getInstance().cacheC = null;
                        GameState.getInstance().cacheD = null;
                        GameState.getInstance().cacheE = null;
                        GameState.getInstance().cacheF = null;
                        GameState.getInstance().cacheG = null;
                        close();
                        return;
                    case -51:
                    case -50:
                    case -48:
                    case -33:
                    case -32:
                    case -31:
                    case -7:
                    case 34:
                    case 61:
                        break returnToList;
                    case -44:
                        if (menuState == 3) {
                            menuState = 0;
                            ((ListEntry) GameState.getInstance().entries.elementAt(getSelectedIndex())).title = null;
                            ((ListEntry) GameState.getInstance().entries.elementAt(getSelectedIndex())).text = null;
                            ((ListEntry) GameState.getInstance().entries.elementAt(getSelectedIndex())).info = null;
                            ((ListEntry) GameState.getInstance().entries.elementAt(getSelectedIndex())).data = null;
                            ((ListEntry) GameState.getInstance().entries.elementAt(getSelectedIndex())).cache = null;
                            // layoutRows(1, 4, 2) is the relayout used every time menuState drops
                            // back to 0.
                            layoutRows(1, 4, 2);
                            return;
                        }
                        close();
                        return;
                    case -43:
                        break leaveDetail;
                    case -42:
                        GameState.getInstance().targetInfo = null;
                        GameState.getInstance().targetCount = 0;
                        break leaveDetail;
                    case -39:
                        GameState.popup.setVisible(false);
                        GameState.getInstance().offsetX = 0;
                        GameState.getInstance().offsetY = 0;
                        GameCanvas.getInstance().setMenuActive(false);
                        listPanel.reset();
                        GameState.getInstance().mainCursor.reset();
                        GameState.getInstance().detailText = null;
                        GameState.getInstance().gridA = null;
                        GameState.getInstance().gridB = null;
                        popScreen();
                        popScreen();
                        return;
                    case -36:
                        break;
                    case -29:
                        exitScreen();
                        close();
                        return;
                    case -26:
                        GameState.getInstance().listCache = null;
                        clearCaches();
                        close();
                        return;
                    case -24:
                    case -22:
                    case -20:
                    case -19:
                    case -18:
                    case -16:
                    case -15:
                    case -11:
                        GameState.getInstance().filterA = null;
                        GameState.getInstance().selectedItem = null;
                        GameState.lastAction = null;
                        GameState.getInstance().gridA = null;
                        frameCount = 0;
                        selectedIndex = (short) hungerLevel;
                        scrollOffset3 = (short) moodLevel;
                        if (menuMode == -11) {
                            // The returned instance is unused; the static resumePending flag is
                            // read after this call. When it is set, the action resumes instead of
                            // the screen closing.
                            ActionManager.getInstance();
                            if (ActionManager.resumePending) {
                                ActionManager.getInstance().resume();
                            } else {
                                close();
                            }
                        } else {
                            close();
                        }
                        if (menuMode == -16) {
                            // The input text and the exchange code image are reset only for -16,
                            // and only after close() has run.
                            GameState.getInstance().inputText = "";
                            GameState.promptImage = null;
                        }
                        return;
                    case -10:
                        itemIds = null;
                        break returnToList;
                    case -6:
                        if (ActionManager.getInstance().pendingMenu != null) {
                            ActionManager.getInstance().pendingMenu = null;
                            GameState.getInstance().optionFlag = false;
                        }
                        close();
                        return;
                    case 1:
                        GameState.getInstance().ready = true;
                        // Reached when the list is non-null and does not hold exactly one record.
                        // A null list or a single record drops the list and switches to state 3
                        // instead.
                        if (GameState.getInstance().recordStack != null
                                && (GameState.getInstance().recordStack == null
                                        || GameState.getInstance().recordStack.size() != 1)) {
                            byte size = (byte) GameState.getInstance().recordStack.size();
                            DataRecord record = (DataRecord) GameState.getInstance().recordStack
                                    .elementAt(size - 1);
                            byte type = record.type;
                            int count = type == 14 ? GameState.getInstance().selectedBox.count : 0;
                            // Only a type-14 record with a non-empty selected box reopens the
                            // group HUD in mode 3; any other last record just steps back.
                            if (type == 14 && count > 0) {
                                int mode = 3;
                                int recordId = record.id;
                                GameCanvas.getInstance().setMenuActive(true);
                                HudController.getInstance().showGroup(count, (byte) mode, recordId);
                                return;
                            }
                            popScreen();
                            return;
                        }
                        GameState.getInstance().recordStack = null;
                        GameState2.getInstance().setState(3);
                        return;
                    case 9:
                        GameState2.getInstance().setState(9);
                        return;
                    case 10:
                    case 36:
                    case 37:
                    case 38:
                    case 45:
                        if (menuMode == 10) {
                            GameState.getInstance().itemOffset = 0;
                            GameState.getInstance().itemIndex = -1;
                        }
                        if (ActionManager.getInstance().pendingMenu != null) {
                            ActionManager.getInstance().pendingMenu = null;
                            GameState.getInstance().optionFlag = false;
                        }
                        if (menuMode == 45) {
                            GameState.getInstance().petGrid = null;
                            GameState.getInstance().pets = null;
                            GameState.getInstance().sideOpen = false;
                            GameState.getInstance().sideSelected = false;
                            GameState.getInstance().sidePage = 0;
                            GameState.getInstance().petPanelType = 0;
                            // Command 9 is sent only while the side panel is active, and the flag
                            // is cleared afterwards so the command is not sent twice.
                            if (GameState.getInstance().petMode) {
                                HudController.getInstance().sendItemOperation((byte) 9, (byte) 0, 0, 0, "");
                                GameState.getInstance().petMode = false;
                            }
                        }
                        // A non-zero returnState means the screen was entered from another state.
                        // That state, kept in pageCursor, is restored and the scene reloaded
                        // instead of closing.
                        if (GameState.getInstance().returnState == 0) {
                            GameState.getInstance().selectedItem = null;
                            close();
                            GameState.getInstance().sideOpen = false;
                        } else {
                            GameState2.getInstance().setState((int) returnState);
                            ItemManager.getInstance().reload();
                            GameState.getInstance().returnState = 0;
                        }
                        paused = false;
                        return;
                    case 11:
                        blocked = false;
                        GameState.getInstance().itemOffset = 0;
                        menuChoice = 0;
                        GameState.getInstance().waiting = false;
                        GameCanvas.getInstance().setMenuActive(true);
                        HudController.getInstance().openBag((byte) 1, (byte) 0, 0);
                        // Leaving state 11 re-enters mode 10 with the first menuItems2 label.
                        changeState((byte) 10, menuItems2[0]);
                        return;
                    case 35:
                    case 42:
                        if (ActionManager.getInstance().pendingMenu != null) {
                            ActionManager.getInstance().pendingMenu = null;
                            GameState.getInstance().optionFlag = false;
                        }
                        GameState.getInstance().pendingIndex = -1;
                        if (menuState != 0) {
                            menuState = 0;
                            layoutRows(1, 4, 2);
                            // This break, and the one after close(), continue into the shared
                            // tail. With menuState now 0 that tail scans entries and calls
                            // close().
                            break;
                        }
                        close();
                        break;
                    case 39:
                        if (GameState.getInstance().returnState == 0) {
                            // When blocked, cancel leads to state 11 with the return prompt rather
                            // than closing, and clears blocked.
                            if (!blocked) {
                                close();
                                return;
                            }
                            changeState((byte) 11, ResourceIds.socketTitle);
                            blocked = false;
                            return;
                        }
                        GameState2.getInstance().setState((int) returnState);
                        ItemManager.getInstance().reload();
                        GameState.getInstance().returnState = 0;
                        return;
                    case 43:
                        ItemManager.getInstance().reload();
                        GameCanvas.getInstance().frameCount = 0;
                        return;
                    case 60:
                        close();
                        // Tab buttons and tile data are released only after close().
                        loadingTabs = null;
                        GameState.getInstance().tileData = null;
                        GameState.getInstance().tileCache = null;
                        return;
                    case 63:
                        close();
                        resetCache();
                        if (GameState.getInstance().overlay != null) {
                            GameState.getInstance().overlay = null;
                        }
                        return;
                    default:
                        return;
                }
                // Shared tail for plain breaks. An open submenu is collapsed first and the screen
                // stays open; only with menuState 0 does it go on to close.
                if (menuState != 0) {
                    menuState = 0;
                    layoutRows(1, 4, 2);
                    return;
                }
                // Entries are read as EventEntry here. setPage(1) runs only when the loop reaches
                // the end, meaning every entry is done or the list is empty; the first unfinished
                // entry stops the scan without it.
                if (GameState.getInstance().entries != null) {
                    short index = 0;
                    while (true) {
                        if (index >= GameState.getInstance().entries.size()) {
                            ActionManager.getInstance().setPage((short) 1);
                            break;
                        }
                        if (!((EventEntry) GameState.getInstance().entries.elementAt(index)).done) {
                            break;
                        }
                        index++;
                    }
                }
                close();
                return;
            }
            // Detail teardown for -43 and -42. It steps back one level, unlike -39, which tears
            // down the same kind of state but calls goBack twice.
            GameState.popup.setVisible(false);
            GameState.getInstance().offsetX = 0;
            GameState.getInstance().offsetY = 0;
            GameCanvas.getInstance().setMenuActive(false);
            popScreen();
            listPanel.reset();
            GameState.getInstance().detailText = null;
            GameState.getInstance().detailLines = null;
            GameState.getInstance().detailIcons = null;
            GameState.getInstance().detailEntries = null;
            GameState.getInstance().gridB = null;
            GameState.getInstance().gridA = null;
            return;
        }
        // Exactly one of the two blocks below runs, because the first never changes dirty. A dirty
        // screen only relays out and keeps the pending action.
        if (!dirty) {
            if (ActionManager.getInstance().pendingMenu != null) {
                ActionManager.getInstance().pendingMenu = null;
                GameState.getInstance().optionFlag = false;
            }
            GameState.getInstance().pendingIndex = -1;
            if (menuState != 0) {
                menuState = 0;
                layoutRows(1, 4, 2);
            } else {
                close();
            }
        }
        if (dirty) {
            dirty = false;
            layoutRows(1, 4, 2);
        }
    }

    /** Moves the selection up within the current menu mode. */
    private void onKeyUp() {
        // The input mode is set before the switch, so it changes even in modes where up does
        // nothing.
        GameCanvas.getInstance().dialogState = 1;
        switch (menuMode) {
            case -127:
                // The content is wider than its area, so up first scrolls by scrollDelta and
                // clamps at contentX. For example, with contentX 0, scrollCurrent -30 and delta
                // 12, the presses give -18, -6, then 6 clamped to 0. Focus changes between grids
                // only on the press that clamps.
                if (scrollAnchor >= contentWidth) {
                    scrollCurrent += scrollDelta;
                    if (scrollCurrent >= contentX) {
                        scrollCurrent = contentX;
                        if (GameState.getInstance().primaryList != null && GameState.getInstance().primaryList.isActive()) {
                            if (GameState.getInstance().secondaryList != null) {
                                GameState.getInstance().primaryList.setActive(false);
                                GameState.getInstance().secondaryList.setActive(true);
                            }
                            break;
                        }
                        if (GameState.getInstance().secondaryList != null && GameState.getInstance().secondaryList.isActive()) {
                            GameState.getInstance().secondaryList.setActive(false);
                            AppContext.scrolling = true;
                        }
                    }
                    break;
                }
                // In the non-scrolling path, upper moves focus to lower when lower exists;
                // otherwise it leaves the grids, hides the menu bar and flags topReached. Up with
                // no grid active activates lower and clears the flag.
                if (GameState.getInstance().primaryList != null && GameState.getInstance().primaryList.isActive()) {
                    if (GameState.getInstance().secondaryList != null) {
                        GameState.getInstance().primaryList.setActive(false);
                        GameState.getInstance().secondaryList.setActive(true);
                        break;
                    }
                    GameState.getInstance().primaryList.setActive(false);
                    GameState.popup.setVisible(false);
                    AppContext.scrolling = true;
                    break;
                }
                if (GameState.getInstance().secondaryList != null) {
                    if (GameState.getInstance().secondaryList.isActive()) {
                        GameState.getInstance().secondaryList.setActive(false);
                        AppContext.scrolling = true;
                        break;
                    }
                    GameState.getInstance().secondaryList.setActive(true);
                    AppContext.scrolling = false;
                }
                break;
            case -91:
            case -89:
            case -87:
            case -55:
            case -51:
            case -48:
            case -36:
            case -33:
            case -32:
            case -31:
            case -16:
            case -15:
            case 34:
            case 35:
            case 42:
            case 63:
                setPendingTab((byte) 1);
                break;
            case -86:
                // scrollLimit2 grows by GameConfig.fontHeight until it reaches or passes scrollLimit,
                // and scrolling happens only when it grows. For example, with a step of 10, 42
                // below a limit of 60 gives 52, then 62, then stops.
                if (scrollLimit2 < scrollLimit) {
                    scrollLimit2 += GameConfig.fontHeight;
                    setPendingTab((byte) 1);
                }
                break;
            case -85:
                // The last input time is cleared before scrolling.
                GameCanvas.tickCount = 0L;
                setPendingTab((byte) 1);
                break;
            case -83:
            case -80:
            case -10:
                // selectedIndex is the row inside the visible window and scrollOffset3 the window
                // start. The window scrolls only from row 0, and both stop at 0.
                if (selectedIndex > 0) {
                    selectedIndex--;
                    break;
                }
                if (scrollOffset3 > 0) {
                    scrollOffset3--;
                }
                break;
            case -81:
                if (listPanel.wrap || !listGrid.isActive()) {
                    break;
                }
                // At row 0 focus leaves the grid for the header instead of wrapping.
                if (listGrid.getCellIndex() == 0) {
                    listGrid.setActive(false);
                    listPanel.wrap = true;
                    break;
                }
                listGrid.moveLeft();
                break;
            case -72:
            case -35:
                handleKey((byte) 1);
                break;
            case -70:
            case 40:
            case 41:
            case 44:
                scrollPage((byte) 1);
                break;
            case -50:
            case -7:
                if (feedTab == 3) {
                    setPendingTab((byte) 1);
                    break;
                }
                infoBox.scrollUp();
                break;
            case -44:
                setPendingTab((byte) 1);
                break;
            case -43:
                if (GameState.getInstance().petGrid.isActive()) {
                    if (GameState.getInstance().petGrid.getAbsoluteRow() == 0) {
                        changeState((byte) -1);
                    } else {
                        GameState.getInstance().petGrid.moveUp();
                        handleOption((byte) 10);
                    }
                } else if (listPanel.wrap) {
                    listPanel.wrap = false;
                    GameState.getInstance().petGrid.setActive(true);
                    GameState.getInstance().petGrid.setCursor((byte) 0, true);
                    handleOption((byte) 10);
                    GameState.popup.setVisible(true);
                } else if (GameState.getInstance().mainGrid.isActive()) {
                    if (GameState.getInstance().mainGrid.getAbsoluteRow() == 0) {
                        GameState.getInstance().mainGrid.setActive(false);
                        listPanel.wrap = true;
                        resetSelection();
                        handleOption((byte) -1);
                    } else {
                        GameState.getInstance().mainGrid.moveUp();
                        handleOption(GameConfig.mode);
                    }
                }
                // These two calls run after every branch above, including the branches that
                // already refreshed or moved the cursor.
                resetSelection();
                handleOption(GameConfig.mode);
                break;
            case -42:
                // Leaving the header selects tab 5 and marks materials present.
                if (listPanel.wrap) {
                    listPanel.wrap = false;
                    GameState.getInstance().listCursor.setActive(false);
                    GameState.popup.setVisible(false);
                    tabState = 5;
                    hasMaterials = true;
                    flushInput();
                } else if (GameState.getInstance().listCursor.isActive()) {
                    if (GameState.getInstance().listCursor.getCellIndex() == 0) {
                        GameState.getInstance().listCursor.setActive(false);
                        listPanel.wrap = true;
                        changeState((byte) -1);
                    } else {
                        GameState.getInstance().listCursor.moveLeft();
                    }
                } else if (hasMaterials && tabState != 1) {
                    if (tabState != 0 && tabState != 3 && tabState != 4) {
                        if (tabState == 2) {
                            tabState = 0;
                        } else if (tabState == 5) {
                            tabState = 2;
                        }
                    } else {
                        tabState = 1;
                    }
                    flushInput();
                }
                // Focus 3 is set on every path through this case.
                changeState((byte) 3);
                break;
            case -39:
                // While the main cursor sits on its header, up does nothing.
                if (GameState.getInstance().mainCursor.wrap) {
                    break;
                }
                if (GameState.getInstance().petGrid.isActive()) {
                    if (GameState.getInstance().petGrid.getAbsoluteRow() == 0) {
                        GameState.getInstance().petGrid.setActive(false);
                        GameState.getInstance().mainCursor.wrap = true;
                        changeState((byte) -1);
                        break;
                    }
                    GameState.getInstance().petGrid.moveUp();
                    changeState((byte) 2);
                    break;
                }
                if (listPanel.wrap) {
                    listPanel.wrap = false;
                    GameState.getInstance().petGrid.setActive(true);
                    GameState.getInstance().petGrid.setCursor((byte) 0, true);
                    changeState((byte) 2);
                    GameState.popup.setVisible(true);
                    break;
                }
                if (GameState.getInstance().mainGrid.isActive()) {
                    if (GameState.getInstance().mainGrid.getAbsoluteRow() == 0) {
                        GameState.getInstance().mainGrid.setActive(false);
                        listPanel.wrap = true;
                        changeState((byte) -1);
                        break;
                    }
                    GameState.getInstance().mainGrid.moveUp();
                    changeState((byte) 3);
                }
                break;
            case -29:
                if (GameState.getInstance().mainGrid.isActive()) {
                    // From row 0 focus moves to the option grid and its table is shown, instead of
                    // going to a header.
                    if (GameState.getInstance().mainGrid.getCellIndex() == 0) {
                        GameState.getInstance().mainGrid.setActive(false);
                        GameState.getInstance().equipGrid.setActive(true);
                        setSelectedEntry(GameState.getInstance().upgradeTable, GameState.getInstance().equipGrid.getCellIndex());
                        break;
                    }
                    GameState.getInstance().mainGrid.moveLeft();
                    setSelectedEntry(GameState.getInstance().equipTable, GameState.getInstance().mainGrid.getCellIndex());
                }
                break;
            case -26:
                infoBox.scrollUp();
                break;
            case -19:
                // scrollRow never goes below 0.
                if (GameState.getInstance().scrollRow - 1 < 0) {
                    break;
                }
                GameState.getInstance().scrollRow--;
                break;
            case -11:
                if (listPanel.wrap || !GameState.getInstance().itemGrid.isActive()) {
                    break;
                }
                if (GameState.getInstance().itemGrid.getCellIndex() == 0) {
                    GameState.getInstance().itemGrid.setActive(false);
                    listPanel.wrap = true;
                    setSelectedEntry(null, 0);
                    break;
                }
                GameState.getInstance().itemGrid.moveLeft();
                // Group tables are keyed by an Integer of the selected id, so the key must be
                // boxed to match the Hashtable entry.
                setSelectedEntry((Hashtable) GameState.getInstance().groupTables.get(new Integer(listPanel.getIndex())),
                        GameState.getInstance().itemGrid.getCellIndex());
                getInstance().setSpriteTable(
                        (Hashtable) GameState.getInstance().groupTables.get(new Integer(listPanel.getIndex())),
                        GameState.getInstance().itemGrid.getCellIndex());
                break;
            case -6:
                dialog.previous();
                break;
            case 1:
                // Nothing happens until ready is set and fieldLines exist. The current line is
                // laid out again at screenWidth - 38, for example 202 on a 240-pixel screen.
                if (GameState.getInstance().ready && fieldLines != null) {
                    if (selectedIndex > 0) {
                        selectedIndex--;
                    } else if (scrollOffset3 > 0) {
                        scrollOffset3--;
                    }
                    setScrollText(fieldLines[getSelectedIndex()], (short) (GameConfig.hp - 38));
                    break;
                }
                return;
            case 9:
                // At the top row, up steps subMode back one level instead of moving the row.
                if (selectedIndex <= 0) {
                    if (subMode > 0) {
                        subMode--;
                    }
                    selectedIndex = 0;
                }
                // At the very top of the list the menu choice is reset and firstFrame cleared.
                if (scrollOffset3 == 0 && selectedIndex == 0) {
                    menuChoice = 0;
                    firstFrame = false;
                    selectedIndex = 0;
                }
                if (subMode == 2) {
                    scrollPage((byte) 1);
                    break;
                }
                if (subMode == 1) {
                    // detailOffset -1 marks the detail opened from subMode 1. The other modes
                    // reset it to 0.
                    detailOffset = -1;
                    applyTabIndex();
                    break;
                }
                detailOffset = 0;
                break;
            case 10:
                // Only menuState 0 navigates grids; menuState 1 just scrolls, and other states
                // ignore up.
                if (menuState == 0) {
                    if (listPanel.wrap) {
                        listPanel.wrap = false;
                        subMode = 0;
                        dialog.setActive(true);
                        setSelectedEntry(GameState.getInstance().equippedItems, dialog.getIndex());
                        break;
                    }
                    if (GameState.getInstance().itemGrid.isActive()) {
                        if (GameState.getInstance().itemGrid.getCellIndex() == 0) {
                            GameState.getInstance().itemGrid.setActive(false);
                            listPanel.wrap = true;
                            subMode = 2;
                            setSelectedEntry(null, 0);
                            break;
                        }
                        GameState.getInstance().itemGrid.moveLeft();
                        setSelectedEntry(menuMode != -35 && menuMode != -72 ? GameState.getInstance().equipped
                                : GameState.getInstance().altIndex, GameState.getInstance().itemGrid.getCellIndex());
                        break;
                    }
                    if (dialog.hasPrevious()) {
                        dialog.previous();
                        setSelectedEntry(GameState.getInstance().equippedItems, dialog.getIndex());
                    }
                    break;
                }
                if (menuState == 1) {
                    setPendingTab((byte) 1);
                }
                break;
            case 11:
                if (animator.getCellIndex() > 0) {
                    animator.moveLeft();
                    animator.refresh();
                }
                break;
            case 36:
            case 37:
            case 38:
            case 39:
                // The header hands focus to the stat dialog, switching to mode 10, only when not
                // blocked and with the side panel closed.
                if (listPanel.wrap && !blocked && !GameState.getInstance().sideOpen) {
                    listPanel.wrap = false;
                    subMode = 0;
                    dialog.setActive(true);
                    changeState((byte) 10, menuItems2[0]);
                    setSelectedEntry(GameState.getInstance().equippedItems, dialog.getIndex());
                    break;
                }
                if (GameState.getInstance().itemGrid.isActive()) {
                    // When blocked, the grid keeps focus at row 0 and previous() is called instead
                    // of moving to the header.
                    if (GameState.getInstance().itemGrid.getCellIndex() == 0 && !blocked) {
                        GameState.getInstance().itemGrid.setActive(false);
                        listPanel.wrap = true;
                        subMode = 2;
                        setSelectedEntry(null, 0);
                        break;
                    }
                    GameState.getInstance().itemGrid.moveLeft();
                    setSelectedEntry(menuMode != -35 && menuMode != -72 ? GameState.getInstance().equipped
                            : GameState.getInstance().altIndex, GameState.getInstance().itemGrid.getCellIndex());
                    break;
                }
                if (dialog.hasPrevious()) {
                    dialog.previous();
                    setSelectedEntry(GameState.getInstance().equippedItems, dialog.getIndex());
                }
                break;
            case 45:
                // With the side panel active, up navigates the side grid and its table instead of
                // the stat dialog.
                if (GameState.getInstance().petMode) {
                    if (listPanel.wrap) {
                        listPanel.wrap = false;
                        GameState.getInstance().petGrid.setActive(true);
                        GameState.getInstance().petPanelType = 1;
                        setSelectedEntry(GameState.getInstance().pets, GameState.getInstance().petGrid.getCellIndex());
                        break;
                    }
                    if (GameState.getInstance().itemGrid.isActive()) {
                        if (GameState.getInstance().itemGrid.getCellIndex() == 0) {
                            GameState.getInstance().itemGrid.setActive(false);
                            listPanel.wrap = true;
                            subMode = 2;
                            setSelectedEntry(null, 0);
                            break;
                        }
                        GameState.getInstance().itemGrid.moveLeft();
                        setSelectedEntry(GameState.getInstance().equipped, GameState.getInstance().itemGrid.getCellIndex());
                    }
                    break;
                }
                if (listPanel.wrap && !blocked && !GameState.getInstance().sideOpen) {
                    listPanel.wrap = false;
                    subMode = 0;
                    dialog.setActive(true);
                    changeState((byte) 10, menuItems2[0]);
                    setSelectedEntry(GameState.getInstance().equippedItems, dialog.getIndex());
                    break;
                }
                if (GameState.getInstance().itemGrid.isActive()) {
                    if (GameState.getInstance().itemGrid.getCellIndex() == 0 && !blocked) {
                        GameState.getInstance().itemGrid.setActive(false);
                        listPanel.wrap = true;
                        subMode = 2;
                        setSelectedEntry(null, 0);
                        break;
                    }
                    GameState.getInstance().itemGrid.moveLeft();
                    // Unlike 36..39, the detail view is updated before the table.
                    selectEntry(GameState.getInstance().equipped, GameState.getInstance().itemGrid.getCellIndex());
                    setSelectedEntry(menuMode != -35 && menuMode != -72 ? GameState.getInstance().equipped
                            : GameState.getInstance().altIndex, GameState.getInstance().itemGrid.getCellIndex());
                    break;
                }
                if (dialog.hasPrevious()) {
                    dialog.previous();
                    setSelectedEntry(GameState.getInstance().equippedItems, dialog.getIndex());
                }
                break;
            case 60:
                // focusedSection moves up only within 1..rows.length - 1. pageOffset shifts only
                // when pageScroll is already 0 and is clamped at 0. pageScroll shrinks except on
                // the last row. For example, section 5, scroll 0, offset 2 becomes section 4,
                // scroll 0, offset 1.
                if (focusedSection <= AppState.optionNames.length - 1 && focusedSection > 0) {
                    focusedSection--;
                    if (pageScroll <= 0) {
                        pageOffset--;
                        if (pageOffset <= 0) {
                            pageOffset = 0;
                        }
                    }
                    if (focusedSection < AppState.optionNames.length - 1 && pageScroll > 0) {
                        pageScroll--;
                    }
                }
                break;
            case 61:
                // Scrolling is ignored while dirty.
                if (!dirty) {
                    setPendingTab((byte) 1);
                }
                break;
            default:
                break;
        }
    }

    /*
     * Key movement for the menu panels, dispatched on menuMode.
     */

    // Moves the focus forward within the panel selected by menuMode.
    private void handleKeyPress() {
        // The press path always sets dialogState to 2 before dispatching. The release path does not.
        GameCanvas.getInstance().dialogState = 2;
        switch(this.menuMode) {
        case -127: {
            boolean shiftOffset = true;
            // A pending press activates the first popup that exists, checking popup before sidePopup.
            // If neither exists, pending is set back to true, so the next press tries again.
            if (AppContext.scrolling) {
                shiftOffset = false;
                AppContext.scrolling = false;
                if (GameState.getInstance().secondaryList != null) {
                    GameState.getInstance().secondaryList.setActive(true);
                } else if (GameState.getInstance().primaryList != null) {
                    GameState.getInstance().primaryList.setActive(true);
                } else {
                    AppContext.scrolling = true;
                }
            } else if (GameState.getInstance().secondaryList != null) {
                // Focus passes from the upper list to the lower one. A lower list that is already
                // active is activated again.
                if (GameState.getInstance().secondaryList.isActive()) {
                    GameState.getInstance().secondaryList.setActive(false);
                    if (GameState.getInstance().primaryList != null) {
                        GameState.getInstance().primaryList.setActive(true);
                    }
                }
            } else if (GameState.getInstance().primaryList != null) {
                GameState.getInstance().primaryList.setActive(true);
            }

            // btnY cancels out of both sides, so this tests actionBtnX + cursorY > btnWidth +
            // btnHeight. For example, with btnWidth 100, btnHeight 20, cursorY 30 and actionBtnX 95,
            // 125 > 120, so the button moves left by btnY. It is skipped when the pending branch
            // above ran.
            if (this.cursorY >= this.btnHeight && this.actionBtnX - this.btnY + this.cursorY > this.btnWidth + this.btnHeight - this.btnY && shiftOffset) {
                this.actionBtnX -= this.btnY;
            }
            break;
        }
        case -91:
        case -89:
        case -87:
        case -55:
        case -51:
        case -36:
        case -33:
        case -32:
        case -31:
        case -16:
        case -15:
        case 34:
        case 35:
        case 42:
        case 63:
            this.setPendingTab((byte)2);
            break;
        case -86: {
            int rowsScrolled = this.scrollStart / GameConfig.fontHeight;
            // This steps only while scrollStart is past scrollBase and the remaining span is below
            // scrollLimit2. Each step lowers scrollLimit2 by bpp, so the test gets stricter with each
            // press. With the defaults 0/42/42 and scrollStart 10, 32 < 42 passes, and then the limit
            // becomes 42 - bpp.
            if (this.scrollStart > this.scrollBase && this.scrollBase + this.scrollLimit - this.scrollStart < this.scrollLimit2) {
                this.scrollLimit2 -= GameConfig.fontHeight;
                this.setPendingTab((byte)2);
            }
            break;
        }
        case -85:
            // Only this mode zeroes lastActionTime before moving the selection.
            GameCanvas.tickCount = 0L;
            this.setPendingTab((byte)2);
            break;
        case -83:
        case -80:
        case -10:
            // When the list is longer than the window, selectedIndex is the on-screen row
            // (0..maxVisibleRows-1) and dragOffset is the scroll. The absolute entry is their sum.
            // With 10 entries and 4 rows, selectedIndex stops at 3 and dragOffset stops at 6, so the
            // last entry is 9. entries must be non-null here.
            if (this.maxVisibleRows < this.fieldLines.length) {
                if (this.selectedIndex < this.maxVisibleRows - 1) {
                    ++this.selectedIndex;
                } else if (this.selectedIndex + this.scrollOffset3 < this.fieldLines.length - 1) {
                    ++this.scrollOffset3;
                }
            } else if (this.selectedIndex < this.fieldLines.length - 1) {
                ++this.selectedIndex;
            }
            break;
        case -81:
            // The first press after a list move activates actionAnim. Later presses advance it but
            // stop on its last entry.
            if (this.listPanel.wrap) {
                this.actionAnim.setActive(true);
                this.listPanel.wrap = false;
            } else if (this.actionAnim.isActive() && this.actionAnim.getCellIndex() != this.actionAnim.getCount() - 1) {
                this.actionAnim.moveRight();
            }
            break;
        case -72:
        case -35:
            this.handleKey((byte)2);
            break;
        case -70:
            this.scrollPage((byte)2);
            break;
        case -50:
        case -7:
            // Feed tab 3 moves the selection. Every other tab pages infoBox instead.
            if (this.feedTab == 3) {
                this.setPendingTab((byte)2);
            } else {
                this.infoBox.scrollDown();
            }
            break;
        case -48:
            if (this.currentTab == 0) {
                this.setPendingTab((byte)2);
            }
            break;
        case -44:
            this.setPendingTab((byte)2);
            break;
        case -43:
            // The focus chain runs detailCursor, then the list, then mainCursor. Leaving the last
            // detail item hands focus to the list. The next press then activates mainCursor at entry
            // 0.
            if (GameState.getInstance().petGrid.isActive()) {
                if (GameState.getInstance().petGrid.getAbsoluteRow() == GameState.getInstance().petGrid.getRowCount() - 1) {
                    GameState.getInstance().petGrid.setActive(false);
                    this.listPanel.wrap = true;
                    this.changeState((byte)-1);
                } else {
                    GameState.getInstance().petGrid.moveDown();
                }
            } else if (this.listPanel.wrap) {
                this.listPanel.wrap = false;
                GameState.getInstance().mainGrid.setActive(true);
                GameState.getInstance().mainGrid.setCursor((byte)0, true);
            } else if (GameState.getInstance().mainGrid.isActive()) {
                GameState.getInstance().mainGrid.moveDown();
            }

            this.resetSelection();
            this.handleOption(GameConfig.mode);
            break;
        case -42:
            // While editing, toggleState moves 1→0, 0/3/4→2, 2→5, and 5→exit. Exiting sets -1, leaves
            // edit mode and returns focus to the list. Any other value stays unchanged.
            if (this.hasMaterials) {
                if (this.tabState == 5) {
                    this.tabState = -1;
                    this.hasMaterials = false;
                    this.listPanel.wrap = true;
                    GameState.getInstance().listCursor.setActive(false);
                } else if (this.tabState == 1) {
                    this.tabState = 0;
                } else if (this.tabState != 0 && this.tabState != 3 && this.tabState != 4) {
                    if (this.tabState == 2) {
                        this.tabState = 5;
                    }
                } else {
                    this.tabState = 2;
                }

                this.flushInput();
            } else if (this.listPanel.wrap) {
                this.listPanel.wrap = false;
                GameState.getInstance().listCursor.setActive(true);
                GameState.getInstance().listCursor.setCursor((byte)0, true);
            } else if (GameState.getInstance().listCursor.isActive()) {
                GameState.getInstance().listCursor.moveRight();
            }

            this.changeState((byte)3);
            break;
        case -39:
            // A pending dialog move hands focus to detailCursor at entry 0. From there, the chain
            // continues as in mode -43. Each step refreshes the focus area it lands on.
            if (GameState.getInstance().dialogCursor.wrap) {
                GameState.getInstance().dialogCursor.wrap = false;
                GameState.getInstance().petGrid.setActive(true);
                GameState.getInstance().petGrid.setCursor((byte)0, true);
                this.changeState((byte)2);
            } else if (GameState.getInstance().petGrid.isActive()) {
                if (GameState.getInstance().petGrid.getAbsoluteRow() == GameState.getInstance().petGrid.getRowCount() - 1) {
                    GameState.getInstance().petGrid.setActive(false);
                    this.listPanel.wrap = true;
                    this.changeState((byte)-1);
                } else {
                    GameState.getInstance().petGrid.moveDown();
                    this.changeState((byte)2);
                }
            } else if (this.listPanel.wrap) {
                this.listPanel.wrap = false;
                GameState.getInstance().mainGrid.setActive(true);
                GameState.getInstance().mainGrid.setCursor((byte)0, true);
                this.changeState((byte)3);
            } else if (GameState.getInstance().mainGrid.isActive()) {
                GameState.getInstance().mainGrid.moveDown();
                this.changeState((byte)3);
            }
            break;
        case -29:
            if (GameState.getInstance().mainGrid.isActive()) {
                GameState.getInstance().mainGrid.moveRight();
                this.applyFilter(GameState.getInstance().equipTable, GameState.getInstance().mainGrid.getCellIndex());
            } else if (GameState.getInstance().equipGrid.isActive()) {
                GameState.getInstance().mainGrid.setActive(true);
                GameState.getInstance().equipGrid.setActive(false);
                this.applyFilter(GameState.getInstance().equipTable, GameState.getInstance().mainGrid.getCellIndex());
            }
            break;
        case -26:
            this.infoBox.scrollDown();
            break;
        case -19:
            // scrollStep grows only while it is 0 or below, so pressing repeatedly never takes it
            // past 1.
            if (GameState.getInstance().scrollStep + 1 > 1) {
                break;
            }

            GameState.getInstance().scrollStep++;
            break;
        case -11:
            // A pending list move activates mainCursor without reselecting entry 0. Later presses
            // stop on the last entry.
            if (this.listPanel.wrap) {
                GameState.getInstance().itemGrid.setActive(true);
                this.listPanel.wrap = false;
            } else if (GameState.getInstance().itemGrid.isActive() && GameState.getInstance().itemGrid.getCellIndex() != GameState.getInstance().itemGrid.getCount() - 1) {
                GameState.getInstance().itemGrid.moveRight();
            }

            // The item table is looked up by the list's selected index, boxed as an Integer key. A
            // tab with no table gives null to both calls.
            this.applyFilter((Hashtable)GameState.getInstance().labelMap.get(new Integer(this.listPanel.getIndex())), GameState.getInstance().itemGrid.getCellIndex());
            getInstance().selectEntry((Hashtable)GameState.getInstance().labelMap.get(new Integer(this.listPanel.getIndex())), GameState.getInstance().itemGrid.getCellIndex());
            break;
        case -6:
            this.dialog.next();
            break;
        case 1:
            // This mode needs scrolling enabled and a loaded entries array. Otherwise it returns
            // before the shared path below.
            if (!GameState.getInstance().canScroll || this.fieldLines == null) {
                return;
            }

            if (this.maxVisibleRows < this.fieldLines.length) {
                if (this.selectedIndex < this.maxVisibleRows - 1) {
                    ++this.selectedIndex;
                } else if (this.selectedIndex + this.scrollOffset3 < this.fieldLines.length - 1) {
                    ++this.scrollOffset3;
                }
            } else if (this.selectedIndex < this.fieldLines.length - 1) {
                ++this.selectedIndex;
            }

            // The tooltip is drawn 38 units above GameConfig.hp for the entry now under the cursor.
            this.setScrollText(this.fieldLines[this.getSelectedIndex()], (short)(GameConfig.hp - 38));
            break;
        case 9:
            // subMode climbs to 2, and each step clears the row selection to -1. Once it reaches 2,
            // all entries are shown and the tabs scroll. The last branch runs when subMode ends on
            // any value other than 1 or 2.
            if (this.subMode != 2) {
                ++this.subMode;
                this.selectedIndex = -1;
            }

            if (this.subMode == 2) {
                this.showAll = true;
                this.scrollPage((byte)2);
            } else if (this.subMode == 1) {
                this.cursorRow = -1;
            } else {
                this.cursorRow = 0;
                this.showAll = false;
            }
            break;
        case 10:
            if (this.listPanel.wrap) {
                GameState.getInstance().itemGrid.setActive(true);
                this.subMode = 1;
                this.listPanel.wrap = false;
                // Modes -35 and -72 show altIndex. Every other mode shows equipped.
                this.applyFilter(this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().equipped : GameState.getInstance().altIndex, GameState.getInstance().itemGrid.getCellIndex());
                this.loadItemGroup(this.listPanel.getIndex());
            } else if (GameState.getInstance().itemGrid.isActive()) {
                if (GameState.getInstance().itemGrid.getCellIndex() != GameState.getInstance().itemGrid.getCount() - 1) {
                    GameState.getInstance().itemGrid.moveRight();
                    this.applyFilter(this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().equipped : GameState.getInstance().altIndex, GameState.getInstance().itemGrid.getCellIndex());
                }
            } else if (this.dialog.isActive()) {
                // If next() leaves the index unchanged, the panel was on its last entry. In that case
                // focus goes back to the list with subMode 2, and the item view is cleared.
                byte before = this.dialog.getIndex();
                this.dialog.next();
                if (before == this.dialog.getIndex()) {
                    this.listPanel.wrap = true;
                    this.dialog.setActive(false);
                    this.subMode = 2;
                    this.applyFilter(null, 0);
                } else {
                    this.applyFilter(GameState.getInstance().equippedItems, this.dialog.getIndex());
                }
            }
            break;
        case 11:
            // The animator advances and redraws only until its last frame.
            if (this.animator.getCellIndex() < this.animator.getCount() - 1) {
                this.animator.moveRight();
                this.animator.refresh();
            }
            break;
        case 36:
        case 37:
        case 38:
        case 39:
            if (this.listPanel.wrap) {
                GameState.getInstance().itemGrid.setActive(true);
                this.subMode = 1;
                this.listPanel.wrap = false;
                this.applyFilter(this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().equipped : GameState.getInstance().altIndex, GameState.getInstance().itemGrid.getCellIndex());
            } else if (GameState.getInstance().itemGrid.isActive()) {
                if (GameState.getInstance().itemGrid.getCellIndex() != GameState.getInstance().itemGrid.getCount() - 1) {
                    GameState.getInstance().itemGrid.moveRight();
                    this.applyFilter(this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().equipped : GameState.getInstance().altIndex, GameState.getInstance().itemGrid.getCellIndex());
                }
            } else if (this.dialog.isActive()) {
                byte before = this.dialog.getIndex();
                this.dialog.next();
                if (before == this.dialog.getIndex()) {
                    this.listPanel.wrap = true;
                    this.dialog.setActive(false);
                    this.subMode = 2;
                    this.applyFilter(null, 0);
                } else {
                    this.applyFilter(GameState.getInstance().equippedItems, this.dialog.getIndex());
                }
            }
            break;
        case 45:
            if (GameState.getInstance().petMode) {
                if (this.listPanel.wrap) {
                    GameState.getInstance().itemGrid.setActive(true);
                    this.subMode = 1;
                    this.listPanel.wrap = false;
                    this.applyFilter(GameState.getInstance().equipped, GameState.getInstance().itemGrid.getCellIndex());
                } else if (GameState.getInstance().itemGrid.isActive()) {
                    if (GameState.getInstance().itemGrid.getCellIndex() != GameState.getInstance().itemGrid.getCount() - 1) {
                        GameState.getInstance().itemGrid.moveRight();
                        this.applyFilter(GameState.getInstance().equipped, GameState.getInstance().itemGrid.getCellIndex());
                    }
                } else if (GameState.getInstance().petGrid != null && GameState.getInstance().petGrid.isActive()) {
                    GameState.getInstance().petGrid.setActive(false);
                    GameState state = GameState.getInstance();
                    state.petPanelType = 2;
                    this.listPanel.wrap = true;
                }
            } else if (this.listPanel.wrap) {
                GameState.getInstance().itemGrid.setActive(true);
                this.subMode = 1;
                this.listPanel.wrap = false;
                this.setSelectedEntry(GameState.getInstance().equipped, GameState.getInstance().itemGrid.getCellIndex());
                this.applyFilter(this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().equipped : GameState.getInstance().altIndex, GameState.getInstance().itemGrid.getCellIndex());
            } else if (GameState.getInstance().itemGrid.isActive()) {
                if (GameState.getInstance().itemGrid.getCellIndex() != GameState.getInstance().itemGrid.getCount() - 1) {
                    GameState.getInstance().itemGrid.moveRight();
                    this.setSelectedEntry(GameState.getInstance().equipped, GameState.getInstance().itemGrid.getCellIndex());
                    this.applyFilter(this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().equipped : GameState.getInstance().altIndex, GameState.getInstance().itemGrid.getCellIndex());
                }
            } else if (this.dialog.isActive()) {
                byte before = this.dialog.getIndex();
                this.dialog.next();
                if (before == this.dialog.getIndex()) {
                    this.listPanel.wrap = true;
                    this.dialog.setActive(false);
                    this.subMode = 2;
                    this.applyFilter(null, 0);
                } else {
                    this.applyFilter(GameState.getInstance().equippedItems, this.dialog.getIndex());
                }
            }
            break;
        case 60:
            // visibleCursor is the on-screen row, capped at 5, and listOffset is the first row shown.
            // Once the cursor reaches the bottom row, listOffset = listCursor - 5. For example,
            // listCursor 8 gives offset 3, which shows rows 3..8.
            if (this.focusedSection < AppState.optionNames.length - 1) {
                ++this.focusedSection;
                ++this.pageScroll;
                if (this.pageScroll >= 5) {
                    this.pageScroll = 5;
                }

                if (this.focusedSection > 5 && this.pageScroll == 5) {
                    this.pageOffset = (byte)(this.focusedSection - 6 + 1);
                }
            }

            // This clamps listCursor to the last item. If AppState.optionNames is empty, listCursor
            // becomes -1.
            if (this.focusedSection >= AppState.optionNames.length - 1) {
                this.focusedSection = (byte)(AppState.optionNames.length - 1);
            }
            break;
        case 61:
            // Movement is ignored while dirty is set.
            if (!this.dirty) {
                this.setPendingTab((byte)2);
            }
            break;
        default:
            break;
        }

    }

    // Moves the focus backward within the panel selected by menuMode.
    private void handleKeyRelease() {
        switch(this.menuMode) {
        case -127:
            if (AppContext.scrolling) {
                // The popup index never goes below 0.
                if (AppContext.pageIndex - 1 >= 0) {
                    --AppContext.pageIndex;
                }
            } else if (GameState.getInstance().secondaryList != null && GameState.getInstance().secondaryList.isActive()) {
                GameState.getInstance().secondaryList.moveLeft();
            } else if (GameState.getInstance().primaryList != null && GameState.getInstance().primaryList.isActive()) {
                GameState.getInstance().primaryList.moveLeft();
            }
            break;
        case -85:
            // At levels above 1 the HUD shows userId for the level below. At level 1 or lower only a
            // toast appears.
            if (GameState.getInstance().menuLevel > 1) {
                GameCanvas.getInstance().setMenuActive(true);
                HudController.getInstance().showMessage("" + GameConfig.clientId, (short)(GameState.getInstance().menuLevel - 1));
            } else {
                GameCanvas.getInstance().showToastMessage(this.dictionary.get(222));
            }
            break;
        case -81:
            if (this.listPanel.wrap) {
                this.listPanel.commit();
                this.onModeChanged();
            } else if (this.actionAnim.isActive()) {
                this.actionAnim.moveLeft();
            }
            break;
        case -72:
        case -35:
            this.handleKey((byte)3);
            break;
        case -55:
            // countdown counts down to 0. A negative value is reset to 0.
            if (this.currentPage > 0) {
                --this.currentPage;
            } else {
                this.currentPage = 0;
            }
            break;
        case -48:
            this.resetState2();
            this.listPanel.commit();
            break;
        case -43:
            // A pending list move is committed first. Then whichever of detailCursor and mainCursor
            // is active steps back, and the detail is refreshed.
            if (this.listPanel.wrap) {
                this.listPanel.commit();
                this.resetSelection();
            }

            if (GameState.getInstance().petGrid.isActive()) {
                GameState.getInstance().petGrid.moveLeft();
            }

            if (GameState.getInstance().mainGrid.isActive()) {
                GameState.getInstance().mainGrid.moveLeft();
            }

            this.resetSelection();
            this.handleOption(GameConfig.mode);
            break;
        case -42:
            if (this.hasMaterials) {
                // The backward toggle only changes 0→3 and 4→0. States 1 and 2 stay as they are.
                if (this.tabState != 1 && this.tabState != 2) {
                    if (this.tabState == 0) {
                        this.tabState = 3;
                    } else if (this.tabState == 4) {
                        this.tabState = 0;
                    }
                }

                this.flushInput();
            } else if (this.listPanel.wrap) {
                this.listPanel.commit();
            }

            if (GameState.getInstance().listCursor.isActive()) {
                GameState.getInstance().listCursor.moveLeft();
            }

            this.changeState((byte)3);
            break;
        case -39:
            // Each active element steps back in turn: dialog, list, detail, then mainCursor. More
            // than one can move on a single release.
            if (GameState.getInstance().dialogCursor.wrap) {
                GameState.getInstance().dialogCursor.commit();
            }

            if (this.listPanel.wrap) {
                this.listPanel.commit();
            }

            if (GameState.getInstance().petGrid.isActive()) {
                GameState.getInstance().petGrid.moveLeft();
                this.changeState((byte)2);
            }

            if (GameState.getInstance().mainGrid.isActive()) {
                GameState.getInstance().mainGrid.moveLeft();
                this.changeState((byte)3);
            }
            break;
        case -33:
        case -32:
        case -31:
            this.listPanel.commit();
            this.handleTabChange();
            break;
        case -29:
            if (GameState.getInstance().mainGrid.isActive()) {
                GameState.getInstance().mainGrid.moveLeft();
                this.applyFilter(GameState.getInstance().equipTable, GameState.getInstance().mainGrid.getCellIndex());
            } else if (GameState.getInstance().equipGrid.isActive()) {
                GameState.getInstance().equipGrid.moveLeft();
                this.applyFilter(GameState.getInstance().upgradeTable, GameState.getInstance().equipGrid.getCellIndex());
            }
            break;
        case -11:
            if (this.listPanel.wrap) {
                this.listPanel.commit();
                byte tab = this.listPanel.getIndex();
                // A tab limit replaces mainCursor's limit only when it is positive. Otherwise the
                // previous limit stays.
                if (GameState.tabLimits[tab] > 0) {
                    GameState.getInstance().itemGrid.setCount(GameState.tabLimits[tab]);
                }

                this.loadItemGroup((int)tab);
                this.applyFilter(null, 0);
            } else if (GameState.getInstance().itemGrid.isActive()) {
                GameState.getInstance().itemGrid.moveLeft();
                this.applyFilter((Hashtable)GameState.getInstance().labelMap.get(new Integer(this.listPanel.getIndex())), GameState.getInstance().itemGrid.getCellIndex());
                getInstance().selectEntry((Hashtable)GameState.getInstance().labelMap.get(new Integer(this.listPanel.getIndex())), GameState.getInstance().itemGrid.getCellIndex());
            }
            break;
        case -7:
            // Commit comes first so feedTab reads the newly selected entry before applyMode.
            this.listPanel.commit();
            this.feedTab = this.listPanel.getIndex();
            this.clearStates();
            getInstance().updateState();
            break;
        case -6:
            this.dialog.previous();
            break;
        case 9:
            // menuChoice wraps from below 0 to 4, so choices run 0..4 and map through applyTabIndex.
            if (this.subMode == 1) {
                --this.menuChoice;
                this.showAll = false;
                if (this.menuChoice < 0) {
                    this.menuChoice = 4;
                }

                this.applyTabIndex();
            } else if (this.subMode == 0) {
                if (this.cursorRow > 0) {
                    --this.cursorRow;
                }
            } else {
                this.scrollPage((byte)3);
            }
            break;
        case 10:
            // Backward movement in this mode is ignored unless menuState is 0.
            if (this.menuState != 0) {
                return;
            }

            if (this.listPanel.wrap) {
                byte before = this.listPanel.getIndex();
                this.listPanel.commit();
                byte after = this.listPanel.getIndex();
                // The choice is applied only when moveLeft actually changed the list selection. This
                // avoids reloading the same entry.
                if (after != before) {
                    this.menuChoice = (byte)after;
                    this.applyTabChange();
                    this.applyFilter(null, 0);
                }
            } else if (GameState.getInstance().itemGrid.isActive()) {
                GameState.getInstance().itemGrid.moveLeft();
                this.applyFilter(this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().equipped : GameState.getInstance().altIndex, GameState.getInstance().itemGrid.getCellIndex());
            } else if (this.dialog.isActive()) {
                this.dialog.previous();
                this.applyFilter(GameState.getInstance().equippedItems, this.dialog.getIndex());
            }
            break;
        case 11:
            this.animator.moveLeft();
            this.animator.refresh();
            break;
        case 35:
            this.resetState2();
            this.listPanel.commit();
            break;
        case 36:
        case 37:
        case 38:
            // A locked input leaves the list uncommitted and falls through to the cursor branches.
            if (this.listPanel.wrap && !GameState.getInstance().inputLocked) {
                this.listPanel.commit();
                this.menuChoice = (byte)this.listPanel.getIndex();
                this.applyTabChange();
                this.applyFilter(null, 0);
            } else if (GameState.getInstance().itemGrid.isActive()) {
                GameState.getInstance().itemGrid.moveLeft();
                this.applyFilter(this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().equipped : GameState.getInstance().altIndex, GameState.getInstance().itemGrid.getCellIndex());
            } else if (this.dialog.isActive()) {
                this.dialog.previous();
                this.applyFilter(GameState.getInstance().equippedItems, this.dialog.getIndex());
            }
            break;
        case 39:
            // This mode gates on blocked instead of inputLocked.
            if (this.listPanel.wrap && !this.blocked) {
                this.listPanel.commit();
                this.menuChoice = (byte)this.listPanel.getIndex();
                this.applyTabChange();
                this.applyFilter(null, 0);
            } else if (GameState.getInstance().itemGrid.isActive()) {
                GameState.getInstance().itemGrid.moveLeft();
                this.applyFilter(this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().equipped : GameState.getInstance().altIndex, GameState.getInstance().itemGrid.getCellIndex());
            } else if (this.dialog.isActive()) {
                this.dialog.previous();
                this.applyFilter(GameState.getInstance().equippedItems, this.dialog.getIndex());
            }
            break;
        case 42:
            this.listPanel.commit();
            this.feedTab = this.listPanel.getIndex();
            // The feed tab is copied into GameState before openFeed. feedStep restarts at 0.
            GameState.getInstance().categoryIndex = this.feedTab;
            this.contentHeight = 0;
            this.resetState2();
            this.usePetSprite = true;
            this.drawNameField();
            break;
        case 45:
            if (GameState.getInstance().petMode) {
                if (this.listPanel.wrap) {
                    this.listPanel.commit();
                    this.menuChoice = (byte)this.listPanel.getIndex();
                    this.applyTabChange();
                    this.applyFilter(null, 0);
                } else if (GameState.getInstance().itemGrid.isActive()) {
                    GameState.getInstance().itemGrid.moveLeft();
                    this.applyFilter(GameState.getInstance().equipped, GameState.getInstance().itemGrid.getCellIndex());
                } else if (GameState.getInstance().petGrid != null && GameState.getInstance().petGrid.isActive()) {
                    GameState.getInstance().petGrid.moveLeft();
                    this.applyFilter(GameState.getInstance().pets, GameState.getInstance().petGrid.getCellIndex());
                }
            } else if (this.listPanel.wrap) {
                // Under petActive (a pet to feed chosen), the committed selection is overwritten and
                // menuChoice is always 1 (the consumables).
                if (GameState.getInstance().petActive) {
                    this.listPanel.commit();
                    this.menuChoice = (byte)this.listPanel.getIndex();
                    this.menuChoice = 1;
                    this.applyTabChange();
                    this.applyFilter(null, 0);
                } else {
                    this.listPanel.commit();
                    this.menuChoice = (byte)this.listPanel.getIndex();
                    this.applyTabChange();
                    this.applyFilter(null, 0);
                }
            } else if (GameState.getInstance().itemGrid.isActive()) {
                GameState.getInstance().itemGrid.moveLeft();
                this.setSelectedEntry(GameState.getInstance().equipped, GameState.getInstance().itemGrid.getCellIndex());
                this.applyFilter(this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().equipped : GameState.getInstance().altIndex, GameState.getInstance().itemGrid.getCellIndex());
            } else if (this.dialog.isActive()) {
                this.dialog.previous();
                this.applyFilter(GameState.getInstance().equippedItems, this.dialog.getIndex());
            }
            break;
        case 60:
            this.layoutRows(1, 0, 2);
            this.moveCursorBack();
            break;
        case 61:
            if (!this.dirty) {
                // The strip is made active before commit steps it back. The tab reloads only if the
                // index differs from feedTab.
                this.listPanel.wrap = true;
                this.listPanel.commit();
                if (this.feedTab != this.listPanel.getIndex()) {
                    this.feedTab = this.listPanel.getIndex();
                    this.applyFeedTab();
                }
            }
            break;
        case 63:
            this.listPanel.commit();
            this.updateState4();
            break;
        default:
            break;
        }

    }

    // Maps the chosen menu entry to its tab index and shows that tab.
    public void applyTabIndex() {
        // Choices map to tab indices 0→0, 1→3, 2→2 and 4→1. Choice 3, or any other value, leaves
        // tabIndex and the HUD unchanged.
        switch(this.menuChoice) {
        case 0:
            GameState.getInstance().tabIndex = 0;
            HudController.getInstance().setTab(GameState.getInstance().tabGroup, GameState.getInstance().tabIndex);
            break;
        case 1:
            GameState.getInstance().tabIndex = 3;
            HudController.getInstance().setTab(GameState.getInstance().tabGroup, GameState.getInstance().tabIndex);
            break;
        case 2:
            GameState.getInstance().tabIndex = 2;
            HudController.getInstance().setTab(GameState.getInstance().tabGroup, GameState.getInstance().tabIndex);
            break;
        case 4:
            GameState.getInstance().tabIndex = 1;
            HudController.getInstance().setTab(GameState.getInstance().tabGroup, GameState.getInstance().tabIndex);
            break;
        default:
            break;
        }

    }

    /**
     * Handles one forward step for the current menuMode. In most list modes the list panel takes
     * priority, then a focused choice panel, then an open dialog.
     */
    private void handleKeyAction() {
        switch(this.menuMode) {
        case -127:
            if(AppContext.scrolling) {
                // pageIndex can reach pageCount itself, not pageCount - 1. With pageCount 3 it stops
                // at 3.
                if(AppContext.pageIndex + 1 <= AppContext.pageCount) {
                    ++AppContext.pageIndex;
                }

                return;
            }

            if(GameState.getInstance().secondaryList != null && GameState.getInstance().secondaryList.isActive()) {
                GameState.getInstance().secondaryList.moveRight();
                return;
            }

            if(GameState.getInstance().primaryList != null && GameState.getInstance().primaryList.isActive()) {
                GameState.getInstance().primaryList.moveRight();
            }

            return;
        case -85:
            GameCanvas.getInstance().setMenuActive(true);
            // The id is passed as text, and the page is passed 1-based.
            HudController.getInstance().showMessage(new StringBuffer().append("").append(GameConfig.clientId).toString(), (short)(GameState.getInstance().pageNumber + 1));
            return;
        case -81:
            if(this.listPanel.wrap) {
                this.listPanel.moveRight();
                this.resetCache();
                return;
            }

            if(this.actionAnim.isActive()) {
                this.actionAnim.moveRight();
                return;
            }
            break;
        case -72:
        case -35:
            this.handleKey((byte)4);
            return;
        case -70:
            this.scrollPage((byte)4);
            return;
        case -55:
            // Keeps currentPage at maxScroll - 1 once it gets there, and pulls it back to that value
            // if it was already past. A maxScroll of 0 therefore sets it to -1.
            if(this.currentPage < this.maxScroll - 1) {
                this.currentPage = (short)(this.currentPage + 1);
                return;
            }

            this.currentPage = (short)(this.maxScroll - 1);
            return;
        case -48:
            this.resetState2();
            this.listPanel.moveRight();
            return;
        case -43:
            if(this.listPanel.wrap) {
                this.listPanel.moveRight();
            }

            if(GameState.getInstance().itemPanel.isActive()) {
                GameState.getInstance().itemPanel.moveRight();
            }

            if(GameState.getInstance().choicePanel.isActive()) {
                GameState.getInstance().choicePanel.moveRight();
            }

            this.resetSelection();
            this.handleOption(GameConfig.mode);
            return;
        case -42:
            if(this.hasMaterials) {
                // Tab states 1 and 2 are left as they are. State 0 moves to 4 and 3 moves to 0, while
                // 4 stays 4. flushInput runs in every case.
                if(this.tabState != 1 && this.tabState != 2) {
                    if(this.tabState == 0) {
                        this.tabState = 4;
                    } else if(this.tabState == 3) {
                        this.tabState = 0;
                    }
                }

                this.flushInput();
            } else if(this.listPanel.wrap) {
                this.listPanel.moveRight();
            }

            if(GameState.getInstance().choicePanel.isActive()) {
                GameState.getInstance().choicePanel.moveRight();
            }

            this.changeState((byte)3);
            return;
        case -39:
            if(GameState.getInstance().statPanel.visible) {
                GameState.getInstance().statPanel.hide();
            }

            if(this.listPanel.wrap) {
                this.listPanel.moveRight();
            }

            // If both the item panel and the choice panel are focused, both change calls run and the
            // state ends at 3.
            if(GameState.getInstance().itemPanel.isActive()) {
                GameState.getInstance().itemPanel.moveRight();
                this.changeState((byte)2);
            }

            if(GameState.getInstance().choicePanel.isActive()) {
                GameState.getInstance().choicePanel.moveRight();
                this.changeState((byte)3);
                return;
            }
            break;
        case -33:
        case -32:
        case -31:
            this.listPanel.moveRight();
            this.handleTabChange();
            return;
        case -29:
            if(GameState.getInstance().mainGrid.isActive()) {
                GameState.getInstance().mainGrid.moveRight();
                this.applyFilter(GameState.getInstance().equipTable, GameState.getInstance().mainGrid.getCellIndex());
                return;
            }

            if(GameState.getInstance().equipGrid.isActive()) {
                GameState.getInstance().equipGrid.moveRight();
                this.applyFilter(GameState.getInstance().upgradeTable, GameState.getInstance().equipGrid.getCellIndex());
                return;
            }
            break;
        case -11:
            if(this.listPanel.wrap) {
                this.listPanel.getIndex();
                this.listPanel.moveRight();
                this.applyFilter(null, 0);
                byte index = this.listPanel.getIndex();
                // The choice panel count is only set for a positive slot id. A zero or negative id
                // keeps the previous count.
                if(GameState.slotItemIds[index] > 0) {
                    GameState.getInstance().choicePanel.setCount(GameState.slotItemIds[index]);
                }

                this.loadItemGroup((int)index);
                return;
            }

            if(GameState.getInstance().choicePanel.isActive()) {
                GameState.getInstance().choicePanel.moveRight();
                this.applyFilter((Hashtable)GameState.getInstance().labelMap.get(new Integer(this.listPanel.getIndex())), GameState.getInstance().choicePanel.getCellIndex());
                getInstance().selectEntry((Hashtable)GameState.getInstance().labelMap.get(new Integer(this.listPanel.getIndex())), GameState.getInstance().choicePanel.getCellIndex());
                return;
            }
            break;
        case -7:
            this.listPanel.moveRight();
            this.feedTab = this.listPanel.getIndex();
            this.clearStates();
            getInstance().updateState();
            return;
        case -6:
            this.dialog.reset();
            return;
        case 9:
            if(this.subMode == 1) {
                ++this.menuChoice;
                this.firstFrame = false;
                // Caps menuChoice at 4. Further presses still clear firstFrame and reapply the refresh
                // mode.
                if(this.menuChoice > 4) {
                    this.menuChoice = 4;
                }

                this.applyTabIndex();
                return;
            }

            if(this.subMode == 0) {
                byte offset = this.detailOffset;
                DialogManager.getInstance();
                // Caps detailOffset at 5.
                if(offset < 6 - 1) {
                    ++this.detailOffset;
                }
            } else if(this.subMode == 2) {
                this.scrollPage((byte)4);
                return;
            }
            break;
        case 10:
            if(this.menuState != 0) {
                return;
            }

            if(this.listPanel.wrap) {
                this.listPanel.moveRight();
                byte index = this.listPanel.getIndex();
                if(this.menuChoice != index) {
                    this.menuChoice = (byte)index;
                    this.applyTabChange();
                    this.applyFilter(null, 0);
                }

                return;
            }

            if(GameState.getInstance().itemGrid.isActive()) {
                GameState.getInstance().itemGrid.moveRight();
                this.applyFilter(this.menuMode != -35 && this.menuMode != -72?GameState.getInstance().equipped:GameState.getInstance().altIndex, GameState.getInstance().itemGrid.getCellIndex());
                return;
            }

            if(this.dialog.isOpen()) {
                byte previousValue = this.dialog.getIndex();
                this.dialog.reset();
                this.applyFilter(GameState.getInstance().equippedItems, this.dialog.getIndex());
                if(this.dialog.getIndex() == previousValue) {
                    return;
                }
            }
            break;
        case 11:
            this.animator.moveRight();
            this.animator.showCellHint();
            return;
        case 35:
            this.resetState2();
            this.listPanel.moveRight();
            return;
        case 36:
            if(this.listPanel.wrap) {
                if(GameState.getInstance().petActive) {
                    byte previous = this.listPanel.getIndex();
                    this.listPanel.moveRight();
                    byte current = this.listPanel.getIndex();
                    // Refiltering only happens when moveNext actually changed the index, so a press
                    // that leaves the selection in place keeps the current filter.
                    if(previous != current) {
                        this.menuChoice = (byte)current;
                        this.menuChoice = 5;
                        this.applyTabChange();
                        this.applyFilter(null, 0);
                    }

                    return;
                }

                byte previous = this.listPanel.getIndex();
                this.listPanel.moveRight();
                byte current = this.listPanel.getIndex();
                if(previous != current) {
                    this.menuChoice = (byte)current;
                    this.applyTabChange();
                    this.applyFilter(null, 0);
                }

                return;
            }

            if(GameState.getInstance().itemGrid.isActive()) {
                GameState.getInstance().itemGrid.moveRight();
                this.applyFilter(this.menuMode != -35 && this.menuMode != -72?GameState.getInstance().equipped:GameState.getInstance().altIndex, GameState.getInstance().itemGrid.getCellIndex());
                return;
            }

            if(this.dialog.isOpen()) {
                this.dialog.reset();
                this.applyFilter(GameState.getInstance().equippedItems, this.dialog.getIndex());
                return;
            }
            break;
        case 37:
        case 38:
            if(this.listPanel.wrap) {
                byte previous = this.listPanel.getIndex();
                this.listPanel.moveRight();
                byte current = this.listPanel.getIndex();
                if(previous != current) {
                    this.menuChoice = (byte)current;
                    this.applyTabChange();
                    this.applyFilter(null, 0);
                }

                return;
            }

            if(GameState.getInstance().itemGrid.isActive()) {
                GameState.getInstance().itemGrid.moveRight();
                this.applyFilter(this.menuMode != -35 && this.menuMode != -72?GameState.getInstance().equipped:GameState.getInstance().altIndex, GameState.getInstance().itemGrid.getCellIndex());
                return;
            }

            if(this.dialog.isOpen()) {
                this.dialog.reset();
                this.applyFilter(GameState.getInstance().equippedItems, this.dialog.getIndex());
                return;
            }
            break;
        case 39:
            // Unlike modes 37 and 38, this reapplies the tab and filter even when the index is
            // unchanged. While blocked, the press falls through to the choice panel and the dialog
            // instead.
            if(this.listPanel.wrap && !this.blocked) {
                this.listPanel.moveRight();
                this.menuChoice = (byte)this.listPanel.getIndex();
                this.applyTabChange();
                this.applyFilter(null, 0);
                return;
            }

            if(GameState.getInstance().itemGrid.isActive()) {
                GameState.getInstance().itemGrid.moveRight();
                this.applyFilter(this.menuMode != -35 && this.menuMode != -72?GameState.getInstance().equipped:GameState.getInstance().altIndex, GameState.getInstance().itemGrid.getCellIndex());
                return;
            }

            if(this.dialog.isOpen()) {
                this.dialog.reset();
                this.applyFilter(GameState.getInstance().equippedItems, this.dialog.getIndex());
                return;
            }
            break;
        case 42:
            this.listPanel.moveRight();
            this.feedTab = this.listPanel.getIndex();
            GameState.getInstance().categoryIndex = this.feedTab;
            this.dragOffset = 0;
            this.resetState2();
            this.itemUsed = true;
            this.drawNameField();
            return;
        case 45:
            if(GameState.getInstance().petMode) {
                if(this.listPanel.wrap) {
                    byte previous = this.listPanel.getIndex();
                    this.listPanel.moveRight();
                    byte current = this.listPanel.getIndex();
                    if(previous != current) {
                        this.menuChoice = (byte)current;
                        this.applyTabChange();
                        this.applyFilter(null, 0);
                    }

                    return;
                }

                if(GameState.getInstance().itemGrid.isActive()) {
                    GameState.getInstance().itemGrid.moveRight();
                    this.applyFilter(GameState.getInstance().equipped, GameState.getInstance().itemGrid.getCellIndex());
                    return;
                }

                // petGrid is null-checked here, unlike choicePanel.
                if(GameState.getInstance().petGrid != null && GameState.getInstance().petGrid.isActive()) {
                    GameState.getInstance().petGrid.moveRight();
                    this.applyFilter(GameState.getInstance().pets, GameState.getInstance().petGrid.getCellIndex());
                }

                return;
            }

            if(this.listPanel.wrap) {
                byte previous = this.listPanel.getIndex();
                this.listPanel.moveRight();
                byte current = this.listPanel.getIndex();
                if(previous != current) {
                    this.menuChoice = (byte)current;
                    this.applyTabChange();
                    this.applyFilter(null, 0);
                }

                return;
            }

            if(GameState.getInstance().itemGrid.isActive()) {
                GameState.getInstance().itemGrid.moveRight();
                this.setSelectedEntry(GameState.getInstance().equipped, GameState.getInstance().itemGrid.getCellIndex());
                this.applyFilter(this.menuMode != -35 && this.menuMode != -72?GameState.getInstance().equipped:GameState.getInstance().altIndex, GameState.getInstance().itemGrid.getCellIndex());
                return;
            }

            if(this.dialog.isOpen()) {
                this.dialog.reset();
                this.applyFilter(GameState.getInstance().equippedItems, this.dialog.getIndex());
                return;
            }
            break;
        case 60:
            this.layoutRows(1, 0, 2);
            this.moveCursorForward();
            return;
        case 61:
            // Only acts while not dirty. The list is re-enabled first so moveNext applies, and the
            // refresh runs only when the tab index really changed.
            if(!this.dirty) {
                this.listPanel.wrap = true;
                this.listPanel.moveRight();
                if(this.feedTab != this.listPanel.getIndex()) {
                    this.feedTab = this.listPanel.getIndex();
                    this.applyFeedTab();
                    return;
                }
            }
            break;
        case 63:
            this.listPanel.moveRight();
            this.updateState4();
        }

    }

    /**
     * Only mode -44 uses this. A negative dragOffset maps to -4, 2 or more maps to 2, and 0 or 1
     * maps to 0. Nothing changes without a selected item.
     */
    private void updateDragState() {
        switch(this.menuMode) {
        case -44:
            if(GameState.getInstance().selectedItem == null) {
                return;
            }

            // While a sub-state is active with no field values and a positive scroll, the drag state
            // is left untouched.
            if(this.menuState != 0 && this.fieldValues == null && this.scrollOffset > 0) {
                return;
            }

            if(this.dragOffset < 0) {
                this.dragState = -4;
                return;
            }

            if(this.dragOffset >= 2) {
                this.dragState = 2;
                return;
            }

            this.dragState = 0;
        default:
        }
    }

    /**
     * In mode -44 this forces dragState 4 and rewinds scrolling to the top. A selected item is
     * required, and so is menuState 0 or non-null field values.
     */
    private void resetDragState() {
        switch(this.menuMode) {
        case -44:
            if(GameState.getInstance().selectedItem == null) {
                return;
            }

            if(this.menuState != 0 && this.fieldValues == null) {
                return;
            }

            this.dragState = 4;
            this.scrollOffset = 0;
        default:
        }
    }

    private void handleNoOpKey() {
        switch(this.menuMode) {
        default:
        }
    }

    public void rotateLeft() {
        switch(this.menuMode) {
        case 10:
        case 36:
        case 37:
        case 38:
        case 39:
        case 45:
            if(GameState.getInstance().currentMenu != null) {
                // Maps style to size mode as 1 to 4, 2 to 3, 3 to 1 and 4 to 2. This is the inverse of
                // rotateRight's mapping, so a left step followed by a right step restores the mode.
                switch(GameState.getInstance().currentMenu.extraValue) {
                case 1:
                    StatPanel.sizeMode = 4;
                    break;
                case 2:
                    StatPanel.sizeMode = 3;
                    break;
                case 3:
                    StatPanel.sizeMode = 1;
                    break;
                case 4:
                    StatPanel.sizeMode = 2;
                }

                // A style outside 1 to 4 leaves StatPanel.sizeMode as it was, so that earlier value is
                // applied again.
                GameState.getInstance().currentMenu.setState((byte)0, (byte)StatPanel.sizeMode, (byte)1);
            }
        default:
        }
    }

    public void rotateRight() {
        switch(this.menuMode) {
        case 10:
        case 36:
        case 37:
        case 38:
        case 39:
        case 45:
            if(GameState.getInstance().currentMenu == null || GameState.getInstance().currentMenu == null) {
                return;
            }

            // Maps style to size mode as 1 to 3, 2 to 4, 3 to 2 and 4 to 1, which undoes rotateLeft's
            // mapping.
            switch(GameState.getInstance().currentMenu.extraValue) {
            case 1:
                StatPanel.sizeMode = 3;
                break;
            case 2:
                StatPanel.sizeMode = 4;
                break;
            case 3:
                StatPanel.sizeMode = 2;
                break;
            case 4:
                StatPanel.sizeMode = 1;
            }

            GameState.getInstance().currentMenu.setState((byte)0, (byte)StatPanel.sizeMode, (byte)1);
        default:
        }
    }

    private void handleNoOpRelease() {
        switch(this.menuMode) {
        default:
        }
    }

    /**
     * Steps the value of the focused section back by one, wrapping from 0 to the last index of its
     * label table. levelIndex uses menuLabels, dressIndex uses rowLabels and the rest use
     * itemLabels. The section is saved afterwards in every case.
     */
    private void moveCursorBack() {
        switch(this.focusedSection) {
        case 0:
            if(this.levelIndex > 0) {
                --this.levelIndex;
                break;
            }

            this.levelIndex = (byte)(AppState.levelLabels.length - 1);
            break;
        case 1:
            if(this.flagSound > 0) {
                --this.flagSound;
                break;
            }

            this.flagSound = (byte)(AppState.onOffLabels.length - 1);
            break;
        case 2:
            if(this.feedIndex > 0) {
                --this.feedIndex;
                break;
            }

            this.feedIndex = (byte)(AppState.onOffLabels.length - 1);
            break;
        case 3:
            if(this.bathIndex > 0) {
                --this.bathIndex;
                break;
            }

            this.bathIndex = (byte)(AppState.onOffLabels.length - 1);
            break;
        case 4:
            if(this.flagShowHint > 0) {
                --this.flagShowHint;
                break;
            }

            this.flagShowHint = (byte)(AppState.onOffLabels.length - 1);
            break;
        case 5:
            if(this.dressIndex > 0) {
                --this.dressIndex;
                break;
            }

            this.dressIndex = (byte)(AppState.dressLabels.length - 1);
            break;
        case 6:
            if(this.flagVibrate > 0) {
                --this.flagVibrate;
                break;
            }

            this.flagVibrate = (byte)(AppState.onOffLabels.length - 1);
            break;
        case 7:
            if(this.equipIndex > 0) {
                --this.equipIndex;
                break;
            }

            this.equipIndex = (byte)(AppState.onOffLabels.length - 1);
            break;
        case 8:
            // gridRow does not wrap. It moves in steps of 2 and stops at 2, so from 3 it goes
            // straight to 2.
            if(this.gridRow > 2) {
                this.gridRow = (byte)(this.gridRow - 2);
                break;
            }

            this.gridRow = 2;
            break;
        case 9:
            if(this.langIndex > 0) {
                --this.langIndex;
            } else {
                this.langIndex = (byte)(AppState.onOffLabels.length - 1);
            }

            // Landing on index 1 switches to state 7 and asks the user to confirm before continuing.
            if(this.langIndex == 1) {
                GameState2.getInstance().setState((byte)7);
                DialogManager.getInstance().show((byte)60, "关闭该功能会给您带来不便，确定此操作吗？", (byte)2);
            }
        }

        this.saveCursorPositions();
    }

    private void moveCursorForward() {
        switch(this.focusedSection) {
        case 0:
            ++this.levelIndex;
            if(this.levelIndex > AppState.levelLabels.length - 1) {
                this.levelIndex = 0;
            }
            break;
        case 1:
            ++this.flagSound;
            if(this.flagSound > AppState.onOffLabels.length - 1) {
                this.flagSound = 0;
            }
            break;
        case 2:
            if(this.feedIndex > 0) {
                --this.feedIndex;
                break;
            }

            this.feedIndex = (byte)(AppState.onOffLabels.length - 1);
            break;
        case 3:
            if(this.bathIndex > 0) {
                --this.bathIndex;
                break;
            }

            this.bathIndex = (byte)(AppState.onOffLabels.length - 1);
            break;
        case 4:
            if(this.flagShowHint > 0) {
                --this.flagShowHint;
                break;
            }

            this.flagShowHint = (byte)(AppState.onOffLabels.length - 1);
            break;
        case 5:
            ++this.dressIndex;
            if(this.dressIndex > AppState.dressLabels.length - 1) {
                this.dressIndex = 0;
            }
            break;
        case 6:
            ++this.flagVibrate;
            if(this.flagVibrate > AppState.onOffLabels.length - 1) {
                this.flagVibrate = 0;
            }
            break;
        case 7:
            ++this.equipIndex;
            if(this.equipIndex > AppState.onOffLabels.length - 1) {
                this.equipIndex = 0;
            }
            break;
        case 8:
            // gridRow moves up in steps of 2 and is clamped at 6 rather than wrapping. From 5 it
            // gives 6.
            this.gridRow = (byte)(this.gridRow + 2);
            if(this.gridRow > 6) {
                this.gridRow = 6;
            }
            break;
        case 9:
            ++this.langIndex;
            if(this.langIndex > AppState.onOffLabels.length - 1) {
                this.langIndex = 0;
            }

            // Landing on index 1 switches to state 7 and asks the user to confirm, as when stepping
            // back.
            if(this.langIndex == 1) {
                GameState2.getInstance().setState((byte)7);
                DialogManager.getInstance().show((byte)60, "关闭该功能会给您带来不便，确定此操作吗？", (byte)2);
            }
        }

        this.saveCursorPositions();
    }

    /**
     * Stores every index plus one, so stored values are 1-based. The slot order differs from the
     * focusedSection numbering: levelIndex (section 0) goes to slot 6. The array needs at least 10
     * slots.
     */
    void saveCursorPositions() {
        this.cursorPositions[0] = (byte)(this.flagSound + 1);
        this.cursorPositions[1] = (byte)(this.feedIndex + 1);
        this.cursorPositions[2] = (byte)(this.bathIndex + 1);
        this.cursorPositions[3] = (byte)(this.flagShowHint + 1);
        this.cursorPositions[4] = (byte)(this.flagVibrate + 1);
        this.cursorPositions[5] = (byte)(this.equipIndex + 1);
        this.cursorPositions[6] = (byte)(this.levelIndex + 1);
        this.cursorPositions[7] = (byte)(this.dressIndex + 1);
        this.cursorPositions[8] = (byte)(this.gridRow + 1);
        this.cursorPositions[9] = (byte)(this.langIndex + 1);
    }

    /**
     * Opens the menu on tab 0. The layout has to exist before its cells are measured below.
     */
    public void initMenu() {
        this.subMode = 0;
        this.feedTab = 0;
        this.cachedOptions = ResourceIds.tabLabels;
        this.listPanel.setup((short)4, (short)38, (short)ResourceIds.tabWidth, (short)22, this.cachedOptions, this.feedTab);
        this.listPanel.wrap = true;
        // Must run before layout.getCell, which reads the grid this builds.
        this.initLayout2();
        this.panelWidth = this.layout.getCell(2, 1).getWidth() - 40;
        // feedTab was set to 0 just above, so the item list is always laid out here.
        if(this.feedTab == 0) {
            this.layoutItemList();
        }

        GameState.getInstance().currentMenu = Avatar.player.buildPanel();
        GameState.getInstance().currentMenu.setState((byte)0, GameState.getInstance().currentMenu.extraValue, (byte)1);
        this.layoutRows(1, 100, 2);
    }

    private void layoutItemList() {
        this.resetState2();
        // This only ever sets the flag. A later call on a taller screen leaves it true.
        if(GameConfig.mp < 290) {
            this.compactLayout = true;
        }

        this.buildInfoText(0);
        // The bracketed term reduces to titleWidth + 112, so this is mp - top - titleWidth - 158.
        // For example, mp 320, top 38 and titleWidth 20 give 104 pixels, and with lineHeight 20 that
        // makes (104 - 4) / 20 = 5 visible rows.
        int listHeight = GameConfig.mp - this.listPanel.bottom - 34 - (this.listPanel.bottom + GameConfig.titleWidth + 110 + 2 - this.listPanel.bottom) - 10 - 2;
        if(this.compactLayout) {
            this.visibleRows = (byte)((GameConfig.mp - this.listPanel.bottom - 34 - GameConfig.fontHeight) / GameConfig.fontHeight);
        } else {
            this.visibleRows = (byte)((listHeight - 4) / GameConfig.fontHeight);
        }

        // fieldValues must be non-null by now, or reading its length throws.
        this.itemCount = (short)this.fieldValues.length;
        this.boxX = 24;
        this.boxY = (short)(this.listPanel.bottom + 8);
        // Half the screen width minus the title width, the 24 pixel left inset and a 4 pixel gap.
        // For example, hp 240 and titleWidth 20 give 120 - 20 - 28 = 72.
        this.boxWidth = (short)((GameConfig.hp >> 1) - GameConfig.titleWidth - this.boxX - 4);
        // The backdrop height is read before drawPanel below. Any height under 105 is raised to 113,
        // otherwise height + 8 is used. After the minus 10 the box is 103 pixels tall, or height -
        // 2: a height of 120 gives 118.
        this.boxHeight = (short)(105 > Dialog.getInstance().dialogHeight?113:Dialog.getInstance().dialogHeight + 8);
        this.boxHeight -= 10;
        Dialog.getInstance().showDialog(ResourceIds.infoTitle, this.getBornEvent, this.boxX + this.boxWidth + 2, this.boxY + 2);
        int textHeight = GameConfig.mp - this.listPanel.bottom - 34 - (this.listPanel.bottom + GameConfig.titleWidth + 110 + 2 - this.listPanel.bottom) - 10 - 2;
        // The info text starts right under the box, and it gets the same height that listHeight
        // computes.
        int textTop = this.boxY + this.boxHeight;
        if(this.compactLayout) {
            this.infoBox = new ScrollBar(this.infoText, this.boxX + this.boxWidth, this.boxY, GameConfig.hp - this.boxX - this.boxWidth - 10, this.visibleRows * GameConfig.fontHeight, 5030371, (byte)0);
        } else {
            this.infoBox = new ScrollBar(this.infoText, this.layout.getCell(2, 1).getX() + 20 + 2, textTop + 8, this.layout.getCell(2, 1).getWidth() - 40, textHeight, 5030371, (byte)0);
        }
    }

    private void layoutDetailList() {
        this.resetState2();
        this.buildInfoText(1);
        this.visibleRows = (byte)((GameConfig.mp - this.listPanel.bottom - 34) / GameConfig.fontHeight);
        this.itemCount = (short)this.fieldValues.length;
        this.infoBox = new ScrollBar(this.infoText, this.layout.getCell(2, 1).getX() + 20, this.listPanel.bottom, this.layout.getCell(2, 1).getWidth() - 40, GameConfig.mp - this.listPanel.bottom - 34, 5030371, (byte)0);
        this.layoutRows(1, 100, 2);
    }

    /**
     * Rebuilds the entry list, then sizes the visible rows under a one-line header. Rows are laid
     * out only when there is at least one entry.
     */
    public void loadItemList() {
        this.resetState2();
        this.itemCount = 0;
        this.buildItemEntries();
        if(GameState.getInstance().entries != null && !GameState.getInstance().entries.isEmpty()) {
            // The byte cast keeps only the low 8 bits of the count. 130 entries become -126, so
            // itemCount is then not positive and layoutRows is skipped.
            this.itemCount = (short)(byte)GameState.getInstance().entries.size();
        }

        this.contentTop = this.listPanel.bottom + GameConfig.fontHeight + 4;
        // Rows fit below a header line plus a 4 pixel gap. For example, top 38, lineHeight 20 and mp
        // 320 give contentTop 62 and (320 - 62 - 34) / 20 = 11 rows.
        this.visibleRows = (byte)((GameConfig.mp - this.contentTop - 34) / GameConfig.fontHeight);
        if(this.itemCount > 0) {
            this.layoutRows(1, 7, 2);
        }
    }

    /**
     * Replaces the shared entry list on each call. Entries go in a fixed order: kind 1 rows first,
     * then kind 2 rows, then at most one kind 3 row. Index positions in the list depend on this
     * order.
     */
    private void buildItemEntries() {
        GameState.getInstance().entries = new Vector();
        // Each names row needs at least two columns. The values array needs at least as many rows as
        // the names array, since only column 1 of each values row is read.
        if(Avatar.player.hairNames != null && !Avatar.player.hairNames.equals("") && Avatar.player.hairValues != null) {
            // A length above 127 wraps in the byte cast, and a negative count adds nothing.
            this.itemEntryCount = (byte)Avatar.player.hairNames.length;

            for(int i = 0; i < this.itemEntryCount; ++i) {
                ItemInfo entry = new ItemInfo();
                entry.title = Avatar.player.hairNames[i][0];
                entry.url = Avatar.player.hairNames[i][1];
                entry.code = Avatar.player.hairValues[i][1];
                entry.kind = 1;
                GameState.getInstance().entries.addElement(entry);
            }
        }

        if(Avatar.player.faceNames != null && !Avatar.player.faceNames.equals("") && Avatar.player.faceValues != null) {
            this.skillEntryCount = (byte)Avatar.player.faceNames.length;

            for(int i = 0; i < this.skillEntryCount; ++i) {
                ItemInfo entry = new ItemInfo();
                entry.title = Avatar.player.faceNames[i][0];
                entry.url = Avatar.player.faceNames[i][1];
                entry.code = Avatar.player.faceValues[i][1];
                entry.kind = 2;
                GameState.getInstance().entries.addElement(entry);
            }
        }

        // Only added for a positive count. Its url is the name with the count appended: name "x"
        // with count 3 gives "x3".
        if(GameState.getInstance().extraCount > 0) {
            ItemInfo entry = new ItemInfo();
            entry.title = Avatar.player.extraName;
            entry.url = Avatar.player.extraName + GameState.getInstance().extraCount;
            entry.code = GameState.getInstance().extraCount;
            entry.kind = 3;
            GameState.getInstance().entries.addElement(entry);
        }

    }

    private void layoutCardDetails() {
        this.buildInfoText(2);
        this.infoBox = new ScrollBar(this.infoText, this.layout.getCell(2, 1).getX() + 20, this.listPanel.bottom, this.layout.getCell(2, 1).getWidth() - 40, GameConfig.mp - this.listPanel.bottom - 34, 5030371, (byte)0);
    }

    /**
     * Paints the body of the current tab. feedTab is refreshed here from listPanel, so updateState
     * acts on the tab seen at the last paint.
     */
    private void paintState(Graphics graphics2) {
        drawTitledPanel(graphics2, ResourceIds.panelTitle);
        this.feedTab = this.listPanel.getIndex();
        int x2 = this.layout.getCell(2, 1).getWidth() + 20;
        int y2 = this.layout.getCell(2, 1).getHeight() - 40;
        // The row window is reset on every paint, so tab 3 always lists from its first row.
        this.scrollOffset3 = 0;
        if(this.feedTab == 0) {
            int x3 = 10 + 7;
            int y3 = 38;
            int frameWidth = GameConfig.hp - 2 * x3;
            GameCanvas.getInstance().drawFrame(x3, y3 + 22 - 1, frameWidth, this.boxHeight + 12);
            ViewFactory.drawPanel(this.boxX + 2, this.boxY + 2, this.boxWidth - 6, this.boxHeight - 8, new int[]{396561}, true);
            if(Avatar.player.visible) {
                // The avatar is centred horizontally and drawn three quarters of the way down the box.
                // For a boxHeight of 80 that is 40 + 20 = 60, minus 2.
                GameState.getInstance().currentMenu.draw(graphics2, this.boxX + (this.boxWidth >> 1), this.boxY - 2 + ((this.boxHeight >> 1) + (this.boxHeight >> 2)));
            }

            if(this.compactLayout) {
                for(int y4 = 0; y4 < this.visibleRows; ++y4) {
                    // Row backgrounds alternate by parity, so even and odd rows get different colours.
                    ViewFactory.drawPanel(this.boxX + this.boxWidth, this.boxY + y4 * GameConfig.fontHeight, GameConfig.hp - this.boxX - this.boxWidth - 10, GameConfig.fontHeight, new int[]{y4 % 2 == 0?16314576:15195580}, true);
                }

                this.infoBox.paint(graphics2);
            } else {
                Dialog.getInstance().draw(graphics2);
                int y5 = this.boxY + this.boxHeight + 8;
                // The yOffset terms cancel, leaving mp - yOffset - titleWidth - 158. With mp 320,
                // yOffset 40 and titleWidth 12 that is 110, and the frame is drawn 118 tall.
                int frameHeight = GameConfig.mp - this.listPanel.bottom - 34 - (this.listPanel.bottom + GameConfig.titleWidth + 110 + 2 - this.listPanel.bottom) - 10 - 2;
                GameCanvas.getInstance().drawFrame(x3, y5, frameWidth, frameHeight + 8);
                this.infoBox.paint(graphics2);
            }
        } else if(this.feedTab == 1) {
            ViewFactory.setClip(x2, this.listPanel.bottom + 10 - 2, this.layout.getCell(2, 1).getHeight() - 40, GameConfig.mp - this.listPanel.bottom - 34 - 2);
            ViewFactory.setClip(0, 0, GameConfig.hp, GameConfig.mp);
            this.infoBox.paint(graphics2);
        } else if(this.feedTab == 2 || this.feedTab == 4) {
            this.infoBox.paint(graphics2);
        } else if(this.feedTab == 3) {
            int x4 = 20;
            int y6 = this.listPanel.bottom + GameConfig.fontHeight + 4;
            int x5 = 10 + (GameConfig.hp - 20) - 10 - (GameConfig.titleWidth << 2);
            // With no item rows, the header bar is skipped as well and nothing is drawn for this tab.
            if(GameState.getInstance().entries == null || GameState.getInstance().entries.isEmpty()) {
                return;
            }

            ViewFactory.drawPanel(10, this.listPanel.bottom + 1, GameConfig.hp - 20, GameConfig.fontHeight + 4, new int[]{138533}, true);
            ViewFactory.drawString(ResourceIds.nameHeader, 20, this.listPanel.bottom + 3, 5030371, 20);
            ViewFactory.drawString(ResourceIds.valueHeader, 10 + (GameConfig.hp - 20) - 10, this.listPanel.bottom + 3, 5030371, 24);
            this.drawRows(graphics2, this.menuMode, GameState.getInstance().entries, (short)x4, (short)y6, this.selectedIndex, this.scrollOffset3, this.visibleRows);
        }

    }

    /**
     * Clears tab 4 state, then rebuilds the scroll box from infoText. Its x, third argument and
     * height match the tab 1 clip values in paintState, so keep them in step.
     */
    private void createPopup() {
        this.buildInfoText((short)4);
        this.infoBox = new ScrollBar(this.infoText, this.layout.getCell(2, 1).getWidth() + 20, this.listPanel.bottom, this.layout.getCell(2, 1).getHeight() - 40, GameConfig.mp - this.listPanel.bottom - 34, 5030371, (byte)0);
    }

    /**
     * Draws one row with a wrapped title on the left and a right-aligned number. Both columns are
     * pulled left by the scroll bar width while the bar is shown.
     */
    public void drawDuration(Graphics graphics2, ItemInfo item, short x, short y2, short selectedIndex, short currentIndex) {
        if(GameCanvas.getInstance().barVisible) {
            this.scrollOffset2 = (int)ScrollBar.barWidth;
        } else {
            this.scrollOffset2 = 0;
        }

        int x2 = GameConfig.hp - 20 >> 1;
        int x3 = 10 + (GameConfig.hp - 20) - 10 - this.scrollOffset2;
        String title = item.title;
        byte kind = item.kind;
        int code = item.code;
        int displayCode;
        // For kinds 1 to 3 the code is divided by 1000 with truncation, and a suffix is added. For
        // example, 45999 shows as 45. Other kinds show the raw code with no suffix.
        if(kind != 1 && kind != 2 && kind != 3) {
            displayCode = code;
        } else {
            displayCode = code / 1000;
        }

        String suffix = kind != 1 && kind != 2 && kind != 3?"":"\u79d2";
        int rowColor = 14676129;
        boolean selected = currentIndex == selectedIndex;
        AppContext.drawAligned(title, x, y2, x2, rowColor, 1, selected);
        int rightColor = 14676129;
        ViewFactory.drawString(new StringBuffer().append(displayCode).append(suffix).toString(), x3, y2, rightColor, 24);
    }

    /**
     * A null list counts as zero items. The visible rows are whatever fits between contentTop and a
     * 34 px bottom margin. For example, with spacing 30, fontHeight 16 and mp 320, contentTop is 50
     * and (320 - 50 - 34) / 16 = 14 rows.
     */
    public void setList(Vector entries, int yOffset2, int spacing) {
        this.resetState2();
        short count = 0;
        if(entries != null) {
            count = (short)entries.size();
        }

        this.itemCount = count;
        this.contentTop = spacing + GameConfig.fontHeight + 4;
        this.visibleRows = (byte)((GameConfig.mp - this.contentTop - 34) / GameConfig.fontHeight);
    }

    /**
     * Each tab has its own layout step. Values outside 0 to 4 leave the state unchanged.
     */
    public void updateState() {
        if(this.feedTab == 0) {
            this.layoutItemList();
        } else if(this.feedTab == 1) {
            this.layoutDetailList();
        } else if(this.feedTab == 2) {
            this.layoutCardDetails();
        } else if(this.feedTab == 3) {
            this.loadItemList();
        } else if(this.feedTab == 4) {
            this.createPopup();
        }

    }

    /**
     * Tab 3 state is not cleared here.
     */
    public void clearStates() {
        this.buildInfoText((short)1);
        this.buildInfoText((short)0);
        this.buildInfoText((short)2);
        this.buildInfoText((short)4);
    }

    /**
     * Only the last panelHeight assignment, 90, feeds the geometry below. With fontHeight 16 and mp
     * 320, panelY = 320 - (32 + 90 + 31) = 167. yBottom always lies 54 below yTop.
     */
    private void layoutButtons() {
        this.panelHeight = 60;
        this.rowHeight = 23;
        this.panelHeight = 90;
        this.panelY = (short)(GameConfig.mp - (GameConfig.fontHeight * 2 + this.panelHeight + 31));
        this.xLeft = (short)((GameConfig.hp - 46) / 2);
        this.yTop = (short)(GameConfig.fontHeight + 3 + (this.panelHeight - 54) / 2);
        this.xMid = (short)((GameConfig.hp - 36) / 2 - 50);
        this.xButton = (short)((GameConfig.hp + 36) / 2 + 30);
        this.yMid = (short)(GameConfig.fontHeight + 3 + (this.panelHeight - 84) / 2);
        this.xRight = (short)((GameConfig.hp - 57 - 2) / 2);
        this.yBottom = (short)(this.yTop + 54);
        this.setTitlePosition((short)(GameConfig.fontHeight * 2 + 3 + this.panelHeight + 36), this.panelY);
    }

    /**
     * Identical to layoutButtons except that the title sits 15 px lower.
     */
    private void layoutButtonsAlt() {
        this.panelHeight = 60;
        this.rowHeight = 23;
        this.panelHeight = 90;
        this.panelY = (short)(GameConfig.mp - (GameConfig.fontHeight * 2 + this.panelHeight + 31));
        this.xLeft = (short)((GameConfig.hp - 46) / 2);
        this.yTop = (short)(GameConfig.fontHeight + 3 + (this.panelHeight - 54) / 2);
        this.xMid = (short)((GameConfig.hp - 36) / 2 - 50);
        this.xButton = (short)((GameConfig.hp + 36) / 2 + 30);
        this.yMid = (short)(GameConfig.fontHeight + 3 + (this.panelHeight - 84) / 2);
        this.xRight = (short)((GameConfig.hp - 57 - 2) / 2);
        this.yBottom = (short)(this.yTop + 54);
        this.setTitlePosition((short)(GameConfig.fontHeight * 2 + 3 + this.panelHeight + 36 + 15), this.panelY);
    }

    /**
     * Each choice opens its view in Context and then switches state with the matching title.
     * Choices 1 to 5 clear the selected command first.
     */
    private void applyTabChange() {
        switch(this.menuChoice) {
        case 0:
            GameCanvas.getInstance().setMenuActive(true);
            HudController.getInstance().openBag((byte)1, (byte)0, 0);
            this.changeState((byte)10, this.menuItems2[0]);
            break;
        case 1:
            GameState.getInstance().selectedCommand = -1;
            GameCanvas.getInstance().setMenuActive(true);
            HudController.getInstance().openStatus((byte)1, (byte)0, 0);
            this.changeState((byte)36, this.menuItems2[1]);
            break;
        case 2:
            GameState.getInstance().selectedCommand = -1;
            GameCanvas.getInstance().setMenuActive(true);
            HudController.getInstance().openEquip((byte)1, (byte)0, 0);
            this.changeState((byte)37, this.menuItems2[2]);
            break;
        case 3:
            GameState.getInstance().selectedCommand = -1;
            GameCanvas.getInstance().setMenuActive(true);
            HudController.getInstance().openSkills((byte)1, (byte)0, 0);
            this.changeState((byte)38, this.menuItems2[3]);
            break;
        case 4:
            GameState.getInstance().selectedCommand = -1;
            GameCanvas.getInstance().setMenuActive(true);
            HudController.getInstance().openTeam((byte)1, (byte)0, 0, -1, (byte)0);
            this.changeState((byte)39, this.menuItems2[4]);
            break;
        case 5:
            GameState.getInstance().selectedCommand = -1;
            GameCanvas.getInstance().setMenuActive(true);
            HudController.getInstance().sendItemOperation((byte)1, (byte)-1, -1, 0, "");
            this.changeState((byte)45, this.menuItems2[4]);
        }

        // A pending reset runs after the choice and opens prompt 9 over it. Clearing the pending
        // data and the flag makes this happen only once.
        if(GameState.getInstance().pendingReset) {
            GameCanvas.getInstance().setMenuActive(true);
            HudController.getInstance().sendItemOperation((byte)9, (byte)0, 0, 0, "");
            GameState.getInstance().pendingItem = null;
            GameState.getInstance().pendingList = null;
            GameState.getInstance().pendingReset = false;
        }

    }

    private void setDetailMode(byte modeIndex) {
        switch(modeIndex) {
        case 1:
            this.changeState((byte)36, this.menuItems2[4]);
            break;
        case 2:
            this.changeState((byte)37, this.menuItems2[3]);
            break;
        case 3:
            this.changeState((byte)38, this.menuItems2[1]);
            break;
        case 4:
            this.changeState((byte)39, this.dictionary.get(204));
            break;
        case 5:
            this.changeState((byte)45, this.menuItems2[4]);
        }

    }

    /**
     * The keys are boxed as Integer, so the table must be keyed by Integer for a match. A null
     * table or an answer that is not found both use the 100 layout. A match uses 4, or 0 when
     * blocked with choice 4.
     */
    public void applyFilter(Hashtable disabled, int answer) {
        if(disabled == null) {
            this.layoutRows(1, 100, 2);
        } else if(disabled.get(new Integer(answer)) != null) {
            if(this.blocked && this.menuChoice == 4) {
                this.layoutRows(1, 0, 2);
            } else {
                this.layoutRows(1, 4, 2);
            }
        } else {
            this.layoutRows(1, 100, 2);
        }

    }

    public void paintOverview(Graphics graphics2) {
        Dialog.getInstance().setBackgroundColor(463897);
        GameCanvas.getInstance().drawDialogFrame(graphics2, GameState.getInstance().currentMenu.name);
        this.dialog.draw(graphics2, GameState.getInstance().currentMenu);
        int x2 = 20;
        int y2 = 165;
        int x3 = GameConfig.hp - 2 * x2;
        int y3 = GameConfig.mp - 34 - y2;
        int[] rgb4 = new int[]{12026667, 14995858, 14995858, 16642234};
        ViewFactory.drawPanel(x2, y2, x3, y3 - 20, rgb4, true);
        this.drawList(graphics2, this.fieldValues, (short)(x2 + 20), (short)(y2 + 10), (short)(y3 - 40));
    }

    /**
     * pendingEntries must be non-null here. When it is empty, the count is zeroed and the field is
     * set to null, so it must be reassigned before the next call.
     */
    public boolean hasPendingEntries() {
        if(!GameState.getInstance().pendingEntries.isEmpty()) {
            return true;
        } else {
            this.itemCount = 0;
            GameState.getInstance().pendingEntries = null;
            this.layoutRows(1, 100, 2);
            return false;
        }
    }

    /**
     * The clip is widened to the full screen and restored at the end. An x of -1 means centred,
     * estimating 7 px per digit plus 17 for the icon and gap. For example, 250 on a 240 px screen
     * gives (240 - 38) / 2 = 101.
     */
    public void drawNumberField(Graphics graphics2, int p1, int currentX, int yPos, boolean accent) {
        graphics2.setClip(0, 0, GameConfig.hp, GameConfig.mp);
        if(currentX == -1) {
            currentX = (GameConfig.hp - (Integer.toString(p1).length() * 7 + 17)) / 2;
        }

        ActionManager.getInstance().drawIcon(graphics2, currentX, yPos);
        if(accent) {
            ActionManager.getInstance().drawCount(graphics2, p1, currentX + 20, yPos - 2);
        } else {
            ActionManager.getInstance().drawCountDim(graphics2, p1, currentX + 20, yPos - 2);
        }

        GameCanvas.getInstance().clearScreen();
    }

    /**
     * An x of -1 centres the label and number together, measured in menuFont. The number starts
     * right after the label's width, and the label is raised 6 px to line up with it.
     */
    private void drawLabeledValue(Graphics graphics2, int p1, int currentX, int yPos, boolean accent) {
        graphics2.setClip(0, 0, GameConfig.hp, GameConfig.mp);
        String label = new StringBuffer().append(ResourceIds.amountLabel).append(" ：").toString();
        int labelWidth = GameConfig.menuFont.stringWidth(label);
        if(currentX == -1) {
            currentX = GameConfig.hp - GameConfig.menuFont.stringWidth(new StringBuffer().append(label).append(p1).toString()) >> 1;
        }

        ViewFactory.drawString(label, currentX, yPos - 6, 16233267, 0, 20);
        if(accent) {
            ActionManager.getInstance().drawCount(graphics2, p1, currentX + labelWidth, yPos);
        } else {
            ActionManager.getInstance().drawCountDim(graphics2, p1, currentX + labelWidth, yPos);
        }

        GameCanvas.getInstance().clearScreen();
    }

    /**
     * Centres a title 22 font units wide. This also overwrites the global Constants.mapScale with
     * the scale argument.
     */
    private void setTitlePosition(short top, short scale) {
        this.titleX = (short)((GameConfig.hp - GameConfig.fontSize * 22) / 2);
        this.titleY = top;
        GameConfig.mapScale = scale;
    }

    public void drawRows(Graphics graphics2, byte type, Vector entries, short xPos, short yPos, short currentY, short selectedY, byte accentY) {
        this.drawRowsWithHeight(graphics2, type, entries, xPos, yPos, currentY, selectedY, accentY, GameConfig.fontHeight);
    }

    /**
     * selectedRow is relative to the visible window, and firstRow is the index of its first entry.
     * The highlight is painted before the rows so the text draws on top of it.
     */
    public void drawRowsWithHeight(Graphics g, byte type, Vector rows, short xPos, short yPos, short selectedRow, short firstRow, byte rowCount, int rowHeight) {
        if(rows == null) {
            return;
        }
        if(rows.isEmpty()) {
            return;
        }

        int margin = 20;
        short start = firstRow;
        // Narrows the highlight so it stops short of the scroll bar.
        this.scrollOffset2 = GameCanvas.getInstance().barVisible ? 3 : 0;
        // Highlight bar behind the selected row
        if(type == -85) {
            this.scrollOffset2 = GameCanvas.getInstance().barVisible ? (ScrollBar.barWidth >> 1) - 2 : 0;
            Dialog.getInstance().drawSelector(xPos, yPos + selectedRow * 2 * rowHeight, AppContext.getWidth() - this.scrollOffset2, 2 * rowHeight);
        } else if(type != 61 && type != -55) {
            if(type == 34) {
                Dialog.getInstance().drawSelector(xPos - 2, yPos + selectedRow * rowHeight, AppContext.getWidth() - this.scrollOffset2 + 7, rowHeight);
            } else {
                Dialog.getInstance().drawSelector(xPos - 2, yPos + selectedRow * rowHeight, AppContext.getWidth() - this.scrollOffset2 + 2, rowHeight);
            }
        } else if(this.feedTab == 2) {
            Dialog.getInstance().drawSelector(xPos - 1, yPos + selectedRow * (ResourceIds.listRowHeight + 10) - 1, AppContext.getWidth() - this.scrollOffset2 + 2, ResourceIds.listRowHeight + 9);
        } else {
            Dialog.getInstance().drawSelector(xPos - 1, yPos + selectedRow * ResourceIds.listRowHeight, AppContext.getWidth() - this.scrollOffset2 + 2, ResourceIds.listRowHeight);
        }

        short left = (short)(xPos + 0);
        int count = rowCount;
        byte lineHeight = GameConfig.fontHeight;
        if(type == -85) {
            lineHeight = (byte)(2 * GameConfig.fontHeight);
        }

        // Fewer rows than fit: show all of them from the top
        if(count > rows.size()) {
            count = rows.size();
            start = 0;
            lineHeight = 0;
        }

        for(short i = 0; i < count; ++i) {
            switch(type) {
            case -91:
            case -89:
            case -87:
                g.setColor(5030371);
                g.drawString((String)rows.elementAt(i + start), left, yPos + i * GameConfig.fontHeight, 20);
                break;
            case -85:
                lineHeight = (byte)(2 * GameConfig.fontHeight);
                this.drawNoticeRow(g, (NoticeEntry)rows.elementAt(i + start), left, (short)(yPos + i * lineHeight), (byte)20, i, selectedRow);
                break;
            case -55:
                if(i + start > rows.size()) {
                    return;
                }

                this.drawItem(g, (ShopEntry)rows.elementAt(i + start), left, (short)(yPos + i * ResourceIds.listRowHeight + 0), i, selectedRow);
                break;
            case -51:
                if(lineHeight == 0) {
                    lineHeight = GameConfig.fontHeight;
                }

                this.drawItemIcon(g, (PartyMember)rows.elementAt(i + start), left, (short)(yPos + i * lineHeight), i, selectedRow);
                break;
            case -48: {
                if(lineHeight == 0) {
                    lineHeight = GameConfig.fontHeight;
                }

                // Rows from the other sub-tab are skipped but still use up their index. That leaves
                // gaps at their positions.
                TradeItem item = (TradeItem)rows.elementAt(i + start);
                if(this.currentSubTab == 0 && item.tabKind == 1) {
                    this.drawRow(g, (TradeItem)rows.elementAt(i + start), left, (short)(yPos + i * lineHeight), i, selectedRow);
                    ++leftCount;
                }

                if(this.currentSubTab == 1 && item.tabKind == 2) {
                    this.drawRow(g, (TradeItem)rows.elementAt(i + start), left, (short)(yPos + i * lineHeight), i, selectedRow);
                    ++rightCount;
                }
                break;
            }
            case -44: {
                // an exchange row: its title in its colour, the material count under the second header
                ListEntry row = (ListEntry)rows.elementAt(i + start);
                AppContext.drawAligned(row.title, left, yPos + i * GameConfig.fontHeight, (GameConfig.hp >> 1) - 20, row.color, 1, i == selectedRow);
                ViewFactory.drawString("" + row.materialCount, GameConfig.hp - 20 - this.scrollOffset2, yPos + i * GameConfig.fontHeight, row.color, 24);
                break;
            }
            case -36:
                this.drawStatusRow(g, (EventEntry)rows.elementAt(i + start), left, (short)(yPos + i * GameConfig.fontHeight), (byte)20, i, selectedRow);
                break;
            case -33:
            case -32:
            case -31: {
                if(lineHeight == 0) {
                    lineHeight = GameConfig.fontHeight;
                }

                // a relation row: name and level, grey while offline
                PartyMember member = (PartyMember)rows.elementAt(i + start);
                AppContext.drawAligned(member.name, left, yPos + i * lineHeight, (GameConfig.hp >> 1) - 20, member.online ? 5030371 : 12697792, 1, i == selectedRow);
                ViewFactory.drawString("" + member.level, GameConfig.hp - 20 - this.scrollOffset2, yPos + i * lineHeight, member.online ? 5030371 : 12697792, 24);
                break;
            }
            case -16:
                g.setColor(5030371);
                AppContext.drawAligned(((String[])rows.elementAt(i + start))[3], left, yPos + i * GameConfig.fontHeight, GameConfig.hp - 40, 5030371, 1, true);
                break;
            case -15:
                g.setColor(5030371);
                AppContext.drawAligned(((String[])rows.elementAt(i + start))[0], left, yPos + i * GameConfig.fontHeight, GameConfig.hp - 40, 5030371, 1, true);
                break;
            case -7:
                if(this.feedTab == 3) {
                    if(lineHeight == 0) {
                        lineHeight = GameConfig.fontHeight;
                    }

                    // Reads from GameState.entries rather than from rows. paintState passes that same
                    // vector for tab 3.
                    this.drawDuration(g, (ItemInfo)GameState.getInstance().entries.elementAt(i + start), left, (short)(yPos + i * lineHeight), i, selectedRow);
                }
                break;
            case 34:
                if(lineHeight == 0) {
                    lineHeight = GameConfig.fontHeight;
                }

                this.drawCell(g, (PartyMember)rows.elementAt(i + start), left, (short)(yPos + i * lineHeight), i, selectedRow);
                break;
            case 35: {
                if(lineHeight == 0) {
                    lineHeight = GameConfig.fontHeight;
                }

                // The y position comes from the column counter rather than i, so matching rows pack
                // together with no gaps.
                PartyMember item = (PartyMember)rows.elementAt(i + start);
                if(this.leftColumnMode == 0 && item.rank == 1) {
                    ActionManager.getInstance().drawItemRow(g, item, left, (short)(yPos + this.leftCounter * lineHeight), (byte)20);
                    ++this.leftCounter;
                }

                if(this.leftColumnMode == 1 && item.rank == 2) {
                    ActionManager.getInstance().drawItemRow(g, item, left, (short)(yPos + this.rightCounter * lineHeight), (byte)20);
                    ++this.rightCounter;
                }
                break;
            }
            case 61:
                if(this.feedTab == 0 || this.feedTab == 1) {
                    this.drawFriendRow(g, (SkillUse)rows.elementAt(i + start), left, (short)(yPos + i * ResourceIds.listRowHeight), (byte)20, true, i, selectedRow);
                } else if(this.feedTab == 2) {
                    this.drawCardDetail(g, (SaveRecord)rows.elementAt(i + start), left, (short)(yPos + i * (ResourceIds.listRowHeight + 10)), (byte)20, true);
                }
                break;
            case 63:
                if(this.feedTab == 0) {
                    this.drawScoreLeft(g, (Quest)rows.elementAt(i + start), left, (short)(yPos + i * GameConfig.fontHeight), i, selectedRow);
                } else {
                    this.drawScoreRight(g, (Quest)rows.elementAt(i + start), left, (short)(yPos + i * GameConfig.fontHeight), i, selectedRow);
                }
                break;
            default:
                this.drawCardRow(g, (SaveRecord)rows.elementAt(i + start), left, (short)(yPos + i * GameConfig.fontHeight), (byte)20);
            }
        }

        // Resetting the counters makes the next paint start packing from the top again.
        this.leftCounter = 0;
        this.rightCounter = 0;
        leftCount = 0;
        rightCount = 0;
    }

    /**
     * A badge is drawn only for stacks larger than 1. The text starts 20 px right of the icon and
     * takes its colour from goldPrice.
     */
    private void drawCardRow(Graphics graphics2, SaveRecord y1, short xPos, short yPos, byte align) {
        Image image = ActionManager.getInstance().loadImage(y1.categoryCode);
        if(image != null) {
            ActionManager.getInstance().drawImage(graphics2, image, xPos, yPos, align);
        }

        if(y1.stackLimit > 1) {
            ActionManager.getInstance().drawBadge(graphics2, y1.stackLimit, xPos, yPos + 11);
        }

        int textLeft = xPos + 20;
        graphics2.setColor(y1.goldPrice);
        graphics2.drawString(y1.description, textLeft, yPos, align);
    }

    /**
     * The wrap width leaves room for the scroll bar, the coin icon and a 4 px gap. Anchor 24 is
     * TOP|RIGHT, so the icon hugs the right edge.
     */
    private void drawScoreLeft(Graphics graphics2, Quest cz1, short index, short y2, short selectedIndex, short currentIndex) {
        if(GameCanvas.getInstance().barVisible) {
            this.scrollOffset2 = (int)ScrollBar.barWidth;
        } else {
            this.scrollOffset2 = 0;
        }

        Image coinIcon = GameState.getInstance().doneImage;
        int x3 = GameConfig.hp - 40 - this.scrollOffset2 - (coinIcon != null ? coinIcon.getWidth() : 0) - 4;
        int rowColor = colorForOffset(cz1.status);
        boolean selected = currentIndex == selectedIndex;
        AppContext.drawAligned(cz1.title, index, y2, x3, rowColor, 1, selected);
        if(cz1.completed && GameState.getInstance().doneImage != null) {
            ActionManager.getInstance().drawImage(graphics2, GameState.getInstance().doneImage, (short)(GameConfig.hp - 20 - this.scrollOffset2), y2, (byte)24);
        }

    }

    /**
     * The label always uses a fixed colour. The value is drawn white and right-aligned (TOP|RIGHT)
     * before the scroll bar.
     */
    private void drawScoreRight(Graphics graphics2, Quest cz1, short index, short y2, short selectedIndex, short currentIndex) {
        if(GameCanvas.getInstance().barVisible) {
            this.scrollOffset2 = (int)ScrollBar.barWidth;
        } else {
            this.scrollOffset2 = 0;
        }

        int x3 = (GameConfig.hp >> 1) - 20 - GameConfig.titleWidth;
        colorForOffset(cz1.status);
        boolean selected = currentIndex == selectedIndex;
        AppContext.drawAligned(cz1.title, index, y2, x3, 623372, 1, selected);
        graphics2.setColor(16777215);
        graphics2.drawString("" + cz1.level, GameConfig.hp - 20 - this.scrollOffset2, y2, 24);
    }

    private void drawCardDetail(Graphics g, SaveRecord record, short x, short y, byte anchor, boolean showCost) {
        ViewFactory.drawPanel(x, y, ResourceIds.columnWidth - 4, 25, ResourceIds.boxColors, true);
        int offset = 0;
        // A record with no attribute bits shows only the empty label.
        if(record.attributeBits == 0) {
            ViewFactory.setFont(GameConfig.menuFont);
            ViewFactory.drawString(ResourceIds.emptyLabel, x, y + offset, ResourceIds.columnWidth, 25, (short)3, 5030371);
        } else {
            Image image = ActionManager.getInstance().loadImage(record.categoryCode);
            if(image != null) {
                ActionManager.getInstance().drawImage(g, image, (short)(x + 0), (short)(y + offset), anchor);
            }

            ViewFactory.drawString(record.description, (short)(x + (image != null ? image.getHeight() : 0)), y + offset, ResourceIds.columnWidth - ResourceIds.priceWidth, 25, (short)6, 5030371);
            ViewFactory.drawString(new StringBuffer().append(this.dictionary.get(223)).append(record.elementType).toString(), (short)(x + ResourceIds.nameOffset), y, ResourceIds.columnWidth - ResourceIds.nameOffset, 25, (short)6, 5030371);
            ViewFactory.drawString(new StringBuffer().append("+").append(record.extraValue).append("").toString(), x, y + offset, ResourceIds.columnWidth, 25, (short)10, 5030371);
        }
    }

    /**
     * The status, level and item columns shift left by the scroll bar width while the bar is shown.
     */
    private void drawFriendRow(Graphics g, SkillUse skill, short x, short y, byte anchor, boolean showItem, short rowIndex, short selectedRow) {
        this.scrollOffset2 = GameCanvas.getInstance().barVisible ? (int)ScrollBar.barWidth : 0;
        Image image = ActionManager.getInstance().loadImage(skill.iconId);
        if(image != null) {
            ViewFactory.drawImage(image, x + 0, y, anchor);
        }

        ViewFactory.fillRect(x, y, 15, 15, 5190917);
        g.setColor(5030371);
        StringBuffer buffer = new StringBuffer();
        buffer.append(skill.name);
        int nameWidth = (GameConfig.hp >> 1) - 20 - GameConfig.titleWidth - 20;
        AppContext.drawAligned(buffer.toString(), (short)(x + 20), y, nameWidth, 5030371, 1, selectedRow == rowIndex);
        ViewFactory.drawString(ResourceIds.yesNoTexts[skill.unlocked?1:0], (short)(x + ResourceIds.statusOffset - this.scrollOffset2), y, ResourceIds.columnWidth - ResourceIds.statusOffset, 25, (short)20, 5030371);
        ViewFactory.drawString(new StringBuffer().append(skill.level).append("").toString(), (short)(x + ResourceIds.amountOffset - this.scrollOffset2), y, ResourceIds.columnWidth - ResourceIds.amountOffset, 25, (short)20, 5030371);
        String itemText = "";
        if(showItem) {
            // With no item, the text from dictionary entry 224 appears only when the level is 0 or
            // below. Otherwise the column stays blank.
            if(skill.itemId == -1) {
                if(skill.level <= 0) {
                    itemText = this.dictionary.get(224);
                }
            } else {
                itemText = ActionManager.getInstance().formatItemName(skill.itemId, true);
            }
        }

        ViewFactory.drawString(itemText, (short)(x + ResourceIds.countOffset - this.scrollOffset2), y, ResourceIds.columnWidth - ResourceIds.countOffset, 25, (short)17, 5030371);
    }

    private void drawNoticeRow(Graphics g, NoticeEntry item, short width, short rightWidth, byte style, short selectedRow,
            short row) {
        int rightMargin = 16;
        // With the bar visible, rows narrow by half the display width here. drawStatusRow narrows
        // by the full width.
        this.scrollOffset2 = GameCanvas.getInstance().barVisible ? ScrollBar.barWidth >> 1 : 0;
        if (item == null) {
            return;
        }
        if (item.iconShown && GameState.getInstance().bgImage != null) {
            ActionManager.getInstance().drawImage(g, GameState.getInstance().bgImage, (short) (width + rightMargin),
                    rightWidth, (byte) 24);
        }
        int labelWidth = GameConfig.menuFont.stringWidth(item.title);
        GameConfig.menuFont.stringWidth(item.body);
        int achievementWidth = GameConfig.menuFont.stringWidth(item.date);
        int achievementX = GameConfig.hp - 20 - achievementWidth;
        byte padding = 3;
        ViewFactory.setClip(0, rightWidth, (GameConfig.hp - 20 - this.scrollOffset2), GameConfig.fontHeight);
        int labelX = padding + (item.iconShown ? width + rightMargin : width);
        AppContext.drawAligned(item.title + ":", padding + (item.iconShown ? width + rightMargin : width), rightWidth,
                GameConfig.hp - 20 - this.scrollOffset2 - labelX, item.labelColor, 1, row == selectedRow);
        ViewFactory.setClip(0, 0, GameConfig.hp, GameConfig.mp);
        // When the label plus 14 pixels does not fit within hp - 40, the content never shares the
        // label's line.
        if (labelWidth + 14 > GameConfig.hp - 40) {
            // Label too wide: the content goes on the second line only
            String[] lines = AppContext.wrapText(item.body, GameConfig.hp - 40 - this.scrollOffset2);
            int lineX = 4 + width;
            ViewFactory.setClip(labelX, rightWidth + GameConfig.fontHeight,
                    GameConfig.hp - 20 - this.scrollOffset2 - labelX - achievementWidth, GameConfig.fontHeight);
            for (int i = 0; i < lines.length; ++i) {
                ViewFactory.drawString(lines[i], lineX, rightWidth + GameConfig.fontHeight, item.contentColor, 20);
                // Pieces are laid out side by side on the second line. Once the next one would
                // pass the tag's x, dictionary entry 225 is drawn at the current x and the
                // remaining pieces are dropped.
                if (lineX + GameConfig.menuFont.stringWidth(lines[i]) <= achievementX) {
                    lineX += GameConfig.menuFont.stringWidth(lines[i]);
                } else {
                    ViewFactory.drawString(dictionary.get(225), lineX, rightWidth + GameConfig.fontHeight,
                            item.contentColor, 20);
                    break;
                }
            }
            ViewFactory.setClip(0, 0, GameConfig.hp, GameConfig.mp);
        } else {
            int available = GameConfig.hp - (width + labelWidth) - padding - 20 - 4 - this.scrollOffset2;
            // The content starts on the label's own line only if more than twice titleWidth is
            // left. Otherwise all of it goes to the line below.
            if (available > 2 * GameConfig.titleWidth) {
                // First wrapped piece continues the label line, the rest goes below
                String[] lines = AppContext.wrapText(item.body, available);
                GameConfig.menuFont.stringWidth(lines[0]);
                ViewFactory.drawString(lines[0], width + labelWidth + padding + 2, rightWidth, item.contentColor, 20);
                int lineX = 4 + width;
                ViewFactory.setClip(lineX, rightWidth + GameConfig.fontHeight, achievementX - 60 - this.scrollOffset2,
                        GameConfig.fontHeight);
                for (int i = 1; i < lines.length; ++i) {
                    ViewFactory.drawString(lines[i], lineX, rightWidth + GameConfig.fontHeight, item.contentColor, 20);
                    if (lineX + GameConfig.menuFont.stringWidth(lines[i]) <= achievementX) {
                        lineX += GameConfig.menuFont.stringWidth(lines[i]);
                    } else {
                        ViewFactory.drawString(dictionary.get(225), lineX, rightWidth + GameConfig.fontHeight,
                                item.contentColor, 20);
                        break;
                    }
                }
                ViewFactory.setClip(0, 0, GameConfig.hp, GameConfig.mp);
            } else {
                String[] lines = AppContext.wrapText(item.body, GameConfig.hp - 60);
                int lineX = 4 + width;
                ViewFactory.setClip(lineX, rightWidth + GameConfig.fontHeight, achievementX - 60 - this.scrollOffset2,
                        GameConfig.fontHeight);
                for (int i = 0; i < lines.length; ++i) {
                    ViewFactory.drawString(lines[i], lineX, rightWidth + GameConfig.fontHeight, item.contentColor, 20);
                    if (lineX + GameConfig.menuFont.stringWidth(lines[i]) <= achievementX) {
                        lineX += GameConfig.menuFont.stringWidth(lines[i]);
                    } else {
                        ViewFactory.drawString(dictionary.get(225), lineX, rightWidth + GameConfig.fontHeight,
                                item.contentColor, 20);
                        break;
                    }
                }
                ViewFactory.setClip(0, 0, GameConfig.hp, GameConfig.mp);
            }
        }
        // Drawn with TOP|LEFT at achievementX, so the tag ends 20 pixels short of hp, less
        // scrollOffset2.
        ViewFactory.drawString(item.date, achievementX - this.scrollOffset2, rightWidth + GameConfig.fontHeight,
                item.tagColor, 20);
    }

    private void drawStatusRow(Graphics g, EventEntry item, short width, short rightWidth, byte style,
            short selectedRow, short row) {
        int rightMargin = 16;
        this.scrollOffset2 = GameCanvas.getInstance().barVisible ? (int) ScrollBar.barWidth : 0;
        int color = item.kind == 0 ? (item.done ? 10841710 : 16711680)
                : (item.done ? GameConfig.panelColors[0] : 0);
        int labelWidth = (GameConfig.hp >> 1) - 20;
        if (item.kind == 0 && GameState.getInstance().iconImage != null) {
            ActionManager.getInstance().drawImage(g, GameState.getInstance().iconImage, (short) (width + rightMargin),
                    rightWidth, (byte) 24);
        }
        AppContext.drawAligned(dictionary.get(174) + item.name, item.kind == 0 ? width + rightMargin : width,
                rightWidth, labelWidth, color, 1, row == selectedRow);
        // 10 + (hp - 20) - 10 is hp - 20. Anchor 24 is TOP|RIGHT, so the tag's right edge sits at
        // hp - 20 - scrollOffset2.
        ViewFactory.drawString(item.text,
                10 + (GameConfig.hp - 20) - 10 - this.scrollOffset2, rightWidth, color, 24);
    }

    // Colour for a value relative to the current avatar's position
    public int colorForOffset(short offset) {
        // Ranges relative to the avatar position: below -5 uses panelColors[0], -5..3 uses 623372,
        // above 3 uses 16711680. For example, position 10 and offset 12 gives 2, which falls in
        // the middle band. The short cast wraps differences outside the short range.
        offset = (short) (offset - Avatar.player.position);
        if (offset < -5) {
            return GameConfig.panelColors[0];
        } else {
            return offset <= 3 ? 623372 : 16711680;
        }
    }

    private void setScrollText(String text, short width) {
        this.textWidth = (short) GameConfig.menuFont.stringWidth(text);
        this.clipWidth = width;
        // Scrolling is only needed when the text is wider than the clip. Every new text restarts
        // at offset 0.
        if (this.textWidth > this.clipWidth) {
            this.scrollNeeded = true;
        } else {
            this.scrollNeeded = false;
        }
        this.scrollPos = 0;
    }

    private void drawScrollLine(Graphics g, short index, String rightText, short iconIndex, String text, int color, short x,
            short y, boolean highlight) {
        short startX = (short) (x + 1);
        short w = 0;
        // An icon is looked up only for iconIndex > 0. The text moves right by 10 only if the
        // image actually loaded.
        if (iconIndex > 0) {
            Image icon = ActionManager.getInstance().loadImage(iconIndex);
            if (icon != null) {
                ActionManager.getInstance().drawImage(g, icon, (short) (startX - icon.getWidth()), y, (byte) 20);
                w = 10;
            }
        }
        startX += w;
        g.setClip(startX, 0, this.clipWidth - 6, GameConfig.mp);
        g.setColor(color);
        // Only the row matching the selected index is shifted by scrollPos; every other row is
        // drawn from its start.
        g.drawString(text, startX + (index == this.getSelectedIndex() ? this.scrollPos : 0), y, 20);
        GameCanvas.getInstance().clearScreen();
        if (highlight && rightText != null) {
            g.drawString(rightText, GameConfig.hp - GameConfig.menuFont.stringWidth(rightText) - 15, y,
                    20);
        }
    }

    private void stepScroll() {
        short overflow = (short) (this.textWidth - this.clipWidth);
        this.scrollPos -= 2;
        // The wrap point is overflow + clipWidth, which equals textWidth, so the text restarts at
        // clipWidth (the right edge) only after it has fully left on the left. For example, with
        // textWidth 150 and clipWidth 100 it moves 2 per call down to -150, then jumps to 100.
        if (this.scrollPos <= -(overflow + this.clipWidth)) {
            this.scrollPos = this.clipWidth;
        }
    }

    public void drawMessageBox(Graphics g, String text, int xOffset, int yOffset, int fontColor) {
        GameCanvas.getInstance().drawPanelScrollBar(g, xOffset, GameConfig.fontHeight, yOffset, fontColor);
        int boxWidth = 70;
        int extraWidth = 0;
        if (boxWidth < GameConfig.menuFont.stringWidth(text)) {
            GameConfig.menuFont.stringWidth(text);
        }
        Dialog.getInstance().drawTitle(g, text, 14676129, ResourceIds.titleFrame, 0, 106, 31);
    }

    public void addPet(SaveRecord record, byte slotId) {
        int found = -1;
        // A slot id is appended only if it is not already present, so ownedSlots holds no
        // duplicates.
        if (GameState.getInstance().ownedSlots != null) {
            for (byte i = 0; i < GameState.getInstance().ownedSlots.length; ++i) {
                if (GameState.getInstance().ownedSlots[i] == slotId) {
                    found = 1;
                    break;
                }
            }
            if (found == -1) {
                byte[] oldSlots = GameState.getInstance().ownedSlots;
                GameState.getInstance().ownedSlots = new byte[oldSlots.length + 1];
                System.arraycopy(oldSlots, 0, GameState.getInstance().ownedSlots, 0, oldSlots.length);
                GameState.getInstance().ownedSlots[oldSlots.length] = slotId;
            }
        } else {
            GameState.getInstance().ownedSlots = new byte[1];
            GameState.getInstance().ownedSlots[0] = slotId;
        }
        if (GameState.getInstance().records == null) {
            GameState.getInstance().shopList = GameState.getInstance().ownedPets = GameState.getInstance().upperData = GameState.getInstance().cursorTable = GameState.getInstance().records = new Hashtable();
            // recordCount restarts at 0 only when the records table is first created.
            this.recordCount = 0;
        }
        ++this.recordCount;
        // Store the record under the first free key
        for (byte i = 0; i < GameState.getInstance().slotLimit; ++i) {
            if (!GameState.getInstance().records.containsKey(new Integer(i))) {
                record.index = i;
                GameState.getInstance().records.put(new Integer(i), record);
                break;
            }
        }
    }

    public void sendPetRename() {
        // A record must exist under the list cursor's id. Hashtable.get returns null for a missing
        // key, and the field access then throws.
        String petName = ((SaveRecord) GameState.getInstance().records
                .get(new Integer(getInstance().listCursor.getCellIndex()))).description;
        int gold = ((SaveRecord) GameState.getInstance().records.get(new Integer(getInstance().listCursor.getCellIndex())))
                .goldPrice;
        int price = ((SaveRecord) GameState.getInstance().records.get(new Integer(getInstance().listCursor.getCellIndex())))
                .parentId;
        short stackLimit = ((SaveRecord) GameState.getInstance().records.get(new Integer(getInstance().listCursor.getCellIndex())))
                .stackLimit;
        StringBuffer sb = new StringBuffer();
        sb.append(dictionary.get(226));
        sb.append(price);
        sb.append(dictionary.get(227));
        if (stackLimit > 0) {
            sb.append(stackLimit);
            sb.append(dictionary.get(228));
        }
        sb.append(petName);
        sb.append(dictionary.get(229));
        GameState2.getInstance().setState((byte) 7);
        DialogManager.getInstance().show((byte) 121, sb.toString(), (byte) 2);
    }

    public void sendItemConfirm() {
        SaveRecord saveRecord = (SaveRecord) ((Hashtable) GameState.getInstance().pageMap
                .get(new Integer(this.listPanel.getIndex())))
                .get(new Integer(GameState.getInstance().itemGrid.getCellIndex()));
        String descrip = saveRecord.description;
        int costPrice = saveRecord.goldPrice;
        int costGold = saveRecord.parentId;
        short stackLimit = saveRecord.stackLimit;
        StringBuffer sb = new StringBuffer();
        sb.append(dictionary.get(226));
        // The amount shown is parentId times the quantity. For example, 5 at quantity 3 shows
        // 15.
        sb.append(costGold * GameState.getInstance().quantity);
        sb.append(dictionary.get(230));
        if (stackLimit > 0) {
            sb.append(GameState.getInstance().quantity);
            sb.append(dictionary.get(228));
        }
        sb.append(descrip);
        sb.append("吗？");
        GameState2.getInstance().setState((byte) 7);
        DialogManager.getInstance().show((byte) 109, sb.toString(), (byte) 2);
    }

    public void sendSelectedPetInfo() {
        Object cachedTab = null;
        Object cachedItem = null;
        int cacheIndex = 0;
        // Only modes 2 and 3 send anything. In both, a missing group or a slot absent from it
        // sends nothing.
        switch (GameConfig.mode) {
            case 2:
                byte groupId = GameState.getInstance().cursor.getIndex();
                Hashtable group = (Hashtable) GameState.getInstance().groupMap.get(new Integer(groupId));
                if (GameState.getInstance().petGrid != null) {
                    byte slotId = GameState.getInstance().petGrid.getCellIndex();
                    if (group != null && group.containsKey(new Integer(slotId))) {
                        SaveRecord saveRecord = (SaveRecord) group.get(new Integer(slotId));
                        String speciesName = saveRecord.name;
                        int level = saveRecord.goldPrice;
                        int favor = saveRecord.timestamp;
                        short price = saveRecord.stackLimit;
                        StringBuffer msg = new StringBuffer();
                        msg.append(dictionary.get(226));
                        msg.append(favor * GameState.getInstance().quantity);
                        msg.append(dictionary.get(227));
                        msg.append(GameState.getInstance().quantity);
                        msg.append(dictionary.get(228));
                        msg.append(speciesName);
                        msg.append(dictionary.get(229));
                        GameState2.getInstance().setState((byte) 7);
                        DialogManager.getInstance().show((byte) 114, msg.toString(), (byte) 2);
                    }
                }
                break;
            case 3:
                String categoryName = GameState.getInstance().tabNames[getInstance().listPanel.getIndex()];
                Hashtable filtered = (Hashtable) GameState.getInstance().typeMap.get(categoryName);
                byte slotId = GameState.getInstance().mainGrid.getCellIndex();
                int count = 0;
                if (filtered != null && filtered.containsKey(new Integer(slotId))) {
                    SaveRecord saveRecord = (SaveRecord) filtered.get(new Integer(slotId));
                    String itemName = saveRecord.name;
                    // the count chosen (one, or the count typed) and what the shop pays for it (the bag's sale value)
                    int quantity = GameState.getInstance().quantity;
                    int money = saveRecord.costValue * quantity;
                    StringBuffer msg = new StringBuffer();
                    msg.append(dictionary.get(231));
                    if (quantity > 0) {
                        msg.append(quantity);
                        msg.append(dictionary.get(228));
                    }
                    msg.append(money);
                    msg.append(dictionary.get(48) + dictionary.get(232));
                    msg.append(itemName);
                    msg.append(dictionary.get(229));
                    GameState2.getInstance().setState((byte) 7);
                    DialogManager.getInstance().show((byte) 114, msg.toString(), (byte) 2);
                }
                break;
        }
    }

    private void loadButtonStates() {
        // The two loaders are built only once and reused on later calls. cursorPositions and the
        // index fields are rebuilt on every call.
        if (this.loadingTabs == null) {
            this.loadingTabs = new ResourceLoader[2];
            for (int i = 0; i < this.loadingTabs.length; ++i) {
                String resId = dictionary.get(233);
                this.loadingTabs[i] = ImageCache.createLoader(1,
                        ImageCache.makeKey(resId, i + ""), resId, resId, "loading");
            }
            this.loadingTabs[0].setFrame(1);
            this.loadingTabs[1].setFrame(3);
        }
        // Menu positions are 1-based: a set flag maps to 1, a cleared one to 2 (hasExtra the other way round)
        this.cursorPositions = new byte[10];
        this.cursorPositions[0] = (byte) (SettingsStore.soundEnabled ? 1 : 2);
        this.cursorPositions[1] = (byte) (SettingsStore.musicEnabled ? 1 : 2);
        this.cursorPositions[2] = (byte) (SettingsStore.vibrateEnabled ? 1 : 2);
        this.cursorPositions[3] = (byte) (SettingsStore.effectsEnabled ? 1 : 2);
        this.cursorPositions[4] = (byte) (SettingsStore.hintEnabled ? 1 : 2);
        this.cursorPositions[5] = (byte) (SettingsStore.hasExtra ? 2 : 1);
        this.cursorPositions[6] = (byte) (SettingsStore.displaySetting + 1);
        this.cursorPositions[7] = (byte) (SettingsStore.controlSetting + 1);
        this.cursorPositions[8] = (byte) (SettingsStore.difficulty + 1);
        this.cursorPositions[9] = (byte) (SettingsStore.autoPlay ? 1 : 2);
        // Each index field is its 1-based position minus one. A set flag therefore gives 0, and
        // the level, dress and difficulty settings come back unchanged.
        this.flagSound = (byte) (this.cursorPositions[0] - 1);
        this.feedIndex = (byte) (this.cursorPositions[1] - 1);
        this.bathIndex = (byte) (this.cursorPositions[2] - 1);
        this.flagShowHint = (byte) (this.cursorPositions[3] - 1);
        this.flagVibrate = (byte) (this.cursorPositions[4] - 1);
        this.equipIndex = (byte) (this.cursorPositions[5] - 1);
        this.levelIndex = (byte) (this.cursorPositions[6] - 1);
        this.dressIndex = (byte) (this.cursorPositions[7] - 1);
        this.gridRow = (byte) (this.cursorPositions[8] - 1);
        this.langIndex = (byte) (this.cursorPositions[9] - 1);
    }

    private void initListView() {
        this.petIconId = ActionManager.getInstance().petCount;
        this.resetState2();
        int rowGap = GameConfig.fontHeight + 2;
        // tabY = 48 + 23 + fontHeight + 4 + fontHeight + 2 = 77 + 2 * fontHeight. For example,
        // fontHeight 12 gives 101, then listY = 101 + 32 = 133.
        short tabY = (short) (48 + (23 + GameConfig.fontHeight + 4) + rowGap);
        short width = (short) (GameConfig.hp - 20);
        this.listPanel.setup((short) 10, tabY, width, (short) 22, ResourceIds.listTitle, listMode);
        this.listPanel.wrap = true;
        // Skill entries are keyed by a running counter over level > 0 skills only, so keys stay
        // dense. listCount is still the full skills size. Mode 3, and mode 2 without menuFlags,
        // leave listCount as it was before.
        if (listMode == 0) {
            if (GameState.getInstance().skills != null) {
                this.listEntries = new Hashtable();
                int counter = 0;
                for (int i = 0; i < GameState.getInstance().skills.size(); ++i) {
                    SkillUse skillUse = (SkillUse) GameState.getInstance().skills.elementAt(i);
                    if (skillUse.level > 0) {
                        this.listEntries.put(new Integer(counter++), skillUse);
                        ActionManager.getInstance().loadIcon(skillUse.iconId, GameState2.defaultIcon());
                    }
                }
                this.listCount = GameState.getInstance().skills.size();
            } else {
                this.listCount = 24;
            }
        } else {
            if (listMode != 3) {
                if (listMode == 1 || listMode == 4) {
                    this.listCount = GameState.getInstance().slotCount;
                } else if (this.menuFlags != null) {
                    this.petEntries = new Hashtable();
                    for (int i = 0; i < this.menuFlags.length; ++i) {
                        SaveRecord petEntry = new SaveRecord();
                        petEntry.index = i;
                        // labelList and petPrices must be at least as long as menuFlags, which
                        // loadPetData guarantees.
                        petEntry.description = this.labelList[i];
                        petEntry.categoryCode = this.petPrices[i];
                        ActionManager.getInstance().loadIcon(petEntry.categoryCode,
                                GameState2.getImageBase());
                        this.petEntries.put(new Integer(petEntry.index), petEntry);
                    }
                    this.listCount = this.menuFlags.length;
                }
            }
        }
        // Capacity rounded up to whole rows of 8, at least 24
        this.listCapacity = this.listCount <= 24 ? 24 : this.listCount + (8 - this.listCount % 8);
        this.listX = 20;
        this.listY = tabY + 22 + 10;
        this.listWidth = GameConfig.hp - 40;
        // The grid height is what remains below listY after 34 pixels and one footer line. A small
        // screen or large font can make it zero or negative.
        this.gridListHeight = GameConfig.mp - this.listY - 34 - GameConfig.fontHeight;
        this.actionAnim = new GridPanel(this.listX, this.listY, this.listWidth, this.gridListHeight, this.listCapacity,
                false);
        this.layoutRows(1, 0, 2);
    }

    public void loadPetData() {
        // menuFlags holds the AppState array itself, while labels and prices are copied into new
        // arrays.
        this.menuFlags = AppState.menuRows;
        this.petPrices = new byte[this.menuFlags.length];
        this.labelList = new String[this.menuFlags.length];
        for (byte i = 0; i < this.menuFlags.length; ++i) {
            this.labelList[i] = AppState.labelNames[i];
            this.petPrices[i] = AppState.flags[i];
        }
    }

    private void resetState() {
        GameState.getInstance().cache = null;
        listMode = 0;
        this.listEntries = null;
        this.petEntries = null;
        this.actionAnim = null;
        this.labelList = null;
        GameState.getInstance().listCache = null;
        GameState.getInstance().cache = null;
    }

    private void drawPanel(Graphics g) {
        GameCanvas.getInstance().drawDialogFrame(g, ResourceIds.frameTitle);
        int panelX = 15;
        int panelW = GameConfig.hp - 40 + 10;
        int panelTop = 48;
        int panelH = 23 + GameConfig.fontHeight + GameConfig.fontHeight;
        this.panelY2 = panelTop + 2;
        this.panelY2 = 59;
        GameCanvas.getInstance().drawFrame(panelX, panelTop, panelW, panelH);
        // Anchor 17 is TOP|HCENTER, centring the text on half the screen width.
        ViewFactory.drawString(GameCanvas.getInstance().hasPointer ? "" : ResourceIds.noItemsText, GameConfig.hp >> 1,
                this.panelY2 + 23 + 1, 14676129, 17);
        ActionManager.getInstance().drawPetIcon(g, this.petIconId, this.panelY2 + 23);
        ActionManager.getInstance().drawPetStatus(g, this.petIconId, this.panelY2 + 23,
                ActionManager.getInstance().iconIndex);
        this.listPanel.draw(g);
        GameCanvas.getInstance().drawFrame(panelX, panelTop + panelH + 22 + 8, panelW,
                this.actionAnim.panelHeight + GameConfig.fontHeight);
        // Each mode paints from its own source. Any other mode leaves the grid unpainted.
        if (listMode == 0) {
            this.actionAnim.paintCells(this.listEntries);
        } else if (listMode == 3) {
            this.actionAnim.paintCells(Avatar.player.list);
        } else if (listMode == 1 || listMode == 4) {
            this.actionAnim.paintCells(GameState.getInstance().items);
        } else if (listMode == 2) {
            this.actionAnim.paintCells(this.petEntries);
        }
        AppContext.drawAligned(
                GameCanvas.getInstance().hasPointer ? ResourceIds.footerTextOn : ResourceIds.footerTextOff,
                this.listX, GameConfig.mp - 34 - (GameConfig.fontHeight << 1), GameConfig.hp - 40, 14676129, 0,
                true);
    }

    public void onModeChanged() {
        byte mode = this.listPanel.getIndex();
        // The view is rebuilt only when the tab actually changes. Modes 1 and 4 open the HUD panel
        // before the rebuild.
        if (listMode != mode) {
            listMode = mode;
            switch (listMode) {
                case 1:
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().openStatus((byte) 1, (byte) 0, 0);
                    break;
                case 4:
                    GameCanvas.getInstance().setMenuActive(true);
                    HudController.getInstance().openTeam((byte) 1, (byte) 0, 0, -1, (byte) 0);
            }
            this.initListView();
        }
    }

    private void handleKeyInput() {
        // Bits 2 through 256 map to slots 0..7 in order, and only the first pressed key per frame
        // is handled. Bit 512 closes the menu instead.
        if (GameCanvas.getInstance().isPressedThisFrame(2)) {
            this.selectedSlot = 0;
            this.handleSlotAction(this.selectedSlot);
        } else if (GameCanvas.getInstance().isPressedThisFrame(4)) {
            this.selectedSlot = 1;
            this.handleSlotAction(this.selectedSlot);
        } else if (GameCanvas.getInstance().isPressedThisFrame(8)) {
            this.selectedSlot = 2;
            this.handleSlotAction(this.selectedSlot);
        } else if (GameCanvas.getInstance().isPressedThisFrame(16)) {
            this.selectedSlot = 3;
            this.handleSlotAction(this.selectedSlot);
        } else if (GameCanvas.getInstance().isPressedThisFrame(32)) {
            this.selectedSlot = 4;
            this.handleSlotAction(this.selectedSlot);
        } else if (GameCanvas.getInstance().isPressedThisFrame(64)) {
            this.selectedSlot = 5;
            this.handleSlotAction(this.selectedSlot);
        } else if (GameCanvas.getInstance().isPressedThisFrame(128)) {
            this.selectedSlot = 6;
            this.handleSlotAction(this.selectedSlot);
        } else if (GameCanvas.getInstance().isPressedThisFrame(256)) {
            this.selectedSlot = 7;
            this.handleSlotAction(this.selectedSlot);
        } else if (GameCanvas.getInstance().isPressedThisFrame(512)) {
            ActionManager.getInstance()
                    .closeMenu();
        }
    }

    private void handleSlotAction(int slot) {
        int index = slot;
        // Slot actions do nothing unless the popup is showing.
        if (GameState.popup.isVisible()) {
            // The key combines the pressed slot with the current icon page at 13 per page. For
            // example, slotMap value 2 with iconIndex 1 gives 15. The byte cast wraps once the sum
            // passes 127.
            byte slotKey = (byte) (GameCanvas.getInstance().slotMap[index]
                    + ActionManager.getInstance().iconIndex * 13);
            switch (listMode) {
                case 0:
                    byte actionId = this.actionAnim.getCellIndex();
                    SkillUse skill = (SkillUse) this.listEntries.get(new Integer(actionId));
                    if (skill != null) {
                        int itemIndex = this.indexOfId(GameState.getInstance().skills, skill.skillId);
                        if (itemIndex != -1) {
                            ActionManager.getInstance().placeItem(itemIndex, slotKey);
                        }
                    }
                    break;
                case 1:
                case 4:
                    ActionManager.getInstance().useItem(new Integer(this.actionAnim.getCellIndex()), slotKey);
                    break;
                case 2:
                    byte petEntry = this.actionAnim.getCellIndex();
                    // Mode 2 sends the menuFlags value at the cell, then reloads pet data from
                    // AppState.
                    byte petId = this.menuFlags[petEntry];
                    ActionManager.getInstance().applyRecipe(slotKey, petId);
                    this.loadPetData();
            }
        }
    }

    private void clearPetList() {
        this.labelList = null;
        GameState.getInstance().listCache = null;
        GameState.getInstance().cache = null;
    }

    public String buildLabel(PartyMember item) {
        String text = "";
        // Menu mode 34 labels by role and 35 by count. Any other mode, an unknown role, or a zero
        // count yields an empty string.
        if (this.menuMode == 34) {
            switch (item.role) {
                case 1:
                    text = dictionary.get(234);
                    break;
                case 2:
                    text = dictionary.get(235) + dictionary.get(236);
                    break;
                case 3:
                    text = dictionary.get(236);
                    break;
            }
        } else if (this.menuMode == 35 && item.count != 0) {
            text = item.count + dictionary.get(237);
        }
        return text;
    }

    public void setHighlight(int mode) {
        switch (mode) {
            case 0:
                // Mode 0 is ignored while the state is locked, leaving menuMode and subMode
                // unchanged.
                if (!GameState.getInstance().locked) {
                    this.dialog.setVisible(true);
                    GameState.getInstance().itemGrid.setActive(false);
                    this.listPanel.wrap = false;
                    this.subMode = 0;
                    this.menuMode = 10;
                }
                break;
            case 1:
                this.dialog.setVisible(false);
                GameState.getInstance().itemGrid.setActive(true);
                if (GameState.getInstance().petGrid != null) {
                    GameState.getInstance().petGrid.setActive(false);
                }
                this.listPanel.wrap = false;
                this.subMode = 1;
                // Menu modes -35 and -72 filter the records table; all others filter the item
                // list.
                this.applyFilter(
                        this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().equipped
                                : GameState.getInstance().records,
                        GameState.getInstance().itemGrid.getCellIndex());
                break;
            case 2:
                this.dialog.setVisible(false);
                GameState.getInstance().itemGrid.setActive(false);
                this.listPanel.wrap = true;
                this.subMode = 2;
                break;
            case 3:
                this.dialog.setVisible(false);
                GameState.getInstance().itemGrid.setActive(false);
                this.listPanel.wrap = false;
                this.subMode = 3;
        }
    }

    /*
     * 菜单界面的一部分：
     * - 商店列表的分页、滚动条与条目绘制；
     * - 奖励条目的领取状态绘制；
     * - 宠物与装备面板、信息文本以及格子UI的输入处理。
     *
     * 该类负责接收输入，改动 MainCanvas.mode 决定当前界面。
     */

    public void changeState(byte newMode) {
        switch (newMode) {
            case 2:
                // With the pet grid missing or inactive no layout is done, but the mode below
                // still changes.
                if (GameState.getInstance().petGrid != null && GameState.getInstance().petGrid.isActive()) {
                    byte tabIndex = GameState.getInstance().cursor.getIndex();
                    Hashtable petTab = (Hashtable) GameState.getInstance().petTable.get(new Integer(tabIndex));
                    byte itemIndex = GameState.getInstance().petGrid.getCellIndex();
                    if (petTab != null && petTab.containsKey(new Integer(itemIndex))) {
                        SaveRecord entry = (SaveRecord) petTab.get(new Integer(itemIndex));
                        // extraFlag values 0 and -1 both mean no level; level falls back to 1
                        // rather than keeping the previous entry's value.
                        if (entry.extraFlag == 0 || entry.extraFlag == -1) {
                            hasLevel = false;
                            level = 1;
                        } else {
                            hasLevel = true;
                            level = entry.extraFlag;
                        }
                        layoutRows(1, 4, 2);
                    } else {
                        layoutRows(1, 100, 2);
                    }
                }
                break;
            case 3:
                if (GameState.getInstance().mainGrid != null && GameState.getInstance().mainGrid.isActive()) {
                    byte tabIndex = listPanel.getIndex();
                    String bagTab = GameState.getInstance().kindNames[tabIndex];
                    Hashtable bagList = (Hashtable) GameState.getInstance().nameTable.get(bagTab);
                    byte itemIndex = GameState.getInstance().mainGrid.getCellIndex();
                    if (bagList != null && bagList.containsKey(new Integer(itemIndex))) {
                        layoutRows(1, 4, 2);
                    } else {
                        layoutRows(1, 100, 2);
                    }
                }
                break;
            default:
                layoutRows(1, 100, 2);
                // Only this branch clears hasLevel; case 3 leaves it as it was.
                hasLevel = false;
        }
        // The mode is set after the layout in every branch, including those that skip the layout.
        GameConfig.mode = newMode;
    }

    private void handleOption(byte opt) {
        switch (opt) {
            case 10:
                // This returns before any layout, and without changing level, when the pet grid
                // does not exist.
                if (GameState.getInstance().petGrid == null) return;
                byte petIndex = GameState.getInstance().petGrid.getCellIndex();
                if (GameState.getInstance().buffTable == null) {
                    layoutRows(1, 100, 2);
                } else if (GameState.getInstance().buffTable.containsKey(new Integer(petIndex))) {
                    SaveRecord buffEntry = (SaveRecord) GameState.getInstance().buffTable.get(new Integer(petIndex));
                    // stackLimit values 0 and -1 both fall back to level 1.
                    if (buffEntry.stackLimit == 0 || buffEntry.stackLimit == -1) {
                        level = 1;
                    } else {
                        level = buffEntry.stackLimit;
                    }
                    layoutRows(1, 4, 2);
                } else {
                    layoutRows(1, 100, 2);
                }
                break;
            // Modes 21 to 25 are the ones resetSelection assigns for tabs 0 to 4. mainGrid must
            // already be set, as enterScreen does.
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
                byte listIndex = listPanel.getIndex();
                String bagCategory = GameState.getInstance().kindNames[listIndex];
                Hashtable bagTable = (Hashtable) GameState.getInstance().nameTable.get(bagCategory);
                byte cellIndex = GameState.getInstance().mainGrid.getCellIndex();
                if (bagTable == null || !bagTable.containsKey(new Integer(cellIndex))) {
                    layoutRows(1, 100, 2);
                    break;
                }
                SaveRecord bagEntry = (SaveRecord) bagTable.get(new Integer(cellIndex));
                if (bagEntry.stackLimit == 0 || bagEntry.stackLimit == -1) {
                    level = 1;
                } else {
                    level = bagEntry.stackLimit;
                }
                layoutRows(1, 4, 2);
                break;
            default:
                layoutRows(1, 100, 2);
        }
    }

    public void resetSelection() {
        if (GameState.getInstance().mainGrid != null && GameState.getInstance().mainGrid.isActive()) {
            // A tab index outside 0 to 4 leaves the mode unchanged.
            switch (listPanel.getIndex()) {
                case 0:
                    GameConfig.mode = 21;
                    break;
                case 1:
                    GameConfig.mode = 22;
                    break;
                case 2:
                    GameConfig.mode = 23;
                    break;
                case 3:
                    GameConfig.mode = 24;
                    break;
                case 4:
                    GameConfig.mode = 25;
                    break;
            }
        } else if (GameState.getInstance().petGrid.isActive()) {
            GameConfig.mode = 10;
        }
    }

    private void initPages() {
        // The buttons are static, so they are loaded once and shared by every instance; later
        // calls only recompute the layout.
        if (menuItems == null) {
            menuItems = new ResourceLoader[2];
            for (int i = 0; i < menuItems.length; i++) {
                String cacheKey = dictionary.get(181);
                String base = ImageCache.makeKey(cacheKey, i + "");
                menuItems[i] = ImageCache.createLoader(1, base, cacheKey, cacheKey, "ui");
            }
        }
        // This is the panel height left after the fixed margins and one text row. With mp 320 and
        // fontHeight 12 it is 320 - 38 - 34 - 16 - 2 - 14 = 216, so half is 108 and rowsPerPage
        // becomes (108 - 8) / 12 = 8.
        panelHeight2 = GameConfig.mp - 38 - 34 - (GameConfig.fontHeight + 4) - 2 - 14;
        listY2 = 79 + (panelHeight2 >> 1) - GameConfig.fontHeight - 8;
        rowsPerPage = (panelHeight2 >> 1) - 8;
        rowsPerPage /= GameConfig.fontHeight;
        // A page shows rowsPerPage - 1 entries (drawPage). None would divide by zero; in that case
        // maxScroll keeps its previous value.
        if (rowsPerPage > 1) {
            // The page count is the ceiling of size over the entries a page shows: 10 entries at 4
            // rows per page give 4 pages, and 9 entries give 3.
            if (GameState.getInstance().rewardList.size() % (rowsPerPage - 1) == 0) {
                maxScroll = (short) (GameState.getInstance().rewardList.size() / (rowsPerPage - 1));
            } else {
                maxScroll = (short) (GameState.getInstance().rewardList.size() / (rowsPerPage - 1) + 1);
            }
        }
        itemCount = (short) GameState.getInstance().shopSlots.size();
        // This counts rows of charWidth height in half the panel, less one row and 2 pixels: with
        // a half of 108 and charWidth 12 it is (108 - 14) / 12 = 7.
        visibleRows = (byte) (((panelHeight2 >> 1) - ResourceIds.charWidth - 2) / ResourceIds.charWidth);
        layoutRows(1, 7, 2);
    }

    public void drawPage(Graphics g) {
        drawText(g, emptyText);
        GameCanvas.getInstance().drawMenuFrame();
        short spacingSmall = 7;
        short spacingLarge = 20;
        ViewFactory.fillPanel(spacingLarge, 39 + spacingSmall + 3, GameConfig.hp - spacingLarge - (spacingSmall << 1) - 6, GameConfig.fontHeight + 4, new int[]{6577467, 138533}, true);
        ViewFactory.drawString(GameState.getInstance().titleText, spacingLarge + (columnOne >> 1) + 4, 38 + spacingSmall + 4, 5030371, 20);
        ViewFactory.drawString(GameState.getInstance().countText, GameConfig.hp - spacingLarge + 12 - 4 - spacingSmall, 38 + spacingSmall + 4, 5030371, 24);
        ViewFactory.drawString(GameState.getInstance().priceText, GameConfig.hp - spacingLarge + 12 - 4 - GameState.getInstance().countText.length() * GameConfig.titleWidth - GameConfig.titleWidth - spacingSmall, 38 + spacingSmall + 4, 5030371, 24);
        // This is the y just below the last list row; the page label, the arrow buttons and the
        // separator line are all placed from it.
        int imageY = 41 + GameConfig.fontHeight + 4 + rowsPerPage * GameConfig.fontHeight;
        // Pages are counted from 0 internally and shown from 1.
        ViewFactory.drawString("第" + (currentPage + 1) + "页", GameConfig.hp >> 1, imageY, 5030371, 17);
        GameCanvas.getInstance().drawButtonLayer(g, menuItems[0], 0, 4, (GameConfig.hp >> 1) - 40, imageY + 7);
        GameCanvas.getInstance().drawButtonLayer(g, menuItems[1], -1, 6, (GameConfig.hp >> 1) + 40, imageY + 7);
        short spacingMinimal = 3;
        int lineY = imageY + GameConfig.fontHeight;
        int colorRed = 16711680;
        ViewFactory.drawLine((spacingLarge + (columnOne >> 1)), lineY, GameConfig.hp - 10 - (spacingSmall << 1) + spacingMinimal, lineY, colorRed);
        if (GameState.getInstance().rewardList != null && !GameState.getInstance().rewardList.isEmpty()) {
            // A page shows at most rowsPerPage - 1 entries, above the page label; page index 2 with
            // 8 rows per page starts at entry 14.
            drawItemList(g, GameState.getInstance().rewardList, (short) (spacingLarge + (columnOne >> 1)), (short) (41 + GameConfig.fontHeight + 4 + spacingSmall + 4), (short) (currentPage * (rowsPerPage - 1)), (byte) (rowsPerPage - 1));
        }
        AppContext.drawAligned(GameState.getInstance().footerText, spacingLarge + (columnOne >> 1), lineY + 2, GameConfig.hp - spacingLarge * 2, 5030371, 1, true);
        // This centres the scroll bar on x = hp - 10.
        int sbx = 10 + (GameConfig.hp - 20) - (ScrollBar.barWidth >> 1);
        int sbyTop = listY2 + GameConfig.fontHeight;
        int sbyBottom = sbyTop + ((panelHeight2 >> 1) - GameConfig.fontHeight - 2);
        GameCanvas.getInstance().drawScrollBar(g, sbx, sbyTop, sbyBottom, visibleRows, itemCount, getSelectedIndex());
        drawRows(g, menuMode, GameState.getInstance().shopSlots, (short) 20, (short) (imageY + (GameConfig.fontHeight << 1) + 2), selectedIndex, scrollOffset3, visibleRows);
    }

    private void drawItemList(Graphics g, Vector list, short x, short y, short startIndex, byte maxItems) {
        short i;
        short itemX = (short) (x + 2);
        int count = maxItems;
        byte itemHeight = GameConfig.fontHeight;
        // When the whole list fits in fewer rows than maxItems, the page start is ignored and
        // drawing begins at entry 0.
        if (count > list.size()) {
            count = list.size();
            startIndex = 0;
            int verticalStartIndex = 0;
        }
        for (i = 0; i < count; i++) {
            // Drawing stops at the end of the list on a partial last page.
            if (i + startIndex > list.size() - 1) {
                return;
            }
            RewardEntry item = (RewardEntry) list.elementAt(i + startIndex);
            String itemName = item.name;
            short itemLimit = item.total;
            short itemCount = item.owned;
            short itemPrice = item.price;

            // Entries whose owned count has reached total are drawn in the second colour.
            int tempColor = (item.owned == item.total) ? 1110603 : 5030371;
            int maxWidth = (GameConfig.hp >> 1) - itemX;
            AppContext.drawAligned(itemName, itemX, y + i * GameConfig.fontHeight, maxWidth, tempColor, 1, true);
            AppContext.drawAligned("" + itemCount + "/" + itemLimit, (GameConfig.hp - 20 + 12 - 4) - GameState.getInstance().countText.length() * GameConfig.titleWidth - GameConfig.titleWidth - 7, y + i * GameConfig.fontHeight, GameState.getInstance().priceText.length() * (GameConfig.titleWidth << 2), tempColor, 2, true);
            AppContext.drawAligned("" + itemPrice, (GameConfig.hp - 20 + 12 - 4) - GameConfig.titleWidth - 7, y + i * GameConfig.fontHeight, GameState.getInstance().countText.length() * (GameConfig.titleWidth << 2), tempColor, 2, true);
        }
    }

    private void drawItem(Graphics g, ShopEntry item, short itemX, short itemY, short itemWidth, short itemHeight) {
        int nameColor;
        // As a side effect, this stores the scroll bar width, or 0 when the bar is hidden, so the
        // status text moves left of the bar.
        scrollOffset2 = GameCanvas.getInstance().barVisible ? (int) ScrollBar.barWidth : 0;
        short iconId = item.itemId;
        String reward = item.title;
        // A claimed value of 0 means not yet claimed; any other value draws as claimed in the
        // second colour.
        nameColor = (item.stock == 0) ? 5030371 : 1110603;
        Image icon = ActionManager.getInstance().loadImage(iconId);
        // Nothing of the entry is drawn while its icon is not loaded.
        if (icon != null) {
            ActionManager.getInstance().drawImage(g, icon, itemX, itemY, (byte) 20);
            AppContext.drawAligned(reward, itemX + icon.getWidth() + 2, itemY, (GameConfig.hp >> 1) - 20, nameColor, 1, itemWidth == itemHeight);
            ViewFactory.drawString((item.stock == 0 ? "待领取" : "已领取"), GameConfig.hp - 20 + 12 - 4 - 2 - scrollOffset2 - 9, itemY, nameColor, 24);
        }
    }

    public Pawn getItemById(int itemId) {
        Pawn item = null;
        // An id of zero or less returns null without a lookup.
        if (GameState.getInstance().itemsById != null && itemId > 0) {
            item = (Pawn) GameState.getInstance().itemsById.get(new Integer(itemId));
        }
        return item;
    }

    public void initScrollBar() {
        GameState.getInstance().petGrid = new GridPanel(4, 58, (GameConfig.hp - 40), 40, 3, false);
    }

    private void drawScrollBar(Graphics g) {
        GameState.getInstance().petGrid.paintCells(GameState.getInstance().pets);
    }

    private void handleInput() {
        if (GameState.getInstance().petMode) {
            byte prevTab = listPanel.getIndex();
            listPanel.update();
            GameState.getInstance().itemGrid.handleInput();
            GameState.getInstance().petGrid.handleInput();
            if (GameState.getInstance().itemGrid.isActive()) {
                GameState.getInstance().petPanelType = 2;
                getInstance().setHighlight(1);
            }
            if (listPanel.changed && prevTab != listPanel.getIndex()) {
                getInstance().setHighlight(2);
                menuChoice = listPanel.getIndex();
                applyTabChange();
            }
            // This is checked after the main grid, so when the tab grid is active it wins:
            // petPanelType ends as 1, the main grid is switched off and the list change flag is
            // cleared.
            if (GameState.getInstance().petGrid != null && GameState.getInstance().petGrid.isActive()) {
                GameState.getInstance().itemGrid.setActive(false);
                GameState.getInstance().petGrid.setActive(true);
                listPanel.changed = false;
                GameState.getInstance().petPanelType = 1;
                applyFilter(GameState.getInstance().pets, GameState.getInstance().petGrid.getCellIndex());
            }
        } else {
            byte prevIndex3 = listPanel.getIndex();
            if (GameState.getInstance().petActive) {
                listPanel.update();
                GameState.getInstance().itemGrid.handleInput();
                if (GameState.getInstance().itemGrid.isActive()) {
                    selectEntry(GameState.getInstance().equipped, GameState.getInstance().itemGrid.getCellIndex());
                    getInstance().setHighlight(1);
                }
                if (listPanel.changed && !blocked && prevIndex3 != listPanel.getIndex()) {
                    menuChoice = listPanel.getIndex();
                    // With a pet to feed a tab change is applied only for choices 1 and 5; other tabs
                    // only update menuChoice.
                    if (menuChoice == 1 || menuChoice == 5) {
                        getInstance().setHighlight(2);
                        applyTabChange();
                    }
                }
            } else {
                // While blocked, neither the dialog nor the tab list advances, and tab changes are
                // ignored.
                if (!blocked) {
                    dialog.update();
                    listPanel.update();
                }
                GameState.getInstance().itemGrid.handleInput();
                if (GameState.getInstance().itemGrid.isActive()) {
                    getInstance().setHighlight(1);
                }
                if (listPanel.changed && !blocked && prevIndex3 != listPanel.getIndex()) {
                    getInstance().setHighlight(2);
                    menuChoice = listPanel.getIndex();
                    applyTabChange();
                }
                // A finished dialog resets the choice to 0 and the highlight, then is reopened.
                if (dialog.isFinished()) {
                    menuChoice = 0;
                    getInstance().setHighlight(0);
                    dialog.update();
                    dialog.setOpen(true);
                }
            }
        }
    }

    private void drawPanel2(Graphics g) {
        if (GameState.getInstance().backdrop != null) {
            ViewFactory.fillPanel((GameConfig.hp - 80) >> 1, 58, 80, 90, new int[]{11301955, 14995858}, true);
            int barAreaHeight = 63;
            int barAreaWidth = 8;
            int verticalSpacing = 1;
            ViewFactory.fillPanel(((GameConfig.hp - 80) >> 1) - 24 - verticalSpacing, 67, 10, barAreaHeight + (verticalSpacing << 1), new int[]{12279846}, false);
            // This guards the division below; when max is zero or less, only the empty frame is
            // drawn.
            if (Settings.max > 0) {
                int filledHeight = barAreaHeight;
                int remainingHeight = (filledHeight * Settings.value) / Settings.max;
                int barX = ((GameConfig.hp - 80) >> 1) - 24;
                int barY = 58 + 9 + verticalSpacing;

                // 三段底色，再用白色遮住未填充的部分
                ViewFactory.fillRect(barX, barY, barAreaWidth, barAreaHeight / 3, 6244503);
                ViewFactory.fillRect(barX, barY + barAreaHeight / 3, barAreaWidth, barAreaHeight / 3, 10603566);
                ViewFactory.fillRect(barX, barY + ((barAreaHeight / 3) << 1), barAreaWidth, barAreaHeight / 3, 15925252);
                // The white rectangle covers the bar from the top, so the coloured part grows
                // upward from the bottom. With value 21 and max 63, remainingHeight is 21 and the
                // top 42 pixels are whited out.
                ViewFactory.fillRect(barX, barY, barAreaWidth, filledHeight - remainingHeight, 0xFFFFFF);
            }

            GameState.getInstance().backdrop.draw(g, (GameConfig.hp >> 1), 103);
        }
    }

    public void selectEntry(Hashtable extra, int offset) {
        if (extra == null || extra.isEmpty()) {
            return;
        }
        SaveRecord data = (SaveRecord) extra.get(new Integer(offset));
        // A key with no record is ignored; otherwise the hint is asked before the filter is
        // applied (its answer, 1043, fills the record's description, which the tip shows).
        if (data != null) {
            ActionManager.getInstance().describedItem = data;
            HudController.getInstance().showHint(data.attributeBits);
            applyFilter(extra, offset);
        }
    }

    public void selectFirstEntry() {
        // This runs only with keyPressed and a pending refresh (both set by enterScreen), an
        // existing main grid and a non-empty equip table.
        if (!GameState.getInstance().keyPressed || getInstance().listPanel == null || GameState.getInstance().mainGrid == null || !GameState.getInstance().pendingRefresh || GameState.getInstance().equipTable == null || GameState.getInstance().equipTable.isEmpty()) {
            return;
        }
        getInstance().listPanel.changed = false;
        int cellIndex = 0;
        // This scans indices 0 to maxIndex - 1 for the first present record. The cursor goes to
        // that record's formatVersion, not to the loop index; if no record is found it stays at 0.
        for (int i = 0; i < GameState.getInstance().maxIndex; i++) {
            SaveRecord btnData = (SaveRecord) GameState.getInstance().equipTable.get(new Integer(i));
            if (btnData != null) {
                cellIndex = btnData.formatVersion;
                break;
            }
        }
        GameState.getInstance().mainGrid.setCursor((byte) cellIndex, true);
        getInstance().selectEntry(GameState.getInstance().equipTable, cellIndex);
        // Clearing the flag makes this run once per refresh request; later calls return at the
        // guard until pendingRefresh is set again.
        GameState.getInstance().pendingRefresh = false;
    }

    public void enterScreen() {
        short buttonSize = 4;
        int margin = 20;
        // The upgrade table is created only when missing, so an existing one is kept.
        if (GameState.getInstance().upgradeTable == null) {
            GameState.getInstance().upgradeTable = new Hashtable();
        }
        GameState.getInstance().exchangeSlots = GameState.getInstance().upgradeTable;

        GameState.getInstance().exchangeGrid = GameState.getInstance().bindCursor = GameState.getInstance().equipGrid = new GridPanel(buttonSize, 58, GameConfig.hp - (margin << 1), 40, 1, false);

        // The detail box sits at y 98 and is four text rows high.
        equipDetailY = 98;
        detailWidth = GameConfig.hp - (margin << 1);
        equipDetailHeight = GameConfig.fontHeight * 4;

        // The main grid starts 10 pixels below the detail box and fills down to the bottom margin.
        // With mp 320 and fontHeight 12 its height is 320 - 38 - (98 + 48) - 20 = 116.
        GameState.getInstance().bagGrid = GameState.getInstance().listCursor = GameState.getInstance().mainGrid = new GridPanel(buttonSize, (equipDetailY + equipDetailHeight + 10), ResourceIds.listX, (short) (GameConfig.mp - 38 - (equipDetailY + equipDetailHeight) - 20), GameState.getInstance().maxIndex, false);
        GameState.getInstance().mainGrid.setActive(true);

        getInstance().setSelectedEntry(GameState.getInstance().equipTable, 0);
        // The list has just arrived: the cursor goes to the first listed item, whose options give the panel its keys.
        GameState.getInstance().keyPressed = GameState.getInstance().pendingRefresh = true;
        this.selectFirstEntry();
    }

    public void drawEquipPanel(Graphics g) {
        String title = GameState.getInstance().tradeMode == GameState.getInstance().MODE_W ? "装备解绑" : "装备兑换";
        drawText(g, title);
        GameState.getInstance().equipGrid.paintCells(GameState.getInstance().upgradeTable);
        ViewFactory.fillPanel(20, equipDetailY, detailWidth, equipDetailHeight, new int[]{12026667, 14995858, 14995858, 16642234}, true);
        if (GameState.getInstance().upgradeTable != null && !GameState.getInstance().upgradeTable.isEmpty()) {
            // The detail text always describes the record in cell 0 of the upgrade table, and it
            // is rebuilt on every paint.
            SaveRecord upUnit = (SaveRecord) GameState.getInstance().upgradeTable.get(new Integer(0));
            if (GameState.getInstance().tradeMode == GameState.getInstance().MODE_W) {
                // A classMask of 1 marks equipment that can be unbound; costValue (the list's
                // price) is shown as its cost.
                if (upUnit.classMask == 1) {
                    detailText = "该装备可解绑。\n解绑该装备需花费：\n" + upUnit.costValue + "金币";
                } else {
                    detailText = "该装备无需解绑";
                }
            } else if (GameState.getInstance().tradeMode == GameState.getInstance().MODE_X) {
                if (upUnit.optionNames == null || upUnit.blobData == null) {
                    detailText = "当日剩余兑换次数：" + GameState.getInstance().exchangeLeft + "\n" + "该装备不能兑换";
                } else {
                    detailText = "当日剩余兑换次数：" + GameState.getInstance().exchangeLeft + "\n" + "可兑换以下物品：\n";
                    // optionNames[i] is paired with blobData[i], so blobData must be at least as
                    // long as optionNames.
                    for (int i = 0; i < upUnit.optionNames.length; i++) {
                        detailText += upUnit.optionNames[i] + ":" + upUnit.blobData[i] + "\n";
                    }
                }
            }
            AppContext.drawParagraph(g, detailText, 22, equipDetailY + 2, detailWidth - 4, equipDetailHeight - 8, 14676129, 20);
        } else {
            // With an empty upgrade table only exchange mode shows text, which is the remaining
            // exchange count; unbind mode leaves the box blank.
            if (GameState.getInstance().tradeMode == GameState.getInstance().MODE_X) {
                detailText = "当日剩余兑换次数：" + GameState.getInstance().exchangeLeft + "\n";

                AppContext.drawParagraph(g, detailText, 22, equipDetailY + 2, detailWidth - 4, equipDetailHeight - 8, 14676129, 20);
            }
        }
        GameState.getInstance().mainGrid.paintCells(GameState.getInstance().equipTable);
        if (GameState.getInstance().mainGrid.isActive()) {
            GameState.getInstance().mainGrid.refresh();
        }

    }

    /**
     * This drops both grids, their tables and the detail text, and resets tradeMode to 0;
     * enterScreen must run again before the equip panel is drawn or takes input.
     */
    public void exitScreen() {
        GameState.getInstance().equipGrid = null;

        GameState.getInstance().upgradeTable = null;
        GameState.getInstance().mainGrid = null;
        GameState.getInstance().equipTable = null;
        GameState.getInstance().lastTable = null;
        detailText = null;
        GameState.getInstance().tradeMode = 0;
    }

    private void handleEquipInput() {
        GameState.getInstance().mainGrid.handleInput();
        GameState.getInstance().equipGrid.handleInput();
        // The main grid is tested first, so if both grids report active, the main grid keeps
        // focus. The filter always uses the table that belongs to the focused grid.
        if (GameState.getInstance().mainGrid.isActive()) {
            GameState.getInstance().mainGrid.setActive(true);
            GameState.getInstance().equipGrid.setActive(false);
            applyFilter(GameState.getInstance().equipTable, GameState.getInstance().mainGrid.getCellIndex());
        } else if (GameState.getInstance().equipGrid.isActive()) {
            GameState.getInstance().mainGrid.setActive(false);
            GameState.getInstance().equipGrid.setActive(true);
            applyFilter(GameState.getInstance().upgradeTable, GameState.getInstance().equipGrid.getCellIndex());
        }

    }
}
