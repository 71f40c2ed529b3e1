/*
 * Shows a news stream for one column, taken from the "mTabNewsColumn" argument, with a sticky date
 * header over the list. The NewsListLoader is registered with the model manager. On each resume
 * where the model reports needRefresh, the loader is pointed at the column id and reloaded. Clicks
 * and pull-to-refresh are logged with the column id when it is non-empty, and a click opens the
 * item's news detail. The date decoration reads show times from the same model the adapter
 * displays.
 */
package com.elveza.android.news.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.presenter.RefreshListener;
import com.elveza.android.news.adapter.NewsStreamAdapter;
import com.elveza.android.news.bean.NewsColumn;
import com.elveza.android.news.decoration.DateHeaderDecoration;
import com.elveza.android.news.list.NewsListLoader;
import com.elveza.android.news.navigation.NewsClickLogger;
import com.elveza.android.news.navigation.NewsNavigator;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;
import com.elveza.android.util.StringUtils;
import com.elveza.service.news.bean.NewsItem;

import java.util.List;

import skin.lib.SkinTheme;

public class Tab7X24GroupFragment extends TabBaseFragment {

    private static final String TAG2 = Tab7X24GroupFragment.class.getSimpleName();

    /**
     * Null when no arguments were supplied, which is why the logging paths check it.
     */
    public NewsColumn newsColumn;

    @Override
    public DataModel createRequestModel(DataCallback callback) {
        return createNewsLoader(callback);
    }

    @Override
    public ListAdapter2 createAdapter() {
        return createStreamAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            newsColumn = args.getParcelable("mTabNewsColumn");
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Pull-to-refresh only logs here, and only for a column with a non-empty id.
        displayHelper.setRefreshListener(new RefreshListener() {
            @Override
            public void onRefresh(EMPtrLayout ptrLayout) {
                if (newsColumn != null && StringUtils.isNotEmpty(newsColumn.getId())) {
                    NewsClickLogger.logRefresh(getView(), newsColumn.getId());
                }
            }
        });
    }

    public NewsListLoader createNewsLoader(DataCallback callback) {
        NewsListLoader loader = new NewsListLoader(true, callback);
        getModelManager().register(loader);
        return loader;
    }

    @Override
    public String getEmptyText() {
        return null;
    }

    /**
     * Created in bindRecyclerView and used afterwards by reSkin.
     */
    private DateHeaderDecoration stickyHeader;

    public NewsStreamAdapter createStreamAdapter() {
        return new NewsStreamAdapter() {
            @Override
            protected boolean isRead(String newsId) {
                return NewsReadCache.isRead(newsId);
            }

            @Override
            protected void onItemClick(View v, NewsItem dataItem, int position) {
                // Logging is skipped without a column id, but navigation still happens.
                if (newsColumn != null && StringUtils.isNotEmpty(newsColumn.getId())) {
                    NewsClickLogger.logNewsClick(v, newsColumn.getId(), dataItem.getNewstype(), dataItem.getNewsid(), position);
                }
                NewsNavigator.openNewsDetail(v.getContext(), v, dataItem.getNewsid(), dataItem.getNewstype(), false);
            }
        };
    }

    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {
        DateHeaderDecoration.DateHeaderProvider sectionCallback = new DateHeaderDecoration.DateHeaderProvider() {

            @Override
            public String getHeaderText(int position) {
                // Header text is the first 10 characters of the item's show time; a 19-character
                // show time yields its first 10. An empty list, a position past the end, or a show
                // time that is null or shorter than 10 characters gives null instead.
                List<NewsItem> items = displayHelper.getModel().getDataList();
                if (!items.isEmpty()) {
                    if (position < items.size()) {
                        try {
                            return items.get(position).getShowtime().substring(0, 10);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }
        };
        stickyHeader = new DateHeaderDecoration(sectionCallback);
        recyclerView.addItemDecoration(stickyHeader);

        // Set after the decoration: a vertical list with nested scrolling off and a fixed size.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    protected void onCustomResumed() {
        super.onCustomResumed();
        // Reloads only when the model's needRefresh is true; otherwise the loaded stream is kept.
        if (displayHelper.getModel().needRefresh()) {
            loadColumnNews();
        }
    }

    private void loadColumnNews() {
        ((NewsListLoader) displayHelper.getModel()).setCode(newsColumn.getId());
        // The column id has just been set as the loader's code, so after reset the refresh fetches
        // this column's first page.
        displayHelper.getModel().reset();
        displayHelper.refresh();
    }


    @Override
    public void reSkin(SkinTheme theme) {
        // Also updates the sticky date header for the new theme.
        super.reSkin(theme);
        stickyHeader.updateSkin();
    }
}
