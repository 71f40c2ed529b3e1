/*
 * Holds three web-page addresses for the portfolio contest as public static ConfigurableItem
 * fields under one ConfigDomain label. Each item is an anonymous subclass whose define() sets a
 * display name and a default string, so no instance of the class is ever needed.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 组合大赛的H5页面地址。
 */
@ConfigDomain("组合大赛配置")
public class ContestPfConfig {

    public static ConfigurableItem<String> contestHistoryProfitH5Url = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "大赛历史收益页";
            defaultConfig = "https://contest.quotes.example/history";
        }
    };

    public static ConfigurableItem<String> userContestH5Url = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "用户参赛页";
            defaultConfig = "https://contest.quotes.example/user";
        }
    };

    public static ConfigurableItem<String> contestIntroductionH5Url = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "大赛介绍页";
            defaultConfig = "https://contest.quotes.example/intro";
        }
    };
}
