/*
 * Holds integer message codes grouped in thousands: 1xxx requests to recognition, 2xxx recognition
 * callbacks, 3xxx speech requests, 4xxx synthesis callbacks and two GET_ codes, 5xxx a player
 * callback. Below them sit mutable static fields that serve as shared state for the whole process.
 */
package com.leo.api.processor;

public class MessageType {

    // recognition

    public static final int CALL_START_RECOGNIZE = 1001;

    public static final int CALL_STOP_RECOGNIZE = 1002;

    public static final int CALL_END_RECORDING = 1003;

    public static final int CALL_START_WAKE_LISTEN = 1004;

    public static final int CALL_STOP_WAKE_LISTEN = 1005;

    public static final int CALL_START_TEXT_RECOGNIZE = 1006;

    public static final int CALL_STOP_TEXT_RECOGNIZE = 1007;

    public static final int CALLBACK_REC_INITED = 2001;

    public static final int CALLBACK_REC_LEXICON_UPDATED = 2002;

    public static final int CALLBACK_REC_RECORD_START = 2003;

    public static final int CALLBACK_REC_VOL_UPDATE = 2004;

    public static final int CALLBACK_REC_RECORD_END = 2005;

    public static final int CALLBACK_REC_PARTIAL_RESULT = 2006;

    public static final int CALLBACK_REC_RESULT = 2007;

    public static final int CALLBACK_REC_ERROR = 2008;

    // audio play

    public static final int CALL_START_SPEAK = 3001;

    public static final int CALL_STOP_SPEAK = 3002;

    // audio callback

    public static final int CALLBACK_SYN_INITED = 4001;

    public static final int CALLBACK_SYN_PLAY_BEGIN = 4002;

    public static final int CALLBACK_SYN_PLAY_OVER = 4003;

    public static final int CALLBACK_SYN_INTERRUPTED = 4004;

    public static final int CALLBACK_SYN_PROGRESS = 4005;
    
    /**
     * These two GET_ codes are placed in the 4xxx block after the synthesis callbacks, leaving
     * 4006 and 4007 unused.
     */
    public static final int GET_CURRENT_ELECT_FULL = 4008;
    public static final int GET_CURRENT_ENGINEER = 4009;
    public static final int CALLBACK_PLAYER_COMPLETION = 5001;
    
	/**
	 * From here on the fields are neither final nor per instance. One copy exists per loaded
	 * class, so a value written anywhere is what every reader sees.
	 */
	public static long time = 0;
	public static String path = "";
	public static String data = "";
	public static String cmd = "";
	/**
	 * Flags start false, counters start at zero and strings start empty until some code assigns
	 * them.
	 */
	public static boolean rest = false;
	public static int wrongOrder = 0;
	/**播放视频标志*/
	public static boolean playVideo = false;
	public static boolean timeOut = false;
	public static int timeOutCount = 0;
	// 中断退出标志
	public static boolean unexpectedHalt = false;
	public static boolean WeixinState = false;
	public static int projectionEquipmentCount = 0;

}
