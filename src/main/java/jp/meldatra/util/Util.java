/*
 * Sets Dbg to its most verbose level, writing info, warnings and errors.
 */
package jp.meldatra.util;

public class Util {
	/**
	 * デバッグ設定の初期化 (全ログ出力)
	 */
	public static void setupDebug() {
		Dbg.setLogLevel(3);
	}
}
