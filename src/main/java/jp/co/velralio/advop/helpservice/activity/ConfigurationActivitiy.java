/*
 * Hosts a preference screen for the usage-guide feature: the activity shows an Up button and
 * places whatever fragment createFragment returns over the content area. The fragment loads the
 * configuration XML, attaches a click handler to the help_agree entry that opens a confirmation
 * dialog, and a change handler to help_func_on that passes the new value to the
 * HelpServiceDataHolder instance (when one exists) and starts or stops HelpService. The dialog's
 * positive button reports back through the target fragment's onActivityResult, which stores
 * help_agree as false, and then clears the agreement flag in the data holder.
 */
package jp.co.velralio.advop.helpservice.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import jp.co.velralio.advop.helpservice.R;
import jp.co.velralio.advop.helpservice.common.Log;
import jp.co.velralio.advop.helpservice.service.HelpService;
import jp.co.velralio.advop.helpservice.service.HelpServiceDataHolder;

/**
 * 使いかた案内アプリ：設定画面Activity.
 */
public class ConfigurationActivitiy extends Activity {

    /** TAG */
    private static final String TAG = "CAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 「戻る」ボタンを表示
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        // Fragmentを生成
        Fragment fragment = createFragment();
        // Using replace keeps a single fragment in the content area; a subclass changes which
        // fragment appears only by overriding createFragment.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    /**
     * Fragment生成.
     * @return
     */
    protected Fragment createFragment() {
        // Overridable hook called from onCreate; ServiceSettingActivity returns its own fragment
        // here.
        return new ConfigurationFragment();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the Up/Home item is handled: it finishes the activity instead of navigating to a
        // parent, and returns true to consume the event, while other items go to the default
        // handling.
        switch (item.getItemId()) { // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * 設定画面用Fragment.
     */
    @SuppressWarnings("PMD.UseUtilityClass")
    public static class ConfigurationFragment extends PreferenceFragment {

        /**
         * 使いかた案内Preference.
         */
        Preference guidancePref;
        /**
         * システム設定Preference.
         */
        Preference funcPref;

        @Override
        public void onCreate(Bundle saveInstanceState) {
            super.onCreate(saveInstanceState);
            // initialize is an overridable hook; a subclass that replaces it loads a different XML
            // and sets up its own subset of preferences, so setupFuncPref runs only in this base
            // version.
            initialize();
        }

        /**
         * Preferenceの初期化.
         */
        protected void initialize() {
            // Preferenceの登録
            addPreferencesFromResource(R.xml.configuration);
            setupGuidancePref();
            setupFuncPref();
        }

        /**
         * 使いかた案内Preferenceの設定.
         */
        protected void setupGuidancePref() {
            // findPreference returns null when the loaded XML has no help_agree key, so this
            // depends on the resource defining it; the subclass adds such an entry in code before
            // calling here.
            guidancePref = findPreference("help_agree");
            // OnClickイベント
            guidancePref
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            showInitializeDialog();
                            return true;
                        }
                    });
        }

        /**
         * システム設定Preferenceの設定.
         */
        protected void setupFuncPref() {
            // As with help_agree, the help_func_on key must exist in the loaded XML or the next
            // call fails.
            funcPref = findPreference("help_func_on");
            // OnChangeイベント
            funcPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The cast assumes a two-state preference whose new value is a Boolean.
                    boolean on = (Boolean) newValue;
                    Log.i(TAG, "ACT func -> " + on);

                    // HelpServiceにon,offを通知
                    HelpServiceDataHolder dh = HelpServiceDataHolder.getInstance();
                    // When no holder instance exists the notification is skipped, but the start or
                    // stop below still runs.
                    if (dh != null) {
                        dh.setHelpOn(on);
                    }

                    if (on) {
                        // Switching on starts HelpService with the start action; switching off
                        // stops it with a plain intent naming the same component.
                        getActivity().startService(
                                new Intent(getActivity()
                                        .getApplicationContext(), HelpService.class)
                                        .setAction("jp.co.velralio.advop.helpservice.start"));
                    } else {
                        getActivity().stopService(
                                new Intent(getActivity()
                                        .getApplicationContext(), HelpService.class));
                    }
                    // Returning true accepts the change so the preference keeps the new value.
                    return true;
                }
            });
        }

        /**
         * 初回ダイアログ表示.
         */
        @SuppressWarnings({ "PMD.UseUtilityClass", "PMD.CommentRequired" })
        void showInitializeDialog() {
            InitDialogFragment dialog = new InitDialogFragment();
            // Request code 100 is handed back to onActivityResult, which ignores it and branches
            // only on resultCode.
            dialog.setTargetFragment(this, 100);
            dialog.show(getFragmentManager(), "dialog");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // resultCode here is the dialog button id passed as which by InitDialogFragment, not
            // an Activity result; only BUTTON_POSITIVE resets agreement, and the negative button
            // never calls back, so cancelling leaves it unchanged.
            switch (resultCode) {
            case DialogInterface.BUTTON_POSITIVE:
                Log.i(TAG, "emmc help_agree :false");
                // The false value is written with commit before the dialog handler goes on to
                // clear the holder's agreement flag.
                guidancePref.getSharedPreferences().edit()
                        .putBoolean("help_agree", false)
                        .commit();
                break;
            default:
                break;
            }
        }

        /**
         * 初期化ダイアログ.
         */
        public static class InitDialogFragment extends DialogFragment {

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                //ダイアログを構築
                builder.setMessage(R.string.txid_hlp_dialog_redisplay_setting);
                //設定するボタン
                builder.setPositiveButton(R.string.txid_hlp_b_setting_done,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i(TAG, "ACT sharedp duide_on -> true");
                                // The intent carries only this dialog's arguments, if any were
                                // set; showInitializeDialog sets none, so it reaches the target
                                // empty.
                                Intent intent = new Intent();
                                //値を渡す
                                if (getArguments() != null) {
                                    intent.putExtras(getArguments());
                                }
                                //親のFragmentのonActivityResult
                                getTargetFragment().onActivityResult(getTargetRequestCode(), which, intent);
                                // HelpServiceに同意状態を通知
                                HelpServiceDataHolder dh = HelpServiceDataHolder.getInstance();
                                if (dh != null) {
                                    dh.setAgree(false);
                                }
                            }
                        });
                //キャンセルボタン
                builder.setNegativeButton(R.string.txid_hlp_b_setting_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                // The negative button's listener is empty, so that button only closes the dialog.
                return builder.create();
            }
        }
    }
}
