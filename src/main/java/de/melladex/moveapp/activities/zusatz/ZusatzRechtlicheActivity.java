/*
 * Shows a fixed layout under a title set in code, centers that title in the action bar, and offers
 * the same options menu, whose home item returns to the main screen.
 */
package de.melladex.moveapp.activities.zusatz;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.melladex.moveapp.BaseActivity;
import de.melladex.moveapp.R;
import de.melladex.moveapp.activities.MainActivity;

public class ZusatzRechtlicheActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zusatz_rechtliche_layout);
        // The title is fixed here rather than read from extras, so this screen needs nothing from
        // the intent that starts it.
        getActionBar().setTitle("Rechtliche Erklärung");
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
        // Only the home item is handled; other items go to the superclass.
        if (item.getItemId() == R.id.action_home) {
            onHomeClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onHomeClick() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP unwinds the task to an existing main screen instead of placing a second one
        // above this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void centerActionBarTitle() {
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        // A result of 0 means the platform has no view id of that name, and the title is left
        // unchanged.
        if (titleId > 0) {
            TextView titleTextView = findViewById(titleId);

            //Get the native display width (without softkeys)
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;

            //Stretch the title over the full width and center its text
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // The title view is widened to the full screen width in pixels so its centered gravity
            // centers the text across the whole bar.
            params.width = screenWidth;
            params.setMargins(0, 0,0, 0);
            titleTextView.setLayoutParams(params);
            titleTextView.setGravity(Gravity.CENTER);
        }
    }
    
}
