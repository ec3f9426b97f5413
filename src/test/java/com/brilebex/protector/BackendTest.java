/*
 * Tests the update check and the ad switches against a local HTTP server. Before each test the
 * server starts on port 80 and serves text files from a fresh temporary folder. Each test writes
 * the answer files under admin/ans/protector, starts a screen, and checks the dialog, redirect or
 * ad view that results. The server is stopped after each test.
 */
package com.brilebex.protector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;

import com.brilebex.protector.fragments.Settings_Fragment;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import appbackend.Backend;

/** The update check and the ads' switches, on the backend stand-in's answers. */
public class BackendTest extends Dispositivo {

    File cartella;
    HttpServer server;

    @Before
    public void avviaBackend() throws Exception {
        // A fresh folder per test keeps one test's answer files out of the next.
        cartella = Files.createTempDirectory("backend").toFile();
        new File(cartella, "admin/ans/protector").mkdirs();
        server = Backend.avvia(cartella, 80);
    }

    @After
    public void fermaBackend() {
        server.stop(0);
    }

    /**
     * Replaces the answer the app gets for that file name.
     */
    void risposta(String file, String testo) throws Exception {
        Files.write(new File(cartella, "admin/ans/protector/" + file).toPath(), testo.getBytes());
    }

    @Test
    public void aNewerVersionAsksForTheUpdate() throws Exception {
        // "8" counts as newer than the installed version while "7" does not, so the installed
        // version is at least 7 and below 8.
        risposta("versione.txt", "8");
        String store = "https://play.google.com/store/apps/details?id=com.brilebex.protector";
        // A link that leads anywhere but the store opens the store's page instead.
        String[][] casi = { { store + "&hl=it", store + "&hl=it" }, { "https://store.example/protector", store } };
        for (String[] caso : casi) {
            risposta("storelink.txt", caso[0]);
            MainActivity main = main();
            servizi();
            Dialog aggiorna = dialogo();
            assertEquals("Aggiorna all'ultima versione", messaggio(aggiorna));
            // The security manager turns System.exit into a SecurityException, so the JVM survives
            // the update button. The empty checkPermission lets every other check pass.
            System.setSecurityManager(new SecurityManager() {
                public void checkPermission(java.security.Permission perm) {
                }

                public void checkExit(int status) {
                    throw new SecurityException("exit");
                }
            });
            try {
                premi(aggiorna, DialogInterface.BUTTON_POSITIVE);
                throw new AssertionError("no exit");
            } catch (SecurityException e) {
                // System.exit(0), stopped here
            } finally {
                System.setSecurityManager(null);
            }
            // The button opens the store, finishes MainActivity and stops UpdateService before
            // exiting.
            assertEquals(caso[1], shadowOf(app).getNextStartedActivity().getDataString());
            assertTrue(main.isFinishing());
            assertTrue(!inEsecuzione(UpdateService.class));
        }
    }

    @Test
    public void noNewerVersionShowsNothing() throws Exception {
        // Neither an older version nor a non-numeric answer brings up a dialog.
        for (String versione : new String[] { "7", "otto" }) {
            risposta("versione.txt", versione);
            main();
            assertNull(versione, ShadowDialog.getLatestDialog());
        }
    }

    @Test
    public void theSplashAdGoesOnToMain() throws Exception {
        risposta("attivapubsplash.txt", "2");
        // Clearing the static field first means the non-null check proves the splash created the
        // interstitial.
        AdmobInterstitial.interstitial = null;
        SplashActivity splash = avvia(SplashActivity.class, null);
        assertNotNull(AdmobInterstitial.interstitial);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void theBannerGoesIntoTheLockScreen() throws Exception {
        risposta("attivabanner.txt", "2");
        Activity_Screen2 schermo = avvia(Activity_Screen2.class, null);
        LinearLayout adView = (LinearLayout) schermo.findViewById(R.id.adView);
        // With attivabanner at "2", an AdView is the first child of the lock screen's adView
        // layout.
        assertTrue(adView.getChildAt(0) instanceof AdView);
    }

    @Test
    public void pubOpensSettingsWithTheInterstitial() throws Exception {
        risposta("attivapubsplash.txt", "2");
        AdmobInterstitial3.interstitial = null;
        // The "pub" extra opens MainActivity on Settings and loads the third interstitial.
        MainActivity main = avvia(MainActivity.class, new Intent(app, MainActivity.class).putExtra("pub", "si"));
        assertTrue(schermata(main) instanceof Settings_Fragment);
        assertNotNull(AdmobInterstitial3.interstitial);
    }
}
