/*
 * Stand-in for the robot's loudspeaker as android.media.SoundPool drives it: Robolectric's
 * SoundPool has no native loader, so a sound loaded from an asset's file descriptor gets its own
 * id here, and each sound played is kept so that the other side (a test) can tell which asset
 * sounded with wasAssetPlayed.
 */
package com.leo.stubs;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(SoundPool.class)
public class ShadowAssetSoundPool extends ShadowSoundPool {

	private static final List<Long> sPlayed = new ArrayList<Long>();

	private final Map<Integer, Long> mLoaded = new HashMap<Integer, Long>();

	@Implementation
	protected int load(AssetFileDescriptor afd, int priority) {
		int id = mLoaded.size() + 1;
		mLoaded.put(id, afd.getStartOffset());
		return id;
	}

	@Implementation(minSdk = 34)
	protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
		synchronized (sPlayed) {
			if (mLoaded.containsKey(soundID)) {
				sPlayed.add(mLoaded.get(soundID));
			}
		}
		return super._play(soundID, leftVolume, rightVolume, priority, loop, rate, playerIId);
	}

	/** Whether the asset at this path has sounded since the last call, which forgets it. */
	public static boolean wasAssetPlayed(Context context, String path) throws IOException {
		AssetFileDescriptor afd = context.getAssets().openFd(path);
		synchronized (sPlayed) {
			return sPlayed.remove(afd.getStartOffset());
		}
	}
}
