package com.elveza.home.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * Switches of the login and trade entries.
 */
@ConfigDomain("登录配置")
public class LoginConfig {

    private static final LoginConfig INSTANCE = new LoginConfig();

    public static ConfigurableItem<Boolean> isTradeOn = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "交易入口开关";
            defaultConfig = true;
        }
    };

    public static LoginConfig getInstance() {
        return INSTANCE;
    }

    /** Whether the buy and sell buttons lead into trading, rather than to the trade notice. */
    public boolean isTradeEnabled() {
        return Boolean.TRUE.equals(isTradeOn.get());
    }
}
