/*
 * Static helpers ask ConnectivityManager whether any network, Wi-Fi or mobile data is connected. A
 * further helper registers NetWorkBroadcastReceiver for connectivity and Wi-Fi network broadcasts.
 */
package com.leo.api.control.net;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

/**
 * 网络工具
 * 
 */
public class NetWorkUtils {

	/**
	 * 判断网络是否是可用的
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isNetWork(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null)
			return false;

		// Returns true as soon as any network of any type reports CONNECTED; a null or empty list
		// counts as no connection.
		NetworkInfo[] netWorkInfo = connManager.getAllNetworkInfo();
		if (netWorkInfo != null && netWorkInfo.length > 0){
			for (int i=0;i<netWorkInfo.length;i++){
				if (netWorkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	/**
	 * 判断当前是否是wifi连接
	 * */
	public static boolean isWifiNetWork(Context context) {
		boolean isWifiConnect = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifiState = connectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
		// Only the CONNECTED state counts, so CONNECTING or SUSPENDED Wi-Fi yields false.
		if (NetworkInfo.State.CONNECTED == wifiState) {
			isWifiConnect = true;
		}

		return isWifiConnect;

	}

	/**
	 * 判断当前是否是GPRS连接
	 * */
	public static boolean isGPRSNetwork(Context context) {
		boolean isGPRSConnect = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A device without a mobile radio has no mobile network info.
		if (mobileInfo != null && NetworkInfo.State.CONNECTED == mobileInfo.getState()) {
			isGPRSConnect = true;
		}

		return isGPRSConnect;
	}

	/** 注册网络接收器 */
	public static void registerNetWorkReceiver(Context context) {
		// Of these two actions the receiver acts only on NETWORK_STATE_CHANGED_ACTION; its Wi-Fi
		// state branch needs WIFI_STATE_CHANGED_ACTION, which this filter does not add.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// Each call registers a separate receiver, so two calls make every broadcast handled
		// twice.
		NetWorkBroadcastReceiver receiver = new NetWorkBroadcastReceiver();
		context.registerReceiver(receiver, intentFilter);
	}

}
