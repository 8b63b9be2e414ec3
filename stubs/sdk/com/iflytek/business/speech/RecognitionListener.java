/*
 * Stand-in for the iFlytek speech service's recognition callback interface
 * (com.iflytek.business.speech), which no registry serves; SpeechServiceUtil calls it.
 */
package com.iflytek.business.speech;

import android.content.Intent;
import android.os.RemoteException;

public interface RecognitionListener {
	void onInit() throws RemoteException;

	void onSpeechStart() throws RemoteException;

	void onVolumeGet(int volume) throws RemoteException;

	void onSpeechEnd() throws RemoteException;

	void onRecordStart() throws RemoteException;

	void onRecordEnd() throws RemoteException;

	void onResult(RecognizerResult result) throws RemoteException;

	void onEnd(Intent intent) throws RemoteException;

	void onGrammarResult(int engine, String grammarID, int errorCode) throws RemoteException;

	void onPartialResult(RecognizerResult result) throws RemoteException;

	void onError(int error) throws RemoteException;

	abstract class Stub implements RecognitionListener {
	}
}
