package com.elveza.android.lib.h5.bridge;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elveza.android.lib.h5.H5Presenter;
import com.elveza.android.lib.h5.handler.H5Handler;
import com.elveza.android.lib.h5.view.AttachView;
import com.elveza.android.lib.h5.view.H5View;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A handler with the page's state at hand: its presenter, the bar around it, the arguments it was
 * opened with and the main thread; answers go back to the page's functions by name.
 */
public abstract class H5BaseBridge extends H5Handler {

    protected H5Presenter webH5JSPresenter;
    protected AttachView attachView;
    protected final Bundle mBundle;
    protected final Handler mUIHandler = new Handler(Looper.getMainLooper());

    protected H5BaseBridge(H5View view, Class<?> methodsClass) {
        super(view, methodsClass);
        attachView = view.getAttachView();
        Bundle arguments = view.getArguments();
        mBundle = arguments == null ? new Bundle() : arguments;
    }

    /** The JS object the page calls. */
    @Override
    public String getName() {
        return "emH5";
    }

    @Override
    public void setWebH5JSPresenter(H5Presenter presenter) {
        webH5JSPresenter = presenter;
    }

    /** Calls the page's function with one text argument. */
    protected void executeCallBack(String callbackName, String data) {
        if (TextUtils.isEmpty(callbackName)) {
            return;
        }
        mH5WebView.callJs(callbackName + "(" + JSONObject.quote(data == null ? "" : data) + ")");
    }

    /** The usual answer: {"result": 1 or 0, "message", "data"}. */
    protected String getCacllBackJson(boolean success, String message, JSONObject data) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("result", success ? 1 : 0).put("message", message == null ? "" : message)
                    .put("data", data == null ? new JSONObject() : data);
        } catch (JSONException e) {
            // plain values
        }
        return answer.toString();
    }

    @Override
    public void onDestroy() {
        mUIHandler.removeCallbacksAndMessages(null);
    }
}
