/*
 * Shows the mirror exercises defined in a raw JSON resource and starts SpiegleuebungActivity for
 * the one tapped. A tap goes through while fewer than ten user videos are stored or the
 * subscription is valid, otherwise the shared purchase dialog appears; it also needs the
 * showCameraAlert flag to be clear, else a dialog leads to the app's system settings. onCreate
 * checks camera, microphone and storage permissions and either requests them or sets that flag,
 * and onRequestPermissionsResult updates it. onResume recounts stored videos, the header image
 * opens UserVideosActivity, and onActivityResult records a purchase result as the subscription
 * state.
 */
package de.melladex.moveapp.activities.videouebung;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.melladex.moveapp.BaseActivity;
import de.melladex.moveapp.DBData;
import de.melladex.moveapp.R;
import de.melladex.moveapp.Spiegeluebung;
import de.melladex.moveapp.Utility;
import de.melladex.moveapp.activities.MainActivity;
import de.melladex.moveapp.adapter.SpiegeluebungenAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideouebungenActivity extends BaseActivity implements View.OnClickListener {

	ListView listView;
	/**
	 * Filled once by prepareListData from the raw JSON; the list view's click positions index into
	 * it.
	 */
	ArrayList <Spiegeluebung> listdata;
	Context context;
	private boolean blindbool;
	SpiegeluebungenAdapter listAdapter;
	/**
	 * Compared with the productId of a purchase result to decide whether the subscription becomes
	 * valid.
	 */
	private final String productID = "moveapp_proversion";
	/**
	 * Number of stored user videos, read in onCreate and again in every onResume so recordings
	 * made in the exercise screen count once the user returns here.
	 */
	int uservideoCount;
	private String tag = "VideouebungActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videouebung_activity);

		listView = findViewById(R.id.lvspiegeluebungen);

		// Has to run before the adapter is created below, since it builds listdata.
		prepareListData();

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		DBData db = null;
		try {
			db = new DBData(this);
		} catch (IOException e) {
			e.printStackTrace();
		}

		context = this;

		// Drives the ten-video limit in the click listener.
		uservideoCount=db.getUserExerciseVideoCount();

		listAdapter = new SpiegeluebungenAdapter(this,
				R.layout.buttonheader_row, listdata);
		listView.setAdapter(listAdapter);
		AdapterView.OnItemClickListener listItemListener = (parent, view, position, id) -> {
			System.out.println("SCOUT: " + uservideoCount + " || CameraPermission: " + showCameraAlert);
			// With 9 stored videos a tap proceeds whatever the subscription; with 10 it proceeds
			// only if the subscription is valid, otherwise the purchase dialog opens.
			if (uservideoCount < 10 || Utility.getSubscriptionIsValid((context))){
				System.out.println("SCOUT TEST");
				// showCameraAlert is true after the rationale case or a denied request; then the
				// settings dialog is shown instead of the exercise.
				if(!showCameraAlert){
					System.out.println("SCOUT TEST 2");
					Spiegeluebung item = listdata.get(position);
					System.out.println("*** Spiegelübung select "+position+"value "+ item.menueText);
					// Each field parsed from the JSON item is passed on as a string extra;
					// endVideo may be empty.
					Intent intent = new Intent(this, SpiegleuebungActivity.class);
					intent.putExtra("menuetext", item.menueText);
					intent.putExtra("startVideo", item.startVideo);
					intent.putExtra("endVideo", item.endVideo);
					intent.putExtra("videoText", item.videoText);
					intent.putExtra("videoName", item.videoName);
					intent.putExtra("videoFormat", item.videoFormat);
					startActivity(intent);
				} else {
					showCameraPermissionAlert();
				}
			} else {
				showPurchaseAlert();
			}
		};
		listView.setOnItemClickListener(listItemListener);

		ImageView showVideos = findViewById(R.id.iv_isispeechrowbg);
		// Handled in onClick below by the view's id.
		showVideos.setOnClickListener(this);

		// add Action Bar Icon
		ActionBar mActionBar = getActionBar();
		mActionBar.setIcon(R.drawable.videotuebungen);
		this.centerActionBarTitle();

		// Nothing happens only when camera, storage and microphone are all granted; otherwise
		// either the settings dialog or a system request follows.
		if ((ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED)
				&& (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED)
				&& (ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECORD_AUDIO)
				== PackageManager.PERMISSION_GRANTED)) {
			System.out.println("*+* Permission has already been granted");

		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.CAMERA)
				) {

			// The rationale check looks at CAMERA alone.
			System.out.println("*+* shouldShowRequestPermissionRationale");
			// Show an explanation to the user; the dialog leads to the app settings.

			showCameraPermissionAlert();
			// Set so that later taps show the settings dialog again instead of opening an
			// exercise, until a granted result clears it.
			showCameraAlert = true;

		} else {

			System.out.println("*+* shouldShowRequestPermissionRationale else");
			// No explanation needed, we can request the permission.

			// MY_PERMISSIONS_REQUEST_CAMERA is an
			// app-defined int constant. The callback method gets the
			// result of the request.

			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE},
					MY_PERMISSIONS_REQUEST_CAMERA);

		}

	}

	/**
	 * Ties the request made in onCreate to the matching case in onRequestPermissionsResult.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 811;
	/**
	 * Starts false, so taps open exercises when permissions were already granted or while the
	 * request is still pending.
	 */
	boolean showCameraAlert = false;

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Only grantResults[0] decides the flag; it is the CAMERA answer because CAMERA is listed
		// first in the request, so the microphone and storage answers are not consulted.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_CAMERA: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					System.out.println("*+* permission was granted, yay! ");
					showCameraAlert = false;
				} else {

					System.out.println("*+* permission denied, boo! Disable the");
					if (grantResults.length > 0) {
						System.out.println("*+* grantResults.length > 0");
					} else {
						System.out.println("*+* ! grantResults.length > 0");
					}
					// Covers both an explicit denial and a cancelled request with empty results.
					showCameraAlert = true;
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		DBData db = null;
		try {
			db = new DBData(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Refreshes the count on every return to this screen, before the base class resumes.
		uservideoCount=db.getUserExerciseVideoCount();
		super.onResume();
	}

	
	private void prepareListData(){
		// The whole resource is read into a buffer sized by available() and decoded as UTF-8.
		InputStream is = getApplicationContext().getResources().openRawResource(R.raw.spiegelvideouebungen);
		listdata = new  ArrayList<Spiegeluebung>();
		String text = null;
		try {
			// open the inputstream to read it
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			// close the inputstream
			is.close();
			// transform the byte to a string
			text = new String(buffer, "UTF-8");

		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("<<< error: "+e.getLocalizedMessage());
		}

		try {
			// convert string to json object
			JSONArray jsonarray;
			jsonarray = new JSONArray(text);

			//read over all jsonobjects in the array
			for (int i = 0; i < jsonarray.length(); i++) {
				//we need some datas from the json object 
					JSONObject jsonobject = (JSONObject) jsonarray.get(i);

					//read "MenueText" in json and add to spiegeluebung menuetext
					Spiegeluebung item =new Spiegeluebung();
					// getString throws JSONException when a required key is missing, which ends
					// the loop while items added before it stay in listdata; MenueText,
					// StartVideo, VideoText, VideoName and VideoFormat are required.
					item.menueText=jsonobject.getString("MenueText");

					// get <STARTVIDEO> places in json
					item.startVideo=jsonobject.getString("StartVideo");
					// get <ENDVIDEO> places in json
					if(jsonobject.has("EndVideo")){ 
						item.endVideo=jsonobject.getString("EndVideo");
					}else{
						// EndVideo is optional; an object without that key gets an empty string
						// rather than an exception.
						item.endVideo="";
					}
					// get <VIDEOTEXT> places in json
					item.videoText=jsonobject.getString("VideoText");
					// get <VIDEONAME> places in json
					item.videoName=jsonobject.getString("VideoName");
					// get <VIDEOFORMAT> places in json
					item.videoFormat=jsonobject.getString("VideoFormat");
					listdata.add(item);
				} 

		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("<<< error: "+e.getLocalizedMessage());
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			// The header image opens the list of the user's own recorded videos.
			case R.id.iv_isispeechrowbg:
				Intent intent = new Intent(this, UserVideosActivity.class);
				startActivity(intent);
				break;
		}

	}

	private void showCameraPermissionAlert(){
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Um diese Funktion nutzen zu können benötigt MoveApp die Berechtigung auf ihre Camera, ihr Mikrofon und ihr Speicher zuzugreifen.");
			alertDialogBuilder.setMessage("Zugriff jetzt erlauben?");
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setPositiveButton("Jetzt erlauben",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {

					// Opens this app's page in the system settings, where the user can grant the
					// permissions that were declined.
					Intent intent = new Intent();
					intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);

					dialog.cancel();

				}
			});
			alertDialogBuilder.setNegativeButton("Jetzt Nicht",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();

					}
			 });
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
	}
	
	private void centerActionBarTitle() {
		// Looks up the platform's action bar title view by name; getIdentifier returns 0 when no
		// such id exists, and then the title is left as it is.
		int titleId = getResources().getIdentifier("action_bar_title", "id", "android");
		if (titleId > 0) {
			TextView titleTextView = findViewById(titleId);
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleTextView
					.getLayoutParams();
			params.gravity = Gravity.CENTER_HORIZONTAL;
			// Stretching the title to the full screen width and centring its gravity centres the
			// text across the whole bar.
			params.width = metrics.widthPixels;
			params.setMargins(0, 0, 0, 0);
			titleTextView.setLayoutParams(params);
			titleTextView.setGravity(Gravity.CENTER);
		}
	}
	
	/**
	 * opens the main activity
	 */
	private void onHomeClick() {
		// open home activity
		Intent i = new Intent(this, MainActivity.class);
		// With CLEAR_TOP an existing MainActivity in the task is brought forward and the
		// activities above it are finished.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(i);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		
		// assign events of image clicks
		if (id == R.id.action_home){
		     onHomeClick();
		     return true;
		} else {
			return super.onOptionsItemSelected(item);		
		}
	}

	private void showPurchaseAlert () {
		UserVideosActivity.showPurchaseAlert(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1001 is treated as a purchase result; other codes are only logged.
		if (requestCode == 1001) {

			if (resultCode != RESULT_OK) return;

			// A missing RESPONSE_CODE defaults to 1 and is treated like any non-zero code, so
			// nothing is stored.
			int responseCode = data.getIntExtra("RESPONSE_CODE", 1);
			Log.i(tag, "onActivityResult() - \"RESPONSE_CODE\" return " + String.valueOf(responseCode));
			if (responseCode != 0) return;

			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try {
				JSONObject jo = new JSONObject(purchaseData);
				// The subscription is marked valid only for this product with purchaseState 0; any
				// other product or state marks it invalid, and a parse error leaves the stored
				// flag unchanged.
				if (jo.getString("productId").equals(productID) && jo.getInt("purchaseState") == 0) {
					Utility.setValidSubScription(this, true);
					Log.i(tag, "onActivityResult() -  u.setValidSubScription");
				}else{
					Utility.setValidSubScription(this, false);
					Log.i(tag,"onActivityResult() -  u.setValidSubScription = false");
				}
			} catch (JSONException e) {
				Log.i(tag, "onActivityResult() -  JSONERROR " + e.getLocalizedMessage());
				e.printStackTrace();
			}
		} else {
			Log.i(tag, "onActivityResult() - requestCode " + requestCode);
			Log.i(tag, "onActivityResult() - resultCode " + resultCode);
			Log.i(tag, "onActivityResult() - data " + data);
		}
	}
}
