/*
 * Writes a list of files into one zip archive, each as a top-level entry under its bare name. Two
 * files with the same name in different folders therefore give a duplicate entry, which
 * putNextEntry rejects with an exception.
 */
package com.elveza.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Packs files into a zip archive. */
public final class ZipUtils {

    private ZipUtils() {
    }

    /** Writes the files (each under its own name) into the zip file. */
    public static void zipFiles(List<File> files, File zipFile) throws IOException {
        // One buffer is reused for every file.
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                // An IOException from any file propagates, and the outer try still closes the
                // archive stream.
                try (InputStream in = new FileInputStream(file)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                // Closing the entry finishes its data before the next entry starts.
                out.closeEntry();
            }
        }
    }
}
