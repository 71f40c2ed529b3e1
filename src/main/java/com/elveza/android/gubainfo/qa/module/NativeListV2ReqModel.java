/*
 * Fetches the Q&A home's sections for one user through a QaRequest. CachedRequestModel drives the
 * request. saveCache writes the answer as JSON into the preferences, and loadCache reads it back
 * on the next start so the sections can show before the network answers.
 */
package com.elveza.android.gubainfo.qa.module;

import com.elveza.android.display.model.CachedRequestModel;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.network.connect.HttpRequest;
import com.elveza.android.util.JsonUtil;
import com.elveza.android.util.PrefsUtil;
import com.elveza.service.guba.bean.qa.V2.QANativeListV2;
import com.elveza.service.guba.qa.QaApi;

import retrofit2.Call;
import retrofit2.Callback;

/** The sections of the Q&A home for the user; the last answer is kept for the next start. */
public class NativeListV2ReqModel extends CachedRequestModel {

    /**
     * The key does not contain the user id, so one kept answer is shared whatever user the model
     * is built for.
     */
    private static final String CACHE_KEY = "qa_home_native_list";
    private final String userId;

    public NativeListV2ReqModel(String userId, ResponseCallback<QANativeListV2> callback) {
        super(callback);
        this.userId = userId;
    }

    @Override
    protected HttpRequest createRequest() {
        return new QaRequest<QANativeListV2>() {
            @Override
            protected Call<QANativeListV2> call(Callback<QANativeListV2> callback) {
                // The user id given at construction is sent with every request this model makes.
                return QaApi.getNativeListV2(userId, callback);
            }
        }.send();
    }

    @Override
    protected void saveCache(Object data) {
        // The whole answer object is stored as one JSON string, replacing the one kept before.
        PrefsUtil.putString(CACHE_KEY, JsonUtil.toJson(data));
    }

    /** The kept answer, or null. */
    @Override
    public Object loadCache() {
        String json = PrefsUtil.getString(CACHE_KEY, null);
        // Any RuntimeException while reading the stored JSON counts as no cache. A stored string
        // that no longer fits QANativeListV2 then gives null instead of stopping the screen.
        try {
            return json == null ? null : JsonUtil.fromJson(json, QANativeListV2.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
