package de.melladex.moveapp.provider;

import android.net.Uri;

import com.android.vending.expansion.zipfile.APEZProvider;

import java.io.File;

public class ZipFileContentProvider extends APEZProvider {

    /**
     * Must equal the authority the provider is registered under, or URIs from buildUri will not
     * resolve.
     */
    private static final String AUTHORITY = "de.melladex.moveapp.provider";

    public static Uri buildUri(String file) {
        return Uri.parse("content://" + AUTHORITY + File.separator + file);
    }

    @Override
    public String getAuthority() {
        return AUTHORITY;
    }

}
