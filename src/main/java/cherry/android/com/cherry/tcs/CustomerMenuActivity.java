/*
 * Shows a dashboard of work-in-progress orders and nearby appointments, and starts the next screen
 * when one of them is tapped. Each resume re-requests the order list and the appointment list.
 * Their delegates fill the backing lists and the RecyclerView adapters, and the user can step the
 * appointments between yesterday, today and tomorrow, or narrow the orders to the current
 * technician. Tapping an order or appointment sends an order-details request and a customer-info
 * request together. The two delegates share gotOrderDetails, gotCustomerInfo and loadOrder, and
 * whichever reply is handled second opens the service-request or check-in screen. Current user,
 * technician, customer, vehicle and order are passed between screens through AppController.
 */
package cherry.android.com.cherry.tcs;

import Adapters.ProcedureServicesAdapter;

import Network.NetworkDelegate;

import Networking.DownloadImageTask;
import Networking.UserNetworking;

import Utils.Json;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.tcs.Adapters.AppointmentResultAdapter;
import cherry.android.com.cherry.tcs.Adapters.OrderResultAdapter;
import cherry.android.com.cherry.tcs.Models.TCSAppointment;
import cherry.android.com.cherry.tcs.Models.TCSCustomer;
import cherry.android.com.cherry.tcs.Models.TCSOrder;
import cherry.android.com.cherry.tcs.Models.TCSTechnician;
import cherry.android.com.cherry.tcs.Models.TCSVehicle;
import cherry.android.com.cherry.tcs.Network.NetworkHelper;

import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * Handles clicks for its own buttons and item clicks for both adapters; the adapter's item type
 * picks which onItemClick overload runs.
 */
public class CustomerMenuActivity extends AppCompatActivity
        implements View.OnClickListener, OrderResultAdapter.ItemClickListener, AppointmentResultAdapter.ItemClickListener {

    RelativeLayout newCustomerRelativeLayout;

    RecyclerView workordersRecycler;
    RecyclerView appointmentsRecycler;

    LinearLayout appointmentsLayout;
    LinearLayout workordersLayout;

    ImageButton prevDay;
    ImageButton nextDay;

    TextView dayText;

    View appointmentsBottomBar;
    TextView appointmentsTextView;
    TextView workordersTextView;

    Button messageButton;
    Button changeTechnician;

    AppointmentResultAdapter appointmentsAdapter;
    OrderResultAdapter workordersAdapter;

    /**
     * Stays null until TechListDelegate parses a successful reply; the selection dialog receives
     * this same list object.
     */
    List<TCSTechnician> technicianList;

    /**
     * workInProgressList holds every order from the last successful search, sorted descending.
     * sortedWorkInProgressList is the list object the order adapter was built with, so it is only
     * cleared and refilled in place, never reassigned.
     */
    List<TCSOrder> workInProgressList = new ArrayList<>();
    List<TCSOrder> sortedWorkInProgressList = new ArrayList<>();

    /**
     * Starts false, matching the "All" label set in getViews; each press of the technician button
     * flips it.
     */
    boolean filterByTechnician;

    /**
     * allAppointmentsList keeps every returned appointment, and the three day lists keep only
     * those whose date matches yesterday, today or tomorrow. selectedAppointments is the list the
     * appointment adapter holds, so it is refilled in place from one day list.
     */
    private List<TCSAppointment> allAppointmentsList = new ArrayList<>();
    private List<TCSAppointment> yesterdayAppointmentList = new ArrayList<>();
    private List<TCSAppointment> todayAppointmentList = new ArrayList<>();
    private List<TCSAppointment> tomorrowAppointmentList = new ArrayList<>();
    private List<TCSAppointment> selectedAppointments = new ArrayList<>();

    /**
     * Set only when a tapped appointment has order state 7; createOrder and startCheckIn read it.
     */
    private TCSAppointment selectedAppointment;

    RelativeLayout logoutContainer;

    /**
     * Only three days can be shown; the arrow handlers stop at YESTERDAY and TOMORROW.
     */
    enum currentDay {
        YESTERDAY, TODAY, TOMORROW
    }
    private currentDay selectedDay = currentDay.TODAY;

    /**
     * True when an existing order is opened, false when an order is created from an appointment.
     * Once both replies are in, it decides between startServiceRequest and startCheckIn, and it
     * gates the inspection shortcut in OrderDetailsDelegate.
     */
    boolean loadOrder;

    /**
     * Each delegate sets its own flag and then checks the other's, so the next screen opens once,
     * from whichever reply is handled second.
     */
    boolean gotOrderDetails;
    boolean gotCustomerInfo;

    GifImageView ivDashboardILogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only binds views here; listeners and data requests are set up in onResume through
        // setViews, so both lists are reloaded each time the screen returns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_menu);
        getViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setViews();
        // With both flags cleared, a request pair begun before the screen was left needs both
        // replies handled again before it opens anything.
        gotOrderDetails = false;
        gotCustomerInfo = false;
    }

    private void getViews() {
        newCustomerRelativeLayout = findViewById(R.id.newCustomerRelativeLayout);
        appointmentsLayout = findViewById(R.id.appointmentsLayout);
        workordersLayout = findViewById(R.id.workordersLayout);
        messageButton = findViewById(R.id.messageButton);
        appointmentsTextView = findViewById(R.id.appointmentsTextView);
        workordersTextView = findViewById(R.id.workordersTextView);
        workordersRecycler = findViewById(R.id.workordersRecycler);
        appointmentsRecycler = findViewById(R.id.appointmentsRecycler);
        appointmentsBottomBar = findViewById(R.id.appointmentsBottomBar);
        appointmentsLayout = findViewById(R.id.appointmentsLayout);
        workordersLayout = findViewById(R.id.workordersLayout);
        logoutContainer = findViewById(R.id.logoutContainer);

        dayText = findViewById(R.id.appointmentsDateTextView);
        prevDay = findViewById(R.id.appointmentsPreviousButton);
        nextDay = findViewById(R.id.appointmentsNextButton);

        changeTechnician = findViewById(R.id.bTechnician);
        // Matches filterByTechnician starting false.
        changeTechnician.setText("All");

    }

    /**
     * Returns a new Calendar set to now on each call, so callers can add days to their copy
     * without affecting the others.
     */
    private Calendar getDate() {
        return Calendar.getInstance();
    }

    private void setViews() {

        // The order search and the appointment request below are re-sent on every resume; their
        // delegates clear the lists before filling them, so results do not pile up.
        NetworkHelper.orderSearch(this, null, null, new OrderListDelegate());

        Calendar cal = getDate();
        // The request carries today's date as yyyy-MM-dd, while AppointmentListDelegate compares
        // the returned appointment dates as MM/dd/yyyy.
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
        String date = curFormater.format(cal.getTime());

        NetworkHelper.appointmentList(this, date, new AppointmentListDelegate());

        newCustomerRelativeLayout.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        appointmentsLayout.setOnClickListener(this);
        changeTechnician.setOnClickListener(this);
        // findViewById returns null when the layout has no such view, so the logout tap is only
        // wired when the container exists.
        if (logoutContainer != null) logoutContainer.setOnClickListener(this);

        // The technician list is fetched only while no technician is set; until one is chosen,
        // onItemClick ignores order and appointment taps.
        if (AppController.getCurrentTechnician() == null) {
            NetworkHelper.getTechList(this, new TechListDelegate());
        }

        ivDashboardILogo = findViewById(R.id.ivDashboardLogo);
        if (AppController.getCurrentUser().getLogo() != null) {
            // The user's auth token goes to the download task together with the view that receives
            // the logo.
            DownloadImageTask downloadImageTask = new DownloadImageTask(ivDashboardILogo, this,AppController.getCurrentUser().getAuth_token());
            downloadImageTask.execute(AppController.getCurrentUser().getLogo());
        }

        // Sets the date label and builds the appointment adapter before any reply arrives;
        // AppointmentListDelegate calls it again once the day lists are filled.
        updateAppointmentDate();


        prevDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one day back. At YESTERDAY no case matches and the day stays, so pressing
                // three times from TOMORROW ends on YESTERDAY with the last press doing nothing.
                switch (selectedDay) {
                    case TODAY:
                        selectedDay = currentDay.YESTERDAY;
                        break;
                    case TOMORROW:
                        selectedDay = currentDay.TODAY;
                        break;
                }
                updateAppointmentDate();
            }
        });

        nextDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves one day forward; at TOMORROW no case matches and the day stays.
                switch (selectedDay) {
                    case YESTERDAY:
                        selectedDay = currentDay.TODAY;
                        break;
                    case TODAY:
                        selectedDay = currentDay.TOMORROW;
                        break;
                }
                updateAppointmentDate();
            }
        });

        // This lambda replaces the setOnClickListener(this) made above for appointmentsLayout, so
        // a tap runs this toggle, which also hides or shows the arrows and date label.
        appointmentsLayout.setOnClickListener(v -> {
            if (appointmentsRecycler.getVisibility() == View.VISIBLE) {
                appointmentsRecycler.setVisibility(View.GONE);
                prevDay.setVisibility(View.GONE);
                dayText.setVisibility(View.GONE);
                nextDay.setVisibility(View.GONE);
                appointmentsBottomBar.setVisibility(View.GONE);
                appointmentsTextView.setText(R.string.appointmentsTextClosed);
            } else {
                appointmentsRecycler.setVisibility(View.VISIBLE);
                prevDay.setVisibility(View.VISIBLE);
                dayText.setVisibility(View.VISIBLE);
                nextDay.setVisibility(View.VISIBLE);
                appointmentsBottomBar.setVisibility(View.VISIBLE);
                appointmentsTextView.setText(R.string.appointmentsTextOpen);
                // Restores the arrow state for the selected day after both arrows were just made
                // visible. For example, at YESTERDAY the back arrow becomes INVISIBLE again.
                updateAppointmentDate();
            }
        });

        // Only collapses or expands the order list and swaps its header text.
        workordersLayout.setOnClickListener(v -> {
            if (workordersRecycler.getVisibility() == View.VISIBLE) {
                workordersRecycler.setVisibility(View.GONE);
                workordersTextView.setText(R.string.workordersTextClosed);
            } else {
                workordersRecycler.setVisibility(View.VISIBLE);
                workordersTextView.setText(R.string.workordersTextOpen);
            }
        });
    }

    /**
     * Copies the selected day's appointments into the adapter's list, sets the date label, and
     * hides the arrow at the end of the range while the list is expanded.
     */
    private void updateAppointmentDate() {
        Calendar cal = getDate();
        // Clearing and refilling, instead of assigning a new list, keeps the object the adapter
        // was built with, so notifyAdapterDataSetChanged shows the new rows.
        selectedAppointments.clear();
        switch (selectedDay) {
            case YESTERDAY:
                cal.add(Calendar.DAY_OF_MONTH, -1);
                selectedAppointments.addAll(yesterdayAppointmentList);
                // INVISIBLE, unlike GONE, keeps the arrow's space in the layout. The visibility
                // check leaves a collapsed section's arrows hidden.
                if (appointmentsRecycler.getVisibility() == View.VISIBLE) prevDay.setVisibility(View.INVISIBLE);
                break;
            case TODAY:
                selectedAppointments.addAll(todayAppointmentList);
                if (appointmentsRecycler.getVisibility() == View.VISIBLE) {
                    nextDay.setVisibility(View.VISIBLE);
                    prevDay.setVisibility(View.VISIBLE);
                }
                break;
            case TOMORROW:
                cal.add(Calendar.DAY_OF_MONTH, 1);
                selectedAppointments.addAll(tomorrowAppointmentList);
                if (appointmentsRecycler.getVisibility() == View.VISIBLE) nextDay.setVisibility(View.INVISIBLE);
                break;
        }


        // Produces the full month name, a comma, the two-digit day of month and the four-digit
        // year.
        SimpleDateFormat curFormater = new SimpleDateFormat("MMMM, dd yyyy");
        dayText.setText(curFormater.format(cal.getTime()));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter is built once, on the first call; later calls only notify it. The layout
        // manager made above is used only on that first call.
        if (appointmentsAdapter == null) {
            appointmentsRecycler.setHasFixedSize(false);
            appointmentsRecycler.setLayoutManager(layoutManager);
            appointmentsAdapter = new AppointmentResultAdapter(selectedAppointments, this);
            appointmentsAdapter.setClickListener(this);
            appointmentsRecycler.setAdapter(appointmentsAdapter);
        } else {
            appointmentsAdapter.notifyAdapterDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id for the views registered with this listener.
        switch (v.getId()) {

            case R.id.appointmentsLayout:
                if (appointmentsRecycler.getVisibility() == View.VISIBLE) {
                    appointmentsRecycler.setVisibility(View.GONE);
                    appointmentsBottomBar.setVisibility(View.GONE);
                    appointmentsTextView.setText(getResources().getText(R.string.appointmentsTextClosed));
                } else {
                    appointmentsRecycler.setVisibility(View.VISIBLE);
                    appointmentsBottomBar.setVisibility(View.VISIBLE);
                    appointmentsTextView.setText(getResources().getText(R.string.appointmentsTextOpen));
                }
                break;

            case R.id.messageButton:
                Intent messagesActivity = new Intent(this, MessagesActivity.class);
                startActivity(messagesActivity);
                break;

            case R.id.newCustomerRelativeLayout:
                // Sets a new, empty customer and vehicle, so check-in starts blank.
                AppController.setCurrentCustomer(new TCSCustomer());
                AppController.setCurrentVehicle(new TCSVehicle());
                Intent customerCheckInIntent = new Intent(this, CustomerCheckInActivity.class);
                startActivity(customerCheckInIntent);
                break;

            case R.id.workordersLayout:
                if (workordersRecycler.getVisibility() == View.VISIBLE) {
                    workordersRecycler.setVisibility(View.GONE);
                    workordersTextView.setText(getResources().getText(R.string.workordersTextClosed));

                } else {
                    workordersRecycler.setVisibility(View.VISIBLE);
                    workordersTextView.setText(getResources().getText(R.string.workordersTextOpen));
                }
                // falls through to logout

            case R.id.logoutContainer:
                UserNetworking networking = new UserNetworking(this);
                // Logs out on the server with the current token, then clears the local user.
                // finish() removes this screen, so Back does not return to it.
                networking.logout(AppController.getCurrentUser().getAuth_token());
                AppController.clearCurrentUser(this);
                Intent loginActivity = new Intent(this, LoginActivity.class);
                startActivity(loginActivity);
                finish();
                break;

            case R.id.bTechnician:
                filterByTechnician = !filterByTechnician;
                if (filterByTechnician) {
                    changeTechnician.setText("Technician");
                } else {
                    changeTechnician.setText("All");
                }
                // Refilters right away so the already shown order list follows the toggle.
                sortWorkInProgressList();
                // No adapter until the order list arrives, which is filtered then.
                if (workordersAdapter != null) workordersAdapter.notifyAdapterDataSetChanged();
                break;
        }
    }

    /**
     * Refills sortedWorkInProgressList from workInProgressList in the same order. With the filter
     * on, it keeps only orders whose technicians include the current technician by TechSysID;
     * with no current technician it keeps none.
     */
    private void sortWorkInProgressList() {
        sortedWorkInProgressList.clear();
        if (filterByTechnician) {
            for (TCSOrder order : workInProgressList) {
                boolean currentTechIsTechnician = false;
                List<TCSTechnician> technicians = order.getTechnicians();
                // An order with an empty technician list is never kept while the filter is on. An
                // order with technicians A and B is kept when the current technician's TechSysID
                // equals either one.
                for (TCSTechnician technician : technicians) {
                    if (AppController.getCurrentTechnician() != null && technician.getTechSysID().equals(AppController.getCurrentTechnician().getTechSysID())) {
                        currentTechIsTechnician = true;
                        break;
                    }
                }
                if (currentTechIsTechnician) sortedWorkInProgressList.add(order);
            }
        } else {
            sortedWorkInProgressList.addAll(workInProgressList);
        }
    }

    @Override
    public void onItemClick(View view, TCSOrder selectedOrder) {
        // Taps do nothing until a technician has been chosen.
        if (AppController.getCurrentTechnician() == null) {
            return;
        }
        if (selectedOrder == null) {
            return;
        }
        // The vehicle is set first because OrderDetailsDelegate attaches AppController's current
        // vehicle to the loaded order.
        AppController.setCurrentVehicle(selectedOrder.getVehicle());
        loadOrder(selectedOrder.getOrderID(), selectedOrder.getCustomerSysID(), String.valueOf(selectedOrder.getMemberSysID()));

    }

    @Override
    public void onItemClick(View view, TCSAppointment appointment) {
        if (AppController.getCurrentTechnician() == null) {
            return;
        }
        // State 7 goes through createOrder, which ends in check-in; any other state opens the
        // existing order.
        if (appointment.getOrderStateId() == 7) {
            selectedAppointment = appointment;
            createOrder(appointment.getOrderID());
        } else {
            AppController.setCurrentVehicle(appointment.getVehicle());
            loadOrder(appointment.getOrderID(), appointment.getCustomerSysID(), String.valueOf(appointment.getMemberSysID()));
        }
    }

    /**
     * Starts a fresh request pair for an existing order: both flags are cleared so earlier replies
     * cannot count, and loadOrder makes the pair end in startServiceRequest.
     */
    private void loadOrder(String orderId, String customerSysId, String memberSysId) {
        gotOrderDetails = false;
        gotCustomerInfo = false;
        loadOrder = true;

        // request order details and customer info; the later response continues the flow
        NetworkHelper.orderDetails(CustomerMenuActivity.this, orderId, new OrderDetailsDelegate());
        // The customer sent with the info request carries only the customer and member sys IDs;
        // CustomerInfoDelegate later replaces the current customer with the parsed one.
        TCSCustomer customer = new TCSCustomer();
        customer.setCustomerSysID(customerSysId);
        customer.setMemberSysID(String.valueOf(memberSysId));
        NetworkHelper.customerInfo(CustomerMenuActivity.this, customer, new CustomerInfoDelegate());
    }

    /**
     * Starts a request pair for an appointment in state 7; loadOrder false makes the pair end in
     * startCheckIn, which reads selectedAppointment.
     */
    private void createOrder(String orderId) {
        gotOrderDetails = false;
        gotCustomerInfo = false;
        loadOrder = false;

        // request order details and customer info; the later response continues the flow
        NetworkHelper.orderDetails(CustomerMenuActivity.this, orderId, new OrderDetailsDelegate());
        // The appointment's customer and vehicle become current before the info request, and that
        // customer is what the request is sent with.
        AppController.setCurrentCustomer(selectedAppointment.getCustomer());
        AppController.setCurrentVehicle(selectedAppointment.getVehicle());
        NetworkHelper.customerInfo(CustomerMenuActivity.this, AppController.getCurrentCustomer(), new CustomerInfoDelegate());

    }

    /**
     * Called only by a delegate once both replies are in and loadOrder is true.
     */
    private void startServiceRequest() {
        Intent serviceRequestIntent = new Intent(CustomerMenuActivity.this, ServiceRequestActivity.class);
        startActivity(serviceRequestIntent);
    }

    /**
     * Called only with loadOrder false, which only createOrder sets, so selectedAppointment has
     * been assigned by then. The request code is the one ProcedureServicesAdapter defines for
     * check-in.
     */
    private void startCheckIn() {
        Intent customerCheckInIntent = new Intent(CustomerMenuActivity.this, CustomerCheckInActivity.class);
        customerCheckInIntent.putExtra("orderStateId", selectedAppointment.getOrderStateId());
        customerCheckInIntent.putExtra("orderID", selectedAppointment.getOrderID());
        startActivityForResult(customerCheckInIntent, ProcedureServicesAdapter.CHECKIN_REQUEST);
    }


    /**
     * Handles the order search reply. It acts only on a JSON object with a "response" object whose
     * status is "success"; any other reply leaves the current list unchanged.
     */
    private class OrderListDelegate implements NetworkDelegate.AsyncResponse {
        @Override
        public void processFinish(String output) {

            if (output == null) {
                return; //need to notify the user this failed
            }

            JSONObject jResponse = null;
            try {
                jResponse = new JSONObject(output).optJSONObject("response");
                if (jResponse == null) {
                    return; //need to notify the user this failed
                }
                if (jResponse.has("status") && jResponse.optString("status").equalsIgnoreCase("success")) {
                    // A reply without an "orders" array throws JSONException, which is caught
                    // below, and the list is left as it was.
                    List<TCSOrder> orders = Json.toListOfJavaClass(TCSOrder.class, jResponse.getJSONArray("orders").toString(), new TypeToken<List<TCSOrder>>() {
                    }.getType());

                    workInProgressList.clear();

                    for (TCSOrder order : orders) {
                        workInProgressList.add(order);
                    }
                    // Sorts by TCSOrder's own ordering, reversed, so the order that compares
                    // greatest is shown first.
                    Collections.sort(workInProgressList, Collections.reverseOrder());

                    // Filters before the adapter is built, so the first display already follows
                    // the technician toggle.
                    sortWorkInProgressList();

                    LinearLayoutManager layoutManager = new LinearLayoutManager(CustomerMenuActivity.this);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                    // A new adapter is created on every successful reply, bound to the refilled
                    // sortedWorkInProgressList.
                    if (workordersRecycler != null) {
                        workordersRecycler.setHasFixedSize(false);
                        workordersRecycler.setLayoutManager(layoutManager);
                        workordersAdapter = new OrderResultAdapter(sortedWorkInProgressList, CustomerMenuActivity.this);
                        workordersAdapter.setClickListener(CustomerMenuActivity.this);
                        workordersRecycler.setAdapter(workordersAdapter);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the appointment list reply with the same "response" and "success" checks as the
     * order list, then sorts the appointments into the day lists.
     */
    private class AppointmentListDelegate implements NetworkDelegate.AsyncResponse {

        @Override
        public void processFinish(String output) {

            if (output == null) {
                return; //need to notify the user this failed
            }

            JSONObject jResponse = null;
            try {
                jResponse = new JSONObject(output).optJSONObject("response");
                if (jResponse == null) {
                    return; //need to notify the user this failed
                }
                if (jResponse.has("status") && jResponse.optString("status").equalsIgnoreCase("success")) {
                    List<TCSAppointment> appointments = Json.toListOfJavaClass(TCSAppointment.class, jResponse.getJSONArray("appointments").toString(), new TypeToken<List<TCSAppointment>>() {
                    }.getType());

                    allAppointmentsList.clear();
                    yesterdayAppointmentList.clear();
                    todayAppointmentList.clear();
                    tomorrowAppointmentList.clear();

                    // The day strings come from the current clock for each appointment. For
                    // example, an appointment dated the day before today in MM/dd/yyyy goes to the
                    // yesterday list; a date outside the three days is kept only in
                    // allAppointmentsList.
                    for (TCSAppointment appointment : appointments) {
                        allAppointmentsList.add(appointment);

                        Calendar cal = getDate();
                        SimpleDateFormat curFormater = new SimpleDateFormat("MM/dd/yyyy");
                        cal.add(Calendar.DATE, -1);
                        String yesterdaysDate = curFormater.format(cal.getTime());
                        cal.add(Calendar.DATE, 1);
                        String todaysDate = curFormater.format(cal.getTime());
                        cal.add(Calendar.DATE, 1);
                        String tomorrowsDate = curFormater.format(cal.getTime());

                        if (appointment.getAppointmentDate().equals(yesterdaysDate)) {
                            yesterdayAppointmentList.add(appointment);
                        } else if (appointment.getAppointmentDate().equals(todaysDate)) {
                            todayAppointmentList.add(appointment);
                        } else if (appointment.getAppointmentDate().equals(tomorrowsDate)) {
                            tomorrowAppointmentList.add(appointment);
                        }
                    }
                    // Refreshes the shown rows for whichever day is currently selected.
                    updateAppointmentDate();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the technician list reply. Every failure path goes through failure, whose dialog
     * closes this screen when OK is pressed.
     */
    private class TechListDelegate implements NetworkDelegate.AsyncResponse {
        @Override
        public void processFinish(String output) {
            try {

                if (output == null) {
                    failure("Server call to TechList failed for Location ID " + AppController.getCurrentUser().getSelectedStore().getLocation());
                    return;
                }

                JSONObject jResponse = new JSONObject(output).optJSONObject("response");
                if (jResponse == null) {
                    failure("Server call to TechList failed for Location ID " + AppController.getCurrentUser().getSelectedStore().getLocation());
                    return;
                }
                // Success with at least one technician opens the selection dialog; a failed status
                // shows the server's "message" when present, otherwise a generic text.
                if (jResponse.has("status") && jResponse.optString("status").equalsIgnoreCase("success")) {
                    technicianList = Json.toListOfJavaClass(TCSTechnician.class, jResponse.getJSONArray("technicians").toString(), new TypeToken<List<TCSTechnician>>() {
                    }.getType());
                    // An empty list shows the error dialog instead of the selection dialog.
                    if (technicianList.size() <= 0) {
                        failure("No technicians found for locationID " + AppController.getCurrentUser().getSelectedStore().getLocation());
                        return;
                    }
                    showTechnicianList();

                } else if (jResponse.has("message")) {
                    failure(jResponse.optString("message"));
                } else {
                    failure("Server responded with a failed status for call to TechList");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                failure("Server call to TechList failed or responded with non-JSON data for Location ID " + AppController.getCurrentUser().getSelectedStore().getLocation());
            }
        }

        /**
         * Shows a blocking alert with the given text; pressing OK finishes the activity.
         */
        private void failure(String message) {
            new AlertDialog.Builder(CustomerMenuActivity.this)
                    .setTitle("Network Error")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CustomerMenuActivity.this.finish();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    /**
     * The list is handed over by assigning the fragment's field before show. The dialog is shown
     * through the platform fragment manager returned by getFragmentManager.
     */
    private void showTechnicianList() {
        SelectTechnicianDialogFragment technicianListFragment = new SelectTechnicianDialogFragment();
        technicianListFragment.technicianList = technicianList;
        technicianListFragment.show(getFragmentManager(), "SelectTechnician");
    }

    /**
     * Handles the order details reply for either request pair. It sets the current order and
     * either opens the inspection flow at once or marks its half of the pair done.
     */
    private class OrderDetailsDelegate implements NetworkDelegate.AsyncResponse {
        @Override
        public void processFinish(String output) {

            if (output == null) {
                return; //need to notify the user this failed
            }

            JSONObject jResponse = null;
            try {
                jResponse = new JSONObject(output).optJSONObject("response");
                if (jResponse == null) {
                    return; //need to notify the user this failed
                }
                if (jResponse.has("status") && jResponse.optString("status").equalsIgnoreCase("success")) {
                    TCSOrder order = Json.toJavaClass(TCSOrder.class, jResponse.getJSONObject("order").toString());

                    // This placeholder description is stored as an empty string.
                    if ("No vehicle on order".equals(order.getVehicleDesc())) {
                        order.setVehicleDesc("");
                    }

                    // Attaches whatever vehicle and customer AppController holds when this reply
                    // is handled. On the loadOrder path, that customer may still be the previous
                    // one until CustomerInfoDelegate publishes the parsed one.
                    order.setVehicle(AppController.getCurrentVehicle());
                    order.setCustomer(AppController.getCurrentCustomer());
                    AppController.setCurrentOrder(order);

                    // With an inspection selected while opening an existing order, both screens
                    // start right away without waiting for customer info. gotOrderDetails is not
                    // set, so the later customer reply publishes the customer but opens nothing.
                    if(AppController.getSelectedInspection() != null && loadOrder){
                        // keep ServiceRequestActivity beneath InspectionActivity
                        Intent srIntent = new Intent(CustomerMenuActivity.this, ServiceRequestActivity.class);
                        srIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(srIntent);
                        //start inspection activity
                        Intent ia = new Intent(CustomerMenuActivity.this, InspectionActivity.class);
                        startActivity(ia);
                    }
                    else {
                        // Copies the inspections of the work-in-progress order with the same ID.
                        // If no listed order matches, the current inspections are left unchanged.
                        for (TCSOrder o : workInProgressList) {
                            if (o.getOrderID().equals(order.getOrderID())) {
                                AppController.setInspections(o.getInspections());
                                break;
                            }
                        }
                        gotOrderDetails = true;
                        if (gotCustomerInfo == true) {
                            // both responses are in: open the order or start check-in
                            if (loadOrder) {
                                startServiceRequest();
                            } else {
                                startCheckIn();
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new TCSCustomer from the fields present in the reply; absent fields keep
     * TCSCustomer's defaults.
     */
    private class CustomerInfoDelegate implements NetworkDelegate.AsyncResponse {
        @Override
        public void processFinish(String output) {

            // Both are declared outside the try block so the finally block can see them; jCustomer
            // stays null unless the reply's customer object was read.
            TCSCustomer customer = new TCSCustomer();
            JSONObject jCustomer = null;
            try {

                if (output == null) {
                    return;
                }

                // getJSONObject throws when the response or its customer is missing, so such a
                // reply counts as a failed request.
                JSONObject jResponse = new JSONObject(output).getJSONObject("response");
                jCustomer = jResponse.getJSONObject("customer");
                if (jCustomer.has("customerSysID")) {
                    customer.setCustomerSysID(jCustomer.optString("customerSysID"));
                }
                if (jCustomer.has("firstName")) {
                    customer.setFirstName(jCustomer.optString("firstName"));
                }
                if (jCustomer.has("lastName")) {
                    customer.setLastName(jCustomer.optString("lastName"));
                }
                if (jCustomer.has("displayName")) {
                    customer.setDisplayName(jCustomer.optString("displayName"));
                }
                if (jCustomer.has("address_primary")) {
                    // Only address1, city, state and zip are read from the primary address.
                    JSONObject jAddress = jCustomer.optJSONObject("address_primary");
                    if (jAddress.has("address1")) {
                        customer.setAddress1(jAddress.optString("address1"));
                    }
                    if (jAddress.has("city")) {
                        customer.setCity(jAddress.optString("city"));
                    }
                    if (jAddress.has("state")) {
                        customer.setState(jAddress.optString("state"));
                    }
                    if (jAddress.has("zip")) {
                        customer.setZip(jAddress.optString("zip"));
                    }
                }
                if (jCustomer.has("contacts")) {
                    JSONArray jContacts = jCustomer.getJSONArray("contacts");
                    if (jContacts.length() > 0) {
                        // Only the first contact is read; further contacts are ignored.
                        JSONObject jContact = jContacts.getJSONObject(0);
                        if (jContact.has("memberSysID")) {
                            customer.setMemberSysID(jContact.optString("memberSysID"));
                        }
                        if (jContact.has("contactTypes")) {
                            JSONArray contactTypes = jContact.getJSONArray("contactTypes");
                            Boolean foundPrimaryPhone = false;
                            Boolean foundPrimaryEmail = false;
                            // Takes the first phone and the first email in array order, matching
                            // the type case-insensitively. For example, types [email X, phone Y,
                            // phone Z] give email X and phone Y.
                            for (int i = 0; i < contactTypes.length(); i++) {
                                JSONObject contactType = contactTypes.getJSONObject(i);
                                if (foundPrimaryPhone == false
                                        && contactType.has("contactType") && contactType.has("contactData")
                                        && contactType.getString("contactType").equalsIgnoreCase("phone")
                                        ) {
                                    // getString throws if contactID, phoneType or phoneSMS is
                                    // absent. Parsing then stops with the phone data only partly
                                    // set.
                                    customer.setPhone(contactType.getString("contactData"));
                                    customer.setPhoneID(contactType.getString("contactID"));
                                    customer.setPhoneType(contactType.getString("phoneType"));
                                    customer.setPhoneSMS(contactType.getString("phoneSMS"));
                                    foundPrimaryPhone = true;
                                }
                                if (foundPrimaryEmail == false
                                        && contactType.has("contactType") && contactType.has("contactData")
                                        && contactType.getString("contactType").equalsIgnoreCase("email")
                                        ) {
                                    // An email entry without contactID likewise throws after the
                                    // email address has been set.
                                    customer.setEmail(contactType.getString("contactData"));
                                    customer.setEmailID(contactType.getString("contactID"));
                                    foundPrimaryEmail = true;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // This finally block also runs after the early return on a null output and after a
                // JSON error. Once the reply's customer was read, it is published and
                // gotCustomerInfo set, even if a later field stopped parsing; a failed request
                // publishes nothing and opens nothing.
                if (jCustomer != null) {
                    AppController.setCurrentCustomer(customer);
                    gotCustomerInfo = true;
                    if (gotOrderDetails == true) {
                        // both responses are in: open the order or start check-in
                        if (loadOrder) {
                            startServiceRequest();
                        } else {
                            startCheckIn();
                        }
                    }
                }
            }
        }
    }
}
