/*
 * Runs the library end to end the way a hosting app does. It first writes the robot's files and
 * installs the board, tty bridge and command socket. It then starts LeoRobot, LeoSpeech and
 * ControlService and drives a phone's LAN commands, a direct action, a board sensor frame and a
 * speech request in that order, printing what comes out. Listener and Processor only print their
 * callbacks, apart from Processor.ready, which the run waits on.
 */
package com.leo.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;

import com.iflytek.business.speech.RecognizerResult;
import com.leo.api.Host;
import com.leo.api.LeoRobot;
import com.leo.api.LeoSpeech;
import com.leo.api.abstracts.IResultProcessor;
import com.leo.api.abstracts.IRobotListener;
import com.leo.api.control.ControlService;
import com.leo.api.nlp.NLPResult;
import com.leo.api.serialport.PackageType;
import com.leo.api.serialport.PackageUtils;
import com.leo.api.socket.SimpleCommand;
import com.leo.stubs.RemoteController;
import com.leo.stubs.SerialBoard;
import com.leo.stubs.TtyBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * A robot's app hosting the library, under Robolectric: the robot's board, tty bridge and speech
 * service are the stand-ins from stubs/, a phone on the LAN is played from loopback. Run it with
 * mvn -B -q test -Pexample.
 */
@RunWith(RobolectricTestRunner.class)
public class RobotExample {

	@Test
	public void run() throws Exception {
		// the robot: its control board, tty bridge and the files it keeps on its card
		Application app = Host.freshProcess();
		SerialBoard.install();
		TtyBridge.install();
		Host.write("/mnt/sdcard/leotech/srcaction/engine.cfg", "engine_sum=8\nrange01=0,180,0\n");
		Host.write(PackageUtils.PATH_DIY_ACTION + "left.act", "act(120,0,0,0,0,500,0)\n");
		SimpleCommand.initSocket();

		// the app: starts the library
		LeoRobot.init(app, new Listener());
		LeoSpeech.init(app, new Processor());
		ServiceController<ControlService> service = Host.startControlService(app);
		// Processor.ready is set in onInit, so this waits until the speech side reports it is
		// initialised.
		Host.await(() -> Processor.ready);
		Thread.sleep(300);

		try (RemoteController phone = new RemoteController()) {
			// The reply is printed after waiting up to three seconds for it.
			phone.send("ServerDiscovery", "127.0.0.1");
			print("ServerDiscovery reply: " + phone.nextReply(3000));
			// Anything already written to ttysocket1 is thrown away, so the next read is the frame
			// that Move causes.
			drain("ttysocket1");
			phone.send("Move", "leftArm");
			print("Move leftArm: ttysocket1 got servo frame " + hex(TtyBridge.nextWrite("ttysocket1", 3000)));
		}

		LeoRobot.doAction("wave");
		print("doAction(wave): the board got " + hex(SerialBoard.nextWrite(1000)));
		// A SensorBack frame with the entry 0x03, 0x01, 80, which LeoRobotTest shows being
		// reported through getElect; the half-second pause gives the listener time to print it.
		SerialBoard.feed(PackageUtils.pack(new int[] { 0x03, 0x01, 80 }, 0, PackageType.SensorBack.getValue()));
		Thread.sleep(500);

		// A one-element array gives the lambda a flag it can set, since captured locals must be
		// effectively final.
		final boolean[] over = new boolean[1];
		LeoSpeech.speak("你好，我是机器人", code -> {
			print("onSpeakOver(" + code + ")");
			over[0] = true;
		});
		Host.await(() -> over[0]);
		// Service and speech are shut down only after the spoken line has finished.
		service.destroy();
		LeoSpeech.release();
	}

	private static void drain(String socket) throws InterruptedException {
		// nextWrite with zero wait returns null once nothing is queued, which ends the loop.
		while (TtyBridge.nextWrite(socket, 0) != null) {
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Two uppercase hex digits per byte, joined by spaces: {7, -1} gives "07 FF", since
			// Formatter treats a negative byte as unsigned.
			sb.append(String.format("%02X ", b));
		}
		return sb.toString().trim();
	}

	private static void print(String line) {
		System.out.println("[example] " + line);
	}

	static class Listener implements IRobotListener {
		@Override
		public void onTouch() {
			print("robot listener: onTouch");
		}

		@Override
		public void getElect(int elect) {
			print("robot listener: getElect(" + elect + ")");
		}

		@Override
		public void onActionStop() {
			print("robot listener: onActionStop");
		}

		@Override
		public void getWifiInfo(String status, String addr, int grade) {
			print("robot listener: getWifiInfo(" + status + ")");
		}

		@Override
		public void getBoardVersion(String version) {
			print("robot listener: getBoardVersion(" + version + ")");
		}

		@Override
		public void onReached(String name) {
			print("robot listener: onReached(" + name + ")");
		}

		@Override
		public void onPlayVideo(Uri uri) {
			print("robot listener: onPlayVideo(" + uri + ")");
		}
	}

	static class Processor implements IResultProcessor {
		/**
		 * Static so that run can poll it through Host.await.
		 */
		static boolean ready;

		@Override
		public void onInit() {
			ready = true;
			print("speech processor: onInit");
		}

		@Override
		public void onPartialResult(RecognizerResult result) {
		}

		@Override
		public void onResult(NLPResult result) {
			print("speech processor: onResult(" + result.getRawtext() + ")");
		}

		@Override
		public void handleResult(String focus, String result) {
			print("speech processor: handleResult(" + focus + ", " + result + ")");
		}

		@Override
		public void handleCmd(String cmd) {
		}

		@Override
		public String onLoaclRecResult(String result) {
			// Hands the local recognition text back unchanged.
			return result;
		}

		@Override
		public void onError(int errNum) {
			print("speech processor: onError(" + errNum + ")");
		}

		@Override
		public void clearTask() {
		}

		@Override
		public void onSwitchOK() {
		}

		@Override
		public boolean isBusy() {
			return false;
		}

		@Override
		public void reset() {
		}
	}
}
