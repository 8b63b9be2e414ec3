/*
 * Drives LeoSpeech and SpeechPlugin under Robolectric, with SpeechServiceUtil queuing recognition
 * results and recording what was spoken, and checks what reaches an IResultProcessor and an
 * IViewUpdater. setUp calls init and tearDown calls release, so every processor's event list
 * begins with "init" and each test gets a freshly built SpeechPlugin singleton. After each call a
 * test runs idle, which advances the main looper's clock and runs the work that falls due, and it
 * asserts only after that. Processor and Views turn each callback into a short string, so a test
 * can compare a whole run as one list; ControlServiceTest and NetworkAndPushTest reuse Processor.
 */
package com.leo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;
import android.widget.ImageButton;

import com.iflytek.business.speech.RecognitionListener;
import com.iflytek.business.speech.RecognizerResult;
import com.iflytek.business.speech.SpeechServiceUtil;
import com.leo.api.abstracts.IResultProcessor;
import com.leo.api.abstracts.IViewActionListener;
import com.leo.api.abstracts.IViewUpdater;
import com.leo.api.nlp.NLPResult;
import com.leo.api.processor.SpeechHandler.SpeechState;
import com.leo.api.processor.SpeechPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Speech synthesis and recognition through LeoSpeech and SpeechPlugin, the service played by SpeechServiceUtil. */
@RunWith(RobolectricTestRunner.class)
public class LeoSpeechTest {

	/**
	 * One NLP reply in XML. Its raw text ends in a full stop that the expected events leave out,
	 * and the answer comes from the object's answer element, so every result event built from it
	 * reads "result 今天天气怎么样 晴天".
	 */
	private static final String HEARD = "<nlp><rawtext>今天天气怎么样。</rawtext><status>0</status>"
			+ "<result><object><answer>晴天</answer></object></result></nlp>";

	private final Processor processor = new Processor();
	/**
	 * Collects the end codes that speak listeners report, so a test can check which utterances
	 * finished.
	 */
	private final List<String> said = new ArrayList<String>();

	@Before
	public void setUp() {
		// idle(0) after init lets the service bind, so each test starts with "init" already
		// recorded and the state at STATE_IDLE.
		LeoSpeech.init(RuntimeEnvironment.getApplication(), processor);
		idle(0);
	}

	@After
	public void tearDown() {
		// After release, getInstance returns null (see reloadAndReinitBindAgain), so the next
		// test's init builds a new plugin rather than reusing this one.
		LeoSpeech.release();
		idle(0);
	}

	@Test
	public void initBindsTheServiceAndTellsTheProcessor() {
		assertEquals(Arrays.asList("init"), processor.events);
		assertEquals(SpeechState.STATE_IDLE, SpeechPlugin.getInstance().getSpeechState());
		// init also stores the processor on LeoRobot, where other parts of the library can reach
		// it.
		assertSame(processor, LeoRobot.mResultProcessor);
	}

	@Test
	public void speakEndsInSpeakOverAndStopSpeakDropsTheListener() {
		// The listener gets the end code. Nothing is spoken until the looper runs, so lastSpoken
		// and isSpeaking are checked only after idle(0).
		LeoSpeech.speak("你好", code -> said.add("over " + code));
		idle(0);
		assertEquals("你好", SpeechServiceUtil.lastSpoken());
		assertTrue(SpeechPlugin.getInstance().isSpeaking());
		// One second of looper time is enough for the utterance to finish, and it reports code 0.
		idle(1000);
		assertEquals(Arrays.asList("over 0"), said);

		LeoSpeech.speak("再见", code -> said.add("second over " + code));
		idle(0);
		// stopSpeak before the utterance ends drops its listener, so "second over" never appears,
		// even after a full second.
		LeoSpeech.stopSpeak();
		idle(1000);
		assertFalse(SpeechPlugin.getInstance().isSpeaking());
		assertEquals(Arrays.asList("over 0"), said);
	}

	@Test
	public void speakAndRestartRecogniseListensAfterSpeaking() {
		// The result is queued before the call so that the recognition which starts after speaking
		// has something to hear.
		SpeechServiceUtil.queueResult(HEARD);
		// The string resource id is resolved to its text, so the service speaks "OK". Recognition
		// starts again only after speech ends, which is why the result is checked after two
		// seconds of looper time.
		LeoSpeech.speakAndRestartRecognise(RuntimeEnvironment.getApplication(), android.R.string.ok);
		idle(0);
		assertEquals("OK", SpeechServiceUtil.lastSpoken());
		idle(2000);
		assertEquals(Arrays.asList("init", "result 今天天气怎么样 晴天"), processor.events);
	}

	@Test
	public void recognitionGivesTheProcessorTheResultAndTheViewItsStates() {
		Views views = new Views();
		// The view receives state calls from here on; the processor still receives the results.
		SpeechPlugin.getInstance().setViewUpdater(views);
		SpeechServiceUtil.queueResult(HEARD);
		LeoSpeech.startRecognize();
		idle(0);
		// Before any volume or result arrives, the plugin is in STATE_RECORDING.
		assertEquals(SpeechState.STATE_RECORDING, SpeechPlugin.getInstance().getSpeechState());
		SpeechServiceUtil.feedVolume(40);
		idle(0);
		idle(1000);
		assertEquals(Arrays.asList("init", "result 今天天气怎么样 晴天"), processor.events);
		// The order the view expects: preparing, recording, one call for each fed volume,
		// recognizing once the result is in, then idle.
		assertEquals(Arrays.asList("preparing", "recording", "volume 40", "recognizing", "idle"), views.calls);
		assertEquals(SpeechState.STATE_IDLE, SpeechPlugin.getInstance().getSpeechState());

		views.calls.clear();
		// This volume is fed while no recognition runs and produces no volume call. Speaking then
		// shows as idle followed by the SpeakerBegin, SpeakerProgress1 and SpeakerOver texts
		// through onSpeakUpdate.
		SpeechServiceUtil.feedVolume(40);
		LeoSpeech.speak("好", null);
		idle(1000);
		assertEquals(Arrays.asList("idle", "SpeakerBegin", "SpeakerProgress1", "SpeakerOver"), views.calls);
	}

	@Test
	public void nothingHeardIsAnErrorAfterWhichANewStartIsAccepted() {
		// With nothing queued, recognition ends in ERROR_NO_MATCH, which the processor receives as
		// an error and which leaves STATE_STOP. The later start still succeeds, so its result is
		// event 2, after init and the error.
		LeoSpeech.startRecognize();
		idle(1000);
		assertEquals(Arrays.asList("init", "error " + SpeechServiceUtil.ERROR_NO_MATCH), processor.events);
		assertEquals(SpeechState.STATE_STOP, SpeechPlugin.getInstance().getSpeechState());

		SpeechServiceUtil.queueResult(HEARD);
		LeoSpeech.startRecognize();
		idle(1000);
		assertEquals("result 今天天气怎么样 晴天", processor.events.get(2));
	}

	@Test
	public void stoppedRecognitionReportsNothingAndABusyStartStopsFirst() throws Exception {
		SpeechServiceUtil.queueResult(HEARD);
		LeoSpeech.startRecognize();
		idle(0);
		// Stopping while recording discards the queued result, so the processor sees nothing
		// beyond init.
		LeoSpeech.stopRecognize();
		idle(1000);
		assertEquals(SpeechState.STATE_STOP, SpeechPlugin.getInstance().getSpeechState());
		assertEquals(Arrays.asList("init"), processor.events);
		// The engine's listener is taken by reflection from the service's current instance and
		// given a result directly. Because recognition was stopped, the plugin ignores the result
		// and stays in STATE_STOP.
		RecognitionListener engine = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(SpeechServiceUtil.class, "sCurrent"), "mRecListener");
		engine.onResult(new RecognizerResult(HEARD, 0));
		idle(0);
		assertEquals(SpeechState.STATE_STOP, SpeechPlugin.getInstance().getSpeechState());
		assertEquals(Arrays.asList("init"), processor.events);

		// Two results are queued. The second start, made while the first recognition is still
		// busy, stops the first one, so only the result with the 下雨 answer reaches the processor.
		SpeechServiceUtil.queueResult(HEARD);
		SpeechServiceUtil.queueResult(HEARD.replace("晴天", "下雨"));
		LeoSpeech.startRecognize();
		idle(0);
		LeoSpeech.startRecognize();
		idle(1000);
		assertEquals(Arrays.asList("init", "result 今天天气怎么样 下雨"), processor.events);
	}

	@Test
	public void endRecordingEndsOnlyARecording() {
		SpeechPlugin plugin = SpeechPlugin.getInstance();
		// endRecording when nothing is recording leaves the state at STATE_IDLE.
		plugin.endRecording();
		idle(0);
		assertEquals(SpeechState.STATE_IDLE, plugin.getSpeechState());

		SpeechServiceUtil.queueResult(HEARD);
		plugin.startRecognize();
		idle(0);
		// During a recording, endRecording ends capture and the queued result is still recognised
		// and delivered.
		plugin.endRecording();
		idle(0);
		assertEquals(Arrays.asList("init", "result 今天天气怎么样 晴天"), processor.events);
	}

	@Test
	public void searchTextUsesTheFocusTypeOnce() {
		SpeechPlugin plugin = SpeechPlugin.getInstance();
		SpeechServiceUtil.queueResult(HEARD);
		// The focus type travels as the web_scene extra beside search_text and applies to the next
		// search only. The second search sends no web_scene and, with no result queued, ends in
		// ERROR_NO_MATCH.
		plugin.setSearchTextFocusType("weather");
		plugin.searchText("今天天气怎么样");
		idle(0);
		assertEquals("weather", SpeechServiceUtil.lastRequest().getStringExtra("web_scene"));
		assertEquals("今天天气怎么样", SpeechServiceUtil.lastRequest().getStringExtra("search_text"));
		assertEquals("result 今天天气怎么样 晴天", processor.events.get(1));

		plugin.searchText("明天呢");
		idle(0);
		assertNull(SpeechServiceUtil.lastRequest().getStringExtra("web_scene"));
		assertEquals("error " + SpeechServiceUtil.ERROR_NO_MATCH, processor.events.get(2));
	}

	@Test
	public void wakeListeningStartsAndStops() {
		SpeechPlugin plugin = SpeechPlugin.getInstance();
		// Wake listening sets STATE_WAKELISTEN and sends yudian_engine_type 256. Stopping it ends
		// in STATE_STOP and gives the processor no event.
		plugin.startWakeListen();
		idle(0);
		assertEquals(SpeechState.STATE_WAKELISTEN, plugin.getSpeechState());
		assertEquals(256, SpeechServiceUtil.lastRequest().getIntExtra("yudian_engine_type", 0));
		plugin.stopWakeListen();
		idle(1000);
		assertEquals(SpeechState.STATE_STOP, plugin.getSpeechState());
		assertEquals(Arrays.asList("init"), processor.events);
	}

	@Test
	public void reloadAndReinitBindAgain() {
		// reLoad binds again, so the same processor receives onInit a second time.
		LeoSpeech.reLoad();
		idle(0);
		assertEquals(Arrays.asList("init", "init"), processor.events);

		LeoSpeech.release();
		idle(0);
		// After release there is no plugin until init runs. The new plugin reports init only to
		// the new processor and starts in STATE_IDLE.
		assertNull(SpeechPlugin.getInstance());
		Processor next = new Processor();
		LeoSpeech.init(RuntimeEnvironment.getApplication(), next);
		idle(0);
		assertEquals(Arrays.asList("init"), next.events);
		assertEquals(SpeechState.STATE_IDLE, SpeechPlugin.getInstance().getSpeechState());
	}

	@Test
	public void controllerResultsAndCommandsGoToTheProcessor() {
		// A JSON controller result is split into its result and answer fields for handleResult. A
		// string that is not JSON still reaches handleResult, with both fields null. handleCmd is
		// passed straight through, and afterwards the state is STATE_STOP.
		LeoSpeech.handleControllerResult("{\"result\":\"唱歌\",\"answer\":\"好的\"}");
		LeoSpeech.handleControllerResult("not json");
		SpeechPlugin.getInstance().handleCmd("dance");
		idle(0);
		assertEquals(Arrays.asList("init", "handle 唱歌 好的", "handle null null", "cmd dance"), processor.events);
		assertEquals(SpeechState.STATE_STOP, SpeechPlugin.getInstance().getSpeechState());
	}

	/**
	 * Advances the main looper's clock by ms and runs every task that falls due; idle(0) runs only
	 * the tasks already due.
	 */
	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Records each processor callback as a short string in events, so a whole sequence can be
	 * compared at once. onLoaclRecResult returns its input unchanged, isBusy returns false, and
	 * clearTask records nothing.
	 */
	public static class Processor implements IResultProcessor {
		public final List<String> events = new ArrayList<String>();

		@Override
		public void onInit() {
			events.add("init");
		}

		@Override
		public void onPartialResult(RecognizerResult result) {
			events.add("partial");
		}

		@Override
		public void onResult(NLPResult result) {
			events.add("result " + result.getRawtext() + " " + result.getAnswer());
		}

		@Override
		public void handleResult(String focus, String result) {
			events.add("handle " + focus + " " + result);
		}

		@Override
		public void handleCmd(String cmd) {
			events.add("cmd " + cmd);
		}

		@Override
		public String onLoaclRecResult(String result) {
			return result;
		}

		@Override
		public void onError(int errNum) {
			events.add("error " + errNum);
		}

		@Override
		public void clearTask() {
		}

		@Override
		public void onSwitchOK() {
			events.add("switch");
		}

		@Override
		public boolean isBusy() {
			return false;
		}

		@Override
		public void reset() {
			events.add("reset");
		}
	}

	/**
	 * Records view callbacks in calls. onSpeakUpdate stores its text as given, while the
	 * view-action and setup methods record nothing.
	 */
	public static class Views implements IViewUpdater {
		final List<String> calls = new ArrayList<String>();

		@Override
		public void onIdleState() {
			calls.add("idle");
		}

		@Override
		public void onPreparingState() {
			calls.add("preparing");
		}

		@Override
		public void onRecordingState() {
			calls.add("recording");
		}

		@Override
		public void onVolumeUpdate(int value) {
			calls.add("volume " + value);
		}

		@Override
		public void onSpeakUpdate(String resultText) {
			calls.add(resultText);
		}

		@Override
		public void onRecognizingState() {
			calls.add("recognizing");
		}

		@Override
		public void onErrorState(int errCode) {
			calls.add("error " + errCode);
		}

		@Override
		public void setViewActionListener(IViewActionListener listener) {
		}

		@Override
		public void procViewOperation(Message msg) {
		}

		@Override
		public void showInitView() {
		}

		@Override
		public void setImageButton(ImageButton button) {
		}
	}
}
