package com.elveza.android.news.offline;

/**
 * The outcome of one article's download.
 */
public interface DownloadCallback {

    void onSuccess();

    void onFailure();
}
