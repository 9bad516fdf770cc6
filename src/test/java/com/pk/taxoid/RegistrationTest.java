/*
 * Drives RegistrationActivity from the login screen through two flows: full registration (city,
 * taxi, payment, messenger, car, documents and car photos) and car inspection (city, taxi,
 * callsign, car photos). Each test checks what the test server stores and how many uploads it
 * counts. The screen field holds the activity every helper acts on; open sets it, and
 * turnToTheFirstStep replaces it after a rotation. Helpers wait before acting: tap waits for a
 * click listener and press waits for a visible dialog button. Photos are answered by registering
 * streams on the shadow content resolver.
 */
package com.pk.taxoid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pk.taxoid.activities.RegistrationActivity;
import com.pk.taxoid.support.AppTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Registration and car inspection from the login screen, with the server stand-in; camera and
 * gallery answer as the system would.
 */
public class RegistrationTest extends AppTest {
    /**
     * The activity under test; tap, type, press, title and takePhoto all read it, so open or
     * turnToTheFirstStep must set it first.
     */
    private Activity screen;

    @Test
    public void registrationUploadsTenPhotosAndSavesTheRecord() throws Exception {
        // Uploads are checked as a difference from this starting count, so earlier uploads do not
        // affect the result.
        int uploads = server().getState().getUploadCount();
        toCarStep("Taxi Econom");
        fillCar("AA1234BB", "2015");
        tap(R.id.nextButton);
        assertEquals(screen.getString(R.string.dri_docs_title), title());
        takePhotos(R.id.dri_docs_slots);
        tap(R.id.dri_docs_next_button);
        assertEquals(screen.getString(R.string.car_images_title), title());
        takePhotos(R.id.car_images_slots);
        tap(R.id.car_images_send_button);
        // The sent dialog must appear and be confirmed before the saved record is read.
        press(DialogInterface.BUTTON_POSITIVE, R.string.car_images_sent);

        Map<String, Object> saved = lastSaved();
        assertEquals("Taxi Econom", saved.get("taxi"));
        assertEquals("Картка", saved.get("payment_method"));
        assertEquals("AA1234BB", ((Map<?, ?>) saved.get("car_info")).get("gos_number"));
        // Ten uploads in total: inspection shows the car photo step has 6 slots, which leaves 4
        // for the documents step, and takePhotos fills each slot once.
        assertEquals(uploads + 10, server().getState().getUploadCount());
        assertEquals(screen.getString(R.string.car_images_progress, 10, 10),
                ((TextView) screen.findViewById(R.id.car_images_progress_text)).getText().toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void registrationOpensOnceTheDriverAllowsStorage() {
        Activity auth = launch();
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Storage starts denied, so the registration button has to request it; the request shows
        // up as an activity started for result.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        click(auth, R.id.registration_button);
        ShadowActivity.IntentForResult asked = shadowOf(auth).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // The answer arrives as a result intent carrying the extras of the system permission
        // dialog; 0 in the results array is PERMISSION_GRANTED for both permissions.
        shadowOf(auth).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", storage)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{0, 0}));
        idle();
        // RegistrationActivity starts only after the granted answer comes back.
        assertEquals(RegistrationActivity.class.getName(), shadowOf(auth).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inspectionTakesCarPhotosOnly() throws Exception {
        int uploads = server().getState().getUploadCount();
        open(R.id.check_car_button);
        tap(R.id.city_text_view);
        chooseItem("Львів");
        tap(R.id.taxi_text_view);
        // Lviv offers exactly one taxi in the list.
        assertEquals(1, ((AlertDialog) dialog()).getListView().getCount());
        chooseItem("Lviv Taxi");
        // Inspection has no payment step, so that picker stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.payment_text_view).getVisibility());
        type(R.id.callsignEditText, "505");
        tap(R.id.nextButton);
        takePhotos(R.id.car_images_slots);
        tap(R.id.car_images_send_button);
        press(DialogInterface.BUTTON_POSITIVE, R.string.car_images_sent);

        assertEquals(true, lastSaved().get("is_to"));
        assertEquals("505", lastSaved().get("callsign"));
        // Six uploads: only the car photo slots, with no document slots in this flow.
        assertEquals(uploads + 6, server().getState().getUploadCount());
    }

    @Test
    public void carStepRefusesAnEmptyPlateAndATooOldCar() {
        toCarStep("Taxi Lux");
        // An empty plate with a valid year is refused with the empty-fields toast, and the step
        // does not advance.
        fillCar("", "2015");
        tap(R.id.nextButton);
        assertEquals(screen.getString(R.string.error_empty_fields), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        type(R.id.carGosNumberEditText, "AA1234BB");
        // A year of 1950 is refused with the same toast; the documents slots never appear, so
        // findViewById returns null.
        type(R.id.carYearEditText, "1950");
        tap(R.id.nextButton);
        assertEquals(screen.getString(R.string.error_empty_fields), ShadowToast.getTextOfLatestToast());
        assertNull(screen.findViewById(R.id.dri_docs_slots));
    }

    @Test
    public void inspectionRefusesAShortCallsignAndMissingPhotos() throws Exception {
        int uploads = server().getState().getUploadCount();
        open(R.id.check_car_button);
        chooseCityAndTaxi("Київ", "Taxi Lux");
        // 50 with a trailing space is refused, while 505 below is accepted.
        type(R.id.callsignEditText, "50 ");
        tap(R.id.nextButton);
        assertEquals(screen.getString(R.string.error_empty_fields), ShadowToast.getTextOfLatestToast());
        type(R.id.callsignEditText, "505");
        tap(R.id.nextButton);
        ViewGroup slots = screen.findViewById(R.id.car_images_slots);
        // A cancelled camera answer leaves slot 0 empty, so sending is refused and the upload
        // count stays unchanged.
        assertEquals(screen.getString(R.string.photo_slot_empty), takePhoto(slots, 0, true, Activity.RESULT_CANCELED));
        tap(R.id.car_images_send_button);
        assertEquals(screen.getString(R.string.photo_slots_not_filled), ShadowToast.getTextOfLatestToast());
        assertEquals(uploads, server().getState().getUploadCount());
    }

    /** The city list and the upload fail while the server is down; retry goes on once it is back. */
    @Test
    public void outagesAreRetried() throws Exception {
        // With the server down, loading the city list fails and a connection error dialog appears;
        // messageId 0 matches it without knowing its text.
        stopServer();
        open(R.id.check_car_button);
        idleUntil("the connection error", () -> button(DialogInterface.BUTTON_POSITIVE, 0) != null);
        startServer();
        press(DialogInterface.BUTTON_POSITIVE, 0);
        chooseCityAndTaxi("Київ", "Taxi Lux");
        type(R.id.callsignEditText, "505");
        tap(R.id.nextButton);
        takePhotos(R.id.car_images_slots);
        // The server is stopped only for the send, so the photos are already in their slots when
        // the upload fails; the failure dialog's positive button retries the upload.
        stopServer();
        tap(R.id.car_images_send_button);
        idleUntil("the upload error", () -> button(DialogInterface.BUTTON_POSITIVE, R.string.car_images_upload_failed) != null);
        startServer();
        press(DialogInterface.BUTTON_POSITIVE, R.string.car_images_upload_failed);
        press(DialogInterface.BUTTON_POSITIVE, R.string.car_images_sent);
        assertEquals("505", lastSaved().get("callsign"));
        assertEquals(6, server().getState().getUploadCount());
    }

    @Test
    public void exitAsksBeforeLeaving() {
        open(R.id.check_car_button);
        // The exit menu item and the back press both open the really_to_exit dialog; the negative
        // button keeps the activity and the positive one finishes it.
        shadowOf(screen).clickMenuItem(R.id.action_exit);
        idle();
        press(DialogInterface.BUTTON_NEGATIVE, R.string.really_to_exit);
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        idle();
        press(DialogInterface.BUTTON_POSITIVE, R.string.really_to_exit);
        assertTrue(screen.isFinishing());
    }

    /** A photo that can no longer be read when it is sent ends in the upload error, not in a crash. */
    @Test
    public void aPhotoGoneBeforeSendingEndsInTheUploadError() throws Exception {
        open(R.id.check_car_button);
        chooseCityAndTaxi("Київ", "Taxi Lux");
        type(R.id.callsignEditText, "505");
        tap(R.id.nextButton);
        takePhotos(R.id.car_images_slots);
        // Without this, Robolectric's decoder would accept the empty bytes registered next.
        ShadowBitmapFactory.setAllowInvalidImageData(false);   // as on a device: no picture in no data
        // This is the same Uri that takePhoto gave gallery slot 1, so that slot now reads zero
        // bytes when it is sent.
        shadowOf(screen.getContentResolver()).registerInputStream(
                Uri.parse("content://com.android.providers.media.documents/document/image%3A1"), new ByteArrayInputStream(new byte[0]));
        tap(R.id.car_images_send_button);
        press(DialogInterface.BUTTON_NEGATIVE, R.string.car_images_upload_failed);
        // After the negative answer, the send button is enabled again so the driver can try once
        // more.
        assertTrue(screen.findViewById(R.id.car_images_send_button).isEnabled());
    }

    /** A turn of the phone rebuilds the screen at any step; the steps start again. */
    @Test
    public void aTurnAtTheFirstStepStartsItAgain() {
        open(R.id.registration_button);
        turnToTheFirstStep(R.string.registration_dlg_body, R.string.paymanets_city_title);
    }

    @Test
    public void aTurnAtTheCarStepStartsTheStepsAgain() {
        toCarStep("Taxi Lux");
        turnToTheFirstStep(R.string.registration_dlg_body, R.string.paymanets_city_title);
    }

    @Test
    public void aTurnAtTheDocumentsStepStartsTheStepsAgain() {
        toCarStep("Taxi Lux");
        fillCar("AA1234BB", "2015");
        tap(R.id.nextButton);
        turnToTheFirstStep(R.string.registration_dlg_body, R.string.paymanets_city_title);
    }

    @Test
    public void aTurnAtTheInspectionPhotosStartsTheStepsAgain() {
        open(R.id.check_car_button);
        chooseCityAndTaxi("Київ", "Taxi Lux");
        type(R.id.callsignEditText, "505");
        tap(R.id.nextButton);
        turnToTheFirstStep(R.string.to_dlg_body, R.string.to_city_title);
    }

    /**
     * Rotation recreates the activity, so screen is replaced by the new instance, whose opening
     * dialog must be accepted again before the title shows the first step.
     */
    private void turnToTheFirstStep(int dialogId, int titleId) {
        turn(screen);
        screen = shown(RegistrationActivity.class);
        press(DialogInterface.BUTTON_POSITIVE, dialogId);
        assertEquals(screen.getString(titleId), title());
    }

    private void open(int buttonId) {
        Activity auth = launch();
        click(auth, buttonId);
        screen = startNext(auth);
        // Each flow opens with its own dialog: to_dlg_body for inspection, registration_dlg_body
        // for registration.
        press(DialogInterface.BUTTON_POSITIVE,
                buttonId == R.id.check_car_button ? R.string.to_dlg_body : R.string.registration_dlg_body);
    }

    private void chooseCityAndTaxi(String city, String taxi) {
        tap(R.id.city_text_view);
        chooseItem(city);
        tap(R.id.taxi_text_view);
        chooseItem(taxi);
    }

    /**
     * Completes the first registration step in Kyiv with card payment and Viber, then moves on to
     * the car step.
     */
    private void toCarStep(String taxi) {
        open(R.id.registration_button);
        chooseCityAndTaxi("Київ", taxi);
        tap(R.id.payment_text_view);
        chooseItem("Картка");
        tap(R.id.messenger_text_view);
        chooseItem("Viber");
        tap(R.id.nextButton);
    }

    /**
     * Only the plate and year vary between tests; the car model and colour are always the same.
     */
    private void fillCar(String plate, String year) {
        tap(R.id.car_text_view);
        chooseItem("Renault Logan");
        tap(R.id.car_color_text_view);
        chooseItem("Білий");
        type(R.id.carGosNumberEditText, plate);
        type(R.id.carYearEditText, year);
    }

    /** Even slots from the camera, odd ones from the gallery. */
    private void takePhotos(int slotsId) throws Exception {
        // Each slot must report photo_slot_filled; the number of slots comes from the layout.
        ViewGroup slots = screen.findViewById(slotsId);
        for (int i = 0; i < slots.getChildCount(); i++) {
            assertEquals(screen.getString(R.string.photo_slot_filled), takePhoto(slots, i, i % 2 == 0, Activity.RESULT_OK));
        }
    }

    /**
     * Taps the slot, chooses the camera (which writes into the Uri the app passed) or the gallery
     * (which returns a content Uri), answers with resultCode; returns the slot's state text.
     */
    private String takePhoto(ViewGroup slots, int i, boolean camera, int resultCode) throws Exception {
        click(slots.getChildAt(i));
        chooseItem(screen.getString(camera ? R.string.photo_slot_camera : R.string.photo_slot_gallery));
        // Choosing an item in the picker starts an activity for result, and its action shows
        // whether the camera or the gallery was picked.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_GET_CONTENT, started.intent.getAction());
        ShadowContentResolver resolver = shadowOf(screen.getContentResolver());
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // One 320 by 240 JPEG at quality 90 serves as the picture for both sources.
        Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
        Intent result = null;
        // For the camera, the app reads the Uri it passed in EXTRA_OUTPUT, so the bytes are
        // written through the resolver and then served back from the captured stream. A cancelled
        // camera result gets neither data nor a file.
        if (camera && resultCode == Activity.RESULT_OK) {
            Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            resolver.registerOutputStream(output, file);
            try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
                picture.writeTo(out);
            }
            resolver.registerInputStreamSupplier(output, () -> new ByteArrayInputStream(file.toByteArray()));
        } else if (!camera) {
            // For the gallery, each slot gets its own content Uri (slot 3 ends in image%3A3),
            // which is returned as the result data.
            Uri uri = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + i);
            resolver.registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picture.toByteArray()));
            result = new Intent().setData(uri);
        }
        // The result intent stays null for the camera, so the app has to rely on its output Uri.
        shadowOf(screen).receiveResult(started.intent, resultCode, result);
        idle();
        return ((TextView) slots.getChildAt(i).findViewById(R.id.photo_slot_state)).getText().toString();
    }

    private String title() {
        return ((AppCompatActivity) screen).getSupportActionBar().getTitle().toString();
    }

    private Map<String, Object> lastSaved() {
        // Returns the newest saved record; this throws if nothing has been saved yet.
        List<Map<String, Object>> saved = server().getState().getSavedInfos();
        return saved.get(saved.size() - 1);
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        idle();
    }

    /** Taps the view once it has its click listener (pickers get theirs when the list arrives). */
    private void tap(int id) {
        // Waits until the view exists and has a listener, because a step's layout may not be in
        // place yet when the test moves on.
        idleUntil("a listener on the view", () -> screen.findViewById(id) != null && screen.findViewById(id).hasOnClickListeners());
        click(screen, id);
    }

    /** The button of the showing dialog with this message (0: the one on top with that button). */
    private View button(int which, int messageId) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the newest shown dialog down and skips hidden ones and non-AlertDialogs,
        // so when several dialogs match, the one on top wins.
        for (int d = dialogs.size() - 1; d >= 0; d--) {
            if (!dialogs.get(d).isShowing() || !(dialogs.get(d) instanceof AlertDialog)) continue;
            AlertDialog dialog = (AlertDialog) dialogs.get(d);
            TextView message = dialog.findViewById(android.R.id.message);
            View button = dialog.getButton(which);
            // messageId 0 accepts any message; otherwise the dialog's text must equal that string
            // resource.
            if (button != null && button.getVisibility() == View.VISIBLE && (messageId == 0
                    || message != null && screen.getString(messageId).equals(message.getText().toString()))) {
                return button;
            }
        }
        return null;
    }

    private void press(int which, int messageId) {
        // Waits for the button, then looks it up again to click it.
        idleUntil("the dialog's button", () -> button(which, messageId) != null);
        click(button(which, messageId));
    }
}
