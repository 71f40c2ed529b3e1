package com.elveza.android.h5.base;

/**
 * Points the user earns for actions (reading news, adding a stock, sharing).
 */
public interface IH5IntegralManager {

    enum TYPE {
        OPEN_NEWS,
        ADD_STOCK,
        SHARE
    }

    void addIntegral(TYPE type);

    /** For an action on one item (a news id, say), counted once per item. */
    void addIntegral(TYPE type, String code);
}
