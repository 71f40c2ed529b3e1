/*
 * Talks to the self-stock server over HTTP GET. get builds the action URL from the configured
 * base, adds paired query parameters and login tokens, and returns the body. The three request
 * methods run get on one background thread and report a SelfStockEvent with RESULT_OK or
 * RESULT_FAIL. syncGroups instead runs on the caller's thread and chains getgroups, getgroupstocks
 * and SelfStockManager.setSelfGroupList. SelfStockGroupParser turns every reply into groups,
 * stocks or ids.
 */
package com.elveza.stock.selfstock.net;

import com.elveza.account.AccountManager;
import com.elveza.android.util.log.Logger;
import com.elveza.config.SelfStockServerConfig;
import com.elveza.stock.selfstock.bean.SelfStockGroupPo;
import com.elveza.stock.selfstock.bean.SelfStockPo;
import com.elveza.stock.selfstock.event.SelfStockEvent;
import com.elveza.stock.selfstock.manager.SelfStockManager;
import com.elveza.stock.selfstock.parser.SelfStockGroupParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import de.greenrobot.event.EventBus;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 自选股服务器的请求：取分组、取分组中的股票、取他人的自选股。请求在后台线程上执行，结果写入 SelfStockManager 并经
 * EventBus 发出 SelfStockEvent。服务地址为 SelfStockServerConfig.selfStockUrl，每个请求是其下的一个动作（如 /getgroups）。
 */
public class SelfStockRequester {
    private static final String TAG = "SelfStockRequester";
    private static final SelfStockRequester instance = new SelfStockRequester();

    private final OkHttpClient client = new OkHttpClient();
    /**
     * One thread, so the background requests finish in call order and a later reply never
     * overtakes an earlier one.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static SelfStockRequester getInstance() {
        return instance;
    }

    /**
     * GETs the action with the given name/value pairs and returns the body; the logged-in uid
     * and tokens go along unless given.
     */
    public String get(String action, String... params) throws IOException {
        // The base URL is read on every call. An unparsable one becomes an IOException, which
        // reaches each caller's catch block.
        HttpUrl base = HttpUrl.parse(SelfStockServerConfig.selfStockUrl.get() + "/" + action);
        if (base == null) {
            throw new IOException("bad self stock url");
        }
        HttpUrl.Builder url = base.newBuilder();
        boolean hasUid = false;
        // params are name/value pairs, and a trailing name without a value is ignored. For
        // example, ("gid", "7", "uid", null) adds gid=7 and skips uid, but still counts uid as
        // given.
        for (int i = 0; i + 1 < params.length; i += 2) {
            hasUid |= "uid".equals(params[i]);
            if (params[i + 1] != null) {
                url.addQueryParameter(params[i], params[i + 1]);
            }
        }
        // Requests that name a uid, such as the ones for another user, carry no login tokens of
        // their own. getgroups, sent with no params, gets the logged-in uid and both tokens.
        if (!hasUid) {
            url.addQueryParameter("uid", AccountManager.AccountInfo.getUID());
            url.addQueryParameter("ctoken", AccountManager.accountInfo.getCToken());
            url.addQueryParameter("utoken", AccountManager.accountInfo.getUToken());
        }
        Response response = client.newCall(new Request.Builder().url(url.build()).build()).execute();
        try {
            // A non-2xx status or a missing body becomes an IOException carrying the HTTP code.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("self stock " + action + " http " + response.code());
            }
            // The body is read in full before finally closes the response, so the connection is
            // released whether reading succeeds or throws.
            return response.body().string();
        } finally {
            response.close();
        }
    }

    private void post(int type, int resultCode, Object data) {
        EventBus.getDefault().post(new SelfStockEvent(type, resultCode, data));
    }

    /**
     * Fetches the stocks of one of the user's own groups into SelfStockManager.
     */
    public void requestGroupStocks(final String ctoken, final String utoken, final String groupId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = get("getstocks", "gid", groupId, "uid", AccountManager.AccountInfo.getUID(),
                            "ctoken", ctoken, "utoken", utoken);
                    // Passes true where requestUserGroupStocks passes false, and ignores the
                    // returned list.
                    SelfStockGroupParser.parseSelfStockList(groupId, json, true);
                    // The group id travels with the event on success and on failure, so listeners
                    // can tell which group the result belongs to.
                    post(SelfStockEvent.TYPE_GROUP_STOCKS, SelfStockEvent.RESULT_OK, groupId);
                } catch (Exception e) {
                    Logger.error(TAG, "requestGroupStocks " + e);
                    post(SelfStockEvent.TYPE_GROUP_STOCKS, SelfStockEvent.RESULT_FAIL, groupId);
                }
            }
        });
    }

    /**
     * Fetches another user's groups and hands on the id of the user's default group.
     */
    public void requestUserGroups(final String userId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = get("usergroups", "uid", userId);
                    // The event's data is whatever extractSelfStockOrder returns for the reply.
                    post(SelfStockEvent.TYPE_USER_GROUPS, SelfStockEvent.RESULT_OK,
                            SelfStockGroupParser.extractSelfStockOrder(json));
                } catch (Exception e) {
                    Logger.error(TAG, "requestUserGroups " + e);
                    post(SelfStockEvent.TYPE_USER_GROUPS, SelfStockEvent.RESULT_FAIL, null);
                }
            }
        });
    }

    /**
     * Fetches the stocks of another user's group as a list of SelfStockPo.
     */
    public void requestUserGroupStocks(final String userId, final String groupId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = get("getstocks", "uid", userId, "gid", groupId);
                    List<SelfStockPo> pos = SelfStockGroupParser.parseSelfStockList(groupId, json, false);
                    post(SelfStockEvent.TYPE_USER_GROUP_STOCKS, SelfStockEvent.RESULT_OK, pos);
                } catch (Exception e) {
                    Logger.error(TAG, "requestUserGroupStocks " + e);
                    post(SelfStockEvent.TYPE_USER_GROUP_STOCKS, SelfStockEvent.RESULT_FAIL, null);
                }
            }
        });
    }

    /**
     * Brings the logged-in user's groups in line with the server on the calling thread: the group
     * list, then the stocks of each group whose version changed, then the whole list replaces the
     * manager's. Returns false when a request fails or the answer can't be parsed.
     */
    @SuppressWarnings("unchecked")
    public boolean syncGroups() {
        try {
            Object[] parsed = SelfStockGroupParser.parseGroupList(get("getgroups"));
            // parsed[1] is the group list. A null parse or a missing or empty list returns false
            // with the manager untouched and no event posted.
            if (parsed == null || parsed[1] == null) {
                return false;
            }
            ArrayList<SelfStockGroupPo> groups = (ArrayList<SelfStockGroupPo>) parsed[1];
            if (groups.isEmpty()) {
                return false;
            }
            // mergeGroups compares the fetched groups with the manager's current list and returns
            // the ids whose stocks must be fetched. With no ids, getgroupstocks is skipped and the
            // groups replace the list as they are.
            List<String> ids = SelfStockGroupParser.mergeGroups(groups, SelfStockManager.getInstance().getGroupList(true));
            if (ids != null && ids.size() > 0) {
                String holdGroupId = SelfStockGroupParser.findHoldGroupId(groups);
                Object[] stocks = SelfStockGroupParser.parseGroupStocks(
                        get("getgroupstocks", "gids", SelfStockGroupParser.joinCodes(ids, ids.size())), holdGroupId);
                if (stocks == null) {
                    return false;
                }
                // stocks[0] maps group ids to stock lists and stocks[1] is a list of ids; they are
                // attached to the fetched groups before replacement. Wrong shapes throw
                // ClassCastException, which the catch below turns into false.
                SelfStockGroupParser.bindStocksToGroups((Map<String, ArrayList<SelfStockPo>>) stocks[0],
                        (List<String>) stocks[1], groups);
            }
            boolean result = SelfStockManager.getInstance().setSelfGroupList(groups);
            // Posted whenever the list was handed to setSelfGroupList, even when that returned
            // false.
            post(SelfStockEvent.TYPE_GROUP_STOCKS, SelfStockEvent.RESULT_OK, null);
            return result;
        } catch (Exception e) {
            // Any request, parse or cast failure lands here and returns false, with no event and
            // the manager's list unchanged.
            Logger.error(TAG, "syncGroups " + e);
            return false;
        }
    }
}
