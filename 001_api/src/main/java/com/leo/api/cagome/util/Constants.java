/*
 * Shared string constants for a queue lookup; webUrl alone is not final, so code can reassign it
 * at runtime.
 */
package com.leo.api.cagome.util;

public class Constants {
    public static String webUrl  = "http://203.0.113.12:8080/CIPS_N/queue/getqueue.action";
    public static final String API_GETQUEUE = "getqueue";
    public static final String DEFAULT_INMODE = "0";
    public static final String API_QUEUE = "queue";
    public static final String YYT_ADDRESS = "示例营业厅";
}
