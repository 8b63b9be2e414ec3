/*
 * Starts ControlService the way Android would, in a fresh process, and sends it commands from a
 * RemoteController. The tests check the replies, the serial-board and tty-bridge writes, the bytes
 * on the Bluetooth chassis socket, the broadcasts and the speech processor's events. setUp writes
 * the engine config, the navigation setting and the DIY action files, installs the serial board
 * and tty bridge, and initialises LeoRobot, LeoSpeech and the command socket. It empties the
 * bridge before starting the service, so every write a test reads comes from its own commands.
 * Asynchronous results are polled with Host.await or read with timed nextReply and nextWrite
 * calls.
 */
package com.leo.api.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.leo.api.Host.await;
import static com.leo.api.Host.idle;
import static com.leo.api.Host.write;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.leo.api.Host;
import com.leo.api.LeoRobot;
import com.leo.api.LeoRobotTest.RobotEvents;
import com.leo.api.LeoSpeech;
import com.leo.api.LeoSpeechTest.Processor;
import com.leo.api.bluetooth.LeoBTDeviceController;
import com.leo.api.control.music.VolumeManager;
import com.leo.api.control.wifi.WifiChangeReceive;
import com.leo.api.control.yb.YunBaMessageReceiver;
import com.leo.api.processor.MessageType;
import com.leo.api.processor.SpeechHandler.SpeechState;
import com.leo.api.processor.SpeechPlugin;
import com.leo.api.serialport.PackageType;
import com.leo.api.serialport.PackageUtils;
import com.leo.api.socket.SimpleCommand;
import com.leo.stubs.RemoteController;
import com.leo.stubs.SerialBoard;
import com.leo.stubs.TtyBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The remote-control service, started as Android starts it, answering real UDP on loopback. */
@RunWith(RobolectricTestRunner.class)
public class ControlServiceTest {

	/**
	 * The engine config read from sdcard: engine_sum 8, two range lines, and the bluetooth address
	 * that connectChassis also connects to.
	 */
	static final String CONFIG = "engine_sum=8\nrange01=0,180,0\nrange02=0,180,0\nbluetooth=00:11:22:33:44:55\n";
	/**
	 * One action line, written into each DIY action file that the commands below may run.
	 */
	static final String ACT = "act(90,0,0,0,0,300,0)\n";

	private final RobotEvents events = new RobotEvents();
	private final Processor processor = new Processor();
	private Application app;
	private ServiceController<ControlService> service;
	private RemoteController controller;

	@Before
	public void setUp() throws Exception {
		app = Host.freshProcess();
		// Some tests set these static flags, so each test starts with both false.
		MessageType.rest = false;
		LeoRobot.roaming = false;
		write("/mnt/sdcard/leotech/srcaction/engine.cfg", CONFIG);
		write("/mnt/sdcard/leotech/nav/NavSetting.xml", "<robot><com>1</com></robot>");
		for (String action : new String[] { "left", "hand", "headleft", "wave", "default" }) {
			write(PackageUtils.PATH_DIY_ACTION + action + ".act", ACT);
		}
		SerialBoard.install();
		LeoRobot.init(app, events);
		LeoSpeech.init(app, processor);
		TtyBridge.install();
		SimpleCommand.initSocket();
		// Writes made during init are thrown away, so a test's nextWrite sees only what its own
		// commands cause.
		drainBridge();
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
	public void discoveryAnswersTheRobotInfoWithTheSavedCodeAndHeartBeatEchoes() throws Exception {
		// A SensorBack package whose last value is 57 reaches RobotEvents as "elect 57", and the
		// discovery reply carries the same 57 in elect.
		SerialBoard.feed(PackageUtils.pack(new int[] { 0x03, 0x01, 57 }, 0, PackageType.SensorBack.getValue()));
		assertEquals("elect 57", events.next());
		// The code is saved and then echoed in the discovery reply's code field.
		controller.send("code", "246");
		controller.send("ServerDiscovery", "127.0.0.1,8888");
		JSONObject reply = controller.nextReply(3000);
		assertEquals("ServerDiscoveryResponse", reply.getString("CommandId"));
		JSONObject info = new JSONObject(reply.getString("result"));
		assertEquals("LeoRobot_345678", info.getString("ssid"));
		assertEquals("246", info.getString("code"));
		assertEquals(57, info.getInt("elect"));
		assertEquals(VolumeManager.getInstance(app).getVolume(), info.getInt("volume"));
		assertEquals("1.0", info.getString("version"));
		assertTrue(LeoRobot.isConnected);
		assertEquals("127.0.0.1", LeoRobot.remoteIP);

		// HeartBeat echoes its payload unchanged as the result.
		controller.send("HeartBeat", "ping 7");
		reply = controller.nextReply(3000);
		assertEquals("HeartBeatResponse", reply.getString("CommandId"));
		assertEquals("ping 7", reply.getString("result"));
	}

	@Test
	public void mainCmdChangesVolumeActsListensAndHandsOnControllerResults() throws Exception {
		int volume = VolumeManager.getInstance(app).getVolume();
		// sound_increase raises the volume by exactly one step.
		controller.send("MainCmd", "sound_increase");
		await(() -> VolumeManager.getInstance(app).getVolume() == volume + 1);

		controller.send("MainCmd", "choose");
		// choose sends a serial package that names xuanze.act in bytes 5 to 14.
		assertEquals("xuanze.act", new String(SerialBoard.nextWrite(2000), 5, 10));

		// openRecognise and closeRecognise drive the same speech plugin, through STATE_RECORDING
		// and then STATE_STOP.
		controller.send("MainCmd", "openRecognise");
		await(() -> SpeechPlugin.getInstance().getSpeechState() == SpeechState.STATE_RECORDING);
		controller.send("MainCmd", "closeRecognise");
		await(() -> SpeechPlugin.getInstance().getSpeechState() == SpeechState.STATE_STOP);

		// inquire adds no processor event. A JSON MainCmd goes to handleResult, so the events are
		// init plus that one handle.
		controller.send("MainCmd", "inquire");
		controller.send("MainCmd", "{\"result\":\"sing\",\"answer\":\"ok\"}");
		await(() -> processor.events.contains("handle sing ok"));
		assertEquals(2, processor.events.size());
	}

	@Test
	public void moveCmdDrivesArmsChassisAndRoamingButNotWhileResting() throws Exception {
		controller.send("Move", "leftArm");
		// leftArm writes to ttysocket1 with 1 in byte 2.
		assertEquals(1, TtyBridge.nextWrite("ttysocket1", 2000)[2]);

		// Once the chassis is connected, moveFront sends two bytes and stopMove sends four, read
		// in order from the socket's sink.
		InputStream chassis = connectChassis();
		controller.send("Move", "moveFront");
		assertArrayEquals(new byte[] { 1, 5 }, read(chassis, 2));
		controller.send("Move", "stopMove");
		assertArrayEquals(new byte[] { 0, 5, 11, 0 }, read(chassis, 4));

		// await polls until both the roaming flag and the matching broadcast are seen.
		controller.send("Move", "roamOn");
		await(() -> LeoRobot.roaming && broadcast("roaming.on") != null);
		controller.send("Move", "roamOff");
		await(() -> !LeoRobot.roaming && broadcast("roaming.off") != null);

		// While resting, the same Move command writes nothing within 700 ms.
		MessageType.rest = true;
		controller.send("Move", "leftArm");
		assertNull(TtyBridge.nextWrite("ttysocket1", 700));
	}

	@Test
	public void danceListsGoStopAndNavigationAreAnsweredAndIgnoredWhileResting() throws Exception {
		// Each element name in NavBrand.xml becomes an entry followed by #wss#. The navword
		// attribute is not part of the reply.
		write("/storage/sdcard0/leotech/nav/NavBrand.xml",
				"<config><门口 x=\"1\" y=\"2\" z=\"0\" navword=\"去门口\"/><柜台 x=\"3\" y=\"4\" z=\"0\"/></config>");
		controller.send("Dance", "navigation");
		JSONObject reply = controller.nextReply(3000);
		assertEquals("DanceList", reply.getString("CommandId"));
		assertEquals("门口#wss#柜台#wss#", reply.getString("result"));
		// A truncated file still gets a reply, with an empty result.
		write("/storage/sdcard0/leotech/nav/NavBrand.xml", "<config><门口");
		controller.send("Dance", "navigation");
		assertEquals("", controller.nextReply(3000).getString("result"));

		controller.send("Dance", "go");
		// go sends walkmid.act in bytes 5 to 15 of the serial package.
		assertEquals("walkmid.act", new String(SerialBoard.nextWrite(2000), 5, 11));

		// stop answers music_complete and broadcasts close_video.
		controller.send("Dance", "stop");
		assertEquals("music_complete", controller.nextReply(3000).getString("result"));
		assertNotNull(broadcast("close_video"));

		// Text after | does not stop the action, which still writes to ttysocket1.
		controller.send("Dance", "wave|你好");
		assertEquals(1, TtyBridge.nextWrite("ttysocket1", 2000)[2]);

		// While resting, navigation gets no DanceList. Any reply that still arrives within 700 ms
		// must be music_complete.
		MessageType.rest = true;
		controller.send("Dance", "navigation");
		while ((reply = controller.nextReply(700)) != null) {
			assertEquals("music_complete", reply.getString("result"));
		}
	}

	@Test
	public void stageExitResetsAndStageTurnsTheHead() throws Exception {
		LeoRobot.repeat_count = 3;
		// exit resets the processor and sets repeat_count from 3 back to 0.
		controller.send("Stage", "exit");
		await(() -> processor.events.contains("reset"));
		assertEquals(0, LeoRobot.repeat_count);

		controller.send("Stage", "turn_head_left");
		// turn_head_left starts an action and writes to ttysocket1.
		await(() -> SimpleCommand.inAction());
		assertEquals(1, TtyBridge.nextWrite("ttysocket1", 2000)[2]);
	}

	@Test
	public void remoteVideoOpensWithTheChassisAndBroadcastsItsChanges() throws Exception {
		// With Bluetooth off, open asks for it to be enabled.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		controller.send("RemoteVideo", "open");
		List<String> started = new ArrayList<String>();
		await(() -> {
			// The started-activity queue is drained into started on every poll, so the enable
			// request is found wherever it sits in that queue.
			for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
				started.add(i.getAction());
			}
			return started.contains(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		});

		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// With Bluetooth on, open connects the chassis and broadcasts the start action.
		controller.send("RemoteVideo", "open");
		await(() -> LeoBTDeviceController.getInstance(app).hasMatchedBtDevice()
				&& broadcast("com.control.ACTION_SHENGWANG_START") != null);

		controller.send("RemoteVideo", "medium");
		await(() -> broadcast("com.control.ACTION_CHANGE_PROFILE") != null);
		// medium broadcasts a profile change carrying profile 30; broadcast returns the latest
		// such intent.
		assertEquals(30, broadcast("com.control.ACTION_CHANGE_PROFILE").getIntExtra("profile", 0));
		controller.send("RemoteVideo", "close");
		// The close command and the running notice each lead to their own broadcast.
		controller.send("RemoteVideo", "remote video is running");
		await(() -> broadcast("com.control.ACTION_SHENGWANG_STOP") != null
				&& broadcast("com.control.ACTION_CONTROLLER_IS_RUNNING") != null);
	}

	@Test
	public void malformedAndUnknownPacketsAreDroppedAndTheServiceListensOn() throws Exception {
		// Bad JSON, an unknown CommandId and Game all get no reply, so the first reply read
		// belongs to the HeartBeat.
		controller.send(RemoteController.COMMAND_PORT, "not json");
		controller.send("Bogus", "x");
		controller.send("Game", "x");
		controller.send("HeartBeat", "still here");
		assertEquals("still here", controller.nextReply(3000).getString("result"));

		// A second start command leaves exactly one WifiChangeReceive registered, and
		// YunBaMessageReceiver is registered as not exported.
		service.startCommand(0, 2);
		long wifiReceivers = shadowOf(app).getRegisteredReceivers().stream()
				.filter(wrapper -> wrapper.getBroadcastReceiver() instanceof WifiChangeReceive).count();
		assertEquals(1, wifiReceivers);
		assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(wrapper -> wrapper.getBroadcastReceiver()
				instanceof YunBaMessageReceiver && (wrapper.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
		// The service still answers after the second start command.
		controller.send("HeartBeat", "once more");
		assertEquals("once more", controller.nextReply(3000).getString("result"));
	}

	/**
	 * Connects the chassis controller to the configured address, waits until it is matched, and
	 * returns the sink that collects what the app writes to its socket.
	 */
	private InputStream connectChassis() throws Exception {
		LeoBTDeviceController chassis = LeoBTDeviceController.getInstance(app);
		chassis.connectDevice("00:11:22:33:44:55");
		await(chassis::hasMatchedBtDevice);
		BluetoothSocket socket = ReflectionHelpers.getField(chassis, "mSocket");
		return shadowOf(socket).getOutputStreamSink();
	}

	private byte[] read(InputStream in, int count) throws Exception {
		// Waiting first means the single read call finds all count bytes already buffered.
		await(() -> available(in) >= count);
		byte[] bytes = new byte[count];
		in.read(bytes);
		return bytes;
	}

	private static int available(InputStream in) {
		try {
			return in.available();
		} catch (IOException e) {
			// An IOException counts as nothing available, so await keeps polling instead of
			// failing.
			return 0;
		}
	}

	/**
	 * Scans from newest to oldest, so the most recent intent with the action is returned, which
	 * matters when an action is broadcast more than once.
	 */
	private Intent broadcast(String action) {
		List<Intent> intents = shadowOf(app).getBroadcastIntents();
		for (int i = intents.size() - 1; i >= 0; i--) {
			if (action.equals(intents.get(i).getAction())) {
				return intents.get(i);
			}
		}
		return null;
	}

	static void drainBridge() throws InterruptedException {
		// Reads with a zero timeout until each of the PORTS sockets, ttysocket0 to
		// ttysocket(PORTS-1), returns null.
		for (int i = 0; i < TtyBridge.PORTS; i++) {
			while (TtyBridge.nextWrite("ttysocket" + i, 0) != null) {
			}
		}
	}
}
