/*
 * start runs download on a new named thread. The download builds the channel list from the kept
 * columns, saves it and resets the progress counters in OfflineChannelCache. For each channel it
 * then fetches the list, stores it under its URL, and runs one body task per news item on the same
 * thread. cancel only sets a flag that is checked between steps, so a fetch already running
 * finishes first. Every callback is called on the download thread.
 */
package com.elveza.android.news.download;

import com.elveza.android.news.bean.NewsColumn;
import com.elveza.android.news.navigation.NewsColumnManager;
import com.elveza.android.news.navigation.NewsUrls;
import com.elveza.android.news.offline.OfflineBodyDownloadTask;
import com.elveza.android.news.offline.OfflineChannelCache;
import com.elveza.android.util.JsonUtil;
import com.elveza.service.news.bean.NewsItem;
import com.elveza.service.news.bean.NewsListResp;

import java.util.ArrayList;

/**
 * Downloads the user's news columns for offline reading, in the background: for each column its
 * list of news, then each news's article. The channels and how far the download got are kept in
 * {@link OfflineChannelCache}, so a download that stops leaves what it got readable.
 */
public class NewsDownloadThread {

    /** How many news of a column are downloaded. */
    private static final int NEWS_PER_CHANNEL = 20;

    private final DownloadCallback callback;
    /**
     * Volatile, so the value cancel writes on the caller's thread is seen by the download thread.
     */
    private volatile boolean cancelled;
    private Thread thread;

    public NewsDownloadThread(DownloadCallback callback) {
        this.callback = callback;
    }

    public void start() {
        // Each call clears the flag and starts a fresh thread; the field holds only the latest
        // one.
        cancelled = false;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "news-offline-download");
        thread.start();
    }

    /** Stops the download; nothing more is reported. */
    public void cancel() {
        cancelled = true;
    }

    /** The columns to download: [title, list URL] of each news column the user keeps. */
    static ArrayList<String[]> buildChannels() {
        ArrayList<String[]> channels = new ArrayList<>();
        for (NewsColumn column : NewsColumnManager.getLockColumns()) {
            String code = column.getColumnId();
            // Columns with an invalid id are skipped, so there can be fewer channels than kept
            // columns.
            if (!NewsColumnManager.isValidColumnId(code)) {
                continue;
            }
            // A headline column, chosen by its name, uses the encoded list URL and the others use
            // the column list URL; both ask for 20 news with a null last argument.
            String url = NewsColumnManager.isHeadlineColumn(column.getName())
                    ? NewsUrls.buildNewsEncodeListUrl(code, NEWS_PER_CHANNEL, null)
                    : NewsUrls.buildNewsColumnListUrl(code, NEWS_PER_CHANNEL, null);
            channels.add(new String[]{column.getName(), url});
        }
        return channels;
    }

    private void download() {
        ArrayList<String[]> channels = buildChannels();
        OfflineChannelCache.saveChannelList(channels);
        OfflineChannelCache.setDownloadedStartTime(System.currentTimeMillis());
        OfflineChannelCache.setDownloadedChannelsCount(0);
        OfflineChannelCache.setDownloadedNewsCount(0);
        for (int i = 0; i < channels.size(); i++) {
            if (cancelled) {
                return;
            }
            // Counts the current channel as left: with 3 channels it reports 3, 2, then 1.
            callback.onRemainChannelCount(channels.size() - i);
            String name = channels.get(i)[0];
            String url = channels.get(i)[1];
            String list = new OfflineBodyDownloadTask(null, null, null).fetchWithRetry(url, 1);
            NewsListResp resp = list == null ? null : JsonUtil.fromJson(list, NewsListResp.class);
            // A failed list, for example a null fetch result, ends the whole download. Channels
            // already stored stay in the cache, the later ones are not tried, and no failure is
            // reported after a cancel.
            if (resp == null || resp.getNews() == null) {
                if (!cancelled) {
                    callback.onDownloadFailed();
                }
                return;
            }
            ArrayList<NewsItem> news = resp.getNews();
            OfflineChannelCache.saveNewsList(url, news);
            for (int j = 0; j < news.size(); j++) {
                if (cancelled) {
                    return;
                }
                // A one-element array, because the anonymous callback cannot assign a local
                // variable. run() is called directly on this thread, and the flag is read after it
                // returns.
                final boolean[] failed = {false};
                NewsItem item = news.get(j);
                new OfflineBodyDownloadTask(item.getNewsid(), item.getNewstype(), new com.elveza.android.news.offline.DownloadCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                        failed[0] = true;
                    }
                }).run();
                // Counts the items tried in the current channel, failed ones included. After the
                // channel it is reset to 0, and the channel count becomes i + 1.
                OfflineChannelCache.setDownloadedNewsCount(j + 1);
                if (cancelled) {
                    return;
                }
                // A failed article is only flagged in its progress report; the loop goes on to the
                // next one.
                callback.onChannelProgress(name, j + 1, news.size(), failed[0]);
            }
            OfflineChannelCache.setDownloadedChannelsCount(i + 1);
            OfflineChannelCache.setDownloadedNewsCount(0);
        }
        // Finished is reported only when every channel completes without a cancel; an empty
        // channel list finishes at once.
        if (!cancelled) {
            callback.onDownloadFinished();
        }
    }
}
