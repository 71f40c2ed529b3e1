/*
 * Parses an answer listing posts into a BaseDTO of hot post rows. RespBase supplies the parsed
 * object, code and hint. Each entry of re is read into a TopPostTitleData, and the bar name comes
 * from the post's nested post_guba object.
 */
package com.elveza.android.gubainfo.network.resp;

import com.elveza.android.gubainfo.network.bean.BaseDTO;
import com.elveza.android.gubainfo.network.bean.TopPostTitleData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Reads a list of posts (rc, me, re) into the discover page's hot post rows. */
public class RespTopPostTitleData {

    public static BaseDTO getRespData(String json) {
        JSONObject object = RespBase.parse(json);
        if (object == null) {
            return null;
        }
        BaseDTO dto = RespBase.dto(object);
        dto.topPostTitleDataList = new ArrayList<>();
        JSONArray re = object.optJSONArray("re");
        for (int i = 0; re != null && i < re.length(); i++) {
            JSONObject post = re.optJSONObject(i);
            TopPostTitleData row = new TopPostTitleData();
            row.postId = post.optString("post_id");
            String title = post.optString("post_title");
            // An untitled post shows its content instead. A post with an empty or missing
            // post_title but post_content "abc" gets "abc" as its title.
            row.postTitle = title.isEmpty() ? post.optString("post_content") : title;
            JSONObject guba = post.optJSONObject("post_guba");
            // A post without a post_guba object gets an empty bar name rather than null.
            row.stockBarName = guba == null ? "" : guba.optString("stockbar_name");
            // A missing click count becomes "0", while the other fields fall back to "".
            row.postClickCount = post.optString("post_click_count", "0");
            dto.topPostTitleDataList.add(row);
        }
        return dto;
    }
}
