/*
 * Lists the user's medications grouped by section and lets the user switch medication reminders on
 * or off. onCreate has DBData import medications from JSON into the database, wires up the views,
 * and sets the reminder switch from the state MediNotiHandler has stored. onResume rebuilds the
 * list every time the screen comes back, so changes made in screens started from here show up.
 * reloadTable reads a map from section key to medications, sorts the keys, and gives the adapter a
 * header followed by the rows of each section. A tap on a row's button comes back through
 * onButtonClickListner, which opens MedikamentInfoSubview with that medication's fields.
 */
package de.melladex.moveapp.activities.mediaktion;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import de.melladex.moveapp.Application;
import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.DBData;
import de.melladex.moveapp.MediNotiHandler;
import de.melladex.moveapp.R;
import de.melladex.moveapp.adapter.UserMedisAdapter;
import de.melladex.moveapp.objects.UserMedi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MedikationActivity extends BaseActionBarActivity implements UserMedisAdapter.customButtonListener{
    private Switch mReminderSwitch;
    private TextView noMedisInfoLbl;

    public ListView mAlertsListView;
    private UserMedisAdapter userMedisAdapter;
    public int info_dialog = 1;
    /**
     * Maps a section key to the medications in that section; each reload replaces it with the map
     * DBData returns.
     */
    HashMap<String, ArrayList<UserMedi>> usermedis;
    MediNotiHandler mediNotiHandler;

    // The NotificationManager is the Android system service
    // that we use to send notifications.
    private NotificationManager notificationManager;

    // Counter for notification ids
    private int currentNotificationID = 0;

    // These fields are needed by NotificationCompat.Builder
    // to create a notification.
    private NotificationCompat.Builder notificationBuilder;
    private String notificationTitle;
    private String notificationText;
    private Bitmap icon;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medikation_layout);
        DBData dbData = null;
        try {
            dbData = new DBData(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs before onResume first calls reloadTable, so imported medications are already in the
        // database when the list is read.
        dbData.handleMedisFomJsonIntoDB();
        mediNotiHandler = new MediNotiHandler();
        noMedisInfoLbl = findViewById(R.id.tv_keineMedis);
        mAlertsListView = findViewById(R.id.alertsListView);
        mReminderSwitch = findViewById(R.id.reminderSwitch);
        // The switch starts from the handler's stored flag; onReminderClick keeps that flag and
        // the "reminder" preference in step with it.
        mReminderSwitch.setChecked(mediNotiHandler.getuserMediNotiIsOn(this));
        userMedisAdapter = new UserMedisAdapter(this);
        // Starting with an empty, non-null map means the first reloadTable also takes the clearing
        // branch, which attaches the adapter and the button listener.
        usermedis = new HashMap<String,ArrayList<UserMedi>>();
        this.getActionBar().setIcon(R.drawable.medis);
    }

    protected void onResume(){
        super.onResume();
        reloadTable();
    }

    public void reloadTable(){
        DBData dbData = null;
        try {
            dbData = new DBData(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Emptying the adapter before re-adding rows keeps each resume from appending a second
        // copy of every row; the adapter and listener are re-attached on each reload.
        if(usermedis != null){
            usermedis.clear();
            userMedisAdapter.cleardata();
            userMedisAdapter.notifyDataSetChanged();
            userMedisAdapter.setCustomButtonListner(MedikationActivity.this);
            mAlertsListView.setAdapter(userMedisAdapter);
        }
        System.out.println("<<< reloadtable");
        System.out.println("<<< usermedis size before dbdata "+usermedis.size());
        // The field now points to a new map, so the clear above only emptied the previous one.
        usermedis = dbData.getUserMedis();
        Object[] key = usermedis.keySet().toArray();
        // Sections appear in ascending String order, which compares character by character: key
        // "10" sorts before "9".
        Arrays.sort(key);
        for(int i=0;i< key.length; i++){
            String section = (String)key[i];
            ArrayList<UserMedi> medis = usermedis.get(section);
            // The section's first medication is handed to the adapter as the header item; get(0)
            // requires every section list to hold at least one entry.
            UserMedi umfirst = medis.get(0);
            userMedisAdapter.addSectionHeaderItem(umfirst);
            for(int j=0;j<medis.size();j++){
                UserMedi um = medis.get(j);
                userMedisAdapter.addItem(um);
            }
        }
        // The "no medications" label is shown only when the map has no sections at all.
        if(usermedis.size() > 0){
            noMedisInfoLbl.setVisibility(View.INVISIBLE);
        }else{
            noMedisInfoLbl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_info) {
            onIvInfoClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Passes id 1; the managed-dialog mechanism calls onCreateDialog the first time and reuses the
     * dialog afterwards.
     */
    public void onIvInfoClick() {
        showDialog(info_dialog);
    }

    public void onHinzufuegenClick(View view) {
        Intent in = new Intent(this, MedikationListeActivity.class);
        startActivity(in);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.dialog_medikamente));
        builder.setNegativeButton(R.string.Schließen, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Schließen((Dialog) dialog);
                dialog.dismiss();
            }
        });
        return builder.create();
    }
    private void Schließen(Dialog dialog) {}

    /**
     * Called when the reminder switch is tapped, after the switch has already changed state, so
     * isChecked() is the state the user asked for.
     */
    public void onReminderClick(View view)
    {
        // Check permission if sdk version is TIRAMISU or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // With notifications enabled, the new switch state is applied in three places: the
            // "reminder" preference, the handler's on/off flag, and scheduling or removing all
            // medication notifications.
            if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                if (((Switch) view).isChecked()) {
                    Application.get().setPref("reminder", true);
                    mediNotiHandler.userMediNotiIsOn(this, true);
                    mediNotiHandler.addNotisForMed(this);
                }
                else {
                    Application.get().setPref("reminder", false);
                    mediNotiHandler.userMediNotiIsOn(this, false);
                    mediNotiHandler.removeAllMedsNotis(this);
                }
            }
            else {
                // change state of toogle button
                ((Switch) view).setChecked(!((Switch)view).isChecked());
                // When notifications are off, the toggle is flipped back above so it does not show
                // a state that was not applied; the permission is requested with request code 101
                // only while it is not yet granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.POST_NOTIFICATIONS }, 101);
                }
            }
        }
        else {
            // Below API 33 notifications need no runtime permission, so the switch state is
            // applied directly, the same way as in the enabled branch.
            if (((Switch) view).isChecked()) {
                Application.get().setPref("reminder", true);
                mediNotiHandler.userMediNotiIsOn(this, true);
                mediNotiHandler.addNotisForMed(this);
            }
            else {
                Application.get().setPref("reminder", false);
                mediNotiHandler.userMediNotiIsOn(this, false);
                mediNotiHandler.removeAllMedsNotis(this);
            }
        }
    }

    /**
     * Lazily gets the system NotificationManager, builds a notification with the launcher icon,
     * the app name and fixed text, then posts it at once.
     */
    private void setNotificationData() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);
        }
        icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);

        notificationTitle = getString(R.string.app_name);

        notificationText = "Hello..This is a Notification Test";

        notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(icon)
                .setContentTitle(notificationTitle)
                .setContentText(notificationText);
        sendNotification();
    }


    private void sendNotification() {
        Intent intent = new Intent(this, MedikationActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same PendingIntent,
        // updated in place; tapping it reopens this screen.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(contentIntent); // Set the intent that will fire when the user taps the notification

        Notification localNotification = notificationBuilder.build();
        // FLAG_AUTO_CANCEL removes the notification when tapped; DEFAULT_SOUND adds the default
        // sound on top of the builder's defaults.
        localNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        localNotification.defaults |= Notification.DEFAULT_SOUND;
        currentNotificationID++;
        int notificationId = currentNotificationID;
        // Only the counter value Integer.MAX_VALUE - 1 is posted under id 0; posting with an id
        // that is still showing replaces that notification.
        if (notificationId == Integer.MAX_VALUE - 1)
            notificationId = 0;
        notificationManager.notify(notificationId, localNotification); // Display the notification
    }
    @Override
    public void onButtonClickListner(View v) {
        // The cast expects the clicked view's tag to be the row's UserMedi.
        UserMedi um = (UserMedi) v.getTag();
        Intent in = new Intent(this, MedikamentInfoSubview.class);
        // The receiving screen reads these values back under the same upper-case keys.
        in.putExtra("MEDNAME", um.medname);
        in.putExtra("DESCRIPTION", um.meddescription);
        in.putExtra("TIMESTRING", um.timestring);
        in.putExtra("UNIT", um.unit);
        in.putExtra("AMOUNT", um.amount);
        System.out.println("<<< mediwithimage ITEM "+um.medname+" "+um.meddescription+" "+um.timestring+" id "+um.uid);
        startActivity(in);
    }
}
