/*
 * Records which icon the legacy app manager reports as launched. Only the result action with a
 * non-null extras bundle is handled. Its icon_code is compared with the COPY and DOCUMENT_BOX
 * codes, and the matching enum is stored in the shared data holder. No service is started and no
 * help setting is checked here.
 */
package jp.co.velralio.advop.helpservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.co.velralio.advop.helpservice.common.Log;
import jp.co.velralio.advop.helpservice.service.HelpServiceDataHolder;

/**
 * 
 * レガシーアプリマネージャーから送出されたブロードキャストを受信するレシーバ
 * 
 */
public class LegacyAppManagerReceiver extends BroadcastReceiver {

    public static final String ACTION_LEGACY_APP_ACTIVITY_RESULT = "jp.co.velralio.advop.legacyappmanager.LegacyAppActivity_RESULT";

    public static final String TAG = "LAMRcv";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String action = intent.getAction();
        Log.i(TAG, "onRcv action = [" + action + "]");

        if (ACTION_LEGACY_APP_ACTIVITY_RESULT.equals(action)&& extras != null) {
            Log.i(TAG, "type:" + extras.getInt("type")
                        + " icon_code:" + extras.getInt("icon_code")
                        + " info_0:" + extras.getInt("info_0"));

            // getInt returns 0 for a missing key. A code matching neither enum value leaves the
            // previously stored launched icon code unchanged.
            int icon_code = extras.getInt("icon_code");
            if (icon_code == HelpServiceDataHolder.LAUNCHED_ICON_CODE.COPY.getCode()) {
                HelpServiceDataHolder dh = HelpServiceDataHolder.getInstance();
                dh.setLaunchedIconCode(HelpServiceDataHolder.LAUNCHED_ICON_CODE.COPY);
            } else if (icon_code == HelpServiceDataHolder.LAUNCHED_ICON_CODE.DOCUMENT_BOX.getCode()) {
                HelpServiceDataHolder dh = HelpServiceDataHolder.getInstance();
                dh.setLaunchedIconCode(HelpServiceDataHolder.LAUNCHED_ICON_CODE.DOCUMENT_BOX);
            }
        }
    }
}
