/*
 * Lists customers below a header row, showing a single empty-state row when the list is empty. One
 * ViewHolder class serves the header, row and empty layouts; views absent from a layout stay null,
 * and only row positions are bound. Taps on a row or on its new-vehicle button reach the
 * registered listener with the raw adapter position, so position 1 is the first customer.
 */
package cherry.android.com.cherry.tcs.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.tcs.Models.TCSCustomer;

import java.util.List;

public class CustomerResultAdapter extends RecyclerView.Adapter<CustomerResultAdapter.ViewHolder> {

    List<TCSCustomer> customerList;
    Context context;

    private static final int HEADER = 0;
    private static final int OTHER = 2;
    private static final int EMPTY = 1;

    // data is passed into the constructor
    public CustomerResultAdapter(List<TCSCustomer> customerList, Context context) {
        this.customerList = customerList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // With no customers this gives the header plus the empty-state row; otherwise the header
        // plus one row per customer.
        if(customerList.size()==0) return 2;
        return customerList.size()+1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        switch (viewType){
            case HEADER:
                view = inflater.inflate(R.layout.customer_result_header, parent, false);
                break;
            default:
            case OTHER:
                view = inflater.inflate(R.layout.customer_result_item, parent, false);
                break;
            case EMPTY:
                view = inflater.inflate(R.layout.customer_result_empty, parent, false);
                break;
        }
        return new ViewHolder(view);
    }

    // binds the data to the UI
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        if (viewType == OTHER) {
            // Subtract one to skip the header.
            TCSCustomer customer = getItem(position - 1);

            holder.name.setText(customer.getDisplayName());
            holder.phone.setText(customer.getPhone());
            // Shows the license state and plate separated by a space, for example "CA 7ABC123".
            holder.plate.setText(customer.getLicenseState() + " " + customer.getLicensePlate());
            holder.vehicle.setText(customer.getVehicleDesc());
            // The new-vehicle button appears only when the vehicle description is non-empty; both
            // branches set visibility because recycled holders keep the previous state.
            if(customer.getVehicleDesc().length() > 0)
            {
                holder.newVehicle.setVisibility(View.VISIBLE);
            }
            else
                holder.newVehicle.setVisibility(View.GONE);

        }
    }

    // convenience method for getting data at click position
    TCSCustomer getItem(int position) {
        return customerList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first, so position 0 is always the header, even with no customers.
        if(position == 0) return HEADER;
        if(customerList.size()== 0) return EMPTY;
        else return OTHER;
    }

    // allows clicks events to be caught
    ItemClickListener mClickListener;
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        /**
         * position includes the header, so position 1 matches customerList index 0; newVehicle
         * tells whether the new-vehicle button was tapped rather than the row.
         */
        void onItemClick(View view, int position, boolean newVehicle);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView phone;
        TextView plate;
        TextView vehicle;
        ImageButton newVehicle;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            phone = view.findViewById(R.id.phone);
            plate = view.findViewById(R.id.plate);
            vehicle = view.findViewById(R.id.vehicle);
            newVehicle =view.findViewById(R.id.newVehicle);
            // Only layouts that have a name view become clickable; the row and its button share
            // one handler.
            if(name != null) view.setOnClickListener(this);
            if(newVehicle != null) newVehicle.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition(), view==newVehicle);
        }
    }
}
