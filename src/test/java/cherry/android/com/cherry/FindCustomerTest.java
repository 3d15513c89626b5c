/*
 * Reaches the find-customer screen from an inspection opened off the pending list. It then checks
 * that a plate and state, or a scanned VIN, finds a vehicle and its owner. A found vehicle is
 * written into AppController's selected inspection. The inspection screen's header shows the new
 * owner after that screen is paused and resumed. The controller for the inspection activity is
 * kept in a field so open, header and the resume step all work on the same instance.
 */
package cherry.android.com.cherry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cherry.android.com.cherry.tcs.PendingInspectionsActivity;

/**
 * The customer-info button of the inspection that a pending row opens (the tcs
 * inspection hides the button) opens the find-customer screen, which finds the vehicle and its
 * owner on the inspection server by plate and state or by a scanned VIN.
 */
public class FindCustomerTest extends ServerTestCase {

    /**
     * Kept so header() and the pause/resume in the plate test act on the inspection that open()
     * started.
     */
    private ActivityController<InspectionActivity> inspection;

    /** Opens the order's draft inspection (Ann Smith's) from the pending list, then its customer info. */
    private FindCustomerActivity open() {
        PendingInspectionsActivity pending = InspectionListsTest.openPending();
        row(pending.findViewById(R.id.incompleteInspectionsList), 0).performClick();
        // Built from the pending screen's started intent with a controller rather than next(), so
        // the test can later pause and resume it.
        inspection = Robolectric.buildActivity(InspectionActivity.class, shadowOf(pending).getNextStartedActivity()).setup();
        // Waits for the 8 service rows so the inspection is loaded before its header is read.
        listed(inspection.get(), R.id.inspectionServicesList, 8);
        assertEquals("Ann Smith", header());
        click(inspection.get(), R.id.customerInfoButton);
        return next(inspection.get(), FindCustomerActivity.class);
    }

    private String header() {
        return text(inspection.get(), R.id.txtHeader);
    }

    private static String result(Activity find) {
        return text(find, R.id.findResultTextView);
    }

    @Test
    public void vehicleByPlateAndPickedStateBecomesTheInspections() {
        FindCustomerActivity find = open();
        click(find, R.id.searchPlateButton);
        // A search with an empty plate and state is refused with a toast.
        assertEquals("Please enter the plate and its state", ShadowToast.getTextOfLatestToast());

        type(find, R.id.findPlateEditText, "y393zp");
        find.findViewById(R.id.findStateEditText).requestFocus();
        SearchStateActivity states = next(find, SearchStateActivity.class);
        ListView list = states.findViewById(R.id.statesListView);
        for (int i = 0; i < list.getCount(); i++) {
            // The loop does not stop at the match, but the matching entry is clicked only once.
            if ("UT - Utah".equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
        assertEquals("UT - Utah", text(find, R.id.findStateEditText));
        // The plate lookup replies later, so the test waits for the result text.
        waitFor("plate found", () -> result(find).startsWith("2012 Toyota Camry"));
        assertEquals("2012 Toyota Camry\nOwner: Carl Jones", result(find));
        // The found vehicle becomes the selected inspection's vehicle, VIN included.
        assertEquals("4T1BF1FK5CU123456", AppController.getSelectedInspection().getVehicle().getVin());

        // Closing find and pausing then resuming the inspection makes its header show the new
        // owner.
        find.finish();
        inspection.pause().resume();
        assertEquals("Carl Jones", header());
    }

    @Test
    public void vehicleByScannedVinAndUnknownVin() {
        FindCustomerActivity find = open();
        click(find, R.id.findVinScanButton);
        // The raw scan is lower case and wrapped in "vin:" and ";". The field shows only the
        // upper-cased VIN.
        CustomerSearchTest.scanned(find, "vin:4t1bf1fk5cu123456;");
        assertEquals("4T1BF1FK5CU123456", text(find, R.id.findVinEditText));
        waitFor("VIN found", () -> result(find).startsWith("2012 Toyota Camry"));
        assertEquals("2012 Toyota Camry\nOwner: Carl Jones", result(find));
        // The VIN search fills in the plate on the selected inspection's vehicle.
        assertEquals("Y393ZP", AppController.getSelectedInspection().getVehicle().getLicense());

        type(find, R.id.findVinEditText, "1HGCM82633A000000");
        click(find, R.id.searchVinButton);
        // An unknown VIN shows the not-found text and leaves the inspection's vehicle as it was.
        waitFor("not found", () -> result(find).equals("Vehicle not found"));
        assertEquals("Y393ZP", AppController.getSelectedInspection().getVehicle().getLicense());
    }
}
