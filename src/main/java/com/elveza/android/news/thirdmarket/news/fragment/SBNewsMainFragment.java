/*
 * Shows a row of news columns as sliding tabs, each tab backed by its own fragment. initViews
 * builds nine fixed columns, creates a fragment for each through createColumnFragment and hands
 * both lists to AbSlidingTabView. Edits from NewsColumnEditActivity come back in onActivityResult
 * and are saved to NewsPrefs, sent to the server when logged in, and applied by updateColumns.
 * updateColumns trims tabFragments and NewsColumnManager's lock columns past lockColumnCount and
 * refills them, reusing fragments from an LRU cache keyed by column name. Server replies arrive as
 * MyNewsEvent over EventBus, and the resulting UI work and toasts are posted to the host
 * activity's UI thread.
 */
package com.elveza.android.news.thirdmarket.news.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.h5.api.H5Module;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.message.MessageCountManager;
import com.elveza.android.news.R;
import com.elveza.android.news.activity.NewsColumnEditActivity;
import com.elveza.android.news.bean.NewsColumn;
import com.elveza.android.news.fragment.NewsDsyEventBusBaseFragment;
import com.elveza.android.news.fragment.Tab7X24GroupFragment;
import com.elveza.android.news.fragment.TabBaseFragment;
import com.elveza.android.news.fragment.TabCFHFragment;
import com.elveza.android.news.fragment.TabHeadlinesFragment;
import com.elveza.android.news.fragment.TabSelectedGroupFragment;
import com.elveza.android.news.fragment.TabSelfNewsGroupFragment;
import com.elveza.android.news.navigation.NewsColumnManager;
import com.elveza.android.news.navigation.NewsPrefs;
import com.elveza.android.news.ui.AbSlidingTabView;
import com.elveza.android.thirdmarket.db.UserClickDbHelper;
import com.elveza.android.thirdmarket.b.ClickTracker;
import com.elveza.android.util.ResourceUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.LogHelper;
import com.elveza.modules.api.QaModule;
import com.elveza.service.mynews.api.MyNewsManager;
import com.elveza.service.mynews.event.MyNewsEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 新三板
 * 个股资讯——>资讯 页(栏目首页)
 */
public class SBNewsMainFragment extends NewsDsyEventBusBaseFragment {
    /**
     * Set in initViews from the inflated layout; the other methods read the current page index
     * from it and call refresh after the lists change.
     */
    private AbSlidingTabView tabView;
    private boolean initialized = true;
    // 各个栏目(即TAB)所对应的fragment列表
    final List<Fragment> tabFragments = new ArrayList<Fragment>();

    /**
     * Static, so the value is shared by every instance of this fragment; it is updated by
     * selectTab and by the tab change listener.
     */
    public static int currentTabIndex = 0; // 当前栏目对应的fragment在tabFragments中的索引

    private Activity hostActivity;

    /**
     * Holds fragments for columns at or past lockColumnCount, keyed by column name, so that
     * updateColumns can reuse an instance when a column is selected again instead of creating a
     * new one.
     */
    private LruCache<String, Fragment> selectedFragmentsCache;

    /**
     * Name of the column the user was on; updateColumns looks it up after rebuilding the tabs so
     * that the same column stays selected.
     */
    private String currentColumnName = "";// 当前栏目

    private List<NewsColumn> columns = new ArrayList<NewsColumn>();

    private int firstEventId;
    /**
     * Request id returned by the last column sync; onEvent ignores any MyNewsEvent whose id
     * matches neither this field nor firstEventId.
     */
    private int syncRequestId;

    private UserClickDbHelper databaseHelper ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEvent only receives events while the
        // fragment exists.
        EventBus.getDefault().register(this);
        hostActivity = getActivity();
        // LruCache counts entries here, so at most five fragments are kept and the least recently
        // used one is evicted first.
        selectedFragmentsCache = new LruCache<String, Fragment>(5);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.thirdmarket_fragment_news_main, container, false);
        initViews(v);
        databaseHelper = UserClickDbHelper.getInstance(getActivity());
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(databaseHelper == null){
            // Normally set in onCreateView; this fetches the helper again if it was not set before
            // a click is recorded.
            databaseHelper = UserClickDbHelper.getInstance(getActivity());
        }
        // Records a visit to this page under the localized "information" label and a fixed route
        // string, writing to the click database.
        ClickTracker.recordClick(getResources().getString(R.string.information),"NEEQC://NEWS_ANDROID",
                databaseHelper.getWritableDatabase());
        MessageCountManager.onPageResumed(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears the tab view, the fragment cache and the fragment list together so no tab keeps a
        // fragment from this instance.
        tabView.clearColumns();
        selectedFragmentsCache.evictAll();
        tabFragments.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled edit screen or a missing Intent leaves the columns unchanged; the request
        // code is not checked.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String[] columns = data.getStringArrayExtra("NEW_COLUMN"); // 返回栏目无标识ID、栏目名称
            if (columns != null) {
                // The new columns are always saved locally, while the server sync runs only for a
                // logged-in user; the tabs are rebuilt either way.
                NewsPrefs.saveExtraColumns(columns);
                if (AccountManager.isLogin()) {
                    syncColumnsToServer(columns);
                }
                updateColumns(columns, false);
            }
        }
    }

    public void onEvent(MyNewsEvent event) {
        if (event.requestId == firstEventId || event.requestId == syncRequestId) {
            switch (event.code) {
                // A fetch reply: on success the payload is only logged, and on failure the columns
                // saved in NewsPrefs are applied instead and a failure toast is shown.
                case 400: {
                    if (event.success) {
                        String columns = (String) event.data;
                        LogHelper.debug("SBNewsMain", "columns is:" + columns);
                    } else {
                        onColumnsReceived(NewsColumnEditActivity.toColumnArray(NewsPrefs.loadExtraColumns()));
                        showToast(ResourceUtil.getString(R.string.get_selfnews_channel_faild));
                    }
                }
                break;
                case 401: {
                    // A sync reply only shows a success or failure toast; control then falls into
                    // default, which does nothing.
                    showToast(event.success ? ResourceUtil.getString(R.string.synchronous_selfnews_channel_successed) :
                            ResourceUtil.getString(R.string.synchronous_selfnews_channel_faild));
                }
                default:
                    break;
            }
        }
    }


    /**
     * 支持外部fragment，调用进来，显示某个fragment
     *
     * @param columnIndex 点击第几个栏目
     * @param subIndex    其下的第几个子项
     */
    public void selectTab(int columnIndex, int subIndex) {
        // The tab is switched only when it differs from the current one; columnIndex must be a
        // valid index into the lock columns or get throws IndexOutOfBoundsException.
        if (tabView.getCurrentTabPageIndex() != columnIndex) {
            tabView.setCurrentTabItem(columnIndex); // 重设当前栏目, 显示其下第几个子项则由当前fragment自行处理
            currentTabIndex = columnIndex;
            currentColumnName = NewsColumnManager.getLockColumns().get(columnIndex).getName();
        }
        // Runs even when the tab did not change, so a sub item can still be chosen on the current
        // column.
        notifyCurrentFragment(subIndex);
    }

    /**
     * 如果当前Fragment需要对栏目参数进行读取并显示 ，则需要子fragment实现此接口
     *
     */
    public void notifyCurrentFragment(int subIndex) {
        // Assumes tabFragments is in the same order as the tabs, so the current page index selects
        // that tab's fragment.
        Fragment fragment = tabFragments.get(tabView.getCurrentTabPageIndex());
        if (!(fragment instanceof TabBaseFragment) && fragment instanceof TabSelfNewsGroupFragment) {
            // A subIndex of -1 means that no sub tab should be selected.
            if (subIndex != -1) {
                TabSelfNewsGroupFragment tabSelfNewsGroupFragment = (TabSelfNewsGroupFragment) fragment;
                tabSelfNewsGroupFragment.selectSubTab(subIndex);
            }
        }
    }

    private void syncColumnsToServer(String[] columns) {
        String columnsId = "";
        // Joins the ids of the given column names with commas and no trailing comma; for example
        // names mapped to ids 1, 2 and 3 give "1,2,3".
        for (int i = 0; i < columns.length; i++) {
            String columnName = columns[i];
            String columnId = NewsColumnManager.getColumnIdByName(columnName);
            columnsId += columnId;
            if (i != columns.length - 1)
                columnsId += ",";
        }
        // The request id is stored so that onEvent can match the sync result to this request.
        syncRequestId = MyNewsManager.getInstance().syncColumns(columnsId).requestId;
    }

    private void initViews(View v) {
        tabView = (AbSlidingTabView) v.findViewById(R.id.mSBAbSlidingTabView);
        tabView.hideMoreView();
        // // 定制一个AbSlidingTabView
        tabView.getFadeRightImage().setVisibility(View.GONE);
        // Both lists are cleared first, so building the view again for the same fragment does not
        // append a second set of tabs.
        tabFragments.clear();
        columns.clear();
        // Nine fixed columns as id and name; createColumnFragment maps ids 5 and 6 to
        // SBGGYBFragment and the other seven to SBDaoDuNewsFragment.
        columns.add(new NewsColumn("881", "导读"));
        columns.add(new NewsColumn("892", "直播"));
        columns.add(new NewsColumn("883", "市场"));
        columns.add(new NewsColumn("884", "行业"));
        columns.add(new NewsColumn("885", "公司"));
        columns.add(new NewsColumn("5", "公告"));
        columns.add(new NewsColumn("6", "研报"));
        columns.add(new NewsColumn("891", "原创"));
        columns.add(new NewsColumn("894", "政策"));

        // The bound of 9 matches the number of columns added above and must change along with that
        // list.
        for (int i = 0; i < 9; i++) {
            NewsColumn column = columns.get(i);

            Fragment fragment = createColumnFragment(column);
            // Columns at or past lockColumnCount also go into the five-entry cache, so older
            // entries are evicted once more than five are put.
            if (i >= NewsColumnManager.lockColumnCount) {
                LogHelper.debug("SBNewsMain", "initTabFragment mSelectedFragmentsCache add " + column.getName());
                selectedFragmentsCache.put(column.getName(), fragment);
            }
            tabFragments.add(fragment);
        }

        // The child fragment manager is passed, so the tab fragments are nested inside this
        // fragment.
        tabView.setData(getChildFragmentManager(), tabFragments, columns);
        tabView.setOnMoreClickedListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saves the current column name before opening the editor, so updateColumns can
                // return to this column when the result comes back.
                currentColumnName = NewsColumnManager.getLockColumns().get(tabView.getCurrentTabPageIndex())
                        .getName();
                EMLogEvent.w(v, "info.tab.add");
                Intent intent = new Intent(hostActivity, NewsColumnEditActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        tabView.setOnTabPageChangeListener(new AbSlidingTabView.TabPageChangeListener() {

            @Override
            public void onTabSelected(int arg0) {
                checkTabIndex(arg0);
                currentTabIndex = arg0;
                // The bounds check keeps the previous column name when the selected page lies past
                // the lock columns list.
                if (NewsColumnManager.getLockColumns() != null
                        && NewsColumnManager.getLockColumns().size() > currentTabIndex) {
                    currentColumnName = NewsColumnManager.getLockColumns().get(currentTabIndex).getName();
                }

                LogHelper.debug("SBNewsMain", "send broadcast and current  page is:" + arg0);
            }
        });
    }
    private void checkTabIndex(int index) {
        if (NewsColumnManager.getLockColumns().size() <= index){
        }
    }

    /**
     * 用于更新未关注的栏目，关注的栏目则保持更新
     */
    private void updateColumns(String[] columns, boolean clearOldFragment) {
        LogHelper.debug("SBNewsMain", "initForNewColumns");
        // 删除所有未选中的栏目对应的fragment
        int size = tabFragments.size();
        // Both sublists use the size of tabFragments, so the lock columns list must be at least
        // that long, and lockColumnCount no larger, or subList throws.
        tabFragments.subList(NewsColumnManager.lockColumnCount, size).clear();
        NewsColumnManager.getLockColumns().subList(NewsColumnManager.lockColumnCount, size).clear();

        // With null columns the extra tabs are only removed, leaving the locked columns.
        if (columns != null) {
            NewsColumnManager.applyLockColumns(columns);
            // 添加新gridview中重新选择的TAB fragment
            for (int i = NewsColumnManager.lockColumnCount; i < NewsColumnManager.getLockColumns().size(); i++) {
                NewsColumn column = NewsColumnManager.getLockColumns().get(i);
                Fragment fragment = selectedFragmentsCache.get(column.getName()); // 加入缓存中复用
                if (fragment == null) {
                    fragment = createColumnFragment(column);
                    LogHelper.debug("SBNewsMain", "initForNewColumns mSelectedFragmentsCache add " + column.getName());
                    selectedFragmentsCache.put(column.getName(), fragment);
                }
                tabFragments.add(fragment);
            }
        }
        // Stays on the column the user was viewing if it still exists. In that case the tabs are
        // rebuilt and it returns.
        for (int i = 0; i < NewsColumnManager.getLockColumns().size(); i++) {
            String columnName = NewsColumnManager.getLockColumns().get(i).getName();
            if (columnName.equals(currentColumnName)) {
                tabView.refresh();
                tabView.setCurrentTabItem(i);
                return;
            }
        }
        // The previous column is gone, so after refresh the first tab is selected.
        tabView.refresh();
        tabView.setCurrentTabItem(0);
    }

    //create one fragment with main page
    public static Fragment createColumnFragment(NewsColumn column){
        Fragment fragment;

        // A column with no id becomes an H5 web page for its URL with the title bar hidden; this
        // branch and the qa branch get no mTabNewsColumn argument.
        if (StringUtils.isEmpty(column.getId())) {
            fragment = ModuleRouter.getModule(H5Module.class).getFragment();
            Bundle bundle_h5 = new Bundle();
            bundle_h5.putString("url", column.getWebUrl());
            bundle_h5.putBoolean("isShowTitle", false);
            fragment.setArguments(bundle_h5);
        } else if("qa".equals(column.getId())){
            fragment = ModuleRouter.getModule(QaModule.class).getQAHomeFragment();
        }else {

            switch (column.getId()) {
                case "999":
                    fragment = new TabSelfNewsGroupFragment();
                    break;
                case "ywjh":
                    fragment = new TabHeadlinesFragment();
                    break;
                case "gxh":
                    // Loaded by class name; if the class cannot be loaded or created, a plain
                    // empty Fragment is used so the tab still has a page.
                    try {
                        fragment = (Fragment) Class.forName("com.elveza.android.berlin.fragment.HomeFragment").newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                        fragment = new Fragment();
                    }
                    break;
                case "cfh":
                    fragment = new TabCFHFragment();
                    break;
                case "blog":
                    try {
                        fragment = (Fragment) Class.forName("com.elveza.android.gubainfo.fragment.HotBlogFragment").newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                        fragment = new Fragment();
                    }
                    break;
                // These seven ids share one fragment class and differ only by the column passed in
                // the bundle below.
                case "881":
                case "892":
                case "883":
                case "884":
                case "885":
                case "891":
                case "894":
                    fragment = new SBDaoDuNewsFragment();
                    break;
                case "5":
                    fragment = new SBGGYBFragment(true);
                    break;
                case "6":
                    fragment = new SBGGYBFragment(false);
                    break;
                default:
                    // Chooses by getColumnId rather than getId, the value that the switch tests.
                    if (NewsColumnManager.isValidColumnId(column.getColumnId())) {
                        fragment = new TabSelectedGroupFragment();
                    } else {
                        fragment = new Tab7X24GroupFragment();
                    }
                    break;
            }

            Bundle bundle = new Bundle();
            // Each fragment created by the switch receives its column as a Parcelable under
            // "mTabNewsColumn".
            bundle.putParcelable("mTabNewsColumn", column);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    private void onColumnsReceived(final String[] columns) {
        // hostActivity is set in onCreate; without it there is no activity to run the UI update
        // on.
        if (hostActivity == null)
            return;
        if (columns == null) {
            // With no column list, the extra tabs are removed only when there are any; otherwise
            // nothing changes.
            if (NewsColumnManager.getLockColumns().size() > NewsColumnManager.lockColumnCount) {
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateColumns(null, true);
                    }
                });
            }
            return;
        }

        if (isColumnsChanged(columns)) {
            updateColumnsOnUi(columns);
        }
    }
    private boolean isColumnsChanged(String[] columns) {
        // Compares the names of the current extra columns with the given array in order, so the
        // same names in a new order, such as [a,b] against [b,a], count as a change.
        List<String> currColumn = new ArrayList<String>();
        for (int i = NewsColumnManager.lockColumnCount; i < NewsColumnManager.getLockColumns().size(); i++) {
            String columnName = NewsColumnManager.getLockColumns().get(i).getName();
            currColumn.add(columnName);
        }
        return !Arrays.equals(currColumn.toArray(), columns);
    }

    private void updateColumnsOnUi(final String[] columns) {
        // EventBus calls onEvent on the thread that posted the event, so the tab rebuild is posted
        // to the UI thread.
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateColumns(columns, true);
            }
        });
    }

    private void showToast(final String message) {
        if (hostActivity == null)
            return;
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(hostActivity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
