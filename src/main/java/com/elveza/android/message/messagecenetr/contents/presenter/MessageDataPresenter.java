/*
 * Asks the per-market MessageCenterManager to post itself on the event bus again, so that
 * subscribers reread the unread count even though it has not changed.
 */
package com.elveza.android.message.messagecenetr.contents.presenter;

import com.elveza.android.message.messagecenetr.contents.cons.MessageConst;
import com.elveza.android.message.messagecenetr.contents.manager.MessageCenterManager;

/**
 * The messages of a market's trade message centre, refreshed after a login.
 */
public class MessageDataPresenter {

    private final MessageCenterManager manager;

    private MessageDataPresenter(MessageConst.MessageMarketType type) {
        manager = MessageCenterManager.getInstance(type);
    }

    /**
     * Each call makes a new presenter, but presenters of one type share one manager.
     */
    public static MessageDataPresenter getInstance(MessageConst.MessageMarketType type) {
        return new MessageDataPresenter(type);
    }

    public void refresh() {
        manager.refresh();
    }
}
