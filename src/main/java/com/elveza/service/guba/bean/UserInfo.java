package com.elveza.service.guba.bean;

/** A forum user as the user lists show one: id, nickname, introduction and whether followed. */
public class UserInfo {

    private String userId;
    private String userNickName;
    private String userIntroduce;
    private boolean userIsFollowing;

    public String getUserId() {
        return userId;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public String getUserIntroduce() {
        return userIntroduce;
    }

    public boolean isUserIsFollowing() {
        return userIsFollowing;
    }

    public void setUserIsFollowing(boolean userIsFollowing) {
        this.userIsFollowing = userIsFollowing;
    }
}
