package com.elveza.android.trade.fragment.bank;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elveza.android.hk.trade.widget.TabLayoutView;
import com.elveza.android.trade.R;
import com.elveza.android.trade.fragment.TradeBaseFragment;

/**
 * The bank and securities transfer page: tabs for moving cash from the bank to the account, from
 * the account to the bank, and the day's transfers and balances. The tab pages put their number
 * keyboards in this page's keyboard container. The tab shown first is the argument
 * "tab_position" (0 by default).
 */
public class BankFrameFragment extends TradeBaseFragment {

    private static final Class<?>[] PAGES = {BankToStockFragment.class, StockToBankFragment.class,
            BankBalanceFragment.class};

    private TabLayoutView tabs;
    private LinearLayout keyboardContainer;
    private int current;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_bank_frame, container, false);
        keyboardContainer = (LinearLayout) mRootView.findViewById(R.id.bank_keyboard_container);
        tabs = (TabLayoutView) mRootView.findViewById(R.id.bank_tabs);
        tabs.setStandardTabs(getResources().getStringArray(R.array.trade_bank_tabs));
        tabs.setTabListener(new TabLayoutView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayoutView.TabItem tabItem) {
                showPage(tabItem.index);
            }
        });
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int first = getArguments() == null ? 0 : getArguments().getInt("tab_position", 0);
        current = -1;
        tabs.setCurrentIndex(Math.max(0, Math.min(first, getPages().length - 1)));
        showPage(tabs.getCurrentIndex());
    }

    /** The tab pages: bank to account, account to bank, balances. */
    protected Class<?>[] getPages() {
        return PAGES;
    }

    /** The container the tab pages' keyboards go into. */
    public LinearLayout getKeyboardContainer() {
        return keyboardContainer;
    }

    /** The tab page shown. */
    public Fragment getCurrentPage() {
        return getChildFragmentManager().findFragmentByTag("bank_page_" + current);
    }

    @SuppressWarnings("unchecked")
    private void showPage(int index) {
        if (index == current) {
            return;
        }
        current = index;
        keyboardContainer.removeAllViews();
        keyboardContainer.setVisibility(View.GONE);
        showOrCreateFragment(getChildFragmentManager(), R.id.bank_content,
                (Class<? extends Fragment>) getPages()[index], "bank_page_" + index, -1, -1, false, getArguments());
        // the page shown loads its banks and amounts once its view is there (the first page's view
        // comes after this page's own view is created)
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    refreshBlocked();
                }
            }
        });
    }

    /** Loads the page shown again (the activity calls it when the network comes back). */
    @Override
    public void refreshBlocked() {
        Fragment page = getCurrentPage();
        if (page instanceof TradeBaseFragment) {
            ((TradeBaseFragment) page).refresh();
        }
    }
}
