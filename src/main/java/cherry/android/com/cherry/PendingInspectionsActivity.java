package cherry.android.com.cherry;

import Adapters.PendingInspectionsAdapter;

import Models.Inspection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The inspections held in the app (AppController.getInspections()), incomplete and complete in
 * two lists. A row opens its inspection; the buttons lead to the dashboard, this screen again
 * and login.
 */
public class PendingInspectionsActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView incompleteInspectionsList;
    RecyclerView completeInspectionsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_inspections);

        incompleteInspectionsList = findViewById(R.id.incompleteInspectionsList);
        completeInspectionsList = findViewById(R.id.completeInspectionsList);

        findViewById(R.id.pendingDashboardButton).setOnClickListener(this);
        findViewById(R.id.pendingRefreshButton).setOnClickListener(this);
        findViewById(R.id.pendingLoginButton).setOnClickListener(this);

        List<Inspection> inspections = AppController.getInspections();

        // Both adapters get the whole list; each hides the rows of the other kind, so a row's
        // position is its index in AppController's list.
        incompleteInspectionsList.setLayoutManager(new LinearLayoutManager(this));
        incompleteInspectionsList.setAdapter(new PendingInspectionsAdapter(this, inspections, true));
        completeInspectionsList.setLayoutManager(new LinearLayoutManager(this));
        completeInspectionsList.setAdapter(new PendingInspectionsAdapter(this, inspections, false));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pendingDashboardButton:
                startDashboardActivity();
                break;
            case R.id.pendingRefreshButton:
                startPendingInspections();
                break;
            case R.id.pendingLoginButton:
                startLoginActivity();
                break;
        }
    }

    protected void startDashboardActivity() {
        startActivity(new Intent(this, DashboardActivity.class));
    }

    protected void startPendingInspections() {
        startActivity(new Intent(this, PendingInspectionsActivity.class));
    }

    protected void startLoginActivity() {
        startActivity(new Intent(this, LoginActivity.class));
    }
}
