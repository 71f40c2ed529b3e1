/*
 * Shows messages about the user's watchlist stocks in a list grouped by date, with a tips view
 * that opens the stock management screen when there is nothing to show. A SelfMsgPresenter loads
 * the data, and before each refresh it is given callCenterPosition, a "uid|key" marker kept in
 * shared preferences. A result for request code 101 records the first message's key as the new
 * position, clears the list and schedules a reload for the next resume. Logged-out users always
 * see the empty state.
 */
package com.elveza.android.news.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.news.R;
import com.elveza.android.news.adapter.SelfMsgAdapter;
import com.elveza.android.news.decoration.DateHeaderDecoration;
import com.elveza.android.news.list.SelfMsgPresenter;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.push.EmNotification;
import com.elveza.android.push.helper.PushHelper;
import com.elveza.android.util.AppContext;
import com.elveza.service.mynews.bean.selfmsg.SelfMsgItem;

import java.util.List;

import skin.lib.SkinTheme;

/**
 * 自选股消息
 */

public class SelfSelectedMsgFragment extends TabBaseFragment {
    private static final String TAG = SelfSelectedMsgFragment.class.getSimpleName();
    private SharedPreferences prefs;
    private DateHeaderDecoration dateDecoration;
    private TextView tipsView;
    private boolean pendingRefresh;
    /**
     * Set by a result for request 101, so that the next resume registers the model again.
     */
    private boolean needsReload;
    /**
     * "uid|key" of the first message when the marker was last saved, or null if none was ever
     * saved; passed to the presenter before each refresh.
     */
    private String callCenterPosition;

    @Override
    public DataModel createRequestModel(DataCallback callback) {
        return createSelfMsgPresenter(callback);
    }

    public ListAdapter2 createListAdapter() {
        return createAdapter();
    }

    @Override
    protected void initViews(View v) {
        super.initViews(v);
        initDisplayHelper(v);
    }

    private void initDisplayHelper(View v) {
        ((ViewStub) v.findViewById(R.id.vs_center)).setVisibility(View.VISIBLE);
        LinearLayout discountLayout = (LinearLayout) v.findViewById(R.id.news_center_info_inflate);
        tipsView = discountLayout.findViewById(R.id.self_news_tips);
        // 为引导设置相关属性
        tipsView.setText("");
        // The empty-message image sits above the empty text; tapping the view opens the stock
        // management screen, looked up by class name.
        tipsView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.empty_message), null, null);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClassName(v.getContext(), "com.elveza.android.stocktable.activity.SelfStockManagerActivity");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The saved position is read here, before the base class setup runs.
        prefs = AppContext.getContext().getSharedPreferences("eastmoney", Context.MODE_PRIVATE);
        callCenterPosition = prefs.getString("callcenter_curpos", null);
        clearNotifications();
        super.onActivityCreated(savedInstanceState);
    }

    private void clearNotifications() {
        Bundle bundle = getArguments();
        // All notifications are cleared only when arguments exist and carry no "from" value; the
        // push helper is reset on every creation.
        if (null != bundle && TextUtils.isEmpty(bundle.getString("from"))) {
            EmNotification.getInstance().clearAllNotification();
        }
        PushHelper.reset(getContext());
    }

    /**
     * Shows the tips view, empties and hides the list, turns off pull-to-refresh and also clears
     * the model's data through clearData.
     */
    private void showEmptyState() {
        if (null != tipsView && tipsView.getVisibility() != View.VISIBLE) {
            tipsView.setVisibility(View.VISIBLE);
        }
        displayHelper.getAdapter().clear();
        displayHelper.getRecyclerView().setVisibility(View.GONE);
        displayHelper.getPtrLayout().setRefreshEnabled(false);

        displayHelper.clearData();
    }

    public SelfMsgPresenter createSelfMsgPresenter(DataCallback callback) {
        SelfMsgPresenter selfMsgPresenter = new SelfMsgPresenter(true, callback);
        getModelManager().register(selfMsgPresenter);
        return selfMsgPresenter;
    }

    @Override
    public String getEmptyText() {
        return null;
    }

    public SelfMsgAdapter createAdapter() {
        return new SelfMsgAdapter() {
            @Override
            protected boolean isRead(String key) {
                return NewsReadCache.isRead(key);
            }
        };
    }

    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {
        dateDecoration = new DateHeaderDecoration(new DateHeaderDecoration.DateHeaderProvider() {
            @Override
            public String getHeaderText(int position) {
                String date = null;
                List<SelfMsgItem> datas = displayHelper.getModel().getDataList();
                if (!datas.isEmpty() && position < datas.size()) {
                    try {
                        // The header is the first ten characters of the message's show time; a
                        // missing or shorter value throws, is caught and gives no header.
                        date = datas.get(position).getValue().getShowTime().substring(0, 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                return date;
            }
        });
        recyclerView.addItemDecoration(dateDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    protected void onCustomResumed() {
        super.onCustomResumed();
        // Re-registers the model once after a result for request 101; the flag is reset first so
        // later resumes skip this.
        if (needsReload) {
            needsReload = false;
            getModelManager().register(displayHelper.getModel());
        }
        if (pendingRefresh) {
            pendingRefresh = false;
        }
        // A logged-in user gets a reload only when the model asks for one, with the saved position
        // set first; a logged-out user always gets the empty state.
        if (AccountManager.isLogin()) {
            if(displayHelper.getModel().needRefresh()) {
                showContent();
                ((SelfMsgPresenter) displayHelper.getModel()).setPosition(callCenterPosition);
                displayHelper.refresh();
            }
        } else {
            showEmptyState();
        }
    }

    private void showContent() {
        if (null != tipsView && tipsView.getVisibility() != View.GONE) {
            tipsView.setVisibility(View.GONE);
        }
        displayHelper.getRecyclerView().setVisibility(View.VISIBLE);
        displayHelper.getPtrLayout().setRefreshEnabled(true);
    }

    @Override
    public void onSuccess(boolean isNetError, boolean isDataListEmpty, boolean isFromCache) {
        super.onSuccess(isNetError, isDataListEmpty, isFromCache);
        showContent();
    }

    @Override
    public void onNoData() {
        super.onNoData();
        showEmptyState();
    }

    @Override
    public void onError(int errorType, String errorMsg, boolean showToast) {
        super.onError(errorType, errorMsg, showToast);
        // Unlike onNoData, an error keeps the list visible and pull-to-refresh enabled.
        showContent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for request code 101 is handled; every other result is ignored here.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                pendingRefresh = true;
                // 记录第一条消息的位置
                List<SelfMsgItem> datas = displayHelper.getModel().getDataList();
                if (datas.size() > 0) {
                    // UID "42" with first key "k1" gives "42|k1"; with an empty list the previous
                    // position is kept.
                    String value = AccountManager.currentUser.getUID() + "|" + datas.get(0).getKey();
                    callCenterPosition = value;
                }
                displayHelper.clearData();
                // Persisted so that a new instance reads the same position in onActivityCreated.
                prefs.edit().putString("callcenter_curpos", callCenterPosition).commit();
                getModelManager().register(displayHelper.getModel());
                needsReload = true;
                showEmptyState();
            }
        }
    }

    @Override
    public void reSkin(SkinTheme skinTheme) {
        super.reSkin(skinTheme);
        // dateDecoration is only set once bindRecyclerView has run, so that call must come before
        // any reskin.
        dateDecoration.updateSkin();
    }

}
