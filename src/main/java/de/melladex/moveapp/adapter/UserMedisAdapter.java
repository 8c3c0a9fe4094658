/*
 * Shows the user's medications grouped under time headers in one list with two row types.
 * Separator rows show an item's timestring, and item rows show name, description, unit and amount,
 * a delete button and, when a matching picture file exists, an image button. Callers fill the
 * adapter in display order through addSectionHeaderItem and addItem, and each header's index is
 * recorded in sectionHeader, which getItemViewType consults. Deleting asks for confirmation,
 * removes the medication's database entry and its notification, and under MedikationActivity
 * clears the list and calls the activity's reloadTable.
 */
package de.melladex.moveapp.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import de.melladex.moveapp.DBData;
import de.melladex.moveapp.Dialogs;
import de.melladex.moveapp.MediNotiHandler;
import de.melladex.moveapp.R;
import de.melladex.moveapp.activities.mediaktion.MedikationActivity;
import de.melladex.moveapp.objects.UserMedi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeSet;

public class UserMedisAdapter extends BaseAdapter {

	/**
	 * Holds headers and items together in display order; an element's index is its list position.
	 */
	private ArrayList<UserMedi> mData = new ArrayList<UserMedi>();  // fuer die liste wo alle Medis angezeigt werde sollen
	/**
	 * Positions in mData that are header rows; the set is sorted, which getPosition relies on.
	 */
	private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();  // isheader
	private LayoutInflater mInflater;
	Context mContext;
	UserMedisAdapter _this;
	/**
	 * Optional callback for image button clicks; while it is null, tapping the picture does
	 * nothing.
	 */
	customButtonListener customListner;

	public interface customButtonListener {
		public void onButtonClickListner(View v);
	}

	public void setCustomButtonListner(customButtonListener listener) {
		this.customListner = listener;
	}

	/**
	 * View type ids must lie in 0..getViewTypeCount()-1, hence 0 and 1 with a count of 2.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;

	public UserMedisAdapter(Context context) {
		super();
		mContext = context;
		this._this = this;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Appends an item row; it appears after the most recently added header.
	 */
	public void addItem(final UserMedi item) {
		System.out.println("** MedAdapter addItem " + item);
		mData.add(item);
		notifyDataSetChanged();
	}

	public void addSectionHeaderItem(final UserMedi item) {
		System.out.println("** MedAdapter addSectionHeaderItem " + item);
		mData.add(item);
		// The new element's index is size minus one, recorded so this position renders as a
		// separator.
		sectionHeader.add(mData.size() - 1);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public UserMedi getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// update the view
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int type = getItemViewType(position);

		// fill with date
		if (convertView == null) {
			// The view type decides both the layout and which holder fields are set; separator
			// holders get no subtitle or buttons.
			holder = new ViewHolder();

			switch (type) {
			case TYPE_ITEM:
				convertView = mInflater.inflate(R.layout.usermedi_listitem,
						null);
				holder.textView = convertView
						.findViewById(R.id.meditext);
				holder.subtitleTV = convertView
						.findViewById(R.id.amountinfo);
				break;

			case TYPE_SEPARATOR:
				convertView = mInflater.inflate(R.layout.usermedi_listheader,
						null);
				holder.textView = convertView
						.findViewById(R.id.textSeparator);
				break;

			default:
				break;
			}
			convertView.setTag(holder);

		} else {
			// The list recycles only views of the same type, so the tag holds a holder built for
			// the matching layout.
			holder = (ViewHolder) convertView.getTag();
		}

		switch (type) {
		case TYPE_ITEM:
			holder.textView.setText(mData.get(position).medname + " "
					+ mData.get(position).meddescription);
			holder.subtitleTV.setText(mData.get(position).unit + " "
					+ mData.get(position).amount);
	
			// Buttons are looked up on each bind, and each carries its UserMedi as a tag so the
			// click handlers know which medication was touched.
			holder.deleteBtn = convertView
					.findViewById(R.id.btn_delete);
			holder.deleteBtn.setFocusable(false);
			holder.deleteBtn.setTag(mData.get(position));
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteItem(v);
				}

			});
			
			holder.mediImageBtn = convertView
					.findViewById(R.id.mediimage);
			holder.mediImageBtn.setFocusable(false);
			holder.mediImageBtn.setTag(mData.get(position));
			// The picture name is name_description with all spaces removed, in the app's external
			// Pictures directory; for example medname "Abc 10" and meddescription "mg" give
			// "Abc10_mg.jpg".
			String filetitle = (mData.get(position).medname + "_" + mData
					.get(position).meddescription).replaceAll(" ", "");
			String filepath = mContext.getExternalFilesDir(
					Environment.DIRECTORY_PICTURES)
					+ "/"
					+ filetitle
					+ ".jpg";
			File imgFile = new File(filepath);
			// A decoding failure is only printed, and the button is still made visible.
			if (imgFile.exists()) {
				ContentResolver cr = mContext.getContentResolver();
				//specify the Uri to get access to
				Uri uri = Uri.fromFile(imgFile);
				//convert this to Bitmap
				Bitmap bm = null;
				try {
					bm = MediaStore.Images.Media.getBitmap(cr, uri);
					holder.mediImageBtn.setImageBitmap(bm);
				} catch (IOException e) {
					e.printStackTrace();
				}
				holder.mediImageBtn.setVisibility(View.VISIBLE);
				holder.mediImageBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {						
						if (customListner != null) {
							customListner.onButtonClickListner(v);
						}
					}
				});
			} else {
				// INVISIBLE keeps the image's space in the row when no picture file exists.
				holder.mediImageBtn.setVisibility(View.INVISIBLE);
			}

			break;

		case TYPE_SEPARATOR:
			// For example timestring "08:00" displays as "08:00 Uhr".
			holder.textView.setText(mData.get(position).timestring + " Uhr");
			break;

		default:
			break;
		}		       

		return convertView;
	}
	
	//delete an item from the list view
	public void deleteItem(final View view) {
		System.out.println("in delel");
		// The medication comes from the button's tag set in getView.
		UserMedi um = (UserMedi)view.getTag();
		// mContext must be an Activity for this cast; the dialog gets two handlers, the first
		// empty and the second performing the deletion.
		Dialogs.showOkCancelDialog((Activity) mContext,
				um.medname + " " + um.meddescription + " "
						+ um.timestring + " Uhr",
				"Sind Sie sicher, dass Sie diesen Eintrag löschen wollen?",
				new DialogInterface.OnClickListener[] {
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				},
				
					// on yes clicked
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Steps run in order: database row by uid, then the notification, then
							// the reload; an IOException skips the steps after it and is only
							// printed.
							try {
								// delete
								new DBData(mContext).deleteUserMedEntrie(um.uid);
								// remove noti
								new MediNotiHandler().removeNotiForDeletedMedi(mContext, um);
								
								// if the activity == MedikationActivity then reload table
								if (mContext instanceof MedikationActivity){
													System.out.println("<<< reloadtable");
									// Rows and header positions are cleared together so
									// sectionHeader never refers past mData before the activity's
									// reloadTable runs.
									mData.clear();
									sectionHeader.clear();
								    _this.notifyDataSetChanged();
									// reload the table in the Medikation activtiy
									((MedikationActivity) mContext).reloadTable();								
								}	
							} catch (IOException e) {
								e.printStackTrace();
							}						
						}
					}
				}
				);
	}

	public int getPosition(int position) {
		// Converts a list position to an index among item rows by subtracting the headers before
		// it; with headers at 0 and 3, position 5 gives 5 - 2 = 3.
		return position - sectionHeader.headSet(position).size();
	}
	
	
	// clear the data from the list
	public void cleardata(){
		// Clears rows and header positions together so the two stay in step.
		mData.clear();
		sectionHeader.clear();
		notifyDataSetChanged();
	}

	/**
	 * deleteBtn and mediImageBtn are set only for item rows.
	 */
	public static class ViewHolder {
		public TextView textView;
		public TextView subtitleTV;
		ImageButton deleteBtn;
		ImageButton mediImageBtn;
		
	}

}
