package com.elveza.android.news.offline;

import com.elveza.service.news.bean.NewsItem;

import java.util.ArrayList;

/**
 * Reads back what the offline download kept: the channels downloaded (the last one possibly only
 * in part) and each channel's news.
 */
public class OfflineNewsLoader {

    /** [title, list URL] of each channel downloaded, whole or in part. */
    public static ArrayList<String[]> getChannelInfos() {
        ArrayList<String[]> all = OfflineChannelCache.getChannelList();
        ArrayList<String[]> downloaded = new ArrayList<>();
        if (all == null) {
            return downloaded;
        }
        int count = OfflineChannelCache.getDownloadedChannelsCount();
        if (OfflineChannelCache.getDownloadedNewsCount() > 0) {
            count++;
        }
        for (int i = 0; i < all.size() && i < count; i++) {
            downloaded.add(all.get(i));
        }
        return downloaded;
    }

    /** The channel's news; of a channel not finished, only those downloaded. */
    public static ArrayList<NewsItem> getChannelNews(String channelUrl, boolean channelNotFinished) {
        ArrayList<NewsItem> news = OfflineChannelCache.getNewsList(channelUrl);
        if (news == null) {
            return new ArrayList<>();
        }
        if (channelNotFinished) {
            int count = OfflineChannelCache.getDownloadedNewsCount();
            if (count < news.size()) {
                return new ArrayList<>(news.subList(0, count));
            }
        }
        return news;
    }

    public static int getChannelNewsCount(String channelUrl, boolean channelNotFinished) {
        return getChannelNews(channelUrl, channelNotFinished).size();
    }
}
