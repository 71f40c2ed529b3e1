package com.elveza.storage.cache;

import android.content.Context;

import com.elveza.android.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Text kept on the device by key, one file each in the app's cache folder ("disk_cache"). */
public class DiskCache {

    private final File dir;

    public DiskCache(Context context) {
        dir = new File(context.getCacheDir(), "disk_cache");
    }

    private File file(String key) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            return new File(dir, name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text kept under the key, or null when there is none. */
    public String read(String key) throws IOException {
        File f = file(key);
        if (!f.isFile()) {
            return null;
        }
        return new String(FileUtil.readBytes(f.getPath()), StandardCharsets.UTF_8);
    }

    /** Forgets the text kept under the key; false when there was none. */
    public boolean remove(String key) {
        return file(key).delete();
    }

    public void write(String key, String value) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("no cache folder " + dir);
        }
        try (OutputStream out = new FileOutputStream(file(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        }
    }
}
