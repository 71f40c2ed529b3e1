/*
 * Parses one stock's tradable info in its constructor into eleven text fields, read once and in
 * wire order by readBody. Every field starts as an empty string, so if readBody does not run, the
 * getters return empty strings, not null. getErrorCode and getErrorMessage return the inherited
 * status and message.
 */
package com.elveza.service.trade.response.credit;

import com.elveza.android.trade.model.TradeDataReader;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.service.trade.response.CommonResponse;

/**
 * What may be traded of a stock (1302): code 32, name 32, the quantity 32 and the contract 32
 * it goes to; then the quantity available 32, the account type 4, the risk check's flag 4 and
 * text 255, the masked holder 255, the price mode 4 and the extra flag 32.
 */
public class StockInfoResponse extends CommonResponse {

    /**
     * stockCode and stockName are public and have no getters, unlike the nine private fields.
     */
    public String stockCode = "";
    public String stockName = "";
    private String quantity = "";
    private String hybh = "";
    private String availableAmount = "";
    private String accountType = "";
    private String fjjjFlag = "";
    private String fjjjInfo = "";
    private String maskedInfo = "";
    private String priceMode = "";
    private String extraInfo = "";

    public StockInfoResponse(TradeNetworkResponse response) {
        parse(response);
    }

    @Override
    protected void readBody(TradeDataReader dr) {
        // Order and widths must follow the wire exactly: five 32-wide fields, then widths of 4, 4,
        // 255, 255, 4 and 32. One wrong width misaligns every field read after it.
        stockCode = dr.readText(32);
        stockName = dr.readText(32);
        quantity = dr.readText(32);
        hybh = dr.readText(32);
        availableAmount = dr.readText(32);
        accountType = dr.readText(4);
        fjjjFlag = dr.readText(4);
        fjjjInfo = dr.readText(255);
        maskedInfo = dr.readText(255);
        priceMode = dr.readText(4);
        extraInfo = dr.readText(32);
    }

    public String getAvailableAmount() {
        return availableAmount;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getFjjjFlag() {
        return fjjjFlag;
    }

    public String getFjjjInfo() {
        return fjjjInfo;
    }

    public String getMaskedInfo() {
        return maskedInfo;
    }

    public String getPriceMode() {
        return priceMode;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getErrorCode() {
        return getStatus();
    }

    public String getQuantity() {
        return quantity;
    }

    public String getHybh() {
        return hybh;
    }

    public String getErrorMessage() {
        return getMessage();
    }
}
