/*
 * Reads the whole asset through the stored app context, decodes it as UTF-8 and trims the
 * whitespace around it. AppContext.init must have run first.
 */
package com.elveza.android.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a text file from the app's assets; null when there is none.
 */
public final class AssetFileReader {

    private AssetFileReader() {
    }

    public static String read(String name) {
        try (InputStream in = AppContext.getContext().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }
}
