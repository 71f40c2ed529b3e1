/*
 * Holds the watch-list sync addresses as four static String ConfigurableItem fields, each with its
 * own default.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 自选股同步（漫游）的接口地址。
 */
@ConfigDomain("自选配置")
public class SelfChosenConfig {

    /**
     * The two numbered config addresses are separate items with different default hosts.
     */
    public static ConfigurableItem<String> myFavorConfig1 = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "自选股配置地址1";
            defaultConfig = "https://myfavor1.quotes.example/";
        }
    };

    public static ConfigurableItem<String> myFavorConfig2 = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "自选股配置地址2";
            defaultConfig = "https://myfavor2.quotes.example/";
        }
    };

    /**
     * The default matches myFavorConfig1, but this is a separate item. Changing either one does
     * not change the other.
     */
    public static ConfigurableItem<String> roamPrefix = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "自选股漫游地址";
            defaultConfig = "https://myfavor1.quotes.example/";
        }
    };

    /**
     * This item has its own default host; like the other defaults, it ends in a slash.
     */
    public static ConfigurableItem<String> highfreQuency = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "高频自选地址";
            defaultConfig = "https://highfrequency.quotes.example/";
        }
    };
}
