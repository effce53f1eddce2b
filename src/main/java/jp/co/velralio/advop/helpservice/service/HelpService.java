/*
 * Runs the help feature as a sticky Android service: onStartCommand matches each incoming action
 * string and hands it to a handler that updates the shared HelpServiceDataHolder and feeds events
 * to ServiceStateMachine, the help button manager or the alert window manager. Work that blocks,
 * such as reading device info, checking a legacy app's error state or checking the server
 * connection, runs in AsyncTasks whose onPostExecute calls a finish method back on the main
 * thread. Opening and closing help goes out as a LINK_START_ACTIVITY broadcast tagged with an
 * OPEN_ or CLOSE_ id, and the result broadcast is matched against linkStartId before the state
 * machine sees it. Settings are written to the preferences file that setPrefInfoToDataHolder reads
 * back on every start and boot. The floating back key and a connection timeout timer are inner
 * helpers owned by this service.
 */
package jp.co.velralio.advop.helpservice.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import jp.co.velralio.advop.helpservice.R;
import jp.co.velralio.advop.helpservice.application.HelpServiceApplication;
import jp.co.velralio.advop.helpservice.common.AppRegister;
import jp.co.velralio.advop.helpservice.common.Buzzer;
import jp.co.velralio.advop.helpservice.common.Log;
import jp.co.velralio.advop.helpservice.common.URLCreator;
import jp.co.velralio.advop.helpservice.receiver.AppEventReceiver;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetDeviceInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.server.RelayServer;

public class HelpService extends Service {
    private static final String TAG = "";

    /**
     * Handled before the BOOTING/FAILED check in onStartCommand, so this action is processed in
     * any state: preferences are reloaded, help may be switched on, and InitTask is started.
     */
    public final static String ACTION_START_HELPSERVICE = "jp.co.velralio.advop.helpservice.start";

    // browser に直接 intent を送るときに使用
    public static final String BROWSER_PACKAGENAME = "com.android.browser";
    /**
     * Used to recognise the browser ending in onActionHelpServiceAppEnd and as the component focus
     * returns from in doCloseHelp; displayHelp passes the same two literals as the browser to
     * open.
     */
    public static final String BROWSER_CLASSNAME = "com.android.browser.BrowserActivity";

    // クラシック型アプリ起動用
    public static final String LEGACYUI_PACKAGE_NAME = "jp.co.velralio.advop.legacy";
    /**
     * doCloseHelp starts this activity directly, instead of broadcasting a link request, when the
     * requesting app is LEGACYUI_PACKAGE_NAME.
     */
    public static final String LEGACYAPPMANAGER_PACKAGE_NAME = "jp.co.velralio.advop.legacyappmanager";
    public static final String LEGACYAPPMANAGER_ACTIVITY_NAME =
            "jp.co.velralio.advop.legacyappmanager.LegacyAppActivity";
    /**
     * Extra keys for that direct start: doCloseHelp sends type 2, an icon code chosen from the app
     * id, and info_0 of 0.
     */
    public static final String KEY_LEGACYAPPMANAGER_TYPE = "type";
    public static final String KEY_LEGACYAPPMANAGER_ICON_CODE = "icon_code";
    public static final String KEY_LEGACYAPPMANAGER_INFO_0 = "info_0";

    /**
     * Preference key holding a MachineCorrespondence ordinal; InitTask writes it and
     * setPrefInfoToDataHolder maps it back through values().
     */
    public static final String MACHINE_CORRESPONDENCE = "machine";

    /**
     * One client shared by HelpButtonManager and all three background tasks; InitTask,
     * StatusErrorGetTask and ServerConnectTask call it from AsyncTask worker threads.
     */
    RequestManager mSSDKClient = new RequestManager();
    /**
     * Receives HelpServiceEvent values through procEvent from the handlers, the finish methods and
     * postEvent; several handlers branch on its getState() before acting.
     */
    private ServiceStateMachine mServiceStateMachine;
    AppRegister mAppRegister = null;
    /**
     * The same singleton instance used everywhere in this class; its fields carry the request
     * target, URLs and flags between handlers.
     */
    HelpServiceDataHolder mDataHolder = null;
    AppEventReceiver appEventReceiver = null;
    AlertWindowManager mAWManager = null;
    // ふわふわヘルプボタン
    HelpButtonManager mHBManager = null;
    Settings2Manager mSettings2Manager = null;
    /**
     * Application context captured in onCreate and also returned by the overridden
     * getApplicationContext, so it is null before onCreate.
     */
    Context mContext = null;
    /**
     * Created with the service object on the main thread, so runnables posted here by postEvent
     * and the boot delays run on the main thread.
     */
    Handler mHandler = new Handler();
    FloatingBackKeyManager floatingBackKeyManager = null;

    /**
     * Non-null while an InitTask is running; startInitTask starts one only when this is null and
     * finishInitTask clears it, so at most one runs at a time.
     */
    InitTask task = null;
    /**
     * Cleared by finishStatusErrorGetTask; while set, further legacy help-info replies start no
     * new check.
     */
    StatusErrorGetTask statusErrorGetTask = null;
    /**
     * The task and timer below are started together by checkServerConnect and both cleared by
     * finishServerConnectTask or cancelCheckServerConnect.
     */
    ServerConnectTask serverConnectTask = null;
    ConnectCheckCountDownTimer connectChecktimer = null;

    // ヘルプ在庫依頼をおくったときに次の確認を行うのパッケージ名を入れるスロット
    String askPackageName = null;
    // LinkStartAcitivity を発行したときのID
    String linkStartId = null;

    /**
     * Joined to a random UUID to form linkStartId; the result handler uses contains() on these
     * prefixes to class a result as open or close, e.g. OPEN_ plus a UUID maps to
     * SUCCESS_HELP_BOOT or FAIL_HELP_BOOT.
     */
    private final String ACTION_OPEN_HELP = "OPEN_";
    private final String ACTION_CLOSE_HELP = "CLOSE_";

    /**
     * Wait after boot completes before either starting InitTask or shutting the service down.
     */
    private final long INITTASK_DELAY_TIME_MILLIS =
            60000; // 1 min

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        // The data holder and AppRegister are created first because the managers below take them;
        // mContext is set before FloatingBackKeyManager and Settings2Manager, which are given it.
        mDataHolder = HelpServiceDataHolder.getInstance();
        mAppRegister = new AppRegister(mDataHolder);
        mServiceStateMachine = new ServiceStateMachine(this);
        mAWManager = new AlertWindowManager(this, mDataHolder);
        mHBManager = new HelpButtonManager(this, mDataHolder, mAppRegister, mSSDKClient);
        mContext = super.getApplicationContext();
        floatingBackKeyManager = new FloatingBackKeyManager(mContext);
        mSettings2Manager = new Settings2Manager(mContext);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCmd");
        // With START_STICKY the system may restart the service with a null intent; that case does
        // nothing and only returns.
        if (intent != null) {
            String action = intent.getAction();
            // Start and boot actions are tested before the state check, so they run even while
            // BOOTING or FAILED; every other action is dropped in those states, except that a help
            // button press still sounds the buzzer.
            if (ACTION_START_HELPSERVICE.equals(action)) {
                onActionStartHelpService();
            } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
                onActionBootComplete();
            } else if (mServiceStateMachine.getState() == ServiceStateMachine.State.BOOTING
                    || mServiceStateMachine.getState() == ServiceStateMachine.State.FAILED) {
                // サービスの初期化中や失敗時は何もしない
                Log.i(TAG, "stm booting/failed");

                // だが、ボタンだけは鳴らす。
                if ("jp.co.velralio.advop.banner.PRESSED_HELP_BUTTON".equals(action)) {
                    // Only the buzzer sounds, with argument 1 rather than the 0 used for a normal
                    // press; no help processing happens.
                    Buzzer.play( 1 );
                }
            } else if ("jp.co.velralio.advop.helpservice.APP_START".equals(action)) {
                onActionHelpServiceAppStart(intent);
            } else if ("jp.co.velralio.advop.helpservice.APP_END".equals(action)) {
                onActionHelpServiceAppEnd(intent);
            } else if ("jp.co.velralio.advop.helpservice.HELP_INFO_RES".equals(action)) {
                onActionHelpserviceHelpInfoRes(intent);
            } else if ("jp.co.velralio.advop.banner.PRESSED_HELP_BUTTON".equals(action)) {
                onActionBannerPressedHelpButton();
            } else if ("jp.co.velralio.advop.launcher.action.LINK_START_ACTIVITY_RESULT".equals(action)) {
                onActionLauncherLinkStartActivityResult(intent);
            } else if ("jp.co.velralio.advop.monitorservice.OVERLAY_SHOW".equals(action)) {
                onActionOverlayShow();
            } else if ("jp.co.velralio.advop.monitorservice.OVERLAY_DELETE".equals(action)) {
                onActionOverlayDelete();
            } else if ("jp.co.velralio.isdk.sdkservice.auth.SYS_NOTIFY_AUTH_STATE_CHANGED".equals(action)) {
                onActionAuthStateChanged();
            }
        }

        // Asks the system to recreate the service after it is killed, which is why a null intent
        // is handled above.
        return START_STICKY;
    }

    /**
     * Helpボタン押下時
     */
    private void onActionBannerPressedHelpButton() {
        // Sounds the buzzer with argument 0 and then runs the same path as the floating back key's
        // click.
        Log.i(TAG, "HELP_BUTTON");
        Buzzer.play( 0 );
        onHelpClick();
    }

    /**
     * ヘルプサービスに AppStart
     * @param intent
     */
    private void onActionHelpServiceAppStart(Intent intent) {
        Log.i(TAG, "APP_START");
        // Missing extras or a missing package name only log or do nothing; otherwise the package
        // is registered with AppRegister before APP_RESUME goes to the button manager, which was
        // built with the same AppRegister.
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.i(TAG, "extras == null");
        } else {
            String packageName = extras.getString("package_name");
            if (packageName != null) {
                // 管理対象アプリの登録
                TargetAppStart(packageName);

                // Buttonの表示
                mHBManager.setHelpButton(HelpButtonManager.ButtonEvent.APP_RESUME, packageName);
            }
        }
    }

    /**
     * ヘルプサービスに AppEnd
     * @param intent
     */
    private void onActionHelpServiceAppEnd(Intent intent) {
        Log.i(TAG, "APP_END");
        // For any ended package the button gets APP_PAUSE; only the browser ending also drives the
        // state machine.
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.i(TAG, "extras == null");
        } else {
            String packageName = extras.getString("package_name");
            Log.d(TAG, "pk:" + packageName);
            if (packageName != null) {
                // ブラウザ終了時
                if (BROWSER_PACKAGENAME.equals(packageName)) {
                    // The browser's current page URL is saved only while help is displayed, being
                    // closed or being opened, so a later doDispHelp for the same request URL can
                    // reopen that page; CLOSED_BROWSER is sent in every state.
                    if (mServiceStateMachine.getState() == ServiceStateMachine.State.HELP_DISPLAYED
                            || mServiceStateMachine.getState() == ServiceStateMachine.State.WAITING_HELP_END
                            || mServiceStateMachine.getState() == ServiceStateMachine.State.WAITING_BROWSER_STARTED) {
                        // 対象アプリのURL退避
                        mDataHolder.setPreDispURL(extras.getString("current_page_url"));
                    }

                    mServiceStateMachine.procEvent(HelpServiceEvent.CLOSED_BROWSER);
                }
                // Buttonの非表示
                mHBManager.setHelpButton(HelpButtonManager.ButtonEvent.APP_PAUSE, packageName);
            }
        }
    }

    /**
     * ヘルプサービスに HelpInfoRes
     * @param intent
     */
    private void onActionHelpserviceHelpInfoRes(Intent intent) {
        // Answers a sendHelpInfoAsk broadcast; a reply is used only when its package equals
        // askPackageName, so replies for other packages or after the slot was cleared change
        // nothing.
        Log.i(TAG, "HELP_INFO_RES");
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.i(TAG, "extras == null");
        } else {
            String packageName = extras.getString("package_name");
            if (packageName != null) {
                Log.d(TAG, "ask:" + askPackageName + " res:" + packageName);

                if (packageName.equals(askPackageName)) {
                    // app info を holder へ
                    mDataHolder.getDispAppInfo().setAppId(extras.getString("app_id"));
                    mDataHolder.getDispAppInfo().setHelpKeyWord(
                            extras.getString("help_keyword"));
                    mDataHolder.getDispAppInfo().setErrorId(extras.getString("error_id"));
                    mDataHolder.getDispAppInfo().setContentsUrl(
                            extras.getString("contents_url"));

                    // ヘルプ対応アプリにセット
                    AppRegister.setIsRicohApp(mDataHolder, packageName);
                    // Clearing the slot makes a second reply for the same package be ignored.
                    askPackageName = null;
                    // A legacy UI app needs a background error-status check before any event is
                    // sent; if a check is already running, this reply sends no event of its own.
                    if (packageName.equals(LEGACYUI_PACKAGE_NAME) == true) {
                        // クラシックアプリの場合は、状態エラーの確認を行う
                        if (statusErrorGetTask == null) {
                            statusErrorGetTask = new StatusErrorGetTask(packageName);
                            statusErrorGetTask.execute();
                        }
                    } else {
                        // Any other app counts as error-free: GOT_HELP_INFO goes to the state
                        // machine and LEGACY_IN_NOT_ERROR to the button manager.
                        mServiceStateMachine.procEvent(HelpServiceEvent.GOT_HELP_INFO);
                        mHBManager.setHelpButton(HelpButtonManager.ButtonEvent.LEGACY_IN_NOT_ERROR, packageName);
                    }
                }
            }
        }
    }
    /**
     * Called on the main thread from StatusErrorGetTask.onPostExecute. result false, meaning no
     * app id or an id outside the four legacy ones, sends nothing; result true sends GOT_HELP_INFO
     * plus the button event when there is no error, or GOT_HELP_INFO_AND_LEGACY_ERROR when one is
     * reported. The field is cleared in every case so the next reply can start a check.
     */
    private void finishStatusErrorGetTask(boolean result, boolean isError, String packageName) {
        if (result == true) {
            if (isError == false) {
                mServiceStateMachine.procEvent(HelpServiceEvent.GOT_HELP_INFO);
                mHBManager.setHelpButton(HelpButtonManager.ButtonEvent.LEGACY_IN_NOT_ERROR, packageName);
            } else {
                mServiceStateMachine.procEvent(HelpServiceEvent.GOT_HELP_INFO_AND_LEGACY_ERROR);
            }
        }
        statusErrorGetTask = null;
    }

    /**
     * ActivityManager に LinkStartActivity 結果
     * @param intent
     */
    private void onActionLauncherLinkStartActivityResult(Intent intent) {
        // Acts only on a result whose ID equals the last one sent by displayLinkActivity; a null
        // ID is ignored and any other ID only logs. RESULT 0 counts as success, and any other
        // value, including the -1 default when RESULT is absent, counts as failure; the OPEN_ or
        // CLOSE_ prefix then picks the boot or end event.
        Log.i(TAG, "LINK_START_ACTIVITY_RESULT");

        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.i(TAG, "extras == null");
        } else {
            // ID文字列を取得
            String id = extras.getString("ID");
            Log.i(TAG, "ID: " + id);

            // 自分のリクエストしたものか判定する。
            if ( id != null ) {
                if ( id.equals(linkStartId) == true ) {

                    int result = extras.getInt("RESULT", -1);
                    Log.i(TAG, "RESULT: " + result);

                    // OPENとCLOSEのどちらのLinkStart処理か判定
                    if (result == 0) {
                        // Open成功
                        if (id.contains(ACTION_OPEN_HELP)) {
                            mServiceStateMachine.procEvent(HelpServiceEvent.SUCCESS_HELP_BOOT);
                        }
                        // Close成功
                        else if (id.contains(ACTION_CLOSE_HELP)) {
                            mServiceStateMachine.procEvent(HelpServiceEvent.SUCCESS_HELP_END);
                        }
                        // id文字列が正しくない。
                        else {
                            Log.w(TAG, "invalid id");
                        }
                    } else {
                        // Open失敗
                        if (id.contains(ACTION_OPEN_HELP)) {
                            mServiceStateMachine.procEvent(HelpServiceEvent.FAIL_HELP_BOOT);
                        }
                        // Close失敗
                        else if (id.contains(ACTION_CLOSE_HELP)) {
                            mServiceStateMachine.procEvent(HelpServiceEvent.FAIL_HELP_END);
                        }
                        // id文字列が正しくない。
                        else {
                            Log.w(TAG, "invalid id");
                        }
                    }
                } else {
                    Log.w(TAG, "invalid id: " + this.linkStartId + " / " + id);
                }
            }
        }
    }

    /**
     * 誘導表示依頼時
     */
    private void onActionOverlayShow() {
        Log.i(TAG, "onActionOverlayShow");
        // The alert window manager decides whether anything is actually shown for ALLOW_DISPLAY.
        mAWManager.procEvent(AlertWindowManager.OverlayEvent.ALLOW_DISPLAY);
    }

    /**
     * 誘導消去依頼時
     */
    private void onActionOverlayDelete() {
        Log.i(TAG, "onActionOverlayDelete");
        // The alert is removed first, and the state machine then gets the same CANCEL_GUIDANCE
        // event that disagreeGuidance sends.
        mAWManager.procEvent(AlertWindowManager.OverlayEvent.DELETE_ALERT);

        // 誘導キャンセルイベントの処理
        mServiceStateMachine.procEvent(HelpServiceEvent.CANCEL_GUIDANCE);

    }
    private void onActionAuthStateChanged() {
        Log.i(TAG, "onActionAuthStateChanged");
        // Button visibility is re-evaluated with UPDATE and no package name.
        mHBManager.setHelpButton(HelpButtonManager.ButtonEvent.UPDATE, null);
    }

    private void onActionStartHelpService() {
        Log.i(TAG, "startHelpSrv");
        // Preferences are loaded first so the check below sees persisted values; with sp on and
        // help off, help is switched on in memory and in the file, e.g. sp true and help false
        // becomes help true, and stays on across later reloads. InitTask then starts unless one is
        // running.
        setPrefInfoToDataHolder();

        if (mDataHolder.isSpOn() && !mDataHolder.isHelpOn()) {
            Log.i(TAG, "sp:on, up:off->on");
            mDataHolder.setHelpOn(true);
            // ONにした情報をsharedpreferenceにも保存する
            setSharedPreferences("help_func_on", true);
        }

        // 機器情報確認
        startInitTask();
    }
    private void onActionBootComplete() {
        // Uses the stored correspondence, before InitTask checks again, to show the button early
        // only on a CORRESPONDENCE machine with help and sp both on; any other stored value hides
        // it through onFunctionOff. After one minute, sp off hides the button again and stops the
        // service, while sp on starts InitTask.
        Log.i(TAG, "bootcompleted");
        setPrefInfoToDataHolder();

        // ヘルプボタンのセットアップだけ先に行う
        if (HelpServiceDataHolder.getInstance().getMachineCorrespondence() == HelpServiceDataHolder.MachineCorrespondence.CORRESPONDENCE) {
            if (mDataHolder.isHelpOn() && mDataHolder.isSpOn()) {
                mHBManager.setHelpButton(HelpButtonManager.ButtonEvent.BUTTON_VISIBLE_FOR_BOOT_COMPLETED, null);
            }
        }

        // 非対応機の場合
        if (mDataHolder.getMachineCorrespondence() != HelpServiceDataHolder.MachineCorrespondence.CORRESPONDENCE) {
            // ボタンを消す
            onFunctionOff();
        }

        // 1分待って、無効なら機能停止、有効なら初期化処理を動かしに行く。
        if (!mDataHolder.isSpOn()) {
            Log.i(TAG, "postDelayed onFunctionOff");
            //機能停止
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HelpService.this.onFunctionOff();
                    HelpService.this.stopSelf();
                }
            }, INITTASK_DELAY_TIME_MILLIS);
        } else {
            Log.i(TAG, "postDelayed startInitTask");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HelpService.this.startInitTask();
                }
            }, INITTASK_DELAY_TIME_MILLIS);
        }

    }
    /**
     * help_func_on defaults to true, help_agree to false, and the machine value to UNKNOWN's
     * ordinal when never saved; the stored int is mapped back through values(), e.g. a saved
     * CORRESPONDENCE.ordinal() yields CORRESPONDENCE. The sp flag comes from
     * HelpServiceApplication.checkSpFromFile, not from preferences.
     */
    private void setPrefInfoToDataHolder() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean spOn = HelpServiceApplication.checkSpFromFile();
        boolean helpOn = pref.getBoolean("help_func_on", true);
        int machine = pref.getInt(MACHINE_CORRESPONDENCE, HelpServiceDataHolder.MachineCorrespondence.UNKNOWN.ordinal());
        boolean agree = pref.getBoolean("help_agree", false);
        mDataHolder.setAgree(agree);
        mDataHolder.setHelpOn(helpOn);
        mDataHolder.setSp(spOn);
        HelpServiceDataHolder.MachineCorrespondence[] mc = HelpServiceDataHolder.MachineCorrespondence.values();
        mDataHolder.setMachineCorrespondence(mc[machine]);
        Log.i(TAG, "agree:" + agree + ", up:" + helpOn + ", sp:" + spOn + ", machine:" + mDataHolder.getMachineCorrespondence());
    }

    /**
     * Sends NO_FUNC to the button manager via onFunctionOff and removes the floating back key if
     * it is showing.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
        // ヘルプボタン表示も消す
        onFunctionOff();
        closeBackButton();
    }

    /**
     * Helpボタン押下時の処理
     */
    private void onHelpClick() {
        // Reads the frontmost task's package and records whether AppRegister knows it. Only while
        // IDLE are that package and the task's base activity stored as the app to return to; in
        // other states the earlier target is kept, so closing help still returns to it. HELP_CALL
        // is sent in every state.
        String packageName = getTopAppPackageName();
        boolean isTargetApp = mAppRegister.checkIsRegistedPackage(packageName);

        mDataHolder.getDispAppInfo().setHelpSupported(isTargetApp);

        if (mServiceStateMachine.getState() == ServiceStateMachine.State.IDLE) {
            mDataHolder.getDispAppInfo().setRequestAppPackageName(packageName);
            mDataHolder.getDispAppInfo().setRequestAppClassName(getBaseAppActivityName());
        }


        mServiceStateMachine.procEvent(HelpServiceEvent.HELP_CALL);
    }

    /**
     * 初回起動時の処理
     */
    private void startInitTask() {
        Log.i(TAG, "startInitTask");
        if (task == null) {
            task = new InitTask();
            // Uses the thread pool executor rather than execute(), whose default serial executor
            // would make StatusErrorGetTask and ServerConnectTask wait behind InitTask's long
            // sleeps.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    /**
     * InitTsk完了時の処理
     * @param event
     */
    void finishInitTask(HelpServiceEvent event) {
        // Called from InitTask.onPostExecute on the main thread with BOOT_FINISH or BOOT_FAILED;
        // the reference is cleared after the event so a later startInitTask can run another.
        Log.d(TAG, "finishInitTask:" + event);
        mServiceStateMachine.procEvent(event);

        // 参照を消す。
        task = null;
    }

    /**
     * 管理対象アプリがapp_startした時の処理
     */
    void TargetAppStart(String appPackageName) {
        Log.d(TAG, "TargetAppStart");
        // Registers the package so a later onHelpClick finds it through checkIsRegistedPackage.
        mAppRegister.registApp(appPackageName);
    }

    /**
     * Asks ActivityManager for a single running task, the frontmost, and returns its top
     * activity's package; a null or empty list returns null.
     */
    public String getTopAppPackageName() {
        String packageName = null;
        ActivityManager actMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = actMgr.getRunningTasks(1);
        if (taskList != null && !taskList.isEmpty()) {
            ActivityManager.RunningTaskInfo task = taskList.get(0);
            Log.v(
                    TAG,
                    "p: " + task.topActivity.getPackageName() + " a: "
                            + task.topActivity.getClassName());

            packageName = task.topActivity.getPackageName();
        }
        return packageName;
    }

    /**
     * Same single-task query, but returns the class of the task's base (root) activity, which
     * onHelpClick stores as the activity to return to after help.
     */
    public String getBaseAppActivityName() {
        String className = null;
        ActivityManager actMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = actMgr.getRunningTasks(1);
        if (taskList != null && !taskList.isEmpty()) {
            ActivityManager.RunningTaskInfo task = taskList.get(0);
            Log.v(TAG, "a: " + task.baseActivity.getClassName());

            className = task.baseActivity.getClassName();

        }
        return className;
    }



    /**
     * ヘルプサービスにヘルプ在庫の問い合わせを出す
     */
    public void sendHelpInfoAsk() {
        // Broadcasts HELP_INFO_ASK for the frontmost package and remembers that package so only
        // its reply is accepted. With no package nothing is sent and askPackageName keeps its old
        // value.
        Log.i(TAG, "sendHelpInfoAsk()");

        Intent request = new Intent("jp.co.velralio.advop.helpservice.HELP_INFO_ASK");

        String packageName = getTopAppPackageName();

        if (packageName != null) {
            Log.d(TAG,"runningTask pName :" + packageName);
            request.putExtra("package_name", packageName);
            mContext.sendBroadcast(request);
            // 確認をしているアプリの名前を覚えておく
            askPackageName = packageName;
        } else {
            Log.e(TAG,"runningTask packageName == null");
        }
    }

    /**
     * 引数で与えられたURLを表示させる。さらにURLを前回表示優先なら前回表示したURLへリダイレクト
     * @param url
     */
    public void doDispHelp(String url){
        // If this URL was also the previous request and a page was saved when the browser closed,
        // that saved page is reopened instead, e.g. requesting U again after the user browsed to P
        // shows P; otherwise U is shown and the saved page is dropped. U always becomes the
        // previous request URL. url must not be null, since equals is called on it.
        Log.d(TAG, url);
        // 表示URLが前回表示依頼時と同じかつ、
        // 問い合わせ中にHelpViewerが表示されていた場合
        // (そのときはdataHolderの前回表示URLが上書きされている)
        if (url.equals(mDataHolder.getPreRequestURL()) &&
                mDataHolder.getPreDispURL() != null &&
                !mDataHolder.getPreDispURL().equals("")) {
            // 退避した値を使用して表示させる。
            displayHelp(
                    mDataHolder.getDispAppInfo().getRequestAppPackageName(),
                    mDataHolder.getDispAppInfo().getRequestAppClassName(),
                    mDataHolder.getPreDispURL());
        } else {
            displayHelp(
                    mDataHolder.getDispAppInfo().getRequestAppPackageName(),
                    mDataHolder.getDispAppInfo().getRequestAppClassName(),
                    url);
            // 前回表示URLは退避されていても必要ないのでクリアする。
            mDataHolder.setPreDispURL(null);
        }

        // 前回表示お願いURLに今回のお願いURLを退避
        mDataHolder.setPreRequestURL(url);
    }

    /**
     * 現在のロケールからURLを作成して表示させる
     */
    public void doDispHelp() {
        // Same flow as doDispHelp(String), with the URL built by URLCreator from the data holder
        // and the default locale string, such as en_US.
        String lang = Locale.getDefault().toString();
        String url = URLCreator.createURL(mDataHolder, lang);
        Log.d(TAG, url);
        // 表示URLが前回表示依頼時と同じかつ、
        // 問い合わせ中にHelpViewerが表示されていた場合
        // (そのときはdataHolderの前回表示URLが上書きされている)
        if (url.equals(mDataHolder.getPreRequestURL()) &&
                mDataHolder.getPreDispURL() != null &&
                !mDataHolder.getPreDispURL().equals("")) {
            // 退避した値を使用して表示させる。
            displayHelp(
                    mDataHolder.getDispAppInfo().getRequestAppPackageName(),
                    mDataHolder.getDispAppInfo().getRequestAppClassName(),
                    mDataHolder.getPreDispURL());
        } else {
            displayHelp(
                    mDataHolder.getDispAppInfo().getRequestAppPackageName(),
                    mDataHolder.getDispAppInfo().getRequestAppClassName(),
                    url);
            // 前回表示URLは退避されていても必要ないのでクリアする。
            mDataHolder.setPreDispURL(null);
        }

        // 前回表示お願いURLに今回のお願いURLを退避
        mDataHolder.setPreRequestURL(url);
    }

    // 実際にヘルプを呼び出す処理
    // ブラウザを表示させるintentを作って起動依頼を出す
    private void displayHelp(String srcPackageName, String srcActivityName,
            String ContentsUrl) {
        // Always opens the browser component, with the stored requesting app and activity as the
        // place focus returns to.
        dispHelpActivity("com.android.browser", "com.android.browser.BrowserActivity",
                srcPackageName, srcActivityName, ContentsUrl);
    }

    /**
     *
     * @param toPackageName URLを表示させるブラウザのパッケージ名
     * @param toActivityName URLを表示させるブラウザのアクティビティ名
     * @param fpackageName ブラウザ起動要求を行おうとしているアプリのパッケージ名(戻った時ここへ戻す)
     * @param fActivityName ブラウザ起動要求を行おうとしているアプリのアクティビティ名(戻った時ここへ戻す)
     * @param url ブラウザで表示させるURL
     */
    private void dispHelpActivity(String toPackageName, String toActivityName,
            String fpackageName, String fActivityName, String url) {

        // A null url gives an ACTION_VIEW intent with no data, still aimed at the browser
        // component.
        Intent intent;
        // Blowserを表示させるIntentを作成
        if (url != null) {
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setClassName(toPackageName, toActivityName);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setClassName(toPackageName, toActivityName);
        }
        Log.d(TAG, "INTENT: " + toPackageName);

        // ブラウザ起動要求をしたアプリに戻すためのIntentを作成
        Intent source_intent = new Intent();
        source_intent.setClassName(fpackageName, fActivityName);
        Log.d(TAG, "SOURCE_INTENT: " + fpackageName);

        Log.d(TAG, toPackageName + " , " + url);

        // A fresh UUID per request means a result for an earlier open or close never matches the
        // new linkStartId.
        String id = UUID.randomUUID().toString();
        displayLinkActivity(intent, source_intent, fpackageName, ACTION_OPEN_HELP+id);
    }

    /**
     * ActivityManagerにLinkStartActivityを依頼
     * @param toIntent URLを表示するための Intent
     * @param srcIntent ブラウザ起動要求をしたアプリにフォーカスを戻す Intent
     * @param srcPackageName srcIntentのパッケージ名と同値
     * @param id URLを表示しようとしているアプリが管理する専用IDパターン
     *     {開閉処理を行うフラグ}_{UUIDで生成したランダムな値}
     */
    private void displayLinkActivity(Intent toIntent, Intent srcIntent,
            String srcPackageName, String id) {

        // packageNameがある場合に処理を行う
        if (srcPackageName != null) {
            // ブラウザ起動依頼用Intentの作成
            Intent sIntent = new Intent("jp.co.velralio.advop.launcher.action.LINK_START_ACTIVITY");
            // Target and return intents, the package and the id travel in one LINK_START_ACTIVITY
            // broadcast; linkStartId is replaced only after sending. A null srcPackageName sends
            // nothing and leaves linkStartId unchanged, so no result will match.
            Log.d(TAG, "PACKAGE_NAME : " + srcPackageName);
            sIntent.putExtra(
                    "PACKAGE_NAME",
                    srcPackageName);
            sIntent.putExtra("ID", id);
            Log.d(TAG, "id : " + id);
            sIntent.putExtra("INTENT", toIntent);
            sIntent.putExtra("SOURCE_INTENT", srcIntent);
            mContext.sendBroadcast(sIntent);
            // 依頼に埋め込んだIDを保持
            this.linkStartId = id;
        } else {
            Log.e(TAG, "packageName == null");
        }
    }

    /**
     * Returns from help to the stored requesting app. For the legacy UI package the legacy app
     * manager activity is started directly and linkStartId is left as it was; for any other app a
     * link request goes from the browser back to that app with a CLOSE_ id.
     */
    public void doCloseHelp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(mDataHolder.getDispAppInfo().getRequestAppPackageName(),
                mDataHolder.getDispAppInfo().getRequestAppClassName());
        Log.i(TAG, "INTENT p:"
                + mDataHolder.getDispAppInfo().getRequestAppPackageName()
                + " a:"
                + mDataHolder.getDispAppInfo().getRequestAppClassName());

        // ブラウザからフォーカスを戻すためのIntentを作成
        Intent source_intent = new Intent();
        source_intent.setClassName(BROWSER_PACKAGENAME, BROWSER_CLASSNAME);
        Log.i(TAG, "SOURCE_INTENT p: " + BROWSER_PACKAGENAME + " a:" + BROWSER_CLASSNAME);

        String id = UUID.randomUUID().toString();


        // クラシックアプリの場合
        if (mDataHolder.getDispAppInfo().getRequestAppPackageName().equals(LEGACYUI_PACKAGE_NAME) == true) {
            Intent closeInt = new Intent(Intent.ACTION_VIEW);
            closeInt.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // FLAG_ACTIVITY_NEW_TASK is needed because startActivity is called from a Service
            // context, not an Activity.
            closeInt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Log.i(TAG, "SOURCE_appId: " + mDataHolder.getDispAppInfo().getAppId());
            // LegacyAppManagerが元にする情報を指定
            int icon_code = 1;
            if (mDataHolder.getDispAppInfo().getAppId().equals("classiccopy")) {
                icon_code = mDataHolder.getLaunchedIconCode().getCode();
			} else if (mDataHolder.getDispAppInfo().getAppId().equals("classicfax")) {
				icon_code = 4;
            } else if (mDataHolder.getDispAppInfo().getAppId().equals("classicscanner")) {
                icon_code = 5;
            } else if (mDataHolder.getDispAppInfo().getAppId().equals("classicprinter")) {
                icon_code = 3;
            }

            closeInt.setClassName(
                    LEGACYAPPMANAGER_PACKAGE_NAME,
                    LEGACYAPPMANAGER_ACTIVITY_NAME);
            closeInt.putExtra(KEY_LEGACYAPPMANAGER_TYPE, 2);
            closeInt.putExtra(KEY_LEGACYAPPMANAGER_ICON_CODE, icon_code);
            closeInt.putExtra(KEY_LEGACYAPPMANAGER_INFO_0, 0);
            startActivity(closeInt);
        } else {
            displayLinkActivity(intent, source_intent, BROWSER_PACKAGENAME, ACTION_CLOSE_HELP + id);
        }
    }

    /**
     * @param isAgree About HelpService(Mainly Legal Stuff).
     */
    public void setAgreementToSharedPreferences(boolean isAgree) {
        // Only persists the value; setPrefInfoToDataHolder copies it into the data holder on the
        // next start or boot.
        setSharedPreferences("help_agree", isAgree);
    }

    /**
     * @param isCorrespondence
     * @see HelpServiceDataHolder.MachineCorrespondence
     */
    public void setMachineCorrespondenceToSharedPreferences(int isCorrespondence) {
        // Takes a MachineCorrespondence ordinal, which setPrefInfoToDataHolder maps back by
        // position in values(), so stored values depend on the enum's order.
        setSharedPreferences(MACHINE_CORRESPONDENCE, isCorrespondence);
    }

    /**
     * The file name here matches the one getDefaultSharedPreferences uses when the package is
     * jp.co.velralio.advop.helpservice. That lets setPrefInfoToDataHolder read these values back.
     */
    private void setSharedPreferences(String key, boolean value) {
        SharedPreferences pref = getSharedPreferences("jp.co.velralio.advop.helpservice_preferences",
                Service.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, value);
        // apply updates the in-memory preferences at once and writes to disk in the background
        // without reporting errors.
        editor.apply();
    }
    private void setSharedPreferences(String key, int value) {
        SharedPreferences pref = getSharedPreferences("jp.co.velralio.advop.helpservice_preferences",
                Service.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.apply();
    }
    public void showAlertWindow() {
        // The type must be set before SHOW_ALERT so the manager shows the terms alert rather than
        // the previous type.
        mAWManager.setAlertType(AlertWindowManager.TYPE.TERMS_OF_SERVICE);
        mAWManager.procEvent(AlertWindowManager.OverlayEvent.SHOW_ALERT);
    }

    public void closeAlertWindow() {
        // Uses the same DELETE_ALERT_FOR_END_HELP event as closeFailServerConnectAlertWindow, so
        // either call removes whichever alert is showing.
        mAWManager.procEvent(AlertWindowManager.OverlayEvent.DELETE_ALERT_FOR_END_HELP);
    }

    public void agreeGuidance() {
        mServiceStateMachine.procEvent(HelpServiceEvent.AGREE_GUIDANCE);
    }

    public void disagreeGuidance() {
        // Sends the same CANCEL_GUIDANCE event as an OVERLAY_DELETE request, without touching the
        // alert window.
        mServiceStateMachine.procEvent(HelpServiceEvent.CANCEL_GUIDANCE);
    }

    public void showFailServerConnectAlertWindow() {
        // Called by finishServerConnectTask when a connection check fails while help is in use.
        mAWManager.setAlertType(AlertWindowManager.TYPE.CANNOT_CONNECT_SERVER);
        mAWManager.procEvent(AlertWindowManager.OverlayEvent.SHOW_ALERT);
    }

    public void closeFailServerConnectAlertWindow() {
        mAWManager.procEvent(AlertWindowManager.OverlayEvent.DELETE_ALERT_FOR_END_HELP);
    }

    public void showBackButton() {
        // show() inflates and adds a new view on each call, so this guard keeps a single back key
        // on screen.
        if (!floatingBackKeyManager.isShowing()) {
            floatingBackKeyManager.show();
        }
    }
    public void closeBackButton() {
        // The guard keeps close() from removing a view that is not attached.
        if (floatingBackKeyManager.isShowing()) {
            floatingBackKeyManager.close();
        }
    }

    @Override
    public Context getApplicationContext() {
        // Returns the context stored in onCreate, so callers get null if they ask before onCreate
        // has run.
        return mContext;
    }
    public void onFunctionOff() {
        // Settings2 visibility is refreshed from the data holder before NO_FUNC is sent to the
        // button manager.
        updateSettings2Visibility();
        mHBManager.setHelpButton(HelpButtonManager.ButtonEvent.NO_FUNC, null);
    }

    /**
     * ヘルプサービス起動後、ヘルプボタンの表示有無をアップデートする
     * (ブート中にパッケージ名が取れなかった場合はこちらを依頼)
     */
    public void updateHelpButtonVisibilityOnBootFinished() {
        // ブート中に受け取っていたパッケージ名があれば、そのアプリをセットする
        String currentPkg = mDataHolder.getPackageNameReceivedInNotBoot();
        // A package received during boot is registered and resumed just as an APP_START would do;
        // with none, visibility is refreshed with UPDATE. The stored name is cleared afterwards so
        // it is used only once.
        Log.i(TAG, "currentPkg: " + currentPkg);
        if (currentPkg != null) {
            // 対応アプリの登録
            this.TargetAppStart(currentPkg);
            // Buttonの表示
            mHBManager.setHelpButton(HelpButtonManager.ButtonEvent.APP_RESUME, currentPkg);
        } else {
            mHBManager.setHelpButton(HelpButtonManager.ButtonEvent.UPDATE, null);
        }
        mDataHolder.setPackageNameReceivedInNotBoot(null);
    }

    public void updateSettings2Visibility() {
        // Visible only when the data holder exists, sp is on and the machine is CORRESPONDENCE;
        // UNKNOWN and NOT_CORRESPONDENCE both hide it.
        if (mDataHolder == null || mDataHolder.isSpOn() == false) {
            mSettings2Manager.changeSettings2Visibility(false);
        } else {
            if(mDataHolder.getMachineCorrespondence() == HelpServiceDataHolder.MachineCorrespondence.CORRESPONDENCE) {
                mSettings2Manager.changeSettings2Visibility(true);
            } else {
                mSettings2Manager.changeSettings2Visibility(false);
            }
        }
    }

    // workerスレッドからstateMachineを操作するため、handler経由でイベントを処理する
    public void postEvent(final HelpServiceEvent event) {
        // handlerがない場合は何もしない
        if (mHandler != null) {
            // setEvent stores the event in the anonymous Runnable and returns it, so it can be
            // posted in one expression; procEvent then runs on the main thread instead of the
            // calling worker.
            mHandler.post(new Runnable() {
                HelpServiceEvent mEvent = null;

                public Runnable setEvent(HelpServiceEvent event) {
                    mEvent = event;
                    return this;
                }

                @Override
                public void run() {
                    mServiceStateMachine.procEvent(mEvent);
                }
            }.setEvent(event));
        }
    }

    public void checkServerConnect() {
        // A call while a check runs does nothing. Otherwise the task and a 5000 ms timer with 1000
        // ms ticks start together, and whichever finishes first calls finishServerConnectTask,
        // which stops the other, so a check still pending after 5 s counts as a failure.
        if (serverConnectTask == null) {
            // サーバー接続チェック
            serverConnectTask = new ServerConnectTask();
            serverConnectTask.execute();

            // Check用タイマー
            // すでに起動済みかもしれないので一度キャンセル
            if (connectChecktimer != null) {
                connectChecktimer.cancel();
            }
            connectChecktimer = new ConnectCheckCountDownTimer(5000, 1000);
            connectChecktimer.start();
        }

    }

    /**
     * Stops both without reporting a result and closes the failure alert; cancel(true) interrupts
     * the worker, and AsyncTask then calls onCancelled instead of onPostExecute.
     */
    public void cancelCheckServerConnect() {
        if (serverConnectTask != null) {
            serverConnectTask.cancel(true);
            serverConnectTask = null;
        }
        if (connectChecktimer != null) {
            connectChecktimer.cancel();
            connectChecktimer = null;
        }

        closeFailServerConnectAlertWindow();
    }
    /**
     * A failure from the task or the timer shows the failure alert only while help is displayed or
     * a browser start or help end is awaited, e.g. the timer ending at 5 s in HELP_DISPLAYED shows
     * it; success shows nothing. Both task and timer are then stopped and cleared.
     */
    void finishServerConnectTask(boolean result) {
        if (result == false) {
            if (mServiceStateMachine.getState() == ServiceStateMachine.State.WAITING_HELP_END
                    || mServiceStateMachine.getState() == ServiceStateMachine.State.HELP_DISPLAYED
                    || mServiceStateMachine.getState() == ServiceStateMachine.State.WAITING_BROWSER_STARTED) {
                showFailServerConnectAlertWindow();
            }
        }
        if (serverConnectTask != null) {
            serverConnectTask.cancel(true);
            serverConnectTask = null;
        }
        if (connectChecktimer != null) {
            connectChecktimer.cancel();
            connectChecktimer = null;
        }

    }

    /****************************************************************
     * Class:FloatingBackKeyManager(Inner Class)                    *
     ****************************************************************/
    class FloatingBackKeyManager {
        /**
         * wm stays null until the first show(), so close() before any show does nothing.
         */
        Context mContext = null;
        WindowManager wm = null;
        View view = null;
        RelativeLayout backKey = null;
        /**
         * Read by isShowing, which showBackButton and closeBackButton use to keep show and close
         * paired.
         */
        boolean isShow = false;

        FloatingBackKeyManager(Context context) {
            mContext = context;
        }

        /**
         * Builds a system-alert window that takes no focus and passes touches outside it to
         * windows behind, placed with an x of 0 and a y of -240. Tapping it beeps and runs the
         * same onHelpClick path as the banner help button.
         */
        void show() {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    0,
                    -240,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);

            wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            view = layoutInflater.inflate(R.layout.floating_back_key, null);
            backKey = view.findViewById(R.id.back_key);
            backKey.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.i(TAG, "back onClick");
                    Buzzer.play( 0 );
                    onHelpClick();
                }
            });

            wm.addView(view, params);
            isShow = true;
        }

        /**
         * Removes the view last added by show and resets isShow.
         */
        void close() {
            if (wm != null) {
                wm.removeView(view);
                isShow = false;
            }
        }

        boolean isShowing() {
            return isShow;
        }
    }



    /****************************************************************
     * Class:CountDownTimer(Inner Class)                            *
     ****************************************************************/
    class ConnectCheckCountDownTimer extends CountDownTimer {
        /**
         * Timeout for ServerConnectTask: onTick does nothing, and onFinish reports a failed
         * connection, which also cancels the task.
         */
        public ConnectCheckCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            Log.i(TAG, "connectCheckTimer onFinich");
            finishServerConnectTask(false);
        }
    }

    /****************************************************************
     * Class:InitTask(Inner Class)                                  *
     ****************************************************************/
    private class InitTask extends AsyncTask<Void, Void, HelpServiceEvent> {
        /**
         * Each phase tries up to RETRY_NUM times and sleeps REQUEST_INTERVAL_MILLIS after every
         * failed try, so one phase can take 5 x 60 s = 5 minutes before BOOT_FAILED.
         */
        private static final long REQUEST_INTERVAL_MILLIS = 60000; // 60 sec
        private static final int RETRY_NUM = 5;
        public InitTask() {
            super();
        }

        @Override
        protected HelpServiceEvent doInBackground(Void... params) {
            // Phase one fetches device info and copies destination, vendor, model and serial
            // number into the data holder's MachineInfo; no info after all tries gives
            // BOOT_FAILED. Phase two runs only when the stored correspondence is not
            // CORRESPONDENCE.
            GetDeviceInfoResponseBody.DeviceDescription dd = null;
            int tryCount = RETRY_NUM;
            if (mDataHolder != null) {
                while (tryCount > 0) {
                    Log.i(TAG, "getDeviceInfo: " + tryCount);
                    dd = mSSDKClient.getDeviceInfo();
                    if (dd == null) {
                        try {
                            // An interruption only cuts the wait short and is logged; the try is
                            // still counted.
                            Thread.sleep(REQUEST_INTERVAL_MILLIS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        --tryCount;
                    } else {
                        String dest = dd.getDestination();
                        String vender = dd.getVendorName();
                        String model = dd.getModelName();
                        String sn = dd.getSerialNumber();
                        Log.i(TAG, "dest: " + dest + ", vender: " + vender + ", model: "
                                + model + ", sn: " + sn);

                        HelpServiceDataHolder.MachineInfo machineInfo = mDataHolder.getMachineInfo();
                        machineInfo.setDestination(dest);
                        machineInfo.setVender(vender);
                        machineInfo.setModel(model);
                        machineInfo.setSerialNumber(sn);

                        break;
                    }
                }
                // getDeviceInfo で取得できなかった場合
                if (dd == null) {
                    Log.e(TAG, "dd == null");
                    // InitTaskを失敗で通知
                    return HelpServiceEvent.BOOT_FAILED;
                }

                // ContentInfo取得
                if (mDataHolder.getMachineCorrespondence() != HelpServiceDataHolder.MachineCorrespondence.CORRESPONDENCE) {
                    // A machine already stored as CORRESPONDENCE skips the content check and
                    // finishes at once; UNKNOWN or NOT_CORRESPONDENCE asks again, so an
                    // unsupported machine is rechecked on each init.
                    tryCount = RETRY_NUM;
                    while (tryCount > 0) {
                        Log.i(TAG, "startGetContentInfo: " + tryCount);
                        String res = mSSDKClient.getContentInfo("support-host.example",
                                URLCreator.createContentInfoPath(mDataHolder,
                                        Locale.getDefault().toString()));
                        // A null response is retried; any other response ends the task at once.
                        // CONTENTS_AVAILABLE stores and persists CORRESPONDENCE and finishes,
                        // CONTENTS_UNAVAILABLE stores and persists NOT_CORRESPONDENCE and fails,
                        // and any other text fails without changing the stored value.
                        if (res != null) {
                            Log.i(TAG, "res " + res);

                            if (RelayServer.CONTENTS_AVAILABLE.equals(res)) {
                                // These inner checks skip writing the preference when the value
                                // would not change.
                                if (mDataHolder.getMachineCorrespondence() != HelpServiceDataHolder.MachineCorrespondence.CORRESPONDENCE) {
                                    mDataHolder.setMachineCorrespondence(HelpServiceDataHolder.MachineCorrespondence.CORRESPONDENCE);
                                    setMachineCorrespondenceToSharedPreferences(HelpServiceDataHolder.MachineCorrespondence.CORRESPONDENCE.ordinal());
                                }
                                return HelpServiceEvent.BOOT_FINISH;
                            } else if (RelayServer.CONTENTS_UNAVAILABLE.equals(res)) {
                                if (mDataHolder.getMachineCorrespondence() != HelpServiceDataHolder.MachineCorrespondence.NOT_CORRESPONDENCE) {
                                    mDataHolder.setMachineCorrespondence(HelpServiceDataHolder.MachineCorrespondence.NOT_CORRESPONDENCE);
                                    setMachineCorrespondenceToSharedPreferences(HelpServiceDataHolder.MachineCorrespondence.NOT_CORRESPONDENCE.ordinal());
                                }
                                // 非対応機の場合
                                return HelpServiceEvent.BOOT_FAILED;
                            } else {
                                // 想定外の応答の場合
                                Log.e(TAG, "getContentInfo Illegal response: " + res);
                                return HelpServiceEvent.BOOT_FAILED;
                            }

                        }
                        try {
                            Thread.sleep(REQUEST_INTERVAL_MILLIS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        --tryCount;
                    }
                    return HelpServiceEvent.BOOT_FAILED;
                } else {
                    // 対応機種ならcontentInfoAPI実行しないので終了
                    return HelpServiceEvent.BOOT_FINISH;
                }
            }
            // Reached only when the data holder is null.
            Log.e(TAG, "mDataHolder == null");
            return HelpServiceEvent.BOOT_FAILED;
        }

        @Override
        protected void onPostExecute(HelpServiceEvent result) {
            // Runs on the main thread, so the state machine gets the boot result there.
            finishInitTask(result);
        }

    }

    /****************************************************************
     * Class:StatusErrorGetTask(Inner Class)                        *
     ****************************************************************/
    private class StatusErrorGetTask extends AsyncTask<String, String, Boolean> {
        // クラシック型アプリのappIDまとめ
        private static final String APPID_COPY = "classiccopy";
        /**
         * The same four app ids that doCloseHelp compares against when choosing an icon code.
         */
        private static final String APPID_SCANNER = "classicscanner";
        private static final String APPID_FAX = "classicfax";
        private static final String APPID_PRINTER = "classicprinter";

        /**
         * The only two error levels that count as an error.
         */
        private static final String ERROR_LEVEL_FATAL_ERROR = "fatal_error";
        private static final String ERROR_LEVEL_ERROR = "error";

        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work has finished.
         */
        boolean isError = false;
        String packageName = null;
        public StatusErrorGetTask(String pName) {
            packageName = pName;
        }
        @Override
        protected Boolean doInBackground(String... params) {
            // Returns false when there is no app id or it is not one of the four legacy ids, so
            // finishStatusErrorGetTask sends no event; otherwise true, with isError taken from the
            // matching function's error level.
            Boolean b = null;
            // appIDの確認
            String appId = mDataHolder.getDispAppInfo().getAppId();
            if (appId == null) {
                b = false;
                Log.e(TAG, "appId == null");
            } else {
                Log.i(TAG, "appId == " + appId);

                if (appId.equals(APPID_COPY)) {
                    isError = this.IsStatusError(mSSDKClient.getCopyOccuredErrorLevel());
                } else if (appId.equals(APPID_SCANNER)) {
                    isError  = this.IsStatusError(mSSDKClient.getScannerOccuredErrorLevel());
                } else if (appId.equals(APPID_FAX)) {
                    isError  = this.IsStatusError(mSSDKClient.getFaxOccuredErrorLevel());
                } else if (appId.equals(APPID_PRINTER)) {
                    isError  = this.IsStatusError(mSSDKClient.getPrinterOccuredErrorLevel());
                } else {
                    // ヘルプサービスの対象外アプリの場合に入ってくる
                    Log.i(TAG, "not supported appId: " + appId);
                    return false;
                }
                b  = true;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean Result) {
            finishStatusErrorGetTask(Result, isError, packageName);
        }

        /**
         * equals is called on the constants, so a null level gives false; only fatal_error or
         * error gives true.
         */
        private boolean IsStatusError(String errorLevel) {
            Log.i(TAG, "errorLevel: " + errorLevel);

            if (ERROR_LEVEL_FATAL_ERROR.equals(errorLevel) == true ||
                    ERROR_LEVEL_ERROR.equals(errorLevel) == true) {
                return true;
            } else {
                return false;
            }
        }
    }

    /****************************************************************
     * Class:ServerConnectTask(Inner Class)                         *
     ****************************************************************/
    class ServerConnectTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // The boolean from the connection check goes to finishServerConnectTask through
            // onPostExecute on the main thread.
            return mSSDKClient.checkServerConnect("support-host.example", "/", 1);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Log.i(TAG, "ServerConnectTask result: " + result);
            finishServerConnectTask(result);
        }
        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute after cancel(true), so a cancelled check sends nothing
            // to finishServerConnectTask.
            Log.i(TAG, "ServerConnectTask onCancelled");
        }
    }
}
