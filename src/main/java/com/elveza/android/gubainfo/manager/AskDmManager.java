/*
 * Sends a question about a stock to the forum's /askdm/add path and reports the outcome to a
 * handler. The factory builds one manager for each question, holding the code, text and callback
 * fields. send posts them, and the listener parses the answer body and gives the handler a Bundle
 * as the message obj, with what 0.
 */
package com.elveza.android.gubainfo.manager;

import android.os.Bundle;
import android.os.Handler;

import com.elveza.android.gubainfo.model.GubaInfoResult;
import com.elveza.service.guba.manager.GubaRequestManager;

/**
 * Asks a listed company's board secretary a question about its stock: the handler's bundle holds
 * "isSuccess" and the answer ("AskDmResult").
 */
public class AskDmManager {

    private final String stockCode;
    private final String content;
    private final String callback;

    private AskDmManager(String stockCode, String content, String callback) {
        this.stockCode = stockCode;
        this.content = content;
        this.callback = callback;
    }

    public static AskDmManager getInatance(String stockCode, String content, String callback) {
        return new AskDmManager(stockCode, content, callback);
    }

    public void send(final Handler handler) {
        GubaRequestManager.getInstance().write("/askdm/add",
                GubaRequestManager.writeParams("code", stockCode, "text", content, "callback", callback),
                new GubaRequestManager.ResultListener() {
                    @Override
                    public void onResult(String body) {
                        // parse returns null for a null body or for text that is not such JSON, so
                        // isSuccess below is then false.
                        GubaInfoResult result = GubaInfoResult.parse(body);
                        Bundle bundle = new Bundle();
                        // Success needs both a parsed answer and rc equal to 1. Any other rc, such
                        // as 0, gives false, while the parsed result still goes into the bundle.
                        bundle.putBoolean("isSuccess", result != null && result.rc == 1);
                        bundle.putSerializable("AskDmResult", result);
                        handler.sendMessage(handler.obtainMessage(0, bundle));
                    }
                });
    }
}
