/*
 * Builds one ListView from two ArrayAdapters wrapped in SectionedAdapter. The USA names are
 * rebuilt on every onCreate from StateClass.USA_STATES. The recent section comes from the static
 * recentStates list, which outlives each screen for as long as the class stays loaded. A tap moves
 * the picked text to the front of recentStates before handing it to the opening screen, so the
 * next opening lists it first. Title rows are disabled, so only state rows reach onItemClick.
 */
package cherry.android.com.cherry;

import Models.StateClass;

import Utils.CustomerSpinners;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Sectioned list of states to pick from: the states picked most recently, then the USA. A pick
 * writes its text ("UT - Utah"-style, starting with the two-letter code) into the opening screen's
 * selectedState (AppController.past_activity), calls its searchStateCarfax and closes.
 */
public class SearchStateActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /** The picked states of this run, newest first. */
    private static final ArrayList<String> recentStates = new ArrayList<>();

    /**
     * Wraps the recent and USA adapters; it is built in onCreate and filled by addSections.
     */
    protected SectionedAdapter adapter;
    /** null while nothing has been picked yet. */
    protected ArrayAdapter<String> listadapter_recent;
    protected ArrayAdapter<String> listadapter_usa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_state);

        List<String> usa = new ArrayList<>();
        for (String[] state : StateClass.USA_STATES) {
            // Each row's text is the full name that GetFullStateName gives for the code in
            // state[0].
            usa.add(StateClass.GetFullStateName(CustomerSpinners.USA, state[0]));
        }
        listadapter_usa = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, usa);
        if (!recentStates.isEmpty()) {
            // A copy, so later picks added to recentStates do not change this open list.
            listadapter_recent = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>(recentStates));
        }

        adapter = new SectionedAdapter();
        addSections();

        ListView list = findViewById(R.id.statesListView);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    protected void addSections() {
        if (listadapter_recent != null) {
            adapter.addSection("MOST RECENT", listadapter_recent);
        }
        adapter.addSection("USA", listadapter_usa);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Title rows are disabled, so the position is always a state row and getItem returns its
        // text.
        String state = (String) adapter.getItem(position);
        // Remove-then-insert keeps each state in the recent list only once and moves a repeated
        // pick to the front.
        recentStates.remove(state);
        recentStates.add(0, state);

        SearchStateDelegateActivity past = AppController.past_activity;
        // With no opening screen recorded, the pick only updates the recent list before the screen
        // closes.
        if (past != null) {
            if (past.selectedState != null) {
                past.selectedState.setText(state);
            }
            past.searchStateCarfax(state);
        }
        finish();
    }

    /** A list of titled sections, each backed by its own adapter; the titles are not clickable. */
    public class SectionedAdapter extends BaseAdapter {

        /**
         * Parallel lists: titles.get(i) heads sections.get(i).
         */
        private final List<String> titles = new ArrayList<>();
        private final List<ListAdapter> sections = new ArrayList<>();

        public void addSection(String title, ListAdapter section) {
            titles.add(title);
            sections.add(section);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            int count = 0;
            for (ListAdapter section : sections) {
                // Each section takes its items plus one title row; sections of 2 and 3 items give
                // 7 rows.
                count += section.getCount() + 1;
            }
            return count;
        }

        /** The section title for a title row, else the section's item. */
        @Override
        public Object getItem(int position) {
            for (int i = 0; i < sections.size(); i++) {
                if (position == 0) return titles.get(i);
                // Example with sections of 2 and 3 items: position 4 skips the first section (4 -
                // 3 = 1) and returns the second section's item 0; position 3 becomes 0 and returns
                // the second title.
                if (position <= sections.get(i).getCount()) return sections.get(i).getItem(position - 1);
                position -= sections.get(i).getCount() + 1;
            }
            // Past the last row there is no item.
            return null;
        }

        private boolean isTitle(int position) {
            for (ListAdapter section : sections) {
                if (position == 0) return true;
                position -= section.getCount() + 1;
                // A negative remainder means the position fell inside the previous section's
                // items, so it is an item row.
                if (position < 0) return false;
            }
            return false;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Titles and items are separate view types, so a title view with its grey background
            // is recycled only for another title.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isTitle(position) ? 0 : 1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes the ListView ask isEnabled for each row, which keeps title
            // rows unclickable.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return !isTitle(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled view when it is a TextView; otherwise inflates the platform's
            // one-line item layout.
            TextView view = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            view.setText(String.valueOf(getItem(position)));
            if (isTitle(position)) {
                view.setBackgroundColor(getResources().getColor(R.color.grey_400));
            }
            return view;
        }
    }
}
