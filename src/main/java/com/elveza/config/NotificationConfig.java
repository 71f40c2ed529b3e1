/*
 * Holds the big-picture notification style switch as one static Boolean ConfigurableItem that
 * defaults to false.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 通知样式开关。
 */
@ConfigDomain("通知配置")
public class NotificationConfig {

    public static ConfigurableItem<Boolean> useBigStyleNotiConfig = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "通知使用大图样式";
            defaultConfig = false;
        }
    };
}
