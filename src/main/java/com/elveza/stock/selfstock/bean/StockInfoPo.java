/*
 * Holds a stock's code with market, name, code-table code, market and type, and gives the SQL for
 * StockInfoTable, which keeps one row per code.
 */
package com.elveza.stock.selfstock.bean;

import java.io.Serializable;

/**
 * 描述：自选股的股票基本信息（代码、名称、码表代码、市场、类型），存于自选股数据库的 StockInfoTable
 */
@SuppressWarnings("serial")
public class StockInfoPo implements Serializable {
    private String codeWithMarket;
    private String name;
    private String tableCode;
    private String market;
    private int type;

    /**
     * The short form leaves tableCode and market null and type 0; SelfStockPo.buildSelfStockPo
     * uses it, with the code as the name, for a code that has no stock-table record.
     */
    public StockInfoPo(String codeWithMarket, String name) {
        this.codeWithMarket = codeWithMarket;
        this.name = name;
    }

    public StockInfoPo(String codeWithMarket, String name, String tableCode, String market, int type) {
        this(codeWithMarket, name);
        this.tableCode = tableCode;
        this.market = market;
        this.type = type;
    }

    public String getCodeWithMarket() {
        return codeWithMarket;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTableCode() {
        return tableCode;
    }

    public void setTableCode(String tableCode) {
        this.tableCode = tableCode;
    }

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static String createTableSql() {
        // Keyed by codeWithMarket alone, so every user and group that holds a stock shares one
        // row, and the last write of its name or market wins.
        return "CREATE TABLE IF NOT EXISTS StockInfoTable(codeWithMarket VARCHAR PRIMARY KEY NOT NULL,name VARCHAR,tableCode VARCHAR,market VARCHAR,type INTEGER DEFAULT 0);";
    }
}
