package com.elveza.service.trade.req.fund;

import java.util.Map;

/**
 * Logs in with the rapid key that opening quick login gave (164); packed as
 * {@link QuickLoginOpenRequest}, with the rapid key in place of the password.
 */
public class QuickLoginRequest extends QuickLoginOpenRequest {

    public QuickLoginRequest(Map<ParamsKey, String> params, String rapidKey) {
        super(params, rapidKey);
        type = 164;
    }
}
