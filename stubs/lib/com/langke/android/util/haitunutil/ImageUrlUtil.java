/*
 * Stand-in for the langke util library (not served here): a user's avatar address as the image
 * loader takes it (protocol-relative addresses get http:).
 */
package com.langke.android.util.haitunutil;

public final class ImageUrlUtil {

    private ImageUrlUtil() {
    }

    public static String formatAvatarUrl(String url) {
        if (url == null) {
            return "";
        }
        return url.startsWith("//") ? "http:" + url : url;
    }
}
