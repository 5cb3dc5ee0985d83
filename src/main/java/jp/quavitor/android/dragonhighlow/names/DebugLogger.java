package jp.quavitor.android.dragonhighlow.names;

import android.util.Log;

/**
 * ログ出力
 */
public class DebugLogger {

	/**
	 * @param level : 0 = DEBUG / 1 = INFO / 2 = WARN
	 */
	public static void Loger(int level, String tag, String msg) {
		// The level is added to Log.DEBUG, so 0, 1 and 2 log at DEBUG, INFO and WARN. A null msg
		// is logged as "null".
		Log.println(Log.DEBUG + level, tag, String.valueOf(msg));
	}
}
