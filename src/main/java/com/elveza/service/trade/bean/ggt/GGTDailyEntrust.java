package com.elveza.service.trade.bean.ggt;

/**
 * An HK connect entrust (of the day or of the past) or its deal, as the entrust lists show it;
 * each field's width in the reply follows its name: code, name, market (HG the Shanghai, S the
 * Shenzhen connect), direction code, price and quantity entrusted, deal price and quantity, time
 * (HHmmss of the day, or the date yyyyMMdd), status text and status flag, entrust number.
 */
public class GGTDailyEntrust {
    public String mZqdm32;
    public String mZqmc9;
    public String mMarket4;
    public String mMmlb16;
    public String mWtjg32;
    public String mWtsl32;
    public String mCjjg32;
    public String mCjsl32;
    public String mWtsj32;
    public String mWtzt10;
    public String mWtztbz4;
    public String mWtbh32;
}
