/*
 * Stand-in for the robot's control board on its serial port. It registers the hidden "serial"
 * system service (android.hardware.ISerialManager) so that getSystemService("serial") returns a
 * real SerialManager that opens the board's device node, and, with ShadowSerialPort, plays the
 * board on the far end of the port: what the robot writes is kept for the other side (a test or
 * the example) to read with nextWrite, and what the other side feeds is what the robot's read
 * returns, waiting for it as a tty does.
 */
package com.leo.stubs;

import android.hardware.ISerialManager;
import android.os.ParcelFileDescriptor;

import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class SerialBoard {

	private static final LinkedBlockingQueue<byte[]> sWritten = new LinkedBlockingQueue<byte[]>();
	private static final LinkedBlockingDeque<byte[]> sFed = new LinkedBlockingDeque<byte[]>();
	private static volatile int sGeneration;
	private static volatile String sOpened;
	private static int sReaders;

	private SerialBoard() {
	}

	/**
	 * Puts a board behind the given device nodes ("/dev/ttyTZL0" when none is named); every other
	 * node fails to open. A board installed before is unplugged: the reads waiting on it fail
	 * before this returns.
	 */
	public static void install(String... deviceNodes) {
		final List<String> nodes = Arrays.asList(deviceNodes.length == 0 ? new String[] { "/dev/ttyTZL0" } : deviceNodes);
		synchronized (SerialBoard.class) {
			sGeneration++;
			sWritten.clear();
			sFed.clear();
			sOpened = null;
			long end = System.currentTimeMillis() + 1000;
			while (sReaders > 0 && System.currentTimeMillis() < end) {
				try {
					SerialBoard.class.wait(100);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		ShadowServiceManager.addBinderService("serial", ISerialManager.class, new ISerialManager.Stub() {
			@Override
			public String[] getSerialPorts() {
				return nodes.toArray(new String[0]);
			}

			@Override
			public ParcelFileDescriptor openSerialPort(String name) {
				// An unlisted name gives null here, where Android's serial service throws
				// IllegalArgumentException; a listed one opens a temporary file rather than the
				// device node.
				if (!nodes.contains(name)) {
					return null;
				}
				try {
					File node = File.createTempFile("tty", null);
					node.deleteOnExit();
					return ParcelFileDescriptor.open(node, ParcelFileDescriptor.MODE_READ_WRITE);
				} catch (IOException e) {
					return null;
				}
			}
		});
	}

	/** The device node the robot opened, or null. */
	public static String openedPort() {
		return sOpened;
	}

	/** The board sends these bytes to the robot. */
	public static void feed(byte[] bytes) {
		sFed.add(bytes.clone());
	}

	/** The next chunk the robot wrote to the board, waiting up to timeoutMs; null when none came. */
	public static byte[] nextWrite(long timeoutMs) throws InterruptedException {
		return sWritten.poll(timeoutMs, TimeUnit.MILLISECONDS);
	}

	static int opened(String name) {
		sOpened = name;
		return sGeneration;
	}

	static void written(byte[] bytes, int length) {
		sWritten.add(Arrays.copyOf(bytes, length));
	}

	/** What the robot's read returns: the next fed chunk, cut to length; the rest stays queued. */
	static int read(int generation, byte[] buffer, int length) throws IOException {
		synchronized (SerialBoard.class) {
			sReaders++;
		}
		try {
			while (true) {
				if (generation != sGeneration) {
					throw new IOException("board unplugged");
				}
				byte[] chunk = sFed.poll(100, TimeUnit.MILLISECONDS);
				if (chunk == null) {
					continue;
				}
				if (generation != sGeneration) {
					sFed.addFirst(chunk);
					throw new IOException("board unplugged");
				}
				int n = Math.min(length, chunk.length);
				System.arraycopy(chunk, 0, buffer, 0, n);
				if (n < chunk.length) {
					sFed.addFirst(Arrays.copyOfRange(chunk, n, chunk.length));
				}
				return n;
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		} finally {
			synchronized (SerialBoard.class) {
				sReaders--;
				SerialBoard.class.notifyAll();
			}
		}
	}
}
