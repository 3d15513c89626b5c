/*
 * Adapts the base inspection screen for this package. It hides the customer-info button, takes its
 * vehicle from AppController's current vehicle, and routes customer search and media selection to
 * this package's screens. The update button validates, links the selected inspection to the
 * current order as non-draft, and sends the whole order. UpdateOrderDelegate then reports the
 * outcome: on success it replaces the stored inspection with the server's copy and closes the
 * screen, otherwise it shows a network-error dialog. Leaving by back press asks for confirmation
 * first.
 */
package cherry.android.com.cherry.tcs;

import Adapters.ProcedureServicesAdapter;

import Models.Inspection;
import Models.InspectionViewModels.InspectionButtonImage;
import Models.Vehicle;

import Network.NetworkDelegate;

import Utils.Json;
import Utils.LoadingPanel;
import Utils.Utilities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.ServicesDelegateActivity;
import cherry.android.com.cherry.tcs.Models.TCSVehicle;
import cherry.android.com.cherry.tcs.Network.NetworkHelper;

import org.json.JSONObject;

public class InspectionActivity extends cherry.android.com.cherry.InspectionActivity {


    /**
     * Stays null when no current vehicle exists at creation, and then getVehicle returns null.
     */
    private TCSVehicle mVehicle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        customerInfoButton.setVisibility(View.GONE);
        // Read once at creation, so later changes to the current vehicle are not picked up.
        if (AppController.getCurrentVehicle() != null) mVehicle = AppController.getCurrentVehicle();
    }

    @Override
    protected void startFindCustomerActivity() {
        startActivity(new Intent(this, cherry.android.com.cherry.tcs.FindCustomerActivity.class));
    }

    @Override
    public void startMediaSelect(ServicesDelegateActivity.ServiceType serviceType, InspectionButtonImage send_media) {
        // A new inspection is saved before the media screen opens.
        if (AppController.getSelectedInspection().isNewInspection()) Inspection.saveInspection(this, 0, 1);
        // A negative mediaPosition means no service row is targeted. Only a non-negative index
        // attaches the image button to that service.
        if (mediaPosition >= 0) AppController.getSelectedInspection().getCustomer().getProcedure().getServices().get(mediaPosition).camera_button = send_media;
        startActivityForResult(new Intent(this, MediaSelectActivity.class), ProcedureServicesAdapter.MEDIA_REQUEST);
    }

    @Override
    public Vehicle getVehicle() {
        Vehicle vehicle = null;

        // Converted from the package's vehicle type on each call.
        if (mVehicle != null) vehicle = mVehicle.toCherryVehicle();

        return vehicle;
    }

    @Override
    public void onClick(View view) {

        AppController.getSelectedInspection();
        switch (view.getId()) {
            case R.id.updateInspection:
                // Invalid input stops here, before the loading panel is shown.
                if (!validate()) return;

                LoadingPanel.Show(this, "Saving inspection...");
                AppController.getSelectedInspection().workOrderID = AppController.getCurrentOrder().getOrderID();
                // draft 0 marks the inspection as submitted, and the delegate reads it to choose
                // between the "Submitted" and "Saved" toasts.
                AppController.getSelectedInspection().draft = 0;
                NetworkHelper.updateOrder(this, AppController.getCurrentOrder(), true, new UpdateOrderDelegate());
                break;
            default:
                // All other buttons keep the base behaviour.
                super.onClick(view);
                break;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The header shows the customer name only when both the order and its name exist;
        // otherwise the base header text stays. onResume repeats this on return.
        if(AppController.getCurrentOrder()!=null){
            if(AppController.getCurrentOrder().getCustomerName()!=null){
                String text = AppController.getCurrentOrder().getCustomerName();
                txtHeader.setText(text);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(AppController.getCurrentOrder()!=null){
            if(AppController.getCurrentOrder().getCustomerName()!=null){
                String text = AppController.getCurrentOrder().getCustomerName();
                txtHeader.setText(text);
            }
        }
    }

    private class UpdateOrderDelegate implements NetworkDelegate.AsyncResponse {

        @Override
        public void processFinish(String output) {
            // Hidden first so the panel closes on every path, including errors.
            LoadingPanel.HideLoad();

            try {
                if (output != null) {
                    JSONObject object = new JSONObject(output);
                    // The expected shape is an "order" object holding a "response" with "status"
                    // and "message", plus an optional "inspection". A missing order or response is
                    // treated like a null reply.
                    if (object.has("order") && object.getJSONObject("order").has("response")) {

                        JSONObject order = object.getJSONObject("order");
                        if (order.getJSONObject("response").getString("status").equalsIgnoreCase("success")) {
                            // A draft other than 1, such as the 0 set on submit, gives
                            // "Submitted". A null draft or 1 gives "Saved".
                            if (AppController.getSelectedInspection().draft != null && AppController.getSelectedInspection().draft.intValue() != 1) Utilities.showToast(InspectionActivity.this, "Successfully Submitted");
                            else Utilities.showToast(InspectionActivity.this, "Successfully Saved");

                            if (order.has("inspection")) {
                                Inspection newInspection = Json.toJavaClass(Inspection.class, order.getJSONObject("inspection").toString());
                                // Replaces the entry at the selected index in the shared
                                // inspection list with the parsed server copy.
                                AppController.getInspections().set(AppController.getSelectedInspectionIndex(), newInspection);
                            }

                            InspectionActivity.this.finish();
                        } else
                            failure("Server call to UpdateOrder failed with message: " + object.getJSONObject("order").getJSONObject("response").getString("message"));
                    } else
                        failure("Server call to UpdateOrder failed for Location ID " + AppController.getCurrentUser().getSelectedStore().getLocation());
                } else
                    failure("Server call to UpdateOrder failed for Location ID " + AppController.getCurrentUser().getSelectedStore().getLocation());
            } catch (Exception e) {
                e.printStackTrace();
                failure("Server call to UpdateOrder failed or responded with non-JSON data for Location ID " + AppController.getCurrentUser().getSelectedStore().getLocation());
            }
        }

        /**
         * The OK button only closes the dialog, so the activity stays open after a failure.
         */
        private void failure(String message) {
            new AlertDialog.Builder(InspectionActivity.this)
                    .setTitle("Network Error")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    @Override
    protected void saveOnBackPress() {
        // "Continue" finishes without submitting, and the cancel button only closes the warning.
        new AlertDialog.Builder(this)
                .setTitle("Warning")
                .setMessage("You will loose all entered data by leaving the inspection without submitting.")
                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setNegativeButton("Continue", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

}
