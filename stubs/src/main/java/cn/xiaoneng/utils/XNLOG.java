// Stand-in for the core chat library, which cannot be had: its logger, over android.util.Log.
package cn.xiaoneng.utils;

import android.util.Log;

public class XNLOG {

	private static final String TAG = "xiaoneng";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String key, String msg) {
		Log.i(TAG, key + " " + msg);
	}

	public static void i(String[] msgs) {
		Log.i(TAG, join(msgs));
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String key, String msg) {
		Log.e(TAG, key + " " + msg);
	}

	public static void e(String[] msgs) {
		Log.e(TAG, join(msgs));
	}

	private static String join(String[] msgs) {
		return msgs == null ? "null" : String.join(" ", msgs);
	}
}
