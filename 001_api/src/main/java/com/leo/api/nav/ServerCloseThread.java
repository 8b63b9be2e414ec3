/*
 * Logs a line, then runs LeoNav.mLeoNav.isServerClose on LeoNav.socket1.
 */
package com.leo.api.nav;

class ServerCloseThread extends Thread {
	@Override
	public void run() {
	   FileUtils.core("in isServerClose loop ");
		LeoNav.mLeoNav.isServerClose(LeoNav.socket1);
	}      
}
