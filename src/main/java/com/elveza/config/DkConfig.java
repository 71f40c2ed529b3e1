/*
 * Holds the entry switch, permission address and two refresh intervals for the dk feature as
 * static ConfigurableItem fields. Each define() sets only a display name and a default value.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 大咖（龙虎榜席位）权限地址与刷新间隔。
 */
@ConfigDomain("大咖配置")
public class DkConfig {

    public static ConfigurableItem<String> dkPermission = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "大咖权限地址";
            defaultConfig = "https://dk.quotes.example/permission";
        }
    };

    /**
     * This is an Integer rather than a Boolean; its default of 1 is the only value set here.
     */
    public static ConfigurableItem<Integer> dkBtnShow = new ConfigurableItem<Integer>() {
        @Override
        protected void define() {
            name = "大咖入口开关";
            defaultConfig = 1;
        }
    };

    /**
     * Per its display name, this interval is in seconds, so the default of 3600 is one hour.
     */
    public static ConfigurableItem<Integer> HasDkRefreshDelay = new ConfigurableItem<Integer>() {
        @Override
        protected void define() {
            name = "有大咖权限时刷新间隔（秒）";
            defaultConfig = 3600;
        }
    };

    /**
     * Per its display name, this is also in seconds: 180 is three minutes. It is a separate item,
     * so changing the interval above does not change it.
     */
    public static ConfigurableItem<Integer> NoDkRefreshDelay = new ConfigurableItem<Integer>() {
        @Override
        protected void define() {
            name = "无大咖权限时刷新间隔（秒）";
            defaultConfig = 180;
        }
    };
}
