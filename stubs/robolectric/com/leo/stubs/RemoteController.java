/*
 * Stand-in for the remote-control app on a phone in the robot's LAN: it sends the robot's
 * ControlService its UDP commands ({"CommandId":…,"result":…}) on port 33333 from loopback and
 * reads the replies that the robot sends back to port 33334.
 */
package com.leo.stubs;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

public final class RemoteController implements Closeable {

	public static final int COMMAND_PORT = 33333;
	public static final int SEARCH_PORT = 33338;
	public static final int REPLY_PORT = 33334;

	private final DatagramSocket mSocket;

	public RemoteController() throws IOException {
		mSocket = new DatagramSocket(null);
		mSocket.setReuseAddress(true);
		mSocket.bind(new InetSocketAddress(REPLY_PORT));
	}

	/** Sends one command to the robot's command port. */
	public void send(String commandId, String result) throws IOException {
		JSONObject command = new JSONObject();
		try {
			command.put("CommandId", commandId);
			command.put("result", result);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		send(COMMAND_PORT, command.toString());
	}

	/** Sends any text to one of the robot's ports. */
	public void send(int port, String text) throws IOException {
		byte[] bytes = text.getBytes("utf-8");
		mSocket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), port));
	}

	/** The next reply from the robot, waiting up to timeoutMs; null when none came. */
	public JSONObject nextReply(long timeoutMs) throws IOException {
		byte[] buffer = new byte[4096];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		mSocket.setSoTimeout((int) Math.max(1, timeoutMs));
		try {
			mSocket.receive(packet);
			return new JSONObject(new String(buffer, 0, packet.getLength(), "utf-8"));
		} catch (SocketTimeoutException e) {
			return null;
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	@Override
	public void close() {
		mSocket.close();
	}
}
