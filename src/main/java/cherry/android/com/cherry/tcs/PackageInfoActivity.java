/*
 * Shows one package's title, status and item list from JSON in the intent, with the user's logo
 * downloaded into the header. The message button opens the message list. mPackage is parsed before
 * super.onCreate and used by setViews on every resume with no null check, so the extra must be
 * present.
 */
package cherry.android.com.cherry.tcs;

import Networking.DownloadImageTask;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.tcs.Adapters.PackageInfoAdapter;
import cherry.android.com.cherry.tcs.Models.TCSPackage;

import com.google.gson.Gson;

import net.hockeyapp.android.metrics.MetricsManager;

import pl.droidsonroids.gif.GifImageView;

public class PackageInfoActivity extends AppCompatActivity implements View.OnClickListener {

    public static String PACKAGE_KEY = "PACKAGE_KEY";
    RecyclerView packageInfoRecycler;
    Button messageButton;
    TextView packageNameTextView, tvTitle;
    GifImageView ivDashboardILogo;



    TCSPackage mPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A missing extra leaves mPackage null.
        if (getIntent().hasExtra(PACKAGE_KEY)) mPackage = new Gson().fromJson(getIntent().getStringExtra(PACKAGE_KEY), TCSPackage.class);

        // Registers the application with HockeyApp metrics before the base onCreate runs.
        MetricsManager.register(getApplication());
        super.onCreate(savedInstanceState);

        cherry.android.com.cherry.AppController.functionReport();
        setContentView(R.layout.activity_package_info);
        getViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        setViews();
    }

    protected void getViews() {
        messageButton = findViewById(R.id.messageButton);
        packageNameTextView = findViewById(R.id.packageNameTextView);
        packageInfoRecycler = findViewById(R.id.packageInfoRecycler);
        tvTitle = findViewById(R.id.tvTitle);
        ivDashboardILogo = findViewById(R.id.ivDashboardLogo);

    }

    private void setViews() {
        // Downloads only when the user has a logo URL, passing the auth token with it, and repeats
        // on every resume.
        if(AppController.getCurrentUser().getLogo()!=null) new DownloadImageTask(ivDashboardILogo, this, AppController.getCurrentUser().getAuth_token()).execute(AppController.getCurrentUser().getLogo());
        messageButton.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        if (packageInfoRecycler != null) {
            packageInfoRecycler.setHasFixedSize(true);
            packageInfoRecycler.setLayoutManager(layoutManager);
            // The list shows the package's items in a vertical layout.
            PackageInfoAdapter packageInfoAdapter = new PackageInfoAdapter(mPackage.getPackageItems(), this);
            packageInfoRecycler.setAdapter(packageInfoAdapter);
        }
        // The title reads as "title - status", e.g. "Brakes - Pending".
        tvTitle.setText(String.format("%s - %s", mPackage.getTitle(), mPackage.getPackageStatus()));
    }

    @Override
    public void onClick(View view) {
        // Only the message button is wired to this listener.
        if (view.getId() == R.id.messageButton) startActivity(new Intent(this, MessagesActivity.class));
    }
}
