package com.elveza.android.message.messagecenetr.contents.manager;

import com.elveza.android.message.messagecenetr.contents.cons.MessageConst;

import java.util.EnumMap;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * The trade message centre of a market: its unread count, posted on the event bus (as this
 * manager) whenever it is refreshed or changed, so that the badges follow.
 */
public class MessageCenterManager {

    private static final Map<MessageConst.MessageMarketType, MessageCenterManager> MANAGERS =
            new EnumMap<MessageConst.MessageMarketType, MessageCenterManager>(MessageConst.MessageMarketType.class);

    private final MessageConst.MessageMarketType type;
    private int unreadCount;

    private MessageCenterManager(MessageConst.MessageMarketType type) {
        this.type = type;
    }

    public static synchronized MessageCenterManager getInstance(MessageConst.MessageMarketType type) {
        MessageCenterManager manager = MANAGERS.get(type);
        if (manager == null) {
            manager = new MessageCenterManager(type);
            MANAGERS.put(type, manager);
        }
        return manager;
    }

    public static MessageCenterManager get(MessageConst.MessageMarketType type) {
        return getInstance(type);
    }

    public MessageConst.MessageMarketType getType() {
        return type;
    }

    public synchronized int getUnreadCount() {
        return unreadCount;
    }

    public synchronized void setUnreadCount(int unreadCount) {
        this.unreadCount = Math.max(0, unreadCount);
        EventBus.getDefault().post(this);
    }

    /** Tells the badges the count again. */
    public void refresh() {
        EventBus.getDefault().post(this);
    }

    public void refreshCount() {
        refresh();
    }

    public void clear() {
        setUnreadCount(0);
    }
}
