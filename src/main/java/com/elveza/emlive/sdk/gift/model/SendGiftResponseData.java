package com.elveza.emlive.sdk.gift.model;

/**
 * After a gift: the diamonds the sender has left and the channel's total of diamonds received.
 */
public class SendGiftResponseData {
    private long myDiamondNum;
    private long imVirtualNum;

    public long getMyDiamondNum() {
        return myDiamondNum;
    }

    public long getImVirtualNum() {
        return imVirtualNum;
    }
}
