package com.elveza.service.trade.result.assets;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.ggt.GGTAssets;
import com.elveza.service.trade.response.CommonResponse;

/**
 * The HK connect account's assets (5033). After the common header, 32 bytes each: total assets,
 * market value, available, withdrawable (RMB), HK market value, HK available (HKD), Shanghai and
 * Shenzhen connect profit; the holdings follow.
 */
public class GgtAssetsResult extends CommonResponse {

    private GGTAssets assets;

    public GgtAssetsResult(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        assets = readAssets(dr);
    }

    public static GGTAssets readAssets(TradeDataReader dr) {
        GGTAssets assets = new GGTAssets();
        assets.setZzc(dr.readText(32));
        assets.setZxsz(dr.readText(32));
        assets.setKyzj(dr.readText(32));
        assets.setKqzj(dr.readText(32));
        assets.setHkzxsz(dr.readText(32));
        assets.setHkkyzj(dr.readText(32));
        assets.setHgtljyk(dr.readText(32));
        assets.setSgtljyk(dr.readText(32));
        return assets;
    }

    public GGTAssets getAssets() {
        return assets;
    }
}
