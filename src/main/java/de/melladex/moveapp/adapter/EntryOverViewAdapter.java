/*
 * Binds EntryDayOverview objects to dayoverview_listrow rows, one row per day. getView inflates a
 * row only when none is recycled and caches its four text views in a ViewHolder set as the view's
 * tag. It then fills them with the date string and the day's sleep hours, symptom hours, video
 * count and comment count.
 */
package de.melladex.moveapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.melladex.moveapp.R;
import de.melladex.moveapp.objects.EntryDayOverview;

import java.util.ArrayList;

public class EntryOverViewAdapter extends ArrayAdapter<EntryDayOverview> {
	private Context mContext;

	public ArrayList<EntryDayOverview> datalist;

	public static class ViewHolder {

		public TextView dateTV;
		public TextView sleepTV;
		public TextView symptomTV;
		public TextView userInputDataTV;

	}

	public EntryOverViewAdapter(Context context, int resource,
			ArrayList<EntryDayOverview> objects) {
		super(context, resource, objects);
		this.mContext = context;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		// Recycled rows reuse the holder from their tag, skipping inflation and view lookups.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.dayoverview_listrow, null);

			viewHolder = new ViewHolder();

			viewHolder.dateTV = convertView
					.findViewById(R.id.lbldate);
			viewHolder.sleepTV = convertView
					.findViewById(R.id.lblsleep);
			viewHolder.symptomTV = convertView
					.findViewById(R.id.lblsymptom);
			viewHolder.userInputDataTV  = convertView
					.findViewById(R.id.lbldata);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		EntryDayOverview dayOverview = getItem(position);

		viewHolder.dateTV.setText(dayOverview.dateString);
		// Counts are joined into fixed German labels; a day with sleepHourCount 7 reads "Schlaf: 7
		// Stunden".
		viewHolder.sleepTV.setText("Schlaf: " + dayOverview.sleepHourCount
				+ " Stunden");
		viewHolder.symptomTV.setText("Bewegungsstörungen: " + dayOverview.symptomHourCount
				+ " Stunden");
		// Video and comment counts share one label, for example "2 Videos 3 Kommentare".
		viewHolder.userInputDataTV.setText(dayOverview.videoCount + " Videos "
				+ dayOverview.commentCount + " Kommentare");

		return convertView;
	}

}
