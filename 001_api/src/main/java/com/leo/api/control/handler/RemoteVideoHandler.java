/*
 * Serves remote video commands by sending broadcasts that other components receive to start, stop,
 * tune or check the video session. Opening a session first tries to bring up Bluetooth: it either
 * asks the user to enable the adapter or connects to the address stored in SocketThread.bluetooth.
 * Every command except the running check is matched ignoring case, and unknown commands do
 * nothing.
 */
package com.leo.api.control.handler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.leo.api.LeoRobot;
import com.leo.api.LeoSpeech;
import com.leo.api.bluetooth.LeoBTDeviceController;
import com.leo.api.control.agora.AgoraConstant;
import com.leo.api.control.net.Letter;
import com.leo.api.socket.SocketThread;

/**
 * 远程视讯处理器。
 */
public class RemoteVideoHandler implements IHandler {
	private Context context;
	private Handler handler;
	private static boolean IsCameraOpen = false;
	private BluetoothAdapter mBtAdapter;
	private Activity currentActivity = null;
	private LeoBTDeviceController deviceController;
	private final int UPDATE = 111;

	public static boolean IsCameraOpen() {
		return IsCameraOpen;
	}

	public RemoteVideoHandler(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
		Log.v("wss", "RemoteVideoHandler.constructor");
		deviceController = LeoBTDeviceController.getInstance(LeoRobot.mContext);
	}

	/**
	 * The result depends on adapter state. With no adapter, a toast is posted through the handler.
	 * With the adapter disabled, a prompt is spoken and the system enable request opens. With the
	 * adapter enabled and no matched device, the stored address is connected. A call that finds
	 * the adapter off makes no connection attempt, so a later open is needed to connect.
	 */
	@SuppressLint("NewApi")
	public void initBlueDevice() {
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		Log.v("devlog", "BtAdapter btAdapter=" + mBtAdapter);
		if (mBtAdapter == null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, "adapter is null", Toast.LENGTH_LONG)
							.show();
				}
			});
		} else {
			Log.v("devlog", "Btadapter.isEnable=" + mBtAdapter.isEnabled());
			if (!mBtAdapter.isEnabled()) {
				LeoSpeech.speak("打开蓝牙", null);
				// Bluetooth is not enabled
				Intent enableIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// NEW_TASK is required because context may not be an Activity.
				enableIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(enableIntent);

			} else if (!deviceController.hasMatchedBtDevice()) {
				String adress = SocketThread.bluetooth;
				Log.v("devlog", "connect bluetoot adress=" + adress);
				// Addresses that are null or only one character long are skipped.
				if (adress != null && adress.length() > 1) {
					deviceController.connectDevice(adress);
				}
			}
		}
	}

	@Override
	public void handle(Letter requst) {
		String result = requst.getResult();
		if ("open".equalsIgnoreCase(result)) {
			initBlueDevice();
			start();
		} else if ("close".equalsIgnoreCase(result)) {
			stop();
		} else if ("high".equalsIgnoreCase(result)) {
			changeProfile(AgoraConstant.PROFILE_HIGH);

		} else if ("medium".equalsIgnoreCase(result)) {
			changeProfile(AgoraConstant.PROFILE_MEDIUM);
		} else if ("low".equalsIgnoreCase(result)) {
			changeProfile(AgoraConstant.PROFILE_LOW);
		} else if ("remote video is running".equals(result)) {
			// Only this status string is compared case-sensitively.
			controllerIsRunning();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

	}

	private void start() {
		Intent i = new Intent("com.control.ACTION_SHENGWANG_START");
		context.sendBroadcast(i);
	}

	private void stop() {
		Intent i = new Intent("com.control.ACTION_SHENGWANG_STOP");
		context.sendBroadcast(i);
	}

	private void changeProfile(int profileParam) {
		Intent i = new Intent(
				"com.control.ACTION_CHANGE_PROFILE");
		// Receivers read the chosen level from the int extra named profile.
		i.putExtra("profile", profileParam);
		context.sendBroadcast(i);
	}

	private void controllerIsRunning() {
		Intent i = new Intent(
				"com.control.ACTION_CONTROLLER_IS_RUNNING");
		context.sendBroadcast(i);
	}

}
