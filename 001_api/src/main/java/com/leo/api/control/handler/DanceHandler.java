/*
 * Handles dance-channel letters whose body is a plain command word. Fixed words stop or reset the
 * robot, close video through a broadcast, or send back the dance, music, video or story list or
 * the navigation area names. Any other non-blank text is passed to MediaResourcePlayer as media to
 * play. Lists go to the controller over YunBa while LeoRobot.ifinvideo is set, and otherwise
 * through RemoteSendThread when it is running.
 */
package com.leo.api.control.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.leo.api.LeoRobot;
import com.leo.api.LeoSpeech;
import com.leo.api.control.music.MediaResourcePlayer;
import com.leo.api.control.net.Letter;
import com.leo.api.control.net.LetterType;
import com.leo.api.control.net.RemoteSendThread;
import com.leo.api.control.yb.YunBaMsg;
import com.leo.api.nav.BrandItem;
import com.leo.api.nav.NavBrandParser;
import com.leo.api.processor.MessageType;
import com.leo.api.socket.SimpleCommand;

import io.yunba.android.manager.YunBaManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.json.JSONException;
import org.json.JSONObject;

public class DanceHandler implements IHandler {

	protected Context mContext;
	protected Handler mHandler;
	public DanceHandler(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}
	/**
	 * Reads brand items from a file at a fixed storage path and joins their names, each followed
	 * by "#wss#", so names A and B give "A#wss#B#wss#". Returns null only when the file is
	 * missing; an empty item list gives an empty string.
	 */
	public String getAreaNames(){
		StringBuffer sb=new StringBuffer();
		try {

			FileInputStream is = new FileInputStream(new File(	"/storage/sdcard0/leotech/nav/NavBrand.xml"));

			ArrayList<BrandItem> data =NavBrandParser.getInstance(mContext) .readQAXml(is);
			Log.v("devtag", "data.isize="+data.size());
			
			for (int i = 0; i < data.size(); i++) {							
				sb.append(data.get(i).getName()+"#wss#"); 
				}
			
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.v("devtag", "e.toString="+e.toString());
		return null;
		}
		
		
		return sb.toString();
	}
	
	@Override
	public void handle(Letter requst) {
		// While the shared rest flag is set, every request is ignored, stop included.
		if (MessageType.rest) {
			return;
		}
		String result = requst.getResult();
		Log.v("devtag", "result=" + result);
		if (result.equals("stop")) {
			SimpleCommand.stopAction();
			MediaResourcePlayer.stopCurrentActions(mContext);
			closeVideo();
			// The stop is acknowledged with music_complete so the controller learns that playback
			// has ended.
			Letter response = new Letter(LetterType.DanceResponse, "music_complete");
			if(RemoteSendThread.createInstance().isRunning()){
				RemoteSendThread.createInstance().send(response.toString());
			}
		} else if (result.equals("start")) {
			String danceList = MediaResourcePlayer.getDanceList();
			sendList(danceList);
			// The list is sent first, and then any running actions are stopped.
			controlAndReset();
		} else if (result.equals("start_song")) {
			String musicList = MediaResourcePlayer.getMusicList();
			sendList(musicList);
			controlAndReset();
		} else if (result.equals("start_video")) {
			String videoList = MediaResourcePlayer.getVideoList();
			sendList(videoList);
			controlAndReset();
		} else if (result.equals("start_story")) {
			String storyList = MediaResourcePlayer.getStoryList();
			sendList(storyList);
			controlAndReset();
		} else if (result.equals("go")) {
			LeoRobot.doAction("walkmid");
			LeoSpeech.speak("前进", null);
		} else if (result.equals("fuwei")) {
			LeoRobot.stopAction();
			LeoSpeech.stopSpeak();
		} else if (result.equals("exit")) {
			MediaResourcePlayer.stopCurrentActions(mContext);
			closeVideo();
		}else if (result.equals("navigation")) {			
			Log.v("devtag","receive navigation message");
			  String areaNames=   getAreaNames();
			  Log.v("devtag","sb.tostring="+areaNames);
			  // area file could not be read, nothing to send
			  if (areaNames != null) {
				  sendList(areaNames);
			  }
			}
		  
		else{
			// Unmatched text is treated as a media name; blank or whitespace-only text is ignored.
			if (result.trim().length()>0) {
				MediaResourcePlayer.playMedia(mContext, result);
			}
			
		}
		
	}



	private void closeVideo() {
		// Only broadcasts the close_video action; closing is left to whatever receiver is
		// registered for it.
		Intent intent = new Intent("close_video");
		mContext.sendBroadcast(intent);
	}

	private void controlAndReset() {
		MediaResourcePlayer.stopCurrentActions(mContext);
	}

	/**
	 * In video mode the list goes to the stored controller_alias over YunBa; otherwise it is sent
	 * only while the send thread is running and is dropped if it is not.
	 */
	private void sendList(String danceList) {
		Letter response = new Letter(LetterType.DanceList, danceList);
		if (LeoRobot.ifinvideo) {
			String alias = LeoRobot.getSettingString("controller_alias");
			sendYunBaMsg(alias, response.toString());
		} else {
			if(RemoteSendThread.createInstance().isRunning()){
				RemoteSendThread.createInstance().send(response.toString());
			}
		}
	}
	
	/**
	 * Wraps the request in a YunBaMsg together with the robot alias, then asks YunBa for the
	 * controller's state and publishes to its alias only when the status equals online, ignoring
	 * case. An offline status, a failed query or a result without a status sends nothing.
	 */
	private void sendYunBaMsg(final String alias, String request) {
		Log.v("devtag","DanceHandler.sendYunBaMsg");

		final String robotAlias = LeoRobot.getSettingString("robot_alias");
		YunBaMsg ybm = new YunBaMsg(robotAlias, request);
		final String jsonStr = ybm.toJsonStr();
		
		// publish only when the controller is online
		YunBaManager.getState(mContext, alias, new IMqttActionListener() {
			
			@Override
			public void onSuccess(IMqttToken token) {
				JSONObject result = token.getResult();
				try {
					String status = result.getString("status");
					Log.d("devtag", "RemoteVideoActivity: status = " + status);
					if ("online".equalsIgnoreCase(status)) {
						YunBaManager.publishToAlias(mContext,alias, jsonStr, null);
					}
				} catch (JSONException e) {
					
				}
				
				
			}
			
			@Override
			public void onFailure(IMqttToken token, Throwable throwable) {
				Log.d("devtag", "RemoteVideoActivity: getState failure");
			}
		});
	}

}
