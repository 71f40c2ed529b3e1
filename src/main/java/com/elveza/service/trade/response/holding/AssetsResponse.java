package com.elveza.service.trade.response.holding;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.bean.ggt.GGTAssets;
import com.elveza.service.trade.bean.ggt.GGTPosition;
import com.elveza.service.trade.response.CommonResponse;
import com.elveza.service.trade.result.assets.GgtAssetsResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The HK connect assets and holdings (5033): the assets as {@link GgtAssetsResult} reads them,
 * then a count and per holding: code 32, name 64, market 4, holder 32, quantity, available,
 * frozen, cost, latest price, market value, profit, profit ratio, buy frozen, sell frozen, buys
 * and sells in transit, the day's buy/sell balance, security type, market name (32 each).
 */
public class AssetsResponse extends CommonResponse {

    private GGTAssets assets;
    private final List<GGTPosition> positions = new ArrayList<GGTPosition>();

    public AssetsResponse(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        assets = GgtAssetsResult.readAssets(dr);
        readRows(dr, positions, new RowReader<GGTPosition>() {
            @Override
            public GGTPosition read(TradeDataReader dr) {
                GGTPosition p = new GGTPosition();
                p.mZqdm = dr.readText(32);
                p.mZqmc = dr.readText(64);
                p.mMarket = dr.readText(4);
                p.mGddm = dr.readText(32);
                p.mZqsl = dr.readText(32);
                p.mKysl = dr.readText(32);
                p.mDjsl = dr.readText(32);
                p.mCbjg = dr.readText(32);
                p.mZxjg = dr.readText(32);
                p.mZxsz = dr.readText(32);
                p.mFdyk = dr.readText(32);
                p.mYkbl = dr.readText(32);
                p.mGfmrjd = dr.readText(32);
                p.mGfmcdj = dr.readText(32);
                p.mZtmr = dr.readText(32);
                p.mZtmc = dr.readText(32);
                p.mGfssmmce = dr.readText(32);
                p.mZqlxsm = dr.readText(32);
                p.mScmc = dr.readText(32);
                p.mMoneyType = "HKD";
                return p;
            }
        });
    }

    public GGTAssets getAssets() {
        return assets;
    }

    @Override
    public List getList() {
        return positions;
    }
}
