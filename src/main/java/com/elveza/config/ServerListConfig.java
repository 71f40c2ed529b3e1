package com.elveza.config;

import com.elveza.android.data.IniData;
import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 行情服务器列表配置: the quote servers (the {@code [server]} section, one
 * {@code name=KIND,host,port[,fee]} a line, read by ServerConfigParser), the address the list is
 * fetched from, and the grey-release switch of the list.
 */
@ConfigDomain("行情服务器列表配置")
public class ServerListConfig {

    public static ConfigurableItem<IniData> serverListIniData = new ConfigurableItem<IniData>() {
        @Override
        protected void define() {
            name = "行情服务器列表";
            defaultConfig = IniData.fromString("[server]\n"
                    + "lvs2=LINUX,hq.quotes.example,1860\n"
                    + "lvs9=LINUX_SUPER_L2,l2hq.quotes.example,1860,fee\n"
                    + "lvs1=WINDOWS,hkhq.quotes.example,1860\n"
                    + "lvs4=HISTORY,hishq.quotes.example,1860\n");
        }
    };

    public static ConfigurableItem<String> serverListUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "行情服务器列表地址";
            defaultConfig = "https://serverlist.quotes.example/android/serverlist.ini";
        }
    };

    public static ConfigurableItem<Boolean> isGraySwitcher = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "服务器列表灰度开关";
            defaultConfig = false;
        }
    };

    public static ConfigurableItem<Long> grayServerVersionTimeStamp = new ConfigurableItem<Long>() {
        @Override
        protected void define() {
            name = "灰度服务器列表版本";
            defaultConfig = 0L;
        }
    };

    /** The address the server list is fetched from. */
    public static String getRealServerListURL() {
        return serverListUrl.get();
    }
}
