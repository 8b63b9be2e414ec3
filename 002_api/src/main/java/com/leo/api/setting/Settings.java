/*
 * Fixed engine settings read by SpeechConfig: offline recognition and synthesis, wake engine off,
 * and a 16000 sample rate used by getRecInitParams2.
 */
package com.leo.api.setting;

public class Settings {
	private static final int DEFAULT_AITALK_MODE = 16000;
	public static int getRecEngineType() {
		return SpeechConfig.DEFAULT_REC_ENGINE;
	}
	public static int getSynEngineType() {
		return SpeechConfig.DEFAULT_SYN_ENGINE;
	}
	public static boolean getWakeEngineState(){
		return false;
	}
	public static int getAitalkMode(){
		return DEFAULT_AITALK_MODE;
	}
}
