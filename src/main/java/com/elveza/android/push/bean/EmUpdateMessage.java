/*
 * Parses an update notice into download URL, text, MD5, size and target version, and marks it
 * usable only when the target version code is above the installed one.
 */
package com.elveza.android.push.bean;

import com.elveza.android.push.interfaces.IPushMessage;
import com.elveza.android.push.util.PushUtils;
import com.elveza.android.util.DeviceInfo;

/**
 * 客户端更新的消息
 */
public class EmUpdateMessage extends EmPushMessage {

    private static final String EM_UPDATE_SERVICE = "com.elveza.android.update.UpDateApkService";

    private String url;
    private String md5;
    private int size;
    private String versionName;
    private int versionCode;

    public EmUpdateMessage() {
        super();
    }

    /**
     * Expects six '=='-separated fields in the order url, msg, md5, size, versionName,
     * versionCode; e.g. "u==hi==m==1024==n==42" gives isOk true with installed code 41 and false
     * with 42.
     */
    @Override
    public IPushMessage parse(String content) {
        try {
            String[] messages = content.split(divide());
            url = messages[0];
            msg = messages[1];
            md5 = messages[2];
            size = Integer.parseInt(messages[3]);
            versionName = messages[4];
            versionCode = Integer.parseInt(messages[5]);
            isOk = DeviceInfo.getVersionCode() < versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            isOk = false;
        }
        return this;
    }

    @Override
    public String divide() {
        return "==";
    }

    public String getUrl() {
        return PushUtils.formatUrl(url);
    }

    public String getMd5() {
        return md5;
    }

    public long getSize() {
        return size;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }
}
