/*
 * Stand-in for the imagpay card reader SDK's command set (com.imagpay.Settings), which no registry
 * serves. It asks the reader that TTLHandler plays; status "00" means a swipe waits, as the reader
 * reports it. Nothing answers while the handler is not connected.
 */
package com.imagpay;

import com.imagpay.ttl.TTLHandler;

public class Settings {

	public static final String STATUS_OK = "00";
	public static final String STATUS_NONE = "01";

	private final TTLHandler mHandler;
	private boolean mMagOpen;

	public Settings(TTLHandler handler) {
		mHandler = handler;
	}

	/** Turns the magnetic head on. */
	public String magOpen() {
		if (!mHandler.isConnected()) {
			return null;
		}
		mMagOpen = true;
		return STATUS_OK;
	}

	/** "00" when a swiped card's tracks wait to be read. */
	public String magSwipe() {
		if (!mHandler.isConnected()) {
			return null;
		}
		return mMagOpen && TTLHandler.waitingSwipe() != null ? STATUS_OK : STATUS_NONE;
	}

	/** The waiting tracks, as hex. */
	public String magRead() {
		return mHandler.isConnected() ? TTLHandler.waitingSwipe() : null;
	}

	/** Clears the waiting tracks, ready for the next swipe. */
	public void magReset() {
		TTLHandler.clearSwipe();
	}

	/** The number of the IC card held to the reader, or "" when there is none. */
	public String icCardNo() {
		String no = mHandler.isConnected() ? TTLHandler.takeIcCard() : null;
		return no == null ? "" : no;
	}
}
