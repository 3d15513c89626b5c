/*
 * Shows a dialog for editing the current vehicle's VIN, make, model, year, engine, mileage, plate
 * and plate state. initViews binds the widgets and loads the vehicle, and updateFields fills the
 * form and wires the state picker and VIN scanner to the host ServiceRequestActivity. Save builds
 * an updated vehicle with getUpdatedVehicle, sends it through NetworkHelper.updateVehicle and
 * closes the dialog at once. UpdateVehicleDelegate later either stores the vehicle in
 * AppController and asks the host to refresh, or shows an error alert. No field is validated
 * before sending.
 */
package cherry.android.com.cherry.tcs;

import Models.StateClass;
import Models.Vehicle;

import Network.NetworkDelegate;

import Utils.CustomerSpinners;
import Utils.LoadingPanel;
import Utils.Utilities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.tcs.Models.TCSVehicle;
import cherry.android.com.cherry.tcs.Network.NetworkHelper;

import org.json.JSONObject;

public class VehicleEditModal extends DialogFragment {

    /**
     * The vehicle shown in the form. It stays an empty TCSVehicle when AppController has no
     * current vehicle.
     */
    private TCSVehicle mVehicle = new TCSVehicle();

    Activity activity;
    View mView;

    EditText vinEditText, makeEditText, modelEditText,yearEditText, engineEditText, plateEditText, mileageEditText, vehicleStateEditText;

    Button bSave, bCancel;
    View mRootView;
    ImageButton vinScan;

    ServiceRequestActivity delegate;

    private String old_state = "";
    private String old_plate = "";
    private String old_vin = "";


    private void initViews(View view) {
        this.bSave = view.findViewById(R.id.bSave);
        this.bCancel = view.findViewById(R.id.bCancel);
        mRootView = view;
        vinEditText = view.findViewById(R.id.vinEditText);
        makeEditText = view.findViewById(R.id.makeEditText);
        modelEditText = view.findViewById(R.id.modelEditText);
        yearEditText = view.findViewById(R.id.yearEditText);
        engineEditText = view.findViewById(R.id.engineEditText);
        mileageEditText = view.findViewById(R.id.mileageEditText);
        plateEditText = view.findViewById(R.id.plateEditText);
        vehicleStateEditText = view.findViewById(R.id.plateStateEditText);
        vinScan = view.findViewById(R.id.vinScan);
        // activity is set in onCreateDialog before this runs, so this cast yields the same host as
        // the one made there.
        delegate = (ServiceRequestActivity) activity;

        if(AppController.getCurrentVehicle() != null) {
            mVehicle = AppController.getCurrentVehicle();
        }

        updateFields();
    }



    private void updateFields() {
        plateEditText.setText(mVehicle.getLicensePlate());
        // The stored plate state is converted from initials to a full name for display. If the
        // lookup throws, the field keeps its previous text, and a debug line is logged only when
        // that text is empty.
        try {
            vehicleStateEditText.setText(StateClass.GetFullStateName(CustomerSpinners.USA, mVehicle.getLicenseState()));
        } catch(Exception ex) {
            if (Utilities.getCleanString(vehicleStateEditText).equals("")) {
                Log.d("StateSearchError", "State not found by country / initials");
            }
        }
        vinEditText.setText(mVehicle.getVin());
        makeEditText.setText(mVehicle.getMake());
        modelEditText.setText(mVehicle.getModel());
        yearEditText.setText(mVehicle.getYear());
        engineEditText.setText(mVehicle.getOption());
        mileageEditText.setText(mVehicle.getMileage());

        old_state = Utilities.getCleanString(vehicleStateEditText);
        old_plate = Utilities.getCleanString(plateEditText).toUpperCase();
        old_vin = Utilities.getCleanString(vinEditText).toUpperCase();


        vehicleStateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Records this field on the host before opening the state search screen. The
                    // launch is skipped while the loading panel's dialog is showing.
                    delegate.selectedState = vehicleStateEditText;
                    old_plate = Utilities.getCleanString(plateEditText).toUpperCase();
                    old_vin = Utilities.getCleanString(vinEditText).toUpperCase();
                    if (!LoadingPanel.dialog.isShowing()) {
                        cherry.android.com.cherry.AppController.past_activity = (ServiceRequestActivity) getActivity();
                        Intent intent = new Intent(cherry.android.com.cherry.AppController.past_activity, SearchStateActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        vinScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The VIN field is handed to the host before the scanner starts, with request code
                // 1 on this fragment.
                delegate.vinEdit = vinEditText;
                Intent intent = new Intent(delegate, ScanningActivity.class);
                startActivityForResult(intent, 1);
            }
        });

    }

    private void saveVehicle() {
        NetworkHelper.updateVehicle(getContext(), AppController.getCurrentOrder(), getUpdatedVehicle(), true, new UpdateVehicleDelegate());
    }

    /**
     * Writes the form into the vehicle returned by AppController rather than into mVehicle, and
     * takes the system ID from the current order, so both a current vehicle and a current order
     * must exist.
     */
    private TCSVehicle getUpdatedVehicle() {
        TCSVehicle updatedVehicle = AppController.getCurrentVehicle();

        updatedVehicle.setVehicleSysID(AppController.getCurrentOrder().getVehicleSysID());
        updatedVehicle.setYear(yearEditText.getText().toString());
        updatedVehicle.setMake(makeEditText.getText().toString());
        updatedVehicle.setModel(modelEditText.getText().toString());
        updatedVehicle.setOption(engineEditText.getText().toString());
        updatedVehicle.setLicensePlate(plateEditText.getText().toString());
        // Keeps only the first two characters, so "ABC" gives "AB". With fewer than two characters
        // the stored state is left unchanged.
        if(vehicleStateEditText.getText().toString().length() >= 2) {
            updatedVehicle.setLicenseState(vehicleStateEditText.getText().toString().substring(0,2));
        }
        updatedVehicle.setVin(vinEditText.getText().toString());
        updatedVehicle.setMileage(mileageEditText.getText().toString());
        return updatedVehicle;
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        activity = getActivity();
        delegate = (ServiceRequestActivity) activity;
        mView = activity.getLayoutInflater().inflate(R.layout.fragment_vehicle_edit_modal, null);
        initViews(mView);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(mView).setCancelable(true);

        bSave.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog closes right after the request is sent, without waiting for the
                // reply.
                saveVehicle();
                dismiss();
            }
        });

        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Trims the VIN and the plate but passes the state text as it stands.
     */
    public Vehicle getVehicleParams() {
        Vehicle returnVehicle = new Vehicle();
        returnVehicle.setVin(Utilities.getCleanString(vinEditText).trim());
        returnVehicle.setLicense(Utilities.getCleanString(plateEditText).trim());
        returnVehicle.setLicenseState(Utilities.getCleanString(vehicleStateEditText));
        return returnVehicle;
    }

    private class UpdateVehicleDelegate implements NetworkDelegate.AsyncResponse {

        @Override
        public void processFinish(String output) {
            try {
                if(output != null) {
                    JSONObject responseObject = new JSONObject(output);
                    // Any response value that contains "success" counts as success. The vehicle is
                    // then rebuilt from the form, stored as current, and the host refreshes its
                    // views.
                    if(responseObject.has("response") && responseObject.optString("response").contains("success")) {
                        AppController.setCurrentVehicle(getUpdatedVehicle());
                        delegate.setViews();
                        dismiss();
                    } else {
                        if(responseObject.has("message")) {
                            failure(responseObject.optString("message"));
                        } else {
                            failure("Server responded with a failed status for call to UpdateVehicle");
                        }
                    }
                } else {
                    failure("Server call to UpdateVehicle failed");
                }
            } catch (Exception e) {
                e.printStackTrace();
                failure("Server call to UpdateVehicle failed or responded with non-JSON data");
            }
        }

        private void failure(String message) {
            // The host activity, since the dialog is already dismissed when the reply comes.
            new AlertDialog.Builder(activity)
            .setTitle("Network Error")
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                // OK only closes the alert.
                public void onClick(DialogInterface dialog, int which) {
                }
            })
            .setIcon(android.R.drawable.ic_dialog_alert)
            .show();
        }
    }
}
