package com.elveza.android.news.article;

import com.elveza.android.news.navigation.NewsListUtil;
import com.elveza.service.news.bean.NewsContentResp;

/**
 * The article page for a news type and its content: a research report (of a stock, or else of an
 * industry) or a news article. Null when the content has no article of that kind.
 */
public class ArticleFactory {

    public static ArticleBase create(String newsType, NewsContentResp content) {
        if (content == null) {
            return null;
        }
        if (NewsListUtil.isReport(newsType)) {
            if (content.getReportAStock() != null) {
                return new ReportAStockPage().bind(content);
            }
            return new ReportIndustryPage().bind(content);
        }
        return new NewsArticlePage().bind(content);
    }
}
