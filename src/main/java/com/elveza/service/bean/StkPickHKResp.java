package com.elveza.service.bean;

import java.util.List;

/**
 * The answer of the Hong Kong stock-pick pools: a status (0 is success), its message, when the
 * pool was last updated, how many rows it holds in all, and the rows asked for.
 */
public class StkPickHKResp<T> {

    private int Status;
    private String Message;
    private String UpdateTime;
    private int TotalCount;
    private List<T> Data;

    public boolean isSuccess() {
        return Status == 0;
    }

    public String getMessage() {
        return Message;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    public List<T> getData() {
        return Data;
    }
}
