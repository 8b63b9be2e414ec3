/*
 * Keeps the Context passed at construction and does nothing else with it.
 */
package com.leo.api.control.desktop;

import android.content.Context;

public class DesktopHelper {

	private Context mContext;
	
	public DesktopHelper(Context context) {
		mContext = context;
	}
	
}
