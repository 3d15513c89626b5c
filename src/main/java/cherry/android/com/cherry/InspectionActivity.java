package cherry.android.com.cherry;

import Adapters.ProcedureServicesAdapter;

import Controllers.InspectionController;

import Models.Inspection;
import Models.Service.Service;

import Utils.CherryAPI;
import Utils.LoadingPanel;
import Utils.Utilities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inspection form of AppController's selected inspection: one row per service of its
 * procedure, with status, quantity, comment, media and the brakes, tires, lights and map modals.
 * The procedure's services are fetched on opening and merged into the inspection. Submit checks
 * that every service has a status, then saves the inspection on the server; Back saves it as it
 * is.
 */
public class InspectionActivity extends ServicesDelegateActivity implements View.OnClickListener, InspectionController.NetworkFinish, ProcedureServicesAdapter.ServicesInterface {

    protected TextView txtHeader;
    protected View customerInfoButton;
    protected View updateInspection;
    protected RecyclerView servicesList;
    protected ProcedureServicesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection);
        initViews();
        loadProcedureServices();
    }

    protected void initViews() {
        txtHeader = findViewById(R.id.txtHeader);
        customerInfoButton = findViewById(R.id.customerInfoButton);
        updateInspection = findViewById(R.id.updateInspection);
        servicesList = findViewById(R.id.inspectionServicesList);

        customerInfoButton.setOnClickListener(this);
        updateInspection.setOnClickListener(this);
        findViewById(R.id.pendingInspectionsButton).setOnClickListener(this);
        servicesList.setLayoutManager(new LinearLayoutManager(this));
        setHeader();
        setRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The customer may have been found on FindCustomerActivity meanwhile.
        setHeader();
    }

    private void setHeader() {
        String name = AppController.getSelectedInspection().getCustomer().getFullName();
        txtHeader.setText(name == null || name.trim().equals("") ? "New Customer" : name);
    }

    private ArrayList<Service> getServices() {
        return AppController.getSelectedInspection().getCustomer().getProcedure().getServices();
    }

    protected void setRecyclerView() {
        adapter = new ProcedureServicesAdapter(getServices(), this);
        servicesList.setAdapter(adapter);
    }

    /**
     * Fetches the procedure's services; the reply fills a new inspection or adds the services a
     * stored one is missing.
     */
    private void loadProcedureServices() {
        Inspection inspection = AppController.getSelectedInspection();
        String procedureId = inspection.isNewInspection() ? inspection.getCustomer().getProcedure().getId()
                : Integer.toString(inspection.procedure.id);
        String storeId = AppController.getCurrentUser().getSelectedStore().getId();
        LoadingPanel.Show(this);
        new InspectionController(this, Utilities.ApiCalled.GET_PROCEDURE_SERVICES, Utilities.RequestType.Request)
                .send(CherryAPI.PROCEDURES + "/" + procedureId + "?store_id=" + storeId);
    }

    @Override
    public void onNetworkFinish(Utilities.RequestType requestType, Utilities.ApiCalled apiCalled, String result, int code, Integer extra) {
        LoadingPanel.HideLoad();
        if (code != 200) {
            Utilities.showToastLong(this, "An unexpected error has occurred with code : " + code + ",please try again or contact support.");
            return;
        }
        Inspection inspection = AppController.getSelectedInspection();
        switch (apiCalled) {
            case GET_PROCEDURE_SERVICES:
                if (getServices().isEmpty()) {
                    inspection.getCustomer().getProcedure().loadServicesFromString(result, this);
                } else {
                    inspection.getCustomer().getProcedure().addMissingServices(result, this);
                }
                setRecyclerView();
                break;
            case SaveAndUpdateInspection:
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.has("id")) inspection.setId(json.getString("id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A pre-draft save (before media) only needs the id; the form stays open.
                if (inspection.pre_draft != null && inspection.pre_draft == 1) return;
                if (inspection.draft != null && inspection.draft == 1) Utilities.showToast(this, "Successfully Saved");
                else Utilities.showToast(this, "Successfully Submitted");
                finish();
                break;
            default:
                break;
        }
    }

    /** Every service needs a status before the inspection is submitted. */
    @Override
    public boolean validate() {
        for (Service service : getServices()) {
            if (service.getItemType() == null) {
                Utilities.showToast(this, "Please, select a status for " + service.getName());
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.customerInfoButton:
                startFindCustomerActivity();
                break;
            case R.id.updateInspection:
                if (!validate()) return;
                LoadingPanel.Show(this, "Saving inspection...");
                AppController.getSelectedInspection().draft = 0;
                Inspection.saveInspection(this, null);
                break;
            case R.id.pendingInspectionsButton:
                // The inspections held in the app; the running class's package has its own screen.
                startActivity(new Intent().setClassName(this, getClass().getPackage().getName() + ".PendingInspectionsActivity"));
                break;
            default:
                break;
        }
    }

    protected void startFindCustomerActivity() {
        startActivity(new Intent(this, FindCustomerActivity.class));
    }

    @Override
    public void onBackPressed() {
        saveOnBackPress();
    }

    /** Keeps what was entered: the inspection is saved (a new one as a draft) and the form closes. */
    protected void saveOnBackPress() {
        Inspection inspection = AppController.getSelectedInspection();
        if (inspection.isNewInspection()) inspection.draft = 1;
        Inspection.saveInspection(this, null);
        finish();
    }

    /**
     * Media results go to the row or the brakes modal that asked, by mediaType; the tires modal's
     * own requests 901 and 902 go straight to it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || adapter == null) return;
        if (requestCode == TiresModal.PHOTO_REQUEST || requestCode == TiresModal.GALLERY_REQUEST) {
            adapter.tiresModal.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == ProcedureServicesAdapter.MEDIA_REQUEST && data != null) {
            int requestType = data.getIntExtra(ProcedureServicesAdapter.REQUEST_TYPE, ProcedureServicesAdapter.LIBRARY_REQUEST);
            if (mediaType == ServiceType.GENERAL) {
                adapter.onActivityResult(requestType, resultCode, data);
            } else if (mediaType == ServiceType.BRAKES) {
                adapter.brakesModal.onActivityResult(requestType, resultCode, data);
            }
        }
    }

    @Override
    public void tiresOpened() {
    }

    @Override
    public void onCompletedItem() {
    }
}
