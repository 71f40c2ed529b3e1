package com.elveza.emlive.sdk.gift.model;

import com.elveza.emlive.sdk.Response;

/**
 * The live server's answer to a gift: result 1, 2 not enough diamonds, 21 no such gift.
 */
public class SendGiftResponse extends Response {
    private SendGiftResponseData data;

    public SendGiftResponseData getData() {
        return data;
    }
}
