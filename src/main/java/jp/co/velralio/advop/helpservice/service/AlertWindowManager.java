/*
 * Shows a system-alert overlay dialog for HelpService: either a terms-of-service consent dialog or
 * a server-connection error dialog. Showing and removing go through a four-state machine driven by
 * procEvent. Showing first broadcasts an overlay register request and adds the view only after
 * ALLOW_DISPLAY arrives; removal broadcasts an unregister request. The window manager and dialog
 * view are shared by the states, the show and close methods and the button listeners, and null
 * values mean no dialog is on screen. Buttons either call HelpService to agree or disagree, or
 * feed an event back into procEvent.
 */
package jp.co.velralio.advop.helpservice.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.co.velralio.advop.helpservice.R;
import jp.co.velralio.advop.helpservice.common.Buzzer;
import jp.co.velralio.advop.helpservice.common.Log;

/**
 * アラートウィンドウの表示制御を行うマネージャークラス
 */
public class AlertWindowManager {

	public static final String TAG = "AWM";

	/**
	 * Serialises procEvent so that each transition's exit, state change and entry run as one step;
	 * the show and close methods do not take it themselves.
	 */
	private final Object mLock = new Object();

	/**
	 * Both are non-null only while the dialog is added. closeAlertWindow resets them, so the next
	 * show inflates a fresh view.
	 */
	WindowManager wm = null;
	View dialogView = null;

	private HelpService mService = null;
	private HelpServiceDataHolder mDataHolder = null;

	private Button continueButton;
	private Button cancelButton;

	/**
	 * Chooses which dialog showAlertWindow builds. A change made while a dialog is shown has no
	 * effect until that window is closed.
	 */
	private TYPE alertType;

	enum TYPE {
		TERMS_OF_SERVICE,
		CANNOT_CONNECT_SERVER,
	}

	/**
	 * コンストラクタ
	 *
	 * @param _service
	 *            ヘルプサービス
	 * @param _dataHolder
	 *            ヘルプサービスデータ保持クラス
	 */
	public AlertWindowManager(HelpService _service, HelpServiceDataHolder _dataHolder) {
		mService = _service;
		mDataHolder = _dataHolder;
		alertType = TYPE.TERMS_OF_SERVICE;
	}

	public void setAlertType(TYPE _alertType) {
		alertType = _alertType;
	}

	/**
	 * 処理イベントを受領する
	 *
	 * @param event
	 */
	public void procEvent(OverlayEvent event) {
		synchronized (mLock) {
			Log.d(TAG, "AWState:" + mState + ", event: " + event);
			// 次の状態を取得し、次の状態が戻り値として返されたときのみ状態遷移
			AlertWindowState state = mState.getNextState(this, event, mDataHolder);
			// getNextState may already have sent broadcasts or closed the window before this
			// point. A null result means the event is ignored in this state, for example
			// SHOW_ALERT while DISPLAYED.
			if (state != null) {
				// exit runs while mState still holds the old state, and entry runs after the
				// switch. This way DELETE_REQUESTING closes its window before NOT_DISPLAY begins.
				Log.d(TAG, "AWState: " + mState + " -> " + state);
				// 退出処理
				mState.exit(this);
				// 状態変更
				mState = state;
				// 開始処理
				mState.entry(this);
			}
		}
	}

	private AlertWindowState mState = AlertWindowState.NOT_DISPLAY;

	/**
	 * アラートウィンドウの状態定義。状態遷移とその動作を定義する
	 */
	enum AlertWindowState {
		/**
		 * Only SHOW_ALERT leaves the idle state; any other event here keeps it.
		 */
		NOT_DISPLAY {
			public AlertWindowState getNextState(AlertWindowManager awManager, OverlayEvent event, HelpServiceDataHolder dataHolder) {
				AlertWindowState retState;
				if (event == OverlayEvent.SHOW_ALERT) {
					retState = REQUESTING;
				}else {
					retState = super.getNextState(awManager, event, dataHolder);
				}
				return retState;
			}
		},
		/**
		 * entry broadcasts the register request, and the view is added only once ALLOW_DISPLAY
		 * arrives. Either delete event unregisters and returns to idle without touching the
		 * window, which has not been added yet.
		 */
		REQUESTING {
			@Override
			public void entry(AlertWindowManager awManager) {
				awManager.requestOverlayRegister();
			}

			@Override
			public AlertWindowState getNextState(AlertWindowManager awManager, OverlayEvent event, HelpServiceDataHolder dataHolder) {
				AlertWindowState retState;
				if (event == OverlayEvent.ALLOW_DISPLAY) {
					retState = DISPLAYED;
				}else
				if (event == OverlayEvent.DELETE_ALERT) {
					awManager.requestOverlayUnRegister();
					retState = NOT_DISPLAY;
					// 表示前なのでダイアログは閉じない
				}else
				if (event == OverlayEvent.DELETE_ALERT_FOR_END_HELP) {
					awManager.requestOverlayUnRegister();
					retState = NOT_DISPLAY;
					// 表示前なのでダイアログは閉じない
				}else {
					retState = super.getNextState(awManager, event, dataHolder);
				}
				return retState;
			}

		},
		/**
		 * Both delete events unregister, but only DELETE_ALERT closes the window at once;
		 * DELETE_ALERT_FOR_END_HELP keeps it shown in DELETE_REQUESTING. Trace: SHOW_ALERT,
		 * ALLOW_DISPLAY, DELETE_ALERT goes from NOT_DISPLAY to REQUESTING to DISPLAYED to
		 * NOT_DISPLAY, doing register, show, unregister and close in that order.
		 */
		DISPLAYED {
			@Override
			public void entry(AlertWindowManager awManager) {
				awManager.showAlertWindow();
			}

			@Override
			public AlertWindowState getNextState(AlertWindowManager awManager, OverlayEvent event, HelpServiceDataHolder dataHolder) {
				AlertWindowState retState;
				if (event == OverlayEvent.DELETE_ALERT_FOR_END_HELP) {
					awManager.requestOverlayUnRegister();
					retState = DELETE_REQUESTING;
				}else
				if (event == OverlayEvent.DELETE_ALERT) {
					awManager.requestOverlayUnRegister();
					awManager.closeAlertWindow();
					retState = NOT_DISPLAY;
					//表示中なので、ダイアログは閉じる
				}else {
					retState = super.getNextState(awManager, event, dataHolder);
				}
				return retState;
			}
		},
		/**
		 * Waits for the DELETE_ALERT that follows an end-help unregister. The window stays on
		 * screen until then and is closed by exit on the way to NOT_DISPLAY.
		 */
		DELETE_REQUESTING {
			@Override
            public void exit(AlertWindowManager awManager) {
				// 状態を抜けるときにダイアログを消す
				awManager.closeAlertWindow();
			}

			@Override
			public AlertWindowState getNextState(AlertWindowManager awManager, OverlayEvent event, HelpServiceDataHolder dataHolder) {
				AlertWindowState retState;
				if (event == OverlayEvent.DELETE_ALERT) {
					retState = NOT_DISPLAY;
				}else {
					retState = super.getNextState(awManager, event, dataHolder);
				}
				return retState;
			}
		};

		/**
		 * 状態に入る際の処理。個々の状態において実装する
		 *
		 * @param awManager
		 *            オーバーレイマネージャー
		 */
		public void entry(AlertWindowManager awManager) {
		}

		/**
		 * 状態から抜ける際の処理。個々の状態において実装する
		 *
		 * @param awManager
		 *            オーバーレイマネージャー
		 */
		public void exit(AlertWindowManager awManager) {
		}

		/**
		 * 状態毎のイベントに応じた次の状態を返す。 状態クラスのデフォルトでは無処理とするため、 個々の状態において必要に応じてオーバーライドする
		 *
		 * @param awManager
		 *            オーバーレイマネージャー
		 * @param event
		 *            イベント
		 * @param dataHolder
		 *            ヘルプサービスデータ保持クラス
		 * @return 次の状態。nullを返した場合は現状態を維持する
		 */
		public AlertWindowState getNextState(AlertWindowManager awManager, OverlayEvent event, HelpServiceDataHolder dataHolder) {
			// The default for every state is to keep the current state.
			return null;
		}
	};

	enum OverlayEvent {
		/*アラート表示要求*/
		SHOW_ALERT,
		/*ヘルプサービス停止にてアラートを削除するイベント*/
		DELETE_ALERT_FOR_END_HELP,
		/*オーバーレイ表示許可*/
		ALLOW_DISPLAY,
		/*アラート削除*/
		DELETE_ALERT,

	}

	/**
	 * アラートウィンドウの表示イベントを発行する（オーバーレイ表示要求イベント)
	 */
	public void requestOverlayRegister() {
		Log.d(TAG, "overlayRegist");
		// OverlayHandlingReceiver filters its show and delete notices on this same ID.
		Intent intent = new Intent(ACTION_OVERLAY_REGISTER);
		intent.putExtra(KEY_ID, VALUE_OF_ID);
		intent.putExtra(KEY_DISPLAY_LEVEL, VALUE_OF_DISPLAY_LEVEL);
		mService.getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * オーバーレイ削除を行うイベントを発行する（オーバーレイ削除要求イベント)
	 */
	public void requestOverlayUnRegister() {
		Log.d(TAG, "overlayUnRegist");
		Intent intent = new Intent(ACTION_OVERLAY_UNREGISTER);
		intent.putExtra(KEY_ID, VALUE_OF_ID);
		mService.getApplicationContext().sendBroadcast(intent);
	}

	private static final String KEY_ID = "ID";
	private static final String VALUE_OF_ID = "jp.co.velralio.advop.helpservice.internetAlert";

	private static final String ACTION_OVERLAY_REGISTER = "jp.co.velralio.advop.monitorservice.OVERLAY_REGISTER";
	private static final String ACTION_OVERLAY_UNREGISTER = "jp.co.velralio.advop.monitorservice.OVERLAY_UNREGISTER";

	private static final String KEY_DISPLAY_LEVEL = "DISPLAY_LEVEL";
	private static final int VALUE_OF_DISPLAY_LEVEL = 0x00000019;

	/**
	 * アラートウィンドウを表示する
	 */
	public void showAlertWindow() {
		Log.i(TAG, "showAlert");
		// TYPE_SYSTEM_ALERT places the dialog over other apps. With NOT_TOUCH_MODAL and
		// NOT_FOCUSABLE, touches outside the dialog reach the windows behind it, and the dialog
		// does not take input focus.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					// レイアウトの外領域の操作可
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					// Viewにフォーカスが当たらない
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
					PixelFormat.TRANSLUCENT);

		// A non-null wm means a dialog is already added, so a second show request is ignored
		// instead of adding another view.
		if (wm == null) {
			wm = (WindowManager) mService.getSystemService(Context.WINDOW_SERVICE);
			if (alertType == TYPE.TERMS_OF_SERVICE) {
				showTermsOfServiceAlert();
			} else if (alertType == TYPE.CANNOT_CONNECT_SERVER) {
				// Only the error dialog plays a buzzer when it is shown.
				Buzzer.play(1);
				showCannotConnectServerAlert();
			} else {
				Log.w(TAG, "invalid alertType: " + alertType);
				mService.disagreeGuidance(); // あり得ないけど進めておく。
				return;
			}
			wm.addView(dialogView, params);
		} else {
			Log.i(TAG, "already show alart window");
			// アラート表示済み
		}
	}

	private void showTermsOfServiceAlert() {
		LayoutInflater inflater = LayoutInflater.from(mService);
		// Inflated and wired only when no view exists. Because closeAlertWindow nulls the view,
		// each show after a close starts again from the holder's agree flag.
		if (dialogView == null) {
			dialogView = inflater.inflate(R.layout.smartapp_dialog_blue, null);

			// button processing
			continueButton = dialogView.findViewById(R.id.blue_dialog_button3);
			// 「同意する」ボタンは最初は選択不可
			setViewEnable(continueButton, false);
			// Reads the check box when pressed. The holder's agree flag is set on every press, but
			// the preference is written only when the box is checked, and agreeGuidance is called
			// either way.
			continueButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Buzzer.play(0);
							ImageView checkbox = dialogView.findViewById(R.id.check_box);
							mDataHolder.setAgree(checkbox.isSelected());
							Log.i(TAG, "guideOn => " + !checkbox.isSelected());
							if (checkbox.isSelected()){
								mService.setAgreementToSharedPreferences(true);
							}
							mService.agreeGuidance();
						}
					});

			cancelButton = dialogView.findViewById(R.id.blue_dialog_button1);
			cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Buzzer.play(0);
							mService.disagreeGuidance();
						}
					});

			// チェックボックス初期処理
			final RelativeLayout cbLayout = dialogView.findViewById(R.id.dialog_check_button);
			final ImageView cbImageView = dialogView.findViewById(R.id.check_box);
			// The checkbox, and with it the continue button, starts in the holder's saved agree state.
			if (mDataHolder.isAgree() == false){
				cbLayout.setSelected(false);
				cbImageView.setSelected(false);
			} else {
				cbLayout.setSelected(true);
				cbImageView.setSelected(true);
				setViewEnable(continueButton, true);
			}

			// Each press flips the layout's selected state and sets the continue button to match.
			// For example, going from unselected to selected enables the button at full opacity.
			cbLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Buzzer.play(0);
							cbLayout.setSelected(!cbLayout.isSelected());
							if (cbLayout.isSelected() == true) {
								setViewEnable(continueButton, true);
							} else {
								setViewEnable(continueButton, false);
							}
						}
					});
		}
	}

	private void showCannotConnectServerAlert() {
		LayoutInflater inflater = LayoutInflater.from(mService);
		if (dialogView == null) {
			dialogView = inflater.inflate(R.layout.smartapp_dialog_blue_network_error, null);

			// button processing
			continueButton = dialogView.findViewById(R.id.blue_dialog_button3);
			// The error dialog's button is usable at once. From DISPLAYED, pressing it unregisters
			// the overlay and moves to DELETE_REQUESTING, with the dialog still shown.
			setViewEnable(continueButton, true);
			continueButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Buzzer.play(0);
							procEvent(OverlayEvent.DELETE_ALERT_FOR_END_HELP);
						}
					});
		}
	}

	/**
	 * アラートウィンドウを閉じる
	 */
	public void closeAlertWindow() {
		Log.i(TAG, "closeAlert");
		// Does nothing when no dialog has been added.
		if (wm != null) {
			wm.removeView(dialogView);
			wm = null;
			dialogView = null;
		}
	}

	/**
	 * Disabled views are dimmed to 0.3 opacity and enabled ones restored to 1.0, in addition to
	 * setting the enabled flag.
	 */
	private void setViewEnable(View view, boolean enable) {
		float alpha;
		if (enable) {
			alpha = 1.0f;
		} else {
			alpha = 0.3f;
		}
		// A zero-length animation from an alpha value to that same value, with fill-after set,
		// keeps that opacity on the view after the animation ends.
		AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
		animation.setDuration(0);
		animation.setFillBefore(false);
		animation.setFillAfter(true);
		view.startAnimation(animation);

		view.setEnabled(enable);
	}
}
