/*
 * Shows a searchable, sortable list of orders under a header row at position 0, which holds four
 * sort buttons and a search field. sortOrders rebuilds sortedOrderList from orderList: it filters
 * by the search text, then sorts with OrderComparator, which reads the shared sortSelection and
 * sortAsc fields. It runs on construction, on each search change, after each sort click and from
 * notifyAdapterDataSetChanged. Because of the header, adapter position p shows entry p - 1 of
 * sortedOrderList. The header holder stores the sort icons in adapter fields so setSort can clear
 * them, and a row tap hands the listener the matching order.
 */
package cherry.android.com.cherry.tcs.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.tcs.Models.TCSOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderResultAdapter extends RecyclerView.Adapter<OrderResultAdapter.ViewHolder> {

    /**
     * View types: the header at position 0, an empty-list layout, and an order row.
     */
    private final static int HEADER = 0;
    private final static int EMPTY = 1;
    private final static int OTHER = 2;
    //Sorting
    enum sortType {NAME, ORDERID, PLATE, VEHICLE}

    /**
     * Set by ViewHolderHeader when the header is created. setSort is reached only from header
     * clicks, so by then they are assigned.
     */
    ImageView ivNameSort, ivOrderSort, ivPlateSort, ivVehicleSort;
    private List<TCSOrder> orderList;
    private List<TCSOrder> sortedOrderList;
    private ItemClickListener mClickListener;
    private Context context;
    /**
     * Starts on order ID with sortAsc false, so the first list shows order IDs in descending
     * order.
     */
    private sortType sortSelection = sortType.ORDERID;
    private boolean sortAsc = false;
    /**
     * Trimmed query from the header's search field; an empty string means no filtering.
     */
    private String searchText = "";

    public OrderResultAdapter(List<TCSOrder> orders , Context context) {

        this.orderList = orders;
        // Runs before context is set. On this first call sortedOrderList is null, so sortOrders
        // creates it and calls notifyDataSetChanged.
        sortOrders();

        this.context = context;
    }

    /**
     * For callers that changed orderList in place: reapplies the current search and sort, then
     * refreshes every row.
     */
    public void notifyAdapterDataSetChanged() {
        sortOrders();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra for the header row, so an empty filtered list still shows the header.
        return sortedOrderList.size() + 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;

        if(viewType != HEADER)
        {
            if (viewType == EMPTY)
                view = inflater.inflate(R.layout.customer_result_empty, parent, false);
            else
                view = inflater.inflate(R.layout.customer_result_item, parent, false);
            return new ViewHolderRow(view);
        }
        else {
            view = inflater.inflate(R.layout.order_result_header, parent, false);
            return new ViewHolderHeader(view);
        }


    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Only order rows are bound; the header keeps its own state. The order ID is shown in the
        // view named phone.
        if (getItemViewType(position) == OTHER) {
            final ViewHolderRow viewHolderRow = (ViewHolderRow)holder;
            // Subtract one to step past the header.
            TCSOrder order = getItem(position - 1);
            viewHolderRow.name.setText(order.getCustomerName());
            viewHolderRow.phone.setText(order.getOrderID());
            viewHolderRow.plate.setText(String.format("%s %s", order.getVehicleState(), order.getVehiclePlate()));
            viewHolderRow.vehicle.setText(order.getVehicleDesc());
        }
    }

    /**
     * Tapping the current column flips the direction. A new column starts ascending, except order
     * ID, which starts descending, and all four icons are cleared so the caller can set only the
     * chosen one. Example: while sorted by name ascending, a tap on name gives descending, and a
     * tap on plate then gives plate ascending.
     */
    private void setSort(sortType sortSelection) {
        if (this.sortSelection == sortSelection) {
            sortAsc = !sortAsc;
        } else {
            sortAsc = (sortSelection != sortType.ORDERID);
            this.sortSelection = sortSelection;
            ivNameSort.setImageDrawable(null);
            ivOrderSort.setImageDrawable(null);
            ivPlateSort.setImageDrawable(null);
            ivVehicleSort.setImageDrawable(null);
        }

        Collections.sort(sortedOrderList, new OrderComparator());
        notifyDataSetChanged();
    }

    private TCSOrder getItem(int id) {
        return sortedOrderList.get(id);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header. Any other position is an order row, or the empty layout
        // while the filtered list is empty.
        if (position == 0)
            return HEADER;
        else if(sortedOrderList.size() == 0) {
            return EMPTY;
        }
        else
            return OTHER;
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }


    public class ViewHolderRow extends ViewHolder implements View.OnClickListener  {

        TextView name, phone, plate, vehicle;
        ImageButton newVehicle;

        ViewHolderRow(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            phone = itemView.findViewById(R.id.phone);
            plate = itemView.findViewById(R.id.plate);
            vehicle = itemView.findViewById(R.id.vehicle);

            newVehicle = itemView.findViewById(R.id.newVehicle);

            // The null checks let this holder serve a layout without these views; if there is no
            // name view, no click handler is set.
            if (newVehicle != null) {
                newVehicle.setVisibility(View.GONE);
            }

            if ( name != null) {
                itemView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // The adapter position minus one is the index in sortedOrderList, so the listener
            // receives the order itself rather than a position.
            if (mClickListener != null) mClickListener.onItemClick(view, getItem(getAdapterPosition() - 1));
        }
    }

    public class ViewHolderHeader extends ViewHolder implements View.OnClickListener {

        LinearLayout llNameSort, llOrderSort, llPlateSort, llVehicleSort;
        SearchView svSearch;

        ViewHolderHeader(View itemView) {
            super(itemView);

            llNameSort = itemView.findViewById(R.id.llNameSort);
            llOrderSort = itemView.findViewById(R.id.llOrderSort);
            llPlateSort = itemView.findViewById(R.id.llPlateSort);
            llVehicleSort = itemView.findViewById(R.id.llVehicleSort);

            ivNameSort = itemView.findViewById(R.id.ivNameSort);
            ivOrderSort = itemView.findViewById(R.id.ivOrderSort);
            ivPlateSort = itemView.findViewById(R.id.ivPlateSort);
            ivVehicleSort = itemView.findViewById(R.id.ivVehicleSort);

            svSearch = itemView.findViewById(R.id.svSearch);

            llNameSort.setOnClickListener(this);
            llOrderSort.setOnClickListener(this);
            llPlateSort.setOnClickListener(this);
            llVehicleSort.setOnClickListener(this);

            svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each keystroke filters and sorts the list again. The query is trimmed, so
                    // typing only spaces clears the filter.
                    searchText = newText.trim();
                    sortOrders();
                    // Puts focus back on the search field after the rows have been updated.
                    svSearch.requestFocus();
                    return true;
                }
            });
        }

        @Override
        public void onClick(View view) {

            ImageView ivSortChange = null;

            if (view == llNameSort) {
                setSort(sortType.NAME);
                ivSortChange = ivNameSort;
            } else if (view == llOrderSort) {
                setSort(sortType.ORDERID);
                ivSortChange = ivOrderSort;
            } else if (view == llPlateSort) {
                setSort(sortType.PLATE);
                ivSortChange = ivPlateSort;
            } else if (view == llVehicleSort) {
                setSort(sortType.VEHICLE);
                ivSortChange = ivVehicleSort;
            }

            // Rebuilds the filtered list so that the row notifications match its size; setSort has
            // already sorted and refreshed.
            sortOrders();

            // sortAsc now holds the new direction: ascending gets down_tick and descending gets
            // up_tick.
            if(sortAsc)
                ivSortChange.setImageResource(R.drawable.down_tick);
            else
                ivSortChange.setImageResource(R.drawable.up_tick);

        }
    }

    /**
     * Shared base type so the adapter can hold header and row holders under one type.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder  {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    // allows clicks events to be caught
    public interface ItemClickListener {
        void onItemClick(View view, TCSOrder order);
    }

    private class OrderComparator implements Comparator<TCSOrder> {
        @Override
        public int compare(TCSOrder first, TCSOrder second) {
            int returnValue;

            // Text fields pass through sortString, so nulls sort as empty and both case and outer
            // spaces are ignored; order IDs are compared as they are.
            switch (sortSelection) {
                case NAME:
                    returnValue = sortString(first.getCustomerName()).compareTo(sortString(second.getCustomerName()));
                    break;
                case ORDERID:
                    returnValue = first.getOrderID().compareTo(second.getOrderID());
                    break;
                case PLATE:
                    returnValue = sortString(first.getVehiclePlate()).compareTo(sortString(second.getVehiclePlate()));
                    break;
                case VEHICLE:
                    returnValue = sortString(first.getVehicleDesc()).compareTo(sortString(second.getVehicleDesc()));
                    break;
                default:
                    returnValue = 0;
                    break;
            }

            // Negating the result reverses any comparison, giving descending order.
            if (!sortAsc) {
                returnValue = returnValue * -1;
            }

            return returnValue;
        }

        private String sortString(String value) {
            return value == null ? "" : value.toLowerCase().trim();
        }
    }

    private void sortOrders() {
        int intialSize;
        if (sortedOrderList == null) {
            sortedOrderList = new ArrayList<TCSOrder>();
            intialSize = -1;
        } else {
            intialSize = sortedOrderList.size();
            sortedOrderList.clear();
        }

        // An order is kept if its customer name, order ID, plate or vehicle description contains
        // the query, ignoring case; null fields never match. Example: the query "ab" keeps an
        // order whose name is "Abby".
        if (searchText.length() > 0) {

            for (TCSOrder order : orderList) {
                if ((order.getCustomerName() != null &&
                        order.getCustomerName().toLowerCase().contains(searchText.toLowerCase())) ||
                        (order.getOrderID() != null &&
                        order.getOrderID().toLowerCase().contains(searchText.toLowerCase())) ||
                        (order.getVehiclePlate() != null &&
                        order.getVehiclePlate().toLowerCase().contains(searchText.toLowerCase())) ||
                        (order.getVehicleDesc() != null &&
                        order.getVehicleDesc().toLowerCase().contains(searchText.toLowerCase()))
                ) {
                    sortedOrderList.add(order);
                }
            }
        } else {
            sortedOrderList.addAll(orderList);
        }

        Collections.sort(sortedOrderList, new OrderComparator());

        // The old rows 1..intialSize are marked changed, then any extra rows are inserted after
        // them, or the rows past the new size removed. Example: growing from 2 to 5 orders changes
        // positions 1–2 and inserts 3, 4 and 5; shrinking from 5 to 2 removes 3, 4 and 5.
        if (intialSize > -1) {
            //To handle translate list changes
            int currentSize = sortedOrderList.size();
            notifyItemRangeChanged(1, intialSize);
            if (currentSize > intialSize) {
                for (int i = intialSize + 1; i < currentSize + 1; i++)
                {
                    notifyItemInserted(i);
                }
            } else if (currentSize < intialSize) {
                notifyItemRangeRemoved(currentSize + 1, intialSize - currentSize);
            }
        } else {
            // On the first call there is no earlier size, so every row is refreshed.
            notifyDataSetChanged();
        }
    }
}
