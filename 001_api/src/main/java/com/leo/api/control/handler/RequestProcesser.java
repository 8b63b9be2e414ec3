/*
 * Entry point for a decoded JSON request: the object is wrapped in a Letter, HandlerFactory is
 * asked for a handler matching its type, and that handler runs at once on the calling thread.
 * Requests whose type has no handler are dropped silently.
 */
package com.leo.api.control.handler;

import android.content.Context;
import android.os.Handler;

import com.leo.api.control.net.Letter;

import org.json.JSONObject;

public class RequestProcesser {
	private final static String TAG = RequestProcesser.class.getSimpleName();

	/**
	 * 当前单例的实例
	 */
	private static RequestProcesser instance;

	/**
	 * 私有构造函数
	 */
	private RequestProcesser() {
	}

	/**
	 * 获取单例实例，不存在时创建
	 *
	 * @return 单例实例
	 */
	public static RequestProcesser createInstance() {
		if (instance == null) {
			instance = new RequestProcesser();
		}
		return instance;
	}

	/**
	 * 处理对象
	 * @param context
	 * @param handler
	 * @param reqeust
	 */
	public void process(Context context,Handler handler,JSONObject reqeust){
			Letter request = new Letter(reqeust);
			IHandler handle = HandlerFactory.createHandler(context, handler, request.getLetterType());

			if(handle != null){
					handle.handle(request);
			}
	}

}
