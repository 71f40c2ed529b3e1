package com.elveza.android.message.messagecenetr.contents.cons;

/**
 * The message centre's kinds.
 */
public class MessageConst {

    /** The market a message centre belongs to. */
    public enum MessageMarketType {
        A, HK, CREDIT
    }
}
