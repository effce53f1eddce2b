/*
 * Drives the help flows as the panel does: app start and end broadcasts, help button presses,
 * HELP_INFO_RES replies, launcher link starts and their results, and overlay show and delete
 * events. Each test observes the state machine's state, the last button state, the tones played
 * (TONE_PROP_NACK marks a refusal), the windows added through the service's WindowManager, and the
 * preferences. The front app is faked through Robolectric's ActivityManager tasks. openHelp runs
 * the whole path to HELP_DISPLAYED, so the closing tests start from there.
 */
package jp.co.velralio.advop.helpservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.ToneGenerator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import jp.co.velralio.advop.helpservice.Panel;
import jp.co.velralio.advop.helpservice.R;
import jp.co.velralio.advop.helpservice.service.ServiceStateMachine.State;
import jp.co.velralio.advop.helpservice.receiver.SystemEventReceiver;
import stubs.HelpSite;
import stubs.PanelRestApi;

/** The help button and the help display, driven through the receivers as the panel does. */
@RunWith(RobolectricTestRunner.class)
public class HelpDisplayTest {

    private static final String COPY = "jp.co.velralio.advop.copy";
    private static final String LEGACY = "jp.co.velralio.advop.legacy";
    private static final String BROWSER = "com.android.browser";
    private static final String MONITOR = "jp.co.velralio.advop.monitorservice.";
    /**
     * The browser URL expected for app id copy with the keyword start, which helpInfo always
     * sends; it is expected again once a kept page is dropped at logout.
     */
    private static final String START_URL =
            "https://helpsite.example/lang/en_US/region/jp/brand/velralio/model/VX_C400/sn/A0000001/APP/copy/kw/start";

    private Panel panel;
    private HelpService service;
    private HelpServiceDataHolder holder = HelpServiceDataHolder.getInstance();

    @Before
    public void setUp() {
        panel = new Panel();
        // Browser auth is granted so the button can become visible.
        holder.getUserAuthInfo().setBrowserAuth(true);
        // Clearing the kept URLs stops a page kept by an earlier test from replacing START_URL.
        holder.setPreDispURL(null);
        holder.setPreRequestURL(null);
        service = panel.startHelpService();
    }

    @After
    public void tearDown() throws Exception {
        // unreachableHelpSiteShowsTheNetworkError stops HelpSite, so it is restarted after every
        // test.
        HelpSite.start();
    }

    // ----- the panel's other apps -----

    private void front(String packageName) {
        // Makes packageName the only running task, with the same top and base activity, so it
        // reads as the app in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        task.baseActivity = task.topActivity;
        ActivityManager am = (ActivityManager) panel.app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    private void app(String action, String packageName) {
        panel.send(new Intent("jp.co.velralio.advop.helpservice." + action).putExtra("package_name", packageName));
    }

    private void pressHelp() {
        panel.send(new Intent("jp.co.velralio.advop.banner.PRESSED_HELP_BUTTON"));
    }

    /**
     * Replies as the app would, always with the keyword start.
     */
    private void helpInfo(String packageName, String appId) {
        panel.send(new Intent("jp.co.velralio.advop.helpservice.HELP_INFO_RES")
                .putExtra("package_name", packageName).putExtra("app_id", appId).putExtra("help_keyword", "start"));
    }

    /**
     * Fails if no link start has been sent yet.
     */
    private Intent lastLinkStart() {
        List<Intent> sent = panel.sent("jp.co.velralio.advop.launcher.action.LINK_START_ACTIVITY");
        return sent.get(sent.size() - 1);
    }

    private void linkResult(int result) {
        // The reply carries the last request's ID so it matches that request; in these tests 0
        // lets the request go on and 1 makes it fail.
        panel.send(new Intent("jp.co.velralio.advop.launcher.action.LINK_START_ACTIVITY_RESULT")
                .putExtra("ID", lastLinkStart().getStringExtra("ID")).putExtra("RESULT", result));
    }

    private void overlay(String action) {
        // Every overlay event here carries the same ID, for the terms dialog and for the network
        // error alike.
        panel.send(new Intent(MONITOR + action).putExtra("ID", "jp.co.velralio.advop.helpservice.internetAlert"));
    }

    private List<View> windows() {
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // The views currently added through the service's WindowManager, in the order they were
        // added.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private String buttonState() {
        List<Intent> sent = panel.sent(HelpButtonManager.ACTION_CHANGE_VISIBLE_HELP_BUTTON);
        return sent.get(sent.size() - 1).getStringExtra("state");
    }

    private int lastTone() {
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        // Fails if no tone has been played.
        return tones.get(tones.size() - 1).type();
    }

    /** Opens help for the app in front, already agreed, up to the browser's start. */
    private String openHelp(String packageName, String appId) {
        // Agreement is set first, so pressing help skips the terms and goes straight to asking the
        // app.
        holder.setAgree(true);
        front(packageName);
        pressHelp();
        // The count is taken before the reply so that the wait below sees only the link start this
        // call causes.
        int links = panel.sent("jp.co.velralio.advop.launcher.action.LINK_START_ACTIVITY").size();
        helpInfo(packageName, appId);
        // A classic app's status is read from the panel first.
        panel.waitFor(() -> panel.sent("jp.co.velralio.advop.launcher.action.LINK_START_ACTIVITY").size() > links);
        // The browser URL is the data of the Intent nested in the link start, returned so callers
        // can see which page opened.
        String url = lastLinkStart().<Intent>getParcelableExtra("INTENT").getDataString();
        linkResult(0);
        front(BROWSER);
        // Once the browser is in front, idling 1600 ms lets the state move to HELP_DISPLAYED.
        panel.idleFor(Duration.ofMillis(1600));
        assertEquals(State.HELP_DISPLAYED, panel.state());
        return url;
    }

    // ----- (a) button visibility -----

    @Test
    public void buttonFollowsAppsAndBrowserPermission() {
        // A started app shows the button, and its end grays it down.
        app("APP_START", COPY);
        assertEquals("visible", buttonState());
        app("APP_END", COPY);
        assertEquals("gray_down", buttonState());

        app("APP_START", COPY);
        // Without the browser the button grays down, but admin permission "all" with a login makes
        // it visible again even though the browser is still unavailable.
        panel.send(new Intent(SystemEventReceiver.ACTION_AUTH_STATE_CHANGED).putExtra("IS_BROWSER_AVAILABLE", false));
        assertEquals("gray_down", buttonState());
        panel.send(new Intent(SystemEventReceiver.ACTION_AUTH_STATE_CHANGED).putExtra("IS_BROWSER_AVAILABLE", false)
                .putExtra("MACHINE_ADMIN_PERMISSION", "all").putExtra("LOGIN_STATUS", true));
        assertEquals("visible", buttonState());
    }

    @Test
    public void classicAppButtonShowsOnceItsUnitIsFree() {
        // Starting a classic app makes the service ask it for its help info.
        front(LEGACY);
        app("APP_START", LEGACY);
        assertEquals(LEGACY, panel.sent("jp.co.velralio.advop.helpservice.HELP_INFO_ASK").get(0).getStringExtra("package_name"));

        // The button changes only after the reply is handled, and that happens later, so the count
        // is taken first and the test waits for a new broadcast.
        int sent = panel.sent(HelpButtonManager.ACTION_CHANGE_VISIBLE_HELP_BUTTON).size();
        helpInfo(LEGACY, "classicfax");
        panel.waitFor(() -> panel.sent(HelpButtonManager.ACTION_CHANGE_VISIBLE_HELP_BUTTON).size() > sent);
        assertEquals("visible", buttonState());
    }

    // ----- (b) opening help -----

    @Test
    public void firstOpeningShowsTermsThenTheBrowser() {
        app("APP_START", COPY);
        front(COPY);
        // Without agreement, a press goes to the terms: state DISP_GUIDANCE and one overlay
        // registration.
        pressHelp();
        assertEquals(State.DISP_GUIDANCE, panel.state());
        assertEquals(1, panel.sent(MONITOR + "OVERLAY_REGISTER").size());

        overlay("OVERLAY_SHOW");
        View terms = windows().get(0);
        View row = terms.findViewById(R.id.dialog_check_button);
        View agree = terms.findViewById(R.id.blue_dialog_button3);
        // The agree button starts disabled, and each click on the row toggles the check box and
        // the button together; the third click selects it again before agreeing.
        assertFalse(agree.isEnabled());
        row.performClick();
        assertTrue(terms.findViewById(R.id.check_box).isSelected());
        assertTrue(agree.isEnabled());
        row.performClick();
        assertFalse(agree.isEnabled());
        row.performClick();
        agree.performClick();
        overlay("OVERLAY_DELETE");
        assertTrue(windows().isEmpty());
        // Agreeing stores help_agree and then asks the front app for its help info.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(panel.app).getBoolean("help_agree", false));
        assertEquals(COPY, panel.sent("jp.co.velralio.advop.helpservice.HELP_INFO_ASK").get(0).getStringExtra("package_name"));

        helpInfo(COPY, "copy");
        Intent link = lastLinkStart();
        Intent browser = link.getParcelableExtra("INTENT");
        // The link start opens the browser at START_URL and names COPY as the app it comes from.
        assertEquals(START_URL, browser.getDataString());
        assertEquals(BROWSER, browser.getComponent().getPackageName());
        assertEquals(COPY, link.getStringExtra("PACKAGE_NAME"));

        linkResult(0);
        // After a successful link result the state waits for the browser, and one window is
        // showing.
        assertEquals(State.WAITING_BROWSER_STARTED, panel.state());
        assertEquals(1, windows().size());
        front(BROWSER);
        panel.idleFor(Duration.ofMillis(1600));
        assertEquals(State.HELP_DISPLAYED, panel.state());
    }

    @Test
    public void cancelInTheTermsReturnsToIdle() {
        app("APP_START", COPY);
        front(COPY);
        pressHelp();
        overlay("OVERLAY_SHOW");
        // The first dialog button cancels, so agreement stays false and the state returns to IDLE.
        windows().get(0).findViewById(R.id.blue_dialog_button1).performClick();

        assertEquals(State.IDLE, panel.state());
        assertFalse(holder.isAgree());
    }

    @Test
    public void termsOpenedAfterAgreementCanGoOnAtOnce() {
        app("APP_START", COPY);
        front(COPY);
        pressHelp();
        // Agreement is set after the press but before the overlay shows, so the terms open already
        // checked and ready to go on.
        holder.setAgree(true);
        overlay("OVERLAY_SHOW");

        View terms = windows().get(0);
        assertTrue(terms.findViewById(R.id.check_box).isSelected());
        assertTrue(terms.findViewById(R.id.blue_dialog_button3).isEnabled());
    }

    @Test
    public void appWithoutHelpBeeps() {
        holder.setAgree(true);
        // A package that was never started, pressed with agreement given, gets a refusal beep and
        // the state stays IDLE.
        front("com.example.unregistered");
        pressHelp();

        assertEquals(ToneGenerator.TONE_PROP_NACK, lastTone());
        assertEquals(State.IDLE, panel.state());
    }

    @Test
    public void noReplyTimesOut() {
        holder.setAgree(true);
        app("APP_START", COPY);
        front(COPY);
        pressHelp();
        assertEquals(State.INFO_GETTING, panel.state());

        // No HELP_INFO_RES within two idle seconds gives a beep and a return to IDLE.
        panel.idleFor(Duration.ofSeconds(2));
        assertEquals(ToneGenerator.TONE_PROP_NACK, lastTone());
        assertEquals(State.IDLE, panel.state());
    }

    @Test
    public void failedBrowserStartBeeps() {
        holder.setAgree(true);
        app("APP_START", COPY);
        front(COPY);
        pressHelp();
        helpInfo(COPY, "copy");
        // A failed link result for the browser start gives a beep and a return to IDLE.
        linkResult(1);

        assertEquals(ToneGenerator.TONE_PROP_NACK, lastTone());
        assertEquals(State.IDLE, panel.state());
    }

    @Test
    public void pressWhileWaitingForHelpInfoBeepsAndWaits() {
        holder.setAgree(true);
        app("APP_START", COPY);
        front(COPY);
        pressHelp();
        // The second press is refused with a beep, but the first request keeps waiting in
        // INFO_GETTING.
        pressHelp();

        assertEquals(ToneGenerator.TONE_PROP_NACK, lastTone());
        assertEquals(State.INFO_GETTING, panel.state());
    }

    @Test
    public void otherMakersAppNeedsItsOwnContentsUrl() {
        holder.setAgree(true);
        String other = "com.example.viewer";
        app("APP_START", other);
        front(other);
        pressHelp();
        // A reply from this package with an app id only is refused; its own contents_url is what
        // gets opened.
        helpInfo(other, "viewer");
        assertEquals(ToneGenerator.TONE_PROP_NACK, lastTone());
        assertEquals(State.IDLE, panel.state());

        pressHelp();
        panel.send(new Intent("jp.co.velralio.advop.helpservice.HELP_INFO_RES")
                .putExtra("package_name", other).putExtra("contents_url", "https://example.com/help"));
        assertEquals("https://example.com/help", lastLinkStart().<Intent>getParcelableExtra("INTENT").getDataString());
    }

    // ----- (c) closing help -----

    @Test
    public void failedCloseKeepsHelpDisplayed() {
        app("APP_START", COPY);
        openHelp(COPY, "copy");
        // The press while help is shown sends a close request, and its failed result keeps the
        // help displayed.
        pressHelp();
        linkResult(1);

        assertEquals(ToneGenerator.TONE_PROP_NACK, lastTone());
        assertEquals(State.HELP_DISPLAYED, panel.state());
    }

    @Test
    public void backKeyClosesHelpThroughTheLauncher() {
        app("APP_START", COPY);
        openHelp(COPY, "copy");

        // The back key in the window left after opening starts a close whose ID begins with CLOSE_
        // and whose Intent goes back to COPY.
        windows().get(0).findViewById(R.id.back_key).performClick();
        assertEquals(State.WAITING_HELP_END, panel.state());
        Intent close = lastLinkStart();
        assertTrue(close.getStringExtra("ID").startsWith("CLOSE_"));
        assertEquals(COPY, close.<Intent>getParcelableExtra("INTENT").getComponent().getPackageName());

        linkResult(0);
        assertEquals(State.IDLE, panel.state());
        assertTrue(windows().isEmpty());
    }

    @Test
    public void classicAppIsReopenedByLegacyAppManager() {
        // The legacy app manager's result, with icon code 2, is sent before help is opened.
        panel.send(new Intent("jp.co.velralio.advop.legacyappmanager.LegacyAppActivity_RESULT").putExtra("icon_code", 2));
        app("APP_START", LEGACY);
        openHelp(LEGACY, "classiccopy");
        // Clearing here means the next started activity read below is the one the press caused.
        shadowOf(panel.app).clearNextStartedActivities();

        pressHelp();
        Intent manager = shadowOf(panel.app).getNextStartedActivity();
        assertEquals(HelpService.LEGACYAPPMANAGER_ACTIVITY_NAME, manager.getComponent().getClassName());
        // The press reopens the classic app through the legacy app manager with the icon code
        // received earlier.
        assertEquals(2, manager.getIntExtra("icon_code", 0));
    }

    @Test
    public void browserPageIsKeptUntilLogout() {
        app("APP_START", COPY);
        openHelp(COPY, "copy");
        // The browser's end reports its current page; that page is kept and reopened next time
        // instead of START_URL.
        panel.send(new Intent("jp.co.velralio.advop.helpservice.APP_END")
                .putExtra("package_name", BROWSER).putExtra("current_page_url", "https://helpsite.example/page2"));
        assertEquals(State.IDLE, panel.state());

        assertEquals("https://helpsite.example/page2", openHelp(COPY, "copy"));

        panel.send(new Intent("jp.co.velralio.advop.helpservice.APP_END")
                .putExtra("package_name", BROWSER).putExtra("current_page_url", "https://helpsite.example/page3"));
        // Logout drops the kept page, here page3, so help opens at START_URL again.
        panel.send(new Intent("jp.co.velralio.advop.auth.LOGOUT_RESULT"));
        assertEquals(START_URL, openHelp(COPY, "copy"));
    }

    // ----- (d) classic apps -----

    @Test
    public void classicAppInErrorKeepsHelpClosed() {
        // The panel reports the scanner in error, so help for the classic scanner app must not
        // open.
        PanelRestApi.set("scanner", "error");
        holder.setAgree(true);
        app("APP_START", LEGACY);
        front(LEGACY);
        pressHelp();
        helpInfo(LEGACY, "classicscanner");
        // The status is read from the panel after the reply, so the test waits until the state
        // leaves INFO_GETTING.
        panel.waitFor(() -> panel.state() != State.INFO_GETTING);

        assertEquals(State.IDLE, panel.state());
        assertEquals(ToneGenerator.TONE_PROP_NACK, lastTone());
        assertTrue(panel.sent("jp.co.velralio.advop.launcher.action.LINK_START_ACTIVITY").isEmpty());
    }

    // ----- (e) help site unreachable -----

    @Test
    public void unreachableHelpSiteShowsTheNetworkError() {
        // Stopping HelpSite makes the opened page unreachable even though the browser start
        // succeeds.
        HelpSite.stop();
        holder.setAgree(true);
        app("APP_START", COPY);
        front(COPY);
        pressHelp();
        helpInfo(COPY, "copy");
        linkResult(0);
        panel.waitFor(() -> panel.sent(MONITOR + "OVERLAY_REGISTER").size() == 1);

        overlay("OVERLAY_SHOW");
        // The error dialog is the second window, after the one already added while help opened;
        // confirming and deleting it leaves that first window.
        View error = windows().get(1);
        error.findViewById(R.id.blue_dialog_button3).performClick();
        overlay("OVERLAY_DELETE");
        assertEquals(1, windows().size());
    }
}
