/*
 * Declares the analytics report addresses as ConfigurableItems: first visit, session, crash,
 * detail events and simple events. By default all five share one host and differ in the last path
 * segment. Only the detail and simple event items set a testConfig, on a separate test host over
 * http.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 行为统计的上报地址。
 */
@ConfigDomain("统计配置")
public class AnalysisConfig {

    public static ConfigurableItem<String> analysisFirstVisitUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "首次访问上报地址";
            defaultConfig = "https://analysis.quotes.example/firstvisit";
        }
    };

    public static ConfigurableItem<String> analysisSessionUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "会话上报地址";
            defaultConfig = "https://analysis.quotes.example/session";
        }
    };

    /**
     * The crash address has no test variant, so it keeps the same default in every setting.
     */
    public static ConfigurableItem<String> analysisCrashUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "崩溃上报地址";
            defaultConfig = "https://analysis.quotes.example/crash";
        }
    };

    public static ConfigurableItem<String> analysisDetailUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "详细事件上报地址";
            defaultConfig = "https://analysis.quotes.example/detail";
            // The test address keeps the same last path segment as the default, detail; the simple
            // event item does the same.
            testConfig = "http://analysistest.quotes.example/detail";
        }
    };

    public static ConfigurableItem<String> analysisSimpleUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "简单事件上报地址";
            defaultConfig = "https://analysis.quotes.example/simple";
            testConfig = "http://analysistest.quotes.example/simple";
        }
    };
}
