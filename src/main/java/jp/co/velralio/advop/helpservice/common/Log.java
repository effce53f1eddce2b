/*
 * Forwards to android.util.Log with every tag prefixed by "HelpSrv_", so "App" becomes
 * "HelpSrv_App". The v and d methods log nothing while DEBUG is false, whereas i, w and e always
 * log.
 */
package jp.co.velralio.advop.helpservice.common;

/**
 * カスタマイズ用ログクラス。
 */
public class Log {

	private static final String PREFIX = "HelpSrv_";
	/** デバッグフラグ */
	private static final boolean DEBUG =
			   false;

	public static void v(String CName, String message) {
		if (DEBUG) {
			android.util.Log.v(PREFIX + CName, message);
		}
	}
	public static void d(String CName, String message) {
		if (DEBUG) {
			android.util.Log.d(PREFIX + CName, message);
		}
	}
	public static void i(String CName, String message) {
		android.util.Log.i(PREFIX + CName, message);
	}
	public static void w(String CName, String message) {
		android.util.Log.w(PREFIX + CName, message);
	}
	public static void e(String CName, String message) {
		android.util.Log.e(PREFIX + CName, message);
	}
}
