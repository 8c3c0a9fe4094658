/*
 * Lists all stored medication names alphabetically and opens MedikamentEditActivity for the tapped
 * one. onCreate attaches an empty adapter once. onResume refills it from DBData.getMedicineNames
 * every time the screen returns, so a name added through MedikationHinzufuegenActivity shows up.
 */
package de.melladex.moveapp.activities.mediaktion;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.DBData;
import de.melladex.moveapp.R;
import de.melladex.moveapp.adapter.MedikamenteAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

public class MedikationListeActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener {

 	MedikamenteAdapter adapter;
	private ListView lvMedikamente;
	public ArrayList<String> currentResultsArray;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medikation_liste_layout);
 	    lvMedikamente = this.findViewById(R.id.lv_medikamente);
 	    adapter = new MedikamenteAdapter(this, R.layout.medi_row, new ArrayList<String>());
 	   lvMedikamente.setAdapter(adapter);
 	  lvMedikamente.setOnItemClickListener(this);
 	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first keeps each resume from appending the names a second time.
		adapter.clear();
 		DBData dbData = null;
		try {
			dbData = new DBData(this);
		} catch (IOException e) {
			e.printStackTrace();
		}
		currentResultsArray = dbData.getMedicineNames();
		// Natural String order is case-sensitive: "Zink" sorts before "aspirin" because upper-case
		// letters come first.
		Collections.sort(currentResultsArray);
 		adapter.addAll(currentResultsArray);
 		adapter.notifyDataSetChanged();
	}

	public void onHinzufuegenClick(View v) {
     	Intent in = new Intent(this, MedikationHinzufuegenActivity.class);
 	    	startActivity(in);
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Log.i("Medikationsliste", String.valueOf(position));
		Intent intent = new Intent(this, MedikamentEditActivity.class);
    	    // Rows have no headers, so position indexes straight into the sorted names; the name
    	    // is passed under "selected".
    	    intent.putExtra("selected", lvMedikamente.getAdapter().getItem(position).toString() );
    	  System.out.println("<< PUTEXTRA "+lvMedikamente.getAdapter().getItem(position).toString());
    	    startActivity(intent);
		
	}
}
