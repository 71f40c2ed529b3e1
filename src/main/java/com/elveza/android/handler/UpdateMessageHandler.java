/*
 * Copies a pushed update notice into an UpGradeVersionInfo and hands it to the shared ApkUpdater.
 * The updater first receives the info through prepareNotification and is then started.
 */
package com.elveza.android.handler;

import android.content.Context;

import com.elveza.android.push.bean.EmUpdateMessage;
import com.elveza.android.push.interfaces.PushMessageListener;
import com.elveza.android.update.ApkUpdater;
import com.elveza.home.bean.UpGradeVersionInfo;

/**
 * Opens a pushed update: the new version's package is downloaded and offered for install.
 */
public class UpdateMessageHandler implements PushMessageListener<EmUpdateMessage> {

    @Override
    public void onMessage(Context context, EmUpdateMessage message) {
        UpGradeVersionInfo info = new UpGradeVersionInfo();
        info.setVersionName(message.getVersionName());
        info.setVersionCode(message.getVersionCode());
        info.setUpGradeUrl(message.getUrl());
        info.setMd5(message.getMd5());
        // The long size is narrowed to int; a size above Integer.MAX_VALUE wraps in this cast.
        info.setSize((int) message.getSize());
        info.setDetails(message.getMsg());
        ApkUpdater updater = ApkUpdater.getInstance();
        // The order is kept: the version info is handed over before the update starts.
        updater.prepareNotification(info);
        updater.startUpdate();
    }
}
