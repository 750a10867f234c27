/*
 * Holds app-wide static data: share and invite text templates, some with %s placeholders for
 * String.format, public mutable fields such as location and default tab that any class can
 * overwrite, and methods that build option lists. Methods that read localized strings go through
 * ShowSelfApp.getInstance().getResources(), so that instance must exist before they are called.
 * Each method returns a new ArrayList on every call, so a caller can change its copy without
 * affecting other callers.
 */
package com.alsania.utils;

import com.alsania.ui.ShowSelfApp;
import com.tutu.ui.R;

import java.util.ArrayList;
import java.util.List;

public class AppConstants {

    /**
     * Five fixed texts with no placeholders; stageTexts, photoTexts and guyTexts below likewise
     * hold five fixed texts each.
     */
    public static final String[]watchTexts={"再也不愁没有美女看了，我正在使用#兔兔#，这是一个可以亲密接触真实美女明星的社区，好玩又刺激，我要流鼻血了，快来围观吧!",
           "我正在使用#兔兔#，这是一个可以亲密接触真实美女明星的社区，好玩又刺激，我要流鼻血了，快来围观吧！",
            "再也不愁没有美女看了，我正在使用#兔兔#，这里可以亲密接触到身边很多真实的美女明星，好玩又刺激！",
            "我正在使用#兔兔#，这里的美女PK好激烈，好玩又刺激，快来围观吧！",
    "我正在使用#兔兔#，这是一个可以亲密接触真实美女明星的社区，好玩又刺激，快来一起吧！"
    };
    public static final String[]  stageTexts={"哇，我终于找到了一个可以展示自我的舞台，我在玩#兔兔#，秀出美丽自我，我已经PK掉好多美女了，快来支持我吧，太好玩了！",
            "我在玩#兔兔#，秀靓照，秀才艺，其乐无穷，太好玩了！",
            "哇，我终于找到了一个可以展示自我的舞台，我在玩#兔兔#，秀靓照，秀才艺，PK掉其他美女，我就是女神，快来支持我吧！",
            "我正在玩#兔兔#，秀出美丽自我，我已经PK掉好多美女了，快来支持我吧，太好玩了！",
            "我在玩#兔兔#，一个可以成就自己明星梦的地方，我已经PK掉好多美女了，快来支持我吧！"
    };
    public static int limit=1000;
    public static boolean flag=false;
    public static String maleSymbol="♂";
    public static String femaleSymbol="♀";
    public static int maleValue=1;
    public static int femaleValue=2;
    /**
     * inviteText copies this value when the class is initialized, because downloadUrl is declared
     * first; assigning a new downloadUrl later leaves inviteText unchanged.
     */
    public static String downloadUrl="https://download.video.example/down+.html";
    public static String searchUrlPrefix="https://d.video.example/?s=";
    public  static  int codeValue=115;
    /**
     * 经纬度
     */
    public static double latitude = 0.0;
    /**
     * Public and non-final, so these start at 0.0 and an empty string until some code assigns
     * them; nothing here keeps them consistent with each other.
     */
    public static double longitude = 0.0;
    public static String city = "";
    /**
     * 默认的tab
     */
    public static int defaultTab= 1;
    /**
     * 团队名称
     * */
    public static  String teamName = "星河团队";

    /**
     * Has one %s, after the nickname label, which must be filled before the text is shown.
     */
    public static  String inviteText = "我刚注册了#兔兔#，昵称是@%s ，这里是最时尚最热辣的娱乐社区！无数美女秀出美照，晋级上榜、登上首页海报！快来吧，跟美女们一起娱乐社交！>>>"+downloadUrl+" （来自@星河团队 ）";



public static String [] photoTexts={"我刚刚在#兔兔#里面发现了一个大美女，好漂亮啊，大家速来围观吧！",
        "我刚刚在#兔兔#里面发现了一个大美女，好漂亮啊，大家觉得怎么样？",
        "我正在玩#兔兔#，这里面有好多美女啊，快来收图做壁纸了~~",
        "我正在玩#兔兔#，这里的妹纸们都好水灵啊！",
        "刚刚在#兔兔#里面发现了一个妹纸，大家觉得长得如何呢？"
};



public static String[] guyTexts={"刚刚在#兔兔#发现了一位大帅哥，姐妹们，快来围观吧！",
        "我正在玩#兔兔#，发现了一位帅哥，大家快来看看！",
        "我在#兔兔#里面找到了一位帅哥，你们觉得怎么样？",
        "我在#兔兔#里面发现了一位帅哥，大家快来点评下！",
        "#兔兔#很好玩，有好多帅哥型男，哇哈哈！"
};


    /**
     * Takes three arguments in order: the acting user's name, the activity name, then the name of
     * the photo's owner.
     */
    public static String browseText="@%s 在#兔兔#的活动#%s#中闲逛，看到了@%s 的美照，超赞！大家都来看看吧，支持一下！";


/**
 * Each of the five texts has exactly one %s, the nickname, though its position in the sentence
 * differs.
 */
public static String[] pkTexts={"我正在玩#兔兔#，昵称是@%s，这里美女帅哥云集，PK激烈。我刚刚晒了自己的照片，都来支持我吧！",
        "我正在玩#兔兔#，昵称是@%s，这里美女帅哥云集，PK激烈。我刚刚上来玩，都来支持我吧！",
        "我正在玩#兔兔#，我的昵称是@%s，这里帅哥美女云集，玩的不亦乐乎，快来跟我一起玩吧！",
        "我正在玩#兔兔#，我正在跟各大帅哥美女PK拼榜，快来给我加油吧！我的昵称是@%s。",
        "我正在玩#兔兔#，现在正在激烈的PK拼榜，赶快来支持我吧！我的昵称是@%s。"
};




/**
 * Takes three arguments in the same order as browseText: user, activity, then the photo's owner.
 */
public static String rewardText="@%s 在#兔兔#的活动#%s#中，非常欣赏%s 的美图。大家都来看看，去给TA投一票吧，最好送加速卡，一起来吧！";


/**
 * Each of the five texts takes a single %s for the nickname.
 */
public static String[] contestTexts={"我正在玩#兔兔#，昵称是@%s，这里美女帅哥云集，PK激烈。我刚刚参加活动发了自己的写真照片，都来给我投票支持我吧！",
        "我正在玩#兔兔#，昵称是@%s，我刚刚参加了一个活动，发了自己的写真照片，都快来支持我吧！",
        "我正在#兔兔#里面参加一个活动，昵称是@%s,这里美女帅哥云集，PK激烈。快来支持我一下吧！",
        "我刚刚在#兔兔#的活动里面发布了自己的写真集，昵称是@%s,这里PK激烈，快来给我投票吧！",
        "我刚刚在#兔兔#里面参加了一个活动，昵称是@%s,这里美女帅哥云集，我快要HOLD不住了，快来支持我，给我投票吧！"
};
/**
 * Takes two arguments: the first goes right after the app tag, the second after the nickname
 * label.
 */
public  static  String rankText="我正在玩#兔兔#@%s ，昵称是@%s ，这里美女帅哥云集，PK激烈。我要攀升上榜！大家赶紧过来支持一下我呀！";
public static String privateChatText = "我想和你进行私密通话，顺便聊聊天，开通一下呗？";


/**
 * Ends with the same text as searchUrlPrefix, so a search value appended to either gives the same
 * address.
 */
public  static String lookLinkText ="去看看>>>https://d.video.example/?s=";


    /**
     * The five entries keep a fixed order, so an index into the list always maps to the same
     * status.
     */
    public static List<String> getMarriageOptions() {
        List<String> marriageOptions = new ArrayList<>();
        marriageOptions.add(ShowSelfApp.getInstance().getResources().getString(R.string.user_singleing));
        marriageOptions.add(ShowSelfApp.getInstance().getResources().getString(R.string.user_loveing));
        marriageOptions.add(ShowSelfApp.getInstance().getResources().getString(R.string.user_married));
        marriageOptions.add(ShowSelfApp.getInstance().getResources().getString(R.string.user_divorced));
        marriageOptions.add(ShowSelfApp.getInstance().getResources().getString(R.string.user_unknown));
        return marriageOptions;
    }

    public static List<String> getHeightOptions() {
        List<String> heightOptions = new ArrayList<>();
        // The int sum is computed before string concatenation, so i = 0 gives "150cm" rather than
        // "0150cm"; i = 50 gives "200cm", for 51 entries.
        for (int i = 0; i < 51; i++){
            heightOptions.add(i + 150 + "cm");
        }
        return heightOptions;
    }

    public static List<String> getWeightOptions() {
        List<String> weightOptions = new ArrayList<>();
        // Same pattern with offset 30: entries run from "30kg" to "80kg", 51 in all.
        for (int i = 0; i < 51; i++){
            weightOptions.add(i + 30 + "kg");
        }
        return weightOptions;
    }

    public static List<String> getBloodTypeOptions() {
        List<String> bloodTypeOptions = new ArrayList<>();
        bloodTypeOptions.add("A");
        bloodTypeOptions.add("B");
        bloodTypeOptions.add("O");
        bloodTypeOptions.add("AB");
        // The last entry is a localized string rather than a letter code.
        bloodTypeOptions.add(ShowSelfApp.getInstance().getResources().getString(R.string.rest));
        return bloodTypeOptions;
    }
    public static List<String> getIncomeOptions() {
        List<String> incomeOptions = new ArrayList<>();
        incomeOptions.add(ShowSelfApp.getInstance().getResources().getString(R.string.two_thousand_below));
        incomeOptions.add("2000-5000");
        incomeOptions.add("5000-10000");
        incomeOptions.add("10000-20000");
        incomeOptions.add(ShowSelfApp.getInstance().getResources().getString(R.string.twenty_thousand_above));
        return incomeOptions;
    }
    /**
     * Offset 70 with 41 steps gives "70cm" through "110cm"; getSmallHeightOptions builds an
     * identical list.
     */
    public static List<String> getLowHeightOptions() {
        List<String> heightOptions = new ArrayList<>();
        for (int i = 0; i < 41; i++){
            heightOptions.add(i + 70 + "cm");
        }
        return heightOptions;
    }
    public static List<String> getInfantHeightOptions() {
        List<String> heightOptions = new ArrayList<>();
        // Offset 50 with 31 steps gives "50cm" through "80cm".
        for (int i = 0; i < 31; i++){
            heightOptions.add(i + 50 + "cm");
        }
        return heightOptions;
    }
    public static List<String> getSmallHeightOptions() {
        List<String> heightOptions = new ArrayList<>();
        for (int i = 0; i < 41; i++){
            heightOptions.add(i + 70 + "cm");
        }
        return heightOptions;
    }
    /**
     * Returns the nine letters "A" through "I" in order.
     */
    public static List<String> getLetterGradeOptions() {
        List<String> letterOptions = new ArrayList<>();
        letterOptions.add("A");
        letterOptions.add("B");
        letterOptions.add("C");
        letterOptions.add("D");
        letterOptions.add("E");
        letterOptions.add("F");
        letterOptions.add("G");
        letterOptions.add("H");
        letterOptions.add("I");
        return letterOptions;
    }
}
