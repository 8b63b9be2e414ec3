/*
 * Listener interface for real-time engine events. The named callbacks carry the common events, and
 * onExtraCallback carries the rest as a type code plus varargs data.
 */
package com.leo.api.control.agora;

import io.agora.rtc.IRtcEngineEventHandler;

public interface AGEventHandler {

    /**
     * These type codes are the first argument of onExtraCallback. They are not contiguous, and the
     * meaning of the data items depends on the code.
     */
    int EVENT_TYPE_ON_STREAM_MESSAGE = 3;
    int EVENT_TYPE_ON_USER_MUTE_VIDEO = 6;
    int EVENT_TYPE_ON_USER_AUDIO_MUTED = 7;
    int EVENT_TYPE_ON_AUDIO_VOLUME_INDICATION = 8;
    int EVENT_TYPE_ON_STREAM_MESSAGE_ERROR = 9;
    int EVENT_TYPE_ON_REMOTE_VIDEO_STATS = 10;
    int EVENT_TYPE_ON_CONNECTION_LOST = 13;
    int EVENT_TYPE_ON_CONNECTION_INTERRUPTED = 14;
    
    void onJoinChannelSuccess(String channel, int uid, int elapsed);
    void onRejoinChannelSuccess(String channel, int uid, int elapsed);
    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);
    void onUserOffline(int uid, int reason);
    void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats);
    void onExtraCallback(int type, Object... data);
    void onError(int error, String description);
    void onWarning(int warn, String description);
    void onLastmileQuality(int quality);
}
