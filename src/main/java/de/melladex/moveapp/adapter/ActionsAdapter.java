/*
 * Renders a list of Action objects as list_view_action rows, one per item of the list passed to
 * the constructor. getView inflates a row only when no recycled view is offered, caches its four
 * child views in a ViewHolder stored as the row's tag, then recolours the row and sets each
 * child's visibility from the action's type. Of the listed types, only Run rows show the strength
 * text, and a Run row shows the play button when its video path is not the empty string.
 */
package de.melladex.moveapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.melladex.moveapp.R;
import de.melladex.moveapp.model.Action;

import java.util.ArrayList;
import java.util.List;

public class ActionsAdapter extends ArrayAdapter<Action>{
	static final String TAG = "ActionsAdapter";
	private Context mContext;
	private static LayoutInflater inflater = null;
	public ArrayList<String> datalist;
	private ActionsAdapter _this; // as class instance


	/**
	 * Keeps the context for colour lookups and gets a layout inflater from it; the inflater field
	 * is static, so each new adapter replaces the one all instances share.
	 */
	public ActionsAdapter(Context context, int resource,
			List<Action> objects) {
		super(context, resource, objects);
		mContext = context;
		_this = this;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A fresh row is inflated and its children looked up once; a reused row takes its holder
		// from the tag, so the branches below must set every child's visibility or the previous
		// action's state would remain.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_view_action, null);
			viewHolder = new ViewHolder();

			viewHolder.layout = convertView
					.findViewById(R.id.layout);
			viewHolder.playVideoImage = convertView
					.findViewById(R.id.playVideoImage);
			viewHolder.emptyText = convertView
					.findViewById(R.id.emptyText);
			viewHolder.strengthText = convertView
					.findViewById(R.id.dysValueTxt);
	
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Action object = getItem(position);
		// Each listed case sets the background and the visibility of all three children, since the
		// row may be recycled; the default case changes nothing.
		switch (object.getType()) {
		case Sleep:
			viewHolder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.action_sleep));
			viewHolder.playVideoImage.setVisibility(View.GONE);
			// INVISIBLE keeps the empty text's space in the layout, while GONE on the other views
			// removes theirs.
			viewHolder.emptyText.setVisibility(View.INVISIBLE);
			viewHolder.strengthText.setVisibility(View.GONE);
			break;
		case Off:
			viewHolder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.action_off));
			viewHolder.playVideoImage.setVisibility(View.GONE);
			viewHolder.emptyText.setVisibility(View.INVISIBLE);
			viewHolder.strengthText.setVisibility(View.GONE);
			break;
		case On:
			viewHolder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.action_on));
			viewHolder.playVideoImage.setVisibility(View.GONE);
			viewHolder.emptyText.setVisibility(View.INVISIBLE);
			viewHolder.strengthText.setVisibility(View.GONE);
			break;
		case Run:
			viewHolder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.action_run));
			// A null path is not equal to the empty string, so it also shows the button.
			if (!"".equals(object.getVideoPath())) {
				viewHolder.playVideoImage.setVisibility(View.VISIBLE);
			} else {
				viewHolder.playVideoImage.setVisibility(View.GONE);
			}
			viewHolder.emptyText.setVisibility(View.GONE);
			viewHolder.strengthText.setVisibility(View.VISIBLE);
			viewHolder.strengthText.setText(object.getStrength().toString());
			break;
		case Unknown:
			viewHolder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.action_gray));
			viewHolder.playVideoImage.setVisibility(View.GONE);
			viewHolder.emptyText.setVisibility(View.VISIBLE);
			viewHolder.strengthText.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// Non-focusable so the button inside the row does not take focus from the list item, which
		// keeps row clicks working.
		viewHolder.playVideoImage.setFocusable(false);
		// check if there is a video to play and then display the video
		viewHolder.playVideoImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, "click", Toast.LENGTH_SHORT).show();
				// The listener is attached anew on each bind and captures this bind's action, then
				// checks the video path again at click time before passing the hour on.
				if (!"".equals(object.getVideoPath())) {
					playVideo(object.getHour());
				}
			}
		});

		return convertView;
	}

	private void playVideo(Integer hour) {
	}

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	protected static class ViewHolder {
		RelativeLayout layout;
		TextView strengthText;
		ImageButton playVideoImage;
		TextView emptyText;
	}

}
