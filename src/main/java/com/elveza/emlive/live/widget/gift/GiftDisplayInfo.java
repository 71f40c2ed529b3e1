package com.elveza.emlive.live.widget.gift;

/**
 * A gift as the room shows it: the gift, how many, and who sent it.
 */
public class GiftDisplayInfo {
    public int giftId;
    public String giftName;
    public String giftIconUrl;
    public int count;
    public int comboCount;
    public String senderId;
    public String senderName;
    public String senderAvatarUrl;
}
