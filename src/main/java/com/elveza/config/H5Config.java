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

    public static ConfigurableItem<Integer> enableAllowFileAccess = new ConfigurableItem<Integer>() {
        @Override
        protected void define() {
            name = "H5允许本地文件访问";
            defaultConfig = 0;
        }
    };
}
