package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * PanelManager keeps the state of whichever panel is open. changeState picks the mode, and most
 * fields below are scratch values that only some modes read or write.
 */
public class PanelManager implements Screen {

    /**
     * The dictionary must stay declared above every label that reads from it. Field initializers
     * run in declaration order, so moving it lower would leave it null when those get calls run.
     */
    final Strings dictionary = new Strings("MenuUIDict.bin");
    public boolean active = false;

    public boolean dirty;
    public boolean active2;
    public final String confirmLabel = dictionary.get(13);
    public final String labelConfirm = dictionary.get(55);
    public final String actionLabelS = dictionary.get(61);
    public final String selectPetLabel = "\u6362\u9009\u5ba0\u7269";
    public final String renameLabel = "\u5ba0\u7269\u66f4\u540d";
    public final String addEquipLabel = "\u6dfb\u52a0\u88c5\u5907";
    public final String actionLabelJ = dictionary.get(70);
    public final String actionLabelK2 = dictionary.get(71);
    public final String actionLabelL = dictionary.get(72);
    public final String actionLabelN = dictionary.get(74);
    public final String actionLabelP2 = dictionary.get(76);
    public final String actionLabelQ2 = dictionary.get(77);
    public final String actionLabelR = dictionary.get(78);
    public final String actionLabelS2 = dictionary.get(79);
    public final String actionLabelU = dictionary.get(81);
    public final String actionLabelV = dictionary.get(82);
    public final String actionLabelX = dictionary.get(84);
    public final String actionLabelY = dictionary.get(85);
    public final String backText = dictionary.get(86);
    public final String actionLabelAq = dictionary.get(103);
    public final String actionLabelAx = dictionary.get(110);
    public final String actionLabelAA = dictionary.get(113);
    public final String actionLabelAB = dictionary.get(114);
    public final String backLabelAG = dictionary.get(119);
    public final String pathSeparator = "/";
    public final String helpText = dictionary.get(136);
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
    public int[] tabValues;
    public byte subMode;
    private String infoText;
    public byte layoutMode;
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
    public byte stageIndex;
    public int listIndex;
    public ButtonGroup listCursor;
    private String[] cachedOptions;
    public byte feedTab;
    public String[] menuItems2 = {dictionary.get(168), dictionary.get(169), dictionary.get(170),
            dictionary.get(171), dictionary.get(172)};
    public Constants dialog;
    public boolean hasMaterials;
    public byte leftColumnMode;
    public int currentTab;  public int currentSubTab;
    private Menu layout;
    private boolean pending;

    // Switches the panel to the given mode and sets up its lists and layout.
    public void changeState(byte mode, String text) {
        // The caller's text is stored before the switch. Case -16 later replaces it with its own
        // dictionary entry.
        this.emptyText = text;

        // These resets run for every mode, including ones the switch does not handle, so an
        // unknown mode still clears the chat cursor and text layout.
        visibleRows = AppSettings.defaultRows;
        pending = false;
        Chat.getInstance().enabled = false;

        menuState = 0;

        Chat.getInstance().cursor = 0;
        Chat.getInstance().scrollTop = 0;
        TextLayout.reset();

        // This is the default row layout. Cases that need a different one call layoutRows again
        // after it, and the later call wins.
        layoutRows(1, 100, 2);

        switch (mode) {
            case -91: {
                // messages and messageFlags are created together, and only when messages is null.
                // An existing messages vector keeps its current flags vector.
                if (GameData.getInstance().messages == null) {
                    GameData.getInstance().messages = new Vector<>(1);
                    GameData.getInstance().messageFlags = new Vector<>(1);
                }

                this.showMessages(GameData.getInstance().messages, 0, 38);

                // The shorter layout is used only when there is at least one message. An empty
                // list keeps the default from above.
                if (GameData.getInstance().messages.size() > 0) {
                    layoutRows(1, 26, 2);
                }

                break;
            }
            case -90: {
                new Dialog2(Display.dialogFrame, 0,
                        mode);
                Dialog2.getInstance().setText(AppSettings.dialogText);
                Dialog2.getInstance().layoutRows(1, 100, 2);
                break;
            }
            case -89: {
                this.resetState2();

                this.fieldValues = TextLayout.wrap(dictionary.get(153), TextLayout.width() - 20);
                this.initLayout2();

                GameData.getInstance().textLines = new Vector<>(Display.introLines.length);
                String[] newPlayerData = new String[Display.introLines.length];
                for (int i1 = 0; i1 < Display.introLines.length; i1++) {
                    newPlayerData[i1] = Display.introLines[i1];
                    GameData.getInstance().textLines.addElement(newPlayerData[i1]);
                }

                // Every wrapped line becomes a visible row. The byte cast keeps only the low 8
                // bits, so this relies on fewer than 128 lines.
                this.itemCount = (short) GameData.getInstance().textLines.size();
                this.visibleRows = (byte) this.itemCount;

                layoutRows(1, 0, 2);
                break;
            }
            case -88: {
                layoutRows(1, 100, 100);
                break;
            }
            case -87: {
                this.resetState2();

                this.fieldValues = TextLayout.wrap(dictionary.get(152), TextLayout.width() - 20);
                this.initLayout2();

                GameData.getInstance().textLines = new Vector<>(Display.helpLines.length);
                String[] newPlayerData = new String[Display.helpLines.length];

                for (int i1 = 0; i1 < Display.helpLines.length; i1++) {
                    newPlayerData[i1] = Display.helpLines[i1];
                    GameData.getInstance().textLines.addElement(newPlayerData[i1]);
                }

                this.itemCount = (short) GameData.getInstance().textLines.size();
                this.visibleRows = (byte) this.itemCount;

                layoutRows(1, 0, 2);
                break;
            }
            case -86: {
                layoutRows(1, 16, 2);
                break;
            }
            case -85: {
                this.setCursorRow((short) 0);
                // Each row here takes two line heights. For example, with screenHeight 320 and
                // lineHeight 16, (320-38-34-20-16+4)/32 = 216/32 = 6 rows.
                this.visibleRows = (byte) ((AppSettings.screenHeight - 38 - 34 - 20 - AppSettings.lineHeight + 4)
                        / (AppSettings.lineHeight << 1));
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
                        24 * 2, AppSettings.screenWidth - (10 * 4),
                        AppSettings.screenHeight - 38 - 34, 0x4cc1e3, (byte) 0);
                layoutRows(1, 100, 2);

                break;
            }
            case -81:
                this.loadPetData();
                this.initListView();
                break;
            case -72:
            case -35: {
                this.initLayout();

                // Modes -72 and -35 share initLayout. Only -72 moves focus to the upper list and
                // resets stageIndex to 0, while -35 keeps the stageIndex of 2 that initLayout
                // leaves.
                if (mode == -72) {
                    this.listCursor.setFocused(true);
                    GameData.getInstance().lowerButtons.setFocused(false);
                    this.stageIndex = 0;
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
                Chat.getInstance().setVisible(true);
                Panel.getInstance().requestList((byte) 1, -1);

                // Any style other than 1 falls back to the default tabs.
                if (Avatar.player.style == 0) {
                    this.cachedOptions = Display.defaultTabs;
                } else if (Avatar.player.style == 1) {
                    this.cachedOptions = Display.altTabs;
                } else {
                    this.cachedOptions = Display.defaultTabs;
                }

                this.listPanel
                        .setup((short) 4, (short) 38, (short) Display.panelWidth, (short) 22,
                                this.cachedOptions, (byte) this.currentSubTab);
                this.listPanel.wrap = true;
                this.initLayout2();
                break;
            }
            case -44: {
                this.resetScroll();

                // itemCount is replaced only when the list has entries. With a null or empty list,
                // the previous count stays and the default layout from above applies.
                if (GameData.getInstance().itemList != null && !GameData.getInstance().itemList.isEmpty()) {
                    this.itemCount = (short) GameData.getInstance().itemList.size();
                    layoutRows(1, 4, 2);
                }

                GameData.getInstance().viewMode = 3;
                break;
            }
            case -43: {
                // upperButtons is built once and reused on later entries. Its height is fixed from
                // upperTabs.bottom at creation time, and its selection is restored from
                // upperSelection.
                if (GameData.getInstance().upperButtons == null) {
                    GameData.getInstance().upperButtons = new ButtonGroup(4, 58,
                            Display.panelWidth,
                            (AppSettings.screenHeight >> 1) - GameData.getInstance().upperTabs.bottom - 40, 16,
                            true);

                    GameData.getInstance().upperButtons.setSelected(GameData.getInstance().upperSelection, true);
                    GameData.tabButtons.setFocused(true);
                    GameData.getInstance().upperButtons.refresh();
                }

                // If there are no tab names, or the first one is null, the lower list is not set
                // up and lowerButtons may stay null.
                if (GameData.getInstance().tabNames != null && GameData.getInstance().tabNames[0] != null) {
                    this.listPanel.setup((short) 20, (short) (AppSettings.screenHeight >> 1),
                            (short) (AppSettings.screenWidth - 40), (short) 22, GameData.getInstance().tabNames,
                            (byte) 0);

                    this.listPanel.wrap = false;
                    this.listPanel.select((byte) GameData.getInstance().tabIndex);
                    this.updateFocus((byte) 10);

                    if (GameData.getInstance().lowerButtons == null) {
                        // Lower focus is the opposite of upper focus, so exactly one of the two
                        // groups starts focused.
                        GameData.getInstance().lowerButtons = new ButtonGroup(4,
                                this.listPanel.bottom, Display.panelWidth, AppSettings.screenHeight - 38
                                - this.listPanel.bottom - 10 - 10, 16,
                                !GameData.getInstance().upperButtons.isFocused());
                    }
                }

                this.resetSelection();
                // tabButtons is focused while the upper group is created but always ends this case
                // unfocused.
                GameData.tabButtons.setFocused(false);
                break;
            }
            case -42:
                this.tabState = -1;
                this.hasMaterials = false;

                // tabValues gets five fresh slots on every entry. actionTable, by contrast, is
                // created once and kept.
                this.tabValues = new int[5];

                if (GameData.getInstance().actionTable == null) {
                    GameData.getInstance().actionTable = new Hashtable<>(5);
                }

                if (GameData.getInstance().tabNames != null) {
                    // The list sits one tab height plus 14 px below the middle. On a 320 px screen
                    // that is 160+22+14 = 196.
                    this.listPanel.setup((short) 20, (short) ((AppSettings.screenHeight >> 1) + 22 + 14),
                            (short) (AppSettings.screenWidth - 40), (short) 22, GameData.getInstance().tabNames,
                            (byte) 0);

                    this.listPanel.wrap = false;
                    this.listPanel.select((byte) GameData.getInstance().tabIndex);

                    if (GameData.getInstance().lowerButtons == null) {
                        GameData.getInstance().lowerButtons = new ButtonGroup(4, this.listPanel.bottom,
                                Display.panelWidth, AppSettings.screenHeight - 38 - this.listPanel.bottom - 10 + 10,
                                16, false);
                    }
                }

                // resetTabs is a one-shot request that is cleared once honoured.
                if (GameData.getInstance().resetTabs) {
                    this.listPanel.reset();
                    GameData.getInstance().resetTabs = false;
                }
                break;
            case -39: {
                // upperTabs must be set up before the button group is built, because the group's y
                // position and height are taken from upperTabs.bottom.
                if (GameData.getInstance().upperButtons == null) {
                    GameData.getInstance().upperTabs.setup((short) 20, (short) 38,
                            (short) (AppSettings.screenWidth - 40),
                            (short) 22, GameData.getInstance().upperTabNames, (byte) 0);

                    GameData.getInstance().upperTabs.wrap = false;
                    GameData.getInstance().upperButtons = new ButtonGroup(4,
                            GameData.getInstance().upperTabs.bottom + 10, Display.panelWidth,
                            (AppSettings.screenHeight >> 1) - GameData.getInstance().upperTabs.bottom - 10, 16,
                            true);
                    GameData.getInstance().upperButtons.setSelected(GameData.getInstance().upperSelection, true);
                    GameData.tabButtons.setFocused(true);

                    GameData.getInstance().upperButtons.refresh();
                }

                this.listPanel.setup((short) 20, (short) (AppSettings.screenHeight >> 1),
                        (short) (AppSettings.screenWidth - 40),
                        (short) 22, GameData.getInstance().tabNames, (byte) 0);

                this.listPanel.wrap = false;
                this.listPanel.select((byte) GameData.getInstance().tabIndex);

                if (GameData.getInstance().lowerButtons == null) {
                    GameData.getInstance().lowerButtons = new ButtonGroup(4, (AppSettings.screenHeight >> 1) + 22 + 10,
                            Display.panelWidth, AppSettings.screenHeight - 38 - this.listPanel.bottom, 16,
                            !GameData.getInstance().upperButtons.isFocused());
                } else {
                    // A reused lowerButtons has its focus recomputed. layoutMode then follows the
                    // focused group: 3 for lower and 2 for upper.
                    GameData.getInstance().lowerButtons.setFocused(!GameData.getInstance().upperButtons.isFocused());

                    if (GameData.getInstance().lowerButtons.isFocused()) {
                        this.setLayoutMode((byte) 3);
                    } else if (GameData.getInstance().upperButtons.isFocused()) {
                        this.setLayoutMode((byte) 2);
                    }
                }

                GameData.tabButtons.setFocused(false);
                break;
            }
            case -36: {
                if (GameData.getInstance().iconImage == null) {
                    ImageLoader.getInstance();
                    GameData.getInstance().iconImage = ImageLoader.load("sys_icon", "ui");
                }

                setIconRow((short) 0);
                // This is the same area as case -85 but with one line per row. With screenHeight
                // 320 and lineHeight 16, 216/16 = 13 rows.
                this.visibleRows = (byte) ((AppSettings.screenHeight - 38 - 34 - 20 - AppSettings.lineHeight + 4)
                        / AppSettings.lineHeight);
                break;
            }
            case -33:
            case -32: {
                this.resetState2();
                this.hasItems = false;
                this.cachedOptions = Display.shopTabs;
                // Modes -32 and -33 differ only in tab index (1 or 2), request code (2 or 3), and
                // the order of setVisible and initLayout2.
                if (mode == -32) {
                    this.currentTab = 1;
                    this.listPanel
                            .setup((short) 4, (short) 38, (short) Display.panelWidth, (short) 22, this.cachedOptions,
                                    (byte) this.currentTab);
                    Chat.getInstance().setVisible(true);
                    this.initLayout2();

                    Panel.getInstance().request((byte) 1, (byte) 2, "");
                }
                if (mode == -33) {
                    this.currentTab = 2;
                    this.listPanel
                            .setup((short) 4, (short) 38, (short) Display.panelWidth, (short) 22, this.cachedOptions,
                                    (byte) this.currentTab);
                    this.initLayout2();

                    Chat.getInstance().setVisible(true);
                    Panel.getInstance().request((byte) 1, (byte) 3, "");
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
                String npcName = TextLayout.toText(GameData.getInstance().infoSource);
                this.fieldValues = TextLayout.wrap(npcName, TextLayout.width() - 20);
                this.initLayout2();
                this.infoBox = new ScrollBar(npcName,
                        this.layout.cell(2, 1).x() + 20,
                        51, this.layout.cell(2, 1).width()
                                - 40 - 4, AppSettings.screenHeight - 98 - 38 - 14, 5030371, (byte) 0);
                layoutRows(1, 100, 2);
                break;
            }
            case -24: {
                this.fieldValues = TextLayout.wrap(new StringBuffer().append(dictionary.get(149))
                        .append(GameData.getInstance().amount).append(dictionary.get(150)).toString(),
                        TextLayout.width() - 20);
                this.initLayout2();
                layoutRows(1, 0, 2);
                break;
            }
            case -22: {
                this.fieldValues = TextLayout.wrap(dictionary.get(151), TextLayout.width() - 20);
                this.initLayout2();
                layoutRows(1, 0, 2);
                break;
            }
            case -20: {
                // entries holds String[] rows. The selected index must be inside entries, or
                // elementAt throws.
                String character = ((String[]) GameData.getInstance().entries
                        .elementAt(getInstance().getSelectedIndex()))[4];
                this.fieldValues = TextLayout.wrap(new StringBuffer().append(dictionary.get(145)).append(character)
                        .append(dictionary.get(146)).append(GameData.getInstance().entryValue)
                        .append(dictionary.get(147)).append(GameData.getInstance().entryTotal)
                        .append(dictionary.get(148)).toString(), TextLayout.width() - 20);
                this.initLayout2();
                layoutRows(1, 0, 2);
                break;
            }
            case -19: {
                Page.getInstance().open((byte) -19);
                break;
            }
            case -18: {
                this.fieldValues = TextLayout.wrap(((String[]) GameData.getInstance().entries
                        .elementAt(getInstance().getSelectedIndex()))[5], TextLayout.width() - 20);
                this.initLayout2();
                layoutRows(1, 0, 2);
                break;
            }
            case -16: {
                this.emptyText = dictionary.get(144);
                // text must be a decimal index into buildings, or parseInt throws
                // NumberFormatException. Column 5 gives the wrapped text.
                this.fieldValues = TextLayout
                        .wrap(((String[]) GameData.getInstance().buildings.elementAt(Integer.parseInt(text)))[5],
                                TextLayout.width() - 20);
                this.initLayout2();

                // entries is rebuilt with every buildingEntries row whose column 2 matches the
                // building's column 2. The vector grows by 2 as rows are added.
                GameData.getInstance().entries = new Vector<>(2, 2);

                String buildingId = ((String[]) GameData.getInstance().buildings
                        .elementAt(Integer.parseInt(text)))[2];

                for (int i1 = 0; i1 < GameData.getInstance().buildingEntries.size(); i1++) {
                    if (buildingId.equals(((String[]) GameData.getInstance().buildingEntries.elementAt(i1))[2])) {
                        GameData.getInstance().entries.addElement(GameData.getInstance().buildingEntries.elementAt(i1));
                    }
                }

                this.itemCount = (short) GameData.getInstance().entries.size();
                layoutRows(1, 0, 2);
                break;
            }
            case -15: {
                // Unlike the other modes, this one wraps to the full text width.
                this.fieldValues = TextLayout.wrap(dictionary.get(143), TextLayout.width());

                this.initLayout2();
                // entries now refers to the same Vector as allEntries. Any later change through
                // entries also changes allEntries.
                GameData.getInstance().entries = GameData.allEntries;
                this.itemCount = (short) GameData.getInstance().entries.size();
                layoutRows(1, 0, 2);
                break;
            }
            case -11: {
                this.cachedOptions = GameData.categoryNames;
                this.listPanel
                        .setup((short) 4, (short) 38, (short) Display.panelWidth, (short) 22, this.cachedOptions,
                                (byte) 0);
                this.listPanel.wrap = true;
                this.initLayout2();

                int itemWidth = this.layout.cell(2, 1).width() - 40 - 6;
                // Subtraction binds tighter than >>, so the difference is halved as a whole. With
                // screenHeight 320, listPanel.bottom 60 and lineHeight 16: (320-34-63-3)>>1 = 110,
                // minus 8, minus 6 gives 96.
                int leftMargin = (AppSettings.screenHeight - 34 - (this.listPanel.bottom + 3) - 3 >> 1)
                        - (AppSettings.lineHeight >> 1) - 6;
                GameData.getInstance().lowerButtons = new ButtonGroup(23, this.listPanel.bottom + 6 + 6, itemWidth,
                        leftMargin, GameData.categoryCounts[0], false);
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
                GameData.getInstance().activeModel = ((Companion) GameData.getInstance().companion).getModel();
                GameData.getInstance().activeModel.setAction((byte) 0, GameData.getInstance().activeModel.direction,
                        (byte) 1);
                this.selectPage(5);
                // The x position centres a 115 px wide dialog. On a 240 px screen, (240-115)>>1 =
                // 62.
                this.dialog = new Constants((short) (AppSettings.screenWidth - 115 >> 1), (short) 40, true, true,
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
                this.setItems(GameData.getInstance().petItems);

                // A selected pet (anything other than -1) opens sub-mode 1. Otherwise sub-mode 2
                // is used.
                if (GameData.getInstance().selectedPet != -1) {
                    this.subMode = 1;
                } else {
                    this.subMode = 2;
                }
                this.layoutMode = 0;
                this.cursorRow = 0;
                this.layoutButtons();
                this.paused = true;

                GameData.getInstance().activeModel = Avatar.player.getModel();
                GameData.getInstance().activeModel.setState((byte) 0,
                        GameData.getInstance().activeModel.direction);

                GameData.getInstance().activeModel.setVisible(true);

                break;
            }
            case 11: {
                this.setupInlay();
                break;
            }
            case 34: {
                this.setItems(GameData.getInstance().itemList);
                break;
            }
            case 35: {
                this.cachedOptions = Display.equipTabs;

                this.setListItems(mode, GameData.getInstance().equipItems);

                this.listPanel.setup((short) 4, (short) 38, (short) Display.panelWidth, (short) 22, this.cachedOptions,
                        this.leftColumnMode);
                this.listPanel.wrap = true;
                this.initLayout2();
                // This counts the rows that fit below the tab bar. With screenHeight 320,
                // listPanel.bottom 60 and lineHeight 16: (320-60-34-16)/16 = 13.
                this.visibleRows = (byte) ((AppSettings.screenHeight - this.listPanel.bottom - 34
                        - AppSettings.lineHeight) / AppSettings.lineHeight);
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
                this.feedTab = GameData.getInstance().shopTab;
                this.listPanel
                        .setup((short) 4, (short) 34, (short) Display.panelWidth, (short) 22, Display.storeTabs,
                                this.feedTab);
                this.listPanel.wrap = true;
                this.initLayout2();

                layoutRows(1, 4, 2);

                this.visibleRows = (byte) ((AppSettings.screenHeight - this.listPanel.bottom - 34
                        - AppSettings.lineHeight) / AppSettings.lineHeight);
                this.dragOffset = 0;
                break;
            }
            case 45: {
                this.itemNamesA = this.menuItems2;
                if (GameData.getInstance().showScroll) {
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

                this.cachedOptions = Display.feedTabs;
                this.loadItemList(this.feedTab);
                this.listPanel.setupSized((short) 4, (short) 34, (short) Display.panelWidth, (short) 22,
                        this.cachedOptions, this.feedTab, AppSettings.screenWidth, (short) Display.feedHeight);

                this.initLayout2();
                // The row count comes from the feed area height, not the screen. With feedHeight
                // 185 and lineHeight 16: 160/16 = 10.
                this.visibleRows = (byte) ((Display.feedHeight - 25) / AppSettings.lineHeight);
                break;
            }
            case 63: {
                this.clearState();

                if (GameData.getInstance().doneImage == null) {
                    ImageLoader.getInstance();
                    GameData.getInstance().doneImage = ImageLoader.load("done", "ui");
                }

                this.cachedOptions = Display.taskTabs;

                this.updateState4();

                this.listPanel.setup((short) 4, (short) 34, (short) Display.panelWidth, (short) 22, this.cachedOptions,
                        this.feedTab);
                this.listPanel.wrap = true;
                this.initLayout2();

                this.visibleRows = (byte) ((AppSettings.screenHeight - this.listPanel.bottom - 34
                        - AppSettings.lineHeight) / AppSettings.lineHeight);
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
        if ((GameData.getInstance().itemGroups != null) && (GameData.getInstance().itemGroups.size() > 0)) {
            Hashtable group = (Hashtable) GameData.getInstance().itemGroups.get(new Integer(index));

            if (group != null) {
                Enumeration itemEnumerator = group.elements();

                while (itemEnumerator.hasMoreElements()) {
                    Item item = (Item) itemEnumerator
                            .nextElement();
                    String itemName = item.name;
                    short iconId = item.iconId;
                    SoundPlayer.getInstance().preload(iconId, Engine.current());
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
     * Tab 0 selects primaryItems and every other value selects secondaryItems. A null or empty
     * list leaves itemCount at 0 and uses the default row layout.
     */
    private void loadItemList(byte tab) {
        resetState2();
        this.itemCount = 0;
        if (((0 == tab) ? GameData.getInstance().primaryItems != null
                : GameData.getInstance().secondaryItems != null)) {
            if (!((0 == tab) ? GameData.getInstance().primaryItems.isEmpty()
                    : GameData.getInstance().secondaryItems.isEmpty())) {
                this.itemCount = (0 == tab) ? (short) GameData.getInstance().primaryItems.size()
                        : (short) GameData.getInstance().secondaryItems.size();
                for (short index = 0; index < ((0 == tab) ? GameData.getInstance().primaryItems.size()
                        : GameData.getInstance().secondaryItems.size()); index = (short) (index + 1)) {
                    short iconId = ((ItemDef) ((0 == tab) ? GameData.getInstance().primaryItems.elementAt(index)
                            : GameData.getInstance().secondaryItems.elementAt(index))).iconId;
                    SoundPlayer.getInstance().preload(iconId, Engine.current());
                }
                // The item image is created only when the chosen list has entries, one line high
                // and as wide as the text.
                GameData.getInstance().itemImage = Factory.create(
                        TextLayout.width(),
                        (short) AppSettings.lineHeight, 1144385017);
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
     * extraItems must be non-null.
     */
    public void playFeedSounds() {
        resetState2();
        this.itemCount = 0;
        this.itemCount = (short) GameData.getInstance().extraItems.size();
        for (int i1 = 0; i1 < this.itemCount; i1++) {
            Item item = (Item) GameData.getInstance().extraItems
                    .elementAt(i1);
            if (0 != item.count) {
                short iconId = item.iconId;
                SoundPlayer.getInstance().preload(iconId, Engine.current());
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
        if ((this.scrollOffset <= 0) && (items.length * AppSettings.lineHeight > totalHeight)) {
            this.dragOffset = (short) (this.dragOffset - this.dragState);
            if (this.dragOffset < -(items.length * AppSettings.lineHeight)) {
                this.dragOffset = totalHeight;
            }
        }

        // Drawing is clipped to the list area plus 2 px. Afterwards the clip is set to the top
        // contentHeight+18 px, not to the full screen.
        graphic.setClip(0, startY,
                AppSettings.screenWidth, totalHeight + 2);
        SoundPlayer.getInstance().drawLines(graphic, items, 23, startY + this.dragOffset,
                (byte) 20);
        graphic.setClip(0, 0,
                AppSettings.screenWidth, this.contentHeight + 18);
    }

    /**
     * Works the same way as drawScrollList, except the caller chooses the x position instead of
     * the fixed 23.
     */
    public void drawList(Graphics graphic, String[] items, short x, short startY, short totalHeight) {
        if (items == null) {
            return;
        }

        if ((this.scrollOffset <= 0) && (items.length * AppSettings.lineHeight > totalHeight)) {
            this.dragOffset = (short) (this.dragOffset - this.dragState);
            if (this.dragOffset < -(items.length * AppSettings.lineHeight)) {
                this.dragOffset = totalHeight;
            }
        }

        graphic.setClip(0, startY,
                AppSettings.screenWidth, totalHeight + 2);
        SoundPlayer.getInstance().drawLines(graphic, items, x, startY + this.dragOffset,
                (byte) 20);
        graphic.setClip(0, 0,
                AppSettings.screenWidth, this.contentHeight + 18);
    }

    /**
     * Builds a four-row grid and takes both framed areas from its rows 2 and 3. The upper list
     * starts unfocused, the lower buttons start focused, and stageIndex is set to 2.
     */
    private void initLayout() {
        Menu grid = new Menu((short) 0, (short) 0,
                AppSettings.screenWidth, AppSettings.screenHeight, (short) 4, (short) 1,
                new short[]{15, 22, 37, 64}, new short[]{100});
        this.xLeft = (short) (grid.cell(2, 1).x() + 13 + 3);
        this.rowHeight = grid.cell(2, 1).y();
        this.listHeight = (short) (grid.cell(2, 1).width() - 26 - 6);
        this.listBottom = grid.cell(2, 1).height();
        this.infoY = (short) (grid.cell(3, 1).y() + 10);
        this.infoHeight = (short) (grid.cell(3, 1).width() - 26 - 6);
        this.titleHeight = 22;
        this.listPanel.setup(this.xLeft, this.infoY, this.infoHeight, this.titleHeight,
                Display.detailTabs, (byte) 0);
        // detailY depends on infoY and titleHeight, so it must be computed after both are set.
        this.detailY = (short) (this.infoY + this.titleHeight);
        this.listCursor = new ButtonGroup(this.xLeft + 8, this.rowHeight + 2,
                this.listHeight - 16, this.listBottom,
                GameData.getInstance().upperCount, false);
        GameData.getInstance().lowerButtons = new ButtonGroup(this.xLeft + 8, this.detailY,
                this.listHeight - 16,
                AppSettings.screenHeight - 22 - this.listPanel.bottom,
                GameData.getInstance().lowerCount, true);
        this.stageIndex = 2;
    }

    /**
     * Drops the data and button groups that initLayout and its callers fill. restoreView must not
     * run after this until initLayout runs again.
     */
    private void releaseLayout() {
        GameData.getInstance().upperData = null;
        GameData.getInstance().cachedData = null;
        this.listCursor = null;
        GameData.getInstance().lowerButtons = null;
    }

    /**
     * Requires initLayout to have run, because listCursor and lowerButtons are dereferenced here
     * and would throw if null.
     */
    private void restoreView() {
        Chat.getInstance().drawTitle(Chat.graphics,
                this.emptyText);

        Factory.drawFrame(this.xLeft, this.rowHeight,
                this.listHeight, this.listBottom, Display.upperFrame, true);

        this.listCursor.setData(GameData.getInstance().upperData);
        this.listPanel.draw(Chat.graphics);

        Factory.drawFrame(this.xLeft,
                this.detailY, this.infoHeight,
                AppSettings.screenHeight - this.detailY - 40, Display.lowerFrame, true);

        GameData.getInstance().lowerButtons.setData(GameData.getInstance().lowerData);

        drawHeader(Chat.graphics,
                Avatar.title, -1,
                this.contentHeight, true);
    }

    /**
     * Acts only when the tab selection has changed. Tab 3 requests code 5, and selections above 3
     * only record the new index.
     */
    public void advanceTab() {
        if (this.listIndex != this.listPanel.getSelected()) {
            this.listIndex = this.listPanel.getSelected();

            switch (this.listIndex) {
                case 0:
                    Chat.getInstance().setVisible(true);
                    Panel.getInstance().requestTab((byte) 1);
                    break;

                case 1:
                    Chat.getInstance().setVisible(true);
                    Panel.getInstance().requestTab((byte) 2);
                    break;

                case 2:
                    Chat.getInstance().setVisible(true);
                    Panel.getInstance().requestTab((byte) 3);
                    break;

                case 3:
                    Chat.getInstance().setVisible(true);
                    Panel.getInstance().requestTab((byte) 5);
                    break;

            }

        }
    }
}
