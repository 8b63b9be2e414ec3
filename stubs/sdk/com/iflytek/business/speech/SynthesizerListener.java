/*
 * Stand-in for the iFlytek speech service's synthesis callback interface
 * (com.iflytek.business.speech), which no registry serves; SpeechServiceUtil calls it.
 */
package com.iflytek.business.speech;

import android.os.RemoteException;

public interface SynthesizerListener {
	void onInit() throws RemoteException;

	void onInterruptedCallback() throws RemoteException;

	void onPlayBeginCallBack() throws RemoteException;

	void onPlayCompletedCallBack(int error) throws RemoteException;

	void onProgressCallBack(int percent) throws RemoteException;

	abstract class Stub implements SynthesizerListener {
	}
}
