/*
 * Robolectric tests for the device-side helpers. Most tests start from Host.freshProcess, so
 * singletons made with an earlier app start anew, then drive one helper through its public
 * methods. Results are checked on Robolectric's shadows or by reading private fields through
 * reflection. The static version and log level are set back at the end of the tests that change
 * them.
 */
package com.leo.api;

import static com.leo.api.Host.await;
import static com.leo.api.Host.idle;
import static com.leo.api.Host.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.SurfaceView;

import com.leo.api.bluetooth.LeoBTDeviceController;
import com.leo.api.cagome.bean.QueueInfo;
import com.leo.api.cagome.stripcard.CommonLog;
import com.leo.api.cagome.util.TimeTool;
import com.leo.api.cagome.util.Utils;
import com.leo.api.control.camera.CameraManager;
import com.leo.api.control.desktop.DesktopManager;
import com.leo.api.control.desktop.DesktopService;
import com.leo.api.control.net.RemoteSendThread;
import com.leo.api.control.wifi.WifiApHelper;
import com.leo.api.setting.SpeechConfig;
import com.leo.api.socket.SocketThread;
import com.leo.api.util.NetworkUtils;
import com.leo.api.version.VersionManager;
import com.leo.stubs.RemoteController;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The Bluetooth chassis, the camera, the hotspot helper, the settings and the small helpers. */
@RunWith(RobolectricTestRunner.class)
public class DeviceHelpersTest {

	@Test
	public void chassisConnectsToTheConfiguredAddressAndTakesModelData() throws Exception {
		Application app = Host.freshProcess();
		// engine.cfg carries the chassis address on its bluetooth line; egine_init reads it into
		// SocketThread.bluetooth, which the test then passes to connectDevice.
		write("/mnt/sdcard/leotech/srcaction/engine.cfg", "engine_sum=8\nbluetooth=00:11:22:33:44:66\n");
		SocketThread.egine_init();
		LeoBTDeviceController chassis = LeoBTDeviceController.getInstance(app);
		assertFalse(chassis.hasMatchedBtDevice());
		// Nothing is connected yet, so this pair is dropped; the later two-byte read shows it
		// never reaches the socket.
		chassis.sendFixedModelData(1, 5);

		assertEquals("00:11:22:33:44:66", SocketThread.bluetooth);
		chassis.connectDevice(SocketThread.bluetooth);
		// connectDevice works on its own thread, so the test runs the looper until the socket
		// reports connected.
		await(chassis::hasMatchedBtDevice);
		BluetoothSocket socket = ReflectionHelpers.getField(chassis, "mSocket");
		chassis.sendFixedModelData(7, 2);
		// The shadow socket's sink holds what was written, in order, and here that is exactly 7
		// then 2.
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		byte[] bytes = new byte[2];
		assertEquals(2, sink.read(bytes));
		assertArrayEquals(new byte[] { 7, 2 }, bytes);
	}

	@Test
	public void cameraPreviewsAt640x480AndHandsOverBetweenUsers() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// A back camera at id 0 is registered with the shadow so openCamera has one to open.
		ShadowCamera.addCameraInfo(0, back);
		CameraManager manager = new CameraManager();
		manager.openCamera(new SurfaceView(Host.freshProcess()).getHolder());
		assertTrue(manager.isOpen());
		Camera camera = ReflectionHelpers.getField(manager, "mCamera");
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(640, camera.getParameters().getPreviewSize().width);
		assertEquals(480, camera.getParameters().getPreviewSize().height);
		assertEquals(90, shadowOf(camera).getDisplayOrientation());
		manager.requestAutoFocus(null);
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		manager.closeCamera();
		assertFalse(manager.isOpen());
		assertTrue(shadowOf(camera).isReleased());

		List<String> stopped = new ArrayList<String>();
		// Two users register in turn; after two stop requests each stop callback has run exactly
		// once, first before second.
		CameraManager.changeCameraUser(() -> stopped.add("first"));
		CameraManager.changeCameraUser(() -> stopped.add("second"));
		CameraManager.makeCameraUserStop();
		CameraManager.makeCameraUserStop();
		assertEquals(List.of("first", "second"), stopped);
	}

	@Test
	public void hotspotHelperNamesTheRobotKeepsItsSuffixAndSendsItsInfo() throws Exception {
		Application app = Host.freshProcess();
		LeoRobot.remoteIP = "127.0.0.1";
		WifiApHelper helper = WifiApHelper.getInstance(app);
		// With the MEID that Host.freshProcess sets, the name ends in that MEID's last six
		// characters, 345678.
		assertEquals("LeoRobot_345678", helper.getWifiApName());
		// A three-digit suffix is stored in preferences, survives a new instance, and names the
		// robot once the MEID is null.
		int suffix = app.getSharedPreferences("wifi_setting_preference", Context.MODE_PRIVATE).getInt("suffix", 0);
		assertTrue(suffix >= 100 && suffix <= 999);
		ReflectionHelpers.setStaticField(WifiApHelper.class, "mInstance", null);
		WifiApHelper.getInstance(app);
		assertEquals(suffix, app.getSharedPreferences("wifi_setting_preference", Context.MODE_PRIVATE).getInt("suffix", 0));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setMeid(null);
		assertEquals("LeoRobot_" + suffix, WifiApHelper.getInstance(app).getWifiApName());

		// setCode puts 777 into the RobotInfo message that sendRobotInfo sends to
		// LeoRobot.remoteIP, here loopback, where the controller reads it; the code sits in the
		// result field as a nested JSON string.
		WifiApHelper.setCode(app, "777");
		try (RemoteController controller = new RemoteController()) {
			WifiApHelper.getInstance(app).sendRobotInfo();
			JSONObject reply = controller.nextReply(3000);
			assertEquals("RobotInfo", reply.getString("CommandId"));
			assertEquals("777", new JSONObject(reply.getString("result")).getString("code"));
			RemoteSendThread.createInstance().close();
		}

		// Here the hotspot reads as off, enabling it returns -1, and wifi stays disabled.
		assertFalse(helper.checkWifiApIsOn());
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		assertEquals(-1, helper.setWifiApEnabled(true));
		assertFalse(wifi.isWifiEnabled());
	}

	@Test
	public void settingsSurviveANewContextAndPronunciationDefaultsToZero() {
		Application app = Host.freshProcess();
		// The setting is written through one context and read through a wrapper of the same app,
		// so it is tied to the app and not to the context object.
		LeoRobot.mContext = app;
		LeoRobot.setSettingString("topic", "hall");
		LeoRobot.mContext = new ContextWrapper(app);
		assertEquals("hall", LeoRobot.getSettingString("topic"));

		// An empty pronunciation is stored as "0", while "3" is kept as given.
		SpeechConfig.updatePronunciation("");
		assertEquals("0", LeoRobot.getSettingString(SpeechConfig.PRONUNCIATION_OPTION));
		SpeechConfig.updatePronunciation("3");
		assertEquals("3", LeoRobot.getSettingString(SpeechConfig.PRONUNCIATION_OPTION));

		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/Via/res/aisound/Resource_specified.mp3",
				SpeechConfig.getSynResFullPath());
		Intent tts = SpeechConfig.getTTSParam();
		assertEquals(SpeechConfig.SYN_ENGINE_OFFLINE, tts.getIntExtra("type", 0));
		assertEquals("55", tts.getStringExtra("role_cn"));
		Intent rec = SpeechConfig.getRecInitParams2();
		assertEquals(16000, rec.getIntExtra("samplerate", 0));
		assertEquals(SpeechConfig.REC_TIMEOUT, rec.getBundleExtra("engine_web").getInt("session_timeout"));

		// The version is static; setting it back to 0 keeps later tests on the default board.
		VersionManager.setVersion(VersionManager.BANK);
		assertEquals(VersionManager.BANK, VersionManager.getVersion());
		VersionManager.setVersion(0);
	}

	@Test
	public void networkStatePrefersMobileThenWifiThenNone() {
		Application app = Host.freshProcess();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both wifi and mobile report connected, yet the helper answers MOBILE; it answers WIFI
		// once the mobile info is removed and NONE with no active network.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
				true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		assertEquals(NetworkUtils.MOBILE, NetworkUtils.getNetworkState(app));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals(NetworkUtils.WIFI, NetworkUtils.getNetworkState(app));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(NetworkUtils.NONE, NetworkUtils.getNetworkState(app));
	}

	@Test
	public void timeBeanAndLogHelpers() throws Exception {
		// Month and day are zero-padded; compareTime is true only when the first date is strictly
		// later, so equal dates give false.
		assertEquals("2024-03-07", TimeTool.dateFormat(2024, 3, 7));
		assertTrue(TimeTool.compareTime("2024-03-08", "2024-03-07"));
		assertFalse(TimeTool.compareTime("2024-03-07", "2024-03-07"));
		assertEquals("刚才", TimeTool.getRelativeTime(System.currentTimeMillis() / 1000));
		// getOldData(n) is the date n days back: 0 gives today and 1 gives the date 86,400,000 ms
		// ago.
		assertEquals(TimeTool.getDate(), TimeTool.getOldData(0));
		assertEquals(TimeTool.getDate(new java.util.Date(System.currentTimeMillis() - 86400000L)), TimeTool.getOldData(1));

		QueueInfo ticket = new QueueInfo();
		ticket.setBusinessType("V");
		ticket.setQueueNumber("V007");
		// convertBean maps business type V to its display name, gives personsBefoewU the default
		// "0", and writes no time key for this ticket.
		JSONObject json = Utils.convertBean(ticket);
		assertEquals("VIP业务", json.getString("businessTypeName"));
		assertEquals("0", json.getString("personsBefoewU"));
		assertFalse(json.has("time"));

		ShadowLog.clear();
		// At WARN only the error call is logged; the level is static, so it is put back to
		// VERBOSE.
		CommonLog.logLevel = Log.WARN;
		CommonLog.i("Card", "quiet");
		CommonLog.e("Card", "loud");
		assertEquals(1, ShadowLog.getLogsForTag("Card").size());
		assertTrue(ShadowLog.getLogsForTag("Card").get(0).msg.contains("loud"));
		CommonLog.logLevel = Log.VERBOSE;
	}

	@Test
	public void desktopManagerBindsTheDesktopService() {
		Application app = Host.freshProcess();
		DesktopService service = Robolectric.buildService(DesktopService.class).create().get();
		// Binding to the DesktopService component returns this service's binder, so the manager's
		// connection receives a known instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DesktopService.class),
				service.onBind(new Intent()));
		DesktopManager manager = DesktopManager.createInstance(app);
		manager.doBindService();
		// The connection callback arrives on the main looper, which must be idled before the field
		// is checked.
		idle();
		assertSame(service, ReflectionHelpers.getField(manager, "desktopService"));
		manager.startDesktop();
		manager.stopDesktop();
		manager.doUnbindService();
		// One unbound connection shows doUnbindService released the binding made by doBindService.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}
}
