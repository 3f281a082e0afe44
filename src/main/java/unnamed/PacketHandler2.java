package unnamed;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PacketHandler2
{
    private LocalizedText strings;
    
    public PacketHandler2() {
        this.strings = GameClient.strings;
    }
    
    public short handlePacket(final DataInputStream inputStream, final short n) {
        try {
            switch (n) {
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
                    ItemManager.getInstance().refresh();
                    GameCanvas.getInstance().showMessageAt(String.valueOf(tradeItem.name) + this.strings.get(53), 16777215);
                    ActionManager.getInstance().addMember(tradeItem);
                    ActionManager.getInstance().addNotice(tradeItem.name, true);
                    ItemManager.getInstance().refreshList();
                    ActionManager.getInstance().refresh();
                    ItemManager.getInstance().clearList();
                    break;
                }
                case 3075: {
                    final byte byte1 = inputStream.readByte();
                    final Vector v = new Vector(byte1, 1);
                    for (byte b = 0; b < byte1; ++b) {
                        final PartyMember tradeItem2 = new PartyMember();
                        tradeItem2.index = inputStream.readByte();
                        tradeItem2.id = inputStream.readInt();
                        tradeItem2.name = inputStream.readUTF();
                        tradeItem2.setRole(inputStream.readByte());
                        tradeItem2.online = (inputStream.readByte() == 1);
                        tradeItem2.level = inputStream.readShort();
                        tradeItem2.rank = inputStream.readByte();
                        tradeItem2.ready = (inputStream.readByte() == 1);
                        v.addElement(tradeItem2);
                        if (tradeItem2.name.equals(Avatar.player.name)) {
                            Avatar.player.partyIndex = tradeItem2.index;
                            Avatar.player.partyRank = tradeItem2.rank;
                        }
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
                    GameState.getInstance().partyMembers = v;
                    ItemManager.getInstance().refreshList();
                    ActionManager.getInstance().refresh();
                    GameCanvas.getInstance().showToastMessage(this.strings.get(53));
                    ItemManager.getInstance().clearList();
                    break;
                }
                case 3078: {
                    final byte byte2 = inputStream.readByte();
                    final int int1 = inputStream.readInt();
                    final short short1 = inputStream.readShort();
                    if (GameState.getInstance().partyMembers == null) {
                        break;
                    }
                    PartyMember tradeItem3 = null;
                    for (byte b2 = 0; b2 < GameState.getInstance().partyMembers.size(); ++b2) {
                        if (((PartyMember)GameState.getInstance().partyMembers.elementAt(b2)).id == int1) {
                            tradeItem3 = (PartyMember)GameState.getInstance().partyMembers.elementAt(b2);
                            break;
                        }
                    }
                    ItemManager.getInstance().pauseList();
                    switch (byte2) {
                        case 1: {
                            if (tradeItem3 != null) {
                                tradeItem3.index = (byte)short1;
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
                            tradeItem3.ready = (short1 == 1);
                            GameCanvas.getInstance().showToastMessage(String.valueOf(tradeItem3.name) + (tradeItem3.ready ? this.strings.get(61) : this.strings.get(62)));
                            break;
                        }
                        case 4: {
                            tradeItem3.level = short1;
                            break;
                        }
                        case 2: {
                            if (tradeItem3.name.equals(Avatar.player.name)) {
                                String a = "";
                                if (tradeItem3.rank < short1) {
                                    if (short1 == 2) {
                                        a = this.strings.get(56);
                                    }
                                    else if (short1 == 3) {
                                        a = this.strings.get(57);
                                    }
                                }
                                else if (short1 == 1 && tradeItem3.rank == 2) {
                                    a = this.strings.get(58);
                                }
                                else {
                                    a = this.strings.get(59);
                                }
                                Avatar.player.partyRank = (byte)short1;
                                GameCanvas.getInstance().showToastMessage(a);
                            }
                            else if (short1 == 1 && tradeItem3.rank == 2) {
                                GameCanvas.getInstance().showMessageAt(String.valueOf(tradeItem3.name) + this.strings.get(60), 16777215);
                            }
                            else if (short1 == 2) {
                                GameCanvas.getInstance().showMessageAt(String.valueOf(tradeItem3.name) + this.strings.get(56), 16777215);
                            }
                            else if (short1 == 3) {
                                GameCanvas.getInstance().showMessageAt(String.valueOf(tradeItem3.name) + this.strings.get(57), 16777215);
                            }
                            tradeItem3.rank = (byte)short1;
                            break;
                        }
                        case 5: {
                            tradeItem3.setRole((byte)short1);
                            break;
                        }
                    }
                    ItemManager.getInstance().clearList();
                    break;
                }
                case 7425: {
                    final byte byte3 = inputStream.readByte();
                    inputStream.readUTF();
                    GameState.getInstance().msgGroup = byte3;
                    inputStream.readByte();
                    final Hashtable items = ItemManager.getInstance().readItems(inputStream, byte3, false, false);
                    if (items != null) {
                        ItemManager.getInstance().refresh();
                        GameState.getInstance().inventory = items;
                        ActionManager.getInstance().refreshAll();
                        break;
                    }
                    break;
                }
                case 7442: {
                    final byte byte4 = inputStream.readByte();
                    inputStream.readUTF();
                    GameState.getInstance().msgGroup = byte4;
                    inputStream.readByte();
                    if (ActionManager.getInstance().hasFlag(-6)) {
                        final Hashtable items2 = ItemManager.getInstance().readItems(inputStream, byte4, true, false);
                        if (items2 != null) {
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
                case 23813: {
                    final byte byte5 = inputStream.readByte();
                    final byte byte6 = inputStream.readByte();
                    final Hashtable items3 = ItemManager.getInstance().readItems(inputStream, (byte)((byte5 == 0) ? 6 : 7), true, false);
                    GameState.getInstance().viewMode = byte5;
                    GameState.getInstance().subState = byte6;
                    if (items3 != null) {
                        final Enumeration elements = items3.elements();
                        while (elements.hasMoreElements()) {
                            ActionManager.getInstance().loadIcon(((SaveRecord)elements.nextElement()).categoryCode, GameState2.getImageBase());
                        }
                    }
                    GameState.getInstance().equipped = items3;
                    if (GameState.getInstance().needsRefresh) {
                        GameState2.getInstance().setState((byte)7);
                        ActionManager.getInstance().openView((byte)9);
                        GameState.getInstance().needsRefresh = false;
                        break;
                    }
                    break;
                }
                case 3329: {
                    final byte byte7 = inputStream.readByte();
                    final int int2 = inputStream.readInt();
                    Creature c = null;
                    if (byte7 == 2 && GameState.getInstance().characters != null) {
                        c = (Creature)GameState.getInstance().characters.get(new Integer(int2));
                    }
                    else if (byte7 == 3 && GameState.getInstance().npcs != null) {
                        c = (Creature)GameState.getInstance().npcs.get(new Integer(int2));
                    }
                    if (c == null) {
                        break;
                    }
                    final int int3 = inputStream.readInt();
                    DebugLog.getInstance().log("_buffID=" + int3);
                    final int int4 = inputStream.readInt();
                    DebugLog.getInstance().log("_playerId=" + int4);
                    final byte byte8 = inputStream.readByte();
                    DebugLog.getInstance().log("_buffType=" + byte8);
                    inputStream.readByte();
                    int n2 = inputStream.readShort() * 1000;
                    if (n2 < 0) {
                        n2 = 0;
                    }
                    final short short2 = inputStream.readShort();
                    DebugLog.getInstance().log("_buff icon=" + short2);
                    final String utf = inputStream.readUTF();
                    DebugLog.getInstance().log("_name=" + utf);
                    final String utf2 = inputStream.readUTF();
                    final byte byte10 = inputStream.readByte();
                    final short short3 = inputStream.readShort();
                    final short short4 = inputStream.readShort();
                    if (byte10 == 1 && byte7 == 2) {
                        if (((CharacterEntry)c).setPart(6, short3, short4) != null) {
                            ((CharacterEntry)c).hasBuff = true;
                            ((CharacterEntry)c).flashing = false;
                            ResourceIds.statLabels[0] = "--";
                            ResourceIds.statLabels[1] = "--";
                            ResourceIds.statLabels[2] = String.valueOf(Avatar.player.statValue) + "";
                        }
                        else {
                            ((CharacterEntry)c).hasBuff = false;
                            ((CharacterEntry)c).flashing = false;
                        }
                        if ((ActionManager.getInstance().hasFlag(10) || ActionManager.getInstance().hasFlag(36) || ActionManager.getInstance().hasFlag(37) || ActionManager.getInstance().hasFlag(38) || ActionManager.getInstance().hasFlag(-70) || ActionManager.getInstance().hasFlag(39)) && GameState.getInstance().currentMenu != null && GameState.getInstance().currentMenu.name.equals(Avatar.player.name)) {
                            GameState.getInstance().currentMenu = Avatar.player.buildPanel();
                            GameState.getInstance().currentMenu.setState((byte)0, (byte)StatPanel.sizeMode, (byte)1);
                        }
                        ((CharacterEntry)c).setState(((CharacterEntry)c).action, ((CharacterEntry)c).extraValue, (byte)1);
                    }
                    if (GameState.getInstance().particles == null) {
                        GameState.getInstance().particles = ViewFactory.create(8, 8, -1721473948);
                    }
                    if (byte8 == 1) {
                        c.addBuff(int3, n2, short2, utf, utf2, int4, 1);
                        break;
                    }
                    if (byte8 == 2) {
                        c.removeBuff(int3, n2, short2, utf, utf2, int4, 1);
                        break;
                    }
                    break;
                }
                case 3330: {
                    final byte byte11 = inputStream.readByte();
                    DebugLog.getInstance().log("_type=" + byte11);
                    final int int5 = inputStream.readInt();
                    DebugLog.getInstance().log("player _id=" + int5);
                    Creature c2 = null;
                    if (byte11 == 2 && GameState.getInstance().characters != null) {
                        c2 = (Creature)GameState.getInstance().characters.get(new Integer(int5));
                    }
                    else if (byte11 == 3 && GameState.getInstance().npcs != null) {
                        c2 = (Creature)GameState.getInstance().npcs.get(new Integer(int5));
                    }
                    if (c2 == null) {
                        break;
                    }
                    final int int6 = inputStream.readInt();
                    DebugLog.getInstance().log("_playerId=" + int6);
                    final int int7 = inputStream.readInt();
                    DebugLog.getInstance().log("_buffID=" + int7);
                    final byte byte12 = inputStream.readByte();
                    DebugLog.getInstance().log("_buffType=" + byte12);
                    final short short5 = inputStream.readShort();
                    DebugLog.getInstance().log("_buff icon=" + short5);
                    final byte byte13 = inputStream.readByte();
                    final short short6 = inputStream.readShort();
                    final short short7 = inputStream.readShort();
                    if (byte13 == 1 && byte11 == 2) {
                        final ResourceLoader applyBuff2 = ((CharacterEntry)c2).setPart(6, short6, short7);
                        ((CharacterEntry)c2).setState(((CharacterEntry)c2).action, ((CharacterEntry)c2).extraValue, (byte)1);
                        if (applyBuff2 == null) {
                            ((CharacterEntry)c2).hasBuff = false;
                            ((CharacterEntry)c2).flashing = false;
                            ResourceIds.statLabels[0] = "--";
                            ResourceIds.statLabels[1] = "--";
                            ResourceIds.statLabels[2] = String.valueOf(Avatar.player.statValue) + "";
                        }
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
                        ((CharacterEntry)c2).setState(((CharacterEntry)c2).action, ((CharacterEntry)c2).extraValue, (byte)1);
                    }
                    if (byte12 == 1) {
                        c2.startEffect(int7, int6);
                        break;
                    }
                    if (byte12 == 2) {
                        c2.stopEffect(int7, int6);
                        break;
                    }
                    break;
                }
                case 3331: {
                    final byte byte14 = inputStream.readByte();
                    final int int8 = inputStream.readInt();
                    Creature c3 = null;
                    if (byte14 == 2 && GameState.getInstance().characters != null) {
                        c3 = (Creature)GameState.getInstance().characters.get(new Integer(int8));
                    }
                    else if (byte14 == 3 && GameState.getInstance().npcs != null) {
                        c3 = (Creature)GameState.getInstance().npcs.get(new Integer(int8));
                    }
                    if (c3 == null) {
                        break;
                    }
                    final int int9 = inputStream.readInt();
                    final int int10 = inputStream.readInt();
                    final int int11 = inputStream.readInt();
                    final byte byte15 = inputStream.readByte();
                    final short short8 = inputStream.readShort();
                    inputStream.readByte();
                    int n3 = inputStream.readShort() * 1000;
                    final short short9 = inputStream.readShort();
                    final String utf3 = inputStream.readUTF();
                    final byte byte16 = inputStream.readByte();
                    final short short10 = inputStream.readShort();
                    final short short11 = inputStream.readShort();
                    if (byte16 == 1 && byte14 == 2) {
                        final ResourceLoader applyBuff3 = ((CharacterEntry)c3).setPart(6, short10, short11);
                        if (applyBuff3 != null) {
                            ((CharacterEntry)c3).hasBuff = true;
                            ((CharacterEntry)c3).flashing = false;
                            ResourceIds.statLabels[0] = "--";
                            ResourceIds.statLabels[1] = "--";
                            ResourceIds.statLabels[2] = String.valueOf(Avatar.player.statValue) + "";
                        }
                        else {
                            ((CharacterEntry)c3).hasBuff = false;
                            ((CharacterEntry)c3).flashing = false;
                        }
                        if (GameState.getInstance().currentMenu != null) {
                            GameState.getInstance().currentMenu = Avatar.player.buildPanel();
                            GameState.getInstance().currentMenu.setState((byte)0, GameState.getInstance().currentMenu.extraValue, (byte)1);
                        }
                        ((CharacterEntry)c3).setState(((CharacterEntry)c3).action, ((CharacterEntry)c3).extraValue, (byte)1);
                    }
                    if (n3 < 0) {
                        n3 = 0;
                    }
                    if (byte15 == 1) {
                        c3.addDebuff(int9, int10, int11, n3, short8, short9, utf3);
                        break;
                    }
                    if (byte15 == 2) {
                        c3.removeDebuff(int9, int10, int11, n3, short8, short9, utf3);
                        break;
                    }
                    break;
                }
                case 3848: {
                    final int int12 = inputStream.readInt();
                    final int int13 = inputStream.readInt();
                    final byte byte17 = inputStream.readByte();
                    final String utf4 = inputStream.readUTF();
                    GameCanvas.getInstance().showToastMessage(utf4);
                    if (ActionManager.getInstance().hasFlag(-127) && GameState.getInstance().quests != null) {
                        // stop at the first quest whose target matches
                        searchQuests:
                        for (int i = 0; i < GameState.getInstance().quests.size(); ++i) {
                            final Quest quest = (Quest)GameState.getInstance().quests.elementAt(i);
                            if (quest.id == int12) {
                                for (int j = 0; j < quest.targetNames.length; ++j) {
                                    if (quest.targetIds[j] == int13) {
                                        quest.targetNames[j] = utf4;
                                        quest.targetCounts[j] = byte17;
                                        PanelManager.getInstance().initPage((short)0);
                                        break searchQuests;
                                    }
                                }
                            }
                        }
                    }
                    final byte byte18 = inputStream.readByte();
                    if (byte18 == 1 && GameState.getInstance().questList != null) {
                        for (byte b4 = 0; b4 < GameState.getInstance().questList.size(); ++b4) {
                            if (((Quest)GameState.getInstance().questList.elementAt(b4)).id == int12) {
                                GameCanvas.getInstance().showToastMessage(String.valueOf(this.strings.get(51)) + ((Quest)GameState.getInstance().questList.elementAt(b4)).title + this.strings.get(52));
                                ((Quest)GameState.getInstance().questList.elementAt(b4)).completed = true;
                                break;
                            }
                        }
                        break;
                    }
                    break;
                }
                case 3843: {
                    final byte byte19 = inputStream.readByte();
                    Vector v2 = null;
                    if (byte19 > 0) {
                        v2 = new Vector(1, 1);
                        for (byte b5 = 0; b5 < byte19; ++b5) {
                            final Quest quest2 = new Quest();
                            quest2.id = inputStream.readInt();
                            quest2.title = inputStream.readUTF();
                            quest2.text = inputStream.readUTF();
                            v2.addElement(quest2);
                        }
                    }
                    if (ActionManager.getInstance().hasFlag(63)) {
                        PanelManager.getInstance().itemList = v2;
                        ItemManager.getInstance().refresh();
                        PanelManager.getInstance().updateState4();
                        break;
                    }
                    break;
                }
                case 3847: {
                    final byte byte20 = inputStream.readByte();
                    Vector v3 = null;
                    if (byte20 > 0) {
                        v3 = new Vector(byte20);
                        for (byte b6 = 0; b6 < byte20; ++b6) {
                            final Quest quest3 = new Quest();
                            quest3.id = inputStream.readInt();
                            quest3.level = inputStream.readShort();
                            quest3.title = inputStream.readUTF();
                            quest3.completed = (inputStream.readByte() == 1);
                            quest3.status = inputStream.readByte();
                            v3.addElement(quest3);
                        }
                    }
                    GameState.getInstance().questList = v3;
                    break;
                }
                case 3856: {
                    final byte byte21 = inputStream.readByte();
                    final int int14 = inputStream.readInt();
                    final Quest quest4 = new Quest();
                    if (GameState.getInstance().questList != null) {
                        for (byte b7 = 0; b7 < GameState.getInstance().questList.size(); ++b7) {
                            final Quest quest5 = (Quest)GameState.getInstance().questList.elementAt(b7);
                            if (quest5.id == int14) {
                                quest4.title = quest5.title;
                                quest4.level = quest5.level;
                                break;
                            }
                        }
                    }
                    quest4.id = int14;
                    if (quest4 != null) {
                        if (byte21 == 1) {
                            quest4.text = inputStream.readUTF();
                            quest4.reward = inputStream.readInt();
                            quest4.rewardGold = inputStream.readInt();
                            final byte byte22 = inputStream.readByte();
                            if (byte22 > 0) {
                                quest4.targetIds = new int[byte22];
                                quest4.targetNames = new String[byte22];
                                quest4.targetCounts = new byte[byte22];
                                quest4.targetFlags = new byte[byte22];
                                for (byte b8 = 0; b8 < byte22; ++b8) {
                                    quest4.targetIds[b8] = inputStream.readInt();
                                    quest4.targetCounts[b8] = inputStream.readByte();
                                    quest4.targetNames[b8] = inputStream.readUTF();
                                    quest4.targetFlags[b8] = inputStream.readByte();
                                }
                            }
                            quest4.progress = 0;
                            GameState.getInstance().quests = new Vector(1, 1);
                            GameState.getInstance().quests.addElement(quest4);
                        }
                        else {
                            Quest quest6 = null;
                            if (GameState.getInstance().quests != null) {
                                quest6 = (Quest)GameState.getInstance().quests.elementAt(0);
                            }
                            byte byte23 = inputStream.readByte();
                            if (byte23 > 0) {
                                quest6.items = new Hashtable(byte23);
                                for (byte b9 = 0; b9 < byte23; ++b9) {
                                    final SaveRecord saveRecord = new SaveRecord();
                                    saveRecord.attributeBits = inputStream.readInt();
                                    saveRecord.description = inputStream.readUTF();
                                    saveRecord.elementType = inputStream.readByte();
                                    saveRecord.goldPrice = GameConfig.panelColors[saveRecord.elementType];
                                    saveRecord.categoryCode = inputStream.readShort();
                                    saveRecord.iconPath = inputStream.readUTF();
                                    saveRecord.stackLimit = (short)inputStream.readByte();
                                    quest6.items.put(new Integer(b9), saveRecord);
                                }
                            }
                            byte23 = inputStream.readByte();
                            if (byte23 > 0) {
                                quest6.subItems = new Hashtable(byte23);
                                for (byte b10 = 0; b10 < byte23; ++b10) {
                                    final SaveRecord saveRecord2 = new SaveRecord();
                                    saveRecord2.description = inputStream.readUTF();
                                    saveRecord2.elementType = inputStream.readByte();
                                    saveRecord2.goldPrice = GameConfig.panelColors[saveRecord2.elementType];
                                    saveRecord2.categoryCode = inputStream.readShort();
                                    saveRecord2.iconPath = inputStream.readUTF();
                                    saveRecord2.stackLimit = (short)inputStream.readByte();
                                    quest6.subItems.put(new Integer(b10), saveRecord2);
                                }
                            }
                            if (inputStream.readInt() > 0) {
                                quest6.rewardItems = new Hashtable(1);
                                final SaveRecord saveRecord3 = new SaveRecord();
                                saveRecord3.description = inputStream.readUTF();
                                saveRecord3.categoryCode = inputStream.readShort();
                                saveRecord3.iconPath = inputStream.readUTF();
                                quest6.rewardItems.put(new Integer(1), saveRecord3);
                            }
                            GameState.getInstance().quests = new Vector(1, 1);
                            GameState.getInstance().quests.addElement(quest6);
                            PanelManager.getInstance().releaseEntries((short)0, true);
                            PanelManager.getInstance().loadSelectedInfo();
                            break;
                        }
                    }
                    break;
                }
                case 3857: {
                    final byte byte24 = inputStream.readByte();
                    final int int15 = inputStream.readInt();
                    final String utf5 = inputStream.readUTF();
                    if (byte24 == 1) {
                        GameCanvas.getInstance().showToastMessage(String.valueOf(this.strings.get(48)) + utf5 + this.strings.get(51));
                        final short short12 = inputStream.readShort();
                        final boolean b11 = inputStream.readByte() == 1;
                        final byte byte25 = inputStream.readByte();
                        final int int16 = inputStream.readInt();
                        final Quest quest7 = new Quest();
                        quest7.id = int15;
                        quest7.title = utf5;
                        quest7.level = short12;
                        quest7.completed = b11;
                        quest7.status = byte25;
                        quest7.targetId = int16;
                        quest7.hasTarget = int16 > 0;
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
                        if (byte24 == 3) {
                            GameCanvas.getInstance().showToastMessage(String.valueOf(this.strings.get(49)) + utf5 + this.strings.get(51));
                        }
                        else {
                            GameCanvas.getInstance().showToastMessage(String.valueOf(this.strings.get(50)) + utf5 + this.strings.get(51));
                        }
                        if (GameState.getInstance().questList == null) {
                            break;
                        }
                        for (byte b12 = 0; b12 < GameState.getInstance().questList.size(); ++b12) {
                            if (((Quest)GameState.getInstance().questList.elementAt(b12)).id == int15) {
                                GameState.getInstance().questList.removeElementAt(b12);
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
                case 23809: {
                    final byte byte27 = inputStream.readByte();
                    final String utf6 = inputStream.readUTF();
                    final byte byte28 = inputStream.readByte();
                    if (byte27 == 0) {
                        if (byte28 == 1) {
                            GameState2.getInstance().showRequest(this.strings.get(47), utf6, (byte)102, (byte)(-1), new byte[0]);
                        }
                        else {
                            GameCanvas.getInstance().showToastMessage(utf6);
                        }
                    }
                    else if (byte27 == 1) {
                        if (byte28 == 1) {
                            GameState2.getInstance().showRequest(this.strings.get(47), utf6, (byte)102, (byte)(-1), new byte[0]);
                        }
                        else {
                            GameState2.getInstance().setState((byte)7);
                            DialogManager.getInstance().show((byte)102, utf6, (byte)2);
                        }
                    }
                    else if (byte27 == 2) {
                        final byte byte29 = inputStream.readByte();
                        if (byte28 == 1) {
                            GameState2.getInstance().showRequest(this.strings.get(47), utf6, (byte)102, byte29, new byte[0]);
                        }
                        else {
                            GameState2.getInstance().setState((byte)7);
                            DialogManager.getInstance().show((byte)102, byte29, utf6, (byte)2);
                        }
                    }
                    else if (byte27 == 3) {
                        final byte byte30 = inputStream.readByte();
                        GameState.countdownId = inputStream.readInt();
                        final short short13 = inputStream.readShort();
                        if (short13 > 0) {
                            GameState.countdownStart = System.currentTimeMillis();
                            GameState.countdownLength = short13 * 1000;
                            GameState.countdownRemaining = GameState.countdownLength;
                            GameState.countdownText = utf6;
                        }
                        if (byte28 == 1) {
                            GameState2.getInstance().showRequest(this.strings.get(47), utf6, (byte)102, byte30, new byte[0]);
                        }
                        else {
                            if (byte30 == 4) {
                                final String[] array = { GameConfig.lastMessage, utf6 };
                                GameState2.getInstance().setState((byte)7);
                                DialogManager.getInstance().show((byte)102, byte30, array, (byte)2);
                                GameConfig.lastMessage = "";
                            }
                            else {
                                GameState2.getInstance().setState((byte)7);
                                DialogManager.getInstance().show((byte)102, byte30, utf6, (byte)2);
                            }
                            if (byte30 == 2) {
                                HudController.getInstance().closeAll();
                                HudController.getInstance().resetState();
                                GameState2.getInstance().setState(7);
                                GameConfig.lastMessage = utf6;
                            }
                        }
                    }
                    else if (byte27 == 4) {
                        final byte byte31 = inputStream.readByte();
                        GameState.pendingCount = inputStream.readShort();
                        if (byte28 == 1) {
                            GameState2.getInstance().showRequest(this.strings.get(47), utf6, (byte)102, byte31, new byte[0]);
                        }
                        else {
                            GameState2.getInstance().setState((byte)7);
                            DialogManager.getInstance().show((byte)102, byte31, utf6, (byte)2);
                        }
                    }
                    else if (byte27 == 5) {
                        inputStream.readByte();
                        GameState.pendingCount = inputStream.readShort();
                        inputStream.readUTF();
                        GameState2.getInstance().setState((byte)7);
                        DialogManager.getInstance().show((byte)21, utf6, (byte)2);
                    }
                    if (GameCanvas.getInstance().hudLayer != null && !GameState.getInstance().chatOpened) {
                        GameState.getInstance().chatOpened = true;
                        break;
                    }
                    break;
                }
                case 7479: {
                    if (ActionManager.getInstance().autoMode) {
                        PanelManager.getInstance().menuChoice = 5;
                    }
                    final byte msgGroup = inputStream.readByte();
                    GameState.getInstance().msgGroup = msgGroup;
                    inputStream.readUTF();
                    final byte byte34 = inputStream.readByte();
                    GameState.getInstance().subState = byte34;
                    inputStream.readByte();
                    final Hashtable<Integer, SaveRecord> hashtable = new Hashtable<Integer, SaveRecord>();
                    final boolean b14 = (ActionManager.getInstance().hasFlag(45) && PanelManager.getInstance().menuChoice == 5) || ActionManager.getInstance().autoMode;
                    if (b14) {
                        for (int k = 0; k < byte34; ++k) {
                            final SaveRecord saveRecord4 = new SaveRecord();
                            saveRecord4.formatVersion = inputStream.readByte();
                            saveRecord4.attributeBits = inputStream.readInt();
                            saveRecord4.categoryCode = inputStream.readShort();
                            saveRecord4.description = inputStream.readUTF();
                            if (saveRecord4.formatVersion != -1 && saveRecord4.attributeBits != -1 && saveRecord4.categoryCode != -1 && (saveRecord4.description != null || saveRecord4.description.equals(""))) {
                                hashtable.put(new Integer(saveRecord4.formatVersion), saveRecord4);
                                ActionManager.getInstance().loadIcon(saveRecord4.categoryCode, GameState2.getImageBase());
                            }
                        }
                    }
                    if (b14) {
                        GameState.getInstance().equipped = hashtable;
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
                case 14870: {
                    inputStream.readByte();
                    final byte byte36 = inputStream.readByte();
                    final boolean b15 = (ActionManager.getInstance().hasFlag(45) && PanelManager.getInstance().menuChoice == 5) || (ActionManager.getInstance().hasFlag(10) && PanelManager.getInstance().dialog.getPage() == 5);
                    if (b15) {
                        final Hashtable equipped = new Hashtable();
                        for (int l = 0; l < byte36; ++l) {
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
                            if (saveRecord5.attributeBits != -1) {
                                ActionManager.getInstance().loadIcon(saveRecord5.categoryCode, "prop");
                                equipped.put(new Integer(saveRecord5.formatVersion), saveRecord5);
                            }
                            else {
                                equipped.remove(new Integer(saveRecord5.formatVersion));
                            }
                        }
                        if (byte36 <= 0) {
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
                case 7426: {
                    final byte msgGroup3 = inputStream.readByte();
                    inputStream.readUTF();
                    final byte byte37 = inputStream.readByte();
                    GameState.getInstance().subState = byte37;
                    final Hashtable items6 = ItemManager.getInstance().readItems(inputStream, msgGroup3, true, false);
                    if (ActionManager.getInstance().hasFlag(10)) {
                        GameState.getInstance().subState = byte37;
                        if (items6 != null) {
                            final Enumeration elements6 = items6.elements();
                            while (elements6.hasMoreElements()) {
                                final SaveRecord saveRecord6 = (SaveRecord)elements6.nextElement();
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
                case 7427:
                case 7429:
                case 7430:
                case 7444: {
                    final byte msgGroup4 = inputStream.readByte();
                    inputStream.readUTF();
                    GameState.getInstance().msgGroup = msgGroup4;
                    final byte byte38 = inputStream.readByte();
                    boolean b16 = false;
                    if (n == 7427) {
                        b16 = ActionManager.getInstance().hasFlag(36);
                        if (PanelManager.getInstance().getState() == -81 && PanelManager.listMode == 1) {
                            b16 = true;
                        }
                    }
                    else if (n == 7430) {
                        b16 = ActionManager.getInstance().hasFlag(37);
                    }
                    else if (n == 7429) {
                        b16 = ActionManager.getInstance().hasFlag(38);
                    }
                    else if (n == 7444) {
                        b16 = ActionManager.getInstance().hasFlag(39);
                        if (PanelManager.getInstance().getState() == -81 && PanelManager.listMode == 4) {
                            b16 = true;
                        }
                    }
                    if (b16) {
                        ItemManager.getInstance().refresh();
                        final Hashtable items7 = ItemManager.getInstance().readItems(inputStream, msgGroup4, true, false);
                        GameState.getInstance().subState = byte38;
                        if (PanelManager.getInstance().getState() != -81) {
                            GameState.getInstance().shop.setPage(byte38);
                        }
                        if (items7 != null) {
                            final Enumeration elements7 = items7.elements();
                            while (elements7.hasMoreElements()) {
                                final SaveRecord saveRecord9 = (SaveRecord)elements7.nextElement();
                                if (GameState.getInstance().discounts != null) {
                                    final int formatVersion2 = saveRecord9.formatVersion;
                                    final Enumeration elements4 = GameState.getInstance().discounts.elements();
                                    while (elements4.hasMoreElements()) {
                                        final SaveRecord saveRecord10 = (SaveRecord)elements4.nextElement();
                                        if (formatVersion2 == saveRecord10.stackLimit) {
                                            final SaveRecord saveRecord11 = saveRecord9;
                                            saveRecord11.stackLimit -= saveRecord10.stackLimit;
                                        }
                                    }
                                }
                                ActionManager.getInstance().loadIcon(saveRecord9.categoryCode, GameState2.getImageBase());
                            }
                        }
                        // the panel may have changed while the items were read
                        if (n == 7427) {
                            b16 = ActionManager.getInstance().hasFlag(36);
                            if (PanelManager.getInstance().getState() == -81 && PanelManager.listMode == 1) {
                                b16 = true;
                            }
                        }
                        else if (n == 7430) {
                            b16 = ActionManager.getInstance().hasFlag(37);
                        }
                        else if (n == 7429) {
                            b16 = ActionManager.getInstance().hasFlag(38);
                        }
                        else if (n == 7444) {
                            b16 = ActionManager.getInstance().hasFlag(39);
                            if (PanelManager.getInstance().getState() == -81 && PanelManager.listMode == 4) {
                                b16 = true;
                            }
                        }
                        if (b16) {
                            GameState.getInstance().bagList = GameState.getInstance().itemTable = GameState.getInstance().equipped = items7;
                            if (n == 7444) {
                                ItemManager.getInstance().readEquipment(inputStream);
                            }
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
                case 14871: {
                    inputStream.readByte();
                    final byte byte40 = inputStream.readByte();
                    final Hashtable<Integer, SaveRecord> hashtable2 = new Hashtable<Integer, SaveRecord>();
                    for (int n4 = 0; n4 < byte40; ++n4) {
                        final SaveRecord saveRecord12 = new SaveRecord();
                        saveRecord12.formatVersion = inputStream.readByte();
                        saveRecord12.attributeBits = inputStream.readInt();
                        final int n5 = saveRecord12.extraCount = inputStream.readInt();
                        final int n6 = saveRecord12.damageBase = inputStream.readInt();
                        RouteCalculator.routeX = n5;
                        RouteCalculator.routeY = n6;
                        saveRecord12.title = inputStream.readUTF();
                        saveRecord12.description = inputStream.readUTF();
                        saveRecord12.categoryCode = inputStream.readShort();
                        saveRecord12.levelMax = inputStream.readShort();
                        saveRecord12.rarity = inputStream.readShort();
                        ActionManager.getInstance().loadIcon(saveRecord12.categoryCode, "prop");
                        hashtable2.put(new Integer(saveRecord12.formatVersion), saveRecord12);
                        GameState.getInstance().inventory.put(new Integer(saveRecord12.formatVersion), saveRecord12);
                    }
                    if (hashtable2 == null || hashtable2.isEmpty() || Avatar.player == null) {
                        break;
                    }
                    Avatar.player.storedItems = hashtable2;
                    break;
                }
                case 14875: {
                    inputStream.readByte();
                    final byte byte42 = inputStream.readByte();
                    final Hashtable<Integer, SaveRecord> hashtable3 = new Hashtable<Integer, SaveRecord>();
                    for (int n7 = 0; n7 < byte42; ++n7) {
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
                        hashtable3.put(new Integer(saveRecord13.formatVersion), saveRecord13);
                        GameState.getInstance().viewedEquipment.put(new Integer(saveRecord13.formatVersion), saveRecord13);
                    }
                    if (hashtable3 == null || hashtable3.isEmpty() || GameState.getInstance().partner == null) {
                        break;
                    }
                    GameState.getInstance().partner.storedItems = hashtable3;
                    break;
                }
                case 11522: {
                    ItemManager.getInstance().readSlots(inputStream);
                    break;
                }
                case 1026: {
                    final int int16 = inputStream.readInt();
                    final short short14 = inputStream.readShort();
                    final int int17 = inputStream.readInt();
                    final int int18 = inputStream.readInt();
                    final short short15 = inputStream.readShort();
                    if (GameState.getInstance().characters == null) {
                        break;
                    }
                    final CharacterEntry characterEntry = (CharacterEntry)GameState.getInstance().characters.get(new Integer(int16));
                    if (characterEntry == null) {
                        break;
                    }
                    characterEntry.setAnim((byte)3, (byte)3);
                    characterEntry.level = short14;
                    characterEntry.maxHp = int17;
                    characterEntry.hp = int17;
                    characterEntry.target = -1;
                    if (characterEntry.isMonster) {
                        characterEntry.maxMp = int18;
                    }
                    characterEntry.mp = int18;
                    if (characterEntry.id == Avatar.player.id) {
                        Avatar.player.weaponId = short15;
                        ActionManager.getInstance().primaryColor = ActionManager.getInstance().colorFor(characterEntry.level);
                        GameCanvas.getInstance().showMessageAt(String.valueOf(this.strings.get(46)) + short14 + this.strings.get(13), 16642234);
                        ActionManager.getInstance().showTip(String.valueOf(this.strings.get(46)) + short14 + this.strings.get(13), (byte)4);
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
                case 1027: {
                    final byte byte50 = inputStream.readByte();
                    final int int21 = inputStream.readInt();
                    if (byte50 == 1) {
                        ActionManager.getInstance().showGain(int21, 1);
                    }
                    else if (byte50 == 2) {
                        if (int21 > 0) {
                            GameCanvas.getInstance().showMessageAt(String.valueOf(this.strings.get(44)) + int21, 16642234);
                        }
                        else {
                            GameCanvas.getInstance().showMessageAt(String.valueOf(this.strings.get(45)) + (-int21), 16642234);
                        }
                    }
                    Avatar.money += int21;
                    if (Avatar.money < 0) {
                        Avatar.money = 0;
                    }
                    break;
                }
                case 1028: {
                    final byte byte51 = inputStream.readByte();
                    final int int22 = inputStream.readInt();
                    final int int23 = inputStream.readInt();
                    if (byte51 == 1) {
                        ActionManager.getInstance().showGain(int22, 0);
                    }
                    else if (byte51 == 2) {
                        GameCanvas.getInstance().showMessageAt(String.valueOf(this.strings.get(43)) + int22, 16642234);
                    }
                    ActionManager.getInstance().showTip(String.valueOf(this.strings.get(43)) + int22, (byte)0);
                    Avatar.player.progressValue = int23;
                    Avatar.player.progressMax = inputStream.readInt();
                    if (GameCanvas.getInstance().hudLayer != null && PanelManager.getInstance().getState() == -7) {
                        PanelManager.getInstance().refreshList();
                    }
                    break;
                }
                case 11544: {
                    final int int19 = inputStream.readInt();
                    final byte byte44 = inputStream.readByte();
                    final byte[] array2 = new byte[byte44];
                    inputStream.readFully(array2);
                    final Pawn sprite = ActionManager.getInstance().findSprite(int19);
                    if (sprite != null) {
                        if (!sprite.initialized) {
                            sprite.clear();
                            ++MapInfo.getInstance().loadCount;
                            ActionManager.getInstance().addSprite(sprite);
                        }
                        for (int n8 = 0; n8 < byte44; ++n8) {
                            if (array2[n8] != 0) {
                                sprite.setValue((byte)1, array2[n8]);
                            }
                        }
                    }
                    try {
                        if (sprite != null) {
                            sprite.setState((byte)7, inputStream.readByte(), inputStream.readByte());
                        }
                    }
                    catch (Exception ex) {}
                    break;
                }
                case 14850: {
                    final int int20 = inputStream.readInt();
                    final byte byte45 = inputStream.readByte();
                    if (GameState.getInstance().characters == null || (CharacterEntry)GameState.getInstance().characters.get(new Integer(int20)) == null || byte45 == 1) {
                        break;
                    }
                    if (byte45 == 2) {
                        inputStream.readShort();
                        inputStream.readByte();
                        inputStream.readByte();
                        break;
                    }
                    if (byte45 == 3) {
                        inputStream.readShort();
                        inputStream.readByte();
                        final int n9 = inputStream.readByte();
                        GameState.getInstance().inventory.remove(new Integer(n9));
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
            ex2.printStackTrace();
        }
        return n;
    }
}
