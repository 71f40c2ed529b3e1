package com.elveza.emlive.sdk.gift.model;

import com.elveza.emlive.sdk.Response;

import java.util.List;

/**
 * The live server's answer with the counts a gift can be sent in at once.
 */
public class BatchSendOptionResponse extends Response {
    private List<Integer> data;

    public List<Integer> getData() {
        return data;
    }
}
