/*
 * Tests the control-board commands end to end. Each command called on LeoRobot or
 * BackPackageProcessor is read back from SerialBoard as a frame, and frames fed into SerialBoard
 * reach RobotEvents as strings. setUp opens the board port and resets the static version, rest and
 * in-action flags before init. tearDown detaches the listener so a later test's replies do not
 * land in this queue. Expected frames are built with PackageUtils.pack, so each expectation names
 * only the payload, the middle argument and the type.
 */
package com.leo.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.leo.api.abstracts.IRobotListener;
import com.leo.api.processor.MessageType;
import com.leo.api.serialport.BackPackageProcessor;
import com.leo.api.serialport.PackageType;
import com.leo.api.serialport.PackageUtils;
import com.leo.api.version.VersionManager;
import com.leo.stubs.SerialBoard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The control board jobs, the board played by SerialBoard. */
@RunWith(RobolectricTestRunner.class)
public class LeoRobotTest {

	private final RobotEvents events = new RobotEvents();

	@Before
	public void setUp() {
		SerialBoard.install("/dev/ttyHSL1");
		VersionManager.setVersion(0);
		MessageType.rest = false;
		LeoRobot.setInAction(false);
		LeoRobot.init(RuntimeEnvironment.getApplication(), events);
	}

	@After
	public void tearDown() {
		BackPackageProcessor.createInstance().removeRobotListener(events);
	}

	@Test
	public void initOpensTheBoardPortAndListensToIt() throws Exception {
		assertEquals("/dev/ttyHSL1", SerialBoard.openedPort());
		SerialBoard.feed(board(PackageType.SensorBack, 0x01, 0x01, 0x00));
		assertEquals("touch", events.next());
	}

	@Test
	public void doActionSendsTheActionNameAndResendsOnceWithoutReply() throws Exception {
		// "0" is not sent at all; a real name goes out as its file name, the name plus .act,
		// zero-padded to 16 bytes.
		LeoRobot.doAction("0");
		assertNull(SerialBoard.nextWrite(400));

		LeoRobot.doAction("wave");
		byte[] frame = PackageUtils.pack(new int[] { 'w', 'a', 'v', 'e', '.', 'a', 'c', 't', 0, 0, 0, 0, 0, 0, 0, 0 }, 1, 0x04);
		assertArrayEquals(frame, SerialBoard.nextWrite(1000));
		// With no reply from the board the frame goes out exactly twice and then stops, and the
		// robot counts as in action.
		assertArrayEquals(frame, SerialBoard.nextWrite(1000));
		assertNull(SerialBoard.nextWrite(700));
		assertTrue(LeoRobot.isInAction());

		LeoRobot.doAction("wave");
		// A new action replaces the pending resend: wave goes out once, then hand gets its own
		// send and single resend.
		assertArrayEquals(frame, SerialBoard.nextWrite(1000));
		LeoRobot.doAction("hand");
		byte[] hand = PackageUtils.pack(new int[] { 'h', 'a', 'n', 'd', '.', 'a', 'c', 't', 0, 0, 0, 0, 0, 0, 0, 0 }, 1, 0x04);
		assertArrayEquals(hand, SerialBoard.nextWrite(1000));
		assertArrayEquals(hand, SerialBoard.nextWrite(1000));
		assertNull(SerialBoard.nextWrite(700));
	}

	@Test
	public void aNewEyeAnimationStopsTheOneBeforeEvenIfItHasNotRunYet() throws Exception {
		LeoRobot.doEyesDizzy();
		Thread dizzy = ReflectionHelpers.getStaticField(LeoRobot.EyeLightThread.class, "mInstance");
		LeoRobot.doEyesBlink();
		dizzy.join(1000);
		assertFalse(dizzy.isAlive());
	}

	@Test
	public void doActionIsNotResentOnceTheBoardAnswers() throws Exception {
		LeoRobot.doAction("wave");
		// A RunActionBack naming wave.act with code 0 counts as the answer, so the one frame is
		// not repeated.
		SerialBoard.feed(runActionBack("wave.act", 0));
		assertNotNull(SerialBoard.nextWrite(1000));
		assertNull(SerialBoard.nextWrite(700));
	}

	@Test
	public void resetGoesOutOnlyWhileRestingOrInActionAndSleepSetsRest() throws Exception {
		LeoRobot.doReset();
		assertNull(SerialBoard.nextWrite(300));

		LeoRobot.setInAction(true);
		LeoRobot.doReset();
		assertArrayEquals(PackageUtils.pack(new int[] { 0, 2 }, 0, 0x08), boardGot());

		final boolean[] slept = new boolean[1];
		LeoRobot.setRobotSleepListener(() -> slept[0] = true);
		// doSleep sets MessageType.rest, calls the registered sleep listener and sends payload 0,
		// 8.
		LeoRobot.doSleep();
		LeoRobot.removeRobotSleepListener();
		assertTrue(MessageType.rest && slept[0]);
		assertArrayEquals(PackageUtils.pack(new int[] { 0, 8 }, 0, 0x08), boardGot());
	}

	@Test
	public void gearsTurnWithTwoByteAnglesAndTimes() throws Exception {
		LeoRobot.turnGear(3, 300, 1000);
		// Angles and times go out high byte first: 300 is 0x01 0x2C and 1000 is 0x03 0xE8.
		assertArrayEquals(PackageUtils.pack(new int[] { 3, 0x01, 0x2C, 0x03, 0xE8 }, 1, 0x09), boardGot());

		LeoRobot.turnGears(new int[] { 90, 300 }, 500);
		// With several gears each angle takes two bytes, 90 as 0, 90, and the shared time follows,
		// 500 as 0x01 0xF4.
		assertArrayEquals(PackageUtils.pack(new int[] { 0, 90, 0x01, 0x2C, 0x01, 0xF4 }, 1, 0x0a), boardGot());
	}

	@Test
	public void headTurnsToAnAngle() throws Exception {
		LeoRobot.turnHead(45);
		// The last two bytes, 1 and 244, are 500 split into high and low byte; turnRight sends
		// angle 120 with 1 as the middle argument.
		assertArrayEquals(PackageUtils.pack(new int[] { 0, 45, 1, 244 }, 0, 0x0f), boardGot());

		LeoRobot.turnRight();
		assertArrayEquals(PackageUtils.pack(new int[] { 0, 120, 1, 244 }, 1, 0x0f), boardGot());
	}

	@Test
	public void versionOneBoardDrivesTheLightsWithLedFrames() throws Exception {
		// On a version 1 board the lights use type 0x07 frames: 0x15 for the mouth, 0x12 for the
		// eyes, and the second byte picks 0 off, 1 on, 2 blink or 3 dizzy.
		VersionManager.setVersion(1);
		LeoRobot.doMouthOn();
		assertArrayEquals(PackageUtils.pack(new int[] { 0x15, 1, 0, 0, 0 }, 0, 0x07), boardGot());
		LeoRobot.doEyesOff();
		assertArrayEquals(PackageUtils.pack(new int[] { 0x12, 0, 0, 0, 0 }, 0, 0x07), boardGot());
		LeoRobot.doEyesBlink();
		assertArrayEquals(PackageUtils.pack(new int[] { 0x12, 2, 0, 0, 0 }, 0, 0x07), boardGot());
		LeoRobot.doEyesDizzy();
		assertArrayEquals(PackageUtils.pack(new int[] { 0x12, 3, 0, 0, 0 }, 0, 0x07), boardGot());
	}

	@Test
	public void boardStateRepliesReachTheListener() throws Exception {
		LeoRobot.inquireBoardState();
		assertArrayEquals(PackageUtils.pack(new int[] { 0 }, 1, 0x03), SerialBoard.nextWrite(1000));

		// One SensorBack frame can carry several three-byte entries, reported in order; the entry
		// 0x03, 0x01, 57 also sets the stored battery level.
		SerialBoard.feed(board(PackageType.SensorBack, 0x01, 0x01, 0x00, 0x03, 0x01, 57, 0x06, 0x01, 0x00));
		assertEquals("touch", events.next());
		assertEquals("elect 57", events.next());
		assertEquals("action stop", events.next());
		assertEquals(57, LeoRobot.get_battery_level());
	}

	@Test
	public void wifiInfoReplyGivesTheVersionAndTheNetwork() throws Exception {
		LeoRobot.inquireWifiInfo();
		assertArrayEquals(PackageUtils.pack(null, 1, 0x0e), SerialBoard.nextWrite(1000));

		// The 42-byte reply holds the version at 0, the network name at 8, the password at 24 and
		// two ASCII digits at 40, so "03" becomes grade 3; the version is reported twice.
		int[] data = new int[42];
		put(data, 0, "v1.0.2");
		put(data, 8, "robotnet");
		put(data, 24, "secret12");
		put(data, 40, "03");
		SerialBoard.feed(board(PackageType.WifiInfoBack, data));
		assertEquals("version v1.0.2", events.next());
		assertEquals("version v1.0.2", events.next());
		assertEquals("wifi robotnet secret12 3", events.next());
	}

	@Test
	public void framesAreCutOutOfTheByteStream() throws Exception {
		byte[] touch = board(PackageType.SensorBack, 0x01, 0x01, 0x00);
		byte[] badSum = touch.clone();
		// badSum changes the second-to-last byte and noEnd zeroes the last, so neither frame
		// passes the frame checks and nothing is delivered.
		badSum[badSum.length - 2]++;
		byte[] noEnd = touch.clone();
		noEnd[noEnd.length - 1] = 0;
		SerialBoard.feed(badSum);
		SerialBoard.feed(noEnd);
		assertNull(events.poll(700));

		// A frame split after four bytes is held until the rest arrives 300 ms later.
		SerialBoard.feed(Arrays.copyOfRange(touch, 0, 4));
		Thread.sleep(300);
		SerialBoard.feed(Arrays.copyOfRange(touch, 4, touch.length));
		assertEquals("touch", events.next());

		// One whole frame plus all but the last byte of a second: the first is delivered at once
		// and the second once its last byte is fed.
		byte[] oneAndAlmostTwo = Arrays.copyOf(touch, 2 * touch.length - 1);
		System.arraycopy(touch, 0, oneAndAlmostTwo, touch.length, touch.length - 1);
		SerialBoard.feed(oneAndAlmostTwo);
		assertEquals("touch", events.next());
		Thread.sleep(300);
		SerialBoard.feed(Arrays.copyOfRange(touch, touch.length - 1, touch.length));
		assertEquals("touch", events.next());
	}

	@Test
	public void actionFilesAreSentLineByLineOnTheBoardsAcks() throws Exception {
		actionFile("wave.act", "act(90,90,0,0,300,500)\nact(60,90,0,0,300,500)\n");
		actionFile("hand.act", "act(30,0,0,0,300,200)\n");

		// Code 1 starts sending wave.act. The first line frame is type 0x05 with line count 2 at
		// byte 8, index 0 at byte 10, the name at 11 and the line plus CRLF at 27; the hand.act
		// request then waits its turn.
		SerialBoard.feed(runActionBack("wave.act", 1));
		byte[] line0 = SerialBoard.nextWrite(1000);
		assertEquals(0x05, line0[3]);
		assertEquals(2, line0[8]);
		assertEquals(0, line0[10]);
		assertEquals("wave.act", new String(line0, 11, 8, "utf-8"));
		assertEquals("act(90,90,0,0,300,500)\r\n", new String(line0, 27, 24, "utf-8"));

		SerialBoard.feed(runActionBack("hand.act", 1));
		assertNull(SerialBoard.nextWrite(500));
		// Ack status 1 resends the same line and status 0 moves on; later lines carry the index at
		// byte 10 and the text from byte 11, without the name.
		SerialBoard.feed(ack(PackageType.ActionFileBack, 1));
		assertArrayEquals(line0, SerialBoard.nextWrite(1000));
		SerialBoard.feed(ack(PackageType.ActionFileBack, 0));
		byte[] line1 = SerialBoard.nextWrite(1000);
		assertEquals(1, line1[10]);
		assertEquals("act(60,90,0,0,300,500)\r\n", new String(line1, 11, 24, "utf-8"));
		// Acking the last line starts the queued hand.act.
		SerialBoard.feed(ack(PackageType.ActionFileBack, 0));
		byte[] next = SerialBoard.nextWrite(1000);
		assertEquals("hand.act", new String(next, 11, 8, "utf-8"));
	}

	@Test
	public void firmwareGoesOutIn128ByteFramesOfTheNewestVersion() throws Exception {
		File dir = new File(PackageUtils.PATH_DIY_ACTION);
		dir.mkdirs();
		for (File old : dir.listFiles((d, name) -> name.endsWith(".bin"))) {
			old.delete();
		}
		byte[] firmware = new byte[200];
		for (int i = 0; i < firmware.length; i++) {
			firmware[i] = (byte) i;
		}
		// Versions compare as numbers, so 10 beats 9 though "9" sorts after "10" as text; older
		// .bin files were deleted so only these three count.
		write(new File(dir, "update_file_5.bin"), new byte[10]);
		write(new File(dir, "update_file_10.bin"), firmware);
		write(new File(dir, "update_file_9.bin"), new byte[10]);

		BackPackageProcessor processor = BackPackageProcessor.createInstance();
		assertEquals("10", processor.getNewVersion());
		// For this 200-byte file the first frame is type 0x06 with 2 at byte 6, index 0 at byte 8
		// and 128 payload bytes from byte 9.
		processor.sendVersionFile("10");
		byte[] first = SerialBoard.nextWrite(1000);
		assertEquals(0x06, first[3]);
		assertEquals(2, first[6]);
		assertEquals(0, first[8]);
		assertArrayEquals(Arrays.copyOfRange(firmware, 0, 128), Arrays.copyOfRange(first, 9, 137));

		SerialBoard.feed(ack(PackageType.ActionControFileBack, 0));
		// Each ack with status 0 sends the next part; the last part carries the remaining 72 bytes
		// and its ack ends the transfer.
		byte[] second = SerialBoard.nextWrite(1000);
		assertEquals(1, second[8]);
		assertArrayEquals(Arrays.copyOfRange(firmware, 128, 200), Arrays.copyOfRange(second, 9, 81));
		SerialBoard.feed(ack(PackageType.ActionControFileBack, 0));
		assertNull(SerialBoard.nextWrite(500));
	}

	/**
	 * The next frame the board got. A command sent while the previous one is still finishing its
	 * write is skipped by AlphaSerialThread, so the next command waits a moment.
	 */
	private static byte[] boardGot() throws InterruptedException {
		byte[] frame = SerialBoard.nextWrite(1000);
		Thread.sleep(50);
		return frame;
	}

	private static byte[] board(PackageType type, int... data) {
		return PackageUtils.pack(data, 0, type.getValue());
	}

	private static byte[] runActionBack(String fileName, int fileCode) {
		// Sixteen bytes of zero-padded file name, then the file code.
		int[] data = new int[17];
		put(data, 0, fileName);
		data[16] = fileCode;
		return board(PackageType.RunActionBack, data);
	}

	private static byte[] ack(PackageType type, int status) {
		// Five data bytes with the status last; the first four stay 0.
		return board(type, 0, 0, 0, 0, status);
	}

	private static void put(int[] data, int at, String text) {
		// Each char goes in as its code; slots past the text stay 0 as padding.
		for (int i = 0; i < text.length(); i++) {
			data[at + i] = text.charAt(i);
		}
	}

	private static void actionFile(String name, String text) throws IOException {
		File dir = new File(PackageUtils.PATH_DIY_ACTION);
		dir.mkdirs();
		write(new File(dir, name), text.getBytes("utf-8"));
	}

	private static void write(File file, byte[] bytes) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
	}

	/** The app's listener, recording what the robot reports. */
	public static class RobotEvents implements IRobotListener {
		/**
		 * Filled by the listener callbacks and drained by the test thread through a blocking poll.
		 */
		private final LinkedBlockingQueue<String> mEvents = new LinkedBlockingQueue<String>();

		public String next() throws InterruptedException {
			// Waits up to two seconds and returns null if nothing arrives.
			return poll(2000);
		}

		public String poll(long timeoutMs) throws InterruptedException {
			return mEvents.poll(timeoutMs, TimeUnit.MILLISECONDS);
		}

		@Override
		public void onTouch() {
			mEvents.add("touch");
		}

		@Override
		public void getElect(int elect) {
			mEvents.add("elect " + elect);
		}

		@Override
		public void onActionStop() {
			mEvents.add("action stop");
		}

		@Override
		public void getWifiInfo(String status, String addr, int grade) {
			mEvents.add("wifi " + status + " " + addr + " " + grade);
		}

		@Override
		public void getBoardVersion(String version) {
			// Trimmed so the zero padding of the fixed version field drops off.
			mEvents.add("version " + version.trim());
		}

		@Override
		public void onReached(String name) {
			mEvents.add("reached " + name);
		}

		@Override
		public void onPlayVideo(Uri uri) {
			mEvents.add("video " + uri);
		}
	}
}
