package unnamed;
import java.util.Hashtable;

/**
 * Menu screen. Both key handlers switch on menuMode, so a mode added to one usually needs a case
 * in the other.
 */
public class PanelManager implements Screen {

    /**
     * Instance fields initialise in source order, so the dictionary must stay declared above every
     * label that calls dictionary.get; moving it lower would make those calls run on a null field.
     */
    final LocalizedText dictionary = new LocalizedText("MenuUIDict.bin");
    public boolean active = false;
    public final String itemTimeLabel = dictionary.get(1);
    public boolean dirty;
    public boolean active2;
    private final String pathLabel = dictionary.get(2);
    private final String cancelLabel = dictionary.get(6);
    public final String confirmLabel = dictionary.get(13);
    /**
     * Static, so the selected pet is shared by every instance.
     */
    public static Button selectedPet = null;
    public final String actionLabelS = dictionary.get(61);
    /**
     * These four labels are fixed strings, not entries from the dictionary.
     */
    public final String switchPetLabel = "换选宠物";
    public final String feedPetLabel = "喂养宠物";
    public final String addEquipLabel = "添加装备";
    public final String equipTitle = "解绑装备";
    public final String actionLabelK2 = dictionary.get(71);
    public final String actionLabelO = dictionary.get(75);
    public final String actionLabelW = dictionary.get(83);
    public final String wakeLabel = dictionary.get(92);
    public final String actionLabelAm = dictionary.get(99);
    public final String actionLabelAC = dictionary.get(115);
    public final String actionLabelAF = dictionary.get(118);
    public final String helpText = dictionary.get(136);
    public short selectedIndex;
    public short scrollOffset3;
    public byte menuState;
    public byte hungerLevel;
    public byte moodLevel;
    public byte menuMode;
    private byte focusedSection;
    private byte pageOffset;
    private byte pageScroll;
    public String[] fieldLines;
    public byte tabState;
    public byte subMode;
    private String infoText;
    public byte menuChoice;
    public byte detailOffset;
    public boolean paused = false;
    public boolean firstFrame = true;
    /**
     * Holds the state restored through setState when returnState is non-zero.
     */
    public byte pageCursor;
    public int frameCount;
    public Cursor listPanel = new Cursor();
    public Clock infoBox;
    private byte[] itemIds;
    public final String cancelPrompt = dictionary.get(162);
    public byte feedTab;
    /**
     * Built once when the screen is constructed. Index 0 is the label used whenever the screen
     * enters mode 10.
     */
    public String[] menuItems2 = { dictionary.get(168), dictionary.get(169), dictionary.get(170), dictionary.get(
            171), dictionary.get(172) };
    public StatPanel dialog;
    public boolean hasMaterials;
    public GridPanel animator;
    private boolean blocked;
    /**
     * onCancel in mode -86 resets these to the same starting values, so both places must change
     * together.
     */
    private int scrollBase = 0;
    private int scrollLimit = 42;
    private int scrollLimit2 = 42;
    private int scrollStart = 0;
    private Button[] loadingTabs;

    int contentX;
    int  contentWidth;
    int scrollDelta;
    int scrollCurrent;
    int scrollAnchor;
    public GridPanel listGrid;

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
                            rebuildList();
                            return;
                        }
                        if (menuState == 3) {
                            selectPage((short) 0);
                            menuState = 0;
                            return;
                        }
                        rebuildList();
                        goBack();
                        ScreenFlags.mode = 0;
                        GameState.menuBar.setVisible(false);
                        return;
                    case -91:
                        if (GameState.getInstance().menuList != null) {
                            GameState.getInstance().menuList.removeAllElements();
                        }
                        if (GameState.getInstance().itemList != null) {
                            GameState.getInstance().itemList.removeAllElements();
                        }
                        close();
                        resetState();
                        return;
                    case -89:
                        // Cancel here is two-step: it moves to -87, and a second cancel from -87
                        // closes.
                        changeState((byte) -87, dictionary.get(188));
                        return;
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
                        refresh();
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
                        moveSection((byte) 6);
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
                            ((SlotEntry) GameState.getInstance().entries.elementAt(currentIndex())).title = null;
                            ((SlotEntry) GameState.getInstance().entries.elementAt(currentIndex())).text = null;
                            ((SlotEntry) GameState.getInstance().entries.elementAt(currentIndex())).info = null;
                            ((SlotEntry) GameState.getInstance().entries.elementAt(currentIndex())).data = null;
                            ((SlotEntry) GameState.getInstance().entries.elementAt(currentIndex())).cache = null;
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
                        GameState.menuBar.setVisible(false);
                        GameState.getInstance().offsetX = 0;
                        GameState.getInstance().offsetY = 0;
                        GameCanvas.getInstance().setMenuActive(false);
                        listPanel.reset();
                        GameState.getInstance().mainCursor.reset();
                        GameState.getInstance().detailText = null;
                        GameState.getInstance().gridA = null;
                        GameState.getInstance().gridB = null;
                        goBack();
                        goBack();
                        return;
                    case -36:
                        break;
                    case -29:
                        commitSelection();
                        close();
                        return;
                    case -26:
                        GameState.getInstance().listCache = null;
                        clearInfo();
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
                            // The input text is reset only for -16, and only after close() has
                            // run.
                            GameState.getInstance().inputText = "";
                        }
                        return;
                    case -10:
                        itemIds = null;
                        break returnToList;
                    case -6:
                        if (ActionManager.getInstance().pendingAction != null) {
                            ActionManager.getInstance().pendingAction = null;
                            GameState.getInstance().optionFlag = false;
                        }
                        close();
                        return;
                    case 1:
                        GameState.getInstance().ready = true;
                        // Reached when the list is non-null and does not hold exactly one record.
                        // A null list or a single record drops the list and switches to state 3
                        // instead.
                        if (GameState.getInstance().actionList != null
                                && (GameState.getInstance().actionList == null
                                        || GameState.getInstance().actionList.size() != 1)) {
                            byte size = (byte) GameState.getInstance().actionList.size();
                            DataRecord record = (DataRecord) GameState.getInstance().actionList
                                    .elementAt(size - 1);
                            byte type = record.type;
                            int count = GameState.getInstance().selectedBox.count;
                            // Only a type-14 record with a non-empty selected box reopens the
                            // group HUD in mode 3; any other last record just steps back.
                            if (type == 14 && count > 0) {
                                int mode = 3;
                                int recordId = record.id;
                                GameCanvas.getInstance().setMenuActive(true);
                                HudController.getInstance().showGroup(count, (byte) mode, recordId);
                                return;
                            }
                            goBack();
                            return;
                        }
                        GameState.getInstance().actionList = null;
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
                        if (ActionManager.getInstance().pendingAction != null) {
                            ActionManager.getInstance().pendingAction = null;
                            GameState.getInstance().optionFlag = false;
                        }
                        if (menuMode == 45) {
                            GameState.getInstance().sideGrid = null;
                            GameState.getInstance().sideTable = null;
                            GameState.getInstance().sideOpen = false;
                            GameState.getInstance().sideSelected = false;
                            GameState.getInstance().sidePage = 0;
                            GameState.getInstance().sideMode = 0;
                            // Command 9 is sent only while the side panel is active, and the flag
                            // is cleared afterwards so the command is not sent twice.
                            if (GameState.getInstance().sideActive) {
                                HudController.getInstance().sendCommand((byte) 9, (byte) 0, 0, 0, "");
                                GameState.getInstance().sideActive = false;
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
                            GameState2.getInstance().setState((int) pageCursor);
                            SceneManager.getInstance().reload();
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
                        HudController.getInstance().show((byte) 1, (byte) 0, 0);
                        // Leaving state 11 re-enters mode 10 with the first menuItems2 label.
                        changeState((byte) 10, menuItems2[0]);
                        return;
                    case 35:
                    case 42:
                        if (ActionManager.getInstance().pendingAction != null) {
                            ActionManager.getInstance().pendingAction = null;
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
                            changeState((byte) 11, Messages.returnPrompt);
                            blocked = false;
                            return;
                        }
                        GameState2.getInstance().setState((int) pageCursor);
                        SceneManager.getInstance().reload();
                        GameState.getInstance().returnState = 0;
                        return;
                    case 43:
                        SceneManager.getInstance().reload();
                        GameCanvas.getInstance().waitFrames = 0;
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
                        releaseDetail();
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
            GameState.menuBar.setVisible(false);
            GameState.getInstance().offsetX = 0;
            GameState.getInstance().offsetY = 0;
            GameCanvas.getInstance().setMenuActive(false);
            goBack();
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
            if (ActionManager.getInstance().pendingAction != null) {
                ActionManager.getInstance().pendingAction = null;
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
        GameCanvas.getInstance().inputMode = 1;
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
                        if (GameState.getInstance().upperGrid != null && GameState.getInstance().upperGrid.isActive()) {
                            if (GameState.getInstance().lowerGrid != null) {
                                GameState.getInstance().upperGrid.setActive(false);
                                GameState.getInstance().lowerGrid.setActive(true);
                            }
                            break;
                        }
                        if (GameState.getInstance().lowerGrid != null && GameState.getInstance().lowerGrid.isActive()) {
                            GameState.getInstance().lowerGrid.setActive(false);
                            ScreenFlags.topReached = true;
                        }
                    }
                    break;
                }
                // In the non-scrolling path, upper moves focus to lower when lower exists;
                // otherwise it leaves the grids, hides the menu bar and flags topReached. Up with
                // no grid active activates lower and clears the flag.
                if (GameState.getInstance().upperGrid != null && GameState.getInstance().upperGrid.isActive()) {
                    if (GameState.getInstance().lowerGrid != null) {
                        GameState.getInstance().upperGrid.setActive(false);
                        GameState.getInstance().lowerGrid.setActive(true);
                        break;
                    }
                    GameState.getInstance().upperGrid.setActive(false);
                    GameState.menuBar.setVisible(false);
                    ScreenFlags.topReached = true;
                    break;
                }
                if (GameState.getInstance().lowerGrid != null) {
                    if (GameState.getInstance().lowerGrid.isActive()) {
                        GameState.getInstance().lowerGrid.setActive(false);
                        ScreenFlags.topReached = true;
                        break;
                    }
                    GameState.getInstance().lowerGrid.setActive(true);
                    ScreenFlags.topReached = false;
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
                scrollBy((byte) 1);
                break;
            case -86:
                // scrollLimit2 grows by Layout.scrollStep until it reaches or passes scrollLimit,
                // and scrolling happens only when it grows. For example, with a step of 10, 42
                // below a limit of 60 gives 52, then 62, then stops.
                if (scrollLimit2 < scrollLimit) {
                    scrollLimit2 += Layout.scrollStep;
                    scrollBy((byte) 1);
                }
                break;
            case -85:
                // The last input time is cleared before scrolling.
                GameCanvas.lastInputTime = 0L;
                scrollBy((byte) 1);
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
                if (listPanel.atHeader || !listGrid.isActive()) {
                    break;
                }
                // At row 0 focus leaves the grid for the header instead of wrapping.
                if (listGrid.getIndex() == 0) {
                    listGrid.setActive(false);
                    listPanel.atHeader = true;
                    break;
                }
                listGrid.previous();
                break;
            case -72:
            case -35:
                moveSection((byte) 1);
                break;
            case -70:
            case 40:
            case 41:
            case 44:
                stepTab((byte) 1);
                break;
            case -50:
            case -7:
                if (feedTab == 3) {
                    scrollBy((byte) 1);
                    break;
                }
                infoBox.moveUp();
                break;
            case -44:
                scrollBy((byte) 1);
                break;
            case -43:
                if (GameState.getInstance().gridB.isActive()) {
                    if (GameState.getInstance().gridB.getIndex() == 0) {
                        setFocus((byte) -1);
                    } else {
                        GameState.getInstance().gridB.previous();
                        moveCursor((byte) 10);
                    }
                } else if (listPanel.atHeader) {
                    listPanel.atHeader = false;
                    GameState.getInstance().gridB.setActive(true);
                    GameState.getInstance().gridB.select((byte) 0, true);
                    moveCursor((byte) 10);
                    GameState.menuBar.setVisible(true);
                } else if (GameState.getInstance().gridA.isActive()) {
                    if (GameState.getInstance().gridA.getIndex() == 0) {
                        GameState.getInstance().gridA.setActive(false);
                        listPanel.atHeader = true;
                        refreshDetail();
                        moveCursor((byte) -1);
                    } else {
                        GameState.getInstance().gridA.previous();
                        moveCursor(Layout.cursorStep);
                    }
                }
                // These two calls run after every branch above, including the branches that
                // already refreshed or moved the cursor.
                refreshDetail();
                moveCursor(Layout.cursorStep);
                break;
            case -42:
                // Leaving the header selects tab 5 and marks materials present.
                if (listPanel.atHeader) {
                    listPanel.atHeader = false;
                    GameState.getInstance().gridA.setActive(false);
                    GameState.menuBar.setVisible(false);
                    tabState = 5;
                    hasMaterials = true;
                    updateTab();
                } else if (GameState.getInstance().gridA.isActive()) {
                    if (GameState.getInstance().gridA.getIndex() == 0) {
                        GameState.getInstance().gridA.setActive(false);
                        listPanel.atHeader = true;
                        setFocus((byte) -1);
                    } else {
                        GameState.getInstance().gridA.previous();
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
                    updateTab();
                }
                // Focus 3 is set on every path through this case.
                setFocus((byte) 3);
                break;
            case -39:
                // While the main cursor sits on its header, up does nothing.
                if (GameState.getInstance().mainCursor.atHeader) {
                    break;
                }
                if (GameState.getInstance().gridB.isActive()) {
                    if (GameState.getInstance().gridB.getIndex() == 0) {
                        GameState.getInstance().gridB.setActive(false);
                        GameState.getInstance().mainCursor.atHeader = true;
                        setFocus((byte) -1);
                        break;
                    }
                    GameState.getInstance().gridB.previous();
                    setFocus((byte) 2);
                    break;
                }
                if (listPanel.atHeader) {
                    listPanel.atHeader = false;
                    GameState.getInstance().gridB.setActive(true);
                    GameState.getInstance().gridB.select((byte) 0, true);
                    setFocus((byte) 2);
                    GameState.menuBar.setVisible(true);
                    break;
                }
                if (GameState.getInstance().gridA.isActive()) {
                    if (GameState.getInstance().gridA.getIndex() == 0) {
                        GameState.getInstance().gridA.setActive(false);
                        listPanel.atHeader = true;
                        setFocus((byte) -1);
                        break;
                    }
                    GameState.getInstance().gridA.previous();
                    setFocus((byte) 3);
                }
                break;
            case -29:
                if (GameState.getInstance().gridA.isActive()) {
                    // From row 0 focus moves to the option grid and its table is shown, instead of
                    // going to a header.
                    if (GameState.getInstance().gridA.getIndex() == 0) {
                        GameState.getInstance().gridA.setActive(false);
                        GameState.getInstance().optionGrid.setActive(true);
                        showTable(GameState.getInstance().optionTable, GameState.getInstance().optionGrid.getSelected());
                        break;
                    }
                    GameState.getInstance().gridA.previous();
                    showTable(GameState.getInstance().filterA, GameState.getInstance().gridA.getSelected());
                }
                break;
            case -26:
                infoBox.moveUp();
                break;
            case -19:
                // scrollRow never goes below 0.
                if (GameState.getInstance().scrollRow - 1 < 0) {
                    break;
                }
                GameState.getInstance().scrollRow--;
                break;
            case -11:
                if (listPanel.atHeader || !GameState.getInstance().gridA.isActive()) {
                    break;
                }
                if (GameState.getInstance().gridA.getIndex() == 0) {
                    GameState.getInstance().gridA.setActive(false);
                    listPanel.atHeader = true;
                    showTable(null, 0);
                    break;
                }
                GameState.getInstance().gridA.previous();
                // Group tables are keyed by an Integer of the selected id, so the key must be
                // boxed to match the Hashtable entry.
                showTable((Hashtable) GameState.getInstance().groupTables.get(new Integer(listPanel.selectedId())),
                        GameState.getInstance().gridA.getSelected());
                getInstance().updateTable(
                        (Hashtable) GameState.getInstance().groupTables.get(new Integer(listPanel.selectedId())),
                        GameState.getInstance().gridA.getSelected());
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
                    layoutText(fieldLines[currentIndex()], (short) (Layout.screenWidth - 38));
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
                    stepTab((byte) 1);
                    break;
                }
                if (subMode == 1) {
                    // detailOffset -1 marks the detail opened from subMode 1. The other modes
                    // reset it to 0.
                    detailOffset = -1;
                    openDetail();
                    break;
                }
                detailOffset = 0;
                break;
            case 10:
                // Only menuState 0 navigates grids; menuState 1 just scrolls, and other states
                // ignore up.
                if (menuState == 0) {
                    if (listPanel.atHeader) {
                        listPanel.atHeader = false;
                        subMode = 0;
                        dialog.setActive(true);
                        showTable(GameState.getInstance().statTable, dialog.getIndex());
                        break;
                    }
                    if (GameState.getInstance().gridA.isActive()) {
                        if (GameState.getInstance().gridA.getIndex() == 0) {
                            GameState.getInstance().gridA.setActive(false);
                            listPanel.atHeader = true;
                            subMode = 2;
                            showTable(null, 0);
                            break;
                        }
                        GameState.getInstance().gridA.previous();
                        showTable(menuMode != -35 && menuMode != -72 ? GameState.getInstance().filterA
                                : GameState.getInstance().altTable, GameState.getInstance().gridA.getSelected());
                        break;
                    }
                    if (dialog.hasPrevious()) {
                        dialog.previous();
                        showTable(GameState.getInstance().statTable, dialog.getIndex());
                    }
                    break;
                }
                if (menuState == 1) {
                    scrollBy((byte) 1);
                }
                break;
            case 11:
                if (animator.getIndex() > 0) {
                    animator.previous();
                    animator.refreshView();
                }
                break;
            case 36:
            case 37:
            case 38:
            case 39:
                // The header hands focus to the stat dialog, switching to mode 10, only when not
                // blocked and with the side panel closed.
                if (listPanel.atHeader && !blocked && !GameState.getInstance().sideOpen) {
                    listPanel.atHeader = false;
                    subMode = 0;
                    dialog.setActive(true);
                    changeState((byte) 10, menuItems2[0]);
                    showTable(GameState.getInstance().statTable, dialog.getIndex());
                    break;
                }
                if (GameState.getInstance().gridA.isActive()) {
                    // When blocked, the grid keeps focus at row 0 and previous() is called instead
                    // of moving to the header.
                    if (GameState.getInstance().gridA.getIndex() == 0 && !blocked) {
                        GameState.getInstance().gridA.setActive(false);
                        listPanel.atHeader = true;
                        subMode = 2;
                        showTable(null, 0);
                        break;
                    }
                    GameState.getInstance().gridA.previous();
                    showTable(menuMode != -35 && menuMode != -72 ? GameState.getInstance().filterA
                            : GameState.getInstance().altTable, GameState.getInstance().gridA.getSelected());
                    break;
                }
                if (dialog.hasPrevious()) {
                    dialog.previous();
                    showTable(GameState.getInstance().statTable, dialog.getIndex());
                }
                break;
            case 45:
                // With the side panel active, up navigates the side grid and its table instead of
                // the stat dialog.
                if (GameState.getInstance().sideActive) {
                    if (listPanel.atHeader) {
                        listPanel.atHeader = false;
                        GameState.getInstance().sideGrid.setActive(true);
                        GameState.getInstance().sideMode = 1;
                        showTable(GameState.getInstance().sideTable, GameState.getInstance().sideGrid.getSelected());
                        break;
                    }
                    if (GameState.getInstance().gridA.isActive()) {
                        if (GameState.getInstance().gridA.getIndex() == 0) {
                            GameState.getInstance().gridA.setActive(false);
                            listPanel.atHeader = true;
                            subMode = 2;
                            showTable(null, 0);
                            break;
                        }
                        GameState.getInstance().gridA.previous();
                        showTable(GameState.getInstance().filterA, GameState.getInstance().gridA.getSelected());
                    }
                    break;
                }
                if (listPanel.atHeader && !blocked && !GameState.getInstance().sideOpen) {
                    listPanel.atHeader = false;
                    subMode = 0;
                    dialog.setActive(true);
                    changeState((byte) 10, menuItems2[0]);
                    showTable(GameState.getInstance().statTable, dialog.getIndex());
                    break;
                }
                if (GameState.getInstance().gridA.isActive()) {
                    if (GameState.getInstance().gridA.getIndex() == 0 && !blocked) {
                        GameState.getInstance().gridA.setActive(false);
                        listPanel.atHeader = true;
                        subMode = 2;
                        showTable(null, 0);
                        break;
                    }
                    GameState.getInstance().gridA.previous();
                    // Unlike 36..39, the detail view is updated before the table.
                    showTableDetail(GameState.getInstance().filterA, GameState.getInstance().gridA.getSelected());
                    showTable(menuMode != -35 && menuMode != -72 ? GameState.getInstance().filterA
                            : GameState.getInstance().altTable, GameState.getInstance().gridA.getSelected());
                    break;
                }
                if (dialog.hasPrevious()) {
                    dialog.previous();
                    showTable(GameState.getInstance().statTable, dialog.getIndex());
                }
                break;
            case 60:
                // focusedSection moves up only within 1..rows.length - 1. pageOffset shifts only
                // when pageScroll is already 0 and is clamped at 0. pageScroll shrinks except on
                // the last row. For example, section 5, scroll 0, offset 2 becomes section 4,
                // scroll 0, offset 1.
                if (focusedSection <= Catalog.rows.length - 1 && focusedSection > 0) {
                    focusedSection--;
                    if (pageScroll <= 0) {
                        pageOffset--;
                        if (pageOffset <= 0) {
                            pageOffset = 0;
                        }
                    }
                    if (focusedSection < Catalog.rows.length - 1 && pageScroll > 0) {
                        pageScroll--;
                    }
                }
                break;
            case 61:
                // Scrolling is ignored while dirty.
                if (!dirty) {
                    scrollBy((byte) 1);
                }
                break;
            default:
                break;
        }
    }
}
