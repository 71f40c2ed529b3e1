/*
 * Declares the search page configuration items: a hot-stock display switch, the hot-stock service
 * address, its data expiry, and a test page entry switch tied to whether the build is debuggable.
 */
package com.elveza.config;

import com.elveza.android.util.DeviceInfo;
import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

@ConfigDomain("搜索页配置")
public class SearchConfig {

    public static ConfigurableItem<Boolean> isHotStockOn = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "是否显示热门股票";
            defaultConfig = true;
            testConfig = false;
        }
    };

    public static ConfigurableItem<String> sHotStockUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "热门股票地址";
            defaultConfig = "https://emdcmiddleware.quotes.example";
            testConfig = "http://203.0.113.12:8008";
        }
    };

    public static ConfigurableItem<String> sHotStockExpireTime = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "热门股票数据过期时间(秒)";
            // The expiry is held as text rather than a number, so it must be parsed before use;
            // 1800 seconds is 30 minutes.
            defaultConfig = "1800";
        }
    };

    public static ConfigurableItem<Boolean> enableTestPage = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "是否打开测试页入口";
            // Read when define() runs: a debuggable build gets a default of true and a test value
            // of false, and a release build gets the reverse.
            boolean debuggable = DeviceInfo.isDebuggable();
            defaultConfig = debuggable;
            testConfig = !debuggable;
        }
    };
}
