/*
 * Plays one media command made of an optional action and a path, separated by a bar. The path's
 * extension picks the route: mp3 goes to MusicPlayer, video goes to LeoRobot.mlistener, images
 * open in an image viewer activity, and other text is either navigated to or spoken. The listener
 * variant of play drives the recognition helpers, which restart recognition once playback or
 * speech ends.
 */
package com.leo.api.control.music;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.leo.api.LeoRobot;
import com.leo.api.LeoSpeech;
import com.leo.api.control.net.Letter;
import com.leo.api.control.net.LetterType;
import com.leo.api.control.net.RemoteSendThread;
import com.leo.api.nav.NavUtil;
import com.leo.api.socket.SimpleCommand;

import java.io.File;

public class MediaResource {

	private String mPath;
	private String mAction;

	public MediaResource(String pathAndAction) {
		// Splits at the first bar only: "wave|/sdcard/a.mp3" gives action "wave" and that path,
		// while "hello" gives just the path "hello".
		String[] cmds = pathAndAction.trim().split("\\|", 2);
		if (cmds.length > 1) {
			mAction = cmds[0];
			mPath = cmds[1];
		} else if (cmds.length > 0) {
			mPath = cmds[0];
		} else {
			Log.e(TAG, "error path@@" + pathAndAction);
		}
	}

	private final String TAG = "MediaResource";

	/**
	 * 开始播放媒体资源
	 * 
	 * @param context
	 */
	public void play(Context context) {
		// The action is issued before the path is examined, even when the path is null.
		if (mAction != null) {
			SimpleCommand.doAction(null, mAction, null);
		}
		if (mPath == null) {
			return;
		}
		Log.d(TAG, "play@@" + mPath);
		if (mPath.endsWith(".mp3")) {
			playMp3(context, mPath);
		} else if (mPath.endsWith(".mp4") || mPath.endsWith(".avi")
				|| mPath.endsWith(".3gp")) {
			playMp4(context, mPath);
		} else if (mPath.endsWith(".png") || mPath.endsWith(".jpg")
				|| mPath.endsWith(".bmp") || mPath.endsWith(".gif")) {
			playPicture(context, mPath);
		} else {
			Log.v("nav_trace", "go to the target place mPath=" + mPath);
			// A path with no known extension that contains startNavigation has that token removed,
			// and the rest is used as the navigation target; otherwise the path is spoken.
			if (mPath.contains("startNavigation")) {
				String path = mPath.replaceAll("startNavigation", "");
				Log.v("nav_trace", "path...........=" + path);
				NavUtil nu = new NavUtil(context);
				nu.doNav(path, null);
				return;
			}

			playText(mPath);
		}
	}

	private void playPicture(Context context, String path) {
		Uri uri = Uri.fromFile(new File(path));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "image/*");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private void playMp3(Context context, String path) {
		MusicPlayer.getInstance(context).playMusic(path, false,
				new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer arg0) {
						Log.d(TAG, "music complete");
						Letter response = new Letter(LetterType.DanceResponse,
								"music_complete");
						// On completion, a music_complete dance response goes to the remote side
						// only if the send thread is running.
						if (RemoteSendThread.createInstance().isRunning()) {
							RemoteSendThread.createInstance().send(
									response.toString());
						}
					}
				});
	}

	private void playMp4(Context context, String path) {
		Uri uri = Uri.parse(path);
		// Without a registered listener, video requests are dropped.
		if (LeoRobot.mlistener != null) {
			LeoRobot.mlistener.onPlayVideo(uri);
		}
	}

	private void playText(String text) {
		LeoSpeech.speak(text, null);
	}

	/**
	 * 播放并且设置媒体播放完成后的回调
	 * 
	 * @param context
	 * @param listener
	 */
	public void play(Context context, OnMediaEndListener listener) {
		if (mAction != null) {
			// Action "-1" with an mp3 plays the music with true as the second argument and skips
			// the rest, including the listener.
			if (mAction.equalsIgnoreCase("-1") && mPath.endsWith(".mp3")) {
				if (mPath.contains("/mnt/")) {
					MusicPlayer.getInstance(context).playMusic(mPath, true,
							null);
				} else {
					MusicPlayer.getInstance(context).playAssetsFile(mPath,
							true);
				}
				return;
			}
			LeoRobot.doAction(mAction);
		}
		if (mPath == null) {
			return;
		}
		Log.d(TAG, "play@@" + mPath);
		if (mPath.endsWith(".mp3")) {
			// Paths under /storage/ or /sdcard/ play as files; other mp3 paths are treated as
			// asset names.
			if (mPath.contains("/storage/") || mPath.contains("/sdcard/")) {
				MusicPlayer.getInstance(context).playMusic(mPath, false,
						listener);
			} else {
				MusicPlayer.getInstance(context).playAssetsFile(mPath,
						listener);
			}
		} else if (mPath.endsWith(".mp4") || mPath.endsWith(".avi")
				|| mPath.endsWith(".3gp")) {
			playMp4(context, mPath);
		} else {
			// For text, action "-1" speaks it over and over instead of notifying the listener.
			if ("-1".equalsIgnoreCase(mAction)) {
				playAllTime(mPath);
			} else {
				LeoSpeech.speak(mPath, listener);
			}
		}
	}

	private void playAllTime(final String words) {
		// Both callbacks speak the same words again, so the repetition has no count limit and
		// never reaches a caller's listener.
		LeoSpeech.speak(words, new OnMediaEndListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				playAllTime(words);
			}

			@Override
			public void onSpeakOver(int errorCode) {
				playAllTime(words);
			}
		});

	}

	public void playAndRecognize(Context context) {
		play(context, new OnMediaEndListener() {

			@Override
			public void onSpeakOver(int errorCode) {
				// Recognition restarts on whichever end event arrives, speech finishing or media
				// completing.
				LeoSpeech.startRecognize();

			}

			@Override
			public void onCompletion(MediaPlayer arg0) {
				LeoSpeech.startRecognize();
			}
		});
	}

	public void playAndRecognizeSilently(Context context) {
		play(context, new OnMediaEndListener() {

			@Override
			public void onSpeakOver(int errorCode) {
				LeoSpeech.startRecognize();

			}

			@Override
			public void onCompletion(MediaPlayer arg0) {
				LeoSpeech.startRecognize();
			}
		});
	}

	/**
	 * Returns the action first; a missing action appears as the text null, e.g. "null|hello".
	 */
	public String getPathAndAction() {
		return mAction + "|" + mPath;
	}

}
