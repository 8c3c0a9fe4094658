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
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
