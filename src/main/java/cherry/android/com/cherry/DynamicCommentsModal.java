/*
 * Shows a dialog for editing a free-text comment above a two-column grid of preset comments.
 * Tapping a preset toggles it in or out of the text as a ", "-separated entry. Save sends the
 * trimmed text, the service position from the arguments and modal type 2 to the interface set by
 * setInterface, then closes; Cancel only closes. setComments may be called before or after the
 * dialog is built, since reloadRecycler only attaches an adapter once the grid view exists.
 */
package cherry.android.com.cherry;

import Adapters.ProcedureServicesAdapter;

import Interfaces.ServicesModalInterface;

import Models.Service.ServiceComment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DynamicCommentsModal extends DialogFragment implements DynamicCommentsAdapter.ItemClickListener {

    /**
     * Starts empty so reloadRecycler has a list even if setComments is never called; setComments
     * replaces it with the caller's list.
     */
    public List<ServiceComment> allComments = new ArrayList<>();
    /**
     * Receives the result on Save; without setInterface, Save only closes the dialog.
     */
    ServicesModalInterface iComm;

    DynamicCommentsAdapter adapter;

    EditText customComment;
    RecyclerView rvCommentGrid;


    public void setInterface(ProcedureServicesAdapter.ServiceSurfaceView recyclerViewAdapter) {
        iComm = recyclerViewAdapter;
    }

    private void initViews(View v) {

        customComment = v.findViewById(R.id.customComment);
        rvCommentGrid = v.findViewById(R.id.rvCommentGrid);

        // Nothing is attached until the grid view exists, so setComments works before or after the
        // dialog is built. A dialog restored without setComments shows no presets.
        reloadRecycler();
    }

    public void setComments(List<ServiceComment> allComments) {
        this.allComments = allComments;

        reloadRecycler();
    }

    /**
     * Each reload makes a new two-column grid and adapter over the current list and registers this
     * modal as the click listener, so preset taps reach onItemClick.
     */
    private void reloadRecycler() {
        if (rvCommentGrid != null) {
            rvCommentGrid.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            adapter = new DynamicCommentsAdapter(getContext(), this.allComments);
            adapter.setClickListener(this);
            rvCommentGrid.setAdapter(adapter);
        }
    }


    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.fragment_dynamic_comment_modal, null);

        initViews(v);

        // Both values are read straight from getArguments, so the dialog needs a bundle holding
        // the service position and the starting comment text.
        final int selectedServicePosition = getArguments().getInt("selected_service_position");
        String custComment = getArguments().getString("custom_comment");

        customComment.setText(custComment);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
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

                // The Save handler is attached in onShow because the dialog's buttons exist only
                // once it is shown; the builder gets null for Save, so this handler alone decides
                // when to dismiss.
                Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // 2: dynamic comment modal type
                        if (iComm != null) {
                            // Sends the trimmed text together with the service position captured
                            // when the dialog was built.
                            iComm.modalSave(getComment(), selectedServicePosition, 2);
                        }
                        dismiss();
                    }
                });
            }
        });

        return mAlertDialog;
    }

    private String getComment(){
        return customComment.getText().toString().trim();
    }

    /**
     * Toggles the pressed comment. For "A, B", pressing B gives "A", pressing A gives "B", and
     * pressing C gives "A, B, C". Only a whole entry counts as present; replace then removes every
     * occurrence of the matched text.
     */
    @Override
    public void onItemClick(View view, int position) {
        String originalComment = customComment.getText().toString();
        String pressedComment = allComments.get(position).getText();
        String withPressedComment;

        if (Arrays.asList(originalComment.split(", ")).contains(pressedComment)){
            if (originalComment.contains(", " + pressedComment)){
                withPressedComment = originalComment.replace(", " + pressedComment, "");
            }else if (originalComment.contains(pressedComment + ", ") ){
                withPressedComment = originalComment.replace(pressedComment + ", ", "");
            }else {
                // Reached when the entry is the whole text: "A" with A pressed gives an empty
                // field.
                withPressedComment = originalComment.replace(pressedComment, "");
            }
        } else{
            // add comma if original had content in it
            if (originalComment.length() > 0){
                originalComment += ", ";
            }

            withPressedComment = originalComment + pressedComment;
        }

        customComment.setText(withPressedComment.trim());
    }
}
