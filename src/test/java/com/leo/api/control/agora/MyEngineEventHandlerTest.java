/*
 * Checks that the handler passes each RTC engine callback on to every listener it has added. The
 * test does not use a real engine. It calls the handler's engine-facing callback object directly.
 * A Recorder listener turns each delivered call into a short string, and the test compares that
 * list in order.
 */
package com.leo.api.control.agora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.agora.rtc.IRtcEngineEventHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The RTC engine's events reach every added handler; the engine is played by calling them. */
@RunWith(RobolectricTestRunner.class)
public class MyEngineEventHandlerTest {

	@Test
	public void everyEngineEventReachesEachAddedHandlerAndTheUidIsKept() {
		EngineConfig config = new EngineConfig();
		MyEngineEventHandler handler = new MyEngineEventHandler(RuntimeEnvironment.getApplication(), config);
		Recorder added = new Recorder();
		Recorder removed = new Recorder();
		handler.addEventHandler(added);
		// Adding a listener and then removing it should stop all delivery to it, so the removed
		// recorder must stay empty at the end.
		handler.addEventHandler(removed);
		handler.removeEventHandler(removed);
		// Events are injected by calling this field's methods, so the mapping from engine
		// callbacks to listener calls runs with no engine at all.
		IRtcEngineEventHandler engine = handler.mRtcEventHandler;
		byte[] data = { 1, 2 };
		IRtcEngineEventHandler.AudioVolumeInfo[] speakers = { new IRtcEngineEventHandler.AudioVolumeInfo() };
		IRtcEngineEventHandler.RemoteVideoStats stats = new IRtcEngineEventHandler.RemoteVideoStats();

		engine.onJoinChannelSuccess("room", 42, 10);
		engine.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
		engine.onWarning(8);
		engine.onError(17);
		engine.onStreamMessage(5, 1, data);
		// The uid -1 is expected as 4294967295, its unsigned 32-bit value (-1 & 0xFFFFFFFF), in
		// the error text passed as extra type 9.
		engine.onStreamMessageError(-1, 1, 2, 3, 4);
		engine.onConnectionLost();
		engine.onConnectionInterrupted();
		// The expected list holds only one "extra 8" entry, so a null speaker array must produce
		// no event at all.
		engine.onAudioVolumeIndication(null, 0);
		engine.onAudioVolumeIndication(speakers, 30);
		engine.onRemoteVideoStats(stats);
		engine.onUserMuteVideo(7, true);
		engine.onFirstRemoteVideoDecoded(7, 640, 480, 1);
		engine.onUserOffline(7, 1);

		// The handler keeps the joined uid in the shared config, so 42 from onJoinChannelSuccess
		// must land in mUid.
		assertEquals(42, config.mUid);
		// Warnings and errors gain an "rtc code N" description, and lost or interrupted
		// connections become extra types 13 and 14 carrying 3. Arrays and stats objects appear
		// through their identity toString, so the strings show that the same instances were passed
		// through.
		assertEquals(Arrays.asList("join room 42", "leave", "warning 8 rtc code 8", "error 17 rtc code 17",
				"extra 3 [5, " + data + "]", "extra 9 [2, on stream msg error 4294967295 3 4]", "extra 13 [3]", "extra 14 [3]",
				"extra 8 [" + speakers + "]", "extra 10 [" + stats + "]", "extra 6 [7, true]", "first 7 640x480",
				"offline 7 1"), added.events);
		assertTrue(removed.events.isEmpty());
	}

	/**
	 * Records each callback as a string so the order of delivery can be asserted as one list; the
	 * rejoin and last-mile entries are never expected here.
	 */
	static class Recorder implements AGEventHandler {
		final List<String> events = new ArrayList<String>();

		@Override
		public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
			events.add("join " + channel + " " + uid);
		}

		@Override
		public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
			events.add("rejoin");
		}

		@Override
		public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
			events.add("first " + uid + " " + width + "x" + height);
		}

		@Override
		public void onUserOffline(int uid, int reason) {
			events.add("offline " + uid + " " + reason);
		}

		@Override
		public void onLeaveChannel(IRtcEngineEventHandler.RtcStats stats) {
			events.add("leave");
		}

		@Override
		public void onExtraCallback(int type, Object... data) {
			events.add("extra " + type + " " + Arrays.toString(data));
		}

		@Override
		public void onError(int error, String description) {
			events.add("error " + error + " " + description);
		}

		@Override
		public void onWarning(int warn, String description) {
			events.add("warning " + warn + " " + description);
		}

		@Override
		public void onLastmileQuality(int quality) {
			events.add("quality");
		}
	}
}
