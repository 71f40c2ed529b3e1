package com.elveza.emlive.sdk.statistics.model;

/**
 * The page a screen reports its statistics under.
 */
public class SessionDataObject {
    private String sessionOrder;

    public String getSessionOrder() {
        return sessionOrder;
    }

    public void setSessionOrder(String sessionOrder) {
        this.sessionOrder = sessionOrder;
    }
}
