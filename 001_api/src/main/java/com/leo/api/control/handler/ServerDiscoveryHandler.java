/*
 * Handles a server discovery letter: it keeps the first comma-separated address in the letter's
 * result as the remote IP and marks the robot connected. It then replies with the robot info JSON
 * through the shared send thread, starting that thread first if it is not running.
 */
package com.leo.api.control.handler;

import android.content.Context;
import android.os.Handler;

import com.leo.api.LeoRobot;
import com.leo.api.control.net.Letter;
import com.leo.api.control.net.LetterType;
import com.leo.api.control.net.RemoteSendThread;
import com.leo.api.control.wifi.WifiApHelper;

import org.json.JSONObject;

public class ServerDiscoveryHandler implements IHandler {

	private Context context;
	private Handler handler;

	public ServerDiscoveryHandler(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	public void handle(Letter requst) {
		String[] ips = requst.getResult().split("\\,");
		LeoRobot.remoteIP = ips[0];
		LeoRobot.isConnected = true;
		JSONObject obj = WifiApHelper.getInstance(context).makeRobotInfoJson();
		Letter response = new Letter(LetterType.ServerDiscoveryResponse,
				obj.toString());
		RemoteSendThread remoteSendTask = RemoteSendThread.createInstance();
		if (!remoteSendTask.isRunning()) {
			RemoteSendThread.createInstance().start();
		}
		RemoteSendThread.createInstance().send(response.toString());
	}

}
