package com.elveza.android.module.download.api;

/** Downloads files for the app: a download starts from its address. */
public interface DownloadService {

    /** A new download of the address; set its type and name, then start it. */
    DownloadRequest setUrl(String url);
}
