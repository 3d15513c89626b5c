/*
 * Lists inspections of one status type, fetched from the server, as tappable table rows, and
 * refreshes them on a timer. onCreate reads the StatusType from the "type" extra and runs
 * m_Runnable at once. The runnable reloads the layout, starts a request through getInspectionsApi
 * and reposts itself; onPause and onDestroy cancel it and onResume restarts it. onNetworkFinish
 * parses the JSON response and hands it to fillInspections, which builds the rows. Tapping a row
 * stores that inspection as the only one in AppController and opens InspectionActivity.
 */
package cherry.android.com.cherry;

import Controllers.LatestInspectionController;

import Models.Inspection;
import Models.MyException;
import Models.StateClass;

import Networking.ResultError;

import Utils.CherryAPI;
import Utils.LoadingPanel;
import Utils.Utilities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LatestInspectionsActivity extends AppCompatActivity {
    /**
     * Posts and cancels m_Runnable on the main thread's queue; it stays null until onCreate
     * creates it, which is why onResume checks it.
     */
    Handler mHandler = null;
    /**
     * Status read from the "type" extra in onCreate; it picks the request path, the title and
     * whether rows show a countdown.
     */
    protected Utilities.StatusType type;

    /**
     * Self-rescheduling refresh: each run posts the next one 40,000 ms (40 s) later, so callers
     * remove any pending run before posting to avoid two chains running side by side.
     */
    private final Runnable m_Runnable = new Runnable() {

        @Override
        public void run() {

            Log.d("LatAt", "Handler Activated");
            // Reload the layout and refresh the list, then schedule the next refresh
            setContentView(R.layout.activity_latest_inspections);
            // Because the layout was just replaced, fillInspections starts from an empty table,
            // and rows from the last refresh do not pile up.
            getInspectionsApi(type);
            mHandler.postDelayed(m_Runnable, 40000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The home arrow is enabled so that onOptionsItemSelected can close the screen.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // The caller must pass a StatusType under "type"; with no extras or a null value, this
        // line or the log line after it throws.
        type = (Utilities.StatusType) getIntent().getExtras().getSerializable("type");
        Log.d("TypeStatus", type.toString());

        mHandler = new Handler();
        // Runs the first refresh synchronously, so setContentView happens inside onCreate and
        // loading starts without waiting for the timer.
        m_Runnable.run();
    }

    @Override
    protected void onDestroy() {
        Log.d("LatAt", "Activity destroyed");
        // Cancels the pending refresh so the handler stops posting into a destroyed activity.
        mHandler.removeCallbacks(m_Runnable);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d("LatAt", "Activity Paused");
        // Stops refreshing while the screen is not in front; onResume restarts it.
        mHandler.removeCallbacks(m_Runnable);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d("LatAt", "Activity Resumed");
        if(mHandler != null){
            // This restarts the refresh chain that onPause removed (or replaces the one onCreate
            // started), with the first reload 10 seconds after resuming.
            mHandler.removeCallbacks(m_Runnable);
            mHandler.postDelayed(m_Runnable, 10000);
        }
        super.onResume();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any selected menu item closes this screen, which is how the home arrow enabled in
        // onCreate goes back.
        finish();
        return super.onOptionsItemSelected(item);

    }

    public void getInspectionsApi(Utilities.StatusType type) {

        try {
            // The loading panel is hidden again by fillInspections or onNetworkError.
            LoadingPanel.Show(this);

            LatestInspectionController controller = new LatestInspectionController(this, type);
            // The request URL is the configured base URL plus the path for this status; the
            // current auth token is passed as the second argument.
            controller.execute(CherryAPI.getApiUrl(this)+CherryAPI.GET_INSPECTIONS(type), AppController.getAuth_token());
        } catch (MyException ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void onNetworkFinish(String result, Utilities.StatusType type) {
        Log.d("networkFinish", "LatestInspections");
        // Gson needs the TypeToken to keep the List<Inspection> element type, which erasure would
        // otherwise drop.
        Gson gson = new Gson();
        // set the type for the list
        Type listType = new TypeToken<List<Inspection>>() {
        }.getType();
        // parse the result
        List<Inspection> inspections = gson.fromJson(result, listType);
        // fill the resulting list
        fillInspections(inspections, type);
    }

    public void onNetworkError(ResultError error) {
        // Hides the panel shown by getInspectionsApi before reporting the server's message.
        LoadingPanel.HideLoad();
        Utilities.showToast(this, error.message);
    }

    /**
     * Inflates one row per inspection into the table and skips Recent inspections whose edit
     * window has run out. Everything runs inside one try, so a null list or a failing row stops
     * the build, keeps the rows already added and shows an error toast. The loading panel is
     * hidden in every case.
     */
    public void fillInspections(List<Inspection> leadingInspections, Utilities.StatusType type) {
        try {
            if(type==Utilities.StatusType.Recent)
                getSupportActionBar().setTitle("Edit Submitted Inspections");
            else
                getSupportActionBar().setTitle("Draft inspections");

            TableLayout table = findViewById(R.id.table_latest_inspections);
            // An empty list shows the placeholder text straight away.
            if (leadingInspections.size() == 0) {

                TextView customModel = findViewById(R.id.empty_table_text);
                customModel.setVisibility(View.VISIBLE);

            } else {
                for (final Inspection item : leadingInspections) {

                    LayoutInflater inflater = LayoutInflater.from(this);

                    TableRow tr = (TableRow) inflater.inflate(R.layout.custom_latest_row_adaptative, null);

                    // The row id is the inspection's temp_id, which the click handler logs.
                    tr.setId(item.temp_id);
                    tr.setClickable(true);
                    tr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Log.d("ROW CLICKED", "Row clicked " + Integer.toString(view.getId()));
                            // Hands over the selection by replacing AppController's inspection
                            // list with just this item and marking index 0 as selected, then
                            // closes this screen and opens InspectionActivity.
                            AppController.getInspections().clear();
                            ArrayList<Inspection> inspections = new ArrayList<>();
                            inspections.add(item);
                            AppController.setInspections(inspections);
                            AppController.setSelectedInspection(0);
                            finish();
                            switchToInspection();
                        }
                    });

                    // Only inspections with a live feed URL get a visible share button.
                    if(item.liveFeedUrl != null) {
                        Button shareButton = tr.findViewById(R.id.share);
                        shareButton.setVisibility(View.VISIBLE);
                        shareButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String shareBody = String.format("Live Feed Url: %s", item.liveFeedUrl);
                                // Plain-text ACTION_SEND addressed to the customer's email, with a
                                // subject made of the selected store's name, today's date as
                                // MM/dd/yy and a fixed title, offered through a chooser.
                                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                    sharingIntent.setType("text/plain");
                                    sharingIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{item.getCustomer().getEmail()});
                                    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yy");
                                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, AppController.getCurrentUser().getSelectedStore().getName() + " - " + df.format(new Date()) + " - " + "Your Vehicle Inspection");
                                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                    startActivity(Intent.createChooser(sharingIntent, "Share Live Feed Using"));

                            }
                        });
                    }

                    // Without a vehicle the row only says "Unsaved Vehicle" and keeps the layout's
                    // defaults for name, make, plate, state and year.
                    if (item.getVehicle() == null) {
                        TextView customModel = tr.findViewById(R.id.custom_velhicemodel);
                        customModel.setText("Unsaved Vehicle");
                    } else {

                        TextView customer_name = tr.findViewById(R.id.custom_customer_name);
                        // A blank or whitespace-only vehicle name leaves the customer name field
                        // as inflated.
                        if (item.getVehicle().name != null && !item.getVehicle().name.trim().equals(""))
                            customer_name.setText(item.getVehicle().name);

                        TextView customModel = tr.findViewById(R.id.custom_velhicemodel);
                        // A null model and an empty model both show "Unsaved Vehicle".
                        if (item.getVehicle().getModel() == null) {
                            customModel.setText("Unsaved Vehicle");
                        } else {

                            if (item.getVehicle().getModel().equals("")) {

                                customModel.setText("Unsaved Vehicle");
                            } else {
                                customModel.setText(item.getVehicle().getModel());

                            }
                        }
                        TextView customFactory = tr.findViewById(R.id.custom_factory);
                        customFactory.setText(item.getVehicle().getMake());
                        TextView customPlate = tr.findViewById(R.id.custom_plate);
                        customPlate.setText(item.getVehicle().getLicense());
                        TextView customState = tr.findViewById(R.id.custom_state);
                        // The plate state is expanded to its full name using the vehicle's
                        // country.
                        String full_state_name = StateClass.GetFullStateName(item.getVehicle().country, item.getVehicle().license_plate_state);
                        customState.setText(full_state_name);
                        Integer year = item.getVehicle().getYear();
                        // A missing year leaves the year field as inflated.
                        if (year != null) {
                            TextView textView = tr.findViewById(R.id.custom_year_latest);
                            textView.setText(year.toString());
                        }


                    }
                    TextView customMilage = tr.findViewById(R.id.custom_milage);
                    customMilage.setText(String.valueOf(item.mileage));
                    // Minutes left in a 120-minute window since creation: an inspection created 45
                    // minutes ago gives 120 - 45 = 75, and one created 130 minutes ago gives -10.
                    long differenceInMinutes = 120 - Utilities.getDateDiffNew(item.created_at, TimeUnit.MINUTES);

                    if (type == Utilities.StatusType.Recent) {
                        // Negative values skip the row. Zero still shows "0 Min left". If every
                        // row is skipped, the empty-state text shows.
                        if (differenceInMinutes < 0) {
                            continue;
                        } else {
                            TextView customTimeLeft = tr.findViewById(R.id.custom_timeleft);
                            customTimeLeft.setText(Long.toString(differenceInMinutes) + " Min left");
                        }
                    } else {
                        // Other types show no countdown; INVISIBLE rather than GONE means these
                        // views still take up their space.
                        tr.findViewById(R.id.custom_timeleft).setVisibility(View.INVISIBLE);
                        tr.findViewById(R.id.custom_clock_image).setVisibility(View.INVISIBLE);
                    }

                    table.addView(tr);
                }
                if (table.getChildCount() == 0) {
                    findViewById(R.id.empty_table_text).setVisibility(View.VISIBLE);
                }
                table.requestLayout();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, "Unexpected error ocurred, " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Runs after success and after a caught error alike, closing the panel shown in
        // getInspectionsApi.
        LoadingPanel.HideLoad();
    }

    protected void switchToInspection() {

        Intent intent = new Intent(this, InspectionActivity.class);
        startActivity(intent);
    }
}
