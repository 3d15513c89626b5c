/*
 * Lets the user pick a comment in a dialog: ten preset text views, the first two filled from
 * arguments and the other eight with fixed phrases, sit above a free-text field that may start
 * with a previous custom comment. Tapping a preset highlights it, clears the other highlights and
 * copies its text into the free-text field. Save sends the trimmed free text to the interface
 * given by setInterface, along with the selected service position, then dismisses; Cancel only
 * dismisses.
 */
package cherry.android.com.cherry;

import Adapters.ProcedureServicesAdapter;

import Interfaces.ServicesModalInterface;

import Models.InspectionViewModels.Comment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.HashMap;

public class CommentsModal extends DialogFragment implements View.OnClickListener {

    /**
     * Receives the comment through modalSave on Save; setInterface must run first, or the Save
     * click throws NullPointerException.
     */
    ServicesModalInterface iComm;

    EditText customComment;

    /**
     * Argument keys read in initViews: the texts for the first two presets and a custom comment
     * entered earlier.
     */
    public static final String DEFAULT_COMMENT = "default_comment";
    public static final String DEFAULT_COMMENT2 = "default_comment2";
    public static final String CUSTOM_COMMENT = "custom_comment";

    /**
     * Comment wrappers keyed by their TextView id; filled by makeComment and looked up by the
     * click handler to find the tapped preset.
     */
    HashMap<Integer, Comment> allComments = new HashMap<>();

    public void setInterface(ProcedureServicesAdapter.ServiceSurfaceView iComm) {
        this.iComm = iComm;
    }

    private void initViews(View rootView) {
        makeComment(rootView, R.id.commentText1);
        makeComment(rootView, R.id.commentText2);
        makeComment(rootView, R.id.commentText3);
        makeComment(rootView, R.id.commentText4);
        makeComment(rootView, R.id.commentText5);
        makeComment(rootView, R.id.commentText6);
        makeComment(rootView, R.id.commentText7);
        makeComment(rootView, R.id.commentText8);
        makeComment(rootView, R.id.commentText9);
        makeComment(rootView, R.id.commentText10);


        customComment = rootView.findViewById(R.id.customComment);

        // getArguments must be non-null; a missing key gives null, which leaves that view's
        // inflated text in place.
        String previousCustomComment = getArguments().getString(CUSTOM_COMMENT);
        String c1 = getArguments().getString(DEFAULT_COMMENT);
        String c2 = getArguments().getString(DEFAULT_COMMENT2);

        if (previousCustomComment != null) {
            customComment.setText(previousCustomComment);
        }
        if (c1 != null) {
            // allComments must already hold the ten ids registered by makeComment above, otherwise
            // get returns null here.
            allComments.get(R.id.commentText1).getTextView().setText(c1);
        }
        if (c2 != null) {
            allComments.get(R.id.commentText2).getTextView().setText(c2);
        }
        allComments.get(R.id.commentText3).getTextView().setText("Damaged Prior To Service");
        allComments.get(R.id.commentText4).getTextView().setText("Additional Parts Required for Repair/Replacement");
        allComments.get(R.id.commentText5).getTextView().setText("Missing Prior To Service");
        allComments.get(R.id.commentText6).getTextView().setText("Safety Concern");
        allComments.get(R.id.commentText7).getTextView().setText("Advanced Inspection Recommended");
        allComments.get(R.id.commentText8).getTextView().setText("Declined By Customer");
        allComments.get(R.id.commentText9).getTextView().setText("See Pictures for Details");
        allComments.get(R.id.commentText10).getTextView().setText("Customer's Own Part/Fluid");

    }

    /**
     * Wraps the view, registers this fragment as its click listener and stores it under the view
     * id. These are the only views that call onClick, so every id onClick receives is a key of
     * allComments.
     */
    private void makeComment(View rootView, int textViewId) {
        Comment c = new Comment();
        c.setTextView(rootView.findViewById(textViewId));
        c.getTextView().setOnClickListener(this);
        allComments.put(textViewId, c);
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        View mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_comment_modal, null);
        initViews(mView);
        final int selectedPosition = getArguments().getInt("selected_service_position");

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        // Save gets no listener here; the real one is attached in onShow, because getButton
        // returns the button only once the dialog is shown.
        alertDialog.setView(mView).setCancelable(true).setPositiveButton("Save", null).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        final AlertDialog mAlertDialog = alertDialog.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the trimmed custom text, which may be empty, with the selected
                        // service position and the constant 2 as the third argument.
                        iComm.modalSave(getComment(), selectedPosition, 2);
                        dismiss();
                    }
                });
            }
        });
        return mAlertDialog;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        toggleSelected(id);
    }

    private String getComment() {
        return customComment.getText().toString().trim();
    }

    /**
     * Resets every entry whose isPressed is true, then copies the tapped preset's text into the
     * custom field and toggles that preset. If the tapped one was already pressed, the loop resets
     * it and the final toggle flips it again.
     */
    private void toggleSelected(int selectedId) {
        for (int i : allComments.keySet()) {
            if (allComments.get(i).isPressed()) {
                allComments.get(i).toggleBackgroundColor(getContext());
            }
        }
        // put the text of the view we toggled into custom comment:
        String preset = allComments.get(selectedId).getTextView().getText().toString();
        // Whatever was typed into the custom field is replaced by the preset text.
        customComment.setText(preset);
        allComments.get(selectedId).toggleBackgroundColor(getContext());

    }

}
