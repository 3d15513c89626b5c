package cherry.android.com.cherry.tcs;

import Models.Message;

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
import cherry.android.com.cherry.tcs.Models.TCSCustomer;

/**
 * Shows one customer's header details and lets staff append messages to the thread on screen. The
 * customer is read from AppController once, in onCreate.
 */
public class MessageActivity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView messagesRecycler;
    LinearLayout headerRow;
    RelativeLayout newMessages;
    EditText newMessageEditText;
    TextView name, phone, plate, vehicle;
    TCSCustomer customer;
    MessageAdapter messageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before launch: setViews reads it with no null check.
        customer = AppController.getCurrentCustomer();
        setContentView(R.layout.activity_message);
        getViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setViews();
    }

    protected void getViews() {
        messagesRecycler = (RecyclerView) findViewById(R.id.messagesRecycler);
        headerRow = (LinearLayout) findViewById(R.id.headerRow);
        newMessages = (RelativeLayout) findViewById(R.id.newMessages);
        newMessageEditText = (EditText) findViewById(R.id.newMessageEditText);
        name = (TextView) findViewById(R.id.name);
        phone = (TextView) findViewById(R.id.phone);
        plate = (TextView) findViewById(R.id.plate);
        vehicle = (TextView) findViewById(R.id.vehicle);
    }

    /**
     * Runs on every resume, so the layout manager and editor listener are replaced each time.
     */
    protected void setViews() {
        headerRow.setVisibility(View.VISIBLE);
        newMessages.setVisibility(View.GONE);

        name.setText(customer.getDisplayName());
        phone.setText(customer.getPhone());
        plate.setText(String.format("%s %s", customer.getLicenseState(), customer.getLicensePlate()));
        vehicle.setText(customer.getVehicleDesc());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Stacks from the bottom so the newest messages sit next to the input.
        layoutManager.setStackFromEnd(true);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        if (messagesRecycler != null) {
            messagesRecycler.setHasFixedSize(true);
            messagesRecycler.setLayoutManager(layoutManager);
        }

        newMessageEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        newMessageEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done returns true even with empty text, so the action always counts as handled.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (newMessageEditText.getText().toString().length() > 0) {
                        Message message = new Message();
                        // Marked as a staff message, not new; it is only added to the adapter
                        // here.
                        message.setNew(false);
                        message.setCustomer(false);
                        message.setMessage(newMessageEditText.getText().toString());

                        messageAdapter.addToList(message);
                        // Scrolls to the message just added at the end.
                        messagesRecycler.scrollToPosition(messageAdapter.getItemCount() - 1);

                        newMessageEditText.setText("");
                        AppController.hideKeyboard(MessageActivity.this);
                    }
                    return true;
                }
                return false;
            }
        });
    }


    @Override
    public void onClick(View view) {

    }
}
