/*
 * Robolectric tests walk the exercise screen: its expandable list of seven groups, exercise rows
 * that start UebungAuswahlActivity with the exercise name in the selected1 extra, clips looked up
 * as files in getFilesDir(), a looping drum sound and the intro video behind the banner. Each clip
 * file is written after the intent is taken and before the target activity is built, so it exists
 * by the time setup runs. openUebungen is also used by the speech-exercise tests.
 */
package de.melladex.moveapp.activities.uebung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.ExpandableListView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import de.melladex.moveapp.R;
import de.melladex.moveapp.activities.MainActivity;

/** The exercise groups, their clips from getFilesDir(), the drum loop and the intro. */
@RunWith(RobolectricTestRunner.class)
public class UebungenTest {

    /**
     * Clicks a row by flat position, counting group headers and visible children, and returns the
     * next started activity, or null if none was started.
     */
    private static Intent clickRow(ExpandableListView list, int flatPosition, Activity activity) {
        list.performItemClick(null, flatPosition, list.getItemIdAtPosition(flatPosition));
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Writes eight header bytes, so the file exists and is not empty.
     */
    private static File putFile(Activity activity, String name) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return file;
    }

    /** The main menu's exercises row: the exercises screen. */
    static UebungenActivity openUebungen() {
        // Taps the exercises row in the main menu and builds the screen from the intent it
        // started.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.lay_uebung).performClick();
        return Robolectric.buildActivity(UebungenActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void groupsOpenOneAtATimeAndExercisesPlay() throws Exception {
        UebungenActivity uebungen = openUebungen();
        ExpandableListView list = uebungen.findViewById(R.id.lvExp);
        // Seven groups in the adapter.
        assertEquals(7, list.getExpandableListAdapter().getGroupCount());

        // A click on the first header expands group 0 and starts nothing.
        clickRow(list, 0, uebungen);
        assertTrue(list.isGroupExpanded(0));
        clickRow(list, 8, uebungen); // "Gehen", below the seven exercises of the first group
        // Opening group 1 closed group 0, so only one group is open at a time.
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));

        // "Großes Gehen", whose clip is in the files directory, plays in the VideoView
        Intent clip = clickRow(list, 2, uebungen);
        // With group 0 closed, flat 0 and 1 are the two headers, so flat 2 is the first exercise
        // of group 1 and flat 3 the second.
        assertEquals("Großes Gehen", clip.getStringExtra("selected1"));
        File file = putFile(uebungen, "clip_2_1_grosses_gehen.mp4");
        UebungAuswahlActivity played = Robolectric.buildActivity(UebungAuswahlActivity.class, clip).setup().get();
        ShadowVideoView video = shadowOf((VideoView) played.findViewById(R.id.vv_video));
        assertEquals(Uri.fromFile(file).toString(), video.getVideoURIString());
        // The clip was set and started.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // No error dialog has been shown so far in this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // "Treppen Steigen" has no clip yet: the error dialog instead of a video
        Intent missing = clickRow(list, 3, uebungen);
        // With no file for this exercise, setup shows the error dialog.
        UebungAuswahlActivity notPlayed = Robolectric.buildActivity(UebungAuswahlActivity.class, missing).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(notPlayed.getString(R.string.dialog_error_video_not_found), shadowOf(dialog).getMessage().toString());
        // No clip URI is set when the file is missing.
        assertNull(shadowOf((VideoView) notPlayed.findViewById(R.id.vv_video)).getVideoURIString());

        // "Mirkotrommel" loops raw/tock
        List<MediaPlayer> players = new ArrayList<>();
        // Every source reports a 500 ms duration so the shadow player can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Keeps every player created from here on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<UebungAuswahlActivity> drum = Robolectric.buildActivity(UebungAuswahlActivity.class,
                new Intent(uebungen, UebungAuswahlActivity.class).putExtra("selected1", "Mirkotrommel")).setup();
        // The drum's player is the last one created.
        MediaPlayer tock = players.get(players.size() - 1);
        assertTrue(tock.isLooping());
        assertTrue(tock.isPlaying());
        // leaving the screen stops the drum
        drum.pause().stop().destroy();
        // END is the state after release, so leaving the screen released the player, not just
        // paused it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(tock).getState());

        // the banner plays the intro
        uebungen.findViewById(R.id.iv_banner).performClick();
        // The banner starts the intro screen.
        Intent intro = shadowOf(uebungen).getNextStartedActivity();
        // The intro file is written before the screen is built so its URI can be checked.
        File introFile = putFile(uebungen, "intro_ebersbach.mp4");
        UebungIntroActivity introScreen = Robolectric.buildActivity(UebungIntroActivity.class, intro).setup().get();
        assertEquals(Uri.fromFile(introFile).toString(),
                shadowOf((VideoView) introScreen.findViewById(R.id.vv_intro)).getVideoURIString());
    }
}
