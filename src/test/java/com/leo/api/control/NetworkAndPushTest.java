/*
 * Exercises ControlService's Wi-Fi setup, the Communication settings kept in LeoRobot and applied
 * on YunBa, YunBa push messages, and the network broadcast receivers, each test in a fresh
 * process. setNetwork rewrites the active, mobile and Wi-Fi infos together, so NetWorkUtils and
 * the receivers always see a consistent state, and setUp starts on mobile data. Commands go
 * through RemoteController, and communicate wraps a Communication request and unpacks its JSON
 * result. Broadcasts are delivered on the main looper, so each one is followed by idle, and timed
 * behaviour is checked by advancing the looper's clock.
 */
package com.leo.api.control;

import static com.leo.api.Host.await;
import static com.leo.api.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.iflytek.business.speech.SpeechServiceUtil;
import com.leo.api.Host;
import com.leo.api.LeoRobot;
import com.leo.api.LeoRobotTest.RobotEvents;
import com.leo.api.LeoSpeech;
import com.leo.api.LeoSpeechTest.Processor;
import com.leo.api.control.handler.CommunicationHandler;
import com.leo.api.control.net.NetWorkUtils;
import com.leo.api.control.net.SearchServerThread;
import com.leo.api.control.wifi.WifiAdmin;
import com.leo.api.processor.MessageType;
import com.leo.stubs.RemoteController;
import com.leo.stubs.SerialBoard;
import com.leo.stubs.ShadowAssetSoundPool;

import io.yunba.android.manager.YunBaManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Wi-Fi setup, the Communication settings, push messages and the network receivers. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAndPushTest {

	private final Processor processor = new Processor();
	private Application app;
	private ShadowConnectivityManager connectivity;
	private ServiceController<ControlService> service;
	private RemoteController controller;

	@Before
	public void setUp() throws Exception {
		app = Host.freshProcess();
		// These statics are changed by tests here, so each test starts with them cleared.
		MessageType.rest = false;
		MessageType.unexpectedHalt = false;
		LeoRobot.ifinvideo = false;
		connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Mobile data is connected and Wi-Fi is not before the service starts.
		setNetwork(true, false);
		SerialBoard.install();
		LeoRobot.init(app, new RobotEvents());
		LeoSpeech.init(app, processor);
		controller = new RemoteController();
		service = Host.startControlService(app);
		idle();
		Thread.sleep(300);
	}

	@After
	public void tearDown() {
		service.destroy();
		controller.close();
		LeoSpeech.release();
		idle();
	}

	@Test
	public void wlanConfigAddsTheNetworkUntilWifiConnectsAndGivesUpAloud() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The test expects wifiType 3 with a password to give a WPA_PSK network. SSID and key are
		// stored in quotes, as WifiConfiguration requires.
		controller.send("WlanConfig", "{\"wifiType\":\"3\",\"wifiSSID\":\"home\",\"password\":\"secret12\"}");
		// Waits up to 15 s of real time for the network to be added.
		await(() -> !wifi.getConfiguredNetworks().isEmpty(), 15000);
		WifiConfiguration added = wifi.getConfiguredNetworks().get(0);
		assertEquals("\"home\"", added.SSID);
		assertEquals("\"secret12\"", added.preSharedKey);
		assertTrue(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
		assertTrue(shadowOf(wifi).isNetworkEnabled(added.networkId));

		// Wi-Fi never connects, so after 13 s of looper time the test expects five configured
		// networks and the spoken failure text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
		assertEquals(5, wifi.getConfiguredNetworks().size());
		assertEquals("网络设置失败", SpeechServiceUtil.lastSpoken());

		WifiAdmin admin = new WifiAdmin(app);
		// CreateWifiInfo type 1 gives an open network with KeyMgmt NONE. Type 2 gives WEP, with
		// the quoted key in wepKeys[0] and SHARED auth allowed.
		assertTrue(admin.CreateWifiInfo("open", "", 1).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
		WifiConfiguration wep = admin.CreateWifiInfo("wep", "abcde", 2);
		assertEquals("\"abcde\"", wep.wepKeys[0]);
		assertTrue(wep.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED));
	}

	@Test
	public void communicationSettingsAreSavedAnsweredAndSetOnYunBa() throws Exception {
		// Every setting is answered with value ok. A new topic replaces the alias's YunBa topic
		// list rather than adding to it, so after lobby only lobby remains.
		assertEquals("ok", communicate("robot_alias", "robot-1").getString("value"));
		assertEquals("ok", communicate("topic", "hall").getString("value"));
		await(() -> "[\"hall\"]".equals(topicsOf("robot-1")));
		assertEquals("ok", communicate("topic", "lobby").getString("value"));
		await(() -> "[\"lobby\"]".equals(topicsOf("robot-1")));
		assertEquals("ok", communicate("controller_alias", "pad-1").getString("value"));
		assertEquals("ok", communicate("agora_channel", "room-9").getString("value"));

		// The info request returns all four settings, as JSON inside value, with the latest
		// written values.
		JSONObject info = communicate(CommunicationHandler.OBTAIN_REMOTE_VIDEO_SETTING_INFO_FROM_ROBOT, "");
		assertEquals("remote_video_setting_info", info.getString("cmd"));
		JSONObject values = new JSONObject(info.getString("value"));
		assertEquals("robot-1 lobby pad-1 room-9", values.getString("robot_alias") + " " + values.getString("topic") + " "
				+ values.getString("controller_alias") + " " + values.getString("agora_channel"));

		JSONObject all = new JSONObject("{\"robot_alias\":\"robot-2\",\"topic\":\"yard\",\"controller_alias\":\"pad-2\",\"agora_channel\":\"room-2\"}");
		// SYNCHRONIZE_TO_ROBOT sets all four settings at once. It stores controller_alias and
		// agora_channel as LeoRobot settings and subscribes the new alias to the new topic.
		assertEquals("ok", communicate(CommunicationHandler.SYNCHRONIZE_TO_ROBOT, all.toString()).getString("value"));
		assertEquals("pad-2", LeoRobot.getSettingString("controller_alias"));
		assertEquals("room-2", LeoRobot.getSettingString("agora_channel"));
		await(() -> "[\"yard\"]".equals(topicsOf("robot-2")));

		// Unparseable Communication JSON still gets a reply, with value fail.
		controller.send("Communication", "{not json");
		assertEquals("fail", new JSONObject(controller.nextReply(3000).getString("result")).getString("value"));
	}

	@Test
	public void yunBaMessagesReachTheHandlersAndVideoListsGoToTheOnlineController() throws Exception {
		communicate("robot_alias", "robot-1");
		communicate("controller_alias", "pad-1");
		idle();
		// A YunBa message to the robot's alias is handled like a UDP command, and the HeartBeat
		// reply reaches the controller.
		YunBaManager.publishToAlias(app, "robot-1",
				"{\"alias\":\"pad-1\",\"message_body\":{\"CommandId\":\"HeartBeat\",\"result\":\"via yunba\"}}", null);
		idle();
		assertEquals("via yunba", controller.nextReply(3000).getString("result"));

		// The start broadcast opens the remotevideo activity.
		app.sendBroadcast(new Intent("com.control.ACTION_SHENGWANG_START"));
		idle();
		assertEquals("android.intent.view.remotevideo", shadowOf(app).getNextStartedActivity().getAction());

		// In video, the DanceList goes over YunBa to the controller alias, but only while that
		// alias is online. await on false is a plain 500 ms wait, after which nothing has been
		// published.
		LeoRobot.ifinvideo = true;
		controller.send("Dance", "start_story");
		await(() -> false, 500);
		assertTrue(YunBaManager.takePublished("pad-1").isEmpty());
		YunBaManager.setOnline("pad-1", true);
		controller.send("Dance", "start_story");
		List<String> sent = new ArrayList<String>();
		// addAll returns true only once something has been taken, so await stops at the first
		// non-empty batch.
		await(() -> sent.addAll(YunBaManager.takePublished("pad-1")));
		JSONObject message = new JSONObject(sent.get(0));
		assertEquals("robot-1", message.getString("alias"));
		assertEquals("DanceList", message.getJSONObject("message_body").getString("CommandId"));
		// The online flag lives in a static, so it is reset for later tests.
		YunBaManager.setOnline("pad-1", false);
	}

	@Test
	public void wifiChangesMarkHaltsAndNoNetworkSoundsItsPrompt() throws Exception {
		// com.android.interrupt sets unexpectedHalt and broadcasts com.iflytek.speechclient.
		app.sendBroadcast(new Intent("com.android.interrupt"));
		idle();
		assertTrue(MessageType.unexpectedHalt);
		assertNotNull(broadcast("com.iflytek.speechclient"));

		MessageType.unexpectedHalt = false;
		// A network state change with no extras leaves the flag unset. Wi-Fi turning disabled sets
		// the flag and broadcasts com.android.wfdsettings.
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
		idle();
		assertFalse(MessageType.unexpectedHalt);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_DISABLED));
		idle();
		assertTrue(MessageType.unexpectedHalt);
		assertNotNull(broadcast("com.android.wfdsettings"));

		// With no network at all, a connectivity change plays the no-network prompt.
		setNetwork(false, false);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(ShadowAssetSoundPool.wasAssetPlayed(app, "prompt/no_network.mp3"));
	}

	@Test
	public void mobileDataForgetsTheSavedNetworksAndTurnsTheHotspotOn() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// On mobile data, a connectivity change removes every saved network and saves the
		// configuration, and no prompt is played.
		WifiConfiguration saved = new WifiConfiguration();
		saved.SSID = "\"old\"";
		wifi.addNetwork(saved);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
		assertTrue(shadowOf(wifi).wasConfigurationSaved());
		assertFalse(ShadowAssetSoundPool.wasAssetPlayed(app, "prompt/no_network.mp3"));
	}

	@Test
	public void networkReceiverAndChecksFollowTheConnections() throws Exception {
		// The state from setUp: mobile data connected, no Wi-Fi.
		assertTrue(NetWorkUtils.isNetWork(app) && NetWorkUtils.isGPRSNetwork(app));
		assertFalse(NetWorkUtils.isWifiNetWork(app));

		NetWorkUtils.registerNetWorkReceiver(app);
		setNetwork(false, true);
		assertTrue(NetWorkUtils.isWifiNetWork(app) && !NetWorkUtils.isGPRSNetwork(app));
		// With the receiver registered, this broadcast carries the connected Wi-Fi info, and the
		// robot speaks its success text.
		Intent connected = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		connected.putExtra(WifiManager.EXTRA_NETWORK_INFO, ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
		app.sendBroadcast(connected);
		idle();
		assertEquals("wifi设置成功", SpeechServiceUtil.lastSpoken());

		setNetwork(false, false);
		assertFalse(NetWorkUtils.isNetWork(app));

		// With the mobile info removed as well, isGPRSNetwork is false and a connectivity change
		// plays the prompt.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(NetWorkUtils.isGPRSNetwork(app));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(ShadowAssetSoundPool.wasAssetPlayed(app, "prompt/no_network.mp3"));
	}

	@Test
	public void searchServerAnnouncesFourTimesTwoSecondsApartToTheSetAddress() throws Exception {
		controller.close();
		// Announcements go to loopback instead of a network broadcast address.
		SearchServerThread.broadcastAddress = "127.0.0.1";
		final List<Long> runs = new ArrayList<Long>();
		// Records the looper clock at every dispatch, so the gaps between announcements can be
		// measured.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void dispatchMessage(Message msg) {
				runs.add(SystemClock.uptimeMillis());
				super.dispatchMessage(msg);
			}
		};
		SearchServerThread.searchServer(app, handler);
		// Over 10 s of looper time the handler runs four times. First to fourth is 6000 ms, which
		// is three gaps of 2000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(4, runs.size());
		assertEquals(6000, runs.get(3) - runs.get(0));
		Thread.sleep(300);
	}

	/**
	 * Builds connected or disconnected infos for both types. Mobile becomes active when connected,
	 * otherwise Wi-Fi if connected, otherwise none; for example, setNetwork(false, true) makes
	 * Wi-Fi active.
	 */
	private void setNetwork(boolean mobile, boolean wifi) {
		NetworkInfo mobileInfo = ShadowNetworkInfo.newInstance(mobile ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
				mobile ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		connectivity.setActiveNetworkInfo(mobile ? mobileInfo : wifi ? wifiInfo : null);
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
	}

	/**
	 * Sends cmd and value as one Communication command, checks the reply's CommandId and returns
	 * its result parsed as JSON. It takes the next reply, so an earlier reply left unread would be
	 * returned instead.
	 */
	private JSONObject communicate(String cmd, String value) throws Exception {
		JSONObject request = new JSONObject();
		request.put("cmd", cmd);
		request.put("value", value);
		controller.send("Communication", request.toString());
		JSONObject reply = controller.nextReply(3000);
		assertEquals("Communication", reply.getString("CommandId"));
		return new JSONObject(reply.getString("result"));
	}

	/**
	 * Returns the alias's YunBa topics as a JSON array string. It returns the exception text if
	 * the token's result cannot be read, or null if onSuccess has not run by the time idle
	 * returns, which is why callers poll it with await.
	 */
	private String topicsOf(String alias) {
		final String[] topics = new String[1];
		YunBaManager.getTopicListV2(app, alias, new IMqttActionListener() {
			@Override
			public void onSuccess(IMqttToken token) {
				try {
					JSONArray list = token.getResult().getJSONArray("topics");
					topics[0] = list.toString();
				} catch (Exception e) {
					topics[0] = e.toString();
				}
			}

			@Override
			public void onFailure(IMqttToken token, Throwable throwable) {
			}
		});
		idle();
		return topics[0];
	}

	/**
	 * Returns the oldest intent with the action, unlike ControlServiceTest's newest-first search.
	 */
	private Intent broadcast(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}
}
