package cherry.android.com.cherry;

import Adapters.ProcedureServicesAdapter;

import Interfaces.ServicesModalInterface;

import Models.Service.ServiceAux;
import Models.Service.Service;
import Models.Vehicle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * Dialog of the tire measurements: tread depth outer, middle and inner, inflation and DOT number
 * for each wheel and the spare. Save writes them into the service's TireMeasurement list, which
 * is shared with the caller. A tire photo is taken (request 901) or picked (902) by the outside
 * app; the host hands the result back through onActivityResult and it goes to the tires service.
 */
public class TiresModal extends DialogFragment {

    public static final int PHOTO_REQUEST = 901;
    public static final int GALLERY_REQUEST = 902;

    /** Wheel positions as TCSTires numbers them: front left, front right, rear left, rear right, spare. */
    private static final int[] POSITIONS = {0, 1, 2, 3, 6};
    private static final String[] LABELS = {"Front left", "Front right", "Rear left", "Rear right", "Spare"};

    ServicesModalInterface iTires;
    private ArrayList<ServiceAux.TireMeasurement> tireMeasurements = new ArrayList<>();
    private Vehicle vehicle;
    private View[] rows = new View[POSITIONS.length];
    int selectedPosition;
    int res_id;

    public void setInterface(ProcedureServicesAdapter.ServiceSurfaceView iTires) {
        this.iTires = iTires;
    }

    /** The list is kept by reference, so saved values are seen by the caller. */
    public void setComplexArgs(ArrayList<ServiceAux.TireMeasurement> tireMeasurements, Vehicle vehicle) {
        this.tireMeasurements = tireMeasurements;
        this.vehicle = vehicle;
    }

    private void initViews(View v) {
        TextView title = v.findViewById(R.id.tiresTitle);
        if (vehicle != null) {
            title.setText(String.format("Tires - %s %s %s", vehicle.getYear(), vehicle.getMake(), vehicle.getModel()));
        }

        LinearLayout container = v.findViewById(R.id.tiresContainer);
        for (int i = 0; i < POSITIONS.length; i++) {
            View row = getActivity().getLayoutInflater().inflate(R.layout.row_tire_measurement, container, false);
            ((TextView) row.findViewById(R.id.tireLabel)).setText(LABELS[i]);
            ServiceAux.TireMeasurement tire = findTire(POSITIONS[i]);
            if (tire != null) {
                ((EditText) row.findViewById(R.id.treadOuterEditText)).setText(tire.getTreadDepthOuter());
                ((EditText) row.findViewById(R.id.treadMiddleEditText)).setText(tire.getTreadDepth());
                ((EditText) row.findViewById(R.id.treadInnerEditText)).setText(tire.getTreadDepthInner());
                ((EditText) row.findViewById(R.id.inflationEditText)).setText(tire.getInflation());
                ((EditText) row.findViewById(R.id.dotNumberEditText)).setText(tire.getDotNumber());
            }
            container.addView(row);
            rows[i] = row;
        }

        v.findViewById(R.id.tirePhotoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMedia(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PHOTO_REQUEST);
            }
        });
        v.findViewById(R.id.tireGalleryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMedia(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY_REQUEST);
            }
        });
    }

    private ServiceAux.TireMeasurement findTire(int position) {
        for (ServiceAux.TireMeasurement tire : tireMeasurements) {
            if (tire.getPosition() == position) return tire;
        }
        return null;
    }

    private Service getService() {
        return AppController.getSelectedInspection().getCustomer().getProcedure().getServices().get(selectedPosition);
    }

    /** Started from the activity, which routes 901 and 902 back to this modal. */
    private void startMedia(Intent intent, int requestCode) {
        getActivity().startActivityForResult(intent, requestCode);
    }

    /** Writes each wheel that has a value or was stored before into the shared list. */
    private void saveTires() {
        for (int i = 0; i < POSITIONS.length; i++) {
            String outer = text(rows[i], R.id.treadOuterEditText);
            String middle = text(rows[i], R.id.treadMiddleEditText);
            String inner = text(rows[i], R.id.treadInnerEditText);
            String inflation = text(rows[i], R.id.inflationEditText);
            String dot = text(rows[i], R.id.dotNumberEditText);

            ServiceAux.TireMeasurement tire = findTire(POSITIONS[i]);
            if (tire == null) {
                if ((outer + middle + inner + inflation + dot).isEmpty()) continue;
                tire = new ServiceAux.TireMeasurement(POSITIONS[i]);
                tireMeasurements.add(tire);
            }
            tire.setTreadDepthOuter(outer);
            tire.setTreadDepth(middle);
            tire.setTreadDepthInner(inner);
            tire.setInflation(inflation);
            tire.setDotNumber(dot);
        }
    }

    private static String text(View row, int id) {
        return ((EditText) row.findViewById(id)).getText().toString().trim();
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        selectedPosition = getArguments().getInt(ProcedureServicesAdapter.SELECTED_SERVICE_POSITION);
        res_id = getArguments().getInt(ProcedureServicesAdapter.ITEM_TYPE);
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_tires_modal, null);
        initViews(v);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(v).setCancelable(true).setPositiveButton("Save", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                saveTires();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        });
        return builder.create();
    }

    /**
     * Receives the photo of 901 or 902 (or a media-select result by its REQUEST_TYPE) and hands it
     * to the tires service.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PHOTO_REQUEST) requestCode = ProcedureServicesAdapter.PICTURE_REQUEST;
        else if (requestCode == GALLERY_REQUEST) requestCode = ProcedureServicesAdapter.LIBRARY_REQUEST;
        getService().mediaServiceResult(requestCode, resultCode, data, getActivity());
    }
}
