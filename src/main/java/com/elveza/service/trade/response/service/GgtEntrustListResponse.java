/*
 * Reads an HK connect entrust or deal list into GGTDailyEntrust rows. The shared readRows helper
 * fills the list, calling the anonymous row reader once per record.
 */
package com.elveza.service.trade.response.service;

import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.ggt.GGTDailyEntrust;
import com.elveza.service.trade.response.CommonResponse;
import com.elveza.android.trade.model.TradeDataReader;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of HK connect entrusts or deals (5011, 5012, 5013, 5015). After the common header: count
 * (int), then per row the fields of {@link GGTDailyEntrust}, each of the width its name ends in.
 */
public class GgtEntrustListResponse extends CommonResponse {

    /**
     * Filled in readBody. It stays empty when the reply carries no rows.
     */
    private final ArrayList<GGTDailyEntrust> entrusts = new ArrayList<GGTDailyEntrust>();

    public GgtEntrustListResponse(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        // Each call of read must consume exactly one record, whose widths below add up to 267; a
        // wrong width misaligns every following row.
        readRows(dr, entrusts, new RowReader<GGTDailyEntrust>() {
            @Override
            public GGTDailyEntrust read(TradeDataReader in) {
                GGTDailyEntrust e = new GGTDailyEntrust();
                e.mZqdm32 = in.readText(32);
                // The name is only 9 wide and the direction 16 here, unlike the 32-wide name and
                // direction of the plain entrust list.
                e.mZqmc9 = in.readText(9);
                e.mMarket4 = in.readText(4);
                e.mMmlb16 = in.readText(16);
                e.mWtjg32 = in.readText(32);
                e.mWtsl32 = in.readText(32);
                e.mCjjg32 = in.readText(32);
                e.mCjsl32 = in.readText(32);
                e.mWtsj32 = in.readText(32);
                // The status text and its 4-wide status flag are two separate fields, read back to
                // back.
                e.mWtzt10 = in.readText(10);
                e.mWtztbz4 = in.readText(4);
                e.mWtbh32 = in.readText(32);
                return e;
            }
        });
    }

    @Override
    public List getList() {
        // Hands back the field itself, not a copy.
        return entrusts;
    }
}
