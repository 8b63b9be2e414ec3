/*
 * Applies a Wi-Fi setting letter: the JSON result supplies the type, SSID and password, and then a
 * WifiApChangeTask runs. Once that task finishes, the network is added again and again on the
 * handler until the device is on Wi-Fi or the retries run out. At that point failure is spoken and
 * another change task runs.
 */
package com.leo.api.control.handler;

import android.content.Context;
import android.os.Handler;

import com.leo.api.LeoSpeech;
import com.leo.api.control.net.Letter;
import com.leo.api.control.net.NetWorkUtils;
import com.leo.api.control.wifi.WifiAdmin;
import com.leo.api.control.wifi.WifiApChangeTask;
import com.leo.api.control.wifi.WifiApHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiSettingHandler implements IHandler {

	private Context context;
	private Handler handler;

	public WifiSettingHandler(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void handle(Letter requst) {
		
		int type = 0;
		String wifiSSID = null;
		String password = null;
		JSONObject obj = null;
		// If parsing fails, type stays 0 and the SSID, password and object stay null, and they are
		// still passed on below.
		try {
			obj = new JSONObject(requst.getResult());
			type = Integer.parseInt(obj.getString("wifiType"));
			wifiSSID = obj.getString("wifiSSID");
			password = obj.getString("password");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		addWifi(context, handler, wifiSSID, password, type);
		saveWifiInfo(context, obj);
	}
	public static void saveWifiInfo(Context context, JSONObject obj){
	}
	public static void addWifi(final Context context, final Handler handler,
			final String wifiSSID, final String password, final int type) {
		WifiApChangeTask task = new WifiApChangeTask(context, false, false,
				WifiApHelper.getInstance(context));
		task.setOnPostExecute(new WifiApChangeTask.OnPostExecute() {

			@Override
			public void onPostExecute(boolean finish) {
				// The first attempt runs 100 ms after the task finishes and later ones every 3000
				// ms; each attempt returns early once Wi-Fi is connected.
				handler.postDelayed(new Runnable() {
					int count = 0;

					@Override
					public void run() {
						if (NetWorkUtils.isWifiNetWork(context))
							return;
						WifiAdmin admin = new WifiAdmin(context);
						admin.addNetwork(admin.CreateWifiInfo(wifiSSID,
								password, type));
						// count is tested before it is incremented, so the attempts with count 0
						// to 3 reschedule, and the fifth attempt adds the network once more and
						// then gives up.
						if (count++ > 3) {
							LeoSpeech.speakAndRestartRecognise("网络设置失败");
							WifiApHelper mWifiApHelper = WifiApHelper
									.getInstance(context);
							new WifiApChangeTask(context, true, false,
									mWifiApHelper).execute();
							return;
						}
						handler.postDelayed(this, 3000);
					}
				}, 100);

			}
		});
		task.execute();
	}
}
