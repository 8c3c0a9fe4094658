/*
 * Shows a list of time strings as medi_row rows, each with a delete button. Rows keep their title
 * and button in a MedikamenteAdapter.ViewHolder stored as the view's tag. Pressing a row's delete
 * button removes the string at that row's position from the adapter and notifies the list so it
 * redraws.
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

import java.util.List;

// the adapter of the time ponts inside the list view
public class MediTimesAdapter extends ArrayAdapter<String> {

	Context mContext;
	private static LayoutInflater inflater = null;
	MediTimesAdapter _this;
	public List<String> data;

	public MediTimesAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
		mContext = context;
		_this = this;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MedikamenteAdapter.ViewHolder viewHolder2;
		// Only a missing row is inflated; a recycled one brings its holder in the tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.medi_row, null);

			viewHolder2 = new MedikamenteAdapter.ViewHolder();
			viewHolder2.title = convertView.findViewById(R.id.title);
			viewHolder2.deleteBtn = convertView
					.findViewById(R.id.btn_delete);

			convertView.setTag(viewHolder2);
		} else {
			viewHolder2 = (MedikamenteAdapter.ViewHolder) convertView.getTag();
		}

		final String meditime = getItem(position);
		viewHolder2.title.setText(meditime);
		// Non-focusable so the row itself still receives list clicks.
		viewHolder2.deleteBtn.setFocusable(false);
		// delete btn in time row
		viewHolder2.deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is replaced on each bind, so position is the one this row was last
				// bound to.
				deleteItem(getItem(position));
			}
		});

		return convertView;
	}

	protected static class ViewHolder {
		TextView title;
		ImageButton deleteBtn;
	}

	// delete one timepoint from the list
	public void deleteItem(final String meditime) {
		// remove drops the first element equal to the string, so when a time appears twice only
		// the first copy goes.
		remove(meditime);
		_this.notifyDataSetChanged();
	}

}
