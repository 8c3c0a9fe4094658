/*
 * Lists Spiegeluebung items as buttonheader_row rows whose only content is a bold header text
 * taken from each item's menueText. A row is inflated, its text view found and made bold once, and
 * recycled rows reuse the holder kept in their tag.
 */
package de.melladex.moveapp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.melladex.moveapp.R;
import de.melladex.moveapp.Spiegeluebung;

import java.util.ArrayList;

public class SpiegeluebungenAdapter extends ArrayAdapter<Spiegeluebung> {
	static final String TAG = "SpiegeluebungenAdapter";

	private Context mContext;
	private static LayoutInflater inflater = null;
	public ArrayList<Spiegeluebung> datalist;
	private SpiegeluebungenAdapter _this; // as class instance

	/**
	 * Stores the context and fetches a layout inflater into the static field shared by all
	 * instances.
	 */
	public SpiegeluebungenAdapter(Context context, int resource,
			ArrayList<Spiegeluebung> objects) {
		super(context, resource, objects);
		this.mContext = context;
		this._this = this;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.buttonheader_row, null);

			viewHolder = new ViewHolder();

			viewHolder.headerTitle = convertView
					.findViewById(R.id.lblListHeader);
			// Bold is set only at inflation; recycled rows keep the typeface, so binding changes
			// just the text.
			viewHolder.headerTitle.setTypeface(null, Typeface.BOLD);

			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Spiegeluebung object = getItem(position);
		// Only the text depends on the item at this position.
		viewHolder.headerTitle.setText(object.menueText);

		return convertView;
	}

	protected static class ViewHolder {

		TextView headerTitle;
	}

}
