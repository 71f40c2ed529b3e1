package com.elveza.android.gubainfo.network.bean;

import java.io.Serializable;

/** A user as the report search shows one: id and nickname. */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private String user_id;
    private String user_nickname;

    public String getUserId() {
        return user_id;
    }

    public String getUserNickName() {
        return user_nickname;
    }
}
