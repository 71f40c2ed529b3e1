package com.elveza.android.gubainfo.network.util;

import com.elveza.android.gubainfo.network.bean.ArticleContentPost;

/** Texts made from a post's page. */
public class ArticleContentPostUtils {

    /** The author as shown; a stock bar's own account shows the bar's name. */
    public static String getPostUserNameFormat(ArticleContentPost post) {
        return PostArticleUtils.getPostUserNameFormat(post);
    }
}
