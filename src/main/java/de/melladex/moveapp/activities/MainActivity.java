/*
 * Registers this activity as the click listener for each row id in ROWS. onClick maps the clicked
 * view's id to that section's activity class and starts it with a plain Intent, so the menu stays
 * on the back stack. ROWS and the switch have to list the same ids. A row missing from ROWS never
 * gets a listener, and an id without a case leaves section null, so nothing starts.
 */
package de.melladex.moveapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import de.melladex.moveapp.BaseActivity;
import de.melladex.moveapp.R;
import de.melladex.moveapp.activities.bewegungsbogen.BewegungsbogenMainActivity;
import de.melladex.moveapp.activities.mediaktion.MedikationActivity;
import de.melladex.moveapp.activities.uebung.UebungenActivity;
import de.melladex.moveapp.activities.Information.InformationActivity;
import de.melladex.moveapp.activities.hilfsmittel.HilfsmittelActivity;
import de.melladex.moveapp.activities.zusatz.ZusatzActivity;
import de.melladex.moveapp.activities.videouebung.VideouebungenActivity;

/**
 * The main menu: one row per section and the settings. Every screen's home item comes back here
 * with CLEAR_TOP.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final int[] ROWS = {R.id.lay_bewegungsbogen, R.id.lay_medikation, R.id.lay_uebung,
            R.id.lay_videouebungen, R.id.lay_hilfsmittel, R.id.lay_information, R.id.lay_zusatz, R.id.lay_settings};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the lookups below; otherwise findViewById returns null
        // and the loop throws on the first row.
        setContentView(R.layout.main_activity_layout);
        for (int row : ROWS)
            findViewById(row).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Class<?> section = null;
        // Switching on R.id values needs them to be compile-time constants, which they are in an
        // app module but not in a library module.
        switch (view.getId()) {
            case R.id.lay_bewegungsbogen:
                section = BewegungsbogenMainActivity.class;
                break;
            case R.id.lay_medikation:
                section = MedikationActivity.class;
                break;
            case R.id.lay_uebung:
                section = UebungenActivity.class;
                break;
            case R.id.lay_videouebungen:
                section = VideouebungenActivity.class;
                break;
            case R.id.lay_hilfsmittel:
                section = HilfsmittelActivity.class;
                break;
            case R.id.lay_information:
                section = InformationActivity.class;
                break;
            case R.id.lay_zusatz:
                section = ZusatzActivity.class;
                break;
            case R.id.lay_settings:
                section = SettingActivity.class;
                break;
        }
        // section is still null only for an id that has no case above.
        if (section != null)
            startActivity(new Intent(this, section));
    }
}
