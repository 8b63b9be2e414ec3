/*
 * Stand-in for the Agora RTC engine (io.agora.rtc.RtcEngine), which no registry serves in the API
 * this code uses. No engine runs here: only the two static lookups that the code calls.
 */
package io.agora.rtc;

public abstract class RtcEngine {

	public static String getSdkVersion() {
		// A fixed text, unlike Agora, which returns the SDK's version.
		return "stand-in";
	}

	public static String getErrorDescription(int code) {
		return "rtc code " + code;
	}
}
