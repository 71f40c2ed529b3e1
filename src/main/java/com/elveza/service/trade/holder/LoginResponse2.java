/*
 * Decodes the login reply: four leading values, then the stock holder rows, which readRows
 * collects into a list of StockHolder objects that getHolderList returns as is.
 */
package com.elveza.service.trade.holder;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.StockHolder;
import com.elveza.service.trade.response.CommonResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The login reply (2002). After the common header: return code (int), account name 64, serial
 * number 32, customer id 32, holder count (int), then per holder gddm 32, market 4, currency 4,
 * rights 32.
 */
public class LoginResponse2 extends CommonResponse {

    private int rtnCode;
    private String accountName;
    private String serialNo;
    private String extraData;
    /**
     * Filled once by readBody; callers get this same list, not a copy.
     */
    private final List<StockHolder> holderList = new ArrayList<StockHolder>();

    public LoginResponse2(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        // The reads must keep the layout's order, since each takes the next fixed-width value; the
        // customer id lands in extraData.
        rtnCode = dr.readInt();
        accountName = dr.readText(64);
        serialNo = dr.readText(32);
        extraData = dr.readText(32);
        // The inline RowReader reads each holder from the reader that readRows passes it, 32 + 4 +
        // 4 + 32 = 72 width units per row, through setGddm, setMarket, setMoneyType and setKhqx.
        readRows(dr, holderList, new RowReader<StockHolder>() {
            @Override
            public StockHolder read(TradeDataReader in) {
                StockHolder holder = new StockHolder();
                holder.setGddm(in.readText(32));
                holder.setMarket(in.readText(4));
                holder.setMoneyType(in.readText(4));
                holder.setKhqx(in.readText(32));
                return holder;
            }
        });
    }

    public int getRtnCode() {
        return rtnCode;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getSerialNo() {
        return serialNo;
    }

    /** The customer id of the account. */
    public String getExtraData() {
        return extraData;
    }

    public List<StockHolder> getHolderList() {
        return holderList;
    }
}
