/*
 * Holds three report-entry switches as static ConfigurableItem fields, each defaulting to false.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 举报入口的开关。
 */
@ConfigDomain("举报配置")
public class JuBaoConfig {

    public static ConfigurableItem<Boolean> isNewPage = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "举报新页面开关";
            defaultConfig = false;
        }
    };

    /**
     * This and the next switch each cover one kind of report and are read as separate items.
     */
    public static ConfigurableItem<Boolean> isShowQueryPage = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "财富号查询举报开关";
            defaultConfig = false;
        }
    };

    public static ConfigurableItem<Boolean> isShowCFHJuBao = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "财富号用户举报开关";
            defaultConfig = false;
        }
    };
}
