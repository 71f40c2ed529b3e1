/*
 * Decodes the account's cash reply into one Assets object per currency: readBody gives readRows
 * the list and ASSETS, whose read delegates to the public readAssets so other code can reuse it.
 */
package com.elveza.service.trade.fund;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.Assets;
import com.elveza.service.trade.response.CommonResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's cash (2001). After the common header: count (int), then per currency: currency 4,
 * balance 32, available 32, withdrawable 32, frozen 32, market value 32, total assets 32,
 * profit 32.
 */
public class AssetsResponse extends CommonResponse {

    /**
     * Built with the field, before the constructor body calls parse, so rows have a list to fill.
     */
    private final List<Assets> assetsList = new ArrayList<Assets>();

    public AssetsResponse(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        readRows(dr, assetsList, ASSETS);
    }

    /** One currency's row. */
    public static final RowReader<Assets> ASSETS = new RowReader<Assets>() {
        @Override
        public Assets read(TradeDataReader dr) {
            return readAssets(dr);
        }
    };

    /**
     * Reads one 228-wide row (4 + 7 × 32) in the layout's order, currency first, then setZjye
     * through setLjyk.
     */
    public static Assets readAssets(TradeDataReader dr) {
        Assets assets = new Assets();
        assets.setMoneyType(dr.readText(4));
        assets.setZjye(dr.readText(32));
        assets.setKyzj(dr.readText(32));
        assets.setKqzj(dr.readText(32));
        assets.setDjzj(dr.readText(32));
        assets.setZxsz(dr.readText(32));
        assets.setZzc(dr.readText(32));
        assets.setLjyk(dr.readText(32));
        return assets;
    }

    /**
     * This, getDataList and getList all return the same live list, not copies.
     */
    public List<Assets> getAssetsList() {
        return assetsList;
    }

    public List<Assets> getDataList() {
        return assetsList;
    }

    @Override
    public List getList() {
        return assetsList;
    }
}
