/*
 * Lists inspections and shows either only completed ones or only incomplete ones, chosen by the
 * constructor flag. Every inspection keeps a row, so positions match the order of the given list,
 * but rows outside the chosen group use a hidden layout and are never bound. Shown rows display
 * the customer name, or a fallback, and the creation date. Tapping a row stores its position as
 * the selected inspection in AppController, then opens InspectionActivity and finishes the current
 * activity.
 */
package Adapters;

import Models.Customer;
import Models.Inspection;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.AppController;
import cherry.android.com.cherry.InspectionActivity;
import cherry.android.com.cherry.R;

import java.util.ArrayList;
import java.util.List;

public class PendingInspectionsAdapter extends RecyclerView.Adapter<PendingInspectionsAdapter.ViewHolder> {

    /**
     * Returned by getItemViewType and switched on in onCreateViewHolder to pick the row layout.
     */
    private static  final int SHOW_ITEM = 0;
    private static  final int HIDE_ITEM = 1;
    /**
     * True when this list shows incomplete inspections, so completed ones are hidden.
     */
    private boolean isIncompleteList;
    Activity activity;
    List<Inspection> inspections;

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView customerNamePendingInspectionsTextView;
        TextView customerDateTextView;
        LinearLayout pendingInspectionsRowLinearLayout;
        Button settingButton;

        public ViewHolder(View itemView) {
            super(itemView);

            pendingInspectionsRowLinearLayout = itemView.findViewById(R.id.pendingInspectionRowLinearLayout);
            customerNamePendingInspectionsTextView = itemView.findViewById(R.id.customerNamePendingInspectionsTextView);
            customerDateTextView = itemView.findViewById(R.id.customerDateTextView);
            settingButton = itemView.findViewById(R.id.settingButton);

        }
    }

    public PendingInspectionsAdapter(Activity activity, List<Inspection> inspections, boolean isIncompleteList) {

        this.activity = activity;
        this.isIncompleteList = isIncompleteList;
        this.inspections = new ArrayList<>();

        // A copy keeps the row count fixed even if the caller's list changes later; entries are
        // not filtered here, so hidden ones still take positions.
        this.inspections.addAll(inspections);



    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // Any other view type falls back to the normal row layout.
        switch (viewType) {
            case SHOW_ITEM:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pending_inspections_row, parent, false);
                break;

            case HIDE_ITEM:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.hidden_row_item, parent, false);
                break;

            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pending_inspections_row, parent, false);
                break;
        }

        return new ViewHolder(v);
    }

    /**
     * Example: with isIncompleteList true, a completed inspection compares true == true and gets
     * HIDE_ITEM, while an incomplete one gets SHOW_ITEM.
     */
    @Override
    public int getItemViewType(int position) {

        // inspections that don't belong to this list get a hidden row
        if (inspections.get(position).isCompleted() == isIncompleteList)
            return HIDE_ITEM;
        else return SHOW_ITEM;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Hidden rows are left unbound, with no text and no click listener.
        if (getItemViewType(position) == SHOW_ITEM) {

            Customer customer = inspections.get(position).getCustomer();

            holder.customerNamePendingInspectionsTextView.setText(customer.getFullName());
            // A null or whitespace-only name is replaced after being set, so the row never shows a
            // blank name.
            if (customer.getFullName() == null || customer.getFullName().trim().equals("")) {
                holder.customerNamePendingInspectionsTextView.setText("New Customer");
            }
            holder.customerDateTextView.setText(inspections.get(position).getStringCreated());

            holder.pendingInspectionsRowLinearLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The adapter position is read at click time, and it counts hidden rows as
                    // well, so it equals the inspection's index in the list given to the
                    // constructor.
                    AppController.setSelectedInspection(holder.getAdapterPosition());
                    // CLEAR_TOP brings an existing InspectionActivity to the top of the back
                    // stack, and finish() removes the current screen.
                    activity.startActivity(new Intent(activity, InspectionActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    activity.finish();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return inspections.size();
    }


}
