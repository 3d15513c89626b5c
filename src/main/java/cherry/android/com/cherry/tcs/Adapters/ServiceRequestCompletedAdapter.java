/*
 * Lists inspections with their procedure name and a status word, one row per inspection given to
 * the constructor. A tap on a row goes to the InspectionClickListener set through
 * setClickListener, with the row's adapter position; nothing is sent if no listener is set.
 */
package cherry.android.com.cherry.tcs.Adapters;

import Models.Inspection;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;

import java.util.List;

public class ServiceRequestCompletedAdapter extends RecyclerView.Adapter<ServiceRequestCompletedAdapter.InspectionTypeView> {

    public Activity activity;
    InspectionClickListener mClickListener;
    private List<Inspection> inspectionTypes;

    public ServiceRequestCompletedAdapter(List<Inspection> inspectionTypes, Activity activity) {

        this.inspectionTypes = inspectionTypes;
        this.activity = activity;
    }

    @Override
    public InspectionTypeView onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.service_request_completed_item, parent, false);

        return new InspectionTypeView(view);
    }


    // allows clicks events to be caught
    public interface InspectionClickListener {
        void onInspectionClick(View view, int position);
    }


    @Override
    public void onBindViewHolder(InspectionTypeView viewHolder, int position) {

        Inspection item = inspectionTypes.get(position);

        // The name is wrapped in dashes, for example "-Brakes-". Without a procedure, the name
        // view is not changed.
        if (item.procedure != null) {
            viewHolder.inspectionNameTextView.setText(String.format("-%s-", item.procedure.name));
        }

        String status = "";
        // The status checks run in order. A draft or pre_draft value of 1 means In Progress, even
        // when service is done. Otherwise, a customer procedure whose service is done means
        // Completed, and anything else is Not Started. Example: draft 0 and pre_draft 1 gives In
        // Progress.
        if ((item.draft != null && item.draft.intValue() == 1) ||
            (item.pre_draft != null && item.pre_draft.intValue() == 1)) {

            status = "In Progress";
        }  else if (item.getCustomer().getProcedure() != null && item.getCustomer().getProcedure().get_HaveServiceDone()) {

            status = "Completed";
        } else {
            status = "Not Started";
        }

        // elapsedTime is empty, so the text is the status followed by one space, for example
        // "Completed ".
        String elapsedTime = "";
        viewHolder.inspectionStatusTimeTextView.setText(String.format("%s %s", status, elapsedTime));
    }

    @Override
    public int getItemCount() {
        return inspectionTypes.size();
    }

    public void setClickListener(InspectionClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }


    public class InspectionTypeView extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        LinearLayout inspectionTypeContainer;
        TextView inspectionNameTextView;
        TextView inspectionStatusTimeTextView;
        ImageView inspectionStatusImageView;

        public InspectionTypeView(View itemView) {
            super(itemView);

            inspectionTypeContainer = itemView.findViewById(R.id.relativeLayoutInspecitonType);
            inspectionNameTextView = itemView.findViewById(R.id.inspectionNameTextView);
            inspectionStatusTimeTextView = itemView.findViewById(R.id.inspectionStatusTimeTextView);
            inspectionStatusImageView = itemView.findViewById(R.id.inspectionStatusImageView);

            // The whole row is the click target, not just the container.
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            // The position indexes inspectionTypes directly, as there is no header row.
            if (mClickListener != null) mClickListener.onInspectionClick(view, getAdapterPosition());
        }
    }
}
