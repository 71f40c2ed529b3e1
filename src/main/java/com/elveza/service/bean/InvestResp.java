package com.elveza.service.bean;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

/**
 * The answer of the theme and limit-up services: a status (0 is success), its message, and the
 * data, whose form depends on the endpoint and is read with {@link #getData(Type)}.
 */
public class InvestResp {

    private int Status;
    private String Message;
    private JsonElement Data;

    public boolean isSuccess() {
        return Status == 0;
    }

    public String getMessage() {
        return Message;
    }

    public <T> T getData(Type type) {
        return Data == null || Data.isJsonNull() ? null : new Gson().<T>fromJson(Data, type);
    }
}
