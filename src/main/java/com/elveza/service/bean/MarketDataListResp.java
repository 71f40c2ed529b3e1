package com.elveza.service.bean;

/**
 * 行情数据列表的回复，列表项为 T（StockService）。这个应用没有读取它的字段。
 */
public class MarketDataListResp<T> {
}
