/*
 * Declares two boolean test switches for the quote permission requests, both off by default. Each
 * is an anonymous ConfigurableItem whose define() sets its name and default.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 行情权限请求的测试开关。
 */
@ConfigDomain("测试配置")
public class TestConfig {

    /**
     * The name is kept as it stands; the default of false leaves the behaviour it gates off until
     * the item is changed.
     */
    public static ConfigurableItem<Boolean> addMCC_MNC_To5065 = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "5065请求附加MCC_MNC";
            defaultConfig = false;
        }
    };

    public static ConfigurableItem<Boolean> forceSend5084ForFreeServer = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "免费服务器强制发送5084";
            defaultConfig = false;
        }
    };
}
