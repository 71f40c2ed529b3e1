package com.elveza.sdk.home.api;

import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Callback;

import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceIds;
import com.elveza.android.util.DeviceInfoUtil;
import com.elveza.config.ADConfig;
import com.elveza.config.HomeConfig;
import com.elveza.config.MeConfig;
import com.elveza.config.PushConfig;
import com.elveza.sdk.home.bean.FlowRequestBody;
import com.elveza.sdk.home.bean.me.SignedReply;
import com.elveza.sdk.home.bean.old.MarketAdRequest;
import com.elveza.sdk.home.bean.old.MarketAdResponse;
import com.elveza.sdk.home.bean.old.ServiceMessageReply;

import java.util.HashMap;
import java.util.Map;

public class HomeRequests {

    /**
     * Created once at class load from the shared Retrofit manager, and every method here shares
     * it.
     */
    private final static HomeApi api = com.elveza.android.network.connect.http.retrofit.RetrofitManager.Holder.INSTANCE.create(HomeApi.class);

    public static Call<String> getByUrl(String url, Callback<String> callback) {
        // enqueue runs the request off the calling thread and reports to the callback; a Call can
        // be sent only once, so the returned one is for cancelling, not resending.
        Call<String> call = api.getByUrl(url);
        call.enqueue(callback);
        return call;
    }

    public static Call<String> getPlainByUrl(String url, Callback<String> callback) {
        Call<String> call = api.getPlainByUrl(url);
        call.enqueue(callback);
        return call;
    }

    public static Call<String> getRawByUrl(String url, Callback<String> callback) {
        Call<String> call = api.getRawByUrl(url);
        call.enqueue(callback);
        return call;
    }

    public static Call<String> postFlow(FlowRequestBody body, Callback<String> callback) {
        Call<String> call = api.postFlow(buildUrl(HomeConfig.flowEndpoint.get(), true), body);
        call.enqueue(callback);
        return call;
    }

    public static Call<MarketAdResponse> postMarketAd(MarketAdRequest request, Callback<MarketAdResponse> callback) {
        Call<MarketAdResponse> apiCall = api.postMarketAd(buildUrl(ADConfig.adUrl.get(), true), request);
        apiCall.enqueue(callback);
        return apiCall;
    }

    public static Call<ServiceMessageReply> getServiceMessages(String uid, String appType, String version, int pageNo, int pageSize, String nexttoken, Callback<ServiceMessageReply> callback) {
        // Retrofit throws for null values in a query map, so uid, appType, version and nexttoken
        // must not be null; the ints are boxed and never null.
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("appType", appType);
        params.put("clientVersion", version);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("nexttoken", nexttoken);
        Call<ServiceMessageReply> apiCall = api.getServiceMessages(buildUrl(PushConfig.serviceMessagePoint.get(), true), params);
        apiCall.enqueue(callback);
        return apiCall;
    }

    public static Call<SignedReply> signIn(String sToken, String accountId, String userId, String username, String version, Callback<SignedReply> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("", accountId);
        params.put("", userId);
        params.put("", username);
        params.put("", "android");
        params.put("ProductType", sToken);
        params.put("Version", version);
        // The device fields are looked up on every call rather than cached.
        params.put("DeviceType", DeviceInfoUtil.getDeviceType());
        params.put("DeviceModel", DeviceInfoUtil.getDeviceModel());
        params.put("UniqueID", DeviceIds.getDeviceId(AppContext.getContext()));
        Call<SignedReply> apiCall = api.signIn(buildUrl(MeConfig.signedServer.get(), true), params);
        apiCall.enqueue(callback);
        return apiCall;
    }

    public static Call<SignedReply> getSignInfo(String sToken, String accountId, String userId, String username, String version, Callback<SignedReply> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("", accountId);
        params.put("", userId);
        params.put("", username);
        params.put("", "android");
        params.put("ProductType", sToken);
        params.put("Version", version);
        params.put("DeviceType", DeviceInfoUtil.getDeviceType());
        params.put("DeviceModel", DeviceInfoUtil.getDeviceModel());
        params.put("UniqueID", DeviceIds.getDeviceId(AppContext.getContext()));
        Call<SignedReply> apiCall = api.getSignInfo(buildUrl(MeConfig.signedServer.get(), true), params);
        apiCall.enqueue(callback);
        return apiCall;
    }

    public static Call<String> getCdnContent(Map<String, Object> params, Callback<String> callback) {
        // Reuses the infoService GET, whose query map is marked encoded, so the caller's keys and
        // values must already be URL-encoded.
        Call<String> call = api.getMarketInfo(buildUrl(HomeConfig.cdnEndPoint.get(), true), params);
        call.enqueue(callback);
        return call;
    }

    // Prepends a scheme when the address has none
    private static String buildUrl(String url, boolean isSsl) {
        return (TextUtils.isEmpty(url) || url.startsWith("http")) ? url : (isSsl ? "https://" : "http://") + url;
    }
}
