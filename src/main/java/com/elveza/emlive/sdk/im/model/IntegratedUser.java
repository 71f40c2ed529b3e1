package com.elveza.emlive.sdk.im.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A user as the room chat knows them on entering: manager or not, muted everywhere or in some
 * channels.
 */
public class IntegratedUser {
    private String id;
    private String nickname;
    private boolean manager;
    private boolean gaged;
    private List<GagChannel> gagChannel = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean isManager() {
        return manager;
    }

    public boolean isGaged() {
        return gaged;
    }

    public List<GagChannel> getGagChannel() {
        return gagChannel;
    }
}
