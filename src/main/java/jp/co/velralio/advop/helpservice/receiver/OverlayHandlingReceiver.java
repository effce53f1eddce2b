/*
 * Starts HelpService with the received action when an overlay show or delete notice carries the
 * help service's own internet alert overlay ID. Notices for any other ID, or for other actions,
 * are ignored.
 */
package jp.co.velralio.advop.helpservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.co.velralio.advop.helpservice.common.Log;
import jp.co.velralio.advop.helpservice.service.HelpService;

/**
 * <p>オーバーレイ表示通知、オーバーレイ削除通知を受信する
 * 
 * 
 */
public class OverlayHandlingReceiver extends BroadcastReceiver {

	public static final String ACTION_OVERLAY_SHOW = "jp.co.velralio.advop.monitorservice.OVERLAY_SHOW";
	public static final String ACTION_OVERLAY_DELETE = "jp.co.velralio.advop.monitorservice.OVERLAY_DELETE";
	private static final String TAG = "OERcv";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onRcv");
		Bundle extras = intent.getExtras();
		String action = intent.getAction();
		Log.i(TAG, "action = [" + action + "]");
		if (ACTION_OVERLAY_SHOW.equals(action) // 表示通知
				|| ACTION_OVERLAY_DELETE.equals(action)) { // 除去通知
			// The empty default makes a missing ID fail the match below. The compared ID is the
			// same one AlertWindowManager sends with its register and unregister requests.
			String id = extras.getString("ID", ""); // オーバーレイID
			if ("jp.co.velralio.advop.helpservice.internetAlert".equals(id)) {
				context.startService(new Intent(context, HelpService.class).setAction(action));
			}
		}
	}
}
