/*
 * Base class for the Robolectric tests that drives the app the way a device would. Before each
 * test, prepara takes the application and its default preferences and makes AsyncTask work run
 * inline. avvia records each activity controller so spegni can destroy it afterwards. servizi
 * matches the app's pending service start and stop requests against the servizi map, then
 * publishes that map as ActivityManager's running services, so inEsecuzione and the app see the
 * same set. The UI helpers end with idle, so that main-looper work posted by a click or an edit
 * runs before the test asserts.
 */
package com.brilebex.protector;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the device for the tests: starts activities and the services the app asks for, lists the
 * running ones where isMyServiceRunning looks, grants usage access, lets time pass, and reads
 * dialogs and toasts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Dispositivo {

    Application app;
    SharedPreferences sp;
    /**
     * Every controller built by avvia, in creation order, so that spegni can destroy them all.
     */
    List<ActivityController<?>> attivita = new ArrayList<>();
    /**
     * Keyed by fully qualified class name; insertion order becomes the order of the
     * RunningServiceInfo list.
     */
    Map<String, ServiceController<?>> servizi = new LinkedHashMap<>();

    @Before
    public void prepara() {
        app = RuntimeEnvironment.getApplication();
        sp = PreferenceManager.getDefaultSharedPreferences(app);
        // AsyncTask background work runs synchronously on the calling thread, so a later idle can
        // deliver its results without waiting on another thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void spegni() {
        // An exception from one controller is swallowed so that the remaining ones are still
        // destroyed.
        for (ActivityController<?> c : attivita)
            try {
                c.destroy();
            } catch (RuntimeException e) {
                // already destroyed
            }
    }

    <T extends Activity> T avvia(Class<T> classe, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(classe, intent);
        attivita.add(c);
        // setup() takes the activity through create, start, postCreate, resume and visible; the
        // idle that follows runs whatever those callbacks posted before the activity is returned.
        c.setup();
        idle();
        return c.get();
    }

    MainActivity main() {
        return avvia(MainActivity.class, null);
    }

    /**
     * mode is an AppOpsManager mode such as MODE_ALLOWED, applied to the usage-stats op for this
     * app's own uid and package.
     */
    void accessoUtilizzo(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Stops, then starts, the services the app asked for, and lists those that run. */
    void servizi() {
        Intent intent;
        // Stops are drained before starts, so a service that was both stopped and started again
        // ends up as a fresh instance; a stop for a service not in the map is ignored.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<?> c = servizi.remove(intent.getComponent().getClassName());
            if (c != null)
                c.destroy();
        }
        // A start request for a service that is already in the map is skipped, so onStartCommand
        // is not delivered again.
        while ((intent = shadowOf(app).getNextStartedService()) != null)
            if (!servizi.containsKey(intent.getComponent().getClassName()))
                avviaServizio(intent.getComponent().getClassName());
        List<ActivityManager.RunningServiceInfo> lista = new ArrayList<>();
        for (ServiceController<?> c : servizi.values()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, c.get().getClass());
            // A service counts as foreground only while it has posted a foreground notification
            // and has not stopped foreground since.
            info.foreground = shadowOf(c.get()).getLastForegroundNotification() != null && !shadowOf(c.get()).isForegroundStopped();
            lista.add(info);
        }
        // The list is rebuilt on every call, so getRunningServices reports exactly the services
        // now in the map.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(lista);
        idle();
    }

    @SuppressWarnings("unchecked")
    <T extends Service> T avviaServizio(String classe) {
        try {
            // The service is built without an intent and gets flags 0 and start id 1; it is only
            // published to ActivityManager at the next servizi call.
            ServiceController<T> c = Robolectric.buildService((Class<T>) Class.forName(classe)).create().startCommand(0, 1);
            servizi.put(classe, c);
            return c.get();
        } catch (ClassNotFoundException e) {
            // An unknown class name becomes a test failure.
            throw new AssertionError(e);
        }
    }

    boolean inEsecuzione(Class<?> classe) {
        // Pending requests are processed first, so the answer reflects the latest stops and
        // starts.
        servizi();
        return servizi.containsKey(classe.getName());
    }

    void idle() {
        // Runs only the tasks that are due now; attendi also moves the looper clock forward, so
        // delayed tasks fall due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void attendi(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets Home_Fragment's 2 s timer tick once. */
    void tick() throws InterruptedException {
        // Real time is waited, not looper time: 2100 ms leaves a 100 ms margin over the period,
        // then idle runs what the timer posted.
        Thread.sleep(2100);
        idle();
    }

    Dialog dialogo() {
        // The most recently shown dialog, which may already be dismissed.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * bottone is a DialogInterface.BUTTON_* constant; both framework and support AlertDialogs are
     * handled, and any other Dialog fails with a ClassCastException.
     */
    void premi(Dialog dialogo, int bottone) {
        if (dialogo instanceof android.app.AlertDialog)
            ((android.app.AlertDialog) dialogo).getButton(bottone).performClick();
        else
            ((android.support.v7.app.AlertDialog) dialogo).getButton(bottone).performClick();
        idle();
    }

    String messaggio(Dialog dialogo) {
        return ((TextView) dialogo.findViewById(android.R.id.message)).getText().toString();
    }

    /** Types a PIN into the CampoPin under this view. */
    void digita(View radice, String pin) {
        ((CampoPin) radice.findViewById(R.id.campo_pin)).etPin.setText(pin);
        idle();
    }

    void clic(View radice, int id) {
        radice.findViewById(id).performClick();
        idle();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    Fragment schermata(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    void pin(String pin) {
        // commit writes synchronously, so the value is there before the next step reads it.
        sp.edit().putString("pin", pin).commit();
    }
}
