/*
 * Expected text values for status, focus, operation and topic fields, meant to be compared as
 * exact, case-sensitive strings against values read from semantic results.
 */
package com.leo.api.nlp;

/**
 * NLPValue 定义
 */
public class NLPValueDef {
    /** 状态 */
    public static final String STATUS_SUCESS = "sucess";
    public static final String STATUS_FAIL = "fail";

    /** 语义融合类型 */
    public static final String FOCUS_CONTACT = "contacts";
    public static final String FOCUS_PHONE_CALL = "telephone";
    public static final String FOCUS_SEND_MESSAGE = "message";
    public static final String FOCUS_DIALOG="dialog";
    public static final String FOCUS_WEATHER = "weather";
    public static final String FOCUS_RESTAURANT = "restaurant";
    public static final String FOCUS_TRANSLATION = "translation";
    public static final String FOCUS_WAKEUP = "wake";
    public static final String FOCUS_APP = "app";
    public static final String FOCUS_NEWS = "news";
    public static final String FOCUS_STOCK = "stock";
    public static final String FOCUS_MAP = "map";
    public static final String FOCUS_TRAIN = "train";
    public static final String FOCUS_FLIGHT = "flight";
    public static final String FOCUS_OTHER = "other";
    /**
     * Camel-cased value, so a case-sensitive compare needs this exact form.
     */
    public static final String FOCUS_BIZ = "newBiz";


    /** 操作类型 */
    public static final String OPERATION_CALL = "call";
    public static final String OPERATION_SEND = "send";
    public static final String OPERATION_QUERY = "query";

    /** 話題 */
    public static final String TOPIC_RECIPE = "query_recipe"; //菜譜
    
    /**
     * These two are focus values too, despite being declared after the topic constant.
     */
    public static final String FOCUS_WEBSITE = "website";
    public static final String FOCUS_SCHEDULE = "schedule";
}
