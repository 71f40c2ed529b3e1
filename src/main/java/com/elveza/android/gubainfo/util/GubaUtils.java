package com.elveza.android.gubainfo.util;

import android.widget.TextView;

import com.elveza.android.gubalib.R;
import com.elveza.android.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** Small helpers of the forum's screens. */
public class GubaUtils {

    /** Shows the like button liked (red) or not (grey). */
    public static void setLikeView(boolean liked, TextView view) {
        view.setSelected(liked);
        view.setTextColor(view.getResources().getColor(liked ? R.color.guba_like_on : R.color.guba_like_off));
    }

    /** A user's V level from its text; 0 (no V) for text that is no number. */
    public static int getVLevel(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * The title of a post shared to WeChat moments: "name在X吧发表：title", or the text when the
     * post has no title, or "name转发：..." for a forwarded post.
     */
    public static String getShareTitle_WX_PYQ(String userName, String stockBarName, String content, String title,
                                              String sourcePostId) {
        String what = StringUtils.isEmpty(title) ? content : title;
        if (what == null) {
            what = "";
        }
        boolean forwarded = !StringUtils.isEmpty(sourcePostId) && !"0".equals(sourcePostId);
        if (forwarded || StringUtils.isEmpty(stockBarName)) {
            return userName + (forwarded ? "转发：" : "发表：") + what;
        }
        return userName + "在" + stockBarName + "吧发表：" + what;
    }

    /** A URL-encoded (UTF-8) parameter as text; text that can't be decoded is kept. */
    public static String decodeUrl(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /** Whether something saved at saveTime (ms) is older than maxAge (ms) now. */
    public static boolean isSaveTooLong(long saveTime, long maxAge) {
        return System.currentTimeMillis() - saveTime > maxAge;
    }
}
