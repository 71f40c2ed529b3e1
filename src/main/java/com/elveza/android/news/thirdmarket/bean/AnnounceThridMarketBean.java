/*
 * Turns the JSON answer of the third-board announcement columns into beans. parse reads the six
 * fields of each record, and getAllCount reads the total through NewsThirdMarketBean, since both
 * share the answer format.
 */
package com.elveza.android.news.thirdmarket.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 三板公告类栏目（股转发布、政策法规）的一条：与 NewsThirdMarketBean 同一应答格式
 * {"total":n,"records":[{...}]}，另有证券代码与名称。缺少的字段为空串。
 */
public class AnnounceThridMarketBean implements Serializable {

    /**
     * The fields start as empty strings, and optString gives an empty string for a key that is
     * absent.
     */
    private String datetime = "";
    private String id = "";
    private String infoCode = "";
    private String secuCode = "";
    private String secuName = "";
    private String title = "";

    /** The records of a response; an empty list for a null or malformed one. */
    public static ArrayList<AnnounceThridMarketBean> parse(String response) {
        ArrayList<AnnounceThridMarketBean> infos = new ArrayList<AnnounceThridMarketBean>();
        // Any exception ends parsing and is logged: a null or non-JSON answer, no "records" array,
        // or a record that isn't an object. Records read before the error stay in the list, so a
        // bad third record still returns the first two.
        try {
            JSONArray records = new JSONObject(response).getJSONArray("records");
            for (int i = 0; i < records.length(); i++) {
                JSONObject obj = records.getJSONObject(i);
                AnnounceThridMarketBean info = new AnnounceThridMarketBean();
                info.datetime = obj.optString("datetime");
                info.id = obj.optString("id");
                info.infoCode = obj.optString("infoCode");
                info.secuCode = obj.optString("secuCode");
                info.secuName = obj.optString("secuName");
                info.title = obj.optString("title");
                infos.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return infos;
    }

    public static int getAllCount(String response) {
        // Same answer shape, so NewsThirdMarketBean's count reader is reused.
        return NewsThirdMarketBean.getAllCount(response);
    }

    public String getDatetime() {
        return datetime;
    }

    public String getId() {
        return id;
    }

    public String getInfoCode() {
        return infoCode;
    }

    public String getSecuCode() {
        return secuCode;
    }

    public String getSecuName() {
        return secuName;
    }

    public String getTitle() {
        return title;
    }
}
