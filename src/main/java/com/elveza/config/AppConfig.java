/*
 * Declares the app-wide remote configuration items: where to fetch the main config file and the
 * fallground config file, and an MD5 string item for each. Each address item is a main plus backup
 * pair. The main file name is built from two parts: a product code that getProductType picks from
 * the running package name, and the app version name. Static fields initialize in textual order,
 * so VERSION_NAME is read once at class load, before any item below is constructed.
 */
package com.elveza.config;

import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

import java.io.Serializable;

/**
 * 包含客户端的通用配置。
 */
@ConfigDomain("应用配置")
public class AppConfig {

    private static final String VERSION_NAME = DeviceInfo.getVersionName();

    private static final String PACK_DFCFT = "com.elveza.android.berlin";

    private static final String PACK_GUBA = "com.elveza.android.gubaproj";

    private static final String PACK_CJTT = "com.elveza.android.tokyo";

    private static final String PACK_DFCFW_HK = "com.elveza.android.hongkong";

    private static final String PACK_DFCFW_NY = "com.elveza.android.newyork";

    /**
     * Immutable, serializable pair of address strings for one file: main is the primary location
     * and backup the second one.
     */
    public static class Config implements Serializable {
        public final String main;
        public final String backup;

        public Config(String main, String backup) {
            this.main = main;
            this.backup = backup;
        }
    }

    /**
     * Maps the running app's package to the product code used in config file names.
     */
    private static String getProductType() {
        // This call sits outside the try, so AppContext must already hold a context whenever an
        // item's define() calls this method.
        String packageName = AppContext.getContext().getPackageName();
        // Starts at "cfw", which is also the result for any package not listed below, so an
        // unknown package resolves to the same file as PACK_DFCFT.
        String productType = "cfw";
        try {
            {
                if (packageName.equals(PACK_DFCFT)) {
                    productType = "cfw";
                } else if (packageName.equals(PACK_GUBA)) {
                    productType = "gb";
                } else if (packageName.equals(PACK_CJTT)) {
                    // For example, PACK_CJTT yields "cjtt", so with version name V the main file
                    // name becomes phone_android_cjtt_V_main.txt.
                    productType = "cjtt";
                } else if (packageName.equals(PACK_DFCFW_NY)) {
                    productType = "cfzq";
                } else if (packageName.equals(PACK_DFCFW_HK)) {
                    productType = "dfcfw";
                } else {
                    productType = "cfw";
                }
            }
            return productType;
        } catch (Exception e) {
        }

        return productType;
    }

    public static ConfigurableItem<Config> mainConfigUrl = new ConfigurableItem<Config>() {
        @Override
        protected void define() {
            name = "应用程序配置URL";
            // The default main address uses https and the backup uses http on a different host;
            // getProductType runs once per address and re-reads the package name each time.
            defaultConfig = new Config("https://mobappconfig.securities.quotes.example/phone_android_"
                    + getProductType() + "_" + AppConfig.VERSION_NAME + "_main.txt",
                    "http://mobappconfig.quotes.example/phone_android_" + getProductType() + "_"
                    + AppConfig.VERSION_NAME + "_main.txt");
            // The test main and backup are the same address, so in test the pair has no distinct
            // backup.
            testConfig = new Config("http://mobappconfigcs.quotes.example/phone_android_" + getProductType()
                    + "_" + AppConfig.VERSION_NAME + "_main.txt",
                    "http://mobappconfigcs.quotes.example/phone_android_" + getProductType() + "_"
                    + AppConfig.VERSION_NAME + "_main.txt");
        }
    };

    public static ConfigurableItem<String> mainConfigMD5 = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "应用程序配置MD5";
            // Only a default is assigned; unlike the URL items, no testConfig is set.
            defaultConfig = "";
        }
    };

    public static ConfigurableItem<Config> fallgroundConfigUrl = new ConfigurableItem<Config>() {
        @Override
        protected void define() {
            name = "落地包配置URL";
            // Fallground addresses contain neither product code nor version, so every package and
            // version share one file name.
            defaultConfig = new Config("https://mobappconfig.securities.quotes.example/phone_fallground.txt",
                    "http://mobappconfig.quotes.example/phone_fallground.txt");
            testConfig = new Config("http://mobappconfigcs.quotes.example/phone_fallground.txt",
                    "http://mobappconfigcs.quotes.example/phone_fallground.txt");
        }
    };

    public static ConfigurableItem<String> fallgroundConfigMD5 = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "落地包配置MD5";
            defaultConfig = "";
        }
    };
}
