package com.elveza.service.bean;

/**
 * The head of a theme's page: its code, name, introduction, whether the user follows it, the topic it belongs to (code, title) and its leading stock.
 */
public class DeepestThemeDetailTop {

    private String CategoryCode;
    private String CategoryName;
    private String Introduction;
    private boolean Focused;
    private String TopicCode;
    private String TopicTitle;
    private String Market;
    private String SecuCode;
    private String SecuName;

    public String getCategoryCode() {
        return CategoryCode;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public String getIntroduction() {
        return Introduction;
    }

    public boolean isFocused() {
        return Focused;
    }

    public String getTopicCode() {
        return TopicCode;
    }

    public String getTopicTitle() {
        return TopicTitle;
    }

    public String getMarket() {
        return Market;
    }

    public String getSecuCode() {
        return SecuCode;
    }

    public String getSecuName() {
        return SecuName;
    }

    public String getCodeWithMarket() {
        return Market + SecuCode;
    }

    /** Whether the row names a stock whose quote can be asked for. */
    public boolean isSendHQStockDataValid() {
        return Market != null && !Market.isEmpty() && SecuCode != null && !SecuCode.isEmpty();
    }

    /** Whether the theme names a leading stock to show. */
    public boolean isStockDataValid() {
        return isSendHQStockDataValid() && SecuName != null;
    }
}
