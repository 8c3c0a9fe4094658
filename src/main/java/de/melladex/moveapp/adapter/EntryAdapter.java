/*
 * Binds MoveEntry objects to entry_listrow rows showing one hour each, reusing rows through a
 * ViewHolder kept in the view tag. Each row shows the hour and then takes one of three forms. An
 * empty entry is grey with a no-entry text, and an entry whose sleep is 1 uses the sleep colour
 * and a sleep text. Any other entry shows tremor and mobility values, icons for a video, a comment
 * and medications, and a background colour chosen by the move value from -3 to 3.
 */
package de.melladex.moveapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.melladex.moveapp.R;
import de.melladex.moveapp.objects.MoveEntry;

import java.util.ArrayList;

public class EntryAdapter extends ArrayAdapter<MoveEntry> {
private Context mContext;
public ArrayList<MoveEntry> datalist;

/**
 * Caches the row's label and icon views found at inflation time.
 */
public static class ViewHolder {

	public RelativeLayout entrylistly;
	public TextView houerTV;
	public TextView tremorTV;
	public TextView moveTV;
	public TextView noEntryTV;
	public ImageView videoIV;
	public ImageView mediIV;
	public ImageView commentIV;

}

/**
 * Only stores the context; the inflater is fetched from it whenever getView inflates a row.
 */
public EntryAdapter(Context context, int resource, ArrayList<MoveEntry> objects) {
	super(context, resource, objects);
	this.mContext = context;

}


// update the view
@Override
public View getView(final int position, View convertView, ViewGroup parent) {
	ViewHolder viewHolder;
	// Only a null convertView leads to inflation and lookup; recycled rows return the holder
	// stored by setTag.
	if (convertView == null) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = inflater.inflate(R.layout.entry_listrow, null);

		viewHolder = new ViewHolder();
		viewHolder.entrylistly = convertView
				.findViewById(R.id.entrylistly);
		viewHolder.houerTV = convertView.findViewById(R.id.lbltime);
		viewHolder.tremorTV = convertView.findViewById(R.id.lbltremor);
		
		viewHolder.moveTV = convertView.findViewById(R.id.lblbewegung);

		viewHolder.noEntryTV = convertView.findViewById(R.id.lblnoentry);
		viewHolder.videoIV = convertView.findViewById(R.id.iv_video);
		viewHolder.mediIV = convertView.findViewById(R.id.iv_medis);
		viewHolder.commentIV = convertView.findViewById(R.id.iv_comment);
		convertView.setTag(viewHolder);

	} else {
		viewHolder = (ViewHolder) convertView.getTag();
	}

	MoveEntry entry = getItem(position);

	// For example entryHour 14 displays as "14 Uhr".
	viewHolder.houerTV.setText(entry.entryHour + " Uhr");

	// isEmpty is tested before sleep, so an empty entry shows the grey no-entry form whatever its
	// sleep value.
	if (entry.isEmpty) {
		viewHolder.entrylistly.setBackgroundColor(mContext.getResources().getColor(R.color.grey));
		viewHolder.noEntryTV.setVisibility(View.VISIBLE);
		viewHolder.tremorTV.setVisibility(View.INVISIBLE);
		viewHolder.moveTV.setVisibility(View.INVISIBLE);
		viewHolder.videoIV.setVisibility(View.INVISIBLE);
		viewHolder.mediIV.setVisibility(View.INVISIBLE);
		viewHolder.commentIV.setVisibility(View.INVISIBLE);
		viewHolder.noEntryTV.setText("kein Eintrag vorhanden");

	} else if (entry.sleep == 1 ) {
		viewHolder.entrylistly.setBackgroundColor(mContext.getResources().getColor(R.color.action_sleep));
		// The no-entry label doubles as the sleep label; all other content views are hidden so a
		// recycled data row shows nothing from its earlier entry.
		viewHolder.noEntryTV.setVisibility(View.VISIBLE);
		viewHolder.tremorTV.setVisibility(View.INVISIBLE);
		viewHolder.moveTV.setVisibility(View.INVISIBLE);
		viewHolder.videoIV.setVisibility(View.INVISIBLE);
		viewHolder.mediIV.setVisibility(View.INVISIBLE);
		viewHolder.commentIV.setVisibility(View.INVISIBLE);
		viewHolder.noEntryTV.setText("Schlaf");

	} 	else {
		// The background of this form is set only by the switch below; for a moveValue outside
		// -3..3 the default case leaves the row's current colour unchanged.
		viewHolder.noEntryTV.setVisibility(View.INVISIBLE);
		viewHolder.tremorTV.setVisibility(View.VISIBLE);
		viewHolder.moveTV.setVisibility(View.VISIBLE);
		viewHolder.tremorTV.setText("Tremor: " + entry.tremorValue);

		viewHolder.moveTV.setText("Beweglichkeit: " + entry.moveValue);
		
		// is there a video - then display the icon
		if (entry.hasvideo == 0) {
		// hasvideo is an int flag: 0 hides the video icon, any other value shows it.
		viewHolder.videoIV.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.videoIV.setVisibility(View.VISIBLE);
		}
		// is there a comment - then display the icon
		if (entry.commentString.length() == 0 ) {
		// commentString must be non-null; an empty string hides the comment icon.
		viewHolder.commentIV.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.commentIV.setVisibility(View.VISIBLE);
		}
		// is there a medi - then display the icon
		if (entry.medisForHour.size() == 0) {
		// medisForHour must be non-null; an empty collection hides the medication icon.
		viewHolder.mediIV.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.mediIV.setVisibility(View.VISIBLE);
		}
		
	   // based on the move value - set background color
		switch (entry.moveValue) {
		// Negative values pick the move_steif colours, 0 picks move_ok and positive values the
		// move_ueber colours, the magnitude giving the step; for example moveValue -2 selects
		// move_steif2.
		case -3:
			viewHolder.entrylistly.setBackgroundColor(mContext.getResources().getColor(R.color.move_steif3));
			break;
		case -2:
			viewHolder.entrylistly.setBackgroundColor(mContext.getResources().getColor(R.color.move_steif2));
			break;		
		case -1:
			viewHolder.entrylistly.setBackgroundColor(mContext.getResources().getColor(R.color.move_steif1));
			break;	
		case 0:
			viewHolder.entrylistly.setBackgroundColor(mContext.getResources().getColor(R.color.move_ok));
			break;	
		case 1:
			viewHolder.entrylistly.setBackgroundColor(mContext.getResources().getColor(R.color.move_ueber1));
			break;
		case 2:
			viewHolder.entrylistly.setBackgroundColor(mContext.getResources().getColor(R.color.move_ueber2));
			break;
		case 3:
			viewHolder.entrylistly.setBackgroundColor(mContext.getResources().getColor(R.color.move_ueber3));
			break;						
		default:
			break;
		}

	}

	

	return convertView;
}
}
