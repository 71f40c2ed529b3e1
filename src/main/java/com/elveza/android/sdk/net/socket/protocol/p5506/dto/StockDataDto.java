package com.elveza.android.sdk.net.socket.protocol.p5506.dto;

/** One change of the stock code table (P5506): the stock and what to do with its row. */
public class StockDataDto {
    public ActionType actionType;
    public long incrementId;
    public String code;
    public String name;
    public String pinyin;
    public int market;
    public int type;
}
