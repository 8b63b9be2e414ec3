/*
 * Drives the robot body through static methods: most commands become an int payload that a new
 * AlphaSerialThread sends with a PackageType and a flag saying whether a reply is expected. init
 * must run first, because it stores the Context used by settings, Bluetooth moves, navigation and
 * serial reopening, and it starts the ReceiveMessage loop. Lights take one of two paths chosen by
 * VersionManager: on version ONE they are serial LED packages, and otherwise brightness strings
 * are written to two sysfs files, with animations played by a single EyeLightThread. doReset and
 * stopAction rely on static state (isInAction, MessageType.rest) that callers keep up to date.
 */
package com.leo.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.SerialManager;
import android.hardware.SerialPort;
import android.util.Log;

import com.leo.api.abstracts.IActionListener;
import com.leo.api.abstracts.IResultProcessor;
import com.leo.api.abstracts.IRobotListener;
import com.leo.api.abstracts.OnRobotSleepListener;
import com.leo.api.bluetooth.LeoBTDeviceController;
import com.leo.api.nav.LeoNav;
import com.leo.api.processor.MessageType;
import com.leo.api.processor.ReceiveMessage;
import com.leo.api.serialport.AlphaSerialThread;
import com.leo.api.serialport.BackPackageProcessor;
import com.leo.api.serialport.IsBack;
import com.leo.api.serialport.PackageType;
import com.leo.api.serialport.PackageUtils;
import com.leo.api.version.VersionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LeoRobot {

    private static final String TAG = "LeoRobot";

    // 表情相关
    private static final String EYE_ON = "65535";
    private static final String EYE_OFF = "0";
    /**
     * Delay in milliseconds between animation frames; blink's 11 frames take about 11 × 15 = 165
     * ms in one pass, and one loop of dizzy's 8 frames takes 8 × 100 = 800 ms.
     */
    private static final long EYE_BLINK_TIME = 15;
    private static final long EYE_DIZZY_TIME = 100;

    /**
     * Changed only through setInAction; doReset and stopAction read it to decide whether to send
     * the stop package.
     */
    private static boolean isInAction = false;
    /**
     * Called at the end of doSleep when not null; removeRobotSleepListener sets it back to null.
     */
    private static OnRobotSleepListener mRobotSleepListener = null;
    // the resend timer of the latest doAction
    private static Timer sActionTimer;

    private static final String SETTINGS = "leo_robot_settings";

    /**
     * Stored by init; the settings methods and getStaticSerialPort dereference it directly, so
     * calling them before init throws NullPointerException.
     */
    public static Context mContext;
    /**
     * Stays null when both device paths fail to open; getStaticSerialPort then tries again on each
     * call.
     */
    private static SerialPort mSerialPort;

    // 遥控端
    public static String remoteIP;
    public static boolean isConnected = false;
    public static boolean ifinvideo = false;
    // 漫游、表演、电量状态
    public static boolean roaming = false;
    public static int repeat_count = 0;
    public static boolean low_battery = false;
    public static IRobotListener mlistener;
    public static IResultProcessor mResultProcessor;
    // 导航盒子：串口号(tty桥端口)、通信方式(NavSetting.xml 的 com)、长沙盒子协议
    public static int boxserial = 3;
    public static int boxcommuncation = 0;
    public static int boxchangsha = 1;

    /**
     * 机器人运动控制需调用此接口，用于初始化串口及消息接收
     */
    public static void init(Context context, final IRobotListener listener) {
        // The Context and listener are stored before the port is opened; a second call to init
        // opens the port again and starts another ReceiveMessage.
        mContext = context;
        mlistener = listener;
        mSerialPort = openSerialPort(context);
        ReceiveMessage receiveMessage = new ReceiveMessage(context, listener);
        receiveMessage.start();
    }

    /**
     * 查询机器人板子状态
     */
    public static void inquireBoardState() {
        Log.d("wss", "inquire robot state");
        // Sends an Inquire package with a single zero value as payload and asks for a reply, while
        // inquireWifiInfo sends a null payload.
        AlphaSerialThread thread = new AlphaSerialThread(PackageType.Inquire, IsBack.Back, new int[1]);
        thread.start();
    }

    /**
     * 查询wifi信息
     */
    public static void inquireWifiInfo() {
        Log.d("wss", "inquire wifi info");
        AlphaSerialThread thread = new AlphaSerialThread(PackageType.WifiInfo, IsBack.Back, null);
        thread.start();
    }

    /**
     * 执行动作
     */
    public static void doAction(final String actionName) {
        Log.d(TAG, "do action " + actionName);

        // 不播放动作，直接返回
        if ("0".equalsIgnoreCase(actionName)) {
            return;
        }

        // Each call creates its own Timer; it stops after the resend, after a reply, or when a
        // later doAction cancels it.
        final Timer timer = new Timer();
        // A newer action cancels the resend that an older one still has pending.
        if (sActionTimer != null) {
            sActionTimer.cancel();
        }
        sActionTimer = timer;
        // If no action reply arrives within 300 ms the command is sent once more; the timer is
        // one-shot, so at most one resend happens per call, and it ends with it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(TAG, "超时无反馈，重发指令");
                // 超时重发
                sendAction(actionName);
                timer.cancel();
            }
        }, 300);

        // The listener is replaced on each call, so a reply cancels the latest doAction's timer.
        BackPackageProcessor.createInstance().setActionListener(new IActionListener() {
            @Override
            public void onActionBack(boolean success) {
                timer.cancel();
            }
        });
        // 发指令
        sendAction(actionName);
    }

    /**
     * Converts the action name with PackageUtils.convertASC2Int and sends it as RunAction with a
     * reply expected; any exception is only printed, so a failed send is silent and doAction's
     * timer still tries once more.
     */
    private static void sendAction(String actionName) {
        try {
            AlphaSerialThread actionThread = new AlphaSerialThread(PackageType.RunAction, IsBack.Back, PackageUtils.convertASC2Int(actionName));
            actionThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 复位
     */
    public static void doReset() {
        // 休眠或执行动作时才复位
        if (MessageType.rest || isInAction) {
            forceToReset();
        } else {
            Log.d(TAG, "is not in action, stop reset");
        }
    }

    /**
     * 强行复位
     */
    public static void forceToReset() {
        Log.d(TAG, "do reset");
        // Sends ActionStop with a fixed payload and no reply expected, whatever the current state.
        int b[] = {0, 2};
        try {
            AlphaSerialThread actionThread = new AlphaSerialThread(PackageType.ActionStop, IsBack.NoBack, b);
            actionThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置休眠
     */
    public static void doSleep() {
        // rest is set before the package is sent, so a later doReset sends the stop package.
        MessageType.rest = true;
        // Uses the same ActionStop type as forceToReset; only the second payload value differs (8
        // instead of 2).
        int b[] = {0, 8};
        AlphaSerialThread actionThread = new AlphaSerialThread(PackageType.ActionStop, IsBack.NoBack, b);
        actionThread.start();
        // The listener runs on the caller's thread right after the send thread is started, not
        // once the package has gone out.
        if (mRobotSleepListener != null)
            mRobotSleepListener.onRobotSleep();
    }

    /**
     * 单个舵机旋转
     *
     * @param id    舵机号
     * @param angle 位置
     * @param times 时间
     */
    public static void turnGear(int id, int angle, int times) {
        Log.d(TAG, "turn gear. no=" + id + ", angle=" + angle + ", time=" + times);
        byte[] anglePackage = PackageUtils.convertIntTo2Bytes(angle);
        byte[] timesPackage = PackageUtils.convertIntTo2Bytes(times);
        // Payload layout is the servo id, then two bytes of angle, then two bytes of time, each
        // pair produced by convertIntTo2Bytes.
        int[] buf = {id, anglePackage[0], anglePackage[1], timesPackage[0], timesPackage[1]};
        AlphaSerialThread turnThread = new AlphaSerialThread(PackageType.TurnGear, IsBack.Back, buf);
        turnThread.start();
    }

    /**
     * 多舵机同时旋转
     */
    public static void turnGears(int[] gears, int times) {
        int gSize = gears.length;
        Log.d(TAG, "turn gears. size=" + gSize + ", time=" + times);
        // Two slots per gear plus two for the time; for 3 gears buf has 8 entries, indices 0–5
        // hold the gear values in array order and 6–7 hold the time. No servo number is written.
        // An empty array gives a buf of 2 holding only the time.
        int[] buf = new int[gSize + gSize + 2];
        for (int i = 0; i < gSize; i++) {
            byte[] bytes = PackageUtils.convertIntTo2Bytes(gears[i]);
            buf[i * 2] = bytes[0];
            buf[i * 2 + 1] = bytes[1];
        }
        byte[] bytes = PackageUtils.convertIntTo2Bytes(times);
        buf[gSize * 2] = bytes[0];
        buf[gSize * 2 + 1] = bytes[1];
        AlphaSerialThread turnThread = new AlphaSerialThread(PackageType.TurnGears, IsBack.Back, buf);
        turnThread.start();
    }

    /**
     * 头向右转
     */
    public static void turnRight() {
        Log.d(TAG, "turn right");
        // turnRight, turnLeft and turnAhead share the layout {0, x, 1, 244} with turnHead, with x
        // fixed at 120, 60 and 90; only turnRight asks for a reply.
        int b[] = {0, 120, 1, 244};
        try {
            AlphaSerialThread actionThread = new AlphaSerialThread(PackageType.TurnHead, IsBack.Back, b);
            actionThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 头向左转
     */
    public static void turnLeft() {
        Log.d(TAG, "turn left");
        int b[] = {0, 60, 1, 244};
        try {
            AlphaSerialThread actionThread = new AlphaSerialThread(PackageType.TurnHead, IsBack.NoBack, b);
            actionThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 头向角度转
     *
     * @param degree 转头角度
     */
    public static void turnHead(int degree) {
        Log.d(TAG, "turn head " + degree);
        // degree is put in as one int, not split into two bytes as in turnGear, and its range is
        // not checked.
        int b[] = {0, degree, 1, 244};
        try {
            AlphaSerialThread actionThread = new AlphaSerialThread(PackageType.TurnHead, IsBack.NoBack, b);
            actionThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 转头，正前方
     */
    public static void turnAhead() {

        Log.d(TAG, "turn ahead");
        int b[] = {0, 90, 1, 244};
        try {
            AlphaSerialThread actionThread = new AlphaSerialThread(PackageType.TurnHead, IsBack.NoBack, b);
            actionThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Played once (repeat false); the first and last frames equal EYE_ON, so a blink ends with the
     * file holding the same value doEyesOn writes.
     */
    private static final String[] EYE_BLINK = {
            "65535",
            "65278",
            "31868",
            "14392",
            "4112",
            "0",
            "4112",
            "14392",
            "31868",
            "65278",
            "65535"
    };

    /**
     * Played with repeat true, so it keeps looping until another EyeLightThread.start call stops
     * it.
     */
    private static final String EYE_DIZZY[] = {
            "63736",
            "31868",
            "15934",
            "7967",
            "36751",
            "51143",
            "58339",
            "61937"
    };


    /**
     * 嘴巴亮
     */
    public static void doMouthOn() {
        // On version ONE a single LED package is sent. The sysfs path writes "0" to switch the
        // mouth on and "1" to switch it off, the opposite of the serial package's second value.
        if (VersionManager.getVersion() == VersionManager.ONE) {
            int b[] = {0x15, 1, 0, 0, 0};
            AlphaSerialThread thread = new AlphaSerialThread(PackageType.Led, IsBack.NoBack, b); // 灯操作不用返回
            thread.start();
        } else {
            writeMouthFile("0");
        }
    }

    /**
     * 嘴巴灭
     */
    public static void doMouthOff() {
        if (VersionManager.getVersion() == VersionManager.ONE) {
            int b[] = {0x15, 0, 0, 0, 0};
            AlphaSerialThread thread = new AlphaSerialThread(PackageType.Led, IsBack.NoBack, b); // 灯操作不用返回
            thread.start();
        } else {
            writeMouthFile("1");
        }
    }

    /**
     * 眼睛亮
     */
    public static void doEyesOn() {
        // On version ONE, eye packages start with 0x12, and their second value is 1, 0, 2 or 3 for
        // on, off, blink and dizzy, so a single package replaces the frame animation.
        if (VersionManager.getVersion() == VersionManager.ONE) {
            int b[] = {0x12, 1, 0, 0, 0};
            AlphaSerialThread thread = new AlphaSerialThread(PackageType.Led, IsBack.NoBack, b); // 灯操作不用返回
            thread.start();
        } else {
            writeEyeFile(EYE_ON);
        }
    }

    /**
     * 眼睛灭
     */
    public static void doEyesOff() {
        if (VersionManager.getVersion() == VersionManager.ONE) {
            int b[] = {0x12, 0, 0, 0, 0};
            AlphaSerialThread thread = new AlphaSerialThread(PackageType.Led, IsBack.NoBack, b); // 灯操作不用返回
            thread.start();
        } else {
            writeEyeFile(EYE_OFF);
        }
    }

    /**
     * 眨眼
     */
    public static void doEyesBlink() {
        if (VersionManager.getVersion() == VersionManager.ONE) {
            int b[] = {0x12, 2, 0, 0, 0};
            AlphaSerialThread thread = new AlphaSerialThread(PackageType.Led, IsBack.NoBack, b); // 灯操作不用返回
            thread.start();
        } else {
            EyeLightThread.start(EYE_BLINK, EYE_BLINK_TIME, false);
        }
    }

    /**
     * 头晕
     */
    public static void doEyesDizzy() {
        if (VersionManager.getVersion() == VersionManager.ONE) {
            int b[] = {0x12, 3, 0, 0, 0};
            AlphaSerialThread thread = new AlphaSerialThread(PackageType.Led, IsBack.NoBack, b); // 灯操作不用返回
            thread.start();
        } else {
            EyeLightThread.start(EYE_DIZZY, EYE_DIZZY_TIME, true);
        }
    }

    private static void writeMouthFile(String data) {
        File file = new File("/sys/class/leds/special-backlight", "brightness");
        writeFile(file, data);
    }

    private static void writeEyeFile(String data) {
        File file = new File("/sys/class/leds/dm13a_leds", "brightness");
        writeFile(file, data);
    }

    /**
     * If the file is missing it tries to create it, logs a failure and still goes on to write. The
     * stream is opened without append, so it replaces the contents with the string's bytes in the
     * default charset. Errors are only logged, and the finally block closes the stream.
     */
    private static void writeFile(File file, String data) {
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                Log.e(TAG, "IOException " + file.getPath());
            }
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] bytes = data.getBytes();
            out.write(bytes, 0, bytes.length);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException " + file.getPath());
        } catch (IOException e) {
            Log.e(TAG, "IOException " + file.getPath());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Plays a frame array on the eye file; the static mInstance keeps only the most recent thread,
     * and start stops the previous one before launching a new one.
     */
    static class EyeLightThread extends Thread {

        private static EyeLightThread mInstance;

        private String mFrames[];
        private long mTime;
        private boolean mRepeat;
        /**
         * volatile so that a stop set by start on another thread is seen by the running loop.
         */
        private volatile boolean mRun;

        private EyeLightThread(String frames[], long time, boolean repeat) {
            mFrames = frames;
            mTime = time;
            mRepeat = repeat;
            mRun = true;
        }

        public static synchronized void start(String frames[], long time, boolean repeat) {
            // mRun is set when the thread is made, so a thread that is not yet scheduled is stopped
            // too and never plays alongside the new one.
            if (mInstance != null && mInstance.mRun) {
                mInstance.mRun = false;
            }
            // start is synchronized, so two callers at once cannot both keep a thread running
            // untracked.
            mInstance = new EyeLightThread(frames, time, repeat);
            mInstance.start();
        }

        @Override
        public void run() {
            int i = 0;
            // The flag is read once per frame, so a stop takes effect at the next frame boundary,
            // up to mTime ms later.
            while (mRun) {
                String data = mFrames[i];
                writeEyeFile(data);
                try {
                    sleep(mTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                i++;
                if (i == mFrames.length) {
                    // Without repeat the loop ends after the last frame and leaves that frame's
                    // value in the file.
                    if (!mRepeat) {
                        break;
                    } else {
                        i = 0;
                    }
                }
            }
        }
    }

    /**
     * 停止当前动作
     */
    public static void stopAction() {
        Log.d(TAG, "stop action");
        // Like doReset, but without the resting condition, so it sends the stop package only while
        // isInAction is true.
        if (isInAction) {
            forceToReset();
        }
    }

    /**
     * 身体前进
     */
    public static void moveforward() {
        Log.d(TAG, "move forward");
        // Moves are sent over the Bluetooth controller, not the serial port; moveforward and
        // movebackward differ only in the first argument (1 vs 5).
        LeoBTDeviceController.getInstance(mContext).sendFixedModelData(1, 5);
    }

    /**
     * 身体后退
     */
    public static void movebackward() {
        Log.d(TAG, "move backward");
        LeoBTDeviceController.getInstance(mContext).sendFixedModelData(5, 5);
    }

    /**
     * 板子最近一次上报的电量
     */
    public static int get_battery_level() {
        return BackPackageProcessor.createInstance().getBatteryLevel();
    }

    /**
     * 在text中找到regex时，把report交给导航处理
     */
    public static void do_com_str(String regex, String text, String report) {
        // Any match position of 0 or more counts, so a match at the very start of text also sends
        // report to LeoNav.doStr on LeoNav.outputStream.
        if (do_com_str_otheruse(regex, text) >= 0) {
            LeoNav.createInstance(mContext).doStr(report, LeoNav.outputStream);
        }
    }

    /**
     * regex在text中第一次出现的位置，没有时为-1
     */
    public static int do_com_str_otheruse(String regex, String text) {
        if (text == null) {
            return -1;
        }
        // The pattern is compiled on every call, and an invalid regex throws
        // PatternSyntaxException. For example, regex "ok" with text "is ok" returns 3.
        Matcher matcher = Pattern.compile(regex).matcher(text);
        return matcher.find() ? matcher.start() : -1;
    }

    public static void setSettingString(String key, String value) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }

    public static String getSettingString(String key) {
        // A key that was never set returns the default given here rather than null.
        return mContext.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setInAction(boolean inAction) {
        isInAction = inAction;
    }

    public static boolean isInAction() {
        return isInAction;
    }

    public static void setRobotSleepListener(OnRobotSleepListener listener) {
        mRobotSleepListener = listener;
    }

    public static void removeRobotSleepListener() {
        mRobotSleepListener = null;
    }

    public static SerialPort getStaticSerialPort() {
        if (mSerialPort == null) {
            // Lazy reopen: if this fails again, null is returned, and the next call tries once
            // more.
            mSerialPort = openSerialPort(mContext);
        }
        return mSerialPort;
    }

    private static SerialPort openSerialPort(Context context) {
        SerialManager serialManager = (SerialManager) context.getSystemService("serial");
        SerialPort port = null;
        try {
            // Tries the first device at 115200 baud, falls back to the second on any exception,
            // and returns null when both fail.
            port = serialManager.openSerialPort("/dev/ttyTZL0", 115200);
        } catch (Exception e) {
            try {
                port = serialManager.openSerialPort("/dev/ttyHSL1", 115200);
            } catch (Exception e1) {
                Log.e("wss", "open serial fail");
            }
        }
        return port;
    }
}
