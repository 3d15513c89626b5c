/*
 * Shows a numbered list of packages, each row with a name, a chronometer and info, start and stop
 * buttons, or a status text in place of the timer when the package's inspection status is not
 * "approved". Each view holder keeps its own elapsed milliseconds and a counting flag.
 * onBindViewHolder resets both from the package. The holder's click handler updates them, drives
 * the chronometer and button styles locally, then reports the tap and the adapter position to the
 * ItemClickListener. setClickListener must be called before any button is tapped, since the
 * handler calls the listener without a null check.
 */
package cherry.android.com.cherry.tcs.Adapters;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cherry.android.com.cherry.R;
import cherry.android.com.cherry.tcs.Models.TCSPackage;

import java.util.List;

public class ServiceRequestPackageAdapter extends RecyclerView.Adapter<ServiceRequestPackageAdapter.InspectionTypeView>{

    /**
     * Rows map one to one to this list, in list order; it is read on every bind and count.
     */
    private List<TCSPackage> packageType;
    ItemClickListener mClickListener;
    /**
     * Used by the holders to resolve the colour resources for the button styles.
     */
    public Activity  activity;

    public ServiceRequestPackageAdapter(List<TCSPackage> packageType, Activity activity){
        this.packageType = packageType;
        this.activity = activity;
    }

    @Override
    public InspectionTypeView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_request_package_item, parent, false);
        return new InspectionTypeView(view);
    }

    @Override
    public void onBindViewHolder(InspectionTypeView holder, int position) {
        TCSPackage tcsp = packageType.get(position);
        // Numbering starts at 1, so the first row shows "1.".
        holder.packageNumberTextView.setText(String.format("%d.", position + 1));
        holder.packageNameTextView.setText(tcsp.getTitle());

        holder.elapsedTime = tcsp.getTimeTotal();
        // A recycled holder may come from a counting row, so its timer and buttons start over.
        holder.counting = false;
        holder.timeChronometer.stop();
        // A chronometer shows now minus its base, so a base of now minus the stored total makes it
        // read that total while stopped: 90000 ms reads 01:30.
        holder.timeChronometer.setBase(SystemClock.elapsedRealtime() - holder.elapsedTime);
        holder.enableStartButton();
        holder.disableStopButton();
        // Only an active package with some time already recorded resumes counting on bind; an
        // active package with a zero total stays stopped with Start enabled.
        if (holder.elapsedTime > 0) {
            if(tcsp.isActive()){
                holder.counting = true;
                holder.timeChronometer.start();//Time count starting instantly
                holder.disableStartButton();
                holder.enableStopButton();
            }
        }

        // Completed packages lock both buttons, overriding the button states chosen above.
        if(tcsp.getPackageStatus() != null && tcsp.getPackageStatus().equalsIgnoreCase("Completed")){
            holder.disableStartButton();
            holder.disableStopButton();
        }

        // A null status, or any status other than "approved" (ignoring case), hides the timer row
        // and shows the raw status text in its place.
        if(tcsp.getTcsInspectStatus() == null || !tcsp.getTcsInspectStatus().equalsIgnoreCase("approved")) {
            holder.llTimers.setVisibility(View.GONE);
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText(tcsp.getTcsInspectStatus());
        }
        else{
            holder.llTimers.setVisibility(View.VISIBLE);
            holder.tvStatus.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return packageType.size();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {

        void onItemInfoClick(View view, int position);
        void onItemStartClick(View view, int position);
        void onItemStopClick(View view, int position);
    }

    /**
     * View holder that owns its row's timer state; as an inner class it reads the adapter's
     * activity and click listener.
     */
    public class InspectionTypeView extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout inspectionTypeContainer;
        TextView packageNumberTextView;
        TextView packageNameTextView;
        Chronometer timeChronometer;
        Button infoButton;
        Button startButton;
        Button stopButton;
        LinearLayout llTimers;
        TextView tvStatus;

        /**
         * Milliseconds already counted for this row; binding overwrites it from the package, and
         * stopping recomputes it from the chronometer base.
         */
        long elapsedTime = 0;
        /**
         * True while the chronometer runs; it guards Start and Stop so repeated taps do nothing.
         */
        boolean counting = false;


        public InspectionTypeView(View itemView) {
            super(itemView);

            inspectionTypeContainer = itemView.findViewById(R.id.relativeLayoutInspecitonType);
            packageNumberTextView = itemView.findViewById(R.id.packageNumberTextView);
            packageNameTextView = itemView.findViewById(R.id.packageNameTextView);
            timeChronometer = itemView.findViewById(R.id.timeChronometer);
            llTimers = itemView.findViewById(R.id.llTimers);
            tvStatus = itemView.findViewById(R.id.tvStatus);

            // The chronometer reads 00:00 until a bind sets the stored total.
            timeChronometer.setBase(SystemClock.elapsedRealtime());//Base starts from zero

            infoButton = itemView.findViewById(R.id.infoButton);
            startButton = itemView.findViewById(R.id.startButton);
            stopButton = itemView.findViewById(R.id.stopButton);

            infoButton.setOnClickListener(this);
            startButton.setOnClickListener(this);
            stopButton.setOnClickListener(this);

            // Stop starts in the same disabled style that disableStopButton applies.
            stopButton.setEnabled(false);
            stopButton.setBackgroundResource(R.drawable.grey_bordered_dark_rounded);
            stopButton.setTextColor(activity.getResources().getColor(R.color.white));

        }

        @Override
        public void onClick(View view) {
            // Each branch changes local state first and then notifies the listener with
            // getAdapterPosition(), which is RecyclerView.NO_POSITION while the row has no current
            // position.
            switch (view.getId()){
                case R.id.infoButton:
                    mClickListener.onItemInfoClick(view, getAdapterPosition());
                    break;
                case R.id.startButton:
                    if(!counting) {
                        counting = true;
                        // Setting the base to now minus the stored time resumes from where the row
                        // stopped: with 30000 ms stored, the display continues from 00:30.
                        if(elapsedTime == 0)
                            timeChronometer.setBase(SystemClock.elapsedRealtime());
                        else
                            timeChronometer.setBase(SystemClock.elapsedRealtime() - elapsedTime);
                        timeChronometer.start();
                        disableStartButton();
                        enableStopButton();
                        mClickListener.onItemStartClick(view, getAdapterPosition());
                    }
                    break;
                case R.id.stopButton:
                    if(counting) {
                        counting = false;
                        timeChronometer.stop();
                        // The stored time becomes the full reading at the stop: resumed at 00:30
                        // and stopped 10 s later, it is 40000 ms.
                        elapsedTime = SystemClock.elapsedRealtime() - timeChronometer.getBase();
                        disableStopButton();
                        enableStartButton();
                        mClickListener.onItemStopClick(view, getAdapterPosition());
                    }
                    break;
            }
        }

        /**
         * Enabled Start is green with black text and enabled Stop is red with black text; both
         * disabled buttons share the dark drawable with white text.
         */
        private void enableStartButton(){
            startButton.setBackgroundResource(R.drawable.grey_bordered_green_rounded);
            startButton.setTextColor(activity.getResources().getColor(R.color.black));
            startButton.setEnabled(true);
        }

        private void disableStartButton(){
            startButton.setBackgroundResource(R.drawable.grey_bordered_dark_rounded);
            startButton.setTextColor(activity.getResources().getColor(R.color.white));
            startButton.setEnabled(false);
        }

        private void enableStopButton(){
            stopButton.setEnabled(true);
            stopButton.setBackgroundResource(R.drawable.grey_bordered_red_rounded);
            stopButton.setTextColor(activity.getResources().getColor(R.color.black));
        }

        private void disableStopButton(){
            stopButton.setEnabled(false);
            stopButton.setBackgroundResource(R.drawable.grey_bordered_dark_rounded);
            stopButton.setTextColor(activity.getResources().getColor(R.color.white));
        }
    }
}
