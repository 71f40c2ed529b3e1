package com.elveza.android.sdk.net.socket.protocol.p5533.dto;

import com.elveza.android.sdk.net.socket.protocol.p5506.dto.ActionType;

/** One change of the table of stocks' former names (P5533): the name and what to do with its row. */
public class StockUsedNameDto {
    public ActionType actionType;
    public long incrementId;
    public long primaryId;
    public String code;
    public int market;
    public String pinyin;
    public String name;
    public int nameType;
}
