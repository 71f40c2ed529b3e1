/*
 * Sends one follow or unfollow of a theme and hands the callback the list parsed from the answer's
 * List field. setTarget, or one of its two aliases, must run before send, because the request
 * reads categoryCode and focus when the service call is made.
 */
package com.elveza.android.stockpick.model;

import com.elveza.android.display.model.SingleRequestModel;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.service.bean.InvestResp;
import com.elveza.service.bean.SetFocusedThemes;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Follows or unfollows a theme for the user; the callback gets the results
 * ({@code List<SetFocusedThemes>}), or the error.
 */
public class FocusRequest extends SingleRequestModel<Object> {

    private String categoryCode;
    private boolean focus;

    public FocusRequest(ResponseCallback callback) {
        super(callback);
    }

    /** The theme and whether it is to be followed (else unfollowed). */
    public void setTarget(String categoryCode, boolean focus) {
        this.categoryCode = categoryCode;
        this.focus = focus;
    }

    /**
     * Does exactly what setTarget does.
     */
    public void setParams(String categoryCode, boolean focus) {
        setTarget(categoryCode, focus);
    }

    public void setFollow(String categoryCode, boolean focus) {
        setTarget(categoryCode, focus);
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    /** Whether the request follows the theme (else unfollows it). */
    public boolean isFocused() {
        return focus;
    }

    /**
     * Returns the same flag as isFocused.
     */
    public boolean isFocus() {
        return focus;
    }

    /**
     * Returns the same flag as isFocused.
     */
    public boolean isFollowed() {
        return focus;
    }

    public void send() {
        request();
    }

    @Override
    protected HttpRequest createRequest() {
        return new ServiceRequest<InvestResp>() {
            @Override
            protected Call call(Callback<InvestResp> callback) {
                // The fields are read here, at call time, not when setTarget ran.
                return com.elveza.service.invest.InvestRequests.updateFocusedThemes(categoryCode, focus, callback);
            }
        }.send();
    }

    @Override
    protected void onResponse(Object data) {
        // Treats the data as an InvestResp, the type that createRequest asks the service for.
        JsonObject answer = ((InvestResp) data).getData(JsonObject.class);
        // Starts empty, so the callback gets an empty list rather than null when the answer is
        // missing or has no List field.
        List<SetFocusedThemes> results = new ArrayList<>();
        if (answer != null && answer.has("List")) {
            // The TypeToken keeps the element type SetFocusedThemes, so Gson builds those objects
            // and not plain maps.
            results = new com.google.gson.Gson().fromJson(answer.get("List"), new TypeToken<List<SetFocusedThemes>>() {
            }.getType());
        }
        // The parent gets the parsed list in place of the raw answer.
        super.onResponse(results);
    }
}
