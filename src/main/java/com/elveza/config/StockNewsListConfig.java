/*
 * Declares five string config items for the stock news, notice and report interfaces. Each is an
 * anonymous ConfigurableItem whose define() sets a display name and a default address.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 个股资讯、公告、研报的接口地址。
 */
@ConfigDomain("资讯-个股资讯配置")
public class StockNewsListConfig {

    public static ConfigurableItem<String> stockItemURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "个股资讯列表";
            defaultConfig = "https://stocknewsapi.quotes.example";
        }
    };

    /**
     * This item and the next two share one default host, so changing one default leaves the other
     * two pointing at the old host.
     */
    public static ConfigurableItem<String> stockItemNoticeEventReminderURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "个股提醒";
            defaultConfig = "https://stockinfoapi.quotes.example";
        }
    };

    public static ConfigurableItem<String> stockItemReportHeaderURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "研报摘要、问董秘";
            defaultConfig = "https://stockinfoapi.quotes.example";
        }
    };

    public static ConfigurableItem<String> stockItemReportHKHeaderURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "港股点评";
            defaultConfig = "https://stockinfoapi.quotes.example";
        }
    };

    /**
     * Unlike the three host-only defaults above, this default is a full endpoint path rather than
     * a bare host.
     */
    public static ConfigurableItem<String> stockItemImportantNoticeURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "个股大事提醒";
            defaultConfig = "https://stockinfoapi.quotes.example/api/Stock/ImportantEvents";
        }
    };
}
