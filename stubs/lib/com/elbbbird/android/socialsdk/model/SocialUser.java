/*
 * Stand-in for the social SDK's signed-in user (not served): the openid and the tokens, kept as
 * JSON by the SDK stand-in.
 */
package com.elbbbird.android.socialsdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialUser {

    /** The sign-in's tokens: access, refresh and the user's union id. */
    public static class Token {
        private final String access;
        private final String refresh;
        private final String union;

        public Token(String access, String refresh, String union) {
            this.access = access;
            this.refresh = refresh;
            this.union = union;
        }

        public String getAccessToken() {
            return access;
        }

        public String getRefreshToken() {
            return refresh;
        }

        public String getUnionId() {
            return union;
        }
    }

    private final String openid;
    private final Token token;

    public SocialUser(String openid, Token token) {
        this.openid = openid;
        this.token = token;
    }

    public String getOpenId() {
        return openid;
    }

    public Token getToken() {
        return token;
    }

    public String toJson() {
        try {
            return new JSONObject().put("openid", openid).put("access", token.getAccessToken()).put("refresh", token.getRefreshToken())
                    .put("union", token.getUnionId()).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public static SocialUser fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            return new SocialUser(o.optString("openid"), new Token(o.optString("access"), o.optString("refresh"), o.optString("union")));
        } catch (JSONException e) {
            return null;
        }
    }
}
