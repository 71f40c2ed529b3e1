package com.elveza.android.gubainfo.network.util;

import com.elveza.android.gubainfo.network.bean.Guba;
import com.elveza.android.gubainfo.network.bean.PostArticle;
import com.elveza.android.gubainfo.network.bean.UserInfo;
import com.elveza.android.util.NumberFormatUtil;

/** Texts made from a post for its list row, its share and its reply. */
public class PostArticleUtils {

    /** The author as shown; a stock bar's own account (majia) shows the bar's name. */
    public static String getPostUserNameFormat(PostArticle article) {
        UserInfo user = article.getPost_user();
        if (user == null) {
            return "";
        }
        Guba guba = article.getPost_guba();
        if (user.getUserIsMajia() && guba != null && guba.getStockbar_name() != null) {
            return guba.getStockbar_name();
        }
        return user.getUser_nickname() == null ? "" : user.getUser_nickname();
    }

    /** The name that a reply to the post addresses, or "" when the post has no author. */
    public static String getNameFormat(PostArticle article) {
        return getPostUserNameFormat(article);
    }

    /** The like count as the like button shows it: "赞" while nobody liked the post. */
    public static String getLikeCountFormat(PostArticle article) {
        String count = NumberFormatUtil.formatNumber(article.getPost_like_count());
        return "0".equals(count) ? "赞" : count;
    }

    /** The like count as a number, for the lists that show "0" too. */
    public static String getLikeCountFormatBlack(PostArticle article) {
        return NumberFormatUtil.formatNumber(article.getPost_like_count());
    }
}
