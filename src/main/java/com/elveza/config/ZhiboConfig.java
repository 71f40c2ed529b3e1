/*
 * Declares the live module's settings: an HTTP API base, a chat server address in tcp form, and
 * two boolean switches. The live switch is on by default and the banner switch is off.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 直播接口地址与开关。
 */
@ConfigDomain("直播配置")
public class ZhiboConfig {

    public static ConfigurableItem<String> baseZhiboURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "直播接口地址";
            defaultConfig = "https://zhibo.quotes.example/";
        }
    };

    /** The live rooms' chat (IM) server: tcp://host:port. */
    public static ConfigurableItem<String> imServerURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "直播聊天室地址";
            defaultConfig = "tcp://im.zhibo.quotes.example:8000";
        }
    };

    /**
     * Defaults to true, so the live features are enabled unless this item is changed.
     */
    public static ConfigurableItem<Boolean> isZhiboOn = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "直播开关";
            defaultConfig = true;
        }
    };

    /**
     * Defaults to false, the opposite of isZhiboOn, so the banner stays hidden until this item is
     * turned on.
     */
    public static ConfigurableItem<Boolean> isShowBanner = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "直播banner开关";
            defaultConfig = false;
        }
    };
}
