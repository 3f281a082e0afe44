package unnamed;
import java.util.Hashtable;

/**
 * Key movement for the menu panels, dispatched on menuMode.
 */
public class PanelManager implements Screen {
   final LocalizedText dictionary = new LocalizedText("MenuUIDict.bin");
   public boolean active = false;
   public final String itemTimeLabel = dictionary.get(1);
   public boolean dirty;
   public boolean toggled;
   public final String confirmLabel = dictionary.get(13);
   /**
    * This is shared by every PanelManager instance.
    */
   public static ResourceLoader selectedPet = null;
   public final String actionLabelH = dictionary.get(52);
   public final String durationTitle = "道具时效";
   public final String feedPetLabel = "喂养宠物";
   public final String equipTitle = "解绑装备";
   public final String actionLabelK2 = dictionary.get(71);
   public final String actionLabelP2 = dictionary.get(76);
   public final String sellLabel = dictionary.get(87);
   public final String busyLabelAg = dictionary.get(93);
   public final String busyLabelAh = dictionary.get(94);
   public final String actionLabelAn = dictionary.get(100);
   public final String actionLabelAD = dictionary.get(116);
   public final String helpText = dictionary.get(136);
   public short selectedIndex;
   public short dragOffset;
   public byte maxVisibleRows;
   public byte menuState;
   public byte menuMode;
   private short feedStep;
   private byte listCursor;
   private byte listOffset;
   /**
    * The on-screen row of listCursor, from 0 to 5 in mode 60.
    */
   private byte visibleCursor;
   public String[] entries;
   public byte toggleState;
   public byte subMode;
   private String infoText;
   public byte menuChoice;
   public byte pageScroll;
   public boolean showAll = true;
   public boolean usePetSprite;
   public Cursor listPanel = new Cursor();
   public Clock infoBox;
   public byte feedTab;
   public StatPanel statPanel;
   public boolean editing;
   public GridPanel animator;
   private boolean blocked;
   public int currentTab;
   private int scrollBase = 0;
   /**
    * scrollLimit2 starts equal to scrollLimit and is lowered by bpp each time mode -86 steps
    * forward.
    */
   private int scrollLimit = 42;
   private int scrollLimit2 = 42;
   private int scrollStart = 0;
   int btnWidth;
   int btnHeight;
   int btnY;
   int actionBtnX;
   int cursorY;
   public GridPanel actionAnim;
   private short countdown;

   // Moves the focus forward within the panel selected by menuMode.
   private void handleKeyPress() {
      // The press path always sets dialogState to 2 before dispatching. The release path does not.
      GameCanvas.getInstance().dialogState = 2;
      switch(this.menuMode) {
      case -127: {
         boolean shiftOffset = true;
         // A pending press activates the first popup that exists, checking popup before sidePopup.
         // If neither exists, pending is set back to true, so the next press tries again.
         if (AppContext.pending) {
            shiftOffset = false;
            AppContext.pending = false;
            if (GameState.getInstance().popup != null) {
               GameState.getInstance().popup.setActive(true);
            } else if (GameState.getInstance().sidePopup != null) {
               GameState.getInstance().sidePopup.setActive(true);
            } else {
               AppContext.pending = true;
            }
         } else if (GameState.getInstance().popup != null) {
            // Focus passes from popup to sidePopup. A sidePopup that is already active is
            // activated again.
            if (GameState.getInstance().popup.isActive()) {
               GameState.getInstance().popup.setActive(false);
               if (GameState.getInstance().sidePopup != null) {
                  GameState.getInstance().sidePopup.setActive(true);
               }
            }
         } else if (GameState.getInstance().sidePopup != null) {
            GameState.getInstance().sidePopup.setActive(true);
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
         this.moveSelection((byte)2);
         break;
      case -86: {
         int rowsScrolled = this.scrollStart / GameConfig.bpp;
         // This steps only while scrollStart is past scrollBase and the remaining span is below
         // scrollLimit2. Each step lowers scrollLimit2 by bpp, so the test gets stricter with each
         // press. With the defaults 0/42/42 and scrollStart 10, 32 < 42 passes, and then the limit
         // becomes 42 - bpp.
         if (this.scrollStart > this.scrollBase && this.scrollBase + this.scrollLimit - this.scrollStart < this.scrollLimit2) {
            this.scrollLimit2 -= GameConfig.bpp;
            this.moveSelection((byte)2);
         }
         break;
      }
      case -85:
         // Only this mode zeroes lastActionTime before moving the selection.
         GameCanvas.lastActionTime = 0L;
         this.moveSelection((byte)2);
         break;
      case -83:
      case -80:
      case -10:
         // When the list is longer than the window, selectedIndex is the on-screen row
         // (0..maxVisibleRows-1) and dragOffset is the scroll. The absolute entry is their sum.
         // With 10 entries and 4 rows, selectedIndex stops at 3 and dragOffset stops at 6, so the
         // last entry is 9. entries must be non-null here.
         if (this.maxVisibleRows < this.entries.length) {
            if (this.selectedIndex < this.maxVisibleRows - 1) {
               ++this.selectedIndex;
            } else if (this.selectedIndex + this.dragOffset < this.entries.length - 1) {
               ++this.dragOffset;
            }
         } else if (this.selectedIndex < this.entries.length - 1) {
            ++this.selectedIndex;
         }
         break;
      case -81:
         // The first press after a list move activates actionAnim. Later presses advance it but
         // stop on its last entry.
         if (this.listPanel.pendingMove) {
            this.actionAnim.setActive(true);
            this.listPanel.pendingMove = false;
         } else if (this.actionAnim.isActive() && this.actionAnim.getIndex() != this.actionAnim.getCount() - 1) {
            this.actionAnim.next();
         }
         break;
      case -72:
      case -35:
         this.scrollFilter((byte)2);
         break;
      case -70:
         this.scrollTabs((byte)2);
         break;
      case -50:
      case -7:
         // Feed tab 3 moves the selection. Every other tab pages infoBox instead.
         if (this.feedTab == 3) {
            this.moveSelection((byte)2);
         } else {
            this.infoBox.next();
         }
         break;
      case -48:
         if (this.currentTab == 0) {
            this.moveSelection((byte)2);
         }
         break;
      case -44:
         this.moveSelection((byte)2);
         break;
      case -43:
         // The focus chain runs detailCursor, then the list, then mainCursor. Leaving the last
         // detail item hands focus to the list. The next press then activates mainCursor at entry
         // 0.
         if (GameState.getInstance().detailCursor.isActive()) {
            if (GameState.getInstance().detailCursor.getIndex() == GameState.getInstance().detailCursor.getCount() - 1) {
               GameState.getInstance().detailCursor.setActive(false);
               this.listPanel.pendingMove = true;
               this.refreshFocus((byte)-1);
            } else {
               GameState.getInstance().detailCursor.next();
            }
         } else if (this.listPanel.pendingMove) {
            this.listPanel.pendingMove = false;
            GameState.getInstance().mainCursor.setActive(true);
            GameState.getInstance().mainCursor.select((byte)0, true);
         } else if (GameState.getInstance().mainCursor.isActive()) {
            GameState.getInstance().mainCursor.next();
         }

         this.refreshDetail();
         this.updateMode(GameConfig.mode);
         break;
      case -42:
         // While editing, toggleState moves 1→0, 0/3/4→2, 2→5, and 5→exit. Exiting sets -1, leaves
         // edit mode and returns focus to the list. Any other value stays unchanged.
         if (this.editing) {
            if (this.toggleState == 5) {
               this.toggleState = -1;
               this.editing = false;
               this.listPanel.pendingMove = true;
               GameState.getInstance().mainCursor.setActive(false);
            } else if (this.toggleState == 1) {
               this.toggleState = 0;
            } else if (this.toggleState != 0 && this.toggleState != 3 && this.toggleState != 4) {
               if (this.toggleState == 2) {
                  this.toggleState = 5;
               }
            } else {
               this.toggleState = 2;
            }

            this.updateToggle();
         } else if (this.listPanel.pendingMove) {
            this.listPanel.pendingMove = false;
            GameState.getInstance().mainCursor.setActive(true);
            GameState.getInstance().mainCursor.select((byte)0, true);
         } else if (GameState.getInstance().mainCursor.isActive()) {
            GameState.getInstance().mainCursor.next();
         }

         this.refreshFocus((byte)3);
         break;
      case -39:
         // A pending dialog move hands focus to detailCursor at entry 0. From there, the chain
         // continues as in mode -43. Each step refreshes the focus area it lands on.
         if (GameState.getInstance().dialogCursor.pendingMove) {
            GameState.getInstance().dialogCursor.pendingMove = false;
            GameState.getInstance().detailCursor.setActive(true);
            GameState.getInstance().detailCursor.select((byte)0, true);
            this.refreshFocus((byte)2);
         } else if (GameState.getInstance().detailCursor.isActive()) {
            if (GameState.getInstance().detailCursor.getIndex() == GameState.getInstance().detailCursor.getCount() - 1) {
               GameState.getInstance().detailCursor.setActive(false);
               this.listPanel.pendingMove = true;
               this.refreshFocus((byte)-1);
            } else {
               GameState.getInstance().detailCursor.next();
               this.refreshFocus((byte)2);
            }
         } else if (this.listPanel.pendingMove) {
            this.listPanel.pendingMove = false;
            GameState.getInstance().mainCursor.setActive(true);
            GameState.getInstance().mainCursor.select((byte)0, true);
            this.refreshFocus((byte)3);
         } else if (GameState.getInstance().mainCursor.isActive()) {
            GameState.getInstance().mainCursor.next();
            this.refreshFocus((byte)3);
         }
         break;
      case -29:
         if (GameState.getInstance().mainCursor.isActive()) {
            GameState.getInstance().mainCursor.next();
            this.showItems(GameState.getInstance().listA, GameState.getInstance().mainCursor.getSelection());
         } else if (GameState.getInstance().rightCursor.isActive()) {
            GameState.getInstance().mainCursor.setActive(true);
            GameState.getInstance().rightCursor.setActive(false);
            this.showItems(GameState.getInstance().listA, GameState.getInstance().mainCursor.getSelection());
         }
         break;
      case -26:
         this.infoBox.next();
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
         if (this.listPanel.pendingMove) {
            GameState.getInstance().mainCursor.setActive(true);
            this.listPanel.pendingMove = false;
         } else if (GameState.getInstance().mainCursor.isActive() && GameState.getInstance().mainCursor.getIndex() != GameState.getInstance().mainCursor.getCount() - 1) {
            GameState.getInstance().mainCursor.next();
         }

         // The item table is looked up by the list's selected index, boxed as an Integer key. A
         // tab with no table gives null to both calls.
         this.showItems((Hashtable)GameState.getInstance().itemMap.get(new Integer(this.listPanel.getSelectedIndex())), GameState.getInstance().mainCursor.getSelection());
         getInstance().showItemDetail((Hashtable)GameState.getInstance().itemMap.get(new Integer(this.listPanel.getSelectedIndex())), GameState.getInstance().mainCursor.getSelection());
         break;
      case -6:
         this.statPanel.next();
         break;
      case 1:
         // This mode needs scrolling enabled and a loaded entries array. Otherwise it returns
         // before the shared path below.
         if (!GameState.getInstance().canScroll || this.entries == null) {
            return;
         }

         if (this.maxVisibleRows < this.entries.length) {
            if (this.selectedIndex < this.maxVisibleRows - 1) {
               ++this.selectedIndex;
            } else if (this.selectedIndex + this.dragOffset < this.entries.length - 1) {
               ++this.dragOffset;
            }
         } else if (this.selectedIndex < this.entries.length - 1) {
            ++this.selectedIndex;
         }

         // The tooltip is drawn 38 units above GameConfig.hp for the entry now under the cursor.
         this.showTooltip(this.entries[this.getSelectedRow()], (short)(GameConfig.hp - 38));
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
            this.scrollTabs((byte)2);
         } else if (this.subMode == 1) {
            this.pageScroll = -1;
         } else {
            this.pageScroll = 0;
            this.showAll = false;
         }
         break;
      case 10:
         if (this.listPanel.pendingMove) {
            GameState.getInstance().mainCursor.setActive(true);
            this.subMode = 1;
            this.listPanel.pendingMove = false;
            // Modes -35 and -72 show listB. Every other mode shows listA.
            this.showItems(this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().listA : GameState.getInstance().listB, GameState.getInstance().mainCursor.getSelection());
            this.selectCategory(this.listPanel.getSelectedIndex());
         } else if (GameState.getInstance().mainCursor.isActive()) {
            if (GameState.getInstance().mainCursor.getIndex() != GameState.getInstance().mainCursor.getCount() - 1) {
               GameState.getInstance().mainCursor.next();
               this.showItems(this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().listA : GameState.getInstance().listB, GameState.getInstance().mainCursor.getSelection());
            }
         } else if (this.statPanel.isActive()) {
            // If next() leaves the index unchanged, the panel was on its last entry. In that case
            // focus goes back to the list with subMode 2, and the item view is cleared.
            byte before = this.statPanel.getIndex();
            this.statPanel.next();
            if (before == this.statPanel.getIndex()) {
               this.listPanel.pendingMove = true;
               this.statPanel.setActive(false);
               this.subMode = 2;
               this.showItems(null, 0);
            } else {
               this.showItems(GameState.getInstance().listC, this.statPanel.getIndex());
            }
         }
         break;
      case 11:
         // The animator advances and redraws only until its last frame.
         if (this.animator.getIndex() < this.animator.getCount() - 1) {
            this.animator.next();
            this.animator.update();
         }
         break;
      case 36:
      case 37:
      case 38:
      case 39:
         if (this.listPanel.pendingMove) {
            GameState.getInstance().mainCursor.setActive(true);
            this.subMode = 1;
            this.listPanel.pendingMove = false;
            this.showItems(this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().listA : GameState.getInstance().listB, GameState.getInstance().mainCursor.getSelection());
         } else if (GameState.getInstance().mainCursor.isActive()) {
            if (GameState.getInstance().mainCursor.getIndex() != GameState.getInstance().mainCursor.getCount() - 1) {
               GameState.getInstance().mainCursor.next();
               this.showItems(this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().listA : GameState.getInstance().listB, GameState.getInstance().mainCursor.getSelection());
            }
         } else if (this.statPanel.isActive()) {
            byte before = this.statPanel.getIndex();
            this.statPanel.next();
            if (before == this.statPanel.getIndex()) {
               this.listPanel.pendingMove = true;
               this.statPanel.setActive(false);
               this.subMode = 2;
               this.showItems(null, 0);
            } else {
               this.showItems(GameState.getInstance().listC, this.statPanel.getIndex());
            }
         }
         break;
      case 45:
         if (GameState.getInstance().inMenuMode) {
            if (this.listPanel.pendingMove) {
               GameState.getInstance().mainCursor.setActive(true);
               this.subMode = 1;
               this.listPanel.pendingMove = false;
               this.showItems(GameState.getInstance().listA, GameState.getInstance().mainCursor.getSelection());
            } else if (GameState.getInstance().mainCursor.isActive()) {
               if (GameState.getInstance().mainCursor.getIndex() != GameState.getInstance().mainCursor.getCount() - 1) {
                  GameState.getInstance().mainCursor.next();
                  this.showItems(GameState.getInstance().listA, GameState.getInstance().mainCursor.getSelection());
               }
            } else if (GameState.getInstance().tailCursor != null && GameState.getInstance().tailCursor.isActive()) {
               GameState.getInstance().tailCursor.setActive(false);
               GameState state = GameState.getInstance();
               state.viewMode = 2;
               this.listPanel.pendingMove = true;
            }
         } else if (this.listPanel.pendingMove) {
            GameState.getInstance().mainCursor.setActive(true);
            this.subMode = 1;
            this.listPanel.pendingMove = false;
            this.showDetails(GameState.getInstance().listA, GameState.getInstance().mainCursor.getSelection());
            this.showItems(this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().listA : GameState.getInstance().listB, GameState.getInstance().mainCursor.getSelection());
         } else if (GameState.getInstance().mainCursor.isActive()) {
            if (GameState.getInstance().mainCursor.getIndex() != GameState.getInstance().mainCursor.getCount() - 1) {
               GameState.getInstance().mainCursor.next();
               this.showDetails(GameState.getInstance().listA, GameState.getInstance().mainCursor.getSelection());
               this.showItems(this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().listA : GameState.getInstance().listB, GameState.getInstance().mainCursor.getSelection());
            }
         } else if (this.statPanel.isActive()) {
            byte before = this.statPanel.getIndex();
            this.statPanel.next();
            if (before == this.statPanel.getIndex()) {
               this.listPanel.pendingMove = true;
               this.statPanel.setActive(false);
               this.subMode = 2;
               this.showItems(null, 0);
            } else {
               this.showItems(GameState.getInstance().listC, this.statPanel.getIndex());
            }
         }
         break;
      case 60:
         // visibleCursor is the on-screen row, capped at 5, and listOffset is the first row shown.
         // Once the cursor reaches the bottom row, listOffset = listCursor - 5. For example,
         // listCursor 8 gives offset 3, which shows rows 3..8.
         if (this.listCursor < MenuTable.items.length - 1) {
            ++this.listCursor;
            ++this.visibleCursor;
            if (this.visibleCursor >= 5) {
               this.visibleCursor = 5;
            }

            if (this.listCursor > 5 && this.visibleCursor == 5) {
               this.listOffset = (byte)(this.listCursor - 6 + 1);
            }
         }

         // This clamps listCursor to the last item. If MenuTable.items is empty, listCursor
         // becomes -1.
         if (this.listCursor >= MenuTable.items.length - 1) {
            this.listCursor = (byte)(MenuTable.items.length - 1);
         }
         break;
      case 61:
         // Movement is ignored while dirty is set.
         if (!this.dirty) {
            this.moveSelection((byte)2);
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
         if (AppContext.pending) {
            // The popup index never goes below 0.
            if (AppContext.index - 1 >= 0) {
               --AppContext.index;
            }
         } else if (GameState.getInstance().popup != null && GameState.getInstance().popup.isActive()) {
            GameState.getInstance().popup.previous();
         } else if (GameState.getInstance().sidePopup != null && GameState.getInstance().sidePopup.isActive()) {
            GameState.getInstance().sidePopup.previous();
         }
         break;
      case -85:
         // At levels above 1 the HUD shows userId for the level below. At level 1 or lower only a
         // toast appears.
         if (GameState.getInstance().menuLevel > 1) {
            GameCanvas.getInstance().setMenuActive(true);
            HudController.getInstance().showText("" + GameConfig.userId, (short)(GameState.getInstance().menuLevel - 1));
         } else {
            GameCanvas.getInstance().showToastMessage(this.dictionary.get(222));
         }
         break;
      case -81:
         if (this.listPanel.pendingMove) {
            this.listPanel.commit();
            this.refreshSummary();
         } else if (this.actionAnim.isActive()) {
            this.actionAnim.previous();
         }
         break;
      case -72:
      case -35:
         this.scrollFilter((byte)3);
         break;
      case -55:
         // countdown counts down to 0. A negative value is reset to 0.
         if (this.countdown > 0) {
            --this.countdown;
         } else {
            this.countdown = 0;
         }
         break;
      case -48:
         this.resetLayout();
         this.listPanel.commit();
         break;
      case -43:
         // A pending list move is committed first. Then whichever of detailCursor and mainCursor
         // is active steps back, and the detail is refreshed.
         if (this.listPanel.pendingMove) {
            this.listPanel.commit();
            this.refreshDetail();
         }

         if (GameState.getInstance().detailCursor.isActive()) {
            GameState.getInstance().detailCursor.previous();
         }

         if (GameState.getInstance().mainCursor.isActive()) {
            GameState.getInstance().mainCursor.previous();
         }

         this.refreshDetail();
         this.updateMode(GameConfig.mode);
         break;
      case -42:
         if (this.editing) {
            // The backward toggle only changes 0→3 and 4→0. States 1 and 2 stay as they are.
            if (this.toggleState != 1 && this.toggleState != 2) {
               if (this.toggleState == 0) {
                  this.toggleState = 3;
               } else if (this.toggleState == 4) {
                  this.toggleState = 0;
               }
            }

            this.updateToggle();
         } else if (this.listPanel.pendingMove) {
            this.listPanel.commit();
         }

         if (GameState.getInstance().mainCursor.isActive()) {
            GameState.getInstance().mainCursor.previous();
         }

         this.refreshFocus((byte)3);
         break;
      case -39:
         // Each active element steps back in turn: dialog, list, detail, then mainCursor. More
         // than one can move on a single release.
         if (GameState.getInstance().dialogCursor.pendingMove) {
            GameState.getInstance().dialogCursor.commit();
         }

         if (this.listPanel.pendingMove) {
            this.listPanel.commit();
         }

         if (GameState.getInstance().detailCursor.isActive()) {
            GameState.getInstance().detailCursor.previous();
            this.refreshFocus((byte)2);
         }

         if (GameState.getInstance().mainCursor.isActive()) {
            GameState.getInstance().mainCursor.previous();
            this.refreshFocus((byte)3);
         }
         break;
      case -33:
      case -32:
      case -31:
         this.listPanel.commit();
         this.refreshPanel();
         break;
      case -29:
         if (GameState.getInstance().mainCursor.isActive()) {
            GameState.getInstance().mainCursor.previous();
            this.showItems(GameState.getInstance().listA, GameState.getInstance().mainCursor.getSelection());
         } else if (GameState.getInstance().rightCursor.isActive()) {
            GameState.getInstance().rightCursor.previous();
            this.showItems(GameState.getInstance().listD, GameState.getInstance().rightCursor.getSelection());
         }
         break;
      case -11:
         if (this.listPanel.pendingMove) {
            this.listPanel.commit();
            byte tab = this.listPanel.getSelectedIndex();
            // A tab limit replaces mainCursor's limit only when it is positive. Otherwise the
            // previous limit stays.
            if (GameState.tabLimits[tab] > 0) {
               GameState.getInstance().mainCursor.setLimit(GameState.tabLimits[tab]);
            }

            this.applyTab((int)tab);
            this.showItems(null, 0);
         } else if (GameState.getInstance().mainCursor.isActive()) {
            GameState.getInstance().mainCursor.previous();
            this.showItems((Hashtable)GameState.getInstance().itemMap.get(new Integer(this.listPanel.getSelectedIndex())), GameState.getInstance().mainCursor.getSelection());
            getInstance().showItemDetail((Hashtable)GameState.getInstance().itemMap.get(new Integer(this.listPanel.getSelectedIndex())), GameState.getInstance().mainCursor.getSelection());
         }
         break;
      case -7:
         // Commit comes first so feedTab reads the newly selected entry before applyMode.
         this.listPanel.commit();
         this.feedTab = this.listPanel.getSelectedIndex();
         this.applyMode();
         getInstance().refreshView();
         break;
      case -6:
         this.statPanel.previous();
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
            if (this.pageScroll > 0) {
               --this.pageScroll;
            }
         } else {
            this.scrollTabs((byte)3);
         }
         break;
      case 10:
         // Backward movement in this mode is ignored unless menuState is 0.
         if (this.menuState != 0) {
            return;
         }

         if (this.listPanel.pendingMove) {
            byte before = this.listPanel.getSelectedIndex();
            this.listPanel.commit();
            byte after = this.listPanel.getSelectedIndex();
            // The choice is applied only when commit actually changed the list selection. This
            // avoids reloading the same entry.
            if (after != before) {
               this.menuChoice = (byte)after;
               this.applyMenuChoice();
               this.showItems(null, 0);
            }
         } else if (GameState.getInstance().mainCursor.isActive()) {
            GameState.getInstance().mainCursor.previous();
            this.showItems(this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().listA : GameState.getInstance().listB, GameState.getInstance().mainCursor.getSelection());
         } else if (this.statPanel.isActive()) {
            this.statPanel.previous();
            this.showItems(GameState.getInstance().listC, this.statPanel.getIndex());
         }
         break;
      case 11:
         this.animator.previous();
         this.animator.update();
         break;
      case 35:
         this.resetLayout();
         this.listPanel.commit();
         break;
      case 36:
      case 37:
      case 38:
         // A locked input leaves the list uncommitted and falls through to the cursor branches.
         if (this.listPanel.pendingMove && !GameState.getInstance().inputLocked) {
            this.listPanel.commit();
            this.menuChoice = (byte)this.listPanel.getSelectedIndex();
            this.applyMenuChoice();
            this.showItems(null, 0);
         } else if (GameState.getInstance().mainCursor.isActive()) {
            GameState.getInstance().mainCursor.previous();
            this.showItems(this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().listA : GameState.getInstance().listB, GameState.getInstance().mainCursor.getSelection());
         } else if (this.statPanel.isActive()) {
            this.statPanel.previous();
            this.showItems(GameState.getInstance().listC, this.statPanel.getIndex());
         }
         break;
      case 39:
         // This mode gates on blocked instead of inputLocked.
         if (this.listPanel.pendingMove && !this.blocked) {
            this.listPanel.commit();
            this.menuChoice = (byte)this.listPanel.getSelectedIndex();
            this.applyMenuChoice();
            this.showItems(null, 0);
         } else if (GameState.getInstance().mainCursor.isActive()) {
            GameState.getInstance().mainCursor.previous();
            this.showItems(this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().listA : GameState.getInstance().listB, GameState.getInstance().mainCursor.getSelection());
         } else if (this.statPanel.isActive()) {
            this.statPanel.previous();
            this.showItems(GameState.getInstance().listC, this.statPanel.getIndex());
         }
         break;
      case 42:
         this.listPanel.commit();
         this.feedTab = this.listPanel.getSelectedIndex();
         // The feed tab is copied into GameState before openFeed. feedStep restarts at 0.
         GameState.getInstance().selectedTab = this.feedTab;
         this.feedStep = 0;
         this.resetLayout();
         this.usePetSprite = true;
         this.openFeed();
         break;
      case 45:
         if (GameState.getInstance().inMenuMode) {
            if (this.listPanel.pendingMove) {
               this.listPanel.commit();
               this.menuChoice = (byte)this.listPanel.getSelectedIndex();
               this.applyMenuChoice();
               this.showItems(null, 0);
            } else if (GameState.getInstance().mainCursor.isActive()) {
               GameState.getInstance().mainCursor.previous();
               this.showItems(GameState.getInstance().listA, GameState.getInstance().mainCursor.getSelection());
            } else if (GameState.getInstance().tailCursor != null && GameState.getInstance().tailCursor.isActive()) {
               GameState.getInstance().tailCursor.previous();
               this.showItems(GameState.getInstance().listE, GameState.getInstance().tailCursor.getSelection());
            }
         } else if (this.listPanel.pendingMove) {
            // Under inputLocked, the committed selection is overwritten and menuChoice is always
            // 1.
            if (GameState.getInstance().inputLocked) {
               this.listPanel.commit();
               this.menuChoice = (byte)this.listPanel.getSelectedIndex();
               this.menuChoice = 1;
               this.applyMenuChoice();
               this.showItems(null, 0);
            } else {
               this.listPanel.commit();
               this.menuChoice = (byte)this.listPanel.getSelectedIndex();
               this.applyMenuChoice();
               this.showItems(null, 0);
            }
         } else if (GameState.getInstance().mainCursor.isActive()) {
            GameState.getInstance().mainCursor.previous();
            this.showDetails(GameState.getInstance().listA, GameState.getInstance().mainCursor.getSelection());
            this.showItems(this.menuMode != -35 && this.menuMode != -72 ? GameState.getInstance().listA : GameState.getInstance().listB, GameState.getInstance().mainCursor.getSelection());
         } else if (this.statPanel.isActive()) {
            this.statPanel.previous();
            this.showItems(GameState.getInstance().listC, this.statPanel.getIndex());
         }
         break;
      case 60:
         this.setState(1, 0, 2);
         this.applyScroll();
         break;
      case 61:
         if (!this.dirty) {
            // pendingMove is forced on before commit, even if the list had no pending move. The
            // tab reloads only if the committed index differs from feedTab.
            this.listPanel.pendingMove = true;
            this.listPanel.commit();
            if (this.feedTab != this.listPanel.getSelectedIndex()) {
               this.feedTab = this.listPanel.getSelectedIndex();
               this.reloadTab();
            }
         }
         break;
      case 63:
         this.listPanel.commit();
         this.confirmAction();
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
}
