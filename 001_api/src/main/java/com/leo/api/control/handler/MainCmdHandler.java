/*
 * Handles general control commands carried as the letter's result string: a volume change, a
 * choose action, starting or stopping speech recognition, and passing anything else to the speech
 * layer. Most work is posted to the supplied Android Handler so it runs on that handler's thread,
 * while choose runs on the caller's thread.
 */
package com.leo.api.control.handler;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.leo.api.LeoRobot;
import com.leo.api.LeoSpeech;
import com.leo.api.control.music.VolumeManager;
import com.leo.api.control.net.Letter;
import com.leo.api.processor.MessageType;

public class MainCmdHandler implements IHandler {
	private Context mContext;
	private Handler mHandler;

	public MainCmdHandler(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	public void handle(final Letter requst) {
		final String result = requst.getResult();
		if (result.equals("sound_increase")) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					VolumeManager vm = VolumeManager.getInstance(mContext);
					vm.changeVolume();
				}
			});
		} else if (result.equals("choose") && !MessageType.rest) {

			LeoRobot.doAction("xuanze");
		} else if (result.equals("openRecognise")) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					LeoSpeech.startRecognize();
				}
			});

		} else if (result.equals("closeRecognise")) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					LeoSpeech.stopRecognize();
				}
			});
		} else if (!result.equals("inquire")) {

			// When MessageType.rest is true, "choose" fails its own branch and lands here, so it
			// is forwarded to handleControllerResult. Only "inquire" is dropped.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					Log.e("wss", "handle " + result);
					LeoSpeech.handleControllerResult(result);
				}
			});
		}
	}
}
