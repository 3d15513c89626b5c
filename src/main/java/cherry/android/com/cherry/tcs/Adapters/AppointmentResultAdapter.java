/*
 * Shows a list of appointments in a RecyclerView, with a header row above the appointment rows.
 * The header holds four sort columns and a search box. appointmentList holds the full data, and
 * sortedAppointmentList holds the filtered, sorted copy that rows are read from. sortOrders
 * rebuilds that copy from searchText, sortSelection and sortAsc, then pushes the change through
 * DiffUtil. Header clicks and query changes write those settings and call back into sortOrders.
 * Adapter position 0 is the header, or the empty-state row when there are no appointments, and
 * position n maps to index n-1 of the sorted list.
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
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.tcs.Models.TCSAppointment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppointmentResultAdapter extends RecyclerView.Adapter<AppointmentResultAdapter.ViewHolder> {


    /**
     * Full list passed in by the caller; this class only reads it, so notifyAdapterDataSetChanged
     * is needed after the caller changes it.
     */
    private List<TCSAppointment> appointmentList;
    /**
     * Filtered and sorted view of appointmentList that rows bind from; it is created on the first
     * sortOrders call, then cleared and refilled in place, so the same list object persists.
     */
    private List<TCSAppointment> sortedAppointmentList;
    private Context context;

    /**
     * View type codes; EMPTY is the single row shown when appointmentList has no entries.
     */
    private static final int HEADER = 0;
    private static final int EMPTY = 1;
    private static final int OTHER = 2;

    //item click listener
    private ItemClickListener mClickListener;

    //data for sorting and search
    private sortType sortSelection = sortType.TIME;
    /**
     * With TIME as the default column, the first display lists times in descending text order.
     */
    private boolean sortAsc = false;
    private String searchText = "";

    //data for setting sort off
    ImageView ivNameSort, ivTimeSort, ivPlateSort, ivVehicleSort;

    // data is passed into the constructor
    public AppointmentResultAdapter(List<TCSAppointment> appointmentList, Context context) {
        this.appointmentList = appointmentList;
        // sortOrders creates sortedAppointmentList here, so it exists before getItemCount is first
        // called.
        sortOrders();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header; with no appointments this gives 1, which getItemViewType
        // turns into the EMPTY row.
        return sortedAppointmentList.size()+ 1;
    }

    /**
     * For callers that changed appointmentList: re-filters and re-sorts, then forces a full rebind
     * on top of the diff updates that sortOrders dispatches.
     */
    public void notifyAdapterDataSetChanged(){
        sortOrders();
        notifyDataSetChanged();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        // The header gets its own holder, while OTHER, EMPTY and any unknown type share
        // ViewHolderRow, whose constructor tolerates views missing from a layout.
        switch (viewType){
            case HEADER:
                view = inflater.inflate(R.layout.appointment_result_header, parent, false);
                return new ViewHolderHeader(view);
            default:
            case OTHER:
                view = inflater.inflate(R.layout.customer_result_item, parent, false);
                break;
            case EMPTY:
                view = inflater.inflate(R.layout.appointment_result_empty, parent, false);
                break;
        }
        return new ViewHolderRow(view);
    }

    // binds the data to the UI
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        if (viewType == OTHER) {
            holder = ((ViewHolderRow) holder);
            // Subtract one because position 0 is the header.
            TCSAppointment appointment = getItem(position-1);

            ((ViewHolderRow) holder).name.setText(appointment.getCustomerName());
            ((ViewHolderRow) holder).phone.setText(appointment.getAppointmentTime());
            ((ViewHolderRow) holder).plate.setText(appointment.getVehiclePlate());
            ((ViewHolderRow) holder).vehicle.setText(appointment.getVehicleDesc());

        }else if (viewType == HEADER){
            // The header needs no binding; its views and listeners are wired in its constructor.
            holder = ((ViewHolderHeader) holder);
        }
    }

    // convenience method for getting data at click position
    private TCSAppointment getItem(int position) {
        return sortedAppointmentList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Tested before position, so with no appointments position 0 is the empty row rather than
        // the header. It checks the full list, so a search that matches nothing still shows the
        // header with no rows.
        if(appointmentList.size()== 0) return EMPTY;
        if(position == 0) return HEADER;
        else return OTHER;
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, TCSAppointment appointment);
    }



    public abstract class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    //Row Data Class >>
    public class ViewHolderRow extends ViewHolder implements View.OnClickListener{
        /**
         * Reuses the customer row layout; the phone view shows the appointment time.
         */
        TextView name;
        TextView phone;
        TextView plate;
        TextView vehicle;
        ImageButton newVehicle;

        ViewHolderRow(View view){
            super(view);
            name = view.findViewById(R.id.name);
            phone = view.findViewById(R.id.phone);
            plate = view.findViewById(R.id.plate);
            vehicle = view.findViewById(R.id.vehicle);
            newVehicle =view.findViewById(R.id.newVehicle);
            // Hides the shared row layout's new-vehicle button, which appointments do not use.
            if(newVehicle != null) newVehicle.setVisibility(View.GONE);
            // Only layouts that have a name view, that is appointment rows and not the empty row,
            // get a click handler.
            if(name != null) view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Steps back one for the header and passes the appointment from the sorted list, so
            // the listener receives the item as displayed.
            if (mClickListener != null) mClickListener.onItemClick(view,getItem(getAdapterPosition()-1));
        }
    }

    //Header Data Class >>
    public class ViewHolderHeader extends ViewHolder implements View.OnClickListener{
        LinearLayout llNameSort, llOrderSort, llPlateSort, llVehicleSort;
        SearchView svSearch;

        ViewHolderHeader(View view){
            super(view);
            llNameSort = view.findViewById(R.id.llNameSort);
            llOrderSort = view.findViewById(R.id.llOrderSort);
            llPlateSort = view.findViewById(R.id.llPlateSort);
            llVehicleSort = view.findViewById(R.id.llVehicleSort);
            // The header holder fills the adapter-level sort icons so that setSort can clear them;
            // they stay null until a header has been created.
            ivNameSort = view.findViewById(R.id.ivNameSort);
            ivTimeSort = view.findViewById(R.id.ivTimeSort);
            ivPlateSort = view.findViewById(R.id.ivPlateSort);
            ivVehicleSort = view.findViewById(R.id.ivVehicleSort);
            svSearch = view.findViewById(R.id.svSearch);

            llNameSort.setOnClickListener(this);
            llOrderSort.setOnClickListener(this);
            llPlateSort.setOnClickListener(this);
            llVehicleSort.setOnClickListener(this);
            svSearch.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // The trimmed text drives filtering, and sortOrders dispatches the row changes
                    // itself; requestFocus keeps the search box focused while the rows below it
                    // change.
                    searchText = s.trim();
                    sortOrders();
                    svSearch.requestFocus();
                    return true;
                }
            });
        }

        @Override
        public void onClick(View view) {
            // iv becomes the icon of the tapped column.
            ImageView iv = null;
            if (view == llNameSort) {
                setSort(sortType.NAME);
                iv=ivNameSort;
            } else if (view == llOrderSort) {
                setSort(sortType.TIME);
                iv=ivTimeSort;
            } else if (view == llPlateSort) {
                setSort(sortType.PLATE);
                iv=ivPlateSort;
            } else if (view == llVehicleSort) {
                setSort(sortType.VEHICLE);
                iv=ivVehicleSort;
            }
            // setSort has already sorted and notified; sortOrders then rebuilds the list with the
            // current search applied and dispatches diffs.
            sortOrders();
            // The icon is set after setSort, which may have just cleared all four icons; ascending
            // shows down_tick and descending shows up_tick.
            if(sortAsc) iv.setImageResource(R.drawable.down_tick);
            else iv.setImageResource(R.drawable.up_tick);
        }
    }

    private class OrderComparator implements Comparator<TCSAppointment>{

        @Override
        public int compare(TCSAppointment o1, TCSAppointment o2) {
            int sort=0;
            switch(sortSelection){
                case NAME:
                    sort = sortString(o1.getCustomerName()).compareTo(sortString(o2.getCustomerName()));
                    break;
                case TIME:
                    // Time is compared as text, so the order is lexicographic; a missing time
                    // compares as "".
                    sort = sortString(o1.getAppointmentTime()).compareTo(sortString(o2.getAppointmentTime()));
                    break;
                case PLATE:
                    sort = sortString(o1.getVehiclePlate()).compareTo(sortString(o2.getVehiclePlate()));
                    break;
                case VEHICLE:
                    sort = sortString(o1.getVehicleDesc()).compareTo(sortString(o2.getVehicleDesc()));
                    break;
            }
            // A descending sort negates the ascending result; for example, "adam" against "bob"
            // gives a negative value ascending and a positive one descending.
            if(!sortAsc) sort *= -1;
            return sort;
        }

        private String sortString(String value){
            // A null value sorts as an empty string, and case and surrounding spaces are ignored,
            // so " Bob" and "bob" tie.
            if(value==null) return "";
            else return value.toLowerCase().trim();
        }
    }

    private void setSort(sortType selection){
        // Tapping the active column flips the direction, while a new column starts ascending and
        // clears every icon. Starting from TIME descending, a tap on Time gives TIME ascending and
        // a tap on Name gives NAME ascending.
        if(sortSelection==selection) sortAsc= !sortAsc;
        else{
            sortAsc=true;
            sortSelection=selection;
            ivNameSort.setImageDrawable(null);
            ivTimeSort.setImageDrawable(null);
            ivPlateSort.setImageDrawable(null);
            ivVehicleSort.setImageDrawable(null);
        }
        Collections.sort(sortedAppointmentList, new OrderComparator());
        notifyDataSetChanged();
    }

    enum sortType{
        NAME, TIME, PLATE, VEHICLE
    }

    /**
     * Snapshots the old rows, refills from appointmentList (filtered when searchText is
     * non-empty), sorts, then diffs old against new.
     */
    private void sortOrders(){
        //re-sort and notify changes to recycler view
        List<TCSAppointment> oldList  =new ArrayList<>();
        // On the first call there is no previous list, so oldList stays empty and the diff reports
        // every appointment row as inserted after the header.
        if(sortedAppointmentList==null) sortedAppointmentList = new ArrayList<>();
        else {
            //create copy of old data before clearing
            oldList.addAll(sortedAppointmentList);
            sortedAppointmentList.clear();
        }
        //if performing a search
        if(searchText.length()>0){
            //output values that contain search text
            for(TCSAppointment appointment:appointmentList){
                // Case-insensitive substring match on any of the four fields, and null fields
                // never match; for example, a search for "ab" keeps an appointment with plate
                // "XAB12".
                if(
                        ((appointment.getCustomerName()!=null && appointment.getCustomerName().toLowerCase().contains(searchText.toLowerCase())) ||
                        (appointment.getAppointmentTime()!=null && appointment.getAppointmentTime().toLowerCase().contains(searchText.toLowerCase())) ||
                        (appointment.getVehiclePlate()!=null && appointment.getVehiclePlate().toLowerCase().contains(searchText.toLowerCase())) ||
                        (appointment.getVehicleDesc()!=null && appointment.getVehicleDesc().toLowerCase().contains(searchText.toLowerCase())))
                ){
                    sortedAppointmentList.add(appointment);
                }
            }
        }
        else{
            //output all values
            sortedAppointmentList.addAll(appointmentList);
        }
        //sort by whatever column user chose
        Collections.sort(sortedAppointmentList,new OrderComparator());

        // Calculate the diff and update the UI
        AppointmentDiffCallback diffCallback = new AppointmentDiffCallback(oldList, sortedAppointmentList);
        // The diff result is dispatched to this adapter, so callers of sortOrders need not notify
        // again.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        diffResult.dispatchUpdatesTo(AppointmentResultAdapter.this);
    }

    /**utility class that performs comparisons between List items for RecyclerView/ListView**/
    private class AppointmentDiffCallback extends DiffUtil.Callback {

        List<TCSAppointment> mOldList;
        List<TCSAppointment> mNewList;

        public AppointmentDiffCallback(List<TCSAppointment> oldList, List<TCSAppointment> newList) {
            mOldList = oldList;
            mNewList = newList;
        }

        @Override
        public int getOldListSize() {
            // Both sizes add one for the header row, so diff positions line up with adapter
            // positions.
            return mOldList.size() + 1;
        }

        @Override
        public int getNewListSize() {
            return mNewList.size() + 1;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // The header only matches the header; a header position paired with an appointment
            // position is never the same item.
            if(oldItemPosition==0 && newItemPosition==0){
                return true;
            }
            else if(newItemPosition==0 || oldItemPosition==0) return false;
            else {
                TCSAppointment oldItem = mOldList.get(oldItemPosition-1);
                TCSAppointment newItem = mNewList.get(newItemPosition-1);
                // Identity comes from isSame and content from equals, so an item that is the same
                // but not equal is rebound in place.
                return oldItem.isSame(newItem);
            }
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

            if(oldItemPosition==0 && newItemPosition==0){
                return true;
            }
            else if(newItemPosition==0 || oldItemPosition==0) return false;
            else {
                TCSAppointment oldItem = mOldList.get(oldItemPosition-1);
                TCSAppointment newItem = mNewList.get(newItemPosition-1);
                return oldItem.equals(newItem);
            }
        }
    }
}
