/*
 * Presses each button of the network test screen in turn against the test server and checks its
 * toast. The order is log in, stores, procedures, a camera picture, services, customer and vehicle
 * lookups, then creating an inspection and logging out. The picture taken is expected as the icon
 * of the first two services of the created inspection. The new inspection is found by comparing
 * the server's recent list before and after creation.
 */
package cherry.android.com.cherry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The network test screen's buttons send their requests and show the results. */
public class NetworkTestScreenTest extends ServerTestCase {

    private static void press(Activity screen, int button, String result) {
        // Toasts are counted before the click so the wait ends only on a new toast, not on one
        // left by an earlier press.
        int shown = ShadowToast.shownToastCount();
        click(screen, button);
        waitFor(result, () -> ShadowToast.shownToastCount() > shown);
        assertEquals(result, ShadowToast.getTextOfLatestToast());
    }

    private static JsonArray recent(String token) {
        // The reply's first four characters are dropped before the rest is parsed as a JSON array.
        return JsonParser.parseString(call("GET", "cherry/inspections?status=recent", token, null).substring(4)).getAsJsonArray();
    }

    @Test
    public void eachButtonSendsItsRequestAndShowsTheResult() {
        Activity screen = start(cherry.android.com.cherry.Tests.Test.class, null);
        press(screen, R.id.loginButton, "Logged in successfully");
        press(screen, R.id.getStoresButton, "Retrieved Stores");
        press(screen, R.id.getProceduresButton, "Retrieved Procedure");

        // A camera app answers the take-picture request with a thumbnail.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Registers a camera activity that resolves the capture intent so the screen can start it
        // for a result; the request is then answered directly with a 4 by 4 bitmap as the data
        // extra.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.example";
        camera.activityInfo.name = "camera.example.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera);
        click(screen, R.id.btnTakePicture);
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("data", picture));

        press(screen, R.id.getServicesButton, "Retrieved Services");
        press(screen, R.id.getCustomerButton, "Vehicle Found by license");
        press(screen, R.id.getVehicleButton, "Vehicle Found by vin");

        String token = token(screen);
        int before = recent(token).size();
        click(screen, R.id.btnCreateInspection);
        // Creation runs asynchronously; the new inspection is taken as the entry appended at index
        // before.
        waitFor("inspection created", () -> recent(token).size() == before + 1);
        JsonObject created = recent(token).get(before).getAsJsonObject();
        assertEquals("1", created.get("store_id").getAsString());
        assertEquals("100", created.get("mileage").getAsString());
        assertEquals(4, created.getAsJsonArray("inspections_services").size());
        // Only the first two services are expected to carry the picture, as a JPEG data URI built
        // with the app's own encoder.
        for (int i = 0; i < 2; i++) {
            assertEquals("data:image/jpg;base64," + Utils.Utilities.encodeImage(picture),
                    created.getAsJsonArray("inspections_services").get(i).getAsJsonObject().get("icon").getAsString());
        }

        click(screen, R.id.logoutButton);
        waitFor("token ended", () -> call("GET", "cherry/stores", token, null).startsWith("401"));
    }

    /** The token of the user that the screen logged in. */
    private static String token(Activity screen) {
        // Reads the screen's private user field by reflection; a missing field or a failed access
        // fails the test instead of returning null.
        try {
            java.lang.reflect.Field user = screen.getClass().getDeclaredField("user");
            user.setAccessible(true);
            return ((Models.User) user.get(screen)).getAuth_token();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
