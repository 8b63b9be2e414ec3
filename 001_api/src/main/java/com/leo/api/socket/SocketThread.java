/*
 * Builds servo and printer command packets, loads servo settings from a key=value config file, and
 * drives action playback from rows of integers. Every packet starts with two 0xff bytes and ends
 * with one checksum byte: the complement of the low 8 bits of the sum of the bytes from index 2 up
 * to the one before it. egine_init fills static fields that formpack and form_head_even_speed_pack
 * read to shift and clamp angles, so it must run before packets are built for the settings to
 * apply. run gets its rows from PackageUtils, calls LeoRobot for movement codes, and reports the
 * end to its IRobotListener.
 */
package com.leo.api.socket;

import android.content.Context;
import android.util.Log;

import com.android.internal.util.HexDump;
import com.imagpay.serialport.SerialPort;
import com.leo.api.LeoRobot;
import com.leo.api.abstracts.IRobotListener;
import com.leo.api.serialport.PackageUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Plays one action file line by line on its own thread, sending one servo packet per nonzero angle
 * to output stream 1. The static isRunning flag is shared by every instance, so clearing it stops
 * whichever action is playing. A newer action also stops an older one, which then leaves the flag
 * to the newer.
 */
public class SocketThread extends Thread {
	private static final String TAG = "SocketThread";
	private String mfilename;
	private byte[] mDataPackage;
	private int[] mData;
	private int mActionId;
	private Context mContext;
	private static SerialPort mSerialPort;
	private ArrayList<int[]> list;
	private IRobotListener mListener;
	public static String SOCKET_ADDRESS_ENGINE0 = "ttysocket0";
	public static String SOCKET_ADDRESS_ENGINE1 = "ttysocket1";
	public static String SOCKET_ADDRESS_ENGINE3 = "ttysocket3";
	private static byte[] baudBytes115200 = "ConfigSubSerialPort: 115200".getBytes();
	/**
	 * Rebuilt by egine_init from a baudrate line, so its value depends on whether and when the
	 * config was loaded.
	 */
	public static byte[] s1 = "ConfigSubSerialPort: 9600".getBytes();
	private static byte[] baudBytesAlt115200 = "ConfigSubSerialPort: 115200".getBytes();
	public static boolean isRunning = true;
	/** The action that started last; only it goes on playing. */
	private static volatile SocketThread current;
	public static final float PAI = 3.1415925f;
	/**
	 * Defaults to 8 until egine_init reads an engine_sum line, which also reallocates engine_cfg
	 * with that many rows.
	 */
	public static int engine_sum = 8;
	public static int head_id = 8;
	public static int head_middle_angle = 90;
	public static String baudrate = "115200";
	public static String welcome = "引导任务执行中";
	/**
	 * One row per servo, indexed by servo id minus 1, holding minimum, maximum and offset in that
	 * order; null until egine_init reads an engine_sum line.
	 */
	public static int[][] engine_cfg;
	public static boolean has_engine_cfg = false;
	
	public static String bluetooth = null;
	public static String robotalias = null;
	public static String topic = null;
	public static String controlleralias = null;
	public static String channel = null;

	/**
	 * The three writers differ only in the SimpleCommand stream index; any exception is printed
	 * and swallowed, so a failed write does not stop playback.
	 */
	private void setCommand0(byte[] buffer) {
		try {
			SimpleCommand.getOutputStream(0).write(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setCommand1(byte[] buffer) {
		try {
			SimpleCommand.getOutputStream(1).write(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setCommand3(byte[] buffer) {
		try {
			SimpleCommand.getOutputStream(3).write(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SocketThread(Context context, String filenamepara,IRobotListener listener) {
		this.mfilename = filenamepara;
		this.mContext = context;
		this.mListener = listener;
	}
	
	/**
	 * Returns the shared static flag, so the answer describes whichever action is playing, not
	 * necessarily this instance.
	 */
	public boolean isRunning(){
		return isRunning;
	}

	/**
	 * The length goes in one byte, so the cast keeps only the low 8 bits and a payload of 254
	 * bytes or more wraps. With 3 payload bytes the packet is 9 bytes: header, 0xfb, length 5,
	 * 0x02, payload, checksum.
	 */
	public static byte[] form_print_pack_old(byte[] str_bytes) {
		int bytes_len = str_bytes.length;
		int total_len = bytes_len + 6;
		Log.d("lihui", "write  printer length=" + str_bytes.length + "  bytes ="
				+ HexDump.toHexString(str_bytes));
		byte[] mDataPackage = new byte[total_len];
		mDataPackage[0] = (byte) 0xff;
		mDataPackage[1] = (byte) 0xff;
		mDataPackage[2] = (byte) 0xfb;

		mDataPackage[3] = (byte) (bytes_len + 2);
		mDataPackage[4] = (byte) 0x02;
		for (int i = 0; i < bytes_len; i++) {
			mDataPackage[5 + i] = str_bytes[i];
		}
		int chkData = 0;
		// Bytes are signed in Java, but a signed sum differs from the unsigned one by a multiple
		// of 256, so the low byte kept below is the same.
		for (int j = 2; j < total_len - 1; j++) {
			chkData = chkData + mDataPackage[j];
		}
		mDataPackage[total_len - 1] = (byte) ((~chkData) & 0xff);
		Log.d("lihui", "final write  printer length=" + mDataPackage.length + "  bytes ="
				+ HexDump.toHexString(mDataPackage));
		return mDataPackage;
	}

	/**
	 * Unlike form_print_pack_old, the length takes two big-endian bytes and the payload starts at
	 * index 6. With 3 payload bytes, content_len is 5, so bytes 3 and 4 are 0x00 and 0x05 and the
	 * packet is 10 bytes.
	 */
	public static byte[] form_print_pack(byte[] str_bytes) {
		int bytes_len = str_bytes.length;
		int total_len = bytes_len + 7;
		int content_len = bytes_len + 2;
		Log.d("lihui", "write  printer length=" + str_bytes.length + "  bytes ="
				+ HexDump.toHexString(str_bytes));
		byte[] mDataPackage = new byte[total_len];
		mDataPackage[0] = (byte) 0xff;
		mDataPackage[1] = (byte) 0xff;
		mDataPackage[2] = (byte) 0xfd;

		mDataPackage[3] = (byte) ((content_len >> 8) & 0xff);
		mDataPackage[4] = (byte) ((content_len) & 0xff);
		mDataPackage[5] = (byte) 0x02;
		for (int i = 0; i < bytes_len; i++) {
			mDataPackage[6 + i] = str_bytes[i];
		}
		int chkData = 0;
		for (int j = 2; j < total_len - 1; j++) {
			chkData = chkData + mDataPackage[j];
		}
		mDataPackage[total_len - 1] = (byte) ((~chkData) & 0xff);
		Log.d("lihui", "final write  printer length=" + mDataPackage.length + "  bytes ="
				+ HexDump.toHexString(mDataPackage));
		return mDataPackage;
	}

	/**
	 * Produces the same packet as the array overload given a one-byte array: 8 bytes, content
	 * length 3, and the byte at index 6.
	 */
	public static byte[] form_print_pack(byte str_bytes) {
		int bytes_len = 1;
		int total_len = bytes_len + 7;
		int content_len = bytes_len + 2;
		Log.d("lihui", "write  printer length=1   bytes ="
				+ HexDump.toHexString(str_bytes));
		byte[] mDataPackage = new byte[total_len];
		mDataPackage[0] = (byte) 0xff;
		mDataPackage[1] = (byte) 0xff;
		mDataPackage[2] = (byte) 0xfd;

		mDataPackage[3] = (byte) ((content_len >> 8) & 0xff);
		mDataPackage[4] = (byte) ((content_len) & 0xff);
		mDataPackage[5] = (byte) 0x02;
		mDataPackage[6] = str_bytes;
		int chkData = 0;
		for (int j = 2; j < total_len - 1; j++) {
			chkData = chkData + mDataPackage[j];
		}
		mDataPackage[total_len - 1] = (byte) ((~chkData) & 0xff);
		Log.d("lihui", "final write  printer length=" + mDataPackage.length + "  bytes ="
				+ HexDump.toHexString(mDataPackage));
		return mDataPackage;
	}

	/**
	 * mActionId is used as the servo id, from 1. With a config loaded it must lie between 1 and
	 * engine_cfg.length, or the row lookup throws. Example with row {500, 2500, 20}: 1000 becomes
	 * 1020, and 2490 becomes 2510, which is clamped to 2500.
	 */
	public static byte[] formpack(int mDegData, int mTimeruse, int mActionId) {
		int degree = mDegData;
		if (has_engine_cfg) {
			degree += engine_cfg[mActionId - 1][2];
			if (degree < engine_cfg[mActionId - 1][0])
				degree = engine_cfg[mActionId - 1][0];
			else if (degree > engine_cfg[mActionId - 1][1])
				degree = engine_cfg[mActionId - 1][1];
		}
		Log.d("lihui", "write  engine id =" + mActionId + "  angle=" + degree);
		byte[] mDataPackage = new byte[10];
		mDataPackage[0] = (byte) 0xff;
		mDataPackage[1] = (byte) 0xff;
		mDataPackage[2] = (byte) mActionId;  //engine_id
		mDataPackage[3] = (byte) 0x06;       //data length without sum
		mDataPackage[4] = (byte) 0x08;       //command index
		// Angle and time are written low byte first, and only their low 16 bits are kept.
		mDataPackage[5] = (byte) (degree & 0x00ff); //angle low
		mDataPackage[6] = (byte) ((degree & 0xff00) >> 8);          //angle high
		mDataPackage[7] = (byte) (mTimeruse & 0x00ff);  //timeuse low
		mDataPackage[8] = (byte) ((mTimeruse & 0xff00) >> 8);  //timeuse high
		int chkData = 0;
		// Example without config, formpack(90, 500, 1): the bytes summed are 1, 6, 8, 0x5a, 0,
		// 0xf4, 0x01. Their unsigned sum is 350 (0x15e), so the checksum is the complement of
		// 0x5e, which is 0xa1.
		for (int j = 2; j <= 8; j++) {
			chkData = chkData + mDataPackage[j];
		}
		mDataPackage[9] = (byte) ((~chkData) & 0xff);
		return mDataPackage;
	}

	
	/**
	 * Writes the raw value. Unlike formpack, it applies neither the config offset nor the clamp.
	 */
	public static byte[] form_off_set_pack(int mDegData, int mActionId) {
		int degree = mDegData;
		Log.d("lihui", "write  engine id =" + mActionId + "  angle=" + degree);
		byte[] mDataPackage = new byte[8];
		mDataPackage[0] = (byte) 0xff;
		mDataPackage[1] = (byte) 0xff;
		mDataPackage[2] = (byte) mActionId;  //engine_id
		mDataPackage[3] = (byte) 0x04;       //data length without sum
		mDataPackage[4] = (byte) 0x07;       //command index
		mDataPackage[5] = (byte) (degree & 0x00ff); //angle low
		mDataPackage[6] = (byte) ((degree & 0xff00) >> 8);          //angle high
		int chkData = 0;
		for (int j = 2; j <= 6; j++) {
			chkData = chkData + mDataPackage[j];
		}
		mDataPackage[7] = (byte) ((~chkData) & 0xff);
		return mDataPackage;
	}

	
	
	public static byte[] form_head_even_speed_pack(int mDegData, int mTimeruse, int mActionId) {
		int degree = mDegData;
	    Log.d("lihui", "form_head_even_speed_pack   head_middle_angle= "+head_middle_angle);
	    // The head is first shifted by how far head_middle_angle sits from 90, and only then by
	    // the config offset and clamp. With head_middle_angle 95, an input of 90 becomes 95 before
	    // the config is applied.
	    degree += (head_middle_angle- 90);
		if (has_engine_cfg) {
			degree += engine_cfg[mActionId - 1][2];
			if (degree < engine_cfg[mActionId - 1][0])
				degree = engine_cfg[mActionId - 1][0];
			else if (degree > engine_cfg[mActionId - 1][1])
				degree = engine_cfg[mActionId - 1][1];
		}
		Log.d("lihui", "write  engine id =" + mActionId + "  angle=" + degree);
		byte[] mDataPackage = new byte[11];
		mDataPackage[0] = (byte) 0xff;
		mDataPackage[1] = (byte) 0xff;
		mDataPackage[2] = (byte) mActionId;  //engine_id
		mDataPackage[3] = (byte) 0x07;       //data length without sum
		mDataPackage[4] = (byte) 0x03;       //command index
		mDataPackage[5] = (byte) 0x1e;       //parameter address
		mDataPackage[6] = (byte) (degree & 0x00ff); //angle low
		mDataPackage[7] = (byte) ((degree & 0xff00) >> 8);          //angle high
		mDataPackage[8] = (byte) 0x10;  //timeuse low
		mDataPackage[9] = (byte) 0;  //timeuse high
		int chkData = 0;
		for (int j = 2; j <= 9; j++) {
			chkData = chkData + mDataPackage[j];
		}
		mDataPackage[10] = (byte) ((~chkData) & 0xff);
		return mDataPackage;
	}

	/**
	 * The payload is fixed, so only the servo id and the checksum vary. That makes the checksum
	 * the complement of the low byte of engine_id + 0x1f.
	 */
	public static byte[] getResetpack(int engine_id) {
		byte[] mDataPackage = new byte[8];
		mDataPackage[0] = (byte) 0xff;
		mDataPackage[1] = (byte) 0xff;
		mDataPackage[2] = (byte) engine_id;  //engine_id
		mDataPackage[3] = (byte) 0x04;       //data length without sum
		mDataPackage[4] = (byte) 0x03;       //command index write
		mDataPackage[5] = (byte) 0x18;       //parameter address
		mDataPackage[6] = (byte) 0x00;       
					
		int chkData = 0;
		for (int j = 2; j <= 6; j++) {
			chkData = chkData + mDataPackage[j];
		}
		mDataPackage[7] = (byte) ((~chkData) & 0xff);
		return mDataPackage;
	}

	
	@Override
	public void run() {
		// Re-arms the shared flag before anything else, so a stop issued earlier does not end this
		// run. This happens in the reset branch too.
		isRunning = true;
		int linecount = 0;
		int engin_count = 0;
		int enginint = 0;
		Log.d("lihui", "SocketThread  begin");
		try {
			// The reset branch returns without setting current, so it neither stops a playing
			// action nor calls onActionStop.
			if (mfilename.equals("resetdefault")) {
				Log.d("lihui", "default ,don't power off");
				String left_file_name = "left";
				list = PackageUtils.ConvertFiletoInArray(left_file_name);
				// engine count comes from the first line only
				for (int[] dataadapter : list) {
					// Every row holds four trailing values after the servo angles, so a row length
					// of 12 means 8 servos.
					engin_count = dataadapter.length - 4;
					break;
				}
				Thread.sleep(1000);

				for (int i = 0; i < engin_count; i++) {
					Log.d("lihui", "reset  engin id = " + i);
					enginint = i + 1;
					Thread.sleep(10);
				}
				return;
			}
		} catch (Exception e2) {
			e2.printStackTrace();
			// A reset that fails sends nothing either, and is not played as an action file.
			if ("resetdefault".equals(mfilename)) {
				return;
			}
		}

		// Claiming current before the file is read makes any older thread leave at its next row or
		// servo check.
		current = this;
		list = PackageUtils.ConvertFiletoInArray(mfilename);
		SimpleCommand.setInAction(true);
		try {
			for (int[] dataadapter : list) {
				if (!isRunning || current != this) break;
				engin_count = dataadapter.length - 4;
				// The loop bound is inclusive on purpose: indexes 0 to engin_count-1 are servo
				// angles, and index engin_count is the movement code. For a 12-value row, indexes
				// 0 to 7 are angles, 8 is the code, 9 is only logged, 10 is the time passed to
				// formpack, and 11 is the delay after the row.
				for (int i = 0; i <= engin_count; i++) {
					if (!isRunning || current != this) break;
					Log.d("lihui", "line =" + linecount + "   data.length="
							+ dataadapter.length + " enginid=" + i + " degree ="
							+ dataadapter[i] + "  usetime="
							+ dataadapter[dataadapter.length - 2]);
					// Servo ids are 1-based, so index 0 addresses servo 1.
					enginint = i + 1;
					if (i == engin_count) {
						// degree is navigation action
						Log.d("lihui", "NAV number" + dataadapter[i]);
						// Codes 1 to 4 pick a LeoRobot movement, and any other code, including 0,
						// moves nothing.
						switch (dataadapter[i]) {
						case 1:
							Log.d("lihui", "NAV  forward");
							LeoRobot.moveforward();
							break;
						case 2:
							Log.d("lihui", "NAV  DOWN");
							LeoRobot.movebackward();
							break;
						case 3:
							LeoRobot.turnLeft();
							Log.d("lihui", "NAV  TURNLEFT");
							break;
						case 4:
							LeoRobot.turnRight();
							Log.d("lihui", "NAV  TURNRIGHT  angle="
									+ dataadapter[engin_count + 1]);
							break;
						default:
							break;
						}
					} else if (dataadapter[i] != 0) {
						setCommand1(formpack(dataadapter[i], dataadapter[dataadapter.length - 2], enginint));
					}
					
					// The 10 ms gap follows every step, including the movement code. An interrupt
					// here throws to the outer catch and ends playback.
					Thread.sleep(10);
				}
				Log.d("lihui", "delay time  =" + dataadapter[dataadapter.length - 1]);
				// Here an interrupt is caught locally, so playback goes on with the next row.
				try {
					Thread.sleep(dataadapter[dataadapter.length - 1]);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				linecount++;
			}
			// The 500 ms settle happens only when the run was not stopped.
			if (isRunning) sleep(500);
			if (mfilename.equals("default") && isRunning) {
				Log.d("lihui", "default ,don't power off");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Reached on normal end, on stop, and on exceptions, so listeners always get onActionStop
		// for non-reset files. An action that a newer one replaced leaves the flags to it.
		if (current == this) {
			isRunning = false;
			SimpleCommand.setInAction(false);
		}
		if (mListener != null) {
			mListener.onActionStop();
		}
	}
	
	/**
	 * Loads key=value lines from engine.cfg into the static fields. has_engine_cfg becomes true
	 * only if the whole file parses and a servo count has made the range table; any exception
	 * leaves it false, and fields already set stay set.
	 */
	public static void egine_init() {
		InputStream instr=null;
		InputStreamReader read = null;
		BufferedReader bufferedReader = null;
		Log.d("lihui", "read  /mnt/sdcard/leotech/srcaction/engine.cfg");
		 try {
	            String encoding = "utf-8";
	            File file = new File("/mnt/sdcard/leotech/srcaction/engine.cfg");
	            instr = new FileInputStream(file);
	            if (instr != null) {
	                read = new InputStreamReader(instr, encoding);
	                bufferedReader = new BufferedReader(read);
	                String lineTxt = null;
	                int filelinegrcount = 0;
	                String info = null;
	                while ((lineTxt = bufferedReader.readLine()) != null) {
	                    Log.d("lihui", "engine.cfg line=" + filelinegrcount + "  data=" + lineTxt);
	                    // The first four keys are matched with their '='. An engine_sum line must
	                    // come before any range line, and a later one replaces the table with
	                    // zeros.
	                    if (lineTxt.startsWith("engine_sum=")) {
	                    	info = lineTxt.substring("engine_sum=".length()).trim();
	                    	engine_sum = Integer.parseInt(info);
	                    	engine_cfg = new int[engine_sum][3];
	                    	Log.d("lihui", "engine.cfg engine_sum=" + engine_sum);
	                    	filelinegrcount++;
	                    	continue;
	                    }
	                    if (lineTxt.startsWith("head_id=")) {
	                    	info = lineTxt.substring("head_id=".length()).trim();
	                    	head_id = Integer.parseInt(info);
	                    	Log.d("lihui", "engine.cfg head_id=" + head_id);
	                    	filelinegrcount++;
	                    	continue;
	                    }
	                    if (lineTxt.startsWith("head_middle_angle=")) {
	                    	info = lineTxt.substring("head_middle_angle=".length()).trim();
	                    	head_middle_angle  = Integer.parseInt(info);
	                    	Log.d("lihui", "engine.cfg head_middle_angle=" + head_middle_angle);
	                    	filelinegrcount++;
	                    	continue;
	                    }
	                    if (lineTxt.startsWith("baudrate=")) {
	                    	baudrate = lineTxt.substring("baudrate=".length()).trim();
	                    	s1 = ("ConfigSubSerialPort: "+baudrate).getBytes();
	                    	Log.d("lihui", "engine.cfg baudrate=ConfigSubSerialPort: " + baudrate);
	                    	filelinegrcount++;
	                    	continue;
	                    }
	                    if (lineTxt.startsWith("range")) {
	                    	// The two characters after "range" give the servo id, and the values
	                    	// start after the fixed 8-character "range00=" prefix. For example,
	                    	// "range03=500,2500,10" sets engine_cfg[2] to {500, 2500, 10}. A
	                    	// missing table, a bad id or more than three values throws and ends
	                    	// the load.
	                    	String engineid = lineTxt.substring("range".length(),
	                    			       "range".length()+2);
	                    	int engine_index = Integer.parseInt(engineid);
	                    	info = lineTxt.substring("range00=".length()).trim();
	                    	String[] rangeint = info.split(",");
	                    	for (int i=0;i<rangeint.length;i++) {
	                    		engine_cfg[engine_index-1][i]=Integer.parseInt(rangeint[i].trim());
	                    	}
	                    	Log.d("lihui", "range["+engine_index+"]="+ (engine_cfg[engine_index-1][0] + ","
	                    			+engine_cfg[engine_index-1][1]+","+engine_cfg[engine_index-1][2]));
	                    	filelinegrcount++;
	                    	continue;
	                    }
	                    // From here on, keys are matched without their '=', but the value is still
	                    // cut after key length plus one.
	                    if (lineTxt.startsWith("welcome")) {
	                    	welcome = lineTxt.substring("welcome=".length()).trim();
	                    	Log.d("lihui", "welcome =" + welcome);
	                    	filelinegrcount++;
	                    	continue;
	                    }
	                    if (lineTxt.startsWith("bluetooth")) {
	                    	bluetooth = lineTxt.substring("bluetooth=".length()).trim();
	                    	Log.d("lihui", "bluetooth =" + bluetooth);
	                    	filelinegrcount++;
	                    	continue;
	                    }
	                    if (lineTxt.startsWith("robotalias")) {
	                    	robotalias = lineTxt.substring("robotalias=".length()).trim();
	                    	Log.d("lihui", "robotalias =" + robotalias);
	                    	filelinegrcount++;
	                    	continue;
	                    }
	                    if (lineTxt.startsWith("topic")) {
	                    	topic = lineTxt.substring("topic=".length()).trim();
	                    	Log.d("lihui", "topic =" + topic);
	                    	filelinegrcount++;
	                    	continue;
	                    }
	                    if (lineTxt.startsWith("controlleralias")) {
	                    	controlleralias = lineTxt.substring("controlleralias=".length()).trim();
	                    	Log.d("lihui", "controlleralias =" + controlleralias);
	                    	filelinegrcount++;
	                    	continue;
	                    }
	                    if (lineTxt.startsWith("channel")) {
	                    	channel = lineTxt.substring("channel=".length()).trim();
	                    	Log.d("lihui", "channel =" + channel);
	                    	filelinegrcount++;
	                    	continue;
	                    }
	                }
	            }
	            // Reached only when no line threw, and the result still depends on an engine_sum
	            // line having created the table. An exception skips this line, so the flag keeps
	            // its earlier value.
	            has_engine_cfg=engine_cfg!=null;
	         } catch (Exception e) {
	        	Log.d("larry", "engine.cfg does't exist!");
	            e.printStackTrace();
	        }finally {
	        	Log.d("lihui", "has_engine_cfg="+ has_engine_cfg);
	        	// The three closes run only once the reader was created; the buffered reader is
	        	// closed first, then the stream beneath it.
	        	if (read != null) {
	        		 try {
	        			 bufferedReader.close();
	        			 read.close();
	        			 instr.close();
	 				} catch (IOException e) {
	 					e.printStackTrace();
	 				}
	        	}
	        }
		 
	}

	
	
	
}
