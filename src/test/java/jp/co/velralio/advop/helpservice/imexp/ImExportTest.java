/*
 * Tests the import and export replies by sending the same broadcasts the import/export service
 * sends, then checking the replies and the files they name. An export runs pre-confirm, then
 * confirm, then waits for the EXPORT_ITEM broadcast and reads the CSV and result files whose paths
 * it carries. An import writes a CSV and sends IMPORT_PRE_COMFIRM and IMPORT_ITEM, then checks the
 * counts, the result file and the settings it changed. setUp gives every test help on, SP on and a
 * corresponding machine, set on the shared HelpServiceDataHolder singleton.
 */
package jp.co.velralio.advop.helpservice.imexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.helpservice.Panel;
import jp.co.velralio.advop.helpservice.application.HelpServiceApplication;
import jp.co.velralio.advop.helpservice.imexp.ImExportListener.ImExportItem;
import jp.co.velralio.advop.helpservice.imexp.ImExportListener.ImExportTarget;
import jp.co.velralio.advop.helpservice.service.HelpServiceDataHolder;
import jp.co.velralio.advop.helpservice.service.HelpServiceDataHolder.MachineCorrespondence;

@RunWith(RobolectricTestRunner.class)
public class ImExportTest {

    /**
     * Every request action is appended to this prefix, and replies are looked up the same way,
     * e.g. ACTION + "EXPORT_ITEM" in panel.sent.
     */
    private static final String ACTION = "jp.co.velralio.advop.impexpservice.controllerneed.";

    private Panel panel;
    /**
     * The holder is a singleton, so values left by an earlier test carry over; setUp sets the
     * three values these tests depend on.
     */
    private HelpServiceDataHolder holder = HelpServiceDataHolder.getInstance();

    @Before
    public void setUp() {
        panel = new Panel();
        holder.setHelpOn(true);
        holder.setSp(true);
        // The help item counts only on a corresponding machine; with NOT_CORRESPONDENCE,
        // pre-confirm reports totalNum 0.
        holder.setMachineCorrespondence(MachineCorrespondence.CORRESPONDENCE);
    }

    /**
     * The export target decides which value is exported, and ImExportItem.ALL asks for every item.
     */
    private Intent request(String action, ImExportTarget target) {
        return new Intent(ACTION + action)
                .putExtra("exportTarget", target.getIntValue())
                .putExtra("target", ImExportItem.ALL.getIntValue());
    }

    /** Runs an export as the import/export service does, and returns export.csv's lines. */
    private List<String> export(ImExportTarget target) throws Exception {
        // Pre-confirm is an ordered broadcast whose result Bundle holds one list entry per item:
        // id "1000", exportable, and one setting.
        Bundle pre = panel.sendOrdered(request("EXPORT_PRE_COMFIRM", target));
        assertEquals("1000", pre.getStringArrayList("mIdList").get(0));
        assertEquals(1, (int) pre.getIntegerArrayList("canExport").get(0));
        assertEquals(1, (int) pre.getIntegerArrayList("totalNum").get(0));

        Bundle confirm = panel.sendOrdered(request("EXPORT_COMFIRM", target));
        assertEquals(1, (int) confirm.getIntegerArrayList("totalNum").get(0));
        assertEquals(0, (int) confirm.getIntegerArrayList("limitSeconds").get(0));

        // The item is sent after confirm returns, not during it, so the test waits for the first
        // EXPORT_ITEM before reading it.
        panel.waitFor(() -> !panel.sent(ACTION + "EXPORT_ITEM").isEmpty());
        Intent item = panel.sent(ACTION + "EXPORT_ITEM").get(0);
        assertEquals("1000", item.getStringExtra("mId"));
        List<String> result = Files.readAllLines(Paths.get(item.getStringExtra("resultFilePath")));
        List<String> csv = Files.readAllLines(Paths.get(item.getStringExtra("filePath")));
        // The first 7 characters of the CSV line are the quoted id and its comma, e.g. "\"1000\","
        // for the user export, so the result line must be that id followed by "0" and the item
        // name.
        assertEquals(csv.get(0).substring(0, 7) + "\"0\",\"Help function\"", result.get(0));
        return csv;
    }

    @Test
    public void userExportHoldsHelpOn() throws Exception {
        // The user export writes id 1000 with the help-on value, true from setUp.
        assertEquals(Arrays.asList("\"1000\",\"0\",\"0\",\"0\",\"Help function\",\"true\""), export(ImExportTarget.USER));
    }

    @Test
    public void serviceExportHoldsSp() throws Exception {
        // The service export writes id 1001 with the SP value rather than help on.
        assertEquals(Arrays.asList("\"1001\",\"0\",\"0\",\"0\",\"Help function\",\"true\""), export(ImExportTarget.SERVICE));
    }

    @Test
    public void exportThatCannotWriteStillAnswers() {
        // A folder stands where export.csv is written.
        new File(panel.app.getFilesDir(), "export.csv").mkdirs();

        // Pre-confirm is skipped because only the failed write matters: EXPORT_ITEM must still be
        // sent, with an empty filePath.
        panel.sendOrdered(request("EXPORT_COMFIRM", ImExportTarget.USER));
        panel.waitFor(() -> !panel.sent(ACTION + "EXPORT_ITEM").isEmpty());

        assertEquals("", panel.sent(ACTION + "EXPORT_ITEM").get(0).getStringExtra("filePath"));
    }

    @Test
    public void userExportLeavesHelpOutOnAnUnsupportedMachine() {
        holder.setMachineCorrespondence(MachineCorrespondence.NOT_CORRESPONDENCE);
        Bundle pre = panel.sendOrdered(request("EXPORT_PRE_COMFIRM", ImExportTarget.USER));
        assertEquals(0, (int) pre.getIntegerArrayList("totalNum").get(0));
    }

    @Test
    public void importAppliesGoodValuesAndReportsBadOnes() throws Exception {
        File file = new File(panel.app.getCacheDir(), "import.csv");
        // Three rows: a valid false for id 1000, an unreadable "maybe" for 1001, and a row with id
        // 2000 and another item name.
        Files.write(file.toPath(), Arrays.asList(
                "\"1000\",\"0\",\"0\",\"0\",\"Help function\",\"false\"",
                "\"1001\",\"0\",\"0\",\"0\",\"Help function\",\"maybe\"",
                "\"2000\",\"0\",\"0\",\"0\",\"Other\",\"true\""));
        // SP is true in the file so the final check shows that the rejected 1001 row left it
        // unchanged.
        HelpServiceApplication.setSpToFile(true);

        Bundle pre = panel.sendOrdered(new Intent(ACTION + "IMPORT_PRE_COMFIRM").putExtra("target", 0));
        assertEquals(1, (int) pre.getIntegerArrayList("canExport").get(0));
        panel.send(new Intent(ACTION + "IMPORT_ITEM").putExtra("filePath", file.getPath()).putExtra("target", 0));
        panel.waitFor(() -> !panel.sent(ACTION + "IMPORT_RETURN").isEmpty());

        // Only the rows with ids 1000 and 1001 are counted; the id 2000 row is not.
        assertEquals(2, panel.sent(ACTION + "IMPORT_ITEM_RES").get(0).getIntExtra("totalNum", -1));
        Intent done = panel.sent(ACTION + "IMPORT_RETURN").get(0);
        assertEquals(1, done.getIntExtra("successCount", -1));
        // Only the 1000 row is applied; the 1001 row with "maybe" gets "20" where the applied row
        // gets "0", and the 2000 row gets no result line.
        assertEquals(Arrays.asList("\"1000\",\"0\",\"Help function\"", "\"1001\",\"20\",\"Help function\""),
                Files.readAllLines(Paths.get(done.getStringExtra("resultFilePath"))));
        assertFalse(holder.isHelpOn());
        // The default passed here is true, so this can only pass if the import wrote help_func_on
        // as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(panel.app).getBoolean("help_func_on", true));
        // SP stays true in both the holder and the file because the 1001 row was rejected.
        assertEquals(true, holder.isSpOn());
        assertEquals(true, HelpServiceApplication.checkSpFromFile());
    }
}
