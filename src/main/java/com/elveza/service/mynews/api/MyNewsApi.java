/*
 * Wraps the personal-center news requests: reading and updating the user's news columns, and
 * paging through the user's push messages and portfolio entries. Each helper adds the signed-in
 * user's ID to BaseApi's base parameters, enqueues the Retrofit call with the given callback and
 * returns it.
 */
package com.elveza.service.mynews.api;

import retrofit2.Call;
import retrofit2.Callback;

import com.elveza.account.AccountManager;
import com.elveza.android.network.connect.BaseApi;
import com.elveza.android.network.connect.http.client.ApiClient;
import com.elveza.android.util.DeviceInfo;
import com.elveza.config.NewsConfig;
import com.elveza.service.mynews.bean.selfmsg.SelfMsgData;
import com.elveza.service.news.bean.PortfolioResult;

import java.util.Map;

/**
 * 个人中心 资讯模块
 */
public class MyNewsApi extends BaseApi {
    private static MyNewsService api;

    private static MyNewsService getApi() {
        if (null == api) {
            api = ApiClient.Holder.INSTANCE.create(MyNewsService.class);
        }
        return api;
    }

    public static Call<String> getColumns(Callback<String> callback) {
        Map params = getBaseParams();
        params.put("uid", AccountManager.AccountInfo.getUID());
        params.put("ver", DeviceInfo.getVersionName());
        // Both column calls use the same newsColumnURL. This one reads through fetchColumns and
        // sends the version name, while getColumnsByCols sends cols through updateColumns instead.
        Call<String> call = getApi().fetchColumns(NewsConfig.newsColumnURL.get(), params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 修改资讯栏目选项
     */
    public static Call<String> getColumnsByCols(String cols, Callback<String> callback) {
        Map params = getBaseParams();
        params.put("uid", AccountManager.AccountInfo.getUID());
        params.put("cols", cols);
        Call<String> call = getApi().updateColumns(NewsConfig.newsColumnURL.get(), params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 我的个人中心 推送
     */
    public static Call<SelfMsgData> getSelfMessages(String url, int p, int ps, Callback<SelfMsgData> callback) {
        Map params = getBaseParams();
        // type is a single comma-separated string naming three kinds, and the user's ID goes under
        // key rather than uid. p and ps are passed through as given.
        params.put("type", "price_alert,report,notice");
        params.put("key", AccountManager.AccountInfo.getUID());
        params.put("p", p);
        params.put("ps", ps);
        // The URL comes from the caller and is used unchanged, as is the one in getPortfolio.
        Call<SelfMsgData> call = getApi().fetchSelfMessages(url, params);
        call.enqueue(callback);
        return call;
    }

    /**
     * 我的个人中心 组合
     */
    public static Call<PortfolioResult> getPortfolio(String url, int p, int ps, Callback<PortfolioResult> callback) {
        Map params = getBaseParams();
        // Same request shape as getSelfMessages, with only the type list changed.
        params.put("type", "group_real,group");
        params.put("key", AccountManager.AccountInfo.getUID());
        params.put("p", p);
        params.put("ps", ps);
        Call<PortfolioResult> call = getApi().fetchPortfolio(url, params);
        call.enqueue(callback);
        return call;
    }
}
