/*
 * Stand-in for the navigation base, the server on TCP port 6789 that drives the robot's wheels,
 * which is not rebuilt here: a loopback server speaking the frames the robot's code writes (a
 * 4-byte little-endian length, then a UTF-8 JSON body). It answers get_all_robot_info with the
 * one robot it knows, keeps every frame the robot sends for the other side (a test or the
 * example) to read with nextFrame, and sends the reports that the other side gives it.
 */
package com.leo.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class NavBase implements Closeable {

	public static final int PORT = 6789;

	private final String mMac;
	private final ServerSocket mServer;
	private final LinkedBlockingQueue<JSONObject> mFrames = new LinkedBlockingQueue<JSONObject>();
	private volatile Socket mRobot;

	/** Opens the base on loopback; it knows one robot, with this mac address. */
	public NavBase(String mac) throws IOException {
		mMac = mac;
		mServer = new ServerSocket();
		mServer.setReuseAddress(true);
		mServer.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
		Thread accept = new Thread(this::serve, "nav-base");
		accept.setDaemon(true);
		accept.start();
	}

	/** Whether a robot has connected. */
	public boolean connected() {
		return mRobot != null;
	}

	/** The next frame the robot sent, waiting up to timeoutMs; null when none came. */
	public JSONObject nextFrame(long timeoutMs) throws InterruptedException {
		return mFrames.poll(timeoutMs, TimeUnit.MILLISECONDS);
	}

	/** Sends the robot one framed JSON record. */
	public void send(String json) throws IOException {
		sendBytes(frame(json));
	}

	/** Sends the robot these bytes as they are, for example part of a frame. */
	public void sendBytes(byte[] bytes) throws IOException {
		OutputStream out = mRobot.getOutputStream();
		out.write(bytes);
		out.flush();
	}

	/** A 4-byte little-endian length, then the UTF-8 body. */
	public static byte[] frame(String json) throws IOException {
		byte[] body = json.getBytes("utf-8");
		byte[] frame = new byte[body.length + 4];
		for (int i = 0; i < 4; i++) {
			frame[i] = (byte) (body.length >> (8 * i));
		}
		System.arraycopy(body, 0, frame, 4, body.length);
		return frame;
	}

	@Override
	public void close() throws IOException {
		mServer.close();
		if (mRobot != null) {
			mRobot.close();
		}
	}

	private void serve() {
		try {
			Socket robot = mServer.accept();
			mRobot = robot;
			DataInputStream in = new DataInputStream(robot.getInputStream());
			while (true) {
				byte[] header = new byte[4];
				in.readFully(header);
				int length = (header[0] & 0xff) | (header[1] & 0xff) << 8 | (header[2] & 0xff) << 16 | (header[3] & 0xff) << 24;
				byte[] body = new byte[length];
				in.readFully(body);
				JSONObject frame = new JSONObject(new String(body, "utf-8"));
				if ("get_all_robot_info".equals(frame.optString("message_type"))) {
					send(allRobotInfo());
				}
				mFrames.add(frame);
			}
		} catch (IOException | JSONException e) {
			// the robot or the base went away
		}
	}

	private String allRobotInfo() throws JSONException {
		JSONObject robot = new JSONObject();
		robot.put("mac_address", mMac);
		robot.put("status", new JSONObject().put("loc_status", 0)); // localised
		return new JSONObject().put("message_type", "all_robot_info").put("all_robot_info", new JSONArray().put(robot)).toString();
	}
}
