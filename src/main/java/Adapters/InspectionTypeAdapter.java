/*
 * Shows the available non-pre-check procedures as clickable rows and, when one is tapped, starts
 * an inspection for it. The constructor filters the procedures once, and the row views index into
 * that filtered list by adapter position. A tap goes to the registered ItemClickListener if there
 * is one. Otherwise it appends a new Inspection to the shared AppController list, selects it, and
 * reflectively calls switchToInspection() on the host activity.
 */
package Adapters;

import Models.Inspection;
import Models.Procedure;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.AppController;
import cherry.android.com.cherry.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class InspectionTypeAdapter extends RecyclerView.Adapter<InspectionTypeAdapter.InspectionTypeView>{

    /**
     * Positions refer to this filtered list, so they can differ from indexes in the list passed to
     * the constructor.
     */
    private List<Procedure> inspectionTypes;
    public Activity activity;

    public interface ItemClickListener {
        void onItemClick(View view, Procedure inspectionType);
    }
    // data is passed into the constructor; pre-check procedures are left out
    public InspectionTypeAdapter(List<Procedure> inspectionTypes, Activity activity) {
        // Copies into a fresh list so filtering never alters the caller's list; an empty input
        // gives zero rows.
        this.inspectionTypes = new ArrayList<>();
        for (Procedure procedure : inspectionTypes) {
            if (!procedure.isPreCheck())
                this.inspectionTypes.add(procedure);
        }
        this.activity = activity;
    }

    @Override
    public InspectionTypeView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dashboard_inspection_type_item, parent, false);
        return new InspectionTypeView(view);
    }

    @Override
    public void onBindViewHolder(InspectionTypeView holder, int position) {
        holder.inspectionTypeName.setText(inspectionTypes.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return inspectionTypes.size();
    }

    public class InspectionTypeView extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView inspectionTypeName;
        /**
         * Only this container receives clicks; the name text view is just bound.
         */
        RelativeLayout inspectionTypeContainer;

        public InspectionTypeView(View view){
            super(view);
            inspectionTypeContainer =  view.findViewById(R.id.relativeLayoutInspecitonType);
            inspectionTypeName = view.findViewById(R.id.inspectionTypeName);
            // If the inflated layout has no container with this id, the row is shown but clicking
            // it does nothing.
            if (inspectionTypeContainer != null)
                inspectionTypeContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.relativeLayoutInspecitonType) {
                // A registered listener takes precedence and replaces the default start-inspection
                // behaviour entirely.
                if (mClickListener != null)
                    mClickListener.onItemClick(view, inspectionTypes.get(getAdapterPosition()));
                else {
                    AppController.getInspections().add(new Inspection(inspectionTypes.get(getAdapterPosition())));
                    // The new inspection is last, so its index is size minus one: with 3 existing
                    // inspections, the new one is at index 3 and that index is selected.
                    AppController.setSelectedInspection(AppController.getInspections().size() - 1);
                    Method method = null;

                    // getMethod finds only public no-argument methods. If the lookup or the call
                    // throws, the trace is printed and the new inspection remains added and
                    // selected.
                    try {
                        // the hosting activity is expected to expose switchToInspection()
                        method = activity.getClass().getMethod("switchToInspection");

                        if (method != null) {
                            method.invoke(activity);
                        }
                    } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // allows clicks events to be caught
    ItemClickListener mClickListener;
    /**
     * Must be set before rows are clicked; passing null restores the default behaviour.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;

    }


}
