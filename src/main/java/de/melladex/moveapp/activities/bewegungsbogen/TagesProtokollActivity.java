/*
 * Lists one day's movement entries, chosen by the Datestring extra, and opens either an entry's
 * detail screen or the day graph when tapped. The list is read from DBData in onResume rather than
 * onCreate, so changes made on the detail screen appear when the user returns. The HOUR extra from
 * the starting intent, defaulting to 0, is passed to getDayEntries together with the date.
 */
package de.melladex.moveapp.activities.bewegungsbogen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.DBData;
import de.melladex.moveapp.R;
import de.melladex.moveapp.adapter.EntryAdapter;
import de.melladex.moveapp.objects.MoveEntry;

import java.io.IOException;
import java.util.ArrayList;

public class TagesProtokollActivity extends BaseActionBarActivity {

    ListView listView;
    String datestring;
    EntryAdapter listAdapter;
    ArrayList<MoveEntry> listdata;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tagesprotokoll_activity);

        datestring = getIntent().getStringExtra("Datestring");

        getActionBar().setTitle(datestring);
        listView = findViewById(R.id.entryListView);

        listdata = new ArrayList<>();
    }

    @Override
    protected void onResume() {
        super.onResume();
        reloadTable();
    }

    public void reloadTable() {
        DBData dbManager = null;
        try {
            dbManager = new DBData(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // listdata is replaced on every reload, and the click listener reads the field at click
        // time, so a tapped position indexes the list the adapter currently shows.
        listdata = dbManager.getDayEntries(datestring, getIntent().getIntExtra("HOUR",0));
        listAdapter = new EntryAdapter(this, R.layout.entry_listrow, listdata);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> startDataActivity(listdata.get(position)));
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Copies the entry's hour, date, comment, sleep value, video flag, tremor value and move value
     * into extras for AktuelleErfassungActivity.
     */
    public void startDataActivity(MoveEntry entries) {
        Intent activityChangeIntent;
        activityChangeIntent = new Intent(this, AktuelleErfassungActivity.class);
        activityChangeIntent.putExtra("HOUR", entries.entryHour);
        activityChangeIntent.putExtra("Datestring", entries.dateString);
        activityChangeIntent.putExtra("commentString", entries.commentString);
        activityChangeIntent.putExtra("SleepValue", entries.sleep);
        activityChangeIntent.putExtra("HasVideo", entries.hasvideo);
        activityChangeIntent.putExtra("TremorValue", entries.tremorValue);
        activityChangeIntent.putExtra("MoveValue", entries.moveValue);
        startActivity(activityChangeIntent);
    }

    /**
     * Opens DayGraphActivity for the same date string this list was loaded for.
     */
    public void onGraphClick(View view) {
        Intent intent = new Intent(this, DayGraphActivity.class);
        intent.putExtra("Datestring", datestring);
        startActivity(intent);
    }
}
