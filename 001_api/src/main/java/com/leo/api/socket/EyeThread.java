/*
 * Builds fixed-format command packets for a robot's eye and mouth lights and writes them to
 * SimpleCommand's output stream 1. Each packet is 0xff 0xff 0x41, a length byte, a command byte,
 * its arguments and a one-byte checksum. The length byte counts the bytes after it, checksum
 * included. The static set_ methods each send one packet, while an EyeThread built with a colour
 * blinks it until the shared isRunning flag is cleared.
 */
package com.leo.api.socket;

import android.content.Context;

import java.util.ArrayList;

public class EyeThread extends Thread {
	private static final  String TAG = "EyeThread";
	public static String SOCKET_ADDRESS_ENGINE0 = "ttysocket0";	  
    public static String SOCKET_ADDRESS_ENGINE1 = "ttysocket1";   
    public static String SOCKET_ADDRESS_ENGINE3 = "ttysocket3";   
    private static byte[] s0 = "ConfigSubSerialPort: 115200".getBytes();   
    private static byte[] s1 = "ConfigSubSerialPort: 9600".getBytes();   
    private static byte[] s3 = "ConfigSubSerialPort: 115200".getBytes();   
    /**
     * Static, so one flag governs every EyeThread; volatile, so a clear from another thread
     * reaches the running loop.
     */
    public static volatile boolean isRunning = false;
	
	private String mfilename;
	private int[] mData;
	private Context mContext;
	private byte[] mDataPackage;
	private int mActionId;
	private ArrayList<int[]> list = null;
	/**
	 * Shared by all instances; each colour constructor overwrites them, which also changes what an
	 * already running thread shows.
	 */
	private static int red;
	private static int green;
	private static int blue;

	/**
	 * true lights the eyes at 0,6,13; false sends 0,0,0 to turn them off.
	 */
	public static void set_eye_light(boolean flag){
		if(flag){
			set_eye_color(0,6,13);
		}else{
			set_eye_color(0,0,0);
		}	
	}
	
	/**
	 * Write failures are printed and swallowed, so callers get no error; the other set_ methods
	 * behave the same way.
	 */
	public static void set_eye_color(int red,int green,int blue){
		try {
			SimpleCommand.getOutputStream(1).write(form_eye_pack(red,green,blue));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void set_mouth_light(int data){
		try {
			SimpleCommand.getOutputStream(1).write(form_mouth_pack(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void set_eye_rotate(int direction,int speed){
		try {
			SimpleCommand.getOutputStream(1).write(form_eye_rotate_pack(direction,speed));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void set_eye_blink(int data){
		try {
			SimpleCommand.getOutputStream(1).write(form_eye_blink_pack(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void set_eye_cancel(){
		try {
			SimpleCommand.getOutputStream(1).write(form_eye_cancel_pack());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This constructor leaves isRunning as it is, so run() returns at once unless another instance
	 * has set it.
	 */
	public EyeThread(Context mContext,String filename){
		mfilename = filename;
		this.mContext = mContext;
	}
	
	public EyeThread(int red,int green,int blue){
		EyeThread.red = red;
		EyeThread.green = green;
		EyeThread.blue = blue;
		isRunning = true;
	}

	public boolean isRunning(){
		return isRunning;
	}
	
	/**
	 * Clears the static flag, which stops the blink loop of every instance, not only this one.
	 */
	public void stop_eye_blink(){
		isRunning = false;
	}
	
	public static byte[] form_eye_pack(int red,int green,int blue){
		byte[] mDataPackage = new byte[9];
		mDataPackage[0]= (byte) 0xff;
		mDataPackage[1]= (byte) 0xff;
		mDataPackage[2]= (byte) 0x41;
		mDataPackage[3]= (byte) 0x05;
		mDataPackage[4]= (byte) 0x06;
		// The cast keeps only the low 8 bits, so a value of 300 is sent as 44.
		mDataPackage[5]= (byte) red;
		mDataPackage[6]= (byte) green;
		mDataPackage[7]= (byte) blue;
		
		// Sums the bytes from 0x41 through the last argument and keeps the low byte of its
		// complement. For set_eye_light(true): 65+5+6+0+6+13 = 95 (0x5F), and ~95 & 0xFF = 160
		// (0xA0). Signed bytes above 0x7F give the same low byte as an unsigned sum, because the
		// mask drops the high bits.
		int chkData = 0;
		for (int i = 2; i <= 7; i++) {
			chkData = chkData + mDataPackage[i];
		}
		chkData = ~chkData & 0xFF;
		mDataPackage[8]= (byte) chkData;
		return mDataPackage;
	}
	
	public static byte[] form_mouth_pack(int src){
		byte[] mDataPackage = new byte[7];
		mDataPackage[0]= (byte) 0xff;
		mDataPackage[1]= (byte) 0xff;
		mDataPackage[2]= (byte) 0x41;
		mDataPackage[3]= (byte) 0x03;
		mDataPackage[4]= (byte) 0x02;
		mDataPackage[5]= (byte) src;
		
		int chkData = 0;
		for (int i = 2; i <= 5; i++) {
			chkData = chkData + mDataPackage[i];
		}
		chkData = ~chkData & 0xFF;
		mDataPackage[6]= (byte) chkData;
		return mDataPackage;
	}
	
	/**
	 * Command 0x03 with subcommand 0x01 carries direction and speed. The blink and cancel packets
	 * use the same layout with subcommands 0x02 and 0x00.
	 */
	public static byte[] form_eye_rotate_pack(int direction,int speed){
		byte[] mDataPackage = new byte[10];
		mDataPackage[0]= (byte) 0xff;
		mDataPackage[1]= (byte) 0xff;
		mDataPackage[2]= (byte) 0x41;
		mDataPackage[3]= (byte) 0x06;
		mDataPackage[4]= (byte) 0x03;
		mDataPackage[5]= (byte) 0x01;
		mDataPackage[6]= (byte) direction;
		mDataPackage[7]= (byte) speed;
		mDataPackage[8]= (byte) 0x00;
		
		int chkData = 0;
		for (int i = 2; i <= 8; i++) {
			chkData = chkData + mDataPackage[i];
		}
		chkData = ~chkData & 0xFF;
		mDataPackage[9]= (byte) chkData;
		return mDataPackage;
	}
	
	public static byte[] form_eye_blink_pack(int data){
		byte[] mDataPackage = new byte[10];
		mDataPackage[0]= (byte) 0xff;
		mDataPackage[1]= (byte) 0xff;
		mDataPackage[2]= (byte) 0x41;
		mDataPackage[3]= (byte) 0x06;
		mDataPackage[4]= (byte) 0x03;
		mDataPackage[5]= (byte) 0x02;
		mDataPackage[6]= (byte) 0x00;
		mDataPackage[7]= (byte) data;
		mDataPackage[8]= (byte) 0x00;
		
		int chkData = 0;
		for (int i = 2; i <= 8; i++) {
			chkData = chkData + mDataPackage[i];
		}
		chkData = ~chkData & 0xFF;
		mDataPackage[9]= (byte) chkData;
		return mDataPackage;
	}
	
	public static byte[] form_eye_cancel_pack(){
		byte[] mDataPackage = new byte[10];
		mDataPackage[0]= (byte) 0xff;
		mDataPackage[1]= (byte) 0xff;
		mDataPackage[2]= (byte) 0x41;
		mDataPackage[3]= (byte) 0x06;
		mDataPackage[4]= (byte) 0x03;
		mDataPackage[5]= (byte) 0x00;
		mDataPackage[6]= (byte) 0x00;
		mDataPackage[7]= (byte) 0x00;
		mDataPackage[8]= (byte) 0x00;
		
		int chkData = 0;
		for (int i = 2; i <= 8; i++) {
			chkData = chkData + mDataPackage[i];
		}
		chkData = ~chkData & 0xFF;
		mDataPackage[9]= (byte) chkData;
		return mDataPackage;
	}

	@Override
	public void run() {
		// The loop runs while the static isRunning is true. The colour constructor sets it, and
		// stop_eye_blink or SimpleCommand.stopEyesBlink clears it for every instance.
		while(isRunning){
			try {
				set_eye_color(red,green,blue);
				// 300 ms on and 100 ms off gives one blink every 400 ms. An exception in the try,
				// including an interrupt during sleep, is printed, and the loop goes round again.
				sleep(300);
				set_eye_light(false);
				sleep(100);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
