/*
 * Keeps one controller per process that opens an RFCOMM link to the chassis on a background thread
 * and then writes two-byte model and data commands to it. connectDevice fills the socket and
 * stream fields. hasMatchedBtDevice reads the socket and sendFixedModelData reads the stream, so
 * commands sent before a connection exists are logged and dropped, not queued.
 */
package com.leo.api.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 通过蓝牙串口(SPP)控制底盘
 */
public class LeoBTDeviceController {
	private static final String TAG = "LeoBTDeviceController";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static LeoBTDeviceController mInstance;
	private Context mContext;
	private BluetoothSocket mSocket;
	private OutputStream mOutputStream;

	private LeoBTDeviceController(Context context) {
		mContext = context;
	}

	/**
	 * The context from the first call is kept; later callers get the same instance whatever
	 * context they pass.
	 */
	public static LeoBTDeviceController getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new LeoBTDeviceController(context);
		}
		return mInstance;
	}

	/** 连接底盘 */
	public void connectDevice(final String address) {
		new Thread() {
			public void run() {
				try {
					BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
					BluetoothSocket socket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
					// The fields are set only after connect returns, so a failed connect leaves
					// them as they were and is only logged.
					mOutputStream = socket.getOutputStream();
					mSocket = socket;
					Log.d(TAG, "connected " + address);
				} catch (Exception e) {
					Log.e(TAG, "connect " + address + " failed: " + e);
				}
			}
		}.start();
	}

	/** 是否已连上底盘 */
	public boolean hasMatchedBtDevice() {
		return mSocket != null && mSocket.isConnected();
	}

	/** 向底盘发送模式和数据 */
	public void sendFixedModelData(int model, int data) {
		if (mOutputStream == null) {
			Log.e(TAG, "no device, drop " + model + "," + data);
			return;
		}
		try {
			// Each int keeps only its low eight bits: model 7 and data 2 go out as 07 02, and 300
			// would go out as 44.
			mOutputStream.write(new byte[] { (byte) model, (byte) data });
			mOutputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
