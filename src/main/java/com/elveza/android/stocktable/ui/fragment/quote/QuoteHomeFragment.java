/*
 * Hosts two child pages, a quote page and a stock-pick page, in one container and swaps them when
 * a title-bar tab is clicked. A view code sets the default title-bar tab and, through getTabIndex,
 * the inner tab handed to the child. The code comes from the arguments in onAttach, or later from
 * setViewCode or navigateTo. The fromHome flag marks such an external request; showQuote and
 * showStockPick honour it once and reset it to false. tabIndex records the shown page, so
 * setActive reaches only that child.
 */
package com.elveza.android.stocktable.ui.fragment.quote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.fragment.StockPickFragment;
import com.elveza.android.stockpick.fragment.StockPickGroupFragment;
import com.elveza.android.stocktable.ui.fragment.quote.quote.QuoteFragment;
import com.elveza.android.ui.QuoteTitleBar;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.android.util.StatusBarUtil;

/**
 * 行情主页面fragment
 *
 */
public class QuoteHomeFragment extends QuoteTabBaseFragment {
    private QuoteTitleBar titleBar;

    private Fragment quoteFragment;
    private Fragment stockPickFragment;

    // 页面
    private int viewCode = 101;

    private boolean fromHome = false;
    // tab索引. 0:行情, 1:选股
    private int tabIndex = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            this.viewCode = args.getInt("view_code", 101);
            this.fromHome = args.getBoolean("is_from_home", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quote_home, container, false);
        initTitleBar(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When is_from_home was passed, setViewCode or navigateTo selects the tab later; otherwise
        // the default tab derived from viewCode is chosen here, after onCreateView has created
        // titleBar.
        if (!fromHome) {
            this.titleBar.selectTab(getDefaultTabIndex());
        }
    }

    private void initTitleBar(View view) {
        titleBar = (QuoteTitleBar) view.findViewById(R.id.quote_title_bar);
        titleBar.setOnTabClickListener(new QuoteTitleBar.OnTabClickListener() {
            @Override
            public void onTabClick(int index) {
                // A failure while switching is logged instead of being thrown out of the click
                // handler.
                try {
                    if (checkTabIndex(index)) {
                        switchTab(index);
                    }
                } catch (Exception ex) {
                    Logger.logException(ex);
                }
            }
        });
        titleBar.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName(getContext(), "com.elveza.android.berlin.activity.SearchActivity");
                startActivity(intent);
                EMLogEvent.w(v, "hq.nav.search");
            }
        });
        // Only with a translucent status bar does the placeholder view take the status bar's
        // height.
        if (getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isTranslucentSupport()) {
            View statusBarHolder = view.findViewById(R.id.status_bar_holder);
            ViewGroup.LayoutParams params = statusBarHolder.getLayoutParams();
            params.height = StatusBarUtil.getStatusBarHeight(getContext());
        }
    }

    /**
     * Accepts only 0 and 1. Any other value stores 0 in tabIndex and returns false, so the click
     * handler skips switchTab; for example, 2 leaves tabIndex at 0 and the page unchanged.
     */
    private boolean checkTabIndex(int tabIndex) {
        boolean result = true;
        if (tabIndex < 0 || tabIndex >= 2) {
            result = false;
            tabIndex = 0;
        }
        this.tabIndex = tabIndex;
        return result;
    }

    @Override
    public void setActive(boolean active) {
        // Only the child for the page recorded in tabIndex gets the new state; the hidden child
        // keeps what showQuote or showStockPick gave it.
        super.setActive(active);
        if (tabIndex == 0) {
            if (this.quoteFragment instanceof Activatable) {
                ((Activatable) quoteFragment).setActive(active);
            }
        } else if (tabIndex == 1) {
            if (this.stockPickFragment instanceof Activatable) {
                ((Activatable) stockPickFragment).setActive(active);
            }
        }
    }

    /**
     * Uses titleBar, which exists only after onCreateView, so this must not be called before then.
     */
    public void setViewCode(int viewCode) {
        this.fromHome = true;
        this.viewCode = viewCode;
        this.titleBar.selectTab(getDefaultTabIndex());
    }

    /**
     * The leading digit picks the title-bar tab, and the code without its last two digits becomes
     * viewCode. Codes up to 10000 divide by 1000 and larger ones by 10000: 10102 gives viewCode
     * 101 and pageIndex 0 (quote), while 2010 gives viewCode 20 and pageIndex 1 (stock pick).
     */
    public void navigateTo(int viewCode) {
        this.viewCode = viewCode / 100;
        this.fromHome = true;
        int div = (viewCode <= 10000 ? 1000 : 10000);
        int pageIndex = (viewCode / div) - 1;
        this.titleBar.selectTab(pageIndex);
    }

    private void switchTab(int index) {
        switch (index) {
            case 0:
                showQuote(getTabIndex());
                EMLogEvent.w(titleBar, "hq.nav.hq");
                break;
            case 1:
                showStockPick(getTabIndex());
                EMLogEvent.w(titleBar, "hq.nav.xg");
                break;
        }
    }

    /**
     * Looks up the child by tag, so a restored instance is reused instead of a second one being
     * added. The quote child is hidden and deactivated in the same transaction.
     */
    private void showStockPick(int tabIndex) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        this.stockPickFragment = fm.findFragmentByTag("StockPickFragment");
        if (this.stockPickFragment == null) {
            this.stockPickFragment = new StockPickFragment();
            if (fromHome) {
                ((StockPickGroupFragment) this.stockPickFragment).selectTab(tabIndex);
            }
            ft.add(R.id.fragment_container, this.stockPickFragment, "StockPickFragment");
        } else {
            if (this.stockPickFragment.isHidden()) {
                ft.show(this.stockPickFragment);
            }
            if (fromHome && this.stockPickFragment instanceof StockPickGroupFragment) {
                ((StockPickGroupFragment)this.stockPickFragment).selectTab(tabIndex);
            }
            if (this.stockPickFragment instanceof Activatable) {
                ((Activatable) this.stockPickFragment).setActive(true);
            }
        }

        if (this.quoteFragment != null && this.quoteFragment.isAdded()) {
            ft.hide(this.quoteFragment);
            if (this.quoteFragment instanceof Activatable) {
                ((Activatable) this.quoteFragment).setActive(false);
            }
        }

        // fromHome covers a single switch; clearing it stops later title-bar clicks from moving
        // the child's inner tab. commitAllowingStateLoss lets the switch run even after the host's
        // state was saved.
        fromHome = false;
        ft.commitAllowingStateLoss();
    }

    /**
     * A new QuoteFragment gets the inner tab through view_tab_index, which it reads in onAttach.
     * An existing one is moved with selectTab when fromHome is set, or is simply reactivated
     * otherwise.
     */
    private void showQuote(int tabIndex) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        this.quoteFragment = fm.findFragmentByTag("QuoteFragment");
        if (this.quoteFragment == null) {
            this.quoteFragment = new QuoteFragment();
            Bundle args = new Bundle();
            args.putInt("view_tab_index", tabIndex);
            this.quoteFragment.setArguments(args);
            ft.add(R.id.fragment_container, this.quoteFragment, "QuoteFragment");
        } else {
            //QuoteFragment 的特殊处理
            if (this.quoteFragment.isHidden()) {
                ft.show(this.quoteFragment);
            }
            if (fromHome) {
                ((QuoteFragment)this.quoteFragment).selectTab(tabIndex);
            } else {
                if (this.quoteFragment instanceof Activatable) {
                    ((Activatable) this.quoteFragment).setActive(true);
                }
            }
        }

        if (this.stockPickFragment != null && this.stockPickFragment.isAdded()) {
            ft.hide(this.stockPickFragment);
            if (this.stockPickFragment instanceof Activatable) {
                ((Activatable) this.stockPickFragment).setActive(false);
            }
        }

        fromHome = false;
        ft.commitAllowingStateLoss();
    }

    /**
     * Type 1 picks the quote tab and any other type the stock-pick tab: 101 gives 0, 201 gives 1,
     * and any code below 100 gives 1.
     */
    private int getDefaultTabIndex() {
        return (this.viewCode / 100 == 1 ? 0 : 1);
    }

    /**
     * For type 1, pages 2 to 7 map to one less (105 gives 4) and pages 8 to 10 map to themselves.
     * For type 2, page 2 gives 1. Every other case gives 0.
     */
    private int getTabIndex() {
        int tabIndex = 0;

        int type = this.viewCode / 100;     // 类型
        int index = this.viewCode % 100;    // 页面
        if (type == 1) {
            switch (index) {
                case 2:
                    tabIndex = 1;
                    break;
                case 3:
                    tabIndex = 2;
                    break;
                case 4:
                    tabIndex = 3;
                    break;
                case 5:
                    tabIndex = 4;
                    break;
                case 6:
                    tabIndex = 5;
                    break;
                case 7:
                    tabIndex = 6;
                    break;
                case 8:
                    tabIndex = 8;
                    break;
                case 9:
                    tabIndex = 9;
                    break;
                case 10:
                    tabIndex = 10;
                    break;
                case 1:
                default:
                    tabIndex = 0;
                    break;
            }
        } else if (type == 2) {
            switch (index) {
                case 2:
                    tabIndex = 1;
                    break;
                case 1:
                default:
                    tabIndex = 0;
                    break;
            }
        }
        return tabIndex;
    }

    /**
     * Pops only when the child back stack has entries; an exception is printed and not rethrown.
     */
    public void popBackStack2() {
        try {
            if (getChildFragmentManager().getBackStackEntryCount() > 0) {
                getChildFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public int getBackStackCount() {
        return getChildFragmentManager().getBackStackEntryCount();
    }
}
