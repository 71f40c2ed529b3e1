/*
 * Declares four string config items, each the address of a JSON data table read by the quote
 * pages. Every item is an anonymous ConfigurableItem subclass whose define() fills in a display
 * name and a default address, and the class-level ConfigDomain annotation gives them their group
 * title.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 行情页用到的数据表地址：港股经纪商名称、权证发行商、正股关联债券、港股融资融券标的。
 */
@ConfigDomain("行情数据配置")
public class StockDataConfig {

    /**
     * Public and static, so every caller reads this same item instance rather than a copy of its
     * own.
     */
    public static ConfigurableItem<String> hkBrokerNameUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "港股经纪商名称地址";
            defaultConfig = "https://hqdata.quotes.example/hk/brokers.json";
        }
    };

    public static ConfigurableItem<String> warrantIssuerUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "权证发行商地址";
            defaultConfig = "https://hqdata.quotes.example/hk/warrantissuers.json";
        }
    };

    public static ConfigurableItem<String> relatedBondUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "正股关联债券地址";
            defaultConfig = "https://hqdata.quotes.example/relatedbonds.json";
        }
    };

    public static ConfigurableItem<String> hkMarginTargetUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "港股融资融券标的地址";
            defaultConfig = "https://hqdata.quotes.example/hk/margintargets.json";
        }
    };
}
