package com.elveza.emlive.sdk.account;

import com.elveza.emlive.sdk.SdkEvent;

/**
 * Outcome of a account request of the live SDK.
 */
public class AccountEvent extends SdkEvent {
    public AccountEvent(int type) {
        super(type);
    }
}
