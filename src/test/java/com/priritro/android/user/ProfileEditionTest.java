/*
 * Checks the profile edition screen against the stored user. open logs in by email through
 * LoginService, hands the user to the application and builds the screen from its own intent, so
 * every test starts from the same stored record. Edits are typed into the fields and saved with
 * the floating button. The outcome is then read from the result code, isFinishing, a toast and the
 * user that SessionHelper holds. The date and picture tests drive the real date dialog and the
 * image picker's result through Robolectric shadows, and one test changes the default time zones
 * for its own duration.
 */
package com.priritro.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.priritro.android.AppTestCase;
import com.priritro.android.PriritroApplication;
import com.priritro.android.R;
import com.priritro.android.connection.LoginService;
import com.priritro.android.helpers.SessionHelper;
import com.priritro.android.user.profile.ProfilEditionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Profile edition: the stored user is shown, edited and saved through the API. */
public class ProfileEditionTest extends AppTestCase {

    /**
     * Each test logs in again and builds a fresh screen. The user handed to onUserLoggedIn is the
     * one the screen shows and SessionHelper later returns.
     */
    private ProfilEditionActivity open() {
        LoginService.LoginResult login = LoginService.loginWithEmail("alice@example.com", "secret12").blockingGet();
        PriritroApplication.getInstance().onUserLoggedIn(login.user);
        return Robolectric.buildActivity(ProfilEditionActivity.class,
                ProfilEditionActivity.createIntent(PriritroApplication.getInstance())).setup().get();
    }

    @Test
    public void savesTheEditedFieldsAndStoresTheNewUser() {
        ProfilEditionActivity screen = open();
        assertEquals("Alice", ((EditText) screen.findViewById(R.id.firstName)).getText().toString());
        // The spinner starts on position 1, taken from the stored user rather than left on its
        // first entry.
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spinner)).getSelectedItemPosition());

        ((EditText) screen.findViewById(R.id.firstName)).setText("Alicia");
        ((EditText) screen.findViewById(R.id.phone)).setText("06 11 22 33 44");
        // Saving normalizes the phone: "06 11 22 33 44" is stored as "+33611223344", with the
        // spaces removed and the leading 0 replaced by +33.
        screen.findViewById(R.id.fab).performClick();

        // With no picture picked, the result, the finish and the stored user are all in place
        // without any waiting.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertEquals("Alicia", SessionHelper.getUser(screen).firstname);
        assertEquals("+33611223344", SessionHelper.getUser(screen).phone);
    }

    @Test
    public void anEmptyRequiredFieldIsRefused() {
        ProfilEditionActivity screen = open();
        ((EditText) screen.findViewById(R.id.lastName)).setText("");
        screen.findViewById(R.id.fab).performClick();

        assertEquals("The lastname is required", ShadowToast.getTextOfLatestToast());
        // The screen stays open and the stored last name is unchanged, so a refused save writes
        // nothing.
        assertFalse(screen.isFinishing());
        assertEquals("Martin", SessionHelper.getUser(screen).lastname);
    }

    @Test
    public void aPickedBirthdayAndPictureAreSaved() throws Exception {
        ProfilEditionActivity screen = open();
        screen.findViewById(R.id.birthday).performClick();
        idleMain();
        // The click opens a DatePickerDialog once idleMain has run, and it is fetched as the
        // latest dialog.
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so (1990, 4, 17) is 17 May 1990, which is saved
        // below as "1990-05-17".
        picker.updateDate(1990, 4, 17);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idleMain();

        // A real 8×8 PNG file in the cache directory gives the picker's answer a file Uri with a
        // path.
        java.io.File image = new java.io.File(screen.getCacheDir(), "me.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(image)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // The read permission is granted first, so clicking the image starts the picker for a
        // result. That request is then answered with the file's Uri.
        shadowOf(PriritroApplication.getInstance()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.profile_image).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(image)));

        screen.findViewById(R.id.fab).performClick();
        // This save also uploads the picture, so the finish comes later and is waited for. After
        // it, the stored user holds both the birthday and the avatar.
        assertTrue(waitUntil(screen::isFinishing));
        assertEquals("1990-05-17", SessionHelper.getUser(screen).birthDate);
        assertEquals(7001, SessionHelper.getUser(screen).avatar.id);
    }

    @Test
    public void aSavedBirthdayKeepsItsDayWestOfUtc() {
        // Both the java.util and the ICU default zones are saved and set to New York, since dates
        // may go through either API. finally restores both, so later tests keep their zone.
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        android.icu.util.TimeZone icuZone = android.icu.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        android.icu.util.TimeZone.setICUDefault(android.icu.util.TimeZone.getTimeZone("America/New_York"));
        try {
            LoginService.LoginResult login = LoginService.loginWithEmail("alice@example.com", "secret12").blockingGet();
            // The birthday is set on the user before onUserLoggedIn stores it, so the screen opens
            // with 1990-05-17.
            login.user.birthDate = "1990-05-17";
            PriritroApplication.getInstance().onUserLoggedIn(login.user);
            ProfilEditionActivity screen = Robolectric.buildActivity(ProfilEditionActivity.class,
                    ProfilEditionActivity.createIntent(PriritroApplication.getInstance())).setup().get();
            // Read as midnight UTC, 1990-05-17 would be 16 May at 20:00 in New York (UTC−4 in
            // May), so the text and the picker must still show day 17.
            assertTrue(((android.widget.TextView) screen.findViewById(R.id.birthday)).getText().toString().contains("17"));

            screen.findViewById(R.id.birthday).performClick();
            idleMain();
            android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertEquals(17, picker.getDatePicker().getDayOfMonth());
            picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idleMain();
            screen.findViewById(R.id.fab).performClick();
            // Confirming the picker unchanged and saving must give back the same string, with no
            // day lost on the way.
            assertEquals("1990-05-17", SessionHelper.getUser(screen).birthDate);
        } finally {
            java.util.TimeZone.setDefault(zone);
            android.icu.util.TimeZone.setICUDefault(icuZone);
        }
    }

    @Test
    public void aPictureWithoutAFilePathIsUploadedBeforeTheScreenCloses() throws Exception {
        ProfilEditionActivity screen = open();
        // A first save that the server refuses.
        ((EditText) screen.findViewById(R.id.lastName)).setText("");
        screen.findViewById(R.id.fab).performClick();
        // The screen stays open after the refusal. The name is then put back, so the next save
        // succeeds and comes after a refused one.
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.lastName)).setText("Martin");

        // A content Uri has no file path, so its bytes are read through the content resolver; a
        // PNG is registered there for it.
        android.net.Uri picture = android.net.Uri.parse("content://media/external/images/media/12");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(screen.getContentResolver()).registerInputStream(picture, new java.io.ByteArrayInputStream(png.toByteArray()));
        shadowOf(PriritroApplication.getInstance()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.profile_image).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new android.content.Intent().setData(picture));

        screen.findViewById(R.id.fab).performClick();
        // The details are saved at once; the screen waits for the picture to be written and sent.
        assertFalse(screen.isFinishing());
        assertTrue(waitUntil(screen::isFinishing));
        // This is the same avatar id as in the file-path test, so both kinds of Uri end with the
        // upload on the stored user.
        assertEquals(7001, SessionHelper.getUser(screen).avatar.id);
    }
}
