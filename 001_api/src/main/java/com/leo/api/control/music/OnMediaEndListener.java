package com.leo.api.control.music;

import android.media.MediaPlayer;

import com.leo.api.abstracts.ISpeakListener;

/**
 * Both a media completion and a speech callback, so one listener can follow either kind of
 * playback.
 */
public abstract class OnMediaEndListener implements MediaPlayer.OnCompletionListener,
		ISpeakListener {

}
