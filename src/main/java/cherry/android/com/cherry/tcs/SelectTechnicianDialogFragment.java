/*
 * Has the user pick a technician and confirm with a PIN before that technician becomes
 * AppController's current one. technicianList must be filled before the dialog is created, because
 * onCreateDialog builds from it a name list that has a placeholder at index 0. Picking a name from
 * the list, from the autocomplete dropdown, or by typing an exact name calls selectTechnician,
 * which swaps the name step for the PIN step. The PIN is checked by the OK handler, which runs on
 * a tap or automatically once four characters are typed. Cancelling while no technician is set
 * finishes the host activity.
 */
package cherry.android.com.cherry.tcs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.tcs.Models.TCSTechnician;

import java.util.ArrayList;
import java.util.List;

public class SelectTechnicianDialogFragment extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public List<TCSTechnician> technicianList;
    /**
     * Set by selectTechnician and compared against the typed PIN when OK runs.
     */
    TCSTechnician selectedTechnician;
    /**
     * Shared by both adapters. Entry i+1 holds the display name of technicianList entry i.
     */
    List<String> technicianNameList;

    LinearLayout inspectingTechnicianLayout;
    LinearLayout inspectingTechnicianCodeLayout;
    ListView technicianListView;
    ArrayAdapter<String> listViewAdapter;
    AutoCompleteTextView nameEdit;
    TextView technicianName;
    EditText passwordEditText;
    Button cancelButton;
    Button okButton;
    ArrayAdapter<String> autoCompleteAdapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
// Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_select_technician, null);

        inspectingTechnicianLayout = dialogView.findViewById(R.id.inspectingTechnicianLayout);
        inspectingTechnicianCodeLayout = dialogView.findViewById(R.id.inspectingTechnicianCodeLayout);
        technicianListView = dialogView.findViewById(R.id.technicianListView);
        nameEdit = dialogView.findViewById(R.id.nameEdit);
        technicianName = dialogView.findViewById(R.id.technicianName);
        passwordEditText = dialogView.findViewById(R.id.passwordEditText);
        cancelButton = dialogView.findViewById(R.id.cancelButton);
        okButton = dialogView.findViewById(R.id.okButton);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        technicianNameList = new ArrayList<>();
        technicianNameList.add("   -select-   ");
        for(TCSTechnician tech : technicianList) {
            technicianNameList.add(tech.getDisplayName());
        }

        autoCompleteAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, technicianNameList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Multiplying 30 by the screen density gives a 30dp row, for example 60 px at
                // density 2.0. Both minimum heights are cleared first so that rows can be shorter
                // than the theme's default.
                float scale =  getContext().getResources().getDisplayMetrics().density;
                View view = super.getView(position, convertView, parent);
                TextView elem = view.findViewById(android.R.id.text1);
                elem.setMinHeight(0);
                elem.setMinimumHeight(0);
                elem.setHeight((int)(30*scale));
                return view;
            }
        };
        nameEdit.setAdapter(autoCompleteAdapter);
        nameEdit.setOnItemClickListener(this);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = nameEdit.getText().toString();
                // Only an exact match of a whole name selects a technician. The placeholder at
                // index 0 is ignored, and duplicate display names resolve to their first
                // occurrence.
                if(technicianNameList.contains(text)) {
                    int ind = technicianNameList.indexOf(text);
                    if(ind != 0) {
                        selectTechnician(technicianList.get(ind-1));
                    }
                }
            }
        });

        // Uses the same data list and row sizing as the autocomplete adapter, shown as a full
        // list.
        listViewAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, technicianNameList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                float scale =  getContext().getResources().getDisplayMetrics().density;
                View view = super.getView(position, convertView, parent);
                TextView elem = view.findViewById(android.R.id.text1);
                elem.setMinHeight(0);
                elem.setMinimumHeight(0);
                elem.setHeight((int)(30*scale));
                return view;
            }
        };
        technicianListView.setAdapter(listViewAdapter);
        technicianListView.setOnItemClickListener(this);

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = passwordEditText.getText().toString();
                // Every change that leaves four or more characters runs the OK check again. A
                // wrong entry shows the error, and a longer PIN is accepted only once it is fully
                // typed.
                if(text.length() >= 4) {
                    onClick(okButton);
                }
            }
        });

        builder.setView(dialogView);

        // Create the AlertDialog object and return it
        Dialog dialog = builder.create();
        // The transparent window background lets only the inflated layout's own drawing show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        float scale = getResources().getDisplayMetrics().density;
        // Converts 400 by 300 dp to pixels by density, for example 800 by 600 px at density 2.0.
        // This is reapplied on each resume.
        getDialog().getWindow().setLayout((int)(400*scale), (int)(300*scale));
    }

    @Override
    public void onClick(View v) {
        int btnID = v.getId();
        if(btnID == R.id.cancelButton) {
            // Cancel goes back to the name step and clears the typed name. It neither dismisses
            // the dialog nor clears the selected technician or the PIN text.
            inspectingTechnicianLayout.setVisibility(View.VISIBLE);
            inspectingTechnicianCodeLayout.setVisibility(View.GONE);
            nameEdit.setText("");
        }
        else if(btnID == R.id.okButton) {
            // On a match, the technician is stored app-wide, the keyboard is hidden and the dialog
            // closes. Otherwise the dialog stays open with an error on the PIN field.
            if(passwordEditText.getText().toString().equals(selectedTechnician.getPin())) {
                AppController.setCurrentTechnician(selectedTechnician);
                AppController.hideKeyboard(getActivity());
                getDialog().dismiss();
            }
            else {
                passwordEditText.setError("Incorrect pin");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The clicked item's text is mapped back to its index in technicianNameList. This keeps
        // the position right both for the full list and for the filtered autocomplete dropdown,
        // whose positions differ.
        position = technicianNameList.indexOf(adapterView.getItemAtPosition(position));
        if (position == 0) {
            return;
        }
        selectTechnician(technicianList.get(position-1));
    }

    private void selectTechnician(TCSTechnician technician) {
        selectedTechnician = technician;
        technicianName.setText(technician.getDisplayName());
        inspectingTechnicianLayout.setVisibility(View.GONE);
        inspectingTechnicianCodeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Closes the host activity, so the screen behind the dialog is not left in use without a
        // technician.
        if (AppController.getCurrentTechnician() == null) {
            getActivity().finish();
        }
    }
}
