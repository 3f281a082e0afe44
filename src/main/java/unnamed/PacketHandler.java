/*
 * Decodes server packets for a mobile game client and applies each one to the client's shared
 * state. handlePacket takes a stream already positioned after a numeric packet type and switches
 * on that type. Each case reads its fields in the exact order the server writes them, then updates
 * singletons such as GameState, Avatar.player, ActionManager, ItemManager and PanelManager, or
 * opens dialogs, toasts and message boxes. Several cases read every field before checking whether
 * any local object matches, so later fields still line up. Any exception is printed and swallowed,
 * and the method hands back the type it was given.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Dispatches one packet per call and keeps no per-packet state of its own, so the same instance
 * can serve every incoming packet in turn.
 */
public class PacketHandler {

   /**
    * Localized UI text, looked up by numeric index when building toasts, dialogs and message
    * boxes.
    */
   private LocalizedText strings;

   /**
    * Captures the shared string table once, so GameClient.strings must already be set when the
    * handler is built.
    */
   public PacketHandler() {
      this.strings = GameClient.strings;
   }

   /**
    * Every return, including the one in the catch, hands back the type argument unchanged. Any
    * Exception, such as the EOFException a DataInputStream throws when a packet is shorter than
    * expected, lands in the outer catch. The packet is then abandoned part-way, and whatever
    * fields it had already written stay applied.
    */
   public short handlePacket(DataInputStream in, short type) {
      try {
         switch (type) {
         case 780: {
            // The URL is stored before the debug check, so it is kept whether or not the page is
            // opened here.
            GameState.pageUrl = in.readUTF();
            if (GameState2.getInstance().debugMode) {
               // currentTimeMillis is a long; the int cast keeps only its low 32 bits, so the
               // appended stamp can be negative.
               String stamp = "&s=" + (int)System.currentTimeMillis();
               GameClient.openUrl(GameState.pageUrl + stamp);
               if (GameClient.contentType != null && !GameClient.contentType.equals("") && GameClient.contentType.indexOf("text/vnd.wap.wml") != -1) {
                  GameClient.openUrl(GameState.pageUrl + stamp);
               }
            }

            SettingsStore.loadBoardId();
            // The choice count is a signed byte, and only a positive count replaces the stored
            // choices. With zero or a negative count the previous GameState choices stay in place
            // and the HUD is not refreshed.
            byte count = in.readByte();
            if (count > 0) {
               String[] choices = new String[count];

               for(int i = 0; i < count; ++i) {
                  choices[i] = in.readUTF();
               }

               // The whole array is assigned at once, after every string has been read, so the HUD
               // refresh never sees a half-filled list.
               GameState.getInstance().choices = choices;
               HudController.getInstance().refresh();
            }

            return type;
         }
         case 782:
            // A one-byte status selects the outcome. Statuses 0 and 2 only clear the menu's
            // configuringNetwork flag, and they check for a menu instance first. Status 1 also
            // reads a server list.
            switch(in.readByte()) {
            case 0:
               if (MainMenuScreen.getInstance() != null) {
                  MainMenuScreen.getInstance().configuringNetwork = false;
               }

               return type;
            case 1: {
               MainMenuScreen.getInstance().configuringNetwork = false;
               // A server list has one group name and one number, read once and shared by every
               // entry that follows. Each entry is a name and address pair.
               byte count = in.readByte();
               if (count > 0) {
                  String group = in.readUTF();
                  int number = in.readInt();

                  for(int i = 0; i < count; ++i) {
                     String name = in.readUTF();
                     String address = in.readUTF();
                     // The constructed ServerEntry is not stored by this method; the object itself
                     // is all that is made here.
                     new ServerEntry(name, address, group, number);
                  }

                  return type;
               }

               if (MainMenuScreen.getInstance() != null) {
                  MainMenuScreen.getInstance().configuringNetwork = false;
               }

               return type;
            }
            case 2:
               if (MainMenuScreen.getInstance() != null) {
                  MainMenuScreen.getInstance().configuringNetwork = false;
               }

               return type;
            default:
               return type;
            }
         case 783: {
            // The account and password come first, then a message; all three are read before any
            // state changes.
            String account = in.readUTF();
            String password = in.readUTF();
            GameState.getInstance().account = account;
            GameState.getInstance().password = password;
            String message = in.readUTF();
            // The settings are persisted before the state switch and the dialog, so the stored
            // account is in place when dialog 22 shows the server's message.
            SettingsStore.saveBoolSetting(true);
            SettingsStore.saveAccount(account, password, true);
            MainMenuScreen.getInstance().dialog = null;
            GameState2.getInstance().setState((byte)7);
            DialogManager.getInstance().show((byte)22, message, (byte)2);
            return type;
         }
         case 784: {
            // A zero count returns before Bulletin is touched, so an empty bulletin keeps the
            // previous kind, count and lines.
            byte kind = in.readByte();
            short count = in.readShort();
            if (count == 0) {
               return type;
            }

            Bulletin.kind = kind;
            Bulletin.count = count;
            // The lines array is sized from a signed short, so one packet can carry at most 32767
            // lines.
            Bulletin.lines = new String[count];

            for(int i = 0; i < count; ++i) {
               Bulletin.lines[i] = in.readUTF();
            }

            return type;
         }
         case 1030:
            // Only this choice depends on GameConfig.state. When state is 1, the effect manager is
            // also stepped back and string 63 is shown; any other state shows string 64. Both
            // branches then resume the saved client state and reset all items.
            if (GameConfig.state == 1) {
               if (EffectManager.getInstance() != null) {
                  EffectManager.getInstance().goBack();
               }

               GameState2.getInstance().setState((byte)7);
               DialogManager.getInstance().show((byte)7, this.strings.get(63), (byte)2);
            } else {
               GameState2.getInstance().setState((byte)7);
               DialogManager.getInstance().show((byte)7, this.strings.get(64), (byte)2);
            }

            GameClient.getInstance().resume(GameClient.getInstance().savedState);
            ItemManager.getInstance().resetAll();
            return type;
         case 1058: {
            // Each record is page, slot, item id and value. A record only takes effect when the
            // computed equipment row still holds the same item id in column 0; otherwise it is
            // read and dropped.
            byte count = in.readByte();

            for(int i = 0; i < count; ++i) {
               byte page = in.readByte();
               byte slot = in.readByte();
               int itemId = in.readInt();
               short value = in.readShort();
               // slots are stored eight per page
               if (GameState.getInstance().equipSlots != null && GameState.getInstance().equipSlots[slot + (page - 1) * 8][0] == itemId) {
                  // Column 5 of the matched row receives the short value, and the other columns
                  // are left as they were.
                  GameState.getInstance().equipSlots[slot + (page - 1) * 8][5] = value;
               }
            }

            return type;
         }
         case 2562: {
            byte state = in.readByte();
            // Only the rank byte is applied; the guild name and level are left alone.
            Avatar.player.guildRank = state;
            return type;
         }
         case 2563:
            // Clears the player's guild rank, name and target. When action flag 34 is set, control
            // goes back to the panel's saved returnState.
            GameCanvas.getInstance().showToastMessage(this.strings.get(69));
            Avatar.player.guildRank = 0;
            Avatar.player.guildName = "";
            Avatar.player.targetId = -1;
            if (ActionManager.getInstance().hasFlag(34)) {
               GameState2.getInstance().setState((int)PanelManager.getInstance().returnState);
            }

            return type;
         case 2564: {
            // Guild details are laid out as follows: upgrade costs with a byte count, member
            // limits with a byte count, then level, rank, two shorts, a page, a page count and the
            // member list.
            byte skillCount = in.readByte();
            Avatar.player.guildUpgradeCosts = new int[skillCount];

            for(int i = 0; i < skillCount; ++i) {
               Avatar.player.guildUpgradeCosts[i] = in.readInt();
            }

            byte levelCount = in.readByte();
            Avatar.player.guildMemberLimits = new short[levelCount];

            for(int i = 0; i < levelCount; ++i) {
               Avatar.player.guildMemberLimits[i] = in.readShort();
            }

            Avatar.player.guildLevel = in.readByte();
            Avatar.player.guildRank = in.readByte();
            // The first short is stored as guildFunds and the second, read two lines down, as
            // guildMemberCount. The page and page count are read in between, so the reads must
            // stay in this order even though the fields are assigned out of sequence.
            short hp = in.readShort();
            Avatar.player.guildFunds = hp;
            short mp = in.readShort();
            byte page = in.readByte();
            byte pageCount = in.readByte();
            Avatar.player.guildMemberCount = mp;
            byte itemCount = in.readByte();
            Vector list = new Vector(1, 1);

            for(byte i = 0; i < itemCount; ++i) {
               PartyMember item = new PartyMember();
               item.id = in.readInt();
               item.name = in.readUTF();
               item.type = in.readByte();
               // Offline members carry only id, name and type. Online members add a role, a level
               // and a ready byte, and their count is set to 1.
               item.online = in.readByte() == 1;
               if (item.online) {
                  item.setRole(in.readByte());
                  item.count = 1;
                  item.level = in.readShort();
                  item.ready = in.readByte() == 1;
               }

               // Each member goes through ItemManager.addToList rather than straight into the
               // Vector, so any ordering or filtering it applies decides the final list.
               ItemManager.getInstance().addToList(list, item);
            }

            boolean loaded = true;
            if (loaded) {
               // The request for view 34 is sent before the list is handed to the panel under the
               // same id 34, so the list is in place for that view.
               ActionManager.getInstance().sendRequest((byte)34, Avatar.player.guildName);
               ItemManager.getInstance().refresh();
               // The page and page count read earlier are stored as the grid's x and y.
               GameState.getInstance().gridX = (short)page;
               GameState.getInstance().gridY = (short)pageCount;
               PanelManager.getInstance().setListItems((byte)34, list);
               GameState.getInstance().listItems = list;
               return type;
            }

            GameCanvas.getInstance().showToastMessage(this.strings.get(73));
            return type;
         }
         case 2565: {
            // All four fields are read before tryAction is consulted, so the stream stays aligned
            // even when the action is refused and nothing is applied.
            int exp = in.readInt();
            String first = in.readUTF();
            int money = in.readInt();
            String second = in.readUTF();
            if (ActionManager.getInstance().tryAction((byte)12, (byte)2)) {
               ItemManager.getInstance().refresh();
               GameState.getInstance().money = money;
               GameState.getInstance().exp = exp;
               // The message is built from the first string, string 79, the second string, then
               // string 71.
               StringBuffer buffer = new StringBuffer();
               buffer.append(first);
               buffer.append(this.strings.get(79));
               buffer.append(second);
               buffer.append(this.strings.get(71));
               DialogManager.getInstance().show((byte)12, buffer.toString(), (byte)2);
            }

            return type;
         }
         case 2566: {
            int id = in.readInt();
            // A named byte of 1 means a guild name follows; with any other value the name stays
            // the empty string.
            byte named = in.readByte();
            String name = "";
            if (named == 1) {
               name = in.readUTF();
            }

            if (GameState.getInstance().characters != null) {
               Enumeration characters = GameState.getInstance().characters.elements();
               CharacterEntry character;
               // Stops at the first character whose id matches. If no character matches, or the
               // characters table is null, nothing changes.
               do {
                  if (!characters.hasMoreElements()) {
                     return type;
                  }

                  character = (CharacterEntry)characters.nextElement();
               } while(character.id != id);

               // The matched character always takes the new name and a target of -1, whether the
               // change concerns the player or someone else.
               character.guildName = name;
               character.targetId = -1;
               // When the player receives a name, the rank is set to 1 and a message naming the
               // guild is shown.
               if (named == 1 && id == Avatar.player.id) {
                  Avatar.player.guildRank = 1;
                  GameCanvas.getInstance().showMessageAt(this.strings.get(70) + name + this.strings.get(71), 12368827);
                  return type;
               }

               // Without a name, a change for the player clears the guild fields just as packet
               // 2563 does.
               if (id == Avatar.player.id) {
                  Avatar.player.guildRank = 0;
                  Avatar.player.guildName = "";
                  Avatar.player.targetId = -1;
                  if (ActionManager.getInstance().hasFlag(34)) {
                     GameState2.getInstance().setState((int)PanelManager.getInstance().returnState);
                  }

                  return type;
               }
            }

            return type;
         }
         case 2567:
            if (ActionManager.getInstance().hasFlag(34)) {
               // The open aid call receives gridX, the page stored by packet 2564, and is made
               // only while action flag 34 is set.
               HudController.getInstance().openAid((byte)1, (byte)GameState.getInstance().gridX, 1);
            }

            return type;
         case 2568:
            Avatar.player.ownerName = in.readUTF();
            Avatar.player.petTitle = in.readUTF();
            Avatar.player.guildLevel = in.readByte();
            Avatar.player.guildFunds = in.readShort();
            // A new MessageBox is built and then reached through getInstance, so the constructor
            // must make itself the current instance before setText is called.
            new MessageBox(ResourceIds.screen, 0, (byte)34);
            // The text joins strings 74, 75, 76, 13, 77 and 78 around the owner name, pet title,
            // guild level and funds that were just read.
            MessageBox.getInstance().setText(this.strings.get(74) + Avatar.player.ownerName + this.strings.get(75) + Avatar.player.petTitle + this.strings.get(76) + Avatar.player.guildLevel + this.strings.get(13) + this.strings.get(77) + Avatar.player.guildFunds + this.strings.get(78));
            return type;
         case 2569:
            Avatar.player.guildLevel = in.readByte();
            Avatar.player.guildFunds = in.readShort();
            return type;
         case 2576: {
            short count = in.readShort();

            // Each id and flag is read before the table check, so pairs are still consumed when
            // there are no characters. Every character with a matching id is updated, not only the
            // first one found.
            for(int i = 0; i < count; ++i) {
               int id = in.readInt();
               byte flag = in.readByte();
               if (GameState.getInstance().characters != null && !GameState.getInstance().characters.isEmpty()) {
                  Enumeration characters = GameState.getInstance().characters.elements();

                  while(characters.hasMoreElements()) {
                     CharacterEntry entry = (CharacterEntry)characters.nextElement();
                     if (entry.id == id) {
                        entry.flagged = flag == 1;
                     }
                  }
               }
            }

            return type;
         }
         case 3074: {
            String name = in.readUTF();
            GameState.getInstance().playerName = name;
            // When hints are off, panel 0 is shown and no request is raised.
            if (!SettingsStore.hintEnabled) {
               HudController.getInstance().showPanel((byte)0);
               return type;
            }

            // while a dialog is up the request waits in the request list (window 14)
            GameState2.getInstance().showRequest(this.strings.get(47), name + this.strings.get(72), (byte)11, (byte)(-1), new byte[0]);

            return type;
         }
         case 3077: {
            int id = in.readInt();

            // Removes only the first party member whose id matches. It posts a notice with that
            // member's name, then refreshes the action manager and item lists and clears the item
            // list view.
            for(byte i = 0; i < GameState.getInstance().itemList.size(); ++i) {
               if (((PartyMember)GameState.getInstance().itemList.elementAt(i)).id == id) {
                  ActionManager.getInstance().addNotice(((PartyMember)GameState.getInstance().itemList.elementAt(i)).name, false);
                  GameState.getInstance().itemList.removeElementAt(i);
                  ActionManager.getInstance().refresh();
                  ItemManager.getInstance().refreshList();
                  ItemManager.getInstance().clearList();
                  return type;
               }
            }

            return type;
         }
         case 3079: {
            String message = in.readUTF();
            GameCanvas.getInstance().showToastMessage(message);
            // The player's scroll offsets are zeroed before the member notices are posted.
            Avatar.player.scrollX = 0;
            Avatar.player.scrollY = 0;
            if (GameState.getInstance().itemList != null) {
               // Every member still listed gets a notice before the list and its cache are
               // dropped.
               for(byte i = 0; i < GameState.getInstance().itemList.size(); ++i) {
                  ActionManager.getInstance().addNotice(((PartyMember)GameState.getInstance().itemList.elementAt(i)).name, false);
               }

               ItemManager.getInstance().refreshList();
            }

            // The list and cache are nulled even when the list was already null, so later code has
            // to handle a missing party list.
            GameState.getInstance().itemList = null;
            GameState.getInstance().itemCache = null;
            ItemManager.getInstance().clearList();
            return type;
         }
         case 3081: {
            byte screenId = in.readByte();
            String text = in.readUTF();
            // The text is applied only when the HUD layer exists, the panel's current state equals
            // the screen id in the packet, and a message box is open. Otherwise the string is read
            // and dropped.
            if (GameCanvas.getInstance().hudLayer != null && PanelManager.getInstance().getState() == screenId && MessageBox.getInstance() != null) {
               MessageBox.getInstance().setText(text);
            }

            return type;
         }
         case 3591: {
            // The count is a full int and sizes both arrays, so keys[i] and values[i] always come
            // from the same pair on the wire.
            int count = in.readInt();
            int[] keys = new int[count];
            int[] values = new int[count];

            for(int i = 0; i < count; ++i) {
               keys[i] = in.readInt();
               values[i] = in.readInt();
            }

            // The pairs are applied once, as a whole, after all of them have been read.
            ItemManager.getInstance().applyPairs(keys, values);
            return type;
         }
         case 3846: {
            int id = in.readInt();
            byte frame = in.readByte();
            Pawn sprite = ActionManager.getInstance().findSprite(id);
            if (sprite != null) {
               // Besides calling setFrame, this single-sprite form also writes the frame field
               // directly. The batch form below calls only setFrame.
               sprite.setFrame(frame);
               sprite.frame = frame;
            }

            return type;
         }
         case 3849: {
            byte count = in.readByte();

            // The count is a signed byte, so a batch holds at most 127 sprite updates. Ids with no
            // matching sprite are read and skipped.
            for(byte i = 0; i < count; ++i) {
               int id = in.readInt();
               byte frame = in.readByte();
               Pawn sprite = ActionManager.getInstance().findSprite(id);
               if (sprite != null) {
                  sprite.setFrame(frame);
               }
            }

            return type;
         }
         case 3859: {
            int x = in.readInt();
            int y = in.readInt();
            GameState.getInstance().posX = x;
            GameState.getInstance().posY = y;
            return type;
         }
         case 3860: {
            int count = in.readInt();
            String title = in.readUTF();
            // The array is created before the count check, so a count of zero still passes
            // setTexts an empty array rather than null.
            String[] texts = new String[count];
            if (count > 0) {
               for(int i = 0; i < count; ++i) {
                  texts[i] = in.readUTF();
               }
            }

            GameClient.getInstance().setTexts(title, texts, count);
            return type;
         }
         case 6660:
            // Drops any pending request, and returns to the panel's saved state only while a HUD
            // layer exists.
            GameState.getInstance().pendingRequest = null;
            if (GameCanvas.getInstance().hudLayer != null) {
               GameState2.getInstance().setState((int)PanelManager.getInstance().returnState);
            }

            return type;
         case 7200: {
            byte auto = in.readByte();
            // Auto mode is on only when the byte equals 1, and icon 5 is shown or hidden to match.
            ActionManager.getInstance().autoMode = auto == 1;
            if (ActionManager.getInstance().autoMode) {
               ActionManager.getInstance().showIcon((short)5);
            } else {
               ActionManager.getInstance().hideIcon((short)5);
            }

            // Leaving auto mode restores the items held back in pendingItems and pendingSlots,
            // then clears both fields so they are not restored twice.
            if (!ActionManager.getInstance().autoMode && GameState.getInstance().pendingItems != null) {
               ItemManager.getInstance().restorePending(GameState.getInstance().pendingItems, GameState.getInstance().pendingSlots);
               GameState.getInstance().pendingItems = null;
               GameState.getInstance().pendingSlots = null;
            }

            return type;
         }
         case 7431: {
            byte count = in.readByte();

            for(byte i = 0; i < count; ++i) {
               byte key = in.readByte();
               short remaining = in.readShort();
               // Each key byte is boxed into an Integer to look up the record in the items table;
               // keys with no record are read and ignored.
               SaveRecord record = (SaveRecord)GameState.getInstance().items.get(new Integer(key));
               if (record != null) {
                  record.remaining = remaining;
                  // A remaining count of 0 switches the record to panelColors[0]. Any other count
                  // uses the entry indexed by the record's elementType, so elementType must be a
                  // valid index into panelColors.
                  if (record.remaining == 0) {
                     record.goldPrice = GameConfig.panelColors[0];
                  } else {
                     record.goldPrice = GameConfig.panelColors[record.elementType];
                  }
               }
            }

            // The items are refreshed once, after the whole batch.
            ActionManager.getInstance().refreshItems();
            return type;
         }
         case 7435:
            ItemManager.getInstance().readSlot(in);
            return type;
         case 7436: {
            int id = in.readInt();
            byte value = in.readByte();
            // The trailing 1 marks this as the first kind of action update; packet 11540 sends the
            // same id and value with 2.
            ActionManager.getInstance().applyAction(id, value, (byte)1);
            return type;
         }
         case 7445: {
            byte slot = in.readByte();
            // Both ints are multiplied by 1000 before the cooldown is added, so a start of 5
            // becomes 5000. The product is computed in int arithmetic.
            int start = in.readInt() * 1000;
            int end = in.readInt() * 1000;
            short id = in.readShort();
            ActionManager.getInstance().addCooldown(slot, start, end, id);
            return type;
         }
         case 7447: {
            int id = in.readInt();
            byte cellY = in.readByte();
            // Finds the first placed object that matches the cell row, the id, and a frame of 1.
            // Objects in other frames are never matched.
            if (GameState.getInstance().placedObjects != null && !GameState.getInstance().placedObjects.isEmpty()) {
               Enumeration objects = GameState.getInstance().placedObjects.elements();
               PlacedObject object;
               do {
                  if (!objects.hasMoreElements()) {
                     return type;
                  }

                  object = (PlacedObject)objects.nextElement();
               } while(object.cellY != cellY || 1 != object.frame || id != object.id);

               object.setActive(false);
               // The occupancy count for the object's cell is lowered only if the object was
               // marked placed, so an object that never took a cell does not change the grid.
               if (object.placed) {
                  MapInfo.getInstance().occupancy[object.cellY][object.cellX]--;
               }

               // If screen mode 4 is showing this object, the player's pet is reset.
               if (GameState.getInstance().screenMode == 4 && GameState.getInstance().screenTarget == id) {
                  Avatar.player.resetPet();
                  return type;
               }
            }

            return type;
         }
         case 7448: {
            byte count = in.readByte();

            for(byte i = 0; i < count; ++i) {
               ItemManager.getInstance().readSlot(in);
            }

            return type;
         }
         case 7478: {
            byte count = in.readByte();

            // Each id and battle byte is read whether or not any character matches. Every matching
            // character is moved into or out of battle.
            for(int i = 0; i < count; ++i) {
               int id = in.readInt();
               byte battle = in.readByte();
               if (GameState.getInstance().characters != null && !GameState.getInstance().characters.isEmpty()) {
                  Enumeration characters = GameState.getInstance().characters.elements();

                  while(characters.hasMoreElements()) {
                     CharacterEntry entry = (CharacterEntry)characters.nextElement();
                     if (entry.id == id) {
                        entry.inBattle = battle == 1;
                        if (entry.inBattle) {
                           entry.startBattle();
                        } else {
                           entry.endBattle();
                        }
                     }
                  }
               }
            }

            // The server time comes after the whole list, so it can only be read once every entry
            // has been consumed. The long is multiplied by 1000 in long arithmetic.
            GameState.serverTime = in.readLong() * 1000L;
            // While the player is in battle, the state is set to 3 and then to 4, and the action
            // manager is reset.
            if (Avatar.player != null && Avatar.player.inBattle) {
               GameState2.getInstance().setState(3);
               GameState2.getInstance().setState(4);
               ActionManager.getInstance().reset();
            }

            return type;
         }
         case 7488:
         case 7489: {
            // Both types share one body. 7488 selects MODE_W. 7489 selects MODE_X and carries one
            // extra byte, exchangeLeft, which comes before the group byte.
            if (type == 7488) {
               GameState.getInstance().tradeMode = GameState.getInstance().MODE_W;
            } else if (type == 7489) {
               GameState.getInstance().tradeMode = GameState.getInstance().MODE_X;
               GameState.getInstance().exchangeLeft = in.readByte();
            }

            byte group = in.readByte();
            // maxIndex and group are set from the packet before readItems runs. group is assigned
            // again afterwards, so the loop below sees the packet's value whatever the read did
            // with it.
            GameState.getInstance().maxIndex = GameState.getInstance().group = group;
            Hashtable table = ItemManager.getInstance().readItems(in, (byte)1, true, true);
            GameState.getInstance().group = group;
            if (table != null) {
               Enumeration records = table.elements();

               while(records.hasMoreElements()) {
                  SaveRecord record = (SaveRecord)records.nextElement();
                  if (GameState.getInstance().equipped != null) {
                     int version = record.formatVersion;
                     Enumeration worn = GameState.getInstance().equipped.elements();

                     while(worn.hasMoreElements()) {
                        SaveRecord wornRecord = (SaveRecord)worn.nextElement();
                        // A record's stackLimit is lowered by the stackLimit of each equipped
                        // record whose parentType equals the record's formatVersion. For example,
                        // a limit of 10 with two matches of 3 and 2 leaves 5.
                        if (version == wornRecord.parentType) {
                           record.stackLimit -= wornRecord.stackLimit;
                        }
                     }
                  }

                  // Icons load for every record in the table, whether or not there is an equipped
                  // table.
                  ActionManager.getInstance().loadIcon(record.categoryCode, GameState2.getImageBase());
               }
            }

            ItemManager.getInstance().refresh();
            // bagList and equipTable end up pointing at the same Hashtable, so a change through
            // either name is seen through the other.
            GameState.getInstance().bagList = GameState.getInstance().equipTable = table;
            ActionManager.getInstance().sendRequest((byte)(-29), "装备解绑");
            return type;
         }
         case 10763:
            // Sets bit 2 of the timer flags before the item read, and leaves the other bits as
            // they were.
            GameConfig.timer |= 2;
            ItemManager.getInstance().readItems(in);
            return type;
         case 10764: {
            byte count = in.readByte();
            GameState.getInstance().cellCount = count;
            String[] names = new String[count];
            // The slots table is created on first use, so the null check inside the loop always
            // passes here.
            if (GameState.getInstance().slots == null) {
               GameState.getInstance().slots = new Hashtable();
            }

            for(byte i = 0; i < count; ++i) {
               int id = in.readInt();
               byte cellX = in.readByte();
               byte cellY = in.readByte();
               short primary = in.readShort();
               short secondary = in.readShort();
               // A slot whose id is already known only has its cell moved. An unknown id becomes a
               // new SlotEntry: its cell is set first, then init receives the secondary value
               // before the primary one, and the slot is registered with the action manager.
               boolean found = false;
               if (GameState.getInstance().slots != null) {
                  Enumeration slots = GameState.getInstance().slots.elements();

                  while(slots.hasMoreElements()) {
                     SlotEntry slot = (SlotEntry)slots.nextElement();
                     if (slot.id == id) {
                        slot.cellX = cellX;
                        slot.cellY = cellY;
                        found = true;
                     }
                  }

                  if (!found) {
                     SlotEntry slot = new SlotEntry();
                     slot.setCell(cellX, cellY);
                     slot.init(id, secondary, primary);
                     ActionManager.getInstance().addSlot(slot);
                  }
               }
            }

            return type;
         }
         case 10766: {
            byte count = in.readByte();

            for(byte i = 0; i < count; ++i) {
               ItemManager.getInstance().readTool(in);
            }

            return type;
         }
         case 11299: {
            byte count = in.readByte();
            Vector list = null;
            if (count > 0) {
               // The team id and the player's team role are sent only when the member count is
               // positive.
               int teamId = in.readInt();
               Avatar.player.teamId = teamId;
               Avatar.player.teamRole = in.readByte();
               list = new Vector(1, 1);

               for(short i = 0; i < count; ++i) {
                  PartyMember item = new PartyMember();
                  item.id = in.readInt();
                  item.name = in.readUTF();
                  // Offline members skip role, level and ready, but every member, online or not,
                  // ends with a rank byte.
                  item.online = in.readByte() == 1;
                  if (item.online) {
                     item.setRole(in.readByte());
                     item.level = in.readShort();
                     item.ready = in.readByte() == 1;
                  }

                  item.rank = in.readByte();
                  list.addElement(item);
               }
            } else {
               GameCanvas.getInstance().showToastMessage(this.strings.get(83));
            }

            // An empty packet passes null to setMembers after toast 83, so the member list is
            // replaced by null rather than left as it was.
            ItemManager.getInstance().setMembers(list);
            // The count is looked up by the panel's left column mode. Toast 84 appears when that
            // count is zero after the update.
            if (GameState.itemCounts[PanelManager.getInstance().leftColumnMode] == 0) {
               GameCanvas.getInstance().showToastMessage(this.strings.get(84));
            }

            if (ActionManager.getInstance().hasFlag(-48)) {
               PanelManager.getInstance().setItems(list, false);
            }

            return type;
         }
         case 11523: {
            int id = in.readInt();
            byte visible = in.readByte();
            // The active sprite list is searched first. The character table is tried only when no
            // sprite matched.
            Creature sprite = ActionManager.getInstance().findSprite(id);
            // another player is shown or hidden the same way (he left the map, or came back)
            if (sprite == null && GameState.getInstance().characters != null) {
               sprite = (Creature)GameState.getInstance().characters.get(new Integer(id));
            }
            if (sprite != null) {
               // When the entity being changed is the current focus, the view is set up again with
               // 0, 100 and 2 before visibility changes.
               if (GameState.getInstance().focusEntity != null && id == GameState.getInstance().focusEntity.id) {
                  ActionManager.getInstance().setupView(0, 100, 2);
               }

               // The entity is visible only when the byte is exactly 1.
               sprite.visible = visible == 1;
            }

            return type;
         }
         case 11538:
         case 11541: {
            int id = in.readInt();
            byte cellY = in.readByte();
            // Packets 11538 and 11541 share this layout: id, cell row, then an active flag that is
            // true only when the byte is 1.
            boolean active = in.readByte() == 1;
            if (GameState.getInstance().tools != null && !GameState.getInstance().tools.isEmpty()) {
               Enumeration tools = GameState.getInstance().tools.elements();
               ToolEntry tool;
               // Finds the first tool with the same cell row and id; if none matches, nothing
               // happens.
               do {
                  if (!tools.hasMoreElements()) {
                     return type;
                  }

                  tool = (ToolEntry)tools.nextElement();
               } while(tool.cellY != cellY || tool.id != id);

               tool.setActive(active);
               // Deactivating the tool that screen mode 5 is targeting leaves panel state 1, if
               // that is the current state, for the saved returnState and then resets the pet.
               if (!active && GameState.getInstance().screenMode == 5 && GameState.getInstance().screenTarget == id) {
                  if (GameCanvas.getInstance().hudLayer != null && PanelManager.getInstance().getState() == 1) {
                     GameState2.getInstance().setState((int)PanelManager.getInstance().returnState);
                  }

                  Avatar.player.resetPet();
                  return type;
               }
            }

            return type;
         }
         case 11539:
            ItemManager.getInstance().readTool(in);
            return type;
         case 11540: {
            int id = in.readInt();
            byte value = in.readByte();
            ActionManager.getInstance().applyAction(id, value, (byte)2);
            return type;
         }
         case 11542: {
            int id = in.readInt();
            byte value = in.readByte();
            ActionManager.getInstance().setActionState(id, value);
            return type;
         }
         case 11543: {
            // The tool table and the tool grid are created together, the first time a tool
            // arrives. The grid is sized rows by cols from the current map info, so the map must
            // already be loaded.
            if (GameState.getInstance().tools == null) {
               GameState.getInstance().tools = new Hashtable();
               MapInfo.getInstance().toolGrid = new byte[MapInfo.getInstance().rows][MapInfo.getInstance().cols];
            }

            ToolEntry tool = new ToolEntry();
            tool.id = in.readInt();
            tool.label = in.readUTF();
            tool.frame = 1;
            // Java evaluates arguments left to right, so the first byte becomes the first setCell
            // argument and the second byte the second.
            tool.setCell(in.readByte(), in.readByte());
            tool.setIcon(in.readShort());
            byte active = in.readByte();
            // The tool is added before its active flag is applied, so setActive runs on a tool
            // that is already registered.
            ActionManager.getInstance().addTool(tool);
            tool.setActive(active == 1);
            return type;
         }
         case 11553: {
            int id = in.readInt();
            byte first = in.readByte();
            byte second = in.readByte();
            Pawn sprite = ActionManager.getInstance().findSprite(id);
            if (sprite != null) {
               // The two bytes are passed in wire order as the sprite's pose.
               sprite.setPose(first, second);
            }

            return type;
         }
         case 11569: {
            int id = in.readInt();
            // An unused short sits between the id and the value list, and it is read only to skip
            // it.
            in.readShort();
            // The list length is one byte, and readFully blocks until that many bytes have arrived
            // or the stream ends.
            byte[] values = new byte[in.readByte()];
            in.readFully(values);
            SlotEntry slot = null;
            if (GameState.getInstance().slots != null && !GameState.getInstance().slots.isEmpty()) {
               slot = (SlotEntry)GameState.getInstance().slots.get(new Integer(id));
               if (slot != null) {
                  for(int i = 0; i < values.length; ++i) {
                     // Zero entries are skipped. Each non-zero byte is applied with setValue under
                     // key 1, in list order.
                     if (values[i] != 0) {
                        slot.setValue((byte)1, values[i]);
                     }
                  }
               }
            }

            // The two trailing bytes are read only when a slot was found. A failure while reading
            // them is swallowed here, so the method returns normally rather than through the outer
            // catch.
            try {
               if (slot != null) {
                  slot.setState((byte)7, in.readByte(), in.readByte());
               }

               return type;
            } catch (Exception e) {
               return type;
            }
         }
         case 14873: {
            byte count = in.readByte();

            for(int i = 0; i < count; ++i) {
               int id = in.readInt();
               int state = in.readInt();
               // A state of -1 carries no further fields for that entry. Any other state is
               // followed by a fixed run of fields, some of which are read only to skip them.
               if (state != -1) {
                  String name = in.readUTF();
                  in.readUTF();
                  int mapX = in.readInt();
                  in.readInt();
                  in.readByte();
                  int mapY = in.readInt();
                  in.readShort();
                  short x = in.readShort();
                  short y = in.readShort();
                  in.readByte();
                  in.readByte();
                  // The position fields are used only when the character table is non-empty;
                  // otherwise they are read and dropped.
                  if (GameState.getInstance().characters != null && !GameState.getInstance().characters.isEmpty()) {
                     Enumeration characters = GameState.getInstance().characters.elements();

                     while(characters.hasMoreElements()) {
                        CharacterEntry entry = (CharacterEntry)characters.nextElement();
                        // This test does not depend on the entry being enumerated. When the id is
                        // the player's own, the map coordinates are written once for each
                        // character in the table.
                        if (Avatar.player.id == id) {
                           RouteCalculator.mapX = mapX;
                           RouteCalculator.mapY = mapY;
                        }

                        if (entry.id == id) {
                           // applyUpdate gets the state, the short x and y, and the name. The int
                           // map coordinates go only to RouteCalculator.
                           entry.applyUpdate(state, x, y, name);
                        }
                     }
                  }
               } else if (GameState.getInstance().characters != null && !GameState.getInstance().characters.isEmpty() && GameState.getInstance().mapObjects != null && !GameState.getInstance().mapObjects.isEmpty()) {
                  Enumeration characters = GameState.getInstance().characters.elements();

                  while(characters.hasMoreElements()) {
                     CharacterEntry entry = (CharacterEntry)characters.nextElement();
                     if (entry.id == id) {
                        entry.showNameTag();
                     }
                  }
               }
            }

            return type;
         }
         case 14874: {
            byte source = in.readByte();
            String text = in.readUTF();
            // Source 0 reads the description from bagList at the bag grid's current cell. Sources
            // 1 and 2 read it from items and sellItems at the panel's list cursor. Any other
            // source reads the text and drops it.
            if (source == 0) {
               if (GameState.getInstance().bagList != null && !GameState.getInstance().bagList.isEmpty()) {
                  // A cell index with no record gives null here, and the following dereference
                  // then throws to the outer catch.
                  SaveRecord record = (SaveRecord)GameState.getInstance().bagList.get(new Integer(GameState.getInstance().bagGrid.getCellIndex()));
                  // Source 0 and source 1 boxes are built with 45 as their last argument, while
                  // source 2 uses -6.
                  new MessageBox(record.description, record.goldPrice, (byte)45);
                  MessageBox.getInstance().setText(text);
               }

               return type;
            }

            if (source == 1) {
               if (GameState.getInstance().items != null && !GameState.getInstance().items.isEmpty()) {
                  SaveRecord record = (SaveRecord)GameState.getInstance().items.get(new Integer(PanelManager.getInstance().listCursor.getCellIndex()));
                  new MessageBox(record.description, record.goldPrice, (byte)45);
                  MessageBox.getInstance().setText(text);
               }

               return type;
            }

            if (source == 2 && GameState.getInstance().sellItems != null && !GameState.getInstance().sellItems.isEmpty()) {
               SaveRecord record = (SaveRecord)GameState.getInstance().sellItems.get(new Integer(PanelManager.getInstance().listCursor.getCellIndex()));
               new MessageBox(record.description, record.goldPrice, (byte)(-6));
               MessageBox.getInstance().setText(text);
            }

            return type;
         }
         case 14876: {
            byte action = in.readByte();
            // An action of -1 ends the packet. Otherwise an id and a success byte follow, and a
            // success byte other than 1 shows the literal failure toast.
            if (action != -1) {
               int id = in.readInt();
               if (in.readByte() == 1) {
                  SaveRecord record = new SaveRecord();
                  // The packet id goes into attributeBits, while the pets table is keyed by
                  // formatVersion, the next byte.
                  record.attributeBits = id;
                  record.formatVersion = in.readByte();
                  record.title = in.readUTF();
                  record.description = in.readUTF();
                  record.extraCount = in.readInt();
                  in.readInt();
                  in.readByte();
                  record.damageBase = in.readInt();
                  record.categoryCode = in.readShort();
                  record.levelMax = in.readShort();
                  record.rarity = in.readShort();
                  if (GameState.getInstance().pets == null) {
                     GameState.getInstance().pets = new Hashtable();
                  }

                  // Action 0 stores or replaces the pet under its formatVersion. Action 1 removes
                  // it, and only if the table is non-empty, then asks the panel to update its
                  // selection from what remains.
                  if (action == 0) {
                     GameState.getInstance().pets.put(new Integer(record.formatVersion), record);
                  } else if (action == 1 && GameState.getInstance().pets != null && !GameState.getInstance().pets.isEmpty()) {
                     GameState.getInstance().pets.remove(new Integer(record.formatVersion));
                     PanelManager.getInstance().setSelectedEntry(GameState.getInstance().pets, record.formatVersion);
                  }

                  // The panel records are refreshed only on the first successful pet packet. After
                  // that, recordsLoaded stays true.
                  if (!GameState.getInstance().recordsLoaded) {
                     PanelManager.getInstance().refreshRecords();
                  }

                  GameState.getInstance().recordsLoaded = true;
                  return type;
               }

               GameCanvas.getInstance().showToastMessage("操作失败");
            }

            return type;
         }
         case 14877: {
            int petId = in.readInt();
            // An id of -1 ends the packet with no coordinates.
            if (petId != -1) {
               int x = in.readInt();
               int y = in.readInt();
               int memberId = 0;
               int selectedId = GameState.getInstance().selectedPetId;
               if (Avatar.player.members != null && !Avatar.player.members.isEmpty()) {
                  Enumeration members = Avatar.player.members.elements();

                  // The loop keeps overwriting memberId, so it ends holding the attributeBits of
                  // the last record the enumeration returns. With no members it stays 0.
                  while(members.hasMoreElements()) {
                     memberId = ((SaveRecord)members.nextElement()).attributeBits;
                  }
               }

               // The coordinates go to the map position when they belong to that member, otherwise
               // to the target position when they belong to the selected pet, and otherwise
               // nowhere.
               if (petId == memberId) {
                  RouteCalculator.mapX = x;
                  RouteCalculator.mapY = y;
                  return type;
               }

               if (petId == selectedId) {
                  RouteCalculator.targetX = x;
                  RouteCalculator.targetY = y;
                  return type;
               }
            }

            return type;
         }
         case 14878: {
            int petId = in.readInt();
            // The id is read before the player check. A null player or an id of -1 shows the
            // literal retry toast and reads nothing more.
            if (petId != -1 && Avatar.player != null) {
               byte mode = in.readByte();
               GameState.getInstance().selectedPetId = petId;
               // mode 1: the pet to feed was chosen, the consumables offer its food (ContextMenu 36)
               GameState.getInstance().petActive = mode == 1;
               short x = in.readShort();
               short y = in.readShort();
               int targetX = in.readInt();
               int targetY = in.readInt();
               // The route is calculated from the pet id, the player id and the short coordinates.
               // The two int coordinates that follow become the route target.
               GameState.getInstance().petData = RouteCalculator.calculate(petId, Avatar.player.id, x, y);
               RouteCalculator.targetX = targetX;
               RouteCalculator.targetY = targetY;
               // Mode 0 opens the menu, sends item operation 1, sets pet mode, and switches the
               // panel to state 45 with a literal title.
               if (mode == 0) {
                  GameCanvas.getInstance().setMenuActive(true);
                  HudController.getInstance().sendItemOperation((byte)1, (byte)(-1), -1, 0, "");
                  GameState.getInstance().petMode = true;
                  PanelManager.getInstance().changeState((byte)45, "宠物");
               }

               return type;
            }

            GameCanvas.getInstance().showToastMessage("请重试");
            return type;
         }
         case 14880: {
            byte count = in.readByte();

            for(int i = 0; i < count; ++i) {
               in.readInt();
               // The first int is skipped. A second int of -1 means no values follow for that
               // entry.
               if (in.readInt() != -1) {
                  short[] values = new short[5];
                  values[0] = in.readShort();
                  values[1] = in.readShort();
                  values[2] = in.readShort();
                  // The last two values come from single bytes widened to short, so they keep
                  // their sign.
                  values[3] = (short)in.readByte();
                  values[4] = (short)in.readByte();
                  ImageCache.getInstance().addEntry(values);
               }
            }

            return type;
         }
         case 14881: {
            in.readInt();
            int petId = in.readInt();
            byte allowed = in.readByte();
            // The boolean becomes 1 or 0. It picks between the two literal confirmation texts, and
            // only matters when the rename is allowed.
            byte firstRename = (byte)(in.readBoolean() ? 1 : 0);
            if (allowed == 1) {
               GameState.getInstance().selectedPetId = petId;
               GameState2.getInstance().setState((byte)7);
               DialogManager.getInstance().show((byte)(-56), firstRename == 1 ? "您确定给宠物更名吗？" : "您的宠物已经是第二次更名了，需要扣除您100游戏点数，是否确定改名？", (byte)2);
            }

            return type;
         }
         case 15618: {
            String text = in.readUTF();
            MessageBox.getInstance().setWrappedText(text);
            // The shop slot is looked up by the panel's selected index, so shopSlots must already
            // hold that entry. A stock of 0 gives 32 as the middle parameter instead of 100.
            if (((ShopEntry)GameState.getInstance().shopSlots.elementAt(PanelManager.getInstance().getSelectedIndex())).stock == 0) {
               MessageBox.getInstance().setParams(1, 32, 2);
               return type;
            }

            MessageBox.getInstance().setParams(1, 100, 2);
            return type;
         }
         case 15622: {
            int shopId = in.readInt();
            byte stock = in.readByte();
            Enumeration entries = GameState.getInstance().shopSlots.elements();

            // Every shop entry with a matching shop id gets the new stock, not only the first one.
            while(entries.hasMoreElements()) {
               ShopEntry entry = (ShopEntry)entries.nextElement();
               if (entry.shopId == shopId) {
                  entry.stock = stock;
               }
            }

            return type;
         }
         case 15632: {
            String title = in.readUTF();
            GameState.getInstance().titleText = title;
            String subtitle = in.readUTF();
            GameState.getInstance().countText = subtitle;
            String note = in.readUTF();
            GameState.getInstance().priceText = note;
            String footer = in.readUTF();
            GameState.getInstance().footerText = footer;
            short stockCount = in.readShort();
            GameState.getInstance().stockCount = stockCount;
            // The reward and shop lists are rebuilt from scratch, so entries from an earlier
            // packet do not survive.
            GameState.getInstance().rewardList = new Vector(1, 1);

            for(int i = 0; i < stockCount; ++i) {
               RewardEntry entry = new RewardEntry();
               entry.name = in.readUTF();
               entry.total = in.readShort();
               entry.owned = in.readShort();
               entry.price = in.readShort();
               GameState.getInstance().rewardList.addElement(entry);
            }

            short bonusCount = in.readShort();
            GameState.getInstance().bonusCount = bonusCount;
            short extraCount = in.readShort();
            GameState.getInstance().extraCount = extraCount;
            String description = in.readUTF();
            GameState.getInstance().shopDescription = description;
            short lineCount = in.readShort();
            GameState.getInstance().lineCount = lineCount;
            GameState.getInstance().shopSlots = new Vector(1, 1);

            for(int i = 0; i < lineCount; ++i) {
               ShopEntry entry = new ShopEntry();
               entry.shopId = in.readInt();
               entry.itemId = in.readShort();
               entry.title = in.readUTF();
               entry.stock = in.readByte();
               GameState.getInstance().shopSlots.addElement(entry);
               // An icon load starts for each shop line's item id as the line is read.
               ActionManager.getInstance().loadIcon(entry.itemId, GameState2.getImageBase());
            }

            // While a shop is awaited, a non-empty list sends request -55 with the shop title and
            // clears the wait. If both lists are empty, the literal retry toast appears and
            // awaitingShop stays true.
            if (GameState.getInstance().awaitingShop) {
               if (GameState.getInstance().rewardList != null && !GameState.getInstance().rewardList.isEmpty() || GameState.getInstance().shopSlots != null && !GameState.getInstance().shopSlots.isEmpty()) {
                  ActionManager.getInstance().sendRequest((byte)(-55), title);
                  GameState.getInstance().awaitingShop = false;
                  return type;
               }

               GameCanvas.getInstance().showToastMessage("请重试");
            }

            return type;
         }
         case 19728: {
            GameState.getInstance().noticeCount = in.readShort();
            byte count = in.readByte();
            Vector notices = null;
            if (count > 0) {
               notices = new Vector(1, 1);

               for(byte i = 0; i < count; ++i) {
                  NoticeEntry notice = new NoticeEntry();
                  // Each notice's id is its position in this packet, from 0, not a value sent by
                  // the server.
                  notice.id = i;
                  notice.title = in.readUTF();
                  notice.body = in.readUTF();
                  notice.date = in.readUTF();
                  notice.sender = in.readUTF();
                  notices.addElement(notice);
               }
            } else {
               GameCanvas.getInstance().showToastMessage(this.strings.get(80));
            }

            ItemManager.getInstance().refresh();
            // With no notices, listItems becomes null after toast 80.
            GameState.getInstance().listItems = notices;
            // The notice view, request -85 with title string 81, is sent only when action -12 can
            // run.
            if (ActionManager.getInstance().canRun(-12)) {
               ItemManager.getInstance().refresh();
               ActionManager.getInstance().sendRequest((byte)(-85), this.strings.get(81));
            }

            return type;
         }
         case 19731: {
            NoticeEntry notice = new NoticeEntry();
            notice.title = in.readUTF();
            notice.body = in.readUTF();
            notice.date = in.readUTF();
            notice.sender = in.readUTF();
            notice.extra = in.readUTF();
            short count = in.readShort();
            if (count > 0) {
               notice.details = new Vector(1, 1);

               for(short i = 0; i < count; ++i) {
                  NoticeEntry detail = new NoticeEntry();
                  // A detail line is read as body, title, sender, which differs from the title,
                  // body, date order of the notice itself.
                  detail.body = in.readUTF();
                  detail.title = in.readUTF();
                  detail.sender = in.readUTF();
                  notice.details.addElement(detail);
               }
            }

            ItemManager.getInstance().refresh();
            GameState.getInstance().noticeDetail = notice;
            // The notice detail is stored in every case, but the panel switches to state -86 only
            // while action flag -85 is set.
            if (ActionManager.getInstance().hasFlag(-85)) {
               ItemManager.getInstance().refresh();
               PanelManager.getInstance().refreshList();
               PanelManager.getInstance().changeState((byte)(-86), this.strings.get(81));
            }

            return type;
         }
         case 23812:
            // A sub-type byte selects the trading step. Every branch except the one that returns
            // early falls through to a single refresh.
            switch(in.readByte()) {
            case 1: {
               String sender = in.readUTF();
               int partnerId = in.readInt();
               // When autoPlay is off, operation 6 is sent back at once for the partner, and the
               // early return skips the refresh at the end.
               if (!SettingsStore.autoPlay) {
                  HudController.getInstance().sendPlayerOperation((byte)6, partnerId);
                  return type;
               }

               GameState.getInstance().chatSender = sender;
               GameState.getInstance().chatPartnerId = partnerId;
               // The partner is set as the player's pet only if the character table already holds
               // that id.
               if (GameState.getInstance().characters.containsKey(new Integer(GameState.getInstance().chatPartnerId))) {
                  Avatar.player.setPet((CharacterEntry)GameState.getInstance().characters.get(new Integer(GameState.getInstance().chatPartnerId)));
               }

               GameState.getInstance().chatScroll = 0;
               HudController.getInstance().setScroll(GameState.getInstance().chatPartnerId, GameState.getInstance().chatScroll);
               break;
            }
            case 2: {
               int channel = in.readInt();
               GameState.getInstance().tradePartnerId = channel;
               ActionManager.getInstance().openView((byte)9);
               break;
            }
            case 4: {
               byte format = in.readByte();
               SaveRecord record = new SaveRecord();
               // Category -1 marks the record as coming from the other side of the trade.
               record.category = -1;
               // Format 0 carries the fields inline, with the color taken from panelColors by
               // element type. Any other format reads category, description and stack limit, then
               // leaves the rest to readRecordInto.
               if (format == 0) {
                  record.description = in.readUTF();
                  record.categoryCode = in.readShort();
                  record.stackLimit = in.readShort();
                  record.elementType = in.readByte();
                  record.goldPrice = GameConfig.panelColors[record.elementType];
                  record.iconPath = in.readUTF();
               } else {
                  record.categoryCode = in.readShort();
                  record.description = in.readUTF();
                  record.stackLimit = in.readShort();
                  byte recordType = in.readByte();
                  ItemManager.getInstance().readRecordInto(in, record, recordType, false);
               }

               // The record is kept only while the trade layer exists and the dialog is in state
               // 9.
               if (GameCanvas.getInstance().ballLayer != null && DialogManager.getInstance().state == 9) {
                  if (GameState.getInstance().otherTradeItems == null) {
                     GameState.getInstance().otherTradeItems = new Hashtable();
                  }

                  // At most six items are added. A seventh is read from the stream and then
                  // dropped.
                  if (GameState.getInstance().otherTradeItems.size() < 6) {
                     DialogManager.getInstance().addItem(GameState.getInstance().otherTradeItems, record, record.stackLimit);
                  }
               }
               break;
            }
            case 5:
               GameCanvas.getInstance().showMessageAt(GameState.getInstance().chatSender + this.strings.get(65), 16777215);
               break;
            case 6:
               GameCanvas.getInstance().showToastMessage(this.strings.get(66));
               // Types 6, 7 and 8 show different toasts, but each closes an open trade the same
               // way: state 7, then a reload. Only type 6 also returns to the panel's saved state
               // when a HUD layer exists.
               if (GameCanvas.getInstance().ballLayer != null && DialogManager.getInstance().state == 9) {
                  GameState2.getInstance().setState(7);
                  if (GameCanvas.getInstance().hudLayer != null) {
                     GameState2.getInstance().setState((int)PanelManager.getInstance().returnState);
                  }

                  ItemManager.getInstance().reload();
               }
               break;
            case 7:
               GameCanvas.getInstance().showToastMessage(this.strings.get(67));
               if (GameCanvas.getInstance().ballLayer != null && DialogManager.getInstance().state == 9) {
                  GameState2.getInstance().setState(7);
                  ItemManager.getInstance().reload();
               }
               break;
            case 8:
               GameCanvas.getInstance().showToastMessage(this.strings.get(68));
               if (GameCanvas.getInstance().ballLayer != null && DialogManager.getInstance().state == 9) {
                  GameState2.getInstance().setState(7);
                  ItemManager.getInstance().reload();
               }
               break;
            case 9:
               DialogManager.getInstance().otherLocked = true;
               break;
            case 11: {
               // The key is a short and is boxed as an Integer, so it matches keys stored as
               // Integer.
               short key = in.readShort();
               if (GameState.getInstance().otherTradeItems != null && GameState.getInstance().otherTradeItems.containsKey(new Integer(key))) {
                  GameState.getInstance().otherTradeItems.remove(new Integer(key));
               }
               break;
            }
            default:
               break;
            }

            ItemManager.getInstance().refresh();
            return type;
         case 23817: {
            byte count = in.readByte();
            Vector events = null;
            if (count > 0) {
               events = new Vector(1, 1);

               // Each event is read as kind, id, name, text, detail, extra, done and rank, and the
               // name is read before the text. done is true only when its byte is 1.
               for(byte i = 0; i < count; ++i) {
                  byte kind = in.readByte();
                  int id = in.readInt();
                  String name = in.readUTF();
                  String text = in.readUTF();
                  String detail = in.readUTF();
                  String extra = in.readUTF();
                  byte done = in.readByte();
                  byte rank = in.readByte();
                  EventEntry event = new EventEntry();
                  event.kind = kind;
                  event.id = id;
                  event.text = text;
                  event.name = name;
                  event.detail = detail;
                  event.extra = extra;
                  event.done = done == 1;
                  event.rank = rank;
                  events.addElement(event);
               }
            } else {
               GameCanvas.getInstance().showToastMessage(this.strings.get(82));
            }

            // The events, or null when there are none, are stored only while action flag -36 is
            // set. The cursor is then placed on the panel's selected index.
            if (ActionManager.getInstance().hasFlag(-36)) {
               ItemManager.getInstance().refresh();
               GameState.getInstance().listItems = events;
               PanelManager.getInstance().setCursorRow(PanelManager.getInstance().getSelectedIndex());
            }

            return type;
         }
         case 23831: {
            String path = in.readUTF();
            String kind = ImageCache.getKind(path);
            // The payload is always read, even when the path is rejected, so the bytes do not
            // spill into the next field.
            byte[] data = new byte[in.readShort()];
            in.readFully(data);
            // A path is refused when any of its segments is exactly "..". The packet then ends
            // without storing anything.
            if (!staysInCache(path)) {
               return type;
            }

            ImageCache.store(path, data);
            ImageCache.markLoaded(path);
            // The flags are fetched after markLoaded, so they reflect the path's state at that
            // moment.
            int[] flags = ImageCache.getFlags(path);
            // Flags are only acted on when both entries are non-negative. A second entry of 2
            // queues the path under the first entry, and a second entry of 1 marks it ready.
            if (flags != null && flags[0] >= 0 && flags[1] >= 0) {
               if (flags[1] == 2) {
                  ImageCache.markQueued(flags[0], path);
               } else if (flags[1] == 1) {
                  ImageCache.markReady(flags[0], path);
               }
            }

            if (kind.equals(GameState2.getImageBase()) || kind.equals(GameState2.getMapBase())) {
               // The name is the text between the last slash and the first dot, so "img/123.png"
               // gives "123". The same extraction is used for states, buildings and map data.
               String name = path.substring(path.lastIndexOf('/') + 1, path.indexOf('.'));

               try {
                  short imageId = (short)Integer.parseInt(name);
                  // The image is loaded again by its numeric id and kind, and is cached as a
                  // thumbnail only when a thumbnail table exists.
                  Image image = ImageCache.load(imageId + "", kind);
                  if (image != null && GameState.getInstance().thumbnails != null) {
                     GameState.getInstance().thumbnails.put(new Integer(imageId), image);
                  }
               } catch (Exception e) {
                  // A name that does not parse as a number is printed and skipped. The other kind
                  // checks and saveFlags still run.
                  e.printStackTrace();
               }
            }

            if (kind.equals("states")) {
               String name = path.substring(path.lastIndexOf('/') + 1, path.indexOf('.'));

               try {
                  short stateId = (short)Integer.parseInt(name);
                  if (ActionManager.getInstance() != null) {
                     ActionManager.getInstance().applyState(stateId);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            if (kind.equals("tile")) {
               // A tile id of zero or less clears the tile image instead of loading one.
               if (MapInfo.getInstance().tileId > 0) {
                  Image image = ImageCache.load(MapInfo.getInstance().tileId + "", kind);
                  MapInfo.getInstance().setTile(image);
                  MapInfo.getInstance().setVisible(true);
               } else {
                  MapInfo.getInstance().setTile((Image)null);
               }
            }

            if (kind.equals("building")) {
               String name = path.substring(path.lastIndexOf('/') + 1, path.indexOf('.'));

               try {
                  short buildingId = (short)Integer.parseInt(name);
                  Image image = ImageCache.load(buildingId + "", kind);
                  if (image != null && MapInfo.getInstance().buildings != null) {
                     MapInfo.getInstance().buildings.put(new Integer(buildingId), image);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
               }
            }

            if (kind.equals("mapdata")) {
               // Unlike the other kinds, this parse has no inner catch. A non-numeric name goes to
               // the outer catch, which skips saveFlags.
               short mapId = (short)Integer.parseInt(path.substring(path.lastIndexOf('/') + 1, path.indexOf('.')));
               MapDataLoader.getInstance().loadMap(mapId);
            }

            // The flags are saved last, after every kind-specific step has run.
            ImageCache.saveFlags(path, flags);
            return type;
         }
         case 23847:
            ItemManager.getInstance().readMall(in);
            return type;
         case 24592: {
            // socket opening (ContextMenu 10): the cost by sockets already open, the socket charms held
            byte costCount = in.readByte();
            // The costs are indexed by how many sockets are already open, with one entry per cost
            // the server sends.
            GameState.getInstance().socketCosts = new int[costCount];
            for(int i = 0; i < costCount; ++i) {
               GameState.getInstance().socketCosts[i] = in.readInt();
            }
            GameState.getInstance().socketItemCount = in.readByte();
            // the first 开孔 press only asked for these rules: its question follows their arrival
            if (!GameState.socketEnabled) {
               // The flag is set before askSocket is called, so a second cost packet only updates
               // the numbers and does not ask again.
               GameState.socketEnabled = true;
               ContextMenu.getInstance().askSocket();
            }
            return type;
         }
         case 23840: {
            byte categoryCount = in.readByte();
            // The mall data is two lists: category names, then items that each carry a group byte.
            // The group byte presumably indexes those categories.
            GameState.getInstance().bagCategories = new String[categoryCount];

            for(int i = 0; i < categoryCount; ++i) {
               GameState.getInstance().bagCategories[i] = in.readUTF();
            }

            byte itemCount = in.readByte();
            GameState.getInstance().bagItems = new Vector(1, 1);

            for(int i = 0; i < itemCount; ++i) {
               MallEntry item = new MallEntry();
               item.group = in.readByte();
               item.itemName = in.readUTF();
               item.desc = in.readUTF();
               item.price = in.readInt();
               item.id = in.readInt();
               // hasOption is true only when its byte is 1.
               item.hasOption = in.readByte() == 1;
               GameState.getInstance().bagItems.addElement(item);
            }

            boolean loaded = true;
            if (loaded && GameState.getInstance().bagItems != null && GameState.getInstance().bagCategories != null) {
               // The bag panel is rebuilt once both lists are in place.
               PanelManager.getInstance().rebuildBag();
            }

            return type;
         }
         case 23841: {
            byte count = in.readByte();
            // The category tree is sent depth first. Each category row is id, name, value and a
            // children flag; a flag of 1 is followed by its sub rows. A sub row with a positive
            // leaf flag is followed by its leaves, and all values are stored as strings.
            GameState.getInstance().categoryRows = new Vector(1, 1);
            Hashtable categoryMap = new Hashtable();
            Hashtable subMap = new Hashtable();

            for(int i = 0; i < count; ++i) {
               String[] row = new String[4];
               byte id = in.readByte();
               String name = in.readUTF();
               byte value = in.readByte();
               byte hasChildren = in.readByte();
               row[0] = "" + id;
               row[1] = name;
               row[2] = "" + value;
               row[3] = "" + hasChildren;
               GameState.getInstance().categoryRows.addElement(row);
               if (hasChildren == 1) {
                  byte subCount = in.readByte();
                  // subRows is replaced for each parent that has children. Each category's map
                  // entry keeps the Vector that was current when it was put, so after the loop the
                  // field itself holds only the last parent's rows.
                  GameState.getInstance().subRows = new Vector(1, 1);

                  for(int j = 0; j < subCount; ++j) {
                     String[] subRow = new String[4];
                     byte subId = in.readByte();
                     String subName = in.readUTF();
                     byte subValue = in.readByte();
                     byte leafFlag = in.readByte();
                     subRow[0] = "" + subId;
                     subRow[1] = subName;
                     subRow[2] = "" + subValue;
                     subRow[3] = "" + leafFlag;
                     GameState.getInstance().subRows.addElement(subRow);
                     if (leafFlag > 0) {
                        byte leafCount = in.readByte();
                        GameState.getInstance().subSubRows = new Vector(1, 1);

                        for(int k = 0; k < leafCount; ++k) {
                           String[] leaf = new String[3];
                           byte leafId = in.readByte();
                           String leafName = in.readUTF();
                           byte leafValue = in.readByte();
                           leaf[0] = "" + leafId;
                           leaf[1] = leafName;
                           leaf[2] = "" + leafValue;
                           GameState.getInstance().subSubRows.addElement(leaf);
                        }

                        // The leaves are keyed by sub id. Sub ids must be unique across the whole
                        // tree, because a repeated id replaces the earlier leaves.
                        subMap.put(new Integer(subId), GameState.getInstance().subSubRows);
                     }
                  }

                  GameState.getInstance().subMap = subMap;
               }

               // A category without children maps to a new empty Vector instead of null, so
               // lookups by category id always find a list.
               categoryMap.put(new Integer(id), hasChildren == 1 ? GameState.getInstance().subRows : new Vector(1, 1));
               GameState.getInstance().categoryMap = categoryMap;
            }

            boolean loaded = true;
            // subRows and subSubRows keep their values from earlier packets when this one has no
            // children or leaves. Only when all three are set does the panel open menu -15;
            // otherwise string 73 is shown.
            if (loaded && GameState.getInstance().subSubRows != null && GameState.getInstance().subRows != null && GameState.getInstance().categoryRows != null) {
               ItemManager.getInstance().refresh();
               MenuPanel.getInstance().handleMenuAction((byte)(-15));
               return type;
            }

            GameCanvas.getInstance().showToastMessage(this.strings.get(73));
            return type;
         }
         case 23842: {
            byte count = in.readByte();
            GameState.allEntries = new Vector(1, 1);

            for(int i = 0; i < count; ++i) {
               String[] row = new String[2];
               row[0] = in.readUTF();
               // Each row holds a name and its byte value as a string.
               row[1] = "" + in.readByte();
               GameState.allEntries.addElement(row);
            }

            return type;
         }
         case 23843: {
            byte count = in.readByte();
            GameState.getInstance().buildings = new Vector(1, 1);

            for(int i = 0; i < count; ++i) {
               // Building rows have six slots. Only slots 2, 3 and 5 are filled; the rest stay
               // null.
               String[] row = new String[6];
               row[2] = "" + in.readByte();
               row[3] = in.readUTF();
               row[5] = in.readUTF();
               GameState.getInstance().buildings.addElement(row);
            }

            count = in.readByte();
            GameState.getInstance().buildingEntries = new Vector(1, 1);

            for(int i = 0; i < count; ++i) {
               // Entry rows fill slots 0, 2, 3, 4 and 5, leaving slot 1 null.
               String[] row = new String[6];
               row[0] = "" + in.readByte();
               row[2] = "" + in.readByte();
               row[3] = in.readUTF();
               row[4] = "" + in.readInt();
               row[5] = in.readUTF();
               GameState.getInstance().buildingEntries.addElement(row);
            }

            // The exchange info and prompt image are cleared first, so a packet without the
            // optional block removes any earlier prompt.
            GameState.exchangeInfo = null;
            GameState.promptImage = null;
            if (in.readByte() == 1) {
               GameState.exchangeCode = in.readUTF();
               GameState.getInstance().sendArgs = new String[]{in.readUTF(), "" + in.readInt(), "" + in.readInt()};
               GameState.exchangeInfo = GameState.getInstance().sendArgs;
               byte[] data = new byte[in.readShort()];
               in.readFully(data);
               // The image is decoded from the raw bytes. Bytes that do not form a valid image
               // throw to the outer catch before the state changes and the menu action.
               GameState.promptImage = Image.createImage(data, 0, data.length);
            }

            GameState2.getInstance().setState(3);
            GameState2.getInstance().setState((byte)4);
            MenuPanel.getInstance().handleMenuAction((byte)(-19));
            return type;
         }
         case 23844: {
            // the players of a server-defined category (PM -51): four column titles, then level, name, column 3, column 4;
            // their options are the sub rows of the category picked in the -15 menu
            GameState.getInstance().columnTitles = new String[]{in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF()};
            short count = in.readShort();
            Vector players = new Vector(1, 1);
            for(short i = 0; i < count; ++i) {
               PartyMember item = new PartyMember();
               item.id = in.readInt();
               item.name = in.readUTF();
               item.online = in.readByte() == 1;
               item.level = in.readShort();
               item.note = in.readUTF();
               item.count = in.readInt();
               players.addElement(item);
            }

            // rows and nearbyPlayers point at the same Vector.
            GameState.getInstance().rows = GameState.getInstance().nearbyPlayers = players;
            // The extra rows come from the category map entry for the panel's selected group, so
            // packet 23841 must have filled categoryMap before this one arrives.
            GameState.getInstance().extraRows = (Vector)GameState.getInstance().categoryMap.get(new Integer(PanelManager.getInstance().selectedGroup));
            PanelManager.getInstance().reloadItems();
            return type;
         }
         case 23845: {
            int count = in.readInt();
            if (count > 0) {
               GameState.getInstance().activityList = new Vector();

               for(int i = 0; i < count; ++i) {
                  TextSegment member = new TextSegment();
                  int id = in.readInt();
                  String name = in.readUTF();
                  int rank = in.readInt();
                  member.id = id;
                  member.text = name;
                  // The rank int is stored as the segment's color.
                  member.color = rank;
                  GameState.getInstance().activityList.addElement(member);
               }

               boolean loaded = true;
               if (GameState.getInstance().activityList != null && loaded) {
                  GameState2.getInstance().setState(4);
                  GameState2.getInstance().setState((byte)7);
                  DialogManager.getInstance().showList((byte)(-53), this.strings.get(89), GameState.getInstance().activityList, (byte)3, true);
               }

               return type;
            }

            // An empty activity list hides the HUD instead of showing the list dialog.
            HudController.getInstance().hideAll();
            return type;
         }
         case 23846: {
            String text = in.readUTF();
            MessageBox.getInstance().setWrappedText(text);
            // The same parameters, 1, 100 and 2, are used for the shop text above when stock is
            // not zero.
            MessageBox.getInstance().setParams(1, 100, 2);
            return type;
         }
         case 24322: {
            byte listType = in.readByte();
            short count = in.readShort();
            Vector list = null;
            if (count > 0) {
               list = new Vector(1, 1);

               for(short i = 0; i < count; ++i) {
                  PartyMember item = new PartyMember();
                  item.id = in.readInt();
                  item.name = in.readUTF();
                  item.online = in.readByte() == 1;
                  if (item.online) {
                     item.setRole(in.readByte());
                     item.level = in.readShort();
                     item.ready = in.readByte() == 1;
                  } else {
                     in.readByte();
                     in.readShort();
                  }

                  ItemManager.getInstance().addItem(list, item);
               }
            }

            int actionId = 0;
            // List type 1 is set under flag -31 straight away and stops there when empty. Types 2
            // and 3 map to flags -32 and -33. For type 1 with entries, actionId stays 0, so the
            // check below tests flag 0.
            if (listType == 1) {
               if (ActionManager.getInstance().hasFlag(-31)) {
                  PanelManager.getInstance().setItems(list, true);
               }

               if (count == 0) {
                  return type;
               }
            } else if (listType == 2) {
               actionId = -32;
            } else if (listType == 3) {
               actionId = -33;
            }

            if (ActionManager.getInstance().hasFlag(actionId)) {
               PanelManager.getInstance().setItems(list, true);
            }

            return type;
         }
         case 24323: {
            byte listType = in.readByte();
            PartyMember item = new PartyMember();
            item.id = in.readInt();
            item.name = in.readUTF();
            // Online is set to true, so the move-to-front step below always runs and a new member
            // always ends up first.
            item.online = true;
            item.setRole(in.readByte());
            item.level = in.readShort();
            item.ready = in.readByte() == 1;
            int actionId = 0;
            if (listType == 1) {
               actionId = -31;
               // Type 1 uses string 86 for the message, while types 2 and 3 both use string 87.
               GameCanvas.getInstance().showMessageAt(this.strings.get(85) + item.name + this.strings.get(86), 16642234);
            } else if (listType == 2) {
               actionId = -32;
               GameCanvas.getInstance().showMessageAt(this.strings.get(85) + item.name + this.strings.get(87), 16642234);
            } else if (listType == 3) {
               actionId = -33;
               GameCanvas.getInstance().showMessageAt(this.strings.get(85) + item.name + this.strings.get(87), 16642234);
            }

            if (ActionManager.getInstance().hasFlag(actionId)) {
               if (GameState.getInstance().listItems == null) {
                  GameState.getInstance().listItems = new Vector(1, 1);
               }

               // twenty entries per page
               GameState.getInstance().gridY = (short)((GameState.getInstance().listItems.size() - 1) / 20 + 1);
               if (GameState.getInstance().view == null) {
                  // The view is created lazily, at the screen width and the font height.
                  GameState.getInstance().view = ViewFactory.create(AppContext.getWidth(), (short)GameConfig.fontHeight, 1144385017);
               }

               GameState.getInstance().listItems.addElement(item);
               if (item.online) {
                  PartyMember last = (PartyMember)GameState.getInstance().listItems.elementAt(GameState.getInstance().listItems.size() - 1);
                  GameState.getInstance().listItems.removeElementAt(GameState.getInstance().listItems.size() - 1);
                  GameState.getInstance().listItems.insertElementAt(last, 0);
               }

               GameState.getInstance().gridY = (short)((GameState.getInstance().listItems.size() - 1) / 20 + 1);
               // The visible count is capped at one page of 20 entries.
               PanelManager.getInstance().itemCount = (short)(GameState.getInstance().listItems.size() > 20 ? 20 : GameState.getInstance().listItems.size());
            }

            return type;
         }
         default:
            // Unknown types read nothing and change nothing.
            return type;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return type;
      }
   }

   /**
    * Splits the path on forward and back slashes and returns false as soon as any segment is
    * exactly "..". For example, "a/../b.png" is refused, while "a/..b.png" and "a/b..png" pass. An
    * empty path passes.
    */
   private static boolean staysInCache(String path) {
      int start = 0;
      int length = path.length();

      // The loop runs to length inclusive, so the last segment, which has no trailing separator,
      // is checked as well.
      for(int i = 0; i <= length; ++i) {
         if (i == length || path.charAt(i) == '/' || path.charAt(i) == '\\') {
            // Only a segment of exactly two characters, both dots, counts. "..." and "." do not.
            if (i - start == 2 && path.charAt(start) == '.' && path.charAt(start + 1) == '.') {
               return false;
            }

            start = i + 1;
         }
      }

      return true;
   }
}
