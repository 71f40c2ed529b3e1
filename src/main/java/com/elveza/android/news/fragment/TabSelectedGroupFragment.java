/*
 * Shows a column's grouped news list. Tapping an item logs the click when the column has an id,
 * then opens the news detail. The NewsColumn comes from the "mTabNewsColumn" argument in onCreate.
 * On resume, if the SimpleNewsListLoader reports needRefresh, it is given the column id, reset and
 * refreshed.
 */
package com.elveza.android.news.fragment;

import android.os.Bundle;
import android.view.View;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.presenter.RefreshListener;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.news.adapter.NewsGroupAdapter;
import com.elveza.android.news.bean.NewsColumn;
import com.elveza.android.news.list.SimpleNewsListLoader;
import com.elveza.android.news.navigation.NewsClickLogger;
import com.elveza.android.news.navigation.NewsNavigator;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.util.StringUtils;
import com.elveza.service.news.bean.NewsItem;

public class TabSelectedGroupFragment extends TabBaseFragment  {

    private static final String TAG5 = TabSelectedGroupFragment.class.getSimpleName();
    /**
     * May stay null when no arguments were given; each use in this class checks it first.
     */
    public NewsColumn column;

    public NewsGroupAdapter createAdapter() {
        return new NewsGroupAdapter() {
            @Override
            protected boolean isRead(String id) {
                return NewsReadCache.isRead(id);
            }

            @Override
            protected void onItemClick(View view, NewsItem newsItem, int position) {
                // Logging needs a non-empty column id, but navigation runs regardless, so a tab
                // without a column still opens details.
                if (column != null && StringUtils.isNotEmpty(column.getId()))
                    NewsClickLogger.logItemClick(view, column.getId(), newsItem.getNewstype(), newsItem.getNewsid(), position);
                NewsNavigator.openNewsDetail(view.getContext(),view ,newsItem.getNewsid(), newsItem.getNewstype(), false);
            }

        };
    }

    private void loadColumnData() {
        // Nothing is loaded without the column argument.
        if (column == null)
            return;
        ((SimpleNewsListLoader) displayHelper.getModel()).setCode(column.getId());
        // Same order as the other tabs: set the code, then reset, then refresh.
        displayHelper.getModel().reset();
        displayHelper.refresh();
    }

    @Override
    public DataModel createRequestModel(DataCallback newsListCallback) {
        return createPresenter(newsListCallback);
    }

      public ListAdapter2 onCreateAdapter() {
        return createAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            column= (NewsColumn) bundle.getParcelable("mTabNewsColumn");
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The refresh listener only logs, and only when both the column and its id are present.
        displayHelper.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(EMPtrLayout mPtrFrame) {
                if (column == null)
                    return;

                if (StringUtils.isNotEmpty(column.getId()))
                    NewsClickLogger.logRefresh(getView(), column.getId());
            }
        });
    }

    public SimpleNewsListLoader createPresenter(DataCallback dataCallback) {
        // Registered with the model manager before it is returned, like the other tabs' loaders.
        SimpleNewsListLoader presenter = new SimpleNewsListLoader(true, dataCallback);
        getModelManager().register(presenter);
        return presenter;
    }

    @Override
    public String getEmptyText() {
        return null;
    }

    @Override
    protected void onCustomResumed() {
        super.onCustomResumed();
        // super has already reloaded read ids and redrawn; needRefresh decides whether a full
        // reload follows.
        if (displayHelper.getModel().needRefresh()) {
            loadColumnData();
        }
    }




}
