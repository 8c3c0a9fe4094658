/*
 * Builds a two-level exercise menu from a JSON raw resource and sends taps on to other screens.
 * onCreate first calls prepareListData, which fills listDataHeader with each top entry's MenueText
 * and listDataChild with that entry's SubNavi items. Both collections are then handed to
 * UebungListAdapter, so they must be filled before the adapter is made. A child tap sends the
 * child's MenueText to UebungAuswahlActivity under "selected1", the banner opens
 * IsiSpeechlActivity, and the home menu item returns to MainActivity.
 */
package de.melladex.moveapp.activities.uebung;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.melladex.moveapp.BaseActivity;
import de.melladex.moveapp.R;
import de.melladex.moveapp.activities.MainActivity;
import de.melladex.moveapp.adapter.UebungListAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UebungenActivity extends BaseActivity implements View.OnClickListener
{

    public ImageView iv_banner;
    ExpandableListView expListView;
    List<String> listDataHeader;
    /**
     * Keyed by header text, so each string in listDataHeader needs an entry here for the child
     * lookup on tap to succeed.
     */
    HashMap<String, List<Uebung>> listDataChild;
    UebungListAdapter listAdapter;

    /**
     * One submenu item; prepareListData fills only its MenueText.
     */
    public class Uebung {
        public String VideoName;
        public String MenueText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.uebungen_layout);

        expListView = findViewById(R.id.lvExp);

        prepareListData();

        listAdapter = new UebungListAdapter(this, listDataHeader, listDataChild);

        expListView.setAdapter(listAdapter);
        // keep only one group expanded at a time
        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Starts at -1 because no group is open on the first expansion. Example: expanding
            // group 2 then group 5 collapses 2, while expanding 5 again leaves it open.
            int previousGroup = -1;

            @Override
            public void onGroupExpand(int groupPosition) {
                if(groupPosition != previousGroup)
                    expListView.collapseGroup(previousGroup);
                previousGroup = groupPosition;
            }
        });

        expListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            Intent i = new Intent(UebungenActivity.this, UebungAuswahlActivity.class);
            // Resolves the child in two steps, group position to header text and then header text
            // to its list, so it relies on listDataHeader and listDataChild staying in step.
            i.putExtra("selected1", listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).MenueText);
            startActivity(i);
            // Returning true marks the click as handled.
            return true;
        });

        ImageView banner = findViewById(R.id.iv_isispeechrowbg);
        banner.setOnClickListener(UebungenActivity.this);

        // Add actionbar icon

        ActionBar ab = getActionBar();
        ab.setIcon(R.drawable.uebungen);
        centerActionBarTitle();

    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_isispeechrowbg:
                Intent int_isispeech = new Intent(UebungenActivity.this,
                        IsiSpeechlActivity.class);
                startActivity(int_isispeech);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_home) {
            onHomeClick();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void onHomeClick() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP reuses a MainActivity already in the back stack and finishes the screens above
        // it rather than stacking a new copy.
        intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Preparing the list data
     */
    private void prepareListData()
    {
        InputStream ins = getApplicationContext().getResources().openRawResource(R.raw.uebungen);
        byte[] buffer;
        String json;
        JSONArray jsonAr;

        listDataHeader = new ArrayList<String>();
        listDataChild = new HashMap<String, List<Uebung>>();

        try
        {
            // The buffer is sized from available() and filled by a single read call, then decoded
            // as UTF-8 below.
            buffer=new byte[ins.available()];
            ins.read(buffer);

            ins.close();
            json = new String ( buffer, "UTF-8" );
        }
        catch ( IOException e )
        {
            e.printStackTrace();
            System.out.println("<<< error: " + e.getLocalizedMessage());
            // The null string is then passed to the JSONArray parse below.
            json = null;
        }

        try
        {
            // Expected shape: an array of objects, each with a MenueText string and a SubNavi
            // array of objects that each carry their own MenueText.
            jsonAr=new JSONArray(json);
            for(int i=0; i<jsonAr.length(); i++)
            {
                JSONObject obj=(JSONObject) jsonAr.get(i);
                String menuText=obj.getString("MenueText");

                // The header is added before SubNavi is read, so an entry whose SubNavi fails to
                // parse keeps its header but gets no child list.
                listDataHeader.add(menuText);

                JSONArray arSub=obj.getJSONArray("SubNavi");

                List<Uebung> subObj=new ArrayList<Uebung>();
                for(int j=0;j<arSub.length();j++)
                {
                    JSONObject obj2=(JSONObject)arSub.get(j);
                    Uebung uebungelement = new Uebung();

                    uebungelement.MenueText=obj2.getString("MenueText");
                    subObj.add(uebungelement);
                }
                // A repeated MenueText adds a second header, but put keeps only the last SubNavi
                // list for that text, so both headers show the same children.
                listDataChild.put(menuText, subObj);

            }
        }
        catch ( JSONException e)
        {
            e.printStackTrace();
            // Parsing stops at the first bad entry, and entries read before it stay in both
            // collections.
            System.out.println("<<< error: " + e.getLocalizedMessage());
        }

    }

    /**
     * Takes a View argument, the signature that a layout onClick attribute needs, and opens
     * UebungIntroActivity.
     */
    public void onBannerClick(View view) {
        // click handler for banner to the exercise intro
        Intent intent = new Intent(UebungenActivity.this,	UebungIntroActivity.class);
        startActivity(intent);
    }

    /**
     * Method to center the actionbar title
     */

    private void centerActionBarTitle()
    {
        int titleId = 0;

        // getIdentifier returns 0 when the platform has no such id, and the check below then skips
        // the centering.
        titleId = getResources().getIdentifier("action_bar_title", "id", "android");

        if (titleId > 0)
        {
            TextView titleTextView = findViewById(titleId);

            DisplayMetrics metrics = getResources().getDisplayMetrics();

            // The cast requires the title's parent to lay it out with LinearLayout params.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // Stretching the title to the full screen width and centering its text centers it on
            // the screen rather than in the space left beside the icon.
            params.width = metrics.widthPixels;
            params.setMargins(0, 0, 0, 0);
            titleTextView.setLayoutParams(params);
            titleTextView.setGravity(Gravity.CENTER);
        }
    }

}
