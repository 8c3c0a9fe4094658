/*
 * Colours and wires the hourly cells of one day column in the week table, with the day given as a
 * dd.MM.yyyy string. getView picks each cell's background from its MoveEntry: sleep first, then
 * empty hours, then recorded hours whose flags or move value set the colour. Tapping a cell with a
 * video asks the hosting WeekOverViewActivity to play a file named from the entry's date and hour.
 * Any other tap goes through columnOnClick, which opens TagesProtokollActivity for today or a past
 * day and does nothing for a future day.
 */
package de.melladex.moveapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.melladex.moveapp.R;
import de.melladex.moveapp.activities.bewegungsbogen.TagesProtokollActivity;
import de.melladex.moveapp.activities.bewegungsbogen.WeekOverViewActivity;
import de.melladex.moveapp.objects.MoveEntry;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Adapter for the hourly entries of one day in the week table
 */
public class WeekTblEntryAdapter extends ArrayAdapter<MoveEntry> {

    /**
     * Used to inflate rows, read colours and start TagesProtokollActivity, and cast to
     * WeekOverViewActivity to play videos.
     */
    private Context mContext;
    public ArrayList<MoveEntry> datalist;
    /**
     * Date of the column in dd.MM.yyyy, compared by columnOnClick; a string in another format
     * fails to parse and is then handled as a past day.
     */
    private String day;

    public WeekTblEntryAdapter(Context context, int resource, ArrayList<MoveEntry> list, String listday) {
        super(context, resource, list);
        mContext = context;
        day = listday;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_view_action, null);

            // now we set up our holder for all the elements of this row view
            holder = new ViewHolder();

            holder.layout = convertView.findViewById(R.id.layout);
            holder.playVideoImage = convertView.findViewById(R.id.playVideoImage);
            holder.emptyText = convertView.findViewById(R.id.emptyText);
            holder.dysValue = convertView.findViewById(R.id.dysValueTxt);
            holder.tremorIV = convertView.findViewById(R.id.tremoriv);

            convertView.setTag(holder);

        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled row keeps the tremor icon and dys text of its last entry, so both are cleared
        // before binding; only the dysfunction branch below writes the text again.
        holder.tremorIV.setVisibility(View.INVISIBLE);
        holder.dysValue.setText("");

        MoveEntry item = getItem(position);

        // Branch order sets the priority: a sleep hour is shown as sleep even when it is also
        // marked empty or carries values.
        if (item.sleep == 1) {

            holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.action_sleep));

            holder.playVideoImage.setVisibility(View.INVISIBLE);
            holder.tremorIV.setVisibility(View.INVISIBLE);
            holder.emptyText.setVisibility(View.INVISIBLE);
            System.out.println("** WEEKCELL sleep " + position + " DAY " + day);

            // Listeners are set anew on every bind because a recycled layout would otherwise still
            // hold the lambda of the entry it showed before.
            holder.layout.setOnClickListener(view -> {
                columnOnClick();
            });

        }
        else if (item.isEmpty == true) {
            holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.grey));
            holder.playVideoImage.setVisibility(View.INVISIBLE);
            holder.tremorIV.setVisibility(View.INVISIBLE);
            holder.emptyText.setVisibility(View.VISIBLE);
            System.out.println("** WEEKCELL isempty " + position + " DAY " + day);

            holder.layout.setOnClickListener(view -> {
                columnOnClick();
            });

        }
        else {
            holder.emptyText.setVisibility(View.INVISIBLE);

            if (item.hasvideo == 0) {
                holder.playVideoImage.setVisibility(View.INVISIBLE);
                holder.layout.setOnClickListener(view -> {
                    columnOnClick();
                });
            }
            else {
                holder.playVideoImage.setVisibility(View.VISIBLE);
                holder.layout.setOnClickListener(view -> {
                    // Dots in the date become underscores and the hour is appended without
                    // padding, so dd.MM.yyyy with hour 9 yields video_dd_MM_yyyy_9; the cell and
                    // the play icon build the same name.
                    String filename = "video_" + item.dateString.replace(".", "_") + "_" + Integer.toString(item.entryHour);
                    playVideoFromPath(filename);
                });

                holder.playVideoImage.setOnClickListener(view -> {
                    String filename = "video_" + item.dateString.replace(".", "_") + "_" + Integer.toString(item.entryHour);
                    playVideoFromPath(filename);
                });
            }

            // Background priority for recorded hours is on, then off, then dysfunction. An hour
            // with none of these takes the colour of its move value.
            if (item.onValue == 1) {
                System.out.println("** WEEKCELL onValue " + position + " DAY " + day);
                holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.action_on));
            }
            else {

                if (item.offValue == 1) {
                    System.out.println("** WEEKCELL offvalue " + position + " DAY " + day);
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.action_off));
                } else {

                    // dysfunktion == run
                    if (item.dysValue == 1) {
                        System.out.println("** WEEKCELL dys " + position + " DAY " + day);
                        holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.action_run));
                        // A dysfunction hour shows its move value as text on top of the run
                        // colour.
                        holder.dysValue.setText(String.valueOf(item.moveValue));
                    }
                }
            }

            // moveValue
            if (item.onValue != 1 && item.offValue != 1 && item.dysValue != 1)
            switch (item.moveValue) {

                case -3:
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.move_steif3));
                    break;
                case -2:
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.move_steif2));
                    break;
                case -1:
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.move_steif1));
                    break;
                case 0:
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.move_ok));
                    break;
                case 1:
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.move_ueber1));
                    break;
                case 2:
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.move_ueber2));
                    break;
                case 3:
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.move_ueber3));
                    break;
            }
        }

        return convertView;
    }

    protected static class ViewHolder {

        RelativeLayout layout;
        ImageButton playVideoImage;
        TextView emptyText;
        TextView dysValue;
        ImageView tremorIV;
    }

    /**
     * Casts the context to WeekOverViewActivity, so the adapter must be created with that activity
     * as its context or a tap on a video throws ClassCastException.
     */
    private void playVideoFromPath(String filename) {
        ((WeekOverViewActivity)mContext).playVideoFromPath(filename);
    }

    private void columnOnClick() {

        // Today is formatted and then parsed again so that both dates compare at day precision,
        // with the current time of day dropped.
        SimpleDateFormat sdfdate = new SimpleDateFormat("dd.MM.yyyy");
        String todayDateString = sdfdate.format(new Date());

        Calendar rightNow = Calendar.getInstance();
        int currentHour = rightNow.get(Calendar.HOUR_OF_DAY);

        int isinfuture = 0;

        try {
            Date selectedDate = sdfdate.parse(day);
            Date todayDate = sdfdate.parse(todayDateString);
            if (selectedDate.getTime() > todayDate.getTime()) {
                isinfuture = 1;
            }
        }catch(ParseException e){
            // Invalid date was entered
            e.printStackTrace();
        }

        // Today opens the protocol at the current hour, a past day opens with HOUR 24 and a future
        // day opens nothing. If parsing failed, isinfuture stays 0, so such a day is handled as a
        // past day.
        if (day.equals(todayDateString)) {
            Intent intent = new Intent(mContext, TagesProtokollActivity.class);
            intent.putExtra("Datestring", todayDateString);
            intent.putExtra("HOUR", currentHour);
            mContext.startActivity(intent);
        }
        else {
            if (isinfuture == 0) {
                Intent intent = new Intent(mContext, TagesProtokollActivity.class);
                intent.putExtra("Datestring", day);
                intent.putExtra("HOUR", 24);
                mContext.startActivity(intent);
            }
        }
    }
}
