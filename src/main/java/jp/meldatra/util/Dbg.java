/*
 * Wraps android.util.Log under one tag and drops messages below a level threshold: level 2 keeps w
 * and e and drops i, and level 0 drops everything.
 */
package jp.meldatra.util;

import android.util.Log;

/**
 * ログ出力 / log output<br>
 * レベル 0:出力なし 1:e 2:w,e 3:i,w,e
 */
public class Dbg {
	static final String TAG = "meldatra";

	/**
	 * Starts at 3, so all kinds are written until setLogLevel lowers it.
	 */
	static int mLogLevel = 3;

	public static void setLogLevel(int level) {
		mLogLevel = level;
	}

	public static void i(String msg) {
		if (mLogLevel >= 3) {
			Log.i(TAG, msg);
		}
	}

	public static void w(String msg) {
		if (mLogLevel >= 2) {
			Log.w(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (mLogLevel >= 1) {
			Log.e(TAG, msg);
		}
	}
}
