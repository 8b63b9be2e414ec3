/*
 * Wraps android.util.Log behind one static switch, so every level method writes only while the
 * flag is on; the one-argument variants use a fixed default tag. The time_ variants append the
 * milliseconds elapsed since the last resetTime call, measured on the elapsed-realtime clock.
 */
package com.leo.api.util;

import android.os.SystemClock;
import android.util.Log;

public class Logs {

    private static final String DEFAULT_TAG = "SpeechSuiteDemo";

    /**
     * Shared by every caller and starts true, so output stays on until LogOn(false) runs.
     */
    private static boolean mLogOn = true;

    /**
     * This is an instance method, so a Logs object is needed to call it, yet it changes the static
     * flag for the whole process.
     */
    public void LogOn(boolean val) {
        mLogOn = val;
    };

    public static void i(String log) {
        if (mLogOn) {
            Log.i(DEFAULT_TAG, log);
        }
    }

    public static void d(String log) {
        if (mLogOn) {
            Log.d(DEFAULT_TAG, log);
        }
    }

    public static void e(String log) {
        if (mLogOn) {
            Log.e(DEFAULT_TAG, log);
        }
    }

    public static void i(String tag, String log) {
        if (mLogOn) {
            Log.i(tag, log);
        }
    }

    public static void d(String tag, String log) {
        if (mLogOn) {
            Log.d(tag, log);
        }
    }

    public static void w(String tag, String log) {
        if (mLogOn) {
            Log.w(tag, log);
        }
    }

    public static void e(String tag, String log) {
        if (mLogOn) {
            Log.e(tag, log);
        }
    }

    /**
     * Baseline for the time_ messages; while it is still 0, the appended value is the full elapsed
     * realtime since boot.
     */
    private static long mLogtime = 0;

    public static void resetTime() {
        mLogtime = SystemClock.elapsedRealtime();
    };

    /**
     * Example: resetTime at 1000 ms, then "start" logged at 1250 ms, gives "start T:250"; a null
     * msg becomes "null" through String.valueOf.
     */
    private static String addTimeMsg(String msg) {
        StringBuilder sb = new StringBuilder(String.valueOf(msg));
        sb.append(" T:").append(SystemClock.elapsedRealtime() - mLogtime);
        return sb.toString();
    }

    public static void time_i(String tag, String msg) {
        if (mLogOn) {
            Log.i(tag, addTimeMsg(msg));
        }
    }

    public static void time_d(String tag, String msg) {
        if (mLogOn) {
            Log.d(tag, addTimeMsg(msg));
        }

    }

    public static void time_w(String tag, String msg) {
        if (mLogOn) {
            Log.w(tag, addTimeMsg(msg));
        }
    }

    public static void time_v(String tag, String msg) {
        if (mLogOn) {
            Log.v(tag, addTimeMsg(msg));
        }

    }

    public static void time_e(String tag, String msg) {
        if (mLogOn) {
            Log.e(tag, addTimeMsg(msg));
        }

    }
}
