/*
 * Shows the portfolios a user has created and can re-sort them by name, latest net value or latest
 * change. initTitleBar stores the title bar. initView reads the "uid" and "arg_from_home"
 * arguments and connects one ItemListener to the sort tabs and the list. Each onCustomResumed sets
 * the title and the find-or-create view from whether the list is the user's own, then calls
 * refresh. refresh chooses the uid and calls model.request, and the model's callback lands in
 * onLoadSuccess, onLoadEmpty or onLoadError. On success the rows are re-sorted by the current tab,
 * and the scrollToTop flag set in refresh decides whether to jump to the first row.
 */
package com.elveza.android.porfolio.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elveza.account.AccountManager;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.porfolio.R;
import com.elveza.android.porfolio.adapter.PfDetailListAdapter;
import com.elveza.android.porfolio.app.base.PfListBaseFragment;
import com.elveza.android.porfolio.model.CreatePfListModel;
import com.elveza.android.porfolio.util.PfNavigator;
import com.elveza.android.porfolio.util.PfNetValueComparator;
import com.elveza.android.porfolio.util.PfRateComparator;
import com.elveza.android.porfolio.util.SelfPfNavigator;
import com.elveza.android.porfolio.ui.PfFindOrCreateView;
import com.elveza.android.porfolio.ui.PfFollowHintView;
import com.elveza.android.porfolio.ui.PfSortTabView;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.RealNameAuthHelper;
import com.elveza.service.portfolio.bean.RPfDetailInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用户创建的组合列表
 */
public class UserCreatePfListFragment extends PfListBaseFragment<CreatePfListModel,PfDetailListAdapter> {

    /**
     * Cached so repeated onCreateView calls reuse one inflated layout and run initView only once.
     */
    protected View rootView;

    /**
     * Visible only when not opened from home and the listed uid belongs to the logged-in account.
     */
    protected PfFindOrCreateView findOrCreateView;

    /**
     * Shown with show(1) when the list is empty for the home entry or the user's own list. It is
     * hidden on each successful load.
     */
    protected PfFollowHintView followHintView;

    /**
     * 排序tab
     */
    private PfSortTabView sortTabView;

    /**
     * 是不是手动切换账户引起刷新的
     */
    private boolean scrollToTop;

    /**
     * 是否是从首页进入
     */
    private boolean fromHome;

    /**
     * Kept from initTitleBar so onCustomResumed can switch the title between own and other users.
     */
    private EMTitleBar titleBar;

    /**
     * One instance handles list item clicks and sort tab changes.
     */
    private ItemListener clickListener = new ItemListener();

    /**
     * applySort compares these names to pick a comparator. The name item applies no comparator and
     * keeps the model's order.
     */
    private final PfSortTabView.SortItem nameSort = new PfSortTabView.SortItem("组合名称", false, 7, 0);
    private final PfSortTabView.SortItem netValueSort = new PfSortTabView.SortItem("最新净值", true, 4,
            2);
    private final PfSortTabView.SortItem changeSort = new PfSortTabView.SortItem("最新涨幅", true, 5,
            2);

    @Override
    public void initTitleBar(EMTitleBar titleBar) {
        super.initTitleBar(titleBar);
        this.titleBar = titleBar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.pf_fragment_follow_pf_list, container, false);
            initView(rootView);
        }

        // 如果views已经添加到某个ViewGroup(Activity原始的作为container的ViewPager),需要先将view从这个ViewGroup中剥离出来
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // Android refuses to add a view that still has a parent, so it is detached before being
        // returned again.
        if (null != parent) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        followHintView = (PfFollowHintView) view.findViewById(R.id.v_hint);
        followHintView.setFragment(this);
        sortTabView = (PfSortTabView) view.findViewById(R.id.tab);
        sortTabView.setSortItems(nameSort, netValueSort, changeSort)
                .setOnItemClickListener(clickListener);

        listView.setOnItemClickListener(clickListener);
        findOrCreateView = (PfFindOrCreateView) view.findViewById(R.id.v_find_or_create);

        // With no arguments, uid stays null and fromHome false, which leads to finish below.
        String uid = null;
        if (getArguments() != null) {
            uid = getArguments().getString("uid");
            fromHome = getArguments().getBoolean("arg_from_home", false);
        }

        if (!fromHome && TextUtils.isEmpty(uid)) {//如果不是从首页进入，而且用户id不合法，关闭界面
            getActivity().finish();
        } else {
            // From home a null uid is fine, since refresh overwrites it on every call.
            model.setUid(uid);//uid也可能是空

            if (!fromHome) {
                if (isOwnPortfolio()) {
                    findOrCreateView.setVisibility(View.VISIBLE);
                } else {
                    findOrCreateView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected void initModel(DataCallback callback){
        model = new CreatePfListModel(callback);
        // The model is created with list type 0 before any request.
        model.setListType((short)0);
    }

    @Override
    protected void initAdapter() {
        adapter = new PfDetailListAdapter(activity);
    }

    @Override
    protected void onCustomResumed() {
        super.onCustomResumed();
        // This relies on initTitleBar having stored titleBar before the fragment resumes outside
        // the home entry.
        if (!fromHome) {
            if (isOwnPortfolio()) {
                findOrCreateView.setVisibility(View.VISIBLE);
                titleBar.setTitleText("我创建的组合");
            } else {
                findOrCreateView.setVisibility(View.GONE);
                titleBar.setTitleText("他创建的组合");
            }
        }
        // Refreshes after the title and visibility are updated, so the first load is already
        // labelled for the right user.
        refresh();
    }

    /**
     * 是否是自己的组合列表
     *
     * @return
     */
    private boolean isOwnPortfolio() {
        // A null model uid never matches, because String.equals(null) returns false.
        return AccountManager.AccountInfo.getUID().equals(model.getUid());
    }

    @Override
    public void refresh() {
        // Skipped until the view exists, since loadingView and adapter belong to it.
        if (getView() != null) {
            if (fromHome) {
                boolean switchAccount = false;//是否切换了账户或者没有登录的情况下切换了另一个账户的数据源
                if (AccountManager.isLogin()) { //登陆之后加载用户自己的组合
                    // The first home load has a null model uid, so switchAccount is true. That
                    // shows loading and later scrolls to the first row.
                    switchAccount = !isOwnPortfolio();
                    model.setUid(AccountManager.AccountInfo.getUID());
                } else {
                    switchAccount = model.getUid() != null;
                    // Logged out, the uid is cleared; switchAccount was true only if a uid was
                    // still set.
                    model.setUid(null);
                }
                // Loading is shown only on an account switch or an empty list; otherwise the old
                // rows stay until new data arrives.
                if (switchAccount || adapter.isEmpty()) {
                    loadingView.showLoading();
                }
                this.scrollToTop = switchAccount;
                model.request();
            } else {
                if(adapter.isEmpty()) {
                    loadingView.showLoading();
                }
                if (model != null) {
                    model.request();
                }
            }
        }
    }

    @Override
    protected void onLoadEmpty() {
        // Clears old rows so a previous user's portfolios do not remain.
        adapter.clear();
        refreshView.completeRefresh();
        if (fromHome || isOwnPortfolio()) {
            loadingView.hide();
            followHintView.show(1);
        } else {
            loadingView.showEmpty("该用户暂未创建组合");
        }
    }

    @Override
    protected void onLoadError(String errorTip, boolean isToastTip) {
        super.onLoadError(errorTip, isToastTip);
        // A toast-style error also removes a visible hint view.
        if (isToastTip && followHintView.isShowing()) followHintView.hide();
    }

    @Override
    protected void onLoadSuccess(boolean empty, boolean topFull) {
        // Unlike the followed list, the hint is hidden on every success, not just from home.
        followHintView.hide();
        loadingView.hide();
        refreshView.completeRefresh();
        applySort(sortTabView.getCurrentSort());
        if(scrollToTop) {
            // Posted so setSelection runs on the UI thread after the sorted data is set.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            });
        }
    }

    private class ItemListener implements AdapterView.OnItemClickListener, PfSortTabView.OnSortChangeListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EMLogEvent.logClick(view, "zxzh.list.wode.view");
            // Header views are counted in ListView positions and are subtracted to reach the
            // adapter index.
            RPfDetailInfo item = adapter.getItem(position - listView.getHeaderViewsCount());
            // The user's own items that are not a 组合 open through SelfPfNavigator. All others open
            // through PfNavigator.
            if (!item.isZuHe() && item.isSelf()) {
                SelfPfNavigator.open(activity, item);
            } else {
                PfNavigator.open(activity, item.getZuheflag(), item.getZjzh(), item.isMatch());
            }
        }

        @Override
        public void onSortChanged(PfSortTabView.SortItem item) {
            applySort(item);
        }
    }

    private void applySort(PfSortTabView.SortItem item) {
        if (item != null) {
            String name = item.getName();
            boolean isDesc = item.isDesc();
            // Sorting a copy leaves the model's list in its original order for the name sort and
            // later re-sorts. A null item only re-notifies the adapter.
            List<RPfDetailInfo> items = new ArrayList<>(model.getList());
            if (netValueSort.getName().equals(name)) {
                //净值
                Collections.sort(items, new PfNetValueComparator(isDesc));
            } else if (changeSort.getName().equals(name)) {
                //涨幅
                Collections.sort(items, new PfRateComparator(isDesc));
            }
            adapter.setList(items);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class handles the result first, then the request code is passed to the hint
        // view's create callback.
        super.onActivityResult(requestCode, resultCode, data);
        if (followHintView != null) {
            RealNameAuthHelper.handleAuthResult(requestCode, followHintView.getOnCreateVPfCallback());
        }
    }
}
