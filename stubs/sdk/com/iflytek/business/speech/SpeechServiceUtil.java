/*
 * Stand-in for the iFlytek speech service client (com.iflytek.business.speech.SpeechServiceUtil),
 * which no registry serves and which needs the speech service installed on the robot. It plays
 * that service inside this process: binding, engine init, synthesis and recognition call back as
 * the service does, on the main looper. What the microphone "hears" is queued by the other side
 * (a test or the example) with queueResult; feedVolume plays the speaker's loudness; lastSpoken
 * and lastRequest show what was last said and what the service was last asked for.
 */
package com.iflytek.business.speech;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.LinkedList;

public class SpeechServiceUtil {

	public interface ISpeechInitListener {
		void onSpeechInit();

		void onSpeechUninit();
	}

	/** how long one utterance into the microphone lasts */
	public static final long UTTERANCE_MS = 500;
	/** how long synthesis takes for each character spoken */
	public static final long MS_PER_CHAR = 20;
	/** the error a recognition ends with when nothing was understood */
	public static final int ERROR_NO_MATCH = 20005;

	private static final LinkedList<String> sHeard = new LinkedList<String>();
	private static SpeechServiceUtil sCurrent;
	private static Intent sLastRequest;
	private static String sLastSpoken;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ISpeechInitListener mInitListener;
	private RecognitionListener mRecListener;
	private SynthesizerListener mSynListener;
	private boolean mSpeaking;
	private boolean mRecording;
	private int mEngineType;
	private final Runnable mPlayProgress = () -> call(() -> mSynListener.onProgressCallBack(50));
	private final Runnable mPlayEnd = () -> {
		mSpeaking = false;
		call(() -> mSynListener.onPlayCompletedCallBack(0));
	};
	private final Runnable mRecordEnd = this::finishRecording;

	/** Binds to the service; the init listener hears of it once the caller has returned. */
	public SpeechServiceUtil(Context context, ISpeechInitListener listener, Intent params) {
		mInitListener = listener;
		sCurrent = this;
		mHandler.post(() -> {
			if (mInitListener != null) {
				mInitListener.onSpeechInit();
			}
		});
	}

	/** The other side: the next recognition or text search understands this result XML. */
	public static synchronized void queueResult(String xml) {
		sHeard.add(xml);
	}

	/** The other side: the speaker's loudness, 1-100, reported while the microphone records. */
	public static void feedVolume(int volume) {
		SpeechServiceUtil util = sCurrent;
		if (util != null && util.mRecording) {
			util.call(() -> util.mRecListener.onVolumeGet(volume));
		}
	}

	/** The other side: the parameters of the last speak, recognition or text search asked for. */
	public static Intent lastRequest() {
		return sLastRequest;
	}

	/** The other side: the last text the loudspeaker said. */
	public static String lastSpoken() {
		return sLastSpoken;
	}

	private static synchronized String nextHeard() {
		return sHeard.poll();
	}

	public void initRecognitionEngine(RecognitionListener listener, Intent params) {
		mRecListener = listener;
		call(() -> mRecListener.onInit());
	}

	public void initSynthesizerEngine(SynthesizerListener listener, Intent params) {
		mSynListener = listener;
		call(() -> mSynListener.onInit());
	}

	public void speak(String text, Intent params) {
		if (mSynListener == null) {
			return;
		}
		stopSpeak();
		sLastRequest = params;
		sLastSpoken = text;
		mSpeaking = true;
		call(() -> mSynListener.onPlayBeginCallBack());
		long duration = Math.max(1, text.length()) * MS_PER_CHAR;
		mHandler.postDelayed(mPlayProgress, duration / 2);
		mHandler.postDelayed(mPlayEnd, duration);
	}

	public void stopSpeak() {
		if (!mSpeaking) {
			return;
		}
		mHandler.removeCallbacks(mPlayProgress);
		mHandler.removeCallbacks(mPlayEnd);
		mSpeaking = false;
		call(() -> mSynListener.onInterruptedCallback());
	}

	public boolean isSpeaking() {
		return mSpeaking;
	}

	/** Opens the microphone; the utterance ends by itself after UTTERANCE_MS. */
	public void startRecognize(Intent params) {
		if (mRecListener == null) {
			return;
		}
		stopRecognize();
		sLastRequest = params;
		mRecording = true;
		mEngineType = params == null ? 0 : params.getIntExtra("yudian_engine_type", 0);
		call(() -> mRecListener.onRecordStart());
		mHandler.postDelayed(mRecordEnd, UTTERANCE_MS);
	}

	/** Ends the recording now; what was heard is recognised. */
	public void endRecognize() {
		if (mRecording) {
			mHandler.removeCallbacks(mRecordEnd);
			finishRecording();
		}
	}

	/** Abandons the recording: what was being said is lost, and nothing more is reported. */
	public void stopRecognize() {
		mHandler.removeCallbacks(mRecordEnd);
		if (mRecording) {
			mRecording = false;
			nextHeard();
		}
	}

	public void searchText(Intent params) {
		sLastRequest = params;
		if (mRecListener != null) {
			answer(nextHeard());
		}
	}

	public void destroy() {
		stopRecognize();
		stopSpeak();
		mRecListener = null;
		mSynListener = null;
		if (sCurrent == this) {
			sCurrent = null;
		}
		if (mInitListener != null) {
			mInitListener.onSpeechUninit();
			mInitListener = null;
		}
	}

	private void finishRecording() {
		mRecording = false;
		call(() -> mRecListener.onRecordEnd());
		answer(nextHeard());
	}

	private void answer(String xml) {
		if (xml != null) {
			RecognizerResult result = new RecognizerResult(xml, mEngineType);
			call(() -> mRecListener.onResult(result));
		} else {
			call(() -> mRecListener.onError(ERROR_NO_MATCH));
		}
	}

	private interface Callback {
		void run() throws RemoteException;
	}

	private void call(Callback callback) {
		try {
			callback.run();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
