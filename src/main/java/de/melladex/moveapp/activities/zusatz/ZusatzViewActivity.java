/*
 * Shows a web page chosen by its caller: the address and the action bar title arrive as intent
 * extras under EXT_URL and EXT_TITLE, and the address is loaded into a web view set to fit the
 * page to the screen. Callers in this package pass both https addresses and pages bundled as app
 * assets. The home menu item returns to the main screen.
 */
package de.melladex.moveapp.activities.zusatz;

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

public class ZusatzViewActivity extends BaseActivity {
	
	/**
	 * Extra keys shared with the activities that start this screen; each caller must put both,
	 * since onCreate reads them without a fallback.
	 */
	public static String EXT_TITLE = "title";
	public static String EXT_URL = "url";
	
    private WebView mWebView;  
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zusatz_view_layout);
        
        mWebView = findViewById(R.id.webView);
		// A scale of 1 percent, together with overview mode and the wide viewport below, makes the
		// page open zoomed out so its full width fits the screen.
		mWebView.setInitialScale(1);
		// JavaScript is turned on so scripted pages at the passed address can run.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setHorizontalScrollbarOverlay(false);
		mWebView.setScrollbarFadingEnabled(false);
        
		// get returns an Object, so toString turns the extra into the address string; loadUrl
		// starts loading and returns while onCreate continues.
		String url = getIntent().getExtras().get(EXT_URL).toString();
        mWebView.loadUrl(url); 
        String title = getIntent().getExtras().get(EXT_TITLE).toString();
        // The caller's title replaces the activity label in the action bar before it is centered.
        getActionBar().setTitle(title);
        centerActionBarTitle();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    private void centerActionBarTitle() {
        // When the platform has no title view of this name, getIdentifier returns 0 and the title
        // keeps its default layout.
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        if (titleId > 0) {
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
