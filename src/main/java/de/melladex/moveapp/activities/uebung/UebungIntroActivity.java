/*
 * Plays the intro video intro_ebersbach.mp4 from the app's files directory with media controls and
 * centres the action-bar title. The options menu adds a home action that returns to MainActivity.
 */
package de.melladex.moveapp.activities.uebung;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import de.melladex.moveapp.BaseActivity;
import de.melladex.moveapp.R;
import de.melladex.moveapp.Utility;
import de.melladex.moveapp.activities.MainActivity;

import java.io.File;

public class UebungIntroActivity extends BaseActivity {

    protected File directory;

    public VideoView vv_intro;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uebung_intro_layout);
        ContextWrapper contextWrapper = new ContextWrapper(this);

        directory = contextWrapper.getFilesDir();
        String path = directory + "/intro_ebersbach.mp4";
        vv_intro = findViewById(R.id.vv_intro);
        MediaController mediaController = new MediaController(this);
        Utility.playVideoTMP(this, vv_intro, mediaController, path);
        // Runs after setContentView so the title view can be found.
        centerActionBarTitle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_home) {
            onHomeClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onHomeClick() {
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, the activities above an existing MainActivity in the task are finished,
        // so going home does not pile up screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void centerActionBarTitle() {
        // Looks up the platform's "action_bar_title" id by name; the result is 0 when there is no
        // such id, and then nothing changes.
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        if (titleId > 0) {
            TextView titleTextView = findViewById(titleId);
            DisplayMetrics metrics = getResources().getDisplayMetrics();

            // The cast requires the title's parent to be a LinearLayout, or a ClassCastException
            // follows.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // Setting the width to the full screen width makes the centre gravity centre the title
            // across the screen, not just within the title's own width.
            params.width = metrics.widthPixels;
            params.setMargins(0, 0, 0, 0);
            titleTextView.setLayoutParams(params);
            titleTextView.setGravity(Gravity.CENTER);
        }
    }
}
