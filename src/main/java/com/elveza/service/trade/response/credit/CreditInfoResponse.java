package com.elveza.service.trade.response.credit;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.User;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The credit state (1303): state (int: 1 the user's credit account open, 0 none, 2 the session
 * must log in again), then the main credit account (32). Read, it is kept on the current user: the
 * credit account ("-" when none) and that the state was queried, or that the query met a business
 * error. Answered (and not to log in again), credit is open on the server: the user's account tells.
 */
public class CreditInfoResponse extends CommonResponse {

    private int state = -1;

    public CreditInfoResponse(TradeNetworkResponse response) {
        parse(response);
        User user = UserInfo.getInstance().getUser();
        if (user != null) {
            user.setmHasQueryCreditInfo(isSuccess());
            user.setmQueryCreditInfoBusinessException(!isSuccess());
        }
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        state = dr.readInt();
        String account = dr.readText(32);
        User user = UserInfo.getInstance().getUser();
        if (user != null) {
            user.setMainCreditAccount(state == 1 && account.length() > 0 ? account : "-");
        }
    }

    public boolean isOpen() {
        return isSuccess() && state != 2;
    }

    public boolean needsRelogin() {
        return isSessionTimeout() || state == 2;
    }
}
