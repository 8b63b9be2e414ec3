/*
 * Drives SimpleCommand, SocketThread and EyeThread against TtyBridge, which records each write per
 * ttysocket port, and checks the exact bytes each command sends and which port receives them.
 * setUp writes engine.cfg and installs the bridge before initSocket, so the ports connect and the
 * config is parsed before any test runs. Most servo, head, light and printer frames go to port 1;
 * the PC card goes to port 2, the microphone to port 0, and the wheeled base to
 * LeoRobot.boxserial. The chk helper recomputes the servo-style checksum, so expected frames are
 * built rather than hand-summed.
 */
package com.leo.api.socket;

import static com.leo.api.Host.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.leo.api.LeoRobot;
import com.leo.api.LeoRobotTest.RobotEvents;
import com.leo.api.cagome.bean.QueueInfo;
import com.leo.api.cagome.printer.Printer;
import com.leo.api.serialport.PackageUtils;
import com.leo.stubs.SerialBoard;
import com.leo.stubs.TtyBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** Servos, lights, printer and the serial base over the tty bridge, played by TtyBridge. */
@RunWith(RobolectricTestRunner.class)
public class SimpleCommandTest {

	/**
	 * Each rangeNN line is applied as min,max,offset for that servo: with range01, an angle of 100
	 * is sent as 95 and an angle of 1 is raised to 10; with range02, 200 is lowered to 170.
	 */
	private static final String CONFIG = "engine_sum=8\nrange01=10,170,-5\nrange02=10,170,0\nrange08=30,150,0\n"
			+ "head_id=8\nhead_middle_angle=95\nbaudrate=19200\nwelcome=欢迎光临\nbluetooth=00:11:22:33:44:55\n"
			+ "robotalias=robot1\ntopic=topic1\ncontrolleralias=pad1\nchannel=room1\n";

	/**
	 * Records listener callbacks so that next and poll can wait for strings such as "action stop".
	 */
	private final RobotEvents events = new RobotEvents();

	@Before
	public void setUp() throws IOException {
		// The config must exist before initSocket, which reads it.
		write("/mnt/sdcard/leotech/srcaction/engine.cfg", CONFIG);
		TtyBridge.install();
		// Tests here set low_battery, and it is static, so every test starts with it cleared.
		LeoRobot.low_battery = false;
		SimpleCommand.initSocket();
	}

	@After
	public void tearDown() {
		// The blink loop is stopped before the sockets close, so it is not left writing to a
		// closed port.
		SimpleCommand.stopEyesBlink();
		SimpleCommand.uninitSocket();
	}

	@Test
	public void initSocketReadsTheConfigAndConfiguresEachPort() throws Exception {
		// Ports 0, 2 and 3 get the default rate followed by a newline, while port 1 gets the
		// config baudrate with no newline.
		assertEquals("ConfigSubSerialPort: 115200\n", text(TtyBridge.nextWrite("ttysocket0", 0)));
		assertEquals("ConfigSubSerialPort: 19200", text(TtyBridge.nextWrite("ttysocket1", 0)));
		assertEquals("ConfigSubSerialPort: 115200\n", text(TtyBridge.nextWrite("ttysocket2", 0)));
		assertEquals("ConfigSubSerialPort: 115200\n", text(TtyBridge.nextWrite("ttysocket3", 0)));
		// Port 4 is connected but configured with nothing.
		assertNull(TtyBridge.nextWrite("ttysocket4", 0));
		assertEquals(1, TtyBridge.connections("ttysocket4"));
		assertEquals(Arrays.asList(8, 8, 95, "欢迎光临", "00:11:22:33:44:55", "robot1", "topic1", "pad1", "room1"),
				Arrays.asList(SocketThread.engine_sum, SocketThread.head_id, SocketThread.head_middle_angle, SocketThread.welcome,
						SocketThread.bluetooth, SocketThread.robotalias, SocketThread.topic, SocketThread.controlleralias,
						SocketThread.channel));

		// Closing the sockets must drop port 1's connection count to zero.
		SimpleCommand.uninitSocket();
		assertEquals(0, TtyBridge.connections("ttysocket1"));
	}

	@Test
	public void doActionPlaysTheActionFileAndTellsTheListener() throws Exception {
		// Discards the configuration writes from setUp, so the next write seen is this test's own.
		drain();
		// The board and LeoRobot are set up so the board frame sent at the end of the action can
		// be observed.
		SerialBoard.install();
		LeoRobot.init(RuntimeEnvironment.getApplication(), events);
		write(PackageUtils.PATH_DIY_ACTION + "wave.act", "act(100,0,3,0,0,300,50)\nact(0,0,0,3,0,300,50)\n");
		SimpleCommand.doAction(RuntimeEnvironment.getApplication(), "wave", events);

		// The servo 1 angle 100 plus offset -5 gives 0x5f, and 0x2c,1 is 300 in little-endian
		// order. The checksum is ~(1+6+8+95+0+44+1) = ~0x9B = 0x64.
		assertArrayEquals(bytes(0xff, 0xff, 1, 6, 8, 0x5f, 0, 0x2c, 1, 0x64), TtyBridge.nextWrite("ttysocket1", 1000));
		// Only the servo id byte of the second frame is checked.
		assertEquals(3, TtyBridge.nextWrite("ttysocket1", 1000)[2]);
		assertTrue(SimpleCommand.inAction());
		// The expected frame is built with pack rather than written out, so its checksum is not
		// hardcoded.
		assertArrayEquals(PackageUtils.pack(new int[] { 0, 60, 1, 244 }, 0, 0x0f), SerialBoard.nextWrite(1000));
		assertEquals("action stop", events.next());
		assertFalse(SimpleCommand.inAction());
		// After the stop event, no further frame is waiting on port 1.
		assertNull(TtyBridge.nextWrite("ttysocket1", 0));
	}

	@Test
	public void servoAnglesAreOffsetAndClampedAndOnlyActLinesPlay() throws Exception {
		drain();
		// The comment line and the stop(...) line must produce no frames.
		write(PackageUtils.PATH_DIY_ACTION + "rules.act", "# 注释\nact(1,200,0,0,0,300,0)\nstop(90,90)\n");
		SimpleCommand.doAction(null, "rules", events);
		// Servo 1 angle 1 is raised to the range minimum of 10.
		assertArrayEquals(bytes(0xff, 0xff, 1, 6, 8, 10, 0, 0x2c, 1, chk(1, 6, 8, 10, 0, 0x2c, 1)), TtyBridge.nextWrite("ttysocket1", 1000));
		// Servo 2 angle 200 is lowered to 170 (0xaa). chk sums signed bytes, so 0xaa counts as
		// -86: 2+6+8-86+0+44+1 = -25, and ~(-25) = 24 = 0x18, which is the same low byte an
		// unsigned sum gives.
		assertArrayEquals(bytes(0xff, 0xff, 2, 6, 8, 0xaa, 0, 0x2c, 1, 0x18), TtyBridge.nextWrite("ttysocket1", 1000));
		assertEquals("action stop", events.next());
		assertNull(TtyBridge.nextWrite("ttysocket1", 0));
	}

	@Test
	public void lowBatterySkipsActionsAndStopActionPlaysDefault() throws Exception {
		drain();
		// Thirty lines of one second each keep the action running long enough to be stopped
		// partway.
		write(PackageUtils.PATH_DIY_ACTION + "long.act", repeat("act(90,0,0,0,0,300,1000)\n", 30));
		write(PackageUtils.PATH_DIY_ACTION + "default.act", "act(0,90,0,0,0,300,1500)\n");
		LeoRobot.low_battery = true;
		SimpleCommand.doAction(null, "long", events);
		// With low battery set, doAction sends no frame and fires no event.
		assertNull(TtyBridge.nextWrite("ttysocket1", 300));
		assertNull(events.poll(0));

		LeoRobot.low_battery = false;
		SimpleCommand.doAction(null, "long", events);
		assertEquals(1, TtyBridge.nextWrite("ttysocket1", 1000)[2]);
		// stopAction fires "action stop" and then plays default.act, which moves servo 2.
		SimpleCommand.stopAction();
		assertEquals("action stop", events.next());
		byte[] frame;
		// Frames from long.act already queued for servo 1 are skipped until the first default.act
		// frame appears.
		do {
			frame = TtyBridge.nextWrite("ttysocket1", 1000);
		} while (frame != null && frame[2] == 1);
		assertEquals(2, frame[2]);
		// default.act has a single line, so nothing follows its frame.
		assertNull(TtyBridge.nextWrite("ttysocket1", 1500));

		write("/mnt/sdcard/leotech/srcaction/engine.cfg", "baudrate=19200\nwelcome=你好\n");
		// engine_cfg is cleared so that egine_init applies the new file, which has no range lines.
		SocketThread.engine_cfg = null;
		SocketThread.egine_init();
		// With no range for servo 1, the angle 200 passes through unchanged.
		assertArrayEquals(bytes(0xff, 0xff, 1, 6, 8, 200, 0, 0x2c, 1, chk(1, 6, 8, 200, 0, 0x2c, 1)), SocketThread.formpack(200, 300, 1));
	}

	@Test
	public void headPrintAndTransparentCommandsGoToPortOne() throws Exception {
		drain();
		SimpleCommand.turnHead(60);
		// The checksum follows the same rule: ~(8+7+3+30+65+0+16+0) = ~0x81 = 0x7e.
		assertArrayEquals(bytes(0xff, 0xff, 8, 7, 3, 0x1e, 65, 0, 0x10, 0, 0x7e), TtyBridge.nextWrite("ttysocket1", 0));
		SimpleCommand.resetHead();
		assertArrayEquals(bytes(0xff, 0xff, 8, 4, 3, 0x18, 0, 0xd8), TtyBridge.nextWrite("ttysocket1", 0));
		SimpleCommand.set_off_set_angle(2, 5);
		assertArrayEquals(bytes(0xff, 0xff, 2, 4, 7, 5, 0, 0xed), TtyBridge.nextWrite("ttysocket1", 0));
		SimpleCommand.print((byte) 0x0a);
		// Printer bytes are wrapped with id 0xfd: ~(0xfd+0+3+2+0x0a) has low byte 0xf3.
		assertArrayEquals(bytes(0xff, 0xff, 0xfd, 0, 3, 2, 0x0a, 0xf3), TtyBridge.nextWrite("ttysocket1", 0));
		SimpleCommand.print(new byte[] { 0x41, 0x42 });
		assertArrayEquals(bytes(0xff, 0xff, 0xfd, 0, 4, 2, 0x41, 0x42, 0x79), TtyBridge.nextWrite("ttysocket1", 0));
		// The hex text is sent as raw bytes, with no header or checksum.
		SimpleCommand.tranparent(null, "AA 55 01", null);
		assertArrayEquals(bytes(0xaa, 0x55, 0x01), TtyBridge.nextWrite("ttysocket1", 0));
	}

	@Test
	public void pcCardAndMicrophoneCommandsGoToTheirPorts() throws Exception {
		drain();
		SimpleCommand.writePCserial(new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, TtyBridge.nextWrite("ttysocket2", 0));
		SimpleCommand.sendAMessageToB();
		byte[] message = TtyBridge.nextWrite("ttysocket2", 1000);
		// The card message is padded to a fixed 512 bytes: one command byte, then the 21
		// characters of text.
		assertEquals(512, message.length);
		assertEquals(SimpleCommand.swing_card_command, message[0]);
		assertEquals("please read bank card", new String(message, 1, 21));

		SimpleCommand.xunfei_mic_wakeup();
		// Microphone commands go to port 0, the same port that setUp configured.
		assertEquals("BEAM 0\r\n", text(TtyBridge.nextWrite("ttysocket0", 0)));
		SimpleCommand.open_mic_wakeup();
		assertArrayEquals(SimpleCommand.mic_open, TtyBridge.nextWrite("ttysocket0", 0));
		SimpleCommand.open_filter_echoes();
		assertArrayEquals(SimpleCommand.filter_echoes, TtyBridge.nextWrite("ttysocket0", 0));
	}

	@Test
	public void eyeLightsAndBlinkingUntilStopped() throws Exception {
		drain();
		EyeThread.set_eye_light(true);
		// Light frames use id 0x41. Here the checksum is ~(65+5+6+0+6+13) = ~0x5f = 0xa0.
		assertArrayEquals(bytes(0xff, 0xff, 0x41, 5, 6, 0, 6, 13, 0xa0), TtyBridge.nextWrite("ttysocket1", 0));
		EyeThread.set_mouth_light(1);
		assertArrayEquals(bytes(0xff, 0xff, 0x41, 3, 2, 1, chk(0x41, 3, 2, 1)), TtyBridge.nextWrite("ttysocket1", 0));
		EyeThread.set_eye_rotate(1, 5);
		assertArrayEquals(bytes(0xff, 0xff, 0x41, 6, 3, 1, 1, 5, 0, chk(0x41, 6, 3, 1, 1, 5, 0)), TtyBridge.nextWrite("ttysocket1", 0));
		EyeThread.set_eye_blink(3);
		assertArrayEquals(bytes(0xff, 0xff, 0x41, 6, 3, 2, 0, 3, 0, chk(0x41, 6, 3, 2, 0, 3, 0)), TtyBridge.nextWrite("ttysocket1", 0));
		EyeThread.set_eye_cancel();
		assertArrayEquals(bytes(0xff, 0xff, 0x41, 6, 3, 0, 0, 0, 0, chk(0x41, 6, 3, 0, 0, 0, 0)), TtyBridge.nextWrite("ttysocket1", 0));

		// Blinking alternates the requested colour and off on a background loop. Two full cycles
		// are checked.
		SimpleCommand.doEyesBlink(10, 20, 30);
		for (int i = 0; i < 2; i++) {
			assertArrayEquals(bytes(0xff, 0xff, 0x41, 5, 6, 10, 20, 30, 0x77), TtyBridge.nextWrite("ttysocket1", 1000));
			assertArrayEquals(bytes(0xff, 0xff, 0x41, 5, 6, 0, 0, 0, 0xb3), TtyBridge.nextWrite("ttysocket1", 1000));
		}
		// The sleep lets the loop reach its stop, drain discards writes already made, and the
		// silent 600 ms that follows shows the loop has ended.
		SimpleCommand.stopEyesBlink();
		Thread.sleep(500);
		drain();
		assertNull(TtyBridge.nextWrite("ttysocket1", 600));

		LeoRobot.low_battery = true;
		SimpleCommand.doEyesBlink(10, 20, 30);
		// With low battery set, the requested colour is replaced by 16,16,0, giving a checksum of
		// ~(65+5+6+32) = 0x93.
		assertArrayEquals(bytes(0xff, 0xff, 0x41, 5, 6, 16, 16, 0, 0x93), TtyBridge.nextWrite("ttysocket1", 1000));
		SimpleCommand.stopEyesBlink();
		// The wait lets the loop end before tearDown closes the sockets.
		Thread.sleep(500);
	}

	@Test
	public void printerSendsTheGbkTicketAndCuts() throws Exception {
		drain();
		SimpleCommand.printer();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] frame = TtyBridge.nextWrite("ttysocket1", 2000);
		assertArrayEquals(SocketThread.form_print_pack(Printer.GKB_mode), frame);
		// Collects every frame up to the cut frame.
		while (!Arrays.equals(frame, SocketThread.form_print_pack(Printer.all_cut))) {
			assertEquals((byte) 0xfd, frame[2]);
			// The payload starts after the six header bytes and ends before the checksum, so a
			// frame of n bytes carries n-7 bytes of text.
			text.write(frame, 6, frame.length - 7);
			frame = TtyBridge.nextWrite("ttysocket1", 2000);
		}
		// The ticket is GBK-encoded, as the GKB_mode frame that opens it selects.
		String ticket = new String(text.toByteArray(), "GBK");
		assertTrue(ticket, ticket.contains("      A001\n") && ticket.contains("业务类型：个人业务"));

		Printer printer = new Printer();
		// A new Printer opens a third connection on port 1, and closePrinter below takes it away
		// again.
		assertEquals(3, TtyBridge.connections("ttysocket1"));
		QueueInfo queueInfo = new QueueInfo();
		printer.print(queueInfo);
		printer.print(queueInfo);
		// Two print calls must produce two whole tickets in a row. Finding GKB_mode inside a
		// ticket would mean the tickets overlapped.
		for (int i = 0; i < 2; i++) {
			assertArrayEquals(SocketThread.form_print_pack(Printer.GKB_mode), TtyBridge.nextWrite("ttysocket1", 2000));
			do {
				frame = TtyBridge.nextWrite("ttysocket1", 2000);
				assertFalse(Arrays.equals(frame, SocketThread.form_print_pack(Printer.GKB_mode)));
			} while (!Arrays.equals(frame, SocketThread.form_print_pack(Printer.all_cut)));
		}
		printer.closePrinter();
		assertEquals(2, TtyBridge.connections("ttysocket1"));
	}

	@Test
	public void serialBaseFramesAreXorCheckedOnTheBoxPort() throws Exception {
		drain();
		SimpleCommand.Leocmd_go_path_fromabove("门口", 1.5f, -2f, 0.5f, "到了");
		// Distances are sent as big-endian 32-bit values multiplied by 1000: 1.5 becomes 0x5dc, -2
		// becomes 0xfffff830 and 0.5 becomes 0x1f4. The place names are not part of the frame.
		assertArrayEquals(bytes(0xaa, 0x55, 0x0d, 0x0c, 0, 0, 5, 0xdc, 0xff, 0xff, 0xf8, 0x30, 0, 0, 1, 0xf4, 0xe5),
				TtyBridge.nextWrite("ttysocket" + LeoRobot.boxserial, 1000));
		Thread.sleep(200);
		SimpleCommand.Leocmd_go_com_cancel();
		// After the 0xaa,0x55 header, the check byte is the XOR of the rest: 1 ^ 0x0e = 0x0f.
		assertArrayEquals(bytes(0xaa, 0x55, 1, 0x0e, 0x0f), TtyBridge.nextWrite("ttysocket" + LeoRobot.boxserial, 1000));
		Thread.sleep(200);
		SimpleCommand.Leocmd_go_com_turnleft(1.57f);
		// 1.57 rad is sent as 1570 (0x0622). The check is 5^0x0d^0^0^6^0x22 = 0x2c.
		assertArrayEquals(bytes(0xaa, 0x55, 5, 0x0d, 0, 0, 6, 0x22, 0x2c), TtyBridge.nextWrite("ttysocket" + LeoRobot.boxserial, 1000));
	}

	/**
	 * Polls each port with no wait until it is empty, so old writes cannot be mistaken for a
	 * test's frames.
	 */
	private static void drain() throws InterruptedException {
		for (int i = 0; i < TtyBridge.PORTS; i++) {
			while (TtyBridge.nextWrite("ttysocket" + i, 0) != null) {
			}
		}
	}

	/**
	 * Lets frames be written with int literals such as 0xff, which are cut to their low byte.
	 */
	private static byte[] bytes(int... values) {
		byte[] bytes = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			bytes[i] = (byte) values[i];
		}
		return bytes;
	}

	/**
	 * Inverted low byte of the byte sum. For example, chk(1,6,8,10,0,0x2c,1) = ~70 & 0xff = 0xb9.
	 */
	private static int chk(int... values) {
		int sum = 0;
		for (int v : values) {
			sum += (byte) v;
		}
		return ~sum & 0xff;
	}

	/**
	 * Decodes with the platform default charset.
	 */
	private static String text(byte[] bytes) {
		return new String(bytes);
	}

	private static String repeat(String line, int times) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < times; i++) {
			sb.append(line);
		}
		return sb.toString();
	}
}
