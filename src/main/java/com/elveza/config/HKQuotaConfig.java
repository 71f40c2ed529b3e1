/*
 * Holds the Hong Kong market settings as static ConfigurableItem fields: two feature switches and
 * two page addresses. Each define() sets a display name and a default.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

@ConfigDomain("港股行情配置")
public class HKQuotaConfig {

    /** 港股融资（行情首页"可融资标的"、港股交易的融资入口） */
    public static ConfigurableItem<Boolean> hkMarginTradeOn = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "港股融资开关";
            defaultConfig = true;
        }
    };

    /**
     * Like the margin switch, this defaults to true, so the feature is on unless the value is
     * overridden.
     */
    public static ConfigurableItem<Boolean> hkStockPickOn = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "港股选股开关";
            defaultConfig = true;
        }
    };

    /**
     * The two page addresses share one host in their defaults but are separate items that can
     * change independently.
     */
    public static ConfigurableItem<String> hkFinanceCalendarUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "港股财经日历地址";
            defaultConfig = "https://hkquote.quotes.example/calendar";
        }
    };

    public static ConfigurableItem<String> hkRepurchaseUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "港股回购地址";
            defaultConfig = "https://hkquote.quotes.example/repurchase";
        }
    };
}
