/*
 * Parses the credit holdings reply in its constructor into CreditProduct rows, reading twelve
 * fixed-width text fields per row in wire order. getProductList and getList return the same live
 * list: one typed, and one raw as the getList override.
 */
package com.elveza.service.trade.response.credit;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.credit.CreditProduct;
import com.elveza.service.trade.response.CommonResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The credit account's holdings (1205), in the rows of the A-share holdings (303): count (int), then
 * per holding code 32, name 32, quantity 32, available 32, cost 32, last price 32, market value
 * 32, floating profit 32, profit ratio 32, market 4, holder 32, currency 4.
 */
public class HoldingsResponse extends CommonResponse {

    private final ArrayList<CreditProduct> products = new ArrayList<CreditProduct>();

    public HoldingsResponse(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        readRows(dr, products, new RowReader<CreditProduct>() {
            @Override
            public CreditProduct read(TradeDataReader in) {
                CreditProduct p = new CreditProduct();
                // Each width must match the wire. The two 4-wide fields, market and currency, come
                // tenth and twelfth, and a wrong width misaligns every field read after it.
                p.zqdm = in.readText(32);
                p.zqmc = in.readText(32);
                p.zqsl = in.readText(32);
                p.kysl = in.readText(32);
                p.cbjg = in.readText(32);
                p.zxjg = in.readText(32);
                p.zxsz = in.readText(32);
                p.fdyk = in.readText(32);
                p.ykbl = in.readText(32);
                p.market = in.readText(4);
                p.gddm = in.readText(32);
                p.bz = in.readText(4);
                return p;
            }
        });
    }

    /**
     * Returns the live list, not a copy, so changes made by callers show through getList too.
     */
    public ArrayList<CreditProduct> getProductList() {
        return products;
    }

    @Override
    public List getList() {
        return products;
    }
}
