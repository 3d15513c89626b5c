/*
 * Edits brake measurements for four positions (0 to 3) in a dialog. onCreateDialog inflates the
 * layout, and initViews fills each row's pad, rotor, runout and drum fields from the list given
 * through setComplexArgs, darkening the image of any position with media. Tapping an image selects
 * that position's measurement (creating it if absent), hands it to AppController and asks the host
 * activity to start media selection; onActivityResult later passes the result to that same
 * measurement. Save reads all four rows back onto the list's objects and keeps those that report
 * worthSaving, while Cancel only dismisses.
 */
package cherry.android.com.cherry;

import Adapters.ProcedureServicesAdapter;

import Interfaces.ServicesModalInterface;

import Models.Service.ServiceAux;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

public class BrakesModal extends DialogFragment implements View.OnClickListener {
    ServicesModalInterface iBrake;
    /**
     * Host activity, cast in onCreateDialog; its setMediaSelect starts media selection after an
     * image tap.
     */
    ServicesDelegateActivity delegate;
    View mRootView;
    View mView;
    /**
     * Measurement chosen by the last image tap; it stays set until the next tap, so every later
     * activity result goes to it.
     */
    private ServiceAux.BrakeMeasurement brake;
    /**
     * Measurements matched by getPosition (0 to 3); replaced by setComplexArgs and grown by
     * getBrakeByPosition and saveBrakes.
     */
    private ArrayList<ServiceAux.BrakeMeasurement> brakeMeasurements = new ArrayList<>();
    Activity activity;
    Button bSave, bCancel;
    int selectedPosition;
    int res_id;

    public void setInterface(ProcedureServicesAdapter.ServiceSurfaceView iBrake) {
        this.iBrake = iBrake;
    }

    /**
     * Keeps the caller's list object itself, so entries added or replaced here are visible to the
     * caller; it must run before the dialog is created, because initViews reads the list.
     */
    public void setComplexArgs(ArrayList<ServiceAux.BrakeMeasurement> brakeMeasurements) {
        this.brakeMeasurements = brakeMeasurements;
    }

    private void initViews(View rootView) {
        bSave = rootView.findViewById(R.id.bSave);
        bCancel = rootView.findViewById(R.id.bCancel);
        mRootView = rootView;

        rootView.findViewById(R.id.brakeImage1).setOnClickListener(this);
        rootView.findViewById(R.id.brakeImage2).setOnClickListener(this);
        rootView.findViewById(R.id.brakeImage3).setOnClickListener(this);
        rootView.findViewById(R.id.brakeImage4).setOnClickListener(this);
        setSelectedBrakes();

    }

    /**
     * Fills the rows from brakeMeasurements: position 0 goes to the views ending in 1, position 1
     * to 3, position 2 to 2 and position 3 to 4, the same mapping onClick and saveBrakes use. A
     * position absent from the list leaves its row as inflated, and a position outside 0 to 3
     * matches no case.
     */
    private void setSelectedBrakes() {

        for (ServiceAux.BrakeMeasurement brake : brakeMeasurements) {

            switch (brake.getPosition()) {
                case 0:
                    ((TextView) mRootView.findViewById(R.id.padMeasure1)).setText(brake.getPadshoe());
                    ((TextView) mRootView.findViewById(R.id.rotorMeasure1)).setText(brake.getRotor());
                    ((TextView) mRootView.findViewById(R.id.rotorRunoutMeasure1)).setText(brake.getRotor_runout());
                    ((CheckBox) mRootView.findViewById(R.id.isDrum1)).setChecked(brake.isDrum());
                    if (brake.hasMedia()) {
                        setPressed(mRootView.findViewById(R.id.brakeImage1));
                    }
                    break;
                case 1:
                    ((TextView) mRootView.findViewById(R.id.padMeasure3)).setText(brake.getPadshoe());
                    ((TextView) mRootView.findViewById(R.id.rotorMeasure3)).setText(brake.getRotor());
                    ((TextView) mRootView.findViewById(R.id.rotorRunoutMeasure3)).setText(brake.getRotor_runout());
                    ((CheckBox) mRootView.findViewById(R.id.isDrum3)).setChecked(brake.isDrum());
                    if (brake.hasMedia()) {
                        setPressed(mRootView.findViewById(R.id.brakeImage3));
                    }
                    break;
                case 2:
                    ((TextView) mRootView.findViewById(R.id.padMeasure2)).setText(brake.getPadshoe());
                    ((TextView) mRootView.findViewById(R.id.rotorMeasure2)).setText(brake.getRotor());
                    ((TextView) mRootView.findViewById(R.id.rotorRunoutMeasure2)).setText(brake.getRotor_runout());
                    ((CheckBox) mRootView.findViewById(R.id.isDrum2)).setChecked(brake.isDrum());
                    if (brake.hasMedia()) {
                        setPressed(mRootView.findViewById(R.id.brakeImage2));
                    }
                    break;
                case 3:
                    ((TextView) mRootView.findViewById(R.id.padMeasure4)).setText(brake.getPadshoe());
                    ((TextView) mRootView.findViewById(R.id.rotorMeasure4)).setText(brake.getRotor());
                    ((TextView) mRootView.findViewById(R.id.rotorRunoutMeasure4)).setText(brake.getRotor_runout());
                    ((CheckBox) mRootView.findViewById(R.id.isDrum4)).setChecked(brake.isDrum());
                    if (brake.hasMedia()) {
                        setPressed(mRootView.findViewById(R.id.brakeImage4));
                    }
                    break;
            }
        }
        // Repeats only the media highlighting, with the same mapping; onResume calls this part on
        // its own.
        setSelectedBrakesPhotos();

    }

    /**
     * Only ever sets the dark background and never clears one, so an image stays dark once a
     * position has media.
     */
    private void setSelectedBrakesPhotos() {

        for (ServiceAux.BrakeMeasurement brake : brakeMeasurements) {
            switch (brake.getPosition()) {
                case 0:
                    if (brake.hasMedia()) {
                        setPressed(mRootView.findViewById(R.id.brakeImage1));
                    }
                    break;
                case 1:
                    if (brake.hasMedia()) {
                        setPressed(mRootView.findViewById(R.id.brakeImage3));
                    }
                    break;
                case 2:
                    if (brake.hasMedia()) {
                        setPressed(mRootView.findViewById(R.id.brakeImage2));
                    }
                    break;
                case 3:
                    if (brake.hasMedia()) {
                        setPressed(mRootView.findViewById(R.id.brakeImage4));
                    }
                    break;
            }
        }

    }

    @Override
    public void onResume() {
        // Runs the highlighting again whenever the fragment resumes, for example after media
        // selection returns, so a position that gained media through onActivityResult is shown
        // dark.
        super.onResume();
        setSelectedBrakesPhotos();
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // The host must be a ServicesDelegateActivity, otherwise the cast throws
        // ClassCastException.
        activity = getActivity();
        delegate = ((ServicesDelegateActivity) activity);
        mView = activity.getLayoutInflater().inflate(R.layout.modal_brakes, null);
        // initViews fills the fields from brakeMeasurements, so setComplexArgs has to be called
        // before the dialog is created.
        initViews(mView);
        // getArguments must be non-null; a missing key yields 0.
        selectedPosition = getArguments().getInt("selected_service_position");
        res_id = getArguments().getInt("item_type");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
        alertDialog.setView(mView)
                .setCancelable(true);

        bSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Field values are written back before dismiss; Cancel leaves the list untouched
                // apart from entries already created by image taps.
                saveBrakes();
                dismiss();
            }
        });
        bCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return alertDialog.create();
    }


    @Override
    public void onClick(View v) {
        // brakeImage2 and brakeImage3 map to positions 2 and 1, matching the rows
        // setSelectedBrakes fills; any other view leaves brake null.
        switch (v.getId()) {
            case R.id.brakeImage1:
                brake = getBrakeByPosition(0);
                break;
            case R.id.brakeImage2:
                brake = getBrakeByPosition(2);
                break;
            case R.id.brakeImage3:
                brake = getBrakeByPosition(1);
                break;
            case R.id.brakeImage4:
                brake = getBrakeByPosition(3);
                break;
            default:
                brake = null;
        }

        // AppController receives the measurement and the delegate starts brake media selection;
        // the result returns through onActivityResult to this same brake field.
        if (brake != null) {
            AppController.setImageContainer(brake);
            delegate.setMediaSelect(ServicesDelegateActivity.ServiceType.BRAKES);
        }
    }

    /**
     * Returns the first measurement with the position, or creates one and appends it to
     * brakeMeasurements, so tapping an empty position adds an entry even if Save is never pressed.
     */
    private ServiceAux.BrakeMeasurement getBrakeByPosition(int position) {
        ServiceAux.BrakeMeasurement found = null;
        for (ServiceAux.BrakeMeasurement brake : brakeMeasurements) {
            if (brake.getPosition() == position) {
                found = brake;
                break;
            }
        }
        if (found == null) {
            found = new ServiceAux.BrakeMeasurement(position);
            brakeMeasurements.add(found);
        }
        return found;
    }

    /**
     * @return the brake retrieved from brakeMeasurements, or a new brake with the specified tire position
     */
    private ServiceAux.BrakeMeasurement getBrakeByTirePosition(int tire_position) {
        // Unlike getBrakeByPosition, a measurement created here is not added to the list; a null
        // list is treated as empty.
        if (brakeMeasurements != null) {
            for (ServiceAux.BrakeMeasurement brake : brakeMeasurements) {
                if (brake.getPosition() == tire_position) {
                    return brake;
                }
            }
        }
        return new ServiceAux.BrakeMeasurement(tire_position);
    }

    /**
     * Returns the indexOf result for the first measurement with that position, or -1 when none
     * matches or the list is null.
     */
    private int getBrakeIndexByTirePosition(int tire_position) {
        if (brakeMeasurements != null) {
            for (ServiceAux.BrakeMeasurement brake : brakeMeasurements) {
                if (brake.getPosition() == tire_position) {
                    return brakeMeasurements.indexOf(brake);
                }
            }
        }
        return -1;
    }

    /**
     * Reads the four rows into measurements with the same row-to-position mapping as
     * setSelectedBrakes (row 2 is position 2, row 3 is position 1), writing the text and checkbox
     * values onto the objects from the list before passing them on.
     */
    private void saveBrakes() {
        List<ServiceAux.BrakeMeasurement> measurements = new ArrayList<>();

        // Each getBrakeByPosition call also inserts a missing position into brakeMeasurements, so
        // all four positions are in the list before saveBrakes(List) runs.
        ServiceAux.BrakeMeasurement brake1 = getBrakeByPosition(0);
        brake1.setPadshoe(((TextView) mView.findViewById(R.id.padMeasure1)).getText().toString());
        brake1.setRotor(((TextView) mView.findViewById(R.id.rotorMeasure1)).getText().toString());
        brake1.setRotor_runout(((TextView) mView.findViewById(R.id.rotorRunoutMeasure1)).getText().toString());
        brake1.setIsDrum(((CheckBox) mView.findViewById(R.id.isDrum1)).isChecked());
        measurements.add(brake1);

        ServiceAux.BrakeMeasurement brake2 = getBrakeByPosition(2);
        brake2.setPadshoe(((TextView) mView.findViewById(R.id.padMeasure2)).getText().toString());
        brake2.setRotor(((TextView) mView.findViewById(R.id.rotorMeasure2)).getText().toString());
        brake2.setRotor_runout(((TextView) mView.findViewById(R.id.rotorRunoutMeasure2)).getText().toString());
        brake2.setIsDrum(((CheckBox) mView.findViewById(R.id.isDrum2)).isChecked());
        measurements.add(brake2);

        ServiceAux.BrakeMeasurement brake3 = getBrakeByPosition(1);
        brake3.setPadshoe(((TextView) mView.findViewById(R.id.padMeasure3)).getText().toString());
        brake3.setRotor(((TextView) mView.findViewById(R.id.rotorMeasure3)).getText().toString());
        brake3.setRotor_runout(((TextView) mView.findViewById(R.id.rotorRunoutMeasure3)).getText().toString());
        brake3.setIsDrum(((CheckBox) mView.findViewById(R.id.isDrum3)).isChecked());
        measurements.add(brake3);

        ServiceAux.BrakeMeasurement brake4 = getBrakeByPosition(3);
        brake4.setPadshoe(((TextView) mView.findViewById(R.id.padMeasure4)).getText().toString());
        brake4.setRotor(((TextView) mView.findViewById(R.id.rotorMeasure4)).getText().toString());
        brake4.setRotor_runout(((TextView) mView.findViewById(R.id.rotorRunoutMeasure4)).getText().toString());
        brake4.setIsDrum(((CheckBox) mView.findViewById(R.id.isDrum4)).isChecked());
        measurements.add(brake4);
        saveBrakes(measurements);
    }

    /**
     * Keeps only measurements whose worthSaving is true, replacing the entry with the matching
     * position or appending when there is none. Because the list already holds these same objects,
     * set puts each one back at its own index.
     */
    private void saveBrakes(List<ServiceAux.BrakeMeasurement> brakes) {
        for (ServiceAux.BrakeMeasurement tire : brakes) {
            if (tire.worthSaving()) {
                int index = getBrakeIndexByTirePosition(tire.getPosition());
                if (index >= 0) {
                    brakeMeasurements.set(index, tire);
                } else {
                    brakeMeasurements.add(tire);
                }
            }
        }
    }


    /**
     * Marks an image as having media with the grey_900 background; getActivity must be non-null,
     * so this only works while the fragment is attached.
     */
    private void setPressed(View view) {
        view.setBackgroundColor(getActivity().getResources().getColor(R.color.grey_900));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the brake chosen in the last onClick, if there was one.
        if (brake != null) {
            brake.mediaServiceResult(requestCode, resultCode, data, getActivity());
        }
    }

}
