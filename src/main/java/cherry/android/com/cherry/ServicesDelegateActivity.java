package cherry.android.com.cherry;

import Adapters.ProcedureServicesAdapter;

import Models.Inspection;
import Models.InspectionViewModels.InspectionButtonImage;
import Models.Vehicle;

import Networking.ResultError;

import Utils.Utilities;

import android.content.Intent;

/**
 * Base of the screens that host a ProcedureServicesAdapter and its modals. A media request records
 * which kind of item asked for it (mediaType) and its row (mediaPosition, -1 when there is none),
 * then starts the media picker for request code 104; the host routes the result by mediaType.
 */
public abstract class ServicesDelegateActivity extends SearchStateDelegateActivity {

    public enum ServiceType { GENERAL, BRAKES, TIRES }

    protected ServiceType mediaType;
    protected int mediaPosition = -1;

    /** For media with no service row, such as a brake. */
    public void setMediaSelect(ServiceType serviceType) {
        setMediaSelect(serviceType, -1, null);
    }

    public void setMediaSelect(ServiceType serviceType, int adapterPosition, InspectionButtonImage button) {
        mediaType = serviceType;
        mediaPosition = adapterPosition;
        startMediaSelect(serviceType, button);
    }

    /**
     * Attaches the row's camera button to its service, so the result can recolour it, and opens
     * the media picker.
     */
    public void startMediaSelect(ServiceType serviceType, InspectionButtonImage button) {
        Inspection inspection = AppController.getSelectedInspection();
        if (mediaPosition >= 0 && inspection != null) {
            inspection.getCustomer().getProcedure().getServices().get(mediaPosition).camera_button = button;
        }
        startActivityForResult(new Intent(this, MediaSelectActivity.class), ProcedureServicesAdapter.MEDIA_REQUEST);
    }

    /** The vehicle of the inspection being edited, used by the tires modal. */
    public Vehicle getVehicle() {
        Inspection inspection = AppController.getSelectedInspection();
        return inspection == null ? null : inspection.getVehicle();
    }

    // Screens without a state field keep these defaults.
    @Override
    public void searchStateCarfax(String state) {
    }

    @Override
    public void on_NetworkFinish(Utilities.RequestType requestType, Utilities.ApiCalled apiCalled, String response) {
    }

    @Override
    public void onNetworkError(Utilities.ApiCalled apiCalled, ResultError resultError) {
    }

    @Override
    public boolean validate() {
        return true;
    }
}
