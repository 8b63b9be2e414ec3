/*
 * Drives a speech view through idle, preparing, recording, recognizing and error states, pushes
 * volume and text updates, and takes Android Messages plus a click listener.
 */
package com.leo.api.abstracts;

import android.os.Message;
import android.widget.ImageButton;

/**
 * View 更新接口
 */
public interface IViewUpdater {
	void onIdleState();
	void onPreparingState();
	void onRecordingState();
	void onVolumeUpdate(int value);
	void onSpeakUpdate(String resultText);
	void onRecognizingState();
	void onErrorState(int errCode);
	void setViewActionListener(IViewActionListener listener);
	void procViewOperation(Message msg);
	
	// 初始化mView
	void showInitView();
	void setImageButton(ImageButton button);
}
