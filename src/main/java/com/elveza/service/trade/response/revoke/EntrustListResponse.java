package com.elveza.service.trade.response.revoke;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.DailyEntrustC;
import com.elveza.service.trade.response.CommonResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of entrusts (305 the cancellable ones). After the common header: count (int), then per
 * entrust code 32, name 32, direction code 4, direction 32, price 32, quantity 32, dealt quantity
 * 32, deal price 32, time 32, number 32, status 32, market 4, holder 32, cursor 32.
 */
public class EntrustListResponse extends CommonResponse {

    protected final ArrayList<DailyEntrustC> entrusts = new ArrayList<DailyEntrustC>();

    public EntrustListResponse(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        readRows(dr, entrusts, new RowReader<DailyEntrustC>() {
            @Override
            public DailyEntrustC read(TradeDataReader in) {
                DailyEntrustC entrust = newEntrust();
                readEntrust(in, entrust);
                return entrust;
            }
        });
    }

    /** The row object that the list holds. */
    protected DailyEntrustC newEntrust() {
        return new DailyEntrustC();
    }

    public static void readEntrust(TradeDataReader dr, DailyEntrustC entrust) {
        entrust.mZqdm = dr.readText(32);
        entrust.mZqmc = dr.readText(32);
        entrust.mMmlb = dr.readText(4);
        entrust.mMmsm = dr.readText(32);
        entrust.mWtjg = dr.readText(32);
        entrust.mWtsl = dr.readText(32);
        entrust.mCjsl = dr.readText(32);
        entrust.mCjjg = dr.readText(32);
        entrust.mWtsj = dr.readText(32);
        entrust.mWtbh = dr.readText(32);
        entrust.mWtzt = dr.readText(32);
        entrust.mMarket = dr.readText(4);
        entrust.mGddm = dr.readText(32);
        entrust.mDwc = dr.readText(32);
    }

    public ArrayList<DailyEntrustC> getEntrusts() {
        return entrusts;
    }

    @Override
    public List getList() {
        return entrusts;
    }
}
