/*
 * Fans out real-time engine callbacks to any number of registered AGEventHandler listeners.
 * mRtcEventHandler receives the engine events and forwards most of them, either to the matching
 * listener method or to onExtraCallback with a type code; some are only logged, and onRtcStats is
 * ignored. Listeners can be added and removed from any thread while events are being delivered.
 * The join callback also writes the uid into the shared EngineConfig.
 */
package com.leo.api.control.agora;

import android.content.Context;
import android.util.Log;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.concurrent.ConcurrentHashMap;

public class MyEngineEventHandler {
    private final EngineConfig mConfig;
    private final String tag = "leo_2";
    private final String clazzName = MyEngineEventHandler.class.getSimpleName();
    private final Context mContext;

    public MyEngineEventHandler(Context ctx, EngineConfig config) {
        this.mContext = ctx;
        this.mConfig = config;
    }

    /**
     * Used as a set: the value 0 means nothing, adding a handler twice keeps one entry, and
     * iterating keySet while another thread adds or removes does not throw.
     */
    private final ConcurrentHashMap<AGEventHandler, Integer> mEventHandlerList = new ConcurrentHashMap<>();

    public void addEventHandler(AGEventHandler handler) {
        this.mEventHandlerList.put(handler, 0);
    }

    public void removeEventHandler(AGEventHandler handler) {
        this.mEventHandlerList.remove(handler);
    }
    /**
     * Package-private, so classes in this package can reach it; each listener loop below walks a
     * weakly consistent view of the map.
     */
    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {

        @Override
        public void onJoinChannelSuccess(String channel, final int uid, final int elapsed) {
            // Set before any listener is called, so a listener that reads mConfig already sees the
            // new uid.
            mConfig.mUid = uid;
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            // Only logged; listeners' onRejoinChannelSuccess is not called from here.
            Log.d(tag, clazzName+": onRejoinChannelSuccess(...)");
        }

        @Override
        public void onWarning(int warn) {
            // The description is looked up once and given to every listener.
            String message = RtcEngine.getErrorDescription(warn);
            Log.d(tag, clazzName+": onWarning(...), warn = "+warn+", "+message);
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onWarning(warn, message);
            }
        }

        @Override
        public void onError(int error) {
            String message = RtcEngine.getErrorDescription(error);
            Log.d(tag, clazzName+": onError(...), error = "+error+", "+message);
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onError(error, message);
            }
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                // Data items: the sender uid, then the raw bytes.
                handler.onExtraCallback(AGEventHandler.EVENT_TYPE_ON_STREAM_MESSAGE, uid, data);
            }
        }

        @Override
        public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                // Masking with 0xFFFFFFFFL prints the uid as unsigned, so -1 appears as
                // 4294967295. The data items are the error code and this text.
                handler.onExtraCallback(AGEventHandler.EVENT_TYPE_ON_STREAM_MESSAGE_ERROR, error, "on stream msg error " + (uid & 0xFFFFFFFFL) + " " + missed + " " + cached);
            }
        }

        @Override
        public void onConnectionLost() {
            Log.d(tag, clazzName+": onConnectionLost()");
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                // The only data item is the fixed value 3, and the interrupted callback below
                // passes the same value.
                handler.onExtraCallback(AGEventHandler.EVENT_TYPE_ON_CONNECTION_LOST, 3);
            }
        }

        @Override
        public void onConnectionInterrupted() {
            Log.d(tag, clazzName+": onConnectionInterrupted()");
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onExtraCallback(AGEventHandler.EVENT_TYPE_ON_CONNECTION_INTERRUPTED, 3);
            }
        }

        @Override
        public void onLastmileQuality(int quality) {
            // Only logged; listeners' onLastmileQuality is not called.
            Log.d(tag, clazzName+": onLastmileQuality(...), quality = "+quality);
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onLeaveChannel(stats);
            }
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            // A null array is dropped without notifying anyone, and totalVolume is never
            // forwarded.
            if (speakers == null) {
                return;
            }
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                // The cast makes the whole array a single data item instead of spreading it into
                // the varargs.
                handler.onExtraCallback(AGEventHandler.EVENT_TYPE_ON_AUDIO_VOLUME_INDICATION, (Object) speakers);
            }
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onExtraCallback(AGEventHandler.EVENT_TYPE_ON_REMOTE_VIDEO_STATS, stats);
            }
        }

        @Override
        public void onRtcStats(RtcStats stats) {
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                // Data items: uid and muted, boxed as Integer and Boolean.
                handler.onExtraCallback(AGEventHandler.EVENT_TYPE_ON_USER_MUTE_VIDEO, uid, muted);
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            Log.d(tag, clazzName+": onUserOffline(...)");
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onUserOffline(uid, reason);
            }
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            // Joins and the first local frame are only logged, not forwarded.
            Log.d(tag, clazzName+": onUserJoined(...)");
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            Log.d(tag, clazzName+": onFirstLocalVideoFrame(...)");
        }
    };
}
