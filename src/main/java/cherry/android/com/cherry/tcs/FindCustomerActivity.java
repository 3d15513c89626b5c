/*
 * Sends the base customer search to this package's scanning and state-search screens, and records
 * itself in AppController.past_activity before opening state search.
 */
package cherry.android.com.cherry.tcs;

import android.content.Intent;

public class FindCustomerActivity extends cherry.android.com.cherry.FindCustomerActivity {


    @Override
    protected void scanVIN() {
        startActivityForResult(new Intent(this, ScanningActivity.class), 1);
    }

    @Override
    protected void startSearchStateActivity() {
        cherry.android.com.cherry.AppController.past_activity = this;
        startActivity(new Intent(this, SearchStateActivity.class));
    }
}
