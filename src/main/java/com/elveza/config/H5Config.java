/*
 * Holds the web container switches and the tab screen page list as static ConfigurableItem fields.
 * Each item's define() sets only a display name and a default.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 网页容器的开关。
 */
@ConfigDomain("H5配置")
public class H5Config {

    public static ConfigurableItem<Boolean> isWebViewDebugEnable = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "WebView调试开关";
            defaultConfig = false;
        }
    };

    public static ConfigurableItem<Boolean> isOpenLogFile = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "H5日志文件开关";
            defaultConfig = false;
        }
    };

    /**
     * This setting is an Integer, not a Boolean like the two switches above; it defaults to 0.
     */
    public static ConfigurableItem<Integer> enableAllowFileAccess = new ConfigurableItem<Integer>() {
        @Override
        protected void define() {
            name = "H5允许本地文件访问";
            defaultConfig = 0;
        }
    };

    /** The pages of the web tab screen (dfcft://tabH5): a JSON list of {"title", "url"}. */
    public static ConfigurableItem<String> tabPages = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "H5标签页";
            // The default joins two string literals, one page entry each, with the comma at the
            // end of the first. A replacement value must also be one complete JSON array.
            defaultConfig = "[{\"title\":\"精选\",\"url\":\"https://h5.quotes.example/tab/featured\"},"
                    + "{\"title\":\"活动\",\"url\":\"https://h5.quotes.example/tab/activity\"}]";
        }
    };
}
