package com.elveza.service.guba.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/** The recognition service's answer: status 0 with the stocks found, or another status and why not. */
public class RecognizeStockResp implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("ResultStatus")
    private int resultStatus = -1;
    @SerializedName("Message")
    private String message;
    @SerializedName("ResultObj")
    private List<RecognizeStock> resultObj;

    public int getResultStatus() {
        return resultStatus;
    }

    public String getMessage() {
        return message;
    }

    public List<RecognizeStock> getResultObj() {
        return resultObj;
    }
}
