/*
 * Shows the current order's vehicle specs in a vertical list, along with the user's logo and a
 * button that opens the messages screen. onCreate binds the views once. onResume calls setViews
 * each time the screen returns, so the logo download and the list adapter are rebuilt from
 * AppController's current user and order on every resume.
 */
package cherry.android.com.cherry.tcs;

import Networking.DownloadImageTask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.tcs.Adapters.VehicleInfoAdapter;

import net.hockeyapp.android.metrics.MetricsManager;

import pl.droidsonroids.gif.GifImageView;

public class VehicleInfoActivity extends AppCompatActivity implements View.OnClickListener {

    Button messageButton;
    RecyclerView vehicleInfoRecycler;
    GifImageView ivDashboardILogo;

    @Override
    protected void onCreate(Bundle savedInstanceData) {
        MetricsManager.register(getApplication());

        super.onCreate(savedInstanceData);
        AppController.functionReport();
        setContentView(R.layout.activity_vehicle_info);
        getViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        setViews();
    }

    protected void getViews() {
        messageButton = findViewById(R.id.messageButton);
        vehicleInfoRecycler = findViewById(R.id.vehicleInfoRecycler);
        ivDashboardILogo = findViewById(R.id.ivDashboardLogo);
    }

    /**
     * The logo is fetched with the user's auth token, and only when a logo is set. The recycler is
     * guarded against a missing view, but messageButton is used without a check.
     */
    private void setViews() {
        if (AppController.getCurrentUser().getLogo() != null) {
            new DownloadImageTask(ivDashboardILogo, this, AppController.getCurrentUser().getAuth_token()).execute(AppController.getCurrentUser().getLogo());
        }

        messageButton.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        if (vehicleInfoRecycler != null) {
            vehicleInfoRecycler.setHasFixedSize(true);
            vehicleInfoRecycler.setLayoutManager(layoutManager);
            VehicleInfoAdapter vehicleInfoAdapter = new VehicleInfoAdapter(AppController.getCurrentOrder().getVehicleSpecs(), this);
            vehicleInfoRecycler.setAdapter(vehicleInfoAdapter);
        }
    }

    @Override
    public void onClick(View view) {
        // Only messageButton is handled; clicks from any other view do nothing.
        switch (view.getId()) {
            case R.id.messageButton:
                Intent messagesIntent = new Intent(this, MessagesActivity.class);
                startActivity(messagesIntent);
        }
    }
}
