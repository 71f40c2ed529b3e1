/*
 * Wraps the per-market MessageCenterManager, so that clear() sets that market's unread count to
 * zero and posts the change on the event bus.
 */
package com.elveza.android.message.messagecenetr.contents.center;

import com.elveza.android.message.messagecenetr.contents.cons.MessageConst;
import com.elveza.android.message.messagecenetr.contents.manager.MessageCenterManager;

/**
 * The message centre of the HK accounts: cleared when their accounts log out.
 */
public class HkMessageCenter {

    private final MessageCenterManager manager;

    private HkMessageCenter(MessageConst.MessageMarketType type) {
        manager = MessageCenterManager.getInstance(type);
    }

    public static HkMessageCenter getInstance(MessageConst.MessageMarketType type) {
        // Each call makes a new wrapper, but wrappers of one type share one manager, because
        // getInstance keeps one manager per type.
        return new HkMessageCenter(type);
    }

    public void clear() {
        manager.clear();
    }
}
