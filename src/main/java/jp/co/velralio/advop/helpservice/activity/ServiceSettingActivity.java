/*
 * Variant of the settings screen whose fragment loads a different preference XML and builds two
 * entries in code: a non-persisted switch whose shown state comes from
 * HelpServiceApplication.checkSpFromFile, and a help_agree entry that reuses the base click
 * handler and confirmation dialog. Changing the switch notifies the data holder, writes the file,
 * then starts HelpService or, when switched off, hides the Settings2 item before stopping it.
 * Because initialize is overridden, the base help_func_on preference is never set up here.
 */
package jp.co.velralio.advop.helpservice.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;

import jp.co.velralio.advop.helpservice.R;
import jp.co.velralio.advop.helpservice.application.HelpServiceApplication;
import jp.co.velralio.advop.helpservice.common.Log;
import jp.co.velralio.advop.helpservice.service.HelpService;
import jp.co.velralio.advop.helpservice.service.HelpServiceDataHolder;
import jp.co.velralio.advop.helpservice.service.Settings2Manager;

/**
 * 一般ユーザのみ使用する設定画面Activity.
 */
public class ServiceSettingActivity extends ConfigurationActivitiy {
    /** TAG */
    private static final String TAG = "SSAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Fragment生成.
     * @return
     */
    @Override
    protected Fragment createFragment() {
        // Called from the inherited onCreate, so this fragment takes the place of
        // ConfigurationFragment.
        return new SpConfigurationFragment();
    }

    /**
     * 設定画面用Fragment.
     */
    @SuppressWarnings("PMD.UseUtilityClass")
    public static class SpConfigurationFragment extends ConfigurationFragment {
        /**
         * SP/PPPPreference.
         */
        SwitchPreference SpPref;

        @Override
        public void onCreate(Bundle saveInstanceState) {
            super.onCreate(saveInstanceState);
        }

        @Override
        protected void initialize() {
            // Preferenceの登録
            addPreferencesFromResource(R.xml.servicesettintg);
            // The switch is added before the guidance entry, so it is listed above it.
            setupSpPref();
            setupGuidancePref();
        }

        /**
         * SP/PPP Preferenceの設定.
         */
        protected void setupSpPref() {
            //ファイルの有無チェック
            Boolean res = HelpServiceApplication.checkSpFromFile();
            SpPref = new SwitchPreference(getActivity().getApplicationContext());
            // Since the switch is not persisted, the value read from the file sets what it shows
            // each time the fragment is built, and setSpToFile below keeps that file in step.
            SpPref.setDefaultValue(res); //true/false
            SpPref.setTitle(R.string.txid_hlp_b_help_func);
            SpPref.setPersistent(false); //値を保存しない
            getPreferenceScreen().addPreference(SpPref);
            // OnChangeイベント
            SpPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The cast assumes the switch delivers a Boolean new value.
                    boolean on = (Boolean) newValue;
                    Log.i(TAG, "ACT sp -> " + on);

                    // HelpServiceにon,offを通知
                    HelpServiceDataHolder dh = HelpServiceDataHolder.getInstance();
                    if (dh != null) {
                        dh.setSp(on);
                    }
                    //ファイルへon,offを書き込む
                    HelpServiceApplication.setSpToFile(on);
                    if (on) {
                        getActivity().startService(
                                new Intent(getActivity()
                                        .getApplicationContext(), HelpService.class)
                                        .setAction("jp.co.velralio.advop.helpservice.start"));
                    } else {
                        // The settings item is hidden before the service stops; switching back on
                        // does not restore its visibility here.
                        changeInvisibleSettings2Item();
                        getActivity().stopService(
                                new Intent(getActivity()
                                        .getApplicationContext(), HelpService.class));
                    }
                    return true;
                }
            });
        }

        @Override
        protected void setupGuidancePref() {
            //使いかた案内Preferenceの登録
            guidancePref = new Preference(getActivity().getApplicationContext());
            guidancePref.setTitle(R.string.txid_hlp_b_guidance_setting);
            // The key must be help_agree: the base setup finds the entry by that key and the base
            // onActivityResult writes that key to its SharedPreferences.
            guidancePref.setKey("help_agree");
            guidancePref.setPersistent(true);
            getPreferenceScreen().addPreference(guidancePref);
            // Must run after addPreference, because the base method looks the entry up on the
            // screen by key before attaching the click listener.
            super.setupGuidancePref();
        }

        /**
         * ユーザ機能無効時に設定アイコンを非表示にする.
         */
        private void changeInvisibleSettings2Item() {
            Log.i(TAG, "settings2 -> invisible");
            Settings2Manager setManager = new Settings2Manager(getActivity().getApplicationContext());
            // Passing false hides the Settings2 item.
            setManager.changeSettings2Visibility(false);
        }
    }
}
