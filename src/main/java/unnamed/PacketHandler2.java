/*
 * Decodes binary server messages and applies them to the client's shared state: the party roster,
 * buffs, effects and debuffs on characters and NPCs, quest lists and quest details, item tables
 * for inventory, storage and shop pages, dialog and countdown messages, and level, money and
 * progress changes. The packet id selects one switch case, which reads that message's fields from
 * the DataInputStream in a fixed order and writes the results into singletons such as GameState,
 * Avatar, ActionManager, ItemManager and PanelManager. Some fields are read and discarded only to
 * move the stream past them. All user-facing text is built from the localized string table, picked
 * by index.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PacketHandler2
{
    /**
     * String table taken from GameClient.strings once, in the constructor. If GameClient.strings
     * is later set to a different object, this handler keeps using the old one.
     */
    private LocalizedText strings;
    
    /**
     * GameClient.strings must already be set when the handler is built. Otherwise the field is
     * null, and the first message built from it throws; the catch in handlePacket prints that
     * exception and stops the packet.
     */
    public PacketHandler2() {
        this.strings = GameClient.strings;
    }
    
    /**
     * Reads the packet's fields straight from inputStream in the order the server writes them.
     * There is no length prefix, so one read too many or too few shifts every later field of the
     * packet. Any Exception, such as EOFException on a short packet or a failed cast, is caught
     * and printed, and state written before the failure stays as it is. An unknown id matches no
     * case and reads nothing. The method returns packetId unchanged on every path where no Error
     * escapes.
     */
    public short handlePacket(final DataInputStream inputStream, final short packetId) {
        try {
            switch (packetId) {
                // One new member. The fields are index, id, name, role, online flag, level and
                // rank. There is no ready byte: ready is forced to true, while the full roster
                // packet 3075 reads it.
                case 3076: {
                    final PartyMember tradeItem = new PartyMember();
                    tradeItem.index = inputStream.readByte();
                    tradeItem.id = inputStream.readInt();
                    tradeItem.name = inputStream.readUTF();
                    tradeItem.setRole(inputStream.readByte());
                    tradeItem.online = (inputStream.readByte() == 1);
                    tradeItem.level = inputStream.readShort();
                    tradeItem.rank = inputStream.readByte();
                    tradeItem.ready = true;
                    // displayState combines the local player's displayMode with the member's
                    // online flag. displayMode 1 gives 0 when online and 1 when offline; any other
                    // mode gives 2 and 3. For example, displayMode 2 with an offline member gives
                    // 3.
                    if (Avatar.player.displayMode == 1) {
                        if (tradeItem.online) {
                            tradeItem.displayState = 0;
                        }
                        else {
                            tradeItem.displayState = 1;
                        }
                    }
                    else if (tradeItem.online) {
                        tradeItem.displayState = 2;
                    }
                    else {
                        tradeItem.displayState = 3;
                    }
                    // ItemManager.refresh runs before the member is added, and refreshList plus
                    // clearList run after it. This is the same closing sequence the full roster
                    // packet uses.
                    ItemManager.getInstance().refresh();
                    // The message is the member's name followed by string 53. The full roster
                    // packet shows string 53 alone, as a toast.
                    GameCanvas.getInstance().showMessageAt(String.valueOf(tradeItem.name) + this.strings.get(53), 16777215);
                    ActionManager.getInstance().addMember(tradeItem);
                    ActionManager.getInstance().addNotice(tradeItem.name, true);
                    ItemManager.getInstance().refreshList();
                    ActionManager.getInstance().refresh();
                    ItemManager.getInstance().clearList();
                    break;
                }
                // Full roster. A count byte is followed by that many member records, each ending
                // with a ready byte. The new Vector replaces GameState.partyMembers, so members
                // missing from the packet are dropped.
                case 3075: {
                    // The count is a signed byte. A count of zero builds an empty Vector rather
                    // than null. A negative count makes the Vector constructor throw
                    // IllegalArgumentException, which the outer catch handles, so the roster stays
                    // as it was.
                    final byte memberCount = inputStream.readByte();
                    final Vector members = new Vector(memberCount, 1);
                    for (byte i = 0; i < memberCount; ++i) {
                        final PartyMember tradeItem2 = new PartyMember();
                        tradeItem2.index = inputStream.readByte();
                        tradeItem2.id = inputStream.readInt();
                        tradeItem2.name = inputStream.readUTF();
                        tradeItem2.setRole(inputStream.readByte());
                        tradeItem2.online = (inputStream.readByte() == 1);
                        tradeItem2.level = inputStream.readShort();
                        tradeItem2.rank = inputStream.readByte();
                        tradeItem2.ready = (inputStream.readByte() == 1);
                        members.addElement(tradeItem2);
                        // The local player is matched by name, not by id. When a record is the
                        // local player's, its index and rank are copied onto Avatar.player, so
                        // other code can read them without searching the roster.
                        if (tradeItem2.name.equals(Avatar.player.name)) {
                            Avatar.player.partyIndex = tradeItem2.index;
                            Avatar.player.partyRank = tradeItem2.rank;
                        }
                        // addNotice runs for every member, the local player included, before
                        // displayState is set.
                        ActionManager.getInstance().addNotice(tradeItem2.name, true);
                        if (Avatar.player.displayMode == 1) {
                            if (tradeItem2.online) {
                                tradeItem2.displayState = 0;
                            }
                            else {
                                tradeItem2.displayState = 1;
                            }
                        }
                        else if (tradeItem2.online) {
                            tradeItem2.displayState = 2;
                        }
                        else {
                            tradeItem2.displayState = 3;
                        }
                    }
                    // The roster is assigned only after every record has been read. If a read
                    // fails partway, the old roster stays in GameState.
                    GameState.getInstance().partyMembers = members;
                    ItemManager.getInstance().refreshList();
                    ActionManager.getInstance().refresh();
                    GameCanvas.getInstance().showToastMessage(this.strings.get(53));
                    ItemManager.getInstance().clearList();
                    break;
                }
                // Changes one field of one known member. changeType picks the field: 1 index, 2
                // rank, 3 ready, 4 level, 5 role. value always arrives as a short and is narrowed
                // to byte for index, rank and role.
                case 3078: {
                    final byte changeType = inputStream.readByte();
                    final int memberId = inputStream.readInt();
                    final short value = inputStream.readShort();
                    // All three fields have been read before this early exit, so the packet is
                    // fully consumed even when there is no roster.
                    if (GameState.getInstance().partyMembers == null) {
                        break;
                    }
                    // Linear search by member id. The first matching entry is used.
                    PartyMember tradeItem3 = null;
                    for (byte i = 0; i < GameState.getInstance().partyMembers.size(); ++i) {
                        if (((PartyMember)GameState.getInstance().partyMembers.elementAt(i)).id == memberId) {
                            tradeItem3 = (PartyMember)GameState.getInstance().partyMembers.elementAt(i);
                            break;
                        }
                    }
                    // A missing member is allowed only for changeType 1, which still refreshes
                    // ActionManager below. Every other type stops here, so the cases below can use
                    // tradeItem3 without a null check.
                    if (tradeItem3 == null && changeType != 1) {
                        break;
                    }
                    // pauseList here and clearList after the switch bracket every update. A
                    // changeType outside 1 to 5 still runs both calls and changes no field.
                    ItemManager.getInstance().pauseList();
                    switch (changeType) {
                        case 1: {
                            if (tradeItem3 != null) {
                                // For example, value 3 sets index 3. If the entry is the local
                                // player, Avatar.player.partyIndex follows it and the message
                                // reads string 54, then 3, then string 55.
                                tradeItem3.index = (byte)value;
                                if (tradeItem3.name.equals(Avatar.player.name)) {
                                    Avatar.player.partyIndex = tradeItem3.index;
                                    GameCanvas.getInstance().showMessageAt(String.valueOf(this.strings.get(54)) + tradeItem3.index + this.strings.get(55), 16642234);
                                }
                                ItemManager.getInstance().refreshList();
                            }
                            ActionManager.getInstance().refresh();
                            break;
                        }
                        case 3: {
                            // ready is true only when value is exactly 1. The toast is the name
                            // plus string 61 when ready, and the name plus string 62 otherwise.
                            tradeItem3.ready = (value == 1);
                            GameCanvas.getInstance().showToastMessage(String.valueOf(tradeItem3.name) + (tradeItem3.ready ? this.strings.get(61) : this.strings.get(62)));
                            break;
                        }
                        case 4: {
                            tradeItem3.level = value;
                            break;
                        }
                        case 2: {
                            // Local player: the text compares the old rank with the new value. A
                            // rise to 2 gives string 56, and a rise to 3 gives string 57. Going
                            // from 2 down to 1 gives string 58. Any other change gives string 59;
                            // for example, 3 to 1, or keeping the same rank. A rise to any value
                            // other than 2 or 3 leaves the text empty.
                            if (tradeItem3.name.equals(Avatar.player.name)) {
                                String rankText = "";
                                if (tradeItem3.rank < value) {
                                    if (value == 2) {
                                        rankText = this.strings.get(56);
                                    }
                                    else if (value == 3) {
                                        rankText = this.strings.get(57);
                                    }
                                }
                                else if (value == 1 && tradeItem3.rank == 2) {
                                    rankText = this.strings.get(58);
                                }
                                else {
                                    rankText = this.strings.get(59);
                                }
                                // Avatar.player.partyRank is set here, and the roster entry's rank
                                // is set after the messages. Both end with the same value.
                                Avatar.player.partyRank = (byte)value;
                                GameCanvas.getInstance().showToastMessage(rankText);
                            }
                            else if (value == 1 && tradeItem3.rank == 2) {
                                GameCanvas.getInstance().showMessageAt(String.valueOf(tradeItem3.name) + this.strings.get(60), 16777215);
                            }
                            else if (value == 2) {
                                GameCanvas.getInstance().showMessageAt(String.valueOf(tradeItem3.name) + this.strings.get(56), 16777215);
                            }
                            else if (value == 3) {
                                GameCanvas.getInstance().showMessageAt(String.valueOf(tradeItem3.name) + this.strings.get(57), 16777215);
                            }
                            // The rank is written last, because every message above compares
                            // against the old rank.
                            tradeItem3.rank = (byte)value;
                            break;
                        }
                        case 5: {
                            tradeItem3.setRole((byte)value);
                            break;
                        }
                    }
                    ItemManager.getInstance().clearList();
                    break;
                }
                // Inventory table. The header is a group byte, then a string and a byte that are
                // read and dropped. msgGroup is stored in GameState before readItems parses the
                // item data for that group.
                case 7425: {
                    final byte msgGroup = inputStream.readByte();
                    inputStream.readUTF();
                    GameState.getInstance().msgGroup = msgGroup;
                    inputStream.readByte();
                    final Hashtable items = ItemManager.getInstance().readItems(inputStream, msgGroup, false, false);
                    // A null result from readItems keeps the previous inventory. Otherwise
                    // ItemManager is refreshed, the inventory is replaced, and ActionManager
                    // redraws everything.
                    if (items != null) {
                        ItemManager.getInstance().refresh();
                        GameState.getInstance().inventory = items;
                        ActionManager.getInstance().refreshAll();
                        break;
                    }
                    break;
                }
                // Same header as 7425. When flag -6 is not set, the method returns after the
                // header without reading the item data.
                case 7442: {
                    final byte msgGroup = inputStream.readByte();
                    inputStream.readUTF();
                    GameState.getInstance().msgGroup = msgGroup;
                    inputStream.readByte();
                    if (ActionManager.getInstance().hasFlag(-6)) {
                        final Hashtable items2 = ItemManager.getInstance().readItems(inputStream, msgGroup, true, false);
                        if (items2 != null) {
                            // The storage view gets the parsed table first. It is then kept as
                            // GameState.viewedEquipment, which packet 14875 adds records to.
                            PanelManager.getInstance().showStorage(items2);
                            GameState.getInstance().viewedEquipment = items2;
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                // The group passed to readItems comes from viewMode: 0 gives group 6, and any
                // other value gives group 7. For example, viewMode 1 reads group 7.
                case 23813: {
                    final byte viewMode = inputStream.readByte();
                    final byte subState = inputStream.readByte();
                    final Hashtable items3 = ItemManager.getInstance().readItems(inputStream, (byte)((viewMode == 0) ? 6 : 7), true, false);
                    GameState.getInstance().viewMode = viewMode;
                    GameState.getInstance().subState = subState;
                    // Loads the icon for each parsed item's categoryCode from GameState2's image
                    // base, before the table is stored.
                    if (items3 != null) {
                        final Enumeration elements = items3.elements();
                        while (elements.hasMoreElements()) {
                            ActionManager.getInstance().loadIcon(((SaveRecord)elements.nextElement()).categoryCode, GameState2.getImageBase());
                        }
                    }
                    // equipped is set even when readItems returns null, which clears the previous
                    // table.
                    GameState.getInstance().equipped = items3;
                    // needsRefresh works once. The first packet that finds it set switches to
                    // state 7 and opens view 9, then clears it, so later packets only store the
                    // table.
                    if (GameState.getInstance().needsRefresh) {
                        GameState2.getInstance().setState((byte)7);
                        ActionManager.getInstance().openView((byte)9);
                        GameState.getInstance().needsRefresh = false;
                        break;
                    }
                    break;
                }
                // Buff on an entity. Type 2 looks up characters and type 3 looks up npcs, both
                // keyed by an Integer id. For any other type, a missing table or an unknown id,
                // the rest of the packet is not read.
                case 3329: {
                    final byte entityType = inputStream.readByte();
                    final int entityId = inputStream.readInt();
                    Creature creature = null;
                    if (entityType == 2 && GameState.getInstance().characters != null) {
                        creature = (Creature)GameState.getInstance().characters.get(new Integer(entityId));
                    }
                    else if (entityType == 3 && GameState.getInstance().npcs != null) {
                        creature = (Creature)GameState.getInstance().npcs.get(new Integer(entityId));
                    }
                    if (creature == null) {
                        break;
                    }
                    final int buffId = inputStream.readInt();
                    DebugLog.getInstance().log("_buffID=" + buffId);
                    final int casterId = inputStream.readInt();
                    DebugLog.getInstance().log("_playerId=" + casterId);
                    final byte buffType = inputStream.readByte();
                    DebugLog.getInstance().log("_buffType=" + buffType);
                    // A byte between the buff type and the duration that is read and dropped.
                    inputStream.readByte();
                    // The duration arrives in seconds as a signed short and becomes milliseconds.
                    // Negative values clamp to zero. For example, 30 gives 30000 and -5 gives 0.
                    // The largest short, 32767, gives 32767000, which fits in an int.
                    int durationMs = inputStream.readShort() * 1000;
                    if (durationMs < 0) {
                        durationMs = 0;
                    }
                    final short icon = inputStream.readShort();
                    DebugLog.getInstance().log("_buff icon=" + icon);
                    final String buffName = inputStream.readUTF();
                    DebugLog.getInstance().log("_name=" + buffName);
                    final String buffDesc = inputStream.readUTF();
                    final byte partFlag = inputStream.readByte();
                    final short partImage = inputStream.readShort();
                    final short partAnim = inputStream.readShort();
                    // Visual part, only for characters (type 2) with partFlag 1. setPart puts
                    // partImage and partAnim in slot 6. A non-null result sets hasBuff and resets
                    // the stat labels, and a null result clears hasBuff. flashing is cleared
                    // either way. The creature's state is then set again with its current action
                    // and extraValue.
                    if (partFlag == 1 && entityType == 2) {
                        if (((CharacterEntry)creature).setPart(6, partImage, partAnim) != null) {
                            ((CharacterEntry)creature).hasBuff = true;
                            ((CharacterEntry)creature).flashing = false;
                            // The first two stat labels become "--" and the third becomes the
                            // local player's statValue as text.
                            ResourceIds.statLabels[0] = "--";
                            ResourceIds.statLabels[1] = "--";
                            ResourceIds.statLabels[2] = String.valueOf(Avatar.player.statValue) + "";
                        }
                        else {
                            ((CharacterEntry)creature).hasBuff = false;
                            ((CharacterEntry)creature).flashing = false;
                        }
                        // If any of flags 10, 36, 37, 38, -70 or 39 is set and the open menu's
                        // name is the local player's, the menu is rebuilt from Avatar.player and
                        // reset with StatPanel.sizeMode. The test checks the menu's name, not the
                        // buffed creature's. A menu with another name is kept.
                        if ((ActionManager.getInstance().hasFlag(10) || ActionManager.getInstance().hasFlag(36) || ActionManager.getInstance().hasFlag(37) || ActionManager.getInstance().hasFlag(38) || ActionManager.getInstance().hasFlag(-70) || ActionManager.getInstance().hasFlag(39)) && GameState.getInstance().currentMenu != null && GameState.getInstance().currentMenu.name.equals(Avatar.player.name)) {
                            GameState.getInstance().currentMenu = Avatar.player.buildPanel();
                            GameState.getInstance().currentMenu.setState((byte)0, (byte)StatPanel.sizeMode, (byte)1);
                        }
                        ((CharacterEntry)creature).setState(((CharacterEntry)creature).action, ((CharacterEntry)creature).extraValue, (byte)1);
                    }
                    // The particle view is created the first time a buff packet finds its
                    // creature, and reused after that.
                    if (GameState.getInstance().particles == null) {
                        GameState.getInstance().particles = ViewFactory.create(8, 8, -1721473948);
                    }
                    // buffType 1 adds the buff and 2 removes it, with the same arguments. Any
                    // other type only does the visual work above.
                    if (buffType == 1) {
                        creature.addBuff(buffId, durationMs, icon, buffName, buffDesc, casterId, 1);
                        break;
                    }
                    if (buffType == 2) {
                        creature.removeBuff(buffId, durationMs, icon, buffName, buffDesc, casterId, 1);
                        break;
                    }
                    break;
                }
                // Effect start or stop. The field order differs from 3329: caster id comes before
                // effect id, and there is no duration, name or description. The entity lookup and
                // early exit are the same.
                case 3330: {
                    final byte entityType = inputStream.readByte();
                    DebugLog.getInstance().log("_type=" + entityType);
                    final int entityId = inputStream.readInt();
                    DebugLog.getInstance().log("player _id=" + entityId);
                    Creature creature = null;
                    if (entityType == 2 && GameState.getInstance().characters != null) {
                        creature = (Creature)GameState.getInstance().characters.get(new Integer(entityId));
                    }
                    else if (entityType == 3 && GameState.getInstance().npcs != null) {
                        creature = (Creature)GameState.getInstance().npcs.get(new Integer(entityId));
                    }
                    if (creature == null) {
                        break;
                    }
                    final int casterId = inputStream.readInt();
                    DebugLog.getInstance().log("_playerId=" + casterId);
                    final int effectId = inputStream.readInt();
                    DebugLog.getInstance().log("_buffID=" + effectId);
                    final byte buffType = inputStream.readByte();
                    DebugLog.getInstance().log("_buffType=" + buffType);
                    final short icon = inputStream.readShort();
                    DebugLog.getInstance().log("_buff icon=" + icon);
                    final byte partFlag = inputStream.readByte();
                    final short partImage = inputStream.readShort();
                    final short partAnim = inputStream.readShort();
                    // setState runs both before and after the menu work. In this packet a null
                    // setPart result clears hasBuff and resets the stat labels, while a non-null
                    // result leaves hasBuff and flashing unchanged. That is the reverse of the
                    // label reset in 3329.
                    if (partFlag == 1 && entityType == 2) {
                        final ResourceLoader applyBuff2 = ((CharacterEntry)creature).setPart(6, partImage, partAnim);
                        ((CharacterEntry)creature).setState(((CharacterEntry)creature).action, ((CharacterEntry)creature).extraValue, (byte)1);
                        if (applyBuff2 == null) {
                            ((CharacterEntry)creature).hasBuff = false;
                            ((CharacterEntry)creature).flashing = false;
                            ResourceIds.statLabels[0] = "--";
                            ResourceIds.statLabels[1] = "--";
                            ResourceIds.statLabels[2] = String.valueOf(Avatar.player.statValue) + "";
                        }
                        // With flag -6 and a menu open, the menu is rebuilt from the partner if
                        // there is one, and from the local player otherwise. Without flag -6, it
                        // is rebuilt from the local player only when there is no partner, even if
                        // no menu was open.
                        if (ActionManager.getInstance().hasFlag(-6)) {
                            if (GameState.getInstance().currentMenu != null) {
                                if (GameState.getInstance().partner != null) {
                                    GameState.getInstance().currentMenu = ((CharacterEntry)GameState.getInstance().partner).buildPanel();
                                }
                                else {
                                    GameState.getInstance().currentMenu = Avatar.player.buildPanel();
                                }
                                GameState.getInstance().currentMenu.setState((byte)0, (byte)StatPanel.sizeMode, (byte)1);
                            }
                        }
                        else if (GameState.getInstance().partner == null) {
                            GameState.getInstance().currentMenu = Avatar.player.buildPanel();
                            GameState.getInstance().currentMenu.setState((byte)0, (byte)StatPanel.sizeMode, (byte)1);
                        }
                        ((CharacterEntry)creature).setState(((CharacterEntry)creature).action, ((CharacterEntry)creature).extraValue, (byte)1);
                    }
                    // buffType 1 starts the effect and 2 stops it, both with the effect and caster
                    // ids. Other values do nothing more.
                    if (buffType == 1) {
                        creature.startEffect(effectId, casterId);
                        break;
                    }
                    if (buffType == 2) {
                        creature.stopEffect(effectId, casterId);
                        break;
                    }
                    break;
                }
                // Debuff. After the entity lookup come buffId, casterId, an int value, the type,
                // icon, a dropped byte, duration in seconds, level and name; there is no
                // description. Unlike 3329, the duration is clamped after the visual block, with
                // the same result.
                case 3331: {
                    final byte entityType = inputStream.readByte();
                    final int entityId = inputStream.readInt();
                    Creature creature = null;
                    if (entityType == 2 && GameState.getInstance().characters != null) {
                        creature = (Creature)GameState.getInstance().characters.get(new Integer(entityId));
                    }
                    else if (entityType == 3 && GameState.getInstance().npcs != null) {
                        creature = (Creature)GameState.getInstance().npcs.get(new Integer(entityId));
                    }
                    if (creature == null) {
                        break;
                    }
                    final int buffId = inputStream.readInt();
                    final int casterId = inputStream.readInt();
                    final int value = inputStream.readInt();
                    final byte buffType = inputStream.readByte();
                    final short icon = inputStream.readShort();
                    inputStream.readByte();
                    int durationMs = inputStream.readShort() * 1000;
                    final short level = inputStream.readShort();
                    final String buffName = inputStream.readUTF();
                    final byte partFlag = inputStream.readByte();
                    final short partImage = inputStream.readShort();
                    final short partAnim = inputStream.readShort();
                    if (partFlag == 1 && entityType == 2) {
                        // Same part and label handling as 3329: a non-null setPart result sets
                        // hasBuff and resets the labels, and a null result clears hasBuff.
                        final ResourceLoader applyBuff3 = ((CharacterEntry)creature).setPart(6, partImage, partAnim);
                        if (applyBuff3 != null) {
                            ((CharacterEntry)creature).hasBuff = true;
                            ((CharacterEntry)creature).flashing = false;
                            ResourceIds.statLabels[0] = "--";
                            ResourceIds.statLabels[1] = "--";
                            ResourceIds.statLabels[2] = String.valueOf(Avatar.player.statValue) + "";
                        }
                        else {
                            ((CharacterEntry)creature).hasBuff = false;
                            ((CharacterEntry)creature).flashing = false;
                        }
                        // Any open menu is rebuilt from the local player, with no flag or name
                        // check. setState is then passed the new panel's own extraValue, because
                        // currentMenu already holds the rebuilt panel when it is read.
                        if (GameState.getInstance().currentMenu != null) {
                            GameState.getInstance().currentMenu = Avatar.player.buildPanel();
                            GameState.getInstance().currentMenu.setState((byte)0, GameState.getInstance().currentMenu.extraValue, (byte)1);
                        }
                        ((CharacterEntry)creature).setState(((CharacterEntry)creature).action, ((CharacterEntry)creature).extraValue, (byte)1);
                    }
                    // Clamps negative durations the same way as 3329. For example, -2 seconds
                    // reads as -2000 and becomes 0.
                    if (durationMs < 0) {
                        durationMs = 0;
                    }
                    // buffType 1 adds the debuff and 2 removes it. Any other value leaves the
                    // creature's debuffs unchanged.
                    if (buffType == 1) {
                        creature.addDebuff(buffId, casterId, value, durationMs, icon, level, buffName);
                        break;
                    }
                    if (buffType == 2) {
                        creature.removeDebuff(buffId, casterId, value, durationMs, icon, level, buffName);
                        break;
                    }
                    break;
                }
                // Progress on one quest target. The fields are quest id, target id, count and
                // name. The name is shown as a toast at once. The detailed quest in
                // GameState.quests is updated only when flag -127 is set.
                case 3848: {
                    final int questId = inputStream.readInt();
                    final int targetId = inputStream.readInt();
                    final byte targetCount = inputStream.readByte();
                    final String targetName = inputStream.readUTF();
                    GameCanvas.getInstance().showToastMessage(targetName);
                    if (ActionManager.getInstance().hasFlag(-127) && GameState.getInstance().quests != null) {
                        // stop at the first quest whose target matches
                        searchQuests:
                        for (int i = 0; i < GameState.getInstance().quests.size(); ++i) {
                            final Quest quest = (Quest)GameState.getInstance().quests.elementAt(i);
                            if (quest.id == questId) {
                                // targetIds, targetNames and targetCounts are parallel arrays of
                                // the same length, as built by packet 3856. The matching slot
                                // takes the new name and count, and page 0 of the panel is
                                // rebuilt.
                                for (int j = 0; j < quest.targetNames.length; ++j) {
                                    if (quest.targetIds[j] == targetId) {
                                        quest.targetNames[j] = targetName;
                                        quest.targetCounts[j] = targetCount;
                                        PanelManager.getInstance().initPage((short)0);
                                        break searchQuests;
                                    }
                                }
                            }
                        }
                    }
                    // doneFlag is read after the search whether or not flag -127 is set, so the
                    // stream position does not depend on the flag.
                    final byte doneFlag = inputStream.readByte();
                    // Marks the first questList entry with the same id as completed, and shows
                    // string 51, the quest title, then string 52.
                    if (doneFlag == 1 && GameState.getInstance().questList != null) {
                        for (byte i = 0; i < GameState.getInstance().questList.size(); ++i) {
                            if (((Quest)GameState.getInstance().questList.elementAt(i)).id == questId) {
                                GameCanvas.getInstance().showToastMessage(String.valueOf(this.strings.get(51)) + ((Quest)GameState.getInstance().questList.elementAt(i)).title + this.strings.get(52));
                                ((Quest)GameState.getInstance().questList.elementAt(i)).completed = true;
                                break;
                            }
                        }
                        break;
                    }
                    break;
                }
                // Quest list with id, title and text per entry. A count of zero or less leaves the
                // list null instead of empty. The list is applied to the panel only when flag 63
                // is set; otherwise the parsed quests are dropped.
                case 3843: {
                    final byte questCount = inputStream.readByte();
                    Vector quests = null;
                    if (questCount > 0) {
                        quests = new Vector(1, 1);
                        for (byte i = 0; i < questCount; ++i) {
                            final Quest quest2 = new Quest();
                            quest2.id = inputStream.readInt();
                            quest2.title = inputStream.readUTF();
                            quest2.text = inputStream.readUTF();
                            quests.addElement(quest2);
                        }
                    }
                    if (ActionManager.getInstance().hasFlag(63)) {
                        PanelManager.getInstance().itemList = quests;
                        ItemManager.getInstance().refresh();
                        PanelManager.getInstance().updateState4();
                        break;
                    }
                    break;
                }
                // Replaces GameState.questList with id, level, title, completed and status
                // records. A count of zero or less sets questList to null, and other code checks
                // for that null.
                case 3847: {
                    final byte questCount = inputStream.readByte();
                    Vector quests = null;
                    if (questCount > 0) {
                        quests = new Vector(questCount);
                        for (byte i = 0; i < questCount; ++i) {
                            final Quest quest3 = new Quest();
                            quest3.id = inputStream.readInt();
                            quest3.level = inputStream.readShort();
                            quest3.title = inputStream.readUTF();
                            quest3.completed = (inputStream.readByte() == 1);
                            quest3.status = inputStream.readByte();
                            quests.addElement(quest3);
                        }
                    }
                    GameState.getInstance().questList = quests;
                    break;
                }
                // Quest detail. infoType 1 carries text, rewards and targets and starts a new
                // detailed quest. Any other infoType adds item sections to the quest stored by an
                // earlier type-1 packet, so type 1 has to arrive first.
                case 3856: {
                    final byte infoType = inputStream.readByte();
                    final int questId = inputStream.readInt();
                    final Quest quest4 = new Quest();
                    // Title and level are copied from the questList entry with the same id. If no
                    // entry matches, they keep the values a new Quest starts with.
                    if (GameState.getInstance().questList != null) {
                        for (byte i = 0; i < GameState.getInstance().questList.size(); ++i) {
                            final Quest quest5 = (Quest)GameState.getInstance().questList.elementAt(i);
                            if (quest5.id == questId) {
                                quest4.title = quest5.title;
                                quest4.level = quest5.level;
                                break;
                            }
                        }
                    }
                    quest4.id = questId;
                    if (quest4 != null) {
                        if (infoType == 1) {
                            quest4.text = inputStream.readUTF();
                            quest4.reward = inputStream.readInt();
                            quest4.rewardGold = inputStream.readInt();
                            final byte targetCount = inputStream.readByte();
                            if (targetCount > 0) {
                                // The target arrays are created only when targetCount is positive.
                                // With zero targets they keep the new Quest's defaults.
                                quest4.targetIds = new int[targetCount];
                                quest4.targetNames = new String[targetCount];
                                quest4.targetCounts = new byte[targetCount];
                                quest4.targetFlags = new byte[targetCount];
                                for (byte i = 0; i < targetCount; ++i) {
                                    quest4.targetIds[i] = inputStream.readInt();
                                    quest4.targetCounts[i] = inputStream.readByte();
                                    quest4.targetNames[i] = inputStream.readUTF();
                                    quest4.targetFlags[i] = inputStream.readByte();
                                }
                            }
                            // progress restarts at zero. GameState.quests is replaced by a Vector
                            // holding only this quest, so it holds one detailed quest at a time.
                            quest4.progress = 0;
                            GameState.getInstance().quests = new Vector(1, 1);
                            GameState.getInstance().quests.addElement(quest4);
                        }
                        else {
                            // This branch works on element 0 of GameState.quests, the quest stored
                            // by the earlier type-1 packet. quest4, built above, is not used here.
                            Quest quest6 = null;
                            if (GameState.getInstance().quests != null) {
                                quest6 = (Quest)GameState.getInstance().quests.elementAt(0);
                            }
                            byte count = inputStream.readByte();
                            // First item section: each record has attributeBits, description,
                            // elementType, categoryCode, iconPath and stackLimit, keyed 0 to
                            // count-1. goldPrice is looked up in GameConfig.panelColors by
                            // elementType, so an index out of range throws and stops the rest of
                            // the packet.
                            if (count > 0) {
                                quest6.items = new Hashtable(count);
                                for (byte i = 0; i < count; ++i) {
                                    final SaveRecord saveRecord = new SaveRecord();
                                    saveRecord.attributeBits = inputStream.readInt();
                                    saveRecord.description = inputStream.readUTF();
                                    saveRecord.elementType = inputStream.readByte();
                                    saveRecord.goldPrice = GameConfig.panelColors[saveRecord.elementType];
                                    saveRecord.categoryCode = inputStream.readShort();
                                    saveRecord.iconPath = inputStream.readUTF();
                                    saveRecord.stackLimit = (short)inputStream.readByte();
                                    quest6.items.put(new Integer(i), saveRecord);
                                }
                            }
                            // Second section: the same layout without attributeBits, stored in
                            // subItems.
                            count = inputStream.readByte();
                            if (count > 0) {
                                quest6.subItems = new Hashtable(count);
                                for (byte i = 0; i < count; ++i) {
                                    final SaveRecord saveRecord2 = new SaveRecord();
                                    saveRecord2.description = inputStream.readUTF();
                                    saveRecord2.elementType = inputStream.readByte();
                                    saveRecord2.goldPrice = GameConfig.panelColors[saveRecord2.elementType];
                                    saveRecord2.categoryCode = inputStream.readShort();
                                    saveRecord2.iconPath = inputStream.readUTF();
                                    saveRecord2.stackLimit = (short)inputStream.readByte();
                                    quest6.subItems.put(new Integer(i), saveRecord2);
                                }
                            }
                            // A positive int marks one reward record, stored under key 1. The
                            // int's value is not used beyond that test.
                            if (inputStream.readInt() > 0) {
                                quest6.rewardItems = new Hashtable(1);
                                final SaveRecord saveRecord3 = new SaveRecord();
                                saveRecord3.description = inputStream.readUTF();
                                saveRecord3.categoryCode = inputStream.readShort();
                                saveRecord3.iconPath = inputStream.readUTF();
                                quest6.rewardItems.put(new Integer(1), saveRecord3);
                            }
                            // The same quest object goes into a new one-element Vector, then the
                            // panel releases its page-0 entries and loads the selected info.
                            // Type-1 packets do not refresh the panel.
                            GameState.getInstance().quests = new Vector(1, 1);
                            GameState.getInstance().quests.addElement(quest6);
                            PanelManager.getInstance().releaseEntries((short)0, true);
                            PanelManager.getInstance().loadSelectedInfo();
                            break;
                        }
                    }
                    break;
                }
                // Result of a quest action. result 1 is followed by level, completed, status and
                // target id, and a new entry is added. Any other result has no further fields and
                // removes the entry with the same id.
                case 3857: {
                    final byte result = inputStream.readByte();
                    final int questId = inputStream.readInt();
                    final String questTitle = inputStream.readUTF();
                    if (result == 1) {
                        // The toast reads string 48, the title, then string 51.
                        GameCanvas.getInstance().showToastMessage(String.valueOf(this.strings.get(48)) + questTitle + this.strings.get(51));
                        final short questLevel = inputStream.readShort();
                        final boolean completed = inputStream.readByte() == 1;
                        final byte status = inputStream.readByte();
                        final int targetId = inputStream.readInt();
                        final Quest quest7 = new Quest();
                        quest7.id = questId;
                        quest7.title = questTitle;
                        quest7.level = questLevel;
                        quest7.completed = completed;
                        quest7.status = status;
                        quest7.targetId = targetId;
                        // hasTarget is true only for a positive target id; zero or a negative id
                        // means no target.
                        quest7.hasTarget = targetId > 0;
                        // questList is created here if needed, because packet 3847 and the removal
                        // below can leave it null.
                        if (GameState.getInstance().questList == null) {
                            GameState.getInstance().questList = new Vector(1, 1);
                        }
                        GameState.getInstance().questList.addElement(quest7);
                        if (ActionManager.getInstance().hasFlag(63)) {
                            ItemManager.getInstance().refresh();
                            PanelManager.getInstance().updateState4();
                            break;
                        }
                        break;
                    }
                    else {
                        // result 3 uses string 49, and any other failing result uses string 50.
                        // The first entry with the id is removed, and an emptied list becomes
                        // null, which the other quest packets check for.
                        if (result == 3) {
                            GameCanvas.getInstance().showToastMessage(String.valueOf(this.strings.get(49)) + questTitle + this.strings.get(51));
                        }
                        else {
                            GameCanvas.getInstance().showToastMessage(String.valueOf(this.strings.get(50)) + questTitle + this.strings.get(51));
                        }
                        if (GameState.getInstance().questList == null) {
                            break;
                        }
                        for (byte i = 0; i < GameState.getInstance().questList.size(); ++i) {
                            if (((Quest)GameState.getInstance().questList.elementAt(i)).id == questId) {
                                GameState.getInstance().questList.removeElementAt(i);
                                if (GameState.getInstance().questList.isEmpty()) {
                                    GameState.getInstance().questList = null;
                                }
                                if (ActionManager.getInstance().hasFlag(63)) {
                                    ItemManager.getInstance().refresh();
                                    PanelManager.getInstance().updateState4();
                                    break;
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                // Server message. dialogType sets which fields follow: 0 and 1 have none, 2 has a
                // subKind, 3 has subKind, countdown id and seconds, 4 has subKind and a pending
                // count, and 5 has a byte, a short and a string. With requestFlag 1, types 0 to 4
                // show a request titled with string 47 instead of the dialog. Type 5 ignores
                // requestFlag.
                case 23809: {
                    final byte dialogType = inputStream.readByte();
                    final String message = inputStream.readUTF();
                    final byte requestFlag = inputStream.readByte();
                    // Type 0 without a request is only a toast; the game state is not changed.
                    if (dialogType == 0) {
                        if (requestFlag == 1) {
                            GameState2.getInstance().showRequest(this.strings.get(47), message, (byte)102, (byte)(-1), new byte[0]);
                        }
                        else {
                            GameCanvas.getInstance().showToastMessage(message);
                        }
                    }
                    else if (dialogType == 1) {
                        if (requestFlag == 1) {
                            GameState2.getInstance().showRequest(this.strings.get(47), message, (byte)102, (byte)(-1), new byte[0]);
                        }
                        else {
                            GameState2.getInstance().setState((byte)7);
                            DialogManager.getInstance().show((byte)102, message, (byte)2);
                        }
                    }
                    else if (dialogType == 2) {
                        final byte subKind = inputStream.readByte();
                        if (requestFlag == 1) {
                            GameState2.getInstance().showRequest(this.strings.get(47), message, (byte)102, subKind, new byte[0]);
                        }
                        else {
                            GameState2.getInstance().setState((byte)7);
                            DialogManager.getInstance().show((byte)102, subKind, message, (byte)2);
                        }
                    }
                    else if (dialogType == 3) {
                        final byte subKind = inputStream.readByte();
                        GameState.countdownId = inputStream.readInt();
                        final short countdownSecs = inputStream.readShort();
                        // countdownId is stored every time, but the countdown starts only for a
                        // positive number of seconds. For example, 90 gives a length of 90000 ms,
                        // remaining time equal to the length, and a start time of now.
                        if (countdownSecs > 0) {
                            GameState.countdownStart = System.currentTimeMillis();
                            GameState.countdownLength = countdownSecs * 1000;
                            GameState.countdownRemaining = GameState.countdownLength;
                            GameState.countdownText = message;
                        }
                        if (requestFlag == 1) {
                            GameState2.getInstance().showRequest(this.strings.get(47), message, (byte)102, subKind, new byte[0]);
                        }
                        else {
                            // subKind 4 shows two texts, the saved lastMessage and the new one,
                            // then clears lastMessage. subKind 2 closes the HUD and saves its
                            // message in lastMessage, so a later subKind 4 dialog shows that
                            // message first.
                            if (subKind == 4) {
                                final String[] texts = { GameConfig.lastMessage, message };
                                GameState2.getInstance().setState((byte)7);
                                DialogManager.getInstance().show((byte)102, subKind, texts, (byte)2);
                                GameConfig.lastMessage = "";
                            }
                            else {
                                GameState2.getInstance().setState((byte)7);
                                DialogManager.getInstance().show((byte)102, subKind, message, (byte)2);
                            }
                            if (subKind == 2) {
                                HudController.getInstance().closeAll();
                                HudController.getInstance().resetState();
                                GameState2.getInstance().setState(7);
                                GameConfig.lastMessage = message;
                            }
                        }
                    }
                    else if (dialogType == 4) {
                        final byte subKind = inputStream.readByte();
                        GameState.pendingCount = inputStream.readShort();
                        if (requestFlag == 1) {
                            GameState2.getInstance().showRequest(this.strings.get(47), message, (byte)102, subKind, new byte[0]);
                        }
                        else {
                            GameState2.getInstance().setState((byte)7);
                            DialogManager.getInstance().show((byte)102, subKind, message, (byte)2);
                        }
                    }
                    else if (dialogType == 5) {
                        // Type 5 reads a byte and a string only to skip them. It keeps the short
                        // as pendingCount and opens dialog 21 instead of 102.
                        inputStream.readByte();
                        GameState.pendingCount = inputStream.readShort();
                        inputStream.readUTF();
                        GameState2.getInstance().setState((byte)7);
                        DialogManager.getInstance().show((byte)21, message, (byte)2);
                    }
                    // chatOpened is set the first time such a message arrives while a HUD layer
                    // exists. This handler never clears it.
                    if (GameCanvas.getInstance().hudLayer != null && !GameState.getInstance().chatOpened) {
                        GameState.getInstance().chatOpened = true;
                        break;
                    }
                    break;
                }
                // Equipped items. In autoMode, menuChoice is set to 5 before anything else. wanted
                // is then true through autoMode alone.
                case 7479: {
                    if (ActionManager.getInstance().autoMode) {
                        PanelManager.getInstance().menuChoice = 5;
                    }
                    final byte msgGroup = inputStream.readByte();
                    GameState.getInstance().msgGroup = msgGroup;
                    inputStream.readUTF();
                    // The record count is also kept in GameState.subState.
                    final byte count = inputStream.readByte();
                    GameState.getInstance().subState = count;
                    inputStream.readByte();
                    final Hashtable<Integer, SaveRecord> equipped = new Hashtable<Integer, SaveRecord>();
                    // wanted decides whether the records are read at all. When it is false, they
                    // are not read, and GameState.pending is cleared instead.
                    final boolean wanted = (ActionManager.getInstance().hasFlag(45) && PanelManager.getInstance().menuChoice == 5) || ActionManager.getInstance().autoMode;
                    if (wanted) {
                        for (int k = 0; k < count; ++k) {
                            final SaveRecord saveRecord4 = new SaveRecord();
                            saveRecord4.formatVersion = inputStream.readByte();
                            saveRecord4.attributeBits = inputStream.readInt();
                            saveRecord4.categoryCode = inputStream.readShort();
                            saveRecord4.description = inputStream.readUTF();
                            // Records with -1 in formatVersion, attributeBits or categoryCode are
                            // read but not kept. The others are stored under formatVersion and
                            // have their icons loaded.
                            if (saveRecord4.formatVersion != -1 && saveRecord4.attributeBits != -1 && saveRecord4.categoryCode != -1 && (saveRecord4.description != null || saveRecord4.description.equals(""))) {
                                equipped.put(new Integer(saveRecord4.formatVersion), saveRecord4);
                                ActionManager.getInstance().loadIcon(saveRecord4.categoryCode, GameState2.getImageBase());
                            }
                        }
                    }
                    if (wanted) {
                        GameState.getInstance().equipped = equipped;
                        // readEquipment reads further data that follows the records. The inventory
                        // view is updated only when a shop exists.
                        ItemManager.getInstance().readEquipment(inputStream);
                        if (GameState.getInstance().shop != null) {
                            PanelManager.getInstance().updateInventory(GameState.getInstance().equipped, GameState.getInstance().shop.getPage());
                            break;
                        }
                        break;
                    }
                    else {
                        GameState.getInstance().pending = null;
                        break;
                    }
                }
                // Item slot records with ids and levels. wanted needs flag 45 with menuChoice 5,
                // or flag 10 with dialog page 5. When it is false, the records are not read.
                case 14870: {
                    inputStream.readByte();
                    final byte count = inputStream.readByte();
                    final boolean wanted = (ActionManager.getInstance().hasFlag(45) && PanelManager.getInstance().menuChoice == 5) || (ActionManager.getInstance().hasFlag(10) && PanelManager.getInstance().dialog.getPage() == 5);
                    if (wanted) {
                        final Hashtable equipped = new Hashtable();
                        for (int l = 0; l < count; ++l) {
                            final SaveRecord saveRecord5 = new SaveRecord();
                            saveRecord5.formatVersion = inputStream.readByte();
                            saveRecord5.attributeBits = inputStream.readInt();
                            saveRecord5.extraCount = inputStream.readInt();
                            saveRecord5.damageBase = inputStream.readInt();
                            saveRecord5.title = inputStream.readUTF();
                            saveRecord5.description = inputStream.readUTF();
                            saveRecord5.categoryCode = inputStream.readShort();
                            saveRecord5.levelMax = inputStream.readShort();
                            saveRecord5.rarity = inputStream.readShort();
                            // attributeBits -1 removes that formatVersion key instead of storing
                            // it. Since the table starts empty here, such a record only cancels an
                            // earlier record of the same packet.
                            if (saveRecord5.attributeBits != -1) {
                                ActionManager.getInstance().loadIcon(saveRecord5.categoryCode, "prop");
                                equipped.put(new Integer(saveRecord5.formatVersion), saveRecord5);
                            }
                            else {
                                equipped.remove(new Integer(saveRecord5.formatVersion));
                            }
                        }
                        // A count of zero or less nulls bagList, itemTable and equipped. A
                        // non-empty table becomes all three. A positive count whose records were
                        // all removed leaves all three as they were.
                        if (count <= 0) {
                            GameState.getInstance().bagList = GameState.getInstance().itemTable = GameState.getInstance().equipped = null;
                        }
                        if (equipped != null && !equipped.isEmpty()) {
                            GameState.getInstance().bagList = GameState.getInstance().itemTable = GameState.getInstance().equipped = equipped;
                        }
                        PanelManager.getInstance().updateInventory(GameState.getInstance().equipped, GameState.getInstance().shop.getPage());
                        break;
                    }
                    break;
                }
                // Item page for flag 10. The page number is stored in subState, and the item data
                // is parsed whether or not the flag is set, but applied only when it is.
                case 7426: {
                    final byte msgGroup3 = inputStream.readByte();
                    inputStream.readUTF();
                    final byte page = inputStream.readByte();
                    GameState.getInstance().subState = page;
                    final Hashtable items6 = ItemManager.getInstance().readItems(inputStream, msgGroup3, true, false);
                    if (ActionManager.getInstance().hasFlag(10)) {
                        GameState.getInstance().subState = page;
                        if (items6 != null) {
                            final Enumeration elements6 = items6.elements();
                            while (elements6.hasMoreElements()) {
                                final SaveRecord saveRecord6 = (SaveRecord)elements6.nextElement();
                                // Each discount record whose extraFlag equals the item's
                                // formatVersion subtracts its stackLimit from the item's
                                // stackLimit. Several matches all subtract; for example, 10 with
                                // matches of 3 and 2 gives 5.
                                if (GameState.getInstance().discounts != null) {
                                    final int formatVersion = saveRecord6.formatVersion;
                                    final Enumeration elements3 = GameState.getInstance().discounts.elements();
                                    while (elements3.hasMoreElements()) {
                                        final SaveRecord saveRecord7 = (SaveRecord)elements3.nextElement();
                                        if (formatVersion == saveRecord7.extraFlag) {
                                            final SaveRecord saveRecord8 = saveRecord6;
                                            saveRecord8.stackLimit -= saveRecord7.stackLimit;
                                        }
                                    }
                                }
                                ActionManager.getInstance().loadIcon(saveRecord6.categoryCode, GameState2.getImageBase());
                            }
                        }
                        // The same table becomes bagList, itemTable and equipped. Group 1 also
                        // carries equipment data, which readEquipment reads after the items.
                        if (ActionManager.getInstance().hasFlag(10)) {
                            ItemManager.getInstance().refresh();
                            GameState.getInstance().bagList = GameState.getInstance().itemTable = GameState.getInstance().equipped = items6;
                            if (msgGroup3 == 1) {
                                ItemManager.getInstance().readEquipment(inputStream);
                            }
                            PanelManager.getInstance().refreshList();
                            break;
                        }
                        GameState.getInstance().pending = null;
                        break;
                    }
                    else {
                        break;
                    }
                }
                // Shared handler for four list pages, each with its own flag: 7427 uses 36, 7430
                // uses 37, 7429 uses 38 and 7444 uses 39. 7427 and 7444 are also accepted while
                // the panel state is -81 with listMode 1 or 4.
                case 7427:
                case 7429:
                case 7430:
                case 7444: {
                    final byte msgGroup4 = inputStream.readByte();
                    inputStream.readUTF();
                    GameState.getInstance().msgGroup = msgGroup4;
                    final byte page = inputStream.readByte();
                    boolean wanted = false;
                    if (packetId == 7427) {
                        wanted = ActionManager.getInstance().hasFlag(36);
                        if (PanelManager.getInstance().getState() == -81 && PanelManager.listMode == 1) {
                            wanted = true;
                        }
                    }
                    else if (packetId == 7430) {
                        wanted = ActionManager.getInstance().hasFlag(37);
                    }
                    else if (packetId == 7429) {
                        wanted = ActionManager.getInstance().hasFlag(38);
                    }
                    else if (packetId == 7444) {
                        wanted = ActionManager.getInstance().hasFlag(39);
                        if (PanelManager.getInstance().getState() == -81 && PanelManager.listMode == 4) {
                            wanted = true;
                        }
                    }
                    // When the page is not wanted, the item data is not read.
                    if (wanted) {
                        ItemManager.getInstance().refresh();
                        final Hashtable items7 = ItemManager.getInstance().readItems(inputStream, msgGroup4, true, false);
                        GameState.getInstance().subState = page;
                        // The shop page follows the packet only outside panel state -81.
                        if (PanelManager.getInstance().getState() != -81) {
                            GameState.getInstance().shop.setPage(page);
                        }
                        if (items7 != null) {
                            final Enumeration elements7 = items7.elements();
                            while (elements7.hasMoreElements()) {
                                final SaveRecord saveRecord9 = (SaveRecord)elements7.nextElement();
                                // Same discount subtraction as packet 7426: each matching
                                // extraFlag lowers the item's stackLimit by the discount's
                                // stackLimit.
                                if (GameState.getInstance().discounts != null) {
                                    final int formatVersion2 = saveRecord9.formatVersion;
                                    final Enumeration elements4 = GameState.getInstance().discounts.elements();
                                    while (elements4.hasMoreElements()) {
                                        final SaveRecord saveRecord10 = (SaveRecord)elements4.nextElement();
                                        if (formatVersion2 == saveRecord10.extraFlag) {
                                            final SaveRecord saveRecord11 = saveRecord9;
                                            saveRecord11.stackLimit -= saveRecord10.stackLimit;
                                        }
                                    }
                                }
                                ActionManager.getInstance().loadIcon(saveRecord9.categoryCode, GameState2.getImageBase());
                            }
                        }
                        // the panel may have changed while the items were read
                        if (packetId == 7427) {
                            wanted = ActionManager.getInstance().hasFlag(36);
                            if (PanelManager.getInstance().getState() == -81 && PanelManager.listMode == 1) {
                                wanted = true;
                            }
                        }
                        else if (packetId == 7430) {
                            wanted = ActionManager.getInstance().hasFlag(37);
                        }
                        else if (packetId == 7429) {
                            wanted = ActionManager.getInstance().hasFlag(38);
                        }
                        else if (packetId == 7444) {
                            wanted = ActionManager.getInstance().hasFlag(39);
                            if (PanelManager.getInstance().getState() == -81 && PanelManager.listMode == 4) {
                                wanted = true;
                            }
                        }
                        // If the page is still wanted, the table becomes bagList, itemTable and
                        // equipped, and 7444 also reads equipment data. If it is no longer wanted,
                        // the parsed table is dropped and pending is cleared.
                        if (wanted) {
                            GameState.getInstance().bagList = GameState.getInstance().itemTable = GameState.getInstance().equipped = items7;
                            if (packetId == 7444) {
                                ItemManager.getInstance().readEquipment(inputStream);
                            }
                            // The inventory view is refreshed only outside state -81 and while the
                            // dialog is not locked.
                            if (PanelManager.getInstance().getState() != -81 && !PanelManager.getInstance().dialog.locked) {
                                PanelManager.getInstance().updateInventory(GameState.getInstance().equipped, GameState.getInstance().shop.getPage());
                                break;
                            }
                            break;
                        }
                        else {
                            GameState.getInstance().pending = null;
                            break;
                        }
                    }
                    else {
                        break;
                    }
                }
                case 7437: {
                    ActionManager.getInstance().updateEntry(inputStream.readInt());
                    break;
                }
                // Stored items. Each record goes into a new table and also straight into
                // GameState.inventory under its formatVersion. RouteCalculator's route fields are
                // overwritten for each record, so they end with the last record's extraCount and
                // damageBase.
                case 14871: {
                    inputStream.readByte();
                    final byte count = inputStream.readByte();
                    final Hashtable<Integer, SaveRecord> stored = new Hashtable<Integer, SaveRecord>();
                    for (int i = 0; i < count; ++i) {
                        final SaveRecord saveRecord12 = new SaveRecord();
                        saveRecord12.formatVersion = inputStream.readByte();
                        saveRecord12.attributeBits = inputStream.readInt();
                        final int routeX = saveRecord12.extraCount = inputStream.readInt();
                        final int routeY = saveRecord12.damageBase = inputStream.readInt();
                        RouteCalculator.routeX = routeX;
                        RouteCalculator.routeY = routeY;
                        saveRecord12.title = inputStream.readUTF();
                        saveRecord12.description = inputStream.readUTF();
                        saveRecord12.categoryCode = inputStream.readShort();
                        saveRecord12.levelMax = inputStream.readShort();
                        saveRecord12.rarity = inputStream.readShort();
                        ActionManager.getInstance().loadIcon(saveRecord12.categoryCode, "prop");
                        stored.put(new Integer(saveRecord12.formatVersion), saveRecord12);
                        GameState.getInstance().inventory.put(new Integer(saveRecord12.formatVersion), saveRecord12);
                    }
                    // The table is never null here. It is empty when count is zero or less, and
                    // then the player's storedItems keeps its previous value.
                    if (stored == null || stored.isEmpty() || Avatar.player == null) {
                        break;
                    }
                    Avatar.player.storedItems = stored;
                    break;
                }
                // Same layout as 14871, but for the partner: records go into
                // GameState.viewedEquipment and, if a partner exists and the table is not empty,
                // into the partner's storedItems.
                case 14875: {
                    inputStream.readByte();
                    final byte count = inputStream.readByte();
                    final Hashtable<Integer, SaveRecord> stored = new Hashtable<Integer, SaveRecord>();
                    for (int i = 0; i < count; ++i) {
                        final SaveRecord saveRecord13 = new SaveRecord();
                        saveRecord13.formatVersion = inputStream.readByte();
                        saveRecord13.attributeBits = inputStream.readInt();
                        saveRecord13.extraCount = inputStream.readInt();
                        saveRecord13.damageBase = inputStream.readInt();
                        saveRecord13.title = inputStream.readUTF();
                        saveRecord13.description = inputStream.readUTF();
                        saveRecord13.categoryCode = inputStream.readShort();
                        saveRecord13.levelMax = inputStream.readShort();
                        saveRecord13.rarity = inputStream.readShort();
                        ActionManager.getInstance().loadIcon(saveRecord13.categoryCode, "prop");
                        stored.put(new Integer(saveRecord13.formatVersion), saveRecord13);
                        GameState.getInstance().viewedEquipment.put(new Integer(saveRecord13.formatVersion), saveRecord13);
                    }
                    if (stored == null || stored.isEmpty() || GameState.getInstance().partner == null) {
                        break;
                    }
                    GameState.getInstance().partner.storedItems = stored;
                    break;
                }
                case 11522: {
                    ItemManager.getInstance().readSlots(inputStream);
                    break;
                }
                // Level change for a character. All five fields are read before the lookups, so
                // the packet is consumed even when the character is unknown. hp is set to the new
                // maxHp and target to -1. maxMp is set only for monsters, while mp is set for
                // everyone.
                case 1026: {
                    final int charId = inputStream.readInt();
                    final short level = inputStream.readShort();
                    final int maxHp = inputStream.readInt();
                    final int mp = inputStream.readInt();
                    final short weaponId = inputStream.readShort();
                    if (GameState.getInstance().characters == null) {
                        break;
                    }
                    final CharacterEntry characterEntry = (CharacterEntry)GameState.getInstance().characters.get(new Integer(charId));
                    if (characterEntry == null) {
                        break;
                    }
                    characterEntry.setAnim((byte)3, (byte)3);
                    characterEntry.level = level;
                    characterEntry.maxHp = maxHp;
                    characterEntry.hp = maxHp;
                    characterEntry.target = -1;
                    if (characterEntry.isMonster) {
                        characterEntry.maxMp = mp;
                    }
                    characterEntry.mp = mp;
                    // Local player: the weapon id and primaryColor are updated, and both the
                    // message and the tip read string 46, the level, then string 13. The list is
                    // refreshed only when a HUD exists and the panel state is -7. For other
                    // characters, only secondaryColor changes.
                    if (characterEntry.id == Avatar.player.id) {
                        Avatar.player.weaponId = weaponId;
                        ActionManager.getInstance().primaryColor = ActionManager.getInstance().colorFor(characterEntry.level);
                        GameCanvas.getInstance().showMessageAt(String.valueOf(this.strings.get(46)) + level + this.strings.get(13), 16642234);
                        ActionManager.getInstance().showTip(String.valueOf(this.strings.get(46)) + level + this.strings.get(13), (byte)4);
                        if (GameCanvas.getInstance().hudLayer != null && PanelManager.getInstance().getState() == -7) {
                            PanelManager.getInstance().refreshList();
                            break;
                        }
                        break;
                    }
                    else {
                        ActionManager.getInstance().secondaryColor = ActionManager.getInstance().colorFor(characterEntry.level);
                        break;
                    }
                }
                // Money change. noticeType 1 shows a gain. Type 2 shows string 44 with the amount
                // when it is positive, and string 45 with the amount's magnitude otherwise; for
                // example, -250 shows string 45 followed by 250.
                case 1027: {
                    final byte noticeType = inputStream.readByte();
                    final int amount = inputStream.readInt();
                    if (noticeType == 1) {
                        ActionManager.getInstance().showGain(amount, 1);
                    }
                    else if (noticeType == 2) {
                        if (amount > 0) {
                            GameCanvas.getInstance().showMessageAt(String.valueOf(this.strings.get(44)) + amount, 16642234);
                        }
                        else {
                            GameCanvas.getInstance().showMessageAt(String.valueOf(this.strings.get(45)) + (-amount), 16642234);
                        }
                    }
                    // The amount is added for every noticeType, then the total is clamped at zero.
                    // For example, 100 plus -250 gives -150, which becomes 0.
                    Avatar.money += amount;
                    if (Avatar.money < 0) {
                        Avatar.money = 0;
                    }
                    break;
                }
                // Progress change. The tip is shown for every noticeType. progressMax is the last
                // field and is read after the UI calls, so it must stay the final read.
                case 1028: {
                    final byte noticeType = inputStream.readByte();
                    final int amount = inputStream.readInt();
                    final int progress = inputStream.readInt();
                    if (noticeType == 1) {
                        ActionManager.getInstance().showGain(amount, 0);
                    }
                    else if (noticeType == 2) {
                        GameCanvas.getInstance().showMessageAt(String.valueOf(this.strings.get(43)) + amount, 16642234);
                    }
                    ActionManager.getInstance().showTip(String.valueOf(this.strings.get(43)) + amount, (byte)0);
                    Avatar.player.progressValue = progress;
                    Avatar.player.progressMax = inputStream.readInt();
                    if (GameCanvas.getInstance().hudLayer != null && PanelManager.getInstance().getState() == -7) {
                        PanelManager.getInstance().refreshList();
                    }
                    break;
                }
                // Sprite values. The array size comes from a signed byte, so a negative count
                // throws and the catch stops the packet. readFully fills exactly valueCount bytes.
                case 11544: {
                    final int spriteId = inputStream.readInt();
                    final byte valueCount = inputStream.readByte();
                    final byte[] values = new byte[valueCount];
                    inputStream.readFully(values);
                    final Pawn sprite = ActionManager.getInstance().findSprite(spriteId);
                    if (sprite != null) {
                        // A sprite that is not yet initialized is cleared, counted in MapInfo's
                        // loadCount and added before its values are applied. Zero values are
                        // skipped.
                        if (!sprite.initialized) {
                            sprite.clear();
                            ++MapInfo.getInstance().loadCount;
                            ActionManager.getInstance().addSprite(sprite);
                        }
                        for (int i = 0; i < valueCount; ++i) {
                            if (values[i] != 0) {
                                sprite.setValue((byte)1, values[i]);
                            }
                        }
                    }
                    // The two trailing state bytes are optional. If they are missing, the inner
                    // catch swallows the exception without printing a trace. They are read only
                    // when the sprite was found.
                    try {
                        if (sprite != null) {
                            sprite.setState((byte)7, inputStream.readByte(), inputStream.readByte());
                        }
                    }
                    catch (Exception ex) {}
                    break;
                }
                // Character action. An unknown character or action 1 reads nothing more. Action 2
                // reads a short and two bytes and drops them.
                case 14850: {
                    final int charId = inputStream.readInt();
                    final byte action = inputStream.readByte();
                    if (GameState.getInstance().characters == null || (CharacterEntry)GameState.getInstance().characters.get(new Integer(charId)) == null || action == 1) {
                        break;
                    }
                    if (action == 2) {
                        inputStream.readShort();
                        inputStream.readByte();
                        inputStream.readByte();
                        break;
                    }
                    // Action 3 removes the inventory entry keyed by the last byte, clears the
                    // local player's storedItems and redraws the inventory at the shop's page.
                    if (action == 3) {
                        inputStream.readShort();
                        inputStream.readByte();
                        final int itemKey = inputStream.readByte();
                        GameState.getInstance().inventory.remove(new Integer(itemKey));
                        Avatar.player.storedItems = null;
                        PanelManager.getInstance().updateInventory(GameState.getInstance().inventory, GameState.getInstance().shop.getPage());
                        break;
                    }
                    break;
                }
                case 3589: {
                    ActionManager.getInstance().removeEntry(inputStream.readInt());
                    break;
                }
                case 23810: {
                    ItemManager.getInstance().readScreen(inputStream);
                    break;
                }
                case 23811: {
                    // a server option list over the open panel: "<n>#S<colour>F<id>[<label>]..." (SelectionPanel mode 100)
                    PanelManager.getInstance().showText(inputStream.readUTF());
                    break;
                }
            }
        }
        catch (Exception ex2) {
            // The trace is printed and not rethrown, so the caller still gets packetId after a
            // failed read.
            ex2.printStackTrace();
        }
        return packetId;
    }
}
