/*
 * Hosts the news tabs, one child fragment per column: the first NewsColumnManager.lockColumnCount
 * columns are fixed and the rest are user-chosen extras. initViews builds the tabs from the remote
 * config and the locally saved extras. On each resume, handleLoginState either asks the server for
 * the user's columns (logged in) or falls back to the saved extras (logged out); both paths go
 * through updateColumns into applyColumns. The column edit screen returns its choice through
 * onActivityResult, which rebuilds the tabs and, for a logged-in user, syncs the choice to the
 * server. The fragments list and NewsColumnManager.getLockColumns() are kept parallel, index for
 * index.
 */
package com.elveza.android.news.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elveza.account.AccountManager;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.h5.api.H5Module;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.news.R;
import com.elveza.android.news.activity.NewsColumnEditActivity;
import com.elveza.android.news.bean.NewsColumn;
import com.elveza.android.news.list.ChannelSyncRequest;
import com.elveza.android.news.list.ColumnListRequest;
import com.elveza.android.news.navigation.NewsClickLogger;
import com.elveza.android.news.navigation.NewsColumnManager;
import com.elveza.android.news.navigation.NewsPrefs;
import com.elveza.android.news.ui.AbSlidingTabView;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.ResourceUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.log.LogUtil;
import com.elveza.home.config.RemoteConfigManager;
import com.elveza.modules.api.QaModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 
 * 描述:  新闻主界面
 */
public class NewsMainFragment extends NewsDsyEventBusBaseFragment {

    public static final String TAG = NewsMainFragment.class.getSimpleName();
    private AbSlidingTabView tabView;
    private ColumnListRequest columnListRequest;
    private ChannelSyncRequest channelSyncRequest;
    /**
     * Null only until the first resume of this instance, which is how onCustomResumed detects that
     * resume; afterwards it holds the last seen user id, with an empty string meaning logged out.
     */
    private String lastUserId = null;

    /**
     * Parallel to NewsColumnManager.getLockColumns(): entry i is the page for column i, and this
     * same list instance is handed to the tab view in initViews.
     */
    final List<Fragment> fragments = new ArrayList<>();

    /**
     * Holds pages of extra columns only, keyed by column name, so a column that is removed and
     * later re-added reuses its fragment; at most five entries are kept.
     */
    private LruCache<String, Fragment> fragmentCache = new LruCache<>(5);

    /**
     * Name of the tab in view when the edit screen was opened or a tab was last selected;
     * applyColumns uses it to return to the same column after rebuilding the tabs.
     */
    private String currentColumnName = "";

    /**
     * Static, so it is shared by every instance and keeps its value after this fragment is
     * destroyed.
     */
    public static int currentPageIndex = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_main, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both requests are created here rather than in onCreateView, which is why
        // handleLoginState and syncSelectedColumns check them for null before use.
        columnListRequest = new ColumnListRequest(columnsCallback);
        getModelManager().register(columnListRequest);

        channelSyncRequest = new ChannelSyncRequest(syncCallback);
        getModelManager().register(channelSyncRequest);
    }

    private final ResponseCallback columnsCallback = new ResponseCallback() {
        @Override
        public void onSuccess(Object resultObj) {
            handleColumns((String) resultObj);
        }

        public void handleColumns(String data) {
            LogUtil.log(TAG, "columns is:" + data);
            handleColumnsResponse(data);
        }

        @Override
        public void onError(int errorType, String responseMsg) {
            // On failure the locally saved extra columns are shown instead, so the tabs still
            // reflect the last known choice.
            updateColumns(NewsColumnEditActivity.toColumnArray(NewsPrefs.loadExtraColumns()));
        }
    };

    @Override
    protected void onCustomResumed() {
        super.onCustomResumed();
        boolean firstResume = lastUserId == null;
        // The id stored at the last pause replaces the in-memory value, so a login or logout that
        // happened while this fragment was paused shows up as a change.
        lastUserId = AppContext.getContext().getSharedPreferences("news_user_id", Context.MODE_PRIVATE).getString("user_id", "");
        handleLoginState(firstResume);
    }

    private void handleLoginState(boolean firstResume) {
        if (AccountManager.isLogin()) {
            // Reloads only on the first resume or when the logged-in user differs from the stored
            // one: stored "" with current UID "42" triggers a request, while stored "42" with UID
            // "42" does not.
            if (firstResume || !AccountManager.currentUser.getUID().equals(lastUserId)) {
                if (null != columnListRequest) {
                    columnListRequest.request();
                }
                lastUserId = AccountManager.currentUser.getUID();
            }
        } else {
            // For a logged-out user, resets to the saved extras on the first resume or when the
            // stored id still names a user, then records "" so later resumes skip this step.
            if (firstResume || !"".equals(lastUserId)) {
                updateColumns(NewsColumnEditActivity.toColumnArray(NewsPrefs.loadExtraColumns()));
                lastUserId = "";
            }
        }
    }

    @Override
    protected void onCustomPaused() {
        super.onCustomPaused();
        // Persisted so the next onCustomResumed can compare against it, even in a new process.
        AppContext.getContext().getSharedPreferences("news_user_id", Context.MODE_PRIVATE).edit().putString("user_id", lastUserId).commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the tab pages and the cached extra pages together with this fragment.
        tabView.clearColumns();
        fragmentCache.evictAll();
        fragments.clear();
    }

    private ResponseCallback syncCallback = new ResponseCallback() {
        @Override
        public void onSuccess(Object resultObj) {
            NewsMainFragment.this.showToast(ResourceUtil.getString(R.string.synchronous_selfnews_channel_successed));
        }

        @Override
        public void onError(int errorType, String responseMsg) {
            NewsMainFragment.this.showToast(ResourceUtil.getString(R.string.synchronous_selfnews_channel_faild));
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result that carries a "NEW_COLUMN" string array is applied, whatever its request
        // code.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String[] newCols = data.getStringArrayExtra("NEW_COLUMN");
                if (null != newCols) {
                    if (AccountManager.isLogin()) {
                        // Only a logged-in user's choice is synced to the server; the local tabs
                        // are rebuilt either way.
                        syncSelectedColumns(newCols);
                    }
                    applyColumns(newCols);
                }
            }
        }
    }

    /**
     * Turns column names into a comma-separated id list: names ["A","B"] whose ids are "11" and
     * "12" give "11,12", and an empty array gives "".
     */
    private void syncSelectedColumns(String[] data) {
        String columns = "";
        for (int i = 0; i < data.length; i++) {
            String columnId = NewsColumnManager.getColumnIdByName(data[i]);
            columns += columnId;
            if (i != data.length - 1) {
                columns += ",";
            }
        }
        if(null != channelSyncRequest) {
            channelSyncRequest.setColumns(columns);
            channelSyncRequest.request();
        }
    }


    private void initViews(View rootView) {
        tabView = rootView.findViewById(R.id.mAbSlidingTabView);
        // The fixed columns come from the remote config, and the saved extras are then applied
        // after them.
        NewsColumnManager.updateLockColumns(RemoteConfigManager.getInstance().getNewsColumns());
        String[] extra_cols = NewsColumnEditActivity.toColumnArray(NewsPrefs.loadExtraColumns());
        if (extra_cols != null) {
            LogUtil.log(TAG, "extra_cols length:" + extra_cols.length);
            NewsColumnManager.applyLockColumns(extra_cols);
        }

        //ps:这里直接复用fragment,如果后期有fragment内部需要随内容变化的，请重新创建fragment
        fragments.clear();
        // Creates a page for every column, fixed and extra; only extras go into fragmentCache,
        // because applyColumns never removes the fixed pages.
        for (int i = 0; i < NewsColumnManager.getLockColumns().size(); i++) {
            NewsColumn tmpCol = NewsColumnManager.getLockColumns().get(i);
            Fragment fragment = createFragment(tmpCol);

            if (i >= NewsColumnManager.lockColumnCount) {
                LogUtil.log(TAG, "initTabFragment mSelectedFragmentsCache add " + tmpCol.getName());
                fragmentCache.put(tmpCol.getName(), fragment);
            }
            fragments.add(fragment);
        }
        tabView.setData(getChildFragmentManager(), fragments, NewsColumnManager.getLockColumns());
        tabView.setOnMoreClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembers the column in view so it can be reselected after the edit screen
                // returns; request code 1 routes the result to onActivityResult.
                currentColumnName = NewsColumnManager.getLockColumns().get(tabView.getCurrentTabPageIndex()).getName();
                EMLogEvent.w(v, "info.tab.add");
                Intent intent = new Intent(getContext(), NewsColumnEditActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        tabView.setOnTabPageChangeListener(new AbSlidingTabView.TabPageChangeListener() {
            @Override
            public void onTabSelected(int index) {
                if (NewsColumnManager.getLockColumns().size() > index) {
                    NewsClickLogger.logTabSelected(getView(), index);
                }
                currentPageIndex = index;
                // The column is also tracked by name, because indices shift when extras are added
                // or removed.
                currentColumnName = NewsColumnManager.getLockColumns().get(currentPageIndex).getName();
                LogUtil.log(TAG,"send broadcast and current  page is:"+ index);
            }
        });
    }

    /**
     * Rebuilds the extra tabs by dropping every page and column from index lockColumnCount onward,
     * appending the new ones, then reselecting the remembered column. Both trims end at
     * fragments.size(), so the two lists must have the same length on entry. A null newCols only
     * trims, which leaves just the fixed tabs.
     */
    private void applyColumns(String[] newCols) {
        int listSize = fragments.size();

        fragments.subList(NewsColumnManager.lockColumnCount, listSize).clear();
        NewsColumnManager.getLockColumns().subList(NewsColumnManager.lockColumnCount, listSize).clear();

        if (newCols != null) {
            //ps: tab重建
            LogUtil.log(TAG, "initForNewColumns cols.length = " + newCols.length);
            NewsColumnManager.applyLockColumns(newCols);

            // Example: with three fixed columns and newCols ["X","Y"], indices 3 and 4 are filled,
            // each reusing the cached page for its name when one exists and otherwise creating and
            // caching a new one.
            for (int i = NewsColumnManager.lockColumnCount; i < NewsColumnManager.getLockColumns().size(); i++) {
                NewsColumn tmpCol = NewsColumnManager.getLockColumns().get(i);

                //从cache中获取直接复用
                Fragment fragment = fragmentCache.get(tmpCol.getName());
                if (fragment == null) {//如果还是没有就创建
                    fragment = createFragment(tmpCol);
                    LogUtil.log(TAG, "initForNewColumns mSelectedFragmentsCache add " + tmpCol.getName());
                    fragmentCache.put(tmpCol.getName(), fragment);
                }

                fragments.add(fragment);
            }
        }

        // Looks for the remembered column by name; if it is no longer present, the first tab is
        // shown instead.
        for (int i = 0; i < NewsColumnManager.getLockColumns().size(); i++) {
            NewsColumn tmpCol = NewsColumnManager.getLockColumns().get(i);
            if (tmpCol.getName().equals(currentColumnName)) {
                tabView.refresh();
                tabView.setCurrentTabItem(i);
                return;
            }
        }

        tabView.refresh();
        tabView.setCurrentTabItem(0);
    }

    /**
     * data is a comma-separated list of column ids; an empty response saves null and removes any
     * extra tabs.
     */
    private void handleColumnsResponse(String data) {

        final String[] newsChanelIds = StringUtils.isEmpty(data) ?
                null : data.split(",");

        String[] newCols = null;

        if (newsChanelIds == null) {
            NewsPrefs.saveExtraColumns(newCols);
            updateColumns(newCols);
        } else {
            ArrayList<String> newColsList = new ArrayList<>();
            for (String newsChanelId : newsChanelIds) {
                NewsColumn column = NewsColumnManager.findColumnByColumnId(newsChanelId);
                // Skips ids with no known column, columns without a name, and fixed columns, so
                // only extras remain: "5,1" where column 1 is fixed yields just the name of column
                // 5.
                if (column != null && StringUtils.isNotEmpty(column.getName()) && !isFixedColumn(column.getName())) {
                    newColsList.add(column.getName());
                }
            }
            if (newColsList.size() >= 0) {
                newCols = new String[newColsList.size()];
                newColsList.toArray(newCols);
            }
            NewsPrefs.saveExtraColumns(newCols);
            updateColumns(newCols);
        }
    }

    /**
     * The argument is compared with the names of the first lockColumnCount columns.
     */
    private boolean isFixedColumn(String Id) {
        boolean fix = false;
        for (int i = 0; i < NewsColumnManager.lockColumnCount; i++) {
            if (Id.equals(NewsColumnManager.getLockColumns().get(i).getName())) {
                fix = true;
                break;
            }
        }
        return fix;
    }

    /**
     * Avoids needless rebuilds: null acts only when extra tabs exist, and a non-null list only
     * when it differs from the current extras. The rebuild is posted through runOnUiThread because
     * applyColumns changes views.
     */
    private void updateColumns(final String[] extra_cols) {
        if (extra_cols == null) {
            if (NewsColumnManager.getLockColumns().size() > NewsColumnManager.lockColumnCount) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyColumns(null);
                    }
                });
            }
        } else if (columnsChanged(extra_cols)) {
            runApplyColumns(extra_cols);
        }
    }

    /**
     * Compares the current extras with extra_cols in order, so ["A","B"] against ["B","A"] counts
     * as changed.
     */
    private boolean columnsChanged(String[] extra_cols) {
        List<String> lockList = new ArrayList<>();
        for (int i = NewsColumnManager.lockColumnCount; i < NewsColumnManager.getLockColumns().size(); i++) {
            lockList.add(NewsColumnManager.getLockColumns().get(i).getName());
        }
        String[] lockColumns = new String[lockList.size()];
        lockList.toArray(lockColumns);
        return !Arrays.equals(lockColumns, extra_cols);
    }

    private void runApplyColumns(final String[] extra_cols) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                applyColumns(extra_cols);
            }
        });
    }

    private void showToast(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Chooses the page type from the column id. An empty id gives a web page loaded from
     * getWebUrl, "qa" gives the QA module's home page, and a few fixed ids map to their own
     * fragments. Any other id gets one of two group fragments, chosen by
     * isValidColumnId(getColumnId()).
     */
    public Fragment createFragment(NewsColumn column) {
        Fragment fragment;
        if (StringUtils.isEmpty(column.getId())) {//id为空则是h5页
            fragment = ModuleRouter.getModule(H5Module.class).createWebFragment();
            Bundle args = new Bundle();
            args.putString("url", column.getWebUrl());
            args.putBoolean("isShowTitle", false);
            fragment.setArguments(args);
        } else if ("qa".equals(column.getId())) {
            fragment = ModuleRouter.getModule(QaModule.class).getQAHomeFragment();
        } else {
            switch (column.getId()) {
                case "ywjh":
                    fragment = new TabHeadlinesFragment();
                    break;
                case "gxh":
                    // The class is looked up by name at run time, and any exception yields an
                    // empty Fragment instead of a crash.
                    try {
                        fragment = (Fragment) Class.forName("com.elveza.android.berlin.fragment.HomeFragment").newInstance();
                    } catch (Exception e) {
                        e.printStackTrace();
                        fragment = new Fragment();
                    }
                    break;
                case "999":
                    fragment = new TabSelfNewsGroupFragment();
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
                default:
                    if (NewsColumnManager.isValidColumnId(column.getColumnId())) {
                        fragment = new TabSelectedGroupFragment();
                    } else {
                        fragment = new Tab7X24GroupFragment();
                    }
                    break;
            }
            // Every page built in the switch receives the column itself under "mTabNewsColumn";
            // the web and QA pages do not.
            Bundle args = new Bundle();
            args.putParcelable("mTabNewsColumn", column);
            fragment.setArguments(args);
        }
        return fragment;
    }
}
