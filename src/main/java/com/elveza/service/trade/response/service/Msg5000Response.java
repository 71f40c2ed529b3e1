package com.elveza.service.trade.response.service;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The reply to message 5000: the HK connect exchange rates (HKD to RMB) of the day. After the
 * common header, count (int), then per channel its name 16, the reference rates for buying 32 and
 * selling 32, and their day 32.
 */
public class Msg5000Response extends CommonResponse {

    /** The rates of a channel. */
    public static class Rate {
        public String channel;
        public String buy;
        public String sell;
        public String date;
    }

    private final ArrayList<Rate> rates = new ArrayList<Rate>();

    public Msg5000Response(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        readRows(dr, rates, new RowReader<Rate>() {
            @Override
            public Rate read(TradeDataReader in) {
                Rate r = new Rate();
                r.channel = in.readText(16);
                r.buy = in.readText(32);
                r.sell = in.readText(32);
                r.date = in.readText(32);
                return r;
            }
        });
    }

    @Override
    public List getList() {
        return rates;
    }
}
