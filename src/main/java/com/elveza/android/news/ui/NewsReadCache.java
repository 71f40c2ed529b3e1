package com.elveza.android.news.ui;

import com.elveza.android.util.StringUtils;
import com.elveza.service.news.api.NewsApiImpl;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds a static set of read news ids loaded from NewsApiImpl, so read state can be checked
 * without a service call. loadReadIds must run first. isRead returns false for null or empty ids,
 * or when the loaded set is null.
 */
public class NewsReadCache {

    private static Set<String> readIds = new HashSet<>();

    public static void loadReadIds() {
        readIds = NewsApiImpl.getInstance().getReadIds();
    }

    public static boolean isRead(String id) {
        return readIds != null && StringUtils.isNotEmpty(id) && readIds.contains(id);
    }

    /**
     * Passes only non-empty ids on to clearCache and leaves readIds as it is until the next
     * loadReadIds.
     */
    public static void markRead(String id) {
        if (StringUtils.isNotEmpty(id)) {
            NewsApiImpl.getInstance().clearCache(id);
        }
    }
}
