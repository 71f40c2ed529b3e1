package com.elveza.service.trade.req.fund;

import com.elveza.android.trade.model.TradeRequest;
import com.elveza.service.trade.req.AbstractTradeReq;

import java.util.Map;

/**
 * Opens quick login for an account and device (163): the header carries the given account,
 * phone, device and timeout instead of the current user's; the body is the trade password 32.
 * The reply holds the rapid key that later quick logins (164) send instead of the password.
 */
public class QuickLoginOpenRequest extends AbstractTradeReq {

    protected String secret;

    public QuickLoginOpenRequest(Map<ParamsKey, String> params) {
        this(params, params.get(ParamsKey.Jymm));
        type = 163;
    }

    protected QuickLoginOpenRequest(Map<ParamsKey, String> params, String secret) {
        userId = params.get(ParamsKey.UserId);
        mobile = params.get(ParamsKey.Sjhm);
        hardwareInfo = params.get(ParamsKey.Yjxx);
        try {
            timeout = Integer.parseInt(params.get(ParamsKey.Timeout));
        } catch (NumberFormatException e) {
            timeout = 0;
        }
        sessionId = "";
        this.secret = secret;
    }

    public TradeRequest toPacket() {
        return buildRequest();
    }

    @Override
    public TradeRequest buildRequest() {
        TradeRequest request = newRequest();
        request.writeText(32, secret);
        return request;
    }
}
