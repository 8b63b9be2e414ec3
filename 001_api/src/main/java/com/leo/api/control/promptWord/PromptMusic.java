package com.leo.api.control.promptWord;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;

/**
 * Sound ids are static and are set only when the pool is first built. Until then they stay 0,
 * which SoundPool treats as no sound.
 */
public class PromptMusic {
	private static SoundPool soundPool = null;
	private static PromptMusic mInstance = null;
	public static int  LOW_BATTERY_ID = 0;
	public static int  NO_NETWORK_ID = 0;
	public static int  SLOW_NETWORK_ID = 0;
	public static int  SOUND_KICK = 0;
	public static int  SOUND_PUNCH = 0;
	private PromptMusic(Context context){
		soundPool=new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
		AssetManager am = context.getAssets();
		try {
			AssetFileDescriptor f1 = am.openFd("prompt/low_battery.mp3");
			AssetFileDescriptor f2 = am.openFd("prompt/no_network.mp3");
			AssetFileDescriptor f3 = am.openFd("prompt/slow_network_speed.mp3");
			LOW_BATTERY_ID = soundPool.load(f1, 1);
			NO_NETWORK_ID = soundPool.load(f2, 1);
			SLOW_NETWORK_ID = soundPool.load(f3, 1);
			// The pool keeps its own copy of each sound, so the descriptors are closed.
			f1.close();
			f2.close();
			f3.close();
			Log.v("wss","LOW_BATTERY_ID:"+LOW_BATTERY_ID+" NO_NETWORK_ID:"+
					NO_NETWORK_ID+" SLOW_NETWORK_ID:"+SLOW_NETWORK_ID);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public static PromptMusic getInstance(Context context){
		// The check is on the pool, not the instance; release() clears the pool, so the next call
		// builds a new one.
		if(soundPool == null){
			mInstance = new PromptMusic(context);
		}
		return mInstance;
	}
	public static void play(int soundId){
		Log.v("wss","PromptMusic.play soundId="+soundId);
		// Full volume on both channels, priority 1, no loop, normal rate. If getInstance was never
		// called, soundPool is null here and this throws.
		soundPool.play(soundId, 1, 1, 1, 0, 1.0f); 
	}
	public static void release(){
		if(soundPool!=null){
			soundPool.release();
			soundPool = null;
		}
	}
}
