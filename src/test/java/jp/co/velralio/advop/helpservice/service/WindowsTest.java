package jp.co.velralio.advop.helpservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.ToneGenerator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import jp.co.velralio.advop.helpservice.Panel;
import jp.co.velralio.advop.helpservice.R;

@RunWith(RobolectricTestRunner.class)
public class WindowsTest {

    private static final String OVERLAY_ID = "jp.co.velralio.advop.helpservice.internetAlert";

    private Panel panel;
    private HelpService service;
    private HelpServiceDataHolder holder = HelpServiceDataHolder.getInstance();

    @Before
    public void setUp() {
        panel = new Panel();
        holder.setAgree(false);
        service = panel.startHelpService();
    }

    private List<View> windows() {
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** The overlay monitor's answer to OVERLAY_REGISTER and OVERLAY_UNREGISTER. */
    private void overlayMonitor(String action) {
        panel.send(new Intent("jp.co.velralio.advop.monitorservice." + action).putExtra("ID", OVERLAY_ID));
    }

    @Test
    public void termsDialogAgreesOnlyWithTheRowChecked() {
        service.showAlertWindow();
        assertEquals(OVERLAY_ID, panel.sent("jp.co.velralio.advop.monitorservice.OVERLAY_REGISTER").get(0).getStringExtra("ID"));
        assertTrue(windows().isEmpty());

        overlayMonitor("OVERLAY_SHOW");
        View dialog = windows().get(0);
        View row = dialog.findViewById(R.id.dialog_check_button);
        View check = dialog.findViewById(R.id.check_box);
        View agree = dialog.findViewById(R.id.blue_dialog_button3);
        assertFalse(agree.isEnabled());

        row.performClick();
        assertTrue(check.isSelected());
        assertTrue(agree.isEnabled());
        row.performClick();
        assertFalse(check.isSelected());
        assertFalse(agree.isEnabled());

        row.performClick();
        agree.performClick();
        assertTrue(holder.isAgree());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(panel.app);
        assertTrue(prefs.getBoolean("help_agree", false));
    }

    @Test
    public void networkErrorDialogClosesWithItsButton() {
        service.showFailServerConnectAlertWindow();
        overlayMonitor("OVERLAY_SHOW");
        View dialog = windows().get(0);

        dialog.findViewById(R.id.blue_dialog_button3).performClick();
        assertEquals(1, panel.sent("jp.co.velralio.advop.monitorservice.OVERLAY_UNREGISTER").size());
        overlayMonitor("OVERLAY_DELETE");

        assertTrue(windows().isEmpty());
    }

    @Test
    public void backKeyShowsAndCloses() {
        service.showBackButton();
        View key = windows().get(0).findViewById(R.id.back_key);
        int tones = ShadowToneGenerator.getPlayedTones().size();

        key.performClick();
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(tones).type());

        service.closeBackButton();
        assertTrue(windows().isEmpty());
    }
}
