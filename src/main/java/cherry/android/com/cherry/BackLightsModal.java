/*
 * Shows a dialog with ten back-light buttons, each bound to a Light with a fixed service id. The
 * caller first calls setInterface and setComplexArgs and sets the arguments; onCreateDialog then
 * inflates the layout. initViews builds the Lights, registers each in both maps and re-applies the
 * earlier selections. Save hands the whole view-id map, with the position and item type read from
 * the arguments, back to the adapter.
 */
package cherry.android.com.cherry;

import Adapters.ProcedureServicesAdapter;

import Interfaces.ServicesModalInterface;

import Models.Service.Light;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Dialog of back-light buttons, the rear counterpart of FrontLightsModal. Each Light is indexed by
 * view id for clicks and by service id for restoring earlier selections; Save reports them with
 * BACK_LIGHT.
 */
public class BackLightsModal extends DialogFragment {

    /**
     * Null until setInterface runs; Save then skips the report and only dismisses.
     */
    ServicesModalInterface iLight;
    /**
     * The click listener finds the pressed Light here by the clicked view's id, which is the
     * layout id it was registered under.
     */
    HashMap<Integer, Light> allByViewIdLights = new HashMap<>();
    /**
     * Used only by setSelectedLights to match stored lights to the Lights built here.
     */
    HashMap<String, Light> allByServiceIdLights = new HashMap<>();
    /**
     * Starts empty, so without setComplexArgs nothing is restored.
     */
    private HashMap<String, ArrayList<Light>> selectedLights = new HashMap<>();
    /**
     * selectedPosition and res_id come from the arguments and are passed back to lightModalSave
     * unchanged.
     */
    int selectedPosition;
    int res_id;

    public void setInterface(ProcedureServicesAdapter.ServiceSurfaceView recyclerViewAdapter) {
        iLight = recyclerViewAdapter;
    }

    /** Must be called before the dialog is created, because initViews applies this map. */
    public void setComplexArgs(HashMap<String, ArrayList<Light>> selectedLights) {
        this.selectedLights = selectedLights;
    }

    /**
     * setSelectedLights must run after every startLight call, because it looks lights up in
     * allByServiceIdLights.
     */
    private void initViews(View v) {
        startLight(v, new Light("138", getContext()), R.id.tailDriveBackButton);
        startLight(v, new Light("139", getContext()), R.id.tailPassBackButton);
        startLight(v, new Light("140", getContext()), R.id.brakeDriveBackButton);
        startLight(v, new Light("141", getContext()), R.id.brakePassBackButton);
        startLight(v, new Light("142", getContext()), R.id.turnSignalDriveBackButton);
        startLight(v, new Light("143", getContext()), R.id.turnSignalPassBackButton);
        startLight(v, new Light("144", getContext()), R.id.reverseDriveBackButton);
        startLight(v, new Light("145", getContext()), R.id.reversePassBackButton);
        startLight(v, new Light("146", getContext()), R.id.thirdBrakeBackLight);
        startLight(v, new Light("147", getContext()), R.id.licensePlateBackLight);

        setSelectedLights();
    }

    private void startLight(View v, Light newLight, int resource_id) {
        newLight.setButton(v.findViewById(resource_id));
        newLight.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lookup happens at click time, so the map entry added after the listener is
                // already there.
                allByViewIdLights.get(view.getId()).onPress(getContext());
            }
        });

        allByViewIdLights.put(resource_id, newLight);
        allByServiceIdLights.put(newLight.getService_id(), newLight);
    }

    /** Restores the stored lights; ids that are not back lights are skipped. */
    private void setSelectedLights() {
        for (String option : selectedLights.keySet()) {
            // A stored light copies its inspection id and destroy flag onto the fresh Light, and
            // onStart then draws it as selected.
            for (Light selected : selectedLights.get(option)) {
                Light light = allByServiceIdLights.get(selected.getService_id());
                if (light == null) continue;
                light.setService_inspection_id(selected.getService_inspection_id());
                light.set_destroy(selected.get_destroy());
                light.onStart(getContext());
            }
        }
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // No parent is given because the AlertDialog supplies the window.
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_back_light_modal, null);
        initViews(v);
        // getArguments() must be set before the dialog is created.
        selectedPosition = getArguments().getInt(ProcedureServicesAdapter.SELECTED_SERVICE_POSITION);
        res_id = getArguments().getInt(ProcedureServicesAdapter.ITEM_TYPE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Save gets a null listener here; its real listener is attached in onShow, replacing the
        // default click handling.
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
                Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (iLight != null) {
                            // Every back light is passed, selected or not; the receiver tells them
                            // apart.
                            iLight.lightModalSave(allByViewIdLights, selectedPosition, ProcedureServicesAdapter.BACK_LIGHT, res_id);
                        }
                        dismiss();
                    }
                });
            }
        });
        return mAlertDialog;
    }
}
