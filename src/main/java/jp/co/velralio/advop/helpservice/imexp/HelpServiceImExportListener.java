/*
 * Answers the import/export coordinator's callbacks for the help service module and hands the
 * actual transfer work to the nested Executor service. Export sizing counts the UP item (help
 * on/off) only for user-target requests on all or resource items while SP is on and the machine
 * correspondence is CORRESPONDENCE, and counts the SP item only for service-target requests on all
 * or nonresource items. Export and import requests start Executor with intent extras, and Executor
 * rebuilds its items through the same predicates, so the items it yields match what was announced.
 * UpItem and SpItem read flags from the HelpServiceDataHolder singleton, and on import they write
 * back both there and to persistent storage.
 */
package jp.co.velralio.advop.helpservice.imexp;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.InputStream;
import java.io.OutputStream;

import jp.co.velralio.advop.helpservice.R;
import jp.co.velralio.advop.helpservice.application.HelpServiceApplication;
import jp.co.velralio.advop.helpservice.common.Log;
import jp.co.velralio.advop.helpservice.service.HelpServiceDataHolder;

/**
 * ヘルプ連携制御用ImportExportListenerクラス.<br>
 */
public class HelpServiceImExportListener implements
		ImExportListener {

	// List: ヘルプON/OFFと、その他のSP

	/** UP領域の項目数. */
	private static final int ITEM_UP_COUNT = 1;

	/** SP領域の項目数. */
	private static final int ITEM_SP_COUNT = 1;

	/**
	 * Shared by the outer class and the nested Executor items, so all their log lines carry one
	 * tag.
	 */
	private static final String TAG = "HSImExLnr";

	/**
	 * Used as the Context that starts Executor on every export and import request.
	 */
	private final Application mApplication;

	/**
	 * コンストラクタ.<br>
	 * @param _app アプリケーション
	 */
	public HelpServiceImExportListener(Application _app) {
		mApplication = _app;
	}

	@Override
	public DefinitionResponse onReceiveDefinitionRequest() {
		// No definition response comes from this module.
		return null;
	}

	@Override
	public ExportableResponse onReceiveExportableRequest(
			ImExportTarget _target, boolean _isNeedSecret,
			boolean _isNeedUnique, ImExportItem _item) {
		Log.i(TAG, "Receive exportable request:" + _target + "," + _item);
		// The mId, ready and numItems fields set here are what ImExportManager.Receiver copies
		// into the broadcast's result extras.
		ExportableResponse res = new ExportableResponse();
		res.mId = ModuleID.HELP_SERVICE;
		res.ready = true;

		// Example: target USER with item ALL, SP on and CORRESPONDENCE gives 0 + 1 = 1 from the UP
		// check; target SERVICE with item NONRESOURCE gives 1 from the SP check; target USER with
		// item NONRESOURCE gives 0.
		int count = 0;
		if (isUpExportTarget(_target.getIntValue(), _item.getIntValue())) {
			count += ITEM_UP_COUNT;
		}
		if (isSpExportTarget(_target.getIntValue(), _item.getIntValue())) {
			count += ITEM_SP_COUNT;
		}
		res.numItems = count;

		return res;
	}

	@Override
	public ExportResponse onReceiveExportRequest(ImExportTarget _target,
			boolean _isNeedSecret, boolean _isNeedUnique, ImExportItem _item) {
		Log.i(TAG, "Receive export request:" + _target + "," + _item);
		ExportResponse res = new ExportResponse();
		res.mId = ModuleID.HELP_SERVICE;
		res.ready = true;

		// Same count as onReceiveExportableRequest, so the total confirmed here matches the
		// pre-confirm answer as long as the holder's SP and correspondence state have not changed
		// in between.
		int count = 0;
		if (isUpExportTarget(_target.getIntValue(), _item.getIntValue())) {
			count += ITEM_UP_COUNT;
		}
		if (isSpExportTarget(_target.getIntValue(), _item.getIntValue())) {
			count += ITEM_SP_COUNT;
		}
		res.numItems = count;

		// The extras carry the method constant and the raw int values of the export target and
		// item, which Executor's item lookups compare against.
		if (res.ready) {
			Intent it = new Intent(mApplication, Executor.class);
			it.putExtra("method", ImExportService.EXPORT);
			it.putExtra("exportTarget", _target.getIntValue());
			it.putExtra("target", _item.getIntValue());
			mApplication.startService(it);
		}

		return res;
	}

	@Override
	public void onReceiveExportFinished() {
	}

	@Override
	public ImportableResponse onReceiveImportableRequest(boolean _isNeedSecret,
			boolean _isNeedUnique, ImExportItem _item) {
		// Import readiness is reported as true for any item, and numItems is not set here.
		Log.i(TAG, "Receive Importable request:" + _item);
		ImportableResponse res = new ImportableResponse();
		res.mId = ModuleID.HELP_SERVICE;
		res.ready = true;
		return res;
	}

	@Override
	public void onReceiveImportRequest(String _filePath, boolean _isNeedSecret,
			boolean _isNeedUnique, ImExportItem _item) {
		Log.i(TAG, "Receive Import request:" + _item);
		// Unlike export, the folder path is passed instead of an export target, because the import
		// predicates look only at the item.
		Intent it = new Intent(mApplication, Executor.class);
		it.putExtra("method", ImExportService.IMPORT);
		it.putExtra("filePath", _filePath);
		it.putExtra("target", _item.getIntValue());
		mApplication.startService(it);
	}

	@Override
	public void onReceiveImportFinished() {
	}

	/**
	 * Reads the singleton's state at call time, so the same request can yield different answers
	 * before and after the SP or correspondence values change.
	 */
	private static boolean isUpExportTarget(int _exportTarget, int _target) {
		if (_exportTarget == ImExportTarget.USER.getIntValue()
				&& (_target == ImExportItem.ALL.getIntValue()
						|| _target == ImExportItem.RESOURCE.getIntValue())) {
			HelpServiceDataHolder.MachineCorrespondence cp = HelpServiceDataHolder.getInstance()
					.getMachineCorrespondence();
			boolean sp = HelpServiceDataHolder.getInstance().isSpOn();
			Log.i(TAG, "isUpExportTarget:" + cp + ", sp:" + sp);
			if (sp && cp == HelpServiceDataHolder.MachineCorrespondence.CORRESPONDENCE) {
				Log.i(TAG, "isUpExportTarget true");
				return true;
			}
		}
		Log.i(TAG, "isUpExportTarget false");
		return false;
	}

	/**
	 * Depends only on the request parameters, never on stored state.
	 */
	private static boolean isSpExportTarget(int _exportTarget, int _target) {
		if (_exportTarget == ImExportTarget.SERVICE.getIntValue()
				&& (_target == ImExportItem.ALL.getIntValue()
						|| _target == ImExportItem.NONRESOURCE.getIntValue())) {
			Log.i(TAG, "isSpExportTarget true");
			return true;
		} else {
			Log.i(TAG, "isSpExportTarget false");
			return false;
		}
	}

	/**
	 * Import accepts the UP item for ALL or RESOURCE without the SP and correspondence checks that
	 * export applies.
	 */
	private static boolean isUpImportTarget(int _target) {
		if (_target == ImExportItem.ALL.getIntValue()
				|| _target == ImExportItem.RESOURCE.getIntValue()) {
			Log.i(TAG, "isUpImportTarget: true");
			return true;
		} else {
			Log.i(TAG, "isUpImportTarget: false");
			return false;
		}
	}

	private static boolean isSpImportTarget(int _target) {
		if (_target == ImExportItem.ALL.getIntValue()
				|| _target == ImExportItem.NONRESOURCE.getIntValue()) {
			Log.i(TAG, "isSpImportTarget: true");
			return true;
		} else {
			Log.i(TAG, "isSpImportTarget: false");
			return false;

		}
	}

	/**
	 * ImEx実行Service.<br>
	 */
	public static final class Executor extends ImExportService {

		/** 項目1をUP、項目2をSPにして、それぞれUP、SPの項目ごとの対応表に合わせて動作させる. */
		private static final int ID_UP = 0;
		/**
		 * Ids 0 and 1 are the only ids the lookups below recognise, matching the item count of 2
		 * from getItemCount.
		 */
		private static final int ID_SP = ID_UP + 1;

		/**
		 * コンストラクタ.<br>
		 */
		public Executor() {
			super("HelpServiceImExportListener#Executor");
		}

		@Override
		protected ModuleID getModuleId() {
			return ModuleID.HELP_SERVICE;
		}

		@Override
		protected int getItemCount() {
			// Always 1 + 1 = 2, whatever the request; ids excluded by the request come back as
			// null from getExportItem.
			return ITEM_UP_COUNT + ITEM_SP_COUNT;
		}

		@Override
		protected String getPreferenceSetting() {
			// Values pass through each item's getValue and setValue instead, so this path only
			// logs an error.
			Log.e(TAG,
					"illegal call method HelpServiceImExportListener#getPreferenceSetting");
			return "";
		}

		@Override
		protected void setPreferenceSetting(String data) {
			Log.e(TAG,
					"illegal call method HelpServiceImExportListener#setPreferenceSetting");
			return;
		}

		@Override
		protected ItemList getExportItem(int itemid) {
			// Null for an unknown id or a rejected predicate; for example USER with ALL while SP
			// is off yields null for both id 0 and id 1.
			ItemList item = null;
			if (itemid == ID_UP) {
				if (isUpExportTarget(mExportTarget, mTarget)) {
					item = new UpItem(itemid);
				}
			} else if (itemid == ID_SP) {
				if (isSpExportTarget(mExportTarget, mTarget)) {
					item = new SpItem(itemid);
				}
			}

			return item;
		}

		@Override
		protected ItemList getImportItem(int itemid) {
			ItemList item = null;
			// Uses the import predicates, which check only the item, not the export target.
			if (itemid == ID_UP) {
				if (isUpImportTarget(mTarget)) {
					item = new UpItem(itemid);
				}
			} else if (itemid == ID_SP) {
				if (isSpImportTarget(mTarget)) {
					item = new SpItem(itemid);
				}
			}

			return item;
		}

		@Override
		protected boolean isValidateImportItemId(int itemid) {
			// Holds under exactly the same conditions as getImportItem returning a non-null item.
			return (itemid == ID_UP && isUpImportTarget(mTarget))
					|| (itemid == ID_SP && isSpImportTarget(mTarget));
		}

		/**
		 * UPの項目.<br>
		 */
		public class UpItem extends ItemList {
			/**
			 * コンストラクタ.<br>
			 * @param id 項目番号
			 */
			public UpItem(Integer id) {
				// getString resolves the label through the enclosing service, and both item types
				// use the same label resource.
				super(
						id,
						TXT,
						getString(R.string.txid_hlp_b_help_func)); // ヘルプ連携
			}

			@Override
			protected String getValue(ImExportService exec) {
				// Exported as the text "true" or "false".
				return Boolean.toString(HelpServiceDataHolder.getInstance()
						.isHelpOn());
			}

			@Override
			protected boolean writeData(ImExportService exec, OutputStream out) {
				// This item moves as text, so the stream path logs an error and reports failure.
				Log.e(TAG, "illegal call UpItem#writeDate()");
				return false;
			}

			@Override
			protected boolean setValue(ImExportService exec, String value) {
				Log.i(TAG, "up setValue: " + value);
				// Only exact lowercase "true" or "false" is accepted; a value such as "TRUE"
				// changes nothing and returns false.
				if ("true".equals(value)) {
					// The holder is updated first, then help_func_on is stored in the default
					// shared preferences with apply(), which writes asynchronously.
					HelpServiceDataHolder.getInstance().setHelpOn(true);
					/* SharePreference */
					SharedPreferences sharedpref = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = sharedpref.edit();
					editor.putBoolean("help_func_on", true);
					editor.apply();
				} else if ("false".equals(value)) {
					HelpServiceDataHolder.getInstance().setHelpOn(false);
					SharedPreferences sharedpref = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = sharedpref.edit();
					editor.putBoolean("help_func_on", false);
					editor.apply();
				} else {
					Log.e(TAG, "illegal value UpItem#setValue() : " + value);
					return false;
				}
				return true;
			}

			@Override
			protected boolean readData(ImExportService exec, InputStream in) {
				Log.e(TAG, "illegal call UpItem#readData()");
				return false;
			}

		}

		/**
		 * SPの項目.<br>
		 */
		public class SpItem extends ItemList {
			/**
			 * コンストラクタ.<br>
			 * @param id 項目番号
			 */
			public SpItem(Integer id) {
				super(
						id,
						TXT,
						getString(R.string.txid_hlp_b_help_func)); // ヘルプ連携
			}

			@Override
			protected String getValue(ImExportService exec) {
				// Exports the SP flag, which also gates whether the UP item is exported.
				return Boolean.toString(HelpServiceDataHolder.getInstance()
						.isSpOn());
			}

			@Override
			protected boolean writeData(ImExportService exec, OutputStream out) {
				Log.e(TAG, "illegal call SpItem#writeDate()");
				return false;
			}

			@Override
			protected boolean setValue(ImExportService exec, String value) {

				Log.i(TAG, "sp setValue: " + value);
				if ("true".equals(value)) {
					// The holder and the file copy are both updated, so later exports see the new
					// SP state through isUpExportTarget.
					HelpServiceDataHolder.getInstance().setSp(true);
					HelpServiceApplication.setSpToFile(true);
				} else if ("false".equals(value)) {
					HelpServiceDataHolder.getInstance().setSp(false);
					HelpServiceApplication.setSpToFile(false);
				} else {
					Log.e(TAG, "illegal value SpItem#setValue() : " + value);
					return false;
				}
				return true;
			}

			@Override
			protected boolean readData(ImExportService exec, InputStream in) {
				Log.e(TAG, "illegal call SpItem#readData()");
				return false;
			}

		}
	}
}
