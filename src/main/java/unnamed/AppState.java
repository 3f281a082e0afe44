// UI constants B: soft-key and menu labels, menu item lists, option labels, loading tips.
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Holds only public static fields and no methods, so every value is shared, and any assignment
 * changes it for every reader from then on.
 */
public class AppState {
    public static boolean drawBorders = false;
    // soft-key labels by index (100 = no key)
    public static String[] buttonLabels = {"确定", "选择", "返回", "取消", "操作", "购买", "出售", "查看", "使用", "装备",
            "卸下", "丢弃", "接受", "完成", "放弃", "发送", "进入", "下页", "上页", "属性", "领取", "是", "兑换", "刷新",
            "删除", "回复", "前往", "发言", "组队", "邀请", "同意", "拒绝", "领取"};
    /**
     * This and the two labels below hold the same text as buttonLabels[0], [2] and [1] but are
     * separate fields, so editing one leaves the other as it was.
     */
    public static String okLabel = "确定";
    public static String backLabel = "返回";
    public static String selectLabel = "选择";
    public static String firstClassName = "战士";
    public static String secondClassName = "法师";
    public static String maleLabel = "男";
    public static String femaleLabel = "女";
    // LoadingScreen
    public static String[] loadingTips = {"提示：按5键或确定键可以和NPC对话。", "提示：组队打怪可以获得额外经验。",
            "提示：背包满了记得整理或出售物品。", "提示：每天完成日常任务可以获得丰厚奖励。"};
    /**
     * Equals loadingTips.length, which is 4; change both together when tips are added or removed.
     */
    public static int loadingTipCount = 4;
    public static int tipDelay = 3;
    // MenuPanel titles and items
    public static String titleWorld = "菜单";
    /**
     * Twelve items, the same count as itemPrefixes and quickMenuItems.
     */
    public static String[] worldItems = {"人物", "活动", "装备", "社交", "商城", "地图", "任务", "技能", "系统", "设置", "退出", "领奖"};
    public static String titleCharacter = "人物";
    public static String[] characterItems = {"人物属性", "背包", "详细资料", "状态", "返回"};
    public static String[] characterExtraItems = {"宠物", "坐骑"};
    public static String titleSocial = "社交";
    public static String[] socialItems = {"聊天", "好友", "队伍", "师徒", "邮件", "帮派", "结婚", "家族"};
    public static String titleChat = "聊天";
    public static String[] chatItems = {"发言", "聊天记录"};
    public static String[] mapItems = {"当前地图", "世界地图"};
    public static String titleTrade = "交易";
    public static String titleMall = "商城";
    public static String[] mallItems = {"商城", "商品价目", "充值", "返回"};
    public static String titleRecharge = "充值";
    public static String[] rechargeItems = {"充值中心", "点卡充值", "短信充值", "返回"};
    public static String titleSkillKinds = "技能";
    public static String[] skillKindItems = {"战斗技能", "生活技能"};
    public static String titleSystem = "系统";
    public static String[] systemItems = {"返回登录", "GM留言", "关于", "公告", "帮助"};
    public static String titleSetup = "设置";
    public static String[] setupItems = {"快捷键设置", "游戏设置"};
    public static String titleQuickMenu = "快捷菜单";
    public static String[] quickMenuItems = {"商品价目", "充值", "装备", "技能", "人物属性", "发言", "好友", "队伍", "帮派", "GM留言", "游戏设置", "返回登录"};
    public static String titleAccounts = "账号管理";
    public static String[] accountActions = {"充值账号", "添加账号", "查询余额", "充值记录"};
    public static String titleAccount = "选择账号";
    /**
     * Null until assigned; no initial list is given.
     */
    public static String[] accountItems;
    public static String titleContacts = "操作分类";
    public static String titleConnection = "提示";
    public static String[] connectionItems = {"重新连接", "返回登录", "关闭"};
    public static String titleSkill = "技能";
    public static String[] skillItems = {"查看技能"};
    /**
     * Twelve prefixes in keypad order, 1 to 9, then *, 0 and #, so a twelve-item list such as
     * worldItems gets one key per row.
     */
    public static String[] itemPrefixes = {"1.", "2.", "3.", "4.", "5.", "6.", "7.", "8.", "9.", "*.", "0.", "#."};
    // items not open yet, drawn grey
    public static String grayLabel1 = "活动";
    public static String grayLabel2 = "师徒";
    public static String grayLabel3 = "结婚";
    public static String grayLabel4 = "家族";
    public static String grayLabel5 = "点卡充值";
    public static String grayLabel6 = "短信充值";
    public static String grayLabel7 = "生活技能";
    public static String grayLabel8 = "竞技场";
    public static String grayLabel9 = "战场";
    public static String grayLabel10 = "拍卖行";
    public static String grayLabel11 = "钓鱼";
    public static String grayLabel12 = "排行榜";
    public static String grayLabel13 = "论坛";
    public static String grayLabel14 = "家园";
    public static String busyMessage = "操作太频繁，请稍后再试";
    public static String notOpenMessage = "该功能暂未开放";
    // game options (PanelManager mode 60), each named by its flag's use (soundEnabled shows world chat, hintEnabled takes
    // friend requests, autoPlay trade requests); an on/off row shows 开 at index 0, a set flag (hasExtra, set at 1, is 隐藏图标 关)
    public static String[] optionNames = {"画面质量", "世界频道", "背景音乐", "震动", "战斗特效", "显示模式", "好友请求", "隐藏图标", "每页行数", "交易请求"};
    public static String widestOptionName = "画面质量";
    public static String[] levelLabels = {"低", "中", "高"};
    /**
     * Index 0 is 开 and index 1 is 关; languageLabels below has the same two strings in a separate
     * array.
     */
    public static String[] onOffLabels = {"开", "关"};
    public static String[] dressLabels = {"简洁", "华丽"};
    /**
     * Three choices, for 2, 4 and 6 rows.
     */
    public static String[] gridLabels = {"2行", "4行", "6行"};
    public static String[] languageLabels = {"开", "关"};
    public static String[] tabLabels = {"画面", "声音", "操作", "显示", "其他"};
    // pet care menu
    public static byte[] menuRows = {0, 1, 2, 3, 4};
    public static String[] labelNames = {"喂食", "洗澡", "换装", "出战", "休息"};
    public static byte[] flags = {1, 1, 2, 0, 0};
    /**
     * Loading text, despite the field's name.
     */
    public static String speedLabel = "正在加载...";
    public static String infoTitle = "商城";
    /**
     * Null until an image is assigned.
     */
    public static Image splashImage;
    // newcomer tips are on until "关闭新手提示" is picked in the help centre
    public static Object pending = Boolean.TRUE;
}
