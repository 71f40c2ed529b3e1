/*
 * Holds the addresses used by the "me" pages as static String ConfigurableItem fields: sign-in,
 * points and app recommendation.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 我的页面相关地址。
 */
@ConfigDomain("我的配置")
public class MeConfig {

    /**
     * This is an API endpoint, while the next two items are page addresses.
     */
    public static ConfigurableItem<String> signedServer = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "签到接口";
            defaultConfig = "https://sign.quotes.example/api/sign";
        }
    };

    public static ConfigurableItem<String> integralAddress = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "我的积分地址";
            defaultConfig = "https://jifen.quotes.example/index";
        }
    };

    /**
     * The default ends in a slash, unlike the two addresses above.
     */
    public static ConfigurableItem<String> appRecommendUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "应用推荐页面";
            defaultConfig = "https://emwap.quotes.example/apprecommend/";
        }
    };
}
