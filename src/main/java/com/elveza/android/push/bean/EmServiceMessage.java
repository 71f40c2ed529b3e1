/*
 * Reads a service notice from "title==msg" and uses a non-empty title as the notification title in
 * place of the app's label.
 */
package com.elveza.android.push.bean;

import com.elveza.android.push.interfaces.IPushMessage;

/**
 * A pushed service notice: "title==msg", shown in the message centre.
 */
public class EmServiceMessage extends EmPushMessage {

    private String title;

    @Override
    public IPushMessage parse(String content) {
        // Fields past the second are ignored: "A==b==c" gives title "A" and msg "b"; an empty or
        // missing msg makes isOk false.
        String[] fields = content.split(divide(), -1);
        isOk = fields.length >= 2 && !fields[1].isEmpty();
        title = fields[0];
        msg = fields.length >= 2 ? fields[1] : "";
        return this;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getPushTitle(android.content.Context context) {
        return title == null || title.isEmpty() ? super.getPushTitle(context) : title;
    }
}
