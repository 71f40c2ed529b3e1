/*
 * Parses the discover page's banner answer into a BaseDTO. RespBase turns the text into a JSON
 * object and copies rc and me, then each entry of re becomes one BannerList row holding a picture
 * URL, a caption and a post id.
 */
package com.elveza.android.gubainfo.network.resp;

import com.elveza.android.gubainfo.network.bean.BannerList;
import com.elveza.android.gubainfo.network.bean.BaseDTO;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Reads the discover page's banner (rc, me, re: picture, caption, post). */
public class RespBannerList {

    /**
     * Text that is null or not a JSON object yields null. A missing re array yields an empty
     * bannerList, not a null one. Missing keys in an entry become "".
     */
    public static BaseDTO getRespData(String json) {
        JSONObject object = RespBase.parse(json);
        if (object == null) {
            return null;
        }
        BaseDTO dto = RespBase.dto(object);
        dto.bannerList = new ArrayList<>();
        JSONArray re = object.optJSONArray("re");
        for (int i = 0; re != null && i < re.length(); i++) {
            JSONObject slide = re.optJSONObject(i);
            BannerList row = new BannerList();
            row.bannerPicUrl = slide.optString("pic_url");
            row.bannerTitile = slide.optString("title");
            row.bannerPostId = slide.optString("post_id");
            dto.bannerList.add(row);
        }
        return dto;
    }
}
