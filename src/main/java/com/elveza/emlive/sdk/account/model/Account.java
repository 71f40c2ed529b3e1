package com.elveza.emlive.sdk.account.model;

import java.io.Serializable;

/**
 * A live account as the live server signs it in: the user, the IM credentials of the room chat
 * and the diamonds the user holds.
 */
public class Account implements Serializable {
    private String uid;
    private String displayName;
    private int gender;
    private String apiContext;
    private String registerTime;
    private boolean needInit;
    private String imUserId;
    private String imUserSign;
    private String avatarUrl;
    private int level;
    private long coin;

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getGender() {
        return gender;
    }

    public String getApiContext() {
        return apiContext;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public boolean isNeedInit() {
        return needInit;
    }

    public String getImUserId() {
        return imUserId;
    }

    public String getImUserSign() {
        return imUserSign;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getLevel() {
        return level;
    }

    public long getCoin() {
        return coin;
    }
}
