/*
 * Stand-in for the social SDK's signed-in user (not served): the openid (h()) and the tokens
 * (f()), kept as JSON by the SDK stand-in.
 */
package com.elbbbird.android.socialsdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class b_2 {

    /** The sign-in's tokens: access (a()), refresh (b()) and the user's union id (c()). */
    public static class Token {
        private final String access;
        private final String refresh;
        private final String union;

        public Token(String access, String refresh, String union) {
            this.access = access;
            this.refresh = refresh;
            this.union = union;
        }

        public String a() {
            return access;
        }

        public String b() {
            return refresh;
        }

        public String c() {
            return union;
        }
    }

    private final String openid;
    private final Token token;

    public b_2(String openid, Token token) {
        this.openid = openid;
        this.token = token;
    }

    public String h() {
        return openid;
    }

    public Token f() {
        return token;
    }

    public String toJson() {
        try {
            return new JSONObject().put("openid", openid).put("access", token.a()).put("refresh", token.b())
                    .put("union", token.c()).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public static b_2 fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            return new b_2(o.optString("openid"), new Token(o.optString("access"), o.optString("refresh"), o.optString("union")));
        } catch (JSONException e) {
            return null;
        }
    }
}
