/*
 * Stand-in for the imagpay card reader SDK's writer thread (com.imagpay.ttl.SerialWriter), which
 * no registry serves: it writes queued commands to the reader's stream until interrupted.
 */
package com.imagpay.ttl;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

public class SerialWriter extends Thread {

	private final OutputStream mOutput;
	private final LinkedBlockingQueue<byte[]> mQueue = new LinkedBlockingQueue<byte[]>();
	private volatile boolean mRunning;

	public SerialWriter(TTLHandler handler, OutputStream output) {
		mOutput = output;
	}

	public boolean isRunning() {
		return mRunning;
	}

	public void write(byte[] command) {
		mQueue.add(command);
	}

	@Override
	public void run() {
		mRunning = true;
		try {
			while (!isInterrupted()) {
				byte[] command = mQueue.take();
				if (mOutput != null) {
					mOutput.write(command);
				}
			}
		} catch (InterruptedException | IOException e) {
			// closed
		}
		mRunning = false;
	}
}
