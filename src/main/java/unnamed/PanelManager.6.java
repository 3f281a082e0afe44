package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PanelManager implements Screen {
   /**
    * Declared before every label field because field initializers run in declaration order; the
    * dictionary lookups below would otherwise run against a null dictionary.
    */
   final LocalizedText dictionary = new LocalizedText("MenuUIDict.bin");
   public boolean active = false;
   public boolean dirty;
   public boolean active2;
   private final String cancelLabel = this.dictionary.get(6);
   public final String confirmLabel = this.dictionary.get(13);
   public static ResourceLoader selectedPet = null;
   public static ResourceLoader buttonImage = null;
   public ResourceLoader[] petList;
   public final String backLabel = this.dictionary.get(57);
   public final String actionLabelP = this.dictionary.get(58);
   public final String actionLabelR = this.dictionary.get(60);
   public final String actionLabelS = this.dictionary.get(61);
   public final String renameLabel = "宠物更名";
   public final String addEquipLabel = "添加装备";
   public final String exchangeLabel = "兑          换";
   public final String actionLabelC = this.dictionary.get(63);
   public final String labelConfirm = this.dictionary.get(73);
   public final String actionLabelAc = this.dictionary.get(89);
   public final String actionLabelAd = this.dictionary.get(90);
   public final String wakeLabel = this.dictionary.get(92);
   public final String busyLabelAg = this.dictionary.get(93);
   public final String busyLabelAh = this.dictionary.get(94);
   public final String actionLabelAi = this.dictionary.get(95);
   public final String actionLabelAj = this.dictionary.get(96);
   public final String actionLabelAl = this.dictionary.get(98);
   public final String actionLabelAm = this.dictionary.get(99);
   public final String actionLabelAz = this.dictionary.get(112);
   public final String actionLabelAE = this.dictionary.get(117);
   public final String helpText = this.dictionary.get(136);
   /**
    * Row of the cursor inside the visible window, not the list index. Add scrollOffset3 for the
    * absolute position, as getSelectedIndex does.
    */
   public short selectedIndex;
   public short scrollOffset3;
   public byte visibleRows;
   private byte listSize;
   public byte menuState;
   public byte menuMode;
   private int scrollOffset;
   /**
    * Horizontal shift of the selected row while it scrolls sideways. It is zeroed whenever the
    * cursor moves, so the new row starts unshifted.
    */
   private short dragOffset;
   public int scrollOffset2;
   private byte[] commandData;
   public String emptyText = "";
   public String selectedInfo = "";
   public int selectedId;
   public String[] fieldValues;
   public short itemCount;
   public byte tabState;
   public byte subMode;
   private String infoText;
   public byte mode;
   public byte menuChoice;
   public byte cursorRow;
   public boolean detailVisible;
   public SelectionPanel menuPainter;
   public int frameCount;
   public Vector itemList;
   public Cursor listPanel = new Cursor();
   public byte tabIndex;
   public GridPanel listCursor;
   public byte feedTab;
   public StatPanel dialog;
   public boolean hasMaterials;
   public ResourceLoader[] inlayIcons;
   private boolean blocked;
   public byte leftColumnMode;
   public int currentSubTab;
   private int animFrame;
   private ResourceLoader[] loadingTabs;
   private boolean suppressMenu = false;
   int stageIndex;
   Hashtable entryTable;
   Hashtable altEntryTable;
   private boolean scrollNeeded;

   public void checkTabScroll(byte tab) {
      // Any tab not listed keeps targetScreen 0, so it still matches when screenType is 0. Tabs 5
      // and 12 both map to screen 7.
      int targetScreen = 0;
      switch(tab) {
      case 0:
         GameState.getInstance().getClass();
         targetScreen = 6;
         break;
      case 1:
         GameState.getInstance().getClass();
         targetScreen = 1;
         break;
      case 2:
         GameState.getInstance().getClass();
         targetScreen = 3;
         break;
      case 3:
         GameState.getInstance().getClass();
         targetScreen = 5;
         break;
      case 4:
         GameState.getInstance().getClass();
         targetScreen = 4;
         break;
      case 5:
         GameState.getInstance().getClass();
         targetScreen = 7;
         break;
      case 10:
         GameState.getInstance().getClass();
         targetScreen = 2;
         break;
      case 12:
         GameState.getInstance().getClass();
         targetScreen = 7;
      }

      // Size of the item list that belongs to the current screen type. Screen types 0 and 1 both
      // use itemsA, and a null list counts as 0.
      byte count = 0;
      byte screenType = GameState.getInstance().screenType;
      GameState.getInstance().getClass();
      if(screenType == 0) {
         if(GameState.getInstance().itemsA != null) {
            count = (byte)GameState.getInstance().itemsA.size();
         }
      } else {
         screenType = GameState.getInstance().screenType;
         GameState.getInstance().getClass();
         if(screenType == 6) {
            if(GameState.getInstance().itemsB != null) {
               count = (byte)GameState.getInstance().itemsB.size();
            }
         } else {
            screenType = GameState.getInstance().screenType;
            GameState.getInstance().getClass();
            if(screenType == 2) {
               if(GameState.getInstance().itemsC != null) {
                  count = (byte)GameState.getInstance().itemsC.size();
               }
            } else {
               screenType = GameState.getInstance().screenType;
               GameState.getInstance().getClass();
               if(screenType == 5) {
                  if(GameState.getInstance().itemsD != null) {
                     count = (byte)GameState.getInstance().itemsD.size();
                  }
               } else {
                  screenType = GameState.getInstance().screenType;
                  GameState.getInstance().getClass();
                  if(screenType == 4) {
                     if(GameState.getInstance().itemsE != null) {
                        count = (byte)GameState.getInstance().itemsE.size();
                     }
                  } else {
                     screenType = GameState.getInstance().screenType;
                     GameState.getInstance().getClass();
                     if(screenType == 1) {
                        if(GameState.getInstance().itemsA != null) {
                           count = (byte)GameState.getInstance().itemsA.size();
                        }
                     } else {
                        screenType = GameState.getInstance().screenType;
                        GameState.getInstance().getClass();
                        if(screenType == 3) {
                           if(GameState.getInstance().itemsF != null) {
                              count = (byte)GameState.getInstance().itemsF.size();
                           }
                        } else {
                           screenType = GameState.getInstance().screenType;
                           GameState.getInstance().getClass();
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
      int top = 10 + this.listPanel.topMargin;
      // The box starts at x = 20 and is 40 narrower than hp, which leaves 20 pixels on each side.
      // The visible bar, when shown, narrows it further by Clock.offset.
      int boxWidth = GameConfig.hp - 40;
      int boxHeight = GameConfig.mp - top - 34;
      this.listSize = (byte)vt.size();
      byte rows = this.listSize > this.visibleRows ? this.visibleRows : this.listSize;

      if(GameCanvas.getInstance().barVisible) {
         this.scrollOffset2 = (int)Clock.offset;
      } else {
         this.scrollOffset2 = 0;
      }

      if(this.selectedIndex != -1) {
         // highlight behind the selected row
         BackdropRenderer.getInstance().drawBox(20, y + this.selectedIndex * GameConfig.fontHeight, AppContext.getWidth() - this.scrollOffset2, GameConfig.fontHeight);
      }

      ViewFactory.drawBox(20, top, boxWidth - this.scrollOffset2, boxHeight);

      byte screenType = GameState.getInstance().screenType;
      GameState.getInstance().getClass();
      if(screenType == 7) {
         for(byte row = 0; row < rows; ++row) {
            String label = (String)vt.elementAt(row + this.scrollOffset3);
            int x = 20;
            if(this.selectedIndex == row) {
               x = this.dragOffset + 20;
               textWidth = (short)GameConfig.menuFont.stringWidth(label);
            }
            ViewFactory.drawLabel(label, x, y + row * GameConfig.fontHeight, 0xFF0000, 20);
         }
      } else {
         for(byte row = 0; row < rows; ++row) {
            Vector parts = (Vector)vt.elementAt(row + this.scrollOffset3);
            int x = 20;
            int rowY = y + row * GameConfig.fontHeight;

            for(byte i = 0; i < parts.size(); ++i) {
               GuildEntry part = (GuildEntry)parts.elementAt(i);
               // Kind 2 is a 14-pixel icon drawn at its centre (+7, +7), and kind 1 is coloured
               // text. Any other kind is neither drawn nor advances x.
               if(part.kind == 2) {
                  if(this.selectedIndex == row) {
                     // textWidth only sums the selected row, because only that row scrolls
                     // sideways.
                     textWidth = (short)(textWidth + 14);
                     GameState.getInstance().iconRenderer.drawIcon(g, part.iconId, 0, x + this.dragOffset + 7, rowY + 7);
                  } else {
                     GameState.getInstance().iconRenderer.drawIcon(g, part.iconId, 0, x + 7, rowY + 7);
                  }

                  x += 14;
               } else if(part.kind == 1) {
                  g.setColor(part.color);
                  if(this.selectedIndex == row) {
                     ViewFactory.drawLabel(part.text, x + this.dragOffset, rowY, part.color, 20);
                     textWidth = (short)(textWidth + GameConfig.menuFont.stringWidth(part.text));
                  } else {
                     ViewFactory.drawLabel(part.text, x, rowY, part.color, 20);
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
         TradeItem item = (TradeItem)elements.nextElement();
         if(this.menuMode == 35) {
            if(item.slotIndex == row + 1) {
               ++matches;
            }
         } else if(this.menuMode == -48 && item.itemId == row + 1) {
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
         if(GameState.getInstance().panelManager != null) {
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
                  GameCanvas.getInstance().isReleasedThisFrame(262144)) {
               GameCanvas.getInstance().selectedTab = 1;
            } else if(GameCanvas.getInstance().isReleasedThisFrame(131072)) {
               this.closeMenu();
               GameCanvas.getInstance().selectedSide = 0;
            } else if(GameCanvas.getInstance().isPressedThisFrame(131072)) {
               GameCanvas.getInstance().selectedSide = 1;
            } else if(GameCanvas.getInstance().isPressedThisFrame(4096)) {
               if(this.menuState == 0) {
                  this.updateState3();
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
                  this.updateIdle();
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
               this.onTickIdle();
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
                     this.closeMenu();
                  }
               }
            } else if(GameCanvas.getInstance().isTouchInRect(0, 0, GameConfig.hp, GameConfig.mp)) {
               this.handlePointerSelect();
            }
         }

         if(GameState.getInstance().effectLayer != null) {
            GameState.getInstance().effectLayer.advance(0);
            GameState.getInstance().effectLayer.refresh();
         }

         if(GameState.getInstance().spriteLayer != null && GameState.getInstance().specialActive) {
            GameState.getInstance().spriteLayer.refresh();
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
            GameState.getInstance().secondaryLayer.advance(0);
            GameState.getInstance().secondaryLayer.refresh();
         }
         break;
      case -42:
         if(this.hasMaterials && this.tabState == 5) {
            // stageIndex advances from 1 up to 20 and then stops. At 0 it never starts.
            if(this.stageIndex < 20 && this.stageIndex >= 1) {
               ++this.stageIndex;
               this.petList[1].update();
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
         if(this.inlayIcons != null) {
            this.inlayIcons[1].update();
            this.inlayIcons[2].update();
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
         if(GameState.getInstance().selectorA != null && GameState.getInstance().selectorA.hasSelection()) {
            keyA = GameState.getInstance().selectorA.getCellIndex();
         }

         if(GameState.getInstance().selectorB != null && GameState.getInstance().selectorB.hasSelection()) {
            keyB = GameState.getInstance().selectorB.getCellIndex();
         }

         switch(((Score)GameState.getInstance().selectionList.elementAt(0)).rank) {
         case 0:
         case 1:
            // selectorB wins when both selectors have a selection. The selected cell index must be
            // a key of the table, as the record is dereferenced without a check.
            if(this.entryTable != null && GameState.getInstance().selectorB != null && GameState.getInstance().selectorB.hasSelection()) {
               text = ((SaveRecord)this.entryTable.get(new Integer(keyB))).iconPath;
               price = ((SaveRecord)this.entryTable.get(new Integer(keyB))).goldPrice;
               title = ((SaveRecord)this.entryTable.get(new Integer(keyB))).description;
            } else if(this.altEntryTable != null && GameState.getInstance().selectorA != null && GameState.getInstance().selectorA.hasSelection()) {
               text = ((SaveRecord)this.altEntryTable.get(new Integer(keyA))).iconPath;
               price = ((SaveRecord)this.altEntryTable.get(new Integer(keyA))).goldPrice;
               title = ((SaveRecord)this.altEntryTable.get(new Integer(keyA))).description;
            }
            break;
         case 2:
            if(this.entryTable != null && GameState.getInstance().selectorB != null && GameState.getInstance().selectorB.hasSelection()) {
               text = ((SaveRecord)this.entryTable.get(new Integer(keyB))).iconPath;
               price = ((SaveRecord)this.entryTable.get(new Integer(keyB))).goldPrice;
               title = ((SaveRecord)this.entryTable.get(new Integer(keyB))).description;
            } else if(this.altEntryTable != null && GameState.getInstance().selectorA != null && GameState.getInstance().selectorA.hasSelection()) {
               text = ((SaveRecord)this.altEntryTable.get(new Integer(keyA))).iconPath;
               price = ((SaveRecord)this.altEntryTable.get(new Integer(keyA))).goldPrice;
               title = ((SaveRecord)this.altEntryTable.get(new Integer(keyA))).description;
            }
            break;
         default:
            break;
         }

         if(GameState.getInstance().selectorA != null && GameState.getInstance().selectorA.hasSelection()) {
            // An empty iconPath means no text is held yet: the entry is requested through
            // loadEntry and the box counts entries instead of showing text.
            if(text.equals("")) {
               ActionManager.getInstance().loadEntry(this.altEntryTable, GameState.getInstance().selectorA.getCellIndex());
               new MessageBox(title, price, (byte)-127);
               MessageBox.getInstance().countEntries();
            } else {
               new MessageBox(title, price, (byte)-127);
               MessageBox.getInstance().setText(text);
            }
         }

         if(GameState.getInstance().selectorB != null && GameState.getInstance().selectorB.hasSelection()) {
            if(text.equals("")) {
               ActionManager.getInstance().loadEntry(this.entryTable, GameState.getInstance().selectorB.getCellIndex());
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
         // Mode 60 takes its count from tabNames and is not stopped by the zero-count return
         // below.
         count = (short)(byte)(GameState.getInstance().tabNames.length - 1);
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
   public void popScreen() {
      GameState.popup.setActive(false);
      GameState.getInstance().screenStack.removeElementAt(GameState.getInstance().screenStack.size() - 1);
      byte depth = (byte)GameState.getInstance().screenStack.size();
      switch(((DataRecord)GameState.getInstance().screenStack.elementAt(depth - 1)).type) {
      case 10:
         GameState.getInstance().cachedTable = null;
         GameState.getInstance().altItemTable = null;
         this.changeState(GameState.getInstance().panelManager.getCurrentTab(), GameState.getInstance().panelManager.altTab);
         this.restoreLast();
         break;
      case 11:
         GameState.getInstance().cachedTable = null;
         GameState.getInstance().altItemTable = null;
         this.changeState((byte)1, GameState.getInstance().panelManager.getCurrentTab());
         this.restoreLast();
         break;
      // Before leaving type 13, a sound is played for the category code of every record still in
      // altItemTable.
      case 13:
         GameState.getInstance().cachedTable = null;
         if(GameState.getInstance().altItemTable != null) {
            Enumeration elements = GameState.getInstance().altItemTable.elements();

            while(elements.hasMoreElements()) {
               ActionManager.getInstance().playSound(((SaveRecord)elements.nextElement()).categoryCode, GameState2.currentFrame());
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
      this.clearSelection2();
      if(table != null) {
         Enumeration elements = table.elements();

         while(elements.hasMoreElements()) {
            SaveRecord record = (SaveRecord)elements.nextElement();
            DebugLog.getInstance().log(new StringBuffer().append("->>_po.shtIcon=").append(record.categoryCode).toString());
            ActionManager.getInstance().playSound(record.categoryCode, GameState2.currentFrame());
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
                  ActionManager.getInstance().loadEntry(table, key);
               } else {
                  this.fieldValues = AppContext.wrap(AppContext.split(text), GameConfig.hp - 50);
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
                  if(GameState.getInstance().altItemTable != null) {
                     if(GameState.getInstance().altItemTable.containsKey(new Integer(GameState.getInstance().tabSelector.getCellIndex()))) {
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

                  this.clearSelection2();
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
            if(Avatar.current.visible) {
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

      this.clearSelection2();
   }

   public void updateState4() {
      this.emptyText = this.cancelLabel;
      this.resetState2();
      // Feed tab 0 lists pendingList; the other tabs list itemList. A null or empty list sets
      // itemCount to 0.
      this.feedTab = this.listPanel.getState();
      if(this.feedTab == 0) {
         if(GameState.getInstance().pendingList != null && !GameState.getInstance().pendingList.isEmpty()) {
            this.itemCount = (short)GameState.getInstance().pendingList.size();
            // The first call sizes the list window and the second sets the soft keys.
            this.layoutRows(this.itemCount, this.getSelectedIndex(), (short)this.visibleRows);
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

}
