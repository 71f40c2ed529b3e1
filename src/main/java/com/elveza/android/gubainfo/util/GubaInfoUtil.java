package com.elveza.android.gubainfo.util;

/** The label that a list row puts in front of a post's title. */
public class GubaInfoUtil {

    /**
     * "置顶" for a pinned post, else by type: 11 (headline) "要闻", 13 (video) "视频"; a digest post
     * of another type "精华"; "" when none applies.
     */
    public static String getArticleType(int articleType, int isTop, int isDigest) {
        if (isTop == 1) {
            return "置顶";
        }
        if (articleType == 11) {
            return "要闻";
        }
        if (articleType == 13) {
            return "视频";
        }
        return isDigest == 1 ? "精华" : "";
    }
}
