/*
 * Shows a dialog listing the service-interval and vehicle-spec questions held in eInfo, writes
 * each tap into those question objects, and on save sends them to the server. onCreateDialog
 * merges both question lists into one adapter list, service questions first, so answerChecked maps
 * a flat position back to the right list by subtracting the service count. Save runs
 * validateAnswers first. UpdateAnswersDelegate then stores the returned vehicle-spec flag, asks
 * the owning activity to refresh, and dismisses. eInfo must be assigned before the dialog is
 * created, because it is read with no null check.
 */
package cherry.android.com.cherry.tcs;

import Network.NetworkDelegate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.tcs.Adapters.EpicoreQuestionAdapter;
import cherry.android.com.cherry.tcs.Models.EpicoreInfo;
import cherry.android.com.cherry.tcs.Network.NetworkHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EpicoreDialogFragment extends DialogFragment implements View.OnClickListener, EpicoreQuestionAdapter.EpicoreListener {

    RecyclerView recyclerView;
    EpicoreQuestionAdapter adapter;
    Button bSave, bCancel;
    /**
     * answerChecked changes these question objects in place, and the save call sends this same
     * object.
     */
    EpicoreInfo eInfo;
    /**
     * Optional. When set, its services are refreshed after the save call returns, whatever the
     * response.
     */
    public ServiceRequestActivity activity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.fragment_epicore, null);
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        recyclerView = view.findViewById(R.id.rvRecycler);
        bCancel = view.findViewById(R.id.bCancel);
        bSave = view.findViewById(R.id.bSave);

        bCancel.setOnClickListener(this);
        bSave.setOnClickListener(this);

        // Service questions come first and vehicle questions follow, and answerChecked relies on
        // this order. With 3 service questions, adapter position 4 is vehicle question 1.
        List<EpicoreInfo.Question> questions = new ArrayList<>();
        questions.addAll(eInfo.getServiceIntervalConditions());
        questions.addAll(eInfo.getVehicleSpecConditions());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        if (recyclerView != null) {
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new EpicoreQuestionAdapter(questions, this, getContext());
            recyclerView.setAdapter(adapter);
        }

        builder.setView(view);
        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();
        // The transparent window background lets only the inflated layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = 400;
        int height = 500;
        float density = getResources().getDisplayMetrics().density;

        // The fixed 400x500 dp size is converted to pixels, so at density 2.0 the window is
        // 800x1000 px. It is set here because the dialog's window exists once it resumes.
        getDialog().getWindow().setLayout((int) (width * density),
                (int) (height * density));
    }

    @Override
    public void onClick(View view) {
        if (view == bCancel) dismiss();
        else if (view == bSave) {
            // The dialog stays open here; only the delegate dismisses it after a response.
            if (validateAnswers()) NetworkHelper.updateAnswers(getContext(), eInfo, true, new UpdateAnswersDelegate());
            else Toast.makeText(getContext(), "Complete all answers before saving.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Service questions pass on their answered flag, and vehicle questions pass on a non-null,
     * non-empty answers list. With no questions at all, validation passes.
     */
    private boolean validateAnswers() {
        for (EpicoreInfo.ServiceQuestion sq : eInfo.getServiceIntervalConditions()) {
            if (!sq.isAnswered()) return false;
        }

        for (EpicoreInfo.VehicleQuestion vq : eInfo.getVehicleSpecConditions()) {
            if (vq.getAnswers() == null || vq.getAnswers().size() == 0) return false;
        }
        return true;
    }

    @Override
    public void answerChecked(int questionPosition, int optionsCheckedPosition) {
        // Positions below the service-question count index the service list. The rest index the
        // vehicle list after subtracting that count.
        if (questionPosition < eInfo.getServiceIntervalConditions().size()) {
            EpicoreInfo.ServiceQuestion serviceQuestion = eInfo.getServiceIntervalConditions().get(questionPosition);
            EpicoreInfo.ServiceQuestion.ServiceOption serviceOption = serviceQuestion
                    .getOptions().get(optionsCheckedPosition);
            // Tapping the option that is already chosen changes nothing, so a service answer can
            // be replaced but not cleared.
            if (serviceQuestion.getAnswerCode() == null || !serviceQuestion.getAnswerCode().equals(serviceOption.getAnswerCode())) {

                EpicoreInfo.ServiceQuestion.ServiceOption option = new EpicoreInfo().new ServiceQuestion().new ServiceOption(serviceOption);
                option.setSelected(true);
                serviceQuestion.setAnswer(option);
                // The answer is kept as an object, a code and a one-item list, and all three are
                // updated together.
                serviceQuestion.setAnswerCode(option.getAnswerCode());
                serviceQuestion.setAnswers(Collections.singletonList(option));

                serviceQuestion.setAnswered(true);
            }
        } else {
            EpicoreInfo.VehicleQuestion vehicleQuestion = eInfo.getVehicleSpecConditions().get(questionPosition - eInfo.getServiceIntervalConditions().size());
            EpicoreInfo.VehicleQuestion.VehicleOption vehicleOption = vehicleQuestion
                    .getOptions().get(optionsCheckedPosition);
            // Single-choice question: tapping an option already in the answers goes to remove, and
            // tapping any other option sets the answers to just that option.
            if (!vehicleQuestion.isAllowMultiple()) {
                if (vehicleQuestion.getAnswers() != null && vehicleQuestion.getAnswers().contains(vehicleOption)) {
                    vehicleQuestion.getAnswers().remove(vehicleOption);
                } else vehicleQuestion.setAnswers(Collections.singletonList(vehicleOption));
            } else {
                // Multi-choice question: a tap toggles membership, and the list is created on the
                // first selection.
                if (vehicleQuestion.getAnswers() != null && vehicleQuestion.getAnswers().contains(vehicleOption)) {
                    vehicleQuestion.getAnswers().remove(vehicleOption);
                } else {
                    if (vehicleQuestion.getAnswers() == null) vehicleQuestion.setAnswers(new ArrayList<EpicoreInfo.VehicleQuestion.VehicleOption>());
                    vehicleQuestion.getAnswers().add(vehicleOption);
                }
            }
        }
    }

    private class UpdateAnswersDelegate implements NetworkDelegate.AsyncResponse {

        @Override
        public void processFinish(String output) {
            try {
                JSONObject object = new JSONObject(output);
                // optBoolean gives false when the key is missing.
                eInfo.setEnableVehicleSpecs(object.optBoolean("enable_vehicle_specs"));
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (activity != null) activity.refreshServices();
                dismiss();
            }
        }
    }
}
