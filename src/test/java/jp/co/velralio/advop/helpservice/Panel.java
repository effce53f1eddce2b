package jp.co.velralio.advop.helpservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import jp.co.velralio.advop.helpservice.application.HelpServiceApplication;
import jp.co.velralio.advop.helpservice.service.HelpService;
import jp.co.velralio.advop.helpservice.service.HelpServiceDataHolder;
import jp.co.velralio.advop.helpservice.service.HelpServiceDataHolder.MachineCorrespondence;
import jp.co.velralio.advop.helpservice.service.ServiceStateMachine;
import stubs.HelpSite;
import stubs.PanelRestApi;
import stubs.Settings2Provider;

/**
 * Plays the panel around the app in Robolectric: sends broadcasts as the panel's other apps do,
 * and starts and stops the services that the app asks for, as the system does.
 */
public class Panel {

    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private int startId = 0;

    public Panel() {
        // The panel has /ricoh, where the SP file lives.
        new File("/ricoh").mkdirs();
        try {
            // Both servers run before the app can call them. A failure to start fails the test at
            // once.
            PanelRestApi.start();
            HelpSite.start();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts HelpService on a machine known as supported, with help and SP on, and waits until it
     * has checked the machine and is IDLE.
     */
    public HelpService startHelpService() {
        HelpServiceDataHolder holder = HelpServiceDataHolder.getInstance();
        holder.setHelpOn(true);
        holder.setSp(true);
        // AppEventReceiver passes the start action on only while the machine is not yet known.
        holder.setMachineCorrespondence(MachineCorrespondence.UNKNOWN);
        // Both the holder and the SP file are set to on before the start broadcast goes out.
        HelpServiceApplication.setSpToFile(true);
        // commit writes at once, unlike apply, so the value is stored before the broadcast below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(HelpService.MACHINE_CORRESPONDENCE, MachineCorrespondence.CORRESPONDENCE.ordinal())
                .commit();
        send(new Intent(HelpService.ACTION_START_HELPSERVICE));
        // waitFor is needed because the machine check runs in background work, not only on the
        // main looper.
        waitFor(() -> state() == ServiceStateMachine.State.IDLE);
        return service(HelpService.class);
    }

    /** Installs Settings2 with its provider (the stand-in), as the panel has it. */
    public void installSettings2() {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = Settings2Provider.AUTHORITY;
        provider.packageName = "jp.co.velralio.advop.settings2";
        provider.name = Settings2Provider.class.getName();
        PackageInfo settings2 = new PackageInfo();
        settings2.packageName = provider.packageName;
        settings2.applicationInfo = new ApplicationInfo();
        settings2.applicationInfo.packageName = provider.packageName;
        settings2.providers = new ProviderInfo[] { provider };
        shadowOf(app.getPackageManager()).installPackage(settings2);
        Robolectric.buildContentProvider(Settings2Provider.class).create(provider);
    }

    /** The state of HelpService's state machine, or null when the service is not running. */
    public ServiceStateMachine.State state() {
        HelpService service = service(HelpService.class);
        if (service == null) {
            return null;
        }
        try {
            // The field is private, so it is read by reflection. If it is renamed, every call
            // fails with AssertionError.
            Field field = HelpService.class.getDeclaredField("mServiceStateMachine");
            field.setAccessible(true);
            return ((ServiceStateMachine) field.get(service)).getState();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Sends a broadcast as another app does, and runs what follows. */
    public void send(Intent intent) {
        app.sendBroadcast(intent);
        settle();
    }

    /** Sends an ordered broadcast and returns the result extras that come back. */
    public Bundle sendOrdered(Intent intent) {
        return sendOrdered(intent, null);
    }

    public Bundle sendOrdered(Intent intent, Bundle initialExtras) {
        final Bundle[] result = new Bundle[1];
        // The final receiver runs after the app's receivers, so it sees the extras they set.
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                // With true, an empty bundle is made when none was set, so the result is null only
                // if this receiver never ran.
                result[0] = getResultExtras(true);
            }
        }, null, 0, null, initialExtras);
        settle();
        return result[0];
    }

    /** Runs posted work and the services started or stopped by it, until nothing is left. */
    public void settle() {
        ShadowApplication shadow = shadowOf(app);
        boolean busy = true;
        // Passes repeat until one does nothing, because running the looper can start or stop
        // services and a started service can post more work.
        while (busy) {
            busy = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // Within a pass, stops run before starts. A service that was both stopped and started
            // ends up running as a new instance.
            while ((intent = shadow.getNextStoppedService()) != null) {
                destroy(intent.getComponent().getClassName());
                busy = true;
            }
            while ((intent = shadow.getNextStartedService()) != null) {
                start(intent);
                busy = true;
            }
            // The keys are copied because destroy removes entries from running during the loop.
            for (String name : new ArrayList<>(running.keySet())) {
                // A service that called stopSelf is destroyed, as the system would do.
                if (shadowOf(running.get(name).get()).isStoppedBySelf()) {
                    destroy(name);
                    busy = true;
                }
            }
        }
    }

    /** Lets the given time pass on the main looper, then settles. */
    public void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    /** Settles until the condition holds, while background work (AsyncTask, IntentService) runs. */
    public void waitFor(BooleanSupplier condition) {
        // The limit is 20 seconds of wall time, because background threads run in real time, not
        // on the looper clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached, state " + state());
            }
            try {
                // The short sleep gives background threads time to finish between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = running.get(type.getName());
        // The cast matches because start stores each controller under its own class name.
        return controller == null ? null : (T) controller.get();
    }

    /** Broadcasts the app sent with the given action. */
    public List<Intent> sent(String action) {
        List<Intent> list = new ArrayList<>();
        // The list holds every broadcast sent in the app, including those the Panel sent through
        // send and sendOrdered.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                list.add(intent);
            }
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = running.get(name);
        // There is one instance per class. A later start only calls onStartCommand again, as the
        // system does.
        if (controller == null) {
            try {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            running.put(name, controller);
        }
        // startId grows across all services, so every start gets its own id. The flags are always
        // 0.
        controller.get().onStartCommand(intent, 0, ++startId);
    }

    private void destroy(String name) {
        // An unknown name does nothing.
        ServiceController<? extends Service> controller = running.remove(name);
        if (controller != null) {
            controller.destroy();
        }
    }
}
