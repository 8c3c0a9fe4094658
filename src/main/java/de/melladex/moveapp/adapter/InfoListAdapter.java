/*
 * Feeds an expandable list whose groups are header strings and whose children are
 * InformationActivity.Info items. Group positions index the header list, and each header is the
 * key into the map holding that group's children, so every header needs an entry in the map. Group
 * rows show the header in bold and child rows show the item's MenueText. Offered views are reused,
 * but their text view is looked up again on each bind.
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
import de.melladex.moveapp.activities.Information.InformationActivity;

import java.util.HashMap;
import java.util.List;

public class InfoListAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private List<String> _listDataHeaderinfo; // header titles
	// child data in format of header title, child title
	private HashMap<String, List<InformationActivity.Info>> _listDataChildinfo;
	
	/**
	 * Stores the given list and map themselves, so changes the caller makes to them are read by
	 * later count and view calls.
	 */
	public InfoListAdapter(Context context, List<String> listDataHeader,
			HashMap<String, List<InformationActivity.Info>> listChildData) {
		this._context = context;
		this._listDataHeaderinfo = listDataHeader;
		this._listDataChildinfo = listChildData;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Two-step lookup: the header at groupPosition, then the child at childPosition in that
		// header's list.
		return this._listDataChildinfo.get(this._listDataHeaderinfo.get(groupPosition))
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, matching hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final InformationActivity.Info childText = (InformationActivity.Info) getChild(groupPosition, childPosition);

		// A recycled child view is reused as is; only its text is reset below.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.list_item, null);
		}

		// Looked up on every bind, since no holder is cached in the view's tag.
		TextView txtListChild = convertView
				.findViewById(R.id.lblListItem);

		txtListChild.setText(childText.MenueText);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		String key = this._listDataHeaderinfo.get(groupPosition);
		// The count is the size of the map's list for the group's header; a header with no map
		// entry makes this call throw.
		return this._listDataChildinfo.get(key).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this._listDataHeaderinfo.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this._listDataHeaderinfo.size();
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
		// Bold is applied on each bind, so new and recycled group views look the same.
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
		// Children are selectable so the list can report clicks on them.
		return true;
	}
}
