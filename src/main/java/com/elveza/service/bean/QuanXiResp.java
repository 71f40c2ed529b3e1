package com.elveza.service.bean;

/**
 * 除权除息（权息）数据的回复（StockService）。这个应用没有读取它的字段。
 */
public class QuanXiResp {
}
