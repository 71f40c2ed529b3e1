package com.elveza.stock.selfstock.bean;

/**
 * A stock shown in an index block of the self-stock page: its code with market and its name.
 */
public class SelfStockItem {
    private final String code;
    private final String name;

    public SelfStockItem(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
