/*
 * Lists the procedures of the current user's selected store and turns a tapped one into a new
 * inspection for the current vehicle and work order. onCreate sets the layout before initViews,
 * which builds the list, wires the message button and starts the optional logo download. A tap
 * appends the inspection to AppController's shared list, selects it by its index, opens
 * InspectionActivity and closes this screen.
 */
package cherry.android.com.cherry.tcs;

import Adapters.InspectionTypeAdapter;

import Models.Inspection;
import Models.Procedure;

import Networking.DownloadImageTask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.ServicesDelegateActivity;

import net.hockeyapp.android.metrics.MetricsManager;

import pl.droidsonroids.gif.GifImageView;

public class SelectInspectionActivity extends ServicesDelegateActivity implements View.OnClickListener, InspectionTypeAdapter.ItemClickListener {

    Button messageButton;
    GifImageView ivDashboardILogo;

    /**
     * This has to run after setContentView, because findViewById only searches the inflated
     * layout. The logo is downloaded only when the user has one, and the request uses the user's
     * auth token.
     */
    protected void initViews() {
        setRecyclerView();
        this.messageButton = findViewById(R.id.messageButton);
        this.messageButton.setOnClickListener(this);

        ivDashboardILogo = findViewById(R.id.ivDashboardLogo);
        if ( AppController.getCurrentUser().getLogo() != null ) {
            new DownloadImageTask(ivDashboardILogo, this, AppController.getCurrentUser().getAuth_token()).execute(AppController.getCurrentUser().getLogo());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MetricsManager.register(this.getApplication());
        super.onCreate(savedInstanceState);
        AppController.functionReport();
        setContentView(R.layout.activity_select_inspection);
        initViews();
    }

    public void setRecyclerView() {
        AppController.functionReport();
        RecyclerView recyclerView = findViewById(R.id.listInspecitonTypes);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // When the layout has no list view, list setup is skipped entirely.
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            InspectionTypeAdapter adapter = new InspectionTypeAdapter(AppController.getCurrentUser().getSelectedStore().getProcedures(), this);
            adapter.setClickListener(this);
            recyclerView.setAdapter(adapter);

        }
    }

    @Override
    public void onItemClick(View view, Procedure procedure) {
        Inspection inspection = new Inspection(procedure);
        AppController.getCurrentVehicle();
        AppController.getCurrentCustomer();
        inspection.setVehicle(AppController.getCurrentVehicle().getCherryVehicle());
        inspection.workOrderID = AppController.getCurrentOrder().getOrderID();
        AppController.getInspections().add(inspection);
        // The new inspection is the last element, so its index is size minus one. For example,
        // with two existing inspections it becomes index 2.
        int pos = AppController.getInspections().size()-1;
        AppController.setSelectedInspection(pos);
        Intent i = new Intent(this, InspectionActivity.class);
        startActivity(i);
        // Finishing removes this chooser from the back stack, so Back from the inspection does not
        // return here.
        finish();
    }

    @Override
    public void onClick(View v) {
        int btnID = v.getId();
        if (btnID == R.id.messageButton) {
            Intent i = new Intent(this, MessagesActivity.class);
            startActivity(i);
        }
    }
}
