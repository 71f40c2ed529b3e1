/*
 * Declares three string items for thematic investment: an API base and two H5 page addresses, all
 * on one default host. Each item's define() supplies its display name and default.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 主题投资接口与页面地址。
 */
@ConfigDomain("主题投资配置")
public class ThematicInvestmentConfig {

    /**
     * Only this default ends with a slash; the two page defaults below have none, so paths joined
     * onto each must allow for that.
     */
    public static ConfigurableItem<String> baseUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "主题投资接口地址";
            defaultConfig = "https://theme.quotes.example/api/";
        }
    };

    public static ConfigurableItem<String> detailH5Url = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "主题投资详情页";
            defaultConfig = "https://theme.quotes.example/detail";
        }
    };

    public static ConfigurableItem<String> hotDiscussH5Url = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "主题投资热议页";
            defaultConfig = "https://theme.quotes.example/hot";
        }
    };
}
