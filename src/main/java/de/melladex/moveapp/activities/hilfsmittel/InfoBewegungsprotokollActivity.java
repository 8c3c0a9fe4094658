/*
 * Shows a static information screen about the movement log by loading its layout under the common
 * action-bar base activity.
 */
package de.melladex.moveapp.activities.hilfsmittel;

import android.os.Bundle;

import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.R;

public class InfoBewegungsprotokollActivity extends BaseActionBarActivity  {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
  
        setContentView(R.layout.info_bewegungsprotokoll_layout);

	}

}
