/*
 * Checks core network, reply-routing, session and date rules against the server that the tests
 * call. Host and SearchHost are activities that turn each callback into a one-line string in a
 * shared list. reply() waits until that list grows and returns the first new entry, so a test
 * fires one request and then reads the reply to it. Most tests first log in through loginJson to
 * get a real auth token. Several tests also set AppController state (current user, held
 * inspections, selected index) before the calls that read it. sessionRulesOfAppController clears
 * the static in-memory user by reflection to act like a restart.
 */
package cherry.android.com.cherry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import Controllers.InspectionController;
import Models.Inspection;
import Models.Procedure;
import Models.User;
import Models.Vehicle;
import Network.NetworkManager;
import Networking.Networking;
import Networking.ResultError;
import Networking.StoreNetworking;
import Utils.Utilities;

/** Rules of the core (network calls, reply routing, session, dates). */
public class CoreRulesTest extends ServerTestCase {

    /** Records every reply it is handed. */
    public static class Host extends Activity implements Networking.iNetwork, InspectionController.NetworkFinish {
        /**
         * Synchronized so that a callback adding a reply and the test thread polling the size do
         * not race.
         */
        final List<String> replies = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void onNetworkFinish(int code, String body) {
            // Recorded as code and body, for example a reply starting "0 " for the
            // procedure-services call below.
            replies.add(code + " " + body);
        }

        @Override
        public void onNetworkFinish(Utilities.RequestType type, Utilities.ApiCalled api, String body, int code, Integer extra) {
            // Recorded as api, type, code and extra, for example "finish SaveAndUpdateInspection
            // Update 404 7". A missing extra prints as "null".
            replies.add("finish " + api + " " + type + " " + code + " " + extra);
        }
    }

    /**
     * Adds the search-screen callbacks, with "found" and "error" prefixes, so a test can tell
     * which callback a reply reached.
     */
    public static class SearchHost extends Host implements SearchStateDelegateActivity.SearchStateInterface {
        @Override
        public void searchStateCarfax(String state) {
        }

        @Override
        public void on_NetworkFinish(Utilities.RequestType type, Utilities.ApiCalled api, String body) {
            replies.add("found " + api + " " + body);
        }

        @Override
        public void onNetworkError(Utilities.ApiCalled api, ResultError error) {
            // For example "error GetCarfaxLicense_Details 404 not found".
            replies.add("error " + api + " " + error.code + " " + error.message);
        }

        @Override
        public boolean validate() {
            return true;
        }
    }

    /** The next reply the host gets. */
    private static String reply(Host host) {
        // The size is taken before waiting, so older replies are never returned. If two replies
        // arrive together, only the first is returned, and a later call starts counting after
        // both.
        int seen = host.replies.size();
        waitFor("a reply", () -> host.replies.size() > seen);
        return host.replies.get(seen);
    }

    private static String loginJson() {
        // The first four characters of call's result come before the JSON body and are cut off
        // here, so callers can parse the rest directly.
        return call("POST", "cherry/login", null, "{\"email\":\"tester@mail.example\",\"password\":\"PASSWORD_PLACEHOLDER\"}").substring(4);
    }

    @Test
    public void replyCodesOfTheInspectionServerCalls() throws Exception {
        // setup() drives the activity through create, start and resume, so it can receive
        // callbacks like a shown screen.
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        String token = new JSONObject(loginJson()).getString("auth_token");
        new StoreNetworking(host).getProcedureServices(token, "99", "1");
        // The procedure-services request must reach the host through the code-and-body callback
        // with code 0.
        assertTrue(reply(host).startsWith("0 "));

        // The login screen shows the server's reason for a refusal, or its own words.
        cherry.android.com.cherry.tcs.LoginActivity login = start(cherry.android.com.cherry.tcs.LoginActivity.class, null);
        // Code 1 with a JSON body that has an error field: the toast shows that field's text.
        login.onNetworkFinish(1, "{\"error\":\"Account locked\"}");
        assertEquals("Account locked", ShadowToast.getTextOfLatestToast());
        // Code 1 with a body that does not parse as JSON falls back to the screen's own refusal
        // text.
        login.onNetworkFinish(1, "<html>");
        assertEquals("Invalid email or password", ShadowToast.getTextOfLatestToast());
        // Any other code with no body gets the retry message instead.
        login.onNetworkFinish(500, null);
        assertEquals("Unable to log in, please try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkManagerHandsOnBodiesOfSuccessfulRepliesOnly() {
        Context context = RuntimeEnvironment.getApplication();
        String base = context.getString(R.string.server_url);
        List<String> bodies = Collections.synchronizedList(new ArrayList<>());
        NetworkManager manager = new NetworkManager();
        // Email only, so the server refuses the login and the callback gets a null body.
        manager.sendRequest(context, base + "cherry/login", new JSONObject(Collections.singletonMap("email", "tester@mail.example")),
                null, false, bodies::add);
        waitFor("refused login", () -> bodies.size() == 1);
        // Nothing listens on port 1, so the connection fails, yet the callback is still called,
        // again with null.
        manager.sendRequest(context, "http://localhost:1/", "GET", null, null, false, bodies::add);
        waitFor("no server", () -> bodies.size() == 2);
        // String.valueOf turns the nulls into "null" because List.of cannot hold null elements.
        assertEquals(List.of("null", "null"), bodies.stream().map(String::valueOf).collect(java.util.stream.Collectors.toList()));

        // With both fields the login succeeds and the body itself is handed on.
        manager.sendRequest(context, base + "cherry/login", new JSONObject(java.util.Map.of("email", "tester@mail.example",
                "password", "PASSWORD_PLACEHOLDER")), null, false, bodies::add);
        waitFor("login", () -> bodies.size() == 3);
        assertTrue(bodies.get(2).contains("\"auth_token\""));
    }

    @Test
    public void inspectionControllerRoutesRepliesByCallAndHost() {
        // Gives AppController a logged-in user before the vehicle lookups and saves run.
        AppController.setCurrentUser(new User(loginJson(), null), RuntimeEnvironment.getApplication());
        SearchHost search = Robolectric.buildActivity(SearchHost.class).setup().get();
        Host plain = Robolectric.buildActivity(Host.class).setup().get();
        Vehicle known = new Vehicle();
        known.setVin("4T1BF1FK5CU123456");
        Vehicle unknown = new Vehicle();
        unknown.setLicense("ZZZ999");
        unknown.setLicenseState("UT");

        // A VIN lookup on a search host succeeds and reaches on_NetworkFinish, so the reply starts
        // with "found".
        Models.Customer.getVehicleCarfax(search, known, true);
        String found = reply(search);
        assertTrue(found, found.startsWith("found GetCarfaxVin_Details {") && found.contains("Toyota"));
        // An unknown plate fails with 404. On a search host the failure goes to onNetworkError.
        Models.Customer.getVehicleCarfax(search, unknown, false);
        assertEquals("error GetCarfaxLicense_Details 404 not found", reply(search));
        // On a plain host the same failure goes to the general onNetworkFinish, with request type
        // Request and a null extra.
        Models.Customer.getVehicleCarfax(plain, unknown, false);
        assertEquals("finish GetCarfaxLicense_Details Request 404 null", reply(plain));

        // A failed save goes to onNetworkFinish even on a search screen; a new inspection is created.
        Procedure procedure = new Procedure();
        procedure.id = 2;
        // Id "999" is one the server does not hold, so saving it is sent as an update and refused
        // with 404.
        Inspection stale = new Inspection(procedure);
        stale.setId("999");
        ArrayList<Inspection> held = new ArrayList<>(List.of(stale, new Inspection(procedure)));
        AppController.setInspections(held);
        AppController.setSelectedInspection(0);
        // The extra argument 7 comes back unchanged as the callback's extra.
        Inspection.saveInspection(search, 7);
        assertEquals("finish SaveAndUpdateInspection Update 404 7", reply(search));
        // The second held inspection has no id, so saving it is sent as a create and answered with
        // 200.
        AppController.setSelectedInspection(1);
        Inspection.saveInspection(search, 0, 1);
        assertEquals("finish SaveAndUpdateInspection Create 200 0", reply(search));
    }

    @Test
    public void sessionRulesOfAppController() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // currentUser is a static field; setting it to null below empties the in-memory user the
        // way a restart would.
        java.lang.reflect.Field memory = AppController.class.getDeclaredField("currentUser");
        memory.setAccessible(true);
        User user = new User(loginJson(), context);
        // Store index 1 is chosen so the test can check that the selection survives being read
        // back from storage.
        user.setSelectedStore(1);

        // Remembered: after a restart (the in-memory user gone) the user is read back.
        AppController.setRememberUser(context, true);
        AppController.setCurrentUser(user, context);
        memory.set(null, null);
        // The token and store must be reloaded from storage, because memory was just cleared.
        assertEquals(user.getAuth_token(), AppController.getAuth_token());
        assertEquals("Orem North", AppController.getCurrentUser().getSelectedStore().getName());
        // Not remembered, or logged out: gone after a restart.
        AppController.setRememberUser(context, false);
        AppController.setCurrentUser(user, context);
        memory.set(null, null);
        // With remembering off, nothing is stored, so after clearing memory no user is found.
        assertNull(AppController.getCurrentUser());
        AppController.setRememberUser(context, true);
        AppController.setCurrentUser(user, context);
        // Logging out removes the user even while remembering is on.
        AppController.clearCurrentUser(context);
        assertNull(AppController.getCurrentUser());
    }

    @Test
    public void dateDifferenceReadsServerDatesAsUtc() {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Forty minutes and five seconds ago, with no zone and milliseconds dropped. The five
        // extra seconds keep the difference clear of the 40-minute boundary, so it reads as 40
        // whole minutes.
        String fortyMinutesAgo = utc.format(new Date(System.currentTimeMillis() - 40 * 60000L - 5000));
        // A time with no zone must be read as UTC. Read as local time, it would be off by the
        // zone's offset.
        assertEquals(40, Utilities.getDateDiffNew(fortyMinutesAgo, TimeUnit.MINUTES));
        // A fractional-seconds part and a Z suffix must parse to the same minute count.
        assertEquals(40, Utilities.getDateDiffNew(fortyMinutesAgo + ".250Z", TimeUnit.MINUTES));
        SimpleDateFormat utah = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        utah.setTimeZone(TimeZone.getTimeZone("America/Denver"));
        // An explicit offset, formatted here from a mountain-time zone, must be honoured rather
        // than treated as UTC.
        assertEquals(40, Utilities.getDateDiffNew(utah.format(new Date(System.currentTimeMillis() - 40 * 60000L - 5000)), TimeUnit.MINUTES));
        // Null and text that does not parse both give 0, not an exception.
        assertEquals(0, Utilities.getDateDiffNew(null, TimeUnit.MINUTES));
        assertEquals(0, Utilities.getDateDiffNew("yesterday", TimeUnit.MINUTES));
    }
}
