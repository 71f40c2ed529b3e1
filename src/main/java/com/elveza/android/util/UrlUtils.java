package com.elveza.android.util;

import android.net.Uri;
import android.text.TextUtils;

/** Checks web addresses against the app's trusted domains. */
public final class UrlUtils {

    private UrlUtils() {
    }

    /** Whether the address's host is one of the domains or below one of them. */
    public static boolean isInDomains(String url, String[] domains) {
        if (TextUtils.isEmpty(url) || domains == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        for (String domain : domains) {
            if (!TextUtils.isEmpty(domain) && (host.equals(domain) || host.endsWith("." + domain))) {
                return true;
            }
        }
        return false;
    }

    /** Whether the app may open the address in its own web page: its host is a trusted domain. */
    public static boolean isUrlAllowed(String url, String[] domains) {
        return isInDomains(url, domains);
    }
}
