/*
 * Stand-in for the APK expansion zip library's ZipResourceFile (not served by any registry reached
 * here): the zip files added later win; only the members this app calls.
 */
package com.android.vending.expansion.zipfile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile {

    private final List<ZipFile> mZipFiles = new ArrayList<>();

    /** Adds a zip file if it exists. */
    void addPatchFile(File file) throws IOException {
        if (file.isFile())
            mZipFiles.add(0, new ZipFile(file));
    }

    /** The entry's content, or null when no file holds it. */
    public InputStream getInputStream(String assetPath) throws IOException {
        for (ZipFile zip : mZipFiles) {
            ZipEntry entry = zip.getEntry(assetPath);
            if (entry != null)
                return zip.getInputStream(entry);
        }
        return null;
    }

    /** Closes the zip files; streams taken from them end with it. */
    public void close() throws IOException {
        for (ZipFile zip : mZipFiles)
            zip.close();
    }
}
