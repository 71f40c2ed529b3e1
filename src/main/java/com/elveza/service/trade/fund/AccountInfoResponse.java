/*
 * Decodes the reply that tells what an entrust may be into thirteen fields, one int and twelve
 * texts, each with a getter. The constructor passes the network response to the inherited parse,
 * and readBody takes the body values one after another in the layout the class comment gives.
 */
package com.elveza.service.trade.fund;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * What an entrust may be (2003). After the common header: market 4, maximum quantity 32, error
 * code (int), exchange flag 4, exchange code 32, account code 32, lot size 16, extra info 255,
 * risk level 4, risk message 255, fee rate 16, entrust limit 32, fee flag 4.
 */
public class AccountInfoResponse extends CommonResponse {

    private String market;
    private String availableQuantity;
    /**
     * Read as a whole int, not as fixed-width text like the fields around it.
     */
    private int errorCode;
    private String exchangeFlag;
    private String exchangeCode;
    private String accountCode;
    /**
     * Starts at "0", so the getter gives "0" rather than null if readBody never runs; otherwise
     * readBody overwrites it.
     */
    private String lotSize = "0";
    private String extraInfo;
    private String riskLevel;
    private String riskMessage;
    private String feeRate;
    private String entrustLimit;
    private String feeFlag;

    public AccountInfoResponse(TradeNetworkResponse response) {
        parse(response);
    }

    /**
     * Each read takes the next value of the fixed width the class comment names, so these lines
     * must follow the layout exactly; moving one shifts every later field.
     */
    @Override
    protected void readBody(TradeDataReader dr) {
        market = dr.readText(4);
        availableQuantity = dr.readText(32);
        errorCode = dr.readInt();
        exchangeFlag = dr.readText(4);
        exchangeCode = dr.readText(32);
        accountCode = dr.readText(32);
        lotSize = dr.readText(16);
        extraInfo = dr.readText(255);
        riskLevel = dr.readText(4);
        riskMessage = dr.readText(255);
        feeRate = dr.readText(16);
        entrustLimit = dr.readText(32);
        feeFlag = dr.readText(4);
    }

    public String getMarket() {
        return market;
    }

    public String getAvailableQuantity() {
        return availableQuantity;
    }

    /**
     * Another name for the same field that getAvailableQuantity returns.
     */
    public String getAvailableQuota() {
        return availableQuantity;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getExchangeFlag() {
        return exchangeFlag;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public String getLotSize() {
        return lotSize;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getRiskLevel() {
        return riskLevel;
    }

    public String getRiskMessage() {
        return riskMessage;
    }

    public String getFeeRate() {
        return feeRate;
    }

    public String getEntrustLimit() {
        return entrustLimit;
    }

    public String getFeeFlag() {
        return feeFlag;
    }
}
