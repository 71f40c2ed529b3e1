/*
 * Holds one user's fields, all fixed by the constructor except the diamond balance (coin), which
 * setCoin can change later; UserSession keeps the signed-in instance in a static field.
 */
package com.elveza.emlive.sdk.user.model;

/**
 * A live user as the room shows it: name, level, diamonds and avatar.
 */
public class User {
    private String id;
    private String nickname;
    private int level;
    private long coin;
    private String avatarUrl;

    public User(String id, String nickname, int level, long coin, String avatarUrl) {
        this.id = id;
        this.nickname = nickname;
        this.level = level;
        this.coin = coin;
        this.avatarUrl = avatarUrl;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public int getLevel() {
        return level;
    }

    public long getCoin() {
        return coin;
    }

    /**
     * The only setter, so every holder of this instance, including UserSession, sees the new
     * balance; the value is stored as given.
     */
    public void setCoin(long coin) {
        this.coin = coin;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
