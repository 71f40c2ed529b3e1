package com.elveza.android.lib.tracking.utils;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Files of tracking: screenshots read as base64, deleted once sent.
 */
public class FileUtils {

    /** the file's bytes in base64, or null when it can't be read */
    public static String toBase64(File file) {
        try {
            return Base64.encodeToString(Files.readAllBytes(file.toPath()), Base64.DEFAULT);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean delete(String path) {
        return new File(path).delete();
    }
}
