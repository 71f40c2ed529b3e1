package com.elveza.android.im.bean;

/**
 * A message of the room chat: its text, and the red packet that it brings (0: none).
 */
public class UserMessage {
    private String content;
    private long redPacketId;

    public String getContent() {
        return content;
    }

    public long getRedPacketId() {
        return redPacketId;
    }
}
