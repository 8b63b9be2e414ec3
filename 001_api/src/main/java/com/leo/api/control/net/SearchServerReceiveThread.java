/*
 * Listens on UDP port 33338 for JSON broadcasts and passes each parsed datagram to
 * RequestProcesser with the stored Context and Handler. Unlike RemoteRecieveThread, it does not
 * record the sender's address. run loops until close clears the flag and closes the socket, which
 * also unblocks the pending receive.
 */
package com.leo.api.control.net;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.leo.api.control.handler.RequestProcesser;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

import org.json.JSONObject;

/**
 * 搜索服务器的udp广播接收类
 * 
 * 接收消息为json格式
 */
public class SearchServerReceiveThread extends Thread {
	/** 日志TAG */
	private static final String TAG = "SearchServerReceiveThread";
	/** 广播接收端口 */
	private static final int DEFAULT_PORT = 33338;
	/** 局域网的ip */
	private static String remoteIP;
	/** 是否启动广播 */
	private boolean mBroadcastListen = false;

	/** udp接收数据 */
	private DatagramSocket udpSocket;
	/** 存储接收的数据 */
	private byte data[] = new byte[4096];
	/** 接收的数据包写入data */
	private DatagramPacket udpPacket = new DatagramPacket(data, data.length);
	private Context mContext;
	private Handler mHandler;
	private static String localIP;

	/**
	 * 构造函数
	 * @param context
	 * @param handler
	 */
	public SearchServerReceiveThread(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * 重写父类的run方法
	 */
	@Override
	public void run() {
		// The flag is set on entry, so close stops the loop only once run is under way.
		mBroadcastListen = true;
		Log.d(TAG, "----UdpListener started----------");
		try {
			if (udpSocket == null) {
				// The socket is created unbound so that reuse can be enabled before the port is
				// bound.
				udpSocket = new DatagramSocket(null);
				udpSocket.setReuseAddress(true);
				udpSocket.bind(new InetSocketAddress(DEFAULT_PORT));
			}
		} catch (SocketException e) {
			Log.e("ROBOT_CONTROL", "new receive socket:" + e.toString());
		}

		while (mBroadcastListen) {
			try {
				if (udpSocket != null) {
					udpSocket.receive(udpPacket);
					Log.d(TAG, "广播接收");
					if (udpPacket.getLength() != 0) {
						// Decoding uses only the received length and the default charset; input
						// over 4096 bytes is cut to the buffer size.
						String code = new String(data, 0, udpPacket.getLength());
						Log.d(TAG, code);
						// 数据解析并处理
						JSONObject jsonobject = new JSONObject(code);
						RequestProcesser requestProcesser = RequestProcesser
								.createInstance();
						requestProcesser.process(mContext, mHandler,
								jsonobject);
					}
				} else {
					Log.e(TAG, "udpSocket is null");
					break;
				}
			} catch (Exception e) {
				// Parse and processing errors are logged for that datagram without stopping the
				// loop.
				Log.e(TAG, " receive error:" + e.toString());
				e.printStackTrace();
			}
		}

		try {
			if (!udpSocket.isClosed())
				udpSocket.close();
		} catch (Exception e) {
		}

	}

	/**
	 * 关闭udp服务 <br>
	 * 即停止接收广播数据
	 */
	public void close() {
		mBroadcastListen = false;
		try {
			udpSocket.close();
		} catch (Exception e) {
		}
	}
}
