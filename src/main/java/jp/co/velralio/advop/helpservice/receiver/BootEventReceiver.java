/*
 * Forwards boot-time broadcasts to HelpService with the received action, but only when the data
 * holder reports both help and sp on; otherwise it just logs. Unlike the app-event receiver, it
 * does not check machine correspondence.
 */
package jp.co.velralio.advop.helpservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.velralio.advop.helpservice.common.Log;
import jp.co.velralio.advop.helpservice.service.HelpService;
import jp.co.velralio.advop.helpservice.service.HelpServiceDataHolder;

/**
 * <p>ブートから送出されるブロードキャストを受信する
 * 
 *
 */
public class BootEventReceiver extends BroadcastReceiver {

    private static String TAG = "BootERcv";
    public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
    public static final String ACTION_RUN_SERVICES = "jp.co.velralio.advop.monitorservice.RUN_SERVICES";

    private HelpServiceDataHolder mDH = HelpServiceDataHolder.getInstance();
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onRcv");
        if(mDH == null){
            mDH = HelpServiceDataHolder.getInstance();
        }
        if(mDH.isHelpOn() && mDH.isSpOn()){
            // The service gets only the action, without any extras from the received intent.
            context.startService(new Intent(context, HelpService.class).setAction(intent.getAction()));
        }else{
            Log.i(TAG, "help off");
        }
    }

}
