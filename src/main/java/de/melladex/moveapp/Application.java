package de.melladex.moveapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.IOException;
import java.io.InputStream;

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
        // Verify that the application's expansion files are present. Each file is named with
        // the version it was uploaded against, so an update without a new file keeps the old one.
        for (XAPKFile xf : xAPKS) {
            String fileName = Helpers.getExpansionAPKFileName(this, xf.mIsMain, xf.mFileVersion);

            if (!Helpers.doesFileExist(this, fileName, xf.mFileSize, false))
                return false;
        }
        // Also true when xAPKS is empty.
        return true;


    }


    /** The version that the main expansion file was uploaded against, which names the file. */
    public int getExpansionFileVersion() {
        return xAPKS[0].mFileVersion;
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

        if (!appContext.expansionFilesAvailable()) return false;


        try {

            int expansionFileVersion = appContext.getExpansionFileVersion();
            // Main and patch versions are both set to the main file's version. A null stream
            // means fileName is not in the archive.
            try (InputStream in = APKExpansionSupport.getAPKExpansionZipFile(appContext.getContext(), expansionFileVersion, expansionFileVersion)
                    .getInputStream(fileName)) {
                if (in != null)
                    return true;
            }
        } catch (IOException e) {
            // treated as not available
        }


        return false;
    }
}
