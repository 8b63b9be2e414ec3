/*
 * Broadcasts the robot's info over UDP so controllers on the local network can find it. Each
 * SearchServerThread sends one datagram of its message to broadcastAddress on port 33334, then
 * closes its socket. searchServer builds the message and repeats the send on a Handler schedule.
 */
package com.leo.api.control.net;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.leo.api.control.wifi.WifiApHelper;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.json.JSONObject;

/************************************
 * 说明：广播发送线程。 注意 ：消息发送端口固定为33334。
 */

public class SearchServerThread extends Thread {

	/** 消息发送端口固定为33334。 */
	private static final int DEFAULT_PORT = 33334;

	/** 数据包缓冲区长度 */
	private static final int MAX_DATA_PACKET_LENGTH = 40;

	public static final int MSG_SEND_START = 1;// 发送开始
	public static final int MSG_SEND_STOP = 2;// 发送停止
	public static final int MSG_SEND_ERROR = 3;// 发送报错
	public static final int MSG_SEND_EMPTY = 4;// 发送列表为空

	/** 广播地址，默认全网广播 */
	public static String broadcastAddress = "255.255.255.255";

	/** 发送广播数据 */
	private DatagramSocket udpSocket;

	private byte[] mBuffer = new byte[MAX_DATA_PACKET_LENGTH];

	private String mMsg;

	public SearchServerThread(String msg) {
		mMsg = msg;
	}

	@Override
	public void run() {
		try {
			// The socket also binds local port 33334, so two threads whose sends overlap cannot
			// both bind it; the second one only logs the error.
			udpSocket =new  DatagramSocket(DEFAULT_PORT);
			udpSocket.setReuseAddress(true);
			DatagramPacket dataPacket = new DatagramPacket(mBuffer,
					MAX_DATA_PACKET_LENGTH);

			byte[] data1 = mMsg.getBytes();
			// setData swaps in the message bytes, so the 40-byte buffer does not limit the message
			// length.
			dataPacket.setData(data1);
			dataPacket.setLength(data1.length);
			dataPacket.setPort(DEFAULT_PORT);
			InetAddress broadcastAddr = InetAddress.getByName(broadcastAddress);// 使用广播形式
			dataPacket.setAddress(broadcastAddr);
			udpSocket.send(dataPacket);

		} catch (Exception e) {

			Log.e("SearchServerThread", e.toString());
		} finally {
			try {
				if (udpSocket != null)
					udpSocket.close();
			} catch (Exception e) {
				Log.e("SearchServerThread", e.toString());
			}

		}

	}
	
	public static void searchServer(final Context context, final Handler mHandler){
		mHandler.postDelayed(new Runnable() {
			// count belongs to this Runnable, so each searchServer call keeps its own count.
			int count=0;
			@Override
			public void run() {
				JSONObject obj = WifiApHelper.getInstance(context).makeRobotInfoJson();
				Letter response = new Letter(LetterType.WlanConfigResponse,
						obj.toString());
				// Each send runs on its own thread, which keeps the socket work off the Handler's
				// thread.
				SearchServerThread send = new SearchServerThread(
						response.toString());
				send.start();
				// The check comes after the send, so counts 0 to 3 give four broadcasts, at 0, 2,
				// 4 and 6 seconds.
				if (count >= 3) {
					return;
				}
				count++;
				mHandler.postDelayed(this, 2000);
			}
		}, 0);
	}

}
