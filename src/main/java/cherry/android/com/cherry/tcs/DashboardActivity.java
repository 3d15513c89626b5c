/*
 * A dashboard that adds customer, progress and message buttons to the shared dashboard base class.
 * On each resume it drops the current technician and empties the inspection list held in
 * AppController. initViews binds the buttons and loads the dealer logo, and onClick routes the
 * three buttons to their screens, passing any other view to the base class.
 */
package cherry.android.com.cherry.tcs;

import Networking.DownloadImageTask;

import Utils.Utilities;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import cherry.android.com.cherry.R;

import pl.droidsonroids.gif.GifImageView;

public class DashboardActivity extends cherry.android.com.cherry.DashboardActivity {
    Button customerButton;
    Button progressButton;
    Button messageButton;

    // Dealer logo shown at the top of the screen.
    GifImageView ivDashboardILogo;

    public void onResume()
    {
        super.onResume();
        // Because the technician is cleared here, the next CustomerSearchActivity resume finds
        // none and fetches the technician list again.
        AppController.setCurrentTechnician( null );
        if ( AppController.getInspections() != null )
            AppController.getInspections().clear();
    }

    protected void initViews()
    {
        super.initViews();
        customerButton = findViewById(R.id.customerButton);
        progressButton = findViewById(R.id.progressButton);
        messageButton = findViewById(R.id.messageButton);

        customerButton.setOnClickListener(this);
        progressButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);

        // Load the dealer logo.
        ivDashboardILogo = findViewById(R.id.ivDashboardLogo);

        // The current user is checked for null before the logo is read, since initViews may run
        // without a signed-in user.
        if(AppController.getCurrentUser() != null) {
            if (AppController.getCurrentUser().getLogo() != null)
                new DownloadImageTask(ivDashboardILogo, this, AppController.getCurrentUser().getAuth_token()).execute(AppController.getCurrentUser().getLogo());
        }
    }

    public void switchToLogin() { startActivity(new Intent(this, LoginActivity.class)); }

    /**
     * Opens the same CustomerMenuActivity that the progress button does.
     */
    public void switchToInspection() {
        startActivity(new Intent(this, CustomerMenuActivity.class));
    }

    public void startInspection()
    {
        // Show the incomplete inspections.
        Intent intent = new Intent(this, LatestInspectionsActivity.class);
        // The status type passed as "type" decides which inspections LatestInspectionsActivity
        // lists: Incomplete here, Recent below.
        intent.putExtra("type", Utilities.StatusType.Incomplete);
        startActivity(intent);
    }

    public void startLatestInspections()
    {
        // Show the recent inspections.
        Intent intent = new Intent(this, LatestInspectionsActivity.class);
        intent.putExtra("type", Utilities.StatusType.Recent);
        startActivity(intent);
    }

    public void onClick(View v)
    {
        switch (v.getId()) {
            case (R.id.progressButton):
                startActivity(new Intent(DashboardActivity.this, CustomerMenuActivity.class));
                break;
            case (R.id.customerButton):
                startActivity(new Intent(DashboardActivity.this, CustomerSearchActivity.class));
                break;
            case (R.id.messageButton):
                startActivity( new Intent(this, MessagesActivity.class) );
                break;
            default:
                // Ids not handled here, such as buttons from the base layout, fall through to the
                // base dashboard's click handling.
                super.onClick(v);
                break;
        }
    }
}
