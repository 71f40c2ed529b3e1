package com.elveza.service.bean;

/**
 * 看涨看跌投票的回复（StockService）。这个应用没有读取它的字段。
 */
public class BullishBearishWriteResp {
}
