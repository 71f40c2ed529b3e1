package com.elveza.emlive.sdk.channel.model;

import com.elveza.emlive.sdk.Response;

/**
 * The live server's answer with a list of RecordEntity.
 */
public class RecordResponse extends Response {
    private java.util.List<RecordEntity> data;

    public java.util.List<RecordEntity> getData() {
        return data;
    }
}
