/*
 * Tests the boot sequence: a boot-completed or start-help broadcast is sent, then the test checks
 * the state machine's state, the machine correspondence in the holder and in default shared
 * preferences, the model read, and the help button and Settings2 visibility broadcasts. setUp
 * leaves help on, SP on and correspondence UNKNOWN, so the machine has to be checked unless a test
 * stores a result first. HelpSite and PanelRestApi control the answers the service gets. These
 * tests expect a null panel.state() after a stop, or when nothing starts.
 */
package jp.co.velralio.advop.helpservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.helpservice.Panel;
import jp.co.velralio.advop.helpservice.application.HelpServiceApplication;
import jp.co.velralio.advop.helpservice.service.HelpServiceDataHolder.MachineCorrespondence;
import stubs.HelpSite;
import stubs.PanelRestApi;

@RunWith(RobolectricTestRunner.class)
public class BootTest {

    private Panel panel;
    private HelpServiceDataHolder holder;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        panel = new Panel();
        holder = HelpServiceDataHolder.getInstance();
        holder.setHelpOn(true);
        holder.setSp(true);
        holder.setMachineCorrespondence(MachineCorrespondence.UNKNOWN);
        HelpServiceApplication.setSpToFile(true);
        // The service stores the correspondence in these same default preferences, so the
        // assertions read it back from here.
        prefs = PreferenceManager.getDefaultSharedPreferences(panel.app);
    }

    /**
     * Returns true if any Settings2 visibility broadcast sent so far has KEY_ENABLE equal to
     * visible. The default is !visible, so a broadcast without the extra never matches: for
     * visible true it reads as false.
     */
    private boolean settings2Visible(boolean visible) {
        for (Intent intent : panel.sent(Settings2Manager.ACTION_SETTINGS2_VISIBILITY)) {
            if (intent.getBooleanExtra(Settings2Manager.KEY_ENABLE, !visible) == visible) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void bootOfSupportedMachineReachesIdle() {
        panel.send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Right after the broadcast the state is BOOTING; the machine check only finishes after
        // the idle below.
        assertEquals(ServiceStateMachine.State.BOOTING, panel.state());

        // Idling one minute lets the delayed boot work run, and the wait then holds until
        // Settings2 has been made visible.
        panel.idleFor(Duration.ofMinutes(1));
        panel.waitFor(() -> settings2Visible(true));

        assertEquals(ServiceStateMachine.State.IDLE, panel.state());
        assertEquals(MachineCorrespondence.CORRESPONDENCE, holder.getMachineCorrespondence());
        // The correspondence is stored as the enum ordinal; the -1 default makes the check fail if
        // nothing was written.
        assertEquals(MachineCorrespondence.CORRESPONDENCE.ordinal(), prefs.getInt(HelpService.MACHINE_CORRESPONDENCE, -1));
        assertEquals("VX C400", holder.getMachineInfo().getModel());
        // The second button broadcast is the one checked, and it carries the gray-down state.
        Intent button = panel.sent(HelpButtonManager.ACTION_CHANGE_VISIBLE_HELP_BUTTON).get(1);
        assertEquals(HelpButtonManager.PARAM_VALUE_GRAYDOWN, button.getStringExtra("state"));
    }

    @Test
    public void bootOfKnownMachineShowsButtonAtOnce() {
        // With CORRESPONDENCE already stored, the first button broadcast after boot is visible,
        // without waiting for a machine check.
        prefs.edit().putInt(HelpService.MACHINE_CORRESPONDENCE, MachineCorrespondence.CORRESPONDENCE.ordinal()).commit();

        panel.send(new Intent(Intent.ACTION_BOOT_COMPLETED));

        Intent button = panel.sent(HelpButtonManager.ACTION_CHANGE_VISIBLE_HELP_BUTTON).get(0);
        assertEquals(HelpButtonManager.PARAM_VALUE_VISIBLE, button.getStringExtra("state"));
    }

    @Test
    public void bootOfUnsupportedMachineStopsTheService() {
        // A model the service does not accept gives NOT_CORRESPONDENCE, which is stored, and the
        // service stops without showing Settings2.
        PanelRestApi.set("modelName", "VX Z999");

        panel.send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        panel.idleFor(Duration.ofMinutes(1));
        panel.waitFor(() -> panel.state() == null);

        assertEquals(MachineCorrespondence.NOT_CORRESPONDENCE, holder.getMachineCorrespondence());
        assertEquals(MachineCorrespondence.NOT_CORRESPONDENCE.ordinal(), prefs.getInt(HelpService.MACHINE_CORRESPONDENCE, -1));
        assertFalse(settings2Visible(true));
    }

    @Test
    public void unexpectedContentsAnswerFailsTheBoot() {
        // With this contents answer the boot fails before deciding, so the correspondence stays
        // UNKNOWN.
        HelpSite.answer("2");

        panel.send(new Intent(HelpService.ACTION_START_HELPSERVICE));
        panel.waitFor(() -> panel.state() == null);

        assertEquals(MachineCorrespondence.UNKNOWN, holder.getMachineCorrespondence());
    }

    @Test
    public void bootWithHelpOffStartsNothing() {
        holder.setHelpOn(false);

        panel.send(new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Checked straight after the send: with help off, boot leaves no state at all.
        assertNull(panel.state());
    }

    @Test
    public void startActionTurnsHelpOnAndChecksTheMachine() {
        // The stored help flag starts false, so the assertions show that the start action turned
        // it on in both the holder and the preferences.
        prefs.edit().putBoolean(HelpServiceApplication.KEY_PREF_HELP_FUNC_ON, false).commit();

        panel.send(new Intent(HelpService.ACTION_START_HELPSERVICE));
        panel.waitFor(() -> settings2Visible(true));

        assertTrue(holder.isHelpOn());
        assertTrue(prefs.getBoolean(HelpServiceApplication.KEY_PREF_HELP_FUNC_ON, false));
        assertEquals(ServiceStateMachine.State.IDLE, panel.state());
    }
}
