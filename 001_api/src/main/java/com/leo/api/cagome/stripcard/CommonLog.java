/*
 * Sends log lines to Android logcat only while the static debug flag is on and the level passes
 * logLevel, and prefixes each line with the caller's thread id, source file and line. Static
 * helpers without a tag reuse one shared instance tagged "smsp". Helpers with a tag build a
 * throwaway instance for that tag. Either way an instance method compares logLevel with the
 * android.util.Log priority and calls the matching Log method.
 */
package com.leo.api.cagome.stripcard;

import android.util.Log;

public class CommonLog {
	private String tag = "";
	/**
	 * Minimum priority that is printed, compared with android.util.Log constants. 2 equals
	 * Log.VERBOSE, so every level prints; setting it to 5 (Log.WARN) would keep only warn and
	 * error.
	 */
	public static int logLevel = 2;
	private  static boolean isDebug = true ;

	/**
	 * Shared instance behind the tagless static helpers, so those calls allocate no logger per
	 * message.
	 */
	static CommonLog commonLog = new CommonLog("smsp");
	
	public static void i(String Tag, Object message){
		if (isDebug) {
			// A fresh instance carries the given tag; the logLevel check still happens inside
			// info.
			CommonLog commonLog = new CommonLog(Tag);
			commonLog.info(message);
		}
	}
	public static void v(String Tag, Object message){
		if (isDebug) {
			CommonLog commonLog = new CommonLog(Tag);
			commonLog.verbose(message);
		}
	}

	public static void w(String Tag, Object message){
		if (isDebug) {
			CommonLog commonLog = new CommonLog(Tag);
			commonLog.warn(message);
		}
	}
	
	public static void e(String Tag, Object message){
		if (isDebug) {
			CommonLog commonLog = new CommonLog(Tag);
			commonLog.error(message);
		}
	}
	public static void d(String Tag, Object message){
		if (isDebug) {
			CommonLog commonLog = new CommonLog(Tag);
			commonLog.debug(message);
		}
	}
	
	public static void printJsonException(){
		if (isDebug){
			CommonLog commonLog = new CommonLog("json");
			commonLog.error("Json\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ucce3\ufffd\ufffd");
		}
	}
	public static void i(Object message) {
		if(isDebug){
			commonLog.info(message);
		}
	}
	public static void v(Object message) {
		if(isDebug){
			commonLog.verbose(message);
		}
	}

	public static void w(Object message) {
		if(isDebug){
			commonLog.warn(message);
		}
	}
	
	public static void e(Object message) {
		if(isDebug){
			commonLog.error(message);
		}
	}
	
	public static void e(Exception ex){
		if(isDebug){
			commonLog.error(ex);
		}
	}
	public static void d(Object message) {
		if(isDebug){
			commonLog.debug(message);
		}
	}

	public CommonLog() {
	}

	public CommonLog(String tag) {
		this.tag = tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * 返回调用位置：线程ID、文件名和行号
	 */
	@SuppressWarnings("static-access")
	private String getFunctionName() {
		// Skips native frames, frames of Thread (getStackTrace itself) and frames of this class,
		// so the first frame left is the code that called a logging helper, giving e.g. "[1:
		// MainActivity.java:42]".
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();

		if (sts == null) {
			return null;
		}

		for (StackTraceElement st : sts) {
			if (st.isNativeMethod()) {
				continue;
			}

			if (st.getClassName().equals(Thread.class.getName())) {
				continue;
			}

			if (st.getClassName().equals(this.getClass().getName())) {
				continue;
			}

			return "[" + Thread.currentThread().getId() + ": "
					+ st.getFileName() + ":" + st.getLineNumber() + "]";
		}

		return null;
	}

	public void info(Object message) {
		if (logLevel <= Log.INFO) {
			String name = getFunctionName();
			// With no caller frame the message is printed bare, so message must then be non-null,
			// since toString is called on it directly.
			String ls = name == null ? message.toString() : (name + " - "
					+ message);
			Log.i(tag, ls);
		}
	}

	public void verbose(Object message) {
		if (logLevel <= Log.VERBOSE) {
			String name = getFunctionName();
			String ls = name == null ? message.toString() : (name + " - "
					+ message);
			Log.v(tag, ls);
		}
	}

	public void warn(Object message) {
		if (logLevel <= Log.WARN) {
			String name = getFunctionName();
			String ls = name == null ? message.toString() : (name + " - "
					+ message);
			Log.w(tag, ls);
		}
	}

	public void error(Object message) {
		if (logLevel <= Log.ERROR) {
			String name = getFunctionName();
			String ls = name == null ? message.toString() : (name + " - "
					+ message);
			Log.e(tag, ls);
		}
	}

	public void error(Exception ex) {
		if (logLevel <= Log.ERROR) {
			StringBuffer sb = new StringBuffer();
			String name = getFunctionName();
			StackTraceElement[] sts = ex.getStackTrace();

			if (name != null) {
				// The header line is followed by one "[ file:line ]" line per stack frame, joined
				// with CRLF and sent as a single Log.e entry.
				sb.append(name + " - " + ex + "\r\n");
			} else {
				sb.append(ex + "\r\n");
			}
			if (sts != null && sts.length > 0) {
				for (StackTraceElement st : sts) {
					if (st != null) {
						sb.append("[ " + st.getFileName() + ":"
								+ st.getLineNumber() + " ]\r\n");
					}
				}
			}
			Log.e(tag, sb.toString());
		}
	}

	public void debug(Object message) {
		if (logLevel <= Log.DEBUG) {
			String name = getFunctionName();
			String ls = name == null ? message.toString() : (name + " - "
					+ message);
			Log.d(tag, ls);
		}
	}

}
