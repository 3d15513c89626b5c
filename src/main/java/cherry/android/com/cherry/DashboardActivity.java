/*
 * Runs the home screen after login: it fills a store spinner from the current user's stores,
 * requests the selected store's procedures (and, for admins, all stores), and shows a progress
 * dialog until the replies arrive. Replies come back through onNetworkFinish, which stores parsed
 * data on the current user, rebuilds the spinner or the procedure list, and clears one of two
 * waiting flags. handleFinishRequest dismisses the dialog once neither flag is set. Choosing
 * another store in the spinner starts a new procedures request. On resume a saved background
 * inspection, if any, is reopened at once, and the three tiles lead to logout or to the incomplete
 * and recent inspection lists.
 */
package cherry.android.com.cherry;

import Adapters.InspectionTypeAdapter;

import CherryException.ProcedureException;

import Models.Inspection;
import Models.Store;

import Networking.Networking;
import Networking.StoreNetworking;
import Networking.UserNetworking;

import Utils.Utilities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.metrics.MetricsManager;

import org.json.JSONArray;
import org.json.JSONException;

public class DashboardActivity extends AppCompatActivity implements View.OnClickListener, Networking.iNetwork {

    /**
     * The same dialog serves both the startup loads and store switches; its message changes per
     * load, and handleFinishRequest dismisses it only once both waiting flags are false.
     */
    ProgressDialog progressDialog;

    RelativeLayout inspectionContainer;
    RelativeLayout latestInspectionContainer;
    RelativeLayout logoutContainer;
    Spinner storeSpinner;

    StoreNetworking storeNet;
    UserNetworking userNet;

    /**
     * Each flag is set when its request is sent and cleared when onNetworkFinish gets that request
     * type or type 0, whether or not the reply parses.
     */
    boolean isProceduresWaiting;
    boolean isStoresWaiting;


    /**
     * The spinner is filled first, which also picks a selected store when the user has none;
     * onCreate relies on that because it reads the selected store's id right after this returns.
     */
    protected void initViews() {
        setStoreSpinner();

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Getting all stores...");
        progressDialog.setCanceledOnTouchOutside(false);


        logoutContainer = findViewById(R.id.logoutContainer);
        inspectionContainer = findViewById(R.id.inspectionsContainer);
        latestInspectionContainer = findViewById(R.id.latestInspectionsContainer);


        // findViewById gives null when a container is absent from the layout, and such a container
        // just gets no click handling.
        if (logoutContainer != null)
            logoutContainer.setOnClickListener(this);
        if (inspectionContainer != null)
            inspectionContainer.setOnClickListener(this);
        if (latestInspectionContainer != null)
            latestInspectionContainer.setOnClickListener(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MetricsManager.register(getApplication());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);

        storeNet = new StoreNetworking(this);
        userNet = new UserNetworking(this);

        // initViews must run before the requests below: it sets the selected store whose id
        // getProcedures uses and creates the dialog shown here.
        initViews();

        if (AppController.getCurrentUser() != null) {
            storeNet.getProcedures(AppController.getCurrentUser().getAuth_token(), AppController.getCurrentUser().getSelectedStore().getId());
            isProceduresWaiting = true;

            // Only admins fetch the full store list, so for other users the procedures flag alone
            // holds the dialog open.
            if (AppController.getCurrentUser().isAdmin()) {
                storeNet.getStores(AppController.getCurrentUser().getAuth_token());
                isStoresWaiting = true;
            }
            progressDialog.show();
        } else {
            // Without a current user nothing is requested and the dialog is never shown.
            Toast.makeText(this, "Session ended", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkForCrashes();

        // When a saved background inspection exists the dashboard opens it instead; otherwise any
        // cached inspection list is dropped.
        if (!checkForBackgroundInspection()) {
            AppController.setInspections(null);
        }
    }

    private void checkForCrashes() {
        CrashManager.register(this);
    }

    /**
     * Called after procedures finish loading; each call builds a new adapter over the selected
     * store's procedures rather than updating the old one.
     */
    public void setRecyclerView() {
        AppController.functionReport();
        RecyclerView recyclerView = findViewById(R.id.listInspecitonTypes);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(llm);
            InspectionTypeAdapter adapter = new InspectionTypeAdapter(AppController.getCurrentUser().getSelectedStore().getProcedures(), this);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Spinner entries follow the order of getUserStore, so a spinner position is also the index
     * passed to setSelectedStore.
     */
    private void setStoreSpinner() {
        AppController.functionReport();
        if (storeSpinner == null) {
            storeSpinner = findViewById(R.id.storeSpinner);
        }


        if (AppController.getCurrentUser() != null) {

            ArrayList<Store> userStore = AppController.getCurrentUser().getUserStore();
            String[] storeNames = new String[userStore.size()];
            for (int i = 0; i < userStore.size(); i++) {
                storeNames[i] = userStore.get(i).getName();
            }

            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, storeNames);
            spinnerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            this.storeSpinner.setAdapter(spinnerAdapter);


            // Each selection makes that index the user's selected store and refetches its
            // procedures, showing the dialog again until they arrive.
            storeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    AppController.getCurrentUser().setSelectedStore(position);
                    storeNet.getProcedures(AppController.getCurrentUser().getAuth_token(), AppController.getCurrentUser().getSelectedStore().getId());
                    isProceduresWaiting = true;

                    progressDialog.setMessage("Getting store procedures...Please wait");
                    progressDialog.show();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });


            // A user with no selected store gets the first one; in debug mode a store named "Test
            // store 1", when listed, replaces an existing choice.
            if (AppController.getCurrentUser().getSelectedStore() == null) {
                AppController.getCurrentUser().setSelectedStore(0);
            } else if (AppController.debug) {
                if (spinnerAdapter.getPosition("Test store 1") != -1) {
                    AppController.getCurrentUser().setSelectedStore(spinnerAdapter.getPosition("Test store 1"));
                }
            }

            // The spinner is moved by looking up the selected store's name, so when two stores
            // share a name the first of them is chosen.
            storeSpinner.setSelection(spinnerAdapter.getPosition(AppController.getCurrentUser().getSelectedStore().getName()));

        } else {
            Toast.makeText(this, "The session has expired", Toast.LENGTH_LONG).show();
            Log.d("CurrentUserState", "Current user Is null when try to set StoreSpinner");
        }

    }


    /**
     * Example for an admin: both flags start true; a type 8 reply clears the procedures flag but
     * the stores flag keeps the dialog up, and the later type 7 reply clears the last flag so
     * handleFinishRequest dismisses it. The two replies can arrive in either order.
     */
    @Override
    public void onNetworkFinish(int requestType, String response) {
        AppController.functionReport();

        // 8: procedures of the selected store
        if (requestType == 8) {
            isProceduresWaiting = false;
            try {
                // A parse failure still clears the flag above, so the dialog can close, with a
                // toast instead of the list.
                AppController.getCurrentUser().getSelectedStore().loadProceduresFromString(response);
                Log.d("Procedures Loaded", "Loaded Procedures");
                setRecyclerView();
            } catch (ProcedureException e) {
                Utilities.showToast(this, "Unable to get all procedures.");
            }

        // 7: all stores
        } else if (requestType == 7) {
            isStoresWaiting = false;

            try {
                JSONArray storesArray = new JSONArray(response);
                // The new store list rebuilds the spinner so its entries and selection match it.
                AppController.getCurrentUser().setStores(storesArray);
                setStoreSpinner();
            } catch (JSONException e) {
                Log.d("parseArrayStores", e.getMessage(), e);
            }

        // 0: nothing more to wait for
        } else if (requestType == 0) {
            isStoresWaiting = false;
            isProceduresWaiting = false;
        }
        handleFinishRequest();
    }

    @Override
    public void onClick(View v) {
        AppController.functionReport();
        switch (v.getId()) {
            case R.id.logoutContainer: {
                // The logout call reads the token from the current user, so it has to come before
                // clearCurrentUser. With the session already ended there is no token to end.
                if (AppController.getCurrentUser() != null) {
                    userNet.logout(AppController.getCurrentUser().getAuth_token());
                }
                AppController.clearCurrentUser(this);
                switchToLogin();
                break;
            }
            case R.id.inspectionsContainer: {
                startInspection();
                break;
            }
            case R.id.latestInspectionsContainer: {
                startLatestInspections();
                break;
            }
        }
    }

    private void handleFinishRequest() {
        AppController.functionReport();

        boolean nextState = isProceduresWaiting || isStoresWaiting;
        if (!nextState) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns true after opening the stored background inspection as the only entry in the
     * inspection list, selected at index 0.
     */
    private boolean checkForBackgroundInspection() {
        Inspection backgroundInspection = AppController.getBackgroundInspection(this);
        if (backgroundInspection != null) {
            ArrayList<Inspection> localInspection = new ArrayList<>();
            localInspection.add(backgroundInspection);
            AppController.setInspections(localInspection);
            AppController.setSelectedInspection(0);
            switchToInspection();
        }
        return backgroundInspection != null;
    }


    public void switchToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    public void switchToInspection() {
        Intent intent = new Intent(this, InspectionActivity.class);
        startActivity(intent);
    }

    /**
     * Both inspection tiles open the same list activity; only the status type passed under "type"
     * differs, Incomplete here and Recent below.
     */
    public void startInspection() {
        Intent intent = new Intent(this, LatestInspectionsActivity.class);
        intent.putExtra("type", Utilities.StatusType.Incomplete);
        startActivity(intent);
    }

    public void startLatestInspections() {
        Intent intent = new Intent(this, LatestInspectionsActivity.class);
        intent.putExtra("type", Utilities.StatusType.Recent);
        startActivity(intent);
    }
}
