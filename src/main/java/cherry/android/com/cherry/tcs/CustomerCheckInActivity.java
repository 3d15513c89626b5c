/*
 * Runs a check-in screen where staff enter or confirm customer and vehicle details, pick store
 * packages, work through a pre-check procedure's services, and then submit an order. onCreate
 * binds the views, copies the shared order, customer and vehicle into the fields, and asks the
 * network for the store's packages and, when the store has a pre-check procedure, that procedure's
 * services; the replies come back through onNetworkFinish and the private delegate classes. Every
 * watched edit calls checkRequired, which repaints the check marks, and Submit runs
 * checkRequired(true), then saveData, then createOrder. The order reply chain runs
 * CreateOrderDelegate, then OrderDetailsDelegate, then the service request screen. Plate, VIN and
 * state changes start vehicle lookups whose replies fill the vehicle fields, and old_state,
 * old_plate and old_vin hold the last searched values so a lookup repeats only when they change.
 */
package cherry.android.com.cherry.tcs;

import Adapters.ProcedureServicesAdapter;

import Controllers.InspectionController;

import Models.Customer;
import Models.CustomerGsonAux;
import Models.Inspection;
import Models.InspectionViewModels.InspectionButtonImage;
import Models.MyException;
import Models.Service.Service;
import Models.StateClass;
import Models.Vehicle;

import Network.NetworkDelegate;

import Networking.ResultError;

import Utils.CherryAPI;
import Utils.Constants;
import Utils.CustomerSpinners;
import Utils.Json;
import Utils.LoadingPanel;
import Utils.Utilities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.SearchStateDelegateActivity;
import cherry.android.com.cherry.ServicesDelegateActivity;
import cherry.android.com.cherry.TiresModal;
import cherry.android.com.cherry.tcs.Adapters.PackageSelectAdapter;
import cherry.android.com.cherry.tcs.Models.EpicoreInfo;
import cherry.android.com.cherry.tcs.Models.TCSCustomer;
import cherry.android.com.cherry.tcs.Models.TCSOrder;
import cherry.android.com.cherry.tcs.Models.TCSPackage;
import cherry.android.com.cherry.tcs.Models.TCSTechnician;
import cherry.android.com.cherry.tcs.Models.TCSVehicle;
import cherry.android.com.cherry.tcs.Network.NetworkHelper;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the buttons and section headers, receives
 * InspectionController replies through onNetworkFinish, receives picked states through
 * searchStateCarfax, and receives progress and media callbacks from the services adapter.
 */
public class CustomerCheckInActivity extends ServicesDelegateActivity implements View.OnClickListener, InspectionController.NetworkFinish, SearchStateDelegateActivity.SearchStateInterface, ProcedureServicesAdapter.ServicesInterface{

    private RelativeLayout headerRelativeLayout;
    private TextView headerTextView;
    private TextView orderNumberTextView;
    private TextView locationIDTextView;

    private Button saveButton;
    private Button clearButton;

    private RelativeLayout personalHeaderLayout;
    private TextView personalTextView;
    private LinearLayout personalLayout;
    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private EditText phoneEditText;
    private EditText addressEditText;
    private EditText zipEditText;
    private EditText cityEditText;
    private EditText stateEditText;
    private EditText householdEditText;
    
    private ImageView firstNameCheckImage;
    private ImageView lastNameCheckImage;
    private ImageView emailCheckImage;
    private ImageView phoneCheckImage;
    private ImageView addressCheckImage;

    private RelativeLayout vehicleHeaderLayout;
    private TextView vehiclesTextView;
    private LinearLayout vehiclesLayout;
    private EditText plateEditText;
    private EditText vehicleStateEditText;
    private ImageView plateStateCheckImage;
    private EditText vinEditText;
    private ImageView vinCheckImage;
    private EditText makeEditText;
    private EditText modelEditText;
    private EditText yearEditText;
    private EditText engineEditText;
    private EditText mileageEditText;
    private ImageView expCheckImage;
    private ImageView makeCheckImage;
    private ImageView modelCheckImage;
    private ImageView yearCheckImage;
    private ImageView engineCheckImage;
    private ImageView mileageCheckImage;

    private RelativeLayout packagesHeaderLayout;
    private TextView packagesTextView;
    private LinearLayout packagesLayout;
    private RecyclerView packagesRecycler;

    private TextInputLayout comments;
    private EditText commentsEditText;

    private RecyclerView servicesList;

    private TextView footerDivider;
    private LinearLayout footerLinearLayout;
    private ImageView ivDashboardLogo;
    private Button bSubmit;
    private ImageButton vinScan;
    /**
     * These three start as fresh objects, but setViews swaps in the shared current order, customer
     * and vehicle when they exist, so saveData and the delegates then write straight into the
     * shared objects.
     */
    private TCSOrder mOrder = new TCSOrder();
    private TCSCustomer mCustomer = new TCSCustomer();
    private TCSVehicle mVehicle = new TCSVehicle();
    private Customer mmCustomer;
    private Vehicle mmVehicle;

    /**
     * Stays null until PackageListDelegate gets a success reply, and only then is the packages
     * list built from it.
     */
    private List<TCSPackage> storePackages;

    /**
     * Set from the "completion_required" flag of the procedure reply; while true, the Submit label
     * shows a progress count and checkRequired refuses to pass until every service is done.
     */
    private Boolean servicesMandatory = false;

    /**
     * Assigned only in setRecyclerView2, after the procedure services arrive; onActivityResult
     * forwards media and tire results to it or to its modals.
     */
    ProcedureServicesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getViews must run before setViews, because setViews attaches listeners to the views and
        // fills them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_check_in);
        getViews();
        setViews();
        // Runs asynchronously. Its reply goes to PackageListDelegate, which fills storePackages
        // and builds the packages list.
        NetworkHelper.packagesList(this, new PackageListDelegate());
        // Stores without a pre-check procedure skip the services request completely, so
        // servicesMandatory stays false and no services list is built.
        if(AppController.getCurrentUser().getSelectedStore().getPreCheckProcedure() != null) {
            // With no inspection selected, a new one is built from the store's procedure,
            // appended, and selected by its index. For example, with two inspections already
            // stored, the new one lands at index 2 and size() - 1 selects it.
            if (cherry.android.com.cherry.AppController.getSelectedInspection() == null) {
                AppController.getInspections().add(new Inspection(AppController.getCurrentUser().getSelectedStore().getPreCheckProcedure()));
                AppController.setSelectedInspection(AppController.getInspections().size() - 1);
            }
            String procedureId;
            // A new inspection reads the procedure id as a string from its customer's procedure,
            // while an existing one converts the integer id on its procedure field. Either way the
            // result is a string for the URL.
            if(cherry.android.com.cherry.AppController.getSelectedInspection().isNewInspection()){
                procedureId = cherry.android.com.cherry.AppController.getSelectedInspection().getCustomer().getProcedure().getId();
            }else{
                procedureId = Integer.toString(cherry.android.com.cherry.AppController.getSelectedInspection().procedure.id);
            }
            String storeId = AppController.getCurrentUser().getSelectedStore().getId();
            try {
                InspectionController ic = new InspectionController(this, Utilities.ApiCalled.GET_PROCEDURE_SERVICES, Utilities.RequestType.Request);
                String[] params = new String[2];
                // Builds the request URL from the API base, the procedures path, the id and a
                // store_id query. For procedure "12" and store "5" the tail is "/12?store_id=5".
                // The second parameter carries the auth token.
                params[0] = CherryAPI.getApiUrl(this) + CherryAPI.PROCEDURES + "/" + procedureId + "?store_id=" + storeId;
                params[1] = AppController.getAuth_token();
                ic.execute(params);
                // The panel is shown after the request starts and is hidden in onNetworkFinish,
                // either in the GET_PROCEDURE_SERVICES branch or in the branch for unexpected
                // codes.
                LoadingPanel.Show(this);
            }
            catch(MyException ex) {
                // A MyException from building or starting the request is only shown as a long
                // toast. No loading panel is left open, because Show is never reached.
                Toast toastErr = Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG);
                toastErr.show();
            }
        }
    }

    /**
     * Asks for confirmation before leaving, because nothing typed here is kept unless it is
     * submitted or saved.
     */
    public void onBackPressed() {
        AlertDialog.Builder myAlertBuilder =
                new AlertDialog.Builder(this);

        myAlertBuilder.setTitle("Warning");
        myAlertBuilder.setMessage("You will loose all entered data by leaving Check In without submitting.");

        // The button labelled cancel has an empty handler, so pressing it only closes the dialog
        // and keeps the screen open.
        myAlertBuilder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }

        });

        myAlertBuilder.setNegativeButton("Continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Calls the superclass directly, because calling this class's own onBackPressed
                // would just open the dialog again.
                CustomerCheckInActivity.super.onBackPressed();
            }
        });

        myAlertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        myAlertBuilder.show();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the technician list is requested again each time the screen
        // returns while no technician has been chosen.
        super.onResume();

        if(AppController.getCurrentTechnician() == null) {
            NetworkHelper.getTechList(this, new TechListDelegate());
        }

    }

    /**
     * Binds every view by id and does nothing else; any id missing from the layout leaves its
     * field null, and setViews would then fail.
     */
    private void getViews() {
        headerRelativeLayout = findViewById(R.id.headerRelativeLayout);
        headerTextView = findViewById(R.id.headerTextView);
        orderNumberTextView = findViewById(R.id.orderNumTextView);
        locationIDTextView = findViewById(R.id.locationIDTextView);
        saveButton =  findViewById(R.id.saveButton);

        personalHeaderLayout = findViewById(R.id.personalHeaderLayout);
        personalTextView = findViewById(R.id.personalTextView);
        personalLayout = findViewById(R.id.personalLayout);
        firstNameEditText = findViewById(R.id.firstNameEditText);
        lastNameEditText = findViewById(R.id.lastNameEditText);
        householdEditText = findViewById(R.id.householdEditText);
        firstNameCheckImage = findViewById(R.id.firstNameCheckImage);
        lastNameCheckImage = findViewById(R.id.lastNameCheckImage);
        emailEditText = findViewById(R.id.emailEditText);
        emailCheckImage = findViewById(R.id.emailCheckImage);
        phoneEditText = findViewById(R.id.phoneEditText);
        phoneCheckImage = findViewById(R.id.phoneCheckImage);
        addressEditText = findViewById(R.id.addressEditText);
        zipEditText = findViewById(R.id.zipEditText);
        cityEditText = findViewById(R.id.cityEditText);
        stateEditText = findViewById(R.id.stateEditText);
        addressCheckImage = findViewById(R.id.addressCheckImage);

        vehicleHeaderLayout = findViewById(R.id.vehicleHeaderLayout);
        vehiclesTextView = findViewById(R.id.vehiclesTextView);
        vehiclesLayout = findViewById(R.id.vehiclesLayout);
        plateEditText = findViewById(R.id.plateEditText);
        vehicleStateEditText = findViewById(R.id.plateStateEditText);
        // selectedState starts out pointing at the same view as vehicleStateEditText, so a state
        // pick that arrives before either state field gains focus is handled as a vehicle state.
        selectedState = findViewById(R.id.plateStateEditText);
        plateStateCheckImage = findViewById(R.id.plateStateCheckImage);
        vinEditText = findViewById(R.id.vinEditText);
        vinCheckImage = findViewById(R.id.vinCheckImage);
        makeEditText = findViewById(R.id.makeEditText);
        modelEditText = findViewById(R.id.modelEditText);
        yearEditText = findViewById(R.id.yearEditText);
        engineEditText = findViewById(R.id.engineEditText);
        mileageEditText = findViewById(R.id.mileageEditText);

        packagesHeaderLayout = findViewById(R.id.packagesHeaderLayout);
        packagesTextView = findViewById(R.id.packagesTextView);
        packagesLayout = findViewById(R.id.packagesLayout);
        packagesRecycler = findViewById(R.id.packagesRecycler);

        comments = findViewById(R.id.comments);


        commentsEditText = findViewById(R.id.commentsEditText);
        servicesList = findViewById(R.id.servicesList);

        footerDivider = findViewById(R.id.footerDivider);
        footerLinearLayout = findViewById(R.id.footerLinearLayout);
        ivDashboardLogo = findViewById(R.id.ivDashboardLogo);
        clearButton = findViewById(R.id.clearButton);
        vinScan = findViewById(R.id.vinScan);
        bSubmit = findViewById(R.id.bSubmit);
        expCheckImage = findViewById(R.id.expCheckImage);
        makeCheckImage = findViewById(R.id.makeCheckImage);
        modelCheckImage = findViewById(R.id.modelCheckImage);
        yearCheckImage = findViewById(R.id.yearCheckImage);
        engineCheckImage = findViewById(R.id.engineCheckImage);
        mileageCheckImage = findViewById(R.id.mileageCheckImage);
    }

    private void setViews() {
        // All of these route to onClick, which switches on the view id.
        saveButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        bSubmit.setOnClickListener(this);
        personalHeaderLayout.setOnClickListener(this);
        packagesHeaderLayout.setOnClickListener(this);
        vehicleHeaderLayout.setOnClickListener(this);
        vinScan.setOnClickListener(this);
        commentsEditText.setGravity(Gravity.TOP | Gravity.LEFT);

        // An order already in AppController is reused; otherwise the new one is published, so
        // packages, validation and submit all use mOrder. Intent extras then override its state
        // id and order id.
        if (AppController.getCurrentOrder() != null) mOrder = AppController.getCurrentOrder();
        else AppController.setCurrentOrder(mOrder);
        // hasExtra is checked first, so the -1 default is never stored.
        if (getIntent().hasExtra("orderStateId")) mOrder.setOrderStateID(getIntent().getIntExtra("orderStateId", -1));
        if (getIntent().hasExtra("orderID")) mOrder.setOrderID(getIntent().getStringExtra("orderID"));
        // Without a current customer, only the display name is taken from the order, and the other
        // customer fields start empty.
        if (AppController.getCurrentCustomer() != null) mCustomer = AppController.getCurrentCustomer();
        else if (mOrder != null) mCustomer.setDisplayName(mOrder.getCustomerName());
        // Without a current vehicle, plate, state and VIN come from the order. Make, model and
        // year are copied only when at least one of them is set; when all three are null, they are
        // parsed from the description if one exists.
        if (AppController.getCurrentVehicle() != null) mVehicle = AppController.getCurrentVehicle();

        else if (mOrder != null) {
            mVehicle.setLicensePlate(mOrder.getVehiclePlate());
            mVehicle.setLicenseState(mOrder.getVehicleState());
            mVehicle.setVin(mOrder.getVehicleVIN());
            if (mOrder.getVehicleMake() == null && mOrder.getVehicleModel() == null && mOrder.getVehicleYear() == null) {
                if (mOrder.getVehicleDesc() != null) mVehicle.yearMakeModelFromDesc(mOrder.getVehicleDesc());
            } else {
                mVehicle.setMake(mOrder.getVehicleMake());
                mVehicle.setModel(mOrder.getVehicleModel());
                mVehicle.setYear(mOrder.getVehicleYear());
            }
        }

        firstNameEditText.setText(mCustomer.getFirstName());
        lastNameEditText.setText(mCustomer.getLastName());
        emailEditText.setText(mCustomer.getEmail());
        phoneEditText.setText(mCustomer.getPhone());
        addressEditText.setText(mCustomer.getAddress1());
        zipEditText.setText(mCustomer.getZip());
        cityEditText.setText(mCustomer.getCity());
        stateEditText.setText(mCustomer.getState());
        householdEditText.setText(mCustomer.getHousehold());

        plateEditText.setText(mVehicle.getLicensePlate());
        // The stored state initials are expanded to a full name for display. If the lookup throws,
        // the field is left as it was, and a debug line is logged only when the field is empty.
        try{
            vehicleStateEditText.setText(StateClass.GetFullStateName(CustomerSpinners.USA, mVehicle.getLicenseState()));
        }catch (Exception e){
            if(Utilities.getCleanString(vehicleStateEditText).equals("")){
                Log.d("StateSearchError", "State not found by country / initials");
            }
        }
        vinEditText.setText(mVehicle.getVin());
        makeEditText.setText(mVehicle.getMake());
        modelEditText.setText(mVehicle.getModel());
        yearEditText.setText(mVehicle.getYear());
        engineEditText.setText(mVehicle.getOption());
        mileageEditText.setText(mVehicle.getMileage());

        // Run with false, so the marks are painted for the loaded data without setting field
        // errors or showing toasts.
        checkRequired(false);

        // Records the starting field values, so the blur and state handlers start a lookup only
        // after the user actually changes something.
        old_state = Utilities.getCleanString(vehicleStateEditText);
        old_plate = Utilities.getCleanString(plateEditText).toUpperCase();
        old_vin = Utilities.getCleanString(vinEditText).toUpperCase();
        // Silent automatic lookup, with no loading panel. A vehicle with no VIN but with a plate
        // and a state is searched by plate, and one with a VIN but missing either plate or state
        // is searched by VIN. A vehicle with everything filled in, or with nothing, is not
        // searched.
        if ((mVehicle.getVin() == null || mVehicle.getVin().length() == 0)) {
            if ((mVehicle.getLicensePlate() != null && mVehicle.getLicensePlate().length() > 0) && (mVehicle.getLicenseState() != null && mVehicle.getLicenseState().length() > 0)) {
                searchCarfax(false, false);
            }
        } else {
            if ((mVehicle.getLicensePlate() == null || mVehicle.getLicensePlate().length() == 0) || (mVehicle.getLicenseState() == null || mVehicle.getLicenseState().length() == 0)) {
                if(mVehicle.getVin() != null && mVehicle.getVin().length() > 0){
                    searchCarfax(true, false);
                }
            }
        }

        // One watcher serves every field listed below, and each edit re-runs checkRequired(false).
        // The year and household fields are not registered, so editing them repaints nothing until
        // another watched field changes.
        requiredWatcher watch = new requiredWatcher();
        firstNameEditText.addTextChangedListener(watch);
        lastNameEditText.addTextChangedListener(watch);
        emailEditText.addTextChangedListener(watch);
        phoneEditText.addTextChangedListener(watch);
        addressEditText.addTextChangedListener(watch);
        zipEditText.addTextChangedListener(watch);
        cityEditText.addTextChangedListener(watch);
        stateEditText.addTextChangedListener(watch);

        vehicleStateEditText.addTextChangedListener(watch);
        plateEditText.addTextChangedListener(watch);
        vinEditText.addTextChangedListener(watch);
        mileageEditText.addTextChangedListener(watch);
        makeEditText.addTextChangedListener(watch);
        modelEditText.addTextChangedListener(watch);
        engineEditText.addTextChangedListener(watch);

        // Focusing the vehicle state field opens the state picker, and its result returns through
        // searchStateCarfax. The plate and VIN baselines are captured first, so the later
        // comparison uses what was there when the picker opened.
        vehicleStateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View pView, boolean pHasFocus) {
                if(pHasFocus){
                    selectedState = vehicleStateEditText;
                    old_plate = Utilities.getCleanString(plateEditText).toUpperCase();
                    old_vin = Utilities.getCleanString(vinEditText).toUpperCase();
                    // While the loading dialog is showing, the picker is not opened, so focus
                    // moving during a running lookup does not open a second screen.
                    if(!LoadingPanel.dialog.isShowing()){
                        AppController.past_activity = CustomerCheckInActivity.this;
                        Intent intent = new Intent(CustomerCheckInActivity.this, SearchStateActivity.class);
                        startActivity(intent);
                    }

                }
            }
        });
        // Works like the vehicle state field, but it only points selectedState at the customer
        // field. searchStateCarfax then cuts the picked value to two characters and starts no
        // lookup.
        stateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View pView, boolean pHasFocus) {
                if(pHasFocus) {
                    selectedState = stateEditText;
                    if (!LoadingPanel.dialog.isShowing()) {
                        AppController.past_activity = CustomerCheckInActivity.this;
                        Intent intent = new Intent(CustomerCheckInActivity.this, SearchStateActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        locationIDTextView.setText(String.format("Location ID %s", AppController.getCurrentUser().getSelectedStore().getLocation()));
        // When the VIN field loses focus, its text is upper-cased first. A VIN lookup with the
        // loading panel then runs only if the VIN differs from old_vin and is not empty, and
        // old_vin is updated before the search.
        vinEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    vinEditText.setText(Utilities.getCleanString(vinEditText).toUpperCase());
                    if(!getVehicleParams().getVin().toUpperCase().equals(old_vin) && Utilities.getCleanString(vinEditText).length() > 0 ){
                        old_vin = Utilities.getCleanString(vinEditText);
                        searchCarfax(true);
                    }
                }
            }
        });
        // When the plate field loses focus, its text is upper-cased and old_vin and old_state are
        // reset from the current fields. Because of that reset, only a plate that differs from
        // old_plate starts a search; for example, "abc123" becomes "ABC123" and is searched if
        // old_plate was "XYZ9". An empty state field blocks the search.
        plateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    plateEditText.setText(Utilities.getCleanString(plateEditText).toUpperCase());
                    old_vin = Utilities.getCleanString(vinEditText).toUpperCase();
                    old_state = Utilities.getCleanString(vehicleStateEditText);

                    if(validate() && !old_state.equals("")){

                        if(!getVehicleParams().getLicenseState().equals(old_state) || !getVehicleParams().getLicense().toUpperCase().equals(old_plate) | !getVehicleParams().getVin().toUpperCase().equals(old_vin)){
                            old_plate = Utilities.getCleanString(plateEditText).toUpperCase();
                            searchCarfax(false);
                        }
                    }
                }
            }
        });
        // Both run last, after the fields are filled, so the Submit label and the frozen state
        // match the loaded data.
        updateSubmitText();
        setFreeze();
    }

    /**
     * Shows how many services are done out of the total. checkServices returns how many are still
     * open, so with 5 services and 2 open the label reads "Submit (3/5)". When services are not
     * mandatory, or no inspection is selected, the label is left unchanged.
     */
    private void updateSubmitText(){
        Inspection lastInspection = cherry.android.com.cherry.AppController.getSelectedInspection();
        if(servicesMandatory && lastInspection != null){
            int servicesCount = lastInspection.getCustomer().getProcedure().getServices().size();
            int left = servicesCount - checkServices(false);
            bSubmit.setText(String.format("Submit (%d/%d)" ,left, servicesCount));
        }
    }

    private void setFreeze(){
        // Freezing tests the customer sys IDs only for null, while checkRequired also treats empty
        // IDs as absent. No current customer leaves the fields editable.
        boolean freeze = (AppController.getCurrentCustomer() != null && AppController.getCurrentCustomer().getCustomerSysID() != null && AppController.getCurrentCustomer().getMemberSysID() != null);
        Utilities.freezeEditText(freeze,  firstNameEditText);
        Utilities.freezeEditText(freeze,  lastNameEditText);
        Utilities.freezeEditText(freeze,  emailEditText);
        Utilities.freezeEditText(freeze,  phoneEditText);
        Utilities.freezeEditText(freeze,  addressEditText);
        Utilities.freezeEditText(freeze,  cityEditText);
        Utilities.freezeEditText(freeze,  stateEditText);
        Utilities.freezeEditText(freeze,  zipEditText);
        Utilities.freezeEditText(freeze, householdEditText);

        if(freeze){
            lastNameCheckImage.setVisibility(View.GONE);
            phoneCheckImage.setVisibility(View.GONE);
            addressCheckImage.setVisibility(View.GONE);
        }
        // The vehicle fields are frozen only for a non-empty vehicle sys ID. Mileage is not in
        // this list and stays editable, because every visit records a new reading.
        freeze = (AppController.getCurrentVehicle() != null && AppController.getCurrentVehicle().getVehicleSysID() != null && AppController.getCurrentVehicle().getVehicleSysID().length() > 0);
        Utilities.freezeEditText(freeze, plateEditText);
        Utilities.freezeEditText(freeze, vehicleStateEditText);
        Utilities.freezeEditText(freeze, vinEditText);
        Utilities.freezeEditText(freeze, modelEditText);
        Utilities.freezeEditText(freeze, makeEditText);
        Utilities.freezeEditText(freeze, engineEditText);
        Utilities.freezeEditText(freeze, yearEditText);
        // The clear button is hidden along with the marks, so the frozen vehicle fields cannot be
        // cleared.
        if(freeze){
            clearButton.setVisibility(View.GONE);
            plateStateCheckImage.setVisibility(View.GONE);
            expCheckImage.setVisibility(View.GONE);
            vinCheckImage.setVisibility(View.GONE);
            modelCheckImage.setVisibility(View.GONE);
            makeCheckImage.setVisibility(View.GONE);
            engineCheckImage.setVisibility(View.GONE);
            yearCheckImage.setVisibility(View.GONE);
        }
    }
    /**
     * Builds the package list from storePackages. It is called only after a successful package
     * reply, so the adapter never receives the initial null.
     */
    public void setRecyclerView() {
        AppController.functionReport();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        if (packagesRecycler != null) {
            packagesRecycler.setHasFixedSize(true);
            packagesRecycler.setLayoutManager(linearLayoutManager);
            PackageSelectAdapter adapter = new PackageSelectAdapter(storePackages, this);
            packagesRecycler.setAdapter(adapter);
        }
    }

    /**
     * Builds the services list from the selected inspection's procedure services and keeps the
     * adapter in the field, because onActivityResult forwards to it. The label is refreshed here
     * because servicesMandatory was set just before this is called.
     */
    public void setRecyclerView2() {
        AppController.functionReport();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        if (servicesList != null) {
            servicesList.setHasFixedSize(true);
            servicesList.setLayoutManager(linearLayoutManager);
            adapter = new ProcedureServicesAdapter(cherry.android.com.cherry.AppController.getSelectedInspection().getCustomer().getProcedure().getServices(),this);
            servicesList.setAdapter(adapter);
            updateSubmitText();
        }
    }

    @Override
    public void onNetworkFinish(Utilities.RequestType pRequestType, Utilities.ApiCalled pApiCalled, String pResult, int pCode, Integer pInt) {
        AppController.functionReport();
        if(pCode == 200) {
            switch (pApiCalled){
                case GET_PROCEDURE_SERVICES:
                    // A new inspection with no stored service results loads the procedure's
                    // services fresh. Otherwise only missing services are merged in, and the
                    // customer's name, country, state and id are copied from the inspection's
                    // vehicle, when it has one, together with its plate state, expiry and mileage.
                    if(cherry.android.com.cherry.AppController.getSelectedInspection().isNewInspection() && cherry.android.com.cherry.AppController.getSelectedInspection().inspections_services.size() == 0){
                        Log.d("Inspection","Is new");
                        cherry.android.com.cherry.AppController.getSelectedInspection().getCustomer().getProcedure().loadServicesFromString(pResult, this);
                    }else{
                        Log.d("Inspection","Not new");
                        cherry.android.com.cherry.AppController.getSelectedInspection().getCustomer().getProcedure().addMissingServices(pResult, this);
                        if(cherry.android.com.cherry.AppController.getSelectedInspection().getVehicle() != null){
                            cherry.android.com.cherry.AppController.getSelectedInspection().getCustomer().setFullName(cherry.android.com.cherry.AppController.getSelectedInspection().getVehicle().name );
                            cherry.android.com.cherry.AppController.getSelectedInspection().getCustomer().setCountry(cherry.android.com.cherry.AppController.getSelectedInspection().getVehicle().country);
                            cherry.android.com.cherry.AppController.getSelectedInspection().getCustomer().setState(cherry.android.com.cherry.AppController.getSelectedInspection().getVehicle().state);
                            cherry.android.com.cherry.AppController.getSelectedInspection().getCustomer().setId(Integer.toString(cherry.android.com.cherry.AppController.getSelectedInspection().getVehicle().user_id));
                            cherry.android.com.cherry.AppController.getSelectedInspection().getVehicle().setLicenseState(cherry.android.com.cherry.AppController.getSelectedInspection().getVehicle().license_plate_state);
                            cherry.android.com.cherry.AppController.getSelectedInspection().getVehicle().setLicenseStateExpiration(cherry.android.com.cherry.AppController.getSelectedInspection().getVehicle().license_expiration_date);
                            cherry.android.com.cherry.AppController.getSelectedInspection().getVehicle().setMileage(cherry.android.com.cherry.AppController.getSelectedInspection().mileage);
                            Log.d("InspectionId", "" + cherry.android.com.cherry.AppController.getSelectedInspection().getId());
                            Log.d("customerId", "" + cherry.android.com.cherry.AppController.getSelectedInspection().getCustomer().getId());
                        }
                        if(cherry.android.com.cherry.AppController.getSelectedInspection().getCustomer() != null && cherry.android.com.cherry.AppController.getSelectedInspection().getCustomer().getFullName() != null){
                            if(cherry.android.com.cherry.AppController.getSelectedInspection().getCustomer().getFullName().trim().equals("")){
                            }
                        }
                    }
                    // optBoolean treats a missing key as false, and a reply that is not valid JSON
                    // also leaves services optional.
                    try {
                        JSONObject json = new JSONObject(pResult);
                        servicesMandatory = json.optBoolean("completion_required");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        servicesMandatory = false;
                    }

                    // The panel is hidden before the list is built, so a failure while building
                    // the list does not leave it showing.
                    LoadingPanel.HideLoad();
                    setRecyclerView2();
                    break;
                case SaveAndUpdateCustomer:
                    // The saved customer's id and last vehicle are copied into the inspection
                    // before it is saved, so the inspection refers to the server's records. The
                    // request type only chooses the wording of the toast.
                    UpdateCustomerInformationAfterSave(pResult);
                    if(pRequestType == Utilities.RequestType.Update){
                        Utilities.showToast(this,"Customer / Vehicle updated");
                    }else{
                        Utilities.showToast(this,"Customer / Vehicle created");
                    }
                    Inspection.saveInspection(this, pInt);

                    break;
                case SaveAndUpdateInspection:
                    LoadingPanel.HideLoad();

                    // A pre-draft save only takes the id the server returns, so later saves update
                    // the same record. It shows no toast and keeps the screen open.
                    if(cherry.android.com.cherry.AppController.getSelectedInspection().pre_draft == 1){
                        try {
                            JSONObject json = new JSONObject(pResult);
                            if (json.has("id")){
                                cherry.android.com.cherry.AppController.getSelectedInspection().setId(json.getString("id"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else {
                        Utilities.showToast(this, "Successfully Submitted");

                        // After a real submit, the local objects are published, so the next screen
                        // sees exactly what was sent.
                        AppController.setCurrentOrder(mOrder);
                        AppController.setCurrentCustomer(mCustomer);
                        AppController.setCurrentVehicle(mVehicle);

                        // A draft closes the screen; if the request was a Create, the inspection
                        // is also removed from the list at the selected index. A non-draft opens
                        // the service request screen and then closes this one.
                        if(cherry.android.com.cherry.AppController.getSelectedInspection().draft == 1) {
                            if (pRequestType == Utilities.RequestType.Create) {
                                AppController.getInspections().remove(AppController.getSelectedInspectionIndex());
                            }
                            finish();
                        }else{
                            startServicesRequest();
                            finish();
                        }
                    }
                    break;
                default:
                    break;
            }
        }else if (pCode == 404 && pApiCalled.equals(Utilities.ApiCalled.SaveAndUpdateCustomer)) {
            Inspection.saveInspection(this, pInt);
        } else{
            Utilities.showToastLong(this, "An unexpected error has occurred with code : " + Integer.toString(pCode) + ",please try again or contact support.");
            LoadingPanel.HideLoad();
        }
    }
    /**
     * Reads the customer id and last vehicle from the save reply into the selected inspection.
     * Malformed JSON is caught and logged, which leaves data null and the inspection unchanged.
     */
    public void UpdateCustomerInformationAfterSave(String pResult) {
        Gson gson = new Gson();
        CustomerGsonAux data = null;
        try {
            data = gson.fromJson(pResult, CustomerGsonAux.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (data != null) {
            cherry.android.com.cherry.AppController.getSelectedInspection().getCustomer().setId(data.id);
            cherry.android.com.cherry.AppController.getSelectedInspection().setVehicle(data.get_last_vehicle());
        }
    }

    /**
     * Form used by user actions: it always shows the loading panel with a message that matches the
     * kind of search.
     */
    public void searchCarfax(boolean pVin){
        searchCarfax(pVin, true);
    }

    /**
     * The vehicle parameters are read from the fields at call time. With showWarning false, no
     * panel is shown, but the reply and error handlers call HideLoad anyway.
     */
    public void searchCarfax(boolean pVin, boolean showWarning) {

        if(showWarning) {
            if (!pVin) {
                LoadingPanel.Show(this, "Searching for vehicle with matching license and state...");
            } else {
                LoadingPanel.Show(this, "Searching for vehicle with matching vin...");
            }
        }
        Customer.getVehicleCarfax(this, getVehicleParams(), pVin);
    }

    /**
     * Copies make, model, year, engine, VIN and state from a found-vehicle reply in that order. If
     * a key is missing, getString throws at that point, so the fields before it are already set,
     * the ones after it are not, and the baselines keep their old values.
     */
    public void fillFieldsFromCarfaxResponse(String pResponse) {
        try {
            JSONObject obj = new JSONObject(pResponse);
            makeEditText.setText(obj.getString("MakeName"));
            modelEditText.setText(obj.getString("ModelName"));
            yearEditText.setText(obj.getString("Year"));
            engineEditText.setText(obj.getString("EngineDescription"));
            vinEditText.setText(obj.getString(Constants.VIN));
            vehicleStateEditText.setText(obj.getString("state"));

            // The baselines are reset to the filled values, so the focus handlers do not start the
            // same lookup again.
            old_state = Utilities.getCleanString(vehicleStateEditText);
            old_plate = Utilities.getCleanString(plateEditText).toUpperCase();
            old_vin = Utilities.getCleanString(vinEditText).toUpperCase();
        } catch (JSONException e) {
            Log.d("ErrorTryParseReponse", e.getMessage(), e);
        }

    }

    /**
     * Last searched values. The state is compared as the full field text, while the plate and VIN
     * are kept upper-cased to match the fields' upper-cased text.
     */
    private String old_state = "";
    private String old_plate = "";
    private String old_vin = "";
    @Override
    public void searchStateCarfax(String pstate) {
        if(selectedState == vehicleStateEditText){
            if(!getVehicleParams().getLicenseState().equals(old_state)) {
                old_state = pstate;
                searchCarfax(false);
            }
        }else{
            selectedState.setText(selectedState.getText().toString().substring(0,2));
            checkRequired(false);
        }
    }


    @Override
    public void on_NetworkFinish(Utilities.RequestType pRequestType, Utilities.ApiCalled pApiCalled, String pResponse) {
        LoadingPanel.HideLoad();
        switch (pApiCalled) {
            case GetCarfaxLicense_Details:
            case GetCarfaxVin_Details:
                if (pResponse.equals("[]")||pResponse.contains("\"errors\":")) {
                    Utilities.showToast(this, "Vehicle data not found");
                } else {
                    Utilities.showToast(this, "Vehicle data found");
                    fillFieldsFromCarfaxResponse(pResponse);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetworkError(Utilities.ApiCalled pApiCalled, ResultError pResultError) {
        LoadingPanel.HideLoad();
        Log.d("SearchErrorCode", Integer.toString(pResultError.code));
        Log.d("SearchError", pResultError.message);
        String errorMessage = "";
        switch (pResultError.code) {
            case 404:
                errorMessage = "Not found";
                break;
            case 401:
                Utilities.showToast(this, "Unauthorized user");
                return;
            case 403:
                Utilities.showToast(this, "Unauthorized user");
                return;
            case 500:
                errorMessage = "";
                Utilities.showToast(this, "Request error -" + pResultError.message);
                break;
            default:
                errorMessage = "request error";
        }

        switch (pApiCalled) {
            case GetCarfaxLicense_Details:
            case GetCarfaxVin_Details:
                Utilities.showToast(this, "Vehicle " + errorMessage);
                break;
            default:
                break;
        }
    }

    /**
     * Called by the services adapter when a service is completed, so the Submit progress count
     * stays current.
     */
    public void onCompletedItem(){
        updateSubmitText();
    }

    public void tiresOpened(){
        // Pushes the fields into the shared customer, vehicle and inspection before the tires
        // modal opens, so the modal works with current data.
        saveData(); //Save data if tires modal is open
    }

    /**
     * Form for groups in which every field is required.
     */
    private boolean setStandardRequiredData(List<EditText> pEditTextList, ImageView pImage, boolean pShowError, String pErrorMessage){
        return setStandardRequiredData(pEditTextList, false, pImage, pShowError, pErrorMessage);
    }
    /**
     * Counts down from the number of fields, or from 1 when any one field is enough, and passes
     * when the counter reaches zero or below. For example, with four address fields and three
     * filled, the counter ends at 1 and the group fails. With phone and email both filled under
     * the any-one rule, it ends at -1 and passes. Errors go only on the empty fields, and only
     * when requested.
     */
    private boolean setStandardRequiredData(List<EditText> pEditTextList,boolean pAnyIsNeeded, ImageView pImage, boolean pShowError, String pErrorMessage){
        int counter = pEditTextList.size();
        if(pAnyIsNeeded)
            counter = 1;

        for(EditText item : pEditTextList) {
            if(Utilities.getCleanString(item).length() != 0){
                counter = counter - 1;
            }
        }

        if(counter > 0 && pShowError){
            for(EditText item : pEditTextList) {
                if (Utilities.getCleanString(item).length() == 0) {
                    item.setError(pErrorMessage);
                }
            }
        }

        if(counter <= 0){
            pImage.setBackgroundResource(R.drawable.grey_bordered_green);
            pImage.setImageResource(R.drawable.check_mark);
            return true;
        }else{
            pImage.setBackgroundResource(R.drawable.grey_bordered_red);
            pImage.setImageResource(R.drawable.x_mark);
            return false;
        }
    }

    /**
     * Returns whether the order may be submitted and repaints every mark as a side effect. valid2
     * collects the overall result, while send is reused within each block to mean that some
     * required field is missing, which decides whether that block's toast is shown.
     */
    private boolean checkRequired(boolean pShowError){
        boolean valid2 = true;
        // Customer fields are checked when there is no current customer or either sys ID is null
        // or empty. Existing customers skip this block.
        boolean send = (AppController.getCurrentCustomer() == null || AppController.getCurrentCustomer().getCustomerSysID() == null || AppController.getCurrentCustomer().getCustomerSysID().length() == 0 || AppController.getCurrentCustomer().getMemberSysID() == null || AppController.getCurrentCustomer().getMemberSysID().length() == 0);
        if(send) {
            // First name is not required here; saveData puts a single space in it when it is left
            // blank.
            boolean valid = setStandardRequiredData(Arrays.asList(lastNameEditText), lastNameCheckImage, pShowError, "Last Name required");

            if(!valid){ valid2 = false;}
            send = !valid;

            valid = setStandardRequiredData(Arrays.asList(addressEditText, cityEditText, stateEditText, zipEditText), addressCheckImage, pShowError, "Full Address required");
            if(!valid){ valid2 = false;}
            send = send ||  !valid;

            // Passing true means that either phone or email is enough.
            valid = setStandardRequiredData(Arrays.asList(phoneEditText, emailEditText), true, phoneCheckImage, pShowError, "Phone Number or Email Address required");
            if(!valid){ valid2 = false;}
            send = send ||  !valid;

            if(send && pShowError) {
                Toast.makeText(this, "You must fill in all required customer fields to submit the order.", Toast.LENGTH_LONG).show();
            }
        }

        // The vehicle fields are checked only when there is no current vehicle or its sys ID is
        // null or empty, the same rule under which setFreeze leaves them editable.
        send = (AppController.getCurrentVehicle() == null || AppController.getCurrentVehicle().getVehicleSysID() == null || AppController.getCurrentVehicle().getVehicleSysID().length() == 0);
        if(send) {
            boolean valid = setStandardRequiredData(Arrays.asList(vinEditText), vinCheckImage, pShowError, "Vehicle VIN required");
            if(!valid){ valid2 = false;}
            send = !valid;

            // Repeats the VIN check with the same outcome. When errors are shown, the message set
            // here replaces the one set by the call just above.
            if(Utilities.getCleanString(vinEditText).length() > 0){
                vinCheckImage.setBackgroundResource(R.drawable.grey_bordered_green);
                vinCheckImage.setImageResource(R.drawable.check_mark);
            }else{
                vinCheckImage.setBackgroundResource(R.drawable.grey_bordered_red);
                vinCheckImage.setImageResource(R.drawable.x_mark);
                if(pShowError)
                    vinEditText.setError("Valid Vehicle VIN required");
                valid2 = false;
                send = true;
            }

            valid = setStandardRequiredData(Arrays.asList(makeEditText), makeCheckImage, pShowError, "Vehicle Make required");
            if(!valid){ valid2 = false;}
            send = send || !valid;

            valid = setStandardRequiredData(Arrays.asList(modelEditText), modelCheckImage, pShowError, "Vehicle Model required");
            if(!valid){ valid2 = false;}
            send = send || !valid;

            valid = setStandardRequiredData(Arrays.asList(yearEditText), yearCheckImage, pShowError, "Year required");
            if(!valid){ valid2 = false;}
            send = send || !valid;

            if(send && pShowError) {
                Toast.makeText(this, "You must fill in all required vehicle fields to submit the order.", Toast.LENGTH_LONG).show();
            }
        }

        // Reads the packages from the shared current order, which setViews always sets, so the
        // getter has an object to work on. At least one selected package is required.
        send = (AppController.getCurrentOrder().getPackages().size() == 0);
        if(send) {
            if(pShowError)
                Toast.makeText(this, "You must select at least one package to submit the order.", Toast.LENGTH_LONG).show();
            valid2 = false;
        }


        if(servicesMandatory) {
            // Without a selected inspection there are no services to count, so the result so far
            // is returned.
            if(cherry.android.com.cherry.AppController.getSelectedInspection() == null){
                return valid2;
            }
            int servicesLeft = checkServices(pShowError);
            if (servicesLeft > 0){
                valid2 = false;
            }
        }

        return valid2;
    }

    /**
     * Counts the services that are still open, meaning those whose item type is null, and can show
     * a dialog listing them. Callers must have a selected inspection, because it is read without a
     * null check.
     */
    private int checkServices(boolean showAlert) {
        int servicesLeft = cherry.android.com.cherry.AppController.getSelectedInspection().getCustomer().getProcedure().getServices().size();
        List<String> servicesToDo = new ArrayList<String>();
        for (Service service : cherry.android.com.cherry.AppController.getSelectedInspection().getCustomer().getProcedure().getServices()) {
            if (service.getItemType() == null) {
                servicesToDo.add(service.getName());
            } else {
                servicesLeft = servicesLeft - 1;
            }
        }
        if (servicesLeft > 0 && showAlert) {
            String errorMessage = "Services ";
            // With one open service, "Services " becomes "Service " before the name, which gives,
            // for example, "Service Oil needs to be completed".
            if (servicesLeft == 1) {
                errorMessage = errorMessage.replaceAll("s $", " ") + servicesToDo.get(0) + " needs to be completed";
            } else {
                // servicesToDo holds exactly servicesLeft names, so index servicesLeft - 1 is its
                // last name, and only that one gets "and ". For example, Oil, Brakes and Tires
                // produce "Services Oil, Brakes, and Tires need to be completed".
                for (String serviceName : servicesToDo) {
                    if (servicesToDo.get(servicesLeft - 1).equals(serviceName))
                        errorMessage = errorMessage + "and " + serviceName + " ";
                    else
                        errorMessage = errorMessage + serviceName + ", ";
                }
                errorMessage = errorMessage + "need to be completed";
            }


            AlertDialog.Builder myAlertBuilder =
                    new AlertDialog.Builder(this);

            myAlertBuilder.setTitle("Mandatory Services Missing");
            myAlertBuilder.setMessage(errorMessage);

            myAlertBuilder.setPositiveButton(android.R.string.ok, null);
            myAlertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            myAlertBuilder.show();
        }
        return servicesLeft;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bSubmit:
                // Checks the fields with errors and toasts shown, then copies them into the shared
                // objects before the order request reads them.
                if(checkRequired(true)) {
                    saveData();
                    // The order sent is AppController's current order, the same object as mOrder.
                    NetworkHelper.createOrder(this, AppController.getCurrentOrder(), new CreateOrderDelegate());
                }
                break;
            case R.id.clearButton:
                // Clears only the vehicle fields. Each change fires the watcher, so the marks turn
                // red again at once.
                plateEditText.setText("");
                vehicleStateEditText.setText("");
                vinEditText.setText("");
                makeEditText.setText("");
                modelEditText.setText("");
                yearEditText.setText("");
                engineEditText.setText("");
                mileageEditText.setText("");
                break;
            case R.id.packagesHeaderLayout:
                if (packagesLayout.getVisibility() == View.VISIBLE) {
                    packagesLayout.setVisibility(View.GONE);
                    packagesTextView.setText(getResources().getText(R.string.textClosed));
                } else {
                    packagesLayout.setVisibility(View.VISIBLE);
                    packagesTextView.setText(getResources().getText(R.string.textOpen));
                    // Re-checks when the section opens, so the package mark reflects packages
                    // picked since the last edit.
                    checkRequired(false);
                }
                break;
            case R.id.personalHeaderLayout:
                if (personalLayout.getVisibility() == View.VISIBLE) {
                    personalLayout.setVisibility(View.GONE);
                    personalTextView.setText(getResources().getText(R.string.textClosed));
                } else {
                    personalLayout.setVisibility(View.VISIBLE);
                    personalTextView.setText(getResources().getText(R.string.textOpen));
                }
                break;
            case R.id.saveButton:
                // The fields are saved into the shared objects first, so the customer save sends
                // what is on screen.
                saveData();
                Customer.SaveCustomer(this, 1);
                break;
            case R.id.vehicleHeaderLayout:
                if (vehiclesLayout.getVisibility() == View.VISIBLE) {
                    vehiclesLayout.setVisibility(View.GONE);
                    vehiclesTextView.setText(getResources().getText(R.string.textClosed));
                } else {
                    vehiclesLayout.setVisibility(View.VISIBLE);
                    vehiclesTextView.setText(getResources().getText(R.string.textOpen));
                }
                break;
            case R.id.vinScan:
                // Request code 1 marks a VIN scan in onActivityResult.
                Intent inn = new Intent(this, ScanningActivity.class);
                startActivityForResult(inn, 1);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("ScanDebug","onActivityResult");
        // Handles the VIN scan. The scanned text is upper-cased and searched for 17-character runs
        // in the VIN alphabet, which leaves out I, O and Q; the last run found wins. If there is
        // no run, the whole scanned text is kept, and it is still used if it is not empty.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String plate = data.getStringExtra("key").toUpperCase();
                Log.e("ScanDebug","onActivityResult barcode=" + plate);
                Pattern pattern = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");

                Matcher matcher = pattern.matcher(plate);

                while (matcher.find()) {
                    plate = matcher.group();
                }
                if(plate.length() > 0) {
                    vinEditText.setText(plate);
                    LoadingPanel.Show(this, "Searching for vin...");
                    searchCarfax(true);
                }
            }
        }else{
            // Every other request code needs RESULT_OK.
            if (resultCode != RESULT_OK)return;
            // Results of the tires modal's requests go straight to it. Other results are routed by
            // the REQUEST_TYPE extra, which defaults to LIBRARY_REQUEST, and by the current
            // mediaType.
            if(requestCode == TiresModal.PHOTO_REQUEST || requestCode == TiresModal.GALLERY_REQUEST){ //For open tires
                adapter.tiresModal.onActivityResult(requestCode, resultCode, data);
                return;
            }
            if(data != null) {
                int request_code = data.getIntExtra(ProcedureServicesAdapter.REQUEST_TYPE, ProcedureServicesAdapter.LIBRARY_REQUEST);
                // mediaType decides whether the general services list, the brakes modal or the
                // tires modal gets the result, using the request code carried in the extras.
                if (mediaType == ServiceType.GENERAL) {
                    adapter.onActivityResult(request_code, resultCode, data);
                } else if (mediaType == ServiceType.BRAKES) {
                    adapter.brakesModal.onActivityResult(request_code, resultCode, data);
                } else if (mediaType == ServiceType.TIRES) {
                    adapter.tiresModal.onActivityResult(request_code, resultCode, data);
                }
            }
        }
    }


    /**
     * Copies every field into mCustomer, mVehicle and mOrder, publishes the customer and vehicle,
     * and merges them into the selected inspection. It is called before submit, before the
     * customer save, before the tires modal opens and from getVehicle.
     */
    private void saveData(){
        // A blank first name is stored as a single space, so the customer never has an empty first
        // name.
        if(Utilities.getCleanString(firstNameEditText).length() > 0){
            mCustomer.setFirstName(Utilities.getCleanString(firstNameEditText));
        }else{
            mCustomer.setFirstName(" ");
        }
        mCustomer.setLastName(Utilities.getCleanString(lastNameEditText));
        mCustomer.setEmail(Utilities.getCleanString(emailEditText));
        mCustomer.setPhone(Utilities.getCleanString(phoneEditText));

        mCustomer.setAddress1(Utilities.getCleanString(addressEditText));
        mCustomer.setZip(Utilities.getCleanString(zipEditText));
        mCustomer.setCity(Utilities.getCleanString(cityEditText));
        mCustomer.setState(Utilities.getCleanString(stateEditText));

        AppController.setCurrentCustomer(mCustomer);
        if(cherry.android.com.cherry.AppController.getSelectedInspection() != null){
            mCustomer.setCherryCustomer(cherry.android.com.cherry.AppController.getSelectedInspection().getCustomer());
            cherry.android.com.cherry.AppController.getSelectedInspection().setCustomer(mCustomer.getCherryCustomer());
        }

        mVehicle.setLicensePlate(Utilities.getCleanString(plateEditText));
        // The plate state keeps its first two characters, so a full name shown in the field is
        // stored as two characters. A field with fewer than two characters leaves the previous
        // state in place.
        if(Utilities.getCleanString(vehicleStateEditText).length() >= 2) {
            mVehicle.setLicenseState(Utilities.getCleanString(vehicleStateEditText).substring(0, 2));
        }
        mVehicle.setVin(Utilities.getCleanString(vinEditText));
        mVehicle.setMake(Utilities.getCleanString(makeEditText));
        mVehicle.setModel(Utilities.getCleanString(modelEditText));
        mVehicle.setYear(Utilities.getCleanString(yearEditText));
        mVehicle.setOption(Utilities.getCleanString(engineEditText));
        mVehicle.setMileage(Utilities.getCleanString(mileageEditText));

        AppController.setCurrentVehicle(mVehicle);
        if(cherry.android.com.cherry.AppController.getSelectedInspection() != null){
            mVehicle.setCherryVehicle(cherry.android.com.cherry.AppController.getSelectedInspection().getVehicle());
            cherry.android.com.cherry.AppController.getSelectedInspection().setVehicle(mVehicle.getCherryVehicle());
        }

        mOrder.setVehicleVIN(mVehicle.getVin());
        // String.format prints a null part as "null". A 2015 Civic by Honda gives "2015 Honda
        // Civic".
        mOrder.setVehicleDesc(String.format("%s %s %s", mVehicle.getYear(), mVehicle.getMake(), mVehicle.getModel()));
        mOrder.setVehiclePlate(mVehicle.getLicensePlate());
        mOrder.setVehicleState(mVehicle.getLicenseState());
        mOrder.setCustomerName(mCustomer.getDisplayName());
        mOrder.setOrderComment(Utilities.getCleanString(commentsEditText));
        mOrder.setMileageIn(Utilities.getCleanString(mileageEditText));
    }

    @Override
    public void startMediaSelect(ServiceType pType, InspectionButtonImage pButton){
        if(cherry.android.com.cherry.AppController.getSelectedInspection().isNewInspection()) {
            Inspection.saveInspection(this, 0, 1);
        }

        if(mediaPosition >= 0){
            cherry.android.com.cherry.AppController.getSelectedInspection().getCustomer().getProcedure().getServices().get(mediaPosition).camera_button = pButton;
        }

        Intent intent = new Intent(this, MediaSelectActivity.class);
        startActivityForResult(intent, ProcedureServicesAdapter.MEDIA_REQUEST);
    }


    public void startServicesRequest() {
        // The customer and vehicle are published again before opening the next screen, so it reads
        // the latest local objects.
        AppController.setCurrentCustomer(mCustomer);
        AppController.setCurrentVehicle(mVehicle);
        Intent in = new Intent(this, ServiceRequestActivity.class);
        startActivity(in);
    }

    @Override
    public Vehicle getVehicle() {
        // Saves the fields first, so the returned vehicle reflects what is on screen right now.
        saveData();
        return mVehicle.toCherryVehicle();
    }

    @Override
    public boolean validate() {
        // Always passes, so in the plate blur handler only an empty state field can stop the
        // search.
        return true;
    }


    /**
     * Builds a fresh search object on each call. VIN and plate are trimmed, and the state is used
     * as its full field text.
     */
    public Vehicle getVehicleParams(){
        Vehicle params = new Vehicle();
        params.setVin(Utilities.getCleanString(vinEditText).trim());
        params.setLicense(Utilities.getCleanString(plateEditText).trim());
        params.setLicenseState(Utilities.getCleanString(vehicleStateEditText));
        return params;
    }

    private class PackageListDelegate implements NetworkDelegate.AsyncResponse {

        @Override
        public void processFinish(String result) {
            if (result != null) {
                try {
                    JSONObject j = new JSONObject(result);
                    JSONObject respose = j.optJSONObject("response");
                    if (respose != null) {
                        // Only a success status loads packages. Any other reply leaves
                        // storePackages null and the list empty, showing its message if any.
                        if (respose.has("status") && respose.optString("status").equalsIgnoreCase("success")) {
                            storePackages = Json.toListOfJavaClass(TCSPackage.class, respose.getJSONArray("packages").toString(), new TypeToken<List<TCSPackage>>(){}.getType());
                            setRecyclerView();
                        } else if (respose.has("message")) {
                            Utilities.showToastLong(CustomerCheckInActivity.this, respose.optString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the create-order reply. An error status shows a dialog. The customer part is applied
     * first, and it must leave a non-empty customer sys ID, otherwise a CreateCustomer failure is
     * reported. Next come the vehicle and its internal id, and last the order, whose success leads
     * to an order details request.
     */
    private class CreateOrderDelegate implements NetworkDelegate.AsyncResponse {

        @Override
        public void processFinish(String result) {
            if (result != null) {

                try {
                    JSONObject jsonObject = new JSONObject(result);


                    if (jsonObject.has("response")) {
                        JSONObject response = jsonObject.getJSONObject("response");
                        // getString throws if "status" is missing, and the outer catch then
                        // reports this as a failed or non-JSON reply.
                        if (response.getString("status").equals("error")) {
                            failure(response.getString("message"));
                            return;
                        }
                    }
                    if (jsonObject.has("customer")) {
                        processCustomer(jsonObject.getJSONObject("customer"));
                    }

                    if(AppController.getCurrentCustomer().getCustomerSysID() != null && AppController.getCurrentCustomer().getCustomerSysID().length() > 0) {
                        if (jsonObject.has("vehicle")) {
                            processVehicle(jsonObject.getJSONObject("vehicle"));
                        }

                        // The vehicle id linking and the order handling run only when the current
                        // vehicle has a sys ID. Otherwise the method returns without any dialog.
                        if(AppController.getCurrentVehicle().getVehicleSysID() != null && AppController.getCurrentVehicle().getVehicleSysID().length() > 0){

                            // The vehicle list is read from "customer", so a reply without a
                            // customer object ends up in the catch with the non-JSON message.
                            JSONObject customer = jsonObject.getJSONObject("customer");

                            if (customer.has("user") && customer.getJSONObject("user").has("vehicles")) {

                                JSONArray vehicles = customer.getJSONObject("user").getJSONArray("vehicles");
                                for (int q = 0; q < vehicles.length(); q++) {
                                    JSONObject vehicle = vehicles.getJSONObject(q);
                                    // Matches on tcs_vehicle_id as a string, then stores that
                                    // vehicle's internal id. The search stops at the first match.
                                    if (cherry.android.com.cherry.AppController.getSelectedInspection() != null && vehicle.getString("tcs_vehicle_id").equals(AppController.getCurrentVehicle().getVehicleSysID())) {
                                        cherry.android.com.cherry.AppController.getSelectedInspection().getVehicle().setVehicleId(vehicle.getInt("id"));
                                        break;
                                    }
                                }
                            }else if(customer.has("vehicles")){
                                JSONArray vehicles = customer.getJSONArray("vehicles");
                                for (int q = 0; q < vehicles.length(); q++) {
                                    JSONObject vehicle = vehicles.getJSONObject(q);
                                    if (cherry.android.com.cherry.AppController.getSelectedInspection() != null && vehicle.getString("tcs_vehicle_id").equals(AppController.getCurrentVehicle().getVehicleSysID())) {
                                        cherry.android.com.cherry.AppController.getSelectedInspection().getVehicle().setVehicleId(vehicle.getInt("id"));
                                        break;
                                    }
                                }
                            }

                            // A reply without an "order" key ends here without a message.
                            if (jsonObject.has("order")) {
                                if (processOrder(jsonObject.getJSONObject("order"))) {

                                    NetworkHelper.orderDetails(CustomerCheckInActivity.this, AppController.getCurrentOrder().getOrderID(), new OrderDetailsDelegate());
                                } else {
                                    failure("Server call to CreateOrder failed for Location ID " + AppController.getCurrentUser().getSelectedStore().getLocation());
                                }
                            }
                        }

                    }else{
                        failure("Server call to CreateCustomer in CreateOrder failed for Location ID " + AppController.getCurrentUser().getSelectedStore().getLocation());
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                    failure("Server call to CreateOrder failed or responded with non-JSON data for Location ID " + AppController.getCurrentUser().getSelectedStore().getLocation());
                }
            } else {
                failure("Server call to CreateOrder failed for Location ID " + AppController.getCurrentUser().getSelectedStore().getLocation());
            }
        }
        /**
         * Dismissing this dialog leaves the screen open, so the user can correct the data and
         * submit again.
         */
        private void failure(String error) {

            AlertDialog.Builder myAlertBuilder =
                    new AlertDialog.Builder(CustomerCheckInActivity.this);

            myAlertBuilder.setTitle("Network Error");
            myAlertBuilder.setMessage(error);

            myAlertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            myAlertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            myAlertBuilder.show();
        }

        private void processCustomer(JSONObject customer) throws JSONException {

            // Each sys ID present is written both to the order's customer and to the current
            // customer, because the caller checks the current customer's sys ID.
            if (customer.has("tcs_customer_sys_id")) {
                AppController.getCurrentOrder().getCustomer().setCustomerSysID(customer.getString("tcs_customer_sys_id"));
                AppController.getCurrentCustomer().setCustomerSysID(customer.getString("tcs_customer_sys_id"));
            }
            if (customer.has("tcs_member_sys_id")) {
                AppController.getCurrentOrder().getCustomer().setMemberSysID(customer.getString("tcs_member_sys_id"));
                AppController.getCurrentCustomer().setMemberSysID(customer.getString("tcs_member_sys_id"));
            }
            // "id" is required; if it is missing, getString throws, and the caller reports a
            // failed call.
            mOrder.getCustomer().getCherryCustomer().setId(customer.getString("id"));
            if(cherry.android.com.cherry.AppController.getSelectedInspection() != null) {
                cherry.android.com.cherry.AppController.getSelectedInspection().getCustomer().setId(customer.getString("id"));
            }

            // Re-freezes the fields, so a customer that now has both sys IDs can no longer be
            // edited.
            setFreeze();
        }

        private void processVehicle(JSONObject vehicle) throws JSONException {

            // The sys ID is written only to the order's vehicle, while the caller then checks the
            // current vehicle's sys ID, so that check passes only if the current vehicle carries
            // it too.
            if (vehicle.has("tcs_vehicle_id")) {
                AppController.getCurrentOrder().getVehicle().setVehicleSysID(vehicle.getString("tcs_vehicle_id"));
            }
            setFreeze();
            // getInt throws if "id" is missing, which leaves the inspection's vehicle id unset.
            mOrder.getVehicle().getCherryVehicle().setVehicleId(vehicle.getInt("id"));

            if(cherry.android.com.cherry.AppController.getSelectedInspection() != null) {
                cherry.android.com.cherry.AppController.getSelectedInspection().getVehicle().setVehicleId(vehicle.getInt("id"));
            }
        }

        private boolean processOrder(JSONObject order) throws JSONException {
            // Returns true only when a "response" object exists and its status is success; the
            // order id is then taken from it.
            if (order.has("response")) {
                JSONObject response = order.getJSONObject("response");
                if (checkResponse(response)) {
                    if (response.has("orderID")) {
                        AppController.getCurrentOrder().setOrderID(response.getString("orderID"));
                    }

                } else {
                    return false;
                }

                // When the reply carries the order's inspections, they replace the whole shared
                // inspection list.
                if(order.has("order") && order.getJSONObject("order").has("inspections") ){
                    Type listType = new TypeToken<List<Inspection>>(){}.getType();
                    Gson gson = new Gson();
                    AppController.setInspections(gson.fromJson(order.getJSONObject("order").getJSONArray("inspections").toString(), listType));
                }
            } else {

                return false;
            }

            return true;
        }

        private boolean checkResponse(JSONObject response) throws JSONException {
            // Requires exactly "success", while the other delegates compare the status ignoring
            // case.
            return response.has("status") && response.getString("status").equals("success");
        }
    }

    private class OrderDetailsDelegate implements NetworkDelegate.AsyncResponse {

        @Override
        public void processFinish(String result) {
            if (result != null) {

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject response = jsonObject.optJSONObject("response");

                    if (response != null) {
                        // Non-success replies and parse errors are reported, and the screen stays
                        // open.
                        if (response.has("status") && response.optString("status").equalsIgnoreCase("success")) {

                            TCSOrder order = Json.toJavaClass(TCSOrder.class, response.getJSONObject("order").toString());
                            JSONObject no_parse = response.getJSONObject("order");
                            // When the order object has "vin", the same JSON is also parsed as
                            // EpicoreInfo and attached to the order.
                            if (no_parse.has("vin")) {
                                order.setEpicoreInfo(Json.toJavaClass(EpicoreInfo.class, no_parse.toString()));
                            }
                            AppController.setCurrentOrder(order);
                            startServicesRequest();
                            // CLOSE_RESULT is set before closing so the caller can tell the
                            // order went through.
                            setResult(ProcedureServicesAdapter.CLOSE_RESULT);
                            finish();
                            return;
                        } else if (response.has("message")) {
                            Utilities.showToastLong(CustomerCheckInActivity.this, response.optString("message"));
                            return;
                        }
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
            // Reached for a null reply, a missing response object, a status other than success
            // with no message, or a parse error.
            Utilities.showToastLong(CustomerCheckInActivity.this, "Server call to OrderDetails failed for Location ID " + AppController.getCurrentUser().getSelectedStore().getLocation());
        }
    }

    private class TechListDelegate implements NetworkDelegate.AsyncResponse {

        @Override
        public void processFinish(String result) {
            try {
                if (result != null) {
                    JSONObject response = new JSONObject(result).optJSONObject("response");
                    if (response != null) {
                        if (response.has("status") && response.optString("status").equalsIgnoreCase("success")) {
                            List<TCSTechnician> techList = Json.toListOfJavaClass(TCSTechnician.class, response.getJSONArray("technicians").toString(), new TypeToken<List<TCSTechnician>>(){}.getType());

                            // An empty list shows the failure dialog instead of the selection dialog.
                            if(techList.size() <= 0){
                                failure("No technicians found for locationID "+AppController.getCurrentUser().getSelectedStore().getLocation());
                                return;
                            }

                            SelectTechnicianDialogFragment dialog = new SelectTechnicianDialogFragment();
                            dialog.technicianList = techList;
                            // Uses the platform fragment manager, which the picker fragment's show
                            // call is given.
                            dialog.show(getFragmentManager(), "SelectTechnician");

                        } else if (response.has("message")) {
                            failure(response.optString("message"));
                        }else{
                            failure("Server responded with a failed status for call to TechList");
                        }
                    } else {
                        failure("Server call to TechList failed for Location ID "+AppController.getCurrentUser().getSelectedStore().getLocation());
                    }
                } else {
                    failure("Server call to TechList failed for Location ID "+AppController.getCurrentUser().getSelectedStore().getLocation());
                }

            } catch (JSONException e) {
                e.printStackTrace();
                failure("Server call to TechList failed or responded with non-JSON data for Location ID "+AppController.getCurrentUser().getSelectedStore().getLocation());

            }
        }

        /**
         * Unlike CreateOrderDelegate's dialog, OK here finishes the activity.
         */
        private void failure(String error) {

            AlertDialog.Builder myAlertBuilder =
                    new AlertDialog.Builder(CustomerCheckInActivity.this);

            myAlertBuilder.setTitle("Network Error");
            myAlertBuilder.setMessage(error);

            myAlertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CustomerCheckInActivity.this.finish();
                }
            });

            myAlertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            myAlertBuilder.show();
        }
    }

    /**
     * Re-checks after each text change with errors turned off, so the marks update while typing
     * without setting errors or showing toasts.
     */
    private class requiredWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkRequired(false);
        }
    }
}
