/*
 * Shows one column as a list whose rows come from ThirdMarketGgybLoader and are drawn by
 * GgybNewsItem. The column is read from the arguments in onCreate, and the flag from the
 * constructor is passed to the adapter. The loader is created as the request model and registered
 * with the model manager. The list reloads in two cases: on the auto-refresh broadcast, or on
 * resume when the model reports it needs a refresh. Each reload goes through refreshData, which
 * sets the category to the column id, resets the model and refreshes.
 */
package com.elveza.android.news.thirdmarket.news.fragment;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.broadcast.ResumeToForegroundReceiver;
import com.elveza.android.display.presenter.RefreshListener;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.news.bean.NewsColumn;
import com.elveza.android.news.fragment.TabBaseFragment;
import com.elveza.android.news.thirdmarket.news.items.GgybNewsItem;
import com.elveza.android.news.thirdmarket.newslist.ThirdMarketGgybLoader;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.ui.ptrlayout.EMPtrLayout;

/**
 * The suppressed lint check concerns the constructor that takes an argument; when Android
 * recreates a fragment it calls the no-argument constructor, so flag is false after recreation.
 */
@SuppressLint("ValidFragment")
public class SBGGYBFragment extends TabBaseFragment {
    private static final String TAG = SBGGYBFragment.class.getSimpleName();

    public NewsColumn column;

    /**
     * Receiver for the auto-refresh broadcast registered in onCreateView; each broadcast calls
     * refreshData.
     */
    private ResumeToForegroundReceiver resumeReceiver = new ResumeToForegroundReceiver(new ResumeToForegroundReceiver.OnForegroundCallback() {
        @Override
        public void onResumeToForeground() {
            refreshData();
        }
    });

    @Override
    public DataModel createRequestModel(DataCallback callback) {
        return createPresenter(callback);
    }

    public ListAdapter2 onCreateListAdapter() {
        return createAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, column stays null, but createAdapter and refreshData both read its
        // id, so a NewsColumn must be supplied under this key.
        Bundle arg = getArguments();
        if (arg != null) {
            column = arg.getParcelable("mTabNewsColumn");
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Paired with the unregister call in onDestroyView; unregistering a receiver that was
        // never registered throws IllegalArgumentException.
        if (getActivity() != null && resumeReceiver != null) {
            IntentFilter intentFilter = new IntentFilter("com.elveza.android.berlin.action.broadcast.AUTO_REFRESH_WHEN_RETURN_TO_APP");
            getActivity().registerReceiver(resumeReceiver, intentFilter);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // The pull-to-refresh listener set here only logs an event for the current view.
        displayHelper.setRefreshListener(new RefreshListener() {

            @Override
            public void onRefresh(EMPtrLayout refreshView) {
                EMLogEvent.w(getView(), "");
            }
        });
    }

    public ThirdMarketGgybLoader createPresenter(DataCallback callback) {
        // Registers the loader with the model manager before returning it as the request model.
        ThirdMarketGgybLoader loader = new ThirdMarketGgybLoader(true, callback);
        getModelManager().register(loader);
        return loader;
    }

    @Override
    public String getEmptyText() {
        return null;
    }

    /**
     * Passed to the adapter as its flag; set only through the constructor that takes an argument.
     */
    private boolean flag;

    public SBGGYBFragment() {
    }

    public SBGGYBFragment(boolean isFocus) {
        this.flag = isFocus;
    }

    public GgybNewsItem createAdapter() {
        // The column id becomes the adapter's type, which decides how the stock label is built.
        return new GgybNewsItem(column.getId(), flag) {

            @Override
            protected boolean isRead(String newsId) {
                return NewsReadCache.isRead(newsId);
            }
        };
    }

    @Override
    protected void onCustomResumed() {
        super.onCustomResumed();
        // Reloads on resume only when the model says it needs a refresh.
        if (displayHelper.getModel().needRefresh()) {
            refreshData();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null && resumeReceiver != null) {
            getActivity().unregisterReceiver(resumeReceiver);
        }
    }

    /**
     * The cast holds only while the model is the ThirdMarketGgybLoader built by createPresenter;
     * the category is set before reset so the refresh loads the current column.
     */
    private void refreshData() {
        ((ThirdMarketGgybLoader) displayHelper.getModel()).setCategory(column.getId());
        displayHelper.getModel().reset();
        displayHelper.refresh();
    }
}
