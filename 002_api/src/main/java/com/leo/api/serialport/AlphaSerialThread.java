/*
 * Builds one command frame per thread and writes it to the robot's serial port. The constructor
 * stores the type, reply flag and payload, then run() asks PackageFactory for the bytes and hands
 * them to setCommand, which writes them through LeoRobot's static port. A static flag shared by
 * all instances makes a thread skip its write while it sees another instance writing.
 */
package com.leo.api.serialport;

import android.util.Log;

import com.leo.api.LeoRobot;

import java.nio.ByteBuffer;

/**
 * 串口发送工具
 * 
 * 
 */
public class AlphaSerialThread extends Thread {

	private final static String TAG = "AlphaSerialThread";

	private PackageType mDataType;

	private IsBack mIsBack;

	private byte[] mDataPackage;

	/**
	 * Static, so a single flag is seen by every thread instance; it is set just before a write and
	 * cleared after it.
	 */
	private static boolean isRunning = false;

	private int[] mData;

	// 写入到串口
	private void setCommand(byte[] sData) {
		try {

			// Each byte is logged as a signed decimal before the whole array is written; write
			// errors are printed and not rethrown.
			ByteBuffer bb = ByteBuffer.wrap(sData);
			String bytesText = "";
			for (int i = 0; i < sData.length; i++) {
				bytesText += sData[i] + ",";
			}
			Log.d("caigaobin123", bytesText);
			LeoRobot.getStaticSerialPort().write(bb, sData.length);
			isRunning = false;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param dataType 指定的类型
	 * @param isBack 指定包是否需要回包确认
	 * @param data 指定具体数据内容
	 */
	public AlphaSerialThread(PackageType dataType, IsBack isBack, int[] data) {
		mDataType = dataType;
		mIsBack = isBack;
		if (data != null) {
			mData = data;
		}
	}

	public boolean isRunning() {
		return isRunning;
	}

	@Override
	public void run() {
		// RunAction frames, and ActionStop frames whose second payload value is 2, mark the robot
		// as in action before the frame is built; ActionStop with data {x, 2} sets it, {x, 1} does
		// not.
		if (mDataType == PackageType.RunAction || (mDataType == PackageType.ActionStop && mData != null && mData[1] == 2)) {
			Log.d("wss", "set in action");
			LeoRobot.setInAction(true);
		}
		mDataPackage = PackageFactory.createPackage(mDataType, mIsBack, mData);

		// The flag is checked only after the frame is built, so a thread that finds a write under
		// way drops its frame.
		if (isRunning) {
			Log.e(TAG, "is running " + mDataType);
			return;
		}

		if (mDataPackage != null && mDataPackage.length > 0) {
			isRunning = true;
			setCommand(mDataPackage);
			isRunning = false;
		}
	}
}
