/*
 * Displays a single customer's message thread from JSON passed in the intent, and appends staff
 * replies typed into the edit field. onCreate parses the customer and finds the views. Each
 * onResume rebuilds the header, the list adapter and the editor listener from that parsed object.
 * Sending adds the message to the adapter at once and posts it to the server without waiting for
 * the reply.
 */
package cherry.android.com.cherry.tcs;

import Models.CustomerGsonAux;
import Models.Message;

import Network.NetworkDelegate;

import Utils.Json;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.tcs.Adapters.MessageAdapter;
import cherry.android.com.cherry.tcs.Network.NetworkHelper;

/**
 * Shows one customer's header details and thread, and lets staff append messages to it. The
 * customer is read from the intent once, in onCreate.
 */
public class MessageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key for the customer JSON, which MessagesActivity puts when a row is tapped.
     */
    public static String CUSTOMER_KEY = "CUSTOMER_KEY";

    RecyclerView messagesRecycler;
    LinearLayout headerRow;
    RelativeLayout newMessages;
    EditText newMessageEditText;
    TextView name, phone, plate, vehicle;
    /**
     * Its vehicles and messages lists are read without null checks.
     */
    CustomerGsonAux customer;
    MessageAdapter messageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be put by the caller: setViews reads it with no null check.
        customer = Json.toJavaClass(CustomerGsonAux.class, getIntent().getStringExtra(CUSTOMER_KEY));
        setContentView(R.layout.activity_message);
        getViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setViews();
    }

    protected void getViews() {
        messagesRecycler = findViewById(R.id.messagesRecycler);
        headerRow = findViewById(R.id.headerRow);
        newMessages = findViewById(R.id.newMessages);
        newMessageEditText = findViewById(R.id.newMessageEditText);
        name = findViewById(R.id.name);
        phone = findViewById(R.id.phone);
        plate = findViewById(R.id.plate);
        vehicle = findViewById(R.id.vehicle);
    }

    protected void setViews() {
        headerRow.setVisibility(View.VISIBLE);
        newMessages.setVisibility(View.GONE);

        name.setText(customer.full_name);
        phone.setText(customer.phone);
        // Only the first vehicle is shown, with the plate formatted as state then license, e.g.
        // "CA 7ABC123".
        if (customer.vehicles.size() > 0) {
            plate.setText(String.format("%s %s", customer.vehicles.get(0).license_plate_state, customer.vehicles.get(0).getLicense()));
            vehicle.setText(customer.vehicles.get(0).name);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // stackFromEnd keeps the last messages in view at the bottom.
        layoutManager.setStackFromEnd(true);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        if (messagesRecycler != null) {
            messagesRecycler.setHasFixedSize(true);
            messagesRecycler.setLayoutManager(layoutManager);
            // Each resume replaces the previous adapter with a new one.
            messageAdapter = new MessageAdapter(customer.messages, this);
            messagesRecycler.setAdapter(messageAdapter);
        }

        // The keyboard's Done action is the only send trigger, because onClick is empty.
        newMessageEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        newMessageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Empty input is ignored, but the Done action is still consumed.
                    if (newMessageEditText.getText().toString().length() > 0) {
                        Message message = new Message();
                        // Marked as a staff message, not new; it is added to the adapter and
                        // sent to the server.
                        message.setNew(false);
                        message.setCustomer(false);
                        message.setMessage(newMessageEditText.getText().toString());

                        // The message appears before the server replies and stays even if the call
                        // fails.
                        messageAdapter.addToList(message);
                        NetworkHelper.addMessage(MessageActivity.this, customer.id, message.getMessage(), new AddMessageDelegate());
                        // Scrolls to the index of the message just added.
                        messagesRecycler.scrollToPosition(messageAdapter.getItemCount() - 1);

                        newMessageEditText.setText("");
                        AppController.hideKeyboard(MessageActivity.this);
                    }
                    return true;
                }
                // Other editor actions fall through to default handling.
                return false;
            }
        });
    }

    private class AddMessageDelegate implements NetworkDelegate.AsyncResponse {
        @Override
        public void processFinish(String output) {

            // A null output marks a failed call, but nothing is shown to the user.
            if (output == null) {
                return; //need to notify the user this failed
            }
        }
    }

    @Override
    public void onClick(View view) {

    }
}
