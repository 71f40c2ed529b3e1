/*
 * Parses an answer listing stock bars into a BaseDTO. RespBase parses the text and fills code and
 * hint from rc and me. Each entry of re then becomes one GubaListData row, in the array's order.
 */
package com.elveza.android.gubainfo.network.resp;

import com.elveza.android.gubainfo.network.bean.BaseDTO;
import com.elveza.android.gubainfo.network.bean.GubaListData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Reads a list of stock bars (rc, me, re) into the discover page's bar rows. */
public class RespGubaListData {

    /**
     * Returns null only when the text is null or not a JSON object. When re is absent, the result
     * still carries an empty gubaListDataList.
     */
    public static BaseDTO getRespData(String json) {
        JSONObject object = RespBase.parse(json);
        if (object == null) {
            return null;
        }
        BaseDTO dto = RespBase.dto(object);
        dto.gubaListDataList = new ArrayList<>();
        JSONArray re = object.optJSONArray("re");
        for (int i = 0; re != null && i < re.length(); i++) {
            JSONObject bar = re.optJSONObject(i);
            GubaListData row = new GubaListData();
            row.stockCode = bar.optString("stockbar_code");
            row.stockName = bar.optString("stockbar_name");
            row.stockType = bar.optString("stockbar_type");
            row.stockMarket = bar.optString("stockbar_market");
            row.stockbarQuote = bar.optString("stockbar_quote");
            row.stockbarExchange = bar.optString("stockbar_exchange");
            // A missing click count becomes "0" so it can be shown as a number. The other missing
            // keys become "".
            row.postClickCount = bar.optString("post_click_count", "0");
            row.soDescription = bar.optString("stockbar_description");
            dto.gubaListDataList.add(row);
        }
        return dto;
    }
}
