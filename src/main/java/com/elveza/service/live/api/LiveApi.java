/*
 * Fetches the live channel list and the home banners through a Retrofit service created on first
 * use. Both requests go to one configured base URL with the same device and app parameters. Each
 * call is enqueued with the caller's callback and then returned.
 */
package com.elveza.service.live.api;

import android.os.Build;

import retrofit2.Call;
import retrofit2.Callback;

import com.elveza.android.network.connect.BaseApi;
import com.elveza.android.network.connect.http.client.ApiClient;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.DeviceInfoUtil;
import com.elveza.android.util.NetworkUtil;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.android.util.device.DeviceIdProvider;
import com.elveza.android.util.device.product.ProductInfo;
import com.elveza.config.ZhiboConfig;
import com.elveza.service.live.bean.BannersResponse;
import com.elveza.service.live.bean.ChannelsResponse;

import java.util.Map;

/**
 * 直播服务
 */
public class LiveApi extends BaseApi {

    private static LiveService api;

    /**
     * 获取直播列表
     */
    public static Call<ChannelsResponse> getChannels(Callback<ChannelsResponse> callback) {
        // The base URL and the parameter map are built again for every request, so the current
        // network type and configured URL are read each time.
        Call<ChannelsResponse> call = getApi().fetchChannels(getBaseUrl(), buildParams());
        call.enqueue(callback);
        return call;
    }

    /**
     * 获取首页banners
     */
    public static Call<BannersResponse> getBanners(Callback<BannersResponse> callback) {
        Call<BannersResponse> call = getApi().fetchBanners(getBaseUrl(), buildParams());
        call.enqueue(callback);
        return call;
    }

    private static LiveService getApi() {
        if (api == null) {
            api = ApiClient.Holder.INSTANCE.create(LiveService.class);
        }
        return api;
    }

    private static String getBaseUrl() {
        String baseUrl = ZhiboConfig.baseZhiboURL.get();
        baseUrl = NumberFormatUtil.formatUrl(baseUrl);
        return baseUrl;
    }


    private static Map<String, Object> buildParams() {
        // Starts from the map BaseApi supplies and adds the client fields on top of it; any key of
        // the same name already in that map is replaced here.
        Map<String, Object> params = getBaseParams();
        params.put("plat", "Android");
        params.put("product", ProductInfo.PRODUCT);
        params.put("device_id", DeviceIdProvider.getId());
        params.put("version", DeviceInfo.getVersionName());
        params.put("network", NetworkUtil.getNetworkType(AppContext.getContext()));
        // On a simulator the model gets a suffix, so a phone model X is sent as X|Simulator.
        params.put("model", getModel());
        params.put("osversion", Build.VERSION.RELEASE);
        return params;
    }

    private static String getModel() {
        String model = DeviceInfoUtil.getPhoneModel();
        boolean isSimulator = DeviceInfoUtil.isSimulator(AppContext.getContext());
        // The simulator check runs on every request, not once per process.
        if (isSimulator) {
            model += "|Simulator";
        }
        return model;
    }

}
