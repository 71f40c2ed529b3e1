/*
 * Shows an account asset summary above a child holdings list, and checks whether at least one of
 * two trading authorizations is enabled. The child fragment `GGTTradeTabMyHoldingFragment` loads
 * holdings and hands the assets from the same reply to `assetsListener`. That listener posts them
 * through `handler` to `updateAssets`, which caches the values and redraws them with `showAssets`.
 * Each `refreshBlocked` reloads the child and runs `checkAuthorization`, which reads cached flags
 * unless the user has just left through the quick trade link. In that case it asks the server
 * again, and `completed` re-evaluates the reply before showing the unauthorized dialog. Up to
 * three shortcut rows are filled from the first group of configured trade entries.
 */
package com.elveza.android.trade.fragment.ggt;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.quicktrade.TradeRoute;
import com.elveza.android.entry.config.route.action.TradeRouteBuilder;
import com.elveza.android.trade.R;
import com.elveza.android.trade.model.TradeRequest;
import com.elveza.android.trade.fragment.TradeBaseFragment;
import com.elveza.android.trade.model.TradeResponse;
import com.elveza.android.trade.network.TradeNetworkRequest;
import com.elveza.android.trade.network.TradeNetworkResponse;
import com.elveza.android.trade.util.BigDecimalUtils;
import com.elveza.android.trade.widget.TradeScrollViewV2;
import com.elveza.android.util.BitmapUtils;
import com.elveza.android.util.CustomURL;
import com.elveza.android.util.DialogUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.home.config.HomeConfig2;
import com.elveza.home.config.TradeConfigManager;
import com.elveza.my.TradeEntryCommonItem;
import com.elveza.my.TradeEntryListItem;
import com.elveza.service.trade.bean.ggt.GGTAssets;
import com.elveza.service.trade.common.TradeRule;
import com.elveza.service.trade.common.UserInfo;
import com.elveza.service.trade.holder.HolderListResult;
import com.elveza.service.trade.req.fund.GgtPrivilegeRequestBuilder;

import java.util.List;

import skin.lib.SkinManager;

public class GGTTradeHoldingFragment extends TradeBaseFragment {

    private View rootView;

    private TradeScrollViewV2 scrollContainer;

    /**
     * Cached asset strings, all starting empty; they survive a null update, and each one that is
     * empty is drawn as "-".
     */
    private String holdingProfit = "";// 持仓盈亏
    private String hkMarketValue = "";// 沪深港通证券市值
    private String totalAssets = "";// 总资产
    private String marketValue = "";// 证券市值
    private String availableFund = "";// 可用金额
    private String hkAvailableFund = "";// 港股通可用金额
    private String freeFund = "";// 可取金额

    private TextView allAsset;// 总资产
    private TextView totalSz;// 证券市值
    private TextView holdingProfitView;// 持仓盈亏
    private TextView ggtTotalSz;// 沪深通证券市值
    private TextView availableAsset;// 可用资产
    private TextView freeAsset;// 可取资金

    private GGTTradeTabMyHoldingFragment holdingFragment;

    private RelativeLayout fdykLayout;
    private RelativeLayout zhfxLayout;//账户分析
    private RelativeLayout cfdLayout;//财富袋

    private TextView yzzzText;
    private TextView zhfxText;
    private TextView cfdText;

    private ImageView iconFdyk;
    private ImageView iconZhfx;
    private ImageView iconCfd;

    /**
     * Message code shared by `assetsListener`, which sends it, and `handler`, which dispatches on
     * it.
     */
    private final int assetsWhat = 1;

    /**
     * Bound to the main looper, so `updateAssets` touches the views on the UI thread whichever
     * thread the listener is called on.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case assetsWhat:
                    updateAssets((GGTAssets) msg.obj);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Registered on the child in `initViewLastChance`; it only wraps the assets in a message and
     * defers all view work to `handler`.
     */
    private GGTTradeTabMyHoldingFragment.AssetsListener assetsListener = new GGTTradeTabMyHoldingFragment.AssetsListener() {
        @Override
        public void onAssetsLoaded(GGTAssets obj) {
            Message msg = Message.obtain();
            msg.obj = obj;
            msg.what = assetsWhat;
            handler.sendMessage(msg);
        }
    };

    /**
     * Set when the quick trade link is opened, so the next `checkAuthorization` asks the server
     * instead of trusting cached flags; it is cleared only after a successful privilege reply.
     */
    private boolean returnedFromTrade;
    private boolean hgtAuthenticated = false; // 是否已开通沪港通
    private boolean sgtAuthenticated = false; // 是否已开通深港通

    /**
     * At most one tips dialog is kept; `showTips` dismisses the previous one before creating
     * another.
     */
    private AlertDialog tipsDialog;
    private AlertDialog unauthorizedDialog;

    public GGTTradeHoldingFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout root's own layout params are not applied from a
        // container.
        rootView = inflater.inflate(R.layout.fragment_ggt_trade_holding_frame, null,
                false);
        initViews();
        // Must run after `initViews`, because `R.id.content`, which receives the child fragment,
        // is also the scroll container's inner view.
        initViewLastChance();
        return rootView;
    }

    @Override
    protected void initViewLastChance() {
        // Reuses this fragment's own argument bundle, or a new one if there is none, and marks it
        // so the child draws its header with the divider background.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putBoolean("hasTitleDividerLine", true);
        holdingFragment = (GGTTradeTabMyHoldingFragment) showOrCreateFragment(getChildFragmentManager(), R.id.content,
                GGTTradeTabMyHoldingFragment.class, "GGTTradeTabMyHoldingFragment", -1, -1, true, args);
        // The listener is attached after the child is obtained, so assets that arrive later reach
        // `updateAssets`.
        holdingFragment.setAssetsListener(assetsListener);
    }

    @Override
    protected void refreshBlocked() {
        // 持仓刷新
        if (holdingFragment != null) {
            // Runs on every blocked refresh, so a user with neither authorization may see the
            // unauthorized dialog again after each refresh.
            holdingFragment.refresh();
        }
        // 权限检查
        checkAuthorization();
    }

    private void initViews() {
        scrollContainer = (TradeScrollViewV2) rootView.findViewById(R.id.scroll_container);
        // Gives the custom scroll view the child list container as its inner view.
        scrollContainer.setInnerView(rootView.findViewById(R.id.content));
        allAsset = (TextView) rootView.findViewById(R.id.all_asset);
        totalSz = (TextView) rootView.findViewById(R.id.value_total_sz);
        holdingProfitView = (TextView) rootView.findViewById(R.id.value_holding_profit);
        ggtTotalSz = (TextView) rootView.findViewById(R.id.ggt_total_sz);
        availableAsset = (TextView) rootView.findViewById(R.id.available_asset);
        freeAsset = (TextView) rootView.findViewById(R.id.free_asset);
        fdykLayout = (RelativeLayout) rootView.findViewById(R.id.fdyk_parent_ll);
        zhfxLayout = (RelativeLayout) rootView.findViewById(R.id.zhfx_parent_ll);
        cfdLayout = (RelativeLayout) rootView.findViewById(R.id.cfd_parent_ll);
        yzzzText = (TextView) rootView.findViewById(R.id.yzzztext);
        zhfxText = (TextView) rootView.findViewById(R.id.zhfxtext);
        cfdText = (TextView) rootView.findViewById(R.id.cfdtext);
        iconFdyk = (ImageView) rootView.findViewById(R.id.icon1);
        iconZhfx = (ImageView) rootView.findViewById(R.id.icon2);
        iconCfd = (ImageView) rootView.findViewById(R.id.icon3);

        // 添加沪深通证券市值帮助信息
        LinearLayout ggtTotalSzLayout = (LinearLayout) rootView.findViewById(R.id.ggt_total_sz_layout);

        // Tapping the market value row shows its help text, left aligned.
        ggtTotalSzLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTips(getString(R.string.ggt_zsz_tips), Gravity.LEFT);
            }
        });
        // Only the first group of configured entries is used, and only its first three items;
        // extra items are ignored. When the list is missing or empty the method ends here, so
        // shortcut rows keep their layout defaults and get no click handler.
        List<List<TradeEntryListItem>> existItems = TradeConfigManager.getInstance().getmTradeChicangList();
        if (existItems == null || existItems.isEmpty()) {
            return;
        }
        final List<TradeEntryListItem> items = existItems.get(0);
        if (items == null || items.isEmpty()) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (i == 0) {
                if (null != fdykLayout) {
                    // An entry is visible only when its hide value is exactly "0"; any other
                    // value, including null, makes it `INVISIBLE`, so it still takes its space.
                    fdykLayout.setVisibility("0".equals(items.get(0).getmHide()) ? View.VISIBLE : View.INVISIBLE);
                    yzzzText.setText(items.get(0).getmText());
                    // The icon URL is the config prefix plus the entry's path, requested at 20×20,
                    // with the same local drawable passed for both fallback arguments.
                    BitmapUtils.loadImage(HomeConfig2.ICON_URL_PREFIX + items.get(0).getmIconUrl(), iconFdyk, 20, 20, R.drawable.icon_bank_transfer, R.drawable.icon_bank_transfer);
                    fdykLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The route is built when the user taps, from the captured entry; a
                            // null route makes the tap do nothing.
                            TradeRoute route = new TradeRouteBuilder((TradeEntryCommonItem) items.get(0)).prepare().build();
                            if (route != null) {
                                route.dispatch(mActivity);
                            }
                        }
                    });
                }
            } else if (i == 1) {
                if (null != zhfxLayout) {
                    zhfxLayout.setVisibility("0".equals(items.get(1).getmHide()) ? View.VISIBLE : View.INVISIBLE);
                    zhfxText.setText(items.get(1).getmText());
                    BitmapUtils.loadImage(HomeConfig2.ICON_URL_PREFIX + items.get(1).getmIconUrl(), iconZhfx, 20, 20, R.drawable.icon_trade_zhanhufenxi, R.drawable.icon_trade_zhanhufenxi);
                    zhfxLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same routing as the first shortcut, using the second configured
                            // entry.
                            TradeRoute route = new TradeRouteBuilder((TradeEntryCommonItem) items.get(1)).prepare().build();
                            if (route != null) {
                                route.dispatch(mActivity);
                            }
                        }
                    });
                }
            } else if (i == 2) {
                if (null != cfdLayout) {
                    cfdLayout.setVisibility("0".equals(items.get(2).getmHide()) ? View.VISIBLE : View.INVISIBLE);
                    cfdText.setText(items.get(2).getmText());
                    BitmapUtils.loadImage(HomeConfig2.ICON_URL_PREFIX + items.get(2).getmIconUrl(), iconCfd, 20, 20, R.drawable.icon_trade_caifudai, R.drawable.icon_trade_caifudai);
                    cfdLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same routing, using the third configured entry.
                            TradeRoute route = new TradeRouteBuilder((TradeEntryCommonItem) items.get(2)).prepare().build();
                            if (route != null) {
                                route.dispatch(mActivity);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * A null assets object keeps every previous value but still re-renders. Holding profit is the
     * sum of the two profit fields at scale 2, e.g. "100.50" + "-20.25" gives "80.25". If the
     * addition throws, the profit is cleared and shown as "-".
     */
    private void updateAssets(GGTAssets assets) {
        if (assets != null) {
            this.totalAssets = assets.getZzc();
            this.marketValue = assets.getZxsz();
            this.availableFund = assets.getKyzj();
            this.freeFund = assets.getKqzj();
            this.hkMarketValue = assets.getHkzxsz();
            this.hkAvailableFund = assets.getHkkyzj();
            try {
                this.holdingProfit = BigDecimalUtils.addScaled(assets.getHgtljyk(), assets.getSgtljyk(), 2);
            } catch (Exception e) {
                this.holdingProfit = "";
            }
        }
        showAssets();
    }

    /**
     * Each field is drawn as "-" when its cached string is empty; otherwise the stored text is
     * used, except for the derived values below.
     */
    private void showAssets() {
        Logger.info(TAG, "showAssets");
        // 总资产
        if (TextUtils.isEmpty(totalAssets)) {
            allAsset.setText("-");
        } else {
            allAsset.setText(totalAssets);
        }

        // 证券市值
        if (TextUtils.isEmpty(marketValue)) {
            totalSz.setText("-");
        } else {
            totalSz.setText(marketValue);
        }

        // 可用资金
        if (TextUtils.isEmpty(availableFund)) {
            availableAsset.setText("-");
        } else {
            String available = "-";
            try {
                // Shown available funds are the sum of both available amounts at scale 2, e.g.
                // "1000" + "250.5" gives "1250.50". Any exception leaves "-", while an empty
                // `availableFund` is caught earlier.
                available = BigDecimalUtils.addScaled(availableFund, hkAvailableFund, 2);
            } catch (Exception e) {
            }
            availableAsset.setText(available);
        }

        // 可取资金
        if (TextUtils.isEmpty(freeFund)) {
            freeAsset.setText("-");
        } else {
            freeAsset.setText(freeFund);
        }

        // 沪深通证券市值
        if (TextUtils.isEmpty(hkMarketValue)) {
            ggtTotalSz.setText("-");
        } else {
            // The cross-market value is shown through `BigDecimalUtils.roundDown` at scale 2, not
            // as the raw string.
            ggtTotalSz.setText(BigDecimalUtils.roundDown(hkMarketValue, 2));
        }

        // 持仓盈亏 颜色
        if (!TextUtils.isEmpty(this.holdingProfit)) {
            // Colour follows the sign: above 0 uses color_20, exactly 0 uses color_15_1, and below
            // 0 uses color_19_1. An unparsable value keeps the previous colour, but its text is
            // still set below.
            try {
                if (Double.valueOf(this.holdingProfit) > 0) {
                    holdingProfitView.setTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_20));
                } else if (Double.valueOf(this.holdingProfit) == 0) {
                    holdingProfitView.setTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_15_1));
                } else {
                    holdingProfitView.setTextColor(SkinManager.getSkinResources().getColor(R.color.em_skin_color_19_1));
                }
            } catch (NumberFormatException e) {
            }
            holdingProfitView.setText(BigDecimalUtils.roundDown(this.holdingProfit, 2));
        } else {
            holdingProfitView.setText("-");
        }
    }

    /**
     * 显示提示对话框
     *
     * @param tipsText   提示信息
     * @param textAlign  对齐方式
     */
    public void showTips(String tipsText, int textAlign) {
        if (tipsDialog != null) {
            tipsDialog.dismiss();
        }
        // Uses `getActivity()`, so this must only be called while the fragment is attached.
        String tipsTitle = getActivity().getResources().getString(R.string.trade_dailog_title);
        tipsDialog = DialogUtils.createAlertDialogWithGravity(getActivity(), tipsTitle, tipsText, textAlign,
                "确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        tipsDialog.show();
    }

    protected void showUnauthorizedDialog() {
        // A new dialog is built only when none is showing, so repeated refreshes do not stack
        // copies.
        if (unauthorizedDialog == null || !unauthorizedDialog.isShowing()) {
            Resources res = mActivity.getResources();
            String title = res.getString(R.string.ggt_unauthorized_title);
            String message = res.getString(R.string.ggt_unauthorized_message);
            String right = res.getString(R.string.ggt_unauthorized_right_btn);
            String left = res.getString(R.string.ggt_unauthorized_left_btn);
            // The right button dismisses the dialog and opens the quick trade link; the left
            // button dismisses it and closes the host activity.
            unauthorizedDialog = DialogUtils.createAlertDialogTwoButtons(mActivity, title, message, right,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            unauthorizedDialog.dismiss();
                            openQuickTrade();
                        }
                    }, left, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            unauthorizedDialog.dismiss();
                            mActivity.finish();
                        }
                    }
            );
            // Touching outside is ignored, and any cancel, such as with back, finishes the
            // activity, so the user cannot stay on this screen without choosing.
            unauthorizedDialog.setCanceledOnTouchOutside(false);
            unauthorizedDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mActivity.finish();
                }
            });
            unauthorizedDialog.show();
        }
    }

    private void openQuickTrade() {
        // Set before the link is handled, so the refresh that follows the user's return queries
        // privileges from the server.
        returnedFromTrade = true;
        // The deep link carries three query parameters and is handed to `CustomURL` only if it
        // reports that it can handle it; otherwise nothing opens, but the flag stays set.
        Uri h5Uri = Uri.parse("dfcft://quicktrade").buildUpon()
                .appendQueryParameter("tradeflag", "webh5")
                .appendQueryParameter("is_trade_shortcut", "1")
                .appendQueryParameter("url", "/GGT/Step1_App").build();
        if (CustomURL.canHandle(h5Uri.toString())) {
            CustomURL.handle(h5Uri.toString());
        }
    }

    private void checkAuthorization() {
        // Normal path: decide from locally cached rules. After a return from the trade link: send
        // a privilege request, whose reply is judged in `completed`, not here.
        if (!returnedFromTrade) {

            hgtAuthenticated = TradeRule.isHgtAuthenticated();
            sgtAuthenticated = TradeRule.isSgtAuthenticated();
            if (!hgtAuthenticated && !sgtAuthenticated) {
                //显示未开通港股通弹窗
                showUnauthorizedDialog();
            }
        } else {
            TradeRequest request = new GgtPrivilegeRequestBuilder().createRequest();
            sendRequest(new TradeNetworkRequest(request, 0, null));
        }
    }

    @Override
    protected void completed(TradeResponse response) {
        // Any reply passes through the base class first; this override only adds handling for
        // network replies.
        super.completed(response);
        if (response instanceof TradeNetworkResponse) {
            TradeNetworkResponse netResp = (TradeNetworkResponse) response;
            Logger.info(TAG, netResp.getHeader().getmPkgSize() + ">>>>>>>" + (int) netResp.getHeader().getmMsgId());
            // Only replies with this message id are parsed as holder lists; other replies are
            // ignored here.
            if (netResp.getHeader().getmMsgId() == 2014) {
                HolderListResult result = new HolderListResult(netResp);
                if (result.isSuccess()) {
                    // The shared user info is updated from the holder list before the two flags
                    // are read again.
                    UserInfo.getInstance().updateGgtPreviledge(result.getHolderList());
                    hgtAuthenticated = TradeRule.isHgtAuthenticated();
                    sgtAuthenticated = TradeRule.isSgtAuthenticated();
                    // Dialog work and clearing `returnedFromTrade` happen on the UI thread. A
                    // failed reply skips this, so the flag stays set and the next refresh sends
                    // the request again.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            returnedFromTrade = false;

                            if (!hgtAuthenticated && !sgtAuthenticated) {
                                //显示未开通港股通弹窗
                                showUnauthorizedDialog();
                            }
                        }
                    });
                }
            }
        }
    }
}
