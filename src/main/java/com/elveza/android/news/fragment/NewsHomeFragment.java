/*
 * Hosts the news home screen: a TabTitleBar whose tabs are built here, plus a child container that
 * shows the fragment for the selected tab. The title bar's selection listener logs the tab and
 * calls switchToColumn. switchToColumn creates a tab's fragment on its first visit, caches it by
 * column config, and after that only hides and shows the cached fragments, so their state is kept.
 * selectedTabIndex remembers the current tab (0 for news, 1 for data) and is re-applied on resume.
 * The public select methods let callers jump to a tab by its jumpappurl key.
 */
package com.elveza.android.news.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.h5.api.H5Module;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.news.R;
import com.elveza.android.news.thirdmarket.data.fragment.SBDataFragment;
import com.elveza.android.news.thirdmarket.news.fragment.SBNewsMainFragment;
import com.elveza.android.news.ui.TabTitleBar;
import com.elveza.android.util.StatusBarUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.modules.api.QaModule;
import com.elveza.home.bean.NewsColumnsConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 资讯首页
 */
public class NewsHomeFragment extends NewsBaseFragment {
    private TabTitleBar titleBar;
    /**
     * Read from the "mCurrent" argument; it stays 0 when no arguments are given.
     */
    private int initialTabIndex;
    private int selectedTabIndex;
    /**
     * 根据数据栏目保存对应的子Fragment的集合。
     */
    private HashMap<NewsColumnsConfig, Fragment> fragmentsByColumn = new HashMap<>();
    /**
     * Null until the first switch; used to hide the fragment that was showing before.
     */
    private NewsColumnsConfig currentColumn;

    @Override
    public void onResume() {
        super.onResume();
        if (titleBar != null) {
            // 设置焦点样式
            titleBar.setSelectedTabIndex(selectedTabIndex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            initialTabIndex = getArguments().getInt("mCurrent");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_news_home, container, false);
        initTitleBar(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only 1 selects the second tab; any other value selects the first.
        if (initialTabIndex == 1) {
            titleBar.setSelectedTabIndex(1);
        } else {
            titleBar.setSelectedTabIndex(0);
        }
        selectedTabIndex = initialTabIndex;
    }

    /**
     * 取得资讯Tab，并打开指定栏目
     * @param channelIndex 栏目序数
     */
    public void selectNewsTab(int channelIndex, int columnIndex) {
        // Selects the first column keyed "news" and then passes the channel and column indexes to
        // its cached fragment, cast to SBNewsMainFragment.
        List<NewsColumnsConfig> tabConfigs = titleBar.getConfigColumnList();
        int count = tabConfigs.size();
        for (int i = 0; i < count; i++) {
            NewsColumnsConfig config = tabConfigs.get(i);
            if (isNewsColumn(config)) {
                titleBar.setSelectedTabIndex(i);
                Fragment f = fragmentsByColumn.get(config);
                ((SBNewsMainFragment)f).selectTab(channelIndex, columnIndex);
                break;
            }
        }
    }

    /**
     * 取得直播间Tab
     */
    public void selectLiveTab() {
        // The tabs come from createTabConfigs, which holds only "news" and "data", so no column
        // matches here and the selection is left unchanged.
        List<NewsColumnsConfig> tabConfigs = titleBar.getConfigColumnList();
        int count = tabConfigs.size();
        for (int i = 0; i < count; i++) {
            NewsColumnsConfig config = tabConfigs.get(i);
            if (isLiveColumn(config)) {
                titleBar.setSelectedTabIndex(i);
                break;
            }
        }
    }

    /**
     * 取得问答Tab
     */
    public void selectQaTab() {
        // As in selectLiveTab, no "qa" column exists among the built tabs, so this loop finds
        // nothing.
        List<NewsColumnsConfig> tabConfigs = titleBar.getConfigColumnList();
        int count = tabConfigs.size();
        for (int i = 0; i < count; i++) {
            NewsColumnsConfig config = tabConfigs.get(i);
            if (isQaColumn(config)) {
                titleBar.setSelectedTabIndex(i);
                break;
            }
        }
    }

    /**
     * 取得数据Tab
     */
    public void selectDataTab() {
        List<NewsColumnsConfig> tabConfigs = titleBar.getConfigColumnList();
        int count = tabConfigs.size();
        for (int i = 0; i < count; i++) {
            NewsColumnsConfig config = tabConfigs.get(i);
            if (isDataColumn(config)) {
                titleBar.setSelectedTabIndex(i);
                break;
            }
        }
    }

    /**
     * 初始化顶部导航栏。
     *
     * @param root 父View
     */
    private void initTitleBar(View root) {
        // Captured as final for the search click listener below.
        final Activity activity = getActivity();
        titleBar = (TabTitleBar) root.findViewById(R.id.title_bar);
        titleBar.setLeftButtonVisibility(View.GONE);
        titleBar.setConfigColumnList(createTabConfigs());
        titleBar.setOnTabItemSelectedListener(new TabTitleBar.OnTabItemSelectedListener() {
            @Override
            public void onTabSelected(NewsColumnsConfig tabConfig) {
                logTabSelected(tabConfig);
                switchToColumn(tabConfig);
            }
        });
        titleBar.setQueryButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转搜索Activity
                if (getActivity() instanceof BaseActivity) {
                    EMLogEvent.w(getView(), "info.search");
                    Intent intent = new Intent();
                    intent.setClassName(activity, "com.elveza.android.berlin.activity.SearchActivity");
                    activity.startActivity(intent);
                }
            }
        });
        titleBar.setQueryButtonVisibility(View.VISIBLE);
        // 如果支持透明状态栏，需要加一个透明的空白栏顶住
        if (getActivity() instanceof BaseActivity && ((BaseActivity) getActivity()).isTranslucentSupport()) {
            View holder = root.findViewById(R.id.status_bar_holder);
            ViewGroup.LayoutParams lp = holder.getLayoutParams();
            lp.height = StatusBarUtil.getStatusBarHeight((Context) activity);
        }
    }

    /**
     * 上报点击Tab统计。
     * @param tabConfig Tab的配置项
     */
    private void logTabSelected(NewsColumnsConfig tabConfig) {
        // The "data" tab has no event code, so selecting it logs nothing.
        String eventCode = null;
        if (isLiveColumn(tabConfig)) {
            eventCode = "info.zhibo";
        } else if (isNewsColumn(tabConfig)) {
            eventCode = "info.zixun";
        } else if (isQaColumn(tabConfig)) {
            eventCode = "info.wenda";
        }
        if (eventCode != null) {
            EMLogEvent.w(getView(), eventCode);
        }
    }

    /**
     * 创建顶部Tab的配置项集合。
     *
     * @return Tab的配置项集合
     */
    private List<NewsColumnsConfig> createTabConfigs() {
        // The list order sets the tab indexes: news is 0 and data is 1, matching the values
        // switchToColumn stores.
        List<NewsColumnsConfig> tabConfigs = new ArrayList<>();

        NewsColumnsConfig config = new NewsColumnsConfig();
        config.setTitle("资讯");
        config.setJumpappurl("news");
        tabConfigs.add(config);

        config = new NewsColumnsConfig();
        config.setTitle("数据");
        config.setJumpappurl("data");
        tabConfigs.add(config);

        return tabConfigs;
    }

    /**
     * 根据数据栏目类型返回对应的Fragment。
     */
    private Fragment createColumnFragment(NewsColumnsConfig column) {
        Fragment fragment = null;
        // A column with a jumpappurl gets a native fragment, and an unknown key leaves the result
        // null. A column without one gets a web fragment that loads getJumpUrlWeb with its title
        // hidden.
        boolean isApp = StringUtils.isNotEmpty(column.getJumpappurl());
        if (isApp) {
            if (isNewsColumn(column)) {
                fragment = new SBNewsMainFragment();
            } else if (isLiveColumn(column)) {
                fragment = LiveChannelsFragment.newInstance();
            } else if (isQaColumn(column)) {
                QaModule qaModule = ModuleRouter.getModule(QaModule.class);
                fragment = qaModule.getQAHomeFragment();
            } else if (isDataColumn(column)) {
                fragment = SBDataFragment.newInstance();
            }
        } else {
            H5Module h5Module = ModuleRouter.getModule(H5Module.class);
            fragment = h5Module.createWebFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", column.getJumpUrlWeb());
            bundle.putBoolean("isShowTitle", false);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    private boolean isLiveColumn(NewsColumnsConfig column) {
        return "live".equals(column.getJumpappurl());
    }

    private boolean isNewsColumn(NewsColumnsConfig column) {
        return "news".equals(column.getJumpappurl());
    }

    private boolean isQaColumn(NewsColumnsConfig column) {
        return "qa".equals(column.getJumpappurl());
    }

    private boolean isDataColumn(NewsColumnsConfig column) {
        return "data".equals(column.getJumpappurl());
    }

    /**
     * 切换显示或加载指定数据栏目所对应的Fragment。
     *
     * @param column 需要显示的数据栏目
     */
    private void switchToColumn(NewsColumnsConfig column) {
        // Only the news and data columns update the remembered index.
        if (isNewsColumn(column)) {
            selectedTabIndex = 0;
        } else if (isDataColumn(column)) {
            selectedTabIndex = 1;
        }

        // The child fragment manager keeps the tab fragments inside this fragment's own container.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        // 隐藏上一个Fragment
        if (this.currentColumn != null) {
            Fragment currentFragment = fragmentsByColumn.get(this.currentColumn);
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
        }

        // 显示或加载指定对应数据栏目的Fragment
        Fragment fragment = fragmentsByColumn.get(column);
        // On a first visit the fragment is created, cached and added to R.id.container; later
        // visits show the cached one.
        if (fragment == null) {
            fragment = createColumnFragment(column);
            fragmentsByColumn.put(column, fragment);
            transaction.add(R.id.container, fragment);
        } else {
            transaction.show(fragment);
        }

        // 刷新标题栏按钮
        updateLeftButton();

        this.currentColumn = column;

        // Allows the commit even after state has been saved; the transaction may then be lost if
        // that state is restored.
        transaction.commitAllowingStateLoss();
    }

    private void updateLeftButton() {
        // The left button is always hidden, whatever the tab.
        titleBar.setLeftButtonVisibility(View.GONE);
    }
}
