/*
 * Holds the simulated portfolio settings as static ConfigurableItem fields: two endpoint addresses
 * and an Integer for the real-name verification mode.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 模拟组合的接口地址与实名认证方式。
 */
@ConfigDomain("组合配置")
public class PortfolioConfig {

    public static ConfigurableItem<String> baseUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "模拟组合接口地址";
            defaultConfig = "https://moniapi.quotes.example/";
        }
    };

    public static ConfigurableItem<String> combineUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "组合推荐接口";
            defaultConfig = "https://gubaapi.quotes.example/recommendation/";
        }
    };

    /**
     * This mode is an Integer with a default of 0; no other values are defined here.
     */
    public static ConfigurableItem<Integer> userRealNameVerify = new ConfigurableItem<Integer>() {
        @Override
        protected void define() {
            name = "组合实名认证方式";
            defaultConfig = 0;
        }
    };
}
