/*
 * Queues the user's self-stock edits as server calls on one background thread and runs them one at
 * a time in submission order. A later triggerRefresh queues syncGroups on that same thread, so the
 * refresh sees every edit queued before it. The pending counter is the only state the public
 * methods share: it is raised before each task is queued and lowered in the task's finally block,
 * and it backs isRunning and isSuspended. Each edit's reply goes to SelfStockGroupParser, and
 * failures are only logged. When signed out, edits are dropped and a refresh just posts a success
 * event on the main thread.
 */
package com.elveza.stock.selfstock.manager;

import android.os.Handler;
import android.os.Looper;

import com.elveza.account.AccountManager;
import com.elveza.android.util.log.Logger;
import com.elveza.stock.selfstock.event.SelfStockEvent;
import com.elveza.stock.selfstock.net.SelfStockRequester;
import com.elveza.stock.selfstock.parser.SelfStockGroupParser;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;

/**
 * 把自选股的改动同步到服务器，并从服务器刷新自选股。只在登录后工作（未登录时自选股只存在本地）。改动按发生的顺序在一个后台线程上
 * 逐个发出，服务器返回的新分组版本写回 SelfStockManager；triggerRefresh 在已排队的改动之后从服务器取回分组和股票（未登录时本地分组即是最新，立即通知）。
 * 服务器代码格式见 StockCodeListUtils。
 */
public class RefreshScheduler {
    private static final String TAG = "RefreshScheduler";
    private static final RefreshScheduler instance = new RefreshScheduler();

    /**
     * A single thread keeps server calls in submission order: an addStock followed by a
     * removeStock for the same code reaches the server in that order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Counts tasks queued or running. It is raised on the caller's thread before execute, so
     * isRunning is already true when an edit method returns.
     */
    private final AtomicInteger pending = new AtomicInteger();

    public static RefreshScheduler getInstance() {
        return instance;
    }

    /**
     * True while a change or a refresh is queued or running.
     */
    public boolean isRunning() {
        return pending.get() > 0;
    }

    public boolean isSuspended() {
        return isRunning();
    }

    private interface Call {
        void run() throws Exception;
    }

    private void enqueue(final String name, final Call call) {
        // Signed out, the call is dropped without being queued and pending is left unchanged, so
        // signed-out edits never reach the server.
        if (!AccountManager.isLogin()) {
            return;
        }
        pending.incrementAndGet();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    call.run();
                } catch (Exception e) {
                    // Any exception from the request or the parser is logged with the task name
                    // and swallowed, so the single thread goes on with the next task.
                    Logger.error(TAG, name + " " + e);
                } finally {
                    // Lowered whether the task succeeds or throws, so a failing call cannot leave
                    // isRunning stuck at true.
                    pending.decrementAndGet();
                }
            }
        });
    }

    private static String get(String action, String... params) throws Exception {
        return SelfStockRequester.getInstance().get(action, params);
    }

    public void triggerRefresh() {
        if (!AccountManager.isLogin()) {
            // signed out, the groups are the device's own: the refresh is done as soon as the
            // caller is, as a fetched one would be
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new SelfStockEvent(SelfStockEvent.TYPE_GROUP_STOCKS, SelfStockEvent.RESULT_OK, null));
                }
            });
            return;
        }
        // Runs behind every edit already queued. The boolean from syncGroups is ignored, and
        // listeners hear a TYPE_GROUP_STOCKS event only if syncGroups gets as far as replacing the
        // group list.
        enqueue("refresh", new Call() {
            @Override
            public void run() {
                SelfStockRequester.getInstance().syncGroups();
            }
        });
    }

    public void refreshNow() {
        triggerRefresh();
    }

    /** Puts the stock at the top of the group. */
    public void addStock(final String groupId, final String code) {
        addStock(groupId, code, "top");
    }

    public void addStockToEnd(final String groupId, final String code) {
        addStock(groupId, code, "end");
    }

    /**
     * pos is "top" or "end" from the public overloads. The reply's group version is written back
     * through updateGroupVersion.
     */
    private void addStock(final String groupId, final String code, final String pos) {
        enqueue("addStock", new Call() {
            @Override
            public void run() throws Exception {
                SelfStockGroupParser.updateGroupVersion(groupId, get("addstock", "gid", groupId, "code", code, "pos", pos));
            }
        });
    }

    /**
     * Removes the stock from the group and, when holdGroupId is given, from the hold group too.
     */
    public void removeStock(final String groupId, final String code, final String holdGroupId) {
        // A single delstock request removes the code from groupId and passes hgid as well. A null
        // holdGroupId is left out of the query by get, and the reply is applied for both ids.
        enqueue("removeStock", new Call() {
            @Override
            public void run() throws Exception {
                SelfStockGroupParser.handleGroupResponse(groupId, holdGroupId,
                        get("delstock", "gid", groupId, "codes", code, "hgid", holdGroupId));
            }
        });
    }

    public void removeStocks(String groupId, String codes, String holdGroupId) {
        // The codes string goes through unchanged as the codes query parameter, so one request can
        // cover several stocks; its format is the caller's responsibility.
        removeStock(groupId, codes, holdGroupId);
    }

    public void setHold(final String holdGroupId, final String code) {
        enqueue("setHold", new Call() {
            @Override
            public void run() throws Exception {
                // Marking a stock as held is an addstock on the hold group at the top.
                SelfStockGroupParser.updateGroupVersion(holdGroupId, get("addstock", "gid", holdGroupId, "code", code, "pos", "top"));
            }
        });
    }

    public void cancelHold(final String holdGroupId, final String code) {
        enqueue("cancelHold", new Call() {
            @Override
            public void run() throws Exception {
                // Unlike removeStock, no hgid is sent here; only the hold group is touched.
                SelfStockGroupParser.updateGroupVersion(holdGroupId, get("delstock", "gid", holdGroupId, "codes", code));
            }
        });
    }

    public void addStockOnGroups(String groupIds, String code) {
        addStockOnGroups(groupIds, code, "top");
    }

    public void addStockOnGroupsToEnd(String groupIds, String code) {
        addStockOnGroups(groupIds, code, "end");
    }

    private void addStockOnGroups(final String groupIds, final String code, final String pos) {
        enqueue("addStockOnGroups", new Call() {
            @Override
            public void run() throws Exception {
                // gids names several groups in one request, and its reply covers several groups,
                // so it goes to handleMultiGroupResult rather than updateGroupVersion.
                SelfStockGroupParser.handleMultiGroupResult(get("addstockongroups", "gids", groupIds, "code", code, "pos", pos));
            }
        });
    }

    public void removeStockOnGroups(final String groupIds, final String code) {
        enqueue("removeStockOnGroups", new Call() {
            @Override
            public void run() throws Exception {
                SelfStockGroupParser.handleMultiGroupResult(get("delstockongroups", "gids", groupIds, "code", code));
            }
        });
    }

    public void sortGroups(final String groupIds) {
        enqueue("sortGroups", new Call() {
            @Override
            public void run() throws Exception {
                // The success flag is not used, and no local state is changed here.
                SelfStockGroupParser.isOperationSuccess(get("sortgroups", "gids", groupIds));
            }
        });
    }

    public void deleteGroup(final String groupId) {
        enqueue("deleteGroup", new Call() {
            @Override
            public void run() throws Exception {
                SelfStockGroupParser.isOperationSuccess(get("delgroup", "gid", groupId));
            }
        });
    }
}
