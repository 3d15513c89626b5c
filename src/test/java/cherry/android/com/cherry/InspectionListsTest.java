/*
 * Lists inspections three ways: draft and recent inspections from the server, opened from the
 * dashboard, and the pending inspections held in the app. Rows of the server lists are found by
 * view id, which equals the inspection's id or its temporary id. A click on a row is checked
 * through the class of the next started activity and AppController's selected inspection or
 * current vehicle. openPending builds a held inspection on a work order and is reused by other
 * tests to reach the pending screen.
 */
package cherry.android.com.cherry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TableLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

import Models.Inspection;
import cherry.android.com.cherry.tcs.CustomerCheckInActivity;
import cherry.android.com.cherry.tcs.DashboardActivity;
import cherry.android.com.cherry.tcs.LatestInspectionsActivity;
import cherry.android.com.cherry.tcs.PendingInspectionsActivity;
import cherry.android.com.cherry.tcs.SelectInspectionActivity;
import cherry.android.com.cherry.tcs.ServiceRequestActivity;

/** Draft and recent inspections from the server, and the inspections held in the app. */
public class InspectionListsTest extends ServerTestCase {

    private static LatestInspectionsActivity open(DashboardActivity dashboard, int container, int rows) {
        click(dashboard, container);
        LatestInspectionsActivity list = next(dashboard, LatestInspectionsActivity.class);
        // Waits until the table holds the expected number of rows, since the list fills in from a
        // server reply.
        waitFor("inspections listed", () -> ((TableLayout) list.findViewById(R.id.table_latest_inspections)).getChildCount() == rows);
        return list;
    }

    private static String nextClass(android.app.Activity a) {
        // Consumes the next started intent, so each check sees only the start that followed its
        // own click.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void draftsAndRecentInspectionsOpenByTheTcsRules() throws Exception {
        DashboardActivity dashboard = logIn();

        LatestInspectionsActivity drafts = open(dashboard, R.id.inspectionsContainer, 2);
        // Row views carry the inspection's id as their view id, so id 2 is the draft with no work
        // order.
        View noOrder = drafts.findViewById(2);
        assertEquals("Carl Jones", text(noOrder, R.id.custom_customer_name));
        assertEquals("Camry", text(noOrder, R.id.custom_velhicemodel));
        assertEquals("UT - Utah", text(noOrder, R.id.custom_state));
        // Drafts show no time left.
        assertEquals(View.INVISIBLE, noOrder.findViewById(R.id.custom_timeleft).getVisibility());
        // A draft without an order opens check-in and makes its vehicle the current vehicle.
        noOrder.performClick();
        assertEquals(CustomerCheckInActivity.class.getName(), nextClass(drafts));
        assertEquals("Y393ZP", cherry.android.com.cherry.tcs.AppController.getCurrentVehicle().getLicensePlate());

        // Drafts saved meanwhile show at the next refresh, one known by VIN only (no plate state) with the rows after it.
        drafts = open(dashboard, R.id.inspectionsContainer, 2);
        // Two drafts are saved straight to the server after the list is open. One has only a VIN,
        // so it has no plate state.
        String vinOnly = call("POST", "cherry/inspections", AppController.getAuth_token(),
                "{\"store_id\":1,\"draft\":1,\"vehicle\":{\"vin\":\"1HGCM82633A004352\"}}");
        call("POST", "cherry/inspections", AppController.getAuth_token(), "{\"store_id\":1,\"draft\":1,\"vehicle_id\":\"701\"}");
        // Advances the main looper's clock ten seconds so the list's timed refresh can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        LatestInspectionsActivity refreshed = drafts;
        waitFor("refresh", () -> ((TableLayout) refreshed.findViewById(R.id.table_latest_inspections)).getChildCount() == 4);
        // The VIN-only draft's row is found by the temp_id in the reply, after the same
        // four-character cut as loginJson, and its state cell is empty.
        assertEquals("", text(drafts.findViewById(new JSONObject(vinOnly.substring(4)).getInt("temp_id")), R.id.custom_state));
        // Draft 1 has work order 1001 and opens the tcs inspection screen with it selected.
        drafts.findViewById(1).performClick();
        assertEquals(cherry.android.com.cherry.tcs.InspectionActivity.class.getName(), nextClass(drafts));
        assertEquals("1001", AppController.getSelectedInspection().workOrderID);

        LatestInspectionsActivity recent = open(dashboard, R.id.latestInspectionsContainer, 1);
        View row = recent.findViewById(3);
        // Recent inspections show their remaining time.
        assertEquals("90 Min left", text(row, R.id.custom_timeleft));
        row.findViewById(R.id.share).performClick();
        // Share starts a chooser, and the actual send intent is carried in its EXTRA_INTENT.
        Intent send = shadowOf(recent).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Live Feed Url: http://localhost:8765/cherry/live/3", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Provo Main - "));
        row.performClick();
        assertEquals(cherry.android.com.cherry.tcs.InspectionActivity.class.getName(), nextClass(recent));
        assertEquals("3", AppController.getSelectedInspection().getId());
        // Opening a recent inspection loads its procedure's services, the first of type "att".
        assertEquals("att", AppController.getSelectedInspection().getCustomer().getProcedure().getServices().get(0).getItemType());
    }

    /**
     * Opens order 1001 from work in progress, adds a "Brakes and Tires" inspection to it, answers
     * every service n.a. on the inspection screen and opens the pending list from there.
     */
    static PendingInspectionsActivity openPending() {
        ServiceRequestActivity order = WorkInProgressTest.openOrder(3);
        // Adding an inspection needs the store's procedures, so the test waits until the pre-check
        // procedure is loaded.
        waitFor("procedures", () -> AppController.getCurrentUser().getSelectedStore().getPreCheckProcedure() != null);
        click(order, R.id.addInspectionButton);
        SelectInspectionActivity select = next(order, SelectInspectionActivity.class);
        // Position 1 of the two inspection types is the one with three services.
        row(listed(select, R.id.listInspecitonTypes, 2), 1).findViewById(R.id.relativeLayoutInspecitonType).performClick();
        cherry.android.com.cherry.tcs.InspectionActivity inspection = next(select, cherry.android.com.cherry.tcs.InspectionActivity.class);
        RecyclerView services = listed(inspection, R.id.inspectionServicesList, 3);
        for (int i = 0; i < 3; i++) {
            // Every service is marked n.a. before the pending list is opened.
            row(services, i).findViewById(R.id.notApplicable).performClick();
        }
        click(inspection, R.id.pendingInspectionsButton);
        return next(inspection, PendingInspectionsActivity.class);
    }

    @Test
    public void pendingInspectionsListedCompleteAndIncomplete() {
        PendingInspectionsActivity pending = openPending();
        // The second held inspection, which the test expects in row 1 of the complete list.
        Inspection done = AppController.getInspections().get(1);
        RecyclerView incomplete = pending.findViewById(R.id.incompleteInspectionsList);
        RecyclerView complete = pending.findViewById(R.id.completeInspectionsList);
        assertEquals("Ann Smith", text(row(incomplete, 0), R.id.customerNamePendingInspectionsTextView));
        assertEquals(done.getStringCreated(), text(row(complete, 1), R.id.customerDateTextView));
        // Incomplete row 1 and complete row 0 are not customer rows, so they lack the name view.
        assertNull(row(incomplete, 1).findViewById(R.id.customerNamePendingInspectionsTextView));
        assertNull(row(complete, 0).findViewById(R.id.customerNamePendingInspectionsTextView));

        row(complete, 1).performClick();
        // A complete inspection opens the non-tcs inspection screen, becomes the selected one, and
        // closes the pending list.
        assertEquals(InspectionActivity.class.getName(), nextClass(pending));
        assertEquals(done, AppController.getSelectedInspection());
        assertTrue(pending.isFinishing());
    }
}
