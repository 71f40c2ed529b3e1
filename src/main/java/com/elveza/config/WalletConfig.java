/*
 * Holds one string config item, the wallet configuration address, whose name and default are set
 * through the usual define() override.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 钱包配置地址。
 */
@ConfigDomain("钱包配置")
public class WalletConfig {

    public static ConfigurableItem<String> walletConfigUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "钱包配置地址";
            defaultConfig = "https://wallet.quotes.example/config";
        }
    };
}
