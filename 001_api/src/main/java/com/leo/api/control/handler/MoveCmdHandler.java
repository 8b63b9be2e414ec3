/*
 * Turns movement and action commands from a remote controller into robot behaviour. Each call
 * compares the letter's result string, ignoring case, against a fixed set of keywords and acts on
 * the first match. Unmatched strings do nothing, and every command is skipped while
 * MessageType.rest is true. Movement goes three ways: fixed model data sent through the Bluetooth
 * device controller, SimpleCommand actions, and LeoNav commands written to LeoNav.outputStream.
 * The LeoNav commands usually run only after a spoken prompt finishes. Roaming state is shared
 * through LeoRobot.roaming and announced by broadcast.
 */
package com.leo.api.control.handler;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.leo.api.LeoRobot;
import com.leo.api.LeoSpeech;
import com.leo.api.abstracts.ISpeakListener;
import com.leo.api.bluetooth.LeoBTDeviceController;
import com.leo.api.control.music.MediaResourcePlayer;
import com.leo.api.control.music.MusicPlayer;
import com.leo.api.control.net.Letter;
import com.leo.api.nav.LeoNav;
import com.leo.api.nav.NavUtil;
import com.leo.api.processor.MessageType;
import com.leo.api.socket.SimpleCommand;

public class MoveCmdHandler implements IHandler {

	protected Context mContext;
	/**
	 * Obtained once in the constructor from the controller's getInstance, so every Bluetooth move
	 * command of this handler goes through that object.
	 */
	private LeoBTDeviceController deviceController;
	private Activity currentActivity = null;

	public MoveCmdHandler(Context context) {
		mContext = context;
		deviceController = LeoBTDeviceController.getInstance(mContext);
	}

	@Override
	public void handle(Letter requst) {
		Log.d("devlog", "MessageTy;e.rest=" + MessageType.rest);
		// Rest mode blocks every command below, including the stop commands.
		if (MessageType.rest) {
			return;
		}
		Log.d("devlog", "MoveCmdHandler request.getResult="
				+ requst.getResult());
		if ("backward".equalsIgnoreCase(requst.getResult())) {

			// The LeoNav command runs in the speech-finished callback, so the robot moves only
			// after the prompt ends. The dynamic go type is set and Stopolder is cleared before
			// the move command is sent.
			LeoSpeech.speak("向后一步走", new ISpeakListener() {

				@Override
				public void onSpeakOver(int errorCode) {
					LeoNav mLeoNav = LeoNav
							.createInstance(LeoRobot.mContext);
					LeoNav.NowGotype = LeoNav.gotype.dynamic;
					LeoNav.Stopolder = false;
					mLeoNav.Leocmd_go_movedown(LeoNav.outputStream);
				}
			});
		} else if ("forward".equalsIgnoreCase(requst.getResult())) {

			LeoSpeech.speak("向前一步走", new ISpeakListener() {

				@Override
				public void onSpeakOver(int errorCode) {
					// Unlike backward, the forward move starts on a new thread from the callback
					// instead of running inside the callback itself.
					new Thread(new Runnable() {

						@Override
						public void run() {
							LeoNav mLeoNav = LeoNav
									.createInstance(LeoRobot.mContext);
							LeoNav.NowGotype = LeoNav.gotype.dynamic;
							LeoNav.Stopolder = false;
							mLeoNav.Leocmd_go_moveup(LeoNav.outputStream);

						}
					}).start();

				}
			});
		} else if ("moveLeft".equalsIgnoreCase(requst.getResult())) {
			deviceController.sendFixedModelData(7, 2);
		} else if ("moveRight".equalsIgnoreCase(requst.getResult())) {
			deviceController.sendFixedModelData(3, 2);
		} else if ("moveBack".equalsIgnoreCase(requst.getResult())) {
			deviceController.sendFixedModelData(5, 5);
		} else if ("moveStop".equalsIgnoreCase(requst.getResult())) {
			deviceController.sendFixedModelData(11, 0);
		} else if ("stopMove".equalsIgnoreCase(requst.getResult())) {
			// stopMove sends two commands in this order, and the second is the same call that
			// moveStop makes on its own.
			deviceController.sendFixedModelData(0, 5);
			deviceController.sendFixedModelData(11, 0);
		} else if ("moveFront".equalsIgnoreCase(requst.getResult())) {
			deviceController.sendFixedModelData(1, 5);
		} else if ("leftArm".equalsIgnoreCase(requst.getResult())) {
			SimpleCommand.doAction(mContext, "left", null);
		} else if ("rightArm".equalsIgnoreCase(requst.getResult())) {
			SimpleCommand.doAction(mContext, "right", null);
		} else if ("nod".equalsIgnoreCase(requst.getResult())) {
			SimpleCommand.doAction(mContext, "diantou", null);
		} else if ("yaoTou".equalsIgnoreCase(requst.getResult())) {
			SimpleCommand.doAction(mContext, "yaotou", null);
		} else if ("hello".equalsIgnoreCase(requst.getResult())) {
			LeoSpeech.speak("您好！", null);
			SimpleCommand.doAction(mContext, "hand", null);
		} else if ("dance".equalsIgnoreCase(requst.getResult())) {
			SimpleCommand.doAction(null, "yanshis", null);
			String song_path = "/storage/sdcard0/leotech/music/bankDance.mp3";
			MusicPlayer.getInstance(mContext).playMusic(song_path, false, null);
		} else if ("song".equalsIgnoreCase(requst.getResult())) {
			MediaResourcePlayer.playRadomMusic(mContext, null);
		} else if ("stop_dance".equalsIgnoreCase(requst.getResult())) {
			// stop_dance and stop_song differ only in that stop_dance also stops speech
			// recognition.
			SimpleCommand.stopAction();
			LeoSpeech.stopSpeak();
			LeoSpeech.stopRecognize();
			MediaResourcePlayer.stopCurrentActions(mContext);
		} else if ("stop_song".equalsIgnoreCase(requst.getResult())) {
			SimpleCommand.stopAction();
			LeoSpeech.stopSpeak();
			MediaResourcePlayer.stopCurrentActions(mContext);
		} else if ("navigation".equalsIgnoreCase(requst.getResult())) {
			NavUtil nu = new NavUtil(mContext);
			// Navigates to one fixed destination name, because the letter carries no target.
			nu.doNav("理财区", null);
		} else if ("stop".equalsIgnoreCase(requst.getResult())) {
			// This path sets the go type but leaves LeoNav.Stopolder as it is, unlike the step
			// commands.
			LeoSpeech.speak("导航停止", new ISpeakListener() {

				@Override
				public void onSpeakOver(int errorCode) {
					LeoNav mLeoNav = LeoNav
							.createInstance(LeoRobot.mContext);
					LeoNav.NowGotype = LeoNav.gotype.dynamic;
					mLeoNav.Leocmd_go_movestop(LeoNav.outputStream);
				}
			});
		} else if ("faceDetect".equalsIgnoreCase(requst.getResult())) {
			LeoSpeech.speak("开启人脸识别", new ISpeakListener() {

				@Override
				public void onSpeakOver(int errorCode) {
					Log.v("devlog", "faceDetech start...........");
					// Opens a face-recognition activity in another package by explicit component.
					// NEW_TASK is required because mContext need not be an Activity. Any launch
					// failure, such as the package being absent, is only logged.
					ComponentName componetName = new ComponentName(
							"readsense.face",
							"readsense.face.ui.FaceReco2Activity");
					try {
						Intent mStartActivity = new Intent();
						mStartActivity.setComponent(componetName);
						Log.v("devlog",
								"faceDetech start..22222............");
						mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(mStartActivity);
						Log.v("devlog", "faceDetech start.3333.......");
					} catch (Exception e) {
						Log.d("devlog ", "e=" + e);
					}
				}
			});
		} else if ("print".equalsIgnoreCase(requst.getResult())) {
			LeoSpeech.speak("请抽取纸条", new ISpeakListener() {

				@Override
				public void onSpeakOver(int errorCode) {
					SimpleCommand.printer();
				}
			});

		} else if ("rightBody".equalsIgnoreCase(requst.getResult())) {

			LeoSpeech.speak("右转", new ISpeakListener() {

				@Override
				public void onSpeakOver(int errorCode) {
					LeoNav mLeoNav = LeoNav
							.createInstance(LeoRobot.mContext);
					LeoNav.NowGotype = LeoNav.gotype.dynamic;
					mLeoNav.Leocmd_go_turnright(LeoNav.outputStream);
				}
			});
		} else if ("leftbody".equalsIgnoreCase(requst.getResult())) {
			LeoSpeech.speak("左转", new ISpeakListener() {

				@Override
				public void onSpeakOver(int errorCode) {
					LeoNav mLeoNav = LeoNav
							.createInstance(LeoRobot.mContext);
					LeoNav.NowGotype = LeoNav.gotype.dynamic;
					mLeoNav.Leocmd_go_turnleft(LeoNav.outputStream);
				}
			});
		} else if ("roamOn".equalsIgnoreCase(requst.getResult())) {
			Log.v("devlog", "turn roam on");
			// The LeoRobot.roaming flag makes roamOn and roamOff idempotent, so a repeated roamOn
			// while already roaming does nothing. The flag is set before the nav thread starts.
			if (!LeoRobot.roaming) {
				LeoSpeech.speak("开启漫游模式", null);
				LeoRobot.roaming = true;
				new Thread(new Runnable() {

					@Override
					public void run() {
						LeoNav mLeoNav = LeoNav
								.createInstance(LeoRobot.mContext);
						// The roving command is sent only when a LeoNav instance exists and its
						// socket is live; otherwise roaming stays flagged on with no nav command
						// sent.
						if (mLeoNav != null) {
							if (LeoNav.Socketlive)
								mLeoNav.Leocmd_go_start_roving();
						}
					}
				}).start();
				// Receivers of roaming.on learn of the switch right away, while the nav command
				// may still be pending on its thread.
				Intent intent = new Intent("roaming.on");
				mContext.sendBroadcast(intent);
				Log.v("devlog", "close_camera");
			}

		} else if ("roamOff".equalsIgnoreCase(requst.getResult())) {
			if (LeoRobot.roaming) {
				LeoSpeech.speak("关闭漫游模式", null);
				LeoRobot.roaming = false;
				Log.v("devlog", "turn roam off");
				new Thread(new Runnable() {

					@Override
					public void run() {
						LeoNav mLeoNav = LeoNav
								.createInstance(LeoRobot.mContext);
						if (mLeoNav != null) {
							if (LeoNav.Socketlive)
								mLeoNav.Leocmd_go_stop_roving(LeoNav.outputStream);
						}
					}
				}).start();
				Intent intent = new Intent("roaming.off");
				mContext.sendBroadcast(intent);
			}
		}

		else if ("startQT".equalsIgnoreCase(requst.getResult())) {
			// startQT sends the stop-roving command but neither checks nor clears
			// LeoRobot.roaming, and it sends no broadcast.
			Log.d("navlog ", "start navigation ");
			new Thread(new Runnable() {

				@Override
				public void run() {
					LeoNav mLeoNav = LeoNav.createInstance(LeoRobot.mContext);
					if (mLeoNav != null) {
						if (LeoNav.Socketlive)
							mLeoNav.Leocmd_go_stop_roving(LeoNav.outputStream);
					}
				}
			}).start();
		}

	}

}
