/*
 * Shows a logged-in user's portfolio messages in a list with date headers, using TabBaseFragment's
 * list handling. A PortfolioPresenter registered with the model manager loads the data. The load
 * callbacks switch between the list and a tips view: for a logged-out user the tips view becomes a
 * login button, and when there is no data it shows a no-message text. Each resume reloads the list
 * when the model needs a refresh and the user is logged in.
 */
package com.elveza.android.news.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.account.AccountManager;
import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.news.R;
import com.elveza.android.news.adapter.PortfolioMessageAdapter;
import com.elveza.android.news.decoration.DateHeaderDecoration;
import com.elveza.android.news.list.PortfolioPresenter;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.ResourceUtil;
import com.elveza.service.news.bean.PortfolioData;

import java.util.List;

import skin.lib.SkinManager;
import skin.lib.SkinTheme;

/**
 * 消息通知
 */

public class PortfolioMessageFragment extends TabBaseFragment {
    private static final String TAG = PortfolioMessageFragment.class.getSimpleName();
    /**
     * Assigned in bindRecyclerView and used again by reSkin.
     */
    private DateHeaderDecoration dateDecoration;

    private TextView tipsView;
    /**
     * Original size of tipsView, saved by showLoginButton so showNoMessage can put it back.
     */
    private int tipsWidth;
    private int tipsHeight;
    /**
     * Original left, top, right and bottom padding of tipsView; stays null until showLoginButton
     * has run, and showNoMessage uses that null to skip the restore.
     */
    private int[] tipsPadding;

    @Override
    public DataModel createRequestModel(DataCallback callback) {
        // The presenter is registered with the model manager as soon as it is created.
        return createPortfolioPresenter(callback);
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
        tipsView = v.findViewById(R.id.self_news_tips);
        // For a logged-out user, the list is emptied and hidden and pull-to-refresh is turned off,
        // leaving only the login button.
        if (!AccountManager.isLogin()) {
            showLoginButton();
            displayHelper.getAdapter().clear();
            displayHelper.getPtrLayout().setRefreshEnabled(false);
            displayHelper.getRecyclerView().setVisibility(View.GONE);
        }
    }

    private void showLoginButton() {
        // This turns the tips view into a login button. showNoMessage later removes the click
        // listener and background and restores the size and padding.
        tipsView.setTextColor(SkinManager.getInstance().getColor(R.color
                .em_skin_color_12_1));
        tipsView.setText(ResourceUtil.getString(R.string.login_now));

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tipsView.getLayoutParams();
        tipsWidth = params.width;
        tipsHeight = params.height;
        tipsPadding = new int[]{tipsView.getPaddingLeft(), tipsView.getPaddingTop(),
                tipsView.getPaddingRight(), tipsView.getPaddingBottom()};
        // The original values must be saved above before these lines overwrite them.
        params.height = DensityUtil.dp2px(30f);
        params.width = DensityUtil.dp2px(70f);
        tipsView.setLayoutParams(params);
        tipsView.setPadding(0, 0, 0, 0);
        tipsView.setBackgroundResource(SkinManager.getInstance().getId(R
                .drawable.shape_bg_color3_corner_3dp));
        tipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize
                (R.dimen.login_text_size));
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the login screen of the account module.
                ModuleRouter.open(getActivity(), AppModuleConstants.ACCOUNT, "login");
            }
        });
    }

    private void showNoMessage() {
        if (null != tipsView) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setTextColor(SkinManager.getInstance().getColor(R.color
                    .em_skin_color_13));
            tipsView.setOnClickListener(null);
            tipsView.setBackgroundDrawable(null);
            tipsView.setText(ResourceUtil.getString(R.string.no_portfolio_message));
            // Size and padding are restored only when showLoginButton stored them; otherwise the
            // view keeps its layout values.
            if (null != tipsPadding) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tipsView.getLayoutParams();
                params.width = tipsWidth;
                params.height = tipsHeight;
                tipsView.setLayoutParams(params);
                tipsView.setPadding(tipsPadding[0], tipsPadding[1], tipsPadding[2], tipsPadding[3]);
            }
        }
    }

    private void hideTips() {
        if (null != tipsView && tipsView.getVisibility() == View.VISIBLE) {
            tipsView.setVisibility(View.GONE);
        }
    }

    public PortfolioPresenter createPortfolioPresenter(DataCallback callback) {
        PortfolioPresenter mPortfolioPresenter = new PortfolioPresenter(true, callback);
        getModelManager().register(mPortfolioPresenter);
        return mPortfolioPresenter;
    }

    @Override
    public String getEmptyText() {
        // No empty text is supplied here; onNoData shows the empty state through tipsView.
        return null;
    }

    public PortfolioMessageAdapter createAdapter() {
        return new PortfolioMessageAdapter() {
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
                List<PortfolioData> datas = displayHelper.getModel().getDataList();
                // The header is the first ten characters of the item's time. A missing or shorter
                // time throws, is caught and gives a null header, as does a position outside the
                // list.
                if (!datas.isEmpty() && position < datas.size()) {
                    try {
                        date = datas.get(position).getTime().substring(0, 10);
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
        // Reloads only when the model asks for it and the user is logged in; tips are hidden and
        // the list and pull-to-refresh are turned back on before the refresh.
        if (displayHelper.getModel().needRefresh() && AccountManager.isLogin()) {
            hideTips();
            displayHelper.getRecyclerView().setVisibility(View.VISIBLE);
            displayHelper.getPtrLayout().setRefreshEnabled(true);
            displayHelper.refresh();
        }
    }

    @Override
    public void onSuccess(boolean isNetError, boolean isDataListEmpty, boolean isFromCache) {
        super.onSuccess(isNetError, isDataListEmpty, isFromCache);
        // Any successful load hides the tips, which also removes a login button left over from a
        // logged-out start.
        hideTips();
    }

    @Override
    public void onNoData() {
        super.onNoData();
        // With no messages, the no-message text is shown while the list is emptied and hidden and
        // pull-to-refresh is turned off; onCustomResumed turns them back on.
        showNoMessage();
        displayHelper.getAdapter().clear();
        displayHelper.getRecyclerView().setVisibility(View.GONE);
        displayHelper.getPtrLayout().setRefreshEnabled(false);
    }

    @Override
    public void onError(int errorType, String errorMsg, boolean showToast) {
        super.onError(errorType, errorMsg, showToast);
        // An error also hides the tips instead of showing a message text here.
        hideTips();
    }

    @Override
    public void reSkin(SkinTheme skinTheme) {
        super.reSkin(skinTheme);
        // dateDecoration is assigned in bindRecyclerView, so a reskin before that call would fail.
        dateDecoration.updateSkin();
    }

}
