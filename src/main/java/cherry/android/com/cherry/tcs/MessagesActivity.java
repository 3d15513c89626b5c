/*
 * Lists customers with message threads, loaded from the server as JSON each time the screen
 * resumes. Tapping a row opens MessageActivity, passing that customer on as JSON. customerList is
 * filled only by the delegate, so rows can be tapped only once a response has built the adapter.
 */
package cherry.android.com.cherry.tcs;

import Models.CustomerGsonAux;

import Network.NetworkDelegate;

import Utils.Json;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.tcs.Adapters.MessagesAdapter;
import cherry.android.com.cherry.tcs.Network.NetworkHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class MessagesActivity extends AppCompatActivity implements View.OnClickListener, MessagesAdapter.ItemClickListener {

    /**
     * onItemClick indexes this list by adapter position, which matches because the adapter is
     * built from this same list.
     */
    List<CustomerGsonAux> customerList;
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
        messagesRecycler = findViewById(R.id.messagesRecycler);
    }

    protected void setViews() {
        // Runs on every resume, so the list is reloaded from the server each time.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Without the recycler, no request is made.
        if (messagesRecycler != null) {
            messagesRecycler.setHasFixedSize(true);
            messagesRecycler.setLayoutManager(layoutManager);
            NetworkHelper.messageList(this, new MessageListDelegate());
        }
    }

    private class MessageListDelegate implements NetworkDelegate.AsyncResponse {
        @Override
        public void processFinish(String output) {

            // A null response leaves any earlier list and adapter in place.
            if (output == null) {
                return; //need to notify the user this failed
            }

            customerList = Json.toListOfJavaClass(CustomerGsonAux.class, output, new TypeToken<List<CustomerGsonAux>>(){}.getType());
            MessagesAdapter adapter = new MessagesAdapter(customerList, MessagesActivity.this);
            adapter.setClickListener(MessagesActivity.this);
            // Each response swaps in a new adapter with the click listener attached.
            messagesRecycler.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onItemClick(View view, int position) {
        CustomerGsonAux customer = customerList.get(position);
        // MessageActivity takes the customer, with its messages, from this intent.
        startActivity(new Intent(this, MessageActivity.class).putExtra(MessageActivity.CUSTOMER_KEY, new Gson().toJson(customer)));
    }
}
