/*
 * Routes broadcasts from other apps to HelpService. APP_START and APP_END first record or clear
 * the reporting package in the shared data holder. That happens even when help is off. When help
 * is on, the sp flag is on and the machine correspondence is CORRESPONDENCE, more actions reach
 * the service. The banner help button starts it with the action alone. The app start and end,
 * help-info response and launcher result actions start it with the incoming extras copied over.
 * Otherwise only the plain start action starts the service.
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
 * 他アプリから送出されたブロードキャストを受信するレシーバ
 * 
 *
 */
public class AppEventReceiver extends BroadcastReceiver {
    public static final String ACTION_HELPSERVICE_APP_START = "jp.co.velralio.advop.helpservice.APP_START";
    public static final String ACTION_HELPSERVICE_APP_END = "jp.co.velralio.advop.helpservice.APP_END";

    public static final String ACTION_HELPSERVICE_HELP_INFO_ASK= "jp.co.velralio.advop.helpservice.HELP_INFO_ASK";

    public static final String ACTION_HELPSERVICE_HELP_INFO_RES= "jp.co.velralio.advop.helpservice.HELP_INFO_RES";

    public static final String ACTION_LAUNCHER_LINK_START_ACTIVITY = "jp.co.velralio.advop.launcher.action.LINK_START_ACTIVITY";

    public static final String ACTION_LAUNCHER_LINK_START_ACTIVITY_RESULT = "jp.co.velralio.advop.launcher.action.LINK_START_ACTIVITY_RESULT";
    public static final String ACTION_BANNER_PRESSED_HELP_BUTTON = "jp.co.velralio.advop.banner.PRESSED_HELP_BUTTON";
    public static final String TAG = "AppERcv";
    /**
     * Shared singleton holder, fetched again in onReceive if it is still null.
     */
    private HelpServiceDataHolder mDH = HelpServiceDataHolder.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String action = intent.getAction();
        Log.i(TAG, "onRcv action = [" + action + "]");
        if(mDH == null){
            mDH = HelpServiceDataHolder.getInstance();
        }
        // This runs before the help check below, so the package is remembered even while help is
        // off. A missing extras bundle skips the update.
        if (ACTION_HELPSERVICE_APP_START.equals(action) && extras != null){
            mDH.setPackageNameReceivedInNotBoot(extras.getString("package_name"));
        }
        if (ACTION_HELPSERVICE_APP_END.equals(action)){
            mDH.setPackageNameReceivedInNotBoot(null);
        }
        // Any one of the three conditions failing ends handling here. For example, with help on
        // and sp on but a different correspondence value, the method still returns early.
        if(!mDH.isHelpOn() || !mDH.isSpOn() || mDH.getMachineCorrespondence() != HelpServiceDataHolder.MachineCorrespondence.CORRESPONDENCE){
            Log.i(TAG, "help off");
            if("jp.co.velralio.advop.helpservice.start".equals(action)){
                context.startService(new Intent(context, HelpService.class).setAction(action));
            }else{
                Log.i(TAG, "not start srv");
            }
            return;
        }
        if (ACTION_BANNER_PRESSED_HELP_BUTTON.equals(action)){
            context.startService(new Intent(context, HelpService.class).setAction(action));
        }
        if (extras != null && (ACTION_HELPSERVICE_APP_START.equals(action) || ACTION_HELPSERVICE_APP_END.equals(action) ||
                ACTION_HELPSERVICE_HELP_INFO_RES.equals(action) || ACTION_LAUNCHER_LINK_START_ACTIVITY_RESULT.equals(action))) {
            Log.v(TAG, "package_name = [" + extras.getString("package_name") + "]");
            Log.v(TAG, "current_page_url = [" + extras.getString("current_page_url") + "]");
            // putExtras(intent) copies all of the incoming extras, so the service receives
            // package_name and current_page_url exactly as they were sent.
            context.startService(new Intent(context, HelpService.class).setAction(action).putExtras(intent));
        }
    }

}
