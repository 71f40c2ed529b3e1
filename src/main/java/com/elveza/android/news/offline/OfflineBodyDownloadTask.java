/*
 * Downloads the body of one news item on the thread that runs it, parses it as a NewsContentResp
 * and stores it through NewsApiImpl.saveContent. run builds the content URL, checks the cancel
 * flag, then fetches with one retry. A null body or a failed parse reports failure, and a stored
 * body reports success. The callback fires only while the task is not cancelled, but a body
 * fetched before cancellation is still saved. fetchWithRetry makes a plain HTTP GET that accepts
 * gzip and calls itself for each retry.
 */
package com.elveza.android.news.offline;

import com.elveza.android.news.navigation.NewsUrls;
import com.elveza.android.util.JsonUtil;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.bean.NewsContentResp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * 通过接口将新闻内容下载到本地
 */
public class OfflineBodyDownloadTask implements Runnable {
    private String newsId;
    private String urlParam;
    public final int connectTimeout = 30000;
    public final int readTimeout = 30000;
    private DownloadCallback callback;

    /**
     * Volatile because setCancelled can be called from another thread while run reads the flag on
     * the worker thread.
     */
    private volatile boolean cancelled;

    public OfflineBodyDownloadTask(String newsId, String urlParam, DownloadCallback callback) {
        this.newsId = newsId;
        this.urlParam = urlParam;
        this.callback = callback;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public void run() {
        String url = NewsUrls.buildNewsContentUrl(newsId, urlParam);
        NewsLog.log("body download url：" + url);
        // This is the only cancel check before the network call. A cancel that arrives during the
        // download stops the callback but not the save.
        if (cancelled) {
            NewsLog.log("OfflineDownloadBodyThread canceled by main thread!!!");
            return;
        }
        // A limit of 1 allows at most two attempts.
        String content = fetchWithRetry(url, 1);
        if (content == null) {
            NewsLog.log("body download failed!!!");
            if (callback != null && !cancelled) {
                callback.onFailure();
            }
        } else {
            NewsContentResp resp = JsonUtil.fromJson(content, NewsContentResp.class);
            if (resp == null) {
                NewsLog.log("body interface response exception!!!");
                if (callback != null && !cancelled) {
                    callback.onFailure();
                }
            } else {
                NewsApiImpl.getInstance().saveContent(newsId, resp);
                if (callback != null && !cancelled) {
                    callback.onSuccess();
                }
                NewsLog.log(newsId + " download success!!!");
            }
        }
    }

    public String fetchWithRetry(String url, int retryLimit) {
        //获取错误时的重试
        url = NumberFormatUtil.formatUrl(url);
        StringBuilder builder = new StringBuilder();
        HttpURLConnection connection = null;

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader bfReader = null;

        boolean isOk = true;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            //添加解压gzip
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = connection.getInputStream();
                String encoding = connection.getContentEncoding();
                // The stream is unwrapped only when the server declares gzip, compared without
                // regard to case.
                if (encoding != null && "gzip".equals(encoding.toLowerCase())) {
                    is = new GZIPInputStream(is);
                }
                isr = new InputStreamReader(is, "utf-8");
                bfReader = new BufferedReader(isr);
                String text = "";
                // readLine strips line breaks, so the result is the body's lines joined with
                // nothing between them.
                while ((text = bfReader.readLine()) != null) {
                    builder.append(text);
                }
            } else {
                isOk = false;
                NewsLog.log("body interface response code not 200 but " + responseCode + "!!!");
            }
        } catch (Exception e) {
            isOk = false;
            NewsLog.log("body connect to interface exception happened!!!");
            e.printStackTrace();
        } finally {
            // The reader and streams are closed from the outermost wrapper inward, then the
            // connection is released, whether the read succeeded or not.
            try {
                if (bfReader != null) {
                    bfReader.close();
                }

                if (isr != null) {
                    isr.close();
                }

                if (is != null) {
                    is.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception e) {
                NewsLog.log("body close stream exception happened!!!");
                e.printStackTrace();
            }
        }
        // A non-200 code or any exception sets isOk to false and retries with the limit lowered by
        // one. Example: with limit 1, a first failure calls again with 0, and a second failure
        // returns null. A success returns the body, which may be empty.
        return isOk ? builder.toString() : retryLimit > 0 ? fetchWithRetry(url, retryLimit - 1) : null;
    }
}
