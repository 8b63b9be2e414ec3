/*
 * Forwards speech calls to the SpeechPlugin singleton: init creates it, registers the result
 * processor there, and stores the same processor in LeoRobot.mResultProcessor. Every other method
 * calls SpeechPlugin.getInstance(), so init must come first. speakAndRestartRecognise chains
 * speaking into recognition through an ISpeakListener callback.
 */
package com.leo.api;

import android.content.Context;
import android.util.Log;

import com.leo.api.abstracts.IResultProcessor;
import com.leo.api.abstracts.ISpeakListener;
import com.leo.api.processor.SpeechPlugin;

public class LeoSpeech {

    public static void init(Context context, IResultProcessor processor) {
        SpeechPlugin.createInstance(context);
        SpeechPlugin.getInstance().setResultProcessor(processor);
        LeoRobot.mResultProcessor = processor;
    }

    public static void reLoad(){   // 重新初始化语音
        SpeechPlugin.getInstance().onSpeechInit();
    }

    /**
     * 说完后需要继续语音识别
     */
    public static void speakAndRestartRecognise(String text) {
        SpeechPlugin.getInstance().startSpeak(text, new ISpeakListener() {
            @Override
            public void onSpeakOver(int errorCode) {
                // Recognition restarts whatever errorCode is, so listening resumes even if
                // speaking failed.
                SpeechPlugin.getInstance().startRecognize();
            }
        }, null);
    }

    /**
     * 说完后需要继续语音识别
     */
    public static void speakAndRestartRecognise(Context context,int resId) {
        // The resource id is turned into text with the given Context, then handled by the String
        // overload.
        speakAndRestartRecognise(context.getString(resId));
    }

    /**
     * 说话
     *
     * @param text 说话内容
     */
    public static void speak(String text, ISpeakListener listener) {
        // The caller's listener is passed on as it is, and the third argument is always null here.
        SpeechPlugin.getInstance().startSpeak(text, listener, null);
    }

    /**
     * 停止说话
     */
    public static void stopSpeak() {
        SpeechPlugin.getInstance().stopSpeak();
    }

    /**
     * 开启语音识别
     */
    public static void startRecognize() {
        Log.d("wss", "start recognize");
        SpeechPlugin.getInstance().startRecognize();
    }

    /**
     * 停止语音识别
     */
    public static void stopRecognize() {
        SpeechPlugin.getInstance().stopRecognize();
    }
	
    /**
     * 处理遥控端发来的语音结果
     */
    public static void handleControllerResult(String controllerResult) {
        SpeechPlugin.getInstance().handleControllerResult(controllerResult);
    }

	 /**
     * 语音释放
     */
    public static void release() {
        SpeechPlugin.getInstance().onDestroy();
    }
}
