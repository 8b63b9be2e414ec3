/*
 * Stand-in for the robot's tty bridge: the reserved local sockets ttysocket0..ttysocket4 behind
 * which the servo, light, printer, microphone, PC and base serial ports sit. With
 * ShadowLocalSocket, a connect by name reaches the bridge; what the robot writes to a socket is
 * kept per socket name for the other side (a test or the example) to read with nextWrite, and
 * what the other side feeds to a name is what that socket's input stream returns.
 */
package com.leo.stubs;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class TtyBridge {

	public static final int PORTS = 5;

	private static final Map<String, LinkedBlockingQueue<byte[]>> sWritten = new HashMap<String, LinkedBlockingQueue<byte[]>>();
	private static final Map<String, LinkedBlockingQueue<byte[]>> sFed = new HashMap<String, LinkedBlockingQueue<byte[]>>();
	private static final Map<String, Integer> sConnections = new HashMap<String, Integer>();

	private TtyBridge() {
	}

	/** A fresh bridge: nothing written, fed or connected. */
	public static synchronized void install() {
		sWritten.clear();
		sFed.clear();
		sConnections.clear();
		for (int i = 0; i < PORTS; i++) {
			sWritten.put("ttysocket" + i, new LinkedBlockingQueue<byte[]>());
			sFed.put("ttysocket" + i, new LinkedBlockingQueue<byte[]>());
		}
	}

	/** The next chunk the robot wrote to the named socket, waiting up to timeoutMs; null when none came. */
	public static byte[] nextWrite(String name, long timeoutMs) throws InterruptedException {
		return queue(sWritten, name).poll(timeoutMs, TimeUnit.MILLISECONDS);
	}

	/** The device behind the named socket sends these bytes to the robot. */
	public static void feed(String name, byte[] bytes) {
		queue(sFed, name).add(bytes.clone());
	}

	/** How many connections to the named socket are open. */
	public static synchronized int connections(String name) {
		Integer n = sConnections.get(name);
		return n == null ? 0 : n;
	}

	static synchronized void connect(String name) throws IOException {
		if (!sWritten.containsKey(name)) {
			throw new IOException("no tty bridge socket " + name);
		}
		sConnections.put(name, connections(name) + 1);
	}

	static synchronized void disconnect(String name) {
		sConnections.put(name, connections(name) - 1);
	}

	static void written(String name, byte[] bytes, int offset, int count) {
		queue(sWritten, name).add(Arrays.copyOfRange(bytes, offset, offset + count));
	}

	static byte[] nextFed(String name) throws InterruptedException {
		return queue(sFed, name).take();
	}

	private static synchronized LinkedBlockingQueue<byte[]> queue(Map<String, LinkedBlockingQueue<byte[]>> map, String name) {
		return map.get(name);
	}
}
