/*
 * Runs speech recognition, wake listening, text search and speech synthesis through one Handler,
 * so that commands and engine callbacks are handled one at a time in queue order and checked
 * against a SpeechState machine. Callers post CALL_* messages; engine events arrive as CALLBACK_*
 * messages; handleMessage dispatches both to private methods. Recognition goes PREPARING, then
 * STARTING via a second posted message, then RECORDING, END or RECOGNIZING, and a final result
 * returns the machine to IDLE. A transition that does not fit queues a forced stop and an error
 * report. Results and errors go to IResultProcessor, state changes to IViewUpdater and the end of
 * synthesis to ISpeakListener; each of these may be unset.
 */
package com.leo.api.processor;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.SpeechServiceUtil;
import com.leo.api.LeoRobot;
import com.leo.api.abstracts.IResultProcessor;
import com.leo.api.abstracts.ISpeakListener;
import com.leo.api.abstracts.IViewUpdater;
import com.leo.api.nlp.NLPResult;
import com.leo.api.setting.Settings;
import com.leo.api.util.Logs;

/** 语音处理Handler 主要避免UI层直接跟语音核心引擎调用 而中间需要有一个接口层处理, 对于各种事件的触发,
 * 特别是某一个状态的时候,下一个状态一定需要在某一种状态下,一定是在一种状态处理结束之后触发的, 如果很多个事件同时在抢的时候就容易超时 */
public class SpeechHandler extends Handler {
    private static final String TAG = "SpeechHandler";

    /** 发送UI数据更新操作调用 */
    private IViewUpdater mViewUpdater;

    /** 发送语音引擎结果到业务层处理 */
    private IResultProcessor mResultProcessor;
    /** 语音合成结束后回调 */
    private ISpeakListener mSpeakListener;

    /** 当前语音合成引擎状态 */
    private String mSpeakerState = null;
    /** 当前语音合成进度 */
    private int mSpeakerProgress = 0;

    /** 当前语音引擎状态 */
    private SpeechState mState = SpeechState.STATE_UNINIT;

    /** 合成文本内容在Intent中的键 */
    public static final String SPEAK_TEXT_CONTENT = "speak_text_content";

    /**
     * Used only to build the NLPResult handed to the result processor.
     */
    private Context mContext;
    /**
     * May be null; every engine call below is guarded, but the guards differ: some methods return
     * silently and searchText and runStart report a state error.
     */
    private SpeechServiceUtil mSpeechService;

    /** 语音引擎状态机 */
    public enum SpeechState {
        /**
         * The start methods accept only IDLE or STOP; from any other state they first call
         * stopRecognize, which always leaves STOP, so they then proceed.
         */
        STATE_UNINIT, STATE_IDLE, STATE_PREPARING, STATE_STARTING, STATE_RECORDING, STATE_END, STATE_RECOGNIZING, STATE_WAKELISTEN, STATE_STOP, STATE_TEXT_START, STATE_TEXT_STOP
    }

    /** 保证每次开关本地引擎都是进行了改变 */
    private int currentAitalkMode = 16000;

    /**
     * No listeners are set here; until the setters are called, view updates, results and
     * speak-over events are dropped, because every use is null-checked.
     */
    public SpeechHandler(Context context, SpeechServiceUtil speechService) {
        mContext = context;
        mSpeechService = speechService;
    }

    /**
     * Only records and logs the state; it does not notify the view, so each caller that needs a UI
     * change calls mViewUpdater itself.
     */
    private void setState(SpeechState state) {
        Logs.d(TAG, "setState old state=" + mState + " new state=" + state);
        mState = state;
    }

    public void setViewUpdater(IViewUpdater viewUpdater) {
        mViewUpdater = viewUpdater;
    }

    public void setResultProcessor(IResultProcessor resultProcessor) {
        mResultProcessor = resultProcessor;
    }

    public void setSpeakListener(ISpeakListener speakListener) {
        mSpeakListener = speakListener;
    }

    public SpeechState getState() {
        return mState;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            Logs.e(TAG, "handleMessage msg is null.");
            return;
        }

        switch (msg.what) {
            case MessageType.CALL_START_RECOGNIZE: {
                Logs.d(TAG, "handle message CALL_START_RECOGNIZE");
                Intent recParams = (Intent) msg.obj;
                startRecognize(recParams);
                break;
            }
            case MessageType.CALL_STOP_RECOGNIZE: {
                Logs.d(TAG, "handle message CALL_STOP_RECOGNIZE");
                stopRecognize();
                break;
            }
            case MessageType.CALL_END_RECORDING: {
                Logs.d(TAG, "handle message CALL_END_RECORDING");
                endRecording();
                break;
            }
            case MessageType.CALL_START_WAKE_LISTEN: {
                Logs.d(TAG, "handle message CALL_START_WAKE_LISTEN");
                startWakeListen();
                break;
            }
            case MessageType.CALL_STOP_WAKE_LISTEN: {
                Logs.d(TAG, "handle message CALL_STOP_WAKE_LISTEN");
                // IDLE is overwritten straight away, because stopRecognize always ends in STOP, so
                // wake listening ends in STOP.
                setState(SpeechState.STATE_IDLE);
                stopRecognize();
                break;
            }
            case MessageType.CALL_START_TEXT_RECOGNIZE: {
                Logs.d(TAG, "handle message CALL_START_TEXT_RECOGNIZE");
                Intent searchParams = (Intent) msg.obj;
                searchText(searchParams);
                break;
            }
            // Only logs; no engine call is made and the state is unchanged.
            case MessageType.CALL_STOP_TEXT_RECOGNIZE: {
                Logs.d(TAG, "handle message CALL_STOP_TEXT_RECOGNIZE");
                break;
            }
            case MessageType.CALLBACK_REC_INITED: {
                Logs.d(TAG, "handle message CALLBACK_REC_INITED");
                procOnRecInit();
                break;
            }
            case MessageType.CALLBACK_REC_LEXICON_UPDATED: {
                Logs.d(TAG, "handle message CALLBACK_REC_LEXICON_UPDATED");
                // arg1 is the engine type and arg2 the lexicon error code; procOnLexiconUpdated
                // acts only when the engine type is 1.
                int engineType = msg.arg1;
                int lexiconError = msg.arg2;
                procOnLexiconUpdated(engineType, lexiconError);
                break;
            }
            case MessageType.CALLBACK_REC_RECORD_START: {
                Logs.d(TAG, "handle message CALLBACK_REC_RECORD_START");
                procOnRecordStart();
                break;
            }
            case MessageType.CALLBACK_REC_VOL_UPDATE: {
                int vol = msg.arg1;
                procOnVolUpdated(vol);
                break;
            }
            case MessageType.CALLBACK_REC_RECORD_END: {
                procOnRecordEnd();
                break;
            }
            case MessageType.CALLBACK_REC_PARTIAL_RESULT: {
                Logs.d(TAG, "handle message CALLBACK_REC_PARTIAL_RESULT");
                RecognizerResult rlt =
                        (RecognizerResult) msg.obj;
                procOnPartialResult(rlt);
                break;
            }
            case MessageType.CALLBACK_REC_RESULT: {
                Logs.d(TAG, "handle message CALLBACK_REC_RESULT");
                // The state is set to TEXT_STOP before procOnResult runs, so a result arriving in
                // any state is accepted there, except after a stop: a late result then stays
                // unreported.
                if (mState != SpeechState.STATE_STOP) {
                    setState(SpeechState.STATE_TEXT_STOP);
                }

                RecognizerResult rlt = (RecognizerResult) msg.obj;
                procOnResult(rlt);
                LeoRobot.doEyesBlink();
                break;
            }
            case MessageType.CALLBACK_REC_ERROR: {
                Logs.d(TAG, "handle message CALLBACK_REC_ERROR");
                LeoRobot.doEyesBlink();
                // TEXT_STOP lasts only until procOnRecError, which stops the engine and sets STOP,
                // so after this message the state is always STOP.
                setState(SpeechState.STATE_TEXT_STOP);

                int errorCode = msg.arg1;
                Logs.d(TAG, "handle message CALLBACK_REC_ERROR" + errorCode);
                procOnRecError(errorCode);
                break;
            }
            case MessageType.CALL_START_SPEAK: {
                Logs.d(TAG, "handle message CALL_START_SPEAK");
                Intent ttsParams = (Intent) msg.obj;
                
                Log.v(TAG, "111111");

                startSpeak(ttsParams);
                break;
            }
            case MessageType.CALL_STOP_SPEAK: {
                Logs.d(TAG, "handle message CALL_STOP_SPEAK");
                stopSpeak();
                break;
            }
            case MessageType.CALLBACK_SYN_INITED: {
                Logs.d(TAG, "handle message CALLBACK_SYN_INITED");
                break;
            }
            case MessageType.CALLBACK_SYN_PLAY_BEGIN: {
                Logs.d(TAG, "handle message CALLBACK_SYN_PLAY_BEGIN");
                // The speaker state strings go to the view updater as they are; they do not touch
                // mState.
                mSpeakerState = "SpeakerBegin";
                procOnSpeakUpdated(mSpeakerState);
                break;
            }
            case MessageType.CALLBACK_SYN_INTERRUPTED: {
                Logs.d(TAG, "handle message CALLBACK_SYN_INTERRUPTED");
                mSpeakerState = "SpeakerInterupted";
                procOnSpeakUpdated(mSpeakerState);
                break;
            }
            case MessageType.CALLBACK_SYN_PLAY_OVER: {
                Logs.d(TAG, "handle message CALLBACK_SYN_PLAY_OVER");
                mSpeakerState = "SpeakerOver";
                procOnSpeakUpdated(mSpeakerState);
                // arg1 carries the synthesis error code; the view is told "SpeakerOver" before the
                // speak listener gets the code.
                int synerror = msg.arg1;
                procOnSynPlayOver(synerror);
                break;
            }
            case MessageType.CALLBACK_SYN_PROGRESS: {
                Logs.d(TAG, "handle message CALLBACK_SYN_PROGRESS");
                // The counter cycles 0, 1, 2: starting from 0, successive callbacks report
                // SpeakerProgress1, SpeakerProgress2, SpeakerProgress0, SpeakerProgress1. Nothing
                // resets it when a new utterance begins.
                if (mSpeakerProgress == 2) {
                    mSpeakerProgress = 0;
                } else {
                    mSpeakerProgress++;
                }

                mSpeakerState = "SpeakerProgress" + mSpeakerProgress;
                Logs.d(TAG, mSpeakerState);
                procOnSpeakUpdated(mSpeakerState);
                break;
            }
            // Handles the message posted by sendMessageToStartRecgnize, the second half of a
            // recognition start; its log line reuses the CALL_START_RECOGNIZE label.
            case 5001: {
                Logs.d(TAG, "handle message CALL_START_RECOGNIZE");
                Intent recParams = (Intent) msg.obj;
                runStart(recParams);
                break;
            }
            default: {
                // Unknown message types are logged and dropped.
                Logs.e(TAG, "handle message unexpected type: " + msg.what);
                break;
            }
        }
    }

    /**
     * Both messages are queued rather than handled inline, so they run after the current message
     * and after anything already queued. The stop runs first and leaves STOP; the error then makes
     * procOnRecError stop the engine again and call onError(-1).
     */
    private void throwStateError() {
        Logs.e(TAG, "throwStateError current state=" + mState);

        // 处理异常的平写方案，强制停止
        Message msgStop = this.obtainMessage(MessageType.CALL_STOP_RECOGNIZE);
        msgStop.sendToTarget();

        // 通知识别错误
        Message msgErr = this.obtainMessage(MessageType.CALLBACK_REC_ERROR);
        msgErr.arg1 = -1;
        msgErr.sendToTarget();
    }

    /** 启动识别
     * 
     * @param recParams intent extra will pass into listener . */
    private void startRecognize(Intent recParams) {
        Logs.d(TAG, "startRecognize current state=" + mState);
        Log.v(TAG, "22222");

        // A running session is stopped first. Because stopRecognize always sets STOP, the check
        // that follows passes after this call.
        if (mState != SpeechState.STATE_IDLE && mState != SpeechState.STATE_STOP) {
            stopRecognize();
        }

        if ((mState != SpeechState.STATE_IDLE && mState != SpeechState.STATE_STOP)) {
            Logs.e(TAG, "startRecognize unexpected state: " + mState);
            throwStateError();
            return;
        }

        // recParams must be non-null because its extras are read here; the scene values are only
        // logged, and the Intent is passed on unchanged.
        String currentLocalScene = recParams.getStringExtra("local_scene");
        String currentNetScene = recParams.getStringExtra("web_scene");

        Logs.d(TAG, "currentLocalScene: " + currentLocalScene + " currentNetScene: " + currentNetScene);

        // PREPARING is the only state in which runStart will go on.
        setState(SpeechState.STATE_PREPARING);

        if (mViewUpdater != null) {
            mViewUpdater.onPreparingState();
        }

        // 停止合成器
        stopSpeak();
        // Posting the start instead of calling runStart directly lets messages already in the
        // queue run first. If one of them moves the state away from PREPARING, runStart reports a
        // state error instead of starting.
        sendMessageToStartRecgnize(recParams);
    }

    // 通过消息队列启动识别
    private void sendMessageToStartRecgnize(Intent recParams) {
        // obtainMessage targets this handler, so the message comes back to handleMessage.
        Message msg = this.obtainMessage();
        msg.what = 5001;
        msg.obj = recParams;
        this.sendMessage(msg);
        return;
    }

    private void runStart(Intent recParams) {
        Log.v(TAG, "3333");
        Logs.d(TAG, "runStart current state=" + mState);

        // A null service is treated as a state error here, which queues a stop and an onError(-1).
        if (mSpeechService == null || mState != SpeechState.STATE_PREPARING) {
            Logs.e(TAG, "runStart unexpected state=" + mState);
            throwStateError();
            return;
        }

        // STARTING is the only state from which procOnRecordStart moves to RECORDING.
        setState(SpeechState.STATE_STARTING);

        Logs.i(TAG, "onPlayComplete service start recognize now.");
        Log.d("devtrace123", "send cmd to open ");
        // The mouth call pairs with doMouthOff in procOnRecordEnd.
        LeoRobot.doMouthOn();
        mSpeechService.startRecognize(recParams);

    }
    
    private void searchText(Intent recParams) {
        Log.v(TAG, "44444");
        Logs.d(TAG, "searchText current state=" + mState);

        if (mState != SpeechState.STATE_IDLE && mState != SpeechState.STATE_STOP) {
            stopRecognize();
        }
        // Unlike startWakeListen, a null service here reports a state error instead of returning
        // silently.
        if (mSpeechService == null || ((mState != SpeechState.STATE_IDLE && mState != SpeechState.STATE_STOP))) {
            Logs.e(TAG, "searchText unexpected state=" + mState);
            throwStateError();
            return;
        }


        // TEXT_START is accepted by no result method. A final result still gets through because
        // the CALLBACK_REC_RESULT case first switches to TEXT_STOP. A partial result in this state
        // takes the unexpected-state branch.
        setState(SpeechState.STATE_TEXT_START);

        if (mViewUpdater != null) {
            // The view is moved straight to its recognizing state, since a text search has no
            // recording phase.
            mViewUpdater.onRecognizingState();
        }
        

        Logs.i(TAG, "onPlayComplete service start recognize now.");
        mSpeechService.searchText(recParams);
    }

    private void startWakeListen() {
        
        Log.v(TAG, "55555");
        Logs.d(TAG, "startWakeListen current state=" + mState);

        if (mState != SpeechState.STATE_IDLE && mState != SpeechState.STATE_STOP) {
            stopRecognize();
        }

        // The ivw_cm and ivw_word_id arrays are sent as extras, two entries each, matched by
        // index.
        int[] cm = {
                30, 30
        };
        int[] wake_idd = {
                0, 1
        };

        if ((mState != SpeechState.STATE_IDLE && mState != SpeechState.STATE_STOP)) {
            Logs.e(TAG, "startWakeListen unexpected state: " + mState);
            throwStateError();
            return;
        }

        // With no service it returns quietly; the state stays IDLE or STOP, whichever the checks
        // above left.
        if (mSpeechService == null) {
            return;
        }

        // In WAKELISTEN, record-start and record-end callbacks are ignored, partial results cause
        // a state error, and a final result is processed and returns the state to IDLE.
        setState(SpeechState.STATE_WAKELISTEN);

        Intent recParams = new Intent();
        recParams.putExtra("ivw_cm", cm);
        recParams.putExtra("ivw_word_id", wake_idd);
        // 指定唤醒引擎类型
        recParams.putExtra("yudian_engine_type", 256);
        mSpeechService.startRecognize(recParams);
    }

    private void endRecording() {
        Logs.d(TAG, "endRecording current state=" + mState);

        // Only a live recording can be ended; END then lets procOnRecordEnd move on to
        // RECOGNIZING.
        if (mState != SpeechState.STATE_RECORDING) {
            Logs.w(TAG, "endRecording unexpected state: " + mState);
            return;
        }
        setState(SpeechState.STATE_END);
        if (mSpeechService != null) {
            mSpeechService.endRecognize();
        }
    }

    /**
     * Runs in any state. It sets STOP and tells the view it is idle even when there is no service,
     * so callers can count on STOP afterwards.
     */
    private void stopRecognize() {
        Logs.d(TAG, "stopRecognize current state=" + mState);

        if (mSpeechService != null) {
            mSpeechService.stopRecognize();
        }

        setState(SpeechState.STATE_STOP);

        if (mViewUpdater != null) {
            mViewUpdater.onIdleState();
        }
    }

    /**
     * Synthesis neither reads nor changes mState, so it runs outside the recognition state
     * machine. The text comes from the SPEAK_TEXT_CONTENT extra, and without it nothing is spoken.
     */
    private void startSpeak(Intent speakParams) {
        Logs.d(TAG, "startSpeak current state=" + mState);

        if (mSpeechService == null) {
            return;
        }

        String text = speakParams.getStringExtra(SPEAK_TEXT_CONTENT);
        if (text != null) {
            mSpeechService.speak(text, speakParams);
        } else {
            Logs.e(TAG, "startSpeak null text.");
        }
    }

    private void stopSpeak() {
        Logs.d(TAG, "stopSpeak");
        if (mSpeechService != null) {
            mSpeechService.stopSpeak();
        }
    }

    /** 初始化回调 */
    private void procOnRecInit() {
        Logs.d(TAG, "procOnRecInit current state=" + mState);
        // The mode is cached before the check so that later lexicon updates can detect a change.
        // Only the values 16000 and 8000 lead to IDLE and onInit; any other value leaves the state
        // as it was, STATE_UNINIT at first.
        currentAitalkMode = Settings.getAitalkMode();
        if (Settings.getAitalkMode() == 16000
                || Settings.getAitalkMode() == 8000) {
            setState(SpeechState.STATE_IDLE);
            if (mViewUpdater != null) {
                mViewUpdater.onIdleState();
            }

            if (mResultProcessor != null) {
                mResultProcessor.onInit();
            }
        }
    }

    /** 初始化词典回调
     * 
     * @param lexiconError 0 OK,otherwise errorCode */
    private void procOnLexiconUpdated(int engineType, int lexiconError) {
        Logs.d(TAG, "procOnLexiconUpdated current state=" + mState);
        // Other engine types are ignored entirely: no state change and no callback.
        if (engineType == 1) {

            setState(SpeechState.STATE_IDLE);

            if (mViewUpdater != null) {
                mViewUpdater.onIdleState();
            }

            if (mResultProcessor != null) {
                // Example: with 16000 cached and Settings now giving 8000, onSwitchOK is called
                // and 8000 is cached. The next update with 8000 still set then calls onInit.
                if (isAitalkModeChange()) {
                    currentAitalkMode = Settings.getAitalkMode();
                    Logs.d(TAG, "isAitalkModeChange true");
                    mResultProcessor.onSwitchOK();
                    return;
                }
                mResultProcessor.onInit();
            }
        }
    }

    /** 准备开始录音回调 */
    private void procOnRecordStart() {
        Logs.d(TAG, "procOnRecordStart current state=" + mState);
        // Only STARTING advances to RECORDING; WAKELISTEN, STOP and PREPARING are tolerated
        // without change, and every other state queues a stop and an error.
        if (mState == SpeechState.STATE_STARTING) {

            Logs.d(TAG, "procOnRecordStart good!");
            setState(SpeechState.STATE_RECORDING);
            if (mViewUpdater != null) {
                mViewUpdater.onRecordingState();
            }
        } else if (mState == SpeechState.STATE_WAKELISTEN) {
            // no op
        } else if (mState == SpeechState.STATE_STOP) {
            Logs.w(TAG, "procOnRecordStart engine stopped yet. no op.");
        } else if (mState == SpeechState.STATE_PREPARING) {
            // 同步问题不便处理，暂时认为正常
            Logs.w(TAG, "procOnRecordStart wrong state=" + mState);
        } else {
            Logs.e(TAG, "procOnRecordStart unexpected state=" + mState);
            this.throwStateError();
        }
    }

    /** 录音音量回调
     * 
     * @param vol 当前音量 */
    private void procOnVolUpdated(int vol) {
        // Volume is forwarded only while RECORDING; updates in any other state are dropped.
        if (mState == SpeechState.STATE_RECORDING) {
            if (mViewUpdater != null) {
                mViewUpdater.onVolumeUpdate(vol);
            }
        }
    }

    /** 语音合成状态更新
     * 
     * @param state 语音合成状态描述 */
    private void procOnSpeakUpdated(String state) {
        if (mViewUpdater != null) {
            mViewUpdater.onSpeakUpdate(state);
        }
    }

    /** 录音结束回调 */
    private void procOnRecordEnd() {

        Log.d("devtrace123", "send cmd to close ");
        // The mouth is turned off for every record-end callback, before the state is checked, so
        // it also happens in states that end in an error.
        LeoRobot.doMouthOff();
        
        Logs.d(TAG, "procOnRecordEnd current state=" + mState);

        // END after a manual endRecording, or RECORDING when the engine ends the recording itself,
        // both advance to RECOGNIZING.
        if (mState == SpeechState.STATE_END || mState == SpeechState.STATE_RECORDING) {
            Logs.d(TAG, "procOnRecordEnd good!");
            setState(SpeechState.STATE_RECOGNIZING);
            if (mViewUpdater != null) {
                mViewUpdater.onRecognizingState();
            }
        } else if (mState == SpeechState.STATE_STOP) {
            Logs.w(TAG, "procOnRecordEnd engine stopped yet. no op.");
        } else if (mState == SpeechState.STATE_WAKELISTEN) {
            Logs.w(TAG, "procOnRecordEnd engine STATE_WAKELISTEN");
        } else if (mState == SpeechState.STATE_IDLE && Settings.getWakeEngineState()) {
            Logs.e(TAG, "procOnRecordEnd engine STATE_WAKELISTEN");
        } else if (mState == SpeechState.STATE_PREPARING && Settings.getWakeEngineState()) {
            Logs.e(TAG, "procOnRecordEnd engine STATE_PREPARING");
        } else {
            Logs.e(TAG, "procOnRecordEnd unexpected state: " + mState);
            this.throwStateError();
        }
    }

    /** 识别的结果在识别过程中就会返回
     * 
     * @param rlt 识别结果 */
    private void procOnPartialResult(RecognizerResult rlt) {
        Logs.d(TAG, "procOnPartialResult current state=" + mState);

        // Partial results reach the processor from RECORDING through RECOGNIZING; in STOP they are
        // dropped, and any other state, including WAKELISTEN and TEXT_START, queues a stop and an
        // error.
        if (mState == SpeechState.STATE_RECORDING || mState == SpeechState.STATE_END
                || mState == SpeechState.STATE_RECOGNIZING) {

            Logs.d(TAG, "procOnPartialResult good!");
            if (mResultProcessor != null) {
                mResultProcessor.onPartialResult(rlt);
            }

        } else if (mState == SpeechState.STATE_STOP) {
            Logs.w(TAG, "procOnPartialResult engine stopped yet. no op.");
        }
        else {
            Logs.e(TAG, "procOnPartialResult unexpected state: " + mState);
            this.throwStateError();
        }
    }

    /** 识别到最后成功的结果，手动结束就有可能返回结果给界面
     * 
     * @param rlt 识别结果 */
    private void procOnResult(RecognizerResult rlt) {
        Logs.d(TAG, "procOnResult current state=" + mState);

        if (mState == SpeechState.STATE_RECOGNIZING || mState == SpeechState.STATE_WAKELISTEN
                || mState == SpeechState.STATE_TEXT_STOP) {
            // Accepted results go to the processor wrapped with the engine's XML document and
            // engine field, and the machine then returns to IDLE. This also ends a wake listen.
            Logs.d(TAG, "procOnResult good!");

            if (mResultProcessor != null) {
                // rlt is read without a null check, so CALLBACK_REC_RESULT must always carry a
                // RecognizerResult when a processor is set.
                NLPResult nlpRlt = new NLPResult(mContext, rlt.mXmlDoc,
                        rlt.mEngine);
                mResultProcessor.onResult(nlpRlt);
            }

            // 变更为空闲状态
            setState(SpeechState.STATE_IDLE);
            if (mViewUpdater != null) {
                mViewUpdater.onIdleState();
            }
        } else if (mState == SpeechState.STATE_STOP) {
            Logs.w(TAG, "procOnResult engine stopped yet. no op.");
        }
        else {
            Logs.e(TAG, "procOnResult unexpected state: " + mState);
            this.throwStateError();
        }
    }

    /** 识别过程中发生错误
     * 
     * @param errorCode 返回错误码 */
    private void procOnRecError(int errorCode) {
        // The engine is stopped directly instead of through stopRecognize, so the view gets no
        // onIdleState call here; the processor learns of it through onError.
        Logs.d(TAG, "procOnRecError current state=" + mState);
        Logs.e(TAG, "procOnRecError error code=" + errorCode);

        // 语音识别错误时将引擎状态机设为STOP
        if (mSpeechService != null) {
            mSpeechService.stopRecognize();
        }

        setState(SpeechState.STATE_STOP);

        if (mResultProcessor != null) {
            mResultProcessor.onError(errorCode);
        }
    }

    /** 语音合成结束回调
     * 
     * @param errorCode 返回错误码 */
    private void procOnSynPlayOver(int errorCode) {
        // Runs for every play-over message, whatever the recognition state; the listener gets the
        // arg1 code as it came.
        Logs.d(TAG, "procOnSynPlayOver current state=" + mState + " error code=" + errorCode);
        if (mSpeakListener != null) {
            mSpeakListener.onSpeakOver(errorCode);
        }
    }

    /**
     * True on any difference between the cached mode and Settings; the caller, not this method,
     * updates the cache.
     */
    private boolean isAitalkModeChange() {
        if (currentAitalkMode != Settings.getAitalkMode()) {
            return true;
        }
        return false;
    }
}
