/*
 * Passes each call to android.util.Log with the caller's tag and level unchanged. Only x(int) uses
 * this class's own tag, and it logs at info level with the event number appended to a fixed
 * prefix.
 */
package com.pritator.lockWatchLight;

/**
 * The app's log calls, passed on to android.util.Log. x(int) logs a numbered event.
 */
public class Log {
	/**
	 * The fully qualified class name, used as the tag only by x(int).
	 */
	private static final String TAG = Log.class.getName();

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void w(String tag, String msg, Throwable tr) {
		android.util.Log.w(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}

	public static void x(int event) {
		android.util.Log.i(TAG, "Event " + event);
	}
}
