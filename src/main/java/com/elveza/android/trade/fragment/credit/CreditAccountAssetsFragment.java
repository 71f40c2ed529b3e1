/*
 * Shows a margin-credit account's assets, credit limits, debts, interest and costs, and lets the
 * user collapse three sections of the screen. refreshBlocked sends two independent network
 * requests. completed() matches each reply by its header message id and posts it to a Handler on
 * the main looper, so updateAssets and updateProfit fill the TextViews on the UI thread. Only the
 * assets reply ends the loading state. onResume always reloads, while a title-bar pull is
 * throttled to one every five seconds by shouldRefresh. Tapping a section header flips a Boolean
 * kept in that section's view tag and rotates its arrow to match.
 */
package com.elveza.android.trade.fragment.credit;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.urlbuild.AppModuleConstants;
import com.elveza.android.lib.modules.ModuleRouter;
import com.elveza.android.trade.R;
import com.elveza.android.trade.model.HttpHandler;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.util.AccountCipher;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.widget.TradeTitleBar;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.log.LogUtil;
import com.elveza.home.config.HomeConfig2;
import com.elveza.service.trade.bean.credit.CreditAssets;
import com.elveza.service.trade.response.credit.CreditAssetsParser;
import com.elveza.service.trade.response.credit.CreditProfitResponse;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.req.credit.BankListRequestBuilder;
import com.elveza.service.trade.req.credit.CreditProfitRequest;

import java.util.List;

import skin.lib.SkinManager;

public class CreditAccountAssetsFragment extends TradeBaseFragment implements View.OnClickListener {

    private TextView totalAssetsView;// 总资产
    private TextView stockValueView;// 证券市值
    private TextView netAssetsView;// 净资产
    private TextView profitLossView;//持仓盈亏
    private TextView guaranteeRatioView;// 维持担保比例
    private TextView availableCashView;// 可用资金
    private TextView drawableFundsView;// 可取资金
    private TextView availableMarginView;// 可用保证金
    private TextView financingLimitView;// 融资总额度
    private TextView financingAvailableView;// 融资可用额度
    private TextView lendingLimitView;// 融券总额度
    private TextView lendingAvailableView;// 融券可用额度
    private TextView totalDebtView;// 总负债
    private TextView financingRepayView;// 融资还约额
    private TextView lendingRepayView;// 融券还约额
    private TextView repayInterestView;// 还约利息
    private TextView financingInterestView;// 融资利息
    private TextView lendingInterestView;// 融券利息
    private TextView repayCostView;// 还约成本
    private TextView financingCostView;// 融资成本
    private TextView lendingCostView;// 融券成本
    private TradeTitleBar titleBar;
    /**
     * Time in milliseconds of the last title-bar refresh that shouldRefresh let through; starting
     * at 0 lets the first pull pass.
     */
    private long lastRefreshTime = 0L;
    /**
     * The three collapsible section containers; each view's tag holds a Boolean, where true means
     * the section is currently expanded.
     */
    private View assetDetailLayout;
    private View limitLayout;
    private View hyLayout;
    private ImageView assetDetailArrow;
    private ImageView limitArrow;
    private ImageView hyArrow;

    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public CreditAccountAssetsFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layoutView = inflater.inflate(R.layout.fragment_credit_account_assets, container, false);
        titleBar = (TradeTitleBar) layoutView.findViewById(R.id.frame_titlebar_layout);
        // The title is formatted from a string resource with the current user's display name, so a
        // user must already be set in UserInfo, since getUser() is dereferenced.
        titleBar.setTitle(mActivity.getResources().getString(R.string.credit_account_asset_prefix,
                UserInfo.getInstance().getUser().getDisplayName()));
        titleBar.setOnRefreshListener(new TradeTitleBar.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (shouldRefresh()) {
                    refresh();
                } else {
                    // A throttled pull still has to stop the title bar's spinner, otherwise the
                    // indicator would keep running with no request behind it.
                    stopTitleRefresh();
                }
            }
        });
        titleBar.setOnLeftClickedListener(new TradeTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftClicked() {
                getActivity().onBackPressed();
            }
        });
        totalAssetsView = (TextView) layoutView.findViewById(R.id.zzc);
        stockValueView = (TextView) layoutView.findViewById(R.id.zsz);
        netAssetsView = (TextView) layoutView.findViewById(R.id.jzc);
        profitLossView = (TextView) layoutView.findViewById(R.id.ccyk);
        guaranteeRatioView = (TextView) layoutView.findViewById(R.id.wcdbbl);
        availableCashView = (TextView) layoutView.findViewById(R.id.kyzj);
        drawableFundsView = (TextView) layoutView.findViewById(R.id.kzczj);
        availableMarginView = (TextView) layoutView.findViewById(R.id.kybzj);
        financingLimitView = (TextView) layoutView.findViewById(R.id.top_rz_limit);
        financingAvailableView = (TextView) layoutView.findViewById(R.id.remain_rz_usable_limit);
        lendingLimitView = (TextView) layoutView.findViewById(R.id.top_rq_limit);
        lendingAvailableView = (TextView) layoutView.findViewById(R.id.remain_rq_usable_limit);
        totalDebtView = (TextView) layoutView.findViewById(R.id.total_debt);
        financingRepayView = (TextView) layoutView.findViewById(R.id.rz_hy_money);
        lendingRepayView = (TextView) layoutView.findViewById(R.id.rq_hy_money);
        repayInterestView = (TextView) layoutView.findViewById(R.id.hy_interest);
        financingInterestView = (TextView) layoutView.findViewById(R.id.rz_hy_interest);
        lendingInterestView = (TextView) layoutView.findViewById(R.id.rq_hy_interest);
        repayCostView = (TextView) layoutView.findViewById(R.id.hy_cost);
        financingCostView = (TextView) layoutView.findViewById(R.id.rz_hy_cost);
        lendingCostView = (TextView) layoutView.findViewById(R.id.rq_hy_cost);

        layoutView.findViewById(R.id.asset_detail_layout_top).setOnClickListener(this);
        layoutView.findViewById(R.id.limit_layout_top).setOnClickListener(this);
        layoutView.findViewById(R.id.hy_layout_top).setOnClickListener(this);
        assetDetailLayout = layoutView.findViewById(R.id.asset_detail_layout);
        limitLayout = layoutView.findViewById(R.id.limit_layout);
        hyLayout = layoutView.findViewById(R.id.hy_layout);
        // Starting every tag at true makes the first tap on a header collapse its section and
        // rotate the arrow 0 to 180 degrees.
        assetDetailLayout.setTag(true);
        limitLayout.setTag(true);
        hyLayout.setTag(true);
        assetDetailArrow = (ImageView) layoutView.findViewById(R.id.asset_detail_top_arrow);
        limitArrow = (ImageView) layoutView.findViewById(R.id.limit_top_arrow);
        hyArrow = (ImageView) layoutView.findViewById(R.id.hy_layout_top_arrow);

        // 提升限额
        layoutView.findViewById(R.id.improve_limit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Opens the web page module on the URL that HomeConfig2 resolves for this path,
                // passing login and trade flags in the bundle.
                bundle.putString("url", HomeConfig2.getInstance().getUrl("/MarginAssets/LimitAlteration_App"));
                bundle.putString("islogin", "1");
                bundle.putString("tradeflag", "");
                ModuleRouter.navigate(mActivity, AppModuleConstants.WEB_PAGE, bundle);
            }
        });
        return layoutView;
    }

    /**
     * Returns false when less than 5000 ms have passed since the last accepted refresh, and stores
     * the current time only when it returns true. Example: a refresh accepted at 10,000 makes a
     * pull at 13,000 return false and leaves the timestamp at 10,000, while a pull at 15,000
     * returns true and stores 15,000.
     */
    private boolean shouldRefresh() {
        long currTime = System.currentTimeMillis();
        if (currTime - lastRefreshTime < 5 * 1000) {
            return false;
        }
        lastRefreshTime = currTime;
        return true;
    }

    /**
     * titleBar is only assigned in onCreateView, so the null check covers calls that arrive before
     * then.
     */
    public void stopTitleRefresh() {
        if (titleBar != null) {
            titleBar.stopRefreshing();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads both requests; this path skips shouldRefresh and does not update
        // lastRefreshTime.
        refresh();
    }

    @Override
    protected void refreshBlocked() {
        // Both replies come back through completed() and may arrive in either order; each one
        // updates only its own views.
        requestAssets();
        requestProfit();
    }

    @Override
    protected void completed(TradeResponse response) {
        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse tnr = (TradeNetworkResponse) response;
            LogUtil.debug(TAG, tnr.getHeader().getmPkgSize() + ">>>>>>>"
                    + tnr.getHeader().getmMsgId());
            // Message id 1204 is parsed as assets (what 1) and 1224 as profit (what 2); replies
            // with any other id are dropped.
            if (tnr.getHeader().getmMsgId() == 1204) {
                CreditAssetsParser res = new CreditAssetsParser(tnr);
                postMessage(1, res);
            } else if (tnr.getHeader().getmMsgId() == 1224) {
                CreditProfitResponse res = new CreditProfitResponse(tnr);
                postMessage(2, res);
            }
        }
    }

    /**
     * Bound to the main looper, so the TextView updates below run on the UI thread whatever thread
     * completed() was called on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    updateAssets((CreditAssetsParser) msg.obj);
                    // Only the assets reply hides the progress dialog and stops the title spinner,
                    // so profit values can still appear after loading has visibly ended.
                    finishLoading();
                    break;
                case 2:
                    updateProfit((CreditProfitResponse) msg.obj);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void postMessage(int what, Object obj) {
        // obtainMessage takes a pooled Message that is already targeted at this handler.
        Message msg = handler.obtainMessage();
        msg.what = what;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    @Override
    protected void exception(Exception e, HttpHandler handler) {
        // Only prints the stack trace; no view or loading state is changed here.
        e.printStackTrace();
    }

    private void finishLoading() {
        hideProgressDialog();
        stopTitleRefresh();
    }

    private void requestAssets() {
        // The request is built with the RMB currency name from TradeRule.BZ.
        TradeRequest request = new BankListRequestBuilder(TradeRule.BZ.RMB.name()).build();

        TradeNetworkRequest tradeRequest = new TradeNetworkRequest(request, 0, null, false);
        sendRequest(tradeRequest);
    }

    private void requestProfit() {
        TradeRequest request = new CreditProfitRequest("", "", "")
                .build();

        TradeNetworkRequest tradeRequest = new TradeNetworkRequest(request, 0, null, false);
        sendRequest(tradeRequest);
    }

    private void updateAssets(CreditAssetsParser response) {
        // Only the first record is used; a null or empty list, or a null first record, leaves
        // every view showing its previous text.
        List<CreditAssets> assets = response.getDataList();
        if (assets != null && assets.size() > 0) {
            CreditAssets asset = assets.get(0);
            if (asset != null) {
                totalAssetsView.setText(BigDecimalUtils.format(asset.zzc, 2));
                // The net value is zzc minus zfz, computed only when both are numeric, otherwise
                // netAssetsView keeps its old text. Example: zzc "1000.50" and zfz "200.25" give
                // "800.25".
                if (AccountCipher.isNumeric(asset.zzc) && AccountCipher.isNumeric(asset.zfz)) {
                    netAssetsView.setText(BigDecimalUtils.format(BigDecimalUtils.subtract(asset.zzc, asset.zfz), 2));
                }
                // The ratio is shown through formatPercent, and only when wcdbbl is numeric.
                if (AccountCipher.isNumeric(asset.wcdbbl)){
                    guaranteeRatioView.setText(BigDecimalUtils.formatPercent(asset.wcdbbl));
                }
                // These single fields go straight to BigDecimalUtils.format with two decimals,
                // without the isNumeric check used for the derived values.
                availableCashView.setText(BigDecimalUtils.format(asset.zjkys, 2));
                drawableFundsView.setText(BigDecimalUtils.format(asset.kqzj, 2));
                availableMarginView.setText(BigDecimalUtils.format(asset.bzjkys, 2));
                financingLimitView.setText(BigDecimalUtils.format(asset.rzsxed, 2));
                financingAvailableView.setText(BigDecimalUtils.format(asset.rzkyed, 2));
                lendingLimitView.setText(BigDecimalUtils.format(asset.rqsxed, 2));
                lendingAvailableView.setText(BigDecimalUtils.format(asset.rqkyed, 2));
                totalDebtView.setText(BigDecimalUtils.format(asset.zfz, 2));
                financingRepayView.setText(BigDecimalUtils.format(asset.rzfzhj, 2));
                lendingRepayView.setText(BigDecimalUtils.format(asset.rqfzhj, 2));
                if (AccountCipher.isNumeric(asset.rzxf) && AccountCipher.isNumeric(asset.rqxf)) {
                    // Shows the sum of rzxf and rqxf, for example 12.30 + 4.05 shown as "16.35";
                    // it is skipped unless both are numeric.
                    repayInterestView.setText(BigDecimalUtils.format(BigDecimalUtils.add(asset.rzxf, asset.rqxf), 2));
                }
                financingInterestView.setText(BigDecimalUtils.format(asset.rzxf, 2));
                lendingInterestView.setText(BigDecimalUtils.format(asset.rqxf, 2));
                if (AccountCipher.isNumeric(asset.rzbj) && AccountCipher.isNumeric(asset.yfrqsz)) {
                    // Shows the sum of rzbj and yfrqsz, computed the same way and under the same
                    // both-numeric condition.
                    repayCostView.setText(BigDecimalUtils.format(BigDecimalUtils.add(asset.rzbj, asset.yfrqsz), 2));
                }
                financingCostView.setText(BigDecimalUtils.format(asset.rzbj, 2));
                lendingCostView.setText(BigDecimalUtils.format(asset.yfrqsz, 2));
            }
        }
    }

    private void updateProfit(CreditProfitResponse response) {
        // The profit reply also carries CreditAssets records, and again only the first one is
        // read.
        List<CreditAssets> assets = response.getDataList();
        if (assets != null && assets.size() > 0) {
            CreditAssets asset = assets.get(0);
            if (asset != null) {
                String profit = asset.fdyk;
                stockValueView.setText(BigDecimalUtils.format(asset.sz, 2));
                profitLossView.setText(BigDecimalUtils.format(profit, 2));
                // The text colour follows the sign of fdyk: "5" gives em_skin_color_20, "0.00"
                // gives em_skin_color_13 and "-3.2" gives em_skin_color_19_1. A non-numeric value
                // keeps the previous colour.
                if (AccountCipher.isNumeric(profit)) {
                    if (Double.valueOf(profit) > 0.0) {
                        profitLossView.setTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_20));
                    } else if (Double.valueOf(profit) == 0.0) {
                        profitLossView.setTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_13));
                    } else {
                        profitLossView.setTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_19_1));
                    }
                }
            }
        }
    }

    /**
     * Posted to the main thread so the pivot is read from the arrow's size when the Runnable runs.
     * reverse=true turns 180 to 360 degrees and false turns 0 to 180, over 400 ms. setFillAfter
     * keeps the final angle, and clearAnimation cancels any animation still running first.
     */
    private static void rotateArrow(final View arrow, final boolean reverse) {
        if (arrow != null) {
            DeviceInfo.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    float pivotX = arrow.getWidth() / 2f;
                    float pivotY = arrow.getHeight() / 2f;
                    RotateAnimation anim;
                    if (reverse) {
                        anim = new RotateAnimation(180f, 360f, pivotX, pivotY);
                    } else {
                        anim = new RotateAnimation(0f, 180f, pivotX, pivotY);
                    }
                    anim.setDuration(400L);
                    anim.setFillAfter(true);
                    arrow.clearAnimation();
                    arrow.startAnimation(anim);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        boolean isArrowUp;
        boolean isTagVisible;
        int id = view.getId();
        // Each branch reads the section's tag (false if it is not a Boolean), hides the section if
        // expanded or shows it if not, and stores the flipped value. It then passes the new
        // expanded state as reverse. Example: tag true gives GONE, tag false and a 0 to 180 degree
        // turn; the next tap gives VISIBLE, tag true and a 180 to 360 degree turn.
        if (id == R.id.asset_detail_layout_top) {
            isTagVisible = false;
            if (assetDetailLayout.getTag() instanceof Boolean) {
                isTagVisible = ((Boolean) assetDetailLayout.getTag()).booleanValue();
            }
            assetDetailLayout.setVisibility(isTagVisible ? View.GONE : View.VISIBLE);
            assetDetailLayout.setTag(!isTagVisible);

            isArrowUp = !isTagVisible;
            rotateArrow(assetDetailArrow, isArrowUp);
        } else if (id == R.id.limit_layout_top) {
            isTagVisible = false;
            if (limitLayout.getTag() instanceof Boolean) {
                isTagVisible = ((Boolean) limitLayout.getTag()).booleanValue();
            }
            limitLayout.setVisibility(isTagVisible ? View.GONE : View.VISIBLE);
            limitLayout.setTag(!isTagVisible);

            isArrowUp = !isTagVisible;
            rotateArrow(limitArrow, isArrowUp);
        } else if (id == R.id.hy_layout_top) {
            isTagVisible = false;
            if (hyLayout.getTag() instanceof Boolean) {
                isTagVisible = ((Boolean) hyLayout.getTag()).booleanValue();
            }
            hyLayout.setVisibility(isTagVisible ? View.GONE : View.VISIBLE);
            hyLayout.setTag(!isTagVisible);

            isArrowUp = !isTagVisible;
            rotateArrow(hyArrow, isArrowUp);
        }
    }

}
