/*
 * Declares the CFH API addresses, two entry switches and an H5 base address as ConfigurableItems.
 * Four getters build H5 page addresses from that base. Each getter reads CFHH5Url on every call,
 * so a changed base applies to the next address built.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 财富号的接口、H5页面地址和开关。
 */
@ConfigDomain("财富号配置")
public class CFHConfig {

    /**
     * The three API addresses share one host and differ in the last path segment: main, guba and
     * stock.
     */
    public static ConfigurableItem<String> CFHMainPageUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "财富号首页接口";
            defaultConfig = "https://cfhapi.quotes.example/api/main";
        }
    };

    public static ConfigurableItem<String> gubaCFHUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "股吧财富号接口";
            defaultConfig = "https://cfhapi.quotes.example/api/guba";
        }
    };

    public static ConfigurableItem<String> stockPostCFHURL = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "个股财富号地址";
            defaultConfig = "https://cfhapi.quotes.example/api/stock";
        }
    };

    public static ConfigurableItem<Boolean> isStockPostCFHOn = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "个股页面财富号入口开关";
            defaultConfig = true;
        }
    };

    /**
     * isStockPostCFHOn defaults to on, and this switch defaults to off.
     */
    public static ConfigurableItem<Boolean> newsMyCFHSwitch = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "社区我的-申请财富号入口开关";
            defaultConfig = false;
        }
    };

    public static ConfigurableItem<String> CFHH5Url = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "财富号H5地址";
            defaultConfig = "https://cfhh5.quotes.example/";
        }
    };

    private static String h5(String page) {
        String base = CFHH5Url.get();
        // Same joining rule as in AnnounceConfig. The default base already ends in "/", so
        // "recommend" is added directly; a base without the slash gets one inserted.
        return base.endsWith("/") ? base + page : base + "/" + page;
    }

    public static String getCFHRecommendH5Url() {
        return h5("recommend");
    }

    public static String getCFHTakeH5Url() {
        return h5("take");
    }

    public static String getCFHMyCFHH5Url() {
        return h5("mycfh");
    }

    public static String getCFHCollectH5Url() {
        return h5("collect");
    }
}
