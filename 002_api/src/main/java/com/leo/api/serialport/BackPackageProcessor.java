/*
 * Handles reply frames from the control board and drives line-by-line file transfer over the
 * serial port. A caller queues action files with addActionFile or starts a firmware transfer with
 * sendVersionFile; each sends only the first packed line, and process() sends each next line when
 * the board acknowledges the previous one, resends on a bad acknowledgement, and moves on to the
 * next queued action file when one is done. Sensor and wifi replies are decoded and passed to the
 * registered robot listeners. The singleton instance is also the monitor notified when a transfer
 * finishes.
 */
package com.leo.api.serialport;

import android.util.Log;

import com.leo.api.LeoRobot;
import com.leo.api.LeoSpeech;
import com.leo.api.abstracts.IActionListener;
import com.leo.api.abstracts.IRobotListener;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BackPackageProcessor {

	private final String TAG = "BackPackageProcessor";
	/**
	 * Created on the first createInstance call and returned by every later one; process() notifies
	 * on it when a transfer completes.
	 */
	private static BackPackageProcessor mInstance = null;

	/**
	 * Names of action files still waiting to be packed and sent.
	 */
	private LinkedList<String> mActionFiles = new LinkedList<String>();
	/**
	 * Packed lines of the action file being sent, consumed one per acknowledgement.
	 */
	private LinkedList<byte[]> mActionLines = new LinkedList<byte[]>();
	/**
	 * Packed lines of the firmware file being sent.
	 */
	private LinkedList<byte[]> mBoardLines = new LinkedList<byte[]>();
	/**
	 * Kept so a negative acknowledgement can resend exactly the same line.
	 */
	private byte[] mLastSentLine;
	/**
	 * Stays 0 until a sensor reply with mark 0x03 arrives.
	 */
	private int mBatteryLevel = 0;

	private List<IRobotListener> mRobotListeners = new ArrayList<IRobotListener>();
	private IActionListener mActionListener;

	public static BackPackageProcessor createInstance() {
		if (mInstance == null) {
			mInstance = new BackPackageProcessor();
		}
		return mInstance;
	}

	private BackPackageProcessor() {

	}

	public void setRobotListener(IRobotListener robotListener) {
		if (mRobotListeners.contains(robotListener))
			return;

		// New listeners go to the front, so the most recently added one is called first; a
		// listener already present is not added twice.
		mRobotListeners.add(0, robotListener);
		Log.d("leo_2", "BackPackageProcessor: add listener " + robotListener.hashCode());
	}

	public void removeRobotListener(IRobotListener robotListener) {
		if (mRobotListeners.contains(robotListener)) {
			mRobotListeners.remove(robotListener);
			Log.d("leo_2", "BackPackageProcessor: remove listener " + robotListener.hashCode());

		}
		String remains = "";
		for (IRobotListener l : mRobotListeners) {
			remains += l.hashCode() + ", ";
		}
		Log.d("leo_2", "BackPackageProcessor: remains " + remains);
	}

	/**
	 * 板子最近一次上报的电量
	 */
	public int getBatteryLevel() {
		return mBatteryLevel;
	}

	public void setActionListener(IActionListener actionListener) {
		this.mActionListener = actionListener;
	}

	/**
	 * Gives two lowercase hex digits; for byte -91 the promoted int is 0xFFFFFFA5, >>> 4 then &
	 * 0x0F gives 0xA and the low nibble 5, so "a5".
	 */
	private String toHexString2(byte b) {
		char[] buffer = new char[2];
		buffer[0] = Character.forDigit((b >>> 4) & 0x0F, 16);// 高4位的值
		buffer[1] = Character.forDigit(b & 0xF, 16);// 低四位的值
		// 转成字符串
		return new String(buffer);
	}

	private String toHexString2(byte[] b) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < b.length; ++i) {
			buffer.append(toHexString2(b[i]));
		}
		return buffer.toString();
	}

	/**
	 * An IOException is only printed, so the caller carries on; the line is sent again only if the
	 * board answers with a nonzero status.
	 */
	private void sendCmd(byte[] data) {
		Log.d(TAG, "----------send cmd----------");
		try {
			ByteBuffer bb = ByteBuffer.wrap(data);
			LeoRobot.getStaticSerialPort().write(bb, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动版本文件传输
	 * 
	 * @param version
	 *            固件版本号
	 */
	public void sendVersionFile(String version) {
		synchronized (mBoardLines) {
			// The queue is replaced by the freshly packed firmware lines; only the first line goes
			// out here and the rest follow in process().
			mBoardLines = PackageUtils.packBoardVersionFileToQueue("update_file_" + version + ".bin");
			if (!mBoardLines.isEmpty()) {
				Log.d(TAG, "-------start to send lines : total " + mBoardLines.size());
				mLastSentLine = mBoardLines.poll();
				sendCmd(mLastSentLine);
			} else {
				Log.e(TAG, "-------update file or board is empty----");
			}
		}
	}

	/**
	 * 到外存包中去寻找最新的固件包
	 * 
	 * @return 最新的固件包版本信息
	 */
	public String getNewVersion() {
		{
			// Strips each .bin name down to its version text and keeps the longest, breaking ties
			// by string order, so "10" beats "9" and "12" beats "11"; returns null when the folder
			// lists nothing or holds no .bin files.
			ArrayList<String> versions = new ArrayList<String>();
			File path = new File("/mnt/sdcard/leotech/SrcAction/");
			String[] all_files = path.list();
			if (all_files != null && all_files.length > 0) {
				for (String file : all_files) {
					if (file.endsWith(".bin")) {
						versions.add(file.replaceAll(".bin", "").replaceAll("update_file_", ""));
					}
				}
				if(versions.size()==0){
					return null;
				}
				String most_newer = versions.get(0);
				for (String v : versions) {
					if (v.length() > most_newer.length() || v.length() == most_newer.length() && v.compareTo(most_newer) > 0) {
						most_newer = v;
					}
				}
				return most_newer;
			} else {
				return null; // 没有包
			}
		}
	}

	/**
	 * 
	 * 添加一个待发送的动作文件,添加后，将依次发送添加的每个动作文件
	 * 
	 * @param filename
	 */
	public void addActionFile(String filename) {

		Log.d(TAG, "----add action file----" + filename);
		synchronized (mActionFiles) {
			mActionFiles.add(filename);
		}
		// Packing starts only when no lines are pending; otherwise the file waits until the
		// current file's last line is acknowledged.
		if (mActionLines.isEmpty()) {
			this.packageOneFile();
		}
	}

	/**
	 * 从待发送队列中取出一个文件，读取所有行并发送第一行
	 */
	private boolean packageOneFile() {

		// Returns false when no file is queued and true otherwise, even when the file packed to no
		// lines and nothing was sent.
		String filename;
		synchronized (mActionFiles) {
			filename = mActionFiles.poll();
		}
		if (filename == null) {
			return false;
		} else {
			Log.d(TAG, "-------package one file----" + filename);
		}

		synchronized (mActionLines) {
			mActionLines = PackageUtils.packFileToQueue(filename);
			if (!mActionLines.isEmpty()) {
				Log.d(TAG, "-------start to send lines : total " + mActionLines.size());
				mLastSentLine = mActionLines.poll();
				sendCmd(mLastSentLine);
			} else {
				Log.e(TAG, "-------lines' queue is empty----" + filename);
			}
		}
		return true;
	}

	/**
	 * 处理所有回包，主要是针对数据文件的传输进行处理
	 * 
	 * 
	 */
	public void process(byte[] mBackPackage) {
		if (mBackPackage == null)
			return;
		// Frames under 7 bytes are dropped; byte 3 holds the type code, and an unknown code gives
		// null, matching no branch below.
		if (mBackPackage.length < 7)
			return;
		PackageType pckType = PackageType.valueOf(mBackPackage[3]);

		if (pckType == PackageType.RunActionBack) {
			if (mBackPackage.length < 22) {
				return;
			}
			// 获取回包状态
			int fileCode = mBackPackage[21];
			if (fileCode == 0) {
				Log.d(TAG, "发送动作成功");
				if (mActionListener != null) {
					mActionListener.onActionBack(true);
				}
			} else if (fileCode == 1) { // 动作发送失败，
				Log.d(TAG, "发送动作失败");
				if (mActionListener != null) {
					mActionListener.onActionBack(false);
				}
				// 尝试添加文件重新处理
				char[] data = new char[16];
				String filename = "";
				for (int i = 0; i < 16; i++) {
					if (mBackPackage[5 + i] != 0) {
						data[i] = (char) mBackPackage[5 + i];
						filename += data[i];
					}
				}
				Log.d(TAG, "传文件：" + filename);
				this.addActionFile(filename);
			}
		} else if (pckType == PackageType.ActionFileBack) {

			if (mBackPackage.length < 10) {
				return;
			}
			// A zero at byte 9 acknowledges the last line sent; any other value triggers a resend
			// of it.
			byte dataok = mBackPackage[9];
			if (dataok == 0) {
				// 准备发送下一行
				if (!mActionLines.isEmpty()) {
					// 发送下一个包
					synchronized (mActionLines) {
						mLastSentLine = mActionLines.poll();
					}
					if (mLastSentLine != null) {
						sendCmd(mLastSentLine);
						String s = "发送内容，" + toHexString2(mLastSentLine) + "剩余行数：" + mActionLines.size();
						Log.d(TAG, s);
					} else {
						Log.e(TAG, "get null line");
					}
					return;
				}

				// 当前的文件传输完毕,准备发送下一个文件
				else {
					// With no lines and no files left, the robot speaks and any thread waiting on
					// the instance is woken.
					if (mActionFiles.isEmpty()) {
						LeoSpeech.speakAndRestartRecognise("控制板升级完毕");
						Log.d(TAG, "全部动作文件传输完成, all action files clear");
						synchronized (mInstance) {
							if (mInstance != null) {
								mInstance.notify(); // 解除线程等待
							}
						}

					} else {
						Log.d(TAG, "传输完成，开始传输下一个文件");
						packageOneFile();
					}
				}

			}
			// //回包不正确,重传
			else {
				sendCmd(mLastSentLine);
				String s = "重传，" + toHexString2(mLastSentLine) + "剩余行数：" + mActionLines.size();
				Log.d(TAG, s);
			}
		}

		else if (pckType == PackageType.ActionControFileBack) {
			if (mBackPackage.length < 10) {
				return;
			}
			byte dataok = mBackPackage[9];
			if (dataok == 0) {
				// Same acknowledgement scheme as action files, but a single firmware file, so an
				// empty queue means the upgrade is finished.
				if (!mBoardLines.isEmpty()) {
					// 发送下一个包
					synchronized (mBoardLines) {
						mLastSentLine = mBoardLines.poll();
					}
					if (mLastSentLine != null) {
						sendCmd(mLastSentLine);
						Log.d(TAG, "发送一行，剩余行数： " + mBoardLines.size());
					} else {
						Log.e(TAG, "get null line");
					}
					return;
				}

				// 应该是传输完毕
				else {
					Log.d(TAG, "控制板升级文件传完");
					LeoSpeech.speakAndRestartRecognise("控制板固件升级完毕");
					synchronized (mInstance) {
						if (mInstance != null) {
							mInstance.notify(); // 解除线程等待
						}

					}
				}

			}
			// //回包不正确,重传
			else {
				sendCmd(mLastSentLine);
				Log.d(TAG, "重传，剩余行数：" + mBoardLines.size());
			}
		} else if (pckType == PackageType.EngineStateBack)

		{
			Log.d(TAG, "收到舵机状态！！");
		} else if (pckType == PackageType.SensorBack) {
			// Units start at byte 5 as mark, length, data, stopping before the last two bytes;
			// bytes 03 01 50 give mark 3, length 1, data {0x50}, a battery level of 80. A negative
			// length or one running past the frame stops parsing.
			int end = mBackPackage.length - 2; // 不包括crc
			int i = 5;
			ArrayList<DataUnit> datas = new ArrayList<BackPackageProcessor.DataUnit>();
			while (i < end) {
				DataUnit data = new DataUnit();
				data.mark = mBackPackage[i++];
				data.length = mBackPackage[i++];
				if (data.length < 0 || i + data.length > mBackPackage.length) {
					break;
				}
				data.data = new byte[data.length];
				for (int j = 0; j < data.length; j++) {
					data.data[j] = mBackPackage[i++];
				}
				datas.add(data);
			}
			Log.d(TAG, "receive robot state");
			for (DataUnit data : datas) {

				// Mark 0x01 with first data byte 0 is a touch, 0x03 carries the battery level,
				// 0x06 with first byte 0 reports that an action stopped.
				if (data.mark == 0x01) {
					if (data.data.length > 0 && data.data[0] == 0x00) {
						Log.d(TAG, "收到触碰！");
						if (mRobotListeners.size() > 0) {
							for (IRobotListener robotListener : mRobotListeners) {
								robotListener.onTouch();
							}
						}
					}
				} else if (data.mark == 0x03 && data.data.length > 0) {
					int elect = data.data[0];
					mBatteryLevel = elect;
					Log.d(TAG, "收到电量！！ " + elect);
					if (mRobotListeners.size() > 0) {
						for (IRobotListener robotListener : mRobotListeners) {
							robotListener.getElect(elect);
						}
					}
				} else if (data.mark == 0x06) {
					if (data.data.length > 0 && data.data[0] == 0x00) {
						Log.d(TAG, "收到动作停止");
						if (mRobotListeners.size() > 0) {
							for (IRobotListener robotListener : mRobotListeners) {
								robotListener.onActionStop();
							}
						}
					}
				}
			}
		} else if (pckType == PackageType.WifiInfoBack) {
			// Bytes 5 to 10 are the board version text, sent to listeners even when the frame is
			// too short for the wifi part.
			if (mBackPackage.length < 11) {
				return;
			}
			// 获取版本信息
			ArrayList<Byte> version_bytes = new ArrayList<Byte>();
			for (int i = 5; i < 11; i++) {
				version_bytes.add(mBackPackage[i]);
			}
			String version = toArray(version_bytes);
			Log.d(TAG, "收到wifi信息 version=" + version);
			for (IRobotListener robotListener : mRobotListeners) {
				robotListener.getBoardVersion(version);
			}

			if (mBackPackage.length < 47) {
				return;
			}

			ArrayList<Byte> wifi_names = new ArrayList<Byte>();
			ArrayList<Byte> wifi_codes = new ArrayList<Byte>();
			byte[] wifi_types = new byte[2];
			// Name and password are read from bytes 13 to 28 and 29 to 44, each ending at its
			// first zero byte.
			for (int i = 13; i < 29; i++) {
				if (mBackPackage[i] == 0)
					break;
				wifi_names.add(mBackPackage[i]);
			}
			for (int i = 29; i < 45; i++) {
				if (mBackPackage[i] == 0)
					break;
				wifi_codes.add(mBackPackage[i]);
			}
			String name = toArray(wifi_names);
			String code = toArray(wifi_codes);
			// Bytes 45 and 46 are ASCII digits, so '0','2' gives type 2; any non-digit ends
			// processing before wifi info reaches listeners.
			wifi_types[0] = mBackPackage[45];
			wifi_types[1] = mBackPackage[46];
			int type;
			try {
				type = Integer.parseInt(new String(wifi_types));
			} catch (NumberFormatException e) {
				Log.e(TAG, "invalid wifi type");
				return;
			}
			Log.d(TAG, "收到wifi信息  name=" + name + " code=" + code + " type=" + type);

			// On a full frame listeners receive the version a second time here.
			for (IRobotListener robotListener : mRobotListeners) {
				robotListener.getBoardVersion(version);
			}
			// An empty name means no wifi info is passed on.
			if (name == null || "".equalsIgnoreCase(name)) {
				return;
			}
			for (IRobotListener robotListener : mRobotListeners) {
				robotListener.getWifiInfo(name, code, type);
			}
			

		}

	}

	/**
	 * Bytes are decoded with the platform default charset.
	 */
	private String toArray(ArrayList<Byte> list) {
		byte[] result = new byte[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(i);
		}
		return new String(result);
	}

	/**
	 * One mark-length-data unit from a sensor reply; length is a signed byte, so values above 127
	 * read as negative.
	 */
	class DataUnit {
		byte mark;
		byte length;
		byte[] data;
	}

	/**
	 * Raises onTouch on every listener as if the board had reported a touch.
	 */
	public void setOnTouch() {
		Log.d(TAG, "setOnTouch！");
		int count = 0;
		if (mRobotListeners.size() > 0) {
			for (IRobotListener robotListener : mRobotListeners) {
				robotListener.onTouch();
				Log.d(TAG, "setOnTouch  "+count++);
			}

		}
	}

}
