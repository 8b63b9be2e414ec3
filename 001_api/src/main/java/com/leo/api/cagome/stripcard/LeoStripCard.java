/*
 * Drives a magnetic stripe and IC card reader through the imagpay TTLHandler on local endpoint
 * ttysocket2 at 115200 baud, with Settings issuing reader commands. readCard and readICCard
 * reconnect the port, set isRunning and start a background thread that polls every 500 ms. Results
 * travel as Messages to the handler, whose thread calls the listener. parseTrackData hex-decodes
 * magnetic data, splits it into tracks and reports a card or a passbook. At most one read runs at
 * a time, and closePort ends it.
 */
package com.leo.api.cagome.stripcard;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.imagpay.Settings;
import com.imagpay.SwipeEvent;
import com.imagpay.SwipeListener;
import com.imagpay.enums.CardDetected;
import com.imagpay.enums.PrintStatus;
import com.imagpay.ttl.SerialReader;
import com.imagpay.ttl.SerialWriter;
import com.imagpay.ttl.TTLHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

/** 读取磁条卡信息类
 */
public class LeoStripCard {
	static String TAG = "TTLActivity";
	private static final int MSG_IC = 1;
	private static final int NO_IC = 2;

	TTLHandler ttlHandler;
	Settings settings;
	private onReadMegneticStripeCardFinishedListener listener;
	// 连接路径
	private static final String path = "ttysocket2";
	private static final int baudrate = 115200;

	/**
	 * Guard against concurrent reads. It is set before the polling thread starts and is cleared by
	 * closePort, after an IC number arrives, or when polling fails.
	 */
	private volatile boolean isRunning = false;

	public LeoStripCard(final Context context) {

		// The socket name and baud rate are set before any connect; Settings sends its commands
		// through this same handler.
		ttlHandler = new TTLHandler(context);

		ttlHandler.setParameters(path, baudrate);
		settings = new Settings(ttlHandler);
		// Every callback is empty; results come from polling Settings, not from these events.
		ttlHandler.addSwipeListener(new SwipeListener() {

			@Override
			public void onReadData(SwipeEvent arg0) {

			}

			@Override
			public void onStopped(SwipeEvent arg0) {

			}

			@Override
			public void onStarted(SwipeEvent arg0) {

			}

			@Override
			public void onParseData(SwipeEvent arg0) {

			}

			@Override
			public void onPermission(SwipeEvent arg0) {

			}

			@Override
			public void onConnected(SwipeEvent arg0) {

			}

			@Override
			public void onDisconnected(SwipeEvent arg0) {

			}

			@Override
			public void onCardDetect(CardDetected arg0) {

			}

			@Override
			public void onPrintStatus(PrintStatus arg0) {

			}
		});

	}

	/**
	 * 打开端口
	 */
	public void openPort() {
		try {
			// An existing connection is closed and reopened so each read starts on a fresh link.
			// Exceptions are swallowed, so a failed connect can surface later only as a poll
			// failure.
			if (!ttlHandler.isConnected())
				ttlHandler.connect();
			else {
				ttlHandler.close();
				ttlHandler.connect();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 关闭端口
	 */
	public void closePort() {
		// Cleared before closing so the polling loop exits at its next check and noticeReadFail
		// stays silent for errors caused by the close.
		isRunning = false;
		ttlHandler.close();
	}

	/**
	 * 读取信息
	 */
	public void readCard(onReadMegneticStripeCardFinishedListener listener) {
		// A call while a read runs is ignored, and the earlier listener stays in place.
		if (isRunning)
			return;
		openPort();
		this.listener = listener;

		isRunning = true;
		CommonLog.i(TAG, "Start to read magnetic stripe card ");

		String result = settings.magOpen();
		CommonLog.i(TAG, "after send open command   result：" + result);

		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRunning) {
					try {
						// Only a swipe status of "00" triggers a read. After each card the reader
						// is reset and polling continues, so this session keeps reporting swipes
						// until closePort or an error.
						if (settings.magSwipe().equals("00")) {
							CommonLog.i(TAG, "得到磁道信息");
							String mag = settings.magRead();
							CommonLog.i(TAG, "mag: received");
							noticeSwipCardSuccess(mag);
							settings.magReset();
						}
						Thread.sleep(500);
					} catch (Exception e) {
						e.printStackTrace();
						noticeReadFail();
						break;
					}
				}
			}
		}).start();
	}

	/**
	 * 读取IC序列号信息
	 */
	public void readICCard(onReadMegneticStripeCardFinishedListener listener) {
		if (isRunning)
			return;
		openPort();
		this.listener = listener;
		isRunning = true;
		CommonLog.i(TAG, "Start to read magnetic stripe card ");

		new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRunning) {
					try {
						// Works as a one-shot read. An empty or null number means no card yet and
						// waits 500 ms; a number is posted as MSG_IC and clears isRunning, which
						// ends the loop.
						String result = settings.icCardNo();
						if (!TextUtils.isEmpty(result)) {
							Message msg = new Message();
							msg.what = MSG_IC;
							msg.obj = result;
							CommonLog.i(TAG, " card no received");
							handler.sendMessage(msg);
							isRunning = false;
						} else {
							Thread.sleep(500);
						}
					} catch (Exception e) {
						e.printStackTrace();
						noticeReadFail();
						break;
					}
				}
			}
		}).start();
	}

	/**
	 * A poll that fails while the session runs ends it and tells the listener, so a new read can
	 * start; after closePort nothing is reported.
	 */
	private void noticeReadFail() {
		if (!isRunning) {
			return;
		}
		isRunning = false;
		// Posted to handler so the listener runs on the handler's thread, like the success
		// callbacks.
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onReadCardFail("读卡失败", LeoStripCard.this);
			}
		});
	}

	private void noticeSwipCardSuccess(String cardno) {
		Message msg = handler.obtainMessage();
		msg.obj = cardno;
		// NO_IC tags raw magnetic data, which the handler routes to parseTrackData.
		msg.what = NO_IC;
		handler.sendMessage(msg);
	}

	/**
	 * Created during field initialisation with no Looper argument, so it binds to the constructing
	 * thread's Looper. LeoStripCard must be built on a thread that has one, such as the main
	 * thread, and every listener callback runs there.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_IC:
				listener.onReadICCardSucccess((String) msg.obj, LeoStripCard.this);
				break;
			case NO_IC:// 读取磁条卡信息 处理
				String track2Str = (String) msg.obj;
				parseTrackData(track2Str);
				break;
			default:
				break;

			}
		}

	};

	// 解析磁道数据,得到卡或存折信息
	private void parseTrackData(String track2Str) {
		// Input shorter than 8 characters is dropped without any listener callback.
		if (track2Str.length() < 8)// 如果长度小于8，直接返回
		{
			return;
		}
		// Drops 6 leading and 2 trailing characters before decoding, so a 30-character input keeps
		// indices 6 to 27.
		track2Str = track2Str.substring(6, track2Str.length() - 2);
		track2Str = ByteUtil.hexStrToASCIIStr(track2Str);
		CommonLog.i(TAG, "原始二磁数据已解码");
		String track1 = null, track3 = null, track2 = null;
		CardInfo cardInfo = null;
		Passbook passbook = null;

		// '%' opens track 1, ';' track 2 and '+' track 3, each ended by '?'. Track 1 is taken from
		// index 1 up to the first '?'.
		if (track2Str.contains("%")) {// 一磁
			track1 = track2Str.substring(1, track2Str.indexOf("?"));
		}
		if (track2Str.contains("+")) {// 三磁
			track3 = track2Str.substring(track2Str.indexOf("+") + 1, track2Str.lastIndexOf("?"));
		}
		if (track2Str.contains(";")) {// 二磁
			if (track2Str.contains("+")) {
				// When track 3 is present, track 2 stops one character before '+', dropping its
				// '?'. For ";123=456?+789?" track2 is "123=456" and track3 is "789".
				track2 = track2Str.substring(track2Str.indexOf(";") + 1, track2Str.indexOf("+") - 1);
			} else {
				track2 = track2Str.substring(track2Str.indexOf(";") + 1, track2Str.lastIndexOf("?"));
			}
			if (track2.contains("=")) {
				String cardNo = "";
				String[] elements = track2.split("=");
				// Two or more '=' mean a passbook, so "11=22=33" gives account 11 and passbook 22.
				// Exactly one '=' means a card, so "123=456" gives card number 123.
				if (track2.indexOf("=") != track2.lastIndexOf("=")) {

					cardNo = elements[0];
					String bookNo = elements[1];
					passbook = new Passbook();
					passbook.setAccountNo(cardNo);
					passbook.setPassbookNo(bookNo);
					passbook.setTrack1(track1);
					passbook.setTrack2(track2);
					passbook.setTrack3(track3);
				} else {
					cardNo = track2.split("=")[0];
					cardInfo = new CardInfo();
					cardInfo.setTrack1(track1);
					cardInfo.setTrack2(track2);
					cardInfo.setTrack3(track3);
					cardInfo.setCardString(cardNo);
				}
			}

		}
		if (cardInfo != null) {
			CommonLog.i(TAG, "卡号已读取");
			listener.onReadCardSucccess(cardInfo, LeoStripCard.this);
		} else if (passbook != null) {
			listener.onReadPassbookSuccess(passbook, LeoStripCard.this);
		} else {
			// Reached when no ';' is present or track 2 holds no '='.
			listener.onReadCardFail("磁道解析失败", LeoStripCard.this);
		}
	}

	@SuppressWarnings("resource")
	private void connect() {
		if (ttlHandler == null) {
			return;
		}
		LocalSocket socket = new LocalSocket();
		try {
			// Connects to the named endpoint in the reserved namespace; a failure is only logged
			// and setup carries on.
			socket.connect(new LocalSocketAddress(path, LocalSocketAddress.Namespace.RESERVED));
			CommonLog.i(TAG, "socket 通信建立");
		} catch (IOException e) {
			CommonLog.i(TAG, "socket 通信异常");
			e.printStackTrace();
		}

		InputStream is = null;
		OutputStream os = null;
		// If the streams cannot be obtained, is and os stay null and the configuration write below
		// is skipped.
		try {
			is = socket.getInputStream();
			os = socket.getOutputStream();
			CommonLog.i(TAG, "输入输出流初始化成功");
		} catch (IOException e) {
			e.printStackTrace();
			CommonLog.i(TAG, "输入输出流初始化异常");
		}

		if (os != null) {
			byte[] buf = "ConfigSubSerialPort: 9600".getBytes();
			try {
				os.write(buf);
				CommonLog.i(TAG, "数据写入成功");
			} catch (IOException e) {
				CommonLog.i(TAG, "数据写入失败");
				e.printStackTrace();
			} // 此处往串口写数据
		}

		// 通过反射替换 TTLHandler 内部的读写线程和连接状态
		Class<? extends TTLHandler> clazz = ttlHandler.getClass();
		// Reflection replaces the handler's "reader" and "writer" fields with started SerialReader
		// and SerialWriter threads on the socket streams, and sets "connected" true, all without
		// calling TTLHandler.connect.
		Field[] fields = clazz.getDeclaredFields();

		try {
			for (int i = 0; i < fields.length; i++) {
				String filedName = fields[i].getName();
				fields[i].setAccessible(true);

				if (filedName.equals("reader")) {
					SerialReader reader = new SerialReader(ttlHandler, is);
					fields[i].set(ttlHandler, reader);
					reader.start();
					CommonLog.i(TAG, "start reader:" + reader.isRunning());
				}

				if (filedName.equals("writer")) {
					SerialWriter writer = new SerialWriter(ttlHandler, os);
					fields[i].set(ttlHandler, writer);
					writer.start();
					CommonLog.i(TAG, "start writer:" + writer.isRunning());
				}
				if (filedName.equals("connected")) {
					fields[i].set(ttlHandler, true);
					CommonLog.i(TAG, "set connected true");
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		// Later calls overwrite earlier ones, so the final retry count is 2 and the final timeout
		// is 3.
		ttlHandler.setTimeout(0);
		ttlHandler.setRetryCount(0);
		ttlHandler.setRetryCount(2);
		ttlHandler.setTimeout(3);

	}
}
