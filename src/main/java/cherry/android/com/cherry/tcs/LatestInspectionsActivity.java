/*
 * Opens the inspection chosen in the base list. Recent entries go straight to InspectionActivity.
 * For other entries, the current customer and vehicle are rebuilt from the selected inspection. An
 * inspection with a non-empty work order ID then opens directly, while one without goes through
 * customer check-in first.
 */
package cherry.android.com.cherry.tcs;

import Utils.Utilities;

import android.content.Intent;

import cherry.android.com.cherry.tcs.Models.TCSCustomer;
import cherry.android.com.cherry.tcs.Models.TCSVehicle;

public class LatestInspectionsActivity extends cherry.android.com.cherry.LatestInspectionsActivity {
    @Override
    protected void switchToInspection() {
        if (type == Utilities.StatusType.Recent) startActivity(new Intent(this, InspectionActivity.class));
        else {
            AppController.setCurrentCustomer(new TCSCustomer(AppController.getSelectedInspection().getCustomer()));
            AppController.setCurrentVehicle(new TCSVehicle(AppController.getSelectedInspection().getVehicle()));
            if(AppController.getSelectedInspection().workOrderID != null && AppController.getSelectedInspection().workOrderID.length() != 0) startActivity(new Intent(this, InspectionActivity.class));
            else startActivity(new Intent(this, CustomerCheckInActivity.class));
        }
    }
}
