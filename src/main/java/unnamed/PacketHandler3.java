/*
 * Decodes one server message per call. The caller passes a DataInputStream positioned at the
 * message body and the numeric message id. The matching case reads the body field by field, in the
 * order the bytes were written, and stores the results in shared singletons and static fields such
 * as GameConfig, SettingsStore, MainMenuScreen, GameState, MapInfo and Avatar.player. Some cases
 * hand the whole body to an ItemManager reader, and others only refresh the HUD or panels through
 * ActionManager, PanelManager and HudController. Several cases depend on state left by earlier
 * messages: GameConfig.state, which 1029 sets to 1, gates the cleanup in 10754, and MapInfo.mapId
 * filters 11554 and 11555.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Stateless apart from the shared string table, so a single instance can handle any number of
 * messages. All other state it reads and writes lives in static fields or singletons.
 */
public class PacketHandler3
{
    /**
     * Captures GameClient.strings when the handler is constructed. Later reassignments of that
     * static field are not seen here. The numeric keys passed to text.get only select fixed pieces
     * of toast, tip and chat text.
     */
    private LocalizedText text = GameClient.strings;

    /**
     * Reads the body for packetId from input and applies it. An id with no case is ignored and its
     * bytes are left unread. Any exception from reading or applying is caught below, so a body
     * that is cut short applies only the fields read before the failure. Every return gives back
     * packetId; the early returns in case 7681 return 7681, which is the id in that case.
     */
    public short handlePacket(final DataInputStream input, final short packetId) {
        try {
            switch (packetId) {
                // The body holds the part offset table followed by the extra offset table.
                // GameCanvas clears each table right before reading it, so the reads must stay in
                // this order to match the byte layout.
                case 738: {
                    GameCanvas.getInstance().resetPartOffsets();
                    GameCanvas.getInstance().readPartOffsets(input);
                    GameCanvas.getInstance().resetExtraOffsets();
                    GameCanvas.getInstance().readExtraOffsets(input);
                    // Raises needsSession and then resets the main menu session. After this, the
                    // menu treats the session as one that must be set up again.
                    MainMenuScreen.getInstance().needsSession = true;
                    MainMenuScreen.getInstance().resetSession();
                    // LoadingScreen may not exist at this point. The null check keeps the progress
                    // update optional, and the switch ends the same way on both paths.
                    if (LoadingScreen.getInstance() != null) {
                        LoadingScreen.getInstance().setTargetProgress(100);
                        break;
                    }
                    break;
                }
                case 735: {
                    // Marks client data as ready and copies ItemManager's current updateKey into
                    // the session key before any body field is read. A later failure in this case
                    // therefore still leaves both changes in place.
                    GameClient.getInstance().dataReady = true;
                    SessionData.sessionKey = ItemManager.getInstance().updateKey;
                    MainMenuScreen.getInstance().rememberLogin = true;
                    // selectedIndex and the notice string are always consumed, even when the debug
                    // message is not shown, so the reads that follow stay aligned with the stream.
                    GameConfig.selectedIndex = input.readInt();
                    final String notice = input.readUTF();
                    if (GameState2.getInstance().debugMode && GameState.namePrefix != null) {
                        GameClient.showMessage(String.valueOf(GameState.namePrefix) + GameConfig.selectedIndex + notice);
                    }
                    // rawCount is a signed byte, so counts above 127 read as negative, and
                    // allocating the arrays then throws. The four raw arrays stay parallel, with
                    // each index holding one entry's id, name, flag and value.
                    final byte rawCount = input.readByte();
                    final String[] rawNames = new String[rawCount];
                    final short[] rawIds = new short[rawCount];
                    final boolean[] rawFlags = new boolean[rawCount];
                    final byte[] rawValues = new byte[rawCount];
                    // The GameConfig arrays are replaced with fresh empty arrays before parsing.
                    // If a later read throws, they stay allocated but unfilled.
                    GameConfig.itemNames = new String[rawCount];
                    GameConfig.itemIds = new short[rawCount];
                    GameConfig.itemFlags = new boolean[rawCount];
                    GameConfig.itemLevels = new byte[rawCount];
                    // Loads the stored serviceId before the reorder loop below, which compares
                    // every raw id against it.
                    SettingsStore.loadServiceId();
                    byte index = 0;
                    // Each record carries its own 1-based slot, so records may arrive in any
                    // order. Slot 3 lands at index 2. A slot of 0 or a slot above rawCount throws
                    // and stops the whole message.
                    for (int i = 0; i < rawCount; ++i) {
                        final byte entrySlot = input.readByte();
                        rawIds[entrySlot - 1] = input.readShort();
                        rawNames[entrySlot - 1] = input.readUTF();
                        rawFlags[entrySlot - 1] = (input.readByte() == 1);
                        rawValues[entrySlot - 1] = input.readByte();
                    }
                    // With a non-negative serviceId, the matching entry moves to position 0 and
                    // the others keep their arrival order from position 1 on. For example, ids
                    // [5,7,9] with serviceId 7 become [7,5,9]. With ids [5,9] and serviceId 7, the
                    // first non-match fills position 1, and the second pushes index to 2, which
                    // triggers the fallback.
                    for (int i = 0; i < rawCount; ++i) {
                        if (SettingsStore.serviceId >= 0) {
                            // Every entry whose id matches writes position 0. If the id appears
                            // twice, the later entry wins.
                            if (rawIds[i] == SettingsStore.serviceId) {
                                GameConfig.itemIds[0] = SettingsStore.serviceId;
                                GameConfig.itemNames[0] = rawNames[i];
                                GameConfig.itemFlags[0] = rawFlags[i];
                                GameConfig.itemLevels[0] = rawValues[i];
                            }
                            else {
                                // index is incremented before it is used, so non-matching entries
                                // start at position 1 and slot 0 is left for the match. index can
                                // only reach rawCount when no entry has matched, and that happens
                                // on the last pass.
                                if (++index < rawCount) {
                                    GameConfig.itemIds[index] = rawIds[i];
                                    GameConfig.itemNames[index] = rawNames[i];
                                    GameConfig.itemFlags[index] = rawFlags[i];
                                    GameConfig.itemLevels[index] = rawValues[i];
                                }
                                else {
                                    // When no raw id matched, the raw arrays replace the
                                    // GameConfig arrays wholesale. The original order is kept, and
                                    // the partly filled copies made in the earlier passes are
                                    // discarded.
                                    GameConfig.itemIds = rawIds;
                                    GameConfig.itemNames = rawNames;
                                    GameConfig.itemFlags = rawFlags;
                                    GameConfig.itemLevels = rawValues;
                                }
                            }
                        }
                        else {
                            // A negative serviceId means no reordering: each entry is copied to
                            // the same index.
                            GameConfig.itemIds[i] = rawIds[i];
                            GameConfig.itemNames[i] = rawNames[i];
                            GameConfig.itemFlags[i] = rawFlags[i];
                            GameConfig.itemLevels[i] = rawValues[i];
                        }
                    }
                    // needsRegister is raised before the account is saved. The account saved next
                    // comes from the menu fields or from SettingsStore, depending on whether the
                    // menu holds a user name.
                    MainMenuScreen.getInstance().needsRegister = true;
                    // A non-empty menu user name means the values typed on the menu are saved: the
                    // extra notice field, the account with the rememberLogin flag set to true
                    // above, and the autoLogin box.
                    if (!MainMenuScreen.getInstance().userName.equals("")) {
                        SettingsStore.saveNotice(MainMenuScreen.getInstance().extraField);
                        SettingsStore.saveAccount(MainMenuScreen.getInstance().userName, MainMenuScreen.getInstance().userToken, MainMenuScreen.getInstance().rememberLogin);
                        // the 记住密码 box, which the login page loads from this setting
                        SettingsStore.saveBoolSetting(MainMenuScreen.getInstance().autoLogin);
                    }
                    else {
                        // With no menu user name, the values SettingsStore already holds are
                        // written back. The service id is saved from SettingsStore.boardType.
                        SettingsStore.saveAccount(SettingsStore.userName, SettingsStore.userToken, SettingsStore.rememberLogin);
                        SettingsStore.saveServiceId(SettingsStore.boardType);
                    }
                    // The HUD layout is reset only when no Tutorial is running. When one is, the
                    // layout is left as it is.
                    if (Tutorial.current == null) {
                        HudController.getInstance().resetLayout();
                        break;
                    }
                    break;
                }
                case 736: {
                    // Both branches clear the menu dialog and toast the whole reply. They differ
                    // only in the first argument to setButtons, 2 when the reply contains string
                    // 27 and 0 otherwise.
                    final String reply = input.readUTF();
                    // indexOf is a substring test, so string 27 can appear anywhere in the reply.
                    if (reply.indexOf(this.text.get(27)) != -1) {
                        MainMenuScreen.getInstance().dialog = null;
                        GameCanvas.getInstance().showToastMessage(reply);
                        MainMenuScreen.getInstance().setButtons((byte)2, (byte)(-1), (byte)1);
                        break;
                    }
                    MainMenuScreen.getInstance().dialog = null;
                    GameCanvas.getInstance().showToastMessage(reply);
                    MainMenuScreen.getInstance().setButtons((byte)0, (byte)(-1), (byte)1);
                    break;
                }
                case 750: {
                    // Copies ItemManager's updateKey into the session key, as in 735 and 10753.
                    SessionData.sessionKey = ItemManager.getInstance().updateKey;
                    // The leading short is read only to move past it.
                    input.readShort();
                    final byte slotCount = input.readByte();
                    // initItems runs before any slot is parsed, and the slots parsed afterwards
                    // are added with put.
                    MainMenuScreen.getInstance().initItems();
                    // A slot count of zero or less skips parsing, leaving the menu with only what
                    // initItems set up. The menu dialog and HUD steps below still run.
                    if (slotCount > 0) {
                        final byte[] positions = new byte[slotCount];
                        // All slot positions come first as one block, followed by one record per
                        // slot. Record i is stored under positions[i].
                        for (int i = 0; i < slotCount; ++i) {
                            positions[i] = input.readByte();
                        }
                        // Per record the field order is: int id, UTF name, rank byte, map byte,
                        // flag byte and short level. The appearance data comes after these, read
                        // by readAppearance.
                        for (int i = 0; i < slotCount; ++i) {
                            final int charId = input.readInt();
                            final String charName = input.readUTF();
                            final byte charRank = input.readByte();
                            final byte charMap = input.readByte();
                            final byte charFlag = input.readByte();
                            final short charLevel = input.readShort();
                            final CharacterEntry slotMob = new CharacterEntry();
                            MainMenuScreen.getInstance().setItemFields(slotMob, charId, charName, charRank, charLevel, charFlag, positions[i], charMap);
                            slotMob.readAppearance(input);
                            // If the equipment image or animation named by the appearance is
                            // missing from cache category 5, part 3 is replaced with the pair that
                            // CharacterMover.findSpawn returns for the sprite id. The character is
                            // still drawn with something.
                            if (ImageCache.getImage(5, "/equip/" + slotMob.equipName + ".png") == null || ImageCache.getAnim(5, "/equip/" + slotMob.equipAnim + ".anu") == null) {
                                final short[] equipMapping = CharacterMover.getInstance().findSpawn(slotMob.spriteId);
                                slotMob.setPart(3, equipMapping[0], equipMapping[1]);
                            }
                            // Same fallback for the weapon: if cache category 6 lacks the weapon's
                            // image or animation, part 5 takes the pair that findWeapon returns
                            // for weaponId.
                            if (ImageCache.getImage(6, "/weapon/" + slotMob.weaponName + ".png") == null || ImageCache.getAnim(6, "/weapon/" + slotMob.weaponAnim + ".anu") == null) {
                                final short[] weaponMapping = CharacterMover.getInstance().findWeapon(slotMob.weaponId);
                                slotMob.setPart(5, weaponMapping[0], weaponMapping[1]);
                            }
                            // The pose is set and one tick(0) is run before the entry is stored,
                            // so it is ready before it goes into the table.
                            slotMob.setState((byte)0, (byte)2, (byte)1);
                            slotMob.tick(0);
                            // Hashtable.put replaces any entry already at that position. Keys are
                            // Integer objects built from the byte position, matching the lookups
                            // in 752.
                            MainMenuScreen.getInstance().characters.put(new Integer(positions[i]), slotMob);
                        }
                    }
                    // These steps run whether or not any slot was parsed. The menu is activated,
                    // the stored dialogText is shown, and the HUD is prepared.
                    GameCanvas.getInstance().setMenuActive(true);
                    MainMenuScreen.getInstance().showDialog(MainMenuScreen.getInstance().dialogText, (byte)(-1), (byte)(-1));
                    HudController.getInstance().prepare();
                    break;
                }
                // The session key here comes from the packet itself, unlike the other cases, which
                // copy ItemManager's updateKey.
                case 751: {
                    SessionData.sessionKey = input.readInt();
                    final String userNick = input.readUTF();
                    final String userPass = input.readUTF();
                    final String accessToken = input.readUTF();
                    // The three strings are kept in GameState in every mode. Only one path below
                    // sends them.
                    GameState.loginName = userNick;
                    GameState.loginPass = userPass;
                    GameState.loginToken = accessToken;
                    // In testMode, the nick and password are sent joined with no separator as
                    // message type 1, and useToken is raised. Otherwise only the access token is
                    // sent as type 2, and useNotice is raised.
                    if (SettingsStore.testMode) {
                        GameState.useToken = true;
                        GameClient.getInstance().send((byte)1, String.valueOf(userNick) + userPass);
                    }
                    else {
                        GameState.useNotice = true;
                        GameClient.getInstance().send((byte)2, accessToken);
                    }
                    // showNext runs after the send, on both paths.
                    HudController.getInstance().showNext();
                    break;
                }
                case 752: {
                    // Only the positions 0, 1 and 2 are searched. An entry stored under any other
                    // key is never matched or removed.
                    final int removedId = input.readInt();
                    // The first position whose character id equals removedId is removed, and the
                    // loop stops, so at most one entry goes per message.
                    for (byte i = 0; i < 3; ++i) {
                        if (MainMenuScreen.getInstance().characters.containsKey(new Integer(i)) && ((CharacterEntry)MainMenuScreen.getInstance().characters.get(new Integer(i))).id == removedId) {
                            MainMenuScreen.getInstance().characters.remove(new Integer(i));
                            break;
                        }
                    }
                    // The dialog is cleared and the selection reset to flags[0] even when no entry
                    // matched.
                    MainMenuScreen.getInstance().dialog = null;
                    MainMenuScreen.getInstance().setSelected((short)MainMenuScreen.getInstance().flags[0]);
                    break;
                }
                case 753: {
                    // Unlike 750, the slot position comes first in this record and there is no
                    // separate position block. The rest of the field order matches a 750 record.
                    final byte createdBoard = input.readByte();
                    final int createdId = input.readInt();
                    final String createdName = input.readUTF();
                    final byte createdRank = input.readByte();
                    final byte createdMap = input.readByte();
                    final byte createdFlag = input.readByte();
                    final short createdLevel = input.readShort();
                    final CharacterEntry createdMob = new CharacterEntry();
                    // createdBoard is passed in the same place that 750 passes positions[i], so
                    // the new character is stored like a slot entry.
                    MainMenuScreen.getInstance().setItemFields(createdMob, createdId, createdName, createdRank, createdLevel, createdFlag, createdBoard, createdMap);
                    createdMob.readAppearance(input);
                    // Raising needsSession before setSelected lets the menu treat the new
                    // character's session as one still to be set up.
                    MainMenuScreen.getInstance().needsSession = true;
                    MainMenuScreen.getInstance().setSelected((short)MainMenuScreen.getInstance().flags[0]);
                    MainMenuScreen.getInstance().dialog = null;
                    createdMob.setState((byte)0, (byte)2, (byte)1);
                    createdMob.tick(0);
                    // The entry is put last, after setState and tick(0), matching the order in
                    // 750. An existing character at createdBoard is replaced.
                    MainMenuScreen.getInstance().characters.put(new Integer(createdBoard), createdMob);
                    break;
                }
                case 1025: {
                    // Without a player, nothing is read or changed and the body is left unread.
                    if (Avatar.player != null) {
                        Avatar.player.exp = input.readInt();
                        Avatar.player.nextExp = input.readInt();
                        Avatar.player.level = input.readInt();
                        Avatar.player.maxLevel = input.readInt();
                        Avatar.player.hp = input.readInt();
                        Avatar.player.maxHp = input.readInt();
                        // hp is clamped to the maxHp that was just read. For example, hp 120 with
                        // maxHp 100 stores 100.
                        if (Avatar.player.hp > Avatar.player.maxHp) {
                            Avatar.player.hp = Avatar.player.maxHp;
                        }
                        Avatar.player.mp = input.readInt();
                        Avatar.player.maxMp = input.readInt();
                        Avatar.player.str = input.readShort();
                        Avatar.player.agi = input.readShort();
                        Avatar.player.vit = input.readShort();
                        Avatar.player.intel = input.readShort();
                        Avatar.player.dex = input.readShort();
                        Avatar.player.luk = input.readShort();
                        Avatar.player.attack = input.readInt();
                        Avatar.player.defense = input.readInt();
                        Avatar.player.magic = input.readInt();
                        Avatar.player.speed = input.readInt();
                        Avatar.player.hit = input.readInt();
                        Avatar.player.evade = input.readInt();
                        Avatar.player.critical = input.readInt();
                        Avatar.player.resist = input.readInt();
                        Avatar.player.fire = input.readInt();
                        Avatar.player.water = input.readInt();
                        Avatar.player.earth = input.readInt();
                        Avatar.player.wind = input.readInt();
                        Avatar.player.nameA = input.readUTF();
                        Avatar.player.nameB = input.readUTF();
                        Avatar.player.nameC = input.readUTF();
                        Avatar.player.nameD = input.readUTF();
                        // The chained assignment stores the first gold value in both goldA and the
                        // static Avatar.money.
                        Avatar.money = Avatar.player.goldA = input.readInt();
                        Avatar.player.goldB = input.readInt();
                        Avatar.player.goldC = input.readInt();
                        Avatar.player.itemA = input.readInt();
                        Avatar.player.itemB = input.readInt();
                        Avatar.player.itemC = input.readInt();
                        Avatar.player.title = input.readUTF();
                        Avatar.player.rank = input.readShort();
                        Avatar.player.guildName = input.readUTF();
                        Avatar.player.sex = input.readByte();
                        Avatar.player.mapName = input.readUTF();
                        Avatar.player.infoA = input.readUTF();
                        Avatar.player.infoB = input.readUTF();
                        Avatar.player.infoC = input.readUTF();
                        Avatar.player.flag = input.readShort();
                        // The last two fields sit in their own try, so a body that ends after flag
                        // still applies everything before it. If the int is read but the string is
                        // not, extra is updated while extraName keeps its old value.
                        try {
                            Avatar.player.extra = input.readInt();
                            Avatar.player.extraName = input.readUTF();
                        }
                        catch (Exception ex) {}
                        // The menu panel is rebuilt only when the HUD layer exists and
                        // PanelManager reports state -7.
                        if (GameCanvas.getInstance().hudLayer != null && PanelManager.getInstance().getState() == -7) {
                            PanelManager.getInstance().initMenu();
                        }
                        // While a PanelManager dialog is open, StatPanel.menuRects is refilled
                        // with the six base stats in the order str, agi, vit, intel, dex, luk.
                        if (PanelManager.getInstance().dialog != null) {
                            StatPanel.menuRects = new int[] { Avatar.player.str, Avatar.player.agi, Avatar.player.vit, Avatar.player.intel, Avatar.player.dex, Avatar.player.luk };
                            break;
                        }
                        break;
                    }
                    break;
                }
                case 1029: {
                    // readUpdate consumes the whole body. Every step after it uses state already
                    // held by the client.
                    ItemManager.getInstance().readUpdate(input);
                    LoadingScreen.getInstance().setTargetProgress(90);
                    // Avatar.player must be set by now. Its coordinates are cast to int, dropping
                    // any fraction, and passed to MapInfo.
                    MapInfo.getInstance().setPosition((int)Avatar.player.x, (int)Avatar.player.y);
                    LoadingScreen.getInstance().setTargetProgress(100);
                    // GameConfig.state 1 is the value 10754 checks before stopping tasks and
                    // clearing the scene.
                    GameConfig.state = 1;
                    // sendInterval is set to 1000 here.
                    GameClient.getInstance().sendInterval = 1000;
                    // The HUD is reset, put in mode 0, redrawn and pointed at slot 0, in that
                    // order.
                    HudController.getInstance().resetView();
                    HudController.getInstance().setMode((byte)0);
                    HudController.getInstance().updateView();
                    HudController.getInstance().setSlot((short)0);
                    break;
                }
                case 1032: {
                    // The byte after the id is skipped. valCount is signed, so a negative count
                    // throws when the array is allocated.
                    final int charId = input.readInt();
                    input.readByte();
                    final byte valCount = input.readByte();
                    final byte[] vals = new byte[valCount];
                    // readFully blocks until all valCount bytes are read, or throws at end of
                    // stream.
                    input.readFully(vals);
                    final byte facing = input.readByte();
                    final byte frame = input.readByte();
                    // Every field is read before the lookups, so a missing table or character
                    // drops the update cleanly.
                    if (GameState.getInstance().characters == null) {
                        break;
                    }
                    final CharacterEntry target = (CharacterEntry)GameState.getInstance().characters.get(new Integer(charId));
                    if (target == null) {
                        break;
                    }
                    // Each value is applied with setValue(1, v) in arrival order. After that,
                    // setState(7, ...) applies the facing and frame.
                    for (int i = 0; i < vals.length; ++i) {
                        target.setValue((byte)1, vals[i]);
                    }
                    target.setState((byte)7, facing, frame);
                    break;
                }
                case 1043: {
                    // One description reply can serve up to three places. The pending item
                    // description comes first, and then either an open MessageBox or the panel
                    // detail lines.
                    final String message = input.readUTF();
                    // describedItem is cleared after it takes the message, so a later reply is not
                    // attached to the same item.
                    if (ActionManager.getInstance().describedItem != null) {
                        ActionManager.getInstance().describedItem.description = message;
                        ActionManager.getInstance().describedItem = null;
                    }
                    // An open MessageBox takes priority. The panel fields are filled only when no
                    // box exists and a pendingTable is set.
                    if (MessageBox.getInstance() != null) {
                        MessageBox.getInstance().setText(message);
                    } else if (ActionManager.getInstance().pendingTable != null) {
                        // asked by PanelManager.setSelectedEntry (no box open): the panel's detail lines
                        PanelManager.getInstance().fieldValues = AppContext.wrapText(AppContext.normalizeText(message), GameConfig.hp - 50);
                    }
                    break;
                }
                case 3600: {
                    // ItemManager.readItems parses the whole body. Nothing else is done here.
                    ItemManager.getInstance().readItems(input);
                    break;
                }
                case 6658: {
                    // ItemManager.readSkills parses the whole body.
                    ItemManager.getInstance().readSkills(input);
                    break;
                }
                case 6657: {
                    // ItemManager.readMap parses the whole body.
                    ItemManager.getInstance().readMap(input);
                    break;
                }
                case 7681: {
                    // originId indexes GameConfig.textColors and GameConfig.errorTexts. A value
                    // outside those arrays throws and drops the message.
                    final byte originId = input.readByte();
                    // The colour index is looked up before any further read, so a bad originId
                    // throws before the name strings are consumed.
                    final int typeIdx = GameConfig.textColors[originId];
                    final String sourceName = input.readUTF();
                    String displaySource = sourceName;
                    // Only the exact substrings "GM" or "gm" match. Mixed case such as "Gm" does
                    // not. The prefix is added to the displayed copy only, and sourceName stays
                    // raw for the name comparison and for addMessage.
                    if (displaySource.indexOf("GM") != -1 || displaySource.indexOf("gm") != -1) {
                        displaySource = "#F26 " + displaySource;
                    }
                    // The target name is present in the body only for origin 0. For every other
                    // origin it stays empty and is passed to addMessage that way.
                    String targetName = "";
                    if (originId == 0) {
                        targetName = input.readUTF();
                        if (targetName.indexOf("GM") != -1 || targetName.indexOf("gm") != -1) {
                            targetName = "#F26 " + targetName;
                        }
                    }
                    final String content = input.readUTF();
                    final StringBuffer chatBuf = new StringBuffer();
                    // Each branch builds the displayed line in chatBuf. Most branches end at the
                    // addMessage call below. Origins 5 and 12 return early, and origin 1 returns
                    // early when sound is off.
                    switch (originId) {
                        case 0: {
                            chatBuf.append(this.text.get(28));
                            chatBuf.append(GameConfig.errorTexts[originId]);
                            chatBuf.append(this.text.get(29));
                            // On origin 0, a sender matching the own player's name is shown with
                            // the target name between strings 30 and 31. Any other sender is shown
                            // by display name with string 32.
                            if (sourceName.equals(Avatar.player.name)) {
                                chatBuf.append(this.text.get(30));
                                chatBuf.append(targetName);
                                chatBuf.append(this.text.get(31));
                                chatBuf.append(content);
                            }
                            else {
                                chatBuf.append(displaySource);
                                chatBuf.append(this.text.get(32));
                                chatBuf.append(content);
                            }
                            // notifyChat runs for every origin that builds a bracketed line,
                            // including this one.
                            ActionManager.getInstance().notifyChat();
                            break;
                        }
                        case 1: {
                            // With sound off, origin 1 returns before anything is shown or stored,
                            // after its body has been fully read. With sound on, it falls through
                            // to the shared format below.
                            if (!SettingsStore.soundEnabled) {
                                return 7681;
                            }
                        }
                        case 2:
                        case 3:
                        case 4:
                        // Origins 1, 2, 3, 4 and 10 share one format: string 28, the origin's
                        // error text, string 29, the display name, a separator character, and then
                        // the content.
                        case 10: {
                            chatBuf.append(this.text.get(28));
                            chatBuf.append(GameConfig.errorTexts[originId]);
                            chatBuf.append(this.text.get(29));
                            chatBuf.append(displaySource);
                            chatBuf.append("\uff1a");
                            chatBuf.append(content);
                            ActionManager.getInstance().notifyChat();
                            break;
                        }
                        // Origins 5 and 12 show the bare content in GameCanvas and return early, so they
                        // never reach ActionManager.addMessage.
                        case 5: {
                            chatBuf.append(content);
                            GameCanvas.getInstance().pushMessage(chatBuf.toString());
                            GameCanvas.getInstance().showToast(content);
                            return 7681;
                        }
                        case 12: {
                            chatBuf.append(content);
                            GameCanvas.getInstance().pushMessage(chatBuf.toString());
                            GameCanvas.getInstance().showToast(content);
                            return 7681;
                        }
                        // Any origin without its own case uses the same format as origins 2 to 4.
                        // In addition, the whole line is shown as a toast.
                        default: {
                            chatBuf.append(this.text.get(28));
                            chatBuf.append(GameConfig.errorTexts[originId]);
                            chatBuf.append(this.text.get(29));
                            chatBuf.append(displaySource);
                            chatBuf.append("\uff1a");
                            chatBuf.append(content);
                            ActionManager.getInstance().notifyChat();
                            GameCanvas.getInstance().showToast(chatBuf.toString());
                            break;
                        }
                    }
                    // Stores the line with its colour and the raw source and target names. The raw
                    // names let later code compare them without the display prefix.
                    ActionManager.getInstance().addMessage(chatBuf.toString(), typeIdx, originId, sourceName, targetName, 0);
                    break;
                }
                case 10753: {
                    // Copies ItemManager's updateKey into the session key, as 735 and 750 do,
                    // before the scene changes below.
                    SessionData.sessionKey = ItemManager.getInstance().updateKey;
                    // With no chat panel, window 1 is closed and scene 6 is set, then scene 2 is
                    // set anyway. The panel of the map left (an NPC's dialog after its 传送) closes.
                    if (GameCanvas.getInstance().buttonLayer == null) {
                        GameState2.getInstance().setState(1);
                        GameState2.getInstance().setState(3);
                        GameState2.getInstance().setState((byte)6);
                    }
                    GameState2.getInstance().setState((byte)2);
                    // refreshScene runs after scene state 2 is set, so it sees the new state.
                    GameState2.getInstance().refreshScene();
                    // The client is unpaused and marked data ready, and the menu is activated,
                    // before settings are reloaded.
                    GameClient.getInstance().paused = false;
                    GameClient.getInstance().dataReady = true;
                    GameCanvas.getInstance().setMenuActive(true);
                    // loadSettings must run before saveOptions, which reads the four flags back
                    // from SettingsStore. Each flag is passed as 1 or 0.
                    SettingsStore.loadSettings();
                    HudController.getInstance().setLevel(GameState.level);
                    HudController.getInstance().saveOptions(SettingsStore.soundEnabled ? 1 : 0, SettingsStore.musicEnabled ? 1 : 0, SettingsStore.vibrateEnabled ? 1 : 0, SettingsStore.effectsEnabled ? 1 : 0);
                    break;
                }
                case 10755: {
                    // readPlayer consumes the body, with false as its second argument. The two
                    // checks below are independent, so both moveLocal calls run when both flags
                    // are set.
                    ItemManager.getInstance().readPlayer(input, false);
                    if (GameConfig.paused) {
                        CharacterMover.getInstance().moveLocal((byte)1, false);
                    }
                    // moveLocal(2) follows when GameConfig.active is set, just as moveLocal(1)
                    // follows GameConfig.paused.
                    if (GameConfig.active) {
                        CharacterMover.getInstance().moveLocal((byte)2, false);
                        break;
                    }
                    break;
                }
                case 10754: {
                    // Sets bit 0 of GameConfig.timer and leaves the other bits unchanged.
                    GameConfig.timer |= 0x1;
                    // These steps run only when GameConfig.state is 1, the value 1029 sets. Tasks
                    // 3, 4, 7, 5 and 6 are set in that order, and all movement is stopped.
                    if (GameConfig.state == 1) {
                        TaskManager.getInstance().setTask(3);
                        TaskManager.getInstance().setTask(4);
                        TaskManager.getInstance().setTask(7);
                        TaskManager.getInstance().setTask(5);
                        TaskManager.getInstance().setTask(6);
                        CharacterMover.getInstance().stopAll();
                    }
                    // pendingMenu is cleared in every case. The scene is cleared only when the
                    // state is 1.
                    GameState.getInstance().pendingMenu = null;
                    if (GameConfig.state == 1) {
                        ActionManager.getInstance().clearScene();
                    }
                    // Progress is set to 80 before readInfo consumes the body. applyInfo then runs
                    // on what readInfo parsed.
                    LoadingScreen.getInstance().setTargetProgress(80);
                    ItemManager.getInstance().readInfo(input);
                    ItemManager.getInstance().applyInfo();
                    // setupView(0, 100, 3) runs after the info is applied.
                    ActionManager.getInstance().setupView(0, 100, 3);
                    // Icon 3 is shown only when SettingsStore.busy is false.
                    if (!SettingsStore.busy) {
                        ActionManager.getInstance().showIcon((short)3);
                        break;
                    }
                    break;
                }
                case 10758: {
                    // All six ints are read for every entity type, so the stream stays aligned
                    // even when the type is not handled.
                    final byte entityType = input.readByte();
                    final int entityId = input.readInt();
                    final int hpValue = input.readInt();
                    final int hpMax = input.readInt();
                    final int mpValue = input.readInt();
                    final int mpMax = input.readInt();
                    // Character updates look the id up three times. A missing id passes null to
                    // each ActionManager call.
                    if (entityType == 2) {
                        if (GameState.getInstance().characters != null) {
                            ActionManager.getInstance().updateHp((CharacterEntry)GameState.getInstance().characters.get(new Integer(entityId)), hpValue, hpMax);
                            ActionManager.getInstance().updateMp((CharacterEntry)GameState.getInstance().characters.get(new Integer(entityId)), mpValue, mpMax);
                            ActionManager.getInstance().refreshMob((CharacterEntry)GameState.getInstance().characters.get(new Integer(entityId)));
                        }
                        break;
                    }
                    // For type 3 only the NPC refresh is called. The hp and mp values read above
                    // are not passed on.
                    if (entityType == 3) {
                        if (GameState.getInstance().npcs != null) {
                            ActionManager.getInstance().refreshNpc((NpcCharacter)GameState.getInstance().npcs.get(new Integer(entityId)));
                        }
                        break;
                    }
                    // Type 1 refreshes the pawn only when both the table and the id exist. Any
                    // other type does nothing.
                    if (entityType == 1 && GameState.getInstance().pawns != null) {
                        final Pawn pawn = (Pawn)GameState.getInstance().pawns.get(new Integer(entityId));
                        if (pawn != null) {
                            ActionManager.getInstance().refreshPawn(pawn);
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                case 10773: {
                    final byte typeCode = 100;
                    // The leading short is skipped. objectCount is signed, so a negative count
                    // stores that value and skips the loop.
                    input.readShort();
                    final byte objectCount = input.readByte();
                    // The count is stored before the objects are read, so it holds the announced
                    // count even if reading stops early.
                    GameState.getInstance().objectCount = objectCount;
                    // The table is created only when absent. Objects from earlier messages are not
                    // cleared here.
                    if (GameState.getInstance().mapObjects == null) {
                        GameState.getInstance().mapObjects = new Hashtable<>();
                    }
                    // Per object the field order is: short, short, byte, byte, byte, byte. The
                    // loop index i is passed to setData along with them.
                    for (int i = 0; i < objectCount; ++i) {
                        final short objId = input.readShort();
                        final short objX = input.readShort();
                        final byte objY = input.readByte();
                        final byte objType = input.readByte();
                        final byte active = input.readByte();
                        final byte entryId = input.readByte();
                        // Each spawn is filled by setPosition and setData before it is handed to
                        // ActionManager.addSpawn.
                        final ObjectSpawn obj = new ObjectSpawn();
                        obj.setPosition(objY, objType, active);
                        obj.setData(i, objId, objX, entryId);
                        ActionManager.getInstance().addSpawn(obj);
                    }
                    break;
                }
                case 10776: {
                    // The text is kept only when its id equals the selected scene. Otherwise
                    // GameConfig.aboutText keeps its previous value.
                    final short targetId = input.readShort();
                    final String about = input.readUTF();
                    if (targetId == ActionManager.getInstance().selectedScene) {
                        GameConfig.aboutText = about;
                    }
                    // The MessageBox is refreshed from GameConfig.aboutText whether or not this
                    // message updated it.
                    if (ActionManager.getInstance().transferMode == 1 && MessageBox.getInstance() != null && MessageBox.getInstance().kind == -90) {
                        MessageBox.getInstance().setText(GameConfig.aboutText);
                        break;
                    }
                    break;
                }
                case 10775: {
                    // Mode 0 carries only a toast string. Mode 1 carries the full map record. Any
                    // other mode has no further fields.
                    final byte mode = input.readByte();
                    if (mode == 0) {
                        final String msg = input.readUTF();
                        GameCanvas.getInstance().showToastMessage(msg);
                    }
                    else if (mode == 1) {
                        // Mode 1 layout: name, type byte, then x, y, w and h shorts, a count byte,
                        // and per exit two position shorts, an id short, a label, and two target
                        // shorts.
                        final String mapName = input.readUTF();
                        final byte mapType = input.readByte();
                        final short mapX = input.readShort();
                        final short mapY = input.readShort();
                        final short mapW = input.readShort();
                        final short mapH = input.readShort();
                        MapInfo.getInstance().mapW = mapW;
                        MapInfo.getInstance().mapH = mapH;
                        MapInfo.getInstance().mapX = mapX;
                        MapInfo.getInstance().mapY = mapY;
                        MapInfo.getInstance().mapType = mapType;
                        final byte count = input.readByte();
                        // All four exit arrays are replaced with new arrays of the announced
                        // count. A negative count throws before any exit is read.
                        MapInfo.getInstance().exitPoints = new short[count][2];
                        MapInfo.getInstance().exitTargets = new short[count][2];
                        MapInfo.getInstance().exitIds = new short[count];
                        MapInfo.getInstance().exitNames = new String[count];
                        MapInfo.getInstance().mapName = mapName;
                        for (int i = 0; i < count; ++i) {
                            final short xPos = input.readShort();
                            final short yPos = input.readShort();
                            final short exitId = input.readShort();
                            final String exitLabel = input.readUTF();
                            final short targetX = input.readShort();
                            final short targetY = input.readShort();
                            MapInfo.getInstance().exitPoints[i][0] = xPos;
                            MapInfo.getInstance().exitPoints[i][1] = yPos;
                            MapInfo.getInstance().exitIds[i] = exitId;
                            MapInfo.getInstance().exitNames[i] = exitLabel;
                            MapInfo.getInstance().exitTargets[i][0] = targetX;
                            MapInfo.getInstance().exitTargets[i][1] = targetY;
                        }
                        // loaded is raised only after every exit has been stored.
                        MapInfo.getInstance().loaded = true;
                    }
                    // The map view opens only for mode 1. Scene state 7 is set for any mode when
                    // transfer mode is 1 and the dialog is in state 4.
                    if (ActionManager.getInstance().transferMode == 1 && DialogManager.getInstance() != null && DialogManager.getInstance().state == 4) {
                        GameState2.getInstance().setState(7);
                        if (mode == 1) {
                            ActionManager.getInstance().showMapView();
                        }
                    }
                    // Any mode other than 1 hides the map view, including a mode that carries no
                    // fields.
                    if (mode != 1) {
                        ActionManager.getInstance().hideMapView();
                    }
                    // With pendingMap set, the exit whose id equals the current mapId becomes the
                    // selected scene. If none matches, selectedScene keeps its previous value. A
                    // scene request and a panel request follow, and the flag is cleared so this
                    // runs once.
                    if (GameState.getInstance().pendingMap) {
                        for (int i = 0; i < MapInfo.getInstance().exitIds.length; ++i) {
                            if (MapInfo.getInstance().exitIds[i] == MapInfo.getInstance().mapId) {
                                ActionManager.getInstance().selectedScene = MapInfo.getInstance().exitIds[i];
                                break;
                            }
                        }
                        ActionManager.getInstance().selectedScene = ActionManager.getInstance().selectedScene;
                        GameCanvas.getInstance().setMenuActive(true);
                        // sendSceneRequest receives mode 3, the selected scene and the map type.
                        // Right after, transferMode becomes 1, the value the checks above test.
                        HudController.getInstance().sendSceneRequest((byte)3, ActionManager.getInstance().selectedScene, MapInfo.getInstance().mapType, 0);
                        ActionManager.getInstance().sendRequest((byte)(-91), ResourceIds.scenePanelTitle);
                        ActionManager.getInstance().transferMode = 1;
                        GameState.getInstance().pendingMap = false;
                        break;
                    }
                    break;
                }
                case 10777: {
                    // menuItems and menuIds are replaced by empty Vectors on every message. A map
                    // id that does not match leaves both empty and the body after it unread.
                    final short mapId = input.readShort();
                    GameState.getInstance().menuItems = new Vector<>(1);
                    GameState.getInstance().menuIds = new Vector<>(1);
                    // The two Vectors stay parallel, with entry k's text in menuItems and its id
                    // in menuIds.
                    if (mapId == ActionManager.getInstance().selectedScene) {
                        final short count2 = input.readShort();
                        if (count2 > 0) {
                            for (int i = 0; i < count2; ++i) {
                                final int targetId = input.readInt();
                                final String targetMap = input.readUTF();
                                final String targetName = input.readUTF();
                                input.readByte();
                                final short targetX2 = input.readShort();
                                final short targetY2 = input.readShort();
                                // Builds name, string 28, map name, string 29, then the
                                // coordinates. For example, x 10 and y 20 end the text with
                                // "(10,20)". The byte before the coordinates is skipped.
                                final String itemText = String.valueOf(targetName) + this.text.get(28) + targetMap + this.text.get(29) + "(" + targetX2 + "," + targetY2 + ")";
                                GameState.getInstance().menuItems.addElement(itemText);
                                GameState.getInstance().menuIds.addElement(new Integer(targetId));
                            }
                        }
                    }
                    // The list is pushed into the panel only while transfer mode is 1, the HUD
                    // layer exists and the panel is in state -91.
                    if (ActionManager.getInstance().transferMode == 1 && GameCanvas.getInstance().hudLayer != null && PanelManager.getInstance().getState() == -91) {
                        PanelManager.getInstance().setList(GameState.getInstance().menuItems, 0, 38);
                        // Rows are laid out only when the list has at least one entry.
                        if (GameState.getInstance().menuItems.size() <= 0) {
                            break;
                        }
                        PanelManager.getInstance().layoutRows(1, 26, 2);
                        break;
                    }
                    break;
                }
                case 10784: {
                    input.readByte();
                    // The leading byte is skipped. These bounds go into the second set of MapInfo
                    // fields, kept apart from the ones 10775 fills.
                    final String routeName = input.readUTF();
                    final short routeX = input.readShort();
                    final short routeY = input.readShort();
                    final short routeW = input.readShort();
                    final short routeH = input.readShort();
                    // The three point arrays are replaced with new arrays of pointCount. A
                    // negative count throws before any point is read.
                    MapInfo.getInstance().mapW2 = routeW;
                    MapInfo.getInstance().mapH2 = routeH;
                    MapInfo.getInstance().mapX2 = routeX;
                    MapInfo.getInstance().mapY2 = routeY;
                    final byte pointCount = input.readByte();
                    MapInfo.getInstance().points = new short[pointCount][2];
                    MapInfo.getInstance().pointIds = new short[pointCount];
                    MapInfo.getInstance().pointNames = new String[pointCount];
                    MapInfo.getInstance().pointMapName = routeName;
                    for (int i = 0; i < pointCount; ++i) {
                        // point ids are numbered from 1 in list order
                        final byte pointId = (byte)(i + 1);
                        input.readByte();
                        final String pointLabel = input.readUTF();
                        final short pointX = input.readShort();
                        final short pointY = input.readShort();
                        MapInfo.getInstance().points[i][0] = pointX;
                        MapInfo.getInstance().points[i][1] = pointY;
                        MapInfo.getInstance().pointIds[i] = (short)pointId;
                        MapInfo.getInstance().pointNames[i] = pointLabel;
                    }
                    // pointsLoaded is raised after every point is stored.
                    MapInfo.getInstance().pointsLoaded = true;
                    // The map view opens when transfer mode is 2 and the dialog is in state 4,
                    // unlike 10775, which checks for mode 1.
                    if (ActionManager.getInstance().transferMode == 2 && DialogManager.getInstance() != null && DialogManager.getInstance().state == 4) {
                        GameState2.getInstance().setState(7);
                        ActionManager.getInstance().showMapView();
                        break;
                    }
                    break;
                }
                case 10789: {
                    final byte tutorial = input.readByte();
                    // Only value 1 counts as done, and it starts Tutorial right away.
                    GameState.getInstance().tutorialDone = (tutorial == 1);
                    if (GameState.getInstance().tutorialDone) {
                        Tutorial.start();
                    }
                    break;
                }
                case 11545: {
                    // groupB is signed, so a negative count throws when the array is allocated.
                    // All entry bytes are read before the NPC lookup.
                    final int npcId = input.readInt();
                    final byte groupA = input.readByte();
                    final byte groupB = input.readByte();
                    final byte[] entries = new byte[groupB];
                    input.readFully(entries);
                    NpcCharacter npc = null;
                    if (GameState.getInstance().npcs != null) {
                        npc = (NpcCharacter)GameState.getInstance().npcs.get(new Integer(npcId));
                        if (npc != null) {
                            npc.setJob(groupA);
                            // The job is set first. Then each non-zero entry is applied with
                            // setValue(1, v), and zero entries are skipped.
                            for (int i = 0; i < groupB; ++i) {
                                if (entries[i] != 0) {
                                    npc.setValue((byte)1, entries[i]);
                                }
                            }
                        }
                    }
                    // The facing and frame bytes are read only when the NPC was found. The local
                    // catch means a body that ends early still ends the case normally.
                    try {
                        if (npc == null) {
                            break;
                        }
                        // Java evaluates arguments left to right, so the first byte read is the
                        // facing and the second is the frame.
                        npc.setState((byte)7, input.readByte(), input.readByte());
                        break;
                    }
                    catch (Exception e) {
                        break;
                    }
                }
                case 11554: {
                    // Entries for a map other than MapInfo.mapId are ignored, and the rest of the
                    // body is left unread.
                    if (input.readShort() != MapInfo.getInstance().mapId) {
                        break;
                    }
                    // A slot is picked with pickSlot(1) before readEntry parses the body into it.
                    final short slot = GameState2.getInstance().pickSlot((short)1);
                    ItemManager.getInstance().readEntry(input, slot);
                    break;
                }
                case 11555: {
                    // Uses the same map filter as 11554.
                    if (input.readShort() != MapInfo.getInstance().mapId) {
                        break;
                    }
                    // The NPC table is created only when absent, so readNpcs has a table to work
                    // with. Existing NPCs are kept.
                    if (GameState.getInstance().npcs == null) {
                        GameState.getInstance().npcs = new Hashtable<>(1);
                    }
                    ItemManager.getInstance().readNpcs(input, false);
                    break;
                }
                case 11556: {
                    // Facing and frame are read before the lookups, so a missing table or NPC
                    // drops the update cleanly.
                    final int npcId = input.readInt();
                    final byte facing = input.readByte();
                    final byte frame = input.readByte();
                    if (GameState.getInstance().npcs == null) {
                        break;
                    }
                    final NpcCharacter npc = (NpcCharacter)GameState.getInstance().npcs.get(new Integer(npcId));
                    if (npc == null) {
                        break;
                    }
                    // Facing and frame are stored directly, and then setValue(3, 1) is applied.
                    npc.facing = facing;
                    npc.frame = frame;
                    npc.setValue((byte)3, (byte)1);
                    break;
                }
                case 7186: {
                    // All six fields are read before any lookup, for every entity type.
                    final byte entityType = input.readByte();
                    final int entityId = input.readInt();
                    final int hp = input.readInt();
                    final int change = input.readInt();
                    final byte showFlag = input.readByte();
                    final byte critFlag = input.readByte();
                    Creature creature = null;
                    // Characters also get their HUD bar updated with max -1. NPCs are only looked
                    // up.
                    if (entityType == 2 && GameState.getInstance().characters != null) {
                        ActionManager.getInstance().updateHp((CharacterEntry)GameState.getInstance().characters.get(new Integer(entityId)), hp, -1);
                        creature = (Creature)GameState.getInstance().characters.get(new Integer(entityId));
                    }
                    else if (entityType == 3 && GameState.getInstance().npcs != null) {
                        creature = (Creature)GameState.getInstance().npcs.get(new Integer(entityId));
                    }
                    if (creature != null) {
                        // hp is set and clamped to maxHp. For example, hp 150 with maxHp 120
                        // stores 120.
                        creature.hp = hp;
                        if (creature.hp > creature.maxHp) {
                            creature.hp = creature.maxHp;
                        }
                        // A tip and an effect appear only when showFlag is 1. Otherwise hp changes
                        // silently.
                        if (showFlag == 1) {
                            // A positive change heals. The own player's tip uses style 3, and
                            // other creatures get their name and style 4.
                            if (change > 0) {
                                creature.heal(change);
                                if (entityId == Avatar.player.id) {
                                    ActionManager.getInstance().showTip(String.valueOf(this.text.get(36)) + Math.abs(change) + this.text.get(37), (byte)3);
                                }
                                else {
                                    ActionManager.getInstance().showTip(String.valueOf(this.text.get(36)) + creature.name + " " + Math.abs(change) + this.text.get(37), (byte)4);
                                }
                            }
                            else if (critFlag == 1) {
                                // A change of zero or less counts as damage. It is negated for
                                // damage(), and Math.abs feeds the tip. For example, change -35
                                // with critFlag 1 calls damage(35, 2) and shows 35 with strings 38
                                // and 39.
                                creature.damage(-change, (byte)2);
                                if (entityId == Avatar.player.id) {
                                    ActionManager.getInstance().showTip(String.valueOf(this.text.get(38)) + Math.abs(change) + this.text.get(39), (byte)2);
                                }
                                else {
                                    ActionManager.getInstance().showTip(String.valueOf(this.text.get(40)) + creature.name + this.text.get(41) + Math.abs(change) + this.text.get(39), (byte)1);
                                }
                            }
                            else {
                                // A non-critical hit uses damage(..., 1) and ends the tip with
                                // string 42 instead of 39.
                                creature.damage(-change, (byte)1);
                                if (entityId == Avatar.player.id) {
                                    ActionManager.getInstance().showTip(String.valueOf(this.text.get(38)) + Math.abs(change) + this.text.get(42), (byte)2);
                                }
                                else {
                                    ActionManager.getInstance().showTip(String.valueOf(this.text.get(40)) + creature.name + this.text.get(41) + Math.abs(change) + this.text.get(42), (byte)1);
                                }
                            }
                        }
                    }
                    if (GameCanvas.getInstance().hudLayer != null && PanelManager.getInstance().getState() == -7) {
                        break;
                    }
                    break;
                }
                case 7187: {
                    // For a character, the own-player check compares names, not ids. A matching
                    // name shows string 34 with style 2, and any other name gets string 35 with
                    // style 1.
                    final byte entityType = input.readByte();
                    final int entityId = input.readInt();
                    Creature creature = null;
                    if (entityType == 2 && GameState.getInstance().characters != null) {
                        creature = (Creature)GameState.getInstance().characters.get(new Integer(entityId));
                        if (creature == null) {
                            break;
                        }
                        // creature.name is compared with the own player's name.
                        if (creature.name.equals(Avatar.player.name)) {
                            ActionManager.getInstance().showTip(this.text.get(34), (byte)2);
                        }
                        else {
                            ActionManager.getInstance().showTip(String.valueOf(this.text.get(35)) + creature.name, (byte)1);
                        }
                    }
                    else if (entityType == 3 && GameState.getInstance().npcs != null) {
                        creature = (Creature)GameState.getInstance().npcs.get(new Integer(entityId));
                        if (creature == null) {
                            break;
                        }
                        ActionManager.getInstance().showTip(String.valueOf(this.text.get(35)) + creature.name, (byte)1);
                    }
                    // damage(0, 3) runs for any creature that was found, character or NPC.
                    if (creature != null) {
                        creature.damage(0, (byte)3);
                    }
                    break;
                }
                case 7440: {
                    // When type is 0 the body carries new part data. Any other type clears parts.
                    // In either branch, a missing table or character leaves the rest of the body
                    // unread.
                    final int entityId3 = input.readInt();
                    final byte statCode = input.readByte();
                    final byte type = input.readByte();
                    // For type 0, statCode 4 first reads three shorts: the part 9 pair and the
                    // weapon id passed through Creature.resolveId. Any other statCode reads one
                    // skipped byte in their place. Five shorts follow in both cases.
                    if (type == 0) {
                        if (GameState.getInstance().characters != null) {
                            final CharacterEntry mob = (CharacterEntry)GameState.getInstance().characters.get(new Integer(entityId3));
                            if (mob != null) {
                                if (statCode == 4) {
                                    mob.setPart(9, input.readShort(), input.readShort());
                                    mob.weaponId = Creature.resolveId(input.readShort());
                                }
                                else {
                                    input.readByte();
                                }
                                // These five shorts are read for every statCode, even 0, which
                                // uses only itemId and row.
                                final short equipId = input.readShort();
                                final short itemId = input.readShort();
                                final short row = input.readShort();
                                final short extraImage = input.readShort();
                                final short equipC = input.readShort();
                                int changed = 0;
                                // statCode 0 sets only part 2.
                                if (statCode == 0) {
                                    mob.setPart(2, itemId, row);
                                }
                                else if (statCode == 1) {
                                    // statCode 1 sets the clothes. If GameConfig.paused is set,
                                    // CharacterMover places them, and the own player or local mode
                                    // 1 is then updated. Otherwise part 3 is set directly. Part 8
                                    // takes the extra pair either way.
                                    mob.clothesId = equipId;
                                    if (GameConfig.paused) {
                                        CharacterMover.getInstance().moveTo(mob, itemId, row);
                                        if (mob.id == Avatar.player.id) {
                                            CharacterMover.getInstance().moveOwn((byte)1);
                                        }
                                        else {
                                            CharacterMover.getInstance().moveLocal((byte)1, false);
                                        }
                                    }
                                    else {
                                        mob.setPart(3, itemId, row);
                                    }
                                    mob.setPart(8, extraImage, equipC);
                                    changed = 1;
                                }
                                else if (statCode == 4) {
                                    // statCode 4 mirrors statCode 1 for weapons, using
                                    // GameConfig.active, moveSpecial, parts 5 and 10, and mode 2.
                                    mob.weaponClass = equipId;
                                    if (GameConfig.active) {
                                        CharacterMover.getInstance().moveSpecial(mob, itemId, row);
                                        if (mob.id == Avatar.player.id) {
                                            CharacterMover.getInstance().moveOwn((byte)2);
                                        }
                                        else {
                                            CharacterMover.getInstance().moveLocal((byte)2, false);
                                        }
                                    }
                                    else {
                                        mob.setPart(5, itemId, row);
                                    }
                                    mob.setPart(10, extraImage, equipC);
                                    changed = 1;
                                }
                                // The pose is reset with the character's own extraValue so the new
                                // parts show.
                                mob.setState((byte)0, mob.extraValue, (byte)1);
                            }
                        }
                    }
                    else if (GameState.getInstance().characters != null) {
                        // Clearing uses the pair -1,-1 for each affected part. Only statCode 1
                        // reads more fields, three shorts for the replacement clothes.
                        final CharacterEntry mob = (CharacterEntry)GameState.getInstance().characters.get(new Integer(entityId3));
                        if (mob != null) {
                            int changed = 0;
                            // statCode 0 clears part 2 and reads nothing further.
                            if (statCode == 0) {
                                mob.setPart(2, (short)(-1), (short)(-1));
                            }
                            else if (statCode == 1) {
                                // The first short goes to clothesId. The next two are the part 3
                                // pair passed to CharacterMover or setPart.
                                mob.clothesId = input.readShort();
                                final short row = input.readShort();
                                final short clothesAnim = input.readShort();
                                DebugLog.getInstance().log("clothesId:" + row);
                                if (GameConfig.paused) {
                                    CharacterMover.getInstance().moveTo(mob, row, clothesAnim);
                                    if (mob.id == Avatar.player.id) {
                                        CharacterMover.getInstance().moveOwn((byte)1);
                                    }
                                    else {
                                        CharacterMover.getInstance().moveLocal((byte)1, false);
                                    }
                                }
                                else {
                                    mob.setPart(3, row, clothesAnim);
                                }
                                mob.setPart(8, (short)(-1), (short)(-1));
                                changed = 1;
                            }
                            else if (statCode == 4) {
                                // statCode 4 clears weaponClass to 0, part 5 (through moveSpecial
                                // when active), parts 9 and 10, and weaponId to -1.
                                mob.weaponClass = 0;
                                if (GameConfig.active) {
                                    CharacterMover.getInstance().moveSpecial(mob, (short)(-1), (short)(-1));
                                    if (mob.id == Avatar.player.id) {
                                        CharacterMover.getInstance().moveOwn((byte)2);
                                    }
                                    else {
                                        CharacterMover.getInstance().moveLocal((byte)2, false);
                                    }
                                }
                                else {
                                    mob.setPart(5, (short)(-1), (short)(-1));
                                }
                                mob.setPart(9, (short)(-1), (short)(-1));
                                mob.setPart(10, (short)(-1), (short)(-1));
                                mob.weaponId = -1;
                                changed = 1;
                            }
                            // The pose is reset the same way as in the type-0 branch.
                            mob.setState((byte)0, mob.extraValue, (byte)1);
                        }
                    }
                    // If none of the listed effects is active, the menu panel is rebuilt for every
                    // equipment change. If one of them is active, it is rebuilt only when the
                    // change is to the own player. The panel is rebuilt from menuOwner when that
                    // is set, otherwise from the own player, and it is reset to
                    // StatPanel.sizeMode.
                    if (!ActionManager.getInstance().hasFlag(10) && !ActionManager.getInstance().hasFlag(36) && !ActionManager.getInstance().hasFlag(37) && !ActionManager.getInstance().hasFlag(38) && !ActionManager.getInstance().hasFlag(-70) && !ActionManager.getInstance().hasFlag(39) && !ActionManager.getInstance().hasFlag(10)) {
                        if (ActionManager.getInstance().hasFlag(-7)) {
                            if (GameState.getInstance().currentMenu != null) {
                                if (GameState.getInstance().partner != null) {
                                    GameState.getInstance().currentMenu = ((CharacterEntry)GameState.getInstance().partner).buildPanel();
                                }
                                else {
                                    GameState.getInstance().currentMenu = Avatar.player.buildPanel();
                                }
                                GameState.getInstance().currentMenu.setState((byte)0, (byte)StatPanel.sizeMode, (byte)1);
                                break;
                            }
                            break;
                        }
                        else {
                            if (GameState.getInstance().currentMenu != null) {
                                if (GameState.getInstance().partner != null) {
                                    GameState.getInstance().currentMenu = ((CharacterEntry)GameState.getInstance().partner).buildPanel();
                                }
                                else {
                                    GameState.getInstance().currentMenu = Avatar.player.buildPanel();
                                }
                                GameState.getInstance().currentMenu.setState((byte)0, (byte)StatPanel.sizeMode, (byte)1);
                                break;
                            }
                            break;
                        }
                    }
                    else {
                        if (entityId3 == Avatar.player.id && GameState.getInstance().currentMenu != null) {
                            if (GameState.getInstance().partner != null) {
                                GameState.getInstance().currentMenu = ((CharacterEntry)GameState.getInstance().partner).buildPanel();
                            }
                            else {
                                GameState.getInstance().currentMenu = Avatar.player.buildPanel();
                            }
                            GameState.getInstance().currentMenu.setState((byte)0, (byte)StatPanel.sizeMode, (byte)1);
                            break;
                        }
                        break;
                    }
                }
                case 7189: {
                    // spMax carries the new mp value, not a maximum. The HUD bar of a character
                    // gets it with max -1.
                    int cooldownFlag = 0;
                    final byte entityType3 = input.readByte();
                    final int entityId4 = input.readInt();
                    final int spMax = input.readInt();
                    final byte passive = input.readByte();
                    Creature creature = null;
                    // Characters are looked up after their HUD bar is updated. NPCs are only
                    // looked up.
                    if (entityType3 == 2 && GameState.getInstance().characters != null) {
                        ActionManager.getInstance().updateMp((CharacterEntry)GameState.getInstance().characters.get(new Integer(entityId4)), spMax, -1);
                        creature = (Creature)GameState.getInstance().characters.get(new Integer(entityId4));
                    }
                    else if (entityType3 == 3 && GameState.getInstance().npcs != null) {
                        creature = (Creature)GameState.getInstance().npcs.get(new Integer(entityId4));
                    }
                    if (creature != null) {
                        // gain is called with the increase, and only when mp rises and passive is
                        // 1. For example, mp 40 to 55 calls gain(15).
                        if (spMax > creature.mp) {
                            final int spGain = spMax - creature.mp;
                            if (spGain > 0 && passive == 1) {
                                creature.gain(spGain);
                            }
                        }
                        // mp is set and clamped to maxMp, as hp is in 7186.
                        creature.mp = spMax;
                        if (creature.mp > creature.maxMp) {
                            creature.mp = creature.maxMp;
                        }
                    }
                    // The menu panel is rebuilt while the HUD layer exists and the panel is in
                    // state -7.
                    if (GameCanvas.getInstance().hudLayer != null && PanelManager.getInstance().getState() == -7) {
                        PanelManager.getInstance().initMenu();
                        break;
                    }
                    break;
                }
                case 7190: {
                    // Six fields are read: owner type and id, target type and id, then skill id
                    // and level. All are read before any lookup.
                    final byte ownerType = input.readByte();
                    final int ownerId = input.readInt();
                    final byte targetType2 = input.readByte();
                    final int targetId2 = input.readInt();
                    final short skillId = input.readShort();
                    final short skillLevel = input.readShort();
                    Creature caster = null;
                    if (ownerType == 2 && GameState.getInstance().characters != null) {
                        caster = (CharacterEntry)GameState.getInstance().characters.get(new Integer(ownerId));
                    }
                    else if (ownerType == 3 && GameState.getInstance().npcs != null) {
                        caster = (NpcCharacter)GameState.getInstance().npcs.get(new Integer(ownerId));
                    }
                    // Nothing happens unless the caster is found in the table for its type.
                    if (caster != null) {
                        Creature victim = null;
                        if (targetType2 == 2 && GameState.getInstance().characters != null) {
                            victim = (CharacterEntry)GameState.getInstance().characters.get(new Integer(targetId2));
                            // When the own player is hit and has no current target (targetId -1),
                            // the caster becomes its target.
                            if (targetId2 == Avatar.player.id && GameState.getInstance().targetId == -1) {
                                Avatar.player.setTarget(caster);
                            }
                        }
                        else if (targetType2 == 3 && GameState.getInstance().npcs != null) {
                            victim = (NpcCharacter)GameState.getInstance().npcs.get(new Integer(targetId2));
                        }
                        // The effect is played only when the caster is a character and the victim
                        // was found.
                        if (victim != null && ownerType == 2 && (targetType2 == 3 || targetType2 == 2)) {
                            // Each effect is set to one loop, a frame delay of 2, scale 1 on both
                            // axes, and no flip.
                            final SkillEffect use = new SkillEffect(skillId, skillLevel, (byte)1);
                            use.loopCount = 1;
                            use.frameDelay = 2;
                            use.scaleX = 1;
                            use.scaleY = 1;
                            use.flipped = false;
                            if (targetType2 == 3) {
                                // While GameConfig.visible is set, CharacterMover applies the
                                // effect. Otherwise the victim runs it directly with useSkill.
                                if (GameConfig.visible) {
                                    CharacterMover.getInstance().applySkill(victim, null, use);
                                }
                                else {
                                    ((NpcCharacter)victim).useSkill(use);
                                }
                            }
                            else if (targetType2 == 2) {
                                if (GameConfig.visible) {
                                    CharacterMover.getInstance().applySkill(victim, null, use);
                                }
                                else {
                                    ((CharacterEntry)victim).useSkill(use);
                                }
                            }
                        }
                        // Only casters other than the own player are turned. They face the victim
                        // through directionTo on the x, y, z coordinates of both, or fall back to
                        // their own extraValue when no victim was found.
                        if (ownerId != Avatar.player.id) {
                            if (victim != null) {
                                caster.setValue((byte)2, ActionManager.getInstance().directionTo(caster.x, caster.y, caster.z, victim.x, victim.y, victim.z));
                                break;
                            }
                            caster.setValue((byte)2, caster.extraValue);
                            break;
                        }
                        break;
                    }
                    else {
                        break;
                    }
                }
                case 7185: {
                    // The action codes are: 1 and 2 for marking, 3 for dead, 4 for reset, 5 to 9
                    // to set a flag, and 10 to 14 to clear one. NPCs handle only 2, 4 and the flag
                    // ranges.
                    final byte entityType3 = input.readByte();
                    final int entityId4 = input.readInt();
                    final byte action = input.readByte();
                    if (entityType3 == 2 && GameState.getInstance().characters != null) {
                        final CharacterEntry mob = (CharacterEntry)GameState.getInstance().characters.get(new Integer(entityId4));
                        if (mob != null) {
                            // Mark and unmark go through ActionManager. No field of the character
                            // changes here.
                            if (action == 1) {
                                ActionManager.getInstance().markMob(mob);
                                break;
                            }
                            if (action == 2) {
                                ActionManager.getInstance().unmarkMob(mob);
                                break;
                            }
                            // Sets dead and lastAction -1. When the character is the own player,
                            // the selected target is also cleared.
                            if (action == 3) {
                                mob.lastAction = -1;
                                mob.dead = true;
                                if (mob.id == Avatar.player.id) {
                                    ActionManager.getInstance().selectedTarget = null;
                                    break;
                                }
                                break;
                            }
                            else if (action == 4) {
                                // Skipped for job 5 or when flag 5 is already set. Otherwise state
                                // 5 is applied with extraValue, both bars drop to 0 against their
                                // maxima, and the own player gets the string 33 tip.
                                if (mob.job != 5 && !mob.hasFlag((byte)5)) {
                                    mob.setValue((byte)5, mob.extraValue);
                                    ActionManager.getInstance().updateHp(mob, 0, mob.maxHp);
                                    ActionManager.getInstance().updateMp(mob, 0, mob.maxMp);
                                    if (entityId4 == Avatar.player.id) {
                                        ActionManager.getInstance().showTip(this.text.get(33), (byte)1);
                                        break;
                                    }
                                    break;
                                }
                                else {
                                    break;
                                }
                            }
                            else if (action >= 5 && action <= 9) {
                                // Flag numbers are action minus 4, so actions 5 to 9 set flags 1
                                // to 5. For example, action 7 sets flag 3. The own player's panels
                                // are refreshed.
                                mob.setFlag((byte)(action - 4));
                                if (mob.id == Avatar.player.id) {
                                    ItemManager.getInstance().refreshPanels();
                                    break;
                                }
                                break;
                            }
                            else if (action >= 10 && action <= 14) {
                                // Flag numbers are action minus 9, so actions 10 to 14 clear flags
                                // 1 to 5. For example, action 12 clears flag 3.
                                mob.clearFlag((byte)(action - 9));
                                if (mob.id == Avatar.player.id) {
                                    ItemManager.getInstance().refreshPanels();
                                    break;
                                }
                                break;
                            }
                            else {
                                break;
                            }
                        }
                        else {
                            break;
                        }
                    }
                    else {
                        // For NPCs, action 2 applies setValue(3, 4), and action 4 applies state 5
                        // with no job or flag check. The flag ranges map as they do for
                        // characters.
                        if (entityType3 == 3 && GameState.getInstance().npcs != null) {
                            final NpcCharacter npc2 = (NpcCharacter)GameState.getInstance().npcs.get(new Integer(entityId4));
                            if (npc2 != null) {
                                if (action == 2) {
                                    npc2.setValue((byte)3, (byte)4);
                                }
                                else if (action == 4) {
                                    npc2.setValue((byte)5, npc2.extraValue);
                                }
                                else if (action >= 5 && action <= 9) {
                                    npc2.setFlag((byte)(action - 4));
                                }
                                else if (action >= 10 && action <= 14) {
                                    npc2.clearFlag((byte)(action - 9));
                                }
                            }
                            break;
                        }
                        break;
                    }
                }
                case 15361: {
                    // Zero clears lastPingTime and hides icon 4. Any other value stores the
                    // current time and shows icon 4.
                    final byte lagFlag = input.readByte();
                    if (lagFlag == 0) {
                        GameState.getInstance().lastPingTime = 0;
                        ActionManager.getInstance().hideIcon((short)4);
                        break;
                    }
                    // The int cast keeps only the low 32 bits of the millisecond clock, so the
                    // stored value can be negative.
                    GameState.getInstance().lastPingTime = (int)System.currentTimeMillis();
                    ActionManager.getInstance().showIcon((short)4);
                    break;
                }
                case 15362: {
                    // The display prefix uses the same "GM" or "gm" test as 7681. sourceName2
                    // stays raw for addMessage.
                    final String sourceName2 = input.readUTF();
                    String displaySource2 = sourceName2;
                    if (displaySource2.indexOf("GM") != -1 || displaySource2.indexOf("gm") != -1) {
                        displaySource2 = "#F26 " + displaySource2;
                    }
                    // gold and cash are stored before the content string is read, so they keep
                    // their new values even if the string read fails.
                    GameState.getInstance().gold = input.readInt();
                    GameState.getInstance().cash = input.readInt();
                    final String content2 = input.readUTF();
                    ActionManager.getInstance().notifyChat();
                    // Stored as origin 11 with colour textColors[11], and no target name. Name and
                    // content are joined with a plain ":" separator.
                    ActionManager.getInstance().addMessage(String.valueOf(displaySource2) + ":" + content2, GameConfig.textColors[11], (byte)11, sourceName2, "", 0);
                    break;
                }
                case 15363: {
                    // gold is updated first. States 3 and 9 are set through the int overload only
                    // when the HUD layer exists, while the byte overload with 9 runs every time.
                    GameState.getInstance().gold = input.readInt();
                    if (GameCanvas.getInstance().hudLayer != null) {
                        GameState2.getInstance().setState(3);
                        GameState2.getInstance().setState(9);
                    }
                    GameState2.getInstance().setState((byte)9);
                    break;
                }
            }
        }
        catch (Exception e2) {
            // The trace is printed and nothing is rethrown. Fields already written before the
            // failure stay written.
            e2.printStackTrace();
        }
        // Returns the id it was given on every path that reaches here.
        return packetId;
    }
}
