/*
 * Shows theme search results through a LoadMoreListPresenter, which is given this view. The
 * EmptyStateView overrides build its data model (a ThemeSearchItem), its adapter (a
 * ThemeSearchRequest) and its RecyclerView setup. searchTheme sets the keyword and requests, and
 * onResume re-requests when the list is visible and idle. Adapter callbacks pass row selection to
 * an optional ThemeSearchListener and send follow toggles as FocusRequest; the reply updates the
 * matching row or rolls it back, and confirmed changes are also reported to the listener. The
 * model and every focus request are registered with the presenter, and focus requests are
 * unregistered once answered.
 */
package com.elveza.android.stockpick.detail;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.PageContext;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.display.presenter.EmptyStateView;
import com.elveza.android.display.presenter.LoadMoreListPresenter;
import com.elveza.android.display.component.ViewComponent;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.adapter.ThemeSearchRequest;
import com.elveza.android.stockpick.activity.ThemeSearchActivity;
import com.elveza.android.stockpick.model.FocusRequest;
import com.elveza.android.stockpick.model.ThemeSearchItem;
import com.elveza.android.stockpick.ui.ThemeErrorNotifier;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.android.util.DensityUtil;
import com.elveza.service.bean.RptThemeSearch;
import com.elveza.service.bean.SetFocusedThemes;

import java.util.List;

public class ThemeSearchPresenter extends ViewComponent implements EmptyStateView {


    /**
     * Built with this view; the overrides below supply what the controller needs.
     */
    private LoadMoreListPresenter<ThemeSearchItem, ThemeSearchRequest> listController = new
            LoadMoreListPresenter<>(this);
    /**
     * Optional; every use is null-checked, so results and focus changes are simply not reported
     * when it is unset.
     */
    private ThemeSearchListener listener;

    @Override
    public DataModel createRequestModel(DataCallback callback) {
        // The model is a ThemeSearchItem registered with the presenter; the callback given here
        // receives its load results.
        return createThemeItem(callback);
    }

    @Override
    public ListAdapter2 createAdapter() {
        // The adapter is the ThemeSearchRequest built by createRequest, with its focus and
        // selection callbacks already attached.
        return createRequest();
    }

    public ThemeSearchPresenter(Fragment fragment, @NonNull View rootView, PageContext pageContext) {
        super(fragment, rootView, pageContext);
        // The footer colour and "show more" label are set after the controller is bound to the
        // root view.
        listController.initWithView(rootView);
        listController.getLoadMoreAdapter().setTextColor(R.color.em_skin_color_5_1);
        listController.showFooterMessage("显示更多");
    }

    @Override
    public void onSuccess(boolean changed, boolean visibilityChanged, boolean refreshSource) {
        // When the result set changed, the list jumps back to the first row, so a new keyword's
        // results start at the top.
        if (changed) {
            listController.getRecyclerView().scrollToPosition(0);
        }
    }

    @Override
    public void onNoData() {

    }

    @Override
    public void onError(int errorCode, String errorMsg, boolean isLocal) {

    }

    @Override
    public void bindRecyclerView(RecyclerView recyclerView) {
        DividerDecoration decoration = new DividerDecoration
                (LinearLayoutManager.VERTICAL);
        decoration.setColorRes(R.color.em_skin_color_10_1);
        decoration.setShowFirstDivider(false);
        decoration.setShowLastDivider(false);
        decoration.setPadding(DensityUtil.dpToPx(10.0F), 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(decoration);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the transition into a drag is reported, and only to a ThemeSearchActivity
                // host; other hosts get nothing.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (getContext() instanceof ThemeSearchActivity) {
                        ((ThemeSearchActivity) getContext()).onResultListDragged();
                    }
                }
            }
        });
    }

    public ThemeSearchRequest createRequest() {
        ThemeSearchRequest request = new ThemeSearchRequest();
        request.setCallback(new ThemeSearchRequest.ThemeSearchCallback() {
            @Override
            public void toggleFocus(boolean addFollow, String categoryCode) {
                // Same focus flow as elsewhere: the callback keeps its request for rollback, and
                // the request stays registered with the presenter until answered.
                ThemeFocusCallback callback = new ThemeFocusCallback();
                FocusRequest focusRequest = new FocusRequest(callback);
                callback.setRequest(focusRequest);
                getPresenter().register(focusRequest);
                focusRequest.setTarget(categoryCode, addFollow);
                focusRequest.request();
            }

            @Override
            public void onSearchResult(RptThemeSearch item) {
                if (listener != null) {
                    listener.onThemeSelected(item);
                }
            }
        });
        return request;
    }

    public ThemeSearchItem createThemeItem(DataCallback callback) {
        ThemeSearchItem item = new ThemeSearchItem(true, callback);
        getPresenter().register(item);
        return item;
    }

    @Override
    public String getEmptyText() {
        // Text shown when a search returns no themes.
        return "没有找到相关主题";
    }

    @Override
    public void show() {
        listController.showContent();
    }

    @Override
    public void hide() {
        listController.hideContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-requests on resume only when results are on screen and no load is running, so a load
        // in progress is not started twice.
        if (listController.getRecyclerView().getVisibility() == View.VISIBLE && !listController.getModel().isLoading()) {
            listController.getModel().request();
        }
    }

    public void searchTheme(String string) {
        // The keyword is stored before request() so the request uses it.
        listController.getModel().setKeyword(string);
        listController.getModel().request();
    }

    /**
     * One instance per focus request; currentRequest must be set before the reply arrives, because
     * rollbacks and unregistering read it.
     */
    private class ThemeFocusCallback implements ResponseCallback {

        private FocusRequest currentRequest;

        @Override
        public void onSuccess(Object data) {
            handleResult((List<SetFocusedThemes>) data);
        }

        public void setRequest(FocusRequest request) {
            currentRequest = request;
        }

        /**
         * Only the first entry counts. Result 0 applies the returned follow state and tells the
         * listener. A nonzero result shows an error and sets the row to the opposite of
         * currentRequest.isFocused(). An empty list rolls back the same way without a message.
         */
        public void handleResult(List<SetFocusedThemes> result) {
            if (!result.isEmpty()) {
                SetFocusedThemes changed = result.get(0);
                int error = changed.getResult();
                if (error == 0) {
                    String categoryCode = changed.getCategoryCode();
                    boolean addFollow = changed.isFollow();
                    updateFocusState(categoryCode, addFollow);
                    if (listener != null) {
                        listener.onFocusChanged(categoryCode, addFollow);
                    }
                } else {
                    boolean addFollow = currentRequest.isFocused();
                    ThemeErrorNotifier.showError(getContext(), error, addFollow);
                    // 后台处理失败，撤销之前的状态
                    updateFocusState(changed.getCategoryCode(), !addFollow);
                }
            } else {
                // 返回结果为空时，按本次请求撤销之前的状态
                boolean addFollow = currentRequest.isFocused();
                updateFocusState(currentRequest.getCategoryCode(), !addFollow);
            }
            finishRequest();
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            // Failure path: toast the message, roll the row back, and unregister the request.
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            boolean addFollow = currentRequest.isFocused();
            updateFocusState(currentRequest.getCategoryCode(), !addFollow);
            finishRequest();
        }

        private void finishRequest() {
            getPresenter().unregister(currentRequest);
        }
    }

    /**
     * Finds the first model item with this category code and refreshes it, using its model index
     * as the adapter position. Unknown codes change nothing.
     */
    private void updateFocusState(String categoryCode, boolean focus) {
        List<RptThemeSearch> themes = listController.getModel().getItems();
        for (int i = 0, N = themes.size(); i < N; i++) {
            RptThemeSearch theme = themes.get(i);
            if (theme.getCategoryCode().equals(categoryCode)) {
                theme.setIsFollowed(focus);
                listController.getLoadMoreAdapter().notifyItemChanged(i, theme.isFollowed());
                break;
            }
        }
    }

    public void setListener(ThemeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Host callbacks for a tapped result and for confirmed follow changes.
     */
    public interface ThemeSearchListener {
        void onThemeSelected(RptThemeSearch theme);

        void onFocusChanged(String categoryCode, boolean focus);
    }
}
