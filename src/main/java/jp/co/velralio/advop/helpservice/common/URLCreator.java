package jp.co.velralio.advop.helpservice.common;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.helpservice.service.HelpServiceDataHolder;

/**
 * Builds help-site addresses from the machine and display-app data held in HelpServiceDataHolder.
 * createURL returns the display app's stored contents URL when one is set, and otherwise builds an
 * https URL on KEY_DOMAIN. createContentInfoPath always builds a relative path starting with
 * "/smart". Both derive region, brand, model and serial number the same way and append each
 * non-null value as a "/key/value" segment in a fixed order, so a null value simply drops its
 * segment.
 */
public class URLCreator {
	/**
	 * ヘルプサイトドメイン
	 */
	public static final String KEY_DOMAIN = "helpsite.example";
	/**
	 * スキーム
	 */
	private static final String SCHEME = "https";
	/**
	 * 言語キー
	 */
	private static final String KEY_LANG = "lang";
	/**
	 * 地域キー
	 */
	private static final String KEY_REGION = "region";
	/**
	 * ブランドキー
	 */
	private static final String KEY_BRAND = "brand";
	/**
	 * モデルキー
	 */
	private static final String KEY_MODEL = "model";
	/**
	 * シリアル番号キー
	 */
	private static final String KEY_SN = "sn";
	/**
	 * アプリIDキー
	 */
	private static final String KEY_APP = "APP";
	/**
	 * KWキー
	 */
	private static final String KEY_KW = "kw";
	/**
	 * エラーコードキー
	 */
	private static final String KEY_ERR = "ERR";
	/**
	 * 対象機種番号キー
	 */
	private static final String KEY_SMART = "smart";
	/**
	 * 言語の変換マップ
	 */
	private static final Map<String,String> DISP_LANG_CONV_MAP = new HashMap<String,String>(){
	{
		put("", "ja");
		put("", "en-GB");
		put("", "en-US");
		put("", "fr");
		put("", "de");
		put("", "it");
		put("", "es");
		put("", "nl");
		put("", "no");
		put("", "da");
		put("", "sv");
		put("", "pl");
		put("", "pt");
		put("", "hu");
		put("", "cs");
		put("", "fi");
		put("", "zh-CN");
		put("", "zh-TW");
		put("", "th");
		put("", "ru");
		put("", "iw");
		put("", "ar");
		put("", "el");
		put("", "ko");
		put("", "ct");
		put("", "tr");
		put("", "br");
		put("", "af");
		put("", "am");
		put("", "be");
		put("", "bg");
		put("", "es-US");
		put("", "et");
		put("", "fa");
		put("", "hi");
		put("", "hr");
		put("", "in");
		put("", "lt");
		put("", "lv");
		put("", "ms");
		put("", "rm");
		put("", "ro");
		put("", "sk");
		put("", "sl");
		put("", "sr");
		put("", "sw");
		put("", "tl");
		put("", "uk");
		put("", "vi");
		put("", "zu");
	}
	};
	/**
	 * 地域の変換マップ
	 */
	private static final Map<String,String> DEST_CONV_MAP = new HashMap<String,String>(){
	{
		// A destination missing from this map yields a null region, which leaves out the region
		// segment.
		put("japan", "jp");
		put("north_america", "na");
		put("europe", "eu");
		put("asia", "as");
		put("korea", "kr");
		put("taiwan", "tw");
		put("china", "cn");
	}
	};

	/**
	 * URL文字列作成
	 * @return: URL文字列
	 */
	public static String createURL(HelpServiceDataHolder dataHolder, String dispLang){
		// The display language is used as passed, with no conversion.
		String lang 	= dispLang;
		String region 	= null;
		String brand 	= null;
		String model 	= null;
		String sn 		= null;
		String app 		= null;
		String kw 		= null;
		String err 		= null;
		String contentsUrl 	= null;

		// A null machine info is tolerated, but dispAppInfo is dereferenced without a check, so
		// getDispAppInfo must not return null.
		HelpServiceDataHolder.MachineInfo macInfo = dataHolder.getMachineInfo();
		HelpServiceDataHolder.DispAppInfo dispAppInfo = dataHolder.getDispAppInfo();

		app 			= dispAppInfo.getAppId();
		kw 				= dispAppInfo.getHelpKeyWord();
		err 			= dispAppInfo.getErrorId();
		contentsUrl 	= dispAppInfo.getContentsUrl();

		// 本体情報がある場合
		if (macInfo != null){
			region 	= DEST_CONV_MAP.get(macInfo.getDestination());
			brand 	= macInfo.getVender();
			if(macInfo.getModel() != null) {
				// Spaces become underscores so the model fits in one path segment, e.g. "AB 12"
				// gives "AB_12".
				model 	= macInfo.getModel().replace(" ", "_");
			}
			sn 		= macInfo.getSerialNumber();
		}

		// A stored contents URL is returned as it stands, and the language and machine values
		// computed above are then ignored.
		if(contentsUrl == null) {
			//必要な情報を元にURL生成
			StringBuilder buff = new StringBuilder();
			buff.append(SCHEME);
			buff.append("://");
			buff.append(KEY_DOMAIN);

			if (lang != null) {
				buff.append("/" + KEY_LANG + "/" + lang);
			}
			if (region != null) {
				buff.append("/" + KEY_REGION + "/" + region);
			}
			if (brand != null) {
				buff.append("/" + KEY_BRAND + "/" + brand);
			}
			if (model != null) {
				buff.append("/" + KEY_MODEL + "/" + model);
			}
			if (sn != null) {
				buff.append("/" + KEY_SN + "/" + sn);
			}
			// The app ID, keyword and error segments appear only in this URL, after the machine
			// segments.
			if (app != null) {
				buff.append("/" + KEY_APP + "/" + app);
			}
			if (kw != null) {
				buff.append("/" + KEY_KW + "/" + kw);
			}
			if (err != null) {
				buff.append("/" + KEY_ERR + "/" + err);
			}
			contentsUrl = buff.toString();
		}
		return contentsUrl;
	}

	/**
	 * コンテンツ情報URL作成
	 * @return: URL文字列
	 */
	public static String createContentInfoPath(HelpServiceDataHolder dataHolder, String dispLang){
		String lang = dispLang;
		String region 	= null;
		String brand 	= null;
		String model 	= null;
		String sn 		= null;

		HelpServiceDataHolder.MachineInfo macInfo = dataHolder.getMachineInfo();
		// 本体情報がある場合
		if (macInfo != null){
			// Same derivation as in createURL, so both addresses describe the machine identically.
			region 	= DEST_CONV_MAP.get(macInfo.getDestination());
			brand 	= macInfo.getVender();
			if(macInfo.getModel() != null) {
				model 	= macInfo.getModel().replace(" ", "_");
			}
			sn 		= macInfo.getSerialNumber();
		}

		//必要な情報を元にURL生成
		StringBuilder buff = new StringBuilder();
		// With every value null the result is just "/smart".
		buff.append("/");
		buff.append(KEY_SMART);
		if (lang != null) {
			buff.append("/" + KEY_LANG + "/" + lang);
		}
		if (region != null) {
			buff.append("/" + KEY_REGION + "/" + region);
		}
		if (brand != null) {
			buff.append("/" + KEY_BRAND + "/" + brand);
		}
		if (model != null) {
			buff.append("/" + KEY_MODEL + "/" + model);
		}
		if (sn != null) {
			buff.append("/" + KEY_SN + "/" + sn);
		}
		return buff.toString();
	}
}
