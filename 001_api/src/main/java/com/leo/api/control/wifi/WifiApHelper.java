/*
 * Controls the device's Wi-Fi hotspot and reports the robot's status as JSON. A single shared
 * instance holds the WifiManager and a random name suffix kept in shared preferences. The hotspot
 * is switched through hidden WifiManager methods reached by reflection, and its state is then
 * polled until it settles or a time limit passes. The hotspot name is built from the MEID or that
 * suffix, and the same name goes into the status JSON, which sendRobotInfo sends through
 * RemoteSendThread. A pairing code set by setCode is cached statically and stored in the same
 * preferences.
 */
package com.leo.api.control.wifi;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.leo.api.LeoRobot;
import com.leo.api.control.music.VolumeManager;
import com.leo.api.control.net.IpAndMac;
import com.leo.api.control.net.Letter;
import com.leo.api.control.net.LetterType;
import com.leo.api.control.net.RemoteSendThread;

import java.lang.reflect.Method;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiApHelper {
	private static WifiApHelper mInstance = null;
	private Context mContext = null;
	private SharedPreferences mPrefer = null;
	private static final String PREFERENCE = "wifi_setting_preference";
	private static final String PREFER_CODE = "wifi_setting_preference_code";
	private static String mCode = "";
	
	private WifiManager wifi;  
	private String AP_NAME_Suffix = null;
	private static final int WIFI_AP_STATE_UNKNOWN = -1;
	private static final int WIFI_AP_STATE_DISABLING = 0;
	private static final int WIFI_AP_STATE_DISABLED = 1;
	private static final int WIFI_AP_STATE_ENABLING = 2;
	private static final int WIFI_AP_STATE_ENABLED = 3;
	private static final int WIFI_AP_STATE_FAILED = 4;
	private final String[] WIFI_STATE_TEXTSTATE = {  "DISABLING",  "DISABLED",  "ENABLING",  "ENABLED",  "FAILED"  };  
	public static final String LEOTECH_WIFI_AP_NAME = "LeoRobot_";
	public static final String LEOTECH_WIFI_AP_PASSWD = "leotechpasswd";
	/**
	 * A value of 3 selects WPA_PSK with TKIP/CCMP ciphers. A value of 4 selects WPA2 with the key
	 * sLeotechWifiApKey, and any other value leaves the access point without key settings.
	 */
	public static int sLeotechWifiApType = 4;
	/** The WPA2 key of the hotspot; the app sets its own before the hotspot is enabled. */
	public static String sLeotechWifiApKey = "robot123";
	public static int elect = 100;
	
	private WifiApHelper(Context context){
		mContext = context;
		wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		mPrefer = mContext.getSharedPreferences(PREFERENCE,Context.MODE_PRIVATE);
		int suffix = mPrefer.getInt("suffix", 0);
		// A stored suffix below 100, including the default 0 on the first run, means none was
		// saved yet. A three-digit suffix is then made and stored, which keeps the name stable
		// across restarts.
		if(suffix < 100){
			int max=999;  
	        int min=100;
	        Random random = new Random();  
	      
	        // nextInt(999) gives 0 to 998, and taking that modulo 900 and adding 100 gives 100 to
	        // 999. For example, 950 becomes 50 and then 150.
	        int s = random.nextInt(max)%(max-min+1) + min;
			SharedPreferences.Editor edit = mPrefer.edit();
			edit.putInt("suffix", s);
			// commit writes before it returns, so the suffix is stored before the name is first
			// built.
			edit.commit();
			AP_NAME_Suffix = String.valueOf(s);
		}else{
			AP_NAME_Suffix = String.valueOf(suffix);
		}
	}
	/**
	 * Only the first call's context is kept, and later contexts are ignored.
	 */
	public static WifiApHelper getInstance(Context context){
		if(mInstance == null){
			mInstance = new WifiApHelper(context);
		}
		return mInstance;
	}
	/**
	 * Returns the state read right after the switch call, not the state after the wait below, and
	 * returns -1 if reflection failed. Before enabling, if getConnectionInfo is non-null, client
	 * Wi-Fi is turned off and the method waits 1.5 seconds.
	 */
	public int setWifiApEnabled(boolean enabled) {
		if(enabled && wifi.getConnectionInfo() != null) {
			wifi.setWifiEnabled(false);
			try{
				Thread.sleep(1500);
			}catch(Exception e){
				
			}
		}
        int state = WIFI_AP_STATE_UNKNOWN;
        
        try {
            // Client Wi-Fi is turned off on both paths before the hidden setWifiApEnabled is
            // invoked.
            wifi.setWifiEnabled(false);
            Method method1 = wifi.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class,boolean.class);

            WifiConfiguration apConfig = new WifiConfiguration(); 
            apConfig.SSID = getWifiApName();
            if(sLeotechWifiApType == 3){
            	apConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
    			apConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                apConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                apConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
    			apConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
    			apConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            }else if(sLeotechWifiApType == 4){
            	// 4 = WPA2_PSK key management
            	apConfig.allowedKeyManagement.set(4);
            	apConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                apConfig.preSharedKey = sLeotechWifiApKey;
            }
            // The SSID comes from getWifiApName, so it matches the ssid that makeRobotInfoJson
            // reports.
            method1.invoke(wifi, apConfig,enabled);
            Method method2 = wifi.getClass().getMethod("getWifiApState");
            state = (Integer) method2.invoke(wifi);
        } catch (Exception e) {
        }
        if(!enabled) {
        	// Waits at most ten rounds of 500 ms, five seconds in all, while the hotspot is still
        	// disabling, enabled or failed, then turns client Wi-Fi back on.
        	int maxWaitCount = 10;
            while (maxWaitCount > 0 && (getWifiAPState() == WifiApHelper.WIFI_AP_STATE_DISABLING||
					getWifiAPState() == WifiApHelper.WIFI_AP_STATE_ENABLED
					|| getWifiAPState() == WifiApHelper.WIFI_AP_STATE_FAILED)) {
            	try {
					Thread.sleep(500);
					maxWaitCount --;
				} catch (Exception e) {
				}
            }
            wifi.setWifiEnabled(true);
		} else if(enabled) {
			// The same five-second limit applies while the hotspot is enabling, disabled or
			// failed. Nothing is re-enabled on this path.
			int maxWaitCount = 10;
            while (maxWaitCount > 0 && (getWifiAPState() == WifiApHelper.WIFI_AP_STATE_ENABLING||
            		getWifiAPState() == WifiApHelper.WIFI_AP_STATE_DISABLED
					|| getWifiAPState() == WifiApHelper.WIFI_AP_STATE_FAILED)) {
            	try {
					Thread.sleep(500);
					maxWaitCount --;
				} catch (Exception e) {
				}
            }
        }
        return state;
    }
	/**
	 * Reads the hidden state via reflection and reduces it modulo 5, the length of
	 * WIFI_STATE_TEXTSTATE, so a raw 13 becomes 3 and a raw 11 becomes 1. A failed reflective call
	 * leaves -1, which stays -1 because Java's remainder keeps the sign.
	 */
	private int getWifiAPState(){  
        int state = WIFI_AP_STATE_UNKNOWN;  
        try {  
                Method method2 = wifi.getClass().getMethod("getWifiApState");  
                state = (Integer) method2.invoke(wifi);  
        } catch (Exception e) {  
        }  
        state = state % WIFI_STATE_TEXTSTATE.length;  
        return state;  
	}  
	
	/**
	 * Returns true while the hotspot state is enabled or enabling. checkWifiApIsOn below applies
	 * the same test.
	 */
	public boolean checkWifiIsOn(){
		if((getWifiAPState() == WifiApHelper.WIFI_AP_STATE_ENABLED)||
				(getWifiAPState() == WifiApHelper.WIFI_AP_STATE_ENABLING)){
			return true;
		}else{
			return false;
		}
	}
	public boolean checkWifiApIsOn(){
		if((getWifiAPState() == WifiApHelper.WIFI_AP_STATE_ENABLED)||
				(getWifiAPState() == WifiApHelper.WIFI_AP_STATE_ENABLING)){
			return true;
		}else{
			return false;
		}
	}
	public String getWifiApName(){
		
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String meid = tm.getMeid();
		// The name uses characters 8 to 13 of the MEID. Without an MEID of 14 characters, such as on
		// a GSM-only device, it uses the stored random suffix.
		if (meid == null || meid.length() < 14) {
			return WifiApHelper.LEOTECH_WIFI_AP_NAME + AP_NAME_Suffix;
		}
		return WifiApHelper.LEOTECH_WIFI_AP_NAME + meid.substring(8, 14);
	}
	
	/**
	 * Builds the status object from the local IPv4 address, hotspot name, volume, battery level,
	 * cached pairing code and app version, plus fixed values for uuid, talking, roam and camera.
	 */
	public JSONObject makeRobotInfoJson(){
		String ip = IpAndMac.getLocalIpv4AddressString();
		String uuid = "uuid";
		boolean isTalking = false;
		JSONObject obj = new JSONObject();
		// The code is read from preferences only while the cached value is empty, so a code set by
		// setCode is used without a read.
		if(mCode.equalsIgnoreCase("")){
			mCode = mPrefer.getString(PREFER_CODE, "");
		}
		try {
			obj.put("ip", ip);
			obj.put("uuid", uuid);
			obj.put("ssid", getWifiApName());
			obj.put("talking", isTalking);
			obj.put("volume",  VolumeManager.getInstance(mContext).getVolume());
			obj.put("elect",  LeoRobot.get_battery_level());
			obj.put("code",  mCode);
			obj.put("roam", false);
			obj.put("camera", false);
			try {
				// If the package lookup fails, the version key is left out and the rest of the
				// object is still returned.
				obj.put("version", mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			// A JSON error leaves the object holding only the keys put before it.
			e.printStackTrace();
		}
		return obj;
	}
	/**
	 * Wraps the status JSON in a RobotInfo Letter and sends its text through RemoteSendThread. If
	 * the thread returned by createInstance is not running, it is started first.
	 */
	public void sendRobotInfo(){
		
		JSONObject obj = makeRobotInfoJson();
		Letter response = new Letter(LetterType.RobotInfo, obj.toString());
		RemoteSendThread remoteSendTask = RemoteSendThread.createInstance();
		
		if(!remoteSendTask.isRunning()) {
			RemoteSendThread.createInstance().start();
			
		}
		RemoteSendThread.createInstance().send(response.toString());
	}
	/**
	 * Updates the cached code and writes it with commit, so the next makeRobotInfoJson sends the
	 * new value.
	 */
	public static void setCode(Context context,String code){
		mCode = code;
		SharedPreferences prefer = context.getSharedPreferences(PREFERENCE,Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefer.edit();
		edit.putString(PREFER_CODE, code);
		edit.commit();
	}
}
