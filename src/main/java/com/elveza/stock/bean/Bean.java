package com.elveza.stock.bean;

/**
 * An item of a menu: the name shown and the code of its action.
 */
public class Bean {
    private final String name;
    private final String code;

    public Bean(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
