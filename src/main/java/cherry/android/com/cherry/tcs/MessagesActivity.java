package cherry.android.com.cherry.tcs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.tcs.Adapters.MessagesAdapter;
import cherry.android.com.cherry.tcs.Models.TCSCustomer;

import java.util.List;

/**
 * List of customers with messages; a row opens the single-thread screen.
 */
public class MessagesActivity extends AppCompatActivity implements View.OnClickListener, MessagesAdapter.ItemClickListener {

    List<TCSCustomer> customerList;
    RecyclerView messagesRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        getViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setViews();
    }

    protected void getViews() {
        messagesRecycler = (RecyclerView) findViewById(R.id.messagesRecycler);
    }

    protected void setViews() {
        // Runs on every resume; only the layout manager is set here.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        if (messagesRecycler != null) {
            messagesRecycler.setHasFixedSize(true);
            messagesRecycler.setLayoutManager(layoutManager);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(View view, int position) {
        TCSCustomer customer = customerList.get(position);
        // MessageActivity takes its customer from AppController, not from this intent.
        startActivity(new Intent(this, MessageActivity.class));
    }
}
