package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A Screen that picks what to paint from menuMode and moves key and pointer focus among three
 * panels.
 */
public class PanelManager implements Screen {
   /**
    * Field initializers run in textual order, so the dictionary must stay declared above every
    * label that reads from it.
    */
   final LocalizedText dictionary = new LocalizedText("MenuUIDict.bin");
   public boolean active = false;
   public boolean dirty;
   public boolean active2;
   public final String confirmLabel = this.dictionary.get(13);
   public final String actionLabelH = this.dictionary.get(52);
   public final String durationTitle = "道具时效";
   public final String actionLabelM = this.dictionary.get(55);
   public final String labelUnbind = this.dictionary.get(56);
   public final String backLabel = this.dictionary.get(57);
   public final String actionLabelP = this.dictionary.get(58);
   public final String actionLabelR = this.dictionary.get(60);
   public final String actionLabelS = this.dictionary.get(61);
   public final String drawSidebar = "换选宠物";
   public final String feedPetLabel = "喂养宠物";
   public final String renameLabel = "宠物更名";
   public final String addEquipLabel = "添加装备";
   public final String equipTitle = "解绑装备";
   public final String exchangeLabel = "兑          换";
   public final String actionLabelC = this.dictionary.get(63);
   public final String actionLabelD = this.dictionary.get(64);
   public final String actionLabelE = this.dictionary.get(65);
   public final String actionLabelF = this.dictionary.get(66);
   public final String actionLabelR2 = this.dictionary.get(78);
   public final String actionLabelS2 = this.dictionary.get(79);
   public final String actionLabelT = this.dictionary.get(80);
   public final String actionLabelU = this.dictionary.get(81);
   public final String actionLabelV = this.dictionary.get(82);
   public final String actionLabelW = this.dictionary.get(83);
   public final String pathSeparator = "/";
   public final String helpText = this.dictionary.get(136);
   public short selectedIndex;
   public short scrollOffset3;
   public byte visibleRows;
   public byte menuState;
   public byte menuMode;
   public int scrollOffset2;
   private byte[] commandData;
   public String emptyText = "";
   public short itemCount;
   private String infoText;
   public SelectionPanel menuPainter;
   public byte pageCursor;
   public Vector itemList;
   public Cursor listPanel = new Cursor();
   private short areaX;
   private short areaY;
   private short areaW;
   private short areaH;
   public byte tabIndex;
   public GridPanel listCursor;
   public final String petNameLabel = this.dictionary.get(155);
   public final String petFeedLabel = this.dictionary.get(156);
   public final String petEquipLabel = this.dictionary.get(157);
   public final String petKeyLabel = this.dictionary.get(158);
   public final String petSellLabel = this.dictionary.get(159);
   public final String petReleaseLabel = this.dictionary.get(160);
   public final String petTrainLabel = this.dictionary.get(161);
   private byte pendingAction;
   private String[] cachedOptions;
   public byte feedTab;
   private short panelHeight;

   /**
    * Routes a key among three focus areas: tab 0 is listCursor with ownedPets, tab 1 is the
    * listPanel strip, tab 2 is the shared petCursor with petMap. Keys 1 to 4 move, 5 opens the
    * option menu, 6 backs out.
    */
   private void handleKey(byte key) {
      String[] options = null;
      switch(this.tabIndex) {
      case 0:
         switch(key) {
         case 1:
            if (this.listCursor.getCursorIndex() > 0) {
               this.listCursor.moveUp();
               this.updateInfo(GameState.getInstance().ownedPets, this.listCursor.getSelectedId());
            }
            break;
         case 2:
            if (this.listCursor.getCursorIndex() < this.listCursor.getItemCount() - 1) {
               this.listCursor.moveDown();
               this.updateInfo(GameState.getInstance().ownedPets, this.listCursor.getSelectedId());
            } else {
               this.listCursor.setFocused(false);
               this.listPanel.wrapEnabled = true;
               this.tabIndex = 1;
            }
            break;
         case 3:
            this.listCursor.moveLeft();
            this.updateInfo(GameState.getInstance().ownedPets, this.listCursor.getSelectedId());
            break;
         case 4:
            this.listCursor.moveRight();
            this.updateInfo(GameState.getInstance().ownedPets, this.listCursor.getSelectedId());
            break;
         case 5:
            // Guests only ever get the feed option; otherwise the longer list is offered only when
            // ownedPets holds the selected id.
            if (Avatar.player.guest) {
               options = new String[]{this.petFeedLabel};
            } else if (GameState.getInstance().ownedPets != null && GameState.getInstance().ownedPets.containsKey(new Integer(this.listCursor.getSelectedId()))) {
               options = new String[]{this.petKeyLabel, this.petTrainLabel, this.petReleaseLabel, this.petNameLabel, this.petFeedLabel, this.petEquipLabel};
            } else {
               options = new String[]{this.petNameLabel, this.petFeedLabel, this.petEquipLabel};
            }
         }
         break;
      case 1:
         switch(key) {
         case 1:
            this.listPanel.wrapEnabled = false;
            this.listCursor.setFocused(true);
            this.tabIndex = 0;
            this.updateInfo(GameState.getInstance().ownedPets, this.listCursor.getSelectedId());
            break;
         case 2:
            this.listPanel.wrapEnabled = false;
            GameState.getInstance().petCursor.setFocused(true);
            this.tabIndex = 2;
            this.updateInfo(GameState.getInstance().petMap, GameState.getInstance().petCursor.getSelectedId());
            break;
         case 3:
            this.listPanel.moveLeft();
            // Moving along the strip clears the info with no source map and id -1.
            this.updateInfo(null, -1);
            break;
         case 4:
            this.listPanel.moveRight();
            this.updateInfo(null, -1);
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
            if (GameState.getInstance().petCursor.getCursorIndex() > 0) {
               GameState.getInstance().petCursor.moveUp();
               this.updateInfo(GameState.getInstance().petMap, GameState.getInstance().petCursor.getSelectedId());
            } else {
               GameState.getInstance().petCursor.setFocused(false);
               this.listPanel.wrapEnabled = true;
               this.tabIndex = 1;
            }
            break;
         case 2:
            if (GameState.getInstance().petCursor.getCursorIndex() < GameState.getInstance().petCursor.getItemCount() - 1) {
               GameState.getInstance().petCursor.moveDown();
               this.updateInfo(GameState.getInstance().petMap, GameState.getInstance().petCursor.getSelectedId());
            }
            break;
         case 3:
            GameState.getInstance().petCursor.moveLeft();
            this.updateInfo(GameState.getInstance().petMap, GameState.getInstance().petCursor.getSelectedId());
            break;
         case 4:
            GameState.getInstance().petCursor.moveRight();
            this.updateInfo(GameState.getInstance().petMap, GameState.getInstance().petCursor.getSelectedId());
            break;
         case 5:
            if (Avatar.player.guest) {
               options = new String[]{this.petFeedLabel};
            } else if (GameState.getInstance().petMap == null || !GameState.getInstance().petMap.containsKey(new Integer(GameState.getInstance().petCursor.getSelectedId()))) {
               options = new String[]{this.petNameLabel, this.petFeedLabel, this.petEquipLabel};
            } else {
               options = new String[]{this.petKeyLabel, this.petSellLabel, this.petNameLabel, this.petFeedLabel, this.petEquipLabel};
            }
         }
      }

      // The options are queued with the current menu mode and 5.
      if (options != null && !options.equals("")) {
         ActionManager.getInstance().enqueue(this.menuMode, options, (byte)5);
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
            this.resetLayout();
         }
      }

   }

   // Moves the focus to whichever of the three panels the pointer hit.
   private void updateState2() {
      this.listCursor.handlePointer();
      this.listPanel.handlePointer();
      this.advanceTab();
      GameState.getInstance().petCursor.handlePointer();
      GameCanvas.getInstance().touchActive = true;
      // The areas are tested in order and the first hit wins, so an overlap goes to listCursor,
      // then the strip, then petCursor.
      if (GameCanvas.getInstance().consumeTouchInRect(this.listCursor.getX(), this.listCursor.getY(), this.listCursor.getWidth(), this.listCursor.getHeight())) {
         if (this.tabIndex != 0) {
            this.listPanel.wrapEnabled = false;
            GameState.getInstance().petCursor.setFocused(false);
            this.listCursor.setFocused(true);
            this.tabIndex = 0;
         }

         this.updateInfo(GameState.getInstance().ownedPets, this.listCursor.getSelectedId());
      } else if (GameCanvas.getInstance().consumeTouchInRect(this.areaX, this.areaY, this.areaW, this.areaH)) {
         // Focusing the strip by touch does not refresh the info text, unlike the other two areas.
         if (this.tabIndex != 1) {
            this.listPanel.wrapEnabled = true;
            this.listCursor.setFocused(false);
            GameState.getInstance().petCursor.setFocused(false);
            this.tabIndex = 1;
         }
      } else if (GameCanvas.getInstance().consumeTouchInRect(GameState.getInstance().petCursor.getX(), GameState.getInstance().petCursor.getY(), GameState.getInstance().petCursor.getWidth(), GameState.getInstance().petCursor.getHeight())) {
         if (this.tabIndex != 2) {
            this.listPanel.wrapEnabled = false;
            this.listCursor.setFocused(false);
            GameState.getInstance().petCursor.setFocused(true);
            this.tabIndex = 2;
         }

         this.updateInfo(GameState.getInstance().petMap, GameState.getInstance().petCursor.getSelectedId());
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
            this.drawGrid(graphics, GameState.getInstance().gridItems);
            break;
         case -88:
            this.drawAnimation(graphics);
            break;
         case -86:
            this.drawItemList(graphics, GameState.getInstance().listItems);
            break;
         case -85:
            this.drawBottomList(graphics, GameState.getInstance().equipItems);
            break;
         case -84:
            this.drawPreview(graphics);
            break;
         case -83:
         case -80:
            this.drawCompactList(graphics);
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
            this.drawSidebarPanel(graphics);
            break;
         case -43:
            this.drawDetail(graphics);
            break;
         case -42:
            this.drawFooter(graphics);
            break;
         case -39:
            this.drawEquipScreen(graphics);
            break;
         case -36:
            this.drawItemList(graphics, GameState.getInstance().equipItems);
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
            this.drawBand(graphics, (byte)-16);
            break;
         case -15:
            this.drawBand(graphics, (byte)-15);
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
            if (GameState.getInstance().selectedList == null && GameState.getInstance().menuItems == null) {
               GameState2.getInstance().setState(3);
               // Returning here skips the soft keys, the popup and menuPainter for this frame,
               // once neither selectedList nor menuItems is present after the overview is drawn.
               return;
            }
            break;
         case 1:
            this.drawItemPage(graphics);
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
            if (GameCanvas.getInstance().ballLayer == null || GameCanvas.getInstance().ballLayer != null && this.pageCursor == 9 && this.commandData != null) {
               GameCanvas.getInstance().drawSoftKeys(graphics, this.commandData[0], this.commandData[1], this.commandData[2], this.active);
            }

            // The popup is painted only for these menu modes, and only while no dialog layer is
            // present.
            if (GameState.popup.isShown() && (this.menuMode == 1 || this.menuMode == 10 || this.menuMode == 39 || this.menuMode == -70 || this.menuMode == 36 || this.menuMode == 45 || this.menuMode == 38 || this.menuMode == 37 || this.menuMode == -72 || this.menuMode == -35 || this.menuMode == 37 || this.menuMode == 11 || this.menuMode == -11 || this.menuMode == -29 || this.menuMode == -127 || this.menuMode == -81 || this.menuMode == -39 || this.menuMode == -43 || this.menuMode == -6 || this.menuMode == -42)) {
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
      this.scrollOffset2 = GameCanvas.getInstance().barVisible ? (int)Clock.tick : 0;
      int left;
      short top;
      short barY;
      if (this.feedTab == 0) {
         left = 20;
         top = this.listPanel.getBounds()[1];
         barY = (short)(top + 5);
         ViewFactory.drawBar(ResourceIds.barIcons[0], (short)(left + 20 - this.scrollOffset2), barY, ResourceIds.barWidth - 20, 20, (short)6, 5030371);
         ViewFactory.drawBar(ResourceIds.barIcons[1], (short)(left + ResourceIds.barGap1 - this.scrollOffset2), barY, ResourceIds.barWidth - ResourceIds.barGap1, 20, (short)6, 5030371);
         ViewFactory.drawBar(ResourceIds.barIcons[2], (short)(left + ResourceIds.barGap2 - this.scrollOffset2), barY, ResourceIds.barWidth - ResourceIds.barGap2, 20, (short)6, 5030371);
         ViewFactory.drawBar(ResourceIds.barIcons[3], (short)(left + ResourceIds.barGap3 - this.scrollOffset2), barY, ResourceIds.barWidth - ResourceIds.barGap3, 20, (short)17, 5030371);
         this.drawRows(graphics, this.menuMode, GameState.getInstance().categoryOneItems, (short)22, (short)(top + 25), this.selectedIndex, this.scrollOffset3, this.visibleRows);
      } else if (this.feedTab == 1) {
         left = 20;
         top = this.listPanel.getBounds()[1];
         barY = (short)(top + 5);
         ViewFactory.drawBar(ResourceIds.barIcons[0], (short)(left + 20 - this.scrollOffset2), barY, ResourceIds.barWidth - 20, 20, (short)6, 5030371);
         ViewFactory.drawBar(ResourceIds.barIcons[1], (short)(left + ResourceIds.barGap1 - this.scrollOffset2), barY, ResourceIds.barWidth - ResourceIds.barGap1, 20, (short)6, 5030371);
         ViewFactory.drawBar(ResourceIds.barIcons[2], (short)(left + ResourceIds.barGap2 - this.scrollOffset2), barY, ResourceIds.barWidth - ResourceIds.barGap2, 20, (short)6, 5030371);
         ViewFactory.drawBar(ResourceIds.barIcons[3], (short)(left + ResourceIds.barGap3 - this.scrollOffset2), barY, ResourceIds.barWidth - ResourceIds.barGap3, 20, (short)10, 5030371);
         this.drawRows(graphics, this.menuMode, GameState.getInstance().categoryTwoItems, (short)22, (short)(top + 25), this.selectedIndex, this.scrollOffset3, this.visibleRows);
      } else if (this.feedTab == 2) {
         left = 22;
         top = this.listPanel.getBounds()[1];
         barY = (short)(top + 5);
         ViewFactory.drawBar(ResourceIds.barIconsAlt[0], (short)(left + 0), barY, ResourceIds.barWidth - 0, 20, (short)6, 5030371);
         ViewFactory.drawBar(ResourceIds.barIconsAlt[1], (short)(left + ResourceIds.barGap4), barY, ResourceIds.barWidth - ResourceIds.barGap4, 20, (short)6, 5030371);
         // Feed tab 2 uses the alternate icons with no scroll offset and draws exactly three rows
         // of height 25, matching the three slots made in cancelAction.
         ViewFactory.drawBar(ResourceIds.barIconsAlt[2], left, barY, ResourceIds.barWidth, 20, (short)10, 5030371);
         this.drawRowsWithHeight(graphics, this.menuMode, GameState.getInstance().slotItems, (short)left, (short)(top + 25), this.selectedIndex, this.scrollOffset3, (byte)3, 25);
      }

      // The detail panel is drawn over the list while dirty is set.
      if (this.dirty) {
         this.drawDetailPanel(graphics);
      }

      graphics.setColor(5030371);
      // Anchor 17 is HCENTER|TOP, so the player line is centred one font height plus 4 px above
      // the bottom.
      graphics.drawString(this.dictionary.get(163) + Avatar.player.displayName, GameConfig.hp / 2, GameConfig.mp - GameConfig.fontHeight - 4, 17);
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
      GameCanvas.getInstance().fillPanel(left, top, textWidth, boxHeight);
      // Feed tab 0 reads the description from categoryOneItems and any other tab reads it from
      // categoryTwoItems, at the same selected index.
      String[] descriptionLines = AppContext.wrapLines(this.feedTab == 0 ? AppContext.normalize(((SkillUse)GameState.getInstance().categoryOneItems.elementAt(getInstance().getSelectedIndex())).description) : AppContext.normalize(((SkillUse)GameState.getInstance().categoryTwoItems.elementAt(getInstance().getSelectedIndex())).description), textWidth);
      ViewFactory.drawText(this.dictionary.get(165), GameConfig.hp >> 1, top, 14676129, 17);
      AppContext.drawWrapped(graphics, descriptionLines, left, top + GameConfig.fontHeight, boxHeight - (GameConfig.fontHeight >> 1) + 2 - GameConfig.fontHeight, 14676129, 20);
      GameCanvas.getInstance().fillPanel(left, top + boxHeight + 4, textWidth, boxHeight);
      String[] detailLines = AppContext.wrapLines(this.feedTab == 0 ? AppContext.normalize(((SkillUse)GameState.getInstance().categoryOneItems.elementAt(getInstance().getSelectedIndex())).details) : AppContext.normalize(((SkillUse)GameState.getInstance().categoryTwoItems.elementAt(getInstance().getSelectedIndex())).details), textWidth);
      ViewFactory.drawText(this.dictionary.get(166), GameConfig.hp >> 1, top + boxHeight + 4, 14676129, 17);
      AppContext.drawWrapped(graphics, detailLines, left, top + boxHeight + 4 + GameConfig.fontHeight, boxHeight - (GameConfig.fontHeight >> 1) + 2 - GameConfig.fontHeight, 14676129, 20);
   }

   /**
    * Rebuilds both category lists from baseItems and extraItems.
    */
   public void updateState() {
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
      int total = GameState.getInstance().baseItems == null ? 0 : GameState.getInstance().baseItems.size() + (GameState.getInstance().extraItems == null ? 0 : GameState.getInstance().extraItems.size());
      // A fresh Vector is made on each call, so a reference to the previous categoryOneItems no
      // longer follows updates.
      GameState.getInstance().categoryOneItems = new Vector();

      // Indices below the base size read baseItems and the rest read extraItems, so base entries
      // always come first in their own order.
      for(int index = 0; index < total; ++index) {
         if (index < GameState.getInstance().baseItems.size()) {
            if (((SkillUse)GameState.getInstance().baseItems.elementAt(index)).kind == 1) {
               GameState.getInstance().categoryOneItems.addElement(GameState.getInstance().baseItems.elementAt(index));
            }
         } else if (GameState.getInstance().extraItems != null && ((SkillUse)GameState.getInstance().extraItems.elementAt(index - GameState.getInstance().baseItems.size())).kind == 1) {
            GameState.getInstance().categoryOneItems.addElement(GameState.getInstance().extraItems.elementAt(index - GameState.getInstance().baseItems.size()));
         }
      }

   }

   // Collects the base and extra items of kind 2.
   private void buildItemList() {
      int total = GameState.getInstance().baseItems == null ? 0 : GameState.getInstance().baseItems.size() + (GameState.getInstance().extraItems == null ? 0 : GameState.getInstance().extraItems.size());
      // A fresh Vector is made on each call, so a reference to the previous categoryTwoItems no
      // longer follows updates.
      GameState.getInstance().categoryTwoItems = new Vector();

      for(int index = 0; index < total; ++index) {
         if (index < GameState.getInstance().baseItems.size()) {
            if (((SkillUse)GameState.getInstance().baseItems.elementAt(index)).kind == 2) {
               GameState.getInstance().categoryTwoItems.addElement(GameState.getInstance().baseItems.elementAt(index));
            }
         } else if (GameState.getInstance().extraItems != null && ((SkillUse)GameState.getInstance().extraItems.elementAt(index - GameState.getInstance().baseItems.size())).kind == 2) {
            GameState.getInstance().categoryTwoItems.addElement(GameState.getInstance().extraItems.elementAt(index - GameState.getInstance().baseItems.size()));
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
         if (GameState.getInstance().foodList != null) {
            // The short cast truncates sizes above 32767.
            this.itemCount = (short)GameState.getInstance().foodList.size();
         }

         this.layoutRows(1, 4, 2);
      } else if (GameState.getInstance().categoryIndex == 6) {
         if (GameState.getInstance().toyList != null) {
            this.itemCount = (short)GameState.getInstance().toyList.size();
         }

         this.layoutRows(1, 4, 2);
      } else if (GameState.getInstance().categoryIndex == 2) {
         if (GameState.getInstance().bathList != null) {
            this.itemCount = (short)GameState.getInstance().bathList.size();
         }

         this.layoutRows(1, 4, 2);
      } else if (GameState.getInstance().categoryIndex == 5) {
         if (GameState.getInstance().clothList != null) {
            this.itemCount = (short)GameState.getInstance().clothList.size();
         }

         this.layoutRows(1, 4, 2);
      } else if (GameState.getInstance().categoryIndex == 4) {
         if (GameState.getInstance().hatList != null) {
            this.itemCount = (short)GameState.getInstance().hatList.size();
         }

         this.layoutRows(1, 4, 2);
      } else if (GameState.getInstance().categoryIndex == 1) {
         if (GameState.getInstance().shoeList != null) {
            this.itemCount = (short)GameState.getInstance().shoeList.size();
         }

         this.layoutRows(1, 4, 2);
      } else if (GameState.getInstance().categoryIndex == 3) {
         if (GameState.getInstance().accessoryList != null) {
            this.itemCount = (short)GameState.getInstance().accessoryList.size();
         }

         this.layoutRows(1, 4, 2);
      } else if (GameState.getInstance().categoryIndex == 7) {
         if (GameState.getInstance().giftList != null) {
            this.itemCount = (short)GameState.getInstance().giftList.size();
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
      // Categories 0 to 7 map to food, shoe, bath, accessory, hat, cloth, toy and gift; a null
      // list draws nothing.
      if (category == 0) {
         if (GameState.getInstance().foodList != null) {
            this.drawList(graphics, GameState.getInstance().foodList, this.listPanel.top + 8);
         }
      } else if (GameState.getInstance().categoryIndex == 2) {
         if (GameState.getInstance().bathList != null) {
            this.drawList(graphics, GameState.getInstance().bathList, this.listPanel.top + 8);
         }
      } else if (GameState.getInstance().categoryIndex == 6) {
         if (GameState.getInstance().toyList != null) {
            this.drawList(graphics, GameState.getInstance().toyList, this.listPanel.top + 8);
         }
      } else if (GameState.getInstance().categoryIndex == 5) {
         if (GameState.getInstance().clothList != null) {
            this.drawList(graphics, GameState.getInstance().clothList, this.listPanel.top + 8);
         }
      } else if (GameState.getInstance().categoryIndex == 4) {
         if (GameState.getInstance().hatList != null) {
            this.drawList(graphics, GameState.getInstance().hatList, this.listPanel.top + 8);
         }
      } else if (GameState.getInstance().categoryIndex == 1) {
         if (GameState.getInstance().shoeList != null) {
            this.drawList(graphics, GameState.getInstance().shoeList, this.listPanel.top + 8);
         }
      } else if (GameState.getInstance().categoryIndex == 3) {
         if (GameState.getInstance().accessoryList != null) {
            this.drawList(graphics, GameState.getInstance().accessoryList, this.listPanel.top + 8);
         }
      } else if (GameState.getInstance().categoryIndex == 7 && GameState.getInstance().giftList != null) {
         this.drawList(graphics, GameState.getInstance().giftList, this.listPanel.top + 8);
      }

   }

   /**
    * Feed tab 0 lists allItems and any other tab lists itemList, with the footer showing current
    * count over maximum count.
    */
   public void drawHeader(Graphics graphics) {
      this.drawTitledPanel(graphics, ResourceIds.bagTitle);
      this.feedTab = this.listPanel.getIndex();
      int rowTop = this.listPanel.top + GameConfig.fontHeight + 4;
      this.scrollOffset2 = GameCanvas.getInstance().barVisible ? (int)Clock.tick : 0;
      ViewFactory.drawText(ResourceIds.hungerLabel, 22, this.listPanel.top + 2, 5030371, 20);
      // The value label is drawn only on tab 1, right-anchored and shifted with the scrolling bar.
      if (this.feedTab == 1) {
         ViewFactory.drawText(ResourceIds.hungerValue, GameConfig.hp - 20 - this.scrollOffset2 - 7, this.listPanel.top + 3, 5030371, 24);
      }

      this.drawRows(graphics, this.menuMode, this.feedTab == 0 ? GameState.getInstance().allItems : this.itemList, (short)22, (short)rowTop, this.selectedIndex, this.scrollOffset3, this.visibleRows);
      ViewFactory.drawText(this.dictionary.get(167) + GameState.getInstance().currentCount + "/" + GameState.getInstance().maxCount, GameConfig.hp >> 1, GameConfig.mp - GameConfig.fontHeight - 4, 5030371, 17);
   }
}
