/*
 * Reacts to system broadcasts about interrupts, Wi-Fi state and connectivity. An interrupt action,
 * or Wi-Fi turning off, sets MessageType.unexpectedHalt and sends a com.iflytek.speechclient
 * broadcast; Wi-Fi turning off also sends com.android.wfdsettings. On a connectivity change it
 * compares the Wi-Fi and mobile flags with the last values it saw, and on a difference plays a
 * PromptMusic prompt for no network or a failed ping. Whenever mobile data is connected, it asks
 * for the hotspot to be switched on through WifiApChangeTask.
 */
package com.leo.api.control.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.leo.api.control.promptWord.PromptMusic;
import com.leo.api.processor.MessageType;
import com.leo.api.util.NetworkUtils;

public class WifiChangeReceive extends BroadcastReceiver {
	private final String TAG = "WifiChangeReceive";
	private Context mContext;
	
	private boolean wifiConnected = false;
    private boolean mobileConnected = false;
    
    private int soundId = 0;
	private SoundPool soundPool = null;

	/**
	 * The starting flags come from NetworkUtils. A state other than WIFI or MOBILE leaves both
	 * flags false, so the first connectivity broadcast with any link counts as a change.
	 */
	public WifiChangeReceive(Context context){
		mContext = context;
		int res = NetworkUtils.getNetworkState(context);
		if(res == NetworkUtils.WIFI){
			wifiConnected = true;
			mobileConnected = false;
		}else if(res == NetworkUtils.MOBILE){
			wifiConnected = false;
			mobileConnected = true;
		}
	}
    @Override
    public void onReceive(Context context, Intent intent) {
		// This check does not return, so the action is still tested against the two branches
		// below.
		if("com.android.interrupt".equals(intent.getAction())){
			MessageType.unexpectedHalt = true;
			Intent bIntent = new Intent();  
			bIntent.setAction("com.iflytek.speechclient");  
			context.sendBroadcast(bIntent); 
		}

		
		Log.e("wifizhengduan", "jin ru zhi qian" + intent.getAction());
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			// A missing extra reads as 0, which is WifiManager.WIFI_STATE_DISABLING, so it takes
			// the first case.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			Log.e("wifizhengduan", "jin ru wifi change" + wifiState);

			// Only the disabling and disabled states act. Enabling, enabled and unknown fall
			// through to default.
			switch (wifiState) {
			case WifiManager.WIFI_STATE_DISABLING:
				{
					Intent inte = new Intent(); 
					inte.setAction("com.android.wfdsettings"); 
					context.sendBroadcast(inte); 
					
					Intent bIntent = new Intent();  
					bIntent.setAction("com.iflytek.speechclient");  
					context.sendBroadcast(bIntent);  
					MessageType.unexpectedHalt = true;
					Log.e("wifizhengduan", "wifi zheng zai duan kai");
				}
				break;
			case WifiManager.WIFI_STATE_DISABLED:
				{
					Intent inten = new Intent(); 
					inten.setAction("com.android.wfdsettings"); 
					context.sendBroadcast(inten); 
					
			    	Intent bIntent = new Intent();  
			        bIntent.setAction("com.iflytek.speechclient");  
					context.sendBroadcast(bIntent);
					MessageType.unexpectedHalt = true;
					Log.e("wifizhengduan", " wifi duan kai");
				}
				break;
			default:
				break;
			}
		}
		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo gprs = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			final NetworkInfo wifi = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// On devices without a mobile radio gprs is null, which counts as not connected.
			final boolean gprsConnected = gprs != null && gprs.isConnected();
			Log.i(TAG, "网络状态改变:" + wifi.isConnected() + " 3g:" + gprsConnected);

			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (info != null) {
				Log.i(TAG, "info.getTypeName():" + info.getTypeName());
				Log.i(TAG, "getSubtypeName():" + info.getSubtypeName());
				Log.i(TAG, "getState():" + info.getState());
				Log.i(TAG, "getDetailedState():" + info.getDetailedState().name());
				Log.i(TAG, "getDetailedState():" + info.getExtraInfo());
				Log.i(TAG, "getType():" + info.getType());
			}
			// Prompts play only when a flag differs from the stored value. The stored flags are
			// updated before the check runs, so the same state does not prompt twice.
			if (wifi.isConnected() != wifiConnected || gprsConnected != mobileConnected) {
				wifiConnected = wifi.isConnected();
                mobileConnected = gprsConnected;
                
                Log.i("xing", "before checkNetworkSpeed");
                checkNetworkSpeed();
            }
            // This runs on every connectivity broadcast while mobile data is up, not only on a
            // change. setWifiApEnabled returns early when the hotspot is already on.
            if (gprsConnected) {

				setWifiApEnabled(true);
                Log.i("lisi","gprs.isConnected= true  setWifiApEnabled = true ");
            }
		}

    }
    /**
     * Returns true only when mobile network info exists and reports connected. Null info counts as
     * not connected.
     */
    public boolean is_data_connected(){
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo gprs = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        
        Log.i("lisi","gprs="+gprs);
        if (gprs != null && gprs.isConnected()){
        	return true;
        }else{
        	return false;
        }
    }
    
    /**
     * Returns at once if the hotspot is already on and enable is true. Otherwise it calls
     * forgetAllCodes on a new WifiAdmin, then starts a WifiApChangeTask with mode true, finish
     * false and no listener. The switch runs in the background, and nothing is notified when it
     * ends.
     */
    public void setWifiApEnabled(boolean enable){
    	WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    	
    	Log.d("lisi","setWifiApEnabled isWifiApEnabled="+wifi.isWifiApEnabled());
    	 if (wifi.isWifiApEnabled()&& enable){
    	     return;
    	 }
    	 WifiAdmin admin = new WifiAdmin(mContext);  
    	 admin.forgetAllCodes();
    	 WifiApHelper mWifiApHelper = WifiApHelper.getInstance(mContext);
         WifiApChangeTask wifiManagerTask = new WifiApChangeTask(mContext, true, false, mWifiApHelper);
     	 wifiManagerTask.execute();
    }
    /**
     * With no network, the no-network prompt plays on the calling thread. Otherwise
     * NetworkUtils.ping runs on a new thread so the receiver does not wait for it, and a result of
     * -1 plays the slow-network prompt. getInstance is called before each play because play uses
     * the static pool that getInstance creates.
     */
    public void checkNetworkSpeed(){
    	int res = NetworkUtils.getNetworkState(mContext);
    	if(res == NetworkUtils.NONE){
            PromptMusic.getInstance(mContext);
            PromptMusic.play(PromptMusic.NO_NETWORK_ID);
    	}else{
    		Thread pingThread = new Thread(){
        		@Override
        		public void run() {
        			int r = NetworkUtils.ping();
        			if(r == -1){
    		            PromptMusic.getInstance(mContext);
    		            PromptMusic.play(PromptMusic.SLOW_NETWORK_ID);
        			}
        		}
        	};
        	pingThread.start();
    	}
    }
    /**
     * Frees this receiver's pool if one is held and clears the field, so a second call does
     * nothing.
     */
    public void release(){
    	if(soundPool != null){
        	soundPool.release();
        	soundPool = null;
    	}
    }
  
}
