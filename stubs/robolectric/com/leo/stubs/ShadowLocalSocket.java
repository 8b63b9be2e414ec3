/*
 * Stand-in for android.net.LocalSocket's connection to the reserved tty bridge sockets, which
 * only the robot has: connect, the two streams and close go to TtyBridge.
 */
package com.leo.stubs;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;

@Implements(LocalSocket.class)
public class ShadowLocalSocket {

	private String mName;
	private boolean mClosed;
	private byte[] mPending = new byte[0];
	private int mPendingAt;

	private final InputStream mInput = new InputStream() {
		@Override
		public int read() throws IOException {
			byte[] one = new byte[1];
			return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
		}

		@Override
		public int read(byte[] buffer, int offset, int count) throws IOException {
			// Unlike InputStream's contract, a count of zero still blocks until a chunk is fed,
			// and -1 is never returned.
			checkOpen();
			try {
				while (mPendingAt >= mPending.length) {
					mPending = TtyBridge.nextFed(mName);
					mPendingAt = 0;
				}
			} catch (InterruptedException e) {
				throw new InterruptedIOException();
			}
			int n = Math.min(count, mPending.length - mPendingAt);
			System.arraycopy(mPending, mPendingAt, buffer, offset, n);
			mPendingAt += n;
			return n;
		}

		@Override
		public int available() {
			// Only the rest of the current chunk counts; chunks still queued in TtyBridge do not.
			return mPending.length - mPendingAt;
		}

		@Override
		public void close() throws IOException {
			ShadowLocalSocket.this.close();
		}
	};

	private final OutputStream mOutput = new OutputStream() {
		@Override
		public void write(int b) throws IOException {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] buffer, int offset, int count) throws IOException {
			checkOpen();
			TtyBridge.written(mName, buffer, offset, count);
		}

		@Override
		public void close() throws IOException {
			ShadowLocalSocket.this.close();
		}
	};

	@Implementation
	protected void connect(LocalSocketAddress endpoint) throws IOException {
		if (mName != null) {
			throw new IOException("already connected");
		}
		TtyBridge.connect(endpoint.getName());
		mName = endpoint.getName();
	}

	@Implementation
	protected boolean isConnected() {
		return mName != null && !mClosed;
	}

	@Implementation
	protected InputStream getInputStream() throws IOException {
		checkOpen();
		return mInput;
	}

	@Implementation
	protected OutputStream getOutputStream() throws IOException {
		checkOpen();
		return mOutput;
	}

	@Implementation
	protected void close() throws IOException {
		if (mName != null && !mClosed) {
			mClosed = true;
			TtyBridge.disconnect(mName);
		}
	}

	private void checkOpen() throws IOException {
		if (mName == null || mClosed) {
			throw new IOException("socket not connected");
		}
	}
}
