/*
 * Lists a user's portfolios as cards in a RecyclerView driven by a ListPresenter. The presenter
 * calls back into this fragment to build the model, the adapter and the RecyclerView setup, and
 * then reports load outcomes. onActivityCreated reads the "uid" argument and initialises the
 * presenter only when it is non-empty. onResume and onRefresh both trigger presenter.refresh. Each
 * load outcome is passed to an optional RefreshParent. HomePfAdapter binds each PfInfo row: name,
 * a type tag, up to three labels, the creation date and the profit rate, plus a click that opens
 * the portfolio.
 */
package com.elveza.android.porfolio.app.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.adapter.ItemViewHolder;
import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.adapter.SimpleListAdapter;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.presenter.EmptyStateView;
import com.elveza.android.display.presenter.ListPresenter;
import com.elveza.android.display.ui.SimpleScaleTextView;
import com.elveza.android.porfolio.R;
import com.elveza.android.porfolio.app.base.PfModelFragment;
import com.elveza.android.porfolio.model.UserHomePfListModel;
import com.elveza.android.porfolio.util.PfColorUtil;
import com.elveza.android.porfolio.util.PfFormatUtil;
import com.elveza.android.porfolio.util.PfNavigator;
import com.elveza.android.porfolio.util.SelfPfNavigator;
import com.elveza.android.ui.DividerDecoration;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.common.refresh.RefreshListener;
import com.elveza.common.refresh.RefreshParent;
import com.elveza.service.portfolio.bean.PfInfo;
import skin.lib.SkinManager;

public class UserHomePfListFragment extends PfModelFragment implements EmptyStateView, RefreshListener {
    /**
     * Created with this fragment as its view; it calls back onCreateModel, onCreateAdapter,
     * onSetupRecyclerView and the load methods.
     */
    private final ListPresenter<UserHomePfListModel, HomePfAdapter> presenter = new ListPresenter<>(this);
    /**
     * Set in onActivityCreated and read by createModel; the model receives whatever value it holds
     * at that moment.
     */
    private String userId;
    /**
     * Supplied through onSetRefreshParent. It may be null, in which case completion is simply not
     * reported.
     */
    private RefreshParent refreshParent;

    @Override
    public DataModel onCreateModel(DataCallback listener) {
        return createModel(listener);
    }

    @Override
    public ListAdapter2 onCreateAdapter() {
        return newAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.pf_fragment_user_home_pf_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        // The presenter is set up only for a present, non-empty uid; otherwise the list stays
        // uninitialised.
        if (arguments != null && arguments.containsKey("uid")) {
            userId = arguments.getString("uid");
            if (!StringUtils.isEmpty(userId)) {
                presenter.initWithView(getView());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so the list reflects changes made elsewhere.
        presenter.refresh();
    }

    @Override
    public void onSetupRecyclerView(RecyclerView rv) {
        rv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Draws a transparent 10dp gap between cards, with none above the first or below the last.
        DividerDecoration dividerDecoration = new DividerDecoration(1);
        dividerDecoration.setColorRes(R.color.transparent);
        dividerDecoration.setDividerSize(DensityUtil.dp2px(10f));
        dividerDecoration.setDrawFirst(false);
        dividerDecoration.setDrawLast(false);
        rv.addItemDecoration(dividerDecoration);
        
        // Nested scrolling is disabled so the list does not run its own nested scroll inside an
        // outer scrolling container.
        rv.setHasFixedSize(true);
        rv.setNestedScrollingEnabled(false);
    }

    public UserHomePfListModel createModel(DataCallback listener) {
        UserHomePfListModel model = new UserHomePfListModel(listener);
        model.setUid(userId);
        // The model is registered with the base fragment's model manager before being handed to
        // the presenter.
        getModelManager().add(model);
        return model;
    }

    public HomePfAdapter newAdapter() {
        return new HomePfAdapter();
    }

    @Override
    public String getLoadMoreKey() {
        return null;
    }

    @Override
    public void onLoadSuccess(boolean showLoading, boolean force, boolean more) {
        // Success is reported even when the page is empty; onLoadEmpty also reports true.
        notifyRefreshCompleted(true);
    }

    @Override
    public void onLoadEmpty() {
        notifyRefreshCompleted(true);
        // The empty view appears only when nothing is displayed, so existing cards stay after an
        // empty or failed reload.
        if (presenter.getAdapter().isEmpty()) {
            presenter.getLoadingView().showEmpty(R.drawable.dsy_empty, "暂无组合");
        }
    }

    @Override
    public void onLoadError(int errorCode, String s, boolean show) {
        // The parent learns of the failure. The network message replaces the list only when no
        // cards are shown.
        notifyRefreshCompleted(false);
        if (presenter.getAdapter().isEmpty()) {
            presenter.getLoadingView().showEmpty(R.drawable.dsy_empty, "网络可能出问题了");
        }
    }

    private void notifyRefreshCompleted(boolean isSuccess) {
        if (refreshParent != null) {
            refreshParent.onRefreshCompleted(this, isSuccess);
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onRefresh() {
        presenter.refresh();
    }

    @Override
    public void onSetRefreshParent(RefreshParent refreshParent) {
        this.refreshParent = refreshParent;
    }

    static class HomePfAdapter extends SimpleListAdapter {
        /**
         * The tag drawables and colours are resolved once through SkinManager when the adapter is
         * created, not on each bind.
         */
        private final Drawable drawableSimulate = SkinManager.getResources().getDrawable(R.drawable.pf_bg_transparent_border_1px_color49_corner_3dp);
        private final Drawable drawableReal = SkinManager.getResources().getDrawable(R.drawable.pf_bg_transparent_border_1px_color21_corner_3dp);
        private final Drawable drawableMatchWin = SkinManager.getResources().getDrawable(R.drawable.shape_bg_transparent_border_1px_color24_corner_3dp);
        private final Drawable drawableMatchLose = SkinManager.getResources().getDrawable(R.drawable.pf_bg_transparent_border_1px_color20_corner_3dp);

        private final int colorSimulate = SkinManager.getResources().getColor(R.color.em_skin_color_49);
        private final int colorReal = SkinManager.getResources().getColor(R.color.em_skin_color_21);
        private final int colorMatchWin = SkinManager.getResources().getColor(R.color.em_skin_color_24);
        private final int colorMatchLose = SkinManager.getResources().getColor(R.color.em_skin_color_20);

        @Override
        public void onFillItemView(ItemViewHolder holder, Object bindData, int itemPosition) {
            // The presenter's items are expected to be PfInfo; any other type fails this cast.
            bind(holder, (PfInfo) bindData, itemPosition);
        }

        @Override
        public int onGetItemLayoutId() {
            return R.layout.pf_item_user_home_pf_list;
        }

        /**
         * Each visibility change is undone in the opposite branch because item views are recycled.
         * For example, a row that hid its date must show it again for the next item.
         */
        public void bind(ItemViewHolder holder, final PfInfo info, int position) {
            // name
            SimpleScaleTextView tvPfName = (SimpleScaleTextView) holder.getView(R.id.tv_pf_name);
            tvPfName.setText(info.getZhuheNameOrg());
            // tags: 0 模拟, 1 实盘, 2 比赛
            final int type = resolveType(info);
            TextView tvPfType = (TextView) holder.getView(R.id.tv_pf_type);
            switch (type) {
                case 0:
                    showTag(tvPfType, "模拟", colorSimulate, drawableSimulate);
                    break;
                case 1:
                    showTag(tvPfType, "实盘", colorReal, drawableReal);
                    break;
                case 2:
                    // A match flag of 1 or 2 picks the tag colours and uses the match type as the
                    // text. Any other flag hides the tag.
                    if (info.getMatchFlag() == 1) {
                        showTag(tvPfType, info.getMatchType(), colorMatchWin, drawableMatchWin);
                    } else if (info.getMatchFlag() == 2) {
                        showTag(tvPfType, info.getMatchType(), colorMatchLose, drawableMatchLose);
                    } else {
                        setVisible(tvPfType, false);
                    }
                    break;
                default:
                    break;
            }

            // labels
            setTextOrHide((TextView) holder.getView(R.id.tv_pf_label1), info.getLabel1());
            // Each label is hidden when empty; otherwise it is shown with its text.
            setTextOrHide((TextView) holder.getView(R.id.tv_pf_label2), info.getLabel2());
            setTextOrHide((TextView) holder.getView(R.id.tv_pf_label3), info.getLabel3());

            // create date
            TextView tvCreateDate = (TextView) holder.getView(R.id.tv_pf_create_date);
            String createDate = info.getCreateDate();
            // Only an 8-character date is formatted; for example "12345678" becomes
            // "1234/56/78创建". Any other length hides the view.
            if (createDate.length() == 8) {
                setVisible(tvCreateDate, true);
                tvCreateDate.setText(new StringBuilder(createDate.substring(0, 4))
                        .append("/").append(createDate.substring(4, 6))
                        .append("/").append(createDate.substring(6, 8))
                        .append("创建"));
            } else {
                setVisible(tvCreateDate, false);
            }

            // profit rate
            TextView tvProfitRate = (TextView) holder.getView(R.id.tv_profit_rate);
            String ykRate = info.getYkRate();
            // An empty rate hides the view. Otherwise PfColorUtil picks the colour and
            // PfFormatUtil formats the text.
            if (StringUtils.isEmpty(ykRate)) {
                setVisible(tvProfitRate, false);
            } else {
                setVisible(tvProfitRate, true);
                int color = PfColorUtil.getRateColor(ykRate);
                String colorText = PfFormatUtil.formatRate(ykRate, false);
                tvProfitRate.setText(colorText);
                tvProfitRate.setTextColor(color);
            }

            // profit rate tag
            TextView tvProfitTag = (TextView) holder.getView(R.id.tv_profit_tag);
            // Match rows with flag 1 read "预赛总收益" and all other match rows read "决赛总收益". This
            // includes flags whose type tag was hidden above.
            if (type == 2) {
                tvProfitTag.setText(1 == info.getMatchFlag() ? "预赛总收益" : "决赛总收益");
            } else {
                tvProfitTag.setText("总收益");
            }

            // A new listener is set on every bind and captures this row's info and type, so
            // recycled views open the right portfolio.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A 组合 or another user's item opens through PfNavigator with the resolved
                    // type. The user's own non-组合 item opens through SelfPfNavigator with its
                    // name.
                    if (info.isZuHe() || !info.isOwn()) {
                        PfNavigator.open(v.getContext(), type, info.getZjzh());
                    } else {
                        SelfPfNavigator.open(v.getContext(), info.getZjzh(), info.getZhuheName());
                    }
                }
            });
        }

        private static int resolveType(PfInfo info) {
            // Match takes priority, but only with a non-empty match type. Otherwise the real flag
            // chooses 1, and anything else is 0.
            if (info.isMatch() && !TextUtils.isEmpty(info.getMatchType())) {
                return 2;
            }
            return info.isReal() ? 1 : 0;
        }

        private static void showTag(TextView view, String text, int textColor, Drawable drawable) {
            // The tag is made visible first, because a recycled view may have been hidden by an
            // earlier match row.
            setVisible(view, true);
            view.setText(text);
            view.setTextColor(textColor);
            view.setBackgroundDrawable(drawable);
        }

        private static void setTextOrHide(TextView view, String text) {
            if (StringUtils.isEmpty(text)) {
                setVisible(view, false);
            } else {
                setVisible(view, true);
                view.setText(text);
            }
        }

        /**
         * Hiding uses GONE so the view takes no space. Visibility is only written when it would
         * change.
         */
        private static void setVisible(View view, boolean visible) {
            if (visible) {
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
            } else {
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }
}
