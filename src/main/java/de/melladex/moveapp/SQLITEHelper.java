package de.melladex.moveapp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's database "movedb". The name and version handed in are not used: the file and
 * its schema are this class's own. Column orders matter where DBData reads SELECT * by position.
 */
public class SQLITEHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;

    /**
     * The videos the players read from getFilesDir(): the exercises' intro and clips
     * (UebungIntroActivity, UebungAuswahlActivity) and the mirror exercises' start, main and end
     * videos (raw/spiegelvideouebungen). They start out pending in unloadVideos until
     * TaskDownloadVideos copies them out of the expansion file.
     */
    static final String[] EXPANSION_VIDEOS = {
            "intro_ebersbach.mp4",
            "clip_1_1_hantelschwingen.mp4", "clip_1_2_hantel_schulter.mp4", "clip_1_3_brust.mp4",
            "clip_1_4_stab_horizontal.mp4", "clip_1_5_stab_rumpfdrehung.mp4", "clip_1_6_stab_kreisen.mp4",
            "clip_1_7_stab_drehen.mp4", "clip_2_1_grosses_gehen.mp4", "clip_2_2_treppe_steigen.mp4",
            "clip_3_1_sortieren.mp4", "clip_3_2_schrauben.mp4", "clip_3_3_knoepfen.mp4",
            "clip_4_1_stab_nach_oben.mp4", "clip_4_2_gottesanbeterin.mp4", "clip_5_1_marschieren.mp4",
            "clip_5_2_schritte_im_stehen.mp4", "clip_5_3_slalom.mp4", "clip_6_1_einbeinstand.mp4",
            "clip_6_2_1_weicher_boden.mp4", "clip_6_2_balancieren.mp4", "clip_7_1_schubstraining.mp4",
            "spiegel_start.mp4", "spiegel_ende.mp4", "spiegel_laecheln.mp4", "spiegel_stirn.mp4", "spiegel_wangen.mp4"
    };

    public SQLITEHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, Const.DB_NAME, factory, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE move (uid INTEGER, agility INTEGER, tremor INTEGER, sleep INTEGER, comment TEXT, "
                + "insertTime INTEGER, date TEXT, hour INTEGER, video INTEGER, lastEdit INTEGER)");
        db.execSQL("CREATE TABLE uservideoexercises (uebung TEXT, timestamp INTEGER, filename TEXT)");
        db.execSQL("CREATE TABLE userMedis (uid INTEGER, name TEXT, description TEXT, unit TEXT, amount TEXT)");
        db.execSQL("CREATE TABLE mediTimes (uid INTEGER, time TEXT, addDate INTEGER, medi_uid INTEGER, deleteDate INTEGER)");
        db.execSQL("CREATE TABLE medicine (name TEXT, subtitle TEXT)");
        db.execSQL("CREATE TABLE unloadVideos (filename TEXT)");
        for (String video : EXPANSION_VIDEOS)
            db.execSQL("INSERT INTO unloadVideos(filename) VALUES (?)", new Object[]{video});
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
