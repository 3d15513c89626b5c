/*
 * Robolectric tests that drive the work-in-progress screen against the test server: they log in,
 * open the menu from the dashboard, answer the technician picker dialog, and then check the
 * open-orders and appointments lists, the technician filter, paging between days, what a tapped
 * row starts, and logout. The static helpers are shared steps that chain: openMenu returns with
 * the picker still unanswered, pickTechnician fills whatever dialog is latest, openOrder runs both
 * and taps an order, and openMenuAt switches store before opening the menu. Server replies arrive
 * asynchronously, so steps that depend on them poll with waitFor before asserting.
 */
package cherry.android.com.cherry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import cherry.android.com.cherry.tcs.CustomerCheckInActivity;
import cherry.android.com.cherry.tcs.CustomerMenuActivity;
import cherry.android.com.cherry.tcs.DashboardActivity;
import cherry.android.com.cherry.tcs.LoginActivity;
import cherry.android.com.cherry.tcs.ServiceRequestActivity;

/** Work in progress, the store's open orders and three days of appointments. */
public class WorkInProgressTest extends ServerTestCase {

    /** The dashboard's work-in-progress screen, its technician picker shown and not yet answered. */
    static CustomerMenuActivity openMenu() {
        DashboardActivity dashboard = logIn();
        click(dashboard, R.id.progressButton);
        CustomerMenuActivity menu = next(dashboard, CustomerMenuActivity.class);
        // The latest dialog must also contain the name field, so a different dialog shown first
        // does not end the wait.
        waitFor("technicians", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.nameEdit) != null);
        return menu;
    }

    /**
     * Only fills the name and PIN fields of the latest dialog and presses no button; callers check
     * the current technician straight after.
     */
    static void pickTechnician(String name, String pin) {
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TextView) picker.findViewById(R.id.nameEdit)).setText(name);
        ((TextView) picker.findViewById(R.id.passwordEditText)).setText(pin);
    }

    /** Opens the store's open order in this row (3: order 1001, 2: order 1002) as Ann Tech. */
    static ServiceRequestActivity openOrder(int position) {
        CustomerMenuActivity menu = openMenu();
        pickTechnician("Ann Tech", "1234");
        // The list holds four items with the three open orders at positions 1 to 3; the technician
        // is picked first because a tap before that starts nothing, as the third test shows.
        row(listed(menu, R.id.workordersRecycler, 4), position).performClick();
        // peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity, so next
        // can still take it.
        waitFor("order opened", () -> shadowOf(menu).peekNextStartedActivity() != null);
        return next(menu, ServiceRequestActivity.class);
    }

    /** Selects the dashboard's store at this index, with this id, and opens work in progress there. */
    private static CustomerMenuActivity openMenuAt(DashboardActivity dashboard, int index, String storeId) {
        ((Spinner) dashboard.findViewById(R.id.storeSpinner)).setSelection(index);
        // Waits until the user's selected store is the new one, so the menu does not open for the
        // store chosen before.
        waitFor("store " + storeId, () -> storeId.equals(AppController.getCurrentUser().getSelectedStore().getId()));
        click(dashboard, R.id.progressButton);
        return next(dashboard, CustomerMenuActivity.class);
    }

    /**
     * Calendar.add carries into the month and year, so an offset of -1 on the first of a month
     * gives the last day of the month before; the text uses the default locale.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("MMMM, dd yyyy").format(c.getTime());
    }

    @Test
    public void ordersAppointmentsTechnicianFilterAndLogout() {
        CustomerMenuActivity menu = openMenu();
        pickTechnician("Ann Tech", "1234");
        assertEquals("11", cherry.android.com.cherry.tcs.AppController.getCurrentTechnician().getTechSysID());

        // The open orders (appointments still to check in left out), highest number first.
        RecyclerView orders = listed(menu, R.id.workordersRecycler, 4);
        // The row's phone view carries the order number here, highest first: 1003 at position 1,
        // 1001 at position 3.
        assertEquals("1003", text(row(orders, 1), R.id.phone));
        assertEquals("1001", text(row(orders, 3), R.id.phone));
        assertEquals("Smith, Ann", text(row(orders, 3), R.id.name));
        assertEquals("UT ABC123", text(row(orders, 3), R.id.plate));
        // With the filter on for Ann Tech, the count drops from 4 to 3, so one of the three orders
        // is hers no more and 1001 moves from position 3 to 2.
        click(menu, R.id.bTechnician);
        assertEquals("Technician", text(menu, R.id.bTechnician));
        assertEquals(3, orders.getAdapter().getItemCount());
        assertEquals("1001", text(row(orders, 2), R.id.phone));

        // Two items with one appointment today, Ben Smith's at 08:30, whose time sits in the phone
        // view.
        RecyclerView appointments = listed(menu, R.id.appointmentsRecycler, 2);
        assertEquals(day(0), text(menu, R.id.appointmentsDateTextView));
        assertEquals("Smith, Ben", text(row(appointments, 1), R.id.name));
        assertEquals("08:30", text(row(appointments, 1), R.id.phone));

        // An appointment still to be checked in opens check-in for its order.
        row(appointments, 1).performClick();
        waitFor("check-in", () -> shadowOf(menu).peekNextStartedActivity() != null);
        Intent checkIn = shadowOf(menu).getNextStartedActivity();
        assertEquals(CustomerCheckInActivity.class.getName(), checkIn.getComponent().getClassName());
        // State 7 marks the appointment as not yet checked in; order 1004 is passed on, and the
        // current customer is already Ben once the intent is queued.
        assertEquals(7, checkIn.getIntExtra("orderStateId", 0));
        assertEquals("1004", checkIn.getStringExtra("orderID"));
        assertEquals("Ben", cherry.android.com.cherry.tcs.AppController.getCurrentCustomer().getFirstName());

        // One step back reaches yesterday, whose first appointment is Diana Garcia's; the two
        // clicks on next then pass today and land on tomorrow.
        click(menu, R.id.appointmentsPreviousButton);
        assertEquals(day(-1), text(menu, R.id.appointmentsDateTextView));
        assertEquals("Garcia, Diana", text(row(appointments, 1), R.id.name));
        click(menu, R.id.appointmentsNextButton);
        click(menu, R.id.appointmentsNextButton);
        assertEquals(day(1), text(menu, R.id.appointmentsDateTextView));
        assertEquals("Brown, Evan", text(row(appointments, 1), R.id.name));

        // An order opens with its customer and vehicle.
        row(orders, 2).performClick();
        waitFor("order opened", () -> shadowOf(menu).peekNextStartedActivity() != null);
        ServiceRequestActivity order = next(menu, ServiceRequestActivity.class);
        assertEquals("Ann Smith", text(order, R.id.nameTextView));
        assertEquals("UT ABC123", text(order, R.id.plateTextView));
        assertEquals("Order # 1001", text(order, R.id.orderNumTextView));

        // Read before logout, since logout clears the current user.
        String token = AppController.getAuth_token();
        click(menu, R.id.logoutContainer);
        assertNull(AppController.getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // Polled rather than checked once, so the result does not depend on when the logout call
        // reaches the server.
        waitFor("token ended", () -> call("GET", "cherry/stores", token, null).startsWith("401"));
    }

    @Test
    public void otherStoresListTheirAppointmentsAndTechnicians() {
        // The admin sees three stores; the default login in the last test sees two.
        DashboardActivity dashboard = logIn(start(LoginActivity.class, null), "admin@mail.example", "admin-pass-1");
        Spinner stores = dashboard.findViewById(R.id.storeSpinner);
        waitFor("stores", () -> stores.getCount() == 3);
        // Orem North has two appointments today, one with no time yet.
        RecyclerView appointments = listed(openMenuAt(dashboard, 1, "2"), R.id.appointmentsRecycler, 3);
        assertEquals("13:15", text(row(appointments, 1), R.id.phone));
        waitFor("technicians", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.nameEdit) != null);
        // Kept so the next wait can tell the Lehi picker apart from this one, which would
        // otherwise already satisfy the check.
        Dialog orem = ShadowDialog.getLatestDialog();

        // Lehi Express uses another product; its technicians are asked for with it.
        openMenuAt(dashboard, 2, "3");
        waitFor("Lehi technicians", () -> ShadowDialog.getLatestDialog() != orem && ShadowDialog.getLatestDialog().findViewById(R.id.nameEdit) != null);
        pickTechnician("Dan Bolt", "1357");
        assertEquals("14", cherry.android.com.cherry.tcs.AppController.getCurrentTechnician().getTechSysID());
    }

    @Test
    public void tapsWaitForATechnicianAndDaysStopAtYesterdayAndTomorrow() {
        CustomerMenuActivity menu = openMenu();
        RecyclerView orders = listed(menu, R.id.workordersRecycler, 4);
        RecyclerView appointments = listed(menu, R.id.appointmentsRecycler, 2);
        row(orders, 1).performClick();
        row(appointments, 1).performClick();
        // Neither tap started anything, since no technician had been picked yet.
        assertNull(shadowOf(menu).getNextStartedActivity());

        pickTechnician("Bob Wrench", "5678");
        // Bob Wrench's filter keeps one order out of three: the count drops to 2, with 1002 at
        // position 1.
        click(menu, R.id.bTechnician);
        assertEquals(2, orders.getAdapter().getItemCount());
        assertEquals("1002", text(row(orders, 1), R.id.phone));

        View previous = menu.findViewById(R.id.appointmentsPreviousButton);
        View following = menu.findViewById(R.id.appointmentsNextButton);
        // From today the first click reaches yesterday and the second does nothing, and the button
        // is then hidden.
        previous.performClick();
        previous.performClick();
        assertEquals(day(-1), text(menu, R.id.appointmentsDateTextView));
        assertEquals(View.INVISIBLE, previous.getVisibility());
        // From yesterday the three clicks go to today, then tomorrow, and the third does nothing;
        // next is then hidden and previous shown again.
        for (int i = 0; i < 3; i++) following.performClick();
        assertEquals(day(1), text(menu, R.id.appointmentsDateTextView));
        assertEquals(View.INVISIBLE, following.getVisibility());
        assertEquals(View.VISIBLE, previous.getVisibility());

        // Yesterday's appointment is already an open order (state 2): it opens the order, not check-in.
        previous.performClick();
        previous.performClick();
        row(appointments, 1).performClick();
        waitFor("order opened", () -> shadowOf(menu).peekNextStartedActivity() != null);
        assertEquals(ServiceRequestActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // Tapping the appointment loads its order 1003, its customer and one inspection before the
        // order screen opens.
        assertEquals("1003", cherry.android.com.cherry.tcs.AppController.getCurrentOrder().getOrderID());
        assertEquals("Diana", cherry.android.com.cherry.tcs.AppController.getCurrentCustomer().getFirstName());
        assertEquals(1, cherry.android.com.cherry.tcs.AppController.getInspections().size());
    }

    @Test
    public void technicianFilterWithoutTechnicianAndAnOrderWithoutCustomerOpensNothing() throws InterruptedException {
        DashboardActivity dashboard = logIn();
        Spinner stores = dashboard.findViewById(R.id.storeSpinner);
        waitFor("stores", () -> stores.getCount() == 2);
        CustomerMenuActivity menu = openMenuAt(dashboard, 1, "2");
        // The technician filter before any technician is picked keeps no order.
        RecyclerView orders = listed(menu, R.id.workordersRecycler, 2);
        click(menu, R.id.bTechnician);
        // One item and no orders: with no technician picked, the filter matches none.
        assertEquals(1, orders.getAdapter().getItemCount());
        // Clicking again turns the filter off; the wait then makes sure a dialog with the name
        // field is up before pickTechnician fills it.
        click(menu, R.id.bTechnician);
        waitFor("technicians", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.nameEdit) != null);
        pickTechnician("Cara Lift", "2468");

        // The server has no customer for this order: nothing opens.
        row(orders, 1).performClick();
        // The order's details have arrived once 1008 is the current order; drainReplies lets any
        // reply still pending finish, so the null check cannot pass merely because the customer
        // lookup has not answered yet.
        waitFor("order details", () -> "1008".equals(cherry.android.com.cherry.tcs.AppController.getCurrentOrder().getOrderID()));
        drainReplies();
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
