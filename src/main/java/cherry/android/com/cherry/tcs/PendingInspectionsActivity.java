/*
 * Points the base pending-inspections screen's navigation hooks at this package's dashboard,
 * pending-inspections and login activities, launching each with FLAG_ACTIVITY_CLEAR_TOP.
 */
package cherry.android.com.cherry.tcs;

import android.content.Intent;

public class PendingInspectionsActivity extends cherry.android.com.cherry.PendingInspectionsActivity {
    @Override
    protected void startDashboardActivity() {
        Intent intent = new Intent(this, DashboardActivity.class);
        // CLEAR_TOP reuses an instance of the target already in the task and finishes the
        // activities above it, rather than stacking a duplicate.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void startPendingInspections() {
        Intent intent = new Intent(this, PendingInspectionsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
