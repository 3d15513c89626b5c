/*
 * Dialog for picking one option for a service: either three required options tinted red or four
 * suggested options tinted yellow, chosen by the "service_type" argument. onCreateDialog inflates
 * the layout and wires every option to onClick. It then reads the service position, the item type
 * and an optional preselected "map" index from the arguments, and highlights that index. A tap
 * highlights the option, passes its index with the service position and item type to mapModalSave,
 * and closes the dialog.
 */
package cherry.android.com.cherry;

import Adapters.ProcedureServicesAdapter;

import Interfaces.ServicesModalInterface;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class MapModal extends DialogFragment implements View.OnClickListener {

    View mView;
    ServicesModalInterface modalInterface;
    /**
     * True for the required group ("rec") and false for the suggested group; it picks which views
     * and colours setSelectedOption uses.
     */
    boolean required;
    LinearLayout llRequired, llSuggested;
    TextView tvReqA, tvReqB, tvReqC, tvSug1, tvSug2, tvSug3, tvSug4;
    /**
     * selectedItem is the chosen option index within the visible group; selectedPosition is passed
     * back unchanged with it.
     */
    int selectedItem, selectedPosition;
    int res_id;

    /**
     * Every tap saves through modalInterface; a dialog restored by the system without it only closes.
     */
    public void setInterface(ProcedureServicesAdapter.ServiceSurfaceView modalInterface) {
        this.modalInterface = modalInterface;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sizes the dialog window to wrap its content each time the dialog resumes.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    }

    /**
     * Must run before requiredOrSuggested, clearSelected or setSelectedOption, which all use these
     * views. Every option in both groups is routed to this fragment's onClick.
     */
    private void initViews(View mView) {

        llRequired = mView.findViewById(R.id.llRequired);
        llSuggested = mView.findViewById(R.id.llSuggested);

        tvReqA = mView.findViewById(R.id.tvReqA);
        tvReqB = mView.findViewById(R.id.tvReqB);
        tvReqC = mView.findViewById(R.id.tvReqC);

        tvSug1 = mView.findViewById(R.id.tvSug1);
        tvSug2 = mView.findViewById(R.id.tvSug2);
        tvSug3 = mView.findViewById(R.id.tvSug3);
        tvSug4 = mView.findViewById(R.id.tvSug4);

        tvReqA.setOnClickListener(this);
        tvReqB.setOnClickListener(this);
        tvReqC.setOnClickListener(this);

        tvSug1.setOnClickListener(this);
        tvSug2.setOnClickListener(this);
        tvSug3.setOnClickListener(this);
        tvSug4.setOnClickListener(this);
    }

    private void requiredOrSuggested(String type) {
        // Only "rec", in any letter case, selects the required group, and any other value shows
        // the suggested group. A null type throws here, so the "service_type" argument is
        // required.
        required = type.equalsIgnoreCase("rec");
        if (required) {
            llRequired.setVisibility(View.VISIBLE);
            llSuggested.setVisibility(View.GONE);
        } else {
            llRequired.setVisibility(View.GONE);
            llSuggested.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Highlights one option after clearing all of them. selectedItem takes the position even when
     * the current group has no view for it, such as 3 in the required group, and then nothing is
     * highlighted.
     */
    private void setSelectedOption(int position) {
        clearSelected();
        selectedItem = position;
        TextView textView = null;
        int background = 0;

        if (required) {
            background = getContext().getColor(R.color.inspection_red);
            switch (position) {
                case 0:
                    textView = tvReqA;
                    break;
                case 1:
                    textView = tvReqB;
                    break;
                case 2:
                    textView = tvReqC;
                    break;
            }
        } else {
            background = getContext().getColor(R.color.inspection_yellow);
            switch (position) {

                case 0:
                    textView = tvSug1;
                    break;
                case 1:
                    textView = tvSug2;
                    break;
                case 2:
                    textView = tvSug3;
                    break;
                case 3:
                    textView = tvSug4;
                    break;
            }
        }

        if (textView != null) {
            textView.setBackgroundColor(background);
            // Only the red required background switches the text to white; clearSelected turns it
            // back to black.
            if (required)
                textView.setTextColor(getContext().getColor(R.color.white));
        }
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        mView = getActivity().getLayoutInflater().inflate(R.layout.fragment_map_modal, null);
        initViews(mView);

        selectedPosition = getArguments().getInt("selected_service_position");
        // res_id is used here only to be passed to mapModalSave unchanged.
        res_id = getArguments().getInt("item_type");
        String type = getArguments().getString("service_type");
        requiredOrSuggested(type);

        clearSelected();
        // Checked by key because a missing int reads as 0 and would highlight the first option;
        // without "map" nothing is highlighted, although selectedItem is 0.
        if (getArguments().keySet().contains("map")) {
            int mapIndex = getArguments().getInt("map");
            setSelectedOption(mapIndex);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.TcsTheme_Dialog);

        builder.setView(mView)
                .setCancelable(true);

        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b1 = (mAlertDialog).getButton(DialogInterface.BUTTON_POSITIVE);

                b1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (modalInterface != null) {
                            modalInterface.mapModalSave(selectedItem, selectedPosition, res_id);
                        }
                        dismiss();
                    }
                });
            }
        });
        return mAlertDialog;
    }

    private void clearSelected() {
        // Resets the choice to option 0 and every option to white; only the required options need
        // their text colour reset, since only they are ever set to white text.
        selectedItem = 0;
        tvReqA.setBackgroundColor(getContext().getColor(R.color.white));
        tvReqA.setTextColor(getContext().getColor(R.color.black));
        tvReqB.setBackgroundColor(getContext().getColor(R.color.white));
        tvReqB.setTextColor(getContext().getColor(R.color.black));
        tvReqC.setBackgroundColor(getContext().getColor(R.color.white));
        tvReqC.setTextColor(getContext().getColor(R.color.black));


        tvSug1.setBackgroundColor(getContext().getColor(R.color.white));
        tvSug2.setBackgroundColor(getContext().getColor(R.color.white));
        tvSug3.setBackgroundColor(getContext().getColor(R.color.white));
        tvSug4.setBackgroundColor(getContext().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        // Both groups use indices starting at 0, so the same index means a different option
        // depending on required.
        switch (v.getId()) {
            case R.id.tvReqA:
                setSelectedOption(0);
                break;
            case R.id.tvReqB:
                setSelectedOption(1);
                break;
            case R.id.tvReqC:
                setSelectedOption(2);
                break;
            case R.id.tvSug1:
                setSelectedOption(0);
                break;
            case R.id.tvSug2:
                setSelectedOption(1);
                break;
            case R.id.tvSug3:
                setSelectedOption(2);
                break;
            case R.id.tvSug4:
                setSelectedOption(3);
                break;
        }
        // Saving follows the highlight, so mapModalSave receives the index just set, not the
        // previous one.
        if (modalInterface != null) {
            modalInterface.mapModalSave(selectedItem, selectedPosition, res_id);
        }
        dismiss();
    }
}
