package com.elveza.service.bean;

/**
 * 一天的融资融券数据（StockService）。这个应用没有读取它的字段。
 */
public class RZRQInfo {
}
