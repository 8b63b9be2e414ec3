/*
 * Wraps the WifiManager taken in the constructor. It registers one WifiChangeReceive for
 * wifi-state and connectivity broadcasts, and unregisterWIFI clears that field so a second call
 * does nothing. It also builds WifiConfiguration objects for open, WEP or WPA networks, adds and
 * enables them, and removes every saved network.
 */
package com.leo.api.control.wifi;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

/**
 * wifi 管理：监听网络变化、添加并连接网络、忘记已保存的网络
 */
public class WifiAdmin {
	private static final String TAG = "WifiAdmin";
	private WifiManager mWifiManager;
	private WifiChangeReceive mReceiver;

	public WifiAdmin(Context context) {
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	/** 注册网络变化监听 */
	public void registerWIFI(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.interrupt");
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mReceiver = new WifiChangeReceive(context);
		context.registerReceiver(mReceiver, filter);
	}

	/** 注销网络变化监听 */
	public void unregisterWIFI(Context context) {
		if (mReceiver != null) {
			context.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	/**
	 * 生成网络配置
	 * 
	 * @param type 1 无密码，2 WEP，3 WPA
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// The platform expects quoted text for SSIDs and ASCII keys, so robotnet is stored as
		// "robotnet"; a type other than 1, 2 or 3 leaves a config with only its SSID.
		config.SSID = "\"" + ssid + "\"";
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 3) {
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}

	/** 添加网络并连接 */
	public boolean addNetwork(WifiConfiguration config) {
		int netId = mWifiManager.addNetwork(config);
		Log.d(TAG, "add network " + config.SSID + " id=" + netId);
		// addNetwork returns -1 when it rejects the config, and the short circuit then skips
		// enableNetwork; passing true asks the system to connect to this network and disable the
		// others.
		return netId != -1 && mWifiManager.enableNetwork(netId, true);
	}

	/** 忘记所有已保存的网络 */
	public void forgetAllCodes() {
		List<WifiConfiguration> configs = mWifiManager.getConfiguredNetworks();
		// A null list returns before anything is removed or saved.
		if (configs == null) {
			return;
		}
		for (WifiConfiguration config : configs) {
			mWifiManager.removeNetwork(config.networkId);
		}
		mWifiManager.saveConfiguration();
	}
}
