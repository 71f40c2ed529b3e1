/*
 * Parses the credit contracts reply in its constructor into CreditHyProduct rows, leaving each
 * row's layout to CreditHyProduct.read. getDataList and getHyList return the same live list.
 */
package com.elveza.service.trade.response.credit;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.credit.CreditHyProduct;
import com.elveza.service.trade.response.CommonResponse;

import java.util.ArrayList;
import java.util.List;

/** The credit contracts (1212): count (int), then {@link CreditHyProduct} rows. */
public class HyQueryResponse extends CommonResponse {

    /**
     * Built before the constructor body runs, so readBody has a list to fill when parse is called.
     */
    private final List<CreditHyProduct> dataList = new ArrayList<CreditHyProduct>();

    public HyQueryResponse(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        readRows(dr, dataList, new RowReader<CreditHyProduct>() {
            @Override
            public CreditHyProduct read(TradeDataReader dr) {
                return CreditHyProduct.read(dr);
            }
        });
    }

    public List<CreditHyProduct> getDataList() {
        return dataList;
    }

    public List<CreditHyProduct> getHyList() {
        return dataList;
    }
}
