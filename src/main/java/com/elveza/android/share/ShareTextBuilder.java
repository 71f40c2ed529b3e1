package com.elveza.android.share;

import android.text.TextUtils;

/**
 * The text sent with a share: what is shared, its link, and where it comes from.
 */
public class ShareTextBuilder {

    public static String build(String title, String url, String appName) {
        StringBuilder text = new StringBuilder(title == null ? "" : title);
        if (!TextUtils.isEmpty(url)) {
            text.append(' ').append(url);
        }
        if (!TextUtils.isEmpty(appName)) {
            text.append(" (来自").append(appName).append(')');
        }
        return text.toString();
    }
}
