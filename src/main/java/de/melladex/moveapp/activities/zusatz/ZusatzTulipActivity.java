/*
 * Shows a fixed layout under a set title and makes its logo image open ZusatzViewActivity with a
 * title and web address as extras, so the page opens in the app's own web view rather than an
 * outside browser. The home menu item returns to the main screen, and the title is centered the
 * same way as on the other screens of this package.
 */
package de.melladex.moveapp.activities.zusatz;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.melladex.moveapp.BaseActivity;
import de.melladex.moveapp.R;
import de.melladex.moveapp.activities.MainActivity;

public class ZusatzTulipActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zusatz_tulipgala_layout);
        getActionBar().setTitle("Tulip - Gala");
        centerActionBarTitle();
        
        // This id is looked up in this screen's own layout, set just above, not in
        // ZusatzActivity's layout that uses the same id.
        ImageView iv_tulip_logo = findViewById(R.id.iv_tulip_logo);
        iv_tulip_logo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ZusatzTulipActivity.this is needed because a bare this inside the anonymous
				// listener would be the listener, which is not a Context.
				Intent intent = new Intent(ZusatzTulipActivity.this, ZusatzViewActivity.class);
				// Both extras are set because ZusatzViewActivity reads the title and the address
				// in onCreate.
				intent.putExtra(ZusatzViewActivity.EXT_TITLE, "Tulip - Gala");
	    		intent.putExtra(ZusatzViewActivity.EXT_URL, "https://www.tulip-gala.org/");
	            startActivity(intent);
			}

        });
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
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes the activities above an existing main screen in the task rather than
        // adding another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private void centerActionBarTitle() {
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        if (titleId > 0) {
            // Only reached when the platform provides the title id; its layout params are then
            // replaced to span the full screen width.
            TextView titleTextView = findViewById(titleId);

            //Get the native display width (without softkeys)
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;

            //Stretch the title over the full width and center its text
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            params.width = screenWidth;
            params.setMargins(0, 0,0, 0);
            titleTextView.setLayoutParams(params);
            titleTextView.setGravity(Gravity.CENTER);
        }
    }
}
