/*
 * Holds one process-wide version code behind static set and get methods; it reads 0 until
 * setVersion runs, which matches none of the four constants.
 */
package com.leo.api.version;

import android.util.Log;

public class VersionManager {
	public static final int ONE = 1;
	public static final int ONE_PLUS = 2;	
	public static final int BANK = 3;
	public static final int TWO = 4;
	private static int mVersion;
	
	public static void setVersion(int version) {
		Log.d("wss", "set version " + version);
		mVersion = version;
	}
	
	public static int getVersion(){
		return mVersion;
	}
}
