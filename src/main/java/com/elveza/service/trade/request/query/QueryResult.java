package com.elveza.service.trade.request.query;

/**
 * The value a trade query computed, such as the quantity that can be sold.
 */
public class QueryResult {

    private final String resultValue;

    public QueryResult(String resultValue) {
        this.resultValue = resultValue;
    }

    public String getResultValue() {
        return resultValue;
    }
}
