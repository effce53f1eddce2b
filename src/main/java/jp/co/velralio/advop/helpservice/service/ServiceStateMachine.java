/*
 * Drives the help service through boot, guidance, help-info fetch, help launch, display and close,
 * using an enum of states that each choose a successor for an event and run entry and exit
 * actions. Events enter through procEvent, from the service or from the two internal countdown
 * timers, and are handled under one lock. States reach HelpService through their action helpers,
 * which forward to thin wrappers here that skip the call when no service is set. Decisions read
 * the shared HelpServiceDataHolder singleton for permissions, the displayed app's info and the
 * agreement flag, and many failure paths clear that app info before returning to IDLE.
 */
package jp.co.velralio.advop.helpservice.service;

import android.os.CountDownTimer;

import jp.co.velralio.advop.helpservice.common.Buzzer;
import jp.co.velralio.advop.helpservice.common.Log;

/**
 * ステートマシン
 */
public class ServiceStateMachine {

    private static final String TAG = "STM";
    /**
     * Guards mState for getState and procEvent, so a reader never sees a state mid-transition.
     */
    private final Object mLock = new Object();
    /**
     * Starts in BOOTING; only BOOT_FINISH or BOOT_FAILED move it out.
     */
    private State mState = State.BOOTING;
    private HelpService mHelpService;
    private HelpServiceDataHolder mDataHolder;

    /**
     * Created lazily by startTimer and dropped by cancelTimer, so after a cancel the next start
     * builds a new instance.
     */
    private InfoGettingCountDownTimer mInfoGetTimer;
    /**
     * Non-static so onFinish can feed the timeout into this machine's procEvent; ticks are
     * ignored.
     */
    class InfoGettingCountDownTimer extends CountDownTimer {
        public InfoGettingCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Only INFO_GETTING reacts to HELP_INFO_GET_TIMEOUT, with a buzzer and a return to
            // IDLE; every other state falls back to the base getNextState, gets null and ignores
            // it.
            procEvent(HelpServiceEvent.HELP_INFO_GET_TIMEOUT);
        }
    }

    /**
     * Unlike mInfoGetTimer it is never set back to null, so each WAITING_BROWSER_STARTED entry
     * restarts the same instance.
     */
    private BrowserStartedCountDownTimer mBrowserStartedTimer;
    class BrowserStartedCountDownTimer extends CountDownTimer {
        public BrowserStartedCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Only WAITING_BROWSER_STARTED handles BROWSER_STARTED, moving to HELP_DISPLAYED; in
            // any other state the event is dropped.
            procEvent(HelpServiceEvent.BROWSER_STARTED);
        }
    }

    /**
     * コンストラクタ
     *
     * ヘルプサービスを引数に取る。
     * @param helpService
     *            ヘルプサービス
     */
    public ServiceStateMachine(HelpService helpService) {
        mHelpService = helpService;
        // The data holder is the shared singleton, so transitions see whatever the service has
        // stored there.
        mDataHolder = HelpServiceDataHolder.getInstance();
        mInfoGetTimer = null;
        mBrowserStartedTimer = null;
    }

    /**
     * 状態を取得
     * @return State 状態
     */
    public State getState() {
        synchronized(mLock) {
            return mState;
        }
    }

    /**
     * イベントを処理します。
     *
     * 現在の状態からイベントに対する次の状態が存在する場合は、
     * 状態の遷移を行う。
     * @param event
     *            イベント
     */
    public void procEvent(HelpServiceEvent event) {
        // The lock spans the lookup, the exit, the assignment and the entry, so entry actions such
        // as starting timers or requesting help info run while it is still held.
        synchronized (mLock) {
            Log.i(TAG, mState + ":procEvent: " + event);
            // Actions placed inside getNextState, such as BOOTING's visibility updates or
            // INFO_GETTING's timer cancel, run before the old state's exit.
            State nextState = mState.getNextState(this, event, mDataHolder);
            // A null successor means the event is ignored: no exit or entry runs and the state is
            // unchanged.
            if(nextState != null) {
                Log.i(TAG, "SState: " + mState + " -> " + nextState);
                mState.exit(this);
                mState = nextState;
                mState.entry(this);
            }
        }
    }

    /**
     * ヘルプ通知要求。
     *
     * ヘルプ通知要求イベントを投げます。
     */
    public void getHelpInfo() {
        Log.d(TAG, "getHelpInfo()");
        if (mHelpService != null) {
            mHelpService.sendHelpInfoAsk();
        }
    }

    /**
     * ヘルプ起動。
     *
     * ヘルプ起動要求を出します。
     */
    public void displayHelp() {
        if (mHelpService != null) {
            mHelpService.doDispHelp();
        }
    }

    /**
     * ヘルプ終了。
     *
     * ヘルプ終了要求を出します。
     */
    public void closeHelp() {
        if (mHelpService != null) {
            mHelpService.doCloseHelp();
        }
    }

    /**
     * 前面のアプリ名を取得
     *
     * @return アプリ名
     */
    public String getTopAppPackageName() {
        // Returns an empty string rather than null without a service, so HELP_DISPLAYED's equals
        // call has a receiver in that case.
        return mHelpService != null ? mHelpService.getTopAppPackageName() : "";
    }

    /**
     * アラートウィンドウの表示
     */
    public void showAlertWindow() {
        if (mHelpService != null) {
            mHelpService.showAlertWindow();
        }
    }

    /**
     * アラートウィンドウを閉じる
     */
    public void closeAlertWindow() {
        if (mHelpService != null) {
            mHelpService.closeAlertWindow();
        }
    }

    /**
     * 戻るボタン表示
     */
    public void showBackKey() {
        if (mHelpService != null) {
            mHelpService.showBackButton();
        }
    }

    /**
     * 戻るボタン非表示
     */
    public void closeBackKey() {
        if (mHelpService != null) {
            mHelpService.closeBackButton();
        }
    }

    /**
     * サービス終了
     */
    public void finishService() {
        if (mHelpService != null) {
            mHelpService.stopSelf();
            // Called from FAILED's entry after procEvent has already set mState to FAILED, so this
            // reset leaves the machine reading BOOTING once the transition ends; with no service
            // it is skipped.
            mState = State.BOOTING;
        }
    }

    /**
     * 起動完了時にヘルプボタンの表示状態を更新する
     */
    public void updateHelpButtonVisibilityOnBootFinished() {
        if (mHelpService != null) {
            mHelpService.updateHelpButtonVisibilityOnBootFinished();
        }
    }

    /**
     * Settings2へVisibilityを通知する
     */
    public void updateSettings2Visibility() {
        if (mHelpService != null) {
            mHelpService.updateSettings2Visibility();
        }
    }

    /**
     * 現在の表示画面をチェック
     */
    public void checkCurrentDisp() {
        if(mHelpService != null){
            /* ヘルプ表示後、ブラウザ以外のアプリが前面に来た場合は、ヘルプを終了させる */
            String foregroundPackageName = mHelpService.getTopAppPackageName();
            // The constant is the receiver, so a null package name counts as not the browser.
            if(!"com.android.browser".equals(foregroundPackageName)){
                Log.i(TAG, "forground not browser");
                // Posted through the service rather than handed to procEvent here; HELP_DISPLAYED
                // handles CLOSED_BROWSER by clearing the app info and going to IDLE.
                mHelpService.postEvent(HelpServiceEvent.CLOSED_BROWSER);
            }
        }
    }

    /**
     * サーバーへの接続を確認する
     */
    public void checkServerConnect() {
        if(mHelpService != null){
            mHelpService.checkServerConnect();
        }
    }

    /**
     * サーバーの接続確認を終了する
     */
    public void cancelCheckServerConnect() {
        if(mHelpService != null){
            mHelpService.cancelCheckServerConnect();
        }
    }

    /**
     * タイマー起動
     */
    public void startTimer() {
        Log.d(TAG, "startTimer");
        // Example: entering INFO_GETTING starts a 2000 ms countdown with 1000 ms ticks; if
        // GOT_HELP_INFO has not cancelled it within two seconds, onFinish raises the timeout
        // event.
        if(mInfoGetTimer == null) {
            mInfoGetTimer = new InfoGettingCountDownTimer(2000, 1000);
        }
        mInfoGetTimer.start();
    }

    public void startTimerForBrowserStarted() {
        Log.d(TAG, "startTimerForBrowserStarted");
        if(mBrowserStartedTimer == null) {
            // Example: 1600 ms after WAITING_BROWSER_STARTED is entered, BROWSER_STARTED is
            // raised; the 700 ms ticks do nothing.
            mBrowserStartedTimer = new BrowserStartedCountDownTimer(1600, 700);
        }
        mBrowserStartedTimer.start();
    }

    /**
     * タイマー停止
     */
    public void cancelTimer() {
        Log.d(TAG, "cancelTimer");
        if(mInfoGetTimer != null) {
            // Setting the field to null after cancelling makes the next startTimer build a fresh
            // timer.
            mInfoGetTimer.cancel();
            mInfoGetTimer = null;
        }
    }

    /**
     * Stateクラス
     *
     * 各状態の状態遷移処理とアクションを定義する。
     */
    public enum State {
        /**
         * 起動中の状態
         */
        BOOTING {
            @Override
            public State getNextState(ServiceStateMachine sm, HelpServiceEvent event, HelpServiceDataHolder dataHolder) {
                State state;

                // Both visibility updates run inside getNextState, before IDLE's entry runs in the
                // same procEvent call.
                if (event == HelpServiceEvent.BOOT_FINISH) {
                    state = IDLE;
                    actionUpdateHelpButtonVisibilityOnBootFinished(sm);
                    actionUpdateSettings2Visibility(sm);
                } else if (event == HelpServiceEvent.BOOT_FAILED) {
                    // FAILED's entry stops the service.
                    state = FAILED;
                } else {
                    // Any other event while booting gets null from the base method and is ignored.
                    state = super.getNextState(sm, event, dataHolder);
                }
                return state;
            }
        },
        /**
         * 起動失敗状態
         */
        FAILED {
            @Override
            public void entry(ServiceStateMachine sm) {
                // The service is stopped as soon as FAILED is entered; FAILED defines no
                // transitions of its own.
                actionFinishService(sm);
            }
        },
        /**
         * 待ち状態
         */
        IDLE {
            @Override
            public State getNextState(ServiceStateMachine sm, HelpServiceEvent event, HelpServiceDataHolder dataHolder) {
                State state;

                if (event == HelpServiceEvent.HELP_CALL) {
                    // Help needs both browser permission and help support for the displayed app;
                    // the agreement flag then decides whether guidance comes first. Example: both
                    // present but not agreed gives DISP_GUIDANCE, already agreed goes straight to
                    // INFO_GETTING.
                    if (dataHolder.getUserAuthInfo().isBrowserAuth() && dataHolder.getDispAppInfo().isHelpSupported()){
                        if(dataHolder.isAgree()) {
                            state = INFO_GETTING;
                        } else {
                            state = DISP_GUIDANCE;
                        }
                    } else {
                        /* ブラウザの権限がない場合、ヘルプがサポートされていないアプリの場合は、
                         * ガイダンスにも進めないので、状態は遷移させない。
                         */
                        Buzzer.play(1);
                        // Clears the displayed-app info, and the base method's null keeps the
                        // machine in IDLE after the buzzer.
                        dataHolder.getDispAppInfo().init();
                        state = super.getNextState(sm, event, dataHolder);
                    }
                } else {
                    state = super.getNextState(sm, event, dataHolder);
                }
                return state;
            }

            @Override
            public void entry(ServiceStateMachine sm) {
                // Every arrival in IDLE hides the back key and stops any server check that
                // WAITING_BROWSER_STARTED started, whichever state it came from.
                actionCloseBackKey(sm);
                actionCancelCheckServerConnect(sm);
            }
        },
        /**
         * ガイダンス表示中状態
         */
        DISP_GUIDANCE {
            @Override
            public State getNextState(ServiceStateMachine sm, HelpServiceEvent event, HelpServiceDataHolder dataHolder) {
                State state;

                // A second help press, a cancel or a logout all dismiss the guidance; the alert
                // window itself closes through this state's exit.
                if (event == HelpServiceEvent.HELP_CALL ||
                    event == HelpServiceEvent.CANCEL_GUIDANCE ||
                    event == HelpServiceEvent.LOGOUT) {
                    state = IDLE;
                }  else if (event == HelpServiceEvent.AGREE_GUIDANCE) {
                    // Agreeing moves on to fetching the help info, where INFO_GETTING's entry
                    // starts the timer.
                    state = INFO_GETTING;
                } else {
                    state = super.getNextState(sm, event, dataHolder);
                }
                return state;
            }

            @Override
            public void entry(ServiceStateMachine sm) {
                // Paired with exit, so the alert window is shown only while in this state.
                actionShowAlertWindow(sm);
            }

            @Override
            public void exit(ServiceStateMachine sm) {
                actionCloseAlertWindow(sm);
            }
        },
        /**
         * コンテンツ情報取得待ち状態
         */
        INFO_GETTING {
            @Override
            public State getNextState(ServiceStateMachine sm, HelpServiceEvent event, HelpServiceDataHolder dataHolder) {
                State state;

                if (event == HelpServiceEvent.GOT_HELP_INFO) {
                    // The timer is cancelled first so no timeout event follows; each branch below
                    // then leaves this state.
                    actionCancelTimer(sm);
                    // Example: an app for which the first flag is false and that has no contents
                    // URL gets a buzzer, has its app info cleared and goes back to IDLE.
                    if (!dataHolder.getDispAppInfo().isRicohApp() && dataHolder.getDispAppInfo().getContentsUrl() == null) {
                        /* ヘルプを表示するための情報がないので、ここで抜ける */
                        Log.i(TAG, "isRApp: " + dataHolder.getDispAppInfo().isRicohApp() + ", url=" + dataHolder.getDispAppInfo().getContentsUrl());
                        dataHolder.getDispAppInfo().init();
                        Buzzer.play(1);
                        state = IDLE;
                    } else if (dataHolder.getDispAppInfo().getAppId() == null && dataHolder.getDispAppInfo().getContentsUrl() == null) {
                        /* リコーアプリの場合は、app_idがnullのケースがある。
                         * その場合もヘルプを表示するための情報がないので、ここで抜ける
                         */
                        Log.i(TAG, "app_id: null");
                        // Second dead end: no app id and no contents URL. Any app with a contents
                        // URL passes both checks.
                        dataHolder.getDispAppInfo().init();
                        Buzzer.play(1);
                        state = IDLE;
                    } else {
                        // Entering WAITING_HELP_DISPLAY requests the help launch.
                        state = WAITING_HELP_DISPLAY;
                    }
                } else if (event == HelpServiceEvent.HELP_INFO_GET_TIMEOUT || event == HelpServiceEvent.GOT_HELP_INFO_AND_LEGACY_ERROR) {
                    /* タイムアウト、またはエラー */
                    Buzzer.play(1);
                    // Unlike the GOT_HELP_INFO dead ends, the app info is not cleared on a timeout
                    // or error.
                    state = IDLE;
                } else {
                    // A repeated help press only buzzes; the base method's null keeps the state.
                    if (event == HelpServiceEvent.HELP_CALL) {
                        Buzzer.play(1);
                    }
                    state = super.getNextState(sm, event, dataHolder);
                }
                return state;
            }

            @Override
            public void entry(ServiceStateMachine sm) {
                // The timer starts before the request, so the two-second limit covers the whole
                // request.
                actionStartTimer(sm);
                actionGetHelpInfo(sm);
            }
        },
        /**
         * ヘルプ起動待ち状態
         */
        WAITING_HELP_DISPLAY {
            @Override
            public State getNextState(ServiceStateMachine sm, HelpServiceEvent event, HelpServiceDataHolder dataHolder) {
                State state;

                if (event == HelpServiceEvent.SUCCESS_HELP_BOOT) {
                    // Entering WAITING_BROWSER_STARTED shows the back key, starts the 1600 ms
                    // timer and checks the server connection.
                    state = WAITING_BROWSER_STARTED;
                } else if (event == HelpServiceEvent.FAIL_HELP_BOOT){
                    /* 失敗 */
                    Buzzer.play(1);
                    // A failed launch clears the displayed-app info so the next help press starts
                    // from IDLE's checks.
                    dataHolder.getDispAppInfo().init();
                    state = IDLE;
                } else {
                    if (event == HelpServiceEvent.HELP_CALL) {
                        Buzzer.play(1);
                    }
                    state = super.getNextState(sm, event, dataHolder);
                }
                return state;
            }

            @Override
            public void entry(ServiceStateMachine sm) {
                // Entry asks the service to launch the help; the outcome comes back as
                // SUCCESS_HELP_BOOT or FAIL_HELP_BOOT.
                actionDisplayHelp(sm);
            }
        },
        /**
         * ヘルプ表示中状態
         */
        HELP_DISPLAYED {
            @Override
            public State getNextState(ServiceStateMachine sm, HelpServiceEvent event, HelpServiceDataHolder dataHolder) {
                State state;

                if (event == HelpServiceEvent.HELP_CALL) {
                    if(dataHolder.getUserAuthInfo().isBrowserAuth()){
                        // With the browser in front, a help press closes the help; with another
                        // app in front the help is abandoned, buzzes and goes to IDLE.
                        if(actionGetTopAppPackageName(sm).equals("com.android.browser")) {
                            /* ヘルプ中にヘルプが押された場合はヘルプ終了待ち状態に移行する */
                            state = WAITING_HELP_END;
                        } else {
                            /* ヘルプ以外のアプリが前面に表示されている場合 */
                            Buzzer.play(1);
                            dataHolder.getDispAppInfo().init();
                            state = IDLE;
                        }
                    } else {
                        /* ヘルプ表示中にヘルプが押された時に権限を持ってない場合は待ち状態に戻す */
                        Buzzer.play(1);
                        dataHolder.getDispAppInfo().init();
                        state = IDLE;
                    }
                } else if (event == HelpServiceEvent.LOGOUT) {
                    // Logout and a closed browser both clear the displayed-app info and return to
                    // IDLE.
                    dataHolder.getDispAppInfo().init();
                    state = IDLE;
                } else if (event == HelpServiceEvent.CLOSED_BROWSER) {
                    dataHolder.getDispAppInfo().init();
                    state = IDLE;
                } else {
                    state = super.getNextState(sm, event, dataHolder);
                }
                return state;
            }

            @Override
            public void entry(ServiceStateMachine sm) {
                // Entry rechecks the foreground app, so arriving here with the browser gone,
                // including after FAIL_HELP_END, posts CLOSED_BROWSER.
                actionCheckCurrentDisp(sm);
            }

            // Overrides the base exit with nothing, so leaving this state skips the base debug
            // log.
            @Override
            public void exit(ServiceStateMachine sm) {}
        },
        /**
         * ヘルプ終了待ち状態
         */
        WAITING_HELP_END {
            @Override
            public State getNextState(ServiceStateMachine sm, HelpServiceEvent event, HelpServiceDataHolder dataHolder) {
                State state;

                if (event == HelpServiceEvent.HELP_CALL) {
                    // A help press while closing only buzzes; the state stays.
                    Buzzer.play(1);
                    state = super.getNextState(sm, event, dataHolder);
                } else if (event == HelpServiceEvent.SUCCESS_HELP_END) {
                    dataHolder.getDispAppInfo().init();
                    state = IDLE;
                } else if (event == HelpServiceEvent.FAIL_HELP_END) {
                    Buzzer.play(1);
                    // A failed close returns to HELP_DISPLAYED, whose entry checks the foreground
                    // app again.
                    state = HELP_DISPLAYED;
                } else if (event == HelpServiceEvent.CLOSED_BROWSER) {
                    dataHolder.getDispAppInfo().init();
                    state = IDLE;
                } else {
                    state = super.getNextState(sm, event, dataHolder);
                }
                return state;
            }

            @Override
            public void entry(ServiceStateMachine sm) {
                // Entry asks the service to close the help; the result arrives as SUCCESS_HELP_END
                // or FAIL_HELP_END.
                actionCloseHelp(sm);
            }
        },
        /**
         * ブラウザ起動待ち状態
         */
        WAITING_BROWSER_STARTED {
            @Override
            public State getNextState(ServiceStateMachine sm, HelpServiceEvent event, HelpServiceDataHolder dataHolder) {
                State state;

                if (event == HelpServiceEvent.HELP_CALL) {
                    // A help press while the browser is starting only buzzes; the state stays.
                    Buzzer.play(1);
                    state = super.getNextState(sm, event, dataHolder);
                } else if(event == HelpServiceEvent.BROWSER_STARTED) {
                    // BROWSER_STARTED comes from the timer started in this state's entry, not from
                    // the browser itself.
                    state = HELP_DISPLAYED;
                } else if (event == HelpServiceEvent.LOGOUT) {
                    dataHolder.getDispAppInfo().init();
                    state = IDLE;
                } else {
                    state = super.getNextState(sm, event, dataHolder);
                }
                return state;
            }

            @Override
            public void entry(ServiceStateMachine sm) {
                // The back key appears before the timer starts; IDLE's entry hides it again and
                // stops the server check.
                actionShowBackKey(sm);
                actionStartTimerForBrowserStarted(sm);

                /* サーバーへの接続を確認する */
                actionCheckServerConnect(sm);
            }
        };

        /**
         * 次の状態を取得。
         *
         * 自分の状態でイベントが定義されていない場合は、
         * nullを返す。本メソッドは全ての状態の基底メソッドなので、
         * 状態ごとにオーバーライドしてよい。
         * @return 次の状態。遷移しない場合はnull
         */
        public State getNextState(ServiceStateMachine sm, HelpServiceEvent event, HelpServiceDataHolder dataHolder) {
            // Base rule: null keeps the current state, so any event a state does not name is
            // ignored.
            return null;
        }

        /**
         * エントリ処理。<br>
         * 状態に入るときに呼ばれる（入るときのアクションはここ。本メソッドは全ステータスオーバライド可）
         *
         * @param sm 自分自身
         */
        public void entry(ServiceStateMachine sm) {
             Log.d(TAG, "entry");
        }

        /**
        * エグジット処理。<br>
        * 状態から抜けるときに呼ばれる（抜けるときのアクションはここ。本メソッドは全ステータスオーバライド可）
        *
        * @param sm 自分自身
        */
        public void exit(ServiceStateMachine sm) {
            Log.d(TAG, "exit");
        }

        /**
         * ヘルプ情報取得タイマー起動要求。<br>
         *
         * @param sm 自分自身
         */
        protected void actionStartTimer(ServiceStateMachine sm) {
            // These action helpers only forward to the machine's wrappers, which do nothing when
            // no service is set.
            sm.startTimer();
        }

        /**
         * ヘルプ情報取得タイマー停止要求。<br>
         *
         * @param sm 自分自身
         */
        protected void actionCancelTimer(ServiceStateMachine sm) {
            sm.cancelTimer();
        }

        /**
         * ヘルプ情報取得要求。<br>
         *
         * @param sm 自分自身
         */
        protected void actionGetHelpInfo(ServiceStateMachine sm) {
            sm.getHelpInfo();
        }

        /**
         * ヘルプ表示要求。<br>
         *
         * @param sm 自分自身
         */
        protected void actionDisplayHelp(ServiceStateMachine sm) {
            sm.displayHelp();
        }

        /**
         * ヘルプ終了要求。<br>
         *
         * @param sm 自分自身
         */
        protected void actionCloseHelp(ServiceStateMachine sm) {
            sm.closeHelp();
        }

        /**
         * トップアプリのパッケージ名を取得。<br>
         *
         * @param sm 自分自身
         */
        protected String actionGetTopAppPackageName(ServiceStateMachine sm) {
            return sm.getTopAppPackageName();
        }

        /**
         * ブラウザ起動完了待ちタイマー起動要求
         *
         * @param sm 自分自身
         */
        protected void actionStartTimerForBrowserStarted(ServiceStateMachine sm) {
            sm.startTimerForBrowserStarted();
        }

        /**
         * アラートウィンドウを表示する要求
         *
         * @param sm 自分自身
         */
        protected void actionShowAlertWindow(ServiceStateMachine sm) {
            sm.showAlertWindow();
        }

        /**
         * アラートウィンドウを閉じる要求
         *
         * @param sm 自分自身
         */
        protected void actionCloseAlertWindow(ServiceStateMachine sm) {
            sm.closeAlertWindow();
        }

        /**
         * 戻るボタンを表示要求
         *
         * @param sm 自分自身
         */
        protected void actionShowBackKey(ServiceStateMachine sm) {
            sm.showBackKey();
        }

        /**
         * 戻るボタン非表示要求
         *
         * @param sm 自分自身
         */
        protected void actionCloseBackKey(ServiceStateMachine sm) {
            sm.closeBackKey();
        }

        /**
         * サービス終了要求
         *
         * @param sm 自分自身
         */
        protected void actionFinishService(ServiceStateMachine sm) {
            sm.finishService();
        }

        /**
         * 起動完了時にヘルプボタンの表示状態を更新する要求
         *
         * @param sm 自分自身
         */
        protected void actionUpdateHelpButtonVisibilityOnBootFinished(ServiceStateMachine sm) {
            sm.updateHelpButtonVisibilityOnBootFinished();
        }

        /**
         * Settings2へVisibilityを通知する要求
         *
         * @param sm 自分自身
         */
        protected void actionUpdateSettings2Visibility(ServiceStateMachine sm) {
            sm.updateSettings2Visibility();
        }

        /**
         * 現在表示中の画面のパッケージ名を確認するアクション
         *
         * @param sm 自分自身
         */
        protected void actionCheckCurrentDisp(ServiceStateMachine sm) {
            sm.checkCurrentDisp();
        }

        /**
         * サーバーに接続できるか確認するアクション
         *
         * @param sm 自分自身
         */
        protected void actionCheckServerConnect(ServiceStateMachine sm) {
            sm.checkServerConnect();
        }

        /**
         * サーバへの接続確認を終了させるアクション
         *
         * @param sm 自分自身
         */
        protected void actionCancelCheckServerConnect(ServiceStateMachine sm) {
            sm.cancelCheckServerConnect();
        }

    }
}
