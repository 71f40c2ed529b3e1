/*
 * Declares one configurable string setting, the new-third-board block quote endpoint, with
 * define() supplying its display name and fallback default URL.
 */
package com.elveza.config.url;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

@ConfigDomain(value = "三板行情板块地址")
public class BlockUrlConfig {

    /**
     * 三板行情板块地址
     */
    public static ConfigurableItem<String> blockUrl =
            new ConfigurableItem<String>() {

                @Override
                protected void define() {
                    this.name = "三板行情板块地址";
                    this.defaultConfig = "http://203.0.113.10:8085/API/EMReport/";
                }
            };

}
