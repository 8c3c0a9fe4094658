/*
 * Binds each UserExerciseVideo of the list to a row of usermedi_listitem, showing the exercise
 * name as title and the item's timestamp as a date and time subtitle. getView inflates a row only
 * when the ListView passes no view to reuse. It keeps the row's child views in a ViewHolder stored
 * as the row's tag, so later binds skip the findViewById lookups.
 */
package de.melladex.moveapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import de.melladex.moveapp.R;
import de.melladex.moveapp.objects.UserExerciseVideo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UserVideosAdapter extends ArrayAdapter<UserExerciseVideo> {

    private Context mContext;
    public ArrayList<UserExerciseVideo> datalist;

    public UserVideosAdapter(Context context, int resource, ArrayList<UserExerciseVideo> list) {
        super(context, resource, list);

        mContext = context;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.usermedi_listitem, null);

            // now we set up our holder for all the elements of this row view
            holder = new ViewHolder();

            holder.textView = convertView.findViewById(R.id.meditext);
            holder.subtitleTV = convertView.findViewById(R.id.amountinfo);
            holder.deleteBtn = convertView.findViewById(R.id.btn_delete);
            // Buttons inside a list row take focus by default, which would stop the ListView from
            // receiving clicks on the row itself, so both buttons are made non-focusable.
            holder.deleteBtn.setFocusable(false);
            holder.mediImageBtn = convertView.findViewById(R.id.mediimage);
            holder.mediImageBtn.setFocusable(false);

            convertView.setTag(holder);

        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        UserExerciseVideo item = getItem(position);

        SimpleDateFormat formatdate = new SimpleDateFormat("dd.MM.yyyy");
        DateFormat formattime = new SimpleDateFormat("HH:mm");
        // The 1000L factor turns seconds into milliseconds and forces long arithmetic, so a
        // timestamp of 1,700,000,000 gives 1,700,000,000,000 ms instead of overflowing int.
        Date date = new Date(item.timestamp * 1000L);
        holder.textView.setText(item.exercisename);
        holder.subtitleTV.setText("vom " + formatdate.format(date) + " um " + formattime.format(date));

        // Both buttons are hidden on every bind, so this list only shows entries and offers no
        // delete or image action.
        holder.deleteBtn.setVisibility(View.GONE);
        holder.mediImageBtn.setVisibility(View.GONE);

        return convertView;
    }

    public static class ViewHolder {
        public TextView textView;
        public TextView subtitleTV;
        ImageButton deleteBtn;
        ImageButton mediImageBtn;
    }
}
