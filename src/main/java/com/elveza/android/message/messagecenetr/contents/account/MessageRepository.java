package com.elveza.android.message.messagecenetr.contents.account;

import com.elveza.android.util.DeviceInfo;
import com.elveza.service.trade.bean.Message;

import java.util.List;

/**
 * The trade message center of one kind of trade account: the messages kept from the last answer
 * come back at once, and the server's answers arrive on the event bus.
 */
public abstract class MessageRepository {

    /** The message center's list (one entry for each kind); the kept one, null when none. */
    public abstract List<Message> getCenterMessages();

    /** The messages of one kind; the kept ones, null when none. */
    public abstract List<Message> getDetailMessages(String fundCode, String readticket, String mno, int type, int count);

    public abstract void deleteMessage(String ucid);

    public abstract void updateMessageStatus(int citem, int citemstatus, String ucid);

    public abstract void markAllRead();

    /** Tells the server which kind of message the user opened. */
    public abstract void sendSkipType(String ucid, int type);

    public abstract void queryPushStatus(String ucid, int type);

    /** Tells the server this device, for the push of the account's messages. */
    public abstract void reportDevice();

    public abstract void requestMessageInfo(String s);

    /** Which app the device's messages are for: the app's package. */
    protected String getAppType() {
        return DeviceInfo.getAppPackageName();
    }
}
