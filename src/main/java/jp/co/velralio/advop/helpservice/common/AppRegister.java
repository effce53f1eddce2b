package jp.co.velralio.advop.helpservice.common;

import java.util.List;

import jp.co.velralio.advop.helpservice.service.HelpServiceDataHolder;

/**
 * @class Helpサービス 
 * @brief アプリ情報(Helpボタンのタグ情報)を管理する。
 */
public class AppRegister {
	public static final String TAG = "AppReg";
	/**
	 * リコーアプリ登録
	 */
	private static final String[] RICOH_PACKAGE = { "jp.co.velralio.", "com.android.launcher",
			"com.android.settings", "com.android.inputmethod.latin" };
	/**
	 * 事前登録アプリ
	 */
	private static final String[] PRE_REGIST_PACKAGE = { "jp.co.velralio.advop.settingsroot",
			"jp.co.velralio.advop.settings2",
			"com.android.launcher",
			"com.android.settings",
			"com.android.inputmethod.latin" };
	/**
	 * 除外アプリ
	 */
	private static final String[] IGNORE_PACKAGE = {  "com.android.browser"
	                                                , };

	/**
	 * 本体データ保持クラス
	 */
	HelpServiceDataHolder mDataHolder = null;

	/**
	 * コンストラクタ
	 * @param dataHolder
	 */
	public AppRegister(HelpServiceDataHolder dataHolder) {
		mDataHolder = dataHolder;

		// Pre-registered packages are added on every construction, without the duplicate check
		// that registApp does.
		for (String regPackage : PRE_REGIST_PACKAGE) {
			mDataHolder.addTargetApp(regPackage);
		}

	}

	/**
	 * アプリ情報を追加する。 重複は追加しない。
	 * @param packageName
	 *            ：パッケージ名
	 */
	public void registApp(String packageName) {
		Log.d(TAG, "registApp: " + packageName);
		// Packages in IGNORE_PACKAGE are never registered, even when asked for explicitly.
		for (String igPackage : IGNORE_PACKAGE) {
			if(igPackage.equals(packageName)) {
				return;
			}
		}

		// The target list does not reject duplicates by itself, so membership is checked before
		// adding.
		if (!mDataHolder.getTargetApp().contains(packageName)) {
			mDataHolder.addTargetApp(packageName);
		}
	}
	/**
	 * アプリ情報を削除する
	 * @param packageName
	 *            ：パッケージ名
	 */
	public void deleteApp(String packageName) {
		Log.d(TAG, "deleteApp");
		if (mDataHolder.getTargetApp().contains(packageName)) {
			mDataHolder.getTargetApp().remove(packageName);
		}
	}

	/**
	 * @brief	アプリ情報が登録されているかチェックする。
	 * @param	packageName ：パッケージ名
	 * @return 登録されていればtrue, されていなければfalse
	 */
	public boolean checkIsRegistedPackage(String packageName) {
		List<String> appList = mDataHolder.getTargetApp();
		return appList.contains(packageName);
	}

	/**
	 * 切り替え先のアプリが自社（リコー）アプリかどうか判別して
	 * 表示アプリ情報に設定する
	 *
	 * @param word
	 *            アプリのパッケージ名。
	 */
	public static void setIsRicohApp(HelpServiceDataHolder dataHolder, String word) {
		// With a null holder or word the existing flag is left unchanged rather than reset to
		// false.
		if (dataHolder == null) {
			return;
		}
		if (word == null) {
			return;
		}

		boolean isContained = false;

		for (String ri : RICOH_PACKAGE) {
			// This is a substring match, not a prefix match: any name containing "jp.co.velralio."
			// anywhere, or "com.android.settings" inside a longer name, counts as a Ricoh app.
			if (word.contains(ri)) {
				isContained = true;
				dataHolder.getDispAppInfo().setRicohApp(true);
				break;
			}
		}

		if (isContained == false) {
			dataHolder.getDispAppInfo().setRicohApp(false);
		}
	}
}
