/*
 * Turns a bundled JSON resource into a two-level expandable menu. Each top-level object gives a
 * group title, and its SubNavi array gives that group's entries, each with a text and a page id.
 * prepareListData fills the header list and the child map, and both must exist before the adapter
 * is built from them. Tapping an entry opens InformationAuswahlActivity with that entry's text and
 * page id as extras. Only one group stays expanded, and the home action returns to MainActivity.
 */
package de.melladex.moveapp.activities.Information;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.melladex.moveapp.BaseActivity;
import de.melladex.moveapp.R;
import de.melladex.moveapp.activities.MainActivity;
import de.melladex.moveapp.adapter.InfoListAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationActivity extends BaseActivity {


    InfoListAdapter listAdapter;
    ExpandableListView expListView;
    /**
     * Group titles in file order; the group position indexes this list.
     */
    List<String> listDataHeaderinfo;
    /**
     * Entries per group, keyed by the title string rather than by position, so a title that
     * appears twice shares one map slot, which holds the children put last.
     */
    HashMap<String, List<Info>> listDataChildinfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_layout);

// get the listview
        expListView = findViewById(R.id.lvExpInfo);

// preparing list data
        prepareListData();

        listAdapter = new InfoListAdapter(this, listDataHeaderinfo, listDataChildinfo);

// setting list adapter
        expListView.setAdapter(listAdapter);




// Listview group expand listener: only one group stays open
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // -1 stands for no group opened yet. Example: expanding group 0 and then group 2
            // collapses 0 and stores 2, while expanding 2 again skips the collapse.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupPosition != previousGroup)
                    expListView.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });

// Listview on child click listener
        expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(
                    ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {

                // Position to entry goes through the title: groupPosition picks the title, the
                // title picks the child list, and childPosition picks the entry in it.
                Intent intent = new Intent(InformationActivity.this, InformationAuswahlActivity.class);
                // The keys "menuetext" and "showpageid" are the ones InformationAuswahlActivity
                // reads in its onCreate.
                intent.putExtra("menuetext", listDataChildinfo
                        .get(listDataHeaderinfo.get(groupPosition)).get(childPosition).MenueText);
                intent.putExtra("showpageid",listDataChildinfo
                        .get(listDataHeaderinfo.get(groupPosition)).get(childPosition).ShowPageID);

                startActivity(intent);

                // Returning true tells the list the click was consumed.
                return true;
            }
        });

        getActionBar().setIcon(R.drawable.info);
        centerActionBarTitle();

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_home comes from the menu inflated in onCreateOptionsMenu; any other item goes to
        // the superclass.
        if (item.getItemId() == R.id.action_home) {
            onHomeClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * Preparing the list data
     */
    private void prepareListData() {
        // Stays null if reading the resource fails, and the parse below then receives null.
        String jsonstring = null;
        InputStream inputStream = getApplicationContext().getResources().openRawResource(R.raw.information);
        listDataHeaderinfo = new ArrayList<String>();
        listDataChildinfo = new HashMap<String, List<Info>>();

        try {
            // The whole resource is read in a single call into a buffer sized from available().
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();

            jsonstring = new String(buffer, "UTF-8");
        }
        catch (IOException ex) {
            ex.printStackTrace();
            System.out.println("<<< error: " + ex.getLocalizedMessage());
        }

        //Read json from string
        try {
            // The expected shape is an array of objects, each with a MenueText string and a
            // SubNavi array whose items carry MenueText and ShowPageID strings. A missing key
            // throws JSONException, which ends the loop and keeps only the groups already added.
            JSONArray  jsonarray= new JSONArray(jsonstring);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonproductObject = (JSONObject)jsonarray.get(i);

// Adding header data
                listDataHeaderinfo.add(jsonproductObject.getString("MenueText"));

//اخذ كل سلسلة من الخيارات
                JSONArray arrayChild = jsonproductObject.getJSONArray("SubNavi");
                List<Info> children = new ArrayList<Info>();

                for (int k = 0; k < arrayChild.length(); k++) {
                    JSONObject jsonproductObjectArray = (JSONObject)arrayChild.get(k);
                    Info info = new Info();
                    info.MenueText = jsonproductObjectArray.getString("MenueText");
                    info.ShowPageID = jsonproductObjectArray.getString("ShowPageID");
                    children.add(info);
                }

                // Uses the title just added at index i, so each title and its child list are
                // stored as a pair.
                listDataChildinfo.put(listDataHeaderinfo.get(i), children);

            }
        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println("<<< error: " + e.getLocalizedMessage());
        }
    }
    /**
     * One menu entry: its text is shown in the list, and its page id selects the content on the
     * next screen.
     */
    public class Info {
        public String MenueText;
        public String ShowPageID;
    }
    private void onHomeClick() {
        Intent intent = new Intent(InformationActivity.this, MainActivity.class);
        // If MainActivity is already in the back stack, CLEAR_TOP finishes the activities above it
        // instead of stacking a new copy on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    private void centerActionBarTitle() {
        // Looks up the platform's action bar title view by resource name. getIdentifier returns 0
        // when that name does not exist, and the check below then skips the centering.
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");

        if (titleId > 0) {
            TextView titleTextView = findViewById(titleId);
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

            // The cast assumes the title view sits inside a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // Stretching the title to the full screen width in pixels lets the centered gravity
            // center the text across the whole screen, not just within the title's own width.
            params.width = displaymetrics.widthPixels;
            params.setMargins(0, 0, 0, 0);

            titleTextView.setLayoutParams(params);
            titleTextView.setGravity(Gravity.CENTER);
        }
    }



}
