/*
 * Parses the credit assets reply in its constructor into CreditAssets rows, each decoded by
 * CreditAssets.read through readRows. getDataList and getAssetsList return the same live list, not
 * copies, and CreditProfitResponse reuses this whole parse.
 */
package com.elveza.service.trade.response.credit;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.credit.CreditAssets;
import com.elveza.service.trade.response.CommonResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The credit account's assets and debts (1204): count (int), then {@link CreditAssets} rows.
 */
public class CreditAssetsParser extends CommonResponse {

    /**
     * Initialized before the constructor body runs, so the list exists when parse is called.
     */
    private final List<CreditAssets> dataList = new ArrayList<CreditAssets>();

    public CreditAssetsParser(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        readRows(dr, dataList, new RowReader<CreditAssets>() {
            @Override
            public CreditAssets read(TradeDataReader dr) {
                return CreditAssets.read(dr);
            }
        });
    }

    public List<CreditAssets> getDataList() {
        return dataList;
    }

    public List<CreditAssets> getAssetsList() {
        return dataList;
    }
}
