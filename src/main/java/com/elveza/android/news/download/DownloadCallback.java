package com.elveza.android.news.download;

/**
 * What the offline download reports: the channels left, each article's progress in its channel,
 * and the end (finished, paused or failed).
 */
public interface DownloadCallback {

    void onRemainChannelCount(int channelCount);

    void onChannelProgress(String channelName, int progress, int max, boolean failed);

    void onDownloadFinished();

    void onDownloadPaused();

    void onDownloadFailed();
}
