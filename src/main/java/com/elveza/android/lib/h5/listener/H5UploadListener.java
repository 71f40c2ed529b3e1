package com.elveza.android.lib.h5.listener;

/** What the app does when a page asks to upload a file to an address. */
public interface H5UploadListener {

    void upload(String uploadUrl, String filePath, boolean isSync);
}
