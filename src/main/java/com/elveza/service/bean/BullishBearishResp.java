package com.elveza.service.bean;

/**
 * 个股看涨看跌投票结果的回复（StockService）。这个应用没有读取它的字段。
 */
public class BullishBearishResp {
}
