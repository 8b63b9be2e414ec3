/*
 * Reports connectivity in two ways. getNetworkState reads the active network from
 * ConnectivityManager and maps it to NONE, WIFI or MOBILE. ping runs the system ping command
 * against an external host and rates its average round-trip time. Both are static and keep no
 * state.
 */
package com.leo.api.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NetworkUtils {

	public static final int NONE = 0;
	public static final int WIFI = 1;
	public static final int MOBILE = 2;

	/**
	 * Mobile is checked before Wi-Fi, so the result is MOBILE when both report connected; an
	 * available active network with neither type connected still falls through to NONE.
	 */
	public static int getNetworkState(Context context) {

		// 获得ConnectivityManager对象
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 获取ConnectivityManager对象对应的NetworkInfo对象
		// 获取活动网络连接信息
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isAvailable()) {
			return NONE;
		} else {
			// 移动网络
			NetworkInfo moblieNetworkInfo = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (moblieNetworkInfo != null && moblieNetworkInfo.isConnected()) {
				return MOBILE;
			}

			// WIFI
			NetworkInfo wifiNetworkInfo = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
				return WIFI;
			}
		}

		return NONE;
	}

	/**
	 * Returns 0 when the average delay is at most 400 ms, and -1 otherwise, including when the
	 * output has no slash or the command throws IOException.
	 */
	public static int ping() {
		/**
		 * 比较ping结果，短：0. 长：-1
		 */
		String result = null;
		try {
			String ip = "www.baidu.com";// ping 的地址，可以换成任何一种可靠的外网
			Process p = Runtime.getRuntime().exec("ping -c 3 -w 400 " + ip);// ping网址3次
			// 读取ping的内容
			InputStream input = p.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(input));
			StringBuffer stringBuffer = new StringBuffer();
			String content = "";
			while ((content = in.readLine()) != null) {
				stringBuffer.append(content);
			}
			// ping的状态
			if (stringBuffer.toString().length() != 0
					&& stringBuffer.toString().lastIndexOf('/') != -1) {
				/**
				 * lastIndexOf() 方法可返回一个指定的字符串值最后出现的位置，在一个字符串中的指定位置从后向前搜索。 该方法将从指定的位置开始从后向前搜索字符串
				 * 如果要检索的字符串值没有出现，则该方法返回 -1。
				 */
				// 平均延迟阈值，maxAverage 可根据自己需要设置。
				float maxAverage = 400;
				// Output lines are joined without separators; for a summary like "rtt
				// min/avg/max/mdev = 10.1/20.2/30.3/1.0 ms", the slash-split pieces run "rtt min",
				// "avg", "max", "mdev = 10.1", "20.2", so index 4 is the average, 20.2.
				float aver = Float.parseFloat(stringBuffer.toString().split(
						"/")[4]);
				if (aver > maxAverage) {
					return -1;
				}
				return 0;
			} else {
				return -1;
			}
		} catch (IOException e) {
			result = "failed~ IOException";
		} finally {
			// result is set only in the IOException branch, so successful runs log "result =
			// null".
			Log.i("NetworkUtils", "result = " + result);
		}
		return -1;
	}
}
