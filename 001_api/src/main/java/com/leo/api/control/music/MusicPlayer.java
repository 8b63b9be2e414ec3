/*
 * Wraps Android MediaPlayer for two kinds of sound. Short asset clips are each cached in mPlayers
 * under their file name and reused, while one music track from a path is held in mMusicPlayer and
 * replaced on each playMusic call. One shared instance comes from getInstance and keeps the first
 * Context given. Music is prepared asynchronously and started once ready, and a non-looping track
 * releases its player when it ends. stopAndReleaseMusic also reports music_complete to the remote
 * sender, and destroy releases everything and drops the instance, so the next getInstance builds a
 * new one.
 */
package com.leo.api.control.music;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.util.Log;

import com.leo.api.LeoSpeech;
import com.leo.api.control.net.Letter;
import com.leo.api.control.net.LetterType;
import com.leo.api.control.net.RemoteSendThread;
import com.leo.api.setting.SpeechConfig;
import com.leo.api.util.Logs;

import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

/**
 * 音乐播放器的封装
 */
public class MusicPlayer {
	private static final String TAG = "MusicPlayer";
	private static MusicPlayer mInstance;
	private Context mContext;
	private MediaPlayer mMusicPlayer;
	/**
	 * Maps an asset file name to its player; entries stay after playback so repeat calls reuse
	 * them, and only destroy releases them.
	 */
	private HashMap<String, MediaPlayer> mPlayers = new HashMap<String, MediaPlayer>();

	private MusicPlayer(Context context) {
		mContext = context;
	}

	public static MusicPlayer getInstance(Context context) {
		if (mInstance == null) {
			// Locks on a string literal, which Java interns, so any code locking the same literal
			// shares this lock.
			synchronized ("tag") {
				if (mInstance == null) {
					mInstance = new MusicPlayer(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * 在assets文件夹中播放音频文件，不重复播放
	 * 
	 * @param file
	 * @param l
	 */
	public void playAssetsFile(String file, MediaPlayer.OnCompletionListener l) {
		playAssetsFile(file, false);
		// mPlayers.get cannot return null here, as the player is stored before the asset is
		// opened; this listener replaces any earlier one for the file.
		mPlayers.get(file).setOnCompletionListener(l);
	}

	/**
	 * 在assets文件夹中播放音频文件
	 * 
	 * @param file
	 *            文件的名字
	 * @param looping
	 *            是否循环播放
	 */
	public void playAssetsFile(String file, boolean looping) {
		Log.d(TAG, "play file = " + file);
		try {
			MediaPlayer player = mPlayers.get(file);
			if (player == null) {
				player = new MediaPlayer();
				mPlayers.put(file, player);

				AssetFileDescriptor fd = mContext.getAssets().openFd(file);
				player.reset();
				player.setDataSource(fd.getFileDescriptor(),
						fd.getStartOffset(), fd.getLength());
				fd.close();
				Logs.d(TAG, "StreamType = "
						+ SpeechConfig.Audio_Stream_type);
				player.setAudioStreamType(SpeechConfig.Audio_Stream_type);
				// prepare blocks until the clip is ready, unlike the prepareAsync used for music.
				player.prepare();
				player.setLooping(looping);
				player.start();
			} else {
				try {
					// A clip already playing is left alone, so repeat calls don't restart it; one
					// that has finished starts again from the beginning.
					if (player.isPlaying()) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.d(TAG, "start play ");
				player.start();
			}
		} catch (Exception e) {
			Log.e(TAG, "play assets file error ");
			e.printStackTrace();
		}
	}

	/**
	 * 播放Music
	 * 
	 * @param path
	 *            路径
	 * @param looping
	 *            是否循环播放
	 * @param l
	 *            播放结束监听器，如果不循环可以设置，如果循环播放可以设置为null
	 */
	public void playMusic(String path, final boolean looping,
			final OnCompletionListener l) {
		// Stops and releases any previous track first, so only one music track plays at a time.
		getClearMusicPlayer();
		try {
			mMusicPlayer.setDataSource(path);
			mMusicPlayer.setLooping(looping);
			mMusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMusicPlayer.prepareAsync();
			// Starting waits for onPrepared because prepareAsync returns before the player is
			// ready.
			mMusicPlayer.setOnPreparedListener(new OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
					mMusicPlayer.start();
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A path that cannot be opened ends the music at once, so the listener still hears.
			if (l != null) {
				l.onCompletion(mMusicPlayer);
			}
		}
		mMusicPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// A non-looping player is released on completion and the field cleared, so later
				// calls find no player.
				if (!looping) {
					mMusicPlayer.stop();
					mMusicPlayer.release();
					mMusicPlayer = null;
				}
				if (l != null) {
					l.onCompletion(mp);
				}
			}
		});

	}

	/** 获取一个把历史上的MediaPlayer清理掉的MediaPlayer */
	private void getClearMusicPlayer() {
		// stop catches IllegalStateException, so a player in an error state still gets released.
		if (mMusicPlayer != null) {
			stop(mMusicPlayer);
			mMusicPlayer.release();
		}
		mMusicPlayer = new MediaPlayer();

	}

	private void stop(MediaPlayer player) {
		try {
			// Only a playing player is stopped; a paused one is left as it is.
			if (player.isPlaying()) {
				player.stop();
			}
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		}
	}

	/** 播放assets中的音频文件，播放完毕后重新开启语音识别 */
	public void playAssetsFileAndRestartRecognise(String file) {
		playAssetsFile(file, new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				LeoSpeech.startRecognize();
			}
		});
	}

	/** 播放音乐，播放完毕后重新开启语音识别 */
	public void playMusicAndRestartRecognise(String path) {
		playMusic(path, false, new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				LeoSpeech.startRecognize();
			}
		});
	}

	/** 停止所有播放 */
	public void stopPlay() {
		// Stops the cached asset clips but keeps them in mPlayers; the music track is not touched.
		Set<String> keys = mPlayers.keySet();
		for (String k : keys) {
			MediaPlayer player = mPlayers.get(k);
			stop(player);
		}
	}

	/** 停止音乐播放,并释放MediaPlayer对象. */
	public void stopAndReleaseMusic() {
		Log.d(TAG, "stop music");
		if (mMusicPlayer != null) {
			stop(mMusicPlayer);
			mMusicPlayer.release();
			mMusicPlayer = null;
		}
		// The letter is sent even when no music was playing, as long as the remote sender is
		// running.
		Letter letter = new Letter(LetterType.DanceResponse, "music_complete");
		if (RemoteSendThread.createInstance().isRunning()) {
			RemoteSendThread.createInstance().send(letter.toString());
		}
	}

	/** 暂停音乐播放,通过restartMusic()来恢复. */
	public void pauseMusic() {
		try {
			if (mMusicPlayer != null && (mMusicPlayer.isPlaying())) {
				mMusicPlayer.pause();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/** 恢复音乐播放. */
	public void restartMusic() {
		// Resumes from the paused position; when the field is null, e.g. after a non-looping track
		// ended, nothing happens.
		if (mMusicPlayer != null) {
			mMusicPlayer.start();
		}
	}

	/** 是否音乐在播放中 */
	public boolean isPlayingMusic() {
		try {
			// Returns false on a null field, while paused, or when the player throws.
			if (mMusicPlayer != null && mMusicPlayer.isPlaying()) {
				return true;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 销毁所有播放
	 */
	public void destroy() {
		// Afterwards the instance holds no map and is no longer the shared one, so getInstance
		// returns a new instance.
		stopPlay();
		Set<String> keys = mPlayers.keySet();
		for (String k : keys) {
			MediaPlayer player = mPlayers.get(k);
			player.release();
		}
		// stopAndReleaseMusic releases the music player and clears the field.
		stopAndReleaseMusic();
		if (mMusicPlayer != null) {
			mMusicPlayer.release();
		}
		mPlayers.clear();
		mPlayers = null;
		mInstance = null;
		mMusicPlayer = null;
	}

}
