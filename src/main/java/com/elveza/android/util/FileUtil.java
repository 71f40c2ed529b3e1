package com.elveza.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads files: their size and their bytes. */
public final class FileUtil {

    /** Size units: 1 bytes, 2 KB, 3 MB. */
    public static final int SIZE_B = 1;
    public static final int SIZE_KB = 2;
    public static final int SIZE_MB = 3;

    private FileUtil() {
    }

    /** The file's size in the unit; 0 for a file that is not there. */
    public static double getFileSize(String path, int unit) {
        long bytes = new File(path).length();
        switch (unit) {
            case SIZE_KB:
                return bytes / 1024.0;
            case SIZE_MB:
                return bytes / (1024.0 * 1024.0);
            default:
                return bytes;
        }
    }

    public static byte[] readBytes(String path) throws IOException {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        }
        return bytes;
    }
}
