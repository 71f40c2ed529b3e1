package com.elveza.android.gubainfo.network.bean;

import com.elveza.android.util.JsonUtil;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A forum user: the author of a post or reply, a row of the following and fans lists, and the
 * profile of a user's home page (with rc and me when it is the answer of the user info request).
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private int rc;
    private String me;
    private String user_id;
    private String user_nickname;
    private String user_name;
    private int user_v;
    private boolean user_is_majia;
    private int user_influ_level;
    private String user_age;
    private String user_introduce;
    private String user_first_en_name;
    private boolean user_is_following;
    private int following_count;
    private int fans_count;
    private int combination_count;
    private int post_count;

    /** The user of a user info answer, or null when it can't be read. */
    public static UserInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject user = json.optJSONObject("user");
        UserInfo info = JsonUtil.fromJson((user != null ? user : json).toString(), UserInfo.class);
        if (info != null) {
            info.rc = json.optInt("rc", info.rc);
            info.me = json.optString("me", info.me);
        }
        return info;
    }

    public int getRc() {
        return rc;
    }

    public String getMe() {
        return me;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return user_nickname;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_name() {
        return user_name;
    }

    public int getV() {
        return user_v;
    }

    public String getUser_v() {
        return String.valueOf(user_v);
    }

    public boolean getUserIsMajia() {
        return user_is_majia;
    }

    /** "true" for a stock bar's own account. */
    public String getUser_is_majia() {
        return String.valueOf(user_is_majia);
    }

    public int getUser_influ_level() {
        return user_influ_level;
    }

    /** The influence level as stars out of five: two levels make a star. */
    public String getUserLevelFormat() {
        return String.valueOf(user_influ_level / 2.0f);
    }

    public String getUser_age() {
        return user_age;
    }

    public String getUser_introduce() {
        return user_introduce;
    }

    public String getUser_first_en_name() {
        return user_first_en_name;
    }

    public boolean isFollow() {
        return user_is_following;
    }

    public void setFollow(boolean follow) {
        this.user_is_following = follow;
    }

    public int getFollowing_count() {
        return following_count;
    }

    public int getFans_count() {
        return fans_count;
    }

    public int getCombination_count() {
        return combination_count;
    }

    public int getPost_count() {
        return post_count;
    }
}
