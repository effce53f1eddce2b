/*
 * Tracks which registered app is in the foreground and broadcasts the help button state to match
 * it. Callers report events through setHelpButton. Resume and pause events update the single
 * mStartedPackage slot. updateHelpButton then picks visible or gray_down from that slot and the
 * flags in HelpServiceDataHolder. Each state leaves as one broadcast from
 * sendChangeVisibleHelpButton.
 */
package jp.co.velralio.advop.helpservice.service;

import android.content.Intent;

import jp.co.velralio.advop.helpservice.common.AppRegister;
import jp.co.velralio.advop.helpservice.common.Log;

public class HelpButtonManager {

	public static final String TAG = "HBM";

	/**
	 * Broadcast action sent by sendChangeVisibleHelpButton; the three PARAM_VALUE_ strings are the
	 * values of its state extra.
	 */
	public static final String ACTION_CHANGE_VISIBLE_HELP_BUTTON = "jp.co.velralio.advop.banner.SHOW_HELP_BUTTON";
	public static final String PARAM_VALUE_VISIBLE = "visible";
	public static final String PARAM_VALUE_GRAYDOWN = "gray_down";
	public static final String PARAM_VALUE_INVISIBLE = "invisible";
	private static final String KEY_PACKAGE_NAME = "package_name";
	private static final String KEY_STATE = "state";

	HelpServiceDataHolder mDataHolder = null;
	AppRegister mAppRegister = null;
	RequestManager mSSDKClient = null;

	/**
	 * Holds one registered package or null, so a resume of a second registered app replaces the
	 * first.
	 */
	private String mStartedPackage;
	private static final String PACKAGENAME_LEGACY = "jp.co.velralio.advop.legacy";
	
	private HelpService mService;

	Object mLock = new Object();
	public HelpButtonManager(HelpService service, HelpServiceDataHolder dataHolder, AppRegister appRegister, RequestManager requestManager) {
		super();
		mService = service;
		mStartedPackage = null;
		mDataHolder = dataHolder;
		mAppRegister = appRegister;
		mSSDKClient = requestManager;
	}

	public void setHelpButton(ButtonEvent event, String packageName) {
		Log.i(TAG, "setHelpButton() event: " + event);
		// The refresh runs whatever addStartedPackageList returns, so a repeated resume of the
		// same app resends the current state.
		if (event == ButtonEvent.APP_RESUME) {
			// 登録されているアプリが起動された
			addStartedPackageList(packageName);
			updateHelpButton();
		} else if (event == ButtonEvent.APP_PAUSE) {
			// 登録されているアプリが終了された
			if (removeStartedPackageList(packageName)) {
				// removeStartedPackageList returns true in every case, so any pause recomputes the
				// state, even a pause of an app that was not the started one.
				updateHelpButton();
			}
		} else if (event == ButtonEvent.LEGACY_IN_NOT_ERROR) {
			// 旧コピーアプリがエラーなく起動された
			Log.i(TAG, packageName);
			if (PACKAGENAME_LEGACY.equals(packageName)) {
				if (mDataHolder.getUserAuthInfo().isBrowserAuth()) {
					// Visible is sent only while the legacy app is also the started package. For
					// example, after a pause of the legacy app has cleared the slot, this event
					// only logs.
					if (mStartedPackage != null && mStartedPackage.equals(packageName)) {
						sendChangeVisibleHelpButton(PARAM_VALUE_VISIBLE);
					} else {
						Log.i(TAG, "mStartedPackage not " + packageName);
						Log.i(TAG, "mStartedPackage " + mStartedPackage);
					}
				}
			}
		} else if (event == ButtonEvent.UPDATE) {
			// 機種対応外、機能OFF以外の条件変更が発生した場合に更新する
			updateHelpButton();
		} else if (event == ButtonEvent.NO_FUNC) {
			// 機能OFFの為、ボタン表示OFF
			mStartedPackage = null;
			// With the slot cleared, a later update that passes the flag checks finds no started
			// app and grays the button down.
			sendChangeVisibleHelpButton(PARAM_VALUE_INVISIBLE);
		} else if (event == ButtonEvent.BUTTON_VISIBLE_FOR_BOOT_COMPLETED) {
			// 端末起動完了　ボタン表示ON
			sendChangeVisibleHelpButton(PARAM_VALUE_VISIBLE);
		} else {
			Log.e(TAG, "invalid param");
		}
	}

	/**
	 * Returns true only when a non-null, registered package differs from the current one and is
	 * stored; null and unregistered names leave the slot as it is.
	 */
	private boolean addStartedPackageList(String packageName) {
		boolean ret = false;
		if (packageName != null) {
			synchronized (mLock) {
				// 対応しているパッケージ名か判定
				if (mAppRegister.checkIsRegistedPackage(packageName)) {
					// 既に設定値と同じ場合は何もしない
					if (mStartedPackage != null && mStartedPackage.equals(packageName)) {
						ret = false;
					} else {
						mStartedPackage = packageName;
						Log.i(TAG, "mStartedPackage = " + packageName);
						ret = true;
					}
				} else {
					Log.i(TAG, "not supported packageName");
				}
			}
		}
		return ret;
	}
	
	/**
	 * Clears the slot only when the names match. With the legacy app started, a pause of another
	 * app leaves the legacy app in place.
	 */
	private boolean removeStartedPackageList(String packageName) {
		// mStartedPackageに登録されていないアプリのPAUSEも全て受けつけなければならない

		if (mStartedPackage != null && mStartedPackage.equals(packageName)) {
			mStartedPackage = null;
			Log.i(TAG, "mStartedPackage = " + mStartedPackage);
		} else {
			Log.i(TAG, "mStartedPackage = " + mStartedPackage + " not " + packageName);
		}
		return true;
	}
	
	/**
	 * Sends nothing unless SP and help are both on and the machine is CORRESPONDENCE, so the
	 * holder's default of UNKNOWN sends nothing.
	 */
	private void updateHelpButton() {
		
		// ヘルプ機能ON、企画対応時のみボタン表示処理
		if (mDataHolder.isSpOn() && mDataHolder.isHelpOn() && (mDataHolder.getMachineCorrespondence() == HelpServiceDataHolder.MachineCorrespondence.CORRESPONDENCE)) {
			// ヘルプ機能ON、企画対応
			synchronized (mLock) {
				Log.d(TAG, "mStartedPackage: " + mStartedPackage + ", isBrowserAuth: " + mDataHolder.getUserAuthInfo().isBrowserAuth());
				// With a started app and browser auth, a non-legacy package gets visible, and a
				// null slot or auth false gives gray_down. For the legacy package the service is
				// asked for help info instead, and the LEGACY_IN_NOT_ERROR branch sends visible.
				if (mStartedPackage != null && mDataHolder.getUserAuthInfo().isBrowserAuth()) {
					if (mStartedPackage.equals(PACKAGENAME_LEGACY)) {
						mService.sendHelpInfoAsk();
					} else {
						sendChangeVisibleHelpButton(PARAM_VALUE_VISIBLE);
					}
				} else {
					sendChangeVisibleHelpButton(PARAM_VALUE_GRAYDOWN);
				}
			}
		} else {
			// ヘルプ機能OFFもしくは企画外
			//何もしない
			Log.i(TAG, "no send showhelpbutton ");
		}
	}

	void sendChangeVisibleHelpButton(String state) {
		Log.i(TAG, "sendChangeVisibleHelpButton(" + state + ")");
		Intent intent = new Intent(ACTION_CHANGE_VISIBLE_HELP_BUTTON);
		intent.putExtra(KEY_PACKAGE_NAME, mService.getApplicationContext().getPackageName());
		intent.putExtra(KEY_STATE, state);
		mService.getApplicationContext().sendBroadcast(intent);
	}

	enum ButtonEvent {
		APP_RESUME, // 登録されているアプリに復帰した
		APP_PAUSE, // 登録されているアプリが終了された
		LEGACY_IN_NOT_ERROR, // 旧コピーアプリがエラーなく起動された
		UPDATE, // 更新処理
		BUTTON_VISIBLE_FOR_BOOT_COMPLETED, // 起動完了後のボタン表示
		NO_FUNC // 機能OFFの場合
	}

}
