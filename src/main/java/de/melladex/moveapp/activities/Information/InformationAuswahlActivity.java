/*
 * Shows one information page. The title and page id come from the intent extras set by
 * InformationActivity. The title goes into the action bar, the bundled pages JSON object is looked
 * up by the page id, and that entry's Content HTML is loaded into the WebView. The home action
 * returns to MainActivity.
 */
package de.melladex.moveapp.activities.Information;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.melladex.moveapp.BaseActivity;
import de.melladex.moveapp.R;
import de.melladex.moveapp.activities.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationAuswahlActivity extends BaseActivity {
    public WebView wv_info;
    String name,showPageId;
    List<String> listDataHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_auswahl_layout);
        wv_info =findViewById(R.id.wv_info);

        // Either extra is null when the starting intent lacks it.
        name = getIntent().getStringExtra("menuetext");
        getActionBar().setTitle(name);
        showPageId = getIntent().getStringExtra("showpageid");
        // Must run after wv_info and showPageId are assigned, because it reads both.
        showpageid();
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
        if (item.getItemId() == R.id.action_home) {
            onHomeClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onHomeClick() {
        Intent intent = new Intent(InformationAuswahlActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    private void showpageid(){

        // Stays null if the resource cannot be read.
        String jsonstring = null;
        InputStream inputStream = getApplicationContext().getResources().openRawResource(R.raw.pages);


        try {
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
            JSONObject jsonObject = new JSONObject(jsonstring);
            // The top-level object is keyed by page id. A null id becomes the key "null" through
            // String.valueOf. An absent key makes get throw JSONException, which is caught below,
            // and the WebView then stays empty.
            JSONObject jsonObjecttype = (JSONObject)jsonObject.get(String.valueOf(showPageId));


                String content = jsonObjecttype.getString("Content");

                // The content is treated as HTML text encoded in UTF-8, with an empty base URL and
                // an empty history URL.
                wv_info.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");




        } catch (JSONException e) {
            e.printStackTrace();
            System.out.println("<<< error: " + e.getLocalizedMessage());
        }
    }
    private void centerActionBarTitle() {
        // Same centering as in InformationActivity: it is skipped when the platform title id is
        // not found.
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");

        if (titleId > 0) {
            TextView titleTextView = findViewById(titleId);
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.width = displaymetrics.widthPixels;
            params.setMargins(0, 0, 0, 0);

            titleTextView.setLayoutParams(params);
            titleTextView.setGravity(Gravity.CENTER);
        }
    }


}
