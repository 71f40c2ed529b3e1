package com.elveza.service.guba.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A stock the recognition service found in a picture: its code and its market (1 Shanghai, 0 Shenzhen). */
public class RecognizeStock implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("Code")
    private String code;
    @SerializedName("Market")
    private String market;
    @SerializedName("Name")
    private String name;

    public String getCode() {
        return code;
    }

    public String getMarket() {
        return market;
    }

    public String getName() {
        return name;
    }
}
