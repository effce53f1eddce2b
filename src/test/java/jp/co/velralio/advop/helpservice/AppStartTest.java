/*
 * Checks that Robolectric builds HelpServiceApplication from the manifest, and that the app
 * answers an ordered import pre-check broadcast for all items. The answer must carry its module id
 * "1000" first in mIdList and 1 first in canExport, both read from the final result extras.
 */
package jp.co.velralio.advop.helpservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.velralio.advop.helpservice.application.HelpServiceApplication;
import jp.co.velralio.advop.helpservice.imexp.ImExportListener;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appFromManifestAnswersImportPreConfirm() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HelpServiceApplication);

        // The action string must match the receiver's filter exactly; the target extra carries ALL
        // as 0.
        Intent intent = new Intent("jp.co.velralio.advop.impexpservice.controllerneed.IMPORT_PRE_COMFIRM")
                .putExtra("target", ImExportListener.ImExportItem.ALL.getIntValue());
        Bundle result = new Panel().sendOrdered(intent);

        assertEquals(ImExportListener.ModuleID.HELP_SERVICE.getStringValue(),
                result.getStringArrayList("mIdList").get(0));
        assertEquals(1, (int) result.getIntegerArrayList("canExport").get(0));
    }
}
