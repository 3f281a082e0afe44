package unnamed;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Screen that maps the current menuMode and command code to either a direct action or a popup
 * option list. Every label is read from MenuUIDict.bin once, at construction, so each label field
 * is fixed for the life of the instance.
 */
public class PanelManager implements Screen {
    /**
     * Field initializers run in declaration order, so this field must stay above every label field
     * that calls dictionary.get. If it moved below them, those calls would run while dictionary is
     * still null and throw a NullPointerException during construction.
     */
    final TextDictionary dictionary = new TextDictionary("MenuUIDict.bin");
    public boolean active = false;
    public final String label1 = dictionary.get(1);
    public boolean dirty;
    public boolean viewOnly;
    private final String label2 = dictionary.get(2);
    public final String label9 = dictionary.get(9);
    /**
     * menuItems and selectedPet are static, so all instances share them.
     */
    public static Button[] menuItems = null;
    public static Button selectedPet = null;
    public final String label52 = dictionary.get(52);
    public final String label53 = dictionary.get(53);
    public final String label55 = dictionary.get(55);
    public final String backLabel = dictionary.get(57);
    public final String label58 = dictionary.get(58);
    public final String label59 = dictionary.get(59);
    public final String label60 = dictionary.get(60);
    public final String label61 = dictionary.get(61);
    public final String useItemLabel = dictionary.get(62);
    public final String petRenameLabel = "\u5ba0\u7269\u66f4\u540d";
    public final String label63 = dictionary.get(63);
    public final String label64 = dictionary.get(64);
    public final String label65 = dictionary.get(65);
    public final String label66 = dictionary.get(66);
    public final String label67 = dictionary.get(67);
    public final String label68 = dictionary.get(68);
    public final String label70 = dictionary.get(70);
    public final String label71 = dictionary.get(71);
    public final String label72 = dictionary.get(72);
    public final String label74 = dictionary.get(74);
    public final String label75 = dictionary.get(75);
    public final String label76 = dictionary.get(76);
    public final String label77 = dictionary.get(77);
    public final String label78 = dictionary.get(78);
    public final String label79 = dictionary.get(79);
    public final String label80 = dictionary.get(80);
    public final String label82 = dictionary.get(82);
    public final String label83 = dictionary.get(83);
    public final String label84 = dictionary.get(84);
    public final String label88 = dictionary.get(88);
    public final String label89 = dictionary.get(89);
    public final String label90 = dictionary.get(90);
    public final String label91 = dictionary.get(91);
    public final String label93 = dictionary.get(93);
    public final String label94 = dictionary.get(94);
    public final String label95 = dictionary.get(95);
    public final String label96 = dictionary.get(96);
    public final String label97 = dictionary.get(97);
    public final String label98 = dictionary.get(98);
    public final String label99 = dictionary.get(99);
    public final String label100 = dictionary.get(100);
    public final String label101 = dictionary.get(101);
    public final String label102 = dictionary.get(102);
    public final String label103 = dictionary.get(103);
    public final String label104 = dictionary.get(104);
    public final String label105 = dictionary.get(105);
    public final String label106 = dictionary.get(106);
    public final String label108 = dictionary.get(108);
    public final String label109 = dictionary.get(109);
    public final String label110 = dictionary.get(110);
    public final String label111 = dictionary.get(111);
    public final String label112 = dictionary.get(112);
    public final String label113 = dictionary.get(113);
    public final String label114 = dictionary.get(114);
    public final String label115 = dictionary.get(115);
    public final String label116 = dictionary.get(116);
    public final String label117 = dictionary.get(117);
    public final String label118 = dictionary.get(118);
    public final String label119 = dictionary.get(119);
    public final String label120 = dictionary.get(120);
    public final String label121 = dictionary.get(121);
    public final String label122 = dictionary.get(122);
    public final String label124 = dictionary.get(124);
    public final String label125 = dictionary.get(125);
    public final String label126 = dictionary.get(126);
    public final String pathSeparator = "/";
    public final String label136 = dictionary.get(136);
    public short selectedIndex;
    public short scrollOffset3;
    public byte tabState;
    public byte hungerLevel;
    public byte moodLevel;
    public byte menuMode;
    private byte[] commandData;
    public String[] itemNames;
    public String[] fieldLines;
    private byte[] cursorPositions;
    public byte materialStage;
    public byte subMode;
    private String infoText;
    public byte menuChoice;
    public Vector itemList;
    public ListCursor listPanel = new ListCursor();
    private MenuLayout menuLayout;
    private byte[] itemIds;
    public byte tabIndex;
    /**
     * TAB_LIST is an instance constant, not a static one.
     */
    public final byte TAB_LIST = 1;
    public GridPanel listCursor;
    public final String label158 = dictionary.get(158);
    public final String label162 = dictionary.get(162);
    public byte feedTab;
    public String selectedOwner;
    public String selectedPetName;
    public String selectedPetTag;
    public Constants dialog;
    public boolean hasMaterials;
    public boolean smeltingStarted = false;
    public GridPanel animator;
    private boolean blocked;
    /**
     * Static, so the rename step is shared across instances.
     */
    public static byte renameStep;
    public byte listColumn;
    public int leftColumnMode;
    int subTabIndex;
    int stageIndex;
    Hashtable entryTable;
    Hashtable altEntryTable;
    private boolean hasLevel = false;

    /**
     * Dispatches one command. commandData[1] holds the command code and menuMode selects the case.
     * Most cases build an option array and pass it to SoundPlayer.show together with menuMode, so
     * the chosen entry can be routed back by the same mode. The third argument to show is 5
     * everywhere except the -42 and 9 cases, which pass 10.
     */
    public void handleCommand() {
        // commandData must be non-null with at least two entries. Code 100 returns before anything
        // changes, even before the -127 case clears KeyState.heldKey.
        if (commandData[1] == 100) {
            return;
        }
        // Shared result for the option-list cases. It stays null when no sub-branch of the current
        // case assigns it.
        String[] options = null;
        switch (menuMode) {
            case -127:
                // Cleared on every -127 command, including the ones that end up doing nothing.
                KeyState.heldKey = 0;
                // tabState 0 handles codes 12, 13, 0, 20 and 4. tabState 3 handles only code 13.
                // Any other tab state does nothing beyond clearing the held key.
                if (tabState == 0) {
                    if (commandData[1] == 12) {
                        // The selection is sent before the first entry is read. entries must be
                        // non-empty and its element 0 must be a Score.
                        sendSelection((byte) 0, (byte) 0);
                        if (menuLayout != null) {
                            menuLayout = null;
                        }
                        Score score = (Score) GameState.getInstance().entries.elementAt(0);
                        // A targetId of 0 skips the prompt. The state reset below still runs.
                        if (score.targetId != 0) {
                            Pawn target = getItemById(score.targetId);
                            // A target found locally gets prompt 99 with routeTarget set.
                            // Otherwise the entry id goes into teleportId and prompt 98 is shown.
                            // Both set mode 7 before the prompt.
                            if (target != null) {
                                GameState.getInstance().routeTarget = target;
                                GameState2.getInstance().setMode((byte) 7);
                                Network.getInstance().show((byte) 99, "\u662f\u5426\u5bfb\u8def", (byte) 2);
                            } else {
                                GameState.getInstance().teleportId = score.id;
                                GameState2.getInstance().setMode((byte) 7);
                                Network.getInstance().show((byte) 98, "\u662f\u5426\u4f20\u9001", (byte) 2);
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
                        if (GameState.getInstance().targetCursor != null) {
                            // An inactive cursor blocks only while entryTable is set, showing
                            // toast 219 and changing no state. With a null entryTable, the
                            // cursor's cell index is sent anyway.
                            if (!GameState.getInstance().targetCursor.isActive() && entryTable != null) {
                                Chat.getInstance().showToastMessage(dictionary.get(219));
                                break;
                            }
                            sendSelection((byte) 1, GameState.getInstance().targetCursor.getCellIndex());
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
                        sendSelection((byte) 1, (byte) slot);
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
                        tabState = 3;
                        selectedIndex = 0;
                        scrollOffset3 = 0;
                        selectRow((short) 0, false);
                        rebuildView();
                        break;
                    }
                    if (commandData[1] == 20) {
                        // A busy SoundPlayer refuses with toast 220 before autoTask is changed.
                        if (SoundPlayer.getInstance().busy) {
                            Chat.getInstance().showToastMessage(dictionary.get(220));
                            break;
                        }
                        GameState.getInstance().autoTask = false;
                        int entryId = ((Score) GameState.getInstance().entries.elementAt(0)).id;
                        // selectedIndex must lie within the first entry's subIds.
                        int subId = ((Score) GameState.getInstance().entries.elementAt(0)).subIds[selectedIndex];
                        Chat.getInstance().setMenuActive(true);
                        // The request runs between pause and resume. If requestTask throws, resume
                        // is skipped.
                        Scene.getInstance().pause();
                        Panel.getInstance().requestTask(entryId, subId);
                        Scene.getInstance().resume();
                        break;
                    }
                    if (commandData[1] == 4) {
                        SoundPlayer.getInstance().show(menuMode, new String[]{label112}, (byte) 5);
                    }
                    break;
                }
                // This path sends selectedIndex narrowed to byte and does not clear menuLayout.
                if (tabState == 3 && commandData[1] == 13) {
                    sendSelection((byte) 1, (byte) selectedIndex);
                    GameState2.getInstance().setState(3);
                    entryTable = null;
                    altEntryTable = null;
                    GameState.getInstance().targetCursor = null;
                    GameState.getInstance().targetInfo = null;
                }
                break;
            case -91: {
                Integer itemKey = (Integer) GameState.getInstance().idList.elementAt(getSelectedIndex());
                int itemId = itemKey;
                MapInfo.getInstance().selectedIndex = itemId;
                if (itemKey != null) {
                    // When MapInfo.mode equals SoundPlayer's mapId, no request is sent. A refresh
                    // happens only for a known pawn whose tile canMoveTo accepts. Otherwise a
                    // change request carries the map, region and item id.
                    if (MapInfo.getInstance().mode == SoundPlayer.getInstance().mapId) {
                        Pawn pawn = (Pawn) GameState.getInstance().itemsById.get(itemKey);
                        if (pawn != null && SoundPlayer.getInstance().canMoveTo(pawn.tileX, pawn.tileY)) {
                            SoundPlayer.getInstance().refresh();
                        }
                        break;
                    }
                    Chat.getInstance().setMenuActive(true);
                    Panel.getInstance().showChange((byte) 7, SoundPlayer.getInstance().mapId,
                            MapInfo.getInstance().regionId, itemId);
                }
                break;
            }
            case -89:
                if (GameState.getInstance().rowTexts != null && !GameState.getInstance().rowTexts.isEmpty()) {
                    if (Defaults.ordersEnabled) {
                        String rowText = (String) GameState.getInstance().rowTexts.elementAt(getSelectedIndex());
                        // searchKeysA[0] is tested first, so a row containing both keys opens
                        // options 193. A row containing neither does nothing.
                        if (rowText.indexOf(Display.searchKeysA[0]) != -1) {
                            Page.getInstance().openOptions(dictionary.get(193), (byte) 2);
                            break;
                        }
                        if (rowText.indexOf(Display.searchKeysA[1]) != -1) {
                            Page.getInstance().openOptions(dictionary.get(194), (byte) 0);
                        }
                        break;
                    }
                    // With orders disabled, a toast is shown, and only when rows exist.
                    Chat.getInstance().showToastMessage(dictionary.get(195));
                }
                break;
            case -87:
                if (Labels.pending != null) {
                    if (GameState.getInstance().rowTexts != null && !GameState.getInstance().rowTexts.isEmpty()) {
                        String packTag = (String) GameState.getInstance().rowTexts.elementAt(getSelectedIndex());
                        // The keys are tested in order 0, 1, 2 and the first match wins. Key 1
                        // clears Labels.pending.
                        if (packTag.indexOf(Display.searchKeysB[0]) != -1) {
                            changeState((byte) -88, "");
                            break;
                        }
                        if (packTag.indexOf(Display.searchKeysB[1]) != -1) {
                            Labels.pending = null;
                            Chat.getInstance().showToastMessage(dictionary.get(190));
                            break;
                        }
                        if (packTag.indexOf(Display.searchKeysB[2]) != -1) {
                            changeState((byte) -89, dictionary.get(191));
                        }
                    }
                    break;
                }
                // Without a pending label, only toast 192 is shown.
                Chat.getInstance().showToastMessage(dictionary.get(192));
                break;
            case -86:
                if (GameState.getInstance().pendingOpen != null) {
                    Page.getInstance().openKeyed(GameState.getInstance().pendingOpen.mode,
                            GameState.getInstance().pendingOpen.id, GameState.getInstance().pendingOpen.param);
                }
                break;
            case -85: {
                String[] options2;
                if (GameState.getInstance().entries != null) {
                    options2 = new String[]{label65, label66, label67};
                } else {
                    // Without entries, only label66 is offered.
                    options2 = new String[]{label66};
                }
                SoundPlayer.getInstance().show(menuMode, options2, (byte) 5);
                break;
            }
            case -83:
                // The selected index is narrowed to byte before openGoods runs, and state 9 is set
                // afterwards.
                Panel.getInstance().openGoods((byte) getSelectedIndex());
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
                            SoundPlayer.getInstance().show(menuMode, new String[]{label162, label158}, (byte) 5);
                        }
                        break;
                    case 2:
                        if (GameState.getInstance().itemTable != null && GameState.getInstance().itemTable
                                .containsKey(new Integer(GameState.getInstance().listCursor.getCellIndex()))) {
                            SoundPlayer.getInstance().show(menuMode, new String[]{label158}, (byte) 5);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -55: {
                ShopEntry shopItem = (ShopEntry) GameState.getInstance().shopRows.elementAt(getSelectedIndex());
                // The description box is opened before the detail request is sent.
                new MessageBox("\u8bf4\u660e", 0, menuMode);
                Chat.getInstance().setMenuActive(true);
                Panel.getInstance().requestDetail(shopItem.title, 0);
                break;
            }
            case -51:
                if (GameState.getInstance().extraRows != null) {
                    String[] menuItems = new String[GameState.getInstance().extraRows.size()];
                    for (int i = 0; i < menuItems.length; i++) {
                        // Each extraRows element is a String array whose label is at index 1.
                        menuItems[i] = ((String[]) GameState.getInstance().extraRows.elementAt(i))[1];
                    }
                    SoundPlayer.getInstance().show(menuMode, menuItems, (byte) 5);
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
                SoundPlayer.getInstance().show(menuMode, options, (byte) 5);
                break;
            case -48:
                if (itemList != null) {
                    Vector vector4 = new Vector();
                    if (leftColumnMode == 0) {
                        // With zero slots in the left column, the case returns without any menu.
                        if (GameState.slotCounts[leftColumnMode] == 0) {
                            return;
                        }
                        byte selectedArrayIndex = indexOfEntry((byte) leftColumnMode, itemList);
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
                    } else if (leftColumnMode == 1) {
                        byte selectedArrayIndex = indexOfEntry((byte) leftColumnMode, itemList);
                        if (selectedArrayIndex >= 0) {
                            TradeItem dataRow = (TradeItem) itemList.elementAt(selectedArrayIndex);
                            if (Avatar.current.bagMode == 0) {
                                vector4.addElement(label52);
                                if (dataRow.isMine) {
                                    vector4.addElement(label71);
                                    vector4.addElement(label72);
                                }
                                vector4.addElement(label89);
                                vector4.addElement(backLabel);
                            } else if (Avatar.current.bagMode == 1) {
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
                SoundPlayer.getInstance().show(menuMode, options, (byte) 5);
                break;
            case -44:
                if (commandData[1] == 4) {
                    // The names come from the last record, so records must be non-empty.
                    SoundPlayer.getInstance().show(menuMode,
                            ((DataRecord) GameState.getInstance().records
                                    .elementAt(GameState.getInstance().records.size() - 1)).names, (byte) 5);
                }
                break;
            case -43: {
                String[] menuOptions = null;
                // Only screens 3, 21 to 25, and 10 get a menu.
                switch (AppSettings.screenId) {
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
                    SoundPlayer.getInstance().show(menuMode, menuOptions, (byte) 5);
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
                    if (materialStage == 5) {
                        // stageIndex and smeltingStarted are set before the slot checks. They stay
                        // set even when a toast refuses the request.
                        stageIndex = 1;
                        smeltingStarted = true;
                        // the main material lies in slot 1, the three secondary ones in slots 0, 3 and 4
                        if (!GameState.getInstance().materials.containsKey(new Integer(1))) {
                            Chat.getInstance().showToastMessage("\u5bf9\u4e0d\u8d77\uff0c\u4e3b\u6750\u6599\u4e0d\u8db3\uff0c\u5728\u7194\u70bc\u524d\u8bf7\u786e\u4fdd\u4e3b\u6750\u6599\u548c3\u4efd\u526f\u6750\u6599\u9f50\u5168");
                        } else if (GameState.getInstance().materials.containsKey(new Integer(0))) {
                            if (GameState.getInstance().materials.containsKey(new Integer(3))) {
                                if (GameState.getInstance().materials.containsKey(new Integer(4))) {
                                    // stageCount is read through getInstance(), not this, so it
                                    // comes from whatever instance that accessor returns.
                                    Panel.getInstance().sendAction((byte) 0, 0, getInstance().stageCount, 0);
                                } else {
                                    Chat.getInstance().showToastMessage("\u5bf9\u4e0d\u8d77\uff0c\u526f\u6750\u6599\u4e0d\u8db3\uff0c\u5728\u7194\u70bc\u524d\u8bf7\u786e\u4fdd\u4e3b\u6750\u6599\u548c3\u4efd\u526f\u6750\u6599\u9f50\u5168");
                                }
                            } else {
                                Chat.getInstance().showToastMessage("\u5bf9\u4e0d\u8d77\uff0c\u526f\u6750\u6599\u4e0d\u8db3\uff0c\u5728\u7194\u70bc\u524d\u8bf7\u786e\u4fdd\u4e3b\u6750\u6599\u548c3\u4efd\u526f\u6750\u6599\u9f50\u5168");
                            }
                        } else {
                            Chat.getInstance().showToastMessage("\u5bf9\u4e0d\u8d77\uff0c\u526f\u6750\u6599\u4e0d\u8db3\uff0c\u5728\u7194\u70bc\u524d\u8bf7\u786e\u4fdd\u4e3b\u6750\u6599\u548c3\u4efd\u526f\u6750\u6599\u9f50\u5168");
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
                    SoundPlayer.getInstance().show(menuMode, options, (byte) 10);
                }
                break;
            case -39: {
                String[] menuOptions = null;
                switch (AppSettings.screenId) {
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
                    SoundPlayer.getInstance().show(menuMode, menuOptions, (byte) 5);
                }
                break;
            }
            case -36: {
                String[] menuOptions;
                if (GameState.getInstance().entries != null) {
                    // photoKind 0 has no label126 entry.
                    if (((PhotoRecord) GameState.getInstance().entries.elementAt(getSelectedIndex())).photoKind == 0) {
                        menuOptions = new String[]{label52, label63, label91};
                    } else {
                        menuOptions = new String[]{label52, label63, label126, label91};
                    }
                } else {
                    menuOptions = new String[]{label63};
                }
                SoundPlayer.getInstance().show(menuMode, menuOptions, (byte) 5);
                break;
            }
            case -35:
                openSubPanel((byte) 5);
                break;
            case -33:
            case -32: {
                String[] menuOptions;
                if (GameState.getInstance().entries != null) {
                    TradeItem dataRow = (TradeItem) GameState.getInstance().entries.elementAt(getSelectedIndex());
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
                SoundPlayer.getInstance().show(menuMode, menuOptions, (byte) 5);
                break;
            }
            case -31: {
                String[] menuOptions;
                if (GameState.getInstance().entries != null) {
                    TradeItem dataRow = (TradeItem) GameState.getInstance().entries.elementAt(getSelectedIndex());
                    Vector vector4 = new Vector();
                    vector4.addElement(label52);
                    vector4.addElement(label95);
                    // Rows marked isMine add label71 and label72 after label95.
                    if (dataRow.isMine) {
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
                SoundPlayer.getInstance().show(menuMode, menuOptions, (byte) 5);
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
                        if (GameState.getInstance().bindMode == GameState.getInstance().unbindMode) {
                            options = new String[]{"\u89e3\u7ed1\u88c5\u5907", label117, backLabel};
                        } else if (GameState.getInstance().bindMode == GameState.getInstance().exchangeMode) {
                            options = new String[]{"\u5151          \u6362", label117, backLabel};
                        }
                    }
                    SoundPlayer.getInstance().show(menuMode, options, (byte) 5);
                }
                break;
            case -24:
                // The state and mode are set before the menu action runs.
                GameState2.getInstance().setState(3);
                GameState2.getInstance().setMode((byte) 4);
                MenuPanel.getInstance().handleMenuAction((byte) -19);
                break;
            case -22:
                // Each setState runs in sequence, ending at 4, and the scene is reset afterwards.
                GameState2.getInstance().setState(9);
                GameState2.getInstance().setState(3);
                GameState2.getInstance().setState(4);
                Scene.getInstance().reset();
                break;
            case -20: {
                // The state changes to -22 before the order is sent.
                changeState((byte) -22, dictionary.get(207));
                // Index 0 of the row must parse as a decimal byte from -128 to 127. orderInfo[1]
                // and orderInfo[2] must parse as ints, and orderInfo[2] is passed both as text and
                // as a number.
                String itemData = ((String[]) GameState.getInstance().orderRows.elementAt(getInstance().getSelectedIndex()))[0];
                Chat.getInstance().setMenuActive(true);
                Panel.getInstance().submitOrder(Byte.parseByte(itemData), GameState.getInstance().orderInfo[0],
                        GameState.getInstance().orderInfo[2], Integer.parseInt(GameState.getInstance().orderInfo[1]),
                        Integer.parseInt(GameState.getInstance().orderInfo[2]), GameState.getInstance().orderNote,
                        GameState.getInstance().orderTag);
                break;
            }
            case -18:
                Page.getInstance().buildForm((byte) -19);
                break;
            case -16: {
                // Pending exchange info takes precedence and leaves pendingOrder untouched.
                if (GameState.exchangeInfo != null) {
                    Chat.getInstance().setSoundOn(false);
                    Page.getInstance().openExchange(GameState.exchangeCode);
                    break;
                }
                Defaults.pendingOrder = null;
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
                Chat.getInstance().setMenuActive(true);
                // payCode is used for at most one request and is always cleared afterwards.
                if (GameState.getInstance().payCode != null && !GameState.getInstance().payCode.equals("")) {
                    Panel.getInstance().showProductPicWithCode(itemType, GameState.getInstance().payCode,
                            AppSettings.accountName, colorData, AppSettings.channel);
                } else {
                    Panel.getInstance().showProductPic(itemType, AppSettings.accountName, colorData, AppSettings.channel);
                }
                GameState.getInstance().payCode = null;
                layoutRows(1, 0, 2);
                break;
            }
            case -15: {
                // Index 1 of the row must parse as a decimal byte.
                byte itemCode = Byte.parseByte(((String[]) GameState.typeRows.elementAt(getInstance().getSelectedIndex()))[1]);
                Chat.getInstance().setMenuActive(true);
                Panel.getInstance().requestList((byte) 0, itemCode);
                break;
            }
            case -11:
                if (GameState.getInstance().listCursor != null && GameState.getInstance().listCursor.isActive()) {
                    // Command 22 needs a cost no greater than the balance; an equal balance is
                    // enough. useCount is set to 1 before the check.
                    if (commandData[1] == 22) {
                        // The outer table is keyed by listPanel's index, and the inner table by
                        // the cursor's cell.
                        Hashtable hashtable2 = (Hashtable) GameState.getInstance().groupTables
                                .get(new Integer(listPanel.getIndex()));
                        GameState.getInstance().useCount = 1;
                        int probNeed = ((SaveRecord) hashtable2
                                .get(new Integer(GameState.getInstance().listCursor.getCellIndex()))).cost;
                        if (AppSettings.balance >= probNeed) {
                            sendItemConfirm();
                            break;
                        }
                        Chat.getInstance().showToastMessage(dictionary.get(201));
                        break;
                    }
                    String[] options3 = {dictionary.get(202), dictionary.get(203)};
                    SoundPlayer.getInstance().show(menuMode, options3, (byte) 5);
                }
                break;
            case -10:
                Chat.getInstance().setMenuActive(true);
                // itemIds holds bytes, so the request id ranges from -128 to 127.
                Panel.getInstance().requestItem((short) itemIds[getSelectedIndex()]);
                GameState.getInstance().selectedItemId = itemIds[getSelectedIndex()];
                // Both positions are narrowed to byte. A selectedIndex of 130 is stored as -126.
                hungerLevel = (byte) selectedIndex;
                moodLevel = (byte) scrollOffset3;
                changeState((byte) -11, fieldLines[getSelectedIndex()]);
                break;
            case -7:
                // Only feedTab 3 with a non-empty infoList opens the box. Its text is set after
                // construction.
                if (feedTab == 3 && GameState.getInstance().infoList != null
                        && !GameState.getInstance().infoList.isEmpty()) {
                    ItemInfo infoEntry = (ItemInfo) GameState.getInstance().infoList.elementAt(getSelectedIndex());
                    new MessageBox(Display.noticeTitle, 14676129, menuMode);
                    MessageBox.getInstance().setText(infoEntry.url);
                }
                break;
            case -6:
                if (GameState.getInstance().modeTable != null
                        && GameState.getInstance().modeTable.containsKey(new Integer(dialog.getMode()))) {
                    String[] options3 = {label158};
                    SoundPlayer.getInstance().show(menuMode, options3, (byte) 5);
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
                    byte total = (byte) GameState.getInstance().records.size();
                    DataRecord record = (DataRecord) GameState.getInstance().records.elementAt(total - 1);
                    // With exactly one record, the id comes from that record's ids array at the
                    // selected row. With more records, the last record's own id is used. The id
                    // 800001 ends the command without sending anything.
                    if ((total == 1 ? record.ids[getInstance().getSelectedIndex()] : record.id) == 800001) {
                        break;
                    }
                    // selectedIndex and scrollOffset3 are narrowed to byte before being widened
                    // back to short. Values up to 127 pass unchanged, but 200 arrives as -56.
                    Panel.getInstance().setSoundState((short) (byte) selectedIndex, (short) (byte) scrollOffset3, 0);
                    break;
                }
                // Only task types 0 and 1 act, and each sets state 3 before sending its request.
                // Any other type does nothing.
                switch (GameState.getInstance().currentTask.taskType) {
                    case 0:
                        GameState2.getInstance().setState(3);
                        Panel.getInstance().acceptTask(GameState.getInstance().currentTask.taskId);
                        break;
                    case 1:
                        GameState2.getInstance().setState(3);
                        Panel.getInstance().openGoods(GameState.getInstance().currentTask.taskId);
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                // subMode 2 offers two entries and subMode 0 offers one. subMode 1 gets no menu.
                if (subMode == 2) {
                    String[] options3 = {label53, label55};
                    SoundPlayer.getInstance().show(menuMode, options3, (byte) 10);
                    break;
                }
                if (subMode == 0) {
                    String[] options3 = {label55};
                    SoundPlayer.getInstance().show(menuMode, options3, (byte) 10);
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
                                openItemOptions();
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
                        SoundPlayer.getInstance().show(menuMode, options, (byte) 5);
                    }
                }
                break;
            case 11:
                // renameStep is static, so every instance sees the same step. Only steps 1 and 2
                // act, and both first check the animator's current cell with isItemAllowed.
                if (renameStep == 1) {
                    if (isItemAllowed(animator.getCellIndex())) {
                        // Step 1 stores the cell and sets blocked before switching to mode 39.
                        // Case 39 depends on both values to send its action later.
                        menuChoice = 4;
                        blocked = true;
                        GameState.getInstance().selectedCell = animator.getCellIndex();
                        changeState((byte) 39, dictionary.get(204));
                        break;
                    }
                    Chat.getInstance().showToastMessage(dictionary.get(205));
                    break;
                }
                if (renameStep == 2) {
                    if (isItemAllowed(animator.getCellIndex())) {
                        byte source = (byte) GameState.getInstance().actionSource;
                        Chat.getInstance().setMenuActive(true);
                        // Step 2 sends the action at once with kind 2, taking the source from
                        // GameState.actionSource.
                        Panel.getInstance().sendAction(source, (byte) 2, 0, animator.getCellIndex());
                        break;
                    }
                    Chat.getInstance().showToastMessage(dictionary.get(206));
                }
                break;
            case 34:
                if (GameState.getInstance().entries != null) {
                    // The target fields are reset to defaults before the row is read, then
                    // overwritten from the row just before the menu opens. A rank outside 1 to 3
                    // still records the target but leaves options null.
                    GameState.getInstance().targetName = "";
                    GameState.getInstance().targetIsMine = false;
                    GameState.getInstance().targetSlot = -1;
                    GameState.getInstance().targetState = -1;
                    TradeItem dataRow = (TradeItem) GameState.getInstance().entries.elementAt(getSelectedIndex());
                    // A row whose product equals the player's name counts as the viewer's own. It
                    // gets the short menu, and label84 is added only for jobReward 1 or 2.
                    boolean us = dataRow.product.equals(Avatar.current.playerName);
                    if (Avatar.current.jobReward == 3 || Avatar.current.jobReward == 2 || Avatar.current.jobReward == 1) {
                        Vector vector4 = new Vector();
                        if (us) {
                            vector4.addElement(label80);
                            vector4.addElement(label82);
                            vector4.addElement(label83);
                            if (Avatar.current.jobReward == 2 || Avatar.current.jobReward == 1) {
                                vector4.addElement(label84);
                            }
                            options = new String[vector4.size()];
                            for (short i = 0; i < vector4.size(); i++) {
                                options[i] = (String) vector4.elementAt(i);
                            }
                        } else {
                            vector4.addElement(label52);
                            vector4.addElement(label80);
                            if (dataRow.isMine) {
                                vector4.addElement(label71);
                                vector4.addElement(label72);
                            }
                            vector4.addElement(label79);
                            vector4.addElement(label98);
                            vector4.addElement(label82);
                            vector4.addElement(label83);
                            // For other players' rows, label84 is left out only at jobReward 3.
                            if (Avatar.current.jobReward != 3) {
                                vector4.addElement(label84);
                            }
                            options = new String[vector4.size()];
                            for (short i = 0; i < vector4.size(); i++) {
                                options[i] = (String) vector4.elementAt(i);
                            }
                        }
                    }
                    GameState.getInstance().targetName = dataRow.product;
                    GameState.getInstance().targetIsMine = dataRow.isMine;
                    GameState.getInstance().targetSlot = dataRow.slot;
                    GameState.getInstance().targetState = dataRow.tradeState;
                    SoundPlayer.getInstance().show(menuMode, options, (byte) 5);
                }
                break;
            case 35:
                if (Avatar.current.teamRank == 0) {
                    options = new String[]{label72};
                } else if (Avatar.current.teamRank == 1) {
                    // indexOfEntry returns a negative value when the column has no row. In that
                    // case options stays null for ranks 1 to 3.
                    byte ownItemIndex = indexOfEntry(listColumn, GameState.getInstance().tradeRows);
                    if (ownItemIndex >= 0) {
                        TradeItem dataRow = (TradeItem) GameState.getInstance().tradeRows.elementAt(ownItemIndex);
                        if (!dataRow.product.equals(Avatar.current.playerName) && dataRow.isMine) {
                            options = new String[]{label52, label100};
                        } else {
                            options = new String[]{label100};
                        }
                    }
                } else if (Avatar.current.teamRank == 2) {
                    byte ownItemIndex = indexOfEntry(listColumn, GameState.getInstance().tradeRows);
                    if (ownItemIndex >= 0) {
                        TradeItem dataRow = (TradeItem) GameState.getInstance().tradeRows.elementAt(ownItemIndex);
                        if (dataRow.product.equals(Avatar.current.playerName)) {
                            options = new String[]{label72, label100};
                        } else if (dataRow.tradeState != 3 && dataRow.tradeState != 2) {
                            if (!dataRow.isMine) {
                                options = new String[]{label103, label105, label100};
                            } else {
                                options = new String[]{label52, label71, label79, label105};
                            }
                        } else if (!dataRow.isMine) {
                            options = new String[]{label103, label100};
                        } else {
                            options = new String[]{label52, label79};
                        }
                    }
                } else if (Avatar.current.teamRank == 3) {
                    byte ownItemIndex = indexOfEntry(listColumn, GameState.getInstance().tradeRows);
                    if (ownItemIndex >= 0) {
                        TradeItem dataRow = (TradeItem) GameState.getInstance().tradeRows.elementAt(ownItemIndex);
                        if (dataRow.product.equals(Avatar.current.playerName)) {
                            options = new String[]{label72, label103, label100};
                        } else if (dataRow.tradeState == 2) {
                            if (!dataRow.isMine) {
                                options = new String[]{label102, label103, label105};
                            } else {
                                options = new String[]{label52, label71, label79, label103, label102, label104, label105};
                            }
                        } else if (!dataRow.isMine) {
                            options = new String[]{label101, label103, label105, label100};
                        } else {
                            options = new String[]{label52, label71, label79, label103, label101, label104, label105};
                        }
                    }
                }
                SoundPlayer.getInstance().show(menuMode, options, (byte) 5);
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
                    SoundPlayer.getInstance().show(menuMode, options, (byte) 5);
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
                    SoundPlayer.getInstance().show(menuMode, options, (byte) 5);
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
                        byte choice = (byte) GameState.getInstance().actionSource;
                        int itemId = ((SaveRecord) GameState.getInstance().itemTable
                                .get(new Integer(GameState.getInstance().listCursor.getCellIndex()))).value;
                        byte index = getInstance().animator.getCellIndex();
                        Chat.getInstance().setMenuActive(true);
                        Panel.getInstance().sendAction(choice, (byte) 3, itemId, (byte) index);
                        break;
                    }
                    Chat.getInstance().setMenuActive(true);
                    // The return skips the trailing break. Any code added after the switch would
                    // not run on this path.
                    Panel.getInstance().sendPending();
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
                    SoundPlayer.getInstance().show(menuMode, options, (byte) 5);
                }
                break;
            case 42: {
                // All three selection fields are cleared first. A list type with no matching
                // branch, or a row without a photo or note, leaves them null for the chosen
                // action.
                selectedOwner = null;
                selectedPetName = null;
                selectedPetTag = null;
                if (GameState.getInstance().listType == 0) {
                    if (GameState.getInstance().memberList == null) {
                        return;
                    }
                    // Only in the member list does the viewer's own row with an empty note get the
                    // single label108 menu. With a non-empty note, the own row falls through to
                    // the full menu and records the note as selectedPetName.
                    if (GameState.getInstance().memberList != null
                            && ((GuildEntry) ((Vector) GameState.getInstance().memberList.elementAt(getSelectedIndex()))
                                    .elementAt(0)).memberName.equals(Avatar.current.playerName)
                            && ((GuildEntry) ((Vector) GameState.getInstance().memberList.elementAt(getSelectedIndex()))
                                    .elementAt(0)).memberNote.equals("")) {
                        options = new String[]{label108};
                    } else {
                        if (((GuildEntry) ((Vector) GameState.getInstance().memberList.elementAt(getSelectedIndex()))
                                .elementAt(0)).rank == 11) {
                            options = new String[]{label109, label106};
                        } else {
                            options = new String[]{label111, label71, label52, SoundPlayer.getInstance().extraLabel,
                                    label72, label64, label98, label99, label108};
                            // The extra label80 entry is appended before the photo entry. With
                            // both, the nine base entries grow to eleven, and label110 always
                            // comes last.
                            if (Avatar.current.jobReward >= 2) {
                                String[] previous = options;
                                options = new String[previous.length + 1];
                                System.arraycopy(previous, 0, options, 0, previous.length);
                                options[previous.length] = label80;
                            }
                        }
                        if (GameState.getInstance().memberList != null
                                && ((GuildEntry) ((Vector) GameState.getInstance().memberList.elementAt(getSelectedIndex()))
                                        .elementAt(0)).memberPhoto != null) {
                            // A row with a photo appends label110 and keeps the photo in
                            // selectedPetTag.
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label110;
                            selectedPetTag = ((GuildEntry) ((Vector) GameState.getInstance().memberList
                                    .elementAt(getSelectedIndex())).elementAt(0)).memberPhoto;
                        }
                        selectedOwner = ((GuildEntry) ((Vector) GameState.getInstance().memberList
                                .elementAt(getSelectedIndex())).elementAt(0)).memberName;
                        if (((GuildEntry) ((Vector) GameState.getInstance().memberList.elementAt(getSelectedIndex()))
                                .elementAt(0)).memberName.equals(Avatar.current.playerName)
                                && !((GuildEntry) ((Vector) GameState.getInstance().memberList.elementAt(getSelectedIndex()))
                                        .elementAt(0)).memberNote.equals("")) {
                            selectedPetName = ((GuildEntry) ((Vector) GameState.getInstance().memberList
                                    .elementAt(getSelectedIndex())).elementAt(0)).memberNote;
                        }
                    }
                } else if (GameState.getInstance().listType == 2) {
                    if (GameState.getInstance().friendList == null) {
                        options = new String[]{label111};
                    } else if (GameState.getInstance().friendList != null
                            && ((GuildEntry) ((Vector) GameState.getInstance().friendList.elementAt(getSelectedIndex()))
                                    .elementAt(0)).memberName.equals(Avatar.current.playerName)) {
                        options = new String[]{label111, label108};
                    } else if (((GuildEntry) ((Vector) GameState.getInstance().friendList.elementAt(getSelectedIndex()))
                            .elementAt(0)).rank == 11) {
                        options = new String[]{label109, label106};
                    } else {
                        options = new String[]{label111, label71, label52, SoundPlayer.getInstance().extraLabel,
                                label72, label64, label98, label99, label108};
                        if (Avatar.current.jobReward >= 2) {
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label80;
                        }
                        if (GameState.getInstance().friendList != null
                                && ((GuildEntry) ((Vector) GameState.getInstance().friendList.elementAt(getSelectedIndex()))
                                        .elementAt(0)).memberPhoto != null) {
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label110;
                            selectedPetTag = ((GuildEntry) ((Vector) GameState.getInstance().friendList
                                    .elementAt(getSelectedIndex())).elementAt(0)).memberPhoto;
                        }
                        selectedOwner = ((GuildEntry) ((Vector) GameState.getInstance().friendList
                                .elementAt(getSelectedIndex())).elementAt(0)).memberName;
                    }
                } else if (GameState.getInstance().listType == 6) {
                    if (GameState.getInstance().careerList == null) {
                        options = new String[]{label111};
                    } else if (((GuildEntry) ((Vector) GameState.getInstance().careerList.elementAt(getSelectedIndex()))
                            .elementAt(0)).rank == 11) {
                        options = new String[]{label109, label106};
                    } else {
                        // The career menu starts with label52 and ends with label1. For the
                        // viewer's own row, the note is recorded as selectedPetName even when it
                        // is empty.
                        options = new String[]{label52, label71, SoundPlayer.getInstance().extraLabel, label72, label1};
                        if (Avatar.current.jobReward >= 2) {
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label80;
                        }
                        if (GameState.getInstance().careerList != null
                                && ((GuildEntry) ((Vector) GameState.getInstance().careerList.elementAt(getSelectedIndex()))
                                        .elementAt(0)).memberPhoto != null) {
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label110;
                            selectedPetTag = ((GuildEntry) ((Vector) GameState.getInstance().careerList
                                    .elementAt(getSelectedIndex())).elementAt(0)).memberPhoto;
                        }
                        selectedOwner = ((GuildEntry) ((Vector) GameState.getInstance().careerList
                                .elementAt(getSelectedIndex())).elementAt(0)).memberName;
                        if (((GuildEntry) ((Vector) GameState.getInstance().careerList.elementAt(getSelectedIndex()))
                                .elementAt(0)).memberName.equals(Avatar.current.playerName)) {
                            selectedPetName = ((GuildEntry) ((Vector) GameState.getInstance().careerList
                                    .elementAt(getSelectedIndex())).elementAt(0)).memberNote;
                        }
                    }
                } else if (GameState.getInstance().listType == 4) {
                    // A null alliance list shows label111 only when the avatar has an alliance
                    // name. With an empty name it shows toast 218 and returns without opening any
                    // menu.
                    if (GameState.getInstance().allianceList == null && Avatar.current.allianceName.length() > 0) {
                        options = new String[]{label111};
                    } else if (GameState.getInstance().allianceList != null
                            && ((GuildEntry) ((Vector) GameState.getInstance().allianceList.elementAt(getSelectedIndex()))
                                    .elementAt(0)).memberName.equals(Avatar.current.playerName)) {
                        options = new String[]{label108};
                    } else {
                        if (GameState.getInstance().allianceList == null) {
                            Chat.getInstance().showToastMessage(dictionary.get(218));
                            return;
                        }
                        // Alliance rows never get the label80 entry, whatever the jobReward.
                        options = new String[]{label111, label71, label52, SoundPlayer.getInstance().extraLabel,
                                label72, label64, label98, label99, label108};
                        if (GameState.getInstance().allianceList != null
                                && ((GuildEntry) ((Vector) GameState.getInstance().allianceList.elementAt(getSelectedIndex()))
                                        .elementAt(0)).memberPhoto != null) {
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label110;
                            selectedPetTag = ((GuildEntry) ((Vector) GameState.getInstance().allianceList
                                    .elementAt(getSelectedIndex())).elementAt(0)).memberPhoto;
                        }
                        selectedOwner = ((GuildEntry) ((Vector) GameState.getInstance().allianceList
                                .elementAt(getSelectedIndex())).elementAt(0)).memberName;
                    }
                } else if (GameState.getInstance().listType == 5) {
                    // A null team list shows label111 only when teamRank is above 0. Otherwise it
                    // shows a toast and returns.
                    if (GameState.getInstance().teamList == null && Avatar.current.teamRank > 0) {
                        options = new String[]{label111};
                    } else if (GameState.getInstance().teamList != null
                            && ((GuildEntry) ((Vector) GameState.getInstance().teamList.elementAt(getSelectedIndex()))
                                    .elementAt(0)).memberName.equals(Avatar.current.playerName)) {
                        options = new String[]{label111, label108};
                    } else {
                        if (GameState.getInstance().teamList == null) {
                            Chat.getInstance().showToastMessage("\u6ca1\u6709\u961f\u4f0d");
                            return;
                        }
                        // The team menu has no label72 entry and no label80 entry.
                        options = new String[]{label111, label71, label52, SoundPlayer.getInstance().extraLabel,
                                label64, label98, label99, label108};
                        if (GameState.getInstance().teamList != null
                                && ((GuildEntry) ((Vector) GameState.getInstance().teamList.elementAt(getSelectedIndex()))
                                        .elementAt(0)).memberPhoto != null) {
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label110;
                            selectedPetTag = ((GuildEntry) ((Vector) GameState.getInstance().teamList
                                    .elementAt(getSelectedIndex())).elementAt(0)).memberPhoto;
                        }
                        selectedOwner = ((GuildEntry) ((Vector) GameState.getInstance().teamList
                                .elementAt(getSelectedIndex())).elementAt(0)).memberName;
                    }
                } else if (GameState.getInstance().listType == 1) {
                    if (GameState.getInstance().rankingList == null) {
                        options = new String[]{label111};
                    } else if (GameState.getInstance().rankingList != null
                            && ((GuildEntry) ((Vector) GameState.getInstance().rankingList.elementAt(getSelectedIndex()))
                                    .elementAt(0)).memberName.equals(Avatar.current.playerName)) {
                        options = new String[]{label111, label108};
                    } else if (((GuildEntry) ((Vector) GameState.getInstance().rankingList.elementAt(getSelectedIndex()))
                            .elementAt(0)).rank == 11) {
                        options = new String[]{label109, label106};
                    } else {
                        options = new String[]{label111, label71, label52, SoundPlayer.getInstance().extraLabel,
                                label72, label64, label98, label99, label108};
                        if (Avatar.current.jobReward >= 2) {
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label80;
                        }
                        if (GameState.getInstance().rankingList != null
                                && ((GuildEntry) ((Vector) GameState.getInstance().rankingList.elementAt(getSelectedIndex()))
                                        .elementAt(0)).memberPhoto != null) {
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label110;
                            selectedPetTag = ((GuildEntry) ((Vector) GameState.getInstance().rankingList
                                    .elementAt(getSelectedIndex())).elementAt(0)).memberPhoto;
                        }
                        selectedOwner = ((GuildEntry) ((Vector) GameState.getInstance().rankingList
                                .elementAt(getSelectedIndex())).elementAt(0)).memberName;
                    }
                } else if (GameState.getInstance().listType == 3) {
                    if (GameState.getInstance().nearbyList == null) {
                        options = new String[]{label111};
                    } else if (GameState.getInstance().nearbyList != null
                            && ((GuildEntry) ((Vector) GameState.getInstance().nearbyList.elementAt(getSelectedIndex()))
                                    .elementAt(0)).memberName.equals(Avatar.current.playerName)) {
                        options = new String[]{label111, label108};
                    } else if (((GuildEntry) ((Vector) GameState.getInstance().nearbyList.elementAt(getSelectedIndex()))
                            .elementAt(0)).rank == 11) {
                        options = new String[]{label109, label106};
                    } else {
                        options = new String[]{label111, label71, label52, SoundPlayer.getInstance().extraLabel,
                                label72, label64, label98, label99, label108};
                        if (Avatar.current.jobReward >= 2) {
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label80;
                        }
                        if (GameState.getInstance().nearbyList != null
                                && ((GuildEntry) ((Vector) GameState.getInstance().nearbyList.elementAt(getSelectedIndex()))
                                        .elementAt(0)).memberPhoto != null) {
                            String[] previous = options;
                            options = new String[previous.length + 1];
                            System.arraycopy(previous, 0, options, 0, previous.length);
                            options[previous.length] = label110;
                            selectedPetTag = ((GuildEntry) ((Vector) GameState.getInstance().nearbyList
                                    .elementAt(getSelectedIndex())).elementAt(0)).memberPhoto;
                        }
                        selectedOwner = ((GuildEntry) ((Vector) GameState.getInstance().nearbyList
                                .elementAt(getSelectedIndex())).elementAt(0)).memberName;
                    }
                } else if (GameState.getInstance().listType == 7 && GameState.getInstance().blockList != null) {
                    options = new String[]{label108};
                }
                SoundPlayer.getInstance().show(menuMode, options, (byte) 5);
                break;
            }
            case 45:
                // With fusion open in mode 1, this case ends here whether or not a menu was shown.
                // Other fusion modes fall through to the item menu below.
                if (GameState.getInstance().fusionOpen) {
                    if (GameState.getInstance().fusionMode == 1) {
                        if (GameState.getInstance().fusionPets != null && !GameState.getInstance().fusionPets.isEmpty()) {
                            options = new String[]{"\u5ba0\u7269\u5408\u6210", "\u6362\u9009\u5ba0\u7269", backLabel};
                        }
                        if (options != null) {
                            SoundPlayer.getInstance().show(menuMode, options, (byte) 5);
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
                    SoundPlayer.getInstance().show(menuMode, options, (byte) 5);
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
                Panel.getInstance().saveOptions(setting0 == 0 ? 1 : 0, setting1 == 0 ? 1 : 0, setting2 == 0 ? 1 : 0,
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
                    SoundPlayer.getInstance().pendingCmd = setting8;
                    break;
                }
                SoundPlayer.getInstance().pendingCmd = 4;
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
                                SoundPlayer.getInstance().show(menuMode, new String[]{label118}, (byte) 5);
                                break;
                            }
                            SoundPlayer.getInstance().show(menuMode, new String[]{label118, label52}, (byte) 5);
                        }
                    }
                    break;
                }
                Vector dataList = GameState.getInstance().giftList;
                // feedTab 0 reads giftList and feedTab 1 reads giftListAlt.
                if (feedTab == 1) {
                    dataList = GameState.getInstance().giftListAlt;
                }
                if (dirty) {
                    if (Avatar.current.level < ((ItemDef) dataList.elementAt(getInstance().getSelectedIndex())).requiredLevel) {
                        Chat.getInstance().showToastMessage(dictionary.get(208));
                    }
                    // A coin shortfall shows toast 209 and stops. Otherwise mode 7 is set and
                    // confirm prompt 19 is built from the item's required level and price.
                    if (Avatar.coins < ((ItemDef) dataList.elementAt(getInstance().getSelectedIndex())).price) {
                        Chat.getInstance().showToastMessage(dictionary.get(209));
                        break;
                    }
                    GameState2.getInstance().setMode((byte) 7);
                    Network.getInstance().show((byte) 19,
                            dictionary.get(210) + ((ItemDef) dataList.elementAt(getInstance().getSelectedIndex())).requiredLevel
                                    + dictionary.get(211) + dictionary.get(212)
                                    + ((ItemDef) dataList.elementAt(getInstance().getSelectedIndex())).price
                                    + dictionary.get(213) + dictionary.get(214), (byte) 2);
                    break;
                }
                // viewOnly drops label52 from both gift menus. label61 appears only for items that
                // are not claimed and have a count above 0.
                if (this.viewOnly) {
                    if (dataList != null && !dataList.isEmpty()) {
                        if (!((ItemDef) dataList.elementAt(getSelectedIndex())).claimed
                                && ((ItemDef) dataList.elementAt(getSelectedIndex())).count > 0) {
                            SoundPlayer.getInstance().show(menuMode, new String[]{label60, label61, label59}, (byte) 5);
                            break;
                        }
                        SoundPlayer.getInstance().show(menuMode, new String[]{label60, label59}, (byte) 5);
                    }
                    break;
                }
                if (dataList != null && !dataList.isEmpty()) {
                    if (!((ItemDef) dataList.elementAt(getSelectedIndex())).claimed
                            && ((ItemDef) dataList.elementAt(getSelectedIndex())).count > 0) {
                        SoundPlayer.getInstance().show(menuMode, new String[]{label52, label60, label61, label59}, (byte) 5);
                        break;
                    }
                    SoundPlayer.getInstance().show(menuMode, new String[]{label52, label60, label59}, (byte) 5);
                }
                break;
            }
            case 63: {
                // Command 23 asks for cell info and command 20 asks for a confirm prompt. Either
                // one returns before the task list is read.
                if (commandData[1] == 23) {
                    Chat.getInstance().setMenuActive(true);
                    Panel.getInstance().requestCellInfo();
                    break;
                }
                if (commandData[1] == 20) {
                    // A busy SoundPlayer refuses with toast 215 before the mode changes.
                    if (SoundPlayer.getInstance().busy) {
                        Chat.getInstance().showToastMessage(dictionary.get(215));
                        break;
                    }
                    GameState2.getInstance().setMode((byte) 7);
                    Network.getInstance().show(menuMode, dictionary.get(216), (byte) 2);
                    break;
                }
                String[] menuOptions;
                if (((Score) GameState.getInstance().taskList.elementAt(getSelectedIndex())).kind == 1) {
                    menuOptions = new String[]{label52, label70};
                } else {
                    menuOptions = new String[]{label52, label70};
                }
                // For a row with a target, a third entry is appended. A target found locally also
                // becomes routeTarget; otherwise the entry reads from dictionary 217.
                if (((Score) GameState.getInstance().taskList.elementAt(getSelectedIndex())).hasTarget) {
                    Pawn target = getItemById(((Score) GameState.getInstance().taskList.elementAt(getSelectedIndex())).targetId);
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
                SoundPlayer.getInstance().show(menuMode, menuOptions, (byte) 5);
                break;
            }
            default:
                break;
        }
    }
}
