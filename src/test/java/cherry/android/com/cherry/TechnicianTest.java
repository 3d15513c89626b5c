/*
 * Tests the technician picker, a platform DialogFragment tagged "SelectTechnician", on the
 * customer search and check-in screens. openSearch logs in and waits for the store's pre-check
 * procedure before opening search. picker waits for the fragment and returns its dialog. The first
 * test picks a row and shows that a wrong PIN leaves no technician set while the right one stores
 * it and closes the dialog. The second test finds a technician by typed name, cancels back to the
 * list, then cancels the dialog, expecting check-in to finish with no technician.
 */
package cherry.android.com.cherry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

import cherry.android.com.cherry.tcs.CustomerCheckInActivity;
import cherry.android.com.cherry.tcs.CustomerSearchActivity;
import cherry.android.com.cherry.tcs.DashboardActivity;

/** The technician picker that the customer screens show while no technician is chosen. */
public class TechnicianTest extends ServerTestCase {

    /** Logs in as the tester and opens customer search from the dashboard once the store's procedures are in. */
    static CustomerSearchActivity openSearch() {
        DashboardActivity dashboard = logIn();
        // The customer button is clicked only after the selected store's pre-check procedure has
        // arrived from the server.
        waitFor("procedures", () -> AppController.getCurrentUser().getSelectedStore().getPreCheckProcedure() != null);
        click(dashboard, R.id.customerButton);
        return next(dashboard, CustomerSearchActivity.class);
    }

    static Dialog picker(Activity a) {
        // The fragment is added some time after the screen starts, so it is polled for. It is
        // found through the platform fragment manager, not the support one.
        waitFor("technician picker", () -> a.getFragmentManager().findFragmentByTag("SelectTechnician") != null);
        return ((DialogFragment) a.getFragmentManager().findFragmentByTag("SelectTechnician")).getDialog();
    }

    /** Picks the technician of the given list row and types the PIN. */
    static void pickTechnician(Activity a, int row, String pin) {
        // The first test shows that setting the PIN text alone is checked against the picked
        // technician, with no button press.
        Dialog d = picker(a);
        ((ListView) d.findViewById(R.id.technicianListView)).performItemClick(null, row, row);
        ((EditText) d.findViewById(R.id.passwordEditText)).setText(pin);
    }

    @Test
    public void technicianPickedByNameAndConfirmedWithPin() {
        CustomerSearchActivity search = openSearch();
        Dialog d = picker(search);
        ListView list = d.findViewById(R.id.technicianListView);
        // There are three rows, and the named technicians start at position 1, so row 0 is not a
        // technician.
        assertEquals(3, list.getCount());
        assertEquals("Ann Tech", list.getItemAtPosition(1));
        assertEquals("Bob Wrench", list.getItemAtPosition(2));
        list.performItemClick(null, 2, 2);
        assertEquals("Bob Wrench", text(d, R.id.technicianName));
        assertEquals(View.VISIBLE, d.findViewById(R.id.inspectingTechnicianCodeLayout).getVisibility());

        EditText pin = d.findViewById(R.id.passwordEditText);
        // The PIN is checked as the text changes. Here 1234 sets an error and keeps the dialog
        // open, while 5678 below stores the technician with system id 12 and dismisses it.
        pin.setText("1234");
        assertEquals("Incorrect pin", pin.getError());
        assertNull(cherry.android.com.cherry.tcs.AppController.getCurrentTechnician());
        assertTrue(d.isShowing());

        pin.setText("5678");
        assertEquals("12", cherry.android.com.cherry.tcs.AppController.getCurrentTechnician().getTechSysID());
        assertFalse(d.isShowing());
    }

    @Test
    public void checkInAsksTooTypedNameSelectsAndLeavingWithoutTechnicianClosesIt() {
        CustomerSearchActivity search = openSearch();
        // The search screen's own picker must be up before New is clicked. Check-in then shows a
        // picker of its own.
        picker(search);
        click(search, R.id.newButton);
        CustomerCheckInActivity checkIn = next(search, CustomerCheckInActivity.class);
        Dialog d = picker(checkIn);

        EditText name = d.findViewById(R.id.nameEdit);
        // A partial name keeps the PIN field hidden. Only the full name "Ann Tech" selects that
        // technician.
        name.setText("Ann");
        assertEquals(View.GONE, d.findViewById(R.id.inspectingTechnicianCodeLayout).getVisibility());
        name.setText("Ann Tech");
        assertEquals("Ann Tech", text(d, R.id.technicianName));
        // Cancel returns to the technician list layout and clears the typed name.
        d.findViewById(R.id.cancelButton).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.inspectingTechnicianLayout).getVisibility());
        assertEquals("", text(d, R.id.nameEdit));

        // Cancelling the dialog while no technician is chosen makes check-in finish.
        d.cancel();
        waitFor("check-in closed", checkIn::isFinishing);
        assertNull(cherry.android.com.cherry.tcs.AppController.getCurrentTechnician());
    }
}
