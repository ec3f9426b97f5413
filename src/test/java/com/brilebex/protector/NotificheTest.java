/*
 * Drives the hidden-notification flow end to end with a single test. It registers one package as
 * launchable, turns the feature on from the settings screen and starts the listener service by
 * hand. posta then adds a notification through the shadow listener and calls onNotificationPosted
 * with it. The assertions count NotificationManager entries to see which notifications the app
 * replaces, then deliver the replacement's tap intent both to the running MainActivity and to a
 * new one.
 */
package com.brilebex.protector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.service.notification.StatusBarNotification;
import android.widget.Switch;

import org.junit.Test;

/** Hidden notifications. */
public class NotificheTest extends Dispositivo {

    /**
     * Set inside the test by avviaServizio; posta needs it to be set first.
     */
    NLService servizio;

    StatusBarNotification posta(String pacchetto) {
        // Adds a notification with id 7 and text "ciao" under the given package; the returned key
        // is used to find the matching active entry.
        String chiave = shadowOf(servizio).addActiveNotification(pacchetto, 7, new Notification.Builder(app).setContentText("ciao").build());
        for (StatusBarNotification sbn : servizio.getActiveNotifications())
            if (sbn.getKey().equals(chiave)) {
                servizio.onNotificationPosted(sbn);
                return sbn;
            }
        // The shadow did not list the notification it just added.
        throw new AssertionError(chiave);
    }

    @Test
    public void aLockedAppsNotificationIsReplacedAndItsTapLaunchesTheApp() {
        // Only this package gets a MAIN/LAUNCHER activity, so it resolves as launchable; the other
        // package posted below has none.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.whatsapp", "com.whatsapp.Main"));
        IntentFilter filtro = new IntentFilter(Intent.ACTION_MAIN);
        filtro.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.whatsapp", "com.whatsapp.Main"), filtro);
        sp.edit().putBoolean("switch5", true).commit();

        MainActivity main = main();
        main.selectItem(3);
        idle();
        ((Switch) main.findViewById(R.id.switch11)).setChecked(true);
        // Checking the switch sends the user to notification-listener settings for a result
        // instead of enabling the feature directly.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(main).getNextStartedActivityForResult().intent.getAction());
        servizio = avviaServizio(NLService.class.getName());
        // The listener is published as running before the result is delivered, so that the
        // Settings fragment can find it when onActivityResult saves switch11.
        servizi();
        main.getSupportFragmentManager().findFragmentByTag("Settings").onActivityResult(9, 0, null);
        assertTrue(sp.getBoolean("switch11", false));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int prima = shadowOf(nm).size();
        posta("com.instagram.android");
        assertEquals(1, servizio.getActiveNotifications().length);
        // A notification from the package with no launcher entry stays active, and no notification
        // of the app's own is added.
        assertEquals(prima, shadowOf(nm).size());
        posta("com.whatsapp");
        assertEquals(1, servizio.getActiveNotifications().length);
        // The launchable package's notification adds exactly one notification of the app's own.
        assertEquals(prima + 1, shadowOf(nm).size());
        Notification nostra = null;
        // The app's own notification is the one whose tap intent carries the "appname" extra.
        for (Notification n : shadowOf(nm).getAllNotifications())
            if (shadowOf(n.contentIntent).getSavedIntent().hasExtra("appname"))
                nostra = n;
        assertFalse(nostra.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("ciao"));

        Intent tocco = shadowOf(nostra.contentIntent).getSavedIntent();
        assertEquals("Whatsapp", tocco.getStringExtra("appname"));
        // Handing the tap to the running activity removes the notification and launches the
        // package.
        main.onNewIntent(tocco);
        assertEquals(prima, shadowOf(nm).size());
        assertEquals("com.whatsapp", shadowOf(main).getNextStartedActivity().getPackage());

        posta("com.whatsapp");
        assertEquals(prima + 1, shadowOf(nm).size());
        // The same tap intent starting a fresh MainActivity also removes the notification and
        // starts an activity with an explicit component.
        MainActivity nuova = avvia(MainActivity.class, tocco);
        assertEquals(prima, shadowOf(nm).size());
        assertNotNull(shadowOf(nuova).getNextStartedActivity().getComponent());
    }
}
