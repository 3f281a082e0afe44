package unnamed;
import java.util.Hashtable;
import java.util.Vector;

public class PanelManager implements ScreenState {
   // Menu labels looked up by index in the UI string table
   final StringTable uiStrings = new StringTable("MenuUIDict.bin");
   public boolean active = false;
   public final String label1 = uiStrings.get(1);
   public boolean dirty;
   public boolean refreshing;
   public final String label13 = uiStrings.get(13);
   public final String itemDurationLabel = "\u9053\u5177\u65f6\u6548";
   public final String feedPetLabel = "\u5582\u517b\u5ba0\u7269";
   public final String unbindEquipLabel = "\u89e3\u7ed1\u88c5\u5907";
   public final String exchangeLabel = "\u5151          \u6362";
   public final String label63 = uiStrings.get(63);
   public final String label64 = uiStrings.get(64);
   public final String label71 = uiStrings.get(71);
   public final String label76 = uiStrings.get(76);
   public final String label86 = uiStrings.get(86);
   public final String label87 = uiStrings.get(87);
   public final String label95 = uiStrings.get(95);
   public final String label96 = uiStrings.get(96);
   public final String label98 = uiStrings.get(98);
   public final String label99 = uiStrings.get(99);
   public final String label100 = uiStrings.get(100);
   public final String label101 = uiStrings.get(101);
   public final String label102 = uiStrings.get(102);
   public final String label103 = uiStrings.get(103);
   public final String label104 = uiStrings.get(104);
   public final String label105 = uiStrings.get(105);
   public final String label116 = uiStrings.get(116);
   public final String label136 = uiStrings.get(136);
   public byte visibleRows;
   private boolean compactLayout = false;
   public byte menuState;
   public byte menuMode;
   private int scrollOffset;
   private short dragOffset;
   public byte dragState;
   private byte focusedSection;
   public String[] fieldValues;
   public short itemCount;
   private byte[] cursorPositions;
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
   public byte tabState;
   public byte subMode;
   private String infoText;
   public byte menuChoice;
   public byte detailOffset;
   public boolean firstFrame = true;
   public boolean itemUsed;
   public Cursor listPanel = new Cursor();
   public Clock infoBox;
   private String[] cachedOptions;
   public byte feedTab;
   public StatPanel dialog;
   public boolean hasMaterials;
   public GridPanel animator;
   private boolean blocked;
   private LayoutGrid layout;
   private String[] descriptionLines;
   private int panelWidth;
   private short boxX;
   private short boxY;
   private short boxWidth;
   private short boxHeight;
   private byte itemEntryCount;
   private byte skillEntryCount;
   private int contentTop;
   public GridPanel actionAnim;
   private short maxScroll;
   private short currentPage;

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

         if(GameState.getInstance().menuPanel != null && GameState.getInstance().menuPanel.isFocused()) {
            GameState.getInstance().menuPanel.moveRight();
            return;
         }

         if(GameState.getInstance().subPanel != null && GameState.getInstance().subPanel.isFocused()) {
            GameState.getInstance().subPanel.moveRight();
         }

         return;
      case -85:
         GameCanvas.getInstance().setMenuActive(true);
         // The id is passed as text, and the page is passed 1-based.
         InputBox.getInstance().open(new StringBuffer().append("").append(GameConfig.currentId).toString(), (short)(GameState.getInstance().pageNumber + 1));
         return;
      case -81:
         if(this.listPanel.enabled) {
            this.listPanel.moveNext();
            this.clearSelection2();
            return;
         }

         if(this.actionAnim.isFocused()) {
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
         this.listPanel.moveNext();
         return;
      case -43:
         if(this.listPanel.enabled) {
            this.listPanel.moveNext();
         }

         if(GameState.getInstance().itemPanel.isFocused()) {
            GameState.getInstance().itemPanel.moveRight();
         }

         if(GameState.getInstance().choicePanel.isFocused()) {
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
         } else if(this.listPanel.enabled) {
            this.listPanel.moveNext();
         }

         if(GameState.getInstance().choicePanel.isFocused()) {
            GameState.getInstance().choicePanel.moveRight();
         }

         this.changeState((byte)3);
         return;
      case -39:
         if(GameState.getInstance().statPanel.visible) {
            GameState.getInstance().statPanel.hide();
         }

         if(this.listPanel.enabled) {
            this.listPanel.moveNext();
         }

         // If both the item panel and the choice panel are focused, both change calls run and the
         // state ends at 3.
         if(GameState.getInstance().itemPanel.isFocused()) {
            GameState.getInstance().itemPanel.moveRight();
            this.changeState((byte)2);
         }

         if(GameState.getInstance().choicePanel.isFocused()) {
            GameState.getInstance().choicePanel.moveRight();
            this.changeState((byte)3);
            return;
         }
         break;
      case -33:
      case -32:
      case -31:
         this.listPanel.moveNext();
         this.handleTabChange();
         return;
      case -29:
         if(GameState.getInstance().choicePanel.isFocused()) {
            GameState.getInstance().choicePanel.moveRight();
            this.applyFilter(GameState.getInstance().items, GameState.getInstance().choicePanel.getSelected());
            return;
         }

         if(GameState.getInstance().equipPanel.isFocused()) {
            GameState.getInstance().equipPanel.moveRight();
            this.applyFilter(GameState.getInstance().equipItems, GameState.getInstance().equipPanel.getSelected());
            return;
         }
         break;
      case -11:
         if(this.listPanel.enabled) {
            this.listPanel.getIndex();
            this.listPanel.moveNext();
            this.applyFilter(null, 0);
            byte index = this.listPanel.getIndex();
            // The choice panel count is only set for a positive slot id. A zero or negative id
            // keeps the previous count.
            if(GameState.slotItemIds[index] > 0) {
               GameState.getInstance().choicePanel.setCount(GameState.slotItemIds[index]);
            }

            this.selectEntry((int)index);
            return;
         }

         if(GameState.getInstance().choicePanel.isFocused()) {
            GameState.getInstance().choicePanel.moveRight();
            this.applyFilter((Hashtable)GameState.getInstance().itemMap.get(new Integer(this.listPanel.getIndex())), GameState.getInstance().choicePanel.getSelected());
            getInstance().filterItems((Hashtable)GameState.getInstance().itemMap.get(new Integer(this.listPanel.getIndex())), GameState.getInstance().choicePanel.getSelected());
            return;
         }
         break;
      case -7:
         this.listPanel.moveNext();
         this.feedTab = this.listPanel.getIndex();
         this.onTabSelected();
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

            this.applyRefreshMode();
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

         if(this.listPanel.enabled) {
            this.listPanel.moveNext();
            byte index = this.listPanel.getIndex();
            if(this.menuChoice != index) {
               this.menuChoice = (byte)index;
               this.applyTabChange();
               this.applyFilter(null, 0);
            }

            return;
         }

         if(GameState.getInstance().choicePanel.isFocused()) {
            GameState.getInstance().choicePanel.moveRight();
            this.applyFilter(this.menuMode != -35 && this.menuMode != -72?GameState.getInstance().items:GameState.getInstance().altItems, GameState.getInstance().choicePanel.getSelected());
            return;
         }

         if(this.dialog.isOpen()) {
            byte previousValue = this.dialog.getValue();
            this.dialog.reset();
            this.applyFilter(GameState.getInstance().fallbackItems, this.dialog.getValue());
            if(this.dialog.getValue() == previousValue) {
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
         this.listPanel.moveNext();
         return;
      case 36:
         if(this.listPanel.enabled) {
            if(GameState.getInstance().showAdvanced) {
               byte previous = this.listPanel.getIndex();
               this.listPanel.moveNext();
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
            this.listPanel.moveNext();
            byte current = this.listPanel.getIndex();
            if(previous != current) {
               this.menuChoice = (byte)current;
               this.applyTabChange();
               this.applyFilter(null, 0);
            }

            return;
         }

         if(GameState.getInstance().choicePanel.isFocused()) {
            GameState.getInstance().choicePanel.moveRight();
            this.applyFilter(this.menuMode != -35 && this.menuMode != -72?GameState.getInstance().items:GameState.getInstance().altItems, GameState.getInstance().choicePanel.getSelected());
            return;
         }

         if(this.dialog.isOpen()) {
            this.dialog.reset();
            this.applyFilter(GameState.getInstance().fallbackItems, this.dialog.getValue());
            return;
         }
         break;
      case 37:
      case 38:
         if(this.listPanel.enabled) {
            byte previous = this.listPanel.getIndex();
            this.listPanel.moveNext();
            byte current = this.listPanel.getIndex();
            if(previous != current) {
               this.menuChoice = (byte)current;
               this.applyTabChange();
               this.applyFilter(null, 0);
            }

            return;
         }

         if(GameState.getInstance().choicePanel.isFocused()) {
            GameState.getInstance().choicePanel.moveRight();
            this.applyFilter(this.menuMode != -35 && this.menuMode != -72?GameState.getInstance().items:GameState.getInstance().altItems, GameState.getInstance().choicePanel.getSelected());
            return;
         }

         if(this.dialog.isOpen()) {
            this.dialog.reset();
            this.applyFilter(GameState.getInstance().fallbackItems, this.dialog.getValue());
            return;
         }
         break;
      case 39:
         // Unlike modes 37 and 38, this reapplies the tab and filter even when the index is
         // unchanged. While blocked, the press falls through to the choice panel and the dialog
         // instead.
         if(this.listPanel.enabled && !this.blocked) {
            this.listPanel.moveNext();
            this.menuChoice = (byte)this.listPanel.getIndex();
            this.applyTabChange();
            this.applyFilter(null, 0);
            return;
         }

         if(GameState.getInstance().choicePanel.isFocused()) {
            GameState.getInstance().choicePanel.moveRight();
            this.applyFilter(this.menuMode != -35 && this.menuMode != -72?GameState.getInstance().items:GameState.getInstance().altItems, GameState.getInstance().choicePanel.getSelected());
            return;
         }

         if(this.dialog.isOpen()) {
            this.dialog.reset();
            this.applyFilter(GameState.getInstance().fallbackItems, this.dialog.getValue());
            return;
         }
         break;
      case 42:
         this.listPanel.moveNext();
         this.feedTab = this.listPanel.getIndex();
         GameState.getInstance().selectedCategory = this.feedTab;
         this.dragOffset = 0;
         this.resetState2();
         this.itemUsed = true;
         this.drawNameField();
         return;
      case 45:
         if(GameState.getInstance().showExtra) {
            if(this.listPanel.enabled) {
               byte previous = this.listPanel.getIndex();
               this.listPanel.moveNext();
               byte current = this.listPanel.getIndex();
               if(previous != current) {
                  this.menuChoice = (byte)current;
                  this.applyTabChange();
                  this.applyFilter(null, 0);
               }

               return;
            }

            if(GameState.getInstance().choicePanel.isFocused()) {
               GameState.getInstance().choicePanel.moveRight();
               this.applyFilter(GameState.getInstance().items, GameState.getInstance().choicePanel.getSelected());
               return;
            }

            // extraPanel is null-checked here, unlike choicePanel.
            if(GameState.getInstance().extraPanel != null && GameState.getInstance().extraPanel.isFocused()) {
               GameState.getInstance().extraPanel.moveRight();
               this.applyFilter(GameState.getInstance().extraItems, GameState.getInstance().extraPanel.getSelected());
            }

            return;
         }

         if(this.listPanel.enabled) {
            byte previous = this.listPanel.getIndex();
            this.listPanel.moveNext();
            byte current = this.listPanel.getIndex();
            if(previous != current) {
               this.menuChoice = (byte)current;
               this.applyTabChange();
               this.applyFilter(null, 0);
            }

            return;
         }

         if(GameState.getInstance().choicePanel.isFocused()) {
            GameState.getInstance().choicePanel.moveRight();
            this.prepareFilter(GameState.getInstance().items, GameState.getInstance().choicePanel.getSelected());
            this.applyFilter(this.menuMode != -35 && this.menuMode != -72?GameState.getInstance().items:GameState.getInstance().altItems, GameState.getInstance().choicePanel.getSelected());
            return;
         }

         if(this.dialog.isOpen()) {
            this.dialog.reset();
            this.applyFilter(GameState.getInstance().fallbackItems, this.dialog.getValue());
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
            this.listPanel.enabled = true;
            this.listPanel.moveNext();
            if(this.feedTab != this.listPanel.getIndex()) {
               this.feedTab = this.listPanel.getIndex();
               this.refreshCurrent();
               return;
            }
         }
         break;
      case 63:
         this.listPanel.moveNext();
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
         if(GameState.getInstance().activeGrid != null) {
            // Maps style to size mode as 1 to 4, 2 to 3, 3 to 1 and 4 to 2. This is the inverse of
            // rotateRight's mapping, so a left step followed by a right step restores the mode.
            switch(GameState.getInstance().activeGrid.style) {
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
            GameState.getInstance().activeGrid.setStyle((byte)0, (byte)StatPanel.sizeMode, (byte)1);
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
         if(GameState.getInstance().activeGrid == null || GameState.getInstance().activeGrid == null) {
            return;
         }

         // Maps style to size mode as 1 to 3, 2 to 4, 3 to 2 and 4 to 1, which undoes rotateLeft's
         // mapping.
         switch(GameState.getInstance().activeGrid.style) {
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

         GameState.getInstance().activeGrid.setStyle((byte)0, (byte)StatPanel.sizeMode, (byte)1);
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

         this.levelIndex = (byte)(AppState.menuLabels.length - 1);
         break;
      case 1:
         if(this.flagSound > 0) {
            --this.flagSound;
            break;
         }

         this.flagSound = (byte)(AppState.itemLabels.length - 1);
         break;
      case 2:
         if(this.feedIndex > 0) {
            --this.feedIndex;
            break;
         }

         this.feedIndex = (byte)(AppState.itemLabels.length - 1);
         break;
      case 3:
         if(this.bathIndex > 0) {
            --this.bathIndex;
            break;
         }

         this.bathIndex = (byte)(AppState.itemLabels.length - 1);
         break;
      case 4:
         if(this.flagShowHint > 0) {
            --this.flagShowHint;
            break;
         }

         this.flagShowHint = (byte)(AppState.itemLabels.length - 1);
         break;
      case 5:
         if(this.dressIndex > 0) {
            --this.dressIndex;
            break;
         }

         this.dressIndex = (byte)(AppState.rowLabels.length - 1);
         break;
      case 6:
         if(this.flagVibrate > 0) {
            --this.flagVibrate;
            break;
         }

         this.flagVibrate = (byte)(AppState.itemLabels.length - 1);
         break;
      case 7:
         if(this.equipIndex > 0) {
            --this.equipIndex;
            break;
         }

         this.equipIndex = (byte)(AppState.itemLabels.length - 1);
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
            this.langIndex = (byte)(AppState.itemLabels.length - 1);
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
         if(this.levelIndex > AppState.menuLabels.length - 1) {
            this.levelIndex = 0;
         }
         break;
      case 1:
         ++this.flagSound;
         if(this.flagSound > AppState.itemLabels.length - 1) {
            this.flagSound = 0;
         }
         break;
      case 2:
         if(this.feedIndex > 0) {
            --this.feedIndex;
            break;
         }

         this.feedIndex = (byte)(AppState.itemLabels.length - 1);
         break;
      case 3:
         if(this.bathIndex > 0) {
            --this.bathIndex;
            break;
         }

         this.bathIndex = (byte)(AppState.itemLabels.length - 1);
         break;
      case 4:
         if(this.flagShowHint > 0) {
            --this.flagShowHint;
            break;
         }

         this.flagShowHint = (byte)(AppState.itemLabels.length - 1);
         break;
      case 5:
         ++this.dressIndex;
         if(this.dressIndex > AppState.rowLabels.length - 1) {
            this.dressIndex = 0;
         }
         break;
      case 6:
         ++this.flagVibrate;
         if(this.flagVibrate > AppState.itemLabels.length - 1) {
            this.flagVibrate = 0;
         }
         break;
      case 7:
         ++this.equipIndex;
         if(this.equipIndex > AppState.itemLabels.length - 1) {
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
         if(this.langIndex > AppState.itemLabels.length - 1) {
            this.langIndex = 0;
         }

         // Landing on index 1 switches to state 7 and asks the user to confirm, as when stepping
         // back.
         if(this.langIndex == 1) {
            GameState2.getInstance().setState((byte)7);
            DialogManager.getInstance().show((byte)60, "关闭该功能会给您带来不便，确定次操作码？", (byte)2);
         }
      }

      this.saveCursorPositions();
   }

   /**
    * Stores every index plus one, so stored values are 1-based. The slot order differs from the
    * focusedSection numbering: levelIndex (section 0) goes to slot 6. The array needs at least 10
    * slots.
    */
   private void saveCursorPositions() {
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
   private void initMenu() {
      this.subMode = 0;
      this.feedTab = 0;
      this.cachedOptions = ResourceIds.tabLabels;
      this.listPanel.setup((short)4, (short)38, (short)ResourceIds.tabWidth, (short)22, this.cachedOptions, this.feedTab);
      this.listPanel.enabled = true;
      // Must run before layout.getCell, which reads the grid this builds.
      this.initLayout2();
      this.panelWidth = this.layout.getCell(2, 1).getWidth() - 40;
      // feedTab was set to 0 just above, so the item list is always laid out here.
      if(this.feedTab == 0) {
         this.layoutItemList();
      }

      GameState.getInstance().activeGrid = Avatar.appearance.createGrid();
      GameState.getInstance().activeGrid.setStyle((byte)0, GameState.getInstance().activeGrid.style, (byte)1);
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
      int listHeight = GameConfig.mp - this.listPanel.top - 34 - (this.listPanel.top + GameConfig.titleWidth + 110 + 2 - this.listPanel.top) - 10 - 2;
      if(this.compactLayout) {
         this.visibleRows = (byte)((GameConfig.mp - this.listPanel.top - 34 - GameConfig.lineHeight) / GameConfig.lineHeight);
      } else {
         this.visibleRows = (byte)((listHeight - 4) / GameConfig.lineHeight);
      }

      // fieldValues must be non-null by now, or reading its length throws.
      this.itemCount = (short)this.fieldValues.length;
      this.boxX = 24;
      this.boxY = (short)(this.listPanel.top + 8);
      // Half the screen width minus the title width, the 24 pixel left inset and a 4 pixel gap.
      // For example, hp 240 and titleWidth 20 give 120 - 20 - 28 = 72.
      this.boxWidth = (short)((GameConfig.hp >> 1) - GameConfig.titleWidth - this.boxX - 4);
      // The backdrop height is read before drawPanel below. Any height under 105 is raised to 113,
      // otherwise height + 8 is used. After the minus 10 the box is 103 pixels tall, or height -
      // 2: a height of 120 gives 118.
      this.boxHeight = (short)(105 > BackdropRenderer.getInstance().height?113:BackdropRenderer.getInstance().height + 8);
      this.boxHeight -= 10;
      BackdropRenderer.getInstance().drawPanel(ResourceIds.infoTitle, this.descriptionLines, this.boxX + this.boxWidth + 2, this.boxY + 2);
      int textHeight = GameConfig.mp - this.listPanel.top - 34 - (this.listPanel.top + GameConfig.titleWidth + 110 + 2 - this.listPanel.top) - 10 - 2;
      // The info text starts right under the box, and it gets the same height that listHeight
      // computes.
      int textTop = this.boxY + this.boxHeight;
      if(this.compactLayout) {
         this.infoBox = new Clock(this.infoText, this.boxX + this.boxWidth, this.boxY, GameConfig.hp - this.boxX - this.boxWidth - 10, this.visibleRows * GameConfig.lineHeight, 5030371, (byte)0);
      } else {
         this.infoBox = new Clock(this.infoText, this.layout.getCell(2, 1).getX() + 20 + 2, textTop + 8, this.layout.getCell(2, 1).getWidth() - 40, textHeight, 5030371, (byte)0);
      }
   }

   private void layoutDetailList() {
      this.resetState2();
      this.buildInfoText(1);
      this.visibleRows = (byte)((GameConfig.mp - this.listPanel.top - 34) / GameConfig.lineHeight);
      this.itemCount = (short)this.fieldValues.length;
      this.infoBox = new Clock(this.infoText, this.layout.getCell(2, 1).getX() + 20, this.listPanel.top, this.layout.getCell(2, 1).getWidth() - 40, GameConfig.mp - this.listPanel.top - 34, 5030371, (byte)0);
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

      this.contentTop = this.listPanel.top + GameConfig.lineHeight + 4;
      // Rows fit below a header line plus a 4 pixel gap. For example, top 38, lineHeight 20 and mp
      // 320 give contentTop 62 and (320 - 62 - 34) / 20 = 11 rows.
      this.visibleRows = (byte)((GameConfig.mp - this.contentTop - 34) / GameConfig.lineHeight);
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
      GameState.getInstance().entries = new Vector<>();
      // Each names row needs at least two columns. The values array needs at least as many rows as
      // the names array, since only column 1 of each values row is read.
      if(Avatar.appearance.hairNames != null && !Avatar.appearance.hairNames.equals("") && Avatar.appearance.hairValues != null) {
         // A length above 127 wraps in the byte cast, and a negative count adds nothing.
         this.itemEntryCount = (byte)Avatar.appearance.hairNames.length;

         for(int i = 0; i < this.itemEntryCount; ++i) {
            ItemInfo entry = new ItemInfo();
            entry.title = Avatar.appearance.hairNames[i][0];
            entry.url = Avatar.appearance.hairNames[i][1];
            entry.code = Avatar.appearance.hairValues[i][1];
            entry.kind = 1;
            GameState.getInstance().entries.addElement(entry);
         }
      }

      if(Avatar.appearance.faceNames != null && !Avatar.appearance.faceNames.equals("") && Avatar.appearance.faceValues != null) {
         this.skillEntryCount = (byte)Avatar.appearance.faceNames.length;

         for(int i = 0; i < this.skillEntryCount; ++i) {
            ItemInfo entry = new ItemInfo();
            entry.title = Avatar.appearance.faceNames[i][0];
            entry.url = Avatar.appearance.faceNames[i][1];
            entry.code = Avatar.appearance.faceValues[i][1];
            entry.kind = 2;
            GameState.getInstance().entries.addElement(entry);
         }
      }

      // Only added for a positive count. Its url is the name with the count appended: name "x"
      // with count 3 gives "x3".
      if(GameState.getInstance().extraCount > 0) {
         ItemInfo entry = new ItemInfo();
         entry.title = GameState.getInstance().extraName;
         entry.url = GameState.getInstance().extraName + GameState.getInstance().extraCount;
         entry.code = GameState.getInstance().extraCount;
         entry.kind = 3;
         GameState.getInstance().entries.addElement(entry);
      }

   }

   private void layoutButtons() {
      this.buildInfoText(2);
      this.infoBox = new Clock(this.infoText, this.layout.getCell(2, 1).getX() + 20, this.listPanel.top, this.layout.getCell(2, 1).getWidth() - 40, GameConfig.mp - this.listPanel.top - 34, 5030371, (byte)0);
   }

}
