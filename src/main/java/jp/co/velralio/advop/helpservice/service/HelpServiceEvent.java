package jp.co.velralio.advop.helpservice.service;

/**
 * Events driving the help service, from help calls and boot results to login and guidance-screen
 * outcomes.
 */
public enum HelpServiceEvent {
	HELP_CALL,					// ヘルプ呼び出しイベント
	BOOT_FINISH,				// コピーの起動Intentを受信
	BOOT_FAILED,				// コピーの起動失敗完了通知を受信
	HELP_INFO_GET_TIMEOUT,		// ヘルプ情報取得処理タイムアウト
	GOT_HELP_INFO,				// ヘルプ情報取得
	GOT_HELP_INFO_AND_LEGACY_ERROR, // LegacyError時にヘルプ情報取得
	SUCCESS_HELP_BOOT,			// ヘルプ画面表示成功
	FAIL_HELP_BOOT,				// ヘルプ画面表示失敗
	SUCCESS_HELP_END,			// ヘルプ画面終了成功
	FAIL_HELP_END,				// ヘルプ画面終了失敗
	BROWSER_AUTH,				// ログイン状態
	BROWSER_DISAUTH,			// ログアウト状態
	LOGOUT,						// ログアウトイベント
	CLOSED_BROWSER,				// ブラウザ終了通知
	BROWSER_STARTED,			// ブラウザ開始通知
	AGREE_GUIDANCE,				// 使用許諾確認画面:同意するボタン
	CANCEL_GUIDANCE;			// 使用許諾確認画面:キャンセルボタン
}
