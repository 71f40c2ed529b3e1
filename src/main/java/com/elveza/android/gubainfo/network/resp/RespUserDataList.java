/*
 * Parses an answer listing forum users into a BaseDTO of user rows. RespBase parses the text and
 * takes rc and me. Each entry of re becomes a GubaUserDataList. The avatar URL is derived from the
 * user id instead of read from the answer.
 */
package com.elveza.android.gubainfo.network.resp;

import com.elveza.android.gubainfo.network.bean.BaseDTO;
import com.elveza.android.gubainfo.network.bean.GubaUserDataList;
import com.elveza.android.util.AvatarLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** Reads a list of forum users (rc, me, re) into the discover page's user rows. */
public class RespUserDataList {

    /** The rows, or null when the text is no such answer. */
    public static BaseDTO getRespData(String json) {
        JSONObject object = RespBase.parse(json);
        if (object == null) {
            return null;
        }
        BaseDTO dto = RespBase.dto(object);
        dto.gubaUserDataList = new ArrayList<>();
        // A missing re array leaves gubaUserDataList empty but non-null.
        JSONArray re = object.optJSONArray("re");
        for (int i = 0; re != null && i < re.length(); i++) {
            JSONObject user = re.optJSONObject(i);
            GubaUserDataList row = new GubaUserDataList();
            row.uId = user.optString("user_id");
            row.uNickName = user.optString("user_nickname");
            row.uFirstEnName = user.optString("user_first_en_name");
            // A missing user_v becomes "0". The other text fields become "".
            row.uV = user.optString("user_v", "0");
            // AvatarLoader builds the picture URL from the id just read, so this line must stay
            // after uId is set.
            row.picUrl = AvatarLoader.getAvatarUrl(row.uId);
            row.soDescription = user.optString("user_introduce");
            // Both description fields carry the same user_introduce text.
            row.userDescription = row.soDescription;
            // A missing user_is_following reads as false.
            row.isFollow = user.optBoolean("user_is_following");
            dto.gubaUserDataList.add(row);
        }
        return dto;
    }
}
