package com.leo.api.setting;

public class Settings {
	private final static int DEFAULT_AITALK_MODE = 16000;
	/*
	 * Wake engine Switch
	 */
	public static boolean getWakeEngineState(){
		return false;
	}

	/*
	 * Default sample rate for Aitalk recognition
	 */
	public static int getAitalkMode(){
	    // The value is 16000 and is fixed for the life of the process.
	    return DEFAULT_AITALK_MODE;
	}
}
