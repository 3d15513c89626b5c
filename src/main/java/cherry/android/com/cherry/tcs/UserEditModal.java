/*
 * Shows a dialog for editing the current customer's name, email, phone, address and state, and
 * saves only the fields that differ from the stored customer. initViews loads the customer and
 * fills the form through updateFields. Save runs validate, then getUpdates builds a map of changed
 * values that NetworkHelper.updateCustomer sends. UpdateCustomerDelegate handles the server reply:
 * on success it copies the same changes into mCustomer through saveCustomer, asks the host
 * ServiceRequestActivity to refresh and closes the dialog; otherwise it shows an error alert and
 * the form stays open. The host must be a ServiceRequestActivity, because onCreateDialog casts to
 * it.
 */
package cherry.android.com.cherry.tcs;

import Network.NetworkDelegate;

import Utils.LoadingPanel;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.tcs.Models.TCSCustomer;
import cherry.android.com.cherry.tcs.Network.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserEditModal extends DialogFragment {

    /**
     * The customer the form shows and diffs against. It stays a fresh empty TCSCustomer when
     * AppController has no current customer.
     */
    private TCSCustomer mCustomer = new TCSCustomer();

    Activity activity;
    View mView;

    Button bSave, bCancel;
    EditText firstNameEditText, lastNameEditText, emailEditText, phoneEditText, addressEditText, zipEditText, cityEditText, stateEditText;
    TextView tvSMS;
    Spinner sPhoneType;
    View mRootView;
    RadioButton rbYes, rbNo;

    /**
     * The host activity, used to hand off the state field to the state picker and to refresh the
     * host's views after a successful save.
     */
    ServiceRequestActivity delegate;

    private String old_state = "";
    private String old_plate = "";
    private String old_vin = "";


    /**
     * Binds every widget before updateFields reads them, because updateFields would fail on
     * unbound views.
     */
    private void initViews(View view) {
        this.bSave = view.findViewById(R.id.bSave);
        this.bCancel = view.findViewById(R.id.bCancel);
        mRootView = view;
        firstNameEditText = view.findViewById(R.id.firstNameEditText);
        lastNameEditText = view.findViewById(R.id.lastNameEditText);
        emailEditText = view.findViewById(R.id.emailEditText);
        phoneEditText = view.findViewById(R.id.phoneEditText);
        addressEditText = view.findViewById(R.id.addressEditText);
        zipEditText = view.findViewById(R.id.zipEditText);
        cityEditText = view.findViewById(R.id.cityEditText);
        stateEditText = view.findViewById(R.id.stateEditText);
        tvSMS = view.findViewById(R.id.tvSMS);
        sPhoneType = view.findViewById(R.id.sPhoneType);
        rbYes = view.findViewById(R.id.rbYes);
        rbNo = view.findViewById(R.id.rbNo);

        // The customer is loaded before updateFields, so the form shows stored values rather than
        // the empty default.
        if(AppController.getCurrentCustomer() != null) {
            mCustomer = AppController.getCurrentCustomer();
        }

        updateFields();
    }


    private void updateFields() {
        firstNameEditText.setText(mCustomer.getFirstName());
        lastNameEditText.setText(mCustomer.getLastName());
        emailEditText.setText(mCustomer.getEmail());
        phoneEditText.setText(mCustomer.getPhone());
        addressEditText.setText(mCustomer.getAddress1());
        zipEditText.setText(mCustomer.getZip());
        cityEditText.setText(mCustomer.getCity());
        stateEditText.setText(mCustomer.getState());

        // Maps the stored phone type to a spinner position, ignoring case, so "cell" gives 2. Any
        // other value, including an empty one, leaves position 0, the placeholder entry that
        // validate treats as no choice.
        int selection = 0;
        if (mCustomer.getPhoneType().equalsIgnoreCase("Business")) {
            selection = 1;
        } else if (mCustomer.getPhoneType().equalsIgnoreCase("Cell")) {
            selection = 2;
        } else if (mCustomer.getPhoneType().equalsIgnoreCase("Home")) {
            selection = 3;
        }
        sPhoneType.setSelection(selection);

        // One of the two radios is always checked here, so a freshly loaded form passes the SMS
        // check in validate.
        if (mCustomer.getPhoneSMSBoolean()) {
            rbYes.setChecked(true);
        } else {
            rbNo.setChecked(true);
        }

        sPhoneType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Position 0 is the placeholder, so picking it replaces the shown item with a red
                // prompt and an error marker instead of a value.
                if (pos == 0) {
                    String errorMsg = "Select a phone type";
                    TextView selectedTextView = (TextView) sPhoneType.getSelectedView();
                    selectedTextView.setError("");
                    selectedTextView.setTextColor(Color.RED);
                    selectedTextView.setText(errorMsg);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        stateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Stores this field on the host activity before opening the state search
                    // screen. The launch is skipped while the loading panel's dialog is showing.
                    delegate.selectedState = stateEditText;
                    if (!LoadingPanel.dialog.isShowing()) {
                        cherry.android.com.cherry.AppController.past_activity = (ServiceRequestActivity) getActivity();
                        Intent intent = new Intent(cherry.android.com.cherry.AppController.past_activity, SearchStateActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Compares each field's text with mCustomer using exact, case-sensitive equals and returns
     * only the changed keys, so an untouched form yields an empty map.
     */
    private Map<String, String> getUpdates()
    {
        Map<String, String> updates = new HashMap<>();

        if(!mCustomer.getFirstName().equals(firstNameEditText.getText().toString())) {
            updates.put("firstName", firstNameEditText.getText().toString());
        }

        if(!mCustomer.getLastName().equals(lastNameEditText.getText().toString())) {
            updates.put("lastName", lastNameEditText.getText().toString());
        }

        if(!mCustomer.getEmail().equals(emailEditText.getText().toString())) {
            updates.put("email", emailEditText.getText().toString());
            // The email's ID is sent along with the new address.
            updates.put("emailID", mCustomer.getEmailID());
        }

        // A change of the number, the chosen phone type or the SMS radio sends all four phone
        // fields.
        if(!mCustomer.getPhone().equals(phoneEditText.getText().toString())
                || sPhoneType.getSelectedItemPosition() > 0 && !((String)sPhoneType.getSelectedItem()).equalsIgnoreCase(mCustomer.getPhoneType())
                || rbYes.isChecked() != mCustomer.getPhoneSMSBoolean()) {
            // Position 0 never counts as a type change on its own. Example: with a stored type of
            // "Cell" and SMS off, checking Yes sends phone, phoneID, phoneType "Cell" and phoneSMS
            // "Y".
            updates.put("phone", phoneEditText.getText().toString());
            updates.put("phoneID", mCustomer.getPhoneID());
            updates.put("phoneType", (String)sPhoneType.getSelectedItem());
            updates.put("phoneSMS", rbYes.isChecked() ? "Y" : "N");
        }

        if(!mCustomer.getAddress1().equals(addressEditText.getText().toString())) {
            updates.put("address1", addressEditText.getText().toString());
        }

        if(!mCustomer.getZip().equals(zipEditText.getText().toString())) {
            updates.put("zip", zipEditText.getText().toString());
        }

        if(!mCustomer.getCity().equals(cityEditText.getText().toString())) {
            updates.put("city", cityEditText.getText().toString());
        }

        if(!mCustomer.getState().equals(stateEditText.getText().toString())) {
            updates.put("state", stateEditText.getText().toString());
        }

        return updates;
    }


    /**
     * Builds the map twice, once to test for changes and once to send it. An empty map closes the
     * dialog without a network call; otherwise the dialog stays open until UpdateCustomerDelegate
     * handles the reply.
     */
    private void saveUser() {
        if (this.validate()) {
            if(getUpdates().size() > 0) {
                NetworkHelper.updateCustomer(getContext(), AppController.getCurrentOrder(), getUpdates(), true, new UpdateCustomerDelegate());
            } else {
               this.dismiss();
            }
        }
    }

    /**
     * The checks run only when a phone number is entered; then a real phone type and an SMS answer
     * are both required. Both checks always run, so both errors can show at once, and an empty
     * phone number always passes.
     */
    private boolean validate() {
        boolean valid = true;
        if (phoneEditText.getText().toString().length() > 0) {
            if (sPhoneType.getSelectedItemPosition() <= 0) {
                valid = false;
                String errorMsg = "Phone Type required";
                TextView selectedTextView = (TextView) sPhoneType.getSelectedView();
                selectedTextView.setError("");
                selectedTextView.setTextColor(Color.RED);
                selectedTextView.setText(errorMsg);
            }

            if (!rbNo.isChecked() && !rbYes.isChecked()) {
                valid = false;
                tvSMS.setError("SMS required");
            }
        }
        return valid;
    }


    /**
     * Inflates the form with no parent and binds the views before building the dialog. Save and
     * Cancel are buttons in the layout, not dialog buttons, so a tap on Save does not close the
     * dialog by itself; saveUser decides that.
     */
    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        activity = getActivity();
        delegate = (ServiceRequestActivity) getActivity();
        mView = activity.getLayoutInflater().inflate(R.layout.fragment_user_edit_modal, null);
        initViews(mView);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(mView).setCancelable(true);

        bSave.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                saveUser();
            }
        });

        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Applies to mCustomer only the keys present in the map; emailID and phoneID are not copied. A
     * change to the first or last name clears the display name.
     */
    private void saveCustomer(Map<String, String> updateParams) {
        if(updateParams.containsKey("lastName")) mCustomer.setLastName(updateParams.get("lastName"));
        if(updateParams.containsKey("firstName")) mCustomer.setFirstName(updateParams.get("firstName"));
        if(updateParams.containsKey("lastName") || updateParams.containsKey("firstName")) mCustomer.setDisplayName(null);
        if(updateParams.containsKey("email")) mCustomer.setEmail(updateParams.get("email"));
        if(updateParams.containsKey("phone")) mCustomer.setPhone(updateParams.get("phone"));
        if(updateParams.containsKey("phoneType")) mCustomer.setPhoneType(updateParams.get("phoneType"));
        if(updateParams.containsKey("phoneSMS")) mCustomer.setPhoneSMS(updateParams.get("phoneSMS"));
        if(updateParams.containsKey("address1")) mCustomer.setAddress1(updateParams.get("address1"));
        if(updateParams.containsKey("city")) mCustomer.setCity(updateParams.get("city"));
        if(updateParams.containsKey("state")) mCustomer.setState(updateParams.get("state"));
        if(updateParams.containsKey("zip")) mCustomer.setZip(updateParams.get("zip"));
    }

    /**
     * Callback for the updateCustomer request. Its output is the raw server reply, or null when
     * the call failed.
     */
    private class UpdateCustomerDelegate implements NetworkDelegate.AsyncResponse {

        @Override
        public void processFinish(String output) {
            try {
                if(output != null) {
                    JSONObject responseObject = new JSONObject(output);
                    // Any response value that contains "success" counts as success. The changes
                    // are then recomputed from the current fields and applied to mCustomer, the
                    // host refreshes its views, and the dialog closes.
                    if(responseObject.has("response") && responseObject.optString("response").contains("success")) {
                        saveCustomer(getUpdates());
                        delegate.setViews();
                        dismiss();
                    } else {
                        // The server's own message is preferred. A null reply, a failed reply
                        // without a message, and any exception such as unparseable JSON each get a
                        // fixed text.
                        if(responseObject.has("message")) {
                            failure(responseObject.optString("message"));
                        } else {
                            failure("Server responded with a failed status for call to UpdateCustomer");
                        }
                    }
                } else {
                    failure("Server call to UpdateCustomer failed");
                }
            } catch (Exception e) {
                e.printStackTrace();
                failure("Server call to UpdateCustomer failed or responded with non-JSON data");
            }
        }

        private void failure(String message) {
            // The host activity, since the dialog may have been cancelled while the request ran.
            new AlertDialog.Builder(activity)
                    .setTitle("Network Error")
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        // OK only closes the alert; it starts no retry.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }


}
