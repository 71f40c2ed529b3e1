package com.elveza.android.lib.tracking.utils;

import com.elveza.android.lib.tracking.TrackBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;

/**
 * Small helpers of tracking: names of pages, blank checks, cache file names.
 */
public class CommonUtils {

    /** the class name of a page (an activity or fragment, or a reference to one); "" for none */
    public static String getName(Object page) {
        if (page instanceof Reference) {
            page = ((Reference<?>) page).get();
        }
        return page == null ? "" : page.getClass().getName();
    }

    public static String getSimpleClassName(Object page) {
        if (page instanceof Reference) {
            page = ((Reference<?>) page).get();
        }
        return page == null ? "" : page.getClass().getSimpleName();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** a new cache file's name: the app's package, the time and the given number */
    public static String buildKeyWithPackage(int number) {
        return TrackBuilder.getApplication().getPackageName() + "_" + System.currentTimeMillis() + "_" + number;
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
