/*
 * Holds the Q&A settings as static ConfigurableItem fields: five Boolean switches, API and page
 * addresses, and one placeholder text. Each item's define() sets only a display name and a
 * default.
 */
package com.elveza.config;

import com.elveza.config.base.ConfigDomain;
import com.elveza.config.base.ConfigurableItem;

/**
 * 问答的接口、页面地址和开关。
 */
@ConfigDomain("问答配置")
public class QAConfig {

    /**
     * This is the general Q&A switch and defaults to true. The two stock-level switches below are
     * separate items and also default to true.
     */
    public static ConfigurableItem<Boolean> isQAOn = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "问答开关";
            defaultConfig = true;
        }
    };

    /**
     * Covers Q&A for individual stocks. It is not derived from the general switch, so each one
     * must be set on its own.
     */
    public static ConfigurableItem<Boolean> isQAStockOn = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "个股问答开关";
            defaultConfig = true;
        }
    };

    /**
     * Per its display name, this is the Q&A entry on the stock page.
     */
    public static ConfigurableItem<Boolean> isStockPostQAOn = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "个股页面问答入口";
            defaultConfig = true;
        }
    };

    /**
     * Defaults to false, like the reward switch below, so both features are off unless overridden.
     */
    public static ConfigurableItem<Boolean> isRecommendIconOn = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "问答推荐图标开关";
            defaultConfig = false;
        }
    };

    public static ConfigurableItem<Boolean> isContainReward = new ConfigurableItem<Boolean>() {
        @Override
        protected void define() {
            name = "问答含悬赏";
            defaultConfig = false;
        }
    };

    /**
     * The default base ends in a slash. The endpoint items below carry full addresses of their
     * own, so changing this base does not change them.
     */
    public static ConfigurableItem<String> qaBaseUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "问答接口地址";
            defaultConfig = "https://qaapi.quotes.example/";
        }
    };

    /**
     * Each endpoint holds a complete address on the same default host as the base. If the host
     * moves, every endpoint item must be updated too.
     */
    public static ConfigurableItem<String> addQuestionUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "提问接口";
            defaultConfig = "https://qaapi.quotes.example/api/question/add";
        }
    };

    /**
     * The private-question endpoint is separate from the public one and can point elsewhere.
     */
    public static ConfigurableItem<String> addPrivateQuestionUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "私密提问接口";
            defaultConfig = "https://qaapi.quotes.example/api/question/addprivate";
        }
    };

    /**
     * Returns the total for the user's own answers, per its display name.
     */
    public static ConfigurableItem<String> getMyAnswerTotalUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "我的回答统计接口";
            defaultConfig = "https://qaapi.quotes.example/api/answer/total";
        }
    };

    /**
     * The page addresses from here on use a different default host from the API items above.
     */
    public static ConfigurableItem<String> returnUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "提问返回页";
            defaultConfig = "https://qah5.quotes.example/return";
        }
    };

    /**
     * The message page and the list page below are separate items with separate defaults.
     */
    public static ConfigurableItem<String> QAMessagePageUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "问答消息页";
            defaultConfig = "https://qah5.quotes.example/message";
        }
    };

    public static ConfigurableItem<String> QAListPageUrl = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "问答列表页";
            defaultConfig = "https://qah5.quotes.example/list";
        }
    };

    /**
     * This value is user-facing text, not an address; its default is Chinese prompt text.
     */
    public static ConfigurableItem<String> privateAskPlaceholderText = new ConfigurableItem<String>() {
        @Override
        protected void define() {
            name = "私密提问提示文字";
            defaultConfig = "请输入您的问题";
        }
    };
}
