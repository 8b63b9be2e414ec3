/*
 * Element names for semantic XML results, grouped by domain. Lookups compare them to node names
 * with equals, so case and spelling must match the XML exactly. NLPResult reads rawtext, status,
 * result, object and answer; several constants in different groups share one string, so which one
 * is meant depends on the parent element being searched.
 */
package com.leo.api.nlp;

/**
 * NLPTag 定义
 */
public class NLPTagDef {

    /** 类型tag */
    public static final String KEY_RAWTEXT = "rawtext";
    /**
     * NLPResult reads this as a direct child of the root element.
     */
    public static final String KEY_STATUS = "status";
    /**
     * NLPResult reaches this through result and then object, not from the root.
     */
    public static final String KEY_ANSWER = "answer";
    public static final String KEY_FOCUS = "focus";
    /**
     * Parent of object in the path NLPResult follows to the answer.
     */
    public static final String KEY_RESULT = "result";
    public static final String KEY_ACTION = "action";
    public static final String KEY_OPERATION = "operation";
    /**
     * Middle step between result and answer in that path.
     */
    public static final String KEY_OBJECT = "object";
    public static final String KEY_NAME = "name";
    public static final String KEY_CODE = "code";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_TIP = "tip";
    /**
     * The value is "url", while KEY_APP_URL is "search_url"; the two must not be swapped.
     */
    public static final String KEY_SEARCH_URL = "url";
    /** 天气tag */
    public static final String KEY_CITY = "city";
    public static final String KEY_LAST_UPDATE = "last_update";
    public static final String KEY_DATETIME = "datetime";
    public static final String KEY_INTEREST_DATETIME = "interest_datetime";
    public static final String KEY_FORECAST = "forecast";
    public static final String KEY_CONDITION = "condition";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_IMAGE = "image";
    public static final String KEY_BG_IMAGE = "bg_image";
    public static final String KEY_TEMP = "temp";
    public static final String KEY_WIND = "wind";
    public static final String KEY_LOW = "low";
    public static final String KEY_HIGH = "high";
    /** 餐厅tag */
    public static final String KEY_RES_CITY = "city";
    /**
     * Same string as KEY_NAME and KEY_MUSIC_SONG_NAME.
     */
    public static final String KEY_RES_NAME = "name";
    public static final String KEY_RES_CATEGORY = "category";
    public static final String KEY_RES_KEYWORD = "keyword";
    public static final String KEY_RES_SHOP_LIST = "shop_list";
    public static final String KEY_RES_SHOP = "shop";
    public static final String KEY_RES_BRANCH_NAME = "branch_name";
    public static final String KEY_RES_PHONE_NUMS = "phone_numbers";
    public static final String KEY_RES_NUMBER = "number";
    public static final String KEY_RES_AVG_PRICE = "avg_price";
    public static final String KEY_RES_ADDRESS = "address";
    public static final String KEY_RES_SCORE = "score";
    public static final String KEY_RES_SCORE_TEXT = "score_text";
    public static final String KEY_RES_DISH_TAGS = "dish_tags";
    public static final String KEY_RES_SHOP_TAGS = "shop_tags";
    /**
     * This identifier is spelled Key_ rather than KEY_, and code referring to it must use that
     * exact casing.
     */
    public static final String Key_RES_MORE_URL = "more_url";
    /** 短信 */
    public static final String KEY_SMS_CMD_SEND = "optsend";
    public static final String KEY_SMS_CMD_CANCEL = "optcancel";
    public static final String KEY_SMS_CONTACT = "contact";
    public static final String KEY_SMS_RECEIVER = "receiver";
    /** 播放音乐 */
    public static final String KEY_MUSIC_SINGER = "singer";
    public static final String KEY_MUSIC_SONG = "song";
    public static final String KEY_MUSIC_SONG_NAME = "name";
    /**
     * Matched exactly against the element name, so this spelling must stay as it is.
     */
    public static final String KEY_MUSIC_TYPE = "musicetype";
    public static final String KEY_MUSIC_SUF = "musicsuf";
    /** 播放电台 */
    public static final String KEY_RADIO_FM = "rfmplay";
    public static final String KEY_RADIO_AM = "ramplay";
    public static final String KEY_RADIO_FM_RATE = "fm";
    public static final String KEY_RADIO_AM_RATE = "am";
    public static final String KEY_RADIO_NAME = "radioname";
    public static final String KEY_RADIO_SUF = "radiosuf";
    public static final String KEY_RADIO_AREA = "radioarea";
    public static final String KEY_RADIO_TYPE = "radiotype";
    /** 直接播放App */
    public static final String KEY_APP_URL = "search_url";
    /** 引导语语义解析 */
    public static final String KEY_GUIDE_CONTENT = "content";
    /** 地图tag */
    public static final String KEY_MAP_POINT = "point";
    /** 翻译 */
    public static final String KEY_TRANSLATION = "translated";
    
    public static final String KEY_TOPIC = "topic";
    /**  食物详情 */
    public static final String KEY_FOODDETAILS = "fooddetails";
    /** 菜谱 */
    public static final String KEY_RECIPE_COOKBOOK = "cookbook";
    public static final String KEY_RECIPE_TITLE = "title";
    public static final String KEY_RECIPE_INGREDIENT = "ingredient";
    public static final String KEY_RECIPE_ACCESSORY = "accessory";
    public static final String KEY_RECIPE_SEASONING = "seasoning";
    /**
     * "tag" is generic, so a search for it must start from the recipe element to avoid other
     * matches.
     */
    public static final String KEY_RECIPE_TAG = "tag";
    public static final String KEY_RECIPE_COOKMETHOD = "cookmethod";
    public static final String KEY_RECIPE_COOKTIME = "cooktime";
    public static final String KEY_RECIPE_DIFFICULTY = "difficulty";
    public static final String KEY_RECIPE_TASTE = "taste";
    public static final String KEY_RECIPE_IMGURL = "imgurl";
    public static final String KEY_RECIPE_WEBURL = "weburl";
    
    /** 生活服务*/
    public static final String KEY_BIZTIP = "newBizTip";
    public static final String KEY_BIZURL = "newBizUrl";
    public static final String KEY_BIZMP3 = "newBizMp3";
    //点播到学生电脑的音频，这个需要特殊处理
    public static final String KEY_AUDIOURL="audioUrl";
}
