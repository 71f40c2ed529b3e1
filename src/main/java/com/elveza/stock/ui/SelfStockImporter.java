/*
 * Adds stocks to the user's self-selected stock groups and reports the outcome to the caller's
 * Handler. Stocks go either straight into the default group or through a dialog in which the user
 * picks groups. The entry points addStocks (batch import), addStock and edit (single stock)
 * refresh hkLimitDisabled and actionSuccess. They then either write at once through
 * SelfStockManager or SelfStockWriter, or store the work in pendingStocks or stockInfo and open
 * the group-selection dialog. The dialog's confirm button and the create-group callback read those
 * two fields later, so their state decides between a batch import and a single-stock group edit.
 */
package com.elveza.stock.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elveza.account.AccountManager;
import com.elveza.android.h5.api.H5Module;
import com.elveza.android.h5.base.IH5IntegralManager;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.module.stock.api.R;
import com.elveza.android.sdk.net.socket.PermissionManager2;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.ResourceUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.ToastUtils;
import com.elveza.stock.selfstock.SelfStockWriter;
import com.elveza.stock.selfstock.bean.SelectableSelfStockGroupPo;
import com.elveza.stock.selfstock.bean.SelfStockGroupPo;
import com.elveza.stock.selfstock.bean.SelfStockPo;
import com.elveza.stock.selfstock.bean.StockInfoPo;
import com.elveza.stock.selfstock.manager.SelfStockManager;
import com.elveza.stock.selfstock.parser.SelfStockGroupParser;
import com.elveza.stock.ui.view.CreateAndReNameStockGroupView;
import com.elveza.stock.ui.view.GroupSelectAdapter;
import com.elveza.stock.util.StockCodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps state between calls: the pending work, the one dialog on screen, and an adapter and list
 * view that are built once and reused by every later group-selection dialog.
 */
public class SelfStockImporter {

    /**
     * Sent as an empty message after a direct add, a batch import or a confirmed group choice. Its
     * value 1 equals RESULT_ADDED, so a handler cannot tell the two apart.
     */
    public static int MSG_ADD_DONE = 1;

    /**
     * Sent only when a new group was created and the single pending stock was placed in it; a
     * batch import into a new group sends MSG_ADD_DONE instead.
     */
    public static int MSG_GROUP_CREATED = 2;

    /** Sent when a stock was added (the value of MSG_ADD_DONE), and when one was removed. */
    public static final int RESULT_ADDED = 1;

    /**
     * Sent by edit after the stock is removed from the default group.
     */
    public static final int RESULT_CHANGED = 3;

    /**
     * context and handler
     */
    private Activity activity;

    /**
     * May be null; every send below checks it first, so a null handler just means no results are
     * reported.
     */
    private Handler handler;

    /**
     * 为false时，每个自选股分组里面只能加20只港股
     */
    private boolean hkLimitDisabled;

    /**
     * 操作是否成功，随消息发送给handler
     */
    private boolean actionSuccess;

    /**
     * Inflated on first use and then kept; before each new dialog it is detached from its previous
     * parent.
     */
    private View groupListView;

    /**
     * Created lazily on the first dialog, and its create-group listener is attached only then.
     */
    private GroupSelectAdapter groupAdapter;

    /**
     * The dialog currently on screen, whether a limit alert or the group selector; each new one
     * replaces the reference.
     */
    private AlertDialog dialog;

    /**
     * The single stock waiting for a group choice; it is null in batch mode and set together with
     * pendingStocks being cleared, so at most one of the two is non-null.
     */
    private StockInfoPo stockInfo;

    /**
     * The batch waiting for a group choice; it is null in single-stock mode.
     */
    private List<StockInfoPo> pendingStocks;

    /**
     * With a null activity every public method returns without doing anything.
     */
    public SelfStockImporter(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Nothing happens, and no message is sent, when the activity is finishing, when outStocks is
     * null, when the default group is missing, or when the default group already holds 500 stocks;
     * in the last case only a toast is shown.
     */
    public void addStocks(List<StockInfoPo> outStocks, boolean addToDefault) {
        if (activity != null && !activity.isFinishing()) {
            if (outStocks != null) {
                dismissDialog();
                // Read again on each call, because filterHkStocks and getGroupListHaveStock depend
                // on it.
                hkLimitDisabled = PermissionManager2.hasHkPermission();
                actionSuccess = true;
                if (addToDefault) {
                    SelfStockGroupPo defaultSelfGroup = SelfStockManager.getInstance().getGroup(true);
                    if (defaultSelfGroup != null) {
                        // 判断分组是否已经达到上限 最大值 500
                        if (defaultSelfGroup.getStockCount() >= 500) {
                            ToastUtils.showToastDefault("自选股数量已达上限，请先删除部分自选股以便继续导入");
                        } else {
                            // Passing inStocks makes filterHkStocks count the Hong Kong stocks
                            // already in the default group and ignore the 0. For example, with 18
                            // already there, an import of 5 Hong Kong stocks keeps only the first
                            // 2.
                            List<SelfStockPo> inStocks = defaultSelfGroup.getSelfStockPos();
                            outStocks = filterHkStocks(outStocks, inStocks, 0);
                            SelfStockWriter.importStocks(outStocks, defaultSelfGroup.getGroupId());
                            if (handler != null) {
                                handler.sendEmptyMessage(MSG_ADD_DONE);
                            }
                        }
                    }
                } else {
                    // Without addToDefault, the list is parked in pendingStocks and the user must
                    // pick exactly one target group in the dialog.
                    showGroupSelectForStocks(outStocks);
                }
            }
        }
    }

    /**
     * Adds the stock to the default group (add), or removes it from there; with editStock false
     * the user chooses the stock's groups instead.
     */
    public void edit(String marketCodeStr, String name, boolean add, boolean editStock) {
        // Only add=false with editStock=true removes the stock directly. Every other combination
        // goes to addStock with addToDefault true, so add=false with editStock=false still opens
        // the group dialog.
        if (!add && editStock) {
            SelfStockManager.getInstance().removeSelfStock(marketCodeStr, true);
            if (handler != null) {
                handler.sendEmptyMessage(RESULT_CHANGED);
            }
        } else {
            addStock(marketCodeStr, name, true, editStock);
        }
    }

    /*外面调用*/
    public void addStock(String marketCodeStr, String name, boolean addToDefault, boolean direct) {
        // An empty code returns silently with no message. If direct is true, the stock is added to
        // the default group. Otherwise, if addToDefault is true, the group dialog opens; if both
        // are false, only the status message at the end is sent.
        if (activity != null && !activity.isFinishing()) {
            if (!StringUtils.isEmpty(marketCodeStr)) {
                hkLimitDisabled = PermissionManager2.hasHkPermission();
                actionSuccess = true;
                dismissDialog();
                if (direct) {
                    // When canAddDirectly answers true, the add goes ahead without the full and
                    // Hong Kong checks below; otherwise those checks pick between two alerts and a
                    // normal add.
                    if (SelfStockManager.getInstance().canAddDirectly(marketCodeStr, true)) {

                        if (AccountManager.isLogin()) {
                            ModuleRouter.getModule(H5Module.class)
                                    .getIntegralManager().addIntegral(IH5IntegralManager.TYPE.ADD_STOCK);
                        }

                        SelfStockManager.getInstance().addDirectly(marketCodeStr, true);
                    } else {
                        // A full default group shows a blocking alert and marks the action as
                        // failed.
                        boolean isFull = SelfStockManager.getInstance().isFull(true);

                        if(isFull){
                            actionSuccess = false;
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
                            builder1.setPositiveButton("返回", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            dialog = builder1.setMessage("自选股数量已达上限，请先删除部分自选股以便继续添加").create();
                            dialog.show();
                        }else{

                            boolean inSelfGroup = true;
                            // The Hong Kong limit is checked only without Hong Kong permission and
                            // only for a Hong Kong stock or index; inSelfGroup becomes false when
                            // hasMinMarketStocks reports the default group's stocks at the 20
                            // threshold.
                            if (!hkLimitDisabled && (StockCodeUtil.isHkStock(marketCodeStr) || StockCodeUtil.isHkIndex(marketCodeStr))) {
                                SelfStockGroupPo po = SelfStockManager.getInstance().getGroup(true);
                                List<SelfStockPo> selfStocks = po.getSelfStockPos();
                                // 判断默认分组中的港股是否达到20只的上限
                                inSelfGroup = !SelfStockGroupParser.hasMinMarketStocks(selfStocks, 20);
                            }

                            if (!inSelfGroup) {
                                actionSuccess = false;
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(activity);
                                builder2.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                dialog = builder2.setMessage("根据香港联交所规定，您的自选股组中港股数量已达上限，请添加到新分组").create();
                                dialog.show();
                            }else {

                                // Integral points are granted only to a logged-in user, and only
                                // on this path and the canAddDirectly path, never when an alert
                                // was shown.
                                if (AccountManager.isLogin()) {
                                    ModuleRouter.getModule(H5Module.class)
                                            .getIntegralManager().addIntegral(IH5IntegralManager.TYPE.ADD_STOCK);
                                }

                                SelfStockManager.getInstance().addSelfStock(marketCodeStr, name, true);
                            }
                        }
                    }
                    // Sent even when the add was refused; the Bundle message that follows carries
                    // actionSuccess so the caller can tell the two cases apart.
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_ADD_DONE);
                    }
                } else if (addToDefault) {
                    showGroupSelectForStock(marketCodeStr, name);
                }
                // A plain Message with what 0 and a Bundle holding the code and actionSuccess. In
                // the dialog path it is sent before the user confirms, so the state is still the
                // true set above.
                if (handler != null) {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("STOCK_CODE", marketCodeStr);
                    bundle.putBoolean("STOCK_ACTION_STATE", actionSuccess);
                    message.obj = bundle;
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * 选择分组后导入多只股票
     *
     * @param outStocks
     */
    @SuppressWarnings("unchecked")
    private void showGroupSelectForStocks(List<StockInfoPo> outStocks) {
        // The null code means no single stock is checked against the groups; only index 0 of the
        // returned array is used. If the array or list is null, no dialog opens and nothing is
        // reported.
        Object[] array = SelfStockManager.getInstance().getGroupListHaveStock(null, !hkLimitDisabled);
        if (array != null) {
            List<SelectableSelfStockGroupPo> selectableStockGroups = (List<SelectableSelfStockGroupPo>) array[0];
            if (selectableStockGroups != null) {
                // Clearing stockInfo makes setData put the adapter in import mode, which steers
                // the confirm handler to the batch branch.
                pendingStocks = outStocks;
                stockInfo = null;
                showGroupSelectDialog(selectableStockGroups);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void showGroupSelectForStock(String marketCodeStr, String name) {
        Object[] array = SelfStockManager.getInstance().getGroupListHaveStock(marketCodeStr, !hkLimitDisabled);
        if (array != null) {
            List<SelectableSelfStockGroupPo> selectableStockGroups = (List<SelectableSelfStockGroupPo>) array[0];
            if (selectableStockGroups != null) {
                // Index 1 holds the stock's existing record when there is one; otherwise a new
                // record is built from the code and name given.
                stockInfo = (StockInfoPo) array[1];
                pendingStocks = null;
                if (stockInfo == null) {
                    stockInfo = new StockInfoPo(marketCodeStr, name);
                }
                showGroupSelectDialog(selectableStockGroups);
            }
        }
    }

    /**
     * Builds or reuses the adapter and list view, loads the groups, and shows a selection dialog
     * whose confirm button finishes either the batch import or the single-stock edit.
     */
    private void showGroupSelectDialog(List<SelectableSelfStockGroupPo> selfStockGroups) {
        if (activity != null && !activity.isFinishing()) {
            if (groupAdapter == null) {
                groupAdapter = new GroupSelectAdapter(activity);
                groupAdapter.setCreateGroupListener(new GroupSelectAdapter.CreateGroupListener() {

                    @Override
                    public void onCreateGroup() {
                        EMLogEvent.logClick(groupListView, "search.gp.tjz");
                        // 在弹出创建分组之前，先将当前的对话框消失
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        actionSuccess = false;
                        showCreateGroupDialog();
                    }
                });
            }
            // The second argument is true in batch mode; the confirm handler reads it back through
            // isImportMode.
            groupAdapter.setData(selfStockGroups, stockInfo == null);

            if (groupListView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                groupListView = inflater.inflate(R.layout.view_select_stock_groups, null);
                ListView groupLv = (ListView) groupListView.findViewById(R.id.select_group_lv);
                int size = groupAdapter.getCount();
                // The list shows at most 4 rows of 48dp: for example, 2 groups give 96dp, and 7
                // groups give 192dp with scrolling. The height is set only on this first
                // inflation, and later calls reuse the view as it is.
                int height = (size < 4 ? size : 4) * 48;
                groupLv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtil.dpToPx((float) height)));
                groupLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (groupAdapter != null) {
                            // Whether one or several groups can be selected is decided by the
                            // adapter's toggleSelect.
                            groupAdapter.toggleSelect(groupAdapter.getGroup(position));
                        }
                    }
                });
                groupLv.setAdapter(groupAdapter);
            }
            else {
                ListView groupLv = (ListView) groupListView.findViewById(R.id.select_group_lv);
                groupLv.setAdapter(groupAdapter);
            }
            // An Android View can have only one parent, so the reused view must leave the previous
            // dialog before the new dialog adds it.
            if (groupListView.getParent() != null) {
                ((ViewGroup) groupListView.getParent()).removeView(groupListView);
            }
            String ok = ResourceUtil.getString(R.string.app_ok);
            String cancel = ResourceUtil.getString(R.string.app_cancel);

            dialog = DialogUtils.createViewDialog(activity, false, "选择自选股分组", groupListView, ok, cancel, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // In import mode, exactly one selected group is needed. The early
                            // returns happen before dismissDialog, so after either toast the
                            // dialog stays open for another choice.
                            if (groupAdapter.isImportMode()) {
                                if (pendingStocks != null) {
                                    SelectableSelfStockGroupPo selectableGroup = groupAdapter.getSelectedGroup();
                                    if (selectableGroup == null) {
                                        ToastUtils.showToastDefault("请选择一个需要导入的自选股组");
                                        return;
                                    }
                                    if (selectableGroup.getSelfStockGroupPo() != null &&
                                            selectableGroup.getSelfStockGroupPo().getStockCount()
                                            >= 500) {
                                        ToastUtils.showToastDefault("您所选择的自选股组中自选股数量已达上限，请先删除部分自选股以便继续导入");
                                        return;
                                    }
                                    dismissDialog();
                                    // 根据选中的分组重新形成待导入的数据
                                    List<StockInfoPo> stocks = filterHkStocks(pendingStocks, null, selectableGroup.gethKStockCount());
                                    SelfStockWriter.importStocks(stocks, selectableGroup.getSelfStockGroupPo().getGroupId());
                                    if (handler != null) {
                                        handler.sendEmptyMessage(MSG_ADD_DONE);
                                    }
                                }
                            }
                            else {
                                // In single-stock mode the dialog is closed first, so the toast
                                // and alert returns below leave the selector gone.
                                dismissDialog();
                                if (stockInfo != null) {
                                    boolean emptySelectedGroup = false;
                                    boolean hkLimitReached = false;
                                    List<SelfStockGroupPo> selectedGroup = null;
                                    List<SelfStockGroupPo> unselectedGroup = null;
                                    List<SelectableSelfStockGroupPo>[] array = groupAdapter
                                            .getSelectionLists(!hkLimitDisabled);
                                    // getSelectionLists is expected to return selected groups at
                                    // index 0 and unselected groups at index 1; any other shape
                                    // ends the action with no message.
                                    if (array != null && array.length == 2) {
                                        List<SelectableSelfStockGroupPo> selectableSelected = array[0];
                                        if (selectableSelected != null) {
                                            // This stays true only if every selected group visited
                                            // reports isArriveMax, and it is also true when the
                                            // selected list is empty. For example, one full group
                                            // plus one with space gives false. It is tested before
                                            // hkLimitReached, so the full-group toast wins.
                                            emptySelectedGroup = true;
                                            int size = selectableSelected.size();
                                            for (int i = 0; i < size; i++) {
                                                SelectableSelfStockGroupPo group = selectableSelected.get(i);
                                                if (!group.isArriveMax()) {
                                                    emptySelectedGroup = false;
                                                }
                                                String mc = stockInfo.getCodeWithMarket();
                                                // The first selected group holding 20 or more Hong
                                                // Kong stocks stops the loop and blocks the whole
                                                // action, even if other selected groups have room.
                                                if (!hkLimitDisabled && (StockCodeUtil.isHkStock(mc) || StockCodeUtil.isHkIndex(mc)) && group.gethKStockCount() >= 20) {
                                                    hkLimitReached = true;
                                                    break;
                                                }
                                                if (selectedGroup == null) {
                                                    selectedGroup = new ArrayList<SelfStockGroupPo>(size);
                                                }
                                                selectedGroup.add(group.getSelfStockGroupPo());
                                            }
                                        }
                                        if (emptySelectedGroup) {
                                            ToastUtils.showToastDefault("您所选择的自选股组中自选股数量已达上限，请先删除部分自选股以便继续导入");
                                            return;
                                        }
                                        if (hkLimitReached) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            });
                                            dialog = builder.setMessage("根据香港联交所规定，您的自选股组中港股数量已达上限，请添加到新分组").create();
                                            dialog.show();
                                            return;
                                        }
                                        // The unselected groups are passed to actionStockOnGroups
                                        // alongside the selected ones, so it receives the user's
                                        // complete choice.
                                        List<SelectableSelfStockGroupPo> selectableUnselected = array[1];
                                        if (selectableUnselected != null) {
                                            int size = selectableUnselected.size();
                                            for (int k = 0; k < size; k++) {
                                                SelectableSelfStockGroupPo group = selectableUnselected.get(k);
                                                if (unselectedGroup == null) {
                                                    unselectedGroup = new ArrayList<SelfStockGroupPo>(size);
                                                }
                                                unselectedGroup.add(group.getSelfStockGroupPo());
                                            }
                                        }
                                        // The toast and integral points depend on
                                        // actionStockOnGroups returning true, while MSG_ADD_DONE
                                        // is sent either way.
                                        if (SelfStockManager.getInstance().actionStockOnGroups(stockInfo, selectedGroup, unselectedGroup)) {
                                            showModifiedToast();
                                            ModuleRouter.getModule(H5Module.class)
                                                    .getIntegralManager().addIntegral(IH5IntegralManager.TYPE.ADD_STOCK);
                                        }
                                        if (handler != null) {
                                            handler.sendEmptyMessage(MSG_ADD_DONE);
                                        }
                                    }
                                }
                            }
                        }
                    }, null

            );
        }
    }

    /**
     * 创建新分组，并将待添加的股票加入新分组
     */
    private void showCreateGroupDialog() {
        // Lets the user create a group; on success the pending batch or single stock goes into the
        // new group, and a failed creation does nothing.
        CreateAndReNameStockGroupView.show(activity, null, "", new CreateAndReNameStockGroupView.OnSubmitListener() {

            @Override
            public void onSubmit(boolean success, String newText, String groupId) {
                if (success) {
                    dismissDialog();
                    // 若存在待导入数据集，则导入数据，否则忽略
                    if (pendingStocks != null) {
                        // A new group is taken to hold no Hong Kong stocks, so the count starts at
                        // 0: for example, 25 pending Hong Kong stocks are cut to the first 20.
                        List<StockInfoPo> stocks = filterHkStocks(pendingStocks, null, 0);
                        SelfStockWriter.importStocks(stocks, groupId);
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_ADD_DONE);
                        }
                    }
                    /**
                     * 此场景仅仅用于添加到自选股组
                     */
                    else if (stockInfo != null) {
                        // The single stock goes into the new group and, unless the new group is
                        // itself the default, also into the default group; a missing group ends
                        // the callback with no message.
                        SelfStockGroupPo targetGroup = SelfStockManager.getInstance().getGroupPo(groupId);
                        if (targetGroup != null) {
                            List<SelfStockGroupPo> group = new ArrayList<SelfStockGroupPo>(2);
                            group.add(targetGroup);
                            if (!targetGroup.isDefaultGroup()) {
                                SelfStockGroupPo defaultSelfGroup = SelfStockManager.getInstance().getGroup(true);
                                String mc = stockInfo.getCodeWithMarket();
                                // && binds tighter than ||, so the default group is added for any
                                // non-Hong Kong stock, and for a Hong Kong stock only when the
                                // default group is below the threshold; hkLimitDisabled is not
                                // consulted here.
                                if (!StockCodeUtil.isHkStock(mc) && !StockCodeUtil.isHkIndex(mc)
                                        || !SelfStockGroupParser.hasMinMarketStocks(defaultSelfGroup.getSelfStockPos(), 20)) {
                                    group.add(defaultSelfGroup);
                                }
                            }
                            if (SelfStockManager.getInstance().actionStockOnGroups(stockInfo, group, null)) {
                                ModuleRouter.getModule(H5Module.class)
                                        .getIntegralManager().addIntegral(IH5IntegralManager.TYPE.ADD_STOCK);
                            }
                            // Unlike the confirm path, this toast is shown whatever
                            // actionStockOnGroups returns; only the integral points depend on it.
                            showModifiedToast();
                            if (handler != null) {
                                handler.sendEmptyMessage(MSG_GROUP_CREATED);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 按每组20只港股的上限过滤待导入的股票
     *
     * @param stocks
     * @return
     */
    private List<StockInfoPo> filterHkStocks(List<StockInfoPo> stocks, List<SelfStockPo> inStocks, int hkStockCount) {
        // Returns the same list object when stocks is null or the limit is off. When the limit is
        // on, an empty input yields null, and any other input yields a new list in input order
        // with null entries dropped. When inStocks is given, countMarketStocks(inStocks) replaces
        // the hkStockCount argument.
        List<StockInfoPo> finalStocks = stocks;
        if (stocks != null) {
            if (!hkLimitDisabled) {
                int size = stocks.size();
                finalStocks = null;
                if (size != 0) {
                    if (inStocks != null) {
                        hkStockCount = SelfStockGroupParser.countMarketStocks(inStocks);
                    }
                    finalStocks = new ArrayList<StockInfoPo>(size);
                    for (int j = 0; j < size; j++) {
                        StockInfoPo inStock = stocks.get(j);
                        if (inStock != null) {
                            boolean filter = false;
                            String marketCode = inStock.getCodeWithMarket();
                            if (StockCodeUtil.isHkStock(marketCode) || StockCodeUtil.isHkIndex(marketCode)) {
                                // The earliest Hong Kong entries win. Starting from 18 with [HK a,
                                // other b, HK c, HK d]: a makes 19, b is kept, c makes 20 and d is
                                // dropped, giving [a, b, c].
                                if (hkStockCount >= 20) {
                                    filter = true;
                                }
                                else {
                                    hkStockCount++;
                                    filter = false;
                                }
                            }
                            if (!filter) {
                                finalStocks.add(inStock);
                            }
                        }
                    }
                }
            }
        }
        return finalStocks;
    }

    /**
     * Also works when no dialog is showing; it always clears the field, so later code can test
     * dialog for null.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * The same confirmation toast serves both the selection-dialog path and the create-group path.
     */
    private void showModifiedToast() {
        ToastUtils.showToastDefault("自选股修改完成");
    }
}
