/*
 * A bound service whose binder returns the service instance itself, so a client in the same
 * process can call its desktop control methods directly.
 */
package com.leo.api.control.desktop;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class DesktopService extends Service implements IDesktopControl {
	
	public static final String TAG = "DesktopService";

	private final IBinder mBinder = new SessionBinder();

	@Override
	public void startDesktop() {

	}
	
	@Override
	public void stopDesktop() {

	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public class SessionBinder extends Binder {
		public DesktopService getService() {
			return DesktopService.this;
		}
	}
	
	
}
