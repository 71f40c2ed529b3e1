package com.elveza.stock.selfstock.bean;

import com.elveza.account.AccountManager;
import com.elveza.stock.stockquery.StockDataBaseHelper;

import java.io.Serializable;

/**
 * 描述：分组中的一只自选股（所属用户、分组、持有状态、排序），股票信息见 StockInfoPo
 */
@SuppressWarnings("serial")
public class SelfStockPo implements Serializable {
    private String uid;
    private String groupId;
    private StockInfoPo stockInfoPo;
    private int holdState;
    private int sortIndex;

    public SelfStockPo(String uid, String groupId, StockInfoPo stockInfoPo) {
        this.uid = uid;
        this.groupId = groupId;
        this.stockInfoPo = stockInfoPo;
    }

    /**
     * Builds the stock of a group from its code and the stock table's record for it; without a
     * record the code stands in for the name. fromServer tells a stock that came from the server's
     * group (stored under the logged-in uid) from a local one (stored under the anonymous uid).
     */
    public static SelfStockPo buildSelfStockPo(StockDataBaseHelper.StockRecord record, String codeWithMarket,
                                               boolean fromServer, String groupId) {
        StockInfoPo info = record == null ? new StockInfoPo(codeWithMarket, codeWithMarket)
                : new StockInfoPo(codeWithMarket, record.name, record.code, record.market, record.type);
        String uid = fromServer ? AccountManager.AccountInfo.getUID() : SelfStockGroupPo.ANONYMOUS_UID;
        return new SelfStockPo(uid, groupId, info);
    }

    public String getUid() {
        return uid;
    }

    public String getGroupId() {
        return groupId;
    }

    public StockInfoPo getStockInfoPo() {
        return stockInfoPo;
    }

    public String getCodeWithMarket() {
        return stockInfoPo == null ? null : stockInfoPo.getCodeWithMarket();
    }

    public String getName() {
        return stockInfoPo == null ? null : stockInfoPo.getName();
    }

    public boolean isHold() {
        return holdState == SelfStockGroupPo.HAVE_STATE_VALUE;
    }

    public int getHoldState() {
        return holdState;
    }

    public void setHoldState(int holdState) {
        this.holdState = holdState;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public static String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS SelfStockTable(uid VARCHAR NOT NULL,groupId VARCHAR NOT NULL,codeWithMarket VARCHAR NOT NULL,holdState INTEGER DEFAULT 0,sortIndex INTEGER,CONSTRAINT pk_t1 PRIMARY KEY (uid, groupId, codeWithMarket));";
    }
}
