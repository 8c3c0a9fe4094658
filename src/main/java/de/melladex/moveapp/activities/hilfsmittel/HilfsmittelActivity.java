/*
 * Shows the aids menu: a tap on either of the two layout entries opens the metronome or the
 * speaking-board screen, and the action bar shows the aids icon.
 */
package de.melladex.moveapp.activities.hilfsmittel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.R;

public class HilfsmittelActivity extends BaseActionBarActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hilfsmittel_layout);

		LinearLayout metronomLy = findViewById(R.id.metronomLy);
		metronomLy.setOnClickListener(this);
		LinearLayout sprechbrettLy = findViewById(R.id.sprechbrettLy);
		sprechbrettLy.setOnClickListener(this);

		getActionBar().setIcon(R.drawable.hilfsmittel);

	}

	@Override
	public void onClick(View view) {
		Intent intentExercise;
		// Both entries share this listener and are told apart by the tapped view's id; any other
		// id falls through without starting anything.
		switch (view.getId()) {

		case R.id.metronomLy:
			intentExercise = new Intent(this, MetronomActivity.class);
			startActivity(intentExercise);
			break;
		case R.id.sprechbrettLy:
			intentExercise = new Intent(this, SprechbrettActivity.class);
			startActivity(intentExercise);
			break;
		
		}
	}
}
