/*
 * Robolectric tests of PIN setup, the protection and app switches with their PIN prompts, PIN
 * recovery, camera permission for intruder photos, and the lock loop of UpdateService. Foreground
 * apps are simulated by adding usage events and advancing the clock one second, so the service's
 * own timer runs the check. After each step the test reads the next started activity and the
 * shared preferences. A shadow camera that fails to open covers the busy-camera case.
 */
package com.brilebex.protector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.brilebex.protector.fragments.Settings_Fragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

/** The PIN, the protection switches, the settings switches and the lock. */
public class BloccoTest extends Dispositivo {

    /**
     * Opens the PIN setup dialog from Button2, fills both fields and confirms.
     */
    Dialog dialogoPin(MainActivity main, String pin1, String pin2) {
        clic(main.findViewById(R.id.frame_container), R.id.Button2);
        Dialog d = dialogo();
        ((EditText) d.findViewById(R.id.etPin1)).setText(pin1);
        ((EditText) d.findViewById(R.id.etPin2)).setText(pin2);
        premi(d, DialogInterface.BUTTON_POSITIVE);
        return d;
    }

    @Test
    public void theFirstPinIsSavedAndStartsTheProtection() {
        MainActivity main = main();
        // Too short a PIN toasts inserire_pin2. Two different PINs toast pin_diverso2 and save
        // nothing.
        dialogoPin(main, "123", "123");
        assertEquals(app.getString(R.string.inserire_pin2), toast());
        dialogoPin(main, "1234", "1235");
        assertEquals(app.getString(R.string.pin_diverso2), toast());
        assertEquals("", main.getPin());
        shadowOf(app).clearStartedServices();

        // Both entries are saved as "1234", so each field keeps only its first four digits, and
        // then the two match.
        dialogoPin(main, "123456", "12345");
        assertEquals("1234", main.getPin());
        // Saving the first PIN starts UpdateService and shows a dialog whose button leads to
        // Settings.
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Dialog vedi = dialogo();
        assertEquals(app.getString(R.string.protector_attivato), messaggio(vedi));
        premi(vedi, DialogInterface.BUTTON_POSITIVE);
        assertTrue(schermata(main) instanceof Settings_Fragment);
    }

    @Test
    public void protectionGoesOnAndOffBehindThePin() throws Exception {
        pin("1234");
        MainActivity main = main();
        assertTrue(inEsecuzione(UpdateService.class));
        Button button1 = (Button) main.findViewById(R.id.Button1);
        TextView stato = (TextView) main.findViewById(R.id.textview3);
        // Turning protection off takes the PIN; turning it back on takes none. The status text
        // changes only after a tick.
        button1.performClick();
        digita(dialogo().getWindow().getDecorView(), "1234");
        assertFalse(inEsecuzione(UpdateService.class));
        tick();
        assertEquals(app.getString(R.string.protector_spento), stato.getText());
        assertEquals(app.getString(R.string.accendi), button1.getText());

        button1.performClick();
        assertTrue(inEsecuzione(UpdateService.class));
        tick();
        assertEquals(app.getString(R.string.protector_acceso), stato.getText());
        assertEquals(app.getString(R.string.spegni), button1.getText());

        main.selectItem(3);
        idle();
        Switch switch0 = (Switch) main.findViewById(R.id.switch0);
        assertTrue(switch0.isChecked());
        switch0.setChecked(false);
        // Cancelling the PIN dialog puts the switch back on and leaves the service running.
        premi(dialogo(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(switch0.isChecked());
        assertFalse(dialogo().isShowing());
        assertTrue(inEsecuzione(UpdateService.class));
        switch0.setChecked(false);
        digita(dialogo().getWindow().getDecorView(), "1234");
        assertFalse(inEsecuzione(UpdateService.class));
        switch0.setChecked(true);
        assertTrue(inEsecuzione(UpdateService.class));
    }

    @Test
    public void aWrongPinPutsTheSwitchBackAndForgotPinShowsItForTheRightAnswer() {
        pin("1234");
        // Locks the app behind switch5 and stores a security question with its answer.
        sp.edit().putBoolean("switch5", true).putString("domanda", app.getString(R.string.primo_cane))
                .putString("risposta", "Fido").commit();
        MainActivity main = main();
        main.selectItem(3);
        idle();
        Switch switch5 = (Switch) main.findViewById(R.id.switch5);
        switch5.setChecked(false);
        // A wrong PIN toasts pin_errato and leaves both the switch and its preference on.
        digita(dialogo().getWindow().getDecorView(), "9999");
        assertEquals(app.getString(R.string.pin_errato), toast());
        assertTrue(switch5.isChecked());
        assertTrue(sp.getBoolean("switch5", false));

        switch5.setChecked(false);
        Dialog conferma = dialogo();
        ((CampoPin) conferma.findViewById(R.id.campo_pin)).tvRecupero.performClick();
        idle();
        assertFalse(conferma.isShowing());
        assertTrue(switch5.isChecked());
        Dialog recupero = dialogo();
        assertEquals(app.getString(R.string.domanda_risposta), messaggio(recupero));
        ((android.support.v7.widget.AppCompatSpinner) recupero.findViewById(R.id.spinner1)).setSelection(1);
        ((EditText) recupero.findViewById(R.id.etRisposta)).setText("Fido");
        premi(recupero, DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.pin_is) + "1234", toast());
    }

    @Test
    public void switchesSaveOnAndAskThePinToGoOff() {
        pin("1234");
        MainActivity main = main();
        main.selectItem(3);
        idle();
        Switch switch2 = (Switch) main.findViewById(R.id.switch2);
        // Turning a lock on saves at once. Turning it off leaves the preference on until the PIN
        // is typed.
        switch2.setChecked(true);
        assertTrue(sp.getBoolean("switch2", false));
        switch2.setChecked(false);
        assertTrue(sp.getBoolean("switch2", false));
        premi(dialogo(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(switch2.isChecked());
        switch2.setChecked(false);
        digita(dialogo().getWindow().getDecorView(), "1234");
        assertFalse(sp.getBoolean("switch2", true));

        Switch switch1 = (Switch) main.findViewById(R.id.switch1);
        // switch1 works the other way round: turning it on takes the PIN. It then turns itself off
        // after 300 seconds, still on at 299000 ms and off at 300000 ms.
        switch1.setChecked(true);
        assertFalse(sp.getBoolean("switch1", false));
        digita(dialogo().getWindow().getDecorView(), "1234");
        assertTrue(sp.getBoolean("switch1", false));
        attendi(299000);
        assertTrue(sp.getBoolean("switch1", false));
        attendi(1000);
        assertFalse(sp.getBoolean("switch1", true));

        switch1.setChecked(false);
        switch1.setChecked(true);
        // Cancelling, or tapping the forgot link, leaves switch1 off both on screen and in
        // preferences.
        premi(dialogo(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(switch1.isChecked());
        switch1.setChecked(true);
        ((CampoPin) dialogo().findViewById(R.id.campo_pin)).tvRecupero.performClick();
        idle();
        assertFalse(switch1.isChecked());
        assertFalse(sp.getBoolean("switch1", true));

        // Each note opens a dialog with its own warning text.
        int[] note = { R.id.tv_disinstalla, R.id.tv_notifiche, R.id.tv_impostazioni };
        int[] testi = { R.string.avviso_disinstalla, R.string.avviso_notifiche, R.string.avviso_impostazioni };
        for (int i = 0; i < note.length; i++) {
            clic(main.findViewById(R.id.frame_container), note[i]);
            assertEquals(app.getString(testi[i]), messaggio(dialogo()));
        }
    }

    @Test
    public void intruderPhotosNeedTheCameraPermission() {
        MainActivity main = main();
        main.selectItem(3);
        idle();
        Switch switch7 = (Switch) main.findViewById(R.id.switch7);
        switch7.setChecked(true);
        ShadowActivity.PermissionsRequest richiesta = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, richiesta.requestedPermissions[0]);
        // A denied camera permission turns switch7 back off and toasts nofoto_intrusi. Once the
        // permission is granted, the switch saves directly.
        main.onRequestPermissionsResult(richiesta.requestCode, richiesta.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
        idle();
        assertFalse(switch7.isChecked());
        assertFalse(sp.getBoolean("switch7", false));
        assertEquals(app.getString(R.string.nofoto_intrusi), toast());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        switch7.setChecked(true);
        assertTrue(sp.getBoolean("switch7", false));
        switch7.setChecked(false);
        assertFalse(sp.getBoolean("switch7", true));
    }

    /**
     * Events start five seconds in the past and step by 1 ms each, so they stay in order and
     * inside the service's ten-second window.
     */
    long momento = System.currentTimeMillis() - 5000;

    void primoPiano(String app) {
        shadowOf((UsageStatsManager) this.app.getSystemService(Context.USAGE_STATS_SERVICE))
                .addEvent(app, momento++, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // The one-second wait lets the service's check run on the new event.
        attendi(1000);
    }

    /**
     * Only the next started activity counts, and any activity other than the lock screen gives
     * null.
     */
    Intent bloccoAvviato() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent != null && intent.getComponent().getClassName().equals(Activity_Screen2.class.getName()) ? intent : null;
    }

    @Test
    public void aLockedAppInFrontIsLockedUntilTheRightPin() {
        pin("1234");
        sp.edit().putBoolean("switch5", true).commit();
        UpdateService servizio = avviaServizio(UpdateService.class.getName());
        assertNotNull(shadowOf(servizio).getLastForegroundNotification());
        // The Instagram package is not locked because its switch9 is off; the package behind
        // switch5 is locked, in a new task.
        primoPiano("com.instagram.android");
        assertNull(bloccoAvviato());

        primoPiano("com.whatsapp");
        Intent blocco = bloccoAvviato();
        assertNotNull(blocco);
        assertTrue((blocco.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Puts the app's own package in front, as the lock screen would be, so the service does
        // not start the lock again.
        primoPiano(app.getPackageName());
        Activity_Screen2 schermo = avvia(Activity_Screen2.class, blocco);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        digita(schermo.getWindow().getDecorView(), "1111");
        assertFalse(schermo.isFinishing());
        File cartella = new ContextWrapper(app).getDir(app.getFilesDir().getName(), Context.MODE_PRIVATE);
        // A wrong PIN with the camera allowed keeps the lock and saves one photo, marked with
        // "si".
        assertEquals(1, cartella.listFiles().length);
        assertEquals("si", sp.getString("foto", ""));

        ((CheckBox) schermo.findViewById(R.id.chk_lock)).setChecked(false);
        digita(schermo.getWindow().getDecorView(), "1234");
        assertTrue(schermo.isFinishing());
        assertTrue(sp.getBoolean("app1libera", false));
        assertFalse(sp.getBoolean("disattivadurantesessione", false));
        primoPiano("com.whatsapp");
        assertNull(bloccoAvviato());

        primoPiano("com.android.launcher");
        // Another app in front resets app1libera, and a new lock screen with its box as it starts
        // sets disattivadurantesessione, which survives app changes.
        assertFalse(sp.getBoolean("app1libera", true));
        primoPiano("com.whatsapp");
        schermo = avvia(Activity_Screen2.class, bloccoAvviato());
        digita(schermo.getWindow().getDecorView(), "1234");
        assertTrue(sp.getBoolean("disattivadurantesessione", false));
        primoPiano("com.android.launcher");
        primoPiano("com.whatsapp");
        assertNull(bloccoAvviato());

        // Screen-off clears the session, so the app locks again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertFalse(sp.getBoolean("disattivadurantesessione", true));
        primoPiano("com.android.launcher");
        primoPiano("com.whatsapp");
        assertNotNull(bloccoAvviato());

        // switch1 suspends every lock.
        sp.edit().putBoolean("switch1", true).commit();
        primoPiano("com.android.launcher");
        primoPiano("com.whatsapp");
        assertNull(bloccoAvviato());
    }

    /** The camera held by another app, or by the photo of a wrong PIN just before. */
    @Implements(Camera.class)
    public static class CameraOccupata extends ShadowCamera {
        @Implementation
        protected static Camera open(int cameraId) {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = CameraOccupata.class)
    public void aWrongPinWithTheCameraInUseKeepsTheLock() {
        pin("1234");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Activity_Screen2 schermo = avvia(Activity_Screen2.class, null);
        // A failed photo keeps the lock and leaves "foto" empty, and the right PIN still closes
        // the screen.
        digita(schermo.getWindow().getDecorView(), "1111");
        assertFalse(schermo.isFinishing());
        assertEquals("", sp.getString("foto", ""));
        digita(schermo.getWindow().getDecorView(), "1234");
        assertTrue(schermo.isFinishing());
    }

    @Test
    public void theLockScreenLeadsToSettingsThroughPub() {
        avviaServizio(UpdateService.class.getName());
        Activity_Screen2 schermo = avvia(Activity_Screen2.class, null);
        clic(schermo.getWindow().getDecorView(), R.id.textview_setting);
        // The settings link goes to the home screen and finishes the lock screen. A second later
        // the running service clears aprisettings and opens MainActivity with "pub", which shows
        // Settings.
        assertEquals(Intent.CATEGORY_HOME, shadowOf(app).getNextStartedActivity().getCategories().iterator().next());
        assertTrue(schermo.isFinishing());
        attendi(1000);
        Intent pub = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), pub.getComponent().getClassName());
        assertFalse(sp.getBoolean("aprisettings", true));
        assertTrue(schermata(avvia(MainActivity.class, pub)) instanceof Settings_Fragment);
    }
}
