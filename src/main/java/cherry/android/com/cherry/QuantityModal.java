/*
 * Builds the quantity dialog from the fragment's arguments: "quantity" presets the field, and
 * SELECTED_SERVICE_POSITION (0 when absent) says which service row the answer is for. Save trims
 * the text and passes it, with that position, to the callback set through setInterface. With no
 * callback set, the text is dropped and the dialog simply closes.
 */
package cherry.android.com.cherry;

import Adapters.ProcedureServicesAdapter;

import Interfaces.ServicesModalInterface;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Dialog that edits a service's quantity. Save passes the trimmed text back with QUANTITY.
 */
public class QuantityModal extends DialogFragment {

    ServicesModalInterface iQuantity;
    EditText quantityEditText;

    /**
     * Takes the adapter's row view but stores it as ServicesModalInterface, the type that
     * modalSave is called on.
     */
    public void setInterface(ProcedureServicesAdapter.ServiceSurfaceView iQuantity) {
        this.iQuantity = iQuantity;
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_quantity_modal, null);
        quantityEditText = v.findViewById(R.id.quantityEditText);

        // Final so the Save click listener created below can capture it.
        final int selectedPosition = getArguments().getInt(ProcedureServicesAdapter.SELECTED_SERVICE_POSITION);
        String quantity = getArguments().getString("quantity");
        if (quantity != null) {
            quantityEditText.setText(quantity);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Save gets no listener here; its handler is attached in onShow, so a Save click runs that
        // code.
        builder.setView(v).setCancelable(true).setPositiveButton("Save", null).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        });

        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // getButton returns the button only once the dialog is shown, hence the lookup
                // inside the OnShowListener.
                Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (iQuantity != null) {
                            iQuantity.modalSave(quantityEditText.getText().toString().trim(), selectedPosition, ProcedureServicesAdapter.QUANTITY);
                        }
                        dismiss();
                    }
                });
            }
        });
        return mAlertDialog;
    }
}
