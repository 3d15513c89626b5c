/*
 * Lists customers in a RecyclerView, one row per entry of the list given to the constructor,
 * showing name, phone, a count of new messages and the first vehicle. Each row's holder looks up
 * its views once, and binding fills them from the customer at that position. A tap on a row goes
 * to the listener set through setClickListener, with the row's adapter position; with no listener
 * set, taps are ignored.
 */
package cherry.android.com.cherry.tcs.Adapters;

import Models.CustomerGsonAux;
import Models.Message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;

import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    /**
     * Kept as the caller's list, so the row count follows its size.
     */
    List<CustomerGsonAux> customerList;
    ItemClickListener mClickListener;
    Context context;

    public MessagesAdapter(List<CustomerGsonAux> customerList, Context context) {
        this.customerList = customerList;
        this.context = context;

    }

    @Override
    public int getItemCount() {
        return customerList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.messages_row_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        CustomerGsonAux customer = getItem(position);

        viewHolder.name.setText(customer.full_name);
        viewHolder.phone.setText(customer.phone);
        // The count is worked out again for the visibility check below. Example: a customer with
        // three messages, two of them new, shows "2" with the badge visible; with none new the
        // badge is INVISIBLE, which keeps its space in the layout.
        viewHolder.count.setText(String.valueOf(getNumNewMessage(customer)));
        if(getNumNewMessage(customer)> 0)
            viewHolder.newMessages.setVisibility(View.VISIBLE);
        else
            viewHolder.newMessages.setVisibility(View.INVISIBLE);

        // Only the first vehicle is shown, as state then plate. With no vehicles both fields are
        // set to empty, so a reused row keeps no text from an earlier customer.
        if (customer.vehicles.size() > 0) {
            viewHolder.plate.setText(String.format("%s %s", customer.vehicles.get(0).license_plate_state, customer.vehicles.get(0).getLicense()));
            viewHolder.vehicle.setText(customer.vehicles.get(0).name);
        } else {
            viewHolder.plate.setText("");
            viewHolder.vehicle.setText("");
        }
    }

    CustomerGsonAux getItem(int id) {
        return customerList.get(id);
    }

    /**
     * Counts the customer's messages for which isNew() is true; an empty message list gives 0.
     */
    int getNumNewMessage(CustomerGsonAux customer){
        int numMessages  = 0;

        for(Message msg : customer.messages){
            if(msg.isNew())
                numMessages++;

        }

        return numMessages;
    }


    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        TextView name, phone, plate, vehicle;
        RelativeLayout newMessages;
        TextView count;

        ViewHolder(View itemView) {
            super(itemView);

            newMessages = itemView.findViewById(R.id.newMessages);
            count = itemView.findViewById(R.id.newMessagesCount);
            name = itemView.findViewById(R.id.name);
            phone = itemView.findViewById(R.id.phone);
            plate = itemView.findViewById(R.id.plate);
            vehicle = itemView.findViewById(R.id.vehicle);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The adapter position indexes the customer list directly, since this adapter has no
            // header row.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }


}
