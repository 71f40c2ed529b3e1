/*
 * Shows a list of push news items that a NewsPushListLoader fetches, through a NewsFilterAdapter,
 * with a DateHeaderDecoration drawing date headers above the items. createRequestModel,
 * createAdapter and bindRecyclerView are the overrides that supply the loader, the adapter and the
 * list setup. The header provider reads the model's current data list through displayHelper. On
 * resume an empty list triggers a refresh. Once the activity exists, the fragment clears
 * notifications for plain launches and initializes push handling. reSkin relies on dateDecoration
 * having been created in bindRecyclerView.
 */
package com.elveza.android.news.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.elveza.account.AccountManager;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.news.adapter.NewsFilterAdapter;
import com.elveza.android.news.decoration.DateHeaderDecoration;
import com.elveza.android.news.list.NewsPushListLoader;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.push.EmNotification;
import com.elveza.android.push.helper.PushHelper;
import com.elveza.service.news.bean.PushNews;

import java.util.List;

import skin.lib.SkinTheme;

/**
 * 精华快讯列表
 */

public class BigNewsListFragment extends TabBaseFragment {
    private DateHeaderDecoration dateDecoration;

    private static final String TAG = BigNewsListFragment.class.getSimpleName();

    @Override
    public String getEmptyText() {
        return null;
    }

    @Override
    public NewsPushListLoader createRequestModel(DataCallback cb) {
        // The loader is registered with the model manager before it is handed back, so it is
        // tracked from the moment it exists.
        NewsPushListLoader loader = new NewsPushListLoader(true, cb);
        getModelManager().register(loader);
        return loader;
    }

    @Override
    public NewsFilterAdapter createAdapter() {
        return new NewsFilterAdapter() {
            @Override
            protected boolean isRead(String id) {
                // Read state is looked up in NewsReadCache by item id, so the adapter can style
                // items the user has already opened.
                return NewsReadCache.isRead(id);
            }
        };
    }

    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {
        // dateHeaderProvider is a field initializer, so it is already set by the time the recycler
        // view is bound.
        dateDecoration = new DateHeaderDecoration(dateHeaderProvider);
        recyclerView.addItemDecoration(dateDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    protected void onCustomResumed() {
        super.onCustomResumed();
        // The list is refreshed only when the model holds nothing, so coming back to the tab keeps
        // the list already loaded instead of reloading it.
        if (displayHelper.getModel().isEmpty()) {
            displayHelper.refresh();
        }
    }

    /**
     * Header text is the first ten characters of the item's showtime. The result is null when the
     * list is empty or the position is out of range. It is also null when showtime is null or
     * shorter than ten characters, because the exception is caught and only printed.
     */
    private DateHeaderDecoration.DateHeaderProvider dateHeaderProvider = new DateHeaderDecoration.DateHeaderProvider() {
        @Override
        public String getHeaderText(int position) {
            List<PushNews> list = displayHelper.getModel().getDataList();
            String date = null;
            if (!list.isEmpty() && position < list.size()) {
                try {
                    date = list.get(position).getShowtime().substring(0, 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return date;
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        handleIntentNotifications();
    }

    /**
     * 处理推送、跳转通知
     */
    private void handleIntentNotifications() {
        // 未登录时清空UID
        if (!AccountManager.isLogin()) {
            // When no one is logged in, the stored UID is reset to an empty string, and loaders
            // that read AccountInfo.getUID then send that empty value.
            AccountManager.AccountInfo.setUID("");
        }

        if (getActivity() != null) {
            // Notifications are cleared only when the activity's intent has no "from" extra, or an
            // empty one. Launches that carry that extra leave the notification bar as it is.
            if ((getActivity().getIntent() != null
                    && TextUtils.isEmpty(getActivity().getIntent().getStringExtra("from")))) {
                // 清空通知栏数据
                EmNotification.getInstance().clearAllNotification();
            }

            // Push handling is initialized whenever an activity is attached, whatever the intent
            // carried.
            PushHelper.init(getActivity());
        }

    }

    @Override
    public void reSkin(SkinTheme skinTheme) {
        super.reSkin(skinTheme);
        // This depends on bindRecyclerView having already created dateDecoration.
        dateDecoration.updateSkin();
    }
}
