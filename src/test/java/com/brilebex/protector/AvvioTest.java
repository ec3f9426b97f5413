/*
 * Robolectric tests that drive the launch path, the drawer, the usage-access banner, the intruder
 * gallery and the PIN status menu item through the base class's helpers. Shared preferences and
 * the clock are shared through the base class.
 */
package com.brilebex.protector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilebex.protector.fragments.Home_Fragment;
import com.brilebex.protector.fragments.Messages_Fragment;
import com.brilebex.protector.fragments.Settings_Fragment;
import com.brilebex.protector.fragments.UserAccount_Fragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/** Start, drawer, usage access, opening the gallery and the PIN-status item. */
public class AvvioTest extends Dispositivo {

    @Test
    public void theLauncherGoesThroughTheSplashToHome() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The real launcher intent must resolve to SplashActivity, which starts MainActivity and
        // then finishes.
        SplashActivity splash = avvia(SplashActivity.class, launcher);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = avvia(MainActivity.class, next);
        assertTrue(schermata(main) instanceof Home_Fragment);
        assertEquals("Protector", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        // Five rows: the four screens checked below, and the exit entry at position 4.
        assertEquals(5, ((ListView) main.findViewById(R.id.list_slidermenu)).getAdapter().getCount());
    }

    @Test
    public void offlineTheSplashGoesOnAtOnce() {
        // With no active network, SplashActivity skips lanciaad and starts MainActivity directly.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = avvia(SplashActivity.class, null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerEntriesOpenTheirScreensAndBackGoesHome() {
        MainActivity main = main();
        ListView lista = (ListView) main.findViewById(R.id.list_slidermenu);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        Class<?>[] schermate = { Home_Fragment.class, UserAccount_Fragment.class, Messages_Fragment.class, Settings_Fragment.class };
        String[] titoli = { "Home", "Account", "Sicurezza", "Impostazioni" };
        // The loop walks from Settings down to Home, so every click changes the screen, and it
        // ends on Home, where the title is the app name.
        for (int i = 3; i >= 0; i--) {
            drawer.openDrawer(GravityCompat.START, false);
            // A fresh row from the adapter checks its title and serves as the clicked view.
            View riga = lista.getAdapter().getView(i, null, lista);
            assertEquals(titoli[i], ((TextView) riga.findViewById(R.id.title)).getText());
            lista.performItemClick(riga, i, i);
            scorri(drawer);
            assertTrue(schermata(main).getClass().getName(), schermate[i].isInstance(schermata(main)));
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        assertEquals("Protector", toolbar.getTitle());

        // The second pass checks back-button order: first back closes the open drawer, second
        // returns from Account to Home, third finishes the activity.
        lista.performItemClick(null, 1, 1);
        idle();
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        scorri(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(schermata(main) instanceof UserAccount_Fragment);
        main.onBackPressed();
        idle();
        assertTrue(schermata(main) instanceof Home_Fragment);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Lets the drawer's slide end, as the frames drawn meanwhile would. */
    void scorri(DrawerLayout drawer) {
        // Moving the clock a second and then calling computeScroll brings the drawer's scroller to
        // its end position.
        attendi(1000);
        drawer.computeScroll();
        idle();
    }

    @Test
    public void leavingHomeWhileATickIsPendingDoesNotCrash() throws InterruptedException {
        MainActivity main = main();
        // Each pass leaves a non-home screen while a tick is pending and returns Home. On the last
        // pass, position 4 is the exit entry, so the activity ends up finishing.
        for (int i = 1; i <= 4; i++) {
            main.selectItem(i);
            tick();
            if (i < 4) {
                main.selectItem(0);
                idle();
            }
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void theExitEntryClosesTheApp() {
        MainActivity main = main();
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 4, 4);
        idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutUsageAccessTheRedBannerLeadsToSettingsAndTheHint() {
        // MODE_DEFAULT means usage access was never granted, which is what brings up the banner.
        accessoUtilizzo(AppOpsManager.MODE_DEFAULT);
        MainActivity main = main();
        View banner = main.findViewById(R.id.ll1);
        assertEquals(0xffcc0000, ((ColorDrawable) banner.getBackground()).getColor());
        assertEquals(app.getString(R.string.clicca_qui), ((TextView) main.findViewById(R.id.textview2)).getText());

        banner.performClick();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        assertEquals(1, settings.requestCode);
        // The hint is not started together with the settings screen; it follows one second later
        // with request code 2.
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        attendi(1000);
        ShadowActivity.IntentForResult popup = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PopupActivity.class.getName(), popup.intent.getComponent().getClassName());
        assertEquals(2, popup.requestCode);
        PopupActivity hint = avvia(PopupActivity.class, popup.intent);
        ((android.view.ViewGroup) hint.findViewById(android.R.id.content)).getChildAt(0).performClick();
        assertTrue(hint.isFinishing());

        // Returning from settings still without access brings up the authorization dialog.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(app.getString(R.string.autorizzazione_necessaria), shadowOf(dialogo()).getTitle());
        dialogo().dismiss();

        accessoUtilizzo(AppOpsManager.MODE_ALLOWED);
        shadowOf(app).clearStartedServices();
        // Returning with access restarts UpdateService, which shows up as one stop and then one
        // start.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Access turned off again in the system settings: ignored, not default.
        accessoUtilizzo(AppOpsManager.MODE_IGNORED);
        // A new MainActivity checks the banner against the ignored mode.
        banner = main().findViewById(R.id.ll1);
        assertEquals(0xffcc0000, ((ColorDrawable) banner.getBackground()).getColor());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theMenuIconFollowsFotoAndOpensTheGallery() throws Exception {
        MainActivity main = main();
        MenuItem galleria = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings);
        assertEquals(R.drawable.intrusi_no, shadowOf(galleria.getIcon()).getCreatedFromResId());

        main.onOptionsItemSelected(galleria);
        idle();
        Dialog vuota = dialogo();
        assertEquals(View.GONE, vuota.findViewById(R.id.view_pager).getVisibility());
        assertEquals(View.VISIBLE, vuota.findViewById(R.id.imageview_noimage).getVisibility());
        clic(vuota.getWindow().getDecorView(), R.id.imageview_close_imageshow);

        // Same folder ImageLoader reads from.
        File cartella = new ContextWrapper(app).getDir(app.getFilesDir().getName(), Context.MODE_PRIVATE);
        for (String nome : new String[] { "2026_01_01_10_00_00.jpg", "2026_01_02_10_00_00.jpg" })
            try (FileOutputStream out = new FileOutputStream(new File(cartella, nome))) {
                android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 75, out);
            }
        // A "foto" value of "si" marks unseen photos; refreshmenu swaps the icon to intrusi_si.
        sp.edit().putString("foto", "si").commit();
        main.refreshmenu();
        idle();
        galleria = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings);
        assertEquals(R.drawable.intrusi_si, shadowOf(galleria.getIcon()).getCreatedFromResId());

        main.onOptionsItemSelected(galleria);
        idle();
        Dialog foto = dialogo();
        ViewPager pager = foto.findViewById(R.id.view_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // Two files give two pages, and the first page's label reads "1/2".
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, pager.getChildCount());
        assertEquals("1/2", ((TextView) pager.findViewById(R.id.textview_loadingimage)).getText());

        clic(foto.getWindow().getDecorView(), R.id.imageview_close_imageshow);
        assertFalse(foto.isShowing());
        // Closing the gallery empties "foto", which puts the icon back to intrusi_no.
        assertEquals("", sp.getString("foto", null));
        galleria = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings);
        assertEquals(R.drawable.intrusi_no, shadowOf(galleria.getIcon()).getCreatedFromResId());
    }

    @Test
    public void thePinStatusItemToastsAndExits() {
        MainActivity main = main();
        main.selectItem(3);
        idle();
        MenuItem pin = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_pin);
        assertTrue(pin.isVisible());
        main.onOptionsItemSelected(pin);
        idle();
        assertEquals(app.getString(R.string.protector_spento), toast());
        assertTrue(main.isFinishing());

        main = main();
        avviaServizio(UpdateService.class.getName());
        servizi();
        main.selectItem(3);
        idle();
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_pin));
        idle();
        assertEquals(app.getString(R.string.protector_attivo), toast());
    }
}
