/*
 * Tests PrefSmcService's reply to Settings2's GET_SMC_ASK ordered broadcast. Each ask has the help
 * package added to the result Bundle's package list and ends with a GET_SMC_COMPLETE that carries
 * the same smc id. When the Settings2 provider is installed, two rows are written: a header row,
 * and a help function row whose value is help on for the user type and SP for the service type.
 * Asks sent close together must each complete with their own id.
 */
package jp.co.velralio.advop.helpservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.helpservice.Panel;
import stubs.Settings2Provider;

@RunWith(RobolectricTestRunner.class)
public class SlotModeTest {

    private static final Uri SMC = Uri.parse("content://" + Settings2Provider.AUTHORITY + "/smc");
    /**
     * assertRows reads these columns by index, so the order here fixes the indexes it uses: 0 is
     * smc_id and 5 is order_number.
     */
    private static final String[] COLUMNS = { "smc_id", "package_name", "title", "default_value", "value", "order_number" };

    private Panel panel;
    private HelpServiceDataHolder holder = HelpServiceDataHolder.getInstance();

    @Before
    public void setUp() {
        panel = new Panel();
    }

    /** Asks as Settings2 does. */
    private Bundle send(long smcId, String type) {
        Bundle extras = new Bundle();
        // The package list starts empty, and the service adds its package to it in the ordered
        // result.
        extras.putStringArrayList(PrefSmcService.KEY_PACKAGE_NAME_LIST, new ArrayList<String>());
        return panel.sendOrdered(new Intent(PrefSmcService.ACTION_GET_SMC_ASK)
                .putExtra(PrefSmcService.KEY_SMC_ID, smcId)
                .putExtra(PrefSmcService.KEY_SMC_TYPE, type), extras);
    }

    /** Asks, and waits for the completion. */
    private Bundle ask(long smcId, String type) {
        Bundle result = send(smcId, type);
        // Only the first completion is checked, so this fits a test's first ask; the later asks
        // use send and check the ids as a set.
        panel.waitFor(() -> !panel.sent(PrefSmcService.ACTION_GET_SMC_COMPLETE).isEmpty());
        Intent complete = panel.sent(PrefSmcService.ACTION_GET_SMC_COMPLETE).get(0);
        assertEquals(smcId, complete.getLongExtra(PrefSmcService.KEY_SMC_ID, -1));
        return result;
    }

    private void assertRows(long smcId, String value) {
        try (Cursor rows = panel.app.getContentResolver().query(SMC, COLUMNS, null, null, null)) {
            // Exactly two rows: a header row with the smc id, the help package and order 0, then
            // the indented help function row with order 1, default "true" and the expected value.
            assertEquals(2, rows.getCount());
            rows.moveToFirst();
            assertEquals(smcId, rows.getLong(0));
            assertEquals("jp.co.velralio.advop.helpservice", rows.getString(1));
            assertEquals("Help settings", rows.getString(2));
            assertEquals(0, rows.getInt(5));
            rows.moveToNext();
            assertEquals("  Help function", rows.getString(2));
            assertEquals("true", rows.getString(3));
            assertEquals(value, rows.getString(4));
            assertEquals(1, rows.getInt(5));
        }
    }

    @Test
    public void userTypeWritesHelpOn() {
        panel.installSettings2();
        // Help on and SP are given different values, so each row shows which one its type wrote:
        // "false" for the user type and "true" for the service type.
        holder.setHelpOn(false);
        holder.setSp(true);

        Bundle result = ask(7L, PrefSmcService.VALUE_SMC_TYPE_UP);

        assertTrue(result.getStringArrayList(PrefSmcService.KEY_PACKAGE_NAME_LIST).contains("jp.co.velralio.advop.helpservice"));
        assertRows(7L, "false");
    }

    @Test
    public void serviceTypeWritesSp() {
        panel.installSettings2();
        holder.setHelpOn(false);
        holder.setSp(true);

        ask(8L, PrefSmcService.VALUE_SMC_TYPE_SP);

        assertRows(8L, "true");
    }

    @Test
    public void asksCloseTogetherCompleteWithTheirOwnIds() {
        ask(7L, PrefSmcService.VALUE_SMC_TYPE_UP);
        // Both asks come before the first one's worker takes the service's lock.
        synchronized (panel.service(PrefSmcService.class)) {
            // Because the two asks come before the first one's work runs, the three completions
            // must still carry ids 7, 10 and 11 once each, not one id twice.
            send(10L, PrefSmcService.VALUE_SMC_TYPE_UP);
            send(11L, PrefSmcService.VALUE_SMC_TYPE_UP);
        }
        panel.waitFor(() -> panel.sent(PrefSmcService.ACTION_GET_SMC_COMPLETE).size() == 3);

        Set<Long> ids = new HashSet<>();
        for (Intent complete : panel.sent(PrefSmcService.ACTION_GET_SMC_COMPLETE)) {
            ids.add(complete.getLongExtra(PrefSmcService.KEY_SMC_ID, -1));
        }
        assertEquals(new HashSet<>(Arrays.asList(7L, 10L, 11L)), ids);
    }

    @Test
    public void withoutProviderTheCompletionStillComes() {
        // Settings2 is not installed, so there is no provider to write to, yet ask still gets a
        // completion with id 9.
        ask(9L, PrefSmcService.VALUE_SMC_TYPE_UP);
    }
}
