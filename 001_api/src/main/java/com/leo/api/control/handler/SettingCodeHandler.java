/*
 * Stores the code carried in a setting letter's result through WifiApHelper.setCode, using the
 * context given at construction.
 */
package com.leo.api.control.handler;

import android.content.Context;

import com.leo.api.control.net.Letter;
import com.leo.api.control.wifi.WifiApHelper;

public class SettingCodeHandler implements IHandler {

	private Context mContext;
	
	public SettingCodeHandler(Context context){
		this.mContext = context;
	}
	
	@Override
	public void handle(Letter requst) {
		WifiApHelper.setCode(mContext, requst.getResult());
	}

}
