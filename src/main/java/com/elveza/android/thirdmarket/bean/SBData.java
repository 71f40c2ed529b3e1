/*
 * Result holder with chainable setters: each setter assigns one field and returns this, so new
 * SBData().id(3).success().data(x) fills it in one expression.
 */
package com.elveza.android.thirdmarket.bean;

public class SBData {
    /**
     * Stays false unless success() is called, since no setter clears it.
     */
    public boolean success = false;
    public int code;
    public String msg;
    public Object data;
    public int requestId;


    public SBData id(int requestId){
        this.requestId = requestId;
        return this;
    }

    public SBData success(){
        this.success = true;
        return this;
    }
    public SBData code(int code){
        this.code = code;
        return this;
    }
    public SBData msg(String msg){
        this.msg = msg;
        return this;
    }
    public SBData data(Object data){
        this.data = data;
        return this;
    }


}
