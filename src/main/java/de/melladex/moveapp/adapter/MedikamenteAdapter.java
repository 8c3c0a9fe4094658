/*
 * getView reuses recycled rows through a ViewHolder kept in the view's tag. It binds a new delete
 * listener on every call, so a recycled row deletes the name it now shows. deleteItem asks first,
 * then removes the name through DBData and from the adapter; the cancel listener does nothing.
 */
package de.melladex.moveapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import de.melladex.moveapp.DBData;
import de.melladex.moveapp.Dialogs;
import de.melladex.moveapp.R;

import java.io.IOException;
import java.util.List;

/**
 * The medicine names to choose from, one row each; the row's delete button removes the name from
 * the list after a confirm.
 */
public class MedikamenteAdapter extends ArrayAdapter<String> {

	/**
	 * The row layout; it must contain R.id.title and R.id.btn_delete.
	 */
	private final int resource;

	public MedikamenteAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.title = convertView.findViewById(R.id.title);
			holder.deleteBtn = convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String name = getItem(position);
		holder.title.setText(name);
		// Not focusable, so row clicks still reach the list's item click.
		holder.deleteBtn.setFocusable(false);
		holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// name is the value captured for this binding, not the position, so the right
				// entry is deleted even after the list has shifted.
				deleteItem(name);
			}
		});
		return convertView;
	}

	public void deleteItem(final String name) {
		// The cast requires the adapter to have been built with an Activity as its context.
		Dialogs.showOkCancelDialog((Activity) getContext(), name,
				"Möchten Sie dieses Medikament aus der Liste löschen?",
				new DialogInterface.OnClickListener[] {
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// The database delete runs first; if it throws an IOException,
									// the name stays in the list. remove drops the first equal
									// string, so with duplicate names only one of them goes.
									new DBData(getContext()).deleteMedi(name);
									remove(name);
									notifyDataSetChanged();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
				});
	}

	static class ViewHolder {
		TextView title;
		ImageButton deleteBtn;
	}
}
