/*
 * Shows package types as checkable rows and keeps the current order's package list, held by
 * AppController, in step with the boxes. Binding a row removes the order's packages that share its
 * code and checks the box if any were found. A change to the checked state then adds or removes
 * this row's package. Tapping the row container toggles the box, which goes through the same
 * listener.
 */
package cherry.android.com.cherry.tcs.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.tcs.AppController;
import cherry.android.com.cherry.tcs.Models.TCSOrder;
import cherry.android.com.cherry.tcs.Models.TCSPackage;

import java.util.ArrayList;
import java.util.List;

public class PackageSelectAdapter extends RecyclerView.Adapter<PackageSelectAdapter.InspectionTypeView> {

    public Activity activity;
    private List<TCSPackage> packageTypes;

    public PackageSelectAdapter(List<TCSPackage> packageTypes, Activity activity) {
        this.packageTypes = packageTypes;
        this.activity = activity;
    }

    @Override
    public InspectionTypeView onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.package_select_item, parent, false);

        return new InspectionTypeView(view);
    }


    @Override
    public void onBindViewHolder(InspectionTypeView viewHolder, int position) {

        TCSPackage tcsPackage = packageTypes.get(position);
        viewHolder.packageTypeName.setText(tcsPackage.getTitle());

        // Reads the current order through AppController. If its package list is null, the box is
        // left as the reused holder last had it.
        List<TCSPackage> tcsPackages = AppController.getCurrentOrder().getPackages();
        if (tcsPackages != null) {
            // Entries in the order that share this row's code are removed, and the box is checked
            // if there was at least one. The box is cleared first, so checking always changes its
            // state and onCheckedChanged adds this row's package back in their place.
            List<TCSPackage> packageForDelete = new ArrayList<>();
            for (TCSPackage tcsp : tcsPackages) {
                if (tcsp.getCode().equals(packageTypes.get(position).getCode())) {
                    packageForDelete.add(tcsp);
                }
            }
            AppController.getCurrentOrder().getPackages().removeAll(packageForDelete);
            // The change listener is attached in the holder's constructor, so these setChecked
            // calls during binding also run onCheckedChanged and edit the order.
            viewHolder.packageTypeBox.setChecked(false);
            for (TCSPackage tcsp : packageForDelete) {
                if (tcsp.getCode().equals(packageTypes.get(position).getCode())) {
                    viewHolder.packageTypeBox.setChecked(true);
                }
            }
        }
    }


    @Override
    public int getItemCount() {
        return packageTypes.size();
    }


    public class InspectionTypeView extends RecyclerView.ViewHolder
            implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        RelativeLayout packageTypeContainer;
        TextView packageTypeName;
        CheckBox packageTypeBox;


        public InspectionTypeView(View itemView) {
            super(itemView);

            packageTypeContainer = itemView.findViewById(R.id.relativeLayoutInspecitonType);
            packageTypeName = itemView.findViewById(R.id.packageName);
            packageTypeBox = itemView.findViewById(R.id.packageTypeBox);

            if (packageTypeContainer != null)
                packageTypeContainer.setOnClickListener(this);

            if (packageTypeBox != null) {

                packageTypeBox.setOnCheckedChangeListener(this);
            }

        }


        @Override
        public void onClick(View view) {

            // The id check limits the toggle to taps on the container.
            if (view.getId() == R.id.relativeLayoutInspecitonType) {
                // Only toggles the box; the order itself is updated in onCheckedChanged.
                packageTypeBox.setChecked(!packageTypeBox.isChecked());
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
            // Creates an empty order if there is none, so there is an order whose package list can
            // be edited.
            if (AppController.getCurrentOrder() == null) {
                AppController.setCurrentOrder(new TCSOrder());
            }
            // Reads the box itself rather than the checked argument. getAdapterPosition picks this
            // row's package from packageTypes, so checking adds one entry and unchecking removes
            // the first equal entry.
            if (!packageTypeBox.isChecked()) {
                AppController.getCurrentOrder().getPackages().remove(packageTypes.get(getAdapterPosition()));
            } else {
                AppController.getCurrentOrder().getPackages().add(packageTypes.get(getAdapterPosition()));
            }

        }
    }
}
