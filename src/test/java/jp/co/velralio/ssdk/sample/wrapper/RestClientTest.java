/*
 * Checks, under Robolectric, that RequestManager reads a unit's error level as the panel REST stub
 * serves it, and that RelayServer counts any reply as a live connection while getContentInfo
 * rejects a 404.
 */
package jp.co.velralio.ssdk.sample.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.helpservice.Panel;
import jp.co.velralio.advop.helpservice.service.RequestManager;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.rws.server.RelayServer;
import stubs.PanelRestApi;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    @Before
    public void setUp() {
        new Panel();
    }

    @Test
    public void unitStatusIsReadFromThePanel() {
        // The stub keeps this in shared static properties, so it lasts until its next start
        // reloads the file.
        PanelRestApi.set("printer", "fatal_error");
        RequestManager client = new RequestManager();

        assertEquals("fatal_error", client.getPrinterOccuredErrorLevel());
        // Copy is not set here, so this expectation rests on the value the stub already holds.
        assertEquals("none", client.getCopyOccuredErrorLevel());
    }

    @Test
    public void anyAnswerCountsAsConnectedButOnly200CarriesContentInfo() throws Exception {
        RelayServer panel = new RelayServer(new BasicRestContext());

        assertTrue(panel.checkServerConnect(new Request(), "/missing", 1));
        try {
            panel.getContentInfo(new Request(), "/missing");
            // Returning normally is a failure, because a non-200 reply must throw.
            fail();
        } catch (InvalidResponseException expected) {
            // The message has to carry the status code.
            assertTrue(expected.getMessage().contains("404"));
        }
    }
}
