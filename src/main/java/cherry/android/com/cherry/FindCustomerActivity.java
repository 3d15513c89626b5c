/*
 * Looks up a vehicle and its owner on the inspection server, from a typed plate and state, or from
 * a VIN that is typed or scanned. search validates, shows the loading panel and asks
 * CustomerNetworking. The reply comes back on the main thread in onNetworkFinish, where
 * showVehicle shows it and setOnInspection writes it onto AppController's selected inspection. The
 * state field opens SearchStateActivity through AppController.past_activity, and a picked state
 * comes back in searchStateCarfax. byVin is shared between search and validate, so search sets it
 * first.
 */
package cherry.android.com.cherry;

import Models.Customer;
import Models.CustomerGsonAux;
import Models.Inspection;
import Models.Vehicle;

import Networking.CustomerNetworking;
import Networking.Networking;
import Networking.ResultError;

import Utils.LoadingPanel;
import Utils.Utilities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds the vehicle and its owner on the inspection server, by plate and plate state or by VIN
 * (typed or scanned), shows them and puts them on the selected inspection.
 */
public class FindCustomerActivity extends SearchStateDelegateActivity implements Networking.iNetwork, View.OnClickListener {

    private EditText plateEditText;
    private EditText vinEditText;
    private TextView resultTextView;
    private CustomerNetworking customerNetworking;
    /**
     * Written by search before validate reads it.
     */
    private boolean byVin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_customer);
        // Replies reach onNetworkFinish because this activity implements iNetwork.
        customerNetworking = new CustomerNetworking(this);

        plateEditText = findViewById(R.id.findPlateEditText);
        vinEditText = findViewById(R.id.findVinEditText);
        resultTextView = findViewById(R.id.findResultTextView);
        // selectedState belongs to the parent class, so the picker can fill it through
        // past_activity.
        selectedState = findViewById(R.id.findStateEditText);
        // Gaining focus opens the state picker instead of the keyboard.
        selectedState.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // AppController creates a hidden dialog at startup, so isShowing can be called
                // before the first Show.
                if (hasFocus && !LoadingPanel.dialog.isShowing()) {
                    startSearchStateActivity();
                }
            }
        });
        findViewById(R.id.searchPlateButton).setOnClickListener(this);
        findViewById(R.id.searchVinButton).setOnClickListener(this);
        findViewById(R.id.findVinScanButton).setOnClickListener(this);
    }

    protected void scanVIN() {
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(new Intent(this, ScanningActivity.class), 1);
    }

    protected void startSearchStateActivity() {
        // Set before the picker starts, so the picker can find this screen and fill selectedState.
        AppController.past_activity = this;
        startActivity(new Intent(this, SearchStateActivity.class));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.searchPlateButton:
                search(false);
                break;
            case R.id.searchVinButton:
                search(true);
                break;
            case R.id.findVinScanButton:
                scanVIN();
                break;
        }
    }

    private void search(boolean vin) {
        byVin = vin;
        if (!validate()) return;
        // The panel is hidden in onNetworkFinish, whatever the reply.
        LoadingPanel.Show(this, "Searching for vehicle...");
        if (vin) {
            customerNetworking.getVehicleByVin(AppController.getAuth_token(), Utilities.getCleanString(vinEditText).toUpperCase());
        } else {
            // validate ensures at least two characters, so substring keeps the state code; for
            // example, "UT - Utah" sends "UT".
            customerNetworking.getVehicleByLicense(AppController.getAuth_token(), Utilities.getCleanString(plateEditText).toUpperCase(),
                    Utilities.getCleanString(selectedState).substring(0, 2));
        }
    }

    /** A VIN search needs a VIN; a plate search needs the plate and its state. */
    @Override
    public boolean validate() {
        // For example, plate "ABC123" with state "U" is rejected, and so is a blank VIN.
        boolean valid = byVin ? Utilities.getCleanString(vinEditText).length() > 0
                : Utilities.getCleanString(plateEditText).length() > 0 && Utilities.getCleanString(selectedState).length() >= 2;
        if (!valid) Utilities.showToast(this, byVin ? "Please enter a VIN" : "Please enter the plate and its state");
        return valid;
    }

    /** A state was picked: search for the plate if one is typed. */
    @Override
    public void searchStateCarfax(String state) {
        // A pick made before a plate is typed does nothing.
        if (Utilities.getCleanString(plateEditText).length() > 0) search(false);
    }

    @Override
    public void onNetworkFinish(int requestType, String response) {
        // Hidden before branching, so a failure clears the panel too.
        LoadingPanel.HideLoad();
        // 12 is a plate result and 28 a VIN result; 11 means nothing was found, and 0 or 500 fall
        // to the last branch.
        if (requestType == 12 || requestType == 28) {
            showVehicle(response);
        } else if (requestType == 11) {
            resultTextView.setText("Vehicle not found");
        } else {
            resultTextView.setText("Search failed, please try again");
        }
    }

    // The look-ups reply through onNetworkFinish above, never through these.
    @Override
    public void on_NetworkFinish(Utilities.RequestType requestType, Utilities.ApiCalled apiCalled, String response) {
    }

    @Override
    public void onNetworkError(Utilities.ApiCalled apiCalled, ResultError resultError) {
    }

    private void showVehicle(String response) {
        try {
            JSONObject found = new JSONObject(response);
            // optString gives "" for a missing key, so with Year "2015", no MakeName and ModelName
            // "Civic" this shows "2015  Civic"; trim only strips the ends.
            String text = found.optString("Year") + " " + found.optString("MakeName") + " " + found.optString("ModelName");
            JSONObject owner = found.optJSONObject("customer");
            CustomerGsonAux customer = owner == null ? null : new Gson().fromJson(owner.toString(), CustomerGsonAux.class);
            if (customer != null) text += "\nOwner: " + customer.full_name;
            resultTextView.setText(text.trim());
            setOnInspection(found, customer);
        } catch (JSONException e) {
            // An unreadable reply changes nothing on the inspection.
            resultTextView.setText("Vehicle not found");
        }
    }

    /** The owner becomes the inspection's customer, and the found vehicle (the owner's record of it when there is one) its vehicle. */
    private void setOnInspection(JSONObject found, CustomerGsonAux owner) {
        Inspection inspection = AppController.getSelectedInspection();
        // Without a selected inspection, the result is only shown.
        if (inspection == null) return;

        Vehicle vehicle = new Vehicle();
        // optString returns "" rather than null, so getVin below always has a value to compare.
        vehicle.setVin(found.optString(Utils.Constants.VIN));
        vehicle.setLicense(found.optString("license"));
        vehicle.setLicenseState(found.optString("license_plate_state"));
        if (owner != null) {
            Customer customer = inspection.getCustomer();
            // The owner's fields overwrite the inspection's existing customer in place.
            customer.setId(owner.id);
            customer.setFullName(owner.full_name);
            customer.setPhone(owner.phone);
            customer.setEmail(owner.email);
            customer.setState(owner.state);
            if (owner.vehicles != null) {
                for (Vehicle known : owner.vehicles) {
                    // A known vehicle with the same VIN, ignoring case, replaces the built one, so
                    // its other fields come along.
                    if (vehicle.getVin().equalsIgnoreCase(known.getVin())) vehicle = known;
                }
            }
        }
        inspection.setVehicle(vehicle);
    }

    /** Request 1: the scanned text fills the VIN (its 17-character VIN when it holds one) and the VIN is searched. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK && data != null && data.getStringExtra("key") != null) {
            String scanned = data.getStringExtra("key").toUpperCase();
            // The class leaves out I, O and Q; for example, "VIN:1HGCM82633A004352" yields
            // "1HGCM82633A004352", since "VIN" holds an I. Without a match the whole text is used,
            // and validate still rejects it if it is blank.
            Matcher matcher = Pattern.compile("[A-HJ-NPR-Z0-9]{17}").matcher(scanned);
            vinEditText.setText(matcher.find() ? matcher.group() : scanned);
            search(true);
        }
    }
}
