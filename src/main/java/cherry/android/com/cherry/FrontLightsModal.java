/*
 * Shows a dialog of twelve front-light buttons, each paired with a Light object built from its own
 * service id. The lights are indexed twice: by button id, so a click can find its Light, and by
 * service id, so earlier selections can be matched and restored through onStart. Save hands the
 * whole by-button map, with the service position, modal type 4 and the item type from the
 * arguments, to the interface set by setInterface, then closes. Cancel only closes.
 */
package cherry.android.com.cherry;

import Adapters.ProcedureServicesAdapter;

import Interfaces.ServicesModalInterface;

import Models.Service.Light;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class FrontLightsModal extends DialogFragment{

    ServicesModalInterface iLight;
    /**
     * Both maps hold the same twelve Light objects, keyed by button id for clicks and by service
     * id for matching preset selections.
     */
    HashMap<Integer, Light> allByViewIdLights = new HashMap<>();
    HashMap<String, Light> allByServiceIdLights = new HashMap<>();
    /**
     * Maps an option key to the lights chosen before; only the service id, service inspection id
     * and destroy flag of each entry are read.
     */
    private HashMap<String, ArrayList<Light>> selectedLights = new HashMap<>();
    int selectedPosition;
    /**
     * selectedPosition and res_id come from the arguments and are passed back unchanged to
     * lightModalSave.
     */
    int res_id;

    public void setInterface(ProcedureServicesAdapter.ServiceSurfaceView recyclerViewAdapter) {
        iLight = recyclerViewAdapter;
    }

    public void setComplexArgs(HashMap<String, ArrayList<Light>> selectedLights){
        this.selectedLights = selectedLights;
    }


    private void initViews(View v) {

        // Every startLight call must come before setSelectedLights, so that each lookup by service
        // id there can find its Light.
        startLight(v, new Light("127", getContext()), R.id.cornerDriveFrontButton);
        startLight(v, new Light("128", getContext()), R.id.brightDriveFrontButton);
        startLight(v, new Light("133", getContext()), R.id.brightPassFrontButton);
        startLight(v, new Light("132", getContext()), R.id.cornerPassFrontButton);
        startLight(v, new Light("129", getContext()), R.id.sideTurnDriveFrontButton);
        startLight(v, new Light("130", getContext()), R.id.headlightDriveFrontButton);
        startLight(v, new Light("135", getContext()), R.id.headlightPassFrontButton);
        startLight(v, new Light("134", getContext()), R.id.sideTurnPassFrontButton);
        startLight(v, new Light("131", getContext()), R.id.turnSignalDriveFrontButton);
        startLight(v, new Light("137", getContext()), R.id.driveFrontFogLight);
        startLight(v, new Light("654", getContext()), R.id.passFrontFogLight);
        startLight(v, new Light("136", getContext()), R.id.turnSignalPassFrontButton);

        setSelectedLights();

    }

    private void startLight(View v, Light newLight, int resource_id){
        newLight.setButton(v.findViewById(resource_id));
        newLight.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click finds its Light by the view's id, which works because the map entry is
                // added below, before the dialog can be shown.
                allByViewIdLights.get(view.getId()).onPress(getContext());
            }
        });

        allByViewIdLights.put(resource_id, newLight);
        allByServiceIdLights.put(newLight.getService_id(),newLight);

    }

    private void setSelectedLights() {
        for (String option: selectedLights.keySet()) {
            for (Light selected: selectedLights.get(option)) {
                // The dialog's Light takes over the preset's service inspection id and destroy
                // flag before onStart, so onStart sees the saved state.
                allByServiceIdLights.get(selected.getService_id()).setService_inspection_id(selected.getService_inspection_id());
                allByServiceIdLights.get(selected.getService_id()).set_destroy(selected.get_destroy());

                allByServiceIdLights.get(selected.getService_id()).onStart(getContext());
            }

        }
    }


    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.fragment_front_light_modal, null);

        initViews(v);
        // These values are read after initViews, so the presets applied there are the ones given
        // through setComplexArgs; this assignment only changes the field afterwards.
        selectedLights = (HashMap) getArguments().getParcelable("selected_lights");
        selectedPosition = getArguments().getInt("selected_service_position");
        res_id = getArguments().getInt("item_type");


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

                Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // 4: light modal type
                        if (iLight != null) {
                            // Every light is passed, pressed or not, keyed by button id, with 4
                            // marking a light modal.
                            iLight.lightModalSave(allByViewIdLights, selectedPosition, 4, res_id);
                        }
                        dismiss();
                    }
                });
            }
        });

        return mAlertDialog;
    }

}
