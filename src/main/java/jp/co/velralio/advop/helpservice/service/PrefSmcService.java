/*
 * Answers an SMC settings request by writing the help settings rows into a content provider and
 * then broadcasting a completion notice. SmcReceiver gets the request broadcast, adds this package
 * to the PACKAGE_NAME_LIST result extras and starts the service with the same action, id and type.
 * onStartCommand passes the request to getSmcData. Its worker thread sets mSmcId and runs
 * writeSmcData and then sendGetSmcComplete while it holds the lock on the service object. mSmcId,
 * mOrderNumber and the waiting set are per-request state that the shown code touches only under
 * that lock.
 */
package jp.co.velralio.advop.helpservice.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.TreeSet;

import jp.co.velralio.advop.helpservice.R;
import jp.co.velralio.advop.helpservice.common.Log;

public class PrefSmcService extends Service {
    private static final String TAG = "PrefSmcService";

    /** スロットモード設定値取得要求 */
    public static final String ACTION_GET_SMC_ASK = "jp.co.velralio.advop.settings2.GET_SMC_ASK";
    /** スロットモード設定値取得完了通知 */
    public static final String ACTION_GET_SMC_COMPLETE = "jp.co.velralio.advop.settings2.GET_SMC_COMPLETE";

    /** UP表示モード */
    public static final String VALUE_SMC_TYPE_UP = "1";
    /** SP表示モード */
    public static final String VALUE_SMC_TYPE_SP = "0";

    /** スロットモードID */
    public static final String KEY_SMC_ID = "SMC_ID";
    /** スロットモード表示環境 */
    public static final String KEY_SMC_TYPE = "SMC_TYPE";
    /** 変更を通知したアプリケーションのパッケージ名 */
    public static final String KEY_PACKAGE_NAME = "PACKAGE_NAME";
    /** パッケージ名リスト */
    public static final String KEY_PACKAGE_NAME_LIST = "PACKAGE_NAME_LIST";

    private static final String VALUE_TRUE = "true";
    private static final String VALUE_FALSE = "false";
    private static final String INDENT = "  ";


    /**
     * The service itself serves both as the Context for string lookups and as the lock shared by
     * onStartCommand and the worker threads.
     */
    private Context mContext = this;

    /** 表示順位番号 */
    private int mOrderNumber;

    /** スロットモードID */
    private long mSmcId;

    /** 待ち状態の表示順位番号リスト */
    private TreeSet<Integer> mWaitingOrderNumberList = new TreeSet<Integer>();



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        super.onStartCommand(intent, flags, startId);

        // The worker thread started inside waits on this same lock, so it cannot start writing
        // until onStartCommand returns.
        synchronized (mContext) {
            String action = intent.getAction();
            // Any other action does nothing, and the service still returns START_NOT_STICKY.
            if (ACTION_GET_SMC_ASK.equals(action)) {
                // A missing SMC_ID reads as 0 here. SmcReceiver always passes an id, and it uses
                // -1 when its own broadcast lacks one.
                long smcId = intent.getLongExtra(KEY_SMC_ID, 0L);
                String smcType = intent.getStringExtra(KEY_SMC_TYPE);

                Log.d(TAG, "smcId=" + smcId + " smcType=" + smcType);
                getSmcData(smcId, smcType);
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * スロットモードデータを取得する。
     *
     * @param smcId スロットモードID
     * @param smcType スロットモード表示環境
     */
    private void getSmcData(final long smcId, final String smcType) {
        // Provider inserts run off the main thread; the same lock keeps a second request from
        // interleaving its rows, and each worker sets its own request's id under it.
        Thread th = new Thread() {
            public void run() {
                synchronized (mContext) {
                    Log.d(TAG, "getSmcData() run()");
                    mSmcId = smcId;

                    writeSmcData(smcType);
                    sendGetSmcComplete();
                }
            }
        };
        th.start();
    }

    /**
     * スロットモードDBに初期設定を挿入する。
     *
     * @param smcType スロットモード表示環境
     */
    private void writeSmcData(final String smcType) {
        // One ContentValues is reused for every row; insertContentProvider clears it before it
        // fills each row.
        ContentValues values = new ContentValues();

        // Order numbers restart at 0 for each request. For type "1", the title row gets 0 and the
        // help row gets 1, holding isHelpOn as "true" or "false".
        mOrderNumber = 0;
        mWaitingOrderNumberList.clear();

        if (VALUE_SMC_TYPE_UP.equals(smcType)) {
            // 「ヘルプ」設定値を登録する
            insertContentProvider(values, mContext.getString(R.string.txid_hlp_t_configuration_title),
                                  "", "");
            insertContentProvider(values, INDENT + mContext.getString(R.string.txid_hlp_b_help_func), VALUE_TRUE,
                                  HelpServiceDataHolder.getInstance().isHelpOn() ? VALUE_TRUE : VALUE_FALSE);
        }

        // Type "0" writes the same two rows but takes the value from isSpOn. Any other type, null
        // included, writes no rows, and sendGetSmcComplete still runs.
        if (VALUE_SMC_TYPE_SP.equals(smcType)) {
            // 「ヘルプ」設定値を登録する
            insertContentProvider(values, mContext.getString(R.string.txid_hlp_t_configuration_title),
                                  "", "");
            insertContentProvider(values, INDENT + mContext.getString(R.string.txid_hlp_b_help_func), VALUE_TRUE,
                                  HelpServiceDataHolder.getInstance().isSpOn() ? VALUE_TRUE : VALUE_FALSE);
        }
    }

    /**
     * スロットモードDBにデータを挿入する。
     *
     * @param values    DBデータ
     * @param title     タイトル
     * @param defaultValue  デフォルト値
     * @param value     プリセット値
     */
    private void insertContentProvider(ContentValues values, String title,
                                          String defaultValue, String value) {

        // Uses the current mOrderNumber and then advances it, so rows are numbered in the order
        // they are inserted.
        insertContentProvider(values, title, defaultValue, value, mOrderNumber);
        mOrderNumber++;
    }

    /**
     * スロットモードDBにデータを挿入する。
     *
     * @param values    DBデータ
     * @param title     タイトル
     * @param defaultValue  デフォルト値
     * @param value     プリセット値
     * @param orderNumber 表示順位番号
     */
    private void insertContentProvider(ContentValues values, String title,
            String defaultValue, String value, int orderNumber) {

        // 指定したDBが存在するかを確認
        ProviderInfo pi = getPackageManager().resolveContentProvider(
                Smc.CONTENT_URI.getAuthority(), 0);
        // The provider is looked up again for each row. When it is not found the row is skipped
        // with an error log, and the caller still advances the order number.
        if (pi != null) {
            values.clear();
            values.put("smc_id", mSmcId);
            values.put("package_name", getPackageName());
            values.put("title", title);
            values.put("default_value", defaultValue);
            values.put("value", value);
            values.put("order_number", orderNumber);

            // A null result from insert means the row was not stored; this is only logged and the
            // next row is still tried.
            if (null == getContentResolver().insert(Smc.CONTENT_URI, values)) {
                Log.e(TAG, title + " insert failed");
            }

        } else {
            Log.e(TAG, Smc.CONTENT_URI.toString() + " doesn't exist");
        }
    }

    /**
     * スロットモード設定値取得完了通知をブロードキャストする
     */
    private void sendGetSmcComplete() {
        // The completion broadcast goes out only while no order number is waiting; writeSmcData
        // empties the set at the start of each request.
        if (mWaitingOrderNumberList.isEmpty()) {
            Intent intent = new Intent(ACTION_GET_SMC_COMPLETE);
            intent.putExtra(KEY_SMC_ID, mSmcId);
            intent.putExtra(KEY_PACKAGE_NAME, getPackageName());
            sendBroadcast(intent);
        }
    }

    /**
     * スロットモード設定値取得要求を受信するレシーバー
     */
    public static class SmcReceiver extends BroadcastReceiver {
        private static final String TAG_REC = "SmcReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            Log.d(TAG_REC, "onReceive() action=" + actionName);

            // パッケージリストを取得する
            Bundle bundle = getResultExtras(true);
            // getResultExtras(true) returns the ordered broadcast's result bundle, creating an
            // empty one if there is none. Adding this package to the list inside it carries the
            // name on with the result.
            ArrayList<String> packageList = bundle.getStringArrayList(KEY_PACKAGE_NAME_LIST);

            // Without a list the request is dropped: the service is not started and no completion
            // is broadcast.
            if (packageList == null) {
                Log.e(TAG, "PACKAGE_NAME_LIST is null");

            } else {
                // パッケージリストに自パッケージ名を加える
                packageList.add(context.getPackageName());

                Intent serviceIntent = new Intent(context, PrefSmcService.class);
                serviceIntent.setAction(actionName);
                serviceIntent.putExtra(KEY_SMC_ID, intent.getLongExtra(KEY_SMC_ID, -1L));
                serviceIntent.putExtra(KEY_SMC_TYPE, intent.getStringExtra(KEY_SMC_TYPE));
                context.startService(serviceIntent);
            }
        }
    }

    private interface Smc {
        static final String PATH = "smc";
        /**
         * Rows go to the smc path of this provider authority; insertContentProvider resolves that
         * authority before each insert.
         */
        static final Uri CONTENT_URI = Uri
                .parse("content://jp.co.velralio.advop.settings2.settings2provider/smc");
    }

}
