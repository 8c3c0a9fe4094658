package de.melladex.moveapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import de.melladex.moveapp.activities.MainActivity;

/** J1: the app opens on its main menu, and a screen's home item comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** A screen of the kind every section uses, for the home item. */
    public static class SectionScreen extends BaseActionBarActivity {
    }

    @Test
    public void mainMenuShowsEverySection() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        int[] labels = {R.id.tv_ic_bewegungsbogen, R.id.tv_ic_medikation, R.id.tv_ic_uebung, R.id.tv_ic_videouebungen,
                R.id.tv_ic_hilfsmittel, R.id.tv_ic_info, R.id.tv_ic_zusatz, R.id.tv_settings};
        String[] texts = {"Bewegungsbogen", "Medikation", "Übungen", "Videoübungen", "Hilfsmittel", "Information",
                "Zusatz", "Einstellungen"};
        for (int i = 0; i < labels.length; i++)
            assertEquals(texts[i], ((TextView) main.findViewById(labels[i])).getText().toString());
        assertNotNull(main.getActionBar());
        assertTrue(Application.get().getContext() != null);
    }

    @Test
    public void homeItemReturnsToMainMenu() {
        SectionScreen screen = Robolectric.setupActivity(SectionScreen.class);
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_home));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
