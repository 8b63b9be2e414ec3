/*
 * Stand-in for the imagpay card reader SDK's reader thread (com.imagpay.ttl.SerialReader), which
 * no registry serves: it drains what the reader's stream delivers until the stream ends or the
 * thread is interrupted.
 */
package com.imagpay.ttl;

import java.io.IOException;
import java.io.InputStream;

public class SerialReader extends Thread {

	private final InputStream mInput;
	private volatile boolean mRunning;

	public SerialReader(TTLHandler handler, InputStream input) {
		mInput = input;
	}

	public boolean isRunning() {
		return mRunning;
	}

	@Override
	public void run() {
		mRunning = true;
		byte[] buffer = new byte[256];
		try {
			while (!isInterrupted() && mInput != null && mInput.read(buffer) >= 0) {
				// the reader's answers are read through Settings here
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		mRunning = false;
	}
}
