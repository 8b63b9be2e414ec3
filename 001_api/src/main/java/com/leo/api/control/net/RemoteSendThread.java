/*
 * Queues outgoing strings and sends each one in order as a UDP datagram to port 33334 at the
 * address in LeoRobot.remoteIP, which the receive thread sets from the last sender. One instance
 * is shared through createInstance, and callers must also start it. send adds to the queue and
 * wakes the loop. close stops the loop and drops the instance, so a later createInstance builds a
 * new one.
 */
package com.leo.api.control.net;

import android.util.Log;

import com.leo.api.LeoRobot;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;

/************************************
 * 说明：发送线程，采用单例模式。 注意 ：消息发送端口固定为33334。
 */

public class RemoteSendThread extends Thread {
	private static final String TAG = "RemoteSendThread";
	/** 广播发送实例 */
	private static RemoteSendThread instance;
	/** 数据列表 */
	private ArrayList<String> mDataList = new ArrayList<String>();
	/** 存储各种状态 */
	private boolean isRunning = false;
	private boolean isContinue = true;
	/** 端口 */
	private int port = 33334;

	private static final int MAX_DATA_PACKET_LENGTH = 126;
	private DatagramSocket udpSocket;
	private byte[] mBuffer = new byte[MAX_DATA_PACKET_LENGTH];

	/** 是否运行 */
	public boolean isRunning() {
		return isRunning;
	}

	/** 发送 */
	public void send(String data) {
		synchronized (mDataList) {
			mDataList.add(data);
			mDataList.notifyAll();
		}
	}

	/**
	 * 构造方法
	 * @throws SocketException
	 */
	private RemoteSendThread() throws SocketException {
		udpSocket = new DatagramSocket();
	}

	/**
	 * 获取RemoteSendThread实例
	 * @return 实例
	 */
	public static RemoteSendThread createInstance() {
		if (instance == null) {
			try {
				// If the socket cannot be created, instance stays null and null is returned.
				instance = new RemoteSendThread();
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	public void close() {
		isContinue = false;
		synchronized (mDataList) {
			mDataList.notifyAll();
		}
		instance = null;

	}

	@Override
	public void run() {
		isRunning = true;
		while (isContinue) {
			String data = null;
			try {
				synchronized (mDataList) {
					// When close notifies with the queue empty, data stays null, nothing is sent
					// and the loop exits on the cleared flag.
					if (mDataList.isEmpty())
						mDataList.wait();
					if (mDataList.size() > 0) {
						data = mDataList.get(0);
						// The message is removed before sending, so one whose send fails is
						// dropped, not retried.
						mDataList.remove(0);
					}
				}
				if (data != null) {
					DatagramPacket dataPacket = new DatagramPacket(mBuffer,
							MAX_DATA_PACKET_LENGTH);

					byte[] data1 = data.getBytes();
					// setData swaps in the message bytes in place of the 126-byte buffer, so a
					// 300-byte message still goes out whole.
					dataPacket.setData(data1);
					dataPacket.setLength(data1.length);
					dataPacket.setPort(port);
					InetAddress broadcastAddr = InetAddress
							.getByName(LeoRobot.remoteIP);
					dataPacket.setAddress(broadcastAddr);
					udpSocket.send(dataPacket);
					Log.d(TAG, LeoRobot.remoteIP);
				}
				sleep(10);
			} catch (Exception e) {

				e.printStackTrace();
			}
		}

		if (udpSocket != null)
			udpSocket.close();
		isRunning = false;

	}
}
