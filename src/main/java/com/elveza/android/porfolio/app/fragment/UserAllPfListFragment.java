/*
 * Shows the portfolios a user follows, titled "自选组合", and lets the list be re-sorted by name,
 * latest net value or latest change. initView reads the "uid" and "arg_from_home" arguments and
 * wires one ItemListener to both the sort tabs and the list. Each onCustomResumed calls refresh,
 * which picks the uid, shows loading when needed and calls model.request. The model's callback
 * then lands in onLoadSuccess, onLoadEmpty or onLoadError. On success the rows are re-sorted by
 * the current tab, and refresh tells onLoadSuccess through scrollToTop whether to jump back to the
 * first row.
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
import com.elveza.android.porfolio.model.FollowPfListModel;
import com.elveza.android.porfolio.util.PfLocalFollowCache;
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
 * 用户持有的组合列表
 *
 */
public class UserAllPfListFragment extends PfListBaseFragment<FollowPfListModel,PfDetailListAdapter> {

    /**
     * Shown with show(0) when the list is empty and it is the home entry or the user's own list.
     * It is hidden after a successful home load or a toast-style error.
     */
    protected PfFollowHintView followHintView;

    protected PfSortTabView sortTabView;

    /**
     * Shown only when not opened from home and the listed uid is the logged-in account's.
     */
    private PfFindOrCreateView findOrCreateView;

    /**
     * Kept across onCreateView calls, so the layout is inflated and initView runs only once per
     * fragment instance.
     */
    private View rootView;

    /**
     * 是不是手动切换账户引起刷新的
     */
    private boolean scrollToTop;

    /**
     * 是否从首页入口打开
     */
    private boolean fromHome;

    /**
     * A single instance serves both list item clicks and sort tab changes.
     */
    private ItemListener clickListener = new ItemListener();
    /**
     * applySort picks a comparator by matching these items' names. Choosing the name item leaves
     * the rows in the model's order.
     */
    private final PfSortTabView.SortItem nameSort = new PfSortTabView.SortItem("组合名称", false, 7, 0);
    private final PfSortTabView.SortItem netValueSort = new PfSortTabView.SortItem("最新净值", true, 4, 2);
    private final PfSortTabView.SortItem changeSort = new PfSortTabView.SortItem("最新涨幅", true, 5, 2);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.pf_fragment_follow_pf_list, container, false);
            initView(rootView);
        }

        // 如果views已经添加到某个ViewGroup(Activity原始的作为container的ViewPager),需要先将view从这个ViewGroup中剥离出来
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view that still has a parent cannot be returned for attachment again; Android throws
        // IllegalStateException when adding a child that already has a parent.
        if (null != parent) {
            parent.removeView(rootView);
        }

        return rootView;
    }


    @Override
    public void initTitleBar(EMTitleBar titleBar) {
        super.initTitleBar(titleBar);
        titleBar.setTitleText("自选组合");
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        findOrCreateView = (PfFindOrCreateView) view.findViewById(R.id.v_find_or_create);

        followHintView = (PfFollowHintView) view.findViewById(R.id.v_hint);
        followHintView.setFragment(this);
        sortTabView = (PfSortTabView) view.findViewById(R.id.tab);
        sortTabView.setSortItems(nameSort, netValueSort, changeSort)
                .setOnItemClickListener(clickListener);

        listView.setOnItemClickListener(clickListener);

        // Without arguments, uid stays null and fromHome stays false, so the screen finishes
        // below.
        String uid = null;
        if (getArguments() != null) {
            uid = getArguments().getString("uid");
            fromHome = getArguments().getBoolean("arg_from_home");
        }

        if (!fromHome && TextUtils.isEmpty(uid)) {//如果不是从首页进入，而且用户id不合法，关闭界面
            getActivity().finish();
        } else {
            // From home, a null uid is allowed here, because refresh replaces it with the account
            // uid or null on every call.
            model.setUid(uid);//uid 可能为空

            // From home, this view's visibility is left unchanged here.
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
        model = new FollowPfListModel(callback);
    }

    @Override
    protected void initAdapter() {
        adapter = new PfDetailListAdapter(activity);
    }

    @Override
    public void refresh() {
        // Runs only once the view exists; before that, loadingView and adapter may not be ready.
        if (getView() != null) {
            if (fromHome) {
                // Logged in: a switch means the model uid differs from the account uid. On the
                // first home load the model uid is null, so isOwnPortfolio is false and the switch
                // is true. Logged out: a switch means the model still holds a uid.
                boolean switchAccount = false;
                if (AccountManager.isLogin()) { //登陆之后加载用户自己的组合
                    switchAccount = !isOwnPortfolio();
                    model.setUid(AccountManager.AccountInfo.getUID());
                    // Local follows are supplied only when logged out; a logged-in load is keyed
                    // by the account uid alone.
                    model.setLocalFollows(null);
                } else { //没有登陆加载第一个登陆账号的组合列表
                    switchAccount = model.getUid() != null;
                    model.setUid((String)null); //初始化的时候是空
                    model.setLocalFollows(PfLocalFollowCache.getInstance().load(getActivity()));
                }
                // The loading overlay covers only an account switch or an empty list; an ordinary
                // refresh keeps the current rows visible.
                if (switchAccount || adapter.isEmpty()) {
                    loadingView.showLoading();
                }
                // Read by onLoadSuccess, which scrolls to the first row after the new account's
                // data arrives.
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
    protected void onCustomResumed() {
        super.onCustomResumed();
        refresh();
        if (!fromHome) {
            if (isOwnPortfolio()) {
                findOrCreateView.setVisibility(View.VISIBLE);
            } else {
                findOrCreateView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 是否是自己的组合列表
     * @return
     */
    private boolean isOwnPortfolio() {
        // String.equals(null) is false, so a model with no uid never counts as the user's own.
        return AccountManager.AccountInfo.getUID().equals(model.getUid());
    }

    @Override
    protected void onLoadSuccess(boolean empty, boolean topFull) {
        if (fromHome) {
            followHintView.hide();
        }
        loadingView.hide();
        refreshView.completeRefresh();
        // New data reaches the adapter only through applySort, so the chosen sort survives every
        // reload.
        applySort(sortTabView.getCurrentSort());

        if(scrollToTop) {
            // Posted, so the selection change runs on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(0);
                }
            });
        }
    }

    @Override
    protected void onLoadEmpty() {
        // Cleared so rows from a previous account or load do not stay on screen.
        adapter.clear();
        refreshView.completeRefresh();
        if (fromHome || isOwnPortfolio()) {
            loadingView.hide();
            followHintView.show(0);
        } else {
            loadingView.showEmpty("尚无自选组合");
        }
    }

    @Override
    protected void onLoadError(String errorTip, boolean isToastTip) {
        super.onLoadError(errorTip, isToastTip);
        if (isToastTip && followHintView.isShowing()) followHintView.hide();
    }

    private class ItemListener implements AdapterView.OnItemClickListener, PfSortTabView.OnSortChangeListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EMLogEvent.logClick(view, "zxzh.list.guanzhu.view");
            // ListView positions count header views, so they are subtracted to index the adapter.
            RPfDetailInfo item = adapter.getItem(position - listView.getHeaderViewsCount());
            // Items that are not a 组合 but are the user's own open through SelfPfNavigator.
            // Everything else goes to PfNavigator with its flag, account and match state.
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
            // Sorts a copy, so the model's own list keeps its order for the name sort and for
            // later sorts. With a null item the adapter keeps its current list but is still
            // notified.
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
        if(followHintView != null){
            // Forwards the request code to the hint view's create callback before the base class
            // handles the result.
            RealNameAuthHelper.handleAuthResult(requestCode, followHintView.getOnCreateVPfCallback());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
