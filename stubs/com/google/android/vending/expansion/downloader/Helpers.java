/*
 * Stand-in for the APK expansion downloader library's Helpers (not served by any registry reached
 * here): only the members this app calls, written from its callers. Expansion files live in the
 * app's OBB folder as main.<versionCode>.<package>.obb.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.io.File;

public class Helpers {

    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** True when the file is in the OBB folder with exactly fileSize bytes. */
    public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
        File file = new File(c.getObbDir(), fileName);
        if (!file.exists())
            return false;
        if (file.length() == fileSize)
            return true;
        if (deleteFileOnMismatch)
            file.delete();
        return false;
    }
}
