package jp.co.velralio.advop.helpservice;

import android.content.Intent;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.helpservice.service.ServiceStateMachine;

/**
 * Starts the app in its host (README): Robolectric creates it from the manifest, the system's
 * BOOT_COMPLETED is delivered with the stand-ins running, and what the app did is printed.
 * Run by `mvn -q test -Dtest=StartApp`, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Panel panel = new Panel();
        // Settings2 is installed before boot so its provider is already there when the app looks
        // for it.
        panel.installSettings2();
        System.out.println("app: " + panel.app.getClass().getName());
        panel.send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        System.out.println("after BOOT_COMPLETED, state: " + panel.state());
        // A minute on the looper clock lets delayed work run. waitFor then covers work on
        // background threads.
        panel.idleFor(Duration.ofMinutes(1));
        panel.waitFor(() -> panel.state() != ServiceStateMachine.State.BOOTING);
        System.out.println("one minute later, state: "
                + (panel.state() == null ? "service stopped" : panel.state()));
        for (Intent intent : org.robolectric.Shadows.shadowOf(panel.app).getBroadcastIntents()) {
            // BOOT_COMPLETED was sent by the panel, so it is left out. Intents without an action
            // are skipped.
            if (intent.getAction() != null && !intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                System.out.println("sent: " + intent.getAction() + " " + intent.getExtras());
            }
        }
    }
}
