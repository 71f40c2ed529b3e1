/*
 * Builds the service agreement, privacy policy and disclaimer addresses by adding a page name to
 * the configurable prefix.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 用户协议、隐私政策与免责声明的地址，由配置中心给出的前缀拼成。
 */
@ConfigDomain("公告协议配置")
public class AnnounceConfig {

    public static ConfigurableItem<String> AnnounceHeadUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "用户协议地址前缀";
            defaultConfig = "https://emwap.quotes.example/announce/";
        }
    };

    private static String withHead(String page) {
        String head = AnnounceHeadUrl.get();
        // A slash is added only when the prefix lacks one. A prefix ending in "announce" or in
        // "announce/" both give ".../announce/service.html". The prefix is read on every call, so
        // a changed value applies at once.
        return head.endsWith("/") ? head + page : head + "/" + page;
    }

    public static String getServiceAgreementUrl() {
        return withHead("service.html");
    }

    public static String getPrivacyPolicyUrl() {
        return withHead("privacy.html");
    }

    public static String getDisclaimerUrl() {
        return withHead("disclaimer.html");
    }
}
