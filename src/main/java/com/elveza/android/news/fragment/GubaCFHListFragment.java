/*
 * Shows a paged article list for one author, whose id comes from the "author_id" fragment
 * argument. A CFHEmptyPresenter built on the inflated layout drives a GubaCfhListLoader and a
 * NewsAdapter. The loader's count listener writes the article and read counts into a CFHDecoration
 * and makes the recycler view redraw its decorations. Resume reloads read ids, rebinds the list
 * and loads data only while the model is empty. A refresh parent can trigger onRefresh, and the
 * success, no-data and error callbacks each report completion back to that parent when one has
 * been set. Without an author id, the loading view shows a message instead of loading.
 */
package com.elveza.android.news.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.presenter.EmptyStateView;
import com.elveza.android.display.presenter.LoadMoreListPresenter;
import com.elveza.android.news.R;
import com.elveza.android.news.adapter.NewsAdapter;
import com.elveza.android.news.decoration.CFHDecoration;
import com.elveza.android.news.list.GubaCfhListLoader;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.util.NumberFormatUtil;
import com.elveza.android.util.ResourceUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.common.refresh.RefreshListener;
import com.elveza.common.refresh.RefreshParent;

public class GubaCFHListFragment extends NewsDsyEventBusBaseFragment implements EmptyStateView, RefreshListener {
    private static final String TAG = GubaCFHListFragment.class.getSimpleName();

    /**
     * Created in onCreateView through setupViews, so it stays null before the view exists;
     * onCustomResumed checks for that.
     */
    protected CFHEmptyPresenter presenter;
    private CFHDecoration decoration;

    /**
     * Starts empty, and onCreate overwrites it with the argument. Bundle.getString returns null
     * when the key is absent.
     */
    private String authorId = "";
    private RefreshParent refreshParent;

    @Override
    public GubaCfhListLoader createRequestModel(DataCallback cb) {
        GubaCfhListLoader loader = new GubaCfhListLoader(true, cb);
        // The listener uses decoration and presenter, which are set in bindRecyclerView and
        // initPresenter before any counts arrive.
        loader.setCountListener(new GubaCfhListLoader.CountListener() {
            @Override
            public void onCountUpdated(int articleCount, int readCount) {
                // The article count is formatted into the cfh_article_count string resource.
                decoration.setArticleCount(ResourceUtil.getString(R.string.cfh_article_count, articleCount));

                // The read count goes through NumberFormatUtil.format, and the news_cfh_read text
                // is appended after it.
                String readStr = NumberFormatUtil.format(readCount) + ResourceUtil.getString(R.string.news_cfh_read);
                decoration.setReadCount(readStr);

                // Only the decoration's values changed, not the adapter data, so the item
                // decorations are invalidated to make the recycler view lay them out and draw them
                // again with the new counts.
                presenter.getRecyclerView().invalidateItemDecorations();
            }
        });
        getModelManager().register(loader);
        return loader;
    }

    @Override
    public NewsAdapter createAdapter() {
        return new NewsAdapter() {
            @Override
            protected boolean isRead(String id) {
                return NewsReadCache.isRead(id);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            authorId = arguments.getString("author_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base view that super returns is discarded; this fragment uses its own layout.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_guba_cfh_list, container, false);
        setupViews(view);
        return view;
    }

    /**
     * A protected hook for view setup; here it only builds the presenter.
     */
    protected void setupViews(View layout) {
        initPresenter(layout);
    }

    private void initPresenter(View layout) {
        presenter = new CFHEmptyPresenter();
        // The presenter gets this fragment as its owner, then binds to the inflated layout.
        presenter.setOwner(this);
        presenter.initWithView(layout);
    }

    @Override
    protected void onCustomResumed() {
        super.onCustomResumed();
        if (presenter != null) {
            // resume 后刷新已读状态
            NewsReadCache.loadReadIds();
            presenter.notifyDataChanged();
        }

        refreshData();
    }

    public void refreshData() {
        // Loads only while the model is empty, so resuming keeps an existing list. onRefresh, by
        // contrast, reloads every time.
        if (StringUtils.isNotEmpty(authorId)) {
            if (presenter.getModel().isEmpty()) {
                // The author id is set as the model's uid before each refresh, so the request
                // targets this author.
                presenter.getModel().setUid(authorId);
                presenter.refresh();
            }
        } else {
            presenter.getLoadingView().showMessage("找不到作者");
        }
    }

    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {
        decoration = new CFHDecoration();
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public String getEmptyText() {
        return null;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * A presenter whose no-data case hides the recycler view and shows "暂无内容" in the loading view.
     */
    class CFHEmptyPresenter extends LoadMoreListPresenter<GubaCfhListLoader, NewsAdapter> {

        @Override
        protected void onNoData3() {
            recyclerView.setVisibility(View.GONE);
            loadingView.showMessage("暂无内容");
        }
    }

    /**
     * 页面刷新
     */
    @Override
    public void onRefresh() {
        // Unlike refreshData, this skips the empty check, and it does nothing, not even show a
        // message, when there is no author id.
        if (StringUtils.isNotEmpty(authorId)) {
            presenter.getModel().setUid(authorId);
            presenter.refresh();
        }
    }

    @Override
    public void onSetRefreshParent(RefreshParent refreshParent) {
        this.refreshParent = refreshParent;
    }

    @Override
    public void onSuccess(boolean isRefresh, boolean hasMore, boolean fromCache) {
        // When no further page exists, the load-more footer text becomes the
        // guba_cfh_list_no_more_data string.
        if (!hasMore) {
            presenter.getLoadMoreAdapter()
                    .setNoMoreText(ResourceUtil.getString(R.string.guba_cfh_list_no_more_data));
        }

        if (refreshParent != null) {
            // A successful load is reported to the parent as a completed refresh with success
            // true.
            refreshParent.onRefreshCompleted(this, true);
        }
    }

    @Override
    public void onNoData() {
        if (refreshParent != null) {
            // An empty result also counts as a successful completion for the refresh parent.
            refreshParent.onRefreshCompleted(this, true);
        }
    }

    @Override
    public void onError(int state, String error, boolean isMore) {
        if (refreshParent != null) {
            // Errors end the parent's refresh with success false.
            refreshParent.onRefreshCompleted(this, false);
        }
    }
}
