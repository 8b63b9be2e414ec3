/*
 * Tests LeoNav and NavUtil against NavBase, a base that speaks length-framed JSON over TCP on
 * loopback. Before each test, setUp writes the settings, area and destination files and
 * initialises robot and speech, then creates LeoNav. The base is static because the robot connects
 * only once per process, and the first two frames it sends are kept for the first test. Tests read
 * what the robot sent with base.nextFrame and inject base reports with base.send. They then check
 * spoken text, robot events, broadcasts and static LeoNav flags, so timing is driven by awaits,
 * sleeps and looper idling.
 */
package com.leo.api.nav;

import static com.leo.api.Host.await;
import static com.leo.api.Host.idle;
import static com.leo.api.Host.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;

import com.iflytek.business.speech.SpeechServiceUtil;
import com.leo.api.Host;
import com.leo.api.LeoRobot;
import com.leo.api.LeoRobotTest.RobotEvents;
import com.leo.api.LeoSpeech;
import com.leo.api.LeoSpeechTest.Processor;
import com.leo.api.control.handler.MoveCmdHandler;
import com.leo.api.control.net.Letter;
import com.leo.api.control.net.LetterType;
import com.leo.api.socket.SimpleCommand;
import com.leo.stubs.NavBase;
import com.leo.stubs.TtyBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Navigation with the base over TCP, the base played by NavBase on loopback. */
@RunWith(RobolectricTestRunner.class)
public class LeoNavTest {

	/**
	 * MAC the base knows the robot by; goals and moves must carry it.
	 */
	private static final String MAC = "aa:bb:cc:dd:ee:01";
	/**
	 * The same settings are written to a read path and to a watched path that ConfigureListener is
	 * handed.
	 */
	private static final String SETTINGS = "/mnt/sdcard/leotech/nav/NavSetting.xml";
	private static final String WATCHED = "/sdcard/leotech/nav/NavSetting.xml";

	/** The base and what the robot told it when it connected; the robot connects once a process. */
	private static NavBase base;
	/**
	 * Filled once by the first setUp with the register and info-request frames.
	 */
	private static final List<JSONObject> registration = new ArrayList<JSONObject>();

	private final RobotEvents events = new RobotEvents();
	private Application app;
	private LeoNav nav;

	@Before
	public void setUp() throws Exception {
		app = Host.freshProcess();
		// External storage must read as mounted before the settings files are loaded.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		write(SETTINGS, settings("0"));
		write(WATCHED, settings("0"));
		// Areas with a centre and a circle radius. 服务区 sits at (10,10) with radius 2, and the
		// reports test lands inside it.
		write("/storage/sdcard0/leotech/nav/dist.xml",
				"<config><大厅 x=\"11\" y=\"11\" angle=\"0\" circle=\"5\" tipWord=\"欢迎来到大厅\" action=\"hand\"/>"
						+ "<服务区 x=\"10\" y=\"10\" angle=\"0\" circle=\"2\" tipWord=\"欢迎来到服务区\" action=\"hand\"/></config>");
		// Destinations: 门口 has its own start and end phrases, while 柜台 has no endword, so its
		// arrival speaks the default phrase.
		write("/storage/sdcard0/leotech/nav/NavBrand.xml", "<config><门口 x=\"1.5\" y=\"2.5\" z=\"0.5\" navword=\"我们去门口\" "
				+ "endword=\"门口到了\" navEndAction=\"hand\"/><柜台 x=\"3\" y=\"4\" z=\"0\" navword=\"去柜台\"/></config>");
		// Loads the written files before LeoNav is created.
		FileUtils.xmlget();
		LeoRobot.init(app, events);
		LeoSpeech.init(app, new Processor());
		idle();
		nav = LeoNav.createInstance(app);
		// Points LeoNav's static context at this test's application, since each test runs in a
		// fresh process.
		ReflectionHelpers.setStaticField(LeoNav.class, "mContext", app);
		// Only the first setUp starts the base, after LeoNav is already trying to connect.
		// Connection therefore depends on LeoNav retrying, and each registration frame gets up to
		// 10 s.
		if (base == null) {
			Thread.sleep(500);
			base = new NavBase(MAC);
			for (int i = 0; i < 2; i++) {
				registration.add(base.nextFrame(10000));
			}
		}
	}

	@After
	public void tearDown() {
		LeoSpeech.release();
		idle();
	}

	@Test
	public void createInstanceConnectsRetryingAndRegistersAsAClient() throws Exception {
		// A value of 0 selects the TCP base; the serial test switches it to 1.
		assertEquals(0, LeoRobot.boxcommuncation);
		assertEquals("register_client", registration.get(0).getString("message_type"));
		assertEquals(3, registration.get(0).getInt("client_type"));
		assertEquals("get_all_robot_info", registration.get(1).getString("message_type"));
		assertTrue(LeoNav.Socketlive);

		// A forward step is sent as vx 0.4 with the robot's MAC.
		nav.Leocmd_go_moveup(LeoNav.outputStream);
		JSONObject move = base.nextFrame(3000);
		assertEquals(MAC, move.getString("robot_mac_address"));
		assertEquals(0.4, move.getDouble("vx"), 1e-9);

		// The MAC read from LeoMac.xml is kept in Commands.need.
		write("/mnt/sdcard/LeoMac.xml", "<robot><mac>" + MAC + "</mac></robot>");
		FileUtils.xmlgetString("mac");
		assertEquals(MAC, Commands.need);
	}

	@Test
	public void turnsCancelsAndFacingGoAsFramesAndAFailedWriteMarksTheServerClosed() throws Exception {
		nav.Leocmd_go_turnright(LeoNav.outputStream, 1.0f);
		// Turning right by 1.0 is sent as a negative vtheta of -1.0.
		assertEquals(-1.0, base.nextFrame(3000).getDouble("vtheta"), 1e-6);
		nav.Leocmd_go_cancel(LeoNav.outputStream);
		assertEquals("cancel_goal", base.nextFrame(3000).getString("message_type"));

		// The pose is reported at the origin with yaw 0, and the sleep lets the reader store it.
		// Facing (1,1) then needs atan2(1,1) = π/4.
		base.send("{\"message_type\":\"report_pos_vel_status\",\"pose\":{\"x\":0,\"y\":0,\"yaw\":0}}");
		Thread.sleep(500);
		nav.Leocmd_go_face_target(1f, 1f, LeoNav.outputStream);
		assertEquals(Math.PI / 4, base.nextFrame(3000).getDouble("vtheta"), 1e-6);

		// A stream whose every write throws; the failed move must set isServerClose, which is
		// reset for later tests.
		nav.Leocmd_go_moveup(new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("base gone");
			}
		});
		assertTrue(LeoNav.isServerClose);
		LeoNav.isServerClose = false;
	}

	@Test
	public void navigationToADestinationSpeaksArrivesAndReachesTheListener() throws Exception {
		// doNav re-registers and then sends command_goal. Its x, y and yaw come from 门口's x, y and
		// z: 1.5, 2.5, 0.5.
		new NavUtil(app).doNav("门口", events);
		assertEquals("register_client", base.nextFrame(3000).getString("message_type"));
		JSONObject goal = base.nextFrame(3000);
		assertEquals("command_goal", goal.getString("message_type"));
		assertEquals(Arrays.asList(1.5, 2.5, 0.5), Arrays.asList(goal.getDouble("x"), goal.getDouble("y"), goal.getDouble("yaw")));
		assertEquals(MAC, goal.getString("robot_mac_address"));
		idle();
		assertEquals("我们去门口", SpeechServiceUtil.lastSpoken());

		// move_status 2 counts as arrival; the listener hears "reached 门口" and the endword is
		// spoken.
		base.send("{\"message_type\":\"report_move_status\",\"move_status\":2}");
		await(() -> "reached 门口".equals(poll()));
		assertEquals("门口到了", SpeechServiceUtil.lastSpoken());

		// The two frames are the re-register and the goal.
		new NavUtil(app).doNav("柜台", events);
		base.nextFrame(3000);
		base.nextFrame(3000);
		idle();
		base.send("{\"message_type\":\"report_move_status\",\"move_status\":2}");
		await(() -> "reached 柜台".equals(poll()));
		assertEquals("达到目的地", SpeechServiceUtil.lastSpoken());
	}

	@Test
	public void anOversizedRecordIsSearchedForTheArrival() throws Exception {
		new NavUtil(app).doNav("柜台", events);
		base.nextFrame(3000);
		base.nextFrame(3000);
		StringBuilder pad = new StringBuilder();
		// Padding pushes the record past maxofboxrecord, yet the arrival inside it must still be
		// found.
		while (pad.length() < LeoNav.maxofboxrecord) {
			pad.append("0123456789");
		}
		base.send("{\"message_type\": \"report_move_status\", \"move_status\": 2, \"path\": \"" + pad + "\"}");
		await(() -> "reached 柜台".equals(poll()));

		new NavUtil(app).doNav("柜台", events);
		base.nextFrame(3000);
		base.nextFrame(3000);
		// While Nowreplenish is set, a basic status report is taken as arrival and clears the
		// flag.
		LeoNav.Nowreplenish = true;
		base.send("{\"message_type\":\"report_basic_status\"}");
		await(() -> "reached 柜台".equals(poll()));
		assertFalse(LeoNav.Nowreplenish);
	}

	@Test
	public void navUtilUsesTheSerialBaseSpeaksAnEmptyListAndFaces() throws Exception {
		TtyBridge.install();
		SimpleCommand.initSocket();
		// boxcommuncation 1 sends the goal over the serial bridge instead of TCP. It is set back
		// to 0 straight after doNav so later calls use TCP.
		TtyBridge.nextWrite("ttysocket" + LeoRobot.boxserial, 0);
		LeoRobot.boxcommuncation = 1;
		new NavUtil(app).doNav("门口", null);
		LeoRobot.boxcommuncation = 0;
		byte[] frame = TtyBridge.nextWrite("ttysocket" + LeoRobot.boxserial, 3000);
		// Only the first four bytes of the serial frame are compared.
		assertArrayEquals(new byte[] { (byte) 0xaa, 0x55, 0x0d, 0x0c }, Arrays.copyOf(frame, 4));

		// Facing goes over TCP as a "move" frame and speaks the facing phrase.
		new NavUtil(app).doFace("柜台", null);
		JSONObject face = base.nextFrame(3000);
		assertEquals("move", face.getString("message_type"));
		await(() -> "我面对的方向就是".equals(SpeechServiceUtil.lastSpoken()));

		// With no destinations configured, doNav speaks the not-configured message.
		write("/storage/sdcard0/leotech/nav/NavBrand.xml", "<config/>");
		new NavUtil(app).doNav("门口", null);
		idle();
		assertEquals("没有设置导航信息", SpeechServiceUtil.lastSpoken());
		SimpleCommand.uninitSocket();
	}

	@Test
	public void roamingSendsItsPointsAndOnEachArrivalAnotherGoal() throws Exception {
		// Roaming sends the five settings points; the third is x 3.0, taken from <third>.
		nav.Leocmd_go_start_roving();
		JSONObject roam = base.nextFrame(3000);
		assertEquals("start_roaming", roam.getString("message_type"));
		JSONArray points = roam.getJSONArray("roaming_info");
		assertEquals(5, points.length());
		assertEquals(3.0, points.getJSONObject(2).getDouble("x"), 1e-9);

		Thread.sleep(2500);
		base.send("{\"message_type\":\"report_move_status\",\"move_status\":2}");
		JSONObject first = base.nextFrame(3000);
		assertEquals("command_goal", first.getString("message_type"));
		// Rewrites the settings with pattern 2 and calls the listener directly with CLOSE_WRITE,
		// so Commands.pattern reloads to "2". The next arrival must then yield a goal at a
		// different x.
		write(SETTINGS, settings("2"));
		new ConfigureListener(WATCHED).onEvent(FileObserver.CLOSE_WRITE, "NavSetting.xml");
		assertEquals("2", Commands.pattern);
		base.send("{\"message_type\":\"report_move_status\",\"move_status\":2}");
		JSONObject second = base.nextFrame(3000);
		assertEquals("command_goal", second.getString("message_type"));
		assertNotEquals(first.getDouble("x"), second.getDouble("x"), 1e-9);

		// Stopping roaming cancels the current goal.
		nav.Leocmd_go_stop_roving(LeoNav.outputStream);
		assertEquals("cancel_goal", base.nextFrame(3000).getString("message_type"));
	}

	@Test
	public void reportsAnnounceAreasAndLocalisation() throws Exception {
		// The pose is 0.54 from 服务区's centre, inside its radius 2. It is also within 大厅's radius
		// 5, yet the broadcast must name 服务区.
		base.send("{\"message_type\":\"report_pos_vel_status\",\"pose\":{\"x\":10.5,\"y\":10.2,\"yaw\":0}}");
		await(() -> broadcast("nav.go.where") != null);
		assertEquals("服务区", broadcast("nav.go.where").getStringExtra("LOC"));
		await(() -> "欢迎来到服务区".equals(SpeechServiceUtil.lastSpoken()));
		// A second pose in the same area must not broadcast again, so the count stays at 1.
		base.send("{\"message_type\":\"report_pos_vel_status\",\"pose\":{\"x\":10.4,\"y\":10.2,\"yaw\":0}}");
		Thread.sleep(500);
		assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(intent -> "nav.go.where".equals(intent.getAction())).count());

		// loc_status 1 and 0 each speak their own phrase.
		base.send("{\"message_type\":\"report_loc_status\",\"loc_status\":1}");
		await(() -> "没定上位".equals(SpeechServiceUtil.lastSpoken()));
		base.send("{\"message_type\":\"report_loc_status\",\"loc_status\":0}");
		await(() -> "定位".equals(SpeechServiceUtil.lastSpoken()));

		// A loc_status of 2 for this MAC in all_robot_info broadcasts nav.error.builted with the
		// failure text.
		base.send("{\"message_type\":\"all_robot_info\",\"all_robot_info\":[{\"mac_address\":\"" + MAC
				+ "\",\"status\":{\"loc_status\":2}}]}");
		await(() -> broadcast("nav.error.builted") != null);
		assertEquals("定位不成功", broadcast("nav.error.builted").getStringExtra("TEXT"));
	}

	@Test
	public void aShortHeaderWaitsAndARecordSplitAcrossReadsIsJoined() throws Exception {
		LeoSpeech.speak("开始", null);
		idle();
		// The frame is delivered in three pieces: a two-byte partial header, then bytes up to 20,
		// then the rest. A timed await must return false after each of the first two, so nothing
		// is handled until the record is complete.
		byte[] frame = NavBase.frame("{\"message_type\":\"report_loc_status\",\"loc_status\":1}");
		base.sendBytes(Arrays.copyOfRange(frame, 0, 2));
		assertFalse(Host.await(() -> !"开始".equals(SpeechServiceUtil.lastSpoken()), 500));
		base.sendBytes(Arrays.copyOfRange(frame, 2, 20));
		assertFalse(Host.await(() -> !"开始".equals(SpeechServiceUtil.lastSpoken()), 500));
		base.sendBytes(Arrays.copyOfRange(frame, 20, frame.length));
		await(() -> "没定上位".equals(SpeechServiceUtil.lastSpoken()));
	}

	@Test
	public void moveCommandsFromTheControllerDriveTheBase() throws Exception {
		// The move handler runs its work on the main looper, so the frame is awaited while idling.
		new MoveCmdHandler(app).handle(new Letter(LetterType.Move, "forward"));
		assertEquals(0.4, nextFrameWhileIdling().getDouble("vx"), 1e-9);
		assertEquals("向前一步走", SpeechServiceUtil.lastSpoken());

		new MoveCmdHandler(app).handle(new Letter(LetterType.Move, "stop"));
		JSONObject stop = nextFrameWhileIdling();
		// Stop is sent as zero vx and zero vtheta.
		assertEquals(Arrays.asList(0.0, 0.0), Arrays.asList(stop.getDouble("vx"), stop.getDouble("vtheta")));
	}

	/** The next frame at the base, running the app's main looper while waiting for it. */
	private static JSONObject nextFrameWhileIdling() throws InterruptedException {
		// Up to 100 rounds of 50 ms looper time plus a 20 ms wait, about 7 s, then null.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			JSONObject frame = base.nextFrame(20);
			if (frame != null) {
				return frame;
			}
		}
		return null;
	}

	/**
	 * Non-blocking poll of robot events; an interrupt counts as no event.
	 */
	private String poll() {
		try {
			return events.poll(0);
		} catch (InterruptedException e) {
			return null;
		}
	}

	/**
	 * Returns the first broadcast with this action, or null.
	 */
	private Intent broadcast(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	/**
	 * Settings with five roaming points at x 1 to 5 and y 1.0; only the pattern varies.
	 */
	private static String settings(String pattern) {
		return "<robot><mac_address>11:22:33:44:55:66</mac_address><ip_address>127.0.0.1</ip_address>"
				+ "<number>5</number><pattern>" + pattern + "</pattern><first>1.0,1.0,0.0</first><second>2.0,1.0,0.0</second>"
				+ "<third>3.0,1.0,0.0</third><fourth>4.0,1.0,0.0</fourth><fivth>5.0,1.0,0.0</fivth>"
				+ "<rovingfrom>0,0,0</rovingfrom><rovingto>1,1,0</rovingto><com>0</com></robot>";
	}
}
