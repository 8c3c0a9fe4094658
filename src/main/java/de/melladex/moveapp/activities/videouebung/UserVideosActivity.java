/*
 * Lists the user's recorded exercise videos from the database and, on tap, offers to play one or
 * share it as an email attachment. onCreate loads the list through prepareListData, wraps it in a
 * UserVideosAdapter and sends each item click to showAlertDialog. Playing starts UserVideoPlayer.
 * Sharing goes through sendMail, except that without a valid subscription a video older than three
 * days leads to the Pro purchase dialog instead. That dialog is static so the exercise list
 * activity can show it too, and its buy button opens SettingActivity.
 */
package de.melladex.moveapp.activities.videouebung;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.DBData;
import de.melladex.moveapp.R;
import de.melladex.moveapp.TimeUtils;
import de.melladex.moveapp.Utility;
import de.melladex.moveapp.activities.SettingActivity;
import de.melladex.moveapp.adapter.UserVideosAdapter;
import de.melladex.moveapp.objects.UserExerciseVideo;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UserVideosActivity extends BaseActionBarActivity {

	ListView listView;
	/**
	 * Replaced as a whole by prepareListData, so it has to be loaded before the adapter is built;
	 * the adapter and the click listener both work on this reference.
	 */
	ArrayList <UserExerciseVideo> listdata;
	private boolean blindbool;
	UserVideosAdapter listAdapter;
	/**
	 * Set in onCreate and read by the share button to check the subscription.
	 */
	private Context context;
	private final String productID = "moveapp_proversion";
	private String tag = "UserVideosActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uservideos_activity);
		listView = findViewById(R.id.videoListView);
		context = this;

		// Placeholder list that stays in place when opening the database throws, so the screen
		// then shows no items.
		listdata = new ArrayList<UserExerciseVideo>();
		prepareListData();

		// Created after prepareListData so it receives the loaded list rather than the empty
		// placeholder.
		listAdapter = new UserVideosAdapter(this,
				R.layout.usermedi_listitem, listdata);
		listView.setAdapter(listAdapter);

		AdapterView.OnItemClickListener listItemListener = (parent, view, position, id) -> {
			showAlertDialog(listdata.get(position));
		};
		listView.setOnItemClickListener(listItemListener);
	}

	public void prepareListData() {
		DBData data = null;
		try {
			data = new DBData(this);
			this.listdata = data.getAllUserExerciseVideos();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void showAlertDialog(final UserExerciseVideo listItem) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage("Möchten Sie ihre Übung anschauen oder versenden?");
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setPositiveButton("Übung anschauen", (dialog, id) -> {
			Intent intent = new Intent(this, UserVideoPlayer.class);
			intent.putExtra("exercisename", listItem.exercisename);
			intent.putExtra("filename", listItem.videofilename);
			startActivity(intent);
			dialog.cancel();
		});
		alertDialogBuilder.setNeutralButton("Übung versenden", (dialog, id) -> {
			// Sharing a video is free while it is up to three days old; older ones need a valid
			// subscription. For example, a video five days old without a subscription opens the
			// purchase dialog, while one two days old is sent.
			if (!Utility.getSubscriptionIsValid(context) && TimeUtils.daysSinceDate(listItem.timestamp) > 3) {
				showPurchaseAlert(this);
			} else {
				sendMail(listItem.videofilename, listItem.exercisename, listItem.timestamp);
			}
			dialog.cancel();
		});
		alertDialogBuilder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	public void sendMail(String videofilename, String exercisename, Long timestamp) {
		// The last three characters of the file name become the MIME subtype, so clip.mp4 gives
		// video/mp4; a name shorter than three characters makes substring throw.
		String filetype = videofilename.substring(videofilename.length() - 3);
		System.out.println("SCOUT: " + filetype);

		SimpleDateFormat format_date = new SimpleDateFormat("dd.MM.yyyy");
		DateFormat format_time = new SimpleDateFormat("HH:mm");
		// The stored timestamp is in seconds; multiplying by 1000 gives the milliseconds that Date
		// expects.
		Date date = new java.util.Date(timestamp*1000L);

		// requestPermissions only shows the system prompt and returns at once, so the share below
		// goes ahead without waiting for the answer; MANAGE_EXTERNAL_STORAGE is checked only on
		// API level R and newer.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(this,
				Manifest.permission.MANAGE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.MANAGE_EXTERNAL_STORAGE},
					1);
		}

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
					1);
		}

		System.out.println("SCOUT: " + videofilename + " || " + exercisename);

		// The video is looked up in the app-specific Movies directory under its stored file name.
		String filePath = getExternalFilesDir(Environment.DIRECTORY_MOVIES) + "/" + videofilename;
		File attachmentFile = new File(filePath);
		System.out.println("SCOUT: " + filePath);
        // The authority has to match a FileProvider declared for the app whose paths cover this
        // directory, otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, "com.android.billingclient.fileprovider", attachmentFile);

		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("video/" + filetype);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "MoveApp Spiegelübung");
		emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		// Date and time of the recording are formatted as dd.MM.yyyy and HH:mm in the device's
		// default time zone.
		emailIntent.putExtra(Intent.EXTRA_TEXT, exercisename + " vom " + format_date.format(date) + " aufgenommen um " + format_time.format(date) + " Uhr");
		// Lets the chosen mail app read the content URI for this send.
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(emailIntent, "Email:"));
	}

	/** The Pro dialog, also shown by VideouebungenActivity; its buy button opens the settings. */
	static void showPurchaseAlert (Activity activity) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle("Diese Funktion steht Ihnen nur in der Pro Version zur Verfügung.");
		alertDialogBuilder.setMessage("Schalten Sie die Pro Version für ein Jahr für nur 5,49€ frei.\n" +
				"Die Pro Version beinhaltet folgende Features:\n" +
				"- Speichern von mehr als 10 Videoübungen\n" +
				"- E-Mailversand von alten Videoübungen (vor 3 Tagen)\n" +
				"- Anzeige und Auswertung von Bewegungsbögen die vor einer Woche erfasst wurden\n" +
				"- E-Mailversand von alten Wochenübersichten (Vor einer woche)");
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setPositiveButton("Jetzt kaufen",(dialog, id) -> {
			gotoSettings(activity);
		});
		alertDialogBuilder.setNegativeButton("Jetzt Nicht", (dialog, id) -> {
			dialog.cancel();
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Starts SettingActivity on top of whichever activity showed the purchase dialog.
	 */
	private static void gotoSettings(Activity activity) {
		Intent intent = new Intent(activity, SettingActivity.class);
		activity.startActivity(intent);
	}
}
