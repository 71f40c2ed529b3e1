/*
 * Computes MD5 digests of strings or of a file's contents and renders them as lower-case hex. Each
 * call builds its own MessageDigest, because instances carry state and are not thread-safe.
 */
package com.elveza.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lower-case hex; null when the input can't be read.
 */
public final class Md5Util {

    private Md5Util() {
    }

    public static String getMd5(String text) {
        // The text is encoded as UTF-8, so the digest does not depend on the platform's default
        // charset.
        return text == null ? null : hex(digest().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String getMd5(File file) {
        return getFileMd5(file);
    }

    public static String getFileMd5(File file) {
        // A missing file or a directory gives null, the same as a read error part-way through.
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest md = digest();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            // Reads into the buffer until read returns -1 at end of file, feeding only the n bytes
            // actually read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                md.update(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return hex(md.digest());
    }

    private static MessageDigest digest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Byte 0xAB (-85) shifted right sign-extends to -6; masking with 0xf gives 10, which
            // is 'a'. The low nibble gives 'b', so the pair is "ab".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
