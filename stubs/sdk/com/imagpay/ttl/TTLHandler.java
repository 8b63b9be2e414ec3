/*
 * Stand-in for the imagpay card reader SDK's TTL handler (com.imagpay.ttl.TTLHandler), which no
 * registry serves and which drives the reader on the robot's serial port. It plays the card
 * reader itself: the other side (a test or the example) swipes a magnetic card with swipe(hex
 * track data) or presents an IC card with presentIcCard(number), and Settings reads them while
 * the handler is connected.
 */
package com.imagpay.ttl;

import android.content.Context;

import com.imagpay.SwipeEvent;
import com.imagpay.SwipeListener;

import java.util.ArrayList;
import java.util.List;

public class TTLHandler {

	private static String sSwipe;
	private static String sIcCard;

	private SerialReader reader;
	private SerialWriter writer;
	private boolean connected;
	private String mPath;
	private int mBaudrate;
	private int mTimeout;
	private int mRetryCount;
	private final List<SwipeListener> mListeners = new ArrayList<SwipeListener>();

	public TTLHandler(Context context) {
	}

	/** The other side: a magnetic card is swiped; its track data, as hex, waits to be read. */
	public static synchronized void swipe(String trackHex) {
		sSwipe = trackHex;
	}

	/** The other side: an IC card with this number is held to the reader. */
	public static synchronized void presentIcCard(String cardNo) {
		sIcCard = cardNo;
	}

	public static synchronized String waitingSwipe() {
		return sSwipe;
	}

	public static synchronized void clearSwipe() {
		sSwipe = null;
	}

	public static synchronized String takeIcCard() {
		String no = sIcCard;
		sIcCard = null;
		return no;
	}

	public void setParameters(String path, int baudrate) {
		mPath = path;
		mBaudrate = baudrate;
	}

	public void addSwipeListener(SwipeListener listener) {
		mListeners.add(listener);
	}

	public boolean isConnected() {
		return connected;
	}

	public void connect() {
		connected = true;
		for (SwipeListener listener : mListeners) {
			listener.onConnected(new SwipeEvent(this));
		}
	}

	public void close() {
		if (reader != null) {
			reader.interrupt();
		}
		if (writer != null) {
			writer.interrupt();
		}
		boolean was = connected;
		connected = false;
		if (was) {
			for (SwipeListener listener : mListeners) {
				listener.onDisconnected(new SwipeEvent(this));
			}
		}
	}

	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}

	public void setRetryCount(int retryCount) {
		mRetryCount = retryCount;
	}
}
