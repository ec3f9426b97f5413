/*
 * Tests the security screen opened with selectItem(2): saving a security question behind the PIN,
 * the rules for changing the PIN, and the mail link. A last test deletes a gallery photo, which
 * also needs the PIN. domanda and cambia fill the fields of the newest dialog and press its
 * positive button. Each case reads the result from the latest toast, the shared preferences,
 * MainActivity.getPin or the state of the file and of the dialog.
 */
package com.brilebex.protector;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import java.io.File;

/** The security screen, and deleting a photo from the gallery. */
public class SicurezzaTest extends Dispositivo {

    /**
     * Fills the newest dialog: spinner position, then answer text; the test shows that position 0
     * yields the nessuna_domanda toast.
     */
    void domanda(int posizione, String risposta) {
        Dialog d = dialogo();
        ((AppCompatSpinner) d.findViewById(R.id.spinner1)).setSelection(posizione);
        ((EditText) d.findViewById(R.id.etRisposta)).setText(risposta);
        premi(d, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void theSecurityQuestionIsSavedBehindThePinThenTheAppCloses() {
        pin("1234");
        MainActivity main = main();
        main.selectItem(2);
        idle();
        View schermo = main.findViewById(R.id.frame_container);
        // With a PIN saved, the question button first opens a dialog holding a CampoPin, which
        // digita fills.
        clic(schermo, R.id.ButtonDomanda);
        digita(dialogo().getWindow().getDecorView(), "1234");
        domanda(0, "Fido");
        assertEquals(app.getString(R.string.nessuna_domanda), toast());
        // The refused attempt leaves "domanda" unset.
        assertEquals("", sp.getString("domanda", ""));

        clic(schermo, R.id.ButtonDomanda);
        digita(dialogo().getWindow().getDecorView(), "1234");
        // A two-letter answer is refused, a four-letter one below is accepted; the exact limit is
        // not pinned by this test.
        domanda(1, "Fi");
        assertEquals(app.getString(R.string.inserire_risposta), toast());

        clic(schermo, R.id.ButtonDomanda);
        digita(dialogo().getWindow().getDecorView(), "1234");
        domanda(1, "Fido");
        // The question is stored as the spinner entry's text, not as its index.
        assertEquals(app.getString(R.string.primo_cane), sp.getString("domanda", ""));
        assertEquals("Fido", sp.getString("risposta", ""));
        Dialog chiudi = dialogo();
        assertEquals(app.getString(R.string.memorizzato_domanda), messaggio(chiudi));
        premi(chiudi, DialogInterface.BUTTON_POSITIVE);
        // Confirming the saved-question dialog finishes the activity.
        assertTrue(main.isFinishing());
    }

    void cambia(View schermo, String vecchio, String nuovo1, String nuovo2) {
        // Opens a new PIN dialog on each call, since the previous one closes after its positive
        // button.
        clic(schermo, R.id.ButtonPin);
        Dialog d = dialogo();
        ((EditText) d.findViewById(R.id.etPin0)).setText(vecchio);
        ((EditText) d.findViewById(R.id.etPin1)).setText(nuovo1);
        ((EditText) d.findViewById(R.id.etPin2)).setText(nuovo2);
        premi(d, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void thePinChangesOnlyWithTheOldOneAndTwoEqualNewOnes() {
        MainActivity main = main();
        main.selectItem(2);
        idle();
        View schermo = main.findViewById(R.id.frame_container);
        clic(schermo, R.id.ButtonPin);
        // With no PIN saved, the button only toasts pin_nonancora.
        assertEquals(app.getString(R.string.pin_nonancora), toast());

        pin("1234");
        cambia(schermo, "1235", "5678", "5678");
        // The old PIN is checked first: a wrong one is reported even though both new fields match.
        assertEquals(app.getString(R.string.vecchio_pin), toast());
        cambia(schermo, "1234", "567", "567");
        assertEquals(app.getString(R.string.inserire_pin), toast());
        cambia(schermo, "1234", "5678", "5679");
        assertEquals(app.getString(R.string.pin_diverso), toast());
        // A refused change leaves the stored PIN as it was.
        assertEquals("1234", main.getPin());
        cambia(schermo, "1234", "56789", "5678");
        assertEquals(app.getString(R.string.pin_modificato), toast());
        // With these inputs the change is accepted and getPin returns 5678.
        assertEquals("5678", main.getPin());
    }

    @Test
    public void theMailLinkOffersAMailToTheAddress() {
        MainActivity main = main();
        main.selectItem(2);
        idle();
        clic(main.findViewById(R.id.frame_container), R.id.txtlink);
        // The link starts a chooser that wraps an ACTION_SEND intent with a single recipient.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "contact@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void deletingAPhotoTakesThePin() throws Exception {
        pin("1234");
        // The folder is the app-private directory named after filesDir's name; an empty .jpg file
        // is created in it.
        File cartella = new ContextWrapper(app).getDir(app.getFilesDir().getName(), Context.MODE_PRIVATE);
        File foto = new File(cartella, "2026_01_01_10_00_00.jpg");
        assertTrue(foto.createNewFile());
        sp.edit().putString("foto", "si").commit();
        MainActivity main = main();
        // The "foto" preference is set before launch; the update service is expected to be running
        // once MainActivity is up.
        assertTrue(inEsecuzione(UpdateService.class));
        main.onOptionsItemSelected(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings));
        idle();
        Dialog galleria = dialogo();
        clic(galleria.getWindow().getDecorView(), R.id.ImaDelete);
        // A wrong PIN toasts pin_errato and keeps both the file and the gallery.
        digita(dialogo().getWindow().getDecorView(), "9999");
        assertEquals(app.getString(R.string.pin_errato), toast());
        assertTrue(foto.exists());
        assertTrue(galleria.isShowing());

        clic(galleria.getWindow().getDecorView(), R.id.ImaDelete);
        // The right PIN deletes the file and closes the gallery, and the asserts below expect
        // "foto" and "gallerydelete" to be empty strings.
        digita(dialogo().getWindow().getDecorView(), "1234");
        assertFalse(foto.exists());
        assertFalse(galleria.isShowing());
        assertEquals("", sp.getString("foto", null));
        assertEquals("", sp.getString("gallerydelete", null));
        // inEsecuzione first processes any stop or start the deletion requested, so this checks
        // the service after them.
        assertTrue(inEsecuzione(UpdateService.class));
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The settings action's icon switches to intrusi_no once no photo is left.
        assertEquals(R.drawable.intrusi_no, shadowOf(toolbar.getMenu().findItem(R.id.action_settings).getIcon()).getCreatedFromResId());
    }
}
