/*
 * Inflates the tab layout, hides its more view, and gives the tab view four pages with their
 * titles. Each page's arguments hold its index, a type one higher, and the flag read from this
 * fragment's arguments (false when absent). The pages belong to this fragment's child fragment
 * manager.
 */
package com.elveza.android.news.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.news.R;
import com.elveza.android.news.bean.NewsColumn;
import com.elveza.android.news.ui.AbSlidingTabView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选资讯：全部、新闻、公告、研报四个子栏目，各为一页 TabSelfNewsFragment（mIndex 0 至 3，fromType 1 至 4）。
 * 参数 "fromSelfStock" 交给各页。
 */
public class TabSelfNewsGroupFragment extends Fragment {

    private static final String[] SUB_TABS = {"全部", "新闻", "公告", "研报"};

    private AbSlidingTabView tabView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.thirdmarket_fragment_news_main, container, false);
        tabView = (AbSlidingTabView) view.findViewById(R.id.mSBAbSlidingTabView);
        tabView.hideMoreView();
        boolean fromSelfStock = getArguments() != null && getArguments().getBoolean("fromSelfStock", false);
        List<Fragment> pages = new ArrayList<>();
        List<NewsColumn> columns = new ArrayList<>();
        for (int i = 0; i < SUB_TABS.length; i++) {
            Bundle args = new Bundle();
            args.putInt("mIndex", i);
            args.putInt("fromType", i + 1);
            args.putBoolean("fromSelfStock", fromSelfStock);
            Fragment page = new TabSelfNewsFragment();
            page.setArguments(args);
            pages.add(page);
            // The column's id is the index as text, "0" to "3", with an empty column code.
            columns.add(new NewsColumn(String.valueOf(i), SUB_TABS[i]));
        }
        // The pages and the columns are built in the same loop, so page i lines up with title i.
        tabView.setData(getChildFragmentManager(), pages, columns);
        return view;
    }

    /** Shows the sub column at the index (0 all, 1 news, 2 notices, 3 reports). */
    public void selectSubTab(int index) {
        // Does nothing before onCreateView has set the tab view, or for an index outside 0 to 3.
        if (tabView != null && index >= 0 && index < SUB_TABS.length) {
            tabView.setCurrentTabItem(index);
        }
    }
}
