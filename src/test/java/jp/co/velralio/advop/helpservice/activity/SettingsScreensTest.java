/*
 * Drives the help settings screens in Robolectric as a user would, tapping list rows and dialog
 * buttons. Each test then checks the stored preference, the HelpServiceDataHolder flag, the SP
 * file, and the service start or stop requests the system recorded. Every test builds a new Panel
 * to reach the application, its preferences and the broadcasts the app sent.
 */
package jp.co.velralio.advop.helpservice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.co.velralio.advop.helpservice.Panel;
import jp.co.velralio.advop.helpservice.application.HelpServiceApplication;
import jp.co.velralio.advop.helpservice.service.HelpService;
import jp.co.velralio.advop.helpservice.service.HelpServiceDataHolder;
import jp.co.velralio.advop.helpservice.service.Settings2Manager;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private Panel panel;
    private ShadowApplication system;
    private SharedPreferences prefs;
    private HelpServiceDataHolder holder = HelpServiceDataHolder.getInstance();

    @Before
    public void setUp() {
        panel = new Panel();
        system = shadowOf(panel.app);
        prefs = PreferenceManager.getDefaultSharedPreferences(panel.app);
    }

    /**
     * Opens the activity, runs pending main-looper work so the fragment is attached, and returns
     * the PreferenceFragment placed in android.R.id.content.
     */
    private PreferenceFragment open(Class<? extends ConfigurationActivitiy> type) {
        ConfigurationActivitiy activity = Robolectric.setupActivity(type);
        ShadowLooper.idleMainLooper();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the entry at the position, as the user does on the screen's list. */
    private void tap(PreferenceFragment fragment, int position) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        // performItemClick on the preference list drives the same click path as a touch. The
        // looper is then idled so listeners and posted work finish before the asserts.
        list.performItemClick(null, position, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void helpSwitchIsSavedAndStartsOrStopsTheService() {
        PreferenceFragment fragment = open(ConfigurationActivitiy.class);
        SwitchPreference help = (SwitchPreference) fragment.findPreference("help_func_on");
        // The switch starts on, so the first tap turns help off and the second turns it back on.
        assertTrue(help.isChecked());

        tap(fragment, 0);
        assertFalse(prefs.getBoolean("help_func_on", true));
        assertFalse(holder.isHelpOn());
        // getNextStoppedService pops the recorded stop request, showing that turning help off
        // stops HelpService.
        assertEquals(HelpService.class.getName(), system.getNextStoppedService().getComponent().getClassName());

        tap(fragment, 0);
        assertTrue(prefs.getBoolean("help_func_on", false));
        assertTrue(holder.isHelpOn());
        // Turning help on requests the service by its start action.
        assertEquals(HelpService.ACTION_START_HELPSERVICE, system.getNextStartedService().getAction());
    }

    @Test
    public void redisplayDialogOkClearsTheAgreement() {
        // The agreement is set in both preferences and the holder, so the test can see the OK
        // button clear each of them.
        prefs.edit().putBoolean("help_agree", true).commit();
        holder.setAgree(true);
        PreferenceFragment fragment = open(ConfigurationActivitiy.class);

        // Row 1 opens an AlertDialog, which ShadowDialog returns as the latest dialog shown.
        tap(fragment, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(prefs.getBoolean("help_agree", true));
        assertFalse(holder.isAgree());
    }

    @Test
    public void redisplayDialogCancelChangesNothing() {
        prefs.edit().putBoolean("help_agree", true).commit();
        holder.setAgree(true);
        PreferenceFragment fragment = open(ConfigurationActivitiy.class);

        tap(fragment, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(prefs.getBoolean("help_agree", false));
        assertTrue(holder.isAgree());
        // Cancel dismisses the dialog and leaves both copies of the agreement set.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void upClosesTheScreen() {
        ConfigurationActivitiy activity = Robolectric.setupActivity(ConfigurationActivitiy.class);
        // android.R.id.home is the Up button; handling it returns true and finishes the activity.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void spSwitchWritesTheFileAndStartsOrStopsTheService() {
        // The SP file is written as on before opening, so the switch shows checked.
        HelpServiceApplication.setSpToFile(true);
        PreferenceFragment fragment = open(ServiceSettingActivity.class);
        SwitchPreference sp = (SwitchPreference) fragment.getPreferenceScreen().getPreference(0);
        assertTrue(sp.isChecked());
        // Row 1 is the help_agree entry, which confirms that row 0, tapped below, is the SP
        // switch.
        assertEquals("help_agree", fragment.getPreferenceScreen().getPreference(1).getKey());

        tap(fragment, 0);
        assertFalse(HelpServiceApplication.checkSpFromFile());
        assertFalse(holder.isSpOn());
        // Turning SP off also broadcasts a Settings2 visibility change with enable set to false.
        Intent hide = panel.sent(Settings2Manager.ACTION_SETTINGS2_VISIBILITY).get(0);
        assertFalse(hide.getBooleanExtra(Settings2Manager.KEY_ENABLE, true));
        assertEquals(HelpService.class.getName(), system.getNextStoppedService().getComponent().getClassName());

        tap(fragment, 0);
        assertTrue(HelpServiceApplication.checkSpFromFile());
        assertTrue(holder.isSpOn());
        assertEquals(HelpService.ACTION_START_HELPSERVICE, system.getNextStartedService().getAction());
        // Turning SP back on sends no new stop, so the stop queue is empty once the first stop was
        // taken.
        assertNull(system.getNextStoppedService());
    }
}
