/*
 * Reacts to Wi-Fi broadcasts. Adapter state changes are only logged. A network state change that
 * reports CONNECTED makes the robot speak a confirmation through LeoSpeech and restart
 * recognition. Other actions, such as the connectivity action that NetWorkUtils also registers,
 * match neither branch and are ignored.
 */
package com.leo.api.control.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import com.leo.api.LeoSpeech;

/**
 * 网络接收
 */
public class NetWorkBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			// A missing extra defaults to 0, the value of WIFI_STATE_DISABLING, so it is logged as
			// disabling.
			int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			switch (wifiState) {
			case WifiManager.WIFI_STATE_DISABLING:
				Log.d("NetWorkBroadcastReceiver", "WIFI_STATE_DISABLING");
				break;
			case WifiManager.WIFI_STATE_DISABLED:
				Log.d("NetWorkBroadcastReceiver", "WIFI_STATE_DISABLED");
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				Log.d("NetWorkBroadcastReceiver", "WIFI_STATE_ENABLING");
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				Log.d("NetWorkBroadcastReceiver", "WIFI_STATE_ENABLED");
				break;
			case WifiManager.WIFI_STATE_UNKNOWN:
				Log.d("NetWorkBroadcastReceiver", "WIFI_STATE_UNKNOWN");
				break;
			default:
				break;
			}
		} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
			Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			if (null != parcelableExtra) {
				NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
				NetworkInfo.State state = networkInfo.getState();
				boolean isConnected = state == NetworkInfo.State.CONNECTED;
				// The phrase is spoken on every CONNECTED broadcast, so repeated connect
				// broadcasts repeat it.
				if (isConnected) {
					Log.d("NetWorkBroadcastReceiver", "State.CONNECTED");
					LeoSpeech.speakAndRestartRecognise("wifi设置成功");
				}
			}
		}

	}
}
