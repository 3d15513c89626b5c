/*
 * Shows one service order's customer, vehicle, service packages and inspections. The order,
 * customer and vehicle are read from AppController, not from the intent. onCreate binds and fills
 * the views and asks for Epicore info for the VIN. Each onResume fetches procedure services for
 * every inspection, one request at a time, with loopInspectionID as the cursor. When the last one
 * ends, refreshServices rebuilds the inspections list and decides whether to load vehicle specs or
 * show the Epicore dialog. Starting or stopping a package adds a TCSPackageUpdate to the current
 * order's update list and sends the whole order; a stop waits for the reason dialog's onSubmit.
 */
package cherry.android.com.cherry.tcs;

import Controllers.InspectionController;

import Models.Inspection;
import Models.MyException;

import Network.NetworkDelegate;

import Networking.DownloadImageTask;
import Networking.ResultError;

import Utils.CherryAPI;
import Utils.Json;
import Utils.LoadingPanel;
import Utils.Utilities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.SearchStateDelegateActivity;
import cherry.android.com.cherry.tcs.Adapters.ServiceRequestCompletedAdapter;
import cherry.android.com.cherry.tcs.Adapters.ServiceRequestPackageAdapter;
import cherry.android.com.cherry.tcs.Models.EpicoreInfo;
import cherry.android.com.cherry.tcs.Models.TCSCustomer;
import cherry.android.com.cherry.tcs.Models.TCSOrder;
import cherry.android.com.cherry.tcs.Models.TCSPackage;
import cherry.android.com.cherry.tcs.Models.TCSPackageUpdate;
import cherry.android.com.cherry.tcs.Models.TCSVehicle;
import cherry.android.com.cherry.tcs.Models.VehicleSpec;
import cherry.android.com.cherry.tcs.Network.NetworkHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is its own listener for button clicks, InspectionController results, both adapters'
 * item clicks and the stop-reason dialog. Most callbacks therefore land in this class and share
 * its fields.
 */
public class ServiceRequestActivity extends SearchStateDelegateActivity implements View.OnClickListener, InspectionController.NetworkFinish, ServiceRequestPackageAdapter.ItemClickListener, ServiceRequestCompletedAdapter.InspectionClickListener, StopServiceDialogFragment.SubmitListener, SearchStateDelegateActivity.SearchStateInterface {
    /**
     * Only this request code is handled as an inspection pick in onActivityResult; every other
     * request code is treated as a barcode scan result.
     */
    private static final int SELECT_INSPECTION_REQUEST_CODE = 111;
    private TextView headerTextView;
    private TextView promisedTimeTextView;
    private TextView TimeRemainingTextView;
    private TextView orderNumTextView;
    private TextView locationIDTextView;
    private Button editButton;
    private Button addInspectionButton;
    private EditText nameTextView;
    private EditText emailTextView;
    private EditText phoneTextView;
    private EditText address1TextView;
    private EditText address2TextView;
    private EditText address3TextView;
    private TextView commentsTextView;
    private TextView packagesTextView;
    private TextView plateTextView;
    private TextView yearTextView;
    private TextView makeTextView;
    private TextView modelTextView;
    private Button vehicleSpecsButton;
    private TextView inspectionsTextView;
    private RecyclerView packagesRecycler;
    private RecyclerView inspectionsRecycler;
    private LinearLayout commentsLayout;
    private LinearLayout packagesLayout;
    private LinearLayout vehicleLayout;
    private LinearLayout personalLayout;
    private LinearLayout inspectionsLayout;
    private LinearLayout footerLinearLayout;
    private TextView footerDivider;
    private RelativeLayout headerRelativeLayout;
    private RelativeLayout personalHeaderLayout;
    private RelativeLayout packagesHeaderLayout;
    private RelativeLayout repairInfoLayout;
    private RelativeLayout inspectionsHeaderLayout;
    /**
     * Holds a half-built stop update between onItemStopClick and onSubmit. It is set when the
     * dialog opens and nulled after each submit.
     */
    private TCSPackageUpdate stopUpdate;
    /**
     * These starting objects are replaced in dataFromIntent before any view reads them.
     */
    private TCSOrder mOrder = new TCSOrder();
    private TCSCustomer mCustomer = new TCSCustomer();
    private TCSVehicle mVehicle = new TCSVehicle();
    private ProgressBar vehicleSpecsProgress;
    private Button messageButton;

    private Button bAllData;
    private Button bIdentifix;
    private Button bMitchell;
    private ImageView ivDashboardLogo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_request);
        // Must run before setViews, which reads mOrder, mCustomer and mVehicle. getViews must also
        // come first, because setViews attaches listeners to the fields it fills.
        dataFromIntent(getIntent());
        getViews();
        setViews();
        // Its delegate stores the result on mOrder and calls refreshServices again. The spec
        // lookup or Epicore dialog can therefore only happen once this answer is in.
        NetworkHelper.getEpicoreInfo(this, mOrder.getVehicleVIN(), new EpicoreInfoDelegate());

    }

    /**
     * Index of the inspection whose procedure request is in flight. onResume resets it to 0, and
     * both onNetworkFinish and onNetworkError advance it, so only one request is outstanding at a
     * time.
     */
    private int loopInspectionID = 0;

    /**
     * Requests the services of the procedure for the inspection at loopInspectionID, which must be
     * a valid index into AppController.getInspections(). A new inspection takes its procedure id
     * from its customer's procedure; an existing one uses the numeric procedure.id. If the
     * controller throws MyException, only a toast is shown, the cursor is not advanced and
     * refreshServices is not reached.
     */
    private void getInspectionProcedure() {

        String storeId = AppController.getCurrentUser().getSelectedStore().getId();
        Inspection insp = AppController.getInspections().get(loopInspectionID);
        String procedureId = insp.isNewInspection() ? insp.getCustomer().getProcedure().getId() :
                Integer.toString(insp.procedure.id);

        try {
            InspectionController controller = new InspectionController(this, Utilities.ApiCalled.GET_PROCEDURE_SERVICES,
                    Utilities.RequestType.Request);
            // For example, procedure 42 and store 7 give the API base + PROCEDURES +
            // "/42?store_id=7", sent with the current auth token.
            controller.execute(CherryAPI.getApiUrl(this) + CherryAPI.PROCEDURES + "/" + procedureId + "?store_id=" + storeId, AppController.getAuth_token());
            LoadingPanel.Show(this);
        } catch (MyException m) {
            Toast.makeText(this, m.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Procedure results arrive here. A 200 on GET_PROCEDURE_SERVICES fills the inspection's
     * procedure services and then moves the cursor on. Any other code shows a toast and stops the
     * chain without calling refreshServices.
     */
    @Override
    public void onNetworkFinish(Utilities.RequestType requestType, Utilities.ApiCalled apiCalled, String result, int code, Integer tenID) {
        AppController.functionReport();
        if (code == 200) {
            switch (apiCalled) {
                case GET_PROCEDURE_SERVICES: {

                    Inspection insp = AppController.getInspections().get(loopInspectionID);

                    // Only a new inspection with no services yet is loaded fresh from the
                    // response. Every other inspection keeps its services and only gains the
                    // missing ones.
                    if (insp.isNewInspection() && insp.inspections_services.size() == 0) {
                        Log.d("Inspection", "Is new");
                        insp.getCustomer().getProcedure().loadServicesFromString(result, this);
                    } else {
                        Log.d("Inspection", "Not new");
                        // Selects this inspection by its index before its procedure is changed.
                        AppController.setSelectedInspection(AppController.getInspections().indexOf(insp));
                        insp.getCustomer().getProcedure().addMissingServices(result, this);
                        // Copies the vehicle's owner name, country, state and user id onto the
                        // customer, and the plate state, expiry and the inspection's mileage onto
                        // the vehicle's setter fields.
                        if (insp.getVehicle() != null) {
                            insp.getCustomer().setFullName(insp.getVehicle().name);
                            insp.getCustomer().setCountry(insp.getVehicle().country);
                            insp.getCustomer().setState(insp.getVehicle().state);
                            insp.getCustomer().setId(Integer.toString(insp.getVehicle().user_id));
                            insp.getVehicle().setLicenseState(insp.getVehicle().license_plate_state);
                            insp.getVehicle().setLicenseStateExpiration(insp.getVehicle().license_expiration_date);
                            insp.getVehicle().setMileage(insp.mileage);

                            Log.d("InspectionId", "" + insp.getId());
                            Log.d("customerId", "" + insp.getCustomer().getId());
                        }
                    }

                    LoadingPanel.HideLoad();

                    // The pre-increment both moves the cursor and tests for more. With 3
                    // inspections, the reply for index 0 makes it 1 and 3 > 1 fetches the next
                    // one. The reply for index 2 makes it 3, 3 > 3 fails, and refreshServices
                    // runs.
                    if (AppController.getInspections().size() > ++loopInspectionID) {
                        getInspectionProcedure();
                    } else {
                        refreshServices();
                    }

                    break;
                }


                default: {
                    Utilities.showToast(this, "Something is wrong");
                    LoadingPanel.HideLoad();
                    break;
                }
            }

        } else {
            Utilities.showToastLong(this, "An unexpected error has occurred with code : " + Integer.toString(code)
                    + ",please try again or contact support.");
            LoadingPanel.HideLoad();
        }
    }

    /**
     * Handles Carfax lookups by VIN or by plate. A body of exactly "[]", or one containing an
     * "errors" key, counts as not found; anything else counts as found.
     */
    @Override
    public void on_NetworkFinish(Utilities.RequestType requestType, Utilities.ApiCalled apiCalled, String result) {
        LoadingPanel.HideLoad();
        switch (apiCalled) {
            case GetCarfaxVin_Details:
            case GetCarfaxLicense_Details: {
                if (result.equals("[]") || result.contains("\"errors\":")) {
                    Utilities.showToast(this, "Vehicle data not found");
                } else {
                    Utilities.showToast(this, "Vehicle data found");
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * A 403 shows a toast and nothing else, so the chain stops there. Any other error on a
     * procedure request advances the cursor just as a success does, so one failed procedure does
     * not block the remaining inspections.
     */
    @Override
    public void onNetworkError(Utilities.ApiCalled apiCalled, ResultError resultError) {
        LoadingPanel.HideLoad();
        if (resultError.code == 403) {
            Utilities.showToast(this, "Unauthorized user");
        } else {
            switch (apiCalled) {
                case GET_PROCEDURE_SERVICES:
                    if (AppController.getInspections().size() > ++loopInspectionID) {
                        getInspectionProcedure();
                    } else {
                        refreshServices();
                    }
                    Utilities.showToastLong(this, "Error when try to get procedure services, - " + resultError.message);
                    break;
            }
        }
    }

    /**
     * Restarts the procedure chain from the first inspection on every resume, including the return
     * from InspectionActivity or SelectInspectionActivity. With no inspections it goes straight to
     * refreshServices.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (AppController.getInspections().size() > 0) {
            loopInspectionID = 0;
            getInspectionProcedure();
        } else {
            refreshServices();
        }
    }

    /**
     * Binds every view field. Calls to setViews or refreshServices before this would meet null
     * fields.
     */
    private void getViews() {
        headerRelativeLayout = findViewById(R.id.headerRelativeLayout);
        headerTextView = findViewById(R.id.headerTextView);
        promisedTimeTextView = findViewById(R.id.promisedTimeTextView);
        TimeRemainingTextView = findViewById(R.id.TimeRemainingTextView);
        orderNumTextView = findViewById(R.id.orderNumTextView);
        locationIDTextView = findViewById(R.id.locationIDTextView);
        personalHeaderLayout = findViewById(R.id.personalHeaderLayout);
        editButton = findViewById(R.id.editButton);
        addInspectionButton = findViewById(R.id.addInspectionButton);
        personalLayout = findViewById(R.id.personalLayout);
        nameTextView = findViewById(R.id.nameTextView);
        emailTextView = findViewById(R.id.emailTextView);
        phoneTextView = findViewById(R.id.phoneTextView);
        address1TextView = findViewById(R.id.address1TextView);
        address2TextView = findViewById(R.id.address2TextView);
        address3TextView = findViewById(R.id.address3TextView);
        commentsLayout = findViewById(R.id.commentsLayout);
        commentsTextView = findViewById(R.id.commentsTextView);
        packagesHeaderLayout = findViewById(R.id.packagesHeaderLayout);
        packagesTextView = findViewById(R.id.packagesTextView);
        packagesLayout = findViewById(R.id.packagesLayout);
        packagesRecycler = findViewById(R.id.packagesRecycler);
        vehicleLayout = findViewById(R.id.vehicleLayout);
        plateTextView = findViewById(R.id.plateTextView);
        yearTextView = findViewById(R.id.yearTextView);
        makeTextView = findViewById(R.id.makeTextView);
        modelTextView = findViewById(R.id.modelTextView);
        vehicleSpecsButton = findViewById(R.id.vehicleSpecsButton);
        vehicleSpecsProgress = findViewById(R.id.vehicleSpecsProgress);
        repairInfoLayout = findViewById(R.id.repairInfoLayout);
        inspectionsHeaderLayout = findViewById(R.id.inspectionsHeaderLayout);
        inspectionsTextView = findViewById(R.id.inspectionsTextView);
        inspectionsLayout = findViewById(R.id.inspectionsLayout);
        inspectionsRecycler = findViewById(R.id.inspectionsRecycler);
        footerDivider = findViewById(R.id.footerDivider);
        footerLinearLayout = findViewById(R.id.footerLinearLayout);
        ivDashboardLogo = findViewById(R.id.ivDashboardLogo);
        messageButton = findViewById(R.id.messageButton);

        bAllData = findViewById(R.id.bAllData);
        bIdentifix = findViewById(R.id.bIndentifix);
        bMitchell = findViewById(R.id.bMitchell);

        // The same logo view is also held as a GifImageView; setViews hands this reference to
        // DownloadImageTask.
        ivDashboardILogo = (pl.droidsonroids.gif.GifImageView) findViewById(R.id.ivDashboardLogo);

        bEditUser = findViewById(R.id.editUserButton);
        bEditVehicle = findViewById(R.id.editVehicleButton);
    }

    GifImageView ivDashboardILogo;

    /**
     * Starts the logo download only when the user has a logo. It registers this activity for the
     * buttons that onClick tells apart by identity, then copies the customer, order and vehicle
     * values into the views.
     */
    public void setViews() {
        if (AppController.getCurrentUser().getLogo() != null) {
            new DownloadImageTask(ivDashboardILogo, this, AppController.getCurrentUser().getAuth_token()).execute(AppController.getCurrentUser().getLogo());
        }
        editButton.setOnClickListener(this);
        addInspectionButton.setOnClickListener(this);
        vehicleSpecsButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);

        bAllData.setOnClickListener(this);
        bIdentifix.setOnClickListener(this);
        bMitchell.setOnClickListener(this);

        nameTextView.setText(mCustomer.getDisplayName());
        emailTextView.setText(mCustomer.getEmail());
        phoneTextView.setText(mCustomer.getPhone());
        address1TextView.setText(mCustomer.getAddress1());
        // The second address line shows the zip; the third joins city and state with a space.
        address2TextView.setText(mCustomer.getZip());
        address3TextView.setText(String.format("%s %s", mCustomer.getCity(), mCustomer.getState()));
        commentsTextView.setText(mOrder.getOrderComment());
        // State "TX" and plate "ABC123" show as "TX ABC123"; a null part prints as the text "null"
        // through String.format.
        plateTextView.setText(String.format("%s %s", mVehicle.getLicenseState(), mVehicle.getLicensePlate()));
        yearTextView.setText(mVehicle.getYear());
        makeTextView.setText(mVehicle.getMake());
        modelTextView.setText(mVehicle.getModel());

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        if (packagesRecycler != null) {
            packagesRecycler.setHasFixedSize(true);
            packagesRecycler.setLayoutManager(llm);
            // Positions from this adapter's clicks index mOrder.getPackages(), the list that
            // onItemStartClick and onItemStopClick read.
            ServiceRequestPackageAdapter adapter = new ServiceRequestPackageAdapter(mOrder.getPackages(), this);
            adapter.setClickListener(this);
            packagesRecycler.setAdapter(adapter);
        }

        locationIDTextView.setText(String.format("Location ID %s", AppController.getCurrentUser().getSelectedStore().getLocation()));
        orderNumTextView.setText(String.format("Order # %s", mOrder.getOrderID()));

        bEditUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user edit modal opens with an empty argument bundle, so the bundle passes it
                // no data.
                UserEditModal fr = new UserEditModal();
                Bundle b = new Bundle();
                fr.setArguments(b);
                fr.show(getSupportFragmentManager(), "user");
            }
        });
        bEditVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VehicleEditModal fr = new VehicleEditModal();
                Bundle b = new Bundle();
                fr.setArguments(b);
                fr.show(getSupportFragmentManager(), "user");
                // Keeps the last opened vehicle modal in vehicleEdit.
                vehicleEdit = fr;
            }
        });
    }

    /**
     * Rebuilds the inspections adapter from AppController's list on every call, so inspections
     * added or changed elsewhere show up. It then handles vehicle specs. If they are already
     * loaded, the specs button is shown. Otherwise the progress bar and edit-vehicle button are
     * shown, and the Epicore info chooses the next step: a spec request, a one-time question
     * dialog, or nothing while that info is still null.
     */
    public void refreshServices() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        if (inspectionsRecycler != null) {
            inspectionsRecycler.setHasFixedSize(true);
            inspectionsRecycler.setLayoutManager(llm);
            ServiceRequestCompletedAdapter adapter = new ServiceRequestCompletedAdapter(AppController.getInspections(), this);
            adapter.setClickListener(this);
            inspectionsRecycler.setAdapter(adapter);
        }


        if (mOrder.getVehicleSpecs() != null) {
            vehicleSpecsButton.setVisibility(View.VISIBLE);
        } else {
            vehicleSpecsButton.setVisibility(View.GONE);
            bEditVehicle.setVisibility(View.VISIBLE);
            vehicleSpecsProgress.setVisibility(View.VISIBLE);
            vehicleSpecsProgress.animate();
            if(mOrder.getEpicoreInfo() != null) {
                if (mOrder.getEpicoreInfo().isEnableVehicleSpecs()) {
                    if (mOrder.getVehicleVIN() != null) {
                        // Every call that finds specs unset, specs enabled and a VIN present sends
                        // a new request. VehicleSpecsDelegate stores the result and hides the
                        // progress bar.
                        NetworkHelper.getVehicleSpecs(this, mOrder.getVehicleVIN(), new VehicleSpecsDelegate());
                    }
                } else if ((mOrder.getEpicoreInfo().getServiceIntervalConditions().size() > 0 || mOrder.getEpicoreInfo().getVehicleSpecConditions().size() > 0) && !showedEpicore) {
                    EpicoreDialogFragment epicoreDialog = new EpicoreDialogFragment();
                    epicoreDialog.activity = this;
                    epicoreDialog.eInfo = mOrder.getEpicoreInfo();
                    epicoreDialog.show(getFragmentManager(), "Answer Epicore Questions");
                    showedEpicore = true;
                }
            }
        }
    }

    /**
     * Assumes AppController holds a current order; a null one would throw on the first fallback
     * below. When no customer is stored, a bare one is made with only the order's customer name.
     * When no vehicle is stored, one is built from the order's fields and saved back to
     * AppController so later screens share it.
     */
    private void dataFromIntent(Intent intent) {
        mOrder = AppController.getCurrentOrder();
        mCustomer = AppController.getCurrentCustomer();
        mVehicle = AppController.getCurrentVehicle();

        if (mCustomer == null) {
            mCustomer = new TCSCustomer();
            mCustomer.setDisplayName(mOrder.getCustomerName());
        }

        if (mVehicle == null) {
            mVehicle = new TCSVehicle();
            mVehicle.setLicensePlate(mOrder.getVehiclePlate());
            mVehicle.setLicenseState(mOrder.getVehicleState());
            mVehicle.setVin(mOrder.getVehicleVIN());
            // If any one of make, model or year is non-empty, all three are copied as they are.
            // For example, make "Ford" with empty model and year still skips parsing the
            // description.
            if ((mOrder.getVehicleMake() != null && mOrder.getVehicleMake().length() > 0) || (mOrder.getVehicleModel() != null && mOrder.getVehicleModel().length() > 0) || (mOrder.getVehicleYear() != null && mOrder.getVehicleYear().length() > 0)) {
                mVehicle.setMake(mOrder.getVehicleMake());
                mVehicle.setModel(mOrder.getVehicleModel());
                mVehicle.setYear(mOrder.getVehicleYear());
            } else if (mOrder.getVehicleDesc() != null) {
                mVehicle.yearMakeModelFromDesc(mOrder.getVehicleDesc());
            }
            mVehicle.setMileage(mOrder.getMileageIn());
            mVehicle.setOption(mOrder.getOption());
            AppController.setCurrentVehicle(mVehicle);
        }
    }


    /**
     * Buttons are told apart by reference equality with the fields bound in getViews. A view not
     * listed here is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v == editButton) {
            toggleEdit();
        } else if (v == addInspectionButton) {
            startActivityForResult(new Intent(this, SelectInspectionActivity.class), SELECT_INSPECTION_REQUEST_CODE);
        } else if (v == vehicleSpecsButton) {
            startActivity(new Intent(this, VehicleInfoActivity.class));
        }else if (v == messageButton) {
            startActivity(new Intent(this, MessagesActivity.class));
        }else if(v == bAllData) {
            // Each external repair-info site is opened only after the VIN is on the clipboard,
            // ready to paste there.
            putVinOnClipboard();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.AllData.com")));
        }else if(v == bIdentifix) {
            putVinOnClipboard();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.Identifix.com")));
        }else if(v == bMitchell) {
            putVinOnClipboard();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://aui.mitchell1.com/Login?y=tusc1&exitUrl=https://www.prodemand.com&rememberPassword=True&autoLogin=True")));
        }
    }

    /**
     * Puts the current vehicle's VIN on the system clipboard as plain text labelled "Vehicle VIN",
     * replacing what was there.
     */
    private void putVinOnClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Vehicle VIN", mVehicle.getVin());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Vehicle VIN copied to clipboard", Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes the current mode from whether nameTextView is focusable and passes that flag to
     * freezeEditText for the other five customer fields. The same flag picks the button label:
     * "Save Customer" with focus moved to the name field, or "Edit" with focus cleared from every
     * field.
     */
    private void toggleEdit() {
        boolean enabled = nameTextView.isFocusable();
        Utilities.freezeEditText(enabled, emailTextView);
        Utilities.freezeEditText(enabled, phoneTextView);
        Utilities.freezeEditText(enabled, address1TextView);
        Utilities.freezeEditText(enabled, address2TextView);
        Utilities.freezeEditText(enabled, address3TextView);

        if (!enabled) {
            editButton.setText("Save Customer");
            nameTextView.requestFocus();
        } else {
            nameTextView.clearFocus();
            emailTextView.clearFocus();
            phoneTextView.clearFocus();
            address1TextView.clearFocus();
            address2TextView.clearFocus();
            address3TextView.clearFocus();
            editButton.setText("Edit");
        }
    }

    /**
     * Handles the reply to updateOrder. It counts as success only when order.response.status
     * equals "success" in any case; for example {"order":{"response":{"status":"Success"}}}. On
     * success it hides the loading panel, shows a toast and clears the order's pending updates.
     * Every other outcome passes a message to failure and leaves the updates in the list, so the
     * next updateOrder sends them again.
     */
    private class UpdateOrderDelegate implements NetworkDelegate.AsyncResponse {
        @Override
        public void processFinish(String output) {
            try {
                if (output != null) {
                    JSONObject response = new JSONObject(output);
                    //Check for successful update of Order
                    if (response.has("order") && response.getJSONObject("order").has("response")) {
                        if (response.getJSONObject("order").getJSONObject("response").getString("status").equalsIgnoreCase("success")) {
                            LoadingPanel.HideLoad();
                            Utilities.showToast(ServiceRequestActivity.this, "Order Updated");
                            AppController.getCurrentOrder().getUpdates().clear();
                        } else {
                            failure("Server call to CreateCustomer in UpdateOrder failed with message: " + response.getJSONObject("order").getJSONObject("response").getString("message"));
                        }
                    } else {
                        failure("Server call to CreateCustomer in UpdateOrder failed for Location ID " + AppController.getCurrentUser().getSelectedStore().getLocation());
                    }
                } else {
                    failure("Server call to UpdateOrder failed for Location ID " + AppController.getCurrentUser().getSelectedStore().getLocation());
                }
            } catch (Exception e) {
                e.printStackTrace();
                failure("Server call to UpdateOrder failed or responded with non-JSON data for Location ID " + AppController.getCurrentUser().getSelectedStore().getLocation());
            }
        }

        private void failure(String error) {
        }
    }

    /**
     * An inspection pick only needs a notice for the last item, since SelectInspectionActivity is
     * expected to have appended to AppController's list. Every other request code reads a scan
     * from the "key" extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SELECT_INSPECTION_REQUEST_CODE:
                // A procedure chain stopped before refreshServices leaves the list without an
                // adapter, so there is nothing to notify then.
                if (resultCode == RESULT_OK && inspectionsRecycler.getAdapter() != null) {
                    inspectionsRecycler.getAdapter().notifyItemInserted(AppController.getInspections().size() - 1);
                }
                break;
            default:
                if (resultCode == RESULT_OK) {
                    String barcode = data.getStringExtra("key").toUpperCase();        // this is the barcode string, use as you like
                    Log.e("robin", "onActivityResult barcode=" + barcode);
                    // keep the last 17-character VIN found in the scanned text
                    Pattern pattern = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");
                    Matcher matcher = pattern.matcher(barcode);
                    while (matcher.find()) {
                        barcode = matcher.group();
                    }
                    if (barcode.length() > 0) {
                        if (vinEdit != null) {
                            vinEdit.setText(barcode);
                        }
                    }
                }
                break;
        }
    }

    /**
     * The superclass call comes first, and the shared TCS customer data in AppController is
     * cleared before the customer menu opens.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppController.clearTCSCustomerData();
        // clear back stack and go to the customer menu
        Intent intent = new Intent(this, CustomerMenuActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Reads the package from AppController's current order, the same object dataFromIntent put in
     * mOrder. The package goes to PackageInfoActivity as a Gson JSON string under PACKAGE_KEY.
     */
    @Override
    public void onItemInfoClick(View view, int position) {
        TCSPackage pkg = AppController.getCurrentOrder().getPackages().get(position);
        Intent intent = new Intent(this, PackageInfoActivity.class);
        Gson gson = new Gson();
        intent.putExtra(PackageInfoActivity.PACKAGE_KEY, gson.toJson(pkg, TCSPackage.class));
        startActivity(intent);
    }

    /**
     * Builds a Start update stamped with local time as "yyyy-MM-dd HH:mm:ss" in 24-hour form. It
     * adds the update to the order's pending list and sends the whole order; the update is cleared
     * from the list only after a successful reply.
     */
    @Override
    public void onItemStartClick(View view, int position) {
        TCSPackage pkg = mOrder.getPackages().get(position);
        TCSPackageUpdate update = pkg.toUpdate();
        // start a service (record a start time)
        update.setAction("Start");
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
        String dateString = sdf.format(new Date());
        update.setTimeStart(dateString);
        AppController.getCurrentOrder().getUpdates().add(update);
        updateOrder();
    }

    /**
     * Opens the reason dialog first, then prepares the Stop update with its stop time. That update
     * is only recorded and sent when the dialog calls onSubmit. If the dialog closes without a
     * submit, the update stays in stopUpdate until the next stop click replaces it.
     */
    @Override
    public void onItemStopClick(View view, int position) {
        TCSPackage pkg = mOrder.getPackages().get(position);

        StopServiceDialogFragment reason = new StopServiceDialogFragment();
        reason.submitListener = this;
        reason.show(getFragmentManager(), "SelectTechnician");

        stopUpdate = pkg.toUpdate();
        // stop a service (record a stop time)
        stopUpdate.setAction("Stop");
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
        String dateString = sdf.format(new Date());
        stopUpdate.setTimeStop(dateString);
    }

    /**
     * Opens InspectionActivity for the clicked inspection; returning from it triggers onResume,
     * which reloads every inspection's procedure.
     */
    @Override
    public void onInspectionClick(View view, int position) {
        AppController.setSelectedInspection(position);
        startActivity(new Intent(this, InspectionActivity.class));
    }

    /**
     * Sends the whole current order, with every pending update, and lets UpdateOrderDelegate
     * handle the reply.
     */
    private void updateOrder() {
        NetworkHelper.updateOrder(this, AppController.getCurrentOrder(), false, new UpdateOrderDelegate());
    }

    /**
     * Does nothing but reset when no stop is pending, so a second submit sends no update. When the
     * service is marked completed, the package with the same sys id in the current order gets
     * status "Completed", and the reason is overwritten with "Completed" whatever the user typed.
     */
    @Override
    public void onSubmit(String reason, boolean completed) {
        if (stopUpdate != null) {
            stopUpdate.setReason(reason);
            if (completed) {
                for (TCSPackage pkg : AppController.getCurrentOrder().getPackages()) {
                    if (pkg.getPackageSysID().equals(stopUpdate.getPackageSysID())) {
                        stopUpdate.setReason("Completed");
                        pkg.setPackageStatus("Completed");
                    }
                }
            }
            AppController.getCurrentOrder().getUpdates().add(stopUpdate);
            updateOrder();
        }
        stopUpdate = null;
    }

    /**
     * A null reply changes nothing, so the progress bar stays visible. A JSON array is turned by
     * Gson into a List<VehicleSpec> on mOrder. The specs button it then shows starts
     * VehicleInfoActivity.
     */
    private class VehicleSpecsDelegate implements NetworkDelegate.AsyncResponse {
        @Override
        public void processFinish(String output) {
            if (output != null) {
                try {
                    // Output that is not a JSON array throws here, hiding the progress bar and
                    // leaving the specs unset.
                    JSONArray response = new JSONArray(output);
                    Type listType = new TypeToken<List<VehicleSpec>>() {
                    }.getType();
                    mOrder.setVehicleSpecs(new Gson().fromJson(response.toString(), listType));
                    vehicleSpecsProgress.setVisibility(View.GONE);
                    vehicleSpecsButton.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    vehicleSpecsProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Expects a JSON object with a "response" object inside. An "error" key in it brings up an
     * alert. Otherwise the info is turned into EpicoreInfo, tagged with the order's VIN, stored on
     * mOrder and followed by refreshServices, so the spec or dialog choice runs with it present. A
     * reply without "response" throws and only hides the progress bar.
     */
    private class EpicoreInfoDelegate implements NetworkDelegate.AsyncResponse {
        @Override
        public void processFinish(String output) {
            if (output != null) {
                try {
                    JSONObject response = new JSONObject(output);
                    JSONObject result = response.getJSONObject("response");
                    vehicleSpecsProgress.setVisibility(View.GONE);
                    if (result.has("error")) {
                        new AlertDialog.Builder(ServiceRequestActivity.this)
                                .setTitle("Unavailable")
                                .setMessage("Vehicle Info is unavailable at this time.")
                                .setPositiveButton(android.R.string.ok, null)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    } else {
                        EpicoreInfo eInfo = Json.toJavaClass(EpicoreInfo.class,result.toString());
                        eInfo.setVin(mOrder.getVehicleVIN());
                        mOrder.setEpicoreInfo(eInfo);
                        refreshServices();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    vehicleSpecsProgress.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Set once the Epicore dialog has been shown, so later refreshServices calls do not open it
     * again.
     */
    private boolean showedEpicore = false;
    @Override
    public void searchStateCarfax(String state) {
    }

    /**
     * Returns false unconditionally.
     */
    @Override
    public boolean validate() {
        return false;
    }

    /**
     * Set by the edit-vehicle button to the modal it last opened.
     */
    private VehicleEditModal vehicleEdit;
    /**
     * Target for a VIN scanned in onActivityResult; a scan is ignored while this is null.
     */
    EditText vinEdit;
    private Button bEditUser;
    private Button bEditVehicle;

}
