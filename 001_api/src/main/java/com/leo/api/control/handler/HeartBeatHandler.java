/*
 * Answers heartbeat letters by echoing the request's result back in a HeartBeatResponse letter,
 * sent as a string through the shared RemoteSendThread instance. One instance is kept in a static
 * field: createInstance builds it on the first call and afterwards returns it unchanged, ignoring
 * any context and handler passed later.
 */
package com.leo.api.control.handler;

import android.content.Context;
import android.os.Handler;

import com.leo.api.control.net.Letter;
import com.leo.api.control.net.LetterType;
import com.leo.api.control.net.RemoteSendThread;

/**
 * 心跳信号
 */
public class HeartBeatHandler implements IHandler {
	/**
	 * 当前合法的类实例
	 */
	private static HeartBeatHandler instance;
	private Context context;
	private Handler handler;
	private HeartBeatHandler(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
	}
	public static HeartBeatHandler createInstance(Context context,Handler handler){
		if(instance == null){
			instance = new HeartBeatHandler(context,handler);
		}
		return instance;
	}
	@Override
	public void handle(Letter requst) {
		//form letter
		Letter response = new Letter(LetterType.HeartBeatResponse,requst.getResult());

		//send response
		RemoteSendThread.createInstance().send(response.toString());
	}

}
