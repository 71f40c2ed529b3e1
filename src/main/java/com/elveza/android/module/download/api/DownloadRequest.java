package com.elveza.android.module.download.api;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

/**
 * One download, handed to the system's download manager, which saves the file under Downloads
 * and shows its progress in the notifications.
 */
public class DownloadRequest {

    /** The download lacks its address, or the address is not a web one. */
    public static class InvalidParamsException extends Exception {
        public InvalidParamsException(String message) {
            super(message);
        }
    }

    private final String url;
    private String mimeType;
    private String fileName;

    public DownloadRequest(String url) {
        this.url = url;
    }

    public DownloadRequest setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    /** The file's name, or the Content-Disposition header that names it. */
    public DownloadRequest setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public String getFileName() {
        return URLUtil.guessFileName(url, fileName, mimeType);
    }

    /** Starts the download; its id with the download manager. */
    public long start(Context context) throws InvalidParamsException {
        if (TextUtils.isEmpty(url) || !(URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url))) {
            throw new InvalidParamsException("not a web address: " + url);
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        if (!TextUtils.isEmpty(mimeType)) {
            request.setMimeType(mimeType);
        }
        String name = getFileName();
        request.setTitle(name);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }
}
