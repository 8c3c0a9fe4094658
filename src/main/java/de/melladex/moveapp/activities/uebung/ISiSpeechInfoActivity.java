/*
 * Shows the static information screen of the speech project, opened from the info image of the
 * speech menu, with its own layout and action-bar title.
 */
package de.melladex.moveapp.activities.uebung;

import android.os.Bundle;

import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.R;

public class ISiSpeechInfoActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.isispeechinfo_activity);
        getActionBar().setTitle("ISi Speech Projekt");
    }
}
