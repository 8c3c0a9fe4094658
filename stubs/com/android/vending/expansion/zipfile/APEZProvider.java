/*
 * Stand-in for the APK expansion zip library's APEZProvider (not served by any registry reached
 * here): a content provider that serves the entries of the app's expansion files as
 * content://<authority>/<entry path>. java.util.zip gives no entry offsets, so each requested
 * entry is copied into the cache folder and that copy is handed out read-only.
 */
package com.android.vending.expansion.zipfile;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class APEZProvider extends ContentProvider {

    public abstract String getAuthority();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath().substring(1);
        File copy = new File(new File(getContext().getCacheDir(), "expansion"), path);
        try {
            // As in the library: the provider's meta-data "mainVersion" names the file's version,
            // else the installed versionCode does.
            Bundle meta = getContext().getPackageManager()
                    .resolveContentProvider(getAuthority(), PackageManager.GET_META_DATA).metaData;
            int version = meta != null && meta.containsKey("mainVersion") ? meta.getInt("mainVersion")
                    : getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
            ZipResourceFile zip = APKExpansionSupport.getAPKExpansionZipFile(getContext(), version, version);
            try (InputStream in = zip.getInputStream(path)) {
                if (in == null)
                    throw new FileNotFoundException(path + " is not in the expansion file");
                copy.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[64 * 1024];
                    for (int n; (n = in.read(buffer)) > 0; )
                        out.write(buffer, 0, n);
                }
            } finally {
                zip.close();
            }
        } catch (PackageManager.NameNotFoundException | IOException e) {
            throw new FileNotFoundException(path + ": " + e.getMessage());
        }
        return ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
