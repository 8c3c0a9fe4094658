/*
 * Shows one calendar week as seven day columns of movement entries read from the database, next to
 * a column of hour labels 0 to 23, and lets the user page between weeks. The shown week is kept in
 * the field week; each navigation step changes it, recomputes dateForWeek, rewrites the range
 * label and rebuilds every column through generateTable, which reads through the dbmanager that
 * onResume opens. Tapping a day header opens the daily protocol for that date. Paging back needs a
 * valid subscription; without one a dialog offers to buy it through the bound in-app billing
 * service, and the purchase result comes back in onActivityResult, which stores the subscription
 * flag.
 */
package de.melladex.moveapp.activities.bewegungsbogen;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.vending.billing.IInAppBillingService;

import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.DBData;
import de.melladex.moveapp.R;
import de.melladex.moveapp.TimeUtils;
import de.melladex.moveapp.Utility;
import de.melladex.moveapp.adapter.HoursAdapter;
import de.melladex.moveapp.adapter.WeekTblEntryAdapter;
import de.melladex.moveapp.objects.MoveEntry;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * the display of a weekoverview
*
* */
public class WeekOverViewActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Columns for Monday through Sunday in that order; generateTable fills each one with its own
     * adapter.
     */
    ListView mMoList;
    ListView mDiList;
    ListView mMiList;
    ListView mDoList;
    ListView mFrList;
    ListView mSaList;
    ListView mSoList;
    /**
     * Hour label column, filled by hoursAdapter and meant to line up row by row with the day
     * columns.
     */
    ListView mHoursList;
    HoursAdapter hoursAdapter;
    /**
     * Week-of-year of the shown week; it starts at the current week, never goes below 0 when
     * paging back, and only moves forward while it is below both the current week and 52.
     */
    int week;
    TextView datelbl;
    ImageButton btnNextWeek;
    ImageButton btnlastWeek;
    SimpleDateFormat dateFormat;
    DBData dbmanager;
    /**
     * A date inside the shown week, from which the label's first and last day are derived; it has
     * to be recomputed every time week changes.
     */
    Date dateForWeek;
    Utility utility;
    /**
     * Billing binder, null until mServiceConn connects and again after a disconnect, so the
     * purchase handler and onDestroy check it first.
     */
    private IInAppBillingService mService;
    /**
     * Result of bindService; when false the purchase handler returns at once.
     */
    private boolean blindbool;
    /**
     * Subscription id, used both to query details and to match the productId field of the returned
     * purchase data.
     */
    private final String productID = "moveapp_proversion";

    /*
    in Create initial components get set, clickhandler etc.
    *
    * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wochenuebersicht_layout);
        // Pattern for the week range label shown in datelbl.
        dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        mHoursList = findViewById(R.id.hoursList);
        mMoList = findViewById(R.id.moList);
        mDiList = findViewById(R.id.diList);
        mMiList = findViewById(R.id.miList);
        mDoList = findViewById(R.id.doList);
        mFrList = findViewById(R.id.frList);
        mSaList = findViewById(R.id.saList);
        mSoList = findViewById(R.id.soList);
        datelbl = findViewById(R.id.dateTV);
        btnlastWeek = findViewById(R.id.btnlastWeek);
        // The first shown week is the current one, so only the back button is offered; onClick
        // makes the next button visible after a step back.
        btnlastWeek.setVisibility(View.VISIBLE);
        btnlastWeek.setOnClickListener(this);
        btnNextWeek = findViewById(R.id.btnnextWeek);
        btnNextWeek.setVisibility(View.INVISIBLE);
        btnNextWeek.setOnClickListener(this);
        utility = new Utility();

        // WEEK_OF_YEAR follows the default locale's calendar rules, such as its first day of the
        // week.
        Calendar now = Calendar.getInstance();
        week = now.get(Calendar.WEEK_OF_YEAR);
        dateForWeek = TimeUtils.dateForWeek(week);

        //Bind the in-app billing service
        Intent isIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which bindService requires for service
        // intents on newer Android versions.
        isIntent.setPackage("com.android.vending");
        // Binding is asynchronous: mService is set later in onServiceConnected, not by this call.
        blindbool = bindService(isIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /*
    opens the database and calls generateTable(); in this method all the data for the view is read from the db and generated.
    also sets the datelbl value
    *
    * */
    protected void onResume() {
        super.onResume();
        // A new database helper is made on every resume; an IOException from its constructor is
        // only printed.
        try {
            dbmanager = new DBData(this);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Rebuilding here means entries edited in the daily protocol show up when the user comes
        // back.
        generateTable();
        String firstDayWeek = dateFormat.format(TimeUtils.firstDayOfWeek(dateForWeek));
        String lastDayWeek = dateFormat.format(TimeUtils.lastDayOfWeek(dateForWeek));
        this.getActionBar().setTitle("Wochenübersicht");
        datelbl.setText(firstDayWeek + " - " + lastDayWeek);
    }

    /*
    creates weekTable with values (from db) for each weekday
    *
    * */
    private void generateTable() {
        // One label per hour, 0 up to 23, matching the rows of the day columns.
        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hours.add(Integer.toString(i));
        }

        hoursAdapter = new HoursAdapter(this, R.layout.view_day_hour, hours);
        mHoursList.setAdapter(hoursAdapter);

        // The same weekday string from TimeUtils.getDayOfWeek is both the database key and the day
        // handed to the column's adapter.
        generateDay(TimeUtils.getDayOfWeek(Calendar.MONDAY, week), mMoList);
        generateDay(TimeUtils.getDayOfWeek(Calendar.TUESDAY, week), mDiList);
        generateDay(TimeUtils.getDayOfWeek(Calendar.WEDNESDAY, week), mMiList);
        generateDay(TimeUtils.getDayOfWeek(Calendar.THURSDAY, week), mDoList);
        generateDay(TimeUtils.getDayOfWeek(Calendar.FRIDAY, week), mFrList);
        generateDay(TimeUtils.getDayOfWeek(Calendar.SATURDAY, week), mSaList);
        generateDay(TimeUtils.getDayOfWeek(Calendar.SUNDAY, week), mSoList);


        // Each header gets its day's date string as tag; dayClick reads it back, so the tags have
        // to be rewritten whenever week changes.
        TextView view = findViewById(R.id.MoHeader);
        view.setTag(TimeUtils.getDayOfWeek(Calendar.MONDAY, week));

        view = findViewById(R.id.DiHeader);
        view.setTag(TimeUtils.getDayOfWeek(Calendar.TUESDAY, week));

        view = findViewById(R.id.MiHeader);
        view.setTag(TimeUtils.getDayOfWeek(Calendar.WEDNESDAY, week));

        view = findViewById(R.id.DoHeader);
        view.setTag(TimeUtils.getDayOfWeek(Calendar.THURSDAY, week));

        view = findViewById(R.id.FrHeader);
        view.setTag(TimeUtils.getDayOfWeek(Calendar.FRIDAY, week));

        view = findViewById(R.id.SaHeader);
        view.setTag(TimeUtils.getDayOfWeek(Calendar.SATURDAY, week));

        view = findViewById(R.id.SoHeader);
        view.setTag(TimeUtils.getDayOfWeek(Calendar.SUNDAY, week));
    }

    /*
    creates listview with weekTblEntries for each weekday
    *
    * */
    private void generateDay(String day, ListView listView) {
        // Loads the day's entries and replaces the column's adapter with a new one built from them
        // and the day string.
        ArrayList<MoveEntry> list = dbmanager.getDayEntries(day, 23);
        WeekTblEntryAdapter adapter = new WeekTblEntryAdapter(this, R.layout.list_view_action,
                list, day);
        listView.setAdapter(adapter);
    }

    /**
     * Adds another 24 labels, 0 to 23, to the existing hoursAdapter and refreshes it;
     * generateTable must have created hoursAdapter before this runs.
     */
    private void generateHoursCol() {
        List<String> arrayList = new ArrayList<>();
        for (int i = 0; i < 24; i++)
            arrayList.add(Integer.toString(i));
        hoursAdapter.addAll(arrayList);
        hoursAdapter.notifyDataSetChanged();
    }

    /**
     * Sets a list's height to the sum of its item heights plus the dividers between them, so every
     * row fits without inner scrolling; for example three items of 40 px with a 1 px divider give
     * 120 + 2 = 122 px.
     */
    public static void setListViewHeightBasedOnChildren(ListView mListView) {
        ListAdapter listAdapter = mListView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // Width spec from the list's current width, in UNSPECIFIED mode.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(mListView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous item view goes back in as convertView, so the adapter may reuse one
            // view for all measurements.
            listItem = listAdapter.getView(i, listItem, mListView);
            // Only the first item gets layout params set before measuring.
            if (i == 0)
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = mListView.getLayoutParams();
        // count rows have count − 1 dividers between them.
        params.height = totalHeight + (mListView.getDividerHeight() * (listAdapter.getCount() - 1));
        mListView.setLayoutParams(params);
        mListView.requestLayout();
    }

    /**
     * Opens "<path>.mp4" from the app's external movies folder in another app; the content URI
     * comes from FileProvider with the given authority.
     */
    public void playVideoFromPath(String path) {
        String actionVideoUri = this.getExternalFilesDir(Environment.DIRECTORY_MOVIES) + "/" + path + ".mp4";

        File videoFile = new File(actionVideoUri);
        if (videoFile.isFile()) {
            Uri fileUri = FileProvider.getUriForFile(this, "com.android.billingclient.fileprovider", videoFile);
            Intent videoIntent = new Intent(Intent.ACTION_VIEW);
            videoIntent.setDataAndType(fileUri, "video/*");
            // The read grant lets the receiving player open the content URI.
            videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(videoIntent);
        } else {
            Toast.makeText(mMoveApp.getContext(), "Video nicht gefunden", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a PDF named "pdfdemo" plus the formatted first day of today's week, not the shown
     * week, from the root of external storage.
     */
    private void viewPdf() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        File file = new File(Environment.getExternalStorageDirectory(), "pdfdemo" + dateFormat.format(TimeUtils.firstDayOfWeek(date)) + ".pdf");
        Uri path = Uri.fromFile(file);
        Intent pdfOpenintent = new Intent(Intent.ACTION_VIEW);
        pdfOpenintent.setDataAndType(path, "application/pdf");
        pdfOpenintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(pdfOpenintent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(WeekOverViewActivity.this, "Can't read pdf file", Toast.LENGTH_SHORT).show();
        }
    }

    /*
    switches to the tagesprotokoll activity for the clicked day:
    the present day opens at the current hour, past days open with hour 24, future days do nothing
    *
    * */
    public void dayClick(View view) {
        // Tag holds the date string that generateTable set on this header.
        String date = view.getTag().toString();
        String currentDate;
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
        boolean dateIsAfter = false;
        Calendar cal = Calendar.getInstance();
        int hour_of_day = cal.get(Calendar.HOUR_OF_DAY);
        // Today is formatted and parsed again so both dates fall at midnight and compare by day
        // alone; for example tomorrow parses to a later time than today, so the click counts as
        // future.
        currentDate = dateFormat.format(new Date());
        try {
            Date clicked = dateFormat.parse(date);
            Date today = dateFormat.parse(currentDate);
            if (clicked.getTime() > today.getTime()) {
                dateIsAfter = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Today opens at the current hour; a past day opens with hour 24; a future day starts
        // nothing.
        if (date.equals(currentDate)) {
            Intent intent = new Intent(this, TagesProtokollActivity.class);
            intent.putExtra("Datestring", currentDate);
            intent.putExtra("HOUR", hour_of_day);
            startActivity(intent);
        } else if (!dateIsAfter) {
            Intent intent = new Intent(this, TagesProtokollActivity.class);
            intent.putExtra("Datestring", view.getTag().toString());
            intent.putExtra("HOUR", 24);
            startActivity(intent);
        }
    }

    /*
    clickhandler for the next and last button
    *
    * */
    @Override
    public void onClick(View v) {
        String firstDayWeek;
        String lastDayWeek;
        // Back button: pages one week earlier when allowed.
        if (v.getId() == R.id.btnlastWeek) {
            // Only a valid stored subscription allows paging back; otherwise the purchase dialog
            // below is shown.
            if (Utility.getSubscriptionIsValid(this)) {
                // At week 0 week stays unchanged and only a warning is logged, but the label and
                // table are still redrawn.
                if (week > 0) {
                    week--;
                    dateForWeek = TimeUtils.dateForWeek(week);
                    // After any step back there is a later week to return to, so next becomes
                    // visible.
                    btnNextWeek.setVisibility(View.VISIBLE);
                } else {
                    Log.w("Weekoverview", "week==0");
                }
                firstDayWeek = dateFormat.format(TimeUtils.firstDayOfWeek(dateForWeek));
                lastDayWeek = dateFormat.format(TimeUtils.lastDayOfWeek(dateForWeek));
                datelbl.setText(firstDayWeek + " - " + lastDayWeek);
                generateTable();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Diese Funktion steht Ihnen nur in der Pro Version zur Verfügung.");
                builder.setMessage("Schalten Sie die Pro Version für ein Jahr für nur 5,49€ frei.\n" +
                        "Die Pro Version beinhaltet folgende Features:\n" +
                        "- Speichern von mehr als 10 Videoübungen\n" +
                        "- E-Mailversand von alten Videoübungen (vor 3 Tagen)\n" +
                        "- Anzeige und Auswertung von Bewegungsbögen die vor einer Woche erfasst wurden\n" +
                        "- E-Mailversand von alten Wochenübersichten (Vor einer woche)");
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Jetzt kaufen",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Returns without buying if the bind was refused or the service is
                                // not connected yet.
                                if (!blindbool) {
                                    return;
                                }
                                if (mService == null) {
                                    return;
                                }
                                ArrayList<String> skuList = new ArrayList<>();
                                skuList.add(productID);
                                Bundle querySkus = new Bundle();
                                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                                Bundle skuDetails = null;
                                try {
                                    // API version 3 with type "subs" asks the billing service for
                                    // the subscription's details; a RemoteException ends the flow.
                                    skuDetails = mService.getSkuDetails(3, getPackageName(), "subs", querySkus);
                                    Log.w("WEEEKOVERVIEW", "getSkuDetails() - success!");
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                    Log.w("WEEEKOVERVIEW", "getSkuDetails() - fail! " + e.getLocalizedMessage());
                                    return;
                                }
                                int response = skuDetails.getInt("RESPONSE_CODE");
                                Log.w("WEEEKOVERVIEW", "getSkuDetails() - response " + response);
                                // 0 is the billing OK code; any other code ends the flow.
                                if (response != 0) {
                                    return;
                                }
                                // Each entry of DETAILS_LIST is a JSON string describing one
                                // product.
                                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                                Log.i("WEEEKOVERVIEW", "getSkuDetails() - \"DETAILS_LIST\" return " + responseList.toString());
                                if (responseList.size() == 0) {
                                    return;
                                }
                                // Only the entry whose productId matches gets a buy intent; a
                                // nonzero code from getBuyIntent skips to the next entry, and
                                // JSON, remote or send errors are logged per entry.
                                for (String thisResponse : responseList) {

                                    try {
                                        JSONObject object = new JSONObject(thisResponse);


                                        String sku = object.getString("productId");
                                        Log.i("WEEEKOVERVIEW", "getSkuDetails() - \"DETAILS_LIST\":\"productId\" return " + sku);
                                        if (sku.equals(productID)) {
                                            Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
                                                    sku, "subs", "DEVELOPER_PAYLOAD_PLACEHOLDER");
                                            Log.i("WEEEKOVERVIEW", "getBuyIntent() - success return Bundle");
                                            int thisresponseCode = buyIntentBundle.getInt("RESPONSE_CODE");
                                            Log.i("WEEEKOVERVIEW", "getBuyIntent() - \"RESPONSE_CODE\" return " + String.valueOf(thisresponseCode));

                                            if (thisresponseCode != 0) {
                                                continue;
                                            }
                                            Log.w("Weeekoverview", "getBuyIntent() - fail! ");
                                            // BUY_INTENT launches the store's purchase screen; its
                                            // result returns to onActivityResult under request
                                            // code 1001.
                                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                                            startIntentSenderForResult(pendingIntent.getIntentSender(),
                                                    1001, new Intent(), 0, 0, 0);

                                        }
                                    } catch (JSONException e) {
                                        Log.w("Weeekoverview", "getBuyIntent() - fail! " + e.getLocalizedMessage());
                                        e.printStackTrace();
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                        Log.w("Weeekoverview", "getBuyIntent() - fail! " + e.getLocalizedMessage());
                                    } catch (IntentSender.SendIntentException e) {
                                        Log.w("Weeekoverview", "getBuyIntent() - fail! " + e.getLocalizedMessage());
                                        e.printStackTrace();
                                    }
                                }
                                // The dialog is cancelled after the loop has gone through all
                                // entries.
                                dialog.cancel();
                            }
                        });
                // Declining only closes the dialog.
                builder.setNegativeButton(
                        "Jetzt Nicht",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        } else if (v.getId() == R.id.btnnextWeek) {
            // Moves forward only while below both the current week and 52, and hides the button on
            // reaching either; for example with current week 20, shown week 19 becomes 20 and next
            // is hidden.
            if (week < Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) && week < 52) {
                week++;
                dateForWeek = TimeUtils.dateForWeek(week);
                if (week == Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) || week == 52) {
                    btnNextWeek.setVisibility(View.INVISIBLE);
                }
            }
            // Label and table are redrawn even when week did not change.
            firstDayWeek = dateFormat.format(TimeUtils.firstDayOfWeek(dateForWeek));
            lastDayWeek = dateFormat.format(TimeUtils.lastDayOfWeek(dateForWeek));
            datelbl.setText(firstDayWeek + " - " + lastDayWeek);
            generateTable();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 matches the request code of the purchase launch in the dialog.
        if (requestCode == 1001) {
            // A cancelled or failed purchase screen leaves the subscription flag as it was.
            if (resultCode != RESULT_OK)
                return;
            // A missing RESPONSE_CODE defaults to 1, which is nonzero and so treated as a failure.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 1);
            if (responseCode != 0)
                return;
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                // The purchase data is JSON; a parse error is only logged and the flag stays
                // unchanged.
                JSONObject jo = new JSONObject(purchaseData);
                String sku = jo.getString("productId");
                int purchaseState = jo.getInt("purchaseState");
                // The flag is set to valid only for our product with purchaseState 0; any other
                // product or state sets it to invalid.
                if (sku.equals(productID) && purchaseState == 0) {
                    Utility u = new Utility();
                    u.setValidSubScription(this, true);
                    Log.i("WEEKOVERVIEW", "onActivityResult() -  u.setValidSubScription");
                } else {
                    Utility u = new Utility();
                    u.setValidSubScription(this, false);
                    Log.i("WEEKOVERVIEW", "onActivityResult() -  u.setValidSubScription = false");

                }
            } catch (JSONException e) {
                Log.i("WEEKOVERVIEW", "onActivityResult() -  JSONERROR " + e.getLocalizedMessage());
                e.printStackTrace();
            }

        }
    }


    /**
     * Keeps mService matched to the connection: set on connect, cleared on disconnect.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // asInterface turns the raw binder into the billing interface used by the purchase
            // handler.
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    protected void onDestroy() {
        // unbindService runs only while mService is set.
        if (mService != null) {
            unbindService(mServiceConn);
        }
        super.onDestroy();
    }
}
