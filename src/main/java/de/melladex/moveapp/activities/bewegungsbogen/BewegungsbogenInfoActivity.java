/*
 * Shows a fixed information screen for the movement sheet by setting its layout and action bar
 * icon, with no further logic.
 */
package de.melladex.moveapp.activities.bewegungsbogen;

import android.os.Bundle;

import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.R;

public class BewegungsbogenInfoActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bewegungsbogeninfo_activity);
        getActionBar().setIcon(R.drawable.bewegungsbogen);

    }

}
