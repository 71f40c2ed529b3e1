package com.elveza.emlive.sdk.channel.model;

import java.io.Serializable;
import java.util.List;

/**
 * The anchor of a channel: who, their level and badge, and the gifts their room takes.
 */
public class Anchor implements Serializable {
    private String id;
    private String nickname;
    private String avatarUrl;
    private int identify;
    private int level;
    private List<Integer> giftIdList;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getIdentify() {
        return identify;
    }

    public int getLevel() {
        return level;
    }

    public List<Integer> getGiftIdList() {
        return giftIdList;
    }
}
