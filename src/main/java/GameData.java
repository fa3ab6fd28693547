/**
 * Holds the game's fixed tables and numbers as public static fields, with no methods. Names,
 * stats, key codes, sprite and action tables and all on-screen Chinese text are read by position.
 * Several arrays are kept parallel with each other, so a position in one table must match the same
 * position in another. The only shared mutable state is level, which any class can reassign.
 */
public final class GameData {

    public static final int Alevel = 30;
    public static final int Blevel = 6;
    public static final int Clevel = 30;

    public static final int startLevel = 4;
    /**
     * This is the only non-final field, so its value at any moment depends on whatever code last
     * assigned it. It starts at 3, one below startLevel.
     */
    public static int level = 3;

    public static final int hp = 50;
    public static final int hp_final = 100;
    public static final int magic_final = 30;
    public static final int actionKeyCode = 10;

    public static final int SPRITEWID = 176;
    public static final int SPRITHEI = 209;

    public static final String[] MODE = {"C1", "C2", "C3", "C4", "C5", "C6", "C7"};
    /**
     * The list has 20 entries. "magic1" and "magic3" each appear twice, at positions 15 and 17 and
     * at 16 and 18. The same name therefore sits at two indexes, which frameIndexes pairs with
     * different values: 51 and 53 for "magic1".
     */
    public static final String[] characterSpriteNames = {
        "hero1", "hero2", "NPC1", "NPC2", "NPC3", "NPC4", "NPC5", "NPC6", "NPC7", "bf","mb","sb","cl","bxc","BOSS","magic1","magic3","magic1","magic3","daz"
    };

    /**
     * The list has 33 entries, positions 0 to 32, one for each ACT_ constant. A new name appended
     * here needs a new constant with value 33.
     */
    public static final String[] actionNames = {
        "none", "xzhan", "szhan", "zzhan", "yzhan", "xzou", "szou", "zzou", "yzou",
        "zhan_z", "zhan_y", "xzou_z", "xzou_y", "paok_z", "paok_y", "paoc_z",
        "paoc_y", "kan_z", "kan_y", "ci_z", "ci_y", "tiaop_z", "tiaop_y", "jue_z",
        "jue_y", "daz_z", "daz_y", "siw_z", "siw_y", "mofa_z", "mofa_y", "dong1", "dong2"
    };

    /**
     * Each ACT_ value is an index into actionNames, for example ACT_kan_z = 17 names "kan_z".
     */
    public static final byte ACT_none = 0;
    /**
     * Values 1 to 8 carry no _z/_y suffix and come as two runs of four: the names ending in zhan
     * are 1 to 4, and those ending in zou are 5 to 8.
     */
    public static final byte ACT_xzhan = 1;
    public static final byte ACT_szhan = 2;
    public static final byte ACT_zzhan = 3;

    public static final byte ACT_yzhan = 4;
    public static final byte ACT_xzou = 5;
    public static final byte ACT_szou = 6;
    public static final byte ACT_zzou = 7;
    public static final byte ACT_yzou = 8;
    /**
     * From 9 to 30 every _z name is odd and its _y partner is the next value. For example,
     * ACT_ci_z = 19 and ACT_ci_y = 20.
     */
    public static final byte ACT_zhan_z = 9;
    public static final byte ACT_zhan_y = 10;
    public static final byte ACT_xzou_z = 11;
    public static final byte ACT_xzou_y = 12;
    public static final byte ACT_paok_z = 13;
    public static final byte ACT_paok_y = 14;
    public static final byte ACT_paoc_z = 15;
    public static final byte ACT_paoc_y = 16;
    public static final byte ACT_kan_z = 17;
    public static final byte ACT_kan_y = 18;
    public static final byte ACT_ci_z = 19;
    public static final byte ACT_ci_y = 20;
    public static final byte ACT_tiaop_z = 21;
    public static final byte ACT_tiaop_y = 22;
    public static final byte ACT_jue_z = 23;
    public static final byte ACT_jue_y = 24;
    public static final byte ACT_daz_z = 25;
    public static final byte ACT_daz_y = 26;
    public static final byte ACT_siw_z = 27;
    public static final byte ACT_siw_y = 28;
    public static final byte ACT_mofa_z = 29;
    public static final byte ACT_mofa_y = 30;
    /**
     * The last two actions have no _z/_y pairing. Their byte values, and every value above them,
     * stay well inside byte's 127 limit.
     */
    public static final byte ACT_dong1 = 31;
    public static final byte ACT_dong2 = 32;

    /**
     * Holds 20 entries, as characterSpriteNames does. Lengthen both together if the two are read with the
     * same index.
     */
    public static final short[] frameIndexes = new short[]{
        0, 1, 2, 3, 4, 5, 6, 7, 8, 10,
        11, 12, 13, 14, 15, 51, 52, 53, 54, 60
    };

    public static final short start_map = 0;

    /**
     * The four values are distinct and step by 2.
     */
    public static final int WID_LEFT = 2;
    public static final int WID_RIGHT = 4;
    public static final int WID_UP = 6;
    public static final int WID_DOWN = 8;

    public static final int KEY_MSpeedMax = 3;
    public static final int KEY_MSpeedMid = 5;
    /**
     * KEY_Atk through KEY_Use take the consecutive values 11 to 14.
     */
    public static final int KEY_Atk = 11;
    public static final int KEY_Def = 12;
    public static final int KEY_Esc = 13;
    public static final int KEY_Use = 14;

    /**
     * These control lines repeat the help line in dialogueLines[2]. Changing a key binding means editing
     * both.
     */
    public static final String[] helptitle = {"帮助说明",
        "", "上 2/操纵杆上", "下 8/操纵杆下",
        "左 4/操纵杆左", "右 6/操纵杆右",
        "确定 左软键", "返回 右软键",
        "攻击 数字键5/中心键", "刺击 移动中按攻击", "跳击 2/操纵杆上", "猛攻 数字键7",
        "施法 数字键0", "逃跑 在战斗中往画面的", "一边移动", "", "", ""
    };

    public static final String[] credits = {"内容提供：",
        "示例工作室",
        "示例出版社代理发行", "客服电话：4000000000",
        "客服邮箱", "support@publisher.example", ""
    };

    // item names, each followed by its description
    public static final String[] items = {"糖果", "体力+50", "面包", "体力+100",
        "火龙果", "魔法+30", "精灵果实", "魔法+70",
        "生命之源", "恢复全部体力和魔法", "铁剑",
        "攻击＋3", "银剑", "攻击＋8", "封印之剑",
        "攻击＋14", "精灵之剑", "攻击＋28", "铁甲",
        "防御＋2", "银甲", "防御＋5", "重甲",
        "防御＋20，吉运-12", "灵魂战衣", "防御＋18",
        "精灵战衣", "防御＋28，吉运＋5", "草鞋",
        "防御＋1", "绝地之靴", "防御＋2，吉运＋1",
        "皮靴", "防御＋5，吉运＋2", "祈祷戒指",
        "吉运＋1", "宝石戒指", "吉运＋4", "精钢戒指",
        "吉运＋7", "皮披风", "防御+2", "毛披风",
        "防御＋3，吉运＋1", "精灵披风",
        "防御＋8，吉运＋10", "皮帽", "防御＋1",
        "精灵头盔", "防御＋3，吉运＋2", "魔法头盔",
        "魔法＋20，吉运＋1", "黄金头盔", "防御+10",
        "火球", "消耗魔法4，单体攻击", "雷电",
        "消耗魔法10，单体攻击", "火雨",
        "消耗魔法15，群体攻击", "狂雷",
        "消耗魔法20，群体攻击"
    };

    /**
     * These are 17 story lines with no fixed pairing to any other table.
     */
    public static final String[] helpstory = {"踏入被魔族占领的", "雅丽城",
        "战士伊斯坦", "依然牢记", "自己所肩负的使命",
        "勇敢的面对", "那即将开始的坎坷的命",
        "运开始了探索之路……", "战士出发吧！",
        "消灭即将来临的黑暗", "使大地重获生机", "让世界恢复昔日的和平",
        "大地重现生机", "欲知依斯坦的命运如何", "请关注",
        "示例工作室荣誉出品", "《精灵传承2》"};

     /**
      * These are 12 story lines, some of them empty.
      */
     public static final String[] helpstory2 = {"五百年前","魔王达鲁妄图统治世界",
       "在魔王疯狂肆虐的时候","神 精灵和人类携手与魔","王展开了殊死战斗",
       "最终精灵用自己的身体","将达鲁封印了起来","世界又恢复了平静","","然而事情并没有结束","","五百年后……"};

    /**
     * Entries are looked up by position. For example, the question at 14 is followed by its two
     * answers at 15 and 16. Inserting an entry shifts every later position.
     */
    public static final String[] on_title = {"状态", "魔法","物品", "系统", "装备",
         "使用", "返回",
        "读取", "音乐", "帮助", "结束", "音乐控制", "打开音乐", "关闭音乐",
         "结束当前游戏？",
        "是", "否", "感谢您使用了",
        "示例工作室产品", "战斗胜利", "获得经验", "恭喜您等级升为",
        ",生命升为", ",魔法升为", ",攻击升为", ",防御升为", ",魔力升为",
        ",吉运升为", "获得物品：", "经验 ", "体力 ", "魔法 ", "攻击 ",
        "防御 ", "魔力 ", "吉运 ", "等级 ", "头戴 ", "身穿 ", "手持 ",
        "脚穿 ", "佩戴 ", "披挂 ", "是否读取", "买", "卖", "不", "金 ", "价 ", "无",
        "是否要保存游戏？", "游戏失败，请再接再厉!"
    };

    /**
     * Has 27 entries, the same as dialogueLines, so one index reaches both tables. Inserting into one
     * table without the other misaligns every later index.
     */
    public static final String[] locationNames = {"","","","","","伊毕里斯村",
         "","精灵城",
         "","","雅莉城","迷之森林",
         "","","","迷之森林",
         "","","阿鲁蒂城",
         "","","","山洞",
         "","","",""
    };

    /**
     * The row index matches locationNames. For example, row 5 opens with a line naming the place
     * that locationNames[5] holds, and row 7 does the same for locationNames[7]. Empty rows have
     * length 0, so reading any element of them throws ArrayIndexOutOfBoundsException. Code must
     * check the row length first.
     */
    public static final String[][] dialogueLines =
    {
    {},
    {},
    {"没事吧，小精灵！", "恩，谢谢你！",
        "现在魔兵越来越猖狂，白天都敢出来。五百年前的大战虽然将恶魔达鲁封印住了，残留的杂兵却逃往世界各处，最近一段时间魔兵出现越来越多了，也不知道怎么回事情?",
        "感谢你救了我，我是精灵城的公主莉亚娜，为了报答你的救命之恩，你可以来精灵成找我。",
        "真是个奇怪的人！精灵城的人真是奇怪。",
        "上 2/操纵杆上，下 8/操纵杆下，左 4/操纵杆左，右 6/操纵杆右，确定 左软键，返回 右软键，攻击 数字键5/中央确认键，刺击 移动中按攻击，跳击 2/操纵杆上，猛攻 数字键7，魔法 数字键0，逃跑 往画面的一边移动。"
    },

    {"雅莉城城门好像被封印住了。"},
    {},
    {"这里是伊毕里斯村，虽然我们是人类，但是我喜欢和精灵一起共处。",
        "斯里帝夫是精灵国王，是位了不起的精灵，还有他的女儿莉亚娜公主也对我们非常好。",
        "村外的魔族越来越猖狂了，昨晚我家的羊被魔族的偷走了。",
        "你是什么地方来的，好像我没有见过你啊。",
        "要休息可以到旅馆，那里的床非常的柔软。",
        "你是谁？我是本村的村长，据说科蒂亚骑士团要来到本城，要和精灵王斯里蒂夫商讨最近魔族出现的问题。",
        "为什么魔族又出现了，一定是发生了什么情况。"},
    {"这里是精灵城，经过五百年前的大战后，又恢复之前的容貌了。","我是位预言者，不过只是初学者，预言下雪下雨还是可以的。",
        "在精灵城西方有个山洞，很多去的战士都没有回来。"},
    {"我是哨兵，每天站岗是我的必修课。","","哇，你就是依斯坦，你救了公主，真是厉害！","南边的阿鲁蒂城已经被魔族占领了，国王正等着骑士团的到来。"},
    {"父王他就是救我的人类。","噢，你救了我的女儿，为奖励你的功勋，提出你的要求吧，我会满足你的。","精灵王，我是科蒂亚骑士团的士兵，前往精灵城的敲断了，队伍无法过河，团长派我来向你求援，我也只是在路上碰巧救了公主。",
        "真是个好孩子。","原来你就是科蒂亚骑士团的啊，怪不得那么厉害啊！",
        "孩子，五百年前被封印的魔王又要出现了，我们和你们人类又要遭遇五百年前的战斗了，为了制止魔王的复活，我特地传信请你们一起出兵，想不到魔族的士兵把通往精灵城的桥给摧毁了。听着孩子，拿着我的手信去东边的雅莉城把东边的兵团调回来修桥保证骑士团顺利通过。",
        "[获得手信]"},
    {"国王和公主正在等你，你就是拯救公主的英雄，快去国王那吧。",
        "我要勤修练，一定要成为像精灵王那样的贤者。"},
    {},
    {},
    {},
    {},
    {},
    {},
    {"孩子","年轻人"},
    {"中年人"},
    {"老人"},
    {"骷髅","[获得水晶球]"},
    {"雅莉城的城门已经被魔族的士兵下了封印，听说守城的士兵都困在里面，整个城笼罩着黑暗的气氛。我的水晶球丢在阿鲁蒂城中了，孩子你要是能找到我的水晶球，我就能解除雅莉城的封印。",
        "阿鲁蒂城中有[孩子]，[老人]，[年轻人]，[中年人]，[骷髅]…...",
        "啊，我的水晶球找到了，真的太好了，我又能预知未来了。为了报答你帮我找到水晶球，我会给你解除封印的封泥。","[获得封泥]"},
    {},
    {},
    {},
    {"看看需不需要什么装备，我这里东西很全哦。"},
    {"欢迎光临，住宿费是五个金币。"},
    {"我这的物品是最好的，快来买啊。"}
    };

    /**
     * This is a compile-time constant equal to startLevel, so it is 4 and follows any change to
     * startLevel.
     */
    public static final int END_POINT = startLevel;

    public static final int MaxMoney = 100;

    /**
     * The rows have lengths 4, 2 and 5, so callers must use each row's own length. Together the
     * rows hold 0 to 10 in order, each value exactly once. Row 1, for example, holds 4 and 5.
     */
    public static final byte[][] Kin_c = {
        {0, 1, 2, 3},
        {4, 5},
        {6,7,8,9,10}

    };
}
