/*
 * Collects why a service is being stopped and hands it to submitListener as a reason string with a
 * completed flag. The completion button sends "Completed" with true. Each of the twelve preset
 * comment buttons sends its own label with false. The submit button sends the typed comment with
 * false, or shows an error when the comment is empty. The dialog is not cancelable, so Back and
 * outside touches do not close it; a submitting button has to.
 */
package cherry.android.com.cherry.tcs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cherry.android.com.cherry.R;

public class StopServiceDialogFragment extends DialogFragment implements View.OnClickListener {

    EditText customCommentEditText;

    Button serviceCompleteButton;
    Button startMessageButton;
    Button submitButton;

    Button comment1Button;
    Button comment2Button;
    Button comment3Button;
    Button comment4Button;
    Button comment5Button;
    Button comment6Button;
    Button comment7Button;
    Button comment8Button;
    Button comment9Button;
    Button comment10Button;
    Button comment11Button;
    Button comment12Button;

    /**
     * Must be assigned before any submitting button is tapped, because submitReason calls it
     * without checking.
     */
    public SubmitListener submitListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
// Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_stop_service, null);
        this.setCancelable(false);

        customCommentEditText = dialogView.findViewById(R.id.customCommentEditText);
        serviceCompleteButton = dialogView.findViewById(R.id.serviceCompleteButton);
        startMessageButton = dialogView.findViewById(R.id.startMessageButton);
        submitButton = dialogView.findViewById(R.id.submitButton);

        comment1Button = dialogView.findViewById(R.id.comment1Button);
        comment2Button = dialogView.findViewById(R.id.comment2Button);
        comment3Button = dialogView.findViewById(R.id.comment3Button);
        comment4Button = dialogView.findViewById(R.id.comment4Button);
        comment5Button = dialogView.findViewById(R.id.comment5Button);
        comment6Button = dialogView.findViewById(R.id.comment6Button);
        comment7Button = dialogView.findViewById(R.id.comment7Button);
        comment8Button = dialogView.findViewById(R.id.comment8Button);
        comment9Button = dialogView.findViewById(R.id.comment9Button);
        comment10Button = dialogView.findViewById(R.id.comment10Button);
        comment11Button = dialogView.findViewById(R.id.comment11Button);
        comment12Button = dialogView.findViewById(R.id.comment12Button);

        serviceCompleteButton.setOnClickListener(this);
        startMessageButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        comment1Button.setOnClickListener(this);
        comment2Button.setOnClickListener(this);
        comment3Button.setOnClickListener(this);
        comment4Button.setOnClickListener(this);
        comment5Button.setOnClickListener(this);
        comment6Button.setOnClickListener(this);
        comment7Button.setOnClickListener(this);
        comment8Button.setOnClickListener(this);
        comment9Button.setOnClickListener(this);
        comment10Button.setOnClickListener(this);
        comment11Button.setOnClickListener(this);
        comment12Button.setOnClickListener(this);

        builder.setView(dialogView);

        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onClick(View v) {

        // The cast holds because only Buttons are registered with this listener. Preset buttons
        // submit their visible label, so editing a label in the layout changes the reported
        // reason.
        Button button = (Button) v;
        int btnID = v.getId();

        switch(btnID) {
            case R.id.serviceCompleteButton:
                // This is the only path that reports completed as true.
                submitReason("Completed", true);
                break;
            case R.id.comment1Button:
            case R.id.comment2Button:
            case R.id.comment3Button:
            case R.id.comment4Button:
            case R.id.comment5Button:
            case R.id.comment6Button:
            case R.id.comment7Button:
            case R.id.comment8Button:
            case R.id.comment9Button:
            case R.id.comment10Button:
            case R.id.comment11Button:
            case R.id.comment12Button:
                submitReason(button.getText().toString());
                break;
            case R.id.submitButton:
                // Only an empty string is rejected, so text made only of whitespace still passes
                // as a reason.
                if (customCommentEditText.getText().toString().length() == 0) {
                    customCommentEditText.setError("Please select or enter a reason for stopping.");
                }
                else {
                    submitReason(customCommentEditText.getText().toString());
                }
                break;
            // Any other id, including the message button's, is ignored here.
            default:
                break;
        }
    }

    private void submitReason(String reason) {
        submitReason(reason, false);
    }
    /**
     * The listener runs before dismissal, so it receives the reason while the dialog is still
     * showing.
     */
    private void submitReason(String reason, boolean completed) {
        submitListener.onSubmit(reason, completed);
        getDialog().dismiss();
    }

    /**
     * Implemented by the host to receive the chosen reason and whether the service was completed.
     */
    public interface SubmitListener {
        public void onSubmit(String reason, boolean completed);
    }
}
