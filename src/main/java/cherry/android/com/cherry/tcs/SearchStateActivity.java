/*
 * Limits the base state search to an optional most-recent section followed by USA, and makes Back
 * just finish.
 */
package cherry.android.com.cherry.tcs;

public class SearchStateActivity extends cherry.android.com.cherry.SearchStateActivity {

    @Override
    protected void addSections() {

        // The recent section is left out when its adapter is null.
        if(listadapter_recent != null) {
            adapter.addSection("MOST RECENT", listadapter_recent);
        }

        adapter.addSection("USA", listadapter_usa);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
