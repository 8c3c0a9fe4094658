/*
 * Resolves positions through the header list: a group position picks a header string, and that
 * string keys the child map. Every header therefore needs a non-null list in the map, or
 * getChildrenCount and getChild throw a NullPointerException. The caller's list and map are kept
 * by reference, so changes to them show only after notifyDataSetChanged. Group and child ids are
 * plain positions, and hasStableIds is false to match.
 */
package de.melladex.moveapp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import de.melladex.moveapp.R;
import de.melladex.moveapp.activities.uebung.UebungenActivity;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable list of the exercise groups. Groups are the header strings, and each group's
 * exercises are found in the map under its header string.
 */
public class UebungListAdapter extends BaseExpandableListAdapter {

	/**
	 * Used only to get the layout inflater for new rows.
	 */
	private Context _context;
	private List<String> _listDataHeader; // header titles
	// child data in format of header title, exercise
	private HashMap<String, List<UebungenActivity.Uebung>> _listDataChild;

	public UebungListAdapter(Context context, List<String> listDataHeader,
			HashMap<String, List<UebungenActivity.Uebung>> listChildData) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final UebungenActivity.Uebung uebung = (UebungenActivity.Uebung) getChild(groupPosition, childPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with a null parent drops the layout params of the row's root, so the list
			// view applies default ones.
			convertView = infalInflater.inflate(R.layout.list_item, null);
		}

		TextView txtListChild = convertView
				.findViewById(R.id.lblListItem);

		// A recycled row gets its text set again here, so no text from the exercise it showed
		// before remains.
		txtListChild.setText(uebung.MenueText);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_group, null);
		}

		TextView lblListHeader = convertView
				.findViewById(R.id.lblListHeader);
		// Set on every bind, whether the view is new or recycled, so every header is bold.
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerTitle);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child clicks reach the ExpandableListView's child click listener.
		return true;
	}
}
