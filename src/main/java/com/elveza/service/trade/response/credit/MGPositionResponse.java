/*
 * Parses the short-sellable stocks reply in its constructor into MGPositionEntity rows, filling
 * mZqdm, mZqmc and mZqky in wire order. getDataList returns the live list.
 */
package com.elveza.service.trade.response.credit;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.MGPositionEntity;
import com.elveza.service.trade.response.CommonResponse;

import java.util.ArrayList;
import java.util.List;

/** The stocks the credit account may sell short (1223): count (int), then code 32, name 32, quantity 32. */
public class MGPositionResponse extends CommonResponse {

    private final List<MGPositionEntity> dataList = new ArrayList<MGPositionEntity>();

    public MGPositionResponse(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        readRows(dr, dataList, new RowReader<MGPositionEntity>() {
            @Override
            public MGPositionEntity read(TradeDataReader in) {
                MGPositionEntity e = new MGPositionEntity();
                e.mZqdm = in.readText(32);
                e.mZqmc = in.readText(32);
                // The third field, the quantity that may be sold short, goes into mZqky. All three
                // values stay as unparsed text, so any arithmetic needs a conversion by the
                // caller.
                e.mZqky = in.readText(32);
                return e;
            }
        });
    }

    public List<MGPositionEntity> getDataList() {
        return dataList;
    }
}
