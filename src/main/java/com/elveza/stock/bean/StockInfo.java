/*
 * Holds one security's quote as scaled numbers alongside ready-to-show strings, and also serves as
 * a row for several list screens (industry, conversion, PE ranking, buyback, bond, pledge,
 * dividend) whose constructors fill the info array instead. Raw protocol integers go through
 * DataDefaults.scaleValue using priceScale and decimalNum, and each setter immediately rebuilds
 * its display string through getDisplayValue. Most of those strings show the placeholder when
 * lastSale is not positive and the value is zero, so the decimal count and last price must be set
 * before the other fields. setLastSale also recomputes market values, PE and net value from
 * shares, eps, season and iDrIEPA stored by earlier calls. getValue and getDisplayValue(int)
 * expose the same fields under item IDs 1 to 16.
 */
package com.elveza.stock.bean;

import com.elveza.android.data.DataDefaults;
import com.elveza.android.module.stock.api.R;
import com.elveza.android.util.ResourceUtil;
import com.elveza.stock.util.StockCodeUtil;

import java.math.BigDecimal;

/**
 * 
 * 基本信息，行情数据，F10协议
 * 
 */
public class StockInfo implements Cloneable {

    /** 商品有最新公告 **/
    protected boolean hasAnnouncement = false;
    /** 股票的代码（带市场区分，如：600176_1（1表示上海，0表示深圳）） */
    private String codeWithMarket;
    private String displayCode;// 显示时的股票代码（无市场区分）

    private String name;// 股票中文名称
    /**
     * Source scale handed to scaleValue for every price; setDecimalNum keeps it equal to
     * decimalNum, and only the index constructor sets the two to different values.
     */
    private int priceScale;
    private int decimalNum;// 小数位数

    /**
     * Besides being the price, this field gates display: getDisplayValue and the volume, amount
     * and market-value setters treat a value of zero or less as no trading and fall back to the
     * placeholder.
     */
    private double lastSale;// 最新价 唯一标识解析之后的价格，可用来计算其他数据
    private String displayLastSale;// 现价

    private double yesterdayClosePrice;// 昨收
    private String displayYesterdayClosePrice;// 昨收

    /**
     * Stored already multiplied by 100, so 3.5 means 3.5 percent and getDisplayValue only appends
     * the percent sign.
     */
    private double parentChg;// 涨幅 已*100
    private String displayParentChg;// 涨幅

    private double netDelta;// 涨跌 涨跌值
    private String displayNetDelta;// 涨跌

    private double highPrice;// 最高
    private String displayHighPrice;// 最高

    private double lowPrice;// 最低
    private String displayLowPrice;// 最低

    private long tradeVolume;// 总手（总成交量）
    private String displayTradeVolume;// 总手（成交量）

    private long tradeAmount;// 总金额 总成交金额
    private String displayTradeAmount;// 总金额

    private long totalMarketValue;// 总市值
    /**
     * Remembered so setLastSale can recompute the total market value when a new price arrives
     * after the share count.
     */
    private long totalShares;
    private String displayTotalMarketValue;// 市值

    private long netMarketValue;// 流通市值
    /**
     * Remembered for the same recompute of the float market value in setLastSale.
     */
    private long netShares;
    private String displayNetMarketValue;// 流通市值

    private String displayPE;// 市盈(动态)
    /**
     * eps and season stay zero until setPE(eps, season, pe) gets a non-zero pair; setLastSale
     * recomputes PE only once both are non-zero.
     */
    private long eps;// 每股收益
    private int season;// 季
    private double pe;// 市盈(动态)

    private double turnoverRatio;// 换手率
    private String displayTurnoverRatio;// 换手率

    private double liangBi;// 量比
    private String displayLiangBi;// 量比

    private double nowHand;// 现手
    private String displayNowHand;// 现手

    // bSFlag - 现手方向 0 买 1 卖
    private int bSFlag;

    private double delta;// 振幅
    private String displayDelta;// 振幅

    private double netVal;// 每股净资产
    /**
     * Written only by setNetValByDrIEPA(int); setLastSale reads it to decide whether to refresh
     * the net value.
     */
    private int iDrIEPA;// 股本
    private String displayNetVal;// 每股净资产

    private double growth3min;// 3分钟增幅 这里表示涨速
    private String displayGrowth3min;// 3分钟增幅

    /**
     * Any non-zero value makes isTradingHalt true, which changes cases 1 and 2 of
     * getDisplayValue(int) and hides pre and after-market data.
     */
    private short stockStatus;// 停牌状态 0 表示正常 非0 停牌

    // 盘前盘后行情
    private int tradeFlag;
    private double bTLastSale;// 盘前现价
    private String displayBTLastSale;// 现价
    private double bTParentChg;// 盘前涨幅
    private String displayBTParentChg;// 涨幅
    private double bTNetDelta;// 盘前涨跌值
    private String displayBTNetDelta;// 涨跌

    private double aTLastSale;// 盘后现价
    private String displayATLastSale;// 现价
    private double aTParentChg;// 盘后涨幅
    private String displayATParentChg;// 涨幅
    private double aTNetDelta;// 盘后涨跌值
    private String displayATNetDelta;// 涨跌

    /**
     * Set by setChangeLastSaleFlag to 1 when the new price is below the stored one, -1 when above,
     * and 0 otherwise.
     */
    private int changeLastSaleValue;// 记录最新价的变化数据，用于后续显示

    // 用于设置评级
    private String level;
    private String tradeMethod;
    private boolean rongZiRongQuanFlag;// 融资融券标示，有融资或者融券则该值为true

    /**
     * Code-and-name constructor: every numeric field stays zero and every display string stays
     * null until setters run.
     */
    public StockInfo(String marketCode, String name) {
        codeWithMarket = marketCode;
        displayCode = StockCodeUtil.toDisplayCode(codeWithMarket);
        setName(name);
    }

    /** 大盘单品基本数据 */
    public StockInfo(String marketCode, String code, String name, int priceScale, int decimalNum, long lastSale, int parentChg, long delta) {
        // Unlike the other quote constructors, the display code is taken as given rather than
        // derived from the market code.
        codeWithMarket = marketCode;
        displayCode = code;
        setName(name);

        // Only affects how many decimals the index last price and change are shown with; the
        // scaling itself still uses priceScale and decimalNum.
        boolean isIndex = StockCodeUtil.isIndex(marketCode);
        this.priceScale = priceScale;
        this.decimalNum = decimalNum;

        // The last price must come first because setParentChg and setNetDelta format against
        // lastSale; updatePanKouTuo is false so the supplied change values are kept rather than
        // recomputed.
        setLastSale(lastSale, isIndex, false);
        setParentChg(parentChg);
        setNetDelta(delta, isIndex);
        // Yesterday's close is derived backwards, e.g. lastSale 10.50 and netDelta 0.30 give
        // 10.20.
        yesterdayClosePrice = this.lastSale - this.netDelta;
        displayYesterdayClosePrice = getDisplayValue(yesterdayClosePrice, yesterdayClosePrice, decimalNum, false);

        // This packet carries no volume ratio, speed, current hand or net value, so these start as
        // the placeholder instead of null.
        displayLiangBi = DataDefaults.PLACEHOLDER;
        displayGrowth3min = DataDefaults.PLACEHOLDER;
        displayNowHand = DataDefaults.PLACEHOLDER;
        displayNetVal = DataDefaults.PLACEHOLDER;
    }

    public StockInfo(String marketCode, String name, int decimalNum, long lastSale, long closePrice) {
        codeWithMarket = marketCode;
        displayCode = StockCodeUtil.toDisplayCode(codeWithMarket);
        setName(name);
        // Decimal count goes first so the close and last price are scaled with it rather than with
        // zero.
        setDecimalNum(decimalNum);
        // Close is set before the last price because setLastSale with updatePanKouTuo true
        // recomputes change and change percent from yesterdayClosePrice.
        setYesterdayClosePrice(closePrice);
        setLastSale(lastSale, false, true);
    }

    public StockInfo(String marketCode, String name, int decimalNum, long lastSale, int parentChg, long netDelta) {
        codeWithMarket = marketCode;
        displayCode = StockCodeUtil.toDisplayCode(codeWithMarket);
        setName(name);
        setDecimalNum(decimalNum);
        // Here change and change percent come from the packet, so setLastSale is told not to
        // recompute them.
        setLastSale(lastSale, false, false);
        setParentChg(parentChg);
        setNetDelta(netDelta, false);
        // Same backward derivation of yesterday's close as the index constructor.
        yesterdayClosePrice = this.lastSale - this.netDelta;
        displayYesterdayClosePrice = getDisplayValue(yesterdayClosePrice, yesterdayClosePrice, decimalNum, false);
    }

    /**
     * Sets priceScale too, so after this call the source scale and the target decimal count are
     * always the same.
     */
    public void setDecimalNum(int decimalNum) {
        this.decimalNum = decimalNum;
        this.priceScale = decimalNum;
    }

    public void setYesterdayClosePrice(long closePrice) {
        // Display of the close uses the close itself as the gating price, so a zero close shows
        // the placeholder.
        yesterdayClosePrice = DataDefaults.scaleValue(closePrice, priceScale, decimalNum);
        displayYesterdayClosePrice = getDisplayValue(yesterdayClosePrice, yesterdayClosePrice, decimalNum, false);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        // Null becomes an empty string and surrounding spaces are trimmed, so callers never get
        // null from here.
        return name == null ? "" : name.trim();
    }

    public String getCodeWithMarket() {
        return codeWithMarket;
    }

    /**
     * 获取根据市场划分后的股票代码
     * 
     * @return 根据市场划分后的股票代码
     */
    public String getDisplayCode() {
        return displayCode;
    }

    /**
     * 设置最新价
     * 
     * @param lastSale 最新价值
     * @param isIndex 标识当前股票是否为指数数据
     */
    public void setLastSale(long lastSale, boolean isIndex, boolean updatePanKouTuo) {
        // Scales the raw price, formats it, then refreshes every value that depends on the price;
        // the index branch lets DataDefaults choose the shown decimals from the price size.
        this.lastSale = DataDefaults.scaleValue(lastSale, priceScale, decimalNum);
        int showDecimalNum = decimalNum;
        if (isIndex) {// 若是指数，则特殊处理小数位数
            showDecimalNum = DataDefaults.getIndexDecimalNum(this.lastSale, decimalNum);
        }
        displayLastSale = getDisplayValue(this.lastSale, this.lastSale, showDecimalNum, false);

        // Recomputing change percent first and change second both use the new lastSale and the
        // stored yesterdayClosePrice.
        if (updatePanKouTuo) {
            setParentChg();
            // 计算涨跌
            setNetDelta();
        }
        // Shares, eps, season and iDrIEPA may arrive before the price, so each stored non-zero
        // input triggers its recompute here.
        if (totalShares > 0) {// 传在前，算在后
            setTotalMarketValueByShare(totalShares);
        }
        if (netShares > 0) {
            setNetMarketValueByShare(netShares);
        }
        if (eps != 0 && season != 0) {
            // eps and season are non-zero here, so the third argument is ignored by setPE.
            setPE(eps, season, 0);
        }
        // Passes the raw price argument, not the scaled field, as the total value together with
        // the stored iDrIEPA.
        if (lastSale > 0 && iDrIEPA > 0) {
            setNetValByDrIEPA(lastSale, iDrIEPA);
        }
    }

    /** 最新价 */
    public double getLastSale() {
        return lastSale;
    }

    public String getDisplayLastSale() {
        return displayLastSale;
    }

    /* 涨幅 parentChg[3657] 涨幅 */
    private void setParentChg(long parentChg) {
        // Uses a fixed source and target scale of 2 regardless of the stock's decimals, since this
        // is a percentage.
        this.parentChg = DataDefaults.scaleValue(parentChg, 2, 2);
        displayParentChg = getDisplayValue(lastSale, this.parentChg, 2, true);
    }

    /**
     * Derives change percent from the last price and yesterday's close instead of taking it from
     * the packet.
     */
    private void setParentChg() {
        // No price or no close means no meaningful change, so the result is 0 and the display
        // decision falls to getDisplayValue.
        if (lastSale <= 0 || yesterdayClosePrice <= 0) {
            parentChg = 0;
        } else {
            // Example: last 10.5 and close 10 give (10.5 − 10) × 100 / 10 = 5, then scaled from
            // source scale 0 to two decimals.
            parentChg = DataDefaults.scaleValue((lastSale - yesterdayClosePrice) * 100 / yesterdayClosePrice, 0, 2);
        }
        displayParentChg = getDisplayValue(lastSale, parentChg, 2, true);
    }

    /** 显示涨幅 */
    public String getDisplayParentChg() {
        return displayParentChg;
    }

    // delta[3658==delta_DZ] 涨跌 涨跌值
    public void setNetDelta(long netDelta, boolean isIndex) {
        // The index branch picks shown decimals from lastSale, not from the change itself, and the
        // placeholder test also uses lastSale.
        this.netDelta = DataDefaults.scaleValue(netDelta, priceScale, decimalNum);
        int showDecimalNum = decimalNum;
        if (isIndex) {// 若是指数，则特殊处理小数位数
            showDecimalNum = DataDefaults.getIndexDecimalNum(lastSale, decimalNum);
        }
        displayNetDelta = getDisplayValue(lastSale, this.netDelta, showDecimalNum, false);
    }

    // 此计算为通过最新价与昨收计算涨跌
    private void setNetDelta() {
        // Same guard as the percent calculation; with a close of 10 and last 10.5 the change
        // becomes 0.5.
        if (lastSale <= 0 || yesterdayClosePrice <= 0) {
            netDelta = 0;
        } else {
            netDelta = lastSale - yesterdayClosePrice;
        }
        displayNetDelta = getDisplayValue(lastSale, netDelta, decimalNum, false);
    }

    // 涨跌额
    public double getNetDelta() {
        return netDelta;
    }

    public String getDisplayNetDelta() {
        return displayNetDelta;
    }

    public double getYesterdayClosePrice() {
        return yesterdayClosePrice;
    }

    public String getDisplayYesterdayClosePrice() {
        return displayYesterdayClosePrice;
    }

    /** 最高 */
    public void setHighPrice(long highPrice, boolean isIndex) {
        // After storing the high, setDelta recomputes the amplitude against the current low and
        // yesterday's close.
        this.highPrice = DataDefaults.scaleValue(highPrice, priceScale, decimalNum);
        int showDecimalNum = decimalNum;
        if (isIndex) {
            showDecimalNum = DataDefaults.getIndexDecimalNum(this.highPrice, decimalNum);
        }
        displayHighPrice = getDisplayValue(lastSale, this.highPrice, showDecimalNum, false);
        // If the high arrives before the low, the amplitude is briefly computed with low 0, e.g.
        // high 11 and close 10 give 110 until setLowPrice runs.
        setDelta();
    }

    public double getHighPrice() {
        return highPrice;
    }

    public String getDisplayHighPrice() {
        return displayHighPrice;
    }

    /** 最低 */
    public void setLowPrice(long lowPrice, boolean isIndex) {
        // With the high still 0, setDelta yields 0 here because of its highPrice guard.
        this.lowPrice = DataDefaults.scaleValue(lowPrice, priceScale, decimalNum);
        int showDecimalNum = decimalNum;
        if (isIndex) {
            showDecimalNum = DataDefaults.getIndexDecimalNum(this.lowPrice, decimalNum);
        }
        displayLowPrice = getDisplayValue(lastSale, this.lowPrice, showDecimalNum, false);
        setDelta();
    }

    public double getLowPrice() {
        return lowPrice;
    }

    public String getDisplayLowPrice() {
        return displayLowPrice;
    }

    /**
     * 设置总手（总成交量）
     * 
     * @param tradeVolume
     */
    public void setTradeVolume(long tradeVolume) {
        this.tradeVolume = tradeVolume;
        // Three outcomes: no last price shows the placeholder whatever the volume, a price with
        // zero volume shows zero without decimals, otherwise the formatted volume.
        if (lastSale <= 0 || tradeVolume <= 0) {// 考虑到停牌
            if (lastSale <= 0) {
                displayTradeVolume = DataDefaults.PLACEHOLDER;
            } else {
                displayTradeVolume = DataDefaults.formatZero(0);
            }
        } else {
            displayTradeVolume = DataDefaults.formatVolume(tradeVolume);
        }
    }

    public String getDisplayTradeVolume() {
        return displayTradeVolume;
    }

    /**
     * 总金额 总成交金额
     * 
     * @param tradeAmount
     *            总成交金额
     */
    public void setTradeAmount(long tradeAmount) {
        this.tradeAmount = tradeAmount;
        // Same three outcomes as the volume setter, except the zero case uses two decimals.
        if (lastSale <= 0 || tradeAmount <= 0) {// 考虑到停牌
            if (lastSale <= 0) {
                displayTradeAmount = DataDefaults.PLACEHOLDER;
            } else {
                // 默认成交金额 都显示0.00 这里与成交量的默认显示有所区别
                displayTradeAmount = DataDefaults.formatZero(2);
            }
        } else {
            displayTradeAmount = DataDefaults.formatAmount((double) tradeAmount);
        }
    }

    public String getDisplayTradeAmount() {
        return displayTradeAmount;
    }

    /** 市值 */
    public void setTotalMarketValue(long totalMarketValue) {
        // Value supplied directly; its zero display always uses two decimals.
        this.totalMarketValue = totalMarketValue;
        displayTotalMarketValue = getDisplayMarketValue(lastSale, this.totalMarketValue, 2);
    }

    /** 最新价 <= 0 时直接用昨收计算市值，否则用最新价 */
    public void setTotalMarketValueByShare(long share) {
        this.totalShares = share;
        // During a halt or before the first trade lastSale is not positive, so yesterday's close
        // gives the price for the market value.
        double lastSaleShow = this.lastSale <= 0 ? yesterdayClosePrice : lastSale;
        setTotalMarketValueByShare(lastSaleShow, share);
    }

    public void setTotalMarketValueByShare(double lastSaleShow, long share) {
        totalMarketValue = DataDefaults.calculateMarketValue(share, lastSaleShow, 0, 0);
        // The gate still uses the real lastSale, so a zero result shows the placeholder only when
        // there is also no price; zero is formatted with the stock's decimal count.
        displayTotalMarketValue = getDisplayMarketValue(lastSale, this.totalMarketValue, decimalNum);
    }

    /** 获取显示的市值数据 */
    public String getDisplayTotalMarketValue() {
        return displayTotalMarketValue;
    }

    /** 流通市值 */
    public void setNetMarketValue(long netMarketValue) {
        this.netMarketValue = netMarketValue;
        displayNetMarketValue = getDisplayMarketValue(lastSale, this.netMarketValue, 2);
    }

    /**
     * Float share count is stored for later recompute in setLastSale, then valued at the last
     * price or yesterday's close.
     */
    public void setNetMarketValueByShare(long share) {
        this.netShares = share;
        double lastSaleShow = this.lastSale <= 0 ? yesterdayClosePrice : lastSale;
        setNetMarketValueByShare(lastSaleShow, share);
    }

    public void setNetMarketValueByShare(double lastSaleShow, long share) {
        netMarketValue = DataDefaults.calculateMarketValue(share, lastSaleShow, 0, 0);
        displayNetMarketValue = getDisplayMarketValue(lastSale, this.netMarketValue, decimalNum);
    }

    /**
     * Placeholder only when both price and value are zero; a zero value with a price shows zero
     * with the given decimals, otherwise DataDefaults formats the value.
     */
    public String getDisplayMarketValue(double lastSale, long value, int decimalNum) {
        String res;
        if (lastSale <= 0 && value == 0) {
            res = DataDefaults.PLACEHOLDER;
        } else if (value == 0) {
            res = DataDefaults.formatZero(decimalNum);
        } else {
            res = DataDefaults.formatMarketValue(value);
        }
        return res;
    }

    /** 获取显示的市值数据 */
    public String getDisplayNetMarketValue() {
        return displayNetMarketValue;
    }

    /**
     * Computes price × 250000000 × season / eps with BigDecimal, rounded half up to two decimals;
     * e.g. price 12.5, season 2 and eps 1000000000 give 6.25. Callers pass only non-zero eps,
     * since dividing by zero would throw ArithmeticException.
     */
    private double getPeUseEPS(long eps, int season, double lastSale) {
        double tmp = new BigDecimal(lastSale).multiply(new BigDecimal(250000000 * season))
                .divide(new BigDecimal(eps), 2, BigDecimal.ROUND_HALF_UP).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        return tmp;
    }

    /**
     * 市盈(动态)
     * 
     * @param eps
     *            每股收益
     * @param season
     *            季
     * @param pe
     *            市盈(动态)
     */
    public void setPE(long eps, int season, long pe) {
        // When eps or season is zero, the pe argument is taken as the value, except -1 which keeps
        // the previous PE; otherwise eps and season are stored and PE is computed from them.
        if (eps == 0 || season == 0) {
            if (pe != -1) {// 增加外部设值情况
                this.pe = pe;
            }
        } else {
            this.eps = eps;
            this.season = season;
            double lastSaleShow = this.lastSale <= 0 ? yesterdayClosePrice : lastSale;
            this.pe = getPeUseEPS(eps, season, lastSaleShow);
        }
        // The display is rebuilt on every path, including the -1 path where the value did not
        // change.
        displayPE = getDisplayValue(lastSale, this.pe, 2, false);
    }

    /**
     * Uses the season stored by an earlier setPE(eps, season, pe); while season is still 0 the
     * call only records eps and leaves PE and its display unchanged.
     */
    public void setPE(long eps) {
        this.eps = eps;
        if (eps == 0 || season == 0) {
            return;
        }
        double lastSaleShow = this.lastSale <= 0 ? yesterdayClosePrice : lastSale;
        // A zero price does not return here, so PE becomes 0 from a zero numerator.
        if (lastSaleShow < 0) {
            return;
        }
        pe = getPeUseEPS(eps, season, lastSaleShow);
        displayPE = getDisplayValue(lastSale, pe, 2, false);
    }

    /**
     * Raw PE is scaled from source scale 3 to at least two decimals.
     */
    public void setPE(int pe) {
        this.pe = DataDefaults.scaleValue(pe, 3, decimalNum < 2 ? 2 : decimalNum);
        displayPE = getDisplayValue(lastSale, this.pe, 2, false);
    }

    public String getDisplayPE() {
        return displayPE;
    }

    /** turnoverRatio[3649] 换手 */
    public void setTurnoverRatio(int turnoverRatio, int decimalNum) {
        // The source scale comes from the caller; the target is the stock's decimal count but
        // never fewer than 2.
        this.turnoverRatio = DataDefaults.scaleValue(turnoverRatio, decimalNum, this.decimalNum < 2 ? 2 : this.decimalNum);
        displayTurnoverRatio = getDisplayValue(lastSale, this.turnoverRatio, 2, true);
    }

    /** 显示换手 */
    public String getDisplayTurnoverRatio() {
        return displayTurnoverRatio;
    }

    /** liangbi[3671] 量比 */
    public void setLiangBi(int liangBi, int decimalNum) {
        // Unlike most fields, a zero ratio shows the placeholder even when a last price exists.
        this.liangBi = DataDefaults.scaleValue(liangBi, decimalNum, this.decimalNum < 2 ? 2 : this.decimalNum);
        if (this.liangBi == 0) {
            displayLiangBi = DataDefaults.PLACEHOLDER;
        } else {
            displayLiangBi = getDisplayValue(lastSale, this.liangBi, 2, false);
        }
    }

    public String getDisplayLiangBi() {
        return displayLiangBi;
    }

    /** nowhand[3650] 现手 */
    public void setNowHand(long nowHand) {
        // Same three outcomes as setTradeVolume, gated on lastSale and on the current hand.
        this.nowHand = nowHand;
        if (lastSale <= 0 || this.nowHand <= 0) {// 考虑到停牌
            if (lastSale <= 0) {
                displayNowHand = DataDefaults.PLACEHOLDER;
            } else {
                displayNowHand = DataDefaults.formatZero(0);
            }
        } else {
            displayNowHand = DataDefaults.formatVolume(nowHand);
        }
    }

    /** 显示现手 */
    public String getDisplayNowHand() {
        return displayNowHand;
    }

    public void setBSFlag(int biSFlag) {
        this.bSFlag = biSFlag;
    }

    public int getBSFlag() {
        return bSFlag;
    }

    /** delta[3651] 振幅 */
    public void setDelta(int delta) {
        // Raw amplitude from the packet, source scale 2 and at least two target decimals.
        this.delta = DataDefaults.scaleValue(delta, 2, decimalNum < 2 ? 2 : decimalNum);
        displayDelta = getDisplayValue(lastSale, this.delta, 2, true);
    }

    /**
     * Derives amplitude from high, low and yesterday's close; setHighPrice and setLowPrice both
     * call this.
     */
    public void setDelta() {
        // Example: high 11, low 9.5 and close 10 give (11 − 9.5) × 100 / 10 = 15; a high below the
        // low or a missing close or high gives 0.
        if (yesterdayClosePrice <= 0 || highPrice <= 0 || highPrice < lowPrice) {
            delta = 0;
        } else {
            delta = DataDefaults.scaleValue((highPrice - lowPrice) * 100 / yesterdayClosePrice, 0, 2);
        }
        displayDelta = getDisplayValue(lastSale, this.delta, 2, true);
    }

    /** 显示振幅 */
    public String getDisplayDelta() {
        return displayDelta;
    }

    /**
     * 每股净资产
     * 
     * @param netVal
     *            每股净资产
     */
    public void setNetVal(int netVal) {
        // Raw net value per share, source scale 3 and at least two target decimals.
        this.netVal = DataDefaults.scaleValue(netVal, 3, decimalNum < 2 ? 2 : decimalNum);
        displayNetVal = getDisplayValue(lastSale, this.netVal, 2, false);
    }

    /**
     * Does nothing when either input is not positive, leaving the previous net value and display
     * in place.
     */
    public void setNetValByDrIEPA(long netTotalVal, int iDrIEPA) {
        if (netTotalVal > 0 && iDrIEPA > 0) {
            // Example: total 500 over 100 gives 5.0, then scaled from source scale 0 to two
            // decimals.
            netVal = DataDefaults.scaleValue(netTotalVal * 1.0 / iDrIEPA, 0, 2);
            // The total value itself gates the display, so a positive total never produces the
            // placeholder.
            displayNetVal = getDisplayValue(netTotalVal, netVal, 2, false);
        }
    }

    /**
     * Stores iDrIEPA for setLastSale, then divides the last price, or yesterday's close during a
     * halt, by the scaled iDrIEPA.
     */
    public void setNetValByDrIEPA(int iDrIEPA) {
        this.iDrIEPA = iDrIEPA;
        // A non-positive input resets the net value to 0, which displays as the placeholder when
        // there is also no price.
        if (iDrIEPA <= 0) {
            netVal = 0;
        } else {
            double lastSaleShow = lastSale <= 0 ? yesterdayClosePrice : lastSale;
            double totalVal = DataDefaults.scaleValue(iDrIEPA, priceScale, decimalNum < 2 ? 2 : decimalNum);
            netVal = DataDefaults.scaleValue(lastSaleShow / totalVal, 0, decimalNum < 2 ? 2 : decimalNum);
        }
        displayNetVal = getDisplayValue(lastSale, this.netVal, 2, false);
    }

    public String getDisplayNetVal() {
        return displayNetVal;
    }

    /**
     * growth3min[3655] 3分钟增幅
     * 
     * @param decimalNum
     */
    public void setGrowth3min(int growth3min, int decimalNum) {
        // Source scale from the caller, at least two target decimals, shown with a percent sign.
        this.growth3min = DataDefaults.scaleValue(growth3min, decimalNum, this.decimalNum < 2 ? 2 : this.decimalNum);
        displayGrowth3min = getDisplayValue(lastSale, this.growth3min, 2, true);
    }

    public String getDisplayGrowth3min() {
        return displayGrowth3min;
    }

    /**
     * 0.22 ---> 22.00%
     * 
     * @param lastSale
     *            used to differ the state
     * @param value
     * @param decimals
     *            1 or 2 or 3 or 4 ...
     * @return
     */
    private static String getDisplayValue(double lastSale, double value, int decimals, boolean containPercent) {
        // Example: lastSale 0 and value 0 give the placeholder without a percent sign; lastSale
        // 10, value 0, two decimals and percent give formatZero(2) followed by the percent sign.
        String result = "";
        if (lastSale <= 0.0 && value == 0.0) {
            result = DataDefaults.PLACEHOLDER;
        } else {
            if (value == 0.0) {
                result = DataDefaults.formatZero(decimals);
            } else {
                result = DataDefaults.formatDecimal(value, decimals);
            }
            if (containPercent) {
                result += "%";
            }
        }
        return result;
    }

    /**
     * Object.clone makes a shallow copy, so the info and color arrays are shared between the copy
     * and the original; null is returned only if the clone call throws.
     */
    @Override
    public Object clone() {
        StockInfo stockInfo = null;
        try {
            stockInfo = (StockInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return stockInfo;
    }

    /** StockInfo拥有的fields中最新价设置为非均价的 */
    public String getDisplayLastSaleValue() {
        // The three value getters turn the placeholder into "0.00" and null into an empty string,
        // for views that must show a number.
        return getDisplayPriceValue(getDisplayLastSale());
    }

    /** StockInfo拥有的fields中涨跌设置为非均价的 */
    public String getDisplayNetDeltaValue() {
        return getDisplayPriceValue(getDisplayNetDelta());
    }

    /** StockInfo拥有的fields中涨幅设置为非均价的 */
    public String getDisplayParentChgValue() {
        return getDisplayPriceValue(getDisplayParentChg());
    }

    /**
     * A null input yields an empty string because showValue keeps its initial value.
     */
    private static String getDisplayPriceValue(String displayValue) {
        String showValue = "";
        if (displayValue == null) {
            displayValue = "";
        } else if (displayValue.equals(DataDefaults.PLACEHOLDER)) {
            showValue = "0.00";
        } else {
            showValue = displayValue;
        }
        return showValue;
    }

    /**
     * 涨跌标记（0：不变；＞0：变大；＜0：变小）
     * 
     * @return
     */
    public int getChangeLastSaleValue() {
        return changeLastSaleValue;
    }

    public boolean getChangeLastSaleFlag() {
        // True when the last price did not move, i.e. the stored flag is 0.
        return changeLastSaleValue == 0 ? true : false;
    }

    public void setLastSaleNotChange() {
        changeLastSaleValue = 0;
    }

    /**
     * Must run before setLastSale stores the new price, since it compares against the current
     * lastSale; e.g. stored 10 with new 9.8 gives 1, new 10.2 gives -1, and new 0 or 10 gives 0.
     */
    public void setChangeLastSaleFlag(double newLastSale) {
        int flag = 0;
        if (newLastSale == 0) {// 本次值没有时沿用上次的值不变化
            flag = 0;
        } else if (newLastSale < lastSale) {
            flag = 1;
        } else if (newLastSale > lastSale) {
            flag = -1;
        }
        changeLastSaleValue = flag;
    }

    /** 是否是标的股 */
    public void setRongZiRongQuanFlag(boolean b) {
        this.rongZiRongQuanFlag = b;
    }

    public boolean getRongZiRongQuanFlag() {
        return this.rongZiRongQuanFlag;
    }

    public void setStockStatus(short staus) {
        this.stockStatus = staus;
    }

    /**
     * 是否休市（0是交易，非0是休市）
     * 
     * @return
     */
    public boolean isTradingHalt() {
        // Any status other than 0 counts as halted.
        return stockStatus != 0;
    }

    public void setTradeFlag(int tradeFlag) {
        this.tradeFlag = tradeFlag;
    }

    /**
     * Example: not halted, tradeFlag 2 and a positive pre-market price make this true; tradeFlag 1
     * or 3 need a positive after-hours price, and any other flag gives false.
     */
    public boolean isBTorATHQVisible() {
        return !isTradingHalt() && ((tradeFlag == 2 && bTLastSale > 0) || ((tradeFlag == 1 || tradeFlag == 3) && aTLastSale > 0));
    }

    public String getBTorATFlag() {
        if (!isBTorATHQVisible()) {
            return "";
        }
        // Reached only when visible, so any flag other than 2 here is 1 or 3.
        return tradeFlag == 2 ? "盘前" : "盘后";
    }

    public double getBTorATNetDelta() {
        if (!isBTorATHQVisible()) {
            return 0;
        }
        // Returns 0 when nothing is visible, so callers need no separate visibility check for the
        // number.
        return tradeFlag == 2 ? bTNetDelta : aTNetDelta;
    }

    /**
     * The pre-market price gates its own display and those of the pre-market change and percent,
     * so it is set before them.
     */
    public void setBTLastSale(long lastSale, boolean isIndex) {
        bTLastSale = DataDefaults.scaleValue(lastSale, priceScale, this.decimalNum);
        int showDecimalNum = this.decimalNum;
        if (isIndex) {
            showDecimalNum = DataDefaults.getIndexDecimalNum(bTLastSale, decimalNum);
        }
        displayBTLastSale = getDisplayValue(bTLastSale, bTLastSale, showDecimalNum, false);
    }

    public void setBTParentChg(long parentChg) {
        // Fixed scale 2 to 2 as for the regular change percent, gated on the pre-market price.
        bTParentChg = DataDefaults.scaleValue(parentChg, 2, 2);
        displayBTParentChg = getDisplayValue(bTLastSale, bTParentChg, 2, true);
    }

    public void setBTNetDelta(long netDelta, boolean isIndex) {
        bTNetDelta = DataDefaults.scaleValue(netDelta, priceScale, decimalNum);
        int showDecimalNum = decimalNum;
        if (isIndex) {// 若是指数，则特殊处理小数位数
            // Shown decimals for an index come from the change value itself, not from the
            // pre-market price.
            showDecimalNum = DataDefaults.getIndexDecimalNum(bTNetDelta, decimalNum);
        }
        displayBTNetDelta = getDisplayValue(bTLastSale, bTNetDelta, showDecimalNum, false);
    }

    /**
     * After-hours counterpart of setBTLastSale; it gates the after-hours change and percent
     * displays.
     */
    public void setATLastSale(long lastSale, boolean isIndex) {
        aTLastSale = DataDefaults.scaleValue(lastSale, priceScale, decimalNum);
        int showDecimalNum = decimalNum;
        if (isIndex) {
            showDecimalNum = DataDefaults.getIndexDecimalNum(aTLastSale, decimalNum);
        }
        displayATLastSale = getDisplayValue(aTLastSale, aTLastSale, showDecimalNum, false);
    }

    public void setATParentChg(long parentChg) {
        // Gated on the after-hours price, so set the price first.
        aTParentChg = DataDefaults.scaleValue(parentChg, 2, 2);
        displayATParentChg = getDisplayValue(aTLastSale, aTParentChg, 2, true);
    }

    public void setATNetDelta(long netDelta, boolean isIndex) {
        aTNetDelta = DataDefaults.scaleValue(netDelta, priceScale, decimalNum);
        int showDecimalNum = decimalNum;
        if (isIndex) {// 若是指数，则特殊处理小数位数
            // As in the pre-market setter, the change value chooses the index decimals.
            showDecimalNum = DataDefaults.getIndexDecimalNum(aTNetDelta, decimalNum);
        }
        displayATNetDelta = getDisplayValue(aTLastSale, aTNetDelta, showDecimalNum, false);
    }

    /**
     * Numeric value for an item ID, using the same numbering as getDisplayValue(int); IDs outside
     * 1 to 16 return 0.
     */
    public double getValue(int itemID) {
        double value = 0;
        if (itemID > 0) {
            switch (itemID) {
            case 1:
                value = lastSale;
                break;
            case 2:
                value = parentChg;
                break;
            case 3:
                value = netDelta;
                break;
            case 4:
                value = growth3min;
                break;
            case 5:
                value = tradeVolume;
                break;
            case 6:
                value = nowHand;
                break;
            case 7:
                value = tradeAmount;
                break;
            case 8:
                value = liangBi;
                break;
            case 9:
                value = highPrice;
                break;
            case 10:
                value = lowPrice;
                break;
            case 11:
                value = delta;
                break;
            case 12:
                value = turnoverRatio;
                break;
            case 13:
                value = pe;
                break;
            case 14:
                value = netVal;
                break;
            case 15:
                value = totalMarketValue;
                break;
            case 16:
                value = netMarketValue;
                break;
            }
        }
        return value;
    }

    /**
     * 盘口脱
     * 
     * @param tabID
     * @return
     */
    public String getDisplayValue(int tabID) {
        // Display string for an item ID; unknown or non-positive IDs give an empty string.
        String value = "";
        if (tabID > 0) {
            switch (tabID) {
            case 1:
                // A halted stock with no last price shows yesterday's close instead of the
                // placeholder.
                if (isTradingHalt() && getLastSale() <= 0.0) {
                    value = getDisplayYesterdayClosePrice();
                } else {
                    value = getDisplayLastSale();
                }
                break;
            case 2:
                // While halted the percent column shows the localized halt text instead of a
                // number.
                if (isTradingHalt()) {
                    value = ResourceUtil.getString(R.string.trading_halt);
                } else {
                    value = getDisplayParentChg();
                }
                break;
            case 3:
                value = getDisplayNetDelta();
                break;
            case 4:
                value = getDisplayGrowth3min();
                break;
            case 5:
                value = getDisplayTradeVolume();
                break;
            case 6:
                value = getDisplayNowHand();
                break;
            case 7:
                value = getDisplayTradeAmount();
                break;
            case 8:
                value = getDisplayLiangBi();
                break;
            case 9:
                value = getDisplayHighPrice();
                break;
            case 10:
                value = getDisplayLowPrice();
                break;
            case 11:
                value = getDisplayDelta();
                break;
            case 12:
                value = getDisplayTurnoverRatio();
                break;
            case 13:
                value = getDisplayPE();
                break;
            case 14:
                value = getDisplayNetVal();
                break;
            case 15:
                value = getDisplayTotalMarketValue();
                break;
            case 16:
                value = getDisplayNetMarketValue();
                break;
            }
        }
        return value;
    }

    /**
     * 盘口脱 盘前盘后数据
     * 
     * @param tabID
     * @return
     */
    public String getDisplayBTorATValue(int tabID) {
        // Only IDs 1 to 3 are handled, and only while pre or after-market data is visible;
        // tradeFlag 2 picks pre-market strings, otherwise after-hours strings.
        String value = "";
        if (tabID > 0 && isBTorATHQVisible()) {
            switch (tabID) {
            case 1:
                value = (tradeFlag == 2) ? displayBTLastSale : displayATLastSale;
                break;
            case 2:
                value = (tradeFlag == 2) ? displayBTParentChg : displayATParentChg;
                break;
            case 3:
                value = (tradeFlag == 2) ? displayBTNetDelta : displayATNetDelta;
                break;
            }
        }
        return value;
    }

    // ////////////////////////////////////////////////////////////
    // *************************************************************
    // 行業信息 行業板塊
    private String str_hostBroker_name;// 行業名稱
    private String int_gpCount;// 股票數
    private String int_cxSeCount;// 超行阻力
    private String int_jcCount;// 與仲數
    private String int_zsCount;// 超行支援

    public String getStr_hostBroker_name() {
        return str_hostBroker_name;
    }

    public void setStr_hostBroker_name(String str_hostBroker_name) {
        this.str_hostBroker_name = str_hostBroker_name;
    }

    /**
     * Industry row: the five strings are copied into info slots 0 to 4; all quote fields keep
     * their defaults.
     */
    public StockInfo(String str_hostBroker_name2, String int_gpCount2, String int_cxSeCount2, String int_jcCount2, String int_zsCount2) {

        super();
        str_hostBroker_name = str_hostBroker_name2;
        int_gpCount = int_gpCount2;
        int_cxSeCount = int_cxSeCount2;
        int_jcCount = int_jcCount2;
        int_zsCount = int_zsCount2;
        // info is already allocated here because field initializers run before the constructor
        // body, even though the field is declared below.
        info[0] = str_hostBroker_name2;
        info[1] = int_gpCount2;
        info[2] = int_cxSeCount2;
        info[3] = int_jcCount2;
        info[4] = int_zsCount2;
    }

    /**
     * Generic display row with twelve slots; each list constructor fills a prefix, unfilled slots
     * stay null and getInfo throws for indexes outside 0 to 11.
     */
    private String[] info = new String[12];

    /**
     * Every entry starts at 0; getColor clamps whatever is stored into 0 to 2.
     */
    private int[] color = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    private boolean hasChanged = false;

    /**
     * Example: a stored -3 reads as 0 and a stored 5 as 2; an index of 12 or more returns 0, but a
     * negative index throws.
     */
    public int getColor(int index) {
        int ret = 0;
        if (color != null && index < color.length) {
            ret = color[index];
            if (ret < 0)
                ret = 0;
            if (ret > 2)
                ret = 2;
        }
        return ret;
    }

    public void setHasChanged(boolean hasChanged) {
        this.hasChanged = hasChanged;
    }

    /**
     * Only indexes 1 to 3 can report a background change; all others are false.
     */
    public boolean isChangeBackgroundColor(int index) {
        if (index > 0 && index < 4)
            return hasChanged;
        return false;
    }

    /**
     * 是否有公告
     * 
     * @return
     */
    public boolean hasAnnouncement() {
        return hasAnnouncement;
    }

    public void setHasAnnouncement(Boolean hasAnnouncement) {
        // A null Boolean is stored as false.
        this.hasAnnouncement = (hasAnnouncement != null) ? hasAnnouncement : false;
    }

    /**
     * Returns the code with its market suffix, not displayCode.
     */
    public String getCode() {
        return codeWithMarket;
    }

    public String getInfo(int index) {
        return info[index];
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getLevel() {
        return level;
    }

    public String getTradeMethod() {
        return tradeMethod;
    }

    public void setTradeMethod(String tradeMethod) {
        this.tradeMethod = tradeMethod;
    }

    // ////////////////////////////////////////////////////////////
    // *************************************************************

    // ////////////////////////////////////转股信息////////////////////////////////////////////
    public StockInfo(String marketCode, String name, String level, String tradeMethod, String noticeDate, String startDate, String inst) {
        // Conversion row: name is stored without setName and displayCode stays null; info holds
        // code, inst, startDate, noticeDate in that order, which differs from the parameter order.
        codeWithMarket = marketCode;
        this.name = name;
        this.level = level;
        this.tradeMethod = tradeMethod;
        this.noticeDate = noticeDate;
        this.startDate = startDate;
        this.inst = inst;
        info[0] = codeWithMarket;
        info[1] = this.inst;
        info[2] = this.startDate;
        info[3] = this.noticeDate;
    }

    private String noticeDate;// 公告日期
    private String startDate;// 停牌开始日
    private String inst;// 停牌日人气值

    // ////////////////////////////////////PE排名////////////////////////////////////////////
    private String standard;// 标准
    private String changeType;// 指数变动
    private String reportDate;// 报告期
    private String hyfl;// 市盈率

    public StockInfo(String code, String name, String level, String tradeMethod, String standard, String changeType, String reportDate, String hyfl) {
        // PE ranking row: info slots 0 to 4 hold code, standard, change type, report date and the
        // hyfl value.
        codeWithMarket = code;
        this.name = name;
        this.level = level;
        this.tradeMethod = tradeMethod;
        this.standard = standard;
        this.changeType = changeType;
        this.reportDate = reportDate;
        this.hyfl = hyfl;
        info[0] = codeWithMarket;
        info[1] = this.standard;
        info[2] = this.changeType;
        info[3] = this.reportDate;
        info[4] = this.hyfl;
    }

    private String int_sec;// int_sec:排名指标
    private String str_msecucode_hs;// str_msecucode_hs:沪深市场代码
    private String str_hostbroker;// str_hostbroker:机构
    private String share_total;// share_total:总股本

    public StockInfo(String marketSymbol, String name, String level, String tradeMethod, String int_sec, String str_msecucode_hs, String str_hostbroker,
            String share_total, String date) {
        super();
        // Ranking row: info slots 0 to 4 hold code, int_sec, market code, institution and total
        // shares.
        codeWithMarket = marketSymbol;
        this.name = name;
        this.level = level;
        this.tradeMethod = tradeMethod;
        this.int_sec = int_sec;
        this.str_msecucode_hs = str_msecucode_hs;
        this.str_hostbroker = str_hostbroker;
        this.share_total = share_total;
        info[0] = codeWithMarket;
        info[1] = this.int_sec;
        info[2] = this.str_msecucode_hs;
        info[3] = this.str_hostbroker;
        info[4] = this.share_total;
    }

    // ////////////////////////////////////股东回购///////////////////////////////////////////
    private String strBuyerName;// 8382,买方名称
    private String zsStartDate;// 8192-回购起始日期
    private String decShareNum;// 8243-回购数量
    // 8388-回购股份占总股本比例
    private String decShareNumRate;
    private String decPerPriceQFQ;// 8235-回购价格上限
    private String costRate;// 8220-预计回购金额

    public StockInfo(String code, String name, String level, String tradeMethod, String strBuyerName, String zsStartDate, String decShareNum, String decShareNumRate,
            String decPerPriceQFQ, String costRate) {
        // Buyback row fills info slots 0 to 6 in parameter order after the code.
        codeWithMarket = code;
        this.name = name;
        this.level = level;
        this.tradeMethod = tradeMethod;
        this.strBuyerName = strBuyerName;
        this.zsStartDate = zsStartDate;
        this.decShareNum = decShareNum;
        this.decShareNumRate = decShareNumRate;
        this.decPerPriceQFQ = decPerPriceQFQ;
        this.costRate = costRate;
        info[0] = codeWithMarket;
        info[1] = this.strBuyerName;
        info[2] = this.zsStartDate;
        info[3] = this.decShareNum;
        info[4] = this.decShareNumRate;
        info[5] = this.decPerPriceQFQ;
        info[6] = this.costRate;
    }

    // ////////////////////////////////////债券基本信息///////////////////////////////////////////
    private String isassrreo;
    private String name_buy;
    private String name_sell;
    private String name_obj;
    private String fajd;
    private String noticedate;

    public StockInfo(String code, String name, String level, String tradeMethod, String isassrreo, String name_buy, String name_sell, String name_obj, String fajd,
            String noticedate, int type) {

        // Bond row fills info slots 0 to 6; type is stored but not placed in info.
        codeWithMarket = code;
        this.name = name;
        this.level = level;
        this.tradeMethod = tradeMethod;
        this.isassrreo = isassrreo;
        this.name_buy = name_buy;
        this.name_sell = name_sell;
        this.name_obj = name_obj;
        this.fajd = fajd;
        this.noticedate = noticedate;
        this.type = type;
        info[0] = codeWithMarket;
        info[1] = this.isassrreo;
        info[2] = this.name_buy;
        info[3] = this.name_sell;
        info[4] = this.name_obj;
        info[5] = this.fajd;
        info[6] = this.noticedate;
    }

    // ////////////////////////////////////债券发行公告///////////////////////////////////////////
    private int type;

    // ////////////////////////////////////股权质押///////////////////////////////////////////
    private String shareHDName;// 9015,股东名称
    private String frozeninst;// 9017,质押机构
    private String shareFrozenNum;// 9018,质押数量（股）
    private String frozeninTotal;// 9023,质押数量占总股本比例
    private String frozenStartDate;// 9021,质押起始日
    private String freeDate;// 9022,质押股份解冻
    private String pcyjzt;// 9020,是否为平仓预警或平仓

    public StockInfo(String code, String name, String level, String tradeMethod, String shareHDName, String frozeninst, String shareFrozenNum, String frozeninTotal,
            String frozenStartDate, String freeDate, String pcyjzt, String noticeDate) {
        // Pledge row fills info slots 0 to 8; noticeDate is the same field the conversion
        // constructor writes.
        this.codeWithMarket = code;
        this.name = name;
        this.level = level;
        this.tradeMethod = tradeMethod;
        this.shareHDName = shareHDName;
        this.frozeninst = frozeninst;
        this.shareFrozenNum = shareFrozenNum;
        this.frozeninTotal = frozeninTotal;
        this.frozenStartDate = frozenStartDate;
        this.freeDate = freeDate;
        this.pcyjzt = pcyjzt;
        this.noticeDate = noticeDate;
        info[0] = codeWithMarket;
        info[1] = this.shareHDName;
        info[2] = this.frozeninst;
        info[3] = this.shareFrozenNum;
        info[4] = this.frozeninTotal;
        info[5] = this.frozenStartDate;
        info[6] = this.freeDate;
        info[7] = this.pcyjzt;
        info[8] = this.noticeDate;

    }

    // ////////////////////////////////////分红派息///////////////////////////////////////////
    private String cashbtaxf;// 10197,每10股现金红利（含税）
    private String cashataxf;// 10201,每10股现金红利（税后）
    private String bonusratio;// 10199,每10股送股比例
    private String transferratio;// 10200,每10股转赠比例
    private String dat_baogaoqi;// 10183,年报类型
    private String rightregdate;// 10190,权益登记日
    private String exdividenddate;// 10191,除息日
    private String assigndscrpt;// 10192,分配说明

    public StockInfo(String code, String name, String level, String tradeMethod, String cashbtaxf, String cashataxf, String bonusratio, String transferratio,
            String dat_baogaoqi, String noticedate, String rightregdate, String exdividenddate, String assigndscrpt) {

        // Dividend row fills info slots 0 to 9; noticedate is the same field the bond constructor
        // writes.
        codeWithMarket = code;
        this.name = name;
        this.level = level;
        this.tradeMethod = tradeMethod;
        this.cashbtaxf = cashbtaxf;
        this.cashataxf = cashataxf;
        this.bonusratio = bonusratio;
        this.transferratio = transferratio;
        this.dat_baogaoqi = dat_baogaoqi;
        this.noticedate = noticedate;
        this.rightregdate = rightregdate;
        this.tradeMethod = tradeMethod;
        this.exdividenddate = exdividenddate;
        this.assigndscrpt = assigndscrpt;

        info[0] = codeWithMarket;
        info[1] = this.cashbtaxf;
        info[2] = this.cashataxf;
        info[3] = this.bonusratio;
        info[4] = this.transferratio;
        info[5] = this.dat_baogaoqi;
        info[6] = this.noticedate;
        info[7] = this.rightregdate;
        info[8] = this.exdividenddate;
        info[9] = this.assigndscrpt;

    }

}
