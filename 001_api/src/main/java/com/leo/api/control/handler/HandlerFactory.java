/*
 * Maps the type of an incoming letter to a handler object that can process it. Most types get a
 * freshly built handler on each call, while the heartbeat type reuses one shared instance. Types
 * with no case yield null, which callers must check for before use.
 */
package com.leo.api.control.handler;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.leo.api.control.net.LetterType;

/**
 *
 * 处理工厂，生产出可以处理特定命令的处理者。
 *
 */
public class HandlerFactory {
	/**
	 * 创建处理者。
	 * @param context
	 * @param handler
	 * @param letterType
	 * @return 对应命令的处理者，没有对应处理者时为 null
	 */
	public static IHandler createHandler(Context context,Handler handler,LetterType letterType){
		// letterType must not be null, because name() is called on it here before the switch.
		Log.d("wss", "handle cmd " + letterType.name());
		IHandler h = null;
		switch(letterType){
		case Communication:
			h = new CommunicationHandler(context,handler);
			break;
		case RemoteVideo:
			Log.v("wss","remoteVIdeo");
			h= new RemoteVideoHandler(context,handler);
			break;
		case HeartBeat:
			h = HeartBeatHandler.createInstance(context,handler);
			break;
		case ServerDiscovery:
			h = new ServerDiscoveryHandler(context,handler);
			break;
		case WlanConfig:
			h = new WifiSettingHandler(context, handler);
			break;
		case Move:
			h = new MoveCmdHandler(context);
			break;
		case MainCmd:
			h = new MainCmdHandler(context, handler);
			break;
		case code:
			h = new SettingCodeHandler(context);
			break;
		case Dance:
			h = new DanceHandler(context, handler);
			break;
		case Stage:
			h = new StageHandler(context, handler);
			break;
		default:
			break;
		}
		return h;
	}
}
