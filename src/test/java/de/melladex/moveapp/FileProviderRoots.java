package de.melladex.moveapp;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps the roots it read in a static map, while each Robolectric test has its own files
 * dir: tests that share files through it forget the roots first.
 */
public class FileProviderRoots {

    public static void forget() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
