/*
 * Reacts to system notices in two separate checks on the action. An auth-state change works out
 * whether the browser may be used, stores that in the holder's user auth info and starts
 * HelpService with the action. A system reset or a logout clears the stored previous display and
 * request URLs so they are not reused.
 */
package jp.co.velralio.advop.helpservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.co.velralio.advop.helpservice.common.Log;
import jp.co.velralio.advop.helpservice.service.HelpService;
import jp.co.velralio.advop.helpservice.service.HelpServiceDataHolder;

/**
 * <p>システムイベントを受信するレシーバ。
 *
 */
public class SystemEventReceiver extends BroadcastReceiver {
	public static final String KEY_IS_BROWSER_AVAILABLE = "IS_BROWSER_AVAILABLE";

	public static final String KEY_MACHINE_ADMIN_PERMISSION = "MACHINE_ADMIN_PERMISSION";
	public static final String ACTION_LOGOUT_RESULT = "jp.co.velralio.advop.auth.LOGOUT_RESULT";
	public static final String ACTION_AUTH_STATE_CHANGED = "jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_STATE_CHANGED";

	public static final String ACTION_SYSTEM_RESET = "jp.co.velralio.isdk.sdkservice.system.SystemManager.SYSTEM_RESET_INFO";

	public static final String TAG = "SysERcv";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive()");
		if (intent == null) {
			return;
		}
		final String action = intent.getAction();
		// 認証状態変更通知の場合
		if (ACTION_AUTH_STATE_CHANGED.equals(action)) {
			final Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Defaults to true when the key is absent. A false value is turned into true only
				// when MACHINE_ADMIN_PERMISSION is "all" and LOGIN_STATUS is true. For example,
				// false with "all" and a false login stays false.
				boolean browser_available = bundle.getBoolean(KEY_IS_BROWSER_AVAILABLE, true);
				Log.i(TAG, "browser available: " + browser_available);

				if (!browser_available) {
					// MACHINE_ADMIN_PERMISSIONを確認
					String machine_admin = bundle.getString(KEY_MACHINE_ADMIN_PERMISSION, "");
					Log.i(TAG, "machine_admin: " + machine_admin);
					if ("all".equals(machine_admin)) {
						// LOGIN_STATUS を確認
						boolean login = bundle.getBoolean("LOGIN_STATUS", false);
						Log.i(TAG, "login: " + login);
						if (login) {
							browser_available = true;
						}
					}
				}

				HelpServiceDataHolder.getInstance().getUserAuthInfo().setBrowserAuth(browser_available);

				// Reached only with a non-null bundle, and only after the computed browser flag
				// has been stored.
				context.startService(new Intent(context, HelpService.class).setAction(action));
			}
		}
		// 自動リセット or ログアウトの場合
		if (ACTION_SYSTEM_RESET.equals(action) || ACTION_LOGOUT_RESULT.equals(action)) {
			Log.i(TAG, "forget url");
			HelpServiceDataHolder.getInstance().setPreDispURL(null);
			HelpServiceDataHolder.getInstance().setPreRequestURL(null);
		}
	}
}
