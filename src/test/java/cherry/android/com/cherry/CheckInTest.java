/*
 * Robolectric tests that drive check-in from the customer search screen against a server, then
 * read the created order back through the orders API and compare its fields. Each submit clears
 * the recorded toasts first, so the toast assertions only see messages from that submit. The tests
 * cover a new customer with a VIN look-up, required-field messages with scan and plate look-ups,
 * and a known customer whose fields are locked.
 */
package cherry.android.com.cherry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cherry.android.com.cherry.tcs.CustomerCheckInActivity;
import cherry.android.com.cherry.tcs.CustomerSearchActivity;
import cherry.android.com.cherry.tcs.ServiceRequestActivity;

/** Check-in of a new customer with a vehicle looked up by VIN, packages and the pre-check inspection. */
public class CheckInTest extends ServerTestCase {

    /**
     * Compared as exact strings by showedToast, so they must match the activity's messages word
     * for word.
     */
    private static final String CUSTOMER_MISSING = "You must fill in all required customer fields to submit the order.";
    private static final String VEHICLE_MISSING = "You must fill in all required vehicle fields to submit the order.";
    private static final String PACKAGE_MISSING = "You must select at least one package to submit the order.";

    /**
     * Every test that uses this depends on the counts asserted here: three packages (rows 0 to 2)
     * and four pre-check services (the loop of four).
     */
    private static CustomerCheckInActivity newCheckIn() {
        CustomerSearchActivity search = CustomerSearchTest.searchScreen();
        type(search, R.id.firstName, "Jane");
        type(search, R.id.lastName, "Doe");
        click(search, R.id.newButton);
        CustomerCheckInActivity c = next(search, CustomerCheckInActivity.class);
        RecyclerView packages = c.findViewById(R.id.packagesRecycler);
        RecyclerView services = c.findViewById(R.id.servicesList);
        // The adapters are set after the server replies, so counting before this wait would fail.
        waitFor("packages and pre-check services", () -> packages.getAdapter() != null && services.getAdapter() != null);
        assertEquals(3, packages.getAdapter().getItemCount());
        assertEquals(4, services.getAdapter().getItemCount());
        return c;
    }

    private static void submit(CustomerCheckInActivity c) {
        // Without the reset, a toast from an earlier submit would still count, for example
        // CUSTOMER_MISSING at 963 after the failed submit at 943.
        ShadowToast.reset();
        click(c, R.id.bSubmit);
    }

    /** The location's order of that id, from the server. */
    private static JsonObject serverOrder(String id) {
        // The location and store ids are fixed, and the request uses the token the app logged in
        // with.
        String reply = call("GET", "api/orders?locationid=101&store_id=1", AppController.getAuth_token(), null);
        // The first four characters of the reply are skipped before it is parsed as JSON.
        for (JsonElement o : JsonParser.parseString(reply.substring(4)).getAsJsonObject()
                .getAsJsonObject("response").getAsJsonArray("orders")) {
            if (id.equals(o.getAsJsonObject().get("orderID").getAsString())) {
                return o.getAsJsonObject();
            }
        }
        // Fails with the whole reply, so the listed orders can be checked.
        throw new AssertionError("Order " + id + " not listed: " + reply);
    }

    @Test
    public void newCustomerCheckInCreatesTheOrderAndOpensIt() {
        CustomerCheckInActivity c = newCheckIn();
        // The VIN is typed in lower case while its field has focus, then focus moves to mileage.
        // The checks below expect the VIN upper-cased and make, model and year filled.
        c.findViewById(R.id.vinEditText).requestFocus();
        type(c, R.id.vinEditText, "1hgcm82633a004352");
        c.findViewById(R.id.mileageEditText).requestFocus();
        waitFor("vehicle data", () -> "Honda".equals(text(c, R.id.makeEditText)));
        assertEquals("Accord", text(c, R.id.modelEditText));
        assertEquals("2003", text(c, R.id.yearEditText));
        assertEquals("1HGCM82633A004352", text(c, R.id.vinEditText));
        type(c, R.id.mileageEditText, "150000");
        type(c, R.id.emailEditText, "jane.doe@mail.example");
        type(c, R.id.addressEditText, "3 Elm St");
        type(c, R.id.cityEditText, "Provo");
        // Picking "UT - Utah" leaves only the code "UT" in the field.
        CustomerSearchTest.pickState(c, R.id.stateEditText, "UT - Utah");
        assertEquals("UT", text(c, R.id.stateEditText));

        RecyclerView packages = c.findViewById(R.id.packagesRecycler);
        // Rows 0 and 2 are chosen, so the order must list exactly P101 then P103.
        row(packages, 0).findViewById(R.id.relativeLayoutInspecitonType).performClick();
        row(packages, 2).findViewById(R.id.relativeLayoutInspecitonType).performClick();
        // Rows bound again, as when scrolled back, keep their packages.
        packages.getAdapter().notifyDataSetChanged();
        row(packages, 0);
        RecyclerView services = c.findViewById(R.id.servicesList);
        // Marks all four pre-check services ok, so the order's inspection holds four services,
        // each with item_type "ok".
        for (int i = 0; i < 4; i++) {
            row(services, i).findViewById(R.id.ok).performClick();
        }

        // The zip is still empty, so this submit fails with the customer message and a zip error,
        // and the screen stays open.
        submit(c);
        assertTrue(ShadowToast.showedToast(CUSTOMER_MISSING));
        assertEquals("Full Address required", String.valueOf(((TextView) c.findViewById(R.id.zipEditText)).getError()));
        assertFalse(c.isFinishing());

        type(c, R.id.zipEditText, "84601");
        submit(c);
        waitFor("order opened", c::isFinishing);
        assertEquals(ServiceRequestActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        // The result code 99 and the start of ServiceRequestActivity are both checked once the
        // screen finishes.
        assertEquals(99, shadowOf(c).getResultCode());

        // Fully qualified, because the current order is kept by the tcs AppController, while the
        // token comes from this package's AppController.
        JsonObject order = serverOrder(cherry.android.com.cherry.tcs.AppController.getCurrentOrder().getOrderID());
        assertEquals("Doe, Jane", order.get("customerName").getAsString());
        assertEquals("1HGCM82633A004352", order.get("vehicleVIN").getAsString());
        // The order's description joins year, make and model with spaces.
        assertEquals("2003 Honda Accord", order.get("vehicleDesc").getAsString());
        assertEquals("150000", order.get("mileageIn").getAsString());
        assertEquals("P101", order.getAsJsonArray("packages").get(0).getAsJsonObject().get("packageSysID").getAsString());
        assertEquals("P103", order.getAsJsonArray("packages").get(1).getAsJsonObject().get("packageSysID").getAsString());
        assertEquals(2, order.getAsJsonArray("packages").size());
        // The order carries technician 11 even though the test picks none.
        assertEquals("11", order.getAsJsonArray("technicians").get(0).getAsJsonObject().get("techSysID").getAsString());
        JsonObject inspection = order.getAsJsonArray("inspections").get(0).getAsJsonObject();
        assertEquals(4, inspection.getAsJsonArray("inspections_services").size());
        for (JsonElement s : inspection.getAsJsonArray("inspections_services")) {
            assertEquals("ok", s.getAsJsonObject().get("item_type").getAsString());
        }
        // The new customer must be stored as well: a search by lower-case "doe" finds the typed
        // address and email.
        String found = call("POST", "api/customers/customer_list", AppController.getAuth_token(),
                "{\"store_id\":\"1\",\"search\":{\"lastName\":\"doe\"}}");
        assertTrue(found, found.contains("\"address1\":\"3 Elm St\"") && found.contains("\"email\":\"jane.doe@mail.example\""));
    }

    @Test
    public void requiredFieldsAndVehicleLookUps() {
        CustomerCheckInActivity c = newCheckIn();
        // Clearing the last name leaves the form lacking customer, vehicle and package at once, so
        // all three toasts and field errors appear.
        type(c, R.id.lastNameEditText, "");
        submit(c);
        assertTrue(ShadowToast.showedToast(CUSTOMER_MISSING));
        assertTrue(ShadowToast.showedToast(VEHICLE_MISSING));
        assertTrue(ShadowToast.showedToast(PACKAGE_MISSING));
        assertEquals("Last Name required", String.valueOf(((TextView) c.findViewById(R.id.lastNameEditText)).getError()));
        // A phone number or an email address is enough.
        assertEquals("Phone Number or Email Address required", String.valueOf(((TextView) c.findViewById(R.id.phoneEditText)).getError()));
        assertEquals("Valid Vehicle VIN required", String.valueOf(((TextView) c.findViewById(R.id.vinEditText)).getError()));

        // A phone alone is enough; an unknown scanned VIN is reported.
        type(c, R.id.lastNameEditText, "Doe");
        type(c, R.id.phoneEditText, "8015550199");
        type(c, R.id.addressEditText, "3 Elm St");
        type(c, R.id.cityEditText, "Provo");
        // Here the state is typed instead of picked.
        type(c, R.id.stateEditText, "UT");
        type(c, R.id.zipEditText, "84601");
        // An unknown scanned VIN is kept in the field, but the vehicle still counts as missing.
        click(c, R.id.vinScan);
        CustomerSearchTest.scanned(c, "JH4KA7561PC008269");
        waitFor("not found", () -> "Vehicle Not found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("JH4KA7561PC008269", text(c, R.id.vinEditText));
        submit(c);
        assertFalse(ShadowToast.showedToast(CUSTOMER_MISSING));
        assertTrue(ShadowToast.showedToast(VEHICLE_MISSING));

        // Plate, then the plate state picked: the vehicle is looked up by plate.
        click(c, R.id.clearButton);
        type(c, R.id.plateEditText, "Y393ZP");
        CustomerSearchTest.pickState(c, R.id.plateStateEditText, "UT - Utah");
        waitFor("vehicle by plate", () -> "Toyota".equals(text(c, R.id.makeEditText)));
        assertEquals("4T1BF1FK5CU123456", text(c, R.id.vinEditText));
        submit(c);
        assertFalse(ShadowToast.showedToast(VEHICLE_MISSING));
        assertTrue(ShadowToast.showedToast(PACKAGE_MISSING));
        // With no package chosen, nothing is opened.
        assertNull(shadowOf(c).getNextStartedActivity());
    }

    @Test
    public void knownCustomerAndVehicleAreFrozenAndNotChecked() {
        // Searching plate ABC123 and choosing row 1 selects the known customer Smith, Ann, with
        // vehicle 701.
        CustomerSearchActivity search = CustomerSearchTest.searchScreen();
        type(search, R.id.licenseNumber, "ABC123");
        click(search, R.id.searchButton);
        RecyclerView results = search.findViewById(R.id.resultRecyler);
        waitFor("results", () -> results.getAdapter() != null);
        row(results, 1).performClick();
        waitFor("check-in", () -> shadowOf(search).peekNextStartedActivity() != null);
        CustomerCheckInActivity c = next(search, CustomerCheckInActivity.class);
        // Customer and vehicle fields are locked, while mileage stays editable.
        assertFalse(c.findViewById(R.id.lastNameEditText).isFocusable());
        assertFalse(c.findViewById(R.id.vinEditText).isFocusable());
        assertTrue(c.findViewById(R.id.mileageEditText).isFocusable());

        RecyclerView packages = c.findViewById(R.id.packagesRecycler);
        waitFor("packages", () -> packages.getAdapter() != null);
        row(packages, 1).findViewById(R.id.relativeLayoutInspecitonType).performClick();
        type(c, R.id.mileageEditText, "46000");
        // Only a package and mileage are entered, yet the submit succeeds, because the known
        // customer and vehicle are not checked.
        submit(c);
        waitFor("order opened", c::isFinishing);
        JsonObject order = serverOrder(cherry.android.com.cherry.tcs.AppController.getCurrentOrder().getOrderID());
        assertEquals("Smith, Ann", order.get("customerName").getAsString());
        // The existing vehicle id is sent rather than a new vehicle.
        assertEquals("701", order.get("vehicleSysID").getAsString());
        assertEquals("P102", order.getAsJsonArray("packages").get(0).getAsJsonObject().get("packageSysID").getAsString());
        assertEquals("46000", order.get("mileageIn").getAsString());
    }
}
