/*
 * Tests the order screen against the test server: its customer and vehicle fields, packages
 * started and stopped with their time logs checked on the server, package info, vehicle questions
 * and specs, customer and vehicle edits, added inspections and refusals. The technician and
 * questions dialogs are framework dialog fragments found by tag. The edit forms are support dialog
 * fragments taken as the last fragment added. Refusals are read from the latest dialog's message.
 * Server changes are awaited either by the current order's pending updates emptying or by polling
 * the server.
 */
package cherry.android.com.cherry;

import static cherry.android.com.cherry.WorkInProgressTest.openOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import cherry.android.com.cherry.tcs.InspectionActivity;
import cherry.android.com.cherry.tcs.PackageInfoActivity;
import cherry.android.com.cherry.tcs.SelectInspectionActivity;
import cherry.android.com.cherry.tcs.ServiceRequestActivity;
import cherry.android.com.cherry.tcs.VehicleInfoActivity;
import cherry.android.com.cherry.tcs.Models.TCSPackage;
import cherry.android.com.cherry.tcs.Models.TCSTechnician;

/** An order, its packages timed on the server, vehicle data, edits, inspections and links. */
public class OrderTest extends ServerTestCase {

    /**
     * Fetches the order details for store 1 and the given id, inserted unquoted as a JSON number,
     * drops the reply's first four characters and returns its response.order object.
     */
    private static JSONObject serverOrder(String id) throws Exception {
        String reply = call("POST", "api/orders/order_details", AppController.getAuth_token(),
                "{\"store_id\":\"1\",\"search\":{\"orderID\":" + id + "}}");
        return new JSONObject(reply.substring(4)).getJSONObject("response").getJSONObject("order");
    }

    private static JSONObject serverPackage(String order, int i) throws Exception {
        // Reads the package fresh from the server on each call, so it reflects the latest saved
        // state.
        return serverOrder(order).getJSONArray("packages").getJSONObject(i);
    }

    /** The framework dialog fragment with this tag, after its pending transactions. */
    private static Dialog frameworkDialog(Activity a, String tag) {
        // Idles the looper and runs pending framework fragment transactions so a dialog just shown
        // is attached before the lookup; a missing tag ends in a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        a.getFragmentManager().executePendingTransactions();
        return ((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The dialog of the last support dialog fragment shown. */
    private static Dialog modal(ServiceRequestActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = a.getSupportFragmentManager();
        fm.executePendingTransactions();
        // Takes the last fragment in the manager's list, relying on the form just opened being the
        // most recently added fragment and a support DialogFragment.
        return ((DialogFragment) fm.getFragments().get(fm.getFragments().size() - 1)).getDialog();
    }

    private static void waitForMessage(String text) {
        // Polls until the latest dialog, if any, has a message view whose text equals the expected
        // text; no dialog or another message keeps the wait going.
        waitFor(text, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView message = d == null ? null : d.findViewById(android.R.id.message);
            return message != null && text.equals(message.getText().toString());
        });
    }

    /**
     * Taps stop on the given package row, then the given button of the technician dialog, either
     * completion or a preset reason.
     */
    private static void stopWith(ServiceRequestActivity order, int row, int button) {
        row(order.findViewById(R.id.packagesRecycler), row).findViewById(R.id.stopButton).performClick();
        frameworkDialog(order, "SelectTechnician").findViewById(button).performClick();
    }

    /**
     * True once the current order has no pending updates; used as the sign that the last start or
     * stop has been sent.
     */
    private static boolean updated() {
        return cherry.android.com.cherry.tcs.AppController.getCurrentOrder().getUpdates().isEmpty();
    }

    @Test
    public void orderShownAndPackageTimedOnTheServer() throws Exception {
        ServiceRequestActivity order = openOrder(3);
        assertEquals("ann.smith@mail.example", text(order, R.id.emailTextView));
        assertEquals("8015550100", text(order, R.id.phoneTextView));
        assertEquals("1 Main St", text(order, R.id.address1TextView));
        assertEquals("Provo UT", text(order, R.id.address3TextView));
        assertEquals("Customer is waiting", text(order, R.id.commentsTextView));
        assertEquals("2015", text(order, R.id.yearTextView));
        assertEquals("F-150", text(order, R.id.modelTextView));
        RecyclerView packages = listed(order, R.id.packagesRecycler, 2);
        assertEquals("Tire Rotation", text(row(packages, 1), R.id.packageNameTextView));
        RecyclerView inspections = listed(order, R.id.inspectionsRecycler, 1);
        assertEquals("-Full Inspection-", text(row(inspections, 0), R.id.inspectionNameTextView));

        // Starting the second package must mark it In Progress on the server, with a first time
        // log for technician 11 holding a start time.
        row(packages, 1).findViewById(R.id.startButton).performClick();
        waitFor("start sent", OrderTest::updated);
        assertEquals("Order Updated", ShadowToast.getTextOfLatestToast());
        JSONObject started = serverPackage("1001", 1);
        assertEquals("In Progress", started.getString("packageStatus"));
        assertEquals("11", started.getJSONArray("timeLog").getJSONObject(0).getString("techSysID"));
        assertTrue(started.getJSONArray("timeLog").getJSONObject(0).has("timeStart"));

        // Completion must clear timeStart, set timeStop and leave a total within 5 of zero, the
        // package having just been started.
        stopWith(order, 1, R.id.serviceCompleteButton);
        waitFor("stop sent", OrderTest::updated);
        JSONObject stopped = serverPackage("1001", 1);
        assertEquals("Completed", stopped.getString("packageStatus"));
        JSONObject log = stopped.getJSONArray("timeLog").getJSONObject(0);
        assertFalse(log.has("timeStart"));
        assertTrue(log.has("timeStop"));
        assertEquals(0, Long.parseLong(log.getString("timeTotal")), 5);
        // The local copy of the package must follow the server's Completed status.
        assertEquals("Completed", cherry.android.com.cherry.tcs.AppController.getCurrentOrder().getPackages().get(1).getPackageStatus());
    }

    @Test
    public void packageInfoVehicleQuestionsSpecsAndRepairLinks() throws Exception {
        ServiceRequestActivity order = openOrder(3);
        // The first package's info screen is titled with its name and status and lists 14 rows.
        row(listed(order, R.id.packagesRecycler, 2), 0).findViewById(R.id.infoButton).performClick();
        PackageInfoActivity info = next(order, PackageInfoActivity.class);
        assertEquals("Oil Change - In Progress", text(info, R.id.tvTitle));
        RecyclerView items = listed(info, R.id.packageInfoRecycler, 14);
        assertEquals("Oil filter", text(row(items, 0), R.id.valueTextView));
        assertEquals("FL-500S", text(row(items, 5), R.id.valueTextView));

        // The questions dialog is opened asynchronously on the order screen, not the info screen,
        // so it is awaited by tag there.
        waitFor("vehicle questions", () -> order.getFragmentManager().findFragmentByTag("Answer Epicore Questions") != null);
        Dialog questions = frameworkDialog(order, "Answer Epicore Questions");
        // Saving before every question has an answer is refused with a toast.
        questions.findViewById(R.id.bSave).performClick();
        assertEquals("Complete all answers before saving.", ShadowToast.getTextOfLatestToast());
        RecyclerView list = questions.findViewById(R.id.rvRecycler);
        // Index of the choice tapped in each of the three questions; each row's first child in
        // llAnswers is the RadioGroup holding the choices.
        int[] answers = {1, 1, 0};
        for (int q = 0; q < 3; q++) {
            RadioGroup group = (RadioGroup) ((LinearLayout) row(list, q).findViewById(R.id.llAnswers)).getChildAt(0);
            group.getChildAt(answers[q]).performClick();
        }
        questions.findViewById(R.id.bSave).performClick();
        // Saving the answers closes the dialog, and the specs button becomes visible once the
        // server replies.
        waitFor("specs", () -> order.findViewById(R.id.vehicleSpecsButton).getVisibility() == View.VISIBLE);
        assertFalse(questions.isShowing());
        // The server copy must have specs enabled and hold an answer code N.
        String epicor = call("POST", "api/orders/retrieve_epicor_data", AppController.getAuth_token(), "{\"vin\":\"1FTFW1EF5FFA12345\"}");
        assertTrue(epicor, epicor.contains("\"enable_vehicle_specs\":true") && epicor.contains("\"answer_code\":\"N\""));

        // The specs screen must list nine rows, each joining a name and a value field.
        click(order, R.id.vehicleSpecsButton);
        VehicleInfoActivity specs = next(order, VehicleInfoActivity.class);
        RecyclerView specRows = listed(specs, R.id.vehicleInfoRecycler, 9);
        assertEquals("Engine Oil - SAE 5W-20, 7.7 qt with filter", text(row(specRows, 0), R.id.nameTextView));
        assertEquals("WW-2201", text(row(specRows, 4), R.id.valueTextView));

        // This button copies the VIN to the clipboard and opens the repair site with a VIEW
        // intent.
        click(order, R.id.bAllData);
        ClipboardManager clipboard = (ClipboardManager) order.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1FTFW1EF5FFA12345", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent browser = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.AllData.com", browser.getDataString());
    }

    @Test
    public void customerAndVehicleEditsAreSavedOnTheServer() throws Exception {
        ServiceRequestActivity order = openOrder(3);
        click(order, R.id.editUserButton);
        // The new last name, email and phone must show on the order screen, and the server's
        // customer must carry them, the email keeping contact id 9002.
        Dialog user = modal(order);
        ((TextView) user.findViewById(R.id.lastNameEditText)).setText("Smyth");
        ((TextView) user.findViewById(R.id.emailEditText)).setText("ann@mail.example");
        ((TextView) user.findViewById(R.id.phoneEditText)).setText("8015550199");
        user.findViewById(R.id.bSave).performClick();
        waitFor("customer saved", () -> "ann@mail.example".equals(text(order, R.id.emailTextView)));
        assertEquals("Ann Smyth", text(order, R.id.nameTextView));
        String customer = call("POST", "api/customers/search", AppController.getAuth_token(),
                "{\"store_id\":\"1\",\"customerSysID\":\"501\",\"memberSysID\":\"601\"}");
        assertTrue(customer, customer.contains("\"lastName\":\"Smyth\"") && customer.contains("\"contactData\":\"ann@mail.example\",\"contactID\":\"9002\"")
                && customer.contains("\"contactData\":\"8015550199\""));

        click(order, R.id.editVehicleButton);
        Dialog vehicle = modal(order);
        // The plate state is shown as code and name.
        assertEquals("UT - Utah", text(vehicle, R.id.plateStateEditText));
        vehicle.findViewById(R.id.vinScan).performClick();
        // The scan result is lower case with a vin: prefix; the field must show it upper-cased and
        // without the prefix.
        CustomerSearchTest.scanned(order, "vin:1hgcm82633a004352");
        assertEquals("1HGCM82633A004352", text(vehicle, R.id.vinEditText));
        ((TextView) vehicle.findViewById(R.id.mileageEditText)).setText("45250");
        vehicle.findViewById(R.id.bSave).performClick();
        // Polls the server until the new VIN arrives; checked exceptions from the call or the
        // parse are wrapped in an AssertionError.
        waitFor("vehicle saved", () -> {
            try {
                return "1HGCM82633A004352".equals(serverOrder("1001").getString("vehicleVIN"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONObject saved = serverOrder("1001");
        assertEquals("45250", saved.getString("mileageIn"));
        // The state is saved as the bare code, and the unchanged plate stays as it was.
        assertEquals("UT", saved.getString("vehicleState"));
        assertEquals("ABC123", saved.getString("vehiclePlate"));
    }

    @Test
    public void addedInspectionBelongsToTheOrder() {
        ServiceRequestActivity order = openOrder(3);
        // The add button needs the selected store's procedures, so the test waits until the
        // pre-check procedure has loaded.
        waitFor("procedures", () -> AppController.getCurrentUser().getSelectedStore().getPreCheckProcedure() != null);
        click(order, R.id.addInspectionButton);
        SelectInspectionActivity select = next(order, SelectInspectionActivity.class);
        View brakes = row(listed(select, R.id.listInspecitonTypes, 2), 1);
        assertEquals("Brakes and Tires", text(brakes, R.id.inspectionTypeName));
        // Picking the second procedure starts the inspection screen, finishes the selection screen
        // and adds a second inspection tied to order 1001.
        brakes.findViewById(R.id.relativeLayoutInspecitonType).performClick();
        assertEquals(InspectionActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertTrue(select.isFinishing());
        assertEquals(2, AppController.getInspections().size());
        assertEquals("1001", AppController.getSelectedInspection().workOrderID);
        assertEquals("Brakes and Tires", AppController.getSelectedInspection().procedure.name);
        // Back on the order, the new inspection is listed.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(order);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(order);
        RecyclerView inspections = listed(order, R.id.inspectionsRecycler, 2);
        assertEquals("-Brakes and Tires-", text(row(inspections, 1), R.id.inspectionNameTextView));
    }

    @Test
    public void stopReasonsTimeTotalsAndRefusals() throws Exception {
        ServiceRequestActivity order = openOrder(3);
        View oil = row(listed(order, R.id.packagesRecycler, 2), 0);
        // Ann's ten minutes already logged on the server.
        assertEquals("10:00", ((Chronometer) oil.findViewById(R.id.timeChronometer)).getText().toString());
        oil.findViewById(R.id.startButton).performClick();
        waitFor("start sent", OrderTest::updated);
        oil.findViewById(R.id.stopButton).performClick();
        Dialog stop = frameworkDialog(order, "SelectTechnician");
        // Submitting without a reason is refused with an error on the comment field and the dialog
        // stays open; the first preset reason then sends the stop.
        stop.findViewById(R.id.submitButton).performClick();
        assertEquals("Please select or enter a reason for stopping.",
                ((TextView) stop.findViewById(R.id.customCommentEditText)).getError().toString());
        assertTrue(stop.isShowing());
        stop.findViewById(R.id.comment1Button).performClick();
        waitFor("stop sent", OrderTest::updated);
        JSONObject stopped = serverPackage("1001", 0);
        // A stop with a reason leaves the package In Progress, unlike completion, and its total
        // keeps at least the 600 seconds already logged.
        assertEquals("In Progress", stopped.getString("packageStatus"));
        assertTrue(Long.parseLong(stopped.getJSONArray("timeLog").getJSONObject(0).getString("timeTotal")) >= 600);

        // Its holder, counting again and then bound to the package below it (not running), starts over.
        oil.findViewById(R.id.startButton).performClick();
        RecyclerView packages = order.findViewById(R.id.packagesRecycler);
        // Rebinding the same holder to position 1 must reset its buttons, start enabled and stop
        // disabled, instead of keeping the running state.
        packages.getAdapter().bindViewHolder(packages.getChildViewHolder(oil), 1);
        assertTrue(oil.findViewById(R.id.startButton).isEnabled());
        assertFalse(oil.findViewById(R.id.stopButton).isEnabled());

        // A running log counts its total plus the time since its start (none when the start can't be
        // read), a stopped one its total alone; the logs of its own technician only are summed.
        String since = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000));
        TCSPackage running = new Gson().fromJson("{\"timeLog\":[{\"techSysID\":\"11\",\"userSysID\":\"21\",\"timeTotal\":\"600\",\"timeStart\":\""
                + since + "\"},{\"techSysID\":\"11\",\"userSysID\":\"21\",\"timeStart\":\"soon\"},{\"techSysID\":\"12\",\"userSysID\":\"22\",\"timeTotal\":\"90\",\"timeStop\":\""
                + since + "\"},{\"techSysID\":\"12\",\"userSysID\":\"22\",\"timeTotal\":\"30\",\"timeStart\":\"" + since + "\",\"timeStop\":\"" + since + "\"}]}", TCSPackage.class);
        // For technician 11: 600 s total plus the minute since its start gives 660000 ms, the
        // unreadable start adds nothing, and the logs of technician 12 are skipped.
        assertEquals(660000, running.getTimeTotal(), 2000);
        // Active because a log of technician 11 is running.
        assertTrue(running.isActive());
        cherry.android.com.cherry.tcs.AppController.setCurrentTechnician(
                new Gson().fromJson("{\"techSysID\":\"12\",\"userSysID\":\"22\"}", TCSTechnician.class));
        // For technician 12: the stopped log gives 90 s and the one with both start and stop its
        // 30 s total, 120000 ms in all, and with no log running the package is not active.
        assertEquals(120000, running.getTimeTotal());
        assertFalse(running.isActive());
    }

    @Test
    public void missingVehicleInfoPhoneTypeEditAndFailedUpdatesAreShown() {
        // Order 1002's Toyota has no Epicor data, and its package no status yet.
        ServiceRequestActivity order = openOrder(2);
        assertEquals("Brake Service", text(row(listed(order, R.id.packagesRecycler, 1), 0), R.id.packageNameTextView));
        // The unavailable message shows in a dialog, and both the specs progress and the specs
        // button end up hidden.
        waitForMessage("Vehicle Info is unavailable at this time.");
        assertEquals(View.GONE, order.findViewById(R.id.vehicleSpecsProgress).getVisibility());
        assertEquals(View.GONE, order.findViewById(R.id.vehicleSpecsButton).getVisibility());

        // Only the phone type and the SMS choice change.
        click(order, R.id.editUserButton);
        Dialog user = modal(order);
        ((Spinner) user.findViewById(R.id.sPhoneType)).setSelection(3);
        user.findViewById(R.id.rbYes).performClick();
        user.findViewById(R.id.bSave).performClick();
        waitFor("phone type saved", () -> call("POST", "api/customers/search", AppController.getAuth_token(),
                "{\"store_id\":\"1\",\"customerSysID\":\"502\",\"memberSysID\":\"603\"}")
                .contains("\"contactData\":\"8015550122\",\"contactID\":\"9005\",\"phoneType\":\"Home\",\"phoneSMS\":\"Y\""));

        click(order, R.id.editUserButton);
        user = modal(order);
        ((TextView) user.findViewById(R.id.emailEditText)).setText("carl(at)mail");
        user.findViewById(R.id.bSave).performClick();
        waitForMessage("Invalid e-mail address carl(at)mail");
        assertTrue(user.isShowing());
        assertEquals("carl.jones@mail.example", text(order, R.id.emailTextView));
        // Cancelled while the request runs: the refusal still shows.
        ((TextView) user.findViewById(R.id.lastNameEditText)).setText("");
        user.findViewById(R.id.bSave).performClick();
        user.findViewById(R.id.bCancel).performClick();
        // Runs the cancel's dismissal at once, so the refusal must still appear after the form is
        // gone.
        order.getSupportFragmentManager().executePendingTransactions();
        waitForMessage("The last name cannot be empty");

        // The vehicle form closes on Save; the refusal (the session ended) still shows.
        call("DELETE", "cherry/logout", AppController.getAuth_token(), null);
        click(order, R.id.editVehicleButton);
        modal(order).findViewById(R.id.bSave).performClick();
        waitForMessage("Server call to UpdateVehicle failed");
    }
}
