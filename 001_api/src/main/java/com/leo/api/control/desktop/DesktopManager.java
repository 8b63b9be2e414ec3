/*
 * A lazily created single instance that binds to DesktopService and forwards startDesktop and
 * stopDesktop to the bound service object. doBindService must run, and onServiceConnected must
 * have arrived, before either control call, because the service reference is only set there and is
 * cleared on disconnect.
 */
package com.leo.api.control.desktop;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

public class DesktopManager implements IDesktopControl {
	/**
	 * For the singleton mode
	 */
	private static DesktopManager instance = null;
	private Context mContext;
	private boolean mIsBound;
	private DesktopService desktopService;
	Timer timer;
	TimerTask task;

	private DesktopManager(Context context) {
		mContext = context;
	}

	/**
	 * The context from the first call is kept; later calls return the same instance and ignore
	 * their argument.
	 */
	public static DesktopManager createInstance(Context context) {
		if (instance == null) {
			instance = new DesktopManager(context);
		}
		return instance;
	}
	
	//在DesktopManager里面创建
	private ServiceConnection mDesktopConnection = new ServiceConnection() {

		public void onServiceConnected(ComponentName className, IBinder service) {
			desktopService = ((DesktopService.SessionBinder) service).getService();
		}

		public void onServiceDisconnected(ComponentName className) {
			desktopService = null;
		}
	};

	public void doBindService() {
		mContext.bindService(new Intent(mContext, DesktopService.class), mDesktopConnection, Context.BIND_AUTO_CREATE);
		// Set right after the bind request, so doUnbindService unbinds at most once per bind.
		mIsBound = true;
	}

	public void doUnbindService() {
		if (mIsBound) {
			// Detach our existing connection.
			mContext.unbindService(mDesktopConnection);
			mIsBound = false;
		}
	}
	
	@Override
	public void startDesktop() {
		desktopService.startDesktop();
	}

	@Override
	public void stopDesktop() {
		desktopService.stopDesktop();
	}

}
