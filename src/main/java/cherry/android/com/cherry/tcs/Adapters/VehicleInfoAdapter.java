/*
 * Expands a list of vehicle specs into three rows per spec: a grey header with the descriptions, a
 * Specification row with the part number and a Comment row with the comment. The row position
 * alone decides which spec and which of its three lines a holder shows, so the adapter keeps no
 * other state.
 */
package cherry.android.com.cherry.tcs.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.tcs.Models.VehicleSpec;

import java.util.List;

public class VehicleInfoAdapter extends RecyclerView.Adapter<VehicleInfoAdapter.ViewHolder> {
    /**
     * Rows per spec; getItemCount and the position split in onBindViewHolder both rely on it.
     */
    final int rows = 3;
    List<VehicleSpec> specs;
    Context context;

    public VehicleInfoAdapter(List<VehicleSpec> specs, Context context) {
        this.specs = specs;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return specs.size() * rows;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.vehicle_info_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(VehicleInfoAdapter.ViewHolder holder, int position) {
        int age = position / rows;
        int line = position % rows;
        VehicleSpec item = getItem(age);

        // Recycled holders may come from a header row, so the white background and the visible
        // value are restored before the switch.
        holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        holder.valueTextView.setVisibility(View.VISIBLE);

        String text = "";
        String name = "";
        switch (line) {
            case 0:
                // Equal descriptions are shown once; otherwise the header reads "generic -
                // extended".
                if (item.getGenericDescription().equals(item.getExtendedDescription()))
                    name = item.getExtendedDescription();
                else
                    name = item.getGenericDescription() + " - " + item.getExtendedDescription();
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.grey_400));
                holder.valueTextView.setVisibility(View.GONE);
                break;
            case 1:
                text = item.getPartNumber();
                name = "Specification:";
                break;
            case 2:
                text = item.getComment();
                name = "Comment:";
                break;
        }

        holder.nameTextView.setText(name);
        holder.valueTextView.setText(text);
    }

    VehicleSpec getItem(int position) {
        return specs.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView, valueTextView;

        ViewHolder(View view) {
            super(view);

            nameTextView = view.findViewById(R.id.nameTextView);
            valueTextView = view.findViewById(R.id.valueTextView);
        }
    }
}
