/*
 * Stand-in for the APK expansion zip library (not served by any registry reached here): only the
 * members this app calls, on java.util.zip. It opens the main and patch files of the app's OBB
 * folder; entries of the patch file win over the main file's.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        ZipResourceFile zip = new ZipResourceFile();
        zip.addPatchFile(new File(ctx.getObbDir(), Helpers.getExpansionAPKFileName(ctx, true, mainVersion)));
        zip.addPatchFile(new File(ctx.getObbDir(), Helpers.getExpansionAPKFileName(ctx, false, patchVersion)));
        return zip;
    }
}
