/*
 * Drives the customer search screen, opened with a technician already chosen, against the server's
 * customer data. It covers searches by name, by plate and state, and by a scanned VIN. Each search
 * waits until the result list gets a new adapter, then checks the row count. Picking a result,
 * adding a vehicle or household member, or starting a new customer each open check-in, and the
 * tests read the fields it was filled with. pickState and scanned are shared with other tests: one
 * picks from the state-picker screen, the other feeds a typed code through the scanner screen and
 * returns its result to the caller.
 */
package cherry.android.com.cherry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cherry.android.com.cherry.tcs.CustomerCheckInActivity;
import cherry.android.com.cherry.tcs.CustomerSearchActivity;
import cherry.android.com.cherry.tcs.Models.TCSCustomer;
import cherry.android.com.cherry.tcs.ScanningActivity;
import cherry.android.com.cherry.tcs.SearchStateActivity;

/** Customer search by name, plate and state, and scanned VIN; a pick opens check-in. */
public class CustomerSearchTest extends ServerTestCase {

    /** The search screen, opened from the dashboard, with Ann Tech chosen. */
    static CustomerSearchActivity searchScreen() {
        // Opens search from the dashboard, then picks the technician at position 1 with code
        // "1234".
        CustomerSearchActivity search = TechnicianTest.openSearch();
        TechnicianTest.pickTechnician(search, 1, "1234");
        return search;
    }

    private static RecyclerView search(CustomerSearchActivity a, int rows) {
        RecyclerView list = a.findViewById(R.id.resultRecyler);
        // The adapter from before the click is kept, so the wait ends only when a new adapter
        // holds this search's results. A search that reused the old adapter would time out here.
        RecyclerView.Adapter<?> before = list.getAdapter();
        click(a, R.id.searchButton);
        // The row count includes rows other than customer results. A search with no match still
        // gives 2 rows.
        waitFor("results", () -> list.getAdapter() != before);
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    /** Focuses the state field, which opens the state picker, and picks the state there. */
    static void pickState(Activity a, int field, String state) {
        // Focus alone opens the picker, so no click is needed. next() then takes the picker the
        // screen started.
        a.findViewById(field).requestFocus();
        SearchStateActivity picker = next(a, SearchStateActivity.class);
        ListView states = picker.findViewById(R.id.statesListView);
        for (int i = 0; i < states.getCount(); i++) {
            if (state.equals(states.getItemAtPosition(i))) {
                // A null view is enough for the list's item-click listener. Position and id are
                // both i.
                states.performItemClick(null, i, i);
                return;
            }
        }
        // Reached only when no entry matches the state text exactly.
        fail("No state " + state);
    }

    /** Types the code into the scanner screen that the activity started last and hands its result back. */
    static void scanned(Activity a, String code) {
        // This consumes the scanner intent that the activity started, so later next() calls see
        // only later starts.
        Intent request = shadowOf(a).getNextStartedActivity();
        ScanningActivity scanner = start(ScanningActivity.class, request);
        type(scanner, R.id.scanCodeEditText, code);
        click(scanner, R.id.scanDoneButton);
        // Hands the scanner's result code and intent back to the caller, as if the scanner had
        // finished and returned.
        shadowOf(a).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private static CustomerCheckInActivity checkIn(CustomerSearchActivity a) {
        // Check-in can start only after a reply, so the test waits for a started activity before
        // taking it.
        waitFor("check-in", () -> shadowOf(a).peekNextStartedActivity() != null);
        return next(a, CustomerCheckInActivity.class);
    }

    @Test
    public void searchByNamePlateAndScannedVinAndPickOpensCheckIn() {
        CustomerSearchActivity a = searchScreen();
        type(a, R.id.lastName, "smith");
        // "smith" in lower case still finds customers.
        RecyclerView list = search(a, 3);
        assertEquals("Ann Smith", text(row(list, 1), R.id.name));
        assertEquals("UT XYZ789", text(row(list, 2), R.id.plate));

        type(a, R.id.lastName, "");
        // The plate is typed in lower case together with a picked state.
        type(a, R.id.licenseNumber, "y393zp");
        pickState(a, R.id.selected_state, "UT - Utah");
        list = search(a, 2);
        assertEquals("Carl Jones", text(row(list, 1), R.id.name));

        type(a, R.id.licenseNumber, "");
        type(a, R.id.selected_state, "");
        click(a, R.id.vinScan);
        // The raw scan has a leading "I", which the screen drops: the VIN field holds only the 17
        // characters after it.
        scanned(a, "I1FTFW1EF5FFA12345");
        assertEquals("1FTFW1EF5FFA12345", text(a, R.id.VIN));
        list = search(a, 2);
        assertEquals("2015 Ford F-150", text(row(list, 1), R.id.vehicle));

        // Clicking a result row opens check-in filled with that customer's name, address, zip and
        // plate.
        row(list, 1).performClick();
        CustomerCheckInActivity checkIn = checkIn(a);
        assertEquals("Smith", text(checkIn, R.id.lastNameEditText));
        assertEquals("1 Main St", text(checkIn, R.id.addressEditText));
        assertEquals("84601", text(checkIn, R.id.zipEditText));
        assertEquals("ABC123", text(checkIn, R.id.plateEditText));
    }

    @Test
    public void newVehicleOrHouseholdMemberAndNewStartCheckIn() {
        CustomerSearchActivity a = searchScreen();
        type(a, R.id.firstName, "Carl");
        RecyclerView list = search(a, 2);
        // A row's new-vehicle button opens a dialog. Its vehicle choice starts check-in for the
        // same customer with the VIN left empty.
        row(list, 1).findViewById(R.id.newVehicle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bVehicle).performClick();
        CustomerCheckInActivity checkIn = checkIn(a);
        assertEquals("Jones", text(checkIn, R.id.lastNameEditText));
        assertEquals("", text(checkIn, R.id.vinEditText));

        row(list, 1).findViewById(R.id.newVehicle).performClick();
        // The member choice needs a confirming positive click. It leaves the customer's sys id set
        // and the member sys id null.
        ShadowDialog.getLatestDialog().findViewById(R.id.bMember).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        checkIn = checkIn(a);
        TCSCustomer member = cherry.android.com.cherry.tcs.AppController.getCurrentCustomer();
        assertEquals("502", member.getCustomerSysID());
        assertNull(member.getMemberSysID());
        // The first name is cleared for the new member, while the address and city are kept from
        // the household.
        assertEquals("", text(checkIn, R.id.firstNameEditText));
        assertEquals("22 Oak Ave", text(checkIn, R.id.addressEditText));
        assertEquals("Orem", text(checkIn, R.id.cityEditText));

        // New carries the typed name, plate and state; check-in looks the plate up.
        type(a, R.id.firstName, "");
        type(a, R.id.lastName, "Doe");
        type(a, R.id.licenseNumber, "NEW123");
        pickState(a, R.id.selected_state, "UT - Utah");
        // New takes the typed last name, plate and state into an empty check-in.
        click(a, R.id.newButton);
        CustomerCheckInActivity empty = next(a, CustomerCheckInActivity.class);
        assertEquals("Doe", text(empty, R.id.lastNameEditText));
        assertEquals("", text(empty, R.id.addressEditText));
        assertEquals("UT - Utah", text(empty, R.id.plateStateEditText));
        // The make fills in only after check-in's plate lookup returns, so the test waits for it.
        waitFor("vehicle by plate", () -> "Honda".equals(text(empty, R.id.makeEditText)));
    }

    @Test
    public void plateStateAloneIsRefusedAndNoMatchSaysSo() {
        CustomerSearchActivity a = searchScreen();
        pickState(a, R.id.selected_state, "UT - Utah");
        // A state with no plate is refused on the plate field, and the results stay hidden.
        click(a, R.id.searchButton);
        assertEquals("Searching by license plate state requires at least 1 letter or number of the license plate number.",
                String.valueOf(((TextView) a.findViewById(R.id.licenseNumber)).getError()));
        assertEquals(View.GONE, a.findViewById(R.id.resultLayout).getVisibility());

        type(a, R.id.licenseNumber, "QQQ999");
        RecyclerView list = search(a, 2);
        // The no-match text shows, and row 1 is not a customer row.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvNoCustomerFound).getVisibility());
        assertNull(row(list, 1).findViewById(R.id.name));

        // A search with every field empty is sent and lists all customers.
        type(a, R.id.licenseNumber, "");
        type(a, R.id.selected_state, "");
        // An empty search returns every customer, 6 rows in all, and the no-match text is hidden
        // again.
        search(a, 6);
        assertEquals(View.GONE, a.findViewById(R.id.tvNoCustomerFound).getVisibility());
    }
}
