/*
 * Drives the inspection screen of an open order on a Robolectric main looper. Each test opens the
 * draft inspection, taps the status, quantity and photo buttons of its service rows and fills the
 * dialog fragments those taps open. It then checks the server's saved inspection, the toasts shown
 * or the service model. The shared static screen field must be set, by openInspection or directly
 * in a test, before the dialog, save, tap and attachMedia helpers read it. Media is attached by
 * replaying each intent started for a result into the next activity and feeding that activity's
 * result back.
 */
package cherry.android.com.cherry;

import static cherry.android.com.cherry.WorkInProgressTest.openOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import Models.Service.Service;
import cherry.android.com.cherry.tcs.InspectionActivity;
import cherry.android.com.cherry.tcs.MediaSelectActivity;
import cherry.android.com.cherry.tcs.PreviewActivity;
import cherry.android.com.cherry.tcs.ServiceRequestActivity;
import cherry.android.com.cherry.tcs.TrimmerActivity;

/** The inspection of an order, its services set through their buttons and dialogs, and its submission. */
public class InspectionTest extends ServerTestCase {

    /**
     * Static so the static helpers can reach it; each test reassigns it, and the recreation test
     * replaces it with the recreated instance so later fragment lookups reach the live fragment
     * manager.
     */
    private static InspectionActivity screen;

    /** Opens order 1001 from work in progress as Ann Tech, and its draft inspection. */
    private void openInspection() {
        // The order screen must list exactly one inspection, and tapping its first row starts the
        // inspection screen, which must show eight service rows, the count the refusal test's loop
        // walks.
        ServiceRequestActivity order = openOrder(3);
        row(listed(order, R.id.inspectionsRecycler, 1), 0).performClick();
        screen = next(order, InspectionActivity.class);
        listed(screen, R.id.inspectionServicesList, 8);
    }

    /** The shown dialog of the fragment with this tag. */
    private static AlertDialog dialog(String tag) {
        // Idles the main looper first so a dialog fragment shown by a preceding click has been
        // committed; otherwise findFragmentByTag can return null and the cast chain below throws.
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the tagged fragment is a support DialogFragment whose dialog is an AppCompat
        // AlertDialog; a missing tag ends in a NullPointerException rather than a null result.
        return (AlertDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Clicks the positive button of the tagged dialog, then idles so its dismissal, and any dialog
     * opened next such as the comments after the lights, is in place before the next lookup.
     */
    private static void save(String tag) {
        dialog(tag).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * service is the row position in the services list and button a view id inside that row; the
     * looper is idled so the dialog or toast the click produces is ready for the next step.
     */
    private static void tap(int service, int button) {
        row(screen.findViewById(R.id.inspectionServicesList), service).findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Linear search on the service_id string; the first match wins, and an absent id fails the
     * test with an AssertionError instead of returning null.
     */
    private static JSONObject attribute(JSONArray services, String serviceId) throws Exception {
        for (int i = 0; i < services.length(); i++) {
            if (serviceId.equals(services.getJSONObject(i).getString("service_id"))) return services.getJSONObject(i);
        }
        throw new AssertionError("no service " + serviceId);
    }

    /** The content of the outside camera and gallery apps: its type by its path, its bytes those of its Uri. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Any path starting with /video, such as /video/3, is typed video/mp4, every other
            // one, such as /photo/7, image/png; that type decides the data URI prefix the app
            // sends.
            return uri.getPath().startsWith("/video") ? "video/mp4" : "image/png";
        }

        /**
         * Queries return no cursor and writes change nothing: only getType is needed, because the
         * bytes come from the input stream supplier that attachMedia registers.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The data URI that the content of this Uri of the outside apps is sent as. */
    private static String sent(String type, String uri) {
        return "data:" + type + ";base64," + Base64.getEncoder().encodeToString(uri.getBytes());
    }

    /**
     * Follows the media request of the inspection screen: the media screen, the outside app's
     * result for its button, then the preview or trimmer screen that keeps it, if any.
     */
    private static void attachMedia(int mediaButton, String uri, Class<? extends Activity> shows, int keepButton) {
        // The inspection screen must already have started the media screen for a result; this same
        // request intent is used at the end to hand the media screen's result back.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        MediaSelectActivity media = start(MediaSelectActivity.class, request);
        click(media, mediaButton);
        Intent outside = shadowOf(media).getNextStartedActivityForResult().intent;
        // Registers the provider under the camera.example authority so the resolver can answer
        // getType for the chosen Uri, and the stream supplier makes opening that Uri yield the Uri
        // string's bytes.
        Robolectric.setupContentProvider(Gallery.class, "camera.example");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(Uri.parse(uri), () -> new ByteArrayInputStream(uri.getBytes()));
        shadowOf(media).receiveResult(outside, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
        // A null shows means the media screen takes the outside result directly, as with the
        // gallery; otherwise it must start that preview or trimmer screen, whose keep result is
        // replayed into the media screen.
        if (shows != null) {
            Intent own = shadowOf(media).getNextStartedActivityForResult().intent;
            assertEquals(shows.getName(), own.getComponent().getClassName());
            Activity keep = start(shows, own);
            click(keep, keepButton);
            shadowOf(media).receiveResult(own, shadowOf(keep).getResultCode(), shadowOf(keep).getResultIntent());
        }
        // The media screen must have finished itself by now, so its result code and intent are
        // final before they are delivered to the inspection screen.
        assertTrue(media.isFinishing());
        shadowOf(screen).receiveResult(request, shadowOf(media).getResultCode(), shadowOf(media).getResultIntent());
    }

    @Test
    public void servicesSetThroughTheirDialogsAreSubmittedWithTheOrder() throws Exception {
        openInspection();
        assertEquals("Smith, Ann", text(screen, R.id.txtHeader));
        assertEquals(View.GONE, screen.findViewById(R.id.customerInfoButton).getVisibility());
        // A fresh row shows no quantity.
        View quantity = row(screen.findViewById(R.id.inspectionServicesList), 0).findViewById(R.id.quantity);
        // The quantity button's background must be a plain ColorDrawable at this point, or the
        // cast throws before the colour is compared.
        assertEquals(screen.getColor(R.color.button_unpressed), ((ColorDrawable) quantity.getBackground()).getColor());

        // Wiper blades: recommended opens the comments and, on this map-compliance store, the map dialog.
        tap(0, R.id.required);
        // The map dialog carries the tag tires here; tapping tvReqB is the only map choice in this
        // test and is what the saved map value 1 below reflects.
        dialog("tires").findViewById(R.id.tvReqB).performClick();
        RecyclerView presets = dialog("comments").findViewById(R.id.rvCommentGrid);
        // The second preset comment is the one expected as the saved comment of service 11.
        row(presets, 1).findViewById(R.id.tvCommentView).performClick();
        save("comments");
        tap(0, R.id.quantity);
        ((TextView) dialog("quantity").findViewById(R.id.quantityEditText)).setText(" 2 ");
        save("quantity");
        tap(1, R.id.ok);
        // The photo comes after a status is set; the refusal test shows that a photo tapped before
        // any status is refused.
        tap(1, R.id.takePhoto);
        // Gallery path with no preview screen; service 12 is expected to carry this photo as its
        // icon.
        attachMedia(R.id.galleryButton, "content://camera.example/photo/7", null, 0);
        tap(2, R.id.notApplicable);
        // Front and back lights: attention asks which lights.
        tap(3, R.id.suggested);
        dialog("front_lights").findViewById(R.id.headlightDriveFrontButton).performClick();
        save("front_lights");
        // Cancelling the comments dialog that follows the lights dialog still keeps the chosen
        // light, saved under att with service 130.
        dialog("comments").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        tap(4, R.id.suggested);
        dialog("back_lights").findViewById(R.id.tailPassBackButton).performClick();
        save("back_lights");
        dialog("comments").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        tap(5, R.id.ok);
        ((TextView) dialog("brakes").findViewById(R.id.padMeasure1)).setText("7");
        // The brakes dialog has its own bSave button rather than a positive button, so save() is
        // not used here.
        dialog("brakes").findViewById(R.id.bSave).performClick();
        tap(6, R.id.ok);
        // Tire fields sit in child views of tiresContainer; only the first child's middle tread is
        // filled, and it is expected back as tread_depth 8.
        LinearLayout tires = dialog("tires").findViewById(R.id.tiresContainer);
        ((TextView) tires.getChildAt(0).findViewById(R.id.treadMiddleEditText)).setText("8");
        save("tires");
        tap(7, R.id.ok);
        tap(7, R.id.takePhoto);
        // Camera path: the media screen must open the preview screen, whose keep button returns
        // the photo expected on service 18.
        attachMedia(R.id.takePhotoButton, "content://camera.example/photo/8", PreviewActivity.class, R.id.keepButton);

        click(screen, R.id.updateInspection);
        // Submission runs asynchronously; the screen finishing is the sign that it completed.
        waitFor("submitted", screen::isFinishing);
        assertEquals("Successfully Submitted", ShadowToast.getTextOfLatestToast());

        // The recent inspections are read by dropping the reply's first four characters and
        // parsing the rest as a JSON array.
        JSONArray recent = new JSONArray(call("GET", "cherry/inspections?status=recent", AppController.getAuth_token(), null).substring(4));
        JSONObject saved = null;
        for (int i = 0; i < recent.length(); i++) {
            // Keeps the last entry with id 1; if none matches, saved stays null and the next
            // assertion throws.
            if ("1".equals(recent.getJSONObject(i).getString("id"))) saved = recent.getJSONObject(i);
        }
        assertEquals("1001", saved.getString("workOrderID"));
        JSONArray items = saved.getJSONArray("inspections_services");
        JSONObject wiper = attribute(items, "11");
        assertEquals("rec", wiper.getString("item_type"));
        assertEquals("Torn rubber", wiper.getString("comment"));
        assertEquals(2, wiper.getInt("qty"));
        assertEquals(1, wiper.getInt("map"));
        assertEquals(sent("image/png", "content://camera.example/photo/7"), attribute(items, "12").getString("icon"));
        assertEquals(sent("image/png", "content://camera.example/photo/8"), attribute(items, "18").getString("icon"));
        assertEquals("na", attribute(items, "13").getString("item_type"));
        assertEquals("130", attribute(items, "14").getJSONObject("lights").getJSONArray("att").getJSONObject(0).getString("service_id"));
        assertEquals("139", attribute(items, "15").getJSONObject("lights").getJSONArray("att").getJSONObject(0).getString("service_id"));
        assertEquals("7", attribute(items, "16").getJSONArray("brakes").getJSONObject(0).getString("padshoe"));
        assertEquals("8", attribute(items, "17").getJSONArray("tires").getJSONObject(0).getString("tread_depth"));
    }

    @Test
    public void serviceWithoutStatusIsRefusedAndLeavingUnsubmittedWarns() {
        openInspection();
        // Row 0 has no status yet, so the photo is refused with a toast and no activity is
        // started.
        tap(0, R.id.takePhoto);
        assertEquals("Please, select service status.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Every row except the third gets not applicable, leaving exactly one without a status so
        // that submission is refused naming it.
        for (int i = 0; i < 8; i++) {
            if (i != 2) tap(i, R.id.notApplicable);
        }
        click(screen, R.id.updateInspection);
        assertEquals("Please, select a status for Battery", ShadowToast.getTextOfLatestToast());
        // The refused submission leaves inspection 1 among the server's drafts.
        assertTrue(call("GET", "cherry/inspections?status=draft", AppController.getAuth_token(), null).contains("\"id\":\"1\""));

        // Leaving with an unsubmitted inspection shows a warning first; the screen finishes only
        // after the warning's negative button is pressed and the looper idled.
        screen.onBackPressed();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(screen.isFinishing());
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mapDialogRestoredWithTheRecreatedScreenClosesOnATap() {
        ServiceRequestActivity order = openOrder(3);
        row(listed(order, R.id.inspectionsRecycler, 1), 0).performClick();
        // The controller is built directly instead of through next() so that the same activity can
        // be recreated later.
        ActivityController<InspectionActivity> controller =
                Robolectric.buildActivity(InspectionActivity.class, shadowOf(order).getNextStartedActivity()).setup();
        screen = controller.get();
        tap(0, R.id.required);
        // After recreation the map dialog fragment is restored by the fragment manager; a tap on
        // its option must still dismiss it, which the null lookup confirms.
        screen = controller.recreate().get();
        dialog("tires").findViewById(R.id.tvReqB).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("tires"));
    }

    @Test
    public void brakeVideoIsKeptThroughTheTrimmer() {
        openInspection();
        tap(5, R.id.suggested);
        // Tapping brakeImage3 in the brakes dialog is what starts the media request in this test.
        dialog("brakes").findViewById(R.id.brakeImage3).performClick();
        // Video path through the trimmer screen; the Gallery provider types this /video path as
        // video/mp4.
        attachMedia(R.id.takeVideoButton, "content://camera.example/video/3", TrimmerActivity.class, R.id.trimSaveButton);
        // Reads the model directly: service index 5 of the selected inspection's procedure is the
        // same row tapped above.
        Service brakes = AppController.getSelectedInspection().getCustomer().getProcedure().getServices().get(5);
        // The brakes serialise as a single entry with empty measures and is_drum false, its media
        // holding the video data URI; Gson escapes that string the same way in both halves, so the
        // comparison is exact.
        assertEquals("[{\"position\":1,\"padshoe\":\"\",\"rotor\":\"\",\"rotor_runout\":\"\",\"is_drum\":false,"
                + "\"media\":" + new Gson().toJson(sent("video/mp4", "content://camera.example/video/3")) + "}]", new Gson().toJson(brakes.getBrakes()));
    }
}
