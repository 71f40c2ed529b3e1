/*
 * Hosts three child fragments in one container and switches among them from a three-tab title bar:
 * a stock-group tab, a combination tab and a friend tab. A fragment index, taken from arguments or
 * from selectTab, is split into a title-bar button (index / 10000 - 1) and, for the group tab, a
 * sub index (index % 10000). Title-bar clicks reach titleBarListener, which clears the child back
 * stack, records tabIndex and shows the matching child. tabIndex then steers the left and right
 * buttons, hidden-state forwarding and setGroupActive. The combination and friend fragments are
 * created by class name through reflection, their methods are called reflectively, and any failure
 * is only printed.
 */
package com.elveza.android.stocktable.ui.fragment.selfstock;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.base.fragment.AbsFragment;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.message.MessageCountManager;
import com.elveza.android.stock.R;
import com.elveza.android.stocktable.ui.view.SelfStockTitleBar;
import com.elveza.android.util.ActionEvent;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.ActionMenu;
import com.elveza.android.util.StatusBarUtil;
import com.elveza.home.config.RemoteConfigManager;

import java.lang.reflect.Method;

/**
 * 我的自选股主页
 */

public class SelfStockMainFragment extends AbsFragment {



    private SelfStockTitleBar titleBar;
    /**
     * Encodes the tab and the group sub index together: 10100 gives button 0 with sub index 100,
     * and 20100 gives button 1.
     */
    private int fragmentIndex = 10100;
    private SelfStockGroupFragment groupFragment;
    private Fragment combinationFragment;
    private Fragment friendFragment;
    /**
     * 标记当前显示的是哪个Tab
     */
    private int tabIndex = -1;
    /**
     * Title-bar button derived from fragmentIndex; it is passed to the title bar in initTitleBar
     * and again in selectTab.
     */
    private int whichButton = 0;
    private ActionMenu popupWindow; //加号弹窗
    /**
     * When true, the next selectTab call is skipped once and the flag is cleared, so the index
     * from the arguments is kept.
     */
    private boolean fromHome = false;

    public static SelfStockMainFragment newInstance2() {
        return new SelfStockMainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fromHome = getArguments().getBoolean("fromHome", false);
            // Values below 10000 fall back to 10100; for example 30100 / 10000 = 3, minus 1, gives
            // button 2.
            fragmentIndex = getArguments().getInt("fragment_index", 10100);
            if (fragmentIndex < 10000) {
                fragmentIndex = 10100;
            }
            whichButton = fragmentIndex / 10000 - 1;
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_selfstock_main_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initTitleBar reads getView(), so it has to run after onCreateView has inflated the
        // layout.
        initTitleBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        MessageCountManager.refresh(this);
    }

    private void initTitleBar() {
        titleBar = getView().findViewById(R.id.selfstock_titlebar);
        titleBar.setOnButtonClickListener(titleBarListener);
        titleBar.setWhichButtonClicked(whichButton);
        // Each tab view gets its own message-count query string as its content description, one
        // per tab.
        titleBar.getTabView(0).setContentDescription("eastmoney://message/count?type=price_alert|notice|report#2,2");
        titleBar.getTabView(1).setContentDescription("eastmoney://message/count?type=group&clear_onclick=false#2,2");
        titleBar.getTabView(2).setContentDescription("eastmoney://message/count?type=guba_friend#2,2");
        // The status-bar placeholder is resized to the status bar height only when the host is a
        // BaseActivity with translucent support.
        if (getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isTranslucentSupport()) {
            View statusView = getView().findViewById(R.id.status_bar_holder);
            ViewGroup.LayoutParams params = statusView.getLayoutParams();
            params.height = StatusBarUtil.getStatusBarHeight(getContext());
        }
    }

    /**
     * Maps the incoming index the same way onCreate does, except that 1 becomes 10200, which is
     * button 0 (group tab) with sub index 200. The try block covers titleBar being null before
     * initTitleBar has run.
     */
    public void selectTab(int _fragmentIndex) {
        if (fromHome) {
            fromHome = false;
        } else {
            fragmentIndex = _fragmentIndex;
            if (fragmentIndex == 1) {
                fragmentIndex = 10200;
            }
            if (fragmentIndex < 10000) {
                fragmentIndex = 10100;
            }
            try {
                whichButton = fragmentIndex / 10000 - 1;
                titleBar.setWhichButtonClicked(whichButton);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only the combination tab forwards the hidden state. getDeclaredMethod looks only at the
        // runtime class itself, so handleHiddenChanged must be declared there and not inherited;
        // setAccessible lets a private method be called.
        switch (tabIndex) {
            case 1:
                //组合tab时，把隐藏状态转交给组合fragment
                try {
                    Class cls = combinationFragment.getClass();
                    Method m = cls.getDeclaredMethod("handleHiddenChanged", boolean.class);
                    m.setAccessible(true);
                    m.invoke(combinationFragment, hidden);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public void setGroupActive(boolean isActive) {
        // Forwards only while the group tab is showing and its fragment exists; otherwise the call
        // does nothing.
        if (tabIndex == 0 && groupFragment != null) {
            groupFragment.setActive(isActive);
        }
    }

    public void selectFriendButton() {
        titleBar.setWhichButtonClicked(2);
    }

    public void jumpToCombinationIndex(int index) {
        // Selects button 1 first and then calls jumpToIndex reflectively without setAccessible. If
        // combinationFragment is still null, the resulting exception is caught and printed.
        titleBar.setWhichButtonClicked(1);
        try {
            Class cls = combinationFragment.getClass();
            Method m = cls.getDeclaredMethod("jumpToIndex", int.class);
            m.invoke(combinationFragment, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showGroupFragment() {
        boolean needCommit = false;
        // Hides the other two children, then either reuses the group fragment found by tag or
        // creates it. commitAllowingStateLoss lets the switch commit even after the state has been
        // saved.
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (combinationFragment != null)
            transaction.hide(combinationFragment);
        if (friendFragment != null && !friendFragment.isHidden()) {
            transaction.hide(friendFragment);
        }
        groupFragment = (SelfStockGroupFragment) getChildFragmentManager().findFragmentByTag("SelfStockGroupFragment");
        if (groupFragment == null) {
            groupFragment = new SelfStockGroupFragment();
            Bundle args = new Bundle();
            // Sub index handed to a newly created group fragment; 100 unless fragmentIndex holds
            // one, so 10100 % 10000 gives 100.
            int index = 100;
            if (fragmentIndex >= 10000) {
                index = fragmentIndex % 10000;
            }
            args.putInt("index", index);
            groupFragment.setArguments(args);
            transaction.add(R.id.selfstock_main_container, groupFragment, "SelfStockGroupFragment");
            needCommit = true;
        } else {
            transaction.show(groupFragment);
            groupFragment.setActive(true);
        }

        transaction.commitAllowingStateLoss();
        // A newly added fragment is attached right away by executing the pending transaction, so
        // it exists before this method returns.
        if (needCommit) {
            getChildFragmentManager().executePendingTransactions();
        }
    }


    private void showCombinationFragment() {
        boolean needCommit = false;
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The lookup by tag finds an instance the child manager already holds, for example after
        // recreation, so no duplicate gets added.
        combinationFragment = getChildFragmentManager().findFragmentByTag("CombinationFragment");
        if (groupFragment != null && !groupFragment.isHidden()) {
            transaction.hide(groupFragment);
            groupFragment.setActive(false);
        }
        if (friendFragment != null && !friendFragment.isHidden()) {
            transaction.hide(friendFragment);
        }
        if (combinationFragment == null) {
            try {
                // If reflective creation fails, the field stays null and nothing is added, but the
                // hides queued above are still committed.
                combinationFragment = (Fragment) Class.forName("com.elveza.android.porfolio.app.fragment.SelfSelectedPfFragment").getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (combinationFragment != null) {
                transaction.add(R.id.selfstock_main_container, combinationFragment, "CombinationFragment");
                needCommit = true;
            }
        } else {
            transaction.show(combinationFragment);
        }


        transaction.commitAllowingStateLoss();
        if (needCommit) {
            getChildFragmentManager().executePendingTransactions();
        }
    }


    private void showFriendFragment() {
        boolean needCommit = false;
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        friendFragment = getChildFragmentManager().findFragmentByTag("FriendFragment");

        // Unlike the group and combination methods, this hides the other two children without
        // checking whether they are already hidden.
        if (groupFragment != null) {
            transaction.hide(groupFragment);
            groupFragment.setActive(false);
        }
        if (combinationFragment != null) {
            transaction.hide(combinationFragment);
        }
        if (friendFragment == null) {
            try {
                friendFragment = (Fragment) Class.forName("com.elveza.android.gubainfo.fragment.SelfStockFriendFragment").getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (friendFragment != null) {
                transaction.add(R.id.selfstock_main_container, friendFragment, "FriendFragment");
                needCommit = true;
            }
        } else {
            transaction.show(friendFragment);
            //刷新自选好友
            Intent intent = new Intent("com.action.gubainfo.NEEDREFRESHING");
            intent.putExtra("iscomplete", 1);
            LocalBroadcastUtil.sendBroadcastWithoutContext(intent);
        }

        transaction.commitAllowingStateLoss();
        if (needCommit) {
            getChildFragmentManager().executePendingTransactions();
        }
    }

    /**
     * Number of entries on the child back stack, paired with gobackChildFragment, which pops one
     * of them.
     */
    public int gobackFragmentCount() {
        return getChildFragmentManager().getBackStackEntryCount();
    }

    public void gobackChildFragment() {
        getChildFragmentManager().popBackStack();
    }

    private void popAllBackStack() {
        // The count is read once and the stack is popped immediately that many times; a failing
        // pop is printed and the loop continues.
        int count = getChildFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < count; i++) {
            try {
                getChildFragmentManager().popBackStackImmediate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private SelfStockTitleBar.OnButtonClickListener titleBarListener = new SelfStockTitleBar.OnButtonClickListener() {
        @Override
        public void onTabClick(int which) {//Tab切换
            // The back stack is cleared on every tab click, including a click on the current tab,
            // but the show methods run only when the tab changes.
            popAllBackStack();
            if (tabIndex != which) {
                tabIndex = which;
                // Indexes the event-key array by which, so which must be a valid index of that
                // array.
                logEvent(ActionEvent.SELF_STOCK_TAB_EVENTS[which]);
                if (which == 0) {
                    //切换到自选股Tab
                    showGroupFragment();
                } else if (which == 1) {
                    //切换到组合tab
                    showCombinationFragment();
                } else if (which == 2) {
                    //切换到自选好友
                    showFriendFragment();
                }
            }
        }

        @Override
        public void onLeftButtonClick() {//左边
            // Left button: the manage screens for tabs 0 and 1, and search with selectIndex 2 for
            // tab 2.
            Intent intent = new Intent();
            if (tabIndex == 0) {
                intent.setClassName(mActivity, "com.elveza.android.stocktable.activity.SelfStockManagerActivity");
                logEvent("zx.guanli");
            } else if (tabIndex == 1) {
                intent.setClassName(mActivity, "com.elveza.android.porfolio.app.activity.PfManageActivity");
                intent.putExtra("titleName", "自选组合管理");
                logEvent("zxzh.guanli");
            } else if (tabIndex == 2) {
                intent.setClassName(mActivity, "com.elveza.android.berlin.activity.SearchActivity");
                intent.putExtra("selectIndex", 2);
            }
            startActivity(intent);
        }

        @Override
        public void onRightButtonClick() {//右边
            // Right button: search with selectIndex 0 or 1 on the first two tabs, and the plus
            // menu on the friend tab.
            Intent intent = new Intent();
            if (tabIndex == 0) {//自选股 搜索
                logEvent("zx.nav.search");
                intent.setClassName(mActivity, "com.elveza.android.berlin.activity.SearchActivity");
                intent.putExtra("selectIndex", 0);
                startActivity(intent);
            } else if (tabIndex == 1) {//自选组合 搜索
                logEvent("zx.nav.search");
                intent.setClassName(mActivity, "com.elveza.android.berlin.activity.SearchActivity");
                intent.putExtra("selectIndex", 1);
                startActivity(intent);
            } else if (tabIndex == 2) {//自选好友 +菜单
                EMLogEvent.w(mActivity, "guyou.nav.plus");
                // The menu is built once, so its items come from the remote config at first use
                // and are reused on later clicks.
                if (popupWindow == null) {
                    popupWindow = new ActionMenu(SelfStockMainFragment.this.getActivity());
                    popupWindow.setItems(RemoteConfigManager.getInstance().getPlusPopWindowItems());
                    popupWindow.setTitle("");
                    popupWindow.setLogEventKey("guyou.nav.plus");
                }
                popupWindow.show(titleBar.getRightButton());
            }
        }
    };

    /**
     * Logs through the application context, not the activity.
     */
    private void logEvent(String logKey) {
        EMLogEvent.w(mActivity.getApplicationContext(), logKey);
    }
}
