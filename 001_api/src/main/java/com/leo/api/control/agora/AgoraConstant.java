/*
 * Shared constants for the video-call layer: broadcast and intent action strings, key and value
 * strings, quality profile numbers, speaker volume bounds and preference defaults.
 */
package com.leo.api.control.agora;

import io.agora.rtc.RtcEngine;

public class AgoraConstant {
    /**
     * Read once when the class loads; any Throwable from the engine call, Errors included, sets
     * the value to undefined instead of failing class initialization.
     */
    public static final String MEDIA_SDK_VERSION;

    static {
        String version;
        try {
            version = RtcEngine.getSdkVersion();
        } catch (Throwable e) {
            version = "undefined";
        }
        MEDIA_SDK_VERSION = version;
    }
    // Preference default values
    public static boolean PRP_ENABLED = true;
    public static float PRP_DEFAULT_LIGHTNESS = 1.1f;
    public static final float PRP_MAX_LIGHTNESS = 1.5f;
    public static int PRP_DEFAULT_SMOOTHNESS = 12;
    public static final int PRP_MAX_SMOOTHNESS = 15;
    public static boolean SHOW_VIDEO_INFO = true;

    // Broadcast RECEIVER Receiver Intent Action
    public static final String ACTION_SHENGWANG_START = "com.control.ACTION_SHENGWANG_START";// 启动
    public static final String ACTION_SHENGWANG_STOP = "com.control.ACTION_SHENGWANG_STOP";// 停止

    // Action BroadCast
    public static final String ACTION_CHANGE_PROFILE = "com.control.ACTION_CHANGE_PROFILE";
    public static final String ACTION_CONTROLLER_IS_RUNNING = "com.control.ACTION_CONTROLLER_IS_RUNNING";

    // AGORA_CHANNEL_NAME
    public static final String AGORA_CHANNEL_NAME = "agora_channel";

    public static final String CALL_DIRECTION = "call_direction";
    /**
     * Values of the CALL_DIRECTION key, one for each direction.
     */
    public static final String CALL_DIRECTION_ROBOT_TO_CONTROLLER= "robot_to_controller";
    public static final String CALL_DIRECTION_CONTROLLER_TO_ROBOT= "controller_to_robot";

    public static final String VIDEO_OPEN = "video_open";
    public static final String VIDEO_CLOSE = "video_close";

    // Intent Action
    public static final String ACTION_CALL_VIDEO_OPEN = "com.agora.ACTION_CALL_VIDEO_OPEN";
    public static final String ACTION_CALL_VIDEO_CLOSE = "com.agora.ACTION_CALL_VIDEO_CLOSE";

    // PROFILE
    public static final int PROFILE_HIGH = 43;
    public static final int PROFILE_MEDIUM = 30;
    public static final int PROFILE_LOW = 20;

    /**
     * Speaker volume bounds, 0 to 255 inclusive.
     */
    public static final int SPEAKERPHONE_VOLUME_MAX = 255;
    public static final int SPEAKERPHONE_VOLUME_MIN = 0;

    public static final String AUDIO_ROUTE = "audio_route";
    public static final String AUDIO_ROUTE_SPEAKERPHONE = "audio_route_speakerphone";
    public static final String AUDIO_ROUTE_BLUETOOTH = "audio_route_bluetooth";


}
