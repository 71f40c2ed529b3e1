package com.elveza.service.bean;

/**
 * A theme related to another one: its code, name, rise (Zdf), page address and its leading stock.
 */
public class RelevantTheme extends AllTheme {

    private String CategoryUrl;

    public String getCategoryUrl() {
        return CategoryUrl;
    }
}
