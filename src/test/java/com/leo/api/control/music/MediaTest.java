/*
 * Tests the media layer under Robolectric: the command groups and video folder loaded by
 * MediaResourcePlayer, MediaResource play modes, MusicPlayer, VolumeManager and MyMediaRecorder.
 * Each test starts a fresh process in which every media source reports 1000 ms. It writes a small
 * video folder, then initialises robot and speech before MediaResourcePlayer.init; tearDown
 * releases speech. Results are read from the last spoken text, speech state after main-looper
 * idling, robot events, started activities and a RemoteController stub.
 */
package com.leo.api.control.music;

import static com.leo.api.Host.await;
import static com.leo.api.Host.idle;
import static com.leo.api.Host.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.iflytek.business.speech.SpeechServiceUtil;
import com.leo.api.Host;
import com.leo.api.LeoRobot;
import com.leo.api.LeoRobotTest.RobotEvents;
import com.leo.api.LeoSpeech;
import com.leo.api.LeoSpeechTest.Processor;
import com.leo.api.LeoSpeechTest.Views;
import com.leo.api.control.net.RemoteSendThread;
import com.leo.api.processor.SpeechHandler.SpeechState;
import com.leo.api.processor.SpeechPlugin;
import com.leo.stubs.RemoteController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Media lists and plays, music, volume and the recorder. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

	/**
	 * Folder scanned by MediaResourcePlayer.init for the video list.
	 */
	private static final String VIDEOS = "/storage/sdcard0/leotech/leotech_video/";
	private static final String SONG = "/storage/sdcard0/leotech/music/song.mp3";

	/**
	 * Collects robot callbacks so the video hand-off from playMedia can be polled.
	 */
	private final RobotEvents events = new RobotEvents();
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = Host.freshProcess();
		// Every data source is reported as 1000 ms long, so completion fires only after the main
		// looper has idled past one second; the 1100 ms and 2 s idles below rely on that.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		// One video and one non-video file; getVideoList is expected to list only clip.mp4.
		write(VIDEOS + "clip.mp4", "");
		write(VIDEOS + "notes.txt", "");
		LeoRobot.init(app, events);
		LeoSpeech.init(app, new Processor());
		// Runs the main looper so work posted by the two inits finishes before the media lists are
		// built.
		idle();
		MediaResourcePlayer.init(app);
	}

	@After
	public void tearDown() {
		LeoSpeech.release();
		idle();
	}

	@Test
	public void initReadsTheCommandGroupsAndTheVideoFolder() {
		// names keeps only the entry names, so the comparison ignores both order and each entry's
		// action and path.
		assertEquals(new HashSet<String>(Arrays.asList("小星星", "星星", "生日歌", "生日快乐")), names(MediaResourcePlayer.getMusicList()));
		assertEquals(new HashSet<String>(Arrays.asList("静夜思", "春晓")), names(MediaResourcePlayer.getPoetryList()));
		assertEquals(new HashSet<String>(Arrays.asList("龟兔赛跑", "小马过河")), names(MediaResourcePlayer.getStoryList()));
		assertEquals(new HashSet<String>(Arrays.asList("跳舞", "招手舞")), names(MediaResourcePlayer.getDanceList()));
		// Entries read name#wss#action|path#wss#, and a video's action is null; notes.txt must not
		// appear.
		assertEquals("clip#wss#null|" + VIDEOS + "clip.mp4#wss#", MediaResourcePlayer.getVideoList());
		assertTrue(MediaResourcePlayer.getMusicList().contains("生日快乐#wss#hand|/storage/sdcard0/leotech/music/shengri.mp3#wss#"));
	}

	@Test
	public void commandsPlayBySubstringAndRandomPlaysCoverEachItemOnce() {
		// Matching is by substring: "静夜思" inside a longer sentence is enough to speak that poem.
		assertTrue(MediaResourcePlayer.playByCmd(app, "给我念一首静夜思吧"));
		idle();
		assertEquals("床前明月光，疑是地上霜。举头望明月，低头思故乡。", SpeechServiceUtil.lastSpoken());
		// Text that names no item in any group plays nothing and returns false.
		assertFalse(MediaResourcePlayer.playByCmd(app, "今天星期几"));

		MediaResourcePlayer.playDanceByCmd(app, "跳个舞");
		idle();
		assertTrue(MusicPlayer.getInstance(app).isPlayingMusic());

		List<String> told = new ArrayList<String>();
		// The two random stories must differ, because random plays cover each item once before
		// repeating; with two stories, two plays use both.
		for (int i = 0; i < 2; i++) {
			MediaResourcePlayer.playRadomStoryBusiness(app, null);
			idle();
			told.add(SpeechServiceUtil.lastSpoken());
		}
		assertNotEquals(told.get(0), told.get(1));
		// The story group is still the current type here, so the name is found. After resetType
		// the same lookup returns false.
		assertTrue(MediaResourcePlayer.playByName(app, "龟兔赛跑", null));
		MediaResourcePlayer.resetType();
		assertFalse(MediaResourcePlayer.playByName(app, "龟兔赛跑", null));

		MediaResourcePlayer.playRadomPoetry(app, null);
		idle();
		// The poetry group has two poems, so either opening is accepted.
		assertTrue(SpeechServiceUtil.lastSpoken().startsWith("床前") || SpeechServiceUtil.lastSpoken().startsWith("春眠"));
	}

	@Test
	public void anUnlistableVideoFolderStillLoadsTheCommandsAndAnEmptyGroupPlaysNothing() throws Exception {
		// Replaces the folder with a plain file of the same path so listing it fails, and init
		// must still load the command groups.
		File folder = new File(VIDEOS);
		for (File file : folder.listFiles()) {
			file.delete();
		}
		folder.delete();
		write(folder.getPath(), "");
		try {
			// The static music map is reached reflectively so it can be emptied before and after
			// init.
			Map<String, ?> music = ReflectionHelpers.getStaticField(MediaResourcePlayer.class, "mMapMusic");
			music.clear();
			MediaResourcePlayer.init(app);
			assertFalse(music.isEmpty());
			// With the music group empty, a random music play must return without throwing.
			music.clear();
			MediaResourcePlayer.playRadomMusic(app, null);
		} finally {
			// Deletes the plain file so the folder path is free again.
			folder.delete();
		}
	}

	@Test
	public void playMediaRunsActionsMusicVideoPicturesNavigationAndText() throws Exception {
		// Points remote reports at loopback, where RemoteController listens.
		LeoRobot.remoteIP = "127.0.0.1";
		try (RemoteController controller = new RemoteController()) {
			RemoteSendThread.createInstance().start();
			// Waits until the sender is running so the completion report has a connection to go
			// out on.
			await(() -> RemoteSendThread.createInstance().isRunning());
			MediaResourcePlayer.playMedia(app, SONG);
			await(() -> MusicPlayer.getInstance(app).isPlayingMusic());
			// Two seconds of looper time pass the 1000 ms length, so the song completes and
			// "music_complete" is sent to the controller.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals("music_complete", controller.nextReply(3000).getString("result"));
			RemoteSendThread.createInstance().close();
		}

		MediaResourcePlayer.playMedia(app, VIDEOS + "clip.mp4");
		// A .mp4 path is handed to the robot callbacks as a video event instead of being played by
		// MusicPlayer.
		assertEquals("video " + VIDEOS + "clip.mp4", events.poll(0));

		MediaResourcePlayer.playMedia(app, "/storage/sdcard0/leotech/photo.jpg");
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());

		// With an empty destination file, a "startNavigation" command can only speak the
		// not-configured message.
		write("/storage/sdcard0/leotech/nav/NavBrand.xml", "<config/>");
		MediaResourcePlayer.playMedia(app, "startNavigation门口");
		idle();
		assertEquals("没有设置导航信息", SpeechServiceUtil.lastSpoken());

		// In "action|text", the text after the bar is spoken.
		MediaResourcePlayer.playMedia(app, "wave|大家好");
		idle();
		assertEquals("大家好", SpeechServiceUtil.lastSpoken());
	}

	@Test
	public void playWithMinusOneLoopsAndPlayAndRecognizeListensAfterwards() {
		// Single-element array so the anonymous class can count speech starts.
		final int[] begins = new int[1];
		SpeechPlugin.getInstance().setViewUpdater(new Views() {
			@Override
			public void onSpeakUpdate(String state) {
				if ("SpeakerBegin".equals(state)) {
					begins[0]++;
				}
			}
		});
		// The "-1|" prefix repeats the text; one second of looper time must show at least three
		// speech starts.
		new MediaResource("-1|再来一次").play(app, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(begins[0] >= 3);
		LeoSpeech.stopSpeak();
		idle();

		// A "-1|" music path loops the file until stopCurrentActions stops it.
		new MediaResource("-1|" + "/mnt/sdcard/leotech/music/loop.mp3").play(app, null);
		idle();
		assertTrue(MusicPlayer.getInstance(app).isPlayingMusic());
		MediaResourcePlayer.stopCurrentActions(app);
		assertFalse(MusicPlayer.getInstance(app).isPlayingMusic());

		// playAndRecognize speaks and then starts listening, so within 300 ms the speech state is
		// recording.
		new MediaResource("你好").playAndRecognize(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(SpeechState.STATE_RECORDING, SpeechPlugin.getInstance().getSpeechState());
	}

	@Test
	public void musicPlayerPlaysPausesAndCachesAssetPlayers() {
		MusicPlayer player = MusicPlayer.getInstance(app);
		player.playMusicAndRestartRecognise(SONG);
		idle();
		assertTrue(player.isPlayingMusic());
		// Pause and restart toggle playback; after 1100 ms the 1000 ms song has completed and
		// recognition has restarted.
		player.pauseMusic();
		assertFalse(player.isPlayingMusic());
		player.restartMusic();
		assertTrue(player.isPlayingMusic());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(SpeechState.STATE_RECORDING, SpeechPlugin.getInstance().getSpeechState());
		// Once the song has completed, restartMusic no longer plays.
		player.restartMusic();
		assertFalse(player.isPlayingMusic());
		LeoSpeech.stopRecognize();
		// ShadowMediaPlayer makes this source throw IOException, and the failed play still
		// restarts recognition within 100 ms.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/storage/none.mp3"), new IOException("no such file"));
		player.playMusicAndRestartRecognise("/storage/none.mp3");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(SpeechState.STATE_RECORDING, SpeechPlugin.getInstance().getSpeechState());

		final int[] done = new int[1];
		// The first asset play completes within the 1200 ms idled. The count stays 1, so replays
		// with false add no completion, and stopPlay stops the last one before it ends.
		player.playAssetsFile("prompt/jiaohu41.mp3", (MediaPlayer.OnCompletionListener) mp -> done[0]++);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		player.playAssetsFile("prompt/jiaohu41.mp3", false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(1, done[0]);
		player.playAssetsFile("prompt/jiaohu41.mp3", false);
		player.stopPlay();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, done[0]);

		// destroy drops the singleton, so getInstance then returns a new player.
		player.destroy();
		assertNotEquals(player, MusicPlayer.getInstance(app));
	}

	@Test
	public void volumeStepsThroughItsLevelsAndChangeWrapsToSilence() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		VolumeManager volume = VolumeManager.getInstance(app);
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Volume starts at level 3; one increase sets the stream to max-2, and a second reaches
		// the top level.
		assertEquals(3, volume.getVolume());
		volume.increaseVolume();
		assertEquals(max - 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		volume.increaseVolume();
		assertTrue(volume.isVolumeMax());
		// changeVolume at the top wraps to silence, and reduceVolume at 0 stays at 0.
		volume.changeVolume();
		assertTrue(volume.isVolumeMin());
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		volume.reduceVolume();
		assertEquals(0, volume.getVolume());
		volume.changeVolume();
		// From silence the expected stream is max-2 less three steps of max/4+1; for a max of 15
		// that is 15-2-3*4 = 1.
		assertEquals(max - 2 - 3 * (max / 4 + 1), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void recorderStopsAfterTenSecondsWithThePromptAndListensAgain() throws Exception {
		// Removing the old recording and its folder means start must create both again.
		File folder = new File("/mnt/sdcard/leotech/media_recorder");
		new File(folder, "recaudio.amr").delete();
		folder.delete();
		MyMediaRecorder recorder = new MyMediaRecorder(app);
		recorder.start();
		assertTrue(new File("/mnt/sdcard/leotech/media_recorder/recaudio.amr").exists());
		// A real sleep, because the ten-second stop is timed on a real clock. The looper idle then
		// lets the prompt and the restarted recognition run.
		Thread.sleep(10500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(SpeechState.STATE_RECORDING, SpeechPlugin.getInstance().getSpeechState());

		LeoSpeech.stopRecognize();
		// Playing the recording also ends with recognition restarted.
		recorder.play();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(SpeechState.STATE_RECORDING, SpeechPlugin.getInstance().getSpeechState());
		recorder.delete();
		assertFalse(new File("/mnt/sdcard/leotech/media_recorder/recaudio.amr").exists());
	}

	/**
	 * Parts alternate between name and payload, so even indexes are names. For example,
	 * "clip#wss#null|…/clip.mp4#wss#" splits into "clip" and "null|…/clip.mp4", because split
	 * drops the trailing empty part.
	 */
	private static HashSet<String> names(String list) {
		HashSet<String> names = new HashSet<String>();
		String[] parts = list.split("#wss#");
		for (int i = 0; i < parts.length; i += 2) {
			names.add(parts[i]);
		}
		return names;
	}
}
