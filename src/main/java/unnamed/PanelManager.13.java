package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Menu screen panel: layout state and drawing of its list, row, card and score views, plus the
// helpers that set up their geometry and switch between states.
public class PanelManager implements Screen {
   /**
    * Declared first on purpose. Field initialisers run in declaration order, and the labels below
    * read from this dictionary while the object is being built.
    */
   final Strings dictionary = new Strings("MenuUIDict.bin");
   public boolean dirty;
   public boolean active2;
   private final String pathLabel = dictionary.get(2);
   private final String buyText = dictionary.get(44);
   public final String actionLabelH = dictionary.get(52);
   public final String actionLabelP = dictionary.get(58);
   public final String renameLabel = "宠物更名";
   public final String actionLabelD = dictionary.get(64);
   public final String actionLabelE = dictionary.get(65);
   public final String actionLabelF = dictionary.get(66);
   public final String actionLabelAb = dictionary.get(88);
   public final String actionLabelAr = dictionary.get(104);
   public final String actionLabelAs = dictionary.get(105);
   public final String actionLabelAv = dictionary.get(108);
   public final String actionLabelAx = dictionary.get(110);
   public final String pathSeparator = "/";
   public final String helpText = dictionary.get(136);
   public short selectedIndex;
   public short scrollOffset3;
   public byte visibleRows;
   private boolean compactLayout = false;
   public byte menuMode;
   public int scrollOffset2;
   public String[] fieldValues;
   public short itemCount;
   private String infoText;
   public byte menuChoice;
   public ListCursor listPanel = new ListCursor();
   public ScrollBar infoBox;
   public byte feedTab;
   /**
    * Five titles, indexed 0 to 4. They are used as state titles by applyTabChange and
    * setDetailMode.
    */
   public String[] menuItems2 = {dictionary.get(168), dictionary.get(169), dictionary.get(170), dictionary.get(171), dictionary.get(172)};
   public StatPanel dialog;
   private boolean blocked;
   public byte leftColumnMode;
   public byte leftCounter = 0;
   public byte rightCounter = 0;
   public int currentSubTab;
   /**
    * These static counters are shared by every instance. drawRowsWithHeight adds to them for
    * sub-tab rows and sets them back to zero at its end.
    */
   public static byte leftCount = 0;
   public static byte rightCount = 0;
   private CellTable layout;
   private short xLeft;
   private short yTop;
   private short xMid;
   private short yMid;
   private short rowHeight;
   private short panelHeight;
   private short panelY;
   private short xRight;
   private short yBottom;
   private short boxX;
   private short boxY;
   private short boxWidth;
   private short boxHeight;
   private int contentTop;
   private short xButton;
   private short titleX;
   private short titleY;
   /**
    * Paints the body of the current tab. feedTab is refreshed here from listPanel, so updateState
    * acts on the tab seen at the last paint.
    */
   private void paintState(Graphics graphics2) {
      drawTitledPanel(graphics2, ResourceIds.panelTitle);
      this.feedTab = this.listPanel.getMode();
      int x2 = this.layout.getCell(2, 1).getWidth() + 20;
      int y2 = this.layout.getCell(2, 1).getHeight() - 40;
      // The row window is reset on every paint, so tab 3 always lists from its first row.
      this.scrollOffset3 = 0;
      if(this.feedTab == 0) {
         int x3 = 10 + 7;
         int y3 = 38;
         int frameWidth = Constants.hp - 2 * x3;
         GameCanvas.getInstance().drawFrame(x3, y3 + 22 - 1, frameWidth, this.boxHeight + 12);
         ViewFactory.drawBox(this.boxX + 2, this.boxY + 2, this.boxWidth - 6, this.boxHeight - 8, new int[]{396561}, true);
         if(Avatar.current.visible) {
            // The avatar is centred horizontally and drawn three quarters of the way down the box.
            // For a boxHeight of 80 that is 40 + 20 = 60, minus 2.
            GameState.getInstance().playerInfo.draw(graphics2, this.boxX + (this.boxWidth >> 1), this.boxY - 2 + ((this.boxHeight >> 1) + (this.boxHeight >> 2)));
         }

         if(this.compactLayout) {
            for(int y4 = 0; y4 < this.visibleRows; ++y4) {
               // Row backgrounds alternate by parity, so even and odd rows get different colours.
               ViewFactory.drawBox(this.boxX + this.boxWidth, this.boxY + y4 * Constants.fontHeight, Constants.hp - this.boxX - this.boxWidth - 10, Constants.fontHeight, new int[]{y4 % 2 == 0?16314576:15195580}, true);
            }

            this.infoBox.drawScrollPanel(graphics2);
         } else {
            BackdropRenderer.getInstance().drawBackdrop(graphics2);
            int y5 = this.boxY + this.boxHeight + 8;
            // The yOffset terms cancel, leaving mp - yOffset - titleWidth - 158. With mp 320,
            // yOffset 40 and titleWidth 12 that is 110, and the frame is drawn 118 tall.
            int frameHeight = Constants.mp - this.listPanel.yOffset - 34 - (this.listPanel.yOffset + Constants.titleWidth + 110 + 2 - this.listPanel.yOffset) - 10 - 2;
            GameCanvas.getInstance().drawFrame(x3, y5, frameWidth, frameHeight + 8);
            this.infoBox.drawScrollPanel(graphics2);
         }
      } else if(this.feedTab == 1) {
         ViewFactory.setClip(x2, this.listPanel.yOffset + 10 - 2, this.layout.getCell(2, 1).getHeight() - 40, Constants.mp - this.listPanel.yOffset - 34 - 2);
         ViewFactory.setClip(0, 0, Constants.hp, Constants.mp);
         this.infoBox.drawScrollPanel(graphics2);
      } else if(this.feedTab == 2 || this.feedTab == 4) {
         this.infoBox.drawScrollPanel(graphics2);
      } else if(this.feedTab == 3) {
         int x4 = 20;
         int y6 = this.listPanel.yOffset + Constants.fontHeight + 4;
         int x5 = 10 + (Constants.hp - 20) - 10 - (Constants.titleWidth << 2);
         // With no item rows, the header bar is skipped as well and nothing is drawn for this tab.
         if(GameState.getInstance().itemRows == null || GameState.getInstance().itemRows.isEmpty()) {
            return;
         }

         ViewFactory.drawBox(10, this.listPanel.yOffset + 1, Constants.hp - 20, Constants.fontHeight + 4, new int[]{138533}, true);
         ViewFactory.drawLabel(ResourceIds.nameHeader, 20, this.listPanel.yOffset + 3, 5030371, 20);
         ViewFactory.drawLabel(ResourceIds.valueHeader, 10 + (Constants.hp - 20) - 10, this.listPanel.yOffset + 3, 5030371, 24);
         this.drawRows(graphics2, this.menuMode, GameState.getInstance().itemRows, (short)x4, (short)y6, this.selectedIndex, this.scrollOffset3, this.visibleRows);
      }

   }

   /**
    * Clears tab 4 state, then rebuilds the scroll box from infoText. Its x, third argument and
    * height match the tab 1 clip values in paintState, so keep them in step.
    */
   private void createPopup() {
      this.clearTabState((short)4);
      this.infoBox = new ScrollBar(this.infoText, this.layout.getCell(2, 1).getWidth() + 20, this.listPanel.yOffset, this.layout.getCell(2, 1).getHeight() - 40, Constants.mp - this.listPanel.yOffset - 34, 5030371, (byte)0);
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

      int x2 = Constants.hp - 20 >> 1;
      int x3 = 10 + (Constants.hp - 20) - 10 - this.scrollOffset2;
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
      TextLayout.drawWrapped(title, x, y2, x2, rowColor, 1, selected);
      int rightColor = 14676129;
      ViewFactory.drawLabel(new StringBuffer().append(displayCode).append(suffix).toString(), x3, y2, rightColor, 24);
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
      this.contentTop = spacing + Constants.fontHeight + 4;
      this.visibleRows = (byte)((Constants.mp - this.contentTop - 34) / Constants.fontHeight);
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
      this.clearTabState((short)1);
      this.clearTabState((short)0);
      this.clearTabState((short)2);
      this.clearTabState((short)4);
   }

   /**
    * Only the last panelHeight assignment, 90, feeds the geometry below. With fontHeight 16 and mp
    * 320, panelY = 320 - (32 + 90 + 31) = 167. yBottom always lies 54 below yTop.
    */
   private void layoutButtons() {
      this.panelHeight = 60;
      this.rowHeight = 23;
      this.panelHeight = 90;
      this.panelY = (short)(Constants.mp - (Constants.fontHeight * 2 + this.panelHeight + 31));
      this.xLeft = (short)((Constants.hp - 46) / 2);
      this.yTop = (short)(Constants.fontHeight + 3 + (this.panelHeight - 54) / 2);
      this.xMid = (short)((Constants.hp - 36) / 2 - 50);
      this.xButton = (short)((Constants.hp + 36) / 2 + 30);
      this.yMid = (short)(Constants.fontHeight + 3 + (this.panelHeight - 84) / 2);
      this.xRight = (short)((Constants.hp - 57 - 2) / 2);
      this.yBottom = (short)(this.yTop + 54);
      this.setTitlePosition((short)(Constants.fontHeight * 2 + 3 + this.panelHeight + 36), this.panelY);
   }

   /**
    * Identical to layoutButtons except that the title sits 15 px lower.
    */
   private void layoutButtonsAlt() {
      this.panelHeight = 60;
      this.rowHeight = 23;
      this.panelHeight = 90;
      this.panelY = (short)(Constants.mp - (Constants.fontHeight * 2 + this.panelHeight + 31));
      this.xLeft = (short)((Constants.hp - 46) / 2);
      this.yTop = (short)(Constants.fontHeight + 3 + (this.panelHeight - 54) / 2);
      this.xMid = (short)((Constants.hp - 36) / 2 - 50);
      this.xButton = (short)((Constants.hp + 36) / 2 + 30);
      this.yMid = (short)(Constants.fontHeight + 3 + (this.panelHeight - 84) / 2);
      this.xRight = (short)((Constants.hp - 57 - 2) / 2);
      this.yBottom = (short)(this.yTop + 54);
      this.setTitlePosition((short)(Constants.fontHeight * 2 + 3 + this.panelHeight + 36 + 15), this.panelY);
   }

   /**
    * Each choice opens its view in Context and then switches state with the matching title.
    * Choices 1 to 5 clear the selected command first.
    */
   private void applyTabChange() {
      switch(this.menuChoice) {
      case 0:
         GameCanvas.getInstance().setMenuActive(true);
         Context.getInstance().openMenu((byte)1, (byte)0, 0);
         this.changeState((byte)10, this.menuItems2[0]);
         break;
      case 1:
         GameState.getInstance().selectedCommand = -1;
         GameCanvas.getInstance().setMenuActive(true);
         Context.getInstance().openPanel((byte)1, (byte)0, 0);
         this.changeState((byte)36, this.menuItems2[1]);
         break;
      case 2:
         GameState.getInstance().selectedCommand = -1;
         GameCanvas.getInstance().setMenuActive(true);
         Context.getInstance().openShop((byte)1, (byte)0, 0);
         this.changeState((byte)37, this.menuItems2[2]);
         break;
      case 3:
         GameState.getInstance().selectedCommand = -1;
         GameCanvas.getInstance().setMenuActive(true);
         Context.getInstance().openInventory((byte)1, (byte)0, 0);
         this.changeState((byte)38, this.menuItems2[3]);
         break;
      case 4:
         GameState.getInstance().selectedCommand = -1;
         GameCanvas.getInstance().setMenuActive(true);
         Context.getInstance().openDialog((byte)1, (byte)0, 0, -1, (byte)0);
         this.changeState((byte)39, this.menuItems2[4]);
         break;
      case 5:
         GameState.getInstance().selectedCommand = -1;
         GameCanvas.getInstance().setMenuActive(true);
         Context.getInstance().openPrompt((byte)1, (byte)-1, -1, 0, "");
         this.changeState((byte)45, this.menuItems2[5]);
      }

      // A pending reset runs after the choice and opens prompt 9 over it. Clearing the pending
      // data and the flag makes this happen only once.
      if(GameState.getInstance().pendingReset) {
         GameCanvas.getInstance().setMenuActive(true);
         Context.getInstance().openPrompt((byte)9, (byte)0, 0, 0, "");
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
      BackdropRenderer.getInstance().setBackgroundColor(463897);
      GameCanvas.getInstance().drawPortrait(graphics2, GameState.getInstance().playerInfo.frameIndex);
      this.dialog.draw(graphics2, GameState.getInstance().playerInfo);
      int x2 = 20;
      int y2 = 165;
      int x3 = Constants.hp - 2 * x2;
      int y3 = Constants.mp - 34 - y2;
      int[] rgb4 = new int[]{12026667, 14995858, 14995858, 16642234};
      ViewFactory.drawBox(x2, y2, x3, y3 - 20, rgb4, true);
      this.drawScrollList(graphics2, this.fieldValues, (short)(x2 + 20), (short)(y2 + 10), (short)(y3 - 40));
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
      graphics2.setClip(0, 0, Constants.hp, Constants.mp);
      if(currentX == -1) {
         currentX = (Constants.hp - (Integer.toString(p1).length() * 7 + 17)) / 2;
      }

      ActionManager.getInstance().drawIcon(graphics2, currentX, yPos);
      if(accent) {
         ActionManager.getInstance().drawCount(graphics2, p1, currentX + 20, yPos - 2);
      } else {
         ActionManager.getInstance().drawCountDim(graphics2, p1, currentX + 20, yPos - 2);
      }

      GameCanvas.getInstance().restoreClip();
   }

   /**
    * An x of -1 centres the label and number together, measured in menuFont. The number starts
    * right after the label's width, and the label is raised 6 px to line up with it.
    */
   private void drawLabeledValue(Graphics graphics2, int p1, int currentX, int yPos, boolean accent) {
      graphics2.setClip(0, 0, Constants.hp, Constants.mp);
      String label = new StringBuffer().append(ResourceIds.amountLabel).append(" ：").toString();
      int labelWidth = Constants.menuFont.stringWidth(label);
      if(currentX == -1) {
         currentX = Constants.hp - Constants.menuFont.stringWidth(new StringBuffer().append(label).append(p1).toString()) >> 1;
      }

      ViewFactory.drawLabelStyled(label, currentX, yPos - 6, 16233267, 0, 20);
      if(accent) {
         ActionManager.getInstance().drawCount(graphics2, p1, currentX + labelWidth, yPos);
      } else {
         ActionManager.getInstance().drawCountDim(graphics2, p1, currentX + labelWidth, yPos);
      }

      GameCanvas.getInstance().restoreClip();
   }

   /**
    * Centres a title 22 font units wide. This also overwrites the global Constants.mapScale with
    * the scale argument.
    */
   private void setTitlePosition(short top, short scale) {
      this.titleX = (short)((Constants.hp - Constants.fontSize * 22) / 2);
      this.titleY = top;
      Constants.mapScale = scale;
   }

   public void drawRows(Graphics graphics2, byte type, Vector entries, short xPos, short yPos, short currentY, short selectedY, byte accentY) {
      this.drawRowsWithHeight(graphics2, type, entries, xPos, yPos, currentY, selectedY, accentY, Constants.fontHeight);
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
         BackdropRenderer.getInstance().drawBackdropRect(xPos, yPos + selectedRow * 2 * rowHeight, TextLayout.getWidth() - this.scrollOffset2, 2 * rowHeight);
      } else if(type != 61 && type != -55) {
         if(type == 34) {
            BackdropRenderer.getInstance().drawBackdropRect(xPos - 2, yPos + selectedRow * rowHeight, TextLayout.getWidth() - this.scrollOffset2 + 7, rowHeight);
         } else {
            BackdropRenderer.getInstance().drawBackdropRect(xPos - 2, yPos + selectedRow * rowHeight, TextLayout.getWidth() - this.scrollOffset2 + 2, rowHeight);
         }
      } else if(this.feedTab == 2) {
         BackdropRenderer.getInstance().drawBackdropRect(xPos - 1, yPos + selectedRow * (ResourceIds.listRowHeight + 10) - 1, TextLayout.getWidth() - this.scrollOffset2 + 2, ResourceIds.listRowHeight + 9);
      } else {
         BackdropRenderer.getInstance().drawBackdropRect(xPos - 1, yPos + selectedRow * ResourceIds.listRowHeight, TextLayout.getWidth() - this.scrollOffset2 + 2, ResourceIds.listRowHeight);
      }

      short left = (short)(xPos + 0);
      int count = rowCount;
      byte lineHeight = Constants.fontHeight;
      if(type == -85) {
         lineHeight = (byte)(2 * Constants.fontHeight);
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
            g.drawString((String)rows.elementAt(i + start), left, yPos + i * Constants.fontHeight, 20);
            break;
         case -85:
            lineHeight = (byte)(2 * Constants.fontHeight);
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
               lineHeight = Constants.fontHeight;
            }

            this.drawItemIcon(g, (TradeItem)rows.elementAt(i + start), left, (short)(yPos + i * lineHeight), i, selectedRow);
            break;
         case -48: {
            if(lineHeight == 0) {
               lineHeight = Constants.fontHeight;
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
         case -44:
         case -36:
            this.drawStatusRow(g, (EventEntry)rows.elementAt(i + start), left, (short)(yPos + i * Constants.fontHeight), (byte)20, i, selectedRow);
            break;
         case -33:
         case -32:
         case -31:
            if(lineHeight == 0) {
               lineHeight = Constants.fontHeight;
            }

            this.drawRow(g, (TradeItem)rows.elementAt(i + start), left, (short)(yPos + i * lineHeight), i, selectedRow);
            break;
         case -16:
            g.setColor(5030371);
            TextLayout.drawWrapped(((String[])rows.elementAt(i + start))[3], left, yPos + i * Constants.fontHeight, Constants.hp - 40, 5030371, 1, true);
            break;
         case -15:
            g.setColor(5030371);
            TextLayout.drawWrapped(((String[])rows.elementAt(i + start))[0], left, yPos + i * Constants.fontHeight, Constants.hp - 40, 5030371, 1, true);
            break;
         case -7:
            if(this.feedTab == 3) {
               if(lineHeight == 0) {
                  lineHeight = Constants.fontHeight;
               }

               // Reads from GameState.itemRows rather than from rows. paintState passes that same
               // vector for tab 3.
               this.drawDuration(g, (ItemInfo)GameState.getInstance().itemRows.elementAt(i + start), left, (short)(yPos + i * lineHeight), i, selectedRow);
            }
            break;
         case 34:
            if(lineHeight == 0) {
               lineHeight = Constants.fontHeight;
            }

            this.drawCell(g, (TradeItem)rows.elementAt(i + start), left, (short)(yPos + i * lineHeight), i, selectedRow);
            break;
         case 35: {
            if(lineHeight == 0) {
               lineHeight = Constants.fontHeight;
            }

            // The y position comes from the column counter rather than i, so matching rows pack
            // together with no gaps.
            TradeItem item = (TradeItem)rows.elementAt(i + start);
            if(this.leftColumnMode == 0 && item.columnKind == 1) {
               ActionManager.getInstance().drawItemRow(g, item, left, (short)(yPos + this.leftCounter * lineHeight), (byte)20);
               ++this.leftCounter;
            }

            if(this.leftColumnMode == 1 && item.columnKind == 2) {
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
               this.drawScoreLeft(g, (Score)rows.elementAt(i + start), left, (short)(yPos + i * Constants.fontHeight), i, selectedRow);
            } else {
               this.drawScoreRight(g, (Score)rows.elementAt(i + start), left, (short)(yPos + i * Constants.fontHeight), i, selectedRow);
            }
            break;
         default:
            this.drawCardRow(g, (SaveRecord)rows.elementAt(i + start), left, (short)(yPos + i * Constants.fontHeight), (byte)20);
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
   private void drawScoreLeft(Graphics graphics2, Score cz1, short index, short y2, short selectedIndex, short currentIndex) {
      if(GameCanvas.getInstance().barVisible) {
         this.scrollOffset2 = (int)ScrollBar.barWidth;
      } else {
         this.scrollOffset2 = 0;
      }

      Image coinIcon = GameState.getInstance().coinIcon;
      int x3 = Constants.hp - 40 - this.scrollOffset2 - (coinIcon != null ? coinIcon.getWidth() : 0) - 4;
      int rowColor = colorForOffset(cz1.colorIndex);
      boolean selected = currentIndex == selectedIndex;
      TextLayout.drawWrapped(cz1.label, index, y2, x3, rowColor, 1, selected);
      if(cz1.highlighted && GameState.getInstance().coinIcon != null) {
         ActionManager.getInstance().drawImage(graphics2, GameState.getInstance().coinIcon, (short)(Constants.hp - 20 - this.scrollOffset2), y2, (byte)24);
      }

   }

   /**
    * The label always uses a fixed colour. The value is drawn white and right-aligned (TOP|RIGHT)
    * before the scroll bar.
    */
   private void drawScoreRight(Graphics graphics2, Score cz1, short index, short y2, short selectedIndex, short currentIndex) {
      if(GameCanvas.getInstance().barVisible) {
         this.scrollOffset2 = (int)ScrollBar.barWidth;
      } else {
         this.scrollOffset2 = 0;
      }

      int x3 = (Constants.hp >> 1) - 20 - Constants.titleWidth;
      colorForOffset(cz1.colorIndex);
      boolean selected = currentIndex == selectedIndex;
      TextLayout.drawWrapped(cz1.label, index, y2, x3, 623372, 1, selected);
      graphics2.setColor(16777215);
      graphics2.drawString(cz1.valueText, Constants.hp - 20 - this.scrollOffset2, y2, 24);
   }

   private void drawCardDetail(Graphics g, SaveRecord record, short x, short y, byte anchor, boolean showCost) {
      ViewFactory.drawBox(x, y, ResourceIds.columnWidth - 4, 25, ResourceIds.boxColors, true);
      int offset = 0;
      // A record with no attribute bits shows only the empty label.
      if(record.attributeBits == 0) {
         ViewFactory.setFont(Constants.menuFont);
         ViewFactory.drawBoxedLabel(ResourceIds.emptyLabel, x, y + offset, ResourceIds.columnWidth, 25, (short)3, 5030371);
      } else {
         Image image = ActionManager.getInstance().loadImage(record.categoryCode);
         if(image != null) {
            ActionManager.getInstance().drawImage(g, image, (short)(x + 0), (short)(y + offset), anchor);
         }

         ViewFactory.drawBoxedLabel(record.description, (short)(x + (image != null ? image.getHeight() : 0)), y + offset, ResourceIds.columnWidth - ResourceIds.priceWidth, 25, (short)6, 5030371);
         ViewFactory.drawBoxedLabel(new StringBuffer().append(this.dictionary.get(223)).append(record.elementType).toString(), (short)(x + ResourceIds.nameOffset), y, ResourceIds.columnWidth - ResourceIds.nameOffset, 25, (short)6, 5030371);
         ViewFactory.drawBoxedLabel(new StringBuffer().append("+").append(record.extraValue).append("").toString(), x, y + offset, ResourceIds.columnWidth, 25, (short)10, 5030371);
      }
   }

   /**
    * The status, level and item columns shift left by the scroll bar width while the bar is shown.
    */
   private void drawFriendRow(Graphics g, SkillUse skill, short x, short y, byte anchor, boolean showItem, short rowIndex, short selectedRow) {
      this.scrollOffset2 = GameCanvas.getInstance().barVisible ? (int)ScrollBar.barWidth : 0;
      Image image = ActionManager.getInstance().loadImage(skill.iconId);
      if(image != null) {
         ViewFactory.drawIcon(image, x + 0, y, anchor);
      }

      ViewFactory.fillRect(x, y, 15, 15, 5190917);
      g.setColor(5030371);
      StringBuffer buffer = new StringBuffer();
      buffer.append(skill.name);
      int nameWidth = (Constants.hp >> 1) - 20 - Constants.titleWidth - 20;
      TextLayout.drawWrapped(buffer.toString(), (short)(x + 20), y, nameWidth, 5030371, 1, selectedRow == rowIndex);
      ViewFactory.drawBoxedLabel(ResourceIds.yesNoTexts[skill.unlocked?1:0], (short)(x + ResourceIds.statusOffset - this.scrollOffset2), y, ResourceIds.columnWidth - ResourceIds.statusOffset, 25, (short)20, 5030371);
      ViewFactory.drawBoxedLabel(new StringBuffer().append(skill.level).append("").toString(), (short)(x + ResourceIds.amountOffset - this.scrollOffset2), y, ResourceIds.columnWidth - ResourceIds.amountOffset, 25, (short)20, 5030371);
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

      ViewFactory.drawBoxedLabel(itemText, (short)(x + ResourceIds.countOffset - this.scrollOffset2), y, ResourceIds.columnWidth - ResourceIds.countOffset, 25, (short)17, 5030371);
   }

}
