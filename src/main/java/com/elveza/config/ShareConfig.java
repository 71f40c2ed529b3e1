/*
 * Holds the share-link address prefixes for news and for school articles as two static
 * ConfigurableItem fields.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 分享链接的地址前缀。
 */
@ConfigDomain("分享配置")
public class ShareConfig {

    /**
     * Both default prefixes end in a slash and share a host but differ in path; each is its own
     * item.
     */
    public static ConfigurableItem<String> news2WechatUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "资讯分享到微信的地址前缀";
            defaultConfig = "https://share.quotes.example/news/";
        }
    };

    public static ConfigurableItem<String> gmxxShareUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "理财学校文章分享地址前缀";
            defaultConfig = "https://share.quotes.example/school/";
        }
    };
}
