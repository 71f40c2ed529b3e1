package com.elveza.android.trade.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.hk.trade.widget.TabLayoutView;
import com.elveza.android.trade.R;

/**
 * A trade frame of tabs (buy, sell, cancel, holdings, query...): one page a tab, the pages named
 * by their class names, and a container for the pages' number keyboards (the activity's, given
 * by {@link #setContainer}, or the frame's own). A page whose class is not in the app shows that
 * it is not available. The tab shown first is the argument "tab_position"; the pages get the
 * frame's arguments (the stock: "stock_code", "stock_name", "stock_market").
 */
public abstract class TradeTabFrameFragment extends TradeBaseFragment {

    private TabLayoutView tabs;
    private LinearLayout keyboardContainer;
    private LinearLayout ownKeyboardContainer;
    private int current = -1;
    private Bundle pageArgs;

    /** The titles of the tabs. */
    protected abstract String[] getTabTitles();

    /** The class names of the tabs' pages, in the order of the titles. */
    protected abstract String[] getPageClassNames();

    /** The activity's container for the keyboards. */
    public void setContainer(LinearLayout container) {
        keyboardContainer = container;
    }

    /** The container the pages' keyboards go into. */
    public LinearLayout getBottomLayout() {
        return keyboardContainer != null ? keyboardContainer : ownKeyboardContainer;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_trade_tab_frame, container, false);
        ownKeyboardContainer = (LinearLayout) mRootView.findViewById(R.id.frame_keyboard_container);
        tabs = (TabLayoutView) mRootView.findViewById(R.id.frame_tabs);
        tabs.setStandardTabs(getTabTitles());
        tabs.setTabListener(new TabLayoutView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayoutView.TabItem tabItem) {
                showPage(tabItem.index, false);
            }
        });
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageArgs = getArguments() == null ? new Bundle() : new Bundle(getArguments());
        int first = pageArgs.getInt("tab_position", 0);
        showPage(Math.max(0, Math.min(first, getTabTitles().length - 1)), true);
    }

    /** The page of a tab shown now, null before it is made. */
    public Fragment getCurrentPage() {
        return current < 0 ? null : getChildFragmentManager().findFragmentByTag(tag(current));
    }

    public int getCurrentTab() {
        return current;
    }

    /** Shows a tab with a stock: the tab's page is made again for it. */
    public void switchToStock(int tab, String market, String code, String name) {
        Bundle args = new Bundle();
        args.putString("stock_market", market);
        args.putString("stock_code", code);
        args.putString("stock_name", name);
        switchTo(tab, args);
    }

    /** Shows a tab with the arguments given (merged into the frame's); the page is made again. */
    public void switchTo(int tab, Bundle args) {
        if (pageArgs == null) {
            pageArgs = new Bundle();
        }
        if (args != null) {
            pageArgs.putAll(args);
        }
        if (tabs != null) {
            showPage(Math.max(0, Math.min(tab, getTabTitles().length - 1)), true);
        }
    }

    private String tag(int index) {
        return getClass().getSimpleName() + "_page_" + index;
    }

    private void showPage(int index, boolean recreate) {
        if (tabs.getCurrentIndex() != index) {
            tabs.setCurrentIndex(index);
        }
        if (getBottomLayout() != null) {
            getBottomLayout().removeAllViews();
            getBottomLayout().setVisibility(View.GONE);
        }
        FragmentTransaction tran = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < getTabTitles().length; i++) {
            Fragment page = getChildFragmentManager().findFragmentByTag(tag(i));
            if (page == null) {
                continue;
            }
            if (i == index && recreate) {
                tran.remove(page);
            } else if (i != index) {
                tran.hide(page);
            }
        }
        Fragment page = getChildFragmentManager().findFragmentByTag(tag(index));
        if (page == null || recreate) {
            tran.add(R.id.frame_content, makePage(index), tag(index));
        } else {
            tran.show(page);
        }
        current = index;
        tran.commitAllowingStateLoss();
    }

    private Fragment makePage(int index) {
        Bundle args = pageArgs == null ? new Bundle() : new Bundle(pageArgs);
        try {
            return Fragment.instantiate(getContext(), getPageClassNames()[index], args);
        } catch (RuntimeException e) {
            return new UnavailablePage();
        }
    }

    /** Loads the tab shown again. */
    public void refreshTabs() {
        Fragment page = getCurrentPage();
        if (page instanceof TradeBaseFragment) {
            ((TradeBaseFragment) page).refresh();
        }
    }

    @Override
    public void refreshBlocked() {
        refreshTabs();
    }

    /** The title bar's refresh ended. */
    public void stopRefreshing() {
    }

    /** A page finished loading. */
    public void onChildRefreshed() {
    }

    @Override
    public boolean onBackPressed() {
        Fragment page = getCurrentPage();
        return page instanceof TBaseFragment && ((TBaseFragment) page).onBackPressed();
    }

    /** Shown in place of a page whose class is not in the app. */
    public static class UnavailablePage extends Fragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            TextView text = new TextView(inflater.getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(R.string.trade_page_unavailable);
            return text;
        }
    }
}
