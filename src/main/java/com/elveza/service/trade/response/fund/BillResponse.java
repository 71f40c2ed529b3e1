package com.elveza.service.trade.response.fund;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * A statement of deals (交割单) between two days: after the common header, count (int), then per
 * deal its day 32, code 32, name 32, business 16, quantity 32, price 32, amount 32, fees 32 and the
 * cash it moved (paid out negative) 32, in the currency of its market.
 */
public class BillResponse extends CommonResponse {

    /** A deal of the statement. */
    public static class Row {
        public String date;
        public String code;
        public String name;
        public String business;
        public String quantity;
        public String price;
        public String amount;
        public String fee;
        public String settled;
    }

    private final ArrayList<Row> rows = new ArrayList<Row>();

    public BillResponse(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        readRows(dr, rows, new RowReader<Row>() {
            @Override
            public Row read(TradeDataReader in) {
                Row r = new Row();
                r.date = in.readText(32);
                r.code = in.readText(32);
                r.name = in.readText(32);
                r.business = in.readText(16);
                r.quantity = in.readText(32);
                r.price = in.readText(32);
                r.amount = in.readText(32);
                r.fee = in.readText(32);
                r.settled = in.readText(32);
                return r;
            }
        });
    }

    @Override
    public List getList() {
        return rows;
    }
}
