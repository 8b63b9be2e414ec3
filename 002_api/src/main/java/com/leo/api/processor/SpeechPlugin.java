/*
 * Wraps a speech recognition and synthesis service in a process-wide singleton. Caller requests
 * (recognize, text search, wake listen, speak, stop) become messages for a SpeechHandler, and
 * callbacks from the recognition and synthesis listener stubs become messages on that same
 * handler, so both sides meet on one ordered queue. The service is created in the constructor with
 * this object as its init listener. Only when the service calls onSpeechInit are the two engines
 * initialised with SpeechConfig parameters and the stubs. A result processor must be set before
 * handleControllerResult or handleCmd runs, because both call it with no null check. onDestroy
 * tears the service down and clears the singleton.
 */
package com.leo.api.processor;

import android.content.Context;
import android.content.Intent;
import android.hardware.SerialPort;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.business.speech.RecognitionListener;
import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.SpeechServiceUtil;
import com.iflytek.business.speech.SynthesizerListener;
import com.leo.api.abstracts.IResultProcessor;
import com.leo.api.abstracts.ISpeakListener;
import com.leo.api.abstracts.IViewUpdater;
import com.leo.api.setting.SpeechConfig;
import com.leo.api.util.Logs;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds shared state: the service, the SpeechHandler that does the work, the last recognition
 * parameters and the one-shot search scene.
 */
public class SpeechPlugin implements SpeechServiceUtil.ISpeechInitListener{
    private static final String TAG = "SpeechPlugin";
    public static final int RECOGNIZE_TYPE_SPEECH_SERVICE_UTIL = 0; //使用原有的语义识别方案
    public static final int RECOGNIZE_TYPE_LOCAL_SPEECH_RECOGNIZE = 1;

    public static final String RECOGNIZE_TYPE = "recognize_type";

    /**
     * Shared by createInstance and both getInstance overloads; onDestroy sets it back to null so
     * the next getInstance(Context) builds a new plugin and service.
     */
    private static SpeechPlugin mInstance; //单例模式

    private SpeechServiceUtil mSpeechService; //讯飞语音接口
    /**
     * Built only in the constructor as a SpeechHandler, so the casts to SpeechHandler below
     * succeed.
     */
    private Handler mSpeechHandler; //讯飞语音相关消息的处理
    private IResultProcessor mResultProcessor; //语音识别结果的处理
    /**
     * Parameters of the most recent startRecognize, reused as-is by restartRecognize; null until
     * startRecognize has run at least once.
     */
    private Intent mLastRecIntent;
    /**
     * One-shot scene for the next searchText; that call consumes it and resets it to empty.
     */
    private String mFocusType = "";
    private SerialPort mSerialPort;

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of whichever
     * thread first builds the singleton.
     */
    Handler mSendHandler = new Handler();

    private boolean isEnglisMode = false;

    /**
     * Chooses the engine type in startRecognize: 17 when true, 1 when false.
     */
    private boolean isChatMode = true; // 默认是闲聊模式

    public boolean isChatMode() {
        return isChatMode;
    }

    public void setChatMode(boolean chatMode) {
        isChatMode = chatMode;
    }

    /**
     * Private so that instances only come from the static factories; the service calls
     * onSpeechInit back later, and the handler is given the same service object.
     */
    private SpeechPlugin(Context context){
        Intent debugParam = new Intent();
        debugParam.putExtra("service_log_enable", true); //一定要放在各个Initialize方法前，可以起到打开本地日志的作用
        mSpeechService = new SpeechServiceUtil(context, this, debugParam);
        mSpeechHandler = new SpeechHandler(context, mSpeechService);
    }

    /**
     * The context is used only when no instance exists yet; later calls ignore it and return the
     * existing plugin.
     */
    public static SpeechPlugin createInstance(Context context) {
        if (null == mInstance) {
            mInstance = new SpeechPlugin(context);
        }
        return mInstance;
    }

    /**
     * Same behaviour as createInstance: first call builds, later calls return the cached instance.
     */
    public static SpeechPlugin getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new SpeechPlugin(context);
        }
        return mInstance;
    }

    /**
     * Does not create anything; before createInstance or getInstance(Context) it logs an error and
     * returns null.
     */
    public static SpeechPlugin getInstance() {
        if (null == mInstance) {
            Logs.e(TAG, "SpeechPlugin getInstance not inited yet.");
        }
        return mInstance;
    }

    @Override
    public void onSpeechInit() {
        Logs.i(TAG, "onSpeechInit");
        Intent recInitParams = SpeechConfig.getRecInitParams();
        Intent synInitParams = SpeechConfig.getSynInitParams();
        mSpeechService.initRecognitionEngine(mRecListener, recInitParams);
        mSpeechService.initSynthesizerEngine(mSynListener, synInitParams);
    }

    public Handler getSendHandler(){
        return mSendHandler;
    }

    public SerialPort getSerialPort(){
        return mSerialPort;
    }

    @Override
    public void onSpeechUninit() {
        Logs.i(TAG, "onSpeechUninit");
    }

    /**
     * 设置viewupdater，用于外部与讯飞状态的更新
     */
    public void setViewUpdater(IViewUpdater viewUpdater){
        Logs.d(TAG, "setViewUpdater viewUpdater=" + viewUpdater);
        ((SpeechHandler)mSpeechHandler).setViewUpdater(viewUpdater);
    }

    /**
     * 设置结果处理器，传入对返回cmd的处理
     */
    public void setResultProcessor(IResultProcessor resultProcessor){
        Logs.d(TAG, "setResultProcessor resultProcessor=" + resultProcessor);
        mResultProcessor = resultProcessor;
        ((SpeechHandler)mSpeechHandler).setResultProcessor(resultProcessor);
    }

    /**
     * 获取当前语音的状态
     */
    public SpeechHandler.SpeechState getSpeechState() {
        Logs.d(TAG, "getSpeechState");
        return ((SpeechHandler)mSpeechHandler).getState();
    }

    /**
     * get current speech mode
     */
    public boolean isEnglishMode() {
        return isEnglisMode;
    }

    /**
     * set speech mode, default is false
     */
    public void setEnglishMode(boolean isEnglishMode){
        this.isEnglisMode = isEnglishMode;
    }
    /**
     * 打开麦克风，进行录音及语义识别，启动多个语义识别引擎（云、本地命令词）
     */
    public void startRecognize() {


        Log.d(TAG, "------speechPlugin startRecognize is called------");
        // Builds a fresh Intent on each call, nesting the recognition init parameters under
        // engine_local.
        Intent localInitParams = SpeechConfig.getRecInitParams();
        Intent localDefaultParams = new Intent();
        localDefaultParams.putExtra("local_result_score", 60); //本地结果置信度，当结果置信度大于此值，则直接采用本地结果，否则使用网络结果
        // Chat mode uses engine type 17 for free speech; otherwise type 1 is used.
        if(isChatMode){
            localDefaultParams.putExtra("yudian_engine_type", 17); //使用自由说进行语义识别
        }else{
            localDefaultParams.putExtra("yudian_engine_type", 1); //使用中文地点
        }
        localDefaultParams.putExtra("web_scene", "all"); //网络识别默认场景，此处默认为全文识别
        localDefaultParams.putExtra("local_scene", "all"); //本地识别默认场景，此处默认为全文识别
        localDefaultParams.putExtra("pcm_log", false); //是否将语音数据存储到本地
        // In English mode a language parameter is added; Chinese mode adds nothing here.
        if(isEnglisMode)
            localDefaultParams.putExtra("params", "language=en_us");
        localDefaultParams.putExtra("engine_local", localInitParams); //此选项必须，否则无法使用本地语义识别
        localDefaultParams.putExtra("vad_end_time", SpeechConfig.VAD_TIME);
        localDefaultParams.putExtra("denoise_enable", true);

        Logs.d(TAG, "startRecognize current state=" + ((SpeechHandler)mSpeechHandler).getState() + ",isEnglishMode:" + isEnglisMode);
        // Stored before sending so that restartRecognize can replay exactly these settings.
        mLastRecIntent = localDefaultParams;

        // 不管当前状态是什么，都先停下来
        if(null != mSpeechHandler) { //先停止之前的语音播放
            // Queued ahead of the start request, and the handler processes messages in order, so
            // ongoing speech is stopped before recognition starts.
            sendMessage(mSpeechHandler, MessageType.CALL_STOP_SPEAK, 0, 0, null);
        }

        if(null != mSpeechHandler) { //发送语音识别消息
            sendMessage(mSpeechHandler, MessageType.CALL_START_RECOGNIZE, 0, 0,
                    (null == localDefaultParams) ? new Intent() : localDefaultParams);
        }
    }


    /**
     * 设置搜索内容的一些聚类热词，可与startRecognize共同使用
     * @param focusType  搜索范围 主要有music，app，call，weather，radio等
     */
    public void setSearchTextFocusType(String focusType) {
        mFocusType = focusType;
    }
    /**
     * 根据传入的文本进行语义识别，如果没有网络，则使用本地命令词语义解析
     */
    public void searchText(String text) {
        Logs.d(TAG, "searchText current state=" + ((SpeechHandler)mSpeechHandler).getState());
        // The focus type is applied to this search only and is then cleared.
        if(null != mSpeechHandler) {
            Intent searchParams = new Intent();
            if(!TextUtils.isEmpty(mFocusType)) {
                searchParams.putExtra("web_scene", mFocusType);
                // Reset so later searches fall back to the default scene unless
                // setSearchTextFocusType is called again.
                mFocusType = "";
            }
            searchParams.putExtra("search_text", text);
            searchParams.putExtra("vad_end_time", SpeechConfig.VAD_TIME);

            sendMessage(mSpeechHandler, MessageType.CALL_START_TEXT_RECOGNIZE, 0, 0,
                    (null == searchParams) ? new Intent() : searchParams);
        }
    }

    public boolean isSpeaking(){
        return mSpeechService.isSpeaking();
    }

    public void endRecording() {
        Logs.d(TAG, "endRecording");
        if(null != mSpeechHandler) {
            // Asks the handler to end recording only; recognition itself is stopped by
            // stopRecognize.
            sendMessage(mSpeechHandler, MessageType.CALL_END_RECORDING, 0, 0, null); //结束录音
        }
    }

    /**
     * 停止语音识别操作
     */
    public void stopRecognize() {
        Logs.d(TAG, "stopRecognize");
        Log.d("leo","SpeechPlugin: stopRecognize");
        if(null != mSpeechHandler) {
            sendMessage(mSpeechHandler, MessageType.CALL_STOP_RECOGNIZE, 0, 0, null);
        }
    }

    /**
     * 启动唤醒功能
     */
    public void startWakeListen() {
        Logs.d(TAG, "startWakeListen");
        if(null != mSpeechHandler) {
            sendMessage(mSpeechHandler, MessageType.CALL_START_WAKE_LISTEN, 0, 0, null);
        }
    }

    /**
     * 停止唤醒功能
     */
    public void stopWakeListen() {
        Logs.d(TAG, "stopWakeListen");
        if(null != mSpeechHandler) {
            sendMessage(mSpeechHandler, MessageType.CALL_STOP_WAKE_LISTEN, 0, 0, null);
        }
    }

    /**
     * 重复调用上次startRecognize的intents值，进行语义识别，可避免再次进行拼配对象
     */
    public void restartRecognize() {
        Logs.d(TAG, "restartRecognize");
        if(null != mSpeechHandler) {
            // Reuses the same Intent object, so a null mLastRecIntent goes through as a null
            // message payload.
            sendMessage(mSpeechHandler, MessageType.CALL_START_RECOGNIZE, 0, 0, mLastRecIntent);
        }
    }

    /**
     * 播放语音
     */
    public void startSpeak(String text, ISpeakListener speakListener, Intent intent) {
        // The speak listener is set on the handler at once, before the start message is queued, so
        // the callbacks for this request reach the new listener.
        Logs.d("wss", "startSpeak text=" + text);

        if(null != mSpeechHandler) {
            ((SpeechHandler)mSpeechHandler).setSpeakListener(speakListener);
            // Default TTS parameters come from SpeechConfig; caller extras are merged afterwards,
            // so a caller key with the same name overrides the default, including
            // speak_text_content.
            Intent synDefaultParams = SpeechConfig.getTTSParam();
            synDefaultParams.putExtra("speak_text_content", text);
            if(null != intent) {
                synDefaultParams.putExtras(intent);
            }
            sendMessage(mSpeechHandler, MessageType.CALL_START_SPEAK, 0, 0, synDefaultParams);
            Logs.d(TAG, "current state = " + ((SpeechHandler)mSpeechHandler).getState());
            // Recognition stop is queued right after the speak request, so the handler sees
            // start-speak first and then stop-recognize.
            sendMessage(mSpeechHandler, MessageType.CALL_STOP_RECOGNIZE, 0, 0, null);
        }
    }

    /**
     * Same flow as startSpeak, but starts from the Chinese TTS parameter set.
     */
    public void startSpeakChinese(String text, ISpeakListener speakListener, Intent intent) {
        Logs.d(TAG, "startSpeak text=" + text);

        if(null != mSpeechHandler) {
            ((SpeechHandler)mSpeechHandler).setSpeakListener(speakListener);
            Intent synDefaultParams = SpeechConfig.getTTSParamChinese();
            synDefaultParams.putExtra("speak_text_content", text);
            if(null != intent) {
                synDefaultParams.putExtras(intent);
            }
            sendMessage(mSpeechHandler, MessageType.CALL_START_SPEAK, 0, 0, synDefaultParams);
            Logs.d(TAG, "current state = " + ((SpeechHandler)mSpeechHandler).getState());
            sendMessage(mSpeechHandler, MessageType.CALL_STOP_RECOGNIZE, 0, 0, null);
        }
    }

    public void startSpeakEnglish(String text, ISpeakListener speakListener, Intent intent) {
        Logs.d(TAG, "startSpeak text=" + text);
        // A fixed prefix is added to the text before it goes into the Intent; a caller Intent
        // carrying speak_text_content replaces the prefixed text entirely.
        text = "[g2]" + text;
        if(null != mSpeechHandler) {
            ((SpeechHandler)mSpeechHandler).setSpeakListener(speakListener);
            Intent synDefaultParams = SpeechConfig.getTTSParamEnglish();
            synDefaultParams.putExtra("speak_text_content", text);
            if(null != intent) {
                synDefaultParams.putExtras(intent);
            }
            sendMessage(mSpeechHandler, MessageType.CALL_START_SPEAK, 0, 0, synDefaultParams);
            Logs.d(TAG, "current state = " + ((SpeechHandler)mSpeechHandler).getState());
            sendMessage(mSpeechHandler, MessageType.CALL_STOP_RECOGNIZE, 0, 0, null);
        }
    }
    /**
     * 停止播放语音
     */
    public void stopSpeak() {
        Logs.d(TAG, "stopSpeak");
        ((SpeechHandler)mSpeechHandler).setSpeakListener(null);
        if(null != mSpeechHandler) {
            sendMessage(mSpeechHandler, MessageType.CALL_STOP_SPEAK, 0, 0, null);
        }
    }

    /**
     * 停止语音操作，解注册，释放资源
     */
    public void onDestroy() {
        Logs.e(TAG, "onDestroy in.");
        // Stop requests are only queued, while destroy runs right away; the block is skipped if
        // the service was already destroyed.
        if(null != mSpeechService) {
            stopRecognize();
            stopSpeak();
            mSpeechService.destroy();
            mSpeechService = null;
        }
        mResultProcessor = null;
        // Clearing the singleton means getInstance() returns null until a context-taking factory
        // runs again.
        mInstance = null;
        if(mSerialPort != null){
            try {
                mSerialPort.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mSerialPort = null;
        }

        Logs.d(TAG, "onDestroy out.");
    }

    /**
     * 语义识别引擎监听
     */
    private RecognitionListener.Stub mRecListener = new RecognitionListener.Stub() {
        @Override
        public void onInit() throws RemoteException {
            Logs.d(TAG, "onInit recognize engine.");
            sendMessage(mSpeechHandler, MessageType.CALLBACK_REC_INITED, 0, 0, null);
        }

        @Override
        public void onSpeechStart() throws RemoteException {
            Logs.d(TAG, "onSpeechStart enter ");
        }

        @Override
        public void onVolumeGet(int volume) throws RemoteException {
            //用户可以在此处更新音量显示，客户端获取的音量大小为音量百分比，取值范围为0-100,
            //0为静音，100为最大音量，值为0的情况不会回调此函数。
            sendMessage(mSpeechHandler, MessageType.CALLBACK_REC_VOL_UPDATE, volume, 0, null);
        }

        @Override
        public void onSpeechEnd() throws RemoteException {
            Logs.d(TAG, "onSpeechEnd enter ");
        }

        @Override
        public void onRecordStart() throws RemoteException {
            Logs.d(TAG, "onRecordStart enter ");
            sendMessage(mSpeechHandler, MessageType.CALLBACK_REC_RECORD_START, 0, 0, null);
        }

        @Override
        public void onRecordEnd() throws RemoteException {
            Logs.d(TAG, "onRecordEnd enter ");
            sendMessage(mSpeechHandler, MessageType.CALLBACK_REC_RECORD_END, 0, 0, null);
        }

        @Override
        public void onResult(RecognizerResult result) {
            Logs.d(TAG, "onResult");
            // Final results are posted with the same message type as partial results, so the
            // handler receives both through one path.
            sendMessage(mSpeechHandler, MessageType.CALLBACK_REC_RESULT, 0, 0, result);

        }

        @Override
        public void onEnd(Intent arg0) {
            Logs.d(TAG, "onEnd");
        }

        @Override
        public void onGrammarResult(int engine, String grammarID, int errorCode) {
            Logs.d(TAG, "onGrammarResult enter, engine=" + engine + ",error=" + errorCode);
            //语法识别结果回调，参数说明：
            //引擎类型，网络识别成功回调的错误码，返回RecognizerResult.ECODE_OK表示成功，
            //网络识别失败回调的错误码，返回RecognizerResult.ECODE_FAILED表示失败。
            sendMessage(mSpeechHandler, MessageType.CALLBACK_REC_LEXICON_UPDATED, engine, errorCode, null);
        }

        @Override
        public void onPartialResult(RecognizerResult result) {
            Logs.d(TAG, "onPartialResult");
            sendMessage(mSpeechHandler, MessageType.CALLBACK_REC_RESULT, 0, 0, result);
        }

        @Override
        public void onError(int error) throws RemoteException {
            Logs.d(TAG, "onError error = " + error);
            // The engine error code travels in arg1.
            sendMessage(mSpeechHandler, MessageType.CALLBACK_REC_ERROR, error, 0, null);
        }
    };

    /**
     * 语音合成引擎监听
     */
    private SynthesizerListener.Stub mSynListener = new SynthesizerListener.Stub() {
        @Override
        public void onInit() throws RemoteException {
            Logs.d(TAG, "onInit synthesize engine.");
            sendMessage(mSpeechHandler, MessageType.CALLBACK_SYN_INITED, 0, 0, null);
        }

        @Override
        public void onInterruptedCallback() throws RemoteException {
            Logs.d(TAG, "onInterruptedCallback ");
            sendMessage(mSpeechHandler, MessageType.CALLBACK_SYN_INTERRUPTED, 0, 0, null);
        }

        @Override
        public void onPlayBeginCallBack() throws RemoteException {
            //开始播放
            Logs.d(TAG, "onPlayBeginCallBack ");
            sendMessage(mSpeechHandler, MessageType.CALLBACK_SYN_PLAY_BEGIN, 0, 0, null);
        }

        @Override
        public void onPlayCompletedCallBack(int error) throws RemoteException {
            //播放完毕，error是错误码，播放完成时，值为0。
            Logs.d(TAG, "onPlayCompletedCallBack ");
            sendMessage(mSpeechHandler, MessageType.CALLBACK_SYN_PLAY_OVER, error, 0, null);
        }

        @Override
        public void onProgressCallBack(int percent) throws RemoteException {
            //合成百分比，取值范围为0-100,即百分比
            sendMessage(mSpeechHandler, MessageType.CALLBACK_SYN_PROGRESS, percent, 0, null);
        }
    };

    /**
     * With a null handler the request is dropped silently; otherwise obtainMessage takes a message
     * from the pool and sendToTarget queues it on that handler.
     */
    private void sendMessage(Handler handler, int what, int arg1, int arg2, Object object) {
        if(null != handler) {
            Message msg = handler.obtainMessage(what, arg1, arg2, object);
            msg.sendToTarget();
        }
    }
    /**
     * Expects JSON with result and answer; on a parse error the fields not yet read stay null,
     * e.g. a missing answer key leaves cmd set and answer null, and both are still passed on after
     * recognition is stopped.
     */
    public void handleControllerResult(String controllerResult){
        String cmd = null;
        String answer = null;
        try {
            JSONObject jsonObject = new JSONObject(controllerResult);
            cmd = jsonObject.getString("result");
            answer = jsonObject.getString("answer");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("wss","get speech cmd from controller:" + cmd + "\n"+ answer);
        stopRecognize();
        mResultProcessor.handleResult(cmd, answer);
    }

    /**
     * Passes the command straight to the result processor, which must already be set.
     */
    public void handleCmd(String cmd){
        mResultProcessor.handleCmd(cmd);
    }
}
