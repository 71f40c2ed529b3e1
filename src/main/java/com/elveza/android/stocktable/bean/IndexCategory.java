package com.elveza.android.stocktable.bean;

/**
 * An index the user can follow on the quote home: its code with market and its name.
 */
public class IndexCategory {
    private final String codeWithMarket;
    private final String name;

    public IndexCategory(String codeWithMarket, String name) {
        this.codeWithMarket = codeWithMarket;
        this.name = name;
    }

    public String getCodeWithMarket() {
        return codeWithMarket;
    }

    public String getName() {
        return name;
    }
}
