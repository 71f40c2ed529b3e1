/*
 * Static accessors for offline-download state kept in DbCache: the channel list, the news list for
 * each channel key, the downloaded channel and news counts, the download start time and the user's
 * extra channels as a JSON string. All entries share one database name and mode, and every write
 * sets the same expiry. These three values are read from NewsApiImpl once, when the class
 * initializes. Most methods are synchronized on the class, but saveChannelList, getChannelList and
 * getDownloadedNewsCount are not.
 */
package com.elveza.android.news.offline;

import com.elveza.library.cache.db.DbCache;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.NewsItem;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 离线下载频道及频道新闻列表缓存存储
 */

public class OfflineChannelCache {
    /**
     * Evaluated once at class load, so later changes in NewsApiImpl do not reach this cache.
     */
    private static final String dbName = NewsApiImpl.getInstance().getCacheKey();
    private static final int dbMode = NewsApiImpl.getInstance().getPageIndex();
    private static final long dbExpire = NewsApiImpl.getInstance().getTimestamp();

    public static synchronized int getDownloadedChannelsCount() {
        int count = 0;
        try {
            // Any exception during the read leaves the count at 0.
            count = DbCache.with(dbName).key("downloaded_channels_count").mode(dbMode).get(Integer.TYPE);
        } catch (Exception e) {
        }
        return count;
    }

    public static synchronized void setDownloadedChannelsCount(int count) {
        DbCache.with(dbName).key("downloaded_channels_count").mode(dbMode).expire(dbExpire).put(count);
    }

    public static synchronized String getUserExtraChannels() {
        return DbCache.with(dbName).key("user_extra_channels").mode(dbMode).get(String.class);
    }

    public static synchronized void setUserExtraChannels(String json) {
        DbCache.with(dbName).key("user_extra_channels").mode(dbMode).expire(dbExpire).put(json);
    }

    public static synchronized long getDownloadedStartTime() {
        long downloadStartTime;
        try {
            downloadStartTime = DbCache.with(dbName).key("downloaded_start_time").mode(dbMode).get(Long.TYPE);
        } catch (Exception e) {
            // If the stored time cannot be read, the current time is returned instead and nothing
            // is written back.
            downloadStartTime = System.currentTimeMillis();
        }
        return downloadStartTime;
    }

    public static synchronized void setDownloadedStartTime(long time) {
        DbCache.with(dbName).key("downloaded_start_time").mode(dbMode).expire(dbExpire).put(time);
    }

    public static synchronized void saveNewsList(String channelKey, ArrayList<NewsItem> newsList) {
        DbCache.with(dbName).key(channelKey).mode(dbMode).expire(dbExpire).put(newsList);
    }

    public static synchronized ArrayList<NewsItem> getNewsList(String channelKey) {
        // The anonymous TypeToken subclass keeps the ArrayList<NewsItem> element type, which a
        // plain class literal would lose to erasure.
        return DbCache.with(dbName).key(channelKey).mode(dbMode).getByType(new TypeToken<ArrayList<NewsItem>>() {
        });
    }

    public static void saveChannelList(ArrayList<String[]> channelList) {
        DbCache.with(dbName).key("channel_list").mode(dbMode).expire(dbExpire).put(channelList);
    }

    public static ArrayList<String[]> getChannelList() {
        return DbCache.with(dbName).key("channel_list").mode(dbMode).getByType(new TypeToken<ArrayList<String[]>>() {
        });
    }

    public static synchronized void setDownloadedNewsCount(int count) {
        DbCache.with(dbName).key("downloaded_news_count").mode(dbMode).expire(dbExpire).put(count);
    }

    public static int getDownloadedNewsCount() {
        int count = 0;
        try {
            // Like the channel count, any exception during the read leaves this at 0.
            count = DbCache.with(dbName).key("downloaded_news_count").mode(dbMode).get(Integer.TYPE);
        } catch (Exception e) {
        }
        return count;
    }
}
