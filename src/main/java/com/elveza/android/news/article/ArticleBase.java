package com.elveza.android.news.article;

import android.support.annotation.NonNull;

import com.elveza.service.news.bean.NewsContentResp;

/**
 * An article page of the news detail: {@link #bind} takes the article from the content answer
 * (null when the answer has none of its kind), {@link #buildHtml()} makes the page shown; the
 * fields tell the detail screen how to share, comment on and collect it.
 */
public abstract class ArticleBase {

    /** The article's id, as the comments and the collecting know it. */
    public String articleId;
    /** "1" a news article, "2" a research report. */
    public String articleType;
    public boolean commentEnabled;
    public int commentCount;
    public int shareCount;
    public String shareUrl;
    public String shareTitle;
    public String shareSummary;
    /** The third market's article pages: the source ("1" its news), info code and origin. */
    public String sourceType;
    public String infoCode;
    public boolean fromThirdMarket;

    public abstract ArticleBase bind(@NonNull NewsContentResp data);

    public abstract String buildHtml();
}
