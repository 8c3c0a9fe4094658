/*
 * Shows a screen of tappable images and sends each tap either to another screen of this package or
 * to an outside web page. onCreate looks up ten image views from the layout and makes the activity
 * itself their one shared click listener, so onClick picks one private handler per image by view
 * id. The five logo handlers pass a web address to whatever app handles ACTION_VIEW. The five
 * background handlers open screens of this package, three of them the shared web view screen,
 * which gets a title and an address as extras. A home menu item returns to the main screen.
 */
package de.melladex.moveapp.activities.zusatz;

import android.content.Intent;
import android.net.Uri;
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

public class ZusatzActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Five background images and five logo images, all filled in onCreate after setContentView and
	 * null before that.
	 */
	public ImageView iv_hintergrundblau1, iv_hintergrundblau2, iv_hintergrundblau3, iv_hintergrundblau4, iv_hintergrundblau5, iv_tulip_logo,iv_melladex_logo, iv_neuro_logo, iv_parkinson_hilfe, iv_aok_logo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, since they search this
		// layout's view tree.
		setContentView(R.layout.zusatz_layout);

		
		
		// Each of these ids must exist in zusatz_layout, or the setOnClickListener call on the
		// missing view fails.
		iv_hintergrundblau1 = findViewById(R.id.iv_hintergrundblau1);
		iv_hintergrundblau2 = findViewById(R.id.iv_hintergrundblau2);
		iv_hintergrundblau3 = findViewById(R.id.iv_hintergrundblau3);
		iv_hintergrundblau4 = findViewById(R.id.iv_hintergrundblau4);
		iv_hintergrundblau5 = findViewById(R.id.iv_hintergrundblau5);
		
		iv_tulip_logo = findViewById(R.id.iv_tulip_logo);
		iv_melladex_logo = findViewById(R.id.iv_melladex_logo);
		iv_neuro_logo = findViewById(R.id.iv_neuro_logo);
		iv_parkinson_hilfe = findViewById(R.id.iv_parkinson_hilfe);
		iv_aok_logo = findViewById(R.id.iv_aok_logo);
		
		// set On Click Listener on Image View (Logo's)
		iv_tulip_logo.setOnClickListener(this);
		iv_melladex_logo.setOnClickListener(this);
		iv_neuro_logo.setOnClickListener(this);
		iv_parkinson_hilfe.setOnClickListener(this);
		iv_aok_logo.setOnClickListener(this);
		
		// set On Click Listener on Image View (Background blue)
		iv_hintergrundblau1.setOnClickListener(this);
		iv_hintergrundblau2.setOnClickListener(this);
		iv_hintergrundblau3.setOnClickListener(this);
		iv_hintergrundblau4.setOnClickListener(this);
		iv_hintergrundblau5.setOnClickListener(this);
		
		
		// The title is centered only after the content view is set, because centerActionBarTitle
		// finds the title view by id in this activity's window.
		getActionBar().setIcon(R.drawable.zusatz);
        centerActionBarTitle();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here; any other item falls through to the superclass.
        if (item.getItemId() == R.id.action_home) {
            onHomeClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onHomeClick() {
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP closes every activity above a main screen already in the task,
        // so home unwinds the back stack instead of stacking another main screen on it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    
    @Override
    public void onClick(View v) {
    	// Each clickable image has its own id, so the id alone picks the handler; a view with any
    	// other id matches no branch and is ignored.
    	int id = v.getId();
    	
        if (id == R.id.iv_hintergrundblau1) {
        	iv_hintergrundblau1();
        } else if (id == R.id.iv_hintergrundblau2) {
        	iv_hintergrundblau2();
        } else if (id == R.id.iv_hintergrundblau3) {
        	iv_hintergrundblau3();
        } else if (id == R.id.iv_hintergrundblau4) {
        	iv_hintergrundblau4();
        } else if (id == R.id.iv_hintergrundblau5) {
        	iv_hintergrundblau5();
        }else if (id == R.id.iv_tulip_logo) {
        	tulip_logo();
        } else if (id == R.id.iv_melladex_logo) {
        	melladex_logo();
        } else if (id == R.id.iv_neuro_logo) {
        	neuro_logo();
        }  else if (id == R.id.iv_parkinson_hilfe) {
        	parkinson_hilfe();
        } else if (id == R.id.iv_aok_logo) {
        	aok_logo();
        }
    }
    
    private void aok_logo(){
    	// ACTION_VIEW with an https address lets the system pick an app that can show the page,
    	// outside this app.
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.aok.de/nordost"));
		startActivity(intent);
    }
    
    private void parkinson_hilfe(){
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.deutsche-parkinson-hilfe.de"));
	 	startActivity(intent);
    }

    private void neuro_logo(){
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.neuro-clinic.example"));
	 	startActivity(intent);
    }

    private void melladex_logo(){
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-developer.example"));
	 	startActivity(intent);
    }

    private void tulip_logo(){
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.tulip-gala.org"));
	 	startActivity(intent);
    }
    
    private void iv_hintergrundblau1(){
    	// Unlike the other background handlers this passes no extras, since the opened screen sets
    	// its own title and layout.
    	Intent intent = new Intent(this, ZusatzRechtlicheActivity.class);
        startActivity(intent);
    }

    private void iv_hintergrundblau2(){
    	Intent intent = new Intent(this, ZusatzViewActivity.class);
    	// ZusatzViewActivity reads both EXT_TITLE and EXT_URL in onCreate, so each launch of it
    	// here sets both extras.
    	intent.putExtra(ZusatzViewActivity.EXT_TITLE, "Parkinson - Selbsthilfe");
		intent.putExtra(ZusatzViewActivity.EXT_URL, "https://www.parkinson-vereinigung.de/");
        startActivity(intent);
    }

    private void iv_hintergrundblau3(){
    	Intent intent = new Intent(this, ZusatzTulipActivity.class);
        startActivity(intent);
    }

    private void iv_hintergrundblau4(){
    	Intent intent = new Intent(this, ZusatzViewActivity.class);
    	intent.putExtra(ZusatzViewActivity.EXT_TITLE, "Move - App - Team");
		intent.putExtra(ZusatzViewActivity.EXT_URL, "file:///android_asset/AppTeam.html");
        startActivity(intent);
    }

    private void iv_hintergrundblau5(){
		Intent intent = new Intent(this, ZusatzViewActivity.class);
		intent.putExtra(ZusatzViewActivity.EXT_TITLE, "Impressum");
		intent.putExtra(ZusatzViewActivity.EXT_URL, "file:///android_asset/Imp.html");
		startActivity(intent);
    }

    private void centerActionBarTitle() {
        // getIdentifier finds the platform's own action bar title view id by name at run time and
        // returns 0 when there is none, which the check below uses to skip the layout change.
        int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
        if (titleId > 0) {
            TextView titleTextView = findViewById(titleId);

            //Get the native display width (without softkeys)
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int screenWidth = metrics.widthPixels;

            //Stretch the title over the full width and center its text
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleTextView.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // With a display 1080 pixels wide, the title view becomes 1080 pixels wide, so its
            // centered text sits at the middle of the screen instead of the middle of its own
            // narrower slot.
            params.width = screenWidth;
            params.setMargins(0, 0,0, 0);
            titleTextView.setLayoutParams(params);
            titleTextView.setGravity(Gravity.CENTER);
        }
    }
    
    
}
