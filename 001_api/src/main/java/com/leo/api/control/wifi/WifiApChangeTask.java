/*
 * Switches the hotspot on or off through WifiApHelper off the UI thread, then reports back on the
 * UI thread. doInBackground blocks through the helper's waits. Afterwards the listener, if one was
 * set, receives the finish flag given to the constructor.
 */
package com.leo.api.control.wifi;

import android.content.Context;
import android.os.AsyncTask;

public class WifiApChangeTask extends AsyncTask<Void, Void, Void> {
	private boolean mMode = false;
	private boolean mFinish = false;
	private Context mContext = null;
	private WifiApHelper mWifiApHelper = null;
	private OnPostExecute mOnPostExecute = null;

	public WifiApChangeTask(Context context, boolean mode, boolean finish, WifiApHelper wifiApHelper) {
		if (mContext == null)
			mContext = context;
		mMode = mode;
		mFinish = finish;
		mWifiApHelper = wifiApHelper;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		mWifiApHelper.setWifiApEnabled(mMode);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// With no listener set, the result is dropped.
		if (mOnPostExecute != null) {
			mOnPostExecute.onPostExecute(mFinish);
		}
	}

	public void setOnPostExecute(OnPostExecute onPostExecute) {
		mOnPostExecute = onPostExecute;
	}

	public interface OnPostExecute {
		public void onPostExecute(boolean finish);
	}
}
