/*
 * Base of the app's own pushed messages: a subclass's parse fills msg and isOk from the "=="-split
 * text, and this class supplies the separator, the shown text, the app's label as title and the
 * open-event log.
 */
package com.elveza.android.push.bean;

import android.content.Context;

import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.push.interfaces.IPushMessage;

/**
 * The app's own push messages: "=="-separated fields, the message text among them.
 */
public abstract class EmPushMessage implements IPushMessage {

    protected String msg = "";
    protected boolean isOk;

    @Override
    public String divide() {
        return "==";
    }

    @Override
    public boolean isOk() {
        return isOk;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String getShowDetail(boolean brief) {
        // Brief keeps only the first line, so "Up 5%\nDetails" gives "Up 5%"; one-line or null
        // text comes back as it is.
        if (brief && msg != null && msg.indexOf('\n') >= 0) {
            return msg.substring(0, msg.indexOf('\n'));
        }
        return msg;
    }

    @Override
    public String getPushTitle(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    @Override
    public void logEvent(Context context) {
        // The event carries the subclass's simple name, such as "push.open.AdMessage", so each
        // kind is counted apart.
        EMLogEvent.w(context, "push.open." + getClass().getSimpleName());
    }
}
