package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// 面板管理器：处理角色信息面板、任务对话面板和条目列表的显示数据与交互
public class PanelManager implements Layer
{
    // 字符串字典，用于存储面板所需的文本内容
    final Strings dictionary = new Strings("MenuUIDict.bin");

    public boolean active = false;
    public boolean dirty;
    public boolean active2;

    // 面板的各种文本标签，均从字典中读取
    private final String unknownLabel = dictionary.get(7);
    public final String nameLabel = dictionary.get(8);
    public final String backText2 = dictionary.get(9);
    private final String stateLabel = dictionary.get(10);
    private final String genderLabel = dictionary.get(11);
    public final String ageLabel = dictionary.get(12);
    public final String confirmLabel = dictionary.get(13);
    private final String ownerLabel = dictionary.get(14);
    private final String ratioLabel = dictionary.get(15);
    private final String rankLabel = dictionary.get(16);
    private final String thirdFieldLabel = dictionary.get(17);
    private final String fourthFieldLabel = dictionary.get(18);
    private final String fifthFieldLabel = dictionary.get(19);
    private final String attackLabel = dictionary.get(20);
    private final String defenseLabel = dictionary.get(21);
    private final String speedLabel = dictionary.get(22);
    private final String hpLabel = dictionary.get(23);
    private final String spiritLabel = dictionary.get(24);
    private final String luckLabel = dictionary.get(25);
    private final String expLabel = dictionary.get(26);
    private final String nextExpLabel = dictionary.get(27);
    private final String birthdayLabel = dictionary.get(28);
    private final String skillLabel = dictionary.get(31);
    private final String moodLabel = dictionary.get(32);
    private final String loyaltyLabel = dictionary.get(33);
    private final String happinessLabel = dictionary.get(34);
    private final String feedLabel = dictionary.get(35);
    private final String hungerLabel = dictionary.get(36);
    private final String emptyValueText = dictionary.get(37);
    private final String bodyLabel = dictionary.get(38);
    private final String ratingLabel = dictionary.get(39);
    private final String scoreLabel = dictionary.get(40);
    private final String honorLabel = dictionary.get(41);
    private final String hintText = dictionary.get(42);
    private final String duelLabel = dictionary.get(43);
    private final String buyText = dictionary.get(44);
    private final String duelLossLabel = dictionary.get(45);
    private final String duelDrawLabel = dictionary.get(46);
    public static PanelElement firstElement = null;
    public static PanelElement secondElement = null;
    public PanelElement[] elements;
    private final String levelPrefix = dictionary.get(48);
    private final String countPrefix = dictionary.get(49);
    private final String emptyText2 = dictionary.get(50);
    public final String dictText57 = dictionary.get(57);
    public final String dictText61 = dictionary.get(61);
    public final String switchPetText = "\u6362\u9009\u5ba0\u7269";
    public final String renamePetText = "\u5ba0\u7269\u66f4\u540d";
    public final String dictText86 = dictionary.get(86);
    public final String dictText99 = dictionary.get(99);
    public final String dictText136 = dictionary.get(136);

    public short selectedIndex;
    public short scrollOffset3;
    public byte visibleRows;
    private boolean compactLayout = false;
    public byte maxVisibleRows;
    public byte menuState;
    public byte menuMode;
    public int currentValue;
    public String characterName = "";
    private String selectedName = "";
    public String selectedInfo = "";
    public String selectedSubtitle = "";
    public int selectedId;
    public String[] fieldLines;
    public String[] fieldValues;
    public short itemCount;
    public byte rowCount;
    private String infoText;
    public byte cursorRow;
    private RichText menuLayout;
    private Layout layout;

    // Position of the layout, used for initializing the panel position and size
    int panelX;
    int panelY3;
    int headerY;
    int contentX;
    int contentY;
    int contentWidth;
    int shopPageY1;
    int shopPageY2;
    int shopPageY;
    int scrollCurrent;
    String fallbackText = dictionary.get(184);
    Hashtable entryTable;
    Hashtable altEntryTable;
    private String[] getBornEvent;
    private int panelWidth;


    public void moveSelection(byte dir)
    {
        // 获取当前任务中的相关列表
        Hashtable s = ((Score)GameState.getInstance().quests.elementAt(0)).entryMap;
        Hashtable s2 = ((Score)GameState.getInstance().quests.elementAt(0)).altEntryMap;
        Hashtable s3 = ((Score)GameState.getInstance().quests.elementAt(0)).extraEntryMap;
        // Only the first quest in the list drives this selector; its stage decides whether the
        // two-list switching below is allowed.
        byte tp = ((Score)GameState.getInstance().quests.elementAt(0)).stage;
        // 类型为 2 且没有主列表时不处理
        if (tp == 2 && s == null)
            return;

        // Direction codes: 1 and 2 pick which list is in focus, 3 and 4 step up and down. Here
        // scrollOffset3 works as a list flag, 0 for the main map and 1 for the other, not as a
        // scroll count.
        switch (dir) {
            case 1:
                // 切换到第一个列表
                if (tp != 2 && (s2 != null || s3 != null) && s != null) {
                    scrollOffset3 = 0;
                    // Clamps the index to the last row of the main list when switching back. For
                    // example, index 6 with 4 entries becomes 3.
                    if (selectedIndex > s.size() - 1)
                        selectedIndex = (short)(s.size() - 1);
                    clearSelection2();
                }
                break;
            case 2:
                // 切换到第二个列表
                if (tp != 2 && (s2 != null || s3 != null) && s != null) {
                    // Only switching from the main list resets the index; pressing 2 again while
                    // already on the second list keeps the index.
                    if (scrollOffset3 == 0) {
                        scrollOffset3 = 1;
                        // altEntryMap takes precedence over extraEntryMap for the clamp when both
                        // exist.
                        if (s2 != null&& selectedIndex > s2.size() - 1)
                            selectedIndex = (short)(s2.size() - 1);
                        else if (s3 != null && selectedIndex > s3.size() - 1)
                            selectedIndex = (short)(s3.size() - 1);
                    }
                    clearSelection2();
                }
                break;
            // -1 means nothing is selected yet, so the first step in either direction lands on row
            // 0 instead of moving.
            case 3:
                // 减少选择索引
                if (selectedIndex == -1)
                    selectedIndex = 0;
                else if (selectedIndex > 0)
                    selectedIndex--;
                clearSelection2();
                break;
            case 4:
                // 增加选择索引
                if (scrollOffset3 == 0 && s != null) {
                    // When the main list is in focus but absent, control falls through to the alt
                    // and extra branches.
                    if (selectedIndex == -1)
                        selectedIndex = 0;
                    else
                        if (selectedIndex < s.size() - 1)
                            selectedIndex++;
                } else if (s2 != null && selectedIndex < s2.size() - 1)
                    selectedIndex++;
                else if (s3 != null && selectedIndex < s3.size() - 1)
                    selectedIndex++;
                clearSelection2();
                break;
            default:
                break;
        }

        // Runs for every direction, including unknown ones, so the selected info is always
        // rebuilt. It calls initPage(0), which rebuilds the layout and both grid panels.
        loadSelectedInfo();
    }

    
    // 根据当前列表的选择，读取所选条目的信息
    public void loadSelectedInfo() {
        // initPage reloads entryTable and altEntryTable from quest 0 before they are read here.
        initPage((short)0);
        byte type = ((Score)GameState.getInstance().quests.elementAt(0)).stage;
        selectedName = ((Score)GameState.getInstance().quests.elementAt(0)).title;
        int selectedId = 0;
        String info = "", subtitle = "";
        byte topIndex = 0, secondIndex = 0;

        // An index stays 0 when its grid panel is missing or inactive.
        if(GameState.getInstance().topList != null && GameState.getInstance().topList.isActive())
            topIndex = GameState.getInstance().topList.getCellIndex();
        if(GameState.getInstance().secondList != null && GameState.getInstance().secondList.isActive())
            secondIndex = GameState.getInstance().secondList.getCellIndex();
        switch (type) {
            case 0:
            case 1:
                // Records are looked up by Integer cell index and cast without a null check. Each
                // table must hold a record for every index its list can report.
                if (scrollOffset3 == 0) {
                    if(entryTable != null) {
                        subtitle = ((SaveRecord)entryTable.get(new Integer(topIndex))).iconPath;
                        selectedId = ((SaveRecord)entryTable.get(new Integer(topIndex))).goldPrice;
                        info = ((SaveRecord)entryTable.get(new Integer(topIndex))).description;
                    } else if(altEntryTable != null) {
                        subtitle = ((SaveRecord)altEntryTable.get(new Integer(secondIndex))).iconPath;
                        selectedId = ((SaveRecord)altEntryTable.get(new Integer(secondIndex))).goldPrice;
                        info = ((SaveRecord)altEntryTable.get(new Integer(secondIndex))).description;
                    }
                } else {
                    if(altEntryTable != null) {
                            subtitle = ((SaveRecord)altEntryTable.get(new Integer(secondIndex))).iconPath;
                        selectedId = ((SaveRecord)altEntryTable.get(new Integer(secondIndex))).goldPrice;
                        info = ((SaveRecord)altEntryTable.get(new Integer(secondIndex))).description;
                    }
                }
                break;
            case 2:
                if(entryTable != null) {
                    subtitle = ((SaveRecord)entryTable.get(new Integer(topIndex))).iconPath;
                    selectedId = ((SaveRecord)entryTable.get(new Integer(topIndex))).goldPrice;
                    info = ((SaveRecord)entryTable.get(new Integer(topIndex))).description;
                }
                break;
            default:
                break;
        }
        // The results are copied from locals, so a stage other than 0 to 2, or no table, leaves an
        // empty subtitle and info and an id of 0.
        this.selectedId = selectedId;
        selectedInfo = info;
        selectedSubtitle = subtitle;
    }

    // 设置列表项
    // 根据传入列表的条目数设置面板中的列表行
    public void setListItems(byte mode, Vector v) {
        // State is reset before the rows are laid out. A null or empty vector is treated the same
        // as a list with no items.
        resetState2();
        if(v == null || v.isEmpty()) {
            itemCount = 0;
            layoutRows(1,4,2);
        }
        else {
            // A list of more than 32767 items wraps negative in this short cast.
            itemCount = (short)v.size();
            layoutRows(itemCount, getSelectedIndex(), (short)visibleRows);
            layoutRows(1,4,2);

        }
    }

    // 按方向移动选择，并处理选中的条目
    public void scrollPage(byte dir)
    {
        // 根据输入方向调整选中项和滚动行数
        switch (dir) {
            case 1:
                // 向上：如果可以向上移动选中项则减少索引值，否则向上滚动一行
                if (selectedIndex > 0)
                    selectedIndex--;
                else if (scrollOffset3 != 0)
                    scrollOffset3--;
                break;
            // The index is raised first and then undone if it passes the last item. Otherwise,
            // once it passes the visible window, the view scrolls one row. With maxVisibleRows 5,
            // pressing down on row 4 keeps the row at 4 and adds 1 to scrollOffset3.
            case 2:
                // 向下：增加选中项的索引值，如果超出可见行数则向下滚动一行
                selectedIndex++;
                // 检查选中索引是否超出了物品总数
                if ((getAbsoluteIndex() > GameState.getInstance().itemTotal - 1))
                    selectedIndex--;
                else if (selectedIndex > maxVisibleRows - 1) {
                    selectedIndex--;
                    scrollOffset3++;
                }
                break;
            case 3:
                // 光标前移，越界时回到一行的末尾
                cursorRow--;
                // cursorRow stays within 0 to fontSize - 1. Wrapping back from 0 moves to the last
                // column, or to the last filled column when that slot lies past itemTotal.
                if (cursorRow < 0) {
                    cursorRow = (byte)(GameConfig.fontSize - 1);
                    if (getAbsoluteIndex() > GameState.getInstance().itemTotal - 1) {
                        cursorRow = (byte)(GameState.getInstance().itemTotal % GameConfig.fontSize - 1);
                    }
                }
                break;
            case 4:
                // 光标后移，越界时回到开头
                cursorRow++;
                // Moving forward wraps to 0 at the column limit or when the new slot passes
                // itemTotal.
                if ((cursorRow > GameConfig.fontSize - 1) || (getAbsoluteIndex() > GameState.getInstance().itemTotal - 1)) {
                    cursorRow = 0;
                }
                break;
            default:
                break;
        }

        // 根据菜单模式处理当前选中的条目
        if(menuMode != -35 && menuMode != -72) {
            // Every move, even an unknown direction, ends by removing the entry at the new
            // absolute index. Menu modes -35 and -72 use itemList; all others use selectionList.
            removeEntry(GameState.getInstance().selectionList, getAbsoluteIndex());
        } else {
            removeEntry(GameState.getInstance().itemList, getAbsoluteIndex());
        }
    }

    // 根据页码构建角色信息文本，并按面板宽度分行
    public void buildInfoText(int mode) {
        // The pending-refresh flag and selectedId are cleared even when the mode matches no case.
        GameState.getInstance().refreshPending = false;
        selectedId = 0;

        // 使用StringBuffer来构建信息文本
        StringBuffer s = new StringBuffer();

        // 根据传入的选项参数，构建不同类型的信息文本
        switch (mode) {
            /**
             * 角色信息文本
             */
            case 0:
                // The compact layout puts the five header values into the text. Mode 0 always
                // stores them separately in getBornEvent as well.
                if (compactLayout) {
                    s.append(nameLabel);
                    s.append(Avatar.current.name).append("\n");
                    s.append(ageLabel);
                    s.append(GameCharacter.formatValue(Avatar.current.x)).append("\n");
                    s.append(backText2);
                    s.append(Avatar.current.level).append("\n");
                    s.append(genderLabel);
                    s.append(Avatar.current.gender == 1 ? "男" : "女").append("\n");
                    s.append(stateLabel);
                    s.append(Avatar.current.statusFlag == 1 ? GameConfig.menuLabelB : GameConfig.menuLabelA).append("\n");
                }
                s.append(expLabel);
                s.append(Avatar.current.expValue).append("/").append(Avatar.current.expMax).append("\n");
                s.append(nextExpLabel);
                s.append(Avatar.current.nextExpValue).append("/").append(Avatar.current.nextExpMax).append("\n");
                s.append(ratioLabel);
                s.append(Avatar.current.hpValue).append("/").append(Avatar.current.hpMax).append("\n");
                s.append(rankLabel);
                s.append(Avatar.rank).append("\n");
                appendEntryFields(s, Avatar.current);
                // 设置角色信息文本
                infoText = s.toString();

                // Modes 0, 1, 2 and 4 wrap to panelWidth. Mode 5 wraps to GameConfig.hp instead.
                fieldValues = AppContext.wrapLines(s.toString(), panelWidth);

                getBornEvent = new String[]{Avatar.current.name,
                        GameCharacter.formatValue(Avatar.current.x),
                        "" + Avatar.current.level,  (Avatar.current.gender == 1 ? "男" : "女"),
                        Avatar.current.statusFlag == 1 ? GameConfig.menuLabelB : GameConfig.menuLabelA};
                break;

            /**
             * 角色属性信息文本
             */
            case 1:
                s.append(attackLabel);
                s.append(Avatar.current.attackValue);
                s.append("\n");

                s.append(defenseLabel);
                s.append(Avatar.current.defenseValue);
                s.append("\n");
                s.append(hpLabel);
                s.append(Avatar.current.hpPoints);
                s.append("\n");
                s.append(speedLabel);
                s.append(Avatar.current.speedValue);
                s.append("\n");
                s.append(spiritLabel);
                s.append(Avatar.current.spiritValue);
                s.append("\n");
                s.append(luckLabel);
                s.append(Avatar.current.luckValue);
                s.append("\n");
                s.append(birthdayLabel);
                s.append(Avatar.current.birthMonth);
                s.append("-");
                s.append(Avatar.current.birthDay);
                s.append("\n");
                s.append(loyaltyLabel);
                s.append(Avatar.current.loyaltyValue);
                s.append("\n");
                s.append("物暴等级：");
                s.append(Avatar.current.physicalRage);
                s.append("\n");
                s.append(moodLabel);
                s.append(Avatar.current.moodValue);
                s.append("\n");
                s.append(hungerLabel);
                s.append(Avatar.current.hungerValue);
                s.append("\n");
                s.append(happinessLabel);
                s.append(Avatar.current.happinessValue);
                s.append("\n");
                s.append(feedLabel);
                s.append(Avatar.current.feedValue);
                s.append("\n");
                s.append("法暴等级：");
                s.append(Avatar.current.magicRage);
                s.append("\n");
                s.append(skillLabel);
                s.append(Avatar.current.skillValue);
                s.append("\n");
                s.append(ratingLabel);
                s.append(Avatar.current.ratingValue);
                s.append("\n");
                s.append(bodyLabel);
                s.append(Avatar.current.bodyValue);
                s.append("\n");
                s.append(hintText);
                s.append(Avatar.current.hintValue);
                s.append("\n");
                s.append(honorLabel);
                s.append(Avatar.current.honorValue).append("\n");
                s.append(scoreLabel);
                s.append(Avatar.current.scoreValue).append("\n");
                // 设置属性信息文本
                infoText = s.toString();

                // 将信息文本分割为行
                fieldValues = AppContext.wrapLines(s.toString(), panelWidth);
                break;

            /**
             * 角色竞技场信息文本
             */
            case 2:
                s.append(duelLabel);
                s.append(Avatar.current.duelWins).append("\n");
                s.append(buyText);
                s.append(Avatar.current.duelCount).append("\n");
                s.append(duelLossLabel);
                s.append(Avatar.current.duelLosses).append("\n");
                s.append(duelDrawLabel);
                s.append(Avatar.current.duelDraws).append("\n");
                s.append("竞技场荣誉点数：");
                s.append(Avatar.current.honorPoints).append("\n");
                // 设置决斗信息文本
                infoText = s.toString();
                fieldValues = AppContext.wrapLines(s.toString(), panelWidth);
                break;

            // Mode 3 has no case and leaves infoText and fieldValues unchanged.
            case 4:
                s.append(Avatar.current.summary);
                s.append("\n");
                // 设置额外的信息文本
                infoText = s.toString();
                fieldValues = AppContext.wrapLines(s.toString(), panelWidth);
                break;
            // Returns before any change when no character is selected. This mode does not set
            // infoText.
            case 5:
                // 所选角色的信息
                if (GameState.getInstance().selectedCharacter == null)
                    return;
                characterName = GameState.getInstance().selectedCharacter.name;
                selectedInfo = unknownLabel;
                s.append(nameLabel);
                s.append(GameState.getInstance().selectedCharacter.name).append("\n");
                s.append(ageLabel);
                s.append(GameCharacter.formatValue(GameState.getInstance().selectedCharacter.x)).append("\n");
                s.append(backText2);
                s.append(GameState.getInstance().selectedCharacter.level).append("\n");
                s.append(genderLabel);
                s.append(
                    GameState.getInstance().selectedCharacter.gender == 1
                        ? AppState.maleLabel
                        : AppState.femaleLabel)
                    .append("\n");
                s.append(stateLabel);
                s.append(GameState.getInstance().selectedCharacter.statusFlag == 1 ? GameConfig.menuLabelB : GameConfig.menuLabelA).append("\n");
                //其他信息
                appendEntryFields(s, GameState.getInstance().selectedCharacter);
                fieldValues = AppContext.wrapLines(s.toString(), GameConfig.hp);
                layoutRows(1,4,2);
                break;
            default:
                break;
        }
    }

    // 追加五项文本字段，空值时显示默认文本
    private void appendEntryFields(StringBuffer s, GameCharacter ch) {
        // Always appends exactly five lines. A null or empty value is shown as emptyValueText.
        s.append(confirmLabel);
        if (ch.confirmValue != null && !ch.confirmValue.equals(""))
            s.append(ch.confirmValue);
        else
            s.append(emptyValueText);
        s.append("\n");
        s.append(ownerLabel);
        if (ch.ownerValue != null && !ch.ownerValue.equals(""))
            s.append(ch.ownerValue);
        else
            s.append(emptyValueText);
        s.append("\n");
        s.append(thirdFieldLabel);
        if (ch.thirdValue != null && !ch.thirdValue.equals(""))
            s.append(ch.thirdValue);
        else
            s.append(emptyValueText);
        s.append("\n");
        s.append(fourthFieldLabel);
        if (ch.fourthValue != null && !ch.fourthValue.equals(""))
            s.append(ch.fourthValue);
        else
            s.append(emptyValueText);
        s.append("\n");
        s.append(fifthFieldLabel);
        if (ch.fifthValue != null && !ch.fifthValue.equals(""))
            s.append(ch.fifthValue);
        else
            s.append(emptyValueText);
        s.append("\n");
    }

    // 初始化任务页面：布局、条目列表、对话文本和选项
    public void initPage(short mode) {


        // Must run before contentY is computed, because contentY reads cell (2,1) of the layout.
        initLayout2();

        AppContext.ready = true;

        // Layout初始化相关参数
        panelX = GameConfig.mp - 38 - 30 >> 1;
        // Because >> binds looser than minus, panelX above is (mp - 68) / 2. With mp 240 it is 86,
        // so contentX is 129 and contentWidth is 83.
        panelY3 = 17;
        headerY = 43;
        contentX = 38 + panelX + 3 + 2;
        contentY = layout.getCell(2,1).getHeight() - 40 + 6;
        contentWidth = panelX - 3;
        shopPageY = 22;

        // 列表的位置
        shopPageY1 = contentX + contentWidth - 40 - GameConfig.fontHeight - 26;
        // shopPageY is the row height. With contentX 129, contentWidth 83 and fontHeight 16,
        // shopPageY1 is 130 and shopPageY2 is 168.
        shopPageY2 = shopPageY1 + shopPageY + GameConfig.fontHeight ;
        scrollCurrent = contentX;
        int tmpShopPageY1 = panelY3 + 6;
        if(GameConfig.mp <= 240)
        {
            // On screens up to 240 wide, the first list moves down by fontHeight - 8 (138 in the
            // example) and the second list sits one row below it (160). The x origin moves right
            // past the fallbackText width.
            shopPageY1 += GameConfig.fontHeight - 8;
            shopPageY2 = shopPageY1 + shopPageY;
            tmpShopPageY1 += GameConfig.menuFont.stringWidth(fallbackText);
        }

        // These tables replace whatever the previous page loaded.
        entryTable = ((Score)GameState.getInstance().quests.elementAt(mode)).entryMap;
        altEntryTable = ((Score)GameState.getInstance().quests.elementAt(mode)).altEntryMap;
        
        if(altEntryTable != null && altEntryTable.size() != 0) {
            // The panel height is entries × row height; 3 entries give 66.
            GameState.getInstance().topList = new GridPanel(tmpShopPageY1, shopPageY1, altEntryTable.size() * shopPageY, shopPageY, altEntryTable.size(), false);
            GameState.getInstance().topList.setCount(altEntryTable.size());
            GameState.popup.setActive(true);
            if(altEntryTable != null) {
                Enumeration e1 =  altEntryTable.elements();

                while (e1.hasMoreElements()) {
                    SaveRecord elShop = (SaveRecord)e1.nextElement();
                    String s1 = elShop.description;
                    short actionId = elShop.categoryCode;
                    ActionManager.getInstance().play(actionId, GameState2.getTimestamp());
                }
            }
        } 

         if(entryTable != null && entryTable.size() != 0) {
             // This shift is applied after topList is built and does not move secondList, which
             // uses shopPageY2.
             if(GameConfig.mp <= 240)
                 shopPageY1 += GameConfig.fontHeight;
            GameState.getInstance().secondList = new GridPanel(tmpShopPageY1, shopPageY2, entryTable.size() * shopPageY, shopPageY, entryTable.size(), false);
            GameState.getInstance().secondList.setCount(entryTable.size());
            GameState.popup.setActive(true);
            
            if(entryTable != null) {
                Enumeration e1 =  entryTable.elements();

                while (e1.hasMoreElements()) {
                    SaveRecord elShop = (SaveRecord)e1.nextElement();
                    String s1 = elShop.description;
                    short actionId = elShop.categoryCode;
                    ActionManager.getInstance().play(actionId, GameState2.getTimestamp());
                }
            }
        }
        
        // 获取当前任务
        Score m = (Score)GameState.getInstance().quests.elementAt(mode);
        // The option list is rebuilt from scratch on every page init.
        GameState.getInstance().optionList = new Vector(1,1);

        selectedId = colorForOffset(m.id);
        selectedName = m.title;
        String t = AppContext.normalizeText(m.text);
        // 对话内容
        if (menuLayout == null)
            menuLayout = new RichText();
        // The text layout object is created once and reused across pages.
        menuLayout.layout(dictionary.get(9) + m.id + "\n" + t, 0x4CC1E3, AppContext.getTextWidth());
        rowCount = (byte)menuLayout.lineIndex;


        // 选项文本，按行加入选项列表
        if (m.answers != null) {
            // Each wrapped line of an answer becomes its own option entry. answerFlags must be at
            // least as long as answers.
            for (byte i = 0; i < m.answers.length; i++) {
                String[] s = AppContext.wrapLines(m.answers[i], AppContext.getTextWidth());
                for (byte y = 0; y < s.length; y++) {
                    GuildEntry b = new GuildEntry();
                
                    // Flagged answers get dictionary text 189 appended and the first panel colour;
                    // the others get colour 0.
                    b.text = s[y] + ((m.answerFlags[i] == 1) ? (dictionary.get(189)) : (""));
                    b.color = (m.answerFlags[i] == 1) ? (GameConfig.panelColors[0]) : (0);
                    GameState.getInstance().optionList.addElement(b);
                }
            }
            // Adds one row per answer plus one, counting answers rather than wrapped lines. With 5
            // text lines and 2 answers this gives 8. Over 127 it wraps in the byte cast.
            rowCount = (byte)(rowCount + (byte)(m.answers.length + 1));
        }

        if (m.extra != 0 || m.bonus != 0)
        {
            // fieldLines is only replaced when extra or bonus is non-zero; otherwise it keeps its
            // previous value. With extra 3 and bonus 50 it reads emptyText2, levelPrefix, "3 ",
            // countPrefix, "50".
            fieldLines = new String[1];
            fieldLines[0] = emptyText2;
            if(m.extra != 0)
                fieldLines[0] += levelPrefix + m.extra + " ";
            if(m.bonus != 0) {
                int Num = 0;
                Num = m.bonus;
                fieldLines[0] += countPrefix + Num;
            }
        }
        // Stage 1 and 2 use layouts 12 and 13. Other stages use 20 when the first answer is
        // unflagged, and 100 when it is flagged or answerFlags is null.
        if(m.stage == 1)
            layoutRows(1,12,2);
        else if(m.stage == 2)
            layoutRows(1,13,2);
        else {
            // flags[0] is read when the first answer is unflagged, so flags must be non-null then.
            if(m.answerFlags != null && m.answerFlags[0] != 1)
                if(m.flags[0] != 1)
                    layoutRows(1,20,2);
                else
                    layoutRows(1,20,2);
            else
                layoutRows(1,100,2);
        }
        // The state reset comes after the layout is chosen, and the menu always starts at state 0.
        resetState2();
        menuState = 0;
   }

    
    public void clearState() {
        fieldLines = null;
        fieldValues = null;
        GameState.getInstance().optionList = null;
        // After this, the quest-reading methods here fail on the null quests until quests is set
        // again.
        GameState.getInstance().quests = null;
        entryTable = null;
        altEntryTable = null;
        GameState.getInstance().topList = null;
        GameState.getInstance().secondList = null;
        GameState.popup.setActive(false);
        if (menuLayout != null) {
            menuLayout = null;
        }
    }


    public void releaseEntries(short mode, boolean b) {
        // Record keys are assumed to run 0 to size - 1 without gaps. A missing key fails on the
        // cast.
        selectedIndex = 0;
        Score score = (Score)GameState.getInstance().quests.elementAt(mode);
        Hashtable s1 = score.entryMap;
        Hashtable s2 = score.altEntryMap;
        Hashtable s3 = score.extraEntryMap;

        if(s1 != null) {
            // A size over 127 wraps in this byte cast.
            byte anz = (byte)s1.size();
            for (byte i = (byte)0; i < anz; i++) {
                short actionId = ((SaveRecord)s1.get(new Integer(i))).categoryCode;
                ActionManager.getInstance().play(actionId, GameState2.getTimestamp());
            }
        }

        if(s2 != null) {
            byte anz = (byte)s2.size();
            for (byte i = (byte)0; i < anz; i++) {
                short actionId = ((SaveRecord)s2.get(new Integer(i))).categoryCode;
                ActionManager.getInstance().play(actionId, GameState2.getTimestamp());
            }
        }

        if(s3 != null) {
            byte anz = (byte)s3.size();
            for (byte i = (byte)0; i < anz; i++) {
                short actionId = ((SaveRecord)s3.get(new Integer(i))).categoryCode;
                ActionManager.getInstance().play(actionId, GameState2.getTimestamp());
            }
        }
    }

    public void removeEntry(byte mode, byte b) {

        GameState gs = GameState.getInstance();
        // The last record in records is the one acted on.
        if(gs.records == null)
            return;
        DataRecord itd = (DataRecord)gs.records.elementAt(gs.records.size() - 1);
        // Mode 0 removes the item. Otherwise it is added with the attribute bits of entry b from
        // quest 0, or 0 when that quest has no entry map.
        if(mode == 0)
            HudController.getInstance().removeItem(gs.playerItem.itemId, itd.flagC, itd.id);
        else {
            Score quest = (Score)gs.quests.elementAt(0);
            if(quest.entryMap == null)
                HudController.getInstance().addItem(gs.playerItem.itemId, itd.flagC, itd.id, 0);
            else {
                SaveRecord popupItem = (SaveRecord)quest.entryMap.get(new Integer(b));
                HudController.getInstance().addItem(gs.playerItem.itemId, itd.flagC, itd.id, popupItem.attributeBits);
            }
        }

        // 从首条记录的各数组中移除该条目
        DataRecord first = (DataRecord)gs.records.elementAt(0);
        // colors, names, sizes and children are parallel arrays; index k describes the same entry
        // in all four.
        int[] keys = first.colors;
        String[] entriesAll = first.names;
        short[] lengths = first.sizes;
        DataRecord[][] xSquare = first.children;
        int[] newKeys = null;
        String[] newEntries = null;
        short[] newLengths = null;
        DataRecord[][] newSquare = null;
        itemCount = 0;
        // With one entry or none, all four arrays become null and itemCount is 0.
        if(keys != null && keys.length > 1)
        {
            itemCount = (short)(keys.length - 1);
            newKeys = new int[keys.length - 1];
            newEntries = new String[keys.length - 1];
            newLengths = new short[keys.length - 1];
            newSquare = new DataRecord[keys.length - 1][];
            // Keeps order while dropping the entry whose key equals itd.id. For example, colors
            // {5, 9, 7} with id 9 become {5, 7}. The byte counters hold indices only up to 127.
            for(byte n = 0, k = 0; k < keys.length; k++)
            {
                if(keys[k] != itd.id)
                {
                    newKeys[n] = keys[k];
                    newEntries[n] = entriesAll[k];
                    newLengths[n] = lengths[k];
                    newSquare[n] = xSquare[k];
                    n++;
                }
            }
        }
        first.colors = newKeys;
        first.names = newEntries;
        first.sizes = newLengths;
        first.children = newSquare;
        // fieldLines refers to the same names array stored on the first record.
        fieldLines = newEntries;
        layoutRows(1,100,100);
        refreshView();
    }
}
