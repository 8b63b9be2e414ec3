/*
 * Stand-in for the native side of android.hardware.SerialPort (a hidden framework class whose
 * natives talk to the tty): reads and writes go to the board that SerialBoard plays.
 */
package com.leo.stubs;

import android.hardware.SerialPort;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;

@Implements(value = SerialPort.class, isInAndroidSdk = false)
public class ShadowSerialPort {

	@RealObject
	private SerialPort realPort;
	private int mGeneration = -1;

	/**
	 * Ignores fd and speed; only the port's name reaches SerialBoard.
	 */
	@Implementation
	protected void native_open(FileDescriptor fd, int speed) throws IOException {
		mGeneration = SerialBoard.opened(realPort.getName());
	}

	@Implementation
	protected void native_close() {
		mGeneration = -1;
	}

	@Implementation
	protected int native_read_array(byte[] buffer, int length) throws IOException {
		return SerialBoard.read(mGeneration, buffer, length);
	}

	@Implementation
	protected int native_read_direct(ByteBuffer buffer, int length) throws IOException {
		byte[] bytes = new byte[length];
		int n = SerialBoard.read(mGeneration, bytes, length);
		buffer.put(bytes, 0, n);
		return n;
	}

	@Implementation
	protected void native_write_array(byte[] buffer, int length) throws IOException {
		if (mGeneration < 0) {
			throw new IOException("port closed");
		}
		SerialBoard.written(buffer, length);
	}

	@Implementation
	protected void native_write_direct(ByteBuffer buffer, int length) throws IOException {
		byte[] bytes = new byte[length];
		buffer.duplicate().get(bytes);
		native_write_array(bytes, length);
	}

	/**
	 * Does nothing, whereas the real native call sends a break on the tty.
	 */
	@Implementation
	protected void native_send_break() {
	}
}
