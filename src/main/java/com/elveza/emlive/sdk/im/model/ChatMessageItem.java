package com.elveza.emlive.sdk.im.model;

/**
 * A line of the room's chat: a channel notice ("channel"), a system message ("system"), a user's
 * text ("text"), a gift or like ("gift", "like") or a red packet ("redpacket", with its id).
 */
public class ChatMessageItem implements java.io.Serializable {
    private String type;
    private String content;
    private String userId;
    private String nickname;
    private int level;
    private long redPacketId;

    public static ChatMessageItem createChannelMessage(String content) {
        ChatMessageItem item = new ChatMessageItem();
        item.type = "channel";
        item.content = content;
        return item;
    }

    public static ChatMessageItem createSystemMessage(String content) {
        ChatMessageItem item = new ChatMessageItem();
        item.type = "system";
        item.content = content;
        return item;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public long getRedPacketId() {
        return redPacketId;
    }

    public void setRedPacketId(long redPacketId) {
        this.redPacketId = redPacketId;
    }
}
