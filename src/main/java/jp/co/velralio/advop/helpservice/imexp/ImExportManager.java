/*
 * Bridges the import/export coordinator's broadcast intents to a single static ImExportListener,
 * and sends this module's replies back as broadcasts. Receiver dispatches on the intent action:
 * the pre-confirm and confirm handlers append the listener's answer to the broadcast's result
 * extras, the import handler forwards the file path, and the end notice forwards completion by
 * kind. The static send methods broadcast an exported item, an import completion and an
 * import-request reply. setEventListener must be called before broadcasts arrive, since Receiver
 * drops every intent while the listener is null.
 */
package jp.co.velralio.advop.helpservice.imexp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import jp.co.velralio.advop.helpservice.common.Log;

/**
 * ヘルプ連携制御用ImportExportクラス.<br>
 */
public class ImExportManager {

	private static final String TAG = "ImExMgr";

	/** リソース取得 Actionキー. */
	private static final String IMPEXP_GET_RESOURCE =
			"jp.co.velralio.advop.impexpservice.controllerneed.IMPEXP_GET_RESOURCE";

	/** 転送前確認 Actionキー. */
	private static final String EXPORT_PRE_COMFIRM =
			"jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_PRE_COMFIRM";

	/** 転送開始 Actionキー. */
	private static final String EXPORT_COMFIRM =
			"jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_COMFIRM";

	/** 復帰前確認 Actionキー. */
	private static final String IMPORT_PRE_COMFIRM =
			"jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_PRE_COMFIRM";

	/** 復帰開始 Actionキー. */
	private static final String IMPORT_ITEM =
			"jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_ITEM";

	/** 復帰要求応答  Actionキー. */
	private static final String IMPORT_ITEM_RES =
			"jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_ITEM_RES";

	/** 復帰完了  Actionキー. */
	private static final String IMPORT_RETURN =
			"jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_RETURN";

	/** 転送・復帰完了  Actionキー. */
	private static final String NOTIFY_END =
			"jp.co.velralio.advop.impexpservice.controllerneed.NOTIFY_END";

	/** 転送項目送信  Actionキー. */
	private static final String EXPORT_ITEM =
			"jp.co.velralio.advop.impexpservice.controllerneed.EXPORT_ITEM";



	// received key
	/** 処理種別  Key. */
	public static final String KEY_ACTION_KIND = "actionKind";
	/** 言語　key. */
	public static final String KEY_LANG = "lang";


	/** 転送先固有情報の転送可否   Key. */
	public static final String KEY_IS_NEED_SERCRET_INFO = "isNeedSercretInfo";
	/** 展開先固有情報の展開可否   Key. */
	public static final String KEY_IS_NEED_UNIQUE_INFO = "isNeedUniqueInfo";
	/** 転送要求元  Key. */
	public static final String KEY_EXPORT_TARGET = "exportTarget";
	/** 転送項目　　Key. */
	public static final String KEY_TARGET = "target";
	/** 電子ファイル格納フォルダのパス   Key. */
	public static final String KEY_FILE_PATH = "filePath";

	// returned key

	/** 応答アプリIDリスト    Key. */
	public static final String KEY_M_ID_LIST = "mIdList";
	/** 転送可否応答   Key. */
	public static final String KEY_CAN_EXPORT = "canExport";
	/** タイムアウト秒数　　Key. */
	public static final String KEY_LIMIT_SECONDS = "limitSeconds";
	/** 転送全体件数    Key. */
	public static final String KEY_TOTAL_NUM = "totalNum";
	/** 応答アプリID   Key. */
	public static final String KEY_M_ID = "mId";
	/** 成功件数      Key. */
	public static final String KEY_SUCCESS_COUNT = "successCount";
	/** 結果出力フルパス   Key. */
	public static final String KEY_RESULT_FILE_PATH = "resultFilePath";


	/** Listener. */
	private static ImExportListener mEventListener = null;

	/**
	 * コンストラクタ.<br>
	 */
	public ImExportManager() {
	}

	/**
	 * Setter.<br>
	 * @param listener リスナ
	 */
	public static void setEventListener(ImExportListener listener) {
		// Held in a static field, so every Receiver instance uses the listener set last, and
		// setting null stops all handling.
		mEventListener = listener;
	}

	/**
	 * エクスポート項目送信.<br>
	 * @param context コンテキスト
	 * @param mId アプリID
	 * @param exportFileName 送信電子ファイル格納フォルダのフルパス名
	 * @param resultFileName 結果出力先のフルパス名
	 */
	public static void sendExportItem(Context context, ImExportListener.ModuleID mId,
			String exportFileName, String resultFileName) {

		// Carries the module id as its string value, together with the folder and result-file
		// paths.
		Intent sendIntent = new Intent(EXPORT_ITEM);
		sendIntent.putExtra(KEY_M_ID, mId.getStringValue());
		sendIntent.putExtra(KEY_FILE_PATH, exportFileName);
		sendIntent.putExtra(KEY_RESULT_FILE_PATH, resultFileName);

		context.sendBroadcast(sendIntent);
		Log.i(TAG, sendIntent.toString());
		Log.i(TAG, "extras: " + sendIntent.getExtras());
	}

	/**
	 * Import完了送信.<br>
	 * @param context コンテキスト
	 * @param mId アプリID
	 * @param resultFileName 結果出力先のフルパス名
	 * @param successCount 成功件数
	 */
	public static void sendImportResponse(Context context, ImExportListener.ModuleID mId,
			String resultFileName, int successCount) {

		// Reports the import outcome as the module id, the result file path and the success count.
		Intent sendIntent = new Intent(IMPORT_RETURN);
		sendIntent.putExtra(KEY_M_ID, mId.getStringValue());
		sendIntent.putExtra(KEY_RESULT_FILE_PATH, resultFileName);
		sendIntent.putExtra(KEY_SUCCESS_COUNT, successCount);

		context.sendBroadcast(sendIntent);
		Log.i(TAG, sendIntent.toString());
		Log.i(TAG, "extras: " + sendIntent.getExtras());
	}

	/**
	 * Import応答送信.<br>
	 * @param _context コンテキスト
	 * @param _mId アプリID
	 * @param _limitSeconds タイムアウト秒数
	 * @param _totalNum 件数
	 */
	public static void sendImportRequestRes(Context _context, ImExportListener.ModuleID _mId,
			int _limitSeconds, int _totalNum) {
		// Here the module id is put under KEY_M_ID_LIST as one string, while Receiver's handlers
		// put a string list under that key.
		Intent it = new Intent(IMPORT_ITEM_RES);
		it.putExtra(KEY_M_ID_LIST, _mId.getStringValue());
		it.putExtra(KEY_LIMIT_SECONDS, _limitSeconds);
		it.putExtra(KEY_TOTAL_NUM, _totalNum);
		_context.sendBroadcast(it);
		Log.i(TAG, it.toString());
		Log.i(TAG, "extras: " + it.getExtras());
	}

	/**
	 * 転送・復帰通知Receiver.<br>
	 */
	public static final class Receiver extends BroadcastReceiver {

		/**
		 * The Android system creates BroadcastReceiver subclasses through a public no-argument
		 * constructor.
		 */
		public Receiver() {
		}

		/**
		 * Bundleにキーに対して特定の文字列を追記する.<br>
		 * @param _key キー
		 * @param _value 文字列
		 */
		private void addResultString(String _key, String _value) {
			// getResultExtras(false) returns null when no result extras exist yet; reusing an
			// existing bundle and list keeps entries placed by earlier receivers, so a list
			// holding one id grows to two.
			Bundle bundle = getResultExtras(false);
			if (bundle == null) {
				bundle = new Bundle();
			}
			ArrayList<String> values = bundle.getStringArrayList(_key);
			if (values == null) {
				values = new ArrayList<String>();
			}
			values.add(_value);
			bundle.putStringArrayList(_key, values);
			setResultExtras(bundle);
		}

		/**
		 * Bundleにキーに対して特定の値を追記する.<br>
		 * @param _key キー
		 * @param _value 値
		 */
		private void addResultInteger(String _key, Integer _value) {
			// Same append rule as addResultString, for integer lists.
			Bundle bundle = getResultExtras(false);
			if (bundle == null) {
				bundle = new Bundle();
			}
			ArrayList<Integer> values = bundle.getIntegerArrayList(_key);
			if (values == null) {
				values = new ArrayList<Integer>();
			}
			values.add(_value);
			bundle.putIntegerArrayList(_key, values);
			setResultExtras(bundle);
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			Log.i(TAG, "onReceive:" + intent.getAction());

			// Without a listener, nothing is answered and no result extras are added.
			if (mEventListener == null) {
				Log.e(TAG, "EventListener is null.");
				return;
			}

			// extraを取得
			Bundle bundle = intent.getExtras();
			// A broadcast with no extras is dropped for every action, including NOTIFY_END.
			if (bundle == null) {
				Log.e(TAG, "extras is null. : " + intent.getAction());
				return;
			}

			String action = intent.getAction();
			// This action is recognised and deliberately ignored; unlisted actions fall through
			// all branches and are ignored too.
			if (IMPEXP_GET_RESOURCE.equals(action)) {
				// このActionでは何もしない.
			} else if (EXPORT_PRE_COMFIRM.equals(action)) {
				doExportPreConfirm(bundle);

			} else if (EXPORT_COMFIRM.equals(action)) {
				doExportConfirm(bundle);

			} else if (IMPORT_PRE_COMFIRM.equals(action)) {
				doImportPreConfirm(bundle);

			} else if (IMPORT_ITEM.equals(action)) {
				doImportItem(bundle);

			} else if (NOTIFY_END.equals(action)) {
				doNotifyEnd(bundle);

			}

		}

		/**
		 * 転送前確認.<br>
		 * @param bundle Bundle
		 */
		private void doExportPreConfirm(Bundle bundle) {

			// (1)転送前確認
			ImExportListener.ExportableResponse res = mEventListener.onReceiveExportableRequest(
					ImExportListener.ImExportTarget.valueOf(bundle.getInt(KEY_EXPORT_TARGET)),
					bundle.getBoolean(KEY_IS_NEED_SERCRET_INFO),
					bundle.getBoolean(KEY_IS_NEED_UNIQUE_INFO),
					ImExportListener.ImExportItem.valueOf(bundle.getInt(KEY_TARGET)));

			// bundle.getInt yields 0 for a missing key before valueOf converts it; a null response
			// leaves the result extras untouched.
			if (res != null) {
				if (res.mId == null) {
					// A response without a module id is thrown out of onReceive rather than
					// skipped.
					throw new NullPointerException("mId is null.");
				}

				// The id, can-export flag (1 or 0) and total are appended in the same call, so
				// each sits at the same index in its list.
				addResultString(KEY_M_ID_LIST, res.mId.getStringValue());
				addResultInteger(KEY_CAN_EXPORT, (res.ready ? 1 : 0));
				addResultInteger(KEY_TOTAL_NUM, res.numItems);

				Log.i(TAG, res.toString());
				Log.i(TAG, "result: " + getResultExtras(false));
			}
		}

		/**
		 * 転送開始通知.<br>
		 * @param bundle Bundle
		 */
		private void doExportConfirm(Bundle bundle) {
			ImExportListener.ExportResponse res = mEventListener.onReceiveExportRequest(
					ImExportListener.ImExportTarget.valueOf(bundle.getInt(KEY_EXPORT_TARGET)),
					bundle.getBoolean(KEY_IS_NEED_SERCRET_INFO),
					bundle.getBoolean(KEY_IS_NEED_UNIQUE_INFO),
					ImExportListener.ImExportItem.valueOf(bundle.getInt(KEY_TARGET)));

			if (res != null) {
				if (res.mId == null) {
					throw new NullPointerException("mId is null.");
				}

				addResultString(KEY_M_ID_LIST, res.mId.getStringValue());
				// Confirm reports the total and a time limit, but no can-export flag.
				addResultInteger(KEY_TOTAL_NUM, res.numItems);
				addResultInteger(KEY_LIMIT_SECONDS, 0); // タイマー不要

				Log.i(TAG, res.toString());
				Log.i(TAG, "result: " + getResultExtras(false));
			}
		}

		/**
		 * 復帰用事前確認通知.<br>
		 * @param bundle Bundle
		 */
		private void doImportPreConfirm(Bundle bundle) {
			ImExportListener.ImportableResponse res = mEventListener.onReceiveImportableRequest(
					bundle.getBoolean(KEY_IS_NEED_SERCRET_INFO),
					bundle.getBoolean(KEY_IS_NEED_UNIQUE_INFO),
					ImExportListener.ImExportItem.valueOf(bundle.getInt(KEY_TARGET)));

			if (res != null) {
				if (res.mId == null) {
					throw new NullPointerException("mId is null.");
				}

				// Import readiness is reported under the same can-export key as export, with no
				// total.
				addResultString(KEY_M_ID_LIST, res.mId.getStringValue());
				addResultInteger(KEY_CAN_EXPORT, (res.ready ? 1 : 0));

				Log.i(TAG, res.toString());
				Log.i(TAG, "result: " + getResultExtras(false));
			}

		}

		/**
		 * 復帰通知.<br>
		 * @param bundle Bundle
		 */
		private void doImportItem(Bundle bundle) {
			// Nothing is written to the result extras; the listener only receives the path, flags
			// and item.
			mEventListener.onReceiveImportRequest(bundle
					.getString(KEY_FILE_PATH),
					bundle.getBoolean(KEY_IS_NEED_SERCRET_INFO),
					bundle.getBoolean(KEY_IS_NEED_UNIQUE_INFO),
					ImExportListener.ImExportItem.valueOf(bundle.getInt(KEY_TARGET)));
		}

		/**
		 * 転送・復帰のOnComplete通知.<br>
		 * @param bundle Bundle
		 */
		private void doNotifyEnd(Bundle bundle) {
			// Kind 1 means import and kind 2 means export; any other value, including 0 from a
			// missing key, is ignored.
			switch (bundle.getInt(KEY_ACTION_KIND)) {
			case 1: // 復帰
				mEventListener.onReceiveImportFinished();
				break;

			case 2: // 転送
				mEventListener.onReceiveExportFinished();
				break;

			default:
				break;
			}
		}

	}

}
