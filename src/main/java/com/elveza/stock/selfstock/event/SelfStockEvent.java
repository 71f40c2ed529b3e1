/*
 * Immutable result of one self-stock server request, carried over EventBus to listeners that
 * dispatch on type and check resultCode.
 */
package com.elveza.stock.selfstock.event;

/**
 * 自选股服务器请求的结果，经 EventBus 发出。type：913 当前分组的股票已取回；921 他人的自选分组已取回（data 为其默认分组 id）；
 * 922 他人分组的股票已取回（data 为 List&lt;Stock&gt;）。resultCode -1 表示请求失败。
 */
public class SelfStockEvent {
    public static final int TYPE_GROUP_STOCKS = 913;
    public static final int TYPE_USER_GROUPS = 921;
    public static final int TYPE_USER_GROUP_STOCKS = 922;
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAIL = -1;

    private final int type;
    private final int resultCode;
    /**
     * The payload depends on the sender. requestGroupStocks passes the group id on success and on
     * failure. syncGroups and the signed-out refresh pass null. The 921 and 922 requests pass null
     * when they fail.
     */
    private final Object data;

    public SelfStockEvent(int type, int resultCode, Object data) {
        this.type = type;
        this.resultCode = resultCode;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public int getResultCode() {
        return resultCode;
    }

    public Object getData() {
        return data;
    }
}
