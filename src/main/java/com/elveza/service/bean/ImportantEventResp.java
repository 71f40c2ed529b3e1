package com.elveza.service.bean;

/**
 * 个股大事提醒的回复（StockService）。这个应用没有读取它的字段。
 */
public class ImportantEventResp {
}
