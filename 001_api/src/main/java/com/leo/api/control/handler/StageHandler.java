/*
 * Maps a stage letter's result to robot behaviour. Fixed keywords stop speech, recognition and
 * actions, reset the repeat state, or turn the head, and each of these is posted to the handler
 * given at construction. Any other result is taken as a media resource to play. Nothing happens
 * while MessageType.rest is set.
 */
package com.leo.api.control.handler;

import android.content.Context;
import android.os.Handler;

import com.leo.api.LeoRobot;
import com.leo.api.LeoSpeech;
import com.leo.api.control.music.MediaResourcePlayer;
import com.leo.api.control.net.Letter;
import com.leo.api.processor.MessageType;
import com.leo.api.socket.SimpleCommand;

//设定舞台
public class StageHandler implements IHandler {

	private Context mContext;
	private Handler mHandler;

	public StageHandler(Context context, Handler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}

	@Override
	public void handle(Letter requst) {
		// While the rest flag is on, every stage command is ignored.
		if (MessageType.rest)
			return;

		String result = requst.getResult();
		// The keyword branches post their work to mHandler, so it runs on that handler's thread
		// rather than on the caller's.
		if (result.equals("prepare")) {
			// 停止说话、识别和当前动作
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					LeoSpeech.stopSpeak();
					LeoSpeech.stopRecognize();
					MediaResourcePlayer.stopCurrentActions(mContext);
				}
			});
		} else if (result.equals("exit")) {
			// 表演结束，停止所有动作并重置状态
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					MediaResourcePlayer.stopCurrentActions(mContext);
					SimpleCommand.stopAction();
					LeoSpeech.stopSpeak();
					LeoSpeech.stopRecognize();
					// Clearing repeat_count and resetting the result processor returns the
					// dialogue state to its start; the null check covers a processor that has not
					// been set yet.
					LeoRobot.repeat_count = 0;
					if (LeoRobot.mResultProcessor != null) {
						LeoRobot.mResultProcessor.reset();
					}
				}
			});
		} else if (result.equals("stop")) {
			// (重置所有状态)
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					MediaResourcePlayer.stopCurrentActions(mContext);
					LeoSpeech.stopSpeak();
					SimpleCommand.stopAction();
					LeoRobot.repeat_count = 0;
					LeoSpeech.stopSpeak();
					if (LeoRobot.mResultProcessor != null) {
						LeoRobot.mResultProcessor.reset();
					}
				}
			});
		} else if (result.equals("turn_head_right")) {
			// 头向右转
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					SimpleCommand.doAction(null, "headright", null);
				}
			});
		} else if (result.equals("turn_head_left")) {
			// 头向左转
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					SimpleCommand.doAction(null, "headleft", null);
				}
			});
		} else {
			// 播放媒体文件
			MediaResourcePlayer.playMedia(mContext, result);
		}
	}

}
