/*
 * Checks the app's entry point and its top-level navigation. The package's launch intent must
 * resolve to MainActivity; each of the eight menu rows must show its label and start its section;
 * and a section's home menu item must return to the main menu. Starts are read from Robolectric's
 * record of started intents, so only the section that the home test builds is actually created.
 */
package de.melladex.moveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import de.melladex.moveapp.activities.MainActivity;
import de.melladex.moveapp.activities.SettingActivity;
import de.melladex.moveapp.activities.Information.InformationActivity;
import de.melladex.moveapp.activities.bewegungsbogen.BewegungsbogenMainActivity;
import de.melladex.moveapp.activities.hilfsmittel.HilfsmittelActivity;
import de.melladex.moveapp.activities.mediaktion.MedikationActivity;
import de.melladex.moveapp.activities.uebung.UebungenActivity;
import de.melladex.moveapp.activities.videouebung.VideouebungenActivity;
import de.melladex.moveapp.activities.zusatz.ZusatzActivity;

/** The app opens on its main menu, each row opens its section, and the home item comes back. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheMainMenuWhoseRowsOpenTheirSections() {
        // Resolves the launcher entry from the manifest, as a home screen would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // Four parallel arrays indexed together: the row, its label view, the expected label text
        // and the section it starts.
        int[] rows = {R.id.lay_bewegungsbogen, R.id.lay_medikation, R.id.lay_uebung, R.id.lay_videouebungen,
                R.id.lay_hilfsmittel, R.id.lay_information, R.id.lay_zusatz, R.id.lay_settings};
        int[] labels = {R.id.tv_ic_bewegungsbogen, R.id.tv_ic_medikation, R.id.tv_ic_uebung, R.id.tv_ic_videouebungen,
                R.id.tv_ic_hilfsmittel, R.id.tv_ic_info, R.id.tv_ic_zusatz, R.id.tv_settings};
        String[] texts = {"Bewegungsbogen", "Medikation", "Übungen", "Videoübungen", "Hilfsmittel", "Information",
                "Zusatz", "Einstellungen"};
        Class<?>[] sections = {BewegungsbogenMainActivity.class, MedikationActivity.class, UebungenActivity.class,
                VideouebungenActivity.class, HilfsmittelActivity.class, InformationActivity.class, ZusatzActivity.class,
                SettingActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(texts[i], ((TextView) main.findViewById(labels[i])).getText().toString());
            main.findViewById(rows[i]).performClick();
            // getNextStartedActivity consumes the recorded intent, so each pass of the loop reads
            // the intent its own click produced.
            assertEquals(sections[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // The main menu must have an action bar.
        assertNotNull(main.getActionBar());
    }

    @Test
    public void homeItemOfASectionReturnsToTheMainMenu() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.lay_hilfsmittel).performClick();
        Intent section = shadowOf(main).getNextStartedActivity();
        // The section is built from the intent the row produced, as the app would build it.
        Activity screen = Robolectric.buildActivity(HilfsmittelActivity.class, section).setup().get();

        // Calls the handler directly with a menu item that carries the home id; the test never
        // inflates the menu.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_home));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Only the CLEAR_TOP bit is masked out and checked, so other flags may be set too. With
        // it, the existing main menu is brought back instead of a new one being stacked on top.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
