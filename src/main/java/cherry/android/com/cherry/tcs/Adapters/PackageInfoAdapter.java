/*
 * Shows each package item as a block of seven rows: a grey title row with the description, then
 * six labelled rows for quantity, stock, manufacturer name, subname, part number and universal
 * SKU. All rows use the same layout, and onBindViewHolder works out from the position which item
 * and which field to show.
 */
package cherry.android.com.cherry.tcs.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.tcs.Models.TCSPackageItem;

import java.util.List;

public class PackageInfoAdapter extends RecyclerView.Adapter<PackageInfoAdapter.ViewHolder> {
    Context context;
    List<TCSPackageItem> packageItemList;
    /**
     * Rows per item. getItemCount and onBindViewHolder both depend on it, and the switch below
     * covers fields 0 to 6.
     */
    final int rows = 7;

    public PackageInfoAdapter(List<TCSPackageItem> itemList, Context context) {
        this.packageItemList = itemList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // An empty item list gives no rows.
        return packageItemList.size() * rows;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.package_info_item, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        // Example: position 16 is item 2 (16 / 7) and field 2 (16 % 7), which is the "In Stock"
        // row of the third item.
        int packageId = position / rows;
        int valueToBind = position % rows;
        TCSPackageItem item = getItem(packageId);
        String value = "";
        String name = "";

        // Background and label visibility are reset on every bind because holders are reused
        // between title rows and field rows.
        viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
        viewHolder.nameTextView.setVisibility(View.VISIBLE);

        switch (valueToBind)
        {
            case 0:

                // Title row: grey background and no label, only the description.
                viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.grey_400));
                value = item.getDesc();
                name = "";
                viewHolder.nameTextView.setVisibility(View.GONE);
                break;
            case 1:
                value = item.getQty();
                name = "Quantity";
                break;
            case 2:
                value = item.getQtyAvailable();
                name = "In Stock";
                break;
            case 3:
                value = item.getManfName();
                name = "Manufacturer Name";
                break;
            case 4:
                value = item.getManfSubName();
                name = "Manufacturer SubName";
                break;
            case 5:
                value = item.getManfPartNo();
                name = "Manufacturer Part Number";
                break;
            case 6:
                value = item.getUniversalSKU();
                name = "Universal SKU";
                break;
        }

        viewHolder.nameTextView.setText(name);
        viewHolder.valueTextView.setText(value);

    }

    TCSPackageItem getItem(int id) {
        return packageItemList.get(id);
    }


    public class ViewHolder extends RecyclerView.ViewHolder  {

        TextView nameTextView, valueTextView;

        ViewHolder(View itemView) {
            super(itemView);

            nameTextView = itemView.findViewById(R.id.nameTextView);
            valueTextView = itemView.findViewById(R.id.valueTextView);
        }
    }

}
