/*
 * Drives two pickers under Robolectric against the server that the base class starts and resets.
 * The first test opens customer search after login and uses pick three times to choose a state
 * from the picker opened by the state field. It checks that the chosen row fills the field and
 * that picks from this run are listed first, under a row that can't be selected. The second test
 * opens an inspection and lays out its services list so that row 1 has a view holder. It then
 * shows the comments dialog bound to that holder, checks the text field, and checks the comment
 * stored on service 1 of the selected inspection.
 */
package cherry.android.com.cherry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import Adapters.ProcedureServicesAdapter;
import Utils.LoadingPanel;
import cherry.android.com.cherry.tcs.CustomerSearchActivity;
import cherry.android.com.cherry.tcs.DashboardActivity;
import cherry.android.com.cherry.tcs.InspectionActivity;
import cherry.android.com.cherry.tcs.SearchStateActivity;

/** The state picker that fills the search's state field, and the preset comments dialog. */
public class PickersTest extends ServerTestCase {

    /** Opens the picker from the search's state field and picks the row showing the state. */
    private static ListView pick(CustomerSearchActivity search, String state) {
        // The license field takes focus first, so the state field gains focus again on every call,
        // including repeat calls. Next then fails unless that focus started SearchStateActivity.
        search.findViewById(R.id.licenseNumber).requestFocus();
        search.findViewById(R.id.selected_state).requestFocus();
        SearchStateActivity states = next(search, SearchStateActivity.class);
        ListView list = states.findViewById(R.id.statesListView);
        // The scan runs from the bottom up. When a state also appears among the recent picks at
        // the top, the click lands on its lower row in the full list. If no row matches, nothing
        // is clicked and the isFinishing assertion fails.
        for (int i = list.getCount() - 1; i >= 0; i--) {
            if (state.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
                break;
            }
        }
        // A pick finishes the picker. The list is returned so callers can check the rows it showed
        // before the pick.
        assertTrue(states.isFinishing());
        return list;
    }

    @Test
    public void statePickerFillsTheSearchField() {
        DashboardActivity dashboard = logIn();
        click(dashboard, R.id.customerButton);
        CustomerSearchActivity search = next(dashboard, CustomerSearchActivity.class);
        // While the technician list loads, the screen does not open the picker.
        waitFor("technicians", () -> !LoadingPanel.dialog.isShowing());

        pick(search, "NV - Nevada");
        assertEquals("NV - Nevada", text(search, R.id.selected_state));
        pick(search, "AZ - Arizona");
        // The picks of this run come first, newest on top, under a title that can't be picked.
        ListView list = pick(search, "NV - Nevada");
        assertEquals("MOST RECENT", list.getItemAtPosition(0));
        assertFalse(list.getAdapter().isEnabled(0));
        assertEquals("AZ - Arizona", list.getItemAtPosition(1));
        // The third pick chose NV again, so it replaces AZ in the field.
        assertEquals("NV - Nevada", text(search, R.id.selected_state));
    }

    @Test
    public void presetCommentsDialogSavesItsText() {
        DashboardActivity dashboard = logIn();
        // Tapping the first of the two inspection types selects it. The inspection screen is then
        // built directly with no intent, rather than taken from next.
        row(listed(dashboard, R.id.listInspecitonTypes, 2), 0).findViewById(R.id.relativeLayoutInspecitonType).performClick();
        InspectionActivity inspection = start(InspectionActivity.class, null);
        RecyclerView services = listed(inspection, R.id.inspectionServicesList, 8);
        // Without a measure and layout pass, the RecyclerView has no children, and
        // findViewHolderForAdapterPosition(1) would return null.
        services.measure(0, 0);
        services.layout(0, 0, 800, 1600);

        CommentsModal modal = new CommentsModal();
        // The holder at position 1 matches SELECTED_SERVICE_POSITION 1, and the saved comment is
        // read back from services.get(1).
        modal.setInterface((ProcedureServicesAdapter.ServiceSurfaceView) services.findViewHolderForAdapterPosition(1));
        Bundle args = new Bundle();
        args.putInt(ProcedureServicesAdapter.SELECTED_SERVICE_POSITION, 1);
        args.putString(CommentsModal.DEFAULT_COMMENT, "Leaking");
        args.putString(CommentsModal.CUSTOM_COMMENT, "Earlier note");
        modal.setArguments(args);
        modal.show(inspection.getSupportFragmentManager(), "comments");
        // Idling commits the fragment transaction so that getDialog returns the created dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) modal.getDialog();
        assertEquals("Earlier note", text(dialog, R.id.customComment));

        // Clicking the first preset copies the DEFAULT_COMMENT into the custom field. The sixth
        // preset is then chosen, and the final assertion expects its text to be saved.
        dialog.findViewById(R.id.commentText1).performClick();
        assertEquals("Leaking", text(dialog, R.id.customComment));
        dialog.findViewById(R.id.commentText6).performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dismissal is processed only after the looper idles again.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals("Safety Concern", AppController.getSelectedInspection().getCustomer().getProcedure().getServices().get(1).getChosenComment());
    }
}
