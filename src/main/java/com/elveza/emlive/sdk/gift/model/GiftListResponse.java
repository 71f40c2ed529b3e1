package com.elveza.emlive.sdk.gift.model;

import com.elveza.emlive.sdk.Response;

import java.util.List;

/**
 * The live server's answer with gifts of the catalogue.
 */
public class GiftListResponse extends Response {
    private List<GiftItem> data;

    public List<GiftItem> getData() {
        return data;
    }
}
