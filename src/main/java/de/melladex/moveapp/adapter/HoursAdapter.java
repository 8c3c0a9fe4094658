package de.melladex.moveapp.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import de.melladex.moveapp.R;

import java.util.List;

/**
 * The hour column of the week table: one label per hour, its row as tall as a day cell of
 * WeekTblEntryAdapter, so the hours line up with the seven day columns.
 */
public class HoursAdapter extends ArrayAdapter<String> {

    public HoursAdapter(Context context, int resource, List<String> hours) {
        super(context, resource, R.id.hourlbl, hours);
    }
}
