package unnamed;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Screen that sends each touch to the handler for the current menuMode and keeps the row layout
 * used for hit-testing. Labels are looked up by fixed index in MenuUIDict.bin, so reordering that
 * file changes which text each field holds.
 */
public class PanelManager
        implements Screen {
    /**
     * Field initializers run in declaration order, so this dictionary must stay above every label
     * that reads from it. A label moved above it would call get on a null reference while the
     * object is being built.
     */
    final Strings dictionary = new Strings("MenuUIDict.bin");
    public boolean waitingMode = false;
    public final String itemTimeLabel = dictionary.get(1);
    public boolean dirty;
    public boolean active2;
    public final String nameLabel = dictionary.get(8);
    /**
     * Static, so one selection is shared by every PanelManager instance.
     */
    public static ResourceLoader selectedPet = null;
    public final String durationTitle = "\u9053\u5177\u65f6\u6548";
    public final String actionLabelS = dictionary.get(61);
    public final String feedPetLabel = "\u5582\u517b\u5ba0\u7269";
    public final String renameLabel = "\u5ba0\u7269\u66f4\u540d";
    public final String actionLabelE = dictionary.get(65);
    public final String actionLabelK2 = dictionary.get(71);
    public final String actionLabelP2 = dictionary.get(76);
    public final String actionLabelT = dictionary.get(80);
    public final String sellLabel = dictionary.get(87);
    public final String actionLabelAb = dictionary.get(88);
    public final String actionLabelAd = dictionary.get(90);
    public final String wakeLabel = dictionary.get(92);
    public final String busyLabelAg = dictionary.get(93);
    public final String busyLabelAh = dictionary.get(94);
    public final String actionLabelAi = dictionary.get(95);
    public final String actionLabelAD = dictionary.get(116);
    public final String actionLabelAH = dictionary.get(120);
    public final String actionLabelAI = dictionary.get(121);
    public final String helpText = dictionary.get(136);

    public short selectedIndex;
    public byte visibleRows;
    public byte menuState;
    public byte menuMode;
    private short subState;
    private short dragOffset;
    private byte focusedSection;
    private byte pageOffset;
    private byte pageScroll;
    public String[] fieldLines;
    public short itemCount;

    private byte[] cursorPositions;
    public byte tabState;
    public int[] slotIndexes;
    private String infoText;
    public byte menuChoice;
    private short listX;
    public boolean itemUsed;
    public boolean hasItems;
    public Vector itemList;
    public ListCursor listPanel = new ListCursor();
    public ScrollBar infoBox;
    private short rowHeight;
    short panelTop;
    private byte pendingAction;
    public byte feedTab;
    public StatPanel dialog;
    public boolean hasMaterials;
    public GridPanel animator;
    private boolean blocked;
    public byte leftColumnMode;
    public int currentSubTab;
    private int animFrame;
    /**
     * Top edge of the first row in mode -85. Each row there is two font heights tall.
     */
    private int scrollLimit = 42;

    short menuLeft;
    short menuRight;
    short menuTop;
    short menuStep;

    /**
     * Doubled where used: the page strips in mode 60 are 18 pixels wide.
     */
    private short menuItemWidth = 9;

    private int contentTop;
    private int petIconId;
    private int panelY2;
    public GridPanel actionAnim;
    private int listY2;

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
            visibleRows = (byte) ((GameConfig.mp - listPanel.top - 34 - GameConfig.fontHeight - GameConfig.fontHeight) / GameConfig.fontHeight);
            // The short cast wraps list sizes above 32767.
            itemCount = (short) GameState.getInstance().listItems.size();
        }
        if (hasItems && itemList != null && !itemList.isEmpty()) {
            visibleRows = (byte) ((GameConfig.mp - listPanel.top - 34 - GameConfig.fontHeight - GameConfig.fontHeight) / GameConfig.fontHeight);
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

                if (GameCanvas.getInstance().consumeTouchInRect(20, scrollLimit, ResourceIds.getWidth(), width - 3)) {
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
                    pageBack();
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
                short height = (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * LayoutMetrics.cellHeight);
                if (GameCanvas.getInstance().consumeTouchInRect(20, rowTop, ResourceIds.getWidth(), height - 3)) {
                    short index = (short) ((GameCanvas.getInstance().touchY - rowTop) / LayoutMetrics.cellHeight);
                    if (selectedIndex == index) {
                        handleCommand();
                    } else {
                        selectedIndex = index;
                    }
                } else if (GameCanvas.getInstance().consumeTouchInRect((GameConfig.hp >> 1) - 40 - GameConfig.charWidth * 3, listY2 - 6 - GameConfig.fontHeight, GameConfig.charWidth * 3, 2 * GameConfig.fontHeight)) {
                    pageBack();
                } else if (GameCanvas.getInstance().consumeTouchInRect((GameConfig.hp >> 1) + 40, listY2 - 6 - GameConfig.fontHeight, GameConfig.charWidth * 3, 2 * GameConfig.fontHeight)) {
                    handleKeyAction();
                }
                break;
            }
            case -48: {
                listPanel.update();
                // Row count comes from GameState.counts for the current sub-tab, not from
                // itemCount. currentSubTab must be a valid index into that array.
                short height = (short) ((GameState.counts[currentSubTab] > visibleRows ? visibleRows : GameState.counts[currentSubTab]) * GameConfig.fontHeight);
                if (GameCanvas.getInstance().consumeTouchInRect(20, listPanel.top + 8, ResourceIds.getWidth(), height - 2)) {
                    short index = (short) ((GameCanvas.getInstance().touchY - listPanel.top - 8) / GameConfig.fontHeight);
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
                        GameState.getInstance().mainPanel.setActive(false);
                        GameState.getInstance().subPanel.setActive(false);
                        resetSelection();
                        handleOption((byte) -1);
                    }
                } else if (GameCanvas.getInstance().consumeTouchInRect(GameState.getInstance().subPanel.x, GameState.getInstance().subPanel.y, GameState.getInstance().subPanel.width, GameState.getInstance().subPanel.height)) {
                    GameState.getInstance().subPanel.onTap();
                    if (GameState.getInstance().subPanel.isClicked()) {
                        GameState.getInstance().subPanel.setActive(true);
                        GameState.getInstance().mainPanel.setActive(false);
                        listPanel.changed = false;
                        resetSelection();
                        handleOption((byte) 10);
                        // A panel that reports finished runs its command on the same tap, without
                        // a second confirming tap.
                        if (GameState.getInstance().subPanel.isFinished()) {
                            handleCommand();
                        }
                    }
                } else if (GameCanvas.getInstance().consumeTouchInRect(GameState.getInstance().mainPanel.x, GameState.getInstance().mainPanel.y, GameState.getInstance().mainPanel.width, GameState.getInstance().mainPanel.height)) {
                    GameState.getInstance().mainPanel.onTap();
                    if (GameState.getInstance().mainPanel.isClicked()) {
                        GameState.getInstance().mainPanel.setActive(true);
                        GameState.getInstance().subPanel.setActive(false);
                        listPanel.changed = false;
                        resetSelection();
                        handleOption(GameConfig.mode);
                        if (GameState.getInstance().mainPanel.isFinished()) {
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
                        GameState.getInstance().mainPanel.setActive(false);
                        switchPanel((byte) -1);
                    }
                } else if (GameCanvas.getInstance().consumeTouchInRect(GameState.getInstance().mainPanel.x, GameState.getInstance().mainPanel.y, GameState.getInstance().mainPanel.width, GameState.getInstance().mainPanel.height)) {
                    GameState.getInstance().mainPanel.onTap();
                    if (GameState.getInstance().mainPanel.isClicked()) {
                        hasMaterials = false;
                        GameState.getInstance().mainPanel.setActive(true);
                        switchPanel((byte) 3);
                        listPanel.changed = false;
                        if (GameState.getInstance().mainPanel.isFinished()) {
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
                        GameState.getInstance().mainPanel.setActive(false);
                        if (this.tabState == 5) {
                            this.handleCommand();
                        } else {
                            this.tabState = 5;
                        }
                        this.flushInput();
                    } else {
                        // Five 16-pixel slots placed by LayoutMetrics.cellOffsets relative to half
                        // of hp, so that table needs at least five entries. The break stops after
                        // the first hit, so one touch selects at most one slot.
                        for (int i = 0; i < 5; ++i) {
                            if (GameCanvas.getInstance().consumeTouchInRect(LayoutMetrics.cellOffsets[i][0] + halfW, rowY + 3 + LayoutMetrics.cellOffsets[i][1], 16, 16)) {
                                hasMaterials = true;
                                listPanel.changed = false;
                                GameState.getInstance().mainPanel.setActive(false);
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
                short[] dialogBounds = GameState.getInstance().dialog.getBounds();
                short[] bounds = listPanel.getBounds();
                // Dialog bounds are tested before the list, so the dialog wins where the two
                // overlap.
                if (GameCanvas.getInstance().consumeTouchInRect(dialogBounds[0], dialogBounds[1], dialogBounds[2], dialogBounds[3])) {
                    GameState.getInstance().dialog.update();
                    if (GameState.getInstance().dialog.changed) {
                        GameState.getInstance().dialog.changed = true;
                        GameState.getInstance().mainPanel.setActive(false);
                        GameState.getInstance().subPanel.setActive(false);
                        listPanel.changed = false;
                        switchPanel((byte) -1);
                    }
                } else if (GameCanvas.getInstance().consumeTouchInRect(bounds[0], bounds[1], bounds[2], bounds[3])) {
                    listPanel.update();
                    if (listPanel.changed) {
                        listPanel.changed = true;
                        GameState.getInstance().mainPanel.setActive(false);
                        GameState.getInstance().subPanel.setActive(false);
                        GameState.getInstance().dialog.changed = false;
                        switchPanel((byte) -1);
                    }
                } else if (GameCanvas.getInstance().consumeTouchInRect(GameState.getInstance().subPanel.x, GameState.getInstance().subPanel.y, GameState.getInstance().subPanel.width, GameState.getInstance().subPanel.height)) {
                    GameState.getInstance().subPanel.onTap();
                    if (GameState.getInstance().subPanel.isClicked()) {
                        GameState.getInstance().subPanel.setActive(true);
                        GameState.getInstance().mainPanel.setActive(false);
                        GameState.getInstance().dialog.changed = false;
                        listPanel.changed = false;
                        switchPanel((byte) 2);
                        if (GameState.getInstance().subPanel.isFinished()) {
                            handleCommand();
                        }
                    }
                } else if (GameCanvas.getInstance().consumeTouchInRect(GameState.getInstance().mainPanel.x, GameState.getInstance().mainPanel.y, GameState.getInstance().mainPanel.width, GameState.getInstance().mainPanel.height)) {
                    GameState.getInstance().mainPanel.onTap();
                    if (GameState.getInstance().mainPanel.isClicked()) {
                        GameState.getInstance().mainPanel.setActive(true);
                        GameState.getInstance().subPanel.setActive(false);
                        GameState.getInstance().dialog.changed = false;
                        listPanel.changed = false;
                        switchPanel((byte) 3);
                        if (GameState.getInstance().mainPanel.isFinished()) {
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
                int rowTop = listPanel.top + GameConfig.fontHeight + 1;
                if (GameCanvas.getInstance().consumeTouchInRect(20, rowTop, ResourceIds.getWidth(), (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameConfig.fontHeight) - 3)) {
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
                    getInstance().infoBox.refresh();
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
                        onTabChanged();
                    }
                }
                break;
            case 63: {
                listPanel.update();
                if (listPanel.isPressed()) {
                    updateState4();
                    listPanel.release();
                }
                int rowTop = listPanel.top + GameConfig.fontHeight + 4;
                short rows = itemCount > visibleRows ? (short) visibleRows : itemCount;
                if (GameCanvas.getInstance().consumeTouchInRect(20, rowTop, ResourceIds.getWidth(), (short) (rows * GameConfig.fontHeight) - 3)) {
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
                        openItemList();
                    }
                    break;
                case -91: {
                    int rowTop = GameConfig.fontHeight / 2 + 38;
                    if (GameCanvas.getInstance().consumeTouchInRect(20, rowTop, ResourceIds.getWidth(), (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameConfig.fontHeight) - 2)) {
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
                    if (GameCanvas.getInstance().consumeTouchInRect(20, rowTop, ResourceIds.getWidth(), (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameConfig.fontHeight) - 2)) {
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
                        updateState();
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
                    if (fieldLines != null && GameCanvas.getInstance().consumeTouchInRect(20, listX, ResourceIds.getWidth(), fieldLines.length * LayoutMetrics.cellHeight - 2)) {
                        short index = (short) ((GameCanvas.getInstance().touchY - listX) / LayoutMetrics.cellHeight);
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
                    if (GameCanvas.getInstance().consumeTouchInRect(20, rowTop, ResourceIds.getWidth(), (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameConfig.fontHeight) - 2)) {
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
                    infoBox.refresh();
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
                    if (GameCanvas.getInstance().consumeTouchInRect(20, rowTop, ResourceIds.getWidth(), (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameConfig.fontHeight) - 2)) {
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
                    if (GameCanvas.getInstance().consumeTouchInRect(20, rowTop, ResourceIds.getWidth(), (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameConfig.fontHeight) - 2)) {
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
                    if (GameCanvas.getInstance().consumeTouchInRect(20, rowTop, ResourceIds.getWidth(), (short) (maxItems * rowH) - 2)) {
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
                    GameState.getInstance().mainPanel.onTap();
                    // The list keeps its changed flag only while the main panel is not clicked.
                    listPanel.changed = !GameState.getInstance().mainPanel.isClicked();
                    byte newIndex = listPanel.getIndex();
                    // Only positive thresholds preset the main panel value; zero or negative
                    // entries leave it unchanged.
                    if (GameState.thresholds[newIndex] > 0) {
                        GameState.getInstance().mainPanel.setValue(GameState.thresholds[newIndex]);
                    }
                    if (prevIndex != newIndex) {
                        selectEntry(newIndex);
                    }

                    // Hashtable lookup keyed by the boxed list index. Integer keys compare by
                    // value, so a fresh Integer finds the stored entry.
                    applyFilter((Hashtable) GameState.getInstance().lookup.get(new Integer(listPanel.getIndex())), GameState.getInstance().mainPanel.getFilter());
                    getInstance().showEntry((Hashtable) GameState.getInstance().lookup.get(new Integer(listPanel.getIndex())), GameState.getInstance().mainPanel.getFilter());
                    break;
                }
                case -7:
                    listPanel.update();
                    // feedTab follows the list index on every call. Only tab 3 has tappable rows;
                    // the other tabs pass input to infoBox.
                    feedTab = listPanel.getIndex();
                    if (listPanel.isPressed()) {
                        applyFeedSelection();
                        listPanel.release();
                    }
                    if (feedTab == 3) {
                        if (GameCanvas.getInstance().consumeTouchInRect(20, contentTop, ResourceIds.getWidth(), (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameConfig.fontHeight) - 2)) {
                            short index = (short) ((GameCanvas.getInstance().touchY - contentTop) / GameConfig.fontHeight);
                            if (selectedIndex == index) {
                                handleCommand();
                            } else {
                                selectedIndex = index;
                            }
                        }
                    } else {
                        infoBox.refresh();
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
                    short height = (short) ((GameState.modeCounts[leftColumnMode] > visibleRows ? visibleRows : GameState.modeCounts[leftColumnMode]) * GameConfig.fontHeight);
                    if (GameCanvas.getInstance().consumeTouchInRect(20, listPanel.top + 8, ResourceIds.getWidth(), height - 2)) {
                        short index = (short) ((GameCanvas.getInstance().touchY - listPanel.top - 8) / GameConfig.fontHeight);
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
                        reloadTab();
                        listPanel.release();
                    }
                    if (GameCanvas.getInstance().consumeTouchInRect(20, listPanel.top + 8, ResourceIds.getWidth(), (short) ((itemCount > visibleRows ? (short) visibleRows : itemCount) * GameConfig.fontHeight) - 2)) {
                        short index = (short) ((GameCanvas.getInstance().touchY - listPanel.top - 8) / GameConfig.fontHeight);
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
                    // Each section band is menuStep plus one font height plus 5 pixels, measured
                    // from y 36. Example: menuStep 20 and fontHeight 16 give 41-pixel bands, and
                    // touchY 120 gives 84, which falls in band 2. The tests are strict, so a touch
                    // exactly on a band edge selects nothing.
                    short step = (short) (menuStep + GameConfig.fontHeight + 5);
                    for (int i = 0; i < AppState.tabLabels.length; ++i) {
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
                    // Side strips 18 pixels wide at menuLeft and at menuRight minus 18. The left
                    // one pages back, the right one runs the key action.
                    if (GameCanvas.getInstance().consumeTouchInRect(menuLeft, menuTop, menuItemWidth << 1, GameConfig.mp - 30 - 50)) {
                        pageBack();
                    }
                    if (GameCanvas.getInstance().consumeTouchInRect(menuRight - (menuItemWidth << 1), menuTop, menuItemWidth << 1, GameConfig.mp - 30 - 50)) {
                        handleKeyAction();
                    }
                    break;
                }
                case 61:
                    if (!dirty) {
                        int rowTop = listPanel.getPosition()[1] + 25;
                        byte rowH = LayoutMetrics.cellHeight;
                        if (feedTab == 2) {
                            rowH = 25;
                        }
                        short maxItems = itemCount > visibleRows ? (short) visibleRows : itemCount;
                        if (GameCanvas.getInstance().consumeTouchInRect(20, rowTop, ResourceIds.getWidth(), (short) (maxItems * rowH) - 2)) {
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
            byte arrowW = ScrollBar.arrowWidth;
            byte arrowH = ScrollBar.arrowHeight;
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
        GameState.getInstance().mainPanel.onTap();
        if (GameState.getInstance().mainPanel.isClicked()) {
            getInstance().setHighlight(1);
        }
        if (listPanel.changed && !blocked && index != listPanel.getIndex()) {
            // In multi-tab mode only choices 1 and 5 raise the highlight and apply a tab change.
            // Other indices are still stored in menuChoice without applying.
            if (GameState.getInstance().multiTab) {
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
        if (dialog.isDone()) {
            menuChoice = 0;
            getInstance().setHighlight(0);
            dialog.nextPage();
            dialog.setDone(true);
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
}
