/*
 * Broadcasts a visibility flag as an intent action carrying a boolean extra under KEY_ENABLE,
 * using the context given to the constructor.
 */
package jp.co.velralio.advop.helpservice.service;

import android.content.Context;
import android.content.Intent;

import jp.co.velralio.advop.helpservice.common.Log;

/**
 * Settings 2 通知するクラス
 */
public class Settings2Manager {

    public static final String TAG = "S2M";
    Context mContext = null;
    public static final String ACTION_SETTINGS2_VISIBILITY = "jp.co.velralio.advop.settings2.SET_SMARTASSIST_USER_VISIBILITY";
    public static final String KEY_ENABLE = "ENABLE";


    public Settings2Manager(Context context) {
        mContext = context;
    }

    public void changeSettings2Visibility(boolean isVisible) {
        Log.i(TAG, "send s2 visibility: " + isVisible);
        Intent i = new Intent(ACTION_SETTINGS2_VISIBILITY);
        i.putExtra(KEY_ENABLE, isVisible);
        // Sent through the stored context, so a null context passed to the constructor would fail
        // here.
        mContext.sendBroadcast(i);
    }
}
