/*
 * Shows one theme's detail: its introduction, a follow/unfollow toggle, a link to its parent topic
 * and one lead stock with a live change percentage. loadTopic and onResume drive
 * TopicDetailRepository, whose results come back through the DataCallback methods. onSuccess binds
 * the first detail record and, for a valid stock, starts a one-code quote job whose result
 * updateQuote writes on the UI thread. Toggling follow sends a FocusRequest, and
 * FollowResultCallback sets the toggle from the server's answer.
 */
package com.elveza.android.stockpick.detail;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elveza.android.data.DataDefaults;
import com.elveza.android.display.model.PageContext;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.model.callback.ResponseCallback;
import com.elveza.android.display.component.ViewComponent;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.network.connect.NetworkErrors;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.model.FocusRequest;
import com.elveza.android.stockpick.model.TopicDetailRepository;
import com.elveza.android.stockpick.table.QuoteRequester;
import com.elveza.android.stockpick.table.RiseColorUtil;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.ui.FollowOrCancelView;
import com.elveza.android.stockpick.ui.InvestLoadingView;
import com.elveza.android.stockpick.ui.ThemeErrorNotifier;
import com.elveza.service.bean.DeepestThemeDetailTop;
import com.elveza.service.bean.HQData;
import com.elveza.service.bean.SetFocusedThemes;

import java.util.List;
import java.util.Map;

/**
 * 主题详情
 */
public class TopicDetailPage extends ViewComponent implements DataCallback{

    /**
     * Passed to QuoteRequester as the request tag for this page's quote job.
     */
    private final String tag = TopicDetailPage.class.getSimpleName();

    private TextView topicHeader;
    private TextView topicTitleView;
    private TextView stockHeader;
    private LinearLayout stockLayout;
    private TextView secuNameView;
    private TextView secuPercentView;

    private View detailContainer;
    private InvestLoadingView loadingView;
    private TextView introView;
    private FollowOrCancelView followView;

    private TopicDetailRepository detailRepository;
    private FocusRequest followHelper;
    /**
     * Holds the current quote job so it can be cancelled on pause or before a new request.
     */
    private Job quoteJob;

    public TopicDetailPage(Activity activity, @NonNull View parentView, @NonNull PageContext pageContext) {
        super(activity, parentView, pageContext);
        loadingView = (InvestLoadingView) findView(R.id.v_loading);
        detailContainer = findView(R.id.ll_detail_top);
        introView = (TextView) findView(R.id.tv_intro);
        followView = (FollowOrCancelView) findView(R.id.v_follow_or_cancel);
        topicHeader = (TextView) findView(R.id.tv_topic_header);
        topicTitleView = (TextView) findView(R.id.tv_topic_title);
        stockHeader = (TextView) findView(R.id.tv_stock_header);
        stockLayout = (LinearLayout) findView(R.id.ll_stock);
        secuNameView = (TextView) findView(R.id.tv_secu_name);
        secuPercentView = (TextView) findView(R.id.tv_secu_percent);
        detailRepository = new TopicDetailRepository(false, this);
        pageContext.register(detailRepository);
        // The follow request is registered with the presenter, while the detail repository is
        // registered with the page context.
        followHelper = new FocusRequest(new FollowResultCallback());
        getPresenter().register(followHelper);
        loadingView.setOnReloadListener(new InvestLoadingView.ReloadListener() {
            @Override
            public void onReload() {
                // A reload shows the spinner first, so the user sees progress until the next
                // callback replaces it.
                loadingView.showLoading();
                detailRepository.refresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The detail container is GONE before the first success and after onNoData; only then is
        // the spinner shown. Otherwise the page refreshes over the existing content.
        if (detailContainer.getVisibility() == View.GONE) {
            loadingView.showLoading();
        }
        detailRepository.refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops quote delivery while the page is not visible. onResume triggers a refresh whose
        // success starts a new quote job.
        cancelQuote();
    }

    @Override
    public void onNoData(String s) {
        detailContainer.setVisibility(View.GONE);
        loadingView.showMessage("暂无相关数据");
    }

    @Override
    public void onSuccess(boolean refresh, boolean hasMore, boolean dataChanged) {
        detailContainer.setVisibility(View.VISIBLE);
        loadingView.hideLoading();
        // Only the first record of the repository's detail list is bound.
        final DeepestThemeDetailTop detail = detailRepository.getDetails().get(0);
        String intro = detail.getIntroduction();
        introView.setVisibility(TextUtils.isEmpty(intro) ? View.GONE : View.VISIBLE);
        introView.setText(intro);
        followView.setIsFollowed(detail.isFocused());
        // Listeners are set again on every success and capture this detail, so clicks always act
        // on the latest record.
        followView.setOnFollowOrCancelListener(new FollowOrCancelView.OnFollowOrCancelListener() {
            @Override
            public void onFollowOrCancel(View v, boolean isFollow) {
                // Sends the theme's category code with the requested state. The outcome arrives in
                // FollowResultCallback.
                followHelper.setFollow(detail.getCategoryCode(), isFollow);
                followHelper.send();
            }
        });

        String topicTitle = detail.getTopicTitle();
        // An empty title hides both the header label and the title, so no empty row is left.
        if (TextUtils.isEmpty(topicTitle)) {
            topicHeader.setVisibility(View.GONE);
            topicTitleView.setVisibility(View.GONE);
        } else {
            topicHeader.setVisibility(View.VISIBLE);
            topicTitleView.setVisibility(View.VISIBLE);
            topicTitleView.setText(topicTitle);
            topicTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StockNavigator.openTopic(getContext(), detail.getTopicCode());
                }
            });
        }

        if (detail.isStockDataValid()) {
            stockHeader.setVisibility(View.VISIBLE);
            stockLayout.setVisibility(View.VISIBLE);
            secuNameView.setText(detail.getSecuName());
            // Until a quote arrives, the percent shows the default placeholder in the colour
            // RiseColorUtil gives for 0.
            secuPercentView.setTextColor(RiseColorUtil.getColor(0));
            secuPercentView.setText(DataDefaults.DEFAULT_VALUE);
            stockLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StockNavigator.openStock(getContext(), detail.getCodeWithMarket(), detail.getSecuName());
                }
            });

            // Started only inside this branch. loadQuote then makes its own isSendHQStockDataValid
            // check, so a shown stock row can keep the placeholder if that check fails.
            loadQuote();
        } else {
            stockHeader.setVisibility(View.GONE);
            stockLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(int resultCode, String msg, boolean isEmpty) {
        // Once content is visible, errors from later refreshes are ignored and the current detail
        // stays on screen.
        if (detailContainer.getVisibility() == View.VISIBLE) {
            return ;
        }
        loadingView.showMessage(NetworkErrors.getErrorMessage(resultCode, msg));
    }

    private void loadQuote() {
        // Rereads the first detail, so it must run only after a success has filled the repository.
        final DeepestThemeDetailTop detail = detailRepository.getDetails().get(0);
        if (detail.isSendHQStockDataValid()) {
            // A single code is built by joining the market prefix to the security code.
            String[] code = new String[]{detail.getMarket() + detail.getSecuCode()};
            // Any earlier job is cancelled before quoteJob is replaced, so only one quote request
            // from this page is live.
            cancelQuote();
            quoteJob = QuoteRequester.request(getActivity(), tag, code, new QuoteRequester.QuoteCallback() {
                @Override
                public void onQuotesReceived(Map<String, HQData> map) {
                    updateQuote(detail, map);
                }
            });
            quoteJob.start();
        }
    }

    private void updateQuote(DeepestThemeDetailTop header, Map<String, HQData> quotes) {
        // The lookup key is getCodeWithMarket. With no matching entry, nothing changes and the
        // placeholder stays.
        final HQData quote = quotes.get(header.getCodeWithMarket());
        if (quote != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    secuPercentView.setTextColor(RiseColorUtil.getColor(quote.getChange()));
                    // The change value is formatted with the quote's own decimal setting and the
                    // extra argument 2, then given a percent sign.
                    String value = DataDefaults.formatValue(quote.getChange(), quote.getDecimal(), 2) + "%";
                    secuPercentView.setText(value);
                }
            });
        }
    }

    private void cancelQuote() {
        if (quoteJob != null) {
            quoteJob.cancel();
        }
    }

    /**
     * Asks the repository to load the theme for categoryCode. The result is delivered through
     * onSuccess, onNoData or onError.
     */
    public void loadTopic(String categoryCode) {
        if (detailRepository != null) {
            detailRepository.load(categoryCode);
        }
    }

    private class FollowResultCallback implements ResponseCallback {

        @Override
        public void onSuccess(Object o) {
            handleFollowResult((List<SetFocusedThemes>) o);
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            // On a failed request, the toggle is set to the opposite of followHelper.isFollowed()
            // and the error text is shown as a short toast.
            followView.setIsFollowed(!followHelper.isFollowed());
            Toast.makeText(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
        }

        /**
         * Only the first element of the server result is read. A result code of 0 sets the toggle
         * to the server's reported follow state. Any other code is passed to ThemeErrorNotifier
         * and the toggle is set to the opposite of the helper's state.
         */
        public void handleFollowResult(List<SetFocusedThemes> result) {
            boolean isFollowed = followHelper.isFollowed();
            if (!result.isEmpty()) {
                SetFocusedThemes themes = result.get(0);
                int resultCode = themes.getResult();
                if (resultCode == 0) {
                    followView.setIsFollowed(themes.isFollow());
                } else {
                    ThemeErrorNotifier.showError(getContext(), resultCode, isFollowed);
                    followView.setIsFollowed(!isFollowed);
                }
            } else {
                // An empty result shows "follow failed" or "unfollow failed" depending on the
                // helper's state, then sets the toggle to the opposite of that state.
                com.elbbbird.android.socialsdk.utils.ToastUtils.show(isFollowed ? "关注失败" : "取消关注失败");
                followView.setIsFollowed(isFollowed ? false : true);
            }
        }
    }
}
