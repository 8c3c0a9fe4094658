/*
 * Shows every day that has movement entries and opens TagesProtokollActivity for a tapped day. It
 * reuses the day-protocol layout with the logo shown and the graph button hidden. Days are loaded
 * once in onCreate; if DBData throws while opening or loading, the list stays empty.
 */
package de.melladex.moveapp.activities.bewegungsbogen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.DBData;
import de.melladex.moveapp.R;
import de.melladex.moveapp.TimeUtils;
import de.melladex.moveapp.adapter.EntryOverViewAdapter;
import de.melladex.moveapp.objects.EntryDayOverview;

import java.io.IOException;
import java.util.ArrayList;

public class UebersichtActivity extends BaseActionBarActivity {

    ListView listView;
    EntryOverViewAdapter listAdapter;
    ArrayList<EntryDayOverview> listdata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tagesprotokoll_activity);

        RelativeLayout iv_logo = findViewById(R.id.iv_logo);
        iv_logo.setVisibility(View.VISIBLE);

        Button graphBtn = findViewById(R.id.bt_graph);
        graphBtn.setVisibility(View.GONE);

        listView = findViewById(R.id.entryListView);

        // Starts as an empty list so the adapter still has data when the database step below
        // fails.
        listdata = new ArrayList<EntryDayOverview>();
        DBData dbManager = null;
        try {
            dbManager = new DBData(this);
            listdata = dbManager.getAllMoveEntryDays();
        } catch (IOException e) {
            e.printStackTrace();
        }
        listAdapter = new EntryOverViewAdapter(this, R.layout.dayoverview_listrow, listdata);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The listener reads listdata by position, matching the list handed to the
                // adapter, since neither changes after onCreate.
                startDataActivity(listdata.get(position));
            }
        });
    }

    private void startDataActivity(EntryDayOverview listItem) {
        Intent activityChangeIntent;
        activityChangeIntent = new Intent(this, TagesProtokollActivity.class);
        activityChangeIntent.putExtra("Datestring", listItem.dateString);
        // For today the current hour from TimeUtils is passed as HOUR, for example 14 during the
        // 14th hour; any other day gets 24. TagesProtokollActivity forwards this value to
        // getDayEntries.
        if (TimeUtils.dateisToday(listItem.dateString)) {
            activityChangeIntent.putExtra("HOUR", TimeUtils.getCurrentHour());
        } else {
            activityChangeIntent.putExtra("HOUR", 24);
        }

        startActivity(activityChangeIntent);
    }

}
