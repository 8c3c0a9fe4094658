/*
 * Base for activities that stretch the action bar title across the full screen width and share one
 * options menu, whose home item returns to MainActivity.
 */
package de.melladex.moveapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.melladex.moveapp.activities.MainActivity;

public  abstract  class BaseActionBarActivity extends  BaseActivity {
    static final String TAG = BaseActionBarActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        centerActionBarTitle();
    }


    private void centerActionBarTitle() {
        // getIdentifier returns 0 when the platform has no view ID of this name, and the title is
        // then left as it is.
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        if (titleId > 0) {
            TextView titleTextView = findViewById(titleId);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The cast needs the title's parent to be a LinearLayout. Setting the width to the
            // screen width in pixels makes CENTER gravity center the text across the whole screen,
            // not just within the title's own slot.
            LinearLayout.LayoutParams titlelp = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
            titlelp.gravity = Gravity.CENTER_HORIZONTAL;
            titlelp.width = metrics.widthPixels;
            titlelp.setMargins(0, 0, 0, 0);
            titleTextView.setLayoutParams(titlelp);
            titleTextView.setGravity(Gravity.CENTER);
        }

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
        // Items other than action_home fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Subclasses may override this. With FLAG_ACTIVITY_CLEAR_TOP, if MainActivity is already in
     * the task, the activities above it are finished instead of a new copy being stacked on top.
     */
    protected void onHomeClick(){

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
