/*
 * Handles communication letters whose body is a JSON object with cmd and value fields. Setting
 * commands store the robot alias, topic, controller alias or channel through LeoRobot settings;
 * the alias is also registered with YunBa, and a new topic replaces every topic currently
 * subscribed. A query command returns all four settings. Each request gets a Communication reply
 * with cmd and value, sent only while RemoteSendThread is running, and bad JSON is answered with
 * result and fail.
 */
package com.leo.api.control.handler;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.leo.api.LeoRobot;
import com.leo.api.control.net.Letter;
import com.leo.api.control.net.LetterType;
import com.leo.api.control.net.RemoteSendThread;

import io.yunba.android.manager.YunBaManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunicationHandler implements IHandler {

	private Context context = null;
	private Handler handler = null;
	
	/**
	 * Command strings compared with the request cmd; the reply to the settings query carries
	 * RETURN_REMOTE_VIDEO_SETTING_INFO as its cmd.
	 */
	public static final String SYNCHRONIZE_TO_ROBOT = "synchronize_to_robot";
	
	public static final String OBTAIN_REMOTE_VIDEO_SETTING_INFO_FROM_ROBOT = "obtain_remote_video_setting_info_from_robot";
	
	public static final String RETURN_REMOTE_VIDEO_SETTING_INFO = "remote_video_setting_info";
	
	public CommunicationHandler(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public void handle(Letter requst) {
		
		try {
			String requstStr = requst.getResult();
			JSONObject reqJson = new JSONObject(requstStr);
			// optString gives an empty string for a missing key, so a request without value stores
			// an empty setting instead of failing.
			String cmd = reqJson.optString("cmd");
			String value = reqJson.optString("value");
			JSONObject resultJson = new JSONObject();
			// These stay empty for an unknown cmd, so the reply then has an empty cmd and an empty
			// value.
			String rCmd = "";
			String rValue = "";
			//set LeoRobot self alias
			if ("robot_alias".equals(cmd)) {
				LeoRobot.setSettingString("robot_alias", value);
				setAlias(value);
				
				rCmd = "result";
				rValue = "ok";
			} else if ("topic".equals(cmd)) {
				//set the topic info
				LeoRobot.setSettingString("topic", value);
				subscribeProccess(value);
				
				rCmd = "result";
				rValue = "ok";
			} else if ("controller_alias".equals(cmd)) {
				//set the controller alias
				LeoRobot.setSettingString("controller_alias", value);
				
				rCmd = "result";
				rValue = "ok";
			} else if ("agora_channel".equals(cmd)) {
				//set the agora channel
				LeoRobot.setSettingString("agora_channel", value);
				
				rCmd = "result";
				rValue = "ok";
			} else if (OBTAIN_REMOTE_VIDEO_SETTING_INFO_FROM_ROBOT.equals(cmd)) {
				//obtain setting info from LeoRobot for remote video
				String robotAlias = LeoRobot.getSettingString("robot_alias");
				String topic = LeoRobot.getSettingString("topic");
				String controllerAlias = LeoRobot.getSettingString("controller_alias");
				String agoraChannelName = LeoRobot.getSettingString("agora_channel");
				JSONObject settingInfoJson = new JSONObject();
				
				settingInfoJson.put("robot_alias", robotAlias);
				settingInfoJson.put("topic", topic);
				settingInfoJson.put("controller_alias", controllerAlias);
				settingInfoJson.put("agora_channel", agoraChannelName);
				
				rCmd = RETURN_REMOTE_VIDEO_SETTING_INFO;
				// The four settings travel as JSON text inside value, not as a nested object, so
				// the receiver has to parse value a second time.
				rValue = settingInfoJson.toString();
			} else if (SYNCHRONIZE_TO_ROBOT.equals(cmd)) {
				//synchronize setting info to LeoRobot
				JSONObject paramInfoJson = new JSONObject(value);
				String robotAlias = paramInfoJson.optString("robot_alias");
				String topic = paramInfoJson.optString("topic");
				String controllerAlias = paramInfoJson.optString("controller_alias");
				String agoraChannelName = paramInfoJson.optString("agora_channel");
				
				// The alias is stored before subscribeProccess runs, because that method reads
				// robot_alias back from settings to decide which topic list to fetch.
				LeoRobot.setSettingString("robot_alias", robotAlias);
				setAlias(robotAlias);
				
				LeoRobot.setSettingString("topic", topic);
				subscribeProccess(topic);
				
				LeoRobot.setSettingString("controller_alias", controllerAlias);
				LeoRobot.setSettingString("agora_channel", agoraChannelName);
				
				rCmd = "result";
				rValue = "ok";
			}
			resultJson.put("cmd", rCmd);
			resultJson.put("value", rValue);
			String rResult = resultJson.toString();
			Letter response = new Letter(LetterType.Communication, rResult);
			// When the send thread is not running, the reply is not sent.
			if(RemoteSendThread.createInstance().isRunning()){
				RemoteSendThread.createInstance().send(response.toString());
			}
			
		} catch (JSONException e) {
			// Any JSON error, including an unparsable request, is answered with cmd result and
			// value fail.
			e.printStackTrace();
			try {
				JSONObject resultJson = new JSONObject();
				resultJson.put("cmd", "result");
				resultJson.put("value", "fail");
				Letter response = new Letter(LetterType.Communication, resultJson.toString());
				if(RemoteSendThread.createInstance().isRunning()){
					RemoteSendThread.createInstance().send(response.toString());
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Registers the alias asynchronously and only logs the outcome, so handle has already replied
	 * ok before the outcome is known.
	 */
	private void setAlias(final String alias) {
		YunBaManager.setAlias(context, alias, new IMqttActionListener() {
			
			@Override
			public void onSuccess(IMqttToken token) {
				Log.d("leo_2", "CommunicationHandler: set alias success, alias = " + alias);
			}
			
			@Override
			public void onFailure(IMqttToken token, Throwable throwable) {
				Log.d("leo_2", "CommunicationHandler: set alias failed");
			}
			
		});
	}
	
	/**
	 * Fetches the currently subscribed topics, for the stored alias if there is one and otherwise
	 * without an alias, then unsubscribes from them and subscribes to topic. If the list cannot be
	 * fetched, topic is subscribed anyway.
	 */
	private void subscribeProccess(final String topic) {
		String alias = LeoRobot.getSettingString("robot_alias");
		if (TextUtils.isEmpty(alias)) {
			//get topic list when there is no alias, if the result has any topic,
			//we need unsubscribe all other topics, then subscribe topic
			YunBaManager.getTopicListV2(context, new IMqttActionListener() {
				
				@Override
				public void onSuccess(IMqttToken mqttToken) {
					Log.d("leo_2", "CommunicationHandler: get topic list, no alias, success");
					JSONObject result = mqttToken.getResult();
					unsubscribeAndSubscribe(result, topic);
				}
				
				@Override
				public void onFailure(IMqttToken token, Throwable throwable) {
					Log.d("leo_2", "CommunicationHandler: get topic list, no alias, failure");
					subscribe(topic);
				}
			});
		} else {
			//get topic list when there is any alias, if the result has any topic,
			//we need unsubscribe all other topics, then subscribe topic
			YunBaManager.getTopicListV2(context, alias, new IMqttActionListener() {
				
				@Override
				public void onSuccess(IMqttToken mqttToken) {
					Log.d("leo_2", "CommunicationHandler: get topic list, has alias, success, alias = " + alias);
					JSONObject result = mqttToken.getResult();
					unsubscribeAndSubscribe(result, topic);
				}
				
				@Override
				public void onFailure(IMqttToken token, Throwable throwable) {
					Log.d("leo_2", "CommunicationHandler: get topic list, has alias, failure, alias = " + alias);
					subscribe(topic);
				}
			});
		}
	}
	
	private void unsubscribeAndSubscribe(JSONObject result, String topic) {
		try {
			JSONArray topics = result.getJSONArray("topics");
			int topicsLength = topics.length();
			
			// An empty list skips the unsubscribe round trip.
			if (topicsLength == 0) {
				// nothing to unsubscribe, subscribe directly
				subscribe(topic);
				return;
			}
			String[] unsubTopics = new String[topicsLength];
			for (int i = 0; i < topicsLength; i++) {
				unsubTopics[i] = topics.getString(i);
			}
			
			unsubscribeAndSubscribe(unsubTopics, topic);
			
		} catch (JSONException e) {
		}
	}
	
	private void subscribe(final String topic) {
		YunBaManager.subscribe(context, topic, new IMqttActionListener() {
			
			@Override
			public void onSuccess(IMqttToken token) {
				Log.d("leo_2", "CommunicationHandler: subscribe success, topic = " + topic);
			}
			
			@Override
			public void onFailure(IMqttToken token, Throwable throwable) {
				Log.d("leo_2", "CommunicationHandler: subscribe failed");
			}
		});
	}
	
	/**
	 * subscribe is issued from inside the unsubscribe callback on both success and failure, so the
	 * new topic is added only after the old ones are dropped; if the list already held topic, it
	 * is subscribed again afterwards.
	 */
	private void unsubscribeAndSubscribe(final String[] topics, final String topic) {
		YunBaManager.unsubscribe(context, topics, new IMqttActionListener() {
			
			@Override
			public void onSuccess(IMqttToken token) {
				// Joins the names for the log with a comma and a space and no trailing separator,
				// so topics a and b give "a, b".
				String topicNames = "";
				for (int i = 0; i < topics.length; i++) {
					if (i < topics.length - 1) {
						topicNames += topics[i] + ", ";
					} else {
						topicNames += topics[i];
					}
				}
				Log.d("leo_2", "CommunicationHandler: unsubscribe success, topics = " + topicNames);
				subscribe(topic);
			}
			
			@Override
			public void onFailure(IMqttToken token, Throwable throwable) {
				Log.d("leo_2", "CommunicationHandler: unsubscribe failed");
				subscribe(topic);
			}
		});
	}
}
