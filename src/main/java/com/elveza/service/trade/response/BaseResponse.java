package com.elveza.service.trade.response;

/**
 * A trade reply as a list page takes it: the message (function) it answers.
 */
public abstract class BaseResponse {

    public abstract short getFuncId();
}
