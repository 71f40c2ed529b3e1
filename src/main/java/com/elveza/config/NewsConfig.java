/*
 * Declares the news-module configuration items: the news API base, the article content address and
 * its backup, related-news and watchlist-news hosts, column sync, and third-market news and
 * investment addresses. The values come in mixed forms, some with a scheme and some as host and
 * path only, and the form varies item by item. Several items set only a default value.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * <p>
 * 包含新闻部分的通用配置。
 * </p>
 */
@ConfigDomain("资讯-新闻资讯配置")
public class NewsConfig {

    public static ConfigurableItem<String> baseNewsURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "新闻资讯基地址";
            defaultConfig = "newsapi.quotes.example/kuaixun/v2";
        }
    };

    public static ConfigurableItem<String> newsContentURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "资讯正文URL";
            // The content address and its backup below default to the same value.
            defaultConfig = "newsapi.quotes.example/kuaixun/v2/api/content";
        }
    };

    public static ConfigurableItem<String> newsContentBackupURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "资讯备份的URL";
            defaultConfig = "newsapi.quotes.example/kuaixun/v2/api/content";
        }
    };

    /**
     * A plain, non-final public static String rather than a ConfigurableItem, so it has no test
     * value and can be reassigned from anywhere.
     */
    public static String URL_NEWS_SHARE_IMAGE = "http://newsapi.quotes.example/weixin-share.png";

    public static ConfigurableItem<String> newsDetailSimilar = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "资讯正文相关新闻";
            defaultConfig = "https://emdcnewsapp.quotes.example";
            // The default has an https scheme but the test value is a bare IP address and port;
            // newsTabSelfURL below uses the same pair.
            testConfig = "203.0.113.10:8029";
        }
    };

    public static ConfigurableItem<String> newsTabSelfURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "资讯自选列表的URL";
            defaultConfig = "https://emdcnewsapp.quotes.example";
            testConfig = "203.0.113.10:8029";
        }
    };

    public static ConfigurableItem<String> myNewsMessageURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "自选股与组合消息";
            defaultConfig = "https://mynews.quotes.example/api/messages";
        }
    };

    public static ConfigurableItem<String> newsColumnURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "资讯栏目同步";
            defaultConfig = "mscstorage.quotes.example/Api";
            // Both the default and the test value are host and path only, with no scheme.
            testConfig = "203.0.113.13/Api";
        }
    };

    public static ConfigurableItem<String> sbNewsBaseUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "新三板资讯栏目URL";
            // Only a default is set, so this item has no separate test address.
            defaultConfig = "http://203.0.113.14:8080";
        }
    };

    public static ConfigurableItem<String> thirdmarketNewsURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "新三板定增资讯公告";
            defaultConfig = "mainbody.jg.quotes.example/nrsweb/service.action";
        }
    };

    public static ConfigurableItem<String> thirdmarketInvestmentURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "新三板投资必读";
            defaultConfig = "http://mainbody.jg.quotes.example/nrsweb/xsb.action";
        }
    };
}
