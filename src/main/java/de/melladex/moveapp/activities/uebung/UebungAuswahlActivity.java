/*
 * Plays the demonstration for one exercise whose display name arrives in the intent extra
 * "selected1" and also becomes the title. The name is matched, ignoring case, to a clip file name
 * in the app's files directory, and that clip plays with media controls through
 * Utility.playVideoTMP. The name "Mirkotrommel" instead plays the tock sound in a loop, and
 * onDestroy stops and releases that player.
 */
package de.melladex.moveapp.activities.uebung;

import android.content.ContextWrapper;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import de.melladex.moveapp.BaseActionBarActivity;
import de.melladex.moveapp.R;
import de.melladex.moveapp.Utility;

import java.io.File;

public class UebungAuswahlActivity extends BaseActionBarActivity {
    public VideoView vv_video;
    String name;
    /**
     * The app's private files directory, where the clips are looked up.
     */
    protected File directory;
    /**
     * Non-null only in the "Mirkotrommel" case; onDestroy releases it.
     */
    private MediaPlayer tockPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uebung_auswahl_layout);

        vv_video = findViewById(R.id.vv_video);
        // The name is dereferenced by equalsIgnoreCase below, so the extra must be set.
        name = getIntent().getStringExtra("selected1");
        getActionBar().setTitle(name);
        Log.i(" *#* first",name);
        //set the media controller buttons
        MediaController mediaController = new MediaController(this);

        mediaController.setAnchorView(vv_video);
        ContextWrapper contextWrapper = new ContextWrapper(this);
        directory = contextWrapper.getFilesDir();
        // Stays null when no name matches, and the path then ends in "/null"; "Mirkotrommel" has
        // no clip, so the logs print null for it.
        String secondname = null;
        // Matching ignores case, so "stab - kreisen" also selects clip_1_6_stab_kreisen.mp4.
        if (name.equalsIgnoreCase("Hantel - Schwingen")) {
            secondname = "clip_1_1_hantelschwingen.mp4";
        } else if (name.equalsIgnoreCase("Hantel - Schulter")) {

            secondname = "clip_1_2_hantel_schulter.mp4";
        } else if (name.equalsIgnoreCase("Hantel - Brust")) {
            secondname = "clip_1_3_brust.mp4";
        } else if (name.equalsIgnoreCase("Stab - Horizontal")) {
            secondname = "clip_1_4_stab_horizontal.mp4";
        } else if (name.equalsIgnoreCase("Stab - Rumpfdrehung")) {
            secondname = "clip_1_5_stab_rumpfdrehung.mp4";
        } else if (name.equalsIgnoreCase("Stab - Kreisen")) {
            secondname = "clip_1_6_stab_kreisen.mp4";
        } else if (name.equalsIgnoreCase("Stab - Drehen")) {
            secondname = "clip_1_7_stab_drehen.mp4";
        } else if (name.equalsIgnoreCase("Großes Gehen")) {
            secondname = "clip_2_1_grosses_gehen.mp4";
        } else if (name.equalsIgnoreCase("Treppen Steigen")) {
            secondname = "clip_2_2_treppe_steigen.mp4";
        } else if (name.equalsIgnoreCase("Sortieren")) {
            secondname = "clip_3_1_sortieren.mp4";
        } else if (name.equalsIgnoreCase("Schrauben")) {
            secondname = "clip_3_2_schrauben.mp4";
        } else if (name.equalsIgnoreCase("Knöpfen")) {
            secondname = "clip_3_3_knoepfen.mp4";
        } else if (name.equalsIgnoreCase("Stab - nach oben")) {
            secondname = "clip_4_1_stab_nach_oben.mp4";
        } else if (name.equalsIgnoreCase("Gottesanbeterin")) {
            secondname = "clip_4_2_gottesanbeterin.mp4";
        } else if (name.equalsIgnoreCase("Marschieren")) {
            secondname = "clip_5_1_marschieren.mp4";
        } else if (name.equalsIgnoreCase("Schritte im Stehen")) {
            secondname = "clip_5_2_schritte_im_stehen.mp4";
        } else if (name.equalsIgnoreCase("Slalom")) {
            secondname = "clip_5_3_slalom.mp4";
        } else if (name.equalsIgnoreCase("Einbeinstand")) {
            secondname = "clip_6_1_einbeinstand.mp4";
        } else if (name.equalsIgnoreCase("Weicher Boden")) {
            secondname = "clip_6_2_1_weicher_boden.mp4";
        } else if (name.equalsIgnoreCase("Balancieren")) {
            secondname = "clip_6_2_balancieren.mp4";
        } else if (name.equalsIgnoreCase("Schubstraining")) {
            secondname = "clip_7_1_schubstraining.mp4";
        }
        if (name.equalsIgnoreCase("Mirkotrommel")) {
            System.out.println("*#* Mirkotrommel " + secondname);
            Log.i(" *#* Mirkotrommel",String.valueOf(secondname));

            // The first player is reset and released at once; the one created next is the one that
            // plays.
            tockPlayer = MediaPlayer.create(getApplicationContext(), R.raw.tock); //select music file
            if (tockPlayer != null) {
                tockPlayer.reset();
                tockPlayer.release();
            }

            tockPlayer = MediaPlayer.create(getApplicationContext(), R.raw.tock); //select music file
            // Looping is on, so the sound repeats until onDestroy stops it.
            tockPlayer.setLooping(true); //loop music
            tockPlayer.seekTo(0); //start music from 0 second
            tockPlayer.start(); //start the music
        } else{
            Log.i(" *#* LAST ELSE",String.valueOf(secondname));
          System.out.println("*#*  ELSE "+ secondname);

            // The clip path is the files directory, a slash and the chosen file name.
            String path = directory + "/" + secondname;
            Utility.playVideoTMP(this, vv_video, mediaController, path);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the looping tock sound needs stopping; in the video case the field is still null.
        if (tockPlayer != null) {
            tockPlayer.stop();
            tockPlayer.release();
            tockPlayer = null;
        }
    }
}
