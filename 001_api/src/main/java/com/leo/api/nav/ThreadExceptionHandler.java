package com.leo.api.nav;

import android.util.Log;

/**
 * Exception handler which prints and records details of an uncaught exception.
 */
class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Prints the details of an uncaught exception to System.err and writes them to the log file.
	 */
	@Override
	public void uncaughtException(Thread t, Throwable e) {
	
		// Only the top stack frame is reported. A throwable with an empty stack trace would throw
		// ArrayIndexOutOfBoundsException inside the handler itself.
		System.err.printf("%s : %s at line %d of %s%n", t.getName(), e.toString(),
				e.getStackTrace()[0].getLineNumber(), e.getStackTrace()[0].getFileName());
		Log.d("LeoNav", "new one LeoNav---soket err ,io go to my exception");
		FileUtils.core(t.getName()+"-"+e.toString()+"-"+e.getStackTrace()[0].getLineNumber()+"-"+e.getStackTrace()[0].getFileName());
	}
}
