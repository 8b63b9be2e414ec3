/*
 * Steps the music stream volume through five fixed levels, indices 0 to 4, held in one shared
 * instance. The constructor derives the levels from the stream's maximum and picks a starting
 * index by version, without applying it. increaseVolume and reduceVolume stop at the ends, while
 * changeVolume wraps around.
 */
package com.leo.api.control.music;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.leo.api.version.VersionManager;

public class VolumeManager {
	private AudioManager mAudioManager;
	private int mCurVolIndex = 2;
	public static final int VOL_LEVEL_COUNT = 4;
	private int mVolLevels[];
	private static VolumeManager mInstance;

	private VolumeManager(Context c) {
		mAudioManager = (AudioManager) c
				.getSystemService(Context.AUDIO_SERVICE);
		int MAX_VOLUME = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Log.d("jdoe", "MAX_VOLUME=" + MAX_VOLUME);
		// Level 4 is two below the maximum, each lower level is one gap smaller, and level 0 is
		// fixed at 0. With a maximum of 15, level 4 is 13 and the gap is 15/4+1 = 4, giving 9, 5
		// and 1 below it.
		mVolLevels = new int[VOL_LEVEL_COUNT + 1];
		mVolLevels[0] = 0;
		mVolLevels[VOL_LEVEL_COUNT] = MAX_VOLUME - 2;
		int level_gap = (MAX_VOLUME / VOL_LEVEL_COUNT) + 1;
		for (int i = VOL_LEVEL_COUNT; i > 1; i--) {
			mVolLevels[i - 1] = mVolLevels[i] - level_gap;
			Log.d("jdoe", "mVolLevels[" + (i - 1) + "]=" + mVolLevels[i - 1]);
		}
		// Version ONE starts at index 2 and any other version at 3; the index counts only this
		// class's steps and never reads the system volume.
		mCurVolIndex = VersionManager.getVersion() == VersionManager.ONE ? 2
				: 3;
		Log.d("jdoe", "mCurVolIndex=" + mCurVolIndex);
	}

	public static VolumeManager getInstance(Context c) {
		if (mInstance == null) {
			mInstance = new VolumeManager(c);
		}
		return mInstance;
	}

	public void increaseVolume() {
		if (mCurVolIndex != VOL_LEVEL_COUNT) {
			mCurVolIndex++;
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					mVolLevels[mCurVolIndex], AudioManager.FLAG_PLAY_SOUND);
		}
	}

	public void reduceVolume() {
		if (mCurVolIndex != 0) {
			mCurVolIndex--;
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					mVolLevels[mCurVolIndex], AudioManager.FLAG_PLAY_SOUND);
		}
	}

	/**
	 * 改变音量的大小,从最小的开始,依次变大,直到最大,然后循环
	 */
	public void changeVolume() {
		// From 4, the next call wraps to 0, which sets the stream to 0, and later calls climb
		// again.
		mCurVolIndex++;
		if (mCurVolIndex > VOL_LEVEL_COUNT) {
			mCurVolIndex = 0;
		}
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				mVolLevels[mCurVolIndex], AudioManager.FLAG_PLAY_SOUND);
	}

	/** 获得当前的音量,音量分为0 1 2 3 4五挡 */
	public int getVolume() {
		return mCurVolIndex;
	}

	public boolean isVolumeMin() {
		if (mCurVolIndex == 0) {
			return true;
		} else {
			return false;
		}

	}

	public boolean isVolumeMax() {
		if (mCurVolIndex == VOL_LEVEL_COUNT) {
			return true;
		} else {
			return false;
		}
	}

}
