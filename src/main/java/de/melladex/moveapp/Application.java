package de.melladex.moveapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.IOException;

/**
 * Process-wide singleton. The constructor records the instance, so static callers can reach it
 * through get() without a Context.
 */
public class Application extends android.app.Application {

    private static Application sInstance;
    private static Context mContext;
    static final String TAG = "Application";

    private Activity mCurrentActivity = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);

    }

    /**
     * The platform creates this once per process. get() returns null before that.
     */
    public Application() {
        sInstance = this;
    }

    public static Application get() {
        return sInstance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Stored statically. getContext() returns null until onCreate has run.
        mContext = getApplicationContext();
        // databaseInit reaches preferences through get(), which works because sInstance is already
        // set by the constructor.
        databaseInit();


    }


    private void databaseInit() {

        // A missing key defaults to true and counts as the first run. The flag is then written
        // false, so this branch runs once until preferences are cleared.
        if (Application.get().getPrefs().getBoolean(Const.PREF_FIRST_RUNNING, true)) {
            Application.get().setPref(Const.PREF_FIRST_RUNNING, false);

        }
    }

    public String Packagename() {
        return this.getPackageName();
    }


    public Context getContext() {
        return mContext;
    }

    /**
     * This is the default preferences file. Every setPref overload writes to this same file.
     */
    public SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the value is stored.
     */
    public void setPref(String key, Boolean val) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    public void setPref(String key, String val) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, val);
        editor.commit();
    }

    public void setPref(String key, Integer val) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(key, val);
        editor.commit();
    }

    public boolean getReminder() {
        return Application.get().getPrefs().getBoolean(Const.PREF_REMINDER, false);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }


    /**
     * Describes one expected expansion file: whether it is the main file, the version it belongs
     * to, and its length in bytes.
     */
    private static class XAPKFile {
        public final boolean mIsMain;
        public final int mFileVersion;
        public final long mFileSize;

        XAPKFile(boolean isMain, int fileVersion, long fileSize) {
            mIsMain = isMain;
            mFileVersion = fileVersion;
            mFileSize = fileSize;
        }
    }

    // Here is where you place the data that the validator will use to determine
    // if the file was delivered correctly. This is encoded in the source code
    // so the application can easily determine whether the file has been
    // properly downloaded.
    private static final XAPKFile[] xAPKS = {
            new XAPKFile(
                    true, // true signifies a main file
                    1, // the version of the APK that the file was uploaded against
                    282704721L // the length of the file in bytes

            )
    };

    /**
     * Checks whether all expansion files exist with their expected sizes.
     *
     * @return true if they are present.
     */
    public boolean expansionFilesAvailable() {
        int mainVersion;

        try {

            // The expected file name is built from the installed versionCode, so every new
            // versionCode looks for a file named with that version.
            mainVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
            // Falls back to version 1 when the package info cannot be read.
            mainVersion =1;

        }


        // Verify that the application's expansion files are present
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, mainVersion);

            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
                return false;
        }
        // Also true when xAPKS is empty.
        return true;


    }


    /**
     * Checks if a given asset available in expansion file
     *
     *
     * @param fileName the file to be opened.
     * @return true if they are present.
     */
    public boolean isExpansionFileContentAvailable(String fileName) {
        // Goes through the singleton rather than this and gives false before the application
        // exists.
        Application appContext = Application.get();
        if (appContext == null) return false;

        boolean availableFilesPresent = appContext.expansionFilesAvailable();
        if (!availableFilesPresent) return false;


        try {

            int expansionFileVersion = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
            // Main and patch versions are both set to the versionCode. A null stream means
            // fileName is not in the archive.
            if (APKExpansionSupport.getAPKExpansionZipFile(appContext.getContext(), expansionFileVersion, expansionFileVersion)
                    .getInputStream(fileName) != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException | IOException e) {
            // treated as not available
        }


        return false;
    }
}
