package com.elveza.android.news.thirdmarket.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.news.R;
import com.elveza.android.news.bean.NewsColumn;
import com.elveza.android.news.navigation.NewsColumnManager;
import com.elveza.android.news.thirdmarket.bean.ActivityCallBridge;
import com.elveza.android.news.thirdmarket.ui.SBAbSlidingTabView;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.LogHelper.LogUtil;

import java.util.ArrayList;
import java.util.List;

import skin.lib.BaseSkinFragment;

public class NewsMainFragmentSB extends BaseSkinFragment implements ActivityCallBridge.OnUnreadNewsCount {

    private Activity activity;
    public int pageType = 0;
    private SBAbSlidingTabView tabView;
    private boolean firstLoad = true;
    final List<Fragment> fragments = new ArrayList<Fragment>();
    public static int currentPage = 0;
    private String lastTitle = "";

    final List<NewsColumn> columns = new ArrayList<NewsColumn>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.thirdmarket_fragment_news_main_sb, container, false);
        initTabView(view);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tabView.clearColumns();
    }

    @Override
    public void getUnReadNewsCount(int index, int count) {
        tabView.setTabRedDotVisible(index, count > 0 ? View.VISIBLE : View.GONE);
    }


    private void initTabView(View view) {
        if (getArguments() != null) {
            pageType = getArguments().getInt("pageType");
        }
        tabView = (SBAbSlidingTabView) view.findViewById(R.id.mAbSlidingTabView);
        tabView.hideMoreView();
        initTabs(pageType);
        tabView.setOnTabPageChangeListener(new SBAbSlidingTabView.TabPageChangeListener() {

            @Override
            public void onTabSelected(int index) {
                sendPageChangeBroadcast(index);
                currentPage = index;
                LogUtil.debug("NewsMain", "send broadcast and current  page is:" + index);
            }
        });

    }

    public void sendPageChangeBroadcast(int index) {
        LogUtil.e("mira", "sendCurrentPageIndexBroadcast :" + index);
        Intent intent = new Intent("com.action.news.pagechange");
        intent.putExtra("index", index);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }


    private void initTabs(int type) {
        String[] column = null;
        String[] columnId = null;
        String[] wireCode = null;
        if (type == 1) {
            column = new String[]{"\u6295\u8d44\u5fc5\u8bfb", "\u80a1\u8f6c\u53d1\u5e03", "\u653f\u7b56\u6cd5\u89c4"};
            columnId = new String[]{"touzibidu", "guzuhanfabu", "zhengcefagui"};
            wireCode = new String[]{"7", "8", "9"};
        } else {
            return;
        }

        fragments.clear();
        columns.clear();
        for (int i = 0; i < column.length; i++) {
            if (StringUtils.isNotEmpty(column[i])) {
                NewsColumn tab = new NewsColumn(columnId[i], column[i]);
                fragments.add(BaseTabThridMarket.createTab(i, column[i], NewsColumnManager.getColumnIdByName(column[i])));
                columns.add(tab);
            }
        }

        tabView.setData(getChildFragmentManager(), fragments, columns);

    }


}
