/*
 * Shows chat messages in a RecyclerView, choosing one of two bubble layouts per message by whether
 * the customer sent it. The list given to the constructor is held by reference, read when binding,
 * and appended to by addToList.
 */
package cherry.android.com.cherry.tcs.Adapters;

import Models.Message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {

    List<Message> messageList;
    Context context;

    /**
     * MY marks messages whose isCustomer is false; CUSTOMER marks messages from the customer.
     */
    private static final int MY = 0;
    private static final int CUSTOMER = 1;

    // data is passed into the constructor
    public MessageAdapter(List<Message> messageList, Context context) {
        this.messageList = messageList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        switch (viewType){
            case MY:
                view = inflater.inflate(R.layout.message_my_item, parent, false);
                break;
            // Unknown view types fall through to the customer layout.
            default:
            case CUSTOMER:
                view = inflater.inflate(R.layout.message_other_item, parent, false);
                break;
        }
        return new ViewHolder(view);
    }

    // binds the data to the UI
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Message msg = getItem(position);
        holder.message.setText(msg.getMessage());
    }

    @Override
    public int getItemViewType(int position) {
        // Decided per message, so a customer message always binds into message_other_item and any
        // other message into message_my_item.
        if(getItem(position).isCustomer()) return CUSTOMER;
        else return MY;
    }

    // convenience method for getting data at click position
    Message getItem(int position) {
        return messageList.get(position);
    }

    public void addToList(Message message){
        // Appends to the shared list, then reports an insert at the new last index; with four
        // messages, the new one lands at index 4 and only that row is added.
        messageList.add(message);
        notifyItemInserted(messageList.size() - 1);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView message;

        ViewHolder(View view) {
            super(view);
            message = view.findViewById(R.id.message);
        }
    }
}
