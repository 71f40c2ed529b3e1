package com.elveza.android.push.bean;

import com.elveza.android.push.interfaces.IPushMessage;
import com.elveza.android.push.util.PushUtils;

/**
 * A pushed promotion: "msg==url", the page (web or app URL) that opens it.
 */
public class AdMessage extends EmPushMessage {

    private String url;

    @Override
    public IPushMessage parse(String content) {
        String[] fields = content.split(divide(), -1);
        isOk = fields.length >= 2 && !fields[1].trim().isEmpty();
        msg = fields[0];
        url = fields.length >= 2 ? fields[1].trim() : null;
        return this;
    }

    public String getUrl() {
        return PushUtils.formatUrl(url);
    }
}
