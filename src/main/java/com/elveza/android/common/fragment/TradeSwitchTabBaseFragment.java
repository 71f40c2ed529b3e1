package com.elveza.android.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.hk.trade.widget.TabLayoutView;
import com.elveza.android.trade.R;
import com.elveza.android.trade.fragment.TradeBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A trade page of tabs whose pages it makes itself ({@link #createTabFragments}, titled by
 * {@link #createTabTitles}), all kept, the one selected shown. Its layout ({@link #getLayoutId})
 * holds the tabs ({@code R.id.frame_tabs}) and the pages' place ({@code R.id.frame_content}); the
 * tab first selected is the argument "tab_position". The page finds its own views in
 * {@link #initViewLastChance} once its view is made.
 */
public abstract class TradeSwitchTabBaseFragment extends TradeBaseFragment {

    protected List<TradeBaseFragment> tabFragments;
    protected int tabSelectPosition;
    private TabLayoutView tabs;

    protected abstract List<TradeBaseFragment> createTabFragments();

    protected abstract List<String> createTabTitles();

    /** A tab was selected (its page is shown). */
    protected abstract void onTabSelected(int position);

    /** Reads the arguments the page is opened with. */
    protected void parseArguments(Bundle bundle) {
        tabSelectPosition = bundle.getInt("tab_position", 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parseArguments(getArguments() != null ? getArguments() : new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViewLastChance();
        tabFragments = new ArrayList<>(createTabFragments());
        List<String> titles = createTabTitles();
        tabs = (TabLayoutView) view.findViewById(R.id.frame_tabs);
        tabs.setStandardTabs(titles.toArray(new String[titles.size()]));
        tabs.setTabListener(new TabLayoutView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayoutView.TabItem tabItem) {
                showTab(tabItem.index);
            }
        });
        FragmentTransaction tran = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < tabFragments.size(); i++) {
            Fragment restored = getChildFragmentManager().findFragmentByTag("switch_tab_" + i);
            if (restored instanceof TradeBaseFragment) {
                tabFragments.set(i, (TradeBaseFragment) restored);
            } else {
                tran.add(R.id.frame_content, tabFragments.get(i), "switch_tab_" + i);
            }
        }
        tran.commitNow();
        selectTab(Math.max(0, Math.min(tabSelectPosition, tabFragments.size() - 1)));
    }

    /** Selects a tab: its page is shown, the others hidden. */
    public void selectTab(int position) {
        if (tabs != null && tabs.getCurrentIndex() != position) {
            tabs.setCurrentIndex(position);
        }
        showTab(position);
    }

    private void showTab(int position) {
        FragmentTransaction tran = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < tabFragments.size(); i++) {
            if (i == position) {
                tran.show(tabFragments.get(i));
            } else {
                tran.hide(tabFragments.get(i));
            }
        }
        tran.commitNowAllowingStateLoss();
        onTabSelected(position);
    }
}
