package com.elveza.android.logevent.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Who uses the app, as the usage events report it: passport id, how they signed in, the trade
 * account and the number of stocks they follow.
 */
public class EMLogeventUserInfo {

    public static final int LOGIN_VISITOR = 0;
    public static final int LOGIN_LOGIN_NORMAL = 1;
    public static final int LOGIN_LOGIN_QQ = 2;
    public static final int LOGIN_LOGIN_WEIBO = 3;
    public static final int LOGIN_LOGIN_WEIXIN = 4;

    public static final int TRADE_NORMAL = 0;
    public static final int TRADE_STOCK = 1;

    private String userid = "";
    private int logintype = LOGIN_VISITOR;
    private String tradeID = "";
    private int tradeType = TRADE_NORMAL;
    private int num;

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setLogintype(int logintype) {
        this.logintype = logintype;
    }

    public void setTradeID(String tradeID) {
        this.tradeID = tradeID;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("userid", userid).put("logintype", logintype).put("tradeid", tradeID)
                    .put("tradetype", tradeType).put("num", num);
        } catch (JSONException e) {
            // values are plain
        }
        return json;
    }
}
